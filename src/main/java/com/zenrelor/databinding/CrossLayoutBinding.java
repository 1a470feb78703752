/*
 * Ties the views of the cross_layout resource to typed, non-null fields so callers can reach each
 * one without doing their own lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind looks up every required id under the root in a fixed sequence. It builds the object only
 * when all of them are found, and the first one absent makes it throw a NullPointerException that
 * names that id. The root must be a LinearLayout, and it is held both as the value getRoot returns
 * and as the crossLinearLayout field.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;
import com.zenrelor.entities.TrendSwitch;

/**
 * Implements the AndroidX ViewBinding contract, whose only required method is getRoot. Every field
 * is final and set once in the private constructor, so a binding keeps referring to the same view
 * objects it was built with for its whole life. The binding sets no text, drawable, listener or
 * adapter on any view; it only hands out the references.
 */
public final class CrossLayoutBinding implements ViewBinding {
  /**
   * Private root of the bound hierarchy, exposed through getRoot. bind passes the same object here
   * and as crossLinearLayout, so both refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names copy the id spelling exactly, including the leading capital, because bind resolves
   * each view by R.id with that same name. This one is looked up first, so if its id is absent it
   * is the one named in the exception, whatever else is also missing. The view under this id must
   * be a SwitchMaterial or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchMaterial CrossManualStatisticsEnabledSwitch;

  /**
   * ImageView bound from R.id.CrossRealImageView. Like every ImageView here, this class sets no
   * drawable or visibility on it.
   */
  @NonNull
  public final ImageView CrossRealImageView;

  /**
   * Separate ImageView with its own id and its own null check; bind needs both this and
   * CrossRealImageView present.
   */
  @NonNull
  public final ImageView CrossSimulationImageView;

  /**
   * A LinearLayout found by id somewhere under the root. It is a different object from
   * crossLinearLayout, which is the root itself.
   */
  @NonNull
  public final LinearLayout CrossSimulationLinearLayout;

  /**
   * Second SwitchMaterial in the binding, checked fifth in bind, right after
   * CrossSimulationLinearLayout.
   */
  @NonNull
  public final SwitchMaterial CrossTradingEnabledSwitch;

  /**
   * Declared as plain View, so bind accepts any view class under R.id.IsOpenedBuyOperationView.
   * Callers get only View methods on it unless they cast.
   */
  @NonNull
  public final View IsOpenedBuyOperationView;

  /**
   * Same plain View typing as IsOpenedBuyOperationView. Each of the two has its own lookup, so
   * either one missing is enough to stop bind.
   */
  @NonNull
  public final View IsOpenedSellOperationView;

  /**
   * One of three LinearLayout rows, each under its own id. bind requires all three, so a row
   * removed from the layout makes binding throw instead of leaving a null field.
   */
  @NonNull
  public final LinearLayout StatisticsFirstRowLinearLayout;

  @NonNull
  public final LinearLayout StatisticsSecondRowLinearLayout;

  /**
   * Checked after the first and second rows, so if all three rows are absent, the first row's id
   * is the one reported.
   */
  @NonNull
  public final LinearLayout StatisticsThirdRowLinearLayout;

  /**
   * First of four TextViews whose names pair Buy or Sell with CheckedBuy or CheckedSell. Each has
   * a separate id and a separate null check in bind.
   */
  @NonNull
  public final TextView TrendSwitchBuyCheckedBuyTextView;

  @NonNull
  public final TextView TrendSwitchBuyCheckedSellTextView;

  /**
   * TrendSwitch is a view class from the entities package, not a platform widget. bind assigns the
   * found view to this type, so the view under R.id.TrendSwitchCross must be a TrendSwitch or a
   * subclass.
   */
  @NonNull
  public final TrendSwitch TrendSwitchCross;

  @NonNull
  public final TextView TrendSwitchSellCheckedBuyTextView;

  @NonNull
  public final TextView TrendSwitchSellCheckedSellTextView;

  /**
   * LinearLayout under R.id.addCrossTimeRangeLinearLayout. The lookup searches the whole subtree
   * under the root, so it does not matter how deeply this view is nested.
   */
  @NonNull
  public final LinearLayout addCrossTimeRangeLinearLayout;

  /**
   * ImageView looked up independently of addCrossTimeRangeLinearLayout; neither has to contain the
   * other for binding to work.
   */
  @NonNull
  public final ImageView addTradingTimeRangeImageView;

  /**
   * The CollapseImageView and ExpandImageView fields are separate ImageViews with separate ids.
   * The binding links them to no shared state, so it does nothing to keep them consistent.
   */
  @NonNull
  public final ImageView crossAutomaticSignalsCollapseImageView;

  /**
   * LinearLayout under R.id.crossAutomaticSignalsDetailsLayout; like every LinearLayout field
   * except crossLinearLayout, it comes from an id lookup, not from the root.
   */
  @NonNull
  public final LinearLayout crossAutomaticSignalsDetailsLayout;

  @NonNull
  public final LinearLayout crossAutomaticSignalsExpandCollapseFilters;

  @NonNull
  public final ImageView crossAutomaticSignalsExpandImageView;

  /**
   * TextView for the automatic signals title. It is checked last of the five crossAutomaticSignals
   * ids, after the expand image.
   */
  @NonNull
  public final TextView crossAutomaticSignalsTitleTextView;

  /**
   * TextView under R.id.crossAverageElapsedAll. The Loss and Profit fields next to it are distinct
   * views with their own ids and checks.
   */
  @NonNull
  public final TextView crossAverageElapsedAll;

  /**
   * LinearLayout bound from R.id.crossAverageElapsedData. It is a different id from
   * crossAverageElapsedLinearLayout, and bind checks both.
   */
  @NonNull
  public final LinearLayout crossAverageElapsedData;

  @NonNull
  public final LinearLayout crossAverageElapsedLinearLayout;

  @NonNull
  public final TextView crossAverageElapsedLoss;

  @NonNull
  public final TextView crossAverageElapsedProfit;

  /**
   * Every field here whose name ends in UpdateInProgress is an ImageView with its own id and its
   * own null check in bind. There are eleven of them, one each for the elapsed, RRR, size, day
   * profit, current profit, drawdown, max profit, suggestions, total profit, trend chart and win
   * rate groups.
   */
  @NonNull
  public final ImageView crossAverageElapsedUpdateInProgress;

  /**
   * TextView for R.id.crossAverageRRRTextView; the name is kept exactly as the id spells it.
   */
  @NonNull
  public final TextView crossAverageRRRTextView;

  @NonNull
  public final ImageView crossAverageRRRUpdateInProgress;

  /**
   * TextView under R.id.crossAverageSize, checked just before its UpdateInProgress image.
   */
  @NonNull
  public final TextView crossAverageSize;

  @NonNull
  public final ImageView crossAverageSizeUpdateInProgress;

