/*
 * Makes the root view of the four storefront activities draw edge-to-edge and pads it by the
 * system-bar and display-cutout insets. install filters by activity type and then calls apply.
 * apply turns off decor fitting, attaches an inset listener once per root view and requests a new
 * inset pass on every call. The padding is always the root's padding as first captured plus the
 * current insets.
 */
package com.example.myapplication;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.WeakHashMap;

/** فاصلهٔ نوارهای سیستم و بریدگی نمایشگر را به حاشیهٔ ریشهٔ صفحات فروشگاه اضافه می‌کند. */
final class StorefrontInsets {
    /**
     * Marks roots that already have the listener, so a repeated apply does not capture padding
     * that already includes insets, which would add them twice. Weak keys let discarded view trees
     * be collected.
     */
    private static final WeakHashMap<View, Boolean> INSTALLED =
            new WeakHashMap<>();

    private StorefrontInsets() {
    }

    /**
     * Does nothing for other activity types, while apply() skips this check.
     */
    static void install(Activity activity) {
        if (!(activity instanceof PublicBusinessCardActivity)
                && !(activity instanceof PublicProductDetailActivity)
                && !(activity instanceof PublicProductsActivity)
                && !(activity instanceof PublicServicesActivity)) return;
        apply(activity);
    }

    static void apply(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The root is the first child of the content frame; nothing happens before a layout has
        // been set.
        if (content == null || content.getChildAt(0) == null) return;
        View root = content.getChildAt(0);
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        if (!INSTALLED.containsKey(root)) {
            // The original padding is captured once here, so the listener can always recompute
            // from it.
            final int left = root.getPaddingLeft();
            final int top = root.getPaddingTop();
            final int right = root.getPaddingRight();
            final int bottom = root.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
                Insets bars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout());
                int nextLeft = left + bars.left;
                int nextTop = top + bars.top;
                int nextRight = right + bars.right;
                int nextBottom = bottom + bars.bottom;
                // Padding is changed only when it differs, which avoids a needless relayout on
                // every inset dispatch.
                if (view.getPaddingLeft() != nextLeft
                        || view.getPaddingTop() != nextTop
                        || view.getPaddingRight() != nextRight
                        || view.getPaddingBottom() != nextBottom) {
                    view.setPadding(nextLeft, nextTop, nextRight, nextBottom);
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
            INSTALLED.put(root, Boolean.TRUE);
        }
        // Forces the listener to run even if insets were already dispatched before it was
        // attached.
        ViewCompat.requestApplyInsets(root);
    }
}
