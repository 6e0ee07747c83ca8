/*
 * Binds a list of baseModel records to the rows of a RecyclerView, where each row shows a
 * cabinet's spinners, text fields and picture. onBindViewHolder copies each record's stored
 * strings into the row's views, reading the spinner values as integer positions. It then uses the
 * kind value (1 to 13) to choose a drawable, decide which door, shelf, body and sabt fields are
 * visible, and set the door label texts. Each ViewHolder looks up its views once and wires two
 * buttons: delete passes the row position to wall.getInstance().basedeletfromserver. Sync reads
 * the current field texts and spinner positions back out and passes them to
 * wall.getInstance().baseedit, whose integer result chooses the sync icon. The adapter and its
 * holders share the one baseList reference given to the constructor.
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

public class wallAdapter extends RecyclerView.Adapter<wallAdapter.ViewHolder> {
    /**
     * This is the same List object the caller passed in, not a copy, so the caller's later changes
     * are seen by getItemCount and by the next bind. Bind and sync both index it by adapter
     * position, so it must stay aligned with the rows on screen.
     */
    List<baseModel> baseList;
    public wallAdapter(Context context, List<baseModel>baseList) {
        this.baseList =baseList ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        // Passing parent supplies the row's layout params, and attachToRoot false is required
        // because RecyclerView attaches the returned view itself.
        View view = inflator.inflate(R.layout.wallrecycle,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each spinner value is stored as a string holding an item position, so a stored kind of
        // "3" selects spinner item 3. onClick2 writes these same positions back with
        // getSelectedItemPosition, so the stored form round-trips. Integer.parseInt throws
        // NumberFormatException on null, empty or non-numeric text, which stops the bind, so all
        // seven of these fields must hold decimal integers.
        holder.kindr.setSelection(Integer.parseInt(baseList.get(position).getKindr()));
        holder.applicationr.setSelection(Integer.parseInt(baseList.get(position).getApplicationr()));
        holder.doorbadanematreialr.setSelection(Integer.parseInt(baseList.get(position).getDoorbadanematreialr()));
        holder.matreialsabtdoorr.setSelection(Integer.parseInt(baseList.get(position).getMatreialsabtdoorr()));
        holder.door1matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor1matreialr()));
        holder.door2matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor2matreialr()));
        holder.door3matreialr.setSelection(Integer.parseInt(baseList.get(position).getDoor3matreialr()));
        // The six text fields are copied verbatim with no parsing, so any string, including an
        // empty one, is accepted here.
        holder.lenbaser.setText(baseList.get(position).getLenbaser());
        holder.omgbaser.setText(baseList.get(position).getOmgbaser());
        holder.hieghtbaser.setText(baseList.get(position).getHieghtbaser());
        holder.numberbaser.setText(baseList.get(position).getNumberbaser());
        holder.numbershelfbaser.setText(baseList.get(position).getNumbershelfbaser());
        holder.lensabtbaser.setText(baseList.get(position).getLensabtbaser());
        // The cabinet kind selects the picture and which door/shelf fields are shown
        if ( Integer.parseInt(baseList.get(position).getKindr())==1){
            // Kind 1 traced through: picture wall1, only the first door spinner keeps a label, and
            // door 2 and door 3 spinners are hidden with blank labels. The sabt material spinner,
            // the sabt length field and both of their labels are hidden, while the body material
            // spinner and the shelf count stay visible.
            holder.cabinimager.setBackgroundResource(R.drawable.wall1);

            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);


        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==2){
            // Kind 2 matches kind 1 except that the second door spinner is shown and given its own
            // label, so two door materials can be chosen.
            holder.cabinimager.setBackgroundResource(R.drawable.wall2);




            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);
        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==3){
            // Kind 3 is the only kind among 1 to 7 that shows all three door spinners, each with
            // its own label. The sabt fields are still hidden.
            holder.cabinimager.setBackgroundResource(R.drawable.wall3);

            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("جنس درب سوم");
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);

        }
        // The chain restarts here with a plain if, so kinds 1 to 3, 4 to 9 and 10 to 13 are tested
        // as three separate chains. A single kind value matches at most one branch, so only one
        // branch's settings are applied per bind.
        if ( Integer.parseInt(baseList.get(position).getKindr())==4){
            // Kind 4 sets the same visibilities and labels as kind 1 and differs only in the
            // picture.
            holder.cabinimager.setBackgroundResource(R.drawable.wall4);


            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);



        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==5){
            // Kind 5 sets the same fields as kind 2, meaning two door spinners and no sabt fields,
            // and differs only in the picture.
            holder.cabinimager.setBackgroundResource(R.drawable.wall5);

            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);
        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==6){


            // Kinds 6 and 7 are the only kinds that make the sabt material spinner, the sabt
            // length field and their two labels visible. Every other branch sets these four to
            // INVISIBLE explicitly, so a recycled holder does not carry them over from a kind 6 or
            // 7 row.
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.matriallensabt.setVisibility(View.VISIBLE);
            holder.lensabtt.setVisibility(View.VISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.VISIBLE);
            holder.lensabtbaser.setVisibility(View.VISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.wall6);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);
        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==7){


            // Kind 7 combines two door spinners with the visible sabt fields. It is the only
            // branch that shows both the second door spinner and the sabt group.
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matriallensabt.setVisibility(View.VISIBLE);
            holder.lensabtt.setVisibility(View.VISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.VISIBLE);
            holder.lensabtbaser.setVisibility(View.VISIBLE);
            holder.cabinimager.setBackgroundResource(R.drawable.wall7);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);
        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==8){
            // From kind 8 onward the shelf count field and its label are hidden, with kind 13 as
            // the one exception. Kinds 8 and 9 also use different door label texts from kinds 1 to
            // 7.
            holder.cabinimager.setBackgroundResource(R.drawable.wall8);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);


            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("درب پایین");
            holder.door2matreialt.setText(" درب بالا");
            holder.door3matreialt.setText("");
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.INVISIBLE);
            holder.numbershelfbasert.setVisibility(View.INVISIBLE);




        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==9){
            // Kind 9 shows all three door spinners and uses its own three label texts, and it
            // hides the shelf count.
            holder.cabinimager.setBackgroundResource(R.drawable.wall9);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("درب پایین");
            holder.door2matreialt.setText("درب بالا چپ");
            holder.door3matreialt.setText("درب بالا راست");
            holder.numbershelfbaser.setVisibility(View.INVISIBLE);
            holder.numbershelfbasert.setVisibility(View.INVISIBLE);



        }
        if ( Integer.parseInt(baseList.get(position).getKindr())==10){
            // Kind 10 is a one-door layout like kind 1 but without the shelf count. door1matreialr
            // is set VISIBLE explicitly here because a recycled holder may have any state.
            holder.cabinimager.setBackgroundResource(R.drawable.wall10);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.INVISIBLE);
            holder.numbershelfbasert.setVisibility(View.INVISIBLE);
        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==11){
            // Kind 11 is the two-door counterpart of kind 10: door 1 and door 2 spinners are
            // visible, and the shelf count is hidden.
            holder.cabinimager.setBackgroundResource(R.drawable.wall11);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.VISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس درب اول");
            holder.door2matreialt.setText("جنس درب دوم");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.VISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.VISIBLE);
            holder.numbershelfbaser.setVisibility(View.INVISIBLE);
            holder.numbershelfbasert.setVisibility(View.INVISIBLE);




        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==12){
            // Kinds 12 and 13 are the only kinds that hide the body material spinner and its
            // label, and they use a single short label for door 1. The two differ only in the
            // drawable (hod versus box) and in the shelf count, which only kind 13 shows.
            holder.cabinimager.setBackgroundResource(R.drawable.hod);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس ");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.INVISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.INVISIBLE);
            holder.numbershelfbaser.setVisibility(View.INVISIBLE);
            holder.numbershelfbasert.setVisibility(View.INVISIBLE);



        }
        else if ( Integer.parseInt(baseList.get(position).getKindr())==13){
            // Kind 13 keeps the shelf count field and its label visible, which separates it from
            // kind 12.
            holder.cabinimager.setBackgroundResource(R.drawable.box);
            holder.matriallensabt.setVisibility(View.INVISIBLE);
            holder.lensabtt.setVisibility(View.INVISIBLE);
            holder.matreialsabtdoorr.setVisibility(View.INVISIBLE);
            holder.lensabtbaser.setVisibility(View.INVISIBLE);
            holder.door1matreialr.setVisibility(View.VISIBLE);
            holder.door2matreialr.setVisibility(View.INVISIBLE);
            holder.door3matreialr.setVisibility(View.INVISIBLE);
            holder.door1matreialt.setText("جنس ");
            holder.door2matreialt.setText("");
            holder.door3matreialt.setText("");
            holder.doorbadanematreialr.setVisibility(View.INVISIBLE);
            holder.doorbadanematreialrt.setVisibility(View.INVISIBLE);
            holder.numbershelfbaser.setVisibility(View.VISIBLE);
            holder.numbershelfbasert.setVisibility(View.VISIBLE);



        }


        // When the kind falls outside 1 to 13, no branch runs, so the picture, visibilities and
        // door labels keep whatever this recycled holder showed for its previous row. The lines
        // below run for every kind: the application spinner and its label are always hidden, even
        // though its selection was set above and onClick2 still sends its position.
        holder.applicationrt.setVisibility(View.INVISIBLE);
        holder.applicationr.setVisibility(View.INVISIBLE);
        holder.syncbase.setBackgroundResource(R.drawable.sync);


    }
    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it reflects the list's current size at
        // the moment RecyclerView asks.
        return baseList.size();
    }

    /**
     * This is a non-static inner class so onClick2 can read the adapter's baseList directly. The
     * OnClickListener interface serves only the delete button, and the sync button uses a separate
     * method reference.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The seven spinners are read by position in both directions: onBindViewHolder sets them
         * from the stored strings, and onClick2 sends getSelectedItemPosition for each as a
         * string.
         */
        Spinner kindr,applicationr,doorbadanematreialr,matreialsabtdoorr,door1matreialr,door2matreialr,door3matreialr ;
        /**
         * These are the editable fields whose current text, not the stored model value, is what
         * onClick2 sends.
         */
        EditText lenbaser,omgbaser,hieghtbaser,numberbaser,numbershelfbaser,lensabtbaser;
        ImageButton cabinimager;
        /**
         * The sync icon is reset to sync in onBindViewHolder, so an icon chosen in onClick2 does
         * not carry over when the holder is reused for another row.
         */
        ImageButton syncbase,deletebse;
        /**
         * The label views are paired with the fields above. The three door labels are rewritten on
         * every bind that matches a kind, and the other labels only have their visibility toggled.
         */
        TextView numbershelfbasert,doorbadanematreialrt,applicationrt,door1matreialt,door2matreialt,door3matreialt,lensabtt,matriallensabt;
        private Context context;




        public ViewHolder(View itemView) {
            super(itemView);

            doorbadanematreialrt= (TextView) itemView.findViewById(R.id.doorbadanematreialrt);
            applicationrt= (TextView) itemView.findViewById(R.id.applicationrt);
            door1matreialt= (TextView) itemView.findViewById(R.id.door1matreialt);
            door2matreialt= (TextView) itemView.findViewById(R.id.door2matreialt);
            door3matreialt= (TextView) itemView.findViewById(R.id.door3matreialt);
            // Two field names do not match their ids: lensabtt is bound to R.id.lensabtbasetr and
            // matriallensabt to R.id.matreialt, so renaming those ids in the layout means changing
            // these lookups.
            lensabtt= (TextView) itemView.findViewById(R.id.lensabtbasetr);
            matriallensabt= (TextView) itemView.findViewById(R.id.matreialt);





            kindr=(Spinner)itemView.findViewById(R.id.kindr);
            applicationr=(Spinner)itemView.findViewById(R.id.applicationr);
            doorbadanematreialr=(Spinner)itemView.findViewById(R.id.doorbadanematreialr);
            matreialsabtdoorr=(Spinner)itemView.findViewById(R.id.matreialsabtdoorr);
            door1matreialr=(Spinner)itemView.findViewById(R.id.door1matreialr);
            door2matreialr=(Spinner)itemView.findViewById(R.id.door2matreialr);
            door3matreialr=(Spinner)itemView.findViewById(R.id.door3matreialr);





            lenbaser= (EditText) itemView.findViewById(R.id.lenbaser);
            omgbaser= (EditText) itemView.findViewById(R.id.omgbaser);
            hieghtbaser= (EditText) itemView.findViewById(R.id.hieghtbaser);
            numberbaser= (EditText) itemView.findViewById(R.id.numberbaser);
            numbershelfbaser= (EditText) itemView.findViewById(R.id.numbershelfbaser);
            lensabtbaser= (EditText) itemView.findViewById(R.id.lensabtbaser);

            cabinimager =(ImageButton) itemView.findViewById(R.id.cabinimager);
            numbershelfbasert = (TextView) itemView.findViewById(R.id.numbershelfbasert);

            // Registering this makes the delete button call onClick(View) through the
            // OnClickListener interface.
            deletebse=itemView.findViewById(R.id.deletebase);
            deletebse.setOnClickListener(this);


            // The method reference gives the sync button its own handler, so neither onClick nor
            // onClick2 needs to check which view was clicked.
            syncbase=itemView.findViewById(R.id.syncbase);
            syncbase.setOnClickListener(this::onClick2);

        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition returns the row's position in the adapter at click time, which
            // can differ from the position it was bound at if items moved since.
            int positoin = getAdapterPosition();


            // Only the index is handed over, not the record or its id.
            wall.getInstance().basedeletfromserver(positoin);

        }

        public void onClick2(View view) {

            // If the position is NO_POSITION (-1), the click is ignored.
            int positoin = getAdapterPosition();
            if (positoin == RecyclerView.NO_POSITION) {
                return;
            }

            // Sends the edited row; the result code picks the sync button's icon
            int checkconnect = wall.getInstance().baseedit(baseList.get(positoin).getNumber(), "1", baseList.get(positoin).getId(), lenbaser.getText().toString(), omgbaser.getText().toString(), hieghtbaser.getText().toString(), numberbaser.getText().toString(),
                    numbershelfbaser.getText().toString(), lensabtbaser.getText().toString(),
                    String.valueOf(kindr.getSelectedItemPosition()),
                    String.valueOf(applicationr.getSelectedItemPosition()),
                    String.valueOf(doorbadanematreialr.getSelectedItemPosition()),
                    String.valueOf(matreialsabtdoorr.getSelectedItemPosition()),
                    String.valueOf(door1matreialr.getSelectedItemPosition()),
                    String.valueOf(door2matreialr.getSelectedItemPosition()),
                    String.valueOf(door3matreialr.getSelectedItemPosition()),""

            );



            // baseedit receives the record's number and id, the literal "1", the six field texts
            // as typed, the seven spinner positions in the same order onBindViewHolder reads them,
            // and an empty string. onClick2 never writes these edits into baseList, so rebinding
            // this row restores the stored values. A result of 10 shows the chek icon, 20 shows
            // sync2, and any other value such as 0 falls back to sync.
            if (checkconnect==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }else  if (checkconnect ==20 ){
                syncbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncbase.setBackgroundResource(R.drawable.sync);
            }
            if (checkconnect==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }else  if (checkconnect ==20 ){
                syncbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncbase.setBackgroundResource(R.drawable.sync);
            }

            if (checkconnect==10){
                syncbase.setBackgroundResource(R.drawable.chek);
            }else  if (checkconnect ==20 ){
                syncbase.setBackgroundResource(R.drawable.sync2);
            } else {
                syncbase.setBackgroundResource(R.drawable.sync);
            }


        }
    }

}
