package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.ok;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's update check (part of the backend stand-in): update/check.php?channel=
 * answers from the releases published on that channel; none is published until a run or test
 * calls {@link #publish}.
 */
public final class UpdateArea {
    /** A published release of a channel. */
    public static final class Release {
        final int versionCode, minimumVersionCode;
        final String versionName, downloadUrl, message;
        public Release(int versionCode, int minimumVersionCode, String versionName, String downloadUrl, String message) {
            this.versionCode = versionCode; this.minimumVersionCode = minimumVersionCode;
            this.versionName = versionName; this.downloadUrl = downloadUrl; this.message = message;
        }
    }

    private final Map<String, Release> releases = new ConcurrentHashMap<>();

    private UpdateArea() {}

    public void publish(String channel, Release release) { releases.put(channel, release); }

    static UpdateArea register(BackendStandIn server) {
        UpdateArea area = new UpdateArea();
        server.route(API + "update/check.php", call -> {
            String channel = call.param("channel");
            if (channel.isEmpty()) return error(422, "missing_field", "missing channel");
            Release release = area.releases.get(channel);
            if (release == null) return ok("enabled", false);
            return ok("enabled", true, "latest_version_code", release.versionCode,
                    "minimum_version_code", release.minimumVersionCode, "version_name", release.versionName,
                    "download_url", release.downloadUrl, "message", release.message);
        });
        return area;
    }
}
