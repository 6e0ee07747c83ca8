/*
 * Opens this app's listing in a store, first through the store app's own deep link and then
 * through a web page, with a toast when neither can be shown. isMyket compares two fixed literals
 * and so returns false, which makes storeName and open take their second branch.
 */
package com.example.asankabinet.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class ParvazPromoLinks {

    private static final String APP_ID = "ir.example.parvaz";
    private static final String BAZAAR_URL =
            "https://cafebazaar.ir/app/?id=ir.example.parvaz&ref=share";
    private static final String MYKET_URL =
            "https://myket.ir/app/ir.example.parvaz";

    private ParvazPromoLinks() {
    }

    public static boolean isMyket() {
        // This build targets the Bazaar store.
        return "myket".equals("bazaar");
    }

    public static String storeName() {
        return isMyket() ? "مایکت" : "کافه‌بازار";
    }

    public static void open(Activity context) {
        boolean myket = isMyket();
        // The package name, deep-link scheme and web URL are all picked from the one isMyket
        // result, so they always point at the same store.
        String packageName = myket ? "ir.mservices.market" : "com.farsitel.bazaar";
        String scheme = myket ? "myket://details?id=" : "bazaar://details?id=";
        String deepLink = scheme + APP_ID;
        String webLink = myket ? MYKET_URL : BAZAAR_URL;

        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Restricting the intent to the store package keeps any other app from answering the
            // deep link; a missing package surfaces as ActivityNotFoundException.
            storeIntent.setPackage(packageName);
            context.startActivity(storeIntent);
            return;
        } catch (ActivityNotFoundException ignored) {
            // The store app could not handle the deep link; try the fallbacks below.
        }

        // The generic market scheme, still pinned to the same package, is tried only when isMyket
        // returns true.
        if (myket) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_ID)
                );
                intent.setPackage(packageName);
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
                // Continue with the store website.
            }
        }

        try {
            // As the last resort no package is set, so any installed browser may open the store
            // page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                    context,
                    "صفحه نصب پرواز در دسترس نیست.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
