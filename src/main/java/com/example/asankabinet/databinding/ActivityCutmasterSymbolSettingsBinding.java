/*
 * Binds the activity_cutmaster_symbol_settings layout to typed fields so callers can use its views
 * without looking them up by id. Both inflate overloads create the view tree and pass its root to
 * bind, which finds each required child or throws. A built binding holds every view as non-null,
 * and getRoot returns the scrolling container that callers set as the screen content.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Instances come only from bind, since the constructor is private, so each field is known to be
 * non-null once a binding exists.
 */
public final class ActivityCutmasterSymbolSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button symbolBack;

  @NonNull
  public final EditText symbolDouble;

  @NonNull
  public final EditText symbolEdgeBand;

  @NonNull
  public final EditText symbolGroove;

  @NonNull
  public final EditText symbolMiter;

  @NonNull
  public final TextView symbolPreview;

  @NonNull
  public final Button symbolReset;

  @NonNull
  public final Button symbolSave;

  @NonNull
  public final EditText symbolTriple;

  private ActivityCutmasterSymbolSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull Button symbolBack, @NonNull EditText symbolDouble, @NonNull EditText symbolEdgeBand,
      @NonNull EditText symbolGroove, @NonNull EditText symbolMiter, @NonNull TextView symbolPreview,
      @NonNull Button symbolReset, @NonNull Button symbolSave, @NonNull EditText symbolTriple) {
    this.rootView = rootView;
    this.symbolBack = symbolBack;
    this.symbolDouble = symbolDouble;
    this.symbolEdgeBand = symbolEdgeBand;
    this.symbolGroove = symbolGroove;
    this.symbolMiter = symbolMiter;
    this.symbolPreview = symbolPreview;
    this.symbolReset = symbolReset;
    this.symbolSave = symbolSave;
    this.symbolTriple = symbolTriple;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutmasterSymbolSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching means the root gets no layout params from a parent and is
    // not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutmasterSymbolSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call always passes false for attaching. With true, LayoutInflater would return
    // the parent rather than the layout's root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_cutmaster_symbol_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutmasterSymbolSettingsBinding bind(@NonNull View rootView) {
    // This is set before each lookup, so after a break it still holds the id of the view that was
    // not found. The error message uses it.
    int id;
    // The first failed lookup breaks out of this block and skips the return, which leads straight
    // to the exception. Lookups run in this fixed order, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.symbol_back;
      Button symbolBack = ViewBindings.findChildViewById(rootView, id);
      if (symbolBack == null) {
        break missingId;
      }

      id = R.id.symbol_double;
      EditText symbolDouble = ViewBindings.findChildViewById(rootView, id);
      if (symbolDouble == null) {
        break missingId;
      }

      id = R.id.symbol_edge_band;
      EditText symbolEdgeBand = ViewBindings.findChildViewById(rootView, id);
      if (symbolEdgeBand == null) {
        break missingId;
      }

      id = R.id.symbol_groove;
      EditText symbolGroove = ViewBindings.findChildViewById(rootView, id);
      if (symbolGroove == null) {
        break missingId;
      }

      id = R.id.symbol_miter;
      EditText symbolMiter = ViewBindings.findChildViewById(rootView, id);
      if (symbolMiter == null) {
        break missingId;
      }

      id = R.id.symbol_preview;
      TextView symbolPreview = ViewBindings.findChildViewById(rootView, id);
      if (symbolPreview == null) {
        break missingId;
      }

      id = R.id.symbol_reset;
      Button symbolReset = ViewBindings.findChildViewById(rootView, id);
      if (symbolReset == null) {
        break missingId;
      }

      id = R.id.symbol_save;
      Button symbolSave = ViewBindings.findChildViewById(rootView, id);
      if (symbolSave == null) {
        break missingId;
      }

      id = R.id.symbol_triple;
      EditText symbolTriple = ViewBindings.findChildViewById(rootView, id);
      if (symbolTriple == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind gets a root that is not a NestedScrollView.
      return new ActivityCutmasterSymbolSettingsBinding((NestedScrollView) rootView, symbolBack,
          symbolDouble, symbolEdgeBand, symbolGroove, symbolMiter, symbolPreview, symbolReset,
          symbolSave, symbolTriple);
    }
    // getResourceName gives the name in "package:type/entry" form, such as an id ending in
    // "id/symbol_save", which is easier to read than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
