/*
 * Builds API URLs by joining one normalized base with a section prefix and a path that has its
 * leading slashes removed. The base comes from the build configuration, may have its host replaced
 * by host, and is trimmed unless that would leave it empty.
 */
package com.example.asankabinet.data.api;

import com.example.asankabinet.BuildConfig;

public final class ApiConfig {
    private static final String DEFAULT_BASE_URL = BuildConfig.API_BASE_URL;

    private ApiConfig() {
    }

    private static String normalizedBase() {
        String base = host(DEFAULT_BASE_URL);
        String trimmed = base.trim();
        if (!trimmed.isEmpty()) {
            base = trimmed;
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * The one setting that points the app at another server: the system property
     * {@code asankabinet.api_host} (for example "http://127.0.0.1:8080") replaces the scheme and
     * host of the given URL. Unset, the URL is returned as built.
     */
    public static String host(String url) {
        String host = System.getProperty("asankabinet.api_host", "").trim();
        if (host.isEmpty() || url == null) return url;
        return url.replaceFirst("^https?://[^/]+", host.replaceAll("/+$", ""));
    }

    public static String base(String path) {
        String clean = path == null ? "" : path;
        // Strips every leading slash, so "//x" joins as "x" after the base's slash; null is
        // treated as "" and yields the bare base.
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        return normalizedBase() + clean;
    }

    public static String auth(String path) {
        return normalizedBase() + "auth/" + stripLeadingSlash(path);
    }

    public static String legacy(String path) {
        return normalizedBase() + "legacy/" + stripLeadingSlash(path);
    }

    public static String cutmaster(String path) {
        return normalizedBase() + "cutmaster/" + stripLeadingSlash(path);
    }

    public static String subscription(String path) {
        return normalizedBase() + "subscription/" + stripLeadingSlash(path);
    }

    private static String stripLeadingSlash(String path) {
        String clean = path == null ? "" : path;
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        return clean;
    }
}
