/*
 * Exercises the Cross screen end to end under Robolectric. openCross clears the stored session,
 * registers a uniquely mailed user with the given feature ids, launches the app to Trade, switches
 * to Cross and waits for the EURUSD row. Most toggle tests follow the same order: read a control's
 * state, flip it, check the row's reaction, call reopen to leave and re-enter Cross so the list
 * reloads from the backend and the setting is shown as it was saved, then flip it back. Positions
 * and calendar events are created through the standin endpoints. The shared state is the app field
 * and the static MainActivity.UserAuthorization, which tearDown destroys and clears.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.ui.trade.TradeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Cross screen, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrossJobsTest {

    /**
     * Set only by openCross; tearDown checks it for null because a test can fail before launch.
     */
    private AppRun app;

    @After
    public void tearDown() {
        if (app != null) app.controller.pause().stop().destroy();
        // The static authorization would otherwise carry over into the next test's activity.
        MainActivity.UserAuthorization = null;
    }

    /** A paying user with these feature ids, started from the splash, on the Cross screen with its list. */
    private AppRun openCross(String features) throws Exception {
        // SessionManager is a singleton that outlives a test's application: without this the app would start
        // signed in with the tokens an earlier test stored.
        com.zenrelor.utils.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clear();
        // System.nanoTime makes each registration's mail unique, so repeated runs never reuse an
        // existing user.
        AppRun.registerLinkedUser("Cross User", "cross" + System.nanoTime() + "@example.com", features);
        app = AppRun.launch();
        assertTrue(app.reach("navigation_trade", 60000));
        app.activity.findViewById(R.id.navigation_cross).performClick();
        assertTrue(app.reach("navigation_cross", 10000));
        // EURUSD appearing is the readiness signal that every test relies on, because most of them
        // start on that row.
        assertTrue(app.pumpUntil(() -> row("EURUSD") != null, 20000));
        return app;
    }

    private ListView list() {
        return app.activity.findViewById(R.id.crossList);
    }

    /** The shown row of a symbol, or null. */
    private View row(String symbol) {
        return app.crossRow(symbol);
    }

    /** Leaves Cross for Trade and comes back: the list is asked again from the stand-in. */
    private View reopen(String symbol) {
        // Going through Trade makes Cross load its list again when it is reopened, instead of
        // reusing the rows already shown.
        app.activity.findViewById(R.id.navigation_trade).performClick();
        assertTrue(app.reach("navigation_trade", 10000));
        app.activity.findViewById(R.id.navigation_cross).performClick();
        assertTrue(app.reach("navigation_cross", 10000));
        assertTrue(app.pumpUntil(() -> row(symbol) != null, 20000));
        // Gives the reloaded row an extra second to bind its switches and icons after it first
        // appears.
        app.pump(1000);
        // Returns the fresh row view, since rows captured before the reload can be stale.
        return row(symbol);
    }

    /** A finger's tap: down and up on the view's middle. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Dispatches real touch events instead of calling performClick, so any touch listener on
        // the switch runs as it would for a finger. The up event comes 50 ms after the down event,
        // at the same centre point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static boolean shown(View row, int id) {
        // Checks only the view's own visibility, unlike isShown, so a row that is scrolled or
        // collapsed can still be read.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String label(String symbol) {
        View row = row(symbol);
        // Returns "" when the row is not shown, so a wait on the label keeps polling instead of
        // throwing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.crossTradingEnabledTextView)).getText().toString();
    }

    private View firstSignal() {
        // Throws if the EURUSD row is not shown; callers use it only after the signal list is
        // present.
        return ((ListView) row("EURUSD").findViewById(R.id.crossSignalsList)).getChildAt(0);
    }

    /** Which of the real / simulated / notify-only icons the first automated signal shows. */
    private String signalMode() {
        View s = firstSignal();
        // Produces a string such as "true,false,false", which changes whenever the mode icons
        // change.
        return shown(s, R.id.crossSignalRealImageView) + "," + shown(s, R.id.crossSignalSimulationImageView) + "," + shown(s, R.id.crossSignalOnlyNotificationImageView);
    }

    private boolean toast(String text) {
        // Compares against the latest toast only, so earlier toasts do not match once a newer one
        // has been shown.
        return app.pumpUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    // 58
    @Test
    public void listShowsSymbolsWithSignalsProfitAndOpenMarkers() throws Exception {
        openCross("1,2,3,4");
        // The ticket comes back from the request, so the position can be closed at the end.
        String ticket = AppRun.request(System.getProperty("zenrelor.server") + "standin/OpenOperation", null, "symbol=EURUSD&positionType=SELL&volume=0.1");
        // Waits for the SELL marker, which appears only after the app has seen the new position.
        assertTrue(app.pumpUntil(() -> row("EURUSD") != null && shown(row("EURUSD"), R.id.IsOpenedSellOperationView), 20000));
        View row = row("EURUSD");
        // getCount counts adapter items, not only the rows on screen.
        assertEquals(5, list().getCount());
        assertEquals("1 POSIZIONE", ((TextView) row.findViewById(R.id.crossOpenPosition)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.crossCurrentProfit)).getText().toString().endsWith(" €"));
        assertTrue(((ListView) row.findViewById(R.id.crossSignalsList)).getCount() > 0);
        AppRun.request(System.getProperty("zenrelor.server") + "standin/CloseOperation", null, "ticket=" + ticket);
    }

    // 59
    @Test
    public void toolbarSearchScrollsToTheFirstMatch() throws Exception {
        openCross("1");
        app.activity.findViewById(R.id.searchImageView).performClick();
        ((EditText) app.activity.findViewById(R.id.searchCrossEditText)).setText("jpy");
        // The match is expected to be scrolled into view, so the USDJPY row being created is the
        // proof.
        assertTrue(app.pumpUntil(() -> row("USDJPY") != null, 10000));
    }

    // 60
    @Test
    public void trendStatisticsAreAskedForTheShownSymbols() throws Exception {
        openCross("1,2");
        assertTrue(app.pumpUntil(() -> shown(row("EURUSD"), R.id.crossTrendLineChartData), 20000));
    }

    // 61
    @Test
    public void tradingIsEnabledAndDisabledOnASymbol() throws Exception {
        openCross("1");
        CompoundButton s = row("EURUSD").findViewById(R.id.CrossTradingEnabledSwitch);
        // The starting state is recorded so the test works either way and can restore it at the
        // end.
        boolean was = s.isChecked();
        tap(s);
        // The expected label is the opposite of the starting state: a switch that was on expects
        // "TRADING DISATTIVATO".
        assertTrue(app.pumpUntil(() -> label("EURUSD").equals(was ? "TRADING DISATTIVATO" : "TRADING ATTIVATO"), 15000));
        // Checked after reopen, so the value comes from the reloaded list rather than the view
        // that was tapped.
        assertEquals(!was, ((CompoundButton) reopen("EURUSD").findViewById(R.id.CrossTradingEnabledSwitch)).isChecked());
        tap(row("EURUSD").findViewById(R.id.CrossTradingEnabledSwitch));
        assertTrue(app.pumpUntil(() -> label("EURUSD").equals(was ? "TRADING ATTIVATO" : "TRADING DISATTIVATO"), 15000));
    }

    // 62
    @Test
    public void symbolIsMadeSimulatedAndReal() throws Exception {
        openCross("1,3");
        // The image's visibility is taken as the current simulated state.
        boolean wasSimulated = shown(row("EURUSD"), R.id.CrossSimulationImageView);
        row("EURUSD").findViewById(R.id.CrossSimulationLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> shown(row("EURUSD"), R.id.CrossSimulationImageView) != wasSimulated, 15000));
        assertEquals(!wasSimulated, shown(reopen("EURUSD"), R.id.CrossSimulationImageView));
        row("EURUSD").findViewById(R.id.CrossSimulationLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> shown(row("EURUSD"), R.id.CrossSimulationImageView) == wasSimulated, 15000));
    }

    // 62, without SIMULA
    @Test
    public void simulationNeedsTheSimulaFeature() throws Exception {
        openCross("1");
        boolean wasSimulated = shown(row("EURUSD"), R.id.CrossSimulationImageView);
        row("EURUSD").findViewById(R.id.CrossSimulationLinearLayout).performClick();
        // Waits a fixed time, because without the needed feature nothing is expected to change, so
        // there is no change to poll for.
        app.pump(3000);
        assertEquals(wasSimulated, shown(row("EURUSD"), R.id.CrossSimulationImageView));
    }

    // 63
    @Test
    public void trendIsSetBuyOrSell() throws Exception {
        openCross("1");
        CompoundButton trend = row("EURUSD").findViewById(R.id.TrendSwitchCross);
        boolean wasBuy = trend.isChecked();
        tap(trend);
        // Half a second is enough for the in-memory symbol list to take the new trend before the
        // server round trip.
        app.pump(500);
        // A switch that was checked maps to "SELL" afterwards and an unchecked one to "BUY", so
        // the checked state stands for BUY.
        assertEquals(wasBuy ? "SELL" : "BUY", app.activity.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals("EURUSD")).findFirst().get().SelectedTrend);
        app.pump(3000);
        assertEquals(!wasBuy, ((CompoundButton) reopen("EURUSD").findViewById(R.id.TrendSwitchCross)).isChecked());
        tap(row("EURUSD").findViewById(R.id.TrendSwitchCross));
        // Pumps after the restoring tap, so the request that puts the trend back finishes before
        // teardown.
        app.pump(3000);
    }

    // 64
    @Test
    public void manualSignalsAreEnabledForASymbol() throws Exception {
        openCross("1,4");
        CompoundButton manual = row("EURUSD").findViewById(R.id.CrossManualStatisticsEnabledSwitch);
        boolean was = manual.isChecked();
        tap(manual);
        app.pump(3000);
        assertEquals(!was, ((CompoundButton) reopen("EURUSD").findViewById(R.id.CrossManualStatisticsEnabledSwitch)).isChecked());
        tap(row("EURUSD").findViewById(R.id.CrossManualStatisticsEnabledSwitch));
        app.pump(3000);
    }

    // 65
    @Test
    public void automatedSignalIsEnabledAndCycledRealSimulatedNotifyOnly() throws Exception {
        openCross("1,3,4");
        // Expands the automated signals, so their list creates child rows.
        row("EURUSD").findViewById(R.id.crossAutomaticSignalsExpandCollapseFilters).performClick();
        ListView signals = row("EURUSD").findViewById(R.id.crossSignalsList);
        assertTrue(app.pumpUntil(() -> signals.getChildCount() > 0, 10000));
        View signal = signals.getChildAt(0);
        CompoundButton enabled = signal.findViewById(R.id.crossSignalEnabledSwitch);
        boolean was = enabled.isChecked();
        tap(enabled);
        assertTrue(app.pumpUntil(() -> {
            ListView l = row("EURUSD").findViewById(R.id.crossSignalsList);
            // Also waits for the switch to be enabled again, so the next tap is not made while the
            // previous change is still pending.
            return l.getChildCount() > 0 && ((CompoundButton) l.getChildAt(0).findViewById(R.id.crossSignalEnabledSwitch)).isChecked() != was
                    && l.getChildAt(0).findViewById(R.id.crossSignalEnabledSwitch).isEnabled();
        }, 15000));
        // Three taps on its mode go once round real -> simulated -> notify-only, whichever it starts from.
        java.util.Set<String> states = new java.util.TreeSet<>();
        // Each pass resets the toast, records the current mode, clicks, then waits for both a
        // toast and a changed mode before reading the toast text.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            String mode = signalMode();
            firstSignal().findViewById(R.id.crossSignalSimulationLinearLayout).performClick();
            assertTrue(app.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null && !signalMode().equals(mode), 20000));
            states.add(ShadowToast.getTextOfLatestToast());
        }
        // The TreeSet sorts the three toasts, so the expected string holds whichever mode the
        // signal started in, as long as all three differ.
        assertEquals("[SEGNALE ESEGUITO, SEGNALE SIMULATO, SEGNALE SOLO NOTIFICATO]", states.toString());
        // Switches the signal back to its starting enabled state.
        tap(((ListView) row("EURUSD").findViewById(R.id.crossSignalsList)).getChildAt(0).findViewById(R.id.crossSignalEnabledSwitch));
        app.pump(3000);
    }

    // 66
    @Test
    public void tradingTimeRangeIsAddedEditedSavedAndDeleted() throws Exception {
        openCross("1,6");
        View row = row("EURUSD");
        row.findViewById(R.id.crossTimeRangesExpandCollapseFilters).performClick();
        app.pump(500);
        ListView ranges = row("EURUSD").findViewById(R.id.tradingTimeRangesListView);
        // The new range is expected at index before, just after the ranges that already existed.
        int before = ranges.getCount();
        row("EURUSD").findViewById(R.id.addCrossTimeRangeLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> ((ListView) row("EURUSD").findViewById(R.id.tradingTimeRangesListView)).getChildCount() > before, 10000));
        View range = ((ListView) row("EURUSD").findViewById(R.id.tradingTimeRangesListView)).getChildAt(before);
        range.findViewById(R.id.incrementTimeToImageView).performClick();
        app.pump(300);
        // Fetched again after the increment, because the list can rebuild its children and leave
        // the old reference stale.
        range = ((ListView) row("EURUSD").findViewById(R.id.tradingTimeRangesListView)).getChildAt(before);
        // The edited end time is kept so it can be compared after the reload.
        String to = ((TextView) range.findViewById(R.id.tradingTimeToTextView)).getText().toString();
        range.findViewById(R.id.buttonSaveTradingTimeRange).performClick();
        assertTrue(toast("SALVATAGGIO EFFETTUATO"));
        reopen("EURUSD").findViewById(R.id.crossTimeRangesExpandCollapseFilters).performClick();
        assertTrue(app.pumpUntil(() -> ((ListView) row("EURUSD").findViewById(R.id.tradingTimeRangesListView)).getChildCount() > before, 10000));
        // The same index after reopen, assuming the saved range comes back after the earlier ones.
        View saved = ((ListView) row("EURUSD").findViewById(R.id.tradingTimeRangesListView)).getChildAt(before);
        assertEquals(to, ((TextView) saved.findViewById(R.id.tradingTimeToTextView)).getText().toString());
        // Deletes the range so the symbol keeps only the ranges it started with.
        saved.findViewById(R.id.buttonDeleteTradingTimeRange).performClick();
        assertTrue(toast("ELIMINAZIONE EFFETTUATA"));
    }

    // 67
    @Test
    public void macroEventsOfASymbolOpen() throws Exception {
        // An Australian event later today, as the calendar feed brings it: AUDUSD's row shows it until then.
        java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HHmm");
        hhmm.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Takes the earlier of one hour from now and 23:59 UTC today, which keeps the event on the
        // same UTC day. At 10:00 UTC this gives "1100"; at 23:30, one hour later would pass
        // midnight, so it gives "2359".
        String at = hhmm.format(new java.util.Date(Math.min(System.currentTimeMillis() + 3600000L, (System.currentTimeMillis() / 86400000L) * 86400000L + 86340000L)));
        // startServer's return value is used as the base URL here, and the event is added before
        // the app starts.
        AppRun.request(AppRun.startServer() + "standin/AddCalendarEvent", null, "countryId=5&name=Cash+Rate&timeUtc=" + at);
        openCross("1,10");
        // Scrolls to the end so the AUDUSD row is created.
        list().setSelection(list().getCount() - 1);
        assertTrue(app.pumpUntil(() -> row("AUDUSD") != null && shown(row("AUDUSD"), R.id.crossMacroContainerLinearLayout), 20000));
        row("AUDUSD").findViewById(R.id.crossMacroContainerLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.crossMacroLayout).getVisibility() == View.VISIBLE, 10000));
    }

    // 68
    @Test
    public void symbolGraphOpensAndClosesItsOperations() throws Exception {
        openCross("1");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/OpenOperation", null, "symbol=AUDUSD&positionType=BUY&volume=0.1");
        // Scrolls to position 4 so the AUDUSD row is created.
        list().setSelection(4);
        assertTrue(app.pumpUntil(() -> row("AUDUSD") != null && shown(row("AUDUSD"), R.id.IsOpenedBuyOperationView), 20000));
        row("AUDUSD").findViewById(R.id.openGraphLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.buttonCloseOperationFromGraph).getVisibility() == View.VISIBLE, 20000));
        assertEquals("AUDUSD", ((TextView) app.activity.findViewById(R.id.symbolTextViewTradeGraphPanel)).getText().toString());
        app.activity.findViewById(R.id.buttonCloseOperationFromGraph).performClick();
        // Confirms the close; the BUY marker is then expected to disappear from the row.
        app.activity.findViewById(R.id.buttonCloseAllFromGraphYes).performClick();
        assertTrue(app.pumpUntil(() -> row("AUDUSD") != null && !shown(row("AUDUSD"), R.id.IsOpenedBuyOperationView), 20000));
        // The graph's trend layout stays hidden in this flow.
        assertTrue(app.activity.findViewById(R.id.tradeGraphTrendLayout).getVisibility() != View.VISIBLE);
    }

    // 69
    @Test
    public void statisticsCellOpensTheFilteredClosedOperations() throws Exception {
        openCross("1,2");
        // The max drawdown cell leads to Trade with a closed-operations filter for that symbol.
        row("EURUSD").findViewById(R.id.crossMaxDrawDownLinearLayout).performClick();
        assertTrue(app.reach("navigation_trade", 10000));
        assertEquals("EURUSD", TradeFragment.AppliedClosedOperationFilter.Cross);
        assertTrue(TradeFragment.AppliedClosedOperationFilter.MaxDrawDown);
    }
}
