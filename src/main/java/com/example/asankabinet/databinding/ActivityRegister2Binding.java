/*
 * Binds the registration profile layout's views to typed fields: text inputs, a radio group and
 * radio buttons, a spinner, buttons, text views and a progress bar. inflate builds the tree from
 * R.layout.activity_register2 and gives its root to bind. bind looks up each child in a fixed
 * order and calls the private constructor only when none is missing. The first ID not found stops
 * the lookups and is named in a NullPointerException. The root must be a NestedScrollView, and it
 * is exposed both through getRoot and as profileRoot.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;
import com.example.asankabinet.ui.AppearanceProvinceSpinner;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Field names are camelCase forms of the layout IDs: loginUsername comes from R.id.login_username,
 * and profileActivityType from R.id.profile_activity_type.
 */
public final class ActivityRegister2Binding implements ViewBinding {
  /**
   * The top of the inflated tree and the value getRoot returns; it is the same object as
   * profileRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputEditText adress;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextInputEditText loginUsername;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputEditText pass1;

  @NonNull
  public final TextInputEditText pass2;

  @NonNull
  public final TextInputEditText phone2;

  @NonNull
  public final RadioGroup profileActivityType;

  @NonNull
  public final MaterialButton profileBack;

  @NonNull
  public final TextView profileMobileValue;

  @NonNull
  public final TextView profileMobileVerified;

  @NonNull
  public final TextView profilePasswordHelp;

  @NonNull
  public final TextInputLayout profilePasswordLayout;

  @NonNull
  public final ProgressBar profileProgress;

  @NonNull
  public final TextInputLayout profileRepeatLayout;

  /**
   * Filled in bind by casting the root rather than by a lookup, so it never differs from
   * getRoot().
   */
  @NonNull
  public final NestedScrollView profileRoot;

  @NonNull
  public final TextView profileStatus;

  @NonNull
  public final TextView profileTitle;

  @NonNull
  public final TextInputLayout profileUsernameLayout;

  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final AppearanceProvinceSpinner spinner;

  @NonNull
  public final TextInputEditText storename;

