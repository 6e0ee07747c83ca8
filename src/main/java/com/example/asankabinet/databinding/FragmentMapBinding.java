/*
 * Binds the tree from R.layout.fragment_map, giving typed, non-null access to nine descendant
 * views plus the FrameLayout root. inflate creates the tree and delegates to bind, which resolves
 * the ids in declaration order and throws at the first absent one, so a binding either has every
 * field filled or is never created. The object holds no other state; its final fields keep the
 * views reachable for as long as the binding is referenced.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class FragmentMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * appearance_order_details and appearance_order_toggle are the same R.id constants the
   * fragment_cut binding uses; each binding searches only its own tree, so sharing the ids causes
   * no clash.
   */
  @NonNull
  public final LinearLayout appearanceOrderDetails;

  @NonNull
  public final TextView appearanceOrderToggle;

  @NonNull
  public final EditText badane;

  @NonNull
  public final Button buttonoedit;

  @NonNull
  public final EditText doo1;

  @NonNull
  public final EditText doo2;

  @NonNull
  public final EditText nameprojectmap;

  @NonNull
  public final RecyclerView recyclerview66;

  @NonNull
  public final Button syncconnectmap;

  private FragmentMapBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appearanceOrderDetails, @NonNull TextView appearanceOrderToggle,
      @NonNull EditText badane, @NonNull Button buttonoedit, @NonNull EditText doo1,
      @NonNull EditText doo2, @NonNull EditText nameprojectmap, @NonNull RecyclerView recyclerview66,
      @NonNull Button syncconnectmap) {
    this.rootView = rootView;
    this.appearanceOrderDetails = appearanceOrderDetails;
    this.appearanceOrderToggle = appearanceOrderToggle;
    this.badane = badane;
    this.buttonoedit = buttonoedit;
    this.doo1 = doo1;
    this.doo2 = doo2;
    this.nameprojectmap = nameprojectmap;
    this.recyclerview66 = recyclerview66;
    this.syncconnectmap = syncconnectmap;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only to build LayoutParams during inflation; attaching happens through addView
   * afterwards, which requires a non-null parent when attachToParent is true.
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a FrameLayout root; the lookups cover only its descendants, so a root that itself
   * carries one of these ids still counts as missing that view.
   */
  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Shared exit for a missing view: id keeps the last value assigned, which is the id whose
    // lookup returned null.
    missingId: {
      id = R.id.appearance_order_details;
      LinearLayout appearanceOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderDetails == null) {
        break missingId;
      }

      id = R.id.appearance_order_toggle;
      TextView appearanceOrderToggle = ViewBindings.findChildViewById(rootView, id);
      if (appearanceOrderToggle == null) {
        break missingId;
      }

      id = R.id.badane;
      EditText badane = ViewBindings.findChildViewById(rootView, id);
      if (badane == null) {
        break missingId;
      }

      id = R.id.buttonoedit;
      Button buttonoedit = ViewBindings.findChildViewById(rootView, id);
      if (buttonoedit == null) {
        break missingId;
      }

      id = R.id.doo1;
      EditText doo1 = ViewBindings.findChildViewById(rootView, id);
      if (doo1 == null) {
        break missingId;
      }

      id = R.id.doo2;
      EditText doo2 = ViewBindings.findChildViewById(rootView, id);
      if (doo2 == null) {
        break missingId;
      }

      id = R.id.nameprojectmap;
      EditText nameprojectmap = ViewBindings.findChildViewById(rootView, id);
      if (nameprojectmap == null) {
        break missingId;
      }

      id = R.id.recyclerview66;
      RecyclerView recyclerview66 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview66 == null) {
        break missingId;
      }

      id = R.id.syncconnectmap;
      Button syncconnectmap = ViewBindings.findChildViewById(rootView, id);
      if (syncconnectmap == null) {
        break missingId;
      }

      // Every lookup succeeded here; the root cast fails with ClassCastException if fragment_map's
      // root is not a FrameLayout.
      return new FragmentMapBinding((FrameLayout) rootView, appearanceOrderDetails,
          appearanceOrderToggle, badane, buttonoedit, doo1, doo2, nameprojectmap, recyclerview66,
          syncconnectmap);
    }
    // getResourceName yields the qualified name, such as com.example.asankabinet:id/doo2, so the
    // message identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
