/*
 * Robolectric tests drive the app's Strategy screen and check that each setting round-trips
 * between the screen, the server at the zenrelor.server property and the app's in-memory account.
 * Each test registers a user with a feature list and launches the app through AppRun, reaching the
 * trade tab first. showStrategy then waits until every StrategyViewModel value is set. A test
 * changes one control (switch, spinner, field plus save button, date picker or list row), pumps
 * the main looper until the control re-enables, then compares the server's reply and the screen
 * after reload. Tests share the static app and restore list; restoreLater must be called before a
 * change so the original value is what gets replayed when closeTheApp runs after the test.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.ui.strategy.StrategyFragment;
import com.zenrelor.ui.strategy.StrategyViewModel;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

/** The Strategy screen's settings of the selected trading account, saved to the backend
 *  stand-in (checked with the app's own token) and shown again when the screen loads. All users here share the
 *  data file's account (DemoBroker/1001), so each test changes a setting from whatever it is and puts it back. */
@RunWith(RobolectricTestRunner.class)
public class StrategyJobsTest
{
    /**
     * The feature list passed to registerLinkedUser by every test except
     * sectionsOfFeaturesNotInThePlanAreHidden, which passes only "1".
     */
    private static final String ALL = "1,2,4,5,6,7,8";
    /**
     * Static so that closeTheApp can tear down whichever launch the test made; openStrategy and
     * invalidRepliesAreRetried assign it, while tests keep a local copy of the same reference.
     */
    private static AppRun app;
    /**
     * Each entry is {endpoint, "&params"}, replayed in insertion order. The same endpoint may
     * appear several times, as the three SetPatternEnabledByAccountNumber entries that differ only
     * in patternName.
     */
    private static final List<String[]> restore = new ArrayList<>();

    /**
     * Runs before each test as well as after, so even the first test starts with the key store
     * provider installed and no stored session.
     */
    @Before
    @After
    public void closeTheApp() throws Exception
    {
        // Restores are sent while the app whose token and user id standIn reads is still running.
        // The finally block clears the list and destroys the app even if a restore request throws,
        // so a failed entry is not replayed by the next run.
        try
        {
            // The stand-in's one account outlives the test: its settings are put back as they were.
            for (String[] r : restore) standIn(r[0], r[1]);
        }
        finally
        {
            restore.clear();
            // A closed app leaves no screen behind that reacts to the next test's start, and no stored session.
            if (app != null) app.controller.pause().stop().destroy();
            // Nulled so that the next run, before the following test, does not try to stop the
            // same controller a second time.
            app = null;
        }
        standin.AndroidKeyStoreProvider.install();
        // Every test registers its own mail address, so a session left from the previous user must
        // not carry into the next launch.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void theScreenShowsTheAccountsSettings() throws Exception
    {
        // Each control is compared with the server's current value rather than with a fixed one,
        // because the shared account holds whatever earlier runs left.
        AppRun app = openStrategy("strategy.load@example.com", ALL);
        // The reply is "ENABLED" or "NOT ENABLED", so equals is used: contains("ENABLED") would
        // also match the disabled text.
        assertEquals(standIn("IsTradingEnabledByAccountNumber", "").equals("ENABLED"), checked(app, R.id.TradingEnabledSwitch));
        // label turns the stored code into the spinner text, e.g. "240" into "4H" and "5" into
        // "5min".
        assertEquals(label(standIn("TradingTimeframeByAccountNumber", "")), selected(app, R.id.TradingTimeframeSpinner));
        assertEquals(label(standIn("PatternTimeframeByAccountNumber", "")), selected(app, R.id.PatternTimeframeSpinner));
        assertEquals(standIn("AlertPersistencyByAccountNumber", ""), text(app, R.id.AlertPersistencyEditText));
        assertEquals(standIn("MinProfitPartialClosePercentageByAccountNumber", ""), text(app, R.id.MinProfitPartialCloseEditText));
        String date = standIn("StatisticsStartDateByAccountNumber", "");
        // The server stores yyyyMMddHHmmss. Characters 6–8 are the day, 4–6 the month and 0–4 the
        // year, which the screen shows as dd/MM/yyyy.
        assertEquals(date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4), text(app, R.id.StatisticsStartDateTextView));
        // The patterns reply holds records of the form name:1:state, so the fractal switch must be
        // checked exactly when its ENABLED record is present.
        assertEquals(standIn("GetTradingAccountPatterns", "").contains("PatternFractal:1:ENABLED"), checked(app, R.id.PatternFractalEnabledSwitch));
    }

    @Test
    public void automaticTradingIsTurnedOffOrOn() throws Exception
    {
        AppRun app = openStrategy("strategy.trading@example.com", ALL);
        boolean before = checked(app, R.id.TradingEnabledSwitch);
        // Registered before the flip, from the switch as loaded, so the account gets back its
        // original 1 or 0 after the test.
        restoreLater("SetTradingEnabledByAccountNumber", "isEnabled=" + (before ? 1 : 0));
        flip(app, R.id.TradingEnabledSwitch);
        assertEquals(before ? "NOT ENABLED" : "ENABLED", standIn("IsTradingEnabledByAccountNumber", ""));
        // The flip must also update the selected TradingAccount held in MainActivity, not only the
        // server.
        assertEquals(!before, selectedAccount().IsTradingEnabled);
        // A new fragment reads the value from the server, which proves the change was stored and
        // not just kept in the old view.
        reload(app);
        assertEquals(!before, checked(app, R.id.TradingEnabledSwitch));
    }

