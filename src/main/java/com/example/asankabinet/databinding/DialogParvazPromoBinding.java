/*
 * Binds the widgets of the dialog_parvaz_promo layout, five TextViews, a ProgressBar and the
 * ScrollView root, to final fields. inflate builds the tree and passes it to bind. bind looks up
 * six children by ID and constructs the binding only if all are present; otherwise it throws,
 * naming the first missing ID. The root appears twice: as the private rootView behind getRoot()
 * and as the public parvazPromoRoot.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class DialogParvazPromoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView parvazPromoBuy;

  @NonNull
  public final TextView parvazPromoCountdown;

  @NonNull
  public final TextView parvazPromoGiftText;

  @NonNull
  public final TextView parvazPromoInstall;

  @NonNull
  public final ProgressBar parvazPromoProgress;

  /**
   * This is the same object as rootView, because bind casts the root for both; it is never a
   * separate child view.
   */
  @NonNull
  public final ScrollView parvazPromoRoot;

  @NonNull
  public final TextView parvazPromoSupport;

  /**
   * rootView and parvazPromoRoot receive the same reference from bind.
   */
  private DialogParvazPromoBinding(@NonNull ScrollView rootView,
      @NonNull TextView parvazPromoBuy, @NonNull TextView parvazPromoCountdown,
      @NonNull TextView parvazPromoGiftText, @NonNull TextView parvazPromoInstall,
      @NonNull ProgressBar parvazPromoProgress, @NonNull ScrollView parvazPromoRoot,
      @NonNull TextView parvazPromoSupport) {
    this.rootView = rootView;
    this.parvazPromoBuy = parvazPromoBuy;
    this.parvazPromoCountdown = parvazPromoCountdown;
    this.parvazPromoGiftText = parvazPromoGiftText;
    this.parvazPromoInstall = parvazPromoInstall;
    this.parvazPromoProgress = parvazPromoProgress;
    this.parvazPromoRoot = parvazPromoRoot;
    this.parvazPromoSupport = parvazPromoSupport;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogParvazPromoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogParvazPromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root that bind expects;
    // attachment, if requested, happens through addView below.
    View root = inflater.inflate(R.layout.dialog_parvaz_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogParvazPromoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break out of this block, it identifies the
    // missing child; the checked order is buy, countdown, gift_text, install, progress, support.
    missingId: {
      id = R.id.parvaz_promo_buy;
      TextView parvazPromoBuy = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoBuy == null) {
        break missingId;
      }

      id = R.id.parvaz_promo_countdown;
      TextView parvazPromoCountdown = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoCountdown == null) {
        break missingId;
      }

      id = R.id.parvaz_promo_gift_text;
      TextView parvazPromoGiftText = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoGiftText == null) {
        break missingId;
      }

      id = R.id.parvaz_promo_install;
      TextView parvazPromoInstall = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoInstall == null) {
        break missingId;
      }

      id = R.id.parvaz_promo_progress;
      ProgressBar parvazPromoProgress = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoProgress == null) {
        break missingId;
      }

      // The root is taken from rootView itself, not searched for by ID, so no ID is checked and no
      // break can happen here; the cast throws ClassCastException if rootView is not a ScrollView.
      ScrollView parvazPromoRoot = (ScrollView) rootView;

      id = R.id.parvaz_promo_support;
      TextView parvazPromoSupport = ViewBindings.findChildViewById(rootView, id);
      if (parvazPromoSupport == null) {
        break missingId;
      }

      return new DialogParvazPromoBinding((ScrollView) rootView, parvazPromoBuy,
          parvazPromoCountdown, parvazPromoGiftText, parvazPromoInstall, parvazPromoProgress,
          parvazPromoRoot, parvazPromoSupport);
    }
    // This line is only reached through a break, so id is the first of the six IDs whose view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
