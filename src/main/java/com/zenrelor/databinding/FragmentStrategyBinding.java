/*
 * Gives typed access to the views of the fragment_strategy layout, whose root is a ScrollView.
 * Either inflate overload inflates that layout and hands its root to bind. Bind looks up every
 * required child id under the root in one fixed order and passes the found views to the private
 * constructor, which stores each in a final public field. If any lookup returns null, bind stops
 * at that id and throws a NullPointerException naming the id's resource, so a returned binding
 * never holds a null view. The class only keeps references: it sets no text, adapters, listeners
 * or visibility on any view.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;

/**
 * Instances come only from inflate or bind, since the constructor is private. Each instance is
 * tied to one inflated view tree. Its fields keep pointing at those views for as long as the
 * binding is referenced, so holding the binding longer than the tree also keeps that whole tree
 * reachable.
 */
public final class FragmentStrategyBinding implements ViewBinding {
  /**
   * Root of the bound tree, typed as ScrollView because bind casts the view it was given; getRoot
   * returns it. If the layout's root were some other class, the cast in bind would throw
   * ClassCastException, but only after all the id lookups had succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is filled by bind from the R.id constant of the same name and is never
   * null in a constructed binding. The declared type matters: findChildViewById is generic, so the
   * cast to EditText happens at the assignment in bind. A view of an unrelated class under this id
   * would throw ClassCastException there rather than produce a binding.
   */
  @NonNull
  public final EditText AlertPersistencyEditText;

  /**
   * Held beside the EditText and Button that share its prefix. The three come from three separate
   * lookups and nothing here links them, so the binding does not check that the field and button
   * sit inside this LinearLayout.
   */
  @NonNull
  public final LinearLayout AlertPersistencyLinearLayout;

  /**
   * Only the reference is kept; no click listener is set here, so tapping it does nothing through
   * the binding itself.
   */
  @NonNull
  public final Button AlertPersistencySaveButton;

  /**
   * Each prefix that comes as a LinearLayout, a NotAvailable TextView and a SwitchMaterial, like
   * this one, is bound as three independent references. Switching between the switch and the
   * TextView, or hiding the LinearLayout, is not done in this class.
   */
  @NonNull
  public final LinearLayout AutomaticMinProfitPartialCloseLinearLayout;

  /**
   * Paired by prefix with the switch below. Both are bound whatever their visibility, since
   * findChildViewById also finds views that are GONE or INVISIBLE.
   */
  @NonNull
  public final TextView AutomaticMinProfitPartialCloseNotAvailable;

  /**
   * Typed as SwitchMaterial from the Material Components library. If the layout held a plain
   * SwitchCompat or Switch under this id, the assignment in bind would throw ClassCastException.
   */
  @NonNull
  public final SwitchMaterial AutomaticMinProfitPartialCloseSwitch;

  @NonNull
  public final TextView AutomaticStopLossEnabledNotAvailable;

  @NonNull
  public final LinearLayout AutomaticStopLossEnabledSettingsLinearLayout;

  @NonNull
  public final SwitchMaterial AutomaticStopLossEnabledSwitch;

  @NonNull
  public final LinearLayout AutomaticSuggestionForAutomatedSignalsLinearLayout;

  @NonNull
  public final TextView AutomaticSuggestionForAutomatedSignalsNotAvailable;

  @NonNull
  public final SwitchMaterial AutomaticSuggestionForAutomatedSignalsSwitch;

  @NonNull
  public final LinearLayout AutomaticSuggestionForManualSignalsLinearLayout;

  @NonNull
  public final TextView AutomaticSuggestionForManualSignalsNotAvailable;

  @NonNull
  public final SwitchMaterial AutomaticSuggestionForManualSignalsSwitch;

  /**
   * A title TextView. Like every field here it is required, so removing it from the layout makes
   * bind throw even if no code reads this field.
   */
  @NonNull
  public final TextView LossAndProfitTitleTextView;

  /**
   * Bound as EditText, so its getText returns an Editable; this class does not parse, validate or
   * restrict what is entered.
   */
  @NonNull
  public final EditText MinProfitPartialCloseEditText;

  @NonNull
  public final LinearLayout MinProfitPartialClosePercentageLinearLayout;

  @NonNull
  public final Button MinProfitPartialClosePercentageSaveButton;

  @NonNull
  public final LinearLayout PatternEngulfingEnabledLinearLayout;

  @NonNull
  public final TextView PatternEngulfingEnabledNotAvailable;

  @NonNull
  public final SwitchMaterial PatternEngulfingEnabledSwitch;

  @NonNull
  public final LinearLayout PatternFractalEnabledLinearLayout;

  @NonNull
  public final TextView PatternFractalEnabledNotAvailable;

  @NonNull
  public final SwitchMaterial PatternFractalEnabledSwitch;

