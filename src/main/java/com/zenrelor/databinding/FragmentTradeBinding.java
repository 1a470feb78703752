/*
 * Holds typed references to the views of the R.layout.fragment_trade layout, so callers reach each
 * widget without their own lookups. Both inflate methods build the view tree and hand its root to
 * bind. bind looks up 48 child views by resource id and passes them to the private constructor
 * only when every one is found. A failed lookup stops at the first absent id and throws, never
 * returning a partial object, so every instance holds non-null references. The root is kept in a
 * private field and returned by getRoot, typed as the FrameLayout that bind casts it to.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;
import com.zenrelor.entities.TradeOperationListSwitch;

/**
 * Implements ViewBinding, whose contract is getRoot. Instances cannot change once built, since
 * every field is final and no method reassigns one.
 */
public final class FragmentTradeBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast to FrameLayout. Every other field was found
   * somewhere below this view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as TradeOperationListSwitch, so bind relies on the view under
   * R.id.TradeOperationSwitch being that type. findChildViewById is generic and its result is cast
   * where it is assigned to the typed local in bind. A view of another type therefore ends in a
   * ClassCastException there, not in a null.
   */
  @NonNull
  public final TradeOperationListSwitch TradeOperationSwitch;

  /**
   * This and the next three text views share the TradeOperationSwitch prefix, but each is bound by
   * its own id. None is obtained through the switch object.
   */
  @NonNull
  public final TextView TradeOperationSwitchCheckedCloseOperationsTextView;

  @NonNull
  public final TextView TradeOperationSwitchCheckedOpenOperationsTextView;

  @NonNull
  public final TextView TradeOperationSwitchNotCheckedClosedOperationsTextView;

  @NonNull
  public final TextView TradeOperationSwitchNotCheckedOpenOperationsTextView;

  @NonNull
  public final RelativeLayout TradeOperationSwitchRelativeLayout;

  /**
   * The row container and its text view are two separate lookups. bind does not check that one
   * contains the other, only that each id exists below the root.
   */
  @NonNull
  public final LinearLayout closedOperationCrossLinearLayout;

  @NonNull
  public final TextView closedOperationCrossTextView;

  /**
   * Found under its own id like every other field. bind does not check that it holds the expand
   * and collapse icons.
   */
  @NonNull
  public final LinearLayout closedOperationExpandCollapseFilters;

  @NonNull
  public final ImageView closedOperationFilterCalendarImageView;

  /**
   * Only the Spinner widget is bound. This class sets no adapter or selection on it.
   */
  @NonNull
  public final Spinner closedOperationFilterCrossSpinner;

  /**
   * Bound as a CheckBox. This class neither reads nor writes its checked state, so that state is
   * whatever the layout gives it.
   */
  @NonNull
  public final CheckBox closedOperationFilterOnlyRealPositions;

  @NonNull
  public final LinearLayout closedOperationFilterOnlyRealPositionsLinearLayout;

  /**
   * A TextView, not a Spinner like the other two filter fields, even though its id follows the
   * same closedOperationFilter pattern.
   */
  @NonNull
  public final TextView closedOperationFilterPeriod;

  @NonNull
  public final Spinner closedOperationFilterPositionTypeSpinner;

  @NonNull
  public final LinearLayout closedOperationFilters;

  /**
   * The collapse and expand icons are two separate ImageViews with separate ids. This class does
   * not toggle their visibility or link them in any way.
   */
  @NonNull
  public final ImageView closedOperationFiltersCollapseImageView;

  @NonNull
  public final ImageView closedOperationFiltersExpandImageView;

  @NonNull
  public final LinearLayout closedOperationOnlyRealLinearLayout;

  @NonNull
  public final TextView closedOperationOnlyRealTextView;

  /**
   * This field and the five ImageView fields after it form Asc/Desc pairs for Cross, Period and
   * PositionType. Each of the six is its own view with its own id, and bind fails if any one of
   * them is absent.
   */
  @NonNull
  public final ImageView closedOperationOrderAscCross;

  @NonNull
  public final ImageView closedOperationOrderAscPeriod;

  @NonNull
  public final ImageView closedOperationOrderAscPositionType;

  @NonNull
  public final ImageView closedOperationOrderDescCross;

  @NonNull
  public final ImageView closedOperationOrderDescPeriod;

  @NonNull
  public final ImageView closedOperationOrderDescPositionType;

  @NonNull
  public final LinearLayout closedOperationPeriodLinearLayout;

  @NonNull
  public final TextView closedOperationPeriodTextView;

  @NonNull
  public final LinearLayout closedOperationPositionTypeLinearLayout;

  @NonNull
  public final TextView closedOperationPositionTypeTextView;

  /**
   * closedOperationSendMail is the LinearLayout. The Button is the separate field
   * closedOperationSendMailButton, looked up under its own id.
   */
  @NonNull
  public final LinearLayout closedOperationSendMail;

  /**
   * Bound as a Button. No click listener is attached in this class.
   */
  @NonNull
  public final Button closedOperationSendMailButton;

  @NonNull
  public final TextView closedOperationSendMailDescription;

  @NonNull
  public final TextView closedOperationSendMailResult;

  /**
   * The summary container and the three text views after it are bound by their own ids. bind does
   * not check that the text views sit inside this container.
   */
  @NonNull
  public final LinearLayout closedOperationSummaryLinearLayout;

  @NonNull
  public final TextView closedOperationSummaryMaxDrawDownTextView;

  @NonNull
  public final TextView closedOperationSummaryMaxProfitTextView;

  @NonNull
  public final TextView closedOperationSummaryProfitTextView;

  /**
   * closedOperationsList and operationsList are two distinct ListView instances found by different
   * ids. Neither gets an adapter in this class.
   */
  @NonNull
  public final ListView closedOperationsList;

  @NonNull
  public final TextView currentProfitTextView;

  @NonNull
  public final TextView dayProfitTextView;

  @NonNull
  public final TextView equityTextView;

  /**
   * The only field whose name differs from its id: bind looks it up under
   * R.id.graph_fragment_container. Renaming that id in the layout needs a matching change in bind.
   */
  @NonNull
  public final FrameLayout graphFragmentContainer;

  @NonNull
  public final ListView operationsList;

  /**
   * A TextView bound separately from operationsList. This class sets neither its text nor its
   * visibility.
   */
  @NonNull
  public final TextView operationsListNoOpenPositionTextView;

  @NonNull
  public final LinearLayout summaryLinearLayout;

  /**
   * A RelativeLayout, while tradeOperationsLayout is a LinearLayout. If either widget type changes
   * in the layout, the field, the constructor parameter and the local in bind must all change
   * together, or the cast at lookup fails.
   */
  @NonNull
  public final RelativeLayout tradeGraphLayout;

  @NonNull
  public final LinearLayout tradeOperationsLayout;

  /**
   * Private, so bind is the only way to get an instance. The parameter order must match the
   * argument list in bind's return statement. Many neighbouring parameters share a type, so a swap
   * would still compile yet bind the wrong view to a field.
   */
  private FragmentTradeBinding(@NonNull FrameLayout rootView,
      @NonNull TradeOperationListSwitch TradeOperationSwitch,
      @NonNull TextView TradeOperationSwitchCheckedCloseOperationsTextView,
      @NonNull TextView TradeOperationSwitchCheckedOpenOperationsTextView,
      @NonNull TextView TradeOperationSwitchNotCheckedClosedOperationsTextView,
      @NonNull TextView TradeOperationSwitchNotCheckedOpenOperationsTextView,
      @NonNull RelativeLayout TradeOperationSwitchRelativeLayout,
      @NonNull LinearLayout closedOperationCrossLinearLayout,
      @NonNull TextView closedOperationCrossTextView,
      @NonNull LinearLayout closedOperationExpandCollapseFilters,
      @NonNull ImageView closedOperationFilterCalendarImageView,
      @NonNull Spinner closedOperationFilterCrossSpinner,
      @NonNull CheckBox closedOperationFilterOnlyRealPositions,
      @NonNull LinearLayout closedOperationFilterOnlyRealPositionsLinearLayout,
      @NonNull TextView closedOperationFilterPeriod,
      @NonNull Spinner closedOperationFilterPositionTypeSpinner,
      @NonNull LinearLayout closedOperationFilters,
      @NonNull ImageView closedOperationFiltersCollapseImageView,
      @NonNull ImageView closedOperationFiltersExpandImageView,
      @NonNull LinearLayout closedOperationOnlyRealLinearLayout,
      @NonNull TextView closedOperationOnlyRealTextView,
      @NonNull ImageView closedOperationOrderAscCross,
      @NonNull ImageView closedOperationOrderAscPeriod,
      @NonNull ImageView closedOperationOrderAscPositionType,
      @NonNull ImageView closedOperationOrderDescCross,
      @NonNull ImageView closedOperationOrderDescPeriod,
      @NonNull ImageView closedOperationOrderDescPositionType,
      @NonNull LinearLayout closedOperationPeriodLinearLayout,
      @NonNull TextView closedOperationPeriodTextView,
      @NonNull LinearLayout closedOperationPositionTypeLinearLayout,
      @NonNull TextView closedOperationPositionTypeTextView,
      @NonNull LinearLayout closedOperationSendMail, @NonNull Button closedOperationSendMailButton,
      @NonNull TextView closedOperationSendMailDescription,
      @NonNull TextView closedOperationSendMailResult,
      @NonNull LinearLayout closedOperationSummaryLinearLayout,
      @NonNull TextView closedOperationSummaryMaxDrawDownTextView,
      @NonNull TextView closedOperationSummaryMaxProfitTextView,
      @NonNull TextView closedOperationSummaryProfitTextView,
      @NonNull ListView closedOperationsList, @NonNull TextView currentProfitTextView,
      @NonNull TextView dayProfitTextView, @NonNull TextView equityTextView,
      @NonNull FrameLayout graphFragmentContainer, @NonNull ListView operationsList,
      @NonNull TextView operationsListNoOpenPositionTextView,
      @NonNull LinearLayout summaryLinearLayout, @NonNull RelativeLayout tradeGraphLayout,
      @NonNull LinearLayout tradeOperationsLayout) {
    // Plain assignments with no null checks. The @NonNull annotations record the guarantee bind
    // has already established; they are not enforced at run time.
    this.rootView = rootView;
    this.TradeOperationSwitch = TradeOperationSwitch;
    this.TradeOperationSwitchCheckedCloseOperationsTextView = TradeOperationSwitchCheckedCloseOperationsTextView;
    this.TradeOperationSwitchCheckedOpenOperationsTextView = TradeOperationSwitchCheckedOpenOperationsTextView;
    this.TradeOperationSwitchNotCheckedClosedOperationsTextView = TradeOperationSwitchNotCheckedClosedOperationsTextView;
    this.TradeOperationSwitchNotCheckedOpenOperationsTextView = TradeOperationSwitchNotCheckedOpenOperationsTextView;
    this.TradeOperationSwitchRelativeLayout = TradeOperationSwitchRelativeLayout;
    this.closedOperationCrossLinearLayout = closedOperationCrossLinearLayout;
    this.closedOperationCrossTextView = closedOperationCrossTextView;
    this.closedOperationExpandCollapseFilters = closedOperationExpandCollapseFilters;
    this.closedOperationFilterCalendarImageView = closedOperationFilterCalendarImageView;
    this.closedOperationFilterCrossSpinner = closedOperationFilterCrossSpinner;
    this.closedOperationFilterOnlyRealPositions = closedOperationFilterOnlyRealPositions;
    this.closedOperationFilterOnlyRealPositionsLinearLayout = closedOperationFilterOnlyRealPositionsLinearLayout;
    this.closedOperationFilterPeriod = closedOperationFilterPeriod;
    this.closedOperationFilterPositionTypeSpinner = closedOperationFilterPositionTypeSpinner;
    this.closedOperationFilters = closedOperationFilters;
    this.closedOperationFiltersCollapseImageView = closedOperationFiltersCollapseImageView;
    this.closedOperationFiltersExpandImageView = closedOperationFiltersExpandImageView;
    this.closedOperationOnlyRealLinearLayout = closedOperationOnlyRealLinearLayout;
    this.closedOperationOnlyRealTextView = closedOperationOnlyRealTextView;
    this.closedOperationOrderAscCross = closedOperationOrderAscCross;
    this.closedOperationOrderAscPeriod = closedOperationOrderAscPeriod;
    this.closedOperationOrderAscPositionType = closedOperationOrderAscPositionType;
    this.closedOperationOrderDescCross = closedOperationOrderDescCross;
    this.closedOperationOrderDescPeriod = closedOperationOrderDescPeriod;
    this.closedOperationOrderDescPositionType = closedOperationOrderDescPositionType;
    this.closedOperationPeriodLinearLayout = closedOperationPeriodLinearLayout;
    this.closedOperationPeriodTextView = closedOperationPeriodTextView;
    this.closedOperationPositionTypeLinearLayout = closedOperationPositionTypeLinearLayout;
    this.closedOperationPositionTypeTextView = closedOperationPositionTypeTextView;
    this.closedOperationSendMail = closedOperationSendMail;
    this.closedOperationSendMailButton = closedOperationSendMailButton;
    this.closedOperationSendMailDescription = closedOperationSendMailDescription;
    this.closedOperationSendMailResult = closedOperationSendMailResult;
    this.closedOperationSummaryLinearLayout = closedOperationSummaryLinearLayout;
    this.closedOperationSummaryMaxDrawDownTextView = closedOperationSummaryMaxDrawDownTextView;
    this.closedOperationSummaryMaxProfitTextView = closedOperationSummaryMaxProfitTextView;
    this.closedOperationSummaryProfitTextView = closedOperationSummaryProfitTextView;
    this.closedOperationsList = closedOperationsList;
    this.currentProfitTextView = currentProfitTextView;
    this.dayProfitTextView = dayProfitTextView;
    this.equityTextView = equityTextView;
    this.graphFragmentContainer = graphFragmentContainer;
    this.operationsList = operationsList;
    this.operationsListNoOpenPositionTextView = operationsListNoOpenPositionTextView;
    this.summaryLinearLayout = summaryLinearLayout;
    this.tradeGraphLayout = tradeGraphLayout;
    this.tradeOperationsLayout = tradeOperationsLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true. A non-null parent
    // only supplies layout params for the root, and addView below attaches it. An attaching
    // inflate would return the parent instead of the layout's own root, and bind needs that own
    // root.
    View root = inflater.inflate(R.layout.fragment_trade, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment. If a view is absent and attachToParent is true, the exception is
    // thrown with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentTradeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup just failed. The error message below reads it.
    int id;
    // Each break jumps past the return to the code that builds the error. Every local view is
    // therefore in scope only inside the block, and no half-filled set of locals reaches the
    // constructor.
    missingId: {
      id = R.id.TradeOperationSwitch;
      // findChildViewById searches the descendants of rootView, not rootView itself, and yields
      // null when no view has the id. That null is the only condition these checks test.
      TradeOperationListSwitch TradeOperationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitch == null) {
        break missingId;
      }

      id = R.id.TradeOperationSwitchCheckedCloseOperationsTextView;
      TextView TradeOperationSwitchCheckedCloseOperationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitchCheckedCloseOperationsTextView == null) {
        break missingId;
      }

      id = R.id.TradeOperationSwitchCheckedOpenOperationsTextView;
      TextView TradeOperationSwitchCheckedOpenOperationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitchCheckedOpenOperationsTextView == null) {
        break missingId;
      }

      id = R.id.TradeOperationSwitchNotCheckedClosedOperationsTextView;
      TextView TradeOperationSwitchNotCheckedClosedOperationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitchNotCheckedClosedOperationsTextView == null) {
        break missingId;
      }

      id = R.id.TradeOperationSwitchNotCheckedOpenOperationsTextView;
      TextView TradeOperationSwitchNotCheckedOpenOperationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitchNotCheckedOpenOperationsTextView == null) {
        break missingId;
      }

      id = R.id.TradeOperationSwitchRelativeLayout;
      RelativeLayout TradeOperationSwitchRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (TradeOperationSwitchRelativeLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationCrossLinearLayout;
      LinearLayout closedOperationCrossLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationCrossLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationCrossTextView;
      TextView closedOperationCrossTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationCrossTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationExpandCollapseFilters;
      LinearLayout closedOperationExpandCollapseFilters = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationExpandCollapseFilters == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterCalendarImageView;
      ImageView closedOperationFilterCalendarImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterCalendarImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterCrossSpinner;
      Spinner closedOperationFilterCrossSpinner = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterCrossSpinner == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterOnlyRealPositions;
      CheckBox closedOperationFilterOnlyRealPositions = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterOnlyRealPositions == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterOnlyRealPositionsLinearLayout;
      LinearLayout closedOperationFilterOnlyRealPositionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterOnlyRealPositionsLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterPeriod;
      TextView closedOperationFilterPeriod = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterPeriod == null) {
        break missingId;
      }

      id = R.id.closedOperationFilterPositionTypeSpinner;
      Spinner closedOperationFilterPositionTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilterPositionTypeSpinner == null) {
        break missingId;
      }

      id = R.id.closedOperationFilters;
      LinearLayout closedOperationFilters = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFilters == null) {
        break missingId;
      }

      id = R.id.closedOperationFiltersCollapseImageView;
      ImageView closedOperationFiltersCollapseImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFiltersCollapseImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationFiltersExpandImageView;
      ImageView closedOperationFiltersExpandImageView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationFiltersExpandImageView == null) {
        break missingId;
      }

      id = R.id.closedOperationOnlyRealLinearLayout;
      LinearLayout closedOperationOnlyRealLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOnlyRealLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationOnlyRealTextView;
      TextView closedOperationOnlyRealTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOnlyRealTextView == null) {
        break missingId;
      }

      // The six ordering icons are checked one at a time with no check on any container. A layout
      // that keeps the row but drops a single icon still fails here, at that icon's id.
      id = R.id.closedOperationOrderAscCross;
      ImageView closedOperationOrderAscCross = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderAscCross == null) {
        break missingId;
      }

      id = R.id.closedOperationOrderAscPeriod;
      ImageView closedOperationOrderAscPeriod = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderAscPeriod == null) {
        break missingId;
      }

      id = R.id.closedOperationOrderAscPositionType;
      ImageView closedOperationOrderAscPositionType = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderAscPositionType == null) {
        break missingId;
      }

      id = R.id.closedOperationOrderDescCross;
      ImageView closedOperationOrderDescCross = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderDescCross == null) {
        break missingId;
      }

      id = R.id.closedOperationOrderDescPeriod;
      ImageView closedOperationOrderDescPeriod = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderDescPeriod == null) {
        break missingId;
      }

      id = R.id.closedOperationOrderDescPositionType;
      ImageView closedOperationOrderDescPositionType = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationOrderDescPositionType == null) {
        break missingId;
      }

      id = R.id.closedOperationPeriodLinearLayout;
      LinearLayout closedOperationPeriodLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationPeriodLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationPeriodTextView;
      TextView closedOperationPeriodTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationPeriodTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationPositionTypeLinearLayout;
      LinearLayout closedOperationPositionTypeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationPositionTypeLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationPositionTypeTextView;
      TextView closedOperationPositionTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationPositionTypeTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationSendMail;
      LinearLayout closedOperationSendMail = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSendMail == null) {
        break missingId;
      }

      id = R.id.closedOperationSendMailButton;
      Button closedOperationSendMailButton = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSendMailButton == null) {
        break missingId;
      }

      id = R.id.closedOperationSendMailDescription;
      TextView closedOperationSendMailDescription = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSendMailDescription == null) {
        break missingId;
      }

      id = R.id.closedOperationSendMailResult;
      TextView closedOperationSendMailResult = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSendMailResult == null) {
        break missingId;
      }

      id = R.id.closedOperationSummaryLinearLayout;
      LinearLayout closedOperationSummaryLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSummaryLinearLayout == null) {
        break missingId;
      }

      id = R.id.closedOperationSummaryMaxDrawDownTextView;
      TextView closedOperationSummaryMaxDrawDownTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSummaryMaxDrawDownTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationSummaryMaxProfitTextView;
      TextView closedOperationSummaryMaxProfitTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSummaryMaxProfitTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationSummaryProfitTextView;
      TextView closedOperationSummaryProfitTextView = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationSummaryProfitTextView == null) {
        break missingId;
      }

      id = R.id.closedOperationsList;
      ListView closedOperationsList = ViewBindings.findChildViewById(rootView, id);
      if (closedOperationsList == null) {
        break missingId;
      }

      id = R.id.currentProfitTextView;
      TextView currentProfitTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentProfitTextView == null) {
        break missingId;
      }

      id = R.id.dayProfitTextView;
      TextView dayProfitTextView = ViewBindings.findChildViewById(rootView, id);
      if (dayProfitTextView == null) {
        break missingId;
      }

      id = R.id.equityTextView;
      TextView equityTextView = ViewBindings.findChildViewById(rootView, id);
      if (equityTextView == null) {
        break missingId;
      }

      // The id constant uses the underscore form, while the local and the field use camelCase. An
      // error for this view would therefore name com.zenrelor:id/graph_fragment_container.
      id = R.id.graph_fragment_container;
      FrameLayout graphFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphFragmentContainer == null) {
        break missingId;
      }

      id = R.id.operationsList;
      ListView operationsList = ViewBindings.findChildViewById(rootView, id);
      if (operationsList == null) {
        break missingId;
      }

      id = R.id.operationsListNoOpenPositionTextView;
      TextView operationsListNoOpenPositionTextView = ViewBindings.findChildViewById(rootView, id);
      if (operationsListNoOpenPositionTextView == null) {
        break missingId;
      }

      id = R.id.summaryLinearLayout;
      LinearLayout summaryLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLinearLayout == null) {
        break missingId;
      }

      id = R.id.tradeGraphLayout;
      RelativeLayout tradeGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradeGraphLayout == null) {
        break missingId;
      }

      // The last check. Reaching the return below means all 48 lookups gave non-null results.
      id = R.id.tradeOperationsLayout;
      LinearLayout tradeOperationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradeOperationsLayout == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only here, after every lookup has succeeded. A root of
      // another type passes all the checks and then fails with a ClassCastException, not with the
      // absent-view error.
      return new FragmentTradeBinding((FrameLayout) rootView, TradeOperationSwitch,
          TradeOperationSwitchCheckedCloseOperationsTextView,
          TradeOperationSwitchCheckedOpenOperationsTextView,
          TradeOperationSwitchNotCheckedClosedOperationsTextView,
          TradeOperationSwitchNotCheckedOpenOperationsTextView, TradeOperationSwitchRelativeLayout,
          closedOperationCrossLinearLayout, closedOperationCrossTextView,
          closedOperationExpandCollapseFilters, closedOperationFilterCalendarImageView,
          closedOperationFilterCrossSpinner, closedOperationFilterOnlyRealPositions,
          closedOperationFilterOnlyRealPositionsLinearLayout, closedOperationFilterPeriod,
          closedOperationFilterPositionTypeSpinner, closedOperationFilters,
          closedOperationFiltersCollapseImageView, closedOperationFiltersExpandImageView,
          closedOperationOnlyRealLinearLayout, closedOperationOnlyRealTextView,
          closedOperationOrderAscCross, closedOperationOrderAscPeriod,
          closedOperationOrderAscPositionType, closedOperationOrderDescCross,
          closedOperationOrderDescPeriod, closedOperationOrderDescPositionType,
          closedOperationPeriodLinearLayout, closedOperationPeriodTextView,
          closedOperationPositionTypeLinearLayout, closedOperationPositionTypeTextView,
          closedOperationSendMail, closedOperationSendMailButton, closedOperationSendMailDescription,
          closedOperationSendMailResult, closedOperationSummaryLinearLayout,
          closedOperationSummaryMaxDrawDownTextView, closedOperationSummaryMaxProfitTextView,
          closedOperationSummaryProfitTextView, closedOperationsList, currentProfitTextView,
          dayProfitTextView, equityTextView, graphFragmentContainer, operationsList,
          operationsListNoOpenPositionTextView, summaryLinearLayout, tradeGraphLayout,
          tradeOperationsLayout);
    }
    // The id here is the one that failed. getResourceName gives the full package:type/entry name,
    // so a missing tradeOperationsLayout is reported as "Missing required view with ID:
    // com.zenrelor:id/tradeOperationsLayout". If the id has no resource name, the lookup itself
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returned as null. Callers of bind and of both inflate methods get either
    // a complete binding or this exception, never a binding with empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
