/*
 * Shows a tappable promo banner whose image and tap action follow a small state cycle kept in
 * private SharedPreferences, so the position survives restarts. bind attaches the tap handler and
 * draws once. refresh and onBannerClicked both read the state through resolveCurrentState, which
 * normalises whatever is stored. A tap on the desktop banner opens its website and moves to the
 * SMS banner. A tap on the SMS banner opens the store page and hides the banner for three days,
 * after which the cycle restarts at the desktop banner.
 */
package com.example.asankabinet.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.R;

public final class HomePromoBannerController {

    private static final String PREFS = "home_promo_banner";
    private static final String KEY_STATE = "state";
    private static final String KEY_HIDE_UNTIL = "hide_until";

    private static final String SECOND_MARKET_URI =
            "bazaar://details?id=ir.zomorod.sms.play";
    private static final String SECOND_WEB_URL =
            "https://cafebazaar.ir/app/ir.zomorod.sms.play";
    private static final String THIRD_WEB_URL =
            "https://www.vendor.example";

    /**
     * These are the values stored under KEY_STATE; resolveCurrentState turns STATE_FIRST, and any
     * value outside this set, into STATE_THIRD.
     */
    private static final int STATE_FIRST = 1;
    private static final int STATE_SECOND = 2;
    private static final int STATE_HIDDEN = 3;
    private static final int STATE_THIRD = 4;

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    private static final long HIDE_DURATION_MS = 3L * 24L * 60L * 60L * 1000L;

    private final AppCompatActivity activity;
    private final ImageView bannerView;
    private final SharedPreferences prefs;

    public HomePromoBannerController(
            AppCompatActivity activity,
            ImageView bannerView
    ) {
        this.activity = activity;
        this.bannerView = bannerView;
        this.prefs = activity.getSharedPreferences(
                PREFS,
                AppCompatActivity.MODE_PRIVATE
        );
    }

    public void bind() {
        // The listener reads the stored state again on each tap, so it never acts on the state
        // that was current when bind ran.
        bannerView.setOnClickListener(view -> onBannerClicked());
        refresh();
    }

    public void refresh() {
        int currentState = resolveCurrentState();

        // A GONE banner takes no layout space and cannot be tapped, so the cooldown can only end
        // through resolveCurrentState on a later refresh.
        if (currentState == STATE_HIDDEN) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        bannerView.setVisibility(View.VISIBLE);

        if (currentState == STATE_THIRD) {
            applyBanner(
                    R.drawable.desktop_promo_banner,
                    "طراحی و آنالیز آسان کابینت نسخه دسکتاپ؛ مشاهده سایت"
            );
        } else if (currentState == STATE_SECOND) {
            applyBanner(
                    R.drawable.bulk_sms_banner,
                    "ارسال پیامک انبوه با سیم‌کارت شخصی؛ باز کردن صفحه دانلود در کافه‌بازار"
            );
        } else {
            applyBanner(
                    R.drawable.desktop_promo_banner,
                    "آسان کابینت دسکتاپ؛ مشاهده سایت"
            );
        }
    }

    private void applyBanner(int drawableRes, String description) {
        bannerView.setImageResource(drawableRes);
        bannerView.setContentDescription(description);
    }

    private void onBannerClicked() {
        int currentState = resolveCurrentState();

        if (currentState == STATE_SECOND) {
            // hideForCooldown runs whether the store app, the web page or only the toast came up,
            // so every tap on this banner starts the three-day hide.
            openInBazaar(SECOND_MARKET_URI, SECOND_WEB_URL);
            hideForCooldown();
        } else if (currentState == STATE_THIRD) {
            try {
                activity.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(THIRD_WEB_URL)
                        )
                );
                // The state advances only after startActivity returns; when no browser exists the
                // catch shows a toast and the desktop banner stays.
                setState(STATE_SECOND);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(
                        activity,
                        "مرورگر در دسترس نیست.",
                        Toast.LENGTH_LONG
                ).show();
            }
        } else if (currentState == STATE_FIRST) {
            setState(STATE_THIRD);
        }

        // SharedPreferences.apply updates the in-memory values at once, so this refresh already
        // sees the state written above before the disk write finishes.
        refresh();
    }

    private int resolveCurrentState() {
        // A missing state defaults to STATE_THIRD, so a first launch shows the desktop banner.
        int storedState = prefs.getInt(KEY_STATE, STATE_THIRD);
        boolean migrated = prefs.getBoolean("desktop_sms_cycle_v7", false);

        // The one-time migration keeps a running cooldown but moves every other stored state to
        // STATE_THIRD. It writes the flag in the same edit, so it runs once for as long as this
        // preference file is kept.
        if (!migrated) {
            if (storedState != STATE_HIDDEN) {
                storedState = STATE_THIRD;
            }

            prefs.edit()
                    .putBoolean("desktop_sms_cycle_v7", true)
                    .putInt(KEY_STATE, storedState)
                    .apply();
        }

        if (storedState == STATE_FIRST) {
            storedState = STATE_THIRD;
            setState(storedState);
        }

        if (storedState == STATE_HIDDEN) {
            // A hidden state with no stored deadline reads 0, which is already past, so it resets
            // on this call. Example: hidden at t = 1,000 ms, it ends once currentTimeMillis
            // reaches 259,201,000.
            long hideUntil = prefs.getLong(KEY_HIDE_UNTIL, 0L);

            if (System.currentTimeMillis() >= hideUntil) {
                clearCooldownAndReset();
                storedState = STATE_THIRD;
            }
        }

        // Any out-of-range stored integer, such as 7, is rewritten to STATE_THIRD.
        if (
                storedState != STATE_FIRST &&
                        storedState != STATE_SECOND &&
                        storedState != STATE_THIRD &&
                        storedState != STATE_HIDDEN
        ) {
            storedState = STATE_THIRD;
            setState(storedState);
        }

        return storedState;
    }

    private void setState(int state) {
        prefs.edit()
                .putInt(KEY_STATE, state)
                .apply();
    }

    private void hideForCooldown() {
        long hideUntil =
                System.currentTimeMillis() + HIDE_DURATION_MS;

        prefs.edit()
                .putInt(KEY_STATE, STATE_HIDDEN)
                .putLong(KEY_HIDE_UNTIL, hideUntil)
                .apply();
    }

    /**
     * Removing the deadline in the same edit as the state change stops a stale hide_until from
     * lingering after the cycle restarts.
     */
    private void clearCooldownAndReset() {
        prefs.edit()
                .putInt(KEY_STATE, STATE_THIRD)
                .remove(KEY_HIDE_UNTIL)
                .apply();
    }

    private void openInBazaar(String marketUri, String webUrl) {
        try {
            Intent bazaarIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(marketUri)
            );
            // Pinning the package sends the deep link only to that store app. If that app is
            // missing, startActivity throws ActivityNotFoundException and the web URL is tried
            // next.
            bazaarIntent.setPackage("com.farsitel.bazaar");
            activity.startActivity(bazaarIntent);
            return;
        } catch (ActivityNotFoundException ignored) {
            // اگر بازار نصب نباشد، صفحه وب باز می‌شود.
        }

        try {
            activity.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(webUrl)
                    )
            );
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                    activity,
                    "صفحه دانلود در دسترس نیست.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
