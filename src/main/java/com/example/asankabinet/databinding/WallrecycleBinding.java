/*
 * Binds the views of the wallrecycle layout to typed fields, so code that fills or reads one row
 * of that layout can use each widget directly. The inflate methods create the view hierarchy from
 * the layout and pass it to bind; bind can also be called alone on a view that was inflated
 * elsewhere. bind checks 26 child ids one after another, in field order, and constructs the
 * binding only if every one resolves. The first id that does not resolve stops the checks, and its
 * full resource name goes into a NullPointerException. Every field is final, so a binding keeps
 * pointing at the same views for its whole life.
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

public final class WallrecycleBinding implements ViewBinding {
  /**
   * The layout root, handed out by getRoot. It comes from a cast in bind, so the wallrecycle
   * layout must have a ConstraintLayout at its top.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public view field after it, this is set only from the id of the same name in bind,
   * and is non-null whenever an instance exists.
   */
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
  public final TextView doorbadanematreialrt;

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
  public final TextView numbershelfbasert;

  @NonNull
  public final EditText omgbaser;

  @NonNull
  public final ImageButton syncbase;

  /**
   * Only bind calls this, after each argument has passed its null check, so the constructor itself
   * does no checking.
   */
  private WallrecycleBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner applicationr,
      @NonNull TextView applicationrt, @NonNull ImageButton cabinimager,
      @NonNull CardView cardView, @NonNull ImageButton deletebase,
      @NonNull Spinner door1matreialr, @NonNull TextView door1matreialt,
      @NonNull Spinner door2matreialr, @NonNull TextView door2matreialt,
      @NonNull Spinner door3matreialr, @NonNull TextView door3matreialt,
      @NonNull Spinner doorbadanematreialr, @NonNull TextView doorbadanematreialrt,
      @NonNull EditText hieghtbaser, @NonNull Spinner kindr, @NonNull EditText lenbaser,
      @NonNull EditText lensabtbaser, @NonNull TextView lensabtbasetr,
      @NonNull LinearLayout linearLayout2, @NonNull Spinner matreialsabtdoorr,
      @NonNull TextView matreialt, @NonNull EditText numberbaser,
      @NonNull EditText numbershelfbaser, @NonNull TextView numbershelfbasert,
      @NonNull EditText omgbaser, @NonNull ImageButton syncbase) {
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
    this.doorbadanematreialrt = doorbadanematreialrt;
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
    this.numbershelfbasert = numbershelfbasert;
    this.omgbaser = omgbaser;
    this.syncbase = syncbase;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root exactly as bind received it. This is the view to add to a parent or to
    // return as a list row's item view.
    return rootView;
  }

  @NonNull
  public static WallrecycleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is not attached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallrecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false: passing true would make inflate return the parent
    // rather than the layout root, and bind needs the root. The parent is still given so the root
    // gets layout parameters suited to it.
    View root = inflater.inflate(R.layout.wallrecycle, parent, false);
    // When attachToParent is true, parent has to be non-null, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already attached at this point when attachToParent was true, so a missing id
    // throws with the view still inside parent.
    return bind(root);
  }

  @NonNull
  public static WallrecycleBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so it always holds the id being searched for. That lets the code
    // after the labeled block name the view that stopped the binding.
    int id;
    // Any break jumps past the constructor call to the exception after this block. Normal
    // completion can only leave through the return, which builds the binding.
    missingId: {
      id = R.id.applicationr;
      // Looks among the children of rootView, not at rootView itself, and yields null when no view
      // has this id. Because this is the first lookup, a missing applicationr is reported even if
      // other ids are absent too.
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

      id = R.id.doorbadanematreialrt;
      TextView doorbadanematreialrt = ViewBindings.findChildViewById(rootView, id);
      if (doorbadanematreialrt == null) {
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

      id = R.id.numbershelfbasert;
      TextView numbershelfbasert = ViewBindings.findChildViewById(rootView, id);
      if (numbershelfbasert == null) {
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

      // Runs only when all 26 lookups succeed. If rootView is not a ConstraintLayout, the cast
      // throws ClassCastException instead of building the binding.
      return new WallrecycleBinding((ConstraintLayout) rootView, applicationr, applicationrt,
          cabinimager, cardView, deletebase, door1matreialr, door1matreialt, door2matreialr,
          door2matreialt, door3matreialr, door3matreialt, doorbadanematreialr, doorbadanematreialrt,
          hieghtbaser, kindr, lenbaser, lensabtbaser, lensabtbasetr, linearLayout2,
          matreialsabtdoorr, matreialt, numberbaser, numbershelfbaser, numbershelfbasert, omgbaser,
          syncbase);
    }
    // Example: if every lookup through kindr succeeds but lenbaser fails, id holds R.id.lenbaser.
    // getResourceName then turns it into the full name com.example.asankabinet:id/lenbaser for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A required view absent from the hierarchy always ends here; the caller never gets a binding
    // with some of its fields missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
