/*
 * Binds each CartItem of the list it was given to one cart row showing name, an optional options
 * line, unit price, quantity and line total. Prices are grouped by one shared DecimalFormat and
 * followed by the toman suffix. The adapter never edits the list. Each row button hands the bound
 * CartItem object, not its position, to the Listener.
 */
package com.example.myapplication.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.example.myapplication.model.CartItem;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the cart. It shows the caller's own list, so the caller changes the list and calls
 * notifyDataSetChanged; the buttons only report to the listener.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.Holder> {

    public interface Listener {
        void onIncrease(CartItem item);
        void onDecrease(CartItem item);
        void onRemove(CartItem item);
    }

    private final List<CartItem> items;
    private final Listener listener;
    /**
     * The "#,###" pattern groups thousands and shows no fraction digits, so 1500000 prints as
     * 1,500,000, with the separator taken from the default locale.
     */
    private final DecimalFormat money = new DecimalFormat("#,###");

    public CartItemAdapter(List<CartItem> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pv5_item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The lambdas below capture this object, so a click reports the item the row was last
        // bound to, even if the list has changed since.
        CartItem item = items.get(position);
        holder.txtName.setText(item.name);
        // A null or whitespace-only summary becomes "", and the line is then hidden with GONE so
        // it leaves no empty gap in the row.
        String options = item.optionSummary == null ? "" : item.optionSummary.trim();
        holder.txtOptions.setText(options);
        holder.txtOptions.setVisibility(options.isEmpty() ? View.GONE : View.VISIBLE);
        holder.txtUnitPrice.setText(money.format(item.unitPrice) + " تومان");
        holder.txtQuantity.setText(String.valueOf(item.quantity));
        holder.txtLineTotal.setText(money.format(item.lineTotal()) + " تومان");
        // Listeners are set again on every bind because holders are recycled; a reused row would
        // otherwise report the item it showed before.
        holder.btnIncrease.setOnClickListener(v -> listener.onIncrease(item));
        holder.btnDecrease.setOnClickListener(v -> listener.onDecrease(item));
        holder.btnRemove.setOnClickListener(v -> listener.onRemove(item));
    }

    @Override
    public int getItemCount() {
        // The count is read from the caller's live list, so added or removed items appear only
        // after the caller notifies the adapter.
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView txtName, txtOptions, txtUnitPrice, txtQuantity, txtLineTotal;
        final MaterialButton btnIncrease, btnDecrease, btnRemove;

        Holder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.pv5_txtCartItemName);
            txtOptions = itemView.findViewById(R.id.pv5_txtCartItemOptions);
            txtUnitPrice = itemView.findViewById(R.id.pv5_txtCartItemUnitPrice);
            txtQuantity = itemView.findViewById(R.id.pv5_txtCartItemQuantity);
            txtLineTotal = itemView.findViewById(R.id.pv5_txtCartItemLineTotal);
            btnIncrease = itemView.findViewById(R.id.pv5_btnCartItemIncrease);
            btnDecrease = itemView.findViewById(R.id.pv5_btnCartItemDecrease);
            btnRemove = itemView.findViewById(R.id.pv5_btnCartItemRemove);
        }
    }
}
