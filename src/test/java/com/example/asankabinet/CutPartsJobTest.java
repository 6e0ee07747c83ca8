/*
 * Drives the cutpart screen against the shared backend's cut-order store. Setup creates an order
 * and writes a signed-in session plus that order's id into MyPref before any screen is built.
 * part() seeds rows straight into order.parts, and open() builds the activity and waits until the
 * list has bound its rows. The tests then act on the form and the rows and read order.parts to see
 * what the screen sent. Every wait runs the main looper, because replies arrive from Volley's
 * threads.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.data.api.ApiClient;
import com.example.standin.BackendStandIn;
import com.example.standin.CutOrderStore;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An order's parts in cutpart (row → قطعات), against the stand-in: sizes in cm, turn written, trun read. */
@RunWith(RobolectricTestRunner.class)
public class CutPartsJobTest extends StandInTest {
    /**
     * Shared by setup and the tests: each test reads order.parts to check what the screen saved,
     * added or deleted.
     */
    private CutOrderStore.Order order;
    private cutpart screen;
    private RecyclerView rows;

    @Before
    public void signInWithAnOrder() {
        String mobile = newMobile();
        BackendStandIn.Session session = server.open(server.account(mobile));
        // The order id is the fresh mobile plus "001", so no two tests share an order.
        order = CutOrderStore.of(server).create(mobile + "001", mobile);
        order.fields.put("nameproject", "Kitchen");
        // Clearing first drops an earlier test's values; commit() writes synchronously, so the
        // values are in place before the activity reads them; idcut names the order whose parts
        // the screen lists.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().clear().putString("mobile", mobile)
                .putString("access_token", session.token).putLong("session_expires_at", session.expiresAt)
                .putString("idcut", order.id).commit();
    }

    /**
     * The values array holds key/value pairs read two at a time, so values[i] is a key and
     * values[i + 1] its value. The returned map is the one order.parts holds, so a test can watch
     * it change after the screen saves.
     */
    private Map<String, String> part(String id, String len, String unit) {
        Map<String, String> part = new LinkedHashMap<>();
        String[] values = {"id", id, "len", len, "wid", "400", "num", "2", "trun", "1", "gazor", "0",
                "sl1", "1", "sl2", "0", "sw1", "3", "sw2", "5", "dimension_unit", unit};
        for (int i = 0; i < values.length; i += 2) part.put(values[i], values[i + 1]);
        order.parts.put(id, part);
        return part;
    }

    private void open(int count) throws InterruptedException {
        screen = Robolectric.buildActivity(cutpart.class).setup().get();
        rows = screen.findViewById(R.id.recyclerview2);
        // The list fills only after the server replies, so the test must wait for the rows.
        awaitRows(count);
    }

    /**
     * Waits for both the item count and a bound holder for the last row, so row() can reach every
     * position; with a count of 0 only the count is checked.
     */
    private void awaitRows(int count) throws InterruptedException {
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && (count == 0 || rows.findViewHolderForAdapterPosition(count - 1) != null));
    }

    private View row(int position, int id) {
        // Assumes the row is laid out; awaitRows is what guarantees a holder here.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsPartsInCentimetresAndAddSendsTheFormOrTheMissingFieldsMessage() throws Exception {
        // 605 in mm must show as 60.5 cm, and wid 400 mm as 40; trun "1" checks the turn box, and
        // sw2 "5" selects spinner position 5.
        part("p1", "605", "mm");
        open(1);
        assertEquals("60.5", ((EditText) row(0, R.id.lenp)).getText().toString());
        assertEquals("40", ((EditText) row(0, R.id.widp)).getText().toString());
        assertTrue(((CheckBox) row(0, R.id.checkturnp)).isChecked());
        assertEquals(5, ((Spinner) row(0, R.id.sw2p)).getSelectedItemPosition());
        type(R.id.len, "70");
        type(R.id.wid, "35");
        View add = screen.findViewById(R.id.appearance_add_part);
        add.performClick();
        // Length and width are typed but the quantity is not, so the first click only shows the
        // message asking for the count.
        assertEquals("تعداد را وارد کنید", ShadowToast.getTextOfLatestToast());
        type(R.id.num, "4");
        ((CheckBox) screen.findViewById(R.id.checkgaz)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.sl2)).setSelection(4);
        add.performClick();
        awaitRows(2);
        // The new part is read as the second key, after the seeded p1.
        Map<String, String> added = order.parts.get(order.parts.keySet().toArray()[1]);
        assertEquals("70", added.get("len"));
        assertEquals("cm", added.get("dimension_unit"));
        // The form's turn box was never checked, so trun is sent as "0".
        assertEquals("0", added.get("trun"));
        assertEquals("1", added.get("gazor"));
        assertEquals("4", added.get("sl2"));
        // A successful add empties the length field.
        assertEquals("", ((EditText) screen.findViewById(R.id.len)).getText().toString());
    }

    @Test
    public void rowSavesItsEditsRefusesABadQuantityAndDeletes() throws Exception {
        Map<String, String> first = part("p1", "60", "cm");
        part("p2", "50", "cm");
        open(2);
        ((EditText) row(0, R.id.nump)).setText("0");
        row(0, R.id.editpartq).performClick();
        assertEquals("تعداد باید عدد صحیح مثبت باشد.", ShadowToast.getTextOfLatestToast());
        ((EditText) row(0, R.id.nump)).setText("۳");
        ((EditText) row(0, R.id.lenp)).setText("61");
        ((CheckBox) row(0, R.id.checkturnp)).setChecked(false);
        row(0, R.id.editpartq).performClick();
        // The save goes over the network, so the test waits on the shared map rather than
        // asserting at once.
        await(() -> "61".equals(first.get("len")));
        assertEquals("3", first.get("num"));
        assertEquals("0", first.get("trun"));
        row(1, R.id.deletepartq).performClick();
        awaitRows(1);
        assertEquals(1, order.parts.size());
    }

    @Test
    public void enterOnAHardwareKeyboardAddsThePartOnce() throws Exception {
        open(0);
        type(R.id.len, "70");
        type(R.id.wid, "35");
        type(R.id.num, "4");
        EditText num = screen.findViewById(R.id.num);
        // Both key-down and key-up are sent; the test passes only if this pair yields one part,
        // not two.
        num.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        num.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits until the request queue is empty, so a second add would already have reached the
        // list and the order.
        awaitQuiet(ApiClient.newRequestQueue(app));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, order.parts.size());
    }
}
