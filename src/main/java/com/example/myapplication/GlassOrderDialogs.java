/*
 * Builds and shows a right-to-left, glass-styled AlertDialog for reviewing an order and for
 * reporting that it was placed. confirm and success only pick fixed labels and callbacks, then
 * hand off to show. show builds a card from a heading, an optional message, detail rows and a
 * footnote, adds two buttons, and wraps the card in a ScrollView. It then styles and sizes the
 * dialog window after showing it. label, button and shape give every view the same text and
 * gradient styling, and dp converts every size from density-independent units to pixels.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** Shared glass confirmation/result dialogs for order submission. */
public final class GlassOrderDialogs {
    private GlassOrderDialogs() {}

    /**
     * Immutable label/value pair for one row in the details box. The constructor turns null into
     * empty strings, so show can trim value without a null check, and a row whose value is blank
     * is left out of the dialog.
     */
    public static final class Detail {
        public final String label;
        public final String value;

        private Detail(String label, String value) {
            this.label = label == null ? "" : label;
            this.value = value == null ? "" : value;
        }
    }

    /**
     * Only way to create a Detail from outside, since the constructor is private.
     */
    public static Detail detail(String label, String value) { return new Detail(label, value); }

    /**
     * Review dialog shown before submission. It has no footnote, a fixed confirm label that runs
     * onConfirm, and a fixed edit label with no callback, so the edit button, back and an outside
     * tap all just close the dialog.
     */
    public static void confirm(Context context, String title, String message, List<Detail> details,
                               Runnable onConfirm) {
        show(context, false, title, message, details, null,
                "تأیید و ثبت", onConfirm, "ویرایش", null);
    }

    /**
     * Result dialog after a successful submission. The caller chooses the primary label and
     * action, and the secondary button is a fixed close label that runs onDismiss. Because success
     * is true, back and outside taps are disabled, so onDismiss runs only from that close button.
     */
    public static void success(Context context, String title, String message, List<Detail> details,
                               String footnote, String primaryLabel, Runnable onPrimary,
                               Runnable onDismiss) {
        show(context, true, title, message, details, footnote,
                primaryLabel, onPrimary, "بستن", onDismiss);
    }

