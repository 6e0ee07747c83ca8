package com.example.asankabinet.cutmaster;

import android.content.Context;
import android.content.Intent;

import com.example.asankabinet.StandInTest;
import com.example.standin.BackendStandIn;
import com.example.standin.CutOrderStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;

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
}