  @NonNull
  public final EditText PatternPersistencyEditText;

  @NonNull
  public final LinearLayout PatternPersistencyLinearLayout;

  @NonNull
  public final Button PatternPersistencySaveButton;

  @NonNull
  public final LinearLayout PatternTestaSpalleEnabledLinearLayout;

  @NonNull
  public final TextView PatternTestaSpalleEnabledNotAvailable;

  @NonNull
  public final SwitchMaterial PatternTestaSpalleEnabledSwitch;

  /**
   * TextView next to the pattern timeframe Spinner; the binding sets the content of neither view.
   */
  @NonNull
  public final TextView PatternTimeframeNotAvailable;

  @NonNull
  public final LinearLayout PatternTimeframeSettingsLinearLayout;

  /**
   * Spinner reference only. No adapter is attached by the binding, so until one is set the spinner
   * has no items to select and getSelectedItem returns null.
   */
  @NonNull
  public final Spinner PatternTimeframeSpinner;

  @NonNull
  public final EditText SignalPersistencyEditText;

  @NonNull
  public final LinearLayout SignalPersistencyLinearLayout;

  @NonNull
  public final Button SignalPersistencySaveButton;

  /**
   * The two size entry fields, fixed size and MaxEur, each have their own save Button and
   * LinearLayout, bound by separate ids.
   */
  @NonNull
  public final EditText SizeSettingsFixedSizeEditText;

  @NonNull
  public final LinearLayout SizeSettingsFixedSizeLinearLayout;

  @NonNull
  public final Button SizeSettingsFixedSizeSaveButton;

  /**
   * Entry field for the MaxEur setting; this class applies no input filter or limit to it.
   */
  @NonNull
  public final EditText SizeSettingsMaxEurEditText;

  @NonNull
  public final LinearLayout SizeSettingsMaxEurLinearLayout;

  @NonNull
  public final Button SizeSettingsMaxEurSaveButton;

  /**
   * Bound separately from SizeSettingsTypeSpinner. Setting visibility through one field does not
   * change the other's own visibility flag, even if one contains the other in the layout.
   */
  @NonNull
  public final LinearLayout SizeSettingsTypeLinearLayout;

  /**
   * Second Spinner in the size group; like the others it is bound without an adapter or a
   * selection listener.
   */
  @NonNull
  public final Spinner SizeSettingsTypeSpinner;

  /**
   * ImageView bound only as a view reference; no click handling is attached to it here.
   */
  @NonNull
  public final ImageView StatisticsStartDateCalendarImageView;

  @NonNull
  public final LinearLayout StatisticsStartDateLinearLayout;

  @NonNull
  public final TextView StatisticsStartDateNotAvailable;

  /**
   * Holds the start date TextView; the binding stores it and never writes text into it.
   */
  @NonNull
  public final TextView StatisticsStartDateTextView;

  @NonNull
  public final TextView StatisticsTitleTextView;

  /**
   * Bound along with TradingEnabledSwitch and its settings LinearLayout; the binding leaves the
   * visibility of all three exactly as inflated.
   */
  @NonNull
  public final TextView TradingEnabledNotAvailable;

  @NonNull
  public final LinearLayout TradingEnabledSettingsLinearLayout;

  @NonNull
  public final SwitchMaterial TradingEnabledSwitch;

  @NonNull
  public final LinearLayout TradingTimeRangesLinearLayout;

  @NonNull
  public final TextView TradingTimeframeNotAvailable;

  @NonNull
  public final LinearLayout TradingTimeframeSettingsLinearLayout;

  @NonNull
  public final Spinner TradingTimeframeSpinner;

  /**
   * Field names, including ones that start in lowercase like this one, match the R.id constants
   * looked up in bind one for one.
   */
  @NonNull
  public final ImageView addTradingTimeRangeImageView;

  /**
   * ListView reference. The binding sets no adapter, so the list shows no rows until one is
   * provided.
   */
  @NonNull
  public final ListView signalsListView;

  @NonNull
  public final TextView strategyAutomatedSignalListTitleTextView;

  @NonNull
  public final TextView strategyAutomatedSignalSizeSettingsTitleTextView;

  /**
   * LinearLayout found by id under the ScrollView root. It is separate from rootView, which bind
   * does not look up by id but receives directly.
   */
  @NonNull
  public final LinearLayout strategyLinearLayout;

  @NonNull
  public final TextView strategyPatternTitle;

  @NonNull
  public final TextView strategyPersistencyMinutesTitleTextView;

  /**
   * Last field and the last id looked up in bind. Its position only affects which id is reported
   * when several ids are missing.
   */
  @NonNull
  public final ListView tradingTimeRangesListView;

