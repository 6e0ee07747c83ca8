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
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;
import com.example.asankabinet.StandInTest;
import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.SessionStore;
import com.example.standin.BackendStandIn;
import com.example.standin.CabinetAiArea;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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

    private static void pickItem(int index) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type, int skip) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(skip);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    private String loadedId() throws Exception {
        Field loaded = CabinetAiActivity.class.getDeclaredField("loadedId");
        loaded.setAccessible(true);
        return (String) loaded.get(activity);
    }

    private List<CabinetAiArea.Job> jobs() {
        List<CabinetAiArea.Job> mine = new ArrayList<>();
        for (CabinetAiArea.Job job : server.cabinetAi.jobs.values()) if (job.mobile.equals(mobile)) mine.add(job);
        mine.sort(Comparator.comparing(job -> job.createdAt));
        return mine;
    }

    /** Opens the text route and names the project; the design chat opens. */
    private void startTextRoute() throws Exception {
        open();
        assertTrue(clickText(activity.getWindow().getDecorView(), "طراحی متنی"));
        ((EditText) activity.findViewById(R.id.cabAiProjectName)).setText("آشپزخانه رضایی");
        click(R.id.cabAiNext);
    }

    /** The text route through the wizard to a rendered result; returns its job. */
    private CabinetAiArea.Job designByText(String prompt) throws Exception { return designByText(prompt, 1); }

    private CabinetAiArea.Job designByText(String prompt, int angles) throws Exception {
        startTextRoute();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText(prompt);
        click(R.id.cabAiNext);
        click(R.id.cabAiNext);
        click(R.id.cabAiStartDesign);
        for (int i = 1; i < angles; i++) find(dialog().getWindow().getDecorView(), CheckBox.class, i).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> jobs().size() == angles && jobs().get(angles - 1).id.equals(loadedIdOrNull()));
        return jobs().get(0);
    }

    private String loadedIdOrNull() {
        try { return loadedId(); } catch (Exception e) { throw new AssertionError(e); }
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

    @Test
    public void reviseSendsTheResultAsParentAndShowsTheNewVersion() throws Exception {
        CabinetAiArea.Job first = designByText("کابینت سفید");
        click(R.id.cabAiRevise);
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText("صفحه را مشکی کن");
        click(R.id.cabAiStartDesign);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> jobs().size() == 2 && jobs().get(1).id.equals(loadedIdOrNull()));

        CabinetAiArea.Job revision = jobs().get(1);
        assertEquals(first.id, revision.parentId);
        assertEquals("revision", revision.mode);
        assertEquals(first.rootId, revision.rootId);
        assertEquals(0, server.cabinetAi.wallet(mobile).freeRemaining);
    }

    @Test
    public void twoAnglesAreRenderedOneAfterTheOther() throws Exception {
        CabinetAiArea.Job front = designByText("کابینت کرم", 2);

        CabinetAiArea.Job side = jobs().get(1);
        assertEquals(front.id, side.parentId);
        assertEquals("side", side.view);
        assertTrue(side.prompt.contains("view from right side"));
    }

    @Test
    public void designChatAsksToSpendACreditOnceFreeDesignsAreUsedAndUseMergesTheBrief() throws Exception {
        server.cabinetAi.wallet(mobile).freeRemaining = 0;
        server.cabinetAi.wallet(mobile).balance = 5;
        startTextRoute();
        View chat = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(chat, EditText.class, 0).setText("رنگ روشن و کشوی زیاد");
        find(chat, ImageButton.class, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.cabinetAi.wallet(mobile).balance == 4 && find(chat, EditText.class, 0).isEnabled());

        assertTrue(clickText(chat, "ادامه طراحی"));
        assertTrue(text(R.id.cabAiPrompt).contains("رنگ روشن و کشوی زیاد"));
    }

    @Test
    public void buyingCreditsOpensThePaymentPageAndCreditsNothing() throws Exception {
        open();
        click(R.id.cabAiBuy);
        pickItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("payments.example", payment.getData().getHost());
        assertEquals(0, server.cabinetAi.wallet(mobile).balance);
    }
}
