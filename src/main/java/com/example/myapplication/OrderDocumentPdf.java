/*
 * Turns a JSON order payload into an A4 PDF in the app cache directory and returns that file.
 * create reads the required request and business objects and the document object, then draws these
 * blocks top to bottom: header, buyer and seller details, item table, totals, delivery and
 * payment, seller note and responsibility notice. A running baseline y moves down after each
 * block. When y passes a block's threshold, the current page is finished and a new page is started
 * with a continuation title. The helper methods set text alignment on the shared Paint objects at
 * every call, so a Paint keeps whichever alignment was set last.
 */
package com.example.myapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

/**
 * Creates an A4 PDF of an order document for printing or sharing.
 */
public final class OrderDocumentPdf {

    /**
     * A4 page size in PDF points (72 per inch), so 595 x 842 points.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /**
     * Horizontal margins as x coordinates: 40 points on each side, since 595 - 555 = 40.
     * Right-to-left text is anchored at RIGHT.
     */
    private static final int RIGHT = 555;
    private static final int LEFT = 40;
    /**
     * Default disclaimer, used when the payload has no responsibility_notice string.
     */
    private static final String NOTICE =
            "این سند توسط فروشنده صادر شده است. پرواز صرفاً ابزار ثبت و مدیریت سفارش است و مسئولیتی در قبال پرداخت، ارسال، کیفیت کالا یا اختلاف میان طرفین ندارد.";

    private OrderDocumentPdf() {
    }

    public static File create(Context context, JSONObject payload) throws Exception {
        return create(context, payload, null);
    }

