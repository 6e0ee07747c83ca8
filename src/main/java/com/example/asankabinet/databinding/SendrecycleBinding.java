/*
 * Binds the sendrecycle layout: a LinearLayout root holding three ImageButtons and five EditTexts.
 * inflate creates the tree and passes it to bind. bind looks up all eight ids in field order and
 * returns an instance only when each was found; otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * The held views belong to the tree under rootView; the binding only keeps references to them for
 * direct field access.
 */
public final class SendrecycleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton chatg;

  @NonNull
  public final ImageButton deleteg;

  @NonNull
  public final EditText horseg;

  @NonNull
  public final EditText kindg;

  @NonNull
  public final ImageButton kindgd;

  @NonNull
  public final EditText nameprojg;

  @NonNull
  public final EditText shopnameg;

  @NonNull
  public final EditText stateg;

  /**
   * Only stores its arguments; bind guarantees none of them is null.
   */
  private SendrecycleBinding(@NonNull LinearLayout rootView, @NonNull ImageButton chatg,
      @NonNull ImageButton deleteg, @NonNull EditText horseg, @NonNull EditText kindg,
      @NonNull ImageButton kindgd, @NonNull EditText nameprojg, @NonNull EditText shopnameg,
      @NonNull EditText stateg) {
    this.rootView = rootView;
    this.chatg = chatg;
    this.deleteg = deleteg;
    this.horseg = horseg;
    this.kindg = kindg;
    this.kindgd = kindgd;
    this.nameprojg = nameprojg;
    this.shopnameg = shopnameg;
    this.stateg = stateg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is neither attached nor given layout
   * parameters from a container.
   */
  @NonNull
  public static SendrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false means root is the inflated view itself; attaching, when
    // requested, is done by parent.addView and so needs a non-null parent.
    View root = inflater.inflate(R.layout.sendrecycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * kindg and kindgd are separate views of different types, checked one after the other; a layout
   * that has kindg but lacks kindgd fails with id/kindgd in the message.
   */
  @NonNull
  public static SendrecycleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.chatg;
      ImageButton chatg = ViewBindings.findChildViewById(rootView, id);
      if (chatg == null) {
        break missingId;
      }

      id = R.id.deleteg;
      ImageButton deleteg = ViewBindings.findChildViewById(rootView, id);
      if (deleteg == null) {
        break missingId;
      }

      id = R.id.horseg;
      EditText horseg = ViewBindings.findChildViewById(rootView, id);
      if (horseg == null) {
        break missingId;
      }

      id = R.id.kindg;
      EditText kindg = ViewBindings.findChildViewById(rootView, id);
      if (kindg == null) {
        break missingId;
      }

      id = R.id.kindgd;
      ImageButton kindgd = ViewBindings.findChildViewById(rootView, id);
      if (kindgd == null) {
        break missingId;
      }

      id = R.id.nameprojg;
      EditText nameprojg = ViewBindings.findChildViewById(rootView, id);
      if (nameprojg == null) {
        break missingId;
      }

      id = R.id.shopnameg;
      EditText shopnameg = ViewBindings.findChildViewById(rootView, id);
      if (shopnameg == null) {
        break missingId;
      }

      id = R.id.stateg;
      EditText stateg = ViewBindings.findChildViewById(rootView, id);
      if (stateg == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new SendrecycleBinding((LinearLayout) rootView, chatg, deleteg, horseg, kindg, kindgd,
          nameprojg, shopnameg, stateg);
    }
    // Example: when only stateg is absent, the message reads Missing required view with ID:
    // com.example.asankabinet:id/stateg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
