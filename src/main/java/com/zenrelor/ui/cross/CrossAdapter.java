/*
 * Renders one ListView row per Cross and turns taps in that row into requests on CrossViewModel.
 * It also acts as a first-letter SectionIndexer for fast scrolling. getView inflates or recycles a
 * row, rebinds its listeners to the current position, and fills in statistics, macro, lock and
 * chart state. It also attaches one signal adapter and one time-range adapter per symbol. Switch
 * changes mark a change in progress through the view model's SwitchInProgress and
 * CurrentChangeInProgress. The next getView pass for the same symbol clears a Cross-type mark. One
 * main-thread Handler is shared by all rows for delayed visual resets.
 */
package com.zenrelor.ui.cross;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Cross;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.TrendSwitch;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.ui.macro.MacroViewModel;
import com.zenrelor.ui.strategy.StrategyViewModel;
import com.zenrelor.ui.strategy.TradingTimeRangeAdapter;
import com.zenrelor.ui.trade.TradeViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * The adapter is built on ArrayAdapter with resource 0 because getView inflates
 * R.layout.cross_layout itself. getCount and getItem are overridden so that rows come from the
 * Crosses field and not from the list ArrayAdapter keeps internally. Implementing SectionIndexer
 * lets a fast-scroll ListView jump by the first letter of each symbol.
 */
public class CrossAdapter extends ArrayAdapter<Cross> implements SectionIndexer {
    /**
     * Rows are indexed by position in this list. getCount, getItem and every switch listener read
     * it through Crosses.get(position). UpdateCrosses replaces this reference, so those reads see
     * the new list from then on.
     */
    List<Cross> Crosses;
    /**
     * Receives every change request made from a row, such as enabled, trend, simulation, manual
     * signal, signal enable and time ranges. It also carries the in-progress flags and the sets of
     * symbols whose detail panels are open.
     */
    CrossViewModel ViewModel;
    /**
     * Its OperationsToNotify value is scanned on each bind to show the open BUY/SELL markers, the
     * open-position count and the summed current profit for the row's symbol.
     */
    TradeViewModel TradeViewModel;
    /**
     * Used by the trading-hours check only for a cross that has no TradingTimeRanges of its own.
     * If this list is also empty, that cross counts as always inside trading hours.
     */
    List<TradingTimeRange> TradingAccountTimeRanges;
    /**
     * The trend switch finds the entry with the same Symbol and overwrites its SelectedTrend
     * before sending the request. A toggle for a symbol missing from this list makes Optional.get
     * throw NoSuchElementException.
     */
    List<TradingAccountSymbol> UserTradingAccountSymbols;
    /**
     * When false, every row is drawn locked, whatever the cross's own state.
     */
    boolean IsTradingEnabled;
    private StrategyViewModel TimeRangesStrategyViewModel;
    /**
     * Tracks the time-range adapters created for rows so that ClearAdapters can release them. When
     * a freshly inflated row builds a new adapter, getView removes any older tracked adapter with
     * the same Symbol.
     */
    private List<TradingTimeRangeAdapter> TimeRangeAdapters = new ArrayList<>();
    /**
     * Tracks signal adapters in the same way as TimeRangeAdapters. Older adapters for a symbol are
     * cleared and dropped when a new one is created for it.
     */
    private List<CrossSignalAdapter> SignalAdapters = new ArrayList<>();
    /**
     * This is the navigation target for graph, statistics and macro-detail taps, and getView reads
     * display metrics from its resources. ClearReferences sets it to null, so getView and the
     * click handlers need it to be non-null while the list is shown.
     */
    CrossFragment FragmentContainer;
    /**
     * A single Handler on the main looper is shared by every row and panel. Each use first calls
     * removeCallbacksAndMessages(null), which cancels whatever delayed reset any other row had
     * queued.
     */
    private Handler handlerCrossAdapter = new Handler(Looper.getMainLooper());
    /**
     * Maps an uppercase first letter of Symbol to the position of the first cross that starts with
     * it. It is filled once in the constructor.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Holds the letters from alphaIndexer in ascending order. The position in this array is the
     * section index that the SectionIndexer methods exchange with the ListView.
     */
    private String[] sections;

    /**
     * Not read in this class except to pass it to each CrossSignalAdapter and
     * TradingTimeRangeAdapter that getView creates.
     */
    private UserAuthorization Authorization;

    /**
     * Stores the collaborators and builds the section index in one pass over crosses. Example:
     * symbols AUDCAD, AUDJPY, CADJPY, EURUSD give A→0, C→2 and E→3, so sections becomes [A, C, E].
     * Only the first occurrence of a letter is kept. If the list is not sorted, a letter's section
     * therefore starts at its first appearance.
     */
    public CrossAdapter(Context context, List<Cross> crosses, CrossViewModel viewModel, TradeViewModel tradeViewModel, List<TradingTimeRange> tradingAccountTimeRanges, List<TradingAccountSymbol> tradingAccountSymbols, boolean isTradingEnabled, CrossFragment fragmentContainer, StrategyViewModel timeRangesStrategyViewModel, UserAuthorization userAuthorization) {
        super(context, 0, crosses);
        Crosses = crosses;
        ViewModel = viewModel;
        TradeViewModel = tradeViewModel;
        TradingAccountTimeRanges = tradingAccountTimeRanges;
        UserTradingAccountSymbols = tradingAccountSymbols;
        IsTradingEnabled = isTradingEnabled;
        FragmentContainer = fragmentContainer;
        TimeRangesStrategyViewModel = timeRangesStrategyViewModel;
        Authorization = userAuthorization;
        alphaIndexer = new HashMap<>();
        int size = crosses.size();

        String currentSection;
        for (int i = 0; i < size; i++) {
            // Each Symbol has to be non-empty, because substring(0, 1) on an empty string throws
            // StringIndexOutOfBoundsException.
            currentSection = (crosses.get(i)).Symbol.substring(0, 1);
            currentSection = currentSection.toUpperCase();
            // The containsKey check keeps the earliest position for a letter. Later crosses with
            // the same initial do not move the section start.
            if (!alphaIndexer.containsKey(currentSection)) {
                alphaIndexer.put(currentSection, i);
            }
        }

        // The TreeSet sorts the letters, because HashMap key order is undefined and the
        // fast-scroll overlay expects sections in ascending order.
        Set<String> sectionLetters = new TreeSet<>(alphaIndexer.keySet());
        sections = new String[sectionLetters.size()];
        sectionLetters.toArray(sections);
    }

    /**
     * Releases every adapter this class created. Time-range adapters get ClearReferences followed
     * by clear, while signal adapters only get clear. Both tracking lists are then emptied, so a
     * later getView starts tracking from nothing.
     */
    public void ClearAdapters() {
        TimeRangeAdapters.forEach(adapter -> {
            adapter.ClearReferences();
            adapter.clear();
        });
        TimeRangeAdapters.clear();
        SignalAdapters.forEach(adapter -> {
            adapter.clear();
        });
        SignalAdapters.clear();
    }
    /**
     * Drops the fragment reference. After this, any getView call or tap that reaches
     * FragmentContainer would throw NullPointerException, so this belongs at teardown.
     */
    public void ClearReferences() {
        FragmentContainer = null;
    }
    /**
     * Replaces only the Crosses reference read by getCount, getItem and the listeners.
     * alphaIndexer and sections keep the positions computed in the constructor.
     */
    public void UpdateCrosses(List<Cross> crosses) {
        Crosses = crosses;
    }
    /**
     * The row count comes from Crosses, not from ArrayAdapter's internal list, so it follows
     * UpdateCrosses.
     */
    @Override
    public int getCount() {
        return this.Crosses.size();
    }

    @Override
    public Cross getItem(int i) {
        return this.Crosses.get(i);
    }

    /**
     * Uses the position as the id, so ids are not stable when the list is reordered or replaced.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object[] getSections() {
        return this.sections;
    }

    /**
     * Section indexes past the end are clamped to the last row. Example: with sections [A, C, E]
     * over four crosses, index 1 returns 2 and index 3 returns getCount() - 1 = 3.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= sections.length) {
            return getCount() - 1;
        }
        return alphaIndexer.get(sections[sectionIndex]);
    }

    /**
     * Scans sections from the last one down and returns the first whose start is at or before
     * position. Example: with starts A→0, C→2, E→3, position 2 skips E (3 > 2), matches C, and
     * returns 1. Zero is returned when no section matches.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (position >= alphaIndexer.get(sections[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs only when no other change is marked as in progress. It then marks a Cross-type change
     * for this symbol and shows the touched border on the simulation box. Finally it asks the view
     * model to flip IsSimulated, keeping the current TradingAccountTrend. The mark is cleared by
     * the next getView pass for this symbol, and that pass also restores the border while SIMULA
     * is authorized. Until then, further taps on any row's simulation box are ignored.
     */
    private void SetTradingAccountSymbolSimulation(int position, CrossViewHolder crossViewHolder) {
        if (!this.ViewModel.SwitchInProgress && this.ViewModel.CurrentChangeInProgress == null) {
            Cross changedCross = this.Crosses.get(position);
            this.ViewModel.SwitchInProgress = true;
            this.ViewModel.CurrentChangeInProgress = new CrossViewModel.ChangeInProgress(
                    CrossViewModel.ChangeInProgressType.Cross,
                    changedCross.Symbol
            );
            crossViewHolder.CrossSimulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
            // Sends the negation of the cross's current IsSimulated value. The trailing
            // HttpUtils.RetryCount and 0 match the arguments every request in this adapter passes.
            this.ViewModel.SetTradingAccountSymbolSimulation(changedCross.Symbol, changedCross.TradingAccountTrend, !changedCross.IsSimulated, HttpUtils.RetryCount, 0);
        }
    }

    /**
     * Public entry that records on the fragment the two values given for the signal behaviour
     * change. It marks a Signal-type change for the symbol and forwards the request with the
     * cross's current TradingAccountTrend. getView's final check clears only Cross-type marks, so
     * this Signal mark is not cleared there.
     */
    public void SetEnabledSignal(String crossSymbol, String signalName, boolean enabled, boolean isChanging, boolean fromUser, boolean isChangingCrossSignalEnablePhase1, String isChangingCrossSignalEnablePhase2) {
        this.FragmentContainer.IsChangingSignalBehaviour = isChangingCrossSignalEnablePhase1;
        this.FragmentContainer.IsChangingSignalBehaviourTo = isChangingCrossSignalEnablePhase2;
        this.ViewModel.SwitchInProgress = true;
        this.ViewModel.CurrentChangeInProgress = new CrossViewModel.ChangeInProgress(
                CrossViewModel.ChangeInProgressType.Signal,
                crossSymbol
        );
        // The symbol has to be present in Crosses; otherwise Optional.get throws
        // NoSuchElementException before any request is sent.
        Cross cross = this.Crosses.stream().filter(x -> x.Symbol.equals(crossSymbol)).findFirst().get();
        int crossIndex = this.Crosses.indexOf(cross);
        Cross currentCross = this.Crosses.get(crossIndex);
        this.ViewModel.SetCrossSignalEnabled(crossSymbol, signalName, currentCross.TradingAccountTrend, enabled, isChanging, fromUser, HttpUtils.RetryCount, 0);
    }

