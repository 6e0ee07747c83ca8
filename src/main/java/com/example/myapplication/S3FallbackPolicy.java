/*
 * Keeps a per-host expiry time during which direct HTTPS requests should give way to the API.
 * noteDirectFailure sets a ten-minute block when an error chain holds a network-level exception,
 * and shouldUseApiFirst reads the block and clears it once it expires. isFirstPartyHttps tells
 * whether a URL points at the configured API host and port. The state is one static concurrent map
 * shared by all callers.
 */
package com.example.myapplication;

import android.content.Context;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

/** Remembers hosts whose direct HTTPS requests failed at the network level and prefers the API for them for a while. */
public final class S3FallbackPolicy {

    /**
     * Ten minutes, which is 600,000 ms.
     */
    private static final long RETRY_DIRECT_AFTER_MS = 10 * 60 * 1000L;
    /**
     * Keys are lowercase hosts and values are wall-clock expiry times in milliseconds.
     */
    private static final ConcurrentHashMap<String, Long> BLOCKED_UNTIL = new ConcurrentHashMap<>();

    private S3FallbackPolicy() {}

    public static boolean isFirstPartyHttps(Context context, String absoluteUrl) {
        if (context == null || absoluteUrl == null || !absoluteUrl.startsWith("https://")) return false;
        try {
            URL api = new URL(ApiConfig.getApiBase(context));
            URL target = new URL(absoluteUrl);
            if (!"https".equalsIgnoreCase(target.getProtocol())) return false;
            return withoutWww(target.getHost()).equals(withoutWww(api.getHost()))
                    && effectivePort(target) == effectivePort(api);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean shouldUseApiFirst(String absoluteUrl) {
        String host = host(absoluteUrl);
        Long until = BLOCKED_UNTIL.get(host);
        if (until == null) return false;
        if (System.currentTimeMillis() < until) return true;
        // Removes the entry only if it still holds the expired value, so a newer block written by
        // another thread is kept.
        BLOCKED_UNTIL.remove(host, until);
        return false;
    }

    /** Blocks the URL's host for a while when the first 12 causes contain a network-level failure. */
    public static void noteDirectFailure(String absoluteUrl, Throwable error) {
        int depth = 0;
        for (Throwable current = error; current != null && depth < 12; current = current.getCause(), depth++) {
            if (current instanceof SSLException || current instanceof UnknownHostException
                    || current instanceof SocketTimeoutException || current instanceof ConnectException
                    || current instanceof NoRouteToHostException) {
                String host = host(absoluteUrl);
                // An unparseable URL gives an empty host and records nothing, and the first
                // matching cause ends the search.
                if (!host.isEmpty()) {
                    BLOCKED_UNTIL.put(host, System.currentTimeMillis() + RETRY_DIRECT_AFTER_MS);
                }
                return;
            }
        }
    }

    private static int effectivePort(URL url) {
        int port = url.getPort();
        // A URL with no explicit port gets 443, the HTTPS default.
        return port != -1 ? port : 443;
    }

    private static String withoutWww(String host) {
        String value = host == null ? "" : host.toLowerCase(Locale.US);
        return value.startsWith("www.") ? value.substring(4) : value;
    }

    /**
     * Returns an empty string for unparseable URLs; since no block is ever stored under it,
     * shouldUseApiFirst returns false for them.
     */
    private static String host(String absoluteUrl) {
        try {
            return new URL(absoluteUrl).getHost().toLowerCase(Locale.US);
        } catch (Exception ignored) {
            return "";
        }
    }
}
