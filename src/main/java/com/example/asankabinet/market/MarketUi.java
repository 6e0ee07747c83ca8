/*
 * Builds the market screens' views in code and wires each clickable one to a caller's Runnable.
 * Small builders make right-to-left columns, styled text, tinted images, rounded fills, vertical
 * gaps and full-width actions. sheet() wraps a padded column in a NestedScrollView inside a
 * BottomSheetDialog and returns it as a Sheet before it is shown. introduction, market and orders
 * fill that body with text and actions and then show it. The chooser behind market and orders
 * closes the sheet before it runs the chosen action.
 */
package com.example.asankabinet.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.example.asankabinet.cabinetai.CabinetUi;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Views shared by the market screens: right-to-left columns and text, rounded fills, actions and
 * bottom sheets. Sizes are in dp, text sizes in sp.
 */
public final class MarketUi {
    /**
     * Navy is the primary action fill and the title colour; MUTED is used only for subtitles and
     * secondary body text.
     */
    private static final int NAVY = 0xff20354d;
    private static final int MUTED = 0xff627286;

    private MarketUi() {}

    /**
     * Delegates to CabinetUi.dp, so every dp size in this class passes through the same helper as
     * the cabinet screens.
     */
    public static int dp(Context context, int value) {
        return CabinetUi.dp(context, value);
    }