    /**
     * Binds one row. It reuses a recycled view and its holder when one is given, sets up the
     * expand/collapse panels, and rewires every tap target to this position's cross. It then fills
     * switches, child list adapters, macro status, the lock state, statistics and the trend chart.
     * Many blocks depend on cross.ToBeUpdated: while true, the value views are hidden, the
     * progress images are shown, and the statistic boxes lose their link behaviour.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CrossViewHolder crossViewHolder;
        Cross cross = getItem(position);

        View currentView;
        // A fresh row is inflated without attaching it to the parent and gets a new holder stored
        // in its tag. A recycled row brings back the holder created when it was first inflated.
        if (view == null) {
            currentView = LayoutInflater.from(getContext()).inflate(R.layout.cross_layout, viewGroup, false);
            crossViewHolder = new CrossViewHolder(currentView);
            currentView.setTag(crossViewHolder);
        }
        else {
            crossViewHolder = (CrossViewHolder) view.getTag();
            currentView = view;
        }

        // These final copies exist so that the anonymous listener classes below can capture the
        // holder and view.
        final CrossViewHolder finalCrossViewHolder = crossViewHolder;
        final View finalCurrentView = currentView;
        // Both panels are set up before the child list adapters exist on a freshly inflated row.
        // This works because their click handlers only look up the adapters when tapped, after
        // getView has finished.
        SetCrossAutomaticSignalsExpandCollapseBehaviour(finalCurrentView, cross);
        SetCrossTimeRangesExpandCollapseBehaviour(finalCurrentView, cross);

        // The listener is cleared and the plain link border restored, so a recycled row does not
        // keep a handler or a touched background from its previous position.
        finalCrossViewHolder.OpenGraphLinearLayout.setOnClickListener(null);
        finalCrossViewHolder.OpenGraphLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
        finalCrossViewHolder.OpenGraphLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalCrossViewHolder.OpenGraphLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                // The box shows the touched border for 100 ms. Because the handler is shared, a
                // new tap cancels any restore that is still pending for another box.
                handlerCrossAdapter.removeCallbacksAndMessages(null);
                handlerCrossAdapter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalCrossViewHolder.OpenGraphLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                    }
                }, 100);
                FragmentContainer.OpenGraphPanelForSymbol(cross.Symbol);
            }
        });

        // The four statistic boxes act as links only when cross.ToBeUpdated is false. In that
        // state they get link-coloured titles, a link border and a click listener. Otherwise they
        // keep a plain border and no listener, because the listener was cleared just before.
        finalCrossViewHolder.TotalProfitLinearLayout.setOnClickListener(null);
        TextView totalProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossTotalProfitTitle);
        if(!cross.ToBeUpdated) {
            totalProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            finalCrossViewHolder.TotalProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            finalCrossViewHolder.TotalProfitLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCrossViewHolder.TotalProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    handlerCrossAdapter.removeCallbacksAndMessages(null);
                    handlerCrossAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalCrossViewHolder.TotalProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                        }
                    }, 100);
                    // The last argument names which statistic the details screen opens. The other
                    // boxes pass "MaxDrawDown", "MaxPeak" and "CurrentDayProfit".
                    FragmentContainer.GotoStatisticsDetails(cross.Symbol, cross.TradingAccountTrend, cross.IsSimulated, "TotalProfit");
                }
            });
        }
        else {
            totalProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            finalCrossViewHolder.TotalProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
        }

        finalCrossViewHolder.MaxDrawDownLinearLayout.setOnClickListener(null);
        TextView maxDrawDownTextView = (TextView) finalCurrentView.findViewById(R.id.crossMaxDrawDownTitle);
        if(!cross.ToBeUpdated) {
            maxDrawDownTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            finalCrossViewHolder.MaxDrawDownLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            finalCrossViewHolder.MaxDrawDownLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCrossViewHolder.MaxDrawDownLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    handlerCrossAdapter.removeCallbacksAndMessages(null);
                    handlerCrossAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalCrossViewHolder.MaxDrawDownLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                        }
                    }, 100);
                    FragmentContainer.GotoStatisticsDetails(cross.Symbol, cross.TradingAccountTrend, cross.IsSimulated, "MaxDrawDown");
                }
            });
        }
        else {
            maxDrawDownTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            finalCrossViewHolder.MaxDrawDownLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
        }

        finalCrossViewHolder.MaxPeakLinearLayout.setOnClickListener(null);
        TextView maxPeakTextView = (TextView) finalCurrentView.findViewById(R.id.crossMaxPeakTitle);
        if(!cross.ToBeUpdated) {
            maxPeakTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            finalCrossViewHolder.MaxPeakLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            finalCrossViewHolder.MaxPeakLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCrossViewHolder.MaxPeakLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    handlerCrossAdapter.removeCallbacksAndMessages(null);
                    handlerCrossAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalCrossViewHolder.MaxPeakLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                        }
                    }, 100);
                    FragmentContainer.GotoStatisticsDetails(cross.Symbol, cross.TradingAccountTrend, cross.IsSimulated, "MaxPeak");
                }
            });
        }
        else {
            maxPeakTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            finalCrossViewHolder.MaxPeakLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
        }

        finalCrossViewHolder.CurrentDayProfitLinearLayout.setOnClickListener(null);
        TextView currentDayProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossCurrentDayProfitTitle);
        if(!cross.ToBeUpdated) {
            currentDayProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            finalCrossViewHolder.CurrentDayProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            finalCrossViewHolder.CurrentDayProfitLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCrossViewHolder.CurrentDayProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    handlerCrossAdapter.removeCallbacksAndMessages(null);
                    handlerCrossAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalCrossViewHolder.CurrentDayProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                        }
                    }, 100);
                    // Unlike the other three boxes, this one passes null where TradingAccountTrend
                    // is passed elsewhere.
                    FragmentContainer.GotoStatisticsDetails(cross.Symbol, null, cross.IsSimulated, "CurrentDayProfit");
                }
            });
        }
        else {
            currentDayProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            finalCrossViewHolder.CurrentDayProfitLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
        }

        TextView crossTextView = (TextView) finalCurrentView.findViewById(R.id.crossSymbolTextView);
        TextView crossTradingEnabled = (TextView) finalCurrentView.findViewById(R.id.crossTradingEnabledTextView);
        ImageView crossTradingEnabledImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTradingEnabledImageView);
        ImageView crossTradingNotEnabledImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTradingNotEnabledImageView);
        ImageView crossEnabledSimulationImageView = (ImageView) finalCurrentView.findViewById(R.id.CrossSimulationImageView);
        ImageView crossEnabledRealImageView = (ImageView) finalCurrentView.findViewById(R.id.CrossRealImageView);
        SwitchMaterial crossTradingEnabledSwitch = (SwitchMaterial) finalCurrentView.findViewById(R.id.CrossTradingEnabledSwitch);
        // The enabled switch and simulation box get their listeners only while the data is
        // current. The visual state set after this block is applied either way.
        if(!cross.ToBeUpdated) {
            // A one-element array lets the anonymous touch and change listeners share a flag they
            // can both modify. A change is handled only when a touch came first, so the
            // programmatic setChecked later in getView does not send a request.
            final boolean[] changeByUser = {false};
            crossTradingEnabledSwitch.setOnTouchListener(null);
            // Returning false from onTouch leaves the event to the switch, so the toggle still
            // happens after the flag is raised.
            crossTradingEnabledSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    changeByUser[0] = true;
                    return false;
                }
            });
            crossTradingEnabledSwitch.setOnCheckedChangeListener(null);
            crossTradingEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The cross is read again by position when the change fires. The in-progress
                    // mark is set even when the new state equals IsEnabled, and the next getView
                    // for the symbol clears it.
                    if(changeByUser[0]) {
                        int currentCrossPosition = position;
                        Cross changedCross = Crosses.get(currentCrossPosition);
                        ViewModel.SwitchInProgress = true;
                        ViewModel.CurrentChangeInProgress = new CrossViewModel.ChangeInProgress(
                                CrossViewModel.ChangeInProgressType.Cross,
                                changedCross.Symbol
                        );

                        // A request is sent only for a real change. The switch is disabled until
                        // the next bind re-enables it, which blocks repeated toggles while the
                        // request is pending.
                        if(changedCross.IsEnabled != isChecked) {
                            crossTradingEnabledSwitch.setEnabled(false);
                            ViewModel.SetCrossEnabled(changedCross.Symbol, isChecked, HttpUtils.RetryCount, 0);
                        }
                        changeByUser[0] = false;
                    }
                }
            });
            // Only users authorized for "SIMULA" get a clickable simulation box with a link
            // border. Others see the plain border.
            if (MainActivity.IsAuthorized("SIMULA")) {
                finalCrossViewHolder.CrossSimulationLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SetTradingAccountSymbolSimulation(position, finalCrossViewHolder);
                    }

                });
                finalCrossViewHolder.CrossSimulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            }
            else {
                finalCrossViewHolder.CrossSimulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
            }
        }
        // Exactly one of each image pair is visible: enabled or not enabled, and simulated or
        // real.
        crossTradingEnabledImageView.setVisibility(cross.IsEnabled ? View.VISIBLE : View.GONE);
        crossTradingNotEnabledImageView.setVisibility(cross.IsEnabled ? View.GONE : View.VISIBLE);
        // Three labels are possible: "TRADING DISATTIVATO" when disabled, and otherwise "TRADING
        // SIMULATO" or "TRADING ATTIVATO" depending on IsSimulated.
        crossTradingEnabled.setText(cross.IsEnabled ? (cross.IsSimulated ? "TRADING SIMULATO" : "TRADING ATTIVATO") : "TRADING DISATTIVATO");
        crossTextView.setText(cross.Symbol);
        // This runs after the change listener is attached. Because the touch flag is still false,
        // the listener ignores this programmatic change, and the switch is re-enabled in case a
        // previous toggle disabled it.
        crossTradingEnabledSwitch.setChecked(cross.IsEnabled);
        crossTradingEnabledSwitch.setEnabled(true);
        crossEnabledSimulationImageView.setVisibility(cross.IsSimulated ? View.VISIBLE : View.GONE);
        crossEnabledRealImageView.setVisibility(cross.IsSimulated ? View.GONE : View.VISIBLE);

        TextView crossSymbolTrendTextView = (TextView) finalCurrentView.findViewById(R.id.crossSymbolTrendTextView);
        // The check ignores case. BUY shows in the buy colour and SELL in the sell colour, and any
        // other value, such as an empty string, shows "-" in black.
        if((cross.SuggestedTrend.toUpperCase().equals("BUY") || cross.SuggestedTrend.toUpperCase().equals("SELL"))) {
            crossSymbolTrendTextView.setText(cross.SuggestedTrend.toUpperCase());

            if(cross.SuggestedTrend.toUpperCase().equals("BUY")) {
                crossSymbolTrendTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.buy_color));
            }

            if(cross.SuggestedTrend.toUpperCase().equals("SELL")) {
                crossSymbolTrendTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.sell_color));
            }
        }
        else {
            crossSymbolTrendTextView.setText("-");
            crossSymbolTrendTextView.setTextColor(Color.BLACK);
        }

        // The trend switch uses the same touch-gated pattern as the enabled switch, with its own
        // flag instead of the one above.
        final boolean[] changeByUser = {false};
        finalCrossViewHolder.CrossTrendSwitch.setOnTouchListener(null);
        finalCrossViewHolder.CrossTrendSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                changeByUser[0] = true;
                return false;
            }
        });
        finalCrossViewHolder.CrossTrendSwitch.setOnCheckedChangeListener(null);
        finalCrossViewHolder.CrossTrendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(changeByUser[0]) {
                    int currentCrossPosition = position;
                    Cross changedCross = Crosses.get(currentCrossPosition);
                    ViewModel.SwitchInProgress = true;
                    ViewModel.CurrentChangeInProgress = new CrossViewModel.ChangeInProgress(
                            CrossViewModel.ChangeInProgressType.Cross,
                            changedCross.Symbol
                    );

                    // Checked means BUY. A request goes out only when the new position differs
                    // from the current TradingAccountTrend, and the switch stays disabled until
                    // the next bind.
                    if(changedCross.TradingAccountTrend.equals("BUY") != isChecked) {
                        finalCrossViewHolder.CrossTrendSwitch.setEnabled(false);
                        // SelectedTrend on the local TradingAccountSymbol is updated before the
                        // request, so code reading UserTradingAccountSymbols sees the new trend at
                        // once.
                        TradingAccountSymbol tradingAccountSymbol = UserTradingAccountSymbols.stream().filter(s -> s.Symbol.equals(changedCross.Symbol)).findFirst().get();
                        tradingAccountSymbol.SelectedTrend = isChecked ? "BUY" : "SELL";
                        ViewModel.SetCrossTrend(changedCross.Symbol, isChecked ? "BUY" : "SELL", HttpUtils.RetryCount, 0);
                    }
                    changeByUser[0] = false;
                }
            }
        });

        // Sets the switch from the cross's current trend, with "BUY" meaning checked. The touch
        // flag is false, so this does not trigger a request.
        finalCrossViewHolder.CrossTrendSwitch.setChecked(cross.TradingAccountTrend.equals("BUY"));
        finalCrossViewHolder.CrossTrendSwitch.setEnabled(true);

        RelativeLayout setUserPositionTypeLayout = (RelativeLayout) finalCurrentView.findViewById(R.id.crossSetUserPositionTypeRelativeLayout);

        // The position-type controls are shown to users holding either "CONNECTOR" or "PATTERN".
        if (MainActivity.IsAuthorized("CONNECTOR") || MainActivity.IsAuthorized("PATTERN")) {
            setUserPositionTypeLayout.setVisibility(View.VISIBLE);
        }
        else {
            setUserPositionTypeLayout.setVisibility(View.GONE);
        }

        // Two label pairs surround the trend switch. The SELL pair is shown when the trend is
        // "SELL" and the BUY pair when it is "BUY", and a trend equal to neither hides all four.
        TextView sellCheckedBuyTextView = (TextView) finalCurrentView.findViewById(R.id.TrendSwitchSellCheckedBuyTextView);
        TextView sellCheckedSellTextView = (TextView) finalCurrentView.findViewById(R.id.TrendSwitchSellCheckedSellTextView);
        TextView buyCheckedBuyTextView = (TextView) finalCurrentView.findViewById(R.id.TrendSwitchBuyCheckedBuyTextView);
        TextView buyCheckedSellTextView = (TextView) finalCurrentView.findViewById(R.id.TrendSwitchBuyCheckedSellTextView);
        sellCheckedBuyTextView.setVisibility(cross.TradingAccountTrend.equals("SELL") ? View.VISIBLE : View.GONE);
        sellCheckedSellTextView.setVisibility(cross.TradingAccountTrend.equals("SELL") ? View.VISIBLE : View.GONE);
        buyCheckedBuyTextView.setVisibility(cross.TradingAccountTrend.equals("BUY") ? View.VISIBLE : View.GONE);
        buyCheckedSellTextView.setVisibility(cross.TradingAccountTrend.equals("BUY") ? View.VISIBLE : View.GONE);

        // The manual-signal switch follows the same touch-gated pattern and sends
        // SetCrossManualSignalEnabled with the current trend when IsEnabledManualSignal actually
        // changes.
        SwitchMaterial crossManualStatisticsEnabledSwitch = (SwitchMaterial) finalCurrentView.findViewById(R.id.CrossManualStatisticsEnabledSwitch);
        final boolean[] changeByUser2 = {false};
        crossManualStatisticsEnabledSwitch.setOnTouchListener(null);
        crossManualStatisticsEnabledSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                changeByUser2[0] = true;
                return false;
            }
        });
        crossManualStatisticsEnabledSwitch.setOnCheckedChangeListener(null);
        crossManualStatisticsEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(changeByUser2[0]) {
                    int currentCrossPosition = position;
                    Cross changedCross = Crosses.get(currentCrossPosition);
                    ViewModel.SwitchInProgress = true;
                    ViewModel.CurrentChangeInProgress = new CrossViewModel.ChangeInProgress(
                            CrossViewModel.ChangeInProgressType.Cross,
                            changedCross.Symbol
                    );

                    if(changedCross.IsEnabledManualSignal != isChecked) {
                        crossManualStatisticsEnabledSwitch.setEnabled(false);
                        ViewModel.SetCrossManualSignalEnabled(changedCross.Symbol, changedCross.TradingAccountTrend, isChecked, HttpUtils.RetryCount, 0);
                    }
                    changeByUser2[0] = false;
                }
            }
        });

        crossManualStatisticsEnabledSwitch.setChecked(cross.IsEnabledManualSignal);
        crossManualStatisticsEnabledSwitch.setEnabled(true);

        // A row without a signal adapter gets a new one built from the non-internal signals. A
        // recycled row keeps its adapter and has it reloaded with this cross's signals,
        // IsSimulated and IsEnabled.
        ListView crossSignalsListView = (ListView) finalCurrentView.findViewById(R.id.crossSignalsList);
        if(crossSignalsListView.getAdapter() == null) {
            CrossSignalAdapter adapter = null;
            // adapter and adapter2 refer to the same new object. Signals flagged IsInternal are
            // filtered out, and the adapter receives this CrossAdapter and the view model.
            CrossSignalAdapter adapter2 = adapter = new CrossSignalAdapter(this.getContext(), cross.Symbol, cross.Signals.stream().filter(signal -> !signal.IsInternal).collect(Collectors.toList()), cross.IsSimulated, cross.IsEnabled, this, ViewModel, Authorization);
            List<CrossSignalAdapter> adaptersToRemove = new ArrayList<>();

            // Any tracked adapter with this symbol is collected first and removed afterwards.
            // Removing it during the stream over SignalAdapters could throw
            // ConcurrentModificationException.
            this.SignalAdapters.stream().filter(x -> x.Symbol.equals(cross.Symbol)).forEach(a -> {
                adaptersToRemove.add(a);
            });

            adaptersToRemove.forEach(adapterToRemove -> {
                adapterToRemove.clear();
                this.SignalAdapters.remove(adapterToRemove);
            });

            this.SignalAdapters.add(adapter2);

            crossSignalsListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else {
            ((CrossSignalAdapter)crossSignalsListView.getAdapter()).UpdateSignals(cross.Signals.stream().filter(signal -> !signal.IsInternal).collect(Collectors.toList()), cross.IsSimulated, cross.IsEnabled);
            ((CrossSignalAdapter)crossSignalsListView.getAdapter()).notifyDataSetChanged();
        }
        // invalidateViews redraws the child rows even when the adapter instance itself did not
        // change.
        crossSignalsListView.invalidateViews();

        // The list is sized by hand to fit its rows. Each visible signal takes 35 dp, converted to
        // pixels with the fragment's display metrics.
        int singleSignalListViewInPixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                35f,
                this.FragmentContainer.getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams signalsLayoutParams = crossSignalsListView.getLayoutParams();
        long visibleSignalCount = cross.Signals.stream().filter(signal -> !signal.IsInternal).count();
        // Between rows there are 3 px of spacing. Example at density 2: four visible signals give
        // 4 × 70 + 3 × 3 = 289 px, and zero signals give 0 + max(-1, 0) × 3 = 0.
        signalsLayoutParams.height = (int) visibleSignalCount * singleSignalListViewInPixel + (int) Math.max(visibleSignalCount - 1, 0) * 3;
        crossSignalsListView.setLayoutParams(signalsLayoutParams);
        crossSignalsListView.requestLayout();

        LinearLayout crossAutomaticSignalsFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsExpandCollapseFilters);

        // The automatic-signals header is shown only with "CONNECTOR". Its visibility, with the
        // time-ranges header, later drives the separator and the container.
        if (MainActivity.IsAuthorized("CONNECTOR")) {
            crossAutomaticSignalsFilters.setVisibility(View.VISIBLE);
        }
        else {
            crossAutomaticSignalsFilters.setVisibility(View.GONE);
        }

        // The time-range list is wired the same way as the signal list, except that replaced
        // adapters also get ClearReferences. Every range of the cross is passed, with no filter.
        ListView crossTimeRangesListView = (ListView) finalCurrentView.findViewById(R.id.tradingTimeRangesListView);
        if(crossTimeRangesListView.getAdapter() == null) {
            TradingTimeRangeAdapter adapter = new TradingTimeRangeAdapter(this.getContext(), cross.TradingTimeRanges.stream().collect(Collectors.toList()), this.TimeRangesStrategyViewModel, cross.Symbol, Authorization);
            List<TradingTimeRangeAdapter> adaptersToRemove = new ArrayList<>();

            this.TimeRangeAdapters.stream().filter(x -> x.Symbol.equals(cross.Symbol)).forEach(a -> {
                adaptersToRemove.add(a);
            });

            adaptersToRemove.forEach(adapterToRemove -> {
                adapterToRemove.ClearReferences();
                adapterToRemove.clear();
                this.TimeRangeAdapters.remove(adapterToRemove);
            });

            this.TimeRangeAdapters.add(adapter);

            crossTimeRangesListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else {
            ((TradingTimeRangeAdapter) crossTimeRangesListView.getAdapter()).UpdateTradingTimeRanges(cross.TradingTimeRanges);
            ((TradingTimeRangeAdapter) crossTimeRangesListView.getAdapter()).notifyDataSetChanged();
        }
        // Each time range row takes 147 dp. Example at density 2: two ranges give 2 × 294 + (2 -
        // 1) × 3 = 591 px.
        int singleTimeRangeListViewInPixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                147f,
                this.FragmentContainer.getResources().getDisplayMetrics()));
        ViewGroup.LayoutParams timeRangesLayoutParams = crossTimeRangesListView.getLayoutParams();
        timeRangesLayoutParams.height = (int)cross.TradingTimeRanges.stream().count() * singleTimeRangeListViewInPixel + (int)((int)(cross.TradingTimeRanges.stream().count()) - 1) * 3;
        crossTimeRangesListView.setLayoutParams(timeRangesLayoutParams);
        crossTimeRangesListView.requestLayout();

        // Each tap asks the view model to add a range from "0000" to "0000" UTC to this cross. The
        // local start and end strings are converted from those UTC values through DateUtils.
        LinearLayout addCrossTimeRange = (LinearLayout) finalCurrentView.findViewById(R.id.addCrossTimeRangeLinearLayout);
        addCrossTimeRange.setOnClickListener(null);
        addCrossTimeRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String start = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
                String end = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
                TradingTimeRange tradingTimeRange = new TradingTimeRange(start, end, "0000", "0000", cross.Symbol);
                ViewModel.AddTradingTimeRangeToCross(cross.Symbol, tradingTimeRange);
            }
        });

        ImageView orarioImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTimeRangesOrarioImageView);
        // The highlighted image is used when at least one range has a non-null TradingTimeRangeId.
        orarioImageView.setImageResource(cross.TradingTimeRanges.stream().filter(tr -> tr.TradingTimeRangeId != null).count() > 0 ? R.drawable.orario_highlighted : R.drawable.orario);

        LinearLayout crossTimeRangesFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesExpandCollapseFilters);
        // The time-ranges header is shown only with "TIMERANGES".
        if (MainActivity.IsAuthorized("TIMERANGES")) {
            crossTimeRangesFilters.setVisibility(View.VISIBLE);
        }
        else {
            crossTimeRangesFilters.setVisibility(View.GONE);
        }

        View separator = finalCurrentView.findViewById(R.id.crossSignalsTimeRangesSeparator);
        // The separator appears only when both headers are visible. The surrounding container at
        // the next check is shown when at least one of them is.
        if (crossAutomaticSignalsFilters.getVisibility() != View.GONE && crossTimeRangesFilters.getVisibility() != View.GONE) {
            separator.setVisibility(View.VISIBLE);
        }
        else {
            separator.setVisibility(View.GONE);
        }

        LinearLayout signalTimeRangesLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossSignalTimeRangesContainerLinearLayout);
        if (crossAutomaticSignalsFilters.getVisibility() != View.GONE || crossTimeRangesFilters.getVisibility() != View.GONE) {
            signalTimeRangesLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            signalTimeRangesLinearLayout.setVisibility(View.GONE);
        }

        // The pattern "0.00" always prints two decimals: 1.5 gives "1.50", and -0.456 gives
        // "-0.46" under DecimalFormat's default half-even rounding.
        DecimalFormat formatter;
        formatter = new DecimalFormat("0.00");
        formatter.setMaximumFractionDigits(2);

        View IsOpenedBuyOperationView = finalCurrentView.findViewById(R.id.IsOpenedBuyOperationView);
        View IsOpenedSellOperationView = finalCurrentView.findViewById(R.id.IsOpenedSellOperationView);
        // A marker is shown per side when the current OperationsToNotify value holds at least one
        // operation for this symbol with that PositionType.
        if (this.TradeViewModel.OperationsToNotify.getValue().stream()
                .filter(o -> o.Symbol.equals(cross.Symbol) && o.PositionType.equals("BUY"))
                .findFirst().isPresent()) {
            IsOpenedBuyOperationView.setVisibility(View.VISIBLE);
        }
        else {
            IsOpenedBuyOperationView.setVisibility(View.GONE);
        }
        if (this.TradeViewModel.OperationsToNotify.getValue().stream()
                .filter(o -> o.Symbol.equals(cross.Symbol) && o.PositionType.equals("SELL"))
                .findFirst().isPresent()) {
            IsOpenedSellOperationView.setVisibility(View.VISIBLE);
        }
        else {
            IsOpenedSellOperationView.setVisibility(View.GONE);
        }

        LinearLayout macroLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossMacroLinearLayout);
        // The macro area is visible only with "MACROCONSTRAINTS". The state below is still
        // computed either way, because it sets cross.LockedByMacro, which feeds the lock state.
        if (MainActivity.IsAuthorized("MACROCONSTRAINTS")) {
            macroLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            macroLinearLayout.setVisibility(View.GONE);
        }
        TextView crossMacroTimeTextView = (TextView) finalCurrentView.findViewById(R.id.crossMacroTimeTextView);
        TextView crossMacroTextView = (TextView) finalCurrentView.findViewById(R.id.crossMacroTextView);
        ImageView crossMacroFlag1ImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMacroFlag1ImageView);
        ImageView crossMacroFlag2ImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMacroFlag2ImageView);
        ImageView crossMacroFlag3ImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMacroFlag3ImageView);
        ImageView crossMacroFlag4ImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMacroFlag4ImageView);
        LinearLayout crossMacroContainerLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossMacroContainerLinearLayout);
        // Every macro view starts hidden, and both cross fields are reset before recalculation. A
        // recycled row or a re-bound cross therefore never keeps a previous macro state.
        crossMacroTimeTextView.setVisibility(View.GONE);
        crossMacroFlag1ImageView.setVisibility(View.GONE);
        crossMacroFlag2ImageView.setVisibility(View.GONE);
        crossMacroFlag3ImageView.setVisibility(View.GONE);
        crossMacroFlag4ImageView.setVisibility(View.GONE);
        crossMacroContainerLinearLayout.setVisibility(View.GONE);
        finalCrossViewHolder.CrossMacroContainerLinearLayout.setOnClickListener(null);
        cross.ShownMacroMissingTime = null;
        cross.LockedByMacro = false;
        String formattedHourString = "";
        String formattedMinuteString = "";
        String nowString = "";
        boolean isDateTimeShowed = false;
        Integer notAllowedIndex = 0;
        List<Macro> shownMacros = new ArrayList<>();
        // All macro work is skipped for a cross with no macros, which leaves isDateTimeShowed
        // false and LockedByMacro false.
        if (cross.Macros.stream().count() > 0) {
            formattedHourString = String.format("%02d", LocalDateTime.now().getHour());
            formattedMinuteString = String.format("%02d", LocalDateTime.now().getMinute());
            nowString = formattedHourString + formattedMinuteString;

            List<String> shownMacroCountryCodes = new ArrayList<>();
            // Walks the macros in list order until one still lies in the future, then stops.
            // notAllowedIndex counts the ones already passed, so it ends as the index of the macro
            // to display.
            for (Integer i = 0; i < cross.Macros.stream().count() && !isDateTimeShowed; i++) {
                Macro m = cross.Macros.get(i);
                // With AfterMacroClosureType 0, the macro counts as pending until its own event
                // time. Other types extend that by one to four hours.
                if (m.AfterMacroClosureType == 0) {
                    Calendar calendar = Calendar.getInstance();
                    // FullTimeUtc is read as yyyyMMddHHmmss. Month is converted to Calendar's
                    // zero-based form, and substring(12) takes the seconds.
                    calendar.set(
                            Integer.parseInt(m.FullTimeUtc.substring(0, 4)),
                            Integer.parseInt(m.FullTimeUtc.substring(4, 6)) - 1,
                            Integer.parseInt(m.FullTimeUtc.substring(6, 8)),
                            Integer.parseInt(m.FullTimeUtc.substring(8, 10)),
                            Integer.parseInt(m.FullTimeUtc.substring(10, 12)),
                            Integer.parseInt(m.FullTimeUtc.substring(12))
                    );
                    // The UTC fields are set on a default-zone Calendar and then shifted by the
                    // local-to-UTC offset in seconds. The resulting wall-clock fields are compared
                    // against LocalDateTime.now() with seconds dropped.
                    calendar.add(Calendar.SECOND, DateUtils.GetTotalSecondsBetweenLocalAndUtc());

                    LocalDateTime macroDateTime = LocalDateTime.of(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            0
                    );

                    isDateTimeShowed = LocalDateTime.now().isBefore(macroDateTime);
                }
                else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(
                            Integer.parseInt(m.FullTimeUtc.substring(0, 4)),
                            Integer.parseInt(m.FullTimeUtc.substring(4, 6)) - 1,
                            Integer.parseInt(m.FullTimeUtc.substring(6, 8)),
                            Integer.parseInt(m.FullTimeUtc.substring(8, 10)),
                            Integer.parseInt(m.FullTimeUtc.substring(10, 12)),
                            Integer.parseInt(m.FullTimeUtc.substring(12))
                    );
                    Date date = calendar.getTime();

                    // Types 1 to 4 add 1 to 4 hours: 3 600 000 ms is one hour. Example: an event
                    // at 13:30 UTC with type 2 ends at 15:30 UTC, shown as 16:30 for a +3600 s
                    // offset.
                    switch (m.AfterMacroClosureType) {
                        case 1:
                            date.setTime(date.getTime() + 3600000);
                            break;
                        case 2:
                            date.setTime(date.getTime() + 7200000);
                            break;
                        case 3:
                            date.setTime(date.getTime() + 10800000);
                            break;
                        case 4:
                            date.setTime(date.getTime() + 14400000);
                    }

                    calendar.setTime(date);
                    calendar.add(Calendar.SECOND, DateUtils.GetTotalSecondsBetweenLocalAndUtc());
                    LocalDateTime macroEndTime = LocalDateTime.of(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            0
                    );
                    isDateTimeShowed = LocalDateTime.now().isBefore(macroEndTime);
                }

                // Only macros whose time has passed advance the index, so the loop exits with
                // notAllowedIndex pointing at the first pending macro.
                if (!isDateTimeShowed) {
                    notAllowedIndex++;
                }
            }

            // The remaining-time text comes from MacroViewModel for the first pending macro and is
            // stored on the cross. Its FullTimeUtc selects which macros get flags, since all
            // macros sharing that exact timestamp are shown together.
            if (isDateTimeShowed) {
                String fullTimeUtcToShow = cross.Macros.get(notAllowedIndex).FullTimeUtc;
                String shownMacroMissingTime = null;
                try {
                    // A ParseException from the view model is rethrown unchecked, which stops the
                    // bind rather than showing a wrong time.
                    shownMacroMissingTime = MacroViewModel.GetMissingTimeToShow(cross.Macros.get(notAllowedIndex));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                cross.ShownMacroMissingTime = shownMacroMissingTime;

                crossMacroTimeTextView.setText(shownMacroMissingTime);
                crossMacroTimeTextView.setVisibility(View.VISIBLE);

                // Despite their names, these end up as the latest window end and the earliest
                // window start among macros whose window contains now. Until a window updates
                // them, both hold the first macro's event time.
                LocalDateTime minAfterMacroDateTime = null;
                LocalDateTime maxBeforeMacroDateTime = null;

                // Each macro's window runs from its event time minus the before-closure hours to
                // its event time plus the after-closure hours, all in local wall-clock time.
                for (Macro macro : cross.Macros) {
                    Calendar afterMacroCalendar = Calendar.getInstance();
                    afterMacroCalendar.set(
                            Integer.parseInt(macro.FullTimeUtc.substring(0, 4)),
                            Integer.parseInt(macro.FullTimeUtc.substring(4, 6)) - 1,
                            Integer.parseInt(macro.FullTimeUtc.substring(6, 8)),
                            Integer.parseInt(macro.FullTimeUtc.substring(8, 10)),
                            Integer.parseInt(macro.FullTimeUtc.substring(10, 12)),
                            Integer.parseInt(macro.FullTimeUtc.substring(12))
                    );
                    int totalSecondsBetweenLocalAndUtc = DateUtils.GetTotalSecondsBetweenLocalAndUtc();
                    afterMacroCalendar.add(Calendar.SECOND, totalSecondsBetweenLocalAndUtc);

                    Date afterMacroDate = afterMacroCalendar.getTime();
                    LocalDateTime afterMacroDateTime = LocalDateTime.of(
                            afterMacroCalendar.get(Calendar.YEAR),
                            afterMacroCalendar.get(Calendar.MONTH) + 1,
                            afterMacroCalendar.get(Calendar.DAY_OF_MONTH),
                            afterMacroCalendar.get(Calendar.HOUR_OF_DAY),
                            afterMacroCalendar.get(Calendar.MINUTE),
                            0
                    );

                    // Both bounds are seeded from the first macro's unshifted event time, before
                    // any closure hours are applied.
                    if (minAfterMacroDateTime == null) {
                        minAfterMacroDateTime = afterMacroDateTime;
                    }

                    // After-closure types 1 to 4 add 1 to 4 hours, and type 0 leaves the end at
                    // the event time.
                    if (macro.AfterMacroClosureType > 0) {
                        switch (macro.AfterMacroClosureType) {
                            case 1:
                                afterMacroDate.setTime(afterMacroDate.getTime() + 3600000);
                                break;
                            case 2:
                                afterMacroDate.setTime(afterMacroDate.getTime() + 7200000);
                                break;
                            case 3:
                                afterMacroDate.setTime(afterMacroDate.getTime() + 10800000);
                                break;
                            case 4:
                                afterMacroDate.setTime(afterMacroDate.getTime() + 14400000);
                        }

                        afterMacroCalendar.setTime(afterMacroDate);
                        afterMacroDateTime = LocalDateTime.of(
                                afterMacroCalendar.get(Calendar.YEAR),
                                afterMacroCalendar.get(Calendar.MONTH) + 1,
                                afterMacroCalendar.get(Calendar.DAY_OF_MONTH),
                                afterMacroCalendar.get(Calendar.HOUR_OF_DAY),
                                afterMacroCalendar.get(Calendar.MINUTE),
                                0
                        );
                    }

                    Calendar beforeMacroCalendar = Calendar.getInstance();
                    beforeMacroCalendar.set(
                            Integer.parseInt(macro.FullTimeUtc.substring(0, 4)),
                            Integer.parseInt(macro.FullTimeUtc.substring(4, 6)) - 1,
                            Integer.parseInt(macro.FullTimeUtc.substring(6, 8)),
                            Integer.parseInt(macro.FullTimeUtc.substring(8, 10)),
                            Integer.parseInt(macro.FullTimeUtc.substring(10, 12)),
                            Integer.parseInt(macro.FullTimeUtc.substring(12))
                    );
                    beforeMacroCalendar.add(Calendar.SECOND, totalSecondsBetweenLocalAndUtc);

                    Date beforeMacroDate = beforeMacroCalendar.getTime();
                    LocalDateTime beforeMacroDateTime = null;
                    beforeMacroDateTime = LocalDateTime.of(
                            beforeMacroCalendar.get(Calendar.YEAR),
                            beforeMacroCalendar.get(Calendar.MONTH) + 1,
                            beforeMacroCalendar.get(Calendar.DAY_OF_MONTH),
                            beforeMacroCalendar.get(Calendar.HOUR_OF_DAY),
                            beforeMacroCalendar.get(Calendar.MINUTE),
                            0
                    );

                    if (maxBeforeMacroDateTime == null) {
                        maxBeforeMacroDateTime = beforeMacroDateTime;
                    }

                    // Before-closure types 2 to 5 subtract 1 to 4 hours. Types 0 and 1 leave the
                    // start at the event time.
                    if (macro.BeforeMacroClosureType > 1) {
                        switch (macro.BeforeMacroClosureType) {
                            case 2:
                                beforeMacroDate.setTime(beforeMacroDate.getTime() - 3600000);
                                break;
                            case 3:
                                beforeMacroDate.setTime(beforeMacroDate.getTime() - 7200000);
                                break;
                            case 4:
                                beforeMacroDate.setTime(beforeMacroDate.getTime() - 10800000);
                                break;
                            case 5:
                                beforeMacroDate.setTime(beforeMacroDate.getTime() - 14400000);
                        }
                        beforeMacroCalendar.setTime(beforeMacroDate);
                        beforeMacroDateTime = LocalDateTime.of(
                                beforeMacroCalendar.get(Calendar.YEAR),
                                beforeMacroCalendar.get(Calendar.MONTH) + 1,
                                beforeMacroCalendar.get(Calendar.DAY_OF_MONTH),
                                beforeMacroCalendar.get(Calendar.HOUR_OF_DAY),
                                beforeMacroCalendar.get(Calendar.MINUTE),
                                0
                        );
                    }

                    // Only windows containing now move the bounds. Example: event at 14:00 local,
                    // before type 3 (start 12:00), after type 1 (end 15:00), now 13:00: the end
                    // bound goes from 14:00 to 15:00 and the start bound from 14:00 to 12:00.
                    if (afterMacroDateTime.isAfter(LocalDateTime.now()) && beforeMacroDateTime.isBefore(LocalDateTime.now())) {
                        if (afterMacroDateTime.isAfter(minAfterMacroDateTime)) {
                            minAfterMacroDateTime = afterMacroDateTime;
                        }

                        if (beforeMacroDateTime.isBefore(maxBeforeMacroDateTime)) {
                            maxBeforeMacroDateTime = beforeMacroDateTime;
                        }
                    }
                }

                // The cross is locked while now lies strictly between the two bounds. In the
                // example above, 13:00 is after 12:00 and before 15:00, so LockedByMacro becomes
                // true.
                cross.LockedByMacro = (LocalDateTime.now().isAfter(maxBeforeMacroDateTime) && LocalDateTime.now().isBefore(minAfterMacroDateTime));

                // counter picks the flag slot (1 to 4) for each new country. finalShownMacros
                // collects the macros whose flags are drawn, and the click handler opens details
                // for them.
                AtomicInteger counter = new AtomicInteger(1);
                List<Macro> finalShownMacros = shownMacros;
                List<String> finalShownMacroCountryCodes = shownMacroCountryCodes;
                cross.Macros.stream().filter(macro -> macro.FullTimeUtc.equals(fullTimeUtcToShow)).collect(Collectors.toList()).forEach(macro -> {
                    ImageView flagView1 = crossMacroFlag1ImageView;
                    ImageView flagView2 = crossMacroFlag2ImageView;
                    ImageView flagView3 = crossMacroFlag3ImageView;
                    ImageView flagView4 = crossMacroFlag4ImageView;

                    // A macro is considered only if its country code has not been shown yet and
                    // fewer than five slots have been used. With counter 2, flagView1 becomes
                    // null, and flagView2 keeps slot 2 and is copied through flagView3 into
                    // flagView4.
                    if (finalShownMacroCountryCodes.stream().filter(code -> code.equals(macro.CalendarCountryCode)).count() == 0 && finalShownMacroCountryCodes.stream().count() <= 4 && counter.get() <= 4) {
                        // Resolve the flag view matching the current counter into flagView4
                        if (counter.get() != 1) {
                            flagView1 = null;
                        }
                        if (counter.get() != 2) {
                            flagView2 = flagView1;
                        }
                        if (counter.get() != 3) {
                            flagView3 = flagView2;
                        }
                        if (counter.get() != 4) {
                            flagView4 = flagView3;
                        }

                        // Twelve country codes map to flag drawables. Any other code leaves
                        // isKnownCountryCode false, so the slot stays hidden.
                        boolean isKnownCountryCode = true;
                        switch (macro.CalendarCountryCode) {
                            case "AU":
                                flagView4.setImageResource(R.drawable.flag_au);
                                break;
                            case "CA":
                                flagView4.setImageResource(R.drawable.flag_ca);
                                break;
                            case "CH":
                                flagView4.setImageResource(R.drawable.flag_ch);
                                break;
                            case "DE":
                                flagView4.setImageResource(R.drawable.flag_de);
                                break;
                            case "ES":
                                flagView4.setImageResource(R.drawable.flag_es);
                                break;
                            case "EU":
                                flagView4.setImageResource(R.drawable.flag_eu);
                                break;
                            case "FR":
                                flagView4.setImageResource(R.drawable.flag_fr);
                                break;
                            case "GB":
                                flagView4.setImageResource(R.drawable.flag_gb);
                                break;
                            case "IT":
                                flagView4.setImageResource(R.drawable.flag_it);
                                break;
                            case "JP":
                                flagView4.setImageResource(R.drawable.flag_jp);
                                break;
                            case "NZ":
                                flagView4.setImageResource(R.drawable.flag_nz);
                                break;
                            case "US":
                                flagView4.setImageResource(R.drawable.flag_us);
                                break;
                            default:
                                isKnownCountryCode = false;
                                break;
                        }

                        // Only known codes make their slot visible and are recorded, so a repeated
                        // country in the same group is skipped without using a slot.
                        if (isKnownCountryCode) {
                            flagView4.setVisibility(View.VISIBLE);
                            finalShownMacroCountryCodes.add(macro.CalendarCountryCode);
                            finalShownMacros.add(macro);
                        }
                        // The counter advances for unknown codes too. An unknown country therefore
                        // still uses up its slot, which remains hidden.
                        counter.set(counter.get() + 1);
                    }
                });
            }
        }
        // A pending macro shows "MACRO" and makes the container clickable. Otherwise the text
        // reads "NESSUNA MACRO PREVISTA" and the container stays hidden with no listener.
        if (isDateTimeShowed) {
            crossMacroTextView.setText("MACRO");
            crossMacroContainerLinearLayout.setVisibility(View.VISIBLE);

            List<Macro> finalShownMacros1 = shownMacros;
            finalCrossViewHolder.CrossMacroContainerLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCrossViewHolder.CrossMacroContainerLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    handlerCrossAdapter.removeCallbacksAndMessages(null);
                    handlerCrossAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalCrossViewHolder.CrossMacroContainerLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                        }
                    }, 100);

                    // With no flagged macro, the tap only flashes the border. A group whose codes
                    // were all unknown therefore opens nothing.
                    if (finalShownMacros1.isEmpty()) {
                        return;
                    }
                    String dateTimeToShow = finalShownMacros1.get(0).FullTimeUtc;
                    // The first shown macro's FullTimeUtc is parsed with pattern yyyyMMddHHmmss.
                    // The event value ids of every shown macro are passed along with the symbol.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date currentDate = null;
                    try {
                        currentDate = df.parse(dateTimeToShow);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }

                    List<Integer> calendarCountryEventValueIds = new ArrayList<>();
                    finalShownMacros1.forEach(m -> calendarCountryEventValueIds.add(m.CalendarCountryEventValueId));
                    FragmentContainer.OpenMacroDetails(currentDate, calendarCountryEventValueIds, cross.Symbol);
                }
            });
        }
        else {
            crossMacroTextView.setText("NESSUNA MACRO PREVISTA");
        }


        // The current time is read in UTC as an HHmm integer, because the range bounds are
        // compared in UTC. The hour is not zero-padded but the minute is, so 09:05 becomes "905" →
        // 905 and 00:07 becomes 7.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        Integer currentTime = Integer.parseInt(calendar.get(Calendar.HOUR_OF_DAY) + String.format("%02d", calendar.get(Calendar.MINUTE)));
        // A range matches when its start is at or before now and its end is after now, or its end
        // is "0000", which runs to midnight. Example: range 2200–0000 at 23:15 gives 2315 ≥ 2200
        // with an end of 0, so it is inside. The cross's own ranges take priority, and the account
        // ranges are the fallback.
        boolean isInTradingHours = (cross.TradingTimeRanges.stream().count() > 0 ? cross.TradingTimeRanges.stream().filter(x -> (Integer.parseInt(x.TimeFromUtc) <= currentTime && (Integer.parseInt(x.TimeToUtc) > currentTime || Integer.parseInt(x.TimeToUtc) == 0))).count() > 0 : (TradingAccountTimeRanges.stream().count() == 0 || TradingAccountTimeRanges.stream().filter(x -> (Integer.parseInt(x.TimeFromUtc) <= currentTime && (Integer.parseInt(x.TimeToUtc) > currentTime || Integer.parseInt(x.TimeToUtc) == 0))).count() > 0));
        // Any one cause locks the row: trading disabled globally, a macro window, the cross
        // disabled, outside trading hours, or the market closed.
        boolean isLocked = !this.IsTradingEnabled || cross.LockedByMacro || !cross.IsEnabled || !isInTradingHours || !cross.MarketOpen;

        ImageView crossLockedImageView = (ImageView) finalCurrentView.findViewById(R.id.crossLockedImageView);
        crossLockedImageView.setVisibility(isLocked ? View.VISIBLE : View.GONE);

        ImageView crossEnabledImageView = (ImageView) finalCurrentView.findViewById(R.id.crossEnabledImageView);
        crossEnabledImageView.setVisibility(isLocked ? View.GONE : View.VISIBLE);

        LinearLayout symbolLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.symbolLinearLayout);
        // A locked row gets the disabled title background and normal text colour. An unlocked row
        // gets the title background and white symbol text.
        symbolLinearLayout.setBackgroundResource(isLocked ? R.drawable.cross_border_disabled : R.drawable.title);
        crossTextView.setTextColor(isLocked ? ContextCompat.getColor(this.getContext(), R.color.text_color) : Color.WHITE);

        ImageView crossBrokerOfflineImageView = (ImageView) finalCurrentView.findViewById(R.id.crossBrokerOfflineImageView);
        // The broker-offline image follows MarketOpen alone and the overtime image follows
        // isInTradingHours alone. The divider between them appears only when both are shown.
        crossBrokerOfflineImageView.setVisibility(cross.MarketOpen ? View.GONE : View.VISIBLE);

        ImageView crossOvertimeImageView = (ImageView) finalCurrentView.findViewById(R.id.crossOvertimeImageView);
        crossOvertimeImageView.setVisibility(isInTradingHours ? View.GONE : View.VISIBLE);

        View crossViewOvertimeBrokerOfflineDividerView = finalCurrentView.findViewById(R.id.crossViewOvertimeBrokerOfflineDividerView);
        crossViewOvertimeBrokerOfflineDividerView.setVisibility(!isInTradingHours && !cross.MarketOpen ? View.VISIBLE : View.GONE);

        TextView crossAverageRRRTextView = (TextView) finalCurrentView.findViewById(R.id.crossAverageRRRTextView);
        ImageView crossAverageRRRUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossAverageRRRUpdateInProgress);
        // A null AverageRRR shows "---" in the normal colour. Values of 1 or more use the buy
        // colour and smaller ones the sell colour.
        if (!cross.ToBeUpdated) {
            crossAverageRRRTextView.setText(cross.AverageRRR == null ? "---" : formatter.format(cross.AverageRRR));
            if (cross.AverageRRR == null) {
                crossAverageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
            else {
                crossAverageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), cross.AverageRRR >= 1D ? R.color.buy_color : R.color.sell_color));
            }
            crossAverageRRRTextView.setVisibility(View.VISIBLE);
            crossAverageRRRUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossAverageRRRUpdateInProgressImageView.setVisibility(View.VISIBLE);
            crossAverageRRRTextView.setVisibility(View.GONE);
        }

        LinearLayout crossAverageElapsedDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossAverageElapsedData);
        ImageView crossAverageElapsedUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossAverageElapsedUpdateInProgress);
        if (!cross.ToBeUpdated) {
            TextView crossAverageElapsedProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossAverageElapsedProfit);

            String crossAverageElapsedProfitText = "";
            // Seconds are split into whole hours and leftover minutes, and a positive value under
            // a minute is raised to one minute. Examples: 3725 → "1h 2min", 7200 → "2h", 30 →
            // "1min". A null or non-positive value shows "---".
            if (cross.AverageElapsedProfitSeconds != null && cross.AverageElapsedProfitSeconds > 0) {
                Integer hours = cross.AverageElapsedProfitSeconds / 3600;
                Integer minutes = ((cross.AverageElapsedProfitSeconds) % 3600) / 60;

                if (hours == 0 && minutes == 0) {
                    minutes = 1;
                }

                crossAverageElapsedProfitText = hours > 0 ? hours.toString() + "h" : "";
                crossAverageElapsedProfitText = minutes > 0 ? crossAverageElapsedProfitText + (!crossAverageElapsedProfitText.equals("") ? " " : "") + minutes.toString() + "min" : crossAverageElapsedProfitText;
            }
            else {
                crossAverageElapsedProfitText = "---";
            }
            crossAverageElapsedProfitTextView.setText(crossAverageElapsedProfitText);

            TextView crossAverageElapsedLossTextView = (TextView) finalCurrentView.findViewById(R.id.crossAverageElapsedLoss);

            String crossAverageElapsedLossText = "";
            // Uses the same formatting as the profit time, applied to AverageElapsedLossSeconds.
            if (cross.AverageElapsedLossSeconds != null && cross.AverageElapsedLossSeconds > 0) {
                Integer hours = cross.AverageElapsedLossSeconds / 3600;
                Integer minutes = ((cross.AverageElapsedLossSeconds) % 3600) / 60;

                if (hours == 0 && minutes == 0) {
                    minutes = 1;
                }

                crossAverageElapsedLossText = hours > 0 ? hours.toString() + "h" : "";
                crossAverageElapsedLossText = minutes > 0 ? crossAverageElapsedLossText + (!crossAverageElapsedLossText.equals("") ? " " : "") + minutes.toString() + "min" : crossAverageElapsedLossText;
            }
            else {
                crossAverageElapsedLossText = "---";
            }
            crossAverageElapsedLossTextView.setText(crossAverageElapsedLossText);

            TextView crossAverageElapsedAllTextView = (TextView) finalCurrentView.findViewById(R.id.crossAverageElapsedAll);

            String crossAverageElapsedAllText = "";
            // Uses the same formatting again, applied to AverageElapsedTotSeconds.
            if (cross.AverageElapsedTotSeconds != null && cross.AverageElapsedTotSeconds > 0) {
                Integer hours = cross.AverageElapsedTotSeconds / 3600;
                Integer minutes = ((cross.AverageElapsedTotSeconds) % 3600) / 60;

                if (hours == 0 && minutes == 0) {
                    minutes = 1;
                }
                crossAverageElapsedAllText = hours > 0 ? hours.toString() + "h" : "";
                crossAverageElapsedAllText = minutes > 0 ? crossAverageElapsedAllText + (!crossAverageElapsedAllText.equals("") ? " " : "") + minutes.toString() + "min" : crossAverageElapsedAllText;
            }
            else {
                crossAverageElapsedAllText = "---";
            }
            crossAverageElapsedAllTextView.setText(crossAverageElapsedAllText);
            crossAverageElapsedDataLinearLayout.setVisibility(View.VISIBLE);
            crossAverageElapsedUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossAverageElapsedDataLinearLayout.setVisibility(View.GONE);
            crossAverageElapsedUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout crossSuggestionsDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossSuggestionsData);
        ImageView crossSuggestionsUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossSuggestionsUpdateInProgress);
        // Each suggested gap is formatted with two decimals, or "---" when null.
        if (!cross.ToBeUpdated) {
            TextView crossSuggestedStopLossTextView = (TextView) finalCurrentView.findViewById(R.id.crossSuggestedStopLoss);
            if (cross.SuggestedStopLossGapPip != null) {
                // The stop-loss gap is shown negated, so a stored 12.3 appears as "-12.30".
                crossSuggestedStopLossTextView.setText(formatter.format(-1 * cross.SuggestedStopLossGapPip));
            }
            else {
                crossSuggestedStopLossTextView.setText("---");
            }
            TextView crossSuggestedTakeProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossSuggestedTakeProfit);
            if (cross.SuggestedTakeProfitGapPip != null) {
                crossSuggestedTakeProfitTextView.setText(formatter.format(cross.SuggestedTakeProfitGapPip));
            }
            else {
                crossSuggestedTakeProfitTextView.setText("---");
            }
            LinearLayout crossSuggestedTakeProfitMinLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossSuggestedTakeProfitMinLinearLayout);
            // The minimum-profit line appears only with "MINPROFIT". Its value is filled only in
            // that case.
            if (MainActivity.IsAuthorized("MINPROFIT")) {
                crossSuggestedTakeProfitMinLinearLayout.setVisibility(View.VISIBLE);
                TextView crossSuggestedTakeProfitMinTextView = (TextView) finalCurrentView.findViewById(R.id.crossSuggestedTakeProfitMin);
                if (cross.SuggestedMinProfitGapPip != null) {
                    crossSuggestedTakeProfitMinTextView.setText(formatter.format(cross.SuggestedMinProfitGapPip));
                }
                else {
                    crossSuggestedTakeProfitMinTextView.setText("---");
                }
            }
            else {
                crossSuggestedTakeProfitMinLinearLayout.setVisibility(View.GONE);
            }
            crossSuggestionsDataLinearLayout.setVisibility(View.VISIBLE);
            crossSuggestionsUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossSuggestionsDataLinearLayout.setVisibility(View.GONE);
            crossSuggestionsUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout crossTotalProfitDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossTotalProfitData);
        ImageView crossTotalProfitUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTotalProfitUpdateInProgress);
        // A null TotalProfit is shown as "0.00 €" in the normal colour. Zero and above use the buy
        // colour and negatives the sell colour.
        if (!cross.ToBeUpdated) {
            TextView crossTotalProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossTotalProfit);
            if (cross.TotalProfit != null) {
                crossTotalProfitTextView.setText(formatter.format(cross.TotalProfit) + " €");
                crossTotalProfitTextView.setTextColor(ContextCompat.getColor(getContext(), cross.TotalProfit >= 0 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                crossTotalProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                crossTotalProfitTextView.setText(formatter.format(0) + " €");
            }
            crossTotalProfitDataLinearLayout.setVisibility(View.VISIBLE);
            crossTotalProfitUpdateInProgressImageView.setVisibility(View.GONE);

            TextView crossPositionCountTextView = (TextView) finalCurrentView.findViewById(R.id.crossPositionCount);
            // The chain of three assignments gives "N POSIZIONI" above 1, "1 POSIZIONE" at exactly
            // 1 and "NESSUNA OP" at 0. A negative count leaves the text empty.
            String positionCountString = cross.PositionCount > 1 ? cross.PositionCount.toString() + " POSIZIONI" : "";
            positionCountString = cross.PositionCount == 1 ? cross.PositionCount.toString() + " POSIZIONE" : positionCountString;
            positionCountString = cross.PositionCount == 0 ? "NESSUNA OP" : positionCountString;
            crossPositionCountTextView.setText(positionCountString);
        }
        else {
            crossTotalProfitDataLinearLayout.setVisibility(View.GONE);
            crossTotalProfitUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        TextView crossWinRateTextView = (TextView) finalCurrentView.findViewById(R.id.crossWinRate);
        ImageView crossWinRateUpdateInProgress = (ImageView) finalCurrentView.findViewById(R.id.crossWinRateUpdateInProgress);
        if (!cross.ToBeUpdated) {
            if (cross.WinRate != null) {
                // WinRate is a fraction shown as a percentage, so 0.625 becomes "62.50%". The buy
                // colour starts at 0.5.
                crossWinRateTextView.setText(formatter.format(cross.WinRate * 100) + "%");
                crossWinRateTextView.setTextColor(ContextCompat.getColor(getContext(), cross.WinRate >= 0.5 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                crossWinRateTextView.setText("---");
                crossWinRateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
            crossWinRateTextView.setVisibility(View.VISIBLE);
            crossWinRateUpdateInProgress.setVisibility(View.GONE);
        }
        else {
            crossWinRateTextView.setVisibility(View.GONE);
            crossWinRateUpdateInProgress.setVisibility(View.VISIBLE);
        }

        TextView crossAverageSizeTextView = (TextView) finalCurrentView.findViewById(R.id.crossAverageSize);
        ImageView crossAverageSizeUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossAverageSizeUpdateInProgress);
        // A null AverageSize shows "---". Otherwise the two-decimal value is shown without a
        // currency sign.
        if (!cross.ToBeUpdated) {
            crossAverageSizeTextView.setText(cross.AverageSize == null ? "---" : formatter.format(cross.AverageSize));
            crossAverageSizeTextView.setVisibility(View.VISIBLE);
            crossAverageSizeUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossAverageSizeTextView.setVisibility(View.GONE);
            crossAverageSizeUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        TextView crossMaxDrawDownEurTextView = (TextView) finalCurrentView.findViewById(R.id.crossMaxDrawDownEur);
        LinearLayout crossMaxDrawDownEurDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossMaxDrawDownEurData);
        ImageView crossMaxDrawDownEurUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMaxDrawDownEurUpdateInProgress);
        // The drawdown and max-profit boxes show "---" for null, unlike the profit boxes, which
        // show "0.00 €".
        if (!cross.ToBeUpdated) {
            if (cross.MaxDrawDownEur != null) {
                crossMaxDrawDownEurTextView.setText(formatter.format(cross.MaxDrawDownEur) + " €");
            }
            else {
                crossMaxDrawDownEurTextView.setText("---");
            }
            crossMaxDrawDownEurDataLinearLayout.setVisibility(View.VISIBLE);
            crossMaxDrawDownEurUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossMaxDrawDownEurDataLinearLayout.setVisibility(View.GONE);
            crossMaxDrawDownEurUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        TextView crossMaxProfitEurTextView = (TextView) finalCurrentView.findViewById(R.id.crossMaxProfitEur);
        LinearLayout crossMaxProfitEurDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossMaxProfitEurData);
        ImageView crossMaxProfitEurUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossMaxProfitEurUpdateInProgress);
        if (!cross.ToBeUpdated) {
            if (cross.MaxProfitEur != null) {
                crossMaxProfitEurTextView.setText(formatter.format(cross.MaxProfitEur) + " €");
            }
            else {
                crossMaxProfitEurTextView.setText("---");
            }
            crossMaxProfitEurDataLinearLayout.setVisibility(View.VISIBLE);
            crossMaxProfitEurUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossMaxProfitEurDataLinearLayout.setVisibility(View.GONE);
            crossMaxProfitEurUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout crossCurrentProfitDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossCurrentProfitData);
        ImageView crossCurrentProfitUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossCurrentProfitUpdateInProgress);

        // The count is taken before the ToBeUpdated branch. It gives both the current-profit total
        // and the open-position text, always from the latest OperationsToNotify value.
        Long countOperations = this.TradeViewModel.OperationsToNotify.getValue().stream().filter(x -> x.Symbol.equals(cross.Symbol)).count();
        if (!cross.ToBeUpdated) {
            TextView crossCurrentProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossCurrentProfit);

            if (countOperations > 0) {
                AtomicReference<Double> currentProfit = new AtomicReference<>(0D);
                // Sums ProfitEur over this symbol's open operations. For example, 12.5 and -4.25
                // give "8.25 €" in the buy colour.
                this.TradeViewModel.OperationsToNotify.getValue().stream().filter(x -> x.Symbol.equals(cross.Symbol)).forEach(s -> currentProfit.set(currentProfit.get() + s.ProfitEur));
                crossCurrentProfitTextView.setText(formatter.format(currentProfit.get()) + " €");
                crossCurrentProfitTextView.setTextColor(ContextCompat.getColor(getContext(), currentProfit.get() >= 0 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                crossCurrentProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                crossCurrentProfitTextView.setText(formatter.format(0) + " €");
            }
            crossCurrentProfitDataLinearLayout.setVisibility(View.VISIBLE);
            crossCurrentProfitUpdateInProgressImageView.setVisibility(View.GONE);

            TextView crossOpenPositionCountTextView = (TextView) finalCurrentView.findViewById(R.id.crossOpenPosition);
            // The same wording rules as the closed-position count apply, here to the number of
            // open operations.
            String openPositionCountString = countOperations > 1 ? countOperations.toString() + " POSIZIONI" : "";
            openPositionCountString = countOperations == 1 ? countOperations.toString() + " POSIZIONE" : openPositionCountString;
            openPositionCountString = countOperations == 0 ? "NESSUNA OP" : openPositionCountString;
            crossOpenPositionCountTextView.setText(openPositionCountString);
        }
        else {
            crossCurrentProfitDataLinearLayout.setVisibility(View.GONE);
            crossCurrentProfitUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout crossCurrentDayProfitDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossCurrentDayProfitData);
        ImageView crossCurrentDayProfitUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossCurrentDayProfitUpdateInProgress);
        // A null CurrentDayProfit shows "0.00 €" in the normal colour. Otherwise the colour
        // follows the sign, as for TotalProfit.
        if (!cross.ToBeUpdated) {
            TextView crossCurrentDayProfitTextView = (TextView) finalCurrentView.findViewById(R.id.crossCurrentDayProfit);
            if (cross.CurrentDayProfit != null) {
                crossCurrentDayProfitTextView.setText(formatter.format(cross.CurrentDayProfit) + " €");
                crossCurrentDayProfitTextView.setTextColor(ContextCompat.getColor(getContext(), cross.CurrentDayProfit >= 0 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                crossCurrentDayProfitTextView.setText(formatter.format(0) + " €");
                crossCurrentDayProfitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
            crossCurrentDayProfitDataLinearLayout.setVisibility(View.VISIBLE);
            crossCurrentDayProfitUpdateInProgressImageView.setVisibility(View.GONE);

            TextView crossCurrentDayPositionCountTextView = (TextView) finalCurrentView.findViewById(R.id.crossCurrentDayPositionCount);
            // Same wording rules as the other position counts, applied to CurrentDayPositionCount.
            String crossCurrentDayPositionCountString = cross.CurrentDayPositionCount > 1 ? cross.CurrentDayPositionCount.toString() + " POSIZIONI" : "";
            crossCurrentDayPositionCountString = cross.CurrentDayPositionCount == 1 ? cross.CurrentDayPositionCount.toString() + " POSIZIONE" : crossCurrentDayPositionCountString;
            crossCurrentDayPositionCountString = cross.CurrentDayPositionCount == 0 ? "NESSUNA OP" : crossCurrentDayPositionCountString;
            crossCurrentDayPositionCountTextView.setText(crossCurrentDayPositionCountString);
        }
        else {
            crossCurrentDayProfitDataLinearLayout.setVisibility(View.GONE);
            crossCurrentDayProfitUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout crossTrendLineChartDataLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossTrendLineChartData);
        ImageView crossTrendLineChartUpdateInProgressImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTrendLineChartUpdateInProgress);
        // Axis lines, grid, labels, legend and description are all turned off, so the chart shows
        // only the trend lines as a compact sparkline.
        if (!cross.ToBeUpdated) {
            LineChart _lineChart= (LineChart) finalCurrentView.findViewById(R.id.crossTrendLineChart);
            _lineChart.getXAxis().setDrawAxisLine(false);
            _lineChart.getXAxis().setDrawGridLines(false);
            _lineChart.getXAxis().setDrawLabels(false);
            _lineChart.getAxisLeft().setDrawLabels(false);
            _lineChart.getAxisLeft().setDrawGridLines(false);
            _lineChart.getAxisLeft().setDrawAxisLine(false);
            _lineChart.getAxisRight().setDrawGridLines(false);
            _lineChart.getAxisRight().setDrawLabels(false);
            _lineChart.getAxisRight().setDrawAxisLine(false);
            _lineChart.getLegend().setEnabled(false);
            _lineChart.getDescription().setEnabled(false);

            LineDataSet averageRRRTrendLineDataSet = null;
            LineDataSet averageRRRTrendLimitLineDataSet = null;
            // Null entries add no point, but the x position still advances. Example: [1.2, null,
            // 0.8] gives points (0, 1.2) and (2, 0.8), which keeps gaps aligned with the other
            // series.
            if (cross.AverageRRRTrend != null) {
                List<Entry> averageRRRTrendLineValues = new ArrayList<>();
                AtomicReference<Integer> averageRRRTrendPosition = new AtomicReference<>(0);
                AtomicReference<Boolean> averageRRRTrendLineVisible = new AtomicReference<>(false);
                cross.AverageRRRTrend.forEach(e -> {
                    if (e != null) {
                        Entry entry = new Entry(averageRRRTrendPosition.get(), e.floatValue());
                        averageRRRTrendLineValues.add(entry);
                        averageRRRTrendLineVisible.set(true);
                    }

                    averageRRRTrendPosition.set(averageRRRTrendPosition.get() + 1);
                });
                averageRRRTrendLineDataSet = new LineDataSet(averageRRRTrendLineValues, "AverageRRRTrend");
                averageRRRTrendLineDataSet.setColor(Color.RED);
                averageRRRTrendLineDataSet.setLineWidth(2f);
                averageRRRTrendLineDataSet.setVisible(true);
                averageRRRTrendLineDataSet.setDrawCircles(false);
                averageRRRTrendLineDataSet.setDrawValues(false);

                // A flat grey line at y = 1 across every index is drawn only when at least one
                // trend value was non-null. It marks the threshold that also separates the buy and
                // sell colours for AverageRRR.
                if (averageRRRTrendLineVisible.get()) {
                    List<Entry> averageRRRTrendLimitLineValues = new ArrayList<>();
                    for (int i = 0; i < cross.AverageRRRTrend.stream().count(); i++) {
                        averageRRRTrendLimitLineValues.add(new Entry(i, 1f));
                    }
                    averageRRRTrendLimitLineDataSet = new LineDataSet(averageRRRTrendLimitLineValues, "AverageRRRTrendLimit");
                    averageRRRTrendLimitLineDataSet.setColor(Color.GRAY);
                    averageRRRTrendLimitLineDataSet.setLineWidth(1f);
                    averageRRRTrendLimitLineDataSet.setVisible(true);
                    averageRRRTrendLimitLineDataSet.setDrawCircles(false);
                    averageRRRTrendLimitLineDataSet.setDrawValues(false);
                }
            }

            LineDataSet cumulativeProfitTrendLineDataSet = null;
            // Cumulative profit uses the right axis, so it scales separately from the RRR series
            // and its limit line, which stay on the chart's default left axis.
            if (cross.CumulativeProfitTrend != null) {
                List<Entry> cumulativeProfitTrendLineValues = new ArrayList<>();
                AtomicReference<Integer> cumulativeProfitTrendPosition = new AtomicReference<>(0);
                cross.CumulativeProfitTrend.forEach(e -> {
                    if (e != null) {
                        Entry entry = new Entry(cumulativeProfitTrendPosition.get(), e.floatValue());
                        cumulativeProfitTrendLineValues.add(entry);
                    }

                    cumulativeProfitTrendPosition.set(cumulativeProfitTrendPosition.get() + 1);
                });
                cumulativeProfitTrendLineDataSet = new LineDataSet(cumulativeProfitTrendLineValues, "CumulativeProfitTrend");
                cumulativeProfitTrendLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                cumulativeProfitTrendLineDataSet.setColor(Color.BLUE);
                cumulativeProfitTrendLineDataSet.setLineWidth(2f);
                cumulativeProfitTrendLineDataSet.setVisible(true);
                cumulativeProfitTrendLineDataSet.setDrawCircles(false);
                cumulativeProfitTrendLineDataSet.setDrawValues(false);
            }

            // Only the series that were built are added. With no trend data, the LineData is empty
            // and the legend row below is hidden.
            LineData data = new LineData();
            if (averageRRRTrendLineDataSet != null) {
                data.addDataSet(averageRRRTrendLineDataSet);
            }
            if (cumulativeProfitTrendLineDataSet != null) {
                data.addDataSet(cumulativeProfitTrendLineDataSet);
            }
            if (averageRRRTrendLimitLineDataSet != null) {
                data.addDataSet(averageRRRTrendLimitLineDataSet);
            }
            _lineChart.setData(data);
            _lineChart.invalidate();

            LinearLayout crossTrendLineChartLegendLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossTrendLineChartLegendLinearLayout);
            // The custom legend layout stands in for the chart's own disabled legend. It is shown
            // whenever at least one series was added, even an empty RRR series.
            crossTrendLineChartLegendLinearLayout.setVisibility(data.getDataSetCount() > 0 ? View.VISIBLE : View.GONE);
            crossTrendLineChartDataLinearLayout.setVisibility(View.VISIBLE);
            crossTrendLineChartUpdateInProgressImageView.setVisibility(View.GONE);
        }
        else {
            crossTrendLineChartDataLinearLayout.setVisibility(View.GONE);
            crossTrendLineChartUpdateInProgressImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout statisticsRow1 = (LinearLayout) finalCurrentView.findViewById(R.id.StatisticsFirstRowLinearLayout);
        LinearLayout statisticsRow2 = (LinearLayout) finalCurrentView.findViewById(R.id.StatisticsSecondRowLinearLayout);
        LinearLayout statisticsRow3 = (LinearLayout) finalCurrentView.findViewById(R.id.StatisticsThirdRowLinearLayout);
        LinearLayout crossSignalManualStatisticsSettingTitleTextView = (LinearLayout) finalCurrentView.findViewById(R.id.crossSignalManualStatisticsSettingTitleTextView);
        LinearLayout crossSignalManualStatisticsSettingLinearLayout = (LinearLayout) finalCurrentView.findViewById(R.id.crossSignalManualStatisticsSettingLinearLayout);
        // The three statistics rows need "STATISTICS". The manual-signal setting also needs
        // "CONNECTOR", so it is hidden whenever the rows are hidden.
        if (MainActivity.IsAuthorized("STATISTICS")) {
            statisticsRow1.setVisibility(View.VISIBLE);
            statisticsRow2.setVisibility(View.VISIBLE);
            statisticsRow3.setVisibility(View.VISIBLE);

            if (MainActivity.IsAuthorized("CONNECTOR")) {
                crossSignalManualStatisticsSettingTitleTextView.setVisibility(View.VISIBLE);
                crossSignalManualStatisticsSettingLinearLayout.setVisibility(View.VISIBLE);
            }
            else {
                crossSignalManualStatisticsSettingTitleTextView.setVisibility(View.GONE);
                crossSignalManualStatisticsSettingLinearLayout.setVisibility(View.GONE);
            }
        }
        else {
            statisticsRow1.setVisibility(View.GONE);
            statisticsRow2.setVisibility(View.GONE);
            statisticsRow3.setVisibility(View.GONE);
            crossSignalManualStatisticsSettingTitleTextView.setVisibility(View.GONE);
            crossSignalManualStatisticsSettingLinearLayout.setVisibility(View.GONE);
        }

        // A bind of the row whose symbol holds a Cross-type change in progress counts as
        // completion. It clears both flags, which lets the simulation box accept taps again.
        // Signal-type marks are left for other code to clear.
        if (this.ViewModel.CurrentChangeInProgress != null
                && this.ViewModel.CurrentChangeInProgress.Type == CrossViewModel.ChangeInProgressType.Cross
                && this.ViewModel.CurrentChangeInProgress.Cross.equals(cross.Symbol)) {
            this.ViewModel.CurrentChangeInProgress = null;
            this.ViewModel.SwitchInProgress = false;
        }

        return currentView;
    }

    /**
     * Applies the signals panel's state from cross.DetailsVisible and wires its header. A tap
     * first closes the time-ranges panel if it is open, so at most one of the two panels is open
     * at a time.
     */
    private void SetCrossAutomaticSignalsExpandCollapseBehaviour(View finalCurrentView, Cross cross) {
        LinearLayout crossAutomaticSignalsDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsDetailsLayout);
        LinearLayout crossAutomaticSignalsTimeRangesDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesDetailsLayout);
        TextView crossAutomaticSignalsTextView = (TextView) finalCurrentView.findViewById(R.id.crossAutomaticSignalsTitleTextView);
        TextView crossTimeRangesTextView = (TextView) finalCurrentView.findViewById(R.id.crossTimeRangesTitleTextView);

        SetAutomaticSignalsDetailsVisibilityStyles(finalCurrentView, cross);

        ListView crossSignalsListView = (ListView) finalCurrentView.findViewById(R.id.crossSignalsList);

        LinearLayout crossAutomaticSignalsExpandCollapseFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsExpandCollapseFilters);
        crossAutomaticSignalsExpandCollapseFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crossAutomaticSignalsTimeRangesDetails.getVisibility() == View.VISIBLE) {
                    OpenCloseTimeRangesDetails(crossAutomaticSignalsTimeRangesDetails, crossTimeRangesTextView, finalCurrentView, cross);
                }
                OpenCloseAutomaticSignalsDetails(crossAutomaticSignalsDetails, crossAutomaticSignalsTextView, finalCurrentView, cross, crossSignalsListView);
            }
        });
    }

    /**
     * Toggles the signals panel based on its current visibility. When opening, it refreshes the
     * child adapter with the non-internal signals and adds the symbol to the view model's open
     * set. When closing, it removes every copy of the symbol from that set.
     */
    private void OpenCloseAutomaticSignalsDetails(LinearLayout crossAutomaticSignalsDetails, TextView crossAutomaticSignalsTextView, View finalCurrentView, Cross cross, ListView crossSignalsListView) {
        boolean opening = crossAutomaticSignalsDetails.getVisibility() != View.VISIBLE;

        // The adapter is fetched from the row at tap time. This relies on getView having attached
        // a CrossSignalAdapter to the list, since the cast would throw on any other adapter.
        if (opening) {
            ListView crossSignalsListView1 = (ListView) finalCurrentView.findViewById(R.id.crossSignalsList);
            ((CrossSignalAdapter) crossSignalsListView1.getAdapter()).UpdateSignals(cross.Signals.stream().filter(signal -> !signal.IsInternal).collect(Collectors.toList()), cross.IsSimulated, cross.IsEnabled);
            ((CrossSignalAdapter) crossSignalsListView1.getAdapter()).notifyDataSetChanged();
            crossSignalsListView.invalidateViews();
            crossSignalsListView.requestLayout();
            this.ViewModel.CrossAutomaticSignalsDetailsOpened.add(cross.Symbol);

            crossAutomaticSignalsTextView.setBackgroundResource(R.drawable.selected_border);
            crossAutomaticSignalsTextView.setPadding(10, 0, 10, 0);
            crossAutomaticSignalsTextView.setTextColor(Color.WHITE);
        }
        else {
            this.ViewModel.CrossAutomaticSignalsDetailsOpened.removeIf(x -> x.equals(cross.Symbol));
            crossAutomaticSignalsTextView.setBackground(null);
            crossAutomaticSignalsTextView.setPadding(0, 0, 0, 0);
            crossAutomaticSignalsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }

        // The new state is stored on the cross itself, so a later getView of this cross restores
        // the panel as the user left it.
        cross.DetailsVisible = opening;
        Animation animation = AnimationUtils.loadAnimation(getContext(), opening ? R.anim.popup_show : R.anim.popup_hide);
        SetAutomaticSignalsDetailsVisibilityStyles(finalCurrentView, cross);
        // Only opening animates. Closing is applied at once by the styles call above, and the
        // loaded hide animation is not started.
        if (opening) {
            crossAutomaticSignalsDetails.startAnimation(animation);
        }

        // Clearing the shared handler cancels any pending reset from any row. The styles are then
        // applied once more, after 500 ms when opening or at once when closing.
        handlerCrossAdapter.removeCallbacksAndMessages(null);

        handlerCrossAdapter.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetAutomaticSignalsDetailsVisibilityStyles(finalCurrentView, cross);
            }
        }, opening ? 500 : 0);
    }

    /**
     * Reads cross.DetailsVisible and sets the panel, the expand and collapse arrows and the
     * header's selected look to match. Calling it repeatedly always gives the same result.
     */
    private void SetAutomaticSignalsDetailsVisibilityStyles(View finalCurrentView, Cross cross) {
        LinearLayout crossAutomaticSignalsDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsDetailsLayout);
        ImageView crossAutomaticSignalsExpandImageView = (ImageView) finalCurrentView.findViewById(R.id.crossAutomaticSignalsExpandImageView);
        ImageView crossAutomaticSignalsCollapseImageView = (ImageView) finalCurrentView.findViewById(R.id.crossAutomaticSignalsCollapseImageView);
        LinearLayout crossAutomaticSignalsExpandCollapseFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsExpandCollapseFilters);
        TextView crossAutomaticSignalsTextView = (TextView) finalCurrentView.findViewById(R.id.crossAutomaticSignalsTitleTextView);

        crossAutomaticSignalsDetails.setVisibility(cross.DetailsVisible ? View.VISIBLE : View.GONE);
        crossAutomaticSignalsExpandImageView.setVisibility(cross.DetailsVisible ? View.GONE : View.VISIBLE);
        crossAutomaticSignalsCollapseImageView.setVisibility(cross.DetailsVisible ? View.VISIBLE : View.GONE);

        if (cross.DetailsVisible) {
            crossAutomaticSignalsTextView.setBackgroundResource(R.drawable.selected_border);
            crossAutomaticSignalsTextView.setPadding(10, 0, 10, 0);
            crossAutomaticSignalsTextView.setTextColor(Color.WHITE);
        }
        else {
            crossAutomaticSignalsTextView.setBackground(null);
            crossAutomaticSignalsTextView.setPadding(0, 0, 0, 0);
            crossAutomaticSignalsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }
    }

    /**
     * This is the time-ranges counterpart of the signals setup. A tap closes an open signals panel
     * first and then toggles this one.
     */
    private void SetCrossTimeRangesExpandCollapseBehaviour(View finalCurrentView, Cross cross) {
        LinearLayout crossTimeRangesDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesDetailsLayout);
        LinearLayout crossAutomaticSignalsDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossAutomaticSignalsDetailsLayout);
        TextView crossTimeRangesTextView = (TextView) finalCurrentView.findViewById(R.id.crossTimeRangesTitleTextView);
        TextView crossAutomaticSignalsTextView = (TextView) finalCurrentView.findViewById(R.id.crossAutomaticSignalsTitleTextView);
        ListView crossSignalsListView = (ListView) finalCurrentView.findViewById(R.id.crossSignalsList);

        SetTimeRangesDetailsVisibilityStyles(finalCurrentView, cross);

        LinearLayout crossTimeRangesExpandCollapseFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesExpandCollapseFilters);
        crossTimeRangesExpandCollapseFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crossAutomaticSignalsDetails.getVisibility() == View.VISIBLE) {
                    OpenCloseAutomaticSignalsDetails(crossAutomaticSignalsDetails, crossAutomaticSignalsTextView, finalCurrentView, cross, crossSignalsListView);
                }
                OpenCloseTimeRangesDetails(crossTimeRangesDetails, crossTimeRangesTextView, finalCurrentView, cross);
            }
        });

    }

    /**
     * Toggles the time-ranges panel. Opening reloads the row's TradingTimeRangeAdapter with the
     * cross's ranges and records the symbol in the view model. Closing removes it, and
     * cross.TimeRangesVisible keeps the state across binds.
     */
    private void OpenCloseTimeRangesDetails(LinearLayout crossTimeRangesDetails, TextView crossTimeRangesTextView, View finalCurrentView, Cross cross) {
        boolean opening = crossTimeRangesDetails.getVisibility() != View.VISIBLE;

        if (opening) {
            ListView crossTimeRangesListView1 = (ListView) finalCurrentView.findViewById(R.id.tradingTimeRangesListView);
            ((TradingTimeRangeAdapter) crossTimeRangesListView1.getAdapter()).UpdateTradingTimeRanges(cross.TradingTimeRanges);
            ((TradingTimeRangeAdapter) crossTimeRangesListView1.getAdapter()).notifyDataSetChanged();
            this.ViewModel.CrossTimeRangesDetailsOpened.add(cross.Symbol);

            crossTimeRangesTextView.setBackgroundResource(R.drawable.selected_border);
            crossTimeRangesTextView.setPadding(10, 0, 10, 0);
            crossTimeRangesTextView.setTextColor(Color.WHITE);
        }
        else {
            this.ViewModel.CrossTimeRangesDetailsOpened.removeIf(x -> x.equals(cross.Symbol));
            crossTimeRangesTextView.setBackground(null);
            crossTimeRangesTextView.setPadding(0, 0, 0, 0);
            crossTimeRangesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }

        // Stores the state on the cross, applies it at once, and animates only when opening. After
        // clearing the shared handler, it re-applies the styles after 500 ms or immediately.
        cross.TimeRangesVisible = opening;
        Animation animation = AnimationUtils.loadAnimation(getContext(), opening ? R.anim.popup_show : R.anim.popup_hide);
        SetTimeRangesDetailsVisibilityStyles(finalCurrentView, cross);
        if (opening) {
            crossTimeRangesDetails.startAnimation(animation);
        }

        handlerCrossAdapter.removeCallbacksAndMessages(null);

        handlerCrossAdapter.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetTimeRangesDetailsVisibilityStyles(finalCurrentView, cross);
            }
        }, opening ? 500 : 0);
    }

    /**
     * Sets the time-ranges panel, its arrows and its header look from cross.TimeRangesVisible, the
     * same way the signals styles follow DetailsVisible.
     */
    private void SetTimeRangesDetailsVisibilityStyles(View finalCurrentView, Cross cross) {
        LinearLayout crossTimeRangesDetails = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesDetailsLayout);
        ImageView crossTimeRangesExpandImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTimeRangesExpandImageView);
        ImageView crossTimeRangesCollapseImageView = (ImageView) finalCurrentView.findViewById(R.id.crossTimeRangesCollapseImageView);
        LinearLayout crossTimeRangesExpandCollapseFilters = (LinearLayout) finalCurrentView.findViewById(R.id.crossTimeRangesExpandCollapseFilters);
        TextView crossTimeRangesTextView = (TextView) finalCurrentView.findViewById(R.id.crossTimeRangesTitleTextView);

        crossTimeRangesDetails.setVisibility(cross.TimeRangesVisible ? View.VISIBLE : View.GONE);
        crossTimeRangesExpandImageView.setVisibility(cross.TimeRangesVisible ? View.GONE : View.VISIBLE);
        crossTimeRangesCollapseImageView.setVisibility(cross.TimeRangesVisible ? View.VISIBLE : View.GONE);

        if (cross.TimeRangesVisible) {
            crossTimeRangesTextView.setBackgroundResource(R.drawable.selected_border);
            crossTimeRangesTextView.setPadding(10, 0, 10, 0);
            crossTimeRangesTextView.setTextColor(Color.WHITE);
        }
        else {
            crossTimeRangesTextView.setBackground(null);
            crossTimeRangesTextView.setPadding(0, 0, 0, 0);
            crossTimeRangesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }
    }

    /**
     * Caches the views that need listeners or border changes, found once when a row is inflated
     * and kept in the view's tag. Every other view is looked up again with findViewById on each
     * bind.
     */
    private static class CrossViewHolder
    {
        public TrendSwitch CrossTrendSwitch;
        public LinearLayout OpenGraphLinearLayout;
        public LinearLayout TotalProfitLinearLayout;
        public LinearLayout MaxDrawDownLinearLayout;
        public LinearLayout MaxPeakLinearLayout;
        public LinearLayout CurrentDayProfitLinearLayout;
        public LinearLayout CrossSimulationLinearLayout;
        public LinearLayout CrossMacroContainerLinearLayout;

        CrossViewHolder(View view) {
            this.CrossTrendSwitch = (TrendSwitch) view.findViewById(R.id.TrendSwitchCross);

            this.OpenGraphLinearLayout = (LinearLayout) view.findViewById(R.id.openGraphLinearLayout);
            this.TotalProfitLinearLayout = (LinearLayout) view.findViewById(R.id.crossTotalProfitLinearLayout);
            this.MaxDrawDownLinearLayout = (LinearLayout) view.findViewById(R.id.crossMaxDrawDownLinearLayout);
            this.MaxPeakLinearLayout = (LinearLayout) view.findViewById(R.id.crossMaxPeakLinearLayout);
            this.CurrentDayProfitLinearLayout = (LinearLayout) view.findViewById(R.id.crossCurrentDayProfitLinearLayout);
            this.CrossSimulationLinearLayout = (LinearLayout) view.findViewById(R.id.CrossSimulationLinearLayout);
            this.CrossMacroContainerLinearLayout = (LinearLayout) view.findViewById(R.id.crossMacroContainerLinearLayout);
        }
    }
}
