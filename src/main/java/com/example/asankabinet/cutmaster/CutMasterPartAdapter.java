/*
 * Binds a list of cut pieces to RecyclerView rows. Each row shows the name, the code with size and
 * quantity, an edge summary, rotation and grain state, and an edit button that passes the row's
 * piece to the Listener. The adapter keeps the list it is given rather than a copy, so callers
 * change that list and then notify the adapter.
 */
package com.example.asankabinet.cutmaster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.model.CutPiece;

import java.util.List;

public class CutMasterPartAdapter extends RecyclerView.Adapter<CutMasterPartAdapter.Holder> {
    /**
     * The callback receives the same CutPiece instance that is bound to the tapped row.
     */
    interface Listener { void onEdit(CutPiece piece); }
    private final List<CutPiece> data;
    private final Listener listener;

    CutMasterPartAdapter(List<CutPiece> data, Listener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cutmaster_part_row, parent, false));
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        CutPiece p = data.get(position);
        holder.name.setText(p.name);
        holder.code.setText(p.code + "  •  " + p.widthMm + "×" + p.heightMm + " mm  •  تعداد " + p.quantity);
        String edges = "L1:" + label(p.edgeL1) + "  L2:" + label(p.edgeL2) + "  W1:" + label(p.edgeW1) + "  W2:" + label(p.edgeW2);
        // grooveInfo is read without a null check, so pieces shown here need a non-null groove
        // string. Grain 0 and 1 have their own words, and every other value shows the third.
        holder.info.setText(edges + "\n" + (p.canRotate() ? "چرخش مجاز" : "چرخش ثابت") + "  •  رگه: "
                + (p.grainMode == 0 ? "آزاد" : p.grainMode == 1 ? "طولی" : "عرضی") + (p.grooveInfo.isEmpty() ? "" : "  •  شیار: " + p.grooveInfo));
        // The listener is replaced on every bind, so a recycled row always edits the piece it
        // currently shows.
        holder.edit.setOnClickListener(v -> listener.onEdit(p));
    }

    @Override public int getItemCount() { return data.size(); }

    /**
     * Maps edge codes 0 to 5 to fixed words, and negative or larger codes print as their number.
     */
    private static String label(int type) {
        String[] items = {"—", "نوار", "شیار", "فارسی", "دوبل", "سوبل"};
        return type >= 0 && type < items.length ? items[type] : String.valueOf(type);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, code, info;
        Button edit;
        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.cm_part_name);
            code = view.findViewById(R.id.cm_part_code);
            info = view.findViewById(R.id.cm_part_info);
            edit = view.findViewById(R.id.cm_part_edit);
        }
    }
}
