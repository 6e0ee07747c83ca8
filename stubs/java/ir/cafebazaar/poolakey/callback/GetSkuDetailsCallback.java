/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.SkuDetails;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class GetSkuDetailsCallback {
    private Function1<List<SkuDetails>, Unit> succeed;

    public void getSkuDetailsSucceed(Function1<List<SkuDetails>, Unit> block) { succeed = block; }
    /** Kept for the caller's registration; the stand-in's query never fails. */
    public void getSkuDetailsFailed(Function1<Throwable, Unit> block) { }

    public void succeed(List<SkuDetails> details) { if (succeed != null) succeed.invoke(details); }
}
