/*
 * Shows one business's restaurant cart, lets the buyer change quantities, choose delivery, pickup
 * or dine-in, pick a delivery method fetched from the server, and place the order with a Volley
 * POST. onCreate checks the session and stored credentials, binds views, restores the saved
 * checkout profile and loads the cart. Every cart edit goes through persistAndRender, which saves
 * the cart and drops the client token, the final confirmation and the cached delivery methods,
 * because all of them depend on the cart contents. Submitting is a chain of gates: field checks, a
 * business trust notice, then a confirmation dialog. Each accepted gate calls submit again before
 * the request is sent. A request counter makes older delivery-method responses be ignored once a
 * newer request has started.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.android.volley.toolbox.Volley;
import com.example.myapplication.adapter.CartItemAdapter;
import com.example.myapplication.model.CartItem;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the cart list, the delivery options and the submit flags as shared state; every listener
 * and network callback runs on the main thread and reads or changes these fields.
 */
public class RestaurantCartActivity extends BaseActivity {

    /**
     * One delivery method parsed from the server response, together with the rules for pricing it
     * against the cart subtotal.
     */
    private static final class DeliveryOption {
        final String code;
        final String title;
        final boolean feeFixed;
        final double fee;
        final double freeOver;
        final String eta;
        final String notes;

        DeliveryOption(String code, String title, boolean feeFixed, double fee, double freeOver,
                       String eta, String notes) {
            this.code = code;
            this.title = title;
            this.feeFixed = feeFixed;
            // Negative fee and threshold values are clamped to zero, so a fee of -5000 becomes 0
            // and then shows as free.
            this.fee = Math.max(0d, fee);
            this.freeOver = Math.max(0d, freeOver);
            this.eta = eta;
            this.notes = notes;
        }

        /**
         * A method without a fixed fee returns 0 here, because its cost is agreed later and is not
         * added to totals. A freeOver of 0 means there is no free threshold. With fee 30000 and
         * freeOver 500000, a subtotal of 600000 gives 0 and a subtotal of 400000 gives 30000.
         */
        double effectiveFee(double subtotal) {
            if (!feeFixed) return 0d;
            if (freeOver > 0d && subtotal >= freeOver) return 0d;
            return fee;
        }

        /**
         * Builds the spinner label: the title plus a "by arrangement" suffix for non-fixed fees, a
         * "free" word when the effective fee is zero or less, otherwise the formatted fee in
         * toman.
         */
        String displayTitle(double subtotal, DecimalFormat money) {
            if (!feeFixed) return title + " — هزینه با هماهنگی";
            double effective = effectiveFee(subtotal);
            return title + " — " + (effective <= 0 ? "رایگان"
                    : money.format(effective) + " تومان");
        }
    }

    private Toolbar toolbar;
    private ImageView logo;
    private TextView txtBusiness;
    private TextView txtEmpty;
    private TextView txtSummary;
    private TextView txtItemsTotal;
    private TextView txtDeliveryDetails;
    private TextView txtDeliveryFee;
    private TextView txtGrandTotal;
    private RecyclerView recycler;
    private RadioGroup fulfillmentGroup;
    private RadioButton rbDelivery;
    private RadioButton rbPickup;
    private RadioButton rbDineIn;
    private LinearLayout deliveryBox;
    private Spinner spinnerDelivery;
    private ProgressBar progressDelivery;
    private ProgressBar progress;
    private TextInputEditText edtName;
    private TextInputEditText edtMobile;
    private TextInputEditText edtAddress;
    private TextInputEditText edtNote;
    private TextInputLayout layoutAddress;
    private MaterialButton btnSubmit;
    private View scroll;
    private RequestQueue queue;

    /**
     * Read from the intent and 0 when the extra is missing. A value of 0 or less skips delivery
     * loading and disables submit in onCreate.
     */
    private int businessId;
    private String businessName = "";
    private String businessLogoUrl = "";
    private String businessLogoPath = "";
    private String username = "";
    private String apiKey = "";
    /**
     * Empty until the first real submit attempt, then reused for every retry of the same cart so
     * repeated sends carry the same token. It is cleared after a cart edit and after a successful
     * order.
     */
    private String pendingClientToken = "";

    /**
     * The same list instance is handed to CartItemAdapter, so in-place edits here are what the
     * adapter shows after notifyDataSetChanged.
     */
    private final ArrayList<CartItem> items = new ArrayList<>();
    private final ArrayList<DeliveryOption> deliveryOptions = new ArrayList<>();
    private CartItemAdapter adapter;
    /**
     * Groups thousands and shows no decimals. DecimalFormat rounds half-even, so 1234567.6 prints
     * as "1,234,568".
     */
    private final DecimalFormat money = new DecimalFormat("#,###");
    private SecurePaymentChoiceController securePaymentChoice;
    private TextView txtRestaurantWalletBalance;
    private MaterialButton btnRestaurantWalletTopUp;
    private MaterialButton btnRestaurantWalletHistory;
    private View cardRestaurantWallet;
    /**
     * True only after a successful fetch that produced at least one option. Cart edits, errors and
     * new fetches set it back to false.
     */
    private boolean deliveryLoaded = false;
    /**
     * Raised while the spinner adapter and selection are replaced in code, so the selection
     * listener does not treat that as a user choice.
     */
    private boolean refreshingDelivery = false;
    /**
     * Each delivery fetch captures the incremented value. A response whose captured value no
     * longer matches belongs to an older fetch and is dropped.
     */
    private int deliveryRequestSeq = 0;
    /**
     * Stored as a code rather than a position, so the buyer's choice survives a refetch that
     * reorders or shortens the list.
     */
    private String selectedDeliveryCode = "";
    /**
     * Set once the trust notice is accepted and kept for the life of this activity, so the notice
     * is not shown again on later submits.
     */
    private boolean buyerTrustAccepted = false;
    /**
     * Becomes true only from the confirmation dialog. Any change to mode, delivery method, payment
     * choice or cart sets it back to false, so edited orders are confirmed again.
     */
    private boolean finalConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected storefront session, the login flow is started and this screen closes
        // before any layout or queue is created.
        if (!StorefrontSession.connected(
                this)) {
            StorefrontSession
                    .login(this);
            finish();
            return;
        }
        setContentView(R.layout.pv5_activity_restaurant_cart);
        queue = Volley.newRequestQueue(this);

