package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.example.asankabinet.StandInTest;
import com.example.standin.BackendStandIn;
import com.example.standin.CutOrderStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the Cut Master job tests: a new account signed in (its session stored as the app stores
 * it) that owns one cut order of five parts in the stand-in's order store.
 */
public abstract class CutMasterStandInTest extends StandInTest {
    protected String mobile;
    protected CutOrderStore.Order order;

    @Before
    public void signInWithAnOrder() {
        mobile = newMobile();
        BackendStandIn.Session session = server.open(server.account(mobile));
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("mobile", mobile)
                .putString("access_token", session.token).putLong("session_expires_at", session.expiresAt).commit();
        order = CutOrderStore.of(server).create(mobile + "001", mobile);
        order.fields.put("nameproject", "کابینت آشپزخانه");
        order.fields.put("dimansionsheet", "280*207");
        order.fields.put("sheet_unit", "cm");
        order.fields.put("sheet", "MDF");
        order.fields.put("ticknesssheet", "16");
        order.fields.put("ticknessedge", "2");
        part("72", "56", "4", "1");
        part("60", "56", "2", "1");
        part("71.6", "39.6", "4", "0");
        part("180", "30", "1", "0");
        part("120", "90", "3", "1");
    }

    private void part(String len, String wid, String num, String turn) {
        Map<String, String> p = new HashMap<>();
        String id = String.valueOf(order.parts.size() + 1);
        p.put("id", id);
        p.put("len", len);
        p.put("wid", wid);
        p.put("num", num);
        p.put("dimension_unit", "cm");
        p.put("trun", turn);
        for (String key : new String[] {"gazor", "sl1", "sl2", "sw1", "sw2"}) p.put(key, "0");
        order.parts.put(id, p);
    }

    protected Intent intent(Class<?> screen) {
        return new Intent(app, screen).putExtra("project_id", order.id)
                .putExtra("project_name", order.fields.get("nameproject"));
    }

    /** Runs the output gate: the Parvaz promo shown to non-subscribers closes when its countdown ends. */
    protected static void passOutputGate() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    /** The document picker a screen opened for its output. */
    protected static Intent picker(Activity screen, String type) throws InterruptedException {
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals(type, picker.getType());
        return picker;
    }

    /** Answers the picker with a new file and gives what the screen wrote there once its toast says so. */
    protected static String save(Activity screen, Intent picker, String toast) throws Exception {
        File file = File.createTempFile("output", ".pdf");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
