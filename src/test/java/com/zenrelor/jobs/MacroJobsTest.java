/*
 * Drives the app's Macro screen end to end under Robolectric, from a fresh start to the calendar
 * list and the history graph. Each test registers a new linked user with a feature list ("1",
 * "1,10" or "1,11"), launches the app, switches to the Macro tab and then taps, slides and picks
 * while pumping the main looper with pumpUntil until the views reach the asserted state. That
 * feature list decides which parts of an event row and of the graph a test can reach. The static
 * field launched carries the running app to the @After method, which tears it down and clears the
 * stored session so the next test's openMacro starts signed out. Helpers look rows and chart data
 * up again from the activity on every call instead of keeping a View, so each check reads the list
 * as it is after the last action.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenrelor.AppRun;
import com.zenrelor.R;
import com.zenrelor.entities.TradeGraphChart;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The Macro screen and its history graph, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MacroJobsTest {

    private static AppRun launched;

    /** The app of a test stops with it, and its session goes, so it cannot sign in for the next test. */
    @After
    public void stopApp() {
        // The isDestroyed check skips the lifecycle calls when the activity already ended itself,
        // so destroy is not driven a second time.
        if (launched != null && !launched.activity.isDestroyed()) launched.controller.pause().stop().destroy();
        launched = null;
        // The session is cleared here as well as in openMacro, so a stored login does not reach
        // the next test even if it fails before its own clear.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    // ---- the calendar day by day ------------------------------------------------------

    @Test
    public void browseTheCalendarDayByDay() throws Exception {
        // Feature list "1" alone; the hidden-part assertions at the end of this test rely on it
        // lacking the entries the other tests add.
        AppRun app = openMacro("1");
        showDayWithEvents(app);
        // The day and its event names are captured before stepping; the lambdas below compare
        // against these effectively final copies.
        String day = dayText(app);
        List<String> events = names(app);
        app.activity.findViewById(R.id.gotoNextDayImageView).performClick();
        // pumpUntil returns false on timeout, so the test fails here instead of reading a header
        // that has not changed yet.
        assertTrue(app.pumpUntil(() -> !day.equals(dayText(app)), 5000));
        // Both headers go through shownDate, so the step is checked as exactly one calendar day,
        // including across a month or year end.
        assertEquals(shownDate(day).plusDays(1), shownDate(dayText(app)));
        // Extra pumping lets the next day's list finish loading before going back, so its reply
        // cannot land after the step back.
        app.pump(2000);
        app.activity.findViewById(R.id.gotoPreviousDayImageView).performClick();
        // Going back must show the same day and the same names in the same order; the longer 10 s
        // timeout covers the list being fetched again.
        assertTrue(app.pumpUntil(() -> day.equals(dayText(app)) && names(app).equals(events), 10000));

        // A tap on an event opens its details; without MACROCONSTRAINTS and MACROGRAPH their parts stay hidden.
        View row = list(app).getChildAt(0);
        // The click goes to the item's inner layout, which is the view the tap is expected on, not
        // the row itself.
        row.findViewById(R.id.macroItemLinearLayout).performClick();
        app.pump(800);
        // Child 0 is read again after the tap rather than reusing the earlier View, so the details
        // are checked on the row the list shows now.
        row = list(app).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.macroDetailsLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.macroActualValueLinearLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.signalClosedBeforeMacroLinearLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.signalClosedAfterMacroLinearLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.macroOpenGraphLinearLayout).getVisibility());
    }

    // ---- rules before and after an event (MACROCONSTRAINTS) ----------------------

    @Test
    public void closeSignalsBeforeAnEventWithPreAlertMinutes() throws Exception {
        // "1,10" adds the feature under which the before and after seek bars are shown and can be
        // slid.
        AppRun app = openMacro("1,10");
        gotoNextDayWithEvents(app);
        SeekBar seek = list(app).getChildAt(0).findViewById(R.id.signalClosedBeforeMacroSeekBar);
        // The minutes picker stays hidden until a rule before the event is set.
        assertEquals(View.GONE, list(app).getChildAt(0).findViewById(R.id.macroNotificationMinutes).getVisibility());
        // Position 2 of the bar; the text asserted next is the label the app gives that position.
        slide(seek, 2);
        assertEquals("SEGNALI CHIUSI 1 ORA PRIMA DELLA MACRO", rowText(app, R.id.signalClosedBeforeMacroTextView));

        // Saved with the user's default minutes (15), the picker shows up at "15 MIN"; picking 45 saves it as the default.
        assertTrue(app.pumpUntil(() -> picker(app).getVisibility() == View.VISIBLE && picker(app).isEnabled(), 10000));
        // getValue is a picker position, not minutes: position 3 is the 15 minutes of the comment
        // above and position 5 the 45 saved just below.
        assertEquals(3, picker(app).getValue());
        picker(app).setValue(5);
        // setValue from code does not notify the app; scrollStopped fires the picker's scroll
        // listener with the idle state, which is what makes the app save.
        scrollStopped(picker(app));
        // Waits for both the saved default on UserAuthorization and the picker being enabled
        // again, taken as the save's reply having come back.
        assertTrue(app.pumpUntil(() -> Integer.valueOf(45).equals(app.activity.UserAuthorization.BeforeMacroNotificationMinutes) && picker(app).isEnabled(), 10000));
        assertEquals(5, picker(app).getValue());

        // The bell turns the pre-alert off.
        list(app).getChildAt(0).findViewById(R.id.macroNotificationImageView).performClick();
        // After the bell the picker lands on position 7, the value the reload below expects for
        // the pre-alert turned off.
        assertTrue(app.pumpUntil(() -> picker(app).getValue() == 7 && picker(app).isEnabled(), 10000));

        // reloadDay fetches the day again, so the asserts below check what the server kept rather
        // than the views this test set.
        reloadDay(app);
        // Position 2 of the before bar and position 7 of the picker must both survive the reload.
        assertEquals(2, ((SeekBar) list(app).getChildAt(0).findViewById(R.id.signalClosedBeforeMacroSeekBar)).getProgress());
        assertEquals(7, picker(app).getValue());
    }

    @Test
    public void closeSignalsAfterAnEvent() throws Exception {
        // Same feature list as the before-rule test, so the after bar is visible.
        AppRun app = openMacro("1,10");
        gotoNextDayWithEvents(app);
        // Position 3 of the after bar; its label names 3 hours.
        slide(list(app).getChildAt(0).findViewById(R.id.signalClosedAfterMacroSeekBar), 3);
        assertEquals("SEGNALI CHIUSI PER 3 ORE DOPO LA MACRO", rowText(app, R.id.signalClosedAfterMacroTextView));
        // Waits until the bar is enabled again, taken as its save having finished before reloadDay
        // asks for the day again.
        assertTrue(app.pumpUntil(() -> list(app).getChildAt(0).findViewById(R.id.signalClosedAfterMacroSeekBar).isEnabled(), 10000));

        // Reloading shows whether position 3 and its label come back from the server.
        reloadDay(app);
        assertEquals(3, ((SeekBar) list(app).getChildAt(0).findViewById(R.id.signalClosedAfterMacroSeekBar)).getProgress());
        assertEquals("SEGNALI CHIUSI PER 3 ORE DOPO LA MACRO", rowText(app, R.id.signalClosedAfterMacroTextView));
    }

    /** An invalid answer to a rule's save (a gateway's error page) is retried until the rule is saved. */
    @Test
    public void aRuleWhoseSaveFailsIsSentAgain() throws Exception {
        AppRun app = openMacro("1,10");
        gotoNextDayWithEvents(app);
        // Asks the server's FailNext endpoint, with no token, to make the next single
        // SetCalendarEventsBeforeMacroClosureType call fail, so the slide below meets one bad
        // answer.
        AppRun.request(System.getProperty("zenrelor.server") + "standin/FailNext", null, "endpoint=SetCalendarEventsBeforeMacroClosureType&count=1");
        slide(list(app).getChildAt(0).findViewById(R.id.signalClosedBeforeMacroSeekBar), 1);
        // A fixed 3.5 s pump gives the app room for the failed call and its retry; there is no
        // view state to wait on here.
        app.pump(3500);

        reloadDay(app);
        // Position 1 after the reload shows the retry reached the server despite the one failed
        // answer; the label asserted next is the one the app gives position 1.
        assertEquals(1, ((SeekBar) list(app).getChildAt(0).findViewById(R.id.signalClosedBeforeMacroSeekBar)).getProgress());
        assertEquals("MACRO IN EVIDENZA", rowText(app, R.id.signalClosedBeforeMacroTextView));
    }

    // ---- the history graph (MACROGRAPH) ------------------------------------------

    @Test
    public void openAnEventsHistoryGraph() throws Exception {
        // "1,11" adds the feature under which the row's graph part is visible and clickable.
        AppRun app = openMacro("1,11");
        // gotoPastDayWithEvents returns only on a day before today that has at least one row.
        gotoPastDayWithEvents(app);
        // The first row's name is later matched against the first line's label and the graph
        // title.
        String name = names(app).get(0);
        list(app).getChildAt(0).findViewById(R.id.macroOpenGraphLinearLayout).performClick();
        View graph = app.activity.findViewById(R.id.macroGraphLayout);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // Two line data sets in the combined chart are the event's own values; the first is drawn
        // 2 wide and the second 1 wide.
        assertTrue(app.pumpUntil(() -> lines(app).size() == 2, 15000));
        assertEquals(2f, lines(app).get(0).getLineWidth(), 0f);
        assertEquals(1f, lines(app).get(1).getLineWidth(), 0f);
        assertTrue(lines(app).get(0).getLabel().endsWith(name));
        assertEquals(name, ((TextView) graph.findViewById(R.id.titleTextView)).getText().toString());
        // The tooltip is only checked for its prefix, since the value after it comes from the
        // loaded data.
        assertTrue(((TextView) graph.findViewById(R.id.macroGraphTooltipTextView)).getText().toString().startsWith("ATTUALE: "));

        // A cross under the values: its daily candles, then the 5-minute candles around the event.
        graph.findViewById(R.id.addCrossImageView).performClick();
        Spinner spinner = graph.findViewById(R.id.addCrossSpinner);
        // The cross is chosen by its text rather than by position; if no item reads EURUSD nothing
        // is selected and the title assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++) if ("EURUSD".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        graph.findViewById(R.id.macroGraphAddCrossButton).performClick();
        assertEquals(name + " - EURUSD", ((TextView) graph.findViewById(R.id.titleTextView)).getText().toString());
        // More than 200 candle entries are taken as the daily candles having loaded; both waits
        // allow 20 s.
        assertTrue(app.pumpUntil(() -> chart(app, R.id.macroGraphChart).getCandleData() != null && chart(app, R.id.macroGraphChart).getCandleData().getEntryCount() > 200, 20000));
        // The focus chart's layout turns visible only after its 5-minute candles arrive, and must
        // then hold at least one entry.
        assertTrue(app.pumpUntil(() -> graph.findViewById(R.id.macroTradeGraphChartFocusLinearLayout).getVisibility() == View.VISIBLE, 20000));
        assertTrue(chart(app, R.id.macroTradeGraphChartFocus).getCandleData().getEntryCount() > 0);

        // After closing, the graph layout is INVISIBLE rather than GONE.
        graph.findViewById(R.id.closeMacroGraphLinearLayout).performClick();
        app.pump(300);
        assertEquals(View.INVISIBLE, graph.getVisibility());
    }

    @Test
    public void addACountrysEventToTheGraphAndRemoveIt() throws Exception {
        // Same graph feature; here any day with events will do, not a past one.
        AppRun app = openMacro("1,11");
        showDayWithEvents(app);
        list(app).getChildAt(0).findViewById(R.id.macroOpenGraphLinearLayout).performClick();
        assertTrue(app.pumpUntil(() -> lines(app).size() == 2, 15000));
        View graph = app.activity.findViewById(R.id.macroGraphLayout);

        // pickEvent fills both the country and the event field before the add button is read.
        pickEvent(app, graph, "US", "Non Farm Payrolls");
        TextView button = graph.findViewById(R.id.macroGraphAddMacroButton);
        // The button reads AGGIUNGI while the picked event is not on the graph.
        assertEquals("AGGIUNGI", button.getText().toString());
        button.performClick();
        // Adding an event brings two more line data sets, 2 to 4, and the first new one, index 2,
        // carries the country and event name.
        assertTrue(app.pumpUntil(() -> lines(app).size() == 4, 15000));
        assertEquals("US Non Farm Payrolls", lines(app).get(2).getLabel());

        // Picking the same event again flips the button to RIMUOVI, and removing takes the chart
        // back to its first two lines.
        pickEvent(app, graph, "US", "Non Farm Payrolls");
        assertEquals("RIMUOVI", button.getText().toString());
        button.performClick();
        assertTrue(app.pumpUntil(() -> lines(app).size() == 2, 5000));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static AppRun openMacro(String features) throws Exception {
        // System.nanoTime makes each mail unique, so every call registers a separate user on the
        // shared server.
        AppRun.registerLinkedUser("Macro User", "macro" + System.nanoTime() + "@example.com", features);
        // A session another test left stored would sign that user in again.
        standin.AndroidKeyStoreProvider.install();
        // The same clear runs in stopApp; doing it here as well covers a session left by a test
        // outside this class.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Assigned to launched before any assertion, so a failed reach still leaves the app for
        // stopApp to tear down.
        AppRun app = launched = AppRun.launch();
        // Up to 60 s for start, sign-in and landing on the trade tab; reach takes a navigation
        // destination name.
        assertTrue(app.reach("navigation_trade", 60000));
        app.activity.findViewById(R.id.navigation_macro).performClick();
        assertTrue(app.reach("navigation_macro", 10000));
        // A fixed 2 s pump for the Macro list's first load before any test reads it.
        app.pump(2000);
        return app;
    }

    /**
     * Read from the activity on every call, so a list rebuilt after an action is always the one
     * used.
     */
    private static ListView list(AppRun app) { return app.activity.findViewById(R.id.macroList); }

    private static String dayText(AppRun app) { return ((TextView) app.activity.findViewById(R.id.macroDayTextView)).getText().toString(); }

    /**
     * Reads the first row only; on an empty list getChildAt returns null and this throws.
     */
    private static String rowText(AppRun app, int id) { return ((TextView) list(app).getChildAt(0).findViewById(id)).getText().toString(); }

    /**
     * The picker of the first row; null when the row has none.
     */
    private static NumberPicker picker(AppRun app) { return list(app).getChildAt(0).findViewById(R.id.macroNotificationMinutes); }

    /**
     * ListView children are only the rows currently laid out, so on a long day this is the visible
     * part of the list, in screen order.
     */
    private static List<String> names(AppRun app) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(app).getChildCount(); i++) names.add(((TextView) list(app).getChildAt(i).findViewById(R.id.macroNameTextView)).getText().toString());
        return names;
    }

    /** The day the screen opened on (the last one shown, which the app keeps), or a later one with events. */
    private static void showDayWithEvents(AppRun app) {
        // Waits up to 3 s for the opening day's rows; if none come it steps forward, failing after
        // 5 days without events.
        if (!app.pumpUntil(() -> list(app).getChildCount() > 0, 3000)) gotoNextDayWithEvents(app);
    }

    /** Taps the previous-day arrow until a past day with events shows. */
    private static void gotoPastDayWithEvents(AppRun app) {
        // At most 70 steps back; each waits for the header to change and then 1 s for the rows
        // before checking.
        for (int d = 0; d < 70; d++) {
            String day = dayText(app);
            app.activity.findViewById(R.id.gotoPreviousDayImageView).performClick();
            assertTrue(app.pumpUntil(() -> !day.equals(dayText(app)), 5000));
            app.pump(1000);
            // Returns only on a date strictly before today, by the JVM's default zone, that also
            // has rows; today with events keeps it stepping.
            if (shownDate(dayText(app)).isBefore(LocalDate.now()) && list(app).getChildCount() > 0) return;
        }
        // Reached when 70 steps back found no such day.
        throw new AssertionError("no events in the past days");
    }

    /** "SABATO 19 DICEMBRE 2026" -> the date. */
    private static LocalDate shownDate(String text) {
        // Everything up to the first space, the weekday, is cut off; the rest is parsed
        // case-insensitively with Italian month names, and the pattern's dd expects a two-digit
        // day.
        return LocalDate.parse(text.substring(text.indexOf(' ') + 1), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd MMMM yyyy").toFormatter(Locale.ITALIAN));
    }

    /** Taps the next-day arrow until a day with events shows (all of them still to come). */
    private static void gotoNextDayWithEvents(AppRun app) {
        // At most 5 steps forward; each waits for the header to change and then 1.5 s for the
        // rows.
        for (int d = 0; d < 5; d++) {
            String day = dayText(app);
            app.activity.findViewById(R.id.gotoNextDayImageView).performClick();
            assertTrue(app.pumpUntil(() -> !day.equals(dayText(app)), 5000));
            app.pump(1500);
            if (list(app).getChildCount() > 0) return;
        }
        // Reached when none of the next 5 days showed a row.
        throw new AssertionError("no events in the next days");
    }

    /** Back one day and forward again: the list comes again from the stand-in. */
    private static void reloadDay(AppRun app) {
        // The header is kept so the wait below knows the step back and forward returned to the
        // same day.
        String day = dayText(app);
        app.activity.findViewById(R.id.gotoPreviousDayImageView).performClick();
        // A fixed wait on the previous day, without checking it loaded, before stepping forward
        // again.
        app.pump(1500);
        app.activity.findViewById(R.id.gotoNextDayImageView).performClick();
        // Succeeds only when the same day is back and at least one row has arrived.
        assertTrue(app.pumpUntil(() -> day.equals(dayText(app)) && list(app).getChildCount() > 0, 5000));
        app.pump(1500);
    }

    /** The user drags the seek bar to a position and lets go. */
    private static void slide(SeekBar seek, int progress) {
        // The bar's parent must be visible, so a bar the user could not see cannot be slid.
        assertEquals(View.VISIBLE, ((View) seek.getParent()).getVisibility());
        // The listener the app set is taken from Robolectric's shadow; setProgress from code alone
        // reports fromUser false, so start and stop tracking are called around it as a drag would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        seek.setProgress(progress);
        listener.onStopTrackingTouch(seek);
    }

    /** The user's scroll of the picker comes to rest. */
    private static void scrollStopped(NumberPicker picker) throws Exception {
        // The app's scroll listener sits in NumberPicker's private field; getDeclaredField throws
        // if the framework class has no field of that name.
        Field f = NumberPicker.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((NumberPicker.OnScrollListener) f.get(picker)).onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The chart is found inside the graph layout and its data cast to CombinedData; a chart with
     * no data yet gives null.
     */
    private static CombinedData chart(AppRun app, int id) {
        return (CombinedData) ((TradeGraphChart) app.activity.findViewById(R.id.macroGraphLayout).findViewById(id)).getData();
    }

    /**
     * A fresh list on each call, of the line data sets as they are now.
     */
    private static List<LineDataSet> lines(AppRun app) {
        List<LineDataSet> lines = new ArrayList<>();
        CombinedData data = chart(app, R.id.macroGraphChart);
        // Without data or line data the list stays empty, so a size check in pumpUntil simply
        // keeps waiting.
        if (data != null && data.getLineData() != null) for (Object o : data.getLineData().getDataSets()) lines.add((LineDataSet) o);
        return lines;
    }

    /** Opens the add-event panel, picks the country, then its event from the suggestions. */
    private static void pickEvent(AppRun app, View graph, String country, String event) {
        // The icon opens the add-event panel whose two fields are filled below.
        graph.findViewById(R.id.addMacroCountryEventImageView).performClick();
        AutoCompleteTextView countries = graph.findViewById(R.id.addMacroCountryTextView);
        // The country suggestions arrive from the server, so the adapter is waited for before
        // reading it.
        assertTrue(app.pumpUntil(() -> countries.getAdapter() != null, 10000));
        tapSuggestion(countries, country, R.id.macroGraphAddMacroCountryItemTextView);
        // The pause lets the event field's suggestions for the chosen country load before it is
        // searched.
        app.pump(300);
        AutoCompleteTextView events = graph.findViewById(R.id.addMacroCountryEventTextView);
        tapSuggestion(events, event, R.id.macroGraphAddMacroEventItemTextView);
        app.pump(300);
    }

    /**
     * Each suggestion view is built through the adapter with the field's parent as container, not
     * taken from a shown dropdown, and its label is clicked directly.
     */
    private static void tapSuggestion(AutoCompleteTextView field, String text, int itemId) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, (android.view.ViewGroup) field.getParent());
            TextView label = item.findViewById(itemId);
            // Line breaks become spaces before comparing, so a two-line label matches a one-line
            // text such as the country and event name used above.
            if (label.getText().toString().replace("\n", " ").equals(text)) { label.performClick(); return; }
        }
        // Fails when no suggestion's label matches the text.
        throw new AssertionError("no suggestion " + text);
    }
}
