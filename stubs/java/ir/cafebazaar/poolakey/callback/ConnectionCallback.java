/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConnectionCallback {
    private Function0<Unit> succeed, disconnected;

    public void connectionSucceed(Function0<Unit> block) { succeed = block; }
    /** Kept for the caller's registration; the stand-in always connects. */
    public void connectionFailed(Function1<Throwable, Unit> block) { }
    public void disconnected(Function0<Unit> block) { disconnected = block; }

    public void succeed() { if (succeed != null) succeed.invoke(); }
    public void disconnect() { if (disconnected != null) disconnected.invoke(); }
}
