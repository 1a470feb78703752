/*
 * Draws a macro event's history as lines over a symbol's daily candles, adds a 5-minute focus
 * chart around the event, and lets the user add or remove other events on the graph or switch the
 * symbol under it. SetupGraphFragment stores the event, works out the date range and asks the view
 * model for the event history and, through ExecuteRatesRequest, for the daily candles. The
 * LiveData observers set in onCreateView redraw the main chart whenever the macro graph or the
 * daily candles change. The first non-empty daily-candle answer after each rates request triggers
 * the single focus request, guarded by FocusRequested. SelectCountryItem and SelectEventItem are
 * public entry points that drive the add-event panel and set SelectedEventItem, which the
 * add/remove button acts on.
 */
package com.zenrelor.ui.macro;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentMacroGraphBinding;
import com.zenrelor.entities.MacroCalendarCountryEventFilterItem;
import com.zenrelor.entities.MacroCalendarCountryFilterItem;
import com.zenrelor.entities.MacroGraph;
import com.zenrelor.entities.MacroGraphPoint;
import com.zenrelor.entities.MacroGraphSeries;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradeGraphChart;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * History graph of one macro event, shown inside MacroFragment. The main chart holds the event's
 * actual and forecast values of the last year (one x per day) over the daily candles of the
 * symbol; the focus chart holds the 5-minute candles around the event. Other events can be added
 * to, and removed from, the main chart through the country and event suggestion lists.
 */
public class MacroGraphFragment extends Fragment {

    /**
     * Set in onCreateView and nulled when the view goes away; every click handler and observer
     * checks it, often through a local copy, before touching any view.
     */
    private FragmentMacroGraphBinding binding;
    private MacroGraphViewModel macroGraphViewModel;
    private OnMacroGraphFragmentEventListener macroGraphFragmentEventListener;
    /**
     * Cached cast of the host activity, filled on the first getMainActivity call and reused
     * afterwards.
     */
    private MainActivity singletoMainActivity = null;
    /**
     * Colour by the series' position in the graph's list, cycling: the sixth series (index 5)
     * takes 5 % 5 = 0, yellow again.
     */
    private static final int[] SeriesColors = {Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLUE};

    /**
     * Identifies the opened event's series, which SetMacroGraphTooltip looks up by this id.
     */
    private Integer CalendarCountryEventId;
    /**
     * The release to show in the tooltip; when null or not found, the tooltip falls back to the
     * latest release.
     */
    private Integer CalendarCountryEventValueId;
    private String MacroName;
    private String Symbol;
    /**
     * Time of the opened event; it centres the focus window, and the add-event and switch-symbol
     * buttons do nothing while it is null.
     */
    private Date EventDate;
    /**
     * Start of the graph range and x = 0 of the daily candles; null until SetupGraphFragment runs,
     * and the candles are not drawn until then.
     */
    private Date GraphBeginDate;
    private Date GraphEndDate;
    /**
     * Broker symbol and account data taken by ExecuteRatesRequest, kept so the later focus request
     * uses the same account and symbol.
     */
    private String TradingAccountSymbol;
    private String BrokerName;
    private String AccountNumber;
    /**
     * True once the focus request was sent for the current daily candles; ExecuteRatesRequest
     * resets it so each new symbol gets its own focus request.
     */
    private boolean FocusRequested;
    /**
     * The event picked in the suggestion list; the add/remove button acts on it and does nothing
     * while it is null.
     */
    private MacroCalendarCountryEventFilterItem SelectedEventItem;

    /**
     * Lets MacroFragment react to the close button; the fragment does not remove itself.
     */
    public interface OnMacroGraphFragmentEventListener {
        void OnMacroGraphClosed();
    }

    /**
     * The cast result is cached only when it is non-null, so a call made before the fragment is
     * attached returns null and the next call tries again.
     */
    private MainActivity getMainActivity(){
        if (this.singletoMainActivity == null){
            this.singletoMainActivity = (MainActivity)getActivity();
        }
        return this.singletoMainActivity;
    }

