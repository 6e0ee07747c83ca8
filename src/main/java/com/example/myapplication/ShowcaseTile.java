/*
 * Builds a two-sided feed card for one product, service or design offer from a JSON object. The
 * front shows the item image, name, price and discount, and the back shows the shop name, logo,
 * trust badges and buttons to open or navigate to the shop. The constructor inflates the layout
 * under a forced light theme, fills both faces and wires the clicks: flip buttons call rotate,
 * save and hide go through connected() and then CatalogFeedbackClient, and a front tap reports an
 * open event and runs onOpen. The fields saved, pending, showingBack and rotating carry state
 * between these callbacks. For design cards, bindDesignShop fills the shop face later, once shop
 * data with the matching id arrives.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/** کارت دورو برای یک کالا یا خدمت؛ روی پشت کارت معرفی فروشگاه است. */
public final class ShowcaseTile {
    /**
     * The root card is inflated with attachToRoot false, so the caller must add it to a parent
     * itself.
     */
    public final View view;

    private final Activity host;
    /**
     * Selects the "service" or "product" kind sent with feedback, and enables the service-only
     * price wordings.
     */
    private final boolean service;
    /**
     * Design cards have no save or hide actions and use fixed price text, and they hide the shop
     * identity until bindDesignShop supplies it.
     */
    private final boolean design;
    /**
     * The shop id comes from "shop_id" and is 0 when missing; a value of 0 or less blocks the
     * shop-click callback and bindDesignShop.
     */
    private int business;
    private final int item;
    private String businessName;
    /**
     * Holds the coordinates read by navigate(), taken first from "native_card" and possibly
     * replaced by bindDesignShop.
     */
    private JSONObject shop;
    /**
     * Changes only after the server confirms a save toggle, so the icon never shows an unconfirmed
     * state.
     */
    private boolean saved;
    /**
     * Shared by the save and hide buttons, so neither starts a request while an earlier one from
     * either button is still running.
     */
    private boolean pending;
    /**
     * Set only when the flip animation reaches its midpoint; while it is true, taps on the card
     * body are ignored.
     */
    private boolean showingBack;
    /**
     * Stays true through both halves of the flip and blocks new flips and card taps until the
     * second half ends.
     */
    private boolean rotating;
    private final View front, back;
    private final ImageView image, shopLogo, save, hide;
    private final TextView name, price, discount, placeholder, logoFallback, shopName;
    private final View viewShop, navigate;

