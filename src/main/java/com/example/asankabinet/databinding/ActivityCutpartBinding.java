/*
 * Binds the activity_cutpart layout, whose root is a ConstraintLayout, to typed fields for its
 * card, check boxes, spinners, text fields, list and buttons. inflate builds the view tree and
 * hands the root to bind. bind checks each required child in turn and throws if one is missing, so
 * a built binding never holds a null view. Unlike the child lookups, appearancePartRoot is not
 * searched for: it is the root view itself, so this field and getRoot return the same object.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * The private constructor means instances come only from bind, after every child view has been
 * found.
 */
public final class ActivityCutpartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button appearanceAddPart;

  /**
   * This is the root ConstraintLayout, not a child found by id. A change to it is a change to what
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout appearancePartRoot;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckBox checkgaz;

  @NonNull
  public final CheckBox checkturn;

  @NonNull
  public final Button imageButton;

  @NonNull
  public final EditText len;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final EditText num;

  @NonNull
  public final Button part;

  @NonNull
  public final RecyclerView recyclerview2;

  @NonNull
  public final Spinner sl1;

  @NonNull
  public final Spinner sl2;

  @NonNull
  public final Spinner sw1;

  @NonNull
  public final Spinner sw2;

  @NonNull
  public final Button synpartconnect;

  @NonNull
  public final EditText wid;

  private ActivityCutpartBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button appearanceAddPart, @NonNull ConstraintLayout appearancePartRoot,
      @NonNull CardView cardView, @NonNull CheckBox checkgaz, @NonNull CheckBox checkturn,
      @NonNull Button imageButton, @NonNull EditText len, @NonNull LinearLayout linearLayout2,
      @NonNull EditText num, @NonNull Button part, @NonNull RecyclerView recyclerview2,
      @NonNull Spinner sl1, @NonNull Spinner sl2, @NonNull Spinner sw1, @NonNull Spinner sw2,
      @NonNull Button synpartconnect, @NonNull EditText wid) {
    this.rootView = rootView;
    this.appearanceAddPart = appearanceAddPart;
    this.appearancePartRoot = appearancePartRoot;
    this.cardView = cardView;
    this.checkgaz = checkgaz;
    this.checkturn = checkturn;
    this.imageButton = imageButton;
    this.len = len;
    this.linearLayout2 = linearLayout2;
    this.num = num;
    this.part = part;
    this.recyclerview2 = recyclerview2;
    this.sl1 = sl1;
    this.sl2 = sl2;
    this.sw1 = sw1;
    this.sw2 = sw2;
    this.synpartconnect = synpartconnect;
    this.wid = wid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutpartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutpartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call always passes false for attaching, so it returns the layout's root and not
    // the parent. The root is then added by hand below when asked. This keeps bind working on the
    // real root.
    View root = inflater.inflate(R.layout.activity_cutpart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutpartBinding bind(@NonNull View rootView) {
    // This is updated before each lookup so the exception below names the id that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block, skips the return and reaches the throw.
    // Only the first missing view in this order is reported.
    missingId: {
      id = R.id.appearance_add_part;
      Button appearanceAddPart = ViewBindings.findChildViewById(rootView, id);
      if (appearanceAddPart == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so this step has no null check and does not
      // update id. If the root is not a ConstraintLayout, a ClassCastException is thrown here,
      // before any later child is checked.
      ConstraintLayout appearancePartRoot = (ConstraintLayout) rootView;

      // The lookups continue on the root; findChildViewById searches the views below it for each
      // id.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.checkgaz;
      CheckBox checkgaz = ViewBindings.findChildViewById(rootView, id);
      if (checkgaz == null) {
        break missingId;
      }

      id = R.id.checkturn;
      CheckBox checkturn = ViewBindings.findChildViewById(rootView, id);
      if (checkturn == null) {
        break missingId;
      }

      id = R.id.imageButton;
      Button imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.len;
      EditText len = ViewBindings.findChildViewById(rootView, id);
      if (len == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.num;
      EditText num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      id = R.id.part;
      Button part = ViewBindings.findChildViewById(rootView, id);
      if (part == null) {
        break missingId;
      }

      id = R.id.recyclerview2;
      RecyclerView recyclerview2 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview2 == null) {
        break missingId;
      }

      id = R.id.sl1;
      Spinner sl1 = ViewBindings.findChildViewById(rootView, id);
      if (sl1 == null) {
        break missingId;
      }

      id = R.id.sl2;
      Spinner sl2 = ViewBindings.findChildViewById(rootView, id);
      if (sl2 == null) {
        break missingId;
      }

      id = R.id.sw1;
      Spinner sw1 = ViewBindings.findChildViewById(rootView, id);
      if (sw1 == null) {
        break missingId;
      }

      id = R.id.sw2;
      Spinner sw2 = ViewBindings.findChildViewById(rootView, id);
      if (sw2 == null) {
        break missingId;
      }

      id = R.id.synpartconnect;
      Button synpartconnect = ViewBindings.findChildViewById(rootView, id);
      if (synpartconnect == null) {
        break missingId;
      }

      id = R.id.wid;
      EditText wid = ViewBindings.findChildViewById(rootView, id);
      if (wid == null) {
        break missingId;
      }

      // The same rootView is cast again here, so the binding stores one object in both the root
      // field and appearancePartRoot.
      return new ActivityCutpartBinding((ConstraintLayout) rootView, appearanceAddPart,
          appearancePartRoot, cardView, checkgaz, checkturn, imageButton, len, linearLayout2, num,
          part, recyclerview2, sl1, sl2, sw1, sw2, synpartconnect, wid);
    }
    // The id left from the failed lookup becomes a readable "package:type/entry" name for the
    // message. For example, a missing spinner would be reported by a name ending in "id/sw2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
