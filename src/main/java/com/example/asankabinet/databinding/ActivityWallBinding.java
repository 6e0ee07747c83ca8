/*
 * Gives typed access to the views of the activity_wall layout, so callers never look views up by
 * id themselves. Either inflate overload creates the layout and passes its root to bind; bind also
 * accepts a root inflated elsewhere. bind checks 27 required views one after another and gives up
 * at the first missing one, reporting that view's resource name in a NullPointerException. Only a
 * root holding all 27 reaches the private constructor, which copies each view into a final field,
 * alongside the root.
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
 * Has a private constructor, so the only route to an instance is bind, and every instance
 * therefore holds non-null views.
 */
public final class ActivityWallBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout; it is reachable only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field carries the name of the id bind found it under and is assigned once, in
     * the constructor. Holding the binding holds these views and, through the root, the whole
     * tree.
     */
    @NonNull
    public final Spinner application;

    @NonNull
    public final ImageView cabinimage;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final Spinner door1matreial;

    @NonNull
    public final TextView door1matreialt;

    @NonNull
    public final Spinner door2matreial;

    @NonNull
    public final TextView door2matreialt;

    @NonNull
    public final Spinner door3matreial;

    @NonNull
    public final TextView door3matreialt;

    @NonNull
    public final Spinner doorbadanematreial;

    /**
     * doorbadanematreialt, lensabtbaset and matreialt are TextViews that sit beside a Spinner or
     * EditText of a similar name. bind requires each one separately, so removing only the label
     * from the layout still makes bind throw.
     */
    @NonNull
    public final TextView doorbadanematreialt;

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

    /**
     * An EditText checked right after lenbase and before its t-suffixed TextView; that order
     * decides which id is reported when both are missing.
     */
    @NonNull
    public final EditText lensabtbase;

    @NonNull
    public final TextView lensabtbaset;

    @NonNull
    public final LinearLayout linearLayout2;

    /**
     * A Spinner looked up between linearLayout2 and matreialt; bind does not attach an adapter to
     * it or to any of the other Spinners.
     */
    @NonNull
    public final Spinner matreialsabtdoor;

    @NonNull
    public final TextView matreialt;

    @NonNull
    public final EditText numberbase;

    @NonNull
    public final EditText numbershelfbase;

    @NonNull
    public final TextView numbershelfbaset;

    @NonNull
    public final EditText omgbase;

    /**
     * bind only locates this list; callers must set a layout manager and an adapter before it can
     * display items.
     */
    @NonNull
    public final RecyclerView recyclerview88;

    @NonNull
    public final Button synsendconnect;

    /**
     * Takes views that bind has already checked and only assigns them; it repeats no null checks,
     * so it must not be made reachable from elsewhere without adding them.
     */
    private ActivityWallBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner application,
            @NonNull ImageView cabinimage, @NonNull CardView cardView, @NonNull Spinner door1matreial,
            @NonNull TextView door1matreialt, @NonNull Spinner door2matreial, @NonNull TextView door2matreialt,
            @NonNull Spinner door3matreial, @NonNull TextView door3matreialt, @NonNull Spinner doorbadanematreial,
            @NonNull TextView doorbadanematreialt, @NonNull EditText hieghtbase, @NonNull Button imageButton,
            @NonNull Spinner kind, @NonNull Button learnrecive, @NonNull EditText lenbase,
            @NonNull EditText lensabtbase, @NonNull TextView lensabtbaset, @NonNull LinearLayout linearLayout2,
            @NonNull Spinner matreialsabtdoor, @NonNull TextView matreialt, @NonNull EditText numberbase,
            @NonNull EditText numbershelfbase, @NonNull TextView numbershelfbaset, @NonNull EditText omgbase,
            @NonNull RecyclerView recyclerview88, @NonNull Button synsendconnect) {
        this.rootView = rootView;
        this.application = application;
        this.cabinimage = cabinimage;
        this.cardView = cardView;
        this.door1matreial = door1matreial;
        this.door1matreialt = door1matreialt;
        this.door2matreial = door2matreial;
        this.door2matreialt = door2matreialt;
        this.door3matreial = door3matreial;
        this.door3matreialt = door3matreialt;
        this.doorbadanematreial = doorbadanematreial;
        this.doorbadanematreialt = doorbadanematreialt;
        this.hieghtbase = hieghtbase;
        this.imageButton = imageButton;
        this.kind = kind;
        this.learnrecive = learnrecive;
        this.lenbase = lenbase;
        this.lensabtbase = lensabtbase;
        this.lensabtbaset = lensabtbaset;
        this.linearLayout2 = linearLayout2;
        this.matreialsabtdoor = matreialsabtdoor;
        this.matreialt = matreialt;
        this.numberbase = numberbase;
        this.numbershelfbase = numbershelfbase;
        this.numbershelfbaset = numbershelfbaset;
        this.omgbase = omgbase;
        this.recyclerview88 = recyclerview88;
        this.synsendconnect = synsendconnect;
    }

    /**
     * Returns the same root object on every call; that root is the view to pass to setContentView
     * or to add to a container.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attaching, so the root's layout_ attributes stay
     * unapplied until it is placed in a container.
     */
    @NonNull
    public static ActivityWallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to inflate only so the root's layout params match it, while attachToRoot stays
     * false so the returned view is the layout root, not parent. If attachToParent is true,
     * addView makes the root parent's last child. Passing a null parent with attachToParent true
     * throws NullPointerException at addView.
     */
    @NonNull
    public static ActivityWallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_wall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Any attaching has already happened, so if bind throws, the root remains inside parent.
        return bind(root);
    }

    /**
     * Finds each required view among rootView's descendants and either returns a full binding or
     * throws NullPointerException for the first absent id. A rootView that is not a
     * ConstraintLayout passes every lookup and then fails with ClassCastException at the cast.
     */
    @NonNull
    public static ActivityWallBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // id is set before every lookup, so breaking out leaves it at the id just tried. The
        // lookups follow field order, starting with application. If application and omgbase are
        // both missing, the message names application and omgbase is never searched for.
        missingId: {
            id = R.id.application;
            Spinner application = ViewBindings.findChildViewById(rootView, id);
            if (application == null) {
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

            id = R.id.doorbadanematreialt;
            TextView doorbadanematreialt = ViewBindings.findChildViewById(rootView, id);
            if (doorbadanematreialt == null) {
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

            id = R.id.lensabtbase;
            EditText lensabtbase = ViewBindings.findChildViewById(rootView, id);
            if (lensabtbase == null) {
                break missingId;
            }

            id = R.id.lensabtbaset;
            TextView lensabtbaset = ViewBindings.findChildViewById(rootView, id);
            if (lensabtbaset == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.matreialsabtdoor;
            Spinner matreialsabtdoor = ViewBindings.findChildViewById(rootView, id);
            if (matreialsabtdoor == null) {
                break missingId;
            }

            id = R.id.matreialt;
            TextView matreialt = ViewBindings.findChildViewById(rootView, id);
            if (matreialt == null) {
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

            id = R.id.recyclerview88;
            RecyclerView recyclerview88 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview88 == null) {
                break missingId;
            }

            id = R.id.synsendconnect;
            Button synsendconnect = ViewBindings.findChildViewById(rootView, id);
            if (synsendconnect == null) {
                break missingId;
            }

            // Runs only when every one of the 27 lookups found its view; the cast is the only
            // check that rootView is a ConstraintLayout.
            return new ActivityWallBinding((ConstraintLayout) rootView, application, cabinimage, cardView,
                    door1matreial, door1matreialt, door2matreial, door2matreialt, door3matreial, door3matreialt,
                    doorbadanematreial, doorbadanematreialt, hieghtbase, imageButton, kind, learnrecive, lenbase,
                    lensabtbase, lensabtbaset, linearLayout2, matreialsabtdoor, matreialt, numberbase,
                    numbershelfbase, numbershelfbaset, omgbase, recyclerview88, synsendconnect);
        }
        // Only a break reaches this line, so id is the failing id. getResourceName yields the
        // package:id/name form, for instance ending in id/application, which makes the message
        // name the view instead of a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports a layout that lacks one of the required views; callers of either inflate
        // overload see the same exception, because both end in bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
