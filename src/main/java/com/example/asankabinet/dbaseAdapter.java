/*
 * Fills each row of a RecyclerView with one cabinet record from a list of dbaseModel, and sends a
 * row's edits or its deletion through the dbase singleton. onCreateViewHolder inflates the
 * dbaserecycle layout, and the ViewHolder looks up all of its widgets once. onBindViewHolder then
 * copies the record's strings into text fields and turns its stored index strings into spinner
 * selections. It also uses the kind code to choose the picture and which shelf and door fields are
 * visible. The two row buttons work from the widgets: sync sends their current contents with the
 * record's number and id, and delete passes the row position.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class dbaseAdapter extends RecyclerView.Adapter<dbaseAdapter.ViewHolder> {
    /**
     * Every ViewHolder reads this list, since ViewHolder is an inner class. It is kept by
     * reference, not copied, so the caller's later changes to the list appear only once
     * RecyclerView is notified and rebinds the rows.
     */
    List<dbaseModel> dbaseList;
    public dbaseAdapter(Context context, List<dbaseModel> dbaseList){

        this.dbaseList=dbaseList;
    }


    @NonNull
    @Override
    public dbaseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself. parent is still
        // passed so the root's layout params are resolved against it.
        View v = layoutInflater.inflate(R.layout.dbaserecycle,parent,false);
        dbaseAdapter.ViewHolder vh = new dbaseAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets every text field and spinner, so a recycled holder carries no text or
        // selection over from the row it showed before.
        holder.len.setText(dbaseList.get(position).getLen());
        holder.omg.setText(dbaseList.get(position).getOmg());
        holder.height.setText(dbaseList.get(position).getHeight());
        holder.num.setText(dbaseList.get(position).getNum());
        holder.numshelf.setText(dbaseList.get(position).getNumbershelf());
        // Spinner values are stored as decimal strings of the item position, so Integer.parseInt
        // turns "2" into position 2. A null, empty or non-numeric string makes parseInt throw
        // NumberFormatException, and the bind fails.
        holder.kind.setSelection(Integer.parseInt(dbaseList.get(position).getKind()));
        holder.application.setSelection(Integer.parseInt(dbaseList.get(position).getApplication()));
        holder.door1s.setSelection(Integer.parseInt(dbaseList.get(position).getDoor1s()));
        holder.door2s.setSelection(Integer.parseInt(dbaseList.get(position).getDoor2s()));
        holder.badanes.setSelection(Integer.parseInt(dbaseList.get(position).getBadanes()));
        holder.lenkesho1.setText(dbaseList.get(position).getLenkesho1());
        holder.lenkesho2.setText(dbaseList.get(position).getLenkesho2());
        holder.lenkesho3.setText(dbaseList.get(position).getLenkesho3());
        holder.lenkesho4.setText(dbaseList.get(position).getLenkesho4());
        holder.hkesho1.setText(dbaseList.get(position).getHkesho1());
        holder.hkesho2.setText(dbaseList.get(position).getHkesho2());
        holder.hkesho3.setText(dbaseList.get(position).getHkesho3());
        holder.hkesho4.setText(dbaseList.get(position).getHkesho4());
        holder.omgkesho1.setText(dbaseList.get(position).getOmgkesho1());
        holder.omgkesho2.setText(dbaseList.get(position).getOmgkesho2());
        holder.omgkesho3.setText(dbaseList.get(position).getOmgkesho3());
        holder.omgkesho4.setText(dbaseList.get(position).getOmgkesho4());
        holder.kesho1mat.setSelection(Integer.parseInt(dbaseList.get(position).getKesho1mat()));
        holder.kesho2mat.setSelection(Integer.parseInt(dbaseList.get(position).getKesho2mat()));
        holder.kesho3mat.setSelection(Integer.parseInt(dbaseList.get(position).getKesho3mat()));
        holder.kesho4mat.setSelection(Integer.parseInt(dbaseList.get(position).getKesho4mat()));
        holder.rail.setSelection(Integer.parseInt(dbaseList.get(position).getRail()));


        // The cabinet kind decides the picture and which door and shelf fields are shown
        if (Integer.parseInt(dbaseList.get(position).getKind()) == 1){
            // Kind 1 shows only shelf set 1 (lenkesho1, hkesho1, omgkesho1, kesho1mat) and hides
            // both door spinners and the shelf count. INVISIBLE keeps a hidden widget's space in
            // the layout, unlike GONE, so the row's size does not change between kinds.
            holder.cabinimage.setBackgroundResource(R.drawable.dbase1);

            holder.door1s.setVisibility(View.INVISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.INVISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.INVISIBLE);
            holder.lenkesho3.setVisibility(View.INVISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.INVISIBLE);
            holder.hkesho3.setVisibility(View.INVISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.INVISIBLE);
            holder.omgkesho3.setVisibility(View.INVISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.INVISIBLE);
            holder.kesho3mat.setVisibility(View.INVISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 2){
            // Kinds 2, 3 and 4 each show one more shelf set than the kind before: kind 2 shows
            // sets 1–2, kind 3 shows sets 1–3 and kind 4 shows all four. The door spinners and
            // shelf count stay hidden for all three.
            holder.cabinimage.setBackgroundResource(R.drawable.dbase2);
            holder.door1s.setVisibility(View.INVISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.INVISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.VISIBLE);
            holder.lenkesho3.setVisibility(View.INVISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.VISIBLE);
            holder.hkesho3.setVisibility(View.INVISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.VISIBLE);
            holder.omgkesho3.setVisibility(View.INVISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.VISIBLE);
            holder.kesho3mat.setVisibility(View.INVISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 3){
            holder.cabinimage.setBackgroundResource(R.drawable.dbase3);
            holder.door1s.setVisibility(View.INVISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.INVISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.VISIBLE);
            holder.lenkesho3.setVisibility(View.VISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.VISIBLE);
            holder.hkesho3.setVisibility(View.VISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.VISIBLE);
            holder.omgkesho3.setVisibility(View.VISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.VISIBLE);
            holder.kesho3mat.setVisibility(View.VISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
       } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 4){
            holder.cabinimage.setBackgroundResource(R.drawable.dbase4);
            holder.door1s.setVisibility(View.INVISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.INVISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.VISIBLE);
            holder.lenkesho3.setVisibility(View.VISIBLE);
            holder.lenkesho4.setVisibility(View.VISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.VISIBLE);
            holder.hkesho3.setVisibility(View.VISIBLE);
            holder.hkesho4.setVisibility(View.VISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.VISIBLE);
            holder.omgkesho3.setVisibility(View.VISIBLE);
            holder.omgkesho4.setVisibility(View.VISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.VISIBLE);
            holder.kesho3mat.setVisibility(View.VISIBLE);
            holder.kesho4mat.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 5){
            // Kind 5 shows the first door spinner and the shelf count along with shelf set 1. Kind
            // 6, below, also shows the second door spinner.
            holder.cabinimage.setBackgroundResource(R.drawable.dbase5);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.INVISIBLE);
            holder.lenkesho3.setVisibility(View.INVISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.INVISIBLE);
            holder.hkesho3.setVisibility(View.INVISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.INVISIBLE);
            holder.omgkesho3.setVisibility(View.INVISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.INVISIBLE);
            holder.kesho3mat.setVisibility(View.INVISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 6){
            holder.cabinimage.setBackgroundResource(R.drawable.dbase6);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.VISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.INVISIBLE);
            holder.lenkesho3.setVisibility(View.INVISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.INVISIBLE);
            holder.hkesho3.setVisibility(View.INVISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.INVISIBLE);
            holder.omgkesho3.setVisibility(View.INVISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.INVISIBLE);
            holder.kesho3mat.setVisibility(View.INVISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(dbaseList.get(position).getKind()) == 7){
            // Kind 7 shows the same fields as kind 1 and differs only in its picture. A kind
            // outside 1–7, such as 0, matches no branch, so the picture and visibilities stay as
            // this holder last showed them, or at the layout's defaults on a new holder.
            holder.cabinimage.setBackgroundResource(R.drawable.dbase7);
            holder.door1s.setVisibility(View.INVISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.INVISIBLE);
            holder.lenkesho1.setVisibility(View.VISIBLE);
            holder.lenkesho2.setVisibility(View.INVISIBLE);
            holder.lenkesho3.setVisibility(View.INVISIBLE);
            holder.lenkesho4.setVisibility(View.INVISIBLE);
            holder.hkesho1.setVisibility(View.VISIBLE);
            holder.hkesho2.setVisibility(View.INVISIBLE);
            holder.hkesho3.setVisibility(View.INVISIBLE);
            holder.hkesho4.setVisibility(View.INVISIBLE);
            holder.omgkesho1.setVisibility(View.VISIBLE);
            holder.omgkesho2.setVisibility(View.INVISIBLE);
            holder.omgkesho3.setVisibility(View.INVISIBLE);
            holder.omgkesho4.setVisibility(View.INVISIBLE);
            holder.kesho1mat.setVisibility(View.VISIBLE);
            holder.kesho2mat.setVisibility(View.INVISIBLE);
            holder.kesho3mat.setVisibility(View.INVISIBLE);
            holder.kesho4mat.setVisibility(View.INVISIBLE);
        }
        // This runs on every bind, so a chek or sync2 icon set by an earlier sync turns back to
        // sync whenever the row is rebound, for example after it scrolls off and back.
        holder.syncdbase.setBackgroundResource(R.drawable.sync);
    }

    @Override
    public int getItemCount() {
        return dbaseList.size();
    }


    /**
     * ViewHolder is an inner, non-static class so its click handlers can read the adapter's
     * dbaseList. Its own onClick serves the delete button, while the sync button goes to onClick2.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * The shelf widgets come in four numbered sets; for set n, lenkeshon, hkeshon, omgkeshon
         * and keshonmat are shown or hidden together according to kind in onBindViewHolder.
         */
        EditText lenkesho1,lenkesho2,lenkesho3,lenkesho4,
                hkesho1,hkesho2,hkesho3,hkesho4,
                omgkesho1,omgkesho2,omgkesho3,omgkesho4;
        Spinner kesho1mat,kesho2mat,kesho3mat,kesho4mat;
        Spinner kind,application;
        EditText len;
        EditText omg;
        EditText height;
        EditText num;
        EditText numshelf;
        Spinner badanes,door1s,door2s;
        Spinner rail;
        ImageView cabinimage;
        ImageButton deletedbase,syncdbase;
        private Context context;
        /**
         * Each widget is looked up once per holder, so later binds reuse the references. If the
         * layout lacks one of these ids, findViewById returns null and the first call on that
         * widget throws.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lenkesho1=itemView.findViewById(R.id.lenkesho1);
            lenkesho2=itemView.findViewById(R.id.lenkesho2);
            lenkesho3=itemView.findViewById(R.id.lenkesho3);
            lenkesho4=itemView.findViewById(R.id.lenkesho4);
            hkesho1=itemView.findViewById(R.id.hkesho1);
            hkesho2=itemView.findViewById(R.id.hkesho2);
            hkesho3=itemView.findViewById(R.id.hkesho3);
            hkesho4=itemView.findViewById(R.id.hkesho4);
            omgkesho1=itemView.findViewById(R.id.omgkesho1);
            omgkesho2=itemView.findViewById(R.id.omgkesho2);
            omgkesho3=itemView.findViewById(R.id.omgkesho3);
            omgkesho4=itemView.findViewById(R.id.omgkesho4);
            kesho1mat=itemView.findViewById(R.id.kesho1mat);
            kesho2mat=itemView.findViewById(R.id.kesho2mat);
            kesho3mat=itemView.findViewById(R.id.kesho3mat);
            kesho4mat=itemView.findViewById(R.id.kesho4mat);
            kind=itemView.findViewById(R.id.kind);
            application=itemView.findViewById(R.id.application);
            // Several ids differ from their field names (lendbase, omgdbase, hieghtdbase,
            // numberdbase, badanematreial, door1matreial, door2matreial), so the layout ids must
            // stay spelled exactly as they are here.
            len= itemView.findViewById(R.id.lendbase);
            omg=itemView.findViewById(R.id.omgdbase);
            height=itemView.findViewById(R.id.hieghtdbase);
            num=itemView.findViewById(R.id.numberdbase);
            numshelf=itemView.findViewById(R.id.numbershelf);
            badanes=itemView.findViewById(R.id.badanematreial);
            door1s=itemView.findViewById(R.id.door1matreial);
            door2s=itemView.findViewById(R.id.door2matreial);
            rail=itemView.findViewById(R.id.rail);
            cabinimage=itemView.findViewById(R.id.cabinimage);
            deletedbase=itemView.findViewById(R.id.deletedbase);
            deletedbase.setOnClickListener(this);
            syncdbase=itemView.findViewById(R.id.syncdbase);
            // The method reference sends the sync button to onClick2, which leaves onClick for the
            // delete button alone.
            syncdbase.setOnClickListener(this::onClick2);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than saved at bind, so it stays correct
            // after rows above this one are inserted or removed.
            int p=getAdapterPosition();

            // This passes the row's list index, not the record's id. Nothing in this method
            // removes the item from dbaseList or notifies the adapter.
            dbase.getInstance().dbasedeletfromserver(p);


        }
        /**
         * Handles the sync button, reached through the method reference set in the constructor
         * rather than through the OnClickListener interface.
         */
        public void onClick2(View v) {
            int position=getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or before a pending layout
            // update; returning here keeps dbaseList.get from being called with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Sends what the widgets hold now, not the stored model values, so text typed into the
            // row is what goes out; this method does not write those edits into dbaseList.
            // Spinners are sent as their selected positions in decimal, the same form
            // onBindViewHolder parses: a kind spinner at position 3 goes out as "3" and binds back
            // to position 3. The literal "4" and "1" arguments are the same on every call.
            int checkconnect=dbase.getInstance().dbaseedit(dbaseList.get(position).getNumber(),"4",dbaseList.get(position).getId(),len.getText().toString(),omg.getText().toString(),
                    height.getText().toString(),num.getText().toString(),numshelf.getText().toString(),String.valueOf(kind.getSelectedItemPosition()),
                    String.valueOf(application.getSelectedItemPosition()),String.valueOf(badanes.getSelectedItemPosition()),
                    String.valueOf(door1s.getSelectedItemPosition()),String.valueOf(door2s.getSelectedItemPosition()),"1",String.valueOf(lenkesho1.getText().toString()),
                    String.valueOf(lenkesho2.getText().toString()),String.valueOf(lenkesho3.getText().toString()),String.valueOf(lenkesho4.getText().toString()),
                    String.valueOf(hkesho1.getText().toString()),String.valueOf(hkesho2.getText().toString()),String.valueOf(hkesho3.getText().toString()),
                    String.valueOf(hkesho4.getText().toString()),String.valueOf(omgkesho1.getText().toString()),String.valueOf(omgkesho2.getText().toString()),
                    String.valueOf(omgkesho3.getText().toString()),String.valueOf(omgkesho4.getText().toString()),String.valueOf(kesho1mat.getSelectedItemPosition()),
                    String.valueOf(kesho2mat.getSelectedItemPosition()),String.valueOf(kesho3mat.getSelectedItemPosition()),String.valueOf(kesho4mat.getSelectedItemPosition())
                    ,String.valueOf(rail.getSelectedItemPosition()));
            // The returned code only chooses the sync button's icon: 10 shows chek, 20 shows
            // sync2, and any other value shows sync.
            if (checkconnect == 10){
                syncdbase.setBackgroundResource(R.drawable.chek);

            }else if (checkconnect == 20){
                syncdbase.setBackgroundResource(R.drawable.sync2);

            }else {
                syncdbase.setBackgroundResource(R.drawable.sync);
            }
            if (checkconnect == 10){
                syncdbase.setBackgroundResource(R.drawable.chek);

            }else if (checkconnect == 20){
                syncdbase.setBackgroundResource(R.drawable.sync2);

            }else {
                syncdbase.setBackgroundResource(R.drawable.sync);
            }

        if (checkconnect == 10){
            syncdbase.setBackgroundResource(R.drawable.chek);

        }else if (checkconnect == 20){
            syncdbase.setBackgroundResource(R.drawable.sync2);

        }else {
            syncdbase.setBackgroundResource(R.drawable.sync);
        }
        }

    }
}
