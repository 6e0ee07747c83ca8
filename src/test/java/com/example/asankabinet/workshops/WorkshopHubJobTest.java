/*
 * Checks that WorkshopActivity shows the default workshop stored in the "MyPref" preferences,
 * counts one received and one sent item for the signed-in account, and opens
 * MaterialBrowseActivity from the first item of its toolbar menu.
 */
package com.example.asankabinet.workshops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.R;
import com.example.asankabinet.WorkshopActivity;
import com.example.asankabinet.market.MaterialBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkshopHubJobTest extends HomeStandInTest {
    @Test
    public void hubShowsTheDefaultWorkshopAndBothBadgesAndOpensMaterials() throws Exception {
        String me = account("Reza", "7");
        String workshop = account("Ali", "7");
        // One item goes from the workshop to me and one from me to the workshop, so each badge
        // should read 1.
        send(workshop, me, "1");
        send(me, workshop, "1").statusRevision = 1;
        signIn(me);
        // The default workshop is written before the activity is built, so the header can show it
        // on first display.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("pishfarzf", workshop).putString("shopnamef", "Ali shop").apply();
        WorkshopActivity hub = Robolectric.buildActivity(WorkshopActivity.class).setup().get();
        TextView received = hub.findViewById(R.id.numberrecive);
        TextView sent = hub.findViewById(R.id.numbersent);
        // Both badge texts must read "1" together before the header is checked.
        await(() -> "1".equals(received.getText().toString()) && "1".equals(sent.getText().toString()));
        // The header joins the label, the shop name, three spaces and the workshop's account.
        assertEquals("کارگاه پیش‌فرض: Ali shop   " + workshop, ((TextView) hub.findViewById(R.id.pishfarzshow)).getText().toString());

        Toolbar toolbar = hub.findViewById(R.id.toolbar);
        // Runs the first toolbar menu item by its id, as a tap would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(MaterialBrowseActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
