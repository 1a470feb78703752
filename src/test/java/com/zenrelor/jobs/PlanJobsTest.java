/*
 * Runs the plan screens Features, Payment, Activate and Deactivate from the app's start. New users
 * sign in and walk from the welcome screen to Features; registered users are created on the server
 * with a plan and open on Activate; tests then tap through, waiting with until() for texts,
 * enabled states, toasts and navigation destinations. The payment sheet is simulated through the
 * static PaymentSheet.answer: by default it returns Canceled, and
 * stripeSavesTheCardAsItsWebhookWould swaps in an answer that saves a card through
 * standin.StripeWebhook and counts it in cardsSaved. closeTheApp runs before and after each test
 * and resets the app, the session, MainActivity.UserAuthorization, the registered user id and
 * FileProvider's cache, so no login or registration carries into the next test. Billing fields are
 * set with type or, where a shown error must clear, with key events through typeByKeys, and
 * fiscalCode builds codes whose check letter the app accepts.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.ui.payment.PaymentViewModel;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Features, Payment, Activate and Deactivate, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest
{
    /**
     * The app of the current test, kept static so closeTheApp can tear it down; null between
     * tests.
     */
    private static AppRun running;
    /**
     * Counts the cards the swapped payment answer saved; never reset, so a test compares against a
     * snapshot taken before its action.
     */
    private static final AtomicInteger cardsSaved = new AtomicInteger();

    @Before
    @After
    public void closeTheApp() throws Exception
    {
        // The payment sheet's static answer receives the client secret; Canceled means the user
        // closed the sheet without a card.
        PaymentSheet.answer = secret -> new PaymentSheetResult.Canceled();   // unpaid again
        // A closed app, no stored session, no authorization or registration left in memory: each test starts as a fresh install.
        if (running != null) running.controller.pause().stop().destroy();
        running = null;
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        // The static authorization is cleared because the app would otherwise find a previous
        // user's plan and features still in memory.
        MainActivity.UserAuthorization = null;
        // The registered user id lives in static live data and would otherwise survive into the
        // next test's payment screen.
        PaymentViewModel.RegisteredUserId.setValue(null);
        // FileProvider keeps the first data directory it saw in a static cache; each Robolectric test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // ---- Features (9-17) -----------------------------------------------------------------------

    @Test
    public void featuresShowTheFeatureListPackagePricesAndThePlanSummary()
    {
        // Each test uses its own mail, so every one starts as a separate new user.
        AppRun app = newUserAtFeatures("features.list@example.com");

        assertTrue(app.texts().contains("Statistiche e trend delle operazioni"));
        // The row's price is read inside the row found by its description, not by its position.
        assertEquals("€ 5.00", text(featureRow(app, "Statistiche e trend delle operazioni"), R.id.featurePriceTextView));
        assertEquals("€ 19.00", text(app, R.id.packagePriceBaseTextView));
        assertEquals("€ 79.00", text(app, R.id.packagePriceStrategyTextView));
        // the plan of a new user: monthly, one licence, only the access feature
        assertEquals(app.activity.getColor(R.color.white), ((TextView) view(app, R.id.paymentPlanMensileTextView)).getCurrentTextColor());
        assertEquals("1", text(app, R.id.userExpertAdvisorLicenseCountTextView));
        assertEquals("NESSUN PACCHETTO", text(app, R.id.userSelectedPackageNameTextView));
        // A new user's total, € 10.00, is the starting point for the sums in the tests below.
        assertEquals("€ 10.00", text(app, R.id.userSelectedTotalPrice));
    }

    @Test
    public void aFeatureTutorialIconOpensItsVideo()
    {
        AppRun app = newUserAtFeatures("features.video@example.com");

        // Activities started earlier, such as at launch, are dropped so the next one read is the
        // video opened by the tap.
        forgetStartedActivities(app);
        featureRow(app, "Trading simulato").findViewById(R.id.featureTutorialLinkImageView).performClick();

        Intent intent = nextStartedActivity(app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The tutorial icon opens the feature's video URL in a viewer intent.
        assertEquals("https://www.youtube.com/watch?v=standinSimula", intent.getDataString());
    }

    @Test
    public void tickingAFeatureAddsItsPriceToTheSummary()
    {
        AppRun app = newUserAtFeatures("features.tick@example.com");
        View row = featureRow(app, "Statistiche e trend delle operazioni");

        // A tap on the description area ticks the box, just as a tap on the box would.
        row.findViewById(R.id.featureDescriptionLinearLayout).performClick();
        // € 10.00 plus the row's € 5.00 gives € 15.00.
        assertTrue(until(app, () -> text(app, R.id.userSelectedTotalPrice).equals("€ 15.00")));
        assertTrue(((CheckBox) row.findViewById(R.id.featureIsUserCheckedCheckBox)).isChecked());
        assertEquals("€ 15.00", text(app, R.id.userSelectedAddedFeaturesPrice));   // no package: access and statistics

        ((CheckBox) row.findViewById(R.id.featureIsUserCheckedCheckBox)).setChecked(false);
        assertTrue(until(app, () -> text(app, R.id.userSelectedTotalPrice).equals("€ 10.00")));
    }

    @Test
    public void pickingAPackageTicksItAndTheLowerTiersAndPickingItAgainResets()
    {
        AppRun app = newUserAtFeatures("features.package@example.com");

        // Picking Operate gives € 39.00 and also ticks features of the lower tier, while a higher
        // tier stays unticked.
        tap(app, R.id.packageOperateLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.userSelectedPackageNameTextView).equals("PACCHETTO Operate")));
        assertEquals("€ 39.00", text(app, R.id.userSelectedTotalPrice));
        assertTrue(checked(app, "Statistiche e trend delle operazioni"));      // Base
        assertTrue(checked(app, "Segnali automatici via Expert Advisor"));     // Operate
        assertFalse(checked(app, "Notifiche di alert"));                       // AnalysisPro

        // Tapping the picked package again resets to no package and the € 10.00 of a new user.
        tap(app, R.id.packageOperateLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.userSelectedPackageNameTextView).equals("NESSUN PACCHETTO")));
        assertFalse(checked(app, "Segnali automatici via Expert Advisor"));
        assertEquals("€ 10.00", text(app, R.id.userSelectedTotalPrice));
    }

    @Test
    public void theBillingPeriodGivesItsDiscount()
    {
        AppRun app = newUserAtFeatures("features.period@example.com");
        tap(app, R.id.packageOperateLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.userSelectedTotalPrice).equals("€ 39.00")));

        // Annual gives 15% off € 39.00: € 5.85 discount and € 33.15 total.
        tap(app, R.id.paymentPlanAnnualeLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.userSelectedPeriodTypeDiscount).equals("€ 5.85")));
        assertEquals("€ 33.15", text(app, R.id.userSelectedTotalPrice));
        // The annual label takes the selected colour, so only one period shows as picked.
        assertEquals(app.activity.getColor(R.color.white), ((TextView) view(app, R.id.paymentPlanAnnualeTextView)).getCurrentTextColor());

        tap(app, R.id.paymentPlanSemestraleLinearLayout);
        // Semestral gives 10% of € 39.00, € 3.90.
        assertTrue(until(app, () -> text(app, R.id.userSelectedPeriodTypeDiscount).equals("€ 3.90")));
    }

    @Test
    public void expertAdvisorLicencesStayBetweenOneAndFive()
    {
        AppRun app = newUserAtFeatures("features.licences@example.com");

        // Decreasing at 1 keeps 1, the lower bound.
        tap(app, R.id.userExpertAdvisorLicenseCountDecreaseLinearLayout);
        app.pump(500);
        assertEquals("1", text(app, R.id.userExpertAdvisorLicenseCountTextView));
        // Five increases from 1 would reach 6; the count stops at 5.
        for (int i = 0; i < 5; i++)
        {
            tap(app, R.id.userExpertAdvisorLicenseCountIncreaseLinearLayout);
            app.pump(300);
        }
        assertTrue(until(app, () -> text(app, R.id.userExpertAdvisorLicenseCountTextView).equals("5")));
        // Four licences above the first at € 10.00 each give € 40.00, and the total is € 10.00
        // plus € 40.00.
        assertEquals("€ 40.00", text(app, R.id.userExpertAdvisorLicenseCountPriceTextView));
        assertEquals("€ 50.00", text(app, R.id.userSelectedTotalPrice));
    }

    @Test
    public void aNewUserOnFeaturesHasNoBackNorDeleteAndCanLogOut()
    {
        AppRun app = newUserAtFeatures("features.logout@example.com");
        // A new user has no registered plan to go back to nor an account to delete.
        assertFalse(view(app, R.id.featureBackLinearLayout).isShown());
        assertFalse(view(app, R.id.featureDeleteAccount).isShown());

        // Logout is available to a new user already on Features.
        tapWhenReady(app, R.id.featuresLogoutLinearLayout);

        assertLoggedOut(app);
    }

    // ---- Payment (16, 18-25) -------------------------------------------------------------------

    @Test
    public void aNewUserRegistersThroughFeaturesAndPaymentPaysAndIsSentToActivate()
    {
        AppRun app = newUserAtFeatures("register.pay@example.com");
        // toPayment also waits for the payment schedule rows to be drawn.
        toPayment(app);
        assertEquals("CONFERMA I TUOI DATI E REGISTRATI ALL'APP", text(app, R.id.paymentUserActionDescriptionTextView));

        // fiscalCode gives a code with a valid check letter, so fillBillingAndAccept waits for the
        // confirm button.
        fillBillingAndAccept(app, "Mario", "Rossi", fiscalCode("RSSMRA85T10A562"));
        tap(app, R.id.paymentConfirmButton);                  // RegisterUser: an id, no card yet
        assertTrue(until(app, () -> text(app, R.id.paymentUserActionDescriptionTextView).equals("INSERISCI IL METODO DI PAGAMENTO E CONFERMA")));
        // Registration alone leaves the confirm button disabled until a card exists.
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());

        // The answer is swapped before the add tap, so that tap's sheet saves the card and
        // completes.
        stripeSavesTheCardAsItsWebhookWould();
        tap(app, R.id.paymentMethodHeader);
        tapWhenReady(app, R.id.addPaymentMethodLinearLayout);
        // The saved card shows as its last four digits.
        assertTrue(until(app, () -> text(app, R.id.paymentMethodCardNumber).equals("**** 4242")));
        assertTrue(until(app, () -> view(app, R.id.paymentConfirmButton).isEnabled()));
        assertEquals("CONFERMA", text(app, R.id.paymentConfirmButton));

        // Registering the payments restarts through the splash; with no trading account linked the
        // app lands on Activate, allowing up to 60 s.
        tap(app, R.id.paymentConfirmButton);                  // RegisterUserPayments -> splash -> no trading account yet
        assertTrue(app.reach("navigation_activate", 60000));

        tapWhenReady(app, R.id.gotoFeaturesButton);           // back as a registered user: the card loads on entry, then is deleted
        assertTrue(app.reach("navigation_features", 10000));
        // An enabled continue button is taken as Features having loaded the registered plan.
        assertTrue(until(app, () -> view(app, R.id.featuresContinueButton).isEnabled()));
        featureRow(app, "Trading simulato").findViewById(R.id.featureDescriptionLinearLayout).performClick();
        assertTrue(until(app, () -> checked(app, "Trading simulato")));
        toPayment(app);
        // The card saved earlier must load on entry to Payment without a new sheet.
        assertTrue(until(app, () -> text(app, R.id.paymentMethodCardNumber).equals("**** 4242") && view(app, R.id.paymentConfirmButton).isEnabled()));
        tap(app, R.id.paymentMethodHeader);
        tapWhenReady(app, R.id.paymentMethodDeleteLinearLayout);
        assertTrue(until(app, () -> view(app, R.id.paymentMethodDeleteConfirmLinearLayout).isShown()));
        // Deleting needs the confirm panel and its yes button; afterwards the no-card panel shows
        // and confirm is disabled.
        tap(app, R.id.paymentMethodDeleteConfirmYesButton);
        assertTrue(until(app, () -> view(app, R.id.noPaymentMethodLinearLayout).isShown()));
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());
    }

    @Test
    public void aFiscalCodeAlreadyRegisteredIsRefused() throws Exception // error path
    {
        // The same code is used by both users; only the second registration must be refused.
        String code = fiscalCode("VRDLGU80A01H501");
        AppRun app = newUserAtFeatures("fiscal.first@example.com");
        toPayment(app);
        fillBillingAndAccept(app, "Luigi", "Verdi", code);
        tap(app, R.id.paymentConfirmButton);
        // The payment method header shows once the first user's registration succeeded.
        assertTrue(until(app, () -> view(app, R.id.paymentMethodHeader).isShown()));
        tap(app, R.id.paymentLogoutLinearLayout);          // the first user leaves; another signs in on this device
        assertLoggedOut(app);
        // Called directly to reset the app and static state between the two users inside one test.
        closeTheApp();

        AppRun other = newUserAtFeatures("fiscal.second@example.com");
        toPayment(other);
        fillBillingAndAccept(other, "Luigi", "Verdi", code);
        tap(other, R.id.paymentConfirmButton);

        // The latest toast is passed as the failure message, so a different toast shows up in the
        // report.
        assertTrue(ShadowToast.getTextOfLatestToast(), until(other, () -> "ERRORE: CODICE FISCALE GIA' PRESENTE".equals(ShadowToast.getTextOfLatestToast())));
        // The refused user stays on Payment and gets no payment section.
        assertEquals("navigation_payment", other.destination());
        assertFalse(view(other, R.id.paymentMethodHeader).isShown());
    }

    @Test
    public void billingDataIsCheckedFieldByFieldAndStoredWhenValid() throws Exception
    {
        AppRun app = newUserAtFeatures("billing.checks@example.com");
        toPayment(app);
        // The billing header is tapped to open its fields before they are filled.
        tap(app, R.id.billingInfoHeader);

        // Three values are invalid: a digit in the name, a last letter that differs from the one
        // fiscalCode computes, and a three-digit CAP.
        fillBillingAndAccept(app, "Mario1", "Bianchi", "BNCMRA85T10A562X");
        type(app, R.id.billingInfoCapEditText, "001");
        assertNotNull(((EditText) view(app, R.id.billingInfoNameEditText)).getError());
        assertNotNull(((EditText) view(app, R.id.billingInfoFiscalCodeEditText)).getError());   // wrong check letter
        assertNotNull(((EditText) view(app, R.id.billingInfoCapEditText)).getError());
        // After a pause the confirm button must still be disabled with errors present.
        app.pump(1500);
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());

        String code = fiscalCode("BNCMRA85T10A562");
        // typeByKeys sends the last character as a key event, which clears the field's error;
        // setText alone is not expected to.
        typeByKeys(app, R.id.billingInfoNameEditText, "mario");
        typeByKeys(app, R.id.billingInfoFiscalCodeEditText, code);
        typeByKeys(app, R.id.billingInfoCapEditText, "00100");
        assertTrue(until(app, () -> view(app, R.id.paymentConfirmButton).isEnabled()));
        // The name is stored and shown in upper case.
        assertEquals("MARIO", text(app, R.id.billingInfoNameEditText));
        // GetUserData returns the stored fields joined by '|' in the order name, surname, fiscal
        // code, address, CAP, city, region, all upper-cased.
        String stored = AppRun.request(System.getProperty("zenrelor.server") + "ConfigurationServer/GetUserData", HttpUtils.ConfigurationToken, "userId=");
        assertTrue(stored, stored.startsWith("MARIO|BIANCHI|" + code + "|VIA ROMA 1|00100|ROMA|RM|"));

        // An empty required field turns the confirm button off again.
        type(app, R.id.billingInfoCityEditText, "");           // a required field left empty
        assertTrue(until(app, () -> !view(app, R.id.paymentConfirmButton).isEnabled()));
    }

    @Test
    public void termsAndPrivacyOpenTheirPdfsAndBothMustBeAccepted()
    {
        AppRun app = newUserAtFeatures("terms.privacy@example.com");
        toPayment(app);
        // fillBilling does not tick the two boxes, so each acceptance can be checked on its own.
        fillBilling(app, "Anna", "Neri", fiscalCode("NRENNA90A41H501"));
        tap(app, R.id.paymentTermsCheck);
        app.pump(1500);
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());   // privacy not accepted yet
        tap(app, R.id.paymentPrivacyCheck);
        assertTrue(until(app, () -> view(app, R.id.paymentConfirmButton).isEnabled()));

        // clickLink clears earlier started activities, so the next one read is the PDF viewer.
        clickLink(app, R.id.paymentTermsTextView);
        assertPdf(nextStartedActivity(app), "MPFX_TermsAndConditions.pdf");
        clickLink(app, R.id.paymentPrivacyTextView);
        assertPdf(nextStartedActivity(app), "MPFX_Privacy.pdf");
    }

    @Test
    public void thePaymentScheduleShowsTheTrialPaymentOfThePlan()
    {
        AppRun app = newUserAtFeatures("schedule@example.com");
        featureRow(app, "Statistiche e trend delle operazioni").findViewById(R.id.featureDescriptionLinearLayout).performClick();
        assertTrue(until(app, () -> text(app, R.id.userSelectedTotalPrice).equals("€ 15.00")));
        toPayment(app);

        // The first scheduled payment is one month after today, formatted as dd/MM/yyyy in the
        // JVM's default time zone.
        Calendar inAMonth = Calendar.getInstance();
        inAMonth.add(Calendar.MONTH, 1);
        assertTrue(until(app, () -> app.texts().contains("+ Statistiche")));
        assertTrue(app.texts().contains("PAGAMENTO AUTOMATICO PROGRAMMATO"));
        assertTrue(app.texts().contains(new SimpleDateFormat("dd/MM/yyyy").format(inAMonth.getTime())));
        // The scheduled amount is the € 15.00 total of access and statistics.
        assertTrue(app.texts().contains("€ 15.00"));
    }

    @Test
    public void aNewFeatureIsBroughtForwardUndoneAndPaidAndTheUserStaysWithTheFeature() throws Exception
    {
        // A registered user on plan "1,2" starts from Activate and adds one feature.
        AppRun app = registeredUserAtActivate("anticipate@example.com");
        tapWhenReady(app, R.id.gotoFeaturesButton);
        assertTrue(app.reach("navigation_features", 10000));
        assertTrue(until(app, () -> view(app, R.id.featuresContinueButton).isEnabled()));
        featureRow(app, "Trading simulato").findViewById(R.id.featureDescriptionLinearLayout).performClick();
        assertTrue(until(app, () -> checked(app, "Trading simulato")));
        toPayment(app);
        assertTrue(until(app, () -> text(app, R.id.paymentUserActionDescriptionTextView).equals("CONFERMA I PROSSIMI PAGAMENTI PROGRAMMATI")));

        // The first tap brings the added feature's payment forward, shown as a separate payment
        // due today.
        tapScheduledFeature(app, "( Simulazione)");            // the Base package is now complete; brought forward: paid today on its own
        assertTrue(until(app, () -> app.texts().contains("PAGAMENTO DA ESEGUIRE")));
        assertTrue(app.texts().contains("DELTA FEATURES"));
        assertTrue(app.texts().contains(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime())));
        // The brought-forward payment is € 4.00, and the action text names that amount.
        assertTrue(app.texts().contains("€ 4.00"));
        assertTrue(until(app, () -> text(app, R.id.paymentUserActionDescriptionTextView).equals("ESEGUI IL PAGAMENTO DI € 4.00 E CONFERMA I PROSSIMI PAGAMENTI AUTOMATICI PROGRAMMATI")));

        // A second tap on the same label undoes it and the due payment disappears.
        tapScheduledFeature(app, "( Simulazione)");            // undone: back to the next scheduled payment
        assertTrue(until(app, () -> !app.texts().contains("PAGAMENTO DA ESEGUIRE")));
        assertTrue(until(app, () -> text(app, R.id.paymentUserActionDescriptionTextView).equals("CONFERMA I PROSSIMI PAGAMENTI PROGRAMMATI")));

        tapScheduledFeature(app, "( Simulazione)");            // forward again and paid
        // Waits for the billing fields to be filled from the stored data before the fiscal code is
        // replaced.
        assertTrue(until(app, () -> !text(app, R.id.billingInfoFiscalCodeEditText).isEmpty()));
        typeByKeys(app, R.id.billingInfoFiscalCodeEditText, fiscalCode("RGSTNT80A01H501"));   // registerUser stored no real fiscal code
        // The button reads PAGA E CONFERMA once a payment is due and the data is valid.
        assertTrue(until(app, () -> text(app, R.id.paymentConfirmButton).equals("PAGA E CONFERMA") && view(app, R.id.paymentConfirmButton).isEnabled()));
        tap(app, R.id.paymentConfirmButton);
        assertTrue(until(app, () -> "AGGIORNAMENTO EFFETTUATO".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("navigation_payment", app.destination());
        // After the update the app's authorization includes SIMULA.
        assertTrue(MainActivity.UserAuthorization.Features.contains("SIMULA"));
    }

    @Test
    public void theCardIsAddedOnlyThroughStripeAndCanBeReplacedAndDeleted()
    {
        AppRun app = newUserAtFeatures("card@example.com");
        toPayment(app);
        fillBillingAndAccept(app, "Carla", "Gialli", fiscalCode("GLLCRL75B42F205"));
        tap(app, R.id.paymentConfirmButton);
        assertTrue(until(app, () -> view(app, R.id.paymentMethodHeader).isShown()));
        tap(app, R.id.paymentMethodHeader);

        // With the default Canceled answer no card is saved and confirm stays disabled.
        tapWhenReady(app, R.id.addPaymentMethodLinearLayout);          // the stand-in answers unpaid: no card
        app.pump(2000);
        assertTrue(view(app, R.id.noPaymentMethodLinearLayout).isShown());
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());

        stripeSavesTheCardAsItsWebhookWould();
        tap(app, R.id.addPaymentMethodLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.paymentMethodCardNumber).equals("**** 4242")));
        // The expiry text must be two digits, a slash and two digits after its prefix.
        assertTrue(text(app, R.id.paymentMethodExpireDate).matches("SCADENZA \\d\\d/\\d\\d"));
        assertTrue(until(app, () -> view(app, R.id.paymentConfirmButton).isEnabled()));

        // Snapshot of the counter, since it keeps counting across tests.
        int saved = cardsSaved.get();
        tap(app, R.id.paymentMethodEditLinearLayout);                  // replace: a new setup intent, the card saved again
        // The edit tap opens the sheet again, which saves another card and raises the counter.
        assertTrue(until(app, () -> cardsSaved.get() > saved));
        app.pump(200);                                                 // the sheet's answer: waiting for the webhook's card
        // The card panel must be back with the waiting panel gone, taken as the saved card having
        // arrived.
        assertTrue(until(app, () -> view(app, R.id.paymentMethodLinearLayout).isShown() && !view(app, R.id.waitingpaymentMethodSetupLinearLayout).isShown()));

        tap(app, R.id.paymentMethodDeleteLinearLayout);
        assertTrue(until(app, () -> view(app, R.id.paymentMethodDeleteConfirmLinearLayout).isShown()));
        tap(app, R.id.paymentMethodDeleteConfirmYesButton);
        assertTrue(until(app, () -> view(app, R.id.noPaymentMethodLinearLayout).isShown()));
        assertFalse(view(app, R.id.paymentConfirmButton).isEnabled());
    }

    @Test
    public void aNewUserGoesBackFromPaymentToFeaturesAndCanLogOut()
    {
        AppRun app = newUserAtFeatures("payment.back@example.com");
        toPayment(app);
        // A new user has no account to delete here either.
        assertFalse(view(app, R.id.paymentDeleteAccount).isShown());

        // Back from Payment returns to Features, and Payment can then be entered again.
        tapWhenReady(app, R.id.paymentBackLinearLayout);
        assertTrue(app.reach("navigation_features", 10000));
        toPayment(app);

        tapWhenReady(app, R.id.paymentLogoutLinearLayout);
        assertLoggedOut(app);
    }

    // ---- Activate (26-31) ----------------------------------------------------------------------

    @Test
    public void activateShowsTheAccountStatusAndTheSubscriptionEnd() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.status@example.com");
        // The end date of the subscription follows a fixed prefix; only the prefix is checked.
        assertTrue(until(app, () -> text(app, R.id.activateEndOfSubscriptionPeriodTextView).startsWith("TERMINE DEL PERIODO DI SOTTOSCRIZIONE:\nIL GIORNO ")));
        assertEquals("IL TUO ACCOUNT E' ATTIVO\nCONFIGURA L'EXPERT ADVISOR", text(app, R.id.activateTitle));
        assertTrue(view(app, R.id.activateDeleteAccountLinearLayout).isShown());
        // With renewal on, the reactivate control stays hidden.
        assertFalse(view(app, R.id.activateActivateAccountLinearLayout).isShown());
    }

    @Test
    public void activateTutorialOpensTheExpertAdvisorVideo() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.tutorial@example.com");
        // A fixed second waits for the tutorial link before the tap.
        app.pump(1000);      // the link arrives with GetAccessTutorialLink
        forgetStartedActivities(app);
        tap(app, R.id.activateTutorialImageView);
        Intent intent = nextStartedActivity(app);
        assertEquals("https://www.youtube.com/watch?v=standinTutorial", intent.getDataString());
    }

    @Test
    public void activateResendsTheRegistrationMailOncePerVisit() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.mail@example.com");
        tapWhenReady(app, R.id.activateResendMail);
        // The mail is sent once; the button is then disabled for the rest of the visit.
        assertTrue(until(app, () -> "MAIL INVIATA: VERIFICARE LA CASELLA DI POSTA".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(view(app, R.id.activateResendMail).isEnabled());
    }

    @Test
    public void activateOpensTheTermsPdf() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.terms@example.com");
        clickLink(app, R.id.activateRecessoTextView);
        assertPdf(nextStartedActivity(app), "MPFX_TermsAndConditions.pdf");
    }

    @Test
    public void turningOffRenewalAndUndoingItFromActivateAndDeactivate() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.undo@example.com");
        tapWhenReady(app, R.id.activateDeleteAccountLinearLayout);
        assertTrue(app.reach("navigation_deactivate", 10000));
        // Deactivate offers to turn automatic renewal off.
        assertTrue(until(app, () -> text(app, R.id.deactivateDeleteAccountButton).equals("DISATTIVA IL RINNOVO AUTOMATICO")));

        tap(app, R.id.deactivateDeleteAccountButton);
        // Turning renewal off states the day the account will be deleted and shows the reactivate
        // control.
        assertTrue(until(app, () -> text(app, R.id.deactivateDeleteAccountStatusTextView).startsWith("IL RINNOVO E' STATO DISATTIVATO\nE L'ACCOUNT VERRA' CANCELLATO\nIL GIORNO ")));
        assertTrue(view(app, R.id.deactivateActivateAccountLinearLayout).isShown());

        // Reactivating from Deactivate hides that control and brings back the subscription end
        // text.
        tap(app, R.id.deactivateActivateAccountLinearLayout); // undo
        assertTrue(until(app, () -> !view(app, R.id.deactivateActivateAccountLinearLayout).isShown()));
        assertTrue(text(app, R.id.deactivateDeleteAccountStatusTextView).startsWith("TERMINE DEL PERIODO DI SOTTOSCRIZIONE"));

        tap(app, R.id.deactivateDeleteAccountButton);          // off again, then back to activate and undo there
        assertTrue(until(app, () -> view(app, R.id.deactivateActivateAccountLinearLayout).isShown()));
        tap(app, R.id.deactivateBackLinearLayout);
        assertTrue(app.reach("navigation_activate", 10000));
        // Back on Activate the title reflects renewal off and the features button is hidden.
        assertTrue(until(app, () -> text(app, R.id.activateTitle).startsWith("IL RINNOVO E' STATO DISATTIVATO")));
        assertFalse(view(app, R.id.gotoFeaturesButton).isShown());
        // Reactivating from Activate restores the active title and the features button.
        tap(app, R.id.activateActivateAccountLinearLayout);
        assertTrue(until(app, () -> text(app, R.id.activateTitle).equals("IL TUO ACCOUNT E' ATTIVO\nCONFIGURA L'EXPERT ADVISOR")));
        assertTrue(view(app, R.id.gotoFeaturesButton).isShown());
    }

    @Test
    public void activateLeadsToThePlanWhoseBackReturnsAndToDeleteAndLogsOut() throws Exception
    {
        AppRun app = registeredUserAtActivate("activate.plan@example.com");
        tapWhenReady(app, R.id.gotoFeaturesButton);
        assertTrue(app.reach("navigation_features", 10000));
        assertTrue(until(app, () -> view(app, R.id.featuresContinueButton).isEnabled()));
        // The registered plan's statistics feature comes ticked.
        assertTrue(checked(app, "Statistiche e trend delle operazioni"));       // the registered plan
        assertTrue(view(app, R.id.featureDeleteAccount).isShown());
        tap(app, R.id.featureBackLinearLayout);
        assertTrue(app.reach("navigation_activate", 10000));

        tapWhenReady(app, R.id.gotoFeaturesButton);
        assertTrue(app.reach("navigation_features", 10000));
        // From Features the delete control leads to Deactivate, whose back returns to Activate,
        // not to Features.
        tapWhenReady(app, R.id.featureDeleteAccount);
        assertTrue(app.reach("navigation_deactivate", 10000));
        tapWhenReady(app, R.id.deactivateBackLinearLayout);
        assertTrue(app.reach("navigation_activate", 10000));

        // Logout from Activate ends the app the same way as from the other screens.
        tapWhenReady(app, R.id.activateLogoutLinearLayout);
        assertLoggedOut(app);
    }

    // ---- Deactivate (32-35) --------------------------------------------------------------------

    @Test
    public void deactivateSaysWhatCancellingMeans() throws Exception
    {
        AppRun app = registeredUserAtActivate("deactivate.means@example.com");
        tapWhenReady(app, R.id.activateDeleteAccountLinearLayout);
        assertTrue(app.reach("navigation_deactivate", 10000));
        assertTrue(until(app, () -> text(app, R.id.deactivateDeleteAccountStatusTextView).startsWith("TERMINE DEL PERIODO DI SOTTOSCRIZIONE:\nIL GIORNO ")));
        assertEquals("DISATTIVA IL RINNOVO AUTOMATICO", text(app, R.id.deactivateDeleteAccountButton));
        // Before anything is changed, the reactivate control is hidden.
        assertFalse(view(app, R.id.deactivateActivateAccountLinearLayout).isShown());
    }

    @Test
    public void deactivateOpensTheTermsAndLogsOut() throws Exception
    {
        AppRun app = registeredUserAtActivate("deactivate.terms@example.com");
        tapWhenReady(app, R.id.activateDeleteAccountLinearLayout);
        assertTrue(app.reach("navigation_deactivate", 10000));

        // The terms text is waited for, since its link is set only once the screen has loaded.
        assertTrue(until(app, () -> view(app, R.id.deactivateTermsAndConditionsTextView).isShown()));
        clickLink(app, R.id.deactivateTermsAndConditionsTextView);
        assertPdf(nextStartedActivity(app), "MPFX_TermsAndConditions.pdf");

        tapWhenReady(app, R.id.deactivateLogoutLinearLayout);
        assertLoggedOut(app);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A new user signs in, reads the welcome and continues to Features, which has loaded plan, packages, features and summary. */
    private static AppRun newUserAtFeatures(String mail)
    {
        // signInAs prepares a sign-in for a user with no registration on the server, so the app
        // opens on the welcome screen.
        AppRun.signInAs("Nuovo Utente", mail);
        // Assigned to running first, so a failed reach is still torn down by closeTheApp.
        AppRun app = running = AppRun.launch();
        assertTrue(app.reach("navigation_welcome", 60000));
        tapWhenReady(app, R.id.gotoFeaturesButton);
        assertTrue(app.reach("navigation_features", 10000));
        // Waiting for the enabled continue button stands for the loads the comment above lists.
        assertTrue(until(app, () -> view(app, R.id.featuresContinueButton).isEnabled()));
        return app;
    }

    private static void toPayment(AppRun app)
    {
        // Continue is tapped only once it is shown, then the wait is for the Payment destination.
        tapWhenReady(app, R.id.featuresContinueButton);
        assertTrue(app.reach("navigation_payment", 10000));
        // The schedule list must exist and hold at least one row before a test reads it.
        assertTrue(until(app, () -> view(app, R.id.paymentsRecyclerView) != null && ((ViewGroup) view(app, R.id.paymentsRecyclerView)).getChildCount() > 0));
    }

    private static void fillBilling(AppRun app, String name, String surname, String fiscalCode)
    {
        // Each field is set with setText, which runs the field's text watchers without key events.
        type(app, R.id.billingInfoNameEditText, name);
        type(app, R.id.billingInfoSurnameEditText, surname);
        type(app, R.id.billingInfoFiscalCodeEditText, fiscalCode);
        type(app, R.id.billingInfoAddressEditText, "Via Roma 1");
        type(app, R.id.billingInfoCapEditText, "00100");
        type(app, R.id.billingInfoCityEditText, "Roma");
        type(app, R.id.billingInfoRegionEditText, "RM");
        // The address, CAP, city, region and phone are fixed values; the stored-data check in the
        // billing test expects them.
        type(app, R.id.billingInfoPhoneEditText, "+390600000000");
    }

    private static void fillBillingAndAccept(AppRun app, String name, String surname, String fiscalCode)
    {
        // The boxes are ticked by setChecked, without the tap the terms test uses.
        fillBilling(app, name, surname, fiscalCode);
        ((CheckBox) view(app, R.id.paymentTermsCheck)).setChecked(true);
        ((CheckBox) view(app, R.id.paymentPrivacyCheck)).setChecked(true);
        // The wait runs only for a code whose 16th letter matches the one fiscalCode computes from
        // its first 15 characters; an invalid code like the billing test's skips it.
        if (fiscalCode.equals(fiscalCode(fiscalCode.substring(0, 15))))
            assertTrue(until(app, () -> view(app, R.id.paymentConfirmButton).isEnabled()));
    }

    /** What Stripe's webhook would do once the user enters a card in the sheet: the test alone makes the stand-in paid. */
    private static void stripeSavesTheCardAsItsWebhookWould()
    {
        // The answer saves the card with the sheet's client secret, bumps the counter and reports
        // Completed, as if the user had entered a card.
        PaymentSheet.answer = secret -> {
            standin.StripeWebhook.saveCard(secret);
            cardsSaved.incrementAndGet();
            return new PaymentSheetResult.Completed();
        };
    }

    /** A user registered and paying (plan ACCESS + STATISTICS) with no trading account linked yet: the app opens on Activate. */
    private static AppRun registeredUserAtActivate(String mail) throws Exception
    {
        // registerUser with "1,2" creates a registered and paying user directly on the server.
        AppRun.registerUser("Utente Registrato", mail, "1,2");
        AppRun app = running = AppRun.launch();
        // Up to 60 s for the start to reach Activate.
        assertTrue(app.reach("navigation_activate", 60000));
        // The title's visibility is taken as Activate's data having loaded.
        assertTrue(until(app, () -> view(app, R.id.activateTitle).isShown()));
        return app;
    }

    /** A valid Italian fiscal code: the 15 given characters and their check letter. */
    private static String fiscalCode(String first15)
    {
        // For each character v is its digit value or, for an upper-case letter, its alphabet
        // position from 0; characters at even indices 0, 2, 4 add odd[v] and those at odd indices
        // add v itself; the check letter is 'A' plus the sum mod 26, so always A to Z. For example
        // a first character 'R' gives v 17 and adds odd[17], which is 8.
        int[] odd = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
        int sum = 0;
        for (int i = 0; i < 15; i++)
        {
            char c = first15.charAt(i);
            // Only digits and upper-case letters give v in 0 to 25; a lower-case letter would
            // index past the table.
            int v = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += i % 2 == 0 ? odd[v] : v;
        }
        return first15 + (char) ('A' + sum % 26);
    }

    private static View featureRow(AppRun app, String description)
    {
        RecyclerView list = (RecyclerView) view(app, R.id.featuresRecyclerView);
        // Only rows the RecyclerView has laid out are searched, so a feature scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.featureDescriptionTextView).equals(description)) return list.getChildAt(i);
        // Fails when no laid-out row has that description.
        throw new AssertionError("no feature row " + description);
    }

    /** Taps a feature's label in the scheduled payment: a newly added one brings its payment forward or back. */
    private static void tapScheduledFeature(AppRun app, String label)
    {
        RecyclerView list = (RecyclerView) view(app, R.id.paymentsRecyclerView);
        // Only rows titled ABBONAMENTO PERIODICO are searched, and within them the child whose
        // text equals the label.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.userPaymentDescriptionTextView).equals("ABBONAMENTO PERIODICO"))
            {
                ViewGroup features = list.getChildAt(i).findViewById(R.id.userPaymentAddedFeaturesLinearLayout);
                for (int j = 0; j < features.getChildCount(); j++)
                    if (((TextView) features.getChildAt(j)).getText().toString().equals(label)) { features.getChildAt(j).performClick(); return; }
            }
        // Fails when no such row has a child with that text.
        throw new AssertionError("no scheduled feature " + label);
    }

    private static boolean checked(AppRun app, String description)
    {
        return ((CheckBox) featureRow(app, description).findViewById(R.id.featureIsUserCheckedCheckBox)).isChecked();
    }

    private static void clickLink(AppRun app, int id)
    {
        // Started activities are cleared first, so nextStartedActivity returns the one this link
        // starts.
        forgetStartedActivities(app);
        TextView link = (TextView) view(app, id);
        // The first ClickableSpan over the whole text is clicked; a text with no span throws on
        // the index.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        spans[0].onClick(link);
    }

    private static void assertPdf(Intent intent, String fileName)
    {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The first 36 characters, exactly the length of the expected prefix, must be the app's
        // file provider authority.
        assertEquals("content://com.zenrelor.fileprovider/", intent.getDataString().substring(0, 36));
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("/" + fileName));
        // The viewer must be granted read access to the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The activity the app starts after the tap (earlier ones, as the start's permission request, are dropped first). */
    private static Intent nextStartedActivity(AppRun app)
    {
        // A one-element array lets the lambda keep the intent it popped.
        Intent[] started = new Intent[1];
        assertTrue(until(app, () -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null));
        return started[0];
    }

    private static void forgetStartedActivities(AppRun app)
    {
        // Pops started activities until none are left; the loop body is empty by design of the
        // queue call.
        while (shadowOf(app.activity).getNextStartedActivity() != null) { }
    }

    /** Logging out signs the MSAL account out and closes the app behind the shutdown screen. */
    private static void assertLoggedOut(AppRun app)
    {
        // Logging out finishes the activity and leaves it on the shutdown destination.
        assertTrue(until(app, () -> app.activity.isFinishing()));
        assertEquals("navigation_shutdown", app.destination());
        // The configuration token is cleared by logging out.
        assertNull(HttpUtils.ConfigurationToken);
    }

    /**
     * Package-private so other tests in the package can reuse these lookups.
     */
    static View view(AppRun app, int id) { return app.activity.findViewById(id); }

    static String text(AppRun app, int id) { return ((TextView) view(app, id)).getText().toString(); }

    static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    static void tap(AppRun app, int id) { view(app, id).performClick(); }

    /**
     * setText replaces the whole content and runs the text watchers, with no key events.
     */
    static void type(AppRun app, int id, String value) { ((EditText) view(app, id)).setText(value); }

    /** Corrects a field as a user types: its last character is a key event, which clears the field's earlier error. */
    static void typeByKeys(AppRun app, int id, String value)
    {
        // Needs a value of at least one character; an empty one throws on the substring.
        EditText field = (EditText) view(app, id);
        // All but the last character are set directly, then the cursor goes to the end so the key
        // lands after them.
        field.setText(value.substring(0, value.length() - 1));
        field.setSelection(field.length());
        // The virtual keyboard map turns the last character into its key events, with shift for a
        // capital, and each is dispatched to the field.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(value.substring(value.length() - 1).toCharArray()))
            field.dispatchKeyEvent(key);
        // Compared case-insensitively, since the field may upper-case what is typed.
        assertEquals(value.toUpperCase(), field.getText().toString().toUpperCase());
    }

    /** Taps the view once the screen shows it. */
    static void tapWhenReady(AppRun app, int id)
    {
        // Fails after 20 s if the view is never shown.
        assertTrue(until(app, () -> view(app, id).isShown()));
        tap(app, id);
    }

    /** Pumps until the condition holds (a view not there yet counts as false), at most 20 s. */
    static boolean until(AppRun app, BooleanSupplier condition)
    {
        // Runtime exceptions in the condition, such as a missing view's NullPointerException or a
        // ClassCastException, count as false; the result is pumpUntil's, so callers wrap it in
        // assertTrue.
        return app.pumpUntil(() -> {
            try { return condition.getAsBoolean(); }
            catch (RuntimeException e) { return false; }
        }, 20000);
    }
}
