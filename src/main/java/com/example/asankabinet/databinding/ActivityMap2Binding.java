/*
 * Holds typed references to four EditText fields and one Button from the activity_map2 layout,
 * under a FrameLayout root. inflate creates the tree from that layout and hands it to bind. bind
 * resolves each child by ID in field order and throws on the first one it cannot find, so a
 * returned binding always has every field set.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Gapdas tarahi nasb shode dar activity_map2.xml baray rahati dastresi be view ha
 * va kam shodan ta'dad findViewById.
 */
public final class ActivityMap2Binding implements ViewBinding {
    /**
     * Not found by ID: it is the bound view itself, cast at construction and returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final EditText badaneedit;
    @NonNull
    public final Button buttoneditmap;
    @NonNull
    public final EditText doo1edit;
    @NonNull
    public final EditText doo2edit;
    @NonNull
    public final EditText nameprojectedit;

    /**
     * Private so instances come only from bind, after every lookup has succeeded.
     */
    private ActivityMap2Binding(@NonNull FrameLayout rootView, @NonNull EditText badaneedit,
            @NonNull Button buttoneditmap, @NonNull EditText doo1edit, @NonNull EditText doo2edit,
            @NonNull EditText nameprojectedit) {
        this.rootView = rootView;
        this.badaneedit = badaneedit;
        this.buttoneditmap = buttoneditmap;
        this.doo1edit = doo1edit;
        this.doo2edit = doo2edit;
        this.nameprojectedit = nameprojectedit;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMap2Binding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the caller must place getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMap2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params while attach stays false; when attachToParent is true,
        // the parent must be non-null for the addView below.
        View view = inflater.inflate(R.layout.activity_map2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static ActivityMap2Binding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so after a break it names the view that was not found.
        int id;

        missingId: {
            // The first null result ends the search; e.g. with doo1edit and doo2edit both absent,
            // the error names doo1edit only.
            id = R.id.badaneedit;
            EditText badaneedit = ViewBindings.findChildViewById(rootView, id);
            if (badaneedit == null) {
                break missingId;
            }

            id = R.id.buttoneditmap;
            Button buttoneditmap = ViewBindings.findChildViewById(rootView, id);
            if (buttoneditmap == null) {
                break missingId;
            }

            id = R.id.doo1edit;
            EditText doo1edit = ViewBindings.findChildViewById(rootView, id);
            if (doo1edit == null) {
                break missingId;
            }

            id = R.id.doo2edit;
            EditText doo2edit = ViewBindings.findChildViewById(rootView, id);
            if (doo2edit == null) {
                break missingId;
            }

            id = R.id.nameprojectedit;
            EditText nameprojectedit = ViewBindings.findChildViewById(rootView, id);
            if (nameprojectedit == null) {
                break missingId;
            }

            // The cast runs only after all lookups succeed, so a root that is not a FrameLayout
            // fails with ClassCastException.
            return new ActivityMap2Binding((FrameLayout) rootView, badaneedit, buttoneditmap, doo1edit, doo2edit,
                    nameprojectedit);
        }

        // getResourceName gives the package:type/entry name of the unresolved ID for the exception
        // text.
        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }
}
