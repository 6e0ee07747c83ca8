/*
 * Stores a light or dark choice in its own preference file and pushes it to AppCompat's app-wide
 * night mode. applySavedMode restores the stored choice, select saves a new choice and applies it
 * at once, and isDark reports what the current resources are showing, which may not match the
 * stored choice.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public final class AppAppearance {
    public static final String LIGHT = "light";
    public static final String DARK = "dark";

    private static final String PREF = "parvaz_display_mode";
    private static final String KEY = "selected_mode";

    private AppAppearance() {}

    public static String getMode(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                PREF,
                Context.MODE_PRIVATE
        );
        String selectedMode = prefs.getString(KEY, LIGHT);
        // Any stored value other than "dark", including a missing one, counts as light.
        return DARK.equals(selectedMode) ? DARK : LIGHT;
    }

    public static boolean isDark(Context context) {
        // Reads the live configuration rather than the preference, so it reflects the mode
        // actually applied to this context.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void applySavedMode(Context context) {
        int mode = DARK.equals(getMode(context))
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO;
        // Setting the night mode can recreate running activities, so it is only set when it
        // differs from the current mode.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    public static void select(Activity activity, String requestedMode) {
        // Any request other than "light", including null, selects dark.
        String mode = LIGHT.equals(requestedMode) ? LIGHT : DARK;
        // The preference is written only when the choice changes, using the application context so
        // every screen reads the same file.
        if (!mode.equals(getMode(activity))) {
            activity.getApplicationContext().getSharedPreferences(
                    PREF,
                    Context.MODE_PRIVATE
            ).edit().putString(KEY, mode).apply();
        }

        int appCompatMode = LIGHT.equals(mode)
                ? AppCompatDelegate.MODE_NIGHT_NO
                : AppCompatDelegate.MODE_NIGHT_YES;
        if (AppCompatDelegate.getDefaultNightMode() != appCompatMode) {
            AppCompatDelegate.setDefaultNightMode(appCompatMode);
        }
    }
}
