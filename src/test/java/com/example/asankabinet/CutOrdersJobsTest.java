package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.cutmaster.CutMasterActivity;
import com.example.standin.BackendStandIn;
import com.example.standin.CutOrderStore;
import com.example.standin.OrderStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cut-order jobs of the `cut` fragment in WorkshopActivity (Home → برش), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CutOrdersJobsTest extends StandInTest {
    private String mobile;
    private BackendStandIn.Session session;
    private WorkshopActivity screen;
    private RecyclerView list;
    /**
     * Counts orders created in this test and feeds the ids built in order().
     */
    private int orders;

    /** A new account signed in the way the launcher leaves the prefs. */
    @Before
    public void signIn() {
        // A new mobile per test keeps orders left on the shared server by other tests out of
        // mine() and out of the list.
        mobile = newMobile();
        session = server.open(server.account(mobile));
        // Clearing this file drops any pending_project_id from an earlier test, which the create
        // test would otherwise pick up.
        app.getSharedPreferences("cut_create_state", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().putString("mobile", mobile)
                .putString("access_token", session.token).putLong("session_expires_at", session.expiresAt)
                .putBoolean("profile_complete", true).commit();
    }

    /** An order stored on the stand-in. */
    private CutOrderStore.Order order(String owner, String name) {
        // The id is owner + (100 + count), so the first order for mobile M is "M101" and the
        // second "M102".
        CutOrderStore.Order order = CutOrderStore.of(server).create(owner + (100 + ++orders), owner);
        // These header values are what the edit test expects to see loaded, with "280*210" at
        // dimension spinner position 3 and this ferez value at position 1.
        order.fields.put("nameproject", name);
        order.fields.put("sheet", "MDF");
        order.fields.put("edge", "PVC");
        order.fields.put("detail", "");
        order.fields.put("dimansionsheet", "280*210");
        order.fields.put("ticknesssheet", "20mm");
        order.fields.put("ticknessedge", "1mm");
        order.fields.put("ferez", "انجام نشود");
        return order;
    }

    private List<CutOrderStore.Order> mine() {
        // The store's values are copied first, so removing other owners' orders does not touch the
        // store.
        List<CutOrderStore.Order> all = new ArrayList<>(CutOrderStore.of(server).orders.values());
        all.removeIf(order -> !order.mobile.equals(mobile));
        return all;
    }

    private void open(int rows) throws InterruptedException {
        screen = Robolectric.buildActivity(WorkshopActivity.class).setup().get();
        list = screen.findViewById(R.id.recyclerview);
        awaitRows(rows);
    }

    private void awaitRows(int rows) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so the wait
        // also needs the last row. For zero rows only the count is checked.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null));
    }

    private View row(int position, int id) {
        // This throws NullPointerException if the row is not laid out, so call it only after
        // awaitRows.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a newer toast replaces an older one before it can
        // match.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsMyOrdersWithPieceCountAndLockAndFiltersByName() throws Exception {
        // Kitchen gets one part with num 3, and a sent order in state "2" locks it. The other
        // owner's order must not appear, which leaves two rows.
        CutOrderStore.Order kitchen = order(mobile, "Kitchen");
        Map<String, String> part = new HashMap<>();
        part.put("num", "3");
        kitchen.parts.put("p1", part);
        order(mobile, "Wardrobe");
        order(newMobile(), "Someone else's");
        Map<String, String> sent = new HashMap<>();
        sent.put("id", "s" + kitchen.id);
        sent.put("idproject", kitchen.id);
        server.orders.send(mobile, sent).state = "2";
        open(2);
        // Kitchen is expected first. The lock mark follows two spaces, and a locked row's delete
        // button is disabled.
        assertEquals("Kitchen  🔒", ((TextView) row(0, R.id.nameprojectq)).getText().toString());
        assertEquals("3", ((TextView) row(0, R.id.numberpart)).getText().toString());
        assertFalse(row(0, R.id.deleteq).isEnabled());
        assertTrue(row(1, R.id.deleteq).isEnabled());
        // Leading and trailing spaces and a lower-case "ward" still match "Wardrobe", leaving one
        // row.
        type(screen.getWindow().getDecorView(), R.id.appearance_order_search, " ward ");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void createChecksTheFormSendsItAndARetryReusesThePendingId() throws Exception {
        open(0);
        View form = screen.getWindow().getDecorView();
        View button = form.findViewById(R.id.button);
        type(form, R.id.nameproject, "Kitchen");
        // With only the name filled in, the click is refused with a toast and the details section
        // is made visible.
        button.performClick();
        awaitToast("مشخصات ورق را وارد کنید");
        assertEquals(View.VISIBLE, form.findViewById(R.id.appearance_order_details).getVisibility());
        type(form, R.id.sheet, "MDF white");
        type(form, R.id.edge, "PVC 2mm");
        ((Spinner) form.findViewById(R.id.dimansionsheet)).setSelection(4);
        // The first try is refused (the session is gone on the server); the retry with the same
        // input goes out under the same id.
        server.sessions.remove(session.token);
        button.performClick();
        // Re-enabling the button marks the failed attempt as finished. By then a pending id
        // starting with the mobile is saved, but no order exists on the server.
        await(() -> button.isEnabled());
        String pending = app.getSharedPreferences("cut_create_state", Context.MODE_PRIVATE).getString("pending_project_id", "");
        assertTrue(pending.startsWith(mobile));
        assertEquals(0, mine().size());
        // With the session restored, the retry must be created under the same pending id, and that
        // id is cleared once it succeeds.
        server.sessions.put(session.token, session);
        button.performClick();
        awaitToast("سفارش جدید ثبت شد");
        awaitRows(1);
        CutOrderStore.Order created = mine().get(0);
        assertEquals(pending, created.id);
        assertEquals("244*122", created.fields.get("dimansionsheet"));
        assertEquals("16mm", created.fields.get("ticknesssheet"));
        assertEquals("", app.getSharedPreferences("cut_create_state", Context.MODE_PRIVATE).getString("pending_project_id", ""));
    }

    @Test
    public void editLoadsTheHeaderIntoTheDialogAndSavesIt() throws Exception {
        CutOrderStore.Order kitchen = order(mobile, "Kitchen");
        open(1);
        row(0, R.id.updateq).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameprojecta);
        // The dialog fills in its fields asynchronously, so the name is awaited before the
        // spinners are read.
        await(() -> name.getText().toString().equals("Kitchen"));
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.dimansionsheeta)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.pishfereza)).getSelectedItemPosition());
        name.setText("Kitchen B");
        dialog.findViewById(R.id.buttoneditcut).performClick();
        awaitToast("ویرایش انجام شد");
        assertEquals("Kitchen B", kitchen.fields.get("nameproject"));
        // The dimension was not touched in the dialog, so the saved header keeps "280*210".
        assertEquals("280*210", kitchen.fields.get("dimansionsheet"));
    }

    @Test
    public void deleteAsksThenDeletesAndALockedOrderIsRefused() throws Exception {
        CutOrderStore.Order kitchen = order(mobile, "Kitchen");
        CutOrderStore.Order locked = order(mobile, "Locked");
        Map<String, String> sent = new HashMap<>();
        sent.put("id", "s" + locked.id);
        sent.put("idproject", locked.id);
        // State "3" on a sent copy locks this order just as state "2" does in the first test.
        server.orders.send(mobile, sent).state = "3";
        open(2);
        row(0, R.id.deleteq).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitRows(1);
        assertFalse(CutOrderStore.of(server).orders.containsKey(kitchen.id));
        // The locked row's delete button is disabled, so deletion is started directly. The server
        // refuses it with a toast and the order stays in the store.
        cut.getInstance().deletefromserver(locked.id);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("این سفارش به کارگاه ارسال شده و در حال پردازش است؛ امکان حذف آن وجود ندارد.");
        assertTrue(CutOrderStore.of(server).orders.containsKey(locked.id));
    }

    @Test
    public void sendGoesToTheDefaultWorkshopAndShowsInBothLists() throws Exception {
        String workshop = newMobile();
        // These prefs set the default workshop's mobile and shop name, which the send uses without
        // asking.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("pishfarzf", workshop)
                .putString("shopnamef", "Kabinet Sara").commit();
        CutOrderStore.Order kitchen = order(mobile, "Kitchen");
        open(1);
        row(0, R.id.sendq).performClick();
        // The order must appear in the workshop's received list and in the sender's sent list,
        // with the same project id, shop name and project name.
        await(() -> server.orders.list(workshop, "received").size() == 1);
        OrderStore.Order sent = server.orders.list(mobile, "sent").get(0);
        assertEquals(kitchen.id, sent.idproject);
        assertEquals("Kabinet Sara", sent.shopname);
        assertEquals("Kitchen", sent.nameproject);
        // Starting ssend happens after the asynchronous send, so it is awaited.
        // peekNextStartedActivity leaves the intent in place.
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ssend.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void rowOpensCutMasterWithTheOrdersIdAndName() throws Exception {
        CutOrderStore.Order kitchen = order(mobile, "Kitchen");
        open(1);
        // Clicking the row's cut master view starts CutMasterActivity with the order's id and name
        // as project_id and project_name extras.
        row(0, R.id.appearance_cut_master).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CutMasterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(kitchen.id, next.getStringExtra("project_id"));
        assertEquals("Kitchen", next.getStringExtra("project_name"));
    }
}