    /**
     * Without a listener the close button does nothing.
     */
    public void SetMacroGraphFragmentEventListener(OnMacroGraphFragmentEventListener listener){
        macroGraphFragmentEventListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMacroGraphBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Scoped to this fragment, so the view model and its LiveData outlive a view rebuild but
        // not the fragment.
        macroGraphViewModel = new ViewModelProvider(this).get(MacroGraphViewModel.class);

        // Both charts get the same bare layout: no description and no x labels, since x here is a
        // day index or a candle index rather than a time.
        SetChartLayout(binding.macroGraphChart);
        SetChartLayout(binding.macroTradeGraphChartFocus);
        // The observers are bound to the view lifecycle owner, so they must be registered here,
        // after the view exists, and they stop when the view is destroyed.
        SetGraphObservers();
        SetCloseBehaviour();
        SetAddMacroPanelBehaviour();
        SetAddCrossPanelBehaviour();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket exists only once a graph was opened.
        try {
            macroGraphViewModel.DestroyGraphSocket();
        } catch (Exception ex) {
        }
        binding = null;
    }

    /**
     * Called by MacroFragment with the tapped macro's event id, event value id, unit of measure,
     * country code, the symbol (null outside Cross), the event name and its time (MacroAdapter's
     * OpenMacroGraph call).
     */
    public void SetupGraphFragment(Integer calendarCountryEventId, Integer calendarCountryEventValueId, String unitOfMeasure, String countryCode, String symbol, String macroName, Date eventDate) {
        // A call that arrives before the view exists or after it is gone is dropped entirely, and
        // no event state is stored.
        if (binding == null)
            return;

        CalendarCountryEventId = calendarCountryEventId;
        CalendarCountryEventValueId = calendarCountryEventValueId;
        MacroName = macroName;
        Symbol = symbol;
        EventDate = eventDate;
        // The same range the view model asks the event history for, so candles and values share x.
        Date refDate = DateUtils.GetLocalMidnightInUtcFromUtcDate(eventDate);
        // The range runs from the first day of the month one year before refDate to one day after
        // refDate, so it covers roughly thirteen months of daily x positions.
        GraphBeginDate = DateUtils.GetDateFirstDayOfMonth(DateUtils.AddYearsToDateTime(refDate, -1));
        GraphEndDate = DateUtils.AddDaysToDateTime(refDate, 1);

        // The socket must be created before the requests below; onDestroy closes it.
        macroGraphViewModel.CreateGraphSocket(getMainActivity().UserAuthorization, getMainActivity().webPubSubMessageMgr);
        // Clears the series of a previously opened event so that none of them stays on the new
        // graph.
        macroGraphViewModel.ClearCurrentMacroGraph();
        binding.macroGraphTooltipTextView.setVisibility(View.GONE);
        binding.macroTradeGraphChartFocusLinearLayout.setVisibility(View.GONE);
        ShowAddPanel(binding.macroGraphAddMacroLayout, false);
        ShowAddPanel(binding.macroGraphAddCrossLayout, false);
        SetTitle();

        // The opened event is the first series; its release id is passed so the view model can
        // mark that release.
        macroGraphViewModel.SetMacroGraphCalendarEventAnalysis(calendarCountryEventId, calendarCountryEventValueId, unitOfMeasure, countryCode, macroName, eventDate, HttpUtils.RetryCount, 0);
        // With a null symbol this only clears the candles, leaving a graph of macro lines alone.
        ExecuteRatesRequest();
    }

    public void SelectCountryItem(Integer calendarCountryId) {
        FragmentMacroGraphBinding localBinding = binding;
        if (localBinding == null)
            return;

        List<MacroCalendarCountryFilterItem> countries = macroGraphViewModel.MacroCalendarCountryFilterItems.getValue();
        List<MacroCalendarCountryEventFilterItem> events = macroGraphViewModel.MacroCalendarCountryEventFilterItems.getValue();
        // An unloaded list or an unknown id leaves the country box empty.
        Optional<MacroCalendarCountryFilterItem> country = countries == null ? Optional.empty() : countries.stream().filter(p -> p.CalendarCountryId.equals(calendarCountryId)).findFirst();
        // The false argument stops AutoCompleteTextView from filtering and reopening the drop-down
        // for the text set here.
        localBinding.addMacroCountryTextView.setText(country.isPresent() ? country.get().CalendarCountryName : "", false);
        localBinding.addMacroCountryTextView.dismissDropDown();

        // The event list is narrowed to the chosen country and offered at once.
        SelectedEventItem = null;
        // With the selection cleared, the button falls back to the add label.
        SetAddMacroButtonText();
        // No loaded events yields an empty adapter, so the drop-down opens with nothing in it.
        List<MacroCalendarCountryEventFilterItem> countryEvents = events == null ? new ArrayList<>() : events.stream().filter(p -> p.CalendarCountryId.equals(calendarCountryId)).collect(Collectors.toList());
        localBinding.addMacroCountryEventTextView.setText("", false);
        localBinding.addMacroCountryEventTextView.setAdapter(new MacroCalendarCountryEventAdapter(getContext(), R.layout.macro_graph_add_macro_event_item_suggestion, countryEvents, macroGraphViewModel, MacroGraphFragment.this, localBinding.addMacroCountryEventTextView, getMainActivity().UserAuthorization));
        localBinding.addMacroCountryEventTextView.showDropDown();
    }

