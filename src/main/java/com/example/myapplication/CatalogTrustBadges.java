/*
 * Reads a verification-badge object from a catalog row and shows the matching icons, each of which
 * opens VerificationDetailsActivity when clicked. parse returns the badges only when they are
 * marked known, and bind turns them into icon visibility and click handlers.
 */
package com.example.myapplication;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

final class CatalogTrustBadges {

    private CatalogTrustBadges() {}

    static JSONObject parse(@Nullable JSONObject row) {
        if (row == null) return null;
        JSONObject badges = row.optJSONObject("verification_badges");
        // Returns null unless known is 1, so callers treat unknown badges and absent badges alike.
        return badges != null && badges.optInt("known", 0) == 1 ? badges : null;
    }

    static void bind(@NonNull View container,
                     @NonNull ImageView identityIcon,
                     @NonNull ImageView licenseIcon,
                     @NonNull ImageView enamadIcon,
                     @NonNull ImageView noneIcon,
                     @NonNull ImageView unknownIcon,
                     @Nullable JSONObject badges,
                     String businessName) {
        boolean known = badges != null && badges.optInt("known", 0) == 1;
        boolean identity = known && badges.optInt("identity", 0) == 1;
        boolean license = known && badges.optInt("license", 0) == 1;
        boolean enamad = known && badges.optInt("enamad", 0) == 1;
        // Known badges with identity 1 and enamad 1 show those two icons and hide license and
        // none. Known badges with all three at 0 show only the none icon. Unknown or null badges
        // show only the unknown icon.
        boolean none = known && !identity && !license && !enamad;

        identityIcon.setVisibility(identity ? View.VISIBLE : View.GONE);
        licenseIcon.setVisibility(license ? View.VISIBLE : View.GONE);
        enamadIcon.setVisibility(enamad ? View.VISIBLE : View.GONE);
        noneIcon.setVisibility(none ? View.VISIBLE : View.GONE);
        unknownIcon.setVisibility(known ? View.GONE : View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        // Hidden icons get a null listener, so a rebound view keeps no handler from earlier
        // badges. The license icon opens with type "business", and the unknown icon opens "none"
        // with badges that may be null.
        identityIcon.setOnClickListener(identity
                ? value -> open(value, businessName, badges, "identity")
                : null);
        licenseIcon.setOnClickListener(license
                ? value -> open(value, businessName, badges, "business")
                : null);
        enamadIcon.setOnClickListener(enamad
                ? value -> open(value, businessName, badges, "enamad")
                : null);
        noneIcon.setOnClickListener(none
                ? value -> open(value, businessName, badges, "none")
                : null);
        unknownIcon.setOnClickListener(known
                ? null
                : value -> open(value, businessName, badges, "none"));
    }

    private static void open(View view, String businessName, JSONObject badges, String selectedType) {
        VerificationDetailsActivity.open(view.getContext(), businessName, badges, true,
                selectedType);
    }
}
