/*
 * Shows a checkout section where the buyer picks secure or direct payment, and decides whether an
 * order may be submitted. The constructor binds the views and hides the section, and load() posts
 * the business id and source type with Volley. A successful reply goes to render(), which sets
 * mode, choice and ready from the server's secure_payment object. A failed or unreadable reply
 * goes to showLoadError(). The public getters read that shared state, and every state change is
 * posted to the optional onStateChanged callback.
 */
package com.example.myapplication;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Controls the buyer-facing secure payment choice section.
 */
public final class SecurePaymentChoiceController {
    private final Activity activity;
    private final RequestQueue queue;
    private final View root;
    private final int businessId;
    private final String sourceType;
    private final Runnable onStateChanged;

    private final TextView title;
    private final TextView hint;
    private final ProgressBar progress;
    private final RadioGroup group;
    private final RadioButton secure;
    private final RadioButton direct;
    private final MaterialButton retry;

    /**
     * Holds "loading" until a reply is rendered, and again after an error; after that it holds the
     * server's mode, lowercased, such as "disabled", "required" or "optional".
     */
    private String mode = "loading";
    /**
     * Holds "", "secure" or "direct"; "" means no decision yet.
     */
    private String choice = "";
    /**
     * True only when render() has found a usable state; load() and showLoadError() set it back to
     * false.
     */
    private boolean ready = false;
    /**
     * Stops load() from starting a second request while one is in flight.
     */
    private boolean loading = false;

    public SecurePaymentChoiceController(Activity activity,
                                         RequestQueue queue,
                                         View root,
                                         int businessId,
                                         String sourceType,
                                         Runnable onStateChanged) {
        this.activity = activity;
        this.queue = queue;
        this.root = root;
        this.businessId = businessId;
        // A null source type becomes "product", which uses the default counterparty wording.
        this.sourceType = sourceType == null ? "product" : sourceType.trim().toLowerCase();
        this.onStateChanged = onStateChanged;
        title = root.findViewById(R.id.pv5_txtSecurePaymentChoiceTitle);
        hint = root.findViewById(R.id.pv5_txtSecurePaymentChoiceHint);
        progress = root.findViewById(R.id.pv5_progressSecurePaymentChoice);
        group = root.findViewById(R.id.pv5_radioSecurePaymentChoice);
        secure = root.findViewById(R.id.pv5_rbSecurePaymentChoice);
        direct = root.findViewById(R.id.pv5_rbDirectPaymentChoice);
        retry = root.findViewById(R.id.pv5_btnRetrySecurePaymentChoice);
        direct.setText(directChoiceLabel());

        root.setVisibility(View.GONE);
        group.setOnCheckedChangeListener((g, checked) -> {
            // render() calls clearCheck() and setChecked() from code, and those calls also reach
            // this listener. The guard records a pick only in ready optional mode, so the forced
            // selection in required mode never counts as a buyer choice.
            if (!"optional".equals(mode) || !ready) return;
            if (checked == R.id.pv5_rbSecurePaymentChoice) choice = "secure";
            else if (checked == R.id.pv5_rbDirectPaymentChoice) choice = "direct";
            notifyChanged();
        });
        retry.setOnClickListener(v -> load());
    }

    public void load() {
        // With businessId of zero or below nothing is requested, so mode stays "loading" and
        // isReadyForSubmit() stays false.
        if (loading || businessId <= 0) return;
        loading = true;
        // Clears the previous result before the request goes out, so a retry never keeps a stale
        // choice or ready flag while waiting.
        ready = false;
        mode = "loading";
        choice = "";
        root.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        group.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        hint.setText("در حال بررسی شرایط پرداخت امن این کسب‌وکار…");
        notifyChanged();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.securePaymentAvailability(activity),
                response -> {
                    loading = false;
                    progress.setVisibility(View.GONE);
                    try {
                        // This local JSONObject hides the root view field inside the callback;
                        // render() and showLoadError() still use the view field.
                        JSONObject root = new JSONObject(response);
                        // Only a status of exactly 1 counts as success; a missing status reads as
                        // 0 and is shown as an error.
                        if (root.optInt("status", 0) != 1) {
                            showLoadError(root.optString("message", "دریافت وضعیت پرداخت امن انجام نشد"));
                            return;
                        }
                        JSONObject payment = root.optJSONObject("secure_payment");
                        if (payment == null) {
                            showLoadError("اطلاعات پرداخت امن کامل نیست");
                            return;
                        }
                        render(payment);
                    } catch (Exception ignored) {
                        showLoadError("پاسخ پرداخت امن قابل پردازش نیست");
                    }
                },
                error -> {
                    loading = false;
                    progress.setVisibility(View.GONE);
                    showLoadError("برای ثبت سفارش، وضعیت پرداخت امن را دوباره بررسی کنید");
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                params.put("source_type", sourceType);
                return params;
            }
        };
        // Turns off Volley's response cache, so each load and retry gets a fresh answer from the
        // server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void render(JSONObject payment) {
        // A missing mode defaults to "disabled", which lets checkout go ahead as direct payment.
        mode = payment.optString("mode", "disabled").trim().toLowerCase();
        boolean eligible = payment.optInt("seller_eligible", 0) == 1;
        String eligibilityMessage = payment.optString("eligibility_message", "").trim();
        // Clamps the deadline to at least one minute: a value of 0 or -5 shows 1, and a missing
        // value shows 30.
        int deadlineMinutes = Math.max(1, payment.optInt("buyer_payment_deadline_minutes", 30));