  /**
   * ImageView under R.id.crossBrokerOfflineImageView; it has no link in this class to
   * crossViewOvertimeBrokerOfflineDividerView beyond both being required.
   */
  @NonNull
  public final ImageView crossBrokerOfflineImageView;

  /**
   * TextView for R.id.crossCurrentDayPositionCount. It is a different view from
   * crossPositionCount, and both must exist.
   */
  @NonNull
  public final TextView crossCurrentDayPositionCount;

  @NonNull
  public final TextView crossCurrentDayProfit;

  /**
   * LinearLayout for R.id.crossCurrentDayProfitData. The names sound alike, but
   * crossCurrentDayProfitLinearLayout, checked next, is a different id.
   */
  @NonNull
  public final LinearLayout crossCurrentDayProfitData;

  @NonNull
  public final LinearLayout crossCurrentDayProfitLinearLayout;

  /**
   * TextView under R.id.crossCurrentDayProfitTitle, separate from the crossCurrentDayProfit value
   * TextView.
   */
  @NonNull
  public final TextView crossCurrentDayProfitTitle;

  @NonNull
  public final ImageView crossCurrentDayProfitUpdateInProgress;

  /**
   * TextView under R.id.crossCurrentProfit. Its group has only a value, a Data layout and an
   * UpdateInProgress image, with no title or outer LinearLayout field.
   */
  @NonNull
  public final TextView crossCurrentProfit;

  @NonNull
  public final LinearLayout crossCurrentProfitData;

  @NonNull
  public final ImageView crossCurrentProfitUpdateInProgress;

  /**
   * Last view found by id before bind takes the root as crossLinearLayout.
   */
  @NonNull
  public final ImageView crossEnabledImageView;

  /**
   * The root view itself, not a child: bind sets this by casting rootView rather than by an id
   * lookup, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout crossLinearLayout;

  @NonNull
  public final ImageView crossLockedImageView;

  /**
   * LinearLayout under R.id.crossMacroContainerLinearLayout; crossMacroLinearLayout is a different
   * id, looked up after the four flag images.
   */
  @NonNull
  public final LinearLayout crossMacroContainerLinearLayout;

  /**
   * First of four numbered ImageViews, each bound from its own id. bind checks them in the order
   * 1, 2, 3, 4, so when several are absent the lowest number is the one reported.
   */
  @NonNull
  public final ImageView crossMacroFlag1ImageView;

  @NonNull
  public final ImageView crossMacroFlag2ImageView;

  @NonNull
  public final ImageView crossMacroFlag3ImageView;

  @NonNull
  public final ImageView crossMacroFlag4ImageView;

  @NonNull
  public final LinearLayout crossMacroLinearLayout;

  /**
   * TextView under R.id.crossMacroTextView; crossMacroTimeTextView, checked right after it, is a
   * separate view.
   */
  @NonNull
  public final TextView crossMacroTextView;

  @NonNull
  public final TextView crossMacroTimeTextView;

  /**
   * TextView under R.id.crossMaxDrawDownEur. Its Data LinearLayout and its UpdateInProgress
   * ImageView are looked up directly after it, in that order.
   */
  @NonNull
  public final TextView crossMaxDrawDownEur;

  @NonNull
  public final LinearLayout crossMaxDrawDownEurData;

  @NonNull
  public final ImageView crossMaxDrawDownEurUpdateInProgress;

  @NonNull
  public final LinearLayout crossMaxDrawDownLinearLayout;

  @NonNull
  public final TextView crossMaxDrawDownTitle;

  /**
   * LinearLayout for R.id.crossMaxPeakLinearLayout. No crossMaxPeak value field exists here; the
   * max profit fields that follow have their own ids.
   */
  @NonNull
  public final LinearLayout crossMaxPeakLinearLayout;

  @NonNull
  public final TextView crossMaxPeakTitle;

  /**
   * TextView under R.id.crossMaxProfitEur, followed in bind by its Data layout and
   * UpdateInProgress image.
   */
  @NonNull
  public final TextView crossMaxProfitEur;

  @NonNull
  public final LinearLayout crossMaxProfitEurData;

  @NonNull
  public final ImageView crossMaxProfitEurUpdateInProgress;

  /**
   * TextView under R.id.crossOpenPosition; it is a different view from the two IsOpened View
   * fields.
   */
  @NonNull
  public final TextView crossOpenPosition;

  @NonNull
  public final ImageView crossOvertimeImageView;

  @NonNull
  public final TextView crossPositionCount;

  /**
   * The only RelativeLayout field. bind casts the view under this id to RelativeLayout, so if the
   * view there becomes another layout class, binding throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout crossSetUserPositionTypeRelativeLayout;

  @NonNull
  public final LinearLayout crossSignalManualStatisticsSettingLinearLayout;

  /**
   * Typed as LinearLayout, although the name ends in TextView. The type, not the name, decides
   * what bind expects, so the view under this id must be a LinearLayout or a subclass, and callers
   * get LinearLayout methods on it.
   */
  @NonNull
  public final LinearLayout crossSignalManualStatisticsSettingTitleTextView;

  @NonNull
  public final LinearLayout crossSignalTimeRangesContainerLinearLayout;

  /**
   * ListView under R.id.crossSignalsList. This class sets no adapter on it, and a ListView with no
   * adapter shows no rows.
   */
  @NonNull
  public final ListView crossSignalsList;

  /**
   * Plain View, like crossViewOvertimeBrokerOfflineDividerView, so any view class is accepted
   * under this id.
   */
  @NonNull
  public final View crossSignalsTimeRangesSeparator;

  /**
   * TextView under R.id.crossSuggestedStopLoss; the two take profit TextViews after it each have
   * their own id.
   */
  @NonNull
  public final TextView crossSuggestedStopLoss;

  @NonNull
  public final TextView crossSuggestedTakeProfit;

  @NonNull
  public final TextView crossSuggestedTakeProfitMin;

  /**
   * LinearLayout for R.id.crossSuggestedTakeProfitMinLinearLayout, bound separately from the
   * crossSuggestedTakeProfitMin TextView.
   */
  @NonNull
  public final LinearLayout crossSuggestedTakeProfitMinLinearLayout;

  @NonNull
  public final LinearLayout crossSuggestionsData;

  @NonNull
  public final ImageView crossSuggestionsUpdateInProgress;

  /**
   * TextView under R.id.crossSymbolTextView, distinct from the LinearLayout symbolLinearLayout,
   * which is checked near the end of bind.
   */
  @NonNull
  public final TextView crossSymbolTextView;

  @NonNull
  public final TextView crossSymbolTrendLabelTextView;

  @NonNull
  public final TextView crossSymbolTrendTextView;

  /**
   * Collapse and expand images for the time ranges group follow the same separate-id pattern as
   * the automatic signals group.
   */
  @NonNull
  public final ImageView crossTimeRangesCollapseImageView;

  @NonNull
  public final LinearLayout crossTimeRangesDetailsLayout;

