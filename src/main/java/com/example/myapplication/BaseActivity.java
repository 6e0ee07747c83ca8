/*
 * A base activity that pins the font scale to 1.0 and remembers which username was signed in when
 * it was created. On each resume it either reacts to an account change, by recreating the four
 * public pages and finishing the others, or re-applies window styling, insets and legacy colour
 * harmonisation to the decor view.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private static final float APP_FONT_SCALE = 1.0f;

    /**
     * Blank when no username is stored; the comparison in embeddedAccountChanged treats blank as a
     * value like any other.
     */
    private String openedAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openedAccount = StorefrontSession.user(this).getString("username", "");
    }
    protected final boolean embeddedAccountChanged() {
        return !openedAccount.equals(StorefrontSession.user(this).getString("username", ""));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource lookup uses the fixed scale.
        super.attachBaseContext(withFixedFontScale(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (embeddedAccountChanged()) {
            if (this instanceof PublicBusinessCardActivity
                    || this instanceof PublicProductsActivity
                    || this instanceof PublicServicesActivity
                    || this instanceof PublicProductDetailActivity) {
                recreate();
            } else {
                finish();
            }
            // Returning here skips styling, because the activity is being recreated or finished.
            return;
        }
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        if (decor == null) {
            return;
        }
        AppThemeManager.styleWindow(this);
        StorefrontInsets.install(this);
        AppThemeManager.harmonizeLegacyTheme(decor);
    }

    private static Context withFixedFontScale(Context base) {
        Configuration configuration = base.getResources().getConfiguration();
        // When the scale already matches, the same context is returned and no new configuration
        // context is made.
        if (Float.compare(configuration.fontScale, APP_FONT_SCALE) == 0) {
            return base;
        }
        Configuration fixed = new Configuration(configuration);
        fixed.fontScale = APP_FONT_SCALE;
        return base.createConfigurationContext(fixed);
    }
}
