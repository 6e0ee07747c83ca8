/*
 * Lists orders the user has received, as an OrderListActivity subclass that supplies the
 * "received" direction and turns each JSON row into a reciveModel for reciveAdapter.
 * openReceivedOrder imports kind-1 orders through a POST to the import_received.php endpoint and
 * then opens CutMasterActivity. Other kinds get a dialog that offers a download page in the
 * browser. State updates and deletes go through the inherited mutateOrder, and a static instance
 * lets other classes reach the live activity. Requests carry this activity as their tag so
 * onDestroy can cancel them, and onPause closes any open progress dialog.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.cutmaster.CutMasterActivity;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.orders.OrderListActivity;
import com.example.asankabinet.ui.SafeScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class srecive extends OrderListActivity {

    public static srecive instance;
    reciveAdapter adapter;
    RecyclerView recyclerView5;
    List<reciveModel> reciveList = new ArrayList<>();
    private ProgressDialog importDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ordersReady comes from OrderListActivity; when it is false, onCreate stops before the
        // layout and instance are set.
        if (!ordersReady) return;
        setContentView(R.layout.activity_srecive);
        SafeScreen.apply(this, findViewById(R.id.receive_root));

        recyclerView5 = findViewById(R.id.recyclerview5);
        recyclerView5.setLayoutManager(new LinearLayoutManager(this));
        // The instance is published last, so callers only reach an activity whose RecyclerView
        // already has its layout manager.
        instance = this;
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // After finishing, this refreshes the received count on the start screen if that screen is
        // still alive.
        if (start.getInstance() != null)
            start.getInstance().Getrecivenumber();
    }

    public static srecive getInstance() {
        return instance;
    }

    @Override
    protected String orderDirection() { return "received"; }

    @Override
    protected void renderOrders(JSONArray rows) throws Exception {
        // kind, idsend and state use getString, so a missing key throws and aborts the whole
        // render; the other keys default to empty text. For example, mobilemine "123" with name
        // "X" gives the shop label "123(X)". Date and hour are joined with two spaces.
        List<reciveModel> fresh = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            fresh.add(new reciveModel(row.getString("kind"), row.getString("kind"),
                    row.optString("mobilemine") + "(" + row.optString("name", "") + ")", row.optString("mobilemine"),
                    row.optString("nameproject"), row.getString("idsend"),
                    row.optString("date2") + "  " + row.optString("hourse"), row.getString("state"), row.optString("id"), row.optBoolean("can_delete", false)));
        }
        reciveList = fresh;
        adapter = new reciveAdapter(this, reciveList);
        // A new adapter resets scrolling, so the layout manager's state is saved before setAdapter
        // and restored after, keeping the user's place across refreshes.
        Parcelable scroll = recyclerView5.getLayoutManager().onSaveInstanceState();
        recyclerView5.setAdapter(adapter);
        if (scroll != null) recyclerView5.getLayoutManager().onRestoreInstanceState(scroll);
   }
    public void openReceivedOrder(reciveModel item) {
        if (item == null) return;
        // Only kind "1" is imported; every other kind, including null, falls through to the
        // dialog.
        if ("1".equals(item.getKindggc())) {
            importCutOrder(item.getNumberprojeggc());
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("سفارش مونتاژ")
                .setMessage("برای دریافت سفارش مونتاژ، نسخهٔ دسکتاپ آسان کابینت را از سایت آریا نمونه دانلود کنید.")
                .setPositiveButton("دانلود نسخه دسکتاپ", (dialog, which) -> openDesktopDownload())
                .setNegativeButton("بستن", null)
                .show();
    }

    private void importCutOrder(String orderId) {
        // Repeat taps are ignored while an import dialog is showing.
        if (importDialog != null && importDialog.isShowing()) return;
        // The callbacks keep their own reference, since onPause clears the field.
        ProgressDialog dialog = new ProgressDialog(this);
        importDialog = dialog;
        dialog.setMessage("در حال آماده\u200cسازی سفارش برای کات مستر...");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.cutmaster("import_received.php"), response -> {
            // Each callback dismisses its captured dialog first, so the dialog closes on every
            // outcome even after onPause has nulled the field.
            dialog.dismiss();
            try {
                JSONObject result = new JSONObject(response);
                if (!result.optBoolean("ok", false)) {
                    // When ok is false, the message assembly_only sends the user to the download
                    // page and any other failure shows a toast.
                    if ("assembly_only".equals(result.optString("message"))) openDesktopDownload();
                    else Toast.makeText(this, "ورود به کات مستر انجام نشد.", Toast.LENGTH_LONG).show();
                    return;
                }
                // new_revision only adds a toast with the server message; the import then
                // continues normally.
                if (result.optBoolean("new_revision", false)) {
                    Toast.makeText(this, result.optString("message"), Toast.LENGTH_LONG).show();
                }
                String projectId = result.optString("project_id", "");
                if (projectId.isEmpty()) {
                    Toast.makeText(this, "شناسه پروژه نامعتبر است.", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(CutMasterActivity.createIntent(this, projectId, result.optString("project_name", "")));
            } catch (Exception e) {
                // Any parse failure lands here, including a response that is not JSON.
                Toast.makeText(this, "پاسخ سرور معتبر نیست.", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            dialog.dismiss();
            Toast.makeText(this, "ارتباط با سرور برقرار نشد.", Toast.LENGTH_LONG).show();
        }) {
            @Override protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("idsend", orderId);
                return params;
            }
            @Override public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(srecive.this);
            }
        };
        // A 20-second timeout with zero retries keeps a slow import POST from being sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The tag lets onDestroy's cancel(this) drop the request if the activity goes away first.
        request.setTag(this);
        ApiClient.get(this).add(request);
    }

    private void openDesktopDownload() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/download"));
        try { startActivity(intent); }
        catch (ActivityNotFoundException e) { Toast.makeText(this, "مرورگری برای بازکردن سایت پیدا نشد", Toast.LENGTH_LONG).show(); }
    }

    /**
     * Both calls delegate to mutateOrder with an endpoint name; delete passes null where
     * updatestate passes the new state.
     */
    public void updatestate(String numbersend, String stated){mutateOrder("update_state.php", numbersend, stated);}
    public void deletesend(String numbersend) { mutateOrder("delete.php", numbersend, null); }


    public void syncreciveconnectt(View view) {
        refreshOrders();
    }


    public void backbuuttonrecive(View view) {
        this.finish();
        if (start.getInstance() != null)
            start.getInstance().Getrecivenumber();
    }


    public void learnnrecive(View view) {
        HelpActivity.open(this, "receive");

    }

    @Override
    protected void onPause() {
        // The dialog is dismissed when the activity leaves the foreground; the request keeps
        // running, and its callbacks dismiss their own reference.
        if (importDialog != null && importDialog.isShowing()) importDialog.dismiss();
        importDialog = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only while it still points here, so a newer instance that replaced
        // it is left intact.
        if (instance == this) instance = null;
        ApiClient.get(this).cancel(this);
        super.onDestroy();
    }
}
