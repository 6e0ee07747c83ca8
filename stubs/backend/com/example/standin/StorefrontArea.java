package com.example.standin;

import static com.example.standin.BackendStandIn.hash;
import static com.example.standin.BackendStandIn.json;
import static com.example.standin.BackendStandIn.object;

import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.MarketStore.Business;
import com.example.standin.MarketStore.Comment;
import com.example.standin.MarketStore.Item;
import com.example.standin.MarketStore.Product;
import com.example.standin.MarketStore.Request;
import com.example.standin.MarketStore.Service;
import com.example.standin.MarketStore.User;
import com.example.standin.MarketStore.Wallet;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the storefront API's endpoints under /api/v1/ (part of the backend stand-in): a
 * store's card, catalog, social actions, carts, requests, bookings, secure payment and wallet, over
 * the server's {@link MarketStore}. Replies are {"status":1,…} or {"status":0,"message":…} as the
 * screens read them. No payment is ever taken: the gateway links lead to a page that says so, and
 * a wallet pays only with balance the store really holds.
 */
final class StorefrontArea {
    static final String V1 = "/api/v1/";
    static final long MIN_CHARGE = 10_000;
    private static final String LOGIN = "برای این کار وارد حساب شوید";

    private StorefrontArea() {}

    static Reply done(Object... pairs) {
        Object[] all = new Object[pairs.length + 2];
        all[0] = "status"; all[1] = 1;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return json(object(all));
    }

    static Reply fail(String message) { return json(object("status", 0, "message", message)); }

    private static Refused refused(String message) { return new Refused(fail(message)); }

    /** The signed-in user (username + api_key, or the checkout's customer_ pair), else refused. */
    static User user(MarketStore store, Call call) throws Refused {
        User user = viewer(store, call);
        if (user == null) throw refused(LOGIN);
        return user;
    }

    static User viewer(MarketStore store, Call call) {
        User user = store.signedIn(call.field("username"), call.field("api_key"));
        return user != null ? user : store.signedIn(call.field("customer_username"), call.field("customer_api_key"));
    }

