/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.config;

public abstract class SecurityCheck {
    public static final class Disable extends SecurityCheck {
        public static final Disable INSTANCE = new Disable();

        private Disable() {
        }
    }
}
