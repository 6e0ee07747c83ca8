/*
 * Renders a list of nearby business cards as RecyclerView rows, each with a front face and a back
 * face, social counters, trust badges and action buttons. onCreateViewHolder inflates the row and,
 * in compact mode, shrinks parts of it. onBindViewHolder applies light or dark colours, fills text
 * through small formatting helpers, and wires click handlers. Those handlers look up the current
 * item with withCurrentCard at click time and pass it either to the Listener or to local actions:
 * a directions chooser, a dialer lookup over Volley, or the verification details screen. Which
 * face is shown is stored per business id in flippedBusinessIds, so it survives recycling.
 * applyFaceState sets a face instantly, while toggleCardFace records the change and animates it.
 */
package com.example.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a reference to the caller's list and reads it at bind and click time, so whoever changes
 * that list must notify the adapter for rows and positions to stay in step.
 */
public class NearbyCardsAdapter extends RecyclerView.Adapter<NearbyCardsAdapter.CardHolder> {

    /**
     * Only onOpenCard and onToggleSave must be implemented. The other callbacks default to doing
     * nothing, except onCardBodyTap, which falls through to onOpenCard.
     */
    public interface Listener {
        void onOpenCard(NearbyBusinessCard card);

        /**
         * The position passed here, and to the other toggle callbacks, is the binding adapter
         * position at the moment of the click, not the position at bind time.
         */
        void onToggleSave(NearbyBusinessCard card, int position);

        default void onToggleFollow(NearbyBusinessCard card, int position) {
        }

        default void onToggleLike(NearbyBusinessCard card, int position) {
        }

        default void onDeleteCard(NearbyBusinessCard card, int position) {
        }

        default void onBlockCard(NearbyBusinessCard card, int position) {
        }

        /**
         * Because of this default, an implementer that overrides only onOpenCard gets the same
         * behaviour from a body tap as from the open button.
         */
        default void onCardBodyTap(NearbyBusinessCard card) {
            onOpenCard(card);
        }
    }

    /**
     * cancelImageRequests uses this tag to cancel requests in the shared queue that carry it.
     */
    private static final String IMAGE_TAG = "nearby_card_images";
    private static final int CARD_BACKGROUND = Color.rgb(248, 251, 254);
    private static final int CARD_STROKE = Color.rgb(217, 232, 243);
    private static final int LOGO_STROKE = Color.rgb(143, 199, 238);
    private static final int ICON_COLOR = Color.rgb(17, 17, 17);
    /**
     * Tint for the filled heart when a card is liked. It is used in both themes, while the outline
     * heart takes the theme's icon colour.
     */
    private static final int LIKED_COLOR = Color.rgb(229, 57, 53);

    private final Context context;
    private final List<NearbyBusinessCard> items;
    private final RequestQueue requestQueue;
    private final Listener listener;
    /**
     * Business ids whose back face is showing. The key is the id rather than the position, so the
     * flip follows the business when the list reorders. Ids of zero or below are never stored,
     * because toggleCardFace skips them.
     */
    private final Set<Integer> flippedBusinessIds = new HashSet<>();
    /**
     * Changed only through setSmartSearchMode, which rebinds every row when the value actually
     * changes.
     */
    private boolean smartSearchMode = false;
    private boolean compactQuoteMode = false;

    public NearbyCardsAdapter(Context context, List<NearbyBusinessCard> items,
                              RequestQueue requestQueue, Listener listener) {
        this.context = context;
        this.items = items;
        this.requestQueue = requestQueue;
        this.listener = listener;
    }

    /**
     * Read only in onCreateViewHolder, so a change affects holders inflated afterwards. Holders
     * that already exist keep the size they were created with until the RecyclerView discards
     * them.
     */
    public void setCompactQuoteMode(boolean compactQuoteMode) {
        this.compactQuoteMode = compactQuoteMode;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pv5_item_nearby_business_card, parent, false);
        // Compact mode overrides the row height, logo width, text padding and action bar height
        // set by the layout, all in dp converted for the current density.
        if (compactQuoteMode) {
            View surface = view.findViewById(R.id.pv5_layoutNearbyCardSurface);
            ViewGroup.LayoutParams surfaceParams = surface.getLayoutParams();
            // The font scale is clamped to at least 1, so users with smaller system fonts still
            // get the 180 dp base height and never a shorter row.
            float fontScale = Math.max(1f, context.getResources().getConfiguration().fontScale);
            // Height grows by 65 dp for each whole step of font scale above 1. For example, a
            // scale of 1.3 gives 180 + 0.3 × 65 = 199.5, which rounds to 200 dp.
            surfaceParams.height = dp(Math.round(180f + ((fontScale - 1f) * 65f)));
            surface.setLayoutParams(surfaceParams);

            View logo = view.findViewById(R.id.pv5_cardNearbyLogo);
            ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
            logoParams.width = dp(94);
            logo.setLayoutParams(logoParams);

            View textBlock = view.findViewById(R.id.pv5_layoutNearbyTextBlock);
            textBlock.setPaddingRelative(dp(8), dp(7), dp(8), 0);

            View actions = view.findViewById(R.id.pv5_layoutActions);
            ViewGroup.LayoutParams actionsParams = actions.getLayoutParams();
            actionsParams.height = dp(48);
            actions.setLayoutParams(actionsParams);
        }
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        NearbyBusinessCard card = items.get(position);
        // Saved on the holder so a later flip knows which id to add to or remove from
        // flippedBusinessIds, without depending on the item position.
        holder.boundBusinessId = card.getBusinessId();
        // The theme is checked on every bind, so rows rebound after a theme switch pick up the new
        // palette.
        boolean dark = AppAppearance.isDark(context);
        int titleColor = dark ? Color.rgb(238, 245, 253) : Color.rgb(35, 50, 65);
        int secondaryColor = dark ? Color.rgb(180, 198, 216) : Color.rgb(105, 130, 151);
        int strokeColor = dark ? Color.rgb(93, 118, 146) : Color.rgb(205, 225, 240);
        int iconColor = dark ? Color.rgb(177, 214, 251) : Color.rgb(45, 132, 207);

