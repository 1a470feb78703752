/*
 * Shows a candlestick chart for one symbol and keeps it current. The parent stores the symbol,
 * mode and operations through SetGraphFragmentData. A one-second handler loop then calls
 * RefreshGraphData to make GraphViewModel ask for ticks and overlays, and DrawGraphData rebuilds
 * the whole chart from the view model's CurrentTradeGraph. Observers registered in onCreateView
 * feed header settings, open-position suggestions, open-request results and closed-operation logs
 * back into the views. Mode "OPEN" lets the user open or close a position from the panel, while
 * mode "CLOSED" adds a player that hides later candles to replay the logged actions. views becomes
 * null in onDestroy, which is why most methods return early on it, and DestroyFragment detaches
 * the observers and the graph socket.
 */
package com.zenrelor.ui.graph;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.AlertEngulfing;
import com.zenrelor.entities.AlertGeneric;
import com.zenrelor.entities.AlertTestaSpalle;
import com.zenrelor.entities.AutomatedSignalGeneric;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.entities.MacroEventGroup;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.PatternEngulfing;
import com.zenrelor.entities.PatternFractal;
import com.zenrelor.entities.PatternTestaSpalle;
import com.zenrelor.entities.Resistence;
import com.zenrelor.entities.Support;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradeGraphCandleMacroInfo;
import com.zenrelor.entities.TradeGraphChart;
import com.zenrelor.entities.TradeGraphHighlight;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.TrendSwitch;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.ui.macro.MacroFragment;
import com.zenrelor.ui.trade.TradeViewModel;
import com.zenrelor.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Chart panel of a symbol, embedded as a child fragment by TradeFragment and CrossFragment. It draws what
 * GraphViewModel loads (candles, EMAs, supports/resistances, POC, patterns, alerts, automated signals, macro
 * events), the open operation with its stop loss and take profit, and the replay of a closed operation.
 */
public class GraphFragment extends Fragment {

    /**
     * Label of the candle data set, and also the key processGraphCandle switches on; highlights
     * carry it so the chart places them on the candle data.
     */
    private static final String CandlesDataSetLabel = "CANDLES";
    /**
     * Selects the value-area branch of processGraphCandle and names the middle line of the three
     * it draws.
     */
    private static final String PocDataSetLabel = "POC";

    private View root;
    private GraphFragmentViews views;
    public GraphViewModel graphViewModel;
    private OnGraphFragmentEventListener graphFragmentEventListener;
    private MacroFragment macroFragment;
    /**
     * Filled lazily by getMainActivity.
     */
    private MainActivity singletoMainActivity = null;

    /**
     * One manager per fragment instance; its ready flag is set after the first layout pass and on
     * each resume, and StopHandlers is called from onDestroy and DestroyFragment.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
    /**
     * The refresh loop and the replay player use separate containers, so each can remove its own
     * pending callback without touching the other.
     */
    private HandlerUtils.HandlerContainer handlerRefreshGraph = HandlerManager.GetHandlerContainer("handlerRefreshGraph");
    private HandlerUtils.HandlerContainer handlerClosedOperationPlayer = HandlerManager.GetHandlerContainer("handlerClosedOperationPlayer");

    /**
     * One of "1","5","15","60","240","D": static, so it survives the panel being opened again.
     */
    public static String LastSelectedTimeframe;
    /**
     * Compared with CurrentTradeGraph.Timeframe, so a graph still loaded for another timeframe is
     * neither refreshed nor drawn.
     */
    public String graphTimeframe;
    /**
     * Set once onCreateView has asked the view model to create its graph socket.
     */
    public boolean GraphSocketCreated = false;

    /**
     * Compared with "OPEN" and "CLOSED" through GraphMode.equals, so it must be set whenever
     * GraphSymbol is non-null, since the draw and refresh paths only check the symbol.
     */
    private String GraphMode;
    private String GraphSymbol;
    private String GraphGroupId;
    private String GraphTradingAccountSymbol;
    private String GraphBrokerName;
    private String GraphAccountNumber;
    private String GraphPositionType;
    private String GraphTicket;
    /**
     * The parent's operation list; GetGraphOperation filters it by symbol, broker and account.
     */
    private List<Operation> GraphOperations;
    private Date GraphFromDateTimeUTC;
    private Date GraphToDateTimeUTC;
    private TradeViewModel GraphTradeViewModel;

    /**
     * Stands for the symbol's operation when no operation is open on it: the ticks asked with
     * ExecuteSymbolTickRequest, the pattern and automated signal messages land on it.
     */
    private Operation MissingTicketGraphOperation;
    /**
     * Limits OnGraphLoaded and the hand hint to the first successful draw after each
     * ClearGraphFragmentData.
     */
    private boolean GraphLoadedNotified = false;
    /**
     * While false, the next draw resets zoom and scroll; ReloadGraph and ClearGraphFragmentData
     * set it back to false.
     */
    private boolean GraphFirstDrawExecuted = false;
    /**
     * Set just before a request that changes header settings, so only the next matching header
     * update calls OnGraphSymbolSettingsChanged; updates arriving without a request never notify.
     */
    private boolean HeaderSettingsChangeRequested = false;
    /**
     * Running x coordinate written by processGraphCandle. It is reset to 0 before each pass so
     * that candle, EMA and value-area entries for the same candle share one x.
     */
    private int GraphDataCandleIndex = 0;
    /**
     * Rebuilt on every draw; OnCandleSelected searches it by x to find the marker under a tap.
     */
    private List<TradeGraphHighlight> GraphHighlights = new ArrayList<>();

    /**
     * Side chosen in the open panel. Suggestions answered for the other side are dropped by
     * SetOpenOperationSuggestions.
     */
    private String OpenOperationPositionType;
    /**
     * Non-null only while an open request awaits its answer; results and failures act only when
     * their id equals it.
     */
    private String OpenOperationRequestId;
    /**
     * Null until matching suggestions arrive, and OpenOperation does nothing while it is null.
     */
    private GraphViewModel.OpenSuggestions OpenOperationSuggestions;

    /**
     * Kept sorted ascending by ActionTimeUTC with null times removed, so index 0 is the opening
     * action and the last index is the latest one.
     */
    private List<ClosedOperationLog> GraphClosedOperationLogs = new ArrayList<>();
    /**
     * Null means no replay: every candle is shown.
     */
    private Date ReplayDateTimeUTC;

    /**
     * Every call site checks the listener for null, so a parent may register it late or not at
     * all.
     */
    public interface OnGraphFragmentEventListener {
        void OnViewCreated();
        void OnGraphLoaded();
        void OnGraphClosed();
        void OnOperationClosed();
        void OnMacroClosed();
        void OnGraphSymbolSettingsChanged(GraphViewModel.GraphHeaderInfo headerInfo);
    }

    /**
     * The views of R.layout.fragment_graph, looked up once (the layout has no binding class).
     */
    private static class GraphFragmentViews {
        TradeGraphChart tradeChart;
        LinearLayout closeGraphLinearLayout, handOnGraphLinearLayout, loadMoreCandlesLayout;
        TextView symbolTextViewTradeGraphPanel, profitEurTextViewTradeGraphPanel, crossInfoSuggestedTrend, selectedTimeframeTextView;
        ImageView crossDisabledImageView, GraphCrossSimulationImageView, GraphCrossRealImageView;
        LinearLayout GraphCrossSimulationRealLinearLayout;
        TrendSwitch GraphTrendSwitchCross;
        TextView GraphTrendSwitchBuyCheckedBuyTextView, GraphTrendSwitchBuyCheckedSellTextView, GraphTrendSwitchSellCheckedBuyTextView, GraphTrendSwitchSellCheckedSellTextView;
        TextView[] timeframeTextViews;
        TextView textViewEma, textViewPOC, textViewResistenceSupport;
        LinearLayout linearLayoutFractal, linearLayoutPattern, linearLayoutAlert, linearLayoutMacro;
        LinearLayout emaPeriodsSelectionLayout, fractalPeriodSelectionLayout;
        EditText ema1PeriodEditText, ema2PeriodEditText, fractalPeriodEditText, sizeEditText;
        ImageView emaPeriodsSaveImageView, fractalPeriodSaveImageView, closeOpenOperationPanel;
        LinearLayout tradeGraphAlertLayout;
        TextView tradeGraphAlertTooltipTextView;
        View tradeGraphMacroLayout;
        LinearLayout closedOperationPlayerLinearLayout;
        ImageView closedOperationPlayerOperationReturnToStart, closedOperationPlayerOperationBackward, closedOperationPlayerOperationPlay, closedOperationPlayerOperationPause, closedOperationPlayerOperationForward, closedOperationPlayerOperationGotoEnd;
        Button buttonOpenOperationFromGraph, buttonCloseOperationFromGraph;
        LinearLayout openOperationLayout, setStopLossTakeProfitDescriptionLinearLayout, closeAllFromGraphLinearLayout;
        TextView setStopLossTakeProfitTextView;
        Button buttonOpenOperationBuy, buttonOpenOperationBuyConfirm, buttonOpenOperationSell, buttonOpenOperationSellConfirm, buttonCloseAllFromGraphYes, buttonCloseAllFromGraphNo;

