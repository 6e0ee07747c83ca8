/*
 * Gives typed final fields for the cutrecycle layout: a CardView with four text views and four
 * image buttons. Instances come from inflate, which builds the layout and calls bind, or from bind
 * called directly on an existing tree. bind finds the eight children in a fixed order and stops at
 * the first absent id. It then throws a NullPointerException whose message holds that id's
 * resource name.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class CutrecycleBinding implements ViewBinding {
  /**
   * getRoot returns this view. It is the CardView passed to bind and is not one of the eight
   * public fields.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView appearanceCutMaster;

  @NonNull
  public final ImageButton deleteq;

  @NonNull
  public final TextView idq;

  @NonNull
  public final TextView nameprojectq;

  @NonNull
  public final TextView numberpart;

  @NonNull
  public final ImageButton partq;

  @NonNull
  public final ImageButton sendq;

  @NonNull
  public final ImageButton updateq;

  /**
   * Takes the children in the same order bind finds them. It does no null checks and relies on
   * bind having stopped at any missing view.
   */
  private CutrecycleBinding(@NonNull CardView rootView,
      @NonNull TextView appearanceCutMaster, @NonNull ImageButton deleteq, @NonNull TextView idq,
      @NonNull TextView nameprojectq, @NonNull TextView numberpart, @NonNull ImageButton partq,
      @NonNull ImageButton sendq, @NonNull ImageButton updateq) {
    this.rootView = rootView;
    this.appearanceCutMaster = appearanceCutMaster;
    this.deleteq = deleteq;
    this.idq = idq;
    this.nameprojectq = nameprojectq;
    this.numberpart = numberpart;
    this.partq = partq;
    this.sendq = sendq;
    this.updateq = updateq;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CutrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching is controlled by the flag below. The parent is used
    // only to build layout params.
    View root = inflater.inflate(R.layout.cutrecycle, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutrecycleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because id is set before each lookup, a break leaves id on the missing view. For example, if
    // sendq is absent, the six lookups before it succeed, id stays at R.id.sendq, and updateq is
    // never looked up.
    missingId: {
      id = R.id.appearance_cut_master;
      // findChildViewById returns null when no descendant of rootView has the id. A view of
      // another type with that id fails the typed assignment with ClassCastException.
      TextView appearanceCutMaster = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMaster == null) {
        break missingId;
      }

      id = R.id.deleteq;
      ImageButton deleteq = ViewBindings.findChildViewById(rootView, id);
      if (deleteq == null) {
        break missingId;
      }

      id = R.id.idq;
      TextView idq = ViewBindings.findChildViewById(rootView, id);
      if (idq == null) {
        break missingId;
      }

      id = R.id.nameprojectq;
      TextView nameprojectq = ViewBindings.findChildViewById(rootView, id);
      if (nameprojectq == null) {
        break missingId;
      }

      id = R.id.numberpart;
      TextView numberpart = ViewBindings.findChildViewById(rootView, id);
      if (numberpart == null) {
        break missingId;
      }

      id = R.id.partq;
      ImageButton partq = ViewBindings.findChildViewById(rootView, id);
      if (partq == null) {
        break missingId;
      }

      id = R.id.sendq;
      ImageButton sendq = ViewBindings.findChildViewById(rootView, id);
      if (sendq == null) {
        break missingId;
      }

      id = R.id.updateq;
      ImageButton updateq = ViewBindings.findChildViewById(rootView, id);
      if (updateq == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed. A root that is not a CardView fails
      // here with ClassCastException.
      return new CutrecycleBinding((CardView) rootView, appearanceCutMaster, deleteq, idq,
          nameprojectq, numberpart, partq, sendq, updateq);
    }
    // Control reaches this line only through a break. getResourceName turns the numeric id into
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
