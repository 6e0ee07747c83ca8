/*
 * Wraps the activity_ssend layout, rooted in a ConstraintLayout, with typed references to three
 * Buttons, a nested LinearLayout and a RecyclerView. inflate builds the view tree and hands it to
 * bind. bind casts the root, looks up each child by id in field order, and either calls the
 * private constructor or throws, naming the first id not found.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivitySsendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout appearanceSentRoot;

  @NonNull
  public final Button imageButton;

  @NonNull
  public final Button learnsend;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RecyclerView recyclerview4;

  @NonNull
  public final Button synsendconnect;

  /**
   * Private, so bind is the only path that creates an instance, and every looked-up child has
   * already been null-checked there.
   */
  private ActivitySsendBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appearanceSentRoot, @NonNull Button imageButton,
      @NonNull Button learnsend, @NonNull LinearLayout linearLayout2,
      @NonNull RecyclerView recyclerview4, @NonNull Button synsendconnect) {
    this.rootView = rootView;
    this.appearanceSentRoot = appearanceSentRoot;
    this.imageButton = imageButton;
    this.learnsend = learnsend;
    this.linearLayout2 = linearLayout2;
    this.recyclerview4 = recyclerview4;
    this.synsendconnect = synsendconnect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent: the root gets no container layout params and stays
   * unattached.
   */
  @NonNull
  public static ActivitySsendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySsendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ssend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySsendBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even if child ids are missing; appearanceSentRoot and rootView end up
      // as the same object.
      ConstraintLayout appearanceSentRoot = (ConstraintLayout) rootView;

      id = R.id.imageButton;
      // The result is cast to the declared type at this assignment, so a view with this id that is
      // not a Button throws ClassCastException rather than reaching the missing-view path.
      Button imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.learnsend;
      Button learnsend = ViewBindings.findChildViewById(rootView, id);
      if (learnsend == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.recyclerview4;
      RecyclerView recyclerview4 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview4 == null) {
        break missingId;
      }

      id = R.id.synsendconnect;
      Button synsendconnect = ViewBindings.findChildViewById(rootView, id);
      if (synsendconnect == null) {
        break missingId;
      }

      return new ActivitySsendBinding((ConstraintLayout) rootView, appearanceSentRoot, imageButton,
          learnsend, linearLayout2, recyclerview4, synsendconnect);
    }
    // Reached only through a break, with id set to the lookup that returned null, e.g.
    // R.id.linearLayout2 when the two buttons before it exist but that container does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
