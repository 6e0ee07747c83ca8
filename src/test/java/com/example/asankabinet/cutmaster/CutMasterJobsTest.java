package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;
import com.example.asankabinet.market.MaterialBrowseActivity;
import com.example.asankabinet.reciveModel;
import com.example.asankabinet.srecive;
import com.example.asankabinet.subscription.SubscriptionActivity;
import com.example.standin.CutOrderStore;
import com.example.asankabinet.cutmaster.ui.CutSheetView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cut Master's jobs through CutMasterActivity against the backend stand-in, as a user with free allowance left. */
@RunWith(RobolectricTestRunner.class)
public class CutMasterJobsTest extends CutMasterStandInTest {
    /**
     * Kept so the label test can save instance state from the same activity instance that open()
     * created.
     */
    private ActivityController<CutMasterActivity> controller;
    private CutMasterActivity screen;

    /** Opens the order and waits until a result is drawn (or an error shows). */
    private CutMasterActivity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume. The intent carries the
        // fixture order's id and its stored name.
        controller = Robolectric.buildActivity(CutMasterActivity.class,
                CutMasterActivity.createIntent(app, order.id, order.fields.get("nameproject"))).setup();
        screen = controller.get();
        settle();
        return screen;
    }

    /** Waits until the screen is idle: a result drawn or an error shown. */
    private void settle() throws InterruptedException {
        // The screen counts as idle only when the loading view is hidden and either the metrics or
        // the empty message is visible. A recalculation that is still running is therefore not
        // mistaken for a finished result.
        await(() -> view(R.id.cutmaster_loading).getVisibility() != View.VISIBLE
                && (view(R.id.appearance_cut_metrics).getVisibility() == View.VISIBLE
                || view(R.id.cutmaster_empty).getVisibility() == View.VISIBLE));
    }

    private View view(int id) { return screen.findViewById(id); }

    private String text(int id) { return ((TextView) view(id)).getText().toString(); }

    /**
     * Idling the looper first lets the clicked view's dialog appear, so the latest dialog is the
     * one it opened. The cast fails if that dialog is not an AlertDialog.
     */
    private AlertDialog click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadOptimiseSwitchPageAndCompare() throws Exception {
        open();
        assertEquals("نام سفارش: کابینت آشپزخانه", text(R.id.cutmaster_title));
        assertTrue(text(R.id.cutmaster_recommended).startsWith("پیشنهاد آسان کابینت: "));
        assertEquals(View.VISIBLE, view(R.id.cutmaster_sheet_view).getVisibility());
        assertTrue(text(R.id.cutmaster_page).startsWith("ورق ۱ از "));
        // Showing the first result used one free project.
        assertEquals(order.id, server.account(mobile).profile.get("cutmaster_claims"));

        // The two mode buttons switch the stats label between "maximum yield" and "workshop
        // cutting".
        view(R.id.cutmaster_yield).performClick();
        assertEquals("حداکثر راندمان", text(R.id.cutmaster_stats));
        view(R.id.cutmaster_easy).performClick();
        assertEquals("برش کارگاهی", text(R.id.cutmaster_stats));
        view(R.id.cutmaster_next).performClick();
        assertTrue(text(R.id.cutmaster_page).startsWith("ورق ۲ از "));
        assertTrue(click(R.id.cutmaster_compare).isShowing());
    }

    @Test
    public void kerfAndTrimsRecalculateAndAreRemembered() throws Exception {
        open();
        EditText kerf = (EditText) view(R.id.cutmaster_kerf);
        assertEquals("4", kerf.getText().toString());
        // A 13 mm kerf is rejected with a message asking for the blade thickness to be corrected.
        // No result is drawn.
        kerf.setText("13");
        assertEquals("ضخامت تیغ را اصلاح کنید.", text(R.id.cutmaster_empty));
        kerf.setText("6");
        // Advances the clock by 300 ms so work delayed after the text change can run before settle
        // waits for the new result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        AlertDialog trim = click(R.id.cutmaster_trim_settings);
        ((EditText) trim.findViewById(R.id.trim_top)).setText("15");
        // A 15 mm top trim leaves 2070 − 15 = 2055 mm of usable height, shown live in the dialog
        // before it is confirmed.
        assertEquals("ابعاد مفید: 2800 × 2055 mm", ((TextView) trim.findViewById(R.id.trim_usable)).getText().toString());
        // Each of the two sheets loses 2800 × 15 = 42,000 mm², and 2 × 0.042 m² gives the expected
        // 0.084 m².
        trim.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2800 × 15 mm trimmed on each of two sheets.
        await(() -> text(R.id.cutmaster_result_detail).endsWith("دوربری 0.084 m²"));
        assertTrue(text(R.id.cutmaster_sheet_info).contains("تیغ 6 mm"));

        // Reopening through a fresh controller must show kerf 6 and the trim marked active, so
        // both settings outlive the activity.
        screen.finish();
        open();
        assertEquals("6", ((EditText) view(R.id.cutmaster_kerf)).getText().toString());
        assertEquals("دوربری ورق · فعال", text(R.id.cutmaster_trim_settings));
    }

    @Test
    public void deeperSearchStopsAndKeepsACleanResult() throws Exception {
        open();
        // The first click starts the deeper search and relabels the button as "stop and keep the
        // best result". The second click stops it.
        view(R.id.cutmaster_improve).performClick();
        assertEquals("توقف و نگه‌داشتن بهترین نتیجه", text(R.id.cutmaster_improve));
        view(R.id.cutmaster_improve).performClick();
        await(() -> text(R.id.cutmaster_improve_status).startsWith("جست‌وجو متوقف شد. "));
        settle();
        assertEquals("بهینه‌سازی بیشتر", text(R.id.cutmaster_improve));
        // After stopping, the kept result still passes the final check with no issues.
        assertEquals("کنترل نهایی · کنترل نهایی: بدون ایراد شناسایی‌شده", text(R.id.cutmaster_preflight));
    }

    @Test
    public void stepsPieceInfoAndCutOrderOverlay() throws Exception {
        open();
        AlertDialog steps = click(R.id.cutmaster_steps);
        assertTrue(((TextView) steps.findViewById(android.R.id.message)).getText().toString().startsWith("1. "));
        steps.dismiss();

        CutSheetView map = (CutSheetView) view(R.id.cutmaster_sheet_view);
        // A down at (3, 3) followed by an up 10 ms later is a tap near the map's top-left corner.
        // It is expected to select a piece and show its info, including an edges line.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 3, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 3, 3, 0));
        assertEquals(View.VISIBLE, view(R.id.cutmaster_piece_info).getVisibility());
        assertTrue(text(R.id.cutmaster_piece_info).contains("\nلبه‌ها: بالا "));

        // The cut-order numbers are on by default. Toggling them off switches the button label to
        // "show cut step numbers on the map".
        assertTrue(map.isShowingCutOrder());
        view(R.id.cutmaster_cut_order_overlay).performClick();
        assertFalse(map.isShowingCutOrder());
        assertEquals("نمایش شماره مراحل برش روی نقشه", text(R.id.cutmaster_cut_order_overlay));
    }

    @Test
    public void preflightReviewReportsWithoutContinue() throws Exception {
        open();
        // With no issues, the final-check dialog shows the clean title and hides its continue
        // button, so it only reports.
        AlertDialog report = click(R.id.cutmaster_preflight);
        assertEquals("کنترل نهایی: بدون ایراد شناسایی‌شده",
                ((TextView) report.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, report.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void cutMapPdfWithChosenSections() throws Exception {
        open();
        view(R.id.cutmaster_pdf).performClick();
        passOutputGate();
        AlertDialog print = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) print.findViewById(R.id.print_parts)).setChecked(true);
        ((CheckBox) print.findViewById(R.id.print_steps)).setChecked(true);
        String count = ((TextView) print.findViewById(R.id.print_page_count)).getText().toString();
        assertTrue(count.endsWith(" صفحهٔ A4"));
        print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file name suggested to the document picker is built from the order name.
        Intent picker = picker(screen, "application/pdf");
        assertEquals("AsanKabinet_CutMaster_کابینت آشپزخانه.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));
        String pdf = save(screen, picker, "PDF نقشه برش ذخیره شد");
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("/Count " + count.split(" ")[0] + " "));
    }

    @Test
    public void labelPdfAt21PerPage() throws Exception {
        open();
        view(R.id.cutmaster_label_pdf).performClick();
        passOutputGate();
        AlertDialog density = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the density list is the 21-labels-per-page option, as the saved state checked
        // below confirms.
        density.getListView().performItemClick(null, 1, 1);
        density.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent picker = picker(screen, "application/pdf");
        assertEquals("AsanKabinet_Labels_کابینت آشپزخانه.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));
        // 14 pieces at 21 a page: one page (two at the default 12).
        assertTrue(save(screen, picker, "PDF لیبل قطعات ذخیره شد").contains("/Count 1 "));
        // The chosen density is kept in saved instance state under "labels_per_page".
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertEquals(21, saved.getInt("labels_per_page"));
    }

    @Test
    public void buyMaterialAndSubscription() throws Exception {
        open();
        // Buying material opens the market screen with the sheet count from the layout (2) and the
        // width converted from 280 cm to 2800 mm.
        view(R.id.cutmaster_material_buy).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaterialBrowseActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(2, market.getIntExtra("sheet_count", 0));
        assertEquals(2800, market.getIntExtra("sheet_width", 0));
        assertEquals("MDF", market.getStringExtra("sheet_material"));

        // Plans open for a result with required_purchase false, because this user still has free
        // allowance.
        view(R.id.cutmaster_subscription).performClick();
        Intent plans = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionActivity.class.getName(), plans.getComponent().getClassName());
        assertFalse(plans.getBooleanExtra("required_purchase", true));
    }

    @Test
    public void receivedCutOrderIsImportedAndOpened() throws Exception {
        // A second account sends its copy of the order. The form id joins the order id with the
        // receiver's mobile, as the inbox row also does.
        String sender = newMobile();
        CutOrderStore.Order sent = CutOrderStore.of(server).create(sender + "9", sender);
        sent.fields.putAll(order.fields);
        sent.parts.putAll(order.parts);
        Map<String, String> form = new HashMap<>();
        form.put("id", sent.id + mobile);
        form.put("idproject", sent.id);
        form.put("kind", "1");
        form.put("mobilepishfarz", mobile);
        server.orders.send(sender, form);

        srecive inbox = Robolectric.buildActivity(srecive.class).setup().get();
        // Opening the received row imports a copy owned by the receiver with all five parts. The
        // inbox then starts Cut Master on that copy's id rather than on the sender's.
        inbox.openReceivedOrder(new reciveModel("1", "1", "", sender, "", sent.id + mobile, "", "1", sent.id, false));
        await(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(CutMasterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("کابینت آشپزخانه", opened.getStringExtra("project_name"));
        CutOrderStore.Order copy = CutOrderStore.of(server).orders.get(opened.getStringExtra("project_id"));
        assertEquals(mobile, copy.mobile);
        assertEquals(5, copy.parts.size());
    }

    @Test
    public void usedUpAllowanceOpensTheRequiredPurchaseAndBackingOutCloses() throws Exception {
        // Three space-separated claims already used up the free allowance. Opening another order
        // should start the required plan purchase at once.
        server.account(mobile).profile.put("cutmaster_claims", "a b c");
        screen = Robolectric.buildActivity(CutMasterActivity.class,
                CutMasterActivity.createIntent(app, order.id, "")).setup().get();
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent plans = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionActivity.class.getName(), plans.getComponent().getClassName());
        assertTrue(plans.getBooleanExtra("required_purchase", false));
        // Backing out of the required purchase finishes the screen.
        shadowOf(screen).receiveResult(plans, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderWithoutPartsShowsTheCheckAndUsesNoAllowance() throws Exception {
        // With no parts, the final check reports one issue, PDF output is disabled and no claim is
        // recorded, so a failed check does not use allowance.
        order.parts.clear();
        open();
        assertEquals("1 ایراد نیازمند اصلاح؛ «کنترل نهایی» را باز کنید.", text(R.id.cutmaster_empty));
        assertFalse(view(R.id.cutmaster_pdf).isEnabled());
        assertEquals(null, server.account(mobile).profile.get("cutmaster_claims"));
    }
}
