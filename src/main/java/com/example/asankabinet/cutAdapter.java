/*
 * Lists cut projects in a RecyclerView, with a text filter and per-row actions that go to the
 * activity returned by cut.getInstance() or open CutMasterActivity. The adapter keeps an
 * unfiltered copy of the rows and a shown list that filter rebuilds. Binding marks order-locked
 * rows and disables their controls. Every click handler maps the holder's position to a row in the
 * shown list, then passes that row's id, and for sending its project name, onward.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.cutmaster.CutMasterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class cutAdapter extends RecyclerView.Adapter<cutAdapter.ViewHolder> {
     /**
      * The shown rows: binding and every click handler index into this list, so positions always
      * refer to the filtered view.
      */
     List<cutModel> postList;
    /**
     * Full copy taken at construction; filter rebuilds postList from it, so rows hidden by one
     * query come back with the next.
     */
    private final List<cutModel> sourceList;

    public void filter(String query) {
        // A null query counts as empty, and trimming plus lower-casing with Locale.ROOT makes
        // matching case-insensitive. For example, " Kit " becomes "kit" and matches "Kitchen A".
        String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        postList.clear();

        for (cutModel row : sourceList) {
            String projectName = row.getprojectname();
            // Skips a row only when the query is non-empty and the project name is null or lacks
            // the query. An empty query therefore keeps every row, including those with a null
            // name.
            if (!normalizedQuery.isEmpty()
                    && (projectName == null
                    || !projectName.toLowerCase(Locale.ROOT).contains(normalizedQuery))) {
                continue;
            }
            postList.add(row);
        }

        // The whole list may have changed, so a full refresh is used instead of per-item
        // notifications.
        notifyDataSetChanged();
    }

    public cutAdapter(Context context, List<cutModel> employee) {
        // Both lists copy the caller's list, so filter's clear and add never change the caller's
        // list, and the caller's later changes do not reach the adapter.
        sourceList = new ArrayList<>(employee);
        postList = new ArrayList<>(employee);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cutrecycle, parent , false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        cutModel row = postList.get(position);
        boolean orderLocked = row.isOrderLocked();
        // A locked row shows a lock mark after its name and has all four buttons, the row itself
        // and the appearance view disabled. Alpha 0.62 dims it.
        holder. projectnameqq.setText(row.getprojectname() + (orderLocked ? "  🔒" : ""));
        holder.idqq.setText(row.getid());
        holder.numberpart.setText(row.getPartnumber());
        holder.btnDelete.setEnabled(!orderLocked);
        holder.btnedit.setEnabled(!orderLocked);
        holder.btnupdate.setEnabled(!orderLocked);
        holder.btnsendqq.setEnabled(!orderLocked);
        holder.itemView.setEnabled(!orderLocked);
        holder.itemView.findViewById(R.id.appearance_cut_master).setEnabled(!orderLocked);
        holder.itemView.setAlpha(orderLocked ? 0.62f : 1f);
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView projectnameqq,sheetqq,edgeqq,dimansionsheetqq,ticknessedgeqq,detailqq,idqq,numberpart;
        ImageButton btnDelete,btnedit,btnupdate,btnsendqq;

        private Context context;

        EditText seriall;


        public ViewHolder(View itemView) {
            super(itemView);
            // The row view's context is kept to start CutMasterActivity from openCutMaster.
            this.context = itemView.getContext();

            projectnameqq=itemView.findViewById(R.id.nameprojectq);

            numberpart=itemView.findViewById(R.id.numberpart);
            idqq=itemView.findViewById(R.id.idq);
            btnDelete=itemView.findViewById(R.id.deleteq);
            btnDelete.setOnClickListener(this);
            btnedit=itemView.findViewById(R.id.updateq);
            btnedit.setOnClickListener(this::onClick2);
             btnupdate=itemView.findViewById(R.id.partq);

            btnupdate.setOnClickListener(this::onClick3);
btnsendqq=itemView.findViewById(R.id.sendq);
            btnsendqq.setOnClickListener(this::onClick4);
            // Both the whole row and its appearance_cut_master view open the cut master screen.
            // Binding sets both disabled for locked rows.
            itemView.setOnClickListener(this::openCutMaster);
            itemView.findViewById(R.id.appearance_cut_master).setOnClickListener(this::openCutMaster);

        }

        private void openCutMaster(View view) {
            // Returns NO_POSITION while the row is changing; the guard stops postList.get(-1).
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            cutModel row = postList.get(position);
            context.startActivity(CutMasterActivity.createIntent(
                    context,
                    row.getid(),
                    row.getprojectname()));
        }

        @Override
        public void onClick(View view) {
            int pos=getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;

            // Sends the row's id, not its position, so the right project is targeted even after
            // filtering has shifted positions.
            cut.getInstance().deletefromserver(postList.get(pos).getid());

        }
        public void onClick2(View view) {
            int pos=getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            cut.getInstance().entrancecut2(postList.get(pos).getid());
        }

        public void onClick3(View view) {
            int pos=getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            cut.getInstance().cutpartentrance(postList.get(pos).getid());
        }

        public void onClick4(View view) {
            int pos=getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The only action that passes the project name as well as the id.
            cut.getInstance().sendprojecttoserver(postList.get(pos).getid(),postList.get(pos).getprojectname());
        }





    }
}
