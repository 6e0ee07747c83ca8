/*
 * launch first settles on the starting screen. It then reads the steps property and applies each
 * step to whatever screen is current. Only a click step calls settle again. settle idles the main
 * looper until no visible ProgressBar remains, the screen finishes, or ten seconds pass. It then
 * follows any activity the screen started, recursively, and prints and saves the last one. The
 * shot field persists across saves, so screenshots are numbered in the order they were taken.
 */
package com.example.asankabinet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.standin.BackendStandIn;
import com.example.standin.GoogleCredentialStandIn;
import com.example.standin.SmsGateway;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: its name does not end in Test):
 * {@code mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps=…]}.
 * Starts the backend stand-in, points the app at it, starts MainActivity under Robolectric, prints
 * the screen's visible texts and saves it as target/screens/NN-Activity.png. The optional steps
 * (comma-separated) act on the screen by view id: {@code type:numberInput=09121234567},
 * {@code sms:codeInput} (types the last code the SMS stand-in logged), {@code pick:spinner=8}
 * (selects a list position), {@code click:nextButton}
 * (then the screen is printed and saved again). A screen that starts another is followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Pre-incremented before formatting, so the first screenshot is 01 and later ones count up
     * across every settle call.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        GoogleCredentialStandIn.install(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Backend stand-in at " + server.url() + "; SMS codes go to stdout and "
                + SmsGateway.LOG.toAbsolutePath());
        // settle returns the screen actually showing, which can be a different activity than the
        // one built above.
        screen = settle(screen);
        // An unset property splits to [""], and blank entries such as the middle of "a,,b" are
        // skipped.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isBlank()) continue;
            // Both splits have limit 2, so "type:numberInput=a=b" types "a=b". A step without ":"
            // has no parts[1] and throws ArrayIndexOutOfBoundsException.
            String[] parts = step.trim().split(":", 2);
            String[] target = parts[1].split("=", 2);
            // target[0] is an id resource name, looked up in the app's own package of the current
            // screen.
            View view = screen.findViewById(screen.getResources().getIdentifier(target[0], "id", screen.getPackageName()));
            System.out.println("> " + step.trim());
            // The type, pick and sms steps change the view without waiting, printing or saving.
            // Only a click step produces a new printout and screenshot.
            if (parts[0].equals("type")) ((EditText) view).setText(target[1]);
            else if (parts[0].equals("pick")) ((AdapterView<?>) view).setSelection(Integer.parseInt(target[1]));
            else if (parts[0].equals("sms")) ((EditText) view).setText(server.sms.lastCode(lastMobile(server)));
            else if (parts[0].equals("click")) {
                view.performClick();
                screen = settle(screen);
            }
        }
    }

    /** The mobile the last SMS went to. */
    private static String lastMobile(BackendStandIn server) {
        // With no SMS sent the line is "", which the regex leaves as "". For "SMS to 09121234567:
        // …" the result is "09121234567". A line that does not match is returned unchanged.
        String line = server.sms.sent.isEmpty() ? "" : server.sms.sent.get(server.sms.sent.size() - 1);
        return line.replaceAll("^SMS to (\\S+):.*$", "$1");
    }

    /** Waits out requests (no progress bar shown), follows a started screen, prints and saves it. */
    private Activity settle(Activity screen) throws Exception {
        // The wait stops after ten seconds even if a ProgressBar stays visible.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The do-while idles at least once, so already posted work runs even when nothing is
            // busy. The sleep gives background work time to post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!screen.isFinishing() && busy(screen.getWindow().getDecorView()) && System.currentTimeMillis() < end);
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // only once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("-> " + next.getComponent().getShortClassName());
            // The new activity is built with the intent itself, so its extras reach it. The
            // previous screen is left as it is.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            return settle(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        save(screen);
        return screen;
    }

    private static boolean busy(View view) {
        // Only a view's own visibility is checked here, and a hidden view's subtree is skipped, so
        // a hidden ProgressBar never counts as busy.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof ProgressBar) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (busy(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextInputLayout prints as one line of hint, text and any error, then returns, so its
        // inner EditText is not printed a second time.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText() != null) {
            TextInputLayout layout = (TextInputLayout) view;
            System.out.println("  [" + layout.getHint() + "] " + layout.getEditText().getText()
                    + (layout.getError() == null ? "" : "  ! " + layout.getError()));
            return;
        }
        // Views with empty text are skipped. Disabled views get "(disabled)" and checked compound
        // buttons get "[x]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)")
                    + (view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " [x]" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Math.max(1, …) is needed because Bitmap.createBitmap throws on zero width or height, as
        // with a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        // The first save creates target/screens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }
}
