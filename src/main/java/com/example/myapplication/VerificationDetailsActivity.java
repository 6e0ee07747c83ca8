/*
 * Builds, entirely in code, a right-to-left screen that explains which verification checks a
 * person or business profile has passed. A caller starts it through open, which packs a display
 * name, the badges JSON as a string, a business flag and an optional focus key into the intent.
 * onCreate reads these back, turns the badge fields into a list of Check records and counts the
 * confirmed ones. It then lays out a summary card, grouped check rows and two fixed notice panels
 * inside a scroll view. The helpers dp, bg, label, gap, chip and column create every view and
 * share no state beyond the activity itself.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationDetailsActivity extends Activity {
    private static final int INK = 0xFF182D43;
    private static final int MUTED = 0xFF556779;
    private static final int GREY = 0xFF778596;
    private static final int BLUE = 0xFF2563EB;
    private static final int RED = 0xFFCB3036;
    private static final int OUTLINE = 0xFFE3E9F0;

    /**
     * A null badges object is sent as "{}", so onCreate parses an empty object and every check
     * shows as unapproved. A null focus highlights no row, because key.equals(null) is false.
     */
    public static void open(Context context, String name, JSONObject badges,
            boolean business, String focus) {
        Intent intent = new Intent(context, VerificationDetailsActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("badges", badges == null ? "{}" : badges.toString());
        intent.putExtra("business", business);
        intent.putExtra("focus", focus);
        context.startActivity(intent);
    }

    /**
     * Immutable description of one verification row. key is compared with the focus extra and with
     * "enamad" for the logo rule. approved is the badge result computed in onCreate, icon is a
     * drawable resource id, and color tints the icon when the check is active.
     */
    private static final class Check {
        final String key;
        final String title;
        final String description;
        final int icon;
        final int color;
        final boolean approved;
        Check(String key, String title, String description,
                int icon, int color, boolean approved) {
            this.key = key;
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.color = color;
            this.approved = approved;
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. For
     * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * radius is given in dp. A stroke value of 0 means no border, so a fully transparent border
     * colour can't be requested.
     */
    private GradientDrawable bg(int fill, int radius, int stroke) {
        GradientDrawable value = new GradientDrawable();
        value.setColor(fill);
        value.setCornerRadius(dp(radius));
        if (stroke != 0) value.setStroke(dp(1), stroke);
        return value;
    }

    /**
     * Every label is right-aligned with right-to-left text direction, and null text is shown as
     * empty. size is passed to setTextSize(int), which treats it as sp.
     */
    private TextView label(String text, int size, int color, boolean bold) {
        TextView value = new TextView(this);
        value.setText(text == null ? "" : text);
        value.setTextSize(size);
        value.setTextColor(color);
        value.setTextDirection(View.TEXT_DIRECTION_RTL);
        value.setGravity(Gravity.RIGHT);
        if (bold) value.setTypeface(null, Typeface.BOLD);
        return value;
    }

    /**
     * Adds a spacer 1 px wide and height dp tall to the vertical parent.
     */
    private void gap(LinearLayout parent, int height) {
        View value = new View(this);
        parent.addView(value, new LinearLayout.LayoutParams(1, dp(height)));
    }

    /**
     * The 30 dp corner radius is larger than half the padded height of a 12-size line, so the chip
     * renders as a pill.
     */
    private TextView chip(String text, int color, int fill) {
        TextView value = label(text, 12, color, true);
        value.setGravity(Gravity.CENTER);
        value.setPadding(dp(10), dp(5), dp(10), dp(5));
        value.setBackground(bg(fill, 30, 0));
        return value;
    }

    private LinearLayout column() {
        LinearLayout value = new LinearLayout(this);
        value.setOrientation(LinearLayout.VERTICAL);
        value.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return value;
    }

    /**
     * A negative count drops the count line and adds a 9 dp gap instead, which roughly matches the
     * count line's bottom padding.
     */
    private void heading(LinearLayout parent, String title, int count) {
        parent.addView(label(title, 16, INK, true));
        if (count >= 0) {
            TextView value = label(count + " مورد", 12, MUTED, false);
            value.setPadding(0, dp(3), 0, dp(9));
            parent.addView(value);
        } else {
            gap(parent, 9);
        }
    }

    /**
     * True only when the flag passed in is true and the key is "enamad". addCheck passes its
     * active value here, so the logo shows only for an active enamad check.
     */
    private boolean businessLogoAvailable(Check check, boolean business) {
        return business && "enamad".equals(check.key);
    }

    /**
     * Here approved means the status could be looked up at all (known in onCreate); it is separate
     * from check.approved. Each row has one of three states: not queryable (red, generic "none"
     * icon), active (the check's own colour and icon), or registered but inactive (grey). For
     * example, approved=true with check.approved=false gives a grey-tinted check icon and a grey
     * chip.
     */
    private void addCheck(LinearLayout parent, Check check, boolean approved,
            boolean focused) {
        boolean active = approved && check.approved;
        int logoColor = !approved ? RED : active ? check.color : GREY;
        LinearLayout row = new LinearLayout(this);
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.TOP);
        row.setPadding(dp(13), dp(14), dp(13), dp(14));
        row.setBackground(bg(focused ? 0xFFEFF6FF : 0xFFF7F9FC,
                16, focused ? BLUE : OUTLINE));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = dp(10);
        parent.addView(row, rowParams);

        ImageView logo = new ImageView(this);
        boolean businessLogo = businessLogoAvailable(check, active);
        logo.setImageResource(businessLogo
                ? R.drawable.pv5_enamad_logo
                : approved ? check.icon : R.drawable.pv5_ic_people_verify_none);
        // The enamad logo keeps its own colours, so only the other icons are tinted.
        if (!businessLogo) logo.setColorFilter(logoColor);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription(check.title);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                dp(businessLogo ? 64 : 28), dp(businessLogo ? 64 : 28));
        // In a right-to-left row the logo sits on the right, so a left margin separates it from
        // the text column.
        logoParams.leftMargin = dp(11);
        row.addView(logo, logoParams);

        LinearLayout texts = column();
        // Zero width with weight 1 lets the text column take all the width the logo leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        texts.addView(label(check.title, 15, INK, true));
        gap(texts, 7);
        String status = !approved ? "وضعیت قابل استعلام نیست"
                : active ? "تأییدیه فعال" : "تأییدیه فعال ثبت نشده";
        TextView chip = chip(status,
                !approved ? RED : active ? 0xFF126345 : 0xFF637284,
                !approved ? 0xFFFEE9EA : active ? 0xFFE1F5EC : 0xFFE9EEF3);
        LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chipParams.gravity = Gravity.RIGHT;
        texts.addView(chip, chipParams);
        gap(texts, 8);
        String description = !approved
                ? "وضعیت این مدرک از اطلاعات دریافتی قابل استعلام نیست. این پیام به معنای رد مدرک نیست."
                : active ? check.description
                : "برای این مورد تأییدیه فعال در اطلاعات پرواز ثبت نشده است.";
        texts.addView(label(description, 13, MUTED, false));
        // Puts title, status and description into one description so a screen reader announces the
        // whole row at once.
        row.setContentDescription(check.title + "، " + status + ". " + description);
    }

    private void infoPanel(LinearLayout parent, String title, String body,
            int fill, int stroke) {
        LinearLayout panel = column();
        panel.setPadding(dp(15), dp(14), dp(15), dp(14));
        panel.setBackground(bg(fill, 17, stroke));
        parent.addView(panel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        panel.addView(label(title, 15, INK, true));
        gap(panel, 7);
        panel.addView(label(body, 13, MUTED, false));
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // If the badges extra fails to parse, the fallback is an empty object, and every check
        // reads as unapproved.
        boolean business = getIntent().getBooleanExtra("business", false);
        String focus = getIntent().getStringExtra("focus");
        JSONObject badges;
        try {
            badges = new JSONObject(getIntent().getStringExtra("badges"));
        } catch (Exception ignored) {
            badges = new JSONObject();
        }

        // For a business, status is known only when "known" equals 1. For a person, the presence
        // of an "identity" key is enough. For example, {"identity":0} gives known=true and
        // identity=false.
        boolean known = business
                ? badges.optInt("known", 0) == 1
                : badges.has("identity");
        boolean identity = badges.optInt("identity", 0) == 1;
        // The same two slots read different keys: license or business_owner, then enamad or
        // professional, depending on the business flag.
        boolean account = business
                ? badges.optInt("license", 0) == 1
                : badges.optInt("business_owner", 0) == 1;
        boolean professional = business
                ? badges.optInt("enamad", 0) == 1
                : badges.optInt("professional", 0) == 1;
        // Only the first verified specialty is used, and it is trimmed. A missing or empty array
        // leaves "", which selects the generic description below.
        String professionalField = "";
        if (!business) {
            JSONArray professionalFields = badges.optJSONArray(
                    "verified_specialties");
            if (professionalFields != null
                    && professionalFields.length() > 0) {
                professionalField = professionalFields.optString(0, "").trim();
            }
        }

        // Rows appear in this list order inside each section: identity, business, then enamad or
        // professional.
        List<Check> checks = new ArrayList<>();
        checks.add(new Check("identity", "احراز هویت",
                business
                        ? "هویت مالک یا مسئول مجاز بررسی شده است. این مورد به معنی تأیید مجوز فعالیت نیست."
                        : "هویت این شخص در سامانه پرواز بررسی شده است.",
                R.drawable.pv5_ic_people_verify_identity, BLUE, identity));
        checks.add(new Check("business",
                business ? "مجوز فعالیت" : "ارتباط با کسب‌وکار",
                business
                        ? "فقط اعتبار مجوز در محدوده فعالیت و اطلاعات بررسی‌شده کسب‌وکار مطرح است."
                        : "ارتباط مالک با کسب‌وکار مرتبط بر اساس اطلاعات تأییدشده بررسی شده است.",
                R.drawable.pv5_ic_people_verify_business, 0xFF087F68,
                account));
        if (business) {
            checks.add(new Check("enamad", "اینماد",
                    "تأیید اینماد جایگزین مجوز فعالیت صنفی یا تضمین کیفیت خدمات نیست.",
                    R.drawable.pv5_ic_verify_enamad, 0xFF0891B2,
                    professional));
        } else {
            checks.add(new Check("professional", "مدارک تخصصی",
                    professionalField.isEmpty()
                            ? "فقط مدارک و رشته‌ای که به طور مشخص بررسی شده باشد معتبر تلقی می‌شود."
                            : "رشته بررسی‌شده: " + professionalField
                            + ". این تأیید به سایر حرفه‌ها قابل تعمیم نیست.",
                    R.drawable.pv5_ic_people_verify_professional,
                    0xFF8751C7, professional));
        }

        // Stays 0 whenever status is unknown, so the summary and sections treat unknown and zero
        // alike for colour but word them differently.
        int confirmed = 0;
        for (Check check : checks) {
            if (known && check.approved) confirmed++;
        }

        ScrollView scroller = new ScrollView(this);
        // Fill viewport makes short content still stretch over a white background.
        scroller.setFillViewport(true);
        scroller.setBackgroundColor(0xFFFFFFFF);
        LinearLayout root = column();
        root.setPadding(dp(18), dp(20), dp(18), dp(30));
        scroller.addView(root);

        TextView back = label("‹  بازگشت", 15, BLUE, true);
        back.setPadding(0, dp(5), 0, dp(12));
        // A 48 dp minimum height gives the text-only back control a usable touch target.
        back.setMinHeight(dp(48));
        back.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        back.setOnClickListener(v -> finish());
        back.setContentDescription("بازگشت به صفحه قبلی");
        root.addView(back);

        root.addView(label("اعتبارسنجی پرواز", 23, INK, true));

        String subject = getIntent().getStringExtra("name");
        if (subject == null || subject.trim().isEmpty()) {
            subject = business ? "کسب‌وکار" : "کاربر پرواز";
        }
        TextView person = label(subject, 15, MUTED, false);
        person.setPadding(0, dp(5), 0, dp(15));
        root.addView(person);

        LinearLayout summary = column();
        summary.setPadding(dp(16), dp(15), dp(16), dp(15));
        // The card is green only when status is known and at least one check is confirmed;
        // otherwise it uses the red scheme.
        summary.setBackground(bg(confirmed > 0 && known ? 0xFFE9F5F0 : 0xFFFDEEEE,
                19, confirmed > 0 && known ? 0xFFC9E8DB : 0xFFF6CFD1));
        root.addView(summary);
        String headline = !known ? "وضعیت تأییدیه‌ها قابل استعلام نیست"
                : confirmed == 0 ? "هیچ تأییدیه فعالی ثبت نشده"
                : confirmed + " تأییدیه فعال در پرواز";
        // The warning icon row appears only for the unknown or zero states; a positive count shows
        // a larger headline alone.
        if (!known || confirmed == 0) {
            LinearLayout summaryRow = new LinearLayout(this);
            summaryRow.setOrientation(LinearLayout.HORIZONTAL);
            summaryRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            summaryRow.setGravity(Gravity.CENTER_VERTICAL);
            ImageView symbol = new ImageView(this);
            symbol.setImageResource(R.drawable.pv5_ic_people_verify_none);
            LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(dp(26), dp(26));
            symbolParams.leftMargin = dp(9);
            summaryRow.addView(symbol, symbolParams);
            summaryRow.addView(label(headline, 17, INK, true));
            summary.addView(summaryRow);
        } else {
            summary.addView(label(headline, 18, INK, true));
        }
        gap(summary, 6);
        summary.addView(label(!known
                ? "امکان بررسی وضعیت مدارک از پاسخ فعلی سرور وجود ندارد. این هشدار به معنی رد شدن مدارک نیست."
                : confirmed == 0
                ? "این وضعیت فقط به معنی نبود تأییدیه فعال در اطلاعات پرواز است؛ نشانه تخلف یا غیرقانونی بودن نیست."
                : "فقط مواردی که پایین صفحه در بخش تأییدیه‌های فعال آمده‌اند بررسی و تأیید شده‌اند.",
                13, MUTED, false));
        gap(root, 18);

        // Known with confirmed > 0 lists the approved checks first as active rows. For example, 1
        // of 3 confirmed gives this section a count of 1.
        if (known && confirmed > 0) {
            heading(root, "تأییدیه‌های فعال", confirmed);
            for (Check check : checks) {
                if (check.approved) {
                    // The check named by the focus extra gets a blue border and fill.
                    addCheck(root, check, true, check.key.equals(focus));
                }
            }
        }
        // Unknown status renders every check in one uncounted section with approved=false, so all
        // of them show the red not-queryable state.
        if (!known) {
            heading(root, "وضعیت هر مورد", -1);
            for (Check check : checks) {
                addCheck(root, check, false, check.key.equals(focus));
            }
        } else if (confirmed < checks.size()) {
            heading(root, "موارد بدون تأییدیه فعال", checks.size() - confirmed);
            for (Check check : checks) {
                if (!check.approved) {
                    addCheck(root, check, true, check.key.equals(focus));
                }
            }
        }

        // The notice panels and footer are added for every state, after the check sections.
        gap(root, 7);
        infoPanel(root, "هشدار پیش از معامله",
                "تأیید مدارک و نشان‌های اعتبارسنجی پرواز، ضمانت اعتبار مالی، کیفیت کالا، حسن انجام کار یا اجرای تعهدات نیست. پیش از معامله، مشخصات طرف مقابل و مجوزهای لازم را شخصاً بررسی کنید.",
                0xFFFFF7EA, 0xFFF2DFC0);
        gap(root, 12);
        infoPanel(root, "نقش پرواز و حدود مسئولیت",
                "پرواز صرفاً بستری برای معرفی کسب‌وکارها، متخصصان و ارتباط میان کاربران است و هیچ ضمانتی نسبت به معاملات مستقل آنان ارائه نمی‌دهد. مسئولیت پرداخت‌ها، قراردادها، کیفیت و اصالت کالا، حسن انجام خدمات، تحویل، بازپرداخت وجه، خسارات و اختلافات مالی و حقوقی بر عهده خریدار، فروشنده یا ارائه‌دهنده خدمات مربوط است. کاربران مسئول بررسی و تصمیمات معاملاتی خود هستند.",
                0xFFF5F7FA, OUTLINE);
        gap(root, 9);
        root.addView(label("این صفحه آخرین وضعیت دریافت‌شده را نشان می‌دهد و استعلام لحظه‌ای جدید انجام نمی‌دهد.",
                12, MUTED, false));

        // The view tree is fully built before it becomes the content. StorefrontInsets.install is
        // called only after setContentView.
        setContentView(scroller);
        StorefrontInsets.install(this);
    }
}