    /**
     * A missing request or business object makes getJSONObject throw JSONException. A missing
     * document raises IllegalStateException with a message meant for the user, so callers must
     * handle Exception.
     */
    public static File create(Context context, JSONObject payload, Bitmap logo) throws Exception {
        JSONObject request = payload.getJSONObject("request");
        JSONObject business = payload.getJSONObject("business");
        JSONObject document = payload.optJSONObject("document");

        if (document == null) {
            throw new IllegalStateException("ابتدا پیش‌فاکتور یا صورتحساب را ذخیره کنید");
        }

        PdfDocument pdf = new PdfDocument();
        int pageNumber = 1;
        // pageNumber goes up by one at every page break below, so each started page gets the next
        // number.
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();
        PdfDocument.Page page = pdf.startPage(info);
        Canvas canvas = page.getCanvas();
        canvas.drawColor(Color.WHITE);

        // These Paints are reused on every page. Helpers only change their alignment, never their
        // size or colour.
        Paint title = paint(19f, Color.rgb(30, 80, 130), true);
        Paint heading = paint(12f, Color.rgb(38, 50, 56), true);
        Paint body = paint(10f, Color.rgb(55, 71, 79), false);
        Paint small = paint(9f, Color.rgb(96, 125, 139), false);
        Paint money = paint(14f, Color.rgb(46, 125, 50), true);
        Paint rule = new Paint(Paint.ANTI_ALIAS_FLAG);
        rule.setColor(Color.rgb(220, 230, 238));
        rule.setStrokeWidth(1f);

        String type = document.optString("document_type");

        // A payload can be both service and restaurant. For example, request_type "service" with
        // catalog_item_type "restaurant" gets the restaurant title, but still hides the delivery
        // fee row and the delivery method line, because those checks use service. Title precedence
        // is restaurant, then service, then a seller_invoice document type, then the pro-forma
        // title as the default.
        boolean service = "service".equals(request.optString("request_type")) || "service".equals(request.optString("catalog_item_type"));
        boolean restaurant = "restaurant".equals(request.optString("catalog_item_type"));
        JSONObject restaurantOrder = payload.optJSONObject("restaurant_order");
        String documentTitle = restaurant
                ? "صورتحساب سفارش غذا"
                : (service ? "صورتحساب خدمت" : ("seller_invoice".equals(type) ? "صورتحساب فروشنده" : "پیش‌فاکتور فروشنده"));

        // The logo is scaled into a 68 x 68 box at the top-left. A recycled bitmap is skipped
        // because drawing one throws.
        if (logo != null && !logo.isRecycled()) {
            canvas.drawBitmap(logo, null, new RectF(LEFT, 25, LEFT + 68, 25 + 68), null);
        }
        drawRight(canvas, business.optString("name"), RIGHT, 45, title);
        drawRight(canvas, documentTitle, RIGHT, 68, heading);
        drawRight(canvas, "شماره: " + document.optString("document_number"), RIGHT, 91, body);
        drawLeft(canvas, "تاریخ صدور: " + displayDate(document.optString("issued_at")), LEFT, 111, small);
        canvas.drawLine(LEFT, 122, RIGHT, 122, rule);

        // y is the text baseline for the next line. The party rows advance it by 19 points each,
        // and each optional address row by 18.
        int y = 148;
        drawRight(canvas, (restaurant ? "رستوران: " : "فروشنده: ") + business.optString("name"), RIGHT, y, heading);
        drawLeft(canvas, (restaurant ? "سفارش‌دهنده: " : "خریدار: ") + request.optString("customer_name"), LEFT, y, heading);
        y += 19;
        // Blank values are dropped, so a business with only a mobile number shows it with no
        // separator.
        String contacts = joinNonEmpty(" | ", business.optString("mobile"), business.optString("phone"));
        drawRight(canvas, (restaurant ? "تماس رستوران: " : "تماس فروشنده: ") + contacts, RIGHT, y, body);
        drawLeft(canvas, (restaurant ? "تماس سفارش‌دهنده: " : "تماس خریدار: ") + request.optString("customer_mobile"), LEFT, y, body);
        y += 19;
        if (!business.optString("address").isEmpty()) {
            drawRight(canvas, "نشانی فروشنده: " + shortText(business.optString("address"), 50), RIGHT, y, small);
            y += 18;
        }
        if (!request.optString("customer_address").isEmpty()) {
            drawRight(canvas, "نشانی خریدار: " + shortText(request.optString("customer_address"), 55), RIGHT, y, small);
            y += 18;
        }

        y += 8;
        // The pattern groups thousands and shows no decimals, so 1234567.8 prints as 1,234,568.
        DecimalFormat number = new DecimalFormat("#,###");
        Paint th = paint(9f, Color.rgb(38, 50, 56), true);
        Paint td = paint(9f, Color.rgb(55, 71, 79), false);

        // Table columns in RTL: #, شرح, تعداد, قیمت واحد, قیمت کل.
        y = drawTableHeader(canvas, y, th, rule);
        // Per-item rows are drawn only for cart requests with a non-empty items array. Any other
        // request gets one row built from request.item_name and the document's quantity,
        // unit_price and subtotal.
        JSONArray items = payload.optJSONArray("items");
        if ("cart".equals(request.optString("request_type")) && items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                // The page-break check runs before each row. The tallest row is 54 points, so a
                // row started at 680 ends at 734, inside the page. A continuation page redraws the
                // table header at y 70, which puts the first row at 100.
                if (y > 680) {
                    pdf.finishPage(page);
                    pageNumber++;
                    info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();
                    page = pdf.startPage(info);
                    canvas = page.getCanvas();
                    canvas.drawColor(Color.WHITE);
                    drawRight(canvas, documentTitle + " — ادامه اقلام", RIGHT, 45, title);
                    drawLeft(canvas, "شماره: " + document.optString("document_number"), LEFT, 45, small);
                    y = drawTableHeader(canvas, 70, th, rule);
                }
                // A null entry is skipped, but the row number still comes from i + 1, so the
                // numbering can have gaps.
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                if (restaurant) {
                    y = drawRestaurantTableRow(canvas, y, i + 1, item, number, td, small, rule);
                } else {
                    y = drawTableRow(
                            canvas, y, i + 1, item.optString("item_name"), item.optInt("quantity", 1),
                            item.optDouble("unit_price", 0), item.optDouble("line_total", 0), number, td, rule);
                }
            }
        } else {
            y = drawTableRow(
                    canvas, y, 1, request.optString("item_name"), document.optInt("quantity", 1),
                    document.optDouble("unit_price", 0), document.optDouble("subtotal", 0), number, td, rule);
        }

