/*
 * Binds the person search layout's ConstraintLayout root and four child views to typed fields.
 * inflate builds the tree and passes its root to bind, which casts the root, looks up each child
 * by ID in a fixed order, and throws a NullPointerException naming the first ID not found.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;
import com.example.asankabinet.ui.AppearanceProvinceSpinner;

public final class ActivityPersonsearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout appearanceWorkshopRoot;

  @NonNull
  public final RecyclerView recyclerview3;

  @NonNull
  public final AppearanceProvinceSpinner spincity2;

  @NonNull
  public final ImageButton ssbbsearcha;

  @NonNull
  public final EditText ssddsearch;

  private ActivityPersonsearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appearanceWorkshopRoot, @NonNull RecyclerView recyclerview3,
      @NonNull AppearanceProvinceSpinner spincity2, @NonNull ImageButton ssbbsearcha,
      @NonNull EditText ssddsearch) {
    this.rootView = rootView;
    this.appearanceWorkshopRoot = appearanceWorkshopRoot;
    this.recyclerview3 = recyclerview3;
    this.spincity2 = spincity2;
    this.ssbbsearcha = ssbbsearcha;
    this.ssddsearch = ssddsearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonsearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonsearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root that bind needs; when
    // attachment is asked for, addView does it, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_personsearch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonsearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child exists; appearanceWorkshopRoot is the same object
      // as rootView.
      ConstraintLayout appearanceWorkshopRoot = (ConstraintLayout) rootView;

      id = R.id.recyclerview3;
      RecyclerView recyclerview3 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview3 == null) {
        break missingId;
      }

      id = R.id.spincity2;
      // The view under this ID must be an AppearanceProvinceSpinner or a subclass; any other class
      // makes this assignment throw ClassCastException instead of returning null.
      AppearanceProvinceSpinner spincity2 = ViewBindings.findChildViewById(rootView, id);
      if (spincity2 == null) {
        break missingId;
      }

      id = R.id.ssbbsearcha;
      ImageButton ssbbsearcha = ViewBindings.findChildViewById(rootView, id);
      if (ssbbsearcha == null) {
        break missingId;
      }

      id = R.id.ssddsearch;
      EditText ssddsearch = ViewBindings.findChildViewById(rootView, id);
      if (ssddsearch == null) {
        break missingId;
      }

      return new ActivityPersonsearchBinding((ConstraintLayout) rootView,
          appearanceWorkshopRoot, recyclerview3, spincity2, ssbbsearcha, ssddsearch);
    }
    // Reached only through a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
