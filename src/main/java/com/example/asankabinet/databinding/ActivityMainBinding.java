/*
 * Holds typed references to the views of the activity_main layout: buttons, a progress bar, text
 * views and, for code, number, pass and repeat, both a TextInputEditText field and a
 * TextInputLayout field. inflate creates the tree from that layout and passes it to bind. bind
 * casts the root to NestedScrollView, then resolves eighteen children by ID in a fixed order and
 * hands them all to the private constructor. A binding therefore exists only when every view was
 * found; otherwise bind throws an exception that names the first ID it could not find.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Gapdas tarahi nasb shode dar activity_main.xml baray rahati dastresi be view ha
 * va kam shodan ta'dad findViewById.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same object as authRoot: both come from casting the bound view. getRoot returns it.
     */
    @NonNull
    private final NestedScrollView rootView;
    /**
     * Not looked up by ID; it is the root view itself.
     */
    @NonNull
    public final NestedScrollView authRoot;
    @NonNull
    public final MaterialButton changeButton;
    /**
     * The edit text and its TextInputLayout sit in separate fields and are found independently, so
     * each must carry its own ID in the layout.
     */
    @NonNull
    public final TextInputEditText codeInput;
    @NonNull
    public final TextInputLayout codeLayout;
    @NonNull
    public final MaterialButton googleButton;
    @NonNull
    public final TextView loginError;
    @NonNull
    public final ProgressBar loginProgress;
    @NonNull
    public final MaterialButton nextButton;
    @NonNull
    public final TextInputEditText numberInput;
    @NonNull
    public final TextInputLayout numberLayout;
    @NonNull
    public final TextInputEditText passInput;
    @NonNull
    public final TextInputLayout passLayout;
    @NonNull
    public final MaterialButton recoverButton;
    @NonNull
    public final TextInputEditText repeatInput;
    @NonNull
    public final TextInputLayout repeatLayout;
    @NonNull
    public final MaterialButton resendButton;
    @NonNull
    public final TextView stageHelp;
    @NonNull
    public final TextView stageTitle;
    @NonNull
    public final TextView timerText;

    /**
     * Private, so bind is the only way in, and it passes the constructor only views it has
     * checked.
     */
    private ActivityMainBinding(@NonNull NestedScrollView rootView, @NonNull NestedScrollView authRoot,
            @NonNull MaterialButton changeButton, @NonNull TextInputEditText codeInput,
            @NonNull TextInputLayout codeLayout, @NonNull MaterialButton googleButton, @NonNull TextView loginError,
            @NonNull ProgressBar loginProgress, @NonNull MaterialButton nextButton,
            @NonNull TextInputEditText numberInput, @NonNull TextInputLayout numberLayout,
            @NonNull TextInputEditText passInput, @NonNull TextInputLayout passLayout,
            @NonNull MaterialButton recoverButton, @NonNull TextInputEditText repeatInput,
            @NonNull TextInputLayout repeatLayout, @NonNull MaterialButton resendButton, @NonNull TextView stageHelp,
            @NonNull TextView stageTitle, @NonNull TextView timerText) {
        this.rootView = rootView;
        this.authRoot = authRoot;
        this.changeButton = changeButton;
        this.codeInput = codeInput;
        this.codeLayout = codeLayout;
        this.googleButton = googleButton;
        this.loginError = loginError;
        this.loginProgress = loginProgress;
        this.nextButton = nextButton;
        this.numberInput = numberInput;
        this.numberLayout = numberLayout;
        this.passInput = passInput;
        this.passLayout = passLayout;
        this.recoverButton = recoverButton;
        this.repeatInput = repeatInput;
        this.repeatLayout = repeatLayout;
        this.resendButton = resendButton;
        this.stageHelp = stageHelp;
        this.stageTitle = stageTitle;
        this.timerText = timerText;
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the returned root has no container layout params until the
        // caller places it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given with attach false so its layout params apply while the view stays
        // detached; adding happens below only on request.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        // attachToParent true with a null parent fails at addView, so a parent is required in that
        // case.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup, so a break leaves the first unresolved ID in it for
        // the message.
        int id;

        missingId: {
            // The cast runs before any lookup. A root of another type throws ClassCastException
            // here, before any absent-view check runs.
            NestedScrollView authRoot = (NestedScrollView) rootView;

            // Lookups run in this order and the first one that returns null stops the rest; e.g.
            // if both nextButton and timerText are absent, only nextButton is reported.
            id = R.id.changeButton;
            MaterialButton changeButton = ViewBindings.findChildViewById(rootView, id);
            if (changeButton == null) {
                break missingId;
            }

            id = R.id.codeInput;
            TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.codeLayout;
            TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
            if (codeLayout == null) {
                break missingId;
            }

            id = R.id.googleButton;
            MaterialButton googleButton = ViewBindings.findChildViewById(rootView, id);
            if (googleButton == null) {
                break missingId;
            }

            id = R.id.loginError;
            TextView loginError = ViewBindings.findChildViewById(rootView, id);
            if (loginError == null) {
                break missingId;
            }

            id = R.id.loginProgress;
            ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
            if (loginProgress == null) {
                break missingId;
            }

            id = R.id.nextButton;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.numberInput;
            TextInputEditText numberInput = ViewBindings.findChildViewById(rootView, id);
            if (numberInput == null) {
                break missingId;
            }

            id = R.id.numberLayout;
            TextInputLayout numberLayout = ViewBindings.findChildViewById(rootView, id);
            if (numberLayout == null) {
                break missingId;
            }

            // The pass pair is checked input first, then layout, so an absent passInput is
            // reported even when passLayout is absent as well.
            id = R.id.passInput;
            TextInputEditText passInput = ViewBindings.findChildViewById(rootView, id);
            if (passInput == null) {
                break missingId;
            }

            id = R.id.passLayout;
            TextInputLayout passLayout = ViewBindings.findChildViewById(rootView, id);
            if (passLayout == null) {
                break missingId;
            }

            id = R.id.recoverButton;
            MaterialButton recoverButton = ViewBindings.findChildViewById(rootView, id);
            if (recoverButton == null) {
                break missingId;
            }

            id = R.id.repeatInput;
            TextInputEditText repeatInput = ViewBindings.findChildViewById(rootView, id);
            if (repeatInput == null) {
                break missingId;
            }

            id = R.id.repeatLayout;
            TextInputLayout repeatLayout = ViewBindings.findChildViewById(rootView, id);
            if (repeatLayout == null) {
                break missingId;
            }

            id = R.id.resendButton;
            MaterialButton resendButton = ViewBindings.findChildViewById(rootView, id);
            if (resendButton == null) {
                break missingId;
            }

            id = R.id.stageHelp;
            TextView stageHelp = ViewBindings.findChildViewById(rootView, id);
            if (stageHelp == null) {
                break missingId;
            }

            id = R.id.stageTitle;
            TextView stageTitle = ViewBindings.findChildViewById(rootView, id);
            if (stageTitle == null) {
                break missingId;
            }

            id = R.id.timerText;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            // The root is cast again here; it is the same object as authRoot, so rootView and
            // authRoot are equal references.
            return new ActivityMainBinding((NestedScrollView) rootView, authRoot, changeButton, codeInput, codeLayout,
                    googleButton, loginError, loginProgress, nextButton, numberInput, numberLayout, passInput, passLayout,
                    recoverButton, repeatInput, repeatLayout, resendButton, stageHelp, stageTitle, timerText);
        }

        // getResourceName turns the ID into its package:type/entry name, so the message ends,
        // e.g., in id/stageHelp.
        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }
}
