/*
 * Loads one order by id, fills a text summary from the response, and rebuilds the seller's status
 * buttons each time it loads. onCreate checks the session and the id before building any view,
 * then calls load. A successful load stores the response in payload, which sharePdf later turns
 * into a PDF. A status change clears the buttons, posts the new status and then calls load again,
 * so the screen always shows what the server now holds.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one order with its pre-invoice or invoice, for the customer (my_requests/detail.php) or
 * the seller (requests/detail.php), and shares the document as a PDF made by OrderDocumentPdf.
 * The seller moves the order on to a next status (requests/status.php, restaurant orders
 * requests/restaurant_status.php).
 */
public class OrderDetailActivity extends BaseActivity {

    /** The seller's order of statuses; a pending order may also be rejected. */
    private static final List<String> FLOW = Arrays.asList("pending", "accepted", "preparing", "shipped", "delivered");

    /**
     * Taken from the "request_id" extra, which defaults to 0; onCreate stops before any request
     * unless it is positive.
     */
    private long requestId;
    /**
     * True only when the "order_role" extra is exactly "seller"; any other value or none opens the
     * customer view.
     */
    private boolean seller;
    /**
     * The last response that passed the check in load, or null until one does. A later failed load
     * leaves the earlier payload in place.
     */
    private JSONObject payload;

