/*
 * Shows the signed-in customer's own requests and orders, with three summary counts, a status
 * filter and actions on each row. onCreate checks the session, binds and styles the views, reads
 * the credentials and intent extras, then calls loadRequests. loadRequests POSTs the username,
 * api_key and selected status, then rebuilds the shared items list and the adapter from the JSON
 * reply. The adapter callbacks lead to the mark-read, detail, cancel, complete, delete and
 * secure-payment flows, and each action that succeeds on the server calls loadRequests again so
 * the list matches the server. The targetRequestId and targetRating fields, set from the intent or
 * after a completion, make the next successful load open a detail screen or a rating flow once and
 * then reset.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.adapter.MyRequestAdapter;
import com.example.myapplication.model.MyRequestItem;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequestsActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView txtPendingCount;
    private TextView txtAcceptedCount;
    private TextView txtCompletedCount;
    private Spinner spinnerStatus;
    private TextView txtEmpty;
    private RecyclerView recyclerRequests;
    private View progress;

    private RequestQueue queue;
    private MyRequestAdapter adapter;

    /**
     * Rebuilt from scratch on each successful load; the adapter, openTargetRequestIfNeeded and the
     * completed-ID collection all read it, so it holds only rows from the latest parsed response.
     */
    private final ArrayList<MyRequestItem> items = new ArrayList<>();

    /**
     * Empty strings stand for "no credentials"; onCreate, onNewIntent and onResume test isEmpty on
     * both fields before any network call.
     */
    private String username = "";
    private String apiKey = "";
    /**
     * Lets the first onResume after onCreate skip reloading, because onCreate has already started
     * a load; every later resume refreshes the list.
     */
    private boolean firstResume = true;
    /**
     * Request to open after the next load; 0 or below means none. It is cleared once consumed, so
     * later reloads don't reopen the same screen.
     */
    private long targetRequestId = 0;
    /**
     * When true together with a positive targetRequestId, the next successful load opens the
     * rating flow for that ID instead of the detail screen.
     */
    private boolean targetRating = false;

    /**
     * Spinner labels; index i must match statusValues[i], so both arrays keep the same length and
     * order. For example, picking position 1 sends "pending" to the server.
     */
    private final String[] statusNames = new String[]{
            "همه درخواست‌ها",
            "در انتظار",
            "تأیید شده",
            "در حال آماده‌سازی",
            "ارسال شده",
            "رد شده",
            "تحویل/انجام شده",
            "لغو شده"
    };

    /**
     * Values sent as the "status" parameter. Index 0, "all", is also what selectedStatus returns
     * when the spinner has no valid selection.
     */
    private final String[] statusValues = new String[]{
            "all",
            "pending",
            "accepted",
            "preparing",
            "shipped",
            "rejected",
            "delivered",
            "cancelled"
    };

    /**
     * Set by the first onItemSelected call, which is swallowed, so that attaching the adapter does
     * not start a second load next to the one onCreate starts.
     */
    private boolean statusFilterReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected session the login flow starts and this screen finishes before any
        // layout is inflated; the return keeps the rest of onCreate from touching views that were
        // never bound.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }

        setContentView(R.layout.pv5_activity_my_requests);

        // The queue must exist before any loadRequests call; onNewIntent and onResume check it for
        // null because onCreate can return before this line.
        queue = ParvazRequestQueue.get(this);

        // Order matters: views are looked up first because styling, toolbar, recycler and spinner
        // setup all dereference them, and readAuth must run before the credential check below.
        initViews();
        styleSummaryCards();
        readAuth();
        readIntent();
        setupToolbar();
        setupRecycler();
        setupSpinner();

        // If either credential is missing, the user gets a toast and the screen closes without
        // sending any request.
        if (username.isEmpty() || apiKey.isEmpty()) {
            Toast.makeText(this, "اطلاعات ورود پیدا نشد", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        loadRequests();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so readIntent, which calls getIntent(), sees the
        // new extras and not the ones the activity was created with.
        setIntent(intent);
        readIntent();
        // Reloads only when the new intent names a request; the reply then opens it through
        // openTargetRequestIfNeeded. The other checks cover an onCreate that returned early.
        if (targetRequestId > 0 && queue != null && !username.isEmpty() && !apiKey.isEmpty()) {
            loadRequests();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips any reload while the activity is finishing or when the base class's
        // embeddedAccountChanged returns true.
        if (isFinishing() || embeddedAccountChanged()) return;

        // The first resume directly follows onCreate's own load and is skipped once; for example,
        // returning from OrderDetailActivity reaches the branch below and refreshes statuses.
        if (firstResume) {
            firstResume = false;
            return;
        }

        if (queue != null && !username.isEmpty() && !apiKey.isEmpty()) {
            loadRequests();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.pv5_toolbar);
        txtPendingCount = findViewById(R.id.pv5_txtPendingCount);
        txtAcceptedCount = findViewById(R.id.pv5_txtAcceptedCount);
        txtCompletedCount = findViewById(R.id.pv5_txtCompletedCount);
        spinnerStatus = findViewById(R.id.pv5_spinnerStatus);
        recyclerRequests = findViewById(R.id.pv5_recyclerRequests);
        txtEmpty = findViewById(R.id.pv5_txtEmpty);
        progress = findViewById(R.id.pv5_progress);
    }

    private void styleSummaryCards() {
        AppThemeManager.ThemeData theme = AppThemeManager.get(this);

        int cardColor = theme.getPrimaryLight();
        // The card outline uses the primary colour passed through withAlpha with 0.24f, while the
        // counts use the full primary colour.
        int strokeColor = AppThemeManager.withAlpha(theme.getPrimary(), 0.24f);
        int accentColor = theme.getPrimary();
        int mutedColor = theme.getMutedText();

        MaterialCardView[] cards = new MaterialCardView[]{
                findViewById(R.id.pv5_cardPendingSummary),
                findViewById(R.id.pv5_cardAcceptedSummary),
                findViewById(R.id.pv5_cardCompletedSummary)
        };

        for (MaterialCardView card : cards) {
            // findViewById returns null for an id missing from the inflated layout, so such a card
            // is skipped instead of throwing.
            if (card == null) continue;

            card.setCardBackgroundColor(cardColor);
            card.setStrokeColor(strokeColor);
            // Stroke is one density unit rounded to whole pixels, with a minimum of 1; for
            // example, density 2.75 gives 3 px and density 0.75 gives 1 px.
            card.setStrokeWidth(Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
            card.setCardElevation(0f);
        }

        if (txtPendingCount != null) txtPendingCount.setTextColor(accentColor);
        if (txtAcceptedCount != null) txtAcceptedCount.setTextColor(accentColor);
        if (txtCompletedCount != null) txtCompletedCount.setTextColor(accentColor);

        TextView pendingLabel = findViewById(R.id.pv5_lblPendingSummary);
        TextView acceptedLabel = findViewById(R.id.pv5_lblAcceptedSummary);
        TextView completedLabel = findViewById(R.id.pv5_lblCompletedSummary);

        if (pendingLabel != null) pendingLabel.setTextColor(mutedColor);
        if (acceptedLabel != null) acceptedLabel.setTextColor(mutedColor);
        if (completedLabel != null) completedLabel.setTextColor(mutedColor);
    }

    private void readAuth() {
        SharedPreferences prefs = StorefrontSession.user(this);
                username = prefs.getString("username", "");
        apiKey = prefs.getString("api_key", "");
        // Normalised so the isEmpty checks elsewhere never meet null.
        if (username == null) username = "";
        if (apiKey == null) apiKey = "";
    }

    private void readIntent() {
        // Missing extras give 0 and false, which both mean "no target".
        targetRequestId = getIntent().getLongExtra("request_id", 0);
        targetRating = getIntent().getBooleanExtra("open_rating", false);
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupSpinner() {
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                statusNames
        );

        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!statusFilterReady) {
                    // بعضی دیوایس‌ها هنگام ساخت Spinner یک selection اولیه ارسال می‌کنند.
                    statusFilterReady = true;
                    return;
                }
                // Keeps the position inside statusValues. loadRequests reads the spinner itself
                // through selectedStatus, so the position is not passed on.
                if (position < 0 || position >= statusValues.length) return;
                loadRequests();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupRecycler() {
        recyclerRequests.setLayoutManager(new LinearLayoutManager(this));
        // Each row action arrives here with the tapped MyRequestItem, which is an object from
        // items.
        adapter = new MyRequestAdapter(new MyRequestAdapter.Listener() {
            @Override
            public void onClick(MyRequestItem item) {
                // The read flag and adapter refresh happen before the detail screen starts.
                markRead(item);
                openOrderDetail(item.id);
            }

            @Override
            public void onDelete(MyRequestItem item) {
                confirmDelete(item);
            }

            @Override
            public void onCancel(MyRequestItem item) {
                confirmCancel(item);
            }

            @Override
            public void onComplete(MyRequestItem item) {
                confirmCompleteInline(item);
            }

            @Override
            public void onSecurePay(MyRequestItem item) {
                // The sheet receives loadRequests as its callback, so the list refreshes after a
                // payment.
                SecurePaymentSheet.show(MyRequestsActivity.this, item.id, () -> loadRequests());
            }
        });
        recyclerRequests.setAdapter(adapter);
    }

    private String selectedStatus() {
        // getSelectedItemPosition returns -1 when nothing is selected, which falls through to
        // "all".
        int pos = spinnerStatus.getSelectedItemPosition();
        if (pos >= 0 && pos < statusValues.length) return statusValues[pos];
        return "all";
    }

    private void loadRequests() {
        // The progress view stays visible until one of the listeners runs, and both listeners hide
        // it first.
        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                MyRequestEndpoints.list(this),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing status counts as 0, so the server message is shown and the
                        // counts and list stay as they were.
                        if (json.optInt("status", 0) != 1) {
                            showServerMessage(json);
                            return;
                        }

                        // The counts come from server fields, not from counting rows, so they can
                        // differ from the filtered list; with filter "rejected", pending_count
                        // still shows the pending total.
                        txtPendingCount.setText(String.valueOf(json.optInt("pending_count", 0)));
                        txtAcceptedCount.setText(String.valueOf(json.optInt("accepted_count", 0)));
                        txtCompletedCount.setText(String.valueOf(json.optInt("completed_count", 0)));

                        // Cleared before parsing. If getJSONObject throws partway, the catch shows
                        // an error, items keeps only the rows parsed so far, and setItems is not
                        // reached.
                        items.clear();
                        JSONArray arr = json.optJSONArray("requests");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.getJSONObject(i);

                                MyRequestItem item = new MyRequestItem();
                                item.id = o.optLong("id");
                                item.businessId = o.optInt("business_id");
                                item.businessName = o.optString("business_name");
                                item.requestType = o.optString("request_type");
                                item.catalogItemType = o.optString("catalog_item_type", "");
                                item.itemId = o.optInt("item_id");
                                item.itemName = o.optString("item_name");
                                item.imagePath = o.optString("item_image_path");
                                // Defaults for absent fields: quantity 1, status "pending",
                                // payment choice "direct", amounts 0.
                                item.quantity = o.optInt("quantity", 1);
                                item.unitPrice = o.optDouble("unit_price", 0);
                                item.totalPrice = o.optDouble("total_price", 0);
                                item.customerName = o.optString("customer_name");
                                item.customerMobile = o.optString("customer_mobile");
                                item.customerAddress = o.optString("customer_address");
                                item.customerNote = o.optString("customer_note");
                                item.status = o.optString("status", "pending");
                                item.securePaymentChoice = o.optString("secure_payment_choice", "direct");
                                item.securePaymentState = o.optString("secure_payment_state", "");
                                // Integer flags count as true only when they equal exactly 1.
                                item.securePaymentCanPay = o.optInt("secure_payment_can_pay", 0) == 1;
                                item.securePaymentPayable = o.optDouble("secure_payment_payable", 0);
                                item.ratingEligible = o.optInt("rating_eligible", 0) == 1;
                                // is_read defaults to 1, so a row without the field counts as
                                // already read and markRead sends nothing for it.
                                item.isRead = o.optInt("is_read", 1) == 1;
                                item.createdAt = o.optString("created_at");
                                item.updatedAt = o.optString("updated_at");
                                items.add(item);
                            }
                        }

                        adapter.setItems(items);

                        // Gathers the IDs with status "completed" into a primitive array; for
                        // example, rows 7, 8 and 9 with statuses completed, pending and completed
                        // give {7, 9}.
                        ArrayList<Long> completedLoadIds = new ArrayList<>();
                        for (MyRequestItem completedItem : items) {
                            if ("completed".equals(completedItem.status)) completedLoadIds.add(completedItem.id);
                        }
                        long[] completedIds = new long[completedLoadIds.size()];
                        for (int idIndex = 0; idIndex < completedLoadIds.size(); idIndex++) {
                            completedIds[idIndex] = completedLoadIds.get(idIndex);
                        }

                        // The first-completed-order prompt runs only when no target is pending, so
                        // it does not overlap an intent-driven detail screen or the rating opened
                        // after a completion.
                        if (targetRequestId <= 0) {
                            BusinessTrust.maybePromptForFirstCompletedOrder(this, queue, username, apiKey, completedIds);
                        }

                        txtEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        // Runs after items is rebuilt, so the target search sees the current rows.
                        openTargetRequestIfNeeded();

                    } catch (Exception e) {
                        showMessage("خطا در پردازش درخواست‌ها");
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    showVolleyError("خطا در دریافت درخواست‌ها", error);
                }
        ) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = authParams();
                params.put("status", selectedStatus());
                return params;
            }
        };

        // Caching is off so every reload reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void openTargetRequestIfNeeded() {
        if (targetRequestId <= 0) return;

        // The rating branch does not need the request to be in items, so it works even when the
        // filter hides it. Both fields are cleared first, so the loadRequests passed as callback
        // does not enter this branch again.
        if (targetRating) {
            long requestId = targetRequestId;
            targetRequestId = 0;
            targetRating = false;
            BusinessTrust.openRatingForCompletedOrder(this, queue, username, apiKey, requestId, true,
                    this::loadRequests);
            return;
        }

        // If no row matches, for example when the current filter excludes it, targetRequestId
        // stays set and the search repeats on the next successful load.
        for (MyRequestItem item : items) {
            if (item.id == targetRequestId) {
                targetRequestId = 0;
                markRead(item);
                openOrderDetail(item.id);
                break;
            }
        }
    }

    private void markRead(MyRequestItem item) {
        // Rows already marked read send nothing. Otherwise the local flag flips and the adapter
        // redraws before the server replies.
        if (item.isRead) return;
        item.isRead = true;
        adapter.notifyDataSetChanged();

        // The result of the read flag request is ignored.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                MyRequestEndpoints.read(this),
                response -> {
                },
                error -> {
                }
        ) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = authParams();
                // item is captured by the anonymous request, so the ID is read when Volley builds
                // the body.
                params.put("request_id", String.valueOf(item.id));
                return params;
            }
        };

        request.setShouldCache(false);
        queue.add(request);
    }

    private void openOrderDetail(long requestId) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("request_id", requestId);
        // Every detail screen opened from here passes order_role "customer" along with the request
        // ID.
        intent.putExtra("order_role", "customer");
        startActivity(intent);
    }

    /**
     * The type label is chosen by catalogItemType first and then by requestType; for example,
     * catalogItemType "vehicle" with requestType "product" gets the vehicle label and no quantity
     * or amount lines.
     */
    private void showRequestDetails(MyRequestItem item) {
        StringBuilder msg = new StringBuilder();
        boolean propertyRequest = "real_estate".equals(item.catalogItemType) || "vehicle".equals(item.catalogItemType);
        if (item.businessName != null && !item.businessName.trim().isEmpty()) {
            msg.append("کسب‌وکار: ").append(item.businessName).append("\n\n");
        }
        msg.append("نوع: ").append(
                "real_estate".equals(item.catalogItemType) ? "درخواست درباره ملک"
                        : "vehicle".equals(item.catalogItemType) ? "درخواست درباره خودرو"
                        : "cart".equals(item.requestType) ? "سفارش سبد خرید"
                        : "product".equals(item.requestType) ? "درخواست سفارش محصول"
                        : "service".equals(item.requestType) ? "درخواست خدمت"
                        : "درخواست عمومی"
        );

        if (!propertyRequest && ("product".equals(item.requestType) || "cart".equals(item.requestType))) {
            msg.append("\n\nتعداد: ").append(item.quantity);
        }
        if (!propertyRequest && item.totalPrice > 0) {
            // DecimalFormat "#,###" groups thousands and prints no fraction digits, so 1250000.0
            // prints as 1,250,000 (the separator follows the default locale).
            msg.append("\n\nمبلغ: ").append(new DecimalFormat("#,###").format(item.totalPrice)).append(" تومان");
        }
        // Status wording uses the real-estate or vehicle table when the catalog type matches, and
        // the general statusText otherwise.
        msg.append("\n\nوضعیت: ").append("real_estate".equals(item.catalogItemType) ? realEstateStatusText(item.status) : "vehicle".equals(item.catalogItemType) ? vehicleStatusText(item.status) : statusText(item.status));

        if ("accepted".equals(item.status)) {
            msg.append("real_estate".equals(item.catalogItemType)
                    ? "\n\nدرخواست توسط مشاور / آگهی‌دهنده پذیرفته شده است."
                    : "vehicle".equals(item.catalogItemType)
                    ? "\n\nدرخواست توسط نمایشگاه / آگهی‌دهنده پذیرفته شده و هماهنگی خودرو در حال پیگیری است."
                    : "\n\nدرخواست توسط صاحب کسب‌وکار تأیید شده و دیگر قابل لغو نیست.");
        }

        if (item.customerAddress != null && !item.customerAddress.trim().isEmpty()) {
            msg.append("\n\nآدرس:\n").append(item.customerAddress);
        }
        if (item.customerNote != null && !item.customerNote.trim().isEmpty()) {
            msg.append("\n\nتوضیحات:\n").append(item.customerNote);
        }

        msg.append("\n\nزمان ثبت:\n").append(item.createdAt);

        androidx.appcompat.app.AlertDialog.Builder builder = new GlassAlertDialog.Builder(this);

        builder.setTitle(item.itemName);
        builder.setMessage(msg.toString());

        // The cancel button appears only for pending rows, the same rule confirmCancel enforces.
        if ("pending".equals(item.status)) {
            builder.setNegativeButton("لغو درخواست", (d, w) -> confirmCancel(item));
        }
        builder.setPositiveButton("بستن", null);
        builder.show();
    }

    private void confirmCompleteInline(MyRequestItem item) {
        // Only "delivered" rows can be completed here; otherwise the list reloads, because the
        // row's status may be out of date.
        if (!"delivered".equals(item.status)) {
            showMessage("این سفارش هنوز آماده تکمیل نیست");
            loadRequests();
            return;
        }

        // The wording follows a fixed order: restaurant, accommodation, service, property, then
        // default. For example, catalogItemType "restaurant" with requestType "service" gets the
        // restaurant title.
        boolean restaurant = "restaurant".equals(item.catalogItemType);
        boolean accommodation = "accommodation".equals(item.catalogItemType);
        boolean service = "service".equals(item.requestType);
        // This set also accepts catalogItemType "property", which showRequestDetails does not
        // test.
        boolean property = "real_estate".equals(item.catalogItemType)
                || "property".equals(item.catalogItemType)
                || "vehicle".equals(item.catalogItemType);
        String title = restaurant ? "تکمیل سفارش غذا"
                : accommodation ? "تأیید پایان اقامت"
                : service ? "تأیید انجام خدمت"
                : property ? "تأیید انجام درخواست"
                : "تکمیل سفارش";
        String msg = restaurant
                ? "دریافت صحیح سفارش غذا را تأیید می‌کنید؟ پس از تأیید، سفارش تکمیل می‌شود."
                : accommodation
                ? "پایان اقامت را تأیید می‌کنید؟ پس از تأیید، پرونده رزرو تکمیل می‌شود."
                : service
                ? "انجام صحیح خدمت را تأیید می‌کنید؟ پس از تأیید، سفارش تکمیل می‌شود."
                : property
                ? "انجام بازدید یا پیگیری را تأیید می‌کنید؟ این تأیید به معنی انجام معامله یا پرداخت نیست."
                : "تحویل صحیح سفارش را تأیید می‌کنید؟ پس از تأیید، سفارش تکمیل می‌شود.";

        new GlassAlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("تأیید و تکمیل", (d, w) -> completeRequestInline(item))
                .show();
    }

    private void completeRequestInline(MyRequestItem item) {
        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                OrderDocumentEndpoints.complete(this),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) == 1) {
                            showMessage("سفارش با موفقیت تکمیل شد");
                            // Setting both targets makes the following load open the rating flow
                            // for this ID, and the pending target also suppresses the
                            // first-completed-order prompt during that load.
                            targetRequestId = item.id;
                            targetRating = true;
                            loadRequests();
                        } else {
                            showServerMessage(json);
                        }
                    } catch (Exception e) {
                        showMessage("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    showVolleyError("خطا در تکمیل سفارش", error);
                }
        ) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = authParams();
                params.put("request_id", String.valueOf(item.id));
                return params;
            }
        };

        request.setShouldCache(false);
        queue.add(request);
    }

    private void confirmCancel(MyRequestItem item) {
        // Only pending requests can be cancelled, judged from the row's last loaded status.
        if (!"pending".equals(item.status)) {
            showMessage("این درخواست دیگر قابل لغو نیست");
            return;
        }

        new GlassAlertDialog.Builder(this)
                .setTitle("لغو درخواست")
                .setMessage("آیا از لغو این درخواست مطمئن هستید؟")
                .setPositiveButton("بله، لغو شود", (d, w) -> cancelRequest(item))
                .setNegativeButton("خیر", null)
                .show();
    }

    private void cancelRequest(MyRequestItem item) {
        // Checked again because cancelRequest can also be reached from the details dialog; a
        // refused item triggers a reload to refresh statuses.
        if (!"pending".equals(item.status)) {
            showMessage("این درخواست دیگر قابل لغو نیست");
            loadRequests();
            return;
        }

        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                MyRequestEndpoints.cancel(this),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt without a default returns 0 for a missing field, so a reply
                        // without status goes to showServerMessage, as in the other handlers.
                        if (json.optInt("status") == 1) {
                            showMessage("درخواست با موفقیت لغو شد");
                            loadRequests();
                        } else {
                            showServerMessage(json);
                        }
                    } catch (Exception e) {
                        showMessage("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    showVolleyError("خطا در لغو درخواست", error);
                }
        ) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = authParams();
                params.put("request_id", String.valueOf(item.id));
                return params;
            }
        };

        request.setShouldCache(false);
        queue.add(request);
    }

    private void confirmDelete(MyRequestItem item) {
        // Non-terminal rows such as pending, accepted, preparing or shipped are refused locally
        // before any request is sent.
        if (!isTerminalStatus(item.status)) {
            showMessage("فقط درخواست یا سفارش پایان‌یافته قابل حذف است");
            return;
        }

        new GlassAlertDialog.Builder(this)
                .setTitle("حذف از درخواست‌های من")
                .setMessage("این مورد فقط از فهرست شما حذف می‌شود و سابقه فروشنده روی سرور باقی می‌ماند.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("حذف", (d, w) -> deleteRequest(item))
                .show();
    }

    /**
     * Four statuses count as terminal; "shipped" and "preparing" do not.
     */
    private boolean isTerminalStatus(String status) {
        return "delivered".equals(status)
                || "completed".equals(status)
                || "rejected".equals(status)
                || "cancelled".equals(status);
    }

    private void deleteRequest(MyRequestItem item) {
        progress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                MyRequestEndpoints.delete(this),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) == 1) {
                            showMessage("از درخواست‌های من حذف شد");
                            loadRequests();
                        } else {
                            showServerMessage(json);
                        }
                    } catch (Exception e) {
                        showMessage("پاسخ حذف قابل پردازش نیست");
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    showVolleyError("حذف انجام نشد", error);
                }
        ) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = authParams();
                params.put("request_id", String.valueOf(item.id));
                return params;
            }
        };

        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * A new map on each call, so each request adds its own keys without affecting another
     * request's parameters.
     */
    private java.util.Map<String, String> authParams() {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("username", username);
        params.put("api_key", apiKey);
        return params;
    }

    /**
     * Any status not listed, including "shipped", "pending" and null, falls through to the waiting
     * text.
     */
    private String realEstateStatusText(String status) {
        if ("accepted".equals(status)) return "درخواست پذیرفته شد";
        if ("preparing".equals(status)) return "هماهنگی بازدید/مذاکره";
        if ("delivered".equals(status)) return "درخواست انجام شد";
        if ("completed".equals(status)) return "درخواست تکمیل شد";
        if ("rejected".equals(status)) return "درخواست رد شد";
        if ("cancelled".equals(status)) return "درخواست لغو شد";
        return "در انتظار بررسی درخواست";
    }


    /**
     * Same mapping as the real-estate version with vehicle wording; unlisted values, "shipped"
     * included, fall through to the waiting text.
     */
    private String vehicleStatusText(String status) {
        if ("accepted".equals(status)) return "درخواست خودرو پذیرفته شد";
        if ("preparing".equals(status)) return "هماهنگی بازدید/کارشناسی/مذاکره";
        if ("delivered".equals(status)) return "درخواست خودرو انجام شد";
        if ("completed".equals(status)) return "درخواست خودرو تکمیل شد";
        if ("rejected".equals(status)) return "درخواست خودرو رد شد";
        if ("cancelled".equals(status)) return "درخواست خودرو لغو شد";
        return "در انتظار بررسی درخواست خودرو";
    }

    /**
     * Static and package-visible, so other classes in the package can call it. "delivered" and
     * "completed" share one label, the same text as the matching statusNames entry, and unknown
     * values get the pending label.
     */
    static String statusText(String status) {
        if ("accepted".equals(status)) return "تأیید شده";
        if ("preparing".equals(status)) return "در حال آماده‌سازی";
        if ("shipped".equals(status)) return "ارسال شده";
        if ("rejected".equals(status)) return "رد شده";
        if ("delivered".equals(status) || "completed".equals(status)) return "تحویل/انجام شده";
        if ("cancelled".equals(status)) return "لغو شده";
        return "در انتظار";
    }

    /**
     * Negative values are clamped to 0, then each ASCII digit is swapped for its Persian digit;
     * for example, 205 becomes ۲۰۵ and -3 becomes ۰.
     */
    private static String toPersianNumber(int value) {
        return String.valueOf(Math.max(0, value))
                .replace('0', '۰')
                .replace('1', '۱')
                .replace('2', '۲')
                .replace('3', '۳')
                .replace('4', '۴')
                .replace('5', '۵')
                .replace('6', '۶')
                .replace('7', '۷')
                .replace('8', '۸')
                .replace('9', '۹');
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showServerMessage(JSONObject json) {
        // Falls back to a generic Persian error text when the reply has no message field.
        String message = json.optString("message", "خطایی رخ داده است");
        String diagnostic = json.has("__debug_hidden_in_production")
                ? message + "\n\n" + json.optString("__debug_hidden_in_production")
                : message;
        new GlassAlertDialog.Builder(this)
                .setTitle("پیام")
                .setMessage(diagnostic)
                .setPositiveButton("باشه", null)
                .show();
    }

    /**
     * Every request error listener in this class goes through here, passing its own fallback text
     * to NetworkErrorUi.
     */
    private void showVolleyError(String fallback, VolleyError error) {
        NetworkErrorUi.show(this, error, fallback);
    }
}
