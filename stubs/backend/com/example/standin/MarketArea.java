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
import com.example.standin.MarketStore.Business;
import com.example.standin.MarketStore.Product;
import com.example.standin.MarketStore.Request;
import com.example.standin.MarketStore.Service;
import com.example.standin.MarketStore.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the market's endpoints (part of the backend stand-in). This app's backend:
 * cabinet_ai/bridge_ticket.php (single-use tickets naming the signed-in, verified mobile) and
 * cabinet_ai/gallery_inspiration.php (published designs). The storefront API: cabinet_market/*
 * (auto_account, home, card_state, gallery_shop, orders and its actions, attachment), cards/like,
 * cards/save, cards/delete, follow/toggle, auth/accept_terms and public/request_create (the market's
 * requests), over the server's {@link MarketStore}, with the market-only facts kept beside it here.
 * Secure payment is not rebuilt: pay answers the gateway page's address and nothing is ever paid.
 */
public final class MarketArea {
    /** The storefront API's root. */
    static final String P = "/api/v1/";
    private static final int PAGE = 10;
    /** The version of the storefront terms a customer must have accepted to send the market's requests. */
    static final int TERMS_VERSION = 3;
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

    /** What the market lists of a business beside the store's record: its group, maker facts and card counts. */
    public static final class Shop {
        public String group = "", paymentMode = "optional";
        public boolean maker, canBuildQuote;
        public final List<String> specialties = new ArrayList<>();
        public final Set<String> likes = new LinkedHashSet<>(), saves = new LinkedHashSet<>();
    }

    /** What the market keeps of a request beside the store's record. */
    public static final class Cabinet {
        /** asan_design_quote, asan_material_order or "" (a plain storefront request). */
        public String action = "", job = "", image = "", plan = "", clientToken = "", cancelReason = "", changeReason = "";
        public boolean sellerRead, cancelRequested;
        /** The agreed fulfilment terms and a change the business proposed (method, location, start_at, …). */
        public Map<String, String> fulfillment, proposedTerms;
        public long changeId;
        public final List<String[]> history = new ArrayList<>();
    }

    /** A bridge ticket: who it names, for what, until when; used once. */
    private static final class Ticket {
        String mobile, scope, job = "", image = "", plan = "";
        long business, service, expiresAt;
    }

    private final BackendStandIn server;
    private final MarketStore store;
    public final Map<String, Design> designs = new ConcurrentHashMap<>();
    public final Map<Integer, Shop> shops = new ConcurrentHashMap<>();
    public final Map<Long, Cabinet> cabinet = new ConcurrentHashMap<>();
    /** Products orderable as cabinet material; services that need the customer's address. */
    public final Set<Integer> materials = ConcurrentHashMap.newKeySet(), addressed = ConcurrentHashMap.newKeySet();
    /** The storefront terms version each username accepted. */
    private final Map<String, Integer> terms = new ConcurrentHashMap<>();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    private MarketArea(BackendStandIn server) {
        this.server = server;
        store = server.market;
        synchronized (store) {
            Business maker = seed(11, "کابینت نوین", "تهران", "makers", 35.70, 51.40);
            maker.owner = "u09120000011"; maker.identityVerified = true; maker.licenseVerified = true;
            shops.get(11).specialties.add("کابینت آشپزخانه");
            addressed.add(service(maker, "ساخت کابینت آشپزخانه", 25_000_000).id);
            service(maker, "مشاوره و طراحی", 500_000);
            Business second = seed(12, "چوب و هنر", "کرج", "makers", 35.84, 50.99);
            second.identityVerified = true;
            addressed.add(service(second, "ساخت کمد و کابینت", 18_000_000).id);
            Business mdf = seed(21, "بازرگانی ام‌دی‌اف پارس", "تهران", "mdf", 35.69, 51.42);
            mdf.enamadVerified = true; mdf.identityVerified = true;
            product(mdf, "ورق MDF سفید ۱۶ میل", 1_450_000, 40, true);
            product(mdf, "ورق MDF های‌گلاس ۱۶ میل", 2_300_000, 12, true);
            Business hardware = seed(31, "یراق‌آلات آریا", "اصفهان", "hardware", 32.65, 51.67);
            product(hardware, "لولای آرام‌بند مارکت", 85_000, 500, true);
            product(hardware, "ریل ساچمه‌ای ۴۵ سانت", 240_000, null, false);
        }
        String[] styles = {"modern", "classic", "minimal"};
        for (int i = 0; i < styles.length; i++) {
            Design design = design("09120000011", styles[i], "");
            design.businessId = i == 1 ? 12 : 11;
            design.published = true;
        }
    }

