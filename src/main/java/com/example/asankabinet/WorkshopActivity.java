/*
 * Shows the workshop screen only when a login exists and no profile completion is pending, and
 * otherwise closes at once. It adds a toolbar item that opens the material market, puts a fragment
 * into the frame, and shows received and sent order counts as badges. An OrderCounts instance
 * reports counts through a callback and is resumed and paused with the activity. refreshCounts
 * lets other code ask for a new count.
 */
package com.example.asankabinet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.market.MaterialBrowseActivity;
import com.example.asankabinet.orders.OrderCounts;
import com.example.asankabinet.ui.SafeScreen;

public final class WorkshopActivity extends AppCompatActivity {
    private OrderCounts counts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path counts stays null, which the lifecycle methods below check before using it.
        if (!SessionStore.hasLogin(this) || SessionStore.needsProfileCompletion(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_workshop);
        SafeScreen.apply(this, findViewById(R.id.start_root));
        Toolbar toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.workshop_back).setOnClickListener(v -> finish());
        toolbar.getMenu().add("بازار متریال و یراق")
                .setOnMenuItemClickListener(item -> {
                    startActivity(new Intent(this, MaterialBrowseActivity.class));
                    return true;
                });
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, new cut()).commit();
        counts = new OrderCounts(this, (received, sent) -> {
            badge(R.id.numberrecive, received);
            badge(R.id.numbersent, sent);
        });
    }

    private void badge(int id, int value) {
        TextView label = findViewById(id);
        // INVISIBLE hides a zero or negative count but keeps its space; counts above 99 show a
        // capped label, so 150 displays as 99+.
        label.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        label.setText(value > 99 ? "۹۹+" : String.valueOf(value));
    }

    @Override protected void onResume() {
        super.onResume();
        if (counts == null) return;
        // The profile line is reread on every resume, so preference changes made elsewhere appear
        // on return, with fallback text when a key is missing.
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        TextView profile = findViewById(R.id.pishfarzshow);
        profile.setText("کارگاه پیش‌فرض: " + preferences.getString("shopnamef", "کابینت نمونه")
                + "   " + preferences.getString("pishfarzf", "09120000000"));
        profile.setSelected(true);
        counts.resume();
    }

    @Override protected void onPause() {
        if (counts != null) counts.pause();
        super.onPause();
    }

    /**
     * These public methods take a View, which fits onClick handlers declared in layout XML.
     */
    public void searchastart(View view) { startActivity(new Intent(this, personsearch.class)); }
    public void sendstart(View view) { startActivity(new Intent(this, ssend.class)); }
    public void recivestart(View view) { startActivity(new Intent(this, srecive.class)); }

    /**
     * Calls made before counts exists are ignored.
     */
    public void refreshCounts() { if (counts != null) counts.refresh(); }
}
