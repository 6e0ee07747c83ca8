/*
 * Wraps the appearance_part_band_text layout, whose root is itself a TextView, so there are no
 * child views to look up and getRoot returns that TextView.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.asankabinet.R;

public final class AppearancePartBandTextBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AppearancePartBandTextBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppearancePartBandTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppearancePartBandTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the layout without attaching it; the root is attached below only when asked.
    View root = inflater.inflate(R.layout.appearance_part_band_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppearancePartBandTextBinding bind(@NonNull View rootView) {
    // A null view is rejected here even though the parameter is marked non-null. A root that is
    // not a TextView fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AppearancePartBandTextBinding((TextView) rootView);
  }
}
