/*
 * Holds typed references to the views of the closed_operation_layout resource, so callers reach
 * each widget through a field instead of repeated id lookups. Instances come only from bind,
 * either on a view tree that already exists or through the two inflate overloads, which inflate
 * the layout and then hand the root to bind. bind finds every required child by id in a fixed
 * order and passes them all to the private constructor, so a constructed binding never holds a
 * null view. If a child is absent, the search stops at the first missing one and a
 * NullPointerException names its resource. The root must be a LinearLayout, because bind casts it.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * Implements ViewBinding so generic code can get the root through getRoot. Every field is final
 * and set once in the constructor, so the binding does not follow later changes to the view tree:
 * if a child is removed or replaced, the field still points at the old view.
 */
public final class ClosedOperationLayoutBinding implements ViewBinding {
  /**
   * Same object as operationLinearLayout: bind casts the root to LinearLayout and passes it for
   * both parameters, so getRoot and that field return one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View because bind asks findChildViewById for no narrower type, so any widget
   * class placed under this id satisfies the lookup.
   */
  @NonNull
  public final View IsPartialOperationView;

  @NonNull
  public final ImageView closedOperationCollapseImageView;

  @NonNull
  public final LinearLayout closedOperationDetailsLayout;

  @NonNull
  public final TextView closedOperationElapsed;

  @NonNull
  public final LinearLayout closedOperationExpandCollapseDetails;

  @NonNull
  public final ImageView closedOperationExpandImageView;

  @NonNull
  public final TextView closedOperationFromDate;

  @NonNull
  public final TextView closedOperationFromTime;

  /**
   * Found by its own id somewhere below the root, unlike operationLinearLayout, which is the root
   * itself.
   */
  @NonNull
  public final LinearLayout closedOperationLinearLayout;

  @NonNull
  public final TextView closedOperationMaxDDAfterTime;

  @NonNull
  public final TextView closedOperationMaxDDEur;

  @NonNull
  public final TextView closedOperationMaxDDPip;

  @NonNull
  public final TextView closedOperationMaxProfitEur;

  @NonNull
  public final TextView closedOperationMaxProfitPip;

  @NonNull
  public final TextView closedOperationMaxProfitTimeAfter;

  @NonNull
  public final ImageView closedOperationOpenGraphImageView;

  @NonNull
  public final LinearLayout closedOperationOpenGraphLinearLayout;

  @NonNull
  public final ImageView closedOperationOpenStatisticsImageView;

  @NonNull
  public final LinearLayout closedOperationOpenStatisticsLinearLayout;

  @NonNull
  public final TextView closedOperationProfitEurTextView;

  @NonNull
  public final TextView closedOperationProfitPipTextView;

  @NonNull
  public final TextView closedOperationRRRActualTextView;

  @NonNull
  public final TextView closedOperationRRRForecastTextView;

  @NonNull
  public final ImageView closedOperationReal;

  @NonNull
  public final TextView closedOperationSLPip;

  @NonNull
  public final ImageView closedOperationSimulation;

  @NonNull
  public final LinearLayout closedOperationStatisticsLinearLayout;

  @NonNull
  public final TextView closedOperationSuggestedSLPip;

  @NonNull
  public final TextView closedOperationSuggestedTPMinPip;

  @NonNull
  public final TextView closedOperationSuggestedTPPip;

  @NonNull
  public final TextView closedOperationTPPip;

  @NonNull
  public final TextView closedOperationToDate;

  @NonNull
  public final TextView closedOperationToTime;

  @NonNull
  public final TextView closedPositionCountTextView;

  @NonNull
  public final TextView closedPositionTypeTextView;

  @NonNull
  public final LinearLayout closedSymbolLinearLayout;

  @NonNull
  public final TextView closedSymbolTextView;

  /**
   * Not a child lookup: holds the root after the cast in bind, so it is the same object as
   * rootView and as the value getRoot returns.
   */
  @NonNull
  public final LinearLayout operationLinearLayout;

  /**
   * Only the ListView reference is bound. Nothing in this class sets an adapter on it, so callers
   * must supply one before the list shows rows.
   */
  @NonNull
  public final ListView operationLogsList;

  /**
   * Like IsPartialOperationView, held as a plain View, so any widget type with this id satisfies
   * bind.
   */
  @NonNull
  public final View resultOperationView;

