/*
 * Builds one shared Volley queue for the app and stamps each request aimed at the API base with
 * the authorization header that was current when it was queued. The queue's add keeps a copy of
 * that header for each request in a weak map. Later, on a network thread, the HTTP stack compares
 * the copy with the current header. If they differ, the request fails with an auth error.
 * Otherwise the copy is merged into the outgoing headers. Caching is disabled for every queued
 * request, and redirects are not followed.
 */
package com.example.asankabinet.data.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ApiClient {
    private static volatile ApiClient instance;

    private final RequestQueue queue;

    private ApiClient(Context context) {
        final Context app = context.getApplicationContext();
        // The map is weak so an entry can be reclaimed once its request is no longer referenced,
        // and synchronized because add runs on the callers' threads while executeRequest reads it
        // from Volley's network threads.
        final Map<Request<?>, Map<String, String>> snapshots =
                Collections.synchronizedMap(new WeakHashMap<>());
        HurlStack stack = new HurlStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                // Works on a copy so the snapshot can be merged in without touching the map Volley
                // passed in.
                Map<String, String> headers = new HashMap<>(additionalHeaders);
                Map<String, String> snapshot = snapshots.get(request);
                // Refuse to send a request queued under a different account than the current one
                if (snapshot != null && !snapshot.equals(SessionStore.authorizationHeader(app))) {
                    throw new AuthFailureError("Account changed");
                }
                // Requests whose URL lies outside the API base have no snapshot and go out with
                // only their own headers.
                if (snapshot != null) {
                    headers.putAll(snapshot);
                }
                return super.executeRequest(request, headers);
            }

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                // A 3xx response reaches Volley as the result instead of being followed to another
                // URL.
                connection.setInstanceFollowRedirects(false);
                return connection;
            }
        };
        queue = new RequestQueue(
                new DiskBasedCache(new File(app.getCacheDir(), "api-volley")),
                new BasicNetwork(stack)) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                request.setShouldCache(false);
                // ApiConfig.base("") is the normalized base ending in "/", so only URLs under it
                // get a snapshot; an empty map is stored when signed out, and that still counts as
                // an account for the check above.
                if (request.getUrl().startsWith(ApiConfig.base(""))) {
                    snapshots.put(request,
                            new HashMap<String, String>(SessionStore.authorizationHeader(app)));
                }
                return super.add(request);
            }
        };
        queue.start();
    }

    public static ApiClient get(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used,
        // reduced to its application context.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    public static RequestQueue newRequestQueue(Context context) {
        return get(context).queue;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }

    public void cancel(Object tag) {
        queue.cancelAll(tag);
    }
}
