/*
 * Builds the material market screen in code: a header bar with a back button and title sits above
 * a scrolling column, and MarketHome fills that column with the market content. When the launching
 * intent carries a positive sheet count, a summary of the required sheets goes at the top of the
 * column before MarketHome adds anything. Resume, pause, destroy and permission results are then
 * passed on to the same MarketHome instance.
 */
package com.example.asankabinet.market;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.R;
import com.example.asankabinet.ui.SafeScreen;

/** Material market screen, optionally showing the sheet requirement passed in the intent. */
public final class MaterialBrowseActivity extends AppCompatActivity {
    /**
     * Created at the end of onCreate; the lifecycle callbacks below check it for null, so they do
     * nothing if it was never built.
     */
    private MarketHome market;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        ScrollView outer = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels and rounded, e.g. density 2.0 gives 24 px; the header bar uses
        // half of this value.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        outer.addView(root);

        LinearLayout shell = MarketUi.column(this);
        shell.setBackgroundColor(0xFFF4F5F8);
        LinearLayout bar = new LinearLayout(this);
        bar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int barPad = padding / 2;
        bar.setPadding(barPad, barPad, barPad, barPad);
        bar.setBackgroundResource(R.drawable.appearance_navy_header);
        ImageButton back = new ImageButton(this);
        back.setBackgroundResource(R.drawable.appearance_back_button);
        // Clearing the tint and the state list animator draws the back drawable exactly as
        // supplied, with no theme tint and no press elevation animation.
        back.setBackgroundTintList(null);
        back.setStateListAnimator(null);
        back.setContentDescription("بازگشت");
        back.setOnClickListener(x -> finish());
        bar.addView(back, new LinearLayout.LayoutParams(MarketUi.dp(this, 44), MarketUi.dp(this, 44)));
        TextView title = MarketUi.text(this, "بازار متریال و یراق\u200cآلات", 16, 0xFFF5CF61, true);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Same 44 dp size as the back button, so the weighted title between them stays centred in
        // the bar.
        View spacer = new View(this);
        bar.addView(spacer, new LinearLayout.LayoutParams(MarketUi.dp(this, 44), MarketUi.dp(this, 44)));
        shell.addView(bar);
        // Zero height with weight 1 makes the scroll area take all the height left below the bar.
        shell.addView(outer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(shell);
        SafeScreen.apply(this, shell);

        // A missing extra reads as 0, so the hint shows only for a positive sheet count; width and
        // height also default to 0.
        int requiredSheets = getIntent().getIntExtra("sheet_count", 0);
        if (requiredSheets > 0) {
            TextView hint = new TextView(this);
            hint.setText("نیاز محاسبه‌شده کات مستر: " + requiredSheets + " ورق\n" +
                    getIntent().getStringExtra("sheet_material") + " • " +
                    getIntent().getIntExtra("sheet_width", 0) + "×" +
                    getIntent().getIntExtra("sheet_height", 0) + " میلی‌متر • " +
                    getIntent().getStringExtra("sheet_thickness") +
                    "\nکالا و واحد فروش را تطبیق دهید. تعداد پیشنهادی قابل تغییر است.");
            hint.setTextSize(17);
            root.addView(hint);
        }
        // Constructed after the hint, so the hint stays the first child of root and sits above the
        // market content.
        market = new MarketHome(this, root, false, true);
    }

    @Override protected void onResume() { super.onResume(); if (market != null) market.resume(); }
    /**
     * Pause and destroy reach MarketHome before the superclass call, which is the reverse of the
     * order used on resume.
     */
    @Override protected void onPause() { if (market != null) market.pause(); super.onPause(); }
    @Override protected void onDestroy() { if (market != null) market.destroy(); super.onDestroy(); }
    @Override public void onRequestPermissionsResult(int code, String[] perms, int[] result) {
        super.onRequestPermissionsResult(code, perms, result);
        if (market != null) market.permissionResult(code);
    }
}
