/*
 * Wraps the activity_srecive layout, whose root is a LinearLayout, and holds typed references to
 * three buttons and a RecyclerView inside it. Both inflate overloads end in bind, which looks up
 * each required child by id. bind then either fills the private constructor or throws, naming the
 * first id it failed to find. All fields are final, so a built instance always points at the same
 * views.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivitySreciveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton imageButton;

  @NonNull
  public final AppCompatButton learnrecive;

  @NonNull
  public final LinearLayout receiveRoot;

  @NonNull
  public final RecyclerView recyclerview5;

  @NonNull
  public final AppCompatButton synreciveconnect;

  private ActivitySreciveBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton imageButton, @NonNull AppCompatButton learnrecive,
      @NonNull LinearLayout receiveRoot, @NonNull RecyclerView recyclerview5,
      @NonNull AppCompatButton synreciveconnect) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.learnrecive = learnrecive;
    this.receiveRoot = receiveRoot;
    this.recyclerview5 = recyclerview5;
    this.synreciveconnect = synreciveconnect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySreciveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySreciveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching layout params;
    // attaching happens below instead, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_srecive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySreciveBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks to the throw after this block, so construction only happens when all
    // four children were found.
    missingId: {
      id = R.id.imageButton;
      AppCompatButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.learnrecive;
      AppCompatButton learnrecive = ViewBindings.findChildViewById(rootView, id);
      if (learnrecive == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, never rootView itself, so the root's own
      // field is filled by casting; a root of another class throws ClassCastException here.
      LinearLayout receiveRoot = (LinearLayout) rootView;

      id = R.id.recyclerview5;
      RecyclerView recyclerview5 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview5 == null) {
        break missingId;
      }

      id = R.id.synreciveconnect;
      AppCompatButton synreciveconnect = ViewBindings.findChildViewById(rootView, id);
      if (synreciveconnect == null) {
        break missingId;
      }

      return new ActivitySreciveBinding((LinearLayout) rootView, imageButton, learnrecive,
          receiveRoot, recyclerview5, synreciveconnect);
    }
    // Example: with both earlier buttons found but recyclerview5 absent, id still holds
    // R.id.recyclerview5, so the message ends with that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