  /**
   * Private, so a binding exists only after bind has found every view. The parameters are
   * positional and many share a type, for example the adjacent TextView parameters
   * StatisticsStartDateTextView and StatisticsTitleTextView. Swapping two arguments of the same
   * type in the call from bind would still compile and would silently store each view in the
   * other's field.
   */
  private FragmentStrategyBinding(@NonNull ScrollView rootView,
      @NonNull EditText AlertPersistencyEditText, @NonNull LinearLayout AlertPersistencyLinearLayout,
      @NonNull Button AlertPersistencySaveButton,
      @NonNull LinearLayout AutomaticMinProfitPartialCloseLinearLayout,
      @NonNull TextView AutomaticMinProfitPartialCloseNotAvailable,
      @NonNull SwitchMaterial AutomaticMinProfitPartialCloseSwitch,
      @NonNull TextView AutomaticStopLossEnabledNotAvailable,
      @NonNull LinearLayout AutomaticStopLossEnabledSettingsLinearLayout,
      @NonNull SwitchMaterial AutomaticStopLossEnabledSwitch,
      @NonNull LinearLayout AutomaticSuggestionForAutomatedSignalsLinearLayout,
      @NonNull TextView AutomaticSuggestionForAutomatedSignalsNotAvailable,
      @NonNull SwitchMaterial AutomaticSuggestionForAutomatedSignalsSwitch,
      @NonNull LinearLayout AutomaticSuggestionForManualSignalsLinearLayout,
      @NonNull TextView AutomaticSuggestionForManualSignalsNotAvailable,
      @NonNull SwitchMaterial AutomaticSuggestionForManualSignalsSwitch,
      @NonNull TextView LossAndProfitTitleTextView, @NonNull EditText MinProfitPartialCloseEditText,
      @NonNull LinearLayout MinProfitPartialClosePercentageLinearLayout,
      @NonNull Button MinProfitPartialClosePercentageSaveButton,
      @NonNull LinearLayout PatternEngulfingEnabledLinearLayout,
      @NonNull TextView PatternEngulfingEnabledNotAvailable,
      @NonNull SwitchMaterial PatternEngulfingEnabledSwitch,
      @NonNull LinearLayout PatternFractalEnabledLinearLayout,
      @NonNull TextView PatternFractalEnabledNotAvailable,
      @NonNull SwitchMaterial PatternFractalEnabledSwitch,
      @NonNull EditText PatternPersistencyEditText, @NonNull LinearLayout PatternPersistencyLinearLayout,
      @NonNull Button PatternPersistencySaveButton,
      @NonNull LinearLayout PatternTestaSpalleEnabledLinearLayout,
      @NonNull TextView PatternTestaSpalleEnabledNotAvailable,
      @NonNull SwitchMaterial PatternTestaSpalleEnabledSwitch,
      @NonNull TextView PatternTimeframeNotAvailable,
      @NonNull LinearLayout PatternTimeframeSettingsLinearLayout,
      @NonNull Spinner PatternTimeframeSpinner, @NonNull EditText SignalPersistencyEditText,
      @NonNull LinearLayout SignalPersistencyLinearLayout, @NonNull Button SignalPersistencySaveButton,
      @NonNull EditText SizeSettingsFixedSizeEditText,
      @NonNull LinearLayout SizeSettingsFixedSizeLinearLayout,
      @NonNull Button SizeSettingsFixedSizeSaveButton, @NonNull EditText SizeSettingsMaxEurEditText,
      @NonNull LinearLayout SizeSettingsMaxEurLinearLayout,
      @NonNull Button SizeSettingsMaxEurSaveButton,
      @NonNull LinearLayout SizeSettingsTypeLinearLayout, @NonNull Spinner SizeSettingsTypeSpinner,
      @NonNull ImageView StatisticsStartDateCalendarImageView,
      @NonNull LinearLayout StatisticsStartDateLinearLayout,
      @NonNull TextView StatisticsStartDateNotAvailable,
      @NonNull TextView StatisticsStartDateTextView, @NonNull TextView StatisticsTitleTextView,
      @NonNull TextView TradingEnabledNotAvailable,
      @NonNull LinearLayout TradingEnabledSettingsLinearLayout,
      @NonNull SwitchMaterial TradingEnabledSwitch,
      @NonNull LinearLayout TradingTimeRangesLinearLayout,
      @NonNull TextView TradingTimeframeNotAvailable,
      @NonNull LinearLayout TradingTimeframeSettingsLinearLayout,
      @NonNull Spinner TradingTimeframeSpinner, @NonNull ImageView addTradingTimeRangeImageView,
      @NonNull ListView signalsListView, @NonNull TextView strategyAutomatedSignalListTitleTextView,
      @NonNull TextView strategyAutomatedSignalSizeSettingsTitleTextView,
      @NonNull LinearLayout strategyLinearLayout, @NonNull TextView strategyPatternTitle,
      @NonNull TextView strategyPersistencyMinutesTitleTextView,
      @NonNull ListView tradingTimeRangesListView) {
    // Plain field copies, one per parameter. No view is touched, so constructing the binding has
    // no effect on the view tree.
    this.rootView = rootView;
    this.AlertPersistencyEditText = AlertPersistencyEditText;
    this.AlertPersistencyLinearLayout = AlertPersistencyLinearLayout;
    this.AlertPersistencySaveButton = AlertPersistencySaveButton;
    this.AutomaticMinProfitPartialCloseLinearLayout = AutomaticMinProfitPartialCloseLinearLayout;
    this.AutomaticMinProfitPartialCloseNotAvailable = AutomaticMinProfitPartialCloseNotAvailable;
    this.AutomaticMinProfitPartialCloseSwitch = AutomaticMinProfitPartialCloseSwitch;
    this.AutomaticStopLossEnabledNotAvailable = AutomaticStopLossEnabledNotAvailable;
    this.AutomaticStopLossEnabledSettingsLinearLayout = AutomaticStopLossEnabledSettingsLinearLayout;
    this.AutomaticStopLossEnabledSwitch = AutomaticStopLossEnabledSwitch;
    this.AutomaticSuggestionForAutomatedSignalsLinearLayout = AutomaticSuggestionForAutomatedSignalsLinearLayout;
    this.AutomaticSuggestionForAutomatedSignalsNotAvailable = AutomaticSuggestionForAutomatedSignalsNotAvailable;
    this.AutomaticSuggestionForAutomatedSignalsSwitch = AutomaticSuggestionForAutomatedSignalsSwitch;
    this.AutomaticSuggestionForManualSignalsLinearLayout = AutomaticSuggestionForManualSignalsLinearLayout;
    this.AutomaticSuggestionForManualSignalsNotAvailable = AutomaticSuggestionForManualSignalsNotAvailable;
    this.AutomaticSuggestionForManualSignalsSwitch = AutomaticSuggestionForManualSignalsSwitch;
    this.LossAndProfitTitleTextView = LossAndProfitTitleTextView;
    this.MinProfitPartialCloseEditText = MinProfitPartialCloseEditText;
    this.MinProfitPartialClosePercentageLinearLayout = MinProfitPartialClosePercentageLinearLayout;
    this.MinProfitPartialClosePercentageSaveButton = MinProfitPartialClosePercentageSaveButton;
    this.PatternEngulfingEnabledLinearLayout = PatternEngulfingEnabledLinearLayout;
    this.PatternEngulfingEnabledNotAvailable = PatternEngulfingEnabledNotAvailable;
    this.PatternEngulfingEnabledSwitch = PatternEngulfingEnabledSwitch;
    this.PatternFractalEnabledLinearLayout = PatternFractalEnabledLinearLayout;
    this.PatternFractalEnabledNotAvailable = PatternFractalEnabledNotAvailable;
    this.PatternFractalEnabledSwitch = PatternFractalEnabledSwitch;
    this.PatternPersistencyEditText = PatternPersistencyEditText;
    this.PatternPersistencyLinearLayout = PatternPersistencyLinearLayout;
    this.PatternPersistencySaveButton = PatternPersistencySaveButton;
    this.PatternTestaSpalleEnabledLinearLayout = PatternTestaSpalleEnabledLinearLayout;
    this.PatternTestaSpalleEnabledNotAvailable = PatternTestaSpalleEnabledNotAvailable;
    this.PatternTestaSpalleEnabledSwitch = PatternTestaSpalleEnabledSwitch;
    this.PatternTimeframeNotAvailable = PatternTimeframeNotAvailable;
    this.PatternTimeframeSettingsLinearLayout = PatternTimeframeSettingsLinearLayout;
    this.PatternTimeframeSpinner = PatternTimeframeSpinner;
    this.SignalPersistencyEditText = SignalPersistencyEditText;
    this.SignalPersistencyLinearLayout = SignalPersistencyLinearLayout;
    this.SignalPersistencySaveButton = SignalPersistencySaveButton;
    this.SizeSettingsFixedSizeEditText = SizeSettingsFixedSizeEditText;
    this.SizeSettingsFixedSizeLinearLayout = SizeSettingsFixedSizeLinearLayout;
    this.SizeSettingsFixedSizeSaveButton = SizeSettingsFixedSizeSaveButton;
    this.SizeSettingsMaxEurEditText = SizeSettingsMaxEurEditText;
    this.SizeSettingsMaxEurLinearLayout = SizeSettingsMaxEurLinearLayout;
    this.SizeSettingsMaxEurSaveButton = SizeSettingsMaxEurSaveButton;
    this.SizeSettingsTypeLinearLayout = SizeSettingsTypeLinearLayout;
    this.SizeSettingsTypeSpinner = SizeSettingsTypeSpinner;
    this.StatisticsStartDateCalendarImageView = StatisticsStartDateCalendarImageView;
    this.StatisticsStartDateLinearLayout = StatisticsStartDateLinearLayout;
    this.StatisticsStartDateNotAvailable = StatisticsStartDateNotAvailable;
    this.StatisticsStartDateTextView = StatisticsStartDateTextView;
    this.StatisticsTitleTextView = StatisticsTitleTextView;
    this.TradingEnabledNotAvailable = TradingEnabledNotAvailable;
    this.TradingEnabledSettingsLinearLayout = TradingEnabledSettingsLinearLayout;
    this.TradingEnabledSwitch = TradingEnabledSwitch;
    this.TradingTimeRangesLinearLayout = TradingTimeRangesLinearLayout;
    this.TradingTimeframeNotAvailable = TradingTimeframeNotAvailable;
    this.TradingTimeframeSettingsLinearLayout = TradingTimeframeSettingsLinearLayout;
    this.TradingTimeframeSpinner = TradingTimeframeSpinner;
    this.addTradingTimeRangeImageView = addTradingTimeRangeImageView;
    this.signalsListView = signalsListView;
    this.strategyAutomatedSignalListTitleTextView = strategyAutomatedSignalListTitleTextView;
    this.strategyAutomatedSignalSizeSettingsTitleTextView = strategyAutomatedSignalSizeSettingsTitleTextView;
    this.strategyLinearLayout = strategyLinearLayout;
    this.strategyPatternTitle = strategyPatternTitle;
    this.strategyPersistencyMinutesTitleTextView = strategyPersistencyMinutesTitleTextView;
    this.tradingTimeRangesListView = tradingTimeRangesListView;
  }

