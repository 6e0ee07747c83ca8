/*
 * Binds the cut-master screen's inflated layout to typed, non-null view references, so callers
 * need no id lookups of their own. Either inflate method loads R.layout.activity_cut_master and
 * hands its root to bind, or a caller passes an already-inflated root to bind directly. bind finds
 * each required descendant by id and stops at the first one that is absent. Otherwise it builds
 * one immutable binding whose fields all point into that single view tree. The root must be a
 * NestedScrollView: getRoot returns it, and the cutmasterRoot field holds the same object.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.ui.CutSheetView;

/**
 * Every public field is final and set once by the private constructor, so a binding always
 * reflects the one view tree it was built from; references for a new tree need a new call to bind
 * or inflate.
 */
public final class ActivityCutMasterBinding implements ViewBinding {
  public final @NonNull TextView appearanceCutMetricReusable;

  public final @NonNull TextView appearanceCutMetricScrap;

  public final @NonNull TextView appearanceCutMetricSheets;

  public final @NonNull TextView appearanceCutMetricUsage;

  public final @NonNull LinearLayout appearanceCutMetrics;

  public final @NonNull TextView cutmasterAccessStatus;

  public final @NonNull AppCompatButton cutmasterBack;

  public final @NonNull AppCompatButton cutmasterBalanced;

  public final @NonNull AppCompatButton cutmasterCompare;

  public final @NonNull AppCompatButton cutmasterCutOrderOverlay;

  public final @NonNull AppCompatButton cutmasterEasy;

  public final @NonNull TextView cutmasterEmpty;

  public final @NonNull AppCompatButton cutmasterImprove;

  public final @NonNull TextView cutmasterImproveStatus;

  public final @NonNull EditText cutmasterKerf;

  public final @NonNull AppCompatButton cutmasterLabelPdf;

  public final @NonNull ProgressBar cutmasterLoading;

  public final @NonNull Button cutmasterMaterialBuy;

  public final @NonNull AppCompatButton cutmasterNext;

  public final @NonNull TextView cutmasterPage;

  public final @NonNull AppCompatButton cutmasterPanelSawExport;

  public final @NonNull AppCompatButton cutmasterParts;

  public final @NonNull AppCompatButton cutmasterPdf;

  public final @NonNull TextView cutmasterPieceInfo;

  public final @NonNull AppCompatButton cutmasterPreflight;

  public final @NonNull AppCompatButton cutmasterPrev;

  public final @NonNull TextView cutmasterRecommended;

  public final @NonNull TextView cutmasterResultDetail;

  /**
   * Holds the root passed to bind, after its cast to NestedScrollView, and is what getRoot
   * returns.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Same object as rootView, because bind fills it by casting the root rather than by an id
   * lookup.
   */
  public final @NonNull NestedScrollView cutmasterRoot;

  public final @NonNull TextView cutmasterSheetInfo;

  /**
   * Typed as the app's own CutSheetView, so the view with this id in the layout must be that class
   * or a subclass, or the assignment in bind fails with ClassCastException.
   */
  public final @NonNull CutSheetView cutmasterSheetView;

  public final @NonNull TextView cutmasterStats;

  public final @NonNull AppCompatButton cutmasterSteps;

  public final @NonNull AppCompatButton cutmasterSubscription;

  public final @NonNull TextView cutmasterSymbolLegend;

  public final @NonNull AppCompatButton cutmasterSymbolSettings;

  public final @NonNull TextView cutmasterTitle;

  public final @NonNull AppCompatButton cutmasterTrimSettings;

  public final @NonNull AppCompatButton cutmasterYield;

