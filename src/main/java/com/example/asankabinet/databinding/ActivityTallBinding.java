/*
 * Gives typed access to the views of the activity_tall layout, so callers never look views up by
 * id themselves. Either inflate overload builds the layout and hands its root to bind; a caller
 * that already has an inflated root calls bind directly. bind looks up 27 required child views in
 * a fixed order. It stops at the first one that is absent and throws with that id's resource name.
 * Only when every lookup succeeds does it call the private constructor, which stores the root and
 * each view in final fields that nothing reassigns.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Instances come only from bind, because the constructor is private, so every binding that exists
 * has passed all the lookups.
 */
public final class ActivityTallBinding implements ViewBinding {
    /**
     * Holds the object that was passed to bind, cast to ConstraintLayout; it is private and
     * exposed only through getRoot, so callers cannot replace the top-level container.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is named after the id it was found under in bind and is set once. Because
     * the binding holds references into the whole view tree, keeping a binding alive keeps those
     * views alive as well.
     */
    @NonNull
    public final ImageView cabinimage;

    @NonNull
    public final CardView cardView;

    /**
     * door1height, door2height and door3height each pair with a TextView of the same name plus a
     * trailing t. Both halves of every pair are required, so a layout that drops either half makes
     * bind throw.
     */
    @NonNull
    public final EditText door1height;

    @NonNull
    public final TextView door1heightt;

    @NonNull
    public final Spinner door1matreial;

    @NonNull
    public final TextView door1matreialt;

    @NonNull
    public final EditText door2height;

    @NonNull
    public final TextView door2heightt;

    @NonNull
    public final Spinner door2matreial;

    @NonNull
    public final TextView door2matreialt;

    @NonNull
    public final EditText door3height;

    @NonNull
    public final TextView door3heightt;

    @NonNull
    public final Spinner door3matreial;

    @NonNull
    public final TextView door3matreialt;

    @NonNull
    public final Spinner doorbadanematreial;

    @NonNull
    public final EditText hieghtbase;

    @NonNull
    public final Button imageButton;

    @NonNull
    public final Spinner kind;

    @NonNull
    public final Button learnrecive;

    @NonNull
    public final EditText lenbase;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final EditText numberbase;

    @NonNull
    public final EditText numbershelfbase;

    @NonNull
    public final TextView numbershelfbaset;

    @NonNull
    public final EditText omgbase;

    /**
     * bind only finds this view; it sets no adapter or layout manager, so code using the binding
     * must supply both before the list can show items.
     */
    @NonNull
    public final RecyclerView recyclerview99;

    @NonNull
    public final Button synsendconnect;

