/*
 * Runs the customer trust flows around ordering: a pre-order notice the user must acknowledge for
 * a business, and a post-order star rating that can lead to a written review and a report. Each
 * flow posts form parameters built by authParams to a trust endpoint through Volley and parses the
 * JSON reply. Depending on the reply it runs a caller callback, shows a toast, or opens the next
 * dialog in the chain: stars, then review text, then report type, then report details. Two static
 * flags, shared by every call, stop automatic eligibility scans from overlapping and stop a second
 * rating dialog from opening. SharedPreferences entries, keyed per account by a username hash,
 * record notice acknowledgements and 24-hour rating snoozes, and the automatic scan sends the
 * snoozed order ids to the server as exclusions.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper with a private constructor. All state lives in the two static flags below and
 * in one SharedPreferences file, so calls from different activities share the same guards.
 */
public final class BusinessTrust {
    private static final String PREFS = "business_trust";
    /**
     * Prefix for per-order snooze entries. snoozedRequestIds scans every key that starts with this
     * prefix plus the account hash, so a key written with another prefix would never be found or
     * expired.
     */
    private static final String PREF_SNOOZE_PREFIX = "rating_snooze_v1_";
    /**
     * Snooze length in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, one day.
     */
    private static final long RATING_SNOOZE_MS = 24L * 60L * 60L * 1000L;

    /**
     * True while an automatic eligibility request is in flight. Every response, parse-failure and
     * network-error path resets it, so a lost reset would block automatic prompts until the
     * process restarts.
     */
    private static boolean automaticRatingScanInProgress;
    /**
     * True from the moment showRatingDialog builds the star dialog until that dialog is dismissed.
     * It blocks both automatic scans and any second star dialog.
     */
    private static boolean ratingDialogVisible;

    private BusinessTrust() {}

    /**
     * Convenience overload that always sends the context value "order".
     */
    public static void requireOrderNotice(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            int businessId,
            Runnable onAcknowledged
    ) {
        requireOrderNotice(activity, queue, username, apiKey, businessId, "order", onAcknowledged);
    }

