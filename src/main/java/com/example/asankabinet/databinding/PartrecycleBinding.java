/*
 * Binds the partrecycle layout: a LinearLayout root with two CheckBoxes, two ImageButtons, three
 * EditTexts, four Spinners, one CardView and one TextView. Its fields match PartmaprecycleBinding
 * except that there is no mat Spinner. A caller either inflates the layout through inflate or
 * wraps an existing tree through bind; both paths end in bind, which fills all thirteen fields or
 * throws naming the first missing id.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Instances are immutable holders: fields are final and assigned once, and the views they point at
 * stay part of the tree under rootView.
 */
public final class PartrecycleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkgazp;

  @NonNull
  public final CheckBox checkturnp;

  @NonNull
  public final ImageButton deletepartq;

  @NonNull
  public final ImageButton editpartq;

  @NonNull
  public final EditText lenp;

  @NonNull
  public final EditText nump;

  /**
   * partp is a descendant CardView found by id, distinct from the LinearLayout returned by
   * getRoot.
   */
  @NonNull
  public final CardView partp;

  @NonNull
  public final TextView raddif;

  @NonNull
  public final Spinner sl1p;

  @NonNull
  public final Spinner sl2p;

  @NonNull
  public final Spinner sw1p;

  @NonNull
  public final Spinner sw2p;

  @NonNull
  public final EditText widp;

  /**
   * Takes views that bind has already checked for null and only stores them.
   */
  private PartrecycleBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkgazp,
      @NonNull CheckBox checkturnp, @NonNull ImageButton deletepartq,
      @NonNull ImageButton editpartq, @NonNull EditText lenp, @NonNull EditText nump,
      @NonNull CardView partp, @NonNull TextView raddif, @NonNull Spinner sl1p,
      @NonNull Spinner sl2p, @NonNull Spinner sw1p, @NonNull Spinner sw2p, @NonNull EditText widp) {
    this.rootView = rootView;
    this.checkgazp = checkgazp;
    this.checkturnp = checkturnp;
    this.deletepartq = deletepartq;
    this.editpartq = editpartq;
    this.lenp = lenp;
    this.nump = nump;
    this.partp = partp;
    this.raddif = raddif;
    this.sl1p = sl1p;
    this.sl2p = sl2p;
    this.sw1p = sw1p;
    this.sw2p = sw2p;
    this.widp = widp;
  }

  /**
   * Returns the same LinearLayout object that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent calls parent.addView, so it needs a non-null parent; the returned
   * binding's root is the inflated view in either case.
   */
  @NonNull
  public static PartrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because the inflater would otherwise return
    // parent instead of the layout's own root view.
    View root = inflater.inflate(R.layout.partrecycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For a layout missing only raddif, the seven lookups before it succeed, the block breaks at
   * raddif, the remaining five are skipped and the message names id/raddif.
   */
  @NonNull
  public static PartrecycleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.checkgazp;
      // A found view of the wrong type does not count as missing; the typed assignment throws
      // ClassCastException instead.
      CheckBox checkgazp = ViewBindings.findChildViewById(rootView, id);
      if (checkgazp == null) {
        break missingId;
      }

      id = R.id.checkturnp;
      CheckBox checkturnp = ViewBindings.findChildViewById(rootView, id);
      if (checkturnp == null) {
        break missingId;
      }

      id = R.id.deletepartq;
      ImageButton deletepartq = ViewBindings.findChildViewById(rootView, id);
      if (deletepartq == null) {
        break missingId;
      }

      id = R.id.editpartq;
      ImageButton editpartq = ViewBindings.findChildViewById(rootView, id);
      if (editpartq == null) {
        break missingId;
      }

      id = R.id.lenp;
      EditText lenp = ViewBindings.findChildViewById(rootView, id);
      if (lenp == null) {
        break missingId;
      }

      id = R.id.nump;
      EditText nump = ViewBindings.findChildViewById(rootView, id);
      if (nump == null) {
        break missingId;
      }

      id = R.id.partp;
      CardView partp = ViewBindings.findChildViewById(rootView, id);
      if (partp == null) {
        break missingId;
      }

      id = R.id.raddif;
      TextView raddif = ViewBindings.findChildViewById(rootView, id);
      if (raddif == null) {
        break missingId;
      }

      id = R.id.sl1p;
      Spinner sl1p = ViewBindings.findChildViewById(rootView, id);
      if (sl1p == null) {
        break missingId;
      }

      id = R.id.sl2p;
      Spinner sl2p = ViewBindings.findChildViewById(rootView, id);
      if (sl2p == null) {
        break missingId;
      }

      id = R.id.sw1p;
      Spinner sw1p = ViewBindings.findChildViewById(rootView, id);
      if (sw1p == null) {
        break missingId;
      }

      id = R.id.sw2p;
      Spinner sw2p = ViewBindings.findChildViewById(rootView, id);
      if (sw2p == null) {
        break missingId;
      }

      id = R.id.widp;
      EditText widp = ViewBindings.findChildViewById(rootView, id);
      if (widp == null) {
        break missingId;
      }

      // Reached only if all thirteen views were found; rootView must be a LinearLayout for the
      // cast to succeed.
      return new PartrecycleBinding((LinearLayout) rootView, checkgazp, checkturnp, deletepartq,
          editpartq, lenp, nump, partp, raddif, sl1p, sl2p, sw1p, sw2p, widp);
    }
    // The message uses the full resource name, for example com.example.asankabinet:id/widp, rather
    // than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
