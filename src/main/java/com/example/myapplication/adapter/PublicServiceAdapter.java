/*
 * Binds a list of public service items to RecyclerView cards, each showing an optional cached
 * image, the name, a featured badge, a price label, a duration and, when enabled, like, view and
 * comment counts. setItems replaces the adapter's own list and setSocialMetricsVisible toggles the
 * social row; both call notifyDataSetChanged, so every visible card is bound again. Card taps and
 * the like, comments, request and booking buttons pass the bound item to the Listener, and each
 * forward is skipped when no listener was given.
 */
package com.example.myapplication.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.example.myapplication.model.PublicServiceItem;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PublicServiceAdapter extends RecyclerView.Adapter<PublicServiceAdapter.Holder> {
    public interface Listener {
        void onServiceClick(PublicServiceItem item);
        void onBooking(PublicServiceItem item);
        void onRequest(PublicServiceItem item);
        void onLikeClick(PublicServiceItem item);
        void onCommentsClick(PublicServiceItem item);
    }

    /**
     * The adapter owns this list: setItems copies the references in, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    private final ArrayList<PublicServiceItem> items = new ArrayList<>();
    private final Listener listener;
    /**
     * Read during each bind, so a change only shows through the full rebind that
     * setSocialMetricsVisible triggers.
     */
    private boolean socialMetricsVisible = true;

    public PublicServiceAdapter(Listener listener) { this.listener = listener; }

    /**
     * A null source leaves the list empty instead of failing. The whole list is notified because
     * no per-item difference is computed.
     */
    public void setItems(List<PublicServiceItem> source) {
        items.clear();
        if (source != null) items.addAll(source);
        notifyDataSetChanged();
    }

    public void setSocialMetricsVisible(boolean visible) {
        socialMetricsVisible = visible;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pv5_item_public_service, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PublicServiceItem item = items.get(position);
        String image = ApiConfig.media(holder.itemView.getContext(), item.imagePath);
        // Cleared first because holders are recycled; otherwise a card could show the previous
        // item's picture while the new one is requested.
        holder.imgService.setImageDrawable(null);
        // When the resolved path is empty, nothing is loaded and unbind is called on the view
        // instead.
        holder.imgService.setVisibility(image.isEmpty() ? View.GONE : View.VISIBLE);
        if (image.isEmpty()) {
            ParvazImageCache.unbind(holder.imgService);
        } else {
            // Requests the image at 1000×700 with center crop, passing imageVersion too. The first
            // callback shows the view and the second hides it; the cache decides which one runs.
            ParvazImageCache.load(
                    holder.imgService,
                    image,
                    item.imageVersion,
                    1000,
                    700,
                    ImageView.ScaleType.CENTER_CROP,
                    () -> holder.imgService.setVisibility(View.VISIBLE),
                    () -> holder.imgService.setVisibility(View.GONE));
        }
        holder.txtName.setText(item.name);
        holder.txtFeatured.setVisibility(item.featured ? View.VISIBLE : View.GONE);
        // Category and description are always hidden on this card, whatever the item holds.
        holder.txtCategory.setVisibility(View.GONE);
        holder.txtDescription.setVisibility(View.GONE);
        holder.txtPrice.setText(priceText(item));
        // A zero or negative duration hides the label. For example, 45 shows "45" followed by the
        // minutes word.
        if (item.durationMinutes > 0) {
            holder.txtDuration.setVisibility(View.VISIBLE);
            holder.txtDuration.setText(item.durationMinutes + " دقیقه");
        } else {
            holder.txtDuration.setVisibility(View.GONE);
        }
        holder.socialLayout.setVisibility(socialMetricsVisible ? View.VISIBLE : View.GONE);
        // The liked flag picks both the filled or outline icon and one shared color for icon and
        // count, so those lines must change together.
        holder.btnItemLike.setIconResource(item.liked ? R.drawable.pv5_ic_card_like_filled : R.drawable.pv5_ic_card_like_outline);
        holder.btnItemLike.setIconTint(ColorStateList.valueOf(Color.parseColor(item.liked ? "#E53935" : "#455A64")));
        holder.btnItemLike.setText(String.valueOf(item.likeCount));
        holder.btnItemLike.setTextColor(Color.parseColor(item.liked ? "#E53935" : "#455A64"));
        holder.txtItemViews.setText(String.valueOf(item.viewCount));
        holder.btnItemComments.setIconResource(R.drawable.pv5_ic_comment_outline);
        holder.btnItemComments.setIconTint(ColorStateList.valueOf(Color.parseColor("#607D8B")));
        holder.btnItemComments.setText(String.valueOf(item.commentCount));
        holder.btnItemComments.setTextColor(Color.parseColor("#455A64"));
        // Each lambda captures the item bound now. Binding runs again on recycle, so the handlers
        // are replaced and never refer to an older item.
        holder.btnItemLike.setOnClickListener(v -> {
            if (listener != null) listener.onLikeClick(item);
        });
        holder.btnItemComments.setOnClickListener(v -> {
            if (listener != null) listener.onCommentsClick(item);
        });
        holder.btnRequest.setOnClickListener(v -> {
            if (listener != null) listener.onRequest(item);
        });
        // The booking button appears only when bookingEnabled is set.
        holder.btnBooking.setVisibility(item.bookingEnabled ? View.VISIBLE : View.GONE);
        holder.btnBooking.setOnClickListener(v -> {
            if (listener != null) listener.onBooking(item);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onServiceClick(item);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Checks in order: hidden price, then free, then quote, then an amount-based label; a null
     * priceType counts as fixed. The amount is discountPrice when positive, otherwise price. For
     * example, price 150000 with discount 120000 formats 120000 with thousands grouping in the
     * default locale, adds the currency word, and puts the "from" word first when the type is
     * from. Unknown types fall through to the plain amount, and an amount of zero or less gives
     * the contact label.
     */
    private String priceText(PublicServiceItem item) {
        if (!item.priceVisible) return "قیمت با هماهنگی کسب‌وکار";
        String type = item.priceType == null ? "fixed" : item.priceType;
        if (type.equals("free")) return "رایگان";
        if (type.equals("quote")) return "توافقی";
        double amount = item.discountPrice > 0 ? item.discountPrice : item.price;
        if (amount <= 0) return "قیمت تماس بگیرید";
        String base = new DecimalFormat("#,###").format(amount);
        if (type.equals("from")) return "از " + base + " تومان";
        return base + " تومان";
    }

    private static String fa(int n) {
        String s = String.valueOf(Math.max(0, n));
        return s.replace('0', '۰').replace('1', '۱').replace('2', '۲').replace('3', '۳').replace('4', '۴')
                .replace('5', '۵').replace('6', '۶').replace('7', '۷').replace('8', '۸').replace('9', '۹');
    }

    /**
     * Looks up each child view once per inflated card, so binding only assigns values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgService;
        TextView txtName, txtFeatured, txtCategory, txtDescription, txtPrice, txtDuration;
        TextView txtItemViews;
        MaterialButton btnBooking, btnRequest, btnItemLike, btnItemComments;
        View socialLayout;

        Holder(@NonNull View itemView) {
            super(itemView);
            imgService = itemView.findViewById(R.id.pv5_imgService);
            txtName = itemView.findViewById(R.id.pv5_txtName);
            txtFeatured = itemView.findViewById(R.id.pv5_txtFeatured);
            txtCategory = itemView.findViewById(R.id.pv5_txtCategory);
            txtDescription = itemView.findViewById(R.id.pv5_txtDescription);
            txtPrice = itemView.findViewById(R.id.pv5_txtPrice);
            txtDuration = itemView.findViewById(R.id.pv5_txtDuration);
            btnBooking = itemView.findViewById(R.id.pv5_btnBooking);
            btnRequest = itemView.findViewById(R.id.pv5_btnRequest);
            btnItemLike = itemView.findViewById(R.id.pv5_btnItemLike);
            txtItemViews = itemView.findViewById(R.id.pv5_txtItemViews);
            btnItemComments = itemView.findViewById(R.id.pv5_btnItemComments);
            socialLayout = itemView.findViewById(R.id.pv5_layoutItemSocial);
        }
    }
}
