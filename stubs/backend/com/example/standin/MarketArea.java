/*
 * Routes each endpoint path to a handler that answers from memory: published designs and
 * single-use bridge tickets live in this class's two maps, while businesses, products, services,
 * customers and order requests come from the shared StorefrontStore, and most store reads and
 * writes run inside synchronized(store) blocks. Control runs in a fixed order: bridge_ticket
 * issues a ticket bound to the bearer's verified mobile, then auto_account, gallery_shop, orders
 * or request_create consume it through ticket(), which removes it on first lookup and refuses a
 * wrong scope or an expiry earlier than now(). The options, material_options and cabinet requests
 * also need the customer to have accepted the current terms version through accept_terms. A
 * request_create for a design quote must carry a design-scope ticket whose business and service
 * match the call. Refusals are thrown as Refused carrying a status-0 JSON body, and successes from
 * the storefront handlers carry status 1.
 */
package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.hash;
import static com.example.standin.BackendStandIn.hex;
import static com.example.standin.BackendStandIn.json;
import static com.example.standin.BackendStandIn.now;
import static com.example.standin.BackendStandIn.object;
import static com.example.standin.BackendStandIn.ok;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.StorefrontStore.Business;
import com.example.standin.StorefrontStore.Customer;
import com.example.standin.StorefrontStore.Product;
import com.example.standin.StorefrontStore.Request;
import com.example.standin.StorefrontStore.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the market's endpoints (part of the backend stand-in). This app's backend:
 * cabinet_ai/bridge_ticket.php (single-use tickets naming the signed-in, verified mobile) and
 * cabinet_ai/gallery_inspiration.php (published designs). The storefront API: cabinet_market/*
 * (auto_account, home, card_state, gallery_shop, orders and its actions, attachment), cards/like,
 * cards/save, cards/delete, follow/toggle, auth/accept_terms and public/request_create, over the
 * server's {@link StorefrontStore}. Secure payment is not rebuilt: pay answers the gateway page's
 * address and nothing is ever paid.
 */