        // The totals block needs room below 610. Otherwise it moves to a new summary page that
        // starts at baseline 92. When it stays, it is placed 24 points below the table.
        if (y > 610) {
            pdf.finishPage(page);
            pageNumber++;
            info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();
            page = pdf.startPage(info);
            canvas = page.getCanvas();
            canvas.drawColor(Color.WHITE);
            drawRight(canvas, documentTitle + " — جمع‌بندی", RIGHT, 45, title);
            drawLeft(canvas, "شماره: " + document.optString("document_number"), LEFT, 45, small);
            canvas.drawLine(LEFT, 62, RIGHT, 62, rule);
            y = 92;
        } else {
            y += 24;
        }

        String subtotalLabel = restaurant
                ? "جمع غذاها: "
                : (service ? "هزینه خدمت: " : "جمع قیمت کالاها: ");
        drawRight(canvas, subtotalLabel + number.format(document.optDouble("subtotal")) + " تومان", RIGHT, y, body);
        y += 20;

        // The row appears only for a positive discount. A missing key gives NaN, and NaN > 0 is
        // false, so the row is hidden.
        double discount = document.optDouble("discount_amount");
        if (discount > 0) {
            drawRight(canvas, "تخفیف: " + number.format(discount) + " تومان−", RIGHT, y, body);
            y += 20;
        }

        // The delivery fee row is hidden for services and for restaurant orders whose
        // fulfillment_mode is not delivery, such as pickup. It is shown for restaurant payloads
        // that have no restaurant_order object.
        if (!service && (!restaurant || restaurantOrder == null
                || "delivery".equals(restaurantOrder.optString("fulfillment_mode")))) {
            drawRight(canvas,
                    "هزینه ارسال: " + number.format(document.optDouble("delivery_fee"))
                            + " تومان", RIGHT, y, body);
            y += 20;
        }
        // A separator is drawn 7 points above the old baseline. For example, y 300 becomes 307,
        // the rule is drawn at 293 and the grand total at 307.
        y += 7;
        canvas.drawLine(LEFT, y - 14, RIGHT, y - 14, rule);
        drawRight(canvas, "مبلغ نهایی: " + number.format(document.optDouble("grand_total")) + " تومان", RIGHT, y, money);
        y += 34;

        if (restaurant) {
            // The restaurant_order's fulfillment_title is preferred, and the document's
            // delivery_method_title is the fallback when that key is absent.
            String fulfillment = restaurantOrder != null
                    ? restaurantOrder.optString("fulfillment_title", document.optString("delivery_method_title"))
                    : document.optString("delivery_method_title");
            drawRight(canvas, "روش دریافت: " + fulfillment, RIGHT, y, body);
            y += 20;
        } else if (!service) {
            drawRight(canvas, "روش ارسال: " + document.optString("delivery_method_title"), RIGHT, y, body);
            y += 20;
        }
        drawRight(canvas, "روش پرداخت: " + document.optString("payment_method_title"), RIGHT, y, body);
        y += 20;

        if (!document.optString("seller_note").isEmpty()) {
            drawRight(canvas, restaurant ? "توضیحات رستوران:" : "توضیحات فروشنده:", RIGHT, y + 4, heading);
            y += 23;
            // The note is wrapped at 82 characters, not measured in pixels. The page-break check
            // runs for each line, so a long note can span several pages, each restarting at
            // baseline 94.
            for (String line : wrap(document.optString("seller_note"), 82)) {
                if (y > 812) {
                    pdf.finishPage(page);
                    pageNumber++;
                    info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();
                    page = pdf.startPage(info);
                    canvas = page.getCanvas();
                    canvas.drawColor(Color.WHITE);
                    drawRight(canvas, documentTitle + " — توضیحات", RIGHT, 48, title);
                    drawLeft(canvas, "شماره سند: " + document.optString("document_number"), LEFT, 48, small);
                    canvas.drawLine(LEFT, 64, RIGHT, 64, rule);
                    y = 94;
                }
                drawRight(canvas, line, RIGHT, y, body);
                y += 15;
            }
        }

