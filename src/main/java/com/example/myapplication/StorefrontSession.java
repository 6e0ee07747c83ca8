/*
 * Connects storefront code to a host installed at runtime, which supplies the user's credentials,
 * the login flow and design requests. Until install is called, or whenever the host returns null,
 * the credentials are an empty map: connected() is false, and login and requestDesign fall back to
 * a toast. scoped() gives per-user preferences keyed by a hash of the username, and user() exposes
 * a read-only snapshot of the credentials through the SharedPreferences interface.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * پل میان کد فروشگاه و هاست؛ اطلاعات کاربر، ورود و درخواست طراحی از هاست گرفته می‌شود.
 */
public final class StorefrontSession {

    public interface Host {
        Map<String, String> credentials(Context context);
        void login(Activity activity);
        void requestDesign(Activity activity, String style, int version);
    }

    /**
     * Each method reads this once into a local, so a concurrent install cannot change it between
     * the null check and the call.
     */
    private static volatile Host host;

    public static void install(Host value) { host = value; }

    private static Map<String, String> current(Context context) {
        Host value = host;
        Map<String, String> values = value == null
                ? null : value.credentials(context);
        return values == null ? Collections.emptyMap() : values;
    }

    /**
     * An account counts as linked exactly when the "api_key" value is non-empty.
     */
    public static boolean connected(Context context) {
        return !current(context).getOrDefault("api_key", "").isEmpty();
    }

    public static void login(Activity activity) {
        Host value = host;
        if (value != null) value.login(activity);
        else Toast.makeText(activity,
                "برای اتصال حساب، از صفحه اصلی آسان کابینت وارد شوید.",
                Toast.LENGTH_LONG).show();
    }

    public static void requestDesign(Activity activity, String style,
                                     int productId) {
        Host value = host;
        if (value != null) value.requestDesign(activity, style, productId);
        else Toast.makeText(activity,
                "از صفحه طراحی آسان کابینت دوباره وارد شوید.",
                Toast.LENGTH_LONG).show();
    }

    public static void followNotificationPreference(Context ignored, int ignored2,
                                                    boolean ignored3) {
    }

    /**
     * Users without a username share the "guest" file. Each username maps through SHA-256 to 64
     * hex characters, so the same user always reaches the same "embedded_<feature>_<hex>" file,
     * separate from other users.
     */
    public static SharedPreferences scoped(Context context, String feature) {
        String username = current(context).getOrDefault("username", "guest");
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(username.getBytes(StandardCharsets.UTF_8));
            StringBuilder user = new StringBuilder();
            for (byte one : hash) {
                // The & 0xff turns a signed byte into 0..255, so %02x always writes two digits;
                // for example, byte -1 becomes "ff".
                user.append(String.format(Locale.US, "%02x", one & 0xff));
            }
            return context.getSharedPreferences(
                    "embedded_" + feature + "_" + user, Context.MODE_PRIVATE);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    public static SharedPreferences user(Context context) {
        // The credentials are copied once, so later changes in the host do not show in the
        // returned object.
        Map<String, String> sourceSnapshot = new HashMap<>(current(context));
        return new SharedPreferences() {
            private final Map<String, String> values = sourceSnapshot;

            @Override
            public Map<String, ?> getAll() {
                return Collections.unmodifiableMap(values);
            }

            @Override
            public String getString(String key, String fallback) {
                return values.getOrDefault(key, fallback);
            }

            @Override
            public boolean getBoolean(String key, boolean fallback) {
                // "logged_in" is derived from a non-empty api_key; every other boolean key returns
                // the fallback.
                return "logged_in".equals(key)
                        ? !values.getOrDefault("api_key", "").isEmpty()
                        : fallback;
            }

            @Override public boolean contains(String key) {
                return values.containsKey(key);
            }
            // The object is read-only, so any attempt to write fails at once.
            @Override public Editor edit() {
                throw new UnsupportedOperationException("read-only session");
            }
            // The snapshot holds only strings, so the numeric and set getters always return the
            // fallback.
            @Override public float getFloat(String key, float fallback) {
                return fallback;
            }
            @Override public int getInt(String key, int fallback) {
                return fallback;
            }
            @Override public long getLong(String key, long fallback) {
                return fallback;
            }
            @Override public Set<String> getStringSet(
                    String key, Set<String> fallback) {
                return fallback;
            }
            // Listeners are accepted but never called, because the snapshot never changes.
            @Override public void registerOnSharedPreferenceChangeListener(
                    OnSharedPreferenceChangeListener listener) { }
            @Override public void unregisterOnSharedPreferenceChangeListener(
                    OnSharedPreferenceChangeListener listener) { }
        };
    }
}