    @Test
    public void automaticSlTpSuggestionsAreTurnedOnOrOff() throws Exception
    {
        AppRun app = openStrategy("strategy.suggestions@example.com", ALL);
        // Both switches are read before either is flipped, so each restore records the state as
        // loaded.
        boolean automated = checked(app, R.id.AutomaticSuggestionForAutomatedSignalsSwitch), manual = checked(app, R.id.AutomaticSuggestionForManualSignalsSwitch);
        restoreLater("SetAutomaticSuggestionForAutomatedSignalsByAccountNumber", "isEnabled=" + (automated ? 1 : 0));
        restoreLater("SetAutomaticSuggestionForManualSignalsByAccountNumber", "isEnabled=" + (manual ? 1 : 0));
        flip(app, R.id.AutomaticSuggestionForAutomatedSignalsSwitch);
        flip(app, R.id.AutomaticSuggestionForManualSignalsSwitch);
        assertEquals(automated ? "NOT ENABLED" : "ENABLED", standIn("AutomaticSuggestionForAutomatedSignalsByAccountNumber", ""));
        assertEquals(manual ? "NOT ENABLED" : "ENABLED", standIn("AutomaticSuggestionForManualSignalsByAccountNumber", ""));
        reload(app);
        assertEquals(!automated, checked(app, R.id.AutomaticSuggestionForAutomatedSignalsSwitch));
        assertEquals(!manual, checked(app, R.id.AutomaticSuggestionForManualSignalsSwitch));
    }

    @Test
    public void partialCloseAtMinProfitAndItsPercentageAreSaved() throws Exception
    {
        AppRun app = openStrategy("strategy.minprofit@example.com", ALL);
        boolean before = checked(app, R.id.AutomaticMinProfitPartialCloseSwitch);
        // Picks a value that always differs from the current one: a field showing "35" saves "40",
        // any other value saves "35".
        String percentage = text(app, R.id.MinProfitPartialCloseEditText).equals("35") ? "40" : "35";
        restoreLater("SetAutomaticMinProfitPartialCloseByAccountNumber", "isEnabled=" + (before ? 1 : 0));
        // The original percentage is taken from the screen text, which the first test shows equals
        // the server's value.
        restoreLater("SetMinProfitPartialClosePercentageByAccountNumber", "percentage=" + text(app, R.id.MinProfitPartialCloseEditText));
        flip(app, R.id.AutomaticMinProfitPartialCloseSwitch);
        // save also checks that the button turns disabled while the request runs and enabled again
        // after the reply.
        save(app, R.id.MinProfitPartialCloseEditText, percentage, R.id.MinProfitPartialClosePercentageSaveButton);
        // The toast checked is the latest one, shown after the percentage save that follows the
        // switch flip.
        assertEquals("SALVATAGGIO EFFETTUATO", ShadowToast.getTextOfLatestToast());
        assertEquals(before ? "NOT ENABLED" : "ENABLED", standIn("AutomaticMinProfitPartialCloseByAccountNumber", ""));
        assertEquals(percentage, standIn("MinProfitPartialClosePercentageByAccountNumber", ""));
        reload(app);
        assertEquals(!before, checked(app, R.id.AutomaticMinProfitPartialCloseSwitch));
        assertEquals(percentage, text(app, R.id.MinProfitPartialCloseEditText));
    }

    @Test
    public void persistencyMinutesOfAlertsPatternsAndSignalsAreSaved() throws Exception
    {
        AppRun app = openStrategy("strategy.persistency@example.com", ALL);
        // The three saves run one after another, and each waits for its button to re-enable, so
        // their requests never overlap.
        save(app, R.id.AlertPersistencyEditText, "45", R.id.AlertPersistencySaveButton);
        save(app, R.id.PatternPersistencyEditText, "90", R.id.PatternPersistencySaveButton);
        save(app, R.id.SignalPersistencyEditText, "120", R.id.SignalPersistencySaveButton);
        assertEquals("SALVATAGGIO EFFETTUATO", ShadowToast.getTextOfLatestToast());
        assertEquals("45", standIn("AlertPersistencyByAccountNumber", ""));
        assertEquals("90", standIn("PatternPersistencyByAccountNumber", ""));
        assertEquals("120", standIn("SignalPersistencyByAccountNumber", ""));
        reload(app);
        assertEquals("45", text(app, R.id.AlertPersistencyEditText));
        assertEquals("90", text(app, R.id.PatternPersistencyEditText));
        assertEquals("120", text(app, R.id.SignalPersistencyEditText));
    }

