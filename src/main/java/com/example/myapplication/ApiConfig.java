/*
 * Builds backend URLs from one base: api() gives base + /api/v1/ + path, and media() and
 * mediaFallback() turn stored image paths into base + /api/... or proxy URLs. A separate
 * preference file keeps a remotely delivered api base, media base, server list and save time.
 * getApiServers merges that list with the live base and the built-in domains, but getApiBase and
 * getMediaBase never read the stored bases. Every member is static.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public final class ApiConfig {

    public static final String PRIMARY_DOMAIN = "https://backend.example";

    /**
     * While this is blank, getBackupBootstrapUrl returns "" and getApiServers leaves out a backup
     * entry.
     */
    public static final String BACKUP_DOMAIN = "";

    public static final String API_VERSION = "v1";

    /**
     * One preference file holds all four keys, so resetServerConfig wipes them together.
     */
    private static final String PREF_NAME = "parvaz_server_config";
    private static final String KEY_API_BASE = "api_base";
    private static final String KEY_MEDIA_BASE = "media_base";
    private static final String KEY_SERVERS = "api_servers";
    private static final String KEY_CONFIG_TIME = "config_time";

    private ApiConfig() {}

    /**
     * The context and the saved api base are not read here; the result always comes from
     * PRIMARY_DOMAIN, on the host that the app's one server setting names.
     */
    public static String getApiBase(Context context) {
        return normalizeDomain(com.example.asankabinet.data.api.ApiConfig.host(PRIMARY_DOMAIN));
    }

    public static String getMediaBase(Context context) {
        // The media base is unversioned: "uploads/a.jpg" becomes base + "/api/uploads/a.jpg".
        return getApiBase(context) + "/api";
    }

    public static String api(Context context, String path) {
        // Example: "/products/list.php" becomes base + "/api/v1/products/list.php", because
        // leading slashes are stripped before joining.
        String cleanPath = removeFirstSlash(path);
        return getApiBase(context) + "/api/" + API_VERSION + "/" + cleanPath;
    }

    public static String media(Context context, String path) {
        // Null or blank paths give "" rather than a bare base URL.
        if (path == null || path.trim().isEmpty()) {
            return "";
        }

        String clean = path.trim();

        // If backend returns a full URL, never rewrite it.
        if (clean.startsWith("https://") || clean.startsWith("http://")) {
            return clean;
        }

        // Leading slashes are removed so the join below adds exactly one "/".
        clean = removeFirstSlash(clean);

        String mediaBase = getMediaBase(context);
        String apiBase = getApiBase(context);

        // uploads/... paths served from the bare API base get the /api prefix.
        if (clean.startsWith("uploads/")
                && !mediaBase.endsWith("/api")
                && mediaBase.equals(apiBase)) {
            mediaBase = mediaBase + "/api";
        }

        return mediaBase + "/" + clean;
    }


    /*
     * Builds a media proxy URL for the uploads/ path found in a stored value.
     */
    public static String mediaFallback(Context context, String storedPath) {
        // Returns "" for a null context, a null or blank value, or a value with no uploads/ path.
        if (context == null || storedPath == null) return "";
        String value = storedPath.trim();
        if (value.isEmpty()) return "";
        String mediaPath = extractStoredMediaPath(value);
        if (mediaPath.isEmpty()) return "";
        return api(context, "media/proxy.php?path=" + android.net.Uri.encode(mediaPath));
    }

    /**
     * Tries, in order: the value itself as an uploads/ path, a "path" query parameter, the parsed
     * URI path, and finally a plain text search.
     */
    private static String extractStoredMediaPath(String value) {
        String clean = value == null ? "" : value.trim();
        if (clean.isEmpty()) return "";
        while (clean.startsWith("/")) clean = clean.substring(1);
        if (clean.startsWith("uploads/")) return clean;

        try {
            android.net.Uri uri = android.net.Uri.parse(value);
            String query = uri.getQueryParameter("path");
            if (query != null) {
                query = query.trim();
                while (query.startsWith("/")) {
                    query = query.substring(1);
                }
                if (query.startsWith("uploads/")) return query;
            }

            String parsedPath = uri.getPath();
            if (parsedPath != null) {
                int marker = parsedPath.indexOf("/uploads/");
                // marker + 1 drops the leading slash, so "/cdn/uploads/x.png" gives
                // "uploads/x.png".
                if (marker >= 0) return parsedPath.substring(marker + 1);
                if (parsedPath.startsWith("uploads/")) return parsedPath;
            }
        } catch (Exception ignored) {
            // Fall back to string matching below.
        }

        // The text search cuts the result at the first '?', so "…/uploads/a.jpg?v=3" gives
        // "uploads/a.jpg".
        int marker = value.indexOf("/uploads/");
        if (marker >= 0) {
            String extracted = value.substring(marker + 1);
            int question = extracted.indexOf('?');
            return question >= 0 ? extracted.substring(0, question) : extracted;
        }
        return "";
    }

    public static String getPrimaryBootstrapUrl() {
        // Built straight from PRIMARY_DOMAIN, not through the host lookup that getApiBase uses.
        return normalizeDomain(PRIMARY_DOMAIN) + "/api/bootstrap.php";
    }

    public static String getBackupBootstrapUrl() {
        if (BACKUP_DOMAIN == null || BACKUP_DOMAIN.trim().isEmpty()) {
            return "";
        }

        return normalizeDomain(BACKUP_DOMAIN) + "/api/bootstrap.php";
    }

    public static void saveRemoteConfig(
            Context context,
            String apiBase,
            String mediaBase,
            JSONArray servers
    ) {
        // Blank bases leave the stored values untouched, and the servers array is stored as JSON
        // text. The save time is stamped on every call. apply() writes asynchronously.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (apiBase != null && !apiBase.trim().isEmpty()) {
            editor.putString(KEY_API_BASE, normalizeDomain(apiBase));
        }

        if (mediaBase != null && !mediaBase.trim().isEmpty()) {
            editor.putString(KEY_MEDIA_BASE, normalizeDomain(mediaBase));
        }

        if (servers != null) {
            editor.putString(KEY_SERVERS, servers.toString());
        }

        editor.putLong(KEY_CONFIG_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static List<String> getApiServers(Context context) {
        // LinkedHashSet keeps first-insertion order and drops repeats, so stored servers come
        // first, then the live base, the primary domain and any backup domain.
        LinkedHashSet<String> urls = new LinkedHashSet<>();

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_SERVERS, "");

        if (raw != null && !raw.trim().isEmpty()) {
            try {
                JSONArray array = new JSONArray(raw);

                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);

                    String url;
                    // Non-string items are read as objects with a "url" field. Any other item
                    // makes getJSONObject throw into the catch, which ends the loop but keeps the
                    // URLs already added.
                    if (item instanceof String) {
                        url = String.valueOf(item);
                    } else {
                        url = array.getJSONObject(i).optString("url", "");
                    }

                    if (url != null && !url.trim().isEmpty()) {
                        urls.add(normalizeDomain(url));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Added unconditionally, so the list is never empty, even when the stored text is missing
        // or unparsable.
        urls.add(getApiBase(context));

        if (!PRIMARY_DOMAIN.trim().isEmpty()) {
            urls.add(normalizeDomain(PRIMARY_DOMAIN));
        }

        if (BACKUP_DOMAIN != null && !BACKUP_DOMAIN.trim().isEmpty()) {
            urls.add(normalizeDomain(BACKUP_DOMAIN));
        }

        return new ArrayList<>(urls);
    }

    public static void setCurrentApiBase(Context context, String apiBase) {
        // Null or blank input is ignored, so the stored base cannot be cleared this way;
        // resetServerConfig does that.
        if (apiBase == null || apiBase.trim().isEmpty()) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_API_BASE, normalizeDomain(apiBase)).apply();
    }

    public static long getLastConfigTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved or after resetServerConfig.
        return prefs.getLong(KEY_CONFIG_TIME, 0L);
    }

    public static void resetServerConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    private static String normalizeDomain(String domain) {
        if (domain == null) {
            return "";
        }

        String clean = domain.trim()
                // Map the www host to the bare host.
                .replaceFirst("^https?://www\\.backend\\.example(?=/|$)",
                        "https://backend.example");

        // Removes every trailing slash, so callers can append "/..." safely.
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }

        return clean;
    }

    /**
     * Null gives "", and all leading slashes are removed, not just one.
     */
    private static String removeFirstSlash(String path) {
        if (path == null) {
            return "";
        }

        String clean = path.trim();

        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }

        return clean;
    }
}
