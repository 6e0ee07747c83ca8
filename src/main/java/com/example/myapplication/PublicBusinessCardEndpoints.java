/*
 * Resolves the public business-card API path "business/public_card.php" through ApiConfig.api.
 */
package com.example.myapplication;

import android.content.Context;

public final class PublicBusinessCardEndpoints {
    private PublicBusinessCardEndpoints() {
    }

    public static String get(Context context) {
        return ApiConfig.api(context, "business/public_card.php");
    }
}
