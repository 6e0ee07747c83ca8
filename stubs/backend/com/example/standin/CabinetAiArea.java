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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the design tool's endpoints cabinet_ai/* (part of the backend stand-in):
 * availability, status, upload_ticket (refused: the app then sends its images inline), submit,
 * image, engineering_check, project_advisor, purchase, purchase_status and gallery. The renderer
 * and the advisor's language model are not rebuilt: a submitted job is queued, the next status
 * poll marks it running and the one after that success, with a plain picture drawn from the
 * request (the style's colour, a size by resolution, the style and resolution written on it; a
 * revision or angle draws on its parent's picture); the advisor answers with text built from the
 * request. Credits are real: a one-time free allowance and a balance that successful designs spend
 * (a project chat costs once). The payment gateway is not rebuilt: purchase.php records a pending
 * purchase and answers the gateway's address, and nothing is ever paid or credited.
 * bridge_ticket and gallery_inspiration belong to {@link MarketArea}; a successful job is added to
 * its designs, and publishing sets the design's published flag.
 */
public final class CabinetAiArea {
    public static final int FREE_DESIGNS = 2;
    private static final String[] SIZES = {"1K", "2K", "4K"};
    private static final int[] CREDITS = {1, 2, 4};
    private static final int[][] PACKAGES = {{1, 10, 250_000}, {2, 30, 600_000}};

    /** One design job of an account. */
    public static final class Job {
        public final String id, mobile, rootId, parentId, mode, resolution, style, prompt, projectName, customerName, view, createdAt;
        public final JSONObject request;
        public volatile String state = "queued";
        public boolean paid;
        public byte[] source, image;
        Job(String id, String mobile, JSONObject request, Job parent) {
            this.id = id; this.mobile = mobile; this.request = request;
            parentId = parent == null ? "" : parent.id;
            rootId = parent == null ? id : parent.rootId;
            mode = parent == null ? "design" : request.optString("design_mode", "revision");
            resolution = request.optString("resolution");
            style = request.optString("style");
            prompt = request.optString("prompt");
            projectName = parent == null ? request.optString("project_name") : parent.projectName;
            customerName = parent == null ? request.optString("customer_name") : parent.customerName;
            JSONObject pro = request.optJSONObject("pro");
            view = pro == null ? "same" : pro.optString("view", "same");
            createdAt = String.format(Locale.ROOT, "%tF %<tT.%<tL", System.currentTimeMillis());
        }
    }

    /** The credits of an account: free designs left and bought credits. */
    public static final class Wallet {
        public int freeRemaining = FREE_DESIGNS, balance;
        final Set<String> chattedProjects = new HashSet<>();
        final List<JSONObject> purchases = new ArrayList<>();
    }

    public volatile boolean renderReady = true;
    /** Ids of jobs, newest last. */
    public final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final List<Job> order = new ArrayList<>();
    public final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final BackendStandIn server;

    private CabinetAiArea(BackendStandIn server) { this.server = server; }

    static CabinetAiArea register(BackendStandIn server) {
        CabinetAiArea area = new CabinetAiArea(server);
        String root = API + "cabinet_ai/";
        server.route(root + "availability.php", call -> { server.bearer(call); return ok("enabled", true); });
        server.route(root + "status.php", area::status);
        // This endpoint always refuses with 503, so the app always falls back to sending its
        // images inline in the submit body; no ticket is ever issued here.
        server.route(root + "upload_ticket.php", call -> error(503, "direct_upload_off", "direct upload is not available"));
        server.route(root + "submit.php", area::submit);
        server.route(root + "image.php", area::image);
        server.route(root + "engineering_check.php", area::engineeringCheck);
        server.route(root + "project_advisor.php", area::advisor);
        server.route(root + "purchase.php", area::purchase);
        server.route(root + "purchase_status.php", area::purchaseStatus);
        server.route(root + "gallery.php", area::gallery);
        return area;
    }

    public Wallet wallet(String mobile) { return wallets.computeIfAbsent(mobile, m -> new Wallet()); }

    private static int credits(String size) {
        for (int i = 0; i < SIZES.length; i++) if (SIZES[i].equals(size)) return CREDITS[i];
        return 0;
    }

    private static JSONObject body(Call call) throws Exception { return new JSONObject(call.body.isEmpty() ? "{}" : call.body); }

    private JSONObject walletJson(Wallet wallet) {
        return object("free_remaining", wallet.freeRemaining, "balance", wallet.balance, "cost_per_design", CREDITS[0]);
    }

    /** Moves the account's jobs on by one step (queued → running → success) and lists them. */
    private Reply status(Call call) throws Exception {
        Account account = server.bearer(call).account;
        Wallet wallet = wallet(account.mobile);
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (int i = order.size() - 1; i >= 0; i--) {
                Job job = order.get(i);
                if (!job.mobile.equals(account.mobile)) continue;
                // Each status poll moves a job on by exactly one step, so a queued job reaches
                // success on the second poll, with no render time.
                if ("running".equals(job.state)) finish(job, wallet);
                else if ("queued".equals(job.state)) job.state = "running";
                JSONObject pro = job.request.optJSONObject("pro");
                JSONObject engineering = pro == null ? null : pro.optJSONObject("engineering");
                list.put(object("id", job.id, "state", job.state, "root_id", job.rootId, "project_name", job.projectName,
                        "customer_name", job.customerName, "prompt", job.prompt, "created_at", job.createdAt,
                        "design_mode", job.mode, "resolution", job.resolution, "view", job.view,
                        "charge_state", "success".equals(job.state) ? "charged" : "reserved",
                        "charge_kind", job.paid ? "paid" : "free", "charge_credits", job.paid ? credits(job.resolution) : 0,
                        "preserve_layout", job.request.optBoolean("preserve_layout") ? 1 : 0,
                        "engineering", engineering == null ? new JSONObject() : engineering,
                        "placement", pro == null || pro.optJSONObject("placement") == null ? new JSONObject() : pro.optJSONObject("placement"),
                        "engineering_report", engineering == null ? new JSONObject() : report(engineering)));
            }
        }
        JSONArray resolutions = new JSONArray(), packages = new JSONArray();
        for (int i = 0; i < SIZES.length; i++) resolutions.put(object("size", SIZES[i], "credits", CREDITS[i]));
        for (int[] p : PACKAGES)
            packages.put(object("id", p[0], "title", p[1] + " اعتبار", "credits", p[1], "price_toman", p[2]));
        int free;
        synchronized (this) { free = wallet.freeRemaining; }
        return json(object("ok", true, "enabled", true, "render_ready", renderReady, "remaining", free,
                "pro", object("high_enabled", true, "auto_review_enabled", false),
                "advisor", object("enabled", true, "review_enabled", false, "project_chat_shared_wallet", true,
                        "project_chat_cost", CREDITS[0], "remaining", free),
                "wallet", walletJson(wallet), "resolutions", resolutions, "resolution_default", "1K",
                "packages", packages, "gateways", new JSONArray().put(object("code", "zibal", "title", "زیبال")),
                "sales_enabled", true, "jobs", list));
    }

    /** The render: a picture drawn from the request, charged from the wallet. */
    private void finish(Job job, Wallet wallet) throws Exception {
        int cost = credits(job.resolution);
        if (job.paid ? wallet.balance < cost : wallet.freeRemaining < 1) { job.state = "failed"; return; }
        if (job.paid) wallet.balance -= cost; else wallet.freeRemaining--;
        Job parent = jobs.get(job.parentId);
        int scale = Math.max(1, credits(job.resolution));
        // There is no renderer here. A new design is a plain rectangle, sized 160×120 for 1K,
        // 200×150 for 2K and 280×210 for 4K, filled with a colour taken from the style's hash. A
        // revision or angle reads its parent's JPEG back instead. Either way a white strip at the
        // bottom carries the style, resolution, mode and view.
        BufferedImage picture = parent != null ? ImageIO.read(new ByteArrayInputStream(parent.image))
                : new BufferedImage(120 + 40 * scale, 90 + 30 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        if (parent == null) {
            g.setColor(new Color(hash(job.style).hashCode() | 0xff404040));
            g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        }
        g.setColor(Color.WHITE);
        g.fillRect(0, picture.getHeight() - 22, picture.getWidth(), 22);
        g.setColor(Color.BLACK);
        g.drawString(job.style + " " + job.resolution + " " + job.mode + " " + job.view, 4, picture.getHeight() - 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        job.image = out.toByteArray();
        job.state = "success";
        MarketArea.Design design = new MarketArea.Design(job.id, job.mobile, job.style,
                Base64.getEncoder().encodeToString(job.image), "");
        server.marketArea.designs.put(job.id, design);
    }

    private Reply submit(Call call) throws Exception {
        Account account = server.bearer(call).account;
        JSONObject request = body(call);
        String id = request.optString("id");
        if (!id.matches("[0-9a-f]{32}")) return error(422, "invalid_id", "شناسه درخواست نامعتبر است.");
        int cost = credits(request.optString("resolution"));
        if (cost == 0) return error(422, "invalid_resolution", "کیفیت انتخاب‌شده پشتیبانی نمی‌شود.");
        if (request.optString("prompt").trim().isEmpty()) return error(422, "missing_prompt", "خواسته مشتری را بنویسید.");
        synchronized (this) {
            Job known = jobs.get(id);
            if (known != null) {
                if (!known.mobile.equals(account.mobile)) return error(409, "id_used", "شناسه تکراری است.");
                return ok("id", id, "state", known.state);
            }
            for (Job job : order)
                if (job.mobile.equals(account.mobile) && ("queued".equals(job.state) || "running".equals(job.state)))
                    return error(429, "busy", "یک طراحی در حال انجام است.");
            Job parent = null;
            if (request.has("parent_id")) {
                parent = jobs.get(request.optString("parent_id"));
                if (parent == null || !parent.mobile.equals(account.mobile) || !"success".equals(parent.state))
                    return error(404, "parent_not_found", "طرح اصلی پیدا نشد.");
            } else if (request.optString("project_name").trim().isEmpty()) {
                return error(422, "missing_project", "نام پروژه را وارد کنید.");
            }
            Wallet wallet = wallet(account.mobile);
            Job job = new Job(id, account.mobile, request, parent);
            if (wallet.freeRemaining < 1) {
                if (!request.optBoolean("allow_paid") || request.optInt("expected_cost") != cost)
                    return error(402, "cost_changed", "هزینه طراحی تغییر کرده؛ دوباره تأیید کنید.");
                if (wallet.balance < cost) return error(402, "no_credit", "اعتبار کافی نیست.");
                job.paid = true;
            }
            if (request.has("image")) job.source = Base64.getMimeDecoder().decode(request.optString("image"));
            jobs.put(id, job);
            order.add(job);
        }
        return ok("id", id, "state", "queued");
    }

    private Job own(Call call, String id) throws Refused {
        Account account = server.bearer(call).account;
        Job job = jobs.get(id);
        if (job == null || !job.mobile.equals(account.mobile)) throw new Refused(error(404, "job_not_found", "طرح پیدا نشد."));
        return job;
    }

    private Reply image(Call call) throws Exception {
        Job job = own(call, call.param("id"));
        String kind = call.param("kind");
        byte[] bytes = "source".equals(kind) ? job.source : "parent".equals(kind)
                ? (jobs.containsKey(job.parentId) ? jobs.get(job.parentId).image : null) : job.image;
        if (bytes == null) return error(404, "image_not_found", "تصویر پیدا نشد.");
        return ok("image", Base64.getEncoder().encodeToString(bytes));
    }

    /** Warnings from the plan: walls of the layout without a length and fixtures that run past their wall. */
    private static JSONObject report(JSONObject engineering) {
        JSONArray warnings = new JSONArray(), missing = new JSONArray();
        JSONObject walls = engineering.optJSONObject("walls"), fixtures = engineering.optJSONObject("fixtures");
        if (walls == null) walls = new JSONObject();
        int needed;
        switch (engineering.optString("layout")) {
            case "l": case "parallel": needed = 2; break;
            case "u": needed = 3; break;
            case "four": needed = 4; break;
            default: needed = 1;
        }
        for (int i = 0; i < needed; i++) {
            String wall = String.valueOf((char) ('A' + i));
            if (walls.optInt(wall, 0) <= 0) missing.put("wall " + wall);
        }
        if (fixtures != null) {
            for (String name : new ArrayList<>(fixtures.keySet())) {
                JSONObject item = fixtures.optJSONObject(name);
                if (item == null || item.optString("wall").isEmpty()) continue;
                int length = walls.optInt(item.optString("wall"), 0);
                int end = item.optInt("start", 0) + item.optInt("width", 0);
                if (length > 0 && end > length)
                    warnings.put(name + " تا " + end + " میلی‌متر می‌رسد و از دیوار " + item.optString("wall")
                            + " (" + length + " میلی‌متر) بیرون می‌زند.");
            }
        }
        for (int i = 0; i < missing.length(); i++) warnings.put("طول " + missing.optString(i) + " وارد نشده است.");
        return object("warnings", warnings, "missing", missing);
    }

    private Reply engineeringCheck(Call call) throws Exception {
        server.bearer(call);
        JSONObject engineering = body(call).optJSONObject("engineering");
        if (engineering == null) return error(422, "missing_field", "missing engineering");
        return ok("report", report(engineering));
    }

    /** The design chat: the first message of a project costs once, the answer is built from the request. */
    private Reply advisor(Call call) throws Exception {
        Account account = server.bearer(call).account;
        JSONObject request = body(call);
        JSONArray turns = request.optJSONArray("turns");
        String project = request.optString("project_id", request.optString("root_id"));
        if (turns == null || turns.length() == 0 || turns.length() > 9 || project.isEmpty())
            return error(422, "invalid_chat", "گفتگو نامعتبر است.");
        Wallet wallet = wallet(account.mobile);
        synchronized (this) {
            if (!wallet.chattedProjects.contains(project)) {
                int cost = CREDITS[0];
                if (wallet.freeRemaining >= cost) wallet.freeRemaining -= cost;
                else if (!request.optBoolean("allow_paid") || request.optInt("expected_cost") != cost)
                    return error(402, "cost_changed", "هزینه گفتگو را تأیید کنید.");
                else if (wallet.balance < cost) return error(402, "no_credit", "اعتبار کافی نیست.");
                else wallet.balance -= cost;
                wallet.chattedProjects.add(project);
            }
        }
        StringBuilder asked = new StringBuilder();
        for (int i = 0; i < turns.length(); i++) {
            JSONObject turn = turns.optJSONObject(i);
            if (turn != null && "user".equals(turn.optString("role"))) asked.append(asked.length() == 0 ? "" : "؛ ").append(turn.optString("text"));
        }
        String last = turns.optJSONObject(turns.length() - 1).optString("text");
        // The reply is fixed text around the last turn's words, not generated advice. The brief is
        // only the user turns joined with "؛ ".
        return ok("answer", "پیشنهاد برای «" + last + "»: چیدمان را با همین خواسته پیش ببرید و اندازه‌ها را پیش از طراحی تأیید کنید.",
                "brief", asked.toString(), "remaining", wallet.freeRemaining, "wallet", walletJson(wallet));
    }

    private Reply purchase(Call call) throws Exception {
        Account account = server.bearer(call).account;
        JSONObject request = body(call);
        int[] chosen = null;
        for (int[] p : PACKAGES) if (p[0] == request.optInt("package_id")) chosen = p;
        if (chosen == null || request.optInt("credits") != chosen[1] || request.optLong("price_toman") != chosen[2])
            return error(409, "package_changed", "بسته تغییر کرده است؛ دوباره انتخاب کنید.");
        if (!"zibal".equals(request.optString("gateway_code"))) return error(422, "gateway_unavailable", "درگاه فعال نیست.");
        String id = hex(16);
        Wallet wallet = wallet(account.mobile);
        String url = "https://payments.example/apiasankabinet/cabinet_ai/payment_start.php?purchase=" + id;
        synchronized (this) {
            // The purchase is only recorded as pending. Nothing in this area ever marks it paid or
            // adds its credits to the wallet's balance, so purchaseStatus keeps offering its
            // payment URL as resume_url.
            wallet.purchases.add(object("id", id, "credits", chosen[1], "amount_rial", chosen[2] * 10L, "state", "pending",
                    "created_at", String.format(Locale.ROOT, "%tF %<tR", now() * 1000L), "payment_url", url));
        }
        return ok("payment_url", url, "existing", false);
    }

    private Reply purchaseStatus(Call call) throws Exception {
        Wallet wallet = wallet(server.bearer(call).account.mobile);
        JSONArray purchases = new JSONArray();
        String resume = "";
        synchronized (this) {
            for (int i = wallet.purchases.size() - 1; i >= 0; i--) {
                JSONObject purchase = wallet.purchases.get(i);
                purchases.put(purchase);
                if (resume.isEmpty() && "pending".equals(purchase.optString("state"))) resume = purchase.optString("payment_url");
            }
        }
        // The newest unpaid purchase can be resumed on the gateway's page.
        return ok("purchases", purchases, "resume_url", resume);
    }

    private Reply gallery(Call call) throws Exception {
        Account account = server.bearer(call).account;
        String action = call.param("action");
        Map<String, MarketArea.Design> designs = server.marketArea.designs;
        if ("mine".equals(action)) {
            JSONArray items = new JSONArray();
            for (Job job : new ArrayList<>(order)) {
                MarketArea.Design design = designs.get(job.id);
                if (job.mobile.equals(account.mobile) && design != null && design.published)
                    items.put(object("job_id", job.id, "published_at", job.createdAt.substring(0, 10)));
            }
            return ok("items", items);
        }
        JSONObject request = body(call);
        Job job = own(call, request.optString("job_id"));
        MarketArea.Design design = designs.get(job.id);
        if (design == null) return error(409, "not_ready", "طرح هنوز آماده نیست.");
        switch (action) {
            case "publish":
                if (!request.optBoolean("consent") || request.optInt("consent_version") != 1)
                    return error(403, "consent_required", "اجازه انتشار لازم است.");
                design.published = true;
                return ok();
            case "revoke":
                design.published = false;
                return ok();
            case "link_shop":
                if (!request.optBoolean("consent")) return error(403, "consent_required", "اجازه لازم است.");
                StorefrontStore store = server.storefront;
                synchronized (store) {
                    Customer customer = store.customerOf(account.mobile);
                    for (Business business : store.businesses.values())
                        if (business.ownerMobile.equals(account.mobile)
                                && hash(job.id + ":" + business.id + ":" + customer.username).equals(request.optString("ticket"))) {
                            design.businessId = business.id;
                            return ok();
                        }
                }
                return error(403, "ticket_invalid", "مجوز اتصال فروشگاه معتبر نیست.");
            case "unlink_shop":
                design.businessId = 0;
                return ok();
            default:
                return error(422, "invalid_action", "unknown action");
        }
    }
}
