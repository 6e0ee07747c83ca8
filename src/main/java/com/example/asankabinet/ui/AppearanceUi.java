/*
 * Drives a collapsible order-details section through its toggle view. bindOrderDetails installs a
 * click listener that flips the section's visibility and the toggle's label. expand and collapse
 * act only through performClick, so they depend on that listener and need bindOrderDetails to have
 * run on the same root first.
 */
package com.example.asankabinet.ui;

import android.view.View;
import android.widget.TextView;

import com.example.asankabinet.R;

/** Small UI behaviors shared by appearance screens. */
public final class AppearanceUi {
    private AppearanceUi() {}

    /** Expands the collapsible order section only when it is not already open. */
    public static void expandOrderDetails(View root) {
        if (root == null) return;
        View details = root.findViewById(R.id.appearance_order_details);
        View toggle = root.findViewById(R.id.appearance_order_toggle);
        // The open state is read from the details view's visibility, so calling expand on an open
        // section does nothing instead of toggling it shut.
        if (details == null || toggle == null || details.getVisibility() == View.VISIBLE) return;
        toggle.performClick();
    }

    /** Closes the collapsible order section only when it is open. */
    public static void collapseOrderDetails(View root) {
        if (root == null) return;
        View details = root.findViewById(R.id.appearance_order_details);
        View toggle = root.findViewById(R.id.appearance_order_toggle);
        if (details == null || toggle == null || details.getVisibility() != View.VISIBLE) return;
        toggle.performClick();
    }

    /**
     * Unlike the other two methods, this one needs a non-null root.
     */
    public static void bindOrderDetails(View root) {
        View details = root.findViewById(R.id.appearance_order_details);
        TextView toggle = root.findViewById(R.id.appearance_order_toggle);
        if (details == null || toggle == null) return;
        // Keeps the label shown at bind time so that closing can restore it.
        final CharSequence closedText = toggle.getText();
        toggle.setOnClickListener(ignored -> {
            boolean opening = details.getVisibility() != View.VISIBLE;
            // GONE removes the section from layout entirely rather than just hiding it.
            details.setVisibility(opening ? View.VISIBLE : View.GONE);
            toggle.setText(opening ? "بستن" : closedText);
            toggle.setSelected(opening);
            // Clears focus so that no field inside the hidden section keeps it.
            if (!opening) details.clearFocus();
        });
    }
}
