/*
 * Supplies the subscription screen's payment channel, which sells plans through the Poolakey
 * in-app billing library or, when no SKU is given, through a server-created web payment page.
 * Billing work is queued until one shared billing connection succeeds, then run on the UI thread.
 * Each completed or restored purchase becomes a receipt that activate() first saves in a
 * preferences file keyed by account and purchase token, then posts to the server. connect()
 * replays saved receipts for the current account, so a failed activation is retried on a later
 * connect(). disconnect() cancels tagged requests and closes the billing connection.
 */
package com.example.asankabinet.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.entity.SkuDetails;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * create() returns a BazaarBridge whatever the activity or listener is, so every caller gets the
 * same channel implementation.
 */
public final class ChannelPaymentFactory {
    private ChannelPaymentFactory() {}

    public static ChannelPaymentBridge create(
            SubscriptionActivity activity,
            ChannelPaymentBridge.Listener listener
    ) {
        return new BazaarBridge(activity, listener);
    }

    /**
     * Listener calls made from billing-library callbacks are posted through runOnUiThread; server
     * responses call the listener directly from their Volley callbacks.
     */
    private static final class BazaarBridge implements ChannelPaymentBridge {
        private final SubscriptionActivity activity;
        private final ChannelPaymentBridge.Listener listener;
        private final Payment payment;
        /**
         * Actions waiting for the billing connection: filled while a connection is pending, then
         * either run on success or discarded on failure or disconnect().
         */
        private final List<Runnable> pendingBazaarActions = new ArrayList<>();
        /**
         * Purchase tokens whose activation request is in flight, so a receipt reported by restore,
         * purchase and connect() together is sent once until its response or error removes the
         * token.
         */
        private final Set<String> activating = new HashSet<>();
        /**
         * Account mobile read once at construction, defaulting to an empty string; activate()
         * compares it with the currently stored value and stops if they differ.
         */
        private final String accountMobile;
        /**
         * Separate preferences file of receipts still awaiting server activation, one JSON string
         * per key of the form receipt_<mobile>:<token>.
         */
        private final SharedPreferences pendingReceipts;
        /**
         * Handle returned by payment.connect, kept so disconnect() can close it; it is set before
         * the connection has succeeded.
         */
        private Connection connection;
        /**
         * True only between connectionSucceed and a later failure, disconnected callback or
         * disconnect().
         */
        private boolean connected;
        /**
         * Guards against starting a second payment.connect while one is still pending.
         */
        private boolean connecting;
        /**
         * Makes restoreSubscriptions run at most once per bridge instance; disconnect() does not
         * reset it.
         */
        private boolean restored;

        BazaarBridge(
                SubscriptionActivity activity,
                ChannelPaymentBridge.Listener listener
        ) {
            this.activity = activity;
            this.listener = listener;
            // The same preferences name and key are read again in activate() and
            // purchaseViaBazaar(), and the account checks depend on them matching.
            accountMobile = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                    .getString("mobile", "");
            pendingReceipts = activity.getSharedPreferences(
                    "asan_bazaar_pending",
                    Context.MODE_PRIVATE
            );
            PaymentConfiguration config = new PaymentConfiguration(
                    SecurityCheck.Disable.INSTANCE
            );
            // One Payment instance is built here and shared by the connection, price, restore and
            // purchase calls.
            payment = new Payment(activity, config);
        }

