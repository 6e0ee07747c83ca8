/*
 * Builds two modal dialogs in code. The first is a trim editor that validates a copied SheetSpec
 * as the user types and hands back a fresh copy on apply. The second is a right-to-left comparison
 * table of layout plans, whose per-plan buttons report the chosen index. Results go back to the
 * caller through the Selection callback, and sizes are converted from dp with the screen density.
 */
package com.example.asankabinet.cutmaster;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.engine.CutInputRules;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.List;
import java.util.Locale;

public final class CutWorkshopDialogs {
    public interface Selection<T> { void accept(T value); }

    private CutWorkshopDialogs() {
    }

    /**
     * Edits go to a draft copy, so cancelling leaves current untouched. The callback receives
     * another copy, so the caller never shares the object the dialog's listeners keep writing to.
     */
    public static void trim(Activity activity, SheetSpec current, Selection<SheetSpec> apply) {
        View form = activity.getLayoutInflater().inflate(R.layout.dialog_cutmaster_trim, null);
        EditText top = form.findViewById(R.id.trim_top);
        EditText bottom = form.findViewById(R.id.trim_bottom);
        EditText left = form.findViewById(R.id.trim_left);
        EditText right = form.findViewById(R.id.trim_right);
        top.setText(String.valueOf(current.trimTopMm));
        bottom.setText(String.valueOf(current.trimBottomMm));
        left.setText(String.valueOf(current.trimLeftMm));
        right.setText(String.valueOf(current.trimRightMm));
        TextView usable = form.findViewById(R.id.trim_usable);
        SheetSpec draft = current.copy();
        // The buttons get null listeners here and real ones in the show listener. AlertDialog's
        // built-in handling dismisses the dialog on any click; the custom listeners keep it open
        // while the trim is invalid, and let the reset button clear fields without closing.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("دوربری ورق").setView(form)
                .setNegativeButton("انصراف", null)
                .setNeutralButton("صفر کردن", null)
                .setPositiveButton("اعمال و محاسبه", null)
                .create();
        // Each empty or unparsable field becomes -1, and validTrim then decides whether the draft
        // is usable. The label and the positive button's state always follow that single decision.
        Runnable update = () -> {
            draft.trimTopMm = CutInputRules.integer(top.getText().toString(), -1);
            draft.trimBottomMm = CutInputRules.integer(bottom.getText().toString(), -1);
            draft.trimLeftMm = CutInputRules.integer(left.getText().toString(), -1);
            draft.trimRightMm = CutInputRules.integer(right.getText().toString(), -1);
            usable.setText(draft.validTrim()
                    ? "ابعاد مفید: " + draft.usableWidthMm() + " × " + draft.usableHeightMm() + " mm"
                    : "دوربری نامعتبر است؛ برای برش باید سطح مفید باقی بماند.");
            // getButton returns null until the dialog has been shown, so edits made before that
            // only refresh the label.
            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(draft.validTrim());
            }
        };
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { update.run(); }
        };
        // The watcher is attached after the initial setText calls, so pre-filling the fields does
        // not run update. The show listener runs it once instead.
        for (EditText field : new EditText[]{top, bottom, left, right}) field.addTextChangedListener(watcher);
        dialog.setOnShowListener(d -> {
            update.run();
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                // Each setText fires the watcher, so the label and button refresh after the reset.
                for (EditText field : new EditText[]{top, bottom, left, right}) field.setText("0");
            });
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Re-reading the fields here makes the decision use the text as it is at the
                // moment of the click.
                update.run();
                if (draft.validTrim()) {
                    apply.accept(draft.copy());
                    dialog.dismiss();
                }
            });
        });
        dialog.show();
    }

    /**
     * Both current and best are compared against each plan's index, so an index outside the list
     * marks nothing. select receives a position in plans.
     */
    public static void compare(Activity activity, List<LayoutResult> plans, int current, int best,
                               Selection<Integer> select) {
        ScrollView root = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        root.addView(column);
        TextView intro = cell(activity, "همهٔ حالت‌ها با ورق، تیغ و دوربری یکسان محاسبه شده‌اند. برای دیدن ستون‌ها، جدول را افقی جابه‌جا کنید.");
        intro.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        column.addView(intro);
        HorizontalScrollView horizontal = new HorizontalScrollView(activity);
        horizontal.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        column.addView(horizontal);
        TableLayout table = new TableLayout(activity);
        table.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        horizontal.addView(table);
        TableRow head = new TableRow(activity);
        head.addView(cell(activity, "معیار"));
        for (int i = 0; i < plans.size(); i++) {
            TextView plan = cell(activity, plans.get(i).title + (i == best ? "\nپیشنهاد" : "")
                    + (i == current ? "\nانتخاب فعلی" : ""));
            if (i == current) plan.setBackgroundColor(0xFFFFF0BA);
            head.addView(plan);
        }
        table.addView(head);
        String[] labels = {"تعداد ورق", "مصرف قطعات %", "دورریز واقعی %", "قابل استفاده m²",
                "تعداد برش", "طول برش m", "تغییر جهت", "قطعهٔ جا\u200cنشده"};
        // The switch cases follow the order of labels, and the default branch serves the last
        // label. Any label added needs a matching case before default.
        for (int row = 0; row < labels.length; row++) {
            TableRow line = new TableRow(activity);
            line.addView(cell(activity, labels[row]));
            for (LayoutResult plan : plans) {
                String value;
                switch (row) {
                    case 0: value = "" + plan.sheetCount(); break;
                    case 1: value = number(plan.utilizationPercent); break;
                    case 2: value = number(plan.scrapPercent); break;
                    // Square millimetres to square metres: 2,500,000 mm² shows as "2.50".
                    case 3: value = number(plan.reusableOffcutAreaMm2 / 1_000_000.0); break;
                    case 4: value = "" + plan.totalCutCount; break;
                    // Millimetres to metres: 12,345 mm shows as "12.35".
                    case 5: value = number(plan.totalCuttingLengthMm / 1_000.0); break;
                    case 6: value = "" + plan.directionChanges; break;
                    default: value = "" + plan.unplacedCount;
                }
                line.addView(cell(activity, value));
            }
            // Even row indices, starting with the first metric row, get the shaded background.
            if (row % 2 == 0) line.setBackgroundColor(0xFFF3F4F6);
            table.addView(line);
        }
        // The selection row is added now so it sits last in the table. Its buttons are filled in
        // below, after the dialog exists, because their click handler must dismiss it.
        TableRow pickRow = new TableRow(activity);
        pickRow.addView(cell(activity, "انتخاب نقشه"));
        table.addView(pickRow);
        TextView footnote = cell(activity, "دورریز شامل دوربری و تیغ است. با تعداد ورق و مساحت قطعات یکسان، درصد مصرف برابر می‌ماند؛ تعداد برش و تکه‌های قابل استفاده ممکن است متفاوت باشند.");
        footnote.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        column.addView(footnote);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("مقایسهٔ حالت‌های برش")
                .setView(root).setNegativeButton("بستن", null).create();
        // Plans with unplaced pieces get a disabled button. This includes the currently selected
        // plan if it has unplaced pieces.
        for (int i = 0; i < plans.size(); i++) {
            Button button = new AppCompatButton(activity);
            button.setText(i == current ? "انتخاب شده" : "انتخاب");
            button.setTextColor(0xFF202632);
            button.setBackgroundResource(R.drawable.workshop_action_secondary);
            ViewCompat.setBackgroundTintList(button, null);
            button.setMinHeight(dp(activity, 52));
            button.setEnabled(plans.get(i).unplacedCount == 0);
            pickRow.addView(button, new TableRow.LayoutParams(dp(activity, 112), ViewGroup.LayoutParams.WRAP_CONTENT));
            final int index = i;
            button.setOnClickListener(v -> { select.accept(index); dialog.dismiss(); });
        }
        dialog.show();
    }

    /**
     * Every cell has the same fixed 112 dp width as the pick buttons, so the columns line up. The
     * intro and footnote replace these params because they sit in a LinearLayout.
     */
    private static TextView cell(Activity activity, String value) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextSize(13f);
        text.setTextColor(0xFF202632);
        text.setGravity(android.view.Gravity.CENTER);
        text.setPadding(dp(activity, 10), dp(activity, 12), dp(activity, 10), dp(activity, 12));
        text.setLayoutParams(new TableRow.LayoutParams(dp(activity, 112), ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * At a density of 2.75, for example, 52 dp rounds to 143 px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static String number(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
