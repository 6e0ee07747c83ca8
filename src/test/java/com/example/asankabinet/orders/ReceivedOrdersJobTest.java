/*
 * Drives the received-orders screen as the workshop. Loading the list marks the order seen, and
 * the row shows the project and the sender. A valid state change is saved on the server and hides
 * the delete button, while a delete request for the working order is refused. Opening an order of
 * kind "2" shows a dialog whose positive button opens a download address.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.R;
import com.example.asankabinet.srecive;
import com.example.standin.OrderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceivedOrdersJobTest extends HomeStandInTest {
    @Test
    public void workshopSeesMarksSeenChangesStateAndCannotDeleteWhileWorking() throws Exception {
        String workshop = account("Ali", "7");
        OrderStore.Order order = send(account("Reza", "7"), workshop, "1");
        signIn(workshop);
        srecive screen = Robolectric.buildActivity(srecive.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview5);
        // The adapter appears once the list has loaded, and workshopSeen reaching 1 shows that
        // loading also reported the order as seen.
        await(() -> list.getAdapter() != null && order.workshopSeen == 1);
        View row = row(list, 0);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.txt_project)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txt_sender)).getText().toString().contains("Reza"));

        ((Spinner) row.findViewById(R.id.spinner_state)).setSelection(0);
        // Spinner position 0 is refused with a toast asking for a valid state, and the order's
        // state is left unchanged.
        row.findViewById(R.id.btn_update_state).performClick();
        assertEquals("یک وضعیت معتبر انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        ((Spinner) row.findViewById(R.id.spinner_state)).setSelection(3);
        // Position 3 is saved as state "3" on the server's order and confirmed by a toast.
        row.findViewById(R.id.btn_update_state).performClick();
        await(() -> "3".equals(order.state) && "وضعیت ثبت شد.".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again on each check because the list may rebind after the update.
        // The delete button becomes INVISIBLE while the order is being worked on.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btn_delete_receive).getVisibility() == View.INVISIBLE);

        // Calling deletesend directly gets past the hidden button. The server still refuses with
        // the in-progress toast, and the order is not deleted.
        screen.deletesend(order.idsend);
        await(() -> "این سفارش در حال پردازش است و اکنون قابل حذف نیست.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.workshopDeleted);
    }

    @Test
    public void openingAnAssemblyOrderOffersTheDesktopDownload() throws Exception {
        String workshop = account("Ali", "7");
        send(account("Reza", "7"), workshop, "2");
        signIn(workshop);
        srecive screen = Robolectric.buildActivity(srecive.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview5);
        await(() -> list.getAdapter() != null);
        // The positive button's action reaches the started activity only after the main looper is
        // idled. That activity's data must be exactly the download address.
        row(list, 0).findViewById(R.id.btn_open_order).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.vendor.example/download",
                shadowOf(screen).getNextStartedActivity().getData().toString());
    }
}
