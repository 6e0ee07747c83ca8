/*
 * Registers handlers under /api/v1/ that read form fields from each Call, find the caller by
 * username and api_key (falling back to the customer_ pair), and read or change the shared
 * StorefrontStore, mostly while synchronized on it. A failed lookup throws Refused holding a
 * status-0 reply. Bookings and orders first look up the caller's operation or client token, so a
 * repeated token returns the earlier request instead of creating a second one. The owner moves
 * orders forward through FLOW, and the customer cancels or completes them. Secure payment opens
 * only for an accepted secure order that has not been paid.
 */
package com.example.standin;

import static com.example.standin.BackendStandIn.hash;
import static com.example.standin.BackendStandIn.json;
import static com.example.standin.BackendStandIn.object;

import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.StorefrontStore.Business;
import com.example.standin.StorefrontStore.Comment;
import com.example.standin.StorefrontStore.Customer;
import com.example.standin.StorefrontStore.Product;
import com.example.standin.StorefrontStore.Request;
import com.example.standin.StorefrontStore.Service;
import com.example.standin.StorefrontStore.Social;
import com.example.standin.StorefrontStore.Wallet;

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
 * the server's {@link StorefrontStore} (shared with the market's area, which serves follow/toggle and
 * public/request_create). Replies are {"status":1,…} or {"status":0,"message":…} as the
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
    static Customer user(StorefrontStore store, Call call) throws Refused {
        Customer user = viewer(store, call);
        if (user == null) throw refused(LOGIN);
        return user;
    }

    static Customer viewer(StorefrontStore store, Call call) {
        Customer user = store.customer(call.field("username"), call.field("api_key"));
        return user != null ? user : store.customer(call.field("customer_username"), call.field("customer_api_key"));
    }

    static int number(Call call, String name) {
        try { return Integer.parseInt(call.field(name).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Business business(StorefrontStore store, int id) throws Refused {
        Business business = store.businesses.get(id);
        if (business == null) throw refused("این کسب‌وکار پیدا نشد");
        return business;
    }

    static String time(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        return format.format(new Date(seconds * 1000L));
    }

    static void register(BackendStandIn server) {
        StorefrontStore store = server.storefront;
        route(server, "business/public_card.php", call -> {
            Business b = business(store, number(call, "business_id"));
            Customer viewer = viewer(store, call);
            return done("business", card(b, viewer));
        });
        route(server, "follow/status.php", call -> {
            Business b = business(store, number(call, "business_id"));
            return follow(b, user(store, call));
        });
        route(server, "follow/catalog_feedback.php", call -> {
            Customer user = user(store, call);
            String action = call.field("action");
            if (!action.matches("hide|unhide|open")) return fail("درخواست نامعتبر است");
            item(store, call, "entity_");
            String key = call.field("entity_type") + ":" + number(call, "entity_id");
            synchronized (store) {
                java.util.Set<String> hidden = store.hidden.computeIfAbsent(user.username, k -> new java.util.LinkedHashSet<>());
                if (action.equals("hide")) hidden.add(key);
                if (action.equals("unhide")) hidden.remove(key);
                return done("is_hidden", hidden.contains(key) ? 1 : 0);
            }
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
            Customer user = user(store, call);
            Target item = item(store, call);
            synchronized (store) {
                if (call.field("action").equals("unlike")) item.social.likes.remove(user.username);
                else item.social.likes.add(user.username);
                return done("is_liked", item.social.likes.contains(user.username) ? 1 : 0, "like_count", item.social.likes.size(),
                        "comment_count", item.social.comments.size());
            }
        });
        route(server, "item_social/save.php", call -> {
            Customer user = user(store, call);
            Target item = item(store, call);
            synchronized (store) {
                if (call.field("action").equals("unsave")) item.saves.remove(user.username);
                else item.saves.add(user.username);
                return done("is_saved", item.saves.contains(user.username) ? 1 : 0, "save_count", item.saves.size());
            }
        });
        route(server, "item_social/view.php", call -> {
            Target item = item(store, call);
            synchronized (store) { return done("view_count", ++item.social.views); }
        });
        route(server, "item_social/comments.php", call -> {
            Target item = item(store, call);
            Customer viewer = viewer(store, call);
            Business b = business(store, item.businessId);
            boolean owner = viewer != null && viewer.mobile.equals(b.ownerMobile);
            int limit = Math.max(1, Math.min(100, number(call, "limit") == 0 ? 50 : number(call, "limit")));
            JSONArray rows = new JSONArray();
            synchronized (store) {
                for (int i = item.social.comments.size() - 1; i >= 0 && rows.length() < limit; i--) {
                    Comment c = item.social.comments.get(i);
                    if (viewer != null && store.blocks.getOrDefault(viewer.username, java.util.Set.of()).contains(c.username)) continue;
                    Customer author = store.customers.get(c.username);
                    rows.put(object("id", c.id, "comment_text", c.text,
                            "display_name", author == null ? c.username : "کاربر " + author.mobile.substring(author.mobile.length() - 4),
                            "owner_reply_text", c.ownerReply, "owner_display_name", b.name,
                            "is_mine", viewer != null && viewer.username.equals(c.username) ? 1 : 0,
                            "can_owner_reply", owner ? 1 : 0, "created_at", time(c.createdAt)));
                }
                return done("viewer_is_owner", owner ? 1 : 0, "comments", rows, "comment_count", item.social.comments.size());
            }
        });
        route(server, "item_social/comment_save.php", call -> {
            Customer user = user(store, call);
            Target item = item(store, call);
            String text = call.field("comment_text").trim();
            if (text.isEmpty()) return fail("متن نظر خالی است");
            if (text.length() > 1000) return fail("متن نظر طولانی است");
            Comment c = store.comment(item.social, user.username, text);
            return done("comment_id", c.id, "comment_count", item.social.comments.size(), "message", "نظر شما ثبت شد");
        });
        route(server, "item_social/comment_delete.php", call -> {
            Customer user = user(store, call);
            Target item = item(store, call);
            synchronized (store) {
                Comment c = comment(item, number(call, "comment_id"));
                if (!user.username.equals(c.username)) return fail("فقط نویسنده می‌تواند نظر را حذف کند");
                item.social.comments.remove(c);
                return done("comment_count", item.social.comments.size());
            }
        });
        route(server, "item_social/comment_reply_save.php", call -> {
            Target item = owned(store, call);
            String text = call.field("reply_text").trim();
            if (text.isEmpty()) return fail("متن پاسخ خالی است");
            synchronized (store) { comment(item, number(call, "comment_id")).ownerReply = text; }
            return done("message", "پاسخ ثبت شد");
        });
        route(server, "item_social/comment_reply_delete.php", call -> {
            Target item = owned(store, call);
            synchronized (store) { comment(item, number(call, "comment_id")).ownerReply = ""; }
            return done();
        });
        route(server, "ugc/report.php", call -> {
            Customer user = user(store, call);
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
            Customer user = user(store, call);
            Comment c = anyComment(store, call.field("target_type"), number(call, "target_id"));
            if (c.username.equals(user.username)) return fail("نمی‌توانید خودتان را مسدود کنید");
            synchronized (store) { store.blocks.computeIfAbsent(user.username, k -> new java.util.LinkedHashSet<>()).add(c.username); }
            return done("message", "کاربر مسدود شد");
        });

        route(server, "public/restaurant_item_options.php", call -> {
            Product p = product(store, number(call, "product_id"), number(call, "business_id"));
            JSONArray variants = new JSONArray(), addons = new JSONArray();
            int i = 0;
            for (Map.Entry<String, Double> size : p.sizes.entrySet())
                variants.put(object("id", ++i, "name", size.getKey(), "price", size.getValue(), "is_default", i == 1 ? 1 : 0));
            i = 0;
            for (Map.Entry<String, Double> addon : p.addons.entrySet())
                addons.put(object("id", ++i, "name", addon.getKey(), "price", addon.getValue()));
            return done("base_price", p.price, "variants", variants, "addons", addons,
                    "service_modes", new JSONArray(List.of("delivery", "pickup", "dine_in")), "prep_minutes", 20);
        });
        route(server, "public/accommodation_availability.php", call -> {
            Product room = product(store, number(call, "product_id"), 0);
            List<String> nights = nights(room, call);
            synchronized (store) {
                for (String night : nights) if (room.heldNights.contains(night)) return fail("این تاریخ‌ها ظرفیت خالی ندارد.");
            }
            return done("available", 1, "nights", nights.size(), "total_price", nights.size() * room.price);
        });
        route(server, "public/accommodation_booking_request.php", call -> {
            Customer user = user(store, call);
            Product room = product(store, number(call, "product_id"), 0);
            List<String> nights = nights(room, call);
            synchronized (store) {
                Request again = byToken(store, user.username, call.field("operation_token"));
                if (again != null) return booked(again);
                for (String night : nights) if (room.heldNights.contains(night)) return fail("این تاریخ‌ها ظرفیت خالی ندارد.");
                room.heldNights.addAll(nights);
                Request r = store.request(room.businessId, room.id, "product", user.username);
                r.catalogItemType = "accommodation"; r.itemName = room.name;
                r.quantity = nights.size(); r.unitPrice = room.price; r.totalPrice = nights.size() * room.price;
                r.checkIn = call.field("check_in"); r.checkOut = call.field("check_out"); r.customerMobile = user.mobile;
                r.paymentChoice = choice(call); r.clientToken = call.field("operation_token");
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
                    if (r.itemId == s.id && "service".equals(r.type) && r.bookingDate.equals(date.toString()) && live(r))
                        bookings.put(object("start_time", r.bookingStart, "end_time", r.bookingEnd, "slot_no", r.slotNo, "status", r.status));
                }
            }
            return done("is_closed", closed ? 1 : 0, "intervals", intervals, "bookings", bookings,
                    "duration_minutes", s.durationMinutes, "buffer_before_minutes", s.bufferBefore,
                    "buffer_after_minutes", s.bufferAfter, "capacity", s.capacity);
        });
        route(server, "services/booking_create.php", call -> {
            Customer user = user(store, call);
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
                Request again = byToken(store, user.username, call.field("operation_token"));
                if (again != null) return done("request_id", again.id, "booking_status", again.status);
                for (Request r : store.requests.values()) {
                    if (r.itemId == s.id && "service".equals(r.type) && r.bookingDate.equals(date.toString()) && live(r)
                            && r.slotNo == slot && LocalTime.parse(r.bookingStart).isBefore(end) && start.isBefore(LocalTime.parse(r.bookingEnd)))
                        return fail("این زمان پیش‌تر رزرو شده است");
                }
                Request r = store.request(s.businessId, s.id, "service", user.username);
                r.itemName = s.name; r.unitPrice = s.price; r.totalPrice = s.price;
                r.bookingDate = date.toString(); r.bookingStart = call.field("start_time"); r.bookingEnd = call.field("end_time");
                r.slotNo = slot; r.customerNote = call.field("customer_note"); r.customerMobile = user.mobile;
                r.clientToken = call.field("operation_token");
                return done("request_id", r.id, "booking_status", r.status, "message", "درخواست نوبت ثبت شد و منتظر تأیید کسب‌وکار است");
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
            Customer user = user(store, call);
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
            Customer user = user(store, call);
            long id = Long.parseLong("0" + call.field("request_id").replaceAll("\\D", ""));
            String excluded = call.field("exclude_request_ids");
            synchronized (store) {
                for (Request r : mine(store, user)) {
                    if (id > 0 ? r.id != id : excluded.matches(".*\\b" + r.id + "\\b.*")) continue;
                    if (!"completed".equals(r.status)) return fail("این سفارش هنوز آماده ثبت امتیاز نیست");
                    if (r.reviewed) return fail("برای این سفارش پیش‌تر امتیاز ثبت شده است");
                    Business b = store.businesses.get(r.businessId);
                    return done("eligible", 1, "request_id", r.id, "item_name", r.itemName, "presentation",
                            object("business_name", b.name, "request_type", r.type, "item_count", Math.max(1, r.lines.size())));
                }
            }
            return json(object("status", id > 0 ? 0 : 1, "eligible", 0, "message", "سفارشی برای امتیازدهی پیدا نشد"));
        });
        route(server, "trust/submit_review.php", call -> {
            Customer user = user(store, call);
            Request r = mine(store, user, call);
            int rating = number(call, "rating");
            if (rating < 1 || rating > 5) return fail("امتیاز باید بین ۱ تا ۵ باشد");
            synchronized (store) {
                if (!"completed".equals(r.status) || r.reviewed) return fail("این سفارش آماده ثبت امتیاز نیست");
                r.reviewed = true;
                Business b = store.businesses.get(r.businessId);
                b.ratingAvg = (b.ratingAvg * b.ratingCount + rating) / (b.ratingCount + 1);
                b.ratingCount++;
            }
            return done("message", "امتیاز شما ثبت شد", "report_recommended", rating <= 2 ? 1 : 0);
        });
        route(server, "trust/report.php", call -> {
            Customer user = user(store, call);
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
            Customer user = user(store, call);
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
            synchronized (store) { r.customerRead = true; }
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
        route(server, "requests/detail.php", call -> detail(store, sold(store, call)));
        route(server, "requests/status.php", call -> status(store, call, false));
        route(server, "requests/restaurant_status.php", call -> status(store, call, true));

        route(server, "business/secure_payment/public_state.php", call -> done("enabled", 1));
        route(server, "business/secure_payment/availability.php", call -> {
            Business b = business(store, number(call, "business_id"));
            return done("secure_payment", object("mode", b.paymentMode, "seller_eligible", b.secureAvailable ? 1 : 0,
                    "buyer_payment_deadline_minutes", 30));
        });
        route(server, "business/secure_payment/options.php", call -> {
            Customer user = user(store, call);
            Request r = mine(store, user, call);
            synchronized (store) {
                if (!payable(r)) return done("secure_payment", object("can_pay", 0, "state_title",
                        "paid".equals(r.securePaymentState) ? "این سفارش پرداخت شده است" : "این سفارش در وضعیت قابل پرداخت نیست"));
                return done("secure_payment", object("can_pay", 1, "buyer_payable", r.grandTotal,
                        "wallet", object("available_balance", store.wallet(user.username).balance),
                        "gateways", gateways(), "payment_expires_at", time(updated(r) + 30 * 60)));
            }
        });
        route(server, "business/secure_payment/start.php", call -> {
            Customer user = user(store, call);
            Request r = mine(store, user, call);
            synchronized (store) {
                if (!payable(r)) return fail("این سفارش در وضعیت قابل پرداخت نیست");
                if (call.field("payment_method").equals("wallet")) {
                    Wallet wallet = store.wallet(user.username);
                    if (wallet.balance < r.grandTotal) return fail("موجودی کیف پول کافی نیست");
                    wallet.balance -= r.grandTotal;
                    r.securePaymentState = "paid";
                    entry(wallet, "debit", r.grandTotal, "secure_payment");
                    return done("paid", 1);
                }
                if (!call.field("payment_method").equals("gateway") || !call.field("gateway_code").equals("standin"))
                    return fail("درگاه پرداخت نامعتبر است");
                return done("paid", 0, "payment_url", server.url() + "/gateway/pay?order=" + r.id);
            }
        });
        route(server, "wallet/summary.php", call -> {
            Customer user = user(store, call);
            synchronized (store) {
                double held = 0;
                for (Request r : mine(store, user))
                    if ("paid".equals(r.securePaymentState) && !r.status.equals("completed")) held += r.grandTotal;
                return done("wallet", object("available_balance", store.wallet(user.username).balance,
                                "held_for_secure_payments", held, "held_for_payouts", 0, "payout_eligible_balance", 0,
                                "can_request_payout", 0),
                        "min_charge", MIN_CHARGE, "gateway_available", 1, "gateways", gateways());
            }
        });
        route(server, "wallet/history.php", call -> {
            Customer user = user(store, call);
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
            Customer user = user(store, call);
            boolean seller = false;
            for (Business b : store.businesses.values()) seller |= user.mobile.equals(b.ownerMobile);
            return done("is_seller", seller ? 1 : 0, "items", new JSONArray());
        });
        // The payment gateway is not rebuilt: its page takes no payment and sends the buyer back unpaid.
        server.route("/gateway/pay", call -> BackendStandIn.text(
                "Payment gateway stand-in: no payment is taken here. Return: shayannovin://wallet-payment?result=failed"));
    }

    private static void route(BackendStandIn server, String path, BackendStandIn.Handler handler) {
        server.route(V1 + path, handler);
    }

    private static JSONObject card(Business b, Customer viewer) {
        return object("id", b.id, "business_name", b.name, "mobile", b.ownerMobile, "phone", "",
                "latitude", b.lat, "longitude", b.lon, "address", b.address, "city", b.city, "province", b.city,
                "verification_badges", object("known", 1, "identity", b.identity ? 1 : 0,
                        "license", b.license ? 1 : 0, "enamad", b.enamad ? 1 : 0),
                "enamad_url", b.enamadUrl, "followers_count", b.followers.size(),
                "is_following", viewer != null && b.followers.contains(viewer.username) ? 1 : 0,
                "logo_url", b.logoUrl, "logo", "", "catalog_mode", b.catalogMode);
    }

    private static Reply follow(Business b, Customer user) {
        return done("is_following", b.followers.contains(user.username) ? 1 : 0, "followers_count", b.followers.size());
    }

    private static JSONObject trust(Business b) {
        return object("rating_count", b.ratingCount, "rating_avg", b.ratingAvg);
    }

    /** A product or service as the social endpoints name it: its business, likes, views and comments, saves. */
    static final class Target {
        final int businessId; final Social social; final java.util.Set<String> saves;
        Target(int businessId, Social social, java.util.Set<String> saves) { this.businessId = businessId; this.social = social; this.saves = saves; }
    }

    /** A store's products or services for the viewer, or not_modified when its sync_token still holds. */
    private static Reply catalog(StorefrontStore store, Call call, boolean products) throws Exception {
        Business b = business(store, number(call, "business_id"));
        Customer viewer = viewer(store, call);
        String who = viewer == null ? "" : viewer.username;
        JSONArray rows = new JSONArray();
        Map<String, JSONObject> categories = new java.util.LinkedHashMap<>();
        synchronized (store) {
            for (Product p : products ? store.products.values() : List.<Product>of()) {
                if (p.businessId != b.id) continue;
                Social social = store.social("product", p.id);
                JSONObject row = row(p.id, b.id, p.category, p.name, p.description, p.price, p.oldPrice, social, who, categories)
                        .put("item_type", p.itemType).put("attributes", new JSONObject())
                        .put("stock", p.stock == null ? JSONObject.NULL : p.stock).put("is_featured", p.featured ? 1 : 0)
                        .put("save_count", p.saves.size()).put("is_saved", p.saves.contains(who) ? 1 : 0)
                        .put("gallery", new JSONArray());
                rows.put(row);
            }
            for (Service s : products ? List.<Service>of() : store.services.values()) {
                if (s.businessId != b.id) continue;
                rows.put(row(s.id, b.id, "", s.name, s.description, s.price, 0, store.social("service", s.id), who, categories)
                        .put("duration_minutes", s.durationMinutes).put("booking_enabled", 1)
                        .put("booking_mode", "approval").put("location_mode", s.requiresCustomerAddress ? "customer" : "business")
                        .put("price_type", s.priceType).put("price_visible", 1).put("short_description", s.description));
            }
        }
        JSONObject body = object("status", 1, "business_name", b.name, "logo_url", b.logoUrl,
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

    /** One catalog row; its category (by name, numbered in order of first use) is counted. */
    private static JSONObject row(int id, int business, String category, String name, String description, double price,
                                  double oldPrice, Social social, String who, Map<String, JSONObject> categories) throws Exception {
        String label = category.isEmpty() ? "سایر" : category;
        JSONObject counted = categories.computeIfAbsent(label, k -> object("id", business * 100 + categories.size() + 1,
                "name", label, "description", "", "product_count", 0));
        counted.put("product_count", counted.getInt("product_count") + 1);
        boolean discounted = oldPrice > price;
        return object("id", id, "business_id", business, "category_id", counted.getInt("id"), "category_name", label,
                "name", name, "description", description, "price", discounted ? oldPrice : price,
                "discount_price", discounted ? price : 0, "image_path", "", "like_count", social.likes.size(),
                "view_count", social.views, "comment_count", social.comments.size(),
                "is_liked", social.likes.contains(who) ? 1 : 0);
    }

    private static Target item(StorefrontStore store, Call call) throws Refused { return item(store, call, "item_"); }

    /** The product or service named by item_type / item_id or the prefix's pair (and business_id when sent). */
    private static Target item(StorefrontStore store, Call call, String prefix) throws Refused {
        int id = number(call, prefix + "id"), business = number(call, "business_id");
        synchronized (store) {
            String kind = call.field(prefix + "type");
            Product p = "product".equals(kind) ? store.products.get(id) : null;
            Service s = "service".equals(kind) ? store.services.get(id) : null;
            int owner = p != null ? p.businessId : s != null ? s.businessId : 0;
            if (owner == 0 || (business > 0 && owner != business)) throw refused("این مورد پیدا نشد");
            return new Target(owner, store.social(kind, id), p != null ? p.saves : s.saves);
        }
    }

    /** The item, when the caller owns its business. */
    private static Target owned(StorefrontStore store, Call call) throws Refused {
        Customer user = user(store, call);
        Target item = item(store, call);
        if (!user.mobile.equals(store.businesses.get(item.businessId).ownerMobile)) throw refused("فقط صاحب کسب‌وکار پاسخ می‌دهد");
        return item;
    }

    private static Comment comment(Target item, int id) throws Refused {
        for (Comment c : item.social.comments) if (c.id == id) return c;
        throw refused("این نظر پیدا نشد");
    }

    private static Comment anyComment(StorefrontStore store, String type, int id) throws Refused {
        if (!"item_comment".equals(type)) throw refused("نوع محتوا نامعتبر است");
        synchronized (store) {
            for (Social item : store.social.values()) for (Comment c : item.comments) if (c.id == id) return c;
        }
        throw refused("این محتوا پیدا نشد");
    }

    /** The customer's earlier request with the same client/operation token, else null. */
    private static Request byToken(StorefrontStore store, String username, String token) {
        if (token.isEmpty()) return null;
        for (Request r : store.requests.values()) if (r.customerUsername.equals(username) && token.equals(r.clientToken)) return r;
        return null;
    }

    private static long updated(Request r) {
        return Long.parseLong(r.history.isEmpty() ? String.valueOf(r.createdAt) : r.history.get(r.history.size() - 1)[1]);
    }

    private static Product product(StorefrontStore store, int id, int businessId) throws Refused {
        Product p = store.products.get(id);
        if (p == null || (businessId > 0 && p.businessId != businessId)) throw refused("این مورد پیدا نشد");
        return p;
    }

    private static Service service(StorefrontStore store, int id) throws Refused {
        Service s = store.services.get(id);
        if (s == null) throw refused("این خدمت نوبت نمی‌پذیرد");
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
        long fee(double subtotal) { return freeOver > 0 && subtotal >= freeOver ? 0 : fee; }
        static Delivery of(String code) {
            for (Delivery d : values()) if (d.code.equals(code)) return d;
            return null;
        }
    }

    /** A shop cart (cart_create) or a restaurant order (restaurant_order_create), priced from the store. */
    private static Reply order(StorefrontStore store, Call call, boolean restaurant) throws Exception {
        Customer user = user(store, call);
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
            Request again = byToken(store, user.username, call.field("client_token"));
            if (again != null) return placed(again, delivery, restaurant);
            List<Map<String, Object>> lines = new ArrayList<>();
            Map<Product, Integer> taken = new HashMap<>();
            double subtotal = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject line = items.getJSONObject(i);
                Product p = store.products.get(line.optInt("product_id"));
                int quantity = line.optInt("quantity");
                if (p == null || p.businessId != b.id) return fail("کالایی از سبد دیگر موجود نیست");
                if (quantity < 1) return fail("تعداد نامعتبر است");
                int total = taken.merge(p, quantity, Integer::sum);
                if (p.stock != null && total > p.stock) return fail("موجودی «" + p.name + "» کافی نیست");
                double unit = p.price;
                String size = line.optString("selected_size", "");
                if (!size.isEmpty()) {
                    if (!p.sizes.containsKey(size)) return fail("اندازه انتخاب‌شده نامعتبر است");
                    unit = p.sizes.get(size);
                }
                JSONArray addons = line.optJSONArray("selected_addons");
                for (int a = 0; addons != null && a < addons.length(); a++) {
                    Double price = p.addons.get(addons.getString(a));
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
            Request r = store.request(b.id, (Integer) lines.get(0).get("product_id"), restaurant ? "restaurant" : "cart", user.username);
            r.catalogItemType = restaurant ? "restaurant" : "product";
            r.itemName = (String) lines.get(0).get("item_name");
            if (lines.size() > 1) r.itemName += " و " + (lines.size() - 1) + " قلم دیگر";
            r.quantity = 0;
            for (Map<String, Object> line : lines) r.quantity += (Integer) line.get("quantity");
            r.lines.addAll(lines);
            customer(r, call);
            r.fulfillmentMode = mode;
            r.deliveryMethod = delivery == null ? "" : delivery.code;
            r.deliveryFeeFixed = delivery == null || delivery.fixed;
            r.deliveryFee = delivery == null || !mode.equals("delivery") ? 0 : delivery.fee(subtotal);
            r.unitPrice = subtotal;
            r.totalPrice = subtotal + r.deliveryFee;
            r.grandTotal = r.totalPrice;
            r.paymentChoice = choice(call); r.clientToken = call.field("client_token");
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
    private static List<Request> mine(StorefrontStore store, Customer user) {
        List<Request> out = new ArrayList<>();
        for (Request r : store.requests.values()) if (r.customerUsername.equals(user.username) && !r.customerDeleted) out.add(0, r);
        return out;
    }

    private static Request mine(StorefrontStore store, Customer user, Call call) throws Refused {
        Request r = store.requests.get(Long.parseLong("0" + call.field("request_id").replaceAll("\\D", "")));
        if (r == null || !r.customerUsername.equals(user.username) || r.customerDeleted) throw refused("این درخواست پیدا نشد");
        return r;
    }

    private static Reply step(StorefrontStore store, Call call, String from, String to, String refusal) throws Refused {
        Request r = mine(store, user(store, call), call);
        synchronized (store) {
            if (!r.status.equals(from)) return fail(refusal);
            r.status = to;
            r.history.add(new String[] {to, String.valueOf(BackendStandIn.now())});
        }
        return done("message", "انجام شد");
    }

    /** The request, when the caller owns the business it was sent to. */
    private static Request sold(StorefrontStore store, Call call) throws Refused {
        Customer user = user(store, call);
        Request r = store.requests.get(Long.parseLong("0" + call.field("request_id").replaceAll("\\D", "")));
        if (r == null || !user.mobile.equals(store.businesses.get(r.businessId).ownerMobile)) throw refused("این سفارش پیدا نشد");
        return r;
    }

    private static final List<String> FLOW = List.of("pending", "accepted", "preparing", "shipped", "delivered");

    /**
     * The owner moves an order forward through FLOW or rejects a pending one (completing and
     * cancelling are the customer's); a secure order goes past accepted only once paid. Restaurant
     * orders have their own script.
     */
    private static Reply status(StorefrontStore store, Call call, boolean restaurant) throws Refused {
        Request r = sold(store, call);
        String to = call.field("status");
        synchronized (store) {
            if (restaurant != "restaurant".equals(r.type)) return fail("وضعیت این سفارش از این مسیر تغییر نمی‌کند");
            int from = FLOW.indexOf(r.status), next = FLOW.indexOf(to);
            if (!("rejected".equals(to) ? "pending".equals(r.status) : from >= 0 && next > from))
                return fail("این تغییر وضعیت مجاز نیست");
            if (next > 1 && "secure".equals(r.paymentChoice) && !"paid".equals(r.securePaymentState))
                return fail("سفارش پرداخت امن پیش از پرداخت خریدار پیش نمی‌رود");
            r.status = to;
            r.customerRead = false;
            r.history.add(new String[] {to, String.valueOf(BackendStandIn.now())});
        }
        return done("message", "وضعیت سفارش به‌روز شد");
    }

    private static boolean payable(Request r) {
        return "secure".equals(r.paymentChoice) && "accepted".equals(r.status) && r.grandTotal != null && !"paid".equals(r.securePaymentState);
    }

    private static JSONObject row(StorefrontStore store, Request r) {
        Business b = store.businesses.get(r.businessId);
        return object("id", r.id, "business_id", r.businessId, "business_name", b.name, "request_type", r.type,
                "catalog_item_type", r.catalogItemType, "item_id", r.itemId, "item_name", r.itemName, "item_image_path", "",
                "quantity", r.quantity, "unit_price", r.unitPrice, "total_price", r.totalPrice,
                "customer_name", r.customerName, "customer_mobile", r.customerMobile, "customer_address", r.customerAddress,
                "customer_note", r.customerNote, "status", r.status, "secure_payment_choice", r.paymentChoice,
                "secure_payment_state", r.securePaymentState, "secure_payment_can_pay", payable(r) ? 1 : 0,
                "secure_payment_payable", payable(r) ? r.grandTotal : 0,
                "rating_eligible", "completed".equals(r.status) && !r.reviewed ? 1 : 0, "is_read", r.customerRead ? 1 : 0,
                "created_at", time(r.createdAt), "updated_at", time(updated(r)),
                "booking_date", r.bookingDate, "start_time", r.bookingStart, "check_in", r.checkIn, "check_out", r.checkOut,
                "fulfillment_mode", r.fulfillmentMode);
    }

    /** A request with its business, lines and its pre-invoice (the document of a cart or restaurant order). */
    private static Reply detail(StorefrontStore store, Request r) throws Exception {
        synchronized (store) {
            Business b = store.businesses.get(r.businessId);
            JSONArray items = new JSONArray();
            for (Map<String, Object> line : r.lines) items.put(new JSONObject(line));
            JSONObject body = object("status", 1, "request", row(store, r), "business",
                    object("id", b.id, "name", b.name, "mobile", b.ownerMobile, "address", b.address), "items", items);
            if (!r.lines.isEmpty()) body.put("document", object("document_type", "pre_invoice", "document_number", "PF-" + r.id,
                    "subtotal", r.unitPrice, "discount_amount", 0, "delivery_fee", r.deliveryFee, "grand_total", r.totalPrice,
                    "seller_note", ""));
            return json(body);
        }
    }

    private static JSONArray gateways() {
        return new JSONArray().put(object("code", "standin", "title", "درگاه آزمایشی (پرداخت نمی‌گیرد)", "is_default", 1));
    }

    private static void entry(Wallet wallet, String direction, double amount, String type) {
        Map<String, Object> e = new HashMap<>();
        e.put("direction", direction); e.put("amount", amount); e.put("balance_after", wallet.balance);
        e.put("entry_type", type); e.put("created_at", time(BackendStandIn.now()));
        wallet.history.add(e);
    }
}
