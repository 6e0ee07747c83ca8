/*
 * Holds typed references to the print-settings widgets of the dialog_cutmaster_print layout: one
 * Spinner, six CheckBoxes and a page-count TextView under a NestedScrollView root. The two inflate
 * methods build the tree from the layout resource and hand it to bind. bind locates each widget by
 * ID in a fixed order and constructs the binding only when none is missing. The fields are final
 * and public, so after binding, callers read and change widget state through them directly.
 */
package com.example.asankabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.asankabinet.R;

public final class DialogCutmasterPrintBinding implements ViewBinding {
  /**
   * Private root; getRoot() returns it typed as NestedScrollView, and it is the same object that
   * bind received.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Spinner printDensity;

  @NonNull
  public final CheckBox printMaps;

  @NonNull
  public final CheckBox printNumbers;

  @NonNull
  public final CheckBox printOffcuts;

  @NonNull
  public final TextView printPageCount;

  @NonNull
  public final CheckBox printParts;

  @NonNull
  public final CheckBox printSteps;

  @NonNull
  public final CheckBox printSummary;

  private DialogCutmasterPrintBinding(@NonNull NestedScrollView rootView,
      @NonNull Spinner printDensity, @NonNull CheckBox printMaps, @NonNull CheckBox printNumbers,
      @NonNull CheckBox printOffcuts, @NonNull TextView printPageCount, @NonNull CheckBox printParts,
      @NonNull CheckBox printSteps, @NonNull CheckBox printSummary) {
    this.rootView = rootView;
    this.printDensity = printDensity;
    this.printMaps = printMaps;
    this.printNumbers = printNumbers;
    this.printOffcuts = printOffcuts;
    this.printPageCount = printPageCount;
    this.printParts = printParts;
    this.printSteps = printSteps;
    this.printSummary = printSummary;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCutmasterPrintBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment, which leaves placing getRoot() to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCutmasterPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent, which
    // bind needs; parent still supplies layout parameters, and attaching is done afterwards with
    // addView.
    View root = inflater.inflate(R.layout.dialog_cutmaster_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCutmasterPrintBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a shared failure exit: id is updated before every lookup, so
    // breaking out leaves it pointing at the widget that was not found, for example print_offcuts
    // if the first three were present.
    missingId: {
      id = R.id.print_density;
      Spinner printDensity = ViewBindings.findChildViewById(rootView, id);
      if (printDensity == null) {
        break missingId;
      }

      id = R.id.print_maps;
      CheckBox printMaps = ViewBindings.findChildViewById(rootView, id);
      if (printMaps == null) {
        break missingId;
      }

      id = R.id.print_numbers;
      CheckBox printNumbers = ViewBindings.findChildViewById(rootView, id);
      if (printNumbers == null) {
        break missingId;
      }

      id = R.id.print_offcuts;
      CheckBox printOffcuts = ViewBindings.findChildViewById(rootView, id);
      if (printOffcuts == null) {
        break missingId;
      }

      id = R.id.print_page_count;
      TextView printPageCount = ViewBindings.findChildViewById(rootView, id);
      if (printPageCount == null) {
        break missingId;
      }

      id = R.id.print_parts;
      CheckBox printParts = ViewBindings.findChildViewById(rootView, id);
      if (printParts == null) {
        break missingId;
      }

      id = R.id.print_steps;
      CheckBox printSteps = ViewBindings.findChildViewById(rootView, id);
      if (printSteps == null) {
        break missingId;
      }

      id = R.id.print_summary;
      CheckBox printSummary = ViewBindings.findChildViewById(rootView, id);
      if (printSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a NestedScrollView, even though all
      // eight children were found.
      return new DialogCutmasterPrintBinding((NestedScrollView) rootView, printDensity, printMaps,
          printNumbers, printOffcuts, printPageCount, printParts, printSteps, printSummary);
    }
    // Reaching this line means some lookup returned null; the resource name of that ID goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
