/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds. Only test code can make its store sell (see paid),
 * and sold(…) is the store's record that the backend stand-in checks a receipt against.
 */
package ir.cafebazaar.poolakey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistry;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.GetSkuDetailsCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Payment {
    /** Callbacks arrive later on the main thread, as the library delivers them. */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Set by test code alone (same package, under src/test): the store then sells. */
    static boolean paid;
    /** Purchase tokens the store sold, with their product ids. */
    private static final Map<String, String> SOLD = new ConcurrentHashMap<>();
    private final String packageName;

    public Payment(Context context, PaymentConfiguration config) {
        packageName = context.getPackageName();
    }

    /** Whether the store sold this product under this token, as a server asks Cafe Bazaar. */
    public static boolean sold(String productId, String purchaseToken) {
        return productId.equals(SOLD.get(purchaseToken));
    }

    public Connection connect(Function1<ConnectionCallback, Unit> callback) {
        ConnectionCallback connection = new ConnectionCallback();
        callback.invoke(connection);
        main.post(connection::succeed);
        return connection::disconnect;
    }

    public void getSubscribedProducts(Function1<PurchaseQueryCallback, Unit> callback) {
        PurchaseQueryCallback query = new PurchaseQueryCallback();
        callback.invoke(query);
        main.post(() -> query.succeed(Collections.emptyList()));
    }

    public void getSubscriptionSkuDetails(List<String> skus, Function1<GetSkuDetailsCallback, Unit> callback) {
        GetSkuDetailsCallback query = new GetSkuDetailsCallback();
        callback.invoke(query);
        main.post(() -> query.succeed(Collections.emptyList()));
    }

    /** The flow begins and then fails: no store is here to take the payment (unless test code set paid). */
    public void subscribeProduct(ActivityResultRegistry registry, PurchaseRequest request,
                                 Function1<PurchaseCallback, Unit> callback) {
        PurchaseCallback purchase = new PurchaseCallback();
        callback.invoke(purchase);
        main.post(() -> {
            purchase.began();
            if (!paid) {
                purchase.failed(new IllegalStateException("Cafe Bazaar is not available (billing stand-in)"));
                return;
            }
            String token = UUID.randomUUID().toString();
            SOLD.put(token, request.getProductId());
            purchase.succeed(new PurchaseInfo(request.getProductId(), token, "order-" + token.substring(0, 8),
                    request.getPayload(), packageName));
        });
    }
}
