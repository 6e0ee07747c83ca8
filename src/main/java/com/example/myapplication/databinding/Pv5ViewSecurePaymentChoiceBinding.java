/*
 * Finds the seven child views of the secure payment choice layout by id and keeps typed references
 * to them for the cart and request screens. The inflate methods build that layout and pass its
 * root to bind. bind looks each id up in a fixed order and either returns a binding with every
 * view or throws. The binding only holds references and changes no view.
 */
package com.example.myapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.myapplication.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.pv5_view_secure_payment_choice under a LinearLayout root, the
 * section the cart and request screens include. Once bind returns, every field is non-null.
 */
public final class Pv5ViewSecurePaymentChoiceBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the layout's own root, not any parent it was added to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton pv5BtnRetrySecurePaymentChoice;

  @NonNull
  public final ProgressBar pv5ProgressSecurePaymentChoice;

  @NonNull
  public final RadioGroup pv5RadioSecurePaymentChoice;

  @NonNull
  public final RadioButton pv5RbDirectPaymentChoice;

  @NonNull
  public final RadioButton pv5RbSecurePaymentChoice;

  @NonNull
  public final TextView pv5TxtSecurePaymentChoiceHint;

  @NonNull
  public final TextView pv5TxtSecurePaymentChoiceTitle;

  /**
   * Private, so an instance exists only through bind, after every lookup has succeeded.
   */
  private Pv5ViewSecurePaymentChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton pv5BtnRetrySecurePaymentChoice,
      @NonNull ProgressBar pv5ProgressSecurePaymentChoice,
      @NonNull RadioGroup pv5RadioSecurePaymentChoice,
      @NonNull RadioButton pv5RbDirectPaymentChoice, @NonNull RadioButton pv5RbSecurePaymentChoice,
      @NonNull TextView pv5TxtSecurePaymentChoiceHint,
      @NonNull TextView pv5TxtSecurePaymentChoiceTitle) {
    this.rootView = rootView;
    this.pv5BtnRetrySecurePaymentChoice = pv5BtnRetrySecurePaymentChoice;
    this.pv5ProgressSecurePaymentChoice = pv5ProgressSecurePaymentChoice;
    this.pv5RadioSecurePaymentChoice = pv5RadioSecurePaymentChoice;
    this.pv5RbDirectPaymentChoice = pv5RbDirectPaymentChoice;
    this.pv5RbSecurePaymentChoice = pv5RbSecurePaymentChoice;
    this.pv5TxtSecurePaymentChoiceHint = pv5TxtSecurePaymentChoiceHint;
    this.pv5TxtSecurePaymentChoiceTitle = pv5TxtSecurePaymentChoiceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Pv5ViewSecurePaymentChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached, and its layout_* attributes get no parent to build
    // LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Pv5ViewSecurePaymentChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand, because LayoutInflater.inflate
    // returns the parent instead of the layout root when it attaches, and bind needs the root.
    View root = inflater.inflate(R.layout.pv5_view_secure_payment_choice, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView is the included layout's LinearLayout root (it carries the include's id). Throws
   * NullPointerException naming the first missing view.
   */
  @NonNull
  public static Pv5ViewSecurePaymentChoiceBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a failed lookup the code after the block can name that
    // view.
    int id;
    // Any failed lookup breaks out of this labelled block to the throw below. The binding is
    // returned only from inside the block, after all seven lookups succeed.
    missingId: {
      id = R.id.pv5_btnRetrySecurePaymentChoice;
      // findChildViewById searches the descendants of rootView but not rootView itself.
      MaterialButton pv5BtnRetrySecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnRetrySecurePaymentChoice == null) {
        break missingId;
      }

      id = R.id.pv5_progressSecurePaymentChoice;
      ProgressBar pv5ProgressSecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5ProgressSecurePaymentChoice == null) {
        break missingId;
      }

      id = R.id.pv5_radioSecurePaymentChoice;
      RadioGroup pv5RadioSecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5RadioSecurePaymentChoice == null) {
        break missingId;
      }

      id = R.id.pv5_rbDirectPaymentChoice;
      RadioButton pv5RbDirectPaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5RbDirectPaymentChoice == null) {
        break missingId;
      }

      id = R.id.pv5_rbSecurePaymentChoice;
      RadioButton pv5RbSecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5RbSecurePaymentChoice == null) {
        break missingId;
      }

      id = R.id.pv5_txtSecurePaymentChoiceHint;
      TextView pv5TxtSecurePaymentChoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtSecurePaymentChoiceHint == null) {
        break missingId;
      }

      id = R.id.pv5_txtSecurePaymentChoiceTitle;
      TextView pv5TxtSecurePaymentChoiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtSecurePaymentChoiceTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other type fails this cast with ClassCastException,
      // even though every child was found.
      return new Pv5ViewSecurePaymentChoiceBinding((LinearLayout) rootView,
          pv5BtnRetrySecurePaymentChoice, pv5ProgressSecurePaymentChoice,
          pv5RadioSecurePaymentChoice, pv5RbDirectPaymentChoice, pv5RbSecurePaymentChoice,
          pv5TxtSecurePaymentChoiceHint, pv5TxtSecurePaymentChoiceTitle);
    }
    // getResourceName returns the full "package:id/name" form, so the message names the exact view
    // that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
