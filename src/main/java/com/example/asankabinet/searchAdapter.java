/*
 * Binds a list of searchModel workshops into cards and lets the user pick one as the default
 * workshop. The adapter holds the caller's list and the currently selected mobile number. A card
 * counts as selected when its normalized mobile is non-empty and equals that number, and this
 * decides the card background, button label and kind icon. Pressing a card's button reports the
 * workshop to the OnWorkshopSelected listener; the highlight moves only when setSelectedMobile is
 * called.
 */
package com.example.asankabinet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.workshops.WorkshopSearchRules;

import java.util.List;

public class searchAdapter extends RecyclerView.Adapter<searchAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, and binding and getItemCount read it directly, so
     * any change to it must be followed by a notify call.
     */
    private final List<searchModel> searchList;
    private String selectedMobile;
    private final OnWorkshopSelected listener;

    public interface OnWorkshopSelected {
        void onSelected(searchModel workshop);
    }

    public searchAdapter(List<searchModel> searchList, String selectedMobile, OnWorkshopSelected listener) {
        this.searchList = searchList;
        // Normalized the same way as each item's mobile, so the equality test in onBindViewHolder
        // compares like with like.
        this.selectedMobile = WorkshopSearchRules.text(selectedMobile);
        this.listener = listener;
    }

    public void setSelectedMobile(String mobile) {
        selectedMobile = WorkshopSearchRules.text(mobile);
        // A full refresh, because both the previously and the newly selected rows need rebinding
        // and their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customererecycle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        searchModel item = searchList.get(position);
        holder.shopName.setText(item.getShopnamex());
        holder.mobile.setText(item.getMobx());
        holder.phone.setText(item.getTelx());
        holder.address.setText(item.getAdressx());
        holder.province.setText(item.getCity());
        // Empty optional lines are hidden, and visibility is reset to VISIBLE otherwise, because a
        // recycled holder may still carry GONE from an earlier item.
        holder.phone.setVisibility(WorkshopSearchRules.text(item.getTelx()).isEmpty() ? View.GONE : View.VISIBLE);
        holder.address.setVisibility(WorkshopSearchRules.text(item.getAdressx()).isEmpty() ? View.GONE : View.VISIBLE);
        holder.mobile.setVisibility(WorkshopSearchRules.text(item.getMobx()).isEmpty() ? View.GONE : View.VISIBLE);

        String workshopMobile = WorkshopSearchRules.text(item.getMobx());
        // Items without a mobile can never be selected, even when selectedMobile is also empty.
        boolean selected = !workshopMobile.isEmpty() && workshopMobile.equals(selectedMobile);
        holder.row.setBackgroundResource(selected
                ? R.drawable.appearance_selected
                : R.drawable.appearance_card);
        holder.choose.setText(selected ? "کارگاه پیش‌فرض ✓" : "انتخاب کارگاه پیش‌فرض");
        holder.choose.setEnabled(!workshopMobile.isEmpty());

        // selectx 1 and 2 choose between two icon pairs, each with a separate drawable for the
        // selected card; any other value paints plain white.
        if (item.getSelectx() == 1) {
            holder.kind.setBackgroundResource(selected
                    ? R.drawable.makekabineticon2
                    : R.drawable.makekabineticon);
        } else if (item.getSelectx() == 2) {
            holder.kind.setBackgroundResource(selected
                    ? R.drawable.exhibbitioncabinet2
                    : R.drawable.exhibbitioncabinet);
        } else {
            holder.kind.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    /**
     * Non-static, so the click handler can reach searchList and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView shopName;
        final TextView mobile;
        final TextView phone;
        final TextView address;
        final TextView province;
        final ImageButton kind;
        final Button choose;

        ViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.linla);
            shopName = view.findViewById(R.id.shopnameaa);
            mobile = view.findViewById(R.id.mobaa);
            phone = view.findViewById(R.id.telaz);
            address = view.findViewById(R.id.adresssaa);
            province = view.findViewById(R.id.ostan);
            kind = view.findViewById(R.id.selectaa);
            choose = view.findViewById(R.id.pishfarzmm);
            choose.setOnClickListener(button -> {
                // The position is read at click time instead of being captured at bind time, and
                // it is checked before use because it may be stale or absent while the list
                // changes.
                int position = getBindingAdapterPosition();
                if (!WorkshopSearchRules.selectablePosition(position, searchList.size())) return;
                searchModel selected = searchList.get(position);
                // Checked again here, on top of the button being disabled for an empty mobile.
                if (!WorkshopSearchRules.text(selected.getMobx()).isEmpty()) {
                    listener.onSelected(selected);
                }
            });
        }
    }
}
