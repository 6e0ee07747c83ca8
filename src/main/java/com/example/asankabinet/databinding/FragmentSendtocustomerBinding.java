/*
 * Binds R.layout.fragment_sendtocustomer, which exposes no child views, so the binding holds only
 * its FrameLayout root. inflate builds the tree and passes it to bind, which just checks and casts
 * the root.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.asankabinet.R;

public final class FragmentSendtocustomerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentSendtocustomerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendtocustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendtocustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sendtocustomer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendtocustomerBinding bind(@NonNull View rootView) {
    // There are no id lookups that could fail, so this check is the only guard; a null root raises
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentSendtocustomerBinding((FrameLayout) rootView);
  }
}