    @Test
    public void positionSizingOfAutomatedSignalsIsSaved() throws Exception
    {
        AppRun app = openStrategy("strategy.sizing@example.com", ALL);
        String type = selected(app, R.id.SizeSettingsTypeSpinner);
        // The two spinner labels are stored as "SIZE" and "EUR", which the check after the saves
        // relies on.
        String newType = type.equals("SIZE FISSO") ? "PERDITA MASSIMA" : "SIZE FISSO";
        // Alternating between two values guarantees a change: a field showing "300.50" gets
        // "310.00", and any other value gets "300.50".
        String maxEur = text(app, R.id.SizeSettingsMaxEurEditText).equals("300.50") ? "310.00" : "300.50";
        String size = text(app, R.id.SizeSettingsFixedSizeEditText).equals("0.20") ? "0.30" : "0.20";
        // Restore values come from the server reply itself, so they are sent back in the server's
        // own text form rather than the screen's formatting.
        restoreLater("SetSizeSettingsTypeByAccountNumber", "sizeSettingsType=" + standIn("SizeSettingsTypeByAccountNumber", ""));
        restoreLater("SetSizeSettingsMaxEurByAccountNumber", "maxEur=" + standIn("SizeSettingsMaxEurByAccountNumber", ""));
        restoreLater("SetSizeSettingsFixedSizeByAccountNumber", "fixedSize=" + standIn("SizeSettingsFixedSizeByAccountNumber", ""));
        pick(app, R.id.SizeSettingsTypeSpinner, newType);
        // The comma the field accepts, and the locale may write, is the decimal point too.
        save(app, R.id.SizeSettingsMaxEurEditText, maxEur.replace(".", ","), R.id.SizeSettingsMaxEurSaveButton);
        save(app, R.id.SizeSettingsFixedSizeEditText, size, R.id.SizeSettingsFixedSizeSaveButton);
        assertEquals(newType.equals("SIZE FISSO") ? "SIZE" : "EUR", standIn("SizeSettingsTypeByAccountNumber", ""));
        // Stored amounts are compared as numbers with a 0.001 tolerance, since the reply's text
        // need not keep two decimals. The screen after reload must show exactly "300.50" or
        // "310.00".
        assertEquals(Double.parseDouble(maxEur), Double.parseDouble(standIn("SizeSettingsMaxEurByAccountNumber", "")), 0.001);
        assertEquals(Double.parseDouble(size), Double.parseDouble(standIn("SizeSettingsFixedSizeByAccountNumber", "")), 0.001);
        reload(app);
        assertEquals(newType, selected(app, R.id.SizeSettingsTypeSpinner));
        assertEquals(maxEur, text(app, R.id.SizeSettingsMaxEurEditText));
        assertEquals(size, text(app, R.id.SizeSettingsFixedSizeEditText));
    }

    @Test
    public void theTradingTimeframeIsChangedAndSentToTheAccount() throws Exception
    {
        AppRun app = openStrategy("strategy.timeframe@example.com", ALL);
        String before = standIn("TradingTimeframeByAccountNumber", "");
        restoreLater("SetTradingTimeframeByAccountNumber", "tradingTimeframe=" + before);
        // The connection joins the account's settings group before the pick, so the message sent
        // on the pick can reach it.
        String terminal = listenToAccountSettings();
        pick(app, R.id.TradingTimeframeSpinner, "5min");
        // The spinner stays disabled and the progress bar shown while the request runs, so both
        // must clear before the server is read.
        assertTrue(app.pumpUntil(() -> app.activity.Route66ProgressBar.getVisibility() == View.GONE && view(app, R.id.TradingTimeframeSpinner).isEnabled(), 15000));
        // TRADINGTIMEFRAME=5 goes to TradingAccountSettings_DemoBroker_1001 (retried until the live channel answers).
        assertTrue(heard(app, terminal).contains("\"TRADINGTIMEFRAME=5\""));
        // The label "5min" is stored as "5", the reverse of what label computes.
        assertEquals("5", standIn("TradingTimeframeByAccountNumber", ""));
        assertEquals("5", selectedAccount().TradingTimeframe);
        // Sending on the live channel must leave the app's Web PubSub client connected.
        assertTrue(app.activity.IsWebPubSubClientConnected);
        reload(app);
        assertEquals("5min", selected(app, R.id.TradingTimeframeSpinner));
    }

    @Test
    public void thePatternTimeframeIsChangedAndSentToTheAccount() throws Exception
    {
        AppRun app = openStrategy("strategy.patterntf@example.com", ALL);
        String before = standIn("PatternTimeframeByAccountNumber", "");
        restoreLater("SetPatternTimeframeByAccountNumber", "patternTimeframe=" + before);
        // As in the trading timeframe test, listening starts before the pick so the group message
        // is not missed.
        String terminal = listenToAccountSettings();
        pick(app, R.id.PatternTimeframeSpinner, "4H");
        // The progress bar shown at the pick goes only once PATTERNTIMEFRAME=240 went to TradingAccountSettings_DemoBroker_1001.
        assertTrue(app.pumpUntil(() -> app.activity.Route66ProgressBar.getVisibility() == View.GONE && view(app, R.id.PatternTimeframeSpinner).isEnabled(), 15000));
        assertTrue(heard(app, terminal).contains("\"PATTERNTIMEFRAME=240\""));
        // "4H" is stored as "240", matching the mapping in label.
        assertEquals("240", standIn("PatternTimeframeByAccountNumber", ""));
        assertEquals("240", selectedAccount().PatternTimeframe);
        assertTrue(app.activity.IsWebPubSubClientConnected);
        reload(app);
        assertEquals("4H", selected(app, R.id.PatternTimeframeSpinner));
    }

