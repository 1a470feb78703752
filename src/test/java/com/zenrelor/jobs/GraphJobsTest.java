/*
 * Exercises the graph panel that opens from a Cross row, end to end under Robolectric. start
 * clears the stored session, registers a uniquely mailed user with the given feature ids and
 * launches the app to Trade; openGraph then goes to Cross, scrolls to the symbol, taps its graph
 * button and waits until candles are drawn. The chart is read through its CombinedData, which
 * provides candle counts and labelled line data sets, and through its highlight array, which holds
 * markers. The panel's fragment and view model are found by walking nested fragment managers. Some
 * tests open positions with standin first, and some read what was saved back from the Authorize
 * answer, using the userId kept from start.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.TradeGraphChart;
import com.zenrelor.entities.TradeGraphHighlight;
import com.zenrelor.ui.graph.GraphFragment;
import com.zenrelor.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The graph panel, opened from the Cross screen as its user opens it. */
@RunWith(RobolectricTestRunner.class)
public class GraphJobsTest {

    private AppRun app;
    /**
     * Kept from registration so that savedSettings can ask for this user's stored settings.
     */
    private int userId;

    @After
    public void tearDown() {
        if (app != null) app.controller.pause().stop().destroy();
        // Cleared so the static authorization from this app does not reach the next test.
        MainActivity.UserAuthorization = null;
    }

    private void start(String features) throws Exception {
        // SessionManager is a singleton that outlives a test's application: without this the app would start
        // signed in with the tokens an earlier test stored.
        com.zenrelor.utils.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clear();
        // System.nanoTime makes the mail unique for each run.
        userId = AppRun.registerLinkedUser("Graph User", "graph" + System.nanoTime() + "@example.com", features);
        app = AppRun.launch();
        assertTrue(app.reach("navigation_trade", 60000));
    }

    /** Cross screen, the symbol's row, its graph button; back once the candles are drawn. */
    private void openGraph(String symbol) {
        app.activity.findViewById(R.id.navigation_cross).performClick();
        assertTrue(app.reach("navigation_cross", 10000));
        // Waits for EURUSD whatever symbol is wanted, because that row signals that the list has
        // loaded.
        assertTrue(app.pumpUntil(() -> row("EURUSD") != null, 20000));
        ListView list = app.activity.findViewById(R.id.crossList);
        for (int i = 0; i < list.getCount(); i++)
            if (symbol.equals(((com.zenrelor.entities.Cross) list.getItemAtPosition(i)).Symbol)) list.setSelection(i);
        assertTrue(app.pumpUntil(() -> row(symbol) != null, 10000));
        row(symbol).findViewById(R.id.openGraphLinearLayout).performClick();
        // The panel counts as open only once at least one candle is in the chart's data.
        assertTrue(app.pumpUntil(() -> candles() > 0, 30000));
    }

    private View row(String symbol) {
        return app.crossRow(symbol);
    }

    private TradeGraphChart chart() {
        return app.activity.findViewById(R.id.tradeChart);
    }

    private int candles() {
        CombinedData data = chart() == null ? null : chart().getData();
        // Returns 0 when the chart, its data or its candle data is still missing, so callers can
        // poll before the panel exists.
        return data == null || data.getCandleData() == null ? 0 : data.getCandleData().getEntryCount();
    }

    private boolean hasLine(String label) {
        CombinedData data = chart().getData();
        // The false argument makes the label lookup case-sensitive.
        return data != null && data.getDataSetByLabel(label, false) != null;
    }

    /** The markers the chart was given to draw on its candles. */
    private boolean hasMarker(TradeGraphHighlight.Type type) throws Exception {
        // Reads MPAndroidChart's private mIndicesToHighlight through reflection, because the
        // markers are stored there as highlights.
        java.lang.reflect.Field f = com.github.mikephil.charting.charts.Chart.class.getDeclaredField("mIndicesToHighlight");
        f.setAccessible(true);
        Highlight[] highlights = (Highlight[]) f.get(chart());
        // Each highlight is cast to TradeGraphHighlight, so a plain Highlight in the array would
        // throw.
        return highlights != null && Arrays.stream(highlights).anyMatch(h -> ((TradeGraphHighlight) h).HighlightType == type);
    }

