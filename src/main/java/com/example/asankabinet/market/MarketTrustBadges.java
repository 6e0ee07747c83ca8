/*
 * Adds a verification row and a short text summary to a given container, from a verification JSON
 * object that may be null. Icons for identity, business licence and enamad appear only when the
 * data is marked known. Each icon, and the summary text, opens VerificationDetailsActivity with
 * the name, the data and a type key.
 */
package com.example.asankabinet.market;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.asankabinet.R;

import org.json.JSONObject;

final class MarketTrustBadges {
    private static int dp(Context c, int v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }
    /**
     * Each icon is a 38×36 dp tappable image. Its content description adds a "view details" suffix
     * to the title for accessibility.
     */
    private static void icon(LinearLayout row, int drawable, String title, String type, String name, JSONObject data) {
        Context c = row.getContext();
        ImageView image = new ImageView(c);
        image.setImageResource(drawable);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int p = dp(c, 5);
        image.setPadding(p, p, p, p);
        image.setContentDescription(title + "؛ مشاهده جزئیات");
        image.setOnClickListener(v -> VerificationDetailsActivity.open(c, name, data, true, type));
        row.addView(image, new LinearLayout.LayoutParams(dp(c, 38), dp(c, 36)));
    }

    static void bind(LinearLayout root, String name, JSONObject data) {
        Context c = root.getContext();
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
        root.addView(row);
        // Null data or a known flag other than 1 makes every flag false, so only the unknown icon
        // is shown.
        boolean known = data != null && data.optInt("known") == 1;
        boolean identity = known && data.optInt("identity") == 1;
        boolean business = known && data.optInt("license") == 1;
        boolean enamad = known && data.optInt("enamad") == 1;
        if (identity) icon(row, R.drawable.ic_people_verify_identity, "احراز هویت تأییدشده", "identity", name, data);
        if (business) icon(row, R.drawable.ic_people_verify_business, "مجوز فعالیت تأییدشده", "business", name, data);
        if (enamad) icon(row, R.drawable.enamad_logo, "اینماد ثبت\u200cشده", "enamad", name, data);
        // Exactly one of these two fallback icons appears when no positive flag is set.
        if (known && !identity && !business && !enamad) icon(row, R.drawable.ic_people_verify_none, "بدون تأییدیه فعال", "none", name, data);
        if (!known) icon(row, R.drawable.ic_verify_unknown, "وضعیت مدارک نامشخص", "none", name, data);
        TextView text = new TextView(c);
        text.setTextSize(13);
        // The summary covers identity and licence only. Enamad appears only as an icon.
        text.setText(known
                ? "احراز هویت: " + (identity ? "تأیید شده" : "تأییدیه فعال ثبت نشده")
                        + "\nمجوز فعالیت: " + (business ? "تأیید شده" : "تأییدیه فعال ثبت نشده")
                : "وضعیت تأییدیه\u200cها قابل استعلام نیست");
        // Tapping the text always opens the details with the "business" type, whatever the flags
        // are.
        text.setOnClickListener(v -> VerificationDetailsActivity.open(c, name, data, true, "business"));
        root.addView(text);
    }
}
