/*
 * Tracks how many views of a quoted angle set remain, split into free views and paid views. The
 * constructor caps the free count at the view count and makes the rest paid. next checks that a
 * request matches the quoted resolution and unit cost, then reports which tier may be used. sent
 * consumes one view of a tier.
 */
package com.example.asankabinet.cabinetai;

/** Tracks the remaining free and paid views of a quoted angle set. */
final class CabinetAngleBudget {
    final String resolution;
    final int unitCost;
    private int freeLeft;
    private int paidLeft;
    private int viewsLeft;

    CabinetAngleBudget(String resolution, int unitCost, int freeLeft, int viewsLeft) {
        if (resolution == null || unitCost <= 0 || freeLeft < 0 || viewsLeft < 1 || viewsLeft > 6) {
            throw new IllegalArgumentException("quote");
        }
        this.resolution = resolution;
        this.unitCost = unitCost;
        this.viewsLeft = viewsLeft;
        // For example, 4 views with 6 free give 4 free and 0 paid, while 1 free gives 1 free and 3
        // paid.
        this.freeLeft = Math.min(viewsLeft, freeLeft);
        this.paidLeft = viewsLeft - this.freeLeft;
    }

    /** @return 0 free, 1 paid-with-local-credit, or -1 otherwise */
    int next(String resolution, int unitCost, int freeLeft, int availableCredits) {
        // A request with a different resolution or unit cost from the quote, or one made after
        // every view is used, gets no tier.
        if (viewsLeft <= 0 || !this.resolution.equals(resolution) || this.unitCost != unitCost) {
            return -1;
        }
        if (freeLeft > 0) return 0;
        if (this.freeLeft <= 0 && paidLeft > 0 && availableCredits >= this.unitCost) return 1;
        return -1;
    }

    void sent(int tier) {
        // Tier 1 is accepted only once free views are exhausted. Tier 0 takes a free view if one
        // is left, and otherwise a paid one.
        if (viewsLeft <= 0 || tier != 0 && tier != 1) throw new IllegalStateException("quote");
        if (tier == 1) {
            if (paidLeft <= 0 || freeLeft > 0) throw new IllegalStateException("paid");
            paidLeft--;
        } else if (freeLeft > 0) freeLeft--;
        else if (paidLeft > 0) paidLeft--;
        else throw new IllegalStateException("free");
        viewsLeft--;
    }

    /**
     * Negative use counts as 0 and overuse gives 0. For example, allowance 5, used 2 and unit cost
     * 3 give 9.
     */
    static int paidCredits(int allowance, int used, int unitCost) {
        return Math.max(0, allowance - Math.max(0, used)) * unitCost;
    }
}
