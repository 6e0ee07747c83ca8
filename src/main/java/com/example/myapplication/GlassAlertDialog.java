/*
 * The Builder subclass routes every dialog through GlassDialogStyler hooks and is otherwise used
 * exactly like AlertDialog.Builder.
 */
package com.example.myapplication;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Drop-in AlertDialog builder that styles its dialogs through GlassDialogStyler.
 */
public final class GlassAlertDialog {

    private GlassAlertDialog() {
    }

    public static final class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            // Builder.show() calls create() internally, so dialogs that are shown get both the
            // onCreated hook and the apply hook below, run after super.show().
            GlassDialogStyler.onCreated(dialog);
            return dialog;
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = super.show();
            GlassDialogStyler.apply(dialog);
            return dialog;
        }
    }
}
