package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.json;
import static com.example.standin.BackendStandIn.object;
import static com.example.standin.BackendStandIn.ok;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.OrderStore.Order;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's workshop-order endpoints (part of the backend stand-in): orders/list,
 * seen, counts, update_state and delete over the server's {@link OrderStore}, and the default-workshop
 * search legacy/androidapp13.php (by province) and androidapp14.php (by text) over the accounts
 * with a complete profile.
 */
final class OrdersArea {
    private OrdersArea() {}

    static void register(BackendStandIn server) {
        OrderStore store = server.orders;
        server.route(API + "orders/list.php", call -> {
            String mobile = caller(server, call);
            String direction = direction(call);
            JSONArray items = new JSONArray();
            for (Order order : store.list(mobile, direction)) {
                JSONObject item = object("idsend", order.idsend, "kind", order.kind, "state", order.state,
                        "nameproject", order.nameproject, "date2", order.date2, "hourse", order.hour,
                        "can_delete", order.canDelete(), "id", order.idproject);
                if ("sent".equals(direction)) {
                    item.put("status_revision", order.statusRevision).put("shopnamef", order.shopname)
                            .put("mobilepishfarz", order.workshop).put("workshop_deleted", order.workshopDeleted);
                } else {
                    Account sender = server.accounts.get(order.sender);
                    item.put("received_revision", order.receivedRevision).put("mobilemine", order.sender)
                            .put("name", sender == null ? "" : sender.profile.getOrDefault("name", ""));
                }
                items.put(item);
            }
            return ok("items", items);
        });
        server.route(API + "orders/seen.php", call -> {
            String mobile = caller(server, call);
            String direction = direction(call);
            JSONArray items = new JSONArray(call.field("items").isEmpty() ? "[]" : call.field("items"));
            if (items.length() > 500) return error(422, "too_many_items", "at most 500 items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Order order = own(store, mobile, direction, item.optString("order_id"));
                if (order != null) store.seen(order, direction, item.optLong("revision", -1));
            }
            return ok("counts", counts(store, mobile));
        });
        server.route(API + "orders/counts.php", call -> {
            String mobile = caller(server, call);
            JSONArray shown = new JSONArray(call.field("notifications").isEmpty() ? "[]" : call.field("notifications"));
            JSONArray read = new JSONArray();
            for (int i = 0; i < shown.length(); i++) {
                JSONObject row = shown.getJSONObject(i);
                Order order = own(store, mobile, row.optString("direction"), row.optString("order_id"));
                if (order != null && store.seen(order, row.optString("direction"), -1) >= row.optLong("revision")) read.put(row);
            }
            return ok("counts", counts(store, mobile), "read_notifications", read);
        });
        server.route(API + "orders/update_state.php", call -> {
            Order order = own(store, caller(server, call), "received", call.required("idsend"));
            if (order == null) return error(404, "order_not_found", "no such received order");
            String state = call.required("state");
            if (!state.matches("[1-5]")) return error(422, "invalid_state", "state must be 1-5");
            synchronized (store) {
                if (!state.equals(order.state)) {
                    order.state = state;
                    order.statusRevision++;
                }
            }
            return ok();
        });
        server.route(API + "orders/delete.php", call -> {
            String mobile = caller(server, call);
            String idsend = call.required("idsend");
            Order sent = own(store, mobile, "sent", idsend), received = own(store, mobile, "received", idsend);
            if (sent == null && received == null) return error(404, "order_not_found", "no such order");
            synchronized (store) {
                Order order = sent != null ? sent : received;
                // No message: the app words a 409 itself.
                if (!order.canDelete()) return json(409, object("ok", false, "code", "order_in_progress"));
                if (sent != null) order.senderDeleted = true;
                if (received != null) order.workshopDeleted = true;
            }
            return ok();
        });
        server.route(API + "legacy/androidapp13.php", call -> {
            server.bearer(call);
            String province = call.param("ostan");
            if (!province.matches("[0-9]|[12][0-9]|30")) return error(422, "invalid_field", "ostan must be 0-30");
            return workshops(server, province, null);
        });
        server.route(API + "legacy/androidapp14.php", call -> {
            server.bearer(call);
            String text = call.param("parse").trim().toLowerCase(Locale.ROOT);
            if (text.isEmpty()) return error(422, "missing_field", "missing parse");
            return workshops(server, null, text);
        });
    }

    private static String caller(BackendStandIn server, Call call) throws Refused {
        return server.bearer(call).account.mobile;
    }

    private static String direction(Call call) throws Refused {
        String direction = call.required("direction");
        if (!direction.equals("sent") && !direction.equals("received")) {
            throw new Refused(error(422, "invalid_field", "direction must be sent or received"));
        }
        return direction;
    }

    /** The order if the mobile still keeps it in that direction, else null. */
    private static Order own(OrderStore store, String mobile, String direction, String idsend) {
        if (!direction.equals("sent") && !direction.equals("received")) return null;
        for (Order order : store.list(mobile, direction)) if (order.idsend.equals(idsend)) return order;
        return null;
    }

    private static JSONObject counts(OrderStore store, String mobile) {
        return object("received", store.unseen(mobile, "received"), "sent", store.unseen(mobile, "sent"));
    }

    /** Workshops (complete profiles) in a province, or whose shop, name, mobile, phone, address or city holds the text. */
    private static Reply workshops(BackendStandIn server, String province, String text) throws Exception {
        JSONArray rows = new JSONArray();
        for (Account account : server.accounts.values()) {
            if (!ProfileArea.complete(account)) continue;
            JSONObject row = object("mobile", account.mobile);
            for (String key : new String[] {"namestore", "tell", "adress", "city", "name", "username"})
                row.put(key, account.profile.getOrDefault(key, ""));
            boolean match = province != null ? province.equals(account.profile.get("cityid"))
                    : (row.optString("namestore") + "\n" + row.optString("name") + "\n" + account.mobile + "\n"
                    + row.optString("tell") + "\n" + row.optString("adress") + "\n" + row.optString("city"))
                    .toLowerCase(Locale.ROOT).contains(text);
            if (match) rows.put(row);
        }
        return new Reply(200, "application/json", rows.toString());
    }
}
