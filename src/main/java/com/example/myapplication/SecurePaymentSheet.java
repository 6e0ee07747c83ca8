/*
 * Shows a bottom sheet where the buyer picks how to pay for one request, from the wallet or
 * through a bank gateway, and then starts that payment on the server. show checks the feature
 * gate, and showEnabled builds the sheet and posts for the payment options. The options response
 * fills the wallet card and the gateway cards and wires the pay button, which posts the start
 * request. One Choice object per sheet holds the selected method and gateway and is shared by
 * every card's click listener and by the pay button. selectChoice and setPayReady keep the cards
 * and the button in line with that choice.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SecurePaymentSheet {

    /**
     * Lets the caller refresh its own view when the sheet reports a change; only the completed
     * wallet payment path invokes it, and a null callback is allowed.
     */
    public interface Callback {
        void onPaymentStateChanged();
    }

    private SecurePaymentSheet() {}

    /**
     * Does nothing for a null activity or a request id of zero or less; otherwise it builds the
     * sheet only if PaymentFeatureGate reports the feature as enabled.
     */
    public static void show(Activity activity, long requestId, Callback callback) {
        if (activity == null || requestId <= 0) return;

        PaymentFeatureGate.refresh(activity, enabled -> {
            // Rechecked here because the activity may be finishing or destroyed by the time the
            // gate answers, and a dialog must not be shown on such an activity.
            if (!enabled || activity.isFinishing() || activity.isDestroyed()) return;
            showEnabled(activity, requestId, callback);
        });
    }

    /**
     * Shows the sheet at once with the pay button disabled, then fills it from the options
     * response. Everything after the request runs in the response listeners, so no payment choice
     * exists until that response arrives.
     */
    private static void showEnabled(Activity activity, long requestId, Callback callback) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.pv5_bottom_sheet_secure_payment, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        TextView btnClose = view.findViewById(R.id.pv5_btnSecureSheetClose);
        TextView txtSubtitle = view.findViewById(R.id.pv5_txtSecureSheetSubtitle);
        TextView txtDeadline = view.findViewById(R.id.pv5_txtSecureSheetDeadline);
        TextView txtAmount = view.findViewById(R.id.pv5_txtSecureSheetAmount);
        TextView txtError = view.findViewById(R.id.pv5_txtSecureSheetError);
        ProgressBar progress = view.findViewById(R.id.pv5_progressSecureSheet);
        LinearLayout content = view.findViewById(R.id.pv5_layoutSecureSheetContent);
        LinearLayout gatewaysLayout = view.findViewById(R.id.pv5_layoutSecureSheetGateways);

        MaterialCardView walletCard = view.findViewById(R.id.pv5_cardSecureSheetWallet);
        TextView walletBalance = view.findViewById(R.id.pv5_txtSecureWalletBalance);
        TextView walletRadio = view.findViewById(R.id.pv5_txtSecureWalletRadio);
        LinearLayout walletWarningLayout = view.findViewById(R.id.pv5_layoutSecureWalletWarning);
        TextView walletWarningCharge = view.findViewById(R.id.pv5_btnSecureSheetWalletCharge);

        AppCompatButton btnPay = view.findViewById(R.id.pv5_btnSecureSheetPay);

        btnClose.setOnClickListener(v -> dialog.dismiss());
        // The button stays disabled until a valid choice is selected, so a tap cannot start a
        // payment before the options load.
        setPayReady(btnPay, false);

        dialog.show();

        // The container is looked up after show(). It is made transparent so the layout's own
        // background shows, and the sheet opens fully expanded with no collapsed stop. A failure
        // to get the behavior is swallowed, so the sheet still works at its default height.
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            try {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } catch (Exception ignored) {}
        }

        // Credentials are read once and captured by both requests; missing values become empty
        // strings rather than null.
        SharedPreferences sp = StorefrontSession.user(activity);
        String username = safe(sp.getString("username", ""));
        String apiKey = safe(sp.getString("api_key", ""));

        StringRequest optionsReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.securePaymentOptions(activity),
                res -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(res);
                        // Any status other than 1 shows the server message or a default message.
                        // The content is kept visible so the error can be read, and the pay button
                        // is hidden because nothing can be paid.
                        if (root.optInt("status", 0) != 1) {
                            showError(txtError, root.optString("message", "دریافت روش‌های پرداخت انجام نشد"));
                            content.setVisibility(View.VISIBLE);
                            btnPay.setVisibility(View.GONE);
                            return;
                        }

                        JSONObject payment = root.optJSONObject("secure_payment");
                        // A missing secure_payment object and a can_pay other than 1 are both
                        // treated as not payable; in the second case the server's state_title is
                        // shown when present.
                        if (payment == null || payment.optInt("can_pay", 0) != 1) {
                            content.setVisibility(View.VISIBLE);
                            btnPay.setVisibility(View.GONE);
                            showError(txtError, payment == null
                                    ? "پرداخت امن این سفارش آماده نیست"
                                    : payment.optString("state_title", "این سفارش در وضعیت قابل پرداخت نیست"));
                            return;
                        }

                        // Missing amounts default to 0; with buyer_payable 0 the wallet can never
                        // be ready, so only a gateway can be chosen.
                        double buyerPayable = payment.optDouble("buyer_payable", 0);
                        JSONObject wallet = payment.optJSONObject("wallet");
                        double available = wallet == null ? 0 : wallet.optDouble("available_balance", 0);
                        JSONArray gateways = payment.optJSONArray("gateways");

                        // Whole numbers with grouping, for example 1234567.8 is shown as
                        // 1,234,568.
                        DecimalFormat df = new DecimalFormat("#,###");
                        txtAmount.setText(df.format(buyerPayable) + " تومان");
                        txtSubtitle.setText("روش پرداخت را انتخاب کنید");

                        // An empty or blank expiry hides the deadline line; otherwise compactDate
                        // shortens it.
                        String expires = safe(payment.optString("payment_expires_at", ""));
                        if (expires.isEmpty()) {
                            txtDeadline.setVisibility(View.GONE);
                        } else {
                            txtDeadline.setText("مهلت پرداخت: " + compactDate(expires));
                            txtDeadline.setVisibility(View.VISIBLE);
                        }
                        content.setVisibility(View.VISIBLE);

                        // The card listeners change this object and the pay button reads it, so
                        // all of them must share this one instance. cards collects every
                        // ChoiceCard so selectChoice can restyle them together.
                        Choice selected = new Choice();
                        ArrayList<ChoiceCard> cards = new ArrayList<>();
                        // Small tolerance so rounding does not block an exactly sufficient balance
                        boolean walletReady = buyerPayable > 0 && available + 0.001 >= buyerPayable;
                        walletBalance.setText("موجودی: " + df.format(available) + " تومان");
                        // The warning and its charge link appear only when the wallet cannot cover
                        // the amount; the link closes the sheet before opening WalletActivity.
                        walletWarningLayout.setVisibility(walletReady ? View.GONE : View.VISIBLE);
                        walletWarningCharge.setOnClickListener(v -> {
                            dialog.dismiss();
                            activity.startActivity(new Intent(activity, WalletActivity.class));
                        });

                        // The wallet card is always added to cards, even when disabled, so
                        // selectChoice keeps applying its muted look on every restyle.
                        ChoiceCard walletChoice = new ChoiceCard(walletCard, walletRadio, walletReady);
                        cards.add(walletChoice);
                        walletCard.setClickable(walletReady);
                        walletCard.setFocusable(walletReady);
                        // Same muted colours and alpha that selectChoice applies to disabled
                        // cards.
                        if (!walletReady) {
                            walletCard.setCardBackgroundColor(Color.parseColor("#FFFCFA"));
                            walletCard.setStrokeColor(Color.parseColor("#F0DDD5"));
                            walletRadio.setAlpha(0.55f);
                        }
                        walletCard.setOnClickListener(v -> {
                            // The guard is repeated in the listener because setOnClickListener
                            // makes the view clickable again, which undoes the earlier
                            // setClickable(false).
                            if (!walletReady) return;
                            selected.method = "wallet";
                            selected.gateway = "";
                            selectChoice(cards, walletChoice);
                            setPayReady(btnPay, true);
                        });

                        // Cleared first so only the gateways from this response are shown.
                        gatewaysLayout.removeAllViews();
                        GatewayOption defaultGateway = null;
                        ArrayList<GatewayOption> gatewayOptions = new ArrayList<>();
                        if (gateways != null) {
                            for (int i = 0; i < gateways.length(); i++) {
                                JSONObject g = gateways.optJSONObject(i);
                                // Null entries and gateways with an empty code are skipped; a
                                // missing title falls back to the code.
                                if (g == null) continue;
                                String code = safe(g.optString("code", ""));
                                String title = safe(g.optString("title", code));
                                if (code.isEmpty()) continue;

                                View itemView = LayoutInflater.from(activity).inflate(R.layout.pv5_item_secure_payment_gateway, gatewaysLayout, false);
                                MaterialCardView card = (MaterialCardView) itemView;
                                TextView txtTitle = itemView.findViewById(R.id.pv5_txtGatewayTitle);
                                TextView txtGatewaySubtitle = itemView.findViewById(R.id.pv5_txtGatewaySubtitle);
                                TextView txtGatewayBadge = itemView.findViewById(R.id.pv5_txtGatewayBadge);
                                TextView txtRadio = itemView.findViewById(R.id.pv5_txtGatewayRadio);
                                // Covers a title that is present but blank, which optString does
                                // not replace with the fallback.
                                if (title.isEmpty()) title = code;
                                txtTitle.setText("درگاه بانکی • " + title);
                                txtGatewaySubtitle.setText("پرداخت امن و سریع");
                                txtGatewayBadge.setText(gatewayBadge(code, title));
                                gatewaysLayout.addView(itemView);

                                ChoiceCard gc = new ChoiceCard(card, txtRadio, true);
                                cards.add(gc);
                                GatewayOption option = new GatewayOption(code, gc);
                                gatewayOptions.add(option);
                                // Only the first gateway flagged is_default 1 becomes the default;
                                // later flags are ignored.
                                if (defaultGateway == null && g.optInt("is_default", 0) == 1) {
                                    defaultGateway = option;
                                }

                                // Each listener captures its own code and card, so tapping a card
                                // selects exactly that gateway.
                                card.setOnClickListener(v -> {
                                    selected.method = "gateway";
                                    selected.gateway = code;
                                    selectChoice(cards, gc);
                                    setPayReady(btnPay, true);
                                });
                            }
                        }

                        // Preselection order is the default gateway, then the first listed
                        // gateway, then the wallet if it is sufficient, so a gateway wins even
                        // when the wallet could pay. With neither available, an error is shown and
                        // the button stays disabled.
                        if (!gatewayOptions.isEmpty()) {
                            GatewayOption preferred = defaultGateway == null ? gatewayOptions.get(0) : defaultGateway;
                            selected.method = "gateway";
                            selected.gateway = preferred.code;
                            selectChoice(cards, preferred.card);
                            setPayReady(btnPay, true);
                        } else if (walletReady) {
                            selected.method = "wallet";
                            selected.gateway = "";
                            selectChoice(cards, walletChoice);
                            setPayReady(btnPay, true);
                        } else {
                            showError(txtError, "موجودی کیف پول کافی نیست و درگاه بانکی فعالی هم در دسترس نیست.");
                            setPayReady(btnPay, false);
                        }

                        // Registered only after a successful options response, so it never runs
                        // before choices exist; the empty-method check still guards a tap when
                        // nothing is selected.
                        btnPay.setOnClickListener(v -> {
                            if (selected.method.isEmpty()) {
                                Toast.makeText(activity, "روش پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Disabling the button and showing a progress label stops repeated
                            // taps from sending several start requests while one is pending.
                            setPayReady(btnPay, false);
                            btnPay.setText("در حال آماده‌سازی پرداخت...");

                            Map<String, String> p = new HashMap<>();
                            p.put("request_id", String.valueOf(requestId));
                            p.put("payment_method", selected.method);
                            // gateway_code is sent only for gateway payments.
                            if ("gateway".equals(selected.method)) {
                                p.put("gateway_code", selected.gateway);
                            }

                            StringRequest payReq = post(ApiEndpoints.securePaymentStart(activity), username, apiKey, p,
                                    payRes -> {
                                        try {
                                            JSONObject pay = new JSONObject(payRes);
                                            // Every failure path re-enables the button and
                                            // restores its label, so the buyer can retry with the
                                            // same choice or another one.
                                            if (pay.optInt("status", 0) != 1) {
                                                setPayReady(btnPay, true);
                                                btnPay.setText("پرداخت");
                                                showError(txtError, pay.optString("message", "شروع پرداخت انجام نشد"));
                                                return;
                                            }
                                            // A wallet payment counts as complete only when paid
                                            // is 1; the sheet is then closed and the callback is
                                            // told. In every other case, including a wallet
                                            // payment not marked as paid, the response must carry
                                            // a payment_url.
                                            if ("wallet".equals(selected.method) && pay.optInt("paid", 0) == 1) {
                                                Toast.makeText(activity, "پرداخت امن از کیف پول انجام شد", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                                if (callback != null) callback.onPaymentStateChanged();
                                                return;
                                            }

                                            String paymentUrl = safe(pay.optString("payment_url", ""));
                                            if (paymentUrl.isEmpty()) {
                                                setPayReady(btnPay, true);
                                                btnPay.setText("پرداخت");
                                                showError(txtError, "آدرس درگاه پرداخت دریافت نشد");
                                                return;
                                            }
                                            // The sheet is dismissed before the URL is handed to
                                            // whichever app handles ACTION_VIEW.
                                            dialog.dismiss();
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)));
                                        } catch (Exception e) {
                                            setPayReady(btnPay, true);
                                            btnPay.setText("پرداخت");
                                            showError(txtError, "پاسخ شروع پرداخت قابل پردازش نیست");
                                        }
                                    },
                                    e -> {
                                        setPayReady(btnPay, true);
                                        btnPay.setText("پرداخت");
                                        showError(txtError, "ارتباط با سرویس پرداخت انجام نشد");
                                    });
                            // Uses the same shared queue from ParvazRequestQueue as the options
                            // request.
                            ParvazRequestQueue.get(activity).add(payReq);
                        });
                    } catch (Exception e) {
                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.GONE);
                        showError(txtError, "پاسخ روش‌های پرداخت قابل پردازش نیست");
                    }
                },
                e -> {
                    // Network or server errors leave the sheet in the same state as a failed
                    // status: error shown and pay button hidden.
                    progress.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.GONE);
                    showError(txtError, "ارتباط با سرویس پرداخت انجام نشد");
                }) {
            // Volley calls this to build the form body of the POST.
            @Override protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("username", username);
                p.put("api_key", apiKey);
                p.put("request_id", String.valueOf(requestId));
                return p;
            }
        };
        // Caching is off so that every opening of the sheet asks the server again instead of
        // reusing a stored response.
        optionsReq.setShouldCache(false);
        ParvazRequestQueue.get(activity).add(optionsReq);
    }

    /**
     * Builds a POST whose form body always has username and api_key plus the extra entries. extra
     * is added last, so a key it shares with those two replaces them.
     */
    private static StringRequest post(String url, String username, String apiKey, Map<String, String> extra,
                                      Response.Listener<String> ok, Response.ErrorListener err) {
        return new StringRequest(Request.Method.POST, url, ok, err) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("username", username);
                p.put("api_key", apiKey);
                if (extra != null) p.putAll(extra);
                return p;
            }
        };
    }

    /**
     * Restyles every card in one pass so that only the enabled card passed in looks selected.
     * Disabled cards always get the muted style and an empty indicator, even when passed as the
     * selection.
     */
    private static void selectChoice(ArrayList<ChoiceCard> cards, ChoiceCard selected) {
        for (ChoiceCard c : cards) {
            if (!c.enabled) {
                c.card.setStrokeWidth(dp(c.card.getContext(), 1));
                c.card.setStrokeColor(Color.parseColor("#F0DDD5"));
                c.card.setCardBackgroundColor(Color.parseColor("#FFFCFA"));
                c.indicator.setBackgroundResource(R.drawable.pv5_bg_secure_radio_unselected);
                c.indicator.setText("");
                c.indicator.setAlpha(0.55f);
                continue;
            }
            boolean active = c == selected;
            // dp converts the stroke widths so that 2 and 1 look the same on every screen density.
            c.card.setStrokeWidth(dp(c.card.getContext(), active ? 2 : 1));
            c.card.setStrokeColor(Color.parseColor(active ? "#5662F2" : "#DCE3EE"));
            c.card.setCardBackgroundColor(Color.parseColor(active ? "#F7F7FF" : "#FFFFFF"));
            c.indicator.setAlpha(1f);
            c.indicator.setBackgroundResource(active ? R.drawable.pv5_bg_secure_radio_selected : R.drawable.pv5_bg_secure_radio_unselected);
            c.indicator.setText(active ? "✓" : "");
        }
    }

    /**
     * Enables or disables the button and dims it to 0.55 alpha when disabled. On enabling it also
     * restores the pay label, replacing the progress text set while a start request runs.
     */
    private static void setPayReady(AppCompatButton button, boolean ready) {
        button.setEnabled(ready);
        button.setAlpha(ready ? 1f : 0.55f);
        if (ready && !"پرداخت".contentEquals(button.getText())) {
            button.setText("پرداخت");
        }
    }

    /**
     * Short label for a gateway card. Codes containing sep or saman give SEP, codes containing
     * zibal give a fixed label, and any other code is upper-cased and cut to five characters, so
     * mellat becomes MELLA. The title is used only when the code is empty.
     */
    private static String gatewayBadge(String code, String title) {
        String c = safe(code).toLowerCase(Locale.ROOT);
        if (c.contains("sep") || c.contains("saman")) return "SEP";
        if (c.contains("zibal")) return "زیبال";
        String uc = safe(code).toUpperCase(Locale.ROOT);
        if (uc.isEmpty()) uc = safe(title);
        return uc.length() > 5 ? uc.substring(0, 5) : uc;
    }

    /**
     * A null message falls back to a generic error text. Once shown, the error view stays visible,
     * and later errors replace its text.
     */
    private static void showError(TextView txt, String message) {
        txt.setVisibility(View.VISIBLE);
        txt.setText(message == null ? "خطا در پرداخت" : message);
    }

    /**
     * Example: 2 dp at density 2.0 is 4 px, and 1 dp at density 1.5 rounds to 2 px.
     */
    private static int dp(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes characters 5 to 15 of an ISO-like timestamp and turns dashes into slashes, so
     * YYYY-MM-DD HH:MM:SS becomes MM/DD HH:MM. Trimmed strings shorter than 16 characters are
     * returned unchanged, and null gives an empty string.
     */
    private static String compactDate(String iso) {
        if (iso == null) return "";
        String s = iso.trim();
        return s.length() >= 16 ? s.substring(5, 16).replace('-', '/') : s;
    }

    /**
     * Null becomes empty and other strings are trimmed, so callers can test isEmpty instead of
     * checking for null or blanks.
     */
    private static String safe(String s) { return s == null ? "" : s.trim(); }

    /**
     * The selected payment: method is empty until a choice is made, then wallet or gateway.
     * gateway holds the code only for gateway payments and is empty for the wallet.
     */
    private static final class Choice {
        String method = "";
        String gateway = "";
    }

    /**
     * Pairs a card with its radio indicator. enabled is false only for a wallet that cannot cover
     * the amount, and selectChoice never styles such a card as selected.
     */
    private static final class ChoiceCard {
        final MaterialCardView card;
        final TextView indicator;
        final boolean enabled;

        ChoiceCard(MaterialCardView card, TextView indicator, boolean enabled) {
            this.card = card;
            this.indicator = indicator;
            this.enabled = enabled;
        }
    }

    /**
     * Links a gateway code to its card so the default or first gateway can be preselected after
     * the loop.
     */
    private static final class GatewayOption {
        final String code;
        final ChoiceCard card;

        GatewayOption(String code, ChoiceCard card) {
            this.code = code;
            this.card = card;
        }
    }
}
