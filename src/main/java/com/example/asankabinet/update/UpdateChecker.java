/*
 * Asks the server, on each resume, whether a newer build exists, and shows an optional or forced
 * update dialog built from the JSON reply. A generation counter and the resumed flag, both changed
 * by resume and pause, ensure that only the reply to the latest resume is applied, and only while
 * the activity is alive. apply validates the reply, decides between forced and optional against
 * this build's version code, and remembers a postponed optional version for as long as this object
 * lives. destroy ends the lifecycle by closing the dialog and stopping the queue.
 */
package com.example.asankabinet.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.data.api.ApiConfig;

import org.json.JSONObject;

public final class UpdateChecker {

    private final AppCompatActivity activity;
    private final RequestQueue queue;
    private final Object tag = new Object();
    private AlertDialog dialog;
    private int dismissedVersion = -1;
    private int generation;
    private boolean resumed;

    public UpdateChecker(AppCompatActivity activity) {
        this.activity = activity;
        queue = Volley.newRequestQueue(activity.getApplicationContext());
    }

    public void resume() {
        resumed = true;
        // Each resume gets a new generation number. A reply whose captured number no longer
        // matches arrived after a later resume or a pause, and it is dropped.
        int requestGeneration = ++generation;
        queue.cancelAll(tag);
        String url = ApiConfig.base("update/check.php?channel=" + Uri.encode("bazaar"));
        // A null body makes this a GET request.
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null,
                response -> {
                    if (generation == requestGeneration && active()) {
                        apply(response);
                    }
                },
                error -> {
                    // Failed update checks are ignored.
                }
        );
        request.setTag(tag);
        request.setShouldCache(false);
        // A 5,000 ms timeout, zero retries and a backoff multiplier of 1 give a single attempt; on
        // failure the error listener does nothing.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        queue.add(request);
    }

    private boolean active() {
        return resumed && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void apply(JSONObject response) {
        int latest = response.optInt("latest_version_code", -1);
        int minimum = response.optInt("minimum_version_code", -1);
        Uri download = response.optString("download_url", "").isEmpty() ? null :
                Uri.parse(response.optString("download_url", ""));
        // 29 is the version code of this build.
        boolean available = response.optBoolean("enabled", false) && minimum >= 1 &&
                latest >= minimum && latest > 29 && download != null &&
                "https".equals(download.getScheme()) && download.getHost() != null;
        // Example: enabled true, minimum 30, latest 31 and an https download link pass; latest 29
        // or an http link fail. Any failure also closes a dialog left over from an earlier reply.
        if (!available) {
            closeDialog();
            return;
        }
        // The update is forced when this build is below the minimum: minimum 30 forces it, while
        // minimum 20 with latest 31 stays optional.
        boolean forced = 29 < minimum;
        // An optional update the user already postponed for this same latest code is not shown
        // again; a higher latest code shows it again.
        if (!forced && dismissedVersion == latest) {
            closeDialog();
            return;
        }
        closeDialog();
        String versionName = response.optString("version_name", String.valueOf(latest));
        String message = response.optString(
                "message",
                "نسخه جدید آسان کابینت آماده دریافت است."
        );
        // The positive button gets no listener here. Its real handler is set after show so that a
        // tap does not dismiss the dialog automatically, which keeps a forced dialog open after
        // the store opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(forced ? "بروزرسانی ضروری آسان کابینت" : "نسخه جدید آسان کابینت")
                .setMessage("نسخه " + versionName + "\n\n" + message)
                .setCancelable(!forced)
                .setPositiveButton("بروزرسانی", null);
        if (!forced) {
            builder.setNegativeButton("بعداً", (ignored, which) ->
                    dismissedVersion = latest);
        } else {
            builder.setNegativeButton("خروج", (ignored, which) -> activity.finishAffinity());
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        if (!forced) {
            dialog.setOnCancelListener(ignored -> dismissedVersion = latest);
        }
        dialog.show();
        // getButton returns the button only once the dialog is shown, so this must follow show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ignored -> {
            if (open(download) && !forced) {
                dismissedVersion = latest;
                closeDialog();
            }
        });
    }

    private boolean open(Uri uri) {
        // The condition compares two equal literals, so the store deep link is always tried first
        // and the server's download URL is used only if that fails.
        if ("bazaar".equals("bazaar")) {
            try {
                Intent store = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("bazaar://details?id=" +
                                Uri.encode("com.example.asankabinet"))
                );
                store.setPackage("com.farsitel.bazaar");
                activity.startActivity(store);
                return true;
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException | SecurityException exception) {
            Toast.makeText(
                    activity,
                    "لینک دانلود باز نشد. دوباره تلاش کنید.",
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Bumping generation as well as cancelling means a response already queued for delivery is
     * still ignored.
     */
    public void pause() {
        resumed = false;
        generation++;
        queue.cancelAll(tag);
    }

    public void destroy() {
        pause();
        closeDialog();
        // pause runs first, so pending requests are cancelled before the queue's dispatch threads
        // stop.
        queue.stop();
    }
}
