package com.example.asankabinet.cabinetai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;
import com.example.asankabinet.StandInTest;
import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.SessionStore;
import com.example.standin.BackendStandIn;
import com.example.standin.CabinetAiArea;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The design tool's jobs against the backend stand-in's cabinet_ai endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CabinetAiJobsTest extends StandInTest {
    private String mobile;
    private ActivityController<CabinetAiActivity> controller;
    private CabinetAiActivity activity;

    @Before
    public void signIn() throws Exception {
        mobile = newMobile();
        BackendStandIn.Session session = server.open(server.account(mobile));
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true;
        reply.mobile = mobile;
        reply.accessToken = session.token;
        reply.expiresAt = session.expiresAt;
        assertTrue(SessionStore.saveLogin(app, reply));
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(CabinetAiActivity.class).setup();
        activity = controller.get();
        waitFor(() -> text(R.id.cabAiWallet).contains("موجودی"));
    }

    /** Runs the main looper, moving its clock on a second a turn, until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in 15 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view in the tree that shows the text. */
    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), label)) return true;
        return false;
    }

    private static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotNull(latest);
        return (AlertDialog) latest;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text route through the wizard to a rendered result; returns its job. */
    private CabinetAiArea.Job designByText(String prompt) throws Exception {
        open();
        assertTrue(clickText(activity.getWindow().getDecorView(), "طراحی متنی"));
        ((EditText) activity.findViewById(R.id.cabAiProjectName)).setText("آشپزخانه رضایی");
        click(R.id.cabAiNext);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText(prompt);
        click(R.id.cabAiNext);
        click(R.id.cabAiNext);
        click(R.id.cabAiStartDesign);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "طرح آماده است".equals(text(R.id.cabAiResultCaption)));
        CabinetAiArea.Job job = null;
        for (CabinetAiArea.Job each : server.cabinetAi.jobs.values()) if (each.mobile.equals(mobile)) job = each;
        return job;
    }

    @Test
    public void textRouteDesignIsRenderedShownAndSpendsAFreeDesign() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت سفید با صفحه سنگی");

        assertEquals("success", job.state);
        assertTrue(job.prompt.startsWith("کابینت سفید با صفحه سنگی"));
        assertEquals("آشپزخانه رضایی", job.projectName);
        assertNotNull(((ImageView) activity.findViewById(R.id.cabAiResult)).getDrawable());
        assertEquals(CabinetAiArea.FREE_DESIGNS - 1, server.cabinetAi.wallet(mobile).freeRemaining);
    }
}
