/*
 * Checks which action buttons MyRequestAdapter shows for each request status and payment flag.
 * Each case binds a one-item adapter under Robolectric, clicks every visible action button in a
 * fixed order and compares the listener calls it records.
 */
package com.example.myapplication.adapter;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.example.myapplication.R;
import com.example.myapplication.model.MyRequestItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRequestAdapterTest {
    /**
     * Filled by the listener of each actions() run and cleared after binding, so only clicks are
     * counted.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void rowsOfferOnlyTheActionsTheirStatusAllows() {
        // Pending can only be cancelled; accepted shows an action only when secure payment is
        // allowed; delivered offers complete and delete; cancelled or rejected offers only delete.
        assertEquals("cancel", actions("pending", false));
        assertEquals("", actions("accepted", false));
        assertEquals("pay", actions("accepted", true));
        assertEquals("complete delete", actions("delivered", false));
        assertEquals("delete", actions("cancelled", false));
        assertEquals("delete", actions("rejected", false));
    }

    /** Binds one row and clicks each visible action; returns the listener calls in order. */
    private String actions(String status, boolean canPay) {
        MyRequestItem item = new MyRequestItem();
        item.status = status;
        item.securePaymentCanPay = canPay;
        MyRequestAdapter adapter = new MyRequestAdapter(new MyRequestAdapter.Listener() {
            @Override public void onClick(MyRequestItem i) { calls.add("open"); }
            @Override public void onDelete(MyRequestItem i) { calls.add("delete"); }
            @Override public void onCancel(MyRequestItem i) { calls.add("cancel"); }
            @Override public void onComplete(MyRequestItem i) { calls.add("complete"); }
            @Override public void onSecurePay(MyRequestItem i) { calls.add("pay"); }
        });
        ArrayList<MyRequestItem> items = new ArrayList<>();
        items.add(item);
        adapter.setItems(items);
        // The parent's context carries the app theme so the row layout inflates with its themed
        // attributes.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.pv5_Theme_MyApplication));
        MyRequestAdapter.Holder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        calls.clear();
        // Click order, not screen position, sets the word order: cancel, pay, complete, delete.
        // The row's own click is never made, so open never appears.
        for (View button : new View[]{holder.btnCancel, holder.btnPay, holder.btnComplete, holder.btnDelete}) {
            if (button.getVisibility() == View.VISIBLE) button.performClick();
        }
        return String.join(" ", calls);
    }
}
