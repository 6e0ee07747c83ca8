/*
 * Lets a signed-in storefront user send a request about one catalog item to its business. onCreate
 * stops early when the session is not connected or the extras lack positive ids. Otherwise it
 * stores the extras and the session's username and api_key in fields, and shows either a quantity
 * field or the action and contact spinners, depending on the item type. It also wires the date
 * picker and starts the payment-choice controller. submit() validates the form in a fixed order,
 * builds the POST parameters from those fields and the views, and sends them once the payment
 * choice is ready. A success dialog shows the tracking number and then closes the screen.
 */
package com.example.myapplication;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.databinding.Pv5ActivityCustomerRequestBinding;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sends a request about one product or service to its business (public/request_create.php).
 * Real-estate and vehicle items ask what the customer wants and how to be contacted instead of a
 * quantity.
 */
public class CustomerRequestActivity extends BaseActivity {

    /**
     * The selected label text itself is what gets sent as request_action, so changing these
     * strings changes what the business receives.
     */
    private static final String[] REAL_ESTATE_ACTIONS = {"هماهنگی بازدید", "استعلام قیمت و شرایط", "مشاوره"};
    private static final String[] VEHICLE_ACTIONS = {"هماهنگی بازدید", "کارشناسی", "استعلام قیمت و شرایط"};
    /**
     * Sent as preferred_contact by its label text, like the action options.
     */
    private static final String[] CONTACT_METHODS = {"تماس تلفنی", "پیامک", "فرقی ندارد"};

    private Pv5ActivityCustomerRequestBinding binding;
    private RequestQueue queue;
    private SecurePaymentChoiceController securePaymentChoice;