  @NonNull
  public final LinearLayout crossTimeRangesExpandCollapseFilters;

  @NonNull
  public final ImageView crossTimeRangesExpandImageView;

  /**
   * ImageView under R.id.crossTimeRangesOrarioImageView; the name is used as written in the id.
   */
  @NonNull
  public final ImageView crossTimeRangesOrarioImageView;

  @NonNull
  public final TextView crossTimeRangesTitleTextView;

  /**
   * TextView under R.id.crossTotalProfit, followed in bind by its Data layout, outer LinearLayout,
   * title and UpdateInProgress image.
   */
  @NonNull
  public final TextView crossTotalProfit;

  @NonNull
  public final LinearLayout crossTotalProfitData;

  @NonNull
  public final LinearLayout crossTotalProfitLinearLayout;

  @NonNull
  public final TextView crossTotalProfitTitle;

  @NonNull
  public final ImageView crossTotalProfitUpdateInProgress;

  /**
   * ImageView under R.id.crossTradingEnabledImageView. crossTradingNotEnabledImageView is a
   * separate ImageView, so both exist in the layout at once.
   */
  @NonNull
  public final ImageView crossTradingEnabledImageView;

  @NonNull
  public final TextView crossTradingEnabledTextView;

  @NonNull
  public final ImageView crossTradingNotEnabledImageView;

  /**
   * LineChart from the MPAndroidChart library. The layout must declare this id on a LineChart or a
   * subclass. The binding only holds the reference and sets no data, axes or legend on it.
   */
  @NonNull
  public final LineChart crossTrendLineChart;

  @NonNull
  public final LinearLayout crossTrendLineChartData;

  /**
   * LinearLayout for R.id.crossTrendLineChartLegendLinearLayout. It is a plain layout bound by id,
   * separate from the LineChart.
   */
  @NonNull
  public final LinearLayout crossTrendLineChartLegendLinearLayout;

  @NonNull
  public final ImageView crossTrendLineChartUpdateInProgress;

  /**
   * Declared as plain View, so the divider may be any view class.
   */
  @NonNull
  public final View crossViewOvertimeBrokerOfflineDividerView;

  /**
   * TextView under R.id.crossWinRate, checked just before its UpdateInProgress image.
   */
  @NonNull
  public final TextView crossWinRate;

  @NonNull
  public final ImageView crossWinRateUpdateInProgress;

  /**
   * LinearLayout under R.id.openGraphLinearLayout; this class attaches no click handling to it.
   */
  @NonNull
  public final LinearLayout openGraphLinearLayout;

  @NonNull
  public final LinearLayout symbolLinearLayout;

  /**
   * Last id checked by bind, so it can only be reported as missing when every earlier lookup has
   * succeeded.
   */
  @NonNull
  public final ListView tradingTimeRangesListView;