    /**
     * Asks the notice endpoint (action "status") whether this user has already acknowledged the
     * business's notice. If so, it records the acknowledgement and runs onAcknowledged at once.
     * Otherwise it shows the notice dialog, and onAcknowledged runs only after the user confirms
     * and the server accepts. Failures only show a toast, so the guarded action never proceeds on
     * error.
     */
    public static void requireOrderNotice(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            int businessId,
            String context,
            Runnable onAcknowledged
    ) {
        // A finishing activity returns before any request, so onAcknowledged is never called in
        // that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // The key combines the account hash with the business id, so acknowledgements are kept
        // apart per user and per business.
        String key = noticePreferenceKey(username, businessId);
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.api(activity, "trust/notice.php"),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) != 1) {
                            showToast(activity, json.optString("message", "دریافت پیام آگاهی انجام نشد"));
                            return;
                        }
                        // When the server already holds an acknowledgement, the dialog is skipped.
                        // The flag is stored locally and the callback runs directly.
                        if (json.optInt("acknowledged", 0) == 1) {
                            preferences.edit().putBoolean(key, true).apply();
                            onAcknowledged.run();
                            return;
                        }
                        JSONObject notice = json.optJSONObject("notice");
                        JSONObject trust = json.optJSONObject("trust");
                        // The title and message each fall back to built-in text when "notice" is
                        // absent or lacks the field. The message then gets the store's rating
                        // summary and warning appended from "trust".
                        showOrderNoticeDialog(
                                activity,
                                queue,
                                username,
                                apiKey,
                                businessId,
                                context,
                                preferences,
                                key,
                                notice != null ? notice.optString("title", "آگاهی پیش از سفارش") : "آگاهی پیش از سفارش",
                                appendTrustAttention(
                                        notice != null
                                                ? notice.optString("message", "پیش از سفارش، عملکرد فروشگاه را بررسی کنید.")
                                                : "پیش از سفارش، عملکرد فروشگاه را بررسی کنید.",
                                        trust
                                ),
                                onAcknowledged
                        );
                    } catch (Exception ignored) {
                        // Any JSON parse failure, including a non-JSON body, lands here and shows
                        // a toast; onAcknowledged is not run.
                        showToast(activity, "پاسخ پیام آگاهی قابل پردازش نیست");
                    }
                },
                error -> showToast(activity, "ارتباط با سرور برای پیام آگاهی انجام نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Status checks send action "status". The context is trimmed, and a blank or null
                // context is left out of the form entirely.
                Map<String, String> params = authParams(username, apiKey, businessId, "status");
                if (context != null && !context.trim().isEmpty()) {
                    params.put("context", context.trim());
                }
                return params;
            }
        };
        // Volley's response cache is disabled so every status check reaches the server rather than
        // reusing an earlier reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Shows the notice with cancel and confirm buttons. Cancel has no handler, so declining simply
     * leaves the guarded action unrun. Confirm posts action "acknowledge" with the same context
     * rules. Only a reply with status 1 stores the local flag and runs onAcknowledged.
     */
    private static void showOrderNoticeDialog(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            int businessId,
            String context,
            SharedPreferences preferences,
            String key,
            String title,
            String message,
            Runnable onAcknowledged
    ) {
        new GlassAlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("متوجه شدم", (dialog, which) -> {
                    StringRequest request = new StringRequest(
                            Request.Method.POST,
                            ApiConfig.api(activity, "trust/notice.php"),
                            response -> {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // The acknowledgement is saved locally only after the server
                                    // confirms it. A failed or unreadable reply leaves the user
                                    // able to retry through another requireOrderNotice call.
                                    if (json.optInt("status", 0) == 1) {
                                        preferences.edit().putBoolean(key, true).apply();
                                        onAcknowledged.run();
                                    } else {
                                        showToast(activity, json.optString("message", "ثبت آگاهی انجام نشد"));
                                    }
                                } catch (Exception ignored) {
                                    showToast(activity, "پاسخ سرور قابل پردازش نیست");
                                }
                            },
                            error -> showToast(activity, "ثبت آگاهی انجام نشد")
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = authParams(
                                    username, apiKey, businessId, "acknowledge"
                            );
                            if (context != null && !context.trim().isEmpty()) {
                                params.put("context", context.trim());
                            }
                            return params;
                        }
                    };
                    request.setShouldCache(false);
                    queue.add(request);
                })
                .show();
    }

    /**
     * Silent variant for a single known order: notifyIfIneligible is false, so an ineligible or
     * failed check shows nothing.
     */
    public static void maybePromptForCompletedOrder(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId
    ) {
        openRatingForCompletedOrder(activity, queue, username, apiKey, requestId, false);
    }

    /**
     * Automatic scan that asks the eligibility endpoint for any completed order to rate. It sends
     * request_id 0 instead of a specific id, plus the still-snoozed ids as exclusions. It shows
     * the rating dialog only when the reply has status 1 and eligible 1, and it never shows
     * toasts.
     */
    public static void maybePromptForFirstCompletedOrder(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long[] excludedRequestIds
    ) {
        if (activity == null || activity.isFinishing() || queue == null) {
            return;
        }
        // Returns early if a scan is already running or a star dialog is open. Repeated calls, for
        // example from several screen resumes, therefore send at most one request at a time.
        if (automaticRatingScanInProgress || ratingDialogVisible) {
            return;
        }
        automaticRatingScanInProgress = true;
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.api(activity, "trust/eligibility.php"),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) != 1 || json.optInt("eligible", 0) != 1) {
                            automaticRatingScanInProgress = false;
                            return;
                        }
                        // The flag is cleared before the dialog opens, so from here on
                        // ratingDialogVisible is what blocks further scans.
                        automaticRatingScanInProgress = false;
                        showRatingFromEligibility(activity, queue, username, apiKey, json, null);
                    } catch (Exception ignored) {
                        automaticRatingScanInProgress = false;
                    }
                },
                error -> automaticRatingScanInProgress = false
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey, 0, "");
                params.put("request_id", "0");
                // The exclusion list is sent as the JSON array's text form, for example "[42,57]"
                // when orders 42 and 57 are snoozed. It is "[]" when none are.
                params.put("exclude_request_ids", snoozedRequestIds(activity, username).toString());
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Overload with no after-rating callback.
     */
    public static void openRatingForCompletedOrder(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            boolean notifyIfIneligible
    ) {
        openRatingForCompletedOrder(
                activity,
                queue,
                username,
                apiKey,
                requestId,
                notifyIfIneligible,
                null
        );
    }

    /**
     * Checks one order's eligibility and, if eligible, opens the rating dialog. notifyIfIneligible
     * decides whether failures, an ineligible reply or a parse error show a toast; user-opened
     * ratings pass true and automatic ones false. afterRated runs only after a review is stored
     * successfully.
     */
    public static void openRatingForCompletedOrder(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            boolean notifyIfIneligible,
            Runnable afterRated
    ) {
        // Non-positive ids are rejected before any network call. This method does not check
        // ratingDialogVisible; showRatingDialog does that check later.
        if (activity == null || activity.isFinishing() || requestId <= 0) {
            return;
        }
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.api(activity, "trust/eligibility.php"),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A status other than 1 is reported with the server message or a fallback,
                        // and only when the caller asked for notices.
                        if (json.optInt("status", 0) != 1) {
                            if (notifyIfIneligible) {
                                showToast(activity, json.optString("message", "بررسی امکان امتیازدهی انجام نشد"));
                            }
                            return;
                        }
                        if (json.optInt("eligible", 0) != 1) {
                            if (notifyIfIneligible) {
                                showToast(activity, json.optString("message", "این سفارش هنوز آماده ثبت امتیاز نیست"));
                            }
                            return;
                        }
                        showRatingFromEligibility(
                                activity,
                                queue,
                                username,
                                apiKey,
                                json,
                                afterRated
                        );
                    } catch (Exception ignored) {
                        if (notifyIfIneligible) {
                            showToast(activity, "پاسخ بررسی امتیازدهی قابل پردازش نیست");
                        }
                    }
                },
                error -> {
                    if (notifyIfIneligible) {
                        showToast(activity, "ارتباط با سرور برای امتیازدهی انجام نشد");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Business id 0 and an empty action make authParams leave out both business_id and
                // action, so only the credentials and request_id are sent.
                Map<String, String> params = authParams(username, apiKey, 0, "");
                params.put("request_id", String.valueOf(requestId));
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Turns an eligibility reply into dialog fields. The order id comes from the top level and the
     * display data from the "presentation" object. It returns silently when the id is not positive
     * or presentation is missing, so the automatic scan can end with no dialog and no message.
     */
    private static void showRatingFromEligibility(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            JSONObject eligibility,
            Runnable afterRated
    ) {
        JSONObject presentation = eligibility.optJSONObject("presentation");
        long requestId = eligibility.optLong("request_id", 0);
        if (requestId <= 0 || presentation == null) {
            return;
        }
        // The item name falls back from presentation to the top-level item_name, and then to a
        // default label.
        String itemName = presentation.optString(
                "item_name",
                eligibility.optString("item_name", "سفارش شما")
        );
        String businessName = presentation.optString("business_name", "");
        String requestType = presentation.optString("request_type", "");
        String imagePath = presentation.optString("item_image_path", "");
        String imageItemName = presentation.optString("image_item_name", "");
        int itemCount = presentation.optInt("item_count", 0);
        // The cart names array is joined into one display string; a missing or empty array gives
        // "".
        String cartItemNames = cartItemNames(presentation.optJSONArray("cart_item_names"));
        int remainingItemCount = presentation.optInt("remaining_item_count", 0);
        showRatingDialog(
                activity,
                queue,
                username,
                apiKey,
                requestId,
                itemName,
                businessName,
                requestType,
                imagePath,
                imageItemName,
                itemCount,
                cartItemNames,
                remainingItemCount,
                afterRated
        );
    }

    /**
     * Builds and shows the star-selection dialog for one order. The dialog contains an order card
     * (icon, title, store and order number, optional cart items), an optional image caption, five
     * tappable stars and a label for the chosen rating. Choosing Later snoozes the order for a
     * day. Continue requires at least one star, then closes this dialog and opens the review-text
     * dialog with the chosen rating.
     */
    private static void showRatingDialog(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            String itemName,
            String businessName,
            String requestType,
            String imagePath,
            String imageItemName,
            int itemCount,
            String cartItemNames,
            int remainingItemCount,
            Runnable afterRated
    ) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A second call while a star dialog is showing is ignored, so an automatic prompt and a
        // manual one cannot stack.
        if (ratingDialogVisible) {
            return;
        }
        ratingDialogVisible = true;
        // A one-element array holds the chosen rating because the star and button lambdas can only
        // capture effectively final locals. Zero means no star has been chosen yet.
        final int[] selectedRating = new int[]{0};
        int padding = dp(activity, 20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, 0, padding, 0);

        LinearLayout orderCard = new LinearLayout(activity);
        orderCard.setGravity(Gravity.CENTER_VERTICAL);
        ImageView orderIcon = new ImageView(activity);
        orderIcon.setImageResource(R.drawable.pv5_ic_cards);
        orderIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams orderIconParams = new LinearLayout.LayoutParams(
                dp(activity, 70),
                dp(activity, 70)
        );
        orderIconParams.setMarginEnd(dp(activity, 12));
        orderCard.addView(orderIcon, orderIconParams);
        LinearLayout orderTextColumn = new LinearLayout(activity);
        orderTextColumn.setOrientation(LinearLayout.VERTICAL);
        TextView orderTitle = new TextView(activity);
        // A request type of "cart" in any letter case, after trimming, switches to the cart
        // layout. A null type counts as not a cart.
        boolean cartOrder = "cart".equalsIgnoreCase(requestType == null ? "" : requestType.trim());
        // Cart orders show the number of item kinds, floored at 1, so item_count 0 still reads as
        // 1. Other orders show the trimmed item name, or the default label when it is blank.
        String orderLabel = cartOrder
                ? "سبد خرید — " + Math.max(1, itemCount) + " نوع کالا"
                : itemName == null || itemName.trim().isEmpty() ? "سفارش شما" : itemName.trim();
        orderTitle.setText("سفارش: " + orderLabel);
        orderTitle.setTextSize(18);
        orderTitle.setGravity(Gravity.RIGHT);
        orderTextColumn.addView(orderTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        TextView orderMeta = new TextView(activity);
        orderMeta.setText("فروشگاه: "
                + (businessName == null || businessName.trim().isEmpty()
                ? "نام فروشگاه ثبت نشده"
                : businessName.trim())
                + "\nشماره سفارش: "
                + requestId);
        orderMeta.setTextSize(14);
        orderMeta.setGravity(Gravity.RIGHT);
        orderTextColumn.addView(orderMeta, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The item-names line appears only for cart orders with non-blank names. For example,
        // names "A، B" with remainingItemCount 3 show both names followed by a "3 more" suffix;
        // when remaining is 0 there is no suffix.
        if (cartOrder && cartItemNames != null && !cartItemNames.trim().isEmpty()) {
            TextView cartItems = new TextView(activity);
            cartItems.setText("کالاها: "
                    + cartItemNames
                    + (remainingItemCount > 0 ? " و " + remainingItemCount + " مورد دیگر" : ""));
            cartItems.setTextSize(13);
            cartItems.setGravity(Gravity.RIGHT);
            orderTextColumn.addView(cartItems, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        orderCard.addView(orderTextColumn, new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        ));
        content.addView(orderCard, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The caption naming the pictured item appears only when both the image's item name and
        // the image path are non-blank.
        if (imageItemName != null
                && !imageItemName.trim().isEmpty()
                && imagePath != null
                && !imagePath.trim().isEmpty()) {
            TextView imageNotice = new TextView(activity);
            imageNotice.setText("تصویر مربوط به: " + imageItemName.trim());
            imageNotice.setTextSize(12);
            imageNotice.setGravity(Gravity.RIGHT);
            content.addView(imageNotice, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        // The placeholder icon set above stays unless the resolved media URL is non-empty. In that
        // case the image is loaded into the same view with a 180 by 180 request size.
        String imageUrl = ApiConfig.media(activity, imagePath);
        if (!imageUrl.isEmpty()) {
            ParvazImageCache.load(
                    orderIcon,
                    imageUrl,
                    180,
                    180,
                    ImageView.ScaleType.CENTER_CROP,
                    null,
                    null
            );
        }

        TextView hint = new TextView(activity);
        hint.setText("تجربه خود از این سفارش را با لمس ستاره‌ها ثبت کنید");
        hint.setTextSize(14);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        hintParams.topMargin = dp(activity, 8);
        content.addView(hint, hintParams);

        LinearLayout starsRow = new LinearLayout(activity);
        starsRow.setOrientation(LinearLayout.HORIZONTAL);
        starsRow.setGravity(Gravity.CENTER);
        // The star row is forced left-to-right so star one stays on the left and filling runs left
        // to right, even in a right-to-left layout.
        starsRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        starsParams.topMargin = dp(activity, 18);
        starsParams.bottomMargin = dp(activity, 16);

        TextView ratingLabel = new TextView(activity);
        ratingLabel.setText("هنوز ستاره‌ای انتخاب نشده است");
        ratingLabel.setTextSize(16);
        ratingLabel.setGravity(Gravity.CENTER);

        TextView[] stars = new TextView[5];
        // Index 0 is an empty placeholder so that labels[n] is the label for n stars. Valid clicks
        // only produce 1 to 5.
        String[] labels = new String[]{
                "", "بسیار ضعیف", "ضعیف", "متوسط", "خوب", "عالی"
        };
        for (int index = 0; index < 5; index++) {
            final int selected = index + 1;
            TextView star = new TextView(activity);
            star.setText("☆");
            star.setTextSize(40);
            star.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            star.setTextColor(Color.parseColor("#6B7280"));
            star.setGravity(Gravity.CENTER);
            star.setContentDescription(selected + " ستاره");
            // A tap stores the rating and repaints every star. For example, tapping the third star
            // sets the rating to 3, fills stars 0 to 2 in amber, resets stars 3 and 4 to hollow
            // grey, and shows labels[3].
            star.setOnClickListener(view -> {
                selectedRating[0] = selected;
                for (int item = 0; item < stars.length; item++) {
                    boolean active = item < selected;
                    stars[item].setText(active ? "★" : "☆");
                    stars[item].setTextColor(Color.parseColor(active ? "#F59E0B" : "#6B7280"));
                }
                ratingLabel.setText(selected + " ستاره — " + labels[selected]);
            });
            stars[index] = star;
            // Width 0 with weight 1 gives each of the five stars an equal share of the row.
            LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
                    0,
                    dp(activity, 64),
                    1f
            );
            starsRow.addView(star, starParams);
        }
        content.addView(starsRow, starsParams);
        content.addView(ratingLabel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The content is wrapped in a ScrollView so the dialog stays usable on short screens or
        // with large text.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.addView(content);

        // Continue is given a null handler here and a real one in the show listener below. This
        // keeps the dialog from closing by itself when no star is chosen.
        AlertDialog dialog = new GlassAlertDialog.Builder(activity)
                .setTitle("امتیاز تجربه شما مهم است")
                .setView(scrollView)
                .setNegativeButton("بعداً", (ignored, which) ->
                        postponeRating(activity, username, requestId)
                )
                .setPositiveButton("ادامه", null)
                .create();
        // Clears the visibility flag however the dialog closes: Later, back, outside touch or
        // Continue. After that a new rating dialog or automatic scan can start.
        dialog.setOnDismissListener(ignored -> ratingDialogVisible = false);
        dialog.setOnShowListener(ignored -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    // Without a chosen star the dialog stays open and a toast asks for a
                    // selection.
                    if (selectedRating[0] < 1) {
                        showToast(activity, "ابتدا تعداد ستاره را انتخاب کنید");
                        return;
                    }
                    // The star dialog is dismissed before the review dialog opens. That resets
                    // ratingDialogVisible, so the review dialog itself is not covered by that
                    // flag.
                    dialog.dismiss();
                    showReviewTextDialog(
                            activity,
                            queue,
                            username,
                            apiKey,
                            requestId,
                            selectedRating[0],
                            afterRated
                    );
                })
        );
        dialog.show();
    }

    /**
     * Second step: collects optional free text for the chosen rating. Cancel has no handler, so
     * the rating is dropped without any request. Submit trims the text, turning a blank field into
     * "", and passes it to submitReview along with afterRated.
     */
    private static void showReviewTextDialog(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            int rating,
            Runnable afterRated
    ) {
        EditText reviewText = new EditText(activity);
        reviewText.setHint("نظر کوتاه شما (اختیاری)");
        reviewText.setMinLines(2);
        reviewText.setMaxLines(5);
        reviewText.setGravity(Gravity.TOP | Gravity.RIGHT);
        int padding = dp(activity, 20);
        LinearLayout container = new LinearLayout(activity);
        container.setPadding(padding, 0, padding, 0);
        container.addView(reviewText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        new GlassAlertDialog.Builder(activity)
                .setTitle("ثبت امتیاز " + rating + " ستاره")
                .setView(container)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ثبت", (dialog, which) -> submitReview(
                        activity,
                        queue,
                        username,
                        apiKey,
                        requestId,
                        rating,
                        reviewText.getText() == null ? "" : reviewText.getText().toString().trim(),
                        afterRated
                ))
                .show();
    }

    /**
     * Posts the rating and review text to the review endpoint. On status 1 it shows a success
     * toast, removes this order's snooze entry, runs afterRated if given, and offers a report when
     * the reply sets report_recommended to 1. Any other status shows the server message, and the
     * snooze entry is kept.
     */
    private static void submitReview(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            int rating,
            String reviewText,
            Runnable afterRated
    ) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.api(activity, "trust/submit_review.php"),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) != 1) {
                            showToast(activity, json.optString("message", "ثبت امتیاز انجام نشد"));
                            return;
                        }
                        showToast(activity, "امتیاز شما ثبت شد");
                        // The snooze is cleared only after a confirmed submission, so a rated
                        // order leaves no local entry behind.
                        clearRatingSnooze(activity, username, requestId);
                        if (afterRated != null) {
                            afterRated.run();
                        }
                        if (json.optInt("report_recommended", 0) == 1) {
                            showReportOffer(activity, queue, username, apiKey, requestId);
                        }
                    } catch (Exception ignored) {
                        showToast(activity, "پاسخ ثبت امتیاز قابل پردازش نیست");
                    }
                },
                error -> showToast(activity, "ثبت امتیاز انجام نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey, 0, "");
                params.put("request_id", String.valueOf(requestId));
                params.put("rating", String.valueOf(rating));
                params.put("review_text", reviewText);
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Asks whether the user wants to file a report. Declining closes the dialog; accepting opens
     * the report-type picker for the same order.
     */
    private static void showReportOffer(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId
    ) {
        new GlassAlertDialog.Builder(activity)
                .setTitle("گزارش عملکرد فروشگاه")
                .setMessage(
                        "اگر تخلف یا مشکل جدی داشته‌اید، می‌توانید گزارش مشتری تأییدشده "
                                + "ثبت کنید."
                )
                .setNegativeButton("فعلاً نه", null)
                .setPositiveButton("ثبت گزارش", (dialog, which) -> showReportDialog(
                        activity,
                        queue,
                        username,
                        apiKey,
                        requestId
                ))
                .show();
    }

    /**
     * Report-type picker. The values and labels arrays run in the same order, so the chosen label
     * index selects the matching value sent to the server. Adding a type means adding to both
     * arrays at the same position.
     */
    private static void showReportDialog(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId
    ) {
        String[] values = new String[]{
                "fake_store",
                "fraud",
                "not_delivered",
                "poor_quality",
                "misleading",
                "other"
        };
        String[] labels = new String[]{
                "فروشگاه یا هویت جعلی",
                "مشکل مالی یا کلاهبرداری",
                "تحویل یا انجام نشدن",
                "کیفیت یا رفتار نامناسب",
                "اطلاعات یا قیمت گمراه‌کننده",
                "سایر موارد"
        };
        // Starts at 0 to match the initially checked item. Submitting without touching the list
        // therefore sends the first value.
        final int[] selected = new int[]{0};
        AlertDialog dialog = new GlassAlertDialog.Builder(activity)
                .setTitle("ثبت گزارش")
                .setSingleChoiceItems(labels, 0, (ignored, which) -> selected[0] = which)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ارسال", null)
                .create();
        // The default Send handler is replaced here. The listener closes the picker itself and
        // passes the chosen value on to the details dialog.
        dialog.setOnShowListener(ignored -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    dialog.dismiss();
                    showReportDetailsDialog(
                            activity,
                            queue,
                            username,
                            apiKey,
                            requestId,
                            values[selected[0]]
                    );
                })
        );
        dialog.show();
    }

    /**
     * Collects two optional, trimmed texts, a description and an evidence note, and submits them
     * with the chosen report type. Cancel sends nothing.
     */
    private static void showReportDetailsDialog(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            String reportType
    ) {
        EditText details = new EditText(activity);
        details.setHint("شرح دقیق مشکل (اختیاری)");
        details.setMinLines(2);
        details.setMaxLines(5);
        details.setGravity(Gravity.TOP | Gravity.RIGHT);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(activity, 20), 0, dp(activity, 20), 0);
        container.addView(details, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        EditText evidenceNote = new EditText(activity);
        evidenceNote.setHint("مدرک قابل بررسی؛ مثل کد پیگیری یا توضیح رسید (اختیاری)");
        evidenceNote.setMinLines(2);
        evidenceNote.setMaxLines(4);
        evidenceNote.setGravity(Gravity.TOP | Gravity.RIGHT);
        container.addView(evidenceNote, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        new GlassAlertDialog.Builder(activity)
                .setTitle("توضیح گزارش")
                .setView(container)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ارسال", (dialog, which) -> submitReport(
                        activity,
                        queue,
                        username,
                        apiKey,
                        requestId,
                        reportType,
                        details.getText() == null ? "" : details.getText().toString().trim(),
                        evidenceNote.getText() == null ? "" : evidenceNote.getText().toString().trim()
                ))
                .show();
    }

    /**
     * Posts the report to the report endpoint. Any parsable reply shows its message field,
     * whatever its status, with a fallback when the field is absent. Unparsable replies and
     * network errors show their own toasts.
     */
    private static void submitReport(
            Activity activity,
            RequestQueue queue,
            String username,
            String apiKey,
            long requestId,
            String reportType,
            String reportDetails,
            String evidenceNote
    ) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.api(activity, "trust/report.php"),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        showToast(activity, json.optString("message", "ثبت گزارش انجام نشد"));
                    } catch (Exception ignored) {
                        showToast(activity, "پاسخ ثبت گزارش قابل پردازش نیست");
                    }
                },
                error -> showToast(activity, "ثبت گزارش انجام نشد")
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams(username, apiKey, 0, "");
                params.put("request_id", String.valueOf(requestId));
                params.put("report_type", reportType);
                params.put("details", reportDetails);
                params.put("evidence_note", evidenceNote);
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Builds the common form map. A null username or key becomes "", and non-null values are
     * trimmed. business_id is added only when positive, and action only when non-empty. For
     * example, ("ali ", key, 0, "") yields just username "ali" and api_key.
     */
    private static Map<String, String> authParams(
            String username,
            String apiKey,
            int businessId,
            String action
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username == null ? "" : username.trim());
        params.put("api_key", apiKey == null ? "" : apiKey.trim());
        if (businessId > 0) {
            params.put("business_id", String.valueOf(businessId));
        }
        if (action != null && !action.isEmpty()) {
            params.put("action", action);
        }
        return params;
    }

    /**
     * Keys local entries by the hex form of the trimmed username's hashCode rather than the name
     * itself. Usernames that differ only by surrounding spaces therefore share entries.
     */
    private static String accountKey(String username) {
        return Integer.toHexString((username == null ? "" : username.trim()).hashCode());
    }

    private static String noticePreferenceKey(String username, int businessId) {
        // Negative business ids are clamped to 0 in the key.
        return "notice_v2_" + accountKey(username) + "_" + Math.max(0, businessId);
    }

    /**
     * Each order's snooze key is the shared prefix, the account hash, an underscore and the order
     * id. snoozedRequestIds parses the id back from the text after that underscore.
     */
    private static String ratingSnoozeKey(String username, long requestId) {
        return PREF_SNOOZE_PREFIX + accountKey(username) + "_" + requestId;
    }

    /**
     * Stores an expiry time, now plus one day, under the order's snooze key; a second postpone
     * overwrites it with a fresh day. Until that time, automatic scans list the order as excluded.
     * Non-positive ids and a null activity are ignored.
     */
    private static void postponeRating(Activity activity, String username, long requestId) {
        if (activity == null || requestId <= 0) {
            return;
        }
        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
                .edit()
                .putLong(
                        ratingSnoozeKey(username, requestId),
                        System.currentTimeMillis() + RATING_SNOOZE_MS
                )
                .apply();
        showToast(activity, "این یادآوری تا ۲۴ ساعت دیگر نمایش داده نمی‌شود");
    }

    /**
     * Removes the order's snooze entry after a successful rating. Missing entries are a no-op.
     */
    private static void clearRatingSnooze(Activity activity, String username, long requestId) {
        if (activity == null || requestId <= 0) {
            return;
        }
        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
                .edit()
                .remove(ratingSnoozeKey(username, requestId))
                .apply();
    }

    /**
     * Returns the ids of this account's orders whose snooze has not yet expired, and deletes
     * expired entries as it goes. Another account's entries are skipped by the namespace prefix.
     */
    private static JSONArray snoozedRequestIds(Activity activity, String username) {
        JSONArray result = new JSONArray();
        if (activity == null) {
            return result;
        }
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        String namespace = PREF_SNOOZE_PREFIX + accountKey(username) + "_";
        long now = System.currentTimeMillis();
        List<String> expiredKeys = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(namespace)) {
                continue;
            }
            Object value = entry.getValue();
            // A value that is not a number is treated as expiry 0, so it counts as expired and is
            // removed.
            long expiresAt = value instanceof Number ? ((Number) value).longValue() : 0L;
            // An expiry equal to now already counts as expired. For example, an entry written at
            // time T with the 86,400,000 ms snooze is excluded until just before T + 86,400,000.
            if (expiresAt <= now) {
                expiredKeys.add(key);
                continue;
            }
            try {
                long requestId = Long.parseLong(key.substring(namespace.length()));
                if (requestId > 0) {
                    result.put(requestId);
                }
            } catch (NumberFormatException ignored) {
                // Keys without a numeric request id are skipped.
            }
        }
        // Expired keys are gathered during the loop and removed afterwards in one editor batch,
        // rather than while iterating.
        if (!expiredKeys.isEmpty()) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : expiredKeys) {
                editor.remove(key);
            }
            editor.apply();
        }
        return result;
    }

    /**
     * Joins non-blank, trimmed names with a comma and a space, skipping blank entries. For
     * example, ["A", " ", "B "] gives "A، B". A null or empty array gives "".
     */
    private static String cartItemNames(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (int index = 0; index < jsonArray.length(); index++) {
            String name = jsonArray.optString(index, "").trim();
            if (name.isEmpty()) {
                continue;
            }
            if (names.length() > 0) {
                names.append("، ");
            }
            names.append(name);
        }
        return names.toString();
    }

    /**
     * Appends store trust details to the notice text. The rating line appears only when
     * rating_count is positive, and the warning line only when warning_message is non-blank. A
     * null trust object returns the message unchanged.
     */
    private static String appendTrustAttention(String noticeMessage, JSONObject trust) {
        if (trust == null) {
            return noticeMessage;
        }
        int ratingCount = trust.optInt("rating_count", 0);
        double ratingAverage = trust.optDouble("rating_avg", 0.0);
        String warning = trust.optString("warning_message", "").trim();
        StringBuilder result = new StringBuilder();
        if (ratingCount > 0) {
            // Locale.US fixes the decimal point and ASCII digits whatever the device locale; for
            // example, an average of 4.16 prints as "4.2".
            result.append("\n\nامتیاز این فروشگاه: ")
                    .append(String.format(Locale.US, "%.1f", ratingAverage))
                    .append(" از ۵ (")
                    .append(ratingCount)
                    .append(" نظر ثبت‌شده)");
        }
        if (!warning.isEmpty()) {
            result.append("\nتوجه: ").append(warning);
        }
        return noticeMessage + result;
    }

    private static int dp(Context context, int value) {
        // Converts density-independent pixels to pixels, rounded to the nearest whole pixel. For
        // example, at density 2.75, dp 20 gives 55 and dp 70 gives round(192.5) = 193.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Network replies can arrive after the activity has started finishing; toasts are suppressed
     * then, and for a null activity.
     */
    private static void showToast(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
