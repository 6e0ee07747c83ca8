/*
 * Returns a user-supplied link in ASCII form only when it is an HTTPS URL with no user info, on
 * one of three allowed hosts, on the default port or 443, and with a non-root path or a non-blank
 * query; any other input, including text that fails to parse, yields an empty string.
 */
package com.example.myapplication;

import java.net.URI;
import java.util.Locale;

/** Accepts only official HTTPS Enamad links that point at a profile path or query. */
public final class EnamadOfficialLink {
    private EnamadOfficialLink() {}

    public static String verifiedProfile(String value) {
        if (value == null || value.trim().isEmpty()) return "";
        try {
            URI uri = new URI(value.trim());
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getUserInfo() != null) return "";
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
            boolean allowedHost = "trustseal.enamad.ir".equals(host) || "enamad.ir".equals(host)
                    || "www.enamad.ir".equals(host);
            if (!allowedHost || uri.getPort() != -1 && uri.getPort() != 443) return "";
            String path = uri.getRawPath();
            if ((path != null && !path.isEmpty() && !"/".equals(path))
                    || (uri.getRawQuery() != null && !uri.getRawQuery().trim().isEmpty())) {
                return uri.toASCIIString();
            }
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }
}