public final class MarketArea {
    /** The storefront API's root. */
    static final String P = "/api/v1/";
    private static final int PAGE = 10;
    private static final String[] STATUS = {"pending", "در انتظار بررسی فروشنده", "accepted", "تأیید شده؛ پیش‌فاکتور صادر شد",
            "delivered", "تحویل شده", "completed", "انجام شده", "cancelled", "لغو شده",
            "fulfillment_approve", "شرایط جدید پذیرفته شد", "fulfillment_reject", "تغییر شرایط رد شد"};
    private static final String[] PICTURES = {
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAYAAABr5z2BAAAAF0lEQVR42mPwqt7+nxLMMGrAqAHDwwAA1NjcUDTh/6sAAAAASUVORK5CYII=",
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAYAAABr5z2BAAAAF0lEQVR42mPYXun1nxLMMGrAqAHDwwAALona0KB3YSIAAAAASUVORK5CYII=",
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAYAAABr5z2BAAAAF0lEQVR42mOIXxD1nxLMMGrAqAHDwwAAHW/CEGslIdkAAAAASUVORK5CYII="};

    /** A finished cabinet design of an account (a cabinet_ai job); published ones show in the gallery. */
    public static final class Design {
        public final String id, ownerMobile, style, image, plan;
        public int businessId;
        public boolean published;
        Design(String id, String ownerMobile, String style, String image, String plan) {
            this.id = id; this.ownerMobile = ownerMobile; this.style = style; this.image = image; this.plan = plan;
        }
    }

    /** A bridge ticket: who it names, for what, until when; used once. */
    private static final class Ticket {
        String mobile, scope, job = "", image = "", plan = "";
        long business, service, expiresAt;
    }

    private final BackendStandIn server;
    private final StorefrontStore store;
    public final Map<String, Design> designs = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    private MarketArea(BackendStandIn server) {
        this.server = server;
        store = server.storefront;
        String[] styles = {"modern", "classic", "minimal"};
        for (int i = 0; i < styles.length; i++) {
            Design design = design("09120000011", styles[i], "");
            design.businessId = i == 1 ? 12 : 11;
            design.published = true;
        }
    }

    static MarketArea register(BackendStandIn server) {
        MarketArea area = new MarketArea(server);
        server.route(API + "cabinet_ai/bridge_ticket.php", area::bridgeTicket);
        server.route(API + "cabinet_ai/gallery_inspiration.php", area::gallery);
        server.route(P + "cabinet_market/auto_account.php", area::autoAccount);
        server.route(P + "cabinet_market/home.php", area::home);
        server.route(P + "cabinet_market/card_state.php", area::cardState);
        server.route(P + "cards/like.php", call -> area.toggle(call, "like"));
        server.route(P + "follow/toggle.php", call -> area.toggle(call, "follow"));
        server.route(P + "cards/save.php", call -> area.toggle(call, "save"));
        server.route(P + "cards/delete.php", call -> area.toggle(call, "unsave"));
        server.route(P + "cabinet_market/gallery_shop.php", area::galleryShop);
        server.route(P + "cabinet_market/orders.php", area::orders);
        server.route(P + "cabinet_market/attachment.php", area::attachment);
        server.route(P + "auth/accept_terms.php", area::acceptTerms);
        server.route(P + "public/request_create.php", area::requestCreate);
        return area;
    }

    /** Adds a finished design of the account (what the design tool's job leaves on the server). */
    public Design design(String ownerMobile, String style, String plan) {
        Design design = new Design(hex(16), ownerMobile, style, PICTURES[designs.size() % PICTURES.length], plan);
        designs.put(design.id, design);
        return design;
    }

    // ---- this app's backend ----

    private Reply bridgeTicket(Call call) throws Refused {
        Account account = server.bearer(call).account;
        if (!account.mobileVerified) return error(403, "mobile_unverified", "mobile not verified");
        Ticket ticket = new Ticket();
        ticket.mobile = account.mobile;
        ticket.scope = call.required("scope");
        ticket.expiresAt = now() + 300;
        switch (ticket.scope) {
            case "auto_account":
                if ("connect".equals(call.field("intent")) && !"1".equals(call.field("consent")))
                    return error(403, "consent_required", "consent required");
                break;
            case "account":
                break;
            case "design":
                if (!"1".equals(call.field("consent"))) return error(403, "consent_required", "consent required");
                Design design = designs.get(call.required("job"));
                if (design == null || !design.ownerMobile.equals(account.mobile)) return error(404, "job_not_found", "no such design");
                ticket.job = design.id;
                ticket.image = design.image;
                ticket.plan = "1".equals(call.field("include_plan")) ? design.plan : "";
                ticket.business = Long.parseLong(call.required("business"));
                ticket.service = Long.parseLong(call.required("service"));
                break;
            default:
                return error(422, "invalid_field", "unknown scope");
        }
        String id = hex(24);
        tickets.put(id, ticket);
        return "design".equals(ticket.scope) ? ok("mobile", account.mobile, "ticket", id, "image", ticket.image, "plan", ticket.plan)
                : ok("mobile", account.mobile, "ticket", id);
    }

    /** Published designs, oldest first, six a page; POST JSON {followed[], mode}: following keeps only the followed shops' designs. */
    private Reply gallery(Call call) throws Exception {
        server.bearer(call);
        JSONObject filter = "POST".equals(call.method) && !call.body.isEmpty() ? new JSONObject(call.body) : new JSONObject();
        JSONArray followed = filter.optJSONArray("followed");
        List<Design> shown = new ArrayList<>();
        for (Design design : new ArrayList<>(designs.values())) {
            if (!design.published) continue;
            if ("following".equals(filter.optString("mode"))
                    && (followed == null || !followed.toString().matches(".*\\b" + design.businessId + "\\b.*"))) continue;
            shown.add(design);
        }
        int page = Math.max(1, call.param("page").matches("[0-9]{1,5}") ? Integer.parseInt(call.param("page")) : 1);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * 6; i < Math.min(shown.size(), page * 6); i++) {
            Design design = shown.get(i);
            items.put(object("id", design.id, "image", design.image, "style", design.style, "business_id", design.businessId));
        }
        return ok("items", items, "has_more", shown.size() > page * 6);
    }

    // ---- the storefront API ----

    private static Reply ok1(Object... pairs) {
        JSONObject body = object(pairs);
        try { body.put("status", 1); } catch (Exception e) { throw new IllegalStateException(e); }
        return json(body);
    }

    private static Reply fail(int status, String code, String message) {
        return json(status, object("status", 0, "error_code", code, "message", message));
    }

    /** Consumes a ticket of the scope; refused unless it exists and is fresh. */
    private Ticket ticket(String id, String scope) throws Refused {
        Ticket ticket = tickets.remove(id);
        if (ticket == null || !scope.equals(ticket.scope) || ticket.expiresAt < now())
            throw new Refused(fail(403, "bridge_ticket_invalid", "بلیت اتصال معتبر نیست."));
        return ticket;
    }

    private Customer customer(String username, String apiKey) throws Refused {
        Customer customer = store.customer(username, apiKey);
        if (customer == null) throw new Refused(fail(401, "invalid_customer_auth", "ورود پرواز معتبر نیست."));
        return customer;
    }

    private Customer customer(Call call) throws Refused { return customer(call.field("username"), call.field("api_key")); }

