/*
 * Binds the trim dialog's four margin EditTexts and its usable-area TextView, under a ScrollView
 * root, to final fields. inflate creates the view tree from dialog_cutmaster_trim and passes it to
 * bind. bind must find all five widgets before the private constructor runs, so a returned binding
 * never holds a null widget.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class DialogCutmasterTrimBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText trimBottom;

  @NonNull
  public final EditText trimLeft;

  @NonNull
  public final EditText trimRight;

  @NonNull
  public final EditText trimTop;

  @NonNull
  public final TextView trimUsable;

  /**
   * Called only from bind, after each of the five lookups has returned a non-null view.
   */
  private DialogCutmasterTrimBinding(@NonNull ScrollView rootView, @NonNull EditText trimBottom,
      @NonNull EditText trimLeft, @NonNull EditText trimRight, @NonNull EditText trimTop,
      @NonNull TextView trimUsable) {
    this.rootView = rootView;
    this.trimBottom = trimBottom;
    this.trimLeft = trimLeft;
    this.trimRight = trimRight;
    this.trimTop = trimTop;
    this.trimUsable = trimUsable;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCutmasterTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCutmasterTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root; when attachToParent is
    // set, the root is added to parent afterwards.
    View root = inflater.inflate(R.layout.dialog_cutmaster_trim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCutmasterTrimBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bottom, left, right, top, usable; the first null exits this block
    // with id still holding the ID that failed, so only one missing widget is ever reported.
    missingId: {
      id = R.id.trim_bottom;
      EditText trimBottom = ViewBindings.findChildViewById(rootView, id);
      if (trimBottom == null) {
        break missingId;
      }

      id = R.id.trim_left;
      EditText trimLeft = ViewBindings.findChildViewById(rootView, id);
      if (trimLeft == null) {
        break missingId;
      }

      id = R.id.trim_right;
      EditText trimRight = ViewBindings.findChildViewById(rootView, id);
      if (trimRight == null) {
        break missingId;
      }

      id = R.id.trim_top;
      EditText trimTop = ViewBindings.findChildViewById(rootView, id);
      if (trimTop == null) {
        break missingId;
      }

      id = R.id.trim_usable;
      TextView trimUsable = ViewBindings.findChildViewById(rootView, id);
      if (trimUsable == null) {
        break missingId;
      }

      return new DialogCutmasterTrimBinding((ScrollView) rootView, trimBottom, trimLeft, trimRight,
          trimTop, trimUsable);
    }
    // Converts the failing ID into its resource name so the thrown message identifies the widget
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
