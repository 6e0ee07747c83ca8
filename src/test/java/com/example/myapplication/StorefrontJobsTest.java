/*
 * Runs customer and seller jobs through the storefront's activities and dialogs, then checks both
 * what the screens show and what `server.storefront` recorded. Before each test a fresh customer
 * is created and a StorefrontSession host is installed whose credentials are read from the
 * `customer` field on every call. Tests that reassign `customer` therefore act as the seller or
 * owner from then on. The static ParvazRequestQueue field is cleared by reflection before and
 * after each test, and stopped after it. Recursive helpers walk view trees to gather shown text,
 * find a label, or collect views of a type, and `field` reads private state of the screens.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.StandInTest;
import com.example.myapplication.model.PublicProductItem;
import com.example.standin.StorefrontStore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The storefront's jobs through its own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StorefrontJobsTest extends StandInTest {
    /**
     * The account the session reports; reassigning it mid-test switches the signed-in user for all
     * later requests.
     */
    private StorefrontStore.Customer customer;

    @Before
    public void signIn() throws Exception {
        // Clears the static queue before the session is installed, so this test's requests do not
        // go through a queue left by another test.
        Field queue = ParvazRequestQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(null, null);
        // A new mobile gives each test its own customer, so orders, wallets and follows from other
        // tests are not counted.
        customer = server.storefront.customerOf(newMobile());
        // credentials answers from the current `customer`, and login and requestDesign do nothing,
        // so a screen that calls them stays open for the test.
        StorefrontSession.install(new StorefrontSession.Host() {
            @Override public Map<String, String> credentials(Context context) {
                return Map.of("username", customer.username, "api_key", customer.apiKey, "mobile", customer.mobile);
            }
            @Override public void login(Activity activity) { }
            @Override public void requestDesign(Activity activity, String style, int version) { }
        });
    }

    /** Leaves no storefront sign-in and no queue with late replies to the next test. */
    @After
    public void signOut() throws Exception {
        StorefrontSession.install(null);
        Field queue = ParvazRequestQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // stop() runs only when a queue exists; a test that sent no storefront request leaves the
        // field null.
        if (queue.get(null) != null) ((com.android.volley.RequestQueue) queue.get(null)).stop();
        queue.set(null, null);
    }

    /** All text the screen shows. */
    static String shown(View view) {
        // A TextView, buttons and EditTexts included, adds its text and a newline and is not
        // walked further. A ViewGroup adds its children depth-first, and any other view adds
        // nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static TextView find(View view, String text) {
        // Returns the first match in depth-first order and matches by substring, so a short label
        // such as "احراز" also finds a longer text holding it, and an earlier view wins over a
        // later one.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void storePageShowsTheCardAndFollowCountsTheCustomer() throws Exception {
        PublicBusinessCardActivity page = open(PublicBusinessCardActivity.class,
                new Intent(app, PublicBusinessCardActivity.class).putExtra("business_id", 21));
        View root = page.getWindow().getDecorView();
        // The follow label appears once the page has loaded.
        await(() -> shown(root).contains("دنبال کردن"));
        // The page then asks for the follow state; a tap before that reply could be undone by it.
        answered();
        assertTrue(shown(root).contains("بازرگانی ام‌دی‌اف پارس"));
        find(root, "دنبال کردن").performClick();
        await(() -> shown(root).contains("دنبال می‌کنید"));
        // The follow is checked on the server's business 21 by the customer's username.
        assertTrue(server.storefront.businesses.get(21).followers.contains(customer.username));
    }

    @Test
    public void storePageCallsShowsTheWayAndVerificationAndSendsADesignToTheMarket() throws Exception {
        // The call button dials the owner's mobile, so a known number is set first.
        server.storefront.businesses.get(21).ownerMobile = "09121112233";
        com.example.asankabinet.market.ParvazStorefront.install();
        // A 32-character job id that the design request must pass on unchanged.
        String job = "0123456789abcdef0123456789abcdef";
        PublicBusinessCardActivity page = open(PublicBusinessCardActivity.class, new Intent(app, PublicBusinessCardActivity.class)
                .putExtra("business_id", 21).putExtra("cabinet_job", job));
        View root = page.getWindow().getDecorView();
        // Waits for the directions button, so the page's buttons are in place before any is
        // tapped.
        await(() -> find(root, "مسیریابی") != null);
        find(root, "تماس").performClick();
        // Calling starts a tel: intent with the owner's number.
        assertEquals("tel:09121112233", shadowOf(page).getNextStartedActivity().getDataString());
        find(root, "مسیریابی").performClick();
        // Directions arrive wrapped in EXTRA_INTENT, as a chooser does, and the inner intent holds
        // a geo: query beginning with 35.69.
        Intent way = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(way.getDataString().startsWith("geo:0,0?q=35.69"));
        find(root, "احراز").performClick();
        // The verification button opens VerificationDetailsActivity.
        assertEquals(VerificationDetailsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        find(root, "درخواست طراحی از این کسب‌وکار").performClick();
        Intent quote = shadowOf(page).getNextStartedActivity();
        // The design request opens CabinetOrdersActivity with the job id and with the business id
        // as a long.
        assertEquals(com.example.asankabinet.market.CabinetOrdersActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals(job, quote.getStringExtra("cabinet_job"));
        assertEquals(21L, quote.getLongExtra("cabinet_business", 0));
    }

    @Test
    public void productsLoadAndTheCachedCatalogIsConfirmedBySyncToken() throws Exception {
        Intent intent = new Intent(app, PublicProductsActivity.class).putExtra("business_id", 31).putExtra("business_name", "یراق‌آلات آریا");
        View root = open(PublicProductsActivity.class, intent).getWindow().getDecorView();
        await(() -> shown(root).contains("لولا آرام‌بند"));
        // Key of the cached catalog of business 31 for this customer's username.
        String key = BusinessCatalogCache.keyFor(31, false, customer.username, false);
        String token = BusinessCatalogCache.getProducts(app, key).syncToken;
        // A sync token of 16 characters is stored with the cached products.
        assertEquals(16, token.length());
        // Opening the same intent again must show the catalog and keep the same token.
        View again = open(PublicProductsActivity.class, intent).getWindow().getDecorView();
        await(() -> shown(again).contains("ریل ساچمه‌ای"));
        assertEquals(token, BusinessCatalogCache.getProducts(app, key).syncToken);
    }

    /** Waits until every request of the storefront's queue has been answered. */
    private static void answered() throws Exception {
        awaitQuiet(ParvazRequestQueue.get(RuntimeEnvironment.getApplication()));
    }

    /** Turns the wheels of the app's Shamsi date picker (the latest dialog) to the date and confirms it. */
    private static void pickDate(String gregorian) {
        shadowOf(Looper.getMainLooper()).idle(); // the picker sets its positive button when shown
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        // jalaliFromGregorian gives year, month and day in that order, while the wheels are found
        // depth-first with the day first and the year last.
        int[] date = PersianDateUi.jalaliFromGregorian(gregorian);
        wheels.get(2).setValue(date[0]);
        wheels.get(1).setValue(date[1]);
        // NumberPicker.setValue does not call the change listener, so the month change is
        // delivered by hand before the day is set.
        shadowOf(wheels.get(1)).getOnValueChangeListener().onValueChange(wheels.get(1), 0, date[1]);
        wheels.get(0).setValue(date[2]);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static <T> void collect(View view, Class<T> type, java.util.List<T> out) {
        // A matching view is added and its children are still walked, so nested matches are
        // collected too, in depth-first order.
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Dialog dialog, String label) {
        TextView button = find(dialog.getWindow().getDecorView(), label);
        // The label is the failure message when no view shows it.
        assertNotNull(label, button);
        button.performClick();
    }

    @Test
    public void shopCheckoutChecksTheMobileThenPlacesTheOrderAndOpensItsPreInvoice() throws Exception {
        PublicProductItem hinge = new PublicProductItem();
        hinge.id = 301; hinge.businessId = 31; hinge.name = "لولا آرام‌بند"; hinge.price = 85000;
        // The stock comes from the server's product 301, so adding to the cart is checked against
        // the same count.
        hinge.stockManaged = true; hinge.stock = server.storefront.products.get(301).stock;
        assertTrue(ShoppingCartStore.add(app, 31, hinge));
        // Added twice, so the order holds two hinges.
        assertTrue(ShoppingCartStore.add(app, 31, hinge));
        CartActivity cart = open(CartActivity.class, new Intent(app, CartActivity.class).putExtra("business_id", 31));
        SecurePaymentChoiceController payment = field(cart, "securePaymentChoice");
        // The form is filled only after delivery methods and the payment choice have loaded.
        await(() -> (boolean) field(cart, "deliveryMethodsLoaded") && (boolean) field(payment, "ready"));
        ((TextView) field(cart, "edtName")).setText("مریم");
        TextView mobile = field(cart, "edtMobile");
        // Seven digits break the rule reported at submit: 11 digits starting with 09.
        mobile.setText("0912123");
        ((TextView) field(payment, "direct")).performClick();
        View submit = field(cart, "btnSubmit");
        submit.performClick();
        assertEquals("شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود", String.valueOf(mobile.getError()));

        mobile.setText(customer.mobile);
        ((TextView) field(cart, "edtAddress")).setText("تهران، خیابان یک");
        // The valid submit opens a dialog whose positive button leads to the confirm dialog and
        // then to the pre-invoice dialog.
        submit.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "تأیید و ثبت") != null);
        tap(ShadowDialog.getLatestDialog(), "تأیید و ثبت");
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "مشاهده پیش‌فاکتور") != null);
        tap(ShadowDialog.getLatestDialog(), "مشاهده پیش‌فاکتور");

        // The pre-invoice button starts an intent carrying the new order's request_id, which later
        // opens OrderDetailActivity.
        Intent detail = shadowOf(cart).getNextStartedActivity();
        long id = detail.getLongExtra("request_id", 0);
        StorefrontStore.Request order = server.storefront.requests.get(id);
        // Two hinges at 85000 plus 50000: 2 × 85000 + 50000 = 220000.
        assertEquals(2 * 85000 + 50000, order.grandTotal, 0.001);
        // Placing the order empties the stored cart of business 31.
        assertEquals(0, ShoppingCartStore.load(app, 31).size());
        OrderDetailActivity screen = open(OrderDetailActivity.class, detail);
        View invoice = screen.getWindow().getDecorView();
        await(() -> shown(invoice).contains("پیش‌فاکتور"));
        assertTrue(shown(invoice).contains("لولا آرام‌بند"));
        find(invoice, "دریافت PDF سند").performClick();
        // Sharing is wrapped in EXTRA_INTENT, and the inner intent has the PDF type.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // The document is written under order_documents in the app's cache directory.
        java.io.File[] pdfs = new java.io.File(app.getCacheDir(), "order_documents").listFiles();
        // ISO-8859-1 maps each byte to one char, so the file's first bytes can be compared with
        // the "%PDF-" header.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF-"));
    }

    @Test
    public void sellerAcceptsACustomersRequestAndTheCustomerSeesIt() throws Exception {
        // A service request of the customer at business 11 for item 102, made directly on the
        // server.
        StorefrontStore.Request request = server.storefront.request(11, 102, "service", customer.username);
        request.itemName = "مشاوره و طراحی";
        StorefrontStore.Customer buyer = customer;
        // From here the session reports the owner of business 11, so the screen acts as the
        // seller.
        customer = server.storefront.customerOf(server.storefront.businesses.get(11).ownerMobile);
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("request_id", request.id);
        // A copy of the intent gets the seller role, leaving `intent` without a role for the
        // customer's turn.
        View seller = open(OrderDetailActivity.class, new Intent(intent).putExtra("order_role", "seller")).getWindow().getDecorView();
        // The seller sees both the accept and the reject status buttons.
        await(() -> find(seller, "«تأیید شده»") != null);
        assertNotNull(find(seller, "«رد شده»"));
        find(seller, "«تأیید شده»").performClick();
        // After accepting, the next status button appears, and the server's own request object
        // holds "accepted".
        await(() -> find(seller, "«ارسال شده»") != null);
        assertEquals("accepted", request.status);

        customer = buyer;
        // putExtra changes `intent` itself and returns it.
        View mine = open(OrderDetailActivity.class, intent.putExtra("order_role", "customer")).getWindow().getDecorView();
        await(() -> shown(mine).contains("وضعیت: تأیید شده"));
        // The customer sees the new status but no status-change button.
        assertTrue(find(mine, "تغییر وضعیت") == null);
    }

    /** An earlier order of the customer at business 21, moved on by the seller (test-only). */
    private StorefrontStore.Request order(String status, String choice, Double total) {
        // Business 21, item 201, a product request; grandTotal may be null.
        StorefrontStore.Request order = server.storefront.request(21, 201, "product", customer.username);
        order.status = status; order.paymentChoice = choice; order.grandTotal = total; order.itemName = "ورق MDF";
        return order;
    }

    /** Taps the positive button of the latest dialog once what is posted before it has run. */
    private static void positive() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The button of the list's row whose text (e.g. its status) contains label. */
    private static View button(View list, String label, int id) {
        // The label and the button must be children of the same parent view.
        return ((View) find(list, label).getParent()).findViewById(id);
    }

    @Test
    public void myRequestsFilteredByStatusOpenATappedOneAndMarkItRead() throws Exception {
        StorefrontStore.Request pending = order("pending", "direct", null);
        // Marked unread, so opening the request must set customerRead on the server.
        pending.customerRead = false;
        order("accepted", "direct", 1450000d);
        MyRequestsActivity screen = open(MyRequestsActivity.class, new Intent(app, MyRequestsActivity.class));
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.pv5_recyclerRequests);
        // Both orders show as rows before filtering.
        await(() -> list.getChildCount() == 2);
        ((android.widget.Spinner) screen.findViewById(R.id.pv5_spinnerStatus)).setSelection(1); // "در انتظار"
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> list.getChildCount() == 1);
        assertNotNull(find(list, "در انتظار"));
        ((View) find(list, "در انتظار").getParent()).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pending.id, detail.getLongExtra("request_id", 0));
        // The read flag is set on the server's request itself.
        await(() -> pending.customerRead);
    }

    @Test
    public void myRequestsCountsCancelsAPendingOneAndConfirmsADeliveredOne() throws Exception {
        StorefrontStore.Request pending = order("pending", "direct", null);
        StorefrontStore.Request delivered = order("delivered", "direct", 1450000d);
        MyRequestsActivity screen = open(MyRequestsActivity.class, new Intent(app, MyRequestsActivity.class));
        View list = screen.findViewById(R.id.pv5_recyclerRequests);
        await(() -> find(list, "تحویل/انجام شده") != null);
        // The pending order counts as pending, and the delivered one counts as completed.
        assertEquals("1", ((TextView) field(screen, "txtPendingCount")).getText().toString());
        assertEquals("1", ((TextView) field(screen, "txtCompletedCount")).getText().toString());
        button(list, "در انتظار", R.id.pv5_btnRequestCancel).performClick();
        positive();
        await(() -> "cancelled".equals(pending.status));
        // Lets the cancel's requests finish before the next row is tapped.
        answered();
        button(list, "تحویل/انجام شده", R.id.pv5_btnRequestComplete).performClick();
        positive();
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "☆") != null);
        // Confirming the delivered order makes it completed, and the star rating dialog follows.
        assertEquals("completed", delivered.status);
        tap(ShadowDialog.getLatestDialog(), "بعداً"); // the rating that follows, put off
        shadowOf(Looper.getMainLooper()).idle(); // its dismissal lets the next rating dialog open
    }

    @Test
    public void completedOrderIsRatedTheShopReportedAndTheOrderDeleted() throws Exception {
        StorefrontStore.Request done = order("completed", "direct", 1450000d);
        // A request_id with open_rating opens the rating dialog for that order at start.
        MyRequestsActivity screen = open(MyRequestsActivity.class, new Intent(app, MyRequestsActivity.class)
                .putExtra("request_id", done.id).putExtra("open_rating", true));
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "☆") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "☆").performClick(); // the first star
        tap(ShadowDialog.getLatestDialog(), "ادامه");
        positive();
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ثبت گزارش") != null);
        assertTrue(done.reviewed); // one star, so the screen offers a report
        positive(); // the offer, then the first report type (fake store), then the details
        positive();
        positive();
        // The report's target is "request:" followed by the order id.
        await(() -> server.storefront.reports.stream().anyMatch(r -> ("request:" + done.id).equals(r.get("target"))));
        answered();
        // The completed order's delete button, once confirmed, sets customerDeleted on the server.
        button(screen.findViewById(R.id.pv5_recyclerRequests), "تحویل/انجام شده", R.id.pv5_btnRequestDelete).performClick();
        positive();
        await(() -> done.customerDeleted);
    }

    @Test
    public void acceptedSecureOrderIsPaidFromTheWalletOnlyWithBalanceItHolds() throws Exception {
        // A secure-payment order of 100000 and a wallet holding 150000.
        StorefrontStore.Request accepted = order("accepted", "secure", 100000d);
        server.storefront.wallet(customer.username).balance = 150000;
        View list = open(MyRequestsActivity.class, new Intent(app, MyRequestsActivity.class)).findViewById(R.id.pv5_recyclerRequests);
        await(() -> find(list, "تأیید شده") != null);
        button(list, "تأیید شده", R.id.pv5_btnRequestSecurePay).performClick(); // shown only when the order can be paid
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "موجودی: ") != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picks the wallet in the payment sheet, then pays.
        sheet.findViewById(R.id.pv5_cardSecureSheetWallet).performClick();
        sheet.findViewById(R.id.pv5_btnSecureSheetPay).performClick();
        await(() -> "paid".equals(accepted.securePaymentState));
        // 150000 − 100000 = 50000 is left.
        assertEquals(50000, server.storefront.wallet(customer.username).balance, 0.001);
    }

    /** The booking screen of service 101 with the day picked in its date picker. */
    private ViewGroup slotsOn(String day) throws Exception {
        ServiceBookingActivity booking = open(ServiceBookingActivity.class, new Intent(app, ServiceBookingActivity.class)
                .putExtra("service_id", 101).putExtra("service_name", "ساخت کابینت آشپزخانه"));
        // Lets the screen's loading finish before the date field is tapped.
        answered();
        find(booking.getWindow().getDecorView(), "تاریخ: ").performClick();
        pickDate(day);
        // The slot buttons are the children of layoutSlots.
        return field(booking, "layoutSlots");
    }

    @Test
    public void serviceBookingTakesAFreeSlotWhichThenLeavesTheDay() throws Exception {
        // TemporalAdjusters.next gives the Monday after today, never today itself.
        String monday = java.time.LocalDate.now().with(java.time.temporal.TemporalAdjusters.next(java.time.DayOfWeek.MONDAY)).toString();
        ViewGroup slots = slotsOn(monday);
        // Eight free slots on that Monday.
        await(() -> slots.getChildCount() == 8);
        String first = ((TextView) slots.getChildAt(0)).getText().toString();
        // Taking the first slot and confirming its dialog books it at 09:00.
        slots.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.storefront.requests.values().stream().anyMatch(r -> r.customerUsername.equals(customer.username)
                && monday.equals(r.bookingDate) && "09:00".equals(r.bookingStart)));
        ViewGroup again = slotsOn(monday);
        // The booked slot leaves the day: seven remain, and the first one shown is another time.
        await(() -> again.getChildCount() == 7);
        assertTrue(!((TextView) again.getChildAt(0)).getText().toString().equals(first));
    }

    @Test
    public void walletShowsWhatTheStandInHoldsAndATopUpOnlyOpensTheUnpaidGateway() throws Exception {
        server.storefront.wallet(customer.username).balance = 70000;
        WalletActivity wallet = open(WalletActivity.class, new Intent(app, WalletActivity.class));
        TextView balance = field(wallet, "txtWallet");
        await(() -> balance.getText().toString().contains("تومان") && ((View) field(wallet, "btnPay")).isEnabled());
        // Only digits are kept, in Latin or Persian form, so grouping and currency text do not
        // affect the match.
        assertTrue(balance.getText().toString().replaceAll("[^0-9۰-۹]", "").matches("70000|۷۰۰۰۰"));
        EditText amount = field(wallet, "edtAmount");
        // 5000 is refused with a minimum-top-up toast.
        amount.setText("5000");
        ((View) field(wallet, "btnPay")).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("حداقل شارژ"));
        // 20000 starts an intent to the server's /gateway/pay address.
        amount.setText("20000");
        ((View) field(wallet, "btnPay")).performClick();
        await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(wallet).getNextStartedActivity();
        assertTrue(gateway.getDataString().startsWith(server.url() + "/gateway/pay"));
        // The return to the app with a failed result is delivered through onNewIntent.
        wallet.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("shayannovin://wallet-payment?result=failed")));
        assertEquals("پرداخت انجام نشد یا تأیید بانکی ناموفق بود.", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the balance at 70000.
        assertEquals(70000, server.storefront.wallet(customer.username).balance, 0.001);
    }

    private static EditText input(View view) {
        // Returns the first EditText in depth-first order, or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The comments sheet of product 302, opened with its detail screen's «نظرها» button. */
    private static View comments() throws Exception {
        PublicProductItem rail = new PublicProductItem();
        rail.id = 302; rail.businessId = 31; rail.name = "ریل ساچمه‌ای ۴۵ سانت";
        // A bare Activity hosts open(), so the intent it starts can be taken and launched here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicProductDetailActivity.open(host, rail, "یراق‌آلات آریا", "shop", false);
        // The detail screen is started from that intent, and its «نظرها» button opens the sheet as
        // the latest dialog.
        find(open(PublicProductDetailActivity.class, shadowOf(host).getNextStartedActivity()).getWindow().getDecorView(), "نظرها").performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks an action from the «⋮» menu of the comment row showing text. */
    private static void choose(View sheet, String text, String action) {
        // The «⋮» button is sought from the grandparent of the comment's text.
        find((View) find(sheet, text).getParent().getParent(), "⋮").performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The menu item whose title equals action has its click listener called directly.
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (action.contentEquals(menu.getMenu().getItem(i).getTitle()))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
    }

    @Test
    public void commentOnAnItemReportAndBlockAnotherAuthorThenTheOwnerReplies() throws Exception {
        StorefrontStore.Customer other = server.storefront.customerOf(newMobile());
        // Another customer comments on product 302 before the sheet opens.
        server.storefront.comment(server.storefront.social("product", 302), other.username, "گران است");
        View sheet = comments();
        await(() -> shown(sheet).contains("گران است"));
        find(sheet, "ارسال").performClick();
        // Sending with empty text only shows a toast.
        assertEquals("متن نظر را وارد کنید", ShadowToast.getTextOfLatestToast());
        input(sheet).setText("کیفیت خوبی دارد");
        find(sheet, "ارسال").performClick();
        await(() -> shown(sheet).contains("کیفیت خوبی دارد"));
        assertTrue(find((View) find(sheet, "گران است").getParent(), "پاسخ") == null); // only the owner replies

        choose(sheet, "گران است", "گزارش نظر");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> server.storefront.reports.stream().anyMatch(r -> "spam".equals(r.get("reason")) && customer.username.equals(r.get("by"))));
        choose(sheet, "گران است", "مسدود کردن کاربر");
        // Confirms the block.
        positive();
        await(() -> !shown(sheet).contains("گران است")); // the sheet reloads without the blocked author
        assertTrue(server.storefront.blocks.get(customer.username).contains(other.username));

        // A new customer becomes the owner of business 31, so the next sheet opens as the owner's.
        customer = server.storefront.customerOf(newMobile());
        server.storefront.businesses.get(31).ownerMobile = customer.mobile;
        View owned = comments();
        await(() -> find(owned, "کیفیت خوبی دارد") != null);
        // The reply button sits in the same parent as the comment's text.
        find((View) find(owned, "کیفیت خوبی دارد").getParent(), "پاسخ").performClick();
        input(owned).setText("ممنون از شما");
        find(owned, "ارسال پاسخ").performClick();
        // After the reply its text is shown and the input is disabled.
        await(() -> shown(owned).contains("ممنون از شما") && !input(owned).isEnabled());
        // The reply is labelled with the business name.
        assertTrue(shown(owned).contains("پاسخ یراق‌آلات آریا"));
        assertTrue(server.storefront.social("product", 302).comments.stream().anyMatch(c -> "ممنون از شما".equals(c.ownerReply)));
    }

    @Test
    public void restaurantItemIsConfiguredAndOrderedForPickup() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Item 401 of shop 41, opened from a showcase tile, starts PublicProductsActivity.
        ShowcaseTile.openItem(host, new org.json.JSONObject().put("id", 401).put("shop_id", 41).put("shop_name", "رستوران نمونه"), false);
        PublicProductsActivity menu = open(PublicProductsActivity.class, shadowOf(host).getNextStartedActivity());
        View shop = menu.getWindow().getDecorView();
        await(() -> find(shop, "افزودن به سبد خرید") != null);
        find(shop, "افزودن به سبد خرید").performClick();
        // Adding a restaurant item opens an options dialog first.
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بزرگ") != null);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picks the options «بزرگ» and «دوغ», then confirms them.
        find(options, "بزرگ").performClick();
        find(options, "دوغ").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Opens the restaurant cart from the menu screen.
        menu.findViewById(R.id.pv5_btnOpenCart).performClick();

        RestaurantCartActivity cart = open(RestaurantCartActivity.class, shadowOf(menu).getNextStartedActivity());
        SecurePaymentChoiceController payment = field(cart, "securePaymentChoice");
        await(() -> (boolean) field(payment, "ready"));
        ((View) field(cart, "rbPickup")).performClick();
        ((TextView) field(payment, "direct")).performClick();
        ((TextView) field(cart, "edtName")).setText("علی");
        ((TextView) field(cart, "edtMobile")).setText(customer.mobile);
        ((View) field(cart, "btnSubmit")).performClick();
        // Waits until the dialog is showing and has its positive button.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "تأیید و ثبت") != null);
        tap(ShadowDialog.getLatestDialog(), "تأیید و ثبت");
        // The cart empties once the server's answer is in, so the stored order is complete by then.
        await(() -> ((List<?>) field(cart, "items")).isEmpty());
        // This test's customer is new, so its only order is the one just placed.
        StorefrontStore.Request order = server.storefront.requests.values().stream()
                .filter(r -> r.customerUsername.equals(customer.username)).findFirst().get();
        assertEquals("pickup", order.fulfillmentMode);
        // Pickup total: 1150000 + 80000 = 1230000.
        assertEquals(1150000 + 80000, order.grandTotal, 0.001);
    }

    @Test
    public void restaurantCartFetchesTheDeliveryMethodsOnceMoreAfterAQuantityChange() throws Exception {
        PublicProductItem kebab = new PublicProductItem();
        kebab.id = 401; kebab.businessId = 41; kebab.name = "چلوکباب";
        // One configured item of business 41 is put straight into the stored cart.
        ShoppingCartStore.addConfiguredRestaurant(app, 41, kebab, 0, "", null, null, null, 900000, "", "", 1);
        RestaurantCartActivity cart = open(RestaurantCartActivity.class, new Intent(app, RestaurantCartActivity.class).putExtra("business_id", 41));
        SecurePaymentChoiceController payment = field(cart, "securePaymentChoice");
        await(() -> (boolean) field(cart, "deliveryLoaded") && (boolean) field(payment, "ready"));
        ((TextView) field(payment, "direct")).performClick();
        View row = ((ViewGroup) field(cart, "recycler")).getChildAt(0);
        row.findViewById(R.id.pv5_btnCartItemIncrease).performClick();
        row.findViewById(R.id.pv5_btnCartItemIncrease).performClick(); // the second fetch starts before the first answers
        // Waits until the cart's own queue has answered both fetches.
        awaitQuiet(field(cart, "queue"));
        // Three delivery entries after both fetches, with submit enabled.
        assertEquals(3, ((android.widget.Spinner) field(cart, "spinnerDelivery")).getCount());
        assertTrue(((View) field(cart, "btnSubmit")).isEnabled());
    }

    @Test
    public void productDetailLikesAndAddsToCompare() throws Exception {
        // The business page is the host that starts the detail screen.
        Activity host = open(PublicBusinessCardActivity.class, new Intent(app, PublicBusinessCardActivity.class).putExtra("business_id", 21));
        PublicProductItem mdf = new PublicProductItem();
        mdf.id = 202; mdf.businessId = 21; mdf.name = "ورق MDF های‌گلاس ۱۶ میل"; mdf.price = 2300000;
        PublicProductDetailActivity.open(host, mdf, "بازرگانی ام‌دی‌اف پارس", "shop", false);
        PublicProductDetailActivity detail = open(PublicProductDetailActivity.class, shadowOf(host).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertTrue(shown(root).contains("ورق MDF های‌گلاس"));
        find(root, "پسندیدن").performClick();
        // The like is recorded on the server's product 202 for this customer.
        await(() -> server.storefront.social("product", 202).likes.contains(customer.username));
        find(root, "افزودن به مقایسه").performClick();
        // The product is in the compare store, and the button now offers removal.
        assertTrue(ProductCompareStore.contains(detail, 202));
        assertTrue(shown(root).contains("حذف از مقایسه"));
    }

    @Test
    public void itemRequestChecksTheNameThenReachesTheBusiness() throws Exception {
        // A service request form for item 102 at business 11.
        CustomerRequestActivity form = open(CustomerRequestActivity.class, new Intent(app, CustomerRequestActivity.class)
                .putExtra("business_id", 11).putExtra("business_name", "کابینت نوین").putExtra("request_type", "service")
                .putExtra("item_id", 102).putExtra("item_name", "مشاوره و طراحی"));
        SecurePaymentChoiceController payment = field(form, "securePaymentChoice");
        await(() -> (boolean) field(payment, "ready"));
        ((TextView) field(payment, "direct")).performClick();
        com.example.myapplication.databinding.Pv5ActivityCustomerRequestBinding binding = field(form, "binding");
        binding.pv5BtnSubmit.performClick();
        // Submitting with no name sets the error on the name field.
        assertEquals("نام و نام خانوادگی را وارد کنید", String.valueOf(binding.pv5EdtCustomerName.getError()));
        binding.pv5EdtCustomerName.setText("سارا");
        binding.pv5BtnSubmit.performClick();
        // The form is left right after the valid submit, yet the request must still reach the
        // server.
        form.finish();
        await(() -> server.storefront.requests.values().stream().anyMatch(r -> r.customerUsername.equals(customer.username) && r.itemId == 102));
        answered();
        assertNull("no dialog on the screen the user left", ShadowDialog.getLatestDialog());
        View list = open(MyRequestsActivity.class, new Intent(app, MyRequestsActivity.class)).findViewById(R.id.pv5_recyclerRequests);
        await(() -> find(list, "مشاوره و طراحی") != null);
        // The price is shown with comma grouping: 500,000.
        assertTrue(shown(list).contains("500,000 تومان"));
    }

    /** The room's booking dialog, opened from its row, with the nights picked and checked. */
    private static AlertDialog nights(View shop, String in, String out) throws Exception {
        find(shop, "بررسی و رزرو").performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        find(form.getWindow().getDecorView(), "تاریخ ورود").performClick();
        pickDate(in);
        find(form.getWindow().getDecorView(), "تاریخ خروج").performClick();
        pickDate(out);
        // Lets the check of the picked dates finish before the form is returned.
        answered();
        return form;
    }

    @Test
    public void accommodationNightsAreHeldOnceAndRefusedToASecondRequest() throws Exception {
        View shop = open(PublicProductsActivity.class, new Intent(app, PublicProductsActivity.class).putExtra("business_id", 51))
                .getWindow().getDecorView();
        await(() -> find(shop, "بررسی و رزرو") != null);
        answered();
        // Check-in in 10 days and check-out in 12: two nights.
        String in = java.time.LocalDate.now().plusDays(10).toString(), out = java.time.LocalDate.now().plusDays(12).toString();
        AlertDialog form = nights(shop, in, out);
        // Picks direct payment in the booking form.
        form.findViewById(R.id.pv5_rbDirectPaymentChoice).performClick();
        // Three guests in the room for two are refused with the room's capacity, and nothing is held.
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(form.getWindow().getDecorView(), EditText.class, fields);
        // The first EditText of the form takes the guest count.
        fields.get(0).setText("3");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answered();
        assertTrue(shown(form.getWindow().getDecorView()).contains("ظرفیت این واحد 2 نفر است"));
        assertTrue(form.isShowing() && !server.storefront.products.get(501).heldNights.contains(in));
        fields.get(0).setText("2");
        // Confirmed twice while the changed count is checked again: one booking is sent, with one
        // "sending" dialog and no refusal of a second one.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The booking holds the check-in night on product 501.
        await(() -> server.storefront.products.get(501).heldNights.contains(in));
        answered();
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> find(d.getWindow().getDecorView(), "در حال بررسی نهایی ظرفیت") != null).count());
        assertTrue(!ShadowToast.showedToast("این تاریخ‌ها ظرفیت خالی ندارد."));
        // A second booking of the same nights shows the refusal inside the form.
        assertTrue(shown(nights(shop, in, out).getWindow().getDecorView()).contains("این تاریخ‌ها ظرفیت خالی ندارد."));
        // Only one request for item 501 exists for this customer.
        assertEquals(1, server.storefront.requests.values().stream().filter(r -> r.itemId == 501 && r.customerUsername.equals(customer.username)).count());
    }

    @Test
    public void servicesLoadAndTheDetailDialogCountsAView() throws Exception {
        PublicServicesActivity screen = open(PublicServicesActivity.class, new Intent(app, PublicServicesActivity.class)
                .putExtra("business_id", 12).putExtra("business_name", "چوب و هنر"));
        View root = screen.getWindow().getDecorView();
        await(() -> find(root, "ساخت کمد و کابینت") != null);
        // The view count before the detail is opened.
        int views = server.storefront.social("service", 103).views;
        ((View) find(root, "ساخت کمد و کابینت").getParent().getParent()).performClick();
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ساخت کمد و کابینت"));
        // Opening the detail adds one view on the server.
        await(() -> server.storefront.social("service", 103).views == views + 1);
    }
}
