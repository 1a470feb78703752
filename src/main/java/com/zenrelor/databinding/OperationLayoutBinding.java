/*
 * Holds typed references to the views of one operation row so callers can fill them without
 * repeated lookups. Either inflate overload builds the row from R.layout.operation_layout and
 * hands its root to bind. bind finds twenty-three child views by id, takes the root itself as a
 * LinearLayout, and passes everything to the private constructor. The binding stores references to
 * the live views, not copies, so changes made through its fields act on the displayed row. If any
 * required child is absent, bind throws before an instance exists, so a returned binding always
 * has every field set.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class OperationLayoutBinding implements ViewBinding {
  /**
   * The inflated root; bind also stores this same object in operationLinearLayout, so both names
   * refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alertStatusPOCDown;

  @NonNull
  public final ImageView alertStatusPOCNormal;

  @NonNull
  public final ImageView alertStatusPOCUp;

  /**
   * Found under the resource id delete_lay, the only child here whose id is spelled differently
   * from its field name.
   */
  @NonNull
  public final LinearLayout deleteLay;

  @NonNull
  public final ImageView openOperationAlertImageView;

  @NonNull
  public final TextView openOperationAverageRRR;

  @NonNull
  public final TextView openOperationCurrentRRR;

  @NonNull
  public final TextView openOperationElapsed;

  @NonNull
  public final TextView openOperationPipToStopLoss;

  @NonNull
  public final TextView openOperationPipToTakeProfit;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this always equals getRoot().
   */
  @NonNull
  public final LinearLayout operationLinearLayout;

  @NonNull
  public final ImageView operationMacroFlag1ImageView;

  @NonNull
  public final ImageView operationMacroFlag2ImageView;

  @NonNull
  public final ImageView operationMacroFlag3ImageView;

  @NonNull
  public final ImageView operationMacroFlag4ImageView;

  @NonNull
  public final TextView operationMacroTimeTextView;

  @NonNull
  public final ImageView positionRealImageView;

  @NonNull
  public final TextView positionSignalTextView;

  @NonNull
  public final ImageView positionSimulationImageView;

  @NonNull
  public final LinearLayout positionSimulationLinearLayout;

  @NonNull
  public final TextView positionTypeTextView;

  @NonNull
  public final TextView profitEurTextView;

  @NonNull
  public final TextView profitPipTextView;

  @NonNull
  public final TextView symbolTextView;

  /**
   * Private, so instances come only from bind, which has already rejected any null child; the
   * constructor stores the references without further checks.
   */
  private OperationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView alertStatusPOCDown, @NonNull ImageView alertStatusPOCNormal,
      @NonNull ImageView alertStatusPOCUp, @NonNull LinearLayout deleteLay,
      @NonNull ImageView openOperationAlertImageView, @NonNull TextView openOperationAverageRRR,
      @NonNull TextView openOperationCurrentRRR, @NonNull TextView openOperationElapsed,
      @NonNull TextView openOperationPipToStopLoss, @NonNull TextView openOperationPipToTakeProfit,
      @NonNull LinearLayout operationLinearLayout, @NonNull ImageView operationMacroFlag1ImageView,
      @NonNull ImageView operationMacroFlag2ImageView,
      @NonNull ImageView operationMacroFlag3ImageView,
      @NonNull ImageView operationMacroFlag4ImageView,
      @NonNull TextView operationMacroTimeTextView, @NonNull ImageView positionRealImageView,
      @NonNull TextView positionSignalTextView, @NonNull ImageView positionSimulationImageView,
      @NonNull LinearLayout positionSimulationLinearLayout, @NonNull TextView positionTypeTextView,
      @NonNull TextView profitEurTextView, @NonNull TextView profitPipTextView,
      @NonNull TextView symbolTextView) {
    this.rootView = rootView;
    this.alertStatusPOCDown = alertStatusPOCDown;
    this.alertStatusPOCNormal = alertStatusPOCNormal;
    this.alertStatusPOCUp = alertStatusPOCUp;
    this.deleteLay = deleteLay;
    this.openOperationAlertImageView = openOperationAlertImageView;
    this.openOperationAverageRRR = openOperationAverageRRR;
    this.openOperationCurrentRRR = openOperationCurrentRRR;
    this.openOperationElapsed = openOperationElapsed;
    this.openOperationPipToStopLoss = openOperationPipToStopLoss;
    this.openOperationPipToTakeProfit = openOperationPipToTakeProfit;
    this.operationLinearLayout = operationLinearLayout;
    this.operationMacroFlag1ImageView = operationMacroFlag1ImageView;
    this.operationMacroFlag2ImageView = operationMacroFlag2ImageView;
    this.operationMacroFlag3ImageView = operationMacroFlag3ImageView;
    this.operationMacroFlag4ImageView = operationMacroFlag4ImageView;
    this.operationMacroTimeTextView = operationMacroTimeTextView;
    this.positionRealImageView = positionRealImageView;
    this.positionSignalTextView = positionSignalTextView;
    this.positionSimulationImageView = positionSimulationImageView;
    this.positionSimulationLinearLayout = positionSimulationLinearLayout;
    this.positionTypeTextView = positionTypeTextView;
    this.profitEurTextView = profitEurTextView;
    this.profitPipTextView = profitPipTextView;
    this.symbolTextView = symbolTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the view to add to a container when inflate was called with attachToParent false.
    return rootView;
  }

  @NonNull
  public static OperationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is neither attached nor given layout params from
    // a container; the caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OperationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching. The call therefore returns the
    // row itself rather than the parent, and the parent is used only to build layout params. The
    // attach is done by the explicit addView below.
    View root = inflater.inflate(R.layout.operation_layout, parent, false);
    // A true attachToParent with a null parent makes parent.addView throw NullPointerException, so
    // the row is inflated but never bound.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child still throws even though the row has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static OperationLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Every lookup stores its id before searching, and the order of the blocks decides which id is
    // reported when several views are missing. For example, if delete_lay is absent, the three
    // alertStatus lookups succeed, id becomes R.id.delete_lay, and the break makes the exception
    // name that resource. Reaching the return inside the block skips the throw below.
    missingId: {
      id = R.id.alertStatusPOCDown;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself, and returns null when the root is not a ViewGroup. If several children hold the
      // same id, the match under the earliest child wins. A match of a different class throws
      // ClassCastException at this assignment rather than being reported as missing.
      ImageView alertStatusPOCDown = ViewBindings.findChildViewById(rootView, id);
      if (alertStatusPOCDown == null) {
        break missingId;
      }

      id = R.id.alertStatusPOCNormal;
      ImageView alertStatusPOCNormal = ViewBindings.findChildViewById(rootView, id);
      if (alertStatusPOCNormal == null) {
        break missingId;
      }

      id = R.id.alertStatusPOCUp;
      ImageView alertStatusPOCUp = ViewBindings.findChildViewById(rootView, id);
      if (alertStatusPOCUp == null) {
        break missingId;
      }

      id = R.id.delete_lay;
      LinearLayout deleteLay = ViewBindings.findChildViewById(rootView, id);
      if (deleteLay == null) {
        break missingId;
      }

      id = R.id.openOperationAlertImageView;
      ImageView openOperationAlertImageView = ViewBindings.findChildViewById(rootView, id);
      if (openOperationAlertImageView == null) {
        break missingId;
      }

      id = R.id.openOperationAverageRRR;
      TextView openOperationAverageRRR = ViewBindings.findChildViewById(rootView, id);
      if (openOperationAverageRRR == null) {
        break missingId;
      }

      id = R.id.openOperationCurrentRRR;
      TextView openOperationCurrentRRR = ViewBindings.findChildViewById(rootView, id);
      if (openOperationCurrentRRR == null) {
        break missingId;
      }

      id = R.id.openOperationElapsed;
      TextView openOperationElapsed = ViewBindings.findChildViewById(rootView, id);
      if (openOperationElapsed == null) {
        break missingId;
      }

      id = R.id.openOperationPipToStopLoss;
      TextView openOperationPipToStopLoss = ViewBindings.findChildViewById(rootView, id);
      if (openOperationPipToStopLoss == null) {
        break missingId;
      }

      id = R.id.openOperationPipToTakeProfit;
      TextView openOperationPipToTakeProfit = ViewBindings.findChildViewById(rootView, id);
      if (openOperationPipToTakeProfit == null) {
        break missingId;
      }

      // The root is cast here rather than looked up. A ViewGroup root that is not a LinearLayout
      // throws ClassCastException, but only after the ten lookups above have succeeded, so a
      // missing earlier child is reported first.
      LinearLayout operationLinearLayout = (LinearLayout) rootView;

      // Lookups by id resume after the root cast; these remaining blocks follow the same
      // break-on-null pattern.
      id = R.id.operationMacroFlag1ImageView;
      ImageView operationMacroFlag1ImageView = ViewBindings.findChildViewById(rootView, id);
      if (operationMacroFlag1ImageView == null) {
        break missingId;
      }

      id = R.id.operationMacroFlag2ImageView;
      ImageView operationMacroFlag2ImageView = ViewBindings.findChildViewById(rootView, id);
      if (operationMacroFlag2ImageView == null) {
        break missingId;
      }

      id = R.id.operationMacroFlag3ImageView;
      ImageView operationMacroFlag3ImageView = ViewBindings.findChildViewById(rootView, id);
      if (operationMacroFlag3ImageView == null) {
        break missingId;
      }

      id = R.id.operationMacroFlag4ImageView;
      ImageView operationMacroFlag4ImageView = ViewBindings.findChildViewById(rootView, id);
      if (operationMacroFlag4ImageView == null) {
        break missingId;
      }

      id = R.id.operationMacroTimeTextView;
      TextView operationMacroTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (operationMacroTimeTextView == null) {
        break missingId;
      }

      id = R.id.positionRealImageView;
      ImageView positionRealImageView = ViewBindings.findChildViewById(rootView, id);
      if (positionRealImageView == null) {
        break missingId;
      }

      id = R.id.positionSignalTextView;
      TextView positionSignalTextView = ViewBindings.findChildViewById(rootView, id);
      if (positionSignalTextView == null) {
        break missingId;
      }

      id = R.id.positionSimulationImageView;
      ImageView positionSimulationImageView = ViewBindings.findChildViewById(rootView, id);
      if (positionSimulationImageView == null) {
        break missingId;
      }

      id = R.id.positionSimulationLinearLayout;
      LinearLayout positionSimulationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (positionSimulationLinearLayout == null) {
        break missingId;
      }

      id = R.id.positionTypeTextView;
      TextView positionTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (positionTypeTextView == null) {
        break missingId;
      }

      id = R.id.profitEurTextView;
      TextView profitEurTextView = ViewBindings.findChildViewById(rootView, id);
      if (profitEurTextView == null) {
        break missingId;
      }

      id = R.id.profitPipTextView;
      TextView profitPipTextView = ViewBindings.findChildViewById(rootView, id);
      if (profitPipTextView == null) {
        break missingId;
      }

      id = R.id.symbolTextView;
      TextView symbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (symbolTextView == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field, so this field and
      // operationLinearLayout end up holding the same object.
      return new OperationLayoutBinding((LinearLayout) rootView, alertStatusPOCDown,
          alertStatusPOCNormal, alertStatusPOCUp, deleteLay, openOperationAlertImageView,
          openOperationAverageRRR, openOperationCurrentRRR, openOperationElapsed,
          openOperationPipToStopLoss, openOperationPipToTakeProfit, operationLinearLayout,
          operationMacroFlag1ImageView, operationMacroFlag2ImageView, operationMacroFlag3ImageView,
          operationMacroFlag4ImageView, operationMacroTimeTextView, positionRealImageView,
          positionSignalTextView, positionSimulationImageView, positionSimulationLinearLayout,
          positionTypeTextView, profitEurTextView, profitPipTextView, symbolTextView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form so the message names the view; a missing symbolTextView, for
    // example, gives a name ending in id/symbolTextView.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers of bind and inflate never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
