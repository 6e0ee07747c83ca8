/*
 * Lists orders the user has sent, as an OrderListActivity subclass that supplies the "sent"
 * direction. Its renderOrders override builds a sendModel for each JSON row and shows the rows
 * through a new sendAdapter. A static instance lets the adapter's delete button reach the live
 * activity, which forwards the order id to the inherited mutateOrder.
 */
package com.example.asankabinet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.orders.OrderListActivity;
import com.example.asankabinet.ui.SafeScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ssend extends OrderListActivity {


    public static ssend instance;
    private RecyclerView recyclerView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ordersReady is false, the layout, list and instance are skipped.
        if (!ordersReady) return;
        setContentView(R.layout.activity_ssend);
        SafeScreen.apply(this, findViewById(R.id.appearance_sent_root));
        recyclerView4 = findViewById(R.id.recyclerview4);
        recyclerView4.setLayoutManager(new LinearLayoutManager(this));
        instance = this;
    }

    @Override
    protected String orderDirection() { return "sent"; }

    @Override
    protected void renderOrders(JSONArray rows) throws Exception {
        List<sendModel> fresh = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // shopnamef and mobilepishfarz fill the shop fields. kind, idsend and state use
            // getString and throw on a missing key, while the others default to empty text.
            fresh.add(new sendModel(row.getString("kind"), row.getString("kind"),
                    row.optString("shopnamef"), row.optString("mobilepishfarz"),
                    row.optString("nameproject"), row.getString("idsend"),
                    row.optString("date2") + "  " + row.optString("hourse"), row.getString("state"), row.optBoolean("can_delete", false)));
        }
        // Scroll state is saved before the new adapter resets the list and restored afterwards.
        Parcelable scroll = recyclerView4.getLayoutManager().onSaveInstanceState();
        recyclerView4.setAdapter(new sendAdapter(this, fresh));
        if (scroll != null) recyclerView4.getLayoutManager().onRestoreInstanceState(scroll);
    }
    public static ssend getInstance() {
        return instance;
    }
    public void deletesend(String numbersend) { mutateOrder("delete.php", numbersend, null); }

    public void syncsendconnectt(View view) {
        refreshOrders();
    }


    public void backbuuttonsend(View view) {
        this.finish();
    }

    public void learnnsend(View view) {
        HelpActivity.open(this, "send");

    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still refers to this activity, so a newer ssend is not
        // unset.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
