/*
 * Gives typed access to each child widget of the dbaserecycle layout, so callers avoid repeated id
 * lookups. Control enters through one of the two inflate methods, which build the view tree and
 * hand it to bind, or directly through bind for a tree inflated elsewhere. bind looks up every
 * required id under the root in a fixed order, and on success passes the widgets to the private
 * constructor, which stores them in final fields. If any id is absent, the lookup stops and a
 * NullPointerException names that id, so a returned instance always has every field set. Callers
 * then read the public fields and use getRoot to place or reuse the row.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class DbaserecycleBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object that was passed to bind,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public widget field here, this is assigned once in the constructor and never
   * reassigned. It refers directly to the view in the inflated tree, so changes made through it
   * show up on screen.
   */
  @NonNull
  public final Spinner application;

  @NonNull
  public final Spinner badanematreial;

  @NonNull
  public final ImageView cabinimage;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButton deletedbase;

  @NonNull
  public final Spinner door1matreial;

  @NonNull
  public final TextView door1matreialt;

  @NonNull
  public final TextView door1matreialtt;

  @NonNull
  public final Spinner door2matreial;

  @NonNull
  public final TextView door2matreialt;

  @NonNull
  public final TextView door2matreialtt;

  @NonNull
  public final TextView door3matreialt;

  @NonNull
  public final TextView door4matreialt;

  @NonNull
  public final TextView heightkesho1t;

  @NonNull
  public final TextView heightkesho2t;

  @NonNull
  public final TextView heightkesho3t;

  @NonNull
  public final TextView heightkesho4t;

  @NonNull
  public final EditText hieghtdbase;

  @NonNull
  public final EditText hkesho1;

  @NonNull
  public final EditText hkesho2;

  @NonNull
  public final EditText hkesho3;

  @NonNull
  public final EditText hkesho4;

  /**
   * kesho1 to kesho4 repeat one shape per index: a RelativeLayout, a Spinner (keshoNmat), and
   * TextView and EditText fields that carry the same digit. Code that walks them by index must
   * keep all four sets in step.
   */
  @NonNull
  public final RelativeLayout kesho1;

  @NonNull
  public final Spinner kesho1mat;

  @NonNull
  public final TextView kesho1matreialt;

  @NonNull
  public final RelativeLayout kesho2;

  @NonNull
  public final Spinner kesho2mat;

  @NonNull
  public final TextView kesho2matreialt;

  @NonNull
  public final RelativeLayout kesho3;

  @NonNull
  public final Spinner kesho3mat;

  @NonNull
  public final TextView kesho3matreialt;

  @NonNull
  public final RelativeLayout kesho4;

  @NonNull
  public final Spinner kesho4mat;

  @NonNull
  public final TextView kesho4matreialt;

  @NonNull
  public final Spinner kind;

  @NonNull
  public final EditText lendbase;

  @NonNull
  public final EditText lenkesho1;

  @NonNull
  public final EditText lenkesho2;

  @NonNull
  public final EditText lenkesho3;

  @NonNull
  public final EditText lenkesho4;

  /**
   * Held only because it has an id in the layout; bind still requires it, so removing that id from
   * the layout breaks binding even if nothing reads this field.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final EditText numberdbase;

  @NonNull
  public final EditText numbershelf;

  @NonNull
  public final TextView numbershelft;

  @NonNull
  public final EditText omgdbase;

  @NonNull
  public final EditText omgkesho1;

  @NonNull
  public final TextView omgkesho1t;

  @NonNull
  public final EditText omgkesho2;

  @NonNull
  public final TextView omgkesho2t;

  @NonNull
  public final EditText omgkesho3;

  @NonNull
  public final TextView omgkesho3t;

  @NonNull
  public final EditText omgkesho4;

  @NonNull
  public final TextView omgkesho4t;

  @NonNull
  public final Spinner rail;

  @NonNull
  public final TextView railt;

  /**
   * syncdbase is the last view bind checks. It is found only if every earlier lookup succeeded.
   */
  @NonNull
  public final ImageButton syncdbase;

  private DbaserecycleBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner application,
      @NonNull Spinner badanematreial, @NonNull ImageView cabinimage, @NonNull CardView cardView,
      @NonNull ImageButton deletedbase, @NonNull Spinner door1matreial,
      @NonNull TextView door1matreialt, @NonNull TextView door1matreialtt,
      @NonNull Spinner door2matreial, @NonNull TextView door2matreialt,
      @NonNull TextView door2matreialtt, @NonNull TextView door3matreialt,
      @NonNull TextView door4matreialt, @NonNull TextView heightkesho1t,
      @NonNull TextView heightkesho2t, @NonNull TextView heightkesho3t,
      @NonNull TextView heightkesho4t, @NonNull EditText hieghtdbase, @NonNull EditText hkesho1,
      @NonNull EditText hkesho2, @NonNull EditText hkesho3, @NonNull EditText hkesho4,
      @NonNull RelativeLayout kesho1, @NonNull Spinner kesho1mat,
      @NonNull TextView kesho1matreialt, @NonNull RelativeLayout kesho2, @NonNull Spinner kesho2mat,
      @NonNull TextView kesho2matreialt, @NonNull RelativeLayout kesho3, @NonNull Spinner kesho3mat,
      @NonNull TextView kesho3matreialt, @NonNull RelativeLayout kesho4, @NonNull Spinner kesho4mat,
      @NonNull TextView kesho4matreialt, @NonNull Spinner kind, @NonNull EditText lendbase,
      @NonNull EditText lenkesho1, @NonNull EditText lenkesho2, @NonNull EditText lenkesho3,
      @NonNull EditText lenkesho4, @NonNull LinearLayout linearLayout2,
      @NonNull EditText numberdbase, @NonNull EditText numbershelf,
      @NonNull TextView numbershelft, @NonNull EditText omgdbase, @NonNull EditText omgkesho1,
      @NonNull TextView omgkesho1t, @NonNull EditText omgkesho2, @NonNull TextView omgkesho2t,
      @NonNull EditText omgkesho3, @NonNull TextView omgkesho3t, @NonNull EditText omgkesho4,
      @NonNull TextView omgkesho4t, @NonNull Spinner rail, @NonNull TextView railt,
      @NonNull ImageButton syncdbase) {
    // Each field is set from the parameter of the same position. Many parameters share a type
    // (TextView, EditText, Spinner), so two swapped arguments in bind would still compile but
    // would silently tie a field to the wrong widget.
    this.rootView = rootView;
    this.application = application;
    this.badanematreial = badanematreial;
    this.cabinimage = cabinimage;
    this.cardView = cardView;
    this.deletedbase = deletedbase;
    this.door1matreial = door1matreial;
    this.door1matreialt = door1matreialt;
    this.door1matreialtt = door1matreialtt;
    this.door2matreial = door2matreial;
    this.door2matreialt = door2matreialt;
    this.door2matreialtt = door2matreialtt;
    this.door3matreialt = door3matreialt;
    this.door4matreialt = door4matreialt;
    this.heightkesho1t = heightkesho1t;
    this.heightkesho2t = heightkesho2t;
    this.heightkesho3t = heightkesho3t;
    this.heightkesho4t = heightkesho4t;
    this.hieghtdbase = hieghtdbase;
    this.hkesho1 = hkesho1;
    this.hkesho2 = hkesho2;
    this.hkesho3 = hkesho3;
    this.hkesho4 = hkesho4;
    this.kesho1 = kesho1;
    this.kesho1mat = kesho1mat;
    this.kesho1matreialt = kesho1matreialt;
    this.kesho2 = kesho2;
    this.kesho2mat = kesho2mat;
    this.kesho2matreialt = kesho2matreialt;
    this.kesho3 = kesho3;
    this.kesho3mat = kesho3mat;
    this.kesho3matreialt = kesho3matreialt;
    this.kesho4 = kesho4;
    this.kesho4mat = kesho4mat;
    this.kesho4matreialt = kesho4matreialt;
    this.kind = kind;
    this.lendbase = lendbase;
    this.lenkesho1 = lenkesho1;
    this.lenkesho2 = lenkesho2;
    this.lenkesho3 = lenkesho3;
    this.lenkesho4 = lenkesho4;
    this.linearLayout2 = linearLayout2;
    this.numberdbase = numberdbase;
    this.numbershelf = numbershelf;
    this.numbershelft = numbershelft;
    this.omgdbase = omgdbase;
    this.omgkesho1 = omgkesho1;
    this.omgkesho1t = omgkesho1t;
    this.omgkesho2 = omgkesho2;
    this.omgkesho2t = omgkesho2t;
    this.omgkesho3 = omgkesho3;
    this.omgkesho3t = omgkesho3t;
    this.omgkesho4 = omgkesho4;
    this.omgkesho4t = omgkesho4t;
    this.rail = rail;
    this.railt = railt;
    this.syncdbase = syncdbase;
  }

  /**
   * Returns the root that bind received, not a new view. Calling it more than once gives the same
   * object, which can be added to a parent or returned as a row.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. With no parent, LayoutInflater does not build layout params
   * from the root's layout_ attributes, so the caller must set them or add the root to a parent
   * that supplies defaults.
   */
  @NonNull
  public static DbaserecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static DbaserecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true. With true,
    // LayoutInflater would return the parent rather than the new root, and bind would then search
    // the wrong tree. Passing parent still lets the inflater build proper layout params for the
    // root.
    View root = inflater.inflate(R.layout.dbaserecycle, parent, false);
    // The root is added by hand only after inflation, which gives the same end result as attaching
    // during inflate while keeping the returned view the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If a required id is missing, the exception is thrown while the
    // root is already a child of parent.
    return bind(root);
  }

  /**
   * Can be called on any view tree built from this layout, for example one inflated separately and
   * reused. rootView must be a ConstraintLayout, but that is checked only by the cast at the end,
   * after all id lookups pass.
   */
  @NonNull
  public static DbaserecycleBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error below can name it.
    int id;
    // Labelled block: a normal finish returns from inside it, and any break skips the return and
    // falls through to the error path. That way one shared throw serves every lookup.
    missingId: {
      // id is updated before each lookup so that, on a break, it still holds the id that failed.
      // For example, if application and badanematreial are found but cabinimage is not, id equals
      // R.id.cabinimage at the break and the message names cabinimage.
      id = R.id.application;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id. The result is cast to the declared variable type, so a view with this id but a
      // different class fails with ClassCastException instead of a null.
      Spinner application = ViewBindings.findChildViewById(rootView, id);
      if (application == null) {
        break missingId;
      }

      id = R.id.badanematreial;
      Spinner badanematreial = ViewBindings.findChildViewById(rootView, id);
      if (badanematreial == null) {
        break missingId;
      }

      id = R.id.cabinimage;
      ImageView cabinimage = ViewBindings.findChildViewById(rootView, id);
      if (cabinimage == null) {
        break missingId;
      }

      id = R.id.cardView;
      // CardView comes from the androidx cardview library, so a layout that swaps in a plain
      // FrameLayout under this id fails here with a cast error.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deletedbase;
      ImageButton deletedbase = ViewBindings.findChildViewById(rootView, id);
      if (deletedbase == null) {
        break missingId;
      }

      id = R.id.door1matreial;
      Spinner door1matreial = ViewBindings.findChildViewById(rootView, id);
      if (door1matreial == null) {
        break missingId;
      }

      id = R.id.door1matreialt;
      TextView door1matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialt == null) {
        break missingId;
      }

      id = R.id.door1matreialtt;
      TextView door1matreialtt = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialtt == null) {
        break missingId;
      }

      id = R.id.door2matreial;
      Spinner door2matreial = ViewBindings.findChildViewById(rootView, id);
      if (door2matreial == null) {
        break missingId;
      }

      id = R.id.door2matreialt;
      TextView door2matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door2matreialt == null) {
        break missingId;
      }

      id = R.id.door2matreialtt;
      TextView door2matreialtt = ViewBindings.findChildViewById(rootView, id);
      if (door2matreialtt == null) {
        break missingId;
      }

      id = R.id.door3matreialt;
      TextView door3matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door3matreialt == null) {
        break missingId;
      }

      id = R.id.door4matreialt;
      TextView door4matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door4matreialt == null) {
        break missingId;
      }

      id = R.id.heightkesho1t;
      TextView heightkesho1t = ViewBindings.findChildViewById(rootView, id);
      if (heightkesho1t == null) {
        break missingId;
      }

      id = R.id.heightkesho2t;
      TextView heightkesho2t = ViewBindings.findChildViewById(rootView, id);
      if (heightkesho2t == null) {
        break missingId;
      }

      id = R.id.heightkesho3t;
      TextView heightkesho3t = ViewBindings.findChildViewById(rootView, id);
      if (heightkesho3t == null) {
        break missingId;
      }

      id = R.id.heightkesho4t;
      TextView heightkesho4t = ViewBindings.findChildViewById(rootView, id);
      if (heightkesho4t == null) {
        break missingId;
      }

      // The field name keeps the spelling hieghtdbase, which matches the id in the layout.
      // Renaming one without the other breaks the lookup.
      id = R.id.hieghtdbase;
      EditText hieghtdbase = ViewBindings.findChildViewById(rootView, id);
      if (hieghtdbase == null) {
        break missingId;
      }

      id = R.id.hkesho1;
      EditText hkesho1 = ViewBindings.findChildViewById(rootView, id);
      if (hkesho1 == null) {
        break missingId;
      }

      id = R.id.hkesho2;
      EditText hkesho2 = ViewBindings.findChildViewById(rootView, id);
      if (hkesho2 == null) {
        break missingId;
      }

      id = R.id.hkesho3;
      EditText hkesho3 = ViewBindings.findChildViewById(rootView, id);
      if (hkesho3 == null) {
        break missingId;
      }

      id = R.id.hkesho4;
      EditText hkesho4 = ViewBindings.findChildViewById(rootView, id);
      if (hkesho4 == null) {
        break missingId;
      }

      // The RelativeLayout for index 1 is checked before its Spinner and TextView. When several
      // views are missing, the message names only the first one in this order.
      id = R.id.kesho1;
      RelativeLayout kesho1 = ViewBindings.findChildViewById(rootView, id);
      if (kesho1 == null) {
        break missingId;
      }

      id = R.id.kesho1mat;
      Spinner kesho1mat = ViewBindings.findChildViewById(rootView, id);
      if (kesho1mat == null) {
        break missingId;
      }

      id = R.id.kesho1matreialt;
      TextView kesho1matreialt = ViewBindings.findChildViewById(rootView, id);
      if (kesho1matreialt == null) {
        break missingId;
      }

      id = R.id.kesho2;
      RelativeLayout kesho2 = ViewBindings.findChildViewById(rootView, id);
      if (kesho2 == null) {
        break missingId;
      }

      id = R.id.kesho2mat;
      Spinner kesho2mat = ViewBindings.findChildViewById(rootView, id);
      if (kesho2mat == null) {
        break missingId;
      }

      id = R.id.kesho2matreialt;
      TextView kesho2matreialt = ViewBindings.findChildViewById(rootView, id);
      if (kesho2matreialt == null) {
        break missingId;
      }

      id = R.id.kesho3;
      RelativeLayout kesho3 = ViewBindings.findChildViewById(rootView, id);
      if (kesho3 == null) {
        break missingId;
      }

      id = R.id.kesho3mat;
      Spinner kesho3mat = ViewBindings.findChildViewById(rootView, id);
      if (kesho3mat == null) {
        break missingId;
      }

      id = R.id.kesho3matreialt;
      TextView kesho3matreialt = ViewBindings.findChildViewById(rootView, id);
      if (kesho3matreialt == null) {
        break missingId;
      }

      id = R.id.kesho4;
      RelativeLayout kesho4 = ViewBindings.findChildViewById(rootView, id);
      if (kesho4 == null) {
        break missingId;
      }

      id = R.id.kesho4mat;
      Spinner kesho4mat = ViewBindings.findChildViewById(rootView, id);
      if (kesho4mat == null) {
        break missingId;
      }

      id = R.id.kesho4matreialt;
      TextView kesho4matreialt = ViewBindings.findChildViewById(rootView, id);
      if (kesho4matreialt == null) {
        break missingId;
      }

      // kind is one of the Spinner fields. Its lookup order follows field order, not position in
      // the layout, so the error message reflects this list.
      id = R.id.kind;
      Spinner kind = ViewBindings.findChildViewById(rootView, id);
      if (kind == null) {
        break missingId;
      }

      id = R.id.lendbase;
      EditText lendbase = ViewBindings.findChildViewById(rootView, id);
      if (lendbase == null) {
        break missingId;
      }

      id = R.id.lenkesho1;
      EditText lenkesho1 = ViewBindings.findChildViewById(rootView, id);
      if (lenkesho1 == null) {
        break missingId;
      }

      id = R.id.lenkesho2;
      EditText lenkesho2 = ViewBindings.findChildViewById(rootView, id);
      if (lenkesho2 == null) {
        break missingId;
      }

      id = R.id.lenkesho3;
      EditText lenkesho3 = ViewBindings.findChildViewById(rootView, id);
      if (lenkesho3 == null) {
        break missingId;
      }

      id = R.id.lenkesho4;
      EditText lenkesho4 = ViewBindings.findChildViewById(rootView, id);
      if (lenkesho4 == null) {
        break missingId;
      }

      // Every id in this chain is required. There is no optional view, so any layout variant must
      // contain all of them.
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.numberdbase;
      EditText numberdbase = ViewBindings.findChildViewById(rootView, id);
      if (numberdbase == null) {
        break missingId;
      }

      id = R.id.numbershelf;
      EditText numbershelf = ViewBindings.findChildViewById(rootView, id);
      if (numbershelf == null) {
        break missingId;
      }

      id = R.id.numbershelft;
      TextView numbershelft = ViewBindings.findChildViewById(rootView, id);
      if (numbershelft == null) {
        break missingId;
      }

      id = R.id.omgdbase;
      EditText omgdbase = ViewBindings.findChildViewById(rootView, id);
      if (omgdbase == null) {
        break missingId;
      }

      id = R.id.omgkesho1;
      EditText omgkesho1 = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho1 == null) {
        break missingId;
      }

      id = R.id.omgkesho1t;
      TextView omgkesho1t = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho1t == null) {
        break missingId;
      }

      id = R.id.omgkesho2;
      EditText omgkesho2 = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho2 == null) {
        break missingId;
      }

      id = R.id.omgkesho2t;
      TextView omgkesho2t = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho2t == null) {
        break missingId;
      }

      id = R.id.omgkesho3;
      EditText omgkesho3 = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho3 == null) {
        break missingId;
      }

      id = R.id.omgkesho3t;
      TextView omgkesho3t = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho3t == null) {
        break missingId;
      }

      id = R.id.omgkesho4;
      EditText omgkesho4 = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho4 == null) {
        break missingId;
      }

      id = R.id.omgkesho4t;
      TextView omgkesho4t = ViewBindings.findChildViewById(rootView, id);
      if (omgkesho4t == null) {
        break missingId;
      }

      // rail and railt are checked as a pair, Spinner then TextView. If both are missing, the
      // message names rail.
      id = R.id.rail;
      Spinner rail = ViewBindings.findChildViewById(rootView, id);
      if (rail == null) {
        break missingId;
      }

      id = R.id.railt;
      TextView railt = ViewBindings.findChildViewById(rootView, id);
      if (railt == null) {
        break missingId;
      }

      id = R.id.syncdbase;
      ImageButton syncdbase = ViewBindings.findChildViewById(rootView, id);
      if (syncdbase == null) {
        break missingId;
      }

      // The root cast happens only here. A root of another type passes every lookup and then
      // throws ClassCastException instead of the missing-id error.
      return new DbaserecycleBinding((ConstraintLayout) rootView, application, badanematreial,
          cabinimage, cardView, deletedbase, door1matreial, door1matreialt, door1matreialtt,
          door2matreial, door2matreialt, door2matreialtt, door3matreialt, door4matreialt,
          heightkesho1t, heightkesho2t, heightkesho3t, heightkesho4t, hieghtdbase, hkesho1, hkesho2,
          hkesho3, hkesho4, kesho1, kesho1mat, kesho1matreialt, kesho2, kesho2mat, kesho2matreialt,
          kesho3, kesho3mat, kesho3matreialt, kesho4, kesho4mat, kesho4matreialt, kind, lendbase,
          lenkesho1, lenkesho2, lenkesho3, lenkesho4, linearLayout2, numberdbase, numbershelf,
          numbershelft, omgdbase, omgkesho1, omgkesho1t, omgkesho2, omgkesho2t, omgkesho3, omgkesho3t,
          omgkesho4, omgkesho4t, rail, railt, syncdbase);
    }
    // Runs only after a break, when id holds the first missing view's id. getResourceName turns it
    // into the package:type/entry form, so the message shows a readable name instead of a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so inflate and bind need no throws clause. The failure
    // surfaces at the call site that inflates or binds the row.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
