/*
 * Shows a list of public product cards for several item types (general goods, real estate,
 * vehicles, restaurants and accommodation) and forwards card taps to a caller-supplied listener.
 * The adapter keeps its own copy of the items plus three display flags; changing either the items
 * or a flag triggers a full rebind. During binding, each row loads its image through the shared
 * image cache and works out the discount badge, the price text and an attribute summary line,
 * which differ by item type. The order button is enabled and labelled by one rule for request-type
 * items and another for orderable goods.
 */
package com.example.myapplication.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.ApiConfig;
import com.example.myapplication.ParvazImageCache;
import com.example.myapplication.R;
import com.example.myapplication.model.PublicProductItem;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PublicProductAdapter extends RecyclerView.Adapter<PublicProductAdapter.Holder> {

    /**
     * Callbacks for the four tappable areas of a card; every click handler checks for a null
     * listener first, so an adapter built with null simply ignores taps.
     */
    public interface Listener {
        void onProductClick(PublicProductItem item);
        void onOrderClick(PublicProductItem item);
        void onLikeClick(PublicProductItem item);
        void onCommentsClick(PublicProductItem item);
    }

    private final Listener listener;
    /**
     * The adapter's own list; setItems copies into it, so later changes to the caller's list do
     * not reach the adapter until setItems is called again.
     */
    private final ArrayList<PublicProductItem> items = new ArrayList<>();
    /**
     * Defaults: social counters are shown, but ordering and requesting both stay disabled until
     * the caller turns them on.
     */
    private boolean socialMetricsVisible = true;
    private boolean orderingEnabled = false;
    private boolean requestingEnabled = false;

    public PublicProductAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole content; a null source leaves the list empty rather than failing, and
     * notifyDataSetChanged redraws every row.
     */
    public void setItems(List<PublicProductItem> source) {
        items.clear();
        if (source != null) items.addAll(source);
        notifyDataSetChanged();
    }

    /**
     * The flag is only read during onBindViewHolder, so the full notify is what makes the change
     * appear on rows that are already visible.
     */
    public void setOrderingEnabled(boolean enabled) {
        this.orderingEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setRequestingEnabled(boolean enabled) {
        this.requestingEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setSocialMetricsVisible(boolean visible) {
        this.socialMetricsVisible = visible;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pv5_item_public_product, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PublicProductItem item = items.get(position);

        String imageUrl = ApiConfig.media(holder.itemView.getContext(), item.imagePath);
        // Clears the drawable a recycled row may still hold from another item, so an old picture
        // is not shown while the new one loads.
        holder.imgProduct.setImageDrawable(null);
        holder.frameProductImage.setVisibility(imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        holder.imgProduct.setVisibility(imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        // A badge needs a visible image, a non-real-estate item and a saving above 0.5% of the
        // price. For example, price 1000 with discountPrice 997 gives 0.3%, so there is no badge,
        // while 990 gives 1.0% and shows one.
        boolean meaningfulDiscount = !imageUrl.isEmpty()
                && !"real_estate".equals(item.itemType)
                && item.price > 0 && item.discountPrice > 0
                && item.discountPrice < item.price
                && ((item.price - item.discountPrice) * 100d / item.price) > 0.5d;
        if (meaningfulDiscount) {
            // Rounds the saving and clamps it to 1..99 so the badge never reads 0% or 100%; price
            // 1000 with discountPrice 5 is 99.5%, which rounds to 100 and is clamped to 99.
            int percent = (int) Math.max(1, Math.min(99,
                    Math.round((item.price - item.discountPrice) * 100d / item.price)));
            String value = String.valueOf(percent);
            holder.txtDiscountBadge.setText(value + "%");
            holder.txtDiscountBadge.setContentDescription(value + " درصد تخفیف");
            holder.txtDiscountBadge.setVisibility(View.VISIBLE);
        } else {
            holder.txtDiscountBadge.setVisibility(View.GONE);
        }
        // Rows without an image unbind from the cache so a request started for this view's
        // previous item cannot fill it later.
        if (imageUrl.isEmpty()) {
            ParvazImageCache.unbind(holder.imgProduct);
        } else {
            // On success the image is shown; on failure both the image and its frame are hidden,
            // so the card collapses as if it had no image at all.
            ParvazImageCache.load(holder.imgProduct, imageUrl, item.imageVersion, 1000, 700,
                    ImageView.ScaleType.CENTER_CROP,
                    () -> holder.imgProduct.setVisibility(View.VISIBLE),
                    () -> {
                        holder.imgProduct.setVisibility(View.GONE);
                        holder.frameProductImage.setVisibility(View.GONE);
                    });
        }

        holder.txtName.setText(item.name);
        holder.txtFeatured.setVisibility(item.featured ? View.VISIBLE : View.GONE);
        holder.txtCategory.setVisibility(View.GONE);
        // The summary is empty for item types that specializedSummary does not handle, which hides
        // the description line.
        String specializedSummary = specializedSummary(item);
        holder.txtDescription.setText(specializedSummary);
        holder.txtDescription.setVisibility(specializedSummary.isEmpty() ? View.GONE : View.VISIBLE);

        // "#,###" groups thousands, so 1250000 formats as 1,250,000, using the default locale's
        // grouping symbol.
        DecimalFormat fmt = new DecimalFormat("#,###");
        // Real estate builds its price text from attributes, and its old price stays hidden even
        // when a discount exists. Other items show a struck-through old price only when 0 <
        // discountPrice < price, and otherwise show the price or, when the price is 0 or less, a
        // call-for-price text.
        if ("real_estate".equals(item.itemType)) {
            holder.txtOldPrice.setVisibility(View.GONE);
            holder.txtPrice.setTextSize(14.5f);
            holder.txtPrice.setText(realEstatePriceText(item, fmt));
        } else if (item.discountPrice > 0 && item.discountPrice < item.price) {
            holder.txtPrice.setTextSize(17f);
            holder.txtOldPrice.setVisibility(View.VISIBLE);
            holder.txtOldPrice.setText(fmt.format(item.price) + " تومان");
            // OR-ing in the flag keeps the view's other paint flags intact.
            holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtPrice.setText(fmt.format(item.discountPrice) + " تومان");
        } else {
            holder.txtPrice.setTextSize(17f);
            holder.txtOldPrice.setVisibility(View.GONE);
            holder.txtPrice.setText(item.price > 0 ? fmt.format(item.price) + " تومان" : "قیمت تماس بگیرید");
        }

        // Counters and buttons are always bound, even when the whole social block is hidden, so
        // switching the flag back needs only a rebind.
        holder.socialLayout.setVisibility(socialMetricsVisible ? View.VISIBLE : View.GONE);
        holder.btnItemLike.setIconResource(item.liked ? R.drawable.pv5_ic_card_like_filled : R.drawable.pv5_ic_card_like_outline);
        holder.btnItemLike.setIconTint(ColorStateList.valueOf(Color.parseColor(item.liked ? "#E53935" : "#455A64")));
        holder.btnItemLike.setText(String.valueOf(item.likeCount));
        holder.btnItemLike.setTextColor(Color.parseColor(item.liked ? "#E53935" : "#455A64"));
        holder.txtItemViews.setText(String.valueOf(item.viewCount));
        holder.btnItemComments.setIconResource(R.drawable.pv5_ic_comment_outline);
        holder.btnItemComments.setIconTint(ColorStateList.valueOf(Color.parseColor("#607D8B")));
        holder.btnItemComments.setText(String.valueOf(item.commentCount));
        holder.btnItemComments.setTextColor(Color.parseColor("#455A64"));
        // Click handlers are set again on every bind and capture this position's item, so a
        // recycled row always reports the item it is currently showing.
        holder.btnItemLike.setOnClickListener(v -> {
            if (listener != null) listener.onLikeClick(item);
        });
        holder.btnItemComments.setOnClickListener(v -> {
            if (listener != null) listener.onCommentsClick(item);
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onProductClick(item);
        });
        // Items without stock management count as always available; managed items need stock above
        // 0.
        boolean available = !item.stockManaged || item.stock > 0;
        // Because ?: binds more loosely than &&, request-type items depend only on
        // requestingEnabled, and every other type needs orderingEnabled && available. For example,
        // a managed item with stock 0 stays disabled even while ordering is on.
        boolean enabled = ("real_estate".equals(item.itemType) || "vehicle".equals(item.itemType)
                || "accommodation".equals(item.itemType))
                ? requestingEnabled : orderingEnabled && available;
        holder.btnOrder.setEnabled(enabled);
        if ("real_estate".equals(item.itemType)) {
            holder.btnOrder.setText(requestingEnabled ? "درخواست درباره ملک" : "درخواست غیرفعال");
        } else if ("vehicle".equals(item.itemType)) {
            holder.btnOrder.setText(requestingEnabled ? "درخواست درباره خودرو" : "درخواست غیرفعال");
        } else if ("accommodation".equals(item.itemType)) {
            holder.btnOrder.setText(requestingEnabled ? "بررسی و رزرو" : "رزرو غیرفعال");
        } else {
            // For goods, the out-of-stock label takes priority over the ordering-disabled label.
            holder.btnOrder.setText(!available
                    ? "ناموجود"
                    : (orderingEnabled ? "افزودن به سبد خرید" : "ثبت سفارش غیرفعال"));
        }
        holder.btnOrder.setOnClickListener(v -> {
            if (listener != null) listener.onOrderClick(item);
        });
    }

    /**
     * Chooses a layout from the deal_type attribute and reads the amounts with amount(), so a
     * missing or unparseable amount counts as 0 and yields an agreed-price wording. When deal_type
     * matches none of the known labels, the method falls back to item.price. item.attributes must
     * be non-null here.
     */
    private String realEstatePriceText(PublicProductItem item, DecimalFormat fmt) {
        String deal = value(item.attributes.get("deal_type"));
        double total = amount(item.attributes.get("total_price"));
        double deposit = amount(item.attributes.get("deposit_amount"));
        double rent = amount(item.attributes.get("monthly_rent"));
        double perM2 = amount(item.attributes.get("price_per_m2"));

        // For the first two deal labels, a positive price_per_m2 adds a second line under the
        // total price.
        if ("فروش".equals(deal) || "پیش\u200cفروش".equals(deal)) {
            if (total <= 0) {
                return deal.isEmpty() ? "برای قیمت تماس بگیرید" : deal + " • قیمت توافقی";
            }
            String base = (deal.isEmpty() ? "فروش" : deal) + " • " + fmt.format(total) + " تومان";
            if (perM2 > 0) {
                return base + "\nمتری " + fmt.format(perM2) + " تومان";
            }
            return base;
        }
        if ("رهن کامل".equals(deal)) {
            String depositLine = deposit > 0
                    ? "رهن کامل • " + fmt.format(deposit) + " تومان"
                    : "رهن کامل • توافقی";
            return depositLine;
        }
        // Here the deposit line comes first; in the next branch the rent leads and a missing
        // deposit is worded differently.
        if ("رهن و اجاره".equals(deal)) {
            String depositLine = deposit > 0 ? "ودیعه " + fmt.format(deposit) + " تومان" : "ودیعه توافقی";
            String rentLine = rent > 0 ? "اجاره " + fmt.format(rent) + " تومان / ماه" : "اجاره توافقی";
            return depositLine + "\n" + rentLine;
        }
        if ("اجاره".equals(deal)) {
            String rentLine = rent > 0 ? "اجاره " + fmt.format(rent) + " تومان / ماه" : "اجاره توافقی";
            String depositLine = deposit > 0 ? "ودیعه " + fmt.format(deposit) + " تومان" : "بدون ودیعه";
            return rentLine + "\n" + depositLine;
        }
        return item.price > 0 ? fmt.format(item.price) + " تومان" : "برای قیمت تماس بگیرید";
    }

    /**
     * Returns an empty string for null so the equals checks above never see a null value.
     */
    private static String value(String raw) {
        return raw == null ? "" : raw.trim();
    }

    /**
     * Removes ',' and the Arabic thousands separator U+066C before parsing, so "1,200,000" gives
     * 1200000.0; null or any parse error gives 0.
     */
    private static double amount(String raw) {
        if (raw == null) return 0;
        try {
            return Double.parseDouble(raw.replace(",", "").replace("\u066c", "").trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Joins the non-blank attributes in a fixed order for each item type, separated by " • ". For
     * example, vehicle attributes brand, model and 2020 become "brand • model • 2020".
     */
    private String specializedSummary(PublicProductItem item) {
        ArrayList<String> parts = new ArrayList<>();
        if ("real_estate".equals(item.itemType)) {
            addPart(parts, item.attributes.get("deal_type"));
            addPart(parts, item.attributes.get("property_type"));
            addPart(parts, item.attributes.get("area_m2"), " متر");
            addPart(parts, item.attributes.get("bedrooms"), " خواب");
            addPart(parts, item.attributes.get("district"));
        } else if ("vehicle".equals(item.itemType)) {
            addPart(parts, item.attributes.get("brand"));
            addPart(parts, item.attributes.get("model"));
            addPart(parts, item.attributes.get("model_year"));
            addPart(parts, item.attributes.get("mileage_km"), " کیلومتر");
        } else if ("restaurant".equals(item.itemType)) {
            addPart(parts, item.attributes.get("menu_group"));
            addPart(parts, item.attributes.get("prep_minutes"), " دقیقه آماده\u200cسازی");
            addPart(parts, item.attributes.get("serves"), " نفره");
        } else if ("accommodation".equals(item.itemType)) {
            addPart(parts, item.attributes.get("accommodation_type"));
            addPart(parts, item.attributes.get("max_capacity"), " نفر");
            addPart(parts, item.attributes.get("bedrooms"), " خواب");
        }
        return TextUtils.join(" • ", parts);
    }

    private void addPart(List<String> target, String value) {
        addPart(target, value, "");
    }

    /**
     * Values are trimmed, and blank or null ones are skipped together with their suffix, so no
     * unit appears without its number.
     */
    private void addPart(List<String> target, String value, String suffix) {
        if (value == null || value.trim().isEmpty()) return;
        target.add(value.trim() + suffix);
    }

    /**
     * Turns a non-negative int into Persian digits one character at a time; negative input becomes
     * "۰", and 42 becomes "۴۲".
     */
    private static String fa(int number) {
        return String.valueOf(Math.max(0, number))
                .replace('0', '۰')
                .replace('1', '۱')
                .replace('2', '۲')
                .replace('3', '۳')
                .replace('4', '۴')
                .replace('5', '۵')
                .replace('6', '۶')
                .replace('7', '۷')
                .replace('8', '۸')
                .replace('9', '۹');
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once, when the row is inflated, so later rebinds reuse these
     * references without further findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        View frameProductImage;
        TextView txtDiscountBadge;
        TextView txtName;
        TextView txtFeatured;
        TextView txtCategory;
        TextView txtDescription;
        TextView txtOldPrice;
        TextView txtPrice;
        MaterialButton btnOrder;
        MaterialButton btnItemLike;
        TextView txtItemViews;
        MaterialButton btnItemComments;
        View socialLayout;

        Holder(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.pv5_imgProduct);
            frameProductImage = itemView.findViewById(R.id.pv5_frameProductImage);
            txtDiscountBadge = itemView.findViewById(R.id.pv5_txtPublicProductDiscount);
            txtName = itemView.findViewById(R.id.pv5_txtName);
            txtFeatured = itemView.findViewById(R.id.pv5_txtFeatured);
            txtCategory = itemView.findViewById(R.id.pv5_txtCategory);
            txtDescription = itemView.findViewById(R.id.pv5_txtDescription);
            txtOldPrice = itemView.findViewById(R.id.pv5_txtOldPrice);
            txtPrice = itemView.findViewById(R.id.pv5_txtPrice);
            btnOrder = itemView.findViewById(R.id.pv5_btnOrder);
            btnItemLike = itemView.findViewById(R.id.pv5_btnItemLike);
            txtItemViews = itemView.findViewById(R.id.pv5_txtItemViews);
            btnItemComments = itemView.findViewById(R.id.pv5_btnItemComments);
            socialLayout = itemView.findViewById(R.id.pv5_layoutItemSocial);
        }
    }
}
