/*
 * Binds each MyRequestItem to a row with item name, business, a Persian status label and the
 * formatted total. The rows come from the adapter's own list, which setItems replaces. Clicking
 * the row or one of its shown buttons passes the bound item to the matching Listener method. The
 * show helper sets visibility and click action together, so a hidden button has no listener.
 */
package com.example.myapplication.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.example.myapplication.model.MyRequestItem;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of "my requests". Each row offers only the actions its status allows: cancel while
 * pending, confirm done once delivered, delete in a final state (delivered, completed, rejected,
 * cancelled), and secure payment when the server says it can be paid. Unread rows are bold.
 */
public class MyRequestAdapter extends RecyclerView.Adapter<MyRequestAdapter.Holder> {

    public interface Listener {
        void onClick(MyRequestItem item);
        void onDelete(MyRequestItem item);
        void onCancel(MyRequestItem item);
        void onComplete(MyRequestItem item);
        void onSecurePay(MyRequestItem item);
    }

    private final Listener listener;
    /**
     * The adapter owns this list and setItems copies into it, so later changes to the caller's
     * list are not shown until the next setItems call.
     */
    private final ArrayList<MyRequestItem> items = new ArrayList<>();
    private final DecimalFormat money = new DecimalFormat("#,###");

    public MyRequestAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null argument leaves the list empty. Every call redraws all rows, because
     * notifyDataSetChanged carries no per-row changes.
     */
    public void setItems(ArrayList<MyRequestItem> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pv5_item_my_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MyRequestItem item = items.get(position);
        // A null status becomes "", which matches no button condition and falls to the default
        // label, the same label "pending" gets.
        String status = item.status == null ? "" : item.status;
        holder.txtItemName.setText(item.itemName);
        // The typeface is set in both cases because holders are recycled; without the NORMAL
        // branch a read row could stay bold from an earlier unread one.
        holder.txtItemName.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        holder.txtBusiness.setText(item.businessName);
        holder.txtStatus.setText(statusLabel(status));
        holder.txtTotal.setText(money.format(item.totalPrice) + " تومان");
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
        // For example, status "delivered" shows Complete and Delete and hides Cancel, while
        // "pending" shows only Cancel.
        show(holder.btnCancel, "pending".equals(status), () -> listener.onCancel(item));
        show(holder.btnComplete, "delivered".equals(status), () -> listener.onComplete(item));
        show(holder.btnDelete, "delivered".equals(status) || "completed".equals(status)
                || "rejected".equals(status) || "cancelled".equals(status), () -> listener.onDelete(item));
        // Payment depends only on the server flag, not on status, so it can appear next to any of
        // the other buttons.
        show(holder.btnPay, item.securePaymentCanPay, () -> listener.onSecurePay(item));
    }

    /**
     * Clearing the listener when hidden stops a recycled holder from keeping the action of the
     * item it showed before.
     */
    private static void show(MaterialButton button, boolean visible, Runnable action) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(visible ? v -> action.run() : null);
    }

    /**
     * "delivered" and "completed" share one label. Any value not listed, including "pending" and
     * "", gets the default label.
     */
    private static String statusLabel(String status) {
        switch (status) {
            case "accepted": return "تأیید شده";
            case "preparing": return "در حال آماده‌سازی";
            case "shipped": return "ارسال شده";
            case "delivered":
            case "completed": return "تحویل/انجام شده";
            case "rejected": return "رد شده";
            case "cancelled": return "لغو شده";
            default: return "در انتظار";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView txtItemName, txtBusiness, txtStatus, txtTotal;
        final MaterialButton btnCancel, btnComplete, btnDelete, btnPay;

        Holder(@NonNull View itemView) {
            super(itemView);
            txtItemName = itemView.findViewById(R.id.pv5_txtRequestItemName);
            txtBusiness = itemView.findViewById(R.id.pv5_txtRequestBusinessName);
            txtStatus = itemView.findViewById(R.id.pv5_txtRequestStatus);
            txtTotal = itemView.findViewById(R.id.pv5_txtRequestTotal);
            btnCancel = itemView.findViewById(R.id.pv5_btnRequestCancel);
            btnComplete = itemView.findViewById(R.id.pv5_btnRequestComplete);
            btnDelete = itemView.findViewById(R.id.pv5_btnRequestDelete);
            btnPay = itemView.findViewById(R.id.pv5_btnRequestSecurePay);
        }
    }
}