    private int businessId;
    private int itemId;
    /**
     * Holds only "product" or "service"; onCreate maps anything else to "product".
     */
    private String requestType = "product";
    private String catalogItemType = "";
    /**
     * Forwarded unchanged as unit_price; it is 0 when the extra is missing.
     */
    private double unitPrice;
    /**
     * True for real_estate and vehicle items; it switches the visible fields and fixes the
     * quantity at 1.
     */
    private boolean specialized;
    private String username = "";
    private String apiKey = "";
    /**
     * Stays empty unless a date is picked, and is sent empty in that case.
     */
    private String preferredDate = "";
    /**
     * Empty until the first submit that passes validation; it is then reused for every later send
     * from this screen.
     */
    private String clientToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected session the login flow is started and this screen closes before
        // anything is inflated.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            finish();
            return;
        }
        binding = Pv5ActivityCustomerRequestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        queue = ParvazRequestQueue.get(this);

        businessId = getIntent().getIntExtra("business_id", 0);
        itemId = getIntent().getIntExtra("item_id", 0);
        // Any request_type other than "service", including a missing one, is treated as "product".
        requestType = "service".equals(getIntent().getStringExtra("request_type")) ? "service" : "product";
        catalogItemType = PlainViews.clean(getIntent().getStringExtra("catalog_item_type"));
        unitPrice = getIntent().getDoubleExtra("unit_price", 0);
        // Missing id extras default to 0, so they fail this check and the screen closes with a
        // message.
        if (businessId <= 0 || itemId <= 0) {
            Toast.makeText(this, "اطلاعات درخواست کامل نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The stored username and api_key are read once here and sent with the request in
        // submit().
        SharedPreferences prefs = StorefrontSession.user(this);
        username = PlainViews.clean(prefs.getString("username", ""));
        apiKey = PlainViews.clean(prefs.getString("api_key", ""));

        binding.pv5Toolbar.setNavigationOnClickListener(v -> finish());
        binding.pv5TxtBusinessName.setText(PlainViews.clean(getIntent().getStringExtra("business_name")));
        binding.pv5TxtItemName.setText(PlainViews.clean(getIntent().getStringExtra("item_name")));
        specialized = "real_estate".equals(catalogItemType) || "vehicle".equals(catalogItemType);
        // A service gets the service title whatever its catalog type; otherwise real estate,
        // vehicle or plain goods decide the title.
        binding.pv5TxtRequestType.setText("service".equals(requestType) ? "درخواست خدمت"
                : "real_estate".equals(catalogItemType) ? "درخواست درباره ملک"
                : "vehicle".equals(catalogItemType) ? "درخواست درباره خودرو" : "درخواست کالا");
        // What the customer wants and how to be contacted are asked only about a property or a
        // vehicle; every other item asks for a quantity.
        binding.pv5SpinnerRequestAction.setVisibility(specialized ? View.VISIBLE : View.GONE);
        binding.pv5SpinnerPreferredContact.setVisibility(specialized ? View.VISIBLE : View.GONE);
        binding.pv5LayoutQuantity.setVisibility(specialized ? View.GONE : View.VISIBLE);
        binding.pv5Toolbar.setTitle("ثبت درخواست");
        binding.pv5EdtQuantity.setHint("تعداد");
        binding.pv5EdtPreferredDate.setHint("تاریخ ترجیحی (اختیاری)");
        binding.pv5EdtCustomerName.setHint("نام و نام خانوادگی");
        binding.pv5EdtCustomerMobile.setHint("شماره موبایل");
        binding.pv5EdtCustomerAddress.setHint("نشانی (اختیاری)");
        binding.pv5EdtCustomerNote.setHint("توضیحات (اختیاری)");
        binding.pv5BtnSubmit.setText("ثبت درخواست");
        // Vehicles get the vehicle list; every other item gets the real-estate list, which stays
        // hidden unless the item is specialized.
        setOptions(binding.pv5SpinnerRequestAction,
                "vehicle".equals(catalogItemType) ? VEHICLE_ACTIONS : REAL_ESTATE_ACTIONS);
        setOptions(binding.pv5SpinnerPreferredContact, CONTACT_METHODS);
        // Quantity starts at 1; specialized items never read this field.
        binding.pv5EdtQuantity.setText("1");
        // The mobile number is prefilled from the saved session so most users can submit without
        // typing it.
        binding.pv5EdtCustomerMobile.setText(PlainViews.clean(prefs.getString("mobile", "")));

        // The date field only opens the picker; the Gregorian value is kept for the server.
        binding.pv5EdtPreferredDate.setFocusable(false);
        // The picker reopens on the previously chosen date and writes the Gregorian value to
        // preferredDate and the Persian text to the field.
        binding.pv5EdtPreferredDate.setOnClickListener(v -> PersianDateUi.showPicker(this, preferredDate,
                PersianDateUi.todayGregorianIso(), (gregorian, persian) -> {
                    preferredDate = gregorian;
                    binding.pv5EdtPreferredDate.setText(persian);
                }));

        // The payment type is "service" for services, otherwise the catalog type, falling back to
        // "product" when that is empty; a vehicle product passes "vehicle".
        securePaymentChoice = new SecurePaymentChoiceController(this, queue,
                binding.pv5IncludeSecurePaymentChoice.getRoot(), businessId,
                "service".equals(requestType) ? "service" : catalogItemType.isEmpty() ? "product" : catalogItemType,
                null);
        securePaymentChoice.load();
        binding.pv5BtnSubmit.setOnClickListener(v -> submit());
    }

    private void setOptions(Spinner spinner, String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Checks run in order (name, mobile, quantity, payment), and only the first failure is
     * reported.
     */
    private void submit() {
        String name = text(binding.pv5EdtCustomerName);
        String mobile = normalizeMobile(text(binding.pv5EdtCustomerMobile));
        int quantity;
        try {
            // Specialized items skip parsing and use 1; other quantities have their digits
            // normalized first, so Persian "۳" parses as 3, and anything unparsable becomes 0.
            quantity = specialized ? 1 : Integer.parseInt(normalizeDigits(text(binding.pv5EdtQuantity)));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (name.isEmpty()) {
            invalid(binding.pv5EdtCustomerName, "نام و نام خانوادگی را وارد کنید");
            return;
        }
        // After normalizing, the number must be exactly 11 characters starting with "09"; "+98"
        // followed by ten digits passes as "0" plus those ten digits.
        if (mobile.length() != 11 || !mobile.startsWith("09")) {
            invalid(binding.pv5EdtCustomerMobile, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود");
            return;
        }
        if (quantity < 1) {
            invalid(binding.pv5EdtQuantity, "تعداد را درست وارد کنید");
            return;
        }
        if (!securePaymentChoice.isReadyForSubmit()) {
            showMessage(securePaymentChoice.needsBuyerChoice()
                    ? "لطفاً روش پرداخت را انتخاب کنید" : "روش پرداخت هنوز آماده نیست؛ چند لحظه دیگر دوباره تلاش کنید");
            return;
        }
        // Kept across failures, so resending the same form cannot create a second request.
        if (clientToken.isEmpty()) clientToken = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("api_key", apiKey);
        params.put("business_id", String.valueOf(businessId));
        params.put("request_type", requestType);
        params.put("catalog_item_type", catalogItemType);
        params.put("item_id", String.valueOf(itemId));
        params.put("quantity", String.valueOf(quantity));
        params.put("unit_price", String.valueOf(unitPrice));
        params.put("customer_name", name);
        params.put("customer_mobile", mobile);
        params.put("customer_address", text(binding.pv5EdtCustomerAddress));
        params.put("customer_note", text(binding.pv5EdtCustomerNote));
        params.put("preferred_date", preferredDate);
        // The two spinner values are sent only for property and vehicle items, as the selected
        // label text.
        if (specialized) {
            params.put("request_action", String.valueOf(binding.pv5SpinnerRequestAction.getSelectedItem()));
            params.put("preferred_contact", String.valueOf(binding.pv5SpinnerPreferredContact.getSelectedItem()));
        }
        params.put("secure_payment_choice", securePaymentChoice.getChoice());
        params.put("client_token", clientToken);

        // The progress view appears and the button is disabled, so a second tap cannot send while
        // a request is in flight.
        setLoading(true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.publicRequestCreate(this),
                response -> {
                    // A reply that comes after the user has left shows no dialog on the closed screen.
                    if (isFinishing() || isDestroyed()) return;
                    setLoading(false);
                    try {
                        JSONObject res = new JSONObject(response);
                        // A refusal shows the server's message; the button is enabled again and
                        // the same client token is kept for a retry.
                        if (res.optInt("status") != 1) {
                            showMessage(res.optString("message", "ثبت درخواست انجام نشد"));
                            return;
                        }
                        // The dialog cannot be cancelled, so its OK button is the only way to
                        // close it, and that also closes the screen; request_id shows as 0 when
                        // absent.
                        new GlassAlertDialog.Builder(this)
                                .setTitle("درخواست ثبت شد")
                                .setMessage(res.optString("message", "درخواست شما برای کسب‌وکار ارسال شد.")
                                        + "\nشماره پیگیری: " + PersianDateUi.faDigits(String.valueOf(res.optLong("request_id"))))
                                .setCancelable(false)
                                .setPositiveButton("باشه", (d, w) -> finish())
                                .show();
                    } catch (Exception e) {
                        // A reply that does not parse leaves the screen open with the form intact.
                        showMessage("پاسخ سرور قابل پردازش نیست");
                    }
                },
                error -> {
                    // Failures re-enable the button and leave error reporting to NetworkErrorUi.
                    setLoading(false);
                    NetworkErrorUi.show(this, error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The map is built in full before the request is queued and is returned unchanged.
                return params;
            }
        };
        // Caching is turned off for this POST.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void setLoading(boolean loading) {
        binding.pv5Progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.pv5BtnSubmit.setEnabled(!loading);
    }

    /**
     * The error is set and focus moves to that field, so the user lands on what needs fixing.
     */
    private void invalid(TextInputEditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }

    private void showMessage(String message) {
        new GlassAlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    private static String text(TextInputEditText field) {
        // A null Editable reads as an empty string, and other text is trimmed.
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    private static String normalizeMobile(String value) {
        String result = normalizeDigits(value).replace(" ", "").replace("-", "");
        // "98" counts as a country prefix only when the whole value has 12 digits, i.e. 98 plus
        // ten digits, so other numbers that start with 98 are left as they are.
        if (result.startsWith("+98")) result = "0" + result.substring(3);
        else if (result.startsWith("98") && result.length() == 12) result = "0" + result.substring(2);
        return result;
    }

    /** Persian and Arabic-Indic digits become ASCII. */
    private static String normalizeDigits(String value) {
        // A null value becomes an empty string before digits are replaced.
        String result = value == null ? "" : value.trim();
        String persian = "۰۱۲۳۴۵۶۷۸۹";
        String arabic = "٠١٢٣٤٥٦٧٨٩";
        // The digit at position i in each script string maps to ASCII '0' + i, so both Persian and
        // Arabic-Indic digits become 0 to 9.
        for (int i = 0; i < 10; i++) {
            result = result.replace(persian.charAt(i), (char) ('0' + i));
            result = result.replace(arabic.charAt(i), (char) ('0' + i));
        }
        return result;
    }
}