        businessId = getIntent().getIntExtra("business_id", 0);
        businessName = safe(getIntent().getStringExtra("business_name"));
        businessLogoUrl = safe(getIntent().getStringExtra("logo_url"));
        businessLogoPath = safe(getIntent().getStringExtra("logo"));
        // Credentials come from the session's user preferences. Without both a username and an API
        // key, no order can be authenticated, so the screen closes with a message.
        readAuth();
        if (username.isEmpty() || apiKey.isEmpty()) {
            Toast.makeText(this, "برای ثبت سفارش ابتدا وارد حساب کاربری شوید", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        bind();
        setupRecycler();
        loadProfile();
        loadLogo();

        toolbar.setNavigationOnClickListener(v -> finish());
        // A mode change makes the earlier confirmation invalid and lets updateFulfillmentUi start
        // a delivery fetch if delivery is now selected.
        fulfillmentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            finalConfirmed = false;
            updateFulfillmentUi(true);
        });
        spinnerDelivery.setOnItemSelectedListener(new
                                                          AdapterView.OnItemSelectedListener() {
                                                              @Override
                                                              public void onItemSelected(AdapterView<?> parent,
                                                                                         View view, int position,
                                                                                         long id) {
                                                                  // Selections made while refreshDeliverySpinner is
                                                                  // running are skipped. That method records the code
                                                                  // itself.
                                                                  if (!refreshingDelivery) {
                                                                      // The user's pick is saved by code so it can be
                                                                      // restored after the list is rebuilt.
                                                                      DeliveryOption picked = selectedDelivery();
                                                                      if (picked != null) selectedDeliveryCode = picked.code;
                                                                      finalConfirmed = false;
                                                                      renderTotals();
                                                                  }
                                                              }

                                                              @Override
                                                              public void
                                                              onNothingSelected(AdapterView<?> parent) {
                                                                  renderTotals();
                                                              }
                                                          });
        // After a fetch error this text shows a retry hint, and tapping it starts a new fetch.
        txtDeliveryDetails.setOnClickListener(v -> {
            if (!deliveryLoaded) loadDeliveryMethods();
        });
        btnSubmit.setOnClickListener(v -> submit());
        // The payment controller gets the queue and businessId, so it must be created after both
        // are set above.
        setupSecurePaymentChoice();
        setupWalletCard();
        refreshPaymentFeatureVisibility();

