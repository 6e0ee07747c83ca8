/*
 * Holds typed references to the sixteen child views of the activity_konji layout plus its
 * ConstraintLayout root. inflate produces the view tree from that layout and passes it to bind.
 * bind resolves each child by ID in the order the fields are declared, and the private constructor
 * stores them. The caller either gets a binding with every field set or an exception naming the
 * first ID not found, and the object keeps no other state and never changes after construction.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Gapdas tarahi nasb shode dar activity_konji.xml baray rahati dastresi be view ha
 * va kam shodan ta'dad findViewById.
 */
public final class ActivityKonjiBinding implements ViewBinding {
    /**
     * Obtained by casting the bound view rather than by lookup, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * The view fields are public and final, so activity code reads widgets directly; bind sets
     * them once and nothing reassigns them.
     */
    @NonNull
    public final ImageView cabinimage;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final Spinner doorkind;
    @NonNull
    public final EditText height;
    @NonNull
    public final Button imageButton;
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
    public final Button learnrecive;
    @NonNull
    public final LinearLayout linearLayout2;
    @NonNull
    public final EditText num;
    @NonNull
    public final EditText numbershelf;
    @NonNull
    public final RecyclerView recyclerview77;
    @NonNull
    public final Button synsendconnect;

    /**
     * Private, so a binding can only come from bind, which has already checked that each argument
     * was found.
     */
    private ActivityKonjiBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cabinimage,
            @NonNull CardView cardView, @NonNull Spinner doorkind, @NonNull EditText height,
            @NonNull Button imageButton, @NonNull Spinner kind, @NonNull EditText l1, @NonNull EditText l2,
            @NonNull EditText l3, @NonNull EditText l4, @NonNull Button learnrecive, @NonNull LinearLayout linearLayout2,
            @NonNull EditText num, @NonNull EditText numbershelf, @NonNull RecyclerView recyclerview77,
            @NonNull Button synsendconnect) {
        this.rootView = rootView;
        this.cabinimage = cabinimage;
        this.cardView = cardView;
        this.doorkind = doorkind;
        this.height = height;
        this.imageButton = imageButton;
        this.kind = kind;
        this.l1 = l1;
        this.l2 = l2;
        this.l3 = l3;
        this.l4 = l4;
        this.learnrecive = learnrecive;
        this.linearLayout2 = linearLayout2;
        this.num = num;
        this.numbershelf = numbershelf;
        this.recyclerview77 = recyclerview77;
        this.synsendconnect = synsendconnect;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout params from a container
     * and the caller has to place getRoot() itself.
     */
    @NonNull
    public static ActivityKonjiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityKonjiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attach false lets the inflater build layout params that suit
        // that parent while leaving the view detached.
        View view = inflater.inflate(R.layout.activity_konji, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static ActivityKonjiBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it names the view that failed.
        int id;

        missingId: {
            // Lookups follow the field order, so when several views are absent only the first in
            // this order is reported; e.g. with both doorkind and kind absent, the message names
            // doorkind.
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

            id = R.id.learnrecive;
            Button learnrecive = ViewBindings.findChildViewById(rootView, id);
            if (learnrecive == null) {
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

            // The root is cast only after every lookup has succeeded, so a root that is not a
            // ConstraintLayout fails with ClassCastException rather than the absent-view error.
            return new ActivityKonjiBinding((ConstraintLayout) rootView, cabinimage, cardView, doorkind, height,
                    imageButton, kind, l1, l2, l3, l4, learnrecive, linearLayout2, num, numbershelf, recyclerview77,
                    synsendconnect);
        }

        // getResourceName maps the numeric ID to its package:type/entry form, so the message names
        // the view by its layout ID.
        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }
}