  /**
   * Returns ScrollView rather than View. Java allows this narrower return type when overriding
   * ViewBinding.getRoot, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // This is the same ScrollView that was passed to bind, not a copy, so changes made through it
    // affect the displayed tree.
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false). With no parent, the inflater has nothing to build
   * layout params from, so the XML root's layout_ attributes are not applied to the returned root.
   * The caller must add the root to a container itself.
   */
  @NonNull
  public static FragmentStrategyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because the root is added
   * with parent.addView and a null parent throws NullPointerException there. When attachToParent
   * is false, parent may be null and is only used to build layout params.
   */
  @NonNull
  public static FragmentStrategyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true. With true, LayoutInflater would return the
    // parent instead of the layout's root, and bind would then search and cast the wrong view.
    // Passing parent still lets the inflater generate layout params for the root.
    View root = inflater.inflate(R.layout.fragment_strategy, parent, false);
    // Attaching is done by hand after inflation, so the root joins the parent with the layout
    // params built above. Bind runs afterward in both cases and searches only under the root,
    // whether or not it is attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing id makes bind throw from here, after the root may already have been added to
    // parent. In that case the attached view stays in parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be the root of a fragment_strategy tree. Lookups use
   * ViewBindings.findChildViewById, which searches the children of rootView rather than rootView
   * itself. All 65 ids are required, and any one that is missing throws instead of returning a
   * partly filled binding.
   */
  @NonNull
  public static FragmentStrategyBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id in "id" for the error below.
    int id;
    // A break from any step skips the rest of the lookups and the return statement. Control
    // reaches the return at the end of the block only when every view was found.
    missingId: {
      // Id is set before each lookup, so when a lookup returns null and breaks, id still holds
      // exactly that view's id for the error message.
      id = R.id.AlertPersistencyEditText;
      // The target type is inferred from the local's declared type, and the cast inside the
      // generic call is checked on this assignment. A view of the wrong class therefore surfaces
      // here as ClassCastException, not as a missing-view error.
      EditText AlertPersistencyEditText = ViewBindings.findChildViewById(rootView, id);
      // Null means no view with this id exists under rootView. The checks follow the field order:
      // if AlertPersistencyEditText and tradingTimeRangesListView were both missing, only
      // AlertPersistencyEditText would be named.
      if (AlertPersistencyEditText == null) {
        break missingId;
      }

      // Every later step repeats this pattern of setting id, looking up and breaking on null.
      // Adding a view means adding a step here, a field, a constructor parameter and an argument
      // in the return call, all in matching positions.
      id = R.id.AlertPersistencyLinearLayout;
      LinearLayout AlertPersistencyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (AlertPersistencyLinearLayout == null) {
        break missingId;
      }

      id = R.id.AlertPersistencySaveButton;
      Button AlertPersistencySaveButton = ViewBindings.findChildViewById(rootView, id);
      if (AlertPersistencySaveButton == null) {
        break missingId;
      }

      id = R.id.AutomaticMinProfitPartialCloseLinearLayout;
      LinearLayout AutomaticMinProfitPartialCloseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticMinProfitPartialCloseLinearLayout == null) {
        break missingId;
      }

