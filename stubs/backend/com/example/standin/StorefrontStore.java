package com.example.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's one store of storefront data (part of the backend stand-in), shared by the
 * storefront API's areas (the market's cabinet_market/*, cards/*, follow/*, request_create and the
 * storefront module's public/*, my_requests/*, …): businesses with their products and services,
 * the storefront customers (username and api_key per verified mobile, terms accepted) and the
 * requests customers send to businesses. Seeded plainly as the stand-in's own data. The storefront
 * module's area (StorefrontArea) adds what its screens keep: item likes, views and comments,
 * blocks and reports, cart lines, bookings, and wallets (only test code gives a wallet balance).
 */
public final class StorefrontStore {
    /** The version of the storefront terms a customer must have accepted to send the market's requests. */
    public static final int TERMS_VERSION = 3;

    public static final class Business {
        public final int id;
        public String name, city, group, ownerMobile = "", logoUrl = "", catalogMode = "shop";
        /** A cabinet maker (takes build quotes) and whether it takes them now. */
        public boolean maker, canBuildQuote;
        public boolean identity, license, enamad;
        public final List<String> specialties = new ArrayList<>();
        public double lat, lon, ratingAvg;
        public int ratingCount;
        /** "disabled", "optional" or "required"; secure payment is available to the business or not. */
        public String paymentMode = "optional";
        public boolean secureAvailable = true;
        /** Usernames of the customers who like, follow or saved the business card. */
        public final Set<String> likes = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), saves = new LinkedHashSet<>();
        public String address = "", enamadUrl = "";
        public boolean cartEnabled = true, requestEnabled = true;
        /** Usernames that acknowledged the pre-order notice. */
        public final Set<String> noticed = new LinkedHashSet<>();
        Business(int id) { this.id = id; }
    }

    public static final class Product {
        public final int id, businessId;
        public String name, category = "", description = "";
        public double price, oldPrice;
        /** Null stock: not tracked. */
        public Integer stock;
        public boolean materialOrderable;
        /** Usernames who saved the item. */
        public final Set<String> saves = new LinkedHashSet<>();
        /** "product", "restaurant" (a dish: sizes, add-ons), or "accommodation" (a room: guests at most, nights held as yyyy-MM-dd). */
        public String itemType = "product";
        public boolean featured;
        public int capacity;
        public final Set<String> heldNights = new LinkedHashSet<>();
        /** Restaurant sizes (name → price replacing the base) and add-ons (name → extra price). */
        public final Map<String, Double> sizes = new LinkedHashMap<>(), addons = new LinkedHashMap<>();
        Product(int id, int businessId) { this.id = id; this.businessId = businessId; }
    }

    public static final class Service {
        public final int id, businessId;
        public String name, description = "", priceType = "from";
        public double price;
        public boolean requiresCustomerAddress;
        public final Set<String> saves = new LinkedHashSet<>();
        /** Booking: slot length, buffers, parallel slots, the same hours each open day; closed days as Calendar.DAY_OF_WEEK. */
        public int durationMinutes = 60, bufferBefore, bufferAfter, capacity = 1, slotInterval = 60;
        public String opens = "09:00", closes = "17:00";
        public final Set<Integer> closedDays = new LinkedHashSet<>(Set.of(java.util.Calendar.FRIDAY));
        Service(int id, int businessId) { this.id = id; this.businessId = businessId; }
    }

    /** A storefront customer account, made for a verified mobile. */
    public static final class Customer {
        public final String username, apiKey, mobile;
        public int termsVersion;
        Customer(String username, String apiKey, String mobile) { this.username = username; this.apiKey = apiKey; this.mobile = mobile; }
    }

    /** A request (order) from a customer to a business for one item. */
    public static final class Request {
        public final long id;
        public final int businessId, itemId;
        /** "product" or "service". */
        public final String type;
        public final String customerUsername;
        public int quantity;
        public String customerName = "", customerMobile = "", customerAddress = "", customerNote = "";
        /** pending, accepted, preparing, shipped, delivered, completed; rejected, cancelled. */
        public String status = "pending";
        public String paymentChoice = "direct", clientToken = "", cabinetJob = "", cabinetImage = "", cabinetPlan = "";
        /** The grand total once the business issued its document (pre-invoice), else null. */
        public Double grandTotal;
        public boolean customerRead = true, sellerRead;
        public boolean cancelRequested;
        public String cancelReason = "";
        /** The market's kind of request: asan_design_quote, asan_material_order or "". */
        public String action = "";
        /** The agreed fulfilment terms and a pending change the business proposed (method, location, start_at, …). */
        public Map<String, String> fulfillment, proposedTerms;
        public long changeId;
        public String changeReason = "";
        public final List<String[]> history = new ArrayList<>();
        public final long createdAt = System.currentTimeMillis() / 1000L;
        /** The storefront's carts, restaurant orders and bookings: lines, delivery, slot or nights, payment state. */
        public String itemName = "", catalogItemType = "", securePaymentState = "", fulfillmentMode = "", deliveryMethod = "";
        public String bookingDate = "", bookingStart = "", bookingEnd = "", checkIn = "", checkOut = "";
        public int slotNo;
        public double unitPrice, totalPrice, deliveryFee;
        public boolean deliveryFeeFixed = true, reviewed, customerDeleted;
        public final List<Map<String, Object>> lines = new ArrayList<>();
        Request(long id, int businessId, int itemId, String type, String customerUsername) {
            this.id = id; this.businessId = businessId; this.itemId = itemId; this.type = type; this.customerUsername = customerUsername;
        }
    }

    public final Map<Integer, Business> businesses = new LinkedHashMap<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Service> services = new LinkedHashMap<>();
    /** Customers by username. */
    public final Map<String, Customer> customers = new LinkedHashMap<>();
    /** Requests by id, in the order they were made (tests read them while the server adds). */
    public final Map<Long, Request> requests = new java.util.concurrent.ConcurrentSkipListMap<>();
    private long nextRequest = 1000;

    /** Likes, views and comments of a product or service. */
    public static final class Social {
        public final Set<String> likes = new LinkedHashSet<>();
        public int views;
        public final List<Comment> comments = new ArrayList<>();
    }

    public static final class Comment {
        public final int id; public final String username, text;
        /** The business owner's one reply, "" when none. */
        public String ownerReply = "";
        public final long createdAt = System.currentTimeMillis() / 1000L;
        Comment(int id, String username, String text) { this.id = id; this.username = username; this.text = text; }
    }

    /** What the stand-in holds for a customer; no gateway ever adds to it. */
    public static final class Wallet {
        public double balance;
        public final List<Map<String, Object>> history = new ArrayList<>();
    }

    /** By "product:id" or "service:id". */
    public final Map<String, Social> social = new LinkedHashMap<>();
    public final Map<String, Wallet> wallets = new LinkedHashMap<>();
    /** Who each username blocked; reports as sent (tests read them while the server adds). */
    public final Map<String, Set<String>> blocks = new LinkedHashMap<>();
    public final List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The showcase suggestions each username hid, as "product:id" or "service:id". */
    public final Map<String, Set<String>> hidden = new LinkedHashMap<>();
    private int nextComment = 1;

    StorefrontStore() {
        Business maker = business(11, "کابینت نوین", "تهران", "makers", true, 35.70, 51.40);
        maker.ownerMobile = "09120000011"; maker.canBuildQuote = true; maker.identity = true; maker.license = true; maker.ratingAvg = 4.6; maker.ratingCount = 12;
        maker.specialties.add("کابینت آشپزخانه");
        service(101, maker, "ساخت کابینت آشپزخانه", 25000000, true);
        service(102, maker, "مشاوره و طراحی", 500000, false);
        Business second = business(12, "چوب و هنر", "کرج", "makers", true, 35.84, 50.99);
        second.canBuildQuote = true; second.identity = true;
        service(103, second, "ساخت کمد و کابینت", 18000000, true);
        Business mdf = business(21, "بازرگانی ام‌دی‌اف پارس", "تهران", "mdf", false, 35.69, 51.42);
        mdf.enamad = true; mdf.identity = true;
        product(201, mdf, "ورق MDF سفید ۱۶ میل", 1450000, 40, true);
        product(202, mdf, "ورق MDF های‌گلاس ۱۶ میل", 2300000, 12, true);
        Business hardware = business(31, "یراق‌آلات آریا", "اصفهان", "hardware", false, 32.65, 51.67);
        product(301, hardware, "لولا آرام‌بند", 85000, 500, true);
        product(302, hardware, "ریل ساچمه‌ای ۴۵ سانت", 240000, null, false);
        Business food = business(41, "رستوران نمونه", "اصفهان", "food", false, 32.66, 51.68);
        food.catalogMode = "restaurant";
        product(401, food, "چلوکباب", 900000, null, false);
        products.get(401).itemType = "restaurant";
        products.get(401).sizes.put("معمولی", 900000d); products.get(401).sizes.put("بزرگ", 1150000d);
        products.get(401).addons.put("دوغ", 80000d); products.get(401).addons.put("سالاد", 120000d);
        Business stay = business(51, "اقامتگاه نمونه", "شیراز", "stay", false, 29.61, 52.53);
        stay.catalogMode = "accommodation"; stay.cartEnabled = false;
        product(501, stay, "اتاق دو تخته", 3000000, null, false);
        products.get(501).itemType = "accommodation"; products.get(501).capacity = 2;
    }

    private Business business(int id, String name, String city, String group, boolean maker, double lat, double lon) {
        Business business = new Business(id);
        business.name = name; business.city = city; business.group = group; business.maker = maker;
        business.lat = lat; business.lon = lon;
        businesses.put(id, business);
        return business;
    }

    public void product(int id, Business business, String name, double price, Integer stock, boolean material) {
        Product product = new Product(id, business.id);
        product.name = name; product.price = price; product.stock = stock; product.materialOrderable = material;
        products.put(id, product);
    }

    private void service(int id, Business business, String name, double price, boolean address) {
        Service service = new Service(id, business.id);
        service.name = name; service.price = price; service.requiresCustomerAddress = address;
        services.put(id, service);
    }

    /** The customer of a mobile, made on first use. */
    public synchronized Customer customerOf(String mobile) {
        for (Customer customer : customers.values()) if (customer.mobile.equals(mobile)) return customer;
        Customer customer = new Customer("u" + mobile, BackendStandIn.hex(32), mobile);
        customers.put(customer.username, customer);
        return customer;
    }

    public synchronized Social social(String kind, int id) { return social.computeIfAbsent(kind + ":" + id, k -> new Social()); }

    public synchronized Comment comment(Social item, String username, String text) {
        Comment comment = new Comment(nextComment++, username, text);
        item.comments.add(comment);
        return comment;
    }

    public synchronized Wallet wallet(String username) { return wallets.computeIfAbsent(username, k -> new Wallet()); }

    /** The customer the username and api_key name, or null. */
    public synchronized Customer customer(String username, String apiKey) {
        Customer customer = customers.get(username);
        return customer != null && !apiKey.isEmpty() && customer.apiKey.equals(apiKey) ? customer : null;
    }

    /** A new pending request with its first history row. */
    public synchronized Request request(int businessId, int itemId, String type, String customerUsername) {
        Request request = new Request(++nextRequest, businessId, itemId, type, customerUsername);
        request.history.add(new String[] {"pending", String.valueOf(request.createdAt)});
        requests.put(request.id, request);
        return request;
    }
}
