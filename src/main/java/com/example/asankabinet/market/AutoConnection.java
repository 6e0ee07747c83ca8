/*
 * Keeps a consent ledger for automatic account connection in private preferences, keyed to a
 * SHA-256 hash of the current session token, so consent stored under one token does not match a
 * different token. attempt is the entry point. It returns at once when OrderClient already reports
 * a connection. For a consented session it calls autoAccount(true, ...) directly. Otherwise it
 * first calls autoAccount(false, ...) and then shows a consent sheet, storing the user's choice as
 * consent or declined. disconnect and clear reset the ledger, and hasConsent lets other code check
 * it without prompting.
 */
package com.example.asankabinet.market;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.example.asankabinet.data.api.SessionStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Consent ledger for automatic account connection, bound to a hash of the session token. */
public final class AutoConnection {
    private AutoConnection() { }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("parvaz_auto_v8", Context.MODE_PRIVATE);
    }

    /**
     * Any exception while hashing yields an empty string, which hasConsent and valid both treat as
     * having no identity.
     */
    private static String identity(Context c) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(SessionStore.token(c).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception ignored) {
            return "";
        }
    }

    static boolean hasConsent(Context c) {
        String id = identity(c);
        return !id.isEmpty() && id.equals(prefs(c).getString("consent", ""));
    }

    public static void clear(Context c) {
        prefs(c).edit().clear().apply();
    }

    /**
     * Stores the current identity as declined, so later non-explicit attempts fail with
     * consent_required instead of prompting again.
     */
    public static void disconnect(Context c) {
        OrderClient.clear();
        prefs(c).edit()
                .remove("consent")
                .putString("declined", identity(c))
                .apply();
    }

    /**
     * This is rechecked after each asynchronous step, because the activity may have closed or the
     * session token changed while waiting.
     */
    private static boolean valid(Activity a, String id) {
        return !a.isFinishing() && !a.isDestroyed()
                && SessionStore.hasLogin(a)
                && !id.isEmpty() && id.equals(identity(a));
    }

    /** Connects directly once consent is stored for the current session; otherwise asks the user first. */
    public static void attempt(Activity a, OrderClient c, boolean explicit,
                               OrderClient.Reply ok, OrderClient.Failure no) {
        if (OrderClient.connected(a)) { ok.done(new JSONObject()); return; }
        String id = identity(a);
        if (!valid(a, id)) {
            no.fail("ابتدا وارد حساب آسان کابینت شوید.", "session_changed");
            return;
        }
        SharedPreferences p = prefs(a);
        if (id.equals(p.getString("consent", ""))) {
            c.autoAccount(true, ok, no);
            return;
        }
        // A decline only suppresses automatic prompts; an explicit request from the user still
        // reaches the consent sheet.
        if (!explicit && id.equals(p.getString("declined", ""))) {
            no.fail("اتصال اختیاری است؛ از دکمه اتصال به پرواز استفاده کنید.",
                    "consent_required");
            return;
        }
        c.autoAccount(false, verified -> {
            if (!valid(a, id)) return;
            MarketUi.Sheet sheet = MarketUi.sheet(a, "اتصال امن به پرواز",
                    "حساب تأییدشده شما پیدا شد.");
            sheet.body.addView(MarketUi.text(a,
                    "با اجازه شما سفارش‌ها، علاقه‌مندی‌ها و دنبال‌شده‌ها بین "
                            + "دو برنامه مشترک می‌شوند؛ بدون وارد کردن رمز پرواز.",
                    15, 0xFF20354D, false));
            MarketUi.space(sheet.body, 12);
            // The single-element array lets the lambda set the flag. The dismiss listener also
            // fires after an accept, and this flag keeps that dismissal from being recorded as a
            // decline.
            boolean[] accepted = { false };
            sheet.body.addView(MarketUi.action(a, "اتصال حساب", true, () -> {
                accepted[0] = true;
                sheet.dismiss();
                if (!valid(a, id)) return;
                p.edit().putString("consent", id).remove("declined").apply();
                c.autoAccount(true, ok, no);
            }));
            MarketUi.space(sheet.body, 8);
            sheet.body.addView(MarketUi.action(a, "فعلاً نه", false, sheet::dismiss));
            sheet.dialog.setOnDismissListener(dialog -> {
                if (!accepted[0] && valid(a, id)) {
                    p.edit().putString("declined", id).apply();
                    no.fail("اتصال اختیاری است.", "consent_required");
                }
            });
            sheet.show();
        }, no);
    }
}
