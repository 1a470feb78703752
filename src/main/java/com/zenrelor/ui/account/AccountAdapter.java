/*
 * Binds each trading account in a list to one inflated row: header, statistics boxes and, for
 * authorised users, a trend chart. getView reads the account at the given position from the
 * adapter's own list and fills its text fields with formatted figures. It also rebinds listeners
 * that drive the host fragment's SelectionInProgress flag, account switching and navigation to
 * statistics details. All delayed work goes through one main-thread Handler shared by every row,
 * so each new touch or click cancels whatever any row had queued before. ClearReferences is the
 * call that empties that queue and drops the fragment reference.
 */
package com.zenrelor.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.TradingAccount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AccountAdapter extends ArrayAdapter<TradingAccount> {
    /**
     * View model whose IsRunning flag is cleared on every header click, whether or not the account
     * changes.
     */
    AccountViewModel ViewModel;
    /**
     * Backing list for getCount and getItem. It starts as the same list passed to the superclass,
     * and UpdateAccounts may later swap it for another list.
     */
    List<TradingAccount> Accounts;
    /**
     * Host fragment that receives account changes, statistics navigation and SelectionInProgress
     * updates. It is set to null by ClearReferences.
     */
    AccountFragment FragmentContainer;

    /**
     * Bound to the main looper, so every posted runnable touches views and the fragment on the UI
     * thread. It is shared by all rows and all listeners.
     */
    private Handler handlerAccountAdapter = new Handler(Looper.getMainLooper());

    /**
     * Layout resource 0 is passed to the superclass because getView inflates account_layout itself
     * and ignores the superclass resource.
     */
    public AccountAdapter(Context context, List<TradingAccount> accounts, AccountViewModel viewModel, AccountFragment fragmentContainer) {
        super(context, 0, accounts);
        this.Accounts = accounts;
        this.ViewModel = viewModel;
        this.FragmentContainer = fragmentContainer;
    }

    /**
     * Removes every pending runnable, including the 1000 ms flag resets and the 100 ms border
     * restores, before dropping the fragment reference.
     */
    public void ClearReferences(){
        handlerAccountAdapter.removeCallbacksAndMessages(null);
        this.FragmentContainer = null;
    }

    /**
     * Only replaces the list reference. getCount and getItem read the new list from their next
     * call onward.
     */
    public void UpdateAccounts(List<TradingAccount> accounts)
    {
        this.Accounts = accounts;
    }
    @Override
    public int getCount() {
        // Counts the adapter's own list rather than the superclass list, so the count follows any
        // list set through UpdateAccounts.
        return Accounts.size();
    }

    @Override
    public TradingAccount getItem(int i) {
        return this.Accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids are stable only while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        TradingAccount account = getItem(position);

        View listItema;
        // A holder is created and attached as the tag only when a row is inflated. A recycled
        // convertView already carries the holder from its first inflation.
        if (convertView == null) {
            listItema = LayoutInflater.from(getContext()).inflate(R.layout.account_layout, parent, false);
            AccountHeaderLinearLayoutViewHolder viewHolder = new AccountHeaderLinearLayoutViewHolder(listItema);
            listItema.setTag(viewHolder);
        } else {
            listItema = convertView;
        }
        TextView inputBrokerNameTextView = (TextView) listItema.findViewById(R.id.brokerNameTextView);
        TextView inputAccountNumberTextView = (TextView) listItema.findViewById(R.id.accountNumberTextView);
        TextView descriptionTextView = (TextView) listItema.findViewById(R.id.descriptionTextView);

        LinearLayout accountHeaderLinearLayout = (LinearLayout) listItema.findViewById(R.id.accountHeaderLinearLayout);

        inputBrokerNameTextView.setText(account.BrokerName);
        inputAccountNumberTextView.setText(account.AccountNumber);
        descriptionTextView.setText(account.Description);



        // A selected account gets the title colour. Any other account gets the disabled colour, so
        // the selected row stands out.
        accountHeaderLinearLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
                account.IsSelected ? R.color.title_color : R.color.title_disabled));

        // On recycled rows this holder still points at the same row's child views, so the
        // listeners below must be replaced to capture the current account.
        AccountHeaderLinearLayoutViewHolder accountHeaderLinearLayoutViewHolder = (AccountHeaderLinearLayoutViewHolder) listItema.getTag();


        // Clearing first makes sure a recycled row never keeps a listener bound to the account it
        // showed before.
        accountHeaderLinearLayoutViewHolder.AccountHeaderLinearLayout.setOnClickListener(null);
        accountHeaderLinearLayoutViewHolder.AccountHeaderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener captures the account bound at this moment. Clicking the
                // already selected account only clears IsRunning and changes nothing else.
                ViewModel.IsRunning = false;
                if(!account.IsSelected)
                {
                    // Shows the pressed border as immediate feedback. No runnable restores it
                    // here, because the following rebind recolours the header from IsSelected.
                    accountHeaderLinearLayout.setBackgroundResource(R.drawable.account_border_touching);

                    FragmentContainer.ChangeAccount(account.BrokerName, account.AccountNumber);
                    FragmentContainer.SelectionInProgress = false;
                }
            }
        });


        accountHeaderLinearLayoutViewHolder.AccountHeaderLinearLayout.setOnTouchListener(null);
        // Fires on every touch event, not just on press. Each event restarts a 1000 ms window
        // during which the fragment sees SelectionInProgress as true.
        accountHeaderLinearLayoutViewHolder.AccountHeaderLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                FragmentContainer.SelectionInProgress = true;
                // Clears all pending runnables on the shared handler, including a 100 ms border
                // restore queued by a summary-box click in any row.
                handlerAccountAdapter.removeCallbacksAndMessages(null);

                handlerAccountAdapter.postDelayed(new Runnable() {
                    public void run() {
                        FragmentContainer.SelectionInProgress = false;
                    }
                }, 1000);

                // Returning false leaves the event unconsumed, so the click listener set above
                // still receives the tap.
                return false;
            }
        });


        //Format DecimalFormat.
        DecimalFormat decimal = new DecimalFormat("0.00");
        // The pattern already fixes two decimals. Because it has no grouping, 1234.5 becomes
        // "1234.50", and the decimal separator follows the default locale.
        decimal.setMaximumFractionDigits(2);



        // The three summary boxes below follow the same scheme. A selected account gets a link
        // border, a click listener and a touch listener. An unselected account gets the plain
        // border and no listeners.
        accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setOnClickListener(null);
        if(account.IsSelected) {


            accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
            accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Navigation is blocked only when the connection flag exists, is initialised
                    // and holds false. A null or unset flag lets the click through.
                    if (MainActivity.ConnectionAlive == null || !MainActivity.ConnectionAlive.isInitialized() || (MainActivity.ConnectionAlive.getValue())) {
                        accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border_touching);
                        // Cancels any queued runnable before scheduling the 100 ms restore of the
                        // link border, so only the newest restore is pending.
                        handlerAccountAdapter.removeCallbacksAndMessages(null);
                        handlerAccountAdapter.postDelayed(new Runnable() {
                            public void run() {
                                accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
                            }
                        }, 100);

                        // Passes the date string of the worst day together with a key naming which
                        // statistic to open.
                        FragmentContainer.GotoStatisticsDetails(account.Statistics.MaxDrawDownEurDayDateString, "MaxDrawDown");
                        FragmentContainer.SelectionInProgress = false;
                    }
                }
            });
        }
        else
            accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_border);


        accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setOnTouchListener(null);

        if(account.IsSelected) {
            // Touch listeners are attached only to a selected account's boxes; otherwise the clear
            // just above leaves none.
            accountHeaderLinearLayoutViewHolder.AccountMaxDrawDownEurGiornalieroLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    FragmentContainer.SelectionInProgress = true;
                    handlerAccountAdapter.removeCallbacksAndMessages(null);

                    handlerAccountAdapter.postDelayed(new Runnable() {
                        public void run() {
                            FragmentContainer.SelectionInProgress = false;
                        }
                    }, 1000);

                    return false;
                }
            });
        }

        accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setOnClickListener(null);

        // Same link-border and click wiring as the drawdown box, opening the best day with the
        // "MaxPeak" key.
        if(account.IsSelected) {
            accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
            accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MainActivity.ConnectionAlive == null || !MainActivity.ConnectionAlive.isInitialized() || (MainActivity.ConnectionAlive.getValue())) {
                        accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border_touching);
                        handlerAccountAdapter.removeCallbacksAndMessages(null);
                        handlerAccountAdapter.postDelayed(new Runnable() {
                            public void run() {
                                accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
                            }
                        }, 100);

                        // Uses the date string of the best day, stored alongside MaxProfitEurDay.
                        FragmentContainer.GotoStatisticsDetails(account.Statistics.MaxProfitEurDayDateString, "MaxPeak");
                        FragmentContainer.SelectionInProgress = false;
                    }
                }
            });
        }
        else
            accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setBackgroundResource(R.drawable.account_summary_border);


        accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setOnTouchListener(null);

        if(account.IsSelected) {
            // Same touch handling as the other boxes: it restarts the shared 1000 ms
            // SelectionInProgress window and leaves the event unconsumed.
            accountHeaderLinearLayoutViewHolder.AccountMaxProfitEurGiornalieroLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    FragmentContainer.SelectionInProgress = true;
                    handlerAccountAdapter.removeCallbacksAndMessages(null);

                    handlerAccountAdapter.postDelayed(new Runnable() {
                        public void run() {
                            FragmentContainer.SelectionInProgress = false;
                        }
                    }, 1000);

                    return false;
                }
            });
        }


        accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setOnClickListener(null);
        // Same wiring again for the day profit box.
        if(account.IsSelected) {
            accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
            accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MainActivity.ConnectionAlive == null || !MainActivity.ConnectionAlive.isInitialized() || (MainActivity.ConnectionAlive.getValue())) {
                        accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border_touching);
                        handlerAccountAdapter.removeCallbacksAndMessages(null);
                        handlerAccountAdapter.postDelayed(new Runnable() {
                            public void run() {
                                accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setBackgroundResource(R.drawable.account_summary_link_border);
                            }
                        }, 100);

                        // No date is passed for the current day profit, only the
                        // "CurrentDayProfit" key.
                        FragmentContainer.GotoStatisticsDetails(null, "CurrentDayProfit");
                        FragmentContainer.SelectionInProgress = false;
                    }
                }
            });
        }
        else
            accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setBackgroundResource(R.drawable.account_summary_border);


        accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setOnTouchListener(null);

        if(account.IsSelected) {
            // Same touch handling as the other summary boxes.
            accountHeaderLinearLayoutViewHolder.AccountDayProfitLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    FragmentContainer.SelectionInProgress = true;
                    handlerAccountAdapter.removeCallbacksAndMessages(null);

                    handlerAccountAdapter.postDelayed(new Runnable() {
                        public void run() {
                            FragmentContainer.SelectionInProgress = false;
                        }
                    }, 1000);

                    return false;
                }
            });
        }





        //region Statistiche
        TextView accountAverageRRRTextView = (TextView) listItema.findViewById(R.id.accountAverageRRRTextView);
        // A missing RRR shows "---" in the neutral text colour. Otherwise 1.0 or more is green, so
        // 1.0 itself counts as favourable, and anything below is red.
        accountAverageRRRTextView.setText(account.Statistics.AverageRRR == null ? "---" : decimal.format(account.Statistics.AverageRRR).toString());
        if (account.Statistics.AverageRRR == null)
            accountAverageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        else
            accountAverageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), account.Statistics.AverageRRR >= 1.0 ? R.color.buy_color : R.color.sell_color));


        TextView accountAverageSizeTextView = (TextView) listItema.findViewById(R.id.accountAverageSizeTextView);
        // A null average size shows "---" in whatever colour the view already has, because no text
        // colour is set here.
        accountAverageSizeTextView.setText(account.Statistics.AverageSize == null ? "---" : decimal.format(account.Statistics.AverageSize).toString());

        TextView accountAverageElapsedProfitTextView = (TextView) listItema.findViewById(R.id.accountAverageElapsedProfit);



        String averageElapsedProfitTextView = "---";
        // The value is taken as seconds. Null, zero or a negative value keeps "---".
        if (account.Statistics.AverageElapsedProfit != null && account.Statistics.AverageElapsedProfit > 0) {

            // Integer division gives whole hours, and the remainder gives whole minutes. For
            // example, 3725 s gives 1 h and (125 / 60) = 2 min, shown as "1h 2min".
            Integer countHour = account.Statistics.AverageElapsedProfit / 3600;
            Integer countMinutes = ((account.Statistics.AverageElapsedProfit % 3600) / 60);
            // A positive duration under a minute would otherwise print nothing, so it is rounded
            // up to one minute. For example, 30 s shows "1min".
            countMinutes = (countHour == 0 && countMinutes == 0) ? 1 : countMinutes;

            if (countHour > 0)
                averageElapsedProfitTextView = countHour.toString() + "h";
            else
                averageElapsedProfitTextView = "";

            // A space is added only when hours were written. An exact hour such as 7200 s has zero
            // minutes and shows just "2h".
            if (countMinutes > 0)
                averageElapsedProfitTextView = averageElapsedProfitTextView + ((averageElapsedProfitTextView.equals("")) ? "" : " ") + countMinutes.toString() + "min";
        }

        accountAverageElapsedProfitTextView.setText(averageElapsedProfitTextView);


        TextView accountAverageElapsedLossTextView = (TextView) listItema.findViewById(R.id.accountAverageElapsedLoss);
        String averageElapsedLossTextView = "---";


        // Same seconds-to-"Xh Ymin" conversion as the profit duration, applied to the average loss
        // duration.
        if (account.Statistics.AverageElaspedLoss != null && account.Statistics.AverageElaspedLoss > 0) {

            Integer countHour = account.Statistics.AverageElaspedLoss / 3600;
            Integer countMinutes = ((account.Statistics.AverageElaspedLoss % 3600) / 60);
            countMinutes = (countHour == 0 && countMinutes == 0) ? 1 : countMinutes;

            if (countHour > 0)
                averageElapsedLossTextView = countHour.toString() + "h";
            else
                averageElapsedLossTextView = "";

            if (countMinutes > 0)
                averageElapsedLossTextView = averageElapsedLossTextView + ((averageElapsedLossTextView.equals("")) ? "" : " ") + countMinutes.toString() + "min";
        }

        accountAverageElapsedLossTextView.setText(averageElapsedLossTextView);

        TextView accountAverageElapsedAllTextView = (TextView) listItema.findViewById(R.id.accountAverageElapsedAll);
        String averageElapsedAllTextView = "---";
        // Same conversion for the average duration over all positions. 59 s gives "1min" and 3600
        // s gives "1h".
        if (account.Statistics.AverageElapsedTot != null && account.Statistics.AverageElapsedTot > 0) {
            Integer countHour = account.Statistics.AverageElapsedTot / 3600;
            Integer countMinutes = ((account.Statistics.AverageElapsedTot % 3600) / 60);
            countMinutes = (countHour == 0 && countMinutes == 0) ? 1 : countMinutes;

            if (countHour > 0)
                averageElapsedAllTextView = countHour.toString() + "h";
            else
                averageElapsedAllTextView = "";

            if (countMinutes > 0)
                averageElapsedAllTextView = averageElapsedAllTextView + ((averageElapsedAllTextView.equals("")) ? "" : " ") + countMinutes.toString() + "min";
        }

        accountAverageElapsedAllTextView.setText(averageElapsedAllTextView);

        TextView accountCurrentProfit = (TextView) listItema.findViewById(R.id.accountCurrentProfit);
        // Unlike most figures, a missing current profit shows "0.00 €" in the neutral colour, not
        // "---". Zero or more is green and a negative value is red.
        if (account.Statistics.CurrentProfit != null) {
            accountCurrentProfit.setText(decimal.format(account.Statistics.CurrentProfit).toString() + " \u20ac");
            accountCurrentProfit.setTextColor(ContextCompat.getColor(getContext(), account.Statistics.CurrentProfit >= 0 ? R.color.buy_color : R.color.sell_color));

        } else {
            accountCurrentProfit.setText(decimal.format(0.00).toString() + " \u20ac");
            accountCurrentProfit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }

        TextView accountClosedPositionTextView = (TextView) listItema.findViewById(R.id.accountClosedPositionTextView);
        // The count picks the wording: more than one gives "N POSIZIONI", exactly one gives "1
        // POSIZIONE", zero gives "NESSUNA OP". A negative count falls through to an empty string.
        String positionValueString = account.Statistics.PositionCount > 1 ? account.Statistics.PositionCount.toString() + " POSIZIONI" : "";

        positionValueString = account.Statistics.PositionCount == 1 ? account.Statistics.PositionCount.toString() + " POSIZIONE" : positionValueString;
        accountClosedPositionTextView.setText(account.Statistics.PositionCount == 0 ? "NESSUNA OP" : positionValueString);

        TextView accountTotalProfit = (TextView) listItema.findViewById(R.id.accountTotalProfit);
        if (account.Statistics.TotalProfit != null) {
            // Same rule as the current profit: a null total shows "0.00 €" in the neutral colour,
            // and the sign sets the colour otherwise.
            accountTotalProfit.setText(decimal.format(account.Statistics.TotalProfit).toString() + " \u20ac");
            accountTotalProfit.setTextColor(ContextCompat.getColor(getContext(), account.Statistics.TotalProfit >= 0 ? R.color.buy_color : R.color.sell_color));
        } else {
            accountTotalProfit.setText(decimal.format(0.00).toString() + " \u20ac");
            accountTotalProfit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }

        TextView accountDayPositionCount = (TextView) listItema.findViewById(R.id.accountDayPositionCount);
        // Same singular, plural and zero wording as the closed position count, applied to the
        // day's positions.
        String dayPositionValueString = account.Statistics.DayPositionCount > 1 ? account.Statistics.DayPositionCount.toString() + " POSIZIONI" : "";

        dayPositionValueString = account.Statistics.DayPositionCount == 1 ? account.Statistics.DayPositionCount.toString() + " POSIZIONE" : dayPositionValueString;
        accountDayPositionCount.setText(account.Statistics.DayPositionCount == 0 ? "NESSUNA OP" : dayPositionValueString);

        TextView accountDayProfit = (TextView) listItema.findViewById(R.id.accountDayProfit);
        // Same null and sign handling as the other profit fields.
        if (account.Statistics.DayProfit != null) {
            accountDayProfit.setText(decimal.format(account.Statistics.DayProfit).toString() + " \u20ac");
            accountDayProfit.setTextColor(ContextCompat.getColor(getContext(), account.Statistics.DayProfit >= 0 ? R.color.buy_color : R.color.sell_color));
        } else {
            accountDayProfit.setText(decimal.format(0.00).toString() + " \u20ac");
            accountDayProfit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        }

        TextView accountWinRate = (TextView) listItema.findViewById(R.id.accountWinRate);
        if (account.Statistics.WinRate != null) {
            // The rate is stored as a fraction and scaled to a percentage. For example, 0.625
            // shows "62.50%" in green, since the threshold is 0.50.
            accountWinRate.setText(decimal.format(account.Statistics.WinRate * 100).toString() + "%");
            accountWinRate.setTextColor(ContextCompat.getColor(getContext(), account.Statistics.WinRate >= 0.50 ? R.color.buy_color : R.color.sell_color));

        } else {
            accountWinRate.setText("---");
            accountWinRate.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        }

        TextView accountMaxDrawDownEur = (TextView) listItema.findViewById(R.id.accountMaxDrawDownEur);
        // The single-operation extremes carry an "(OP)" suffix, which sets them apart from the
        // per-day extremes below.
        if (account.Statistics.MaxDrawDownEur != null)
            accountMaxDrawDownEur.setText(decimal.format(account.Statistics.MaxDrawDownEur).toString() + " \u20ac (OP)");
        else
            accountMaxDrawDownEur.setText("---");

        TextView accountMaxDrawDownEurGiornaliero = (TextView) listItema.findViewById(R.id.accountMaxDrawDownEurGiornaliero);
        // Per-day extremes, equity and balance show "---" when missing and leave the text colour
        // unchanged.
        if (account.Statistics.MaxDrawDownEurDay != null)
            accountMaxDrawDownEurGiornaliero.setText(decimal.format(account.Statistics.MaxDrawDownEurDay).toString() + " \u20ac");
        else
            accountMaxDrawDownEurGiornaliero.setText("---");

        TextView accountMaxProfitEur = (TextView) listItema.findViewById(R.id.accountMaxProfitEur);
        if (account.Statistics.MaxProfitEur != null)
            accountMaxProfitEur.setText(decimal.format(account.Statistics.MaxProfitEur).toString() + " \u20ac (OP)");
        else
            accountMaxProfitEur.setText("---");


        TextView accountMaxProfitEurGiornaliero = (TextView) listItema.findViewById(R.id.accountMaxProfitEurGiornaliero);
        if (account.Statistics.MaxProfitEurDay != null)
            accountMaxProfitEurGiornaliero.setText(decimal.format(account.Statistics.MaxProfitEurDay).toString() + " \u20ac");
        else
            accountMaxProfitEurGiornaliero.setText("---");


        TextView accountEquity = (TextView) listItema.findViewById(R.id.accountEquity);
        if (account.Statistics.Equity != null)
            accountEquity.setText(decimal.format(account.Statistics.Equity).toString() + " \u20ac");
        else
            accountEquity.setText("---");


        TextView accountBalance = (TextView) listItema.findViewById(R.id.accountBalance);
        if (account.Statistics.CurrentBalance != null)
            accountBalance.setText(decimal.format(account.Statistics.CurrentBalance).toString() + " \u20ac");
        else
            accountBalance.setText("---");
        //endregion






        if (MainActivity.IsAuthorized("STATISTICS")) {
            //region Trend

            LineChart accountTrendLineChart = (LineChart) listItema.findViewById(R.id.accountTrendLineChart);

            // Every axis line, grid and label is hidden, and so are the legend and description,
            // leaving only the plotted lines visible.
            XAxis xAxis = accountTrendLineChart.getXAxis();
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(false);

            YAxis leftYAxis = accountTrendLineChart.getAxisLeft();
            leftYAxis.setDrawLabels(false);
            leftYAxis.setDrawGridLines(false);
            leftYAxis.setDrawAxisLine(false);

            YAxis rightYAxis = accountTrendLineChart.getAxisRight();
            rightYAxis.setDrawGridLines(false);
            rightYAxis.setDrawLabels(false);
            rightYAxis.setDrawAxisLine(false);

            accountTrendLineChart.getLegend().setEnabled(false);
            accountTrendLineChart.getDescription().setEnabled(false);


            //region AverageRRRTrend
            LineDataSet AverageRRRTrendDataSet = null;
            LineDataSet LimitAverageRRRTrendDataSet = null;
            if (account.AverageRRRTrend != null) {
                List<Entry> AverageRRRTrendLineEntries = new ArrayList<>();

                AtomicReference<Integer> AverageRRRTrendIndex = new AtomicReference<Integer>(0);
                AtomicReference<Boolean> atLeastOneValue = new AtomicReference<Boolean>(false);
                // The index advances for null values too, so gaps keep their place on the x axis.
                // For example, [1.2, null, 0.8] plots (0, 1.2) and (2, 0.8).
                account.AverageRRRTrend.forEach(p -> {
                    if (p != null) {
                        AverageRRRTrendLineEntries.add(new Entry(AverageRRRTrendIndex.get(), p.floatValue()));
                        atLeastOneValue.set(true);
                    }

                    AverageRRRTrendIndex.set(AverageRRRTrendIndex.get() + 1);
                });

                // A data set is built even when every value is null; it then holds no entries but
                // still counts toward the legend check below.
                AverageRRRTrendDataSet = new LineDataSet(AverageRRRTrendLineEntries, "AverageRRRTrend");
                AverageRRRTrendDataSet.setColor(Color.RED);
                AverageRRRTrendDataSet.setLineWidth(2f);
                AverageRRRTrendDataSet.setVisible(true);
                AverageRRRTrendDataSet.setDrawCircles(false);
                AverageRRRTrendDataSet.setDrawValues(false);


                //region LimitAverageRRRTrend
                if (atLeastOneValue.get()) {
                    List<Entry> LimitAverageRRRTrendLineEntries = new ArrayList<>();

                    // The baseline covers every index from 0 to size minus 1, including indexes
                    // whose RRR value was null.
                    for (int i = 0; i < account.AverageRRRTrend.stream().count(); i++) {
                        LimitAverageRRRTrendLineEntries.add(new Entry(i, 1));
                    }

                    LimitAverageRRRTrendDataSet = new LineDataSet(LimitAverageRRRTrendLineEntries, "AverageRRRTrendLimit");
                    LimitAverageRRRTrendDataSet.setColor(Color.GRAY);
                    LimitAverageRRRTrendDataSet.setLineWidth(1f);
                    LimitAverageRRRTrendDataSet.setVisible(true);
                    LimitAverageRRRTrendDataSet.setDrawCircles(false);
                    LimitAverageRRRTrendDataSet.setDrawValues(false);
                }
                //endregion
            }
            //endregion

            //region CumulativeProfitTrend
            LineDataSet CumulativeProfitTrendDataSet = null;
            if (account.CumulativeProfitTrend != null) {
                // Null values are skipped in the same way as in the RRR trend, with the index
                // still advancing so gaps keep their position.
                List<Entry> and = new ArrayList<>();

                AtomicReference<Integer> index = new AtomicReference<Integer>(0);
                account.CumulativeProfitTrend.forEach(p -> {
                    if (p != null)
                        and.add(new Entry(index.get(), p.floatValue()));

                    index.set(index.get() + 1);
                });

                CumulativeProfitTrendDataSet = new LineDataSet(and, "CumulativeProfitTrend");

                // Placing cumulative profit on the right axis scales it apart from the RRR values
                // on the left, so profit amounts do not flatten the RRR line.
                CumulativeProfitTrendDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                CumulativeProfitTrendDataSet.setColor(Color.BLUE);
                CumulativeProfitTrendDataSet.setLineWidth(2f);
                CumulativeProfitTrendDataSet.setVisible(true);
                CumulativeProfitTrendDataSet.setDrawCircles(false);
                CumulativeProfitTrendDataSet.setDrawValues(false);
            }
            //endregion

            LineData AccounLineData = new LineData();
            // Data sets are added in a fixed order (RRR, cumulative profit, then baseline), and
            // each one only if it was built.
            if (AverageRRRTrendDataSet != null)
                AccounLineData.addDataSet(AverageRRRTrendDataSet);

            if (CumulativeProfitTrendDataSet != null)
                AccounLineData.addDataSet(CumulativeProfitTrendDataSet);

            if (LimitAverageRRRTrendDataSet != null)
                AccounLineData.addDataSet(LimitAverageRRRTrendDataSet);

            // Replaces any data left on a recycled row's chart, and invalidate forces a redraw
            // with the new data.
            accountTrendLineChart.setData(AccounLineData);
            accountTrendLineChart.invalidate();

            LinearLayout accountTrendLineChartLegendLinearLayout = (LinearLayout) listItema.findViewById(R.id.accountTrendLineChartLegendLinearLayout);
            // The custom legend row is hidden when neither trend list was present, which leaves no
            // data sets.
            accountTrendLineChartLegendLinearLayout.setVisibility(AccounLineData.getDataSetCount() > 0 ? View.VISIBLE : View.GONE);
            //endregion

        }



        LinearLayout AccountStatisticsFirstRowLinearLayout = (LinearLayout) listItema.findViewById(R.id.accountStatisticsFirstRowLinearLayout);
        LinearLayout AccountStatisticsSecondRowLinearLayout = (LinearLayout) listItema.findViewById(R.id.accountStatisticsSecondRowLinearLayout);
        LinearLayout AccountStatisticsThirdRowLinearLayout = (LinearLayout) listItema.findViewById(R.id.accountStatisticsThirdRowLinearLayout);

        // The three statistics rows are shown or hidden by the same permission that gates the
        // chart block above.
        if(MainActivity.IsAuthorized("STATISTICS")){
            AccountStatisticsFirstRowLinearLayout.setVisibility(View.VISIBLE);
            AccountStatisticsSecondRowLinearLayout.setVisibility(View.VISIBLE);
            AccountStatisticsThirdRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            AccountStatisticsFirstRowLinearLayout.setVisibility(View.GONE);
            AccountStatisticsSecondRowLinearLayout.setVisibility(View.GONE);
            AccountStatisticsThirdRowLinearLayout.setVisibility(View.GONE);
        }

        // The row always carries a ViewHolder tag here, whether it was inflated in this call or
        // recycled.
        return listItema;
    }

    /**
     * Caches the four clickable containers once per inflated row, so rebinding reuses them instead
     * of looking them up again.
     */
    private static class AccountHeaderLinearLayoutViewHolder {
        public LinearLayout AccountHeaderLinearLayout;
        public LinearLayout AccountMaxDrawDownEurGiornalieroLinearLayout;
        public LinearLayout AccountMaxProfitEurGiornalieroLinearLayout;
        public LinearLayout AccountDayProfitLinearLayout;

        AccountHeaderLinearLayoutViewHolder(View itemView) {
            this.AccountHeaderLinearLayout = itemView.findViewById(R.id.accountHeaderLinearLayout);
            this.AccountMaxDrawDownEurGiornalieroLinearLayout = itemView.findViewById(R.id.accountMaxDrawDownEurGiornalieroLinearLayout);
            this.AccountMaxProfitEurGiornalieroLinearLayout = itemView.findViewById(R.id.accountMaxProfitEurGiornalieroLinearLayout);
            this.AccountDayProfitLinearLayout = itemView.findViewById(R.id.accountDayProfitLinearLayout);
        }
    }

}
