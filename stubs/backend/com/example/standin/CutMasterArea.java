/*
 * Serves five routes over the server's one CutOrderStore: project, save_part, status and claim
 * accept only a project the bearer's account owns, and importReceived copies the project behind a
 * received order into a project of the workshop's own, copying again only when the order's
 * received revision is newer than the one recorded in imports.
 */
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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's Cut Master endpoints (part of the backend stand-in): cutmaster/project.php
 * and save_part.php over the {@link CutOrderStore}, import_received.php (a cut order sent to this
 * workshop, from the {@link OrderStore}, copied into a project of its own), and Cut Master's gate
 * subscription/status.php and claim_free_map.php by the account's {@link SubscriptionStore} state.
 */
final class CutMasterArea {
    private static final String[] PART_KEYS = {"len", "wid", "dimension_unit", "num", "trun", "gazor",
            "grain_mode", "sl1", "sl2", "sw1", "sw2", "part_name", "groove_info", "note"};

    /** A received order imported by its workshop: the copy's project id and the revision copied. */
    private static final class Import {
        final String projectId; long revision;
        Import(String projectId) { this.projectId = projectId; }
    }

    private final BackendStandIn server;
    private final CutOrderStore projects;
    private final Map<String, Import> imports = new ConcurrentHashMap<>();

    private CutMasterArea(BackendStandIn server) { this.server = server; projects = CutOrderStore.of(server); }

    static void register(BackendStandIn server) {
        CutMasterArea area = new CutMasterArea(server);
        server.route(API + "cutmaster/project.php", area::project);
        server.route(API + "cutmaster/save_part.php", area::savePart);
        server.route(API + "cutmaster/import_received.php", area::importReceived);
        server.route(API + "subscription/status.php", area::status);
        server.route(API + "subscription/claim_free_map.php", area::claim);
    }

    /** The bearer's account, which must be the mobile the request names. */
    private Account caller(Call call, String mobile) throws Refused {
        Account account = server.bearer(call).account;
        if (!account.mobile.equals(mobile)) throw new Refused(error(403, "forbidden", "not your account"));
        return account;
    }

    private Reply project(Call call) throws Exception {
        CutOrderStore.Order order = projects.owned(call.param("project_id"), caller(call, call.param("mobile")));
        JSONObject project = new JSONObject();
        for (String key : new String[] {"nameproject", "dimansionsheet", "sheet_unit", "sheet", "ticknesssheet", "ticknessedge"})
            if (order.fields.containsKey(key)) project.put(key, order.fields.get(key));
        JSONArray items = new JSONArray();
        for (Map<String, String> part : order.partList()) {
            JSONObject item = new JSONObject().put("id", part.get("id"));
            for (String key : PART_KEYS) if (part.containsKey(key)) item.put(key, part.get(key));
            items.put(item);
        }
        return ok("project", project, "items", items);
    }

    private Reply savePart(Call call) throws Refused {
        CutOrderStore.Order order = projects.owned(call.required("project_id"), caller(call, call.field("mobile")));
        Map<String, String> part = order.parts.get(call.required("item_id"));
        if (part == null) return error(404, "part_not_found", "قطعه پیدا نشد.");
        boolean valid = call.field("grain_mode").matches("[0-2]") && call.field("turn").matches("[01]")
                && call.field("gazor").matches("[01]");
        for (String edge : new String[] {"sl1", "sl2", "sw1", "sw2"}) valid &= call.field(edge).matches("[0-5]");
        if (!valid) return error(422, "invalid_field", "grain_mode 0-2, turn and gazor 0/1, edges 0-5");
        part.put("part_name", call.required("part_name").trim());
        part.put("trun", call.field("turn"));
        for (String key : new String[] {"grain_mode", "gazor", "sl1", "sl2", "sw1", "sw2"}) part.put(key, call.field(key));
        part.put("groove_info", call.field("groove_info").trim());
        part.put("note", call.field("note").trim());
        return ok();
    }

    /**
     * Copies the sent cut order into a project of the workshop's own, once; a later sending (a new
     * received_revision) copies it again and says so.
     */
    private Reply importReceived(Call call) throws Refused {
        Account account = server.bearer(call).account;
        OrderStore.Order sent = server.orders.get(call.required("idsend"));
        if (sent == null || !account.mobile.equals(sent.workshop) || sent.workshopDeleted) {
            return error(404, "order_not_found", "سفارش دریافتی پیدا نشد.");
        }
        if (!"1".equals(sent.kind)) return json(object("ok", false, "message", "assembly_only"));
        CutOrderStore.Order source = projects.orders.get(sent.idproject);
        if (source == null) return error(404, "project_not_found", "سفارش فرستنده دیگر موجود نیست.");
        boolean newRevision;
        Import copy;
        synchronized (imports) {
            copy = imports.get(sent.idsend);
            newRevision = copy != null && copy.revision < sent.receivedRevision;
            if (copy == null) imports.put(sent.idsend, copy = new Import(account.mobile + BackendStandIn.digits(13)));
            if (copy.revision < sent.receivedRevision) {
                CutOrderStore.Order project = projects.create(copy.projectId, account.mobile);
                project.fields.putAll(source.fields);
                project.fields.put("mobile", account.mobile);
                project.parts.clear();
                for (Map<String, String> part : source.partList()) project.parts.put(part.get("id"), new ConcurrentHashMap<>(part));
                copy.revision = sent.receivedRevision;
            }
        }
        return ok("project_id", copy.projectId, "project_name", source.fields.getOrDefault("nameproject", ""),
                "new_revision", newRevision, "message", newRevision ? "نسخهٔ جدید این سفارش دریافت شد؛ قطعات به‌روز شدند." : "");
    }

    private Reply status(Call call) throws Refused {
        Account account = server.bearer(call).account;
        projects.owned(call.param("project_id"), account);
        return json(SubscriptionStore.status(account, call.param("project_id")));
    }

    /** Uses one free project unless the project is already claimed or a subscription is active; 402 when none is left. */
    private Reply claim(Call call) throws Exception {
        Account account = server.bearer(call).account;
        String projectId = new JSONObject(call.body.isEmpty() ? "{}" : call.body).optString("project_id", "");
        projects.owned(projectId, account);
        boolean active = SubscriptionStore.status(account, projectId).getBoolean("active_subscription");
        if (!active && !SubscriptionStore.claim(account, projectId)) {
            return json(402, object("ok", false, "requires_purchase", true,
                    "message", "سهمیه رایگان Cut Master تمام شده است؛ برای ادامه اشتراک تهیه کنید."));
        }
        return json(SubscriptionStore.status(account, projectId));
    }
}
