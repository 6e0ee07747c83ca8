/*
 * Keeps the focused text field of a form visible above the soft keyboard. install puts the window
 * in resize mode and adds two listeners to the ScrollView, one for a height shrink and one for
 * focus moving to an EditText. Both post reveal so it runs after the current layout pass. reveal
 * scrolls only far enough to fit the field, plus a margin, inside the padded viewport.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

final class FormImeInsets {
    private FormImeInsets() {}

    static void install(final Activity activity, final ScrollView scrollView) {
        if (scrollView == null) return;
        // In resize mode the window shrinks when the keyboard opens, which is what fires the
        // layout listener below.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        scrollView.setClipToPadding(true);

        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // oldBottom > oldTop skips the first layout, where the old height is 0; after that,
            // only a height decrease while the keyboard is showing triggers a reveal.
            if (oldBottom > oldTop && bottom - top < oldBottom - oldTop
                    && keyboardVisible(activity, scrollView)) {
                scrollView.post(() -> reveal(activity, scrollView));
            }
        });
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            // This covers moving between fields while the keyboard is already open, where no
            // resize happens.
            if (newFocus instanceof EditText && keyboardVisible(activity, scrollView)) {
                scrollView.post(() -> reveal(activity, scrollView));
            }
        });
    }

    static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    private static boolean keyboardVisible(Activity activity, View target) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsets insets = target.getRootWindowInsets();
            return insets != null && insets.isVisible(WindowInsets.Type.ime());
        }
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        int root = activity.getWindow().getDecorView().getRootView().getHeight();
        // Below API 30 a heuristic is used: the keyboard counts as shown when the visible frame is
        // more than 120dp shorter than the root view; at density 2.0 that threshold is 240 px.
        return root - visible.height() > 120f * target.getResources().getDisplayMetrics().density;
    }

    private static void reveal(Activity activity, ScrollView scrollView) {
        // The checks are repeated because the posted runnable may run after the activity has
        // closed or the keyboard has hidden.
        if (activity.isFinishing() || activity.isDestroyed() || !keyboardVisible(activity, scrollView)) return;
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText) || !focus.isShown()) return;
        View child = focus;
        // The loop walks up the parents and stops at the ScrollView; a focused field outside this
        // ScrollView is left alone.
        while (child != scrollView && child.getParent() instanceof View) {
            child = (View) child.getParent();
        }
        if (child != scrollView) return;

        int margin = Math.round(12f * scrollView.getResources().getDisplayMetrics().density);
        Rect rect = new Rect(0, 0, focus.getWidth(), focus.getHeight());
        // The rect ends up in content coordinates, which include the scroll offset, so the visible
        // bounds below add getScrollY.
        scrollView.offsetDescendantRectToMyCoords(focus, rect);
        int visibleTop = scrollView.getScrollY() + scrollView.getPaddingTop() + margin;
        int visibleBottom = scrollView.getScrollY() + scrollView.getHeight()
                - scrollView.getPaddingBottom() - margin;
        // The view scrolls in one direction only. At density 3 the margin is 36 px, and a field
        // bottom 50 px past visibleBottom scrolls down 50 px; a field above visibleTop scrolls up
        // by a negative amount.
        if (rect.bottom > visibleBottom) {
            scrollView.scrollBy(0, rect.bottom - visibleBottom);
        } else if (rect.top < visibleTop) {
            scrollView.scrollBy(0, rect.top - visibleTop);
        }
    }
}