    public ShowcaseTile(Activity activity, ViewGroup parent, JSONObject data, boolean service,
                 boolean design, Bitmap localImage, Runnable onOpen,
                 Runnable onShopClick, Runnable onHidden, Runnable onUnhidden) {
        host = activity;
        this.design = design;
        this.service = service;
        business = data.optInt("shop_id");
        item = data.optInt("id");
        businessName = data.optString("shop_name");
        shop = data.optJSONObject("native_card");

        // The configuration is copied so the activity's own configuration stays unchanged. The
        // night-mode bits are then forced to NO, so the card inflates light resources even when
        // the system is in dark mode.
        Configuration conf =
                new Configuration(activity.getResources().getConfiguration());
        conf.uiMode = (conf.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | Configuration.UI_MODE_NIGHT_NO;
        Context themed = new ContextThemeWrapper(
                activity.createConfigurationContext(conf), R.style.pv5_Theme_MyApplication);
        view = LayoutInflater.from(themed)
                .inflate(R.layout.pv5_item_feed_catalog_tile, parent, false);
        ((MaterialCardView) view).setCardBackgroundColor(0xFFEDF5FB);
        front = view.findViewById(R.id.pv5_layoutCatalogFront);
        back = view.findViewById(R.id.pv5_layoutCatalogBack);
        image = view.findViewById(R.id.pv5_imgCatalogItem);
        shopLogo = view.findViewById(R.id.pv5_imgCatalogShopLogo);
        name = view.findViewById(R.id.pv5_txtCatalogName);
        price = view.findViewById(R.id.pv5_txtCatalogPrice);
        discount = view.findViewById(R.id.pv5_txtCatalogDiscount);
        placeholder = view.findViewById(R.id.pv5_txtCatalogPlaceholder);
        logoFallback = view.findViewById(R.id.pv5_txtCatalogShopLogoFallback);
        shopName = view.findViewById(R.id.pv5_txtCatalogShopName);
        save = view.findViewById(R.id.pv5_btnCatalogSave);
        hide = view.findViewById(R.id.pv5_btnCatalogHide);
        viewShop = view.findViewById(R.id.pv5_btnCatalogViewShop);
        navigate = view.findViewById(R.id.pv5_btnCatalogNavigate);

        float density = activity.getResources().getDisplayMetrics().density;
        // A large camera distance flattens the perspective of the Y-axis flip, and scaling it by
        // density keeps the effect similar across screens.
        view.setCameraDistance(9000 * density);
        name.setText(data.optString("name"));
        // Both prices default to 0 when missing or not numeric, and a price of 0 or less counts as
        // no price below.
        double amount = data.optDouble("price", 0);
        double old = data.optDouble("old_price", 0);
        // Checked in order: design cards get a fixed label; a positive amount is formatted with US
        // grouping (1250000 becomes 1,250,000) plus the currency word, with a "from" prefix for a
        // service whose price_type is "from"; a service with price_type "free" and a non-null
        // price gets the free label; anything else gets the view-details label.
        price.setText(design ? "طراحی با این سبک"
                : amount > 0
                ? (service && "from".equals(data.optString("price_type"))
                ? "از " : "") + NumberFormat.getNumberInstance(Locale.US)
                .format(amount) + " تومان"
                : service && "free".equals(data.optString("price_type"))
                && !data.isNull("price")
                ? "رایگان" : "مشاهده جزئیات");
        // The discount is shown only when the old price is higher. For example, old 200000 and new
        // 150000 give 50000*100/200000 = 25, displayed as 25٪.
        if (!design && amount > 0 && old > amount) {
            discount.setText(Math.round((old - amount) * 100 / old) + "٪");
            discount.setVisibility(View.VISIBLE);
        }
        placeholder.setText(design ? "طرح" : service ? "🔧" : "🛍️");
        // A bitmap passed in takes priority over image_url. Otherwise the placeholder stays
        // visible unless load() succeeds.
        if (localImage != null) {
            image.setImageBitmap(localImage);
            image.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        } else {
            load(image, placeholder, data.optString("image_url"), 450);
        }

        // The logo fallback uses the first UTF-16 unit of the shop name, or a fixed letter when
        // the name is empty.
        logoFallback.setText(businessName.isEmpty() ? "آ" : businessName.substring(0, 1));
        shopName.setText(businessName.isEmpty()
                ? "طراح آسان کابینت" : businessName);
        View trustBadges = view.findViewById(R.id.pv5_layoutCatalogTrustBadges);
        CatalogTrustBadges.bind(trustBadges,
                view.findViewById(R.id.pv5_imgCatalogTrustIdentity),
                view.findViewById(R.id.pv5_imgCatalogTrustLicense),
                view.findViewById(R.id.pv5_imgCatalogTrustEnamad),
                view.findViewById(R.id.pv5_imgCatalogTrustNone),
                view.findViewById(R.id.pv5_imgCatalogTrustUnknown),
                data.optJSONObject("verification"), businessName);
        // Trust badges become INVISIBLE, so they keep their space, while the shop buttons are
        // GONE; bindDesignShop makes the buttons visible again.
        if (design) {
            trustBadges.setVisibility(View.INVISIBLE);
            viewShop.setVisibility(View.GONE);
            navigate.setVisibility(View.GONE);
            shopName.setText("طرح عمومی • هویت فروشگاه منتشر نشده");
        }
        load(shopLogo, logoFallback, data.optString("logo_url"), 250);
        if (design) {
            view.findViewById(R.id.pv5_btnCatalogFlip)
                    .setContentDescription("پشت کارت • معرفی فروشگاه");
            view.findViewById(R.id.pv5_btnCatalogFlipBack)
                    .setContentDescription("بازگشت به طرح");
        }
        view.findViewById(R.id.pv5_btnCatalogFlip).setOnClickListener(v -> rotate(true));
        view.findViewById(R.id.pv5_btnCatalogFlipBack).setOnClickListener(v -> rotate(false));
        // Ignored when the offer has no positive shop id.
        viewShop.setOnClickListener(v -> {
            if (business > 0) onShopClick.run();
        });
        navigate.setOnClickListener(v -> navigate());
        // Only an is_saved value of exactly 1 counts as saved; a missing field or any other value
        // starts the card unsaved.
        saved = data.optInt("is_saved") == 1;
        renderSave();

        if (design) {
            save.setVisibility(View.INVISIBLE);
            hide.setVisibility(View.INVISIBLE);
        } else {
            // Requests the opposite state and disables the button while the request runs. On
            // success the new state is kept; on failure the server message is shown and renderSave
            // redraws the previous state.
            save.setOnClickListener(v -> {
                // connected() starts the login flow and returns false when no account is linked,
                // so the click does nothing further.
                if (!connected() || pending) return;
                boolean next = !saved;
                pending = true;
                save.setEnabled(false);
                CatalogFeedbackClient.save(activity, business, kind(), item, next,
                        (ok, message) -> {
                            pending = false;
                            save.setEnabled(true);
                            if (ok) saved = next;
                            else toast(message);
                            renderSave();
                        });
            });
            // On success the card's owner is told through onHidden, and a snackbar offers an undo.
            // The undo sends "unhide" and calls onUnhidden only when that request also succeeds.
            hide.setOnClickListener(v -> {
                if (!connected() || pending) return;
                pending = true;
                CatalogFeedbackClient.feedback(activity, business, kind(), item,
                        "hide", (ok, message) -> {
                            pending = false;
                            if (ok) {
                                onHidden.run();
                                Snackbar.make(activity.findViewById(android.R.id.content),
                                        "از پیشنهادها پنهان شد", Snackbar.LENGTH_LONG)
                                        .setAction("بازگردانی", action ->
                                                CatalogFeedbackClient.feedback(activity,
                                                        business, kind(), item, "unhide",
                                                        (ok2, msg2) -> {
                                                            if (ok2) onUnhidden.run();
                                                            else toast(msg2);
                                                        }))
                                        .show();
                            } else toast(message);
                        });
            });
        }
        // Tapping the card body works only while the front is showing and no flip is running. The
        // "open" event is sent without a callback, only for non-design cards with a linked
        // account, but onOpen runs either way.
        view.setOnClickListener(v -> {
            if (!showingBack && !rotating) {
                if (!design && StorefrontSession.connected(activity)) {
                    CatalogFeedbackClient.feedback(activity, business, kind(), item,
                            "open", null);
                }
                onOpen.run();
            }
        });
    }

    /**
     * Any URL that is not https, including an empty one, is skipped, which leaves the fallback
     * view as it was. Otherwise the image is requested at size×size with center crop, and the
     * success and failure callbacks switch between the image and its fallback.
     */
    private void load(ImageView target, TextView empty, String url, int size) {
        if (url == null || !url.startsWith("https://")) return;
        ParvazImageCache.load(target, url, "",
                size, size, ImageView.ScaleType.CENTER_CROP,
                () -> {
                    target.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                },
                () -> {
                    target.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                });
    }

    private String kind() {
        return service ? "service" : "product";
    }

    /**
     * Returns true only when the session has an api key; otherwise it starts the host's login flow
     * and returns false.
     */
    private boolean connected() {
        if (StorefrontSession.connected(host)) return true;
        StorefrontSession.login(host);
        return false;
    }

    /**
     * Sets the bookmark icon and its accessibility description from saved.
     */
    private void renderSave() {
        save.setImageResource(saved
                ? R.drawable.pv5_ic_card_bookmark_filled
                : R.drawable.pv5_ic_card_bookmark_outline);
        save.setContentDescription(saved
                ? "ذخیره‌شده؛ برای لغو بزنید" : "ذخیره");
    }

    /**
     * Skipped while the activity is finishing, because a toast from a closing screen would outlive
     * it.
     */
    private void toast(String message) {
        if (!host.isFinishing()) Toast.makeText(host, message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Rejects missing (NaN) coordinates, out-of-range values and exactly 0,0, which is treated as
     * unset. The geo URI uses Locale.US so the decimal separator is a dot, for example 35.7 and
     * 51.4 become geo:0,0?q=35.7000000,51.4000000. A RuntimeException such as
     * ActivityNotFoundException leads to a toast.
     */
    private void navigate() {
        double latitude = shop == null
                ? Double.NaN : shop.optDouble("latitude", Double.NaN);
        double longitude = shop == null
                ? Double.NaN : shop.optDouble("longitude", Double.NaN);
        if (Double.isNaN(latitude) || Double.isNaN(longitude)
                || Math.abs(latitude) > 90 || Math.abs(longitude) > 180
                || latitude == 0 && longitude == 0) {
            toast("موقعیت دقیق این کسب‌وکار در دسترس نیست.");
            return;
        }
        try {
            host.startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                            Locale.US, "geo:0,0?q=%.7f,%.7f",
                            latitude, longitude))),
                    "انتخاب برنامه مسیریاب"));
        } catch (RuntimeException unused) {
            toast("برنامه مسیریاب در دسترس نیست.");
        }
    }

    /**
     * The first half turns the card edge-on at 90 degrees, where the face swap cannot be seen. The
     * card then jumps to -90 and turns back to 0, so the new face is not shown mirrored. The whole
     * flip takes 540 ms, and cancel() stops any leftover animation first.
     */
    private void rotate(boolean toBack) {
        if (rotating || showingBack == toBack) return;
        rotating = true;
        view.animate().cancel();
        view.animate().rotationY(90f).setDuration(270)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> {
                    showingBack = toBack;
                    front.setVisibility(toBack ? View.GONE : View.VISIBLE);
                    back.setVisibility(toBack ? View.VISIBLE : View.GONE);
                    view.setRotationY(-90f);
                    view.animate().rotationY(0f).setDuration(270)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .withEndAction(() -> rotating = false).start();
                }).start();
    }

    /** اطلاعات فروشگاه را روی کارت طرح می‌نشاند، اگر شناسهٔ آن با فروشگاه کارت یکی باشد. */
    public void bindDesignShop(JSONObject data) {
        // Only design cards accept this, and only when the data id equals a positive shop id on
        // the card. The stored shop is replaced, so navigate() then uses this object's
        // coordinates.
        if (!design || data == null || data.optInt("id") != business
                || business <= 0) return;
        shop = data;
        businessName = data.optString("name");
        shopName.setText(businessName);
        logoFallback.setText(businessName.isEmpty()
                ? "آ" : businessName.substring(0, 1));
        CatalogTrustBadges.bind(view.findViewById(R.id.pv5_layoutCatalogTrustBadges),
                view.findViewById(R.id.pv5_imgCatalogTrustIdentity),
                view.findViewById(R.id.pv5_imgCatalogTrustLicense),
                view.findViewById(R.id.pv5_imgCatalogTrustEnamad),
                view.findViewById(R.id.pv5_imgCatalogTrustNone),
                view.findViewById(R.id.pv5_imgCatalogTrustUnknown),
                data.optJSONObject("verification"), businessName);
        load(shopLogo, logoFallback, data.optString("logo_url"), 250);
        viewShop.setVisibility(View.VISIBLE);
        navigate.setVisibility(View.VISIBLE);
    }

    /**
     * A static helper independent of any tile, which opens the products or services screen for the
     * offer's shop with that item focused. The extra name for the item id depends on service.
     */
    public static void openItem(Activity host, JSONObject offer, boolean service) {
        Intent intent = new Intent(host, service
                ? PublicServicesActivity.class : PublicProductsActivity.class)
                .putExtra("business_id", offer.optInt("shop_id"))
                .putExtra("business_name", offer.optString("shop_name"))
                .putExtra(service ? "focus_service_id" : "focus_product_id",
                        offer.optInt("id"))
                .putExtra("from_feed", true);
        host.startActivity(intent);
    }
}
