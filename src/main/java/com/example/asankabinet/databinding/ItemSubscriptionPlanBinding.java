/*
 * Binds R.layout.item_subscription_plan, a LinearLayout root with a Button and two TextViews that
 * callers reach through final fields. inflate produces the tree and hands it to bind; bind
 * resolves plan_buy, plan_price and plan_title in that order and throws NullPointerException
 * naming the first id it cannot find, so it never returns a partly filled binding.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class ItemSubscriptionPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button planBuy;

  @NonNull
  public final TextView planPrice;

  @NonNull
  public final TextView planTitle;

  private ItemSubscriptionPlanBinding(@NonNull LinearLayout rootView, @NonNull Button planBuy,
      @NonNull TextView planPrice, @NonNull TextView planTitle) {
    this.rootView = rootView;
    this.planBuy = planBuy;
    this.planPrice = planPrice;
    this.planTitle = planTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Giving parent to the inflater lets the root get LayoutParams suited to that container; the
   * root is attached only through addView, which needs a non-null parent when attachToParent is
   * true.
   */
  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_subscription_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubscriptionPlanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so at the break it names the view just found missing;
    // for example, a layout lacking only plan_title passes the first two checks and reports
    // plan_title.
    missingId: {
      id = R.id.plan_buy;
      Button planBuy = ViewBindings.findChildViewById(rootView, id);
      if (planBuy == null) {
        break missingId;
      }

      id = R.id.plan_price;
      TextView planPrice = ViewBindings.findChildViewById(rootView, id);
      if (planPrice == null) {
        break missingId;
      }

      id = R.id.plan_title;
      TextView planTitle = ViewBindings.findChildViewById(rootView, id);
      if (planTitle == null) {
        break missingId;
      }

      // Only reached with all three views found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ItemSubscriptionPlanBinding((LinearLayout) rootView, planBuy, planPrice,
          planTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
