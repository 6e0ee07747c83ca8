/*
 * Shows a full-screen pager of videos, stories and offer stories, built from JSON and focus extras
 * in the launching Intent, and returns the state of the current video when it closes. The items
 * list holds reels in video-index order. Pager positions may also include one follow-suggestion
 * page at fixedSuggestionPosition, so lookups convert between the two numberings. ReelAdapter
 * binds ReelHolder pages that each create an ExoPlayer lazily, and activate() lets at most one
 * page play. Outside story mode, further feed pages load near the end; likes, saves, reposts and
 * follows go out through Volley and are mirrored into local caches.
 */
package com.example.myapplication;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParvazVideoFullscreenActivity extends AppCompatActivity {
    /**
     * Request code that links the document picker opened by chooseDownloadDestination to its
     * result in onActivityResult.
     */
    private static final int REQ_EXPORT_VIDEO = 7701;
    /**
     * Sent as the limit parameter of every feed page request built in loadNextReelPage.
     */
    private static final int REEL_PAGE_SIZE = 20;
    /**
     * Number of suggestion cards on one horizontal group page, two in the top row and two in the
     * bottom row; it is also the divisor when counting group pages.
     */
    private static final int REEL_SUGGESTION_PAGE_SIZE = 4;
    /**
     * How near the end the selected page must be before another feed page is requested. With 21
     * pager items, positions 17 and above (21 - 3 - 1) trigger a load.
     */
    private static final int REEL_LOAD_AHEAD = 3;
    /**
     * Upper bound for the suggestion page position: with 30 initial videos the slot lands at 8
     * rather than at half the list, 15.
     */
    private static final int REEL_SUGGESTION_INSERT_AFTER = 8;

    /**
     * Reels in video-index order. Once a suggestion slot exists, pager positions after it are one
     * higher than these indices, so lookups from a pager position go through
     * videoIndexForPagerPosition.
     */
    private final List<ReelItem> items = new ArrayList<>();
    /**
     * Cards shown on the suggestion page; successful follow or dismiss actions remove entries, and
     * the page's background music is paused once the list is empty.
     */
    private final List<FollowSuggestion> reelSuggestions = new ArrayList<>();
    private ViewPager2 pager;
    private ImageButton backButton;
    private TextView reelLoadStatus;
    private RequestQueue queue;
    private ReelAdapter adapter;
    private ProgressBar localProgress;
    private OnBackInvokedCallback platformBackCallback;
    /**
     * Session credentials read in parseIntent; most network actions return early while either of
     * these two is empty.
     */
    private String username = "";
    private String apiKey = "";
    /**
     * Event picked for export, kept across the document picker round trip and reset to 0 before
     * the copy starts; 0 means no export is pending.
     */
    private long pendingExportEventId = 0L;
    /**
     * Pager position of the selected page. During parseIntent it briefly holds a video index
     * instead, which onCreate converts with pagerPositionForVideoIndex.
     */
    private int currentPosition = 0;
    private boolean muted = false;
    /**
     * Story mode turns the pager horizontal, disables feed paging and the suggestion slot, and
     * shows per-business progress segments instead of the playback bar.
     */
    private boolean storyMode = false;
    /**
     * Businesses known to be followed: seeded from ParvazVideoCache, extended by item flags, and
     * written back by applyFollowingState so the follow button stays hidden on every reel of that
     * business.
     */
    private final Set<Integer> followedBusinessIds = new HashSet<>();
    /**
     * Together with reelSuggestionsLoadFailed this decides whether the suggestion page shows its
     * spinner, its cards, or one of two empty messages.
     */
    private boolean reelSuggestionsLoaded = false;
    private boolean reelSuggestionsLoadFailed = false;
    /**
     * -1 when no suggestion page exists. Otherwise it is set once in onCreate from the initial
     * item count and does not move when later feed pages append videos.
     */
    private int fixedSuggestionPosition = -1;
    /**
     * Paging state of the feed: whether the server reported more, whether a request is in flight,
     * and the cursor and page number to send next.
     */
    private boolean reelHasMore = false;
    private boolean reelPageLoading = false;
    private String reelNextCursor = "";
    private int reelNextPage = 1;
    /**
     * Event ids whose view-count read is in flight, so repeated confirmations for the same video
     * send only one feed request at a time.
     */
    private final Set<Long> counterReadPending = new HashSet<>();

    // After this many empty pages in a row, further loading waits for a tap on the status text.
    private static final int MAX_AUTO_EMPTY_REEL_PAGES = 3;
    /**
     * Counts pages that reported has_more but yielded no new usable video; it is reset by any page
     * that adds a video and by a tap on the status text.
     */
    private int consecutiveEmptyReelPages = 0;
    /**
     * While true, maybeLoadMoreReels stays idle and only a tap on the status text, which clears
     * the flag, starts the next request.
     */
    private boolean reelLoadNeedsManualRetry = false;

    /**
     * Builds the screen in a required order: the window setup, then parseIntent, then the
     * suggestion slot (which needs the item count), then the pager with the focus position
     * converted into pager space.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws behind transparent system bars and hides them; a swipe shows them temporarily
        // without leaving the immersive layout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat systemBars = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        systemBars.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
        systemBars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        setContentView(R.layout.pv5_activity_parvaz_video_fullscreen);
        setupSystemBack();
        queue = ParvazRequestQueue.get(this);
        // Mute state is shared by every reel and the suggestion music and survives restarts;
        // toggleGlobalMute writes the same preference key.
        muted = getSharedPreferences("parvaz_video_player", MODE_PRIVATE).getBoolean("muted", false);
        // Uses the session user's followed-business set so reels of businesses followed elsewhere
        // start without a follow button.
        followedBusinessIds.addAll(ParvazVideoCache.getFollowingBusinessIds(this, StorefrontSession.user(this).getString("username", "")));
        parseIntent();
        // The slot sits at half the initial list, at least 2 and at most 8. For 10 items: max(2,
        // 5) = 5, min(8, 5) = 5; for 3 items: max(2, 1) = 2. Story mode, fewer than 3 items or
        // missing credentials mean no slot.
        fixedSuggestionPosition = storyMode || items.size() < 3 || username.isEmpty() || apiKey.isEmpty()
                ? -1
                : Math.min(REEL_SUGGESTION_INSERT_AFTER, Math.max(2, items.size() / 2));
        // Nothing to show, so the activity closes before any view or adapter is created; onDestroy
        // then only releases the suggestion music.
        if (items.isEmpty()) {
            finish();
            return;
        }

        pager = findViewById(R.id.pv5_pagerFullVideo);
        localProgress = findViewById(R.id.pv5_progressFullVideoLocal);
        reelLoadStatus = findViewById(R.id.pv5_txtFullVideoLoadMore);
        // A tap on the status text is the manual retry: it clears the empty-page counter and the
        // manual-retry flag, then requests the next page if one is expected and none is loading.
        reelLoadStatus.setOnClickListener(view -> {
            if (!reelPageLoading && reelHasMore) {
                consecutiveEmptyReelPages = 0;
                reelLoadNeedsManualRetry = false;
                loadNextReelPage();
            }
        });
        backButton = findViewById(R.id.pv5_btnFullVideoBack);
        backButton.setOnClickListener(view -> finishWithState());
        // Turns the focus item's video index from parseIntent into a pager position. With the slot
        // at 5, video index 5 becomes pager position 6.
        currentPosition = pagerPositionForVideoIndex(currentPosition);
        adapter = new ReelAdapter();
        pager.setAdapter(adapter);
        if (storyMode) {
            pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            pager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        }
        // Keeps one neighbour page bound on each side, so the adjacent reel is already bound with
        // its poster when a swipe starts.
        pager.setOffscreenPageLimit(1);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                // Clamps the reported position into 0..itemCount-1 before storing it, then marks
                // stories as seen, tints the back button, starts playback on the new page and
                // checks paging.
                currentPosition = Math.max(0, Math.min(position, Math.max(0, adapter.getItemCount() - 1)));
                int index = videoIndexForPagerPosition(currentPosition);
                if (index >= 0 && index < items.size()) markOpenedSeen(items.get(index));
                renderBackButtonForPosition(currentPosition);
                adapter.activate(currentPosition);
                // With nothing loading and no further pages, the end-of-list notice appears on the
                // last page and is cleared on any other page.
                if (!reelPageLoading && !reelHasMore) showReelEndNoticeIfNeeded();
                maybeLoadMoreReels();
            }

            // Pauses every page while the user drags and resumes only the selected page once the
            // pager settles. Without this, two videos would play during a swipe.
            @Override public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) adapter.pauseAll();
                else if (state == ViewPager2.SCROLL_STATE_IDLE) adapter.activate(currentPosition);
            }
        });
        pager.setCurrentItem(currentPosition, false);
        int index = videoIndexForPagerPosition(currentPosition);
        if (index >= 0 && index < items.size()) markOpenedSeen(items.get(index));
        renderBackButtonForPosition(currentPosition);
        // Posted so that activation runs after the pager's first layout has bound the holders;
        // called inline, the holder sets would still be empty and nothing would start.
        pager.post(() -> adapter.activate(currentPosition));
        loadReelFollowSuggestions();
        // Also posted, because the initial focus may already lie within REEL_LOAD_AHEAD of the end
        // and should fetch the next page straight away.
        pager.post(this::maybeLoadMoreReels);
    }

    /**
     * Fills items from the video_feed_json extra and remembers the focus event. If the focus is
     * not in the list, it builds one item from individual extras and puts it first. Expired items
     * are removed from the cache instead of being shown.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        username = StorefrontSession.user(this).getString("username", "");
        apiKey = StorefrontSession.user(this).getString("api_key", "");
        storyMode = intent.getBooleanExtra("story_mode", false);
        // Feed paging is only possible outside story mode and only when the launching screen
        // reported more pages; the page number never drops below 1.
        reelHasMore = !storyMode && intent.getBooleanExtra("feed_has_more", false);
        reelNextPage = Math.max(1, intent.getIntExtra("feed_next_page", 1));
        reelNextCursor = safe(intent.getStringExtra("feed_next_cursor"));
        // A negative or missing event_id becomes 0, which later means that no focus item is
        // requested.
        long focusEventId = Math.max(0, intent.getLongExtra("event_id", 0));
        boolean focusFound = false;
        FeedVideoViewCountCache.Session viewSession = FeedVideoViewCountCache.open(this, username);
        try {
            // Any parse failure ends the loop silently, and the items added before the failure
            // stay in the list.
            JSONArray array = safe(intent.getStringExtra("video_feed_json")).isEmpty() ? null : new JSONArray(intent.getStringExtra("video_feed_json"));
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) continue;
                    // Each object passes through the view-count session before ReelItem.fromJson
                    // parses it, so fromJson reads the object after the session has handled it.
                    viewSession.overlay(object);
                    ReelItem item = ReelItem.fromJson(object);
                    // For score-mode items the like count shown comes from LocalLikeDisplayCache,
                    // unless the object is marked local_like_display=1. The liked flag below comes
                    // from the same cache for every score-mode item.
                    if (item.scoreMode && object.optInt("local_like_display", 0) != 1) {
                        item.likeCount = LocalLikeDisplayCache.display(
                                this,
                                username,
                                item.businessId,
                                "video",
                                item.eventId,
                                item.likeCount,
                                item.liked
                        );
                    }
                    if (item.scoreMode) {
                        item.liked = LocalLikeDisplayCache.liked(
                                this,
                                username,
                                item.businessId,
                                "video",
                                item.eventId,
                                item.liked
                        );
                    }
                    // Expired items are dropped and their cached entry and bytes forgotten; this
                    // check runs before mergeLocal, so no cache data is merged into them.
                    if (isExpired(item)) {
                        ParvazVideoCache.forgetEntryAndBytes(this, username, item.eventId);
                        continue;
                    }
                    // Fills empty fields and counters from the local video cache before the follow
                    // flag is combined with followedBusinessIds.
                    mergeLocal(item);
                    if (item.businessId > 0) {
                        item.followingBusiness = item.followingBusiness || followedBusinessIds.contains(item.businessId);
                        if (item.followingBusiness) followedBusinessIds.add(item.businessId);
                    }
                    // Items without a positive event id are left out, and so they can never be the
                    // focus.
                    if (item.eventId <= 0) continue;
                    // Records the video index the item is about to take. For example, a match at
                    // the fourth added item stores 3, which onCreate later converts to a pager
                    // position.
                    if (item.eventId == focusEventId) {
                        currentPosition = items.size();
                        focusFound = true;
                    }
                    items.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        // The focus event was not in the JSON list, so it is rebuilt from single extras and
        // inserted at index 0, which also becomes the starting page.
        if (!focusFound && focusEventId > 0) {
            ReelItem focus = new ReelItem();
            focus.eventId = focusEventId;
            focus.businessId = Math.max(0, intent.getIntExtra("business_id", 0));
            focus.followingBusiness = intent.getBooleanExtra("is_following_business", false) || followedBusinessIds.contains(focus.businessId);
            focus.ownBusiness = intent.getBooleanExtra("is_own_business", false);
            focus.entityId = Math.max(0, intent.getIntExtra("entity_id", 0));
            focus.eventType = safe(intent.getStringExtra("event_type"));
            if (focus.eventType.isEmpty() && storyMode) focus.eventType = "video_story";
            focus.linkedEntityType = safe(intent.getStringExtra("linked_entity_type"));
            focus.linkedEntityId = Math.max(0, intent.getIntExtra("linked_entity_id", 0));
            focus.linkedEntityName = safe(intent.getStringExtra("linked_entity_name"));
            // Without an explicit extra, the linked entity counts as available whenever a positive
            // linked_entity_id was passed.
            focus.linkedEntityAvailable = intent.getBooleanExtra("linked_entity_available", focus.linkedEntityId > 0);
            focus.showBranding = intent.getBooleanExtra("show_branding", false);
            focus.brandingUsername = safe(intent.getStringExtra("branding_username"));
            focus.businessName = safe(intent.getStringExtra("business_name"));
            focus.businessLogoUrl = safe(intent.getStringExtra("business_logo_url"));
            focus.caption = safe(intent.getStringExtra("caption"));
            focus.videoUrl = safe(intent.getStringExtra("video_url"));
            focus.posterUrl = safe(intent.getStringExtra("poster_url"));
            focus.videoExpiresAt = safe(intent.getStringExtra("video_expires_at"));
            focus.likeCount = Math.max(0, intent.getIntExtra("like_count", 0));
            focus.commentCount = Math.max(0, intent.getIntExtra("comment_count", 0));
            focus.viewCount = Math.max(0, intent.getIntExtra("view_count", 0));
            focus.scoreMode = intent.getBooleanExtra("weighted_score_mode", false);
            // The view count passed in the extras is replaced by the session's best known value
            // for this event and counting mode.
            focus.viewCount = viewSession.bestKnown(
                    focus.eventId,
                    focus.viewCount,
                    focus.scoreMode
            );
            focus.liked = intent.getBooleanExtra("liked", false);
            focus.saved = intent.getBooleanExtra("saved", false);
            focus.repostCount = Math.max(0, intent.getIntExtra("repost_count", 0));
            focus.reposted = intent.getBooleanExtra("is_reposted", false);
            focus.repostedByBusinessId = Math.max(0, intent.getIntExtra("reposted_by_business_id", 0));
            focus.repostedByBusinessName = safe(intent.getStringExtra("reposted_by_business_name"));
            focus.repostedByBusinessLogoUrl = safe(intent.getStringExtra("reposted_by_business_logo_url"));
            focus.repostedAt = safe(intent.getStringExtra("reposted_at"));
            // An expired focus item is neither shown nor focused; its cache entry and bytes are
            // forgotten, and currentPosition keeps its previous value.
            if (!isExpired(focus)) {
                mergeLocal(focus);
                items.add(0, focus);
                currentPosition = 0;
            } else {
                ParvazVideoCache.forgetEntryAndBytes(this, username, focus.eventId);
            }
        }
        // A second pass is needed because followedBusinessIds grows while the list is parsed: an
        // early item whose business is only flagged as followed by a later item gets the flag
        // here.
        for (ReelItem item : items) {
            if (item.businessId > 0 && followedBusinessIds.contains(item.businessId)) {
                item.followingBusiness = true;
            }
        }
    }

    private boolean hasReelSuggestionSlot() {
        return fixedSuggestionPosition >= 0;
    }

    private int reelSuggestionPagerPosition() {
        return fixedSuggestionPosition;
    }

    private boolean isReelSuggestionPosition(int position) {
        int suggestion = reelSuggestionPagerPosition();
        return suggestion >= 0 && position == suggestion;
    }

    /**
     * Pager size is the video count plus one when a suggestion slot exists; for example, 12 videos
     * with a slot give 13 pages.
     */
    private int pagerItemCount() {
        return items.size() + (hasReelSuggestionSlot() ? 1 : 0);
    }

    /**
     * Maps a pager position to an index in items, returning -1 for the suggestion page. With the
     * slot at 5: position 4 gives 4, position 5 gives -1, and position 6 gives 5. Results are
     * clamped into the list.
     */
    private int videoIndexForPagerPosition(int position) {
        int suggestion = reelSuggestionPagerPosition();
        if (suggestion < 0) {
            return Math.max(0, Math.min(position, items.size() - 1));
        }
        if (position == suggestion) return -1;
        int index = position > suggestion ? position - 1 : position;
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    /**
     * Inverse of videoIndexForPagerPosition: indices at or after the slot shift up by one. With
     * the slot at 5, index 4 stays 4 and index 5 becomes 6. An empty list yields 0.
     */
    private int pagerPositionForVideoIndex(int videoIndex) {
        if (items.isEmpty()) return 0;
        int normalized = Math.max(0, Math.min(videoIndex, items.size() - 1));
        int suggestion = reelSuggestionPagerPosition();
        return suggestion >= 0 && normalized >= suggestion ? normalized + 1 : normalized;
    }

    /**
     * On the suggestion page there is no video, so the video just before the slot stands in. With
     * the slot at 5 that is items[4], whose state finishWithState then returns.
     */
    private ReelItem currentVideoItem() {
        if (items.isEmpty()) return null;
        int index = videoIndexForPagerPosition(currentPosition);
        if (index >= 0 && index < items.size()) return items.get(index);
        int fallback = Math.max(0, Math.min(reelSuggestionPagerPosition() - 1, items.size() - 1));
        return items.get(fallback);
    }

    /**
     * The suggestion page gets a fixed non-white tint on the back button; every video page uses
     * white.
     */
    private void renderBackButtonForPosition(int position) {
        if (backButton == null) return;
        boolean suggestion = isReelSuggestionPosition(position);
        backButton.setColorFilter(suggestion ? Color.parseColor("#171A2C") : Color.WHITE);
    }

    /**
     * Requests the next page once the selected position reaches pagerItemCount - REEL_LOAD_AHEAD -
     * 1. The guards skip story mode, pages that are not expected, a request in flight, the
     * manual-retry state and calls made before the pager exists.
     */
    private void maybeLoadMoreReels() {
        if (storyMode || !reelHasMore || reelPageLoading || reelLoadNeedsManualRetry
                || pager == null || adapter == null) return;
        if (currentPosition >= Math.max(0, pagerItemCount() - REEL_LOAD_AHEAD - 1)) {
            loadNextReelPage();
        }
    }

    /**
     * An empty or null text hides the status view; otherwise it shows the text, and only error and
     * retry messages are made clickable.
     */
    private void showReelLoadStatus(String text, boolean clickable) {
        if (reelLoadStatus == null) return;
        if (text == null || text.isEmpty()) {
            reelLoadStatus.setVisibility(View.GONE);
            return;
        }
        reelLoadStatus.setText(text);
        reelLoadStatus.setClickable(clickable);
        reelLoadStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the non-clickable end notice only on the last pager page outside story mode; on any
     * other page the status text is hidden.
     */
    private void showReelEndNoticeIfNeeded() {
        if (pager != null && currentPosition >= pagerItemCount() - 1 && !storyMode) {
            showReelLoadStatus("فعلاً ویدیوی بیشتری موجود نیست", false);
        } else {
            showReelLoadStatus("", false);
        }
    }

    /**
     * Fetches one feed page, keeps only new, unexpired video posts, appends them to items and
     * notifies the adapter. It then updates cursor, page and retry state and may chain another
     * load.
     */
    private void loadNextReelPage() {
        if (storyMode || !reelHasMore || reelPageLoading || username.isEmpty() || apiKey.isEmpty()) return;
        reelPageLoading = true;
        showReelLoadStatus("در حال دریافت ویدئوهای بعدی…", false);
        // Page, cursor and fresh view-count ids are captured now, so the request body and the
        // response handling use the values this request was built with.
        final int requestedPage = reelNextPage;
        final String requestedCursor = reelNextCursor;
        final String cachedVideoViewIds = FeedVideoViewCountCache
                .open(this, username)
                .freshIdsCsv();
        StringRequest request = new StringRequest(Request.Method.POST, FollowEndpoints.feed(this), response -> {
            reelPageLoading = false;
            // The loading flag is cleared first, so a late response after the screen closed still
            // leaves the state consistent; its data is then discarded.
            if (isFinishing() || isDestroyed() || pager == null || adapter == null) return;
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("status", 0) != 1) throw new IllegalStateException("feed_error");
                String cursor = safe(object.optString("next_cursor", ""));
                boolean more = object.optInt("has_more", 0) == 1;
                // A page claiming has_more but returning the same cursor that was just sent is
                // treated as the end, which stops an endless reload of one page.
                if (more && !cursor.isEmpty() && cursor.equals(requestedCursor)) more = false;
                // The adapter count before appending is the pager position of the first new video,
                // because new items always go after the suggestion slot.
                int before = adapter.getItemCount();
                int added = 0;
                JSONArray events = object.optJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        // Only video_post events are kept here; stories, offers and other event
                        // types in the feed are skipped, as are events that ParvazVideoCache
                        // reports as deleted.
                        if (event == null || !"video_post".equals(safe(event.optString("event_type")))) continue;
                        long eventId = event.optLong("id", 0L);
                        if (eventId <= 0 || ParvazVideoCache.isEventDeleted(this, username, eventId)) continue;
                        // Linear scan over the current items, so an event already shown, such as
                        // the focus item, is never added a second time.
                        boolean duplicate = false;
                        for (ReelItem current : items) {
                            if (current.eventId == eventId) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (duplicate) continue;
                        // The feed event is mapped into the key set used by ReelItem.fromJson;
                        // items without a playable URL or already expired are skipped.
                        ReelItem item = reelFromFeedEvent(event);
                        if (!item.isVideo() || isExpired(item)) continue;
                        mergeLocal(item);
                        if (item.businessId > 0) {
                            item.followingBusiness = item.followingBusiness || followedBusinessIds.contains(item.businessId);
                            if (item.followingBusiness) followedBusinessIds.add(item.businessId);
                        }
                        items.add(item);
                        added++;
                    }
                }
                // Cursor and page advance even when nothing new was added, so the next request
                // asks for the following page rather than the same one.
                reelHasMore = more;
                reelNextCursor = cursor;
                reelNextPage = requestedPage + 1;
                // New videos are announced as one range insert, and any status text is cleared.
                if (added > 0) {
                    consecutiveEmptyReelPages = 0;
                    reelLoadNeedsManualRetry = false;
                    adapter.notifyItemRangeInserted(before, added);
                    showReelLoadStatus("", false);
                } else if (more) {
                    // An empty page with more available counts toward MAX_AUTO_EMPTY_REEL_PAGES.
                    // On the third one in a row, automatic loading stops and a tappable retry
                    // message appears.
                    consecutiveEmptyReelPages++;
                    if (consecutiveEmptyReelPages >= MAX_AUTO_EMPTY_REEL_PAGES) {
                        reelLoadNeedsManualRetry = true;
                        showReelLoadStatus("برای جستجوی ویدیوهای بیشتر بزنید", true);
                    } else {
                        showReelLoadStatus("", false);
                    }
                } else {
                    showReelEndNoticeIfNeeded();
                }
                // Chains the next check through the message queue, so a user already near the end
                // keeps receiving pages without another swipe.
                if (reelHasMore && !reelLoadNeedsManualRetry) {
                    pager.post(this::maybeLoadMoreReels);
                }
            } catch (Exception error) {
                // A bad status or an unreadable body switches to manual retry, so the failing
                // request is not repeated automatically.
                reelLoadNeedsManualRetry = true;
                showReelLoadStatus("بارگیری ویدیوی بعدی ناموفق بود؛ برای تلاش دوباره بزنید", true);
            }
        }, error -> {
            // A network error also switches to manual retry, unless the activity is already
            // closing.
            reelPageLoading = false;
            if (!isFinishing() && !isDestroyed()) {
                reelLoadNeedsManualRetry = true;
                showReelLoadStatus("اتصال قطع شد؛ برای تلاش دوباره بزنید", true);
            }
        }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                params.put("page", String.valueOf(requestedPage));
                params.put("limit", String.valueOf(REEL_PAGE_SIZE));
                params.put("filter", "all");
                params.put("include_own", "1");
                params.put("include_reposts", "1");
                if (!requestedCursor.isEmpty()) params.put("cursor", requestedCursor);
                if (!cachedVideoViewIds.isEmpty()) {
                    params.put("cached_video_view_ids", cachedVideoViewIds);
                }
                return params;
            }
        };
        // Volley's response cache is disabled for this request, so each page comes from the
        // server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Applies a follow change everywhere: the shared id set, its persisted copy, the flag on every
     * item of that business and the bound pages showing it. Ids of 0 or less are ignored.
     */
    private void applyFollowingState(int businessId, boolean followed) {
        if (businessId <= 0) return;
        if (followed) followedBusinessIds.add(businessId);
        else followedBusinessIds.remove(businessId);
        ParvazVideoCache.updateFollowingBusinessIds(this, username, followedBusinessIds);
        for (ReelItem item : items) {
            if (item != null && item.businessId == businessId) item.followingBusiness = followed;
        }
        if (adapter != null) adapter.refreshFollowIndicators(businessId);
    }

    /**
     * Records the event's view counts in FeedVideoViewCountCache, then copies the feed keys into
     * the keys ReelItem.fromJson reads. For example, id becomes event_id, logo_url becomes
     * business_logo_url, and is_saved becomes saved.
     */
    private ReelItem reelFromFeedEvent(JSONObject object) {
        FeedVideoViewCountCache.Session session = FeedVideoViewCountCache.open(this, username);
        session.observe(object, true);
        session.commit();
        JSONObject normalized = new JSONObject();
        try {
            normalized.put("event_id", object.optLong("id", 0L));
            normalized.put("business_id", object.optInt("business_id", 0));
            normalized.put("is_following_business", object.optInt("is_following_business", 0));
            normalized.put("is_own_business", object.optInt("is_own_business", 0));
            normalized.put("entity_id", object.optInt("action_entity_id", object.optInt("entity_id", 0)));
            normalized.put("event_type", object.optString("event_type", ""));
            normalized.put("business_name", object.optString("business_name", ""));
            normalized.put("business_logo_url", object.optString("logo_url", ""));
            // The caption falls back to body when entity_description is missing.
            normalized.put("caption", object.optString("entity_description", object.optString("body", "")));
            normalized.put("video_url", object.optString("video_url", ""));
            normalized.put("poster_url", object.optString("poster_url", ""));
            normalized.put("video_expires_at", object.optString("video_expires_at", ""));
            normalized.put("expires_ts", object.optLong("expires_ts", 0L));
            normalized.put("linked_entity_type", object.optString("linked_entity_type", ""));
            normalized.put("linked_entity_id", object.optInt("linked_entity_id", 0));
            normalized.put("linked_entity_name", object.optString("linked_entity_name", ""));
            normalized.put("linked_entity_available", object.optInt("linked_entity_available", 0));
            normalized.put("show_branding", object.optInt("show_branding", 0));
            normalized.put("branding_username", object.optString("branding_username", ""));
            normalized.put("like_count", object.optInt("like_count", 0));
            normalized.put("comment_count", object.optInt("comment_count", 0));
            normalized.put("view_count", object.optInt("view_count", 0));
            // Weighted counts are copied only when the feed sent them, because fromJson enables
            // score mode only when both weighted keys exist; a copied 0 would otherwise turn score
            // mode on.
            if (object.has("weighted_view_count")) {
                normalized.put("weighted_view_count", object.optInt("weighted_view_count", 0));
            }
            if (object.has("weighted_like_count")) {
                normalized.put("weighted_like_count", object.optInt("weighted_like_count", 0));
            }
            normalized.put("liked", object.optInt("is_liked", 0));
            normalized.put("saved", object.optInt("is_saved", 0));
            normalized.put("repost_count", object.optInt("repost_count", 0));
            normalized.put("is_reposted", object.optInt("is_reposted", 0));
            normalized.put("reposted_by_business_id", object.optInt("reposted_by_business_id", 0));
            normalized.put("reposted_by_business_name", object.optString("reposted_by_business_name", ""));
            normalized.put("reposted_by_business_logo_url", object.optString("reposted_by_business_logo_url", ""));
            normalized.put("reposted_at", object.optString("reposted_at", ""));
        } catch (Exception ignored) {
        }
        ReelItem item = ReelItem.fromJson(normalized);
        // Score-mode counts and liked state are replaced by LocalLikeDisplayCache values here,
        // matching what parseIntent does for intent items.
        if (item.scoreMode) {
            item.likeCount = LocalLikeDisplayCache.display(
                    this,
                    username,
                    item.businessId,
                    "video",
                    item.eventId,
                    item.likeCount,
                    item.liked
            );
            item.liked = LocalLikeDisplayCache.liked(
                    this,
                    username,
                    item.businessId,
                    "video",
                    item.eventId,
                    item.liked
            );
        }
        return item;
    }

    /**
     * Starts a suggestion load only when the slot exists. Both flags are reset first, so the page
     * shows its spinner until one callback sets loaded, and if needed failed.
     */
    private void loadReelFollowSuggestions() {
        if (!hasReelSuggestionSlot()) return;
        reelSuggestionsLoaded = false;
        reelSuggestionsLoadFailed = false;
        // Both callbacks return early once the activity is finishing, and otherwise rebind the
        // suggestion page, which also starts or stops its music when that page is active.
        FollowSuggestionRepository.load(this, 1, 12, "reels", new FollowSuggestionRepository.LoadCallback() {
            @Override public void onSuccess(List<FollowSuggestion> suggestions, boolean canShuffle) {
                if (isFinishing() || isDestroyed()) return;
                reelSuggestions.clear();
                if (suggestions != null) reelSuggestions.addAll(suggestions);
                reelSuggestionsLoaded = true;
                reelSuggestionsLoadFailed = false;
                if (adapter != null) adapter.refreshSuggestionPage();
            }

            @Override public void onError(String message) {
                if (isFinishing() || isDestroyed()) return;
                reelSuggestionsLoaded = true;
                reelSuggestionsLoadFailed = true;
                if (adapter != null) adapter.refreshSuggestionPage();
            }
        });
    }

    /**
     * Looping music that plays while the suggestion page is active. It is created on first use,
     * and stays null if MediaPlayer.create fails.
     */
    private MediaPlayer suggestionMusicPlayer;

    private void ensureSuggestionMusicPlayer() {
        if (suggestionMusicPlayer != null) return;
        try {
            suggestionMusicPlayer = MediaPlayer.create(this, R.raw.pv5_reel_suggestions_theme);
            if (suggestionMusicPlayer != null) {
                // The player starts at zero volume; startSuggestionMusic sets the real volume from
                // the mute state before playing.
                suggestionMusicPlayer.setLooping(true);
                suggestionMusicPlayer.setVolume(0f, 0f);
            }
        } catch (Exception ignored) {
            suggestionMusicPlayer = null;
        }
    }

    /**
     * Plays only when there are suggestions to show. Volume is 0.42 unmuted and 0 muted, and
     * playback restarts from the beginning whenever it is not already playing.
     */
    private void startSuggestionMusic() {
        if (reelSuggestions.isEmpty()) return;
        ensureSuggestionMusicPlayer();
        if (suggestionMusicPlayer == null) return;
        try {
            float volume = muted ? 0f : 0.42f;
            suggestionMusicPlayer.setVolume(volume, volume);
            if (!suggestionMusicPlayer.isPlaying()) {
                suggestionMusicPlayer.seekTo(0);
                suggestionMusicPlayer.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Pausing also rewinds to 0, so the next visit to the suggestion page starts the track from
     * the beginning.
     */
    private void pauseSuggestionMusic() {
        if (suggestionMusicPlayer == null) return;
        try {
            if (suggestionMusicPlayer.isPlaying()) suggestionMusicPlayer.pause();
            suggestionMusicPlayer.seekTo(0);
        } catch (Exception ignored) {
        }
    }

    private void applySuggestionMusicMuteState() {
        if (suggestionMusicPlayer == null) return;
        try {
            float volume = muted ? 0f : 0.42f;
            suggestionMusicPlayer.setVolume(volume, volume);
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases the player and nulls the field, so a later start would create a new one through
     * ensureSuggestionMusicPlayer.
     */
    private void releaseSuggestionMusic() {
        if (suggestionMusicPlayer == null) return;
        try {
            suggestionMusicPlayer.release();
        } catch (Exception ignored) {
        }
        suggestionMusicPlayer = null;
    }

    /**
     * Flips and persists the mute flag, then re-applies it to every bound reel, every suggestion
     * page and the suggestion music.
     */
    private void toggleGlobalMute() {
        muted = !muted;
        getSharedPreferences("parvaz_video_player", MODE_PRIVATE).edit().putBoolean("muted", muted).apply();
        if (adapter != null) adapter.applyMuteToAll();
    }

    /**
     * Picks the card's secondary line in priority order: the server's reason, then mutual follows,
     * then distance, then follower count, and finally a generic default.
     */
    private String suggestionReason(FollowSuggestion item) {
        if (item == null) return "پیشنهاد برای شما";
        String backendReason = safe(item.reason);
        if (!backendReason.isEmpty()) return backendReason;
        if (item.mutualFollowCount > 0) return item.mutualFollowCount + " دنبال‌کننده مشترک";
        if (item.distanceMeters > 0) {
            // Distances under 1000 m are shown in metres. Larger ones are shown in kilometres,
            // with one decimal below 10 km: 2345 m gives 2.3, and 12400 m gives 12.
            if (item.distanceMeters < 1000) return item.distanceMeters + " متر از شما";
            double km = item.distanceMeters / 1000.0;
            String value = km < 10 ? String.format(java.util.Locale.US, "%.1f", km) : String.format(java.util.Locale.US, "%.0f", km);
            return value + " کیلومتر از شما";
        }
        if (item.followerCount > 0) return item.followerCount + " دنبال‌کننده";
        return "پیشنهاد برای شما";
    }

    private void openSuggestedBusiness(FollowSuggestion item) {
        if (item == null || item.businessId <= 0) return;
        Intent intent = new Intent(ParvazVideoFullscreenActivity.this, PublicBusinessCardActivity.class);
        intent.putExtra("business_id", item.businessId);
        intent.putExtra("business_name", item.displayName());
        startActivity(intent);
    }

    /**
     * Sets actionLoading so that the card's buttons are disabled and show a placeholder, then
     * follows the business. On success the follow state is applied and the card removed; on error
     * only the loading mark is cleared and the message toasted.
     */
    private void followFromReelSuggestion(FollowSuggestion item) {
        if (item == null || item.businessId <= 0 || item.actionLoading) return;
        item.actionLoading = true;
        if (adapter != null) adapter.refreshSuggestionPage();
        FollowSuggestionRepository.follow(ParvazVideoFullscreenActivity.this, item, new FollowSuggestionRepository.ActionCallback() {
            @Override public void onSuccess(JSONObject object) {
                // A response without is_following counts as followed.
                applyFollowingState(item.businessId, object.optInt("is_following", 1) == 1);
                reelSuggestions.remove(item);
                item.actionLoading = false;
                if (adapter != null) adapter.refreshSuggestionPage();
                if (reelSuggestions.isEmpty()) pauseSuggestionMusic();
            }

            @Override public void onError(String message) {
                item.actionLoading = false;
                if (adapter != null) adapter.refreshSuggestionPage();
                Toast.makeText(ParvazVideoFullscreenActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as following, but a successful dismiss only removes the card, without changing the
     * follow state.
     */
    private void dismissReelSuggestion(FollowSuggestion item) {
        if (item == null || item.businessId <= 0 || item.actionLoading) return;
        item.actionLoading = true;
        if (adapter != null) adapter.refreshSuggestionPage();
        FollowSuggestionRepository.dismiss(ParvazVideoFullscreenActivity.this, item, new FollowSuggestionRepository.ActionCallback() {
            @Override public void onSuccess(JSONObject object) {
                reelSuggestions.remove(item);
                item.actionLoading = false;
                if (adapter != null) adapter.refreshSuggestionPage();
                if (reelSuggestions.isEmpty()) pauseSuggestionMusic();
            }

            @Override public void onError(String message) {
                item.actionLoading = false;
                if (adapter != null) adapter.refreshSuggestionPage();
                Toast.makeText(ParvazVideoFullscreenActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills a reel from local data. Stories only take their liked flag from the story preferences;
     * other videos fill empty text fields from the cache entry and take the larger of cached and
     * current counters.
     */
    private void mergeLocal(ReelItem item) {
        if (item == null || !item.isVideo()) return;
        // Story likes live in a separate preference file keyed by user and event. They apply only
        // when a stored value exists, otherwise the server's flag stays.
        if (item.isStory()) {
            String like = storyLikeStateKey(item.eventId);
            SharedPreferences preferences = getSharedPreferences("parvaz_story_like_state_v1", MODE_PRIVATE);
            if (preferences.contains(like)) {
                item.liked = preferences.getBoolean(like, item.liked);
            }
            return;
        }
        // Without a cache entry for this user and event, the server values stay unchanged.
        ParvazVideoCache.Entry entry = ParvazVideoCache.getEntry(this, username, item.eventId);
        if (entry == null) return;
        if (item.businessId <= 0) item.businessId = entry.businessId;
        if (item.entityId <= 0) item.entityId = entry.entityId;
        if (item.businessName.isEmpty()) item.businessName = safe(entry.businessName);
        if (item.businessLogoUrl.isEmpty()) item.businessLogoUrl = safe(entry.businessLogoUrl);
        if (item.caption.isEmpty()) item.caption = safe(entry.caption);
        if (item.videoUrl.isEmpty()) item.videoUrl = safe(entry.sourceVideoUrl);
        if (item.posterUrl.isEmpty()) item.posterUrl = safe(entry.posterUrl);
        // The cached like count is used only when no local score-mode display value exists;
        // otherwise that display value, already applied, must not be overridden by a larger cached
        // number.
        if (!item.scoreMode || !LocalLikeDisplayCache.has(
                this,
                username,
                item.businessId,
                "video",
                item.eventId
        )) {
            item.likeCount = Math.max(item.likeCount, entry.likeCount);
        }
        item.commentCount = Math.max(item.commentCount, entry.commentCount);
        // The view count becomes whatever FeedVideoViewCountCache considers best known for this
        // event in this counting mode.
        item.viewCount = FeedVideoViewCountCache
                .open(this, username)
                .bestKnown(item.eventId, item.viewCount, item.scoreMode);
        // A liked state recorded in LocalLikeDisplayCache wins; otherwise liked and saved are each
        // true if either the server or the cache says so.
        if (LocalLikeDisplayCache.has(
                this,
                username,
                item.businessId,
                "video",
                item.eventId
        )) {
            item.liked = LocalLikeDisplayCache.liked(
                    this,
                    username,
                    item.businessId,
                    "video",
                    item.eventId,
                    item.liked
            );
        } else {
            item.liked = item.liked || entry.liked;
        }
        item.saved = item.saved || entry.saved;
    }

    /**
     * Fills one suggestion card from its data and wires its tap, follow and dismiss actions. The
     * initial-letter fallback stays visible until the logo image loads.
     */
    private void bindSuggestionCard(View card, FollowSuggestion item) {
        ImageView logo = card.findViewById(R.id.pv5_imgReelSuggestionLogo);
        TextView initial = card.findViewById(R.id.pv5_txtReelSuggestionLogoFallback);
        TextView name = card.findViewById(R.id.pv5_txtReelSuggestionName);
        TextView category = card.findViewById(R.id.pv5_txtReelSuggestionCategory);
        TextView reason = card.findViewById(R.id.pv5_txtReelSuggestionReason);
        MaterialButton follow = card.findViewById(R.id.pv5_btnReelSuggestionFollow);
        ImageView hide = card.findViewById(R.id.pv5_btnReelSuggestionDismiss);

        name.setText(item.displayName());
        String cat = item.displayCategory();
        category.setText(cat);
        category.setVisibility(cat.isEmpty() ? View.GONE : View.VISIBLE);
        reason.setText(suggestionReason(item));
        // While an action is pending, both buttons are disabled and dimmed and the follow label
        // shows a placeholder; the next rebind restores them.
        follow.setEnabled(!item.actionLoading);
        hide.setEnabled(!item.actionLoading);
        follow.setAlpha(item.actionLoading ? 0.55f : 1f);
        hide.setAlpha(item.actionLoading ? 0.45f : 1f);
        follow.setText(item.actionLoading ? "..." : "دنبال کردن");
        int theme = AppThemeManager.primary(this);
        follow.setBackgroundTintList(android.content.res.ColorStateList.valueOf(theme));
        follow.setTextColor(AppThemeManager.contrastTextColor(theme));

        // Detaches the view from ParvazImageCache and clears it before a new load starts, then
        // shows the initial letter, or a fixed letter for an empty name.
        ParvazImageCache.unbind(logo);
        logo.setImageDrawable(null);
        String displayName = item.displayName();
        initial.setText(displayName.isEmpty() ? "پ" : displayName.substring(0, 1));
        initial.setVisibility(View.VISIBLE);
        logo.setVisibility(View.INVISIBLE);
        String logoUrl = safe(item.logoUrl);
        if (!logoUrl.isEmpty()) {
            ParvazImageCache.load(
                    logo,
                    ApiConfig.media(this, logoUrl),
                    180,
                    180,
                    ImageView.ScaleType.CENTER_CROP,
                    () -> {
                        logo.setVisibility(View.VISIBLE);
                        initial.setVisibility(View.INVISIBLE);
                    },
                    () -> {
                        logo.setVisibility(View.INVISIBLE);
                        initial.setVisibility(View.VISIBLE);
                    }
            );
        }

        // A tap on the card opens the business profile, except while a follow or dismiss request
        // for it is pending.
        card.setOnClickListener(view -> {
            if (!item.actionLoading) openSuggestedBusiness(item);
        });
        follow.setOnClickListener(view -> followFromReelSuggestion(item));
        hide.setOnClickListener(view -> dismissReelSuggestion(item));
    }

    /**
     * Optimistic like toggle: the new state is drawn at once, one request is sent at a time per
     * page, and the earlier state is restored on any failure.
     */
    private void toggleLike(ReelHolder holder) {
        ReelItem reelItem = holder.item;
        if (reelItem == null || !reelItem.isVideo() || holder.likeBusy || username.isEmpty() || apiKey.isEmpty()) return;
        boolean previousLiked = reelItem.liked;
        int previousCount = reelItem.likeCount;
        reelItem.liked = !reelItem.liked;
        // The count moves by one in the new direction and is floored at 0; for example, 10 becomes
        // 11 on like, and 0 stays 0 on unlike.
        reelItem.likeCount = Math.max(0, reelItem.likeCount + (reelItem.liked ? 1 : -1));
        holder.render();
        holder.likeBusy = true;
        boolean target = reelItem.liked;
        StringRequest request = new StringRequest(Request.Method.POST, BusinessVideoEndpoints.like(this), response -> {
            holder.likeBusy = false;
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("status", 0) != 1) throw new IllegalStateException();
                // The server's liked flag wins, and the count is recomputed from the pre-tap
                // value. With a previous count of 10 and not liked, is_liked=1 gives 11 and
                // is_liked=0 gives 10.
                reelItem.liked = object.optInt("is_liked", object.optInt("liked", target ? 1 : 0)) == 1;
                reelItem.likeCount = reelItem.liked == previousLiked
                        ? previousCount
                        : Math.max(0, previousCount + (reelItem.liked ? 1 : -1));
                // In score mode, the server's weighted count is handed to
                // LocalLikeDisplayCache.confirm together with the displayed count and liked state.
                if (reelItem.scoreMode && object.has("weighted_like_count")) {
                    LocalLikeDisplayCache.confirm(
                            this,
                            username,
                            reelItem.businessId,
                            "video",
                            reelItem.eventId,
                            object.optInt("weighted_like_count", reelItem.likeCount),
                            reelItem.likeCount,
                            reelItem.liked
                    );
                }
                holder.render();
                // Stories keep their like in the story preferences; other videos update their
                // cache entry through persistLocal.
                if (reelItem.isStory()) persistStoryLikeState(reelItem);
                else persistLocal(reelItem);
            } catch (Exception error) {
                reelItem.liked = previousLiked;
                reelItem.likeCount = previousCount;
                holder.render();
                Toast.makeText(this, "ثبت پسند انجام نشد", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Network failure restores the values captured before the optimistic change and shows
            // a toast.
            holder.likeBusy = false;
            reelItem.liked = previousLiked;
            reelItem.likeCount = previousCount;
            holder.render();
            Toast.makeText(this, "ثبت پسند انجام نشد", Toast.LENGTH_SHORT).show();
        }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("event_id", String.valueOf(reelItem.eventId));
                params.put("action", target ? "like" : "unlike");
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Not optimistic: the saved icon changes only after the server confirms, and a reply without a
     * saved key keeps the current state.
     */
    private void toggleSaved(ReelHolder holder) {
        ReelItem reelItem = holder.item;
        if (reelItem == null || holder.saveBusy || username.isEmpty() || apiKey.isEmpty()) return;
        holder.saveBusy = true;
        StringRequest request = new StringRequest(Request.Method.POST, FeedInteractionEndpoints.save(this), response -> {
            holder.saveBusy = false;
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("status", 0) != 1) throw new IllegalStateException();
                reelItem.saved = object.optInt("saved", reelItem.saved ? 1 : 0) == 1;
                holder.render();
                persistLocal(reelItem);
            } catch (Exception error) {
                Toast.makeText(this, "ذخیره در پرواز انجام نشد", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            holder.saveBusy = false;
            Toast.makeText(this, "ذخیره در پرواز انجام نشد", Toast.LENGTH_SHORT).show();
        }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("event_id", String.valueOf(reelItem.eventId));
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Rebinds the pager page of an item whose holder has since moved to another item, locating it
     * by index in items and converting that index to a pager position.
     */
    private void refreshReelItem(ReelItem item) {
        if (item == null || adapter == null) return;
        int index = items.indexOf(item);
        if (index >= 0) adapter.notifyItemChanged(pagerPositionForVideoIndex(index));
    }

    /**
     * Activating spins the outline icon a full turn in 320 ms, then re-renders so the active icon
     * appears, but only if the holder still shows the same item. Deactivating turns it back 170
     * degrees in 210 ms, then resets the rotation.
     */
    private void animateRepostIcon(ReelHolder holder, ReelItem reelItem, boolean activating) {
        if (holder == null || holder.repostButton == null) return;
        holder.repostButton.animate().cancel();
        holder.repostButton.setRotation(0f);
        if (activating) {
            holder.repostAnimatingActivation = true;
            holder.repostButton.setImageResource(R.drawable.pv5_ic_repost_outline);
            holder.repostButton.animate().rotation(360f).setDuration(320L)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(() -> {
                        holder.repostButton.setRotation(0f);
                        holder.repostAnimatingActivation = false;
                        if (holder.item == reelItem) holder.render();
                    }).start();
            return;
        }
        holder.repostAnimatingActivation = false;
        holder.repostButton.setImageResource(R.drawable.pv5_ic_repost_outline);
        holder.repostButton.animate().rotation(-170f).setDuration(210L)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> holder.repostButton.setRotation(0f)).start();
    }

    /**
     * Reposts or un-reposts a non-story video. A null desired value means toggle; a desired value
     * equal to the current state sends nothing and only hides the badge when un-reposting. The
     * change is drawn at once and undone on failure.
     */
    private void toggleRepost(ReelHolder holder, Boolean desired, boolean showFeedback) {
        ReelItem reelItem = holder == null ? null : holder.item;
        if (reelItem == null || !reelItem.isVideo() || reelItem.isStory() || holder.repostBusy
                || username.isEmpty() || apiKey.isEmpty()) return;
        boolean previousReposted = reelItem.reposted;
        int previousCount = reelItem.repostCount;
        boolean target = desired != null ? desired : !reelItem.reposted;
        if (target == reelItem.reposted) {
            if (!target) hideRepostFeedback(holder);
            return;
        }
        holder.repostBusy = true;
        // The count moves by one in the target direction, floored at 0, before the request is
        // sent.
        reelItem.reposted = target;
        reelItem.repostCount = Math.max(0, previousCount + (target ? 1 : -1));
        holder.render();
        animateRepostIcon(holder, reelItem, target);
        if (!target) hideRepostFeedback(holder);
        StringRequest request = new StringRequest(Request.Method.POST, FeedInteractionEndpoints.repost(this), response -> {
            holder.repostBusy = false;
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("status", 0) != 1) {
                    throw new IllegalStateException(object.optString("message", "بازنشر انجام نشد"));
                }
                // The server's flag and count replace the optimistic values. When the holder has
                // been rebound to another item meanwhile, only the adapter page for this item is
                // refreshed.
                reelItem.reposted = object.optInt("is_reposted", target ? 1 : 0) == 1;
                reelItem.repostCount = Math.max(0, object.optInt("repost_count", reelItem.repostCount));
                if (holder.item == reelItem) holder.render();
                else refreshReelItem(reelItem);
                // The badge with the reposter's logo shows only for a confirmed repost started
                // from the repost button, and only while the holder still shows this item.
                if (holder.item == reelItem && reelItem.reposted && showFeedback) {
                    showRepostFeedback(holder, safe(object.optString("reposter_business_logo_url", "")));
                } else if (holder.item == reelItem) {
                    hideRepostFeedback(holder);
                }
                // Tells other feed screens through FeedRefreshBus that repost state has changed.
                FeedRefreshBus.notifyChanged(this);
            } catch (Exception error) {
                // Status failures carry the server message in the exception, so the toast below
                // shows it, or a default when it is blank.
                reelItem.reposted = previousReposted;
                reelItem.repostCount = previousCount;
                holder.repostButton.animate().cancel();
                holder.repostAnimatingActivation = false;
                holder.repostButton.setRotation(0f);
                if (holder.item == reelItem) {
                    holder.render();
                    hideRepostFeedback(holder);
                } else {
                    refreshReelItem(reelItem);
                }
                String message = error.getMessage();
                Toast.makeText(this, message != null && !message.trim().isEmpty() ? message : "بازنشر انجام نشد",
                        Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            holder.repostBusy = false;
            reelItem.reposted = previousReposted;
            reelItem.repostCount = previousCount;
            holder.repostButton.animate().cancel();
            holder.repostAnimatingActivation = false;
            holder.repostButton.setRotation(0f);
            if (holder.item == reelItem) {
                holder.render();
                hideRepostFeedback(holder);
            } else {
                refreshReelItem(reelItem);
            }
            Toast.makeText(this, "ارتباط با سرور برقرار نشد", Toast.LENGTH_SHORT).show();
        }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("event_id", String.valueOf(reelItem.eventId));
                params.put("action", target ? "repost" : "unrepost");
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Shows the repost badge with a placeholder avatar, loads the reposter logo into it, pops the
     * badge in over 170 ms and schedules it to fade out after 1250 ms.
     */
    private void showRepostFeedback(ReelHolder holder, String logoUrl) {
        if (holder == null || holder.item == null) return;
        // Drops any pending hide from an earlier repost, so a new badge gets its full display
        // time.
        holder.feedbackHandler.removeCallbacksAndMessages(null);
        if (holder.repostAvatar != null) {
            ParvazImageCache.unbind(holder.repostAvatar);
            holder.repostAvatar.setImageResource(R.drawable.pv5_ic_user);
            holder.repostAvatar.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            // The placeholder is padded and tinted white; a successful logo load removes both, so
            // the photo fills the circle.
            holder.repostAvatar.setPadding(dp(14), dp(14), dp(14), dp(14));
            holder.repostAvatar.setClipToOutline(true);
            String avatarUrl = ApiConfig.media(this, safe(logoUrl));
            if (!avatarUrl.isEmpty()) {
                ParvazImageCache.load(holder.repostAvatar, avatarUrl, avatarUrl, 160, 160,
                        ImageView.ScaleType.CENTER_CROP,
                        () -> {
                            holder.repostAvatar.setImageTintList(null);
                            holder.repostAvatar.setPadding(0, 0, 0, 0);
                            holder.repostAvatar.setClipToOutline(true);
                        }, null);
            }
        }
        if (holder.repostBadgeLayout != null) {
            holder.repostBadgeLayout.animate().cancel();
            holder.repostBadgeLayout.setVisibility(View.VISIBLE);
            holder.repostBadgeLayout.setAlpha(0f);
            holder.repostBadgeLayout.setScaleX(0.72f);
            holder.repostBadgeLayout.setScaleY(0.72f);
            holder.repostBadgeLayout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(170L).start();
            // After the fade-out, alpha and scale are reset to 1 and the view is hidden, so the
            // next show starts from a known state.
            holder.feedbackHandler.postDelayed(() -> {
                if (holder.repostBadgeLayout == null) return;
                holder.repostBadgeLayout.animate().alpha(0f).scaleX(0.86f).scaleY(0.86f).setDuration(160L)
                        .withEndAction(() -> {
                            holder.repostBadgeLayout.setVisibility(View.GONE);
                            holder.repostBadgeLayout.setAlpha(1f);
                            holder.repostBadgeLayout.setScaleX(1f);
                            holder.repostBadgeLayout.setScaleY(1f);
                        }).start();
            }, 1250L);
        }
    }

    /**
     * Cancels any scheduled hide and the running animation, and resets the badge to hidden with
     * full alpha and scale.
     */
    private void hideRepostFeedback(ReelHolder holder) {
        if (holder == null) return;
        holder.feedbackHandler.removeCallbacksAndMessages(null);
        if (holder.repostBadgeLayout != null) {
            holder.repostBadgeLayout.animate().cancel();
            holder.repostBadgeLayout.setVisibility(View.GONE);
            holder.repostBadgeLayout.setAlpha(1f);
            holder.repostBadgeLayout.setScaleX(1f);
            holder.repostBadgeLayout.setScaleY(1f);
        }
    }

    /**
     * Follows the reel's business from the page's follow button. Own or already followed
     * businesses and a pending request are ignored; the button shows its busy state meanwhile.
     */
    private void followOriginalBusiness(ReelHolder holder) {
        ReelItem reelItem = holder == null ? null : holder.item;
        if (reelItem == null || reelItem.businessId <= 0 || reelItem.ownBusiness || reelItem.followingBusiness
                || holder.followBusy) return;
        holder.followBusy = true;
        holder.render();
        // The repository takes a FollowSuggestion, so one is built from the reel's business id,
        // name and logo.
        FollowSuggestion suggestion = new FollowSuggestion();
        suggestion.businessId = reelItem.businessId;
        suggestion.businessName = reelItem.businessName;
        suggestion.logoUrl = reelItem.businessLogoUrl;
        FollowSuggestionRepository.follow(this, suggestion, new FollowSuggestionRepository.ActionCallback() {
            @Override public void onSuccess(JSONObject object) {
                holder.followBusy = false;
                // applyFollowingState re-renders every bound page of this business, which also
                // clears this page's busy label.
                applyFollowingState(reelItem.businessId, object.optInt("is_following", 1) == 1);
            }

            @Override public void onError(String message) {
                holder.followBusy = false;
                if (holder.item == reelItem) holder.render();
                else refreshReelItem(reelItem);
                Toast.makeText(ParvazVideoFullscreenActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only playable videos can expire. A value that ParvazVideoCache.parseExpiryMillis turns into
     * 0 or less means no expiry.
     */
    private static boolean isExpired(ReelItem item) {
        if (item == null || !item.isVideo()) return false;
        long expires = ParvazVideoCache.parseExpiryMillis(item.videoExpiresAt);
        return expires > 0 && ParvazVideoCache.isExpiryReached(expires);
    }



    /**
     * Pager adapter with two view types: reels and the single suggestion page. It tracks its bound
     * holders so that play, pause, mute and refresh can reach them without a rebind.
     */
    private final class ReelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_REEL = 1;
        private static final int TYPE_FOLLOW_SUGGESTIONS = 2;
        /**
         * Holders are tracked by object identity; onViewRecycled removes them and onBindViewHolder
         * adds them back when they are reused.
         */
        private final Set<ReelHolder> holders = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<SuggestionHolder> suggestionHolders = Collections.newSetFromMap(new IdentityHashMap<>());
        private int activePosition = -1;

        @Override
        public int getItemViewType(int position) {
            // Only the configured suggestion position uses the suggestion layout; every other
            // position is a reel.
            return isReelSuggestionPosition(position) ? TYPE_FOLLOW_SUGGESTIONS : TYPE_REEL;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOLLOW_SUGGESTIONS) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pv5_item_reel_follow_suggestions, parent, false);
                SuggestionHolder holder = new SuggestionHolder(view);
                suggestionHolders.add(holder);
                return holder;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pv5_item_parvaz_video_fullscreen, parent, false);
            ReelHolder holder = new ReelHolder(view);
            holders.add(holder);
            return holder;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SuggestionHolder) {
                SuggestionHolder suggestionHolder = (SuggestionHolder) holder;
                // Re-added on every bind because onViewRecycled removed the holder from the set,
                // and reuse calls only onBindViewHolder.
                suggestionHolders.add(suggestionHolder);
                suggestionHolder.bind(position == activePosition);
                return;
            }
            ReelHolder reelHolder = (ReelHolder) holder;
            holders.add(reelHolder);
            int index = videoIndexForPagerPosition(position);
            if (index >= 0 && index < items.size()) {
                reelHolder.bind(items.get(index), position == activePosition);
            }
        }

        /**
         * Recycled reel holders release their player and timers, and suggestion holders are marked
         * inactive, before they leave the tracked sets.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof SuggestionHolder) {
                SuggestionHolder suggestionHolder = (SuggestionHolder) holder;
                suggestionHolders.remove(suggestionHolder);
                suggestionHolder.setActive(false);
            } else if (holder instanceof ReelHolder) {
                ReelHolder reelHolder = (ReelHolder) holder;
                holders.remove(reelHolder);
                reelHolder.release();
            }
            super.onViewRecycled(holder);
        }

        @Override public int getItemCount() { return pagerItemCount(); }

        /**
         * Marks every tracked page inactive, pauses the suggestion music, then activates only the
         * page bound at the given position. Holders are looped over copies of the sets.
         */
        void activate(int position) {
            activePosition = position;
            ReelHolder activeHolder = null;
            SuggestionHolder activeSuggestionHolder = null;
            List<ReelHolder> snapshot = new ArrayList<>(holders);
            for (ReelHolder holder : snapshot) {
                holder.setActive(false);
                if (holder.getBindingAdapterPosition() == position) {
                    activeHolder = holder;
                }
            }
            List<SuggestionHolder> suggestionSnapshot = new ArrayList<>(suggestionHolders);
            for (SuggestionHolder holder : suggestionSnapshot) {
                holder.setActive(false);
                if (holder.getBindingAdapterPosition() == position) {
                    activeSuggestionHolder = holder;
                }
            }
            pauseSuggestionMusic();
            if (activeHolder != null) activeHolder.setActive(true);
            if (activeSuggestionHolder != null) activeSuggestionHolder.setActive(true);
        }

        /**
         * Deactivates every page and pauses the music; used while dragging and in onPause.
         */
        void pauseAll() {
            List<ReelHolder> snapshot = new ArrayList<>(holders);
            for (ReelHolder holder : snapshot) holder.setActive(false);
            List<SuggestionHolder> suggestionSnapshot = new ArrayList<>(suggestionHolders);
            for (SuggestionHolder holder : suggestionSnapshot) holder.setActive(false);
            pauseSuggestionMusic();
        }

        /**
         * Updates the icon and volume of each bound page and the music volume after the global
         * mute flag has changed.
         */
        void applyMuteToAll() {
            List<ReelHolder> snapshot = new ArrayList<>(holders);
            for (ReelHolder holder : snapshot) holder.applyMuteState();
            List<SuggestionHolder> suggestionSnapshot = new ArrayList<>(suggestionHolders);
            for (SuggestionHolder holder : suggestionSnapshot) holder.renderMute();
            applySuggestionMusicMuteState();
        }

        /**
         * Re-renders only the pages whose item belongs to the given business, which shows or hides
         * their follow button.
         */
        void refreshFollowIndicators(int businessId) {
            List<ReelHolder> snapshot = new ArrayList<>(holders);
            for (ReelHolder holder : snapshot) {
                if (holder.item != null && holder.item.businessId == businessId) holder.render();
            }
        }

        /**
         * Rebinds the suggestion page and, when it is the active page, starts or pauses the music
         * depending on whether any suggestions remain.
         */
        void refreshSuggestionPage() {
            int position = reelSuggestionPagerPosition();
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position);
            }
            if (activePosition == position) {
                if (reelSuggestions.isEmpty()) pauseSuggestionMusic();
                else startSuggestionMusic();
            }
        }

        /**
         * Releases every player, marks suggestion pages inactive and empties both sets before the
         * music player itself is released.
         */
        void releaseAll() {
            List<ReelHolder> snapshot = new ArrayList<>(holders);
            for (ReelHolder holder : snapshot) holder.release();
            List<SuggestionHolder> suggestionSnapshot = new ArrayList<>(suggestionHolders);
            for (SuggestionHolder holder : suggestionSnapshot) holder.setActive(false);
            holders.clear();
            suggestionHolders.clear();
            releaseSuggestionMusic();
        }
    }

    /**
     * Inner horizontal adapter of the suggestion page; each item is one group of up to four cards.
     */
    private final class SuggestionGroupAdapter extends RecyclerView.Adapter<SuggestionGroupHolder> {
        @NonNull
        @Override
        public SuggestionGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pv5_item_reel_follow_suggestion_group, parent, false);
            return new SuggestionGroupHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionGroupHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Ceiling division: 9 suggestions give (9 + 3) / 4 = 3 groups, and 0 suggestions give
            // 0.
            return (reelSuggestions.size() + REEL_SUGGESTION_PAGE_SIZE - 1) / REEL_SUGGESTION_PAGE_SIZE;
        }
    }

    private final class SuggestionGroupHolder extends RecyclerView.ViewHolder {
        final LinearLayout topRow;
        final LinearLayout bottomRow;

        SuggestionGroupHolder(@NonNull View itemView) {
            super(itemView);
            topRow = itemView.findViewById(R.id.pv5_rowReelSuggestionsTop);
            bottomRow = itemView.findViewById(R.id.pv5_rowReelSuggestionsBottom);
        }

        /**
         * Rebuilds both rows on every bind. Slots 0 and 1 go to the top row and slots 2 and 3 to
         * the bottom row. For group 2 of 9 suggestions, slot 0 shows item 8 and the other three
         * are spacers.
         */
        void bind(int groupIndex) {
            topRow.removeAllViews();
            bottomRow.removeAllViews();
            int start = groupIndex * REEL_SUGGESTION_PAGE_SIZE;
            for (int slot = 0; slot < REEL_SUGGESTION_PAGE_SIZE; slot++) {
                LinearLayout targetRow = slot < 2 ? topRow : bottomRow;
                int itemIndex = start + slot;
                if (itemIndex < reelSuggestions.size()) {
                    View card = LayoutInflater.from(ParvazVideoFullscreenActivity.this)
                            .inflate(R.layout.pv5_item_reel_follow_suggestion_card, targetRow, false);
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                            0,
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            1f
                    );
                    card.setLayoutParams(params);
                    bindSuggestionCard(card, reelSuggestions.get(itemIndex));
                    targetRow.addView(card);
                } else {
                    // Equal-weight spacers keep a partly filled last group at the same card width
                    // as the full groups.
                    View spacer = new View(ParvazVideoFullscreenActivity.this);
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                            0,
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            1f
                    );
                    spacer.setLayoutParams(params);
                    targetRow.addView(spacer);
                }
            }
        }
    }

    /**
     * The suggestion page: a horizontal pager of card groups with page dots, a spinner, an empty
     * message and a mute button that switches the global mute.
     */
    private final class SuggestionHolder extends RecyclerView.ViewHolder {
        final ViewPager2 suggestionsPager;
        final LinearLayout dots;
        final ProgressBar progress;
        final TextView empty;
        final ImageButton muteButton;
        final SuggestionGroupAdapter groupsAdapter;
        ViewPager2.OnPageChangeCallback callback;
        boolean active = false;

        SuggestionHolder(@NonNull View view) {
            super(view);
            suggestionsPager = view.findViewById(R.id.pv5_pagerReelSuggestions);
            dots = view.findViewById(R.id.pv5_layoutReelSuggestionDots);
            progress = view.findViewById(R.id.pv5_progressReelSuggestions);
            empty = view.findViewById(R.id.pv5_txtReelSuggestionsEmpty);
            muteButton = view.findViewById(R.id.pv5_btnReelSuggestionsMute);
            suggestionsPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            suggestionsPager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            suggestionsPager.setOffscreenPageLimit(1);
            groupsAdapter = new SuggestionGroupAdapter();
            suggestionsPager.setAdapter(groupsAdapter);
            callback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    renderDots(position);
                }
            };
            suggestionsPager.registerOnPageChangeCallback(callback);
            muteButton.setOnClickListener(view1 -> toggleGlobalMute());
        }

        /**
         * Shows the spinner until the load finishes, then either the card pager or an empty
         * message, whose wording depends on whether the load failed.
         */
        void bind(boolean isActive) {
            progress.setVisibility(reelSuggestionsLoaded ? View.GONE : View.VISIBLE);
            boolean showEmpty = reelSuggestionsLoaded && reelSuggestions.isEmpty();
            empty.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            if (showEmpty) {
                empty.setText(reelSuggestionsLoadFailed
                        ? "پیشنهادها فعلاً در دسترس نیست؛ برای ادامه بالا بکشید"
                        : "پیشنهاد تازه‌ای نداریم؛ برای ادامه بالا بکشید");
            }
            // The pager becomes INVISIBLE rather than GONE when hidden, so the page layout keeps
            // its size.
            suggestionsPager.setVisibility(!showEmpty && reelSuggestionsLoaded ? View.VISIBLE : View.INVISIBLE);
            groupsAdapter.notifyDataSetChanged();
            int itemCount = groupsAdapter.getItemCount();
            // Moves back to the last group when removals shrink the list. Viewing group 2 of 3
            // when the count drops to 8 suggestions moves the pager to group 1.
            if (itemCount > 0 && suggestionsPager.getCurrentItem() >= itemCount) {
                suggestionsPager.setCurrentItem(itemCount - 1, false);
            }
            renderDots(Math.min(suggestionsPager.getCurrentItem(), Math.max(0, itemCount - 1)));
            renderMute();
            setActive(isActive);
        }

        /**
         * Activation starts the music only when cards exist; deactivation itself does not pause
         * it, since ReelAdapter.activate and pauseAll do that.
         */
        void setActive(boolean isActive) {
            active = isActive;
            if (active && !reelSuggestions.isEmpty()) {
                startSuggestionMusic();
            }
        }

        void renderMute() {
            muteButton.setImageResource(muted
                    ? R.drawable.pv5_ic_video_volume_off
                    : R.drawable.pv5_ic_video_volume_on);
            muteButton.setContentDescription(muted ? "وصل کردن موسیقی پیشنهادها" : "قطع موسیقی پیشنهادها");
        }

        /**
         * Builds one rounded dot per group, with the selected dot widened from 6 dp to 14 dp. A
         * single group or none hides the dots.
         */
        void renderDots(int selected) {
            dots.removeAllViews();
            int itemCount = groupsAdapter.getItemCount();
            if (itemCount <= 1) {
                dots.setVisibility(View.INVISIBLE);
                return;
            }
            dots.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemCount; i++) {
                View dot = new View(ParvazVideoFullscreenActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dp(i == selected ? 14 : 6),
                        dp(6)
                );
                if (i > 0) {
                    params.leftMargin = dp(5);
                }
                dot.setLayoutParams(params);
                android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
                shape.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
                shape.setCornerRadius(dp(3));
                shape.setColor(Color.parseColor(i == selected ? "#34364A" : "#C9CDD7"));
                dot.setBackground(shape);
                dots.addView(dot);
            }
        }
    }

    /**
     * One reel page. It owns its ExoPlayer, its progress timers and its view-report state. bind()
     * resets it for a new item and setActive() starts or stops its playback.
     */
    private final class ReelHolder extends RecyclerView.ViewHolder {
        final PlayerView playerView;
        final ImageView poster, businessLogo, likeButton, commentButton, repostButton, shareButton, saveButton, moreButton;
        final ImageButton muteButton;
        final TextView logoFallback, businessView, captionView, likeCountView, commentCountView, repostCountView, addCommentView;
        final FrameLayout repostBadgeLayout;
        final ImageView repostAvatar;
        final LinearLayout socialActionsLayout;
        final View brandingLayout;
        final TextView brandUsernameView;
        final MaterialButton linkedEntityButton;
        final MaterialButton followButton;
        final ProgressBar playbackProgress;
        final LinearLayout storySegments;
        /**
         * Two main-thread handlers: progress ticks and view timers run on one, the repost badge
         * hide on the other. That way clearing the badge never cancels progress or view timers.
         */
        final Handler progressHandler = new Handler(Looper.getMainLooper());
        final Handler feedbackHandler = new Handler(Looper.getMainLooper());
        /**
         * Reports an offer story as viewed once, 1100 ms after activation, unless the page was
         * paused, deactivated or already reported.
         */
        final Runnable confirmOfferStoryView = new Runnable() {
            @Override
            public void run() {
                if (!active || offerStoryViewReported || offerStoryPaused || item == null
                        || !item.isOfferStory() || item.eventId <= 0 || username.isEmpty() || apiKey.isEmpty()) {
                    return;
                }
                offerStoryViewReported = true;
                VideoViewReporter.record(
                        ParvazVideoFullscreenActivity.this,
                        username,
                        apiKey,
                        item.eventId,
                        null
                );
            }
        };
        /**
         * Confirms a video view only after at least 500 ms of actual playback since playback
         * started; if less has elapsed, it checks again every 350 ms while the video keeps
         * playing.
         */
        final Runnable confirmVideoView = new Runnable() {
            @Override
            public void run() {
                if (!active || viewReportedForActivation || item == null || !item.isVideo()
                        || player == null || !player.isPlaying()) {
                    return;
                }
                long elapsed = player.getCurrentPosition() - viewPlaybackStartPosition;
                if (elapsed >= 500) {
                    viewReportedForActivation = true;
                    recordConfirmedPlayback(ReelHolder.this, item);
                    return;
                }
                progressHandler.postDelayed(this, 350);
            }
        };
        /**
         * Timing state for offer stories, which have no player: start time, current pause start,
         * total paused time, and whether the automatic advance has already fired.
         */
        long offerStoryStartedAt = 0L;
        long offerStoryPausedAt = 0L;
        long offerStoryPausedTotalMs = 0L;
        boolean offerStoryPaused = false;
        boolean offerStoryAdvanceRequested = false;
        /**
         * Updates the progress bar or story segments every 120 ms while the page is active, on a
         * scale of 0 to 1000.
         */
        final Runnable progressTask = new Runnable() {
            @Override public void run() {
                if (item == null) return;
                int progress = 0;
                if (item.isOfferStory()) {
                    long now = SystemClock.elapsedRealtime();
                    if (offerStoryStartedAt <= 0L) offerStoryStartedAt = now;
                    long currentPauseMs = offerStoryPaused && offerStoryPausedAt > 0L
                            ? Math.max(0L, now - offerStoryPausedAt)
                            : 0L;
                    long activeMs = Math.max(
                            0L,
                            now - offerStoryStartedAt - offerStoryPausedTotalMs - currentPauseMs
                    );
                    // Offer stories run for 5000 ms of unpaused time. If one started at 0, was
                    // paused for 1000 ms in total and it is now 3000 ms, 2000 ms have passed,
                    // giving progress 400.
                    progress = (int) Math.min(1000L, activeMs * 1000L / 5000L);
                    // Advances only once per run, and only while active and unpaused. In story
                    // mode there is no suggestion slot, so the pager position also indexes items.
                    if (progress >= 1000 && active && !offerStoryPaused && !offerStoryAdvanceRequested) {
                        offerStoryAdvanceRequested = true;
                        int position = getBindingAdapterPosition();
                        if (pager != null && position != RecyclerView.NO_POSITION && position < items.size() - 1) {
                            pager.setCurrentItem(position + 1, true);
                        } else if (storyMode) {
                            finishWithState();
                        }
                    }
                } else if (player != null) {
                    // For videos, progress is position over duration; 5000 ms into a 20000 ms clip
                    // gives 250. An unknown or non-positive duration leaves progress at 0.
                    long duration = Math.max(0, player.getDuration());
                    long current = Math.max(0, player.getCurrentPosition());
                    if (duration > 0) progress = (int) Math.min(1000, current * 1000L / duration);
                }
                if (storyMode || item.isStory()) updateStorySegments(progress);
                else playbackProgress.setProgress(progress);
                if (active) progressHandler.postDelayed(this, 120);
            }
        };
        /**
         * Reset on each new activation, so each activation reports at most one view; also set when
         * a short clip ends before the timer fires.
         */
        boolean viewReportedForActivation = false;
        long viewPlaybackStartPosition = 0L;
        boolean offerStoryViewReported = false;
        boolean likeBusy = false, followBusy = false, saveBusy = false, repostBusy = false;
        boolean repostAnimatingActivation = false;
        String sourceUrl = "";
        ExoPlayer player;
        ReelItem item;
        boolean active = false;
        /**
         * Allows one reload after a playback error per bind; a second error leaves the poster
         * showing.
         */
        boolean playbackRetried = false;

        ReelHolder(@NonNull View view) {
            super(view);
            playerView = view.findViewById(R.id.pv5_playerFullVideo);
            poster = view.findViewById(R.id.pv5_imgFullVideoPoster);
            businessLogo = view.findViewById(R.id.pv5_imgFullVideoBusinessLogo);
            logoFallback = view.findViewById(R.id.pv5_txtFullVideoLogoFallback);
            businessView = view.findViewById(R.id.pv5_txtFullVideoBusiness);
            captionView = view.findViewById(R.id.pv5_txtFullVideoCaption);
            likeButton = view.findViewById(R.id.pv5_btnFullVideoLike);
            commentButton = view.findViewById(R.id.pv5_btnFullVideoComment);
            repostButton = view.findViewById(R.id.pv5_btnFullVideoRepost);
            shareButton = view.findViewById(R.id.pv5_btnFullVideoShare);
            saveButton = view.findViewById(R.id.pv5_btnFullVideoSave);
            moreButton = view.findViewById(R.id.pv5_btnFullVideoMore);
            muteButton = view.findViewById(R.id.pv5_btnFullVideoMute);
            likeCountView = view.findViewById(R.id.pv5_txtFullVideoLikeCount);
            commentCountView = view.findViewById(R.id.pv5_txtFullVideoCommentCount);
            repostCountView = view.findViewById(R.id.pv5_txtFullVideoRepostCount);
            addCommentView = view.findViewById(R.id.pv5_btnFullVideoAddComment);
            repostBadgeLayout = view.findViewById(R.id.pv5_layoutFullVideoRepostBadge);
            repostAvatar = view.findViewById(R.id.pv5_imgFullVideoRepostAvatar);
            repostAvatar.setClipToOutline(true);
            socialActionsLayout = view.findViewById(R.id.pv5_layoutFullVideoActions);
            brandingLayout = view.findViewById(R.id.pv5_layoutFullVideoBranding);
            brandUsernameView = view.findViewById(R.id.pv5_txtFullVideoBrandUsername);
            linkedEntityButton = view.findViewById(R.id.pv5_btnFullVideoLinkedEntity);
            followButton = view.findViewById(R.id.pv5_btnFullVideoFollow);
            playbackProgress = view.findViewById(R.id.pv5_progressReelPlayback);
            storySegments = view.findViewById(R.id.pv5_layoutStoryProgressSegments);
        }

        /**
         * Binds an item after releasing whatever the holder showed before. It resets busy flags
         * and animations, decides which controls and listeners apply in story or feed context, and
         * applies the requested active state.
         */
        @SuppressLint("ClickableViewAccessibility")
        void bind(ReelItem value, boolean activeState) {
            release();
            item = value;
            repostBusy = false;
            repostAnimatingActivation = false;
            repostButton.animate().cancel();
            repostButton.setRotation(0f);
            followBusy = false;
            playbackRetried = false;
            // An expired item is purged from the cache and shows only its poster and details, with
            // no player, its actions hidden and no click handlers rebound.
            if (isExpired(item)) {
                ParvazVideoCache.forgetEntryAndBytes(ParvazVideoFullscreenActivity.this, username, item.eventId);
                render();
                renderLogo();
                socialActionsLayout.setVisibility(View.GONE);
                addCommentView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                linkedEntityButton.setVisibility(View.GONE);
                brandingLayout.setVisibility(View.GONE);
                ParvazImageCache.unbind(poster);
                poster.setImageDrawable(null);
                if (!item.posterUrl.isEmpty()) {
                    String expiredPosterUrl = ApiConfig.media(ParvazVideoFullscreenActivity.this, item.posterUrl);
                    ParvazImageCache.load(poster, expiredPosterUrl, expiredPosterUrl, 1080, 1800,
                            ImageView.ScaleType.FIT_CENTER, null, null);
                }
                poster.setVisibility(View.VISIBLE);
                playerView.setPlayer(null);
                return;
            }
            render();
            renderLogo();
            // Offer stories have no player or mute button; their poster is the page, and the timer
            // in progressTask drives them.
            boolean offerStory = item.isOfferStory();
            playerView.setVisibility(offerStory ? View.GONE : View.VISIBLE);
            muteButton.setVisibility(offerStory ? View.GONE : View.VISIBLE);
            playbackProgress.setVisibility(!storyMode && !item.isStory() ? View.VISIBLE : View.GONE);
            storySegments.setVisibility(!storyMode && !item.isStory() ? View.GONE : View.VISIBLE);
            buildStorySegments();
            poster.setVisibility(View.VISIBLE);
            if (!item.posterUrl.isEmpty()) {
                String posterUrl = ApiConfig.media(ParvazVideoFullscreenActivity.this, item.posterUrl);
                ParvazImageCache.load(poster, posterUrl, posterUrl, 1080, 1800,
                        ImageView.ScaleType.FIT_CENTER, null, null);
            }
            // The playback URL comes from ApiConfig.media, or falls back to the raw videoUrl when
            // that returns empty.
            sourceUrl = offerStory ? "" : ApiConfig.media(ParvazVideoFullscreenActivity.this, item.videoUrl);
            if (!offerStory && sourceUrl.isEmpty()) sourceUrl = item.videoUrl;
            muteButton.setOnClickListener(view -> toggleMute());
            // In story context only the like button can remain, and only for a video_story with a
            // positive event id; every other action is hidden and its listener cleared.
            boolean storyContext = storyMode || (item != null && item.isStory());
            boolean canLikeStory = storyContext && item != null
                    && "video_story".equals(item.eventType)
                    && item.eventId > 0;
            setupTapNavigation(storyContext);
            if (storyContext) {
                socialActionsLayout.setVisibility(canLikeStory ? View.VISIBLE : View.GONE);
                for (int actionIndex = 0; actionIndex < socialActionsLayout.getChildCount(); actionIndex++) {
                    View child = socialActionsLayout.getChildAt(actionIndex);
                    child.setVisibility(canLikeStory && child == likeButton ? View.VISIBLE : View.GONE);
                }
            } else {
                socialActionsLayout.setVisibility(View.VISIBLE);
                for (int actionIndex = 0; actionIndex < socialActionsLayout.getChildCount(); actionIndex++) {
                    socialActionsLayout.getChildAt(actionIndex).setVisibility(View.VISIBLE);
                }
            }
            addCommentView.setVisibility(storyContext ? View.GONE : View.VISIBLE);

            // Branding shows only for playable videos with show_branding set; the @name line is
            // hidden when cleanBrandingUsername rejects the stored name.
            String brandUsername = cleanBrandingUsername(item == null ? "" : item.brandingUsername);
            boolean showBranding = item != null && item.isVideo() && item.showBranding;
            brandingLayout.setVisibility(showBranding ? View.VISIBLE : View.GONE);
            if (showBranding) {
                brandUsernameView.setText(brandUsername.isEmpty() ? "" : "@" + brandUsername);
                brandUsernameView.setVisibility(brandUsername.isEmpty() ? View.GONE : View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = brandingLayout.getLayoutParams();
                // The branding block sits 82 dp from the top in story context and 23 dp otherwise.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = dp(storyContext ? 82 : 23);
                    brandingLayout.setLayoutParams(layoutParams);
                }
            } else {
                brandUsernameView.setText("");
                brandUsernameView.setVisibility(View.GONE);
            }
            // The linked-entity button appears only for an available product or service with a
            // positive id; its label depends on which of the two it is.
            boolean commerce = item != null
                    && item.linkedEntityAvailable
                    && item.linkedEntityId > 0
                    && ("product".equals(item.linkedEntityType) || "service".equals(item.linkedEntityType));
            linkedEntityButton.setVisibility(commerce ? View.VISIBLE : View.GONE);
            if (commerce) {
                linkedEntityButton.setText("service".equals(item.linkedEntityType)
                        ? "مشاهده خدمت"
                        : "مشاهده محصول");
                linkedEntityButton.setOnClickListener(view -> openLinkedEntity(item));
            } else {
                linkedEntityButton.setOnClickListener(null);
            }

            // Listeners are cleared in story context rather than only hidden, so a reused holder
            // cannot keep the previous item's actions.
            likeButton.setOnClickListener((storyContext && !canLikeStory) ? null : view -> toggleLike(ReelHolder.this));
            commentButton.setOnClickListener(storyContext ? null : view -> showComments(ReelHolder.this));
            addCommentView.setOnClickListener(storyContext ? null : view -> showComments(ReelHolder.this));
            repostButton.setOnClickListener(storyContext ? null : view -> toggleRepost(ReelHolder.this, null, true));
            shareButton.setOnClickListener(storyContext ? null : view -> shareLocalVideo(item));
            saveButton.setOnClickListener(storyContext ? null : view -> toggleSaved(ReelHolder.this));
            moreButton.setOnClickListener(storyContext ? null : view -> showReelMoreMenu(ReelHolder.this));
            followButton.setOnClickListener(storyContext ? null : view -> followOriginalBusiness(ReelHolder.this));
            View businessTap = itemView.findViewById(R.id.pv5_layoutFullVideoBusiness);
            businessTap.setOnClickListener(view -> openBusiness(item));
            setActive(activeState);
        }

        /**
         * Redraws the texts, counters and icons from item without touching the player; it is
         * called after every state change and is a no-op while no item is bound.
         */
        void render() {
            if (item == null) return;
            businessView.setText(item.businessName.isEmpty() ? "کسب‌وکار" : item.businessName);
            logoFallback.setText(item.businessName.isEmpty() ? "ک" : item.businessName.substring(0, 1));
            captionView.setText(item.caption);
            captionView.setVisibility(item.caption.isEmpty() ? View.GONE : View.VISIBLE);
            // In score mode the like count gets a second line and a longer content description;
            // like counts are hidden in story context.
            likeCountView.setText(compactCount(item.likeCount)
                    + (item.scoreMode ? "\nامتیاز" : ""));
            likeCountView.setContentDescription(item.scoreMode
                    ? item.likeCount + " امتیاز پسند؛ بر اساس الگوریتم اعلام‌شده"
                    : item.likeCount + " پسند");
            likeCountView.setVisibility(!storyMode && !item.isStory() ? View.VISIBLE : View.GONE);
            commentCountView.setText(compactCount(item.commentCount));
            repostCountView.setText(compactCount(item.repostCount));
            // While the activation spin runs, the outline icon stays, so the active icon appears
            // only when animateRepostIcon re-renders at the end of the spin.
            repostButton.setImageResource(item.reposted && !repostAnimatingActivation
                    ? R.drawable.pv5_ic_repost_active
                    : R.drawable.pv5_ic_repost_outline);
            repostButton.setEnabled(!item.ownBusiness && !repostBusy);
            repostButton.setAlpha(item.ownBusiness ? 0.35f : 1f);
            likeButton.setImageResource(item.liked ? R.drawable.pv5_ic_card_like_filled : R.drawable.pv5_ic_card_like_outline);
            likeButton.setColorFilter(item.liked ? Color.parseColor("#FF3040") : Color.WHITE);
            saveButton.setImageResource(item.saved ? R.drawable.pv5_ic_card_bookmark_filled : R.drawable.pv5_ic_card_bookmark_outline);
            saveButton.setColorFilter(Color.WHITE);
            // The follow button needs a positive business id that is neither own nor followed by
            // flag or by the shared set, and it never appears in story context.
            boolean showFollowButton = !item.ownBusiness
                    && !item.followingBusiness
                    && !followedBusinessIds.contains(item.businessId)
                    && item.businessId > 0
                    && !storyMode
                    && !item.isStory();
            followButton.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
            followButton.setEnabled(showFollowButton && !followBusy);
            followButton.setText(followBusy ? "..." : "دنبال کردن");
            renderMute();
        }

        /**
         * Shows the initial-letter fallback first and swaps to the logo only after a successful
         * load; an empty URL keeps the fallback.
         */
        void renderLogo() {
            businessLogo.setVisibility(View.GONE);
            logoFallback.setVisibility(View.VISIBLE);
            String url = ApiConfig.media(ParvazVideoFullscreenActivity.this, item == null ? "" : item.businessLogoUrl);
            if (url.isEmpty()) return;
            ParvazImageCache.load(businessLogo, url, url, 200, 200, ImageView.ScaleType.CENTER_CROP,
                    () -> { businessLogo.setVisibility(View.VISIBLE); logoFallback.setVisibility(View.GONE); },
                    () -> { businessLogo.setVisibility(View.GONE); logoFallback.setVisibility(View.VISIBLE); });
        }

        /**
         * Creates the player on first activation. Offer stories, pages without a URL and pages
         * that already have a player are skipped. The player is prepared silently and waits for
         * READY before it plays.
         */
        void ensurePlayer() {
            if (player != null || item == null || item.isOfferStory() || sourceUrl.isEmpty()) return;
            player = ParvazVideoCache.newPlayer(ParvazVideoFullscreenActivity.this);
            playerView.setPlayer(player);
            // Stories play once, so their end can advance the pager; feed videos loop.
            player.setRepeatMode(storyMode || item.isStory() ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ONE);
            player.setPlayWhenReady(false);
            player.setVolume(0f);
            player.addListener(new Player.Listener() {
                @Override public void onPlaybackStateChanged(int state) {
                    // A clip that ends before confirmVideoView fires still counts as one view,
                    // provided it actually played past position 0.
                    if (state == Player.STATE_ENDED
                            && active
                            && !viewReportedForActivation
                            && item != null
                            && item.isVideo()
                            && player != null
                            && player.getCurrentPosition() > 0) {
                        viewReportedForActivation = true;
                        progressHandler.removeCallbacks(confirmVideoView);
                        recordConfirmedPlayback(ReelHolder.this, item);
                    }
                    // In story context, the end of a clip moves to the next page, or closes the
                    // screen on the last one.
                    if (state == Player.STATE_ENDED
                            && (storyMode || (item != null && item.isStory()))) {
                        int position = getBindingAdapterPosition();
                        if (pager != null && position != RecyclerView.NO_POSITION
                                && position < items.size() - 1) {
                            pager.setCurrentItem(position + 1, true);
                        } else {
                            finishWithState();
                        }
                        return;
                    }
                    // READY hides the poster, and an active page then plays with the current mute
                    // state; an inactive page stays paused.
                    if (state == Player.STATE_READY) {
                        poster.setVisibility(View.GONE);
                        if (active && player != null) {
                            ParvazVideoCache.claimPlayback(
                                    player,
                                    item != null ? item.eventId : 0L
                            );
                            applyMuteState();
                            player.setPlayWhenReady(true);
                            player.play();
                        }
                    }
                }
                // Each time playback starts on an active, unreported page, the start position is
                // recorded and the view check is scheduled 850 ms later; any pause cancels the
                // check.
                @Override public void onIsPlayingChanged(boolean isPlaying) {
                    progressHandler.removeCallbacks(confirmVideoView);
                    if (isPlaying && active && item != null && item.isVideo() && !viewReportedForActivation) {
                        viewPlaybackStartPosition = player == null ? 0L : player.getCurrentPosition();
                        progressHandler.postDelayed(confirmVideoView, 850);
                    }
                }
                // First error: evicts the cached bytes, swaps to ApiConfig.mediaFallback (or the
                // same URL if there is none) and prepares again. Any later error, or a failure
                // during that retry, shows the poster instead.
                @Override public void onPlayerError(@NonNull PlaybackException error) {
                    if (player == null || item == null) return;
                    if (!playbackRetried) {
                        playbackRetried = true;
                        ParvazVideoCache.evictEventBytes(ParvazVideoFullscreenActivity.this, item.eventId);
                        try {
                            player.stop();
                            player.clearMediaItems();
                            String fallback = ApiConfig.mediaFallback(ParvazVideoFullscreenActivity.this, sourceUrl);
                            String retrySource = fallback.isEmpty() ? sourceUrl : fallback;
                            player.setMediaItem(ParvazVideoCache.mediaItem(
                                    username,
                                    item.eventId,
                                    retrySource
                            ));
                            ParvazVideoCache.claimPlayback(player, item.eventId);
                            player.prepare();
                            return;
                        } catch (Exception ignored) { }
                    }
                    poster.setVisibility(View.VISIBLE);
                }
            });
            player.setMediaItem(ParvazVideoCache.mediaItem(
                    username,
                    item.eventId,
                    sourceUrl
            ));
            ParvazVideoCache.claimPlayback(player, item.eventId);
            player.prepare();
        }

        /**
         * Switches the page between playing and paused. Pending view timers are cleared on every
         * change, and the view-report flag is reset when the page becomes active.
         */
        void setActive(boolean state) {
            boolean activatedNow = state && !active;
            if (active != state) {
                progressHandler.removeCallbacks(confirmVideoView);
                progressHandler.removeCallbacks(confirmOfferStoryView);
                if (state) viewReportedForActivation = false;
            }
            active = state;
            // Only a newly activated offer story restarts its 5000 ms timer and schedules its view
            // report.
            if (activatedNow && item != null && item.isOfferStory()) {
                offerStoryViewReported = false;
                progressHandler.removeCallbacks(confirmOfferStoryView);
                progressHandler.postDelayed(confirmOfferStoryView, 1100);
                offerStoryStartedAt = SystemClock.elapsedRealtime();
                offerStoryPausedAt = 0L;
                offerStoryPausedTotalMs = 0L;
                offerStoryPaused = false;
                offerStoryAdvanceRequested = false;
            }
            // The player is created lazily here; an inactive page is only paused, muted and handed
            // back through releasePlayback, and keeps its player.
            if (active) ensurePlayer();
            if (player != null) {
                try {
                    if (active) {
                        ParvazVideoCache.claimPlayback(
                                player,
                                item != null ? item.eventId : 0L
                        );
                        applyMuteState();
                        player.setPlayWhenReady(true);
                        player.play();
                    } else {
                        player.setPlayWhenReady(false);
                        player.setVolume(0f);
                        player.pause();
                        ParvazVideoCache.releasePlayback(player);
                    }
                } catch (Exception ignored) { }
            }
            // The progress task is removed first so that only one tick loop runs, then restarted
            // only for an active page.
            progressHandler.removeCallbacks(progressTask);
            if (active) progressHandler.post(progressTask);
        }

        /**
         * Volume is 1 only when the page is active and not muted, so a page that is still
         * preparing or inactive stays silent.
         */
        void applyMuteState() {
            renderMute();
            if (player == null) return;
            try {
                player.setVolume(active && !muted ? 1f : 0f);
            } catch (Exception ignored) { }
        }

        void renderMute() {
            if (muteButton == null) return;
            muteButton.setImageResource(muted
                    ? R.drawable.pv5_ic_video_volume_off
                    : R.drawable.pv5_ic_video_volume_on);
            muteButton.setContentDescription(muted ? "وصل کردن صدای ویدیو" : "قطع صدای ویدیو");
        }

        void toggleMute() {
            ParvazVideoFullscreenActivity.this.toggleGlobalMute();
        }

        /**
         * Resets earlier touch handlers, then wires the page: outside story context a tap toggles
         * playback, and inside it tap zones navigate.
         */
        @SuppressLint("ClickableViewAccessibility")
        void setupTapNavigation(boolean storyContext) {
            playerView.setOnTouchListener(null);
            poster.setOnTouchListener(null);
            playerView.setOnClickListener(null);
            poster.setClickable(false);
            if (!storyContext) {
                playerView.setOnClickListener(view -> toggleStoryPlayback());
                return;
            }
            // onDown returns true so that the detector receives the rest of the gesture and can
            // report the single tap.
            GestureDetector detector = new GestureDetector(
                    ParvazVideoFullscreenActivity.this,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent event) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            // Offer stories measure the tap on the poster, since their player view
                            // is hidden.
                            View tappedView = item != null && item.isOfferStory() ? poster : playerView;
                            float width = Math.max(1f, tappedView.getWidth());
                            float x = event.getX();
                            // Right third goes forward, left third goes back, and the middle
                            // pauses or resumes. On a 1080-pixel-wide view, x ≥ 712.8 means next
                            // and x ≤ 367.2 means previous.
                            if (x >= width * 0.66f) {
                                goToNextStory();
                            } else if (x <= width * 0.34f) {
                                goToPreviousStory();
                            } else {
                                toggleStoryPlayback();
                            }
                            return true;
                        }
                    }
            );
            View.OnTouchListener touchListener = (view, event) -> detector.onTouchEvent(event);
            playerView.setOnTouchListener(touchListener);
            poster.setClickable(true);
            poster.setOnTouchListener(touchListener);
        }

        void goToNextVideo() {
            int position = getBindingAdapterPosition();
            if (pager == null || position == RecyclerView.NO_POSITION) return;
            for (int i = position + 1; i < items.size(); i++) {
                ReelItem candidate = items.get(i);
                if (candidate == null || !candidate.isVideo()) continue;
                pager.setCurrentItem(i, true);
                return;
            }
            finishWithState();
        }

        void goToPreviousVideo() {
            int position = getBindingAdapterPosition();
            if (pager == null || position == RecyclerView.NO_POSITION) return;
            for (int i = position - 1; i >= 0; i--) {
                ReelItem candidate = items.get(i);
                if (candidate == null || !candidate.isVideo()) continue;
                pager.setCurrentItem(i, true);
                return;
            }
            if (player != null) {
                try {
                    player.seekTo(0);
                    ParvazVideoCache.claimPlayback(
                            player,
                            item != null ? item.eventId : 0L
                    );
                    applyMuteState();
                    player.setPlayWhenReady(true);
                    player.play();
                } catch (Exception ignored) { }
            }
        }

        /**
         * In story mode there is no suggestion slot, so adapter positions match item indices; the
         * last page closes the screen.
         */
        void goToNextStory() {
            int position = getBindingAdapterPosition();
            if (pager == null || position == RecyclerView.NO_POSITION) return;
            if (position < items.size() - 1) {
                pager.setCurrentItem(position + 1, true);
            } else {
                finishWithState();
            }
        }

        /**
         * On the first page there is nothing to go back to, so the current story restarts instead:
         * an offer story resets its timer and segment, a video seeks to 0 and plays.
         */
        void goToPreviousStory() {
            int position = getBindingAdapterPosition();
            if (pager == null || position == RecyclerView.NO_POSITION) return;
            if (position > 0) {
                pager.setCurrentItem(position - 1, true);
                return;
            }
            if (item != null && item.isOfferStory()) {
                offerStoryStartedAt = SystemClock.elapsedRealtime();
                offerStoryPausedAt = 0L;
                offerStoryPausedTotalMs = 0L;
                offerStoryPaused = false;
                offerStoryAdvanceRequested = false;
                updateStorySegments(0);
                return;
            }
            if (player != null) {
                try {
                    player.seekTo(0);
                    ParvazVideoCache.claimPlayback(
                            player,
                            item != null ? item.eventId : 0L
                    );
                    applyMuteState();
                    player.setPlayWhenReady(true);
                    player.play();
                } catch (Exception ignored) { }
            }
        }

        /**
         * Pause and resume. Offer stories pause their timer: pausing at 2000 ms and resuming at
         * 3500 ms adds 1500 ms to the paused total. Videos flip playWhenReady.
         */
        void toggleStoryPlayback() {
            if (item == null || !active) return;
            if (item.isOfferStory()) {
                long now = SystemClock.elapsedRealtime();
                if (offerStoryPaused) {
                    if (offerStoryPausedAt > 0L) {
                        offerStoryPausedTotalMs += Math.max(0L, now - offerStoryPausedAt);
                    }
                    offerStoryPausedAt = 0L;
                    offerStoryPaused = false;
                } else {
                    offerStoryPausedAt = now;
                    offerStoryPaused = true;
                }
                return;
            }
            if (player == null) return;
            try {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    player.pause();
                } else {
                    ParvazVideoCache.claimPlayback(
                            player,
                            item != null ? item.eventId : 0L
                    );
                    applyMuteState();
                    player.setPlayWhenReady(true);
                    player.play();
                }
            } catch (Exception ignored) { }
        }

        /**
         * A story group is the run of neighbouring items with the same business id. For business
         * ids [3, 3, 7, 7, 7] and position 3, the group spans indices 2 to 4.
         */
        private int currentStoryGroupStart(int position) {
            if (items.isEmpty()) return 0;
            int index = Math.max(0, Math.min(position, items.size() - 1));
            int businessId = items.get(index).businessId;
            while (index > 0 && items.get(index - 1).businessId == businessId) index--;
            return index;
        }

        private int currentStoryGroupEnd(int position) {
            if (items.isEmpty()) return 0;
            int index = Math.max(0, Math.min(position, items.size() - 1));
            int businessId = items.get(index).businessId;
            while (index + 1 < items.size() && items.get(index + 1).businessId == businessId) index++;
            return index;
        }

        /**
         * Builds one segment per item in the current business group. Segments before the current
         * one start full, and the rest start empty.
         */
        void buildStorySegments() {
            if (storySegments == null) return;
            storySegments.removeAllViews();
            // Segments exist only in story mode or for story items; otherwise the container is
            // left empty.
            if (!storyMode && (item == null || !item.isStory())) return;
            if (items.isEmpty()) return;
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;
            int start = currentStoryGroupStart(position);
            int end = currentStoryGroupEnd(position);
            int localIndex = position - start;
            for (int index = start; index <= end; index++) {
                ProgressBar segment = new ProgressBar(
                        ParvazVideoFullscreenActivity.this,
                        null,
                        android.R.attr.progressBarStyleHorizontal
                );
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        dp(3),
                        1f
                );
                if (index > start) params.leftMargin = dp(2);
                segment.setLayoutParams(params);
                segment.setMax(1000);
                int localSegment = index - start;
                segment.setProgress(localSegment < localIndex
                        ? 1000
                        : localSegment == localIndex
                        ? 0
                        : 0);
                // Offer-story segments use a fixed accent colour; all other segments are white on
                // a translucent track.
                segment.setProgressTintList(android.content.res.ColorStateList.valueOf(
                        items.get(index).isOfferStory()
                                ? Color.parseColor("#FFB020")
                                : Color.WHITE
                ));
                segment.setProgressBackgroundTintList(
                        android.content.res.ColorStateList.valueOf(Color.parseColor("#55FFFFFF"))
                );
                storySegments.addView(segment);
            }
        }

        /**
         * Applies the 0–1000 progress to the current segment, fills earlier ones and empties later
         * ones. For position 3 in the group starting at 2, child 0 is full and child 1 shows the
         * progress.
         */
        void updateStorySegments(int currentSegmentProgress) {
            if (storySegments == null || storySegments.getVisibility() != View.VISIBLE) return;
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || items.isEmpty()) return;
            int start = currentStoryGroupStart(position);
            int localIndex = position - start;
            for (int child = 0; child < storySegments.getChildCount(); child++) {
                View view = storySegments.getChildAt(child);
                if (!(view instanceof ProgressBar)) continue;
                ProgressBar segment = (ProgressBar) view;
                if (child < localIndex) {
                    segment.setProgress(1000);
                } else if (child == localIndex) {
                    segment.setProgress(Math.max(0, Math.min(1000, currentSegmentProgress)));
                } else {
                    segment.setProgress(0);
                }
            }
        }

        /**
         * Stops everything the page owns: badge and repost animations, offer-story timing, all
         * handler tasks, then the player. The player is stopped, detached from the view, handed
         * back through releasePlayback and released, each step guarded separately.
         */
        void release() {
            active = false;
            feedbackHandler.removeCallbacksAndMessages(null);
            if (repostButton != null) {
                repostButton.animate().cancel();
                repostButton.setRotation(0f);
                repostAnimatingActivation = false;
            }
            if (repostBadgeLayout != null) {
                repostBadgeLayout.animate().cancel();
                repostBadgeLayout.setVisibility(View.GONE);
                repostBadgeLayout.setAlpha(1f);
                repostBadgeLayout.setScaleX(1f);
                repostBadgeLayout.setScaleY(1f);
            }
            offerStoryStartedAt = 0L;
            offerStoryPausedAt = 0L;
            offerStoryPausedTotalMs = 0L;
            offerStoryPaused = false;
            offerStoryAdvanceRequested = false;
            progressHandler.removeCallbacks(progressTask);
            progressHandler.removeCallbacks(confirmVideoView);
            progressHandler.removeCallbacks(confirmOfferStoryView);
            try { if (player != null) { player.setPlayWhenReady(false); player.setVolume(0f); player.pause(); player.stop(); } } catch (Exception ignored) { }
            try { playerView.setPlayer(null); } catch (Exception ignored) { }
            try { if (player != null) ParvazVideoCache.releasePlayback(player); } catch (Exception ignored) { }
            try { if (player != null) player.release(); } catch (Exception ignored) { }
            player = null;
            sourceUrl = "";
        }
    }

    /**
     * Fresh map with username and api_key for each request's getParams; callers add the
     * event-specific fields.
     */
    private Map<String, String> authParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("api_key", apiKey);
        return params;
    }

    /**
     * Mutable reel state shared by the pager, its holders, the network callbacks and the local
     * caches. Holders compare item references to tell whether they still show the same reel.
     */
    private static final class ReelItem {
        long eventId;
        int businessId, likeCount, commentCount, viewCount, entityId;
        String eventType = "";
        String linkedEntityType = "";
        int linkedEntityId;
        String linkedEntityName = "";
        boolean linkedEntityAvailable;
        boolean showBranding = false;
        String brandingUsername = "";
        boolean liked, saved, reposted, followingBusiness, ownBusiness, scoreMode;
        int repostCount, repostedByBusinessId;
        String businessName = "", businessLogoUrl = "", caption = "";
        String videoUrl = "", posterUrl = "", videoExpiresAt = "";
        String repostedByBusinessName = "", repostedByBusinessLogoUrl = "", repostedAt = "";

        /**
         * Offer stories (special_offer) are never videos, so mergeLocal, persistLocal, isExpired
         * and toggleLike all skip them.
         */
        boolean isVideo() {
            return ("video_post".equals(eventType) || "video_story".equals(eventType))
                    && !videoUrl.isEmpty();
        }

        boolean isOfferStory() {
            return "special_offer".equals(eventType);
        }

        boolean isStory() {
            return "video_story".equals(eventType) || isOfferStory();
        }

        /**
         * Parses either the intent JSON or a normalized feed event. Flags accept an int 1 or a
         * boolean true, counters are floored at 0, and missing strings become empty.
         */
        static ReelItem fromJson(JSONObject object) {
            ReelItem item = new ReelItem();
            item.eventId = Math.max(0, object.optLong("event_id", 0));
            item.businessId = Math.max(0, object.optInt("business_id", 0));
            item.followingBusiness = object.optInt("is_following_business", 0) == 1 || object.optBoolean("is_following_business", false);
            item.ownBusiness = object.optInt("is_own_business", 0) == 1 || object.optBoolean("is_own_business", false);
            item.entityId = Math.max(0, object.optInt("entity_id", 0));
            item.eventType = safe(object.optString("event_type", ""));
            // Linked-entity fields fall back to the action_entity_* and entity_name keys when the
            // linked_* keys are missing.
            item.linkedEntityType = safe(object.optString(
                    "linked_entity_type",
                    object.optString("action_entity_type", "")
            ));
            item.linkedEntityId = Math.max(0, object.optInt(
                    "linked_entity_id",
                    object.optInt("action_entity_id", 0)
            ));
            item.linkedEntityName = safe(object.optString(
                    "linked_entity_name",
                    object.optString("entity_name", "")
            ));
            // Availability defaults to true when neither key exists but a positive entity id does;
            // with linked_entity_id 42 and no availability keys the result is true.
            item.linkedEntityAvailable = object.optInt(
                    "linked_entity_available",
                    object.optInt("entity_available", item.linkedEntityId > 0 ? 1 : 0)
            ) == 1;
            item.showBranding = object.optInt("show_branding", 0) == 1;
            item.brandingUsername = safe(object.optString("branding_username", ""));
            item.businessName = safe(object.optString("business_name", ""));
            item.businessLogoUrl = safe(object.optString("business_logo_url", ""));
            item.caption = safe(object.optString("caption", ""));
            item.videoUrl = safe(object.optString("video_url", ""));
            item.posterUrl = safe(object.optString("poster_url", object.optString("image_url", "")));
            long expiresTs = Math.max(0, object.optLong("expires_ts", 0));
            // A positive expires_ts wins and is stored as its decimal string; otherwise
            // video_expires_at or expires_at is used as sent.
            item.videoExpiresAt = expiresTs > 0 ? String.valueOf(expiresTs) : safe(object.optString("video_expires_at", object.optString("expires_at", "")));
            // Score mode needs both weighted keys; in that mode the like and view counts are read
            // from the weighted keys instead of the plain ones.
            item.scoreMode = object.has("weighted_like_count") && object.has("weighted_view_count");
            item.likeCount = Math.max(0, object.optInt(
                    item.scoreMode ? "weighted_like_count" : "like_count",
                    0
            ));
            item.commentCount = Math.max(0, object.optInt("comment_count", 0));
            item.viewCount = Math.max(0, object.optInt(
                    item.scoreMode ? "weighted_view_count" : "view_count",
                    0
            ));
            item.liked = object.optInt("is_liked", object.optInt("liked", 0)) == 1 || object.optBoolean("liked", false);
            item.saved = object.optInt("saved", 0) == 1 || object.optBoolean("saved", false);
            item.repostCount = Math.max(0, object.optInt("repost_count", 0));
            item.reposted = object.optInt("is_reposted", 0) == 1 || object.optBoolean("is_reposted", false);
            item.repostedByBusinessId = Math.max(0, object.optInt("reposted_by_business_id", 0));
            item.repostedByBusinessName = safe(object.optString("reposted_by_business_name", ""));
            item.repostedByBusinessLogoUrl = safe(object.optString("reposted_by_business_logo_url", ""));
            item.repostedAt = safe(object.optString("reposted_at", ""));
            return item;
        }
    }

    /**
     * Opens the bottom sheet with the view count, download, and, when allowed, report and block
     * rows; every row closes the sheet before acting.
     */
    private void showReelMoreMenu(@NonNull ReelHolder holder) {
        final ReelItem reelItem = holder.item;
        if (reelItem == null || holder.moreButton == null) return;
        final com.google.android.material.bottomsheet.BottomSheetDialog dialog =
                new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        View sheet = getLayoutInflater().inflate(R.layout.pv5_sheet_reel_more, null, false);
        View downloadRow = sheet.findViewById(R.id.pv5_rowReelDownload);
        View reportRow = sheet.findViewById(R.id.pv5_rowReelReport);
        View blockRow = sheet.findViewById(R.id.pv5_rowReelBlock);
        TextView viewsLabel = sheet.findViewById(R.id.pv5_txtReelMoreViews);
        viewsLabel.setText(compactCount(reelItem.viewCount)
                + (reelItem.scoreMode
                ? " امتیاز بازدید"
                : " بازدید"));
        downloadRow.setOnClickListener(v -> {
            dialog.dismiss();
            chooseDownloadDestination(reelItem);
        });
        // Report and block appear only when UgcSafety.isPlayBuild() is true, the reel is not the
        // user's own and credentials exist.
        boolean safety = UgcSafety.isPlayBuild()
                && !reelItem.ownBusiness
                && !username.isEmpty()
                && !apiKey.isEmpty();
        if (reportRow != null) {
            reportRow.setVisibility(safety ? View.VISIBLE : View.GONE);
            reportRow.setOnClickListener(safety ? v -> {
                dialog.dismiss();
                UgcSafety.showReportDialog(
                        this, queue, username, apiKey, "video", reelItem.eventId);
            } : null);
        }
        if (blockRow != null) {
            blockRow.setVisibility(safety ? View.VISIBLE : View.GONE);
            blockRow.setOnClickListener(safety ? v -> {
                dialog.dismiss();
                UgcSafety.confirmBlock(this, queue, username, apiKey,
                        "video", reelItem.eventId, () -> {
                            // A successful block closes the screen with RESULT_CANCELED instead of
                            // going through finishWithState.
                            setResult(RESULT_CANCELED);
                            finish();
                        });
            } : null);
        }
        dialog.setContentView(sheet);
        // Makes the sheet's container transparent once it is shown, so the layout's own background
        // is what appears.
        dialog.setOnShowListener(d -> {
            View bc = dialog.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            if (bc != null) bc.setBackgroundColor(Color.TRANSPARENT);
        });
        dialog.show();
    }

    /**
     * Opens the comments dialog for the reel; each count it reports updates the page and, for
     * fully cached videos, the cache entry.
     */
    private void showComments(@NonNull ReelHolder holder) {
        ReelItem reelItem = holder.item;
        if (reelItem == null || username.isEmpty() || apiKey.isEmpty()) return;
        VideoCommentsDialog.show(this, queue, username, apiKey, reelItem.eventId, count -> {
            reelItem.commentCount = Math.max(0, count);
            holder.render();
            persistLocal(reelItem);
        });
    }



    private void openBusiness(ReelItem item) {
        if (item == null || item.businessId <= 0) return;
        Intent intent = new Intent(this, PublicBusinessCardActivity.class);
        intent.putExtra("business_id", item.businessId);
        intent.putExtra("business_name", item.businessName);
        startActivity(intent);
    }

    /**
     * Opens the product or service screen focused on the linked entity; a missing or unavailable
     * entity, or any other type, opens the business profile instead.
     */
    private void openLinkedEntity(ReelItem item) {
        if (item == null || item.businessId <= 0) return;
        if (item.linkedEntityId <= 0 || !item.linkedEntityAvailable) {
            openBusiness(item);
            return;
        }
        if ("product".equals(item.linkedEntityType)) {
            Intent intent = new Intent(this, PublicProductsActivity.class);
            intent.putExtra("business_id", item.businessId);
            intent.putExtra("business_name", item.businessName);
            intent.putExtra("focus_product_id", item.linkedEntityId);
            intent.putExtra("from_feed", true);
            startActivity(intent);
        } else if ("service".equals(item.linkedEntityType)) {
            Intent intent = new Intent(this, PublicServicesActivity.class);
            intent.putExtra("business_id", item.businessId);
            intent.putExtra("business_name", item.businessName);
            intent.putExtra("focus_service_id", item.linkedEntityId);
            intent.putExtra("from_feed", true);
            startActivity(intent);
        } else {
            openBusiness(item);
        }
    }

    /**
     * Shares only fully cached videos. The file is prepared on a worker thread and handed to the
     * chooser with a FileProvider URI.
     */
    private void shareLocalVideo(ReelItem item) {
        if (item == null || !ParvazVideoCache.isFullyCached(this, item.eventId)) {
            Toast.makeText(this, "ویدیو هنوز به‌طور کامل روی گوشی ذخیره نشده است", Toast.LENGTH_LONG).show();
            return;
        }
        setLocalBusy(true);
        new Thread(() -> {
            File file = ParvazVideoCache.materializeForShare(this, item.eventId);
            runOnUiThread(() -> {
                setLocalBusy(false);
                if (file == null) { Toast.makeText(this, "آماده‌سازی ویدیو برای اشتراک‌گذاری انجام نشد", Toast.LENGTH_SHORT).show(); return; }
                try {
                    // The FileProvider authority is the package name plus ".parvazstore.files".
                    // The read grant together with the ClipData lets the chosen app open the URI.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".parvazstore.files", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/mp4");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, (item.businessName + (item.caption.isEmpty() ? "" : "\n" + item.caption)).trim());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClipData(ClipData.newRawUri("parvaz_video", uri));
                    startActivity(Intent.createChooser(intent, "اشتراک‌گذاری ویدیو"));
                } catch (Exception ignored) {
                    Toast.makeText(this, "اشتراک‌گذاری ویدیو در دسترس نیست", Toast.LENGTH_SHORT).show();
                }
            });
        }, "ParvazVideoLocalShare").start();
    }

    /**
     * Exports only fully cached videos. It remembers the event and asks the system picker for an
     * mp4 destination named after the event id.
     */
    private void chooseDownloadDestination(ReelItem item) {
        if (item == null || !ParvazVideoCache.isFullyCached(this, item.eventId)) {
            Toast.makeText(this, "ویدیو هنوز به‌طور کامل روی گوشی ذخیره نشده است", Toast.LENGTH_LONG).show();
            return;
        }
        pendingExportEventId = item.eventId;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_TITLE, "Parvaz_" + item.eventId + ".mp4");
        startActivityForResult(intent, REQ_EXPORT_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, cancellation, missing URI or no pending export ends here without a
        // message.
        if (requestCode != REQ_EXPORT_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null || pendingExportEventId <= 0) return;
        Uri destination = data.getData();
        long eventId = pendingExportEventId;
        // The pending id is cleared before the copy starts, so a second result cannot export the
        // same event again.
        pendingExportEventId = 0L;
        setLocalBusy(true);
        // The copy runs on a worker thread; the stream is closed by try-with-resources, and any
        // exception simply counts as failure.
        new Thread(() -> {
            boolean ok = false;
            try (OutputStream outputStream = getContentResolver().openOutputStream(destination, "w")) {
                if (outputStream != null) ok = ParvazVideoCache.copyFullyCachedToStream(this, eventId, outputStream);
            } catch (Exception ignored) { }
            boolean success = ok;
            runOnUiThread(() -> {
                setLocalBusy(false);
                Toast.makeText(this, success ? "ویدیو در مسیر انتخاب‌شده ذخیره شد" : "ذخیره ویدیو انجام نشد", Toast.LENGTH_LONG).show();
            });
        }, "ParvazVideoLocalExport").start();
    }

    private void setLocalBusy(boolean busy) { localProgress.setVisibility(busy ? View.VISIBLE : View.GONE); }

    /**
     * Story-like key: trimmed username, a colon and the event id floored at 0.
     */
    private String storyLikeStateKey(long eventId) {
        return safe(username) + ":" + Math.max(0, eventId);
    }

    private void persistStoryLikeState(ReelItem item) {
        if (item == null || !item.isStory() || item.eventId <= 0) return;
        getSharedPreferences("parvaz_story_like_state_v1", MODE_PRIVATE)
                .edit()
                .putBoolean(storyLikeStateKey(item.eventId), item.liked)
                .apply();
    }

    /**
     * Writes social state only for fully cached, non-story videos. A missing cache entry is
     * created from the item's metadata, then counts, liked and saved are overwritten.
     */
    private void persistLocal(ReelItem item) {
        if (item == null || !item.isVideo() || storyMode || item.isStory()) return;
        if (!ParvazVideoCache.isFullyCached(this, item.eventId)) return;
        ParvazVideoCache.Entry entry = ParvazVideoCache.getEntry(this, username, item.eventId);
        if (entry == null) {
            entry = new ParvazVideoCache.Entry();
            entry.eventId = item.eventId;
            entry.businessId = item.businessId;
            entry.entityId = item.entityId;
            entry.businessName = item.businessName;
            entry.businessLogoUrl = item.businessLogoUrl;
            entry.caption = item.caption;
            entry.sourceVideoUrl = item.videoUrl;
            entry.posterUrl = item.posterUrl;
        }
        entry.likeCount = item.likeCount;
        entry.commentCount = item.commentCount;
        entry.viewCount = item.viewCount;
        entry.liked = item.liked;
        entry.saved = item.saved;
        ParvazVideoCache.updateEntrySocialState(this, username, entry);
    }

    /**
     * Marks a story as seen under the key username:businessId:eventId; feed videos outside story
     * mode are ignored.
     */
    private void markOpenedSeen(ReelItem item) {
        if (item == null || item.eventId <= 0 || (!storyMode && !item.isStory())) return;
        String seenKey = safe(username) + ":" + item.businessId + ":" + item.eventId;
        getSharedPreferences("parvaz_story_seen", MODE_PRIVATE).edit().putBoolean(seenKey, true).apply();
    }

    /**
     * Reports a confirmed view. If the cached view count is fresh, the report goes out at once;
     * otherwise one feed read refreshes the count first, and the report follows whether or not
     * that read succeeds.
     */
    private void recordConfirmedPlayback(
            @NonNull ReelHolder viewHolder,
            @NonNull ReelItem viewItem
    ) {
        if (viewHolder == null || viewItem == null || !viewItem.isVideo()
                || viewItem.eventId <= 0 || username.isEmpty() || apiKey.isEmpty()) {
            return;
        }
        long eventId = viewItem.eventId;
        if (FeedVideoViewCountCache.open(this, username).isFresh(
                eventId,
                viewItem.scoreMode
        )) {
            enqueueRecordedPlayback(viewItem);
            return;
        }
        if (!counterReadPending.add(eventId)) {
            // A read for this event is already in flight; its completion enqueues the playback.
            return;
        }
        // Feed read filtered by event_id. Only the matching event in the reply updates the cache
        // and the item, and the page is redrawn only if the holder still shows that event.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                FollowEndpoints.feed(this),
                response -> {
                    counterReadPending.remove(eventId);
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray events = object.optJSONArray("events");
                        if (object.optInt("status", 0) == 1 && events != null) {
                            for (int index = 0; index < events.length(); index++) {
                                JSONObject event = events.optJSONObject(index);
                                if (event == null || event.optLong("id", 0L) != eventId) continue;
                                FeedVideoViewCountCache.Session session =
                                        FeedVideoViewCountCache.open(this, username);
                                session.observe(event, true);
                                session.commit();
                                viewItem.viewCount = session.bestKnown(
                                        eventId,
                                        viewItem.viewCount,
                                        viewItem.scoreMode
                                );
                                if (!isFinishing() && !isDestroyed()
                                        && viewHolder.item != null
                                        && viewHolder.item.eventId == eventId) {
                                    viewHolder.render();
                                }
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    enqueueRecordedPlayback(viewItem);
                },
                error -> {
                    counterReadPending.remove(eventId);
                    enqueueRecordedPlayback(viewItem);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                params.put("event_id", Long.toString(eventId));
                params.put("include_own", "1");
                params.put("include_reposts", "1");
                params.put("filter", "all");
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Sends the view through VideoViewReporter with the application context; once reported, the
     * cache entry is updated only while the activity is still alive.
     */
    private void enqueueRecordedPlayback(@NonNull ReelItem viewItem) {
        VideoViewReporter.record(getApplicationContext(), username, apiKey,
                viewItem.eventId, (eventId, views) -> {
                    if (!isFinishing() && !isDestroyed()) {
                        persistLocal(viewItem);
                    }
                });
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(6) is 16.5 and rounds to 17.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String cleanBrandingUsername(String value) {
        String clean = safe(value).toLowerCase(Locale.US);
        while (clean.startsWith("@")) clean = clean.substring(1).trim();
        if (!clean.matches("^[a-z0-9](?:[a-z0-9._]{1,28}[a-z0-9])?$")) return "";
        if (clean.contains("..") || clean.contains("__")) return "";
        return clean;
    }

    /**
     * Routes system back to finishWithState: through OnBackInvokedCallback on API 33 and above,
     * and through the AndroidX dispatcher below that. onDestroy unregisters the platform callback.
     */
    private void setupSystemBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            platformBackCallback = this::finishWithState;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, platformBackCallback);
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() { finishWithState(); }
            });
        }
    }

    /**
     * Saves the social state of every item, then returns the current video's id and counters as
     * the result. On the suggestion page that is the video just before it. The isFinishing check
     * prevents a second run.
     */
    private void finishWithState() {
        if (isFinishing()) return;
        for (ReelItem item : items) persistLocal(item);
        ReelItem current = currentVideoItem();
        Intent result = new Intent();
        if (current != null) {
            result.putExtra("event_id", current.eventId);
            result.putExtra("liked", current.liked);
            result.putExtra("saved", current.saved);
            result.putExtra("like_count", current.likeCount);
            result.putExtra("comment_count", current.commentCount);
            result.putExtra("view_count", current.viewCount);
            result.putExtra("repost_count", current.repostCount);
            result.putExtra("is_reposted", current.reposted);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithState();
    }

    /**
     * Stops every page and the music before the activity goes into the background.
     */
    @Override
    protected void onPause() {
        if (adapter != null) adapter.pauseAll();
        super.onPause();
    }

    /**
     * Flushes queued view reports, then reactivates the current page after the pager's next layout
     * pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VideoViewReporter.flush(this, username, apiKey);
        if (adapter != null && pager != null) {
            pager.post(() -> adapter.activate(currentPosition));
        }
    }

    /**
     * Unregisters the platform back callback and releases every player. Without an adapter, as
     * when onCreate finished early with no items, only the music player is released.
     */
    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && platformBackCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(platformBackCallback);
            platformBackCallback = null;
        }
        if (adapter != null) adapter.releaseAll();
        else releaseSuggestionMusic();
        super.onDestroy();
    }

    /**
     * Compact counter: 999 stays 999, 1500 becomes 1.5K, 15300 becomes 15K and 2500000 becomes
     * 2.5M; values below 0 show as 0.
     */
    private static String compactCount(int count) {
        int value = Math.max(0, count);
        if (value < 1000) return String.valueOf(value);
        if (value < 1000000) {
            double number = value / 1000.0;
            return number < 10
                    ? String.format(java.util.Locale.US, "%.1fK", number)
                    : String.format(java.util.Locale.US, "%.0fK", number);
        }
        double number = value / 1000000.0;
        return number < 10
                ? String.format(java.util.Locale.US, "%.1fM", number)
                : String.format(java.util.Locale.US, "%.0fM", number);
    }

    /**
     * Null becomes empty and other values are trimmed, so callers can use isEmpty() without null
     * checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
