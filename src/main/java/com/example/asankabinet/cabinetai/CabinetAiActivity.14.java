package com.example.asankabinet.cabinetai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.example.asankabinet.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One background thread, so image decoding jobs run one at a time.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * destroyed is checked by posted work before it builds any dialog.
     */
    private boolean destroyed, enabled;
    private boolean renderReady = false;
    private boolean salesEnabled, purchasing;
    private JSONArray packages = new JSONArray();
    private JSONArray gateways = new JSONArray();

    private String loadedId, selectedId;
    private byte[] resultJpeg;

    private final ArrayDeque<Integer> pendingAngles = new ArrayDeque<>();
    private String batchWaiting = "", batchRoot = "";
    private boolean batchStarting = false;
    private CabinetAngleBudget batchBudget;
    private TextView buyView;

    private byte[] normalizePhoto(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // An unreadable stream leaves the bounds unset or non-positive, which is reported as an
        // IOException.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException();
        int sample = 1;
        // Power-of-two sample so the decoded long side is at most 2000 px, e.g. 4032x3024 gives
        // 4032/2 = 2016 > 2000, so sample 4 and about 1008x756 pixels.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 2000)
            sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        // The bounds pass consumed the first stream, so the content is opened again for the real
        // decode and a third time for EXIF.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null)
            throw new IOException();
        // A missing or unreadable EXIF orientation leaves the photo as decoded.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in != null)
                orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, orientation);
        } catch (Exception ignored) {
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90);
            case ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180);
            case ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL ->
                    matrix.setScale(-1, 1);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL ->
                    matrix.setScale(1, -1);
            // Transpose is a 90 degree turn then a horizontal mirror; transverse does the same
            // from -90.
            case ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
            }
            case ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
            }
            default -> {
            }
        }
        if (!matrix.isIdentity())
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Caps the long side at 1600 keeping aspect, e.g. 1900x1200 becomes 1600x1010; Math.max(1,
        // ...) keeps a very thin image from reaching zero width or height.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > 1600)
            bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    Math.max(1, bitmap.getWidth() * 1600 / max),
                    Math.max(1, bitmap.getHeight() * 1600 / max),
                    true);
        // Lower the JPEG quality step by step until the result fits the upload limit.
        for (int quality : new int[]{86, 74, 62, 50}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    && out.size() <= 1_572_864)
                return out.toByteArray();
        }
        // Even quality 50 exceeded 1,572,864 bytes (1.5 MiB), or compression failed.
        throw new IOException();
    }

    private String toman(long value) {
        // Groups with Locale.US commas, e.g. 1234567 -> 1,234,567, then swaps each comma for
        // U+066C, the Arabic thousands separator.
        return CabinetUi.digits(String.format(Locale.US, "%,d", value))
                .replace(',', '\u066c') + " تومان";
    }

    private void showPackages() {
        // No package list while a purchase request is in flight or sales are off.
        if (!salesEnabled || purchasing)
            return;
        ArrayList<JSONObject> valid = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < packages.length(); index++) {
            JSONObject entry = packages.optJSONObject(index);
            // Entries without positive credits and price are skipped; valid and labels share
            // indexes so the tapped row maps back to its package.
            if (entry != null && entry.optInt("credits") > 0
                    && entry.optLong("price_toman") > 0) {
                valid.add(entry);
                labels.add(CabinetUi.digits(entry.optString("title")) + " — "
                        + faDigits(entry.optInt("credits"))
                        + " اعتبار — "
                        + toman(entry.optLong("price_toman")));
            }
        }
        if (valid.isEmpty()) {
            toast("بسته فعال وجود ندارد.");
            return;
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("بسته\u200cهای اعتبار طراحی")
                .setItems(labels.toArray(new String[0]), (dialog, index) -> {
                    JSONObject selected = valid.get(index);
                    new CabinetUi.DialogBuilder(this)
                            .setTitle("تأیید خرید")
                            .setMessage(labels.get(index)
                                    + "\nاعتبار پس از تأیید پرداخت از سرور اضافه می\u200cشود.")
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("رفتن به درگاه", (confirmed, which) ->
                                    chooseGateway(selected))
                            .show();
                }).setNegativeButton("بستن", null).show();
    }

    private void chooseGateway(JSONObject selected) {
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < gateways.length(); index++) {
            JSONObject gateway = gateways.optJSONObject(index);
            if (gateway == null) continue;
            String code = gateway.optString("code");
            // Only the sep and zibal gateways are offered; codes and labels stay index-aligned for
            // the dialog.
            if ("sep".equals(code) || "zibal".equals(code)) {
                codes.add(code);
                labels.add(gateway.optString("title", code));
            }
        }
        // With no usable gateway the state is refreshed so the buy option can reflect it.
        if (codes.isEmpty()) {
            toast("درگاه پرداخت فعال نیست.");
            refresh();
            return;
        }
        // A single gateway skips the choice dialog.
        if (codes.size() == 1) {
            purchase(selected, codes.get(0));
            return;
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب درگاه پرداخت")
                .setItems(labels.toArray(new String[0]),
                        (dialog, index) -> purchase(selected, codes.get(index)))
                .setNegativeButton("انصراف", null)
                .show();
    }

    private void purchase(JSONObject selected, String gateway) {
        if (purchasing || !salesEnabled) return;
        JSONObject purchaseBody = new JSONObject();
        try {
            // A fresh 32-character hex id is generated for every purchase attempt.
            purchaseBody.put("id", UUID.randomUUID().toString().replace("-", ""));
            purchaseBody.put("package_id", selected.optInt("id"));
            purchaseBody.put("credits", selected.optInt("credits"));
            purchaseBody.put("price_toman", selected.optLong("price_toman"));
            purchaseBody.put("channel", "bazaar");
            purchaseBody.put("gateway_code", gateway);
        } catch (Exception error) {
            return;
        }
        // Set only after the body is built; both callbacks clear it and re-enable the buy button
        // only when sales and the feature are both still on.
        purchasing = true;
        buyView.setEnabled(false);
        request(Request.Method.POST, "purchase.php", purchaseBody, response -> {
            purchasing = false;
            buyView.setEnabled(salesEnabled && enabled);
            String url = response.optString("payment_url");
            // The server reports an unpaid earlier purchase; the user chooses between resuming it
            // and viewing the history.
            if (response.optBoolean("existing")) {
                new CabinetUi.DialogBuilder(this)
                        .setTitle("پرداخت قبلی")
                        .setMessage("یک خرید قبلی در انتظار پرداخت است. ادامه همان خرید؟ مبلغ و بسته را در سوابق بررسی کنید.")
                        .setNegativeButton("سوابق", (dialog, which) -> showPurchases())
                        .setPositiveButton("ادامه", (dialog, which) -> openPayment(url))
                        .show();
                return;
            }
            openPayment(url);
        }, error -> {
            purchasing = false;
            buyView.setEnabled(salesEnabled && enabled);
            toast(message(error));
            refresh();
        });
    }

    private void openPayment(String url) {
        try {
            Uri paymentUri = Uri.parse(url);
            if (!"https".equals(paymentUri.getScheme())
                    || !"payments.example".equals(paymentUri.getHost())
                            && !"www.payments.example".equals(paymentUri.getHost())
                    || !"/apiasankabinet/cabinet_ai/payment_start.php"
                            .equals(paymentUri.getPath())) {
                throw new IllegalArgumentException();
            }
            startActivity(new Intent(Intent.ACTION_VIEW, paymentUri));
        } catch (Exception error) {
            toast("درگاه در دسترس نیست؛ از سوابق خرید پیگیری کنید.");
        }
    }

    private void showPurchases() {
        if (!enabled || !webPaymentChannel() || purchasing) return;
        request(Request.Method.GET, "purchase_status.php", null, response -> {
            JSONArray rows = response.optJSONArray("purchases");
            StringBuilder text = new StringBuilder();
            if (rows != null) {
                for (int index = 0; index < rows.length(); index++) {
                    JSONObject entry = rows.optJSONObject(index);
                    if (entry == null) continue;
                    String state = entry.optString("state");
                    text.append(faDigits(entry.optInt("credits"))).append(" اعتبار — ")
                            .append(toman(entry.optLong("amount_rial") / 10)).append(" — ")
                            .append("verified".equals(state)
                                    ? "تأیید شده" : "failed".equals(state)
                                    ? "ناموفق" : "در انتظار تأیید")
                            .append("\n").append(CabinetUi.digits(entry.optString("created_at")))
                            .append("\n\n");
                }
            }
            String resumeCandidate = response.optString("resume_url", "");
            // A JSON null read through optString comes back as the text "null", so it is mapped to
            // empty here and no resume button is offered for it.
            String resume = "null".equals(resumeCandidate) ? "" : resumeCandidate;
            AlertDialog.Builder builder = new CabinetUi.DialogBuilder(this)
                    .setTitle("سوابق خرید")
                    .setMessage(text.length() == 0
                            ? "هنوز خریدی ثبت نشده است." : text.toString())
                    .setNegativeButton("بستن", null);
            if (!resume.isEmpty()) {
                builder.setPositiveButton("ادامه پرداخت قبلی",
                        (dialog, which) -> openPayment(resume));
            }
            builder.show();
            refresh();
        }, error -> toast(message(error)));
    }

    private void compareImage() {
        if (loadedId == null || resultJpeg == null) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب تصویر برای مقایسه")
                .setItems(new String[]{"عکس یا نقشه اولیه", "نسخه قبلی همین طرح"},
                        (dialog, index) ->
                                compareImage(index == 0 ? "source" : "parent"))
                .setNegativeButton("انصراف", null).show();
    }

    private void updateResultDetails() {
        TextView details = findViewById(R.id.cabAiResultDetails);
        if (details == null) return;
        String text = jobDetails(jobById(selectedId));
        details.setText(text);
        // The details view is hidden when there is nothing to show.
        details.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showFullImage() {
        // The bytes are captured so a later change to resultJpeg does not affect this decode.
        byte[] imageBytes = resultJpeg;
        if (imageBytes == null) return;
        io.execute(() -> {
            Bitmap image = displayBitmap(imageBytes);
            if (image == null) {
                main.post(() -> toast("تصویر قابل نمایش نیست."));
                return;
            }
            main.post(() -> {
                // After destroy no dialog will own the bitmap, so it is freed at once.
                if (destroyed) {
                    image.recycle();
                    return;
                }
                Dialog dialog = new Dialog(
                        this, android.R.style.Theme_Material_NoActionBar);
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(0xFF142135);
                root.setPadding(dp(8), dp(12), dp(8), dp(12));
                Button close = new Button(this);
                close.setText("بستن تصویر");
                CabinetUi.button(close, true);
                root.addView(close, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                root.addView(new CabinetImageViewer(this, image, null),
                    new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                TextView help = new TextView(this);
                help.setText("برای بزرگ\u200cنمایی از دو انگشت استفاده کنید؛ دو لمس برای بازنشانی");
                help.setGravity(Gravity.CENTER);
                help.setTextColor(Color.WHITE);
                root.addView(help);
                dialog.setContentView(root);
                close.setOnClickListener(view -> dialog.dismiss());
                // The bitmap lives as long as the dialog and is recycled on dismiss.
                dialog.setOnDismissListener(unused -> image.recycle());
                dialog.show();
            });
        });
    }

    private void compareImage(String kind) {
        // The design id and result bytes are captured now; a response arriving after another
        // design was loaded is discarded below.
        String expectedId = loadedId;
        byte[] current = resultJpeg;
        if (expectedId == null || current == null) return;
        request(Request.Method.GET, "image.php?id=" + Uri.encode(expectedId)
                + "&kind=" + kind, null, response -> io.execute(() -> {
            Bitmap before = null, after = null;
            try {
                byte[] encoded = Base64.decode(response.optString("image"), Base64.DEFAULT);
                // Decoded payloads above 6 MiB are refused before bitmap decoding.
                if (encoded.length > 6_291_456) throw new IOException();
                before = displayBitmap(encoded);
                after = displayBitmap(current);
                if (before == null || after == null) throw new IOException();
                Bitmap finalBefore = before, finalAfter = after;
                main.post(() -> {
                    // Bitmaps that will not be shown are recycled here because no dialog will take
                    // ownership of them.
                    if (destroyed || !expectedId.equals(loadedId)) {
                        finalBefore.recycle();
                        finalAfter.recycle();
                        return;
                    }
                    LinearLayout root = new LinearLayout(this);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setPadding(dp(12), dp(8), dp(12), dp(8));
                    TextView note = new TextView(this);
                    note.setText("قبل (چپ)  |  بعد (راست)\n"
                            + "تصاویر ممکن است از نظر زاویه یا تناسب متفاوت باشند.");
                    root.addView(note);
                    CabinetImageViewer viewer =
                            new CabinetImageViewer(this, finalAfter, finalBefore);
                    root.addView(viewer, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
                    SeekBar control = new SeekBar(this);
                    // Forced left-to-right so the slider matches the "before left, after right"
                    // note regardless of the screen layout direction.
                    control.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    control.setMax(100);
                    control.setProgress(50);
                    root.addView(control);
                    control.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override public void onProgressChanged(
                                        SeekBar seek, int progress, boolean user) {
                                    // Progress 0..100 maps to a split fraction 0..1, starting at
                                    // 0.5.
                                    viewer.setSplit(progress / 100f);
                                }
                                @Override public void onStartTrackingTouch(SeekBar s) {}
                                @Override public void onStopTrackingTouch(SeekBar s) {}
                            });
                    AlertDialog dialog = new CabinetUi.DialogBuilder(this)
                            .setTitle("مقایسه قبل و بعد")
                            .setView(root)
                            .setNegativeButton("بستن", null)
                            .create();
                    // The dialog owns both bitmaps from here and frees them when dismissed.
                    dialog.setOnDismissListener(unused -> {
                        finalBefore.recycle();
                        finalAfter.recycle();
                    });
                    dialog.show();
                });
                // Skips the failure toast; only the catch path falls through to it.
                return;
            } catch (Exception error) {
                // Either decode may have succeeded before the failure, so each is freed
                // separately.
                if (before != null) before.recycle();
                if (after != null) after.recycle();
            }
            main.post(() -> toast("تصویر قابل نمایش نیست."));
        }), error -> toast(message(error)));
    }

    private void showAngles() {
        // Angles are offered only when the loaded design is the selected one, pro editing is
        // allowed and rendering is ready.
        if (loadedId == null || !loadedId.equals(selectedId)
                || !canEditPro() || !renderReady) return;
        chooseOutputAngles(
                "همین طرح را بدون تغییر چیدمان، رنگ و تجهیزات از زاویه انتخابی نمایش بده.",
                true);
    }

    /**
     * Resets all batch fields together so no partial batch state survives.
     */
    private void clearAngleBatch() {
        pendingAngles.clear();
        batchWaiting = "";
        batchRoot = "";
        batchStarting = false;
        batchBudget = null;
    }

}
