/*
 * Restyles existing Android views in place into a right-to-left, navy-and-gold look for dialogs
 * and form widgets, instead of inflating new layouts. Small helpers turn dp into pixels and build
 * rounded GradientDrawable surfaces. The input, button, spinner and gap helpers style single
 * widgets, and styleForm walks a view tree and sends each view to the matching helper.
 * DialogBuilder ties these together: its dialog's show listener styles the window, title, message,
 * custom view, action row and list rows. That listener runs only once the dialog is shown, so its
 * styling waits until those views exist.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;

import com.example.asankabinet.R;

public final class CabinetUi {
    /**
     * ARGB colors used across the helpers: NAVY for text, GOLD for checked borders and seek bar
     * tints, MUTED for hints.
     */
    static final int NAVY = 0xFF202E43;
    static final int GOLD = 0xFFD0A63E;
    static final int MUTED = 0xFF646B78;

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example 12 dp at
     * density 2.75 gives 33 px.
     */
    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    // Replaces ASCII digits with Extended Arabic-Indic (Persian) digits.
    static String digits(String value) {
        // Each char maps to exactly one char, so the output length equals the input length; a null
        // value throws NullPointerException here.
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                c = (char) ('\u06F0' + (c - '0'));
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The radius is in dp and stroke is a color, not a width: 0 means no border, and any other
     * value draws a 1 dp border in that color.
     */
    public static GradientDrawable surface(Context context, int color, int stroke, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(context, radius));
        if (stroke != 0) shape.setStroke(dp(context, 1), stroke);
        return shape;
    }

    /**
     * A StateListDrawable uses the first entry that matches, so the checked entry must come before
     * the empty catch-all entry, or the gold-bordered look would never show.
     */
    static StateListDrawable selection(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked},
                surface(context, 0xFFFFF4D6, GOLD, 12));
        drawable.addState(new int[]{}, surface(context, 0xFFFFFFFF, 0xFFDDE1E8, 12));
        return drawable;
    }

    static ColorStateList checkColors() {
        // Rows are matched in order, so a disabled box stays grey even when checked; the empty row
        // is the default for enabled, unchecked boxes.
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};
        return new ColorStateList(states,
                new int[]{0xFFBFC4CA, 0xFF9B741A, 0xFF737B88});
    }

    public static void rtlText(TextView text) {
        // Takes direction from the first strong character and falls back to RTL when there is
        // none; gravity-based alignment makes the RIGHT gravity set below decide the alignment.
        text.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        text.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // Keeps the vertical gravity bits and replaces the horizontal ones, so
        // CENTER_VERTICAL|LEFT becomes CENTER_VERTICAL|RIGHT.
        text.setGravity((text.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);
    }

    static void input(EditText editText) {
        Context context = editText.getContext();
        CharSequence hint = editText.getHint();
        // Only a hint equal to "#RRGGBB" marks a left-to-right field; a null hint counts as no
        // match.
        boolean fixedLtr = "#RRGGBB".contentEquals(hint == null ? "" : hint);
        editText.setBackgroundResource(R.drawable.appearance_input);
        // Clearing the tint stops the theme from recoloring the background resource set on the
        // line above.
        editText.setBackgroundTintList(null);
        editText.setMinHeight(dp(context, 48));
        editText.setPadding(dp(context, 12), dp(context, 9), dp(context, 12), dp(context, 9));
        editText.setTextColor(NAVY);
        editText.setHintTextColor(MUTED);
        editText.setTextSize(14f);
        if (!fixedLtr) {
            editText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rtlText(editText);
        } else {
            editText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            editText.setTextDirection(View.TEXT_DIRECTION_LTR);
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    /**
     * The disabled entry is listed first so that it overrides the default. The destructive flag
     * picks a gold fill and border instead of light grey. With no mask, the ripple is clipped to
     * this content drawable.
     */
    static Drawable actionBackground(Context context, boolean destructive) {
        StateListDrawable drawable = new StateListDrawable();
        int base = destructive ? 0xFFF1CA68 : 0xFFF7F8FA;
        int stroke = destructive ? 0xFFD4AB48 : 0xFFDDE1E8;
        drawable.addState(new int[]{-android.R.attr.state_enabled},
                surface(context, 0xFFF0F1F4, 0xFFE0E2E6, 10));
        drawable.addState(new int[]{}, surface(context, base, stroke, 10));
        return new RippleDrawable(ColorStateList.valueOf(0x220F2036),
                drawable, null);
    }

    /**
     * The buttons here are given the appearance of dialog actions, and the destructive flag is
     * passed straight on to actionBackground.
     */
    static void button(Button button, boolean destructive) {
        Context context = button.getContext();
        button.setBackground(actionBackground(context, destructive));
        button.setBackgroundTintList(null);
        button.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFF8A8E96, NAVY}));
        button.setAllCaps(false);
        button.setTextSize(13f);
        // View and TextView keep separate minimum sizes, so both are cleared before the 44 dp
        // TextView minimum is set; the widths are cleared so buttons can shrink to share a row.
        button.setMinimumHeight(0);
        button.setMinHeight(dp(context, 44));
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        button.setPadding(dp(context, 8), dp(context, 6),
                dp(context, 8), dp(context, 6));
        button.setGravity(Gravity.CENTER);
        button.setElevation(0f);
        // With zero elevation and no state list animator, the theme's raised press animation is
        // not applied.
        button.setStateListAnimator(null);
        button.setIncludeFontPadding(true);
    }

    static void arrangeActions(AlertDialog dialog) {
        // The action row is found as the parent of the positive button, or of the negative one
        // when there is no positive button; with neither, or with a parent that is not a
        // LinearLayout, nothing changes.
        Button anchor = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (anchor == null) anchor = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (anchor == null || !(anchor.getParent() instanceof LinearLayout)) return;
        LinearLayout actions = (LinearLayout) anchor.getParent();
        Context context = actions.getContext();
        // Turning stacking off keeps the row horizontal even when the buttons don't fit side by
        // side.
        if (actions instanceof ButtonBarLayout) {
            ((ButtonBarLayout) actions).setAllowStacking(false);
        }
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        actions.setBaselineAligned(false);
        actions.setMinimumHeight(dp(context, 66));
        actions.setPadding(dp(context, 12), dp(context, 6),
                dp(context, 12), dp(context, 12));
        actions.setClipChildren(false);
        actions.setClipToPadding(false);
        ViewGroup.LayoutParams actionParams = actions.getLayoutParams();
        if (actionParams != null) {
            actionParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            actions.setLayoutParams(actionParams);
        }
        for (int i = 0; i < actions.getChildCount(); i++) {
            View child = actions.getChildAt(i);
            // Non-button children such as spacers are hidden so that only buttons divide the
            // width.
            if (!(child instanceof Button)) child.setVisibility(View.GONE);
        }
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button action = dialog.getButton(which);
            if (action == null || action.getVisibility() != View.VISIBLE) continue;
            // Passing true for the positive button gives it the gold background; the negative and
            // neutral buttons get grey.
            button(action, which == DialogInterface.BUTTON_POSITIVE);
            action.setMaxLines(2);
            action.setEllipsize(null);
            action.setTextSize(13f);
            // Zero width with weight 1 splits the row equally, so three visible buttons each take
            // a third, less 8 dp of margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(dp(context, 4), 0, dp(context, 4), 0);
            action.setLayoutParams(params);
        }
        // The layout params changed after the dialog was already laid out, so the row and the
        // decor view must be measured again.
        actions.requestLayout();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().requestLayout();
        }
    }

    /**
     * The width is the screen width minus 24 dp, clamped to 220..560 dp; at density 2 on a 720 px
     * screen: max = 672, min(1120, 672) = 672, max(440, 672) = 672. Because the max is applied
     * last, a screen narrower than 244 dp still gets a 220 dp dialog.
     */
    static void sizeDialog(AlertDialog dialog, boolean fullHeight) {
        Window window = dialog.getWindow();
        if (window == null) return;
        Context context = dialog.getContext();
        int max = context.getResources().getDisplayMetrics().widthPixels
                - dp(context, 24);
        int width = Math.max(dp(context, 220),
                Math.min(dp(context, 560), max));
        window.setLayout(width, fullHeight
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The overrides restyle the view every time a position is bound, so reused convertViews also
     * get the look; the closed view shows a down arrow and the dropdown rows get taller padding.
     */
    static ArrayAdapter<String> spinnerAdapter(Context context,
            String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, values) {
            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                TextView text = (TextView) super.getView(position,
                        convertView, parent);
                rtlText(text);
                text.setTextColor(NAVY);
                text.setTextSize(14f);
                text.setMinHeight(dp(context, 44));
                // Replaces the gravity set by rtlText so the single line sits vertically centred.
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                text.setPadding(dp(context, 10), 0, dp(context, 10), 0);
                // The arrow goes in the relative end slot, which mirrors with the resolved layout
                // direction.
                text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.appearance_ic_down, 0);
                return text;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                TextView text = (TextView) super.getDropDownView(position,
                        convertView, parent);
                rtlText(text);
                text.setTextColor(NAVY);
                text.setTextSize(14f);
                text.setMinHeight(dp(context, 48));
                text.setPadding(dp(context, 12), dp(context, 8),
                        dp(context, 12), dp(context, 8));
                return text;
            }
        };
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * RTL layout direction makes the spinner's popup and selected view follow right-to-left order;
     * the popup uses a white 10 dp rounded surface.
     */
    static void spinner(Spinner spinner) {
        Context context = spinner.getContext();
        spinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        spinner.setBackgroundResource(R.drawable.appearance_input);
        spinner.setBackgroundTintList(null);
        spinner.setMinimumHeight(dp(context, 48));
        spinner.setPadding(dp(context, 4), 0, dp(context, 4), 0);
        spinner.setPopupBackgroundDrawable(
                surface(context, 0xFFFFFFFF, 0xFFDDE1E8, 10));
    }

    /**
     * Acts only on children of a LinearLayout and never shrinks a larger margin: an existing 20 px
     * margin with a 6 dp gap at density 2 (12 px) stays at 20 px.
     */
    static void gap(View view, int dp) {
        ViewGroup.LayoutParams source = view.getLayoutParams();
        if (!(source instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) source;
        params.bottomMargin = Math.max(params.bottomMargin,
                dp(view.getContext(), dp));
        view.setLayoutParams(params);
    }

    /**
     * EditText, CompoundButton and Button are all TextViews, and CompoundButton is a Button, so
     * the specific checks must run first. Leaf views are styled and return; only other ViewGroups
     * are walked into.
     */
    static void styleForm(View root) {
        if (root instanceof EditText) {
            input((EditText) root);
            // Fields in a horizontal row get no bottom gap, which would only pad that single row
            // item.
            if (root.getParent() instanceof LinearLayout &&
                    ((LinearLayout) root.getParent()).getOrientation()
                            == LinearLayout.HORIZONTAL) return;
            gap(root, 6);
            return;
        }
        if (root instanceof Spinner) {
            spinner((Spinner) root);
            gap(root, 8);
            return;
        }
        if (root instanceof SeekBar) {
            SeekBar bar = (SeekBar) root;
            bar.setProgressTintList(ColorStateList.valueOf(GOLD));
            bar.setThumbTintList(ColorStateList.valueOf(GOLD));
            return;
        }
        if (root instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) root;
            button.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rtlText(button);
            button.setButtonTintList(checkColors());
            button.setTextColor(NAVY);
            button.setMinHeight(dp(root.getContext(), 44));
            return;
        }
        if (root instanceof Button) {
            // A button tagged "cabinet_plan_custom" keeps its own styling.
            if (!"cabinet_plan_custom".equals(root.getTag())) {
                button((Button) root, false);
            }
            return;
        }
        if (root instanceof TextView) {
            TextView text = (TextView) root;
            rtlText(text);
            text.setTextColor(NAVY);
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Setting RTL on the group lets children that inherit direction follow it.
            group.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            for (int i = 0; i < group.getChildCount(); i++) {
                styleForm(group.getChildAt(i));
            }
        }
    }

    /**
     * Remembers the custom view and the full-height flag so that the show listener built in create
     * can style and size the dialog.
     */
    static final class DialogBuilder extends AlertDialog.Builder {
        private View custom;
        private boolean full;

        DialogBuilder(Context context) {
            super(context, R.style.CabinetDesignerDialog);
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            // Records the view so styleForm can reach it once the dialog is shown.
            custom = view;
            return super.setView(view);
        }

        /**
         * Returns this so it can be chained; it must be called before create, because the show
         * listener reads the flag.
         */
        DialogBuilder fullScreen() {
            full = true;
            return this;
        }

        @Override
        public AlertDialog create() {
            // Styling is deferred to the show listener because the window decor, title and buttons
            // exist only after show. A later setOnShowListener call on the returned dialog
            // replaces this listener and all of its styling.
            AlertDialog dialog = super.create();
            dialog.setOnShowListener(shown -> {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(surface(getContext(),
                            0xFFFFFFFF, 0, 18));
                    window.getDecorView().setLayoutDirection(
                            View.LAYOUT_DIRECTION_RTL);
                    window.getDecorView().setTextDirection(
                            View.TEXT_DIRECTION_FIRST_STRONG_RTL);
                    // Clearing both flags lets the window take focus and lets the soft keyboard
                    // serve its text fields.
                    window.clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The keyboard stays hidden when the dialog opens, and the window resizes when
                    // the keyboard appears.
                    window.setSoftInputMode(
                            WindowManager.LayoutParams
                                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                    | WindowManager.LayoutParams
                                    .SOFT_INPUT_ADJUST_RESIZE);
                    sizeDialog(dialog, full);
                }
                TextView title = dialog.findViewById(androidx.biometric.R.id.alertTitle);
                if (title != null) {
                    rtlText(title);
                    title.setTextColor(NAVY);
                    title.setTextSize(19f);
                    title.setTypeface(null, android.graphics.Typeface.BOLD);
                }
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) {
                    rtlText(message);
                    message.setTextColor(NAVY);
                    message.setLineSpacing(dp(getContext(), 3), 1f);
                }
                if (custom != null) styleForm(custom);
                // Runs once now and again on the next pass of the decor view's queue, after
                // pending layout; the posted run skips a dialog that was already dismissed.
                arrangeActions(dialog);
                if (window != null) {
                    window.getDecorView().post(() -> {
                        if (dialog.isShowing()) arrangeActions(dialog);
                    });
                }
                ListView list = dialog.getListView();
                if (list != null) {
                    list.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    list.setDivider(surface(getContext(), 0xFFE8EAF0, 0, 0));
                    list.setDividerHeight(dp(getContext(), 1));
                    // The listener styles each row the list adds as a child, and the loop below
                    // styles rows that already exist.
                    list.setOnHierarchyChangeListener(
                            new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            styleRow(child);
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
                    for (int i = 0; i < list.getChildCount(); i++) {
                        styleRow(list.getChildAt(i));
                    }
                }
            });
            return dialog;
        }

        /**
         * TextView rows are styled directly; for a row built as a group, each nested TextView is
         * styled.
         */
        private void styleRow(View row) {
            if (row instanceof TextView) {
                TextView text = (TextView) row;
                rtlText(text);
                text.setTextColor(NAVY);
                text.setMinHeight(dp(getContext(), 48));
            } else if (row instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) row;
                group.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                for (int i = 0; i < group.getChildCount(); i++) {
                    styleRow(group.getChildAt(i));
                }
            }
        }
    }
}
