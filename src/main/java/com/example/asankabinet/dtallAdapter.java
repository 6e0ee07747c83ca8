/*
 * Displays a list of cabinet records as editable rows in a RecyclerView and sends per-row delete
 * and save actions to the dtall singleton. onBindViewHolder copies a dtallModel's strings into
 * EditTexts and parses its index strings into Spinner selections. It then uses the kind value to
 * choose a picture and to decide which door and per-slot inputs are visible. The ViewHolder's sync
 * button reads the row's current inputs back into strings and passes them, with the model's number
 * and id, to dtall.getInstance().dtalledit, then shows the returned code on the button. The delete
 * button passes only the adapter position. Spinner choices travel as their position written as
 * decimal text, the same form that bind parses back.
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

/**
 * Holds the caller's list by reference rather than a copy, so getItemCount, every bind and every
 * save read the list's current contents.
 */
public class dtallAdapter extends RecyclerView.Adapter<dtallAdapter.ViewHolder> {
    /**
     * Shared with the inner ViewHolder, which indexes it by adapter position to get number and id
     * on save.
     */
    List<dtallModel> dtallList;
    public dtallAdapter(Context context, List<dtallModel> dtallList){
        this.dtallList=dtallList;

    }

    /**
     * Inflates dtallrecycle with attachToRoot false, because RecyclerView attaches the row itself;
     * every view type gets the same layout.
     */
    @NonNull
    @Override
    public dtallAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dtallrecycle,parent,false);
        return new dtallAdapter.ViewHolder(view);
    }

    /**
     * Sets every varying property on the holder because holders are recycled. It sets text and
     * selections first, then the kind-dependent picture and visibility, and resets the sync icon
     * last.
     */
    @Override
    public void onBindViewHolder(@NonNull dtallAdapter.ViewHolder holder, int position) {

        // Text values are copied unchanged from the model; anything the user types afterwards
        // stays only in the EditText until the sync button sends it.
        holder.len.setText(dtallList.get(position).getLen());
        holder.omg.setText(dtallList.get(position).getOmg());
        holder.height.setText(dtallList.get(position).getHeight());
        holder.num.setText(dtallList.get(position).getNum());
        holder.numshelf.setText(dtallList.get(position).getNumbershelf());
        // Spinner values are stored as decimal position strings, and Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, which aborts the bind. For example,
        // kind "3" selects position 3 and later takes the dtall3 branch.
        holder.kind.setSelection(Integer.parseInt(dtallList.get(position).getKind()));
        holder.application.setSelection(Integer.parseInt(dtallList.get(position).getApplication()));
        holder.door1s.setSelection(Integer.parseInt(dtallList.get(position).getDoor1s()));
        holder.door2s.setSelection(Integer.parseInt(dtallList.get(position).getDoor2s()));
        holder.badanes.setSelection(Integer.parseInt(dtallList.get(position).getBadanes()));
        holder.lenkesho1.setText(dtallList.get(position).getLenkesho1());
        holder.lenkesho2.setText(dtallList.get(position).getLenkesho2());
        holder.lenkesho3.setText(dtallList.get(position).getLenkesho3());
        holder.lenkesho4.setText(dtallList.get(position).getLenkesho4());
        holder.hkesho1.setText(dtallList.get(position).getHkesho1());
        holder.hkesho2.setText(dtallList.get(position).getHkesho2());
        holder.hkesho3.setText(dtallList.get(position).getHkesho3());
        holder.hkesho4.setText(dtallList.get(position).getHkesho4());
        holder.omgkesho1.setText(dtallList.get(position).getOmgkesho1());
        holder.omgkesho2.setText(dtallList.get(position).getOmgkesho2());
        holder.omgkesho3.setText(dtallList.get(position).getOmgkesho3());
        holder.omgkesho4.setText(dtallList.get(position).getOmgkesho4());
        holder.door1height.setText(dtallList.get(position).getDoor1height());
        holder.door2height.setText(dtallList.get(position).getDoor2height());
        // All four material values are parsed even when kind later hides their spinner, so each
        // needs numeric text.
        holder.kesho1mat.setSelection(Integer.parseInt(dtallList.get(position).getKesho1mat()));
        holder.kesho2mat.setSelection(Integer.parseInt(dtallList.get(position).getKesho2mat()));
        holder.kesho3mat.setSelection(Integer.parseInt(dtallList.get(position).getKesho3mat()));
        holder.kesho4mat.setSelection(Integer.parseInt(dtallList.get(position).getKesho4mat()));
        holder.rail.setSelection(Integer.parseInt(dtallList.get(position).getRail()));

        // Picks the picture and which of the four numbered slot rows (lenkesho, hkesho, omgkesho,
        // kesho mat) and which second-door inputs are shown. Kinds 1 and 4 show one row, kinds 2,
        // 5 and 7 show two, and kinds 3 and 6 show three; every branch hides the fourth row.
        // INVISIBLE keeps the hidden views' space, so the row's layout does not shift between
        // kinds.
        if (Integer.parseInt(dtallList.get(position).getKind())==1) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall1);
            // Kind 1 shows both door spinners and door2height, with only slot 1.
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
            holder.door2height.setVisibility(View.VISIBLE);
        }
        else if (Integer.parseInt(dtallList.get(position).getKind())==2) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall2);
            holder.door2height.setVisibility(View.INVISIBLE);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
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
            holder.kesho4mat.setVisibility(View.INVISIBLE);}
        else if (Integer.parseInt(dtallList.get(position).getKind())==3) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall3);
            holder.door2height.setVisibility(View.INVISIBLE);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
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
            }
        else if (Integer.parseInt(dtallList.get(position).getKind())==4) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall4);
            holder.door2height.setVisibility(View.VISIBLE);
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
        }
        else if (Integer.parseInt(dtallList.get(position).getKind())==5) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall5);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.VISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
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
        }
        else if (Integer.parseInt(dtallList.get(position).getKind())==6) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall6);
            holder.door2height.setVisibility(View.VISIBLE);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.VISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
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
        }
        else if (Integer.parseInt(dtallList.get(position).getKind())==7) {
            holder.cabinimage.setBackgroundResource(R.drawable.dtall7);
            holder.door2height.setVisibility(View.INVISIBLE);
            holder.door1s.setVisibility(View.VISIBLE);
            holder.door2s.setVisibility(View.INVISIBLE);
            holder.numshelf.setVisibility(View.VISIBLE);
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
        }
        // Runs for every kind. A value that matches no branch above, such as 0 or 8, keeps the
        // picture and visibility from this holder's earlier binding, or from the layout if the
        // holder is fresh. Resetting the icon here clears a chek or sync2 background that onClick2
        // set while the holder showed another row.
        holder.syncdbase.setBackgroundResource(R.drawable.sync);
    }

    /**
     * One row per list entry; an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return dtallList.size();
    }

    /**
     * An inner (non-static) class, so onClick2 can read the adapter's dtallList. Every input is
     * looked up once in the constructor so that binds and clicks reuse the references.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The numbered inputs 1 to 4 match the model fields of the same names; onBindViewHolder
         * hides the higher numbers depending on kind.
         */
        EditText    lenkesho1,lenkesho2,lenkesho3,lenkesho4,door1height,door2height
                ,hkesho1,hkesho2,hkesho3,hkesho4,omgkesho1,omgkesho2,omgkesho3,omgkesho4;
        Spinner kesho1mat,kesho2mat,kesho3mat,kesho4mat,kind,application;
        EditText len , omg , height ,num ,numshelf;
        ImageButton deletedbase, syncdbase;
        Spinner badanes, door1s,door2s,rail;
        ImageView cabinimage;

        private Context context;

        /**
         * Wires two separate handlers. deletedbase calls this class's onClick through the
         * View.OnClickListener interface, and syncdbase calls onClick2 through a method reference.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            lenkesho1=(EditText) itemView.findViewById(R.id.lenkesho1);
            lenkesho2=(EditText) itemView.findViewById(R.id.lenkesho2);
            lenkesho3=(EditText) itemView.findViewById(R.id.lenkesho3);
            lenkesho4=(EditText) itemView.findViewById(R.id.lenkesho4);
            door1height=(EditText) itemView.findViewById(R.id.door1height);
            door2height=(EditText) itemView.findViewById(R.id.door2height);
            hkesho1=(EditText) itemView.findViewById(R.id.hkesho1);
            hkesho2=(EditText) itemView.findViewById(R.id.hkesho2);
            hkesho3=(EditText) itemView.findViewById(R.id.hkesho3);
            hkesho4=(EditText) itemView.findViewById(R.id.hkesho4);
            omgkesho1=(EditText) itemView.findViewById(R.id.omgkesho1);
            omgkesho2=(EditText) itemView.findViewById(R.id.omgkesho2);
            omgkesho3=(EditText) itemView.findViewById(R.id.omgkesho3);
            omgkesho4=(EditText) itemView.findViewById(R.id.omgkesho4);
            kesho1mat=(Spinner) itemView.findViewById(R.id.kesho1mat);
            kesho2mat=(Spinner) itemView.findViewById(R.id.kesho2mat);
            kesho3mat=(Spinner) itemView.findViewById(R.id.kesho3mat);
            kesho4mat=(Spinner) itemView.findViewById(R.id.kesho4mat);
            kind=(Spinner) itemView.findViewById(R.id.kind);
            application=(Spinner) itemView.findViewById(R.id.application);
            // These ids are spelled as in the dtallrecycle layout and differ from the field names;
            // renaming either side breaks the R.id lookup at compile time.
            len =  (EditText) itemView.findViewById(R.id.lendbase);
            omg =  (EditText) itemView.findViewById(R.id.omgdbase);
            height =  (EditText) itemView.findViewById(R.id.hieghtdbase);
            num =  (EditText) itemView.findViewById(R.id.numberdbase);
            numshelf=(EditText) itemView.findViewById(R.id.numbershelf);
            badanes = (Spinner) itemView.findViewById(R.id.badanematreial);
            door1s =(Spinner) itemView.findViewById(R.id.door1matreial);
            door2s = (Spinner) itemView.findViewById(R.id.door2matreial);
            rail = (Spinner) itemView.findViewById(R.id.rail);
            cabinimage = (ImageView) itemView.findViewById(R.id.cabinimage);

            deletedbase=(ImageButton) itemView.findViewById(R.id.deletedbase);
            deletedbase.setOnClickListener(this);
            syncdbase=(ImageButton) itemView.findViewById(R.id.syncdbase);
            syncdbase.setOnClickListener(this::onClick2);


        }

        /**
         * Reads the position at click time rather than at bind, because the holder's adapter
         * position changes when rows above it are added or removed.
         */
        @Override
        public void onClick(View v) {
            int POSITION = getAdapterPosition();

            dtall.getInstance().dtalldeletfromserver(POSITION);
        }



        /**
         * Saves the row as it currently appears on screen: every value comes from the inputs,
         * except number and id, which come from the model and identify the record. NO_POSITION
         * means the holder is no longer in the adapter, and the method returns before the list is
         * indexed with -1.
         */
        public void onClick2(View v) {
            int POSITION = getAdapterPosition();
            if (POSITION == RecyclerView.NO_POSITION) return;

            // Arguments follow a fixed positional order: number, "4", id, len, omg, height, num,
            // numshelf, kind, application, badanes, door1s, door2s, "1", then the four lenkesho,
            // hkesho and omgkesho values, the four materials, rail, door1height and door2height.
            // Spinners are sent as position text, so the third item becomes "2". Inputs hidden by
            // kind are still read and sent with whatever text they hold.
            int marker = dtall.getInstance().dtalledit(  dtallList.get(POSITION).getNumber()
                    , "4"
                    , dtallList.get(POSITION).getId()
                    ,len.getText().toString()
                    ,omg.getText().toString()
                    ,height.getText().toString()
                    ,num.getText().toString()
                    ,numshelf.getText().toString()
                    ,String.valueOf(kind.getSelectedItemPosition())
                    ,String.valueOf(application.getSelectedItemPosition())
                    ,String.valueOf(badanes.getSelectedItemPosition())
                    ,String.valueOf(door1s.getSelectedItemPosition())
                    ,String.valueOf(door2s.getSelectedItemPosition())
                    ,"1"
                    ,String.valueOf(lenkesho1.getText().toString())
                    ,String.valueOf(lenkesho2.getText().toString())
                    ,String.valueOf(lenkesho3.getText().toString())
                    ,String.valueOf(lenkesho4.getText().toString())
                    ,String.valueOf(hkesho1.getText().toString())
                    ,String.valueOf(hkesho2.getText().toString())
                    ,String.valueOf(hkesho3.getText().toString())
                    ,String.valueOf(hkesho4.getText().toString())
                    ,String.valueOf(omgkesho1.getText().toString())
                    ,String.valueOf(omgkesho2.getText().toString())
                    ,String.valueOf(omgkesho3.getText().toString())
                    ,String.valueOf(omgkesho4.getText().toString())
                    ,String.valueOf(kesho1mat.getSelectedItemPosition())
                    ,String.valueOf(kesho2mat.getSelectedItemPosition())
                    ,String.valueOf(kesho3mat.getSelectedItemPosition())
                    ,String.valueOf(kesho4mat.getSelectedItemPosition())
                    ,String.valueOf(rail.getSelectedItemPosition())
                    , String.valueOf(door1height.getText().toString())
                    , String.valueOf(door2height.getText().toString()));

            // The returned code chooses the button background: 10 shows chek, 20 shows sync2, and
            // any other value restores sync. The next bind of this holder resets it to sync.
            if (marker == 10) {
                syncdbase.setBackgroundResource(R.drawable.chek);
            } else if (marker == 20) {
                syncdbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncdbase.setBackgroundResource(R.drawable.sync);
            }
            if (marker == 10) {
                syncdbase.setBackgroundResource(R.drawable.chek);
            } else if (marker == 20) {
                syncdbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncdbase.setBackgroundResource(R.drawable.sync);
            }
            if (marker == 10) {
                syncdbase.setBackgroundResource(R.drawable.chek);
            } else if (marker == 20) {
                syncdbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncdbase.setBackgroundResource(R.drawable.sync);
            }
        }

    }
}