        // The businessId check runs after reloadCart, because render sets the submit button's
        // enabled state and would otherwise override this disable.
        reloadCart();
        if (businessId <= 0) {
            showMessage("شناسه کسب‌وکار معتبر نیست");
            btnSubmit.setEnabled(false);
        }
    }

    private void bind() {
        toolbar = findViewById(R.id.pv5_toolbar);
        logo = findViewById(R.id.pv5_imgRestaurantBusinessLogo);
        txtBusiness = findViewById(R.id.pv5_txtRestaurantBusinessName);
        txtEmpty = findViewById(R.id.pv5_txtRestaurantCartEmpty);
        txtSummary = findViewById(R.id.pv5_txtRestaurantCartSummary);
        txtItemsTotal = findViewById(R.id.pv5_txtRestaurantItemsTotal);
        txtDeliveryDetails = findViewById(R.id.pv5_txtRestaurantDeliveryDetails);
        txtDeliveryFee = findViewById(R.id.pv5_txtRestaurantDeliveryFee);
        txtGrandTotal = findViewById(R.id.pv5_txtRestaurantGrandTotal);
        recycler = findViewById(R.id.pv5_recyclerRestaurantCart);
        fulfillmentGroup = findViewById(R.id.pv5_radioRestaurantFulfillment);
        rbDelivery = findViewById(R.id.pv5_rbRestaurantDelivery);
        rbPickup = findViewById(R.id.pv5_rbRestaurantPickup);
        rbDineIn = findViewById(R.id.pv5_rbRestaurantDineIn);
        deliveryBox = findViewById(R.id.pv5_cardRestaurantDelivery);
        spinnerDelivery = findViewById(R.id.pv5_spinnerRestaurantDelivery);
        progressDelivery = findViewById(R.id.pv5_progressRestaurantDelivery);
        progress = findViewById(R.id.pv5_progressRestaurantCart);
        edtName = findViewById(R.id.pv5_edtRestaurantCustomerName);
        edtMobile = findViewById(R.id.pv5_edtRestaurantCustomerMobile);
        edtAddress = findViewById(R.id.pv5_edtRestaurantCustomerAddress);
        edtNote = findViewById(R.id.pv5_edtRestaurantCustomerNote);
        layoutAddress = findViewById(R.id.pv5_layoutRestaurantAddress);
        btnSubmit = findViewById(R.id.pv5_btnSubmitRestaurantOrder);
        scroll = findViewById(R.id.pv5_scrollRestaurantCart);
        txtRestaurantWalletBalance = findViewById(R.id.pv5_txtRestaurantWalletBalance);
        btnRestaurantWalletTopUp = findViewById(R.id.pv5_btnRestaurantWalletTopUp);
        btnRestaurantWalletHistory = findViewById(R.id.pv5_btnRestaurantWalletHistory);
        cardRestaurantWallet = findViewById(R.id.pv5_cardRestaurantWallet);
        // Falls back to a generic food-order title when no business name came with the intent.
        txtBusiness.setText(businessName.isEmpty() ? "سفارش غذا" : businessName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the refresh while closing, when the base class reports a changed account, or when
        // onCreate returned before creating the queue or loading credentials.
        if (isFinishing() || embeddedAccountChanged() || queue == null
                || username.isEmpty() || apiKey.isEmpty()) return;
        refreshPaymentFeatureVisibility();
    }

    private void refreshPaymentFeatureVisibility() {
        if (cardRestaurantWallet != null) {
            // The wallet card is hidden first, so it stays hidden while the feature gate answer is
            // pending or when it says the feature is off.
            cardRestaurantWallet.setVisibility(View.GONE);
        }
        PaymentFeatureGate.refresh(this, enabled -> {
            // The gate callback can arrive after the activity has started closing or has been
            // destroyed, and then it must not touch views.
            if (isFinishing() || isDestroyed()) return;
            if (cardRestaurantWallet != null) {
                cardRestaurantWallet.setVisibility(
                        enabled ? View.VISIBLE : View.GONE);
            }
            // The balance is only fetched when the payment feature is enabled.
            if (enabled) loadWalletSummary();
        });
    }

    private void setupWalletCard() {
        if (btnRestaurantWalletTopUp != null) {
            btnRestaurantWalletTopUp.setOnClickListener(
                    v -> startActivity(new Intent(this,
                            WalletActivity.class)));
        }
        if (btnRestaurantWalletHistory != null) {
            btnRestaurantWalletHistory.setOnClickListener(
                    v -> openWalletHistory());
        }
    }

    private void openWalletHistory() {
        Intent intent = new Intent(this, WalletActivity.class);
        intent.putExtra("wallet_section", "history");
        startActivity(intent);
    }

    private void loadWalletSummary() {
        // Without the balance view or credentials there is nothing to show and no way to
        // authenticate the request.
        if (txtRestaurantWalletBalance == null || username.isEmpty() || apiKey.isEmpty()) return;
        txtRestaurantWalletBalance.setText("موجودی: در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.walletSummary(this),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any status other than 1, including a missing field read as 0, shows the
                        // unavailable text instead of a balance.
                        if (json.optInt("status", 0) != 1) {
                            txtRestaurantWalletBalance.setText("موجودی کیف پول در دسترس نیست");
                            return;
                        }
                        JSONObject wallet = json.optJSONObject("wallet");
                        // A missing wallet object is shown as a zero balance, not treated as an
                        // error.
                        double available = wallet == null ? 0d
                                : wallet.optDouble("available_balance", 0d);
                        double secureHold = wallet == null ? 0d
                                : wallet.optDouble("held_for_secure_payments", 0d);
                        String text = "موجودی قابل استفاده: "
                                + money.format(available) + " تومان";
                        // The held amount is appended only when it is positive. For example,
                        // 250000 available and 80000 held show both figures on one line.
                        if (secureHold > 0) {
                            text += "  •  بلوکه پرداخت امن: "
                                    + money.format(secureHold) + " تومان";
                        }
                        txtRestaurantWalletBalance.setText(text);
                    } catch (Exception ignored) {
                        txtRestaurantWalletBalance.setText("موجودی کیف پول در دسترس نیست");
                    }
                },
                error -> txtRestaurantWalletBalance.setText("موجودی کیف پول در دسترس نیست")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                return params;
            }
        };
        // Caching is off so each resume shows the current balance instead of a stored response.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void setupSecurePaymentChoice() {
        View source = findViewById(R.id.pv5_includeSecurePaymentChoiceRestaurant);
        // The controller calls this lambda when the payment state changes. Any change cancels the
        // earlier confirmation and rechecks whether submit may be enabled.
        securePaymentChoice = new SecurePaymentChoiceController(
                this,
                queue,
                source,
                businessId,
                "restaurant",
                () -> {
                    finalConfirmed = false;
                    updateSubmitEnabled();
                }
        );
        securePaymentChoice.load();
    }

    private void setupRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CartItemAdapter(items, new CartItemAdapter.Listener() {
            @Override
            public void onIncrease(CartItem item) {
                // The item is changed in place inside the shared list, then saved and redrawn.
                item.quantity++;
                persistAndRender();
            }

            @Override
            public void onDecrease(CartItem item) {
                // Decreasing at quantity 1 removes the line instead of going to zero.
                if (item.quantity > 1) item.quantity--;
                else items.remove(item);
                persistAndRender();
            }

            @Override
            public void onRemove(CartItem item) {
                items.remove(item);
                persistAndRender();
            }
        });
        recycler.setAdapter(adapter);
    }

    private void reloadCart() {
        items.clear();
        // Only items whose itemType is "restaurant" are shown and kept in the list.
        for (CartItem item : ShoppingCartStore.load(this, businessId)) {
            if ("restaurant".equals(item.itemType)) items.add(item);
        }
        render();
    }

    private void persistAndRender() {
        // The save runs first, then the state derived from the old cart is discarded. The token,
        // the confirmation and the delivery options all depend on the cart and its subtotal.
        ShoppingCartStore.save(this, businessId, items);
        pendingClientToken = "";
        finalConfirmed = false;
        deliveryLoaded = false;
        deliveryOptions.clear();
        render();
        // Passing true refetches delivery methods, so fees and free thresholds are priced against
        // the new subtotal.
        updateFulfillmentUi(true);
    }

    private void render() {
        // The adapter reads the shared list, so a full refresh picks up added, removed and changed
        // lines.
        adapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Shows the count of distinct lines and the total quantity, both reported by
        // ShoppingCartStore.
        txtSummary.setText(ShoppingCartStore.uniqueItemCount(items) + " قلم • "
                + ShoppingCartStore.totalQuantity(items) + " عدد");
        txtItemsTotal.setText(money.format(ShoppingCartStore.subtotal(items)) + " تومان");
        applySupportedModes();
        // This passes false, so render itself never refetches delivery methods. A fetch happens
        // on a mode change, a cart edit, a tap on the details text, or a submit attempt.
        updateFulfillmentUi(false);
        renderTotals();
        updateSubmitEnabled();
    }

    private void applySupportedModes() {
        // The result is the intersection of the modes of every item that declares modes. Items
        // with an empty list add no limit. For example, {delivery, pickup}, {pickup, dine_in} and
        // {} give {pickup}.
        Set<String> supported = null;
        for (CartItem item : items) {
            if (item.serviceModes.isEmpty()) continue;
            Set<String> current = new LinkedHashSet<>(item.serviceModes);
            if (supported == null) supported = current;
            else supported.retainAll(current);
        }
        // When no item declares any mode, all three modes are offered.
        if (supported == null) {
            supported = new LinkedHashSet<>();
            supported.add("delivery");
            supported.add("pickup");
            supported.add("dine_in");
        }
        rbDelivery.setVisibility(supported.contains("delivery") ? View.VISIBLE : View.GONE);
        rbPickup.setVisibility(supported.contains("pickup") ? View.VISIBLE : View.GONE);
        rbDineIn.setVisibility(supported.contains("dine_in") ? View.VISIBLE : View.GONE);

        int checked = fulfillmentGroup.getCheckedRadioButtonId();
        // The current choice is invalid when its button is now hidden or when nothing is checked
        // yet.
        boolean invalid = (checked == R.id.pv5_rbRestaurantDelivery
                && !supported.contains("delivery"))
                || (checked == R.id.pv5_rbRestaurantPickup
                && !supported.contains("pickup"))
                || (checked == R.id.pv5_rbRestaurantDineIn
                && !supported.contains("dine_in"))
                || (checked == View.NO_ID);
        // Falls back to the first supported mode in the order delivery, pickup, dine-in. Checking
        // a button fires the group listener set in onCreate, which resets confirmation and may
        // start a delivery fetch. If the intersection is empty, all buttons are hidden and the
        // check is left unchanged.
        if (invalid) {
            if (supported.contains("delivery")) rbDelivery.setChecked(true);
            else if (supported.contains("pickup")) rbPickup.setChecked(true);
            else if (supported.contains("dine_in")) rbDineIn.setChecked(true);
        }
    }

    private String fulfillmentMode() {
        // Anything other than pickup or dine-in, including no checked button, counts as delivery.
        int checked = fulfillmentGroup.getCheckedRadioButtonId();
        if (checked == R.id.pv5_rbRestaurantPickup) return "pickup";
        if (checked == R.id.pv5_rbRestaurantDineIn) return "dine_in";
        return "delivery";
    }

    private String fulfillmentTitle() {
        String mode = fulfillmentMode();
        if ("pickup".equals(mode)) return "بیرون‌بر / دریافت حضوری";
        if ("dine_in".equals(mode)) return "صرف در محل";
        return "ارسال با پیک";
    }

    /**
     * The load flag decides whether a delivery fetch may start here. render passes false and
     * user-driven paths pass true.
     */
    private void updateFulfillmentUi(boolean load) {
        boolean delivery = "delivery".equals(fulfillmentMode());
        deliveryBox.setVisibility(delivery ? View.VISIBLE : View.GONE);
        layoutAddress.setVisibility(delivery ? View.VISIBLE : View.GONE);
        // A fetch starts only for delivery mode and only when no successful result is cached.
        if (delivery && load && !deliveryLoaded) loadDeliveryMethods();
        // Leaving delivery mode hides every delivery widget, including any error or retry text.
        if (!delivery) {
            progressDelivery.setVisibility(View.GONE);
            txtDeliveryDetails.setVisibility(View.GONE);
            spinnerDelivery.setVisibility(View.GONE);
        }
        renderTotals();
        updateSubmitEnabled();
    }

    private void loadDeliveryMethods() {
        // Without a valid business there is nothing to ask for, so the progress spinner never
        // shows.
        if (businessId <= 0) return;
        // Incrementing before sending makes any response still in flight from an earlier call
        // stale.
        final int seq = ++deliveryRequestSeq;
        // The old options are cleared at once so the totals and the submit button stop using them
        // while the new list loads.
        deliveryLoaded = false;
        deliveryOptions.clear();
        progressDelivery.setVisibility(View.VISIBLE);
        spinnerDelivery.setVisibility(View.GONE);
        txtDeliveryDetails.setVisibility(View.GONE);
        // Submit is disabled while delivery is selected and the new list is not ready.
        updateSubmitEnabled();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.publicDeliveryMethods(this),
                response -> {
                    // A stale response is dropped without touching the progress bar, because the
                    // newer request still owns it.
                    if (seq != deliveryRequestSeq) return;
                    progressDelivery.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any status other than 1 shows the server's message, or a default one, as
                        // a tappable error.
                        if (json.optInt("status") != 1) {
                            deliveryError(json.optString("message",
                                    "دریافت روش‌های ارسال انجام نشد"));
                            return;
                        }
                        JSONArray methods = json.optJSONArray("methods");
                        if (methods != null) {
                            for (int i = 0; i < methods.length(); i++) {
                                JSONObject item = methods.optJSONObject(i);
                                if (item == null) continue;
                                String code = safe(item.optString("code"));
                                String title = safe(item.optString("title"));
                                // Entries without a code or title cannot be shown or sent back, so
                                // they are skipped.
                                if (code.isEmpty() || title.isEmpty()) continue;
                                deliveryOptions.add(new DeliveryOption(
                                        code,
                                        title,
                                        item.optInt("fee_is_fixed", 0) == 1,
                                        item.optDouble("base_fee", 0),
                                        item.optDouble("free_over", 0),
                                        safe(item.optString("eta_text")),
                                        safe(item.optString("notes"))
                                ));
                            }
                        }
                        // A response with no usable method is treated like an error, so delivery
                        // orders stay blocked.
                        if (deliveryOptions.isEmpty()) {
                            deliveryError("روش ارسال فعالی برای این رستوران ثبت نشده است");
                            return;
                        }
                        deliveryLoaded = true;
                        refreshDeliverySpinner();
                        spinnerDelivery.setVisibility(View.VISIBLE);
                        renderTotals();
                        updateSubmitEnabled();
                    } catch (Exception ignored) {
                        deliveryError("پاسخ روش‌های ارسال معتبر نیست");
                    }
                },
                error -> {
                    if (seq != deliveryRequestSeq) return;
                    progressDelivery.setVisibility(View.GONE);
                    deliveryError("ارتباط برای دریافت روش‌های ارسال انجام نشد");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                // The current subtotal is sent along, which is one reason each cart edit triggers
                // a refetch.
                params.put("subtotal", String.valueOf(ShoppingCartStore.subtotal(items)));
                return params;
            }
        };
        // Caching is off so fees always reflect the latest request.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void deliveryError(String message) {
        // Keeping deliveryLoaded false keeps delivery submits disabled, and it lets the details
        // text start a new fetch when tapped.
        deliveryLoaded = false;
        spinnerDelivery.setVisibility(View.GONE);
        txtDeliveryDetails.setVisibility(View.VISIBLE);
        txtDeliveryDetails.setText(message + "\nبرای تلاش دوباره اینجا را لمس کنید.");
        renderTotals();
        updateSubmitEnabled();
    }

    /**
     * The previous code is taken from the last recorded selection, because the list has already
     * been refilled and the old position may point to a different method. If that code is gone,
     * the first method is selected.
     */
    private void refreshDeliverySpinner() {
        String previous = selectedDeliveryCode;
        ArrayList<String> labels = new ArrayList<>();
        double subtotal = ShoppingCartStore.subtotal(items);
        for (DeliveryOption option : deliveryOptions) {
            labels.add(option.displayTitle(subtotal, money));
        }
        // The flag is raised before the adapter is swapped and the selection is set, and it is
        // lowered after the code is recorded directly.
        refreshingDelivery = true;
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, labels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDelivery.setAdapter(spinnerAdapter);
        int index = 0;
        // Looks for the previous code by value. If it is missing, or empty on the first load,
        // index stays 0.
        for (int i = 0; i < deliveryOptions.size(); i++) {
            if (deliveryOptions.get(i).code.equals(previous)) {
                index = i;
                break;
            }
        }
        spinnerDelivery.setSelection(index);
        // Index 0 always exists here, because this method is only reached after a check that the
        // list is not empty.
        selectedDeliveryCode = deliveryOptions.get(index).code;
        refreshingDelivery = false;
        renderTotals();
    }

    private DeliveryOption selectedDelivery() {
        // The spinner labels were built in the same order as deliveryOptions, so a position maps
        // straight to an option. A position out of range, such as -1 with no selection, gives
        // null.
        int position = spinnerDelivery.getSelectedItemPosition();
        if (position < 0 || position >= deliveryOptions.size()) return null;
        return deliveryOptions.get(position);
    }

    private void renderTotals() {
        double subtotal = ShoppingCartStore.subtotal(items);
        // Pickup and dine-in carry no delivery charge, so the grand total equals the subtotal.
        if (!"delivery".equals(fulfillmentMode())) {
            txtDeliveryFee.setText("هزینه ارسال: ندارد");
            txtGrandTotal.setText(money.format(subtotal) + " تومان");
            return;
        }
        DeliveryOption option = selectedDelivery();
        // While a list is loading or has failed, the fee shows as being calculated and the total
        // leaves it out.
        if (!deliveryLoaded || option == null) {
            txtDeliveryFee.setText("هزینه ارسال: در حال محاسبه");
            txtGrandTotal.setText(money.format(subtotal) + " تومان");
            return;
        }

        // For a fixed fee, subtotal 450000 with fee 30000 and no threshold shows 480,000. A
        // non-fixed fee shows the subtotal with a "+ delivery" suffix instead of a number.
        if (option.feeFixed) {
            double fee = option.effectiveFee(subtotal);
            txtDeliveryFee.setText("هزینه ارسال: " + (fee <= 0 ? "رایگان"
                    : money.format(fee) + " تومان"));
            txtGrandTotal.setText(money.format(subtotal + fee) + " تومان");
        } else {
            txtDeliveryFee.setText("هزینه ارسال: پس از هماهنگی");
            txtGrandTotal.setText(money.format(subtotal) + " تومان + ارسال");
        }
        // Joins the ETA and the notes with a newline only when both exist. The details view is
        // hidden when both are empty.
        StringBuilder details = new StringBuilder();
        if (!option.eta.isEmpty()) details.append("زمان تقریبی ارسال: ").append(option.eta);
        if (!option.notes.isEmpty()) {
            if (details.length() > 0) details.append("\n");
            details.append(option.notes);
        }
        txtDeliveryDetails.setText(details.toString());
        txtDeliveryDetails.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        if (items.isEmpty()) {
            showMessage("سفارش غذا خالی است");
            return;
        }
        // Payment readiness is checked before the fields. The message depends on whether the
        // payment UI is still hidden, which means it is still loading, or is waiting for the
        // buyer's choice.
        if (securePaymentChoice != null && !securePaymentChoice.isReadyForSubmit()) {
            if (!securePaymentChoice.isPaymentUiVisible()) {
                showMessage("در حال آماده‌سازی سفارش؛ چند لحظه دیگر دوباره تلاش کنید");
            } else {
                showMessage(securePaymentChoice.needsBuyerChoice()
                        ? "لطفاً روش پرداخت را انتخاب کنید"
                        : "روش پرداخت هنوز آماده نیست؛ دوباره تلاش کنید");
            }
            return;
        }
        String name = text(edtName);
        // The mobile is normalized before validation, so "+98 912-123-4567" becomes "09121234567"
        // and passes the 11-digit, 09-prefix rule.
        String mobile = normalizeMobile(text(edtMobile));
        String mode = fulfillmentMode();
        String address = text(edtAddress);

        if (name.isEmpty()) {
            edtName.setError("نام را وارد کنید");
            edtName.requestFocus();
            return;
        }
        if (mobile.length() != 11 || !mobile.startsWith("09")) {
            edtMobile.setError("شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود");
            edtMobile.requestFocus();
            return;
        }
        // An address is required only for delivery, but it is sent in every mode.
        if ("delivery".equals(mode) && address.isEmpty()) {
            edtAddress.setError("نشانی تحویل را وارد کنید");
            edtAddress.requestFocus();
            return;
        }

        final DeliveryOption selectedOption;
        if ("delivery".equals(mode)) {
            // With no list loaded, the submit is refused and a new fetch starts, so a later tap
            // can go through.
            if (!deliveryLoaded) {
                showMessage("ابتدا روش ارسال را دریافت کنید");
                loadDeliveryMethods();
                return;
            }
            DeliveryOption option = selectedDelivery();
            if (option == null) {
                showMessage("روش ارسال را انتخاب کنید");
                return;
            }
            selectedOption = option;
        } else {
            selectedOption = null;
        }

        // A token is created only if none is pending. Retries after a failed request or a
        // dismissed dialog reuse it until the cart changes or an order succeeds.
        if (pendingClientToken.isEmpty()) {
            pendingClientToken = UUID.randomUUID().toString().replace("-", "");
        }
        // The items JSON is rebuilt on every pass through submit, including the passes started by
        // the trust and confirmation callbacks.
        JSONArray orderItems = new JSONArray();
        try {
            for (CartItem item : items) {
                JSONObject obj = new JSONObject();
                obj.put("product_id", item.productId);
                obj.put("quantity", item.quantity);
                obj.put("variant_id", item.selectedVariantId);
                obj.put("selected_size", item.selectedSize == null ? "" : item.selectedSize);
                JSONArray addonIds = new JSONArray();
                for (Long id : item.selectedAddonIds) {
                    // Null and non-positive addon ids are left out, while addon names are copied
                    // as they are.
                    if (id != null && id > 0L) addonIds.put(id);
                }
                obj.put("addon_ids", addonIds);
                JSONArray addonNames = new JSONArray();
                for (String addon : item.selectedAddons) addonNames.put(addon);
                obj.put("selected_addons", addonNames);
                obj.put("item_note", item.itemNote == null ? "" : item.itemNote);
                orderItems.put(obj);
            }
        } catch (Exception ignored) {
            showMessage("آماده‌سازی سفارش انجام نشد");
            return;
        }

        // The trust notice comes before confirmation. Its callback sets the flag and calls submit
        // again, so every check above runs once more on the current fields.
        if (!buyerTrustAccepted) {
            BusinessTrust.requireOrderNotice(this, queue, username, apiKey,
                    businessId, () -> { buyerTrustAccepted = true; submit(); });
            return;
        }

        // The confirmation dialog's accept button sets finalConfirmed and calls submit again. Only
        // that pass reaches the network request.
        if (!finalConfirmed) {
            showConfirmation(name, mobile, mode, selectedOption);
            return;
        }

        // Showing the progress bar is what updateSubmitEnabled reads as "request in flight", so
        // the button stays disabled until the response.
        setLoading(true);
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.publicRestaurantOrderCreate(this),
                response -> {
                    setLoading(false);
                    // Each finished request needs a new confirmation before another send, whatever
                    // the outcome.
                    finalConfirmed = false;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status") != 1) {
                            showMessage(json.optString("message", "ثبت سفارش غذا انجام نشد"));
                            return;
                        }
                        long requestId = json.optLong("request_id");
                        // The profile is saved only after the server accepts the order, so
                        // rejected attempts do not overwrite stored details.
                        saveProfile(name, mobile, address);
                        // The stored cart and the in-memory list are both cleared and the token is
                        // dropped, so render shows the empty state.
                        ShoppingCartStore.clear(this, businessId);
                        items.clear();
                        pendingClientToken = "";
                        render();
                        ArrayList successRows = new ArrayList<>();
                        // Prefers the server's fulfillment title and falls back to the locally
                        // selected mode's title.
                        successRows.add(GlassOrderDialogs.detail("روش دریافت", json.optString(
                                "fulfillment_title", fulfillmentTitle())));
                        int prepMinutes = json.optInt("prep_minutes", 0);
                        // The preparation time row appears only when the server returns a positive
                        // number of minutes.
                        if (prepMinutes > 0) {
                            successRows.add(GlassOrderDialogs.detail("زمان آماده‌سازی تقریبی",
                                    prepMinutes + " دقیقه"));
                        }
                        successRows.add(GlassOrderDialogs.detail("مبلغ نهایی ثبت‌شده",
                                money.format(json.optDouble("grand_total", 0)) + " تومان"));
                        GlassOrderDialogs.success(this, "سفارش غذا ثبت شد",
                                "سفارش شما با موفقیت ثبت شد.",
                                successRows,
                                "وضعیت سفارش خود را از بخش پیگیری مشاهده کنید.",
                                "پیگیری سفارش",
                                () -> {
                                    // The tracking action opens the new order as its customer and
                                    // closes this screen. Dismissing the dialog only closes it.
                                    Intent intent = new Intent(this, OrderDetailActivity.class);
                                    intent.putExtra("request_id", requestId);
                                    intent.putExtra("order_role", "customer");
                                    startActivity(intent);
                                    finish();
                                },
                                this::finish);
                    } catch (Exception ignored) {
                        showMessage("پاسخ ثبت سفارش معتبر نیست");
                    }
                },
                error -> {
                    setLoading(false);
                    // On transport failure the token is kept, so the next confirmed attempt sends
                    // the same one.
                    finalConfirmed = false;
                    showVolleyError(error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The captured name, mobile, address, mode and option are the values checked on
                // this pass. The note is read from its field when Volley builds the body.
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                params.put("items", orderItems.toString());
                params.put("customer_name", name);
                params.put("customer_mobile", mobile);
                params.put("customer_address", address);
                params.put("customer_note", text(edtNote));
                params.put("customer_username", username);
                params.put("customer_api_key", apiKey);
                params.put("client_token", pendingClientToken);
                params.put("fulfillment_mode", mode);
                params.put("delivery_method_code", selectedOption == null ? "" : selectedOption.code);
                // Sends "direct" when no payment controller exists, otherwise the controller's
                // current choice.
                params.put("secure_payment_choice",
                        securePaymentChoice == null ? "direct" : securePaymentChoice.getChoice());
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void showConfirmation(String name, String mobile, String mode, DeliveryOption option) {
        double subtotal = ShoppingCartStore.subtotal(items);
        // Uses the same fee rule as renderTotals, so the dialog matches the screen. A null option,
        // meaning pickup or dine-in, adds no fee.
        double fee = option != null && option.feeFixed ? option.effectiveFee(subtotal) : 0d;
        String total = option != null && !option.feeFixed
                ? money.format(subtotal) + " تومان + ارسال"
                : money.format(subtotal + fee) + " تومان";
        ArrayList rows = new ArrayList<>();
        rows.add(GlassOrderDialogs.detail("روش دریافت", fulfillmentTitle()));
        rows.add(GlassOrderDialogs.detail("سفارش‌دهنده", name + " • " + mobile));
        rows.add(GlassOrderDialogs.detail("مبلغ قابل ثبت", total));
        if (securePaymentChoice != null) {
            rows.add(GlassOrderDialogs.detail("روش پرداخت",
                    securePaymentChoice.choiceTitle()));
        }
        // The address row is shown only for delivery, even though the address is sent in every
        // mode.
        if ("delivery".equals(mode)) {
            rows.add(GlassOrderDialogs.detail("نشانی", text(edtAddress)));
        }
        GlassOrderDialogs.confirm(this, "تأیید نهایی سفارش غذا",
                ShoppingCartStore.uniqueItemCount(items) + " قلم • "
                        + ShoppingCartStore.totalQuantity(items) + " عدد",
                rows,
                () -> {
                    // Accepting marks the order confirmed and re-enters submit, which repeats
                    // every check before sending.
                    finalConfirmed = true;
                    submit();
                });
    }

    private void updateSubmitEnabled() {
        // Outside delivery mode, delivery is always ready. In delivery mode it needs a loaded list
        // with a valid spinner selection.
        boolean deliveryReady = !"delivery".equals(fulfillmentMode())
                || (deliveryLoaded && selectedDelivery() != null);
        boolean formReady = !items.isEmpty()
                && progress.getVisibility() != View.VISIBLE
                && deliveryReady;
        boolean paymentReady = (securePaymentChoice == null || securePaymentChoice.isReadyForSubmit());
        btnSubmit.setEnabled(formReady && paymentReady);
    }

    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The form is dimmed while a request is in flight, and the button text changes to show
        // progress.
        scroll.setAlpha(loading ? 0.55f : 1f);
        btnSubmit.setText(loading ? "در حال ثبت…" : "ثبت سفارش غذا");
        updateSubmitEnabled();
    }

    private void readAuth() {
        // Credentials come from the session's user preferences and are trimmed. A missing key
        // gives an empty string.
        SharedPreferences userPrefs = StorefrontSession.user(this);
        username = safe(userPrefs.getString("username", ""));
        apiKey = safe(userPrefs.getString("api_key", ""));
    }

    private void loadProfile() {
        SharedPreferences userPrefs = StorefrontSession.user(this);
        // Name and mobile fall back from the saved checkout profile to the account's values. The
        // address comes only from the checkout profile.
        SharedPreferences prefs = StorefrontSession.scoped(this, "checkout_profile");
        String name = safe(prefs.getString("name", ""));
        if (name.isEmpty()) name = safe(userPrefs.getString("name", ""));
        String mobile = safe(prefs.getString("mobile", ""));
        if (mobile.isEmpty()) mobile = safe(userPrefs.getString("mobile", ""));
        String address = safe(prefs.getString("address", ""));
        if (!name.isEmpty()) edtName.setText(name);
        if (!mobile.isEmpty()) edtMobile.setText(normalizeMobile(mobile));
        if (!address.isEmpty()) edtAddress.setText(address);
    }

    private void saveProfile(String name, String mobile, String address) {
        // Written to the session-scoped checkout profile, which loadProfile prefers on the next
        // visit.
        StorefrontSession
                .scoped(this, "checkout_profile").edit()
                .putString("name", safe(name))
                .putString("mobile", safe(mobile))
                .putString("address", safe(address))
                .apply();
    }

    private void loadLogo() {
        // The placeholder is set first and set again by the failure callback, so a failed load
        // never leaves a blank image.
        logo.setImageResource(R.drawable.pv5_ic_business);
        String url = ApiConfig.media(this,
                businessLogoUrl.isEmpty() ? businessLogoPath : businessLogoUrl);
        if (url.isEmpty()) return;
        ParvazImageCache.load(logo, url, 96, 96, ImageView.ScaleType.CENTER_INSIDE, null,
                () -> logo.setImageResource(R.drawable.pv5_ic_business));
    }

    private String text(TextInputEditText editText) {
        // A missing view or missing text is read as an empty string, and the text is trimmed.
        return editText == null || editText.getText() == null
                ? "" : editText.getText().toString().trim();
    }

    private String normalizeMobile(String value) {
        // Strips spaces and dashes after the digits are converted. "+98…" becomes "0…", a
        // 12-character "98…" becomes "0…", and anything else is returned as it is.
        String s = normalizeDigits(value).replace(" ", "").replace("-", "");
        if (s.startsWith("+98")) return "0" + s.substring(3);
        if (s.startsWith("98") && s.length() == 12) return "0" + s.substring(2);
        return s;
    }

    private String normalizeDigits(String value) {
        String s = safe(value);
        // Each position i in these strings holds the digit i, so it is replaced with the ASCII
        // digit '0' + i.
        String persian = "۰۱۲۳۴۵۶۷۸۹";
        String arabic = "٠١٢٣٤٥٦٧٨٩";
        for (int i = 0; i < 10; i++) {
            s = s.replace(persian.charAt(i), (char) ('0' + i));
            s = s.replace(arabic.charAt(i), (char) ('0' + i));
        }
        return s;
    }

    /**
     * Turns null into an empty string and trims whitespace, so later isEmpty checks also reject
     * blank input.
     */
    private String safe(String value) { return value == null ? "" : value.trim(); }

    private void showMessage(String message) {
        // Shows a dialog with a single button that only closes it.
        new GlassAlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    private void showVolleyError(VolleyError error) {
        // Error presentation is left to the shared NetworkErrorUi helper.
        NetworkErrorUi.show(this, error);
    }
}
