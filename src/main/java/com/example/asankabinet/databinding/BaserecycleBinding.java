/*
 * Gives typed final fields for the views of the baserecycle layout: spinners, edit texts, text
 * views, image buttons, a card and a linear layout inside a ConstraintLayout root. inflate builds
 * the view tree from the layout and hands it to bind, and bind can also be called on a tree that
 * already exists. bind finds all 24 child views by id in a fixed order and throws on the first one
 * absent, so a returned instance has every field set. None of the fields points to the root; each
 * comes from a child lookup.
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

/**
 * Instances are built only by bind, through the private constructor, and each field is set once.
 */
public final class BaserecycleBinding implements ViewBinding {
  /**
   * This is the view handed to bind, and getRoot returns it. It is the top of the inflated layout
   * and is not one of the 24 public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner applicationr;

  @NonNull
  public final TextView applicationrt;

  @NonNull
  public final ImageButton cabinimager;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButton deletebase;

  @NonNull
  public final Spinner door1matreialr;

  @NonNull
  public final TextView door1matreialt;

  @NonNull
  public final Spinner door2matreialr;

  @NonNull
  public final TextView door2matreialt;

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
  public final EditText lensabtbaser;

  @NonNull
  public final TextView lensabtbasetr;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final Spinner matreialsabtdoorr;

  @NonNull
  public final TextView matreialt;

  @NonNull
  public final EditText numberbaser;

  @NonNull
  public final EditText numbershelfbaser;

  @NonNull
  public final EditText omgbaser;

  @NonNull
  public final ImageButton syncbase;

  /**
   * Takes the root and then each child in the same order bind finds them. It does no checks of its
   * own and relies on bind having rejected any missing view.
   */
  private BaserecycleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner applicationr, @NonNull TextView applicationrt,
      @NonNull ImageButton cabinimager, @NonNull CardView cardView,
      @NonNull ImageButton deletebase, @NonNull Spinner door1matreialr,
      @NonNull TextView door1matreialt, @NonNull Spinner door2matreialr,
      @NonNull TextView door2matreialt, @NonNull Spinner door3matreialr,
      @NonNull TextView door3matreialt, @NonNull Spinner doorbadanematreialr,
      @NonNull EditText hieghtbaser, @NonNull Spinner kindr, @NonNull EditText lenbaser,
      @NonNull EditText lensabtbaser, @NonNull TextView lensabtbasetr,
      @NonNull LinearLayout linearLayout2, @NonNull Spinner matreialsabtdoorr,
      @NonNull TextView matreialt, @NonNull EditText numberbaser,
      @NonNull EditText numbershelfbaser, @NonNull EditText omgbaser,
      @NonNull ImageButton syncbase) {
    this.rootView = rootView;
    this.applicationr = applicationr;
    this.applicationrt = applicationrt;
    this.cabinimager = cabinimager;
    this.cardView = cardView;
    this.deletebase = deletebase;
    this.door1matreialr = door1matreialr;
    this.door1matreialt = door1matreialt;
    this.door2matreialr = door2matreialr;
    this.door2matreialt = door2matreialt;
    this.door3matreialr = door3matreialr;
    this.door3matreialt = door3matreialt;
    this.doorbadanematreialr = doorbadanematreialr;
    this.hieghtbaser = hieghtbaser;
    this.kindr = kindr;
    this.lenbaser = lenbaser;
    this.lensabtbaser = lensabtbaser;
    this.lensabtbasetr = lensabtbasetr;
    this.linearLayout2 = linearLayout2;
    this.matreialsabtdoorr = matreialsabtdoorr;
    this.matreialt = matreialt;
    this.numberbaser = numberbaser;
    this.numbershelfbaser = numbershelfbaser;
    this.omgbaser = omgbaser;
    this.syncbase = syncbase;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaserecycleBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaserecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false. The parent is given only to build the root's layout params,
    // and attaching is left to the step below.
    View root = inflater.inflate(R.layout.baserecycle, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    // bind runs on the new tree, so a layout that lacks any required id fails here with
    // NullPointerException.
    return bind(root);
  }

  @NonNull
  public static BaserecycleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id first, so a break leaves id holding the missing view. For example, if
    // both kindr and omgbaser are absent, the lookups succeed up to hieghtbaser and break at
    // kindr. The error names only kindr, and the later lookups never run.
    missingId: {
      id = R.id.applicationr;
      // findChildViewById returns null when no descendant of rootView has the id. If the view with
      // that id is of another type, the typed assignment throws ClassCastException.
      Spinner applicationr = ViewBindings.findChildViewById(rootView, id);
      if (applicationr == null) {
        break missingId;
      }

      id = R.id.applicationrt;
      TextView applicationrt = ViewBindings.findChildViewById(rootView, id);
      if (applicationrt == null) {
        break missingId;
      }

      id = R.id.cabinimager;
      ImageButton cabinimager = ViewBindings.findChildViewById(rootView, id);
      if (cabinimager == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deletebase;
      ImageButton deletebase = ViewBindings.findChildViewById(rootView, id);
      if (deletebase == null) {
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

      id = R.id.lensabtbaser;
      EditText lensabtbaser = ViewBindings.findChildViewById(rootView, id);
      if (lensabtbaser == null) {
        break missingId;
      }

      id = R.id.lensabtbasetr;
      TextView lensabtbasetr = ViewBindings.findChildViewById(rootView, id);
      if (lensabtbasetr == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.matreialsabtdoorr;
      Spinner matreialsabtdoorr = ViewBindings.findChildViewById(rootView, id);
      if (matreialsabtdoorr == null) {
        break missingId;
      }

      id = R.id.matreialt;
      TextView matreialt = ViewBindings.findChildViewById(rootView, id);
      if (matreialt == null) {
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

      id = R.id.syncbase;
      ImageButton syncbase = ViewBindings.findChildViewById(rootView, id);
      if (syncbase == null) {
        break missingId;
      }

      // The root is cast only after all 24 lookups succeed. A root that is not a ConstraintLayout
      // passes every lookup and then fails here with ClassCastException.
      return new BaserecycleBinding((ConstraintLayout) rootView, applicationr, applicationrt,
          cabinimager, cardView, deletebase, door1matreialr, door1matreialt, door2matreialr,
          door2matreialt, door3matreialr, door3matreialt, doorbadanematreialr, hieghtbaser, kindr,
          lenbaser, lensabtbaser, lensabtbasetr, linearLayout2, matreialsabtdoorr, matreialt,
          numberbaser, numbershelfbaser, omgbaser, syncbase);
    }
    // Control reaches this line only through a break. getResourceName turns the numeric id into
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned. Callers that want to handle a layout mismatch
    // must catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
