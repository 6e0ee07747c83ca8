/*
 * Binds a list of tallModel rows to RecyclerView items, each inflated from R.layout.tallrecycle
 * and holding spinners, text fields and image buttons for one cabinet entry. onCreateViewHolder
 * inflates a row, and ViewHolder looks up its views once. onBindViewHolder copies the model's
 * strings into those views and shows or hides the door fields according to the parsed kindr value.
 * The delete and sync buttons act on the row's adapter position at click time. Delete passes that
 * position to tall.getInstance(); sync collects the current view contents, passes them to talledit
 * and shows the returned code on the sync button.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class tallAdapter extends RecyclerView.Adapter<tallAdapter.ViewHolder>{
    /**
     * The constructor stores the caller's list itself, not a copy, so later changes the caller
     * makes to it are what getItemCount and onBindViewHolder see.
     */
    List<tallModel> tallList;

    public tallAdapter(Context context, List<tallModel> tallList){
        this.tallList=tallList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself;
        // passing the parent still lets the layout params from the XML apply.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.tallrecycle,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Holders are recycled, so the sync icon is reset on every bind; otherwise an icon that
        // onClick2 set for an earlier row would carry over to this one.
        holder.syncbase.setBackgroundResource(R.drawable.sync);
        // Model strings such as kindr are spinner item indexes written as decimal text, so "3"
        // selects the fourth item; Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, which aborts the bind.
        holder.kindr.setSelection(Integer.parseInt(tallList.get(position).getKindr()));
        holder.doorbadanematreialr.setSelection(Integer.parseInt(tallList.get(position).getDoorbadanematreialr()));
        holder.door1matreialr.setSelection(Integer.parseInt(tallList.get(position).getDoor1matreialr()));
        holder.door2matreialr.setSelection(Integer.parseInt(tallList.get(position).getDoor2matreialr()));
        holder.door3matreialr.setSelection(Integer.parseInt(tallList.get(position).getDoor3matreialr()));
        // Text fields are filled from the model, which overwrites whatever a recycled holder
        // showed or the user typed for a previous row.
        holder.lenbaser.setText(tallList.get(position).getLenbaser());
        holder.omgbaser .setText(tallList.get(position).getOmgbaser());
        holder.hieghtbaser.setText(tallList.get(position).getHieghtbaser());
        holder.numberbaser.setText(tallList.get(position).getNumberbaser());
        holder.numbershelfbaser.setText(tallList.get(position).getNumbershelfbaser());
        holder.door1height.setText(tallList.get(position).getDoor1height());
        holder.door2height.setText(tallList.get(position).getDoor2height());
        holder.door3height.setText(tallList.get(position).getDoor3height());


        // Each kind branch sets the cabinet image, all three door-material label texts and the
        // visibility of every door field, because a recycled holder still carries the previous
        // row's state. For example, kindr "1" shows tall1 with the door 1 and 2 fields visible and
        // door 3 hidden. INVISIBLE hides a view but keeps its space, so the row layout does not
        // shift between kinds.
        if (Integer.parseInt(tallList.get(position).getKindr()) == 1) {
            holder.cabinimager.setBackgroundResource(R.drawable.tall1);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.door1heightt.setVisibility(View.VISIBLE);
            holder.door2heightt.setVisibility(View.VISIBLE);
            holder.door3heightt.setVisibility(View.INVISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1height.setVisibility(View.VISIBLE);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door3height.setVisibility(View.INVISIBLE);
        }

        else if(Integer.parseInt(tallList.get(position).getKindr())==2) {
            holder.cabinimager.setBackgroundResource(R.drawable.tall2);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1height.setVisibility(View.VISIBLE);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door3height.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.door1heightt.setVisibility(View.VISIBLE);
            holder.door2heightt.setVisibility(View.VISIBLE);
            holder.door3heightt.setVisibility(View.INVISIBLE);
        }
        else if(Integer.parseInt(tallList.get(position).getKindr())==3) {
            holder.cabinimager.setBackgroundResource(R.drawable.tall3);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("جنس درب سوم");
            holder.door1heightt.setVisibility(View.VISIBLE);
            holder.door2heightt.setVisibility(View.VISIBLE);
            holder.door3heightt.setVisibility(View.VISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.VISIBLE);
            holder.door1height.setVisibility(View.VISIBLE);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door3height.setVisibility(View.VISIBLE);
        }
        // This check starts a second if-chain. A value matched above cannot equal 4 to 7, so at
        // most one branch runs per bind.
        if(Integer.parseInt(tallList.get(position).getKindr())==4) {
            holder.cabinimager.setBackgroundResource(R.drawable.tall4);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.VISIBLE);
            holder.door1height.setVisibility(View.VISIBLE);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door3height.setVisibility(View.VISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("جنس درب سوم");
            holder.door1heightt.setVisibility(View.VISIBLE);
            holder.door2heightt.setVisibility(View.VISIBLE);
            holder.door3heightt.setVisibility(View.VISIBLE);

        }
        else if(Integer.parseInt(tallList.get(position).getKindr())==5) {
            holder.cabinimager.setBackgroundResource(R.drawable.tall5);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1height.setVisibility(View.VISIBLE);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door3height.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.door1heightt.setVisibility(View.VISIBLE);
            holder.door2heightt.setVisibility(View.VISIBLE);
            holder.door3heightt.setVisibility(View.INVISIBLE);

        }
        else if (Integer.parseInt(tallList.get(position).getKindr()) == 6) {
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1height.setVisibility(View.INVISIBLE);
            holder.door2height.setVisibility(View.INVISIBLE);
            holder.door3height.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.door1heightt.setVisibility(View.INVISIBLE);
            holder.door2heightt.setVisibility(View.INVISIBLE);
            holder.door3heightt.setVisibility(View.INVISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.tall6);
        }
        else if (Integer.parseInt(tallList.get(position).getKindr()) == 7) {
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.door1heightt.setVisibility(View.INVISIBLE);
            holder.door2heightt.setVisibility(View.INVISIBLE);
            holder.door3heightt.setVisibility(View.INVISIBLE);


            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1height.setVisibility(View.INVISIBLE);
            holder.door2height.setVisibility(View.INVISIBLE);
            holder.door3height.setVisibility(View.INVISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.tall7);
        }


    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list at call time; an empty list yields no rows.
        return tallList.size();
    }

    /**
     * Looks up the row's views once per inflated item, so binding and clicks skip repeated
     * findViewById calls. It is a non-static inner class, so onClick2 can read the adapter's
     * tallList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Context context;
        Spinner kindr,door1matreialr,door2matreialr,door3matreialr,doorbadanematreialr;
        TextView door1heightt,door2heightt,door3heightt, door1matreialt,door2matreialt,door3matreialt;
        EditText lenbaser,omgbaser,hieghtbaser,numberbaser,numbershelfbaser,door1height,door2height,door3height;
        ImageButton cabinimager,deletebse,syncbase;
        public ViewHolder( View itemView) {
            super(itemView);
            door1height=itemView.findViewById(R.id.door1heighta);
            door2height=itemView.findViewById(R.id.door2heighta);
            door3height=itemView.findViewById(R.id.door3heighta);
            door1heightt=itemView.findViewById(R.id.door1heightta);
            door2heightt=itemView.findViewById(R.id.door2heightta);
            door3heightt=itemView.findViewById(R.id.door3heightta);
            door1matreialt=itemView.findViewById(R.id.door1matreialt);
            door2matreialt=itemView.findViewById(R.id.door2matreialt);
            door3matreialt=itemView.findViewById(R.id.door3matreialt);
            kindr = itemView.findViewById(R.id.kindr);
            doorbadanematreialr = itemView.findViewById(R.id.doorbadanematreialr);
            door1matreialr = itemView.findViewById(R.id.door1matreialr);
            door2matreialr = itemView.findViewById(R.id.door2matreialr);
            door3matreialr = itemView.findViewById(R.id.door3matreialr);
            lenbaser = itemView.findViewById(R.id.lenbaser);
            omgbaser = itemView.findViewById(R.id.omgbaser);
            hieghtbaser = itemView.findViewById(R.id.hieghtbaser);
            numberbaser = itemView.findViewById(R.id.numberbaser);
            numbershelfbaser = itemView.findViewById(R.id.numbershelfbaser);
            cabinimager = itemView.findViewById(R.id.cabinimager);

            // The delete button uses this holder as its listener and so reaches onClick, while the
            // sync button gets a method reference to onClick2; one holder serves two different
            // handlers this way.
            deletebse=itemView.findViewById(R.id.deletetall);
            deletebse.setOnClickListener(this);

            syncbase=itemView.findViewById(R.id.synctall);
            syncbase.setOnClickListener(this::onClick2);


        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than stored at bind time, so it reflects
            // inserts and removals made since the row was bound.
            int pos=getAdapterPosition();
            // Only the position is passed; turning it into a row is left to talldeletfromserver.
            tall.getInstance().talldeletfromserver(pos);
        }

        // Sends the row's current values to the server and shows the sync result on the button
        public void onClick2(View v) {
            int pos=getAdapterPosition();
            // NO_POSITION (-1) occurs while the holder is detached or its item is being removed;
            // returning here keeps tallList.get from being called with -1.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Only number and id come from the model; every other value is read from the views as
            // the user left them. Spinner choices are sent as their index in decimal text, so a
            // door1 selection at index 2 goes as "2". The literal "1" and "" arguments are the
            // same in every call. tallList itself is not updated, so a later rebind shows the
            // model's values again.
            int res=tall.getInstance().talledit(tallList.get(pos).getNumber(),"1",tallList.get(pos).getId(),lenbaser.getText().toString(),omgbaser.getText().toString(),hieghtbaser.getText().toString(),numberbaser.getText().toString(),
                    numbershelfbaser.getText().toString(),String.valueOf(kindr.getSelectedItemPosition()),"1",String.valueOf(doorbadanematreialr.getSelectedItemPosition()),String.valueOf(door1matreialr.getSelectedItemPosition()),String.valueOf(door2matreialr.getSelectedItemPosition()),String.valueOf(door3matreialr.getSelectedItemPosition()),"",
                    door1height.getText().toString(),door2height.getText().toString(),door3height.getText().toString());
            // A result of 10 shows the chek drawable and 20 shows sync2; any other value restores
            // the default sync icon that onBindViewHolder sets.
            if(res==10){
                syncbase.setBackgroundResource(R.drawable.chek);

            }else if(res==20){
                syncbase.setBackgroundResource(R.drawable.sync2);

            }else {
                syncbase.setBackgroundResource(R.drawable.sync);

            }

            if(res==10){
                syncbase.setBackgroundResource(R.drawable.chek);

            }else if(res==20){
                syncbase.setBackgroundResource(R.drawable.sync2);

            }else {
                syncbase.setBackgroundResource(R.drawable.sync);

            }

            if(res==10){
                syncbase.setBackgroundResource(R.drawable.chek);

            }else if(res==20){
                syncbase.setBackgroundResource(R.drawable.sync2);

            }else {
                syncbase.setBackgroundResource(R.drawable.sync);

            }

        }
    }
}
