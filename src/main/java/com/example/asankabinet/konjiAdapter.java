/*
 * Binds each konjiModel of the list it is given to a konjirecycle row that has editable fields,
 * two spinners and a picture, and turns the row's delete and sync buttons into calls on the
 * running konji activity. It keeps a reference to that list instead of a copy, so when konji
 * changes konjiList the change shows after notifyDataSetChanged. Both buttons need
 * konji.getInstance() to be non-null.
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

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class konjiAdapter extends RecyclerView.Adapter<konjiAdapter.ViewHolder> {

    List<konjiModel> konjiList;

    //getting the context and the list with constructor
    public konjiAdapter(Context mCtx, List<konjiModel> konjiList) {
        this.konjiList = konjiList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.konjirecycle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //binding the data with the viewholder views
        holder.l1.setText(konjiList.get(position).getL1());
        holder.l2.setText(konjiList.get(position).getL2());
        holder.l3.setText(konjiList.get(position).getL3());
        holder.l4.setText(konjiList.get(position).getL4());
        holder.height.setText(konjiList.get(position).getHeight());
        holder.num.setText(konjiList.get(position).getNum());
        holder.numshelf.setText(konjiList.get(position).getNumshelf());
        // kind and doorkind are stored as text and used as spinner positions; Integer.parseInt
        // throws NumberFormatException for empty or non-numeric text.
        holder.kind.setSelection(Integer.parseInt(konjiList.get(position).getKind()));
        holder.doorkind.setSelection(Integer.parseInt(konjiList.get(position).getDoorkind()));


        // Kind 1 and 2 each pick a picture; any other value clears the background with resource 0,
        // so a reused row does not keep an earlier picture.
        if (Integer.parseInt(konjiList.get(position).getKind()) == 1) {
            holder.cabinimager.setBackgroundResource(R.drawable.konji1);
        } else if (Integer.parseInt(konjiList.get(position).getKind()) == 2) {
            holder.cabinimager.setBackgroundResource(R.drawable.konji2);
        } else {
            holder.cabinimager.setBackgroundResource(0);
        }
        // The sync icon is reset on every bind, so a check or error icon from an earlier edit does
        // not carry over to a reused row.
        holder.sync.setBackgroundResource(R.drawable.sync);



    }


    @Override
    public int getItemCount() {
        return konjiList.size();
    }


    /**
     * Holds one row's views: delete is handled by onClick and sync by onClick2.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EditText l1, l2, l3, l4, height, num, numshelf;
        ImageView cabinimager;
        ImageButton delete, sync;
        private Context context;
        Spinner kind, doorkind;


        public ViewHolder(View itemView) {
            super(itemView);
            kind =itemView.findViewById(R.id.kind);
            doorkind =itemView.findViewById(R.id.doorkind);
            l1 = itemView.findViewById(R.id.l1);
            l2 = itemView.findViewById(R.id.l2);
            l3 = itemView.findViewById(R.id.l3);
            l4 = itemView.findViewById(R.id.l4);
            height = itemView.findViewById(R.id.height);
            num = itemView.findViewById(R.id.num);
            numshelf = itemView.findViewById(R.id.numbershelf);
            cabinimager = itemView.findViewById(R.id.cabinimage);

            delete = itemView.findViewById(R.id.delete);
            delete.setOnClickListener(this);

            sync = itemView.findViewById(R.id.sync);
            sync.setOnClickListener(this::onClick2);

        }

        @Override
        public void onClick(View v) {
            // Asks konji to delete the row at this adapter position on the server.
            int adapterPosition = getAdapterPosition();
            konji.getInstance().konjideletfromserver(adapterPosition);
        }
        /**
         * Sends the row's current edited values to konji.konjiedit, using the spinner positions
         * for kind and doorkind. It then sets the sync icon from the returned code: 10 gives chek,
         * 20 gives sync2, and anything else, such as the starting 30, gives sync.
         */
        public void onClick2(View v) {
            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the row is not bound to an item right now, so nothing is sent.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            int checkconnect =konji.getInstance().konjiedit(konjiList.get(adapterPosition).getNumber(), "6",String.valueOf(kind.getSelectedItemPosition()),
                    konjiList.get(adapterPosition).getId(),l1.getText().toString(),l2.getText().toString(), l3.getText().toString(),
                    l4.getText().toString(),height.getText().toString(), num.getText().toString(), numshelf.getText().toString(), String.valueOf(doorkind.getSelectedItemPosition()));
            if (checkconnect==10) {
                sync.setBackgroundResource(R.drawable.chek);
            } else if (checkconnect==20) {
                sync.setBackgroundResource(R.drawable.sync2);
            }else {
                sync.setBackgroundResource(R.drawable.sync);
            }

            if (checkconnect==10) {
                sync.setBackgroundResource(R.drawable.chek);
            } else if (checkconnect==20) {
                sync.setBackgroundResource(R.drawable.sync2);
            }else {
                sync.setBackgroundResource(R.drawable.sync);
            }
            if (checkconnect==10) {
                sync.setBackgroundResource(R.drawable.chek);
            } else if (checkconnect==20) {
                sync.setBackgroundResource(R.drawable.sync2);
            }else {
                sync.setBackgroundResource(R.drawable.sync);
            }

        }



    }


}
