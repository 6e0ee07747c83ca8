/*
 * Builds and runs a market screen inside a host Activity's LinearLayout. The constructor flags
 * pick one of three forms: showcase, maker-only or materials-only. resume() makes it active, reads
 * a location fix and posts a paged request to the home endpoint; the reply fills shop cards and
 * product and service tiles, and in showcase it also fills a separate design gallery, after which
 * applySection decides which boxes show. Each request copies the filter fields group, query, mode
 * and section. Generation counters let replies that arrive after a reset or pause be dropped. Shop
 * cards sync their like, follow and save state through socialPost.
 */
package com.example.asankabinet.market;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.R;
import com.example.asankabinet.cabinetai.CabinetAiActivity;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.update.ParvazPromoLinks;
import com.example.myapplication.NearbyBusinessCard;
import com.example.myapplication.NearbyCardsAdapter;
import com.example.myapplication.ShowcaseTile;
import com.example.myapplication.StorefrontSession;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns its own Volley queue, bitmap cache and main-thread handler. destroy stops
 * that queue, so requests added after it are not dispatched.
 */
public final class MarketHome {
    private static final String ENDPOINT = "cabinet_market/home.php";
    /**
     * runSearch and showFilters index this array by spinner position. It must keep the same six
     * entries, in the same order, as the spinner label arrays in the constructor and in
     * showFilters.
     */
    private static final String[] GROUPS = {"all", "makers", "mdf", "hardware", "wood", "machines"};
    /**
     * The same code is passed to requestPermissions and checked in permissionResult; a result with
     * any other code is ignored.
     */
    private static final int LOCATION_REQUEST = 7042;
    /**
     * 15 minutes in milliseconds (900000). usable() rejects fixes older than this.
     */
    private static final long MAX_LOCATION_AGE = 15 * 60 * 1000L;
    /**
     * The Activity whose layout, intent extras, package manager and startActivity calls this class
     * uses throughout.
     */
    private final Activity host;
    /**
     * The container this class fills. It is forced to right-to-left, and addTile reads its width
     * and padding to size tiles.
     */
    private final LinearLayout root;
    private final TextView status;
    private final EditText search;
    private final Spinner groups;
    private final LinearLayout shops;
    private final LinearLayout products;
    private final LinearLayout services;
    private final Button more;
    private final LinearLayout designs;
    private Button designNext;
    /**
     * This preferences file keeps the location_asked flag and the reminder timestamp read by
     * showIntro.
     */
    private final SharedPreferences preferences;
    private final LocationManager manager;
    private final RequestQueue queue;
    private final ImageLoader images;
    private Button orderButton;
    /**
     * The constructor sets these three flags once. showcase is true only when neither makerOnly
     * nor materialsOnly was passed.
     */
    private final boolean makerOnly;
    private final boolean materialOnly;
    private final boolean showcase;
    /**
     * This field and the ones below are assigned only in the showcase branch of the constructor
     * (connectLabel only if the host layout has the button), and stay null otherwise. That is why
     * updateTabs, renderConnection and pollOrders test for null before using them.
     */
    private ImageView connectLabel;
    private LinearLayout filterStrip;
    private LinearLayout designSection;
    private LinearLayout productSection;
    private LinearLayout serviceSection;
    private LinearLayout shopSection;
    /**
     * Filter value sent as "group". It is one of GROUPS, except in materials-only mode, where it
     * is fixed to "materials".
     */
    private String group = "all";
    private String query = "";
    /**
     * Listing mode for showcase requests: mixed, following, nearby, recent or saved, as offered in
     * showFilters.
     */
    private String mode = "mixed";
    /**
     * Visible showcase tab or box: all, designs, catalog, products, services or shops. updateTabs
     * maps products and services onto the catalog tab.
     */
    private String section = "all";
    /**
     * Number of the last market page that loaded successfully. A request asks for page + 1, and 0
     * means nothing has loaded since the last reset.
     */
    private int page = 0;
    private int designPage = 0;
    private boolean designLoading;
    /**
     * designMore holds the last gallery reply's has_more flag. loadDesigns(false) does nothing
     * while it is false.
     */
    private boolean designMore;
    /**
     * Business ids from the first market page's followed_business_ids, sent as the "followed" body
     * of design gallery requests.
     */
    private JSONArray followedDesignShops = new JSONArray();
    /**
     * Incremented on every reset, on every market request and on pause. Each reply compares the
     * value it captured with the current one and is dropped if they differ.
     */
    private int generation;
    private boolean active;
    /**
     * Set while a market page request is in flight, so the more button cannot stack paging
     * requests.
     */
    private boolean loading;
    /**
     * True while connectAutomatically waits for a reply. It colours the connect logo yellow and
     * blocks a second attempt.
     */
    private boolean connectionBusy;
    private OrderClient connectionClient;
    private boolean listening;
    /**
     * Limits askLocationOnce to a single prompt per instance, alongside the persisted
     * location_asked flag.
     */
    private boolean prompted;
    /**
     * Time the intro was last shown, passed to MarketReminderPolicy so it can space out repeat
     * prompts.
     */
    private long introShownAt;
    /**
     * Last usable location fix. It is kept as a copy and cleared when permission is missing or the
     * fix grows stale.
     */
    private Location point;
    /**
     * pollOrders reposts this every 30 seconds while active; pause and destroy remove it.
     */
    private final Runnable orderPoll = this::pollOrders;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The limit is counted in bytes, because sizeOf returns each bitmap's byte count: 4 * 1024 *
     * 1024 = 4194304 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    /**
     * Maps a maker id to a runnable that restyles its selection card. A key's presence also marks
     * the maker as already shown, so appendNativeShops skips it on later pages.
     */
    private final Map<Long, Runnable> makerSelectionUi = new HashMap<>();
    /**
     * socialBusy holds ids with a like/follow/save call in flight. socialReady holds ids whose
     * state has been fetched. Reset and pause clear both.
     */
    private final Set<Integer> socialBusy = new HashSet<>();
    private final Set<Integer> socialReady = new HashSet<>();
    /**
     * One entry per shop card added since the last reset, so applyCardState can find a card and
     * notify the adapter that shows it.
     */
    private final List<NativePage> nativePages = new ArrayList<>();
    /**
     * Incremented on reset and pause; socialPost drops any reply whose captured value no longer
     * matches.
     */
    private int socialGeneration;
    /**
     * A separate cancel tag, so social requests can be cancelled apart from the market and design
     * requests tagged with this.
     */
    private final Object socialTag = new Object();
    /**
     * Pairs the card list handed to an adapter with that adapter, so a changed card can be redrawn
     * by position.
     */
    private static final class NativePage {
        final ArrayList<NearbyBusinessCard> cards;
        final NearbyCardsAdapter adapter;
        NativePage(ArrayList<NearbyBusinessCard> cards, NearbyCardsAdapter adapter) {
            this.cards = cards;
            this.adapter = adapter;
        }
    }
    private interface SocialReply { void done(JSONObject json); }
    /**
     * Posted 12 seconds after location updates start, so listening stops even if no usable fix
     * arrives.
     */
    private final Runnable timeout = this::stopLocation;
    private final LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location candidate) {
            // Fixes that arrive after pause, after permission is revoked, or that are stale or
            // missing coordinates are ignored.
            if (!active || !hasLocationPermission() || !usable(candidate)) return;
            // A reload happens only for the first fix or a move of more than 500 m. For example, a
            // fix 300 m from the current point replaces it without reloading.
            boolean movedEnough = point == null || point.distanceTo(candidate) > 500f;
            point = new Location(candidate);
            // Updates stop after the first usable fix, so each locate call yields at most one
            // listener-driven reload.
            stopLocation();
            if (movedEnough) load(true);
        }
        @Override public void onProviderDisabled(String provider) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onStatusChanged(String provider, int state, Bundle extras) {}
    };

    public MarketHome(Activity host, LinearLayout root) { this(host, root, false); }
    public MarketHome(Activity host, LinearLayout root, boolean makerOnly) {
        this(host, root, makerOnly, false);
    }
    public MarketHome(Activity host, LinearLayout root, boolean makerOnly, boolean materialsOnly) {
        this.makerOnly = makerOnly;
        materialOnly = materialsOnly;
        showcase = !makerOnly && !materialsOnly;
        // The host and root must be assigned before the view building below, which reads both.
        this.host = host; ParvazStorefront.install(); this.root = root;
        preferences = host.getSharedPreferences("cabinet_market_v1", Activity.MODE_PRIVATE);
        manager = (LocationManager) host.getSystemService(Activity.LOCATION_SERVICE);
        // The queue is built on the application context. destroy stops it.
        queue = Volley.newRequestQueue(host.getApplicationContext());
        // Backs NetworkImageView downloads with the byte-limited LruCache above, keyed by URL.
        images = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override public Bitmap getBitmap(String url) { return cache.get(url); }
            @Override public void putBitmap(String url, Bitmap bitmap) { cache.put(url, bitmap); }
        });
        // The root takes focus at startup so the search field does not.
        root.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL); root.setFocusableInTouchMode(true); root.requestFocus();
        status = text("در حال دریافت بازار…", 12, false);
        search = new EditText(host); search.setSingleLine(true); search.setHint("جستجوی کالا، خدمت یا فروشگاه"); search.setTextSize(15);
        groups = new Spinner(host);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(host, android.R.layout.simple_spinner_item,
                new String[]{"همه دسته‌های مرتبط", "کابینت‌سازان", "ورق و MDF", "ابزار و یراق‌آلات", "نجاری و مصنوعات چوبی", "ماشین‌آلات و CNC"});
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); groups.setAdapter(groupAdapter);
        // With state saving off, a recreated screen does not restore an old spinner choice that
        // would disagree with the group field, which starts as "all".
        groups.setSaveEnabled(false);
        groups.setSelection(0);
        shops = column(); products = column(); services = column(); designs = column();
        // Each tap asks for the next page, unless a market request is already loading.
        more = button("نمایش موارد بیشتر", v -> { if (!loading) load(false); });
        more.setVisibility(View.GONE);
        // Showcase form: a search bar with a filter button, a tab strip, four section boxes, the
        // more button and an orders button. It returns before the plain form below is built.
        if (showcase) {
            LinearLayout searchBar = new LinearLayout(host);
            searchBar.setOrientation(LinearLayout.HORIZONTAL);
            searchBar.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(dp(12), dp(6), dp(12), dp(16));
            searchBar.setBackgroundResource(R.drawable.appearance_card);
            search.setBackgroundColor(Color.TRANSPARENT);
            search.setPadding(dp(8), 0, dp(8), 0);
            search.setHint("جستجو در ویترین…");
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchBar.addView(search, new LinearLayout.LayoutParams(0, dp(46), 1f));
            ImageView go = MarketUi.image(host, R.drawable.appearance_ic_search, 0xff20354d);
            go.setContentDescription("جستجو"); go.setPadding(dp(11), dp(11), dp(11), dp(11));
            go.setOnClickListener(v -> runSearch());
            searchBar.addView(go, new LinearLayout.LayoutParams(dp(46), dp(46)));
            ImageView filterButton = MarketUi.image(host, R.drawable.ic_home_filter, 0xff20354d);
            filterButton.setContentDescription("فیلتر و مرتب‌سازی");
            filterButton.setPadding(dp(11), dp(11), dp(11), dp(11));
            filterButton.setOnClickListener(v -> showFilters());
            searchBar.addView(filterButton, new LinearLayout.LayoutParams(dp(46), dp(46)));
            root.addView(searchBar);
            // The keyboard's search action runs the same search as the magnifier icon.
            search.setOnEditorActionListener((view, action, event) -> {
                if (action == EditorInfo.IME_ACTION_SEARCH) { runSearch(); return true; }
                return false;
            });

            // Each tab is a column whose child 0 is the label and child 1 is the underline, tagged
            // with its section key. updateTabs depends on exactly that layout.
            filterStrip = new LinearLayout(host);
            filterStrip.setOrientation(LinearLayout.HORIZONTAL);
            String[] labels = {"برای شما", "طرح‌ها", "محصولات", "کسب‌وکارها"};
            String[] keys = {"all", "designs", "catalog", "shops"};
            for (int i = 0; i < labels.length; i++) {
                final String key = keys[i];
                LinearLayout tab = MarketUi.column(host); tab.setTag(key);
                TextView label = text(labels[i], 13, true); label.setGravity(Gravity.CENTER); label.setSingleLine(true);
                tab.addView(label, new LinearLayout.LayoutParams(-1, dp(40)));
                View underline = new View(host); tab.addView(underline, new LinearLayout.LayoutParams(-1, dp(3)));
                tab.setClickable(true); tab.setFocusable(true);
                tab.setOnClickListener(v -> { section = key;
                    // The shops box is always hidden in saved mode, so opening the shops tab
                    // switches back to mixed.
                    if ("shops".equals(key) && "saved".equals(mode)) mode = "mixed";
                    // Designs only show with group all, an empty query and a mode other than
                    // nearby or saved, so the design tab resets those filters before loading.
                    if ("designs".equals(key)) {
                        group = "all"; query = ""; search.setText(""); if ("nearby".equals(mode) || "saved".equals(mode)) mode = "mixed";
                    }
                    load(true);
                });
                filterStrip.addView(tab, new LinearLayout.LayoutParams(0, -2, 1));
            }
            root.addView(filterStrip);
            root.addView(status); status.setVisibility(View.GONE);
            updateTabs();

            // The connect button lives in the host's own layout outside root, so it may be
            // missing; connectLabel then stays null.
            ImageView connectButton = host.findViewById(R.id.home_connect_parvaz);
            connectLabel = connectButton;
            if (connectButton != null) {
                connectLabel.setOnClickListener(v -> connectClicked());
                renderConnection();
            }

            // Boxes are added in this order: designs, products, services, shops. The design box
            // also holds its own more button below the tiles.
            designSection = sectionBox("طرح‌های منتخب", "designs", designs);
            root.addView(designSection);
            designNext = button("طرح‌های بیشتر", v -> loadDesigns(false));
            designNext.setVisibility(View.GONE); designSection.addView(designNext);
            productSection = sectionBox("محصولات پیشنهادی", "products", products); root.addView(productSection);
            serviceSection = sectionBox("خدمات تخصصی", "services", services); root.addView(serviceSection);
            shopSection = sectionBox("کسب‌وکارهای پیشنهادی", "shops", shops); root.addView(shopSection);
            root.addView(more);
            // This button stays hidden in the code shown here; pollOrders keeps its text up to
            // date.
            orderButton = button("سفارش‌های من", v -> host.startActivity(new Intent(host, CabinetOrdersActivity.class)));
            orderButton.setVisibility(View.GONE);
            root.addView(orderButton);
            return;
        }
        // Plain form for maker-only or materials-only screens: a title, the status line, search,
        // the group spinner, a search and refresh row, then the lists.
        TextView title = text(materialOnly ? "بازار متریال و یراق‌آلات" : "انتخاب کابینت‌ساز", 21, true);
        root.addView(title); root.addView(status); root.addView(search); root.addView(groups);
        // In materials mode the group is fixed and the spinner hidden. When the host intent
        // carries a sheet_count above 0, its sheet_material text becomes the first query.
        if (materialOnly) {
            group = "materials";
            groups.setVisibility(View.GONE);
            if (host.getIntent().getIntExtra("sheet_count", 0) > 0) {
                String material = host.getIntent().getStringExtra("sheet_material");
                if (material != null && !material.trim().isEmpty()) search.setText(query = material.trim());
            }
        }
        if (makerOnly) {
            // Spinner position 1 matches GROUPS[1], "makers", so any later read of the spinner
            // agrees with the group field.
            group = "makers"; groups.setSelection(1); groups.setVisibility(View.GONE);
            search.setHint("جستجوی کابینت‌ساز…");
        }
        LinearLayout actions = new LinearLayout(host); actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.addView(button("جستجو", v -> runSearch()), new LinearLayout.LayoutParams(0, dp(48), 1));
        actions.addView(button("به‌روزرسانی", v -> refreshMarket()), new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(actions);
        if (!materialOnly) { root.addView(text("کابینت‌سازان", 18, true)); root.addView(shops); }
        if (!makerOnly) { root.addView(text("متریال و یراق‌آلات", 18, true)); root.addView(products); }
        root.addView(more);
    }

    void loadMoreMakers() {
        // Repeats the conditions under which the more button could be tapped, so loading the next
        // page of makers outside that button cannot fire while a page is loading or after the last
        // page.
        if (!makerOnly || !active || loading || more.getVisibility() != View.VISIBLE || !more.isEnabled()) return;
        load(false);
    }

    public void openOrders() { openOrderKind("all"); }
    public void openOrderKind(String kind) { host.startActivity(new Intent(host, CabinetOrdersActivity.class).putExtra("order_kind", kind)); }
    /**
     * Clears search and filters and opens the shops section, then scrolls to it.
     */
    public void showMakers() {
        mode = "mixed"; group = "makers"; query = ""; search.setText(""); section = "shops"; load(true); scrollMarket();
    }
    public void openAllOrders() { ParvazStorefront.orders(host); }
    public void openBusiness() { openParvaz(); }
    /**
     * Has no effect outside showcase. It resets mode, group, query and spinner so the chosen
     * section starts unfiltered, and scrolls only when a specific section is chosen.
     */
    public void showSection(String key) {
        if (!showcase) return;
        mode = "mixed"; group = "all"; query = ""; search.setText(""); groups.setSelection(0);
        section = key; load(true); if (!"all".equals(key)) scrollMarket();
    }

    /**
     * Posted, so the scroll runs after the views changed by load(true) have been laid out and
     * root's top is current.
     */
    private void scrollMarket() {
        ScrollView scroll = host.findViewById(R.id.home_showcase_scroll);
        if (scroll != null) scroll.post(() -> scroll.smoothScrollTo(0, root.getTop()));
    }

    private void runSearch() {
        // In showcase the group comes only from the filter sheet. Otherwise it comes from the
        // fixed mode or from the spinner position mapped through GROUPS.
        if (!showcase) group = makerOnly ? "makers" : materialOnly ? "materials" : GROUPS[groups.getSelectedItemPosition()];
        query = search.getText().toString().trim();
        // Designs are hidden whenever a query is set, so a non-empty search on the design tab
        // falls back to the overview.
        if (showcase && "designs".equals(section) && !query.isEmpty()) section = "all";
        InputMethodManager keyboard = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) keyboard.hideSoftInputFromWindow(search.getWindowToken(), 0);
        search.clearFocus();
        load(true);
    }

    private void updateTabs() {
        if (filterStrip == null) return;
        // Products and services have no tab of their own and highlight the catalog tab. This local
        // variable shadows the active field.
        String active = "products".equals(section) || "services".equals(section) ? "catalog" : section;
        for (int i = 0; i < filterStrip.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) filterStrip.getChildAt(i);
            boolean selected = active.equals(tab.getTag());
            ((TextView) tab.getChildAt(0)).setTextColor(selected ? 0xffb18a37 : 0xff627286);
            tab.getChildAt(1).setBackgroundColor(selected ? 0xffb18a37 : 0);
            tab.setSelected(selected);
        }
    }

    private void showFilters() {
        final MarketUi.Sheet sheet = MarketUi.sheet(host, "فیلتر ویترین", "دسته‌بندی و ترتیب نمایش");
        RadioGroup radios = new RadioGroup(host);
        radios.setOrientation(RadioGroup.VERTICAL);
        // Radio buttons carry their mode in the tag; the one matching the current mode starts
        // checked.
        String[] labels = {"پیشنهاد هوشمند", "دنبال‌شده‌ها", "نزدیک‌ترین‌ها", "جدیدترین‌ها", "ذخیره‌شده‌ها"};
        String[] modes = {"mixed", "following", "nearby", "recent", "saved"};
        for (int i = 0; i < labels.length; i++) {
            RadioButton radio = new RadioButton(host); radio.setId(View.generateViewId()); radio.setTag(modes[i]);
            radio.setText(labels[i]); radio.setTextColor(0xff20354d); radio.setMinHeight(dp(44));
            radios.addView(radio); if (modes[i].equals(mode)) radios.check(radio.getId());
        }
        sheet.body.addView(radios);
        MarketUi.space(sheet.body, 12);
        sheet.body.addView(MarketUi.text(host, "دسته‌بندی", 14, 0xff20354d, true));
        ContextThemeWrapper spinnerContext = new ContextThemeWrapper(host,
                android.R.style.Theme_Material_Light);
        // This local spinner shadows the group field, hence the this.group references below. The
        // light Material theme wrapper styles it and its dropdown.
        Spinner group = new Spinner(spinnerContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinnerContext, android.R.layout.simple_spinner_item,
                new String[]{"همه دسته‌های مرتبط", "کابینت‌سازان", "ورق و MDF", "ابزار و یراق‌آلات", "نجاری و مصنوعات چوبی", "ماشین‌آلات و CNC"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        group.setAdapter(adapter);
        for (int i = 0; i < GROUPS.length; i++) if (GROUPS[i].equals(this.group)) group.setSelection(i);
        sheet.body.addView(group, new LinearLayout.LayoutParams(-1, dp(48)));
        MarketUi.space(sheet.body, 10);
        sheet.body.addView(MarketUi.action(host, "اعمال فیلتر", true, () -> {
            View checked = radios.findViewById(radios.getCheckedRadioButtonId());
            String choice = checked == null ? "mixed" : String.valueOf(checked.getTag());
            // Following and saved need a connected account. Without one the sheet closes and the
            // connect flow opens, leaving the filters unchanged.
            if (("following".equals(choice) || "saved".equals(choice)) && !OrderClient.connected(host)) {
                sheet.dismiss(); connectClicked(); return;
            }
            this.mode = choice; this.group = GROUPS[group.getSelectedItemPosition()];
            // Saved mode hides the shops box and design visibility needs group all and a mode
            // other than nearby or saved, so a section that would turn blank moves to catalog or
            // the overview.
            if ("shops".equals(section) && "saved".equals(mode)) section = "catalog";
            if ("designs".equals(section) && (!"all".equals(this.group) || "nearby".equals(mode) || "saved".equals(mode))) section = "all";
            sheet.dismiss(); load(true);
        }));
        MarketUi.space(sheet.body, 8);
        sheet.body.addView(MarketUi.action(host, "پاک کردن فیلترها و به‌روزرسانی", false, () -> {
            mode = "mixed"; this.group = "all"; query = ""; search.setText(""); sheet.dismiss();
            // locate refreshes the location fix before the reload, so a cleared filter also tries
            // a newer position.
            locate(false); load(true);
        }));
        sheet.show();
    }

    /**
     * Builds a box with a header row (icon, title and a link tagged section_link) followed by the
     * given body. The link switches between this section and the overview.
     */
    private LinearLayout sectionBox(String titleText, String key, LinearLayout body) {
        LinearLayout box = column();
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(-1, -2);
        margins.topMargin = dp(12);
        box.setLayoutParams(margins);
        LinearLayout title = new LinearLayout(host);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setGravity(Gravity.CENTER_VERTICAL);
        int iconResource = "designs".equals(key) ? R.drawable.appearance_ic_photo
                : "products".equals(key) ? R.drawable.appearance_ic_cart
                : "services".equals(key) ? R.drawable.appearance_ic_parts : R.drawable.appearance_ic_store;
        title.addView(MarketUi.image(host, iconResource, 0xffb18a37), new LinearLayout.LayoutParams(dp(22), dp(22)));
        TextView label = text(titleText, 16, true);
        label.setPadding(dp(6), 0, dp(6), 0);
        title.addView(label, new LinearLayout.LayoutParams(0, -2, 1f));
        TextView all = MarketUi.text(host, "مشاهده همه ‹", 12, 0xff47779d, false); all.setGravity(Gravity.CENTER);
        all.setMinHeight(dp(44)); all.setPadding(dp(6), 0, dp(6), 0); all.setClickable(true); all.setFocusable(true);
        all.setOnClickListener(v -> { section = section.equals(key) ? "all" : key; load(true); scrollMarket(); });
        all.setTag("section_link");
        title.addView(all, new LinearLayout.LayoutParams(-2, -2));
        box.addView(title); box.addView(body); return box;
    }

    /**
     * A container counts as filled only if it has children and none of them is the placeholder
     * tagged "empty".
     */
    private boolean hasItems(LinearLayout container) {
        return container.getChildCount() > 0 && container.findViewWithTag("empty") == null;
    }

    /**
     * Sets each section box's visibility from section, mode, query, group and page. It runs after
     * resets, after each market or design reply, and after a tile is removed.
     */
    private void applySection() {
        if (!showcase) return; updateTabs();
        boolean all = "all".equals(section), catalog = "catalog".equals(section);
        LinearLayout[] bodies = {designSection, productSection, serviceSection, shopSection};
        for (LinearLayout body : bodies) {
            if (body == null) continue;
            TextView link = (TextView) body.findViewWithTag("section_link");
            // Every link reads as view-all on the overview and catalog tabs, and as a back link on
            // the others.
            if (link != null) link.setText(all || catalog ? "مشاهده همه ‹" : "بازگشت ‹");
        }
        // Designs only appear on the overview or design tab, without search or narrowing filters.
        boolean personalized = (all || "designs".equals(section))
                && ("mixed".equals(mode) || "following".equals(mode) || "recent".equals(mode))
                && query.isEmpty() && "all".equals(group);
        // On the overview the design box shows while its first page is still pending (designPage
        // 0, no children) or once it has real tiles. With only a placeholder it hides. On the
        // design tab it stays visible even when empty.
        designSection.setVisibility(personalized && (!all || designPage == 0 && designs.getChildCount() == 0
                || hasItems(designs)) ? View.VISIBLE : View.GONE);
        // Right after a reset, page is 0, so the product and service boxes show while loading.
        // After a reply on the overview or catalog tab, a box holding only its placeholder hides,
        // so an empty products box vanishes once page 1 arrives.
        productSection.setVisibility(!all && !catalog && !"products".equals(section)
                || (all || catalog) && page != 0 && !hasItems(products) ? View.GONE : View.VISIBLE);
        serviceSection.setVisibility(!all && !catalog && !"services".equals(section)
                || (all || catalog) && page != 0 && !hasItems(services) ? View.GONE : View.VISIBLE);
        // Shops are always hidden in saved mode, and on any tab other than the overview and shops.
        shopSection.setVisibility("saved".equals(mode) || (!all && !"shops".equals(section))
                || (all && page != 0 && !hasItems(shops)) ? View.GONE : View.VISIBLE);
    }

    private void renderConnection() {
        if (connectLabel == null) return;
        boolean connected = OrderClient.connected(host);
        // Green when connected, yellow while an attempt is in flight, red otherwise.
        int color = connected ? 0xffa7e6bf : connectionBusy ? 0xfff5cf61 : 0xffff7777;
        Drawable parvazLogo = ContextCompat.getDrawable(host, R.drawable.ic_parvaz_header);
        connectLabel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        connectLabel.setScaleX(1f); connectLabel.setRotationY(0f); connectLabel.setRotation(0f);
        if (parvazLogo != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same resource. Disabling auto-mirroring and forcing left-to-right keeps the
            // logo from flipping inside the right-to-left root.
            Drawable tinted = parvazLogo.mutate();
            tinted.setAutoMirrored(false);
            DrawableCompat.setLayoutDirection(tinted, View.LAYOUT_DIRECTION_LTR);
            tinted.setTint(color);
            connectLabel.setImageDrawable(tinted);
        }
        connectLabel.setImageTintList(ColorStateList.valueOf(color));
        connectLabel.setContentDescription(connected ? "متصل به پرواز" : connectionBusy
                ? "در حال بررسی اتصال پرواز" : "پرواز متصل نیست؛ برای اتصال بزنید");
    }

    private void connectClicked() {
        // When connected, a sheet offers opening the app or disconnecting. Disconnecting redraws
        // the logo and reloads the unfiltered overview.
        if (OrderClient.connected(host)) {
            MarketUi.Sheet sheet = MarketUi.sheet(host, "متصل به پرواز",
                    "سفارش‌ها و علاقه‌مندی‌های مشترک فعال‌اند.");
            sheet.body.addView(MarketUi.action(host, "ورود به پرواز", true, () -> {
                sheet.dismiss(); openParvaz();
            }));
            MarketUi.space(sheet.body, 8);
            sheet.body.addView(MarketUi.action(host, "قطع اتصال حساب‌ها", false, () -> {
                AutoConnection.disconnect(host); sheet.dismiss(); renderConnection(); showSection("all");
            }));
            sheet.show(); return;
        }
        // When not connected, the orders activity opens in a mode that only performs the
        // connection.
        host.startActivity(new Intent(host, CabinetOrdersActivity.class)
                .putExtra("storefront_connect_only", true));
    }

    private void connectAutomatically() {
        // Runs only in an active showcase with no attempt already pending. An existing connection
        // skips straight to the intro and order polling.
        if (!showcase || !active || connectionBusy) return;
        renderConnection();
        if (OrderClient.connected(host)) { showIntro(); pollOrders(); return; }
        connectionBusy = true; renderConnection();
        // Closes any client left from an earlier attempt before starting a new one.
        if (connectionClient != null) connectionClient.close();
        connectionClient = new OrderClient(host);
        AutoConnection.attempt(host, connectionClient, false,
                credentials -> { connectionBusy = false; if (!active) return;
                    renderConnection(); load(true); pollOrders(); showIntro(); },
                (status, message) -> { connectionBusy = false;
                    if (active) { renderConnection(); showIntro(); } });
    }

    public void resume() {
        // Repeated calls while active do nothing. locate runs before load so a cached fix can be
        // sent with the first request.
        if (active) return; active = true;
        locate(false); load(true);
        // Maker and materials screens ask for location right away. The showcase asks later, from
        // showIntro, after the connection attempt.
        if (makerOnly || materialOnly) askLocationOnce();
        else { connectAutomatically(); pollOrders(); }
    }
    public void refresh() { refreshMarket(); }

    private void refreshMarket() {
        if (!active) return;
        // Without permission: if it was asked before and Android no longer shows a rationale, a
        // dialog points to the app settings; otherwise the flag is saved and the permission
        // requested.
        if (!hasLocationPermission()) {
            boolean requested = preferences.getBoolean("location_asked", false);
            if (requested && !ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(host)
                        .setTitle("دسترسی موقعیت مکانی")
                        .setMessage("برای نمایش فروشگاه‌های اطراف، دسترسی مکان را در تنظیمات برنامه فعال کنید.")
                        .setNegativeButton("بعداً", null)
                        .setPositiveButton("تنظیمات", (dialog, which) -> host.startActivity(
                                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + host.getPackageName()))))
                        .show();
            } else {
                preferences.edit().putBoolean("location_asked", true).apply();
                ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_REQUEST);
            }
        } else if (manager != null && !LocationManagerCompat.isLocationEnabled(manager)) {
            new AlertDialog.Builder(host)
                    .setTitle("موقعیت مکانی خاموش است")
                    .setMessage("موقعیت گوشی را روشن کنید تا فروشگاه‌های اطراف نمایش داده شوند.")
                    .setNegativeButton("بعداً", null)
                    .setPositiveButton("تنظیمات مکان", (dialog, which) ->
                            host.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .show();
        }
        // The reload runs whatever the permission outcome, sending coordinates only if a usable
        // fix already exists.
        locate(false); load(true);
    }

    private void stopRefresh() {
        // The swipe-to-refresh view belongs to the host layout and may be absent.
        SwipeRefreshLayout refreshLayout = host.findViewById(R.id.home_refresh);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }
    public void pause() {
        // active turns false first so every pending callback bails out. The generation bumps and
        // cancelAll calls then drop or cancel market, design and social requests, and the order
        // client is closed.
        active = false; stopRefresh(); connectionBusy = false;
        if (connectionClient != null) { connectionClient.close(); connectionClient = null; }
        generation++; loading = false; designLoading = false; queue.cancelAll(this);
        queue.cancelAll(socialTag); socialGeneration++; socialBusy.clear(); socialReady.clear();
        stopLocation();
        main.removeCallbacks(orderPoll); orderPollBusy = false; if (orderClient != null) { orderClient.close(); orderClient = null; }
    }
    /**
     * Also clears every message left on the handler, including the order poll and the location
     * timeout.
     */
    public void destroy() { pause(); queue.stop(); main.removeCallbacksAndMessages(null); }

    /**
     * Used only by pollOrders, separate from the connection client used by connectAutomatically.
     */
    private OrderClient orderClient;
    private boolean orderPollBusy;

    private void pollOrders() {
        // Polling needs the showcase orders button, so it never runs in maker or materials mode.
        // Returning here also ends the 30-second chain.
        if (!active || makerOnly || orderButton == null) return;
        renderConnection();
        // Several paths call this method, so pending posts are removed first to keep a single
        // repeating chain.
        main.removeCallbacks(orderPoll);
        if (!OrderClient.connected(host)) {
            orderButton.setText("سفارش‌های ساخت و متریال من");
            TextView nav = host.findViewById(R.id.home_nav_orders);
            if (nav != null) nav.setText("سفارش‌ها");
        } else if (!orderPollBusy) {
            orderPollBusy = true;
            if (orderClient == null) orderClient = new OrderClient(host);
            orderClient.orders(OrderClient.params("action", "unread"), json -> {
                orderPollBusy = false; if (!active) return;
                // With unread 3, for example, the nav label shows the count (3) and the button
                // shows separate buyer and seller counts; with 0 both fall back to plain labels.
                int unread = json.optInt("unread");
                orderButton.setText(unread > 0
                        ? "خریدها: " + json.optInt("buyer_unread") + " • دریافتی: " + json.optInt("seller_unread")
                        : "سفارش‌های من");
                TextView nav = host.findViewById(R.id.home_nav_orders);
                if (nav != null) nav.setText(unread > 0 ? "سفارش‌ها (" + unread + ")" : "سفارش‌ها");
            }, (status, message) -> { orderPollBusy = false; if (active) {
                orderButton.setText("سفارش‌های ساخت و متریال من (وضعیت نامشخص)");
                renderConnection();
            } });
        }
        // Reschedules itself every 30000 ms while active; pause removes it.
        main.postDelayed(orderPoll, 30000);
    }

    /**
     * Only this screen's request code reloads, and only while active.
     */
    public void permissionResult(int requestCode) { if (requestCode == LOCATION_REQUEST && active) { locate(false); load(true); } }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(host, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires a fix with coordinates whose age is between 0 and 15 minutes. A fix 20 minutes old,
     * or one stamped in the future, is rejected.
     */
    private boolean usable(Location candidate) {
        if (candidate == null) return false;
        long age = System.currentTimeMillis() - candidate.getTime();
        return age >= 0 && age <= MAX_LOCATION_AGE
                && !Double.isNaN(candidate.getLatitude()) && !Double.isNaN(candidate.getLongitude());
    }

    /**
     * Drops a stale point, adopts the newest usable last-known fix from each enabled provider,
     * then starts live updates once for the listener.
     */
    private void locate(boolean permissionPrompt) {
        if (!active || manager == null) return;
        if (!hasLocationPermission()) { point = null; stopLocation(); return; }
        if (!usable(point)) point = null;
        try {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location known = manager.getLastKnownLocation(provider);
                    // Among several providers the fix with the latest timestamp wins, and it is
                    // copied so later changes to the provider's object do not affect it.
                    if (usable(known) && (point == null || known.getTime() > point.getTime())) point = new Location(known);
                } catch (SecurityException | IllegalArgumentException ignored) {}
            }
            if (!listening) {
                for (String provider : manager.getProviders(true)) {
                    // The passive provider only relays other apps' fixes, so no listener is
                    // registered on it.
                    if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                    try {
                        manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                        listening = true;
                    } catch (SecurityException | IllegalArgumentException ignored) {}
                }
                // The timeout is armed only if at least one provider accepted the listener.
                if (listening) main.postDelayed(timeout, 12000);
            }
        } catch (RuntimeException ignored) {}
    }

    /**
     * Safe to call repeatedly; it always removes the timeout and clears the listening flag.
     */
    private void stopLocation() {
        main.removeCallbacks(timeout);
        if (manager != null && listening) {
            try { manager.removeUpdates(listener); } catch (RuntimeException ignored) {}
        }
        listening = false;
    }

    private void askLocationOnce() {
        // Prompts at most once per instance and once per install, through the prompted field and
        // the persisted location_asked flag.
        if (!active || hasLocationPermission() || prompted || preferences.getBoolean("location_asked", false)) return;
        prompted = true;
        preferences.edit().putBoolean("location_asked", true).apply();
        ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }

    private void showIntro() {
        if (!active || host.isFinishing() || host.isDestroyed()) return;
        // When the policy declines, the location prompt follows at once. Otherwise it waits until
        // the intro's final callback runs.
        if (!MarketReminderPolicy.shouldPrompt(parvazInstalled(),
                preferences.getLong("parvaz_remind_after_v8", 0),
                introShownAt, System.currentTimeMillis())) { askLocationOnce(); return; }
        introShownAt = System.currentTimeMillis();
        MarketUi.introduction(host, this::openParvaz,
                () -> preferences.edit().putLong("parvaz_remind_after_v8",
                        MarketReminderPolicy.snoozeUntil(System.currentTimeMillis())).apply(),
                () -> {
                    // A 300 ms delay follows the intro's final callback, and active is checked
                    // again in case the screen paused in between.
                    if (active) main.postDelayed(() -> { if (active) askLocationOnce(); }, 300);
                });
    }

    private boolean parvazInstalled() {
        // Package lookup only; NameNotFoundException means the app is absent.
        try { host.getPackageManager().getPackageInfo("ir.shayannovin.parvaz", 0); return true; }
        catch (PackageManager.NameNotFoundException ignored) { return false; }
    }

    private void openParvaz() {
        // Launches the app when a launch intent exists and starting it does not throw; otherwise
        // the promo links open instead.
        Intent intent = host.getPackageManager().getLaunchIntentForPackage("ir.shayannovin.parvaz");
        if (intent != null) {
            try { host.startActivity(intent); return; }
            catch (RuntimeException ignored) {}
        }
        ParvazPromoLinks.open(host);
    }

        /**
         * With reset, every request, list, page counter and card registry is dropped before page 1
         * is fetched. Without reset it fetches the next page, unless one is already loading.
         */
        private void load(boolean reset) {
        if (!active) return;
        if (reset) { queue.cancelAll(this); queue.cancelAll(socialTag); socialGeneration++; socialBusy.clear(); socialReady.clear();
            nativePages.clear(); makerSelectionUi.clear(); generation++; page = 0; shops.removeAllViews(); products.removeAllViews(); services.removeAllViews();
            // applySection runs here with page and designPage at 0, so empty boxes show as
            // placeholders while the first reply is pending.
            if (showcase) { designs.removeAllViews(); designPage = 0; designLoading = false; applySection(); followedDesignShops = new JSONArray(); designNext.setVisibility(View.GONE); }
        } else if (loading) return;
        // Incrementing generation here also invalidates any older page request still in flight.
        // next is the page this request asks for.
        final long trip = ++generation; final int next = page + 1; loading = true; more.setEnabled(false); status.setVisibility(View.VISIBLE); status.setText("در حال دریافت بازار…");
        // Location, filters and credentials are copied now, so a filter change before Volley
        // builds the body cannot alter this request.
        final Location tripPoint = hasLocationPermission() && usable(point) ? new Location(point) : null;
        final String tripGroup = group, tripQuery = query, tripMode = mode; final Map<String, String> auth = OrderClient.storefrontCredentials(host);
        StringRequest request = new StringRequest(Request.Method.POST, com.example.myapplication.ApiConfig.api(host, ENDPOINT), response -> {
            // Replies from a paused screen or an outdated request are discarded before any state
            // changes.
            if (!active || trip != generation) return; loading = false; stopRefresh(); more.setEnabled(true);
            try {
                // Only a status of 1 counts as success, and page advances only then. A failed page
                // 2 keeps page at 1, so the next attempt asks for page 2 again.
                JSONObject json = new JSONObject(response); if (json.optInt("status") != 1) { failure(); return; } page = next;
                // The gallery loads once per reset, on the first page, if the design box is
                // visible. Recent mode keeps the followed ids from being replaced.
                if (showcase && next == 1 && designSection.getVisibility() == View.VISIBLE) {
                    JSONArray followed = json.optJSONArray("followed_business_ids");
                    if (followed != null && !"recent".equals(mode)) followedDesignShops = followed;
                    loadDesigns(true); }
                status.setText(showcase ? (json.optBoolean("personalized") ? "پیشنهادها براساس دنبال‌شده‌ها و علاقه‌مندی‌ها"
                        : "پیشنهادهای مرتبط • اتصال پرواز برای شخصی‌سازی")
                        : json.optBoolean("location_used") ? (makerOnly ? "دنبال‌شده‌ها و سپس نزدیک‌ترین‌ها در محدوده مجاز پلن"
                        : "مرتب‌شده بر اساس فاصله و محدوده مجاز پلن فروشگاه")
                        : "موقعیت در دسترس نیست؛ فقط فروشگاه‌های دنبال‌شده نمایش داده می‌شوند");
                if (showcase) { boolean all = "all".equals(section);
                    // The overview shows up to three shops and preview-sized tile sets. The shops
                    // and catalog tabs receive full arrays.
                    if (all || "shops".equals(section)) appendNativeShops(all ? slice(json.optJSONArray("shops"), 3) : json.optJSONArray("shops"));
                    if (all || "catalog".equals(section) || "products".equals(section)) appendTiles(all ? previewTiles(json.optJSONArray("products")) : json.optJSONArray("products"), products, false);
                    if (all || "catalog".equals(section) || "services".equals(section)) appendTiles(all ? previewTiles(json.optJSONArray("services")) : json.optJSONArray("services"), services, true);
                }
                else if (makerOnly) appendNativeShops(json.optJSONArray("shops"));
                else appendTiles(json.optJSONArray("products"), products, false);
                // On the first page, any list that got no rows receives its placeholder; empty()
                // adds nothing to a list that already has children.
                if (page == 1) { empty(shops, makerOnly ? (json.optBoolean("location_required")
                        ? "موقعیت مکانی در دسترس نیست؛ برای نمایش کابینت‌سازان اطراف، مکان را فعال کنید."
                        : "کابینت‌ساز عمومی در محدوده مجاز یا مطابق جستجو یافت نشد.") : "فروشگاه مرتبطی یافت نشد.");
                    empty(products, "کالای قابل نمایش در این نتایج وجود ندارد.");
                    empty(services, "خدمت قابل نمایش در این نتایج وجود ندارد."); }
                if (showcase) { applySection();
                    // Any non-default filter replaces the status with a note about filters.
                    // Otherwise the text depends on whether anything was found and whether
                    // location was required.
                    boolean personalized = !"mixed".equals(mode) || !"all".equals(group) || !query.isEmpty();
                    boolean anyItem = hasItems(shops) || hasItems(products) || hasItems(services);
                    status.setText(personalized ? "فیلتر فعال • برای تغییر، آیکن فیلتر را بزنید"
                            : !anyItem && json.optBoolean("location_required")
                            ? "برای نمایش فروشگاه‌های اطراف، دسترسی موقعیت مکانی را فعال کنید."
                            : !anyItem && designSection.getVisibility() != View.VISIBLE ? "مورد مرتبطی یافت نشد." : "");
                    status.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
                }
                if (makerOnly && json.optInt("quote_listing_version") < 3) {
                    status.setVisibility(View.VISIBLE);
                    status.setText("نسخه API بازار قدیمی است؛ فایل home.php و rules.php باید به‌روزرسانی شوند.");
                }
                // The more button hides when the server reports no more pages, and always on the
                // overview and design tabs, which show previews only.
                more.setVisibility(!json.optBoolean("has_more") || showcase && ("all".equals(section) || "designs".equals(section)) ? View.GONE : View.VISIBLE);
            } catch (Exception ignored) { failure(); }
        }, ignored -> { if (!active || trip != generation) return; loading = false; stopRefresh(); more.setEnabled(true); failure(); }) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> values = new HashMap<>(); values.put("group", tripGroup);
                if (makerOnly) values.put("quote_only", "1");
                values.put("q", tripQuery); values.put("page", String.valueOf(next));
                if (showcase) { values.put("showcase", "1"); values.put("mode", tripMode); }
                if (!auth.isEmpty()) { values.put("username", auth.get("username")); values.put("api_key", auth.get("api_key")); }
                // Coordinates are rounded to three decimals in US format, so the decimal point is
                // always a dot. For example, 35.68921 is sent as "35.689".
                if (tripPoint != null) { values.put("lat", String.format(Locale.US, "%.3f", tripPoint.getLatitude())); values.put("lon", String.format(Locale.US, "%.3f", tripPoint.getLongitude())); }
                return values;
            }
        };
        // Tagged with this so reset and pause can cancel it. There is no response cache, a 15 s
        // timeout and no retries, so a POST is never repeated.
        request.setTag(this); request.setShouldCache(false); request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f)); queue.add(request);
    }

    // At most four preview tiles, and never a lone third tile in a two-column grid.
    private JSONArray previewTiles(JSONArray source) {
        // Five tiles become 4, three become 2, one stays 1, and a null array gives an empty slice.
        int available = source == null ? 0 : Math.min(4, source.length());
        if (available == 3) available = 2;
        return slice(source, available);
    }

    /**
     * Copies at most count entries into a new array; a null source gives an empty one.
     */
    private JSONArray slice(JSONArray source, int count) {
        JSONArray copy = new JSONArray();
        if (source != null) for (int i = 0; i < source.length() && i < count; i++) copy.put(source.opt(i));
        return copy;
    }

    /**
     * Puts a tile into the last row if that row holds only one tile, otherwise starts a new
     * right-to-left row, so tiles fill a two-column grid.
     */
    private void addTile(LinearLayout container, View tileView) {
        LinearLayout row = null;
        if (container.getChildCount() > 0) {
            View last = container.getChildAt(container.getChildCount() - 1);
            if (last instanceof LinearLayout && "tile_row".equals(last.getTag())
                    && ((LinearLayout) last).getChildCount() == 1) row = (LinearLayout) last;
        }
        if (row == null) {
            row = new LinearLayout(host); row.setTag("tile_row"); row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(-1, -2);
            rowLayout.bottomMargin = dp(10); container.addView(row, rowLayout);
        }
        // Before layout the root width is 0, so the screen width minus 24 dp (the showcase side
        // padding) is used instead.
        int available = root.getWidth() > 0
                ? (root.getWidth() - root.getPaddingLeft() - root.getPaddingRight())
                : host.getResources().getDisplayMetrics().widthPixels - dp(24);
        // For example, a root 1080 px wide with 36 px padding on each side gives 1008 px, and
        // (1008 - 24) / 2 = 492 px per tile at density 3. Tiles never go below 110 dp.
        int width = Math.max(dp(110), (available - dp(8)) / 2);
        LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams(width, dp(312));
        cell.setMargins(dp(2), 0, dp(2), 0); row.addView(tileView, cell);
    }

    private void appendTiles(JSONArray tiles, LinearLayout container, boolean services) {
        // A new page removes the placeholder before adding tiles. Entries that are missing or have
        // an id of 0 or less are skipped.
        if (tiles == null) return; View oldEmpty = container.findViewWithTag("empty"); if (oldEmpty != null) container.removeView(oldEmpty);
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.optJSONObject(i); if (tile == null || tile.optInt("id") <= 0) continue;
            // The one-element holder lets the removal callback reach the tile's view, which does
            // not exist until the constructor returns.
            final ShowcaseTile[] holder = new ShowcaseTile[1];
            holder[0] = new ShowcaseTile(host, container, tile, services, false, null, () -> {
                // In materials mode, an orderable product offers two choices: viewing it, or
                // ordering it with the sheet extras from the host intent (sheet_count defaults to
                // 1).
                if (materialOnly && !services && tile.optInt("material_orderable") == 1) {
                    new AlertDialog.Builder(host).setTitle(tile.optString("name")).setItems(
                            new String[]{"مشاهده کالا", "انتخاب کالا و ثبت سفارش"}, (dialog, which) -> {
                                if (which == 0) ShowcaseTile.openItem(host, tile, false); else
                                    host.startActivity(new Intent(host, CabinetOrdersActivity.class)
                                            .putExtra("cabinet_business", tile.optLong("shop_id"))
                                            .putExtra("material_item", tile.optLong("id"))
                                            .putExtra("sheet_count", host.getIntent().getIntExtra("sheet_count", 1))
                                            .putExtra("sheet_material", host.getIntent().getStringExtra("sheet_material"))
                                            .putExtra("sheet_width", host.getIntent().getIntExtra("sheet_width", 0))
                                            .putExtra("sheet_height", host.getIntent().getIntExtra("sheet_height", 0))
                                            .putExtra("sheet_thickness", host.getIntent().getStringExtra("sheet_thickness")));
                            }).show();
                    return;
                }
                ShowcaseTile.openItem(host, tile, services);
            }, () -> openShopRow(tile, false), () -> {
                // Removes the tile from its row, drops the row if it becomes empty, then
                // re-evaluates section visibility.
                View removedView = holder[0].view; ViewParent parent = removedView.getParent();
                if (parent instanceof LinearLayout) { LinearLayout tileRow = (LinearLayout) parent; tileRow.removeView(removedView); if (tileRow.getChildCount() == 0) container.removeView(tileRow); applySection(); }
            }, () -> load(true));
            addTile(container, holder[0].view);
        }
    }

    private void loadDesigns(boolean reset) {
        // generation is captured without being incremented, so a market reset or pause invalidates
        // the gallery reply while this request leaves market requests alone.
        if (!showcase || designLoading || !reset && !designMore) return; final long trip = generation;
        designLoading = true; int target = reset ? 1 : designPage + 1; Map<String, String> headers = SessionStore.authorizationHeader(host);
        String url = ApiConfig.base("cabinet_ai/gallery_inspiration.php?view=1&page=" + target); JSONObject body = new JSONObject();
        try { body.put("followed", followedDesignShops); body.put("mode", mode); } catch (Exception ignored) {}
        // The request is a POST carrying the followed ids and mode when the mode is following or
        // followed ids exist, and a plain GET otherwise.
        JsonObjectRequest request = new JsonObjectRequest("following".equals(mode) || followedDesignShops.length() > 0 ? Request.Method.POST : Request.Method.GET, url,
                "following".equals(mode) || followedDesignShops.length() > 0 ? body : null, response -> {
                    if (!active || trip != generation) return; designLoading = false;
                    if (!response.optBoolean("ok")) { empty(designs, "دریافت طرح‌ها ممکن نشد."); return; }
                    designPage = target; designMore = response.optBoolean("has_more");
                    JSONArray items = response.optJSONArray("items");
                    if (items != null && items.length() > 0) {
                        View oldEmpty = designs.findViewWithTag("empty"); if (oldEmpty != null) designs.removeView(oldEmpty);
                        // The overview uses the same preview rule as previewTiles: at most four
                        // items, and a count of three trimmed to two.
                        int preview = "all".equals(section) ? Math.min(4, items.length()) : items.length();
                        if ("all".equals(section) && preview == 3) preview = 2;
                        for (int i = 0; i < preview; i++) {
                            JSONObject item = items.optJSONObject(i);
                            // Items need a 32-character lowercase hex id and an image that decodes
                            // from Base64 to at most 90000 bytes; any other item is skipped
                            // without a tile.
                            if (item == null || !item.optString("id").matches("[a-f0-9]{32}")) continue;
                            Bitmap image = null;
                            try {
                                byte[] bytes = Base64.decode(item.optString("image"), Base64.DEFAULT);
                                if (bytes.length <= 90000) image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            } catch (Exception ignored) {}
                            if (image == null) continue;
                            JSONObject meta = new JSONObject();
                            try { meta.put("name", "طرح " + styleLabel(item.optString("style")));
                                meta.put("shop_id", item.optInt("business_id")); } catch (Exception ignored) {}
                            final Bitmap designImage = image;
                            ShowcaseTile design = new ShowcaseTile(host, designs, meta, false, true, designImage,
                                    () -> showDesign(item.optString("style"), designImage),
                                    () -> ParvazStorefront.open(host, item.optInt("business_id"), "", null),
                                    () -> {}, () -> {});
                            final int businessId = item.optInt("business_id");
                            addTile(designs, design.view);
                            // Shop details for each design arrive in a separate request and are
                            // bound into the tile later.
                            if (businessId > 0) loadDesignShop(businessId, design);
                        }
                    }
                    // The placeholder is added only if no valid design produced a tile.
                    empty(designs, "هنوز طرح عمومی قابل نمایش وجود ندارد.");
                    designNext.setVisibility(!"all".equals(section) && designMore ? View.VISIBLE : View.GONE); applySection();
                    // On the overview, a status line appears only when designs and all three
                    // market lists are empty.
                    if ("all".equals(section) && !hasItems(designs) && !hasItems(products) && !hasItems(services) && !hasItems(shops)) {
                        status.setText("مورد مرتبطی یافت نشد."); status.setVisibility(View.VISIBLE);
                    }
                }, ignored -> { if (!active || trip != generation) return; designLoading = false;
                    empty(designs, "دریافت طرح‌ها ممکن نشد."); designNext.setVisibility(View.GONE); }) {
            @Override public Map<String, String> getHeaders() { return headers; }
        };
        request.setTag(this); request.setShouldCache(false); request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f)); queue.add(request);
    }

    /**
     * Any style outside the four known keys gets the generic label.
     */
    private String styleLabel(String style) {
        switch (style) { case "modern": return "مدرن"; case "neoclassic": return "نئوکلاسیک";
            case "classic": return "کلاسیک"; case "minimal": return "مینیمال"; default: return "کابینت"; }
    }

    private void showDesign(String style, Bitmap image) {
        ImageView full = new ImageView(host); full.setAdjustViewBounds(true); full.setImageBitmap(image);
        full.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The positive button opens the AI design activity, carrying this design's style.
        new AlertDialog.Builder(host).setTitle("طرح الهام‌بخش هوش مصنوعی").setView(full)
                .setNegativeButton("بستن", null).setPositiveButton("طراحی با این سبک", (dialog, which) ->
                host.startActivity(new Intent(host, CabinetAiActivity.class).putExtra("inspiration_style", style))).show();
    }

    /**
     * Fills a design tile with shop details when the reply has status 1; failures leave the tile
     * as it is. Tagged with this so reset and pause cancel it.
     */
    private void loadDesignShop(int businessId, ShowcaseTile tile) {
        StringRequest request = new StringRequest(Request.Method.POST,
                com.example.myapplication.ApiConfig.api(host, "cabinet_market/gallery_shop.php"), response -> {
            if (!active) return;
            try { JSONObject json = new JSONObject(response);
                if (json.optInt("status") == 1) tile.bindDesignShop(json.optJSONObject("shop")); }
            catch (Exception ignored) {}
        }, ignored -> {}) {
            @Override protected Map<String, String> getParams() {
                return Collections.singletonMap("business_id", String.valueOf(businessId)); }
        };
        request.setTag(this); request.setShouldCache(false); queue.add(request);
    }

    private void failure() {
        // A failed later page in maker mode keeps the rows already shown and re-enables the more
        // button for a retry.
        if (makerOnly && page > 0) {
            status.setText("دریافت ادامه فهرست ممکن نشد؛ نمایش موارد بیشتر را دوباره بزنید.");
            status.setVisibility(View.VISIBLE); more.setEnabled(true); more.setVisibility(View.VISIBLE); return;
        }
        status.setVisibility(View.VISIBLE);
        // The design gallery has its own endpoint, so a failed market request still tries it when
        // the box is visible and not yet loaded, except in following mode.
        if (showcase && designSection.getVisibility() == View.VISIBLE && designPage == 0
                && !"following".equals(mode)) loadDesigns(true);
        status.setText(makerOnly
                ? "دریافت کابینت‌سازان ممکن نشد؛ به‌روزرسانی را بزنید." : "ارتباط با بازار برقرار نشد؛ از فیلتر، به‌روزرسانی را انتخاب کنید.");
        more.setVisibility(View.GONE);
    }
    /**
     * Adds a placeholder tagged "empty" only when the container has no children. hasItems and the
     * append methods rely on that tag.
     */
    private void empty(LinearLayout container, String message) { if (container.getChildCount() == 0) { TextView label = text(message, 13, false); label.setTag("empty"); container.addView(label); } }

    private void append(JSONArray array, LinearLayout container, boolean makers, boolean showcaseItems) {
        if (array == null || array.length() == 0) return; View oldEmpty = container.findViewWithTag("empty"); if (oldEmpty != null) container.removeView(oldEmpty);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i); if (row == null) continue;
            LinearLayout card = card(); LinearLayout content = new LinearLayout(host); content.setOrientation(LinearLayout.HORIZONTAL);
            String imageUrl = row.optString("image_url", ""); if (imageUrl.startsWith("https://")) { NetworkImageView image = new NetworkImageView(host); image.setScaleType(ImageView.ScaleType.CENTER_CROP); image.setImageUrl(imageUrl, images); content.addView(image, new LinearLayout.LayoutParams(dp(82), dp(82))); }
            LinearLayout body = column(); body.setPadding(dp(8), 0, dp(4), 0);
            body.addView(text(row.optString("name"), 16, true));
            if (!makers) body.addView(text(row.optString("shop_name"), 13, false));
            else if (!row.optString("city").isEmpty()) body.addView(text(row.optString("city"), 13, false));
            if (!row.isNull("distance_m")) { int meters = row.optInt("distance_m"); String distance = meters < 1000 ? meters + " متر (تقریبی)" : String.format(Locale.US, "%.1f کیلومتر (تقریبی)", meters / 1000.0); body.addView(text(distance, 13, false)); }
            JSONObject trust = row.optJSONObject("verification");
            MarketTrustBadges.bind(body, makers ? row.optString("name") : row.optString("shop_name"), trust);
            if (makers) {
                if (trust != null) { JSONArray specialties = trust.optJSONArray("specialties"); if (specialties != null && specialties.length() > 0) { StringBuilder labels = new StringBuilder("تخصص تأییدشده: "); for (int skill = 0; skill < specialties.length(); skill++) { if (skill > 0) labels.append("، "); labels.append(specialties.optString(skill)); } body.addView(text(labels.toString(), 13, false)); } }
                if (row.optInt("rating_count") > 0) body.addView(text("امتیاز: " + row.optDouble("rating_avg") + " (" + row.optInt("rating_count") + " نظر)", 13, false));
                if (row.optInt("maker") == 1) body.addView(text(row.optInt("can_build_quote") == 1 ? "کابینت‌ساز • پذیرش سفارش ساخت" : "کابینت‌ساز • سفارش ساخت آنلاین فعلاً فعال نیست", 13, true));
            } else {
                String price; if (row.isNull("price")) price = "استعلام قیمت"; else { double value = row.optDouble("price", 0); if (value > 0) { price = (showcaseItems && "from".equals(row.optString("price_type")) ? "از " : "") + NumberFormat.getNumberInstance(new Locale("fa", "IR")).format(value) + " تومان"; } else price = showcaseItems && "free".equals(row.optString("price_type")) ? "رایگان" : "استعلام قیمت"; }
                body.addView(text(price, 14, true));
                if (!showcaseItems && !row.isNull("stock")) body.addView(text(row.optInt("stock") > 0 ? "موجود" : "ناموجود", 13, false));
            }
            content.addView(body, new LinearLayout.LayoutParams(0, -2, 1)); card.addView(content);
            card.addView(button("مشاهده فروشگاه", v -> openShopRow(row, makers)));
            if (makers && row.optInt("maker") == 1) card.addView(button("نمونه‌کارها و تصاویر منتشرشده", v -> host.startActivity(new Intent(host, MakerPortfolioActivity.class).putExtra("business_id", row.optLong("id")))));
            if (makers && makerOnly && row.optInt("maker") == 1 && row.optInt("can_build_quote") == 1) {
                String selectedJob = host.getIntent().getStringExtra("cabinet_job");
                if (selectedJob != null && selectedJob.matches("[a-f0-9]{32}")) card.addView(button("انتخاب و درخواست ساخت", v -> host.startActivity(new Intent(host, CabinetOrdersActivity.class).putExtra("cabinet_job", selectedJob).putExtra("cabinet_business", row.optLong("id")))));
            }
            if (!makers && !showcaseItems && !makerOnly && row.optInt("material_orderable") == 1) card.addView(button("انتخاب کالا و ثبت سفارش", v -> { Intent checkout = new Intent(host, CabinetOrdersActivity.class).putExtra("cabinet_business", row.optLong("shop_id")).putExtra("material_item", row.optLong("id")).putExtra("sheet_count", host.getIntent().getIntExtra("sheet_count", 1)).putExtra("sheet_width", host.getIntent().getIntExtra("sheet_width", 0)).putExtra("sheet_height", host.getIntent().getIntExtra("sheet_height", 0)).putExtra("sheet_material", host.getIntent().getStringExtra("sheet_material")).putExtra("sheet_thickness", host.getIntent().getStringExtra("sheet_thickness")); host.startActivity(checkout); }));
            container.addView(card);
        }
    }

    private void openShopRow(JSONObject row, boolean isMaker) {
                // Maker rows carry their own id and name, while product rows point at their shop
                // via shop_id and shop_name. A pending cabinet job is passed only in maker mode
                // for rows that accept build quotes.
                long id = row.optLong(isMaker ? "id" : "shop_id");
        String selectedJob = makerOnly && row.optInt("can_build_quote") == 1
                ? host.getIntent().getStringExtra("cabinet_job") : null;
        ParvazStorefront.open(host, id, row.optString(isMaker ? "name" : "shop_name"), selectedJob);
    }

    /**
     * Adds one single-card RecyclerView per business row, then fetches social state for the new
     * cards.
     */
    private void appendNativeShops(JSONArray array) {
        if (array == null || array.length() == 0) return;
        View oldEmpty = shops.findViewWithTag("empty");
        if (oldEmpty != null) shops.removeView(oldEmpty);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            // Rows need a positive id. In maker mode, rows not flagged maker are skipped.
            if (row == null || row.optLong("id") <= 0 || makerOnly && row.optInt("maker") != 1) continue;
            boolean canQuote = row.optInt("can_build_quote") == 1;
            // Non-null only on a maker screen hosted by MakerBrowseActivity. This local shadows
            // the host field, so the field is reached through this.host.
            MakerBrowseActivity host = makerOnly && this.host instanceof MakerBrowseActivity
                    ? (MakerBrowseActivity) this.host : null;
            long selectedMakerId = row.optLong("id");
            String selectedMakerName = row.optString("name");
            // Makers already shown by an earlier page are skipped, because selection state is
            // keyed by id.
            if (host != null && makerSelectionUi.containsKey(selectedMakerId)) continue;
            Runnable toggleSelection = () -> {
                if (host == null || !canQuote) return;
                // Flips this maker's selection, then restyles every visible selection card.
                host.setSelected(selectedMakerId, selectedMakerName, !host.isSelected(selectedMakerId));
                refreshMakerSelection();
            };
            JSONObject nativeCard = row.optJSONObject("native_card");
            // Rows without a native_card get one built from their plain fields, so
            // NearbyBusinessCard.fromJson always has input.
            if (nativeCard == null) {
                nativeCard = new JSONObject();
                try {
                    nativeCard.put("business_id", row.optInt("id"));
                    nativeCard.put("business_name", row.optString("name"));
                    nativeCard.put("city", row.optString("city"));
                    nativeCard.put("logo_url", row.optString("image_url"));
                    nativeCard.put("distance_m", row.opt("distance_m"));
                    nativeCard.put("verification_badges", row.optJSONObject("verification"));
                    nativeCard.put("rating_avg", row.optDouble("rating_avg", 0d));
                    nativeCard.put("rating_count", row.optInt("rating_count"));
                } catch (Exception ignored) {}
            }
            NearbyBusinessCard parsedCard = NearbyBusinessCard.fromJson(nativeCard);
            if (parsedCard.getBusinessId() <= 0) continue;
            final ArrayList<NearbyBusinessCard> cards = new ArrayList<>();
            cards.add(parsedCard);
            // The app theme wrapper gives the adapter's card views their styled attributes.
            androidx.appcompat.view.ContextThemeWrapper nativeUiContext =
                    new androidx.appcompat.view.ContextThemeWrapper(this.host, R.style.Theme_Asankabinet);
            RecyclerView nativeList = new RecyclerView(nativeUiContext);
            nativeList.setLayoutManager(new LinearLayoutManager(nativeUiContext));
            nativeList.setNestedScrollingEnabled(false);
            // With no item animator, notifyItemChanged from applyCardState redraws the card
            // without a change animation.
            nativeList.setItemAnimator(null);
            nativeList.setHasFixedSize(false);
            NearbyCardsAdapter nativeAdapter = new NearbyCardsAdapter(nativeUiContext, cards, queue,
                    new NearbyCardsAdapter.Listener() {
                        @Override public void onOpenCard(NearbyBusinessCard card) {
                            if (host != null) {
                                ParvazStorefront.open(MarketHome.this.host, selectedMakerId, selectedMakerName, null);
                                return;
                            }
                            openShopRow(row, true);
                        }
                        @Override public void onCardBodyTap(NearbyBusinessCard card) {
                            // In selection mode a tap on a quotable card toggles it; any other tap
                            // opens the storefront.
                            if (host != null && canQuote) toggleSelection.run(); else onOpenCard(card);
                        }
                        @Override public void onToggleLike(NearbyBusinessCard card, int position) {
                            toggleCard(card, "like");
                        }
                        @Override public void onToggleFollow(NearbyBusinessCard card, int position) {
                            toggleCard(card, "follow");
                        }
                        @Override public void onToggleSave(NearbyBusinessCard card, int position) {
                            toggleCard(card, "save");
                        }
                    });
            if (host != null) nativeAdapter.setCompactQuoteMode(true);
            nativeList.setAdapter(nativeAdapter);
            nativePages.add(new NativePage(cards, nativeAdapter));

            // Without a selection host the bare card list is added and no selection entry is
            // recorded.
            if (host == null) {
                shops.addView(nativeList, new LinearLayout.LayoutParams(-1, -2));
                continue;
            } else if (!canQuote) {
                // A maker that can no longer take quotes is deselected, so it cannot stay in the
                // selection.
                if (host.isSelected(selectedMakerId)) {
                    host.setSelected(selectedMakerId, selectedMakerName, false);
                }
                LinearLayout blockedCard = MarketUi.column(this.host);
                blockedCard.setPadding(dp(3), dp(3), dp(3), dp(8));
                blockedCard.setBackground(MarketUi.bg(this.host, Color.WHITE, 12));
                blockedCard.addView(nativeList, new LinearLayout.LayoutParams(-1, -2));
                TextView reason = MarketUi.text(this.host,
                        quoteUnavailableText(row.optString("quote_unavailable_reason")),
                        13, 0xff8a4c24, false);
                reason.setPadding(dp(6), dp(3), dp(6), dp(3));
                blockedCard.addView(reason);
                blockedCard.addView(MarketUi.action(this.host, "مشاهده فروشگاه", false,
                        () -> ParvazStorefront.open(this.host, selectedMakerId, selectedMakerName, null)));
                LinearLayout.LayoutParams blockedLayout = new LinearLayout.LayoutParams(-1, -2);
                blockedLayout.bottomMargin = dp(10); shops.addView(blockedCard, blockedLayout);
                // A no-op entry marks this maker as shown for later pages; refreshMakerSelection
                // has nothing to restyle for it.
                makerSelectionUi.put(selectedMakerId, () -> {});
                continue;
            }

            LinearLayout selectionCard = MarketUi.column(this.host);
            selectionCard.setPadding(dp(3), dp(3), dp(3), dp(6));
            selectionCard.addView(nativeList, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout actions = new LinearLayout(this.host);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            actions.setPadding(dp(5), dp(5), dp(5), 0);
            TextView selectButton = MarketUi.action(this.host,
                    "انتخاب برای استعلام قیمت", true, toggleSelection);
            TextView storeButton = MarketUi.action(this.host, "مشاهده فروشگاه", false,
                    () -> ParvazStorefront.open(this.host, selectedMakerId, selectedMakerName, null));
            LinearLayout.LayoutParams selectWeight = new LinearLayout.LayoutParams(0, -2, 3f);
            selectWeight.setMarginEnd(dp(6));
            actions.addView(selectButton, selectWeight);
            actions.addView(storeButton, new LinearLayout.LayoutParams(0, -2, 2f));
            selectionCard.addView(actions);
            LinearLayout.LayoutParams selectionLayout = new LinearLayout.LayoutParams(-1, -2);
            selectionLayout.bottomMargin = dp(10); shops.addView(selectionCard, selectionLayout);
            // Redraws the border, the button colour, the button text and the accessibility
            // description from the host's selection state. It is run once now and again from
            // refreshMakerSelection.
            Runnable refresh = () -> {
                boolean selected = host.isSelected(selectedMakerId);
                GradientDrawable background = MarketUi.bg(this.host, Color.WHITE, 12);
                background.setStroke(dp(selected ? 2 : 1), selected ? 0xff27835c : 0xffd5dde5);
                selectionCard.setBackground(background);
                selectButton.setBackground(MarketUi.bg(this.host, selected ? 0xff22734f : 0xff20354d, 10));
                selectButton.setText(selected ? "✓ انتخاب شد • لغو انتخاب" : "انتخاب برای استعلام قیمت");
                selectButton.setSelected(selected);
                selectButton.setContentDescription((selected ? "لغو انتخاب " : "انتخاب ") + selectedMakerName + " برای استعلام قیمت");
            };
            makerSelectionUi.put(selectedMakerId, refresh);
            refresh.run();
        }
        refreshCardStates();
    }

    /**
     * Maps the server's quote_unavailable_reason codes to messages; any unknown or empty code gets
     * the generic one.
     */
    private String quoteUnavailableText(String reason) {
        switch (reason) {
            case "own_store": return "فروشگاه خودتان است؛ امکان ارسال استعلام به خود وجود ندارد.";
            case "services_disabled": return "بخش خدمات فروشگاه برای سفارش آنلاین فعال نیست.";
            case "no_quote_service": return "API قدیمی است؛ نسخه جدید ثبت استعلام بدون خدمت را نصب کنید.";
            case "orders_disabled": return "فروشنده دریافت سفارش آنلاین را غیرفعال کرده است.";
            case "subscription_inactive": return "امکان دریافت سفارش آنلاین فروشنده فعال نیست (اشتراک).";
            default: return "فعلاً امکان ارسال استعلام ساخت آنلاین وجود ندارد؛ فروشگاه قابل مشاهده است.";
    } }

    void refreshMakerSelection() {
        for (Runnable action : makerSelectionUi.values()) action.run();
    }

    // Fetches like/follow/save state for cards not yet synced, in batches of 48 ids.
    private void refreshCardStates() {
        Map<String, String> auth = OrderClient.storefrontCredentials(host);
        // Nothing is fetched without credentials or while paused.
        if (auth.isEmpty() || !active) return;
        ArrayList<Integer> missing = new ArrayList<>();
        for (NativePage page : nativePages) for (NearbyBusinessCard card : page.cards) {
            if (!socialReady.contains(card.getBusinessId())) missing.add(card.getBusinessId());
        }
        // For example, 100 missing ids are sent as three comma-separated requests covering indices
        // 0–47, 48–95 and 96–99.
        for (int start = 0; start < missing.size(); start += 48) {
            ArrayList<Integer> chunk = new ArrayList<>(missing.subList(start,
                    Math.min(missing.size(), start + 48)));
            StringBuilder ids = new StringBuilder();
            for (int id : chunk) { if (ids.length() > 0) ids.append(','); ids.append(id); }
            Map<String, String> body = new HashMap<>(auth); body.put("business_ids", ids.toString());
            socialPost("cabinet_market/card_state.php", body, json -> {
                JSONArray cards = json.optJSONArray("cards");
                if (cards == null) return;
                for (int index = 0; index < cards.length(); index++) {
                    JSONObject state = cards.optJSONObject(index);
                    if (state == null) continue;
                    int businessId = state.optInt("business_id");
                    // Cards with a toggle in flight keep their local state so the snapshot cannot
                    // overwrite it, but they are still marked ready.
                    if (!socialBusy.contains(businessId)) applyCardState(businessId, state);
                    socialReady.add(businessId);
                }
            }, () -> {});
        }
    }

    /**
     * Accepts both card_state rows and toggle replies. Only fields present in the JSON are
     * changed, and both plural and singular count keys are read.
     */
    private void applyCardState(int businessId, JSONObject state) {
        for (NativePage page : nativePages) {
            for (int position = 0; position < page.cards.size(); position++) {
                NearbyBusinessCard card = page.cards.get(position);
                if (card.getBusinessId() != businessId) continue;
                if (state.has("is_liked")) {
                    card.setLiked(state.optInt("is_liked") == 1);
                }
                if (state.has("is_following")) {
                    card.setFollowing(state.optInt("is_following") == 1);
                }
                if (state.has("is_saved")) {
                    card.setSaved(state.optInt("is_saved") == 1);
                }
                if (state.has("likes_count") || state.has("like_count")) {
                    card.setLikeCount(state.optInt("likes_count", state.optInt("like_count")));
                }
                if (state.has("followers_count") || state.has("follower_count")) {
                    card.setFollowerCount(state.optInt("followers_count", state.optInt("follower_count")));
                }
                if (state.has("saves_count")) {
                    card.setSaveCount(state.optInt("saves_count"));
                }
                // Notifies each matching position, so a business shown on more than one card
                // updates everywhere.
                page.adapter.notifyItemChanged(position);
            }
        }
    }

    private void toggleCard(NearbyBusinessCard card, String type) {
        Map<String, String> body = OrderClient.storefrontCredentials(host);
        // Signed-out users are sent to the login flow instead.
        if (body.isEmpty()) {
            StorefrontSession.login(host);
            return;
        }
        int businessId = card.getBusinessId();
        // A toggle is computed from the card's current flags, so it waits until real state has
        // been fetched, asking the user to try again.
        if (!socialReady.contains(businessId)) {
            refreshCardStates();
            Toast.makeText(host, "در حال دریافت وضعیت واقعی کارت؛ دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            return;
        }
        // add returns false when a call for this business is already in flight, so double taps are
        // ignored.
        if (!socialBusy.add(businessId)) return;
        body.put("business_id", String.valueOf(businessId));
        String url;
        if ("like".equals(type)) {
            body.put("action", card.isLiked() ? "unlike" : "like");
            url = "cards/like.php";
        } else if ("follow".equals(type)) {
            body.put("action", card.isFollowing() ? "unfollow" : "follow");
            url = "follow/toggle.php";
        } else if (card.isSaved()) {
            body.put("mode", "unsave");
            url = "cards/delete.php";
        } else {
            body.put("source", "nearby");
            url = "cards/save.php";
        }
        socialPost(url, body, json -> {
            socialBusy.remove(businessId);
            applyCardState(businessId, json);
            // After success or failure the card is marked unsynced and refetched, so the server's
            // state replaces whatever was shown.
            socialReady.remove(businessId);
            refreshCardStates();
        }, () -> {
            socialBusy.remove(businessId);
            socialReady.remove(businessId);
            refreshCardStates();
        });
    }

    // Replies are dropped if the page was reset or the signed-in user changed meanwhile.
    private void socialPost(String path, Map<String, String> body, SocialReply reply,
                            Runnable failure) {
        final int currentGeneration = socialGeneration;
        final String expectedUser = body.get("username");
        // The body is copied so the caller's map is not changed, and the mobile entry is removed
        // from what is sent.
        final Map<String, String> postBody = new HashMap<>(body);
        postBody.remove("mobile");
        StringRequest request = new StringRequest(Request.Method.POST, com.example.myapplication.ApiConfig.api(host, path), response -> {
            // expectedUser is the username when the call was made, so a reply arriving after an
            // account switch is ignored.
            if (!active || currentGeneration != socialGeneration
                    || !Objects.equals(expectedUser,
                    OrderClient.storefrontCredentials(host).get("username"))) return;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status") == 1) {
                    reply.done(json);
                    return;
                }
                // A reply with any status other than 1 shows the server's message, or a default,
                // and then runs the failure callback; a reply that fails to parse runs it too.
                Toast.makeText(host, json.optString("message", "عملیات انجام نشد"),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {}
            failure.run();
        }, ignored -> {
            // Network errors are checked only against pause and generation before the failure
            // callback runs.
            if (!active || currentGeneration != socialGeneration) return;
            failure.run();
        }) {
            @Override protected Map<String, String> getParams() { return postBody; }
        };
        // Tagged with socialTag, so reset and pause cancel social calls apart from market
        // requests.
        request.setTag(socialTag);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.75, dp(12) is 33.
     */
    private int dp(int value) { return Math.round(value * host.getResources().getDisplayMetrics().density); }
    /**
     * Bold text is dark and regular text grey, with 4 dp of vertical padding.
     */
    private TextView text(String value, int size, boolean bold) { TextView view = new TextView(host); view.setText(value); view.setTextColor(bold ? 0xff202530 : 0xff54606e); view.setTextSize(size); view.setPadding(0, dp(4), 0, dp(4)); if (bold) view.setTypeface(null, android.graphics.Typeface.BOLD); return view; }
    private Button button(String label, View.OnClickListener listener) { Button button = new Button(host); button.setText(label); button.setAllCaps(false); button.setOnClickListener(listener); return button; }
    private LinearLayout column() { LinearLayout layout = new LinearLayout(host); layout.setOrientation(LinearLayout.VERTICAL); return layout; }
    /**
     * A vertical column on the card background with 10 dp side padding, 8 dp vertical padding and
     * 5 dp top and bottom margins.
     */
    private LinearLayout card() { LinearLayout layout = column(); layout.setBackgroundResource(R.drawable.appearance_card); layout.setPadding(dp(10), dp(8), dp(10), dp(8)); LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(-1, -2); margins.setMargins(0, dp(5), 0, dp(5)); layout.setLayoutParams(margins); return layout; }
}
