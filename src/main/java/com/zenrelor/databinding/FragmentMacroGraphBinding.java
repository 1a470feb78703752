/*
 * Gives typed access to the views of the fragment_macro_graph layout, including two
 * TradeGraphChart views, a Spinner, two AutoCompleteTextView fields and the labels and panels
 * around the charts. Both inflate overloads create the tree from R.layout.fragment_macro_graph and
 * pass its root to bind. bind looks up thirty-one children by id in a fixed order, breaks out at
 * the first one that is absent, and otherwise builds a binding whose fields never change. The root
 * itself doubles as macroChartLayout, so that field and getRoot return the same RelativeLayout. A
 * missing view ends in a NullPointerException that carries the resource name of the absent id.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;
import com.zenrelor.entities.TradeGraphChart;

/**
 * Only bind creates instances; it fills all thirty-two public fields plus the private root.
 */
public final class FragmentMacroGraphBinding implements ViewBinding {
  /**
   * Same object as macroChartLayout; bind sets both from the rootView it receives.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addCrossImageView;

  @NonNull
  public final Spinner addCrossSpinner;

  @NonNull
  public final ImageView addMacroCountryEventImageView;

  @NonNull
  public final AutoCompleteTextView addMacroCountryEventTextView;

  @NonNull
  public final AutoCompleteTextView addMacroCountryTextView;

  @NonNull
  public final ImageView autoscaleMacroTradeGraphChartFocusImageView;

  @NonNull
  public final ImageView closeMacroGraphAddCrossPanel;

  @NonNull
  public final ImageView closeMacroGraphAddMacroPanel;

  @NonNull
  public final LinearLayout closeMacroGraphLinearLayout;

  @NonNull
  public final ImageView closeMacroTradeGraphChartFocus;

  /**
   * Not found by id: this is the root view itself, so it is not one of its own children and is
   * identical to what getRoot returns.
   */
  @NonNull
  public final RelativeLayout macroChartLayout;

  @NonNull
  public final Button macroGraphAddCrossButton;

  @NonNull
  public final LinearLayout macroGraphAddCrossLayout;

  @NonNull
  public final Button macroGraphAddMacroButton;

  @NonNull
  public final LinearLayout macroGraphAddMacroLayout;

  /**
   * Held as a plain View; bind only requires that some view carries this id.
   */
  @NonNull
  public final View macroGraphAddView;

  /**
   * macroGraphChart and macroTradeGraphChartFocus are separate lookups of the same class under
   * different ids, and both must be present.
   */
  @NonNull
  public final TradeGraphChart macroGraphChart;

  @NonNull
  public final LinearLayout macroGraphChartHorizontalYLinearLayout;

  @NonNull
  public final TextView macroGraphChartHorizontalYTextView;

  @NonNull
  public final LinearLayout macroGraphChartVerticalXLinearLayout;

  @NonNull
  public final LinearLayout macroGraphChartVerticalXSecondaryLinearLayout;

  @NonNull
  public final TextView macroGraphChartVerticalXSecondaryTextView;

  @NonNull
  public final TextView macroGraphChartVerticalXTextView;

  @NonNull
  public final TextView macroGraphTooltipTextView;

  @NonNull
  public final TradeGraphChart macroTradeGraphChartFocus;

  /**
   * Declared and looked up as a RelativeLayout; a view of another class under this id makes bind
   * fail with ClassCastException.
   */
  @NonNull
  public final RelativeLayout macroTradeGraphChartFocusLinearLayout;

  @NonNull
  public final LinearLayout macroTradeGraphChartFocusMoveLinearLayout;

  @NonNull
  public final TextView macroTradeGraphChartFocusMoveTitleTextView;

  @NonNull
  public final LinearLayout manageGraphLinearLayout;

  @NonNull
  public final LinearLayout scaleYMacroTradeGraphChartFocusLinearLayout;

  @NonNull
  public final LinearLayout titleLinearLayout;

  @NonNull
  public final TextView titleTextView;

