/*
 * Wraps the activity_start layout: a ConstraintLayout root holding TextViews, ImageViews, an
 * ImageButton, a Toolbar, a SwipeRefreshLayout, a ScrollView and several container layouts.
 * inflate builds the tree and passes it to bind. bind runs sixteen id lookups, casts the root, and
 * runs two more lookups. Only then does it call the private constructor with the root, passed
 * twice, and the eighteen found views. The first lookup that returns null stops the sequence, and
 * its id becomes the exception message, so callers get either a fully populated binding or an
 * exception.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appearanceBrand;

  @NonNull
  public final ImageView businessIntroBanner;

  @NonNull
  public final LinearLayout cabHomeTools;

  @NonNull
  public final LinearLayout cutt;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView homeConnectParvaz;

  @NonNull
  public final TextView homeNavCut;

  @NonNull
  public final TextView homeNavDesign;

  @NonNull
  public final TextView homeNavMarket;

  @NonNull
  public final TextView homeNavOrders;

  @NonNull
  public final TextView homeNavShowcase;

  @NonNull
  public final ImageButton homeOrderInbox;

  @NonNull
  public final SwipeRefreshLayout homeRefresh;

  @NonNull
  public final ScrollView homeShowcaseScroll;

  @NonNull
  public final LinearLayout marketContent;

  @NonNull
  public final LinearLayout openCabinetAi;

  /**
   * Same object as rootView, filled by casting rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout startRoot;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView workshopBadge;

  /**
   * Private and unchecked: bind is the only caller, and it passes rootView twice, once as the root
   * and once as startRoot.
   */
  private ActivityStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appearanceBrand, @NonNull ImageView businessIntroBanner,
      @NonNull LinearLayout cabHomeTools, @NonNull LinearLayout cutt, @NonNull FrameLayout frameLayout,
      @NonNull ImageView homeConnectParvaz, @NonNull TextView homeNavCut,
      @NonNull TextView homeNavDesign, @NonNull TextView homeNavMarket,
      @NonNull TextView homeNavOrders, @NonNull TextView homeNavShowcase,
      @NonNull ImageButton homeOrderInbox, @NonNull SwipeRefreshLayout homeRefresh,
      @NonNull ScrollView homeShowcaseScroll, @NonNull LinearLayout marketContent,
      @NonNull LinearLayout openCabinetAi, @NonNull ConstraintLayout startRoot,
      @NonNull Toolbar toolbar, @NonNull TextView workshopBadge) {
    this.rootView = rootView;
    this.appearanceBrand = appearanceBrand;
    this.businessIntroBanner = businessIntroBanner;
    this.cabHomeTools = cabHomeTools;
    this.cutt = cutt;
    this.frameLayout = frameLayout;
    this.homeConnectParvaz = homeConnectParvaz;
    this.homeNavCut = homeNavCut;
    this.homeNavDesign = homeNavDesign;
    this.homeNavMarket = homeNavMarket;
    this.homeNavOrders = homeNavOrders;
    this.homeNavShowcase = homeNavShowcase;
    this.homeOrderInbox = homeOrderInbox;
    this.homeRefresh = homeRefresh;
    this.homeShowcaseScroll = homeShowcaseScroll;
    this.marketContent = marketContent;
    this.openCabinetAi = openCabinetAi;
    this.startRoot = startRoot;
    this.toolbar = toolbar;
    this.workshopBadge = workshopBadge;
  }

  /**
   * Returns the top of the inflated tree; startRoot refers to the same instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no container layout params and is not attached.
   */
  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only uses parent for layout params; the
    // explicit addView below attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Lookups run in the same order as the fields, and a break from any of them skips all
    // remaining lookups and the constructor.
    missingId: {
      id = R.id.appearance_brand;
      // findChildViewById calls findViewById on each direct child, so a view is found at any depth
      // below the root, and the first child subtree containing the id wins.
      TextView appearanceBrand = ViewBindings.findChildViewById(rootView, id);
      if (appearanceBrand == null) {
        break missingId;
      }

      id = R.id.business_intro_banner;
      ImageView businessIntroBanner = ViewBindings.findChildViewById(rootView, id);
      if (businessIntroBanner == null) {
        break missingId;
      }

      id = R.id.cabHomeTools;
      LinearLayout cabHomeTools = ViewBindings.findChildViewById(rootView, id);
      if (cabHomeTools == null) {
        break missingId;
      }

      id = R.id.cutt;
      LinearLayout cutt = ViewBindings.findChildViewById(rootView, id);
      if (cutt == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.home_connect_parvaz;
      ImageView homeConnectParvaz = ViewBindings.findChildViewById(rootView, id);
      if (homeConnectParvaz == null) {
        break missingId;
      }

      id = R.id.home_nav_cut;
      TextView homeNavCut = ViewBindings.findChildViewById(rootView, id);
      if (homeNavCut == null) {
        break missingId;
      }

      id = R.id.home_nav_design;
      TextView homeNavDesign = ViewBindings.findChildViewById(rootView, id);
      if (homeNavDesign == null) {
        break missingId;
      }

      id = R.id.home_nav_market;
      TextView homeNavMarket = ViewBindings.findChildViewById(rootView, id);
      if (homeNavMarket == null) {
        break missingId;
      }

      id = R.id.home_nav_orders;
      TextView homeNavOrders = ViewBindings.findChildViewById(rootView, id);
      if (homeNavOrders == null) {
        break missingId;
      }

      id = R.id.home_nav_showcase;
      TextView homeNavShowcase = ViewBindings.findChildViewById(rootView, id);
      if (homeNavShowcase == null) {
        break missingId;
      }

      id = R.id.home_order_inbox;
      ImageButton homeOrderInbox = ViewBindings.findChildViewById(rootView, id);
      if (homeOrderInbox == null) {
        break missingId;
      }

      id = R.id.home_refresh;
      // The found view is cast to SwipeRefreshLayout at this assignment, so a view of another
      // class under this id throws ClassCastException instead of the missing-view message.
      SwipeRefreshLayout homeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (homeRefresh == null) {
        break missingId;
      }

      id = R.id.home_showcase_scroll;
      ScrollView homeShowcaseScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeShowcaseScroll == null) {
        break missingId;
      }

      id = R.id.market_content;
      LinearLayout marketContent = ViewBindings.findChildViewById(rootView, id);
      if (marketContent == null) {
        break missingId;
      }

      id = R.id.open_cabinet_ai;
      LinearLayout openCabinetAi = ViewBindings.findChildViewById(rootView, id);
      if (openCabinetAi == null) {
        break missingId;
      }

      // This cast comes after sixteen lookups, so a missing view among those is reported first,
      // and a root that is not a ConstraintLayout is only detected once all sixteen were found.
      ConstraintLayout startRoot = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.workshop_badge;
      TextView workshopBadge = ViewBindings.findChildViewById(rootView, id);
      if (workshopBadge == null) {
        break missingId;
      }

      // Only reached when all eighteen lookups returned non-null views.
      return new ActivityStartBinding((ConstraintLayout) rootView, appearanceBrand,
          businessIntroBanner, cabHomeTools, cutt, frameLayout, homeConnectParvaz, homeNavCut,
          homeNavDesign, homeNavMarket, homeNavOrders, homeNavShowcase, homeOrderInbox, homeRefresh,
          homeShowcaseScroll, marketContent, openCabinetAi, startRoot, toolbar, workshopBadge);
    }
    // Example: if the first eleven lookups succeed but home_order_inbox is absent, id is
    // R.id.home_order_inbox here, and later ids such as R.id.toolbar are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a missing id reaches this throw; a view of the wrong class, or a root that is not a
    // ConstraintLayout, surfaces instead as ClassCastException from the casts above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
