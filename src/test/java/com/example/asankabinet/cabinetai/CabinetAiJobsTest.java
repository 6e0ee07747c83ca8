/*
 * Runs the cabinet design screen end to end against the backend server's cabinet_ai, market and
 * storefront areas. Each test signs in a new account, opens CabinetAiActivity, taps through its
 * wizard, dialogs and pickers, and then checks both the jobs the server recorded for that mobile
 * and what the screen shows. Requests answer off the main thread, so waitFor turns the main looper
 * with an advancing clock until a condition holds. Dialogs are reached through ShadowDialog,
 * pickers are answered with registered content streams, and private fields are read by reflection.
 */
package com.example.asankabinet.cabinetai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;
import com.example.asankabinet.StandInTest;
import com.example.asankabinet.market.CabinetOrdersActivity;
import com.example.asankabinet.market.MakerBrowseActivity;
import com.example.asankabinet.market.MaterialBrowseActivity;
import com.example.asankabinet.market.OrderClient;
import com.example.standin.CabinetAiArea;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The design tool's jobs against the backend stand-in's cabinet_ai endpoints. */
@RunWith(RobolectricTestRunner.class)
public class CabinetAiJobsTest extends StandInTest {
    /**
     * The signed-in account's mobile, used to pick this account's jobs and wallet out of the
     * server.
     */
    private String mobile;
    /**
     * Kept so close can end the screen; it stays null in a test that never opens one.
     */
    private ActivityController<CabinetAiActivity> controller;
    private CabinetAiActivity activity;

    @Before
    public void signIn() throws Exception {
        mobile = signInNewAccount();
    }

    /** Ends the screen so its polls and requests stop before the next test. */
    @After
    public void close() {
        // A screen that a test has already destroyed itself is skipped.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(CabinetAiActivity.class).setup();
        activity = controller.get();
        // Waiting on the wallet label's text means the wallet request has come back before the
        // test acts.
        waitFor(() -> text(R.id.cabAiWallet).contains("موجودی"));
    }

    /** Runs the main looper, moving its clock on a second a turn, until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 30-second wall-clock limit. Each turn advances the looper's clock by 500 ms so posted
        // delays and polls fire, then sleeps 10 ms so background requests can answer.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view in the tree that shows the text. */
    private static boolean clickText(View view, String label) {
        // Only shown views match, so labels on hidden or gone pages are passed over; the search is
        // depth-first and stops at the first match.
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
        // Always the most recent dialog, so callers use it right after the action that opens the
        // dialog they expect.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotNull(latest);
        return (AlertDialog) latest;
    }

    /** Runs the main looper until a new dialog shows. */
    private static void awaitDialog(int shownBefore) throws InterruptedException {
        // Callers record the number of shown dialogs before acting, so the wait ends only on a
        // dialog opened after that action.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shownBefore);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(int index) {
        ListView list = dialog().getListView();
        // The row view at the index is built from the adapter and clicked, which fires the
        // dialog's item listener just as a tap would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the match at position skip in depth-first order, with the root itself counted; an
     * index past the last match throws.
     */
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
        // loadedId is private to the activity; its value is compared with server job ids to tell
        // which result the screen has loaded.
        Field loaded = CabinetAiActivity.class.getDeclaredField("loadedId");
        loaded.setAccessible(true);
        return (String) loaded.get(activity);
    }

    private List<CabinetAiArea.Job> jobs() {
        List<CabinetAiArea.Job> mine = new ArrayList<>();
        // Keeps only this account's jobs and sorts them by createdAt, so index 0 is the oldest.
        for (CabinetAiArea.Job job : server.cabinetAi.jobs.values()) if (job.mobile.equals(mobile)) mine.add(job);
        mine.sort(Comparator.comparing(job -> job.createdAt));
        return mine;
    }

