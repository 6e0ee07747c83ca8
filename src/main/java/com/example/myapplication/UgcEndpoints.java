/*
 * Builds the report and block moderation URLs by passing fixed relative paths to ApiConfig.api
 * with the caller's context.
 */
package com.example.myapplication;

import android.content.Context;

public final class UgcEndpoints {

    private UgcEndpoints() {
    }

    public static String report(Context context) {
        return ApiConfig.api(context, "ugc/report.php");
    }

    public static String block(Context context) {
        return ApiConfig.api(context, "ugc/block.php");
    }
}
