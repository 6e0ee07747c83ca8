/*
 * Binds the reciverecycle layout, whose root is a CardView rather than a LinearLayout. It holds
 * two AppCompatButtons, one ImageButton, one Spinner and four TextViews, with field names taken
 * from the snake_case ids, so btn_delete_receive becomes btnDeleteReceive. inflate builds the tree
 * and passes it to bind, which fills all eight fields or throws naming the first missing id.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

/**
 * Fields are final and set only through the private constructor, so a held instance always points
 * at the same views.
 */
public final class ReciverecycleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnDeleteReceive;

  @NonNull
  public final AppCompatButton btnOpenOrder;

  @NonNull
  public final AppCompatButton btnUpdateState;

  @NonNull
  public final Spinner spinnerState;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtKindBadge;

  @NonNull
  public final TextView txtProject;

  @NonNull
  public final TextView txtSender;

  private ReciverecycleBinding(@NonNull CardView rootView,
      @NonNull ImageButton btnDeleteReceive, @NonNull AppCompatButton btnOpenOrder,
      @NonNull AppCompatButton btnUpdateState, @NonNull Spinner spinnerState,
      @NonNull TextView txtDate, @NonNull TextView txtKindBadge, @NonNull TextView txtProject,
      @NonNull TextView txtSender) {
    this.rootView = rootView;
    this.btnDeleteReceive = btnDeleteReceive;
    this.btnOpenOrder = btnOpenOrder;
    this.btnUpdateState = btnUpdateState;
    this.spinnerState = spinnerState;
    this.txtDate = txtDate;
    this.txtKindBadge = txtKindBadge;
    this.txtProject = txtProject;
    this.txtSender = txtSender;
  }

  /**
   * Narrows getRoot to CardView, matching the cast in bind.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent for layout parameters; the caller attaches getRoot() where
   * needed.
   */
  @NonNull
  public static ReciverecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReciverecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the CardView root itself; attaching, if asked,
    // happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.reciverecycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CardView, or the final cast throws ClassCastException. Lookups run from
   * btn_delete_receive to txt_sender; with both btn_update_state and txt_date absent, only
   * btn_update_state is reported.
   */
  @NonNull
  public static ReciverecycleBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.btn_delete_receive;
      ImageButton btnDeleteReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteReceive == null) {
        break missingId;
      }

      id = R.id.btn_open_order;
      // Declared as AppCompatButton, so a view under this id that is a Button but not an
      // AppCompatButton fails the assignment with ClassCastException.
      AppCompatButton btnOpenOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenOrder == null) {
        break missingId;
      }

      id = R.id.btn_update_state;
      AppCompatButton btnUpdateState = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateState == null) {
        break missingId;
      }

      id = R.id.spinner_state;
      Spinner spinnerState = ViewBindings.findChildViewById(rootView, id);
      if (spinnerState == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_kind_badge;
      TextView txtKindBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtKindBadge == null) {
        break missingId;
      }

      id = R.id.txt_project;
      TextView txtProject = ViewBindings.findChildViewById(rootView, id);
      if (txtProject == null) {
        break missingId;
      }

      id = R.id.txt_sender;
      TextView txtSender = ViewBindings.findChildViewById(rootView, id);
      if (txtSender == null) {
        break missingId;
      }

      return new ReciverecycleBinding((CardView) rootView, btnDeleteReceive, btnOpenOrder,
          btnUpdateState, spinnerState, txtDate, txtKindBadge, txtProject, txtSender);
    }
    // id holds the last id attempted, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
