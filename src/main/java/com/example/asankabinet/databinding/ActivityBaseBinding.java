/*
 * Gives typed, direct access to the views of the activity_base layout, so callers do not repeat
 * view lookups. An instance comes from inflate or bind. inflate builds the view tree from
 * R.layout.activity_base, optionally adds it to a parent, and hands the root to bind. bind
 * searches the root for each of the twenty-five child views by ID and builds the object only when
 * every one is found. Otherwise it throws, naming the first missing ID. All fields are final, so a
 * binding always refers to the same view tree it was built from.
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
 * Final, with a private constructor, so bind is the only place an instance is assembled.
 */
public final class ActivityBaseBinding implements ViewBinding {
    /**
     * The root that bind received, cast to ConstraintLayout there. getRoot returns this view.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This and every public field below hold a view found inside rootView under the R.id of the
     * same name. bind checks each for null before construction, so none is ever null here.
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
    public final EditText lensabtbase;

    @NonNull
    public final TextView lensabtbaset;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final Spinner matreialsabtdoor;

    @NonNull
    public final TextView matreialt;

    @NonNull
    public final EditText numberbase;

    @NonNull
    public final EditText numbershelfbase;

    @NonNull
    public final EditText omgbase;

    @NonNull
    public final RecyclerView recyclerview77;

    @NonNull
    public final Button synsendconnect;

    /**
     * Private, so the non-null guarantee on every field rests on bind, which calls this only after
     * all lookups succeed. The argument order must match the order bind passes them in.
     */
    private ActivityBaseBinding(@NonNull ConstraintLayout rootView, @NonNull Spinner application,
            @NonNull ImageView cabinimage, @NonNull CardView cardView, @NonNull Spinner door1matreial,
            @NonNull TextView door1matreialt, @NonNull Spinner door2matreial, @NonNull TextView door2matreialt,
            @NonNull Spinner door3matreial, @NonNull TextView door3matreialt, @NonNull Spinner doorbadanematreial,
            @NonNull EditText hieghtbase, @NonNull Button imageButton, @NonNull Spinner kind,
            @NonNull Button learnrecive, @NonNull EditText lenbase, @NonNull EditText lensabtbase,
            @NonNull TextView lensabtbaset, @NonNull LinearLayout linearLayout2,
            @NonNull Spinner matreialsabtdoor, @NonNull TextView matreialt, @NonNull EditText numberbase,
            @NonNull EditText numbershelfbase, @NonNull EditText omgbase,
            @NonNull RecyclerView recyclerview77, @NonNull Button synsendconnect) {
        // Plain assignment of references, so the binding shares the views with the live layout
        // rather than holding copies.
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
        this.omgbase = omgbase;
        this.recyclerview77 = recyclerview77;
        this.synsendconnect = synsendconnect;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers get the concrete root
     * type without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching. Because LayoutInflater then
     * has no parent, it cannot build layout params for the root, and the root's layout_ attributes
     * are not applied.
     */
    @NonNull
    public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, supplies layout params for the inflated root. Attaching is a
     * separate step controlled by attachToParent.
     */
    @NonNull
    public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is always passed here, because with true LayoutInflater would return the parent
        // instead of the inflated root, and bind needs the root itself.
        View root = inflater.inflate(R.layout.activity_base, parent, false);
        // When attachToParent is true, the root is added to parent as its last child. The result
        // of bind is still built from the root, not from the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * If rootView holds every view except the one with R.id.kind, the lookups for application
     * through imageButton succeed. kind then comes back null, the block is left, and the exception
     * names that kind ID. The lookups that follow are not attempted.
     */
    @NonNull
    public static ActivityBaseBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one leaves the block
        // and is reported by its resource name.
        int id;
        missingId: {
            // id is set before each lookup, so after a break it still holds the ID of the view
            // that was not found.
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

            // A missing container is treated the same as a missing input view: each of the
            // twenty-five IDs is required.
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

            id = R.id.omgbase;
            EditText omgbase = ViewBindings.findChildViewById(rootView, id);
            if (omgbase == null) {
                break missingId;
            }

            id = R.id.recyclerview77;
            RecyclerView recyclerview77 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview77 == null) {
                break missingId;
            }

            id = R.id.synsendconnect;
            Button synsendconnect = ViewBindings.findChildViewById(rootView, id);
            if (synsendconnect == null) {
                break missingId;
            }

            // Reached only when all twenty-five lookups returned views. The cast requires rootView
            // to be a ConstraintLayout; any other root type fails here with a ClassCastException.
            return new ActivityBaseBinding((ConstraintLayout) rootView, application, cabinimage, cardView,
                    door1matreial, door1matreialt, door2matreial, door2matreialt, door3matreial, door3matreialt,
                    doorbadanematreial, hieghtbase, imageButton, kind, learnrecive, lenbase, lensabtbase,
                    lensabtbaset, linearLayout2, matreialsabtdoor, matreialt, numberbase, numbershelfbase,
                    omgbase, recyclerview77, synsendconnect);
        }
        // getResourceName turns the numeric ID into its package:type/entry name, so the message
        // names the view rather than giving a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here keeps the method's @NonNull return contract, so callers never receive a
        // half-filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
