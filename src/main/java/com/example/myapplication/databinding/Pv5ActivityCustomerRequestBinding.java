/*
 * Holds typed references to the views of the customer request form, whose root is a LinearLayout.
 * The inflate methods build the tree from R.layout.pv5_activity_customer_request and pass its root
 * to bind. bind finds each required view by ID, builds a child binding for the included
 * secure-payment-choice section, and hands all of them to the private constructor. Fields are
 * final and set once, so the object stays tied to the tree it was bound to. When any required ID
 * is missing, bind throws and returns no binding.
 */
package com.example.myapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.myapplication.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Its payment-choice field has the same Pv5ViewSecurePaymentChoiceBinding type as the cart
 * screen's binding. Code that works with that section can therefore take it from either binding.
 */
public final class Pv5ActivityCustomerRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton pv5BtnSubmit;

  @NonNull
  public final TextInputEditText pv5EdtCustomerAddress;

  @NonNull
  public final TextInputEditText pv5EdtCustomerMobile;

  @NonNull
  public final TextInputEditText pv5EdtCustomerName;

  @NonNull
  public final TextInputEditText pv5EdtCustomerNote;

  @NonNull
  public final TextInputEditText pv5EdtPreferredDate;

  @NonNull
  public final TextInputEditText pv5EdtQuantity;

  /**
   * A nested binding rather than a View; its own fields give access to the inner views of the
   * included section.
   */
  @NonNull
  public final Pv5ViewSecurePaymentChoiceBinding pv5IncludeSecurePaymentChoice;

  @NonNull
  public final TextInputLayout pv5LayoutQuantity;

  @NonNull
  public final LinearLayout pv5LayoutSpecializedRequest;

  @NonNull
  public final ProgressBar pv5Progress;

  @NonNull
  public final Spinner pv5SpinnerPreferredContact;

  @NonNull
  public final Spinner pv5SpinnerRequestAction;

  @NonNull
  public final Toolbar pv5Toolbar;

  @NonNull
  public final TextView pv5TxtBusinessName;

  @NonNull
  public final TextView pv5TxtItemName;

  @NonNull
  public final TextView pv5TxtRequestType;

  /**
   * Assigns each argument as given, with no checks. Only bind calls it, and only after every
   * lookup has succeeded.
   */
  private Pv5ActivityCustomerRequestBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton pv5BtnSubmit, @NonNull TextInputEditText pv5EdtCustomerAddress,
      @NonNull TextInputEditText pv5EdtCustomerMobile,
      @NonNull TextInputEditText pv5EdtCustomerName,
      @NonNull TextInputEditText pv5EdtCustomerNote,
      @NonNull TextInputEditText pv5EdtPreferredDate, @NonNull TextInputEditText pv5EdtQuantity,
      @NonNull Pv5ViewSecurePaymentChoiceBinding pv5IncludeSecurePaymentChoice,
      @NonNull TextInputLayout pv5LayoutQuantity,
      @NonNull LinearLayout pv5LayoutSpecializedRequest, @NonNull ProgressBar pv5Progress,
      @NonNull Spinner pv5SpinnerPreferredContact, @NonNull Spinner pv5SpinnerRequestAction,
      @NonNull Toolbar pv5Toolbar, @NonNull TextView pv5TxtBusinessName,
      @NonNull TextView pv5TxtItemName, @NonNull TextView pv5TxtRequestType) {
    this.rootView = rootView;
    this.pv5BtnSubmit = pv5BtnSubmit;
    this.pv5EdtCustomerAddress = pv5EdtCustomerAddress;
    this.pv5EdtCustomerMobile = pv5EdtCustomerMobile;
    this.pv5EdtCustomerName = pv5EdtCustomerName;
    this.pv5EdtCustomerNote = pv5EdtCustomerNote;
    this.pv5EdtPreferredDate = pv5EdtPreferredDate;
    this.pv5EdtQuantity = pv5EdtQuantity;
    this.pv5IncludeSecurePaymentChoice = pv5IncludeSecurePaymentChoice;
    this.pv5LayoutQuantity = pv5LayoutQuantity;
    this.pv5LayoutSpecializedRequest = pv5LayoutSpecializedRequest;
    this.pv5Progress = pv5Progress;
    this.pv5SpinnerPreferredContact = pv5SpinnerPreferredContact;
    this.pv5SpinnerRequestAction = pv5SpinnerRequestAction;
    this.pv5Toolbar = pv5Toolbar;
    this.pv5TxtBusinessName = pv5TxtBusinessName;
    this.pv5TxtItemName = pv5TxtItemName;
    this.pv5TxtRequestType = pv5TxtRequestType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Pv5ActivityCustomerRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is left unattached and gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Pv5ActivityCustomerRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. parent, if given, only provides layout params, and attaching is done explicitly
    // below.
    View root = inflater.inflate(R.layout.pv5_activity_customer_request, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException, so a
    // parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing ID is reported only after the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static Pv5ActivityCustomerRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so a break leaves it holding the first ID that was not
    // found. For example, if pv5_edtQuantity and pv5_txtItemName are both missing, pv5_edtQuantity
    // is checked first and is the only one reported.
    missingId: {
      id = R.id.pv5_btnSubmit;
      MaterialButton pv5BtnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (pv5BtnSubmit == null) {
        break missingId;
      }

      id = R.id.pv5_edtCustomerAddress;
      TextInputEditText pv5EdtCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCustomerAddress == null) {
        break missingId;
      }

      id = R.id.pv5_edtCustomerMobile;
      TextInputEditText pv5EdtCustomerMobile = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCustomerMobile == null) {
        break missingId;
      }

      id = R.id.pv5_edtCustomerName;
      TextInputEditText pv5EdtCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCustomerName == null) {
        break missingId;
      }

      id = R.id.pv5_edtCustomerNote;
      TextInputEditText pv5EdtCustomerNote = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtCustomerNote == null) {
        break missingId;
      }

      id = R.id.pv5_edtPreferredDate;
      TextInputEditText pv5EdtPreferredDate = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtPreferredDate == null) {
        break missingId;
      }

      id = R.id.pv5_edtQuantity;
      TextInputEditText pv5EdtQuantity = ViewBindings.findChildViewById(rootView, id);
      if (pv5EdtQuantity == null) {
        break missingId;
      }

      id = R.id.pv5_includeSecurePaymentChoice;
      // Fetched as a plain View; the following line resolves the section's inner views through the
      // child binding's own bind.
      View pv5IncludeSecurePaymentChoice = ViewBindings.findChildViewById(rootView, id);
      if (pv5IncludeSecurePaymentChoice == null) {
        break missingId;
      }
      Pv5ViewSecurePaymentChoiceBinding binding_pv5IncludeSecurePaymentChoice = Pv5ViewSecurePaymentChoiceBinding.bind(pv5IncludeSecurePaymentChoice);

      id = R.id.pv5_layoutQuantity;
      TextInputLayout pv5LayoutQuantity = ViewBindings.findChildViewById(rootView, id);
      if (pv5LayoutQuantity == null) {
        break missingId;
      }

      id = R.id.pv5_layoutSpecializedRequest;
      LinearLayout pv5LayoutSpecializedRequest = ViewBindings.findChildViewById(rootView, id);
      if (pv5LayoutSpecializedRequest == null) {
        break missingId;
      }

      id = R.id.pv5_progress;
      ProgressBar pv5Progress = ViewBindings.findChildViewById(rootView, id);
      if (pv5Progress == null) {
        break missingId;
      }

      id = R.id.pv5_spinnerPreferredContact;
      Spinner pv5SpinnerPreferredContact = ViewBindings.findChildViewById(rootView, id);
      if (pv5SpinnerPreferredContact == null) {
        break missingId;
      }

      id = R.id.pv5_spinnerRequestAction;
      Spinner pv5SpinnerRequestAction = ViewBindings.findChildViewById(rootView, id);
      if (pv5SpinnerRequestAction == null) {
        break missingId;
      }

      id = R.id.pv5_toolbar;
      Toolbar pv5Toolbar = ViewBindings.findChildViewById(rootView, id);
      if (pv5Toolbar == null) {
        break missingId;
      }

      id = R.id.pv5_txtBusinessName;
      TextView pv5TxtBusinessName = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtBusinessName == null) {
        break missingId;
      }

      id = R.id.pv5_txtItemName;
      TextView pv5TxtItemName = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtItemName == null) {
        break missingId;
      }

      id = R.id.pv5_txtRequestType;
      TextView pv5TxtRequestType = ViewBindings.findChildViewById(rootView, id);
      if (pv5TxtRequestType == null) {
        break missingId;
      }

      // rootView is cast rather than searched, so the layout's top element must be a LinearLayout
      // or a ClassCastException follows. The argument order must match the constructor's
      // parameters.
      return new Pv5ActivityCustomerRequestBinding((LinearLayout) rootView, pv5BtnSubmit,
          pv5EdtCustomerAddress, pv5EdtCustomerMobile, pv5EdtCustomerName, pv5EdtCustomerNote,
          pv5EdtPreferredDate, pv5EdtQuantity, binding_pv5IncludeSecurePaymentChoice,
          pv5LayoutQuantity, pv5LayoutSpecializedRequest, pv5Progress, pv5SpinnerPreferredContact,
          pv5SpinnerRequestAction, pv5Toolbar, pv5TxtBusinessName, pv5TxtItemName,
          pv5TxtRequestType);
    }
    // Reached only by a break. getResourceName converts the numeric id into a readable resource
    // name for the message, for example one ending in id/pv5_progress.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, means a caller never holds a binding with a null view field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