    public void SelectEventItem(Integer calendarCountryEventId) {
        FragmentMacroGraphBinding localBinding = binding;
        if (localBinding == null)
            return;

        // The adapter holds copies with wrapped names, so the item is taken from the view model.
        List<MacroCalendarCountryEventFilterItem> events = macroGraphViewModel.MacroCalendarCountryEventFilterItems.getValue();
        // When the events are not loaded yet, the tap is ignored and the previous selection stays.
        if (events == null)
            return;
        // An id missing from the list clears the selection and empties the box.
        SelectedEventItem = events.stream().filter(p -> p.CalendarCountryEventId.equals(calendarCountryEventId)).findFirst().orElse(null);
        localBinding.addMacroCountryEventTextView.setText(SelectedEventItem == null ? "" : SelectedEventItem.CalendarCountryEventName, false);
        localBinding.addMacroCountryEventTextView.dismissDropDown();
        SetAddMacroButtonText();
    }

    private void SetCloseBehaviour() {
        binding.closeMacroGraphLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only tells the listener; hiding or removing the fragment is
                // left to it.
                if (macroGraphFragmentEventListener != null)
                    macroGraphFragmentEventListener.OnMacroGraphClosed();
            }
        });

        binding.closeMacroTradeGraphChartFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding != null)
                    binding.macroTradeGraphChartFocusLinearLayout.setVisibility(View.GONE);
            }
        });
    }

    private void SetAddMacroPanelBehaviour() {
        binding.addMacroCountryEventImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null)
                    return;
                // Each list is loaded only on the first opening; isInitialized stays false until
                // the view model has set a value.
                if (!macroGraphViewModel.MacroCalendarCountryFilterItems.isInitialized())
                    macroGraphViewModel.SetMacroCalendarCountryFilterItems(HttpUtils.RetryCount, 0);
                if (!macroGraphViewModel.MacroCalendarCountryEventFilterItems.isInitialized())
                    macroGraphViewModel.SetMacroCalendarCountryEventFilterItems(HttpUtils.RetryCount, 0);
                // Refreshes the label, since the selected event may have been added or removed
                // since the panel was last shown.
                SetAddMacroButtonText();
                ShowAddPanel(binding.macroGraphAddMacroLayout, true);
            }
        });

        binding.closeMacroGraphAddMacroPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding != null)
                    ShowAddPanel(binding.macroGraphAddMacroLayout, false);
            }
        });

        // The button adds the chosen event to the graph, or removes it when it is already there.
        binding.macroGraphAddMacroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once, so the check and the request below use the same item.
                MacroCalendarCountryEventFilterItem item = SelectedEventItem;
                if (binding == null || item == null || EventDate == null)
                    return;
                // A second tap on the same event therefore removes it; the label set in
                // SetAddMacroButtonText shows which action will run.
                if (IsMacroSeriesOnGraph(item.CalendarCountryEventId))
                    macroGraphViewModel.RemoveMacroSeries(item.CalendarCountryEventId);
                else
                    macroGraphViewModel.SetMacroGraphCalendarEventAnalysis(item.CalendarCountryEventId, null, item.UnitOfMeasure, item.CountryCode, item.CalendarCountryEventName, EventDate, HttpUtils.RetryCount, 0);
                // The graph updates later through the CurrentMacroGraph observer once the view
                // model posts the new series.
                ShowAddPanel(binding.macroGraphAddMacroLayout, false);
            }
        });
    }

    private void SetAddCrossPanelBehaviour() {
        binding.addCrossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null)
                    return;
                // The symbols come from the activity's list on every opening, so the spinner
                // always reflects the current account symbols.
                List<String> symbols = getMainActivity().TradingAccountSymbols.stream().map(p -> p.Symbol).collect(Collectors.toList());
                ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(getContext(), R.layout.cross_filter_item_layout, symbols);
                symbolAdapter.setDropDownViewResource(R.layout.cross_filter_item_layout);
                binding.addCrossSpinner.setAdapter(symbolAdapter);
                // Preselects the current symbol; when it is not in the list, the spinner keeps its
                // first item.
                if (symbols.contains(Symbol))
                    binding.addCrossSpinner.setSelection(symbols.indexOf(Symbol));
                ShowAddPanel(binding.macroGraphAddCrossLayout, true);
            }
        });

        binding.closeMacroGraphAddCrossPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding != null)
                    ShowAddPanel(binding.macroGraphAddCrossLayout, false);
            }
        });

        // The chosen symbol replaces the candles under the macro values.
        binding.macroGraphAddCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null || binding.addCrossSpinner.getSelectedItem() == null || EventDate == null)
                    return;
                // Symbol is replaced before SetTitle and ExecuteRatesRequest, which both read it.
                Symbol = binding.addCrossSpinner.getSelectedItem().toString();
                ShowAddPanel(binding.macroGraphAddCrossLayout, false);
                // The focus panel showed the old symbol, so it is hidden until the new focus
                // candles arrive.
                binding.macroTradeGraphChartFocusLinearLayout.setVisibility(View.GONE);
                SetTitle();
                ExecuteRatesRequest();
            }
        });
    }

    private void SetGraphObservers() {
        macroGraphViewModel.CurrentMacroGraph.observe(getViewLifecycleOwner(), macroGraph -> {
            if (binding == null)
                return;
            SetMacroGraphChart();
            // Redraws the tooltip from the graph just posted; the observer assumes the posted
            // value is not null.
            SetMacroGraphTooltip(macroGraph);
        });

        macroGraphViewModel.CurrentTradeGraph.observe(getViewLifecycleOwner(), tradeGraph -> {
            if (binding == null)
                return;
            SetMacroGraphChart();
            // The focus request waits for the daily candles: both requests share the view model's
            // response queue, which each new request empties.
            if (!FocusRequested && EventDate != null && tradeGraph.TradeGraphCandles.size() > 0) {
                FocusRequested = true;
                // The window spans two hours on each side of the event (2 × 60 × 60 × 1000 =
                // 7,200,000 ms), so timeframe "5" returns up to 48 five-minute candles.
                macroGraphViewModel.ExecuteRatesRequestFocus(Symbol, TradingAccountSymbol, BrokerName, AccountNumber, "5", new Date(EventDate.getTime() - 2 * 60 * 60 * 1000L), new Date(EventDate.getTime() + 2 * 60 * 60 * 1000L), getMainActivity().UserAuthorization);
            }
        });

        macroGraphViewModel.CurrentTradeGraphFocus.observe(getViewLifecycleOwner(), tradeGraph -> {
            FragmentMacroGraphBinding localBinding = binding;
            if (localBinding == null)
                return;
            // The x position is the candle's index, so gaps in trading leave no holes in the focus
            // chart.
            List<CandleEntry> candleEntries = new ArrayList<>();
            for (TradeGraphCandle candle : tradeGraph.TradeGraphCandles)
                candleEntries.add(new CandleEntry(candleEntries.size(), candle.ShadowHigh, candle.ShadowLow, candle.Open, candle.Close));
            CombinedData combinedData = new CombinedData();
            combinedData.setData(new CandleData(GetCandleDataSet(candleEntries, tradeGraph.Symbol)));
            localBinding.macroTradeGraphChartFocus.setData(combinedData);
            localBinding.macroTradeGraphChartFocus.invalidate();
            // The title shows the opened event's time, not the time of the first candle.
            localBinding.macroTradeGraphChartFocusMoveTitleTextView.setText(tradeGraph.Symbol + " 5M " + DateUtils.FormatDateTime(EventDate, "dd/MM/yyyy HH:mm"));
            // An event still to come has no candles after it yet: the panel then stays closed.
            localBinding.macroTradeGraphChartFocusLinearLayout.setVisibility(candleEntries.size() > 0 ? View.VISIBLE : View.GONE);
        });

        macroGraphViewModel.MacroCalendarCountryFilterItems.observe(getViewLifecycleOwner(), countries -> {
            FragmentMacroGraphBinding localBinding = binding;
            if (localBinding == null)
                return;
            // Rebuilt on each new country list; the adapter receives this fragment and the view
            // model.
            localBinding.addMacroCountryTextView.setAdapter(new MacroCalendarCountryAdapter(getContext(), R.layout.macro_graph_add_macro_country_item_suggestion, countries, macroGraphViewModel, MacroGraphFragment.this, getMainActivity().UserAuthorization));
        });
    }

    /**
     * Asks for the daily candles of Symbol over the graph range; without a symbol only the old
     * candles are cleared.
     */
    private void ExecuteRatesRequest() {
        // Both candle sets are cleared first, so candles of the old symbol never stay under the
        // new one.
        macroGraphViewModel.ClearCurrentTradeGraph();
        macroGraphViewModel.ClearCurrentTradeGraphFocus();
        // Lets the next non-empty daily answer send the focus request again.
        FocusRequested = false;
        // Redraws at once, so the old candles vanish before the new answer arrives.
        SetMacroGraphChart();
        if (Symbol == null)
            return;

        Optional<TradingAccount> tradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected == true).findFirst();
        Optional<TradingAccountSymbol> tradingAccountSymbol = getMainActivity().TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(Symbol)).findFirst();
        // Without a selected account, or with a symbol the account does not list, nothing is
        // requested and the graph keeps only its macro lines.
        if (!tradingAccount.isPresent() || !tradingAccountSymbol.isPresent())
            return;
        TradingAccountSymbol = tradingAccountSymbol.get().TradingAccountSymbol;
        BrokerName = tradingAccount.get().BrokerName;
        AccountNumber = tradingAccount.get().AccountNumber;
        // The view model's second and fifth parameters fill the broker symbol and the timeframe
        // of the request (RatesRequest and the COPYRATES fields), whatever their names say.
        macroGraphViewModel.ExecuteRatesRequest(Symbol, TradingAccountSymbol, BrokerName, AccountNumber, "D", GraphBeginDate, GraphEndDate, getMainActivity().UserAuthorization);
    }

    private void SetMacroGraphChart() {
        FragmentMacroGraphBinding localBinding = binding;
        if (localBinding == null)
            return;

        CombinedData combinedData = new CombinedData();
        TradeGraph tradeGraph = macroGraphViewModel.CurrentTradeGraph.getValue();
        // GraphBeginDate is null until SetupGraphFragment runs; the candles are skipped until
        // then.
        if (tradeGraph != null && GraphBeginDate != null) {
            // A daily candle sits on the x of its day, counted from the first day of the range.
            List<CandleEntry> candleEntries = new ArrayList<>();
            for (TradeGraphCandle candle : tradeGraph.TradeGraphCandles.stream().collect(Collectors.toList()))
                candleEntries.add(new CandleEntry(Math.round((candle.StartCandleDateTimeUTC.getTime() - GraphBeginDate.getTime()) / (24 * 60 * 60 * 1000f)), candle.ShadowHigh, candle.ShadowLow, candle.Open, candle.Close));
            combinedData.setData(new CandleData(GetCandleDataSet(candleEntries, tradeGraph.Symbol)));
        }

        // Each series has one point per day: its actual values make a thick line, its forecasts a
        // thin one, both on the right axis.
        LineData lineData = new LineData();
        MacroGraph macroGraph = macroGraphViewModel.CurrentMacroGraph.getValue();
        // A null graph draws no lines, while the candles still show.
        List<MacroGraphSeries> macroSeries = macroGraph == null ? new ArrayList<>() : macroGraph.MacroSeries.stream().collect(Collectors.toList());
        for (int s = 0; s < macroSeries.size(); s++) {
            MacroGraphSeries series = macroSeries.get(s);
            List<Entry> actualEntries = new ArrayList<>();
            List<Entry> forecastEntries = new ArrayList<>();
            // The x position is the point's index, so the lines sit over the right candles only
            // when point i is day i of the same range.
            for (int i = 0; i < series.Points.size(); i++) {
                if (series.Points.get(i).ActualValue != null)
                    actualEntries.add(new Entry(i, series.Points.get(i).ActualValue.floatValue()));
                if (series.Points.get(i).ForecastValue != null)
                    forecastEntries.add(new Entry(i, series.Points.get(i).ForecastValue.floatValue()));
            }
            int color = SeriesColors[s % SeriesColors.length];
            // Empty sets are skipped, so an event that only has forecasts gets only the thin line.
            if (actualEntries.size() > 0)
                lineData.addDataSet(GetMacroLineDataSet(actualEntries, series.CountryCode + " " + series.MacroName, color, 2f));
            if (forecastEntries.size() > 0)
                lineData.addDataSet(GetMacroLineDataSet(forecastEntries, series.CountryCode + " " + series.MacroName + " PREVISIONE", color, 1f));
        }
        // The line data is always set, even with no series, so removed series vanish from the
        // chart.
        combinedData.setData(lineData);

        localBinding.macroGraphChart.setData(combinedData);
        localBinding.macroGraphChart.invalidate();
    }

    /**
     * Shows the chosen release of the opened event: its actual and forecast values and the actual
     * value of the release before it.
     */
    private void SetMacroGraphTooltip(MacroGraph macroGraph) {
        // Objects.equals matches a null id as well, without throwing.
        Optional<MacroGraphSeries> series = macroGraph.MacroSeries.stream().filter(p -> Objects.equals(p.CalendarCountryEventId, CalendarCountryEventId)).findFirst();
        // Hidden first, so it stays hidden when the series or its releases are missing.
        binding.macroGraphTooltipTextView.setVisibility(View.GONE);
        if (!series.isPresent())
            return;
        // Only days with a value count as releases, so the "previous" entry is the release before,
        // not the day before.
        List<MacroGraphPoint> releases = series.get().Points.stream().filter(p -> p.ActualValue != null || p.ForecastValue != null).collect(Collectors.toList());
        // Defaults to the latest release: with 3 releases and no match, index = 2 and the previous
        // value comes from index 1.
        int index = releases.size() - 1;
        for (int i = 0; i < releases.size(); i++) {
            if (CalendarCountryEventValueId != null && CalendarCountryEventValueId.equals(releases.get(i).CalendarCountryEventValueId))
                index = i;
        }
        // Reached only when the series has no releases, since index is then -1.
        if (index < 0)
            return;
        String unitOfMeasure = series.get().UnitOfMeasure;
        binding.macroGraphTooltipTextView.setText("ATTUALE: " + GetValueText(releases.get(index).ActualValue, unitOfMeasure)
                + "   PREVISIONE: " + GetValueText(releases.get(index).ForecastValue, unitOfMeasure)
                + "   PRECEDENTE: " + GetValueText(index > 0 ? releases.get(index - 1).ActualValue : null, unitOfMeasure));
        binding.macroGraphTooltipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Double.toString keeps the decimal point: 3.0 with unit "B" gives "3.0 B", and an empty unit
     * gives "3.0".
     */
    private static String GetValueText(Double value, String unitOfMeasure) {
        // Same form as the macro list: "-" for no value, "2.5 %" with a unit.
        return value == null ? "-" : value.toString() + (unitOfMeasure == null || unitOfMeasure.equals("") ? "" : " " + unitOfMeasure);
    }

    private void SetTitle() {
        // Without a symbol the title is the event name alone.
        binding.titleTextView.setText(MacroName + (Symbol == null ? "" : " - " + Symbol));
    }

    private boolean IsMacroSeriesOnGraph(Integer calendarCountryEventId) {
        MacroGraph macroGraph = macroGraphViewModel.CurrentMacroGraph.getValue();
        return macroGraph != null && macroGraph.MacroSeries.stream().anyMatch(p -> Objects.equals(p.CalendarCountryEventId, calendarCountryEventId));
    }

    private void SetAddMacroButtonText() {
        // Decides between the two labels, and with them which action the add button's click runs.
        binding.macroGraphAddMacroButton.setText(SelectedEventItem != null && IsMacroSeriesOnGraph(SelectedEventItem.CalendarCountryEventId) ? "RIMUOVI" : "AGGIUNGI");
    }

    private void ShowAddPanel(View panel, boolean show) {
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
        // Both panels share this overlay, so closing either panel hides it.
        binding.macroGraphAddView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static void SetChartLayout(TradeGraphChart chart) {
        chart.getDescription().setEnabled(false);
        chart.getXAxis().setDrawLabels(false);
    }

    private static CandleDataSet GetCandleDataSet(List<CandleEntry> candleEntries, String symbol) {
        CandleDataSet candleDataSet = new CandleDataSet(candleEntries, symbol);
        // Candles use the left axis and macro lines the right one (GetMacroLineDataSet), so prices
        // and macro values are scaled separately.
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        candleDataSet.setIncreasingColor(Color.GREEN);
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setDecreasingColor(Color.RED);
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        // The wicks take the body colour: green when rising, red when falling.
        candleDataSet.setShadowColorSameAsCandle(true);
        candleDataSet.setDrawValues(false);
        return candleDataSet;
    }

    private static LineDataSet GetMacroLineDataSet(List<Entry> entries, String label, int color, float lineWidth) {
        LineDataSet lineDataSet = new LineDataSet(entries, label);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(lineWidth);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }
}
