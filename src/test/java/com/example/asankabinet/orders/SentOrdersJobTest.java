/*
 * Checks the sent-orders screen from the sender's side. The row shows the workshop's state and the
 * order kind as text, and loading records that the sender has seen status revision 2. The delete
 * button removes a finished order from both the list and the server.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.R;
import com.example.asankabinet.ssend;
import com.example.standin.OrderStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentOrdersJobTest extends HomeStandInTest {
    @Test
    public void senderSeesTheWorkshopsStateAndDeletesAFinishedOrder() throws Exception {
        String sender = account("Reza", "7");
        OrderStore.Order order = send(sender, account("Ali", "7"), "1");
        // State "5" is the finished state shown below. Revision 2 is what senderSeen must reach
        // once the screen loads.
        order.state = "5";
        order.statusRevision = 2;
        signIn(sender);
        ssend screen = Robolectric.buildActivity(ssend.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview4);
        await(() -> list.getAdapter() != null && order.senderSeen == 2);
        View row = row(list, 0);
        assertEquals("سفارش اماده تحویل", ((TextView) row.findViewById(R.id.stateg)).getText().toString());
        assertEquals("برش", ((TextView) row.findViewById(R.id.kindg)).getText().toString());

        // A state "5" order may be deleted. The list empties and the server marks the order
        // deleted for the sender.
        row.findViewById(R.id.deleteg).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(order.senderDeleted);
    }
}
