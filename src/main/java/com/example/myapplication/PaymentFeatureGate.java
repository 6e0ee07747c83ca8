package com.example.myapplication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/**
 * Asks the server whether the wallet and secure payment features are open to buyers. Anything but
 * a status 1 answer with enabled 1 (an error, a bad body) reports them closed.
 */
public final class PaymentFeatureGate {

    public interface Callback {
        void onResult(boolean enabled);
    }

    private PaymentFeatureGate() {}

    /** The callback runs once, on the main thread. */
    public static void refresh(Context context, Callback callback) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.paymentFeatureState(context),
                response -> {
                    boolean enabled;
                    try {
                        JSONObject json = new JSONObject(response);
                        enabled = json.optInt("status", 0) == 1 && json.optInt("enabled", 0) == 1;
                    } catch (Exception e) {
                        enabled = false;
                    }
                    callback.onResult(enabled);
                },
                error -> callback.onResult(false));
        request.setShouldCache(false);
        ParvazRequestQueue.get(context).add(request);
    }
}
