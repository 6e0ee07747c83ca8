/*
 * Binds R.layout.activity_cut_master_parts to typed references for its back button, empty-state
 * text, progress bar, recycler and title. inflate loads the layout and passes its root to bind,
 * which needs a LinearLayout root and each of the five views beneath it, and throws at the first
 * one missing.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Fields are final and set only through the private constructor, so a binding stays tied to the
 * one tree given to bind.
 */
public final class ActivityCutMasterPartsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cutmasterPartsBack;

  @NonNull
  public final TextView cutmasterPartsEmpty;

  @NonNull
  public final ProgressBar cutmasterPartsLoading;

  @NonNull
  public final RecyclerView cutmasterPartsRecycler;

  @NonNull
  public final TextView cutmasterPartsTitle;

  private ActivityCutMasterPartsBinding(@NonNull LinearLayout rootView,
      @NonNull Button cutmasterPartsBack, @NonNull TextView cutmasterPartsEmpty,
      @NonNull ProgressBar cutmasterPartsLoading, @NonNull RecyclerView cutmasterPartsRecycler,
      @NonNull TextView cutmasterPartsTitle) {
    this.rootView = rootView;
    this.cutmasterPartsBack = cutmasterPartsBack;
    this.cutmasterPartsEmpty = cutmasterPartsEmpty;
    this.cutmasterPartsLoading = cutmasterPartsLoading;
    this.cutmasterPartsRecycler = cutmasterPartsRecycler;
    this.cutmasterPartsTitle = cutmasterPartsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutMasterPartsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutMasterPartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout root, not the parent; when
    // attachToParent is true, parent must be non-null, because the root is added to it directly.
    View root = inflater.inflate(R.layout.activity_cut_master_parts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutMasterPartsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // Lookups follow this fixed order, so when several views are missing, the first in this order
    // is the one reported; each search covers only descendants of the root and returns the first
    // match in child order.
    missingId: {
      id = R.id.cutmaster_parts_back;
      Button cutmasterPartsBack = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPartsBack == null) {
        break missingId;
      }

      id = R.id.cutmaster_parts_empty;
      TextView cutmasterPartsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPartsEmpty == null) {
        break missingId;
      }

      id = R.id.cutmaster_parts_loading;
      ProgressBar cutmasterPartsLoading = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPartsLoading == null) {
        break missingId;
      }

      id = R.id.cutmaster_parts_recycler;
      // The view with this id must be a RecyclerView or a subclass, or the assignment throws
      // ClassCastException.
      RecyclerView cutmasterPartsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPartsRecycler == null) {
        break missingId;
      }

      id = R.id.cutmaster_parts_title;
      TextView cutmasterPartsTitle = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPartsTitle == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed; the cast throws ClassCastException when the
      // layout root is not a LinearLayout.
      return new ActivityCutMasterPartsBinding((LinearLayout) rootView, cutmasterPartsBack,
          cutmasterPartsEmpty, cutmasterPartsLoading, cutmasterPartsRecycler, cutmasterPartsTitle);
    }
    // id still holds the id of the lookup that broke out, and its resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