  /**
   * Instances come only from bind, which has checked that every one of these thirty-three
   * arguments is non-null.
   */
  private FragmentMacroGraphBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView addCrossImageView, @NonNull Spinner addCrossSpinner,
      @NonNull ImageView addMacroCountryEventImageView,
      @NonNull AutoCompleteTextView addMacroCountryEventTextView,
      @NonNull AutoCompleteTextView addMacroCountryTextView,
      @NonNull ImageView autoscaleMacroTradeGraphChartFocusImageView,
      @NonNull ImageView closeMacroGraphAddCrossPanel, @NonNull ImageView closeMacroGraphAddMacroPanel,
      @NonNull LinearLayout closeMacroGraphLinearLayout,
      @NonNull ImageView closeMacroTradeGraphChartFocus, @NonNull RelativeLayout macroChartLayout,
      @NonNull Button macroGraphAddCrossButton, @NonNull LinearLayout macroGraphAddCrossLayout,
      @NonNull Button macroGraphAddMacroButton, @NonNull LinearLayout macroGraphAddMacroLayout,
      @NonNull View macroGraphAddView, @NonNull TradeGraphChart macroGraphChart,
      @NonNull LinearLayout macroGraphChartHorizontalYLinearLayout,
      @NonNull TextView macroGraphChartHorizontalYTextView,
      @NonNull LinearLayout macroGraphChartVerticalXLinearLayout,
      @NonNull LinearLayout macroGraphChartVerticalXSecondaryLinearLayout,
      @NonNull TextView macroGraphChartVerticalXSecondaryTextView,
      @NonNull TextView macroGraphChartVerticalXTextView,
      @NonNull TextView macroGraphTooltipTextView,
      @NonNull TradeGraphChart macroTradeGraphChartFocus,
      @NonNull RelativeLayout macroTradeGraphChartFocusLinearLayout,
      @NonNull LinearLayout macroTradeGraphChartFocusMoveLinearLayout,
      @NonNull TextView macroTradeGraphChartFocusMoveTitleTextView,
      @NonNull LinearLayout manageGraphLinearLayout,
      @NonNull LinearLayout scaleYMacroTradeGraphChartFocusLinearLayout,
      @NonNull LinearLayout titleLinearLayout, @NonNull TextView titleTextView) {
    // Plain assignments with no checks; macroChartLayout and rootView receive the same object
    // here.
    this.rootView = rootView;
    this.addCrossImageView = addCrossImageView;
    this.addCrossSpinner = addCrossSpinner;
    this.addMacroCountryEventImageView = addMacroCountryEventImageView;
    this.addMacroCountryEventTextView = addMacroCountryEventTextView;
    this.addMacroCountryTextView = addMacroCountryTextView;
    this.autoscaleMacroTradeGraphChartFocusImageView = autoscaleMacroTradeGraphChartFocusImageView;
    this.closeMacroGraphAddCrossPanel = closeMacroGraphAddCrossPanel;
    this.closeMacroGraphAddMacroPanel = closeMacroGraphAddMacroPanel;
    this.closeMacroGraphLinearLayout = closeMacroGraphLinearLayout;
    this.closeMacroTradeGraphChartFocus = closeMacroTradeGraphChartFocus;
    this.macroChartLayout = macroChartLayout;
    this.macroGraphAddCrossButton = macroGraphAddCrossButton;
    this.macroGraphAddCrossLayout = macroGraphAddCrossLayout;
    this.macroGraphAddMacroButton = macroGraphAddMacroButton;
    this.macroGraphAddMacroLayout = macroGraphAddMacroLayout;
    this.macroGraphAddView = macroGraphAddView;
    this.macroGraphChart = macroGraphChart;
    this.macroGraphChartHorizontalYLinearLayout = macroGraphChartHorizontalYLinearLayout;
    this.macroGraphChartHorizontalYTextView = macroGraphChartHorizontalYTextView;
    this.macroGraphChartVerticalXLinearLayout = macroGraphChartVerticalXLinearLayout;
    this.macroGraphChartVerticalXSecondaryLinearLayout = macroGraphChartVerticalXSecondaryLinearLayout;
    this.macroGraphChartVerticalXSecondaryTextView = macroGraphChartVerticalXSecondaryTextView;
    this.macroGraphChartVerticalXTextView = macroGraphChartVerticalXTextView;
    this.macroGraphTooltipTextView = macroGraphTooltipTextView;
    this.macroTradeGraphChartFocus = macroTradeGraphChartFocus;
    this.macroTradeGraphChartFocusLinearLayout = macroTradeGraphChartFocusLinearLayout;
    this.macroTradeGraphChartFocusMoveLinearLayout = macroTradeGraphChartFocusMoveLinearLayout;
    this.macroTradeGraphChartFocusMoveTitleTextView = macroTradeGraphChartFocusMoveTitleTextView;
    this.manageGraphLinearLayout = manageGraphLinearLayout;
    this.scaleYMacroTradeGraphChartFocusLinearLayout = scaleYMacroTradeGraphChartFocusLinearLayout;
    this.titleLinearLayout = titleLinearLayout;
    this.titleTextView = titleTextView;
  }

  /**
   * Returns the RelativeLayout root, the same object that is also exposed as macroChartLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMacroGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach; the caller places the returned root in the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMacroGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards, while parent still supplies layout params for the
    // root; parent must be non-null when attachToParent is true, as addView is called on it.
    View root = inflater.inflate(R.layout.fragment_macro_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a child is missing the exception is thrown with the root
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMacroGraphBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The order of these lookups decides which id is reported when several views are absent: the
    // earliest wins, because id is assigned before each lookup and break leaves it unchanged.
    missingId: {
      id = R.id.addCrossImageView;
      // findChildViewById searches the views under rootView and yields null when the id is absent;
      // the result is cast to ImageView on assignment, so a view of another class under this id
      // throws ClassCastException instead of leaving the block.
      ImageView addCrossImageView = ViewBindings.findChildViewById(rootView, id);
      if (addCrossImageView == null) {
        break missingId;
      }

      id = R.id.addCrossSpinner;
      // Must be a Spinner or a subclass, otherwise the implicit cast on this assignment throws.
      Spinner addCrossSpinner = ViewBindings.findChildViewById(rootView, id);
      if (addCrossSpinner == null) {
        break missingId;
      }

      id = R.id.addMacroCountryEventImageView;
      ImageView addMacroCountryEventImageView = ViewBindings.findChildViewById(rootView, id);
      if (addMacroCountryEventImageView == null) {
        break missingId;
      }

      id = R.id.addMacroCountryEventTextView;
      // The layout must hold an AutoCompleteTextView or a subclass under this id; a plain TextView
      // or EditText would fail the implicit cast.
      AutoCompleteTextView addMacroCountryEventTextView = ViewBindings.findChildViewById(rootView, id);
      if (addMacroCountryEventTextView == null) {
        break missingId;
      }

      id = R.id.addMacroCountryTextView;
      AutoCompleteTextView addMacroCountryTextView = ViewBindings.findChildViewById(rootView, id);
      if (addMacroCountryTextView == null) {
        break missingId;
      }

      id = R.id.autoscaleMacroTradeGraphChartFocusImageView;
      ImageView autoscaleMacroTradeGraphChartFocusImageView = ViewBindings.findChildViewById(rootView, id);
      if (autoscaleMacroTradeGraphChartFocusImageView == null) {
        break missingId;
      }

      id = R.id.closeMacroGraphAddCrossPanel;
      ImageView closeMacroGraphAddCrossPanel = ViewBindings.findChildViewById(rootView, id);
      if (closeMacroGraphAddCrossPanel == null) {
        break missingId;
      }

      id = R.id.closeMacroGraphAddMacroPanel;
      ImageView closeMacroGraphAddMacroPanel = ViewBindings.findChildViewById(rootView, id);
      if (closeMacroGraphAddMacroPanel == null) {
        break missingId;
      }

      id = R.id.closeMacroGraphLinearLayout;
      LinearLayout closeMacroGraphLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeMacroGraphLinearLayout == null) {
        break missingId;
      }

      id = R.id.closeMacroTradeGraphChartFocus;
      ImageView closeMacroTradeGraphChartFocus = ViewBindings.findChildViewById(rootView, id);
      if (closeMacroTradeGraphChartFocus == null) {
        break missingId;
      }

      // The root is cast part-way through, so a root that is not a RelativeLayout throws
      // ClassCastException here once the first ten lookups have passed, even if a later view is
      // also missing.
      RelativeLayout macroChartLayout = (RelativeLayout) rootView;

      id = R.id.macroGraphAddCrossButton;
      Button macroGraphAddCrossButton = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphAddCrossButton == null) {
        break missingId;
      }

      id = R.id.macroGraphAddCrossLayout;
      LinearLayout macroGraphAddCrossLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphAddCrossLayout == null) {
        break missingId;
      }

      id = R.id.macroGraphAddMacroButton;
      Button macroGraphAddMacroButton = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphAddMacroButton == null) {
        break missingId;
      }

      id = R.id.macroGraphAddMacroLayout;
      LinearLayout macroGraphAddMacroLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphAddMacroLayout == null) {
        break missingId;
      }

      id = R.id.macroGraphAddView;
      View macroGraphAddView = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphAddView == null) {
        break missingId;
      }

      id = R.id.macroGraphChart;
      // Found as a TradeGraphChart from com.zenrelor.entities, so the layout must declare that
      // class or a subclass under this id.
      TradeGraphChart macroGraphChart = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChart == null) {
        break missingId;
      }

      id = R.id.macroGraphChartHorizontalYLinearLayout;
      LinearLayout macroGraphChartHorizontalYLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartHorizontalYLinearLayout == null) {
        break missingId;
      }

      id = R.id.macroGraphChartHorizontalYTextView;
      TextView macroGraphChartHorizontalYTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartHorizontalYTextView == null) {
        break missingId;
      }

      id = R.id.macroGraphChartVerticalXLinearLayout;
      LinearLayout macroGraphChartVerticalXLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartVerticalXLinearLayout == null) {
        break missingId;
      }

      id = R.id.macroGraphChartVerticalXSecondaryLinearLayout;
      LinearLayout macroGraphChartVerticalXSecondaryLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartVerticalXSecondaryLinearLayout == null) {
        break missingId;
      }

      id = R.id.macroGraphChartVerticalXSecondaryTextView;
      TextView macroGraphChartVerticalXSecondaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartVerticalXSecondaryTextView == null) {
        break missingId;
      }

      id = R.id.macroGraphChartVerticalXTextView;
      TextView macroGraphChartVerticalXTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphChartVerticalXTextView == null) {
        break missingId;
      }

      id = R.id.macroGraphTooltipTextView;
      TextView macroGraphTooltipTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphTooltipTextView == null) {
        break missingId;
      }

      id = R.id.macroTradeGraphChartFocus;
      // Second chart lookup, under an id distinct from macroGraphChart; a layout that holds only
      // one chart fails here or earlier.
      TradeGraphChart macroTradeGraphChartFocus = ViewBindings.findChildViewById(rootView, id);
      if (macroTradeGraphChartFocus == null) {
        break missingId;
      }

      id = R.id.macroTradeGraphChartFocusLinearLayout;
      // Looked up as a RelativeLayout because of its declared type, and the implicit cast checks
      // that class.
      RelativeLayout macroTradeGraphChartFocusLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroTradeGraphChartFocusLinearLayout == null) {
        break missingId;
      }

      id = R.id.macroTradeGraphChartFocusMoveLinearLayout;
      LinearLayout macroTradeGraphChartFocusMoveLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroTradeGraphChartFocusMoveLinearLayout == null) {
        break missingId;
      }

      id = R.id.macroTradeGraphChartFocusMoveTitleTextView;
      TextView macroTradeGraphChartFocusMoveTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroTradeGraphChartFocusMoveTitleTextView == null) {
        break missingId;
      }

      id = R.id.manageGraphLinearLayout;
      LinearLayout manageGraphLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (manageGraphLinearLayout == null) {
        break missingId;
      }

      id = R.id.scaleYMacroTradeGraphChartFocusLinearLayout;
      LinearLayout scaleYMacroTradeGraphChartFocusLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (scaleYMacroTradeGraphChartFocusLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleLinearLayout;
      LinearLayout titleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      // Last lookup; if it returns null, id still holds R.id.titleTextView when the block is left.
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeeded; macroChartLayout is passed twice, as
      // the private root and as the public field, so both refer to one object.
      return new FragmentMacroGraphBinding(macroChartLayout, addCrossImageView, addCrossSpinner,
          addMacroCountryEventImageView, addMacroCountryEventTextView, addMacroCountryTextView,
          autoscaleMacroTradeGraphChartFocusImageView, closeMacroGraphAddCrossPanel,
          closeMacroGraphAddMacroPanel, closeMacroGraphLinearLayout, closeMacroTradeGraphChartFocus,
          macroChartLayout, macroGraphAddCrossButton, macroGraphAddCrossLayout,
          macroGraphAddMacroButton, macroGraphAddMacroLayout, macroGraphAddView, macroGraphChart,
          macroGraphChartHorizontalYLinearLayout, macroGraphChartHorizontalYTextView,
          macroGraphChartVerticalXLinearLayout, macroGraphChartVerticalXSecondaryLinearLayout,
          macroGraphChartVerticalXSecondaryTextView, macroGraphChartVerticalXTextView,
          macroGraphTooltipTextView, macroTradeGraphChartFocus, macroTradeGraphChartFocusLinearLayout,
          macroTradeGraphChartFocusMoveLinearLayout, macroTradeGraphChartFocusMoveTitleTextView,
          manageGraphLinearLayout, scaleYMacroTradeGraphChartFocusLinearLayout, titleLinearLayout,
          titleTextView);
    }
    // Maps the numeric id back to its resource name for the message; e.g. if titleTextView is the
    // only absent view, all thirty earlier lookups pass, id holds R.id.titleTextView at the break,
    // and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps every field of a returned binding non-null,
    // as the @NonNull annotations state.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
