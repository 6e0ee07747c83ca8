/*
 * Talks to the follow-suggestion API. load fetches one page of suggestions, while follow and
 * dismiss post an action for a single business. Each is sent as an uncached POST on the shared
 * request queue and carries username and api_key from the user session preferences. Results come
 * back asynchronously through LoadCallback or ActionCallback, and server, parse and network
 * failures go to onError with a user-facing message. load also attaches a location: a device fix
 * under ten minutes old is preferred, otherwise a nearby-map snapshot under fifteen minutes old,
 * which is dropped if another user saved it. A successful follow stores a notification preference
 * and signals two refresh buses.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FollowSuggestionRepository {
    /**
     * 15 × 60 × 1000 = 900000 ms; a nearby snapshot saved longer ago than this is ignored.
     */
    private static final long NEARBY_SNAPSHOT_MAX_AGE_MS = 15L * 60L * 1000L;
    /**
     * 10 × 60 × 1000 = 600000 ms; a last-known device fix older than this is ignored.
     */
    private static final long DEVICE_LOCATION_MAX_AGE_MS = 10L * 60L * 1000L;

    public interface LoadCallback {
        void onSuccess(List<FollowSuggestion> items, boolean hasMore);
        void onError(String message);
    }

    public interface ActionCallback {
        void onSuccess(JSONObject response);
        void onError(String message);
    }

    /**
     * The class exposes only static methods, so it is never instantiated.
     */
    private FollowSuggestionRepository() {}

    /**
     * A null context or callback returns silently with no callback at all; missing credentials are
     * reported through onError before any request is built.
     */
    public static void load(Context context, int page, int limit, String surface, LoadCallback callback) {
        if (context == null || callback == null) return;
        // The application context is the only context the request lambdas capture, so a queued
        // request keeps no reference to the caller's context.
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = StorefrontSession.user(appContext);
        final String username = safe(prefs.getString("username", ""));
        final String apiKey = safe(prefs.getString("api_key", ""));
        if (username.isEmpty() || apiKey.isEmpty()) {
            callback.onError("لطفاً دوباره وارد حساب کاربری شوید");
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                FollowEndpoints.suggestions(appContext),
                response -> {
                    try {
                        JSONObject root = new JSONObject(response);
                        // Three gates run in order: status must be 1, the server must confirm that
                        // it enforced the plan radius, and it must not demand a location; the
                        // first gate that fails reports an error instead of a list.
                        if (root.optInt("status", 0) != 1) {
                            callback.onError(root.optString("message", "دریافت پیشنهادها انجام نشد"));
                            return;
                        }
                        // The request always sends enforce_plan_radius=1, so a response without
                        // plan_radius_enforced=1 is treated as a server that does not support this
                        // API.
                        if (root.optInt("plan_radius_enforced", 0) != 1) {
                            callback.onError("نسخه سرور پیشنهادها نیاز به به‌روزرسانی دارد");
                            return;
                        }
                        if (root.optInt("location_required", 0) == 1) {
                            callback.onError("برای دیدن کسب‌وکارهای پیشنهادی، موقعیت مکانی معتبر لازم است");
                            return;
                        }
                        List<FollowSuggestion> items = new ArrayList<>();
                        JSONArray array = root.optJSONArray("suggestions");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                FollowSuggestion item = FollowSuggestion.fromJson(array.optJSONObject(i));
                                // fromJson turns a null array entry into an item with id 0, so the
                                // filter skips those entries along with any others that lack a
                                // positive id; the list can therefore be shorter than the array.
                                if (item.businessId > 0) items.add(item);
                            }
                        }
                        JSONObject pagination = root.optJSONObject("pagination");
                        // A missing pagination object, or any has_more value other than 1, means
                        // there are no further pages.
                        boolean hasMore = pagination != null && pagination.optInt("has_more", 0) == 1;
                        callback.onSuccess(items, hasMore);
                    } catch (Exception e) {
                        callback.onError("پاسخ پیشنهادها قابل پردازش نیست");
                    }
                },
                error -> callback.onError("ارتباط با سرور برقرار نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey);
                // page is clamped to at least 1 and limit to the range 1..50; for example, limit 0
                // becomes 1 and limit 80 becomes 50.
                params.put("page", String.valueOf(Math.max(1, page)));
                params.put("limit", String.valueOf(Math.max(1, Math.min(50, limit))));
                params.put("surface", safe(surface));
                params.put("enforce_plan_radius", "1");
                // getParams runs when Volley builds the request body, so the location is read at
                // send time rather than when load was called.
                appendCatalogLocation(appContext, params);
                return params;
            }
        };
        // Caching is turned off, so every call hits the network and never returns a stale list or
        // action result.
        request.setShouldCache(false);
        ParvazRequestQueue.get(appContext).add(request);
    }

    /**
     * Unlike load, follow does not check for empty credentials; empty values are sent as they are
     * and the server's reply decides the outcome.
     */
    public static void follow(Context context, FollowSuggestion item, ActionCallback callback) {
        if (context == null || item == null || item.businessId <= 0 || callback == null) return;
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = StorefrontSession.user(appContext);
        final String username = safe(prefs.getString("username", ""));
        final String apiKey = safe(prefs.getString("api_key", ""));
        StringRequest request = new StringRequest(
                Request.Method.POST,
                FollowEndpoints.toggle(appContext),
                response -> {
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.optInt("status", 0) != 1) {
                            callback.onError(root.optString("message", "دنبال‌کردن انجام نشد"));
                            return;
                        }
                        // The server's is_following decides the final state. When
                        // notifications_enabled is absent it defaults to that state, so a follow
                        // stores notifications as on, and an unfollow always stores them as off.
                        boolean following = root.optInt("is_following", 0) == 1;
                        boolean updateNotify = root.optInt("notifications_enabled", following ? 1 : 0) == 1;
                        StorefrontSession.followNotificationPreference(
                                appContext, item.businessId, following && updateNotify);
                        // The cards bus receives the business id together with "followed" or
                        // "unfollowed", while the feed bus gets only a generic change signal.
                        CardsRefreshBus.notifyChanged(appContext, item.businessId,
                                following ? "followed" : "unfollowed");
                        FeedRefreshBus.notifyChanged(appContext);
                        callback.onSuccess(root);
                    } catch (Exception e) {
                        callback.onError("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> callback.onError("ارتباط با سرور برقرار نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey);
                params.put("business_id", String.valueOf(item.businessId));
                // The request always sends the "follow" action to the toggle endpoint; the
                // resulting state is taken from is_following in the reply, not assumed.
                params.put("action", "follow");
                return params;
            }
        };
        request.setShouldCache(false);
        ParvazRequestQueue.get(appContext).add(request);
    }

    public static void dismiss(Context context, FollowSuggestion item, ActionCallback callback) {
        if (context == null || item == null || item.businessId <= 0 || callback == null) return;
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = StorefrontSession.user(appContext);
        final String username = safe(prefs.getString("username", ""));
        final String apiKey = safe(prefs.getString("api_key", ""));
        StringRequest request = new StringRequest(
                Request.Method.POST,
                FollowEndpoints.dismissSuggestion(appContext),
                response -> {
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.optInt("status", 0) != 1) {
                            callback.onError(root.optString("message", "حذف پیشنهاد انجام نشد"));
                            return;
                        }
                        callback.onSuccess(root);
                    } catch (Exception e) {
                        callback.onError("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> callback.onError("ارتباط با سرور برقرار نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey);
                params.put("business_id", String.valueOf(item.businessId));
                // Dismissals always send the same fixed reason; the callback receives the raw
                // server reply without any local state change.
                params.put("reason", "not_interested");
                return params;
            }
        };
        request.setShouldCache(false);
        ParvazRequestQueue.get(appContext).add(request);
    }

    /**
     * Each call returns a new mutable map, so callers can add their own keys without affecting one
     * another.
     */
    private static Map<String, String> authParams(String username, String apiKey) {
        Map<String, String> params = new HashMap<>();
        params.put("username", safe(username));
        params.put("api_key", safe(apiKey));
        return params;
    }

    /**
     * Adds latitude, longitude and location_source to params together, or leaves all three out; it
     * is public so other catalog requests can attach the same location.
     */
    public static void appendCatalogLocation(Context context, Map<String, String> params) {
        if (context == null || params == null) return;
        appendBestAvailableLocation(context, params);
        // Only snapshot coordinates are tied to an account. If user A saved the snapshot and B is
        // now signed in, all three keys are removed and the request goes without a location.
        // device_recent coordinates are kept whoever is signed in.
        if ("nearby_snapshot".equals(params.get("location_source"))) {
            SharedPreferences user = StorefrontSession.user(context);
            SharedPreferences nearby = context.getSharedPreferences("parvaz_nearby_map", Context.MODE_PRIVATE);
            String currentUser = safe(user.getString("username", ""));
            String snapshotUser = safe(nearby.getString("nearby_snapshot_user", ""));
            if (currentUser.isEmpty() || !currentUser.equals(snapshotUser)) {
                params.remove("latitude");
                params.remove("longitude");
                params.remove("location_source");
            }
        }
    }

    private static void appendBestAvailableLocation(Context context, Map<String, String> params) {
        // The device fix is tried first; the snapshot is consulted only when no usable device fix
        // exists.
        if (appendRecentDeviceLocation(context, params)) return;
        appendRecentNearbySnapshotLocation(context, params);
    }

    private static boolean appendRecentDeviceLocation(Context context, Map<String, String> params) {
        try {
            boolean hasFine = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED;
            boolean hasCoarse = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED;
            // Either fine or coarse permission is enough; with neither, the caller falls back to
            // the snapshot.
            if (!hasFine && !hasCoarse) return false;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) return false;
            Location newest = null;
            String[] providers = new String[]{
                    LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER
            };
            // Only cached last-known fixes are read and no new fix is requested; the newest
            // timestamp across GPS, network and passive providers wins.
            for (String provider : providers) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location == null) continue;
                    // Coordinates outside ±90 latitude or ±180 longitude are skipped rather than
                    // sent.
                    if (location.getLatitude() < -90d || location.getLatitude() > 90d
                            || location.getLongitude() < -180d || location.getLongitude() > 180d) continue;
                    if (newest == null || location.getTime() > newest.getTime()) newest = location;
                } catch (Exception ignored) {
                    // A failing provider must not stop the remaining providers.
                }
            }
            // A timestamp of zero or less cannot give a meaningful age, so the fix is rejected.
            if (newest == null || newest.getTime() <= 0L) return false;
            long age = System.currentTimeMillis() - newest.getTime();
            // A negative age (a fix stamped in the future) or an age over ten minutes is rejected;
            // for example, an 11-minute-old fix returns false and the snapshot is tried instead.
            if (age < 0L || age > DEVICE_LOCATION_MAX_AGE_MS) return false;
            params.put("latitude", String.valueOf(newest.getLatitude()));
            params.put("longitude", String.valueOf(newest.getLongitude()));
            params.put("location_source", "device_recent");
            return true;
        } catch (Exception ignored) {
            // Keep recommendations functional when location services are unavailable.
            return false;
        }
    }

    private static boolean appendRecentNearbySnapshotLocation(Context context, Map<String, String> params) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("parvaz_nearby_map", Context.MODE_PRIVATE);
            // A savedAt of 0 means no snapshot was ever stored, and the combined check below
            // rejects it.
            long savedAt = prefs.getLong("nearby_snapshot_saved_at", 0L);
            long age = System.currentTimeMillis() - savedAt;
            if (savedAt <= 0L || age < 0L || age > NEARBY_SNAPSHOT_MAX_AGE_MS) return false;
            // Coordinates are stored as strings and checked by parsing, but the original strings,
            // not the parsed doubles, are what gets sent.
            String lat = safe(prefs.getString("nearby_snapshot_lat", ""));
            String lng = safe(prefs.getString("nearby_snapshot_lng", ""));
            if (!validLocation(lat, lng)) return false;
            params.put("latitude", lat);
            params.put("longitude", lng);
            params.put("location_source", "nearby_snapshot");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean validLocation(String lat, String lng) {
        try {
            // Parsing "NaN" gives NaN, which fails every range comparison and returns false; text
            // that cannot be parsed throws and also returns false.
            if (lat.isEmpty() || lng.isEmpty()) return false;
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            return latitude >= -90d && latitude <= 90d
                    && longitude >= -180d && longitude <= 180d;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Maps null to "" and trims surrounding whitespace, so callers can call isEmpty and equals
     * without null checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
