/*
 * Shows a timed promotional dialog to users whose subscription check succeeded but who have no
 * active subscription, at most one dialog per activity. Back presses and outside taps cannot
 * cancel it; it closes through its install, buy or support buttons, after a 15-second countdown,
 * or when the activity is finishing. A weak activity-to-dialog map tracks the open dialog, and the
 * dismiss listener clears that entry and stops the timer, so the closed callback runs only when
 * the countdown finishes, never after a button press.
 */
package com.example.asankabinet.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.asankabinet.R;
import com.example.asankabinet.update.ParvazPromoLinks;

import java.util.WeakHashMap;

import org.json.JSONObject;

public final class ParvazPromoDialog {
    /**
     * Countdown length; with one-second ticks the text starts at 15 seconds and counts down.
     */
    private static final long DURATION_MS = 15_000L;
    private static final String SUPPORT_PHONE = "09000000000";
    /**
     * Weak keys let a destroyed activity be collected even if its entry is never removed.
     */
    private static final WeakHashMap<Activity, Dialog> ACTIVE_DIALOGS = new WeakHashMap<>();

    private ParvazPromoDialog() {}

    public static boolean showIfEligible(
            Activity activity,
            JSONObject subscription,
            Runnable buySubscription,
            Runnable closed
    ) {
        // Returns false, showing nothing, when there is no usable activity or no subscription
        // response.
        if (activity == null || subscription == null || activity.isFinishing()
                || activity.isDestroyed()) {
            return false;
        }
        // Shown only when the response reports ok and no active subscription; a missing ok counts
        // as failure.
        if (!subscription.optBoolean("ok", false)
                || subscription.optBoolean("active_subscription", false)) {
            return false;
        }
        Dialog active = ACTIVE_DIALOGS.get(activity);
        // Returns true without building a second dialog when one is already showing for this
        // activity; a stale non-showing entry is simply replaced.
        if (active != null && active.isShowing()) return true;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_parvaz_promo);
        if (ParvazPromoLinks.isMyket()) {
            TextView gift = dialog.findViewById(R.id.parvaz_promo_gift_text);
            gift.setText("آسان کابینت، با نصب پرواز از مایکت");
            TextView install = dialog.findViewById(R.id.parvaz_promo_install);
            install.setText("نصب پرواز از مایکت  ←");
            install.setContentDescription("نصب اپلیکیشن پرواز کسب‌وکار از مایکت");
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attrs =
                    dialog.getWindow().getAttributes();
            attrs.dimAmount = 0.56f;
            dialog.getWindow().setAttributes(attrs);
        }
        TextView countdown = dialog.findViewById(R.id.parvaz_promo_countdown);
        // One-element holder lets the dismiss listener, created before the timer exists, cancel
        // the timer assigned later.
        final CountDownTimer[] timerRef = {null};
        dialog.setOnDismissListener(ignored -> {
            if (timerRef[0] != null) timerRef[0].cancel();
            ACTIVE_DIALOGS.remove(activity);
        });
        ProgressBar progress = dialog.findViewById(R.id.parvaz_promo_progress);
        dialog.findViewById(R.id.parvaz_promo_install).setOnClickListener(
                ignored -> {
                    // Each button dismisses first, which cancels the timer, so closed never runs
                    // after a button press.
                    dialog.dismiss();
                    ParvazPromoLinks.open(activity);
                }
        );
        dialog.findViewById(R.id.parvaz_promo_buy).setOnClickListener(
                ignored -> {
                    dialog.dismiss();
                    // The purchase callback is skipped if the activity is finishing or destroyed
                    // by the time the button is pressed.
                    if (buySubscription != null
                            && !activity.isFinishing()
                            && !activity.isDestroyed()) {
                        buySubscription.run();
                    }
                }
        );
        dialog.findViewById(R.id.parvaz_promo_support).setOnClickListener(
                ignored -> {
                    dialog.dismiss();
                    try {
                        activity.startActivity(new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:" + SUPPORT_PHONE)
                        ));
                    } catch (ActivityNotFoundException e) {
                        // Without an app to handle the dial intent, the support number is shown in
                        // a long toast instead.
                        Toast.makeText(
                                activity,
                                SUPPORT_PHONE,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
        );
        dialog.show();
        ACTIVE_DIALOGS.put(activity, dialog);
        if (dialog.getWindow() != null) {
            // Width is 94% of the screen capped at 430 dp, height 700 dp capped at 88% of the
            // screen; e.g. 1080 px wide at density 2.75 gives min(1015, 1183) = 1015 px.
            int width = Math.min(
                    (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.94f),
                    dp(activity, 430)
            );
            int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.88f);
            int height = Math.min(dp(activity, 700), maxHeight);
            dialog.getWindow().setLayout(width, height);
        }
        timerRef[0] = new CountDownTimer(DURATION_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Dismissing here cancels the timer, so onFinish and closed do not run for a
                // finishing activity.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    dialog.dismiss();
                    return;
                }
                // Rounds up so a remaining 14,300 ms still shows 15 seconds.
                int seconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                countdown.setText("این پیام تا " + persian(seconds) + " ثانیه دیگر بسته می‌شود");
                // The progress bar takes the same whole-second value and is set to 0 in onFinish.
                progress.setProgress(seconds);
            }

            @Override
            public void onFinish() {
                countdown.setText("در حال بستن پیام…");
                progress.setProgress(0);
                if (dialog.isShowing()) dialog.dismiss();
                // closed runs only after the full countdown and only while the activity is still
                // usable.
                if (closed != null
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    closed.run();
                }
            }
        }.start();
        return true;
    }

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels, rounding to nearest; e.g. 430 dp at density 2.75 gives 1182.5 +
        // 0.5, truncated to 1183 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Converts ASCII digits to Persian (Extended Arabic-Indic) digits.
    private static String persian(int value) {
        String latin = Integer.toString(value);
        StringBuilder result = new StringBuilder(latin.length());
        for (int i = 0; i < latin.length(); i++) {
            // Each digit's offset from '0' is added to the Persian zero, so 15 becomes the Persian
            // digits for one and five.
            result.append((char) ('۰' + latin.charAt(i) - '0'));
        }
        return result.toString();
    }
}
