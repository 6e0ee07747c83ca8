/*
 * Builds and holds typed references to the views of the layout R.layout.dtallrecycle, whose root
 * is a ConstraintLayout. The two inflate methods inflate that layout and pass the root to bind,
 * which looks up each child view by id in a fixed order, stopping at the first missing one. bind
 * calls the private constructor only when every lookup has succeeded, so each public final field
 * is set once and is never null afterwards. If any view is missing, a NullPointerException names
 * its resource id. getRoot returns the root view for callers that need to attach or return it,
 * such as a list item holder.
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

/**
 * Callers get an instance only from inflate or bind, because the constructor is private. Fields
 * are plain references into the view tree, so reading or changing a widget through them acts on
 * the live view held by getRoot.
 */
public final class DtallrecycleBinding implements ViewBinding {
  /**
   * The layout root passed to bind, cast to ConstraintLayout. getRoot returns it, and it keeps
   * every field's view reachable for as long as the binding exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field below holds the view bind found under the R.id constant of the same name, with the
   * type bind requested. Renaming an id in the layout therefore means renaming the field, the
   * constructor parameter, the bind local and the argument together.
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

  /**
   * The EditText fields read their current text only when asked. The binding stores no input
   * values itself, so any parsing of these fields happens in the code that uses them.
   */
  @NonNull
  public final EditText door1height;

  @NonNull
  public final Spinner door1matreial;

  @NonNull
  public final TextView door1matreialt;

  @NonNull
  public final TextView door1matreialtt;

  @NonNull
  public final TextView door1matreialttt;

  @NonNull
  public final TextView door1matreialttz;

  @NonNull
  public final TextView door1matreialtzt;

  @NonNull
  public final EditText door2height;

  @NonNull
  public final Spinner door2matreial;

  @NonNull
  public final TextView door2matreialt;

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
   * kesho1 through kesho4 each have a matching set of fields: a RelativeLayout, a Spinner named
   * mat, a TextView named matreialt, and EditTexts prefixed h, len and omg. A change made for one
   * index usually needs the same change for the other three.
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
   * The only LinearLayout reference; bind requires it like any other view, even if no caller reads
   * it.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * numberdbase, lendbase, hieghtdbase and omgdbase are EditTexts looked up with the ids spelled
   * exactly as shown. A misspelled id such as hieghtdbase must stay spelled that way in the
   * layout, or bind will report it missing.
   */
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
   * syncdbase and deletedbase are the two ImageButton references; click handling for them is
   * attached by the code that owns the binding, not here.
   */
  @NonNull
  public final ImageButton syncdbase;

