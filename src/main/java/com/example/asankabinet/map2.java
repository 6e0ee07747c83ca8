/*
 * Shows the activity_map2 layout unless LegacyAssembly.redirect returns true, in which case it
 * returns without setting any content.
 */
package com.example.asankabinet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class map2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LegacyAssembly.redirect(this)) {
            return;
        }
        setContentView(R.layout.activity_map2);
    }
}
