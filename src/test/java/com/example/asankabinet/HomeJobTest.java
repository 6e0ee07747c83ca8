/*
 * Runs the home screen (start) for signed-in accounts. One test seeds an incoming order and a
 * forced-update release, then checks the workshop badge, the update dialog, and the intents from
 * the help menu and the cut navigation. The other checks that home registers the device's FCM
 * token on the account.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.example.standin.UpdateArea;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends HomeStandInTest {
    /**
     * Scans every dialog shown so far; dialogs without an alert title give null and are skipped,
     * and only one still showing with the forced-update title counts.
     */
    private static boolean forcedUpdateShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && title != null && "بروزرسانی ضروری آسان کابینت".equals(title.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void homeShowsTheOrderBadgeAndAForcedUpdateAndOpensHelpAndTheWorkshop() throws Exception {
        String me = account("Reza", "7");
        // An order sent from another account to this one is what makes the badge read 1.
        send(account("Ali", "7"), me, "1");
        signIn(me);
        // The release is published on the shared server before home is built, so home must show
        // the forced-update dialog.
        server.updates.publish("bazaar", new UpdateArea.Release(31, 30, "6.0", "https://www.vendor.example/app.apk", "لازم"));
        try {
            start home = Robolectric.buildActivity(start.class).setup().get();
            TextView badge = home.findViewById(R.id.workshop_badge);
            // The badge and the dialog come from separate replies, so both are awaited together.
            await(() -> badge.getVisibility() == View.VISIBLE && forcedUpdateShown());
            assertEquals("سفارش جدید / تغییر وضعیت: 1", badge.getText().toString());

            home.onOptionsItemSelected(new RoboMenuItem(R.id.learn));
            Intent help = shadowOf(home).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            // The help menu opens HelpActivity with the topic "all".
            assertEquals("all", help.getStringExtra("help_topic"));
            home.findViewById(R.id.home_nav_cut).performClick();
            assertEquals(WorkshopActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The server is shared across tests, so an older release is restored to keep later
            // tests from meeting the forced update.
            server.updates.publish("bazaar", new UpdateArea.Release(29, 1, "5.0", "https://www.vendor.example/app.apk", ""));
        }
    }

    @Test
    public void homeRegistersThisDevicesPushTokenOnTheAccount() throws Exception {
        String me = account("Reza", "7");
        signIn(me);
        Robolectric.buildActivity(start.class).setup();
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // The account must end with exactly this device's token and no other.
        await(() -> token.isComplete() && server.account(me).pushTokens.keySet().equals(Set.of(token.getResult())));
    }
}
