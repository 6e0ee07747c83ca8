/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseCallback {
    private Function0<Unit> began;
    private Function1<Throwable, Unit> failed;
    private Function1<PurchaseInfo, Unit> succeed;

    public void purchaseFlowBegan(Function0<Unit> block) { began = block; }
    /** Kept for the caller's registration; the stand-in's flow always begins. */
    public void failedToBeginFlow(Function1<Throwable, Unit> block) { }
    public void purchaseSucceed(Function1<PurchaseInfo, Unit> block) { succeed = block; }
    public void purchaseCanceled(Function0<Unit> block) { }
    public void purchaseFailed(Function1<Throwable, Unit> block) { failed = block; }

    public void began() { if (began != null) began.invoke(); }
    public void failed(Throwable error) { if (failed != null) failed.invoke(error); }
    public void succeed(PurchaseInfo info) { if (succeed != null) succeed.invoke(info); }
}
