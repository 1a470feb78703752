/*
 * Binds the views of the account_layout resource to typed, final fields, so callers reach each
 * widget without their own findViewById calls. Either inflate overload inflates the layout and
 * hands its root to bind. bind resolves every child by resource ID and only then calls the private
 * constructor, so an instance exists only when all views were found. The root itself must be a
 * RelativeLayout: it is cast rather than searched for, and it is stored twice, as rootView and as
 * accountLinearLayout. If any ID is absent, bind throws a NullPointerException naming the first
 * absent view in its lookup order.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.zenrelor.R;

/**
 * Implements ViewBinding so that generic code can obtain the root through getRoot. Every field is
 * final and set once in the constructor, so an instance never changes which views it points to.
 */
public final class AccountLayoutBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy, kept private and exposed through getRoot. It is the same object
   * that bind stores in accountLinearLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accountAverageElapsedAll;

  @NonNull
  public final TextView accountAverageElapsedLoss;

  @NonNull
  public final TextView accountAverageElapsedProfit;

  @NonNull
  public final TextView accountAverageRRRTextView;

  @NonNull
  public final TextView accountAverageSizeTextView;

  @NonNull
  public final TextView accountBalance;

  @NonNull
  public final TextView accountClosedPositionTextView;

  @NonNull
  public final TextView accountCurrentProfit;

  @NonNull
  public final TextView accountDayPositionCount;

  @NonNull
  public final TextView accountDayProfit;

  @NonNull
  public final LinearLayout accountDayProfitLinearLayout;

  @NonNull
  public final TextView accountEquity;

  @NonNull
  public final LinearLayout accountHeaderLinearLayout;

  /**
   * Not a child view: bind fills it by casting the root, so it is identical to rootView, and
   * adding or removing views through it changes the whole layout root.
   */
  @NonNull
  public final RelativeLayout accountLinearLayout;

  @NonNull
  public final TextView accountMaxDrawDownEur;

  @NonNull
  public final TextView accountMaxDrawDownEurGiornaliero;

  @NonNull
  public final LinearLayout accountMaxDrawDownEurGiornalieroLinearLayout;

  @NonNull
  public final TextView accountMaxProfitEur;

  @NonNull
  public final TextView accountMaxProfitEurGiornaliero;

  @NonNull
  public final LinearLayout accountMaxProfitEurGiornalieroLinearLayout;

  @NonNull
  public final TextView accountNumberTextView;

  @NonNull
  public final LinearLayout accountStatisticsFirstRowLinearLayout;

  @NonNull
  public final LinearLayout accountStatisticsSecondRowLinearLayout;

  @NonNull
  public final LinearLayout accountStatisticsThirdRowLinearLayout;

  @NonNull
  public final TextView accountTotalProfit;

  /**
   * Chart widget from the MPAndroidChart library, looked up by ID like the TextViews. The binding
   * only holds the reference and sets no chart data.
   */
  @NonNull
  public final LineChart accountTrendLineChart;

  @NonNull
  public final LinearLayout accountTrendLineChartLegendLinearLayout;

  @NonNull
  public final TextView accountWinRate;

  @NonNull
  public final TextView brokerNameTextView;

  @NonNull
  public final TextView descriptionTextView;

  private AccountLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accountAverageElapsedAll, @NonNull TextView accountAverageElapsedLoss,
      @NonNull TextView accountAverageElapsedProfit, @NonNull TextView accountAverageRRRTextView,
      @NonNull TextView accountAverageSizeTextView, @NonNull TextView accountBalance,
      @NonNull TextView accountClosedPositionTextView, @NonNull TextView accountCurrentProfit,
      @NonNull TextView accountDayPositionCount, @NonNull TextView accountDayProfit,
      @NonNull LinearLayout accountDayProfitLinearLayout, @NonNull TextView accountEquity,
      @NonNull LinearLayout accountHeaderLinearLayout, @NonNull RelativeLayout accountLinearLayout,
      @NonNull TextView accountMaxDrawDownEur, @NonNull TextView accountMaxDrawDownEurGiornaliero,
      @NonNull LinearLayout accountMaxDrawDownEurGiornalieroLinearLayout,
      @NonNull TextView accountMaxProfitEur, @NonNull TextView accountMaxProfitEurGiornaliero,
      @NonNull LinearLayout accountMaxProfitEurGiornalieroLinearLayout,
      @NonNull TextView accountNumberTextView,
      @NonNull LinearLayout accountStatisticsFirstRowLinearLayout,
      @NonNull LinearLayout accountStatisticsSecondRowLinearLayout,
      @NonNull LinearLayout accountStatisticsThirdRowLinearLayout,
      @NonNull TextView accountTotalProfit, @NonNull LineChart accountTrendLineChart,
      @NonNull LinearLayout accountTrendLineChartLegendLinearLayout,
      @NonNull TextView accountWinRate, @NonNull TextView brokerNameTextView,
      @NonNull TextView descriptionTextView) {
    this.rootView = rootView;
    this.accountAverageElapsedAll = accountAverageElapsedAll;
    this.accountAverageElapsedLoss = accountAverageElapsedLoss;
    this.accountAverageElapsedProfit = accountAverageElapsedProfit;
    this.accountAverageRRRTextView = accountAverageRRRTextView;
    this.accountAverageSizeTextView = accountAverageSizeTextView;
    this.accountBalance = accountBalance;
    this.accountClosedPositionTextView = accountClosedPositionTextView;
    this.accountCurrentProfit = accountCurrentProfit;
    this.accountDayPositionCount = accountDayPositionCount;
    this.accountDayProfit = accountDayProfit;
    this.accountDayProfitLinearLayout = accountDayProfitLinearLayout;
    this.accountEquity = accountEquity;
    this.accountHeaderLinearLayout = accountHeaderLinearLayout;
    this.accountLinearLayout = accountLinearLayout;
    this.accountMaxDrawDownEur = accountMaxDrawDownEur;
    this.accountMaxDrawDownEurGiornaliero = accountMaxDrawDownEurGiornaliero;
    this.accountMaxDrawDownEurGiornalieroLinearLayout = accountMaxDrawDownEurGiornalieroLinearLayout;
    this.accountMaxProfitEur = accountMaxProfitEur;
    this.accountMaxProfitEurGiornaliero = accountMaxProfitEurGiornaliero;
    this.accountMaxProfitEurGiornalieroLinearLayout = accountMaxProfitEurGiornalieroLinearLayout;
    this.accountNumberTextView = accountNumberTextView;
    this.accountStatisticsFirstRowLinearLayout = accountStatisticsFirstRowLinearLayout;
    this.accountStatisticsSecondRowLinearLayout = accountStatisticsSecondRowLinearLayout;
    this.accountStatisticsThirdRowLinearLayout = accountStatisticsThirdRowLinearLayout;
    this.accountTotalProfit = accountTotalProfit;
    this.accountTrendLineChart = accountTrendLineChart;
    this.accountTrendLineChartLegendLinearLayout = accountTrendLineChartLegendLinearLayout;
    this.accountWinRate = accountWinRate;
    this.brokerNameTextView = brokerNameTextView;
    this.descriptionTextView = descriptionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the stored root without searching again. The covariant RelativeLayout return type
    // narrows the View that ViewBinding requires, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static AccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching means the inflated root gets no layout parameters from a
    // parent, and the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root, and
    // attaching is always deferred. With true, inflate would return the parent instead of the new
    // root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.account_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws a NullPointerException before bind runs.
      parent.addView(root);
    }
    // Attaching has already happened, but bind searches only under root, so the parent's other
    // children never match an ID here.
    return bind(root);
  }

  @NonNull
  public static AccountLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required child view in turn; the first missing ID is reported.
    int id;
    // A labeled block replaces nested ifs: each failed lookup breaks out past the return and
    // leaves id set to the ID that failed, and the code after the block turns that ID into the
    // error message.
    missingId: {
      // Setting id before each lookup is what lets the error path report the right view. Moving an
      // assignment after its lookup would make the message name the previous ID instead.
      id = R.id.accountAverageElapsedAll;
      // findChildViewById is generic, so its result is cast to the declared type. A view with this
      // ID but a different class would raise a ClassCastException here rather than the
      // missing-view error.
      TextView accountAverageElapsedAll = ViewBindings.findChildViewById(rootView, id);
      if (accountAverageElapsedAll == null) {
        break missingId;
      }

      id = R.id.accountAverageElapsedLoss;
      TextView accountAverageElapsedLoss = ViewBindings.findChildViewById(rootView, id);
      if (accountAverageElapsedLoss == null) {
        break missingId;
      }

      id = R.id.accountAverageElapsedProfit;
      TextView accountAverageElapsedProfit = ViewBindings.findChildViewById(rootView, id);
      if (accountAverageElapsedProfit == null) {
        break missingId;
      }

      id = R.id.accountAverageRRRTextView;
      TextView accountAverageRRRTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountAverageRRRTextView == null) {
        break missingId;
      }

      id = R.id.accountAverageSizeTextView;
      TextView accountAverageSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountAverageSizeTextView == null) {
        break missingId;
      }

      id = R.id.accountBalance;
      TextView accountBalance = ViewBindings.findChildViewById(rootView, id);
      if (accountBalance == null) {
        break missingId;
      }

      id = R.id.accountClosedPositionTextView;
      TextView accountClosedPositionTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountClosedPositionTextView == null) {
        break missingId;
      }

      id = R.id.accountCurrentProfit;
      TextView accountCurrentProfit = ViewBindings.findChildViewById(rootView, id);
      if (accountCurrentProfit == null) {
        break missingId;
      }

      id = R.id.accountDayPositionCount;
      TextView accountDayPositionCount = ViewBindings.findChildViewById(rootView, id);
      if (accountDayPositionCount == null) {
        break missingId;
      }

      id = R.id.accountDayProfit;
      TextView accountDayProfit = ViewBindings.findChildViewById(rootView, id);
      if (accountDayProfit == null) {
        break missingId;
      }

      id = R.id.accountDayProfitLinearLayout;
      LinearLayout accountDayProfitLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountDayProfitLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountEquity;
      TextView accountEquity = ViewBindings.findChildViewById(rootView, id);
      if (accountEquity == null) {
        break missingId;
      }

      id = R.id.accountHeaderLinearLayout;
      LinearLayout accountHeaderLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountHeaderLinearLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up by ID, so this step cannot break out of the block.
      // If rootView is not a RelativeLayout, a ClassCastException is thrown here, after the
      // thirteen earlier lookups have already succeeded.
      RelativeLayout accountLinearLayout = (RelativeLayout) rootView;

      // Lookups resume in field order. For example, if both accountEquity and accountWinRate are
      // absent, the block stops at accountEquity, and only that name appears in the message.
      id = R.id.accountMaxDrawDownEur;
      TextView accountMaxDrawDownEur = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxDrawDownEur == null) {
        break missingId;
      }

      id = R.id.accountMaxDrawDownEurGiornaliero;
      TextView accountMaxDrawDownEurGiornaliero = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxDrawDownEurGiornaliero == null) {
        break missingId;
      }

      id = R.id.accountMaxDrawDownEurGiornalieroLinearLayout;
      LinearLayout accountMaxDrawDownEurGiornalieroLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxDrawDownEurGiornalieroLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountMaxProfitEur;
      TextView accountMaxProfitEur = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxProfitEur == null) {
        break missingId;
      }

      id = R.id.accountMaxProfitEurGiornaliero;
      TextView accountMaxProfitEurGiornaliero = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxProfitEurGiornaliero == null) {
        break missingId;
      }

      id = R.id.accountMaxProfitEurGiornalieroLinearLayout;
      LinearLayout accountMaxProfitEurGiornalieroLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountMaxProfitEurGiornalieroLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountNumberTextView;
      TextView accountNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberTextView == null) {
        break missingId;
      }

      id = R.id.accountStatisticsFirstRowLinearLayout;
      LinearLayout accountStatisticsFirstRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountStatisticsFirstRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountStatisticsSecondRowLinearLayout;
      LinearLayout accountStatisticsSecondRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountStatisticsSecondRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountStatisticsThirdRowLinearLayout;
      LinearLayout accountStatisticsThirdRowLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountStatisticsThirdRowLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountTotalProfit;
      TextView accountTotalProfit = ViewBindings.findChildViewById(rootView, id);
      if (accountTotalProfit == null) {
        break missingId;
      }

      id = R.id.accountTrendLineChart;
      LineChart accountTrendLineChart = ViewBindings.findChildViewById(rootView, id);
      if (accountTrendLineChart == null) {
        break missingId;
      }

      id = R.id.accountTrendLineChartLegendLinearLayout;
      LinearLayout accountTrendLineChartLegendLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountTrendLineChartLegendLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountWinRate;
      TextView accountWinRate = ViewBindings.findChildViewById(rootView, id);
      if (accountWinRate == null) {
        break missingId;
      }

      id = R.id.brokerNameTextView;
      TextView brokerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (brokerNameTextView == null) {
        break missingId;
      }

      // This is the last check: reaching the return below means all 29 child lookups succeeded.
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument. It is the same object as
      // accountLinearLayout, so both constructor slots receive one RelativeLayout.
      return new AccountLayoutBinding((RelativeLayout) rootView, accountAverageElapsedAll,
          accountAverageElapsedLoss, accountAverageElapsedProfit, accountAverageRRRTextView,
          accountAverageSizeTextView, accountBalance, accountClosedPositionTextView,
          accountCurrentProfit, accountDayPositionCount, accountDayProfit,
          accountDayProfitLinearLayout, accountEquity, accountHeaderLinearLayout,
          accountLinearLayout, accountMaxDrawDownEur, accountMaxDrawDownEurGiornaliero,
          accountMaxDrawDownEurGiornalieroLinearLayout, accountMaxProfitEur,
          accountMaxProfitEurGiornaliero, accountMaxProfitEurGiornalieroLinearLayout,
          accountNumberTextView, accountStatisticsFirstRowLinearLayout,
          accountStatisticsSecondRowLinearLayout, accountStatisticsThirdRowLinearLayout,
          accountTotalProfit, accountTrendLineChart, accountTrendLineChartLegendLinearLayout,
          accountWinRate, brokerNameTextView, descriptionTextView);
    }
    // The ID is turned into its resource name, such as "com.zenrelor:id/accountBalance", so the
    // message names the missing view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. getResourceName throws Resources.NotFoundException if the
    // root's resources do not know the ID, and in that case that exception is thrown instead of
    // this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
