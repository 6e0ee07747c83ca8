package com.example.asankabinet.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The province picker of the profile and workshop-search screens. Each screen sets its own
 * adapter: a prompt row at position 0, then province id k (0-30) at position k + 1.
 */
public class AppearanceProvinceSpinner extends AppCompatSpinner {
    public AppearanceProvinceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
