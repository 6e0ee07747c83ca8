package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.json;
import static com.example.standin.BackendStandIn.object;
import static com.example.standin.BackendStandIn.ok;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Reply;

import ir.cafebazaar.poolakey.Payment;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's subscription endpoints (part of the backend stand-in): plans.php,
 * site_create_payment.php, site_payment_status.php, activate_bazaar.php, and the site's payment
 * gateway at /gateway/pay.php, which takes no payment: a payment stays pending until the buyer
 * cancels it on the gateway's page. A store receipt is verified only if the billing stand-in's
 * store sold it (Payment.sold), which test code alone can make happen. What the server offers is
 * set by a run or test: payment on or off, through the store ("bazaar": plans with skus) or the
 * site gateway ("site": plans without), plans switched off.
 */
public final class SubscriptionArea {
    private static final class Plan {
        final String code, title;
        final int days;
        final long price;
        Plan(String code, String title, int days, long price) { this.code = code; this.title = title; this.days = days; this.price = price; }
        String sku() { return "cutmaster_" + code; }
    }

    private static final Plan[] PLANS = {new Plan("1m", "۱ ماهه", 30, 290_000), new Plan("3m", "۳ ماهه", 90, 790_000),
            new Plan("6m", "۶ ماهه", 180, 1_490_000), new Plan("12m", "یک‌ساله", 365, 2_690_000)};

    /** A site payment: its buyer and state (pending, or cancelled on the gateway's page). */
    private static final class SitePayment {
        final String mobile;
        volatile String state = "pending";
        SitePayment(String mobile) { this.mobile = mobile; }
    }

    public volatile boolean paymentEnabled = true;
    public volatile String paymentMode = "bazaar";
    public final Set<String> disabledPlans = ConcurrentHashMap.newKeySet();
    private final Map<String, SitePayment> payments = new ConcurrentHashMap<>();
    /** Store receipts already applied: purchase token → the account's mobile. */
    private final Map<String, String> activated = new ConcurrentHashMap<>();
    private final BackendStandIn server;

    private SubscriptionArea(BackendStandIn server) { this.server = server; }

    static SubscriptionArea register(BackendStandIn server) {
        SubscriptionArea area = new SubscriptionArea(server);
        server.route(API + "subscription/plans.php", area::plans);
        server.route(API + "subscription/site_create_payment.php", area::createPayment);
        server.route(API + "subscription/site_payment_status.php", area::paymentStatus);
        server.route(API + "subscription/activate_bazaar.php", area::activate);
        server.route("/gateway/pay.php", area::gateway);
        return area;
    }

    private Reply plans(Call call) throws Exception {
        JSONObject reply = SubscriptionStore.status(server.bearer(call).account, call.param("project_id"));
        JSONArray plans = new JSONArray();
        for (Plan plan : PLANS) {
            plans.put(object("period_code", plan.code, "title", plan.title, "sku", "bazaar".equals(paymentMode) ? plan.sku() : "",
                    "enabled", !disabledPlans.contains(plan.code), "price_text", String.format(Locale.ROOT, "%,d تومان", plan.price)));
        }
        return json(reply.put("plans", plans).put("payment_enabled", paymentEnabled).put("payment_mode", paymentMode)
                .put("payment_gateway", "zibal").put("payment_message", paymentEnabled ? "" : "پرداخت اشتراک موقتاً غیرفعال است."));
    }

    private Reply createPayment(Call call) throws Exception {
        Account account = server.bearer(call).account;
        String code = new JSONObject(call.body.isEmpty() ? "{}" : call.body).optString("period_code");
        if (!paymentEnabled) return error(403, "payment_disabled", "پرداخت اشتراک موقتاً غیرفعال است.");
        Plan plan = null;
        for (Plan candidate : PLANS) if (candidate.code.equals(code) && !disabledPlans.contains(code)) plan = candidate;
        if (plan == null) return error(422, "plan_unavailable", "این پلن در دسترس نیست.");
        String id = BackendStandIn.hex(16);
        payments.put(id, new SitePayment(account.mobile));
        return ok("payment_id", id, "payment_url", server.url() + "/gateway/pay.php?payment_id=" + id);
    }

    private Reply paymentStatus(Call call) throws Exception {
        Account account = server.bearer(call).account;
        SitePayment payment = payments.get(call.param("payment_id"));
        if (payment == null || !payment.mobile.equals(account.mobile)) return error(404, "payment_not_found", "پرداخت پیدا نشد.");
        return ok("payment", object("id", call.param("payment_id"), "state", payment.state));
    }

    /** The gateway's page: nothing can be paid here; the buyer can only cancel. */
    private Reply gateway(Call call) {
        String id = call.param("payment_id");
        SitePayment payment = payments.get(id);
        if (payment == null) return new Reply(404, "text/html", "<p>پرداخت پیدا نشد.</p>");
        if ("cancel".equals(call.param("action"))) payment.state = "cancelled";
        return new Reply(200, "text/html", "cancelled".equals(payment.state) ? "<p>پرداخت لغو شد؛ به برنامه برگردید.</p>"
                : "<p>درگاه آزمایشی: اینجا پرداختی انجام نمی‌شود.</p><a href=\"?payment_id=" + id + "&action=cancel\">انصراف</a>");
    }

    /** Activates a store receipt the store sold to this account (the payload names its mobile), once per token. */
    private Reply activate(Call call) throws Exception {
        Account account = server.bearer(call).account;
        JSONObject receipt = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        String sku = receipt.optString("sku"), token = receipt.optString("purchase_token");
        Plan plan = null;
        for (Plan candidate : PLANS) if (candidate.sku().equals(sku)) plan = candidate;
        if (plan == null || token.isEmpty() || !Payment.sold(sku, token)
                || !receipt.optString("developer_payload").startsWith("asan:" + account.mobile + ":")) {
            return error(402, "purchase_not_verified", "خرید در کافه‌بازار تأیید نشد.");
        }
        String owner = activated.putIfAbsent(token, account.mobile);
        if (owner != null && !owner.equals(account.mobile)) return error(409, "receipt_used", "این رسید برای حساب دیگری ثبت شده است.");
        if (owner == null) SubscriptionStore.extend(account, plan.days);
        return json(SubscriptionStore.status(account, "").put("message", "اشتراک " + plan.title + " Cut Master فعال شد."));
    }
}
