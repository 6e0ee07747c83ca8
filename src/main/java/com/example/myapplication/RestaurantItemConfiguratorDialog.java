/*
 * Shows a loading dialog while it posts the business and product ids to the item-options endpoint,
 * then builds a scrollable form from the JSON reply with a details text, a variant radio group,
 * add-on checkboxes, quantity and note fields, and a live total. show is the entry point, and
 * showLoaded runs only from its success callback when the status is 1. The refresh runnable and
 * the confirm handler both read the same views and the parsed Option lists, using each view's tag
 * as an index into those lists. On confirm, the validated choice goes to
 * ShoppingCartStore.addConfiguredRestaurant and the listener is notified.
 */
package com.example.myapplication;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.model.PublicProductItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RestaurantItemConfiguratorDialog {

    /**
     * Called after the item is stored in the cart and the form dialog is dismissed.
     */
    public interface Listener {
        void onAdded();
    }

    private RestaurantItemConfiguratorDialog() {}

    public static void show(Activity activity, RequestQueue queue, int businessId,
                            PublicProductItem product, Listener listener) {
        // A null activity, queue or product makes the call do nothing, with no dialog and no
        // request; listener may be null.
        if (activity == null || queue == null || product == null) return;

        LinearLayout loading = new LinearLayout(activity);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.setPadding(dp(activity, 24), dp(activity, 30), dp(activity, 24), dp(activity, 30));
        loading.addView(new ProgressBar(activity));
        TextView loadingText = new TextView(activity);
        loadingText.setText("در حال دریافت اندازه‌ها و افزودنی‌ها…");
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setPadding(0, dp(activity, 12), 0, 0);
        loading.addView(loadingText);
        AlertDialog loadingDialog = new AlertDialog.Builder(activity)
                .setTitle(product.name)
                .setView(loading)
                .setNegativeButton("انصراف", null)
                .create();
        loadingDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.restaurantItemOptions(activity), response -> {
            // A reply that arrives while the activity is finishing is ignored, so no form opens
            // for a closing screen.
            if (activity.isFinishing()) return;
            try {
                JSONObject root = new JSONObject(response);
                // Any status other than 1 shows the server's message, or a fixed fallback text
                // when the reply has none.
                if (root.optInt("status") != 1) {
                    loadingDialog.dismiss();
                    Toast.makeText(activity, root.optString("message", "دریافت انتخاب‌های غذا انجام نشد"), Toast.LENGTH_LONG).show();
                    return;
                }
                loadingDialog.dismiss();
                showLoaded(activity, businessId, product, root, listener);
            } catch (Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(activity, "پاسخ تنظیمات غذا معتبر نیست", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            loadingDialog.dismiss();
            NetworkErrorUi.show(activity, error);
        }) {
            // The ids are sent as form parameters in the POST body.
            @Override protected Map<String, String> getParams() {
                Map<String, String> body = new HashMap<>();
                body.put("business_id", String.valueOf(businessId));
                body.put("product_id", String.valueOf(product.id));
                return body;
            }
        };
        // Caching is off so each opening fetches current options and prices.
        request.setShouldCache(false);
        // Dismissing the loading dialog, including through its cancel button, cancels the request,
        // so a reply that is still pending never opens the form.
        loadingDialog.setOnDismissListener(d -> request.cancel());
        queue.add(request);
    }

    private static void showLoaded(Activity activity, int businessId, PublicProductItem product,
                                   JSONObject root, Listener listener) {
        DecimalFormat df = new DecimalFormat("#,###");
        // The unit price used when there are no variants is the reply's base_price, or the
        // product's effective price if that key is absent, and is never below zero.
        double basePrice = Math.max(0d, root.optDouble("base_price", product.effectivePrice()));
        ArrayList<Option> variants = parseOptions(root.optJSONArray("variants"), true);
        ArrayList<Option> addons = parseOptions(root.optJSONArray("addons"), false);
        // Modes are trimmed, and blanks and duplicates are dropped, so ["pickup", " pickup", ""]
        // becomes ["pickup"]; an absent or empty list falls back to the three defaults.
        ArrayList<String> serviceModes = new ArrayList<>();
        JSONArray modes = root.optJSONArray("service_modes");
        if (modes != null) {
            for (int i = 0; i < modes.length(); i++) {
                String mode = modes.optString(i, "").trim();
                if (!mode.isEmpty() && !serviceModes.contains(mode)) serviceModes.add(mode);
            }
        }
        if (serviceModes.isEmpty()) {
            serviceModes.add("delivery"); serviceModes.add("pickup"); serviceModes.add("dine_in");
        }

        ScrollView scroller = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(activity, 20), dp(activity, 8), dp(activity, 20), dp(activity, 18));
        scroller.addView(content);

        TextView details = new TextView(activity);
        String ingredients = root.optString("ingredients", "").trim();
        String spicy = root.optString("spicy_level", "").trim();
        String allergens = root.optString("allergens", "").trim();
        // Present detail parts are joined with newlines only between them, and the view is added
        // only if at least one part exists.
        StringBuilder info = new StringBuilder();
        if (!ingredients.isEmpty()) info.append("مواد تشکیل‌دهنده: ").append(ingredients);
        if (!spicy.isEmpty()) {
            if (info.length() > 0) info.append("\n");
            info.append("میزان تندی: ").append(spicy);
        }
        if (!allergens.isEmpty()) {
            if (info.length() > 0) info.append("\n");
            info.append("حساسیت غذایی: ").append(allergens);
        }
        // Preparation time appears only when it is positive; a missing key counts as 0.
        int prep = root.optInt("prep_minutes", 0);
        if (prep > 0) {
            if (info.length() > 0) info.append("\n");
            info.append("زمان آماده‌سازی تقریبی: ").append(prep).append(" دقیقه");
        }
        if (info.length() > 0) {
            details.setText(info.toString());
            details.setTextSize(12);
            details.setTextColor(0xFF607D8B);
            details.setLineSpacing(0, 1.15f);
            content.addView(details);
        }

        // The group is created even with no variants so refresh can query it; in that case it is
        // never added to the layout and reports no checked id.
        RadioGroup variantGroup = new RadioGroup(activity);
        variantGroup.setOrientation(LinearLayout.VERTICAL);
        if (!variants.isEmpty()) {
            addSectionTitle(activity, content, "اندازه / مدل", "یک گزینه را انتخاب کنید؛ قیمت هر اندازه مستقل است.");
            content.addView(variantGroup);
            // The last option marked default wins, and with none marked the first is checked;
            // defaults at indices 1 and 3 check index 3.
            int defaultIndex = 0;
            for (int i = 0; i < variants.size(); i++) {
                Option option = variants.get(i);
                RadioButton radio = new RadioButton(activity);
                // Each radio gets a unique id so the group can track the checked one, and its tag
                // holds its index in variants for price lookup.
                radio.setId(View.generateViewId());
                radio.setTag(i);
                radio.setText(option.name + "  •  " + df.format(option.price) + " تومان");
                radio.setTextSize(14);
                radio.setPadding(dp(activity, 4), dp(activity, 5), dp(activity, 4), dp(activity, 5));
                variantGroup.addView(radio);
                if (option.isDefault) defaultIndex = i;
            }
            ((RadioButton) variantGroup.getChildAt(defaultIndex)).setChecked(true);
        }

        ArrayList<CheckBox> addonChecks = new ArrayList<>();
        if (!addons.isEmpty()) {
            addSectionTitle(activity, content, "افزودنی‌ها", "اختیاری؛ هر مورد به قیمت همان آیتم اضافه می‌شود.");
            for (int i = 0; i < addons.size(); i++) {
                Option option = addons.get(i);
                CheckBox check = new CheckBox(activity);
                // The tag is the index into addons, read back by refresh and the confirm handler.
                check.setTag(i);
                // Free add-ons are listed without a price suffix.
                check.setText(option.name + (option.price > 0 ? "  + " + df.format(option.price) + " تومان" : ""));
                check.setTextSize(14);
                check.setPadding(dp(activity, 4), dp(activity, 4), dp(activity, 4), dp(activity, 4));
                addonChecks.add(check);
                content.addView(check);
            }
        }

        addSectionTitle(activity, content, "تعداد و توضیح", "توضیح کوتاه برای آشپزخانه اختیاری است؛ مثل «بدون پیاز».");
        EditText quantityInput = new EditText(activity);
        quantityInput.setHint("تعداد");
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityInput.setText("1");
        content.addView(quantityInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText noteInput = new EditText(activity);
        noteInput.setHint("توضیح برای آشپزخانه (اختیاری)");
        // The 300-character limit on the note is enforced only when the item is confirmed.
        noteInput.setMaxLines(3); noteInput.setMaxEms(300);
        content.addView(noteInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView total = new TextView(activity);
        total.setTextSize(17); total.setTypeface(null, Typeface.BOLD); total.setTextColor(0xFF17324D);
        total.setPadding(0, dp(activity, 14), 0, dp(activity, 4));
        content.addView(total);

        // Recomputes the shown total from quantity, selected variant and checked add-ons.
        Runnable[] refresh = new Runnable[1];
        // Empty or non-numeric quantity counts as 1, and values below 1 are raised to 1. The
        // checked variant's price replaces the base price and checked add-ons are added to it. For
        // example, a 120,000 variant with a 15,000 add-on at quantity 2 gives a unit of 135,000
        // and shows 270,000 with the per-item price.
        refresh[0] = () -> {
            int quantity = 1;
            // No upper bound is applied here, so the preview can show quantities that confirming
            // rejects; text too large for an int counts as 1.
            try { quantity = Math.max(1, Integer.parseInt(quantityInput.getText().toString().trim())); } catch (Exception ignored) {}
            double unit = basePrice;
            int checkedId = variantGroup.getCheckedRadioButtonId();
            if (checkedId != View.NO_ID) {
                Object tag = variantGroup.findViewById(checkedId) == null ? null : variantGroup.findViewById(checkedId).getTag();
                if (tag instanceof Integer) unit = variants.get((Integer) tag).price;
            }
            for (CheckBox check : addonChecks) {
                if (check.isChecked()) unit += addons.get((Integer) check.getTag()).price;
            }
            total.setText("جمع این انتخاب: " + df.format(quantity * unit) + " تومان" +
                    (quantity > 1 ? "  (هر عدد " + df.format(unit) + ")" : ""));
        };
        // Every input that affects the price re-runs refresh, so the total tracks each change.
        variantGroup.setOnCheckedChangeListener((group, checkedId) -> refresh[0].run());
        for (CheckBox check : addonChecks) check.setOnCheckedChangeListener((buttonView, isChecked) -> refresh[0].run());
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { refresh[0].run(); }
            @Override public void afterTextChanged(Editable s) {}
        });
        // Fills in the total before the user touches anything.
        refresh[0].run();

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("انتخاب «" + product.name + "»")
                .setView(scroller)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("افزودن به سفارش", null)
                .create();
        // The click handler is attached after the dialog is shown so it replaces the default one
        // that always dismisses; validation failures return early and keep the form open.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            int qty = 0;
            try { qty = Integer.parseInt(quantityInput.getText().toString().trim()); } catch (Exception ignored) {}
            // Unlike the preview, unparseable text is not defaulted here and must be an integer
            // from 1 to 100.
            if (qty < 1 || qty > 100) { quantityInput.setError("تعداد باید بین ۱ تا ۱۰۰ باشد"); return; }
            long variantId = 0; String variantName = ""; double unit = basePrice;
            // With variants present, one must be selected, and its id, name and price replace the
            // base values.
            if (!variants.isEmpty()) {
                int checked = variantGroup.getCheckedRadioButtonId();
                if (checked == View.NO_ID) { Toast.makeText(activity, "اندازه یا مدل را انتخاب کنید", Toast.LENGTH_SHORT).show(); return; }
                Option v = variants.get((Integer) variantGroup.findViewById(checked).getTag());
                variantId = v.id; variantName = v.name; unit = v.price;
            }
            ArrayList<Long> addonIds = new ArrayList<>();
            ArrayList<String> addonNames = new ArrayList<>();
            for (CheckBox check : addonChecks) {
                if (!check.isChecked()) continue;
                Option a = addons.get((Integer) check.getTag());
                // An add-on without a positive id still adds its name and price but is left out of
                // the id list.
                if (a.id > 0) addonIds.add(a.id);
                addonNames.add(a.name); unit += a.price;
            }
            String note = noteInput.getText() == null ? "" : noteInput.getText().toString().trim();
            // The note is checked after trimming, so surrounding spaces do not count toward 300.
            if (note.length() > 300) { noteInput.setError("حداکثر ۳۰۰ نویسه"); return; }
            // Builds a one-line description from the variant, add-on names joined with "، " and
            // the note, with " • " between the parts that are present; it is empty when none are.
            StringBuilder summary = new StringBuilder();
            if (!variantName.isEmpty()) summary.append("اندازه: ").append(variantName);
            if (!addonNames.isEmpty()) {
                if (summary.length() > 0) summary.append(" • ");
                summary.append("افزودنی: ").append(TextUtils.join("، ", addonNames));
            }
            if (!note.isEmpty()) {
                if (summary.length() > 0) summary.append(" • ");
                summary.append("یادداشت: ").append(note);
            }
            // unit is the price of one item, variant or base plus add-ons, and qty is passed
            // separately.
            ShoppingCartStore.addConfiguredRestaurant(activity, businessId, product, variantId, variantName,
                    addonIds, addonNames, serviceModes, unit, summary.toString(), note, qty);
            dialog.dismiss();
            Toast.makeText(activity, "به سفارش غذا اضافه شد", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onAdded();
        }));
        dialog.show();
    }

    /**
     * Skips entries that are not objects or have blank names. A missing id becomes 0 and a price
     * below zero becomes 0. is_default is read only when withDefault is true, so add-ons are never
     * default.
     */
    private static ArrayList<Option> parseOptions(JSONArray array, boolean withDefault) {
        ArrayList<Option> result = new ArrayList<>();
        if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) continue;
            String name = object.optString("name", "").trim();
            if (name.isEmpty()) continue;
            result.add(new Option(object.optLong("id", 0), name,
                    Math.max(0d, object.optDouble("price", 0d)),
                    withDefault && object.optInt("is_default", 0) == 1));
        }
        return result;
    }

    /**
     * Appends a bold heading and then a small grey hint, in that order, to the parent.
     */
    private static void addSectionTitle(Activity activity, LinearLayout parent,
                                        String title, String description) {
        TextView heading = new TextView(activity);
        heading.setText(title); heading.setTextSize(15); heading.setTypeface(null, Typeface.BOLD);
        heading.setTextColor(0xFF17324D); heading.setPadding(0, dp(activity, 16), 0, 0);
        parent.addView(heading);
        TextView hint = new TextView(activity);
        hint.setText(description); hint.setTextSize(11); hint.setTextColor(0xFF78909C);
        hint.setPadding(0, dp(activity, 3), 0, dp(activity, 4));
        parent.addView(hint);
    }

    /**
     * Converts density-independent pixels to pixels and rounds the result, so 24 at density 2.75
     * gives 66.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Immutable parsed option shared by variants and add-ons.
     */
    private static final class Option {
        final long id; final String name; final double price; final boolean isDefault;
        Option(long id, String name, double price, boolean isDefault) {
            this.id = id; this.name = name; this.price = price; this.isDefault = isDefault;
        }
    }
}
