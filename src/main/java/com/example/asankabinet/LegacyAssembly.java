/*
 * Stubs for a retired feature: retired() always returns true, and redirect() returns to start,
 * shows a short toast and finishes the caller.
 */
package com.example.asankabinet;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

final class LegacyAssembly {
    private LegacyAssembly() {
    }

    static boolean retired() {
        return true;
    }

    static boolean redirect(Activity activity) {
        if (!activity.isFinishing()) {
            Intent intent = new Intent(activity, start.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            Toast.makeText(activity, "مونتاژ در این نسخه ارائه نمی‌شود.", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        // Returns true even when the activity was already finishing and nothing was done.
        return true;
    }
}
