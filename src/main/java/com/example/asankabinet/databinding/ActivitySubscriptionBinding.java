/*
 * Wraps the activity_subscription layout: a ScrollView root with TextViews, a ProgressBar and a
 * LinearLayout beneath it. The inflate overloads build the tree and pass it to bind. bind looks up
 * six children by id and casts the root partway through the sequence. It constructs the holder
 * only when every lookup succeeded; otherwise it throws with the first missing id.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView subscriptionBack;

  @NonNull
  public final TextView subscriptionChannel;

  @NonNull
  public final ProgressBar subscriptionLoading;

  @NonNull
  public final TextView subscriptionNote;

  @NonNull
  public final LinearLayout subscriptionPlans;

  @NonNull
  public final ScrollView subscriptionRoot;

  @NonNull
  public final TextView subscriptionStatus;

  /**
   * Private, so bind is its only caller; subscriptionRoot and rootView receive the same
   * ScrollView.
   */
  private ActivitySubscriptionBinding(@NonNull ScrollView rootView,
      @NonNull TextView subscriptionBack, @NonNull TextView subscriptionChannel,
      @NonNull ProgressBar subscriptionLoading, @NonNull TextView subscriptionNote,
      @NonNull LinearLayout subscriptionPlans, @NonNull ScrollView subscriptionRoot,
      @NonNull TextView subscriptionStatus) {
    this.rootView = rootView;
    this.subscriptionBack = subscriptionBack;
    this.subscriptionChannel = subscriptionChannel;
    this.subscriptionLoading = subscriptionLoading;
    this.subscriptionNote = subscriptionNote;
    this.subscriptionPlans = subscriptionPlans;
    this.subscriptionRoot = subscriptionRoot;
    this.subscriptionStatus = subscriptionStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for it without
    // attaching; the addView below attaches explicitly and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Every break leaves this block with id naming the failed lookup; on success, the return
    // inside exits first, so the code after the block never runs.
    missingId: {
      id = R.id.subscription_back;
      TextView subscriptionBack = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionBack == null) {
        break missingId;
      }

      id = R.id.subscription_channel;
      TextView subscriptionChannel = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionChannel == null) {
        break missingId;
      }

      id = R.id.subscription_loading;
      // The assignment casts to ProgressBar, so a view with this id of another class throws
      // ClassCastException instead of reaching the missing-view message.
      ProgressBar subscriptionLoading = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLoading == null) {
        break missingId;
      }

      id = R.id.subscription_note;
      TextView subscriptionNote = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNote == null) {
        break missingId;
      }

      id = R.id.subscription_plans;
      LinearLayout subscriptionPlans = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionPlans == null) {
        break missingId;
      }

      // A ScrollView holds at most one direct child, so every lookup in this method reaches its
      // view through that child; the root itself is never returned by findChildViewById and is
      // taken by cast here.
      ScrollView subscriptionRoot = (ScrollView) rootView;

      id = R.id.subscription_status;
      TextView subscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatus == null) {
        break missingId;
      }

      return new ActivitySubscriptionBinding((ScrollView) rootView, subscriptionBack,
          subscriptionChannel, subscriptionLoading, subscriptionNote, subscriptionPlans,
          subscriptionRoot, subscriptionStatus);
    }
    // Example: with the first four views present but subscription_plans absent, id equals
    // R.id.subscription_plans and subscription_status is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