  /**
   * Private, so the only path to an instance is bind, which has already checked every argument for
   * null. The constructor only stores the references and checks nothing itself.
   */
  private ClosedOperationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View IsPartialOperationView, @NonNull ImageView closedOperationCollapseImageView,
      @NonNull LinearLayout closedOperationDetailsLayout, @NonNull TextView closedOperationElapsed,
      @NonNull LinearLayout closedOperationExpandCollapseDetails,
      @NonNull ImageView closedOperationExpandImageView, @NonNull TextView closedOperationFromDate,
      @NonNull TextView closedOperationFromTime, @NonNull LinearLayout closedOperationLinearLayout,
      @NonNull TextView closedOperationMaxDDAfterTime, @NonNull TextView closedOperationMaxDDEur,
      @NonNull TextView closedOperationMaxDDPip, @NonNull TextView closedOperationMaxProfitEur,
      @NonNull TextView closedOperationMaxProfitPip,
      @NonNull TextView closedOperationMaxProfitTimeAfter,
      @NonNull ImageView closedOperationOpenGraphImageView,
      @NonNull LinearLayout closedOperationOpenGraphLinearLayout,
      @NonNull ImageView closedOperationOpenStatisticsImageView,
      @NonNull LinearLayout closedOperationOpenStatisticsLinearLayout,
      @NonNull TextView closedOperationProfitEurTextView,
      @NonNull TextView closedOperationProfitPipTextView,
      @NonNull TextView closedOperationRRRActualTextView,
      @NonNull TextView closedOperationRRRForecastTextView,
      @NonNull ImageView closedOperationReal, @NonNull TextView closedOperationSLPip,
      @NonNull ImageView closedOperationSimulation,
      @NonNull LinearLayout closedOperationStatisticsLinearLayout,
      @NonNull TextView closedOperationSuggestedSLPip,
      @NonNull TextView closedOperationSuggestedTPMinPip,
      @NonNull TextView closedOperationSuggestedTPPip, @NonNull TextView closedOperationTPPip,
      @NonNull TextView closedOperationToDate, @NonNull TextView closedOperationToTime,
      @NonNull TextView closedPositionCountTextView, @NonNull TextView closedPositionTypeTextView,
      @NonNull LinearLayout closedSymbolLinearLayout, @NonNull TextView closedSymbolTextView,
      @NonNull LinearLayout operationLinearLayout, @NonNull ListView operationLogsList,
      @NonNull View resultOperationView) {
    // Each parameter maps onto the field of the same name. Adding a view takes a field, a
    // parameter, an assignment here, and a lookup plus an argument in bind, placed at the same
    // position in both argument lists.
    this.rootView = rootView;
    this.IsPartialOperationView = IsPartialOperationView;
    this.closedOperationCollapseImageView = closedOperationCollapseImageView;
    this.closedOperationDetailsLayout = closedOperationDetailsLayout;
    this.closedOperationElapsed = closedOperationElapsed;
    this.closedOperationExpandCollapseDetails = closedOperationExpandCollapseDetails;
    this.closedOperationExpandImageView = closedOperationExpandImageView;
    this.closedOperationFromDate = closedOperationFromDate;
    this.closedOperationFromTime = closedOperationFromTime;
    this.closedOperationLinearLayout = closedOperationLinearLayout;
    this.closedOperationMaxDDAfterTime = closedOperationMaxDDAfterTime;
    this.closedOperationMaxDDEur = closedOperationMaxDDEur;
    this.closedOperationMaxDDPip = closedOperationMaxDDPip;
    this.closedOperationMaxProfitEur = closedOperationMaxProfitEur;
    this.closedOperationMaxProfitPip = closedOperationMaxProfitPip;
    this.closedOperationMaxProfitTimeAfter = closedOperationMaxProfitTimeAfter;
    this.closedOperationOpenGraphImageView = closedOperationOpenGraphImageView;
    this.closedOperationOpenGraphLinearLayout = closedOperationOpenGraphLinearLayout;
    this.closedOperationOpenStatisticsImageView = closedOperationOpenStatisticsImageView;
    this.closedOperationOpenStatisticsLinearLayout = closedOperationOpenStatisticsLinearLayout;
    this.closedOperationProfitEurTextView = closedOperationProfitEurTextView;
    this.closedOperationProfitPipTextView = closedOperationProfitPipTextView;
    this.closedOperationRRRActualTextView = closedOperationRRRActualTextView;
    this.closedOperationRRRForecastTextView = closedOperationRRRForecastTextView;
    this.closedOperationReal = closedOperationReal;
    this.closedOperationSLPip = closedOperationSLPip;
    this.closedOperationSimulation = closedOperationSimulation;
    this.closedOperationStatisticsLinearLayout = closedOperationStatisticsLinearLayout;
    this.closedOperationSuggestedSLPip = closedOperationSuggestedSLPip;
    this.closedOperationSuggestedTPMinPip = closedOperationSuggestedTPMinPip;
    this.closedOperationSuggestedTPPip = closedOperationSuggestedTPPip;
    this.closedOperationTPPip = closedOperationTPPip;
    this.closedOperationToDate = closedOperationToDate;
    this.closedOperationToTime = closedOperationToTime;
    this.closedPositionCountTextView = closedPositionCountTextView;
    this.closedPositionTypeTextView = closedPositionTypeTextView;
    this.closedSymbolLinearLayout = closedSymbolLinearLayout;
    this.closedSymbolTextView = closedSymbolTextView;
    this.operationLinearLayout = operationLinearLayout;
    this.operationLogsList = operationLogsList;
    this.resultOperationView = resultOperationView;
  }

  /**
   * Returns the LinearLayout passed to the constructor: the top of the inflated tree, which every
   * other field lies within or equals.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent. Without a parent, the root's layout attributes cannot become LayoutParams
   * until the caller adds getRoot() to a container.
   */
  @NonNull
  public static ClosedOperationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. With a null parent and true, parent.addView
   * throws a NullPointerException after inflation has already run.
   */
  @NonNull
  public static ClosedOperationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true, so inflate
    // returns the layout's own root rather than the parent, which bind needs for its cast. When a
    // parent is given, the inflater still uses it to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.closed_operation_layout, parent, false);
    // Attaching by hand afterwards gives the same final tree as attachToRoot true, while root
    // keeps pointing at the layout's top view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a child is missing, the exception is thrown even though the
    // root may already sit inside parent.
    return bind(root);
  }

  /**
   * Works on any existing view tree built from this layout. It inflates nothing, only looks up and
   * checks the required children, and costs one subtree search per view on each call.
   */
  @NonNull
  public static ClosedOperationLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child, leaves the block with its id set for the error message.
    int id;
    missingId: {
      // Each step stores the resource id first and then looks it up, so at any break, id names
      // exactly the view that was not found. Swapping these two lines would report the previous
      // view's id instead.
      id = R.id.IsPartialOperationView;
      // findChildViewById searches the views below rootView and does not match rootView itself.
      // That is why the root is cast for operationLinearLayout instead of being looked up.
      View IsPartialOperationView = ViewBindings.findChildViewById(rootView, id);
      if (IsPartialOperationView == null) {
        break missingId;
      }

      id = R.id.closedOperationCollapseImageView;
      // The generic result is cast to ImageView by this assignment. If the layout put another
      // widget type under this id, a ClassCastException is thrown here instead of the missing-view
      // error.
      ImageView closedOperationCollapseImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationCollapseImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationDetailsLayout;
      LinearLayout closedOperationDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationDetailsLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationElapsed;
      TextView closedOperationElapsed = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationElapsed == null) {
        break missingId;
      }

      id = R.id.closedOperationExpandCollapseDetails;
      LinearLayout closedOperationExpandCollapseDetails = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationExpandCollapseDetails == null) {
        break missingId;
      }

      id = R.id.closedOperationExpandImageView;
      ImageView closedOperationExpandImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationExpandImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationFromDate;
      TextView closedOperationFromDate = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFromDate == null) {
        break missingId;
      }

      id = R.id.closedOperationFromTime;
      TextView closedOperationFromTime = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFromTime == null) {
        break missingId;
      }

      id = R.id.closedOperationLinearLayout;
      // Several children are LinearLayouts, and each is found by its own id. Two with the same id
      // in the tree would make the search return whichever it reaches first.
      LinearLayout closedOperationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxDDAfterTime;
      TextView closedOperationMaxDDAfterTime = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxDDAfterTime == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxDDEur;
      TextView closedOperationMaxDDEur = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxDDEur == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxDDPip;
      TextView closedOperationMaxDDPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxDDPip == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxProfitEur;
      TextView closedOperationMaxProfitEur = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxProfitEur == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxProfitPip;
      TextView closedOperationMaxProfitPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxProfitPip == null) {
        break missingId;
      }

      id = R.id.closedOperationMaxProfitTimeAfter;
      TextView closedOperationMaxProfitTimeAfter = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationMaxProfitTimeAfter == null) {
        break missingId;
      }

      id = R.id.closedOperationOpenGraphImageView;
      ImageView closedOperationOpenGraphImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOpenGraphImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationOpenGraphLinearLayout;
      LinearLayout closedOperationOpenGraphLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOpenGraphLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationOpenStatisticsImageView;
      ImageView closedOperationOpenStatisticsImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOpenStatisticsImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationOpenStatisticsLinearLayout;
      LinearLayout closedOperationOpenStatisticsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOpenStatisticsLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationProfitEurTextView;
      TextView closedOperationProfitEurTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationProfitEurTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationProfitPipTextView;
      TextView closedOperationProfitPipTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationProfitPipTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationRRRActualTextView;
      TextView closedOperationRRRActualTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationRRRActualTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationRRRForecastTextView;
      TextView closedOperationRRRForecastTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationRRRForecastTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationReal;
      // This ImageView and closedOperationSimulation are required like every other view; a layout
      // missing either one fails the whole bind, not just that field.
      ImageView closedOperationReal = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationReal == null) {
        break missingId;
      }

      id = R.id.closedOperationSLPip;
      TextView closedOperationSLPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSLPip == null) {
        break missingId;
      }

      id = R.id.closedOperationSimulation;
      ImageView closedOperationSimulation = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSimulation == null) {
        break missingId;
      }

      id = R.id.closedOperationStatisticsLinearLayout;
      LinearLayout closedOperationStatisticsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationStatisticsLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationSuggestedSLPip;
      TextView closedOperationSuggestedSLPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSuggestedSLPip == null) {
        break missingId;
      }

      id = R.id.closedOperationSuggestedTPMinPip;
      TextView closedOperationSuggestedTPMinPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSuggestedTPMinPip == null) {
        break missingId;
      }

      id = R.id.closedOperationSuggestedTPPip;
      TextView closedOperationSuggestedTPPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSuggestedTPPip == null) {
        break missingId;
      }

      id = R.id.closedOperationTPPip;
      TextView closedOperationTPPip = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationTPPip == null) {
        break missingId;
      }

      id = R.id.closedOperationToDate;
      TextView closedOperationToDate = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationToDate == null) {
        break missingId;
      }

      id = R.id.closedOperationToTime;
      TextView closedOperationToTime = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationToTime == null) {
        break missingId;
      }

      id = R.id.closedPositionCountTextView;
      TextView closedPositionCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedPositionCountTextView == null) {
        break missingId;
      }

      id = R.id.closedPositionTypeTextView;
      TextView closedPositionTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedPositionTypeTextView == null) {
        break missingId;
      }

      id = R.id.closedSymbolLinearLayout;
      LinearLayout closedSymbolLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedSymbolLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedSymbolTextView;
      TextView closedSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedSymbolTextView == null) {
        break missingId;
      }

      // No lookup and no id assignment here: the root is cast directly. A root that is not a
      // LinearLayout throws ClassCastException at this line, and the id from the previous step is
      // never used for a message.
      LinearLayout operationLinearLayout = (LinearLayout) rootView;

      // id is set again before the next lookup, so the message stays accurate for the steps after
      // the root cast.
      id = R.id.operationLogsList;
      ListView operationLogsList = ViewBindings.findChildViewById(rootView, id);
      if (operationLogsList == null) {
        break missingId;
      }

      // Last lookup. Only after it succeeds is the labelled block finished without a break, and
      // the constructor is called.
      id = R.id.resultOperationView;
      View resultOperationView = ViewBindings.findChildViewById(rootView, id);
      if (resultOperationView == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The arguments must keep the
      // constructor's parameter order: many neighbouring parameters share the TextView or
      // ImageView type, so a swap would still compile and bind the wrong widget to a field.
      return new ClosedOperationLayoutBinding((LinearLayout) rootView, IsPartialOperationView,
          closedOperationCollapseImageView, closedOperationDetailsLayout, closedOperationElapsed,
          closedOperationExpandCollapseDetails, closedOperationExpandImageView,
          closedOperationFromDate, closedOperationFromTime, closedOperationLinearLayout,
          closedOperationMaxDDAfterTime, closedOperationMaxDDEur, closedOperationMaxDDPip,
          closedOperationMaxProfitEur, closedOperationMaxProfitPip,
          closedOperationMaxProfitTimeAfter, closedOperationOpenGraphImageView,
          closedOperationOpenGraphLinearLayout, closedOperationOpenStatisticsImageView,
          closedOperationOpenStatisticsLinearLayout, closedOperationProfitEurTextView,
          closedOperationProfitPipTextView, closedOperationRRRActualTextView,
          closedOperationRRRForecastTextView, closedOperationReal, closedOperationSLPip,
          closedOperationSimulation, closedOperationStatisticsLinearLayout,
          closedOperationSuggestedSLPip, closedOperationSuggestedTPMinPip,
          closedOperationSuggestedTPPip, closedOperationTPPip, closedOperationToDate,
          closedOperationToTime, closedPositionCountTextView, closedPositionTypeTextView,
          closedSymbolLinearLayout, closedSymbolTextView, operationLinearLayout, operationLogsList,
          resultOperationView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, so the message shows the view's resource name rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for the first missing id only. Later ids are never checked, so fixing one layout
    // error can reveal the next one on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
