/*
 * Inspects a layout with CutPreflight before output and decides whether the user must see the
 * report first. A blocked report is shown without any way to continue. A report with only warnings
 * is shown until the user ticks the acknowledgement and continues; after that it is skipped while
 * the fingerprint stays the same. review shows the report for reading only.
 */
package com.example.asankabinet.cutmaster;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.cutmaster.engine.CutPreflight;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.List;

public final class PreflightGate {
    /**
     * Fingerprint of the last report the user continued past, held per instance; empty until the
     * first approval.
     */
    private String approved = "";

    public void check(Activity activity, SheetSpec sheet, List<CutPiece> items, LayoutResult layout,
                      Runnable proceed) {
        CutPreflight.Report report = CutPreflight.inspect(sheet, items, layout);
        // A blocked report is never approved, so its fingerprint is left empty and the dialog
        // always shows for it.
        String fingerprint = report.blocked() ? "" : CutPreflight.fingerprint(sheet, items, layout);
        if (report.blocked() || (!report.warnings.isEmpty() && !fingerprint.equals(approved))) {
            // The approval is recorded only when the user presses continue. Closing the dialog
            // leaves approved unchanged, so the same warnings appear again next time.
            show(activity, report, () -> {
                approved = fingerprint;
                proceed.run();
            });
            return;
        }
        proceed.run();
    }

    public void review(Activity activity, SheetSpec sheet, List<CutPiece> items, LayoutResult layout) {
        show(activity, CutPreflight.inspect(sheet, items, layout), null);
    }

    /**
     * Nothing is shown for a finishing or destroyed activity, and in that case proceed never runs.
     */
    private void show(Activity activity, CutPreflight.Report report, Runnable proceed) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(false);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        box.setPadding(padding, padding, padding, padding);
        scroll.addView(box);
        TextView body = new TextView(activity);
        body.setText(report.details());
        body.setTextSize(14f);
        body.setTextColor(0xFF202632);
        box.addView(body);
        CheckBox acknowledge = new CheckBox(activity);
        acknowledge.setText("موارد بالا را بررسی کردم؛ ادامهٔ خروجی");
        acknowledge.setMinHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
        acknowledge.setTextColor(0xFF202632);
        // The continue path needs both an unblocked report and a callback. review passes null, so
        // it only ever gets a close button.
        boolean continuable = !report.blocked() && proceed != null;
        if (continuable) box.addView(acknowledge);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(report.summary()).setView(scroll)
                .setNegativeButton("بستن", null);
        if (continuable) builder.setPositiveButton("ادامه", (dialog, which) -> {
            // The activity may have finished while the dialog was open.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            proceed.run();
        });
        AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is showing. It starts disabled and
        // follows the checkbox from then on.
        dialog.setOnShowListener(shown -> {
            if (!continuable) return;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            acknowledge.setOnCheckedChangeListener((button, checked) ->
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checked));
        });
        dialog.show();
    }
}
