/*
 * Runs the wallet screen for a signed-in user: balances and bank status, a top-up flow through a
 * payment gateway, transaction history, and the status of the seller's secure-payment orders.
 * onCreate waits for PaymentFeatureGate to grant access before it wires buttons and loads data,
 * and onResume repeats that check on later resumes. Every server call is built by post(), which
 * adds the stored username and api_key to the form parameters. Each response callback parses the
 * JSON body and uses its status field to decide between rewriting views and showing a message.
 * Shared fields set by responses (busy, gatewayAvailable, canRequestPayout, minCharge) are read by
 * setBusy and startCharge, while currentSection decides which panel is visible.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds view references that bindViews looks up once. It also holds the wallet state that the
 * network callbacks fill in and later callbacks and click handlers read back.
 */
public class WalletActivity extends BaseActivity {

    /**
     * Intent extra key for the section to open. sectionFromIntent accepts only overview, sales,
     * charge, settlement or history, and treats anything else, including a missing extra, as
     * overview.
     */
    public static final String EXTRA_SECTION = "wallet_section";

    private View rootWallet;
    private TextView txtWallet, txtMin, txtPayoutHistory;
    private TextView txtHeldSecure, txtHeldPayout, txtPayoutEligible, txtBankStatus;
    private TextView txtSellerOrdersEmpty, txtWalletHistoryEmpty, txtRecentWalletEmpty;
    private TextView txtAwaitingBuyerCount, txtReleasedCount, txtInProgressCount, txtIssuesCount, txtSellerAmounts;
    private TextView btnSeeAllWalletHistory;
    private EditText edtAmount, edtIban, edtBankName, edtPayoutAmount;
    private Spinner spinnerWalletTopupGateway;
    private Button btnPay, btn100, btn200, btn500;
    private Button btnSaveBank, btnPayout, btnCancelPayout;
    private Button btnFilterAwaitingPayment, btnFilterAwaiting, btnFilterInProgress, btnFilterReleased, btnFilterIssues, btnFilterAll;
    private Button btnWalletRefresh;
    private Button btnWalletTabOverview, btnWalletTabSales, btnWalletTabCharge, btnWalletTabSettlement, btnWalletTabHistory;
    private Button btnQuickCharge, btnQuickSales, btnQuickSettlement;
    private LinearLayout sellerFinanceSection, layoutSellerOrders, layoutWalletHistory, layoutRecentWalletHistory;
    private LinearLayout panelWalletOverview, panelWalletCharge, panelWalletSettlement, panelWalletHistory;

