package com.example.asankabinet.market;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.asankabinet.StandInTest;
import com.example.asankabinet.auth.MobileAuthModel;
import com.example.asankabinet.data.api.SessionStore;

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
}