    /** The signed-in customer, or null when the call carries no credentials. */
    private Customer optional(Call call) throws Refused {
        return call.field("username").isEmpty() ? null : customer(call);
    }

    private Business business(String id) throws Refused {
        Business business = id.matches("[0-9]{1,9}") ? store.businesses.get(Integer.parseInt(id)) : null;
        if (business == null) throw new Refused(fail(404, "business_not_found", "کسب‌وکار پیدا نشد."));
        return business;
    }

    private Reply autoAccount(Call call) throws Refused {
        Ticket ticket = ticket(call.required("ticket"), "auto_account");
        Customer customer = store.customerOf(ticket.mobile);
        return ok1("username", customer.username, "api_key", customer.apiKey, "mobile", customer.mobile, "mobile_verified", 1);
    }

    private static JSONObject verification(Business business) {
        return object("known", 1, "identity", business.identity ? 1 : 0, "license", business.license ? 1 : 0,
                "enamad", business.enamad ? 1 : 0, "specialties", new JSONArray(business.specialties));
    }

    private static boolean has(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** Meters between two points (haversine). */
    private static int meters(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon1) * p / 2), 2);
        return (int) Math.round(12742000 * Math.asin(Math.sqrt(a)));
    }

    private Reply home(Call call) throws Exception {
        Customer customer = optional(call);
        String group = call.field("group"), query = call.field("q").trim();
        String mode = "1".equals(call.field("showcase")) ? call.field("mode") : "mixed";
        boolean makers = "1".equals(call.field("quote_only")) || "makers".equals(group);
        boolean located = call.field("lat").matches("-?[0-9.]+") && call.field("lon").matches("-?[0-9.]+");
        if (("following".equals(mode) || "saved".equals(mode)) && customer == null)
            return fail(401, "auth_required", "ابتدا حساب پرواز را متصل کنید.");
        int page = call.field("page").matches("[1-9][0-9]{0,4}") ? Integer.parseInt(call.field("page")) : 1;
        List<Business> shops = new ArrayList<>();
        JSONArray followed = new JSONArray();
        synchronized (store) {
            for (Business business : store.businesses.values()) {
                if (customer != null && business.followers.contains(customer.username)) followed.put(business.id);
                // materials: only the sellers of material, hardware, wood or machines.
                if (makers ? !business.maker : "materials".equals(group) ? !business.group.matches("mdf|hardware|wood|machines")
                        : !"all".equals(group) && !group.isEmpty() && !group.equals(business.group)) continue;
                if ("following".equals(mode) && !business.followers.contains(customer.username)) continue;
                if ("saved".equals(mode) && !business.saves.contains(customer.username)) continue;
                shops.add(business);
            }
            if ("recent".equals(mode)) shops.sort((a, b) -> b.id - a.id);
            if (located) {
                double lat = Double.parseDouble(call.field("lat")), lon = Double.parseDouble(call.field("lon"));
                shops.sort((a, b) -> meters(lat, lon, a.lat, a.lon) - meters(lat, lon, b.lat, b.lon));
            }
            JSONArray shopRows = new JSONArray(), productRows = new JSONArray(), serviceRows = new JSONArray();
            List<JSONObject> shopList = new ArrayList<>(), productList = new ArrayList<>(), serviceList = new ArrayList<>();
            // The suggestions the customer hid (follow/catalog_feedback) stay out of the lists.
            java.util.Set<String> hidden = customer == null ? java.util.Set.of() : store.hidden.getOrDefault(customer.username, java.util.Set.of());
            if (!"nearby".equals(mode) || located) for (Business business : shops) {
                JSONObject row = object("id", business.id, "maker", business.maker ? 1 : 0, "name", business.name,
                        "city", business.city, "image_url", business.logoUrl, "verification", verification(business),
                        "rating_avg", business.ratingAvg, "rating_count", business.ratingCount,
                        "can_build_quote", business.canBuildQuote ? 1 : 0,
                        "quote_unavailable_reason", business.canBuildQuote ? "" : "subscription_inactive",
                        "distance_m", located ? meters(Double.parseDouble(call.field("lat")), Double.parseDouble(call.field("lon")),
                                business.lat, business.lon) : JSONObject.NULL);
                if (query.isEmpty() || has(business.name + " " + business.city, query)) shopList.add(row);
                for (Product product : store.products.values()) {
                    if (product.businessId != business.id || !query.isEmpty() && !has(product.name + " " + business.name, query)
                            || hidden.contains("product:" + product.id)) continue;
                    productList.add(object("id", product.id, "shop_id", business.id, "shop_name", business.name,
                            "name", product.name, "price", product.price, "old_price", product.oldPrice > 0 ? product.oldPrice : JSONObject.NULL,
                            "price_type", "fixed", "image_url", "", "logo_url", business.logoUrl,
                            "verification", verification(business), "stock", product.stock == null ? JSONObject.NULL : product.stock,
                            "is_saved", customer != null && product.saves.contains(customer.username) ? 1 : 0,
                            "material_orderable", product.materialOrderable ? 1 : 0));
                }
                for (Service service : store.services.values()) {
                    if (service.businessId != business.id || !query.isEmpty() && !has(service.name + " " + business.name, query)
                            || hidden.contains("service:" + service.id)) continue;
                    serviceList.add(object("id", service.id, "shop_id", business.id, "shop_name", business.name,
                            "name", service.name, "price", service.price, "old_price", JSONObject.NULL,
                            "price_type", service.priceType, "image_url", "", "logo_url", business.logoUrl,
                            "verification", verification(business),
                            "is_saved", customer != null && service.saves.contains(customer.username) ? 1 : 0, "material_orderable", 0));
                }
            }
            boolean more = false;
            for (Object[] pair : new Object[][] {{shopList, shopRows}, {productList, productRows}, {serviceList, serviceRows}}) {
                @SuppressWarnings("unchecked") List<JSONObject> all = (List<JSONObject>) pair[0];
                for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) ((JSONArray) pair[1]).put(all.get(i));
                more |= all.size() > page * PAGE;
            }
            return ok1("has_more", more, "personalized", customer != null && followed.length() > 0, "location_used", located,
                    "location_required", "nearby".equals(mode) && !located, "followed_business_ids", followed,
                    "quote_listing_version", 3, "shops", shopRows, "products", makers ? new JSONArray() : productRows,
                    "services", makers ? new JSONArray() : serviceRows);
        }
    }

    private JSONObject cardOf(Business business, Customer customer) {
        return object("business_id", business.id, "is_liked", business.likes.contains(customer.username) ? 1 : 0,
                "is_following", business.followers.contains(customer.username) ? 1 : 0,
                "is_saved", business.saves.contains(customer.username) ? 1 : 0, "likes_count", business.likes.size(),
                "followers_count", business.followers.size(), "saves_count", business.saves.size());
    }

    private Reply cardState(Call call) throws Refused {
        Customer customer = customer(call);
        String[] ids = call.required("business_ids").split(",");
        if (ids.length > 48) return fail(422, "too_many_ids", "at most 48 ids");
        JSONArray cards = new JSONArray();
        synchronized (store) {
            for (String id : ids) {
                Business business = id.trim().matches("[0-9]{1,9}") ? store.businesses.get(Integer.parseInt(id.trim())) : null;
                if (business != null) cards.put(cardOf(business, customer));
            }
        }
        return ok1("cards", cards);
    }

    /** like (action like|unlike), follow (action follow|unfollow), save, unsave (mode=unsave). */
    private Reply toggle(Call call, String kind) throws Exception {
        Customer customer = customer(call);
        Business business = business(call.required("business_id"));
        String action = call.field("action");
        synchronized (store) {
            switch (kind) {
                case "like":
                    if (!action.equals("like") && !action.equals("unlike")) return fail(422, "invalid_action", "نامعتبر");
                    if (action.equals("like")) business.likes.add(customer.username); else business.likes.remove(customer.username);
                    break;
                case "follow":
                    if (!action.equals("follow") && !action.equals("unfollow")) return fail(422, "invalid_action", "نامعتبر");
                    if (business.ownerMobile.equals(customer.mobile)) return fail(409, "own_business", "کسب‌وکار خودتان را نمی‌توانید دنبال کنید.");
                    if (action.equals("follow")) business.followers.add(customer.username); else business.followers.remove(customer.username);
                    break;
                case "save":
                    business.saves.add(customer.username);
                    break;
                default:
                    if (!"unsave".equals(call.field("mode"))) return fail(422, "invalid_mode", "نامعتبر");
                    business.saves.remove(customer.username);
            }
            JSONObject state = cardOf(business, customer);
            state.put("status", 1);
            return json(state);
        }
    }

    private Reply galleryShop(Call call) throws Exception {
        String action = call.field("action");
        if (action.isEmpty()) {
            Business business = business(call.required("business_id"));
            return ok1("shop", object("id", business.id, "name", business.name, "logo_url", business.logoUrl,
                    "verification", verification(business)));
        }
        Customer customer = customer(call);
        ticket(call.required("account_ticket"), "account");
        if ("mine".equals(action)) {
            JSONArray items = new JSONArray();
            synchronized (store) {
                for (Business business : store.businesses.values())
                    if (business.ownerMobile.equals(customer.mobile)) items.put(object("id", business.id, "name", business.name));
            }
            return ok1("items", items);
        }
        if (!"proof".equals(action)) return fail(422, "invalid_action", "نامعتبر");
        Business business = business(call.required("business_id"));
        Design design = designs.get(call.required("job_id"));
        if (!business.ownerMobile.equals(customer.mobile)) return fail(403, "not_owner", "این کسب‌وکار متعلق به شما نیست.");
        if (design == null || !design.ownerMobile.equals(customer.mobile)) return fail(404, "job_not_found", "طرح پیدا نشد.");
        if (!"1".equals(call.field("consent"))) return fail(403, "consent_required", "اجازه لازم است.");
        return ok1("ticket", hash(design.id + ":" + business.id + ":" + customer.username));
    }

    // ---- orders ----

    private static String title(String status) {
        for (int i = 0; i < STATUS.length; i += 2) if (STATUS[i].equals(status)) return STATUS[i + 1];
        return status;
    }

    private static String notice(Business business) {
        return "پرداخت پیش از تأیید فروشنده انجام نمی‌شود؛ مشخصات سفارش را با " + business.name + " تطبیق دهید.";
    }

    private static String code(String text) { return hash(text).substring(0, 12); }

    private static String priceCode(Product product) { return code(product.id + ":" + product.price + ":" + product.stock); }

    private boolean owns(Customer customer, Request request) {
        Business business = store.businesses.get(request.businessId);
        return business != null && business.ownerMobile.equals(customer.mobile);
    }

    private String itemName(Request request) {
        Object item = "product".equals(request.type) ? store.products.get(request.itemId) : store.services.get(request.itemId);
        return item instanceof Product ? ((Product) item).name : item instanceof Service ? ((Service) item).name : "";
    }

    private Object total(Request request) { return request.grandTotal == null ? JSONObject.NULL : request.grandTotal; }

    private Request own(Customer customer, Call call) throws Refused {
        String id = call.required("request_id");
        Request request = id.matches("[0-9]{1,18}") ? store.requests.get(Long.parseLong(id)) : null;
        if (request == null || !request.customerUsername.equals(customer.username)) throw new Refused(fail(404, "order_not_found", "سفارش پیدا نشد."));
        return request;
    }

    private Reply orders(Call call) throws Exception {
        Customer customer = customer(call);
        Ticket ticket = ticket(call.required("account_ticket"), "account");
        if (!ticket.mobile.equals(customer.mobile)) return fail(403, "bridge_ticket_invalid", "بلیت به این حساب تعلق ندارد.");
        String action = call.required("action");
        synchronized (store) {
            switch (action) {
                case "unread": {
                    int buyer = 0, seller = 0;
                    for (Request request : store.requests.values()) {
                        if (request.customerUsername.equals(customer.username) && !request.customerRead) buyer++;
                        if (owns(customer, request) && !request.sellerRead) seller++;
                    }
                    return ok1("unread", buyer + seller, "buyer_unread", buyer, "seller_unread", seller);
                }
                case "terms":
                    return ok1("title", "توافق‌نامه پرواز", "text", "سفارش‌ها میان خریدار و فروشنده ثبت می‌شوند؛ پرواز واسط ثبت و پرداخت امن است.",
                            "version", StorefrontStore.TERMS_VERSION);
                case "material_options": {
                    terms(customer);
                    Business business = business(call.required("business_id"));
                    Product product = store.products.get(Integer.parseInt(call.required("item_id")));
                    if (product == null || product.businessId != business.id || !product.materialOrderable)
                        return fail(404, "item_not_found", "کالا قابل سفارش نیست.");
                    return ok1("item_name", product.name, "maker_name", business.name, "verification", verification(business),
                            "warning", "نوع، ابعاد و واحد فروش را پیش از ثبت بررسی کنید.", "price", product.price,
                            "stock", product.stock == null ? JSONObject.NULL : product.stock, "payment_mode", business.paymentMode,
                            "secure_available", business.secureAvailable ? 1 : 0, "notice", notice(business),
                            "notice_code", code(notice(business)), "price_code", priceCode(product));
                }
                case "options": {
                    terms(customer);
                    Business business = business(call.required("business_id"));
                    if (!business.maker || !business.canBuildQuote) return fail(409, "quote_unavailable", "این کابینت‌ساز فعلاً سفارش ساخت نمی‌پذیرد.");
                    JSONArray services = new JSONArray();
                    for (Service service : store.services.values())
                        if (service.businessId == business.id)
                            services.put(object("id", service.id, "name", service.name, "requires_customer_address", service.requiresCustomerAddress ? 1 : 0));
                    return ok1("maker_name", business.name, "verification", verification(business), "warning", "",
                            "services", services, "direct_quote", 0, "payment_mode", business.paymentMode,
                            "secure_available", business.secureAvailable ? 1 : 0, "notice", notice(business), "notice_code", code(notice(business)));
                }
                case "list": case "received": case "compare": case "inbox":
                    return list(customer, call, action);
                case "detail":
                    return detail(own(customer, call));
                case "received_detail": {
                    String id = call.required("request_id");
                    Request request = id.matches("[0-9]{1,18}") ? store.requests.get(Long.parseLong(id)) : null;
                    if (request == null || !owns(customer, request)) return fail(404, "order_not_found", "سفارش پیدا نشد.");
                    return ok1("order", row(request, false).put("quantity", request.quantity).put("customer_note", request.customerNote)
                            .put("has_design", request.cabinetImage.isEmpty() ? 0 : 1));
                }
                case "cancel": return change(own(customer, call), "pending", "cancelled");
                case "complete": return change(own(customer, call), "delivered", "completed");
                case "request_cancel": {
                    Request request = own(customer, call);
                    String reason = call.required("reason_text");
                    if (!"accepted".equals(request.status) || request.cancelRequested) return fail(409, "not_allowed", "درخواست کنسلی ممکن نیست.");
                    request.cancelRequested = true;
                    request.cancelReason = reason;
                    request.sellerRead = false;
                    return ok1();
                }
                case "fulfillment_decide": {
                    Request request = own(customer, call);
                    String decision = call.required("decision");
                    if (request.proposedTerms == null || !String.valueOf(request.changeId).equals(call.field("change_id"))
                            || !decision.matches("approve|reject")) return fail(409, "change_not_found", "پیشنهاد تغییر پیدا نشد.");
                    if ("approve".equals(decision)) request.fulfillment = request.proposedTerms;
                    request.proposedTerms = null;
                    request.history.add(new String[] {"fulfillment_" + decision, String.valueOf(now())});
                    return ok1();
                }
                case "pay": {
                    Request request = own(customer, call);
                    if (!canPay(request)) return fail(409, "not_payable", "این سفارش قابل پرداخت نیست.");
                    String gateway = call.required("gateway_code");
                    if (!"sep".equals(gateway)) return fail(422, "invalid_gateway", "درگاه نامعتبر است.");
                    // The gateway is not rebuilt: its page's address only; nothing is paid.
                    return ok1("payment_url", "https://market.example/api/v1/business/secure_payment/pay.php?request_id="
                            + request.id + "&gateway=" + gateway + "&token=" + hex(16));
                }
                default:
                    return fail(422, "invalid_action", "عملیات نامعتبر است.");
            }
        }
    }

    private void terms(Customer customer) throws Refused {
        if (customer.termsVersion < StorefrontStore.TERMS_VERSION) throw new Refused(fail(403, "terms_required", "ابتدا توافق‌نامه پرواز را بپذیرید."));
    }

    private static boolean canPay(Request request) {
        return "secure".equals(request.paymentChoice) && "accepted".equals(request.status) && request.grandTotal != null;
    }

    private Reply change(Request request, String from, String to) {
        if (!from.equals(request.status)) return fail(409, "not_allowed", "این تغییر در وضعیت فعلی ممکن نیست.");
        request.status = to;
        request.sellerRead = false;
        request.history.add(new String[] {to, String.valueOf(now())});
        return ok1();
    }

    private JSONObject row(Request request, boolean buyer) {
        Business business = store.businesses.get(request.businessId);
        return object("id", request.id, "maker_name", business == null ? "" : business.name, "item_name", itemName(request),
                "status_title", title(request.status), "customer_is_read", request.customerRead ? 1 : 0,
                "is_read", request.sellerRead ? 1 : 0, "grand_total", total(request),
                "seen", (buyer ? request.customerRead : request.sellerRead) ? 1 : 0, "recipient_role", buyer ? "buyer" : "seller",
                "specialized", request.cabinetJob.isEmpty() && !"asan_material_order".equals(request.action) ? 0 : 1);
    }

    /** list (kind all|design|material), received, compare (job) and inbox, newest first; 20 a page below before. */
    private Reply list(Customer customer, Call call, String action) throws Exception {
        long before = call.field("before").matches("[0-9]{1,18}") ? Long.parseLong(call.field("before")) : 0;
        String kind = call.field("kind");
        List<JSONObject> rows = new ArrayList<>();
        List<Request> all = new ArrayList<>(store.requests.values());
        java.util.Collections.reverse(all);
        for (Request request : all) {
            boolean buyer = request.customerUsername.equals(customer.username), seller = owns(customer, request);
            boolean design = !request.cabinetJob.isEmpty(), material = "asan_material_order".equals(request.action);
            if (before > 0 && request.id >= before) continue;
            if ("received".equals(action) ? seller : "inbox".equals(action) ? buyer || seller
                    : "compare".equals(action) ? buyer && design && request.cabinetJob.equals(call.required("job"))
                    : buyer && ("design".equals(kind) ? design : !"material".equals(kind) || material)) {
                JSONObject row = row(request, !"received".equals(action) && buyer);
                if ("compare".equals(action)) row.put("payment_method_title", "secure".equals(request.paymentChoice) ? "پرداخت امن" : "توافقی");
                rows.add(row);
            }
        }
        if ("inbox".equals(action)) rows.sort((a, b) -> a.optInt("seen") - b.optInt("seen"));
        JSONArray orders = new JSONArray();
        for (int i = 0; i < Math.min(20, rows.size()); i++) orders.put(rows.get(i));
        return ok1("orders", orders, "has_more", rows.size() > 20);
    }

    private Reply detail(Request request) throws Exception {
        request.customerRead = true;
        Business business = store.businesses.get(request.businessId);
        boolean secure = "secure".equals(request.paymentChoice);
        JSONObject payment = object("enabled", secure ? 1 : 0, "state_title", "پرداخت نشده", "can_pay", canPay(request) ? 1 : 0,
                "gateways", new JSONArray().put(object("code", "sep", "title", "درگاه امن پرواز")),
                "fulfillment", request.fulfillment == null ? JSONObject.NULL : new JSONObject(request.fulfillment),
                "fulfillment_change", request.proposedTerms == null ? JSONObject.NULL : object("id", request.changeId,
                        "reason", request.changeReason, "proposed_terms", new JSONObject(request.proposedTerms)),
                "can_decide_fulfillment_change", request.proposedTerms == null ? 0 : 1);
        String mode = "pending".equals(request.status) ? "direct_cancel" : "accepted".equals(request.status) && !request.cancelRequested
                ? "request_cancel" : "delivered".equals(request.status) ? "confirm_complete" : "";
        JSONArray history = new JSONArray();
        for (String[] row : request.history) history.put(object("status_title", title(row[0]), "created_at", row[1]));
        return ok1("request", object("status_title", title(request.status), "item_name", itemName(request),
                        "customer_note", request.customerNote, "request_action", request.action, "quantity", request.quantity),
                "business", object("name", business.name), "verification", verification(business),
                "document", request.grandTotal == null ? JSONObject.NULL : object("document_number", "PF-" + request.id,
                        "grand_total", request.grandTotal, "payment_method_title", secure ? "پرداخت امن" : "توافقی",
                        "valid_until", "", "seller_note", ""),
                "secure_payment", payment,
                "customer_action", object("message", mode.isEmpty() ? "اقدامی لازم نیست." : "", "allowed", !mode.isEmpty(), "mode", mode),
                "cancellation", request.cancelRequested ? object("status_title", "در انتظار پاسخ فروشنده", "decision_note", request.cancelReason) : JSONObject.NULL,
                "history", history);
    }

    private Reply attachment(Call call) throws Refused {
        Customer customer = customer(call);
        String id = call.required("request_id");
        synchronized (store) {
            Request request = id.matches("[0-9]{1,18}") ? store.requests.get(Long.parseLong(id)) : null;
            if (request == null || !request.customerUsername.equals(customer.username) && !owns(customer, request))
                return fail(404, "order_not_found", "سفارش پیدا نشد.");
            if (request.cabinetImage.isEmpty()) return fail(404, "no_attachment", "پیوستی ندارد.");
            return ok1("image", request.cabinetImage, "plan_text", request.cabinetPlan);
        }
    }

    private Reply acceptTerms(Call call) throws Refused {
        Customer customer = customer(call);
        if (!String.valueOf(StorefrontStore.TERMS_VERSION).equals(call.field("terms_version")))
            return fail(409, "terms_version_changed", "توافق‌نامه به‌روزرسانی شده است.");
        synchronized (store) { customer.termsVersion = StorefrontStore.TERMS_VERSION; }
        return ok1();
    }

    /**
     * A customer's request for one product or service of a business (the market's design quote
     * and material order carry their cabinet_* fields and need the accepted terms). A repeated
     * client_token for the same item gives the request made first.
     */
    private Reply requestCreate(Call call) throws Exception {
        Customer customer = customer(call.field("customer_username").isEmpty() ? call.field("username") : call.field("customer_username"),
                call.field("customer_api_key").isEmpty() ? call.field("api_key") : call.field("customer_api_key"));
        Business business = business(call.required("business_id"));
        String type = call.required("request_type"), item = call.required("item_id");
        String quantity = call.field("quantity").isEmpty() ? "1" : call.field("quantity");
        if (!quantity.matches("[1-9][0-9]{0,2}")) return fail(422, "invalid_quantity", "تعداد باید بین ۱ و ۹۹۹ باشد.");
        String name = call.required("customer_name").trim();
        if (!call.field("customer_mobile").equals(customer.mobile)) return fail(422, "invalid_mobile", "شماره موبایل با حساب یکی نیست.");
        synchronized (store) {
            Product product = "product".equals(type) ? store.products.get(Integer.parseInt(item)) : null;
            Service service = "service".equals(type) ? store.services.get(Integer.parseInt(item)) : null;
            if ((product == null || product.businessId != business.id) && (service == null || service.businessId != business.id))
                return fail(404, "item_not_found", "مورد درخواست پیدا نشد.");
            if (service != null && service.requiresCustomerAddress && call.field("customer_address").trim().isEmpty())
                return fail(422, "address_required", "آدرس لازم است.");
            String token = call.field("client_token"), job = "";
            for (Request earlier : store.requests.values())
                if (earlier.customerUsername.equals(customer.username) && !token.isEmpty() && earlier.clientToken.equals(token)
                        && earlier.itemId == Integer.parseInt(item) && earlier.businessId == business.id
                        && !call.field("cabinet_design_ticket").isEmpty() == !earlier.cabinetJob.isEmpty()) return ok1("request_id", earlier.id);
            boolean cabinet = !call.field("cabinet_design_ticket").isEmpty() || !call.field("cabinet_material_ticket").isEmpty();
            if (cabinet) {
                terms(customer);
                if (!"1".equals(call.field("cabinet_consent"))) return fail(403, "consent_required", "اجازه ارسال لازم است.");
                if (!code(notice(business)).equals(call.field("cabinet_notice"))) return fail(409, "notice_changed", "پیام آگاهی تغییر کرده است.");
                if (!business.paymentMode.equals(call.field("cabinet_payment_mode"))) return fail(409, "payment_changed", "شرایط پرداخت تغییر کرده است.");
            }
            String choice = call.field("secure_payment_choice").isEmpty() ? "direct" : call.field("secure_payment_choice");
            if ("secure".equals(choice) && !business.secureAvailable || "required".equals(business.paymentMode) && !"secure".equals(choice))
                return fail(409, "payment_changed", "شرایط پرداخت تغییر کرده است.");
            Ticket ticket = null;
            if (!call.field("cabinet_design_ticket").isEmpty()) {
                ticket = ticket(call.field("cabinet_design_ticket"), "design");
                if (!ticket.mobile.equals(customer.mobile) || ticket.business != business.id || service == null || ticket.service != service.id)
                    return fail(403, "bridge_ticket_invalid", "بلیت طرح به این درخواست تعلق ندارد.");
                if (!business.maker || !business.canBuildQuote) return fail(409, "quote_unavailable", "این کابینت‌ساز فعلاً سفارش ساخت نمی‌پذیرد.");
                job = ticket.job;
            } else if (!call.field("cabinet_material_ticket").isEmpty()) {
                Ticket account = ticket(call.field("cabinet_material_ticket"), "account");
                if (!account.mobile.equals(customer.mobile) || product == null || !product.materialOrderable)
                    return fail(403, "bridge_ticket_invalid", "بلیت به این درخواست تعلق ندارد.");
                if (!priceCode(product).equals(call.field("material_price_code"))) return fail(409, "price_changed", "قیمت یا موجودی تغییر کرده است.");
            }
            if (product != null && product.stock != null && Integer.parseInt(quantity) > product.stock)
                return fail(409, "price_changed", "موجودی کافی نیست.");
            Request request = store.request(business.id, Integer.parseInt(item), type, customer.username);
            request.quantity = Integer.parseInt(quantity);
            request.customerName = name;
            request.customerMobile = customer.mobile;
            request.customerAddress = call.field("customer_address").trim();
            request.customerNote = call.field("customer_note").trim();
            request.clientToken = token;
            request.paymentChoice = choice;
            request.itemName = product != null ? product.name : service.name;
            request.catalogItemType = product != null ? product.itemType : "";
            request.unitPrice = product != null ? product.price : service.price;
            request.totalPrice = request.unitPrice * request.quantity;
            if (ticket != null) {
                request.cabinetJob = job;
                request.cabinetImage = ticket.image;
                request.cabinetPlan = ticket.plan;
                request.action = "asan_design_quote";
            } else if (!call.field("cabinet_material_ticket").isEmpty()) {
                request.action = "asan_material_order";
            }
            return ok1("request_id", request.id);
        }
    }
}
