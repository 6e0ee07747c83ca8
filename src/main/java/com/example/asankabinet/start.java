/*
 * Runs the signed-in home screen. onCreate sends the user to sign-in or to profile completion when
 * needed. Otherwise it wires the market content, the bottom navigation buttons, a custom toolbar
 * menu and an order-count badge. Each lifecycle callback is passed on to the helpers it builds
 * (market, order counts, update checker, promo banner). The design button first asks a server
 * endpoint whether design is enabled, then opens the design activity. A static field exposes the
 * live instance to other screens.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.auth.MobileAuthSession;
import com.example.asankabinet.auth.SignOut;
import com.example.asankabinet.cabinetai.CabinetAiActivity;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.market.MarketHome;
import com.example.asankabinet.market.MarketUi;
import com.example.asankabinet.orders.OrderCounts;
import com.example.asankabinet.orders.OrderNavigation;
import com.example.asankabinet.push.PushManager;
import com.example.asankabinet.subscription.SubscriptionActivity;
import com.example.asankabinet.ui.SafeScreen;
import com.example.asankabinet.update.HomePromoBannerController;
import com.example.asankabinet.update.UpdateChecker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The helper fields stay null when onCreate redirects and finishes early, which is why every
 * lifecycle method null-checks them.
 */
public class start extends AppCompatActivity {


    cutAdapter adapter;

    LayoutInflater inflater;
    ViewGroup containerd;

    FrameLayout frameLayout;


    List<cutModel> postList=new ArrayList<>();
    List<cutModel> filterList=new ArrayList<>();
    Fragment fragment=new cut();

    TabLayout tabLayout;
    public android.content.SharedPreferences shPref;
        ProgressDialog dialog;

 TextView pishfarzzzz;

  RecyclerView recyclerView;





    private UpdateChecker updateChecker;
    private HomePromoBannerController homePromoBannerController;
    public FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private OrderCounts orderCounts;
    private MarketHome market;
    private RequestQueue designQueue;
    /**
     * designActive is true only between onResume and onPause. designChecking blocks a second
     * availability request while one is in flight.
     */
    private boolean designActive, designChecking;

