/*
 * Robolectric tests for the Trade screen's open and closed operations. Each test calls start,
 * which registers a new linked user with a comma-separated feature list, launches the app through
 * AppRun and waits for the navigation_trade destination. The test then creates operations with
 * HTTP requests to the server's standin/ endpoints and polls with app.pumpUntil until the lists,
 * rows, chart or navigation show the expected state. Helpers read Operation and ClosedOperation
 * items straight from the ListView adapters and find row views by adapter position minus the first
 * visible position, scrolling with setSelection when a row is off screen. freshProcess resets
 * shared state before each test and closeApp tears the activity down after it.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.github.mikephil.charting.charts.Chart;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.zenrelor.AppRun;
import com.zenrelor.R;
import com.zenrelor.entities.ClosedOperation;
import com.zenrelor.entities.Operation;
import com.zenrelor.ui.trade.TradeFragment;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The Trade screen's jobs (36-49): open operations fed live by the stand-in playing the terminal, and the
 *  closed ones with their filters, report, log, replay and the jump to Cross. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    /**
     * The launched run, assigned by start and used by every helper. JUnit builds a new instance
     * for each test, so this stays null when a test fails before AppRun.launch returns.
     */
    private AppRun app;

    @Before
    public void freshProcess() {
        // A new install: no session stored by an earlier test's user.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Statics a new app process would not have.
        TradeFragment.AppliedClosedOperationFilter = null;
        TradeFragment.ClosedOperationDetailsOpened.clear();
    }

    @After
    public void closeApp() {
        // Moves the activity back through pause, stop and destroy in that order; the null check
        // skips teardown when nothing was launched.
        if (app != null) app.controller.pause().stop().destroy();
    }

    // ---- open operations --------------------------------------------------------------------------

    @Test
    public void openOperationsShowLive_andLeaveWhenClosed() throws Exception {
        // Opens a BUY with no simulated flag, checks the row's texts, then closes the operation on
        // the server side and expects the row to leave the open list without any UI action.
        start("1,2,3");
        String ticket = openOperation("EURUSD", "BUY", "");
        View row = waitRow(ticket);
        assertEquals("EURUSD", text(row, R.id.symbolTextView));
        assertEquals("BUY size 0.10", text(row, R.id.positionTypeTextView));
        assertTrue(text(row, R.id.profitPipTextView).endsWith(" pip"));
        // POC is not in this plan: no POC badge.
        assertEquals(View.GONE, row.findViewById(R.id.alertStatusPOCNormal).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.alertStatusPOCUp).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.alertStatusPOCDown).getVisibility());

        AppRun.request(server() + "standin/CloseOperation", null, "ticket=" + ticket);
        // position returns -1 both when the ticket is gone and while the adapter is null, so the
        // 15 s poll ends as soon as the list no longer holds the ticket.
        assertTrue(app.pumpUntil(() -> position(openList(), ticket) < 0, 15000));
    }

    @Test
    public void operationRowShowsLevelsPocPipInfoAndRrr() throws Exception {
        // The wait requires all five Set flags together, so it ends only when levels, POC data,
        // alerts and average RRR data have all reached the same Operation item; it allows 30 s.
        start("1,2,7,9");
        String ticket = openOperation("EURUSD", "SELL", "");
        waitRow(ticket);
        assertTrue(app.pumpUntil(() -> {
            Operation o = operation(ticket);
            return o != null && o.ResistencesSet && o.SupportsSet && o.POCInfosSet && o.AlertsSet && o.AverageRRRDataSet;
        }, 30000));
        Operation o = operation(ticket);
        assertFalse(o.Resistences.isEmpty());
        assertFalse(o.Supports.isEmpty());
        // The EURUSD pip size is compared to 0.0001 with a 1e-9 tolerance, so small floating-point
        // differences still pass.
        assertEquals(0.0001, o.PipSize, 1e-9);
        assertTrue(o.POC > 0 && o.VAH > 0 && o.VAL > 0);
        // The extra 1.5 s lets the list redraw the row with the loaded data before its views are
        // read; the row is then looked up again because the earlier view may have been rebound.
        app.pump(1500);
        View row = waitRow(ticket);
        assertEquals(View.VISIBLE, row.findViewById(R.id.openOperationCurrentRRR).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.openOperationAverageRRR).getVisibility());
        // Exactly one of the three POC badges must be visible: zero or two visible both fail.
        int pocBadges = 0;
        for (int id : new int[]{R.id.alertStatusPOCUp, R.id.alertStatusPOCNormal, R.id.alertStatusPOCDown})
            if (row.findViewById(id).getVisibility() == View.VISIBLE) pocBadges++;
        assertEquals(1, pocBadges);
        // Closes the ticket so the user is left with no open operation.
        closeAll(ticket);
    }

    @Test
    public void accountProfitSummary() throws Exception {
        start("1");
        String ticket = openOperation("GBPUSD", "BUY", "");
        waitRow(ticket);
        TextView equity = app.activity.findViewById(R.id.equityTextView);
        // The equity text ending in " €" marks the point where account data has arrived; the
        // summary block and both profit texts are only checked after that.
        assertTrue(app.pumpUntil(() -> equity.getText().toString().endsWith(" €"), 15000));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.summaryLinearLayout).getVisibility());
        assertTrue(((TextView) app.activity.findViewById(R.id.dayProfitTextView)).getText().toString().endsWith(" €"));
        assertTrue(((TextView) app.activity.findViewById(R.id.currentProfitTextView)).getText().toString().endsWith(" €"));
        closeAll(ticket);
    }

    @Test
    public void swipeClosesTheOperation() throws Exception {
        start("1");
        String ticket = openOperation("AUDUSD", "BUY", "");
        View row = waitRow(ticket);
        // Drags a finger across the row rather than calling any close method, so the test covers
        // the list's swipe handling.
        swipeToStart(openList(), row);
        // The row goes, and stays gone after the next refreshes: the terminal closed it.
        assertTrue(app.pumpUntil(() -> position(openList(), ticket) < 0, 10000));
        app.pump(3000);
        assertTrue(position(openList(), ticket) < 0);
        // Switching to the closed list and finding a group keyed by the ticket shows that the
        // server recorded the close, not just that the row was hidden locally.
        showClosed();
        assertTrue(app.pumpUntil(() -> closedGroup(ticket) != null, 15000));
    }

    @Test
    public void tapOperationOpensItsGraph() throws Exception {
        start("1");
        String ticket = openOperation("USDJPY", "SELL", "");
        tapRow(ticket);
        // tapRow already pumped one second, so the graph panel must be visible without a further
        // wait; the chart entries may take up to 30 s.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tradeGraphLayout).getVisibility());
        Chart<?> chart = app.activity.findViewById(R.id.tradeChart);
        assertTrue(app.pumpUntil(() -> chart.getData() != null && chart.getData().getEntryCount() > 0, 30000));
        assertEquals("USDJPY", ((TextView) app.activity.findViewById(R.id.symbolTextViewTradeGraphPanel)).getText().toString());
        closeAll(ticket);
    }

    @Test
    public void closeFromTheGraphClosesTheSymbolsOperations() throws Exception {
        start("1");
        // Opens two operations on the same symbol. Waiting for the second row makes sure both are
        // listed before the graph's close action, which must close every operation of that symbol.
        String first = openOperation("EURGBP", "BUY", "");
        String second = openOperation("EURGBP", "BUY", "");
        waitRow(second);
        tapRow(first);
        View close = app.activity.findViewById(R.id.buttonCloseOperationFromGraph);
        // The close button only becomes visible once the graph has loaded, so the click waits for
        // it.
        assertTrue(app.pumpUntil(() -> close.getVisibility() == View.VISIBLE, 30000));
        close.performClick();
        // The confirmation step needs its Yes button clicked before any close happens.
        app.activity.findViewById(R.id.buttonCloseAllFromGraphYes).performClick();
        app.pump(500);
        assertTrue(app.pumpUntil(() -> position(openList(), first) < 0 && position(openList(), second) < 0, 15000));
        // After closing, the graph panel becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.tradeGraphLayout).getVisibility());
        app.pump(3000);
        // Checked again after three more seconds of refreshes, so neither ticket is listed again.
        assertTrue(position(openList(), first) < 0 && position(openList(), second) < 0);
    }

    // ---- closed operations ------------------------------------------------------------------------

    @Test
    public void closedOperationsAndTheirSummary() throws Exception {
        // A closed operation must be shown in the closed list with its summary. While that list is
        // showing, the open operations list is GONE.
        start("1,2");
        String ticket = closedOperation("EURUSD", "BUY", "");
        showClosed();
        waitClosedRow(ticket);
        // The filter panel starts closed, so its open icon shows.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.closedOperationFiltersExpandImageView).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.closedOperationFiltersCollapseImageView).getVisibility());
        TextView profit = app.activity.findViewById(R.id.closedOperationSummaryProfitTextView);
        assertTrue(app.pumpUntil(() -> profit.getText().toString().endsWith(" €"), 10000));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.closedOperationSummaryLinearLayout).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.operationsList).getVisibility());
    }

    @Test
    public void dateFilter() throws Exception {
        start("1");
        String ticket = closedOperation("GBPUSD", "SELL", "");
        showClosed();
        waitClosedRow(ticket);
        // day is 86,400,000 ms, and today is UTC midnight in epoch milliseconds. For example,
        // epoch day 20000 gives 20000 × 86,400,000 = 1,728,000,000,000.
        long day = 86400000L, today = LocalDate.now(ZoneOffset.UTC).toEpochDay() * day;

        // A range from three days ago to yesterday leaves out the operation just closed today, so
        // its group must drop out of the list. The period label must also change to start with
        // "DAL ".
        pickDates(today - 3 * day, today - day);
        assertTrue(((TextView) app.activity.findViewById(R.id.closedOperationFilterPeriod)).getText().toString().startsWith("DAL "));
        assertTrue(app.pumpUntil(() -> closedGroup(ticket) == null, 15000));

        // Widening the range to end today brings the same group back.
        pickDates(today - day, today);
        waitClosedRow(ticket);
    }

    @Test
    public void crossBuySellAndOnlyRealFilters() throws Exception {
        start("1,3");
        // realBuy and other are sent with simulated=0 and simulatedSell with simulated=1, giving
        // the filters one row to drop at each step.
        String realBuy = closedOperation("USDJPY", "BUY", "0");
        String simulatedSell = closedOperation("USDJPY", "SELL", "1");
        String other = closedOperation("AUDUSD", "BUY", "0");
        showClosed();
        // other is required to be on screen, via closedRow, while the two USDJPY tickets only need
        // to be in the adapter.
        assertTrue(app.pumpUntil(() -> closedGroup(realBuy) != null && closedGroup(simulatedSell) != null && closedRow(other) != null, 15000));

        showFilters();
        // The cross spinner is matched through its items' Cross field (see crossOf), and the
        // filter must hide the AUDUSD group while keeping the USDJPY BUY.
        select(R.id.closedOperationFilterCrossSpinner, "USDJPY");
        assertTrue(app.pumpUntil(() -> closedGroup(other) == null && closedGroup(realBuy) != null, 15000));
        select(R.id.closedOperationFilterPositionTypeSpinner, "SELL");
        assertTrue(app.pumpUntil(() -> closedGroup(realBuy) == null && closedGroup(simulatedSell) != null, 15000));
        // Choosing "TUTTE" clears the position-type filter, so the BUY group returns.
        select(R.id.closedOperationFilterPositionTypeSpinner, "TUTTE");
        assertTrue(app.pumpUntil(() -> closedGroup(realBuy) != null, 15000));
        CheckBox onlyReal = app.activity.findViewById(R.id.closedOperationFilterOnlyRealPositions);
        // Ticking the checkbox must drop the simulated=1 group and keep the simulated=0 one.
        onlyReal.performClick();
        assertTrue(app.pumpUntil(() -> closedGroup(simulatedSell) == null && closedGroup(realBuy) != null, 15000));
    }

    @Test
    public void withoutSimulaOnlyRealOperationsAreListed() throws Exception {
        // With feature list "1" the only-real option row is GONE. The simulated=1 group is absent
        // once the real group is on screen, since it was never listed.
        start("1");
        String simulated = closedOperation("EURGBP", "SELL", "1");
        String real = closedOperation("EURGBP", "BUY", "0");
        showClosed();
        waitClosedRow(real);
        showFilters();
        assertEquals(View.GONE, app.activity.findViewById(R.id.closedOperationFilterOnlyRealPositionsLinearLayout).getVisibility());
        assertEquals(null, closedGroup(simulated));
    }

    @Test
    public void sortByCrossTypeAndPeriod() throws Exception {
        start("1");
        closedOperation("AUDUSD", "SELL", "0");
        closedOperation("EURUSD", "BUY", "0");
        showClosed();
        // Sorting is only checked once at least two groups are listed.
        assertTrue(app.pumpUntil(() -> closedCount() >= 2, 15000));

        // The first click on the cross header sorts A→Z by Symbol and a second click reverses it.
        // The position-type header sorts ascending, and the period header puts the newest
        // CloseDateTimeUTC first.
        app.activity.findViewById(R.id.closedOperationCrossLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> sorted(co -> true, (a, b) -> a.Symbol.compareTo(b.Symbol) <= 0), 10000));
        app.activity.findViewById(R.id.closedOperationCrossLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> sorted(co -> true, (a, b) -> a.Symbol.compareTo(b.Symbol) >= 0), 10000));
        app.activity.findViewById(R.id.closedOperationPositionTypeLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> sorted(co -> true, (a, b) -> a.PositionType.compareTo(b.PositionType) <= 0), 10000));
        app.activity.findViewById(R.id.closedOperationPeriodLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> sorted(co -> true, (a, b) -> !a.CloseDateTimeUTC.before(b.CloseDateTimeUTC)), 10000));
    }

    @Test
    public void tooManyClosedOperationsAreSentByMail() throws Exception {
        start("1");
        closedOperation("EURUSD", "SELL", "0");
        // The property is set before the closed list is requested and cleared in finally, so later
        // tests in the same JVM do not inherit it. With the limit at 0, a single closed operation
        // shows the send-mail panel and the list stays GONE.
        System.setProperty("standin.countCheckLimit", "0");
        try {
            showClosed();
            View button = app.activity.findViewById(R.id.closedOperationSendMailButton);
            assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.closedOperationSendMail).getVisibility() == View.VISIBLE, 15000));
            assertEquals(View.GONE, app.activity.findViewById(R.id.closedOperationsList).getVisibility());
            button.performClick();
            assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.closedOperationSendMailResult).getVisibility() == View.VISIBLE, 15000));
            // The toast text is compared exactly, so any wording change in the app fails this
            // test.
            assertEquals("RICHIESTA INVIATA: VERIFICARE LA CASELLA DI POSTA", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("standin.countCheckLimit");
        }
    }

    @Test
    public void closedOperationActionLog_withoutReplayNoGraphLink() throws Exception {
        // With features "1,2" the row's graph link stays INVISIBLE. Tapping the row expands it and
        // loads its action log, which must reach at least two entries both in the ClosedOperation
        // and in the row's log adapter.
        start("1,2");
        String ticket = closedOperation("GBPUSD", "BUY", "0");
        showClosed();
        View row = waitClosedRow(ticket);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.closedOperationOpenGraphLinearLayout).getVisibility());
        row.findViewById(R.id.closedOperationLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> closedGroup(ticket) != null && closedGroup(ticket).ClosedOperationLogs.size() >= 2, 15000));
        // The row is fetched again after expansion because the list rebinds it; the earlier view
        // may no longer show the details.
        View expanded = waitClosedRow(ticket);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.closedOperationDetailsLayout).getVisibility());
        ListView logs = expanded.findViewById(R.id.operationLogsList);
        assertTrue(app.pumpUntil(() -> logs.getAdapter() != null && logs.getAdapter().getCount() >= 2, 10000));
    }

    @Test
    public void replayClosedOperationOnTheGraph() throws Exception {
        // With features "1,12" the expanded row shows a visible graph link. Following it opens the
        // graph panel, fills the chart, and shows the player controls.
        start("1,12");
        String ticket = closedOperation("USDJPY", "SELL", "0");
        showClosed();
        View row = waitClosedRow(ticket);
        row.findViewById(R.id.closedOperationLinearLayout).performClick();
        app.pump(1000);
        View link = waitClosedRow(ticket).findViewById(R.id.closedOperationOpenGraphLinearLayout);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.tradeGraphLayout).getVisibility() == View.VISIBLE, 5000));
        Chart<?> chart = app.activity.findViewById(R.id.tradeChart);
        assertTrue(app.pumpUntil(() -> chart.getData() != null && chart.getData().getEntryCount() > 0, 30000));
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.closedOperationPlayerLinearLayout).getVisibility() == View.VISIBLE, 15000));
    }

    @Test
    public void jumpToTheSymbolInCross() throws Exception {
        // The statistics link in the expanded row must navigate to navigation_cross and pass the
        // row's symbol as the symbolStatistics argument.
        start("1,2");
        String ticket = closedOperation("AUDUSD", "SELL", "0");
        showClosed();
        View row = waitClosedRow(ticket);
        row.findViewById(R.id.closedOperationLinearLayout).performClick();
        app.pump(1000);
        waitClosedRow(ticket).findViewById(R.id.closedOperationOpenStatisticsLinearLayout).performClick();
        assertTrue(app.reach("navigation_cross", 10000));
        assertEquals("AUDUSD", app.nav().getCurrentBackStackEntry().getArguments().getString("symbolStatistics"));
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static int users = 0;

    private void start(String featureIds) throws Exception {
        // The counter plus nanoTime makes each registration unique, even across separate runs
        // against the same server.
        String mail = "trade" + (++users) + "." + System.nanoTime() + "@example.com";
        AppRun.registerLinkedUser("Trade User", mail, featureIds);
        app = AppRun.launch();
        // Launching and first reaching the trade destination get up to 60 s.
        assertTrue(app.reach("navigation_trade", 60000));
    }

    private static String server() {
        // Endpoint paths are appended directly to this value, so the property must end with a
        // slash.
        return System.getProperty("zenrelor.server");
    }

    /** As the terminal's Expert Advisor would open one. */
    private static String openOperation(String symbol, String type, String simulated) throws Exception {
        // Every caller uses the returned string as the ticket. An empty simulated value leaves the
        // parameter out. Example: ("EURUSD", "SELL", "1") sends
        // "symbol=EURUSD&positionType=SELL&simulated=1".
        return AppRun.request(server() + "standin/OpenOperation", null, "symbol=" + symbol + "&positionType=" + type + (simulated.isEmpty() ? "" : "&simulated=" + simulated));
    }

    private static String closedOperation(String symbol, String type, String simulated) throws Exception {
        // The operation is closed right after opening, so the user only ever sees it in the closed
        // list.
        String ticket = openOperation(symbol, type, simulated);
        AppRun.request(server() + "standin/CloseOperation", null, "ticket=" + ticket);
        return ticket;
    }

    private static void closeAll(String... tickets) throws Exception {
        // One close request per ticket, in the given order; an exception stops the remaining ones.
        for (String t : tickets) AppRun.request(server() + "standin/CloseOperation", null, "ticket=" + t);
    }

    private TradeFragment trade() {
        // Only looks among the children of a NavHostFragment, so this throws unless the Trade
        // fragment is currently hosted there.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof NavHostFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof TradeFragment) return (TradeFragment) c;
        throw new IllegalStateException("no TradeFragment");
    }

    private ListView openList() {
        return app.activity.findViewById(R.id.operationsList);
    }

    private ListView closedList() {
        return app.activity.findViewById(R.id.closedOperationsList);
    }

    private static int position(ListView list, String ticket) {
        // The loop re-reads the adapter on each step and returns -1 while it is null. Tickets are
        // compared with equals, so they must match exactly.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (((Operation) list.getAdapter().getItem(i)).Ticket.equals(ticket)) return i;
        return -1;
    }

    private Operation operation(String ticket) {
        int p = position(openList(), ticket);
        return p < 0 ? null : (Operation) openList().getAdapter().getItem(p);
    }

    /** The row view of the operation, once it is listed and laid out. */
    private View waitRow(String ticket) {
        // A one-slot array lets the lambda hand the found view back.
        View[] row = new View[1];
        assertTrue(app.pumpUntil(() -> {
            ListView list = openList();
            int p = position(list, ticket);
            // getChildAt takes an index among the laid-out children. Example: p = 12 with first
            // visible 8 gives child 4. An off-screen position gives null, which triggers
            // setSelection, and a later poll picks the row up.
            row[0] = p < 0 ? null : list.getChildAt(p - list.getFirstVisiblePosition());
            // Scrolled to it, as the user would.
            if (p >= 0 && row[0] == null) list.setSelection(p);
            return row[0] != null;
        }, 20000));
        return row[0];
    }

    private void tapRow(String ticket) {
        View row = waitRow(ticket);
        ListView list = openList();
        int p = position(list, ticket);
        // Passes the row, its position and its adapter id, as a real tap on the list would.
        list.performItemClick(row, p, list.getAdapter().getItemId(p));
        app.pump(1000);
    }

    /** A finger dragged across the row toward the start edge, as the user swipes it away. */
    private void swipeToStart(ListView list, View row) {
        // The gesture starts at 90% of the list's width at the row's vertical middle. Eight moves
        // step left by 10% each 10 ms apart, and the release comes at 100 ms. Example: width 1000
        // gives DOWN at 900, MOVEs at 800…100 and UP at 100.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.1f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        app.pump(1000);
    }

    private void showClosed() {
        // Each click flips the switch between open and closed lists, so tests call this once.
        app.activity.findViewById(R.id.TradeOperationSwitch).performClick();
        app.pump(500);
    }

    /** Opens the filter panel of the closed operations. */
    private void showFilters() {
        View filters = app.activity.findViewById(R.id.closedOperationFilters);
        // The expand control toggles the panel, so it is only clicked while the panel is hidden.
        if (filters.getVisibility() != View.VISIBLE) app.activity.findViewById(R.id.closedOperationExpandCollapseFilters).performClick();
        app.pump(1000);
        assertEquals(View.VISIBLE, filters.getVisibility());
    }

    private int closedCount() {
        return closedList().getAdapter() == null ? 0 : closedList().getAdapter().getCount();
    }

    private List<ClosedOperation> closedGroups() {
        List<ClosedOperation> r = new ArrayList<>();
        // Every item of the closed adapter is cast to ClosedOperation, in list order.
        for (int i = 0; i < closedCount(); i++) r.add((ClosedOperation) closedList().getAdapter().getItem(i));
        return r;
    }

    /** The closed group of that position (the stand-in gives each position its own group, its ticket). */
    private ClosedOperation closedGroup(String ticket) {
        // A group is matched by GroupId equal to the ticket string.
        for (ClosedOperation co : closedGroups()) if (co.GroupId.equals(ticket)) return co;
        return null;
    }

    /** The row of that closed group as the user sees it (scrolled to it), or null while it is not on screen. */
    private View closedRow(String ticket) {
        View row = null;
        List<ClosedOperation> groups = closedGroups();
        for (int i = 0; i < groups.size(); i++)
            if (groups.get(i).GroupId.equals(ticket)) {
                // If several groups matched, the last one would win. setSelection scrolls to an
                // off-screen group so a later poll can find its row.
                row = closedList().getChildAt(i - closedList().getFirstVisiblePosition());
                if (row == null) closedList().setSelection(i);
            }
        // A row is only returned once its symbol line passes shown, so partly clipped rows count
        // as not there yet.
        return shown(row) ? row : null;
    }

    private View waitClosedRow(String ticket) {
        View[] row = new View[1];
        assertTrue(app.pumpUntil(() -> (row[0] = closedRow(ticket)) != null, 20000));
        return row[0];
    }

    /** The row's first line, its symbol, wholly on the screen, as the user reads it. */
    private static boolean shown(View row) {
        View symbol = row == null ? null : row.findViewById(R.id.closedSymbolTextView);
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when nothing is visible. Requiring the visible height to
        // equal the view's height rejects symbols clipped by the list's top or bottom edge.
        return symbol != null && symbol.isShown() && symbol.getGlobalVisibleRect(seen) && seen.height() == symbol.getHeight();
    }

    private boolean sorted(Predicate<ClosedOperation> any, java.util.function.BiPredicate<ClosedOperation, ClosedOperation> inOrder) {
        List<ClosedOperation> groups = closedGroups();
        // This returns false until at least two groups are listed and the first child is laid out
        // and shown, so pumpUntil keeps waiting instead of accepting an empty list.
        if (groups.size() < 2 || !shown(closedList().getChildAt(0))) return false;
        for (int i = 1; i < groups.size(); i++) if (!inOrder.test(groups.get(i - 1), groups.get(i))) return false;
        return true;
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = app.activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(item) || item.equals(crossOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                app.pump(500);
                return;
            }
        // Fails the test when no spinner item matches.
        throw new AssertionError("no " + item);
    }

    private static String crossOf(Object item) {
        try {
            // Reads a public field named Cross by reflection. Any exception, such as the field not
            // existing, yields null so the item simply does not match.
            return (String) item.getClass().getField("Cross").get(item);
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the range picker by the calendar icon, marks the range and confirms, as the user would. */
    @SuppressWarnings("unchecked")
    private void pickDates(long fromUtcMidnight, long toUtcMidnight) throws Exception {
        app.activity.findViewById(R.id.closedOperationFilterPeriod).performClick();
        app.pump(500);
        // The picker is found by the tag "DATE_PICKER" in the Trade fragment's parent fragment
        // manager after the period control is clicked.
        MaterialDatePicker<Pair<Long, Long>> picker = (MaterialDatePicker<Pair<Long, Long>>) trade().getParentFragmentManager().findFragmentByTag("DATE_PICKER");
        assertNotNull(picker);
        // The private dateSelector and confirmButton fields are reached by reflection. The range
        // is set directly on the selector, then the confirm button is clicked so the app's own
        // positive-button handling runs.
        Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
        selector.setAccessible(true);
        ((com.google.android.material.datepicker.DateSelector<Pair<Long, Long>>) selector.get(picker)).setSelection(Pair.create(fromUtcMidnight, toUtcMidnight));
        Field confirm = MaterialDatePicker.class.getDeclaredField("confirmButton");
        confirm.setAccessible(true);
        ((View) confirm.get(picker)).performClick();
        app.pump(500);
    }

    private static String text(View row, int id) {
        // Assumes the view with that id in the row is a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
