/*
 * Home screen activity that runs after login: it sends users without a session or with an
 * unfinished profile to other screens, and otherwise hosts the main fragment area, a toolbar with
 * a custom popup menu, and unread-order badges. onCreate wires the helpers (update checker, promo
 * banner, order counts, push, a Volley queue). onResume and onPause start and stop those helpers
 * and the design-availability check. Menu choices from the popup go through onOptionsItemSelected,
 * the same path as a standard options menu. A static instance field exposes the live activity to
 * other code.
 */
package com.example;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.HelpActivity;
import com.example.asankabinet.MainActivity;
import com.example.asankabinet.R;
import com.example.asankabinet.auth.SignOut;
import com.example.asankabinet.cabinetai.CabinetAiActivity;
import com.example.asankabinet.cut;
import com.example.asankabinet.cutAdapter;
import com.example.asankabinet.cutModel;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.map;
import com.example.asankabinet.orders.OrderCounts;
import com.example.asankabinet.orders.OrderNavigation;
import com.example.asankabinet.personsearch;
import com.example.asankabinet.push.PushManager;
import com.example.asankabinet.register2;
import com.example.asankabinet.srecive;
import com.example.asankabinet.ssend;
import com.example.asankabinet.subscription.SubscriptionActivity;
import com.example.asankabinet.ui.SafeScreen;
import com.example.asankabinet.update.HomePromoBannerController;
import com.example.asankabinet.update.UpdateChecker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class start extends AppCompatActivity {
    public FragmentTransaction fragmentTransaction;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this object, so it is
     * null before setup and after teardown.
     */
    public static start instance;
    public SharedPreferences shPref;
    Fragment fragment = new cut();
    FragmentManager fragmentManager;
    FrameLayout frameLayout;
    TabLayout tabLayout;
    TextView pishfarzzzz;
    LayoutInflater inflater;
    ViewGroup containerd;
    List<cutModel> postList = new ArrayList<>();
    List<cutModel> filterList = new ArrayList<>();
    cutAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog dialog;
    private UpdateChecker updateChecker;
    private RequestQueue designQueue;
    /**
     * designActive is true only between onResume and onPause; designChecking marks an availability
     * request in flight so repeated taps send no duplicate requests.
     */
    private boolean designActive, designChecking;
    private OrderCounts orderCounts;

    private HomePromoBannerController homePromoBannerController;

    private void openDesign() {
        // The guard passes only while resumed, after onCreate has built the queue, and with no
        // check pending, so a second tap during a slow request is ignored.
        if (!designActive || designQueue == null || designChecking) return;
        designChecking = true;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiConfig.base("cabinet_ai/availability.php"), null,
                response -> {
                    designChecking = false;
                    // The response can arrive after the user leaves or while the activity is
                    // finishing, so the state is checked again before starting an activity or
                    // showing a toast.
                    if (!designActive || isFinishing()) return;
                    // Both flags must be true; a missing key counts as false, so a malformed reply
                    // shows the unavailable message.
                    if (response.optBoolean("ok", false) && response.optBoolean("enabled", false)) {
                        startActivity(new Intent(this, CabinetAiActivity.class));
                    } else {
                        Toast.makeText(this, "طراحی فعلاً در دسترس نیست.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    designChecking = false;
                    if (!designActive || isFinishing()) return;
                    Toast.makeText(this, "ارتباط با سرویس طراحی برقرار نشد؛ دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every availability request carries the stored session's authorization headers.
                return SessionStore.authorizationHeader(start.this);
            }

        };
        // The tag lets onPause cancel exactly this request with cancelAll.
        request.setTag("cabinet-availability");
        request.setShouldCache(false);
        // An 8000 ms timeout with zero retries and a multiplier of 1 means one attempt, failing to
        // the error toast after about eight seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1f));
        designQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the login and profile gates, so the incoming intent is captured even
        // when this activity redirects and finishes right away.
        OrderNavigation.capture(this, getIntent());
        if (!SessionStore.hasLogin(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // The extra asks the profile screen to come back to home after saving, because this
        // activity finishes here.
        if (SessionStore.needsProfileCompletion(this)) {
            Intent intent = new Intent(this, register2.class);
            intent.putExtra("launch_home_after_save", true);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        SafeScreen.apply(this, findViewById(R.id.start_root));
        updateChecker = new UpdateChecker(this);
        homePromoBannerController = new HomePromoBannerController(this, findViewById(R.id.business_intro_banner));
        homePromoBannerController.bind();
        designQueue = Volley.newRequestQueue(getApplicationContext());
        findViewById(R.id.open_cabinet_ai).setOnClickListener(view -> openDesign());
        PushManager.start(this);

        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

        // The default workshop phone and name come from MyPref, with placeholder defaults when
        // they were never saved.
        String pishfarzf = shPref.getString("pishfarzf", "09000000000");
        String shopnamef = shPref.getString("shopnamef", "کارگاه نمونه");

        pishfarzzzz = findViewById(R.id.pishfarzshow);
        pishfarzzzz.setText("   کارگاه پیش فرض:   " + shopnamef + "     " + pishfarzf + "        ");
        // The selected state is what a marquee-ellipsized TextView needs before it scrolls its
        // text.
        pishfarzzzz.setSelected(true);
        frameLayout = findViewById(R.id.frameLayout);
        fragmentManager = getSupportFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();
        // The list fragment is installed on a fresh start, or after recreation when the restored
        // fragment is the map, so recreation never leaves the map showing.
        if (savedInstanceState == null ||
                fragmentManager.findFragmentById(R.id.frameLayout) instanceof map) {
            fragment = new cut();
            fragmentManager.beginTransaction()
                    .replace(R.id.frameLayout, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        instance = this;

        Toolbar appToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView appearanceBrand = findViewById(R.id.appearance_brand);
        SpannableString styledBrand = new SpannableString("Asan Cabinet");
        // Characters 0 to 4 cover "Asan" and characters 5 to 12 cover "Cabinet", so the two words
        // get different colours and the space at index 4 gets none.
        styledBrand.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledBrand.setSpan(new ForegroundColorSpan(0xFFF5CF61), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appearanceBrand.setText(styledBrand);
        appToolbar.setNavigationIcon(R.drawable.appearance_menu_gold);
        appToolbar.setNavigationContentDescription("منوی برنامه");
        appToolbar.setNavigationOnClickListener(menuView -> showHomeMenu(appToolbar));
        // The callback gets the inbox and outbox counts and updates the received and sent badges.
        orderCounts = new OrderCounts(this, (inbox, outbox) -> {
            showOrderBadge(R.id.numberrecive, inbox,
                    "سفارش دریافتی دیده‌نشده");
            showOrderBadge(R.id.numbersent, outbox,
                    "سفارش ارسالی با تغییر وضعیت دیده‌نشده");
        });
        OrderNavigation.openPending(this);
    }

    /**
     * Every order screen launcher and onNewIntent call this, so the badges are refreshed whenever
     * the user moves toward orders.
     */
    public void Getrecivenumber() {
        if (orderCounts != null) orderCounts.refresh();
    }

    private void showOrderBadge(int id, int count, String label) {
        TextView badge = findViewById(id);
        badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        // The count is capped for display: 7 shows as 7, 150 shows the capped label, and 0 shows
        // empty text with the badge invisible but still taking space.
        badge.setText(count > 99 ? "۹۹+" : count > 0 ? String.valueOf(count) : "");
        // The content description always includes the raw count, so screen readers hear the exact
        // number even when the visible text is capped.
        badge.setContentDescription(count + " " + label);
    }

    @Override
    protected void onResume() {
        super.onResume();
        designActive = true;
        // The label is rebuilt on every resume because the default workshop may have changed on
        // another screen; the null checks cover onCreate returning early before these fields were
        // set.
        if (pishfarzzzz != null && shPref != null) {
            pishfarzzzz.setText("کارگاه پیش\u200cفرض: "
                    + shPref.getString("shopnamef", "کارگاه نمونه")
                    + "   " + shPref.getString("pishfarzf", "09000000000"));
        }
        if (orderCounts != null) orderCounts.resume();
        if (updateChecker != null) updateChecker.resume();
        if (homePromoBannerController != null) homePromoBannerController.refresh();
    }

    @Override
    protected void onPause() {
        // Clearing designActive before cancelling makes any callback that still runs return
        // without acting. designChecking is reset so the next openDesign after resume is not
        // blocked.
        designActive = false;
        if (designQueue != null) designQueue.cancelAll("cabinet-availability");
        designChecking = false;
        if (orderCounts != null) orderCounts.pause();
        if (updateChecker != null) updateChecker.pause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see it. It then goes
        // through the same capture and open steps as in onCreate.
        setIntent(intent);
        OrderNavigation.capture(this, intent);
        OrderNavigation.openPending(this);
        Getrecivenumber();
    }

    public static start getInstance() {
        return instance; // Return the instance
    }

    @Override
    protected void onDestroy() {
        // Each helper is null-checked because onCreate may have finished early, before any of them
        // existed.
        if (orderCounts != null) orderCounts.pause();
        if (updateChecker != null) updateChecker.destroy();
        if (designQueue != null) designQueue.stop();
        // Clearing only when the field still points here keeps a newer instance, already stored,
        // from being wiped.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private int menuDp(float value) {
        // Converts dp to pixels with the screen density: 7 dp at density 3 gives 21 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // Builds a custom popup from the visible items of the options menu.
    private void showHomeMenu(Toolbar anchor) {
        // The PopupMenu is never shown; it only inflates the menu resource so its items can be
        // read and redrawn as custom rows.
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        panel.setPadding(menuDp(7), menuDp(7), menuDp(7), menuDp(7));
        panel.setBackgroundResource(R.drawable.appearance_card);
        android.widget.ScrollView scroller = new android.widget.ScrollView(this);
        scroller.addView(panel);
        // The width is 280 dp, shrunk to leave 16 dp on narrow screens: at density 2 on a 600 px
        // screen, min(560, 568) gives 560 px.
        int width = Math.min(menuDp(280), getResources().getDisplayMetrics().widthPixels - menuDp(16));
        PopupWindow menuWindow = new PopupWindow(scroller, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        menuWindow.setBackgroundDrawable(getDrawable(R.drawable.appearance_card));
        menuWindow.setOutsideTouchable(true);
        menuWindow.setElevation(menuDp(8));
        menuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        android.view.Menu items = popupMenu.getMenu();
        for (int index = 0; index < items.size(); index++) {
            MenuItem source = items.getItem(index);
            // Items hidden in the menu resource get no row, so visibility set there controls what
            // the popup shows.
            if (!source.isVisible()) continue;
            TextView row = new TextView(this);
            row.setText(source.getTitle());
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            row.setMinHeight(menuDp(46));
            row.setPadding(menuDp(12), menuDp(6), menuDp(12), menuDp(6));
            // Only the sign-out row uses the distinct text colour, and only the subscription row
            // uses the soft background.
            row.setTextColor(source.getItemId() == R.id.sign_out ? 0xFFB93830 : 0xFF202530);
            row.setBackgroundResource(
                    source.getItemId() == R.id.buy_subscription ? R.drawable.appearance_soft : R.drawable.appearance_card);
            row.setEnabled(source.isEnabled());
            row.setFocusable(true);
            row.setOnClickListener(item -> {
                menuWindow.dismiss();
                // Dismisses first, then sends the original MenuItem through onOptionsItemSelected,
                // so popup rows and a standard menu share one handler.
                onOptionsItemSelected(source);
            });
            panel.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        menuWindow.showAsDropDown(anchor, menuDp(8), 0, Gravity.LEFT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the toolbar from showing the standard options menu; the navigation
        // icon opens showHomeMenu instead.
        return false;
    }

    // in this method i'm going to redirect to other activities

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that break fall through to the superclass result; subscription and sign-out return
        // true directly.
        switch (item.getItemId()) {
            case R.id.downloadpc:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/download")));
                break;
            case R.id.buy_subscription:
                startActivity(new Intent(this, SubscriptionActivity.class));
                return true;
            case R.id.editregistry:
                Intent intent2 = new Intent(this, register2.class);
                startActivity(intent2);
                break;
            case R.id.learn:
                HelpActivity.open(this, "all");
                break;
            case R.id.sign_out:
                new AlertDialog.Builder(this)
                .setMessage("از حساب خارج می‌شوید؟")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("خروج", (dialog, which) -> {
                    // Credentials are cleared before the login screen starts, and the new-task and
                    // clear-task flags remove every activity in the task, so back cannot return to
                    // a signed-in screen.
                    SignOut.clear(getApplicationContext());
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                })
                .show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void cutt(View view) {
        // A new list fragment replaces whatever the container holds, even when it is already the
        // list, so each tap rebuilds it.
        fragment = new cut();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

    }

    /**
     * The View parameter gives this the signature of a layout click handler; the counts refresh
     * before the received-orders screen opens.
     */
    public void recivestart(View view) {
        Getrecivenumber();
        Intent intent2 = new Intent(this, srecive.class);
        startActivity(intent2);

    }

    /**
     * Same pattern as recivestart, for the sent-orders screen.
     */
    public void sendstart(View view) {
        Getrecivenumber();
        Intent intent2 = new Intent(this, ssend.class);
        startActivity(intent2);

    }

    /**
     * Same pattern, for the person search screen.
     */
    public void searchastart(View view) {
        Getrecivenumber();
        Intent in = new Intent(this, personsearch.class);
        startActivity(in);


    }


    public void test() {
    }

}
