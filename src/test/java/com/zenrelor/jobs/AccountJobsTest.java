/*
 * Drives the Account tab end to end under Robolectric. Each test registers a user with the given
 * feature ids, then launches the app until it reaches the Trade destination. It then switches to
 * Account and waits for the card list before reading views, tapping them, or checking destinations
 * and backend answers. Backend state is prepared through the standin endpoints, which open and
 * close operations and link accounts, and is read back through ApplicationServer calls. The static
 * running field and the stored session are shared across tests, so closeTheApp resets both around
 * every test. Most waits go through until, which treats a runtime exception from a view that is
 * not built yet as "not yet".
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.ui.trade.TradeFragment;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The Account screen of a registered user whose trading account is linked. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    /**
     * Static so the before/after hook can reach the app a test launched; atAccount assigns it, and
     * so does the switch test.
     */
    private static AppRun running;

    @Before
    @After
    public void closeTheApp()
    {
        // A closed app and no stored session: each test signs in as its own user.
        if (running != null) running.controller.pause().stop().destroy();
        // Nulled so that the hook running after the next test never destroys a controller that was
        // already torn down.
        running = null;
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void theAccountShowsItsStatisticsAndLiveEquity() throws Exception
    {
        // Closed at no loss (0.00 € at this size): a won one.
        AppRun.startServer();
        // The inner call runs first and returns the ticket that the outer CloseOperation call
        // uses, which leaves one closed operation on the account before the app starts.
        standin("CloseOperation?ticket=" + standin("OpenOperation?symbol=EURUSD&positionType=BUY&volume=0.0001"));
        AppRun app = atAccount("account.live@example.com", "1,2");
        View card = card(app);
        assertEquals("DemoBroker", text(card, R.id.brokerNameTextView));
        assertEquals("1001", text(card, R.id.accountNumberTextView));
        assertEquals("CONTO DEMO", text(card, R.id.descriptionTextView));
        // isShown also requires every ancestor to be visible, so this fails if the card hides the
        // whole statistics row.
        assertTrue(card.findViewById(R.id.accountStatisticsFirstRowLinearLayout).isShown());
        // The win rate: the share of the account's real closed groups, as the backend lists them, whose profit is not negative.
        String[] groups = AppRun.request(System.getProperty("zenrelor.server") + "ApplicationServer/GetTradingAccountOrderAnalysis", HttpUtils.AccessToken,
                "brokerName=DemoBroker&accountNumber=1001&symbol=&positionType=&onlyRealPositions=1&fromDateTimeUtc=&toDateTimeUtc=").split("_");
        // Each group is split on ';', and its ninth field is parsed as the profit; this needs at
        // least nine fields per group. For example, with three groups whose profits are 0.0, -1.5
        // and 2.0, two count as won.
        long won = Arrays.stream(groups).filter(g -> Double.parseDouble(g.split(";")[8]) >= 0).count();
        // Waits for the '%' suffix first, so the exact comparison below does not read the
        // placeholder that is shown before the statistics arrive.
        assertTrue(until(app, () -> text(card(app), R.id.accountWinRate).endsWith("%")));
        // Continuing the example, 2 * 100.0 / 3 = 66.666…, which "0.00" formats as "66.67" before
        // the '%' is added.
        assertEquals(new DecimalFormat("0.00").format(won * 100.0 / groups.length) + "%", text(card(app), R.id.accountWinRate));

        assertTrue(until(app, () -> text(card(app), R.id.accountEquity).endsWith(" €")));     // the live OperationSummary
        assertTrue(text(card(app), R.id.accountBalance).endsWith(" €"));
        // The value is captured before any position is open, so a later change can only come from
        // the operation opened next.
        String profit = text(card(app), R.id.accountCurrentProfit);
        // A volume of 1 is large enough to move the live profit within the wait.
        String ticket = standin("OpenOperation?symbol=EURUSD&positionType=BUY&volume=1");
        try
        {
            // The old profit is passed as the failure message, so a timeout shows which value
            // never changed.
            assertTrue(profit, until(app, () -> !text(card(app), R.id.accountCurrentProfit).equals(profit)));
        }
        finally { standin("CloseOperation?ticket=" + ticket); }
    }

    @Test
    public void theAccountTrendNeedsTheStatisticsFeature() throws Exception
    {
        // Opens and closes a SELL operation, so the account has closed history for the trend chart
        // to plot.
        standin("CloseOperation?ticket=" + standin("OpenOperation?symbol=EURUSD&positionType=SELL&volume=0.1"));
        AppRun app = atAccount("account.trend@example.com", "1,2");
        // getData() may be null before the chart is filled, so it is null-checked before counting
        // data sets.
        assertTrue(until(app, () -> chart(app).getData() != null && chart(app).getData().getDataSetCount() > 0));
        assertTrue(card(app).findViewById(R.id.accountTrendLineChartLegendLinearLayout).isShown());
    }

    @Test
    public void withoutStatisticsNoTrendNorStatisticsAreShown() throws Exception // a feature the user lacks
    {
        AppRun app = atAccount("account.nostats@example.com", "1");
        // Waits a fixed time, because there is no event to poll for when checking that something
        // never appears.
        app.pump(2000);
        assertNull(chart(app).getData());
        assertFalse(card(app).findViewById(R.id.accountStatisticsFirstRowLinearLayout).isShown());
    }

    @Test
    public void tappingTheOtherAccountMakesItTheActiveOne() throws Exception
    {
        // The returned user id is needed here to link the second account, 2002, to the same user.
        int userId = AppRun.registerLinkedUser("Utente Conto", "account.switch@example.com", "1");
        standin("LinkTradingAccount?userId=" + userId + "&accountNumber=2002");
        AppRun app = running = atAccountTab();
        ListView list = app.activity.findViewById(R.id.accountList);
        // Scrolls so that the second account's card is created as a child of the list, since only
        // created rows can be read.
        list.setSelection(1);
        assertTrue(until(app, () -> text(lastCard(list), R.id.accountNumberTextView).equals("2002")));

        lastCard(list).findViewById(R.id.accountHeaderLinearLayout).performClick();

        // Read straight after the click with no pumping, so this catches the progress bar that the
        // click shows synchronously.
        assertEquals(View.VISIBLE, app.activity.Route66ProgressBar.getVisibility());
        assertTrue(until(app, () -> app.activity.Route66ProgressBar.getVisibility() == View.GONE));
        // get() throws if no account is flagged IsSelected, which fails the test.
        assertEquals("2002", MainActivity.UserAuthorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get().AccountNumber);
        int active = ContextCompat.getColor(app.activity, R.color.title_color);
        // The cast to ColorDrawable throws if the header has another kind of background; until
        // turns that into false and keeps polling.
        assertTrue(until(app, () -> text(lastCard(list), R.id.accountNumberTextView).equals("2002")
                && ((ColorDrawable) lastCard(list).findViewById(R.id.accountHeaderLinearLayout).getBackground()).getColor() == active));
        assertTrue(until(app, () -> {
            // The checked exception from the request is caught inside the lambda, because until
            // only absorbs runtime exceptions; a failed call just means "retry".
            try { return standin("PubSubGroups?accessToken=" + MainActivity.webPubSubAccessToken).equals(AppRun.liveGroups("_DemoBroker_2002", "15", "60")); }
            catch (Exception e) { return false; }
        }));
    }

    @Test
    public void theBestDayOpensTheTradeClosedListOfThatDay() throws Exception
    {
        standin("CloseOperation?ticket=" + standin("OpenOperation?symbol=EURUSD&positionType=BUY&volume=0.1"));
        AppRun app = atAccount("account.bestday@example.com", "1,2");
        // "---" is the text shown before a best day is known, and the cell is tapped only after it
        // changes.
        assertTrue(until(app, () -> !text(card(app), R.id.accountMaxProfitEurGiornaliero).equals("---")));

        card(app).findViewById(R.id.accountMaxProfitEurGiornalieroLinearLayout).performClick();

        assertTrue(app.reach("navigation_trade", 10000));
        assertTrue(until(app, () -> ((CompoundButton) app.activity.findViewById(R.id.TradeOperationSwitch)).isChecked()));
        // Only the day part is compared, because the filter's start time within the day is not
        // what this test checks.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                new SimpleDateFormat("yyyyMMdd").format(TradeFragment.AppliedClosedOperationFilter.FromDateTime));
    }

    @Test
    public void todayOpensTheTradeClosedListOfToday() throws Exception
    {
        AppRun app = atAccount("account.today@example.com", "1,2");
        card(app).findViewById(R.id.accountDayProfitLinearLayout).performClick();

        assertTrue(app.reach("navigation_trade", 10000));
        assertTrue(until(app, () -> ((CompoundButton) app.activity.findViewById(R.id.TradeOperationSwitch)).isChecked()));
        // This checks ToDateTime, whereas the best-day test checks FromDateTime.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                new SimpleDateFormat("yyyyMMdd").format(TradeFragment.AppliedClosedOperationFilter.ToDateTime));
    }

    @Test
    public void theOperatorsMessagesOpenFromTheirBadge() throws Exception
    {
        AppRun app = atAccount("account.messages@example.com", "1");
        // Reads the badge through the activity rather than a card, because the count view is
        // looked up from the activity.
        assertTrue(until(app, () -> text(app, R.id.MessagesCountTextView).equals("1")));

        app.activity.findViewById(R.id.accountMessagesLinearLayout).performClick();

        assertTrue(until(app, () -> app.activity.findViewById(R.id.MessagesListView).isShown()));
        assertTrue(until(app, () -> app.texts().contains("Benvenuto nel servizio")));
    }

    @Test
    public void thePlanOpensFeaturesWhoseBackReturnsToTheAccount() throws Exception
    {
        AppRun app = atAccount("account.plan@example.com", "1");
        app.activity.findViewById(R.id.accountFeatures).performClick();
        assertTrue(app.reach("navigation_features", 10000));
        assertTrue(until(app, () -> app.activity.findViewById(R.id.featureBackLinearLayout).isShown()));

        app.activity.findViewById(R.id.featureBackLinearLayout).performClick();

        assertTrue(app.reach("navigation_account", 10000));
    }

    @Test
    public void withADeletionPendingThePlanOpensDeactivation() throws Exception
    {
        AppRun app = atAccount("account.pending@example.com", "1");
        app.activity.findViewById(R.id.accountFeatures).performClick();
        assertTrue(app.reach("navigation_features", 10000));
        // Each tap waits for its target to be shown, because the destinations load asynchronously.
        tapWhenReady(app, R.id.featureDeleteAccount);
        assertTrue(app.reach("navigation_deactivate", 10000));
        tapWhenReady(app, R.id.deactivateDeleteAccountButton);
        assertTrue(until(app, () -> app.activity.findViewById(R.id.deactivateActivateAccountLinearLayout).isShown()));
        tapWhenReady(app, R.id.deactivateBackLinearLayout);
        assertTrue(app.reach("navigation_account", 10000));

        // With the deletion still pending, the same Plan entry now leads to deactivation instead
        // of features.
        tapWhenReady(app, R.id.accountFeatures);

        assertTrue(app.reach("navigation_deactivate", 10000));
    }

    @Test
    public void theAccountLogsOut() throws Exception
    {
        AppRun app = atAccount("account.logout@example.com", "1");
        tapWhenReady(app, R.id.accountLogoutLinearLayout);
        // Logging out finishes the activity, and the session's access token is expected to be
        // cleared.
        assertTrue(until(app, () -> app.activity.isFinishing()));
        assertEquals("navigation_shutdown", app.destination());
        assertNull(HttpUtils.AccessToken);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A registered, paying user with these feature ids and the trading account linked, on the Account tab. */
    private static AppRun atAccount(String mail, String featureIds) throws Exception
    {
        // The user id is not needed here, so the return value is dropped.
        AppRun.registerLinkedUser("Utente Conto", mail, featureIds);
        // Assigned to running so that the cleanup hook destroys this app.
        return running = atAccountTab();
    }

    /** The app launched for the signed-in user, on the Account tab with its cards listed. */
    private static AppRun atAccountTab()
    {
        AppRun app = AppRun.launch();
        // Allows 60000 ms, because the first launch goes through start-up and sign-in before
        // reaching Trade.
        assertTrue(app.reach("navigation_trade", 60000));
        tapWhenReady(app, R.id.navigation_account);
        assertTrue(app.reach("navigation_account", 10000));
        // Waits for at least one child row, because card() reads child 0 and returns null until
        // the list has laid out.
        assertTrue(until(app, () -> ((ListView) app.activity.findViewById(R.id.accountList)).getChildCount() > 0));
        return app;
    }

    private static String standin(String request) throws Exception
    {
        // Builds the URL from the zenrelor.server system property; the request sends no access
        // token and an empty body.
        return AppRun.request(System.getProperty("zenrelor.server") + "standin/" + request, null, "");
    }

    /** The selected account's card (listed first). */
    private static View card(AppRun app) { return ((ListView) app.activity.findViewById(R.id.accountList)).getChildAt(0); }

    /**
     * ViewGroup.getChildAt returns null for index -1, so an empty list yields null, and the
     * following lookup throws inside until.
     */
    private static View lastCard(ListView list) { return list.getChildAt(list.getChildCount() - 1); }

    private static LineChart chart(AppRun app) { return card(app).findViewById(R.id.accountTrendLineChart); }

    /**
     * Throws if the view is missing or is not a TextView; callers inside until treat that as "not
     * yet".
     */
    private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    private static String text(AppRun app, int id) { return ((TextView) app.activity.findViewById(id)).getText().toString(); }

    private static void tapWhenReady(AppRun app, int id)
    {
        // Waits for isShown, so the click never lands on a view that is inflated but still hidden.
        assertTrue(until(app, () -> app.activity.findViewById(id).isShown()));
        app.activity.findViewById(id).performClick();
    }

    /**
     * Every wait in this class is capped at 20000 ms; the result is returned so that callers can
     * assert it.
     */
    private static boolean until(AppRun app, BooleanSupplier condition)
    {
        return app.pumpUntil(() -> {
            // A RuntimeException, such as a null view or a failed cast, counts as false, so
            // polling can begin before the screen is built.
            try { return condition.getAsBoolean(); }
            catch (RuntimeException e) { return false; }
        }, 20000);
    }
}
