/*
 * Declares the contract between the subscription screen and a payment channel: the screen drives
 * connect, configure, loadPrices, purchase and disconnect, and hears results through Listener
 * callbacks.
 */
package com.example.asankabinet.subscription;

import java.util.List;

import org.json.JSONObject;

public interface ChannelPaymentBridge {
    interface Listener {
        void onReady();
        void onPrice(String sku, String price);
        void onPurchaseFlowStarted();
        void onActivated(JSONObject data, String message);
        void onError(String message);
    }

    void connect();
    default void configure(JSONObject config) {}
    void loadPrices(List<String> skus);
    void purchase(String code, String sku);
    void disconnect();
}
