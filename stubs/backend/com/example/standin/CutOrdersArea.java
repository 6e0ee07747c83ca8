package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.text;

import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.CutOrderStore.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's cut-order endpoints (part of the backend stand-in): legacy/androidapp4-12
 * and 15, over the server's one {@link CutOrderStore} of cut orders and their parts (Cut Master's
 * project.php reads the same orders and parts); androidapp15 sends an order to a workshop through
 * the server's {@link OrderStore}. Parts are written with {@code turn} and read back as
 * {@code trun}, as the app expects; forms name the table {@code tabelname}, query strings
 * {@code tablename}, both {@code zpart<order id>}.
 */
final class CutOrdersArea {
    private static final String[] HEADER = {"nameproject", "sheet", "edge", "detail", "sheet_unit",
            "dimansionsheet", "ticknesssheet", "ticknessedge", "ferez"};
    private static final String[] PART = {"len", "wid", "num", "gazor", "sl1", "sl2", "sw1", "sw2", "dimension_unit"};

    private final BackendStandIn server;
    private final CutOrderStore store;

    private CutOrdersArea(BackendStandIn server) { this.server = server; store = CutOrderStore.of(server); }

    static void register(BackendStandIn server) {
        CutOrdersArea area = new CutOrdersArea(server);
        server.route(API + "legacy/androidapp5.php", area::list);
        server.route(API + "legacy/androidapp4.php", area::create);
        server.route(API + "legacy/androidapp7.php", call -> new Reply(200, "application/json",
                new JSONArray().put(new JSONObject(area.order(call, call.param("id")).fields)).toString()));
        server.route(API + "legacy/androidapp8.php", area::edit);
        server.route(API + "legacy/androidapp6.php", area::delete);
        server.route(API + "legacy/androidapp15.php", area::send);
        server.route(API + "legacy/androidapp11.php", area::listParts);
        server.route(API + "legacy/androidapp9.php", call -> area.savePart(call, false));
        server.route(API + "legacy/androidapp12.php", call -> area.savePart(call, true));
        server.route(API + "legacy/androidapp10.php", call -> {
            area.order(call, table(call.field("tabelname"))).parts.remove(call.required("id"));
            return text("1");
        });
    }

    /** The order of that id, owned by the bearer, or 404. */
    private Order order(Call call, String id) throws Refused { return store.owned(id, server.bearer(call).account); }

    /** An order is locked while a workshop works on a copy sent to it (the copy can't be deleted then). */
    private boolean locked(Order order) {
        for (OrderStore.Order copy : server.orders.list(order.mobile, "sent"))
            if (order.id.equals(copy.idproject) && !copy.canDelete()) return true;
        return false;
    }

    /** Persian and Arabic-Indic digits as ASCII digits, the way the app types them. */
    private static String ascii(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.trim().toCharArray()) out.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        return out.toString();
    }

    private static String table(String name) { return name.startsWith("zpart") ? name.substring(5) : name; }

    private Reply list(Call call) throws Exception {
        String mobile = server.bearer(call).account.mobile;
        if (!mobile.equals(call.param("mobile"))) return error(403, "forbidden", "not your account");
        JSONArray rows = new JSONArray();
        // Oldest first: an id is the owner's mobile and the creation time.
        List<Order> all = new ArrayList<>(store.orders.values());
        all.sort(Comparator.comparing(order -> order.id));
        for (Order order : all) {
            if (!order.mobile.equals(mobile)) continue;
            long pieces = 0;
            for (Map<String, String> part : order.partList())
                if (part.getOrDefault("num", "").matches("[0-9]{1,9}")) pieces += Long.parseLong(part.get("num"));
            rows.put(new JSONObject(order.fields).put("id", order.id).put("partnumber", pieces)
                    .put("order_locked", locked(order) ? 1 : 0));
        }
        return new Reply(200, "application/json", rows.toString());
    }

    /** A repeat of an id already stored (a retry) answers 1 and stores nothing new. */
    private Reply create(Call call) throws Refused {
        String mobile = server.bearer(call).account.mobile;
        if (!mobile.equals(call.required("mobile"))) return error(403, "forbidden", "not your account");
        String id = call.required("id");
        if (!call.field("tabelname").equals("zpart" + id)) return error(422, "invalid_field", "tabelname must be zpart<id>");
        for (String key : new String[] {"nameproject", "sheet", "edge"}) call.required(key);
        synchronized (store) {
            if (store.orders.containsKey(id)) return text("1");
            Order order = store.create(id, mobile);
            for (String key : HEADER) order.fields.put(key, call.field(key));
            order.fields.put("date", call.field("date"));
        }
        return text("1");
    }

    private Reply edit(Call call) throws Refused {
        Order order = order(call, call.required("id"));
        if (locked(order)) return error(409, "order_locked", "order sent to a workshop");
        for (String key : new String[] {"nameproject", "sheet", "edge"}) call.required(key);
        for (String key : HEADER) order.fields.put(key, call.field(key));
        return text("1");
    }

    private Reply delete(Call call) throws Refused {
        Order order = order(call, call.required("id"));
        if (locked(order)) return new Reply(409, "text/plain", "active_order");
        store.orders.remove(order.id);
        return text("1");
    }

    /** The workshop's copy goes to the server's OrderStore, where orders/list.php shows it to both sides. */
    private Reply send(Call call) throws Refused {
        Order order = order(call, call.required("idproject"));
        if (!order.mobile.equals(call.required("mobilemine"))) return error(403, "forbidden", "not your account");
        if (!call.required("mobilepishfarz").matches("09[0-9]{9}")) return error(422, "invalid_field", "workshop mobile");
        call.required("id");
        server.orders.send(order.mobile, call.form);
        return text("1");
    }

    private Reply listParts(Call call) throws Exception {
        JSONArray rows = new JSONArray();
        for (Map<String, String> part : order(call, table(call.param("tablename"))).partList()) rows.put(new JSONObject(part));
        return new Reply(200, "application/json", rows.toString());
    }

    /** Adds a part (a repeat of its id is a retry) or edits an existing one (0 when there is none). */
    private Reply savePart(Call call, boolean existing) throws Refused {
        Order order = order(call, table(call.field("tabelname")));
        String id = call.required("id");
        if (existing != order.parts.containsKey(id)) return text(existing ? "0" : "1");
        for (String key : new String[] {"len", "wid", "num"}) call.required(key);
        if (!ascii(call.field("num")).matches("[1-9][0-9]{0,5}")) return error(422, "invalid_field", "num must be a positive whole number");
        // An edit keeps what other areas stored on the part (Cut Master's name, grain, note).
        Map<String, String> part = existing ? order.parts.get(id) : Collections.synchronizedMap(new LinkedHashMap<>());
        part.put("id", id);
        for (String key : PART) part.put(key, ascii(call.field(key)));
        part.put("trun", ascii(call.field("turn")));
        order.parts.put(id, part);
        return text("1");
    }
}
