/*
 * Holds typed references to the views of the password recovery layout, so callers reach them as
 * fields instead of looking each one up. inflate builds the view tree from
 * R.layout.activity_password_recovery and hands its root to bind. bind finds each required child
 * by ID, checks that none is absent, and passes them all to the private constructor, so a binding
 * exists only when every field is non-null. If an ID is not found, bind stops at the first gap and
 * throws a NullPointerException naming that ID, so a layout edit that drops or renames a view
 * fails as soon as the screen is bound.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and set only by the private constructor, which is reached only through
 * bind, so each reference stays fixed for the life of the binding and is never null.
 */
public final class ActivityPasswordRecoveryBinding implements ViewBinding {
  /**
   * The top of the inflated tree and the value getRoot returns; it is the same object as
   * recoveryRoot, because bind fills both from the one rootView argument.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton changeIdentifierButton;

  @NonNull
  public final LinearLayout codeCard;

  @NonNull
  public final LinearLayout identifierCard;

  @NonNull
  public final LinearLayout passwordCard;

  @NonNull
  public final MaterialButton recoveryBack;

  @NonNull
  public final TextInputEditText recoveryCodeInput;

  @NonNull
  public final TextInputLayout recoveryCodeLayout;

  @NonNull
  public final TextView recoveryDestination;

  @NonNull
  public final TextInputEditText recoveryIdentifierInput;

  @NonNull
  public final TextInputLayout recoveryIdentifierLayout;

  @NonNull
  public final TextInputEditText recoveryPasswordInput;

  @NonNull
  public final TextInputLayout recoveryPasswordLayout;

  @NonNull
  public final TextInputEditText recoveryPasswordRepeatInput;

  @NonNull
  public final TextInputLayout recoveryPasswordRepeatLayout;

  @NonNull
  public final ProgressBar recoveryProgress;

  @NonNull
  public final NestedScrollView recoveryRoot;

  @NonNull
  public final TextView recoveryStep;

  @NonNull
  public final MaterialButton requestCodeButton;

  @NonNull
  public final MaterialButton resendCodeButton;

  @NonNull
  public final MaterialButton savePasswordButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton verifyCodeButton;

  /**
   * Private so that instances come only from bind, after each argument has been checked; it stores
   * the arguments and does no checks of its own.
   */
  private ActivityPasswordRecoveryBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton changeIdentifierButton, @NonNull LinearLayout codeCard,
      @NonNull LinearLayout identifierCard, @NonNull LinearLayout passwordCard,
      @NonNull MaterialButton recoveryBack, @NonNull TextInputEditText recoveryCodeInput,
      @NonNull TextInputLayout recoveryCodeLayout, @NonNull TextView recoveryDestination,
      @NonNull TextInputEditText recoveryIdentifierInput,
      @NonNull TextInputLayout recoveryIdentifierLayout,
      @NonNull TextInputEditText recoveryPasswordInput,
      @NonNull TextInputLayout recoveryPasswordLayout,
      @NonNull TextInputEditText recoveryPasswordRepeatInput,
      @NonNull TextInputLayout recoveryPasswordRepeatLayout, @NonNull ProgressBar recoveryProgress,
      @NonNull NestedScrollView recoveryRoot, @NonNull TextView recoveryStep,
      @NonNull MaterialButton requestCodeButton, @NonNull MaterialButton resendCodeButton,
      @NonNull MaterialButton savePasswordButton, @NonNull TextView statusText,
      @NonNull MaterialButton verifyCodeButton) {
    this.rootView = rootView;
    this.changeIdentifierButton = changeIdentifierButton;
    this.codeCard = codeCard;
    this.identifierCard = identifierCard;
    this.passwordCard = passwordCard;
    this.recoveryBack = recoveryBack;
    this.recoveryCodeInput = recoveryCodeInput;
    this.recoveryCodeLayout = recoveryCodeLayout;
    this.recoveryDestination = recoveryDestination;
    this.recoveryIdentifierInput = recoveryIdentifierInput;
    this.recoveryIdentifierLayout = recoveryIdentifierLayout;
    this.recoveryPasswordInput = recoveryPasswordInput;
    this.recoveryPasswordLayout = recoveryPasswordLayout;
    this.recoveryPasswordRepeatInput = recoveryPasswordRepeatInput;
    this.recoveryPasswordRepeatLayout = recoveryPasswordRepeatLayout;
    this.recoveryProgress = recoveryProgress;
    this.recoveryRoot = recoveryRoot;
    this.recoveryStep = recoveryStep;
    this.requestCodeButton = requestCodeButton;
    this.resendCodeButton = resendCodeButton;
    this.savePasswordButton = savePasswordButton;
    this.statusText = statusText;
    this.verifyCodeButton = verifyCodeButton;
  }

  /**
   * Typed as NestedScrollView rather than View, so callers can use scrolling methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the returned root is detached and the caller must attach it, for example
   * by handing getRoot() to setContentView.
   */
  @NonNull
  public static ActivityPasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return the parent instead of
    // the layout root, and bind needs the layout root; the parent is still passed so the root's
    // layout parameters are built for it.
    View root = inflater.inflate(R.layout.activity_password_recovery, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the NestedScrollView at the top of this layout, because bind casts it to that
   * type both for recoveryRoot and for the constructor.
   */
  @NonNull
  public static ActivityPasswordRecoveryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is declared before the labeled block and set just before each lookup, so after a break it
    // still holds the ID that was not found; every break follows an assignment, which lets Java
    // accept reading id after the block.
    missingId: {
      // The checks run in this fixed order and the first failure wins: if both codeCard and
      // statusText were absent, the exception would name codeCard, because it is checked first.
      id = R.id.changeIdentifierButton;
      // findChildViewById takes its return type from the variable, so a view of another class
      // under this ID fails here with ClassCastException rather than giving null.
      MaterialButton changeIdentifierButton = ViewBindings.findChildViewById(rootView, id);
      if (changeIdentifierButton == null) {
        break missingId;
      }

      id = R.id.codeCard;
      LinearLayout codeCard = ViewBindings.findChildViewById(rootView, id);
      if (codeCard == null) {
        break missingId;
      }

      id = R.id.identifierCard;
      LinearLayout identifierCard = ViewBindings.findChildViewById(rootView, id);
      if (identifierCard == null) {
        break missingId;
      }

      id = R.id.passwordCard;
      LinearLayout passwordCard = ViewBindings.findChildViewById(rootView, id);
      if (passwordCard == null) {
        break missingId;
      }

      id = R.id.recoveryBack;
      MaterialButton recoveryBack = ViewBindings.findChildViewById(rootView, id);
      if (recoveryBack == null) {
        break missingId;
      }

      id = R.id.recoveryCodeInput;
      TextInputEditText recoveryCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (recoveryCodeInput == null) {
        break missingId;
      }

      id = R.id.recoveryCodeLayout;
      TextInputLayout recoveryCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (recoveryCodeLayout == null) {
        break missingId;
      }

      id = R.id.recoveryDestination;
      TextView recoveryDestination = ViewBindings.findChildViewById(rootView, id);
      if (recoveryDestination == null) {
        break missingId;
      }

      id = R.id.recoveryIdentifierInput;
      TextInputEditText recoveryIdentifierInput = ViewBindings.findChildViewById(rootView, id);
      if (recoveryIdentifierInput == null) {
        break missingId;
      }

      id = R.id.recoveryIdentifierLayout;
      TextInputLayout recoveryIdentifierLayout = ViewBindings.findChildViewById(rootView, id);
      if (recoveryIdentifierLayout == null) {
        break missingId;
      }

      id = R.id.recoveryPasswordInput;
      TextInputEditText recoveryPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPasswordInput == null) {
        break missingId;
      }

      id = R.id.recoveryPasswordLayout;
      TextInputLayout recoveryPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPasswordLayout == null) {
        break missingId;
      }

      id = R.id.recoveryPasswordRepeatInput;
      TextInputEditText recoveryPasswordRepeatInput = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPasswordRepeatInput == null) {
        break missingId;
      }

      id = R.id.recoveryPasswordRepeatLayout;
      TextInputLayout recoveryPasswordRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (recoveryPasswordRepeatLayout == null) {
        break missingId;
      }

      id = R.id.recoveryProgress;
      ProgressBar recoveryProgress = ViewBindings.findChildViewById(rootView, id);
      if (recoveryProgress == null) {
        break missingId;
      }

      // The root is taken by casting rootView, not by a lookup; a root of another class throws
      // ClassCastException here, but only after the fifteen lookups above have succeeded, since an
      // earlier missing view is reported first.
      NestedScrollView recoveryRoot = (NestedScrollView) rootView;

      id = R.id.recoveryStep;
      TextView recoveryStep = ViewBindings.findChildViewById(rootView, id);
      if (recoveryStep == null) {
        break missingId;
      }

      id = R.id.requestCodeButton;
      MaterialButton requestCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (requestCodeButton == null) {
        break missingId;
      }

      id = R.id.resendCodeButton;
      MaterialButton resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = R.id.savePasswordButton;
      MaterialButton savePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (savePasswordButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.verifyCodeButton;
      MaterialButton verifyCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeButton == null) {
        break missingId;
      }

      // Reached only when no lookup returned null; rootView and recoveryRoot go in as the same
      // object.
      return new ActivityPasswordRecoveryBinding((NestedScrollView) rootView,
          changeIdentifierButton, codeCard, identifierCard, passwordCard, recoveryBack,
          recoveryCodeInput, recoveryCodeLayout, recoveryDestination, recoveryIdentifierInput,
          recoveryIdentifierLayout, recoveryPasswordInput, recoveryPasswordLayout,
          recoveryPasswordRepeatInput, recoveryPasswordRepeatLayout, recoveryProgress, recoveryRoot,
          recoveryStep, requestCodeButton, resendCodeButton, savePasswordButton, statusText,
          verifyCodeButton);
    }
    // Runs only after a break. getResourceName turns the numeric ID into its package:type/entry
    // name, so the message shows the ID as the layout names it; an ID with no name throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
