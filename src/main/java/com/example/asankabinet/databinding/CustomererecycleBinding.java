/*
 * Gives typed fields for the views of the customererecycle layout: five text views, a button and
 * an image button inside a LinearLayout root. inflate builds the tree and passes it to bind, which
 * looks up seven children by id in a fixed order and throws on the first one absent. The linla
 * field is filled from the root itself, not from a lookup, so linla and getRoot return the same
 * object.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class CustomererecycleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adresssaa;

  /**
   * This is the same object as rootView, so anything set on it applies to the root.
   */
  @NonNull
  public final LinearLayout linla;

  @NonNull
  public final TextView mobaa;

  @NonNull
  public final TextView ostan;

  @NonNull
  public final Button pishfarzmm;

  @NonNull
  public final ImageButton selectaa;

  @NonNull
  public final TextView shopnameaa;

  @NonNull
  public final TextView telaz;

  private CustomererecycleBinding(@NonNull LinearLayout rootView, @NonNull TextView adresssaa,
      @NonNull LinearLayout linla, @NonNull TextView mobaa, @NonNull TextView ostan,
      @NonNull Button pishfarzmm, @NonNull ImageButton selectaa, @NonNull TextView shopnameaa,
      @NonNull TextView telaz) {
    this.rootView = rootView;
    this.adresssaa = adresssaa;
    this.linla = linla;
    this.mobaa = mobaa;
    this.ostan = ostan;
    this.pishfarzmm = pishfarzmm;
    this.selectaa = selectaa;
    this.shopnameaa = shopnameaa;
    this.telaz = telaz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomererecycleBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomererecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching happens only below. The parent is still passed so
    // layout params can be built for the root.
    View root = inflater.inflate(R.layout.customererecycle, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomererecycleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because id is set before each lookup, a break leaves it on the missing view. For example, if
    // selectaa is absent, adresssaa, mobaa, ostan and pishfarzmm are found, and id stays at
    // R.id.selectaa.
    missingId: {
      id = R.id.adresssaa;
      TextView adresssaa = ViewBindings.findChildViewById(rootView, id);
      if (adresssaa == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is cast here instead. It
      // cannot be missing, but a root of another type throws ClassCastException.
      LinearLayout linla = (LinearLayout) rootView;

      id = R.id.mobaa;
      TextView mobaa = ViewBindings.findChildViewById(rootView, id);
      if (mobaa == null) {
        break missingId;
      }

      id = R.id.ostan;
      TextView ostan = ViewBindings.findChildViewById(rootView, id);
      if (ostan == null) {
        break missingId;
      }

      id = R.id.pishfarzmm;
      Button pishfarzmm = ViewBindings.findChildViewById(rootView, id);
      if (pishfarzmm == null) {
        break missingId;
      }

      id = R.id.selectaa;
      ImageButton selectaa = ViewBindings.findChildViewById(rootView, id);
      if (selectaa == null) {
        break missingId;
      }

      id = R.id.shopnameaa;
      TextView shopnameaa = ViewBindings.findChildViewById(rootView, id);
      if (shopnameaa == null) {
        break missingId;
      }

      id = R.id.telaz;
      TextView telaz = ViewBindings.findChildViewById(rootView, id);
      if (telaz == null) {
        break missingId;
      }

      return new CustomererecycleBinding((LinearLayout) rootView, adresssaa, linla, mobaa, ostan,
          pishfarzmm, selectaa, shopnameaa, telaz);
    }
    // Control reaches this line only through a break. getResourceName turns the numeric id into
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