        /**
         * Besides the lookups, it sets the simulation and real icons, so those two views must
         * exist in the layout when the holder is built.
         */
        GraphFragmentViews(View v) {
            tradeChart = v.findViewById(R.id.tradeChart);
            closeGraphLinearLayout = v.findViewById(R.id.closeGraphLinearLayout);
            handOnGraphLinearLayout = v.findViewById(R.id.handOnGraphLinearLayout);
            loadMoreCandlesLayout = v.findViewById(R.id.loadMoreCandlesLayout);
            symbolTextViewTradeGraphPanel = v.findViewById(R.id.symbolTextViewTradeGraphPanel);
            profitEurTextViewTradeGraphPanel = v.findViewById(R.id.profitEurTextViewTradeGraphPanel);
            crossInfoSuggestedTrend = v.findViewById(R.id.crossInfoSuggestedTrend);
            selectedTimeframeTextView = v.findViewById(R.id.selectedTimeframeTextView);
            crossDisabledImageView = v.findViewById(R.id.crossDisabledImageView);
            GraphCrossSimulationRealLinearLayout = v.findViewById(R.id.GraphCrossSimulationRealLinearLayout);
            GraphCrossSimulationImageView = v.findViewById(R.id.GraphCrossSimulationImageView);
            GraphCrossRealImageView = v.findViewById(R.id.GraphCrossRealImageView);
            GraphCrossSimulationImageView.setImageResource(R.drawable.simulation);
            GraphCrossRealImageView.setImageResource(R.drawable.real);
            GraphTrendSwitchCross = v.findViewById(R.id.GraphTrendSwitchCross);
            GraphTrendSwitchBuyCheckedBuyTextView = v.findViewById(R.id.GraphTrendSwitchBuyCheckedBuyTextView);
            GraphTrendSwitchBuyCheckedSellTextView = v.findViewById(R.id.GraphTrendSwitchBuyCheckedSellTextView);
            GraphTrendSwitchSellCheckedBuyTextView = v.findViewById(R.id.GraphTrendSwitchSellCheckedBuyTextView);
            GraphTrendSwitchSellCheckedSellTextView = v.findViewById(R.id.GraphTrendSwitchSellCheckedSellTextView);
            // Same order as Timeframes.
            timeframeTextViews = new TextView[]{v.findViewById(R.id.textViewTimeframe1M), v.findViewById(R.id.textViewTimeframe5M), v.findViewById(R.id.textViewTimeframe15M), v.findViewById(R.id.textViewTimeframe1H), v.findViewById(R.id.textViewTimeframe4H), v.findViewById(R.id.textViewTimeframe1D)};
            textViewEma = v.findViewById(R.id.textViewEma);
            textViewPOC = v.findViewById(R.id.textViewPOC);
            textViewResistenceSupport = v.findViewById(R.id.textViewResistenceSupport);
            linearLayoutFractal = v.findViewById(R.id.linearLayoutFractal);
            linearLayoutPattern = v.findViewById(R.id.linearLayoutPattern);
            linearLayoutAlert = v.findViewById(R.id.linearLayoutAlert);
            linearLayoutMacro = v.findViewById(R.id.linearLayoutMacro);
            emaPeriodsSelectionLayout = v.findViewById(R.id.emaPeriodsSelectionLayout);
            fractalPeriodSelectionLayout = v.findViewById(R.id.fractalPeriodSelectionLayout);
            ema1PeriodEditText = v.findViewById(R.id.ema1PeriodEditText);
            ema2PeriodEditText = v.findViewById(R.id.ema2PeriodEditText);
            fractalPeriodEditText = v.findViewById(R.id.fractalPeriodEditText);
            sizeEditText = v.findViewById(R.id.sizeEditText);
            emaPeriodsSaveImageView = v.findViewById(R.id.emaPeriodsSaveImageView);
            fractalPeriodSaveImageView = v.findViewById(R.id.fractalPeriodSaveImageView);
            closeOpenOperationPanel = v.findViewById(R.id.closeOpenOperationPanel);
            tradeGraphAlertLayout = v.findViewById(R.id.tradeGraphAlertLayout);
            tradeGraphAlertTooltipTextView = v.findViewById(R.id.tradeGraphAlertTooltipTextView);
            tradeGraphMacroLayout = v.findViewById(R.id.tradeGraphMacroLayout);
            closedOperationPlayerLinearLayout = v.findViewById(R.id.closedOperationPlayerLinearLayout);
            closedOperationPlayerOperationReturnToStart = v.findViewById(R.id.closedOperationPlayerOperationReturnToStart);
            closedOperationPlayerOperationBackward = v.findViewById(R.id.closedOperationPlayerOperationBackward);
            closedOperationPlayerOperationPlay = v.findViewById(R.id.closedOperationPlayerOperationPlay);
            closedOperationPlayerOperationPause = v.findViewById(R.id.closedOperationPlayerOperationPause);
            closedOperationPlayerOperationForward = v.findViewById(R.id.closedOperationPlayerOperationForward);
            closedOperationPlayerOperationGotoEnd = v.findViewById(R.id.closedOperationPlayerOperationGotoEnd);
            buttonOpenOperationFromGraph = v.findViewById(R.id.buttonOpenOperationFromGraph);
            buttonCloseOperationFromGraph = v.findViewById(R.id.buttonCloseOperationFromGraph);
            openOperationLayout = v.findViewById(R.id.openOperationLayout);
            setStopLossTakeProfitDescriptionLinearLayout = v.findViewById(R.id.setStopLossTakeProfitDescriptionLinearLayout);
            setStopLossTakeProfitTextView = v.findViewById(R.id.setStopLossTakeProfitTextView);
            closeAllFromGraphLinearLayout = v.findViewById(R.id.closeAllFromGraphLinearLayout);
            buttonOpenOperationBuy = v.findViewById(R.id.buttonOpenOperationBuy);
            buttonOpenOperationBuyConfirm = v.findViewById(R.id.buttonOpenOperationBuyConfirm);
            buttonOpenOperationSell = v.findViewById(R.id.buttonOpenOperationSell);
            buttonOpenOperationSellConfirm = v.findViewById(R.id.buttonOpenOperationSellConfirm);
            buttonCloseAllFromGraphYes = v.findViewById(R.id.buttonCloseAllFromGraphYes);
            buttonCloseAllFromGraphNo = v.findViewById(R.id.buttonCloseAllFromGraphNo);
        }
    }

    /**
     * Index i of this array matches timeframeTextViews[i]; these strings are what the view model
     * receives as the timeframe.
     */
    private static final String[] Timeframes = new String[]{"1", "5", "15", "60", "240", "D"};

    /**
     * Before the fragment is attached, getActivity returns null. Nothing is cached in that case,
     * so the next call tries again.
     */
    private MainActivity getMainActivity() {
        if (this.singletoMainActivity == null) {
            this.singletoMainActivity = (MainActivity) getActivity();
        }
        return this.singletoMainActivity;
    }

