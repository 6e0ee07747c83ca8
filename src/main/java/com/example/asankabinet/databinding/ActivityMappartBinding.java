/*
 * Binds the activity_mappart layout to typed, final view fields so callers can reach its children
 * without repeated lookups. Either inflate overload inflates the layout and hands the root to
 * bind. bind finds each of the sixteen child views by ID under that root and passes them to the
 * private constructor, along with the root cast to ConstraintLayout. The first child that cannot
 * be found stops binding with a NullPointerException naming its resource, so a returned instance
 * always has every field set.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * Instances come only from bind, since the constructor is private. The fields are final and are
 * set once, at construction.
 */
public final class ActivityMappartBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to ConstraintLayout; getRoot returns it unchanged.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field holds the child whose R.id matches its name exactly, found in bind. None
     * is null once an instance exists, because bind throws before construction otherwise.
     */
    @NonNull
    public final CardView cardView;

    @NonNull
    public final CheckBox checkgaz;

    @NonNull
    public final CheckBox checkturn;

    @NonNull
    public final Button imageButton;

    @NonNull
    public final Button learnsend;

    @NonNull
    public final EditText len;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final Spinner mat;

    @NonNull
    public final EditText num;

    @NonNull
    public final RecyclerView recyclerview2;

    @NonNull
    public final Spinner sl1;

    @NonNull
    public final Spinner sl2;

    @NonNull
    public final Spinner sw1;

    @NonNull
    public final Spinner sw2;

    @NonNull
    public final Button synpartconnect;

    @NonNull
    public final EditText wid;

    /**
     * Only bind calls this, after every lookup has returned a non-null view, so the arguments are
     * stored as given without checks.
     */
    private ActivityMappartBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
            @NonNull CheckBox checkgaz, @NonNull CheckBox checkturn, @NonNull Button imageButton,
            @NonNull Button learnsend, @NonNull EditText len, @NonNull LinearLayout linearLayout2,
            @NonNull Spinner mat, @NonNull EditText num, @NonNull RecyclerView recyclerview2,
            @NonNull Spinner sl1, @NonNull Spinner sl2, @NonNull Spinner sw1, @NonNull Spinner sw2,
            @NonNull Button synpartconnect, @NonNull EditText wid) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.checkgaz = checkgaz;
        this.checkturn = checkturn;
        this.imageButton = imageButton;
        this.learnsend = learnsend;
        this.len = len;
        this.linearLayout2 = linearLayout2;
        this.mat = mat;
        this.num = num;
        this.recyclerview2 = recyclerview2;
        this.sl1 = sl1;
        this.sl2 = sl2;
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.synpartconnect = synpartconnect;
        this.wid = wid;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMappartBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the inflated root has no parent and its layout
        // parameters are not resolved against one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMappartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching is requested. The parent, if given,
        // still supplies layout parameters, and the inflater returns the new root itself rather
        // than the parent, which is the view bind needs.
        View root = inflater.inflate(R.layout.activity_mappart, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent; the root is added here by hand,
            // after inflation.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMappartBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its ID.
        int id;
        // A break out of this labelled block skips the return and lands on the error code below,
        // with id still holding the ID that was just looked up and not found.
        missingId: {
            id = R.id.cardView;
            // The view type comes from the variable's declared type. A child with this ID but of
            // an unrelated type therefore fails with ClassCastException here, not with the
            // missing-view message.
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.checkgaz;
            CheckBox checkgaz = ViewBindings.findChildViewById(rootView, id);
            if (checkgaz == null) {
                break missingId;
            }

            id = R.id.checkturn;
            CheckBox checkturn = ViewBindings.findChildViewById(rootView, id);
            if (checkturn == null) {
                break missingId;
            }

            id = R.id.imageButton;
            Button imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = R.id.learnsend;
            Button learnsend = ViewBindings.findChildViewById(rootView, id);
            if (learnsend == null) {
                break missingId;
            }

            id = R.id.len;
            EditText len = ViewBindings.findChildViewById(rootView, id);
            if (len == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.mat;
            Spinner mat = ViewBindings.findChildViewById(rootView, id);
            if (mat == null) {
                break missingId;
            }

            id = R.id.num;
            EditText num = ViewBindings.findChildViewById(rootView, id);
            if (num == null) {
                break missingId;
            }

            id = R.id.recyclerview2;
            RecyclerView recyclerview2 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview2 == null) {
                break missingId;
            }

            id = R.id.sl1;
            Spinner sl1 = ViewBindings.findChildViewById(rootView, id);
            if (sl1 == null) {
                break missingId;
            }

            id = R.id.sl2;
            Spinner sl2 = ViewBindings.findChildViewById(rootView, id);
            if (sl2 == null) {
                break missingId;
            }

            id = R.id.sw1;
            Spinner sw1 = ViewBindings.findChildViewById(rootView, id);
            if (sw1 == null) {
                break missingId;
            }

            id = R.id.sw2;
            Spinner sw2 = ViewBindings.findChildViewById(rootView, id);
            if (sw2 == null) {
                break missingId;
            }

            id = R.id.synpartconnect;
            Button synpartconnect = ViewBindings.findChildViewById(rootView, id);
            if (synpartconnect == null) {
                break missingId;
            }

            id = R.id.wid;
            EditText wid = ViewBindings.findChildViewById(rootView, id);
            if (wid == null) {
                break missingId;
            }

            // The root is cast only after all sixteen children are found, so a root that is not a
            // ConstraintLayout throws ClassCastException only when no child is missing.
            return new ActivityMappartBinding((ConstraintLayout) rootView, cardView, checkgaz,
                    checkturn, imageButton, learnsend, len, linearLayout2, mat, num, recyclerview2,
                    sl1, sl2, sw1, sw2, synpartconnect, wid);
        }
        // Turns the numeric ID into its resource name. For example, if checkgaz is absent, id was
        // set to R.id.checkgaz just before the break, so the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here rather than returning null keeps the non-null contract of bind and of
        // every field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
