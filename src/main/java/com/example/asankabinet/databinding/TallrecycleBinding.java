/*
 * Binds the views of the tallrecycle layout to typed fields, so callers can reach each widget
 * without looking it up again. A caller either inflates the layout through one of the inflate
 * methods, which then pass the new view to bind, or hands an already inflated view straight to
 * bind. bind looks up every required child id in a fixed order and builds an instance only when
 * all of them are found. The first absent id ends the lookup with a NullPointerException that
 * names it. Once built, an instance never changes and points at views owned by the inflated
 * hierarchy.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class TallrecycleBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts the view it receives to
   * ConstraintLayout, so the layout's root element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field below is filled during bind from the id of the same name. None is null
   * in a built instance, because bind refuses to construct one when any lookup fails.
   */
  @NonNull
  public final ImageButton cabinimager;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButton deletetall;

  @NonNull
  public final EditText door1heighta;

  @NonNull
  public final TextView door1heightta;

  @NonNull
  public final Spinner door1matreialr;

  @NonNull
  public final TextView door1matreialt;

  @NonNull
  public final EditText door2heighta;

  @NonNull
  public final TextView door2heightta;

  @NonNull
  public final Spinner door2matreialr;

  @NonNull
  public final TextView door2matreialt;

  @NonNull
  public final EditText door3heighta;

  @NonNull
  public final TextView door3heightta;

  @NonNull
  public final Spinner door3matreialr;

  @NonNull
  public final TextView door3matreialt;

  @NonNull
  public final Spinner doorbadanematreialr;

  @NonNull
  public final EditText hieghtbaser;

  @NonNull
  public final Spinner kindr;

  @NonNull
  public final EditText lenbaser;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final EditText numberbaser;

  @NonNull
  public final EditText numbershelfbaser;

  @NonNull
  public final EditText omgbaser;

  @NonNull
  public final ImageButton synctall;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * looked up and checked for null.
   */
  private TallrecycleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton cabinimager,
      @NonNull CardView cardView, @NonNull ImageButton deletetall, @NonNull EditText door1heighta,
      @NonNull TextView door1heightta, @NonNull Spinner door1matreialr,
      @NonNull TextView door1matreialt, @NonNull EditText door2heighta,
      @NonNull TextView door2heightta, @NonNull Spinner door2matreialr,
      @NonNull TextView door2matreialt, @NonNull EditText door3heighta,
      @NonNull TextView door3heightta, @NonNull Spinner door3matreialr,
      @NonNull TextView door3matreialt, @NonNull Spinner doorbadanematreialr,
      @NonNull EditText hieghtbaser, @NonNull Spinner kindr, @NonNull EditText lenbaser,
      @NonNull LinearLayout linearLayout2, @NonNull EditText numberbaser,
      @NonNull EditText numbershelfbaser, @NonNull EditText omgbaser, @NonNull ImageButton synctall) {
    this.rootView = rootView;
    this.cabinimager = cabinimager;
    this.cardView = cardView;
    this.deletetall = deletetall;
    this.door1heighta = door1heighta;
    this.door1heightta = door1heightta;
    this.door1matreialr = door1matreialr;
    this.door1matreialt = door1matreialt;
    this.door2heighta = door2heighta;
    this.door2heightta = door2heightta;
    this.door2matreialr = door2matreialr;
    this.door2matreialt = door2matreialt;
    this.door3heighta = door3heighta;
    this.door3heightta = door3heightta;
    this.door3matreialr = door3matreialr;
    this.door3matreialt = door3matreialt;
    this.doorbadanematreialr = doorbadanematreialr;
    this.hieghtbaser = hieghtbaser;
    this.kindr = kindr;
    this.lenbaser = lenbaser;
    this.linearLayout2 = linearLayout2;
    this.numberbaser = numberbaser;
    this.numbershelfbaser = numbershelfbaser;
    this.omgbaser = omgbaser;
    this.synctall = synctall;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives back the same view that was passed to bind, so an adapter or activity can add it to a
    // container or show it as content.
    return rootView;
  }

  @NonNull
  public static TallrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. Without a parent, the inflater has no container
    // to supply layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TallrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root instead of the
    // parent. The parent is still passed so the root gets layout parameters that suit it.
    View root = inflater.inflate(R.layout.tallrecycle, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must not be
    // null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing id throws after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static TallrecycleBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break leaves the labeled block it still
    // names the view that was not found.
    int id;
    // Breaking out of this block skips the constructor call and falls through to the exception
    // below. Lookups run in field order, so when several ids are missing only the first one is
    // reported.
    missingId: {
      id = R.id.cabinimager;
      // ViewBindings.findChildViewById searches the children of rootView rather than rootView
      // itself, and returns null when no view carries the id.
      ImageButton cabinimager = ViewBindings.findChildViewById(rootView, id);
      if (cabinimager == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deletetall;
      ImageButton deletetall = ViewBindings.findChildViewById(rootView, id);
      if (deletetall == null) {
        break missingId;
      }

      id = R.id.door1heighta;
      EditText door1heighta = ViewBindings.findChildViewById(rootView, id);
      if (door1heighta == null) {
        break missingId;
      }

      id = R.id.door1heightta;
      TextView door1heightta = ViewBindings.findChildViewById(rootView, id);
      if (door1heightta == null) {
        break missingId;
      }

      id = R.id.door1matreialr;
      Spinner door1matreialr = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialr == null) {
        break missingId;
      }

      id = R.id.door1matreialt;
      TextView door1matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door1matreialt == null) {
        break missingId;
      }

      id = R.id.door2heighta;
      EditText door2heighta = ViewBindings.findChildViewById(rootView, id);
      if (door2heighta == null) {
        break missingId;
      }

      id = R.id.door2heightta;
      TextView door2heightta = ViewBindings.findChildViewById(rootView, id);
      if (door2heightta == null) {
        break missingId;
      }

      id = R.id.door2matreialr;
      Spinner door2matreialr = ViewBindings.findChildViewById(rootView, id);
      if (door2matreialr == null) {
        break missingId;
      }

      id = R.id.door2matreialt;
      TextView door2matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door2matreialt == null) {
        break missingId;
      }

      id = R.id.door3heighta;
      EditText door3heighta = ViewBindings.findChildViewById(rootView, id);
      if (door3heighta == null) {
        break missingId;
      }

      id = R.id.door3heightta;
      TextView door3heightta = ViewBindings.findChildViewById(rootView, id);
      if (door3heightta == null) {
        break missingId;
      }

      id = R.id.door3matreialr;
      Spinner door3matreialr = ViewBindings.findChildViewById(rootView, id);
      if (door3matreialr == null) {
        break missingId;
      }

      id = R.id.door3matreialt;
      TextView door3matreialt = ViewBindings.findChildViewById(rootView, id);
      if (door3matreialt == null) {
        break missingId;
      }

      id = R.id.doorbadanematreialr;
      Spinner doorbadanematreialr = ViewBindings.findChildViewById(rootView, id);
      if (doorbadanematreialr == null) {
        break missingId;
      }

      id = R.id.hieghtbaser;
      EditText hieghtbaser = ViewBindings.findChildViewById(rootView, id);
      if (hieghtbaser == null) {
        break missingId;
      }

      id = R.id.kindr;
      Spinner kindr = ViewBindings.findChildViewById(rootView, id);
      if (kindr == null) {
        break missingId;
      }

      id = R.id.lenbaser;
      EditText lenbaser = ViewBindings.findChildViewById(rootView, id);
      if (lenbaser == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.numberbaser;
      EditText numberbaser = ViewBindings.findChildViewById(rootView, id);
      if (numberbaser == null) {
        break missingId;
      }

      id = R.id.numbershelfbaser;
      EditText numbershelfbaser = ViewBindings.findChildViewById(rootView, id);
      if (numbershelfbaser == null) {
        break missingId;
      }

      id = R.id.omgbaser;
      EditText omgbaser = ViewBindings.findChildViewById(rootView, id);
      if (omgbaser == null) {
        break missingId;
      }

      id = R.id.synctall;
      ImageButton synctall = ViewBindings.findChildViewById(rootView, id);
      if (synctall == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeed. The cast throws ClassCastException if the view
      // passed to bind is not a ConstraintLayout.
      return new TallrecycleBinding((ConstraintLayout) rootView, cabinimager, cardView, deletetall,
          door1heighta, door1heightta, door1matreialr, door1matreialt, door2heighta, door2heightta,
          door2matreialr, door2matreialt, door3heighta, door3heightta, door3matreialr,
          door3matreialt, doorbadanematreialr, hieghtbaser, kindr, lenbaser, linearLayout2,
          numberbaser, numbershelfbaser, omgbaser, synctall);
    }
    // Example: if cabinimager is found but cardView is not, id still holds R.id.cardView.
    // getResourceName returns the full package:type/entry form, giving the message "Missing
    // required view with ID: com.example.asankabinet:id/cardView".
    String missingId = rootView.getResources().getResourceName(id);
    // The caller never receives a partly filled binding; a required view missing from the given
    // hierarchy always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
