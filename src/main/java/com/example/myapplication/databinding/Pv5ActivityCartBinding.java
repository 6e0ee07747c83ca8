/*
 * Holds typed references to the views of the cart screen layout, whose root is a FrameLayout. The
 * two inflate methods build the view tree from R.layout.pv5_activity_cart and hand its root to
 * bind. bind looks up each required child by ID, wraps the included secure-payment-choice section
 * in its own binding, and passes everything to the private constructor. Every field is final and
 * set once there, so a binding stays tied to the tree it was made from, and binding again gives a
 * new object. If any required ID is absent, bind throws instead of returning a partly filled
 * binding.
 */
package com.example.myapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.myapplication.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Instances come only from bind, because the constructor is private. Callers keep the returned
 * object and read its public fields instead of looking views up themselves.
 */
public final class Pv5ActivityCartBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot. bind casts the view it
   * receives to FrameLayout, so the layout's top element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView pv5BottomCheckoutBar;

  @NonNull
  public final MaterialButton pv5BtnCartWalletHistory;

  @NonNull
  public final MaterialButton pv5BtnCartWalletTopUp;

  @NonNull
  public final MaterialButton pv5BtnSubmitCart;

  @NonNull
  public final MaterialCardView pv5CardCartDelivery;

  @NonNull
  public final MaterialCardView pv5CardCartWallet;

  @NonNull
  public final TextInputEditText pv5EdtCartCustomerAddress;

  @NonNull
  public final TextInputEditText pv5EdtCartCustomerMobile;

  @NonNull
  public final TextInputEditText pv5EdtCartCustomerName;

  @NonNull
  public final TextInputEditText pv5EdtCartCustomerNote;

  @NonNull
  public final ImageView pv5ImgCartBusinessLogo;

  /**
   * Unlike the other fields, this is a child binding, not a View. bind finds the included
   * section's root by ID and builds this object from it, so the section's inner views are reached
   * through this object's own fields.
   */
  @NonNull
  public final Pv5ViewSecurePaymentChoiceBinding pv5IncludeSecurePaymentChoice;

  @NonNull
  public final ProgressBar pv5ProgressCart;

  @NonNull
  public final ProgressBar pv5ProgressCartDelivery;

  @NonNull
  public final RecyclerView pv5RecyclerCart;

  @NonNull
  public final ScrollView pv5ScrollCart;

  @NonNull
  public final Spinner pv5SpinnerCartDeliveryMethod;

  @NonNull
  public final Toolbar pv5Toolbar;

  @NonNull
  public final TextView pv5TxtCartBusinessName;

  @NonNull
  public final TextView pv5TxtCartDeliveryDetails;

  @NonNull
  public final TextView pv5TxtCartDeliveryFeeValue;

  @NonNull
  public final TextView pv5TxtCartEmpty;

  @NonNull
  public final TextView pv5TxtCartGrandTotal;

  @NonNull
  public final TextView pv5TxtCartItemsTotalValue;

  @NonNull
  public final TextView pv5TxtCartSubtotal;

  @NonNull
  public final TextView pv5TxtCartWalletBalance;

  /**
   * Stores each argument unchanged and does no lookup or checking. It relies on bind to pass only
   * views that were actually found, which is why every parameter is marked non-null.
   */
  private Pv5ActivityCartBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView pv5BottomCheckoutBar,
      @NonNull MaterialButton pv5BtnCartWalletHistory,
      @NonNull MaterialButton pv5BtnCartWalletTopUp, @NonNull MaterialButton pv5BtnSubmitCart,
      @NonNull MaterialCardView pv5CardCartDelivery, @NonNull MaterialCardView pv5CardCartWallet,
      @NonNull TextInputEditText pv5EdtCartCustomerAddress,
      @NonNull TextInputEditText pv5EdtCartCustomerMobile,
      @NonNull TextInputEditText pv5EdtCartCustomerName,
      @NonNull TextInputEditText pv5EdtCartCustomerNote, @NonNull ImageView pv5ImgCartBusinessLogo,
      @NonNull Pv5ViewSecurePaymentChoiceBinding pv5IncludeSecurePaymentChoice,
      @NonNull ProgressBar pv5ProgressCart, @NonNull ProgressBar pv5ProgressCartDelivery,
      @NonNull RecyclerView pv5RecyclerCart, @NonNull ScrollView pv5ScrollCart,
      @NonNull Spinner pv5SpinnerCartDeliveryMethod, @NonNull Toolbar pv5Toolbar,
      @NonNull TextView pv5TxtCartBusinessName, @NonNull TextView pv5TxtCartDeliveryDetails,
      @NonNull TextView pv5TxtCartDeliveryFeeValue, @NonNull TextView pv5TxtCartEmpty,
      @NonNull TextView pv5TxtCartGrandTotal, @NonNull TextView pv5TxtCartItemsTotalValue,
      @NonNull TextView pv5TxtCartSubtotal, @NonNull TextView pv5TxtCartWalletBalance) {
    this.rootView = rootView;
    this.pv5BottomCheckoutBar = pv5BottomCheckoutBar;
    this.pv5BtnCartWalletHistory = pv5BtnCartWalletHistory;
    this.pv5BtnCartWalletTopUp = pv5BtnCartWalletTopUp;
    this.pv5BtnSubmitCart = pv5BtnSubmitCart;
    this.pv5CardCartDelivery = pv5CardCartDelivery;
    this.pv5CardCartWallet = pv5CardCartWallet;
    this.pv5EdtCartCustomerAddress = pv5EdtCartCustomerAddress;
    this.pv5EdtCartCustomerMobile = pv5EdtCartCustomerMobile;
    this.pv5EdtCartCustomerName = pv5EdtCartCustomerName;
    this.pv5EdtCartCustomerNote = pv5EdtCartCustomerNote;
    this.pv5ImgCartBusinessLogo = pv5ImgCartBusinessLogo;
    this.pv5IncludeSecurePaymentChoice = pv5IncludeSecurePaymentChoice;
    this.pv5ProgressCart = pv5ProgressCart;
    this.pv5ProgressCartDelivery = pv5ProgressCartDelivery;
    this.pv5RecyclerCart = pv5RecyclerCart;
    this.pv5ScrollCart = pv5ScrollCart;
    this.pv5SpinnerCartDeliveryMethod = pv5SpinnerCartDeliveryMethod;
    this.pv5Toolbar = pv5Toolbar;
    this.pv5TxtCartBusinessName = pv5TxtCartBusinessName;
    this.pv5TxtCartDeliveryDetails = pv5TxtCartDeliveryDetails;
    this.pv5TxtCartDeliveryFeeValue = pv5TxtCartDeliveryFeeValue;
    this.pv5TxtCartEmpty = pv5TxtCartEmpty;
    this.pv5TxtCartGrandTotal = pv5TxtCartGrandTotal;
    this.pv5TxtCartItemsTotalValue = pv5TxtCartItemsTotalValue;
    this.pv5TxtCartSubtotal = pv5TxtCartSubtotal;
    this.pv5TxtCartWalletBalance = pv5TxtCartWalletBalance;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Pv5ActivityCartBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut that passes a null parent and false. The root is then neither attached to a
    // container nor given layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Pv5ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching is requested. LayoutInflater would
    // otherwise return the parent instead of the layout's own top view. Here parent only supplies
    // layout params for the root, and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.pv5_activity_cart, parent, false);
    // parent must be non-null whenever attachToParent is true, or the addView call on null throws
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. If an ID is missing, the exception is thrown only after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static Pv5ActivityCartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so when a lookup returns null the break
    // leaves id naming that view. Reaching the return inside the block means every view was found.
    // For example, if pv5_btnSubmitCart and pv5_toolbar are both absent, the scan stops at
    // pv5_btnSubmitCart because it is checked earlier, and only that name is reported.
    missingId: {
      id = R.id.pv5_bottomCheckoutBar;
      // The generic lookup's result is cast to the declared local type. A view that has the right
      // ID but a different class fails with a ClassCastException, not the missing-view error.
      MaterialCardView pv5BottomCheckoutBar = ViewBindings.findChildViewById(rootView, id);
      if (pv5BottomCheckoutBar == null) {
        break missingId;
      }

      id = R.id.pv5_btnCartWalletHistory;
      MaterialButton pv5BtnCartWalletHistory = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnCartWalletHistory == null) {
        break missingId;
      }

      id = R.id.pv5_btnCartWalletTopUp;
      MaterialButton pv5BtnCartWalletTopUp = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnCartWalletTopUp == null) {
        break missingId;
      }

      id = R.id.pv5_btnSubmitCart;
      MaterialButton pv5BtnSubmitCart = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnSubmitCart == null) {
        break missingId;
      }

      id = R.id.pv5_cardCartDelivery;
      MaterialCardView pv5CardCartDelivery = ViewBindings.findChildViewById(rootView, id);
      if (pv5CardCartDelivery == null) {
        break missingId;
      }

      id = R.id.pv5_cardCartWallet;
      MaterialCardView pv5CardCartWallet = ViewBindings.findChildViewById(rootView, id);
      if (pv5CardCartWallet == null) {
        break missingId;
      }

      id = R.id.pv5_edtCartCustomerAddress;
      TextInputEditText pv5EdtCartCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCartCustomerAddress == null) {
        break missingId;
      }

      id = R.id.pv5_edtCartCustomerMobile;
      TextInputEditText pv5EdtCartCustomerMobile = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCartCustomerMobile == null) {
        break missingId;
      }

      id = R.id.pv5_edtCartCustomerName;
      TextInputEditText pv5EdtCartCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCartCustomerName == null) {
        break missingId;
      }

      id = R.id.pv5_edtCartCustomerNote;
      TextInputEditText pv5EdtCartCustomerNote = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCartCustomerNote == null) {
        break missingId;
      }

      id = R.id.pv5_imgCartBusinessLogo;
      ImageView pv5ImgCartBusinessLogo = ViewBindings.findChildViewById(rootView, id);
      if (pv5ImgCartBusinessLogo == null) {
        break missingId;
      }

      id = R.id.pv5_includeSecurePaymentChoice;
      // The included section is fetched as a plain View because only its root is needed here. Its
      // inner views are resolved by the child binding's own bind call on the next line.
      View pv5IncludeSecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5IncludeSecurePaymentChoice == null) {
        break missingId;
      }
      // This runs in the middle of the scan, so the child binding is built before the remaining
      // views below are checked. Anything it throws surfaces before those later lookups happen.
      Pv5ViewSecurePaymentChoiceBinding binding_pv5IncludeSecurePaymentChoice = Pv5ViewSecurePaymentChoiceBinding.bind(pv5IncludeSecurePaymentChoice);

      id = R.id.pv5_progressCart;
      ProgressBar pv5ProgressCart = ViewBindings.findChildViewById(rootView, id);
      if (pv5ProgressCart == null) {
        break missingId;
      }

      id = R.id.pv5_progressCartDelivery;
      ProgressBar pv5ProgressCartDelivery = ViewBindings.findChildViewById(rootView, id);
      if (pv5ProgressCartDelivery == null) {
        break missingId;
      }

      id = R.id.pv5_recyclerCart;
      RecyclerView pv5RecyclerCart = ViewBindings.findChildViewById(rootView, id);
      if (pv5RecyclerCart == null) {
        break missingId;
      }

      id = R.id.pv5_scrollCart;
      ScrollView pv5ScrollCart = ViewBindings.findChildViewById(rootView, id);
      if (pv5ScrollCart == null) {
        break missingId;
      }

      id = R.id.pv5_spinnerCartDeliveryMethod;
      Spinner pv5SpinnerCartDeliveryMethod = ViewBindings.findChildViewById(rootView, id);
      if (pv5SpinnerCartDeliveryMethod == null) {
        break missingId;
      }

      id = R.id.pv5_toolbar;
      Toolbar pv5Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (pv5Toolbar == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartBusinessName;
      TextView pv5TxtCartBusinessName = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartBusinessName == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartDeliveryDetails;
      TextView pv5TxtCartDeliveryDetails = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartDeliveryDetails == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartDeliveryFeeValue;
      TextView pv5TxtCartDeliveryFeeValue = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartDeliveryFeeValue == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartEmpty;
      TextView pv5TxtCartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartEmpty == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartGrandTotal;
      TextView pv5TxtCartGrandTotal = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartGrandTotal == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartItemsTotalValue;
      TextView pv5TxtCartItemsTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartItemsTotalValue == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartSubtotal;
      TextView pv5TxtCartSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartSubtotal == null) {
        break missingId;
      }

      id = R.id.pv5_txtCartWalletBalance;
      TextView pv5TxtCartWalletBalance = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtCartWalletBalance == null) {
        break missingId;
      }

      // The root is cast, not looked up, so rootView itself must be a FrameLayout. The arguments
      // follow the constructor's parameter order, and the two must be kept in step if a view is
      // added or removed.
      return new Pv5ActivityCartBinding((FrameLayout) rootView, pv5BottomCheckoutBar,
          pv5BtnCartWalletHistory, pv5BtnCartWalletTopUp, pv5BtnSubmitCart, pv5CardCartDelivery,
          pv5CardCartWallet, pv5EdtCartCustomerAddress, pv5EdtCartCustomerMobile,
          pv5EdtCartCustomerName, pv5EdtCartCustomerNote, pv5ImgCartBusinessLogo,
          binding_pv5IncludeSecurePaymentChoice, pv5ProgressCart, pv5ProgressCartDelivery,
          pv5RecyclerCart, pv5ScrollCart, pv5SpinnerCartDeliveryMethod, pv5Toolbar,
          pv5TxtCartBusinessName, pv5TxtCartDeliveryDetails, pv5TxtCartDeliveryFeeValue,
          pv5TxtCartEmpty, pv5TxtCartGrandTotal, pv5TxtCartItemsTotalValue, pv5TxtCartSubtotal,
          pv5TxtCartWalletBalance);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, ending for example in id/pv5_toolbar, so the message names the view instead of
    // printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The absent view is reported at bind time, so a caller never receives a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
