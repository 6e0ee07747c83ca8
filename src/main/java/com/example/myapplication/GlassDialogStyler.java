/*
 * Restyles a dialog after it is shown into a rounded, gradient-filled, right-to-left panel with
 * dimming, optional window blur, and formatted title, message, list, buttons and custom content.
 * onCreated waits for the decor view to attach and then posts apply. apply picks a light or dark
 * palette from AppAppearance.isDark and passes those colors to every helper. arrangeButtons lays
 * out the buttons and may re-run itself once after the first layout pass. All sizes go through dp,
 * and all backgrounds are built by shape.
 */
package com.example.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class GlassDialogStyler {

    private GlassDialogStyler() {
    }

    /**
     * Styling must wait until the window is attached, because apply returns early unless the
     * dialog is showing. Both paths post apply so it runs after the current layout pass.
     */
    static void onCreated(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        View decorView = dialog.getWindow().getDecorView();
        decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
                // The listener removes itself first, so a later detach and re-attach does not
                // trigger another restyle through it.
                view.removeOnAttachStateChangeListener(this);
                view.post(() -> apply(dialog));
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
            }
        });

        // If the view is already attached, the listener would only fire on a later re-attachment,
        // so this direct post covers the current attachment.
        if (decorView.isAttachedToWindow()) {
            decorView.post(() -> apply(dialog));
        }
    }

    /**
     * Each call overwrites the same properties rather than adding to them, so running it twice
     * gives the same result.
     */
    static void apply(Dialog dialog) {
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return;
        }

        Window window = dialog.getWindow();
        Context context = dialog.getContext();
        boolean dark = AppAppearance.isDark(context);
        int titleColor = dark ? 0xFFF2F6FA : 0xFF23394C;
        int textColor = dark ? 0xFFC5D0D9 : 0xFF566E7F;
        int accent = dark ? 0xFF82C8F5 : 0xFF237DB8;
        int softLine = dark ? 0xB06E8090 : 0xCBD4E3EE;

        // The window background is a 24dp rounded, three-stop diagonal gradient with a 1dp
        // softLine border.
        window.setBackgroundDrawable(shape(context, 24,
                dark
                        ? new int[]{0xFA26333F, 0xF5222E3A, 0xFA263642}
                        : new int[]{0xFAFFFFFF, 0xF3EFF6FC, 0xFAFFFFFF},
                softLine));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dimming needs the flag plus a dimAmount that only takes effect once the modified
        // attributes are written back with setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.50f;
        window.setAttributes(params);

        // setBackgroundBlurRadius exists from API 31 (S). On older versions the window keeps only
        // the dim. At density 2.0, the 18dp radius becomes 36px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                window.setBackgroundBlurRadius(dp(context, 18));
            } catch (RuntimeException ignored) {
                // Keep the app stable on devices/OS builds that reject window blur.
            }
        }

        View decor = window.getDecorView();
        decor.setElevation(dp(context, 12));
        // Setting RTL on the decor view lets children that inherit their layout direction follow
        // it.
        decor.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        View message = dialog.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            formatText((TextView) message, textColor, 14, false, context);
        }

        // The title lookup falls back through three ids: the framework title, AppCompat's
        // alertTitle, then a runtime lookup of "alertTitle" in the app package. getIdentifier
        // returns 0 when the name is missing, and that case maps to null.
        View title = dialog.findViewById(android.R.id.title);
        if (!(title instanceof TextView)) {
            title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        }
        if (!(title instanceof TextView)) {
            int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", context.getPackageName());
            title = alertTitleId == 0 ? null : dialog.findViewById(alertTitleId);
        }
        if (title instanceof TextView) {
            formatText((TextView) title, titleColor, 18, true, context);
        }

        View list = dialog.findViewById(android.R.id.list);
        if (list instanceof ListView) {
            list.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // The AppCompat AlertDialog does not extend the framework AlertDialog, so each type is
        // checked separately, with identical steps.
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button neutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
            formatButton(positive, true, accent, dark, context);
            formatButton(negative, false, accent, dark, context);
            formatButton(neutral, false, accent, dark, context);
            // Buttons are arranged after formatButton because arrangeButtons measures text at the
            // size formatButton set.
            arrangeButtons(context, positive, negative, neutral);
        } else if (dialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
            Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button neutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
            formatButton(positive, true, accent, dark, context);
            formatButton(negative, false, accent, dark, context);
            formatButton(neutral, false, accent, dark, context);
            arrangeButtons(context, positive, negative, neutral);
        }

        styleCustomContent(dialog, dark, titleColor, textColor, accent);
    }

    /**
     * setTextSize(float) uses sp units. Bold titles get 2dp extra spacing with a 1.05 multiplier,
     * and body text gets 3dp with 1.06.
     */
    private static void formatText(TextView view, int color, int sizeSp, boolean bold, Context context) {
        if (view == null) {
            return;
        }
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        view.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.setIncludeFontPadding(true);
        view.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            view.setLineSpacing(dp(context, 2), 1.05f);
        } else {
            view.setLineSpacing(dp(context, 3), 1.06f);
        }
    }

    /**
     * Buttons that are GONE are skipped. secondaryText receives the accent color from apply and is
     * used only for non-primary text.
     */
    private static void formatButton(Button button, boolean primary, int secondaryText, boolean dark, Context context) {
        if (button == null || button.getVisibility() == View.GONE) {
            return;
        }
        button.setAllCaps(false);
        button.setSingleLine(true);
        button.setMaxLines(1);
        button.setEllipsize(null);
        button.setTextSize(13f);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(true);
        // TextView and View keep separate minimum widths, so both are zeroed. This lets
        // arrangeButtons shrink buttons to share a row.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(dp(context, 52));
        button.setMinimumHeight(dp(context, 52));
        button.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        String label = button.getText() == null ? "" : button.getText().toString();
        // Destructive primary actions (delete, block, cancel) get a red gradient.
        boolean danger = primary && (label.contains("حذف")
                || label.contains("مسدود")
                || label.contains("کنسل")
                || label.contains("لغو رزرو"));

        int startColor;
        int endColor;
        if (danger) {
            startColor = dark ? 0xFFE4767F : 0xFFC84457;
            endColor = dark ? 0xFFB8495E : 0xFFAB364B;
        } else {
            startColor = dark ? 0xFF348AB8 : 0xFF3E90C7;
            endColor = dark ? 0xFF27658C : 0xFF2B79AD;
        }
        // Primary buttons use white text on the colored gradient; the others use the accent color
        // on a pale or dark translucent fill.
        int textColor = primary ? 0xFFFFFFFF : secondaryText;
        int stroke = primary
                ? 0x666BA5C8
                : (dark ? 0x8A6B8192 : 0xB6CCDDEA);

        button.setTextColor(textColor);
        GradientDrawable content = shape(context, 14,
                primary
                        ? new int[]{startColor, endColor}
                        : (dark ? new int[]{0xE33A4C5B, 0xC22E404E} : new int[]{0xEAF3F8FD, 0xDCEAF3FA}),
                stroke);
        // Clearing the tint keeps the theme's button tint from recoloring the gradient;
        // AppCompatButton holds its own support tint list, which is cleared as well.
        button.setBackgroundTintList(null);
        if (button instanceof AppCompatButton) {
            ((AppCompatButton) button).setSupportBackgroundTintList(null);
        }
        // With a null mask, the ripple is bounded by the content gradient. Primary buttons get a
        // lighter translucent ripple.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(primary ? 0x4CFFFFFF : 0x333D98C9),
                content,
                null));
    }

    /**
     * Counts the visible buttons and finds their shared LinearLayout through the first visible
     * one. It then hides visible non-Button children and picks a layout: one button is sized to
     * its text, two sit side by side unless a label is too wide, and three or more are stacked.
     */
    private static void arrangeButtons(Context context, Button... buttons) {
        int visibleCount = 0;
        Button firstVisible = null;
        for (Button button : buttons) {
            if (button != null && button.getVisibility() == View.VISIBLE) {
                visibleCount++;
                if (firstVisible == null) {
                    firstVisible = button;
                }
            }
        }
        if (firstVisible == null || !(firstVisible.getParent() instanceof LinearLayout)) {
            return;
        }

        LinearLayout parent = (LinearLayout) firstVisible.getParent();
        int gap = dp(context, 8);
        int horizontalPadding = dp(context, 28);
        // Before layout the parent width is 0, so it is estimated as the screen width minus 86dp,
        // with a floor of 160dp. For example, a 1080px screen at density 3 gives 1080 − 258 = 822.
        int parentWidth = parent.getWidth() > 0
                ? parent.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels - dp(context, 86);
        int availableWidth = Math.max(dp(context, 160), parentWidth);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Visible non-button children in the row are hidden so that only the buttons share the
            // space; they stay hidden afterwards.
            if (!(child instanceof Button) && child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
            }
        }
        boolean stack = visibleCount >= 3;
        if (visibleCount == 2) {
            // Stack the two buttons when a label does not fit into half of the row.
            int halfWidth = (availableWidth - horizontalPadding - gap) / 2 - dp(context, 18);
            for (Button button : buttons) {
                if (button == null || button.getVisibility() != View.VISIBLE) {
                    continue;
                }
                String buttonText = String.valueOf(button.getText());
                // A wide label is first shrunk to 12sp and measured again. The row is stacked only
                // if it is still too wide, and the smaller size remains either way.
                if (button.getPaint().measureText(buttonText) > halfWidth) {
                    button.setTextSize(12f);
                }
                if (button.getPaint().measureText(buttonText) > halfWidth) {
                    stack = true;
                }
            }
        }
        parent.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        parent.setOrientation(stack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER);
        parent.setPadding(dp(context, 14), dp(context, 6), dp(context, 14), dp(context, 10));
        parent.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        for (Button button : buttons) {
            if (button == null || button.getVisibility() != View.VISIBLE) {
                continue;
            }
            ViewGroup.LayoutParams raw = button.getLayoutParams();
            // Fresh params are created when the existing ones are not LinearLayout params; their
            // width is replaced below in every branch.
            LinearLayout.LayoutParams params = raw instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) raw
                    : new LinearLayout.LayoutParams(0, dp(context, 52));
            params.topMargin = stack ? gap / 2 : 0;
            params.bottomMargin = stack ? gap / 2 : 0;
            // Horizontal margins apply only in a side-by-side row. Each button gets half the gap
            // on both sides, so neighbors end up a full gap apart.
            params.leftMargin = stack || visibleCount <= 1 ? 0 : gap / 2;
            params.rightMargin = stack || visibleCount <= 1 ? 0 : gap / 2;
            params.height = dp(context, 52);
            if (visibleCount == 1) {
                button.setSingleLine(false);
                button.setMaxLines(3);
                int textWidth = (int) Math.ceil(button.getPaint().measureText(String.valueOf(button.getText())));
                int contentWidth = textWidth + dp(context, 34);
                // A single button wraps to at most three lines. Its width is the text width plus
                // 34dp, clamped between 140dp and the available width minus padding. For example,
                // 200px of text at density 3 gives 302, raised to 420, which stays under 738.
                params.width = Math.min(availableWidth - horizontalPadding, Math.max(dp(context, 140), contentWidth));
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.weight = 0f;
            } else if (stack) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.weight = 0f;
            } else {
                // Zero width with weight 1 splits the row equally between the two buttons.
                params.width = 0;
                params.weight = 1f;
            }
            button.setLayoutParams(params);
        }
        // When the real width is unknown, the estimate above was used. This schedules one re-run
        // after layout. The re-run finds a non-zero width, so it does not post again, and if the
        // width is still 0 nothing re-runs.
        if (parent.getWidth() == 0) {
            parent.post(() -> {
                if (parent.getWidth() > 0 && parent.isAttachedToWindow()) {
                    arrangeButtons(context, buttons);
                }
            });
        }
    }

    /**
     * android.R.id.custom is the container that holds a dialog's own view; dialogs without one
     * return here.
     */
    private static void styleCustomContent(Dialog dialog, boolean dark, int titleColor, int textColor, int accent) {
        View custom = dialog.findViewById(android.R.id.custom);
        if (custom == null) {
            return;
        }
        restyleHierarchy(custom, dark, titleColor, textColor, accent);
    }

    /**
     * Walks every descendant depth-first. EditText is tested before TextView because it is a
     * TextView subclass, and Buttons are left unchanged. Only LinearLayout groups get RTL set
     * explicitly.
     */
    private static void restyleHierarchy(View view, boolean dark, int titleColor, int textColor, int accent) {
        if (view instanceof EditText) {
            styleEditText((EditText) view, dark, titleColor, textColor, accent);
        } else if (view instanceof TextView && !(view instanceof Button)) {
            TextView text = (TextView) view;
            // Plain text uses the title color and hints use the body color, so labels stand out
            // from placeholder text.
            text.setTextColor(titleColor);
            text.setHintTextColor(textColor);
            text.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
            text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group instanceof LinearLayout) {
                group.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                restyleHierarchy(group.getChildAt(i), dark, titleColor, textColor, accent);
            }
        }
    }

    private static void styleEditText(EditText edit, boolean dark, int titleColor, int textColor, int accent) {
        Context context = edit.getContext();
        edit.setTextColor(titleColor);
        edit.setHintTextColor(textColor);
        edit.setTextSize(15f);
        boolean multiline = isMultiLine(edit);
        // setSingleLine installs its own transformation method, which would drop password masking.
        // The captured password transformation is therefore put back afterwards.
        TransformationMethod transformation = edit.getTransformationMethod();
        edit.setSingleLine(!multiline);
        if (transformation instanceof PasswordTransformationMethod) {
            edit.setTransformationMethod(transformation);
        }
        edit.setMinLines(1);
        // Multi-line fields grow to four lines with a 78dp minimum height; single-line fields stay
        // at one line with 50dp.
        edit.setMaxLines(multiline ? 4 : 1);
        edit.setGravity(multiline ? (Gravity.TOP | Gravity.RIGHT) : (Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        edit.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        edit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        edit.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        edit.setMinHeight(dp(context, multiline ? 78 : 50));
        edit.setPadding(dp(context, 14), dp(context, 12), dp(context, 14), dp(context, 12));
        edit.setBackground(shape(context, 16,
                dark ? new int[]{0xC0344350, 0xBC2A3844} : new int[]{0xF9FFFFFF, 0xEDF4F9FD},
                dark ? 0x99657A8A : 0xC5D4E3EE));
        ViewGroup.LayoutParams raw = edit.getLayoutParams();
        // A missing margin-params object is replaced by MATCH_PARENT width and WRAP_CONTENT
        // height. Math.max keeps larger existing margins and stops repeated calls from growing
        // them.
        ViewGroup.MarginLayoutParams params = raw instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) raw
                : new ViewGroup.MarginLayoutParams(-1, -2);
        params.topMargin = Math.max(params.topMargin, dp(context, 6));
        params.bottomMargin = Math.max(params.bottomMargin, dp(context, 8));
        edit.setLayoutParams(params);
    }

    /**
     * A field counts as multi-line if the input-type flag is set or its min or max lines exceed 1.
     * Because styling sets maxLines to 4 or 1, a second pass classifies the field the same way.
     */
    private static boolean isMultiLine(EditText edit) {
        return (edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE
                || edit.getMinLines() > 1 || edit.getMaxLines() > 1;
    }

    /**
     * Builds a top-left to bottom-right gradient with the corner radius and a 1dp stroke, both
     * converted from dp.
     */
    private static GradientDrawable shape(Context context, int radiusDp, int[] colors, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        drawable.setCornerRadius(dp(context, radiusDp));
        drawable.setStroke(dp(context, 1), strokeColor);
        return drawable;
    }

    /**
     * Rounds to the nearest pixel and never returns less than 1, so small values stay visible. For
     * example, 1dp at density 0.75 rounds to 1, and 0dp also yields 1.
     */
    private static int dp(Context context, float value) {
        return Math.max(1, Math.round(value * context.getResources().getDisplayMetrics().density));
    }
}
