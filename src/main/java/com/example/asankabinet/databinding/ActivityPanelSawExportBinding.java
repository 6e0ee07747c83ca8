/*
 * Binds the activity_panel_saw_export layout to typed, final view fields. Either inflate overload
 * inflates the layout and passes the root to bind. bind looks up twenty-seven child views by ID in
 * a fixed order, takes the root itself as a twenty-eighth field, and builds the instance through
 * the private constructor. Binding stops at the first child not found, throwing a
 * NullPointerException that names its resource, so any instance returned has every field non-null.
 * The root must be a NestedScrollView; it is cast twice, once partway through the lookups and once
 * when constructing.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Created only by bind, since the constructor is private. It holds no state beyond the view
 * references set once at construction.
 */
public final class ActivityPanelSawExportBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to NestedScrollView and returned by getRoot; panelExportRoot
     * refers to the same object.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Every public field other than panelExportRoot is filled from the R.id whose snake_case name
     * matches it, so this one comes from R.id.panel_export_add_column. The field names and the IDs
     * looked up in bind must stay in step.
     */
    @NonNull
    public final AppCompatButton panelExportAddColumn;

    @NonNull
    public final LinearLayout panelExportAdvanced;

    @NonNull
    public final AppCompatButton panelExportAdvancedToggle;

    @NonNull
    public final AppCompatButton panelExportBack;

    @NonNull
    public final CheckBox panelExportBom;

    @NonNull
    public final Spinner panelExportCharset;

    @NonNull
    public final LinearLayout panelExportColumns;

    @NonNull
    public final AppCompatButton panelExportCreate;

    @NonNull
    public final Spinner panelExportDecimal;

    @NonNull
    public final AppCompatButton panelExportDeleteProfile;

    @NonNull
    public final Spinner panelExportDelimiter;

    @NonNull
    public final Spinner panelExportFormat;

    @NonNull
    public final CheckBox panelExportHeader;

    @NonNull
    public final AppCompatButton panelExportImportSample;

    @NonNull
    public final ProgressBar panelExportLoading;

    @NonNull
    public final Spinner panelExportProfile;

    @NonNull
    public final TextView panelExportProfileNote;

    @NonNull
    public final TextView panelExportProject;

    @NonNull
    public final AppCompatButton panelExportQuickComplete;

    @NonNull
    public final AppCompatButton panelExportQuickParts;

    @NonNull
    public final CheckBox panelExportQuote;

    /**
     * Not looked up by ID: bind assigns the root view itself here, so this field and getRoot() are
     * the same object.
     */
    @NonNull
    public final NestedScrollView panelExportRoot;

    @NonNull
    public final AppCompatButton panelExportSaveProfile;

    @NonNull
    public final Spinner panelExportScope;

    @NonNull
    public final TextView panelExportStatus;

    @NonNull
    public final TextView panelExportSummary;

    @NonNull
    public final TextView panelExportTitle;

    @NonNull
    public final Spinner panelExportUnit;

    /**
     * Called only by bind, once all twenty-seven lookups have succeeded. The argument order
     * mirrors the field order, and rootView and panelExportRoot receive the same view.
     */
    private ActivityPanelSawExportBinding(@NonNull NestedScrollView rootView,
            @NonNull AppCompatButton panelExportAddColumn,
            @NonNull LinearLayout panelExportAdvanced,
            @NonNull AppCompatButton panelExportAdvancedToggle,
            @NonNull AppCompatButton panelExportBack, @NonNull CheckBox panelExportBom,
            @NonNull Spinner panelExportCharset, @NonNull LinearLayout panelExportColumns,
            @NonNull AppCompatButton panelExportCreate, @NonNull Spinner panelExportDecimal,
            @NonNull AppCompatButton panelExportDeleteProfile,
            @NonNull Spinner panelExportDelimiter, @NonNull Spinner panelExportFormat,
            @NonNull CheckBox panelExportHeader, @NonNull AppCompatButton panelExportImportSample,
            @NonNull ProgressBar panelExportLoading, @NonNull Spinner panelExportProfile,
            @NonNull TextView panelExportProfileNote, @NonNull TextView panelExportProject,
            @NonNull AppCompatButton panelExportQuickComplete,
            @NonNull AppCompatButton panelExportQuickParts, @NonNull CheckBox panelExportQuote,
            @NonNull NestedScrollView panelExportRoot,
            @NonNull AppCompatButton panelExportSaveProfile, @NonNull Spinner panelExportScope,
            @NonNull TextView panelExportStatus, @NonNull TextView panelExportSummary,
            @NonNull TextView panelExportTitle, @NonNull Spinner panelExportUnit) {
        this.rootView = rootView;
        this.panelExportAddColumn = panelExportAddColumn;
        this.panelExportAdvanced = panelExportAdvanced;
        this.panelExportAdvancedToggle = panelExportAdvancedToggle;
        this.panelExportBack = panelExportBack;
        this.panelExportBom = panelExportBom;
        this.panelExportCharset = panelExportCharset;
        this.panelExportColumns = panelExportColumns;
        this.panelExportCreate = panelExportCreate;
        this.panelExportDecimal = panelExportDecimal;
        this.panelExportDeleteProfile = panelExportDeleteProfile;
        this.panelExportDelimiter = panelExportDelimiter;
        this.panelExportFormat = panelExportFormat;
        this.panelExportHeader = panelExportHeader;
        this.panelExportImportSample = panelExportImportSample;
        this.panelExportLoading = panelExportLoading;
        this.panelExportProfile = panelExportProfile;
        this.panelExportProfileNote = panelExportProfileNote;
        this.panelExportProject = panelExportProject;
        this.panelExportQuickComplete = panelExportQuickComplete;
        this.panelExportQuickParts = panelExportQuickParts;
        this.panelExportQuote = panelExportQuote;
        this.panelExportRoot = panelExportRoot;
        this.panelExportSaveProfile = panelExportSaveProfile;
        this.panelExportScope = panelExportScope;
        this.panelExportStatus = panelExportStatus;
        this.panelExportSummary = panelExportSummary;
        this.panelExportTitle = panelExportTitle;
        this.panelExportUnit = panelExportUnit;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        // Satisfies ViewBinding; the returned view is also exposed as panelExportRoot.
        return rootView;
    }

    @NonNull
    public static ActivityPanelSawExportBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the root's layout parameters are not
        // resolved against any container until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPanelSawExportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true, so the inflater
        // returns the inflated root rather than the parent. The parent, if given, still supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.activity_panel_saw_export, parent, false);
        if (attachToParent) {
            // Attaching is done by hand after inflation, so a true attachToParent requires a
            // non-null parent.
            parent.addView(root);
        }
        // Whether the view is inflated here or elsewhere, it goes through the same lookups, and a
        // layout missing any required ID fails in bind.
        return bind(root);
    }

    @NonNull
    public static ActivityPanelSawExportBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its ID.
        int id;
        // Each break leaves the block with id set to the ID whose lookup returned null, and
        // control falls to the throw below. Reaching the return means all lookups succeeded.
        missingId: {
            id = R.id.panel_export_add_column;
            // Lookups run in alphabetical order of the ID names, and only the first failure is
            // reported. If both panel_export_bom and panel_export_unit are absent, id is
            // R.id.panel_export_bom at the break, so the message names that one. A child found
            // under the right ID but of another type fails with ClassCastException instead.
            AppCompatButton panelExportAddColumn = ViewBindings.findChildViewById(rootView, id);
            if (panelExportAddColumn == null) {
                break missingId;
            }

            id = R.id.panel_export_advanced;
            LinearLayout panelExportAdvanced = ViewBindings.findChildViewById(rootView, id);
            if (panelExportAdvanced == null) {
                break missingId;
            }

            id = R.id.panel_export_advanced_toggle;
            AppCompatButton panelExportAdvancedToggle = ViewBindings.findChildViewById(rootView, id);
            if (panelExportAdvancedToggle == null) {
                break missingId;
            }

            id = R.id.panel_export_back;
            AppCompatButton panelExportBack = ViewBindings.findChildViewById(rootView, id);
            if (panelExportBack == null) {
                break missingId;
            }

            id = R.id.panel_export_bom;
            CheckBox panelExportBom = ViewBindings.findChildViewById(rootView, id);
            if (panelExportBom == null) {
                break missingId;
            }

            id = R.id.panel_export_charset;
            Spinner panelExportCharset = ViewBindings.findChildViewById(rootView, id);
            if (panelExportCharset == null) {
                break missingId;
            }

            id = R.id.panel_export_columns;
            LinearLayout panelExportColumns = ViewBindings.findChildViewById(rootView, id);
            if (panelExportColumns == null) {
                break missingId;
            }

            id = R.id.panel_export_create;
            AppCompatButton panelExportCreate = ViewBindings.findChildViewById(rootView, id);
            if (panelExportCreate == null) {
                break missingId;
            }

            id = R.id.panel_export_decimal;
            Spinner panelExportDecimal = ViewBindings.findChildViewById(rootView, id);
            if (panelExportDecimal == null) {
                break missingId;
            }

            id = R.id.panel_export_delete_profile;
            AppCompatButton panelExportDeleteProfile = ViewBindings.findChildViewById(rootView, id);
            if (panelExportDeleteProfile == null) {
                break missingId;
            }

            id = R.id.panel_export_delimiter;
            Spinner panelExportDelimiter = ViewBindings.findChildViewById(rootView, id);
            if (panelExportDelimiter == null) {
                break missingId;
            }

            id = R.id.panel_export_format;
            Spinner panelExportFormat = ViewBindings.findChildViewById(rootView, id);
            if (panelExportFormat == null) {
                break missingId;
            }

            id = R.id.panel_export_header;
            CheckBox panelExportHeader = ViewBindings.findChildViewById(rootView, id);
            if (panelExportHeader == null) {
                break missingId;
            }

            id = R.id.panel_export_import_sample;
            AppCompatButton panelExportImportSample = ViewBindings.findChildViewById(rootView, id);
            if (panelExportImportSample == null) {
                break missingId;
            }

            id = R.id.panel_export_loading;
            ProgressBar panelExportLoading = ViewBindings.findChildViewById(rootView, id);
            if (panelExportLoading == null) {
                break missingId;
            }

            id = R.id.panel_export_profile;
            Spinner panelExportProfile = ViewBindings.findChildViewById(rootView, id);
            if (panelExportProfile == null) {
                break missingId;
            }

            id = R.id.panel_export_profile_note;
            TextView panelExportProfileNote = ViewBindings.findChildViewById(rootView, id);
            if (panelExportProfileNote == null) {
                break missingId;
            }

            id = R.id.panel_export_project;
            TextView panelExportProject = ViewBindings.findChildViewById(rootView, id);
            if (panelExportProject == null) {
                break missingId;
            }

            id = R.id.panel_export_quick_complete;
            AppCompatButton panelExportQuickComplete = ViewBindings.findChildViewById(rootView, id);
            if (panelExportQuickComplete == null) {
                break missingId;
            }

            id = R.id.panel_export_quick_parts;
            AppCompatButton panelExportQuickParts = ViewBindings.findChildViewById(rootView, id);
            if (panelExportQuickParts == null) {
                break missingId;
            }

            id = R.id.panel_export_quote;
            CheckBox panelExportQuote = ViewBindings.findChildViewById(rootView, id);
            if (panelExportQuote == null) {
                break missingId;
            }

            // The root itself is taken at this point in the order. If it is not a
            // NestedScrollView, a ClassCastException is thrown after the twenty-one lookups above
            // succeed, and it takes precedence over a missing view among the six below.
            NestedScrollView panelExportRoot = (NestedScrollView) rootView;

            id = R.id.panel_export_save_profile;
            AppCompatButton panelExportSaveProfile = ViewBindings.findChildViewById(rootView, id);
            if (panelExportSaveProfile == null) {
                break missingId;
            }

            id = R.id.panel_export_scope;
            Spinner panelExportScope = ViewBindings.findChildViewById(rootView, id);
            if (panelExportScope == null) {
                break missingId;
            }

            id = R.id.panel_export_status;
            TextView panelExportStatus = ViewBindings.findChildViewById(rootView, id);
            if (panelExportStatus == null) {
                break missingId;
            }

            id = R.id.panel_export_summary;
            TextView panelExportSummary = ViewBindings.findChildViewById(rootView, id);
            if (panelExportSummary == null) {
                break missingId;
            }

            id = R.id.panel_export_title;
            TextView panelExportTitle = ViewBindings.findChildViewById(rootView, id);
            if (panelExportTitle == null) {
                break missingId;
            }

            id = R.id.panel_export_unit;
            Spinner panelExportUnit = ViewBindings.findChildViewById(rootView, id);
            if (panelExportUnit == null) {
                break missingId;
            }

            // The root is cast again for the rootView parameter; the earlier cast has already
            // confirmed its type, so this one cannot fail.
            return new ActivityPanelSawExportBinding((NestedScrollView) rootView,
                    panelExportAddColumn, panelExportAdvanced, panelExportAdvancedToggle,
                    panelExportBack, panelExportBom, panelExportCharset, panelExportColumns,
                    panelExportCreate, panelExportDecimal, panelExportDeleteProfile,
                    panelExportDelimiter, panelExportFormat, panelExportHeader,
                    panelExportImportSample, panelExportLoading, panelExportProfile,
                    panelExportProfileNote, panelExportProject, panelExportQuickComplete,
                    panelExportQuickParts, panelExportQuote, panelExportRoot, panelExportSaveProfile,
                    panelExportScope, panelExportStatus, panelExportSummary, panelExportTitle,
                    panelExportUnit);
        }
        // id holds the ID of the lookup that broke out, and getResourceName turns it into a
        // readable name. The message then points at the exact layout entry, for example the one
        // for R.id.panel_export_scope if that child is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing loudly here rather than returning null is what lets every field be declared
        // non-null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
