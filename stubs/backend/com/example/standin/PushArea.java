package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.ok;

import com.example.standin.BackendStandIn.Session;

/**
 * Stand-in for the backend's push endpoints (part of the backend stand-in): push/register_token.php
 * and push/unregister_token.php keep the device tokens of the signed-in account.
 */
final class PushArea {
    private PushArea() {}

    static void register(BackendStandIn server) {
        server.route(API + "push/register_token.php", call -> {
            Session session = server.bearer(call);
            if (!session.token.equals(call.field("access_token"))) return error(401, "unauthorized", "token mismatch");
            session.account.pushTokens.put(call.required("token"), call.required("platform"));
            return ok();
        });
        server.route(API + "push/unregister_token.php", call -> {
            Session session = server.bearer(call);
            session.account.pushTokens.remove(call.required("token"));
            return ok();
        });
    }
}
