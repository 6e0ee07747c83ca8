/*
 * Gives typed references to the nine required child views of the activity_cut2 layout, rooted in a
 * FrameLayout. inflate creates the tree from R.layout.activity_cut2, optionally adds it to a
 * parent, and passes the root to bind. bind finds each view by ID in a fixed order and either
 * builds the binding or throws, naming the first ID it could not find.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Instances exist only through bind, because the constructor is private.
 */
public final class ActivityCut2Binding implements ViewBinding {
    /**
     * The root passed to bind, cast to FrameLayout there. getRoot returns it unchanged.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field holds the view found under the R.id of the same name. bind has already
     * rejected null for every one.
     */
    @NonNull
    public final Button buttoneditcut;

    @NonNull
    public final EditText detaila;

    @NonNull
    public final Spinner dimansionsheeta;

    @NonNull
    public final EditText edgea;

    @NonNull
    public final EditText nameprojecta;

    @NonNull
    public final Spinner pishfereza;

    @NonNull
    public final EditText sheeta;

    @NonNull
    public final Spinner ticknessedgea;

    @NonNull
    public final Spinner ticknesssheeta;

    /**
     * Called only from bind after all nine lookups succeed. The parameter order must match the
     * argument order there.
     */
    private ActivityCut2Binding(@NonNull FrameLayout rootView, @NonNull Button buttoneditcut,
            @NonNull EditText detaila, @NonNull Spinner dimansionsheeta, @NonNull EditText edgea,
            @NonNull EditText nameprojecta, @NonNull Spinner pishfereza, @NonNull EditText sheeta,
            @NonNull Spinner ticknessedgea, @NonNull Spinner ticknesssheeta) {
        this.rootView = rootView;
        this.buttoneditcut = buttoneditcut;
        this.detaila = detaila;
        this.dimansionsheeta = dimansionsheeta;
        this.edgea = edgea;
        this.nameprojecta = nameprojecta;
        this.pishfereza = pishfereza;
        this.sheeta = sheeta;
        this.ticknessedgea = ticknessedgea;
        this.ticknesssheeta = ticknesssheeta;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout_ attributes get no parent to
     * apply them to.
     */
    @NonNull
    public static ActivityCut2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCut2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so LayoutInflater returns the inflated root itself. Passing true
        // would return the parent, which bind could not use.
        View root = inflater.inflate(R.layout.activity_cut2, parent, false);
        // Attaching, when requested, happens after inflation through addView, and the binding is
        // still built from the root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * For example, if only ticknessedgea is absent, the first seven lookups succeed. The eighth
     * returns null, and the exception reports the ticknessedgea ID without looking for
     * ticknesssheeta.
     */
    @NonNull
    public static ActivityCut2Binding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one leaves the block
        // and is reported by its resource name.
        int id;
        missingId: {
            // Assigning id before each lookup lets the code after the labelled block know which
            // view was missing.
            id = R.id.buttoneditcut;
            Button buttoneditcut = ViewBindings.findChildViewById(rootView, id);
            if (buttoneditcut == null) {
                break missingId;
            }

            id = R.id.detaila;
            EditText detaila = ViewBindings.findChildViewById(rootView, id);
            if (detaila == null) {
                break missingId;
            }

            id = R.id.dimansionsheeta;
            Spinner dimansionsheeta = ViewBindings.findChildViewById(rootView, id);
            if (dimansionsheeta == null) {
                break missingId;
            }

            id = R.id.edgea;
            EditText edgea = ViewBindings.findChildViewById(rootView, id);
            if (edgea == null) {
                break missingId;
            }

            id = R.id.nameprojecta;
            EditText nameprojecta = ViewBindings.findChildViewById(rootView, id);
            if (nameprojecta == null) {
                break missingId;
            }

            id = R.id.pishfereza;
            Spinner pishfereza = ViewBindings.findChildViewById(rootView, id);
            if (pishfereza == null) {
                break missingId;
            }

            id = R.id.sheeta;
            EditText sheeta = ViewBindings.findChildViewById(rootView, id);
            if (sheeta == null) {
                break missingId;
            }

            id = R.id.ticknessedgea;
            Spinner ticknessedgea = ViewBindings.findChildViewById(rootView, id);
            if (ticknessedgea == null) {
                break missingId;
            }

            id = R.id.ticknesssheeta;
            Spinner ticknesssheeta = ViewBindings.findChildViewById(rootView, id);
            if (ticknesssheeta == null) {
                break missingId;
            }

            // Reached only when every view was found. rootView must be a FrameLayout, or this cast
            // throws a ClassCastException.
            return new ActivityCut2Binding((FrameLayout) rootView, buttoneditcut, detaila, dimansionsheeta,
                    edgea, nameprojecta, pishfereza, sheeta, ticknessedgea, ticknesssheeta);
        }
        // Converts the numeric ID into its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing keeps the @NonNull return contract, so no partially filled binding is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
