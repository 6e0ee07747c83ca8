/*
 * Lets a signed-in user pick a date, see the free start times for one service and book one of
 * them. onCreate checks the session and the id, builds the screen and loads today. Each date pick
 * runs loadSlots again, which clears the list and fetches availability for the date it captures.
 * slotsFrom turns the reply into calculator input and returns the free slots, and renderSlots adds
 * one button per slot that leads through confirmBooking to submitBooking. selectedDate is the
 * shared state, and replies for a date no longer selected are ignored.
 */
package com.example.myapplication;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.booking.BookingSlotCalculator;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Books a time for one service: the day's working intervals and existing bookings come from
 * services/availability.php, the free start times are computed here by BookingSlotCalculator, and
 * the chosen time is sent to services/booking_create.php.
 */
public class ServiceBookingActivity extends BaseActivity {

    private RequestQueue queue;
    private int serviceId;
    private String serviceName = "";
    private String username = "";
    private String apiKey = "";
    /**
     * Holds the Gregorian date string that PersianDateUi returns; the picker and both requests use
     * it.
     */
    private String selectedDate = "";

    private MaterialButton btnDate;
    private TextView txtStatus;
    private LinearLayout layoutSlots;
    private EditText edtNote;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users without a session are sent to login, and this screen closes.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }
        serviceId = getIntent().getIntExtra("service_id", 0);
        serviceName = PlainViews.clean(getIntent().getStringExtra("service_name"));
        // A missing service_id reads as 0 and closes the screen here.
        if (serviceId <= 0) {
            Toast.makeText(this, "شناسه خدمت معتبر نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        SharedPreferences prefs = StorefrontSession.user(this);
        username = PlainViews.clean(prefs.getString("username", ""));
        apiKey = PlainViews.clean(prefs.getString("api_key", ""));
        queue = ParvazRequestQueue.get(this);

        LinearLayout root = PlainViews.screen(this);
        PlainViews.text(root, "رزرو زمان: " + serviceName, 18, true);
        // The picker opens on the current selection; a pick stores the Gregorian value and reloads
        // the slots.
        btnDate = PlainViews.button(root, "", v -> PersianDateUi.showPicker(this, selectedDate,
                PersianDateUi.todayGregorianIso(), (gregorian, persian) -> {
                    selectedDate = gregorian;
                    loadSlots();
                }));
        progress = new ProgressBar(this);
        root.addView(progress);
        txtStatus = PlainViews.text(root, "", 14, false);
        layoutSlots = new LinearLayout(this);
        layoutSlots.setOrientation(LinearLayout.VERTICAL);
        root.addView(layoutSlots);
        edtNote = PlainViews.field(root, "توضیحات برای ارائه‌دهنده (اختیاری)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Set after the views exist, because loadSlots writes to btnDate, txtStatus and
        // layoutSlots.
        selectedDate = PersianDateUi.todayGregorianIso();
        loadSlots();
    }

    private void loadSlots() {
        btnDate.setText("تاریخ: " + PersianDateUi.formatDateLong(selectedDate));
        // Old slot buttons are removed at once, so times from the previous day cannot be tapped
        // while loading.
        layoutSlots.removeAllViews();
        txtStatus.setText("");
        progress.setVisibility(View.VISIBLE);
        // The date is captured, so a reply for a day no longer selected is dropped.
        final String date = selectedDate;
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.serviceAvailability(this), response -> {
            // A stale reply leaves progress as it is, because a newer request for the current date
            // is still pending.
            if (!date.equals(selectedDate)) return;
            progress.setVisibility(View.GONE);
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status") != 1) {
                    txtStatus.setText(root.optString("message", "دریافت زمان‌های خالی انجام نشد"));
                    return;
                }
                renderSlots(slotsFrom(root));
            } catch (Exception e) {
                txtStatus.setText("پاسخ سرور قابل پردازش نیست");
            }
        }, error -> {
            if (!date.equals(selectedDate)) return;
            progress.setVisibility(View.GONE);
            txtStatus.setText(NetworkErrorUi.message(error, "ارتباط با سرور برقرار نشد"));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("service_id", String.valueOf(serviceId));
                params.put("date", date);
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * A closed day ("is_closed" 1) or a day without intervals gives no slots. Interval and booking
     * fields map one to one onto the calculator's classes.
     */
    static List<BookingSlotCalculator.AvailableSlot> slotsFrom(JSONObject root) {
        List<BookingSlotCalculator.WorkInterval> intervals = new ArrayList<>();
        List<BookingSlotCalculator.BookedSlot> booked = new ArrayList<>();
        // A closed day leaves work null, so no intervals are added and no slots can come out.
        JSONArray work = root.optInt("is_closed", 0) == 1 ? null : root.optJSONArray("intervals");
        for (int i = 0; work != null && i < work.length(); i++) {
            JSONObject o = work.optJSONObject(i);
            if (o == null) continue;
            // A missing slot_interval_minutes or capacity_override reaches the calculator as 0.
            intervals.add(new BookingSlotCalculator.WorkInterval(o.optString("start_time"),
                    o.optString("end_time"), o.optInt("slot_interval_minutes", 0),
                    o.optInt("capacity_override", 0)));
        }
        JSONArray bookings = root.optJSONArray("bookings");
        for (int i = 0; bookings != null && i < bookings.length(); i++) {
            JSONObject o = bookings.optJSONObject(i);
            if (o == null) continue;
            // A booking without slot_no counts as slot 1.
            booked.add(new BookingSlotCalculator.BookedSlot(o.optString("start_time"),
                    o.optString("end_time"), o.optInt("slot_no", 1), o.optString("status")));
        }
        // Missing values default to 30 minutes of duration, buffers of 0 and a capacity of 1.
        return BookingSlotCalculator.calculate(intervals, booked,
                root.optInt("duration_minutes", 30), root.optInt("buffer_before_minutes", 0),
                root.optInt("buffer_after_minutes", 0), root.optInt("capacity", 1));
    }

    private void renderSlots(List<BookingSlotCalculator.AvailableSlot> slots) {
        // Cleared again so that only this reply's slots are shown.
        layoutSlots.removeAllViews();
        txtStatus.setText(slots.isEmpty()
                ? "برای این روز زمان خالی وجود ندارد؛ روز دیگری را انتخاب کنید."
                : "یکی از زمان‌های خالی را انتخاب کنید:");
        for (BookingSlotCalculator.AvailableSlot slot : slots) {
            // Example label: "09:00 تا 09:30 • 2 ظرفیت خالی", after the digits pass through
            // faDigits.
            PlainViews.button(layoutSlots, PersianDateUi.faDigits(slot.startTime + " تا " + slot.endTime
                    + " • " + slot.remainingCapacity + " ظرفیت خالی"), v -> confirmBooking(slot));
        }
    }

    private void confirmBooking(BookingSlotCalculator.AvailableSlot slot) {
        new GlassAlertDialog.Builder(this)
                .setTitle("تأیید رزرو")
                .setMessage(serviceName + "\n" + PersianDateUi.formatDateLong(selectedDate) + "، ساعت "
                        + PersianDateUi.faDigits(slot.startTime + " تا " + slot.endTime))
                .setPositiveButton("ثبت رزرو", (d, w) -> submitBooking(slot))
                .setNegativeButton("انصراف", null)
                .show();
    }

    private void submitBooking(BookingSlotCalculator.AvailableSlot slot) {
        progress.setVisibility(View.VISIBLE);
        // The date and note are captured at submit time, so later changes do not alter this
        // request.
        final String date = selectedDate;
        final String note = edtNote.getText().toString().trim();
        // One token per submission, so a Volley retry cannot book the same time twice.
        final String operationToken = UUID.randomUUID().toString().replace("-", "");
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.serviceBookingCreate(this), response -> {
            progress.setVisibility(View.GONE);
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status") != 1) {
                    // The time may have been taken meanwhile, so the day is loaded again.
                    showMessage(root.optString("message", "رزرو ثبت نشد"));
                    // Reloads the currently selected date, which may differ from the booked one.
                    loadSlots();
                    return;
                }
                // The dialog cannot be cancelled, so the only way out is its button, which closes
                // the screen. Without a server message, the text depends on whether booking_status
                // is "confirmed".
                new GlassAlertDialog.Builder(this)
                        .setTitle("رزرو ثبت شد")
                        .setMessage(root.optString("message", "confirmed".equals(root.optString("booking_status"))
                                ? "رزرو شما تأیید شد." : "درخواست رزرو ثبت شد و پس از تأیید ارائه‌دهنده قطعی می‌شود."))
                        .setCancelable(false)
                        .setPositiveButton("باشه", (d, w) -> finish())
                        .show();
            } catch (Exception e) {
                // An unparsable reply does not reload the slots, so the old list stays.
                showMessage("پاسخ سرور قابل پردازش نیست");
            }
        }, error -> {
            progress.setVisibility(View.GONE);
            // A network failure also leaves the shown slots in place.
            NetworkErrorUi.show(this, error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("service_id", String.valueOf(serviceId));
                params.put("booking_date", date);
                params.put("start_time", slot.startTime);
                params.put("end_time", slot.endTime);
                // Sends the number that getFirstFreeSlotNo gives for this slot.
                params.put("slot_no", String.valueOf(slot.getFirstFreeSlotNo()));
                params.put("customer_note", note);
                params.put("operation_token", operationToken);
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * A new map on each call, so the callers' extra keys never mix between requests.
     */
    private Map<String, String> authParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("api_key", apiKey);
        return params;
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
