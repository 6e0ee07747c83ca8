package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A part's metadata edited in CutMasterPartsActivity is saved through save_part.php. */
@RunWith(RobolectricTestRunner.class)
public class CutMasterPartsJobTest extends CutMasterStandInTest {
    @Test
    public void editedPartIsSavedAndShown() throws Exception {
        CutMasterPartsActivity screen = Robolectric.buildActivity(CutMasterPartsActivity.class,
                intent(CutMasterPartsActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.cutmaster_parts_recycler);
        // The parts load asynchronously, so the test waits until all five fixture parts are in the
        // adapter.
        await(() -> list.getAdapter().getItemCount() == 5);
        // Adapter position 2 is the third part, stored under id "3", whose default name is shown
        // in the dialog.
        View row = row(list, 2);
        row.findViewById(R.id.cm_part_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.meta_name);
        assertEquals("قطعه 3", name.getText().toString());
        name.setText("درب");
        ((Spinner) dialog.findViewById(R.id.meta_grain)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.meta_l1)).setSelection(5);
        ((CheckBox) dialog.findViewById(R.id.meta_hinge)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.meta_groove)).setText("شیار ۸");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());

        // Spinner position 1 is stored as grain_mode "1" and position 5 as sl1 "5". The checked
        // hinge box is stored as gazor "1", and trun stays "0" as the fixture created it.
        Map<String, String> saved = order.parts.get("3");
        assertEquals("درب", saved.get("part_name"));
        assertEquals("1", saved.get("grain_mode"));
        assertEquals("5", saved.get("sl1"));
        assertEquals("1", saved.get("gazor"));
        assertEquals("0", saved.get("trun"));
        assertEquals("شیار ۸", saved.get("groove_info"));
        // The row is looked up again after the save because the adapter rebinds it, so the old
        // view may no longer show the current data.
        row = row(list, 2);
        assertEquals("درب", ((TextView) row.findViewById(R.id.cm_part_name)).getText().toString());

        // An empty name is refused by the dialog and nothing is sent.
        row.findViewById(R.id.cm_part_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.meta_name)).setText(" ");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The blank name leaves an error on the field. The stored name is still the previous
        // value, so nothing was sent.
        assertFalse(((EditText) again.findViewById(R.id.meta_name)).getError() == null);
        assertEquals("درب", order.parts.get("3").get("part_name"));
    }

    /**
     * findViewHolderForAdapterPosition only returns holders that a layout pass has bound. The list
     * is therefore measured and laid out first, 1080 px wide with up to 4000 px of height for the
     * rows.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
