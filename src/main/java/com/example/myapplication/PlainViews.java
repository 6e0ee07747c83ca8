/*
 * Creates views in code and adds each to the parent passed in, returning it so the caller can keep
 * a reference. Sizes given in dp are turned into pixels with the screen density. The shared column
 * padding makes screens and nested sections look alike. clean also normalises server strings
 * before they are checked for emptiness or sent.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Builds the plain views of the screens and dialogs that have no layout file: a padded column,
 * texts, full-width buttons and fields, each added to the given parent.
 */
final class PlainViews {
    private PlainViews() {}

    /**
     * The value is rounded to the nearest pixel. At a density of 2.75, 16 dp becomes 44 px.
     */
    static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** A padded vertical column inside a ScrollView that becomes the activity's content. */
    static LinearLayout screen(Activity activity) {
        ScrollView scroll = new ScrollView(activity);
        // It is built with column, so the screen gets the same 16 dp padding as any nested column.
        LinearLayout column = column(activity);
        scroll.addView(column);
        // The ScrollView replaces the activity's whole content, so call this once per screen,
        // before adding views.
        activity.setContentView(scroll);
        return column;
    }

    static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        column.setPadding(pad, pad, pad, pad);
        return column;
    }

    static TextView text(ViewGroup parent, CharSequence value, float sizeSp, boolean bold) {
        TextView view = new TextView(parent.getContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        // When bold is false the default typeface is kept as is.
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, dp(parent.getContext(), 4), 0, dp(parent.getContext(), 4));
        parent.addView(view);
        return view;
    }

    static MaterialButton button(ViewGroup parent, String label, View.OnClickListener onClick) {
        MaterialButton button = new MaterialButton(parent.getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(onClick);
        // Buttons and fields fill the parent's width. The LinearLayout params assume a
        // LinearLayout parent.
        parent.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    static EditText field(ViewGroup parent, String hint, int inputType) {
        EditText field = new EditText(parent.getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        parent.addView(field, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** Null and the JSON text "null" become "", other values are trimmed. */
    static String clean(String value) {
        // For example, " NULL " trims to "NULL", which matches ignoring case and so returns "".
        String cleaned = value == null ? "" : value.trim();
        return "null".equalsIgnoreCase(cleaned) ? "" : cleaned;
    }
}