    public static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Right-to-left direction makes a column's children align from the right edge, matching
        // the Persian text.
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return layout;
    }

    public static TextView text(Context context, String value, int sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        // A null typeface with BOLD keeps the default family and only changes its style; non-bold
        // text keeps the TextView default untouched.
        if (bold) view.setTypeface(null, Typeface.BOLD);
        // The shared right-to-left text setup is applied last, after size, colour and style.
        CabinetUi.rtlText(view);
        return view;
    }

    public static ImageView image(Context context, int drawable, int tint) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawable);
        // One tint list covers every state, so the drawable shows in the single given colour.
        view.setImageTintList(ColorStateList.valueOf(tint));
        return view;
    }

    /** A rounded fill without a border; callers add a stroke when they need one. */
    public static GradientDrawable bg(Context context, int color, int radius) {
        return CabinetUi.surface(context, color, 0, radius);
    }

    /** Adds a vertical gap to a column. */
    public static void space(LinearLayout parent, int dp) {
        // The gap is an empty View at full width with a fixed height; for example space(body, 12)
        // adds a 12 dp strip.
        parent.addView(new View(parent.getContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(parent.getContext(), dp)));
    }

    /** A full-width button-like label: navy with white text when primary, otherwise light with navy text. */
    public static TextView action(Context context, String label, boolean primary, Runnable click) {
        // Text size is 14 sp; the text colour flips with primary so it contrasts with the fill
        // chosen below.
        TextView view = text(context, label, 14, primary ? Color.WHITE : NAVY, true);
        view.setGravity(Gravity.CENTER);
        // A 48 dp minimum height keeps each action at least that tall even with one short line of
        // text.
        view.setMinHeight(dp(context, 48));
        view.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        view.setBackground(bg(context, primary ? NAVY : 0xffe6edf5, 12));
        view.setClickable(true);
        view.setFocusable(true);
        // The Runnable is run only when the view is tapped, so a null click fails at tap time
        // rather than here.
        view.setOnClickListener(v -> click.run());
        // Full width is set on the view itself, so callers that use plain addView(view) still get
        // a button that fills the column.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** A bottom sheet whose body already holds the title and subtitle; callers add the rest and show it. */
    public static Sheet sheet(Activity activity, String title, String subtitle) {
        LinearLayout body = column(activity);
        body.setPadding(dp(activity, 18), dp(activity, 16), dp(activity, 18), dp(activity, 20));
        body.addView(text(activity, title, 18, NAVY, true));
        body.addView(text(activity, subtitle, 13, MUTED, false));
        space(body, 12);
        // The body sits in a NestedScrollView so a long list of rows can scroll inside the bottom
        // sheet.
        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.addView(body);
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(scroll);
        // Returned unshown, so callers can add rows to body before calling show().
        return new Sheet(dialog, body);
    }

    /** Offers the storefront app; closed runs on every dismissal, whichever way it happens. */
    public static void introduction(Activity activity, Runnable openParvaz, Runnable remindLater, Runnable closed) {
        Sheet sheet = sheet(activity, "پرواز کسب‌وکار", "بازار و سفارش‌های آسان کابینت در برنامه پرواز");
        sheet.body.addView(text(activity, "با نصب پرواز، فروشگاه‌ها را دنبال کنید، پیش‌فاکتورها را ببینید "
                + "و سفارش‌های ساخت و متریال را پیگیری کنید.", 15, NAVY, false));
        space(sheet.body, 12);
        // Install closes the sheet before opening the storefront app, while "remind later" runs
        // its callback first and then closes the sheet.
        sheet.body.addView(action(activity, "نصب پرواز", true, () -> {
            sheet.dismiss();
            openParvaz.run();
        }));
        space(sheet.body, 8);
        sheet.body.addView(action(activity, "بعداً یادآوری کن", false, () -> {
            remindLater.run();
            sheet.dismiss();
        }));
        // Set before show, so a swipe, back press or outside tap also runs closed, along with both
        // buttons.
        sheet.dialog.setOnDismissListener(dialog -> closed.run());
        sheet.show();
    }

    /** Fills the screen's body with the storefront login panel. */
    public static void connectionPanel(Activity activity, LinearLayout body, Runnable connect, Runnable openParvaz) {
        LinearLayout card = column(activity);
        card.setBackground(bg(activity, Color.WHITE, 14));
        card.setPadding(dp(activity, 14), dp(activity, 12), dp(activity, 14), dp(activity, 14));
        card.addView(text(activity, "حساب پرواز متصل نیست", 18, NAVY, true));
        card.addView(text(activity, "برای دیدن و ثبت سفارش، حساب تأییدشده همین شماره را با اجازه شما "
                + "به پرواز متصل می‌کنیم؛ بدون وارد کردن رمز پرواز.", 14, MUTED, false));
        space(card, 12);
        card.addView(action(activity, "اتصال حساب", true, connect));
        space(card, 8);
        card.addView(action(activity, "باز کردن پرواز", false, openParvaz));
        body.addView(card);
    }

    /** The bottom-navigation market chooser. */
    public static void market(Activity activity, Runnable products, Runnable services, Runnable shops,
            Runnable makers, Runnable business) {
        // Labels and actions are parallel arrays; the label at index i opens the action at index
        // i.
        chooser(activity, "بازار", "محصولات، خدمات و کسب‌وکارهای ویترین",
                new String[]{"محصولات", "خدمات", "فروشگاه‌ها", "کابینت‌سازان", "برنامه پرواز کسب‌وکار"},
                new Runnable[]{products, services, shops, makers, business});
    }

    /** The bottom-navigation orders chooser. */
    public static void orders(Activity activity, Runnable design, Runnable material, Runnable all, Runnable received) {
        chooser(activity, "سفارش‌ها", "سفارش‌های ثبت‌شده و دریافتی در پرواز",
                new String[]{"سفارش‌های ساخت کابینت", "سفارش‌های کالا و متریال", "همه سفارش‌ها در پرواز",
                        "سفارش‌های دریافتی"},
                new Runnable[]{design, material, all, received});
    }

    /** Each choice closes the sheet, then runs its action. */
    private static void chooser(Activity activity, String title, String subtitle, String[] labels, Runnable[] actions) {
        Sheet sheet = sheet(activity, title, subtitle);
        // The loop goes by labels.length, so actions needs at least as many entries as labels.
        for (int i = 0; i < labels.length; i++) {
            // The action is copied to a per-iteration local so each lambda keeps its own Runnable
            // rather than a loop index.
            Runnable chosen = actions[i];
            // Gaps only come between buttons; five choices get four 8 dp gaps.
            if (i > 0) space(sheet.body, 8);
            sheet.body.addView(action(activity, labels[i], false, () -> {
                sheet.dismiss();
                chosen.run();
            }));
        }
        sheet.show();
    }

    /**
     * Holds the dialog and its content column together; the constructor is package-private, so
     * outside this package sheet() is the way to get one.
     */
    public static final class Sheet {
        public final Dialog dialog;
        public final LinearLayout body;

        Sheet(Dialog dialog, LinearLayout body) {
            this.dialog = dialog;
            this.body = body;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