    /**
     * Returns at once when paused, before onCreate built the queue, or while a check is running.
     * Only a response with both "ok" and "enabled" true opens the design screen. A missing key
     * counts as false, so the user gets a toast instead.
     */
    private void openDesign() {
        if (!designActive || designQueue == null || designChecking) {
            return;
        }
        designChecking = true;
        JsonObjectRequest check = new JsonObjectRequest(
                Request.Method.GET,
                ApiConfig.base("cabinet_ai/availability.php"),
                null,
                o -> {
                    // The flag is cleared before the staleness check, so a later tap can start a
                    // new request even when this result is discarded.
                    designChecking = false;
                    // A response may land after the user left the screen. It is then ignored
                    // rather than launching an activity or toast.
                    if (!designActive || isFinishing()) {
                        return;
                    }
                    if (o.optBoolean("ok", false) && o.optBoolean("enabled", false)) {
                        startActivity(new Intent(this, CabinetAiActivity.class));
                    } else {
                        Toast.makeText(this, "طراحی فعلاً در دسترس نیست.", Toast.LENGTH_SHORT).show();
                    }
                },
                r -> {
                    designChecking = false;
                    if (designActive && !isFinishing()) {
                        Toast.makeText(this, "ارتباط با سرویس طراحی برقرار نشد؛ دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Sends the stored session authorization header with this request.
            @Override
            public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(start.this);
            }
        };
        // The tag lets onPause cancel this exact request with cancelAll.
        check.setTag("cabinet-availability");
        check.setShouldCache(false);
        // An 8000 ms timeout with zero retries means a failed check reports to the user after one
        // attempt instead of retrying silently.
        check.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1f));
        designQueue.add(check);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the session checks, so the incoming intent is captured even when this
        // activity finishes immediately below.
        OrderNavigation.capture(this, getIntent());
        // Each redirect calls finish and returns, so none of the setup below runs for a user
        // without a ready session.
        if (!MobileAuthSession.ready(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        if (SessionStore.needsProfileCompletion(this)) {
            Intent completeProfile = new Intent(this, register2.class);
            // Tells the profile screen it was launched from here, in place of the home screen.
            completeProfile.putExtra("launch_home_after_save", true);
            startActivity(completeProfile);
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        SafeScreen.apply(this, findViewById(R.id.start_root));
        updateChecker = new UpdateChecker(this);
        homePromoBannerController = new HomePromoBannerController(
                this,
                findViewById(R.id.business_intro_banner)
        );
        homePromoBannerController.bind();
        // The queue is stopped in onDestroy. Pending checks are cancelled earlier, in onPause.
        designQueue = Volley.newRequestQueue(getApplicationContext());
        findViewById(R.id.open_cabinet_ai).setOnClickListener(v -> openDesign());
        PushManager.start(this);


        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A fragment restored into frameLayout from saved state is removed. commitNow finishes the
        // removal synchronously, before the market content is built.
        Fragment oldCutFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (oldCutFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oldCutFragment).commitNow();
        }
        market = new MarketHome(this, findViewById(R.id.market_content));
        SwipeRefreshLayout homeRefresh = findViewById(R.id.home_refresh);
        homeRefresh.setColorSchemeColors(0xFFB18A37, 0xFF20354D);
        // Pull-to-refresh only reloads the market content.
        homeRefresh.setOnRefreshListener(() -> market.refresh());
        findViewById(R.id.home_nav_showcase).setOnClickListener(v -> {
            market.showSection("all");
            ((ScrollView) findViewById(R.id.home_showcase_scroll)).smoothScrollTo(0, 0);
        });
        // MarketUi.market receives one callback per menu choice: the three sections, makers, and
        // opening a business.
        findViewById(R.id.home_nav_market).setOnClickListener(v -> MarketUi.market(this,
                () -> market.showSection("products"),
                () -> market.showSection("services"),
                () -> market.showSection("shops"),
                () -> market.showMakers(),
                market::openBusiness));
        findViewById(R.id.home_order_inbox).setOnClickListener(v -> market.openOrderKind("inbox"));
        findViewById(R.id.home_nav_orders).setOnClickListener(v -> MarketUi.orders(this,
                () -> market.openOrderKind("design"),
                () -> market.openOrderKind("material"),
                market::openAllOrders,
                () -> market.openOrderKind("received")));
        findViewById(R.id.home_nav_design).setOnClickListener(v -> openDesign());
        findViewById(R.id.home_nav_cut).setOnClickListener(v -> cutt(v));


        // Set only after both session checks pass, so an activity that redirected never becomes
        // the shared instance.
        instance = this;
        Toolbar appToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView brand = findViewById(R.id.appearance_brand);
        android.text.SpannableString title = new android.text.SpannableString("Asan Cabinet");
        // "Asan Cabinet" has 12 characters. Span 0–4 colours "Asan" white, and span 5–12 colours
        // "Cabinet" gold. The space at index 4 keeps its default colour.
        title.setSpan(new android.text.style.ForegroundColorSpan(0xFFFFFFFF), 0, 4, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new android.text.style.ForegroundColorSpan(0xFFF5CF61), 5, 12, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        brand.setText(title);
        appToolbar.setNavigationIcon(R.drawable.appearance_menu_gold);
        appToolbar.setNavigationContentDescription("منوی برنامه");
        appToolbar.setNavigationOnClickListener(v -> showHomeMenu(appToolbar));
        // The callback sums both counts. For example, 2 sent and 3 received show the badge with 5.
        // A total of 0 hides it with GONE and clears the text.
        orderCounts = new OrderCounts(this, (sent, received) -> {
            TextView badge = findViewById(R.id.workshop_badge);
            int total = sent + received;
            badge.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            badge.setText(total > 0 ? "سفارش جدید / تغییر وضعیت: " + total : "");
        });
        // Called last, so any pending order navigation runs once the market and counters exist.
        OrderNavigation.openPending(this);
    }

    /**
     * Triggers a count refresh. It does nothing when onCreate stopped early and orderCounts is
     * null.
     */
    public void Getrecivenumber(){
        if (orderCounts != null) orderCounts.refresh();
    }

    /**
     * INVISIBLE keeps the badge's layout space. Values above 99 show a capped label, while the
     * content description keeps the raw number; for example, 150 is read as 150.
     */
    private void showOrderBadge(int id, int value, String label) {
        TextView badge = findViewById(id);
        badge.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        badge.setText(value > 99 ? "۹۹+" : value > 0 ? String.valueOf(value) : "");
        badge.setContentDescription(value + " " + label);
    }

    @Override
    protected void onResume() {
        super.onResume();
        designActive = true;
        if (market != null) market.resume();
        if (orderCounts != null) orderCounts.resume();
        if (updateChecker != null) updateChecker.resume();
        // Only the banner refreshes here; it has no matching pause call.
        if (homePromoBannerController != null) homePromoBannerController.refresh();
    }

    @Override
    protected void onPause() {
        if (market != null) market.pause();
        designActive = false;
        // Cancelling the tagged request stops its callbacks from running. Resetting designChecking
        // afterwards lets the next resume start a fresh check.
        if (designQueue != null) designQueue.cancelAll("cabinet-availability");
        designChecking = false;
        if (orderCounts != null) orderCounts.pause();
        if (updateChecker != null) updateChecker.pause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that first
        // created the activity.
        setIntent(intent);
        OrderNavigation.capture(this, intent);
        OrderNavigation.openPending(this);
        Getrecivenumber();
    }
    /**
     * Static reference to the running home screen. It is null before a successful onCreate and
     * after destruction.
     */
    public static start instance = null;
    public static start getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        if (orderCounts != null) orderCounts.pause();
        if (updateChecker != null) updateChecker.destroy();
        if (designQueue != null) designQueue.stop();
        if (market != null) market.destroy();
        // Cleared only if it still points here, so a newer instance that already replaced it is
        // not wiped out.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Converts dp to pixels with rounding. For example, at density 2.75, 7 dp is 19.25, which
     * rounds to 19 px.
     */
    private int menuDp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * PopupMenu is used only to inflate the menu resource and is never shown. Its visible items
     * become rows in a right-to-left PopupWindow.
     */
    private void showHomeMenu(Toolbar toolbar) {
        PopupMenu popupMenu = new PopupMenu(this, toolbar);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        content.setPadding(menuDp(7), menuDp(7), menuDp(7), menuDp(7));
        content.setBackgroundResource(R.drawable.appearance_card);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        // The popup is 280 dp wide but capped at screen width minus 16 dp. At density 1 on a 290
        // px screen, min(280, 274) gives 274.
        int width = Math.min(menuDp(280), getResources().getDisplayMetrics().widthPixels - menuDp(16));
        // A focusable popup with outside touch enabled closes on taps outside it and on back.
        PopupWindow popup = new PopupWindow(scrollView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(getDrawable(R.drawable.appearance_card));
        popup.setOutsideTouchable(true);
        popup.setElevation(menuDp(8));
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items get no row.
            if (!item.isVisible()) continue;
            TextView row = new TextView(this);
            row.setText(item.getTitle());
            row.setTextSize(15);
            row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.setMinHeight(menuDp(46));
            row.setPadding(menuDp(12), menuDp(6), menuDp(12), menuDp(6));
            // The sign-out row is drawn in red, and the subscription row gets the soft background.
            row.setTextColor(item.getItemId() == R.id.sign_out ? 0xFFB93830 : 0xFF202530);
            row.setBackgroundResource(item.getItemId() == R.id.buy_subscription ? R.drawable.appearance_soft : R.drawable.appearance_card);
            row.setEnabled(item.isEnabled());
            row.setFocusable(true);
            // The popup is dismissed first, then the item is routed through onOptionsItemSelected,
            // so popup taps share the normal menu handling.
            row.setOnClickListener(v -> {
                popup.dismiss();
                onOptionsItemSelected(item);
            });
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            content.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        popup.showAsDropDown(toolbar, menuDp(8), 0, Gravity.LEFT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Subscription and sign-out return true directly. The other cases break and fall through
        // to the superclass result.
        switch (item.getItemId()) {
            case R.id.buy_subscription:
                startActivity(new Intent(this, SubscriptionActivity.class));
                return true;
            case R.id.downloadpc:
                // Opens the download page with an ACTION_VIEW intent, handled by whatever app
                // handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/download")));
                break;
            case R.id.learn:
                HelpActivity.open(this, "all");
                break;
            case R.id.editregistry:
                Intent edit1 = new Intent(this, register2.class);
                startActivity(edit1);
                break;
            case R.id.sign_out:
                // Sign-out requires confirmation. The negative button has no listener, so it only
                // closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("از حساب خارج می‌شوید؟")
                        .setNegativeButton("انصراف", null)
                        .setPositiveButton("خروج", (d, w) -> {
                            SignOut.clear(getApplicationContext());
                            Intent main = new Intent(this, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot
                            // return to the signed-in screens.
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(main);
                            finish();
                        }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void searchastart(View view) {
        // Order counts are refreshed before leaving the screen.
        Getrecivenumber();
        Intent intent = new Intent(getApplicationContext(), personsearch.class);
        startActivity(intent);

    }
    public void sendstart (View view) {
        Getrecivenumber();
        Intent intent = new Intent(getApplicationContext(), ssend.class);
        startActivity(intent);

    }


    /**
     * The view argument is unused. Both the nav button and any other caller open the workshop
     * screen.
     */
    public void cutt(View view) {

        startActivity(new Intent(this, WorkshopActivity.class));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is forwarded; the market handles permission results by that code.
        if (market != null) market.permissionResult(requestCode);
    }

    public void recivestart(View view) {
        Getrecivenumber();
        Intent intent = new Intent(getApplicationContext(), srecive.class);
        startActivity(intent);
    }
    public void test() {
    }


}
