package com.example.standin;

import static com.example.standin.BackendStandIn.error;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Refused;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's cut orders and their parts (part of the backend stand-in): one store read and
 * written by the cut-order endpoints (legacy androidapp4-12) and by cutmaster/*. Fields keep the
 * names the server returns: a project's nameproject, dimansionsheet, sheet_unit, sheet, ticknesssheet,
 * ticknessedge, ...; a part's id, len, wid, dimension_unit, num, trun (written as "turn"), gazor,
 * sl1, sl2, sw1, sw2 and Cut Master's part_name, grain_mode, groove_info, note.
 */
public final class CutOrderStore {
    private static final Map<BackendStandIn, CutOrderStore> STORES = new ConcurrentHashMap<>();

    /** One cut order: its owner's mobile, header fields and parts in the order they were added. */
    public static final class Order {
        public final String id, mobile;
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        public final Map<String, Map<String, String>> parts = Collections.synchronizedMap(new LinkedHashMap<>());
        Order(String id, String mobile) { this.id = id; this.mobile = mobile; }

        /** The parts in order (piece codes are numbered by position). */
        public List<Map<String, String>> partList() {
            synchronized (parts) { return new ArrayList<>(parts.values()); }
        }
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    /** The store of a running stand-in. */
    public static CutOrderStore of(BackendStandIn server) { return STORES.computeIfAbsent(server, s -> new CutOrderStore()); }

    /** The order with this id, created for the mobile when new. */
    public Order create(String id, String mobile) { return orders.computeIfAbsent(id, key -> new Order(key, mobile)); }

    /** The order with this id if the account owns it, otherwise 404. */
    public Order owned(String id, Account account) throws Refused {
        Order order = orders.get(id);
        if (order == null || !order.mobile.equals(account.mobile)) {
            throw new Refused(error(404, "project_not_found", "سفارش پیدا نشد."));
        }
        return order;
    }
}