    private static void show(Context context, boolean success, String title, String message,
                             List<Detail> details, String footnote, String primaryLabel,
                             Runnable onPrimary, String secondaryLabel, Runnable onSecondary) {
        // Colors are chosen once from the app theme and the success flag. accent switches between
        // the success and review hues and is reused for the icon tint, the small heading label and
        // the primary button gradient.
        boolean dark = AppAppearance.isDark(context);
        int primaryText = dark ? 0xFFF3F7FB : 0xFF20384B;
        int secondaryText = dark ? 0xFFB3C3D1 : 0xFF657D8E;
        int accent = success ? 0xFF299B80 : 0xFF338FC5;
        int stroke = dark ? 0x99586B7A : 0xC7CFDFEA;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // Every container sets RTL layout direction explicitly, so the icon, text and rows line up
        // right-to-left whatever the device locale.
        card.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        card.setPadding(dp(context, 20), dp(context, 22), dp(context, 20), dp(context, 18));
        card.setBackground(shape(context, 26,
                dark ? new int[]{0xF6273441, 0xF0212D38, 0xF425333F}
                     : new int[]{0xF9FFFFFF, 0xF2EDF6FC, 0xF7FFFFFF}, stroke));
        // Clipping to the outline keeps child content inside the rounded corners of the background
        // shape.
        card.setClipToOutline(true);
        card.setElevation(dp(context, 16));

        LinearLayout heading = new LinearLayout(context);
        heading.setGravity(Gravity.CENTER_VERTICAL);
        heading.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(success ? R.drawable.pv5_ic_glass_success : R.drawable.pv5_ic_orders_cart);
        icon.setImageTintList(ColorStateList.valueOf(accent));
        icon.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));
        icon.setBackground(shape(context, 15,
                dark ? new int[]{0xAA3C525F, 0x8830404D}
                     : new int[]{0xDDF0FAFD, 0xD6E4F1FA}, dark ? 0x885C7886 : 0xBFD5E8F2));
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(context, 47), dp(context, 47));
        // In this RTL row the icon sits on the right, so the left margin is the gap between the
        // icon and the heading text.
        ip.leftMargin = dp(context, 12);
        heading.addView(icon, ip);

        LinearLayout headingText = new LinearLayout(context);
        headingText.setOrientation(LinearLayout.VERTICAL);
        headingText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Small overline label above the caller's title; its fixed text depends on success.
        headingText.addView(label(context, success ? "ثبت موفق" : "بازبینی سفارش", 11, true, accent),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView titleLabel = label(context, title, 19, true, primaryText);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tp.topMargin = dp(context, 4);
        headingText.addView(titleLabel, tp);
        // Zero width with weight 1 lets the text column take all the width left after the 47dp
        // icon.
        heading.addView(headingText, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        card.addView(heading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // A null or whitespace-only message adds no view, so no empty gap with its 16dp top margin
        // appears.
        if (message != null && !message.trim().isEmpty()) {
            TextView messageLabel = label(context, message, 13, false, secondaryText);
            messageLabel.setLineSpacing(dp(context, 4), 1.05f);
            LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mp.topMargin = dp(context, 16);
            card.addView(messageLabel, mp);
        }

        if (details != null && !details.isEmpty()) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            box.setPadding(dp(context, 14), dp(context, 8), dp(context, 14), dp(context, 8));
            box.setBackground(shape(context, 17,
                    dark ? new int[]{0xA83B4D5B, 0x98333F4C}
                         : new int[]{0xDDF1F8FD, 0xCDEAF3F9}, dark ? 0x775E7683 : 0xB3D8E8F0));
            // Rows are built in list order. Null entries and entries with a blank value are
            // skipped, but a blank label alone still shows a row.
            for (int i = 0; i < details.size(); i++) {
                Detail item = details.get(i);
                if (item == null || item.value.trim().isEmpty()) continue;
                // A divider is inserted only when the box already holds a row, so dividers sit
                // between rows and never before the first or after the last.
                if (box.getChildCount() > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(dark ? 0x66566A79 : 0x99CFDFE9);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 1));
                    lp.topMargin = dp(context, 9);
                    lp.bottomMargin = dp(context, 9);
                    box.addView(line, lp);
                }
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                row.addView(label(context, item.label, 12, false, secondaryText),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView value = label(context, item.value, 14, true, primaryText);
                // Unlike the other labels, which are forced to RTL, the value takes its direction
                // from its first strong character and falls back to RTL when there is none.
                value.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
                value.setLineSpacing(dp(context, 2), 1.04f);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                vp.topMargin = dp(context, 3);
                row.addView(value, vp);
                box.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // If every detail was skipped, the box stays empty and is not added, so a list of only
            // blank values shows nothing.
            if (box.getChildCount() > 0) {
                LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                bp.topMargin = dp(context, 15);
                card.addView(box, bp);
            }
        }

        if (footnote != null && !footnote.trim().isEmpty()) {
            TextView note = label(context, footnote, 12, false, secondaryText);
            note.setLineSpacing(dp(context, 3), 1.05f);
            LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            np.topMargin = dp(context, 13);
            card.addView(note, np);
        }

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A success dialog can't be cancelled by back or an outside tap, so it closes only through
        // its buttons. The review dialog allows both, and cancelling that way runs no callback.
        dialog.setCancelable(!success);
        dialog.setCanceledOnTouchOutside(!success);
        TextView primary = button(context, primaryLabel, true, dark, accent);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 49));
        pp.topMargin = dp(context, 20);
        card.addView(primary, pp);
        // The dialog is dismissed before the callback runs. A null callback just closes the
        // dialog.
        primary.setOnClickListener(v -> { dialog.dismiss(); if (onPrimary != null) onPrimary.run(); });
        TextView secondary = button(context, secondaryLabel, false, dark, accent);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 43));
        sp.topMargin = dp(context, 8);
        card.addView(secondary, sp);
        secondary.setOnClickListener(v -> { dialog.dismiss(); if (onSecondary != null) onSecondary.run(); });

        // The card sits inside a ScrollView so long content can scroll once its height is capped
        // below.
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(false);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        scroll.addView(card, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setView(scroll);
        dialog.show();

        // Window styling runs after show(). If getWindow returns null, the dialog keeps its
        // default background and size.
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the card's rounded gradient, and the dim and
            // blur behind it, show in place of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.48f);
            // Background blur exists only from API 31; older devices get the dim alone.
            if (Build.VERSION.SDK_INT >= 31) window.setBackgroundBlurRadius(dp(context, 24));
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Width is screen width minus 34dp, capped at 430dp and floored at 230dp. For example,
            // 1080px wide at density 3 gives min(1080-102, 1290) = 978, then max(690, 978) =
            // 978px.
            int target = Math.min(width - dp(context, 34), dp(context, 430));
            target = Math.max(dp(context, 230), target);
            int maxHeight = (int) (height * 0.79f);
            window.setLayout(target, WindowManager.LayoutParams.WRAP_CONTENT);
            // Measuring the card at the exact target width with unbounded height gives its natural
            // height. That height is compared with 79% of the screen height, for example 1848px on
            // a 2340px-tall screen.
            card.measure(View.MeasureSpec.makeMeasureSpec(target, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Only a card taller than that limit gets a fixed scroll height; a shorter one keeps
            // wrap-content so the dialog fits its content.
            if (card.getMeasuredHeight() > maxHeight) {
                ViewGroup.LayoutParams params = scroll.getLayoutParams();
                if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                else params.height = maxHeight;
                scroll.setLayoutParams(params);
            }
        }
    }

    /**
     * Builds a clickable, focusable TextView styled as a button. The primary one has white text on
     * an accent gradient; the secondary one has a theme-dependent tint on a pale or dark glass
     * fill.
     */
    private static TextView button(Context context, String text, boolean primary, boolean dark,
                                   int accent) {
        TextView button = label(context, text, 14, true,
                primary ? 0xFFFFFFFF : (dark ? 0xFFA3D6F2 : 0xFF247DB0));
        button.setGravity(Gravity.CENTER);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The button text also serves as its accessibility description.
        button.setContentDescription(text);
        button.setFocusable(true);
        button.setClickable(true);
        GradientDrawable base = shape(context, 14,
                primary ? new int[]{accent, primaryAccentEnd(accent)}
                        : (dark ? new int[]{0xBF344654, 0xB92A3946} : new int[]{0xE2F5FAFE, 0xD6EAF4FB}),
                primary ? 0x995BB3D3 : (dark ? 0x885E7585 : 0xB4C9E0ED));
        // The ripple draws over the gradient base as press feedback: lighter on the primary
        // button, bluish on the secondary.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(primary ? 0x44FFFFFF : 0x33428CB8), base, null));
        return button;
    }

    /**
     * Shared text factory: null text becomes empty and size is in sp. Gravity, alignment, layout
     * and text direction are all set to right-to-left, and bold uses the default typeface in bold
     * style.
     */
    private static TextView label(Context context, String text, float sp, boolean bold, int color) {
        TextView view = new TextView(context);
        view.setText(text == null ? "" : text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.setTextDirection(View.TEXT_DIRECTION_RTL);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * Diagonal gradient from top-left to bottom-right, with corner radius in dp and a 1dp stroke.
     * Callers pass two or three color stops.
     */
    private static GradientDrawable shape(Context context, int radius, int[] colors, int stroke) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        drawable.setCornerRadius(dp(context, radius));
        drawable.setStroke(dp(context, 1), stroke);
        return drawable;
    }

    /**
     * Second gradient stop for the primary button: a darker green when the accent is exactly the
     * success color, otherwise a darker blue.
     */
    private static int primaryAccentEnd(int accent) {
        return accent == 0xFF299B80 ? 0xFF197960 : 0xFF236EA6;
    }

    /**
     * Converts dp to pixels using the display density and rounds to the nearest pixel; for
     * example, 47dp at density 2.75 gives 129.
     */
    private static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