    static int number(Call call, String name) {
        try { return Integer.parseInt(call.field(name).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Business business(MarketStore store, int id) throws Refused {
        Business business = store.businesses.get(id);
        if (business == null) throw refused("این کسب‌وکار پیدا نشد");
        return business;
    }

    static String time(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        return format.format(new Date(seconds * 1000L));
    }

    static void register(BackendStandIn server) {
        MarketStore store = server.market;
        route(server, "business/public_card.php", call -> {
            Business b = business(store, number(call, "business_id"));
            User viewer = viewer(store, call);
            return done("business", card(b, viewer));
        });
        route(server, "follow/status.php", call -> {
            Business b = business(store, number(call, "business_id"));
            return follow(b, user(store, call));
        });
        route(server, "follow/toggle.php", call -> {
            Business b = business(store, number(call, "business_id"));
            User user = user(store, call);
            String action = call.field("action");
            if (action.equals("follow")) b.followers.add(user.username);
            else if (action.equals("unfollow")) b.followers.remove(user.username);
            else return fail("عملیات نامعتبر است");
            return follow(b, user);
        });
        route(server, "share/info.php", call -> {
            if (!"business".equals(call.field("target_type"))) return fail("نوع اشتراک نامعتبر است");
            Business b = business(store, number(call, "target_id"));
            String url = "https://backend.example/b/" + b.id;
            return done("share_url", url, "share_text", b.name + "\n" + url);
        });
        route(server, "public/products.php", call -> catalog(store, call, true));
        route(server, "public/services.php", call -> catalog(store, call, false));

        route(server, "item_social/like.php", call -> {
            User user = user(store, call);
            Item item = item(store, call);
            synchronized (store) {
                if (call.field("action").equals("unlike")) item.likes.remove(user.username);
                else item.likes.add(user.username);
                return done("is_liked", item.likes.contains(user.username) ? 1 : 0, "like_count", item.likes.size(),
                        "comment_count", item.comments.size());
            }
        });
        route(server, "item_social/save.php", call -> {
            User user = user(store, call);
            Item item = item(store, call);
            synchronized (store) {
                if (call.field("action").equals("unsave")) item.saves.remove(user.username);
                else item.saves.add(user.username);
                return done("is_saved", item.saves.contains(user.username) ? 1 : 0, "save_count", item.saves.size());
            }
        });
        route(server, "item_social/view.php", call -> {
            Item item = item(store, call);
            synchronized (store) { return done("view_count", ++item.views); }
        });
        route(server, "item_social/comments.php", call -> {
            Item item = item(store, call);
            User viewer = viewer(store, call);
            Business b = business(store, item.businessId);
            boolean owner = viewer != null && viewer.username.equals(b.owner);
            int limit = Math.max(1, Math.min(100, number(call, "limit") == 0 ? 50 : number(call, "limit")));
            JSONArray rows = new JSONArray();
            synchronized (store) {
                for (int i = item.comments.size() - 1; i >= 0 && rows.length() < limit; i--) {
                    Comment c = item.comments.get(i);
                    if (viewer != null && store.blocks.getOrDefault(viewer.username, java.util.Set.of()).contains(c.username)) continue;
                    User author = store.users.get(c.username);
                    rows.put(object("id", c.id, "comment_text", c.text,
                            "display_name", author == null ? c.username : "کاربر " + author.mobile.substring(author.mobile.length() - 4),
                            "owner_reply_text", c.ownerReply, "owner_display_name", b.name,
                            "is_mine", viewer != null && viewer.username.equals(c.username) ? 1 : 0,
                            "can_owner_reply", owner ? 1 : 0, "created_at", time(c.createdAt)));
                }
                return done("viewer_is_owner", owner ? 1 : 0, "comments", rows, "comment_count", item.comments.size());
            }
        });
        route(server, "item_social/comment_save.php", call -> {
            User user = user(store, call);
            Item item = item(store, call);
            String text = call.field("comment_text").trim();
            if (text.isEmpty()) return fail("متن نظر خالی است");
            if (text.length() > 1000) return fail("متن نظر طولانی است");
            Comment c = store.comment(item, user.username, text);
            return done("comment_id", c.id, "comment_count", item.comments.size(), "message", "نظر شما ثبت شد");
        });
        route(server, "item_social/comment_delete.php", call -> {
            User user = user(store, call);
            Item item = item(store, call);
            synchronized (store) {
                Comment c = comment(item, number(call, "comment_id"));
                if (!user.username.equals(c.username)) return fail("فقط نویسنده می‌تواند نظر را حذف کند");
                item.comments.remove(c);
                return done("comment_count", item.comments.size());
            }
        });
        route(server, "item_social/comment_reply_save.php", call -> {
            Item item = owned(store, call);
            String text = call.field("reply_text").trim();
            if (text.isEmpty()) return fail("متن پاسخ خالی است");
            synchronized (store) { comment(item, number(call, "comment_id")).ownerReply = text; }
            return done("message", "پاسخ ثبت شد");
        });
        route(server, "item_social/comment_reply_delete.php", call -> {
            Item item = owned(store, call);
            synchronized (store) { comment(item, number(call, "comment_id")).ownerReply = ""; }
            return done();
        });
        route(server, "ugc/report.php", call -> {
            User user = user(store, call);
            Comment c = anyComment(store, call.field("target_type"), number(call, "target_id"));
            synchronized (store) {
                Map<String, String> report = new HashMap<>();
                report.put("by", user.username); report.put("target", "item_comment:" + c.id);
                report.put("reason", call.field("reason").isEmpty() ? "other" : call.field("reason"));
                store.reports.add(report);
            }
            return done("message", "گزارش شما ثبت شد و بررسی می‌شود");
        });
        route(server, "ugc/block.php", call -> {
            User user = user(store, call);
            Comment c = anyComment(store, call.field("target_type"), number(call, "target_id"));
            if (c.username.equals(user.username)) return fail("نمی‌توانید خودتان را مسدود کنید");
            synchronized (store) { store.blocks.computeIfAbsent(user.username, k -> new java.util.LinkedHashSet<>()).add(c.username); }
            return done("message", "کاربر مسدود شد");
        });

        route(server, "public/restaurant_item_options.php", call -> {
            Product p = product(store, number(call, "product_id"), number(call, "business_id"));
            JSONArray variants = new JSONArray(), addons = new JSONArray();
            int i = 0;
            for (Map.Entry<String, Long> size : p.sizes.entrySet())
                variants.put(object("id", ++i, "name", size.getKey(), "price", p.unitPrice() + size.getValue(), "is_default", i == 1 ? 1 : 0));
            i = 0;
            for (Map.Entry<String, Long> addon : p.addons.entrySet())
                addons.put(object("id", ++i, "name", addon.getKey(), "price", addon.getValue()));
            return done("base_price", p.unitPrice(), "variants", variants, "addons", addons,
                    "service_modes", new JSONArray(List.of("delivery", "pickup", "dine_in")), "prep_minutes", 20);
        });
        route(server, "public/accommodation_availability.php", call -> {
            Product room = product(store, number(call, "product_id"), 0);
            List<String> nights = nights(room, call);
            synchronized (store) {
                for (String night : nights) if (room.heldNights.contains(night)) return fail("این تاریخ‌ها ظرفیت خالی ندارد.");
            }
            return done("available", 1, "nights", nights.size(), "total_price", nights.size() * room.unitPrice());
        });
        route(server, "public/accommodation_booking_request.php", call -> {
            User user = user(store, call);
            Product room = product(store, number(call, "product_id"), 0);
            List<String> nights = nights(room, call);
            synchronized (store) {
                Request again = store.byToken(user.username, call.field("operation_token"));
                if (again != null) return booked(again);
                for (String night : nights) if (room.heldNights.contains(night)) return fail("این تاریخ‌ها ظرفیت خالی ندارد.");
                room.heldNights.addAll(nights);
                Request r = store.newRequest(room.businessId, user.username);
                r.requestType = "product"; r.catalogItemType = "accommodation"; r.itemId = room.id; r.itemName = room.name;
                r.quantity = nights.size(); r.unitPrice = room.unitPrice(); r.totalPrice = nights.size() * room.unitPrice();
                r.checkIn = call.field("check_in"); r.checkOut = call.field("check_out"); r.customerMobile = user.mobile;
                r.securePaymentChoice = choice(call); r.clientToken = call.field("operation_token");
                return booked(r);
            }
        });
        route(server, "services/availability.php", call -> {
            Service s = service(store, number(call, "service_id"));
            LocalDate date = date(call.field("date"));
            JSONArray intervals = new JSONArray(), bookings = new JSONArray();
            boolean closed = s.closedDays.contains(date.getDayOfWeek().getValue() % 7 + 1);
            if (!closed) intervals.put(object("start_time", s.opens, "end_time", s.closes,
                    "slot_interval_minutes", s.slotInterval, "capacity_override", 0));
            synchronized (store) {
                for (Request r : store.requests.values()) {
                    if (r.itemId == s.id && "service".equals(r.requestType) && r.bookingDate.equals(date.toString()) && live(r))
                        bookings.put(object("start_time", r.bookingStart, "end_time", r.bookingEnd, "slot_no", r.slotNo, "status", r.status));
                }
            }
            return done("is_closed", closed ? 1 : 0, "intervals", intervals, "bookings", bookings,
                    "duration_minutes", s.durationMinutes, "buffer_before_minutes", s.bufferBefore,
                    "buffer_after_minutes", s.bufferAfter, "capacity", s.capacity);
        });
        route(server, "services/booking_create.php", call -> {
            User user = user(store, call);
            Service s = service(store, number(call, "service_id"));
            LocalDate date = date(call.field("booking_date"));
            if (date.isBefore(LocalDate.now())) return fail("این روز گذشته است");
            if (s.closedDays.contains(date.getDayOfWeek().getValue() % 7 + 1)) return fail("این روز تعطیل است");
            LocalTime start, end;
            try { start = LocalTime.parse(call.field("start_time")); end = LocalTime.parse(call.field("end_time")); }
            catch (Exception e) { return fail("ساعت نامعتبر است"); }
            if (start.isBefore(LocalTime.parse(s.opens)) || end.isAfter(LocalTime.parse(s.closes))
                    || ChronoUnit.MINUTES.between(start, end) != s.durationMinutes) return fail("این زمان در ساعت کاری نیست");
            int slot = number(call, "slot_no");
            if (slot < 1 || slot > s.capacity) return fail("ظرفیت این زمان تکمیل است");
            synchronized (store) {
                Request again = store.byToken(user.username, call.field("operation_token"));
                if (again != null) return done("request_id", again.id, "booking_status", again.status);
                for (Request r : store.requests.values()) {
                    if (r.itemId == s.id && "service".equals(r.requestType) && r.bookingDate.equals(date.toString()) && live(r)
                            && r.slotNo == slot && LocalTime.parse(r.bookingStart).isBefore(end) && start.isBefore(LocalTime.parse(r.bookingEnd)))
                        return fail("این زمان پیش‌تر رزرو شده است");
                }
                Request r = store.newRequest(s.businessId, user.username);
                r.requestType = "service"; r.itemId = s.id; r.itemName = s.name; r.unitPrice = s.unitPrice(); r.totalPrice = s.unitPrice();
                r.bookingDate = date.toString(); r.bookingStart = call.field("start_time"); r.bookingEnd = call.field("end_time");
                r.slotNo = slot; r.customerNote = call.field("customer_note"); r.customerMobile = user.mobile;
                r.clientToken = call.field("operation_token");
                return done("request_id", r.id, "booking_status", r.status, "message", "درخواست نوبت ثبت شد و منتظر تأیید کسب‌وکار است");
            }
        });
        route(server, "public/request_create.php", call -> {
            User user = user(store, call);
            Business b = business(store, number(call, "business_id"));
            if (!b.requestEnabled) return fail("این کسب‌وکار فعلاً درخواست نمی‌پذیرد");
            String type = call.field("request_type");
            Item item = store.item(type, number(call, "item_id"));
            if (item == null || item.businessId != b.id || !(type.equals("product") || type.equals("service"))) return fail("این مورد پیدا نشد");
            int quantity = number(call, "quantity");
            if (quantity < 1) return fail("تعداد نامعتبر است");
            contact(call, false);
            synchronized (store) {
                Request again = store.byToken(user.username, call.field("client_token"));
                if (again != null) return done("request_id", again.id);
                Request r = store.newRequest(b.id, user.username);
                r.requestType = type; r.catalogItemType = call.field("catalog_item_type"); r.itemId = item.id; r.itemName = item.name;
                r.quantity = quantity; r.unitPrice = item.unitPrice(); r.totalPrice = quantity * item.unitPrice();
                customer(r, call);
                r.securePaymentChoice = choice(call); r.clientToken = call.field("client_token");
                return done("request_id", r.id, "message", "درخواست شما برای کسب‌وکار ارسال شد.");
            }
        });
        route(server, "public/delivery_methods.php", call -> {
            Business b = business(store, number(call, "business_id"));
            JSONArray methods = new JSONArray();
            for (Delivery d : Delivery.values()) {
                methods.put(object("code", d.code, "title", d.title, "fee_is_fixed", d.fixed ? 1 : 0, "base_fee", d.fee,
                        "free_over", d.freeOver > 0 ? d.freeOver : JSONObject.NULL, "eta_text", d.eta, "notes", b.city));
            }
            return done("methods", methods);
        });
        route(server, "public/cart_create.php", call -> order(store, call, false));
        route(server, "public/restaurant_order_create.php", call -> order(store, call, true));

        route(server, "trust/notice.php", call -> {
            User user = user(store, call);
            Business b = business(store, number(call, "business_id"));
            synchronized (store) {
                if (call.field("action").equals("acknowledge")) { b.noticed.add(user.username); return done("acknowledged", 1); }
                return done("acknowledged", b.noticed.contains(user.username) ? 1 : 0,
                        "notice", object("title", "آگاهی پیش از سفارش", "message",
                                "پیش از پرداخت، مشخصات کالا، هزینه ارسال و شرایط بازگشت را با فروشنده روشن کنید."),
                        "trust", trust(b));
            }
        });
        route(server, "trust/eligibility.php", call -> {
            User user = user(store, call);
            long id = Long.parseLong("0" + call.field("request_id").replaceAll("\\D", ""));
            String excluded = call.field("exclude_request_ids");
            synchronized (store) {
                for (Request r : mine(store, user)) {
                    if (id > 0 ? r.id != id : excluded.matches(".*\\b" + r.id + "\\b.*")) continue;
                    if (!"completed".equals(r.status)) return fail("این سفارش هنوز آماده ثبت امتیاز نیست");
                    if (r.reviewed) return fail("برای این سفارش پیش‌تر امتیاز ثبت شده است");
                    Business b = store.businesses.get(r.businessId);
                    return done("eligible", 1, "request_id", r.id, "item_name", r.itemName, "presentation",
                            object("business_name", b.name, "request_type", r.requestType, "item_count", Math.max(1, r.lines.size())));
                }
            }
            return json(object("status", id > 0 ? 0 : 1, "eligible", 0, "message", "سفارشی برای امتیازدهی پیدا نشد"));
        });
        route(server, "trust/submit_review.php", call -> {
            User user = user(store, call);
            Request r = mine(store, user, call);
            int rating = number(call, "rating");
            if (rating < 1 || rating > 5) return fail("امتیاز باید بین ۱ تا ۵ باشد");
            synchronized (store) {
                if (!"completed".equals(r.status) || r.reviewed) return fail("این سفارش آماده ثبت امتیاز نیست");
                r.reviewed = true;
                store.businesses.get(r.businessId).ratings.add(rating);
            }
            return done("message", "امتیاز شما ثبت شد", "report_recommended", rating <= 2 ? 1 : 0);
        });
        route(server, "trust/report.php", call -> {
            User user = user(store, call);
            Request r = mine(store, user, call);
            if (call.field("report_type").trim().isEmpty()) return fail("نوع گزارش را انتخاب کنید");
            synchronized (store) {
                Map<String, String> report = new HashMap<>();
                report.put("by", user.username); report.put("target", "request:" + r.id);
                report.put("reason", call.field("report_type")); report.put("details", call.field("details"));
                store.reports.add(report);
            }
            return done("message", "گزارش شما ثبت شد");
        });

        route(server, "my_requests/list.php", call -> {
            User user = user(store, call);
            String status = call.field("status");
            int pending = 0, accepted = 0, completed = 0;
            JSONArray rows = new JSONArray();
            synchronized (store) {
                for (Request r : mine(store, user)) {
                    if (r.status.equals("pending")) pending++;
                    else if (r.status.matches("accepted|preparing|shipped")) accepted++;
                    else if (r.status.matches("delivered|completed")) completed++;
                    if (status.isEmpty() || status.equals("all") || status.equals(r.status)) rows.put(row(store, r));
                }
            }
            return done("pending_count", pending, "accepted_count", accepted, "completed_count", completed, "requests", rows);
        });
        route(server, "my_requests/read.php", call -> {
            Request r = mine(store, user(store, call), call);
            synchronized (store) { r.read = true; }
            return done();
        });
        route(server, "my_requests/cancel.php", call -> step(store, call, "pending", "cancelled", "فقط درخواست در انتظار لغو می‌شود"));
        route(server, "my_requests/complete.php", call -> step(store, call, "delivered", "completed", "این سفارش هنوز تحویل نشده است"));
        route(server, "my_requests/delete.php", call -> {
            Request r = mine(store, user(store, call), call);
            synchronized (store) {
                if (!r.status.matches("delivered|completed|rejected|cancelled")) return fail("درخواست باز را نمی‌توان حذف کرد");
                r.customerDeleted = true;
            }
            return done("message", "حذف شد");
        });
        route(server, "my_requests/detail.php", call -> detail(store, mine(store, user(store, call), call)));
        route(server, "requests/detail.php", call -> {
            User user = user(store, call);
            Request r = store.requests.get(Long.parseLong("0" + call.field("request_id").replaceAll("\\D", "")));
            if (r == null || !user.username.equals(store.businesses.get(r.businessId).owner)) return fail("این سفارش پیدا نشد");
            return detail(store, r);
        });

        route(server, "business/secure_payment/public_state.php", call -> done("enabled", 1));
        route(server, "business/secure_payment/availability.php", call -> {
            Business b = business(store, number(call, "business_id"));
            return done("secure_payment", b.securePayment
                    ? object("mode", "optional", "seller_eligible", 1, "buyer_payment_deadline_minutes", 30)
                    : object("mode", "disabled", "seller_eligible", 0));
        });
        route(server, "business/secure_payment/options.php", call -> {
            User user = user(store, call);
            Request r = mine(store, user, call);
            synchronized (store) {
                if (!payable(r)) return done("secure_payment", object("can_pay", 0, "state_title",
                        "paid".equals(r.securePaymentState) ? "این سفارش پرداخت شده است" : "این سفارش در وضعیت قابل پرداخت نیست"));
                return done("secure_payment", object("can_pay", 1, "buyer_payable", r.totalPrice,
                        "wallet", object("available_balance", store.wallet(user.username).balance),
                        "gateways", gateways(), "payment_expires_at", time(r.updatedAt + 30 * 60)));
            }
        });
        route(server, "business/secure_payment/start.php", call -> {
            User user = user(store, call);
            Request r = mine(store, user, call);
            synchronized (store) {
                if (!payable(r)) return fail("این سفارش در وضعیت قابل پرداخت نیست");
                if (call.field("payment_method").equals("wallet")) {
                    Wallet wallet = store.wallet(user.username);
                    if (wallet.balance < r.totalPrice) return fail("موجودی کیف پول کافی نیست");
                    wallet.balance -= r.totalPrice;
                    r.securePaymentState = "paid";
                    entry(wallet, "debit", r.totalPrice, "secure_payment");
                    return done("paid", 1);
                }
                if (!call.field("payment_method").equals("gateway") || !call.field("gateway_code").equals("standin"))
                    return fail("درگاه پرداخت نامعتبر است");
                return done("paid", 0, "payment_url", server.url() + "/gateway/pay?order=" + r.id);
            }
        });
        route(server, "wallet/summary.php", call -> {
            User user = user(store, call);
            synchronized (store) {
                long held = 0;
                for (Request r : mine(store, user))
                    if ("paid".equals(r.securePaymentState) && !r.status.equals("completed")) held += r.totalPrice;
                return done("wallet", object("available_balance", store.wallet(user.username).balance,
                                "held_for_secure_payments", held, "held_for_payouts", 0, "payout_eligible_balance", 0,
                                "can_request_payout", 0),
                        "min_charge", MIN_CHARGE, "gateway_available", 1, "gateways", gateways());
            }
        });
        route(server, "wallet/history.php", call -> {
            User user = user(store, call);
            int limit = Math.max(1, Math.min(100, number(call, "limit") == 0 ? 50 : number(call, "limit")));
            JSONArray items = new JSONArray();
            synchronized (store) {
                List<Map<String, Object>> history = store.wallet(user.username).history;
                for (int i = history.size() - 1; i >= 0 && items.length() < limit; i--) items.put(new JSONObject(history.get(i)));
            }
            return done("items", items);
        });
        route(server, "wallet/topup_start.php", call -> {
            user(store, call);
            long amount;
            try { amount = Long.parseLong(call.field("amount").trim()); } catch (NumberFormatException e) { return fail("مبلغ نامعتبر است"); }
            if (amount < MIN_CHARGE) return fail("حداقل شارژ " + MIN_CHARGE + " تومان است");
            if (!call.field("gateway_code").isEmpty() && !call.field("gateway_code").equals("standin")) return fail("درگاه پرداخت نامعتبر است");
            return done("payment_url", server.url() + "/gateway/pay?topup=" + amount);
        });
        route(server, "wallet/payouts_list.php", call -> { user(store, call); return done("items", new JSONArray()); });
        route(server, "wallet/seller_secure_orders.php", call -> {
            User user = user(store, call);
            boolean seller = false;
            for (Business b : store.businesses.values()) seller |= user.username.equals(b.owner);
            return done("is_seller", seller ? 1 : 0, "items", new JSONArray());
        });
        // The payment gateway is not rebuilt: its page takes no payment and sends the buyer back unpaid.
        server.route("/gateway/pay", call -> BackendStandIn.text(
                "Payment gateway stand-in: no payment is taken here. Return: shayannovin://wallet-payment?result=failed"));
    }

    private static void route(BackendStandIn server, String path, BackendStandIn.Handler handler) {
        server.route(V1 + path, handler);
    }

    private static JSONObject card(Business b, User viewer) {
        return object("id", b.id, "business_name", b.name, "mobile", b.mobile, "phone", b.phone,
                "latitude", b.latitude, "longitude", b.longitude, "address", b.address, "city", b.city, "province", b.province,
                "verification_badges", object("known", 1, "identity", b.identityVerified ? 1 : 0,
                        "license", b.licenseVerified ? 1 : 0, "enamad", b.enamadVerified ? 1 : 0),
                "enamad_url", b.enamadUrl, "followers_count", b.followers.size(),
                "is_following", viewer != null && b.followers.contains(viewer.username) ? 1 : 0,
                "logo_url", "", "logo", b.logo, "catalog_mode", b.catalogMode);
    }

    private static Reply follow(Business b, User user) {
        return done("is_following", b.followers.contains(user.username) ? 1 : 0, "followers_count", b.followers.size());
    }

    private static JSONObject trust(Business b) {
        double sum = 0;
        for (int r : b.ratings) sum += r;
        return object("rating_count", b.ratings.size(), "rating_avg", b.ratings.isEmpty() ? 0 : sum / b.ratings.size());
    }

    /** A store's products or services for the viewer, or not_modified when its sync_token still holds. */
    private static Reply catalog(MarketStore store, Call call, boolean products) throws Exception {
        Business b = business(store, number(call, "business_id"));
        User viewer = viewer(store, call);
        String who = viewer == null ? "" : viewer.username;
        JSONArray rows = new JSONArray();
        Map<Integer, JSONObject> categories = new java.util.LinkedHashMap<>();
        synchronized (store) {
            for (Item item : products ? store.products(b.id) : store.services(b.id)) {
                JSONObject row = object("id", item.id, "business_id", b.id, "category_id", item.categoryId,
                        "category_name", item.categoryName, "name", item.name, "description", item.description,
                        "price", item.price, "discount_price", item.discountPrice, "image_path", item.imagePath,
                        "like_count", item.likes.size(), "view_count", item.views, "comment_count", item.comments.size(),
                        "is_liked", item.likes.contains(who) ? 1 : 0);
                if (item instanceof Product) {
                    Product p = (Product) item;
                    row.put("item_type", p.itemType).put("attributes", new JSONObject(p.attributes))
                            .put("stock", p.stock == null ? JSONObject.NULL : p.stock).put("is_featured", p.featured ? 1 : 0)
                            .put("save_count", p.saves.size()).put("is_saved", p.saves.contains(who) ? 1 : 0)
                            .put("gallery", new JSONArray());
                } else {
                    Service s = (Service) item;
                    row.put("duration_minutes", s.durationMinutes).put("booking_enabled", s.bookingEnabled ? 1 : 0)
                            .put("booking_mode", "approval").put("location_mode", "business").put("price_type", "fixed")
                            .put("price_visible", 1).put("short_description", s.description);
                }
                rows.put(row);
                categories.computeIfAbsent(item.categoryId, id -> object("id", id, "name", item.categoryName,
                        "description", "", "product_count", 0));
                JSONObject category = categories.get(item.categoryId);
                category.put("product_count", category.getInt("product_count") + 1);
            }
        }
        JSONObject body = object("status", 1, "business_name", b.name, "logo_url", "", "logo", b.logo,
                products ? "products" : "services", rows);
        if (products) {
            body.put("catalog_mode", b.catalogMode).put("cart_enabled", b.cartEnabled ? 1 : 0)
                    .put("request_enabled", b.requestEnabled ? 1 : 0).put("categories", new JSONArray(categories.values()));
            if (b.catalogMode.equals("restaurant")) body.put("catalog_labels", object("section", "منو", "single", "غذا"));
            if (b.catalogMode.equals("accommodation")) body.put("catalog_labels", object("section", "اقامتگاه‌ها", "single", "واحد"));
        }
        String token = hash(body.toString()).substring(0, 16);
        if (token.equals(call.field("sync_token"))) return done("not_modified", 1, "sync_token", token);
        return json(body.put("sync_token", token));
    }

    /** The product or service named by item_type / item_id (and business_id when sent). */
    private static Item item(MarketStore store, Call call) throws Refused {
        Item item = store.item(call.field("item_type"), number(call, "item_id"));
        int business = number(call, "business_id");
        if (item == null || (business > 0 && item.businessId != business)) throw refused("این مورد پیدا نشد");
        return item;
    }

    /** The item, when the caller owns its business. */
    private static Item owned(MarketStore store, Call call) throws Refused {
        User user = user(store, call);
        Item item = item(store, call);
        if (!user.username.equals(store.businesses.get(item.businessId).owner)) throw refused("فقط صاحب کسب‌وکار پاسخ می‌دهد");
        return item;
    }

    private static Comment comment(Item item, int id) throws Refused {
        for (Comment c : item.comments) if (c.id == id) return c;
        throw refused("این نظر پیدا نشد");
    }

    private static Comment anyComment(MarketStore store, String type, int id) throws Refused {
        if (!"item_comment".equals(type)) throw refused("نوع محتوا نامعتبر است");
        synchronized (store) {
            List<Item> items = new ArrayList<>(store.products.values());
            items.addAll(store.services.values());
            for (Item item : items) for (Comment c : item.comments) if (c.id == id) return c;
        }
        throw refused("این محتوا پیدا نشد");
    }

    private static Product product(MarketStore store, int id, int businessId) throws Refused {
        Product p = store.products.get(id);
        if (p == null || (businessId > 0 && p.businessId != businessId)) throw refused("این مورد پیدا نشد");
        return p;
    }

    private static Service service(MarketStore store, int id) throws Refused {
        Service s = store.services.get(id);
        if (s == null || !s.bookingEnabled) throw refused("این خدمت نوبت نمی‌پذیرد");
        return s;
    }

    private static LocalDate date(String value) throws Refused {
        try { return LocalDate.parse(value.trim()); } catch (Exception e) { throw refused("تاریخ نامعتبر است"); }
    }

    /** The nights from check_in to check_out, checked against the room and the guests. */
    private static List<String> nights(Product room, Call call) throws Refused {
        if (!"accommodation".equals(room.itemType)) throw refused("این مورد اقامتگاه نیست");
        LocalDate in = date(call.field("check_in")), out = date(call.field("check_out"));
        if (in.isBefore(LocalDate.now())) throw refused("تاریخ ورود گذشته است");
        if (!out.isAfter(in)) throw refused("تاریخ خروج باید بعد از تاریخ ورود باشد");
        int guests = number(call, "guests");
        if (guests < 1 || guests > room.capacity) throw refused("ظرفیت این واحد " + room.capacity + " نفر است");
        List<String> nights = new ArrayList<>();
        for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) nights.add(d.toString());
        return nights;
    }

    private static Reply booked(Request r) {
        return done("request_id", r.id, "total_price", r.totalPrice, "message", "درخواست رزرو ثبت شد",
                "hold_expires_at", time(r.createdAt + 30 * 60));
    }

    private static boolean live(Request r) { return !r.status.matches("cancelled|rejected"); }

    private static String choice(Call call) { return "secure".equals(call.field("secure_payment_choice")) ? "secure" : "direct"; }

    /** Name and a 09… mobile always; the address when the order is sent to it. */
    private static void contact(Call call, boolean needsAddress) throws Refused {
        if (call.field("customer_name").trim().isEmpty()) throw refused("نام را وارد کنید");
        if (!call.field("customer_mobile").trim().matches("09\\d{9}")) throw refused("شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود");
        if (needsAddress && call.field("customer_address").trim().isEmpty()) throw refused("نشانی تحویل را وارد کنید");
    }

    private static void customer(Request r, Call call) {
        r.customerName = call.field("customer_name").trim(); r.customerMobile = call.field("customer_mobile").trim();
        r.customerAddress = call.field("customer_address").trim(); r.customerNote = call.field("customer_note").trim();
    }

    enum Delivery {
        COURIER("courier", "پیک", true, 50_000, 5_000_000, "همان روز"),
        POST("post", "پست", false, 0, 0, "۲ تا ۴ روز کاری"),
        PICKUP("pickup", "تحویل حضوری", true, 0, 0, "پس از آماده شدن");
        final String code, title, eta; final boolean fixed; final long fee, freeOver;
        Delivery(String code, String title, boolean fixed, long fee, long freeOver, String eta) {
            this.code = code; this.title = title; this.fixed = fixed; this.fee = fee; this.freeOver = freeOver; this.eta = eta;
        }
        long fee(long subtotal) { return freeOver > 0 && subtotal >= freeOver ? 0 : fee; }
        static Delivery of(String code) {
            for (Delivery d : values()) if (d.code.equals(code)) return d;
            return null;
        }
    }

    /** A shop cart (cart_create) or a restaurant order (restaurant_order_create), priced from the store. */
    private static Reply order(MarketStore store, Call call, boolean restaurant) throws Exception {
        User user = user(store, call);
        Business b = business(store, number(call, "business_id"));
        if (!b.cartEnabled) return fail("این کسب‌وکار سفارش آنلاین نمی‌پذیرد");
        String mode = restaurant ? call.field("fulfillment_mode") : "delivery";
        if (!mode.matches("delivery|pickup|dine_in")) return fail("نحوه تحویل نامعتبر است");
        Delivery delivery = Delivery.of(call.field("delivery_method_code"));
        if (mode.equals("delivery") && delivery == null) return fail("لطفاً روش ارسال را انتخاب کنید");
        contact(call, mode.equals("delivery") && delivery != Delivery.PICKUP);
        JSONArray items;
        try { items = new JSONArray(call.field("items")); } catch (Exception e) { return fail("سبد خرید نامعتبر است"); }
        if (items.length() == 0) return fail("سبد خرید خالی است");
        synchronized (store) {
            Request again = store.byToken(user.username, call.field("client_token"));
            if (again != null) return placed(again, delivery, restaurant);
            List<Map<String, Object>> lines = new ArrayList<>();
            Map<Product, Integer> taken = new HashMap<>();
            long subtotal = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject line = items.getJSONObject(i);
                Product p = store.products.get(line.optInt("product_id"));
                int quantity = line.optInt("quantity");
                if (p == null || p.businessId != b.id) return fail("کالایی از سبد دیگر موجود نیست");
                if (quantity < 1) return fail("تعداد نامعتبر است");
                int total = taken.merge(p, quantity, Integer::sum);
                if (p.stock != null && total > p.stock) return fail("موجودی «" + p.name + "» کافی نیست");
                long unit = p.unitPrice();
                String size = line.optString("selected_size", "");
                if (!size.isEmpty()) {
                    if (!p.sizes.containsKey(size)) return fail("اندازه انتخاب‌شده نامعتبر است");
                    unit += p.sizes.get(size);
                }
                JSONArray addons = line.optJSONArray("selected_addons");
                for (int a = 0; addons != null && a < addons.length(); a++) {
                    Long price = p.addons.get(addons.getString(a));
                    if (price == null) return fail("افزودنی انتخاب‌شده نامعتبر است");
                    unit += price;
                }
                Map<String, Object> row = new HashMap<>();
                row.put("item_name", p.name); row.put("product_id", p.id); row.put("quantity", quantity);
                row.put("unit_price", unit); row.put("line_total", unit * quantity);
                row.put("selected_size", size); row.put("item_note", line.optString("item_note", ""));
                lines.add(row);
                subtotal += unit * quantity;
            }
            for (Map.Entry<Product, Integer> t : taken.entrySet()) if (t.getKey().stock != null) t.getKey().stock -= t.getValue();
            Request r = store.newRequest(b.id, user.username);
            r.requestType = restaurant ? "restaurant" : "cart"; r.catalogItemType = restaurant ? "restaurant" : "product";
            r.itemName = (String) lines.get(0).get("item_name");
            if (lines.size() > 1) r.itemName += " و " + (lines.size() - 1) + " قلم دیگر";
            r.quantity = 0;
            for (Map<String, Object> line : lines) r.quantity += (Integer) line.get("quantity");
            r.lines.addAll(lines);
            customer(r, call);
            r.fulfillment = mode;
            r.deliveryMethod = delivery == null ? "" : delivery.code;
            r.deliveryFeeFixed = delivery == null || delivery.fixed;
            r.deliveryFee = delivery == null || !mode.equals("delivery") ? 0 : delivery.fee(subtotal);
            r.unitPrice = subtotal;
            r.totalPrice = subtotal + r.deliveryFee;
            r.securePaymentChoice = choice(call); r.clientToken = call.field("client_token");
            return placed(r, delivery, restaurant);
        }
    }

    private static Reply placed(Request r, Delivery delivery, boolean restaurant) {
        return done("request_id", r.id, "delivery_method_title", delivery == null ? "" : delivery.title,
                "delivery_fee_is_fixed", r.deliveryFeeFixed ? 1 : 0, "delivery_fee", r.deliveryFee,
                "grand_total", r.totalPrice, "prep_minutes", restaurant ? 20 + 5 * r.lines.size() : 0,
                "notification_devices", 0);
    }

    /** The user's requests still in their list, newest first. */
    private static List<Request> mine(MarketStore store, User user) {
        List<Request> out = new ArrayList<>();
        for (Request r : store.requests.values()) if (r.customer.equals(user.username) && !r.customerDeleted) out.add(0, r);
        return out;
    }

    private static Request mine(MarketStore store, User user, Call call) throws Refused {
        Request r = store.requests.get(Long.parseLong("0" + call.field("request_id").replaceAll("\\D", "")));
        if (r == null || !r.customer.equals(user.username) || r.customerDeleted) throw refused("این درخواست پیدا نشد");
        return r;
    }

    private static Reply step(MarketStore store, Call call, String from, String to, String refusal) throws Refused {
        Request r = mine(store, user(store, call), call);
        synchronized (store) {
            if (!r.status.equals(from)) return fail(refusal);
            r.status = to;
            r.updatedAt = BackendStandIn.now();
        }
        return done("message", "انجام شد");
    }

    private static boolean payable(Request r) {
        return "secure".equals(r.securePaymentChoice) && "accepted".equals(r.status) && !"paid".equals(r.securePaymentState);
    }

    private static JSONObject row(MarketStore store, Request r) {
        Business b = store.businesses.get(r.businessId);
        return object("id", r.id, "business_id", r.businessId, "business_name", b.name, "request_type", r.requestType,
                "catalog_item_type", r.catalogItemType, "item_id", r.itemId, "item_name", r.itemName, "item_image_path", "",
                "quantity", r.quantity, "unit_price", r.unitPrice, "total_price", r.totalPrice,
                "customer_name", r.customerName, "customer_mobile", r.customerMobile, "customer_address", r.customerAddress,
                "customer_note", r.customerNote, "status", r.status, "secure_payment_choice", r.securePaymentChoice,
                "secure_payment_state", r.securePaymentState, "secure_payment_can_pay", payable(r) ? 1 : 0,
                "secure_payment_payable", payable(r) ? r.totalPrice : 0,
                "rating_eligible", "completed".equals(r.status) && !r.reviewed ? 1 : 0, "is_read", r.read ? 1 : 0,
                "created_at", time(r.createdAt), "updated_at", time(r.updatedAt),
                "booking_date", r.bookingDate, "start_time", r.bookingStart, "check_in", r.checkIn, "check_out", r.checkOut,
                "fulfillment_mode", r.fulfillment);
    }

    /** A request with its business, lines and its pre-invoice (the document of a cart or restaurant order). */
    private static Reply detail(MarketStore store, Request r) throws Exception {
        synchronized (store) {
            Business b = store.businesses.get(r.businessId);
            JSONArray items = new JSONArray();
            for (Map<String, Object> line : r.lines) items.put(new JSONObject(line));
            JSONObject body = object("status", 1, "request", row(store, r), "business",
                    object("id", b.id, "name", b.name, "mobile", b.mobile, "address", b.address), "items", items);
            if (!r.lines.isEmpty()) body.put("document", object("document_type", "pre_invoice", "document_number", "PF-" + r.id,
                    "subtotal", r.unitPrice, "discount_amount", 0, "delivery_fee", r.deliveryFee, "grand_total", r.totalPrice,
                    "seller_note", ""));
            return json(body);
        }
    }

    private static JSONArray gateways() {
        return new JSONArray().put(object("code", "standin", "title", "درگاه آزمایشی (پرداخت نمی‌گیرد)", "is_default", 1));
    }

    private static void entry(Wallet wallet, String direction, long amount, String type) {
        Map<String, Object> e = new HashMap<>();
        e.put("direction", direction); e.put("amount", amount); e.put("balance_after", wallet.balance);
        e.put("entry_type", type); e.put("created_at", time(BackendStandIn.now()));
        wallet.history.add(e);
    }
}