    private ProgressBar progress;
    private TextView txtSummary;
    private MaterialButton btnPdf;
    private LinearLayout sellerActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getLongExtra("request_id", 0L);
        seller = "seller".equals(getIntent().getStringExtra("order_role"));
        // The session is checked before the id, so a signed-out user goes to sign-in even when the
        // id is bad.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }
        if (requestId <= 0) {
            Toast.makeText(this, "شناسه سفارش معتبر نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        LinearLayout root = PlainViews.screen(this);
        PlainViews.text(root, (seller ? "سفارش دریافتی #" : "سفارش من #")
                + PersianDateUi.faDigits(String.valueOf(requestId)), 18, true);
        progress = new ProgressBar(this);
        root.addView(progress);
        txtSummary = PlainViews.text(root, "", 14, false);
        btnPdf = PlainViews.button(root, "دریافت PDF سند", v -> sharePdf());
        // Stays hidden until load finds a document in the response.
        btnPdf.setVisibility(View.GONE);
        sellerActions = PlainViews.column(this);
        root.addView(sellerActions);
        load();
    }

    private void load() {
        StringRequest request = new StringRequest(Request.Method.POST, seller
                ? OrderDocumentEndpoints.sellerDetail(this) : OrderDocumentEndpoints.customerDetail(this),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(response);
                        // Both a status of 1 and a "request" object are required. Otherwise the
                        // server's message, or a fallback, replaces the summary, and payload and
                        // the seller buttons keep their previous state.
                        if (root.optInt("status") != 1 || root.optJSONObject("request") == null) {
                            txtSummary.setText(root.optString("message", "دریافت سفارش انجام نشد"));
                            return;
                        }
                        payload = root;
                        txtSummary.setText(summary(root));
                        // Without a saved document there is nothing to print yet.
                        btnPdf.setVisibility(root.optJSONObject("document") != null ? View.VISIBLE : View.GONE);
                        // summary runs before this, so a summary that throws leaves the buttons
                        // unbuilt and shows the parse error instead.
                        if (seller) showSellerActions(root.optJSONObject("request"));
                    } catch (Exception e) {
                        txtSummary.setText("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    txtSummary.setText(NetworkErrorUi.message(error));
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params();
            }
        };
        // Caching is off so the reload after a status change reads the current state, not an
        // earlier answer.
        request.setShouldCache(false);
        ParvazRequestQueue.get(this).add(request);
    }

    /** A button for each status the order may move on to. */
    private void showSellerActions(JSONObject request) {
        sellerActions.removeAllViews();
        String status = request.optString("status");
        List<String> next = new ArrayList<>();
        // Only statuses after the current one are listed. For "accepted" (index 1), i runs 2..4
        // and gives preparing, shipped and delivered. "delivered" gives i = 5, so nothing is
        // added. An unknown status or "rejected" gives indexOf -1, so i starts at 0 and the i > 0
        // test stops the loop.
        for (int i = FLOW.indexOf(status) + 1; i > 0 && i < FLOW.size(); i++) next.add(FLOW.get(i));
        // A pending order therefore offers accepted, preparing, shipped, delivered and then
        // rejected.
        if ("pending".equals(status)) next.add("rejected");
        // The order's own request_type picks the restaurant endpoint for every button built here.
        boolean restaurant = "restaurant".equals(request.optString("request_type"));
        for (String to : next) {
            PlainViews.button(sellerActions, "تغییر وضعیت به «" + MyRequestsActivity.statusText(to) + "»",
                    v -> changeStatus(to, restaurant));
        }
    }

    private void changeStatus(String status, boolean restaurant) {
        // The buttons are removed before posting so the same change can't be sent twice. The load
        // that follows puts them back.
        sellerActions.removeAllViews();
        progress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, restaurant
                ? OrderDocumentEndpoints.changeRestaurantStatus(this) : OrderDocumentEndpoints.changeStatus(this),
                response -> {
                    try {
                        Toast.makeText(this, new JSONObject(response).optString("message", "انجام شد"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(this, "پاسخ سرور قابل پردازش نیست", Toast.LENGTH_LONG).show();
                    }
                    // The screen reloads after both success and failure, so the buttons always
                    // match the status the server reports.
                    load();
                },
                error -> {
                    NetworkErrorUi.show(this, error);
                    load();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // params builds a new map on each call, so adding "status" here leaves load's
                // parameters untouched.
                Map<String, String> params = params();
                params.put("status", status);
                return params;
            }
        };
        request.setShouldCache(false);
        ParvazRequestQueue.get(this).add(request);
    }

    /** The storefront sign-in and this order's id, as both requests send them. */
    private Map<String, String> params() {
        SharedPreferences prefs = StorefrontSession.user(this);
        Map<String, String> params = new HashMap<>();
        // With clean, a missing value or a stored "null" is sent as an empty string.
        params.put("username", PlainViews.clean(prefs.getString("username", "")));
        params.put("api_key", PlainViews.clean(prefs.getString("api_key", "")));
        params.put("request_id", String.valueOf(requestId));
        return params;
    }

    /** Business, status, customer, item lines and the document's totals, one per line. */
    static String summary(JSONObject root) {
        // This groups thousands and drops decimals. For example, 1250000.0 becomes 1,250,000,
        // using the default locale's grouping separator.
        DecimalFormat money = new DecimalFormat("#,###");
        JSONObject request = root.optJSONObject("request");
        JSONObject business = root.optJSONObject("business");
        JSONObject document = root.optJSONObject("document");
        StringBuilder text = new StringBuilder();
        if (business != null) text.append("کسب‌وکار: ").append(business.optString("name")).append("\n");
        // The request object is assumed present. load calls this only after checking that it is.
        text.append("وضعیت: ").append(MyRequestsActivity.statusText(request.optString("status"))).append("\n");
        text.append("ثبت: ").append(PersianDateUi.formatDateTime(request.optString("created_at"))).append("\n");
        text.append("مشتری: ").append(request.optString("customer_name")).append(" • ")
                .append(request.optString("customer_mobile")).append("\n");
        if (!PlainViews.clean(request.optString("customer_address")).isEmpty()) {
            text.append("نشانی: ").append(request.optString("customer_address")).append("\n");
        }
        text.append("\n");
        JSONArray items = root.optJSONArray("items");
        // The item lines, with their line totals, take priority. Without them, the one item named
        // on the request is shown with no price.
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Entries that are not objects are skipped, not shown as blank lines.
                if (item == null) continue;
                text.append("• ").append(item.optString("item_name")).append(" × ")
                        .append(item.optInt("quantity", 1)).append(" = ")
                        .append(money.format(item.optDouble("line_total", 0))).append(" تومان\n");
            }
        } else {
            text.append("• ").append(request.optString("item_name")).append(" × ")
                    .append(request.optInt("quantity", 1)).append("\n");
        }
        // With no document, the request's own total_price is the only amount shown.
        if (document == null) {
            text.append("\nمبلغ: ").append(money.format(request.optDouble("total_price", 0))).append(" تومان")
                    .append("\nسند این سفارش هنوز صادر نشده است.");
        } else {
            // Only "seller_invoice" is labelled as an invoice. Any other or missing type is shown
            // as a pre-invoice.
            text.append("\n").append("seller_invoice".equals(document.optString("document_type")) ? "صورتحساب" : "پیش‌فاکتور")
                    .append(" شماره ").append(document.optString("document_number"))
                    .append("\nجمع: ").append(money.format(document.optDouble("subtotal", 0))).append(" تومان");
            // The discount line appears only for a positive amount. Fees and totals are always
            // shown, defaulting to 0.
            if (document.optDouble("discount_amount", 0) > 0) {
                text.append("\nتخفیف: ").append(money.format(document.optDouble("discount_amount", 0))).append(" تومان");
            }
            text.append("\nهزینه ارسال: ").append(money.format(document.optDouble("delivery_fee", 0))).append(" تومان")
                    .append("\nمبلغ نهایی: ").append(money.format(document.optDouble("grand_total", 0))).append(" تومان");
            if (!PlainViews.clean(document.optString("seller_note")).isEmpty()) {
                text.append("\nتوضیحات فروشنده: ").append(document.optString("seller_note"));
            }
        }
        return text.toString();
    }

    private void sharePdf() {
        // Taps before the first successful load do nothing.
        if (payload == null) return;
        try {
            File file = OrderDocumentPdf.create(this, payload);
            // getUriForFile throws if this authority has no FileProvider configured for the file's
            // folder. The catch below then shows that error.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".parvazstore.files", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app could not read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "ارسال یا چاپ سند"));
        } catch (Exception e) {
            // The exception's message is shown when it has one, otherwise a fixed fallback.
            Toast.makeText(this, e.getMessage() == null ? "ساخت PDF انجام نشد" : e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
