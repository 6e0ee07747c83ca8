/*
 * Runs PanelSawExportActivity end to end under Robolectric. The screen opens with a kerf and the
 * easy_cut mode, then creates a CSV and the complete XLSX, each saved by answering the system save
 * picker with an in-memory stream. Next it saves the current settings as a named template and
 * imports columns from a sample header. Helpers from the base class find the pending picker, pass
 * the output gate and poll until background work shows its result. Robolectric shadows supply
 * content resolver streams, toasts and dialogs.
 */
package com.example.asankabinet.cutmaster.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.CutMasterStandInTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Panel-saw files (CSV and the complete XLSX), a saved template and one imported from a sample header. */
@RunWith(RobolectricTestRunner.class)
public class PanelSawExportJobTest extends CutMasterStandInTest {
    private PanelSawExportActivity screen;

    /**
     * Reads the status line, which the screen sets to the ready text once its data has loaded.
     */
    private String status() { return ((TextView) screen.findViewById(R.id.panel_export_status)).getText().toString(); }

    /** Answers the save picker with a new document and returns its bytes once written. */
    private byte[] save(String type, String title) throws Exception {
        // The suggested file name is checked exactly, so any change to how it is built from
        // project and template names shows up here.
        Intent picker = picker(screen, type);
        assertEquals(title, picker.getStringExtra(Intent.EXTRA_TITLE));
        // The uri comes from the title's hash, so the CSV and the XLSX get different documents.
        Uri uri = Uri.parse("content://documents/" + title.hashCode());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Registering an output stream for the uri routes the content resolver's write into
        // memory.
        shadowOf(screen.getContentResolver()).registerOutputStream(uri, file);
        // Delivering RESULT_OK with the uri is what starts the actual write.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The write finishes asynchronously, and the success toast marks completion. Resetting
        // toasts stops the next save from matching this one.
        await(() -> "خروجی پانل‌بر ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return file.toByteArray();
    }

    @Test
    public void exportsSavesAndImportsTemplates() throws Exception {
        // EXTRA_KERF and EXTRA_MODE_ID choose the blade width and the layout mode whose result is
        // exported.
        screen = Robolectric.buildActivity(PanelSawExportActivity.class, intent(PanelSawExportActivity.class)
                .putExtra(PanelSawExportActivity.EXTRA_KERF, 4).putExtra(PanelSawExportActivity.EXTRA_MODE_ID, "easy_cut")).setup().get();
        // No button is used until the ready status appears.
        await(() -> status().equals("آمادهٔ ساخت فایل"));

        ((Spinner) screen.findViewById(R.id.panel_export_format)).setSelection(1);   // CSV
        ((Spinner) screen.findViewById(R.id.panel_export_scope)).setSelection(1);    // one row per piece
        screen.findViewById(R.id.panel_export_create).performClick();
        // Each create request passes through the output gate before its save picker is answered.
        passOutputGate();
        String csv = new String(save("text/csv", "AsanKabinet_PanelSaw_کابینت آشپزخانه_عمومی.csv"), StandardCharsets.UTF_8);
        // The CSV starts with a BOM and the generic preset's headers in order.
        assertTrue(csv.startsWith("\uFEFFPartCode,PartName,Length,Width,Qty,"));
        // One header plus one row per piece copy gives fifteen lines. split without a limit drops
        // the empty tail.
        assertEquals(1 + 14, csv.split("\r\n").length);

        screen.findViewById(R.id.panel_export_quick_complete).performClick();
        passOutputGate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        byte[] xlsx = save("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "AsanKabinet_PanelSaw_کابینت آشپزخانه_عمومی.xlsx");
        // Counts worksheet entries inside the XLSX zip.
        int sheets = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) if (e.getName().startsWith("xl/worksheets/sheet")) sheets++;
        }
        assertEquals(4, sheets);   // project, parts, layout, cut steps

        screen.findViewById(R.id.panel_export_save_profile).performClick();
        // Idling the main looper lets the name dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its view tree.
        editText(name.getWindow().getDecorView()).setText("پانل‌بر کارگاه");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the looper runs, the template is first in the store and selected in the profile
        // spinner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("پانل‌بر کارگاه", PanelSawProfileStore.load(screen).get(0).name);
        assertEquals("پانل‌بر کارگاه", ((Spinner) screen.findViewById(R.id.panel_export_profile)).getSelectedItem().toString());

        // Importing a sample starts an ACTION_OPEN_DOCUMENT request, answered below with an
        // in-memory file.
        screen.findViewById(R.id.panel_export_import_sample).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        Uri sample = Uri.parse("content://documents/sample");
        // The sample holds one semicolon-separated header of five names and no data rows.
        shadowOf(screen.getContentResolver()).registerInputStream(sample,
                new ByteArrayInputStream("Code;Name;L;W;Qty\r\n".getBytes(StandardCharsets.UTF_8)));
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, new Intent().setData(sample));
        await(() -> "ستون‌های فایل نمونه خوانده شد".equals(ShadowToast.getTextOfLatestToast()));
        // Five header names become five column rows in the editor.
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.panel_export_columns)).getChildCount());
    }

    /**
     * Depth-first search for the first EditText under a view, returning null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
