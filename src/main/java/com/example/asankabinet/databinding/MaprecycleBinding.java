/*
 * Holds typed references to the views of the maprecycle layout: a LinearLayout root with eight
 * Buttons, three ImageButtons and four TextViews. Callers get an instance from inflate, which
 * builds the layout and then calls bind, or from bind on a view tree that already exists. bind
 * looks up every required id under the root and either returns a fully filled instance or throws,
 * so a returned object never holds a null field. The fields are final and set once through the
 * private constructor.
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

public final class MaprecycleBinding implements ViewBinding {
  /**
   * Root of the inflated row; kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button base;

  @NonNull
  public final ImageButton deleteqmap;

  @NonNull
  public final Button drawer;

  @NonNull
  public final Button extrapartt;

  @NonNull
  public final TextView idmap;

  @NonNull
  public final Button konji;

  @NonNull
  public final TextView nameprojectmap;

  @NonNull
  public final TextView numberkabin;

  @NonNull
  public final TextView numberpart;

  @NonNull
  public final Button rangi;

  @NonNull
  public final ImageButton sendqmap;

  @NonNull
  public final Button talld;

  @NonNull
  public final Button tallt;

  @NonNull
  public final ImageButton updateqmap;

  @NonNull
  public final Button wall;

  /**
   * Private so that instances come only from bind, which checks every view before calling this; it
   * only stores the arguments.
   */
  private MaprecycleBinding(@NonNull LinearLayout rootView, @NonNull Button base,
      @NonNull ImageButton deleteqmap, @NonNull Button drawer, @NonNull Button extrapartt,
      @NonNull TextView idmap, @NonNull Button konji, @NonNull TextView nameprojectmap,
      @NonNull TextView numberkabin, @NonNull TextView numberpart, @NonNull Button rangi,
      @NonNull ImageButton sendqmap, @NonNull Button talld, @NonNull Button tallt,
      @NonNull ImageButton updateqmap, @NonNull Button wall) {
    this.rootView = rootView;
    this.base = base;
    this.deleteqmap = deleteqmap;
    this.drawer = drawer;
    this.extrapartt = extrapartt;
    this.idmap = idmap;
    this.konji = konji;
    this.nameprojectmap = nameprojectmap;
    this.numberkabin = numberkabin;
    this.numberpart = numberpart;
    this.rangi = rangi;
    this.sendqmap = sendqmap;
    this.talld = talld;
    this.tallt = tallt;
    this.updateqmap = updateqmap;
    this.wall = wall;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, matching the cast done in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to be resolved
   * against and the view is left unattached.
   */
  @NonNull
  public static MaprecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the method then calls parent.addView on
   * it; with false the parent may be null.
   */
  @NonNull
  public static MaprecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view separately lets the inflater still build layout
    // parameters from parent, while root stays the layout's own view rather than the parent that
    // inflate returns when it attaches.
    View root = inflater.inflate(R.layout.maprecycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order from base to wall. If both drawer and konji are absent, the message
   * names drawer only, because drawer is checked first.
   */
  @NonNull
  public static MaprecycleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.base;
      // A view found under this id but of another type is not treated as missing; the typed
      // assignment throws ClassCastException instead.
      Button base = ViewBindings.findChildViewById(rootView, id);
      if (base == null) {
        break missingId;
      }

      id = R.id.deleteqmap;
      ImageButton deleteqmap = ViewBindings.findChildViewById(rootView, id);
      if (deleteqmap == null) {
        break missingId;
      }

      id = R.id.drawer;
      Button drawer = ViewBindings.findChildViewById(rootView, id);
      if (drawer == null) {
        break missingId;
      }

      id = R.id.extrapartt;
      Button extrapartt = ViewBindings.findChildViewById(rootView, id);
      if (extrapartt == null) {
        break missingId;
      }

      id = R.id.idmap;
      TextView idmap = ViewBindings.findChildViewById(rootView, id);
      if (idmap == null) {
        break missingId;
      }

      id = R.id.konji;
      Button konji = ViewBindings.findChildViewById(rootView, id);
      if (konji == null) {
        break missingId;
      }

      id = R.id.nameprojectmap;
      TextView nameprojectmap = ViewBindings.findChildViewById(rootView, id);
      if (nameprojectmap == null) {
        break missingId;
      }

      id = R.id.numberkabin;
      TextView numberkabin = ViewBindings.findChildViewById(rootView, id);
      if (numberkabin == null) {
        break missingId;
      }

      id = R.id.numberpart;
      TextView numberpart = ViewBindings.findChildViewById(rootView, id);
      if (numberpart == null) {
        break missingId;
      }

      id = R.id.rangi;
      Button rangi = ViewBindings.findChildViewById(rootView, id);
      if (rangi == null) {
        break missingId;
      }

      id = R.id.sendqmap;
      ImageButton sendqmap = ViewBindings.findChildViewById(rootView, id);
      if (sendqmap == null) {
        break missingId;
      }

      id = R.id.talld;
      Button talld = ViewBindings.findChildViewById(rootView, id);
      if (talld == null) {
        break missingId;
      }

      id = R.id.tallt;
      Button tallt = ViewBindings.findChildViewById(rootView, id);
      if (tallt == null) {
        break missingId;
      }

      id = R.id.updateqmap;
      ImageButton updateqmap = ViewBindings.findChildViewById(rootView, id);
      if (updateqmap == null) {
        break missingId;
      }

      id = R.id.wall;
      Button wall = ViewBindings.findChildViewById(rootView, id);
      if (wall == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new MaprecycleBinding((LinearLayout) rootView, base, deleteqmap, drawer, extrapartt,
          idmap, konji, nameprojectmap, numberkabin, numberpart, rangi, sendqmap, talld, tallt,
          updateqmap, wall);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.example.asankabinet:id/konji when konji is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
