package com.example.asankabinet.cabinetai;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    /**
     * Cache subdirectory shared by image and PDF exports; shareImage deletes files in it older
     * than a day.
     */
    private static final String SHARED_IMAGE_DIR = "cabinet_ai_share";

    private boolean destroyed;
    private boolean exporting;
    private boolean logoLoading;
    private byte[] catalogLogo;
    private int catalogOpacity = 18;
    private CabinetBrandStore brandStore;
    private ImageView catalogLogoPreview;
    private Bitmap catalogPreviewBitmap;
    private TextView catalogLogoLabel;
    private ActivityResultLauncher<String> catalogLogoPicker;
    private String currentRoot;
    private String loadedId;
    private byte[] resultJpeg;
    private ActivityResultLauncher<String> saver;
    private byte[] savingImage;
    private String selectedId;
    /**
     * Posts background results back to the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private JSONArray lastJobs = new JSONArray();
    private String selectedProject = "";
    private String selectedCustomer = "";

    private void showPdfExport() {
        if (exporting || logoLoading || !sameDraftAccount() || resultJpeg == null || loadedId == null || !loadedId.equals(selectedId)) {
            return;
        }
        // Captured when the dialog opens so later changes to these fields don't alter what this
        // export uses.
        final String root = currentRoot;
        final String project = selectedProject;
        final String customer = selectedCustomer;
        final ArrayList<JSONObject> choices = new ArrayList<>();
        for (int i = 0; i < lastJobs.length(); ++i) {
            final JSONObject item = lastJobs.optJSONObject(i);
            // Only successful jobs under the current root are offered; a null root yields no
            // choices and no dialog.
            if (item != null && root != null && root.equals(item.optString("root_id")) && "success".equals(item.optString("state"))) {
                choices.add(item);
            }
        }
        if (choices.isEmpty()) return;
        final String[] labels = new String[choices.size()];
        final boolean[] checked = new boolean[choices.size()];
        for (int i = 0; i < choices.size(); ++i) {
            final JSONObject item = choices.get(i);
            labels[i] = "طرح " + faDigits(i + 1) + " — " +
                    CabinetUi.digits(item.optString("created_at")) + "\n" + jobDetails(item);
            // The design currently loaded starts out checked.
            checked[i] = loadedId.equals(item.optString("id"));
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب تصاویر کاتالوگ • حداکثر ۶")
                .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ادامه", (dialog, which) -> {
                    // Re-checked because export or logo state may have changed while the dialog
                    // was open.
                    if (exporting || logoLoading || !sameDraftAccount()) return;
                    final ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < checked.length; ++i) {
                        if (checked[i]) ids.add(choices.get(i).optString("id"));
                    }
                    // The limit of one to six matches the dialog title; with nothing checked, the
                    // user only gets the toast.
                    if (ids.isEmpty() || ids.size() > 6) {
                        toast("یک تا شش طرح انتخاب کنید.");
                        return;
                    }
                    showCatalogBrand(ids, project, customer);
                })
                .show();
    }

    /**
     * Decodes a reduced copy for the dialog preview. It returns null for null or undecodable
     * bytes.
     */
    private static Bitmap smallCatalogPreview(byte[] payload) {
        if (payload == null) return null;
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(payload, 0, payload.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Downsample until the longest side is at most 640 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 640) {
            // The sample size doubles with integer division, e.g. 3000×2000 gives 8 and a 375×250
            // preview.
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(payload, 0, payload.length, options);
    }

    private void showCatalogBrand(ArrayList<String> ids, String project, String customer) {
        showCatalogBrand(ids, project, customer, resultJpeg, null);
    }

    private void showCatalogBrand(ArrayList<String> ids, String project, String customer,
                                  byte[] fallbackPreview, ArrayList<byte[]> preloadedImages) {
        // Defaults used when no store exists or loading fails: empty name, no logo, 18% opacity.
        CabinetBrandStore.Profile profile = new CabinetBrandStore.Profile(
                "", null, 18);
        boolean storageReady = brandStore != null;
        if (storageReady) {
            try {
                profile = brandStore.load();
            } catch (Exception storageFailure) {
                // After a failed read the remember box is disabled, so an unreadable saved profile
                // is never overwritten.
                storageReady = false;
                toast("تنظیمات برند قبلی قابل خواندن نبود؛ جایگزین نمی‌شود.");
            }
        }

        final LinearLayout form = proForm();
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setHint("نام برند (اختیاری)");
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        name.setText(profile.name);
        form.addView(name);
        catalogLogo = profile.logo;
        catalogOpacity = profile.opacity;
        catalogLogoLabel = galleryLabel("لوگوی اختصاصی", false);
        form.addView(catalogLogoLabel);
        final FrameLayout previewFrame = new FrameLayout(this);
        previewFrame.setBackgroundColor(0xffe6e8eb);
        form.addView(previewFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        final ImageView paper = new ImageView(this);
        paper.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap previewBitmap = smallCatalogPreview(fallbackPreview);
        if (previewBitmap != null) {
            paper.setImageBitmap(previewBitmap);
        }
        previewFrame.addView(paper, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        catalogLogoPreview = new ImageView(this);
        catalogLogoPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewFrame.addView(catalogLogoPreview, new FrameLayout.LayoutParams(
                dp(108), dp(68), Gravity.CENTER));
        updateCatalogLogoPreview(catalogOpacity);

        final LinearLayout logoButtons = new LinearLayout(this);
        logoButtons.setOrientation(LinearLayout.HORIZONTAL);
        form.addView(logoButtons);
        final TextView chooseLogo = compactGalleryButton("انتخاب لوگو");
        final TextView removeLogo = compactGalleryButton("بدون لوگو");
        addCompact(logoButtons, chooseLogo);
        addCompact(logoButtons, removeLogo);
        chooseLogo.setOnClickListener(v -> {
            if (logoLoading || !sameDraftAccount()) return;
            // Set before launching so export and logo removal are ignored while a pick is pending.
            logoLoading = true;
            catalogLogoPicker.launch("image/*");
        });
        removeLogo.setOnClickListener(v -> {
            if (logoLoading) return;
            catalogLogo = null;
            updateCatalogLogoPreview(catalogOpacity);
        });

        final TextView opacityLabel = galleryLabel("شفافیت لوگو: " + faDigits(catalogOpacity) + "٪", false);
        form.addView(opacityLabel);
        final SeekBar opacity = new SeekBar(this);
        // Opacity ranges from 8% to 30%.
        opacity.setMax(22);
        // The SeekBar counts from 0, so opacity is stored minus 8; the default 18% puts the thumb
        // at 10.
        opacity.setProgress(profile.opacity - 8);
        form.addView(opacity);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps back to a percentage and then to alpha, e.g. progress 10 gives 18%
                // and alpha 0.18.
                catalogOpacity = progress + 8;
                opacityLabel.setText("شفافیت لوگو: " + faDigits(catalogOpacity) + "٪");
                if (catalogLogoPreview != null) {
                    catalogLogoPreview.setAlpha(catalogOpacity / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final CheckBox remember = new CheckBox(this);
        remember.setText("ذخیره برند برای کاتالوگ‌های بعدی روی این دستگاه");
        remember.setChecked(storageReady);
        remember.setEnabled(storageReady);
        form.addView(remember);

        final AlertDialog dialog = new CabinetUi.DialogBuilder(this)
                .setTitle("برند کاتالوگ")
                .setView(scrollForm(form))
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ساخت PDF", null)
                .create();
        // Runs on cancel and after export starts alike. It drops the dialog-scoped fields and
        // recycles both preview bitmaps, so those bitmaps must not be used after dismissal.
        dialog.setOnDismissListener(ignored -> {
            catalogLogoLabel = null;
            catalogLogo = null;
            if (catalogLogoPreview != null) catalogLogoPreview.setImageDrawable(null);
            catalogLogoPreview = null;
            if (catalogPreviewBitmap != null) {
                catalogPreviewBitmap.recycle();
                catalogPreviewBitmap = null;
            }
            paper.setImageDrawable(null);
            if (previewBitmap != null) previewBitmap.recycle();
        });
        dialog.show();
        final boolean remembered = storageReady;
        // The listener is attached after show() so a click runs this code instead of the default
        // auto-dismiss; the dialog closes only through the dismiss() call below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (exporting || logoLoading || !sameDraftAccount()) return;
            final String brand = name.getText().toString().trim();
            // Logo and opacity are copied before dismiss() because the dismiss listener nulls
            // catalogLogo; export uses these copies.
            final byte[] logo = catalogLogo;
            final int selectedOpacity = catalogOpacity;
            // A failed save only shows a toast; the catalog is still built.
            if (remembered && remember.isChecked()) {
                try {
                    brandStore.save(new CabinetBrandStore.Profile(brand, logo, selectedOpacity));
                } catch (Exception storageFailure) {
                    toast("ذخیره برند انجام نشد؛ کاتالوگ همچنان قابل ساخت است.");
                }
            }
            // Set before any async work so repeated taps are ignored. Every exit path of the
            // download and write chain sets it back to false.
            exporting = true;
            dialog.dismiss();
            toast("در حال آماده‌سازی کاتالوگ…");
            // Preloaded images skip the downloads; otherwise a fresh list collects them in order.
            if (preloadedImages != null) {
                writeCatalogPdf(preloadedImages, project, customer, brand, logo, selectedOpacity);
            } else {
                loadPdfImages(ids, new ArrayList<>(), project, customer, brand, logo, selectedOpacity);
            }
        });
    }

    // Downloads the selected images one by one, then writes the PDF.
    private void loadPdfImages(final ArrayList<String> ids, final ArrayList<byte[]> loaded,
                               final String project, final String customer,
                               final String brand, final byte[] logo, final int opacity) {
        // This is checked again before every download step, so closing the activity or switching
        // accounts abandons the chain and clears exporting.
        if (destroyed || !sameDraftAccount()) {
            exporting = false;
            return;
        }
        if (loaded.size() == ids.size()) {
            writeCatalogPdf(loaded, project, customer, brand, logo, opacity);
            return;
        }
        // The next id is chosen by how many images have loaded, so downloads run one at a time and
        // keep the selection order.
        final String id = ids.get(loaded.size());
        request(0,
                "image.php?id=" + Uri.encode(id),
                null, response -> {
                    try {
                        final byte[] bytes = Base64.decode(response.optString("image"), Base64.DEFAULT);
                        // An empty or undecodable image field and anything over 6 MiB (6 × 1024 ×
                        // 1024 bytes) abort the whole export rather than skipping that page.
                        if (bytes.length == 0 || bytes.length > 6291456)
                            throw new IOException();
                        loaded.add(bytes);
                        loadPdfImages(ids, loaded, project, customer, brand, logo, opacity);
                    } catch (Exception failure) {
                        exporting = false;
                        toast("دریافت تصویر کاتالوگ ناموفق بود.");
                    }
                }, error -> {
                    exporting = false;
                    toast(message(error));
                });
    }

    private void writeCatalogPdf(final ArrayList<byte[]> images, final String project,
                                 final String customer, final String brand,
                                 final byte[] logo, final int opacity) {
        if (destroyed || !sameDraftAccount()) {
            exporting = false;
            return;
        }
        // The single-thread executor keeps PDF writing and image sharing sequential and off the
        // main thread.
        io.execute(() -> {
            try {
                File directory = new File(getCacheDir(), SHARED_IMAGE_DIR);
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                final File file = File.createTempFile("cabinet-catalog-", ".pdf", directory);
                try {
                    CabinetCatalogPdf.write(file, images, project, brand, customer, logo, opacity);
                } catch (Exception writeFailure) {
                    // Removes the partial file before rethrowing, so a failed write leaves no
                    // unreadable PDF in the share directory.
                    file.delete();
                    throw writeFailure;
                }
                // The authority is the package name plus ".cabinetai.files" and must match the
                // app's FileProvider declaration.
                final Uri uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".cabinetai.files", file);
                main.post(() -> {
                    exporting = false;
                    // The PDF is built even if state changed meanwhile. In that case it is deleted
                    // here rather than handed to another app.
                    if (destroyed || !sameDraftAccount()) {
                        file.delete();
                        return;
                    }
                    final Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("application/pdf");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    // The ClipData together with the read flag lets the chosen app open the
                    // content URI.
                    send.setClipData(ClipData.newRawUri("cabinet catalog", uri));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, "ارسال کاتالوگ PDF"));
                });
            } catch (Exception failed) {
                main.post(() -> {
                    exporting = false;
                    toast("ساخت کاتالوگ ناموفق بود.");
                });
            }
        });
    }

    private void shareOrSave() {
        final byte[] image = resultJpeg;
        // Snapshot of the result, so the options act on the image shown when the dialog opened.
        if (image == null) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("تصویر طراحی")
                .setItems(new String[]{"ذخیره تصویر اصلی", "ارسال برای مشتری", "ارسال با نام کابینت‌ساز"}, (dialog, which) -> {
                    if (which == 0) {
                        // Kept in a field for the save callback to write once the user picks a
                        // location.
                        savingImage = image;
                        saver.launch("cabinet-design.jpg");
                    } else if (which == 1) {
                        shareImage(image);
                    } else {
                        brandedShare(image);
                    }
                }).show();
    }

    private void brandedShare(byte[] image) {
        final EditText name = new EditText(this);
        name.setHint("نام کابینت‌ساز یا کارگاه");
        name.setSingleLine(true);
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        new CabinetUi.DialogBuilder(this)
                .setTitle("نام روی تصویر ارسالی")
                .setView(name)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ارسال", (dialog, which) -> {
                    final String brand = name.getText().toString().trim();
                    if (brand.isEmpty()) {
                        toast("نام را وارد کنید.");
                        return;
                    }
                    io.execute(() -> {
                        try {
                            final Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
                            if (source == null) throw new IOException();
                            final int width = source.getWidth();
                            // Strip added below the image for the name.
                            final int labelHeight = Math.max(60, width / 14);
                            final Bitmap output = Bitmap.createBitmap(width, source.getHeight() + labelHeight,
                                    Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(output);
                            canvas.drawColor(0xff123f9b);
                            canvas.drawBitmap(source, 0, 0, null);
                            final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(0xffffffff);
                            // Text starts at 40% of the strip height (40 px for a 100 px strip).
                            paint.setTextSize(labelHeight * 0.40f);
                            // Shrinks 1 px at a time until the name fits 90% of the width or the
                            // size reaches 12. Anything still too wide is ellipsized to one line
                            // below.
                            while (paint.measureText(brand) > width * 0.90f && paint.getTextSize() > 12) {
                                paint.setTextSize(paint.getTextSize() - 1);
                            }
                            final StaticLayout label = StaticLayout.Builder.obtain(brand, 0, brand.length(),
                                    paint, width)
                                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                                    .setMaxLines(1)
                                    .setEllipsize(TextUtils.TruncateAt.END)
                                    .build();
                            canvas.save();
                            // Centers the one-line layout vertically inside the strip under the
                            // source image.
                            canvas.translate(0, source.getHeight() + (labelHeight - label.getHeight()) / 2f);
                            label.draw(canvas);
                            canvas.restore();
                            final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                            if (!output.compress(Bitmap.CompressFormat.JPEG, 94, encoded))
                                throw new IOException();
                            final byte[] shared = encoded.toByteArray();
                            source.recycle();
                            output.recycle();
                            main.post(() -> {
                                if (!destroyed) shareImage(shared);
                            });
                        } catch (Exception | OutOfMemoryError failure) {
                            main.post(() -> toast("آماده‌سازی تصویر ناموفق بود؛ ارسال تصویر اصلی را امتحان کنید."));
                        }
                    });
                }).show();
    }

    private void shareImage(byte[] image) {
        io.execute(() -> {
            try {
                File directory = new File(getCacheDir(), SHARED_IMAGE_DIR);
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                final long now = System.currentTimeMillis();
                // listFiles returns null on an I/O error; pruning is then skipped.
                final File[] previous = directory.listFiles();
                if (previous != null) {
                    // Remove shared files older than a day.
                    for (File old : previous) {
                        // Pruning covers every file in the directory, including catalog PDFs from
                        // writeCatalogPdf.
                        if (now - old.lastModified() > TimeUnit.DAYS.toMillis(1)) {
                            old.delete();
                        }
                    }
                }
                // A unique temp name keeps a new share from overwriting a file another app may
                // still be reading.
                final File file = File.createTempFile("design-", ".jpg", directory);
                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(image);
                }
                final Uri uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".cabinetai.files", file);
                main.post(() -> {
                    // Nothing is shown if the activity is gone; the file stays until a later
                    // prune.
                    if (destroyed) return;
                    final Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    send.setClipData(ClipData.newRawUri("cabinet design", uri));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, "ارسال طرح"));
                });
            } catch (Exception e) {
                main.post(() -> toast("ارسال تصویر ناموفق بود."));
            }
        });
    }

    private interface Reply { void receive(JSONObject response); }
    private interface Failed { void receive(VolleyError error); }
}