    /** The day picked is the day saved, west of UTC too (New York); east of UTC+2 (Tokyo) the picker opens on the
     *  shown day, so confirming it saves that day. */
    @Test
    public void theStatisticsStartDateIsPicked() throws Exception
    {
        // TimeZone.setDefault changes the whole JVM, so the zone found here is put back in
        // finally; otherwise later tests would run in Tokyo time.
        TimeZone zone = TimeZone.getDefault();
        try
        {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            AppRun app = openStrategy("strategy.statsdate@example.com", ALL);
            String shown = text(app, R.id.StatisticsStartDateTextView);
            // Picks the 15th unless the shown date is already the 15th, then the 16th. Both fall
            // in the month the picker opens on, so only the day changes.
            int day = shown.startsWith("15") ? 16 : 15;
            restoreLater("SetStatisticsStartDateByAccountNumber", "startDate=" + standIn("StatisticsStartDateByAccountNumber", ""));
            View dialog = openDatePicker(app);
            GridView month = visibleMonth(dialog);
            // Each adapter item that is a Long is a day's millis; the one whose UTC day matches is
            // clicked. Its child view is found by subtracting the first visible position from the
            // adapter index.
            for (int i = 0; i < month.getCount(); i++)
            {
                Object item = month.getAdapter().getItem(i);
                if (item instanceof Long && utcDay((Long) item) == day) month.performItemClick(month.getChildAt(i - month.getFirstVisiblePosition()), i, i);
            }
            dialog.findViewById(com.google.android.material.R.id.confirm_button).performClick();
            // The shown text is dd/MM/yyyy, so the new two-digit day replaces the first two
            // characters. For example, day 15 with a shown "03/MM/yyyy" gives "15/MM/yyyy".
            String expected = String.format("%02d", day) + shown.substring(2);
            assertTrue(app.pumpUntil(() -> text(app, R.id.StatisticsStartDateTextView).equals(expected), 10000));
            assertEquals("RICALCOLO DELLE STATISTICHE IN CORSO", ShadowToast.getTextOfLatestToast());
            // Rebuilds the server form from the shown text: substring(6) is the year, substring(3,
            // 5) the month, then the day and "000000" for the time.
            String saved = shown.substring(6) + shown.substring(3, 5) + String.format("%02d", day) + "000000";
            assertEquals(saved, standIn("StatisticsStartDateByAccountNumber", ""));
            reload(app);
            assertEquals(expected, text(app, R.id.StatisticsStartDateTextView));

            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The picker is confirmed without picking anything, so the stored value must stay the
            // one just saved.
            openDatePicker(app).findViewById(com.google.android.material.R.id.confirm_button).performClick();
            // Nothing on screen changes to wait for, so a fixed pump gives the confirm's request
            // time to finish.
            app.pump(2000);
            assertEquals(saved, standIn("StatisticsStartDateByAccountNumber", ""));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachPatternTypeIsTurnedOnOrOff() throws Exception
    {
        AppRun app = openStrategy("strategy.patterns@example.com", ALL);
        boolean testaSpalle = checked(app, R.id.PatternTestaSpalleEnabledSwitch), engulfing = checked(app, R.id.PatternEngulfingEnabledSwitch),
                fractal = checked(app, R.id.PatternFractalEnabledSwitch);
        // One entry per pattern on the same endpoint, each with the switch's original state as 1
        // or 0.
        restoreLater("SetPatternEnabledByAccountNumber", "patternName=PatternTestaSpalle&isEnabled=" + (testaSpalle ? 1 : 0));
        restoreLater("SetPatternEnabledByAccountNumber", "patternName=PatternEngulfing&isEnabled=" + (engulfing ? 1 : 0));
        restoreLater("SetPatternEnabledByAccountNumber", "patternName=PatternFractal&isEnabled=" + (fractal ? 1 : 0));
        flip(app, R.id.PatternTestaSpalleEnabledSwitch);
        flip(app, R.id.PatternEngulfingEnabledSwitch);
        flip(app, R.id.PatternFractalEnabledSwitch);
        String patterns = standIn("GetTradingAccountPatterns", "");
        assertTrue(patterns, patterns.contains("PatternTestaSpalle:1:" + (testaSpalle ? "NOT ENABLED" : "ENABLED")));
        assertTrue(patterns, patterns.contains("PatternEngulfing:1:" + (engulfing ? "NOT ENABLED" : "ENABLED")));
        assertTrue(patterns, patterns.contains("PatternFractal:1:" + (fractal ? "NOT ENABLED" : "ENABLED")));
        assertEquals(!fractal, selectedAccount().IsPatternFractalEnabled);
        // Enabling the fractal pattern must also register its type in MainActivity's notification
        // settings, and disabling it must remove that type.
        assertEquals(!fractal, MainActivity.Route66Notifications.RegisteredPatternTypes.getValue().contains(Notifications.PatternType.PatternFractal));
        reload(app);
        assertEquals(!testaSpalle, checked(app, R.id.PatternTestaSpalleEnabledSwitch));
        assertEquals(!engulfing, checked(app, R.id.PatternEngulfingEnabledSwitch));
        assertEquals(!fractal, checked(app, R.id.PatternFractalEnabledSwitch));
    }

    @Test
    public void anAutomatedSignalIsTurnedOnOrOffAndItsModeChanged() throws Exception
    {
        AppRun app = openStrategy("strategy.signals@example.com", ALL);
        ListView list = view(app, R.id.signalsListView);
        // Waits both for adapter items and for laid-out rows, because the first row's views are
        // read right after.
        assertTrue(app.pumpUntil(() -> list.getCount() > 0 && list.getChildCount() > 0, 10000));
        View row = list.getChildAt(0);
        String signal = ((TextView) row.findViewById(R.id.strategySignalNameTextView)).getText().toString();
        CompoundButton enabled = row.findViewById(R.id.strategySignalEnabledSwitch);
        boolean before = enabled.isChecked();
        // A record has the form name:enabled;simulated;onlyNotification, so splitting on both ':'
        // and ';' gives the name and then the three states. A signal missing from the reply gives
        // an empty record, and record[1] then throws.
        String[] record = signalRecord(signal).split("[:;]");
        restoreLater("SetTradingAccountSignal", "signal=" + signal + "&isEnabled=" + (record[1].equals("ENABLED") ? 1 : 0)
                + "&isSimulated=" + (record[2].equals("SIMULATED") ? 1 : 0) + "&onlyNotification=" + (record[3].equals("ONLYNOTIFICATION") ? 1 : 0));
        enabled.setChecked(!before);
        // The row is looked up again through getChildAt(0) rather than through row, because the
        // list may have bound a different view after the reply.
        assertTrue(app.pumpUntil(() -> list.getChildAt(0).findViewById(R.id.strategySignalEnabledSwitch).isEnabled(), 10000));
        assertTrue(signalRecord(signal).startsWith(signal + ":" + (before ? "NOT ENABLED" : "ENABLED")));
        // The mode is the second and third ';' parts of the record, namely the simulated and
        // notification states after the enabled part.
        String mode = signalRecord(signal).split(";")[1] + ";" + signalRecord(signal).split(";")[2];
        list.getChildAt(0).findViewById(R.id.strategySignalSimulationLinearLayout).performClick();
        // Tapping the simulation area must change the stored mode; the test waits until the record
        // no longer holds the old pair.
        assertTrue(app.pumpUntil(() -> !signalRecord(signal).contains(mode), 10000));
        // The toast follows the reply slightly later, so the looper is pumped before it is read.
        app.pump(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SEGNALE "));
        reload(app);
        ListView reloaded = view(app, R.id.signalsListView);
        assertTrue(app.pumpUntil(() -> reloaded.getChildCount() > 0, 10000));
        assertEquals(!before, ((CompoundButton) reloaded.getChildAt(0).findViewById(R.id.strategySignalEnabledSwitch)).isChecked());
    }

    @Test
    public void anAccountWideTradingTimeRangeIsAddedAndDeleted() throws Exception
    {
        AppRun app = openStrategy("strategy.ranges@example.com", ALL);
        ListView list = view(app, R.id.tradingTimeRangesListView);
        // Counts rows before adding; the new row is appended at index before. Comparing
        // getChildCount assumes every row fits on screen.
        int before = list.getCount();
        view(app, R.id.addTradingTimeRangeImageView).performClick();
        assertTrue(app.pumpUntil(() -> list.getCount() == before + 1 && list.getChildCount() == before + 1, 5000));
        View row = list.getChildAt(before);
        // Changes the start time once before saving, so the new range is not left at its default.
        row.findViewById(R.id.incrementTimeFromImageView).performClick();
        app.pump(300);
        row.findViewById(R.id.buttonSaveTradingTimeRange).performClick();
        assertTrue(app.pumpUntil(() -> "SALVATAGGIO EFFETTUATO".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Only ranges without a symbol are counted, which is what this list shows.
        assertEquals(before + 1, accountWideRanges());
        reload(app);
        ListView reloaded = view(app, R.id.tradingTimeRangesListView);
        assertTrue(app.pumpUntil(() -> reloaded.getCount() == before + 1 && reloaded.getChildCount() == before + 1, 10000));
        // After reload the added range is again the last row, at index before.
        Button delete = reloaded.getChildAt(before).findViewById(R.id.buttonDeleteTradingTimeRange);
        assertEquals("ELIMINA", delete.getText().toString());
        delete.performClick();
        assertTrue(app.pumpUntil(() -> "ELIMINAZIONE EFFETTUATA".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Deleting removes the row from the reloaded list and the range from the server, bringing
        // both back to the starting count.
        assertEquals(before, reloaded.getCount());
        assertEquals(before, accountWideRanges());
    }

    // rules: a feature the plan lacks hides its settings; values out of range are not saved
    @Test
    public void sectionsOfFeaturesNotInThePlanAreHidden() throws Exception
    {
        // With only feature "1", the trading switch section stays visible.
        AppRun app = openStrategy("strategy.access.only@example.com", "1");
        assertTrue(view(app, R.id.TradingEnabledSettingsLinearLayout).isShown());
        for (int id : new int[]{R.id.AutomaticMinProfitPartialCloseLinearLayout, R.id.AlertPersistencyLinearLayout, R.id.PatternTimeframeSettingsLinearLayout,
                R.id.SizeSettingsTypeLinearLayout, R.id.signalsListView, R.id.TradingTimeRangesLinearLayout, R.id.StatisticsStartDateLinearLayout})
            assertFalse(app.activity.getResources().getResourceEntryName(id), view(app, id).isShown());
    }

    @Test
    public void valuesOutOfRangeOrEmptyCannotBeSaved() throws Exception
    {
        AppRun app = openStrategy("strategy.invalid@example.com", ALL);
        EditText percentage = view(app, R.id.MinProfitPartialCloseEditText);
        // 100 is refused with an error text; an empty field is refused as well.
        percentage.setText("100");
        assertFalse(view(app, R.id.MinProfitPartialClosePercentageSaveButton).isEnabled());
        assertEquals("Il valore deve essere minore di 100", percentage.getError().toString());
        percentage.setText("");
        assertFalse(view(app, R.id.MinProfitPartialClosePercentageSaveButton).isEnabled());
        EditText alert = view(app, R.id.AlertPersistencyEditText);
        // 1441 minutes is refused while 60 is accepted, so the button follows each edit.
        alert.setText("1441");
        assertFalse(view(app, R.id.AlertPersistencySaveButton).isEnabled());
        alert.setText("60");
        assertTrue(view(app, R.id.AlertPersistencySaveButton).isEnabled());
        EditText fixedSize = view(app, R.id.SizeSettingsFixedSizeEditText);
        fixedSize.setText("");
        assertFalse(view(app, R.id.SizeSettingsFixedSizeSaveButton).isEnabled());
    }

    // error path: an invalid reply (a gateway's error page) is retried; until a value arrives its field cannot be saved
    @Test
    public void invalidRepliesAreRetried() throws Exception
    {
        // The user is registered and the failures are queued before launch, so the screen's first
        // loads already meet the invalid replies.
        AppRun.registerLinkedUser("Strategy Tester", "strategy.retry@example.com", ALL);
        // Queues two invalid replies for each of these two reads. The app must retry past both
        // before the fields get values.
        standInOnly("FailNext", "endpoint=MinProfitPartialClosePercentageByAccountNumber&count=2");
        standInOnly("FailNext", "endpoint=StatisticsStartDateByAccountNumber&count=2");
        // Launched by hand instead of through openStrategy: showStrategy would wait for these two
        // values and miss the time before they arrive.
        app = AppRun.launch();
        assertTrue(app.reach("navigation_trade", 60000));
        app.activity.findViewById(R.id.navigation_strategy).performClick();
        // Waits only for the trading flag, which is not failed, so the failing reads are still
        // pending.
        assertTrue(app.pumpUntil(() -> viewModel(app) != null && viewModel(app).IsTradingEnabled.isInitialized(), 15000));
        app.pump(300);
        assertFalse(viewModel(app).MinProfitPartialClosePercentage.isInitialized());
        assertEquals("", text(app, R.id.MinProfitPartialCloseEditText));
        assertFalse(view(app, R.id.MinProfitPartialClosePercentageSaveButton).isEnabled());
        // nor can the start date be tapped (its picker reads the shown date)
        assertFalse(viewModel(app).StatisticsStartDate.isInitialized());
        assertEquals(View.GONE, view(app, R.id.StatisticsStartDateLinearLayout).getVisibility());
        // The save button turns enabled once a retry returns a valid value, and the field then
        // shows that value.
        assertTrue(app.pumpUntil(() -> view(app, R.id.MinProfitPartialClosePercentageSaveButton).isEnabled(), 15000));
        assertEquals(standIn("MinProfitPartialClosePercentageByAccountNumber", ""), text(app, R.id.MinProfitPartialCloseEditText));
        assertTrue(app.pumpUntil(() -> view(app, R.id.StatisticsStartDateLinearLayout).isShown(), 15000));

        boolean before = checked(app, R.id.TradingEnabledSwitch);
        restoreLater("SetTradingEnabledByAccountNumber", "isEnabled=" + (before ? 1 : 0));
        // One invalid reply to the set request. The server value must still change after the flip,
        // so the write is retried too.
        standInOnly("FailNext", "endpoint=SetTradingEnabledByAccountNumber&count=1");
        flip(app, R.id.TradingEnabledSwitch);
        assertEquals(before ? "NOT ENABLED" : "ENABLED", standIn("IsTradingEnabledByAccountNumber", ""));
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private static AppRun openStrategy(String mail, String features) throws Exception
    {
        // Each test passes its own mail, so users never share a stored session.
        AppRun.registerLinkedUser("Strategy Tester", mail, features);
        // Stored in the static field so closeTheApp can destroy this launch.
        app = AppRun.launch();
        assertTrue(app.reach("navigation_trade", 60000));
        showStrategy(app);
        return app;
    }

    /** Taps the Strategy tab and waits until the account's settings have arrived. */
    private static void showStrategy(AppRun app)
    {
        app.activity.findViewById(R.id.navigation_strategy).performClick();
        assertTrue(app.reach("navigation_strategy", 10000));
        // Waits for all seventeen view-model values, so no test reads a control before its value
        // arrived.
        assertTrue(app.pumpUntil(() -> {
            StrategyViewModel vm = viewModel(app);
            return vm != null && vm.IsTradingEnabled.isInitialized() && vm.AutomaticSuggestionForAutomatedSignals.isInitialized() && vm.AutomaticSuggestionForManualSignals.isInitialized()
                    && vm.AutomaticMinProfitPartialClose.isInitialized() && vm.MinProfitPartialClosePercentage.isInitialized() && vm.AlertPersistency.isInitialized()
                    && vm.PatternPersistency.isInitialized() && vm.SignalPersistency.isInitialized() && vm.SizeSettingsType.isInitialized() && vm.SizeSettingsMaxEur.isInitialized()
                    && vm.SizeSettingsFixedSize.isInitialized() && vm.TradingTimeframe.isInitialized() && vm.PatternTimeframe.isInitialized() && vm.StatisticsStartDate.isInitialized()
                    && vm.PatternIsTestaSpalleEnabled.isInitialized() && vm.PatternIsEngulfingEnabled.isInitialized() && vm.PatternIsFractalEnabled.isInitialized();
        }, 15000));
        // Gives the observers time to push the values into the views after the view model has
        // them.
        app.pump(1000);
    }

    /** Taps the shown start date and returns the date picker's dialog. */
    private static View openDatePicker(AppRun app)
    {
        view(app, R.id.StatisticsStartDateTextView).performClick();
        app.pump(500);
        // The picker is a child of the navigation host's fragment, shown under the tag
        // "DATE_PICKER". If it is not shown, the cast yields null and requireDialog throws.
        Fragment host = app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) host.getChildFragmentManager().findFragmentByTag("DATE_PICKER");
        // The decor view is returned so callers can find the picker's own views, such as
        // confirm_button.
        return picker.requireDialog().getWindow().getDecorView();
    }

    /** The view model of the Strategy screen being shown, once its view exists. */
    private static StrategyViewModel viewModel(AppRun app)
    {
        Fragment host = app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // Returns null while another tab is primary or the fragment's view does not exist yet, so
        // callers poll until it is non-null.
        Fragment f = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // ViewModelProvider on the fragment yields the instance scoped to that fragment, the one
        // its views observe.
        return f instanceof StrategyFragment && f.getView() != null ? new ViewModelProvider(f).get(StrategyViewModel.class) : null;
    }

    /** Leaves the screen and comes back: a new screen loads the settings from the stand-in again. */
    private static void reload(AppRun app)
    {
        app.activity.findViewById(R.id.navigation_trade).performClick();
        assertTrue(app.reach("navigation_trade", 10000));
        // Lets the old Strategy fragment go before the tab is tapped again, so the next view model
        // belongs to a new screen.
        app.pump(500);
        showStrategy(app);
    }

    /** Taps a switch and waits until the reply re-enables it. */
    private static void flip(AppRun app, int id)
    {
        CompoundButton b = view(app, id);
        boolean before = b.isChecked();
        b.performClick();
        // Waits both for the switch to re-enable and for its state to differ from before, so a
        // switch re-enabled without the change still times out.
        assertTrue(app.pumpUntil(() -> b.isEnabled() && b.isChecked() != before, 10000));
        app.pump(300);
    }

    private static void save(AppRun app, int field, String value, int button)
    {
        EditText e = view(app, field);
        e.setText(value);
        View b = view(app, button);
        // An enabled button means the field's validation accepted the value; the button turning
        // disabled right after the click shows the request started.
        assertTrue(b.isEnabled());
        b.performClick();
        assertFalse(b.isEnabled());
        assertTrue(app.pumpUntil(b::isEnabled, 10000));
        app.pump(300);
    }

    /** The user touches the spinner and picks an entry. */
    private static void pick(AppRun app, int id, String entry)
    {
        Spinner s = view(app, id);
        // The down and cancel touch pair reaches the spinner's touch handling before the selection
        // is set by position.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Entries are matched with equals against each adapter item, so a label not in the list
        // selects nothing.
        for (int i = 0; i < s.getCount(); i++) if (entry.equals(s.getItemAtPosition(i))) s.setSelection(i);
        app.pump(500);
    }

    /** A live connection on the app's Web PubSub token joined to the account's settings group, as its terminal listens. */
    private static String listenToAccountSettings() throws Exception
    {
        // The connect request returns the connection id, and the join uses it with the app's own
        // Web PubSub token.
        String pubsub = System.getProperty("zenrelor.server") + "pubsub/", token = "?access_token=" + MainActivity.webPubSubAccessToken;
        String connection = AppRun.request(pubsub + "connect" + token, null, "");
        // The group name is fixed to the account every test uses.
        AppRun.request(pubsub + "join" + token + "&connectionId=" + connection + "&group=TradingAccountSettings_DemoBroker_1001", null, "");
        return connection;
    }

    /** The messages that reached the connection while the app runs on (the broker waits up to 20 s for a first one, and
     *  the app's retries need its main looper); then it stops. */
    private static String heard(AppRun app, String connection) throws Exception
    {
        String pubsub = System.getProperty("zenrelor.server") + "pubsub/", token = "?access_token=" + MainActivity.webPubSubAccessToken + "&connectionId=" + connection;
        // The poll request blocks, so it runs on its own thread while the main looper is pumped,
        // letting the app send and retry meanwhile.
        FutureTask<String> poll = new FutureTask<>(() -> AppRun.request(pubsub + "poll" + token, null, ""));
        new Thread(poll).start();
        // 25 s exceeds the broker's 20 s wait. The stop request in finally closes the connection
        // even when poll.get throws.
        try { app.pumpUntil(poll::isDone, 25000); return poll.get(); }
        finally { AppRun.request(pubsub + "stop" + token, null, ""); }
    }

    /** What the stand-in holds for the account, asked with the app's own token. */
    private static String standIn(String endpoint, String params) throws Exception
    {
        // The server returns its value for brokerName DemoBroker, account 1001 and the app's user
        // id, using the app's access token. params is appended directly after the user id, so a
        // non-empty value must begin with "&".
        return AppRun.request(System.getProperty("zenrelor.server") + "ApplicationServer/" + endpoint, HttpUtils.AccessToken,
                "brokerName=DemoBroker&accountNumber=1001&userId=" + MainActivity.UserAuthorization.UserId + params);
    }

    /** A request only a test makes (what a misbehaving gateway would do). */
    private static void standInOnly(String name, String params) throws Exception
    {
        // Sent without a token.
        AppRun.request(System.getProperty("zenrelor.server") + "standin/" + name, null, params);
    }

    /** Registers a stand-in call that puts a setting of the shared account back after the test. */
    private static void restoreLater(String endpoint, String params)
    {
        // The "&" prefix lets closeTheApp pass the parameters straight to standIn.
        restore.add(new String[]{endpoint, "&" + params});
    }

    /** The stand-in's time ranges of the account without a symbol (id:symbol:from:to records). */
    private static int accountWideRanges() throws Exception
    {
        int n = 0;
        // split with limit -1 keeps empty fields, so a record with an empty symbol still has four
        // parts. For example, "3::a:b" counts while "4:X:a:b" does not.
        for (String r : standIn("GetTradingAccountTradingTimeRanges", "").split(";")) if (r.split(":", -1).length == 4 && r.split(":", -1)[1].isEmpty()) n++;
        return n;
    }

    private static String signalRecord(String signal)
    {
        try
        {
            // Records are ','-separated and matched by name plus ':'. An exception is wrapped
            // unchecked so the method can be used inside pumpUntil lambdas. A missing signal gives
            // "".
            for (String r : standIn("GetTradingAccountSignals", "").split(",")) if (r.startsWith(signal + ":")) return r;
        }
        catch (Exception e) { throw new IllegalStateException(e); }
        return "";
    }

    private static TradingAccount selectedAccount()
    {
        // get throws if no account is marked selected.
        return MainActivity.UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
    }

    /** The spinner label of a stored timeframe. */
    private static String label(String tf)
    {
        // Maps "60" to "1H", "240" to "4H" and "D" to itself; any other code gets "min" appended,
        // e.g. "15" becomes "15min".
        return tf.equals("60") ? "1H" : tf.equals("240") ? "4H" : tf.equals("D") ? "D" : tf + "min";
    }

    private static int utcDay(long millis)
    {
        // Day items are read in UTC so the day does not shift with the default zone. In New York,
        // a UTC midnight would otherwise fall on the day before.
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        return c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    private static GridView visibleMonth(View v)
    {
        // Searches depth-first for a shown grid of more than seven items. A seven-item grid such
        // as a weekday header is skipped, as are months paged off screen.
        if (v instanceof GridView && v.isShown() && ((GridView) v).getCount() > 7) return (GridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                GridView g = visibleMonth(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(AppRun app, int id)
    {
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment.
        return (T) app.activity.findViewById(id);
    }

    private static boolean checked(AppRun app, int id)
    {
        return ((CompoundButton) view(app, id)).isChecked();
    }

    private static String selected(AppRun app, int id)
    {
        // String.valueOf turns an empty selection into "null" rather than throwing.
        return String.valueOf(((Spinner) view(app, id)).getSelectedItem());
    }

    private static String text(AppRun app, int id)
    {
        return ((TextView) view(app, id)).getText().toString();
    }
}
