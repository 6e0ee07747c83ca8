/*
 * Tests the market showcase that MarketHome builds into a given LinearLayout, the two choosers in
 * MarketUi, and the market order notification, all under Robolectric against the inherited
 * server's storefront data. Most steps change something and then wait until the showcase's queue
 * and both of its order clients have no reply pending. After that the visible text is checked.
 * Tests that create a MarketHome end by destroying it.
 */
package com.example.asankabinet.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.R;
import com.example.asankabinet.cabinetai.CabinetAiActivity;
import com.example.standin.StorefrontStore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The showcase on the home screen, the choosers and the market-order push against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketShowcaseJobsTest extends MarketTest {
    /** Whether the showcase's own queue and its two order clients have no reply pending. */
    private static boolean quiet(MarketHome home) {
        // The two client fields are read by name from the MarketHome instance and passed on
        // together with it.
        return quiet(home, field(home, "orderClient"), field(home, "connectionClient"));
    }

    /** The next activity started of the class (others, such as a permission request, are passed over). */
    private static Intent started(Activity activity, Class<?> type) {
        // Skips intents without a component, such as a permission request, and intents for other
        // classes, and fails if none of the started intents matches.
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(intent);
        return intent;
    }

    private static void search(LinearLayout root, String text) {
        // The search box is the first child of the showcase's first row, and firing the search IME
        // action runs the query.
        EditText search = (EditText) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void showcaseTabsPagesFiltersNearbyAndSearch() throws Exception {
        StorefrontStore.Business mdf = server.storefront.businesses.get(21);
        // Adds products 211 to 215 to business 21, so the catalog has more than one page of 10
        // items.
        for (int i = 1; i <= 5; i++) server.storefront.product(210 + i, mdf, "صفحه کابینت " + i, 900000, 5, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        MarketHome home = new MarketHome(activity, root);
        home.resume();
        await(() -> quiet(home) && find(root, "ورق MDF سفید") != null);
        // The catalog tab shows a full page of 10 items; the 11th comes with the next page.
        ((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick();
        await(() -> quiet(home));
        assertNull(find(root, "اتاق دو تخته"));
        click(root, "نمایش موارد بیشتر");
        await(() -> quiet(home) && find(root, "اتاق دو تخته") != null);

        // Nearby hardware shops: nothing without a location, their items once a fix is known.
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        View sheet = window(awaitDialog("اعمال فیلتر"));
        click(sheet, "نزدیک‌ترین‌ها");
        // Selects the fourth spinner entry before applying the nearest filter.
        first(sheet, Spinner.class).setSelection(3);
        click(sheet, "اعمال فیلتر");
        await(() -> quiet(home));
        // With no location known, the nearest filter shows no hardware items.
        assertNull(find(root, "لولا آرام‌بند"));
        // Grants coarse location, enables the network provider and feeds it a fix, and refresh()
        // then reloads the list with that position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location isfahan = new Location(LocationManager.NETWORK_PROVIDER);
        isfahan.setLatitude(32.65);
        isfahan.setLongitude(51.67);
        isfahan.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(isfahan);
        home.refresh();
        await(() -> quiet(home) && find(root, "لولا آرام‌بند") != null);
        // Under the nearby filter with this fix, the MDF tile no longer appears.
        assertNull(find(root, "ورق MDF سفید"));

        search(root, "ریل");
        await(() -> quiet(home) && find(root, "ریل ساچمه‌ای") != null);
        // The search narrows the nearby list to matching items.
        assertNull(find(root, "لولا آرام‌بند"));
        home.destroy();
    }

    @Test
    public void connectedShowcaseShowsTheBadgeSnoozesTheIntroOpensADesignTogglesACardAndDisconnects() throws Exception {
        signIn();
        String user = "u" + mobile;
        // One unread request makes both the purchase count and the nav badge read 1.
        server.storefront.request(21, 201, "product", user).customerRead = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The header image and nav text carry the ids MarketHome updates in the activity, so they
        // must be in the content view before the showcase is created.
        LinearLayout screen = new LinearLayout(activity), root = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        ImageView header = new ImageView(activity);
        header.setId(R.id.home_connect_parvaz);
        TextView nav = new TextView(activity);
        nav.setId(R.id.home_nav_orders);
        screen.addView(header);
        screen.addView(nav);
        screen.addView(root);
        activity.setContentView(screen);
        MarketHome home = new MarketHome(activity, root);
        home.resume();
        click(window(awaitDialog("فعلاً نه")), "اتصال حساب");
        // A finished connect polls the unread count at once: wait for the connect and every reply
        // it set off (no fake-clock polls).
        await(() -> OrderClient.connected(activity) && quiet(home));
        assertNotNull(find(root, "خریدها: 1 • دریافتی: 0"));
        assertEquals("سفارش‌ها (1)", nav.getText().toString());
        // After the connect, the intro dialog appears, and snoozing it stores a remind-after time
        // more than 47 hours ahead.
        click(window(awaitDialog("بعداً یادآوری کن")), "بعداً یادآوری کن");
        assertTrue(activity.getSharedPreferences("cabinet_market_v1", Context.MODE_PRIVATE).getLong("parvaz_remind_after_v8", 0)
                > System.currentTimeMillis() + 47 * 3600_000L);
        // A pause and resume right after the snooze must not bring the intro back.
        home.pause();
        home.resume();
        await(() -> quiet(home));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The design tile's dialog starts CabinetAiActivity with the chosen style.
        tap(root, "طرح مدرن");
        ((AlertDialog) awaitDialog("طرح الهام‌بخش")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tool = started(activity, CabinetAiActivity.class);
        assertEquals("modern", tool.getStringExtra("inspiration_style"));

        // The first shop card (business 11), after its card_state came back.
        for (int id : new int[] {com.example.myapplication.R.id.pv5_layoutNearbyLikeAction,
                com.example.myapplication.R.id.pv5_layoutFollowerAction, com.example.myapplication.R.id.pv5_layoutNearbySaveAction}) {
            row(first(root, RecyclerView.class)).findViewById(id).performClick();
            await(() -> quiet(home));
        }
        StorefrontStore.Business shop = server.storefront.businesses.get(11);
        assertTrue(shop.likes.contains(user) && shop.followers.contains(user) && shop.saves.contains(user));

        // A hidden suggestion leaves the showcase and stays out after a reload; its undo brings it back.
        View tile = find(root, "ورق MDF سفید");
        while (tile.findViewById(com.example.myapplication.R.id.pv5_btnCatalogHide) == null) tile = (View) tile.getParent();
        tile.findViewById(com.example.myapplication.R.id.pv5_btnCatalogHide).performClick();
        await(() -> find(root, "ورق MDF سفید") == null);
        home.refresh();
        // Waiting for another tile to appear keeps the null check from passing before the reload
        // ends.
        await(() -> quiet(home) && find(root, "ورق MDF های‌گلاس") != null);
        assertNull(find(root, "ورق MDF سفید"));
        // The undo action is searched under the activity's content view, not the showcase root.
        click(activity.findViewById(android.R.id.content), "بازگردانی");
        await(() -> quiet(home) && find(root, "ورق MDF سفید") != null);

        // The header offers disconnecting both accounts, and afterwards its description asks the
        // user to connect.
        header.performClick();
        click(window(awaitDialog("قطع اتصال حساب‌ها")), "قطع اتصال حساب‌ها");
        assertFalse(OrderClient.connected(activity));
        assertEquals("پرواز متصل نیست؛ برای اتصال بزنید", header.getContentDescription().toString());
        await(() -> quiet(home));
        // Liking while disconnected opens CabinetOrdersActivity in connect-only mode, and the
        // earlier like stays in the store.
        row(first(root, RecyclerView.class)).findViewById(com.example.myapplication.R.id.pv5_layoutNearbyLikeAction).performClick();
        assertTrue(started(activity, CabinetOrdersActivity.class).getBooleanExtra("storefront_connect_only", false));
        assertTrue(shop.likes.contains(user));
        home.destroy();
    }

    @Test
    public void choosersRunTheChosenJob() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] chosen = {""};
        // Each label in the chooser runs its own callback, so the value in chosen shows which one
        // ran.
        MarketUi.market(activity, () -> chosen[0] = "products", () -> chosen[0] = "services", () -> chosen[0] = "shops",
                () -> chosen[0] = "makers", () -> chosen[0] = "business");
        click(window(ShadowDialog.getLatestDialog()), "کابینت‌سازان");
        assertEquals("makers", chosen[0]);
        MarketUi.orders(activity, () -> chosen[0] = "design", () -> chosen[0] = "material", () -> chosen[0] = "all",
                () -> chosen[0] = "received");
        click(window(ShadowDialog.getLatestDialog()), "سفارش‌های کالا و متریال");
        assertEquals("material", chosen[0]);
    }

    @Test
    public void marketOrderPushOpensThatOrder() throws Exception {
        signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = {null};
        // true forces the consent dialog, and choosing connect links the account before the push
        // arrives.
        AutoConnection.attempt(activity, new OrderClient(activity), true, ok -> result[0] = "ok", (m, c) -> result[0] = c);
        click(window(awaitDialog("فعلاً نه")), "اتصال حساب");
        await(() -> "ok".equals(result[0]));
        long id = server.storefront.request(31, 302, "product", "u" + mobile).id;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A push for the signed-in mobile posts a notification whose tap intent opens that order.
        CabinetMarketNotifications.show(app, Map.of("account_mobile", mobile, "cabinet_request_id", String.valueOf(id),
                "cabinet_role", "buyer", "cabinet_specialized", "1"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CabinetOrdersActivity screen = Robolectric.buildActivity(CabinetOrdersActivity.class, tap).setup().get();
        View root = screen.getWindow().getDecorView();
        await(() -> find(root, "سفارش شماره " + id) != null);
        assertTrue(find(root, "ریل ساچمه‌ای") != null);
        // A push for another mobile adds no notification, so the count stays at 1.
        CabinetMarketNotifications.show(app, Map.of("account_mobile", "09120000000", "cabinet_request_id", "5"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNull(find(root, "حساب پرواز متصل نیست"));
    }
}
