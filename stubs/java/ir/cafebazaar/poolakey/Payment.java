/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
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
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Payment {
    /** Callbacks arrive later on the main thread, as the library delivers them. */
    private final Handler main = new Handler(Looper.getMainLooper());

    public Payment(Context context, PaymentConfiguration config) {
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

    /** The flow begins and then fails: no store is here to take the payment. */
    public void subscribeProduct(ActivityResultRegistry registry, PurchaseRequest request,
                                 Function1<PurchaseCallback, Unit> callback) {
        PurchaseCallback purchase = new PurchaseCallback();
        callback.invoke(purchase);
        main.post(() -> {
            purchase.began();
            purchase.failed(new IllegalStateException("Cafe Bazaar is not available (billing stand-in)"));
        });
    }
}