    /**
     * Does no lookups or null checks of its own; it relies on bind having already proved every
     * argument non-null, which is why it is private.
     */
    private ActivityTallBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cabinimage,
            @NonNull CardView cardView, @NonNull EditText door1height, @NonNull TextView door1heightt,
            @NonNull Spinner door1matreial, @NonNull TextView door1matreialt, @NonNull EditText door2height,
            @NonNull TextView door2heightt, @NonNull Spinner door2matreial, @NonNull TextView door2matreialt,
            @NonNull EditText door3height, @NonNull TextView door3heightt, @NonNull Spinner door3matreial,
            @NonNull TextView door3matreialt, @NonNull Spinner doorbadanematreial, @NonNull EditText hieghtbase,
            @NonNull Button imageButton, @NonNull Spinner kind, @NonNull Button learnrecive, @NonNull EditText lenbase,
            @NonNull LinearLayout linearLayout2, @NonNull EditText numberbase, @NonNull EditText numbershelfbase,
            @NonNull TextView numbershelfbaset, @NonNull EditText omgbase, @NonNull RecyclerView recyclerview99,
            @NonNull Button synsendconnect) {
        this.rootView = rootView;
        this.cabinimage = cabinimage;
        this.cardView = cardView;
        this.door1height = door1height;
        this.door1heightt = door1heightt;
        this.door1matreial = door1matreial;
        this.door1matreialt = door1matreialt;
        this.door2height = door2height;
        this.door2heightt = door2heightt;
        this.door2matreial = door2matreial;
        this.door2matreialt = door2matreialt;
        this.door3height = door3height;
        this.door3heightt = door3heightt;
        this.door3matreial = door3matreial;
        this.door3matreialt = door3matreialt;
        this.doorbadanematreial = doorbadanematreial;
        this.hieghtbase = hieghtbase;
        this.imageButton = imageButton;
        this.kind = kind;
        this.learnrecive = learnrecive;
        this.lenbase = lenbase;
        this.linearLayout2 = linearLayout2;
        this.numberbase = numberbase;
        this.numbershelfbase = numbershelfbase;
        this.numbershelfbaset = numbershelfbaset;
        this.omgbase = omgbase;
        this.recyclerview99 = recyclerview99;
        this.synsendconnect = synsendconnect;
    }

    /**
     * Returns the same ConstraintLayout on every call; this is the view to place on screen, for
     * example with setContentView.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes from the XML are not applied until
     * the root is added to some container.
     */
    @NonNull
    public static ActivityTallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent so the root's layout params suit that parent, but always with
     * attachToRoot false, so inflate returns the layout root rather than parent. Attaching is then
     * done by hand. For example, with a FrameLayout parent and attachToParent true, the root
     * becomes that FrameLayout's last child and the binding still wraps the root. A null parent
     * with attachToParent true throws NullPointerException at addView.
     */
    @NonNull
    public static ActivityTallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_tall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // When attachToParent was true, the root is already in parent here, so a missing-view
        // exception from bind leaves it attached.
        return bind(root);
    }

    /**
     * Searches rootView's descendants for every required id and throws NullPointerException naming
     * the first one not found. Even when all lookups succeed, a rootView that is not a
     * ConstraintLayout makes the final cast throw ClassCastException.
     */
    @NonNull
    public static ActivityTallBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each check writes its id into id before the lookup, so a break leaves id at the id that
        // failed. Because the checks run in field order, the earliest missing view is the one
        // reported. If both cardView and kind are absent, the message names cardView, and kind is
        // never looked up.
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

            id = R.id.door1height;
            EditText door1height = ViewBindings.findChildViewById(rootView, id);
            if (door1height == null) {
                break missingId;
            }

            id = R.id.door1heightt;
            TextView door1heightt = ViewBindings.findChildViewById(rootView, id);
            if (door1heightt == null) {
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

            id = R.id.door2height;
            EditText door2height = ViewBindings.findChildViewById(rootView, id);
            if (door2height == null) {
                break missingId;
            }

            id = R.id.door2heightt;
            TextView door2heightt = ViewBindings.findChildViewById(rootView, id);
            if (door2heightt == null) {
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

            id = R.id.door3height;
            EditText door3height = ViewBindings.findChildViewById(rootView, id);
            if (door3height == null) {
                break missingId;
            }

            id = R.id.door3heightt;
            TextView door3heightt = ViewBindings.findChildViewById(rootView, id);
            if (door3heightt == null) {
                break missingId;
            }

            id = R.id.door3matreial;
            Spinner door3matreial = ViewBindings.findChildViewById(rootView, id);
            if (door3matreial == null) {
                break missingId;
            }

            id = R.id.door3matreialt;
            TextView door3matreialt = ViewBindings.findChildViewById(rootView, id);
            if (door3matreialt == null) {
                break missingId;
            }

            id = R.id.doorbadanematreial;
            Spinner doorbadanematreial = ViewBindings.findChildViewById(rootView, id);
            if (doorbadanematreial == null) {
                break missingId;
            }

            id = R.id.hieghtbase;
            EditText hieghtbase = ViewBindings.findChildViewById(rootView, id);
            if (hieghtbase == null) {
                break missingId;
            }

            id = R.id.imageButton;
            Button imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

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

            id = R.id.lenbase;
            EditText lenbase = ViewBindings.findChildViewById(rootView, id);
            if (lenbase == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.numberbase;
            EditText numberbase = ViewBindings.findChildViewById(rootView, id);
            if (numberbase == null) {
                break missingId;
            }

            id = R.id.numbershelfbase;
            EditText numbershelfbase = ViewBindings.findChildViewById(rootView, id);
            if (numbershelfbase == null) {
                break missingId;
            }

            id = R.id.numbershelfbaset;
            TextView numbershelfbaset = ViewBindings.findChildViewById(rootView, id);
            if (numbershelfbaset == null) {
                break missingId;
            }

            id = R.id.omgbase;
            EditText omgbase = ViewBindings.findChildViewById(rootView, id);
            if (omgbase == null) {
                break missingId;
            }

            id = R.id.recyclerview99;
            RecyclerView recyclerview99 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview99 == null) {
                break missingId;
            }

            id = R.id.synsendconnect;
            Button synsendconnect = ViewBindings.findChildViewById(rootView, id);
            if (synsendconnect == null) {
                break missingId;
            }

            // Reached only after all 27 lookups returned non-null; the cast here is the only check
            // on rootView's type.
            return new ActivityTallBinding((ConstraintLayout) rootView, cabinimage, cardView, door1height,
                    door1heightt, door1matreial, door1matreialt, door2height, door2heightt, door2matreial,
                    door2matreialt, door3height, door3heightt, door3matreial, door3matreialt, doorbadanematreial,
                    hieghtbase, imageButton, kind, learnrecive, lenbase, linearLayout2, numberbase, numbershelfbase,
                    numbershelfbaset, omgbase, recyclerview99, synsendconnect);
        }
        // Reached only through a break, so id is the failing lookup's id. getResourceName turns it
        // into the package:id/name form, for instance ending in id/cardView, so the message names
        // the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals that the layout does not match the fields. The exception reaches callers of
        // inflate as well as bind, since inflate ends in bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
