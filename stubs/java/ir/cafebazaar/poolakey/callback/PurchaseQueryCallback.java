/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PurchaseQueryCallback {
    private Function1<List<PurchaseInfo>, Unit> succeed;

    public void querySucceed(Function1<List<PurchaseInfo>, Unit> block) { succeed = block; }
    /** Kept for the caller's registration; the stand-in's query never fails. */
    public void queryFailed(Function1<Throwable, Unit> block) { }

    public void succeed(List<PurchaseInfo> purchases) { if (succeed != null) succeed.invoke(purchases); }
}
