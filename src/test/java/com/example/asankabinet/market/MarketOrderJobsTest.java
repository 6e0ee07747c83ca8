/*
 * Drives the order screens (CabinetOrdersActivity, MakerBrowseActivity, MaterialBrowseActivity)
 * under Robolectric against the storefront data held by the inherited server. Each test seeds
 * businesses, products or requests straight into that store, opens a screen with intent extras
 * such as order_kind, cabinet_business or cabinet_job, and clicks views found by their visible
 * text. It then waits for the text the reply should produce. Several tests read the store's
 * objects again afterwards to see what the screen changed there. Connecting always begins with the
 * account-connect dialog, and some paths add a terms sheet.
 */
package com.example.asankabinet.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.example.standin.StorefrontStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The market's order jobs on CabinetOrdersActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketOrderJobsTest extends MarketTest {
    /**
     * setClass changes the given intent in place, and setup() runs the activity through create,
     * start and resume before returning it.
     */
    private CabinetOrdersActivity open(Intent intent) {
        return Robolectric.buildActivity(CabinetOrdersActivity.class, intent.setClass(app, CabinetOrdersActivity.class)).setup().get();
    }

    /** Gives consent on the sheet, then accepts the storefront terms the server asks for. */
    private void connectAndAcceptTerms(View root) throws InterruptedException {
        // Clicks the connect button inside the consent dialog, then waits for the terms checkbox
        // the server's reply brings up, ticks it and continues.
        click(window(awaitDialog("اتصال حساب")), "اتصال حساب");
        await(() -> find(root, "توافق‌نامه پرواز را مطالعه") != null);
        ((CheckBox) find(root, "توافق‌نامه پرواز را مطالعه")).setChecked(true);
        click(root, "تأیید و ادامه");
    }

    /**
     * Precondition: the most recent dialog is an AlertDialog that is already showing, otherwise
     * the cast or getButton fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Walks the tree depth first in child order, so index 0 is the first EditText in layout order,
     * and the tests rely on those indices.
     */
    private static List<EditText> fields(View root, List<EditText> out) {
        if (root instanceof EditText) out.add((EditText) root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) fields(((ViewGroup) root).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the id of the first product of the business in the map's iteration order, and fails
     * the test with an AssertionError when the business has none.
     */
    private int item(int business) {
        for (StorefrontStore.Product item : server.storefront.products.values()) if (item.businessId == business) return item.id;
        throw new AssertionError();
    }

    @Test
    public void receivedOrdersAndTheInboxShowTheBusinessSide() throws Exception {
        signIn();
        // Making the signed-in user the owner of business 31 turns that business's requests into
        // orders received by this user.
        server.storefront.businesses.get(31).ownerMobile = mobile;
        // A sale placed by another customer, which should appear only on the business side.
        long sale = server.storefront.request(31, 301, "product", "u09120000099").id;
        // The user's own purchase from business 21, which the inbox later lists as a purchase.
        server.storefront.request(21, 201, "product", "u" + mobile);
        CabinetOrdersActivity screen = open(new Intent().putExtra("order_kind", "received"));
        View root = screen.getWindow().getDecorView();
        // The received screen asks only for consent, with no terms step, before it loads the list.
        click(window(awaitDialog("اتصال حساب")), "اتصال حساب");
        await(() -> find(root, "سفارش شماره " + sale + " •") != null);
        click(root, "سفارش شماره " + sale + " •");
        await(() -> find(root, "پاسخ و مدیریت سفارش در پرواز") != null);
        // The detail page shows the ordered product's name.
        assertNotNull(find(root, "لولا آرام‌بند"));

        CabinetOrdersActivity inbox = open(new Intent().putExtra("order_kind", "inbox"));
        View list = inbox.getWindow().getDecorView();
        await(() -> find(list, "خرید شما") != null);
        // Opens the entry for new received orders in the inbox, whose detail view offers a way
        // back to the notifications.
        click(list, "دریافتی • جدید");
        await(() -> find(list, "بازگشت به اعلان‌ها") != null);
        assertNotNull(find(list, "سفارش شماره " + sale));
    }

    @Test
    public void makerBrowseSendsTheChosenMakersOneByOneThenOffersTheComparison() throws Exception {
        signIn();
        // Creates a cabinet design job for the user, and its id ties every quote request and the
        // comparison together.
        String job = server.marketArea.design(mobile, "modern", "").id;
        MakerBrowseActivity screen = Robolectric.buildActivity(MakerBrowseActivity.class,
                new Intent(app, MakerBrowseActivity.class).putExtra("cabinet_job", job)).setup().get();
        View root = screen.getWindow().getDecorView();
        await(() -> quiet(field(screen, "market")) && find(root, "انتخاب برای استعلام قیمت") != null);
        click(root, "انتخاب برای استعلام قیمت");
        // Two clicks on the same label select two makers, and the continue button then shows the
        // count 2.
        click(root, "انتخاب برای استعلام قیمت");
        click(root, "ادامه و بررسی درخواست‌ها (2)");
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // Each maker is read from the next started activity only after the previous result has
        // been delivered, which proves the requests go out one at a time, 11 before 12. Every
        // reply carries a request id of 100 plus the maker, so 111 and then 112.
        for (long maker : new long[] {11, 12}) {
            Intent quote = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(maker, quote.getLongExtra("cabinet_business", 0));
            assertTrue(quote.getBooleanExtra("batch_quote", false) && job.equals(quote.getStringExtra("cabinet_job")));
            shadowOf(screen).receiveResult(quote, Activity.RESULT_OK, new Intent().putExtra("submitted_request", 100 + maker));
        }
        // The summary dialog appears only after both results have come back.
        awaitDialog("2 درخواست ثبت شده");
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the summary starts the comparison screen for the design.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("compare_design", false));
    }

    @Test
    public void materialBrowseHandsAnOrderableTileWithTheCutMasterSheetsToTheOrderForm() throws Exception {
        // These extras carry the cut plan's sheet need: 12 MDF sheets of 2440 by 1830 and 16
        // thick.
        MaterialBrowseActivity screen = Robolectric.buildActivity(MaterialBrowseActivity.class,
                new Intent(app, MaterialBrowseActivity.class).putExtra("sheet_count", 12).putExtra("sheet_material", "MDF")
                        .putExtra("sheet_width", 2440).putExtra("sheet_height", 1830).putExtra("sheet_thickness", "16")).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(find(root, "نیاز محاسبه‌شده کات مستر: 12 ورق"));
        await(() -> quiet(field(screen, "market")) && find(root, "ورق MDF سفید") != null);
        // While the list is filtered by sheet material, hardware items stay hidden.
        assertNull(find(root, "لولا آرام‌بند"));
        tap(root, "ورق MDF سفید");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(CabinetOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(21L, order.getLongExtra("cabinet_business", 0));
        assertEquals(201L, order.getLongExtra("material_item", 0));
        assertEquals(12, order.getIntExtra("sheet_count", 0));
        assertEquals(2440, order.getIntExtra("sheet_width", 0));

        // With no query the screen lists the material sellers' items alone: no dish, no room.
        ((EditText) field(field(screen, "market"), "search")).setText("");
        click(root, "جستجو");
        await(() -> quiet(field(screen, "market")) && find(root, "لولا آرام‌بند") != null);
        assertNull(find(root, "چلوکباب"));
        assertNull(find(root, "اتاق دو تخته"));
    }

    @Test
    public void materialOrderFromCutMasterSheetsChecksTheFormStaysSentWhenTurnedAndCanBeCancelled() throws Exception {
        signIn();
        ActivityController<CabinetOrdersActivity> controller = Robolectric.buildActivity(CabinetOrdersActivity.class,
                new Intent(app, CabinetOrdersActivity.class).putExtra("cabinet_business", 21L)
                        .putExtra("material_item", (long) item(21)).putExtra("sheet_count", 1500)).setup();
        View root = controller.get().getWindow().getDecorView();
        connectAndAcceptTerms(root);
        await(() -> find(root, "سفارش متریال از پرواز") != null);
        assertNotNull(find(root, "سقف ۹۹۹"));
        List<EditText> form = fields(root, new ArrayList<>());
        assertEquals("999", form.get(0).getText().toString());
        // A first submit with no name and no acknowledgement is refused with the validation
        // message.
        click(root, "ثبت درخواست کالا");
        assertNotNull(find(root, "نام، تعداد معتبر، موجودی و تأیید آگاهی را بررسی کنید."));
        form.get(0).setText("3");
        form.get(1).setText("Reza");
        ((CheckBox) find(root, "پیام آگاهی را خواندم")).setChecked(true);
        click(root, "ثبت درخواست کالا");
        confirm();
        await(() -> find(root, "تعداد: 3") != null);
        // The turned screen shows the sent order again, not a new order form.
        View turned = controller.recreate().get().getWindow().getDecorView();
        // Waiting for either label keeps the following null check from passing while the screen is
        // still loading.
        await(() -> find(turned, "تعداد: 3") != null || find(turned, "ثبت درخواست کالا") != null);
        assertNull(find(turned, "ثبت درخواست کالا"));
        click(turned, "لغو درخواست");
        confirm();
        // Cancelling needs one confirmation, after which the order shows as cancelled.
        await(() -> find(turned, "لغو شده") != null);
    }

    @Test
    public void designQuoteGoesPrivatelyToTheMakerAndShowsInTheComparison() throws Exception {
        signIn();
        String job = server.marketArea.design(mobile, "modern", "plan: 3 m wall").id;
        // batch_quote sends the design privately to maker 11 and makes the screen return a result
        // to its caller.
        CabinetOrdersActivity screen = open(new Intent().putExtra("cabinet_job", job).putExtra("cabinet_business", 11L)
                .putExtra("batch_quote", true));
        View root = screen.getWindow().getDecorView();
        connectAndAcceptTerms(root);
        await(() -> find(root, "درخواست قیمت و ساخت کابینت") != null);
        List<EditText> form = fields(root, new ArrayList<>());
        form.get(0).setText("Reza");
        ((CheckBox) find(root, "پیام آگاهی خرید را خواندم")).setChecked(true);
        click(root, "ارسال خصوصی طرح");
        // Field 1 is the address, and sending with it empty sets its error instead of submitting.
        assertEquals("آدرس لازم است", form.get(1).getError().toString());
        form.get(1).setText("Tehran, Azadi 1");
        click(root, "ارسال خصوصی طرح");
        confirm();
        // After the confirmed send the screen finishes with RESULT_OK and a positive
        // submitted_request id, the same contract the maker loop above relies on.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getLongExtra("submitted_request", 0) > 0);

        // The comparison view for the job lists the maker's quote and can open the design that was
        // sent.
        CabinetOrdersActivity compare = open(new Intent().putExtra("cabinet_job", job).putExtra("compare_design", true));
        View list = compare.getWindow().getDecorView();
        await(() -> find(list, "کابینت نوین") != null);
        click(list, "جزئیات و پیش‌فاکتور");
        await(() -> find(list, "مشاهده طرح ارسال‌شده") != null);
        click(list, "مشاهده طرح ارسال‌شده");
        Dialog attachment = awaitDialog("تصویر و اطلاعات ارسال‌شده");
        assertTrue(attachment.isShowing());
    }

    /** Signs in and connects the account from the material orders screen, which has no order yet. */
    private void connectWithNoOrders() throws Exception {
        // Leaves the account connected and the material list empty, so the orders the tests seed
        // afterwards are the only ones shown.
        signIn();
        CabinetOrdersActivity first = open(new Intent().putExtra("order_kind", "material"));
        View empty = first.getWindow().getDecorView();
        click(window(awaitDialog("اتصال حساب")), "اتصال حساب");
        await(() -> find(empty, "هنوز سفارشی ثبت نشده است.") != null);
    }

    @Test
    public void acceptedSecureOrderOpensTheGatewayUnpaidDecidesAChangeAndAsksToCancel() throws Exception {
        connectWithNoOrders();
        // The business accepted the order with secure payment and proposes new terms.
        StorefrontStore.Request order = server.storefront.request(21, item(21), "product", "u" + mobile);
        order.status = "accepted";
        order.paymentChoice = "secure";
        order.grandTotal = 2_900_000d;
        order.action = "asan_material_order";
        order.changeId = 7;
        order.changeReason = "delay";
        order.proposedTerms = java.util.Map.of("method", "delivery", "deadline_at", "next week");

        CabinetOrdersActivity screen = open(new Intent().putExtra("order_kind", "material"));
        View root = screen.getWindow().getDecorView();
        await(() -> find(root, "ورق MDF سفید") != null);
        click(root, "ورق MDF سفید");
        await(() -> find(root, "پرداخت امن سفارش") != null);
        click(root, "پرداخت امن سفارش");
        AlertDialog gateways = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first gateway and confirms, which opens an external ACTION_VIEW page on the
        // market host.
        gateways.getListView().performItemClick(null, 0, 0);
        confirm();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market.example", page.getData().getHost());
        // Opening the gateway page alone does not mark the order paid.
        assertFalse("paid".equals(order.securePaymentState));

        click(root, "پذیرش شرایط جدید");
        confirm();
        // Accepting the change shows its deadline and removes the accept button.
        await(() -> find(root, "مهلت: next week") != null && find(root, "پذیرش شرایط جدید") == null);
        click(root, "درخواست کنسلی");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cancel request asks for a reason in the dialog's first text field.
        fields(window(reason), new ArrayList<>()).get(0).setText("changed my mind");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> find(root, "وضعیت کنسلی") != null);
        // Once a cancellation has been requested, the plain cancel action is gone and a
        // cancellation status shows in its place.
        assertNull(find(root, "لغو درخواست"));
    }

    @Test
    public void deliveredOrderIsConfirmedComplete() throws Exception {
        connectWithNoOrders();
        StorefrontStore.Request order = server.storefront.request(21, item(21), "product", "u" + mobile);
        order.status = "delivered";
        order.action = "asan_material_order";

        View root = open(new Intent().putExtra("order_kind", "material")).getWindow().getDecorView();
        await(() -> find(root, "ورق MDF سفید") != null);
        click(root, "ورق MDF سفید");
        await(() -> find(root, "تأیید اتمام کار") != null);
        click(root, "تأیید اتمام کار");
        confirm();
        // Confirming completion writes the status back to the store, and the confirm button
        // disappears.
        await(() -> "completed".equals(order.status) && find(root, "تأیید اتمام کار") == null);
    }
}
