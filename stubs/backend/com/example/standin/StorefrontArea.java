package com.example.standin;

/**
 * Stand-in for the storefront API's endpoints under /api/v1/ (part of the backend stand-in): a
 * store's card, catalog, social actions, carts, requests, secure payment and wallet, over the
 * server's {@link MarketStore}.
 */
final class StorefrontArea {
    static final String V1 = "/api/v1/";
    private StorefrontArea() {}

    static void register(BackendStandIn server) {
    }
}
