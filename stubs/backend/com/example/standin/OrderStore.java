package com.example.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's one store of workshop orders (part of the backend stand-in): a record per
 * sent order, keyed by its idsend. The endpoint that sends a cut order (legacy androidapp15) calls
 * {@link #send}; the order lists and changes (orders/*.php) and the import of a received order read
 * and change the same records. Revisions: status_revision rises when the workshop changes the
 * state (news for the sender), received_revision each time the order is sent (news for the
 * workshop); each side's seen revision is the last one it acknowledged.
 */
public final class OrderStore {
    public static final class Order {
        public final String idsend, sender;
        public String workshop, idproject, idprojecttable, kind, nameproject, shopname, date1, date2, hour;
        public String state = "1";
        public long statusRevision, senderSeen, receivedRevision, workshopSeen;
        public boolean senderDeleted, workshopDeleted;
        Order(String idsend, String sender) { this.idsend = idsend; this.sender = sender; }

        /** Not while the workshop works on it (states 2-4). */
        public boolean canDelete() { return !state.matches("[234]"); }
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();

    /**
     * Sends (or sends again) an order from the sender's mobile with androidapp15's fields: id,
     * idproject, idprojecttable, kind, nameproject, mobilepishfarz, shopnamef, date1, date2, hourse.
     * Sending again reopens it for both sides at state 1 and raises received_revision.
     */
    public synchronized Order send(String senderMobile, Map<String, String> form) {
        Order order = orders.computeIfAbsent(form.get("id"), id -> new Order(id, senderMobile));
        order.workshop = form.getOrDefault("mobilepishfarz", "");
        order.idproject = form.getOrDefault("idproject", "");
        order.idprojecttable = form.getOrDefault("idprojecttable", "");
        order.kind = form.getOrDefault("kind", "1");
        order.nameproject = form.getOrDefault("nameproject", "");
        order.shopname = form.getOrDefault("shopnamef", "");
        order.date1 = form.getOrDefault("date1", "");
        order.date2 = form.getOrDefault("date2", "");
        order.hour = form.getOrDefault("hourse", "");
        order.state = "1";
        order.senderDeleted = false;
        order.workshopDeleted = false;
        order.receivedRevision++;
        return order;
    }

    public synchronized Order get(String idsend) { return orders.get(idsend); }

    /** The orders a mobile sent ("sent") or received ("received") and still keeps, newest first. */
    public synchronized List<Order> list(String mobile, String direction) {
        List<Order> result = new ArrayList<>();
        for (Order order : orders.values()) {
            if ("sent".equals(direction) ? mobile.equals(order.sender) && !order.senderDeleted
                    : mobile.equals(order.workshop) && !order.workshopDeleted) result.add(0, order);
        }
        return result;
    }

    /** The direction's revision of an order and its seen revision, read or raised together. */
    public synchronized long seen(Order order, String direction, long revision) {
        if ("sent".equals(direction)) return order.senderSeen = Math.max(order.senderSeen, Math.min(revision, order.statusRevision));
        return order.workshopSeen = Math.max(order.workshopSeen, Math.min(revision, order.receivedRevision));
    }

    /** How many of the mobile's orders in the direction have news it has not seen. */
    public synchronized int unseen(String mobile, String direction) {
        int count = 0;
        for (Order order : list(mobile, direction)) {
            if ("sent".equals(direction) ? order.statusRevision > order.senderSeen
                    : order.receivedRevision > order.workshopSeen) count++;
        }
        return count;
    }
}