        @Override
        public void connect() {
            // Reports ready at once; the billing connection is opened lazily by the first
            // loadPrices or in-app purchase through ensureBazaarConnected.
            listener.onReady();
            // Retry server activation for receipts still pending for this account.
            for (Map.Entry<String, ?> entry : pendingReceipts.getAll().entrySet()) {
                // Accepts the bare key receipt_<mobile> and per-token keys
                // receipt_<mobile>:<token>; for mobile m, receipt_m and receipt_m:abc pass while
                // receipt_mx:abc is skipped because the colon is required.
                if (!entry.getKey().equals("receipt_" + accountMobile)
                        && !entry.getKey().startsWith("receipt_" + accountMobile + ":")) {
                    continue;
                }
                // Non-string values and unparsable JSON are skipped and stay stored; activate()
                // itself ignores receipts without a token or already in flight.
                if (entry.getValue() instanceof String) {
                    try {
                        activate(new JSONObject((String) entry.getValue()));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        private boolean ready() {
            // Both checks are needed because connection is assigned as soon as payment.connect
            // returns, before success is reported.
            return connected && connection != null;
        }

        /**
         * Runs the action now if connected; otherwise queues it, and only the first waiting caller
         * opens a connection.
         */
        private void ensureBazaarConnected(Runnable action) {
            if (ready()) {
                action.run();
                return;
            }
            pendingBazaarActions.add(action);
            if (connecting) return;
            connecting = true;
            // Poolakey's callbacks are Kotlin function types, so each Java lambda here and below
            // must return Unit.INSTANCE.
            connection = payment.connect(connectionCallback -> {
                connectionCallback.connectionSucceed(() -> {
                    connecting = false;
                    connected = true;
                    // Snapshot and clear the queue so the posted batch runs each action once,
                    // while later calls, which now see ready(), run directly.
                    List<Runnable> queued = new ArrayList<>(
                            pendingBazaarActions
                    );
                    pendingBazaarActions.clear();
                    activity.runOnUiThread(() -> {
                        for (Runnable pending : queued) pending.run();
                    });
                    return Unit.INSTANCE;
                });
                connectionCallback.connectionFailed(failure -> {
                    connecting = false;
                    connected = false;
                    // Queued actions are dropped, not retried; the next call needing billing opens
                    // a new connection because connecting is false again.
                    pendingBazaarActions.clear();
                    activity.runOnUiThread(() -> listener.onError(
                            "اتصال به پرداخت کافه‌بازار برقرار نشد."
                    ));
                    return Unit.INSTANCE;
                });
                // A later disconnect only resets the flags, so the next ensureBazaarConnected call
                // queues its action and reconnects.
                connectionCallback.disconnected(() -> {
                    connecting = false;
                    connected = false;
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }

        @Override
        public void loadPrices(List<String> skus) {
            // A null or empty list returns without connecting, so restoreSubscriptions also waits
            // until a non-empty list arrives.
            if (skus == null || skus.isEmpty()) return;
            ensureBazaarConnected(() -> {
                loadBazaarPrices(skus);
                // restored is set before the query starts, so a failed restore is not repeated by
                // later loadPrices calls on this instance.
                if (!restored) {
                    restored = true;
                    restoreSubscriptions();
                }
            });
        }

        private void restoreSubscriptions() {
            // Each subscribed product is turned into the same receipt shape purchaseViaBazaar
            // builds and passed to activate(), which skips tokens already in flight.
            payment.getSubscribedProducts(subscribedProductsCallback -> {
                subscribedProductsCallback.querySucceed(records -> {
                    for (PurchaseInfo record : records) {
                        JSONObject receipt = new JSONObject();
                        // If any put fails, that record is skipped entirely because the activate
                        // call sits inside the same try.
                        try {
                            receipt.put("sku", record.getProductId());
                            receipt.put("purchase_token", record.getPurchaseToken());
                            receipt.put("order_id", record.getOrderId());
                            receipt.put("developer_payload", record.getPayload());
                            receipt.put("package_name", record.getPackageName());
                            activity.runOnUiThread(() -> activate(receipt));
                        } catch (JSONException ignored) {
                        }
                    }
                    return Unit.INSTANCE;
                });
                subscribedProductsCallback.queryFailed(failure -> {
                    activity.runOnUiThread(() -> listener.onError(
                            "بازیابی خریدهای بازار انجام نشد؛ دوباره صفحه اشتراک را باز کنید."
                    ));
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }

        private void loadBazaarPrices(List<String> skus) {
            // Each returned SkuDetails triggers its own onPrice, so SKUs absent from the result
            // get no price callback.
            payment.getSubscriptionSkuDetails(
                    skus,
                    getSkuDetailsCallback -> {
                        getSkuDetailsCallback.getSkuDetailsSucceed(result -> {
                            for (SkuDetails item : result) {
                                String itemSku = item.getSku();
                                String price = item.getPrice();
                                activity.runOnUiThread(() ->
                                        listener.onPrice(itemSku, price));
                            }
                            return Unit.INSTANCE;
                        });
                        getSkuDetailsCallback.getSkuDetailsFailed(failure -> {
                            activity.runOnUiThread(() -> listener.onError(
                                    "قیمت پلن‌ها از کافه‌بازار دریافت نشد."
                            ));
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    }
            );
        }

        @Override
        public void purchase(String code, String sku) {
            // A null or blank SKU sends the given period code to the server web payment; any other
            // SKU goes through in-app billing, which may first wait for the connection.
            if (sku == null || sku.trim().isEmpty()) {
                purchaseViaSiteGateway(code);
                return;
            }
            ensureBazaarConnected(() -> purchaseViaBazaar(sku));
        }

        private void purchaseViaSiteGateway(String code) {
            JSONObject body = new JSONObject();
            try {
                // A failed put is ignored and the request is sent with whatever fields were added.
                body.put("period_code", code);
                body.put("source_channel", "bazaar");
            } catch (Exception ignored) {
            }
            JsonObjectRequest createPayload = new JsonObjectRequest(
                    Request.Method.POST,
                    ApiConfig.subscription("site_create_payment.php"),
                    body,
                    response -> {
                        // The server must answer ok true with a non-empty payment_url; otherwise
                        // its message or a fixed fallback goes to onError and no browser opens.
                        if (!response.optBoolean("ok", false)) {
                            listener.onError(response.optString(
                                    "message",
                                    "ساخت پرداخت انجام نشد."
                            ));
                            return;
                        }
                        String paymentUrl = response.optString("payment_url", "");
                        if (paymentUrl.isEmpty()) {
                            listener.onError("آدرس درگاه پرداخت دریافت نشد.");
                            return;
                        }
                        try {
                            // The payment id is recorded on the activity before the browser opens;
                            // an empty string is passed when the field is missing.
                            activity.rememberPayment(response.optString("payment_id", ""));
                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(paymentUrl)
                            ));
                            listener.onPurchaseFlowStarted();
                        } catch (Exception e) {
                            listener.onError("مرورگری برای باز کردن درگاه پیدا نشد.");
                        }
                    },
                    error -> listener.onError(
                            errorMessage(error, "اتصال به درگاه انجام نشد.")
                    )
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return SessionStore.authorizationHeader(activity);
                }
            };
            // Tagging with this bridge lets disconnect() cancel the request through ApiClient.
            createPayload.setTag(this);
            // 30-second timeout, zero retries and backoff multiplier 1, so Volley never resends
            // the payment-creating POST.
            createPayload.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            ApiClient.get(activity).add(createPayload);
        }

        private void purchaseViaBazaar(String sku) {
            String mobile = activity.getSharedPreferences(
                    "MyPref",
                    Context.MODE_PRIVATE
            ).getString("mobile", "");
            // Payload is asan:, the stored mobile, a colon and the current time in milliseconds,
            // e.g. asan:m:123 for mobile m at time 123, so repeated purchases of one SKU carry
            // different payloads.
            String payload = "asan:" + (mobile == null ? "" : mobile)
                    + ":" + System.currentTimeMillis();
            PurchaseRequest request = new PurchaseRequest(
                    sku,
                    payload,
                    null
            );
            // The activity's result registry carries the billing flow's outcome back; each
            // callback below posts its listener work to the UI thread.
            payment.subscribeProduct(
                    activity.getActivityResultRegistry(),
                    request,
                    purchaseCallback -> {
                        purchaseCallback.purchaseFlowBegan(() -> {
                            activity.runOnUiThread(
                                    listener::onPurchaseFlowStarted
                            );
                            return Unit.INSTANCE;
                        });
                        purchaseCallback.failedToBeginFlow(failure -> {
                            activity.runOnUiThread(() -> listener.onError(
                                    "شروع خرید از کافه‌بازار انجام نشد."
                            ));
                            return Unit.INSTANCE;
                        });
                        // Fields that fail to be added are left out; activate() still needs
                        // purchase_token and silently ignores a receipt without it.
                        purchaseCallback.purchaseSucceed(info -> {
                            JSONObject receipt = new JSONObject();
                            try {
                                receipt.put("sku", info.getProductId());
                                receipt.put(
                                        "purchase_token",
                                        info.getPurchaseToken()
                                );
                                receipt.put("order_id", info.getOrderId());
                                receipt.put(
                                        "developer_payload",
                                        info.getPayload()
                                );
                                receipt.put(
                                        "package_name",
                                        info.getPackageName()
                                );
                            } catch (Exception ignored) {
                            }
                            activity.runOnUiThread(() -> activate(receipt));
                            return Unit.INSTANCE;
                        });
                        purchaseCallback.purchaseCanceled(() -> {
                            activity.runOnUiThread(() -> listener.onError(
                                    "خرید لغو شد."
                            ));
                            return Unit.INSTANCE;
                        });
                        purchaseCallback.purchaseFailed(failure -> {
                            activity.runOnUiThread(() -> listener.onError(
                                    "خرید کافه‌بازار کامل نشد."
                            ));
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    }
            );
        }

        /**
         * Saves the receipt under an account-and-token key, then posts it to the server; the
         * stored entry is removed only after an ok response, so connect() can resend it later.
         */
        private void activate(JSONObject receipt) {
            String token = receipt.optString("purchase_token", "");
            // Without a token the receipt cannot be keyed or deduplicated; a token already in
            // flight, e.g. one reported by both purchaseSucceed and restore, is ignored.
            if (token.isEmpty() || activating.contains(token)) return;
            final String pendingKey = "receipt_" + accountMobile + ":" + token;
            // If the stored mobile differs from the one captured at construction, the receipt is
            // neither saved nor sent.
            if (!accountMobile.equals(activity.getSharedPreferences(
                    "MyPref",
                    Context.MODE_PRIVATE
            ).getString("mobile", ""))) return;
            // Marked in flight before the network call; both response paths remove it so a later
            // attempt can proceed.
            activating.add(token);
            final String pendingPayload = receipt.toString();
            // Persist the receipt so activation can be retried if the request fails.
            pendingReceipts.edit().putString(pendingKey, pendingPayload).commit();
            JsonObjectRequest verifyPurchase = new JsonObjectRequest(
                    Request.Method.POST,
                    ApiConfig.subscription("activate_bazaar.php"),
                    receipt,
                    response -> {
                        // Removal comes before the ok check, so a rejected receipt can be sent
                        // again by a later call, and its stored entry stays for connect().
                        activating.remove(token);
                        if (!response.optBoolean("ok", false)) {
                            listener.onError(response.optString(
                                    "message",
                                    "خرید در سرور تأیید نشد."
                            ));
                            return;
                        }
                        // Removes the entry only if it still holds this exact payload, so a
                        // different receipt written under the same key meanwhile is kept.
                        if (pendingPayload.equals(
                                pendingReceipts.getString(pendingKey, "")
                        )) {
                            pendingReceipts.edit().remove(pendingKey).apply();
                        }
                        // The bare receipt_<mobile> key, which connect() also replays, is cleared
                        // too when it holds this same receipt.
                        if (pendingPayload.equals(
                                pendingReceipts.getString(
                                        "receipt_" + accountMobile,
                                        ""
                                )
                        )) {
                            pendingReceipts.edit().remove(
                                    "receipt_" + accountMobile
                            ).apply();
                        }
                        // Stored entries are cleared even if the account changed meanwhile, but
                        // onActivated is reported only while the same mobile is still stored.
                        if (!accountMobile.equals(activity.getSharedPreferences(
                                "MyPref",
                                Context.MODE_PRIVATE
                        ).getString("mobile", ""))) return;
                        listener.onActivated(
                                response,
                                response.optString(
                                        "message",
                                        "اشتراک با موفقیت فعال شد."
                                )
                        );
                    },
                    error -> {
                        // On a network or HTTP error the stored receipt is kept, so the next
                        // connect() retries it.
                        activating.remove(token);
                        listener.onError(errorMessage(
                                error,
                                "تأیید خرید کامل نشد. با بازکردن دوباره صفحه اشتراک، رسید خرید دوباره بررسی می‌شود."
                        ));
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return SessionStore.authorizationHeader(activity);
                }
            };
            verifyPurchase.setTag(this);
            // No automatic resend; retries come only from connect() replaying stored receipts.
            verifyPurchase.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            ApiClient.get(activity).add(verifyPurchase);
        }

        @Override
        public void disconnect() {
            // Cancels both payment-creation and activation requests tagged with this bridge;
            // restored stays as it was.
            ApiClient.get(activity).cancel(this);
            connecting = false;
            connected = false;
            pendingBazaarActions.clear();
            if (connection != null) {
                try {
                    // Any throwable from the billing library while closing is swallowed so
                    // disconnect() always completes.
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Prefers the server's JSON message: the body is decoded as UTF-8 and parsed, so a body of
         * {"message":" x "} yields x, while a missing response, non-JSON body or blank message
         * gives the fallback.
         */
        private static String errorMessage(
                VolleyError error,
                String fallback
        ) {
            try {
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null) {
                    String raw = new String(
                            error.networkResponse.data,
                            StandardCharsets.UTF_8
                    );
                    String message =
                            new JSONObject(raw).optString("message", "").trim();
                    if (!message.isEmpty()) return message;
                }
            } catch (Exception ignored) {
            }
            return fallback;
        }
    }
}
