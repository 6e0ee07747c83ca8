/*
 * Collects stay dates, a guest count and a secure-payment choice for one accommodation in a
 * dialog, and confirms only after the server has found them available. show() builds the form and
 * keeps the chosen dates and the last accepted key in a shared three-slot state array. The date
 * pickers, the automatic check and the confirm button all read and write that array. Each date
 * change calls checkAvailability without a callback, so the result is only displayed. The confirm
 * button passes a callback that dismisses the dialog and calls the listener. When the same dates
 * and guest count were already accepted, the confirm skips the second request.
 */
package com.example.myapplication;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for check-in and check-out dates, guests and the payment choice of an accommodation, checks
 * the dates against public/accommodation_availability.php and hands the accepted values to the
 * listener. The booking request itself is sent by the caller.
 */
public final class AccommodationBookingCalendarDialog {

    /**
     * Receives the Gregorian date strings from the pickers, the parsed guest count (at least 1)
     * and the payment controller's choice.
     */
    public interface Listener {
        void onConfirm(String checkIn, String checkOut, int guests, String securePaymentChoice);
    }

    private AccommodationBookingCalendarDialog() {}

    public static void show(Activity activity, RequestQueue queue, int productId, int businessId,
                            String name, Listener listener) {
        // [0] check-in, [1] check-out, [2] the "checkIn|checkOut|guests" last found available.
        String[] state = {"", "", ""};
        LinearLayout column = PlainViews.column(activity);
        MaterialButton btnCheckIn = PlainViews.button(column, "تاریخ ورود", null);
        MaterialButton btnCheckOut = PlainViews.button(column, "تاریخ خروج", null);
        EditText edtGuests = PlainViews.field(column, "تعداد نفرات", InputType.TYPE_CLASS_NUMBER);
        // One guest by default, so a check can run as soon as both dates are picked.
        edtGuests.setText("1");
        TextView txtAvailability = PlainViews.text(column, "تاریخ ورود و خروج را انتخاب کنید.", 14, false);
        View paymentView = activity.getLayoutInflater().inflate(R.layout.pv5_view_secure_payment_choice, column, false);
        column.addView(paymentView);
        // The payment controller is built for the "accommodation" type, and load() starts
        // preparing it now so it can be ready by the time the user confirms.
        SecurePaymentChoiceController payment = new SecurePaymentChoiceController(
                activity, queue, paymentView, businessId, "accommodation", null);
        payment.load();

        // The automatic check reads the guest field each time it runs and passes no callback, so
        // it only updates the availability text.
        Runnable check = () -> checkAvailability(activity, queue, productId, businessId, state,
                guests(edtGuests), txtAvailability, null);
        btnCheckIn.setOnClickListener(v -> PersianDateUi.showPicker(activity, state[0],
                PersianDateUi.todayGregorianIso(), (gregorian, persian) -> {
                    state[0] = gregorian;
                    btnCheckIn.setText("ورود: " + persian);
                    // A check-out on or before the new check-in is cleared.
                    if (!PersianDateUi.isAfter(state[1], gregorian)) {
                        state[1] = "";
                        btnCheckOut.setText("تاریخ خروج");
                    }
                    // Runs after every check-in change; while check-out is empty,
                    // checkAvailability returns without a request.
                    check.run();
                }));
        btnCheckOut.setOnClickListener(v -> {
            // Check-out depends on check-in, because its earliest allowed day is derived from it.
            if (state[0].isEmpty()) {
                Toast.makeText(activity, "ابتدا تاریخ ورود را انتخاب کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            // The earliest check-out is the day after check-in, so any stay is at least one night.
            String first = PersianDateUi.addDays(state[0], 1);
            // The picker opens on the current check-out, or on that earliest day when none is
            // chosen yet.
            PersianDateUi.showPicker(activity, state[1].isEmpty() ? first : state[1], first, (gregorian, persian) -> {
                state[1] = gregorian;
                btnCheckOut.setText("خروج: " + persian);
                check.run();
            });
        });

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        // The positive button gets a null listener here; its real handler is attached in the show
        // listener below.
        AlertDialog dialog = new GlassAlertDialog.Builder(activity)
                .setTitle("رزرو «" + name + "»")
                .setView(scroll)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ثبت درخواست رزرو", null)
                .create();
        // Repeated taps can start several checks, and this flag lets only the first success
        // dismiss the dialog and notify the listener.
        boolean[] confirmed = {false};
        // The positive click is replaced after show, so a failed check keeps the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            // A blank or non-numeric guest field gives 0, which the guest check below rejects.
            int guests = guests(edtGuests);
            if (state[0].isEmpty() || state[1].isEmpty()) {
                Toast.makeText(activity, "تاریخ ورود و خروج را انتخاب کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            if (guests < 1) {
                edtGuests.setError("تعداد نفرات را وارد کنید");
                return;
            }
            if (!payment.isReadyForSubmit()) {
                Toast.makeText(activity, payment.needsBuyerChoice() ? "لطفاً روش پرداخت را انتخاب کنید"
                        : "روش پرداخت هنوز آماده نیست", Toast.LENGTH_SHORT).show();
                return;
            }
            // Dates or guests changed since the last answer are checked again before confirming.
            String checkIn = state[0];
            // Dates are copied now, so the listener receives exactly the values this click
            // submitted.
            String checkOut = state[1];
            checkAvailability(activity, queue, productId, businessId, state, guests, txtAvailability, () -> {
                if (confirmed[0]) return;
                confirmed[0] = true;
                dialog.dismiss();
                listener.onConfirm(checkIn, checkOut, guests, payment.getChoice());
            });
        }));
        dialog.show();
    }

