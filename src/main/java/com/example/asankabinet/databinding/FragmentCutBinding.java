/*
 * Wraps the view tree inflated from R.layout.fragment_cut and exposes fifteen of its descendant
 * views as typed, non-null fields. Callers get an instance either from inflate, which creates the
 * views and hands them to bind, or from bind on a tree that already exists. bind resolves each id
 * in a fixed order and stops at the first one that is absent, throwing an exception that names
 * that id, so a returned binding always has every field set. After construction nothing changes:
 * the fields are final, and getRoot gives back the root the tree was bound from.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class FragmentCutBinding implements ViewBinding {
  /**
   * The root passed to bind, stored as a FrameLayout; getRoot returns this same instance, so this
   * is the view a caller puts on screen.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout appearanceOrderDetails;

  @NonNull
  public final EditText appearanceOrderSearch;

  @NonNull
  public final ImageButton appearanceOrderSearchToggle;

  @NonNull
  public final TextView appearanceOrderToggle;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText detail;

  @NonNull
  public final Spinner dimansionsheet;

  @NonNull
  public final EditText edge;

  @NonNull
  public final EditText nameproject;

  @NonNull
  public final Spinner pishferez;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final EditText sheet;

  @NonNull
  public final Button syncconnect;

  @NonNull
  public final Spinner ticknessedge;

  @NonNull
  public final Spinner ticknesssheet;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores the references.
   */
  private FragmentCutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appearanceOrderDetails, @NonNull EditText appearanceOrderSearch,
      @NonNull ImageButton appearanceOrderSearchToggle, @NonNull TextView appearanceOrderToggle,
      @NonNull Button button, @NonNull EditText detail, @NonNull Spinner dimansionsheet,
      @NonNull EditText edge, @NonNull EditText nameproject, @NonNull Spinner pishferez,
      @NonNull RecyclerView recyclerview, @NonNull EditText sheet, @NonNull Button syncconnect,
      @NonNull Spinner ticknessedge, @NonNull Spinner ticknesssheet) {
    this.rootView = rootView;
    this.appearanceOrderDetails = appearanceOrderDetails;
    this.appearanceOrderSearch = appearanceOrderSearch;
    this.appearanceOrderSearchToggle = appearanceOrderSearchToggle;
    this.appearanceOrderToggle = appearanceOrderToggle;
    this.button = button;
    this.detail = detail;
    this.dimansionsheet = dimansionsheet;
    this.edge = edge;
    this.nameproject = nameproject;
    this.pishferez = pishferez;
    this.recyclerview = recyclerview;
    this.sheet = sheet;
    this.syncconnect = syncconnect;
    this.ticknessedge = ticknessedge;
    this.ticknesssheet = ticknesssheet;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers can use FrameLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's parent-dependent layout attributes are not turned into
   * LayoutParams; use the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build LayoutParams from parent
    // without attaching; attaching by hand afterwards keeps the returned view the layout's own
    // root rather than parent.
    View root = inflater.inflate(R.layout.fragment_cut, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView is called on null
    // and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a FrameLayout whose descendants carry all fifteen ids;
   * ViewBindings.findChildViewById searches the subtrees of rootView's children, so rootView
   * itself never matches.
   */
  @NonNull
  public static FragmentCutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is the single failure exit: each step stores its id in id before
    // searching, so a break leaves id holding exactly the id that was missing.
    missingId: {
      // Lookups run in field order; if both detail and edge are missing, only detail is reported,
      // because the block exits at the first null.
      id = R.id.appearance_order_details;
      LinearLayout appearanceOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderDetails == null) {
        break missingId;
      }

      id = R.id.appearance_order_search;
      EditText appearanceOrderSearch = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderSearch == null) {
        break missingId;
      }

      id = R.id.appearance_order_search_toggle;
      ImageButton appearanceOrderSearchToggle = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderSearchToggle == null) {
        break missingId;
      }

      id = R.id.appearance_order_toggle;
      TextView appearanceOrderToggle = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderToggle == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.detail;
      EditText detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.dimansionsheet;
      Spinner dimansionsheet = ViewBindings.findChildViewById(rootView, id);
      if (dimansionsheet == null) {
        break missingId;
      }

      id = R.id.edge;
      EditText edge = ViewBindings.findChildViewById(rootView, id);
      if (edge == null) {
        break missingId;
      }

      id = R.id.nameproject;
      EditText nameproject = ViewBindings.findChildViewById(rootView, id);
      if (nameproject == null) {
        break missingId;
      }

      id = R.id.pishferez;
      Spinner pishferez = ViewBindings.findChildViewById(rootView, id);
      if (pishferez == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.sheet;
      EditText sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }

      id = R.id.syncconnect;
      Button syncconnect = ViewBindings.findChildViewById(rootView, id);
      if (syncconnect == null) {
        break missingId;
      }

      id = R.id.ticknessedge;
      Spinner ticknessedge = ViewBindings.findChildViewById(rootView, id);
      if (ticknessedge == null) {
        break missingId;
      }

      id = R.id.ticknesssheet;
      Spinner ticknesssheet = ViewBindings.findChildViewById(rootView, id);
      if (ticknesssheet == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the tree's
      // root is not a FrameLayout.
      return new FragmentCutBinding((FrameLayout) rootView, appearanceOrderDetails,
          appearanceOrderSearch, appearanceOrderSearchToggle, appearanceOrderToggle, button, detail,
          dimansionsheet, edge, nameproject, pishferez, recyclerview, sheet, syncconnect,
          ticknessedge, ticknesssheet);
    }
    // Turns the numeric id into its qualified resource name; for example, an absent button is
    // reported as com.example.asankabinet:id/button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
