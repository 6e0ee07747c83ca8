/*
 * Binds the ten input widgets of the dialog_cut_master_part layout, whose root is a ScrollView, to
 * typed final fields so callers can reach them without repeated lookups. Either inflate overload
 * creates the view tree and passes it to bind, which resolves every widget by ID and calls the
 * private constructor only once all of them are found. A caller that already holds an inflated
 * tree can call bind directly. A missing widget makes bind throw instead of returning a partly
 * filled object.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class DialogCutMasterPartBinding implements ViewBinding {
  /**
   * The layout's root, kept private and returned by getRoot() typed as a ScrollView rather than a
   * plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner metaGrain;

  @NonNull
  public final EditText metaGroove;

  @NonNull
  public final CheckBox metaHinge;

  @NonNull
  public final Spinner metaL1;

  @NonNull
  public final Spinner metaL2;

  @NonNull
  public final EditText metaName;

  @NonNull
  public final EditText metaNote;

  @NonNull
  public final CheckBox metaRotate;

  @NonNull
  public final Spinner metaW1;

  @NonNull
  public final Spinner metaW2;

  /**
   * Only reached from bind after every lookup succeeded, so each field is non-null for the
   * binding's whole lifetime.
   */
  private DialogCutMasterPartBinding(@NonNull ScrollView rootView, @NonNull Spinner metaGrain,
      @NonNull EditText metaGroove, @NonNull CheckBox metaHinge, @NonNull Spinner metaL1,
      @NonNull Spinner metaL2, @NonNull EditText metaName, @NonNull EditText metaNote,
      @NonNull CheckBox metaRotate, @NonNull Spinner metaW1, @NonNull Spinner metaW2) {
    this.rootView = rootView;
    this.metaGrain = metaGrain;
    this.metaGroove = metaGroove;
    this.metaHinge = metaHinge;
    this.metaL1 = metaL1;
    this.metaL2 = metaL2;
    this.metaName = metaName;
    this.metaNote = metaNote;
    this.metaRotate = metaRotate;
    this.metaW1 = metaW1;
    this.metaW2 = metaW2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCutMasterPartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and is not attached;
    // the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCutMasterPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout's own root rather than the
    // parent, which bind needs; parent still supplies layout parameters, and attaching is a
    // separate addView step.
    View root = inflater.inflate(R.layout.dialog_cut_master_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCutMasterPartBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and a null result breaks out of this
    // labeled block, so afterwards id names the first missing widget in the order checked here.
    missingId: {
      id = R.id.meta_grain;
      Spinner metaGrain = ViewBindings.findChildViewById(rootView, id);
      if (metaGrain == null) {
        break missingId;
      }

      id = R.id.meta_groove;
      EditText metaGroove = ViewBindings.findChildViewById(rootView, id);
      if (metaGroove == null) {
        break missingId;
      }

      id = R.id.meta_hinge;
      CheckBox metaHinge = ViewBindings.findChildViewById(rootView, id);
      if (metaHinge == null) {
        break missingId;
      }

      id = R.id.meta_l1;
      Spinner metaL1 = ViewBindings.findChildViewById(rootView, id);
      if (metaL1 == null) {
        break missingId;
      }

      id = R.id.meta_l2;
      Spinner metaL2 = ViewBindings.findChildViewById(rootView, id);
      if (metaL2 == null) {
        break missingId;
      }

      id = R.id.meta_name;
      EditText metaName = ViewBindings.findChildViewById(rootView, id);
      if (metaName == null) {
        break missingId;
      }

      id = R.id.meta_note;
      EditText metaNote = ViewBindings.findChildViewById(rootView, id);
      if (metaNote == null) {
        break missingId;
      }

      id = R.id.meta_rotate;
      CheckBox metaRotate = ViewBindings.findChildViewById(rootView, id);
      if (metaRotate == null) {
        break missingId;
      }

      id = R.id.meta_w1;
      Spinner metaW1 = ViewBindings.findChildViewById(rootView, id);
      if (metaW1 == null) {
        break missingId;
      }

      id = R.id.meta_w2;
      Spinner metaW2 = ViewBindings.findChildViewById(rootView, id);
      if (metaW2 == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ScrollView fails here with
      // ClassCastException even when all ten children were found.
      return new DialogCutMasterPartBinding((ScrollView) rootView, metaGrain, metaGroove, metaHinge,
          metaL1, metaL2, metaName, metaNote, metaRotate, metaW1, metaW2);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, and
    // the failure is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
