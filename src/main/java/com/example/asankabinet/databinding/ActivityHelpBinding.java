/*
 * Holds typed references to the views of the activity_help layout, reached by one of two paths:
 * inflate builds the view tree from the layout and hands it to bind, while bind accepts a tree
 * that is already inflated. bind resolves the required children by ID, in a fixed order, and
 * either returns a binding with every field set or throws, so callers can use the fields without
 * null checks.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Gapdas tarahi nasb shode dar activity_help.xml baray rahati dastresi be view ha
 * va kam shodan ta'dad findViewById.
 */
public final class ActivityHelpBinding implements ViewBinding {
    /**
     * Same object as helpRoot; it stays private and is exposed through getRoot, which returns the
     * concrete NestedScrollView type.
     */
    @NonNull
    private final NestedScrollView rootView;
    @NonNull
    public final AppCompatButton helpBack;
    @NonNull
    public final TextView helpIntro;
    @NonNull
    public final NestedScrollView helpRoot;
    @NonNull
    public final LinearLayout helpSections;
    @NonNull
    public final TextView helpTitle;

    private ActivityHelpBinding(@NonNull NestedScrollView rootView, @NonNull AppCompatButton helpBack,
            @NonNull TextView helpIntro, @NonNull NestedScrollView helpRoot, @NonNull LinearLayout helpSections,
            @NonNull TextView helpTitle) {
        this.rootView = rootView;
        this.helpBack = helpBack;
        this.helpIntro = helpIntro;
        this.helpRoot = helpRoot;
        this.helpSections = helpSections;
        this.helpTitle = helpTitle;
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed with attach set to false, so the inflater can derive layout params
        // from it without adding the view; adding is done by hand below.
        View view = inflater.inflate(R.layout.activity_help, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static ActivityHelpBinding bind(@NonNull View rootView) {
        int id;

        // id always holds the ID being looked up, so a break leaves the first absent view's ID in
        // it; e.g. if help_intro is not found, id is the help_intro ID at the throw.
        missingId: {
            id = R.id.help_back;
            AppCompatButton helpBack = ViewBindings.findChildViewById(rootView, id);
            if (helpBack == null) {
                break missingId;
            }

            id = R.id.help_intro;
            TextView helpIntro = ViewBindings.findChildViewById(rootView, id);
            if (helpIntro == null) {
                break missingId;
            }

            // Not a lookup: helpRoot is the root view itself, cast rather than searched for among
            // its descendants. A root of another type fails here with ClassCastException.
            NestedScrollView helpRoot = (NestedScrollView) rootView;

            id = R.id.help_sections;
            LinearLayout helpSections = ViewBindings.findChildViewById(rootView, id);
            if (helpSections == null) {
                break missingId;
            }

            id = R.id.help_title;
            TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
            if (helpTitle == null) {
                break missingId;
            }

            return new ActivityHelpBinding((NestedScrollView) rootView, helpBack, helpIntro, helpRoot, helpSections,
                    helpTitle);
        }

        // getResourceName turns the numeric ID into its package:type/entry name, so the message
        // reads, e.g., ending in id/help_title.
        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }
}