    /** Opens the screen, taps the route's button and names the project. */
    private void startRoute(String route) throws Exception {
        open();
        // The route button is found by its shown label, and the project name is set before Next is
        // pressed.
        assertTrue(clickText(activity.getWindow().getDecorView(), route));
        ((EditText) activity.findViewById(R.id.cabAiProjectName)).setText("آشپزخانه رضایی");
    }

    /** Opens the text route and names the project; the design chat opens. */
    private void startTextRoute() throws Exception {
        startRoute("طراحی متنی");
        click(R.id.cabAiNext);
    }

    /** Answers the open image picker with a small JPEG. */
    private void answerPicker() throws Exception {
        // The screen has already started the picker for a result; clearing the queue keeps later
        // peeks from finding it again.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64 by 48 JPEG is enough for the screen to read and prepare as the photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri photo = Uri.parse("content://media/kitchen.jpg");
        // The supplier makes a new stream over the same bytes each time the Uri is opened.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Picks a photo of the kitchen and waits until it is prepared. */
    private void pickPhoto() throws Exception {
        click(R.id.cabAiAttachLabel);
        answerPicker();
        // The input preview turning visible marks that the photo has been read.
        waitFor(() -> activity.findViewById(R.id.cabAiInputPreview).getVisibility() == View.VISIBLE);
    }

    /** Fills the open plan form (a first wall of 320) and confirms it after the server's check. */
    private void confirmPlan() throws Exception {
        AlertDialog plan = dialog();
        CabinetEngineeringForm form = find(plan.getWindow().getDecorView(), CabinetEngineeringForm.class, 0);
        // The form's first button is pressed and its first text field gets 320. The three positive
        // presses then go to whichever dialog is latest at each step.
        find(form, Button.class, 0).performClick();
        find(form, EditText.class, 0).setText("320");
        for (int stage = 0; stage < 3; stage++) press(DialogInterface.BUTTON_POSITIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        // The plan dialog itself is pressed, not the latest dialog. The count is taken first, so
        // the wait can catch the dialog with the server's check, which is then accepted.
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(shown);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The text route through the wizard to a rendered result; returns its job. */
    private CabinetAiArea.Job designByText(String prompt) throws Exception { return designByText(prompt, 1, () -> { }); }

    private CabinetAiArea.Job designByText(String prompt, int angles, Runnable settings) throws Exception {
        startTextRoute();
        return finishDesign(prompt, angles, settings);
    }

    /** From the entry step's end: the prompt, the settings, the review and the confirmation, to the rendered result. */
    private CabinetAiArea.Job finishDesign(String prompt, int angles, Runnable settings) throws Exception {
        // A dialog left open by the entry step, such as the design chat on the text route, is
        // dismissed so the clicks reach the screen.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText(prompt);
        click(R.id.cabAiNext);
        settings.run();
        click(R.id.cabAiNext);
        click(R.id.cabAiStartDesign);
        // The confirmation's first checkbox is left as it is, and each extra angle ticks the next
        // one, so two angles tick index 1.
        for (int i = 1; i < angles; i++) find(dialog().getWindow().getDecorView(), CheckBox.class, i).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // Done once the server holds one job per angle and the screen has loaded the last of them;
        // the oldest job is returned.
        waitFor(() -> jobs().size() == angles && jobs().get(angles - 1).id.equals(loadedIdOrNull()));
        return jobs().get(0);
    }

    private String loadedIdOrNull() {
        // Reflection failures become assertion errors so the call fits inside a BooleanSupplier.
        try { return loadedId(); } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void textRouteDesignIsRenderedShownAndSpendsAFreeDesign() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت سفید با صفحه سنگی");

        assertEquals("success", job.state);
        // Checked by prefix only, so text added after the user's prompt does not fail the test.
        assertTrue(job.prompt.startsWith("کابینت سفید با صفحه سنگی"));
        assertEquals("آشپزخانه رضایی", job.projectName);
        assertNotNull(((ImageView) activity.findViewById(R.id.cabAiResult)).getDrawable());
        // One render from a new account spends one of CabinetAiArea.FREE_DESIGNS.
        assertEquals(CabinetAiArea.FREE_DESIGNS - 1, server.cabinetAi.wallet(mobile).freeRemaining);
    }

    @Test
    public void photoRouteSendsThePickedPhotoAndCompareShowsItBeforeTheResult() throws Exception {
        startRoute("طراحی با عکس");
        pickPhoto();
        click(R.id.cabAiNext);
        CabinetAiArea.Job job = finishDesign("همین آشپزخانه با کابینت سفید", 1, () -> { });
        // A non-null source shows the picked photo reached the server with the job.
        assertNotNull(job.source);

        click(R.id.cabAiCompare);
        int shown = ShadowDialog.getShownDialogs().size();
        // The compare dialog's first item opens another dialog that holds a CabinetImageViewer.
        pickItem(0);
        awaitDialog(shown);
        assertNotNull(find(dialog().getWindow().getDecorView(), CabinetImageViewer.class, 0));
    }

    @Test
    public void mixedRouteSendsPhotoAndPlanAndTheSavedPlanReportShows() throws Exception {
        startRoute("طراحی ترکیبی");
        pickPhoto();
        click(R.id.cabAiNext);
        confirmPlan();
        CabinetAiArea.Job job = finishDesign(text(R.id.cabAiPrompt), 1, () -> { });
        assertNotNull(job.source);
        // The 320 typed for the first wall arrives in the request as 3200 under wall A: 320 × 10 =
        // 3200.
        assertEquals(3200, job.request.optJSONObject("pro").optJSONObject("engineering").optJSONObject("walls").optInt("A"));

        click(R.id.cabAiEngineeringReport);
        assertEquals("کنترل اولیه اندازه‌های ثبت‌شده", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("در قواعد اولیه"));
    }

    @Test
    public void alternativeAndRegionEditAreNewVersionsOfTheResult() throws Exception {
        // A balance of 5 keeps the later alternative and edit from being refused for lack of
        // credit.
        server.cabinetAi.wallet(mobile).balance = 5;
        CabinetAiArea.Job first = designByText("کابینت سفید");
        click(R.id.cabAiAlternative);
        click(R.id.cabAiStartDesign);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> jobs().size() == 2 && jobs().get(1).id.equals(loadedIdOrNull()));
        CabinetAiArea.Job alternative = jobs().get(1);
        assertEquals("alternative", alternative.mode);
        assertEquals(first.id, alternative.parentId);

        click(R.id.cabAiRegion);
        DesignRegionView region = find(dialog().getWindow().getDecorView(), DesignRegionView.class, 0);
        int width = region.getWidth(), height = region.getHeight();
        // A drag from the centre to the bottom-right corner. The region is sent scaled to 1000, so
        // width/2 becomes 500 and width becomes 1000, giving [500,500,1000,1000].
        region.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0));
        region.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width, height, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText("فقط درب‌های پایین را مشکی کن");
        click(R.id.cabAiStartDesign);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> jobs().size() == 3 && jobs().get(2).id.equals(loadedIdOrNull()));
        CabinetAiArea.Job edit = jobs().get(2);
        // The edit's parent is the alternative, the result shown at that point, not the first
        // design.
        assertEquals(alternative.id, edit.parentId);
        assertEquals("[500,500,1000,1000]", edit.request.optJSONArray("edit_region").toString());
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
        // A revision keeps the first job's rootId, and in this account two designs leave no free
        // designs.
        assertEquals(first.rootId, revision.rootId);
        assertEquals(0, server.cabinetAi.wallet(mobile).freeRemaining);
    }

    @Test
    public void twoAnglesAreRenderedOneAfterTheOther() throws Exception {
        CabinetAiArea.Job front = designByText("کابینت کرم", 2, () -> { });

        // The second angle is its own job, a child of the front job, with the side view and the
        // side-view wording added to its prompt.
        CabinetAiArea.Job side = jobs().get(1);
        assertEquals(front.id, side.parentId);
        assertEquals("side", side.view);
        assertTrue(side.prompt.contains("view from right side"));
    }

    @Test
    public void designChatAsksToSpendACreditOnceFreeDesignsAreUsedAndUseMergesTheBrief() throws Exception {
        // With no free designs and a balance of 5, sending in the chat asks for a credit; the
        // positive press agrees, and the wait expects the balance to reach 4.
        server.cabinetAi.wallet(mobile).freeRemaining = 0;
        server.cabinetAi.wallet(mobile).balance = 5;
        startTextRoute();
        View chat = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(chat, EditText.class, 0).setText("رنگ روشن و کشوی زیاد");
        find(chat, ImageButton.class, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The chat's input field is enabled again once the advisor's reply has arrived.
        waitFor(() -> server.cabinetAi.wallet(mobile).balance == 4 && find(chat, EditText.class, 0).isEnabled());

        assertTrue(clickText(chat, "ادامه طراحی"));
        // The app labels the advisor's brief itself: the label stands once.
        assertTrue(text(R.id.cabAiPrompt).contains("\nخواسته‌های گفتگو: رنگ روشن و کشوی زیاد"));
    }

    @Test
    public void buyingCreditsOpensThePaymentPageCreditsNothingAndTheHistoryResumesIt() throws Exception {
        open();
        click(R.id.cabAiBuy);
        // The first package is picked and confirmed; the screen then starts a view intent for the
        // payment host.
        pickItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("payments.example", payment.getData().getHost());
        // The balance stays 0 after the payment page opens.
        assertEquals(0, server.cabinetAi.wallet(mobile).balance);

        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.cabAiPurchases);
        awaitDialog(shown);
        TextView history = dialog().findViewById(android.R.id.message);
        // The history lists the purchase as pending, and its positive button opens the same
        // payment Uri again.
        assertTrue(history.getText().toString().contains("در انتظار تأیید"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(payment.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void proLightingAndAPickedColourReachTheSubmitBody() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت مدرن", 1, () -> {
            click(R.id.cabAiPro);
            // Index 2 on the pro dialog's second spinner is the choice that sends lighting night,
            // as the assertions below check.
            find(dialog().getWindow().getDecorView(), Spinner.class, 1).setSelection(2);
            press(DialogInterface.BUTTON_POSITIVE);
            click(R.id.cabAiMaterial);
            AlertDialog materials = dialog();
            // The material dialog's first button opens a colour dialog whose second text field
            // takes the hex value. The outer dialog is then pressed through its own reference,
            // since it is no longer the latest.
            find(materials.getWindow().getDecorView(), Button.class, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            find(dialog().getWindow().getDecorView(), EditText.class, 1).setText("#FFFFFF");
            press(DialogInterface.BUTTON_POSITIVE);
            materials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });

        JSONObject pro = job.request.optJSONObject("pro");
        assertEquals("night", pro.optString("lighting"));
        // Upper-casing makes the check pass whether the colour is sent as #FFFFFF or #ffffff.
        assertTrue(pro.optJSONObject("materials").optString("upper").toUpperCase(java.util.Locale.ROOT).contains("FFFFFF"));
    }

    @Test
    public void historyListsTheProjectAndSearchFiltersIt() throws Exception {
        designByText("کابینت گردویی");
        click(R.id.cabAiTabHistory);
        View history = activity.findViewById(R.id.cabAiHistory);
        List<TextView> rows = new ArrayList<>();
        // Every TextView under the history view counts as a row text, gathered depth-first.
        collect(history, TextView.class, rows);
        assertTrue(rows.stream().anyMatch(row -> row.getText().toString().startsWith("آشپزخانه رضایی")));

        ((EditText) activity.findViewById(R.id.cabAiHistorySearch)).setText("ممبران");
        shadowOf(Looper.getMainLooper()).idle();
        rows.clear();
        collect(history, TextView.class, rows);
        assertFalse(rows.stream().anyMatch(row -> row.getText().toString().startsWith("آشپزخانه رضایی")));
    }

    @Test
    public void shareSendsTheImageThroughTheFileProvider() throws Exception {
        designByText("کابینت طوسی");
        click(R.id.cabAiShare);
        // The share dialog's second item sends the image; the first item saves it to a document,
        // as a later test shows.
        pickItem(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent, whose stream is a content Uri from a provider whose
        // authority ends in .cabinetai.files.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(image.getAuthority().endsWith(".cabinetai.files"));
    }

    @Test
    public void theResultGoesToMakersOrdersAndMaterialsAndIsSavedToAPickedDocument() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت نقره‌ای");
        // Each pair is a button label and the screen it must start; the maker and order screens
        // must also receive the job id as cabinet_job.
        Object[][] handOffs = {{"استعلام قیمت و سفارش ساخت کابینت", MakerBrowseActivity.class},
                {"پیشنهادهای قیمت همین طرح", CabinetOrdersActivity.class}, {"بازار متریال و یراق\u200cآلات نزدیک", MaterialBrowseActivity.class}};
        for (Object[] handOff : handOffs) {
            assertTrue(clickText(activity.getWindow().getDecorView(), (String) handOff[0]));
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) handOff[1]).getName(), screen.getComponent().getClassName());
            if (handOff[1] != MaterialBrowseActivity.class) assertEquals(job.id, screen.getStringExtra("cabinet_job"));
        }

        click(R.id.cabAiShare);
        pickItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        Uri document = Uri.parse("content://documents/design.jpg");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The registered stream collects what the screen writes, so the saved bytes can be
        // compared with the server's image.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, saved);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        // The toast marks that the write has finished before the bytes are compared.
        waitFor(() -> "تصویر ذخیره شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(job.image, saved.toByteArray());
    }

    @Test
    public void pdfCatalogueOfTheChosenVersionKeepsBrandLogoAndOpacityAndIsShared() throws Exception {
        designByText("کابینت کرم");
        click(R.id.cabAiPdf);
        // The first positive press leads to the brand dialog that is read next.
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog brand = dialog();
        View form = brand.getWindow().getDecorView();
        find(form, EditText.class, 0).setText("کارگاه نوین");
        // The bar is set to 22, yet the saved profile holds 30, so the stored opacity is not the
        // raw progress value.
        find(form, SeekBar.class, 0).setProgress(22);
        assertTrue(clickText(form, "انتخاب لوگو"));
        answerPicker();
        List<TextView> labels = new ArrayList<>();
        // The logo has been read once a label in the form shows the custom logo and its placement.
        waitFor(() -> { labels.clear(); collect(form, TextView.class, labels);
            return labels.stream().anyMatch(label -> "لوگوی اختصاصی • وسط صفحه".contentEquals(label.getText())); });
        brand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The PDF is found in the share cache by its name prefix. Reading it as ISO-8859-1 keeps
        // one character per byte, and /Count 1 means a single page.
        File[] pdfs = new File(activity.getCacheDir(), "cabinet_ai_share").listFiles((dir, name) -> name.startsWith("cabinet-catalog-"));
        String pdf = new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 1 "));

        // brandStore is private to the activity; loading it shows the name, opacity and logo were
        // stored.
        Field store = CabinetAiActivity.class.getDeclaredField("brandStore");
        store.setAccessible(true);
        CabinetBrandStore.Profile saved = ((CabinetBrandStore) store.get(activity)).load();
        assertEquals("کارگاه نوین", saved.name);
        assertEquals(30, saved.opacity);
        assertNotNull(saved.logo);
    }

    @Test
    public void publishLinkAShopAndRevokeADesignInTheCommunityGallery() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت سبز");
        int shown = ShadowDialog.getShownDialogs().size();
        // The first publish needs only one confirmation, after which the server marks the design
        // published.
        assertTrue(clickText(activity.getWindow().getDecorView(), "انتشار عمومی / لغو انتشار"));
        awaitDialog(shown);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "طرح در گالری منتشر شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.marketArea.designs.get(job.id).published);

        // The account owns a storefront shop and has connected its storefront account (the market's job).
        server.account(mobile).mobileVerified = true;
        // Business 12 is given to this mobile and autoAccount connects the account; connected
        // stays null while pending, becomes empty on success and holds the error code on failure.
        server.storefront.businesses.get(12).ownerMobile = mobile;
        String[] connected = {null};
        new OrderClient(activity).autoAccount(true, ok -> connected[0] = "", (message, code) -> connected[0] = code);
        waitFor(() -> connected[0] != null);
        assertEquals("", connected[0]);
        shown = ShadowDialog.getShownDialogs().size();
        assertTrue(clickText(activity.getWindow().getDecorView(), "انتشار عمومی / لغو انتشار"));
        awaitDialog(shown);
        shown = ShadowDialog.getShownDialogs().size();
        // With a shop connected, publishing opens a menu; its first item leads to a shop list
        // whose first item links the design to business 12.
        pickItem(0);
        awaitDialog(shown);
        pickItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.marketArea.designs.get(job.id).businessId == 12);

        shown = ShadowDialog.getShownDialogs().size();
        assertTrue(clickText(activity.getWindow().getDecorView(), "انتشار عمومی / لغو انتشار"));
        awaitDialog(shown);
        // The third item of the same menu revokes publication.
        pickItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !server.marketArea.designs.get(job.id).published);
    }

    @Test
    public void anUnsentDraftSurvivesLeavingTheScreen() throws Exception {
        startTextRoute();
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText("کابینت تا سقف");
        // The screen is destroyed while the prompt holds unsent text.
        controller.pause().stop().destroy();

        open();
        assertTrue(clickText(activity.getWindow().getDecorView(), "طراحی متنی"));
        // Entering the text route again shows a dialog whose neutral button restores the draft,
        // project name included.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> text(R.id.cabAiPrompt).startsWith("کابینت تا سقف"));
        assertEquals("آشپزخانه رضایی", text(R.id.cabAiProjectName));
    }

    @Test
    public void planRouteChecksTheEngineeringPlanOnTheServerAndConfirmsIt() throws Exception {
        open();
        assertTrue(clickText(activity.getWindow().getDecorView(), "طراحی با پلان"));
        confirmPlan();

        // Confirming the plan fills the prompt and ticks the preserve checkbox.
        assertTrue(text(R.id.cabAiPrompt).startsWith("طرح کابینت را طبق اندازه‌ها"));
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.cabAiPreserve)).isChecked());
    }

    @Test
    public void withNoCreditLeftNothingIsSent() throws Exception {
        // Free designs at zero and no balance set, so no render can be paid for.
        server.cabinetAi.wallet(mobile).freeRemaining = 0;
        startTextRoute();
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.cabAiPrompt)).setText("کابینت سفید");
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.cabAiStartDesign);

        // The screen's own refusal first; with it no confirmation opens (nothing is sent without one).
        waitFor(() -> text(R.id.cabAiStatus).startsWith("اعتبار طراحی کافی نیست"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No job reaches the server, so nothing was charged.
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void aDesignReadyNotificationOpensItsResult() throws Exception {
        CabinetAiArea.Job job = designByText("کابینت آبی");
        controller.pause().stop().destroy();

        // The new screen starts only with the account mobile and the job id as extras, and it
        // loads that job's result itself.
        controller = Robolectric.buildActivity(CabinetAiActivity.class, new Intent(app, CabinetAiActivity.class)
                .putExtra("account_mobile", mobile).putExtra("cabinet_job_id", job.id)).setup();
        activity = controller.get();
        waitFor(() -> job.id.equals(loadedIdOrNull()));
        assertEquals("طرح آماده است", text(R.id.cabAiResultCaption));
    }
}