    /**
     * May be called before or after onCreateView; callbacks fired while it is unset are simply
     * skipped.
     */
    public void SetGraphFragmentEventListener(OnGraphFragmentEventListener listener) {
        graphFragmentEventListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parents call graphViewModel 500 ms after committing this fragment.
        graphViewModel = new ViewModelProvider(this).get(GraphViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // views must exist before any Set*Behaviour call below, since each one wires listeners on
        // it.
        root = inflater.inflate(R.layout.fragment_graph, container, false);
        views = new GraphFragmentViews(root);

        // The socket is built from the activity's authorization, trading account symbols and
        // pub/sub manager, so the activity must already hold them when the view is created.
        graphViewModel.CreateGraphSocket(getMainActivity().UserAuthorization, getMainActivity().TradingAccountSymbols, getMainActivity().webPubSubMessageMgr);
        GraphSocketCreated = true;

        SetBackgroundForegroundBehaviour();
        SetChart();
        SetHeaderBehaviour();
        SetTimeframeBehaviour();
        SetIndicatorsBehaviour();
        SetOperationBehaviour();
        SetClosedOperationPlayerBehaviour();
        SetObservers();
        // Starts the refresh loop with no delay; the ON_START observer starts it again after the
        // app returns to the foreground.
        SetRefreshGraph();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the handlers are marked ready once, after the
                // first measured layout of this view.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HandlerManager.SetReadyToRun(true);
            }
        });

        // The macro child fragment goes into a container inside this layout, so it can only be
        // added once the view exists.
        SetMacroFragment();

        if (graphFragmentEventListener != null)
            graphFragmentEventListener.OnViewCreated();
    }

    @Override
    public void onDestroy() {
        // Handler errors during teardown are swallowed so that super.onDestroy always runs;
        // nulling views afterwards makes late handler runs, observers and executor results hit
        // their views == null checks.
        try {
            HandlerManager.StopHandlers();
        } catch (Exception ex) {
        }
        super.onDestroy();
        root = null;
        views = null;
    }

    /**
     * Returns early when onCreate never ran. Each detach sits in its own try because
     * getViewLifecycleOwner throws when no view exists, and one failure must not skip the later
     * steps.
     */
    public void DestroyFragment() {
        if (graphViewModel == null)
            return;
        try {
            graphViewModel.SymbolGraphHeaderInfo.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            graphViewModel.OpenOperationSuggestions.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            graphViewModel.LastOperationRequestResult.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            graphViewModel.ClosedOperationLogs.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            // ConnectionAlive is static on MainActivity, so only this fragment's view owner is
            // removed, leaving other observers in place.
            MainActivity.ConnectionAlive.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            macroFragment.DestroyFragment();
        } catch (Exception ex) {
        }
        try {
            HandlerManager.StopHandlers();
        } catch (Exception ex) {
        }
        // IsRunning is cleared before the socket goes, so any refresh cycle still pending skips
        // RefreshGraphData.
        graphViewModel.IsRunning = false;
        graphViewModel.DestroyGraphSocket();
    }

    private void SetBackgroundForegroundBehaviour() {
        // Ties IsRunning to the view lifecycle: pause stops the refresh work, while start and
        // resume turn it back on and restart the loop.
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    graphViewModel.IsRunning = false;
                }
                // The refresh loop stops in the background, so it is started again.
                if (event == Lifecycle.Event.ON_START) {
                    graphViewModel.IsRunning = true;
                    SetRefreshGraph();
                }
                if (event == Lifecycle.Event.ON_RESUME) {
                    graphViewModel.IsRunning = true;
                    // Marking the handlers ready again on resume lets their posted runnables
                    // proceed after a pause.
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }

    private void SetMacroFragment() {
        // A new MacroFragment is made each time the view is created, replacing whatever the
        // container held.
        macroFragment = new MacroFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.macro_details_fragment_container, macroFragment)
                .commit();

        macroFragment.SetMacroFragmentEventListener(new MacroFragment.OnMacroFragmentEventListener() {
            @Override
            public void OnMacroClosed() {
                CloseMacroPanel();
            }

            @Override
            public void OnMacroGraphClosed() {
                // The back callback is registered again here, so back keeps closing the macro
                // panel.
                RegisterMacroBackPressed();
            }
        });
    }

    private void RegisterMacroBackPressed() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CloseMacroPanel();
            }
        };
        // The activity's current back callback is cleared first, so the one registered next is the
        // one that closes the macro panel.
        getMainActivity().UnregisterCallbackForBackPressed();
        getMainActivity().RegisterCallbackForBackPressed(callback);
    }

    private void OpenMacroPanel(TradeGraphHighlight highlight) {
        if (views == null)
            return;

        // Passes only the event ids grouped in this marker, so the macro panel shows just the
        // events at MacroTimeUTC.
        List<Integer> calendarCountryEventValueIds = highlight.MacroEventGroups.stream().map(g -> g.CalendarCountryEventValueId).collect(Collectors.toList());
        macroFragment.SetupMacroSymbol(GraphSymbol);
        macroFragment.SetFilteredMacroView(highlight.MacroTimeUTC, calendarCountryEventValueIds, true);

        Animation animShow = AnimationUtils.loadAnimation(getContext(), R.anim.popup_show);
        views.tradeGraphMacroLayout.startAnimation(animShow);
        views.tradeGraphMacroLayout.setVisibility(View.VISIBLE);
        // While the macro is open, it owns the back callback.
        RegisterMacroBackPressed();
    }

    private void CloseMacroPanel() {
        if (views == null)
            return;

        // The hide animation only plays when the panel is visible; closing an already hidden panel
        // just resets the back callback and notifies.
        if (views.tradeGraphMacroLayout.getVisibility() == View.VISIBLE) {
            Animation animHide = AnimationUtils.loadAnimation(getContext(), R.anim.popup_hide);
            views.tradeGraphMacroLayout.startAnimation(animHide);
        }
        // INVISIBLE rather than GONE keeps the macro container in the layout.
        views.tradeGraphMacroLayout.setVisibility(View.INVISIBLE);
        getMainActivity().UnregisterCallbackForBackPressed();
        if (graphFragmentEventListener != null)
            graphFragmentEventListener.OnMacroClosed();
    }

    private void SetChart() {
        TradeGraphChart chart = views.tradeChart;
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        // The left axis rescales to the candles in view while the user pans or zooms.
        chart.setAutoScaleMinMaxEnabled(true);

        // A tap selects the candle under it: a macro or alert marker there opens the macro panel
        // or the alert tooltip. Returning false leaves drag and pinch to the chart.
        float touchSlop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
        // Holds the ACTION_DOWN point for the ACTION_UP check. A tap counts only if the finger
        // moved less than the touch slop on both axes: with a slop of 16 px, a press at (100,200)
        // released at (110,205) is a tap, and one released at (130,200) is a drag.
        float[] touchDown = new float[2];
        chart.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HideHandOnGraph();
                touchDown[0] = event.getX();
                touchDown[1] = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - touchDown[0]) < touchSlop && Math.abs(event.getY() - touchDown[1]) < touchSlop && chart.getData() != null) {
                // Converts the touch pixel to chart values and rounds x to the nearest candle
                // index, so x = 41.6 selects candle 42.
                OnCandleSelected((int) Math.round(chart.getValuesByTouchPoint(event.getX(), event.getY(), YAxis.AxisDependency.LEFT).x));
            }
            return false;
        });

        views.loadMoreCandlesLayout.setOnClickListener(v -> {
            // The button hides at once and comes back only when a later draw shows the leftmost
            // candle again; the request asks 400 candles in the Left direction without a full
            // reload.
            views.loadMoreCandlesLayout.setVisibility(View.GONE);
            graphViewModel.ExecuteRatesRequest(GraphSymbol, GraphTradingAccountSymbol, GraphBrokerName, GraphAccountNumber, graphTimeframe, GraphMode, 400, GraphFromDateTimeUTC, GraphToDateTimeUTC, GraphViewModel.RatesRequestDirection.Left, false, getMainActivity().UserAuthorization);
        });
    }

    private void OnCandleSelected(int x) {
        if (views == null)
            return;

        TradeGraphChart chart = views.tradeChart;
        // Takes the first highlight of each type at this x. A macro marker wins the chart
        // selection over an alert marker, but the alert tooltip is still shown.
        Optional<TradeGraphHighlight> macroHighlight = GraphHighlights.stream().filter(h -> h.getX() == x && h.HighlightType == TradeGraphHighlight.Type.Macro).findFirst();
        Optional<TradeGraphHighlight> alertHighlight = GraphHighlights.stream().filter(h -> h.getX() == x && h.HighlightType == TradeGraphHighlight.Type.AlertTitle).findFirst();

        chart.SelectedHighlight = macroHighlight.isPresent() ? macroHighlight.get() : alertHighlight.orElse(null);
        views.tradeGraphAlertLayout.setVisibility(alertHighlight.isPresent() ? View.VISIBLE : View.GONE);
        if (alertHighlight.isPresent())
            views.tradeGraphAlertTooltipTextView.setText(alertHighlight.get().Title);
        if (macroHighlight.isPresent())
            OpenMacroPanel(macroHighlight.get());

        // All highlights are applied again, so the chart redraws the change of SelectedHighlight.
        chart.highlightValues(GraphHighlights.toArray(new Highlight[0]));
    }

    public void HideHandOnGraph() {
        if (views == null)
            return;
        views.handOnGraphLinearLayout.setVisibility(View.GONE);
    }

    // region Header

    public void SetGraphHeaderInfo(String symbol) {
        if (views == null)
            return;

        // The suggested trend is blanked until the view model's header update reaches the
        // SymbolGraphHeaderInfo observer, which fills it.
        views.symbolTextViewTradeGraphPanel.setText(symbol);
        views.crossInfoSuggestedTrend.setText("");
        graphViewModel.SetSymbolGraphHeaderInfo(getMainActivity().UserAuthorization, symbol, null, 0);
    }

    private void SetHeaderBehaviour() {
        views.closeGraphLinearLayout.setOnClickListener(v -> {
            if (graphFragmentEventListener != null)
                graphFragmentEventListener.OnGraphClosed();
        });

        views.GraphCrossSimulationRealLinearLayout.setOnClickListener(v -> {
            GraphViewModel.GraphHeaderInfo headerInfo = graphViewModel.SymbolGraphHeaderInfo.getValue();
            // Needs header info already loaded and the "SIMULA" authorization; the request sends
            // the opposite of the current IsSimulated.
            if (headerInfo == null || !MainActivity.IsAuthorized("SIMULA"))
                return;
            HeaderSettingsChangeRequested = true;
            graphViewModel.SetTradingAccountSymbolSimulation(headerInfo.Symbol, headerInfo.Trend, !headerInfo.IsSimulated, null, 0);
        });
    }

    private void SetHeaderInfo(GraphViewModel.GraphHeaderInfo headerInfo) {
        views.crossInfoSuggestedTrend.setText(headerInfo.SuggestedTrend);
        views.crossDisabledImageView.setVisibility(headerInfo.IsEnabled ? View.GONE : View.VISIBLE);
        views.GraphCrossSimulationImageView.setVisibility(headerInfo.IsSimulated ? View.VISIBLE : View.GONE);
        views.GraphCrossRealImageView.setVisibility(headerInfo.IsSimulated ? View.GONE : View.VISIBLE);

        boolean isBuy = "BUY".equals(headerInfo.Trend);
        // The listener is removed before setChecked, so updating the switch from header data does
        // not send a SetCrossTrend request back; it is attached again below.
        views.GraphTrendSwitchCross.setOnCheckedChangeListener(null);
        views.GraphTrendSwitchCross.setChecked(isBuy);
        views.GraphTrendSwitchCross.setEnabled(true);
        // Each trend shows its own pair of labels: BUY shows the two BuyChecked texts and hides
        // the two SellChecked ones, SELL the reverse.
        views.GraphTrendSwitchBuyCheckedBuyTextView.setVisibility(isBuy ? View.VISIBLE : View.GONE);
        views.GraphTrendSwitchBuyCheckedSellTextView.setVisibility(isBuy ? View.VISIBLE : View.GONE);
        views.GraphTrendSwitchSellCheckedBuyTextView.setVisibility(isBuy ? View.GONE : View.VISIBLE);
        views.GraphTrendSwitchSellCheckedSellTextView.setVisibility(isBuy ? View.GONE : View.VISIBLE);
        views.GraphTrendSwitchCross.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch stays disabled after a user change until the next header update runs this
            // method again and enables it.
            views.GraphTrendSwitchCross.setEnabled(false);
            HeaderSettingsChangeRequested = true;
            graphViewModel.SetCrossTrend(headerInfo.Symbol, isChecked ? "BUY" : "SELL", null, 0);
        });
    }

    // endregion

    // region Timeframe and indicators

    private void SetTimeframeBehaviour() {
        for (int i = 0; i < Timeframes.length; i++) {
            final String timeframe = Timeframes[i];
            views.timeframeTextViews[i].setOnClickListener(v -> {
                // Clicks are ignored with no symbol loaded or on the timeframe already shown, so
                // no reload of the same graph is asked.
                if (GraphSymbol == null || timeframe.equals(graphTimeframe))
                    return;
                // Stored in the static field as well, so a later SetGraphFragmentData with a null
                // timeframe reopens on this one.
                LastSelectedTimeframe = timeframe;
                graphTimeframe = timeframe;
                SetTimeframeViews();
                ReloadGraph();
            });
        }
    }

    private void SetTimeframeViews() {
        if (views == null)
            return;
        for (int i = 0; i < Timeframes.length; i++) {
            // The selected timeframe is drawn at full opacity and the others at 0.5. If
            // graphTimeframe is null or not in the list, all are dimmed and the label keeps its
            // last text.
            boolean selected = Timeframes[i].equals(graphTimeframe);
            views.timeframeTextViews[i].setAlpha(selected ? 1f : 0.5f);
            if (selected)
                views.selectedTimeframeTextView.setText(views.timeframeTextViews[i].getText());
        }
    }

    /**
     * Asks the whole graph again (timeframe or EMA periods changed).
     */
    private void ReloadGraph() {
        GraphFirstDrawExecuted = false;
        // Always asks 400 candles in the Right direction as a full reload, using the panel's
        // stored account, mode and date range.
        graphViewModel.ExecuteRatesRequest(GraphSymbol, GraphTradingAccountSymbol, GraphBrokerName, GraphAccountNumber, graphTimeframe, GraphMode, 400, GraphFromDateTimeUTC, GraphToDateTimeUTC, GraphViewModel.RatesRequestDirection.Right, true, getMainActivity().UserAuthorization);
    }

    private void SetIndicatorsBehaviour() {
        views.textViewEma.setOnClickListener(v -> {
            // Each toggle flips the flag on the shared UserAuthorization object before sending it,
            // so RefreshGraphData and DrawGraphData read the new value on the next cycle, within
            // about a second.
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphEmaVisible = !auth.GraphEmaVisible;
            // GraphEmaPeriods is read by index 0 and 1 here and below, so it must hold two
            // elements, though either may be null.
            graphViewModel.SetGraphEmaVisible(auth, String.valueOf(auth.GraphEmaVisible), auth.GraphEmaPeriods.get(0), auth.GraphEmaPeriods.get(1), null, 0);
            SetIndicatorViews();
        });
        views.textViewEma.setOnLongClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            views.fractalPeriodSelectionLayout.setVisibility(View.GONE);
            // A long press fills the editors from the stored periods and toggles the EMA editor;
            // the fractal editor is hidden first, so only one editor shows.
            views.ema1PeriodEditText.setText(auth.GraphEmaPeriods.get(0) == null ? "" : auth.GraphEmaPeriods.get(0).toString());
            views.ema2PeriodEditText.setText(auth.GraphEmaPeriods.get(1) == null ? "" : auth.GraphEmaPeriods.get(1).toString());
            views.emaPeriodsSelectionLayout.setVisibility(views.emaPeriodsSelectionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        });
        views.emaPeriodsSaveImageView.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            // Text that does not parse becomes a null period, not an error; saving always turns
            // the EMA visible.
            auth.GraphEmaPeriods = Arrays.asList(ParseInteger(views.ema1PeriodEditText.getText().toString()), ParseInteger(views.ema2PeriodEditText.getText().toString()));
            auth.GraphEmaVisible = true;
            graphViewModel.SetGraphEmaVisible(auth, "true", auth.GraphEmaPeriods.get(0), auth.GraphEmaPeriods.get(1), null, 0);
            views.emaPeriodsSelectionLayout.setVisibility(View.GONE);
            SetIndicatorViews();
            // The EMA warm-up candles depend on the periods.
            if (GraphSymbol != null)
                ReloadGraph();
        });

        views.textViewPOC.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphPocVisible = !auth.GraphPocVisible;
            graphViewModel.SetGraphPocVisible(auth, String.valueOf(auth.GraphPocVisible), null, 0);
            SetIndicatorViews();
        });

        views.textViewResistenceSupport.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphResistenceSupportVisible = !auth.GraphResistenceSupportVisible;
            graphViewModel.SetGraphResistenceSupportVisible(auth, String.valueOf(auth.GraphResistenceSupportVisible), null, 0);
            SetIndicatorViews();
        });

        views.linearLayoutFractal.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphFractalVisible = !auth.GraphFractalVisible;
            graphViewModel.SetGraphFractalVisible(auth, String.valueOf(auth.GraphFractalVisible), auth.GraphFractalPeriod, null, 0);
            SetIndicatorViews();
        });
        views.linearLayoutFractal.setOnLongClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            views.emaPeriodsSelectionLayout.setVisibility(View.GONE);
            views.fractalPeriodEditText.setText(auth.GraphFractalPeriod == null ? "" : auth.GraphFractalPeriod.toString());
            views.fractalPeriodSelectionLayout.setVisibility(views.fractalPeriodSelectionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        });
        views.fractalPeriodSaveImageView.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphFractalPeriod = ParseInteger(views.fractalPeriodEditText.getText().toString());
            auth.GraphFractalVisible = true;
            // Saving a period always makes fractals visible, like the EMA save above.
            graphViewModel.SetGraphFractalVisible(auth, "true", auth.GraphFractalPeriod, null, 0);
            views.fractalPeriodSelectionLayout.setVisibility(View.GONE);
            SetIndicatorViews();
            // The fractals come with the pattern history, asked again for the new period.
            TradeGraph tradeGraph = graphViewModel.CurrentTradeGraph;
            if (tradeGraph != null)
                tradeGraph.PatternInfosHistorySet = false;
        });

        views.linearLayoutPattern.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphPatternVisible = !auth.GraphPatternVisible;
            graphViewModel.SetGraphPatternVisible(auth, String.valueOf(auth.GraphPatternVisible), null, 0);
            SetIndicatorViews();
        });

        views.linearLayoutAlert.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            auth.GraphAlertVisible = !auth.GraphAlertVisible;
            graphViewModel.SetGraphAlertVisible(auth, String.valueOf(auth.GraphAlertVisible), null, 0);
            SetIndicatorViews();
        });

        // Macro events are shown per timeframe: the toggle adds or removes the current one.
        views.linearLayoutMacro.setOnClickListener(v -> {
            UserAuthorization auth = getMainActivity().UserAuthorization;
            if (graphTimeframe == null)
                return;
            // A copy is edited and then stored, so the previous list object is never modified in
            // place.
            List<String> timeframes = auth.GraphMacroVisibilityTimeframes == null ? new ArrayList<>() : new ArrayList<>(auth.GraphMacroVisibilityTimeframes);
            // remove returns true only if the timeframe was present, making this a toggle. With
            // ["5","60"] and timeframe "60" the result is ["5"]; with "15" it is ["5","60","15"],
            // sent as "5,60,15".
            if (!timeframes.remove(graphTimeframe))
                timeframes.add(graphTimeframe);
            auth.GraphMacroVisibilityTimeframes = timeframes;
            graphViewModel.SetGraphMacroVisible(auth, String.join(",", timeframes), null, 0);
            SetIndicatorViews();
        });

        SetIndicatorViews();
    }

    /**
     * Trims before parsing, and any failure, including a null value, returns null: " 21 " gives
     * 21, while "21.5" and "" give null.
     */
    private static Integer ParseInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    private void SetIndicatorViews() {
        if (views == null)
            return;
        UserAuthorization auth = getMainActivity().UserAuthorization;
        // Enabled indicators are drawn at full opacity and disabled ones at 0.4.
        views.textViewEma.setAlpha(auth.GraphEmaVisible ? 1f : 0.4f);
        views.textViewPOC.setAlpha(auth.GraphPocVisible ? 1f : 0.4f);
        views.textViewResistenceSupport.setAlpha(auth.GraphResistenceSupportVisible ? 1f : 0.4f);
        views.linearLayoutFractal.setAlpha(auth.GraphFractalVisible ? 1f : 0.4f);
        views.linearLayoutPattern.setAlpha(auth.GraphPatternVisible ? 1f : 0.4f);
        views.linearLayoutAlert.setAlpha(auth.GraphAlertVisible ? 1f : 0.4f);
        views.linearLayoutMacro.setAlpha(IsMacroVisible() ? 1f : 0.4f);
    }

    /**
     * True only when a timeframe is set and it appears in the stored macro timeframes list.
     */
    private boolean IsMacroVisible() {
        UserAuthorization auth = getMainActivity().UserAuthorization;
        return auth.GraphMacroVisibilityTimeframes != null && graphTimeframe != null && auth.GraphMacroVisibilityTimeframes.contains(graphTimeframe);
    }

    // endregion

    // region Operations

    public void SetLastSize() {
        if (views == null)
            return;
        // Requires a trading account with IsSelected; Optional.get throws NoSuchElementException
        // when none is selected. A null LastSize leaves the field empty.
        TradingAccount tradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        views.sizeEditText.setText(tradingAccount.LastSize == null ? "" : tradingAccount.LastSize.toString());
    }

    private void SetOperationBehaviour() {
        // Closing asks for confirmation first; the close itself is left to the parent through
        // OnOperationClosed.
        views.buttonCloseOperationFromGraph.setOnClickListener(v -> views.closeAllFromGraphLinearLayout.setVisibility(View.VISIBLE));
        views.buttonCloseAllFromGraphNo.setOnClickListener(v -> views.closeAllFromGraphLinearLayout.setVisibility(View.GONE));
        views.buttonCloseAllFromGraphYes.setOnClickListener(v -> {
            views.closeAllFromGraphLinearLayout.setVisibility(View.GONE);
            if (graphFragmentEventListener != null)
                graphFragmentEventListener.OnOperationClosed();
        });

        views.buttonOpenOperationFromGraph.setOnClickListener(v -> {
            ResetOpenOperationPanel();
            views.openOperationLayout.setVisibility(View.VISIBLE);
        });
        views.closeOpenOperationPanel.setOnClickListener(v -> {
            ResetOpenOperationPanel();
            views.openOperationLayout.setVisibility(View.GONE);
        });

        // Choosing a side only asks for suggestions; the confirm button for that side appears once
        // SetOpenOperationSuggestions accepts the answer.
        views.buttonOpenOperationBuy.setOnClickListener(v -> RequestOpenOperationSuggestions("BUY"));
        views.buttonOpenOperationSell.setOnClickListener(v -> RequestOpenOperationSuggestions("SELL"));
        views.buttonOpenOperationBuyConfirm.setOnClickListener(v -> OpenOperation());
        views.buttonOpenOperationSellConfirm.setOnClickListener(v -> OpenOperation());
    }

    private void ResetOpenOperationPanel() {
        // Returns the panel to the choose-a-side state and re-enables both confirms, which
        // OpenOperation disables while a request is pending.
        OpenOperationPositionType = null;
        OpenOperationSuggestions = null;
        views.setStopLossTakeProfitDescriptionLinearLayout.setVisibility(View.GONE);
        views.buttonOpenOperationBuy.setVisibility(View.VISIBLE);
        views.buttonOpenOperationSell.setVisibility(View.VISIBLE);
        views.buttonOpenOperationBuyConfirm.setVisibility(View.GONE);
        views.buttonOpenOperationSellConfirm.setVisibility(View.GONE);
        views.buttonOpenOperationBuyConfirm.setEnabled(true);
        views.buttonOpenOperationSellConfirm.setEnabled(true);
    }

    private void RequestOpenOperationSuggestions(String positionType) {
        OpenOperationPositionType = positionType;
        // Earlier suggestions are dropped, so a confirm cannot send stop loss and take profit
        // computed for the other side.
        OpenOperationSuggestions = null;
        TradingAccount tradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        graphViewModel.GetOperationOpenSuggestions(getMainActivity().UserAuthorization, GraphSymbol, GraphTradingAccountSymbol, positionType, tradingAccount.AutomaticSuggestionForManualSignals, null, 0);
    }

    private void SetOpenOperationSuggestions(GraphViewModel.OpenSuggestions openSuggestions) {
        // Drops answers for another side or symbol, for example a BUY answer arriving after the
        // user has already pressed SELL.
        if (OpenOperationPositionType == null || !OpenOperationPositionType.equals(openSuggestions.PositionType) || !openSuggestions.Symbol.equals(GraphSymbol))
            return;

        OpenOperationSuggestions = openSuggestions;
        // MIN PROFIT is appended only when suggested; missing stop loss or take profit values show
        // as "---".
        views.setStopLossTakeProfitTextView.setText(String.format(Locale.ITALY, "STOP LOSS: %s  TAKE PROFIT: %s%s",
                openSuggestions.StopLoss == null ? "---" : openSuggestions.StopLoss.toString(),
                openSuggestions.TakeProfit == null ? "---" : openSuggestions.TakeProfit.toString(),
                openSuggestions.MinProfit == null ? "" : "  MIN PROFIT: " + openSuggestions.MinProfit));
        views.setStopLossTakeProfitDescriptionLinearLayout.setVisibility(View.VISIBLE);
        boolean isBuy = openSuggestions.PositionType.equals("BUY");
        // For BUY, the Buy button gives way to BuyConfirm while Sell stays, so the user can still
        // switch side; SELL is the mirror image.
        views.buttonOpenOperationBuy.setVisibility(isBuy ? View.GONE : View.VISIBLE);
        views.buttonOpenOperationBuyConfirm.setVisibility(isBuy ? View.VISIBLE : View.GONE);
        views.buttonOpenOperationSell.setVisibility(isBuy ? View.VISIBLE : View.GONE);
        views.buttonOpenOperationSellConfirm.setVisibility(isBuy ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends "OPEN,reqId,tradingAccountSymbol,positionType,size,stopLoss,takeProfit,minProfit" (empty when not
     * suggested) to the account's command group; the terminal answers "OPEN,reqId,OK|KO[,ticket]" on
     * OperationRequestResultGroup (GraphViewModel.LastOperationRequestResult).
     */
    private void OpenOperation() {
        // Read once into a local, so the message is built from one consistent set of suggestions.
        GraphViewModel.OpenSuggestions suggestions = OpenOperationSuggestions;
        if (suggestions == null)
            return;

        // A comma becomes a dot, so "0,5" parses as 0.5; text that is not a number, or a value of
        // 0 or less, aborts without any message.
        String size = views.sizeEditText.getText().toString().trim().replace(",", ".");
        try {
            if (Double.parseDouble(size) <= 0)
                return;
        } catch (Exception ex) {
            return;
        }

        // The upper-case UUID is stored so that only the answer or failure of this request touches
        // the panel.
        String requestId = UUID.randomUUID().toString().toUpperCase();
        OpenOperationRequestId = requestId;
        // A missing stop loss, take profit or min profit is sent as an empty field, keeping the
        // field count fixed.
        String message = String.format("OPEN,%s,%s,%s,%s,%s,%s,%s", requestId, suggestions.TradingAccountSymbol, suggestions.PositionType, size,
                suggestions.StopLoss == null ? "" : suggestions.StopLoss.toString(),
                suggestions.TakeProfit == null ? "" : suggestions.TakeProfit.toString(),
                suggestions.MinProfit == null ? "" : suggestions.MinProfit.toString());
        String groupName = String.format("OperationCommandGroup_%s_%s", GraphBrokerName, GraphAccountNumber);

        // Both confirms stay disabled until a matching result or a send failure re-enables them,
        // which prevents a second send.
        views.buttonOpenOperationBuyConfirm.setEnabled(false);
        views.buttonOpenOperationSellConfirm.setEnabled(false);
        // The send runs on the executor, off the main thread. On success nothing else happens
        // here, because the LastOperationRequestResult observer finishes the flow.
        MainActivity.GetExecutorService().execute(() -> {
            try {
                if (graphViewModel.IsConnected(true)) {
                    graphViewModel.PubSubMessageMgr.pubSubClient.sendToGroup(groupName, message);
                    return;
                }
            } catch (Exception ex) {
            }
            // Reached when not connected or when sending throws. The toast always shows, but the
            // buttons are re-enabled only if the view still exists and no newer request has
            // replaced this one.
            getMainActivity().runOnUiThread(() -> {
                getMainActivity().ToastNotify("APERTURA POSIZIONE NON RIUSCITA");
                if (views == null || !requestId.equals(OpenOperationRequestId))
                    return;
                OpenOperationRequestId = null;
                views.buttonOpenOperationBuyConfirm.setEnabled(true);
                views.buttonOpenOperationSellConfirm.setEnabled(true);
            });
        });
    }

    private void SetOperationRequestResult(GraphViewModel.OperationRequestResult result) {
        // Results for other requests, or for none pending, are ignored.
        if (OpenOperationRequestId == null || !OpenOperationRequestId.equals(result.ReqId))
            return;

        OpenOperationRequestId = null;
        views.buttonOpenOperationBuyConfirm.setEnabled(true);
        views.buttonOpenOperationSellConfirm.setEnabled(true);
        getMainActivity().ToastNotify(result.Result ? "POSIZIONE APERTA" : "APERTURA POSIZIONE NON RIUSCITA");
        if (result.Result) {
            ResetOpenOperationPanel();
            views.openOperationLayout.setVisibility(View.GONE);
            // Storing the new ticket and side makes GetGraphOperation pick the new position on the
            // next draw.
            GraphTicket = result.Ticket;
            GraphPositionType = OpenOperationPositionType;
        }
    }

    /**
     * The panel's operation: the one with the panel's ticket, else the first on the symbol. Trade pushes
     * fresh operations every second; Cross only once, so its TradeViewModel is read here.
     */
    private Operation GetGraphOperation() {
        List<Operation> operations = GraphOperations;
        // In OPEN mode, the TradeViewModel's latest operations replace the list stored by
        // SetGraphFragmentData when they are available.
        if (GraphTradeViewModel != null && GraphMode.equals("OPEN") && GraphTradeViewModel.OperationsToNotify.getValue() != null)
            operations = GraphTradeViewModel.OperationsToNotify.getValue();
        // Returns null in every mode but OPEN, so in CLOSED mode only the replay lines are drawn.
        if (operations == null || !GraphMode.equals("OPEN"))
            return null;

        List<Operation> symbolOperations = operations.stream().filter(o -> o.Symbol.equals(GraphSymbol) && o.BrokerName.equals(GraphBrokerName) && o.AccountNumber.equals(GraphAccountNumber)).collect(Collectors.toList());
        // Matches the panel's ticket first and falls back to the first operation on the same
        // symbol, broker and account, or null if there is none.
        Optional<Operation> operation = symbolOperations.stream().filter(o -> o.Ticket != null && o.Ticket.equals(GraphTicket)).findFirst();
        return operation.isPresent() ? operation.get() : symbolOperations.stream().findFirst().orElse(null);
    }

    // endregion

    // region Closed operation replay

    private void SetClosedOperationPlayerBehaviour() {
        views.closedOperationPlayerOperationReturnToStart.setOnClickListener(v -> {
            // Every manual control stops playback before moving, so the player never steps on its
            // own while the user is seeking.
            StopReplay();
            if (GraphClosedOperationLogs.size() > 0)
                SetReplayDateTimeUTC(GraphClosedOperationLogs.get(0).ActionTimeUTC);
        });
        views.closedOperationPlayerOperationBackward.setOnClickListener(v -> {
            StopReplay();
            MoveReplay(-1);
        });
        views.closedOperationPlayerOperationForward.setOnClickListener(v -> {
            StopReplay();
            MoveReplay(1);
        });
        views.closedOperationPlayerOperationGotoEnd.setOnClickListener(v -> {
            StopReplay();
            SetReplayDateTimeUTC(null);
        });
        views.closedOperationPlayerOperationPause.setOnClickListener(v -> StopReplay());
        views.closedOperationPlayerOperationPlay.setOnClickListener(v -> {
            // Pressing play with no replay time, which means the full graph is shown, restarts
            // from the opening action.
            if (ReplayDateTimeUTC == null && GraphClosedOperationLogs.size() > 0)
                SetReplayDateTimeUTC(GraphClosedOperationLogs.get(0).ActionTimeUTC);
            views.closedOperationPlayerOperationPlay.setVisibility(View.GONE);
            views.closedOperationPlayerOperationPause.setVisibility(View.VISIBLE);

            // Any pending callback is removed first, so pressing play twice does not run two
            // loops.
            handlerClosedOperationPlayer.MainLooperHandler.removeCoordinatedCallback();
            handlerClosedOperationPlayer.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                @Override
                public void run() {
                    // The container id the chain started with is captured here and handed on with
                    // each repost.
                    long intialParentContainerHandlerId = handlerClosedOperationPlayer.MainLooperHandler.InitialParentContainerHandlerId;
                    // One candle every 500 ms, up to the last one.
                    if (views != null && MoveReplay(1) && MainActivity.AppIsForegroundRunning) {
                        handlerClosedOperationPlayer.MainLooperHandler.postDelayedCoordinated(this, handlerClosedOperationPlayer.HandlerId, intialParentContainerHandlerId, 500);
                    } else {
                        // The chain ends at the last candle, when the view is gone, or when the
                        // app leaves the foreground, and the play button comes back.
                        StopReplay();
                    }
                }
            }, handlerClosedOperationPlayer.HandlerId, 500);
        });
    }

    private void StopReplay() {
        // The callback is removed even when the view is gone; only the button swap needs views.
        handlerClosedOperationPlayer.MainLooperHandler.removeCoordinatedCallback();
        if (views == null)
            return;
        views.closedOperationPlayerOperationPlay.setVisibility(View.VISIBLE);
        views.closedOperationPlayerOperationPause.setVisibility(View.GONE);
    }

    /**
     * Moves the replay by a number of candles; false once the end of the graph is reached.
     */
    private boolean MoveReplay(int candles) {
        TradeGraph tradeGraph = graphViewModel.CurrentTradeGraph;
        if (tradeGraph == null)
            return false;
        // The candles are copied because the view model's threads may change the list while this
        // method walks it.
        List<TradeGraphCandle> graphCandles = new ArrayList<>(tradeGraph.TradeGraphCandles);
        TradeGraphCandle lastVisibleCandle = graphViewModel.GetLastVisibleTradeGraphCandleForCurrentGraph();
        if (graphCandles.size() == 0 || lastVisibleCandle == null)
            return false;

        // Steps from the last visible candle. With 100 candles and the last visible at index 40, a
        // step of 1 gives 41, and a step of -1 from index 0 gives -1, clamped to 0 below.
        int index = graphCandles.indexOf(lastVisibleCandle) + candles;
        // Reaching index 99 of 100 counts as the end: the replay is cleared, all candles show, and
        // false stops the player.
        if (index >= graphCandles.size() - 1) {
            SetReplayDateTimeUTC(null);
            return false;
        }
        // The replay time becomes the start time of the target candle.
        SetReplayDateTimeUTC(graphCandles.get(Math.max(index, 0)).StartCandleDateTimeUTC);
        return true;
    }

    private void SetReplayDateTimeUTC(Date replayDateTimeUTC) {
        ReplayDateTimeUTC = replayDateTimeUTC;
        // Draws immediately instead of waiting for the next refresh cycle, so each step shows at
        // once.
        DrawGraph();
    }

    /**
     * Shows the candles up to the replay time; the candle holding a logged action closes at that action's
     * price, and the operation's lines are the ones of the last action logged.
     */
    private ClosedOperationLog ApplyReplay() {
        // Every candle is reset first, so a price override from an earlier replay step does not
        // linger.
        graphViewModel.ResetTradeGraphCandlesToUseCloseInsteadOfOpenPrice();
        Date replayDateTimeUTC = ReplayDateTimeUTC;
        if (replayDateTimeUTC == null) {
            TradeGraph tradeGraph = graphViewModel.CurrentTradeGraph;
            if (tradeGraph != null)
                tradeGraph.TradeGraphCandles.forEach(c -> c.Visible = true);
            // With no replay time all candles show, and the latest log supplies the lines.
            return GraphClosedOperationLogs.size() > 0 ? GraphClosedOperationLogs.get(GraphClosedOperationLogs.size() - 1) : null;
        }

        graphViewModel.SetTradeGraphCandlesVisibilityBeforeDateTimeUTC(replayDateTimeUTC);
        TradeGraphCandle lastVisibleCandle = graphViewModel.GetLastVisibleTradeGraphCandleForCurrentGraph();
        // Keeps the logs whose action falls inside the last visible candle; the latest of them
        // sets that candle's close.
        List<ClosedOperationLog> logs = GraphClosedOperationLogs.stream().filter(l -> lastVisibleCandle != null && graphViewModel.GetCandleAtDate(l.ActionTimeUTC) == lastVisibleCandle).collect(Collectors.toList());
        if (logs.size() > 0) {
            ClosedOperationLog log = logs.get(logs.size() - 1);
            // Prefers the close price unless it is null or 0, then falls back to the open price. A
            // log with ClosePrice 0 and OpenPrice 1.1050 closes the candle at 1.1050.
            Double price = log.ClosePrice != null && log.ClosePrice != 0 ? log.ClosePrice : log.OpenPrice;
            if (price != null) {
                lastVisibleCandle.UseOpenPriceInsteadOfClose = true;
                lastVisibleCandle.OpenPrice = price.floatValue();
            }
        }

        // A log counts as past when its action time is before the close of the last visible
        // candle, derived from the candle's start and graphTimeframe; the latest such log supplies
        // the stop loss and take profit shown.
        List<ClosedOperationLog> pastLogs = GraphClosedOperationLogs.stream().filter(l -> lastVisibleCandle != null && l.ActionTimeUTC.compareTo(GraphViewModel.GetCloseDateTimeFromOpenDateTime(graphTimeframe, ToCalendar(lastVisibleCandle.StartCandleDateTimeUTC))) < 0).collect(Collectors.toList());
        return pastLogs.size() > 0 ? pastLogs.get(pastLogs.size() - 1) : null;
    }

    private static java.util.Calendar ToCalendar(Date date) {
        // Uses the default time zone and locale calendar.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    // endregion

    private void SetObservers() {
        graphViewModel.SymbolGraphHeaderInfo.observe(getViewLifecycleOwner(), headerInfo -> {
            // With no symbol set, any header passes; otherwise only the panel's symbol does.
            if (views == null || headerInfo == null || !headerInfo.Symbol.equals(GraphSymbol == null ? headerInfo.Symbol : GraphSymbol))
                return;
            SetHeaderInfo(headerInfo);
            if (HeaderSettingsChangeRequested) {
                HeaderSettingsChangeRequested = false;
                if (graphFragmentEventListener != null)
                    graphFragmentEventListener.OnGraphSymbolSettingsChanged(headerInfo);
            }
        });

        graphViewModel.OpenOperationSuggestions.observe(getViewLifecycleOwner(), openSuggestions -> {
            if (views == null || openSuggestions == null)
                return;
            SetOpenOperationSuggestions(openSuggestions);
        });

        graphViewModel.LastOperationRequestResult.observe(getViewLifecycleOwner(), result -> {
            if (views == null || result == null)
                return;
            SetOperationRequestResult(result);
        });

        graphViewModel.ClosedOperationLogs.observe(getViewLifecycleOwner(), logs -> {
            if (views == null || logs == null)
                return;
            // Logs without an action time are dropped and the rest are sorted, keeping the order
            // that the replay code relies on.
            GraphClosedOperationLogs = logs.stream().filter(l -> l.ActionTimeUTC != null).sorted((l1, l2) -> l1.ActionTimeUTC.compareTo(l2.ActionTimeUTC)).collect(Collectors.toList());
            // The player shows only when there are logs and the user has the "REPLAY"
            // authorization.
            views.closedOperationPlayerLinearLayout.setVisibility(GraphClosedOperationLogs.size() > 0 && MainActivity.IsAuthorized("REPLAY") ? View.VISIBLE : View.GONE);
            DrawGraph();
        });

        // A graph shown when the connection drops is asked again once it is back.
        MainActivity.ConnectionAlive.observe(getViewLifecycleOwner(), connectionAlive -> {
            if (connectionAlive != null && !connectionAlive && GraphSymbol != null && graphTimeframe != null) {
                // The reload uses the same 400 candles, Right direction and full reload as
                // ReloadGraph.
                graphViewModel.ExecuteReloadRatesRequestAtConnection = new GraphViewModel.ReloadRatesRequestAtConnection(GraphSymbol, GraphTradingAccountSymbol, GraphBrokerName, GraphAccountNumber, graphTimeframe, GraphMode, 400, GraphFromDateTimeUTC, GraphToDateTimeUTC, GraphViewModel.RatesRequestDirection.Right, true);
            }
        });
    }

    // region Data

    /**
     * Called by the parents when the panel opens (and by Trade every second in OPEN mode): it only stores
     * what the refresh loop needs, so it is cheap and idempotent.
     */
    public void SetGraphFragmentData(String graphMode, String symbol, String groupId, String tradingAccountSymbol, String brokerName, String accountNumber, String positionType, String timeframe, String ticket, List<Operation> operations, int startPosition, int candlesCount, Date fromDateTimeUTC, Date toDateTimeUTC, boolean fullReload, TradeViewModel tradeViewModel) {
        // A change of symbol drops the placeholder operation, so the next refresh builds a new one
        // with the new symbol's data.
        if (symbol != null && !symbol.equals(GraphSymbol)) {
            MissingTicketGraphOperation = null;
        }

        GraphMode = graphMode;
        GraphSymbol = symbol;
        GraphGroupId = groupId;
        GraphTradingAccountSymbol = tradingAccountSymbol;
        GraphBrokerName = brokerName;
        GraphAccountNumber = accountNumber;
        GraphPositionType = positionType;
        GraphTicket = ticket;
        GraphOperations = operations;
        GraphFromDateTimeUTC = fromDateTimeUTC;
        GraphToDateTimeUTC = toDateTimeUTC;
        GraphTradeViewModel = tradeViewModel;
        // A null timeframe falls back to the last one chosen in any panel, which itself may still
        // be null.
        graphTimeframe = timeframe != null ? timeframe : LastSelectedTimeframe;
        SetTimeframeViews();
        SetIndicatorViews();
    }

    public void ClearGraphFragmentData(boolean clearGraphs) {
        // Playback is stopped before the data it steps through is cleared.
        StopReplay();
        // The parents may call this before this fragment is created.
        if (clearGraphs && graphViewModel != null)
            graphViewModel.ClearGraphs();

        GraphSymbol = null;
        GraphGroupId = null;
        GraphTicket = null;
        GraphOperations = null;
        GraphTradeViewModel = null;
        graphTimeframe = null;
        MissingTicketGraphOperation = null;
        GraphLoadedNotified = false;
        GraphFirstDrawExecuted = false;
        HeaderSettingsChangeRequested = false;
        GraphHighlights = new ArrayList<>();
        GraphClosedOperationLogs = new ArrayList<>();
        ReplayDateTimeUTC = null;
        OpenOperationRequestId = null;
        // Resetting this static flag lets the next CLOSED panel ask for its logs again.
        GraphViewModel.ClosedOperationLogsRequestExecuted = false;

        // The data is reset even without a view; only the view part below needs one.
        if (views == null)
            return;
        views.tradeChart.SelectedHighlight = null;
        views.tradeChart.clear();
        views.profitEurTextViewTradeGraphPanel.setVisibility(View.GONE);
        views.handOnGraphLinearLayout.setVisibility(View.GONE);
        views.loadMoreCandlesLayout.setVisibility(View.GONE);
        views.tradeGraphAlertLayout.setVisibility(View.GONE);
        views.emaPeriodsSelectionLayout.setVisibility(View.GONE);
        views.fractalPeriodSelectionLayout.setVisibility(View.GONE);
        views.closedOperationPlayerLinearLayout.setVisibility(View.GONE);
        views.buttonOpenOperationFromGraph.setVisibility(View.GONE);
        views.buttonCloseOperationFromGraph.setVisibility(View.GONE);
        views.openOperationLayout.setVisibility(View.GONE);
        views.closeAllFromGraphLinearLayout.setVisibility(View.GONE);
        // Uses INVISIBLE, like CloseMacroPanel, but leaves the back callback and the listener
        // alone.
        views.tradeGraphMacroLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Every second: feeds the view model with the symbol's ticks and asks the overlays of the loaded graph,
     * then draws it.
     */
    private void SetRefreshGraph() {
        // Removing the pending callback first keeps a restart from ON_START from running two
        // loops.
        handlerRefreshGraph.MainLooperHandler.removeCoordinatedCallback();
        handlerRefreshGraph.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long intialParentContainerHandlerId = handlerRefreshGraph.MainLooperHandler.InitialParentContainerHandlerId;

                // Refresh and draw run only with a view, a symbol and timeframe, a running view
                // model and a connection; otherwise the cycle only reposts itself.
                if (views != null && GraphSymbol != null && graphTimeframe != null && graphViewModel.IsRunning && graphViewModel.IsConnected(false)) {
                    try {
                        RefreshGraphData();
                    } catch (Exception ex) {
                        // The candles are changed by the view model's threads meanwhile: the next
                        // cycle asks again.
                    }
                    DrawGraph();
                }

                // When the app is not in the foreground the chain ends here, and the ON_START
                // observer starts it again.
                if (MainActivity.AppIsForegroundRunning) {
                    handlerRefreshGraph.MainLooperHandler.postDelayedCoordinated(this, handlerRefreshGraph.HandlerId, intialParentContainerHandlerId, 1000);
                }
            }
        }, handlerRefreshGraph.HandlerId, 0);
    }

    private void RefreshGraphData() {
        UserAuthorization auth = getMainActivity().UserAuthorization;
        TradeGraph tradeGraph = graphViewModel.CurrentTradeGraph;
        // Nothing is asked while a rates request is in progress or while the loaded graph belongs
        // to another symbol or timeframe.
        if (tradeGraph == null || GraphViewModel.RatesRequestInProgress != null || !tradeGraph.Symbol.equals(GraphSymbol) || !tradeGraph.Timeframe.equals(graphTimeframe))
            return;

        Operation operation = GetGraphOperation();
        if (operation == null) {
            // The placeholder is built once per symbol and then reused, so the view model gets the
            // same object every cycle.
            if (MissingTicketGraphOperation == null) {
                MissingTicketGraphOperation = new Operation(GraphSymbol, GraphTradingAccountSymbol);
                MissingTicketGraphOperation.BrokerName = GraphBrokerName;
                MissingTicketGraphOperation.AccountNumber = GraphAccountNumber;
            }
            operation = MissingTicketGraphOperation;
            // Without an open operation the ticks are asked for the symbol itself.
            if (GraphMode.equals("OPEN"))
                graphViewModel.ExecuteSymbolTickRequest(GraphBrokerName, GraphTradingAccountSymbol, GraphAccountNumber, graphTimeframe, operation, auth);
        }
        String positionType = GetGraphPositionType(operation);
        // Only the placeholder gets its side rewritten each cycle; a real operation keeps its own.
        if (operation == MissingTicketGraphOperation)
            operation.PositionType = positionType;

        if (GraphMode.equals("OPEN"))
            graphViewModel.SetTradeGraphCandlesToNotify(auth, GraphSymbol, GraphBrokerName, GraphAccountNumber, null, positionType, new ArrayList<>(Arrays.asList(operation)), graphTimeframe);

        if (auth.GraphResistenceSupportVisible) {
            graphViewModel.SetTradeGraphCandlesToNotifyResistences(GraphSymbol, positionType, GraphAccountNumber, GraphBrokerName, graphTimeframe);
            graphViewModel.SetTradeGraphCandlesToNotifySupports(GraphSymbol, positionType, GraphAccountNumber, GraphBrokerName, graphTimeframe);
        }
        if (auth.GraphPocVisible)
            graphViewModel.SetTradeGraphCandlesToNotifyPocInfosHistory(GraphSymbol, GraphAccountNumber, GraphBrokerName, graphTimeframe);
        if (IsMacroVisible())
            graphViewModel.SetTradeGraphCandlesToNotifyMacroInfosHistory(GraphSymbol, GraphAccountNumber, GraphBrokerName, graphTimeframe);
        // Patterns and fractals share one request, so either toggle alone triggers it.
        if (auth.GraphPatternVisible || auth.GraphFractalVisible)
            graphViewModel.SetTradeGraphCandlesToNotifyPatternInfosHistory(GraphSymbol, positionType, GraphAccountNumber, GraphBrokerName, graphTimeframe, operation);
        // Automated signals are asked every cycle, whatever the indicator toggles, matching their
        // drawing in AddCandleHighlights.
        graphViewModel.SetTradeGraphCandlesToNotifyAutomatedSignalInfosHistory(GraphSymbol, GraphAccountNumber, GraphBrokerName, graphTimeframe, operation);
        // Alerts are asked from the start of the first candle, so an empty graph skips the
        // request.
        if (auth.GraphAlertVisible && tradeGraph.TradeGraphCandles.size() > 0)
            graphViewModel.SetTradeGraphCandlesToNotifyAlertInfosHistory(GraphSymbol, positionType, GraphAccountNumber, GraphBrokerName, graphTimeframe, tradeGraph.TradeGraphCandles.get(0).StartCandleDateTimeUTC, operation);

        // The replay of a closed operation needs its log, asked once per panel.
        if (GraphMode.equals("CLOSED") && GraphGroupId != null && !GraphViewModel.ClosedOperationLogsRequestExecuted) {
            // The view model's return value is stored, so a false result makes the next cycle try
            // again.
            GraphViewModel.ClosedOperationLogsRequestExecuted = graphViewModel.SetClosedOperationLogs(GraphGroupId, null, 0);
        }
    }

    /**
     * The panel's position type, else the symbol's trend (header, then trading account symbol).
     */
    private String GetGraphPositionType(Operation operation) {
        // Priority: a real operation's side, then the panel's position type, then the header trend
        // for this symbol, then the symbol's selected trend. When none is known, "BUY" is
        // returned.
        if (operation != null && operation != MissingTicketGraphOperation && operation.PositionType != null && !operation.PositionType.equals(""))
            return operation.PositionType;
        if (GraphPositionType != null)
            return GraphPositionType;
        GraphViewModel.GraphHeaderInfo headerInfo = graphViewModel.SymbolGraphHeaderInfo.getValue();
        if (headerInfo != null && headerInfo.Symbol.equals(GraphSymbol) && headerInfo.Trend != null && !headerInfo.Trend.equals(""))
            return headerInfo.Trend;
        List<TradingAccountSymbol> tradingAccountSymbols = getMainActivity().TradingAccountSymbols;
        Optional<TradingAccountSymbol> tradingAccountSymbol = tradingAccountSymbols == null ? Optional.empty() : tradingAccountSymbols.stream().filter(t -> t.Symbol.equals(GraphSymbol)).findFirst();
        return tradingAccountSymbol.isPresent() && tradingAccountSymbol.get().SelectedTrend != null ? tradingAccountSymbol.get().SelectedTrend : "BUY";
    }

    /**
     * Adds one candle's entries to the three lists: the candle and its two EMAs for the candle label, the
     * value area high, POC and value area low for the POC label. Candles hidden by the replay are skipped.
     */
    @SuppressWarnings("unchecked")
    public void processGraphCandle(String label, List a, List b, List c, TradeGraphCandle candle) {
        // A null Visible counts as visible. x advances only for shown candles, so a hidden candle
        // leaves no gap in the x sequence.
        if (candle.Visible != null && !candle.Visible)
            return;

        float x = GraphDataCandleIndex++;
        if (label.equals(CandlesDataSetLabel)) {
            // When the replay overrides a candle, OpenPrice becomes its close and the high and low
            // are rebuilt from the open and that price, dropping the shadows. Open 1.10 with
            // override 1.12 gives high 1.12 and low 1.10.
            float close = candle.UseOpenPriceInsteadOfClose ? candle.OpenPrice : candle.Close;
            float high = candle.UseOpenPriceInsteadOfClose ? Math.max(candle.Open, close) : candle.ShadowHigh;
            float low = candle.UseOpenPriceInsteadOfClose ? Math.min(candle.Open, close) : candle.ShadowLow;
            a.add(new CandleEntry(x, high, low, candle.Open, close));
            // A NaN or 0 EMA adds no point for this candle.
            if (!Float.isNaN(candle.Ema1) && candle.Ema1 != 0)
                b.add(new Entry(x, candle.Ema1));
            if (!Float.isNaN(candle.Ema2) && candle.Ema2 != 0)
                c.add(new Entry(x, candle.Ema2));
        }
        // Candles with a POC of 0 add none of the three value-area points.
        if (label.equals(PocDataSetLabel) && candle.POC != 0) {
            a.add(new Entry(x, candle.VAH));
            b.add(new Entry(x, candle.POC));
            c.add(new Entry(x, candle.VAL));
        }
    }

    private void DrawGraph() {
        try {
            // Exceptions are swallowed so that a failed draw never stops the refresh loop or a
            // replay step.
            DrawGraphData();
        } catch (Exception ex) {
            // The candles are changed by the view model's threads meanwhile: the next refresh draws them.
        }
    }

    private void DrawGraphData() {
        if (views == null || GraphSymbol == null)
            return;
        TradeGraph tradeGraph = graphViewModel.CurrentTradeGraph;
        if (tradeGraph == null || GraphViewModel.RatesRequestInProgress != null || !tradeGraph.Symbol.equals(GraphSymbol) || !tradeGraph.Timeframe.equals(graphTimeframe))
            return;

        // ApplyReplay runs before the candles are copied, so the visibility and overrides it sets
        // are what this draw reads.
        ClosedOperationLog replayLog = GraphMode.equals("CLOSED") ? ApplyReplay() : null;
        List<TradeGraphCandle> graphCandles = new ArrayList<>(tradeGraph.TradeGraphCandles);
        if (graphCandles.size() == 0)
            return;

        UserAuthorization auth = getMainActivity().UserAuthorization;
        TradeGraphChart chart = views.tradeChart;

        List<CandleEntry> candleEntries = new ArrayList<>();
        List<Entry> ema1Entries = new ArrayList<>();
        List<Entry> ema2Entries = new ArrayList<>();
        // The index is reset before each pass, so the entries start at x 0 and stay aligned with
        // the candles.
        GraphDataCandleIndex = 0;
        graphCandles.forEach(new GraphDataCandleConsumer(this, CandlesDataSetLabel, candleEntries, ema1Entries, ema2Entries));
        // Highlight x values are indexes into this leading run of candles, so they match the
        // candle entries while hidden candles are only at the tail, which is how the replay leaves
        // them.
        List<TradeGraphCandle> visibleCandles = graphCandles.subList(0, candleEntries.size());
        // The last candle's x. With 120 entries it is 119, and every horizontal line spans x 0 to
        // 119.
        float lastX = candleEntries.size() - 1;

        CandleDataSet candleDataSet = new CandleDataSet(candleEntries, CandlesDataSetLabel);
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        candleDataSet.setIncreasingColor(GetColor(R.color.buy_color));
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setDecreasingColor(GetColor(R.color.sell_color));
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setNeutralColor(GetColor(R.color.text_color));
        candleDataSet.setShadowColorSameAsCandle(true);
        candleDataSet.setDrawValues(false);

        LineData lineData = new LineData();
        if (auth.GraphEmaVisible) {
            AddLine(lineData, ema1Entries, "EMA1", R.color.link_color);
            AddLine(lineData, ema2Entries, "EMA2", R.color.title_color);
        }
        if (auth.GraphPocVisible) {
            List<Entry> vahEntries = new ArrayList<>();
            List<Entry> pocEntries = new ArrayList<>();
            List<Entry> valEntries = new ArrayList<>();
            GraphDataCandleIndex = 0;
            graphCandles.forEach(new GraphDataCandleConsumer(this, PocDataSetLabel, vahEntries, pocEntries, valEntries));
            AddLine(lineData, vahEntries, "VAH", R.color.text_disabled_color);
            AddLine(lineData, pocEntries, PocDataSetLabel, R.color.selected_color);
            AddLine(lineData, valEntries, "VAL", R.color.text_disabled_color);
        }
        if (auth.GraphResistenceSupportVisible) {
            int i = 0;
            // The lists are copied before iterating, and a running number keeps each line's label
            // unique.
            for (Resistence resistence : new ArrayList<>(tradeGraph.Resistences))
                AddHorizontalLine(lineData, resistence.Value, lastX, "RESISTENCE_" + i++, R.color.sell_color);
            i = 0;
            for (Support support : new ArrayList<>(tradeGraph.Supports))
                AddHorizontalLine(lineData, support.Value, lastX, "SUPPORT_" + i++, R.color.buy_color);
        }

        GraphHighlights = new ArrayList<>();
        Operation operation = GetGraphOperation();
        if (operation != null) {
            // The open operation's open, stop loss and take profit lines; AddHorizontalLine skips
            // any value that is null or 0.
            AddHorizontalLine(lineData, operation.PriceOpen, lastX, "OPENPRICE", R.color.text_color);
            AddHorizontalLine(lineData, operation.StopLoss, lastX, "STOPLOSS", R.color.loss_color);
            AddHorizontalLine(lineData, operation.TakeProfit, lastX, "TAKEPROFIT", R.color.profit_color);
            AddOpenHighlight(visibleCandles, operation.OpenPositionDateUTC, operation.PriceOpen, operation.PositionType);
        }
        if (replayLog != null) {
            AddHorizontalLine(lineData, replayLog.OpenPrice, lastX, "OPENPRICE", R.color.text_color);
            AddHorizontalLine(lineData, replayLog.StopLoss, lastX, "STOPLOSS", R.color.loss_color);
            AddHorizontalLine(lineData, replayLog.TakeProfit, lastX, "TAKEPROFIT", R.color.profit_color);
            // The open marker always comes from the first log, which is the earliest action, while
            // the lines come from the log chosen by ApplyReplay.
            ClosedOperationLog openLog = GraphClosedOperationLogs.get(0);
            AddOpenHighlight(visibleCandles, openLog.ActionTimeUTC, openLog.OpenPrice, openLog.PositionType);
        }
        GraphViewModel.OpenSuggestions suggestions = OpenOperationSuggestions;
        // The suggested stop loss and take profit are previewed only while the open panel is
        // showing.
        if (suggestions != null && views.openOperationLayout.getVisibility() == View.VISIBLE) {
            AddHorizontalLine(lineData, suggestions.StopLoss, lastX, "STOPLOSS", R.color.loss_color);
            AddHorizontalLine(lineData, suggestions.TakeProfit, lastX, "TAKEPROFIT", R.color.profit_color);
        }
        // A null operation is allowed here; GetGraphPositionType then falls back to the panel or
        // symbol trend.
        AddCandleHighlights(visibleCandles, GetGraphPositionType(operation));

        CombinedData combinedData = new CombinedData();
        combinedData.setData(new CandleData(candleDataSet));
        combinedData.setData(lineData);
        chart.setData(combinedData);
        chart.highlightValues(GraphHighlights.toArray(new Highlight[0]));

        if (!GraphFirstDrawExecuted) {
            // About 80 candles on screen, the newest at the right edge; zooming out stays free.
            GraphFirstDrawExecuted = true;
            chart.fitScreen();
            // Capping the range at 80 forces the zoom, moving to lastX minus 79 puts the newest
            // candle at the right edge, and raising the cap to every candle lets the user zoom
            // out. With lastX 199, the view shows 120 to 199 and the cap becomes 200.
            chart.setVisibleXRangeMaximum(80f);
            chart.moveViewToX(Math.max(0f, lastX - 79f));
            chart.setVisibleXRangeMaximum(Math.max(lastX + 1, 80f));
        }
        chart.invalidate();

        SetHeaderProfit(operation);
        // Close shows only with an operation, and open only in OPEN mode without one; both hide
        // while the open panel is showing.
        views.buttonCloseOperationFromGraph.setVisibility(operation != null && views.openOperationLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        views.buttonOpenOperationFromGraph.setVisibility(operation == null && GraphMode.equals("OPEN") && views.openOperationLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        // Load-more appears in OPEN mode once the leftmost candle, x 0 or 1, is in view.
        views.loadMoreCandlesLayout.setVisibility(GraphMode.equals("OPEN") && chart.getLowestVisibleX() <= 1 ? View.VISIBLE : View.GONE);

        if (!GraphLoadedNotified) {
            GraphLoadedNotified = true;
            // The hand hint and the parent's OnGraphLoaded fire once per data set; a tap on the
            // chart hides the hint.
            views.handOnGraphLinearLayout.setVisibility(View.VISIBLE);
            if (graphFragmentEventListener != null)
                graphFragmentEventListener.OnGraphLoaded();
        }
    }

    private int GetColor(int colorResId) {
        // requireContext throws when the fragment is detached; DrawGraph catches that for drawing
        // calls.
        return ContextCompat.getColor(requireContext(), colorResId);
    }

    private void AddLine(LineData lineData, List<Entry> entries, String label, int colorResId) {
        // An empty list adds no data set. Highlighting is off on lines so that taps and markers
        // stay on the candle data.
        if (entries.size() == 0)
            return;
        LineDataSet lineDataSet = new LineDataSet(entries, label);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setColor(GetColor(colorResId));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(false);
        lineData.addDataSet(lineDataSet);
    }

    private void AddHorizontalLine(LineData lineData, Double value, float lastX, String label, int colorResId) {
        // Null and 0 both mean the level is unset; otherwise a two-point line is drawn from x 0 to
        // lastX.
        if (value == null || value == 0)
            return;
        AddLine(lineData, new ArrayList<>(Arrays.asList(new Entry(0, value.floatValue()), new Entry(lastX, value.floatValue()))), label, colorResId);
    }

    private void AddOpenHighlight(List<TradeGraphCandle> visibleCandles, Date openDateTimeUTC, Double openPrice, String positionType) {
        if (openDateTimeUTC == null || openPrice == null)
            return;
        TradeGraphCandle openCandle = graphViewModel.GetCandleAtDate(openDateTimeUTC);
        // Marks the open only when the candle at that date is among the visible ones. During a
        // replay that stops before the opening action, no marker is drawn.
        int x = visibleCandles.indexOf(openCandle);
        if (x >= 0)
            GraphHighlights.add(new TradeGraphHighlight(x, openCandle.ShadowHigh, 0, positionType, openPrice.floatValue(), CandlesDataSetLabel, TradeGraphHighlight.Type.Open, null));
    }

    /**
     * The markers on the candles: fractals, pattern titles, automated signals, alerts and macro events.
     */
    private void AddCandleHighlights(List<TradeGraphCandle> visibleCandles, String positionType) {
        UserAuthorization auth = getMainActivity().UserAuthorization;
        boolean macroVisible = IsMacroVisible();

        // The loop index is the candle's x, so every marker added here lines up with its candle
        // entry.
        for (int x = 0; x < visibleCandles.size(); x++) {
            TradeGraphCandle candle = visibleCandles.get(x);
            float high = candle.ShadowHigh;
            float low = candle.ShadowLow;

            if (auth.GraphFractalVisible) {
                for (PatternFractal fractal : candle.PatternFractals) {
                    // Up fractals are marked at the shadow high and down fractals at the shadow
                    // low.
                    if (fractal.CandleType == PatternFractal.CandleTypeEnum.FirstFractalUp || fractal.CandleType == PatternFractal.CandleTypeEnum.SecondFractalUp)
                        GraphHighlights.add(new TradeGraphHighlight(x, high, 0, positionType, high, CandlesDataSetLabel, TradeGraphHighlight.Type.FractalUp, null));
                    if (fractal.CandleType == PatternFractal.CandleTypeEnum.FirstFractalDown || fractal.CandleType == PatternFractal.CandleTypeEnum.SecondFractalDown)
                        GraphHighlights.add(new TradeGraphHighlight(x, low, 0, positionType, low, CandlesDataSetLabel, TradeGraphHighlight.Type.FractalDown, null));
                }
            }

            if (auth.GraphPatternVisible) {
                List<String> titles = new ArrayList<>();
                // All pattern names found on one candle are joined into a single marker title with
                // " - ".
                if (candle.PatternTestaSpalles.stream().anyMatch(p -> p.CandleType == PatternTestaSpalle.CandleTypeEnum.OpenCandle))
                    titles.add("TESTA E SPALLE");
                if (candle.PatternEnfulfings.stream().anyMatch(p -> p.CandleType == PatternEngulfing.CandleTypeEnum.OpenCandle))
                    titles.add("ENGULFING");
                if (candle.PatternFractals.stream().anyMatch(p -> p.CandleType == PatternFractal.CandleTypeEnum.OpenCandle))
                    titles.add("FRACTAL");
                if (titles.size() > 0)
                    GraphHighlights.add(new TradeGraphHighlight(x, high, 0, positionType, high, CandlesDataSetLabel, TradeGraphHighlight.Type.PatternTitle, String.join(" - ", titles)));
            }

            if (candle.AutomatedSignals.size() > 0) {
                // Only the latest signal on the candle is marked, and the marker uses the signal's
                // own side rather than the panel's.
                AutomatedSignalGeneric automatedSignal = candle.AutomatedSignals.get(candle.AutomatedSignals.size() - 1);
                GraphHighlights.add(new TradeGraphHighlight(x, high, 0, automatedSignal.PositionType, high, CandlesDataSetLabel, TradeGraphHighlight.Type.AutomatedSignalTitle, automatedSignal.AutomatedSignalName));
            }

            if (auth.GraphAlertVisible) {
                List<String> titles = new ArrayList<>();
                // Alert descriptions are joined with line breaks; OnCandleSelected shows this text
                // in the tooltip.
                candle.AlertGenerics.forEach(a -> titles.add(AlertGeneric.GetAlertTypeDescription(a.AlertType)));
                candle.AlertEngulfings.stream().filter(a -> a.CandleType == AlertEngulfing.CandleTypeEnum.AlertCandle).forEach(a -> titles.add(AlertEngulfing.GetAlertTypeDescription(a.AlertType)));
                candle.AlertTestaSpalles.stream().filter(a -> a.CandleType == AlertTestaSpalle.CandleTypeEnum.AlertCandle).forEach(a -> titles.add(AlertTestaSpalle.GetAlertTypeDescription(a.AlertType)));
                if (titles.size() > 0)
                    GraphHighlights.add(new TradeGraphHighlight(x, high, 0, positionType, high, CandlesDataSetLabel, TradeGraphHighlight.Type.AlertTitle, String.join("\n", titles)));
            }

            if (macroVisible) {
                // A candle gets up to two macro markers: one for events before it and one for
                // events after it, split by IsAfterCandle.
                for (boolean isAfterCandle : new boolean[]{false, true}) {
                    List<TradeGraphCandleMacroInfo> macroInfos = new ArrayList<>(candle.TradeGraphCandleMacroInfos).stream().filter(m -> m.IsAfterCandle == isAfterCandle).collect(Collectors.toList());
                    if (macroInfos.size() == 0)
                        continue;
                    TradeGraphHighlight macroHighlight = new TradeGraphHighlight(x, high, 0, positionType, high, CandlesDataSetLabel, TradeGraphHighlight.Type.Macro, null);
                    // The marker time comes from the first info in its group, and OpenMacroPanel
                    // filters the macro view by it.
                    macroHighlight.MacroTimeUTC = macroInfos.get(0).MacroTimeUTC;
                    macroHighlight.IsAfterLastCandle = isAfterCandle;
                    macroInfos.forEach(m -> {
                        MacroEventGroup macroEventGroup = new MacroEventGroup(m.MacroCountryCode);
                        macroEventGroup.CalendarCountryEventValueId = m.MacroCalendarCountryEventValueId;
                        macroHighlight.MacroEventGroups.add(macroEventGroup);
                    });
                    GraphHighlights.add(macroHighlight);
                }
            }
        }
    }

    /**
     * The operation's profit in the header, on a profit or loss background.
     */
    private void SetHeaderProfit(Operation operation) {
        // The profit label hides when there is no operation or no profit value.
        if (operation == null || operation.ProfitEur == null) {
            views.profitEurTextViewTradeGraphPanel.setVisibility(View.GONE);
            return;
        }
        // Locale.ITALY puts a comma in the decimal, so 12.5 shows as "12,50 €"; a profit of
        // exactly 0 takes the profit color.
        views.profitEurTextViewTradeGraphPanel.setText(String.format(Locale.ITALY, "%.2f €", operation.ProfitEur));
        views.profitEurTextViewTradeGraphPanel.setTextColor(GetColor(operation.ProfitEur >= 0 ? R.color.profit_color : R.color.loss_color));
        views.profitEurTextViewTradeGraphPanel.setVisibility(View.VISIBLE);
    }

    // endregion
}