      id = R.id.AutomaticMinProfitPartialCloseNotAvailable;
      TextView AutomaticMinProfitPartialCloseNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticMinProfitPartialCloseNotAvailable == null) {
        break missingId;
      }

      // A missing switch yields null, which passes the cast and is caught by the null check below.
      // A view of another class under this id fails the cast first.
      id = R.id.AutomaticMinProfitPartialCloseSwitch;
      SwitchMaterial AutomaticMinProfitPartialCloseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticMinProfitPartialCloseSwitch == null) {
        break missingId;
      }

      id = R.id.AutomaticStopLossEnabledNotAvailable;
      TextView AutomaticStopLossEnabledNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticStopLossEnabledNotAvailable == null) {
        break missingId;
      }

      id = R.id.AutomaticStopLossEnabledSettingsLinearLayout;
      LinearLayout AutomaticStopLossEnabledSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticStopLossEnabledSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.AutomaticStopLossEnabledSwitch;
      SwitchMaterial AutomaticStopLossEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticStopLossEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForAutomatedSignalsLinearLayout;
      LinearLayout AutomaticSuggestionForAutomatedSignalsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForAutomatedSignalsLinearLayout == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForAutomatedSignalsNotAvailable;
      TextView AutomaticSuggestionForAutomatedSignalsNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForAutomatedSignalsNotAvailable == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForAutomatedSignalsSwitch;
      SwitchMaterial AutomaticSuggestionForAutomatedSignalsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForAutomatedSignalsSwitch == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForManualSignalsLinearLayout;
      LinearLayout AutomaticSuggestionForManualSignalsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForManualSignalsLinearLayout == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForManualSignalsNotAvailable;
      TextView AutomaticSuggestionForManualSignalsNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForManualSignalsNotAvailable == null) {
        break missingId;
      }

      id = R.id.AutomaticSuggestionForManualSignalsSwitch;
      SwitchMaterial AutomaticSuggestionForManualSignalsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (AutomaticSuggestionForManualSignalsSwitch == null) {
        break missingId;
      }

      // Title TextViews are looked up and required like the interactive views, so a layout variant
      // without this title fails here.
      id = R.id.LossAndProfitTitleTextView;
      TextView LossAndProfitTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (LossAndProfitTitleTextView == null) {
        break missingId;
      }

      id = R.id.MinProfitPartialCloseEditText;
      EditText MinProfitPartialCloseEditText = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitPartialCloseEditText == null) {
        break missingId;
      }

      id = R.id.MinProfitPartialClosePercentageLinearLayout;
      LinearLayout MinProfitPartialClosePercentageLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitPartialClosePercentageLinearLayout == null) {
        break missingId;
      }

      id = R.id.MinProfitPartialClosePercentageSaveButton;
      Button MinProfitPartialClosePercentageSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (MinProfitPartialClosePercentageSaveButton == null) {
        break missingId;
      }

      id = R.id.PatternEngulfingEnabledLinearLayout;
      LinearLayout PatternEngulfingEnabledLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternEngulfingEnabledLinearLayout == null) {
        break missingId;
      }

      id = R.id.PatternEngulfingEnabledNotAvailable;
      TextView PatternEngulfingEnabledNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (PatternEngulfingEnabledNotAvailable == null) {
        break missingId;
      }

      id = R.id.PatternEngulfingEnabledSwitch;
      SwitchMaterial PatternEngulfingEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (PatternEngulfingEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.PatternFractalEnabledLinearLayout;
      LinearLayout PatternFractalEnabledLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternFractalEnabledLinearLayout == null) {
        break missingId;
      }

      id = R.id.PatternFractalEnabledNotAvailable;
      TextView PatternFractalEnabledNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (PatternFractalEnabledNotAvailable == null) {
        break missingId;
      }

      id = R.id.PatternFractalEnabledSwitch;
      SwitchMaterial PatternFractalEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (PatternFractalEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.PatternPersistencyEditText;
      EditText PatternPersistencyEditText = ViewBindings.findChildViewById(rootView, id);
      if (PatternPersistencyEditText == null) {
        break missingId;
      }

      id = R.id.PatternPersistencyLinearLayout;
      LinearLayout PatternPersistencyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternPersistencyLinearLayout == null) {
        break missingId;
      }

      id = R.id.PatternPersistencySaveButton;
      Button PatternPersistencySaveButton = ViewBindings.findChildViewById(rootView, id);
      if (PatternPersistencySaveButton == null) {
        break missingId;
      }

      id = R.id.PatternTestaSpalleEnabledLinearLayout;
      LinearLayout PatternTestaSpalleEnabledLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternTestaSpalleEnabledLinearLayout == null) {
        break missingId;
      }

      id = R.id.PatternTestaSpalleEnabledNotAvailable;
      TextView PatternTestaSpalleEnabledNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (PatternTestaSpalleEnabledNotAvailable == null) {
        break missingId;
      }

      id = R.id.PatternTestaSpalleEnabledSwitch;
      SwitchMaterial PatternTestaSpalleEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (PatternTestaSpalleEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.PatternTimeframeNotAvailable;
      TextView PatternTimeframeNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (PatternTimeframeNotAvailable == null) {
        break missingId;
      }

      id = R.id.PatternTimeframeSettingsLinearLayout;
      LinearLayout PatternTimeframeSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (PatternTimeframeSettingsLinearLayout == null) {
        break missingId;
      }

      // Only the Spinner itself is returned; the binding reads nothing from it and changes nothing
      // on it.
      id = R.id.PatternTimeframeSpinner;
      Spinner PatternTimeframeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (PatternTimeframeSpinner == null) {
        break missingId;
      }

      id = R.id.SignalPersistencyEditText;
      EditText SignalPersistencyEditText = ViewBindings.findChildViewById(rootView, id);
      if (SignalPersistencyEditText == null) {
        break missingId;
      }

      id = R.id.SignalPersistencyLinearLayout;
      LinearLayout SignalPersistencyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SignalPersistencyLinearLayout == null) {
        break missingId;
      }

      id = R.id.SignalPersistencySaveButton;
      Button SignalPersistencySaveButton = ViewBindings.findChildViewById(rootView, id);
      if (SignalPersistencySaveButton == null) {
        break missingId;
      }

      id = R.id.SizeSettingsFixedSizeEditText;
      EditText SizeSettingsFixedSizeEditText = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsFixedSizeEditText == null) {
        break missingId;
      }

      id = R.id.SizeSettingsFixedSizeLinearLayout;
      LinearLayout SizeSettingsFixedSizeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsFixedSizeLinearLayout == null) {
        break missingId;
      }

      id = R.id.SizeSettingsFixedSizeSaveButton;
      Button SizeSettingsFixedSizeSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsFixedSizeSaveButton == null) {
        break missingId;
      }

      id = R.id.SizeSettingsMaxEurEditText;
      EditText SizeSettingsMaxEurEditText = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsMaxEurEditText == null) {
        break missingId;
      }

      id = R.id.SizeSettingsMaxEurLinearLayout;
      LinearLayout SizeSettingsMaxEurLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsMaxEurLinearLayout == null) {
        break missingId;
      }

      id = R.id.SizeSettingsMaxEurSaveButton;
      Button SizeSettingsMaxEurSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsMaxEurSaveButton == null) {
        break missingId;
      }

      id = R.id.SizeSettingsTypeLinearLayout;
      LinearLayout SizeSettingsTypeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsTypeLinearLayout == null) {
        break missingId;
      }

      id = R.id.SizeSettingsTypeSpinner;
      Spinner SizeSettingsTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (SizeSettingsTypeSpinner == null) {
        break missingId;
      }

      id = R.id.StatisticsStartDateCalendarImageView;
      ImageView StatisticsStartDateCalendarImageView = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsStartDateCalendarImageView == null) {
        break missingId;
      }

      id = R.id.StatisticsStartDateLinearLayout;
      LinearLayout StatisticsStartDateLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsStartDateLinearLayout == null) {
        break missingId;
      }

      id = R.id.StatisticsStartDateNotAvailable;
      TextView StatisticsStartDateNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsStartDateNotAvailable == null) {
        break missingId;
      }

      id = R.id.StatisticsStartDateTextView;
      TextView StatisticsStartDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsStartDateTextView == null) {
        break missingId;
      }

      id = R.id.StatisticsTitleTextView;
      TextView StatisticsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsTitleTextView == null) {
        break missingId;
      }

      id = R.id.TradingEnabledNotAvailable;
      TextView TradingEnabledNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (TradingEnabledNotAvailable == null) {
        break missingId;
      }

      id = R.id.TradingEnabledSettingsLinearLayout;
      LinearLayout TradingEnabledSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TradingEnabledSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.TradingEnabledSwitch;
      SwitchMaterial TradingEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (TradingEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.TradingTimeRangesLinearLayout;
      LinearLayout TradingTimeRangesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TradingTimeRangesLinearLayout == null) {
        break missingId;
      }

      id = R.id.TradingTimeframeNotAvailable;
      TextView TradingTimeframeNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (TradingTimeframeNotAvailable == null) {
        break missingId;
      }

      id = R.id.TradingTimeframeSettingsLinearLayout;
      LinearLayout TradingTimeframeSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (TradingTimeframeSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.TradingTimeframeSpinner;
      Spinner TradingTimeframeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (TradingTimeframeSpinner == null) {
        break missingId;
      }

      id = R.id.addTradingTimeRangeImageView;
      ImageView addTradingTimeRangeImageView = ViewBindings.findChildViewById(rootView, id);
      if (addTradingTimeRangeImageView == null) {
        break missingId;
      }

      // Only the list view is returned; no adapter is set on it here.
      id = R.id.signalsListView;
      ListView signalsListView = ViewBindings.findChildViewById(rootView, id);
      if (signalsListView == null) {
        break missingId;
      }

      id = R.id.strategyAutomatedSignalListTitleTextView;
      TextView strategyAutomatedSignalListTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (strategyAutomatedSignalListTitleTextView == null) {
        break missingId;
      }

      id = R.id.strategyAutomatedSignalSizeSettingsTitleTextView;
      TextView strategyAutomatedSignalSizeSettingsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (strategyAutomatedSignalSizeSettingsTitleTextView == null) {
        break missingId;
      }

      id = R.id.strategyLinearLayout;
      LinearLayout strategyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (strategyLinearLayout == null) {
        break missingId;
      }

      id = R.id.strategyPatternTitle;
      TextView strategyPatternTitle = ViewBindings.findChildViewById(rootView, id);
      if (strategyPatternTitle == null) {
        break missingId;
      }

      id = R.id.strategyPersistencyMinutesTitleTextView;
      TextView strategyPersistencyMinutesTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (strategyPersistencyMinutesTitleTextView == null) {
        break missingId;
      }

      // Last lookup. After it every local is non-null, which the constructor's @NonNull parameters
      // rely on.
      id = R.id.tradingTimeRangesListView;
      ListView tradingTimeRangesListView = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeRangesListView == null) {
        break missingId;
      }

      // The cast to ScrollView is not checked until this point, so after all lookups pass it is
      // the only step here that can still fail. The arguments must stay in the constructor's
      // parameter order.
      return new FragmentStrategyBinding((ScrollView) rootView, AlertPersistencyEditText,
          AlertPersistencyLinearLayout, AlertPersistencySaveButton,
          AutomaticMinProfitPartialCloseLinearLayout, AutomaticMinProfitPartialCloseNotAvailable,
          AutomaticMinProfitPartialCloseSwitch, AutomaticStopLossEnabledNotAvailable,
          AutomaticStopLossEnabledSettingsLinearLayout, AutomaticStopLossEnabledSwitch,
          AutomaticSuggestionForAutomatedSignalsLinearLayout,
          AutomaticSuggestionForAutomatedSignalsNotAvailable,
          AutomaticSuggestionForAutomatedSignalsSwitch,
          AutomaticSuggestionForManualSignalsLinearLayout,
          AutomaticSuggestionForManualSignalsNotAvailable,
          AutomaticSuggestionForManualSignalsSwitch, LossAndProfitTitleTextView,
          MinProfitPartialCloseEditText, MinProfitPartialClosePercentageLinearLayout,
          MinProfitPartialClosePercentageSaveButton, PatternEngulfingEnabledLinearLayout,
          PatternEngulfingEnabledNotAvailable, PatternEngulfingEnabledSwitch,
          PatternFractalEnabledLinearLayout, PatternFractalEnabledNotAvailable,
          PatternFractalEnabledSwitch, PatternPersistencyEditText, PatternPersistencyLinearLayout,
          PatternPersistencySaveButton, PatternTestaSpalleEnabledLinearLayout,
          PatternTestaSpalleEnabledNotAvailable, PatternTestaSpalleEnabledSwitch,
          PatternTimeframeNotAvailable, PatternTimeframeSettingsLinearLayout,
          PatternTimeframeSpinner, SignalPersistencyEditText, SignalPersistencyLinearLayout,
          SignalPersistencySaveButton, SizeSettingsFixedSizeEditText,
          SizeSettingsFixedSizeLinearLayout, SizeSettingsFixedSizeSaveButton,
          SizeSettingsMaxEurEditText, SizeSettingsMaxEurLinearLayout, SizeSettingsMaxEurSaveButton,
          SizeSettingsTypeLinearLayout, SizeSettingsTypeSpinner,
          StatisticsStartDateCalendarImageView, StatisticsStartDateLinearLayout,
          StatisticsStartDateNotAvailable, StatisticsStartDateTextView, StatisticsTitleTextView,
          TradingEnabledNotAvailable, TradingEnabledSettingsLinearLayout, TradingEnabledSwitch,
          TradingTimeRangesLinearLayout, TradingTimeframeNotAvailable,
          TradingTimeframeSettingsLinearLayout, TradingTimeframeSpinner,
          addTradingTimeRangeImageView, signalsListView, strategyAutomatedSignalListTitleTextView,
          strategyAutomatedSignalSizeSettingsTitleTextView, strategyLinearLayout,
          strategyPatternTitle, strategyPersistencyMinutesTitleTextView, tradingTimeRangesListView);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName turns
    // it into the package:type/entry form, such as a name ending in id/AlertPersistencyEditText,
    // so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than returning null. Callers of bind and of both
    // inflate overloads either get a complete binding or an exception naming the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
