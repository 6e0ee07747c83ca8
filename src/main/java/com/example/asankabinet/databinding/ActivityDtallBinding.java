/*
 * Wraps the views of the activity_dtall layout so callers reach them through typed final fields
 * instead of repeated id lookups. Either inflate overload builds the view tree from
 * R.layout.activity_dtall and hands its root to bind. bind finds every required child by its R.id,
 * stops at the first one that is absent, and otherwise passes them all to the private constructor.
 * The constructor only stores what bind found, so each field holds a view from the same tree that
 * getRoot returns. Instances never change after construction, and the only call order needed is to
 * create the binding through inflate or bind.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivityDtallBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind gets it by casting the view it was given, so
   * it is the same object the caller inflated or supplied.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Spinner matched to R.id.application. Like every public field here, it is assigned once in the
   * constructor and cannot be null, because bind throws before construction when a lookup fails.
   */
  @NonNull
  public final Spinner application;

  @NonNull
  public final Spinner badanematreial;

  @NonNull
  public final ImageView cabinimage;

  /**
   * Typed as CardView, so callers reach card-specific setters without a cast.
   */
  @NonNull
  public final CardView cardView;

  /**
   * EditText for R.id.door1height. The binding only exposes the widget; no parsing or validation
   * of its text happens in this class.
   */
  @NonNull
  public final EditText door1height;

  @NonNull
  public final Spinner door1matreial;

  /**
   * door1matreialt, door1matreialtt, door1matreialttt and door1matreialtzt are four distinct
   * TextView ids. Each is looked up and checked separately, so removing any one of them from the
   * layout makes bind fail.
   */
  @NonNull
  public final TextView door1matreialt;

  @NonNull
  public final TextView door1matreialtt;

  @NonNull
  public final TextView door1matreialttt;

  @NonNull
  public final TextView door1matreialtzt;

  @NonNull
  public final EditText door2height;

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
   * Button matched to R.id.imageButton. The binding attaches no click handling, so listeners are
   * set by whoever holds the binding.
   */
  @NonNull
  public final Button imageButton;

  /**
   * kesho1 through kesho4 are typed as RelativeLayout containers, separate from the Spinner and
   * TextView fields whose ids share the same prefix.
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
  public final Button learnrecive;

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
   * linearLayout2 and lp1 are both LinearLayout containers, exposed so callers can change them
   * directly, for example by toggling visibility.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout lp1;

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
   * RecyclerView matched to R.id.recyclerview77. The binding supplies only the widget, so an
   * adapter and a layout manager must be attached by the caller before it shows any items.
   */
  @NonNull
  public final RecyclerView recyclerview77;

  /**
   * Last field in both declaration and lookup order, so R.id.synsendconnect is the final id bind
   * checks.
   */
  @NonNull
  public final Button synsendconnect;

  /**
   * Private so that bind is the only way to create an instance. bind has already verified every
   * argument is non-null, so the constructor does no checks and only copies references. Argument
   * order must match the call in bind exactly: many parameters share a type, so a swapped pair of
   * Spinners or EditTexts would still compile.
   */
  private ActivityDtallBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner application,
      @NonNull Spinner badanematreial, @NonNull ImageView cabinimage, @NonNull CardView cardView,
      @NonNull EditText door1height, @NonNull Spinner door1matreial,
      @NonNull TextView door1matreialt, @NonNull TextView door1matreialtt,
      @NonNull TextView door1matreialttt, @NonNull TextView door1matreialtzt,
      @NonNull EditText door2height, @NonNull Spinner door2matreial,
      @NonNull TextView door2matreialt, @NonNull TextView door2matreialtt,
      @NonNull TextView door3matreialt, @NonNull TextView door4matreialt,
      @NonNull TextView heightkesho1t, @NonNull TextView heightkesho2t,
      @NonNull TextView heightkesho3t, @NonNull TextView heightkesho4t,
      @NonNull EditText hieghtdbase, @NonNull EditText hkesho1, @NonNull EditText hkesho2,
      @NonNull EditText hkesho3, @NonNull EditText hkesho4, @NonNull Button imageButton,
      @NonNull RelativeLayout kesho1, @NonNull Spinner kesho1mat,
      @NonNull TextView kesho1matreialt, @NonNull RelativeLayout kesho2,
      @NonNull Spinner kesho2mat, @NonNull TextView kesho2matreialt,
      @NonNull RelativeLayout kesho3, @NonNull Spinner kesho3mat,
      @NonNull TextView kesho3matreialt, @NonNull RelativeLayout kesho4,
      @NonNull Spinner kesho4mat, @NonNull TextView kesho4matreialt, @NonNull Spinner kind,
      @NonNull Button learnrecive, @NonNull EditText lendbase, @NonNull EditText lenkesho1,
      @NonNull EditText lenkesho2, @NonNull EditText lenkesho3, @NonNull EditText lenkesho4,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout lp1,
      @NonNull EditText numberdbase, @NonNull EditText numbershelf,
      @NonNull TextView numbershelft, @NonNull EditText omgdbase, @NonNull EditText omgkesho1,
      @NonNull TextView omgkesho1t, @NonNull EditText omgkesho2, @NonNull TextView omgkesho2t,
      @NonNull EditText omgkesho3, @NonNull TextView omgkesho3t, @NonNull EditText omgkesho4,
      @NonNull TextView omgkesho4t, @NonNull Spinner rail, @NonNull TextView railt,
      @NonNull RecyclerView recyclerview77, @NonNull Button synsendconnect) {
    // rootView is kept in a private field and exposed only through getRoot, unlike the child
    // views, which are public.
    this.rootView = rootView;
    this.application = application;
    this.badanematreial = badanematreial;
    this.cabinimage = cabinimage;
    this.cardView = cardView;
    this.door1height = door1height;
    this.door1matreial = door1matreial;
    this.door1matreialt = door1matreialt;
    this.door1matreialtt = door1matreialtt;
    this.door1matreialttt = door1matreialttt;
    this.door1matreialtzt = door1matreialtzt;
    this.door2height = door2height;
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
    this.imageButton = imageButton;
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
    this.learnrecive = learnrecive;
    this.lendbase = lendbase;
    this.lenkesho1 = lenkesho1;
    this.lenkesho2 = lenkesho2;
    this.lenkesho3 = lenkesho3;
    this.lenkesho4 = lenkesho4;
    this.linearLayout2 = linearLayout2;
    this.lp1 = lp1;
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
    this.recyclerview77 = recyclerview77;
    // After this assignment every field is set. Because all fields are final, nothing in the class
    // can reassign them later.
    this.synsendconnect = synsendconnect;
  }

  /**
   * Satisfies the ViewBinding contract. The return type is narrowed from View to ConstraintLayout,
   * which Java allows for overrides, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root without any lookup, giving the same object on every call.
    return rootView;
  }

  /**
   * Convenience overload for when there is no parent. It passes null and false, so the root is
   * inflated detached and the caller must attach it, for example by setting it as an activity's
   * content.
   */
  @NonNull
  public static ActivityDtallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a non-null parent, the parent is given to the inflater so the root's layout parameters
   * are generated for that parent type. Whether to attach is decided separately below.
   */
  @NonNull
  public static ActivityDtallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater never attaches the view. Attaching is
    // left to the explicit addView below. This keeps the returned view the layout root rather than
    // the parent, which is what the inflater would return if asked to attach.
    View root = inflater.inflate(R.layout.activity_dtall, parent, false);
    // When attachToParent is true, parent must be non-null; with a null parent the addView call
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a required view fails only after its root
    // is already in the parent.
    return bind(root);
  }

  /**
   * Works on any view tree, including one inflated elsewhere. It returns only when every required
   * id is found below rootView.
   */
  @NonNull
  public static ActivityDtallBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one aborts with its id.
    int id;
    // The labeled block lets every failed lookup jump to the shared error code after it with
    // break. Only a complete set of views reaches the return inside the block.
    missingId: {
      // id is assigned before each lookup so that, when the following null check breaks out, id
      // still names the view that was not found.
      id = R.id.application;
      // findChildViewById is generic in its return type, so the assignment target fixes the
      // expected widget class. A view with this id but a different type fails with
      // ClassCastException rather than returning null.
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
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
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

      id = R.id.imageButton;
      Button imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // From here the checks go through the kesho groups in declaration order, each container
      // before its Spinner and then its TextView.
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

      // The order of checks decides which id is reported. If R.id.kind and R.id.rail were both
      // missing, the message would name kind, because its check comes first.
      id = R.id.kind;
      Spinner kind = ViewBindings.findChildViewById(rootView, id);
      if (kind == null) {
        break missingId;
      }

      id = R.id.learnrecive;
      Button learnrecive = ViewBindings.findChildViewById(rootView, id);
      if (learnrecive == null) {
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

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.lp1;
      LinearLayout lp1 = ViewBindings.findChildViewById(rootView, id);
      if (lp1 == null) {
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

      id = R.id.recyclerview77;
      RecyclerView recyclerview77 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview77 == null) {
        break missingId;
      }

      // Getting past this check means every lookup succeeded and the constructor can be called
      // with non-null views.
      id = R.id.synsendconnect;
      Button synsendconnect = ViewBindings.findChildViewById(rootView, id);
      if (synsendconnect == null) {
        break missingId;
      }

      // The cast assumes the inflated or supplied root is a ConstraintLayout. A different root
      // type fails here with ClassCastException, after all child lookups have already passed.
      return new ActivityDtallBinding((ConstraintLayout) rootView, application, badanematreial,
          cabinimage, cardView, door1height, door1matreial, door1matreialt, door1matreialtt,
          door1matreialttt, door1matreialtzt, door2height, door2matreial, door2matreialt,
          door2matreialtt, door3matreialt, door4matreialt, heightkesho1t, heightkesho2t,
          heightkesho3t, heightkesho4t, hieghtdbase, hkesho1, hkesho2, hkesho3, hkesho4, imageButton,
          kesho1, kesho1mat, kesho1matreialt, kesho2, kesho2mat, kesho2matreialt, kesho3, kesho3mat,
          kesho3matreialt, kesho4, kesho4mat, kesho4matreialt, kind, learnrecive, lendbase,
          lenkesho1, lenkesho2, lenkesho3, lenkesho4, linearLayout2, lp1, numberdbase, numbershelf,
          numbershelft, omgdbase, omgkesho1, omgkesho1t, omgkesho2, omgkesho2t, omgkesho3,
          omgkesho3t, omgkesho4, omgkesho4t, rail, railt, recyclerview77, synsendconnect);
    }
    // Reached only through break, so id holds the last value assigned, which is the failing
    // lookup. getResourceName converts that integer into its readable package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException when bind runs, instead of as a null field
    // later, so every public field can keep its NonNull promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