        // The notice block needs about 120 points. If it does not fit, it goes to a new page.
        // Otherwise it is pushed down to at least 690, so 500 becomes 690 and 675 becomes 695.
        if (y > 680) {
            pdf.finishPage(page);
            pageNumber++;
            info = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();
            page = pdf.startPage(info);
            canvas = page.getCanvas();
            canvas.drawColor(Color.WHITE);
            drawRight(canvas, documentTitle + " — توضیحات", RIGHT, 48, title);
            drawLeft(canvas, "شماره سند: " + document.optString("document_number"), LEFT, 48, small);
            canvas.drawLine(LEFT, 64, RIGHT, 64, rule);
            y = 94;
        } else {
            y = Math.max(y + 20, 690);
        }
        canvas.drawLine(LEFT, y - 14, RIGHT, y - 14, rule);
        drawRight(canvas, "توضیح مسئولیت", RIGHT, y, heading);
        String notice = payload.optString("responsibility_notice", NOTICE);
        drawWrappedRight(canvas, notice, RIGHT, y + 20, small, 88, 15);
        // The footer is drawn at a fixed baseline of 812 and only on the last page.
        drawLeft(canvas, "ایجادشده با ابزار پرواز", LEFT, 812, small);

        pdf.finishPage(page);

        // The PDF is closed before throwing, because nothing else closes it on this path.
        File dir = new File(context.getCacheDir(), "order_documents");
        if (!dir.exists() && !dir.mkdirs()) {
            pdf.close();
            throw new IllegalStateException("ساخت پوشه موقت PDF انجام نشد");
        }
        // The file is named after the sanitized document number, so saving the same number again
        // overwrites the earlier file. When the key is absent, "order" is used.
        String name = safeFileName(document.optString("document_number", "order"));
        File output = new File(dir, name + ".pdf");