    /**
     * Returns 0 for blank, non-numeric or out-of-range input; both callers treat anything below 1
     * as no valid count.
     */
    private static int guests(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs onAvailable at once when these values were already found available; otherwise asks the
     * server, shows its answer and runs onAvailable only for "available" 1.
     */
    private static void checkAvailability(Activity activity, RequestQueue queue, int productId, int businessId,
                                          String[] state, int guests, TextView result, Runnable onAvailable) {
        // Incomplete input ends the check silently; the confirm path has already shown its own
        // message by then.
        if (state[0].isEmpty() || state[1].isEmpty() || guests < 1) return;
        String checkIn = state[0];
        String checkOut = state[1];
        // The key joins both dates and the guest count, e.g. "checkIn|checkOut|2", so changing any
        // one of them forces a new request.
        String key = checkIn + "|" + checkOut + "|" + guests;
        // The cache is used only when there is a callback; the automatic check with no callback
        // always asks the server again.
        if (key.equals(state[2]) && onAvailable != null) {
            onAvailable.run();
            return;
        }
        // The key is cleared before asking, so a refusal or a failed request leaves no earlier
        // acceptance for a later confirm to reuse.
        state[2] = "";
        result.setText("در حال بررسی ظرفیت…");
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.publicAccommodationAvailability(activity), response -> {
            // An answer that arrives while the activity is finishing is dropped.
            if (activity.isFinishing()) return;
            try {
                JSONObject root = new JSONObject(response);
                // Both status 1 and available 1 are needed; otherwise the server's message, or a
                // default one, is shown and the callback is not run.
                if (root.optInt("status") != 1 || root.optInt("available", 0) != 1) {
                    result.setText(root.optString("message", "این تاریخ‌ها ظرفیت خالی ندارد."));
                    return;
                }
                // Only an accepted answer records the key that lets the next confirm skip a second
                // request.
                state[2] = key;
                String text = PersianDateUi.faDigits(root.optInt("nights", 0) + " شب");
                double total = root.optDouble("total_price", 0);
                // The price is appended only when it is above zero, grouped by thousands with
                // DecimalFormat "#,###"; a missing total_price adds nothing.
                if (total > 0) text += " • مبلغ برآوردی: " + new DecimalFormat("#,###").format(total) + " تومان";
                result.setText(text);
                if (onAvailable != null) onAvailable.run();
            } catch (Exception e) {
                // A reply that does not parse shows a fixed text and never runs the callback.
                result.setText("پاسخ بررسی ظرفیت معتبر نیست");
            }
        }, error -> result.setText(NetworkErrorUi.message(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", String.valueOf(productId));
                params.put("business_id", String.valueOf(businessId));
                params.put("check_in", checkIn);
                params.put("check_out", checkOut);
                params.put("guests", String.valueOf(guests));
                return params;
            }
        };
        // Caching is off so every check reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }
}
