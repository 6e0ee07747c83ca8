package com.example.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's one store of market and storefront data (part of the backend stand-in):
 * storefront users (username + api_key, handed out by the market's connect flow), businesses with
 * their products and services, customer requests and wallets. The market endpoints
 * (cabinet_market/…) and the storefront endpoints (StorefrontArea) read and change the same records.
 * The seeded shops are the stand-in's own sample data. Wallets hold only what the stand-in
 * credits, which no gateway does: a test may add balance through {@link Wallet#balance}.
 */
public final class MarketStore {
    /** A storefront user; the market's connect flow makes one per mobile. */
    public static final class User {
        public final String username, apiKey, mobile;
        User(String username, String apiKey, String mobile) { this.username = username; this.apiKey = apiKey; this.mobile = mobile; }
    }

    public static final class Business {
        public final int id;
        public String name, owner = "", mobile = "", phone = "", address = "", city = "", province = "";
        public String catalogMode = "product", logo = "", enamadUrl = "";
        public double latitude, longitude;
        public boolean cartEnabled = true, requestEnabled = true, securePayment = true;
        public boolean identityVerified, licenseVerified, enamadVerified;
        public long minOrder;
        public final Set<String> followers = new LinkedHashSet<>();
        /** Users who acknowledged the pre-order notice; the ratings buyers gave. */
        public final Set<String> noticed = new LinkedHashSet<>();
        public final List<Integer> ratings = new ArrayList<>();
        Business(int id, String name) { this.id = id; this.name = name; }
    }

    /** Something a person can like, save, view and comment on: a product or a service. */
    public abstract static class Item {
        public final int id, businessId;
        public String name, description = "", categoryName = "", imagePath = "";
        public int categoryId, views;
        public long price, discountPrice;
        public final Set<String> likes = new LinkedHashSet<>(), saves = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        Item(int id, int businessId, String name) { this.id = id; this.businessId = businessId; this.name = name; }
        /** The price a buyer pays for one. */
        public long unitPrice() { return discountPrice > 0 && discountPrice < price ? discountPrice : price; }
        public abstract String kind();
    }

    public static final class Product extends Item {
        public String itemType = "product";
        /** null: stock not managed. */
        public Integer stock;
        public boolean featured;
        public final Map<String, String> attributes = new LinkedHashMap<>();
        /** Restaurant sizes and add-ons: name → extra price. */
        public final Map<String, Long> sizes = new LinkedHashMap<>(), addons = new LinkedHashMap<>();
        /** Accommodation: guests at most, and the nights already held as "yyyy-MM-dd". */
        public int capacity;
        public final Set<String> heldNights = new LinkedHashSet<>();
        Product(int id, int businessId, String name) { super(id, businessId, name); }
        @Override public String kind() { return "product"; }
    }

    public static final class Service extends Item {
        public int durationMinutes = 30, bufferBefore, bufferAfter, capacity = 1, slotInterval = 30;
        public boolean bookingEnabled = true;
        /** Weekly hours, the same each day: "HH:mm" open and close; closedDays as Calendar.DAY_OF_WEEK. */
        public String opens = "09:00", closes = "17:00";
        public final Set<Integer> closedDays = new LinkedHashSet<>();
        Service(int id, int businessId, String name) { super(id, businessId, name); }
        @Override public String kind() { return "service"; }
    }

    public static final class Comment {
        public final int id; public final String username; public String text;
        /** The business owner's one reply, "" when none. */
        public String ownerReply = "";
        public final long createdAt = System.currentTimeMillis() / 1000L;
        Comment(int id, String username, String text) { this.id = id; this.username = username; this.text = text; }
    }

    /** One customer request: an item request, a cart order, a restaurant order or a booking. */
    public static final class Request {
        public final long id; public final int businessId; public final String customer;
        public String requestType = "product", catalogItemType = "", itemName = "", status = "pending";
        public int itemId, quantity = 1;
        public long unitPrice, totalPrice;
        public String customerName = "", customerMobile = "", customerAddress = "", customerNote = "";
        public String deliveryMethod = "", fulfillment = "", securePaymentChoice = "direct", securePaymentState = "";
        public String bookingDate = "", bookingStart = "", bookingEnd = "", checkIn = "", checkOut = "", clientToken = "";
        public long deliveryFee;
        public boolean deliveryFeeFixed = true;
        public int slotNo;
        public boolean read, customerDeleted, reviewed;
        public final List<Map<String, Object>> lines = new ArrayList<>();
        public final long createdAt = System.currentTimeMillis() / 1000L;
        public long updatedAt = createdAt;
        Request(long id, int businessId, String customer) { this.id = id; this.businessId = businessId; this.customer = customer; }
    }

    public static final class Wallet {
        /** Rials the stand-in holds for the user; only test code adds to it. */
        public long balance;
        public final List<Map<String, Object>> history = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Business> businesses = new LinkedHashMap<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Service> services = new LinkedHashMap<>();
    public final Map<Long, Request> requests = new LinkedHashMap<>();
    public final Map<String, Wallet> wallets = new LinkedHashMap<>();
    public final Map<String, Set<String>> blocks = new LinkedHashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    private int nextId = 100;
    private long nextRequest = 5000;

    public MarketStore() { seed(); }

    /** The storefront user of a mobile, made on first use with a fresh api key. */
    public synchronized User user(String mobile) {
        for (User user : users.values()) if (user.mobile.equals(mobile)) return user;
        User user = new User("u" + mobile, BackendStandIn.hex(24), mobile);
        users.put(user.username, user);
        return user;
    }

    /** The user whose username and api key both match, else null. */
    public synchronized User signedIn(String username, String apiKey) {
        User user = users.get(username);
        return user != null && !apiKey.isEmpty() && user.apiKey.equals(apiKey) ? user : null;
    }

    public synchronized Wallet wallet(String username) { return wallets.computeIfAbsent(username, k -> new Wallet()); }

    public synchronized Item item(String kind, int id) {
        return "service".equals(kind) ? services.get(id) : products.get(id);
    }

    public synchronized int newId() { return nextId++; }

    public synchronized Comment comment(Item item, String username, String text) {
        Comment comment = new Comment(newId(), username, text);
        item.comments.add(comment);
        return comment;
    }

    /** The user's earlier request with the same client/operation token, else null. */
    public synchronized Request byToken(String username, String token) {
        if (token.isEmpty()) return null;
        for (Request r : requests.values()) if (r.customer.equals(username) && token.equals(r.clientToken)) return r;
        return null;
    }

    public synchronized Request newRequest(int businessId, String customer) {
        Request request = new Request(nextRequest++, businessId, customer);
        requests.put(request.id, request);
        return request;
    }

    public synchronized List<Product> products(int businessId) {
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) if (p.businessId == businessId) out.add(p);
        return out;
    }

    public synchronized List<Service> services(int businessId) {
        List<Service> out = new ArrayList<>();
        for (Service s : services.values()) if (s.businessId == businessId) out.add(s);
        return out;
    }

    private Business business(int id, String name, String mode, String city, double lat, double lng) {
        Business b = new Business(id, name);
        b.catalogMode = mode; b.city = city; b.province = city; b.latitude = lat; b.longitude = lng;
        b.mobile = "0912000" + String.format("%04d", id); b.address = "خیابان اصلی، پلاک " + id;
        businesses.put(id, b);
        return b;
    }

    private Product product(Business b, int category, String categoryName, String name, long price, Integer stock) {
        Product p = new Product(newId(), b.id, name);
        p.categoryId = category; p.categoryName = categoryName; p.price = price; p.stock = stock;
        p.description = "توضیح " + name;
        products.put(p.id, p);
        return p;
    }

    private void seed() {
        Business cabinets = business(1, "کابینت نمونه", "product", "تهران", 35.7, 51.4);
        cabinets.identityVerified = true; cabinets.enamadVerified = true;
        cabinets.enamadUrl = "https://trustseal.enamad.ir/?id=1&code=sample";
        product(cabinets, 11, "یراق", "لولای آرام‌بند", 450_000, 10).featured = true;
        product(cabinets, 11, "یراق", "ریل ساچمه‌ای", 320_000, 2).discountPrice = 290_000;
        product(cabinets, 12, "صفحه", "صفحه کابینت ۶۰", 2_800_000, null);
        Service design = new Service(newId(), cabinets.id, "طراحی سه‌بعدی آشپزخانه");
        design.price = 1_500_000; design.durationMinutes = 60; design.slotInterval = 60;
        design.closedDays.add(java.util.Calendar.FRIDAY);
        services.put(design.id, design);
        Service measure = new Service(newId(), cabinets.id, "اندازه‌گیری در محل");
        measure.price = 500_000; measure.capacity = 2;
        services.put(measure.id, measure);

        Business food = business(2, "رستوران نمونه", "restaurant", "اصفهان", 32.65, 51.67);
        Product kebab = product(food, 21, "غذای اصلی", "چلوکباب", 900_000, null);
        kebab.sizes.put("معمولی", 0L); kebab.sizes.put("بزرگ", 250_000L);
        kebab.addons.put("دوغ", 80_000L); kebab.addons.put("سالاد", 120_000L);
        product(food, 22, "نوشیدنی", "دوغ", 80_000, 30);

        Business hotel = business(3, "اقامتگاه نمونه", "accommodation", "شیراز", 29.6, 52.5);
        hotel.cartEnabled = false;
        Product room = product(hotel, 31, "اتاق", "اتاق دو تخته", 3_000_000, null);
        room.itemType = "accommodation"; room.capacity = 2;
    }
}
