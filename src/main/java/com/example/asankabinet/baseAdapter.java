/*
 * Shows one row per base-cabinet record in a RecyclerView and lets the user push edits or
 * deletions for a row through the singleton returned by base.getInstance(). onCreateViewHolder
 * inflates the baserecycle layout, and ViewHolder caches its spinners, text fields and buttons.
 * onBindViewHolder copies a baseModel into those views: spinner fields are stored as index strings
 * and text fields as raw strings. The kindr value then picks the cabinet picture and hides the
 * inputs that kind does not use. Clicking sync sends the values currently on screen, not the
 * model's, and sets the sync icon from the returned int.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class baseAdapter  extends RecyclerView.Adapter<baseAdapter.ViewHolder> {
    /**
     * Holds the list passed to the constructor by reference, so changes the caller makes to it
     * show up here. Adapter positions index straight into it, both when binding and in onClick2.
     */
    List<baseModel> baseList;

    public baseAdapter(Context context, List<baseModel> employee) {
        baseList = employee ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own LayoutParams apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baserecycle, parent , false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each spinner field in baseModel must be a decimal index string. Integer.parseInt throws
        // NumberFormatException on null or non-digit text, which would stop binding. setSelection
        // then picks that index in the spinner's own adapter.
        holder. kindr.setSelection(Integer.parseInt(baseList.get(position).getKindr()));
        holder.applicationr.setSelection(Integer.parseInt(baseList.get(position).getApplicationr()));
        holder.doorbadanematreialr.setSelection(Integer.parseInt(baseList.get(position).getDoorbadanematreialr()));
        holder.matreialsabtdoorr.setSelection(Integer.parseInt(baseList.get(position).getMatreialsabtdoorr()));
        holder.door1matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor1matreialr()));
        holder.door2matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor2matreialr()));
        holder.door3matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor3matreialr()));
       // Text fields take the model strings unchanged; a null value leaves the EditText empty.
       holder. lenbaser.setText(baseList.get(position).getLenbaser());
        holder. omgbaser.setText(baseList.get(position).getOmgbaser());
        holder. hieghtbaser.setText(baseList.get(position).getHieghtbaser());
        holder. numberbaser.setText(baseList.get(position).getNumberbaser());
        holder. numbershelfbaser.setText(baseList.get(position).getNumbershelfbaser());
        holder. lensabtbaser.setText(baseList.get(position).getLensabtbaser());

        // Holders are recycled between rows, so each bind first shows all five optional inputs
        // again. Without this, a row bound after a kind-7 row would keep door1matreialr hidden
        // even when its own kind uses it.
        holder.door1matreialr.setVisibility(View.VISIBLE);
        holder.door2matreialr.setVisibility(View.VISIBLE);
        holder.door3matreialr.setVisibility(View.VISIBLE);
        holder.matreialsabtdoorr.setVisibility(View.VISIBLE);
        holder.lensabtbaser.setVisibility(View.VISIBLE);
        // Each cabinet kind shows its picture and hides the fields it does not use
        if (Integer.parseInt(baseList.get(position).getKindr())==1){
            // Example: kindr "1" shows base1 and leaves only door1matreialr visible among the
            // optional inputs; door2, door3, matreialsabtdoorr and lensabtbaser are hidden.
            holder.cabinimager.setBackgroundResource(R.drawable.base1);
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);


        }
        else if (Integer.parseInt(baseList.get(position).getKindr())==2){
            // Kind 2 keeps door1 and door2 visible and hides door3, matreialsabtdoorr and
            // lensabtbaser.
            holder.cabinimager.setBackgroundResource(R.drawable.base2);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);


        }
        else if (Integer.parseInt(baseList.get(position).getKindr())==3){
            holder.cabinimager.setBackgroundResource(R.drawable.base3);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);

        }

        else if (Integer.parseInt(baseList.get(position).getKindr())==4){
            // Kind 4 hides only door2 and door3, so matreialsabtdoorr and lensabtbaser stay
            // visible, unlike kinds 1 to 3.
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);

            holder.cabinimager.setBackgroundResource(R.drawable.base4);
        }

        else if (Integer.parseInt(baseList.get(position).getKindr())==5){
            // Kind 5 hides only door3, so door1, door2, matreialsabtdoorr and lensabtbaser all
            // stay visible.
            holder.door3matreialr.setVisibility(View.INVISIBLE);

            holder.cabinimager.setBackgroundResource(R.drawable.base5);
        }


        else if (Integer.parseInt(baseList.get(position).getKindr())==6){
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.base6);

        }
        else if (Integer.parseInt(baseList.get(position).getKindr())==7){
            // Kind 7 is the only kind that also hides door1matreialr, leaving none of the five
            // optional inputs visible.
            holder.door1matreialr.setVisibility(View.INVISIBLE);

            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.base7);


        }
        else if (Integer.parseInt(baseList.get(position).getKindr())==8){
            // Kind 8 hides the same set as kind 3; only the picture differs.
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
     holder.cabinimager.setBackgroundResource(R.drawable.base8);
        }
        // Resets the sync icon on every bind, so a recycled holder does not carry over the chek or
        // sync2 state left by an earlier click.
        holder.syncbase.setBackgroundResource(R.drawable.sync);

    }

    @Override
    public int getItemCount() {
        return baseList.size();
    }

    /**
     * A non-static inner class, so click handlers can read the enclosing adapter's baseList at the
     * clicked position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Spinner kindr,applicationr,doorbadanematreialr,matreialsabtdoorr,door1matreialr,door2matreialr,door3matreialr;

        EditText lenbaser,omgbaser,hieghtbaser,numberbaser,numbershelfbaser,lensabtbaser;
        /**
         * deletebse is bound to R.id.deletebase, and syncbase to R.id.syncbase.
         */
        ImageButton  cabinimager,deletebse,syncbase;

        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            kindr=itemView.findViewById(R.id.kindr);
            applicationr=itemView.findViewById(R.id.applicationr);
            doorbadanematreialr=itemView.findViewById(R.id.doorbadanematreialr);
            matreialsabtdoorr=itemView.findViewById(R.id.matreialsabtdoorr);
            door1matreialr=itemView.findViewById(R.id.door1matreialr);
            door2matreialr=itemView.findViewById(R.id.door2matreialr);
            door3matreialr=itemView.findViewById(R.id.door3matreialr);

            lenbaser=itemView.findViewById(R.id.lenbaser);
            omgbaser=itemView.findViewById(R.id.omgbaser);
            hieghtbaser=itemView.findViewById(R.id.hieghtbaser);
            numberbaser=itemView.findViewById(R.id.numberbaser);
            numbershelfbaser=itemView.findViewById(R.id.numbershelfbaser);
            lensabtbaser=itemView.findViewById(R.id.lensabtbaser);
            cabinimager=itemView.findViewById(R.id.cabinimager);
            deletebse=itemView.findViewById(R.id.deletebase);
            // The delete button uses this holder's onClick, and the sync button uses onClick2
            // through a method reference. One holder can therefore serve two buttons without
            // branching on the view id.
            deletebse.setOnClickListener(this);
            syncbase=itemView.findViewById(R.id.syncbase);
            syncbase.setOnClickListener(this::onClick2);


        }

        @Override
        public void onClick(View view) {
            // Passes the adapter position itself, not the row's id, to basedeletfromserver.
            int pos=getAdapterPosition();
            base.getInstance().basedeletfromserver(pos);


        }
        public void onClick2(View view) {
            int pos=getAdapterPosition();
            // NO_POSITION appears while the row is being removed or rebound; returning here stops
            // baseList.get from being called with -1.
            if (pos == RecyclerView.NO_POSITION) return;
            // Sends the row's number and id from the model plus the values now on screen, with "1"
            // and "" as fixed arguments. The six EditText contents and the seven spinner positions
            // are passed as strings, so edits not yet written into baseList are included.
            int baseedit=base.getInstance().baseedit(baseList.get(pos).getNumber(),"1",
                    baseList.get(pos).getId(),
                    lenbaser.getText().toString(),
                    omgbaser.getText().toString(),
                    hieghtbaser.getText().toString(),
                    numberbaser.getText().toString(),
                    numbershelfbaser.getText().toString(),
                    lensabtbaser.getText().toString(),
                String.valueOf(kindr.getSelectedItemPosition()),
                String.valueOf(applicationr.getSelectedItemPosition()),
            String.valueOf(doorbadanematreialr.getSelectedItemPosition()),
            String.valueOf(matreialsabtdoorr.getSelectedItemPosition()),
            String.valueOf(door1matreialr.getSelectedItemPosition()),
            String.valueOf(door2matreialr.getSelectedItemPosition()),
            String.valueOf(door3matreialr.getSelectedItemPosition()),"");

            // Return value 10 sets the chek icon and 20 sets sync2; any other value puts back the
            // plain sync icon set at bind time.
            if (baseedit==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }
            else if (baseedit==20){
                syncbase.setBackgroundResource(R.drawable.sync2);
            }
            else {
                syncbase.setBackgroundResource(R.drawable.sync);

            }

            if (baseedit==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }
            else if (baseedit==20){
                syncbase.setBackgroundResource(R.drawable.sync2);
            }
            else {
                syncbase.setBackgroundResource(R.drawable.sync);

            }

            if (baseedit==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }
            else if (baseedit==20){
                syncbase.setBackgroundResource(R.drawable.sync2);
            }
            else {
                syncbase.setBackgroundResource(R.drawable.sync);
            }
        }
    }
}