  /**
   * Only bind calls this constructor, passing views in the order declared here. Many adjacent
   * parameters share a type (for example several TextViews in a row), so swapping two arguments
   * would still compile and would silently point fields at the wrong views.
   */
  private DtallrecycleBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner application,
      @NonNull Spinner badanematreial, @NonNull ImageView cabinimage, @NonNull CardView cardView,
      @NonNull ImageButton deletedbase, @NonNull EditText door1height,
      @NonNull Spinner door1matreial, @NonNull TextView door1matreialt,
      @NonNull TextView door1matreialtt, @NonNull TextView door1matreialttt,
      @NonNull TextView door1matreialttz, @NonNull TextView door1matreialtzt,
      @NonNull EditText door2height, @NonNull Spinner door2matreial,
      @NonNull TextView door2matreialt, @NonNull TextView door3matreialt,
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
    // Assignment order does not matter, since nothing reads the fields until the constructor
    // returns; each assignment pairs a parameter with the field of the same name.
    this.rootView = rootView;
    this.application = application;
    this.badanematreial = badanematreial;
    this.cabinimage = cabinimage;
    this.cardView = cardView;
    this.deletedbase = deletedbase;
    this.door1height = door1height;
    this.door1matreial = door1matreial;
    this.door1matreialt = door1matreialt;
    this.door1matreialtt = door1matreialtt;
    this.door1matreialttt = door1matreialttt;
    this.door1matreialttz = door1matreialttz;
    this.door1matreialtzt = door1matreialtzt;
    this.door2height = door2height;
    this.door2matreial = door2matreial;
    this.door2matreialt = door2matreialt;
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
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * constraint-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching. The root's layout params from the XML are
   * then resolved with no parent, and the caller must add getRoot to a container itself.
   */
  @NonNull
  public static DtallrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, otherwise parent.addView
   * throws NullPointerException. With attachToParent false, parent may be null and only influences
   * the layout params of the root.
   */
  @NonNull
  public static DtallrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag so the inflater returns the layout root itself rather
    // than parent. That root is what bind must receive to find the children and to cast to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.dtallrecycle, parent, false);
    // Attachment is done manually after inflation, so the same root view is both added to parent
    // and bound, whichever flag the caller chose.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the root has already been added to parent when
    // attachToParent was true.
    return bind(root);
  }

  /**
   * rootView must be the dtallrecycle root or another ConstraintLayout holding every listed id.
   * The lookups succeed on any view tree containing them, but the cast before construction throws
   * ClassCastException if the root is a different type.
   */
  @NonNull
  public static DtallrecycleBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends the block with its id.
    int id;
    // Labelled block used as a single exit for failures. Each null lookup breaks out past the
    // return statement to the error code below, leaving id set to the view that was not found.
    missingId: {
      // id is assigned before each lookup rather than after, so at every break it names the
      // failing view. For example, if door1height is absent, the first five lookups succeed, id
      // becomes R.id.door1height, the lookup returns null, and the break carries that id to the
      // error message.
      id = R.id.application;
      // findChildViewById searches the descendants of rootView for the id. Only the first matching
      // view is kept, so duplicate ids in the layout bind whichever one the search reaches first.
      Spinner application = ViewBindings.findChildViewById(rootView, id);
      if (application == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of id name. A new view added here needs its own id
      // assignment, lookup and null check, or a missing view would either be reported under the
      // previous id or go unnoticed.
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
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deletedbase;
      ImageButton deletedbase = ViewBindings.findChildViewById(rootView, id);
      if (deletedbase == null) {
        break missingId;
      }

      id = R.id.door1height;
      EditText door1height = ViewBindings.findChildViewById(rootView, id);
      if (door1height == null) {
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

      id = R.id.door1matreialttt;
      TextView door1matreialttt = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialttt == null) {
        break missingId;
      }

      id = R.id.door1matreialttz;
      TextView door1matreialttz = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialttz == null) {
        break missingId;
      }

      id = R.id.door1matreialtzt;
      TextView door1matreialtzt = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialtzt == null) {
        break missingId;
      }

      id = R.id.door2height;
      EditText door2height = ViewBindings.findChildViewById(rootView, id);
      if (door2height == null) {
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

      // The RelativeLayout for kesho1 is found by id like any leaf view. Its children kesho1mat
      // and the others are also searched from rootView, not from inside this container.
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

      // linearLayout2 is required just like the other views; a layout variant without it makes
      // bind fail at this point even though later views exist.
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

      // Last lookup. Reaching the return below means every earlier check passed, so all
      // constructor arguments are non-null.
      id = R.id.syncdbase;
      ImageButton syncdbase = ViewBindings.findChildViewById(rootView, id);
      if (syncdbase == null) {
        break missingId;
      }

      // The cast is the only type check on the root itself; the children were already typed by the
      // generic lookup, which would throw ClassCastException at assignment if an id pointed to a
      // view of another class.
      return new DtallrecycleBinding((ConstraintLayout) rootView, application, badanematreial,
          cabinimage, cardView, deletedbase, door1height, door1matreial, door1matreialt,
          door1matreialtt, door1matreialttt, door1matreialttz, door1matreialtzt, door2height,
          door2matreial, door2matreialt, door3matreialt, door4matreialt, heightkesho1t,
          heightkesho2t, heightkesho3t, heightkesho4t, hieghtdbase, hkesho1, hkesho2, hkesho3,
          hkesho4, kesho1, kesho1mat, kesho1matreialt, kesho2, kesho2mat, kesho2matreialt, kesho3,
          kesho3mat, kesho3matreialt, kesho4, kesho4mat, kesho4matreialt, kind, lendbase, lenkesho1,
          lenkesho2, lenkesho3, lenkesho4, linearLayout2, numberdbase, numbershelf, numbershelft,
          omgdbase, omgkesho1, omgkesho1t, omgkesho2, omgkesho2t, omgkesho3, omgkesho3t, omgkesho4,
          omgkesho4t, rail, railt, syncdbase);
    }
    // Reached only through a break, so id holds a valid resource id from R. getResourceName turns
    // it into the package:id/name form for the message, for example ending in id/syncdbase when
    // that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException rather than returning null. Callers such
    // as inflate propagate it, so any code catching binding failures must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