    private boolean marker(TradeGraphHighlight.Type type) {
        // Wraps the checked reflection exceptions so the method can be used inside a lambda.
        try { return hasMarker(type); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private GraphFragment graph() {
        // Looks three fragment managers deep (activity, child, grandchild) and returns the first
        // GraphFragment found, or null.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                for (Fragment g : c.getChildFragmentManager().getFragments())
                    if (g instanceof GraphFragment) return (GraphFragment) g;
        return null;
    }

    private View view(int id) {
        return app.activity.findViewById(id);
    }

    /** What the stand-in gives the app at its next start (the Authorize answer). */
    private JSONObject savedSettings() throws Exception {
        // Sends the Authorize request with the current access token, and the JSON answer shows
        // what the backend stored for this user.
        return new JSONObject(AppRun.request(System.getProperty("zenrelor.server") + "ApplicationServer/Authorize", HttpUtils.AccessToken, "userId=" + userId));
    }

    // 50
    @Test
    public void candlesLoadForATimeframeAndScrollBack() throws Exception {
        start("1");
        openGraph("EURUSD");
        // The panel opens on the last timeframe chosen (the account's at first); the user picks another.
        boolean onHour = "1H".equals(((TextView) view(R.id.selectedTimeframeTextView)).getText().toString());
        // Picks a timeframe different from the current one, so a reload is always triggered. For
        // example, starting on "1H" taps 5M, and the test then expects Timeframe "5" and the label
        // "5M".
        view(onHour ? R.id.textViewTimeframe5M : R.id.textViewTimeframe1H).performClick();
        // Also waits for RatesRequestInProgress to be null, so the candle count read next belongs
        // to the new timeframe and no load is still running.
        assertTrue(app.pumpUntil(() -> (onHour ? "5" : "60").equals(graph().graphViewModel.CurrentTradeGraph.Timeframe) && com.zenrelor.ui.graph.GraphViewModel.RatesRequestInProgress == null && candles() > 0, 30000));
        assertEquals(onHour ? "5M" : "1H", ((TextView) view(R.id.selectedTimeframeTextView)).getText().toString());

        // The count is taken before scrolling, so the loaded older candles must raise it.
        int before = candles();
        // Moving to x = 0 brings the oldest candle into view, which is what makes the load-more
        // control appear.
        chart().moveViewToX(0);
        assertTrue(app.pumpUntil(() -> view(R.id.loadMoreCandlesLayout).getVisibility() == View.VISIBLE, 10000));
        view(R.id.loadMoreCandlesLayout).performClick();
        assertTrue(app.pumpUntil(() -> candles() > before, 30000));
    }

    // 51
    @Test
    public void liveCandleMoves() throws Exception {
        start("1");
        openGraph("GBPUSD");
        int count = candles();
        // Index count - 1 is the newest candle, and its close is the value that live prices should
        // move.
        CandleEntry last = chart().getData().getCandleData().getDataSets().get(0).getEntryForIndex(count - 1);
        float close = last.getClose();
        assertTrue(app.pumpUntil(() -> {
            int n = candles();
            CandleEntry now = chart().getData().getCandleData().getDataSets().get(0).getEntryForIndex(n - 1);
            // Passes if a new candle has been added or the last candle's close has changed.
            return n > count || now.getClose() != close;
        }, 20000));
    }

    // 52
    @Test
    public void overlaysAreDrawn() throws Exception {
        start("1,4,7,8");
        // The position is opened before the graph so the chart has an operation to mark.
        String ticket = AppRun.request(System.getProperty("zenrelor.server") + "standin/OpenOperation", null, "symbol=USDJPY&positionType=BUY&volume=0.1&signal=CROSSEMA");
        openGraph("USDJPY");
        assertTrue(app.pumpUntil(() -> hasLine("EMA1") && hasLine("EMA2") && hasLine("POC") && hasLine("RESISTENCE_0") && hasLine("SUPPORT_0"), 20000));
        // Each marker type is waited for on its own, and its name becomes the failure message.
        for (TradeGraphHighlight.Type type : new TradeGraphHighlight.Type[]{TradeGraphHighlight.Type.Open, TradeGraphHighlight.Type.AutomatedSignalTitle, TradeGraphHighlight.Type.PatternTitle, TradeGraphHighlight.Type.AlertTitle})
            assertTrue(type.name(), app.pumpUntil(() -> marker(type), 20000));
        // The important macro events are weeks apart: on 4H, with macro shown for it, some fall on the candles.
        view(R.id.textViewTimeframe4H).performClick();
        // Macro markers are switched on only after choosing 4H; see the comment above.
        view(R.id.linearLayoutMacro).performClick();
        assertTrue(app.pumpUntil(() -> marker(TradeGraphHighlight.Type.Macro), 30000));
        // Closes the position opened at the start of the test.
        AppRun.request(System.getProperty("zenrelor.server") + "standin/CloseOperation", null, "ticket=" + ticket);
    }

    // 53
    @Test
    public void overlaysAreHiddenAndTheirPeriodsSaved() throws Exception {
        start("1");
        openGraph("EURUSD");
        assertTrue(app.pumpUntil(() -> hasLine("EMA1"), 10000));
        view(R.id.textViewEma).performClick();
        view(R.id.textViewPOC).performClick();
        // Both overlays are hidden, so their line data sets must leave the chart.
        assertTrue(app.pumpUntil(() -> !hasLine("EMA1") && !hasLine("POC"), 10000));

        // A long click on EMA opens the period editor.
        view(R.id.textViewEma).performLongClick();
        ((EditText) view(R.id.ema1PeriodEditText)).setText("10");
        ((EditText) view(R.id.ema2PeriodEditText)).setText("30");
        view(R.id.emaPeriodsSaveImageView).performClick();
        // The test waits for EMA1 to return after saving the periods, and the saved settings are
        // then expected to show EMA visible.
        assertTrue(app.pumpUntil(() -> hasLine("EMA1"), 30000));
        // Gives the save a moment to reach the backend before the settings are read back.
        app.pump(1000);
        JSONObject saved = savedSettings();
        assertTrue(saved.getBoolean("graphEmaVisible"));
        assertEquals("[10,30]", saved.getJSONArray("graphEmaPeriods").toString());
        // POC stays hidden from the earlier tap, so its visibility is saved as false.
        assertFalse(saved.getBoolean("graphPocVisible"));
    }

    // 54, 55
    @Test
    public void headerShowsAndSetsSimulationAndTrend() throws Exception {
        start("1,3");
        openGraph("EURGBP");
        // The trend text filling in signals that the header has loaded.
        assertTrue(app.pumpUntil(() -> ((TextView) view(R.id.crossInfoSuggestedTrend)).getText().length() > 0, 10000));
        boolean simulated = view(R.id.GraphCrossSimulationImageView).getVisibility() == View.VISIBLE;
        view(R.id.GraphCrossSimulationRealLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> (view(R.id.GraphCrossSimulationImageView).getVisibility() == View.VISIBLE) != simulated, 10000));

        CompoundButton trend = (CompoundButton) view(R.id.GraphTrendSwitchCross);
        boolean buy = trend.isChecked();
        // setChecked goes through the switch's change listener without a touch.
        trend.setChecked(!buy);
        // Waits for the switch to become enabled again, so the change is treated as applied.
        assertTrue(app.pumpUntil(() -> trend.isEnabled() && trend.isChecked() != buy, 10000));
        // The checked state stands for BUY, so flipping from unchecked expects "BUY".
        assertEquals(!buy ? "BUY" : "SELL", graph().graphViewModel.SymbolGraphHeaderInfo.getValue().Trend);
        // The Cross list under the panel takes the new settings.
        assertTrue(app.pumpUntil(() -> (row("EURGBP").findViewById(R.id.CrossSimulationImageView).getVisibility() == View.VISIBLE) != simulated
                && ((CompoundButton) row("EURGBP").findViewById(R.id.TrendSwitchCross)).isChecked() != buy, 10000));

        // Back again, as the user found it.
        view(R.id.GraphCrossSimulationRealLinearLayout).performClick();
        // Taps simulation again and waits until it is back to its starting state.
        assertTrue(app.pumpUntil(() -> (view(R.id.GraphCrossSimulationImageView).getVisibility() == View.VISIBLE) == simulated, 10000));
        trend.setChecked(buy);
        // Only waits for the switch to settle, so the restored trend is applied before teardown.
        assertTrue(app.pumpUntil(() -> trend.isEnabled(), 10000));
    }

    // 56
    @Test
    public void suggestionsAndAManualOpen() throws Exception {
        start("1,2,5");
        app.activity.findViewById(R.id.navigation_strategy).performClick();
        assertTrue(app.reach("navigation_strategy", 10000));
        // The strategy screen loads asynchronously, so the test waits up to 40000 ms for both the
        // row and its switch.
        assertTrue(app.pumpUntil(() -> view(R.id.AutomaticSuggestionForManualSignalsLinearLayout) != null && view(R.id.AutomaticSuggestionForManualSignalsLinearLayout).getVisibility() == View.VISIBLE
                && view(R.id.AutomaticSuggestionForManualSignalsSwitch).getVisibility() == View.VISIBLE, 40000));
        // A short pump before switching, so the screen's own binding does not undo the change.
        app.pump(500);
        ((CompoundButton) view(R.id.AutomaticSuggestionForManualSignalsSwitch)).setChecked(true);
        // The flag is read from the first trading account in the app's authorization, which is
        // where the change is expected.
        assertTrue(app.pumpUntil(() -> app.activity.UserAuthorization.TradingAccounts.get(0).AutomaticSuggestionForManualSignals, 10000));

        openGraph("EURUSD");
        assertTrue(app.pumpUntil(() -> view(R.id.buttonOpenOperationFromGraph).getVisibility() == View.VISIBLE, 10000));
        view(R.id.buttonOpenOperationFromGraph).performClick();
        view(R.id.buttonOpenOperationBuy).performClick();
        // Tapping Buy shows its confirm button and the stop-loss/take-profit suggestion.
        assertTrue(app.pumpUntil(() -> view(R.id.buttonOpenOperationBuyConfirm).getVisibility() == View.VISIBLE, 10000));
        String suggestion = ((TextView) view(R.id.setStopLossTakeProfitTextView)).getText().toString();
        // The suggestion text is the failure message. Prices starting with "1." are expected for
        // EURUSD.
        assertTrue(suggestion, suggestion.startsWith("STOP LOSS: 1.") && suggestion.contains("TAKE PROFIT: 1.") && suggestion.contains("MIN PROFIT"));
        ((EditText) view(R.id.sizeEditText)).setText("0.2");
        view(R.id.buttonOpenOperationBuyConfirm).performClick();
        assertTrue(app.pumpUntil(() -> "POSIZIONE APERTA".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(app.pumpUntil(() -> view(R.id.buttonCloseOperationFromGraph).getVisibility() == View.VISIBLE, 15000));
        view(R.id.buttonCloseOperationFromGraph).performClick();
        view(R.id.buttonCloseAllFromGraphYes).performClick();
        // Waits a fixed time so the close completes before the backend setting is reset.
        app.pump(3000);
        // Turns the suggestion setting off again through the backend, because this user's account
        // would otherwise keep it.
        AppRun.request(System.getProperty("zenrelor.server") + "ApplicationServer/SetAutomaticSuggestionForManualSignalsByAccountNumber", HttpUtils.AccessToken, "brokerName=DemoBroker&accountNumber=1001&isEnabled=false");
    }

    // 57
    @Test
    public void closedOperationIsReplayedWithItsLog() throws Exception {
        start("1,2,12");
        // On the symbol's trend, as Cross's statistics count only those.
        String trend = app.activity.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals("GBPUSD")).findFirst().get().SelectedTrend;
        AppRun.request(System.getProperty("zenrelor.server") + "standin/OpenOperation", null, "symbol=GBPUSD&positionType=" + trend + "&volume=0.1");
        openGraph("GBPUSD");
        assertTrue(app.pumpUntil(() -> view(R.id.buttonCloseOperationFromGraph).getVisibility() == View.VISIBLE, 20000));
        view(R.id.buttonCloseOperationFromGraph).performClick();
        view(R.id.buttonCloseAllFromGraphYes).performClick();
        // Waits for the open marker on the side that was opened to disappear, which shows that the
        // close reached the row.
        assertTrue(app.pumpUntil(() -> row("GBPUSD") != null && row("GBPUSD").findViewById(trend.equals("BUY") ? R.id.IsOpenedBuyOperationView : R.id.IsOpenedSellOperationView).getVisibility() != View.VISIBLE, 20000));

        // Its statistics open the closed operations on Trade; the row's graph replays it.
        assertTrue(app.pumpUntil(() -> row("GBPUSD").findViewById(R.id.crossTotalProfitLinearLayout).hasOnClickListeners(), 20000));
        row("GBPUSD").findViewById(R.id.crossTotalProfitLinearLayout).performClick();
        assertTrue(app.reach("navigation_trade", 10000));
        // Up to 40000 ms for Trade to list the closed operation.
        assertTrue(app.pumpUntil(() -> view(R.id.closedOperationsList) != null && ((ListView) view(R.id.closedOperationsList)).getChildCount() > 0, 40000));
        ((ListView) view(R.id.closedOperationsList)).getChildAt(0).findViewById(R.id.closedOperationOpenGraphLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> view(R.id.closedOperationPlayerLinearLayout).getVisibility() == View.VISIBLE && candles() > 0, 30000));
        // The full candle count of the replay, used as the end point of playback.
        int all = candles();

        view(R.id.closedOperationPlayerOperationReturnToStart).performClick();
        // After going back to the start, the open-price line appears and at most the full set of
        // candles is shown.
        assertTrue(app.pumpUntil(() -> hasLine("OPENPRICE") && candles() <= all, 10000));
        view(R.id.closedOperationPlayerOperationPlay).performClick();
        // Checked right after the tap, because pressing play swaps play for pause immediately.
        assertEquals(View.VISIBLE, view(R.id.closedOperationPlayerOperationPause).getVisibility());
        // Playback is over when play shows again and every candle is back.
        assertTrue(app.pumpUntil(() -> view(R.id.closedOperationPlayerOperationPlay).getVisibility() == View.VISIBLE && candles() == all, 20000));
    }

    // 56, without STATISTICS and without a size
    @Test
    public void noSuggestionsWithoutStatisticsAndNoOpenWithoutASize() throws Exception {
        start("1");
        openGraph("AUDUSD");
        assertTrue(app.pumpUntil(() -> view(R.id.buttonOpenOperationFromGraph).getVisibility() == View.VISIBLE, 10000));
        view(R.id.buttonOpenOperationFromGraph).performClick();
        view(R.id.buttonOpenOperationSell).performClick();
        assertTrue(app.pumpUntil(() -> view(R.id.buttonOpenOperationSellConfirm).getVisibility() == View.VISIBLE, 10000));
        // Without the needed feature, both values are shown as "---".
        assertEquals("STOP LOSS: ---  TAKE PROFIT: ---", ((TextView) view(R.id.setStopLossTakeProfitTextView)).getText().toString());
        ((EditText) view(R.id.sizeEditText)).setText("");
        // Reset so that any toast seen after the tap can only come from this confirm.
        ShadowToast.reset();
        view(R.id.buttonOpenOperationSellConfirm).performClick();
        app.pump(2000);
        // The button stays enabled and no toast appears, so an empty size opens nothing.
        assertTrue(view(R.id.buttonOpenOperationSellConfirm).isEnabled());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