    /**
     * Read from the user preferences in onCreate and sent with every request by post(). Both stay
     * empty strings when the preference is missing, because s() maps null to "".
     */
    private String username = "", apiKey = "";
    /**
     * Smallest top-up from the last wallet summary, rounded to a whole number. startCharge rejects
     * anything below it, so with the default 0 any non-negative parsed amount passes.
     */
    private int minCharge = 0;
    /**
     * Id of the last payout while the server reports it as pending, otherwise 0. cancelPayout does
     * nothing while it is 0.
     */
    private long activePayoutId = 0;
    private boolean canRequestPayout = false;
    private boolean gatewayAvailable = false;
    /**
     * True while a bank, payout, cancel or top-up request is in flight. loadWalletV2 reads it so
     * that a summary arriving mid-request does not re-enable the pay or payout buttons.
     */
    private boolean busy = false;
    /**
     * Guards against overlapping seller-order loads. It is set before the request and cleared
     * first thing in both the success and the error callback.
     */
    private boolean sellerFinanceLoading = false;
    /**
     * Lets onResume skip its feature check on the resume that directly follows onCreate.
     */
    private boolean firstResume = true;
    private boolean sellerAvailable = false;
    private boolean paymentFeatureGranted = false;
    /**
     * Sent as the filter parameter to the seller-orders endpoint. It also picks the highlighted
     * filter button and the empty-list text.
     */
    private String sellerFilter = "awaiting_confirmation";
    private String currentSection = "overview";
    /**
     * Parallel lists filled by parseTopupGateways, where the same index gives a gateway's code and
     * its spinner title. The one exception is that titles may hold a single placeholder while
     * codes is empty.
     */
    private final ArrayList<String> topupGatewayCodes = new ArrayList<>();
    private final ArrayList<String> topupGatewayTitles = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected session the login flow starts and this screen closes before any
        // layout is set.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }
        setContentView(R.layout.pv5_activity_wallet);
        bindViews();
        FormImeInsets.install(this, (ScrollView) rootWallet);
        WalletAmountInput.install(edtAmount);
        SharedPreferences prefs = StorefrontSession.user(this);
        username = s(prefs.getString("username", ""));
        apiKey = s(prefs.getString("api_key", ""));
        // The whole wallet stays hidden until the feature check answers, so nothing on it can be
        // tapped before access is confirmed.
        if (rootWallet != null) rootWallet.setVisibility(View.GONE);
        PaymentFeatureGate.refresh(this, granted -> {
            // The check answers asynchronously, and the activity may already be closing by then,
            // so the callback returns without touching views in that case.
            if (isFinishing() || isDestroyed()) return;
            if (!granted) {
                finish();
                return;
            }
            paymentFeatureGranted = true;
            if (rootWallet != null) rootWallet.setVisibility(View.VISIBLE);
            setupActions();
            // Pay and payout start disabled; loadWalletV2 enables them only after the summary
            // reports an available gateway or payout permission.
            btnPay.setEnabled(false);
            btnPayout.setEnabled(false);
            updateSellerAvailability(false);
            // The section comes from the launching intent. handlePaymentReturn gets false here
            // because refreshAll runs right after and would repeat the same reload.
            selectWalletSection(sectionFromIntent(getIntent()));
            handlePaymentReturn(getIntent(), false);
            refreshAll();
        });
    }


    /**
     * rootWallet must be a ScrollView in the layout, because onCreate casts it for FormImeInsets.
     */
    private void bindViews() {
        rootWallet = findViewById(R.id.pv5_rootWallet);
        txtWallet = findViewById(R.id.pv5_txtWallet);
        txtMin = findViewById(R.id.pv5_txtMin);
        txtHeldSecure = findViewById(R.id.pv5_txtHeldSecure);
        txtHeldPayout = findViewById(R.id.pv5_txtHeldPayout);
        txtPayoutEligible = findViewById(R.id.pv5_txtPayoutEligible);
        txtBankStatus = findViewById(R.id.pv5_txtBankStatus);
        txtPayoutHistory = findViewById(R.id.pv5_txtPayoutHistory);
        txtSellerAmounts = findViewById(R.id.pv5_txtSellerAmounts);
        txtAwaitingBuyerCount = findViewById(R.id.pv5_txtAwaitingBuyerCount);
        txtReleasedCount = findViewById(R.id.pv5_txtReleasedCount);
        txtInProgressCount = findViewById(R.id.pv5_txtInProgressCount);
        txtIssuesCount = findViewById(R.id.pv5_txtIssuesCount);
        txtSellerOrdersEmpty = findViewById(R.id.pv5_txtSellerOrdersEmpty);
        txtWalletHistoryEmpty = findViewById(R.id.pv5_txtWalletHistoryEmpty);
        txtRecentWalletEmpty = findViewById(R.id.pv5_txtRecentWalletEmpty);
        btnSeeAllWalletHistory = findViewById(R.id.pv5_btnSeeAllWalletHistory);
        edtAmount = findViewById(R.id.pv5_edtAmount);
        edtIban = findViewById(R.id.pv5_edtIban);
        edtBankName = findViewById(R.id.pv5_edtBankName);
        edtPayoutAmount = findViewById(R.id.pv5_edtPayoutAmount);
        btnPay = findViewById(R.id.pv5_btnPay);
        btn100 = findViewById(R.id.pv5_btn100);
        btn200 = findViewById(R.id.pv5_btn200);
        btn500 = findViewById(R.id.pv5_btn500);
        btnSaveBank = findViewById(R.id.pv5_btnSaveBank);
        btnPayout = findViewById(R.id.pv5_btnPayout);
        btnCancelPayout = findViewById(R.id.pv5_btnCancelPayout);
        btnFilterAwaitingPayment = findViewById(R.id.pv5_btnFilterAwaitingPayment);
        btnFilterAwaiting = findViewById(R.id.pv5_btnFilterAwaiting);
        btnFilterInProgress = findViewById(R.id.pv5_btnFilterInProgress);
        btnFilterReleased = findViewById(R.id.pv5_btnFilterReleased);
        btnFilterIssues = findViewById(R.id.pv5_btnFilterIssues);
        btnFilterAll = findViewById(R.id.pv5_btnFilterAll);
        btnWalletTabOverview = findViewById(R.id.pv5_btnWalletTabOverview);
        btnWalletTabSales = findViewById(R.id.pv5_btnWalletTabSales);
        btnWalletTabCharge = findViewById(R.id.pv5_btnWalletTabCharge);
        btnWalletTabSettlement = findViewById(R.id.pv5_btnWalletTabSettlement);
        btnWalletTabHistory = findViewById(R.id.pv5_btnWalletTabHistory);
        btnQuickCharge = findViewById(R.id.pv5_btnQuickCharge);
        btnQuickSales = findViewById(R.id.pv5_btnQuickSales);
        btnQuickSettlement = findViewById(R.id.pv5_btnQuickSettlement);
        btnWalletRefresh = findViewById(R.id.pv5_btnWalletRefresh);
        sellerFinanceSection = findViewById(R.id.pv5_sellerFinanceSection);
        layoutSellerOrders = findViewById(R.id.pv5_layoutSellerOrders);
        panelWalletOverview = findViewById(R.id.pv5_panelWalletOverview);
        panelWalletCharge = findViewById(R.id.pv5_panelWalletCharge);
        panelWalletSettlement = findViewById(R.id.pv5_panelWalletSettlement);
        panelWalletHistory = findViewById(R.id.pv5_panelWalletHistory);
        layoutWalletHistory = findViewById(R.id.pv5_layoutWalletHistory);
        layoutRecentWalletHistory = findViewById(R.id.pv5_layoutRecentWalletHistory);
        spinnerWalletTopupGateway = findViewById(R.id.pv5_spinnerWalletTopupGateway);
    }

    private void setupActions() {
        // Preset buttons only fill the amount field; startCharge still validates the value against
        // minCharge before any request.
        btn100.setOnClickListener(v -> edtAmount.setText("100000"));
        btn200.setOnClickListener(v -> edtAmount.setText("200000"));
        btn500.setOnClickListener(v -> edtAmount.setText("500000"));
        btnPay.setOnClickListener(v -> startCharge());
        btnSaveBank.setVisibility(View.GONE);
        btnPayout.setVisibility(View.GONE);
        btnCancelPayout.setVisibility(View.GONE);
        btnFilterAwaitingPayment.setOnClickListener(v -> selectSellerFilter("awaiting_payment"));
        btnFilterAwaiting.setOnClickListener(v -> selectSellerFilter("awaiting_confirmation"));
        btnFilterInProgress.setOnClickListener(v -> selectSellerFilter("in_progress"));
        btnFilterReleased.setOnClickListener(v -> selectSellerFilter("released"));
        btnFilterIssues.setOnClickListener(v -> selectSellerFilter("issues"));
        btnFilterAll.setOnClickListener(v -> selectSellerFilter("all"));
        btnWalletTabOverview.setOnClickListener(v -> selectWalletSection("overview"));
        btnWalletTabSales.setOnClickListener(v -> selectWalletSection("sales"));
        btnWalletTabCharge.setOnClickListener(v -> selectWalletSection("charge"));
        btnWalletTabSettlement.setOnClickListener(v -> selectWalletSection("settlement"));
        btnWalletTabHistory.setOnClickListener(v -> selectWalletSection("history"));
        // Quick buttons and the see-all link go through selectWalletSection, so they get the same
        // redirects as the tabs: settlement lands on overview, and sales needs seller access.
        btnQuickCharge.setOnClickListener(v -> selectWalletSection("charge"));
        btnQuickSales.setOnClickListener(v -> selectWalletSection("sales"));
        btnQuickSettlement.setOnClickListener(v -> selectWalletSection("settlement"));
        btnSeeAllWalletHistory.setOnClickListener(v -> selectWalletSection("history"));
        btnWalletRefresh.setOnClickListener(v -> refreshAll());
        // Highlights the default awaiting_confirmation filter before any seller data has loaded.
        refreshFilterButtons();
    }

    @Override protected void onResume() {
        super.onResume();
        // Nothing runs while the activity is finishing or when embeddedAccountChanged() returns
        // true.
        if (isFinishing() || embeddedAccountChanged()) return;
        if (firstResume) {
            // onCreate has already started the feature check for the first resume.
            firstResume = false;
            return;
        }
        // Later resumes hide the wallet and re-run the gate, so access revoked while the user was
        // away closes the screen instead of showing stale data.
        if (rootWallet != null) rootWallet.setVisibility(View.GONE);
        PaymentFeatureGate.refresh(this, granted -> {
            if (isFinishing() || isDestroyed()) return;
            if (!granted) {
                paymentFeatureGranted = false;
                finish();
                return;
            }
            paymentFeatureGranted = true;
            if (rootWallet != null) rootWallet.setVisibility(View.VISIBLE);
            // Refreshes only when a username was loaded in onCreate; otherwise requests would go
            // out with an empty user.
            if (!username.isEmpty()) refreshAll();
        });
    }

    /**
     * Summary and history load in parallel. The refresh button comes back after a fixed 700 ms
     * rather than when the requests finish, which only throttles rapid repeated taps.
     */
    private void refreshAll() {
        btnWalletRefresh.setEnabled(false);
        loadWalletV2();
        loadWalletHistory();
        btnWalletRefresh.postDelayed(() -> btnWalletRefresh.setEnabled(true), 700);
    }

    /**
     * A null intent, a missing extra or an unrecognised value all give overview.
     */
    private String sectionFromIntent(Intent intent) {
        if (intent == null) return "overview";
        String section = s(intent.getStringExtra(EXTRA_SECTION));
        if ("overview".equals(section) || "sales".equals(section) || "charge".equals(section)
                || "settlement".equals(section) || "history".equals(section)) return section;
        return "overview";
    }

    /**
     * Redirects before applying the section: settlement always becomes overview, and sales becomes
     * overview with a toast while sellerAvailable is false. For example, an intent asking for
     * sales from a non-seller ends on overview plus that message.
     */
    private void selectWalletSection(String section) {
        if ("settlement".equals(section)) section = "overview";
        if ("sales".equals(section) && !sellerAvailable) {
            toast("بعد از ثبت فروش پرداخت امن، داشبورد فروش در این قسمت فعال می‌شود.");
            section = "overview";
        }
        currentSection = section;
        applyWalletSection();
    }

    /**
     * Shows the panel matching currentSection and hides the others. The seller section needs both
     * the sales section and sellerAvailable.
     */
    private void applyWalletSection() {
        panelWalletOverview.setVisibility("overview".equals(currentSection) ? View.VISIBLE : View.GONE);
        sellerFinanceSection.setVisibility(("sales".equals(currentSection) && sellerAvailable) ? View.VISIBLE : View.GONE);
        panelWalletCharge.setVisibility("charge".equals(currentSection) ? View.VISIBLE : View.GONE);
        panelWalletSettlement.setVisibility("settlement".equals(currentSection) ? View.VISIBLE : View.GONE);
        panelWalletHistory.setVisibility("history".equals(currentSection) ? View.VISIBLE : View.GONE);
        styleSectionButton(btnWalletTabOverview, "overview".equals(currentSection));
        styleSectionButton(btnWalletTabSales, "sales".equals(currentSection));
        styleSectionButton(btnWalletTabCharge, "charge".equals(currentSection));
        styleSectionButton(btnWalletTabSettlement, "settlement".equals(currentSection));
        styleSectionButton(btnWalletTabHistory, "history".equals(currentSection));
    }

    /**
     * The selected tab gets a dark fill with white text and the others a light fill with gray-blue
     * text. A null button is skipped, so a layout without that tab does not crash.
     */
    private void styleSectionButton(Button button, boolean selected) {
        if (button == null) return;
        button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(selected ? "#17324D" : "#E9EEF2")));
        button.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#405665"));
    }

    /**
     * Clears sellerAvailable and hides the sales and settlement tabs and quick buttons. It moves
     * off the sales section before re-applying visibility, so no panel stays shown for a hidden
     * tab.
     */
    private void updateSellerAvailability(boolean available) {
        sellerAvailable = false;
        btnWalletTabSettlement.setVisibility(View.GONE);
        btnQuickSettlement.setVisibility(View.GONE);
        btnWalletTabSales.setVisibility(View.GONE);
        btnQuickSales.setVisibility(View.GONE);
        if ("sales".equals(currentSection)) currentSection = "overview";
        applyWalletSection();
    }

    private void loadWalletV2() {
        RequestQueue q = ParvazRequestQueue.get(this);
        q.add(post(ApiEndpoints.walletSummary(this), new HashMap<>(), resp -> {
            try {
                JSONObject o = new JSONObject(resp);
                // A status other than 1 shows the server message and leaves every previously shown
                // value and flag as it was.
                if (o.optInt("status", 0) != 1) { toast(o.optString("message", "دریافت کیف پول انجام نشد")); return; }
                // min_charge may be fractional and is rounded before the int cast; for example,
                // 49999.6 becomes 50000.
                minCharge = (int) Math.round(o.optDouble("min_charge", 0));
                gatewayAvailable = o.optInt("gateway_available", 0) == 1;
                txtMin.setText(gatewayAvailable
                        ? "حداقل شارژ: " + money(minCharge) + " تومان"
                        : "درگاه بانکی فعالی برای شارژ کیف پول تنظیم نشده است");
                // busy still wins, so a summary that arrives during a top-up request leaves pay
                // disabled until setBusy(false).
                btnPay.setEnabled(!busy && gatewayAvailable);
                parseTopupGateways(o.optJSONArray("gateways"));
                JSONObject wallet = o.optJSONObject("wallet");
                if (wallet != null) {
                    txtWallet.setText(money(wallet.optDouble("available_balance", 0)) + " تومان");
                    txtHeldSecure.setText(money(wallet.optDouble("held_for_secure_payments", 0)) + " تومان");
                    txtHeldPayout.setText(money(wallet.optDouble("held_for_payouts", 0)) + " تومان");
                    txtPayoutEligible.setText(money(wallet.optDouble("payout_eligible_balance", 0)) + " تومان");
                    JSONObject bank = wallet.optJSONObject("bank_account");
                    // With no bank account on file, payouts stay disabled whatever
                    // can_request_payout says.
                    if (bank == null) {
                        txtBankStatus.setText("وضعیت شبا: ثبت نشده");
                        canRequestPayout = false;
                        btnPayout.setEnabled(false);
                    } else {
                        String status = bank.optString("status", "pending");
                        edtIban.setText(bank.optString("iban", ""));
                        edtBankName.setText(bank.optString("bank_name", ""));
                        // Any status other than pending or approved is shown with the rejected
                        // label. A non-empty rejection reason is appended on its own line.
                        String label = "pending".equals(status) ? "در انتظار تأیید" : ("approved".equals(status) ? "تأیید شده" : "رد شده");
                        String reason = bank.optString("rejection_reason", "");
                        txtBankStatus.setText("وضعیت شبا: " + label + (reason.isEmpty() ? "" : "\nدلیل: " + reason));
                        canRequestPayout = wallet.optInt("can_request_payout", 0) == 1;
                        btnPayout.setEnabled(!busy && canRequestPayout);
                    }
                    JSONObject last = wallet.optJSONObject("last_payout");
                    // Reset first, so that when the last payout is missing or no longer pending,
                    // cancelPayout cannot send a stale id.
                    activePayoutId = 0;
                    if (last != null && "pending".equals(last.optString("status", ""))) {
                        activePayoutId = last.optLong("id", 0);
                        btnCancelPayout.setVisibility(View.VISIBLE);
                    } else {
                        btnCancelPayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) { toast("پاسخ کیف پول معتبر نیست"); }
        }, e -> toast(volleyMessage(e, "ارتباط با کیف پول انجام نشد"))));
    }


    /**
     * Rebuilds both lists and the spinner adapter from scratch on every summary, so a gateway
     * removed on the server disappears from the choices.
     */
    private void parseTopupGateways(JSONArray gateways) {
        topupGatewayCodes.clear();
        topupGatewayTitles.clear();
        if (gateways != null) {
            for (int i = 0; i < gateways.length(); i++) {
                JSONObject item = gateways.optJSONObject(i);
                if (item == null) continue;
                String code = s(item.optString("code", ""));
                // Entries that are null or have no code are skipped, so codes never holds an empty
                // string.
                if (code.isEmpty()) continue;
                topupGatewayCodes.add(code);
                // The title falls back to the code when it is missing or blank.
                topupGatewayTitles.add(s(item.optString("title", code)).isEmpty() ? code : s(item.optString("title", code)));
            }
        }
        // With no usable gateway, a placeholder title keeps the adapter non-empty. codes stays
        // empty, so startCharge sends no gateway_code.
        if (topupGatewayTitles.isEmpty()) topupGatewayTitles.add("درگاه بانکی");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, topupGatewayTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWalletTopupGateway.setAdapter(adapter);
        // The spinner is shown only for a real choice. With two codes it is visible; with one it
        // stays hidden at position 0, which still selects that single code.
        spinnerWalletTopupGateway.setVisibility(topupGatewayCodes.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void selectSellerFilter(String filter) {
        // Taps during a load are ignored, so the highlighted filter always matches the list being
        // fetched.
        if (sellerFinanceLoading) return;
        sellerFilter = filter;
        refreshFilterButtons();
        loadSellerFinance();
    }

    private void refreshFilterButtons() {
        styleFilter(btnFilterAwaitingPayment, "awaiting_payment".equals(sellerFilter));
        styleFilter(btnFilterAwaiting, "awaiting_confirmation".equals(sellerFilter));
        styleFilter(btnFilterInProgress, "in_progress".equals(sellerFilter));
        styleFilter(btnFilterReleased, "released".equals(sellerFilter));
        styleFilter(btnFilterIssues, "issues".equals(sellerFilter));
        styleFilter(btnFilterAll, "all".equals(sellerFilter));
    }

    private void styleFilter(Button button, boolean selected) {
        if (button == null) return;
        button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(selected ? "#17324D" : "#EEF2F5")));
        button.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#334455"));
    }

    private void loadSellerFinance() {
        if (sellerFinanceLoading) return;
        sellerFinanceLoading = true;
        // The old list is cleared and a loading message shown before the request goes out.
        txtSellerOrdersEmpty.setVisibility(View.VISIBLE);
        txtSellerOrdersEmpty.setText("در حال دریافت وضعیت فروش‌ها...");
        layoutSellerOrders.removeAllViews();
        Map<String, String> p = new HashMap<>();
        p.put("filter", sellerFilter);
        p.put("limit", "30");
        RequestQueue q = ParvazRequestQueue.get(this);
        q.add(post(ApiEndpoints.walletSellerSecureOrders(this), p, resp -> {
            sellerFinanceLoading = false;
            try {
                JSONObject o = new JSONObject(resp);
                // A failed status and a non-seller account are handled the same way: the seller
                // tabs and section are hidden.
                if (o.optInt("status", 0) != 1) {
                    updateSellerAvailability(false);
                    return;
                }
                if (o.optInt("is_seller", 0) != 1) {
                    updateSellerAvailability(false);
                    return;
                }
                updateSellerAvailability(true);
                JSONObject s = o.optJSONObject("summary");
                if (s != null) {
                    // awaiting_payment appears only inside the amounts text, while the other four
                    // counts each have their own counter view.
                    int payment = s.optInt("awaiting_payment", 0);
                    int awaiting = s.optInt("awaiting_buyer_confirmation", 0);
                    int released = s.optInt("released", 0);
                    int progress = s.optInt("in_fulfillment", 0);
                    int issues = s.optInt("issues", 0);
                    txtAwaitingBuyerCount.setText(String.valueOf(awaiting));
                    txtReleasedCount.setText(String.valueOf(released));
                    txtInProgressCount.setText(String.valueOf(progress));
                    txtIssuesCount.setText(String.valueOf(issues));
                    txtSellerAmounts.setText("منتظر پرداخت خریدار: " + payment + " سفارش"
                            + "\nمنتظر آزادسازی: " + money(s.optDouble("awaiting_confirmation_amount", 0)) + " تومان"
                            + "  •  آزادشده: " + money(s.optDouble("released_sales_amount", 0)) + " تومان");
                }
                // The list is rendered even when the summary object is missing.
                renderSellerOrders(o.optJSONArray("items"));
            } catch (Exception e) {
                // A body that cannot be parsed leaves a failure message in place of the loading
                // text.
                updateSellerAvailability(true);
                txtSellerOrdersEmpty.setVisibility(View.VISIBLE);
                txtSellerOrdersEmpty.setText("نمایش وضعیت فروش‌ها انجام نشد.");
            }
        }, e -> {
            sellerFinanceLoading = false;
            // On a network error the seller state is re-applied with its current value. The error
            // text replaces the loading message only while seller access is set.
            updateSellerAvailability(sellerAvailable);
            if (sellerAvailable) {
                txtSellerOrdersEmpty.setVisibility(View.VISIBLE);
                txtSellerOrdersEmpty.setText(volleyMessage(e, "ارتباط با فروش‌های امن انجام نشد"));
            }
        }));
    }

    private void renderSellerOrders(JSONArray items) {
        layoutSellerOrders.removeAllViews();
        // A null or empty array shows the message for the current filter instead of an empty list.
        if (items == null || items.length() == 0) {
            txtSellerOrdersEmpty.setVisibility(View.VISIBLE);
            txtSellerOrdersEmpty.setText(emptyFilterText());
            return;
        }
        txtSellerOrdersEmpty.setVisibility(View.GONE);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Null entries are skipped, so fewer cards than array entries may appear.
            if (item != null) addSellerOrderCard(item);
        }
    }

    private String emptyFilterText() {
        if ("awaiting_payment".equals(sellerFilter)) return "سفارشی منتظر پرداخت خریدار نیست.";
        if ("awaiting_confirmation".equals(sellerFilter)) return "سفارشی منتظر تأیید خریدار نیست.";
        if ("in_progress".equals(sellerFilter)) return "سفارش امنی در حال انجام نیست.";
        if ("released".equals(sellerFilter)) return "هنوز وجهی با تأیید خریدار آزاد نشده است.";
        if ("issues".equals(sellerFilter)) return "پرونده اختلاف یا بازپرداخت فعالی ندارید.";
        // The all filter and any unrecognised filter fall through to this general text.
        return "هنوز فروش امنی در کیف پول ثبت نشده است.";
    }

    private void addSellerOrderCard(JSONObject x) {
        long secureId = x.optLong("secure_order_id", 0);
        long requestId = x.optLong("request_id", 0);
        String group = x.optString("status_group", "other");
        String business = s(x.optString("business_name", ""));
        String item = s(x.optString("item_name", ""));
        String status = x.optString("status_title", "وضعیت نامشخص");
        double receivable = x.optDouble("seller_receivable", 0);
        int reminderCount = x.optInt("reminder_count", 0);
        // When the server omits max_reminders the cap shown is 3, and a missing can_send_reminder
        // counts as not allowed.
        int maxReminders = x.optInt("max_reminders", 3);
        boolean canRemind = x.optInt("can_send_reminder", 0) == 1;

        CardView card = new CardView(this);
        card.setRadius(dp(15)); card.setCardElevation(dp(1)); card.setCardBackgroundColor(Color.WHITE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width card whose height follows its
        // content.
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(-1, -2); cardLp.topMargin = dp(9);
        card.setLayoutParams(cardLp);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL); box.setPadding(dp(13), dp(13), dp(13), dp(13));
        card.addView(box);
        // Without a business name a generic store label is used; the request id always follows it.
        box.addView(text((business.isEmpty() ? "فروشگاه" : business) + "  •  سفارش #" + requestId, 15, "#22313F", true));
        if (!item.isEmpty()) {
            TextView itemView = text(item, 13, "#687785", false);
            setTop(itemView, 3);
            box.addView(itemView);
        }
        // The status chip's text and background colours are both picked from status_group, so an
        // unknown group gets the neutral pair.
        TextView statusView = text(status, 12, statusTextColor(group), true);
        statusView.setPadding(dp(9), dp(5), dp(9), dp(5)); statusView.setBackground(roundRect(statusBgColor(group), 10));
        setTop(statusView, 9); box.addView(statusView);
        TextView receivableView = text("سهم فروشنده: " + money(receivable) + " تومان", 15, "#1E6B47", true);
        setTop(receivableView, 10);
        box.addView(receivableView);

        // Any payment_method other than wallet is labelled as a bank gateway.
        String note = "روش پرداخت: " + ("wallet".equals(x.optString("payment_method", "")) ? "کیف پول" : "درگاه بانکی");
        if ("awaiting_confirmation".equals(group)) note += "\nتحویل ثبت شده؛ منتظر تأیید دریافت توسط خریدار";
        else if ("released".equals(group)) note += "\nتأیید خریدار انجام شده و وجه به درآمد فروش منتقل شده است";
        else if ("in_progress".equals(group)) note += "\nوجه نزد پروژه محفوظ است تا سفارش تحویل شود";
        TextView noteView = text(note, 12, "#607080", false); setTop(noteView, 5);
        box.addView(noteView);

        // Reminder controls exist only for orders waiting on buyer confirmation. When reminding is
        // not allowed, the disabled button explains why via reminderButtonText.
        if ("awaiting_confirmation".equals(group)) {
            TextView remindMeta = text("یادآوری ارسال‌شده: " + reminderCount + " از " + maxReminders, 11, "#7A8793", false);
            setTop(remindMeta, 8); box.addView(remindMeta);
            Button remind = new Button(this);
            remind.setAllCaps(false);
            remind.setText(canRemind ? "یادآوری به خریدار برای تأیید دریافت" : reminderButtonText(x, reminderCount, maxReminders));
            remind.setTextSize(12); remind.setTextColor(Color.WHITE);
            remind.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(canRemind ? "#B47716" : "#9BA7B0")));
            remind.setEnabled(canRemind);
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(-1, dp(48)); setTop(remind, 8); box.addView(remind, rl);
            // The listener captures this card's secure id and button, so each card sends and
            // updates only its own reminder.
            if (canRemind) remind.setOnClickListener(v -> sendReleaseReminder(secureId, remind));
        }

        Button detail = new Button(this);
        detail.setAllCaps(false);
        detail.setText("مشاهده جزئیات سفارش");
        detail.setTextSize(12); detail.setTextColor(Color.parseColor("#17324D"));
        detail.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EDF2F6")));
        LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(-1, dp(46)); setTop(detail, 7); box.addView(detail, dl);
        // Opens the order screen in the seller role; a non-positive request id is ignored in
        // openSellerOrder.
        detail.setOnClickListener(v -> openSellerOrder(requestId));
        layoutSellerOrders.addView(card);
    }

    /**
     * Chooses the text for a disabled reminder button. For example, 3 of 3 sent shows the cap
     * message; 1 of 3 with a blank next_reminder_at shows the temporary message; otherwise it
     * shows the next allowed time through shortDate.
     */
    private String reminderButtonText(JSONObject x, int count, int max) {
        if (count >= max) return "سقف یادآوری این سفارش تکمیل شده";
        String next = s(x.optString("next_reminder_at", ""));
        if (next.isEmpty()) return "یادآوری موقتاً غیرفعال است";
        return "یادآوری بعدی پس از " + shortDate(next);
    }

    private void sendReleaseReminder(long secureId, Button button) {
        if (secureId <= 0) return;
        // Disabled at once so repeated taps cannot send duplicate reminders while the request is
        // in flight.
        button.setEnabled(false); button.setText("در حال ارسال یادآوری...");
        Map<String, String> p = new HashMap<>(); p.put("secure_order_id", String.valueOf(secureId));
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletSellerReleaseReminder(this), p, resp -> {
            try {
                JSONObject o = new JSONObject(resp);
                toast(o.optString("message", "انجام شد"));
                // On success the whole seller list reloads, rebuilding this card with the server's
                // new counts. On any failure the button gets its enabled state and text back.
                if (o.optInt("status", 0) == 1) loadSellerFinance();
                else { button.setEnabled(true); button.setText("یادآوری به خریدار برای تأیید دریافت"); }
            } catch (Exception e) { button.setEnabled(true); button.setText("یادآوری به خریدار برای تأیید دریافت"); toast("پاسخ سرور معتبر نیست"); }
        }, e -> { button.setEnabled(true); button.setText("یادآوری به خریدار برای تأیید دریافت"); toast(volleyMessage(e, "ارسال یادآوری انجام نشد")); }));
    }

    private void openSellerOrder(long requestId) {
        if (requestId <= 0) return;
        Intent i = new Intent(this, OrderDetailActivity.class);
        i.putExtra("request_id", requestId); i.putExtra("order_role", "seller");
        startActivity(i);
    }

    /**
     * Asks for up to 50 entries. Failures and bad bodies are ignored, leaving the previously
     * rendered history in place.
     */
    private void loadWalletHistory() {
        Map<String, String> p = new HashMap<>(); p.put("limit", "50");
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletHistory(this), p, resp -> {
            try {
                JSONObject o = new JSONObject(resp);
                if (o.optInt("status", 0) != 1) return;
                renderWalletHistory(o.optJSONArray("items"));
            } catch (Exception ignored) {}
        }, e -> {}));
    }

    private void renderWalletHistory(JSONArray items) {
        // Both the full history and the overview's recent list are cleared and rebuilt from the
        // same array.
        layoutWalletHistory.removeAllViews(); layoutRecentWalletHistory.removeAllViews();
        boolean empty = items == null || items.length() == 0;
        txtWalletHistoryEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        txtRecentWalletEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) return;
        // The recent list takes the first four positions. For example, with 10 items the history
        // shows 10 rows and the recent list 4. A null entry among the first four leaves fewer
        // recent rows.
        int recentCount = Math.min(4, items.length());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            layoutWalletHistory.addView(historyRow(item));
            // A separate row is built for each container because an Android view can have only one
            // parent.
            if (i < recentCount) layoutRecentWalletHistory.addView(historyRow(item));
        }
    }

    private View historyRow(JSONObject x) {
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(11), dp(10), dp(11), dp(10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2); lp.topMargin = dp(7);
        row.setLayoutParams(lp); row.setBackground(roundRect("#F6F8FA", 12));
        // Any direction other than credit is shown as a debit, in red with a minus sign.
        boolean credit = "credit".equals(x.optString("direction", ""));
        double amount = x.optDouble("amount", 0);
        double after = x.optDouble("balance_after", 0);
        LinearLayout top = new LinearLayout(this); top.setOrientation(LinearLayout.HORIZONTAL); top.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(top);
        // Zero width with weight 1 makes the title take the remaining space, keeping the amount at
        // the row's end.
        top.addView(text(historyTitle(x.optString("entry_type", "")), 13, "#2A3C49", true), new LinearLayout.LayoutParams(0, -2, 1));
        top.addView(text((credit ? "+ " : "\u2212 ") + money(amount) + " تومان", 13, credit ? "#24834F" : "#B84A4A", true));
        TextView meta = text(shortDate(x.optString("created_at", "")) + "  •  موجودی پس از تراکنش: " + money(after) + " تومان", 10, "#7C8A95", false);
        setTop(meta, 4);
        row.addView(meta);
        return row;
    }

    private String historyTitle(String type) {
        if ("wallet_topup".equals(type)) return "شارژ کیف پول";
        if ("sponsorship_payment".equals(type)) return "پرداخت اسپانسری پروژه";
        if ("secure_payment_hold".equals(type)) return "پرداخت امن سفارش";
        if ("secure_payment_refund".equals(type)) return "برگشت وجه سفارش";
        if ("secure_payment_seller_release".equals(type)) return "درآمد فروش آزادشده";
        if ("payout_hold".equals(type)) return "رزرو مبلغ برای تسویه";
        if ("payout_reservation_refund".equals(type)) return "بازگشت مبلغ تسویه";
        // Unrecognised entry types get a generic wallet-movement label.
        return "گردش کیف پول";
    }

    private void loadPayouts() {
        // Asks for the 8 most recent payout requests and writes them into one text view. Failures
        // leave the previous text as it was.
        Map<String, String> p = new HashMap<>(); p.put("limit", "8");
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletPayoutsList(this), p, resp -> {
            try {
                JSONObject o = new JSONObject(resp);
                if (o.optInt("status", 0) != 1) return;
                JSONArray items = o.optJSONArray("items");
                if (items == null || items.length() == 0) { txtPayoutHistory.setText("هنوز درخواست تسویه‌ای ثبت نشده است."); return; }
                StringBuilder sb = new StringBuilder("آخرین درخواست‌های تسویه\n");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject x = items.optJSONObject(i); if (x == null) continue;
                    String st = x.optString("status", "");
                    // Any status other than pending, processing, paid or rejected is shown with
                    // the cancelled label.
                    String title = "pending".equals(st) ? "در انتظار بررسی" : ("processing".equals(st) ? "در حال واریز" : ("paid".equals(st) ? "واریز شده" : ("rejected".equals(st) ? "رد شده" : "لغو شده")));
                    sb.append("\n#").append(x.optLong("id")).append(" • ").append(money(x.optDouble("amount", 0))).append(" تومان • ").append(title);
                    String code = x.optString("tracking_code", ""); if (!code.isEmpty()) sb.append("\nپیگیری: ").append(code);
                }
                txtPayoutHistory.setText(sb.toString());
            } catch (Exception ignored) {}
        }, e -> {}));
    }

    private void saveBank() {
        // Spaces and dashes are removed and letters upper-cased before validation, so a lowercase
        // entry typed in spaced groups becomes IR plus digits.
        String iban = s(edtIban.getText().toString()).replace(" ", "").replace("-", "").toUpperCase();
        // Must be IR followed by exactly 24 digits, 26 characters in all; otherwise an error is
        // set on the field and nothing is sent.
        if (!iban.matches("IR[0-9]{24}")) { edtIban.setError("شماره شبا باید IR و ۲۴ رقم داشته باشد"); return; }
        Map<String, String> p = new HashMap<>(); p.put("iban", iban); p.put("bank_name", s(edtBankName.getText().toString()));
        setBusy(true);
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletBankSave(this), p, resp -> {
            setBusy(false);
            // On success both the summary and the payout list reload, so the new bank status and
            // payout eligibility appear.
            try { JSONObject o = new JSONObject(resp); toast(o.optString("message", "ثبت شد")); if (o.optInt("status", 0) == 1) { loadWalletV2(); loadPayouts(); } }
            catch (Exception e) { toast("پاسخ سرور معتبر نیست"); }
        }, e -> { setBusy(false); toast(volleyMessage(e, "ثبت شبا انجام نشد")); }));
    }

    private void requestPayout() {
        // digits() removes grouping separators and spaces; other characters stay and make parsing
        // fail.
        String raw = digits(edtPayoutAmount.getText().toString());
        if (raw.isEmpty()) { edtPayoutAmount.setError("مبلغ را وارد کنید"); return; }
        double amount;
        // Parsed as a double, so a decimal point is accepted; values that are zero or negative are
        // rejected next.
        try { amount = Double.parseDouble(raw); } catch (Exception e) { edtPayoutAmount.setError("مبلغ معتبر نیست"); return; }
        if (amount <= 0) { edtPayoutAmount.setError("مبلغ معتبر نیست"); return; }
        // The amount is truncated toward zero before sending; for example, 1500.9 is sent as 1500.
        Map<String, String> p = new HashMap<>(); p.put("amount", String.valueOf((long)amount));
        setBusy(true);
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletPayoutRequest(this), p, resp -> {
            setBusy(false);
            // A successful request clears the field and refreshes summary and history, which also
            // updates the held-for-payout balance.
            try { JSONObject o = new JSONObject(resp); toast(o.optString("message", "ثبت شد")); if (o.optInt("status", 0) == 1) { edtPayoutAmount.setText(""); refreshAll(); } }
            catch (Exception e) { toast("پاسخ سرور معتبر نیست"); }
        }, e -> { setBusy(false); toast(volleyMessage(e, "ثبت درخواست تسویه انجام نشد")); }));
    }

    private void cancelPayout() {
        // Uses the id remembered from the last summary; with no pending payout nothing is sent.
        if (activePayoutId <= 0) return;
        Map<String, String> p = new HashMap<>(); p.put("payout_id", String.valueOf(activePayoutId));
        setBusy(true);
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletPayoutCancel(this), p, resp -> {
            setBusy(false);
            try { JSONObject o = new JSONObject(resp); toast(o.optString("message", "انجام شد")); if (o.optInt("status", 0) == 1) refreshAll(); }
            catch (Exception e) { toast("پاسخ سرور معتبر نیست"); }
        }, e -> { setBusy(false); toast(volleyMessage(e, "لغو درخواست انجام نشد")); }));
    }

    private void startCharge() {
        // Checks run in order: gateway availability, empty input, parse, then the minimum. Only
        // the last one reports through a toast rather than a field error.
        if (!gatewayAvailable) { toast("ابتدا یک درگاه بانکی را در مدیریت فعال کنید"); return; }
        String raw = digits(edtAmount.getText().toString());
        if (raw.isEmpty()) { edtAmount.setError("مبلغ را وارد کنید"); return; }
        int amount;
        // Integer.parseInt rejects decimals and values above 2147483647, and both are reported as
        // an invalid amount.
        try { amount = Integer.parseInt(raw); } catch (Exception e) { edtAmount.setError("مبلغ معتبر نیست"); return; }
        // For example, with minCharge 50000 an input of 20,000 becomes 20000 and is refused with
        // the minimum shown.
        if (amount < minCharge) { toast("حداقل شارژ " + money(minCharge) + " تومان است"); return; }
        int selected = spinnerWalletTopupGateway.getSelectedItemPosition();
        // Bounds-checked because the spinner may show only the placeholder title while codes is
        // empty; position 0 then gives an empty gateway code.
        String gatewayCode = selected >= 0 && selected < topupGatewayCodes.size() ? topupGatewayCodes.get(selected) : "";
        FormImeInsets.hideKeyboard(this);
        createOrder(String.valueOf(amount), gatewayCode);
    }

    private void createOrder(String amount, String gatewayCode) {
        // gateway_code is sent only when non-empty; otherwise the request carries just the amount.
        Map<String, String> p = new HashMap<>(); p.put("amount", amount); if (!s(gatewayCode).isEmpty()) p.put("gateway_code", gatewayCode);
        setBusy(true);
        ParvazRequestQueue.get(this).add(post(ApiEndpoints.walletTopupStart(this), p, resp -> {
            setBusy(false);
            try {
                JSONObject o = new JSONObject(resp);
                if (o.optInt("status", 0) != 1) { toast(o.optString("message", "شروع پرداخت انجام نشد")); return; }
                String paymentUrl = o.optString("payment_url", "").trim();
                if (paymentUrl.isEmpty()) { toast("آدرس درگاه دریافت نشد"); return; }
                // The payment page opens in whatever app handles the URL. The outcome comes back
                // through handlePaymentReturn when the return URI reaches this activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)));
            } catch (Exception e) { toast("پاسخ درگاه معتبر نیست"); }
        }, e -> { setBusy(false); toast(volleyMessage(e, "ارتباط با درگاه انجام نشد")); }));
    }

    private StringRequest post(String url, Map<String, String> payload, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // Credentials go in first and the payload after, so a payload key named username
                // or api_key would replace them. Volley form-encodes this map as the POST body.
                p.put("username", username); p.put("api_key", apiKey);
                if (payload != null) p.putAll(payload);
                return p;
            }
        };
    }

    /**
     * Prefers the server's JSON message from the error body. Otherwise it appends the HTTP status
     * to the fallback. With no response (for example a timeout) or a non-JSON body, it returns the
     * plain fallback.
     */
    private String volleyMessage(VolleyError error, String fallback) {
        try {
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                String body = new String(error.networkResponse.data, "UTF-8");
                JSONObject o = new JSONObject(body);
                String msg = o.optString("message", "").trim();
                if (!msg.isEmpty()) return msg;
                return fallback + " (HTTP " + error.networkResponse.statusCode + ")";
            }
        } catch (Exception ignored) {}
        return fallback;
    }

    private void setBusy(boolean value) {
        busy = value;
        // Pay and payout also depend on the last summary's flags, so clearing busy cannot enable
        // an action the server has not allowed.
        btnPay.setEnabled(!value && gatewayAvailable); btnSaveBank.setEnabled(!value); btnPayout.setEnabled(!value && canRequestPayout); btnCancelPayout.setEnabled(!value);
        btn100.setEnabled(!value); btn200.setEnabled(!value); btn500.setEnabled(!value);
    }

    private TextView text(String content, int sp, String color, boolean bold) {
        // Right gravity suits the right-to-left Persian labels used in the cards and rows.
        TextView t = new TextView(this); t.setText(content); t.setTextSize(sp); t.setTextColor(Color.parseColor(color)); t.setGravity(Gravity.RIGHT);
        if (bold) t.setTypeface(t.getTypeface(), android.graphics.Typeface.BOLD);
        return t;
    }

    private GradientDrawable roundRect(String color, int r) { GradientDrawable gd = new GradientDrawable(); gd.setColor(Color.parseColor(color)); gd.setCornerRadius(dp(r)); return gd; }

    /**
     * Replaces any existing layout params with full width, wrap-content height and the given top
     * margin in dp.
     */
    private void setTop(View view, int marginDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2); lp.topMargin = dp(marginDp); view.setLayoutParams(lp);
    }

    /**
     * Converts dp to pixels with rounding; for example, 15 at density 2.75 is 41.25, which gives
     * 41.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    /**
     * Background colours pair with the text colours in statusTextColor by status group, and an
     * unknown group gets neutral gray.
     */
    private String statusBgColor(String group) { if ("awaiting_confirmation".equals(group)) return "#FFF4D9"; if ("released".equals(group)) return "#E6F6EC"; if ("issues".equals(group)) return "#FCE8E8"; if ("in_progress".equals(group)) return "#EAF2F7"; return "#EEF1F4"; }
    private String statusTextColor(String group) { if ("awaiting_confirmation".equals(group)) return "#8B5E00"; if ("released".equals(group)) return "#267046"; if ("issues".equals(group)) return "#9B3B3B"; if ("in_progress".equals(group)) return "#365A73"; return "#52616D"; }
    /**
     * A timestamp of at least 16 characters keeps characters 5 through 15, the month through the
     * minutes in a year-month-day hour:minute layout, with dashes turned into slashes. Shorter
     * values come back trimmed and unchanged.
     */
    private String shortDate(String value) { if (value == null) return ""; value = value.trim(); if (value.length() >= 16) return value.substring(5, 16).replace('-', '/'); return value; }
    private void toast(String text) { Toast.makeText(this, text, Toast.LENGTH_LONG).show(); }
    private static String s(String v) { return v == null ? "" : v.trim(); }
    /**
     * Removes commas, the escaped separator character and spaces; for example, "100,000" becomes
     * "100000".
     */
    private static String digits(String v) { return s(v).replace(",", "").replace("\u066c", "").replace(" ", ""); }
    /**
     * Rounds to a whole number and groups digits using the default locale; for example, 1234567.5
     * becomes 1,234,568 where the comma is the grouping sign.
     */
    private static String money(double value) { return String.format("%,.0f", value); }

    private void handlePaymentReturn(Intent intent, boolean refresh) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null) return;
        // Only URIs with this app's custom scheme and the wallet-payment host are handled;
        // ordinary launches without data return at once.
        if (!"shayannovin".equalsIgnoreCase(data.getScheme()) || !"wallet-payment".equalsIgnoreCase(data.getHost())) return;
        String result = s(data.getQueryParameter("result"));
        // success shows a toast and reloads everything, failed reloads only the summary, and any
        // other result value is ignored silently.
        if ("success".equalsIgnoreCase(result)) {
            toast("کیف پول با موفقیت شارژ شد.");
            if (refresh) refreshAll();
        } else if ("failed".equalsIgnoreCase(result)) {
            toast("پرداخت انجام نشد یا تأیید بانکی ناموفق بود.");
            if (refresh) loadWalletV2();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        selectWalletSection(sectionFromIntent(intent));
        handlePaymentReturn(intent, true);
    }
}
