/*
 * Stand-in for Cafe Bazaar's billing library ir.cafebazaar.poolakey (not served by any registry
 * here), with only the members the app calls. It answers unpaid: connecting succeeds, queries
 * return nothing and a purchase never succeeds.
 */
package ir.cafebazaar.poolakey.entity;

public class PurchaseInfo {
    private final String productId, purchaseToken, orderId, payload, packageName;

    public PurchaseInfo(String productId, String purchaseToken, String orderId, String payload, String packageName) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.payload = payload;
        this.packageName = packageName;
    }

    public String getProductId() { return productId; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getOrderId() { return orderId; }
    public String getPayload() { return payload; }
    public String getPackageName() { return packageName; }
}
