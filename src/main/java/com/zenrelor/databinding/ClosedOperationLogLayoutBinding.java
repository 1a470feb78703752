/*
 * Inflates or binds the closed-operation log layout, finds 25 of its child views by id and exposes
 * them, with the root, as non-null public fields. Both inflate methods end in bind. bind is the
 * only caller of the private constructor, so a binding exists only after every lookup has
 * succeeded. If a lookup fails, bind throws a NullPointerException naming the first missing id in
 * lookup order. The root must be a LinearLayout, and it is handed out twice: through getRoot and
 * through operationDetailLinearLayout.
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

/**
 * Holds plain references to views that the layout owns. Callers read and change those views
 * through the public fields. The class itself never edits a view after construction.
 */
public final class ClosedOperationLogLayoutBinding implements ViewBinding {
  /**
   * Same object as operationDetailLinearLayout, because bind passes the one root cast to
   * LinearLayout for both arguments.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView operationDetailAction;

  /**
   * The LinearLayout fields here are found by id like the text views. Nothing in this class ties a
   * text view to a particular container, so the layout file decides which view sits inside which.
   */
  @NonNull
  public final LinearLayout operationDetailActionChangeMinProfitDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionChangeMinProfitMinProfit;

  @NonNull
  public final TextView operationDetailActionChangeMinProfitPartialClosurePercentage;

  @NonNull
  public final LinearLayout operationDetailActionChangeStopLossDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionChangeStopLossStopLoss;

  @NonNull
  public final LinearLayout operationDetailActionChangeTakeProfitDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionChangeTakeProfitTakeProfit;

  @NonNull
  public final TextView operationDetailActionCloseClosePrice;

  @NonNull
  public final LinearLayout operationDetailActionCloseDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionCloseProfit;

  @NonNull
  public final LinearLayout operationDetailActionOpenDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionOpenMinProfit;

  @NonNull
  public final TextView operationDetailActionOpenOpenPrice;

  @NonNull
  public final TextView operationDetailActionOpenStopLoss;

  @NonNull
  public final TextView operationDetailActionOpenTakeProfit;

  @NonNull
  public final TextView operationDetailActionOpenVolume;

  @NonNull
  public final TextView operationDetailActionPartialCloseClosePrice;

  @NonNull
  public final LinearLayout operationDetailActionPartialCloseDataLinearLayout;

  @NonNull
  public final TextView operationDetailActionPartialCloseProfit;

  @NonNull
  public final TextView operationDetailActionPartialCloseVolume;

  @NonNull
  public final TextView operationDetailDateTime;

  /**
   * Unlike every other field this one is not looked up by id: it is the root view itself. Changing
   * its visibility or children changes what getRoot returns.
   */
  @NonNull
  public final LinearLayout operationDetailLinearLayout;

  @NonNull
  public final TextView operationDetailSignal;

  /**
   * Typed as ImageView, so the view under this id in the layout must be an ImageView or an
   * ImageView subclass for binding to work.
   */
  @NonNull
  public final ImageView operationDetailSimulationReal;

  @NonNull
  public final TextView operationDetailTicket;