    private Business seed(int id, String name, String city, String group, double lat, double lon) {
        Business business = new Business(id, name);
        business.city = city; business.province = city; business.latitude = lat; business.longitude = lon;
        business.mobile = "0912000" + String.format(Locale.ROOT, "%04d", id);
        store.businesses.put(id, business);
        Shop shop = shop(id);
        shop.group = group; shop.maker = shop.canBuildQuote = "makers".equals(group);
        return business;
    }

    private Service service(Business business, String name, long price) {
        Service service = new Service(store.newId(), business.id, name);
        service.price = price;
        store.services.put(service.id, service);
        return service;
    }

    private void product(Business business, String name, long price, Integer stock, boolean material) {
        Product product = new Product(store.newId(), business.id, name);
        product.price = price; product.stock = stock;
        store.products.put(product.id, product);
        if (material) materials.add(product.id);
    }

    /** The market's facts of a business (a business the market never listed is a plain shop). */
    public Shop shop(int id) { return shops.computeIfAbsent(id, key -> new Shop()); }

    private Cabinet cabinet(Request request) { return cabinet.computeIfAbsent(request.id, key -> new Cabinet()); }

    static MarketArea register(BackendStandIn server) {
        MarketArea area = new MarketArea(server);
        server.route(API + "cabinet_ai/bridge_ticket.php", area::bridgeTicket);
        server.route(API + "cabinet_ai/gallery_inspiration.php", area::gallery);
        server.route(P + "cabinet_market/auto_account.php", area::autoAccount);
        server.route(P + "cabinet_market/home.php", area::home);
        server.route(P + "cabinet_market/card_state.php", area::cardState);
        server.route(P + "cards/like.php", call -> area.toggle(call, "like"));
        // The storefront area's follow/toggle.php, when it has one, works on the same followers.
        server.routes.putIfAbsent(P + "follow/toggle.php", call -> area.toggle(call, "follow"));
        server.route(P + "cards/save.php", call -> area.toggle(call, "save"));
        server.route(P + "cards/delete.php", call -> area.toggle(call, "unsave"));
        server.route(P + "cabinet_market/gallery_shop.php", area::galleryShop);
        server.route(P + "cabinet_market/orders.php", area::orders);
        server.route(P + "cabinet_market/attachment.php", area::attachment);
        server.route(P + "auth/accept_terms.php", area::acceptTerms);
        // The market's requests (a design ticket or a material ticket) are made here; any other
        // request goes to the storefront area's request_create.php when it has one.
        BackendStandIn.Handler plain = server.routes.get(P + "public/request_create.php");
        server.route(P + "public/request_create.php", call -> plain == null || call.field("cabinet_design_ticket")
                .length() + call.field("cabinet_material_ticket").length() > 0 ? area.requestCreate(call) : plain.handle(call));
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

    /** Published designs, six a page; POST JSON {followed[], mode}: following keeps only the followed shops' designs. */
    private Reply gallery(Call call) throws Exception {
        server.bearer(call);
        JSONObject filter = "POST".equals(call.method) && !call.body.isEmpty() ? new JSONObject(call.body) : new JSONObject();
        JSONArray followed = filter.optJSONArray("followed");
        List<Design> shown = new ArrayList<>();
        for (Design design : designs.values()) {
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

    private User customer(String username, String apiKey) throws Refused {
        User customer = store.signedIn(username, apiKey);
        if (customer == null) throw new Refused(fail(401, "invalid_customer_auth", "ورود پرواز معتبر نیست."));
        return customer;
    }

    private User customer(Call call) throws Refused { return customer(call.field("username"), call.field("api_key")); }

    private Business business(String id) throws Refused {
        Business business = id.matches("[0-9]{1,9}") ? store.businesses.get(Integer.parseInt(id)) : null;
        if (business == null) throw new Refused(fail(404, "business_not_found", "کسب‌وکار پیدا نشد."));
        return business;
    }

    private Reply autoAccount(Call call) throws Refused {
        Ticket ticket = ticket(call.required("ticket"), "auto_account");
        User customer = store.user(ticket.mobile);
        return ok1("username", customer.username, "api_key", customer.apiKey, "mobile", customer.mobile, "mobile_verified", 1);
    }

    private JSONObject verification(Business business) {
        return object("known", 1, "identity", business.identityVerified ? 1 : 0, "license", business.licenseVerified ? 1 : 0,
                "enamad", business.enamadVerified ? 1 : 0, "specialties", new JSONArray(shop(business.id).specialties));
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

    /**
     * The showcase: shops (group, or makers for quote_only), their products and services, ten a
     * page each, matching q; mode following/saved need the customer, nearby a location (nearest
     * first), recent newest first.
     */
    private Reply home(Call call) throws Exception {
        User customer = call.field("username").isEmpty() ? null : customer(call);
        String group = call.field("group"), query = call.field("q").trim();
        String mode = "1".equals(call.field("showcase")) ? call.field("mode") : "mixed";
        boolean makers = "1".equals(call.field("quote_only")) || "makers".equals(group);
        boolean located = call.field("lat").matches("-?[0-9.]+") && call.field("lon").matches("-?[0-9.]+");
        double lat = located ? Double.parseDouble(call.field("lat")) : 0, lon = located ? Double.parseDouble(call.field("lon")) : 0;
        if (("following".equals(mode) || "saved".equals(mode)) && customer == null)
            return fail(401, "auth_required", "ابتدا حساب پرواز را متصل کنید.");
        int page = call.field("page").matches("[1-9][0-9]{0,4}") ? Integer.parseInt(call.field("page")) : 1;
        List<Business> listed = new ArrayList<>();
        JSONArray followed = new JSONArray();
        synchronized (store) {
            for (Business business : store.businesses.values()) {
                Shop shop = shop(business.id);
                if (customer != null && business.followers.contains(customer.username)) followed.put(business.id);
                if (makers ? !shop.maker : !"all".equals(group) && !group.isEmpty() && !group.equals(shop.group)) continue;
                if ("following".equals(mode) && !business.followers.contains(customer.username)) continue;
                if ("saved".equals(mode) && !shop.saves.contains(customer.username)) continue;
                listed.add(business);
            }
            if ("recent".equals(mode)) listed.sort((a, b) -> b.id - a.id);
            if (located) listed.sort((a, b) -> meters(lat, lon, a.latitude, a.longitude) - meters(lat, lon, b.latitude, b.longitude));
            List<JSONObject> shopList = new ArrayList<>(), productList = new ArrayList<>(), serviceList = new ArrayList<>();
            if (!"nearby".equals(mode) || located) for (Business business : listed) {
                Shop shop = shop(business.id);
                if (query.isEmpty() || has(business.name + " " + business.city, query)) shopList.add(object("id", business.id,
                        "maker", shop.maker ? 1 : 0, "name", business.name, "city", business.city, "image_url", business.logo,
                        "verification", verification(business), "rating_avg", 0, "rating_count", 0,
                        "can_build_quote", shop.canBuildQuote ? 1 : 0,
                        "quote_unavailable_reason", shop.canBuildQuote ? "" : "subscription_inactive",
                        "distance_m", located ? meters(lat, lon, business.latitude, business.longitude) : JSONObject.NULL));
                for (Product product : store.products(business.id)) {
                    if (!query.isEmpty() && !has(product.name + " " + business.name, query)) continue;
                    productList.add(object("id", product.id, "shop_id", business.id, "shop_name", business.name,
                            "name", product.name, "price", product.unitPrice(), "old_price", product.unitPrice() < product.price ? product.price : JSONObject.NULL,
                            "price_type", "fixed", "image_url", "", "logo_url", business.logo,
                            "verification", verification(business), "stock", product.stock == null ? JSONObject.NULL : product.stock,
                            "is_saved", customer != null && product.saves.contains(customer.username) ? 1 : 0,
                            "material_orderable", materials.contains(product.id) ? 1 : 0));
                }
                for (Service service : store.services(business.id)) {
                    if (!query.isEmpty() && !has(service.name + " " + business.name, query)) continue;
                    serviceList.add(object("id", service.id, "shop_id", business.id, "shop_name", business.name,
                            "name", service.name, "price", service.unitPrice(), "old_price", JSONObject.NULL,
                            "price_type", "from", "image_url", "", "logo_url", business.logo,
                            "verification", verification(business),
                            "is_saved", customer != null && service.saves.contains(customer.username) ? 1 : 0, "material_orderable", 0));
                }
            }
            JSONArray shopRows = new JSONArray(), productRows = new JSONArray(), serviceRows = new JSONArray();
            boolean more = false;
            for (Object[] pair : new Object[][] {{shopList, shopRows}, {productList, productRows}, {serviceList, serviceRows}}) {
                @SuppressWarnings("unchecked") List<JSONObject> all = (List<JSONObject>) pair[0];
                for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) ((JSONArray) pair[1]).put(all.get(i));
                more |= all.size() > page * PAGE;
            }
            return ok1("has_more", more, "personalized", followed.length() > 0, "location_used", located,
                    "location_required", "nearby".equals(mode) && !located, "followed_business_ids", followed,
                    "quote_listing_version", 3, "shops", shopRows, "products", makers ? new JSONArray() : productRows,
                    "services", makers ? new JSONArray() : serviceRows);
        }
    }

    private JSONObject cardOf(Business business, User customer) {
        Shop shop = shop(business.id);
        return object("business_id", business.id, "is_liked", shop.likes.contains(customer.username) ? 1 : 0,
                "is_following", business.followers.contains(customer.username) ? 1 : 0,
                "is_saved", shop.saves.contains(customer.username) ? 1 : 0, "likes_count", shop.likes.size(),
                "followers_count", business.followers.size(), "saves_count", shop.saves.size());
    }

    private Reply cardState(Call call) throws Refused {
        User customer = customer(call);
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
        User customer = customer(call);
        Business business = business(call.required("business_id"));
        Shop shop = shop(business.id);
        String action = call.field("action");
        synchronized (store) {
            if ("like".equals(kind) || "follow".equals(kind)) {
                if (!action.equals(kind) && !action.equals("un" + kind)) return fail(422, "invalid_action", "عملیات نامعتبر است.");
                Set<String> set = "like".equals(kind) ? shop.likes : business.followers;
                if (action.equals(kind)) set.add(customer.username); else set.remove(customer.username);
            } else if ("save".equals(kind)) {
                shop.saves.add(customer.username);
            } else {
                if (!"unsave".equals(call.field("mode"))) return fail(422, "invalid_mode", "عملیات نامعتبر است.");
                shop.saves.remove(customer.username);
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
            return ok1("shop", object("id", business.id, "name", business.name, "logo_url", business.logo,
                    "verification", verification(business)));
        }
        User customer = customer(call);
        ticket(call.required("account_ticket"), "account");
        if ("mine".equals(action)) {
            JSONArray items = new JSONArray();
            synchronized (store) {
                for (Business business : store.businesses.values())
                    if (business.owner.equals(customer.username)) items.put(object("id", business.id, "name", business.name));
            }
            return ok1("items", items);
        }
        if (!"proof".equals(action)) return fail(422, "invalid_action", "عملیات نامعتبر است.");
        Business business = business(call.required("business_id"));
        Design design = designs.get(call.required("job_id"));
        if (!business.owner.equals(customer.username)) return fail(403, "not_owner", "این کسب‌وکار متعلق به شما نیست.");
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

    private static String priceCode(Product product) { return code(product.id + ":" + product.unitPrice() + ":" + product.stock); }

    private boolean owns(User customer, Request request) {
        Business business = store.businesses.get(request.businessId);
        return business != null && business.owner.equals(customer.username);
    }

    /** The grand total once the business accepted (its pre-invoice), else null. */
    private static Object total(Request request) {
        return "pending".equals(request.status) || "cancelled".equals(request.status) ? JSONObject.NULL : request.totalPrice;
    }

    private Request own(User customer, Call call) throws Refused {
        String id = call.required("request_id");
        Request request = id.matches("[0-9]{1,18}") ? store.requests.get(Long.parseLong(id)) : null;
        if (request == null || !request.customer.equals(customer.username)) throw new Refused(fail(404, "order_not_found", "سفارش پیدا نشد."));
        return request;
    }

    private void terms(User customer) throws Refused {
        if (terms.getOrDefault(customer.username, 0) < TERMS_VERSION) throw new Refused(fail(403, "terms_required", "ابتدا توافق‌نامه پرواز را بپذیرید."));
    }

    private static boolean canPay(Request request) {
        return "secure".equals(request.securePaymentChoice) && "accepted".equals(request.status) && !"paid".equals(request.securePaymentState);
    }

    private Reply orders(Call call) throws Exception {
        User customer = customer(call);
        Ticket ticket = ticket(call.required("account_ticket"), "account");
        if (!ticket.mobile.equals(customer.mobile)) return fail(403, "bridge_ticket_invalid", "بلیت به این حساب تعلق ندارد.");
        String action = call.required("action");
        synchronized (store) {
            switch (action) {
                case "unread": {
                    int buyer = 0, seller = 0;
                    for (Request request : store.requests.values()) {
                        if (request.customer.equals(customer.username) && !request.read) buyer++;
                        if (owns(customer, request) && !cabinet(request).sellerRead) seller++;
                    }
                    return ok1("unread", buyer + seller, "buyer_unread", buyer, "seller_unread", seller);
                }
                case "terms":
                    return ok1("title", "توافق‌نامه پرواز", "text", "سفارش‌ها میان خریدار و فروشنده ثبت می‌شوند؛ پرواز واسط ثبت و پرداخت امن است.",
                            "version", TERMS_VERSION);
                case "material_options": {
                    terms(customer);
                    Business business = business(call.required("business_id"));
                    Product product = store.products.get(Integer.parseInt(call.required("item_id")));
                    if (product == null || product.businessId != business.id || !materials.contains(product.id))
                        return fail(404, "item_not_found", "کالا قابل سفارش نیست.");
                    return ok1("item_name", product.name, "maker_name", business.name, "verification", verification(business),
                            "warning", "نوع، ابعاد و واحد فروش را پیش از ثبت بررسی کنید.", "price", product.unitPrice(),
                            "stock", product.stock == null ? JSONObject.NULL : product.stock, "payment_mode", shop(business.id).paymentMode,
                            "secure_available", business.securePayment ? 1 : 0, "notice", notice(business),
                            "notice_code", code(notice(business)), "price_code", priceCode(product));
                }
                case "options": {
                    terms(customer);
                    Business business = business(call.required("business_id"));
                    if (!shop(business.id).maker || !shop(business.id).canBuildQuote)
                        return fail(409, "quote_unavailable", "این کابینت‌ساز فعلاً سفارش ساخت نمی‌پذیرد.");
                    JSONArray services = new JSONArray();
                    for (Service service : store.services(business.id))
                        services.put(object("id", service.id, "name", service.name, "requires_customer_address", addressed.contains(service.id) ? 1 : 0));
                    return ok1("maker_name", business.name, "verification", verification(business), "warning", "",
                            "services", services, "direct_quote", 0, "payment_mode", shop(business.id).paymentMode,
                            "secure_available", business.securePayment ? 1 : 0, "notice", notice(business), "notice_code", code(notice(business)));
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
                            .put("has_design", cabinet(request).image.isEmpty() ? 0 : 1));
                }
                case "cancel": return change(own(customer, call), "pending", "cancelled");
                case "complete": return change(own(customer, call), "delivered", "completed");
                case "request_cancel": {
                    Request request = own(customer, call);
                    Cabinet extra = cabinet(request);
                    String reason = call.required("reason_text");
                    if (!"accepted".equals(request.status) || extra.cancelRequested) return fail(409, "not_allowed", "درخواست کنسلی ممکن نیست.");
                    extra.cancelRequested = true;
                    extra.cancelReason = reason;
                    extra.sellerRead = false;
                    return ok1();
                }
                case "fulfillment_decide": {
                    Cabinet extra = cabinet(own(customer, call));
                    String decision = call.required("decision");
                    if (extra.proposedTerms == null || !String.valueOf(extra.changeId).equals(call.field("change_id"))
                            || !decision.matches("approve|reject")) return fail(409, "change_not_found", "پیشنهاد تغییر پیدا نشد.");
                    if ("approve".equals(decision)) extra.fulfillment = extra.proposedTerms;
                    extra.proposedTerms = null;
                    extra.history.add(new String[] {"fulfillment_" + decision, String.valueOf(now())});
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

    private Reply change(Request request, String from, String to) {
        if (!from.equals(request.status)) return fail(409, "not_allowed", "این تغییر در وضعیت فعلی ممکن نیست.");
        request.status = to;
        request.updatedAt = now();
        cabinet(request).sellerRead = false;
        cabinet(request).history.add(new String[] {to, String.valueOf(now())});
        return ok1();
    }

    private JSONObject row(Request request, boolean buyer) {
        Business business = store.businesses.get(request.businessId);
        Cabinet extra = cabinet(request);
        return object("id", request.id, "maker_name", business == null ? "" : business.name, "item_name", request.itemName,
                "status_title", title(request.status), "customer_is_read", request.read ? 1 : 0,
                "is_read", extra.sellerRead ? 1 : 0, "grand_total", total(request),
                "seen", (buyer ? request.read : extra.sellerRead) ? 1 : 0, "recipient_role", buyer ? "buyer" : "seller",
                "specialized", extra.action.isEmpty() ? 0 : 1);
    }

    /** list (kind all|design|material), received, compare (job) and inbox, newest first; 20 a page below before. */
    private Reply list(User customer, Call call, String action) throws Exception {
        long before = call.field("before").matches("[0-9]{1,18}") ? Long.parseLong(call.field("before")) : 0;
        String kind = call.field("kind"), job = "compare".equals(action) ? call.required("job") : "";
        List<JSONObject> rows = new ArrayList<>();
        List<Request> all = new ArrayList<>(store.requests.values());
        java.util.Collections.reverse(all);
        for (Request request : all) {
            Cabinet extra = cabinet(request);
            boolean buyer = request.customer.equals(customer.username), seller = owns(customer, request);
            boolean design = "asan_design_quote".equals(extra.action), material = "asan_material_order".equals(extra.action);
            if (before > 0 && request.id >= before) continue;
            if ("received".equals(action) ? seller : "inbox".equals(action) ? buyer || seller
                    : "compare".equals(action) ? buyer && design && extra.job.equals(job)
                    : buyer && ("design".equals(kind) ? design : !"material".equals(kind) || material)) {
                JSONObject row = row(request, !"received".equals(action) && buyer);
                if ("compare".equals(action)) row.put("payment_method_title", "secure".equals(request.securePaymentChoice) ? "پرداخت امن" : "توافقی");
                rows.add(row);
            }
        }
        if ("inbox".equals(action)) rows.sort((a, b) -> a.optInt("seen") - b.optInt("seen"));
        JSONArray orders = new JSONArray();
        for (int i = 0; i < Math.min(20, rows.size()); i++) orders.put(rows.get(i));
        return ok1("orders", orders, "has_more", rows.size() > 20);
    }

    private Reply detail(Request request) throws Exception {
        request.read = true;
        Business business = store.businesses.get(request.businessId);
        Cabinet extra = cabinet(request);
        boolean secure = "secure".equals(request.securePaymentChoice);
        JSONObject payment = object("enabled", secure ? 1 : 0, "state_title", "paid".equals(request.securePaymentState) ? "پرداخت شده" : "پرداخت نشده",
                "can_pay", canPay(request) ? 1 : 0, "gateways", new JSONArray().put(object("code", "sep", "title", "درگاه امن پرواز")),
                "fulfillment", extra.fulfillment == null ? JSONObject.NULL : new JSONObject(extra.fulfillment),
                "fulfillment_change", extra.proposedTerms == null ? JSONObject.NULL : object("id", extra.changeId,
                        "reason", extra.changeReason, "proposed_terms", new JSONObject(extra.proposedTerms)),
                "can_decide_fulfillment_change", extra.proposedTerms == null ? 0 : 1);
        String mode = "pending".equals(request.status) ? "direct_cancel" : "accepted".equals(request.status) && !extra.cancelRequested
                ? "request_cancel" : "delivered".equals(request.status) ? "confirm_complete" : "";
        JSONArray history = new JSONArray().put(object("status_title", title("pending"), "created_at", String.valueOf(request.createdAt)));
        for (String[] row : extra.history) history.put(object("status_title", title(row[0]), "created_at", row[1]));
        return ok1("request", object("status_title", title(request.status), "item_name", request.itemName,
                        "customer_note", request.customerNote, "request_action", extra.action, "quantity", request.quantity),
                "business", object("name", business.name), "verification", verification(business),
                "document", total(request) == JSONObject.NULL ? JSONObject.NULL : object("document_number", "PF-" + request.id,
                        "grand_total", request.totalPrice, "payment_method_title", secure ? "پرداخت امن" : "توافقی",
                        "valid_until", "", "seller_note", ""),
                "secure_payment", payment,
                "customer_action", object("message", mode.isEmpty() ? "اقدامی لازم نیست." : "", "allowed", !mode.isEmpty(), "mode", mode),
                "cancellation", extra.cancelRequested ? object("status_title", "در انتظار پاسخ فروشنده", "decision_note", extra.cancelReason) : JSONObject.NULL,
                "history", history);
    }

    private Reply attachment(Call call) throws Refused {
        User customer = customer(call);
        String id = call.required("request_id");
        synchronized (store) {
            Request request = id.matches("[0-9]{1,18}") ? store.requests.get(Long.parseLong(id)) : null;
            if (request == null || !request.customer.equals(customer.username) && !owns(customer, request))
                return fail(404, "order_not_found", "سفارش پیدا نشد.");
            if (cabinet(request).image.isEmpty()) return fail(404, "no_attachment", "پیوستی ندارد.");
            return ok1("image", cabinet(request).image, "plan_text", cabinet(request).plan);
        }
    }

    private Reply acceptTerms(Call call) throws Refused {
        User customer = customer(call);
        if (!String.valueOf(TERMS_VERSION).equals(call.field("terms_version")))
            return fail(409, "terms_version_changed", "توافق‌نامه به‌روزرسانی شده است.");
        terms.put(customer.username, TERMS_VERSION);
        return ok1();
    }

    /**
     * The market's request for one service (a design quote, with its design ticket) or one product
     * (a material order, with an account ticket) of a business. A repeated client_token for the
     * same item gives the request made first.
     */
    private Reply requestCreate(Call call) throws Exception {
        User customer = customer(call.field("customer_username"), call.field("customer_api_key"));
        Business business = business(call.required("business_id"));
        String type = call.required("request_type"), item = call.required("item_id");
        String quantity = call.field("quantity");
        if (!quantity.matches("[1-9][0-9]{0,2}")) return fail(422, "invalid_quantity", "تعداد باید بین ۱ و ۹۹۹ باشد.");
        String name = call.required("customer_name").trim();
        if (!call.field("customer_mobile").equals(customer.mobile)) return fail(422, "invalid_mobile", "شماره موبایل با حساب یکی نیست.");
        if (!"1".equals(call.field("cabinet_consent"))) return fail(403, "consent_required", "اجازه ارسال لازم است.");
        boolean design = !call.field("cabinet_design_ticket").isEmpty();
        synchronized (store) {
            terms(customer);
            MarketStore.Item wanted = store.item(type, item.matches("[0-9]{1,9}") ? Integer.parseInt(item) : 0);
            if (wanted == null || wanted.businessId != business.id || !type.equals(design ? "service" : "product")
                    || !design && !materials.contains(wanted.id)) return fail(404, "item_not_found", "مورد درخواست پیدا نشد.");
            if (addressed.contains(wanted.id) && call.field("customer_address").trim().isEmpty())
                return fail(422, "address_required", "آدرس لازم است.");
            String token = call.field("client_token");
            for (Request earlier : store.requests.values())
                if (earlier.customer.equals(customer.username) && !token.isEmpty() && cabinet(earlier).clientToken.equals(token)
                        && earlier.itemId == wanted.id && earlier.businessId == business.id) return ok1("request_id", earlier.id);
            Shop shop = shop(business.id);
            if (!code(notice(business)).equals(call.field("cabinet_notice"))) return fail(409, "notice_changed", "پیام آگاهی تغییر کرده است.");
            String choice = call.field("secure_payment_choice");
            if (!shop.paymentMode.equals(call.field("cabinet_payment_mode")) || "secure".equals(choice) && !business.securePayment
                    || "required".equals(shop.paymentMode) && !"secure".equals(choice)) return fail(409, "payment_changed", "شرایط پرداخت تغییر کرده است.");
            Ticket ticket;
            if (design) {
                ticket = ticket(call.field("cabinet_design_ticket"), "design");
                if (!ticket.mobile.equals(customer.mobile) || ticket.business != business.id || ticket.service != wanted.id)
                    return fail(403, "bridge_ticket_invalid", "بلیت طرح به این درخواست تعلق ندارد.");
                if (!shop.maker || !shop.canBuildQuote) return fail(409, "quote_unavailable", "این کابینت‌ساز فعلاً سفارش ساخت نمی‌پذیرد.");
            } else {
                ticket = ticket(call.field("cabinet_material_ticket"), "account");
                if (!ticket.mobile.equals(customer.mobile)) return fail(403, "bridge_ticket_invalid", "بلیت به این درخواست تعلق ندارد.");
                Product product = (Product) wanted;
                if (!priceCode(product).equals(call.field("material_price_code"))
                        || product.stock != null && Integer.parseInt(quantity) > product.stock) return fail(409, "price_changed", "قیمت یا موجودی تغییر کرده است.");
            }
            Request request = store.newRequest(business.id, customer.username);
            request.requestType = type; request.itemId = wanted.id; request.itemName = wanted.name;
            request.quantity = Integer.parseInt(quantity); request.unitPrice = wanted.unitPrice();
            request.totalPrice = request.quantity * wanted.unitPrice();
            request.customerName = name; request.customerMobile = customer.mobile;
            request.customerAddress = call.field("customer_address").trim(); request.customerNote = call.field("customer_note").trim();
            request.securePaymentChoice = "secure".equals(choice) ? "secure" : "direct";
            request.read = true;
            Cabinet extra = cabinet(request);
            extra.clientToken = token;
            extra.action = design ? "asan_design_quote" : "asan_material_order";
            extra.job = ticket.job; extra.image = ticket.image; extra.plan = ticket.plan;
            return ok1("request_id", request.id);
        }
    }
}
