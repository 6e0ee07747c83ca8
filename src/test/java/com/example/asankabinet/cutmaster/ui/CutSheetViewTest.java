/*
 * Checks that CutSheetView scales a sheet to its given width, takes its height from the sheet's
 * proportions, and reports each tap as the placement under the touch point, or null on bare sheet.
 * The test measures and lays out the view by hand, then sends down/up pairs and collects every
 * listener callback in a list.
 */
package com.example.asankabinet.cutmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CutSheetViewTest {
    @Test
    public void tapReportsThePieceUnderItAndNullOnEmptySheet() {
        SheetSpec spec = new SheetSpec();
        spec.widthMm = 2000;
        spec.heightMm = 1000;
        SheetLayout sheet = new SheetLayout();
        // The piece covers 0 to 1000 mm on both axes, which is the left half of the 2000 by 1000
        // mm sheet.
        Placement left = new Placement(new CutPiece(), 0, 0, 1000, 1000, false);
        sheet.placements.add(left);
        CutSheetView view = new CutSheetView(RuntimeEnvironment.getApplication(), null);
        List<Placement> picked = new ArrayList<>();
        // picked::add stores nulls too, so a tap on empty sheet still adds one entry to the list.
        view.setOnPieceSelectedListener(picked::add);
        view.setLayoutData(spec, sheet);
        // 1000 px across 2000 mm: 0.5 px per mm, and the height follows the sheet (500 px).
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(500, view.getMeasuredHeight());
        // Layout has to follow measure so the view holds the 1000 by 500 px bounds that the tap
        // coordinates are worked out against.
        view.layout(0, 0, 1000, 500);

        tap(view, 250, 250);   // (500 mm, 500 mm): inside the piece
        tap(view, 750, 250);   // (1500 mm, 500 mm): empty sheet
        assertEquals(2, picked.size());
        assertSame(left, picked.get(0));
        assertNull(picked.get(1));
    }

    /**
     * A down and an up at the same point, 10 ms apart, make one tap, and both events carry no meta
     * state.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
