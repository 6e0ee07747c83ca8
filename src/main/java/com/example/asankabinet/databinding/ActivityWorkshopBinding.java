/*
 * Gives typed access to the views of the activity_workshop layout, so callers need not look up ids
 * themselves. Callers get an instance from inflate, which builds the layout and passes its root to
 * bind, or by calling bind on a view tree they already have. bind checks ten child ids in a fixed
 * order and throws on the first one that is missing, so every field of a returned instance points
 * to a real view. The startRoot field is the root view itself, not one of its children.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivityWorkshopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appearanceBrand;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView numberrecive;

  @NonNull
  public final TextView numbersent;

  @NonNull
  public final TextView pishfarzshow;

  @NonNull
  public final TextView sendtofactory;

  @NonNull
  public final TextView sendtofactoryj;

  @NonNull
  public final TextView ssddsearch;

  /**
   * This is the same object as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout startRoot;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton workshopBack;

  private ActivityWorkshopBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appearanceBrand, @NonNull FrameLayout frameLayout,
      @NonNull TextView numberrecive, @NonNull TextView numbersent, @NonNull TextView pishfarzshow,
      @NonNull TextView sendtofactory, @NonNull TextView sendtofactoryj,
      @NonNull TextView ssddsearch, @NonNull ConstraintLayout startRoot, @NonNull Toolbar toolbar,
      @NonNull ImageButton workshopBack) {
    this.rootView = rootView;
    this.appearanceBrand = appearanceBrand;
    this.frameLayout = frameLayout;
    this.numberrecive = numberrecive;
    this.numbersent = numbersent;
    this.pishfarzshow = pishfarzshow;
    this.sendtofactory = sendtofactory;
    this.sendtofactoryj = sendtofactoryj;
    this.ssddsearch = ssddsearch;
    this.startRoot = startRoot;
    this.toolbar = toolbar;
    this.workshopBack = workshopBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkshopBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null here, so the new root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false. The parent is given only so the inflater can build layout
    // params for the root, and the root is attached by hand below.
    View root = inflater.inflate(R.layout.activity_workshop, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkshopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so after a break, id still holds the view that was not
    // found. For example, if only the toolbar is absent, the first eight lookups succeed and id is
    // left at R.id.toolbar.
    missingId: {
      id = R.id.appearance_brand;
      // findChildViewById searches only below rootView and returns null when no descendant has the
      // id. If a view of another type has the id, this assignment fails with ClassCastException.
      TextView appearanceBrand = ViewBindings.findChildViewById(rootView, id);
      if (appearanceBrand == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.numberrecive;
      TextView numberrecive = ViewBindings.findChildViewById(rootView, id);
      if (numberrecive == null) {
        break missingId;
      }

      id = R.id.numbersent;
      TextView numbersent = ViewBindings.findChildViewById(rootView, id);
      if (numbersent == null) {
        break missingId;
      }

      id = R.id.pishfarzshow;
      TextView pishfarzshow = ViewBindings.findChildViewById(rootView, id);
      if (pishfarzshow == null) {
        break missingId;
      }

      id = R.id.sendtofactory;
      TextView sendtofactory = ViewBindings.findChildViewById(rootView, id);
      if (sendtofactory == null) {
        break missingId;
      }

      id = R.id.sendtofactoryj;
      TextView sendtofactoryj = ViewBindings.findChildViewById(rootView, id);
      if (sendtofactoryj == null) {
        break missingId;
      }

      id = R.id.ssddsearch;
      TextView ssddsearch = ViewBindings.findChildViewById(rootView, id);
      if (ssddsearch == null) {
        break missingId;
      }

      // findChildViewById cannot find the root's own id, so the root is cast directly. A root that
      // is not a ConstraintLayout throws ClassCastException here, not the missing-view error.
      ConstraintLayout startRoot = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.workshop_back;
      ImageButton workshopBack = ViewBindings.findChildViewById(rootView, id);
      if (workshopBack == null) {
        break missingId;
      }

      return new ActivityWorkshopBinding((ConstraintLayout) rootView, appearanceBrand, frameLayout,
          numberrecive, numbersent, pishfarzshow, sendtofactory, sendtofactoryj, ssddsearch,
          startRoot, toolbar, workshopBack);
    }
    // Control reaches this line only through a break. getResourceName turns the numeric id into
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