        // try-with-resources closes the stream, and the finally block closes the PdfDocument even
        // if writeTo throws.
        try (FileOutputStream stream = new FileOutputStream(output)) {
            pdf.writeTo(stream);
        } finally {
            pdf.close();
        }
        return output;
    }

    /**
     * Draws a 30-point shaded band with the grid and returns its bottom edge as the next row's
     * top. Each title's x is the midpoint of its grid column: (515+555)/2 = 535, (300+515)/2 ≈
     * 407, (240+300)/2 = 270, (130+240)/2 = 185 and (40+130)/2 = 85.
     */
    private static int drawTableHeader(
            Canvas canvas, int y, Paint paint, Paint rule) {
        int bottom = y + 30;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.rgb(237, 244, 249));
        canvas.drawRect(LEFT, y, RIGHT, bottom, fill);
        drawTableGrid(canvas, y, bottom, rule);
        int baseline = y + 20;
        drawCentered(canvas, "ردیف", 535, baseline, paint);
        drawCentered(canvas, "شرح کالا یا خدمت", 407, baseline, paint);
        drawCentered(canvas, "تعداد", 270, baseline, paint);
        drawCentered(canvas, "قیمت واحد", 185, baseline, paint);
        drawCentered(canvas, "قیمت کل", 85, baseline, paint);
        return bottom;
    }

    /**
     * Draws a 36-point row with its baseline 23 points down. The description is cut to 30
     * characters to fit its column. Returns the row's bottom edge.
     */
    private static int drawTableRow(
            Canvas canvas,
            int y,
            int index,
            String title,
            int quantity,
            double unit,
            double total,
            DecimalFormat number,
            Paint paint,
            Paint rule) {
        int bottom = y + 36;
        drawTableGrid(canvas, y, bottom, rule);
        int baseline = y + 23;
        drawCentered(canvas, String.valueOf(index), 535, baseline, paint);
        drawCentered(canvas, shortText(title, 30), 407, baseline, paint);
        drawCentered(canvas, String.valueOf(quantity), 270, baseline, paint);
        drawCentered(canvas, number.format(unit), 185, baseline, paint);
        drawCentered(canvas, number.format(total), 85, baseline, paint);
        return bottom;
    }

    /**
     * Restaurant rows are 54 points tall so the item name (y+20) and its options line in the
     * smaller paint (y+39) both fit. The other cells are centred vertically at y+28.
     */
    private static int drawRestaurantTableRow(
            Canvas canvas,
            int y,
            int index,
            JSONObject item,
            DecimalFormat number,
            Paint paint,
            Paint small,
            Paint rule) {
        int rowHeight = 54;
        int bottom = y + rowHeight;
        drawTableGrid(canvas, y, bottom, rule);
        drawCentered(canvas, String.valueOf(index), 535, y + 28, paint);
        drawCentered(
                canvas, shortText(item.optString("item_name"), 28), 407, y + 20, paint);

        String options = restaurantOptionText(item, number);
        if (!options.isEmpty()) {
            drawCentered(canvas, shortText(options, 48), 407, y + 39, small);
        }
        drawCentered(canvas, String.valueOf(item.optInt("quantity", 1)), 270, y + 28, paint);
        drawCentered(
                canvas, number.format(item.optDouble("unit_price", 0)), 185, y + 28, paint);
        drawCentered(
                canvas, number.format(item.optDouble("line_total", 0)), 85, y + 28, paint);
        return bottom;
    }

    /**
     * Builds the options line for a restaurant row as variant, then addons, then note, joined with
     * bullets. For example, variant "Large" priced 20000 and a free addon "Cheese" give "Large
     * 20,000 • + Cheese". Without an options object, the precomputed option_summary string is used
     * as is.
     */
    private static String restaurantOptionText(JSONObject item, DecimalFormat number) {
        JSONObject options = item.optJSONObject("options");
        if (options == null) {
            return item.optString("option_summary", "");
        }
        List<String> parts = new ArrayList<>();
        JSONObject variant = options.optJSONObject("variant");
        // A variant with a blank name is left out even if it has a price.
        if (variant != null && !variant.optString("name", "").trim().isEmpty()) {
            String text = variant.optString("name");
            if (variant.optDouble("price", 0) > 0) {
                text += " " + number.format(variant.optDouble("price"));
            }
            parts.add(text);
        }
        JSONArray addons = options.optJSONArray("addons");
        if (addons != null) {
            for (int index = 0; index < addons.length(); index++) {
                JSONObject addon = addons.optJSONObject(index);
                if (addon == null) {
                    continue;
                }
                // An addon with no name key gets the generic label in the default. A price is
                // shown only when it is positive.
                String text = "+ " + addon.optString("name", "افزودنی");
                if (addon.optDouble("price", 0) > 0) {
                    text += " " + number.format(addon.optDouble("price"));
                }
                parts.add(text);
            }
        }
        String note = options.optString("item_note", "").trim();
        if (!note.isEmpty()) {
            parts.add("یادداشت: " + note);
        }
        return joinNonEmpty(" • ", parts.toArray(new String[0]));
    }

    /**
     * Draws the top and bottom edges and six vertical lines at the column borders. The header and
     * both row types share this grid, so the columns stay aligned.
     */
    private static void drawTableGrid(Canvas canvas, int top, int bottom, Paint rule) {
        canvas.drawLine(LEFT, top, RIGHT, top, rule);
        canvas.drawLine(LEFT, bottom, RIGHT, bottom, rule);
        int[] x = {LEFT, 130, 240, 300, 515, RIGHT};
        for (int value : x) {
            canvas.drawLine(value, top, value, bottom, rule);
        }
    }

    private static void drawCentered(Canvas canvas, String text, float x, float y, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text == null ? "" : text, x, y, paint);
    }

    /**
     * Keeps maxLength - 1 characters plus an ellipsis, so the result is maxLength long. For
     * example, 35 characters with a maximum of 30 become 29 characters plus "…". Math.max keeps at
     * least one character when maxLength is 1 or less.
     */
    private static String shortText(String text, int maxLength) {
        String value = text == null ? "" : text.trim();
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(1, maxLength - 1)) + "…";
    }

    private static String displayDate(String value) {
        // Replacing 'T' lets ISO-style timestamps match the pattern. SimpleDateFormat uses the
        // device's default time zone, and parse ignores any text after the seconds.
        String raw = value == null ? "" : value.trim().replace('T', ' ');
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date parsed = parser.parse(raw);
            if (parsed == null) {
                return raw;
            }
            // The parsed instant is converted to the Persian calendar by PersianDate. Locale.US
            // keeps the digits ASCII and zero-padded.
            PersianDate date = new PersianDate(parsed.getTime());
            return String.format(
                    Locale.US,
                    "%04d/%02d/%02d - %02d:%02d",
                    date.getShYear(),
                    date.getShMonth(),
                    date.getShDay(),
                    date.getHour(),
                    date.getMinute());
        } catch (Exception ignored) {
            // When parsing fails, the first 16 characters of the cleaned string are shown, which
            // is the date and minutes in the expected layout.
            return raw.length() > 16 ? raw.substring(0, 16) : raw;
        }
    }

    /**
     * Every text Paint is antialiased with subpixel text positioning. Bold is applied by deriving
     * a bold or normal face from the default typeface.
     */
    private static Paint paint(float size, int color, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        int style = bold ? Typeface.BOLD : Typeface.NORMAL;
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        return paint;
    }

    /**
     * Sets the alignment on the shared Paint before every draw, because earlier calls may have
     * left it centred or left-aligned.
     */
    private static void drawRight(Canvas canvas, String text, float x, float y, Paint paint) {
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text == null ? "" : text, x, y, paint);
    }

    private static void drawLeft(Canvas canvas, String text, float x, float y, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text == null ? "" : text, x, y, paint);
    }

    /**
     * Returns the baseline below the last line, which lets a caller continue from there.
     */
    private static int drawWrappedRight(Canvas canvas, String text, int x, int y, Paint paint, int width, int step) {
        for (String line : wrap(text, width)) {
            drawRight(canvas, line, x, y, paint);
            y += step;
        }
        return y;
    }

    /**
     * Wraps by character count, not measured width. Newlines start new lines, and blank lines
     * disappear because an empty paragraph adds nothing. A word longer than maxChars stays whole
     * on its own line. For example, "aa bbb cccc dd" at 10 gives "aa bbb" and "cccc dd", since
     * adding "cccc" would make 11. Empty input returns one empty line.
     */
    private static List<String> wrap(String text, int maxChars) {
        List<String> lines = new ArrayList<>();
        String normalized = text == null ? "" : text.trim();
        if (normalized.isEmpty()) {
            lines.add("");
            return lines;
        }
        for (String paragraph : normalized.split("\\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                if (line.length() > 0 && line.length() + word.length() + 1 > maxChars) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }
        }
        return lines;
    }

    /**
     * Skips null and blank values, trims the rest and puts the separator only between kept values.
     */
    private static String joinNonEmpty(String separator, String... values) {
        StringBuilder output = new StringBuilder();
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            if (output.length() > 0) {
                output.append(separator);
            }
            output.append(value.trim());
        }
        return output.toString();
    }

    /**
     * Replaces every character outside ASCII letters, digits, dot, underscore and hyphen with an
     * underscore, so "INV/12 3" becomes "INV_12_3".
     */
    private static String safeFileName(String value) {
        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
