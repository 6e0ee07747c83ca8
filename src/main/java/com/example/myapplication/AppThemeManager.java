/*
 * Stores a colour theme and plan label in private SharedPreferences, fetches it from a server, and
 * paints Android views with it. get() rebuilds a ThemeData from the stored strings on every call,
 * falls back to built-in defaults for blank or unparseable values, and in dark appearance replaces
 * most colours with fixed dark tones. syncOnce posts the stored username and api key through a
 * Volley queue, saves a good reply with saveTheme, and finishSync hands the re-read theme to every
 * queued SyncListener. Static flags guarded by LOCK allow one request at a time and one attempt
 * until forceRefresh or clear resets them, and clear's generation bump makes older replies be
 * ignored.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AppThemeManager {

    /**
     * One preference file is shared by get, saveTheme and clear; colours are kept as strings and
     * parsed again on each read.
     */
    private static final String PREF_NAME = "parvaz_app_theme";

    private static final String KEY_PLAN_CODE = "plan_code";
    private static final String KEY_PLAN_NAME = "plan_name";
    private static final String KEY_VERSION = "theme_version";

    private static final String KEY_PRIMARY = "primary";
    private static final String KEY_PRIMARY_LIGHT = "primary_light";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_SURFACE = "surface";
    private static final String KEY_ACCENT = "accent";
    private static final String KEY_TEXT = "text";
    private static final String KEY_MUTED_TEXT = "muted_text";

    /**
     * Used whenever a stored or server value is blank, the word "null", or rejected by
     * Color.parseColor.
     */
    private static final String DEFAULT_PRIMARY = "#1E88E5";
    private static final String DEFAULT_PRIMARY_LIGHT = "#DCEEFF";
    private static final String DEFAULT_BACKGROUND = "#F5F9FF";
    private static final String DEFAULT_SURFACE = "#FFFFFF";
    private static final String DEFAULT_ACCENT = "#42A5F5";
    private static final String DEFAULT_TEXT = "#263238";
    private static final String DEFAULT_MUTED_TEXT = "#6F7F8D";
    private static final String DEFAULT_PLAN_CODE = "basic";
    private static final String DEFAULT_PLAN_NAME = "استاندارد";

    /**
     * Guards syncAttempted, lastSyncSuccess, requestInFlight, syncGeneration and listeners.
     */
    private static final Object LOCK = new Object();

    /**
     * Once true, and while no request is running, syncOnce answers from storage instead of going
     * to the network.
     */
    private static boolean syncAttempted;
    /**
     * Outcome of the latest finished sync; forceRefresh and clear reset it to false.
     */
    private static boolean lastSyncSuccess;
    /**
     * Keeps at most one request running; callers arriving meanwhile only queue their listener.
     */
    private static boolean requestInFlight;
    /**
     * Changed only by clear; each request captures the value at its start, and a reply whose
     * captured value no longer matches is dropped.
     */
    private static int syncGeneration;
    /**
     * Listeners waiting for the running request; finishSync drains them, and clear discards them.
     */
    private static final ArrayList<SyncListener> listeners = new ArrayList<>();

    private AppThemeManager() {
    }

    /**
     * Reads storage on every call, so a saveTheme or clear is visible immediately. In dark
     * appearance only the stored primary survives: it is made lighter if dark and used for both
     * primary and accent. For example, the default (30,136,229) has luminance about 0.45, is
     * treated as dark, and blending 42% toward white gives about (125,186,240).
     */
    public static ThemeData get(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Stored strings pass through safe and safeColor again, so a blank or bad entry falls back
        // to its default rather than making Color.parseColor below throw.
        String planCode = safe(prefs.getString(KEY_PLAN_CODE, DEFAULT_PLAN_CODE), DEFAULT_PLAN_CODE);
        String planName = safe(prefs.getString(KEY_PLAN_NAME, DEFAULT_PLAN_NAME), DEFAULT_PLAN_NAME);
        String version = safe(prefs.getString(KEY_VERSION, ""), "");

        String primary = safeColor(prefs.getString(KEY_PRIMARY, DEFAULT_PRIMARY), DEFAULT_PRIMARY);
        String primaryLight = safeColor(prefs.getString(KEY_PRIMARY_LIGHT, DEFAULT_PRIMARY_LIGHT), DEFAULT_PRIMARY_LIGHT);
        String background = safeColor(prefs.getString(KEY_BACKGROUND, DEFAULT_BACKGROUND), DEFAULT_BACKGROUND);
        String surface = safeColor(prefs.getString(KEY_SURFACE, DEFAULT_SURFACE), DEFAULT_SURFACE);
        String accent = safeColor(prefs.getString(KEY_ACCENT, DEFAULT_ACCENT), DEFAULT_ACCENT);
        String text = safeColor(prefs.getString(KEY_TEXT, DEFAULT_TEXT), DEFAULT_TEXT);
        String mutedText = safeColor(prefs.getString(KEY_MUTED_TEXT, DEFAULT_MUTED_TEXT), DEFAULT_MUTED_TEXT);

        // The stored primaryLight, background, surface, accent, text and mutedText are ignored in
        // this branch.
        if (AppAppearance.isDark(context)) {
            // Cannot throw, because safeColor has already checked that the string parses.
            int dynamicPrimary = Color.parseColor(primary);
            if (isDarkColor(dynamicPrimary)) {
                dynamicPrimary = lighten(dynamicPrimary, 0.42f);
            }
            return new ThemeData(
                    planCode,
                    planName,
                    version,
                    dynamicPrimary,
                    Color.rgb(28, 36, 44),
                    Color.BLACK,
                    Color.rgb(25, 25, 25),
                    dynamicPrimary,
                    Color.rgb(246, 246, 247),
                    Color.rgb(170, 170, 175)
            );
        }

        // Light appearance uses every stored colour as it is.
        return new ThemeData(
                planCode,
                planName,
                version,
                Color.parseColor(primary),
                Color.parseColor(primaryLight),
                Color.parseColor(background),
                Color.parseColor(surface),
                Color.parseColor(accent),
                Color.parseColor(text),
                Color.parseColor(mutedText)
        );
    }

    /**
     * Each of these two getters reads and parses the whole theme just to return one field.
     */
    public static String getCurrentPlanCode(Context context) {
        return get(context).getPlanCode();
    }

    public static String getCurrentPlanName(Context context) {
        return get(context).getPlanName();
    }

    public static void syncOnce(Context context) {
        syncOnce(context, null);
    }

    /**
     * There are three outcomes. If a request is running, the listener is queued and the method
     * returns. If no attempt has been made yet, the listener is queued and a request starts. If an
     * attempt was made and nothing is running, the listener is called at once, on the caller's
     * thread, with the stored theme and false.
     */
    public static void syncOnce(Context context, SyncListener listener) {
        Context app = context.getApplicationContext();

        boolean shouldStart = false;
        int startGeneration = 0;

        synchronized (LOCK) {
            // The listener is queued both when joining a running request and when starting a new
            // one, so finishSync reaches it either way.
            if (!syncAttempted || requestInFlight) {
                if (listener != null) {
                    listeners.add(listener);
                }

                if (requestInFlight) {
                    return;
                }

                // The flags are claimed inside the lock before any network work, so a second
                // caller sees requestInFlight and joins instead of sending a duplicate request.
                syncAttempted = true;
                requestInFlight = true;
                shouldStart = true;
                startGeneration = syncGeneration;
            }
        }

        // Already synced once: answer straight away with the stored theme.
        if (!shouldStart) {
            // serverSuccess is false here even when an earlier sync succeeded.
            if (listener != null) {
                listener.onReady(get(app), false);
            }
            return;
        }

        SharedPreferences userPrefs = StorefrontSession.user(app);

        String username = safe(userPrefs.getString("username", ""), "");
        String apiKey = safe(userPrefs.getString("api_key", ""), "");

        // Without credentials, finishSync releases the in-flight flag and tells queued listeners
        // to use the stored theme. syncAttempted stays true, so no retry happens until
        // forceRefresh or clear.
        if (username.isEmpty() || apiKey.isEmpty()) {
            finishSync(app, false);
            return;
        }

        String url = ApiConfig.api(app, "theme/current.php");
        // Captured so the callbacks can tell whether clear ran while the request was out.
        final int generation = startGeneration;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> {
                    // A stale reply must not call finishSync: clear has already reset the flags,
                    // and a newer request's listeners would be released early with this old
                    // result.
                    if (isStale(generation)) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);

                        // Only status 1 counts as success; a missing status reads as 0.
                        if (json.optInt("status", 0) != 1) {
                            finishSync(app, false);
                            return;
                        }

                        JSONObject theme = json.optJSONObject("theme");

                        if (theme == null) {
                            finishSync(app, false);
                            return;
                        }

                        // Plan fields come from the top level of the reply, colours from the
                        // nested theme object.
                        String planCode = safe(json.optString("plan_code", DEFAULT_PLAN_CODE), DEFAULT_PLAN_CODE);
                        String planName = safe(json.optString("plan_name", DEFAULT_PLAN_NAME), DEFAULT_PLAN_NAME);
                        String version = safe(json.optString("theme_version", ""), "");

                        // Saving comes first so that the get() inside finishSync sees the new
                        // values; SharedPreferences apply() updates memory at once and writes to
                        // disk later.
                        saveTheme(app, planCode, planName, version, theme);
                        finishSync(app, true);

                    } catch (Exception e) {
                        // Any parse error counts as failure, and the previously stored theme stays
                        // untouched.
                        finishSync(app, false);
                    }
                },
                error -> {
                    if (!isStale(generation)) {
                        finishSync(app, false);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                return params;
            }
        };

        // Turning off Volley's cache makes every sync reach the server.
        request.setShouldCache(false);
        ParvazRequestQueue.get(app).add(request);
    }

    /**
     * True when clear ran after the request with this generation started.
     */
    private static boolean isStale(int generation) {
        synchronized (LOCK) {
            return generation != syncGeneration;
        }
    }
    public static void forceRefresh(Context context) {
        forceRefresh(context, null);
    }

    /**
     * The flags are reset only when nothing is running; otherwise the caller simply joins the
     * current request through syncOnce.
     */
    public static void forceRefresh(Context context, SyncListener listener) {
        synchronized (LOCK) {
            if (!requestInFlight) {
                syncAttempted = false;
                lastSyncSuccess = false;
            }
        }

        syncOnce(context, listener);
    }
    /**
     * A missing or invalid colour key is saved as the built-in default, not kept at its previous
     * stored value; for example, a reply with no accent stores DEFAULT_ACCENT. All eleven keys are
     * written in one edit.
     */
    private static void saveTheme(Context context, String planCode, String planName, String version, JSONObject theme) {
        String primary = safeColor(theme.optString("primary", DEFAULT_PRIMARY), DEFAULT_PRIMARY);
        String primaryLight = safeColor(theme.optString("primary_light", DEFAULT_PRIMARY_LIGHT), DEFAULT_PRIMARY_LIGHT);
        String background = safeColor(theme.optString("background", DEFAULT_BACKGROUND), DEFAULT_BACKGROUND);
        String surface = safeColor(theme.optString("surface", DEFAULT_SURFACE), DEFAULT_SURFACE);
        String accent = safeColor(theme.optString("accent", DEFAULT_ACCENT), DEFAULT_ACCENT);
        String text = safeColor(theme.optString("text", DEFAULT_TEXT), DEFAULT_TEXT);
        String mutedText = safeColor(theme.optString("muted_text", DEFAULT_MUTED_TEXT), DEFAULT_MUTED_TEXT);

        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PLAN_CODE, safe(planCode, DEFAULT_PLAN_CODE))
                .putString(KEY_PLAN_NAME, safe(planName, DEFAULT_PLAN_NAME))
                .putString(KEY_VERSION, safe(version, ""))
                .putString(KEY_PRIMARY, primary)
                .putString(KEY_PRIMARY_LIGHT, primaryLight)
                .putString(KEY_BACKGROUND, background)
                .putString(KEY_SURFACE, surface)
                .putString(KEY_ACCENT, accent)
                .putString(KEY_TEXT, text)
                .putString(KEY_MUTED_TEXT, mutedText)
                .apply();
    }

    /**
     * Listeners are copied and cleared under the lock, then called outside it. A listener that
     * calls syncOnce therefore adds to the fresh list instead of changing the one being looped
     * over. Every listener in the batch gets the same ThemeData.
     */
    private static void finishSync(Context context, boolean success) {
        ArrayList<SyncListener> snapshot;

        synchronized (LOCK) {
            requestInFlight = false;
            lastSyncSuccess = success;

            snapshot = new ArrayList<>(listeners);
            listeners.clear();
        }

        ThemeData theme = get(context);

        for (SyncListener listener : snapshot) {
            if (listener != null) {
                listener.onReady(theme, success);
            }
        }
    }

    /**
     * After this, get returns defaults. The generation bump makes any reply still in flight be
     * ignored, and its listeners are dropped without being called.
     */
    public static void clear(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();

        synchronized (LOCK) {
            syncAttempted = false;
            requestInFlight = false;
            lastSyncSuccess = false;
            listeners.clear();
            syncGeneration++;
        }
    }

    /**
     * Paints at once with the stored theme, then again when the sync reports. When a sync was
     * already attempted and nothing is running, the callback fires synchronously and repaints with
     * the same theme. The repaint is skipped if the activity is finishing or destroyed.
     */
    public static void applyPage(Activity activity, View shell, Toolbar toolbar) {
        if (activity == null) {
            return;
        }

        applyPageNow(activity, shell, toolbar, get(activity));

        syncOnce(activity, (theme, success) -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            applyPageNow(activity, shell, toolbar, theme);
        });
    }

    /**
     * shell and toolbar are optional, but the window is always styled.
     */
    private static void applyPageNow(Activity activity, View shell, Toolbar toolbar, ThemeData theme) {
        if (shell != null) {
            shell.setBackgroundColor(theme.getBackground());
        }

        if (toolbar != null) {
            styleToolbar(toolbar, theme);
        }

        styleWindow(activity, theme);
    }

    public static void styleWindow(Activity activity) {
        styleWindow(activity, get(activity));
    }

    /**
     * The status bar is black in dark appearance, otherwise primary darkened by 12%. For the
     * default (30,136,229) that gives about (26,120,202), with luminance near 0.40, so the
     * light-status-bar flag is cleared and the bar gets light icons.
     */
    public static void styleWindow(Activity activity, ThemeData theme) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();

        if (window == null) {
            return;
        }

        int statusColor = AppAppearance.isDark(activity)
                ? Color.BLACK
                : darken(theme.getPrimary(), 0.12f);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(theme.getBackground());

        // Existing flags are read first so that bits this method does not manage are kept.
        int flags = window.getDecorView().getSystemUiVisibility();

        if (isDarkColor(statusColor)) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        // The light navigation bar flag only exists from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isDarkColor(theme.getBackground())) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }

        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void styleToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        styleToolbar(toolbar, get(toolbar.getContext()));
    }

    /**
     * Text and icons follow contrastTextColor of primary; the subtitle uses 82% alpha, which is
     * round(0.82 × 255) = 209.
     */
    public static void styleToolbar(Toolbar toolbar, ThemeData theme) {
        int toolbarTextColor = contrastTextColor(theme.getPrimary());
        toolbar.setBackgroundColor(theme.getPrimary());
        toolbar.setTitleTextColor(toolbarTextColor);
        toolbar.setSubtitleTextColor(withAlpha(toolbarTextColor, 0.82f));

        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(toolbarTextColor);
        }

        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(toolbarTextColor);
        }
    }

    public static void styleCard(MaterialCardView card) {
        if (card == null) {
            return;
        }

        ThemeData theme = get(card.getContext());

        card.setCardBackgroundColor(theme.getSurface());
        // A 28% alpha gives round(71.4) = 71 out of 255.
        card.setStrokeColor(withAlpha(theme.getPrimary(), 0.28f));
        // dp rounds, so at density 2.625 this is 3 px.
        card.setStrokeWidth(dp(card.getContext(), 1));
    }

    public static void stylePrimaryButton(MaterialButton button) {
        if (button == null) {
            return;
        }

        ThemeData theme = get(button.getContext());

        button.setBackgroundTintList(ColorStateList.valueOf(theme.getPrimary()));
        button.setTextColor(contrastTextColor(theme.getPrimary()));
        // A zero stroke width removes any outline that an outlined style may have drawn.
        button.setStrokeWidth(0);
    }

    public static void styleOutlinedButton(MaterialButton button) {
        if (button == null) {
            return;
        }

        ThemeData theme = get(button.getContext());

        button.setBackgroundTintList(ColorStateList.valueOf(theme.getSurface()));
        button.setTextColor(theme.getPrimary());
        button.setStrokeColor(ColorStateList.valueOf(theme.getPrimary()));
        button.setStrokeWidth(dp(button.getContext(), 1));
    }

    public static void styleTitle(TextView textView) {
        if (textView == null) {
            return;
        }
        ThemeData theme = get(textView.getContext());
        textView.setTextColor(theme.getPrimary());
    }

    public static void styleText(TextView textView) {
        if (textView == null) {
            return;
        }
        ThemeData theme = get(textView.getContext());
        textView.setTextColor(theme.getText());
    }

    public static void styleMutedText(TextView textView) {
        if (textView == null) {
            return;
        }
        ThemeData theme = get(textView.getContext());
        textView.setTextColor(theme.getMutedText());
    }

    public static void styleInput(TextInputLayout layout) {
        if (layout == null) {
            return;
        }

        ThemeData theme = get(layout.getContext());

        layout.setBoxStrokeColor(theme.getPrimary());
        // The hint uses one colour for every state.
        layout.setHintTextColor(ColorStateList.valueOf(theme.getMutedText()));
    }

    public static void styleSwitch(SwitchMaterial toggle) {
        if (toggle == null) {
            return;
        }

        ThemeData theme = get(toggle.getContext());

        // ColorStateList takes the first matching state set, so the checked entry comes first; the
        // negative attribute matches unchecked.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] thumbColors = new int[]{
                theme.getPrimary(),
                theme.getSurface()
        };

        // Track alphas are round(0.45 × 255) = 115 and round(0.25 × 255) = 64.
        int[] trackColors = new int[]{
                withAlpha(theme.getPrimary(), 0.45f),
                withAlpha(theme.getMutedText(), 0.25f)
        };

        toggle.setThumbTintList(new ColorStateList(states, thumbColors));
        toggle.setTrackTintList(new ColorStateList(states, trackColors));
    }

    public static void styleProgress(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }

        ThemeData theme = get(progressBar.getContext());
        ColorStateList color = ColorStateList.valueOf(theme.getPrimary());

        progressBar.setProgressTintList(color);
        progressBar.setIndeterminateTintList(color);
    }

    /**
     * Walks the whole view tree under root and recolours only views still using one of the fixed
     * legacy colours.
     */
    public static void harmonizeLegacyTheme(View root) {
        if (root == null) {
            return;
        }
        harmonizeLegacyTheme(root, get(root.getContext()));
    }

    /**
     * A view can match several of the instanceof branches below. A MaterialButton is also a
     * TextView, so its text colour is checked first and may then be replaced by contrastTextColor
     * in the button branch.
     */
    private static void harmonizeLegacyTheme(View view, ThemeData theme) {
        if (view == null || theme == null) {
            return;
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int color = textView.getCurrentTextColor();

            // Only exact RGB matches are recoloured; a colour of any other value is left alone.
            if (isLegacyPrimaryColor(color)) {
                textView.setTextColor(theme.getPrimary());
            } else if (isLegacyMutedColor(color)) {
                textView.setTextColor(theme.getMutedText());
            }
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            ColorStateList tint = imageView.getImageTintList();

            // Only the tint's default colour is tested, and a match replaces the whole list with a
            // single colour.
            if (tint != null && isLegacyPrimaryColor(tint.getDefaultColor())) {
                imageView.setImageTintList(ColorStateList.valueOf(theme.getPrimary()));
            }
        }

        if (view instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) view;
            ColorStateList background = button.getBackgroundTintList();

            if (background != null && isLegacyPrimaryColor(background.getDefaultColor())) {
                button.setBackgroundTintList(ColorStateList.valueOf(theme.getPrimary()));
                button.setTextColor(contrastTextColor(theme.getPrimary()));
            }

            ColorStateList iconTint = button.getIconTint();
            if (iconTint != null && isLegacyPrimaryColor(iconTint.getDefaultColor())) {
                button.setIconTint(ColorStateList.valueOf(theme.getPrimary()));
            }

            ColorStateList stroke = button.getStrokeColor();
            if (stroke != null && isLegacyPrimaryColor(stroke.getDefaultColor())) {
                button.setStrokeColor(ColorStateList.valueOf(theme.getPrimary()));
            }
        }

        // Progress bars are always retinted, with no legacy check.
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(theme.getPrimary()));
            progressBar.setProgressTintList(ColorStateList.valueOf(theme.getPrimary()));
        }

        if (view instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) view;

            if (isLegacyPrimaryColor(card.getStrokeColor())) {
                card.setStrokeColor(withAlpha(theme.getPrimary(), 0.28f));
            }
        }

        // The recursion is depth-first over every child, nested groups included.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                harmonizeLegacyTheme(group.getChildAt(i), theme);
            }
        }
    }

    /**
     * Each of these accessors reads and parses the full theme again.
     */
    public static int primary(Context context) {
        return get(context).getPrimary();
    }

    public static int primaryLight(Context context) {
        return get(context).getPrimaryLight();
    }

    public static int background(Context context) {
        return get(context).getBackground();
    }

    public static int surface(Context context) {
        return get(context).getSurface();
    }

    public static int accent(Context context) {
        return get(context).getAccent();
    }

    public static int text(Context context) {
        return get(context).getText();
    }

    public static int mutedText(Context context) {
        return get(context).getMutedText();
    }

    /**
     * Trims, and treats null, blank, or "null" in any case as missing. For example, "  NULL "
     * returns the fallback, while " #1E88E5 " returns "#1E88E5".
     */
    private static String safe(String value, String fallback) {
        if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) {
            return fallback;
        }
        return value.trim();
    }

    /**
     * Returns the trimmed string, not an int. The fallback is assumed to parse, since it is
     * returned without being checked.
     */
    private static String safeColor(String value, String fallback) {
        String color = safe(value, fallback);
        try {
            Color.parseColor(color);
            return color;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * A weighted RGB luminance in the range 0..1, with alpha ignored. Below 0.52 counts as dark:
     * white gives 1.0 and is light, while (30,136,229) gives about 0.45 and is dark.
     */
    public static boolean isDarkColor(int color) {
        double luminance = (
                0.299 * Color.red(color)
                        + 0.587 * Color.green(color)
                        + 0.114 * Color.blue(color)
        ) / 255.0;

        return luminance < 0.52;
    }

    public static int contrastTextColor(int backgroundColor) {
        // White on dark backgrounds, and a near-black otherwise.
        return isDarkColor(backgroundColor) ? Color.WHITE : Color.parseColor("#202124");
    }

    public static int withAlpha(int color, float alpha) {
        // Alpha is clamped to 0..1 and replaces any alpha the colour already had.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The ratio is clamped to 0..1, and the result is always opaque because Color.rgb drops alpha.
     * For example, blend(black, white, 0.25) gives about 64 on each channel.
     */
    public static int blend(int first, int second, float ratioSecond) {
        float safeRatio = Math.max(0f, Math.min(1f, ratioSecond));
        float ratioFirst = 1f - safeRatio;

        int r = Math.round(Color.red(first) * ratioFirst + Color.red(second) * safeRatio);
        int g = Math.round(Color.green(first) * ratioFirst + Color.green(second) * safeRatio);
        int b = Math.round(Color.blue(first) * ratioFirst + Color.blue(second) * safeRatio);

        return Color.rgb(r, g, b);
    }

    public static int darken(int color, float amount) {
        return blend(color, Color.BLACK, amount);
    }

    public static int lighten(int color, float amount) {
        return blend(color, Color.WHITE, amount);
    }

    private static int dp(Context context, int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    // Hard-coded grey tones from older layouts that should follow the theme's muted text colour.
    private static boolean isLegacyMutedColor(int color) {
        // Masking with 0xFFFFFF drops alpha, so a semi-transparent copy of a listed colour still
        // matches.
        int rgb = color & 0xFFFFFF;
        return rgb == 0x7C899F
                || rgb == 0x7B879D
                || rgb == 0x738098
                || rgb == 0x66748F
                || rgb == 0x8A96AA;
    }
    // Hard-coded accent tones from older layouts that should follow the theme's primary colour.
    private static boolean isLegacyPrimaryColor(int color) {
        int rgb = color & 0xFFFFFF;

        return rgb == 0x1E88E5
                || rgb == 0x2196F3
                || rgb == 0x1976D2
                || rgb == 0x1565C0
                || rgb == 0x0D47A1
                || rgb == 0x3897F0
                || rgb == 0x1D245F
                || rgb == 0x5746DE
                || rgb == 0x4E42D9
                || rgb == 0x5A51DF
                || rgb == 0x6A4CE0
                || rgb == 0x6557E8
                || rgb == 0x2B69D7
                || rgb == 0x244F9D
                || rgb == 0x145CB8;
    }

    /**
     * serverSuccess is true only when this round's reply was stored. The theme passed in is read
     * from storage after the round ends.
     */
    public interface SyncListener {
        void onReady(ThemeData theme, boolean serverSuccess);
    }

    /**
     * An immutable snapshot whose colours are packed ARGB ints; only get() creates it, and it does
     * not change when storage changes later.
     */
    public static final class ThemeData {

        private final String planCode;
        private final String planName;
        private final String version;

        private final int primary;
        private final int primaryLight;
        private final int background;
        private final int surface;
        private final int accent;
        private final int text;
        private final int mutedText;

        private ThemeData(
                String planCode,
                String planName,
                String version,
                int primary,
                int primaryLight,
                int background,
                int surface,
                int accent,
                int text,
                int mutedText
        ) {
            this.planCode = planCode;
            this.planName = planName;
            this.version = version;
            this.primary = primary;
            this.primaryLight = primaryLight;
            this.background = background;
            this.surface = surface;
            this.accent = accent;
            this.text = text;
            this.mutedText = mutedText;
        }

        public String getPlanCode() {
            return planCode;
        }

        public String getPlanName() {
            return planName;
        }

        public String getVersion() {
            return version;
        }

        public int getPrimary() {
            return primary;
        }

        public int getPrimaryLight() {
            return primaryLight;
        }

        public int getBackground() {
            return background;
        }

        public int getSurface() {
            return surface;
        }

        public int getAccent() {
            return accent;
        }

        public int getText() {
            return text;
        }

        public int getMutedText() {
            return mutedText;
        }
    }
}
