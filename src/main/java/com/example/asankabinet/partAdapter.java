package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for editable part rows. Unsaved edits are kept per part id in drafts, and save and
 * delete are handed to the host activity. A row's draft survives scrolling and rebinding until a
 * save is acknowledged.
 */
public class  partAdapter extends RecyclerView.Adapter<partAdapter.ViewHolder>{
    List<partModel> partList;
    // drafts: in-memory edits keyed by part id, so that scrolling a RecyclerView item off-screen (and
    // possibly recycling it for another row) does not lose the operator's typed-but-unsaved values.
    private final Map<String, partModel> drafts = new HashMap<>();
    int checkeditdone;


    int position;

    // Host activity that performs the save and delete requests for this adapter's rows.
    private final cutpart owner;

    public partAdapter(Context cxt, List<partModel> userList){
        this.partList = userList;
        // The Context must be the cutpart activity; any other Context fails this cast with a
        // ClassCastException when the adapter is constructed.
        this.owner = (cutpart) cxt;
    }

    // When a viewholder is recycled, remember what was on screen (keyed by its part id) and stop
    // pointing it at that part.
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        holder.rememberDraft();
        // With bound cleared, a later rememberDraft does nothing until the next bind, so whatever
        // the reused view shows cannot be filed under this part's id.
        holder.bound = null;
        super.onViewRecycled(holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View partView = inflater.inflate(R.layout.partrecycle,parent, false);
        ViewHolder viewHolder = new ViewHolder(partView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(partAdapter.ViewHolder holder,  int position) {
        // Persist whatever was on this (possibly reused) view before it is re-bound to another part.
        holder.rememberDraft();
        // rememberDraft must run before bound is reassigned; the other way round, the previous
        // part's on-screen values would be stored under the new part's id.
        holder.bound = partList.get(position);

        // A draft takes precedence over the list model. Drafts are keyed by id, not position, so a
        // part that moves in the list keeps its edits.
        partModel part = drafts.containsKey(holder.bound.getIdpart()) ? drafts.get(holder.bound.getIdpart()) : holder.bound;

        // Reset to the neutral "save" state.
        holder.btnedit.setEnabled(true);
        holder.btnedit.setBackgroundResource(R.drawable.appearance_part_sync);

        // The row number is 1-based: adapter position 0 shows "1".
        holder.radif.setText(String.valueOf(position + 1));
        holder.lenpp.setText(part.getLen());
        holder.widpp.setText(part.getWid());
        holder.numpp.setText(part.getNum());
        holder.chekturnpp.setChecked(part.isChekturn());
        holder.ckekgazorpp.setChecked(part.isChekgazor());
        // The stored values are spinner positions, the same values rememberDraft and onClick2 read
        // back with getSelectedItemPosition.
        holder.sl1pp.setSelection(part.getSl1());
        holder.sl2pp.setSelection(part.getSl2());
        holder.wl1pp.setSelection(part.getSw1());
        holder.wl2pp.setSelection(part.getSw2());
    }

    @Override
    public int getItemCount() {
        return partList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        EditText seriall;
        TextView radif;
        EditText lenpp;
        EditText widpp;
        EditText numpp;
        Spinner sl1pp;
        Spinner sl2pp;
        Spinner wl1pp;
        Spinner wl2pp;
        CheckBox chekturnpp;
        CheckBox ckekgazorpp;
        ImageButton btnedit;
        ImageButton btnDeletee;
        private Context context;
        // Model currently rendered in this (recycled) row; null after recycle.
        partModel bound;

        /** Stores this holder's current on-screen (possibly unsaved) edit state into the adapter draft map. */
        void rememberDraft() {
            if (bound == null) return;
            // A fresh partModel is stored, so the list's model keeps its old values until a save
            // succeeds. The iii and id values are carried over from the bound part.
            drafts.put(bound.getIdpart(), new partModel(bound.getIii(),
                    lenpp.getText().toString(), widpp.getText().toString(), numpp.getText().toString(),
                    chekturnpp.isChecked(), ckekgazorpp.isChecked(),
                    sl1pp.getSelectedItemPosition(), sl2pp.getSelectedItemPosition(),
                    wl1pp.getSelectedItemPosition(), wl2pp.getSelectedItemPosition(),
                    bound.getIdpart()));
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            radif = (TextView)itemView.findViewById(R.id.raddif);
            lenpp = (EditText) itemView.findViewById(R.id.lenp);
            widpp= (EditText) itemView.findViewById(R.id.widp);
            numpp= (EditText) itemView.findViewById(R.id.nump);
            sl1pp=(Spinner) itemView.findViewById(R.id.sl1p);
            sl2pp=(Spinner) itemView.findViewById(R.id.sl2p);
            wl1pp=(Spinner) itemView.findViewById(R.id.sw1p);
            wl2pp=(Spinner) itemView.findViewById(R.id.sw2p);
            // Apply the shared band style to the four edge spinners.
            for (Spinner s : new Spinner[]{sl1pp, sl2pp, wl1pp, wl2pp})
                cutpart.styleBand(s);
            chekturnpp= (CheckBox)itemView.findViewById(R.id.checkturnp);
            ckekgazorpp=(CheckBox)itemView.findViewById(R.id.checkgazp);
            btnedit = (ImageButton)itemView.findViewById(R.id.editpartq);
            btnDeletee = (ImageButton)itemView.findViewById(R.id.deletepartq);

            // View Holder Item Click Listener
            btnDeletee.setOnClickListener(this);

            // Save goes through onClick2. Delete uses the View.OnClickListener onClick registered
            // just above.
            btnedit.setOnClickListener(this::onClick2);
        }

        // Delete: asks the host to remove the part in this row.
        @Override
        public void onClick(View view) {
            // This writes the adapter-level position field, which is shared by every holder.
            position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                owner.partdeletfromserver(position);
        }

        // Save: the operator's typed values are saved verbatim.
        public void onClick2(View view) {
            int pos = getBindingAdapterPosition();
            // Returning here leaves the button enabled, because nothing has been sent.
            if (pos == RecyclerView.NO_POSITION) return;
            // Captured at click time so the callback can check, by reference, that this row still
            // shows the same part.
            partModel model = partList.get(pos);

            // Mark the row "sending" and lock it until the async result comes back.
            btnedit.setEnabled(false);
            btnedit.setBackgroundResource(R.drawable.appearance_part_sync);

            // The checkboxes are sent as 1/0 and the spinners as positions. pos is the list index
            // at click time.
            owner.partedit(lenpp.getText().toString(), widpp.getText().toString(), numpp.getText().toString(),
                    chekturnpp.isChecked() ? 1 : 0, ckekgazorpp.isChecked() ? 1 : 0,
                    sl1pp.getSelectedItemPosition() , sl2pp.getSelectedItemPosition() ,
                    wl1pp.getSelectedItemPosition() , wl2pp.getSelectedItemPosition(),
                    pos, ack -> {
                        // A successful save makes the stored draft obsolete.
                        if (ack) drafts.remove(model.getIdpart());
                        // The position is read again because the holder may have been moved or
                        // re-bound to another part while the request was pending. A failed save
                        // keeps the draft, so the typed values reappear on rebind.
                        int cur = getBindingAdapterPosition();
                        // Apply only if this row still shows the same part.
                        if (cur != RecyclerView.NO_POSITION && partList.get(cur) == model) {
                            btnedit.setEnabled(true);
                            // A true ack shows the saved look and a false one shows retry. Either
                            // way the button is enabled again.
                            btnedit.setBackgroundResource(ack ? R.drawable.appearance_part_saved
                                    : R.drawable.appearance_part_retry);
                        }
                    });
        }
    }
}