  private ClosedOperationLogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView operationDetailAction,
      @NonNull LinearLayout operationDetailActionChangeMinProfitDataLinearLayout,
      @NonNull TextView operationDetailActionChangeMinProfitMinProfit,
      @NonNull TextView operationDetailActionChangeMinProfitPartialClosurePercentage,
      @NonNull LinearLayout operationDetailActionChangeStopLossDataLinearLayout,
      @NonNull TextView operationDetailActionChangeStopLossStopLoss,
      @NonNull LinearLayout operationDetailActionChangeTakeProfitDataLinearLayout,
      @NonNull TextView operationDetailActionChangeTakeProfitTakeProfit,
      @NonNull TextView operationDetailActionCloseClosePrice,
      @NonNull LinearLayout operationDetailActionCloseDataLinearLayout,
      @NonNull TextView operationDetailActionCloseProfit,
      @NonNull LinearLayout operationDetailActionOpenDataLinearLayout,
      @NonNull TextView operationDetailActionOpenMinProfit,
      @NonNull TextView operationDetailActionOpenOpenPrice,
      @NonNull TextView operationDetailActionOpenStopLoss,
      @NonNull TextView operationDetailActionOpenTakeProfit,
      @NonNull TextView operationDetailActionOpenVolume,
      @NonNull TextView operationDetailActionPartialCloseClosePrice,
      @NonNull LinearLayout operationDetailActionPartialCloseDataLinearLayout,
      @NonNull TextView operationDetailActionPartialCloseProfit,
      @NonNull TextView operationDetailActionPartialCloseVolume,
      @NonNull TextView operationDetailDateTime, @NonNull LinearLayout operationDetailLinearLayout,
      @NonNull TextView operationDetailSignal, @NonNull ImageView operationDetailSimulationReal,
      @NonNull TextView operationDetailTicket) {
    // Only stores references. No view is searched, copied or modified here, so the order of these
    // assignments does not matter.
    this.rootView = rootView;
    this.operationDetailAction = operationDetailAction;
    this.operationDetailActionChangeMinProfitDataLinearLayout = operationDetailActionChangeMinProfitDataLinearLayout;
    this.operationDetailActionChangeMinProfitMinProfit = operationDetailActionChangeMinProfitMinProfit;
    this.operationDetailActionChangeMinProfitPartialClosurePercentage = operationDetailActionChangeMinProfitPartialClosurePercentage;
    this.operationDetailActionChangeStopLossDataLinearLayout = operationDetailActionChangeStopLossDataLinearLayout;
    this.operationDetailActionChangeStopLossStopLoss = operationDetailActionChangeStopLossStopLoss;
    this.operationDetailActionChangeTakeProfitDataLinearLayout = operationDetailActionChangeTakeProfitDataLinearLayout;
    this.operationDetailActionChangeTakeProfitTakeProfit = operationDetailActionChangeTakeProfitTakeProfit;
    this.operationDetailActionCloseClosePrice = operationDetailActionCloseClosePrice;
    this.operationDetailActionCloseDataLinearLayout = operationDetailActionCloseDataLinearLayout;
    this.operationDetailActionCloseProfit = operationDetailActionCloseProfit;
    this.operationDetailActionOpenDataLinearLayout = operationDetailActionOpenDataLinearLayout;
    this.operationDetailActionOpenMinProfit = operationDetailActionOpenMinProfit;
    this.operationDetailActionOpenOpenPrice = operationDetailActionOpenOpenPrice;
    this.operationDetailActionOpenStopLoss = operationDetailActionOpenStopLoss;
    this.operationDetailActionOpenTakeProfit = operationDetailActionOpenTakeProfit;
    this.operationDetailActionOpenVolume = operationDetailActionOpenVolume;
    this.operationDetailActionPartialCloseClosePrice = operationDetailActionPartialCloseClosePrice;
    this.operationDetailActionPartialCloseDataLinearLayout = operationDetailActionPartialCloseDataLinearLayout;
    this.operationDetailActionPartialCloseProfit = operationDetailActionPartialCloseProfit;
    this.operationDetailActionPartialCloseVolume = operationDetailActionPartialCloseVolume;
    this.operationDetailDateTime = operationDetailDateTime;
    this.operationDetailLinearLayout = operationDetailLinearLayout;
    this.operationDetailSignal = operationDetailSignal;
    this.operationDetailSimulationReal = operationDetailSimulationReal;
    this.operationDetailTicket = operationDetailTicket;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received. After inflate with attachToParent true, this is
    // the inflated view, not the parent.
    return rootView;
  }

  @NonNull
  public static ClosedOperationLogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflater has no parent to build LayoutParams from, so the
    // root's layout_width and layout_height attributes are not applied until the caller adds the
    // view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClosedOperationLogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater uses parent only to create matching
    // LayoutParams. With true it would return the parent instead of the inflated root, and bind
    // would then cast the wrong view.
    View root = inflater.inflate(R.layout.closed_operation_log_layout, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView. The view is
    // inflated before that happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached. If a required child is missing, the exception is
    // thrown while the root is already inside parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree has the expected ids, including one inflated elsewhere. Each
   * id is searched below rootView, and the root itself supplies operationDetailLinearLayout.
   */
  @NonNull
  public static ClosedOperationLogLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id is set before each search, so after a break it still holds the id that failed, and the
      // code after the block can name it.
      id = R.id.operationDetailAction;
      TextView operationDetailAction = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailAction == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeMinProfitDataLinearLayout;
      LinearLayout operationDetailActionChangeMinProfitDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeMinProfitDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeMinProfitMinProfit;
      TextView operationDetailActionChangeMinProfitMinProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeMinProfitMinProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeMinProfitPartialClosurePercentage;
      TextView operationDetailActionChangeMinProfitPartialClosurePercentage = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeMinProfitPartialClosurePercentage == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeStopLossDataLinearLayout;
      LinearLayout operationDetailActionChangeStopLossDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeStopLossDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeStopLossStopLoss;
      TextView operationDetailActionChangeStopLossStopLoss = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeStopLossStopLoss == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeTakeProfitDataLinearLayout;
      LinearLayout operationDetailActionChangeTakeProfitDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeTakeProfitDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionChangeTakeProfitTakeProfit;
      TextView operationDetailActionChangeTakeProfitTakeProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionChangeTakeProfitTakeProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionCloseClosePrice;
      TextView operationDetailActionCloseClosePrice = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionCloseClosePrice == null) {
        break missingId;
      }

      id = R.id.operationDetailActionCloseDataLinearLayout;
      LinearLayout operationDetailActionCloseDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionCloseDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionCloseProfit;
      TextView operationDetailActionCloseProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionCloseProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenDataLinearLayout;
      LinearLayout operationDetailActionOpenDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenMinProfit;
      TextView operationDetailActionOpenMinProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenMinProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenOpenPrice;
      TextView operationDetailActionOpenOpenPrice = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenOpenPrice == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenStopLoss;
      TextView operationDetailActionOpenStopLoss = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenStopLoss == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenTakeProfit;
      TextView operationDetailActionOpenTakeProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenTakeProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionOpenVolume;
      TextView operationDetailActionOpenVolume = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionOpenVolume == null) {
        break missingId;
      }

      id = R.id.operationDetailActionPartialCloseClosePrice;
      TextView operationDetailActionPartialCloseClosePrice = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionPartialCloseClosePrice == null) {
        break missingId;
      }

      id = R.id.operationDetailActionPartialCloseDataLinearLayout;
      LinearLayout operationDetailActionPartialCloseDataLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionPartialCloseDataLinearLayout == null) {
        break missingId;
      }

      id = R.id.operationDetailActionPartialCloseProfit;
      TextView operationDetailActionPartialCloseProfit = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionPartialCloseProfit == null) {
        break missingId;
      }

      id = R.id.operationDetailActionPartialCloseVolume;
      TextView operationDetailActionPartialCloseVolume = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailActionPartialCloseVolume == null) {
        break missingId;
      }

      id = R.id.operationDetailDateTime;
      TextView operationDetailDateTime = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailDateTime == null) {
        break missingId;
      }

      // The cast sits between the DateTime and Signal lookups. A root that is not a LinearLayout
      // throws ClassCastException here, but only after the 22 earlier lookups have all succeeded;
      // otherwise the missing-id exception wins.
      LinearLayout operationDetailLinearLayout = (LinearLayout) rootView;

      id = R.id.operationDetailSignal;
      TextView operationDetailSignal = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailSignal == null) {
        break missingId;
      }

      id = R.id.operationDetailSimulationReal;
      ImageView operationDetailSimulationReal = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailSimulationReal == null) {
        break missingId;
      }

      id = R.id.operationDetailTicket;
      TextView operationDetailTicket = ViewBindings.findChildViewById(rootView, id);
      if (operationDetailTicket == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null views. This is the single place a
      // binding is created.
      return new ClosedOperationLogLayoutBinding((LinearLayout) rootView, operationDetailAction,
          operationDetailActionChangeMinProfitDataLinearLayout,
          operationDetailActionChangeMinProfitMinProfit,
          operationDetailActionChangeMinProfitPartialClosurePercentage,
          operationDetailActionChangeStopLossDataLinearLayout,
          operationDetailActionChangeStopLossStopLoss,
          operationDetailActionChangeTakeProfitDataLinearLayout,
          operationDetailActionChangeTakeProfitTakeProfit, operationDetailActionCloseClosePrice,
          operationDetailActionCloseDataLinearLayout, operationDetailActionCloseProfit,
          operationDetailActionOpenDataLinearLayout, operationDetailActionOpenMinProfit,
          operationDetailActionOpenOpenPrice, operationDetailActionOpenStopLoss,
          operationDetailActionOpenTakeProfit, operationDetailActionOpenVolume,
          operationDetailActionPartialCloseClosePrice,
          operationDetailActionPartialCloseDataLinearLayout, operationDetailActionPartialCloseProfit,
          operationDetailActionPartialCloseVolume, operationDetailDateTime,
          operationDetailLinearLayout, operationDetailSignal, operationDetailSimulationReal,
          operationDetailTicket);
    }
    // Reached only through a break, with id holding the failing lookup. For example, if both
    // operationDetailSignal and operationDetailTicket are absent, the Signal search runs first, so
    // the message names its full resource name in the package:type/entry form that getResourceName
    // returns.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