  /**
   * Private so that instances come only from bind, after each argument has been checked; it stores
   * the arguments and validates nothing itself.
   */
  private ActivityRegister2Binding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText adress, @NonNull MaterialButton button,
      @NonNull TextInputEditText loginUsername, @NonNull TextInputEditText name,
      @NonNull TextInputEditText pass1, @NonNull TextInputEditText pass2,
      @NonNull TextInputEditText phone2, @NonNull RadioGroup profileActivityType,
      @NonNull MaterialButton profileBack, @NonNull TextView profileMobileValue,
      @NonNull TextView profileMobileVerified, @NonNull TextView profilePasswordHelp,
      @NonNull TextInputLayout profilePasswordLayout, @NonNull ProgressBar profileProgress,
      @NonNull TextInputLayout profileRepeatLayout, @NonNull NestedScrollView profileRoot,
      @NonNull TextView profileStatus, @NonNull TextView profileTitle,
      @NonNull TextInputLayout profileUsernameLayout, @NonNull RadioButton radioButton1,
      @NonNull RadioButton radioButton2, @NonNull RadioButton radioButton3,
      @NonNull AppearanceProvinceSpinner spinner, @NonNull TextInputEditText storename) {
    this.rootView = rootView;
    this.adress = adress;
    this.button = button;
    this.loginUsername = loginUsername;
    this.name = name;
    this.pass1 = pass1;
    this.pass2 = pass2;
    this.phone2 = phone2;
    this.profileActivityType = profileActivityType;
    this.profileBack = profileBack;
    this.profileMobileValue = profileMobileValue;
    this.profileMobileVerified = profileMobileVerified;
    this.profilePasswordHelp = profilePasswordHelp;
    this.profilePasswordLayout = profilePasswordLayout;
    this.profileProgress = profileProgress;
    this.profileRepeatLayout = profileRepeatLayout;
    this.profileRoot = profileRoot;
    this.profileStatus = profileStatus;
    this.profileTitle = profileTitle;
    this.profileUsernameLayout = profileUsernameLayout;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.spinner = spinner;
    this.storename = storename;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegister2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegister2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root, not the parent; the parent
    // only shapes the root's layout parameters until addView attaches it below.
    View root = inflater.inflate(R.layout.activity_register2, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the NestedScrollView at the top of this layout, because it is cast to that
   * type for profileRoot and again for the constructor.
   */
  @NonNull
  public static ActivityRegister2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id lives outside the labeled block and is set before each lookup, so after a break it holds
    // the ID that was not found; since every break follows an assignment, Java accepts reading id
    // after the block.
    missingId: {
      // The first failed check wins: if both adress and storename were absent, the exception would
      // name adress, which is checked first.
      id = R.id.adress;
      TextInputEditText adress = ViewBindings.findChildViewById(rootView, id);
      if (adress == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.login_username;
      TextInputEditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pass1;
      TextInputEditText pass1 = ViewBindings.findChildViewById(rootView, id);
      if (pass1 == null) {
        break missingId;
      }

      id = R.id.pass2;
      TextInputEditText pass2 = ViewBindings.findChildViewById(rootView, id);
      if (pass2 == null) {
        break missingId;
      }

      id = R.id.phone2;
      TextInputEditText phone2 = ViewBindings.findChildViewById(rootView, id);
      if (phone2 == null) {
        break missingId;
      }

      id = R.id.profile_activity_type;
      RadioGroup profileActivityType = ViewBindings.findChildViewById(rootView, id);
      if (profileActivityType == null) {
        break missingId;
      }

      id = R.id.profile_back;
      MaterialButton profileBack = ViewBindings.findChildViewById(rootView, id);
      if (profileBack == null) {
        break missingId;
      }

      id = R.id.profile_mobile_value;
      TextView profileMobileValue = ViewBindings.findChildViewById(rootView, id);
      if (profileMobileValue == null) {
        break missingId;
      }

      id = R.id.profile_mobile_verified;
      TextView profileMobileVerified = ViewBindings.findChildViewById(rootView, id);
      if (profileMobileVerified == null) {
        break missingId;
      }

      id = R.id.profile_password_help;
      TextView profilePasswordHelp = ViewBindings.findChildViewById(rootView, id);
      if (profilePasswordHelp == null) {
        break missingId;
      }

      id = R.id.profile_password_layout;
      TextInputLayout profilePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (profilePasswordLayout == null) {
        break missingId;
      }

      id = R.id.profile_progress;
      ProgressBar profileProgress = ViewBindings.findChildViewById(rootView, id);
      if (profileProgress == null) {
        break missingId;
      }

      id = R.id.profile_repeat_layout;
      TextInputLayout profileRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileRepeatLayout == null) {
        break missingId;
      }

      // The cast happens only after the fifteen lookups above succeed; a root of another class
      // then throws ClassCastException, while an earlier missing view is reported as a
      // NullPointerException instead.
      NestedScrollView profileRoot = (NestedScrollView) rootView;

      id = R.id.profile_status;
      TextView profileStatus = ViewBindings.findChildViewById(rootView, id);
      if (profileStatus == null) {
        break missingId;
      }

      id = R.id.profile_title;
      TextView profileTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileTitle == null) {
        break missingId;
      }

      id = R.id.profile_username_layout;
      TextInputLayout profileUsernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileUsernameLayout == null) {
        break missingId;
      }

      id = R.id.radioButton1;
      RadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioButton3;
      RadioButton radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.spinner;
      // The view under this ID must be an AppearanceProvinceSpinner or a subclass; any other class
      // makes this assignment throw ClassCastException.
      AppearanceProvinceSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.storename;
      TextInputEditText storename = ViewBindings.findChildViewById(rootView, id);
      if (storename == null) {
        break missingId;
      }

      // Reached only when every lookup found its view, so all constructor arguments are non-null;
      // rootView and profileRoot go in as the same object.
      return new ActivityRegister2Binding((NestedScrollView) rootView, adress, button,
          loginUsername, name, pass1, pass2, phone2, profileActivityType, profileBack,
          profileMobileValue, profileMobileVerified, profilePasswordHelp, profilePasswordLayout,
          profileProgress, profileRepeatLayout, profileRoot, profileStatus, profileTitle,
          profileUsernameLayout, radioButton1, radioButton2, radioButton3, spinner, storename);
    }
    // Runs only after a break; if pass2 were the missing view, getResourceName would give its
    // package:type/entry name ending in id/pass2, and the message would end with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
