/*
 * Binds the twelve views of R.layout.pv5_activity_public_services, whose root is a
 * CoordinatorLayout, to typed final fields. inflate creates the layout and hands its root to bind,
 * and bind can also be called on a root that was inflated elsewhere. bind checks the ids one at a
 * time and calls the private constructor only when every view was found. Otherwise it throws a
 * NullPointerException that names the first absent id.
 */
package com.example.myapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.myapplication.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;

public final class Pv5ActivityPublicServicesBinding implements ViewBinding {
  /**
   * This is the root that getRoot returns. bind casts the passed view to CoordinatorLayout, so a
   * layout with any other root type fails there with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * All twelve public fields are final and are set only from views that bind found, so none of
   * them is null once an instance exists.
   */
  @NonNull
  public final AppBarLayout pv5AppBarServices;

  @NonNull
  public final MaterialCardView pv5CardBusinessHeader;

  @NonNull
  public final MaterialCardView pv5CardBusinessLogo;

  @NonNull
  public final ImageView pv5ImgBusinessLogo;

  @NonNull
  public final LinearLayout pv5LayoutServiceCategories;

  @NonNull
  public final ProgressBar pv5Progress;

  @NonNull
  public final RecyclerView pv5RecyclerServices;

  @NonNull
  public final HorizontalScrollView pv5ScrollServiceCategories;

  @NonNull
  public final Toolbar pv5Toolbar;

  @NonNull
  public final TextView pv5TxtBusinessLogoFallback;

  @NonNull
  public final TextView pv5TxtBusinessName;

  @NonNull
  public final TextView pv5TxtEmpty;

  /**
   * The constructor can be reached only through bind, which is what makes the non-null annotations
   * hold. It just stores the references.
   */
  private Pv5ActivityPublicServicesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout pv5AppBarServices,
      @NonNull MaterialCardView pv5CardBusinessHeader,
      @NonNull MaterialCardView pv5CardBusinessLogo, @NonNull ImageView pv5ImgBusinessLogo,
      @NonNull LinearLayout pv5LayoutServiceCategories, @NonNull ProgressBar pv5Progress,
      @NonNull RecyclerView pv5RecyclerServices,
      @NonNull HorizontalScrollView pv5ScrollServiceCategories, @NonNull Toolbar pv5Toolbar,
      @NonNull TextView pv5TxtBusinessLogoFallback, @NonNull TextView pv5TxtBusinessName,
      @NonNull TextView pv5TxtEmpty) {
    this.rootView = rootView;
    this.pv5AppBarServices = pv5AppBarServices;
    this.pv5CardBusinessHeader = pv5CardBusinessHeader;
    this.pv5CardBusinessLogo = pv5CardBusinessLogo;
    this.pv5ImgBusinessLogo = pv5ImgBusinessLogo;
    this.pv5LayoutServiceCategories = pv5LayoutServiceCategories;
    this.pv5Progress = pv5Progress;
    this.pv5RecyclerServices = pv5RecyclerServices;
    this.pv5ScrollServiceCategories = pv5ScrollServiceCategories;
    this.pv5Toolbar = pv5Toolbar;
    this.pv5TxtBusinessLogoFallback = pv5TxtBusinessLogoFallback;
    this.pv5TxtBusinessName = pv5TxtBusinessName;
    this.pv5TxtEmpty = pv5TxtEmpty;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Pv5ActivityPublicServicesBinding inflate(@NonNull LayoutInflater inflater) {
    // This form passes a null parent and a false attach flag, so the root comes back detached, and
    // layout params declared on the root element have no container to be built for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Pv5ActivityPublicServicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here even when attachToParent is true, because inflating with attach set
    // to true would return the parent instead of the inflated root, and bind needs the root.
    View root = inflater.inflate(R.layout.pv5_activity_public_services, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers who ask for attachment
    // must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Pv5ActivityPublicServicesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The id variable is reassigned before each lookup, so when a check breaks out it names the
      // view that failed. For example, if pv5_recyclerServices is absent, the six earlier views
      // were found, and the five later ones are never looked up.
      id = R.id.pv5_appBarServices;
      AppBarLayout pv5AppBarServices = ViewBindings.findChildViewById(rootView, id);
      if (pv5AppBarServices == null) {
        break missingId;
      }

      id = R.id.pv5_cardBusinessHeader;
      MaterialCardView pv5CardBusinessHeader = ViewBindings.findChildViewById(rootView, id);
      if (pv5CardBusinessHeader == null) {
        break missingId;
      }

      id = R.id.pv5_cardBusinessLogo;
      MaterialCardView pv5CardBusinessLogo = ViewBindings.findChildViewById(rootView, id);
      if (pv5CardBusinessLogo == null) {
        break missingId;
      }

      id = R.id.pv5_imgBusinessLogo;
      ImageView pv5ImgBusinessLogo = ViewBindings.findChildViewById(rootView, id);
      if (pv5ImgBusinessLogo == null) {
        break missingId;
      }

      id = R.id.pv5_layoutServiceCategories;
      LinearLayout pv5LayoutServiceCategories = ViewBindings.findChildViewById(rootView, id);
      if (pv5LayoutServiceCategories == null) {
        break missingId;
      }

      id = R.id.pv5_progress;
      ProgressBar pv5Progress = ViewBindings.findChildViewById(rootView, id);
      if (pv5Progress == null) {
        break missingId;
      }

      id = R.id.pv5_recyclerServices;
      RecyclerView pv5RecyclerServices = ViewBindings.findChildViewById(rootView, id);
      if (pv5RecyclerServices == null) {
        break missingId;
      }

      id = R.id.pv5_scrollServiceCategories;
      HorizontalScrollView pv5ScrollServiceCategories = ViewBindings.findChildViewById(rootView, id);
      if (pv5ScrollServiceCategories == null) {
        break missingId;
      }

      id = R.id.pv5_toolbar;
      Toolbar pv5Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (pv5Toolbar == null) {
        break missingId;
      }

      id = R.id.pv5_txtBusinessLogoFallback;
      TextView pv5TxtBusinessLogoFallback = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtBusinessLogoFallback == null) {
        break missingId;
      }

      id = R.id.pv5_txtBusinessName;
      TextView pv5TxtBusinessName = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtBusinessName == null) {
        break missingId;
      }

      id = R.id.pv5_txtEmpty;
      TextView pv5TxtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtEmpty == null) {
        break missingId;
      }

      return new Pv5ActivityPublicServicesBinding((CoordinatorLayout) rootView, pv5AppBarServices,
          pv5CardBusinessHeader, pv5CardBusinessLogo, pv5ImgBusinessLogo,
          pv5LayoutServiceCategories, pv5Progress, pv5RecyclerServices, pv5ScrollServiceCategories,
          pv5Toolbar, pv5TxtBusinessLogoFallback, pv5TxtBusinessName, pv5TxtEmpty);
    }
    // The id is turned into its resource name so that the exception message shows a layout id
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