  private CrossLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial CrossManualStatisticsEnabledSwitch,
      @NonNull ImageView CrossRealImageView, @NonNull ImageView CrossSimulationImageView,
      @NonNull LinearLayout CrossSimulationLinearLayout,
      @NonNull SwitchMaterial CrossTradingEnabledSwitch, @NonNull View IsOpenedBuyOperationView,
      @NonNull View IsOpenedSellOperationView,
      @NonNull LinearLayout StatisticsFirstRowLinearLayout,
      @NonNull LinearLayout StatisticsSecondRowLinearLayout,
      @NonNull LinearLayout StatisticsThirdRowLinearLayout,
      @NonNull TextView TrendSwitchBuyCheckedBuyTextView,
      @NonNull TextView TrendSwitchBuyCheckedSellTextView, @NonNull TrendSwitch TrendSwitchCross,
      @NonNull TextView TrendSwitchSellCheckedBuyTextView,
      @NonNull TextView TrendSwitchSellCheckedSellTextView,
      @NonNull LinearLayout addCrossTimeRangeLinearLayout,
      @NonNull ImageView addTradingTimeRangeImageView,
      @NonNull ImageView crossAutomaticSignalsCollapseImageView,
      @NonNull LinearLayout crossAutomaticSignalsDetailsLayout,
      @NonNull LinearLayout crossAutomaticSignalsExpandCollapseFilters,
      @NonNull ImageView crossAutomaticSignalsExpandImageView,
      @NonNull TextView crossAutomaticSignalsTitleTextView,
      @NonNull TextView crossAverageElapsedAll, @NonNull LinearLayout crossAverageElapsedData,
      @NonNull LinearLayout crossAverageElapsedLinearLayout,
      @NonNull TextView crossAverageElapsedLoss, @NonNull TextView crossAverageElapsedProfit,
      @NonNull ImageView crossAverageElapsedUpdateInProgress,
      @NonNull TextView crossAverageRRRTextView,
      @NonNull ImageView crossAverageRRRUpdateInProgress, @NonNull TextView crossAverageSize,
      @NonNull ImageView crossAverageSizeUpdateInProgress,
      @NonNull ImageView crossBrokerOfflineImageView,
      @NonNull TextView crossCurrentDayPositionCount,
      @NonNull TextView crossCurrentDayProfit, @NonNull LinearLayout crossCurrentDayProfitData,
      @NonNull LinearLayout crossCurrentDayProfitLinearLayout,
      @NonNull TextView crossCurrentDayProfitTitle,
      @NonNull ImageView crossCurrentDayProfitUpdateInProgress,
      @NonNull TextView crossCurrentProfit, @NonNull LinearLayout crossCurrentProfitData,
      @NonNull ImageView crossCurrentProfitUpdateInProgress,
      @NonNull ImageView crossEnabledImageView, @NonNull LinearLayout crossLinearLayout,
      @NonNull ImageView crossLockedImageView,
      @NonNull LinearLayout crossMacroContainerLinearLayout,
      @NonNull ImageView crossMacroFlag1ImageView, @NonNull ImageView crossMacroFlag2ImageView,
      @NonNull ImageView crossMacroFlag3ImageView, @NonNull ImageView crossMacroFlag4ImageView,
      @NonNull LinearLayout crossMacroLinearLayout, @NonNull TextView crossMacroTextView,
      @NonNull TextView crossMacroTimeTextView, @NonNull TextView crossMaxDrawDownEur,
      @NonNull LinearLayout crossMaxDrawDownEurData,
      @NonNull ImageView crossMaxDrawDownEurUpdateInProgress,
      @NonNull LinearLayout crossMaxDrawDownLinearLayout,
      @NonNull TextView crossMaxDrawDownTitle, @NonNull LinearLayout crossMaxPeakLinearLayout,
      @NonNull TextView crossMaxPeakTitle, @NonNull TextView crossMaxProfitEur,
      @NonNull LinearLayout crossMaxProfitEurData,
      @NonNull ImageView crossMaxProfitEurUpdateInProgress,
      @NonNull TextView crossOpenPosition, @NonNull ImageView crossOvertimeImageView,
      @NonNull TextView crossPositionCount,
      @NonNull RelativeLayout crossSetUserPositionTypeRelativeLayout,
      @NonNull LinearLayout crossSignalManualStatisticsSettingLinearLayout,
      @NonNull LinearLayout crossSignalManualStatisticsSettingTitleTextView,
      @NonNull LinearLayout crossSignalTimeRangesContainerLinearLayout,
      @NonNull ListView crossSignalsList, @NonNull View crossSignalsTimeRangesSeparator,
      @NonNull TextView crossSuggestedStopLoss, @NonNull TextView crossSuggestedTakeProfit,
      @NonNull TextView crossSuggestedTakeProfitMin,
      @NonNull LinearLayout crossSuggestedTakeProfitMinLinearLayout,
      @NonNull LinearLayout crossSuggestionsData,
      @NonNull ImageView crossSuggestionsUpdateInProgress,
      @NonNull TextView crossSymbolTextView, @NonNull TextView crossSymbolTrendLabelTextView,
      @NonNull TextView crossSymbolTrendTextView,
      @NonNull ImageView crossTimeRangesCollapseImageView,
      @NonNull LinearLayout crossTimeRangesDetailsLayout,
      @NonNull LinearLayout crossTimeRangesExpandCollapseFilters,
      @NonNull ImageView crossTimeRangesExpandImageView,
      @NonNull ImageView crossTimeRangesOrarioImageView,
      @NonNull TextView crossTimeRangesTitleTextView, @NonNull TextView crossTotalProfit,
      @NonNull LinearLayout crossTotalProfitData,
      @NonNull LinearLayout crossTotalProfitLinearLayout,
      @NonNull TextView crossTotalProfitTitle,
      @NonNull ImageView crossTotalProfitUpdateInProgress,
      @NonNull ImageView crossTradingEnabledImageView, @NonNull TextView crossTradingEnabledTextView,
      @NonNull ImageView crossTradingNotEnabledImageView, @NonNull LineChart crossTrendLineChart,
      @NonNull LinearLayout crossTrendLineChartData,
      @NonNull LinearLayout crossTrendLineChartLegendLinearLayout,
      @NonNull ImageView crossTrendLineChartUpdateInProgress,
      @NonNull View crossViewOvertimeBrokerOfflineDividerView, @NonNull TextView crossWinRate,
      @NonNull ImageView crossWinRateUpdateInProgress, @NonNull LinearLayout openGraphLinearLayout,
      @NonNull LinearLayout symbolLinearLayout, @NonNull ListView tradingTimeRangesListView) {
    // The assignments have no side effects and no order dependence; each field keeps the reference
    // bind found.
    this.rootView = rootView;
    this.CrossManualStatisticsEnabledSwitch = CrossManualStatisticsEnabledSwitch;
    this.CrossRealImageView = CrossRealImageView;
    this.CrossSimulationImageView = CrossSimulationImageView;
    this.CrossSimulationLinearLayout = CrossSimulationLinearLayout;
    this.CrossTradingEnabledSwitch = CrossTradingEnabledSwitch;
    this.IsOpenedBuyOperationView = IsOpenedBuyOperationView;
    this.IsOpenedSellOperationView = IsOpenedSellOperationView;
    this.StatisticsFirstRowLinearLayout = StatisticsFirstRowLinearLayout;
    this.StatisticsSecondRowLinearLayout = StatisticsSecondRowLinearLayout;
    this.StatisticsThirdRowLinearLayout = StatisticsThirdRowLinearLayout;
    this.TrendSwitchBuyCheckedBuyTextView = TrendSwitchBuyCheckedBuyTextView;
    this.TrendSwitchBuyCheckedSellTextView = TrendSwitchBuyCheckedSellTextView;
    this.TrendSwitchCross = TrendSwitchCross;
    this.TrendSwitchSellCheckedBuyTextView = TrendSwitchSellCheckedBuyTextView;
    this.TrendSwitchSellCheckedSellTextView = TrendSwitchSellCheckedSellTextView;
    this.addCrossTimeRangeLinearLayout = addCrossTimeRangeLinearLayout;
    this.addTradingTimeRangeImageView = addTradingTimeRangeImageView;
    this.crossAutomaticSignalsCollapseImageView = crossAutomaticSignalsCollapseImageView;
    this.crossAutomaticSignalsDetailsLayout = crossAutomaticSignalsDetailsLayout;
    this.crossAutomaticSignalsExpandCollapseFilters = crossAutomaticSignalsExpandCollapseFilters;
    this.crossAutomaticSignalsExpandImageView = crossAutomaticSignalsExpandImageView;
    this.crossAutomaticSignalsTitleTextView = crossAutomaticSignalsTitleTextView;
    this.crossAverageElapsedAll = crossAverageElapsedAll;
    this.crossAverageElapsedData = crossAverageElapsedData;
    this.crossAverageElapsedLinearLayout = crossAverageElapsedLinearLayout;
    this.crossAverageElapsedLoss = crossAverageElapsedLoss;
    this.crossAverageElapsedProfit = crossAverageElapsedProfit;
    this.crossAverageElapsedUpdateInProgress = crossAverageElapsedUpdateInProgress;
    this.crossAverageRRRTextView = crossAverageRRRTextView;
    this.crossAverageRRRUpdateInProgress = crossAverageRRRUpdateInProgress;
    this.crossAverageSize = crossAverageSize;
    this.crossAverageSizeUpdateInProgress = crossAverageSizeUpdateInProgress;
    this.crossBrokerOfflineImageView = crossBrokerOfflineImageView;
    this.crossCurrentDayPositionCount = crossCurrentDayPositionCount;
    this.crossCurrentDayProfit = crossCurrentDayProfit;
    this.crossCurrentDayProfitData = crossCurrentDayProfitData;
    this.crossCurrentDayProfitLinearLayout = crossCurrentDayProfitLinearLayout;
    this.crossCurrentDayProfitTitle = crossCurrentDayProfitTitle;
    this.crossCurrentDayProfitUpdateInProgress = crossCurrentDayProfitUpdateInProgress;
    this.crossCurrentProfit = crossCurrentProfit;
    this.crossCurrentProfitData = crossCurrentProfitData;
    this.crossCurrentProfitUpdateInProgress = crossCurrentProfitUpdateInProgress;
    this.crossEnabledImageView = crossEnabledImageView;
    this.crossLinearLayout = crossLinearLayout;
    this.crossLockedImageView = crossLockedImageView;
    this.crossMacroContainerLinearLayout = crossMacroContainerLinearLayout;
    this.crossMacroFlag1ImageView = crossMacroFlag1ImageView;
    this.crossMacroFlag2ImageView = crossMacroFlag2ImageView;
    this.crossMacroFlag3ImageView = crossMacroFlag3ImageView;
    this.crossMacroFlag4ImageView = crossMacroFlag4ImageView;
    this.crossMacroLinearLayout = crossMacroLinearLayout;
    this.crossMacroTextView = crossMacroTextView;
    this.crossMacroTimeTextView = crossMacroTimeTextView;
    this.crossMaxDrawDownEur = crossMaxDrawDownEur;
    this.crossMaxDrawDownEurData = crossMaxDrawDownEurData;
    this.crossMaxDrawDownEurUpdateInProgress = crossMaxDrawDownEurUpdateInProgress;
    this.crossMaxDrawDownLinearLayout = crossMaxDrawDownLinearLayout;
    this.crossMaxDrawDownTitle = crossMaxDrawDownTitle;
    this.crossMaxPeakLinearLayout = crossMaxPeakLinearLayout;
    this.crossMaxPeakTitle = crossMaxPeakTitle;
    this.crossMaxProfitEur = crossMaxProfitEur;
    this.crossMaxProfitEurData = crossMaxProfitEurData;
    this.crossMaxProfitEurUpdateInProgress = crossMaxProfitEurUpdateInProgress;
    this.crossOpenPosition = crossOpenPosition;
    this.crossOvertimeImageView = crossOvertimeImageView;
    this.crossPositionCount = crossPositionCount;
    this.crossSetUserPositionTypeRelativeLayout = crossSetUserPositionTypeRelativeLayout;
    this.crossSignalManualStatisticsSettingLinearLayout = crossSignalManualStatisticsSettingLinearLayout;
    this.crossSignalManualStatisticsSettingTitleTextView = crossSignalManualStatisticsSettingTitleTextView;
    this.crossSignalTimeRangesContainerLinearLayout = crossSignalTimeRangesContainerLinearLayout;
    this.crossSignalsList = crossSignalsList;
    this.crossSignalsTimeRangesSeparator = crossSignalsTimeRangesSeparator;
    this.crossSuggestedStopLoss = crossSuggestedStopLoss;
    this.crossSuggestedTakeProfit = crossSuggestedTakeProfit;
    this.crossSuggestedTakeProfitMin = crossSuggestedTakeProfitMin;
    this.crossSuggestedTakeProfitMinLinearLayout = crossSuggestedTakeProfitMinLinearLayout;
    this.crossSuggestionsData = crossSuggestionsData;
    this.crossSuggestionsUpdateInProgress = crossSuggestionsUpdateInProgress;
    this.crossSymbolTextView = crossSymbolTextView;
    this.crossSymbolTrendLabelTextView = crossSymbolTrendLabelTextView;
    this.crossSymbolTrendTextView = crossSymbolTrendTextView;
    this.crossTimeRangesCollapseImageView = crossTimeRangesCollapseImageView;
    this.crossTimeRangesDetailsLayout = crossTimeRangesDetailsLayout;
    this.crossTimeRangesExpandCollapseFilters = crossTimeRangesExpandCollapseFilters;
    this.crossTimeRangesExpandImageView = crossTimeRangesExpandImageView;
    this.crossTimeRangesOrarioImageView = crossTimeRangesOrarioImageView;
    this.crossTimeRangesTitleTextView = crossTimeRangesTitleTextView;
    this.crossTotalProfit = crossTotalProfit;
    this.crossTotalProfitData = crossTotalProfitData;
    this.crossTotalProfitLinearLayout = crossTotalProfitLinearLayout;
    this.crossTotalProfitTitle = crossTotalProfitTitle;
    this.crossTotalProfitUpdateInProgress = crossTotalProfitUpdateInProgress;
    this.crossTradingEnabledImageView = crossTradingEnabledImageView;
    this.crossTradingEnabledTextView = crossTradingEnabledTextView;
    this.crossTradingNotEnabledImageView = crossTradingNotEnabledImageView;
    this.crossTrendLineChart = crossTrendLineChart;
    this.crossTrendLineChartData = crossTrendLineChartData;
    this.crossTrendLineChartLegendLinearLayout = crossTrendLineChartLegendLinearLayout;
    this.crossTrendLineChartUpdateInProgress = crossTrendLineChartUpdateInProgress;
    this.crossViewOvertimeBrokerOfflineDividerView = crossViewOvertimeBrokerOfflineDividerView;
    this.crossWinRate = crossWinRate;
    this.crossWinRateUpdateInProgress = crossWinRateUpdateInProgress;
    this.openGraphLinearLayout = openGraphLinearLayout;
    this.symbolLinearLayout = symbolLinearLayout;
    this.tradingTimeRangesListView = tradingTimeRangesListView;
  }

  /**
   * Returns the LinearLayout passed to bind as rootView, which is also held as crossLinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form for when there is no parent. LayoutInflater needs a parent to turn the root's layout
   * attributes into LayoutParams, so the root gets none from the XML, and the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static CrossLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only while attachToParent is false. With a parent, the root gets
   * layout parameters that suit that parent.
   */
  @NonNull
  public static CrossLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. With false,
    // LayoutInflater returns the layout's own root rather than parent, while still using parent,
    // if given, to build layout parameters. Attaching is then done explicitly below, which keeps
    // root pointing at the view that bind needs.
    View root = inflater.inflate(R.layout.cross_layout, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly with
    // no null check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing and attachToParent was true, the
    // exception is thrown with root already added to parent.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere, not only one from inflate. rootView must be a LinearLayout,
   * because it is cast to one for crossLinearLayout and for the constructor. Otherwise bind throws
   * ClassCastException, but only after every lookup before crossLinearLayout has succeeded; an
   * earlier missing id throws NullPointerException first.
   */
  @NonNull
  public static CrossLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup just failed; each step sets id before its lookup for this reason.
    int id;
    // Labeled block used as an early exit: any break missingId skips the constructor call and
    // falls through to the exception below. Control never reaches the end of the block normally,
    // because its last statement returns.
    missingId: {
      id = R.id.CrossManualStatisticsEnabledSwitch;
      // ViewBindings.findChildViewById looks for this id among the views under rootView and
      // returns null when none matches. Its generic return type lets the result be assigned
      // straight to SwitchMaterial, with the cast checked at the assignment.
      SwitchMaterial CrossManualStatisticsEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (CrossManualStatisticsEnabledSwitch == null) {
        // Stops at the first missing view. If CrossRealImageView and crossWinRate are both absent,
        // the exception names only CrossRealImageView because it is checked first; once that is
        // fixed, binding again reports crossWinRate.
        break missingId;
      }

      id = R.id.CrossRealImageView;
      ImageView CrossRealImageView = ViewBindings.findChildViewById(rootView, id);
      if (CrossRealImageView == null) {
        break missingId;
      }

      id = R.id.CrossSimulationImageView;
      ImageView CrossSimulationImageView = ViewBindings.findChildViewById(rootView, id);
      if (CrossSimulationImageView == null) {
        break missingId;
      }

      id = R.id.CrossSimulationLinearLayout;
      LinearLayout CrossSimulationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (CrossSimulationLinearLayout == null) {
        break missingId;
      }

      id = R.id.CrossTradingEnabledSwitch;
      SwitchMaterial CrossTradingEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (CrossTradingEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.IsOpenedBuyOperationView;
      // The local type is View, so this step can fail only because the id is missing, never
      // because the view has the wrong class.
      View IsOpenedBuyOperationView = ViewBindings.findChildViewById(rootView, id);
      if (IsOpenedBuyOperationView == null) {
        break missingId;
      }

      id = R.id.IsOpenedSellOperationView;
      View IsOpenedSellOperationView = ViewBindings.findChildViewById(rootView, id);
      if (IsOpenedSellOperationView == null) {
        break missingId;
      }

      id = R.id.StatisticsFirstRowLinearLayout;
      LinearLayout StatisticsFirstRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsFirstRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.StatisticsSecondRowLinearLayout;
      LinearLayout StatisticsSecondRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsSecondRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.StatisticsThirdRowLinearLayout;
      LinearLayout StatisticsThirdRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsThirdRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.TrendSwitchBuyCheckedBuyTextView;
      TextView TrendSwitchBuyCheckedBuyTextView = ViewBindings.findChildViewById(rootView, id);
      if (TrendSwitchBuyCheckedBuyTextView == null) {
        break missingId;
      }

      id = R.id.TrendSwitchBuyCheckedSellTextView;
      TextView TrendSwitchBuyCheckedSellTextView = ViewBindings.findChildViewById(rootView, id);
      if (TrendSwitchBuyCheckedSellTextView == null) {
        break missingId;
      }

      id = R.id.TrendSwitchCross;
      // The found view is cast to TrendSwitch here. A view of another class under this id makes
      // bind throw ClassCastException, not the NullPointerException used for missing ids.
      TrendSwitch TrendSwitchCross = ViewBindings.findChildViewById(rootView, id);
      if (TrendSwitchCross == null) {
        break missingId;
      }

      id = R.id.TrendSwitchSellCheckedBuyTextView;
      TextView TrendSwitchSellCheckedBuyTextView = ViewBindings.findChildViewById(rootView, id);
      if (TrendSwitchSellCheckedBuyTextView == null) {
        break missingId;
      }

      id = R.id.TrendSwitchSellCheckedSellTextView;
      TextView TrendSwitchSellCheckedSellTextView = ViewBindings.findChildViewById(rootView, id);
      if (TrendSwitchSellCheckedSellTextView == null) {
        break missingId;
      }

      id = R.id.addCrossTimeRangeLinearLayout;
      LinearLayout addCrossTimeRangeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (addCrossTimeRangeLinearLayout == null) {
        break missingId;
      }

      id = R.id.addTradingTimeRangeImageView;
      ImageView addTradingTimeRangeImageView = ViewBindings.findChildViewById(rootView, id);
      if (addTradingTimeRangeImageView == null) {
        break missingId;
      }

      id = R.id.crossAutomaticSignalsCollapseImageView;
      ImageView crossAutomaticSignalsCollapseImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossAutomaticSignalsCollapseImageView == null) {
        break missingId;
      }

      id = R.id.crossAutomaticSignalsDetailsLayout;
      LinearLayout crossAutomaticSignalsDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossAutomaticSignalsDetailsLayout == null) {
        break missingId;
      }

      id = R.id.crossAutomaticSignalsExpandCollapseFilters;
      LinearLayout crossAutomaticSignalsExpandCollapseFilters = ViewBindings.findChildViewById(rootView, id);
      if (crossAutomaticSignalsExpandCollapseFilters == null) {
        break missingId;
      }

      id = R.id.crossAutomaticSignalsExpandImageView;
      ImageView crossAutomaticSignalsExpandImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossAutomaticSignalsExpandImageView == null) {
        break missingId;
      }

      id = R.id.crossAutomaticSignalsTitleTextView;
      TextView crossAutomaticSignalsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossAutomaticSignalsTitleTextView == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedAll;
      TextView crossAverageElapsedAll = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedAll == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedData;
      LinearLayout crossAverageElapsedData = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedData == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedLinearLayout;
      LinearLayout crossAverageElapsedLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedLoss;
      TextView crossAverageElapsedLoss = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedLoss == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedProfit;
      TextView crossAverageElapsedProfit = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedProfit == null) {
        break missingId;
      }

      id = R.id.crossAverageElapsedUpdateInProgress;
      ImageView crossAverageElapsedUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageElapsedUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossAverageRRRTextView;
      TextView crossAverageRRRTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageRRRTextView == null) {
        break missingId;
      }

      id = R.id.crossAverageRRRUpdateInProgress;
      ImageView crossAverageRRRUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageRRRUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossAverageSize;
      TextView crossAverageSize = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageSize == null) {
        break missingId;
      }

      id = R.id.crossAverageSizeUpdateInProgress;
      ImageView crossAverageSizeUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossAverageSizeUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossBrokerOfflineImageView;
      ImageView crossBrokerOfflineImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossBrokerOfflineImageView == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayPositionCount;
      TextView crossCurrentDayPositionCount = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayPositionCount == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayProfit;
      TextView crossCurrentDayProfit = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayProfit == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayProfitData;
      LinearLayout crossCurrentDayProfitData = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayProfitData == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayProfitLinearLayout;
      LinearLayout crossCurrentDayProfitLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayProfitLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayProfitTitle;
      TextView crossCurrentDayProfitTitle = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayProfitTitle == null) {
        break missingId;
      }

      id = R.id.crossCurrentDayProfitUpdateInProgress;
      ImageView crossCurrentDayProfitUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentDayProfitUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossCurrentProfit;
      TextView crossCurrentProfit = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentProfit == null) {
        break missingId;
      }

      id = R.id.crossCurrentProfitData;
      LinearLayout crossCurrentProfitData = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentProfitData == null) {
        break missingId;
      }

      id = R.id.crossCurrentProfitUpdateInProgress;
      ImageView crossCurrentProfitUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossCurrentProfitUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossEnabledImageView;
      ImageView crossEnabledImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossEnabledImageView == null) {
        break missingId;
      }

      // No lookup and no null check: the root serves as crossLinearLayout, and id is left at
      // R.id.crossEnabledImageView. The cast throws ClassCastException if rootView is not a
      // LinearLayout, and that exception leaves bind directly rather than through the missingId
      // path.
      LinearLayout crossLinearLayout = (LinearLayout) rootView;

      id = R.id.crossLockedImageView;
      ImageView crossLockedImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossLockedImageView == null) {
        break missingId;
      }

      id = R.id.crossMacroContainerLinearLayout;
      LinearLayout crossMacroContainerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroContainerLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossMacroFlag1ImageView;
      ImageView crossMacroFlag1ImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroFlag1ImageView == null) {
        break missingId;
      }

      id = R.id.crossMacroFlag2ImageView;
      ImageView crossMacroFlag2ImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroFlag2ImageView == null) {
        break missingId;
      }

      id = R.id.crossMacroFlag3ImageView;
      ImageView crossMacroFlag3ImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroFlag3ImageView == null) {
        break missingId;
      }

      id = R.id.crossMacroFlag4ImageView;
      ImageView crossMacroFlag4ImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroFlag4ImageView == null) {
        break missingId;
      }

      id = R.id.crossMacroLinearLayout;
      LinearLayout crossMacroLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossMacroTextView;
      TextView crossMacroTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroTextView == null) {
        break missingId;
      }

      id = R.id.crossMacroTimeTextView;
      TextView crossMacroTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroTimeTextView == null) {
        break missingId;
      }

      id = R.id.crossMaxDrawDownEur;
      TextView crossMaxDrawDownEur = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxDrawDownEur == null) {
        break missingId;
      }

      id = R.id.crossMaxDrawDownEurData;
      LinearLayout crossMaxDrawDownEurData = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxDrawDownEurData == null) {
        break missingId;
      }

      id = R.id.crossMaxDrawDownEurUpdateInProgress;
      ImageView crossMaxDrawDownEurUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxDrawDownEurUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossMaxDrawDownLinearLayout;
      LinearLayout crossMaxDrawDownLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxDrawDownLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossMaxDrawDownTitle;
      TextView crossMaxDrawDownTitle = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxDrawDownTitle == null) {
        break missingId;
      }

      id = R.id.crossMaxPeakLinearLayout;
      LinearLayout crossMaxPeakLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxPeakLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossMaxPeakTitle;
      TextView crossMaxPeakTitle = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxPeakTitle == null) {
        break missingId;
      }

      id = R.id.crossMaxProfitEur;
      TextView crossMaxProfitEur = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxProfitEur == null) {
        break missingId;
      }

      id = R.id.crossMaxProfitEurData;
      LinearLayout crossMaxProfitEurData = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxProfitEurData == null) {
        break missingId;
      }

      id = R.id.crossMaxProfitEurUpdateInProgress;
      ImageView crossMaxProfitEurUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossMaxProfitEurUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossOpenPosition;
      TextView crossOpenPosition = ViewBindings.findChildViewById(rootView, id);
      if (crossOpenPosition == null) {
        break missingId;
      }

      id = R.id.crossOvertimeImageView;
      ImageView crossOvertimeImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossOvertimeImageView == null) {
        break missingId;
      }

      id = R.id.crossPositionCount;
      TextView crossPositionCount = ViewBindings.findChildViewById(rootView, id);
      if (crossPositionCount == null) {
        break missingId;
      }

      id = R.id.crossSetUserPositionTypeRelativeLayout;
      // Cast to RelativeLayout at this assignment; a LinearLayout or any other class under this id
      // fails here.
      RelativeLayout crossSetUserPositionTypeRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossSetUserPositionTypeRelativeLayout == null) {
        break missingId;
      }

      id = R.id.crossSignalManualStatisticsSettingLinearLayout;
      LinearLayout crossSignalManualStatisticsSettingLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalManualStatisticsSettingLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossSignalManualStatisticsSettingTitleTextView;
      // Assigned to LinearLayout to match the field type, whatever the name suggests; a TextView
      // under this id would throw ClassCastException here, since TextView is not a LinearLayout.
      LinearLayout crossSignalManualStatisticsSettingTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalManualStatisticsSettingTitleTextView == null) {
        break missingId;
      }

      id = R.id.crossSignalTimeRangesContainerLinearLayout;
      LinearLayout crossSignalTimeRangesContainerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalTimeRangesContainerLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossSignalsList;
      // Cast to ListView; any subclass of ListView under this id is accepted.
      ListView crossSignalsList = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalsList == null) {
        break missingId;
      }

      id = R.id.crossSignalsTimeRangesSeparator;
      View crossSignalsTimeRangesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalsTimeRangesSeparator == null) {
        break missingId;
      }

      id = R.id.crossSuggestedStopLoss;
      TextView crossSuggestedStopLoss = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestedStopLoss == null) {
        break missingId;
      }

      id = R.id.crossSuggestedTakeProfit;
      TextView crossSuggestedTakeProfit = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestedTakeProfit == null) {
        break missingId;
      }

      id = R.id.crossSuggestedTakeProfitMin;
      TextView crossSuggestedTakeProfitMin = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestedTakeProfitMin == null) {
        break missingId;
      }

      id = R.id.crossSuggestedTakeProfitMinLinearLayout;
      LinearLayout crossSuggestedTakeProfitMinLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestedTakeProfitMinLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossSuggestionsData;
      LinearLayout crossSuggestionsData = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestionsData == null) {
        break missingId;
      }

      id = R.id.crossSuggestionsUpdateInProgress;
      ImageView crossSuggestionsUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossSuggestionsUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossSymbolTextView;
      TextView crossSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSymbolTextView == null) {
        break missingId;
      }

      id = R.id.crossSymbolTrendLabelTextView;
      TextView crossSymbolTrendLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSymbolTrendLabelTextView == null) {
        break missingId;
      }

      id = R.id.crossSymbolTrendTextView;
      TextView crossSymbolTrendTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSymbolTrendTextView == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesCollapseImageView;
      ImageView crossTimeRangesCollapseImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesCollapseImageView == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesDetailsLayout;
      LinearLayout crossTimeRangesDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesDetailsLayout == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesExpandCollapseFilters;
      LinearLayout crossTimeRangesExpandCollapseFilters = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesExpandCollapseFilters == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesExpandImageView;
      ImageView crossTimeRangesExpandImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesExpandImageView == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesOrarioImageView;
      ImageView crossTimeRangesOrarioImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesOrarioImageView == null) {
        break missingId;
      }

      id = R.id.crossTimeRangesTitleTextView;
      TextView crossTimeRangesTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossTimeRangesTitleTextView == null) {
        break missingId;
      }

      id = R.id.crossTotalProfit;
      TextView crossTotalProfit = ViewBindings.findChildViewById(rootView, id);
      if (crossTotalProfit == null) {
        break missingId;
      }

      id = R.id.crossTotalProfitData;
      LinearLayout crossTotalProfitData = ViewBindings.findChildViewById(rootView, id);
      if (crossTotalProfitData == null) {
        break missingId;
      }

      id = R.id.crossTotalProfitLinearLayout;
      LinearLayout crossTotalProfitLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossTotalProfitLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossTotalProfitTitle;
      TextView crossTotalProfitTitle = ViewBindings.findChildViewById(rootView, id);
      if (crossTotalProfitTitle == null) {
        break missingId;
      }

      id = R.id.crossTotalProfitUpdateInProgress;
      ImageView crossTotalProfitUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossTotalProfitUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossTradingEnabledImageView;
      ImageView crossTradingEnabledImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossTradingEnabledImageView == null) {
        break missingId;
      }

      id = R.id.crossTradingEnabledTextView;
      TextView crossTradingEnabledTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossTradingEnabledTextView == null) {
        break missingId;
      }

      id = R.id.crossTradingNotEnabledImageView;
      ImageView crossTradingNotEnabledImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossTradingNotEnabledImageView == null) {
        break missingId;
      }

      id = R.id.crossTrendLineChart;
      // Cast to LineChart at this assignment; any other view class under this id ends bind with
      // ClassCastException.
      LineChart crossTrendLineChart = ViewBindings.findChildViewById(rootView, id);
      if (crossTrendLineChart == null) {
        break missingId;
      }

      id = R.id.crossTrendLineChartData;
      LinearLayout crossTrendLineChartData = ViewBindings.findChildViewById(rootView, id);
      if (crossTrendLineChartData == null) {
        break missingId;
      }

      id = R.id.crossTrendLineChartLegendLinearLayout;
      LinearLayout crossTrendLineChartLegendLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossTrendLineChartLegendLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossTrendLineChartUpdateInProgress;
      ImageView crossTrendLineChartUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossTrendLineChartUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.crossViewOvertimeBrokerOfflineDividerView;
      // Plain View again, so this step checks only that the id exists.
      View crossViewOvertimeBrokerOfflineDividerView = ViewBindings.findChildViewById(rootView, id);
      if (crossViewOvertimeBrokerOfflineDividerView == null) {
        break missingId;
      }

      id = R.id.crossWinRate;
      TextView crossWinRate = ViewBindings.findChildViewById(rootView, id);
      if (crossWinRate == null) {
        break missingId;
      }

      id = R.id.crossWinRateUpdateInProgress;
      ImageView crossWinRateUpdateInProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossWinRateUpdateInProgress == null) {
        break missingId;
      }

      id = R.id.openGraphLinearLayout;
      LinearLayout openGraphLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (openGraphLinearLayout == null) {
        break missingId;
      }

      id = R.id.symbolLinearLayout;
      LinearLayout symbolLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (symbolLinearLayout == null) {
        break missingId;
      }

      // Last lookup; once this check passes, every required view exists and has the expected type.
      id = R.id.tradingTimeRangesListView;
      ListView tradingTimeRangesListView = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeRangesListView == null) {
        break missingId;
      }

      // Passes rootView, cast again to LinearLayout, as the root, and crossLinearLayout, the same
      // object, as its own field. The arguments must follow the constructor's parameter list one
      // for one.
      return new CrossLayoutBinding((LinearLayout) rootView, CrossManualStatisticsEnabledSwitch,
          CrossRealImageView, CrossSimulationImageView, CrossSimulationLinearLayout,
          CrossTradingEnabledSwitch, IsOpenedBuyOperationView, IsOpenedSellOperationView,
          StatisticsFirstRowLinearLayout, StatisticsSecondRowLinearLayout,
          StatisticsThirdRowLinearLayout, TrendSwitchBuyCheckedBuyTextView,
          TrendSwitchBuyCheckedSellTextView, TrendSwitchCross, TrendSwitchSellCheckedBuyTextView,
          TrendSwitchSellCheckedSellTextView, addCrossTimeRangeLinearLayout,
          addTradingTimeRangeImageView, crossAutomaticSignalsCollapseImageView,
          crossAutomaticSignalsDetailsLayout, crossAutomaticSignalsExpandCollapseFilters,
          crossAutomaticSignalsExpandImageView, crossAutomaticSignalsTitleTextView,
          crossAverageElapsedAll, crossAverageElapsedData, crossAverageElapsedLinearLayout,
          crossAverageElapsedLoss, crossAverageElapsedProfit, crossAverageElapsedUpdateInProgress,
          crossAverageRRRTextView, crossAverageRRRUpdateInProgress, crossAverageSize,
          crossAverageSizeUpdateInProgress, crossBrokerOfflineImageView,
          crossCurrentDayPositionCount, crossCurrentDayProfit, crossCurrentDayProfitData,
          crossCurrentDayProfitLinearLayout, crossCurrentDayProfitTitle,
          crossCurrentDayProfitUpdateInProgress, crossCurrentProfit, crossCurrentProfitData,
          crossCurrentProfitUpdateInProgress, crossEnabledImageView, crossLinearLayout,
          crossLockedImageView, crossMacroContainerLinearLayout, crossMacroFlag1ImageView,
          crossMacroFlag2ImageView, crossMacroFlag3ImageView, crossMacroFlag4ImageView,
          crossMacroLinearLayout, crossMacroTextView, crossMacroTimeTextView,
          crossMaxDrawDownEur, crossMaxDrawDownEurData, crossMaxDrawDownEurUpdateInProgress,
          crossMaxDrawDownLinearLayout, crossMaxDrawDownTitle, crossMaxPeakLinearLayout,
          crossMaxPeakTitle, crossMaxProfitEur, crossMaxProfitEurData,
          crossMaxProfitEurUpdateInProgress, crossOpenPosition, crossOvertimeImageView,
          crossPositionCount, crossSetUserPositionTypeRelativeLayout,
          crossSignalManualStatisticsSettingLinearLayout,
          crossSignalManualStatisticsSettingTitleTextView,
          crossSignalTimeRangesContainerLinearLayout, crossSignalsList,
          crossSignalsTimeRangesSeparator, crossSuggestedStopLoss, crossSuggestedTakeProfit,
          crossSuggestedTakeProfitMin, crossSuggestedTakeProfitMinLinearLayout,
          crossSuggestionsData, crossSuggestionsUpdateInProgress, crossSymbolTextView,
          crossSymbolTrendLabelTextView, crossSymbolTrendTextView,
          crossTimeRangesCollapseImageView, crossTimeRangesDetailsLayout,
          crossTimeRangesExpandCollapseFilters, crossTimeRangesExpandImageView,
          crossTimeRangesOrarioImageView, crossTimeRangesTitleTextView, crossTotalProfit,
          crossTotalProfitData, crossTotalProfitLinearLayout, crossTotalProfitTitle,
          crossTotalProfitUpdateInProgress, crossTradingEnabledImageView,
          crossTradingEnabledTextView, crossTradingNotEnabledImageView, crossTrendLineChart,
          crossTrendLineChartData, crossTrendLineChartLegendLinearLayout,
          crossTrendLineChartUpdateInProgress, crossViewOvertimeBrokerOfflineDividerView,
          crossWinRate, crossWinRateUpdateInProgress, openGraphLinearLayout, symbolLinearLayout,
          tradingTimeRangesListView);
    }
    // getResourceName gives the full name in package:type/entry form, such as
    // com.zenrelor:id/crossWinRate. That is easier to read in a crash log than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id always names a lookup that returned null. The String
    // named missingId shares its name with the block label; Java keeps labels and variables in
    // separate namespaces, so the two do not clash.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