        // Every colour, radius and stroke is set again on each bind because holders are reused
        // across cards and themes.
        holder.cardRoot.setCardBackgroundColor(dark ? Color.rgb(29, 39, 51) : CARD_BACKGROUND);
        holder.cardRoot.setRadius(dp(14));
        holder.cardRoot.setCardElevation(0f);
        holder.cardRoot.setStrokeColor(strokeColor);
        holder.cardRoot.setStrokeWidth(dp(1));
        holder.cardLogo.setRadius(dp(10));
        holder.cardLogo.setStrokeWidth(0);
        holder.cardLogoBack.setRadius(dp(10));
        holder.cardLogoBack.setStrokeWidth(0);

        // A fresh diagonal gradient is built per bind: white to pale blue in light mode, two dark
        // slate tones in dark mode. Its corners match the 14 dp card radius so the surface does
        // not poke out past the rounded card.
        GradientDrawable surfaceBackground = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                dark
                        ? new int[]{Color.rgb(44, 59, 77), Color.rgb(28, 39, 52)}
                        : new int[]{Color.rgb(255, 255, 255), Color.rgb(235, 246, 254)});
        surfaceBackground.setCornerRadius(dp(14));
        holder.cardSurface.setBackground(surfaceBackground);

        holder.txtPlan.setVisibility(View.GONE);
        holder.txtBusinessName.setTextColor(titleColor);
        holder.txtTitle.setTextColor(secondaryColor);
        holder.txtCategory.setTextColor(secondaryColor);
        holder.txtLocation.setTextColor(secondaryColor);
        holder.txtDistance.setTextColor(secondaryColor);
        holder.txtBackBusinessName.setTextColor(titleColor);
        holder.txtBackLocation.setTextColor(secondaryColor);
        holder.txtSmartSummary.setTextColor(secondaryColor);
        holder.txtSmartReason.setTextColor(dark ? Color.rgb(216, 225, 255) : Color.rgb(67, 88, 182));
        holder.txtSmartRank.setTextColor(dark ? Color.rgb(233, 237, 255) : Color.rgb(54, 87, 199));
        holder.txtLikeCount.setTextColor(titleColor);
        holder.txtFollowerCount.setTextColor(titleColor);
        holder.txtFollowerCountBack.setTextColor(titleColor);
        holder.txtSaveCount.setTextColor(titleColor);
        styleFlipButton(holder.btnFlipFront, dark);
        styleFlipButton(holder.btnFlipBack, dark);
        holder.btnNearbyCall.setIconTint(ColorStateList.valueOf(dark ? Color.rgb(177, 214, 251) : Color.rgb(45, 132, 207)));
        holder.btnOpenBusiness.setIconTint(ColorStateList.valueOf(dark ? Color.rgb(177, 214, 251) : Color.rgb(45, 132, 207)));
        holder.btnNearbyCall.setStrokeColor(ColorStateList.valueOf(strokeColor));
        holder.btnOpenBusiness.setStrokeColor(ColorStateList.valueOf(strokeColor));
        holder.btnNearbyCall.setCornerRadius(0);
        holder.btnOpenBusiness.setCornerRadius(0);
        holder.btnNearbyDirections.setCornerRadius(0);

        // The name falls back to the title, and then to a fixed Persian label. fallback trims each
        // candidate and treats blank values as missing.
        String businessName = fallback(card.getBusinessName(), fallback(card.getTitle(), "کسب\u200cوکار"));
        holder.txtBusinessName.setText(businessName);

        String title = card.getTitle();
        if (title != null && title.trim().equalsIgnoreCase(businessName)) {
            holder.txtTitle.setText("");
            holder.txtTitle.setVisibility(View.GONE);
        } else {
            holder.txtTitle.setText("");
            holder.txtTitle.setVisibility(View.GONE);
        }

        String category = fallback(card.getCategoryPath(), card.getCategoryTitle());
        holder.txtCategory.setVisibility(View.GONE);
        holder.txtRating.setVisibility(View.GONE);
        // In dark mode the rating line is coloured by trust state, and the low-trust states are
        // checked before the unrated ones.
        if (dark) {
            String trustState = card.getSearchTrustState();
            boolean unrated = "unrated".equals(trustState) || "limited_history".equals(trustState);
            boolean lowTrust = "low_rating".equals(trustState) || "needs_review".equals(trustState);
            holder.txtRating.setTextColor(lowTrust
                    ? Color.rgb(255, 150, 143)
                    : unrated ? Color.rgb(240, 191, 112) : Color.rgb(154, 214, 182));
        }

        holder.txtSmartSummary.setVisibility(View.GONE);

        // Province and city are joined, and the address is used only when both are blank. The pin
        // prefix is added only when there is text, since setOptionalText hides the view for an
        // empty value.
        String location = buildLocation(card);
        setOptionalText(holder.txtLocation, location.isEmpty() ? "" : "📍 " + location);
        holder.txtDistance.setVisibility(View.VISIBLE);
        String distance = formatDistance(card.getDistanceMeters());
        holder.txtDistance.setText(distance);
        // formatDistance returns an empty string for negative distances, which hides the distance
        // view instead of showing a blank.
        holder.txtDistance.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);

        holder.txtBackBusinessName.setText(fallback(card.getBusinessName(), fallback(card.getTitle(), "کسب\u200cوکار")));
        // The back face combines location and distance on one line. For example, a city plus 250 m
        // becomes "city • ۲۵۰ متر", and with no location only the distance remains.
        String backLocation = location;
        if (!distance.isEmpty()) {
            backLocation = backLocation.isEmpty() ? distance : backLocation + " • " + distance;
        }
        setOptionalText(holder.txtBackLocation, backLocation);
        // The next two lines run after bindSmartRecommendation, so the reason row and the summary
        // end up hidden in every mode. The stroke and rank text that it applied remain in place.
        bindSmartRecommendation(holder, card, position);
        holder.smartReasonLayout.setVisibility(View.GONE);
        holder.txtSmartSummary.setVisibility(View.GONE);
        bindTrustChips(holder, card);

        // All three counters go through formatSocialCount, so large values show as compact K or M
        // forms in Persian digits.
        holder.txtLikeCount.setText(formatSocialCount(card.getLikeCount()));
        String followerCount = formatSocialCount(card.getFollowerCount());
        holder.txtFollowerCount.setText(followerCount);
        holder.txtFollowerCountBack.setText(followerCount);
        holder.txtSaveCount.setText(formatSocialCount(card.getSaveCount()));
        // Visibility is set explicitly for every button, because a recycled holder may still carry
        // visibility from another card.
        holder.btnViewCard.setVisibility(View.GONE);
        holder.btnLikeCard.setVisibility(View.VISIBLE);
        holder.btnSaveCard.setVisibility(View.VISIBLE);
        holder.btnDeleteCard.setVisibility(View.GONE);
        holder.btnBlockCard.setVisibility(View.GONE);
        holder.btnOpenBusiness.setVisibility(View.VISIBLE);
        holder.btnNearbyCall.setVisibility(View.VISIBLE);
        // Strips text, background tint and stroke so these buttons show only their icon, which is
        // set just below.
        clearButtonChrome(holder.btnLikeCard);
        clearButtonChrome(holder.btnSaveCard);
        clearButtonChrome(holder.btnDeleteCard);
        clearButtonChrome(holder.btnBlockCard);
        // The like and save icons switch between filled and outline with the card state. Only the
        // like tint changes with state; the save tint always uses the theme icon colour.
        holder.btnLikeCard.setIconResource(card.isLiked()
                ? R.drawable.pv5_ic_card_like_filled
                : R.drawable.pv5_ic_card_like_outline);
        holder.btnLikeCard.setIconTint(ColorStateList.valueOf(card.isLiked() ? LIKED_COLOR : iconColor));
        holder.btnSaveCard.setIconResource(card.isSaved()
                ? R.drawable.pv5_ic_card_bookmark_filled
                : R.drawable.pv5_ic_card_bookmark_outline);
        holder.btnSaveCard.setIconTint(ColorStateList.valueOf(iconColor));
        // The same follow icon and tint are applied on both faces so they stay consistent when the
        // card flips.
        int followIcon = card.isFollowing()
                ? R.drawable.pv5_ic_card_follow_filled
                : R.drawable.pv5_ic_card_follow_outline;
        holder.imgFollowerAction.setImageResource(followIcon);
        holder.imgFollowerAction.setImageTintList(ColorStateList.valueOf(iconColor));
        holder.imgFollowerActionBack.setImageResource(followIcon);
        holder.imgFollowerActionBack.setImageTintList(ColorStateList.valueOf(iconColor));
        holder.btnDeleteCard.setIconTint(ColorStateList.valueOf(iconColor));
        holder.btnBlockCard.setIconTint(ColorStateList.valueOf(iconColor));

        // loadLogo shows the placeholder right away, so a recycled row never briefly shows the
        // previous business's logo.
        loadLogo(holder.imgLogo, card.getLogoUrl(), card.getLogoPath());
        // The directions button is disabled and dimmed to 45% when there are no usable
        // coordinates. openDirections still checks again before launching.
        holder.btnNearbyDirections.setEnabled(hasValidCoordinates(card));
        holder.btnNearbyDirections.setAlpha(holder.btnNearbyDirections.isEnabled() ? 1f : 0.45f);
        // Restores the saved face for this business with no animation, so a row scrolled back into
        // view shows the side the user left it on.
        applyFaceState(holder, flippedBusinessIds.contains(card.getBusinessId()));

        // Listeners are replaced on every bind. They capture the holder rather than the card or
        // position, so each click resolves its data afresh through withCurrentCard.
        View.OnClickListener flipListener = v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            toggleCardFace(holder);
        };
        holder.btnFlipFront.setOnClickListener(flipListener);
        holder.flipAction.setOnClickListener(flipListener);
        holder.btnFlipBack.setOnClickListener(flipListener);
        // Body taps on the row, either face and the logo all share one handler that calls
        // onCardBodyTap.
        View.OnClickListener openListener = v -> withCurrentCard(holder, (item, pos) -> {
            if (listener != null) listener.onCardBodyTap(item);
        });
        holder.itemView.setOnClickListener(openListener);
        holder.frontFace.setOnClickListener(openListener);
        holder.backFace.setOnClickListener(openListener);
        holder.cardLogo.setOnClickListener(openListener);
        holder.btnOpenBusiness.setOnClickListener(v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> {
                if (listener != null) listener.onOpenCard(item);
            });
        });
        holder.btnNearbyDirections.setOnClickListener(v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> openDirections(item));
        });
        holder.btnNearbyCall.setOnClickListener(v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> openBusinessDialer(item));
        });
        // The icon button and its surrounding layout share one handler, so a tap on either toggles
        // the like once.
        View.OnClickListener likeListener = v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> {
                if (listener != null) listener.onToggleLike(item, pos);
            });
        };
        holder.btnLikeCard.setOnClickListener(likeListener);
        holder.likeAction.setOnClickListener(likeListener);
        holder.followerAction.setOnClickListener(v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> {
                if (listener != null) listener.onToggleFollow(item, pos);
            });
        });
        holder.followerActionBack.setOnClickListener(v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> {
                if (listener != null) listener.onToggleFollow(item, pos);
            });
        });
        View.OnClickListener saveListener = v -> {
            performActionFeedback(v);
            withCurrentCard(holder, (item, pos) -> {
                if (listener != null) listener.onToggleSave(item, pos);
            });
        };
        holder.btnSaveCard.setOnClickListener(saveListener);
        holder.saveAction.setOnClickListener(saveListener);
        // Delete and block have no haptic or scale feedback, unlike the other actions.
        holder.btnDeleteCard.setOnClickListener(v -> withCurrentCard(holder, (item, pos) -> {
            if (listener != null) listener.onDeleteCard(item, pos);
        }));
        holder.btnBlockCard.setOnClickListener(v -> withCurrentCard(holder, (item, pos) -> {
            if (listener != null) listener.onBlockCard(item, pos);
        }));
    }

    /**
     * Gives a haptic tick plus a three-step bounce: down to 0.86 over 65 ms, up to 1.10 over 85
     * ms, then back to 1 over 95 ms, about 245 ms in all. Any running animation is cancelled and
     * the scale reset first, so rapid taps restart the bounce from full size instead of drifting.
     */
    private static void performActionFeedback(View view) {
        if (view == null) return;
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate()
                .scaleX(0.86f)
                .scaleY(0.86f)
                .setDuration(65)
                .withEndAction(() -> view.animate()
                        .scaleX(1.10f)
                        .scaleY(1.10f)
                        .setDuration(85)
                        .withEndAction(() -> view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(95)
                                .start())
                        .start())
                .start();
    }

    /**
     * Colours and fills a rating line from the card's trust state and review data.
     */
    private void bindSearchTrust(TextView txtRating, NearbyBusinessCard card) {
        String state = card.getSearchTrustState();
        String label = card.getSearchTrustLabel();
        // Null state and label become empty strings, so the String switch, which would throw on
        // null, falls to the default colour and the isEmpty checks below work.
        if (state == null) state = "";
        if (label == null) label = "";

        switch (state) {
            case "low_rating":
            case "needs_review":
                txtRating.setTextColor(Color.rgb(198, 40, 40));
                break;
            case "limited_history":
            case "unrated":
                txtRating.setTextColor(Color.rgb(145, 105, 20));
                break;
            case "established":
            case "unrated_verified":
                txtRating.setTextColor(Color.rgb(46, 125, 50));
                break;
            default:
                txtRating.setTextColor(Color.rgb(96, 125, 139));
                break;
        }

        // With reviews disabled, only a five-star strip is shown. The average is rounded and
        // clamped to 0–5, and cards with no ratings show all hollow stars. For example, an average
        // of 3.6 over 4 ratings rounds to 4 and gives "★★★★☆".
        if (!card.isReviewsEnabled()) {
            int stars = card.getRatingCount() > 0
                    ? Math.max(0, Math.min(5, (int) Math.round(card.getRatingAvg())))
                    : 0;
            StringBuilder builder = new StringBuilder(5);
            for (int i = 0; i < 5; i++) builder.append(i < stars ? '★' : '☆');
            txtRating.setText(builder.toString());
            return;
        }

        // Locale.US keeps a dot as the decimal separator. For example, an average of 4.25 over 12
        // reviews gives "★ 4.3  (12 نظر)", with " • label" appended when a trust label exists.
        if (card.getRatingCount() > 0) {
            String rating = String.format(Locale.US, "★ %.1f  (%d نظر)",
                    card.getRatingAvg(), card.getRatingCount());
            txtRating.setText(label.isEmpty() ? rating : rating + " • " + label);
        } else if (!label.isEmpty()) {
            // Unrated cards that have a label get a check mark only for the verified-unrated
            // state, and a hollow star otherwise.
            String prefix = "unrated_verified".equals(state) ? "✓ " : "☆ ";
            txtRating.setText(prefix + label);
        } else {
            txtRating.setText("☆ بدون سابقه امتیاز");
        }
    }

    /**
     * Makes the flip button flat and transparent, with no corners, stroke or elevation, so only
     * its tinted icon shows.
     */
    private void styleFlipButton(MaterialButton button, boolean dark) {
        int iconColor = dark ? Color.rgb(177, 214, 251) : Color.rgb(45, 132, 207);
        button.setCornerRadius(0);
        button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        button.setStrokeWidth(0);
        button.setIconTint(ColorStateList.valueOf(iconColor));
        button.setElevation(0f);
    }

    /**
     * The individual verification flags count only when verification is known. When it is unknown,
     * all three are forced false, so stale true flags never show as badges.
     */
    private void bindTrustChips(CardHolder holder, NearbyBusinessCard card) {
        boolean known = card.isVerificationKnown();
        boolean identity = known && card.isIdentityVerified();
        boolean license = known && card.isLicenseVerified();
        boolean enamad = known && card.isEnamadVerified();

        holder.chipTrustIdentity.setVisibility(identity ? View.VISIBLE : View.GONE);
        holder.chipTrustLicense.setVisibility(license ? View.VISIBLE : View.GONE);
        holder.chipTrustEnamad.setVisibility(enamad ? View.VISIBLE : View.GONE);

        // The badge container is emptied first because the holder is reused. Without this, icons
        // from earlier binds would pile up.
        LinearLayout trustContainer = holder.itemView.findViewById(R.id.pv5_frontTrust);
        trustContainer.removeAllViews();
        TextView frontSummary = holder.itemView.findViewById(R.id.pv5_frontSummary);
        // The front summary is the category title, plus the rating when any ratings exist. For
        // example, 4.5 over 12 ratings gives "category • ★ 4.5 (12)".
        String summary = card.getCategoryTitle() == null ? "" : card.getCategoryTitle();
        if (card.getRatingCount() > 0) {
            summary += " • ★ " + String.format(Locale.US, "%.1f", card.getRatingAvg())
                    + " (" + card.getRatingCount() + ")";
        }
        frontSummary.setText(summary);
        int[] icons = {
                R.drawable.pv5_ic_people_verify_identity,
                R.drawable.pv5_ic_people_verify_business,
                R.drawable.pv5_enamad_logo
        };
        boolean[] enabled = {identity, license, enamad};
        String[] kinds = {"identity", "business", "enamad"};
        String[] labels = {"احراز هویت", "مجوز فعالیت", "اینماد"};
        // Adds one 40 dp icon for each verified kind, in a fixed order: identity, business
        // licence, then enamad. Each icon opens the details screen focused on its own kind, and
        // the licence kind is passed as "business".
        for (int i = 0; i < 3; i++) {
            if (enabled[i]) {
                final String kind = kinds[i];
                ImageView shield = new ImageView(context);
                shield.setImageResource(icons[i]);
                shield.setAlpha(1f);
                shield.setPadding(dp(5), dp(5), dp(5), dp(5));
                shield.setContentDescription(labels[i]
                        + (enabled[i] ? "؛ تأیید شده" : known ? "؛ تأییدیه فعال ندارد" : "؛ نامشخص"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
                trustContainer.addView(shield, params);
                shield.setOnClickListener(v -> withCurrentCard(holder,
                        (item, pos) -> openTrustDetails(item, kind)));
            }
        }

        // When nothing is verified, a single placeholder icon is added. Its image and description
        // depend on whether verification status is known at all.
        boolean hasVerifiedTrust = identity || license || enamad;
        if (!hasVerifiedTrust) {
            ImageView none = new ImageView(context);
            none.setImageResource(known
                    ? R.drawable.pv5_ic_people_verify_none
                    : R.drawable.pv5_ic_verify_unknown);
            none.setPadding(dp(5), dp(5), dp(5), dp(5));
            none.setContentDescription(known
                    ? "بدون تأییدیه فعال"
                    : "وضعیت تأییدیه نامشخص");
            trustContainer.addView(none, new LinearLayout.LayoutParams(dp(40), dp(40)));
            none.setOnClickListener(v -> withCurrentCard(holder,
                    (item, pos) -> openTrustDetails(item, "none")));
        }
        // The fallback chip appears only when no badge is verified, and its icon follows the same
        // known or unknown choice as the placeholder above.
        holder.chipTrustFallback.setVisibility(!hasVerifiedTrust ? View.VISIBLE : View.GONE);
        holder.chipTrustFallback.setImageResource(known
                ? R.drawable.pv5_ic_people_verify_none
                : R.drawable.pv5_ic_verify_unknown);
        holder.chipTrustFallback.setContentDescription(known
                ? "بدون تأییدیه فعال؛ نمایش جزئیات اعتبارسنجی"
                : "وضعیت تأیید نامشخص؛ نمایش جزئیات اعتبارسنجی");

        // The fixed chips open the same details screen as the dynamic icons, each passing its own
        // focus section.
        holder.chipTrustIdentity.setOnClickListener(v -> withCurrentCard(holder,
                (item, pos) -> openTrustDetails(item, "identity")));
        holder.chipTrustLicense.setOnClickListener(v -> withCurrentCard(holder,
                (item, pos) -> openTrustDetails(item, "business")));
        holder.chipTrustEnamad.setOnClickListener(v -> withCurrentCard(holder,
                (item, pos) -> openTrustDetails(item, "enamad")));
        holder.chipTrustFallback.setOnClickListener(v -> withCurrentCard(holder,
                (item, pos) -> openTrustDetails(item, "none")));
    }

    /**
     * Passes the raw flags as 1 or 0, without applying the known gate used in bindTrustChips, so
     * the details screen receives the card's values as stored.
     */
    private void openTrustDetails(NearbyBusinessCard card, String focusSection) {
        if (card == null) return;
        JSONObject flags = new JSONObject();
        try {
            flags.put("known", card.isVerificationKnown() ? 1 : 0);
            flags.put("identity", card.isIdentityVerified() ? 1 : 0);
            flags.put("license", card.isLicenseVerified() ? 1 : 0);
            flags.put("enamad", card.isEnamadVerified() ? 1 : 0);
        } catch (JSONException ignored) {
        }
        String businessName = fallback(card.getBusinessName(),
                fallback(card.getTitle(), "کسب\u200cوکار"));
        VerificationDetailsActivity.open(context, businessName, flags, true, focusSection);
    }

    /**
     * Rejects a null card, NaN, and any coordinate within 0.000001 of zero on either axis,
     * treating it as unset. For example, latitude 0 with longitude 51.4 fails the check.
     */
    private boolean hasValidCoordinates(NearbyBusinessCard card) {
        return card != null
                && !Double.isNaN(card.getLatitude())
                && !Double.isNaN(card.getLongitude())
                && Math.abs(card.getLatitude()) > 0.000001d
                && Math.abs(card.getLongitude()) > 0.000001d;
    }

    private void openDirections(NearbyBusinessCard card) {
        if (!hasValidCoordinates(card)) {
            Toast.makeText(context, "موقعیت دقیق این کسب\u200cوکار ثبت نشده است.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Locale.US with seven decimals keeps ASCII digits and a dot separator whatever the device
        // locale, for example "35.6892000,51.3890000".
        String latLng = String.format(Locale.US, "%.7f,%.7f",
                card.getLatitude(), card.getLongitude());
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + latLng));
        // A chooser lets the user pick a maps app. NEW_TASK is required for startActivity when the
        // context is not an Activity.
        Intent chooser = Intent.createChooser(intent, "انتخاب برنامه مسیریاب");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException | SecurityException ex) {
            Toast.makeText(context, "برنامه مسیریاب سازگار روی گوشی پیدا نشد.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The card carries no phone number, so this POSTs the business id to the public card endpoint
     * and dials from the reply. Volley delivers the callbacks on the main thread, which is why
     * toasts and startActivity can be called directly in them.
     */
    private void openBusinessDialer(NearbyBusinessCard card) {
        // Cards without a positive id are ignored silently, with no request and no message.
        if (card == null || card.getBusinessId() <= 0) return;
        int finalBusinessId = card.getBusinessId();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                PublicBusinessCardEndpoints.get(context),
                response -> {
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject business = root.optJSONObject("business");
                        // The reply must have status 1 and a business object; anything else counts
                        // as no contact data.
                        if (root.optInt("status", 0) != 1 || business == null) {
                            Toast.makeText(context, "اطلاعات تماس در دسترس نیست", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String mobile = business.optString("mobile", "").trim();
                        String phone = business.optString("phone", "").trim();
                        // Mobile is preferred unless it is empty or the literal text "null", which
                        // can come from a serialized null. Otherwise the landline is used, and the
                        // same checks then apply to it.
                        String dialPhone = !mobile.isEmpty() && !"null".equalsIgnoreCase(mobile)
                                ? mobile
                                : phone;
                        if (dialPhone.isEmpty() || "null".equalsIgnoreCase(dialPhone)) {
                            Toast.makeText(context, "شماره تماس ثبت نشده است", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // ACTION_DIAL only pre-fills the dialer, so no call permission is needed
                        // and the user still confirms the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.fromParts("tel", dialPhone, null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException | SecurityException ex) {
                            Toast.makeText(context, "شماره\u200cگیر در دسترس نیست",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(context, "دریافت شماره تماس ناموفق بود",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(context, "ارتباط برای دریافت شماره برقرار نشد",
                        Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(finalBusinessId));
                return params;
            }
        };
        // Caching is turned off so each tap fetches the number as currently stored on the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Records the new face in flippedBusinessIds before switching views, so a rebind at any point
     * shows the same side. Holders with an id of zero or below flip visually, but the flip is not
     * remembered.
     */
    private void toggleCardFace(CardHolder holder) {
        boolean currentlyBack = holder.isBackFaceVisible;
        boolean showBack = !currentlyBack;
        if (holder.boundBusinessId > 0) {
            if (!currentlyBack) {
                flippedBusinessIds.add(holder.boundBusinessId);
            } else {
                flippedBusinessIds.remove(holder.boundBusinessId);
            }
        }

        applyFaceState(holder, showBack);
        // Swapping the faces between GONE and VISIBLE can change the row's height, so layout is
        // requested before the animation starts.
        holder.itemView.requestLayout();
        holder.itemView.invalidate();

        View enteringFace = !currentlyBack ? holder.backFace : holder.frontFace;

        // The camera distance scales with density to keep the 3D perspective mild. For example, at
        // density 3 it is 24000 px.
        float cameraDistance = context.getResources().getDisplayMetrics().density * 8000f;
        enteringFace.setCameraDistance(cameraDistance);
        // Only the entering face animates. It starts turned 58° away (negative when going to the
        // back), at 65% alpha, and settles to flat and opaque over 190 ms.
        enteringFace.setRotationY(!currentlyBack ? -58f : 58f);
        enteringFace.setAlpha(0.65f);
        enteringFace.animate()
                .rotationY(0f)
                .alpha(1f)
                .setDuration(190)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Cancels running animations and resets rotation and alpha before setting visibility, so an
     * interrupted flip or a recycled holder never leaves a face half-turned or faded.
     */
    private void applyFaceState(CardHolder holder, boolean showBack) {
        holder.frontFace.animate().cancel();
        holder.backFace.animate().cancel();
        holder.cardSurface.animate().cancel();
        holder.cardSurface.setRotationY(0f);
        holder.frontFace.setRotationY(0f);
        holder.backFace.setRotationY(0f);
        holder.frontFace.setAlpha(1f);
        holder.backFace.setAlpha(1f);
        holder.frontFace.setVisibility(showBack ? View.GONE : View.VISIBLE);
        holder.backFace.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // This is the only place that sets isBackFaceVisible, which toggleCardFace reads to decide
        // direction.
        holder.isBackFaceVisible = showBack;
        holder.isFlipAnimating = false;
        holder.btnFlipFront.setContentDescription("چرخاندن کارت و دیدن نمادهای اعتماد");
        holder.btnFlipBack.setContentDescription("بازگشت به روی کارت");
    }

    private void clearButtonChrome(MaterialButton button) {
        button.setText("");
        button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        button.setStrokeWidth(0);
    }

    /**
     * Resolves the item at click time with getBindingAdapterPosition. That returns NO_POSITION
     * while the row is being removed or updates are pending, and the bounds check covers a list
     * that has shrunk. In either case the click is dropped rather than acting on the wrong card.
     */
    private void withCurrentCard(CardHolder holder, CurrentCardAction action) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION
                || position < 0 || position >= items.size()) return;
        action.run(items.get(position), position);
    }

    private interface CurrentCardAction {
        void run(NearbyBusinessCard card, int position);
    }

    /**
     * If the URL is blank, the path is promoted to primary and the fallback is cleared, and a
     * fallback equal to the primary is dropped. For example, a blank URL and "logos/a.png" give
     * one request for the resolved path with no retry. When both are blank, only the placeholder
     * shows.
     */
    private void loadLogo(ImageView imageView, String logoUrl, String logoPath) {
        String primaryUrl = resolveMediaUrl(logoUrl);
        String fallbackUrl = resolveMediaUrl(logoPath);
        if (primaryUrl.isEmpty()) {
            primaryUrl = fallbackUrl;
            fallbackUrl = "";
        }
        if (primaryUrl.equals(fallbackUrl)) fallbackUrl = "";
        imageView.setImageResource(R.drawable.pv5_ic_business);
        if (primaryUrl.isEmpty()) {
            imageView.setTag("");
            return;
        }
        requestLogo(imageView, primaryUrl, fallbackUrl);
    }

    /**
     * On failure this retries once with the fallback, passing an empty second fallback so the
     * recursion stops after a single retry. After that it shows the placeholder again. Images are
     * requested at 400×400 with centre crop.
     */
    private void requestLogo(ImageView imageView, String primaryUrl, String fallbackUrl) {
        ParvazImageCache.load(imageView, primaryUrl, 400, 400, ImageView.ScaleType.CENTER_CROP, null,
                () -> {
                    if (!fallbackUrl.isEmpty() && !primaryUrl.equals(fallbackUrl)) {
                        requestLogo(imageView, fallbackUrl, "");
                    } else {
                        imageView.setImageResource(R.drawable.pv5_ic_business);
                    }
                });
    }

    /**
     * Blank or null paths map to "", so callers can check isEmpty. Other paths are trimmed and
     * resolved through ApiConfig.media.
     */
    private String resolveMediaUrl(String path) {
        if (path == null || path.trim().isEmpty()) {
            return "";
        }
        return ApiConfig.media(context, path.trim());
    }

    /**
     * Produces, for example, "province، city" from both parts, or just one of them. The address is
     * used only when both are blank, so it never mixes with them.
     */
    private String buildLocation(NearbyBusinessCard card) {
        StringBuilder location = new StringBuilder();
        appendLocationPart(location, card.getProvince());
        appendLocationPart(location, card.getCity());
        if (location.length() == 0) {
            appendLocationPart(location, card.getAddress());
        }
        return location.toString();
    }

    private void appendLocationPart(StringBuilder location, String value) {
        if (value == null || value.trim().isEmpty()) return;
        // The Arabic comma separator is added only between parts, never before the first one.
        if (location.length() > 0) location.append("، ");
        location.append(value.trim());
    }

    /**
     * Blank or null values hide the view instead of leaving an empty gap. Shown text is trimmed.
     */
    private void setOptionalText(TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(value.trim());
    }

    /**
     * Negative distances give "", which hides the view. Values under 1000 show in metres. Larger
     * ones show in kilometres with at most one decimal, so 1540 gives "1.5" and 2000 gives "2",
     * before the digits become Persian.
     */
    private String formatDistance(int distanceMeters) {
        if (distanceMeters < 0) return "";
        if (distanceMeters < 1000) {
            return toPersianDigits(distanceMeters + " متر");
        }
        DecimalFormat format = new DecimalFormat("0.#");
        return toPersianDigits(format.format(distanceMeters / 1000.0) + " کیلومتر");
    }

    /**
     * Negatives clamp to 0. At or above a thousand or a million, a decimal is dropped when the
     * value is within 0.05 of a whole number or is large (at least 100K or 10M). For example,
     * 1,234 → "1.2K", 2,010 → "2K", 1,500,000 → "1.5M", 12,345,678 → "12M". The digits are then
     * converted.
     */
    private String formatSocialCount(int value) {
        int safeValue = Math.max(0, value);
        if (safeValue >= 1_000_000) {
            double amount = safeValue / 1_000_000.0d;
            String text = amount >= 10.0d || Math.abs(amount - Math.rint(amount)) < 0.05d
                    ? String.format(Locale.US, "%.0fM", amount)
                    : String.format(Locale.US, "%.1fM", amount);
            return toPersianDigits(text);
        }
        if (safeValue >= 1_000) {
            double amount = safeValue / 1_000.0d;
            String text = amount >= 100.0d || Math.abs(amount - Math.rint(amount)) < 0.05d
                    ? String.format(Locale.US, "%.0fK", amount)
                    : String.format(Locale.US, "%.1fK", amount);
            return toPersianDigits(text);
        }
        return toPersianDigits(String.valueOf(safeValue));
    }

    /**
     * Replaces only ASCII digits with the Persian digits U+06F0–U+06F9. Letters, dots and other
     * characters pass through unchanged, and null becomes "".
     */
    private String toPersianDigits(String value) {
        if (value == null) return "";
        return value
                .replace('0', '\u06f0')
                .replace('1', '\u06f1')
                .replace('2', '\u06f2')
                .replace('3', '\u06f3')
                .replace('4', '\u06f4')
                .replace('5', '\u06f5')
                .replace('6', '\u06f6')
                .replace('7', '\u06f7')
                .replace('8', '\u06f8')
                .replace('9', '\u06f9');
    }

    /**
     * Returns the trimmed value when it has text, otherwise the trimmed default, and "" when the
     * default is null too.
     */
    private String fallback(String value, String defaultValue) {
        return value == null || value.trim().isEmpty()
                ? defaultValue == null ? "" : defaultValue.trim()
                : value.trim();
    }

    /**
     * Converts dp to pixels with rounding. For example, 14 dp at density 2.75 is 38.5, which
     * rounds to 39 px.
     */
    private int dp(int value) {
        return Math.round(value * context.getResources()
                .getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Cancels only requests tagged with IMAGE_TAG. The dialer lookup sets no tag, so it is not
     * cancelled here.
     */
    public void cancelImageRequests() {
        requestQueue.cancelAll(IMAGE_TAG);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise every row is rebound, because stroke,
     * rank and summary visibility on all visible rows depend on this mode.
     */
    public void setSmartSearchMode(boolean enabled) {
        if (smartSearchMode == enabled) return;
        smartSearchMode = enabled;
        notifyDataSetChanged();
    }

    /**
     * In smart mode only the first three bind positions are highlighted, and the top one gets a 2
     * dp stroke. Every other row is reset to the normal stroke, so a recycled highlighted holder
     * loses its highlight.
     */
    private void bindSmartRecommendation(CardHolder holder, NearbyBusinessCard card,
            int position) {
        boolean smartCard = smartSearchMode && position >= 0 && position < 3;
        holder.smartReasonLayout.setVisibility(smartCard ? View.VISIBLE : View.GONE);
        holder.txtSmartSummary.setVisibility(smartSearchMode && !card.getSmartSummary().isEmpty()
                ? View.VISIBLE
                : View.GONE);
        if (!smartCard) {
            holder.cardRoot.setStrokeWidth(dp(1));
            holder.cardRoot.setStrokeColor(AppAppearance.isDark(context)
                    ? Color.rgb(93, 118, 146)
                    : CARD_STROKE);
            return;
        }
        holder.cardRoot.setStrokeWidth(dp(position == 0 ? 2 : 1));
        holder.cardRoot.setStrokeColor(Color.rgb(183, 198, 255));
        holder.txtSmartRank.setText(toPersianRank(position + 1));
        // A reason from the server is used when present. Otherwise a local reason is derived from
        // the card's data.
        String reason = card.getSmartReason();
        if (reason == null || reason.trim().isEmpty()) {
            reason = smartReason(card, position);
        } else {
            reason = reason.trim();
        }
        holder.txtSmartReason.setText("✨ پیشنهاد هوشمند • " + reason);
    }

    /**
     * The first matching rule wins: distance in (0, 1500] m, then at least one rating with an
     * average of 4 or more, then either trust score at 70 or more, then a wording based on
     * position. For example, a card 800 m away with a 4.8 rating gets the distance reason.
     */
    private String smartReason(NearbyBusinessCard card, int position) {
        if (card.getDistanceMeters() > 0 && card.getDistanceMeters() <= 1500) {
            return "فاصله کم و ارتباط بالا با درخواست شما";
        }
        if (card.getRatingCount() > 0 && card.getRatingAvg() >= 4.0d) {
            return "امتیاز خوب و ارتباط بالا با درخواست شما";
        }
        if (card.getSearchTrustRankScore() >= 70 || card.getTrustScore() >= 70) {
            return "اعتماد بالا و ارتباط مناسب با درخواست شما";
        }
        if (position == 0) return "تطابق بالا با درخواست شما";
        if (position == 1) return "گزینه مرتبط پیشنهادی پرواز";
        return "گزینه مرتبط نزدیک به اولویت شما";
    }

    /**
     * Ranks 1–3 return a single Persian digit, and any other rank returns ASCII digits.
     */
    private static String toPersianRank(int rank) {
        switch (rank) {
            case 1:
                return "\u06f1";
            case 2:
                return "\u06f2";
            case 3:
                return "\u06f3";
            default:
                return String.valueOf(rank);
        }
    }

    /**
     * Clears animations and transforms so the next card bound into this holder starts flat and
     * opaque. boundBusinessId is zeroed, while flippedBusinessIds keeps its entries so each
     * business's saved face survives recycling.
     */
    @Override
    public void onViewRecycled(@NonNull CardHolder holder) {
        holder.frontFace.animate().cancel();
        holder.backFace.animate().cancel();
        holder.cardSurface.animate().cancel();
        holder.frontFace.setAlpha(1f);
        holder.backFace.setAlpha(1f);
        holder.frontFace.setRotationY(0f);
        holder.backFace.setRotationY(0f);
        holder.cardSurface.setRotationY(0f);
        holder.isFlipAnimating = false;
        holder.boundBusinessId = 0;
        super.onViewRecycled(holder);
    }

    /**
     * Looks up every child view once per holder, so binds avoid repeated findViewById. It also
     * carries per-holder face and binding state.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardRoot;
        MaterialCardView cardLogo;
        View cardSurface;
        View frontFace;
        View backFace;
        ImageView imgLogo;
        MaterialCardView cardLogoBack;
        ImageView imgLogoBack;
        ImageView imgFollowerAction;
        View followerAction;
        View followerActionBack;
        View likeAction;
        View saveAction;
        View flipAction;
        ImageView imgFollowerActionBack;
        TextView txtBusinessName;
        TextView txtBackBusinessName;
        TextView txtBackLocation;
        TextView txtPlan;
        TextView txtTitle;
        TextView txtCategory;
        TextView txtLocation;
        TextView txtDistance;
        TextView txtRating;
        View smartReasonLayout;
        TextView txtSmartRank;
        TextView txtSmartReason;
        TextView txtSmartSummary;
        TextView txtLikeCount;
        TextView txtFollowerCount;
        TextView txtFollowerCountBack;
        TextView txtSaveCount;
        ImageView chipTrustIdentity;
        ImageView chipTrustLicense;
        ImageView chipTrustEnamad;
        ImageView chipTrustFallback;
        MaterialButton btnViewCard;
        MaterialButton btnLikeCard;
        MaterialButton btnSaveCard;
        MaterialButton btnDeleteCard;
        MaterialButton btnBlockCard;
        MaterialButton btnFlipFront;
        MaterialButton btnFlipBack;
        MaterialButton btnOpenBusiness;
        MaterialButton btnNearbyDirections;
        MaterialButton btnNearbyCall;
        boolean isBackFaceVisible = false;
        boolean isFlipAnimating = false;
        /**
         * Zero means no business is bound. toggleCardFace skips recording flips while it is zero
         * or below.
         */
        int boundBusinessId = 0;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            cardRoot = itemView.findViewById(R.id.pv5_cardNearbyBusinessRoot);
            cardLogo = itemView.findViewById(R.id.pv5_cardNearbyLogo);
            cardSurface = itemView.findViewById(R.id.pv5_layoutNearbyCardSurface);
            frontFace = itemView.findViewById(R.id.pv5_layoutNearbyFrontFace);
            backFace = itemView.findViewById(R.id.pv5_layoutNearbyBackFace);
            imgLogo = itemView.findViewById(R.id.pv5_imgNearbyLogo);
            cardLogoBack = itemView.findViewById(R.id.pv5_cardNearbyLogoBack);
            imgLogoBack = itemView.findViewById(R.id.pv5_imgNearbyLogoBack);
            imgFollowerAction = itemView.findViewById(R.id.pv5_imgFollowerAction);
            followerAction = itemView.findViewById(R.id.pv5_layoutFollowerAction);
            followerActionBack = itemView.findViewById(R.id.pv5_layoutFollowerActionBack);
            likeAction = itemView.findViewById(R.id.pv5_layoutNearbyLikeAction);
            saveAction = itemView.findViewById(R.id.pv5_layoutNearbySaveAction);
            flipAction = itemView.findViewById(R.id.pv5_layoutNearbyFlipAction);
            imgFollowerActionBack = itemView.findViewById(R.id.pv5_imgFollowerActionBack);
            txtBusinessName = itemView.findViewById(R.id.pv5_txtNearbyBusinessName);
            txtBackBusinessName = itemView.findViewById(R.id.pv5_txtNearbyBackBusinessName);
            txtBackLocation = itemView.findViewById(R.id.pv5_txtNearbyBackLocation);
            txtPlan = itemView.findViewById(R.id.pv5_txtNearbyPlan);
            txtTitle = itemView.findViewById(R.id.pv5_txtNearbyBusinessTitle);
            txtCategory = itemView.findViewById(R.id.pv5_txtNearbyCategory);
            txtLocation = itemView.findViewById(R.id.pv5_txtNearbyBusinessLocation);
            txtDistance = itemView.findViewById(R.id.pv5_txtNearbyDistance);
            txtRating = itemView.findViewById(R.id.pv5_txtNearbyRating);
            smartReasonLayout = itemView.findViewById(R.id.pv5_layoutNearbySmartReason);
            txtSmartRank = itemView.findViewById(R.id.pv5_txtNearbySmartRank);
            txtSmartReason = itemView.findViewById(R.id.pv5_txtNearbySmartReason);
            txtSmartSummary = itemView.findViewById(R.id.pv5_txtNearbySmartSummary);
            txtLikeCount = itemView.findViewById(R.id.pv5_txtCardLikeCount);
            txtFollowerCount = itemView.findViewById(R.id.pv5_txtCardFollowerCount);
            txtFollowerCountBack = itemView.findViewById(R.id.pv5_txtCardFollowerCountBack);
            txtSaveCount = itemView.findViewById(R.id.pv5_txtCardSaveCount);
            chipTrustIdentity = itemView.findViewById(R.id.pv5_chipNearbyTrustIdentity);
            chipTrustLicense = itemView.findViewById(R.id.pv5_chipNearbyTrustLicense);
            chipTrustEnamad = itemView.findViewById(R.id.pv5_chipNearbyTrustEnamad);
            chipTrustFallback = itemView.findViewById(R.id.pv5_chipNearbyTrustFallback);
            btnViewCard = itemView.findViewById(R.id.pv5_btnViewNearbyCard);
            btnLikeCard = itemView.findViewById(R.id.pv5_btnLikeCard);
            btnSaveCard = itemView.findViewById(R.id.pv5_btnSaveNearbyCard);
            btnDeleteCard = itemView.findViewById(R.id.pv5_btnDeleteNearbyCard);
            btnBlockCard = itemView.findViewById(R.id.pv5_btnBlockNearbyCard);
            btnFlipFront = itemView.findViewById(R.id.pv5_btnFlipCardFront);
            btnFlipBack = itemView.findViewById(R.id.pv5_btnFlipCardBack);
            btnOpenBusiness = itemView.findViewById(R.id.pv5_btnOpenNearbyCard);
            btnNearbyDirections = itemView.findViewById(R.id.pv5_btnNearbyDirections);
            btnNearbyCall = itemView.findViewById(R.id.pv5_btnNearbyCall);
        }
    }
}