        // Disabled mode keeps the section hidden and is ready at once with a direct choice.
        if ("disabled".equals(mode)) {
            choice = "direct";
            ready = true;
            root.setVisibility(View.GONE);
            notifyChanged();
            return;
        }

        root.setVisibility(View.VISIBLE);
        group.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        secure.setVisibility(View.VISIBLE);
        direct.setVisibility(View.VISIBLE);
        secure.setEnabled(true);
        direct.setEnabled(true);
        // Clears any earlier selection; ready is still false from load(), so the listener ignores
        // this call.
        group.clearCheck();

        // Required mode forces secure payment. Submission is blocked only when the seller is not
        // eligible, and then a retry is offered.
        if ("required".equals(mode)) {
            title.setText("پرداخت امن پرواز • اجباری");
            direct.setVisibility(View.GONE);
            secure.setChecked(true);
            secure.setEnabled(false);
            choice = "secure";
            if (eligible) {
                ready = true;
                hint.setText("پس از تأیید " + counterpartyTitle() + "، تا "
                        + deadlineMinutes + " دقیقه فرصت پرداخت دارید. وجه تا ثبت تحویل/اتمام نزد پرواز محفوظ می‌ماند.");
            } else {
                ready = false;
                hint.setText((eligibilityMessage.isEmpty() ? counterpartyTitle()
                        + " هنوز شرایط احراز و مجوز لازم برای پرداخت امن را تکمیل نکرده است." : eligibilityMessage));
                retry.setVisibility(View.VISIBLE);
            }
        } else {
            title.setText("روش پرداخت پس از تأیید " + counterpartyTitle());
            // An ineligible seller in optional mode locks both buttons with direct selected, so no
            // buyer choice is needed.
            if (!eligible) {
                choice = "direct";
                ready = true;
                secure.setEnabled(false);
                direct.setChecked(true);
                direct.setEnabled(false);
                hint.setText((eligibilityMessage.isEmpty()
                        ? "پرداخت امن برای این " + counterpartyTitle() + " در دسترس نیست."
                        : eligibilityMessage)
                        + " سفارش به‌صورت توافق مستقیم ثبت می‌شود.");
            } else {
                ready = true;
                // An eligible optional seller leaves the choice empty, so isReadyForSubmit() stays
                // false until the buyer checks a radio button.
                choice = "";
                hint.setText("پرداخت امن اختیاری است. اگر آن را انتخاب کنید، پرداخت فقط بعد از تأیید "
                        + counterpartyTitle() + " انجام می‌شود و وجه تا تحویل/اتمام نزد پرواز محفوظ می‌ماند.");
            }
        }
        notifyChanged();
    }

    private void showLoadError(String message) {
        // Keeps checkout blocked until availability is confirmed and offers a retry.
        mode = "loading";
        choice = "";
        ready = false;
        root.setVisibility(View.VISIBLE);
        group.setVisibility(View.GONE);
        hint.setText(message);
        retry.setVisibility(View.VISIBLE);
        notifyChanged();
    }

    public boolean isReadyForSubmit() {
        // Worked cases: disabled gives true; required with an eligible seller gives true; optional
        // with no pick gives false until "secure" or "direct" is chosen; the error state gives
        // false.
        return ready && (!"optional".equals(mode) || !choice.isEmpty());
    }

    public boolean needsBuyerChoice() {
        return "optional".equals(mode) && choice.isEmpty();
    }

    /**
     * The error state shows the section but keeps mode at "loading", so this returns false there.
     */
    public boolean isPaymentUiVisible() { return root.getVisibility() == View.VISIBLE && !"disabled".equals(mode) && !"loading".equals(mode); }
    /**
     * Returns "direct" for an empty choice, even while loading or after an error. Callers should
     * check isReadyForSubmit() first.
     */
    public String getChoice() { return choice.isEmpty() ? "direct" : choice; }
    public String getMode() { return mode; }

    public String choiceTitle() {
        // An empty or "direct" choice both give the direct label.
        return "secure".equals(choice) ? "پرداخت امن پرواز پس از تأیید " + counterpartyTitle() : directChoiceLabel();
    }

    private String counterpartyTitle() {
        if ("service".equals(sourceType)) return "ارائه‌دهنده خدمت";
        if ("restaurant".equals(sourceType)) return "رستوران";
        if ("accommodation".equals(sourceType)) return "اقامتگاه";
        return "فروشنده";
    }

    private String directChoiceLabel() {
        if ("service".equals(sourceType)) return "توافق و پرداخت مستقیم با ارائه‌دهنده";
        if ("restaurant".equals(sourceType)) return "پرداخت مستقیم / توافقی با رستوران";
        if ("accommodation".equals(sourceType)) return "پرداخت مستقیم / توافقی با اقامتگاه";
        return "توافق و پرداخت مستقیم با فروشنده";
    }

    private void notifyChanged() {
        // Posting to the view queues the callback on the UI thread, to run after the current state
        // change is finished. A single load can post it more than once, first from load() and then
        // from render() or showLoadError().
        if (onStateChanged != null) root.post(onStateChanged);
    }
}
