/*
 * Gives typed fields for the cutmaster_part_row layout: a CardView root holding three text views
 * and a button. inflate builds the tree and passes it to bind. bind finds the four children by id
 * in order and throws NullPointerException with the name of the first one absent.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class CutmasterPartRowBinding implements ViewBinding {
  /**
   * getRoot returns this view. It is the CardView itself and none of the four public fields points
   * to it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cmPartCode;

  @NonNull
  public final Button cmPartEdit;

  @NonNull
  public final TextView cmPartInfo;

  @NonNull
  public final TextView cmPartName;

  private CutmasterPartRowBinding(@NonNull CardView rootView, @NonNull TextView cmPartCode,
      @NonNull Button cmPartEdit, @NonNull TextView cmPartInfo, @NonNull TextView cmPartName) {
    this.rootView = rootView;
    this.cmPartCode = cmPartCode;
    this.cmPartEdit = cmPartEdit;
    this.cmPartInfo = cmPartInfo;
    this.cmPartName = cmPartName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CutmasterPartRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutmasterPartRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, and the parent is used only for layout params. Attaching happens
    // below, only when asked.
    View root = inflater.inflate(R.layout.cutmaster_part_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutmasterPartRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only the first missing view is reported. For example, if cm_part_info and cm_part_name are
    // both absent, the break comes at cm_part_info, and only that name appears in the error.
    missingId: {
      id = R.id.cm_part_code;
      TextView cmPartCode = ViewBindings.findChildViewById(rootView, id);
      if (cmPartCode == null) {
        break missingId;
      }

      id = R.id.cm_part_edit;
      Button cmPartEdit = ViewBindings.findChildViewById(rootView, id);
      if (cmPartEdit == null) {
        break missingId;
      }

      id = R.id.cm_part_info;
      TextView cmPartInfo = ViewBindings.findChildViewById(rootView, id);
      if (cmPartInfo == null) {
        break missingId;
      }

      id = R.id.cm_part_name;
      TextView cmPartName = ViewBindings.findChildViewById(rootView, id);
      if (cmPartName == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed. A root that is not a CardView fails
      // here with ClassCastException.
      return new CutmasterPartRowBinding((CardView) rootView, cmPartCode, cmPartEdit, cmPartInfo,
          cmPartName);
    }
    // Control reaches this line only through a break. getResourceName turns the id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