  /**
   * Private, so instances come only from bind, which calls this only after every lookup has been
   * checked for null; that check is what makes the non-null annotations hold.
   */
  private ActivityCutMasterBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView appearanceCutMetricReusable, @NonNull TextView appearanceCutMetricScrap,
      @NonNull TextView appearanceCutMetricSheets, @NonNull TextView appearanceCutMetricUsage,
      @NonNull LinearLayout appearanceCutMetrics, @NonNull TextView cutmasterAccessStatus,
      @NonNull AppCompatButton cutmasterBack, @NonNull AppCompatButton cutmasterBalanced,
      @NonNull AppCompatButton cutmasterCompare, @NonNull AppCompatButton cutmasterCutOrderOverlay,
      @NonNull AppCompatButton cutmasterEasy, @NonNull TextView cutmasterEmpty,
      @NonNull AppCompatButton cutmasterImprove, @NonNull TextView cutmasterImproveStatus,
      @NonNull EditText cutmasterKerf, @NonNull AppCompatButton cutmasterLabelPdf,
      @NonNull ProgressBar cutmasterLoading, @NonNull Button cutmasterMaterialBuy,
      @NonNull AppCompatButton cutmasterNext, @NonNull TextView cutmasterPage,
      @NonNull AppCompatButton cutmasterPanelSawExport, @NonNull AppCompatButton cutmasterParts,
      @NonNull AppCompatButton cutmasterPdf, @NonNull TextView cutmasterPieceInfo,
      @NonNull AppCompatButton cutmasterPreflight, @NonNull AppCompatButton cutmasterPrev,
      @NonNull TextView cutmasterRecommended, @NonNull TextView cutmasterResultDetail,
      @NonNull NestedScrollView cutmasterRoot, @NonNull TextView cutmasterSheetInfo,
      @NonNull CutSheetView cutmasterSheetView, @NonNull TextView cutmasterStats,
      @NonNull AppCompatButton cutmasterSteps, @NonNull AppCompatButton cutmasterSubscription,
      @NonNull TextView cutmasterSymbolLegend, @NonNull AppCompatButton cutmasterSymbolSettings,
      @NonNull TextView cutmasterTitle, @NonNull AppCompatButton cutmasterTrimSettings,
      @NonNull AppCompatButton cutmasterYield) {
    this.rootView = rootView;
    this.appearanceCutMetricReusable = appearanceCutMetricReusable;
    this.appearanceCutMetricScrap = appearanceCutMetricScrap;
    this.appearanceCutMetricSheets = appearanceCutMetricSheets;
    this.appearanceCutMetricUsage = appearanceCutMetricUsage;
    this.appearanceCutMetrics = appearanceCutMetrics;
    this.cutmasterAccessStatus = cutmasterAccessStatus;
    this.cutmasterBack = cutmasterBack;
    this.cutmasterBalanced = cutmasterBalanced;
    this.cutmasterCompare = cutmasterCompare;
    this.cutmasterCutOrderOverlay = cutmasterCutOrderOverlay;
    this.cutmasterEasy = cutmasterEasy;
    this.cutmasterEmpty = cutmasterEmpty;
    this.cutmasterImprove = cutmasterImprove;
    this.cutmasterImproveStatus = cutmasterImproveStatus;
    this.cutmasterKerf = cutmasterKerf;
    this.cutmasterLabelPdf = cutmasterLabelPdf;
    this.cutmasterLoading = cutmasterLoading;
    this.cutmasterMaterialBuy = cutmasterMaterialBuy;
    this.cutmasterNext = cutmasterNext;
    this.cutmasterPage = cutmasterPage;
    this.cutmasterPanelSawExport = cutmasterPanelSawExport;
    this.cutmasterParts = cutmasterParts;
    this.cutmasterPdf = cutmasterPdf;
    this.cutmasterPieceInfo = cutmasterPieceInfo;
    this.cutmasterPreflight = cutmasterPreflight;
    this.cutmasterPrev = cutmasterPrev;
    this.cutmasterRecommended = cutmasterRecommended;
    this.cutmasterResultDetail = cutmasterResultDetail;
    this.cutmasterRoot = cutmasterRoot;
    this.cutmasterSheetInfo = cutmasterSheetInfo;
    this.cutmasterSheetView = cutmasterSheetView;
    this.cutmasterStats = cutmasterStats;
    this.cutmasterSteps = cutmasterSteps;
    this.cutmasterSubscription = cutmasterSubscription;
    this.cutmasterSymbolLegend = cutmasterSymbolLegend;
    this.cutmasterSymbolSettings = cutmasterSymbolSettings;
    this.cutmasterTitle = cutmasterTitle;
    this.cutmasterTrimSettings = cutmasterTrimSettings;
    this.cutmasterYield = cutmasterYield;
  }

  /**
   * Returns the same instance on every call: the top of the tree that all the fields belong to.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Supplies no parent and no attaching, so the root comes back unattached, and the inflater has
   * no parent from which to build layout params for it.
   */
  @NonNull
  public static ActivityCutMasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it directly
   * below.
   */
  @NonNull
  public static ActivityCutMasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root rather than the
    // parent, which is what bind needs; passing parent still lets the inflater build layout params
    // that suit it.
    View root = inflater.inflate(R.layout.activity_cut_master, parent, false);
    if (attachToParent) {
      // Attaching after inflation, rather than inside inflate, keeps the return value the layout
      // root while the parent still receives it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view not found under rootView, or
   * ClassCastException if rootView is not a NestedScrollView or a found view is not of its field's
   * type.
   */
  @NonNull
  public static ActivityCutMasterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // Lookups run in a fixed order and the block is left at the first failure, so when several
    // views are missing, only the earliest one in this order is reported.
    missingId: {
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself, returning the first match in child order; if an id is used twice, the copy under
      // the earlier direct child wins.
      id = R.id.appearance_cut_metric_reusable;
      TextView appearanceCutMetricReusable = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMetricReusable == null) {
        break missingId;
      }

      id = R.id.appearance_cut_metric_scrap;
      TextView appearanceCutMetricScrap = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMetricScrap == null) {
        break missingId;
      }

      id = R.id.appearance_cut_metric_sheets;
      TextView appearanceCutMetricSheets = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMetricSheets == null) {
        break missingId;
      }

      id = R.id.appearance_cut_metric_usage;
      TextView appearanceCutMetricUsage = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMetricUsage == null) {
        break missingId;
      }

      id = R.id.appearance_cut_metrics;
      // Typed as LinearLayout, so the view with this id must be one; nothing here checks which
      // views it contains.
      LinearLayout appearanceCutMetrics = ViewBindings.findChildViewById(rootView, id);
      if (appearanceCutMetrics == null) {
        break missingId;
      }

      id = R.id.cutmaster_access_status;
      TextView cutmasterAccessStatus = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterAccessStatus == null) {
        break missingId;
      }

      id = R.id.cutmaster_back;
      AppCompatButton cutmasterBack = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterBack == null) {
        break missingId;
      }

      id = R.id.cutmaster_balanced;
      AppCompatButton cutmasterBalanced = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterBalanced == null) {
        break missingId;
      }

      id = R.id.cutmaster_compare;
      AppCompatButton cutmasterCompare = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterCompare == null) {
        break missingId;
      }

      id = R.id.cutmaster_cut_order_overlay;
      AppCompatButton cutmasterCutOrderOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterCutOrderOverlay == null) {
        break missingId;
      }

      id = R.id.cutmaster_easy;
      AppCompatButton cutmasterEasy = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterEasy == null) {
        break missingId;
      }

      id = R.id.cutmaster_empty;
      TextView cutmasterEmpty = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterEmpty == null) {
        break missingId;
      }

      id = R.id.cutmaster_improve;
      AppCompatButton cutmasterImprove = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterImprove == null) {
        break missingId;
      }

      id = R.id.cutmaster_improve_status;
      TextView cutmasterImproveStatus = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterImproveStatus == null) {
        break missingId;
      }

      id = R.id.cutmaster_kerf;
      // Example: a layout lacking cutmaster_kerf passes the fourteen lookups above, then breaks
      // out here with id set to R.id.cutmaster_kerf, and the thrown message ends with that id's
      // resource name.
      EditText cutmasterKerf = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterKerf == null) {
        break missingId;
      }

      id = R.id.cutmaster_label_pdf;
      AppCompatButton cutmasterLabelPdf = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterLabelPdf == null) {
        break missingId;
      }

      id = R.id.cutmaster_loading;
      ProgressBar cutmasterLoading = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterLoading == null) {
        break missingId;
      }

      id = R.id.cutmaster_material_buy;
      // Declared as a plain Button, unlike the AppCompatButton fields, so any Button subclass with
      // this id satisfies the lookup.
      Button cutmasterMaterialBuy = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterMaterialBuy == null) {
        break missingId;
      }

      id = R.id.cutmaster_next;
      AppCompatButton cutmasterNext = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterNext == null) {
        break missingId;
      }

      id = R.id.cutmaster_page;
      TextView cutmasterPage = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPage == null) {
        break missingId;
      }

      id = R.id.cutmaster_panel_saw_export;
      AppCompatButton cutmasterPanelSawExport = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPanelSawExport == null) {
        break missingId;
      }

      id = R.id.cutmaster_parts;
      AppCompatButton cutmasterParts = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterParts == null) {
        break missingId;
      }

      id = R.id.cutmaster_pdf;
      AppCompatButton cutmasterPdf = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPdf == null) {
        break missingId;
      }

      id = R.id.cutmaster_piece_info;
      TextView cutmasterPieceInfo = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPieceInfo == null) {
        break missingId;
      }

      id = R.id.cutmaster_preflight;
      AppCompatButton cutmasterPreflight = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPreflight == null) {
        break missingId;
      }

      id = R.id.cutmaster_prev;
      AppCompatButton cutmasterPrev = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterPrev == null) {
        break missingId;
      }

      id = R.id.cutmaster_recommended;
      TextView cutmasterRecommended = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterRecommended == null) {
        break missingId;
      }

      id = R.id.cutmaster_result_detail;
      TextView cutmasterResultDetail = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterResultDetail == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since the search covers only descendants; reached
      // only after every lookup above succeeds, the cast throws ClassCastException if the layout
      // root is not a NestedScrollView.
      NestedScrollView cutmasterRoot = (NestedScrollView) rootView;

      id = R.id.cutmaster_sheet_info;
      TextView cutmasterSheetInfo = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSheetInfo == null) {
        break missingId;
      }

      id = R.id.cutmaster_sheet_view;
      CutSheetView cutmasterSheetView = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSheetView == null) {
        break missingId;
      }

      id = R.id.cutmaster_stats;
      TextView cutmasterStats = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterStats == null) {
        break missingId;
      }

      id = R.id.cutmaster_steps;
      AppCompatButton cutmasterSteps = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSteps == null) {
        break missingId;
      }

      id = R.id.cutmaster_subscription;
      AppCompatButton cutmasterSubscription = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSubscription == null) {
        break missingId;
      }

      id = R.id.cutmaster_symbol_legend;
      TextView cutmasterSymbolLegend = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSymbolLegend == null) {
        break missingId;
      }

      id = R.id.cutmaster_symbol_settings;
      AppCompatButton cutmasterSymbolSettings = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterSymbolSettings == null) {
        break missingId;
      }

      id = R.id.cutmaster_title;
      TextView cutmasterTitle = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterTitle == null) {
        break missingId;
      }

      id = R.id.cutmaster_trim_settings;
      AppCompatButton cutmasterTrimSettings = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterTrimSettings == null) {
        break missingId;
      }

      id = R.id.cutmaster_yield;
      AppCompatButton cutmasterYield = ViewBindings.findChildViewById(rootView, id);
      if (cutmasterYield == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the first argument,
      // so rootView and cutmasterRoot end up as one object.
      return new ActivityCutMasterBinding((NestedScrollView) rootView, appearanceCutMetricReusable,
          appearanceCutMetricScrap, appearanceCutMetricSheets, appearanceCutMetricUsage,
          appearanceCutMetrics, cutmasterAccessStatus, cutmasterBack, cutmasterBalanced,
          cutmasterCompare, cutmasterCutOrderOverlay, cutmasterEasy, cutmasterEmpty,
          cutmasterImprove, cutmasterImproveStatus, cutmasterKerf, cutmasterLabelPdf,
          cutmasterLoading, cutmasterMaterialBuy, cutmasterNext, cutmasterPage,
          cutmasterPanelSawExport, cutmasterParts, cutmasterPdf, cutmasterPieceInfo,
          cutmasterPreflight, cutmasterPrev, cutmasterRecommended, cutmasterResultDetail,
          cutmasterRoot, cutmasterSheetInfo, cutmasterSheetView, cutmasterStats, cutmasterSteps,
          cutmasterSubscription, cutmasterSymbolLegend, cutmasterSymbolSettings, cutmasterTitle,
          cutmasterTrimSettings, cutmasterYield);
    }
    // Only a break reaches here, with id still set to the failed lookup; getResourceName gives it
    // in package:type/entry form for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
