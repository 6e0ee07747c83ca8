/*
 * Binds R.layout.konjirecycle, a ConstraintLayout root with fourteen required descendant views:
 * spinners, edit fields, image buttons, an image, a card and a linear layout. inflate builds the
 * tree and passes it to bind, which checks each id in field order and throws on the first absent
 * one, so every public field of a returned binding refers to a view in the tree. The fields are
 * final and set once in the private constructor, which only bind calls.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class KonjirecycleBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout here and in getRoot, matching the cast bind applies to the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cabinimage;

  /**
   * cardView is one of the descendants found by id, not the root; views nested inside it are still
   * found, because each child's findViewById searches that child's whole subtree.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final Spinner doorkind;

  @NonNull
  public final EditText height;

  @NonNull
  public final Spinner kind;

  @NonNull
  public final EditText l1;

  @NonNull
  public final EditText l2;

  @NonNull
  public final EditText l3;

  @NonNull
  public final EditText l4;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final EditText num;

  @NonNull
  public final EditText numbershelf;

  @NonNull
  public final ImageButton sync;

  private KonjirecycleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cabinimage,
      @NonNull CardView cardView, @NonNull ImageButton delete, @NonNull Spinner doorkind,
      @NonNull EditText height, @NonNull Spinner kind, @NonNull EditText l1, @NonNull EditText l2,
      @NonNull EditText l3, @NonNull EditText l4, @NonNull LinearLayout linearLayout2,
      @NonNull EditText num, @NonNull EditText numbershelf, @NonNull ImageButton sync) {
    this.rootView = rootView;
    this.cabinimage = cabinimage;
    this.cardView = cardView;
    this.delete = delete;
    this.doorkind = doorkind;
    this.height = height;
    this.kind = kind;
    this.l1 = l1;
    this.l2 = l2;
    this.l3 = l3;
    this.l4 = l4;
    this.linearLayout2 = linearLayout2;
    this.num = num;
    this.numbershelf = numbershelf;
    this.sync = sync;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KonjirecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the target container as parent gives the root matching LayoutParams; with
   * attachToParent true, parent must be non-null, since the root is added by hand.
   */
  @NonNull
  public static KonjirecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.konjirecycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with ClassCastException if the root is not a ConstraintLayout, and with
   * NullPointerException naming an id if any lookup returns null; a root that is not a ViewGroup
   * makes the first lookup, cabinimage, fail.
   */
  @NonNull
  public static KonjirecycleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // All fourteen lookups share this exit; since id is reassigned just before each search, a
    // break carries the id of the failing view. For example, a layout missing only sync runs
    // thirteen successful lookups and reports sync.
    missingId: {
      id = R.id.cabinimage;
      ImageView cabinimage = ViewBindings.findChildViewById(rootView, id);
      if (cabinimage == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.doorkind;
      Spinner doorkind = ViewBindings.findChildViewById(rootView, id);
      if (doorkind == null) {
        break missingId;
      }

      id = R.id.height;
      EditText height = ViewBindings.findChildViewById(rootView, id);
      if (height == null) {
        break missingId;
      }

      id = R.id.kind;
      Spinner kind = ViewBindings.findChildViewById(rootView, id);
      if (kind == null) {
        break missingId;
      }

      id = R.id.l1;
      EditText l1 = ViewBindings.findChildViewById(rootView, id);
      if (l1 == null) {
        break missingId;
      }

      id = R.id.l2;
      EditText l2 = ViewBindings.findChildViewById(rootView, id);
      if (l2 == null) {
        break missingId;
      }

      id = R.id.l3;
      EditText l3 = ViewBindings.findChildViewById(rootView, id);
      if (l3 == null) {
        break missingId;
      }

      id = R.id.l4;
      EditText l4 = ViewBindings.findChildViewById(rootView, id);
      if (l4 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.num;
      EditText num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      id = R.id.numbershelf;
      EditText numbershelf = ViewBindings.findChildViewById(rootView, id);
      if (numbershelf == null) {
        break missingId;
      }

      id = R.id.sync;
      ImageButton sync = ViewBindings.findChildViewById(rootView, id);
      if (sync == null) {
        break missingId;
      }

      // Only reached after all fourteen views were found; the cast fixes the root's type for
      // getRoot.
      return new KonjirecycleBinding((ConstraintLayout) rootView, cabinimage, cardView, delete,
          doorkind, height, kind, l1, l2, l3, l4, linearLayout2, num, numbershelf, sync);
    }
    // Converts the failing id to its qualified name, such as
    // com.example.asankabinet:id/numbershelf, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
