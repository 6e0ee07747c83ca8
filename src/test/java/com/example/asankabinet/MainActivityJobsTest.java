/*
 * Runs the launcher screen's sign-in jobs against the shared backend: SMS sign-up, Google linking
 * then Google-only sign-in, the straight-home path for a saved session with sign-out from home's
 * menu, and profile completion. Each job ends at the intent that opens the next screen. click()
 * and code() type into the launcher's fields and wait for each request, and signUp() is reused by
 * the profile test.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.auth.MobileAuthSession;
import com.example.asankabinet.data.api.SessionStore;
import com.example.standin.BackendStandIn;
import com.example.standin.GoogleCredentialStandIn;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in jobs from the launcher screen against the stand-in, each up to the intent that opens
 * the next screen; sign-out runs from home's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends StandInTest {
    private MainActivity screen;

    private void type(int id, String value) { ((EditText) screen.findViewById(id)).setText(value); }

    /**
     * A click counts as done once the screen finishes or the progress indicator is hidden again;
     * if the indicator never shows, this returns at once.
     */
    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        await(() -> screen.isFinishing() || screen.findViewById(R.id.loginProgress).getVisibility() != View.VISIBLE);
    }

    /** Sends the code and types the one the SMS stand-in logged for this mobile. */
    private void code(String mobile, String password) throws InterruptedException {
        // The first click sends the code; the SMS log then gives the code for this mobile.
        click(R.id.nextButton);
        type(R.id.codeInput, server.sms.lastCode(mobile));
        type(R.id.passInput, password);
        type(R.id.repeatInput, password);
        click(R.id.nextButton);
    }

    private Intent opened() {
        // The screen must have finished before its next intent is read.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Signs a new number up from the screen; returns the intent that opens the next screen. */
    private Intent signUp() throws InterruptedException {
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mobile = newMobile();
        type(R.id.numberInput, mobile);
        click(R.id.nextButton);
        code(mobile, "secret1");
        return opened();
    }

    @Test
    public void newNumberSignsUpBySmsAndGoesToTheProfile() throws Exception {
        Intent next = signUp();
        assertEquals(register2.class.getName(), next.getComponent().getClassName());
        // After sign-up the profile screen is told to open home once it saves.
        assertTrue(next.getBooleanExtra("launch_home_after_save", false));
    }

    @Test
    public void googleAccountLinksAMobileByCode() throws Exception {
        GoogleCredentialStandIn.install(app);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.googleButton);
        // The Google step is reached when the stage title mentions Google.
        await(() -> ((TextView) screen.findViewById(R.id.stageTitle)).getText().toString().contains("Google"));
        String mobile = newMobile();
        type(R.id.numberInput, mobile);
        click(R.id.nextButton);
        // The Google path is run with an empty password.
        code(mobile, "");
        assertEquals(register2.class.getName(), opened().getComponent().getClassName());
        // A non-empty Google subject on the account shows the link was recorded.
        assertFalse(server.account(mobile).googleSubject.isEmpty());

        // Once linked, the account signs in with Google alone.
        MobileAuthSession.clear(app);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Google button is clicked directly and the test waits only for the screen to finish.
        screen.findViewById(R.id.googleButton).performClick();
        await(() -> screen.isFinishing());
        assertEquals(register2.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesStraightHomeAndSignsOutFromItsMenu() throws Exception {
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true; reply.mobile = newMobile(); reply.profileComplete = true;
        BackendStandIn.Session session = server.open(server.account(reply.mobile));
        reply.accessToken = session.token;
        reply.expiresAt = session.expiresAt;
        // A saved complete session must send the launcher straight to home.
        assertTrue(MobileAuthSession.save(app, reply));
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent home = opened();
        assertEquals(start.class.getName(), home.getComponent().getClassName());

        start homeScreen = Robolectric.buildActivity(start.class, home).setup().get();
        // The sign-out is only checked after home has registered a push token, so that the token's
        // removal can be seen.
        await(() -> !session.account.pushTokens.isEmpty());
        // Home's own requests (the push token's registration among them) end before the sign-out.
        awaitQuiet(com.example.asankabinet.data.api.ApiClient.newRequestQueue(app));
        homeScreen.onOptionsItemSelected(new RoboMenuItem(R.id.sign_out));
        // Home may show the market's own dialogs too: the sign-out question is the one to answer.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()
                    && "از حساب خارج می‌شوید؟".equals(((android.widget.TextView) shown.findViewById(android.R.id.message)).getText().toString())) {
                ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Lets the confirmed sign-out run before reading the started intents.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Skips home's notification permission request.
        do next = shadowOf(homeScreen).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Signing out clears the local session, and the server drops the session and the account's
        // push tokens.
        assertFalse(MobileAuthSession.ready(app));
        await(() -> !server.sessions.containsKey(session.token) && session.account.pushTokens.isEmpty());
    }

    @Test
    public void profileIsCompletedThenHomeOpens() throws Exception {
        // The sign-up intent is used to build register2, so its launch_home_after_save extra is
        // present.
        register2 profile = Robolectric.buildActivity(register2.class, signUp()).setup().get();
        // The name field becomes enabled only once the profile has loaded.
        await(() -> profile.findViewById(R.id.name).isEnabled());
        ((EditText) profile.findViewById(R.id.name)).setText("Reza");
        ((EditText) profile.findViewById(R.id.storename)).setText("Kabinet Reza");
        ((EditText) profile.findViewById(R.id.login_username)).setText("reza" + newMobile());
        profile.<android.widget.Spinner>findViewById(R.id.spinner).setSelection(8);
        profile.findViewById(R.id.radioButton1).performClick();
        profile.findViewById(R.id.button).performClick();
        await(() -> profile.isFinishing());
        assertEquals(start.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // After the save, the stored session no longer needs profile completion.
        assertFalse(SessionStore.needsProfileCompletion(app));
    }
}
