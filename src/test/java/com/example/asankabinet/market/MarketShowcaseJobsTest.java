package com.example.asankabinet.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.cabinetai.CabinetAiActivity;

import java.util.Map;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The showcase on the home screen, the choosers and the market-order push against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketShowcaseJobsTest extends MarketTest {
    @Test
    public void choosersRunTheChosenJob() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] chosen = {""};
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
        AutoConnection.attempt(activity, new OrderClient(activity), true, ok -> result[0] = "ok", (m, c) -> result[0] = c);
        click(window(awaitDialog("فعلاً نه")), "اتصال حساب");
        await(() -> "ok".equals(result[0]));
        long id = server.storefront.request(31, 302, "product", "u" + mobile).id;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CabinetMarketNotifications.show(app, Map.of("account_mobile", mobile, "cabinet_request_id", String.valueOf(id),
                "cabinet_role", "buyer", "cabinet_specialized", "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CabinetOrdersActivity screen = Robolectric.buildActivity(CabinetOrdersActivity.class, tap).setup().get();
        View root = screen.getWindow().getDecorView();
        await(() -> find(root, "سفارش شماره " + id) != null);
        assertTrue(find(root, "ریل ساچمه‌ای") != null);
        CabinetMarketNotifications.show(app, Map.of("account_mobile", "09120000000", "cabinet_request_id", "5"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNull(find(root, "حساب پرواز متصل نیست"));
    }
}
