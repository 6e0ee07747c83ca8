/*
 * Binds the views of R.layout.pv5_activity_public_products to typed final fields, so callers can
 * reach them without repeated lookups. Callers get an instance from inflate, which inflates the
 * layout and passes its root to bind, or they call bind directly on a root that was inflated
 * elsewhere. bind looks up sixteen views by id in a fixed order. Only when every one is found does
 * it call the private constructor, which stores them along with the LinearLayout root that getRoot
 * returns. If any lookup fails, bind throws a NullPointerException naming the first absent id, so
 * no partly filled instance is ever created.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.myapplication.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class Pv5ActivityPublicProductsBinding implements ViewBinding {
  /**
   * This is the inflated layout root. bind casts it to LinearLayout, so the layout's top-level
   * element must be one, or the cast throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds a view that bind confirmed non-null before construction, and because
   * it is final it keeps pointing at that same view for the life of this binding.
   */
  @NonNull
  public final AppBarLayout pv5AppBarProducts;

  @NonNull
  public final MaterialButton pv5BtnOpenCart;

  @NonNull
  public final MaterialCardView pv5CardBusinessHeader;

  @NonNull
  public final MaterialCardView pv5CardBusinessLogo;

  @NonNull
  public final ImageView pv5ImgBusinessLogo;

  @NonNull
  public final LinearLayout pv5LayoutCartBar;

  @NonNull
  public final LinearLayout pv5LayoutProductCategories;

  @NonNull
  public final ProgressBar pv5Progress;

  @NonNull
  public final RecyclerView pv5RecyclerProducts;

  @NonNull
  public final HorizontalScrollView pv5ScrollProductCategories;

  @NonNull
  public final Toolbar pv5Toolbar;

  @NonNull
  public final TextView pv5TxtBusinessLogoFallback;

  @NonNull
  public final TextView pv5TxtBusinessName;

  @NonNull
  public final TextView pv5TxtCartSummary;

  @NonNull
  public final TextView pv5TxtEmpty;

  @NonNull
  public final TextView pv5TxtProductsSectionTitle;

  /**
   * The constructor is private so that every instance comes from bind, which has already checked
   * that no argument is null. It only stores references and does no lookups of its own.
   */
  private Pv5ActivityPublicProductsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout pv5AppBarProducts, @NonNull MaterialButton pv5BtnOpenCart,
      @NonNull MaterialCardView pv5CardBusinessHeader,
      @NonNull MaterialCardView pv5CardBusinessLogo, @NonNull ImageView pv5ImgBusinessLogo,
      @NonNull LinearLayout pv5LayoutCartBar, @NonNull LinearLayout pv5LayoutProductCategories,
      @NonNull ProgressBar pv5Progress, @NonNull RecyclerView pv5RecyclerProducts,
      @NonNull HorizontalScrollView pv5ScrollProductCategories, @NonNull Toolbar pv5Toolbar,
      @NonNull TextView pv5TxtBusinessLogoFallback, @NonNull TextView pv5TxtBusinessName,
      @NonNull TextView pv5TxtCartSummary, @NonNull TextView pv5TxtEmpty,
      @NonNull TextView pv5TxtProductsSectionTitle) {
    this.rootView = rootView;
    this.pv5AppBarProducts = pv5AppBarProducts;
    this.pv5BtnOpenCart = pv5BtnOpenCart;
    this.pv5CardBusinessHeader = pv5CardBusinessHeader;
    this.pv5CardBusinessLogo = pv5CardBusinessLogo;
    this.pv5ImgBusinessLogo = pv5ImgBusinessLogo;
    this.pv5LayoutCartBar = pv5LayoutCartBar;
    this.pv5LayoutProductCategories = pv5LayoutProductCategories;
    this.pv5Progress = pv5Progress;
    this.pv5RecyclerProducts = pv5RecyclerProducts;
    this.pv5ScrollProductCategories = pv5ScrollProductCategories;
    this.pv5Toolbar = pv5Toolbar;
    this.pv5TxtBusinessLogoFallback = pv5TxtBusinessLogoFallback;
    this.pv5TxtBusinessName = pv5TxtBusinessName;
    this.pv5TxtCartSummary = pv5TxtCartSummary;
    this.pv5TxtEmpty = pv5TxtEmpty;
    this.pv5TxtProductsSectionTitle = pv5TxtProductsSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This form passes a null parent, so the root is returned unattached and its layout_ attributes
   * have no container to build LayoutParams for.
   */
  @NonNull
  public static Pv5ActivityPublicProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Pv5ActivityPublicProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams that match it, while
    // attachment is left false and done by hand below. Inflating with attach set to true would
    // return the parent rather than the inflated root, and bind needs the root.
    View root = inflater.inflate(R.layout.pv5_activity_public_products, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Pv5ActivityPublicProductsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The id variable is overwritten before each lookup, so after a break it holds exactly the
      // first id not found. Later views are never searched, so only one absent id is reported even
      // if several are missing.
      id = R.id.pv5_appBarProducts;
      // findChildViewById searches the views under rootView by id and gives null when none
      // matches, which sends control to the throw below.
      AppBarLayout pv5AppBarProducts = ViewBindings.findChildViewById(rootView, id);
      if (pv5AppBarProducts == null) {
        break missingId;
      }

      id = R.id.pv5_btnOpenCart;
      MaterialButton pv5BtnOpenCart = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnOpenCart == null) {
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

      id = R.id.pv5_layoutCartBar;
      LinearLayout pv5LayoutCartBar = ViewBindings.findChildViewById(rootView, id);
      if (pv5LayoutCartBar == null) {
        break missingId;
      }

      id = R.id.pv5_layoutProductCategories;
      LinearLayout pv5LayoutProductCategories = ViewBindings.findChildViewById(rootView, id);
      if (pv5LayoutProductCategories == null) {
        break missingId;
      }

      id = R.id.pv5_progress;
      ProgressBar pv5Progress = ViewBindings.findChildViewById(rootView, id);
      if (pv5Progress == null) {
        break missingId;
      }

      id = R.id.pv5_recyclerProducts;
      RecyclerView pv5RecyclerProducts = ViewBindings.findChildViewById(rootView, id);
      if (pv5RecyclerProducts == null) {
        break missingId;
      }

      id = R.id.pv5_scrollProductCategories;
      HorizontalScrollView pv5ScrollProductCategories = ViewBindings.findChildViewById(rootView, id);
      if (pv5ScrollProductCategories == null) {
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

      id = R.id.pv5_txtCartSummary;
      TextView pv5TxtCartSummary = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartSummary == null) {
        break missingId;
      }

      id = R.id.pv5_txtEmpty;
      TextView pv5TxtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtEmpty == null) {
        break missingId;
      }

      id = R.id.pv5_txtProductsSectionTitle;
      TextView pv5TxtProductsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtProductsSectionTitle == null) {
        break missingId;
      }

      // Control reaches this point only when all sixteen lookups succeeded, and the cast here is
      // where a root that is not a LinearLayout would fail.
      return new Pv5ActivityPublicProductsBinding((LinearLayout) rootView, pv5AppBarProducts,
          pv5BtnOpenCart, pv5CardBusinessHeader, pv5CardBusinessLogo, pv5ImgBusinessLogo,
          pv5LayoutCartBar, pv5LayoutProductCategories, pv5Progress, pv5RecyclerProducts,
          pv5ScrollProductCategories, pv5Toolbar, pv5TxtBusinessLogoFallback, pv5TxtBusinessName,
          pv5TxtCartSummary, pv5TxtEmpty, pv5TxtProductsSectionTitle);
    }
    // getResourceName turns the numeric id into its full resource name. For example, if
    // pv5_cardBusinessLogo is absent, the message ends in id/pv5_cardBusinessLogo, and the four
    // views already found are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
