/*
 * Shows the saved shopping cart for one business, lets the buyer change quantities, fetches that
 * business's delivery methods, and submits the order to the server. Startup runs in a fixed order:
 * session and credential checks, view binding, cart load, a possible hand-off to
 * RestaurantCartActivity, then payment, wallet and delivery setup. Submission is a gated loop:
 * submitCart validates and returns early at each gate (trust notice, final confirmation dialog),
 * and each gate's callback calls submitCart again. Shared flags decide whether the submit button
 * is enabled and whether the confirmation dialog must be shown again: deliveryMethodsLoaded,
 * finalConfirmationApproved, buyerTrustNoticeAcknowledged and pendingClientToken.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {
    private RequestQueue queue;
    private String businessName = "";
    private String username = "";
    private String apiKey = "";
    /**
     * Comes from the "business_id" extra and is 0 when that extra is missing; any value <= 0 skips
     * delivery loading and leaves the submit button disabled.
     */
    private int businessId;
    private boolean selfTestMode;
    /**
     * Working copy of the cart. The adapter is built on this same list, so changes here appear
     * after notifyDataSetChanged. It is written back to ShoppingCartStore only through
     * persistAndRender.
     */
    private final ArrayList<CartItem> items = new ArrayList<>();
    private CartItemAdapter adapter;
    /**
     * Groups thousands and shows no decimals, so 125000 is shown as "125,000" and 1234.6 rounds to
     * "1,235".
     */
    private final DecimalFormat money = new DecimalFormat("#,###");
    /**
     * True only after a successful delivery response that yields at least one usable option. The
     * submit button, the spinner refresh and submitCart all check it.
     */
    private boolean deliveryMethodsLoaded = false;
    /**
     * Set while refreshDeliverySpinner swaps the adapter and selection, so onItemSelected does not
     * treat that programmatic change as a buyer choice.
     */
    private boolean refreshingDeliverySpinner = false;
    private Toolbar toolbar;
    private ImageView imgBusinessLogo;
    private TextView txtBusinessName, txtEmpty, txtSubtotal, txtItemsTotalValue, txtDeliveryDetails, txtDeliveryFeeValue, txtGrandTotal, txtCartWalletBalance;
    private View cardCartWallet;
    private MaterialButton btnCartWalletTopUp;
    private MaterialButton btnCartWalletHistory;
    private Spinner spinnerDelivery;
    private ProgressBar progressDelivery;
    private RecyclerView recycler;
    private TextInputEditText edtName, edtMobile, edtAddress, edtNote;
    private MaterialButton btnSubmit;
    private View progress, scroll;
    private String businessLogoUrl = "";
    private String businessLogoPath = "";
    /**
     * Empty until the first submission attempt for the current cart. After that the same value is
     * sent on every retry, until an order succeeds or the cart changes.
     */
    private String pendingClientToken = "";
    private SecurePaymentChoiceController securePaymentChoice;

    /**
     * Immutable delivery method parsed from the server. The constructor clamps negative fee and
     * threshold values to 0, so later comparisons never see negative numbers.
     */
    private static final class DeliveryOption {
        final String code;
        final String title;
        final boolean feeIsFixed;
        final double baseFee;
        final double freeOver;
        final String eta;
        final String notes;

        DeliveryOption(String code, String title, boolean feeIsFixed, double baseFee, double freeOver, String eta, String notes) {
            this.code = code;
            this.title = title;
            this.feeIsFixed = feeIsFixed;
            this.baseFee = Math.max(0, baseFee);
            this.freeOver = Math.max(0, freeOver);
            this.eta = eta;
            this.notes = notes;
        }

        /**
         * A non-fixed fee returns 0, which means "unknown" and not "free". With baseFee 30000 and
         * freeOver 500000, a subtotal of 450000 gives 30000 and 500000 gives 0 because the check
         * is >=. A freeOver of 0 disables the threshold entirely.
         */
        double effectiveFee(double subtotal) {
            if (!feeIsFixed) return 0;
            if (freeOver > 0 && subtotal >= freeOver) return 0;
            return baseFee;
        }

        /**
         * Builds the spinner label. Because the fee depends on the subtotal, labels must be
         * rebuilt whenever cart totals change, which refreshDeliverySpinner does.
         */
        String displayTitle(double subtotal, DecimalFormat money) {
            if (!feeIsFixed) return title + " — هزینه با هماهنگی";
            double fee = effectiveFee(subtotal);
            return title + " — " + (fee <= 0 ? "رایگان" : money.format(fee) + " تومان");
        }
    }

    /**
     * Indexes match spinner positions one-to-one, and selectedDelivery relies on that to map a
     * position back to an option.
     */
    private final ArrayList<DeliveryOption> deliveryOptions = new ArrayList<>();
    /**
     * Set only after the trust notice callback fires and never cleared, so the notice is asked for
     * at most once per activity instance.
     */
    private boolean buyerTrustNoticeAcknowledged = false;
    /**
     * Cleared whenever the cart, delivery choice or payment choice changes, or a submission fails.
     * That way the confirmation dialog always reflects what will actually be sent.
     */
    private boolean finalConfirmationApproved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so an activity without a session closes without inflating or
        // binding any views.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }
        setContentView(R.layout.pv5_activity_cart);
        // The queue must exist before any step below that issues requests: payment choice, wallet,
        // delivery methods and the redirect check's callers.
        queue = Volley.newRequestQueue(this);
        businessId = getIntent().getIntExtra("business_id", 0);
        businessName = safe(getIntent().getStringExtra("business_name"));
        businessLogoUrl = safe(getIntent().getStringExtra("logo_url"));
        // Two extra keys are accepted for each logo value; the second is read only when the first
        // is missing or blank.
        if (businessLogoUrl.isEmpty()) businessLogoUrl = safe(getIntent().getStringExtra("business_logo_url"));
        businessLogoPath = safe(getIntent().getStringExtra("logo"));
        if (businessLogoPath.isEmpty()) businessLogoPath = safe(getIntent().getStringExtra("business_logo"));
        selfTestMode = false;
        // Credentials are read once here and reused for every request. If either is empty, the
        // activity closes before any view work.
        readAuth();
        if (username.isEmpty() || apiKey.isEmpty()) {
            Toast.makeText(this, "برای ثبت سفارش ابتدا وارد حساب کاربری شوید", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Order matters: views must be bound before the recycler, and setupRecycler creates the
        // adapter that every renderCart call dereferences. Both must come before reloadCart and
        // loadDeliveryMethods.
        initViews();
        setupRecycler();
        setupDeliverySelector();
        toolbar.setNavigationOnClickListener(v -> finish());
        btnSubmit.setOnClickListener(v -> submitCart());
        txtBusinessName.setText(businessName.isEmpty() ? "بازبینی و ثبت سفارش" : businessName);
        loadBusinessLogo();
        loadSavedCheckoutProfile();
        // The redirect check runs after views and the saved profile are set up, but before
        // payment, wallet and delivery requests start, so a redirected instance issues none of
        // them.
        if (redirectToRestaurantCartIfNeeded()) return;
        setupSecurePaymentChoice();
        setupWalletCard();
        refreshPaymentFeatureVisibility();
        // The cart must be loaded before loadDeliveryMethods, because that request sends the
        // subtotal of items.
        reloadCart();
        loadDeliveryMethods();
        // loadDeliveryMethods already returned early in this case, so deliveryMethodsLoaded stays
        // false. This step adds the message and disables the button explicitly.
        if (businessId <= 0) {
            showMessage("شناسه کسب‌وکار معتبر نیست");
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * Hands off only when every non-null saved item has itemType "restaurant". For example,
     * [restaurant, restaurant] redirects, while [restaurant, product] stays here. An empty cart or
     * a list of only nulls also stays, because foundRestaurant remains false.
     */
    private boolean redirectToRestaurantCartIfNeeded() {
        ArrayList<CartItem> saved = ShoppingCartStore.load(this, businessId);
        if (saved.isEmpty()) return false;
        boolean foundRestaurant = false;
        boolean foundOther = false;
        for (CartItem item : saved) {
            if (item == null) continue;
            if ("restaurant".equals(item.itemType)) foundRestaurant = true;
            else foundOther = true;
        }
        if (foundRestaurant && !foundOther) {
            Intent intent = new Intent(this, RestaurantCartActivity.class);
            intent.putExtra("business_id", businessId);
            intent.putExtra("business_name", businessName);
            intent.putExtra("logo_url", businessLogoUrl);
            intent.putExtra("logo", businessLogoPath);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    private void initViews() {
        toolbar = findViewById(R.id.pv5_toolbar);
        txtBusinessName = findViewById(R.id.pv5_txtCartBusinessName);
        imgBusinessLogo = findViewById(R.id.pv5_imgCartBusinessLogo);
        txtEmpty = findViewById(R.id.pv5_txtCartEmpty);
        txtSubtotal = findViewById(R.id.pv5_txtCartSubtotal);
        txtItemsTotalValue = findViewById(R.id.pv5_txtCartItemsTotalValue);
        txtDeliveryDetails = findViewById(R.id.pv5_txtCartDeliveryDetails);
        txtDeliveryFeeValue = findViewById(R.id.pv5_txtCartDeliveryFeeValue);
        txtGrandTotal = findViewById(R.id.pv5_txtCartGrandTotal);
        txtCartWalletBalance = findViewById(R.id.pv5_txtCartWalletBalance);
        spinnerDelivery = findViewById(R.id.pv5_spinnerCartDeliveryMethod);
        progressDelivery = findViewById(R.id.pv5_progressCartDelivery);
        recycler = findViewById(R.id.pv5_recyclerCart);
        edtName = findViewById(R.id.pv5_edtCartCustomerName);
        edtMobile = findViewById(R.id.pv5_edtCartCustomerMobile);
        edtAddress = findViewById(R.id.pv5_edtCartCustomerAddress);
        edtNote = findViewById(R.id.pv5_edtCartCustomerNote);
        btnSubmit = findViewById(R.id.pv5_btnSubmitCart);
        btnCartWalletTopUp = findViewById(R.id.pv5_btnCartWalletTopUp);
        btnCartWalletHistory = findViewById(R.id.pv5_btnCartWalletHistory);
        cardCartWallet = findViewById(R.id.pv5_cardCartWallet);
        progress = findViewById(R.id.pv5_progressCart);
        scroll = findViewById(R.id.pv5_scrollCart);
    }

    /**
     * Shows the placeholder first, prefers the URL extra over the path extra, and skips loading
     * when ApiConfig.media returns an empty string. The error callback puts the placeholder back
     * if loading fails.
     */
    private void loadBusinessLogo() {
        if (imgBusinessLogo == null) return;
        imgBusinessLogo.setImageResource(R.drawable.pv5_ic_business);
        String logo = ApiConfig.media(this, !businessLogoUrl.isEmpty() ? businessLogoUrl : businessLogoPath);
        if (logo.isEmpty()) return;
        ParvazImageCache.load(
                imgBusinessLogo,
                logo,
                96,
                96,
                ImageView.ScaleType.CENTER_INSIDE,
                null,
                () -> imgBusinessLogo.setImageResource(R.drawable.pv5_ic_business)
        );
    }

    /**
     * The guards skip activities that are closing or whose account check returned true. A null
     * queue means onCreate exited early. Otherwise the payment gate is re-checked, so returning
     * from WalletActivity refreshes the balance shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        if (embeddedAccountChanged()) return;
        if (queue == null) return;
        if (username.isEmpty() || apiKey.isEmpty()) return;
        refreshPaymentFeatureVisibility();
    }

    private void refreshPaymentFeatureVisibility() {
        // The card is hidden until the gate callback answers, so it never shows when the feature
        // is off. The callback can arrive after the activity has closed, which is why it checks
        // isFinishing and isDestroyed.
        if (cardCartWallet != null) cardCartWallet.setVisibility(View.GONE);
        PaymentFeatureGate.refresh(this, enabled -> {
            if (isFinishing() || isDestroyed()) return;
            if (cardCartWallet != null) cardCartWallet.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) loadWalletSummary();
        });
    }

    private void setupWalletCard() {
        if (btnCartWalletTopUp != null) {
            btnCartWalletTopUp.setOnClickListener(v -> startActivity(new Intent(this, WalletActivity.class)));
        }
        if (btnCartWalletHistory != null) {
            btnCartWalletHistory.setOnClickListener(v -> openWalletHistory());
        }
    }

    private void openWalletHistory() {
        Intent intent = new Intent(this, WalletActivity.class);
        intent.putExtra("wallet_section", "history");
        startActivity(intent);
    }

    /**
     * POSTs the stored credentials. A status other than 1, an unparsable body and a network error
     * all end with the same "unavailable" text. A missing wallet object is read as zero for both
     * amounts.
     */
    private void loadWalletSummary() {
        if (txtCartWalletBalance == null || username.isEmpty() || apiKey.isEmpty()) return;
        txtCartWalletBalance.setText("موجودی: در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.walletSummary(this), response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status", 0) != 1) {
                    txtCartWalletBalance.setText("موجودی کیف پول در دسترس نیست");
                    return;
                }
                JSONObject wallet = root.optJSONObject("wallet");
                double available = wallet == null ? 0 : wallet.optDouble("available_balance", 0);
                double held = wallet == null ? 0 : wallet.optDouble("held_for_secure_payments", 0);
                String text = "موجودی قابل استفاده: " + money.format(available) + " تومان";
                // The held amount is appended only when it is positive, so a zero hold adds
                // nothing to the line.
                if (held > 0) text += "  •  بلوکه پرداخت امن: " + money.format(held) + " تومان";
                txtCartWalletBalance.setText(text);
            } catch (Exception e) {
                txtCartWalletBalance.setText("موجودی کیف پول در دسترس نیست");
            }
        }, error -> txtCartWalletBalance.setText("موجودی کیف پول در دسترس نیست")) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                return params;
            }
        };
        // Caching is turned off so the balance always comes from a fresh response.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Whenever the controller reports a change, the confirmation is cleared and the cart is
     * re-rendered, so the submit button follows isReadyForSubmit.
     */
    private void setupSecurePaymentChoice() {
        View includedChoice = findViewById(R.id.pv5_includeSecurePaymentChoice);
        securePaymentChoice = new SecurePaymentChoiceController(
                this,
                queue,
                includedChoice,
                businessId,
                "product",
                () -> {
                    finalConfirmationApproved = false;
                    renderCart();
                }
        );
        securePaymentChoice.load();
    }

    private void setupDeliverySelector() {
        spinnerDelivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only buyer-driven selections clear the confirmation; programmatic reselection
                // during a refresh only leaves the flag untouched.
                if (!refreshingDeliverySpinner) {
                    finalConfirmationApproved = false;
                    renderDeliverySummary();
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { renderDeliverySummary(); }
        });
        // The details text doubles as a retry button, but only while delivery methods are not
        // loaded, which is the error state set by showDeliveryLoadError.
        txtDeliveryDetails.setOnClickListener(v -> {
            if (!deliveryMethodsLoaded) loadDeliveryMethods();
        });
    }

    /**
     * Resets to a loading state. The renderCart call then disables submit at once because
     * deliveryMethodsLoaded is now false. Entries missing a code or title are dropped, and an
     * empty result is treated as an error.
     */
    private void loadDeliveryMethods() {
        if (businessId <= 0) return;
        deliveryMethodsLoaded = false;
        deliveryOptions.clear();
        spinnerDelivery.setVisibility(View.GONE);
        txtDeliveryDetails.setVisibility(View.GONE);
        progressDelivery.setVisibility(View.VISIBLE);
        renderCart();
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.publicDeliveryMethods(this),
                response -> {
                    progressDelivery.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.optInt("status") != 1) {
                            showDeliveryLoadError(root.optString("message", "دریافت روش‌های ارسال انجام نشد"));
                            return;
                        }
                        JSONArray methods = root.optJSONArray("methods");
                        if (methods != null) {
                            for (int i = 0; i < methods.length(); i++) {
                                JSONObject item = methods.optJSONObject(i);
                                if (item == null) continue;
                                String code = safe(item.optString("code"));
                                String title = safe(item.optString("title"));
                                if (code.isEmpty() || title.isEmpty()) continue;
                                // A missing or JSON-null free_over becomes 0, which effectiveFee
                                // reads as "no free-delivery threshold".
                                deliveryOptions.add(new DeliveryOption(
                                        code,
                                        title,
                                        item.optInt("fee_is_fixed", 0) == 1,
                                        item.optDouble("base_fee", 0),
                                        item.has("free_over") && !item.isNull("free_over") ? item.optDouble("free_over", 0) : 0,
                                        safe(item.optString("eta_text")),
                                        safe(item.optString("notes"))
                                ));
                            }
                        }
                        if (deliveryOptions.isEmpty()) {
                            showDeliveryLoadError("روش ارسالی برای این فروشگاه پیدا نشد");
                            return;
                        }
                        // The flag must be set before refreshDeliverySpinner, which returns
                        // immediately while it is false. The renderCart after it re-evaluates
                        // whether submit can be enabled.
                        deliveryMethodsLoaded = true;
                        spinnerDelivery.setVisibility(View.VISIBLE);
                        refreshDeliverySpinner();
                        renderCart();
                    } catch (Exception e) {
                        showDeliveryLoadError("پاسخ روش‌های ارسال قابل پردازش نیست");
                    }
                },
                error -> {
                    progressDelivery.setVisibility(View.GONE);
                    showDeliveryLoadError("ارتباط برای دریافت روش‌های ارسال انجام نشد");
                }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                params.put("subtotal", String.valueOf(ShoppingCartStore.subtotal(items)));
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Puts the UI in the retry state: the spinner is hidden and the message is shown in the
     * details text, which the listener in setupDeliverySelector treats as a retry tap.
     */
    private void showDeliveryLoadError(String message) {
        deliveryMethodsLoaded = false;
        spinnerDelivery.setVisibility(View.GONE);
        txtDeliveryDetails.setVisibility(View.VISIBLE);
        txtDeliveryDetails.setText(message + "\nبرای تلاش دوباره اینجا را لمس کنید.");
        renderCart();
    }

    private void readAuth() {
        SharedPreferences prefs = StorefrontSession.user(this);
        username = safe(prefs.getString("username", ""));
        apiKey = safe(prefs.getString("api_key", ""));
    }

    /**
     * Name and mobile prefer the checkout profile and fall back to the user profile. The address
     * comes only from the checkout profile. Empty values leave the fields untouched.
     */
    private void loadSavedCheckoutProfile() {
        SharedPreferences user = StorefrontSession.user(this);
        SharedPreferences checkout = StorefrontSession.scoped(this, "checkout_profile");
        String name = safe(checkout.getString("name", ""));
        if (name.isEmpty()) name = safe(user.getString("name", ""));
        String mobile = safe(checkout.getString("mobile", ""));
        if (mobile.isEmpty()) mobile = safe(user.getString("mobile", ""));
        String address = safe(checkout.getString("address", ""));
        if (!name.isEmpty()) edtName.setText(name);
        if (!mobile.isEmpty()) edtMobile.setText(normalizeMobile(mobile));
        if (!address.isEmpty()) edtAddress.setText(address);
    }

    /**
     * Called only after the server accepts an order, so the profile holds the last details that
     * succeeded.
     */
    private void saveCheckoutProfile(String name, String mobile, String address) {
        StorefrontSession.scoped(this, "checkout_profile")
                .edit()
                .putString("name", safe(name))
                .putString("mobile", safe(mobile))
                .putString("address", safe(address))
                .apply();
    }

    private void setupRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Every change goes through persistAndRender, which saves the cart and clears the token
        // and confirmation.
        adapter = new CartItemAdapter(items, new CartItemAdapter.Listener() {
            @Override public void onIncrease(CartItem item) {
                // With stockManaged set and stock 3, a quantity of 3 is refused; without
                // stockManaged there is no upper limit here.
                if (item.stockManaged && item.quantity >= item.stock) {
                    showMessage("موجودی فعلی این محصول بیشتر نیست");
                    return;
                }
                item.quantity++;
                persistAndRender();
            }
            @Override public void onDecrease(CartItem item) {
                // Decreasing a quantity of 1 removes the item instead of leaving a zero line.
                if (item.quantity > 1) item.quantity--;
                else items.remove(item);
                persistAndRender();
            }
            @Override public void onRemove(CartItem item) {
                items.remove(item);
                persistAndRender();
            }
        });
        recycler.setAdapter(adapter);
    }

    private void reloadCart() {
        items.clear();
        items.addAll(ShoppingCartStore.load(this, businessId));
        renderCart();
    }

    /**
     * Any cart change counts as a different order, so the client token and the approved
     * confirmation are both discarded.
     */
    private void persistAndRender() {
        ShoppingCartStore.save(this, businessId, items);
        pendingClientToken = "";
        finalConfirmationApproved = false;
        renderCart();
    }

    /**
     * Submit is enabled only when the cart is non-empty, delivery methods are loaded, no
     * submission is in flight (progress visible), and the payment controller, if any, reports it
     * is ready.
     */
    private void renderCart() {
        adapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        txtSubtotal.setVisibility(empty ? View.GONE : View.VISIBLE);
        btnSubmit.setEnabled(!empty && deliveryMethodsLoaded && progress.getVisibility() != View.VISIBLE && (securePaymentChoice == null || securePaymentChoice.isReadyForSubmit()));
        double subtotal = ShoppingCartStore.subtotal(items);
        txtSubtotal.setText(ShoppingCartStore.uniqueItemCount(items) + " نوع کالا • " + ShoppingCartStore.totalQuantity(items) + " واحد");
        if (txtItemsTotalValue != null) txtItemsTotalValue.setText(money.format(subtotal) + " تومان");
        // When methods are loaded, the spinner is rebuilt because fee labels depend on the new
        // subtotal. Otherwise only the fallback summary is shown.
        if (deliveryMethodsLoaded) refreshDeliverySpinner();
        else renderDeliverySummary();
    }

    /**
     * Keeps the current choice across rebuilds by matching its code. If the code is no longer
     * present or nothing was selected, the first option is chosen.
     */
    private void refreshDeliverySpinner() {
        if (!deliveryMethodsLoaded || deliveryOptions.isEmpty()) return;
        String selectedCode = selectedDelivery() == null ? "" : selectedDelivery().code;
        ArrayList<String> labels = new ArrayList<>();
        double subtotal = ShoppingCartStore.subtotal(items);
        for (DeliveryOption option : deliveryOptions) labels.add(option.displayTitle(subtotal, money));
        refreshingDeliverySpinner = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDelivery.setAdapter(adapter);
        int selected = 0;
        if (!selectedCode.isEmpty()) {
            for (int i = 0; i < deliveryOptions.size(); i++) {
                if (selectedCode.equals(deliveryOptions.get(i).code)) { selected = i; break; }
            }
        }
        spinnerDelivery.setSelection(selected);
        refreshingDeliverySpinner = false;
        renderDeliverySummary();
    }

    /**
     * With a fixed fee of 30000, freeOver 500000 and subtotal 200000, it shows the fee, a
     * free-delivery hint and a grand total of 230,000. Non-fixed options show the subtotal alone
     * as the total. Before loading finishes, the total is the subtotal and the fee reads as
     * pending.
     */
    private void renderDeliverySummary() {
        double subtotal = ShoppingCartStore.subtotal(items);
        DeliveryOption option = selectedDelivery();
        if (!deliveryMethodsLoaded || option == null) {
            txtGrandTotal.setText(money.format(subtotal) + " تومان");
            if (txtDeliveryFeeValue != null) txtDeliveryFeeValue.setText("ارسال: در حال محاسبه");
            return;
        }
        txtDeliveryDetails.setVisibility(View.VISIBLE);
        StringBuilder details = new StringBuilder();
        if (option.feeIsFixed) {
            double fee = option.effectiveFee(subtotal);
            details.append("هزینه ارسال: ").append(fee <= 0 ? "رایگان" : money.format(fee) + " تومان");
            if (option.freeOver > 0 && subtotal < option.freeOver) details.append("\nارسال رایگان برای خرید بالای ").append(money.format(option.freeOver)).append(" تومان");
            txtGrandTotal.setText(money.format(subtotal + fee) + " تومان");
            if (txtDeliveryFeeValue != null) txtDeliveryFeeValue.setText(fee <= 0 ? "ارسال: رایگان" : "ارسال: " + money.format(fee) + " تومان");
        } else {
            details.append("هزینه ارسال پس از هماهنگی با فروشنده مشخص می‌شود.");
            txtGrandTotal.setText(money.format(subtotal) + " تومان");
            if (txtDeliveryFeeValue != null) txtDeliveryFeeValue.setText("ارسال: پس از هماهنگی");
        }
        if (!option.eta.isEmpty()) details.append("\nزمان تقریبی: ").append(option.eta);
        if (!option.notes.isEmpty()) details.append("\n").append(option.notes);
        txtDeliveryDetails.setText(details.toString());
    }

    /**
     * A null spinner or a position outside deliveryOptions, including -1 when nothing is selected,
     * gives null. Callers treat null as "no method chosen".
     */
    private DeliveryOption selectedDelivery() {
        int selected = spinnerDelivery == null ? -1 : spinnerDelivery.getSelectedItemPosition();
        return selected >= 0 && selected < deliveryOptions.size() ? deliveryOptions.get(selected) : null;
    }

    /**
     * Re-entered from the trust notice and confirmation callbacks. Each pass repeats every check
     * and rebuilds the item JSON, so changes made between passes are still validated.
     */
    private void submitCart() {
        if (items.isEmpty()) {
            showMessage("سبد خرید خالی است");
            return;
        }
        if (securePaymentChoice != null && !securePaymentChoice.isReadyForSubmit()) {
            if (!securePaymentChoice.isPaymentUiVisible()) {
                showMessage("در حال آماده‌سازی سفارش؛ چند لحظه دیگر دوباره تلاش کنید");
            } else {
                showMessage(securePaymentChoice.needsBuyerChoice() ? "لطفاً روش پرداخت را انتخاب کنید" : "روش پرداخت هنوز آماده نیست؛ دوباره تلاش کنید");
            }
            return;
        }
        String name = text(edtName);
        String mobileRaw = text(edtMobile);
        String mobile = normalizeMobile(mobileRaw);
        edtName.setError(null);
        edtMobile.setError(null);
        if (name.isEmpty()) {
            focusInvalidField(edtName, "نام و نام خانوادگی را وارد کنید");
            return;
        }
        if (mobileRaw.isEmpty()) {
            focusInvalidField(edtMobile, "شماره موبایل را وارد کنید");
            return;
        }
        // After normalizing, "+98 912 345 6789" becomes "09123456789" and passes. A 10-digit
        // "9123456789" fails the length check.
        if (mobile.length() != 11 || !mobile.startsWith("09")) {
            focusInvalidField(edtMobile, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود");
            return;
        }
        if (!deliveryMethodsLoaded) {
            showMessage("ابتدا روش ارسال را دریافت و انتخاب کنید");
            // A tap while methods are missing also starts a reload, so the buyer can retry after
            // it finishes.
            loadDeliveryMethods();
            return;
        }
        DeliveryOption selectedOption = selectedDelivery();
        if (selectedOption == null) {
            showMessage("لطفاً روش ارسال را انتخاب کنید");
            spinnerDelivery.requestFocus();
            return;
        }
        // The token is generated only when empty, so retries after a failure reuse the same one.
        if (pendingClientToken.isEmpty()) pendingClientToken = UUID.randomUUID().toString().replace("-", "");
        JSONArray submitItems = new JSONArray();
        try {
            for (CartItem item : items) {
                JSONObject obj = new JSONObject();
                obj.put("product_id", item.productId);
                obj.put("quantity", item.quantity);
                // Only restaurant items carry a size and add-ons. A null size is sent as an empty
                // string, and the add-ons are sent as a JSON array.
                if ("restaurant".equals(item.itemType)) {
                    obj.put("selected_size", item.selectedSize == null ? "" : item.selectedSize);
                    JSONArray addons = new JSONArray();
                    for (String addon : item.selectedAddons) addons.put(addon);
                    obj.put("selected_addons", addons);
                }
                submitItems.put(obj);
            }
        } catch (Exception e) {
            showMessage("آماده‌سازی سبد انجام نشد");
            return;
        }
        // Needs the trust notice acknowledged once, then re-enters submitCart through the
        // callback.
        if (!buyerTrustNoticeAcknowledged) {
            BusinessTrust.requireOrderNotice(this, queue, username, apiKey, businessId, () -> {
                buyerTrustNoticeAcknowledged = true;
                submitCart();
            });
            return;
        }
        // Shows the summary dialog and stops. Its confirm button sets the flag and calls
        // submitCart again, which then reaches the request.
        if (!finalConfirmationApproved) {
            showFinalOrderConfirmation(name, mobile, selectedOption);
            return;
        }
        // While progress is visible, renderCart keeps submit disabled, which blocks a second tap
        // during the request.
        setLoading(true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.publicCartCreate(this),
                response -> {
                    setLoading(false);
                    try {
                        JSONObject res = new JSONObject(response);
                        // On rejection the confirmation is cleared but the token is kept, so the
                        // next attempt asks again and sends the same token.
                        if (res.optInt("status") != 1) {
                            finalConfirmationApproved = false;
                            showMessage(res.optString("message", "ثبت سفارش انجام نشد"));
                            return;
                        }
                        long orderId = res.optLong("request_id");
                        res.optInt("notification_devices", 0);
                        // On success the profile is saved, then the stored and in-memory carts and
                        // the token are cleared before the dialog appears.
                        saveCheckoutProfile(name, mobile, text(edtAddress));
                        finalConfirmationApproved = false;
                        ShoppingCartStore.clear(this, businessId);
                        items.clear();
                        pendingClientToken = "";
                        renderCart();
                        // The server's method title and fee are preferred over local values; the
                        // locally selected title is used only when the title key is missing.
                        String methodTitle = res.optString("delivery_method_title", selectedOption.title);
                        ArrayList details = new ArrayList<>();
                        details.add(GlassOrderDialogs.detail("روش ارسال", methodTitle));
                        details.add(GlassOrderDialogs.detail("وضعیت سفارش", "ثبت شد؛ پیش‌فاکتور آماده است"));
                        String feeText;
                        if (res.optInt("delivery_fee_is_fixed", 0) == 1) {
                            double fee = res.optDouble("delivery_fee", 0);
                            feeText = fee <= 0 ? "رایگان" : money.format(fee) + " تومان";
                        } else {
                            feeText = "پس از هماهنگی با فروشنده مشخص می‌شود";
                        }
                        details.add(GlassOrderDialogs.detail("هزینه ارسال", feeText));
                        GlassOrderDialogs.success(
                                this,
                                "سفارش ثبت شد",
                                "سفارش شما با موفقیت ثبت شد و پیش‌فاکتور آن آماده است.",
                                details,
                                "برای ادامه، پیش‌فاکتور سفارش را مشاهده کنید.",
                                "مشاهده پیش‌فاکتور",
                                () -> {
                                    // Opens the new order as its customer and closes this screen;
                                    // the dialog's other action just closes it.
                                    Intent orderIntent = new Intent(this, OrderDetailActivity.class);
                                    orderIntent.putExtra("request_id", orderId);
                                    orderIntent.putExtra("order_role", "customer");
                                    startActivity(orderIntent);
                                    finish();
                                },
                                this::finish
                        );
                    } catch (Exception e) {
                        finalConfirmationApproved = false;
                        showMessage("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> {
                    setLoading(false);
                    finalConfirmationApproved = false;
                    showVolleyError(error);
                }) {
            // name, mobile and selectedOption were captured when the request was built, but
            // address and note are read from the fields when Volley asks for parameters. The
            // payment choice defaults to "direct" when there is no controller.
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                params.put("items", submitItems.toString());
                params.put("customer_name", name);
                params.put("customer_mobile", mobile);
                params.put("customer_address", text(edtAddress));
                params.put("customer_note", text(edtNote));
                params.put("customer_username", username);
                params.put("customer_api_key", apiKey);
                params.put("client_token", pendingClientToken);
                params.put("delivery_method_code", selectedOption.code);
                params.put("secure_payment_choice", securePaymentChoice == null ? "direct" : securePaymentChoice.getChoice());
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * For a fixed fee the total includes the effective delivery fee. Otherwise it shows the
     * subtotal followed by a note that delivery is added later. Payment method and address lines
     * appear only when available.
     */
    private void showFinalOrderConfirmation(String name, String mobile, DeliveryOption option) {
        double subtotal = ShoppingCartStore.subtotal(items);
        double deliveryFee = option.feeIsFixed ? option.effectiveFee(subtotal) : 0;
        String total = option.feeIsFixed
                ? money.format(subtotal + deliveryFee) + " تومان"
                : money.format(subtotal) + " تومان + هزینه ارسال";
        ArrayList details = new ArrayList<>();
        details.add(GlassOrderDialogs.detail("روش ارسال", option.title));
        details.add(GlassOrderDialogs.detail("تحویل به", name + " • " + mobile));
        details.add(GlassOrderDialogs.detail("مبلغ سفارش", total));
        if (securePaymentChoice != null) details.add(GlassOrderDialogs.detail("روش پرداخت", securePaymentChoice.choiceTitle()));
        String address = text(edtAddress);
        if (!address.isEmpty()) details.add(GlassOrderDialogs.detail("نشانی", address));
        GlassOrderDialogs.confirm(
                this,
                "تأیید نهایی سفارش",
                ShoppingCartStore.uniqueItemCount(items) + " نوع کالا • " + ShoppingCartStore.totalQuantity(items) + " واحد",
                details,
                () -> {
                    finalConfirmationApproved = true;
                    submitCart();
                }
        );
    }

    /**
     * Marks the field, focuses it and shows a toast. Scrolling is posted so it runs after layout,
     * and it is skipped while the field still has zero width or height.
     */
    private void focusInvalidField(TextInputEditText field, String message) {
        if (field == null) return;
        field.setError(message);
        field.requestFocus();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        field.post(() -> {
            if (field.getWidth() > 0 && field.getHeight() > 0) {
                Rect rect = new Rect(0, 0, field.getWidth(), field.getHeight());
                field.requestRectangleOnScreen(rect, true);
            }
        });
    }

    /**
     * Dims the form and locks the delivery spinner while a request is running. When loading ends,
     * submit is re-enabled under the same conditions renderCart uses, apart from the progress
     * check.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        scroll.setAlpha(loading ? 0.55f : 1f);
        spinnerDelivery.setEnabled(!loading);
        btnSubmit.setText(loading ? "در حال ثبت…" : "ثبت نهایی سفارش");
        btnSubmit.setEnabled(!loading && !items.isEmpty() && deliveryMethodsLoaded && (securePaymentChoice == null || securePaymentChoice.isReadyForSubmit()));
    }

    private void showVolleyError(VolleyError error) {
        NetworkErrorUi.show(this, error);
    }

    private void showMessage(String message) {
        new GlassAlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    /**
     * Returns trimmed text, or an empty string when the field has no editable content.
     */
    private String text(TextInputEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Converts non-ASCII digits and strips spaces and dashes. Then "+989123456789" becomes
     * "09123456789", and a 12-character "989123456789" becomes the same. A "98" prefix at any
     * other length is left unchanged.
     */
    private String normalizeMobile(String value) {
        String result = normalizeDigits(value).replace(" ", "").replace("-", "");
        if (result.startsWith("+98")) result = "0" + result.substring(3);
        else if (result.startsWith("98") && result.length() == 12) result = "0" + result.substring(2);
        return result;
    }

    /**
     * Each character in the two ten-character strings is replaced by the ASCII digit at the same
     * index; for example, the character at index 9 becomes '9'.
     */
    private String normalizeDigits(String value) {
        String result = safe(value);
        String persian = "۰۱۲۳۴۵۶۷۸۹";
        String arabic = "٠١٢٣٤٥٦٧٨٩";
        for (int i = 0; i < 10; i++) {
            result = result.replace(persian.charAt(i), (char) ('0' + i));
            result = result.replace(arabic.charAt(i), (char) ('0' + i));
        }
        return result;
    }

    /**
     * Turns null into an empty string and trims everything else, so callers can use isEmpty checks
     * without null checks.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
