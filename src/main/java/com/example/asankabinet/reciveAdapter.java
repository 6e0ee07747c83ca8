/*
 * Shows each received order from a shared list as a row with sender, project and date text, a kind
 * badge, a state spinner and action buttons. The list is held by reference, so its owner must call
 * the notify methods after changing it. The row buttons do not change the data here: each one
 * forwards the bound model or its project number to the current srecive instance, and does nothing
 * when that instance is null.
 */
package com.example.asankabinet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class reciveAdapter extends RecyclerView.Adapter<reciveAdapter.ViewHolder> {

    private final Context context;
    private final List<reciveModel> receiveItems;

    public reciveAdapter(Context context, List<reciveModel> receiveItems) {
        this.context = context;
        this.receiveItems = receiveItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reciverecycle, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        reciveModel model = receiveItems.get(position);

        holder.senderText.setText(
                model.getShopnameggc()
        );

        holder.projectText.setText(
                model.getNameprojggc()
        );

        holder.dateText.setText(
                model.getHorseggc()
        );

        // Only the exact string "1" selects the first label pair for the badge and the action
        // button; null or any other value gets the second pair.
        boolean cat =
                "1".equals(model.getKindggc());

        holder.kindBadge.setText(
                cat ? "\u0633\u0641\u0627\u0631\u0634 \u0628\u0631\u0634"
                        : "\u0633\u0641\u0627\u0631\u0634 \u0645\u0648\u0646\u062a\u0627\u0698"
        );

        holder.actionButton.setText(
                cat ? "\u0648\u0631\u0648\u062f \u0628\u0647 \u06a9\u0627\u062a \u0645\u0633\u062a\u0631"
                        : "\u062f\u0627\u0646\u0644\u0648\u062f \u0622\u0633\u0627\u0646 \u06a9\u0627\u0628\u06cc\u0646\u062a \u062f\u0633\u06a9\u062a\u0627\u067e"
        );

        // The spinner position stands for the order state, so the stored state string is turned
        // into a clamped index; passing false to setSelection skips the animation.
        int currentState = parseState(
                model.getStateggc()
        );

        holder.stateSpinner.setSelection(
                currentState,
                false
        );

        // INVISIBLE, unlike GONE, keeps the button's space in the row; the button is also disabled
        // when deletion is not allowed.
        holder.deleteButton.setVisibility(
                model.canDelete()
                        ? View.VISIBLE
                        : View.INVISIBLE
        );

        holder.deleteButton.setEnabled(
                model.canDelete()
        );

        // Listeners are replaced on every bind, so a recycled holder acts on the model now at this
        // position. The spinner position read at click time is sent as the new state, as a decimal
        // string.
        holder.updateStateButton.setOnClickListener(view -> {

            int selectedState =
                    holder.stateSpinner.getSelectedItemPosition();

            if (srecive.getInstance() != null) {
                srecive.getInstance()
                        .updatestate(
                                model.getNumberprojeggc(),
                                String.valueOf(selectedState)
                        );
            }
        });

        // Passes the whole model; what opening the order does is left to srecive.
        holder.actionButton.setOnClickListener(view -> {

            if (srecive.getInstance() != null) {
                srecive.getInstance()
                        .openReceivedOrder(model);
            }
        });

        // Deletion is requested by project number only; the adapter does not remove the row, so
        // the list owner has to update the list and notify.
        holder.deleteButton.setOnClickListener(view -> {

            if (srecive.getInstance() != null) {
                srecive.getInstance()
                        .deletesend(
                                model.getNumberprojeggc()
                        );
            }
        });
    }

    // Clamps the stored state to the spinner range 0..5, falling back to 0
    private int parseState(String value) {

        // Examples: "7" gives 5, "-2" gives 0, " 3 " gives 3 after trim, and null is read as "0";
        // text such as "abc" throws NumberFormatException and falls into the catch.
        try {
            return Math.max(
                    0,
                    Math.min(5, Integer.parseInt(
                            value == null
                                    ? "0"
                                    : value.trim()
                    ))
            );

        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return receiveItems.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView senderText;

        TextView projectText;

        TextView dateText;

        TextView kindBadge;

        Spinner stateSpinner;

        AppCompatButton actionButton;

        AppCompatButton updateStateButton;

        ImageButton deleteButton;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            senderText =
                    itemView.findViewById(
                            R.id.txt_sender
                    );

            projectText =
                    itemView.findViewById(
                            R.id.txt_project
                    );

            dateText =
                    itemView.findViewById(
                            R.id.txt_date
                    );

            kindBadge =
                    itemView.findViewById(
                            R.id.txt_kind_badge
                    );

            stateSpinner =
                    itemView.findViewById(
                            R.id.spinner_state
                    );

            actionButton =
                    itemView.findViewById(
                            R.id.btn_open_order
                    );

            updateStateButton =
                    itemView.findViewById(
                            R.id.btn_update_state
                    );

            deleteButton =
                    itemView.findViewById(
                            R.id.btn_delete_receive
                    );
        }
    }
}
