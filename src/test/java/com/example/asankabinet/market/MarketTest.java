package com.example.asankabinet.market;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.example.asankabinet.StandInTest;
import com.example.asankabinet.auth.MobileAuthModel;
import com.example.asankabinet.data.api.SessionStore;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

/** Base of the market job tests: a new signed-in account and finders for the screens' views. */
public abstract class MarketTest extends StandInTest {
    protected String mobile;

    /** Signs a new number up by SMS code, as the launcher does, with its profile done. */
    protected void signIn() throws InterruptedException {
        MobileAuthModel auth = new MobileAuthModel(app);
        auth.enter(mobile = newMobile());
        await(() -> !auth.busy);
        auth.send();
        await(() -> !auth.busy);
        auth.finish(server.sms.lastCode(auth.mobile), "secret1", "secret1");
        await(() -> !auth.busy);
        SessionStore.markProfileComplete(app);
    }

    /** The first view under root whose text contains the text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static View window(Dialog dialog) { return dialog.getWindow().getDecorView(); }

    /** Waits until the showing dialog holds the text. */
    protected static Dialog awaitDialog(String text) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(window(d), text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View root, String text) {
        TextView view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /** Taps the view showing the text, or the nearest parent that takes taps (a tile). */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The first view of the type under root, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The list's first row, laid out (Robolectric lays out nothing by itself). */
    protected static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** A private field's value (declared by the owner's own class). */
    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether every reply the owners' Volley queues were asked for has been handled: each owner is
     * a RequestQueue or holds one in its field "queue" (MarketHome, OrderClient); null is skipped.
     * Volley drops a request from mCurrentRequests after its callback ran, and a callback that
     * chains a request adds it first, so an empty set means nothing is in flight.
     */
    protected static boolean quiet(Object... owners) {
        for (Object owner : owners) {
            if (owner != null && !quiet((RequestQueue) (owner instanceof RequestQueue ? owner : field(owner, "queue")))) return false;
        }
        return true;
    }
}
