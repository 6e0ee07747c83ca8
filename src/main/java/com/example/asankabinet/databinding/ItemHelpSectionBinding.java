/*
 * Binds R.layout.item_help_section, a LinearLayout root holding two required TextViews reached
 * through final fields. inflate creates the tree and calls bind, which looks up both ids and fails
 * on the first missing one, so a returned binding always has both views.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ItemHelpSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView helpSectionBody;

  @NonNull
  public final TextView helpSectionTitle;

  private ItemHelpSectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView helpSectionBody, @NonNull TextView helpSectionTitle) {
    this.rootView = rootView;
    this.helpSectionBody = helpSectionBody;
    this.helpSectionTitle = helpSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root; when attachToParent is true the root is added to parent
   * afterwards, so parent must then be non-null or addView throws.
   */
  @NonNull
  public static ItemHelpSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_help_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The body is looked up before the title; if both are absent, the exception names
    // help_section_body only.
    missingId: {
      id = R.id.help_section_body;
      TextView helpSectionBody = ViewBindings.findChildViewById(rootView, id);
      if (helpSectionBody == null) {
        break missingId;
      }

      id = R.id.help_section_title;
      TextView helpSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpSectionTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise ClassCastException is
      // thrown here.
      return new ItemHelpSectionBinding((LinearLayout) rootView, helpSectionBody,
          helpSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
