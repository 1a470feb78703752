/*
 * Runs the payment and registration screen. It builds an accordion of summary, terms, privacy,
 * billing data, payment method and bills sections, validates the billing fields as they are typed,
 * saves a card through the Stripe PaymentSheet, and registers the user or their payments through
 * PaymentViewModel when the confirm button is tapped. onCreateView wires every section in a fixed
 * order. Most data arrives through LiveData on PaymentViewModel, much of it static and so shared
 * beyond this fragment, observed with the view lifecycle owner. Four flags hold the state of
 * billing data, terms, privacy and payment method, and SetPaymentConfirmButtonEnabledCheck
 * combines them into the confirm button's enabled state. Delayed UI work is posted on named
 * handler containers, every callback returns early once onDestroyView has cleared binding, and
 * BuildConfig.BETA_VERSION hides the address fields, payment method and bills.
 */
package com.zenrelor.ui.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.BuildConfig;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentPaymentBinding;
import com.zenrelor.entities.UserPayment;
import com.zenrelor.entities.UserPaymentFeature;
import com.zenrelor.ui.features.FeaturesViewModel;
import com.zenrelor.ui.welcome.WelcomeFragment;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONException;

public class PaymentFragment extends Fragment
{
    //region "Controlli"
    FragmentPaymentBinding binding;
    /**
     * Owns the named handler containers created in CreateHandlers. onDestroy and DestroyFragment
     * stop them, and SetReadyToRun(true) is called on it after the first global layout and on each
     * resume of the view lifecycle.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * Set by the creation callback started in SetLogoutButton. ExecuteLogout signs out through it
     * only when it is non-null.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * volatile so that a write from the MSAL creation error callback is visible to ExecuteLogout,
     * which reads it on the main looper to decide on an immediate shutdown.
     */
    private volatile boolean msalAppCreationFailed = false;
    //endregion
    //region "Handler"
    private HandlerUtils.HandlerContainer handlerLogout;
    /**
     * Each container is taken by name from HandlerManager in CreateHandlers. The click handlers
     * below remove a container's coordinated callback and then post a new runnable on it with that
     * container's HandlerId and a delay value.
     */
    private HandlerUtils.HandlerContainer handlerEditPaymentMethod;
    private HandlerUtils.HandlerContainer handlerAddPaymentMethod;
    private HandlerUtils.HandlerContainer handlerDeletePaymentMethod;
    private HandlerUtils.HandlerContainer paymentBackHandler;
    private HandlerUtils.HandlerContainer handlerDeleteAccount;
    private HandlerUtils.HandlerContainer handlerPaymentSummaryListViewExpandCollapse;
    //endregion
    //region "Pagamenti anticipati"
    private List<UserPaymentFeature> userPaymentFeaturesToAnticipate = new ArrayList<>();
    //endregion
    //region "ViewModels"
    private PaymentViewModel paymentViewModel;
    //endregion
    //region "Oggetto singleton per utilizzare le funzioni del MainActivity"
    private MainActivity singletoMainActivity = null;
    /**
     * Casts the host activity once and caches it. If the fragment is not attached on the first
     * call, getActivity returns null, nothing is cached, and the next call tries the lookup again.
     */
    private MainActivity getMainActivity(){
        if (singletoMainActivity == null){
            singletoMainActivity = ((MainActivity)getActivity());
        }
        return singletoMainActivity;
    }
    //endregion
    //region "Validazioni dati di fatturazione"
    TextWatcher nameTextWatcher = new TextWatcher()
    {
        // Guards against the afterTextChanged call that setText triggers from inside this watcher.
        // While it is true, the nested call still validates and may set an error, but it returns
        // before uppercasing or scheduling a billing check.
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            // Watchers can still fire after onDestroyView has cleared binding, so they touch no
            // field in that case. The same guard opens every watcher below.
            if (binding == null) return;
            // The name passes only with no leading space, at most 100 characters, not blank, and
            // only ASCII letters, the listed accented capitals and spaces. ignore becomes true
            // only when all four hold, otherwise the error is set. Example: " MARIO" fails on the
            // leading space, and "nicolò" fails the pattern because only capital accented letters
            // are listed, while "NICOLÒ" passes.
            boolean ignore = false;
            if (!s.toString().startsWith(" ")  &&
                    s.toString().length() <= 100 &&
                    !s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-zÀÈÉÌÒÙ ]+$"))
                ignore = true;
            else
                binding.billingInfoNameEditText.setError("Nome obbligatorio: digita caratteri validi e una lunghezza inferiore a 100 caratteri");
            // Invalid text is left as typed and is not uppercased. Only the delayed billing check
            // is scheduled, and it reads the error just set.
            if (!ignore){
                CheckBillingInfoData();
                return;
            }
            else {
                // Controlla se già sta aggiornando il testo
                if (isUpdating) {
                    return;
                }
                // Set before setText so that the afterTextChanged call this triggers sees the flag
                // and returns. It is cleared afterwards, so the next user edit is handled
                // normally.
                isUpdating = true;
                // Ottieni la posizione corrente del cursore
                // Salva la posizione del cursore
                int selectionStart = binding.billingInfoNameEditText.getSelectionStart();
                int selectionEnd = binding.billingInfoNameEditText.getSelectionEnd();
                // Converti il testo in maiuscolo
                String inputText = s.toString();
                // setText runs only when the uppercased copy differs. For example, "Mario" becomes
                // "MARIO", while "MARIO" is left alone, which also ends the recursion.
                String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
                // Controlla se il testo è già in maiuscolo
                if (!inputText.equals(uppercaseText)) {
                    // Imposta il testo in maiuscolo (isUpdating evita il loop)
                    binding.billingInfoNameEditText.setText(uppercaseText);
                    // Ripristina la posizione del cursore
                    int newLength = uppercaseText.length();
                    // setText moves the cursor, so the saved selection is put back. It is clamped
                    // to the new length so setSelection never gets an index past the end.
                    selectionStart = Math.min(selectionStart, newLength);
                    selectionEnd = Math.min(selectionEnd, newLength);
                    binding.billingInfoNameEditText.setSelection(selectionStart, selectionEnd);
                }
                isUpdating = false;
            }
            // Reached once per user edit: the nested call caused by setText returns at the
            // isUpdating check, so uppercasing does not schedule a second check.
            CheckBillingInfoData();
        }
    };
    /**
     * Applies the same rules, lengths and uppercase handling as nameTextWatcher to the surname
     * field. It has its own isUpdating flag, so the two fields never block each other.
     */
    TextWatcher surnameTextWatcher = new TextWatcher()
    {
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            if (!s.toString().startsWith(" ")  &&
                    s.toString().length() <= 100 &&
                    !s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-zÀÈÉÌÒÙ ]+$"))
                ignore = true;
            else
                binding.billingInfoSurnameEditText.setError("Cognome obbligatorio: digita caratteri validi e una lunghezza inferiore a 100 caratteri");
            if (!ignore){
                CheckBillingInfoData();
                return;
            }
            else {
                // Controlla se già sta aggiornando il testo
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
                // Ottieni la posizione corrente del cursore
                // Salva la posizione del cursore
                int selectionStart = binding.billingInfoSurnameEditText.getSelectionStart();
                int selectionEnd = binding.billingInfoSurnameEditText.getSelectionEnd();
                // Converti il testo in maiuscolo
                String inputText = s.toString();
                String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
                // Controlla se il testo è già in maiuscolo
                if (!inputText.equals(uppercaseText)) {
                    // Imposta il testo in maiuscolo (isUpdating evita il loop)
                    binding.billingInfoSurnameEditText.setText(uppercaseText);
                    // Ripristina la posizione del cursore
                    int newLength = uppercaseText.length();
                    selectionStart = Math.min(selectionStart, newLength);
                    selectionEnd = Math.min(selectionEnd, newLength);
                    binding.billingInfoSurnameEditText.setSelection(selectionStart, selectionEnd);
                }
                isUpdating = false;
            }
            CheckBillingInfoData();
        }
    };
    /**
     * Inner, non-static class, so each instance holds a reference to this fragment. It computes
     * the final check letter from the first 15 characters and keeps no state between calls.
     */
    public class CodiceFiscaleUtils {

        // Tabelle per la decodifica
        private final int[] ODD = {
                1, 0, 5, 7, 9, 13, 15, 17, 19, 21,  // Cifre
                1, 0, 5, 7, 9, 13, 15, 17, 19, 21,  // Lettere A-J
                2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23  // Lettere K-Z
        };

        /**
         * ODD and EVEN are both indexed by the character value computed in
         * calcolaCarattereControlloCF: 0 to 9 for digits and 10 to 35 for letters. Each table
         * therefore holds 36 entries.
         */
        private final int[] EVEN = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,  // Cifre
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,  // Lettere A-J
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25  // Lettere K-Z
        };

        /**
         * Adds up one table value per character and maps the sum modulo 26 to a capital letter. It
         * throws IllegalArgumentException for null, for a length other than 15, or for a character
         * that is neither a digit nor a letter.
         */
        public char calcolaCarattereControlloCF(String codiceFiscaleParziale) {
            if (codiceFiscaleParziale == null || codiceFiscaleParziale.length() != 15) {
                throw new IllegalArgumentException("Il codice fiscale deve contenere 15 caratteri.");
            }

            // Uses the default locale, unlike the watcher, which already passes a string
            // uppercased with the Italian locale.
            codiceFiscaleParziale = codiceFiscaleParziale.toUpperCase();
            int somma = 0;

            for (int i = 0; i < 15; i++) {
                char c = codiceFiscaleParziale.charAt(i);
                // Cifre da 0 a 9, lettere da 10 in poi
                int valore = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : -1;

                // -1 comes from the conditional above for anything that is neither a digit nor a
                // letter, such as a space or a dash.
                if (valore == -1) {
                    throw new IllegalArgumentException("Carattere non valido nel codice fiscale: " + c);
                }

                // The index counts from 0, so the 1st, 3rd, 5th and later odd-placed characters (i
                // = 0, 2, 4 and so on) read ODD, and the others read EVEN.
                somma += (i % 2 == 0) ? ODD[valore] : EVEN[valore];
            }

            // Example: a sum of 53 gives 53 % 26 = 1, and 1 + 'A' is 'B'. The remainder is always
            // 0 to 25, so the result is always a letter from A to Z.
            int resto = somma % 26;
            return (char) (resto + 'A');
        }
    }
    /**
     * One shared instance, used only by fiscalCodeTextWatcher.
     */
    CodiceFiscaleUtils codiceFiscaleUtils = new CodiceFiscaleUtils();
    /**
     * Validates the fiscal code in two stages: first the shape with a regex, then the check letter
     * computed by codiceFiscaleUtils.
     */
    TextWatcher fiscalCodeTextWatcher = new TextWatcher()
    {
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            // The regex is anchored and has fixed counts: six letters, two digits, one letter from
            // the allowed set, two digits, one letter, three digits and one letter. That makes 16
            // characters, so the length test is already implied by it.
            if (!s.toString().startsWith(" ")  &&
                    s.toString().length() <= 16 &&
                    !s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-z]{6}[0-9]{2}[A-Ea-ehlmprstHLMPRST][0-9]{2}[A-Za-z][0-9]{3}[A-Za-z]$"))
                ignore = true;
            if (ignore){
                // Estraggo i caratteri e calcolo il carattere di controllo
                String codiceFiscaleParziale = s.toString().toUpperCase(java.util.Locale.ITALIAN).substring(0, s.toString().length() - 1); // 15 caratteri
                String codiceFiscaleCarattereControllo = s.toString().toUpperCase(java.util.Locale.ITALIAN).substring(s.toString().length() - 1); // 16° carattere
                // Since the regex fixed the length at 16, the prefix always has 15 characters and
                // contains only letters and digits, so calcolaCarattereControlloCF does not throw
                // here. A well-formed code whose last letter differs from the computed one is
                // rejected.
                char calcolato = codiceFiscaleUtils.calcolaCarattereControlloCF(codiceFiscaleParziale);
                String calcolatoString = String.valueOf(calcolato);
                if (!calcolatoString.equals(codiceFiscaleCarattereControllo))
                    ignore = false;
            }
            // Unlike the name, surname, address, city and region watchers, this one uppercases the
            // text even when it is invalid, because the isUpdating block below is not inside an
            // else branch.
            if (!ignore)
                binding.billingInfoFiscalCodeEditText.setError("Codice fiscale obbligatorio: digita il codice fiscale completo e corretto");
            // Controlla se già sta aggiornando il testo
            if (isUpdating) {
                return;
            }
            isUpdating = true;
            // Ottieni la posizione corrente del cursore
            // Salva la posizione del cursore
            int selectionStart = binding.billingInfoFiscalCodeEditText.getSelectionStart();
            int selectionEnd = binding.billingInfoFiscalCodeEditText.getSelectionEnd();
            // Converti il testo in maiuscolo
            String inputText = s.toString();
            String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
            // Controlla se il testo è già in maiuscolo
            if (!inputText.equals(uppercaseText)) {
                // Imposta il testo in maiuscolo (isUpdating evita il loop)
                binding.billingInfoFiscalCodeEditText.setText(uppercaseText);
                // Ripristina la posizione del cursore
                int newLength = uppercaseText.length();
                selectionStart = Math.min(selectionStart, newLength);
                selectionEnd = Math.min(selectionEnd, newLength);
                binding.billingInfoFiscalCodeEditText.setSelection(selectionStart, selectionEnd);
            }
            isUpdating = false;
            // Runs for every outer call. The nested call caused by setText validates the
            // uppercased text and then returns at the isUpdating check.
            CheckBillingInfoData();
        }
    };
    TextWatcher addressTextWatcher = new TextWatcher()
    {
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            // Uses the name scheme with a limit of 255 characters and digits allowed. For example,
            // "VIA ROMA 10" passes, while a comma, a period or a slash fails the pattern and the
            // text is left as typed.
            if (!s.toString().startsWith(" ")  &&
                    s.toString().length() <= 255 &&
                    !s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-zÀÈÉÌÒÙ0-9 ]+$"))
                ignore = true;
            else
                binding.billingInfoAddressEditText.setError("Indirizzo obbligatorio: digita caratteri validi e una lunghezza inferiore a 255 caratteri");
            if (!ignore){
                CheckBillingInfoData();
                return;
            }
            else {
                // Controlla se già sta aggiornando il testo
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
                // Ottieni la posizione corrente del cursore
                // Salva la posizione del cursore
                int selectionStart = binding.billingInfoAddressEditText.getSelectionStart();
                int selectionEnd = binding.billingInfoAddressEditText.getSelectionEnd();
                // Converti il testo in maiuscolo
                String inputText = s.toString();
                String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
                // Controlla se il testo è già in maiuscolo
                if (!inputText.equals(uppercaseText)) {
                    // Imposta il testo in maiuscolo (isUpdating evita il loop)
                    binding.billingInfoAddressEditText.setText(uppercaseText);
                    // Ripristina la posizione del cursore
                    int newLength = uppercaseText.length();
                    selectionStart = Math.min(selectionStart, newLength);
                    selectionEnd = Math.min(selectionEnd, newLength);
                    binding.billingInfoAddressEditText.setSelection(selectionStart, selectionEnd);
                }
                isUpdating = false;
            }
            CheckBillingInfoData();
        }
    };
    TextWatcher capTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            // The CAP passes when it has exactly 5 characters and parses as an int. For example,
            // "00100" passes, while "0010A" throws NumberFormatException, which is caught and
            // leaves ignore false. No uppercase handling is needed here, and no isUpdating flag
            // either.
            if (!s.toString().trim().equals("") &&
                    s.toString().length() == 5)
            {
                try
                {
                    Integer cap = Integer.parseInt(s.toString());
                    ignore = true;
                }
                catch (Exception e)
                {
                }
            }
            if (!ignore)
                binding.billingInfoCapEditText.setError("Cap obbligatorio: digita caratteri validi e il cap completo");
            CheckBillingInfoData();
        }
    };
    TextWatcher cityTextWatcher = new TextWatcher()
    {
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            // Applies the name rules to the city: up to 100 characters of ASCII letters, the
            // listed accented capitals and spaces.
            if (!s.toString().startsWith(" ")  &&
                    s.toString().length() <= 100 &&
                    !s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-zÀÈÉÌÒÙ ]+$"))
                ignore = true;
            else
                binding.billingInfoCityEditText.setError("Città obbligatoria: digita caratteri validi e una lunghezza inferiore a 100 caratteri");
            if (!ignore){
                CheckBillingInfoData();
                return;
            }
            else {
                // Controlla se già sta aggiornando il testo
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
                // Ottieni la posizione corrente del cursore
                // Salva la posizione del cursore
                int selectionStart = binding.billingInfoCityEditText.getSelectionStart();
                int selectionEnd = binding.billingInfoCityEditText.getSelectionEnd();
                // Converti il testo in maiuscolo
                String inputText = s.toString();
                String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
                // Controlla se il testo è già in maiuscolo
                if (!inputText.equals(uppercaseText)) {
                    // Imposta il testo in maiuscolo (isUpdating evita il loop)
                    binding.billingInfoCityEditText.setText(uppercaseText);
                    // Ripristina la posizione del cursore
                    int newLength = uppercaseText.length();
                    selectionStart = Math.min(selectionStart, newLength);
                    selectionEnd = Math.min(selectionEnd, newLength);
                    binding.billingInfoCityEditText.setSelection(selectionStart, selectionEnd);
                }
                isUpdating = false;
            }
            CheckBillingInfoData();
        }
    };
    TextWatcher regionTextWatcher = new TextWatcher()
    {
        private boolean isUpdating = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignoreLength = false;
            boolean ignore = false;
            // Validity has two steps. ignore requires letters only, and ignoreLength also requires
            // a length of 2, but only ignoreLength decides the error. Example: "rm" is uppercased
            // to "RM" with no error, "rom" is uppercased but flagged, and "r1" is flagged and left
            // as typed.
            if (!s.toString().trim().equals("") &&
                    s.toString().matches("^[A-Za-z]+$"))
                ignore = true;
            if (ignore){
                if (s.toString().trim().length() == 2)
                    ignoreLength = true;
            }
            if (!ignoreLength)
                binding.billingInfoRegionEditText.setError("Provincia obbligatoria: digita 2 caratteri validi");
            if (ignore){
                // Controlla se già sta aggiornando il testo
                if (isUpdating) {
                    return;
                }
                isUpdating = true;
                // Ottieni la posizione corrente del cursore
                // Salva la posizione del cursore
                int selectionStart = binding.billingInfoRegionEditText.getSelectionStart();
                int selectionEnd = binding.billingInfoRegionEditText.getSelectionEnd();
                // Converti il testo in maiuscolo
                String inputText = s.toString();
                String uppercaseText = inputText.toUpperCase(java.util.Locale.ITALIAN);
                // Controlla se il testo è già in maiuscolo
                if (!inputText.equals(uppercaseText)) {
                    // Imposta il testo in maiuscolo (isUpdating evita il loop)
                    binding.billingInfoRegionEditText.setText(uppercaseText);
                    // Ripristina la posizione del cursore
                    int newLength = uppercaseText.length();
                    selectionStart = Math.min(selectionStart, newLength);
                    selectionEnd = Math.min(selectionEnd, newLength);
                    binding.billingInfoRegionEditText.setSelection(selectionStart, selectionEnd);
                }
                isUpdating = false;
            }
            CheckBillingInfoData();
        }
    };
    TextWatcher phoneTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            if (binding == null) return;
            boolean ignore = false;
            // The phone number is optional: empty text sets no error. Otherwise it must have at
            // most 13 characters and parse as a BigInteger once every '+' is removed. For example,
            // "+393331234567" has 13 characters and becomes 393331234567, while "+" alone becomes
            // empty, fails to parse and is flagged.
            if (!s.toString().trim().equals("") &&
                s.toString().length() <= 13)
            {
                try
                {
                    String phone = s.toString().replace("+", "");
                    BigInteger value = new BigInteger(phone);
                    ignore = true;
                }
                catch (Exception e)
                {
                }
            }
            if (!s.toString().trim().equals("") &&
                    !ignore)
                binding.billingInfoPhoneEditText.setError("Digita un numero di telefono valido");
            CheckBillingInfoData();
        }
    };
    /**
     * Last result of BillingInfoDataValid, read by SetPaymentConfirmButtonEnabledCheck.
     */
    private boolean IsBillingInfoDataValid = false;
    /**
     * Held for the whole body of BillingInfoDataValid, so two runs cannot interleave their reads
     * of the fields and their writes of the flag.
     */
    private Object billingInfoCheckSyncLock = new Object();
    /**
     * Reads the trimmed text and error state of each field and shows either an alert or a confirm
     * icon. A field counts only when it is non-empty and has no error set by its watcher. On
     * success the data goes to PaymentViewModel.SetUserBillingInfo, and in every case the confirm
     * button is re-evaluated.
     */
    private boolean BillingInfoDataValid()
    {
        synchronized (billingInfoCheckSyncLock)
        {
            if (binding == null)
                return false;
            String name = null;
            String surname = null;
            String fiscalCode = null;
            String address = null;
            String city = null;
            String region = null;
            String cap = null;
            String phone = null;
            name = binding.billingInfoNameEditText.getText().toString().trim();
            surname = binding.billingInfoSurnameEditText.getText().toString().trim();
            fiscalCode = binding.billingInfoFiscalCodeEditText.getText().toString().trim();
            boolean valid = false;
            // Beta needs only name, surname and fiscal code. Address, CAP, city, region and phone
            // stay null and are sent as null.
            valid = !name.equals("") &&
                    binding.billingInfoNameEditText.getError() == null &&
                    !surname.equals("") &&
                    binding.billingInfoSurnameEditText.getError() == null &&
                    !fiscalCode.equals("") &&
                    binding.billingInfoFiscalCodeEditText.getError() == null;
            if (!BuildConfig.BETA_VERSION)
            {
                address = binding.billingInfoAddressEditText.getText().toString().trim();
                cap = binding.billingInfoCapEditText.getText().toString().trim();
                city = binding.billingInfoCityEditText.getText().toString().trim();
                region = binding.billingInfoRegionEditText.getText().toString().trim();
                // An empty phone number is sent as null. Its only requirement below is having no
                // error, which keeps it optional.
                phone = binding.billingInfoPhoneEditText.getText().toString().trim().equals("") ? null : binding.billingInfoPhoneEditText.getText().toString().trim();
                // Can only keep or clear an earlier true and never turns a false into true, so all
                // three base fields must pass first.
                valid = !valid ? false : !address.equals("") &&
                        binding.billingInfoAddressEditText.getError() == null &&
                        !cap.equals("") &&
                        binding.billingInfoCapEditText.getError() == null &&
                        !city.equals("") &&
                        binding.billingInfoCityEditText.getError() == null &&
                        !region.equals("") &&
                        binding.billingInfoRegionEditText.getError() == null &&
                        binding.billingInfoPhoneEditText.getError() == null;
            }
            if (!valid)
            {
                binding.billingInfoCompletedImageView.setImageResource(R.drawable.alert);
                binding.billingInfoCompletedImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                binding.billingInfoCompletedImageView.setImageResource(R.drawable.confirm_stretched);
                binding.billingInfoCompletedImageView.setVisibility(View.VISIBLE);
                String userMail = null;
                // The mail comes from the authorized session when there is one, otherwise from
                // WelcomeFragment.UserMail.
                if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized)
                    userMail = getMainActivity().UserAuthorization.UserMail;
                else
                    userMail = WelcomeFragment.UserMail;
                paymentViewModel.SetUserBillingInfo(name, surname, fiscalCode, address, cap, city, region, phone, userMail);
            }
            // Stored before the button check so that SetPaymentConfirmButtonEnabledCheck sees the
            // new value.
            IsBillingInfoDataValid = valid;
            SetPaymentConfirmButtonEnabledCheck();
            return valid;
        }
    }
    /**
     * Runs BillingInfoDataValid one second later instead of at once. Each call schedules its own
     * run and none is cancelled, so five quick keystrokes lead to five checks, each about a second
     * after its key.
     */
    private void CheckBillingInfoData()
    {
        MainActivity.GetExecutorService().schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // The executor thread must not touch views, so the check is moved to the main
                // thread, where the watchers and listeners also run.
                getMainActivity().runOnUiThread(() -> BillingInfoDataValid()); // Esegui l'operazione sul thread UI
            }
        }, 1, TimeUnit.SECONDS);
    }
    //endregion
    //region "Pagamento iniziale"
    private boolean AnticipateFeatureInProgress = false;
    /**
     * Works with AnticipateFeatureInProgress: AnticipateOrResetFeature sets one of the two to mark
     * which kind of toggle is pending. The CreatedUserPayments observer resizes the list when
     * either is true and clears both once the resize runs.
     */
    private boolean ResetAnticipateFeatureInProgress = false;
    //endregion
    //region "Utente registrato"
    public boolean hasUserConfirmed = false;
    /**
     * True until the first UserPaymentMethod value arrives. A null in that first value leaves the
     * payment method icon unchanged instead of showing the alert.
     */
    private boolean IsPaymentMethodLoadingFirstTime = true;
    //endregion
    //region Override
    private void CreateHandlers()
    {
        // The manager is keyed by this class name, and each name passed to GetHandlerContainer
        // gives the container used by one control below.
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(this.getClass().getName(), false);
        handlerLogout = HandlerManager.GetHandlerContainer("handlerLogout");
        handlerEditPaymentMethod = HandlerManager.GetHandlerContainer("handlerEditPaymentMethod");
        handlerAddPaymentMethod = HandlerManager.GetHandlerContainer("handlerAddPaymentMethod");
        handlerDeletePaymentMethod = HandlerManager.GetHandlerContainer("handlerDeletePaymentMethod");
        paymentBackHandler = HandlerManager.GetHandlerContainer("paymentBackHandler");
        handlerDeleteAccount = HandlerManager.GetHandlerContainer("handlerDeleteAccount");
        handlerPaymentSummaryListViewExpandCollapse = HandlerManager.GetHandlerContainer("handlerPaymentSummaryListViewExpandCollapse");
    }
    /**
     * The setup calls run in this order for a reason. The ViewModel and handlers come first
     * because later calls observe paymentViewModel and post on handlers, and the watchers are
     * attached before GetUserBillingInfo so that loaded data is validated. SetAccordionBehaviour
     * and SetPayControlBehaviour run again from the RegisteredUserId observer, while the terms and
     * privacy setup keep the GetUserId value read now.
     */
    @Override
    public View onCreateView
    (
            @NonNull final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState
    )
    {
        // binding is set before anything else because every Set method returns early while it is
        // null.
        binding = FragmentPaymentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        //region "ViewModels"
        paymentViewModel =
                new ViewModelProvider(this).get(PaymentViewModel.class);
        //endregion
        //region "Creazione handler"
        CreateHandlers();
        //endregion
        //region "Comportamento in background e foreground"
        SetBackgroundForegroundBehaviour();
        //endregion
        //region "Gestisco accordion"
        SetAccordion();
        //endregion
        //region "Comportamento degli accordion"
        SetAccordionBehaviour();
        //endregion
        //region "Nascondo campi di fatturazione in beta"
        SetBillingInfoVisibility();
        //endregion
        //region "Inizializzo gestione fatturazione"
        SetBillingInfoValidations();
        //endregion
        //region "Elaborazione dati"
        StartProcessingData();
        //endregion
        //region "Listener lista pagamenti"
        SetPaymentsListener();
        //endregion
        //region "Listener controllo dei pagamenti"
        SetPaymentActionListener();
        //endregion
        //region "Pulsante invio pagamento iniziale"
        SetSendPaymentButton();
        //endregion
        //region "TRIGGER registrazione utente"
        SetRegistrationTrigger();
        //endregion
        //region "Rimozione account"
        SetDeleteAccountControls();
        //endregion
        //region "Logout"
        SetLogoutButton();
        //endregion
        //region "Comandi indietro"
        SetBackControls();
        //endregion
        //region "Recupero i dati di fatturazione dell'utente"
        GetUserBillingInfo();
        //endregion
        //region "Controllo Stripe - Aggiunta metodo di pagamento"
        SetPayControl();
        //endregion
        //region "Comportamento controllo Stripe - Aggiunta metodo di pagamento"
        SetPayControlBehaviour();
        //endregion
        //region "Checkbox condizioni"
        SetTermsCheckBehaviour();
        //endregion
        //region "Checkbox privacy"
        SetPrivacyCheckBehaviour();
        //endregion
        return root;
    }
    /**
     * SetReadyToRun(true) waits for the first global layout. The listener removes itself before
     * calling it, so later layouts do not call it again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Registra un listener per rilevare quando il layout è pronto
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Rimuovi il listener per evitare chiamate ripetute
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HandlerManager.SetReadyToRun(true);
            }
        });
    }
    /**
     * An authorized session takes precedence; otherwise the id registered from this screen is read
     * from the static RegisteredUserId. null means the user has not registered yet, and the
     * methods below treat that as the registration flow: no stored data is loaded, terms and
     * privacy stay editable, and the confirm button calls RegisterUser.
     */
    private Integer GetUserId()
    {
        Integer finalUserId = null;
        if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized)
        {
            finalUserId = getMainActivity().UserAuthorization.UserId;
        }
        else
        {
            finalUserId = PaymentViewModel.RegisteredUserId.getValue();
        }
        return finalUserId;
    }
    /**
     * The views go away with the view, and any callback still queued checks binding for null
     * before touching them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Exceptions are ignored here, including the NullPointerException thrown when onCreateView
        // never ran and HandlerManager is still null.
        try
        {
            HandlerManager.StopHandlers();
        }
        catch(Exception ex)
        {
        }
        binding = null;
    }
    /**
     * Detaches this fragment from the LiveData it observes. The PaymentViewModel fields used
     * through the class name are static and outlive the fragment, so their observers are removed
     * here along with those on the instance LiveData. getViewLifecycleOwner throws
     * IllegalStateException when there is no view, so each removal has its own try and one failure
     * does not skip the rest.
     */
    public void DestroyFragment()
    {
        try
        {
            HandlerManager.StopHandlers();
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.CurrentUserPayments.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.RegisteredUserId.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.UserPaymentsRegistered.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.CreatedUserPayments.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.UserData.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.UserPaymentAction.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.NowDateTimeUtc.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            PaymentViewModel.NotRegisteredUserReason.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            paymentViewModel.SetupIntentInfos.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            paymentViewModel.UserPaymentMethod.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        try
        {
            paymentViewModel.StripeApiVariable.removeObservers(getViewLifecycleOwner());
        }
        catch(Exception ex)
        {
        }
        // Without a view the RecyclerView cannot be reached, so the cleanup stops here.
        if (binding == null)
            return;
        // The adapter was built with a reference to this fragment, and ClearReferences is called
        // on it before the RecyclerView lets go of it.
        UserPaymentAdapter adapter = (UserPaymentAdapter) binding.paymentsRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.ClearReferences();
        }
        binding.paymentsRecyclerView.setAdapter(null);
    }
    /**
     * Turns the activity's search off each time this screen resumes, not only the first time.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getMainActivity().SetSearchEnabled(false);
    }
    //endregion
    //region "Accordion"
    private void SetAccordion(){
        // Each header toggles its own content section. In beta the summary, payment method and
        // bills headers are hidden and get no click listener.
        if (binding == null)
            return;
        // Configura l'header Riepilogo (nascosto in beta)
        if (BuildConfig.BETA_VERSION)
            binding.summaryHeader.setVisibility(View.GONE);
        else {
            binding.summaryHeader.setVisibility(View.VISIBLE);
            binding.summaryHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding == null)
                        return;
                    toggleSection(binding.contentSummary);
                }
            });
        }
        binding.termsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null)
                    return;
                toggleSection(binding.contentTerms);
            }
        });
        binding.privacyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null)
                    return;
                toggleSection(binding.contentPrivacy);
            }
        });
        binding.billingInfoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null)
                    return;
                toggleSection(binding.contentBilling);
            }
        });
        // SetAccordionBehaviour, which runs right after, can hide these two headers again while
        // there is no user id.
        if (BuildConfig.BETA_VERSION)
        {
            binding.paymentMethodHeader.setVisibility(View.GONE);
            binding.billsHeader.setVisibility(View.GONE);
        }
        else {
            binding.paymentMethodHeader.setVisibility(View.VISIBLE);
            binding.paymentMethodHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding == null)
                        return;
                    toggleSection(binding.contentPaymentMethod);
                }
            });
            binding.billsHeader.setVisibility(View.VISIBLE);
            binding.billsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding == null)
                        return;
                    toggleSection(binding.contentBills);
                }
            });
        }
        // Opens one section at start: billing in beta, where the summary is hidden, otherwise the
        // summary. toggleSection expands it only if the layout starts it as GONE.
        if (BuildConfig.BETA_VERSION)
            toggleSection(binding.contentBilling);
        else
            toggleSection(binding.contentSummary);
    }
    //endregion
    //region "Comportamento accordion"
    private void SetAccordionBehaviour()
    {
        // The payment method and bills headers need a user id. They are hidden before registration
        // and in beta, and shown again when the RegisteredUserId observer delivers an id and calls
        // this.
        if (binding == null)
            return;
        if (GetUserId() == null || BuildConfig.BETA_VERSION)
        {
            binding.paymentMethodHeader.setVisibility(View.GONE);
            binding.billsHeader.setVisibility(View.GONE);
        }
        else
        {
            binding.paymentMethodHeader.setVisibility(View.VISIBLE);
            binding.billsHeader.setVisibility(View.VISIBLE);
        }
    }
    //endregion
    //region "Apertura e chiusura accordion"
    private void toggleSection(View contentView) {
        // Visibility is the only state kept: a GONE section expands from 0, and any other state
        // collapses to 0 and ends as GONE.
        if (contentView.getVisibility() == View.GONE) {
            expand(contentView, 0);
        } else {
            collapse(contentView, 0);
        }
    }
    private void expand(View view, final int initialHeight) {
        // Measures at the parent's exact width with unbounded height, giving the full height the
        // content needs before it is shown. The parent must already have a width for this to be
        // right.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Preimposta l'altezza iniziale
        view.getLayoutParams().height = initialHeight;
        // The height is set to its starting value before the section becomes visible, so the first
        // frame shows it at that height and not at full size.
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of keeping the measured pixels,
                // so the section can still grow or shrink with its content after the animation.
                int newHeight = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (initialHeight + (targetHeight - initialHeight) * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Velocità dell'animazione: 1dp/ms
        a.setDuration((int) (((targetHeight - initialHeight) / view.getContext().getResources().getDisplayMetrics().density)));
        // The duration equals the height change in dp, taken as milliseconds. For example, adding
        // 600 px on a screen with density 3.0 gives 200 ms, and a change of 0 gives 0 ms.
        view.startAnimation(a);
    }
    private void collapse(View view, final int finalHeight) {
        // Starts from the last measured height, so the view must already have been measured,
        // either by a layout pass or by an explicit measure call such as the one in
        // CollapseDeleteConfirmationLinearLayout.
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // With finalHeight 0 the section ends as GONE, and its layout height keeps the
                    // last interpolated value; expand sets a new height before showing it again.
                    // Any other target only sets the layout height.
                    if (finalHeight == 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height = finalHeight;
                    }
                } else {
                    int newHeight = (int) (initialHeight - (initialHeight - finalHeight) * interpolatedTime);
                    view.getLayoutParams().height = newHeight;
                    view.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Velocità dell'animazione: 1dp/ms
        a.setDuration((int) (((initialHeight - finalHeight) / view.getContext().getResources().getDisplayMetrics().density)));
        // Uses the same speed of 1 dp per ms as expand. For example, collapsing 450 px at density
        // 1.5 takes 300 ms.
        view.startAnimation(a);
    }
    //endregion
    //region "Visibilità e validazione dati di fatturazione"
    private void SetBillingInfoVisibility()
    {
        if (binding == null)
            return;
        // Beta asks only for name, surname and fiscal code, which matches the fields
        // BillingInfoDataValid checks in beta.
        if (BuildConfig.BETA_VERSION) {
            binding.billingInfoAddressLinearLayout.setVisibility(View.GONE);
            binding.billingInfoCapLinearLayout.setVisibility(View.GONE);
            binding.billingInfoCityLinearLayout.setVisibility(View.GONE);
            binding.billingInfoRegionLinearLayout.setVisibility(View.GONE);
            binding.billingInfoPhoneLinearLayout.setVisibility(View.GONE);
        }
    }
    private void SetBillingInfoValidations() {
        if (binding == null)
            return;
        binding.billingInfoNameEditText.addTextChangedListener(nameTextWatcher);
        binding.billingInfoSurnameEditText.addTextChangedListener(surnameTextWatcher);
        binding.billingInfoFiscalCodeEditText.addTextChangedListener(fiscalCodeTextWatcher);
        // The fields hidden in beta get no watcher, so they never get an error, and
        // BillingInfoDataValid skips them in beta anyway.
        if (!BuildConfig.BETA_VERSION)
        {
            binding.billingInfoAddressEditText.addTextChangedListener(addressTextWatcher);
            binding.billingInfoCapEditText.addTextChangedListener(capTextWatcher);
            binding.billingInfoCityEditText.addTextChangedListener(cityTextWatcher);
            binding.billingInfoRegionEditText.addTextChangedListener(regionTextWatcher);
            binding.billingInfoPhoneEditText.addTextChangedListener(phoneTextWatcher);
        }
        // Runs once at start so that the billing icon shows alert or confirm before the user types
        // anything.
        CheckBillingInfoData();
    }
    private void GetUserBillingInfo() {
        Integer finalUserId = GetUserId();
        // Only a registered user has stored billing data. Before registration the fields stay
        // empty and the user fills them in.
        if (finalUserId == null) return;
        PaymentViewModel.UserData.observe(getViewLifecycleOwner(), bi -> {
            if (bi != null)
            {
                if (binding == null)
                    return;
                // Each setText fires that field's watcher, which validates the text, may uppercase
                // it and schedules its own delayed check.
                binding.billingInfoNameEditText.setText(bi.Name);
                binding.billingInfoSurnameEditText.setText(bi.Surname);
                binding.billingInfoAddressEditText.setText(bi.Address);
                binding.billingInfoFiscalCodeEditText.setText(bi.FiscalCode);
                binding.billingInfoCityEditText.setText(bi.City);
                binding.billingInfoRegionEditText.setText(bi.Region);
                binding.billingInfoCapEditText.setText(bi.Cap);
                // A null phone number is shown as empty text, which the phone watcher accepts
                // without an error.
                binding.billingInfoPhoneEditText.setText(bi.PhoneNumber == null ? "" : bi.PhoneNumber);
                CheckBillingInfoData();
            }
        });
        // Sent after the observer is registered, so a value posted for this request finds the
        // observer already in place.
        paymentViewModel.GetUserData(finalUserId, HttpUtils.RetryCount, 0);
    }
    //endregion
    //region "Listener controllo dei pagamenti"
    private void SetPaymentActionListener() {
        if (binding == null)
            return;
        PaymentViewModel.UserPaymentAction.observe(getViewLifecycleOwner(), actionId -> {
            if (binding == null)
                return;
            SetUserPaymentAction(actionId);
        });
    }
    /**
     * Picks the banner text and the confirm label from the current PaymentAction. A null action
     * hides both the banner and the button. Without a user id it asks the user to register; in
     * beta it asks them to confirm their data; outside beta without a valid payment method it asks
     * for one. The payment flags are read only when a valid method is present.
     */
    private void SetUserPaymentAction(PaymentViewModel.PaymentAction actionId)
    {
        if (binding == null)
            return;
        boolean visible = false;
        boolean showConfirm = false;
        String description = null;
        String confirmString = null;
        if (actionId != null){
            Integer finalUserId = GetUserId();
            if (finalUserId != null)
            {
                if (IsPaymentMethodValid && !BuildConfig.BETA_VERSION) {
                    // Failed payments take precedence: when they are present, none of the flags
                    // below is read.
                    if (actionId.FailedPaymentsPresent) {
                        // String.format without a Locale uses the default one, so 12.5 is shown as
                        // 12,50 under an Italian locale and as 12.50 under an English one.
                        description = "SONO PRESENTI PAGAMENTI FALLITI.\nESEGUI IL PAGAMENTO DI € " + String.format("%.2f", actionId.FailedPaymentsPrice) + " PER POTER PROSEGUIRE";
                        showConfirm = true;
                        confirmString = "ESEGUI IL PAGAMENTO";
                    } else {
                        // The checks below are not an else-if chain, so a later match overwrites
                        // an earlier one. Example: InProgressPaymentsPresent with
                        // ImmediatePaymentNeeded and no NextPaymentConfirmationNeeded ends with
                        // the immediate payment text and "ESEGUI IL PAGAMENTO". When every flag is
                        // false, description stays null and the banner is hidden.
                        if (actionId.InProgressPaymentsPresent) {
                            description = "IL PAGAMENTO DELL'ABBONAMENTO E' IN CORSO.\nATTENDERE IL COMPLETAMENTO PER EVENTUALI MODIFICHE";
                            showConfirm = true;
                            // With only a payment in progress, confirmString stays null, so the
                            // banner is shown without a button.
                            confirmString = null;
                        }
                        if (actionId.ImmediatePaymentNeeded && actionId.NextPaymentConfirmationNeeded)
                        {
                            description = "ESEGUI IL PAGAMENTO DI € " + String.format("%.2f", actionId.ImmediatePaymentPrice) + " E CONFERMA I PROSSIMI PAGAMENTI AUTOMATICI PROGRAMMATI";
                            showConfirm = true;
                            confirmString = "PAGA E CONFERMA";
                        }
                        if (actionId.ImmediatePaymentNeeded && !actionId.NextPaymentConfirmationNeeded)
                        {
                            description = "ESEGUI IL PAGAMENTO DI € " + String.format("%.2f", actionId.ImmediatePaymentPrice);
                            showConfirm = true;
                            confirmString = "ESEGUI IL PAGAMENTO";
                        }
                        if (!actionId.ImmediatePaymentNeeded && actionId.NextPaymentConfirmationNeeded)
                        {
                            description = "CONFERMA I PROSSIMI PAGAMENTI PROGRAMMATI";
                            showConfirm = true;
                            confirmString = "CONFERMA";
                        }
                    }
                }
                else if (BuildConfig.BETA_VERSION){
                    description = "SE NECESSARIO, MODIFICA I TUOI DATI E CONFERMA";
                    showConfirm = true;
                    confirmString = "CONFERMA";
                }
                else {
                    description = "INSERISCI IL METODO DI PAGAMENTO E CONFERMA";
                    showConfirm = true;
                    confirmString = "CONFERMA";
                }
            }
            else
            {
                description = "CONFERMA I TUOI DATI E REGISTRATI ALL'APP";
                showConfirm = true;
                confirmString = "CONFERMA";
            }
        }
        if (description != null) {
            visible = true;
            binding.paymentUserActionDescriptionTextView.setText(description);
            binding.paymentUserActionLinearLayout.setVisibility(View.VISIBLE);
            // A description with no confirm label clears showConfirm, which hides the button and
            // its separator below.
            if (confirmString != null)
            {
                binding.paymentConfirmButton.setText(confirmString);
                binding.paymentConfirmSeparatorView.setVisibility(View.VISIBLE);
                binding.paymentConfirmButton.setVisibility(View.VISIBLE);
            }
            else
                showConfirm = false;
        }
        if (!visible)
            binding.paymentUserActionLinearLayout.setVisibility(View.GONE);
        if (!showConfirm)
        {
            binding.paymentConfirmSeparatorView.setVisibility(View.GONE);
            binding.paymentConfirmButton.setVisibility(View.GONE);
        }
    }
    //endregion
    //region "Listener pagamenti"
    private void SetPaymentsListener() {
        // The adapter is created once per view, is given this fragment, and later receives each
        // non-empty list from the CreatedUserPayments observer.
        if (binding == null)
            return;
        RecyclerView recyclerView = binding.paymentsRecyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // Imposta un LayoutManager
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // CreatedUserPayments may not hold a value yet, and the adapter receives whatever getValue
        // returns at this moment.
        UserPaymentAdapter adapter = new UserPaymentAdapter(PaymentViewModel.CreatedUserPayments.getValue(), this);
        recyclerView.setAdapter(adapter); // Imposta l'adapter
        PaymentViewModel.CreatedUserPayments.observe(getViewLifecycleOwner(), userPayments -> {
            if (binding == null)
                return;
            // An empty list leaves the adapter, the progress bar and the warning as they were.
            if (userPayments.stream().count() > 0)
            {
                // A non-empty list hides the activity's progress bar, including the one shown by
                // the confirm button.
                getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                boolean present = false;
                // presentScheduled means some payment of type "scheduled" is in Scheduled status.
                // present then checks every Scheduled payment for a feature with
                // IsDeltaAfterScheduled, and that decides the warning about features added after
                // scheduling.
                boolean presentScheduled = userPayments.stream().filter(u -> u.PaymentType.equals("scheduled") && u.PaymentStatus == UserPayment.PaymentStatusType.Scheduled).count() > 0;
                if (presentScheduled) {
                    //Esiste almeno un pagamento programmato: verifico se ha feature aggiunte dopo la programmazione
                    present = userPayments.stream()
                                    .filter(c -> c.PaymentStatus == UserPayment.PaymentStatusType.Scheduled)
                                    .filter(upc -> upc.Features.stream()
                                            .filter(f -> f.IsDeltaAfterScheduled)
                                            .count() > 0).count() > 0;
                    //region "Pagamenti - avviso feature aggiunte dopo il pagamento programmato"
                    if (present)
                        binding.paymentsAddedFeaturesAfterScheduled.setVisibility(View.VISIBLE);
                    else
                        binding.paymentsAddedFeaturesAfterScheduled.setVisibility(View.GONE);
                    //endregion
                }
                else
                {
                    binding.paymentsAddedFeaturesAfterScheduled.setVisibility(View.GONE);
                }
                // After a toggle from AnticipateOrResetFeature, the list height is fixed once the
                // new items are laid out. The one-shot layout listener is added before
                // updatePayments, so the layout that the update causes is what triggers it.
                if (AnticipateFeatureInProgress || ResetAnticipateFeatureInProgress)
                {
                    //Aspetto il render della lista per ricalcolarne l'altezza
                    binding.paymentsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                    {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (binding == null)
                                return;
                            // Rimuovi subito il listener per evitare chiamate multiple
                            binding.paymentsRecyclerView.removeOnLayoutChangeListener(this);
                            handlerPaymentSummaryListViewExpandCollapse.MainLooperHandler.removeCoordinatedCallback();
                            handlerPaymentSummaryListViewExpandCollapse.MainLooperHandler.initialPostDelayedCoordinated(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            long initialHandlerId = handlerPaymentSummaryListViewExpandCollapse.MainLooperHandler.InitialParentContainerHandlerId;
                                            if (binding == null)
                                                return;
                                            // Measures the list with its new items, fixes its
                                            // layout height to that value and lays out the summary
                                            // section again. Both flags are cleared only here,
                                            // after the resize has run.
                                            binding.paymentsRecyclerView.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            final int initialHeight = binding.paymentsRecyclerView.getMeasuredHeight();
                                            // Preimposta l'altezza iniziale
                                            binding.paymentsRecyclerView.getLayoutParams().height = initialHeight;
                                            binding.contentSummary.requestLayout();
                                            AnticipateFeatureInProgress = false;
                                            ResetAnticipateFeatureInProgress = false;
                                        }
                                    }, handlerPaymentSummaryListViewExpandCollapse.HandlerId, 1000
                            );
                        }
                    });
                }
                // adapter is the instance created above and captured by this lambda.
                adapter.updatePayments(userPayments);
            }
        });
    }
    //endregion
    //region "Anticipazioni feature"
    public void AnticipateOrResetFeature(UserPaymentFeature feature) throws ParseException {
        // Toggles one feature in the anticipation list by FeatureId. If no entry has that id, the
        // feature is added and an anticipation is marked; otherwise every entry with that id is
        // removed and a reset is marked. The flags make the next non-empty CreatedUserPayments
        // list resize the RecyclerView after CreateUserPayments is sent.
        if (binding == null)
            return;
        // Se non esiste la aggiungo, altrimenti la rimuovo
        if (userPaymentFeaturesToAnticipate.stream().filter(userPaymentFeature -> userPaymentFeature.FeatureId == feature.FeatureId).count() == 0) {
            userPaymentFeaturesToAnticipate.add(feature);
            AnticipateFeatureInProgress = true;
            ResetAnticipateFeatureInProgress = false;
        }
        else
        {
            userPaymentFeaturesToAnticipate.removeIf(userPaymentFeature -> userPaymentFeature.FeatureId == feature.FeatureId);
            AnticipateFeatureInProgress = false;
            ResetAnticipateFeatureInProgress = true;
        }
        //Misuro l'altezza della lista prima della creazione dei pagamenti
        binding.paymentsRecyclerView.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The user id may be null here for a user who is not registered, and the same null is
        // passed on, as SetCurrentUserPayment also does.
        Integer finalUserId = GetUserId();
        paymentViewModel.CreateUserPayments(finalUserId, userPaymentFeaturesToAnticipate);
    }
    //endregion
    //region "Pulsante invio pagamento"
    private void SetSendPaymentButton()
    {
        if (binding == null)
            return;
        binding.paymentConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Integer finalUserId = GetUserId();
                // Lets the RegisteredUserId observer tell a confirmation made on this screen from
                // other values; the observer resets it.
                hasUserConfirmed = true;
                getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                // Registered users outside beta register their payments. Beta users and users
                // without an id go through RegisterUser, the latter with a null id.
                if (finalUserId != null){
                    if (!BuildConfig.BETA_VERSION)
                        paymentViewModel.RegisterUserPayments(finalUserId, HttpUtils.RetryCount, MainActivity.ErrorRetryCountToShowErrorMessage - 1);
                    else
                        paymentViewModel.RegisterUser(finalUserId, HttpUtils.RetryCount, MainActivity.ErrorRetryCountToShowErrorMessage - 1);
                }
                else
                    paymentViewModel.RegisterUser(finalUserId, HttpUtils.RetryCount, MainActivity.ErrorRetryCountToShowErrorMessage - 1);
            }
        });
    }
    //endregion
    //region "Elaborazione"
    private void StartProcessingData() {
        // Payment processing starts only once the server time is available: each non-null
        // NowDateTimeUtc value calls SetCurrentUserPayment. A ParseException is rethrown
        // unchecked, so it propagates out of the observer.
        PaymentViewModel.NowDateTimeUtc.observe(getViewLifecycleOwner(), date -> {
            if (date != null)
            {
                try {
                    SetCurrentUserPayment();
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        paymentViewModel.GetNowDateTimeUtc(HttpUtils.RetryCount, 0);
    }
    /**
     * Without a user id there are no stored payments, so payments are created at once from the
     * current anticipation list. With an id, the current payments are requested first, and the
     * observer builds the list from them.
     */
    private void SetCurrentUserPayment() throws ParseException {
        Integer finalUserId = GetUserId();
        PaymentViewModel.CurrentUserPayments.observe(getViewLifecycleOwner(), userPayment ->
        {
            if (userPayment != null)
            {
                try
                {
                    // Each new value starts from an empty list, which drops earlier toggles. It is
                    // refilled with the IsDeltaAfterScheduled features of the first payment of
                    // type "scheduled", if there is one, so these features start out marked for
                    // anticipation.
                    userPaymentFeaturesToAnticipate = new ArrayList<>();
                    Optional<UserPayment> userPaymentHasScheduledResult = userPayment.stream().filter(c -> c.PaymentType.equals("scheduled")).findFirst();
                    if (userPaymentHasScheduledResult.isPresent())
                        userPaymentHasScheduledResult.get().Features
                                .stream()
                                .filter(f -> f.IsDeltaAfterScheduled)
                                .forEach(f -> userPaymentFeaturesToAnticipate.add(f));
                    paymentViewModel.CreateUserPayments(finalUserId, userPaymentFeaturesToAnticipate);
                }
                catch (ParseException e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        // The observer is registered before either request, so any value posted in response finds
        // it already in place.
        if (finalUserId == null)
            paymentViewModel.CreateUserPayments(finalUserId, userPaymentFeaturesToAnticipate);
        else
            paymentViewModel.GetUserCurrentPayments(finalUserId, HttpUtils.RetryCount, 0);
    }
    //endregion
    //region "Check termini"
    private boolean isTermsValid = false;
    /**
     * A registered user has already accepted the terms: the box is checked and disabled, and no
     * listener is set. Otherwise each change refreshes isTermsValid and then the confirm button.
     */
    private void SetTermsCheckBehaviour() {
        if (binding == null)
            return;
        if (GetUserId() == null)
        {
            binding.paymentTermsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setTermsCheckValid();
                    SetPaymentConfirmButtonEnabledCheck();
                }
            });
        }
        else
        {
            // Set before the setTermsCheckValid call at the end, which then reads true.
            binding.paymentTermsCheck.setChecked(true);
            binding.paymentTermsCheck.setEnabled(false);
        }
        SetTermsTextViewBehaviour();
        setTermsCheckValid();
    }
    private void SetTermsTextViewBehaviour()
    {
        if (binding == null)
            return;
        // The clickable span covers indexes 21 to 41, exclusive at the end, which is the text
        // "TERMINI E CONDIZIONI". If this sentence changes, both offsets must be counted again.
        SpannableString spannableString = new SpannableString("HO LETTO E ACCETTO I TERMINI E CONDIZIONI D'USO DELL'APP");
        // Crea uno ClickableSpan personalizzato per la parte in sottolineato
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Integer finalUserId = GetUserId();
                // Downloads the terms for the current user id, which is null before registration.
                paymentViewModel.DownloadTermsAndConditions(getContext(), finalUserId, HttpUtils.RetryCount, 0);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);  // Sottolinea solo la parte desiderata
            }
        };
        // Applica lo ClickableSpan solo alla parte in sottolineato
        spannableString.setSpan(clickableSpan, 21, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.paymentTermsTextView.setText(spannableString);
        // A ClickableSpan receives taps only when LinkMovementMethod is set on its TextView.
        binding.paymentTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        binding.paymentTermsTextView.setHighlightColor(Color.TRANSPARENT);  // Evita l'evidenziazione al tocco
    }
    private void setTermsCheckValid()
    {
        if (binding == null)
            return;
        isTermsValid = binding.paymentTermsCheck.isChecked();
        binding.termsCompletedImageView.setImageResource(isTermsValid ? R.drawable.confirm_stretched : R.drawable.alert);
        binding.termsCompletedImageView.setVisibility(View.VISIBLE);
    }
    //endregion
    //region "Check privacy"
    private boolean isPrivacyValid = false;
    /**
     * Uses the same scheme as the terms check: a registered user gets a checked, disabled box, and
     * anyone else gets a listener that refreshes isPrivacyValid and the confirm button.
     */
    private void SetPrivacyCheckBehaviour() {
        if (binding == null)
            return;
        if (GetUserId() == null)
        {
            binding.paymentPrivacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setPrivacyCheckValid();
                    SetPaymentConfirmButtonEnabledCheck();
                }
            });
        }
        else
        {
            // Set before the setPrivacyCheckValid call below, which then reads true.
            binding.paymentPrivacyCheck.setChecked(true);
            binding.paymentPrivacyCheck.setEnabled(false);
        }
        SetPrivacyTextViewBehaviour();
        setPrivacyCheckValid();
    }
    private void SetPrivacyTextViewBehaviour()
    {
        if (binding == null)
            return;
        SpannableString spannableString = new SpannableString("HO PRESO VISIONE DELL'INFORMATIVA SULLA PROTEZIONE DEI DATI");
        // Crea uno ClickableSpan personalizzato per la parte in sottolineato
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Integer finalUserId = GetUserId();
                paymentViewModel.DownloadPrivacy(getContext(), finalUserId, HttpUtils.RetryCount, 0);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);  // Sottolinea solo la parte desiderata
            }
        };
        // Applica lo ClickableSpan solo alla parte in sottolineato
        spannableString.setSpan(clickableSpan, 22, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span set just above covers indexes 22 to 33, the word "INFORMATIVA". The offsets
        // must be counted again if the sentence changes.
        binding.paymentPrivacyTextView.setText(spannableString);
        binding.paymentPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        binding.paymentPrivacyTextView.setHighlightColor(Color.TRANSPARENT);  // Evita l'evidenziazione al tocco
    }
    private void setPrivacyCheckValid()
    {
        if (binding == null)
            return;
        isPrivacyValid = binding.paymentPrivacyCheck.isChecked();
        binding.privacyCompletedImageView.setImageResource(isPrivacyValid ? R.drawable.confirm_stretched : R.drawable.alert);
        binding.privacyCompletedImageView.setVisibility(View.VISIBLE);
    }
    //endregion
    //region "TRIGGER registrazione utente"
    private void SetRegistrationTrigger()
    {
        // Runs when the registration request reports true. An authorized user whose plan has a
        // CreateDate stays on this screen: the session's feature codes and license count are
        // rebuilt from the features screen state, and notifications and the client started by
        // WaitAndStartWebPubSubClient are restarted. Anyone else goes to the splash screen.
        // LiveData delivers its current value to a new observer, so a true left in this static
        // field by an earlier visit is handled again when this view is created.
        PaymentViewModel.UserPaymentsRegistered.observe(getViewLifecycleOwner(), registered -> {
            if (registered != null && registered){
                Integer finalUserId = null;
                if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized)
                    finalUserId = getMainActivity().UserAuthorization.UserId;
                if (finalUserId != null && FeaturesViewModel.CurrentUserPlan.CreateDate != null)
                {
                    //region "Riscrivo il CodFeature dell'autorizzazione"
                    List<String> featureCodList = new ArrayList<>();
                    FeaturesViewModel.Features.getValue().stream().collect(Collectors.toList()).forEach(
                            feature -> {
                                if (feature.IsChecked)
                                    featureCodList.add(feature.CodFeature);
                            }
                    );
                    // Cleared and then replaced with a list holding only the CodFeature of each
                    // feature that has IsChecked set.
                    getMainActivity().UserAuthorization.Features.clear();
                    getMainActivity().UserAuthorization.Features = featureCodList;
                    getMainActivity().UserAuthorization.ExpertAdvisorLicenseCount = FeaturesViewModel.SelectedUserPlan.getValue().ExpertAdvisorLicenseCount;
                    //endregion
                    getMainActivity().SetToolbarNotificationsListener();
                    getMainActivity().SetNotifications();
                    getMainActivity().WaitAndStartWebPubSubClient(false, true);
                    getMainActivity().ToastNotify("AGGIORNAMENTO EFFETTUATO");
                }
                else
                {
                    NavController navController =
                            ((NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
                    // popUpTo navigation_payment with inclusive true removes this screen from the
                    // back stack, so pressing back on the splash screen does not return here.
                    NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.navigation_payment, true).build();
                    navController.navigate(R.id.navigation_splash, null, navOptions);
                }
            }
        });
        PaymentViewModel.NotRegisteredUserReason.observe(getViewLifecycleOwner(), reason -> {
            // Only FISCALCODEKO is handled: the progress bar is hidden and a duplicate fiscal code
            // is reported. Any other non-empty reason changes nothing here.
            if (reason != null && !reason.equals("")){
                if (reason.equals("FISCALCODEKO"))
                {
                    getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                    getMainActivity().ToastNotify("ERRORE: CODICE FISCALE GIA' PRESENTE");
                }
            }
        });
        PaymentViewModel.RegisteredUserId.observe(getViewLifecycleOwner(), id -> {
            if (binding == null)
                return;
            // The progress bar shown by the confirm button is hidden on every RegisteredUserId
            // value, whether or not the confirmation came from here.
            getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
            // Reacts only to a confirmation made on this screen. In beta, a user who is not
            // authorized goes to the splash screen. Outside beta, terms are locked and the action
            // banner and the confirm button are recomputed, now that the user has an id.
            if (PaymentViewModel.RegisteredUserId.getValue() != null && hasUserConfirmed)
            {
                if (BuildConfig.BETA_VERSION)
                {
                    Integer finalUserId = null;
                    if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized)
                        finalUserId = getMainActivity().UserAuthorization.UserId;
                    if (finalUserId == null)
                    {
                        NavController navController =
                                ((NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
                        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.navigation_payment, true).build();
                        navController.navigate(R.id.navigation_splash, null, navOptions);
                    }
                    else
                        getMainActivity().ToastNotify("AGGIORNAMENTO EFFETTUATO");
                }
                else
                {
                    binding.paymentTermsCheck.setEnabled(false);
                    SetUserPaymentAction(PaymentViewModel.UserPaymentAction.getValue());
                    SetPaymentConfirmButtonEnabledCheck();
                }
            }
            // Runs for every value, confirmed or not, so the headers and the stored payment method
            // follow the current id. hasUserConfirmed is reset so that a later value with no new
            // tap skips the block above.
            SetAccordionBehaviour();
            SetPayControlBehaviour();
            hasUserConfirmed = false;
        });
    }
    //endregion
    //region "Logout"
    private void SetLogoutButton()
    {
        if (binding == null)
            return;
        // The MSAL application is created on the executor. msalApp stays null until onCreated, and
        // a creation error is recorded so that logout can still shut down.
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Crea l'oggetto IPublicClientApplication
                PublicClientApplication.createSingleAccountPublicClientApplication(getContext(),
                        R.raw.auth_config_single_account,
                        new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                            @Override
                            public void onCreated(ISingleAccountPublicClientApplication application) {
                                msalApp = application;
                            }
                            @Override
                            public void onError(MsalException exception) {
                                msalAppCreationFailed = true;
                            }
                        });
            }
        });
        binding.paymentLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExecuteLogout();
            }
        });
    }
    /**
     * Logs the request and shows a pressed background at once, then does the rest in a runnable
     * posted on handlerLogout, which first restores the background.
     */
    private void ExecuteLogout() {
        // The trace entry is written before the binding check, so it is saved even when the rest
        // of the method is skipped.
        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "LOGOUT", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        if (binding == null)
            return;
        binding.paymentLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);
        handlerLogout.MainLooperHandler.removeCoordinatedCallback();
        handlerLogout.MainLooperHandler.initialPostDelayedCoordinated(
                new Runnable() {
                    @Override
                    public void run() {
                        long initialHandlerId = handlerLogout.MainLooperHandler.InitialParentContainerHandlerId;
                        if (binding == null)
                            return;
                        binding.paymentLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
                        getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                        // There are three outcomes. With an MSAL app, sign-out runs on the
                        // executor and the app shuts down 3 seconds after the callback, on success
                        // and on error alike. If creation failed, the app shuts down at once. If
                        // creation has not finished yet, only the progress bar is shown and
                        // nothing else happens.
                        if (msalApp != null) {
                            MainActivity.GetExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                        @Override
                                        public void onSignOut() {
                                            // Programma lo ShutDown della MainActivity dopo 3 secondi
                                            MainActivity.GetExecutorService().schedule(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // requireActivity throws IllegalStateException if
                                                    // the fragment is no longer attached when the 3
                                                    // seconds end.
                                                    requireActivity().runOnUiThread(() -> getMainActivity().ShutDown(true));
                                                }
                                            }, 3, TimeUnit.SECONDS);
                                        }
                                        @Override
                                        public void onError(@NonNull MsalException exception) {
                                            // Programma lo ShutDown della MainActivity dopo 3 secondi
                                            MainActivity.GetExecutorService().schedule(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requireActivity().runOnUiThread(() -> getMainActivity().ShutDown(true));
                                                }
                                            }, 3, TimeUnit.SECONDS);
                                        }
                                    });
                                }
                            });
                        }
                        else if (msalAppCreationFailed) {
                            getMainActivity().ShutDown(true);
                        }
                    }
                }, handlerLogout.HandlerId, 100
        );
    }
    //endregion
    //region "Controllo Stripe - Aggiunta metodo di pagamento"
    private void SetPayControl()
    {
        // Sets up card saving with the Stripe PaymentSheet. The add and edit links get listeners
        // only after the publishable key arrives, a positive SetupIntent answer opens the sheet,
        // and onPaymentSheetResult handles the outcome. The UserPaymentMethod observer keeps the
        // panels, the icon and the validity flag in line with the stored method.
        if (binding == null)
            return;

        // One sheet per view, and each result is passed to onPaymentSheetResult.
        PaymentSheet paymentSheet = new PaymentSheet(this, this::onPaymentSheetResult);
        // Recupera la chiave pubblica per Stripe dall'API e inizializza SDK
        final FragmentPaymentBinding localbinding = binding;
        // localbinding holds the binding of this view for the setup below, while the click
        // handlers still check the binding field, which is null after onDestroyView.
        paymentViewModel.StripeApiVariable.observe(getViewLifecycleOwner(), (String key) -> {
            if (key != null)
            {
                // PaymentConfiguration.init gives the key to the Stripe SDK. It has to run before
                // the sheet is presented, and the add and edit listeners are set only inside this
                // observer, so taps before the key arrives do nothing.
                PaymentConfiguration.init(getContext(), key);
                localbinding.addPaymentMethodLinearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (binding == null)
                            return;
                        binding.addPaymentMethodLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                        handlerAddPaymentMethod.MainLooperHandler.removeCoordinatedCallback();
                        handlerAddPaymentMethod.MainLooperHandler.initialPostDelayedCoordinated(
                                new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        long initialHandlerId = handlerAddPaymentMethod.MainLooperHandler.InitialParentContainerHandlerId;
                                        if (binding == null)
                                            return;
                                        binding.addPaymentMethodLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                                        try {
                                            // The add link passes false and the edit link passes
                                            // true as the second argument. JSONException and
                                            // UnsupportedEncodingException are rethrown unchecked.
                                            paymentViewModel.StripeSetupIntent(GetUserId(), false);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        } catch (UnsupportedEncodingException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }, handlerAddPaymentMethod.HandlerId, 100);
                    }
                });
                localbinding.paymentMethodEditLinearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        if (binding == null)
                            return;
                        binding.paymentMethodEditLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                        handlerEditPaymentMethod.MainLooperHandler.removeCoordinatedCallback();
                        handlerEditPaymentMethod.MainLooperHandler.initialPostDelayedCoordinated(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        long initialHandlerId = handlerEditPaymentMethod.MainLooperHandler.InitialParentContainerHandlerId;
                                        if (binding == null)
                                            return;
                                        binding.paymentMethodEditLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
                                        try {
                                            paymentViewModel.StripeSetupIntent(GetUserId(), true);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        } catch (UnsupportedEncodingException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }, handlerEditPaymentMethod.HandlerId, 100);
                    }
                });
                //region "Chiamata API SetupIntent"
                paymentViewModel.SetupIntentInfos.observe(getViewLifecycleOwner(), (PaymentViewModel.SetupIntentInfo value) -> {
                    if (value != null) {
                        // A positive answer carries the customer id, the ephemeral key and the
                        // SetupIntent client secret, which the sheet uses to save a method without
                        // charging it. Otherwise its Error text is shown as a toast.
                        if (value.Status) {
                            PaymentSheet.CustomerConfiguration customerConfig = new PaymentSheet.CustomerConfiguration(
                                    value.CustomerId,
                                    value.EphemeralKey
                            );
                            PaymentSheet.Configuration configuration = new PaymentSheet.Configuration.Builder("Trading Eyes")
                                    .customer(customerConfig)
                                    .allowsDelayedPaymentMethods(true)
                                    .build();
                            paymentSheet.presentWithSetupIntent(value.ClientSecret, configuration);
                        } else {
                            getMainActivity().ToastNotify(value.Error);
                        }
                    }
                });
            }
        });
        paymentViewModel.StripeGetInitVariable(HttpUtils.RetryCount, 0);
        //endregion
        paymentViewModel.UserPaymentMethod.observe(getViewLifecycleOwner(), (paymentMethod) -> {
            if (binding == null)
                return;
            // A null value means there is no stored method: any open delete confirmation row is
            // collapsed and the panel for adding a method is shown.
            if (paymentMethod == null)
            {
                //Chiudo il check di cancellazione
                CollapseDeleteConfirmationLinearLayout();
                binding.noPaymentMethodLinearLayout.setVisibility(View.VISIBLE);
                binding.paymentMethodLinearLayout.setVisibility(View.GONE);
                binding.waitingpaymentMethodSetupLinearLayout.setVisibility(View.GONE);
                // A null answering the initial load does not set the alert icon. Later nulls,
                // such as after a deletion, mark the method invalid.
                if (!IsPaymentMethodLoadingFirstTime)
                    SetPaymentMethodValid(false);
            }
            // Any empty field among CardType, Last4Chars and ExpireDate means the setup is still
            // pending: the waiting panel is shown and the method is fetched again one second
            // later. Each incomplete answer schedules another fetch, so polling continues until a
            // complete method or a null arrives.
            if (paymentMethod != null && (paymentMethod.CardType.equals("") || paymentMethod.Last4Chars.equals("") || paymentMethod.ExpireDate.equals("")))
            {
                binding.noPaymentMethodLinearLayout.setVisibility(View.GONE);
                binding.paymentMethodLinearLayout.setVisibility(View.GONE);
                binding.waitingpaymentMethodSetupLinearLayout.setVisibility(View.VISIBLE);
                SetPaymentMethodValid(false);
                MainActivity.GetExecutorService().schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getMainActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                paymentViewModel.StripeGetUserPaymentMethod(GetUserId(), HttpUtils.RetryCount, 0);
                            }
                        });
                    }
                }, 1, TimeUnit.SECONDS);
            }
            if (paymentMethod != null && !paymentMethod.CardType.equals("") && !paymentMethod.Last4Chars.equals("") && !paymentMethod.ExpireDate.equals("")) {
                // Only VISA, MASTERCARD and AMEX have their own icon, and any other card type gets
                // the unknown card icon.
                if (paymentMethod.CardType.equals("VISA"))
                    binding.paymentMethodImageView.setImageResource(com.stripe.android.R.drawable.stripe_3ds2_ic_visa);
                if (paymentMethod.CardType.equals("MASTERCARD"))
                    binding.paymentMethodImageView.setImageResource(com.stripe.android.R.drawable.stripe_3ds2_ic_mastercard);
                if (paymentMethod.CardType.equals("AMEX"))
                    binding.paymentMethodImageView.setImageResource(com.stripe.android.R.drawable.stripe_3ds2_ic_amex);
                if (!paymentMethod.CardType.equals("VISA") && !paymentMethod.CardType.equals("MASTERCARD") && !paymentMethod.CardType.equals("AMEX"))
                    binding.paymentMethodImageView.setImageResource(com.stripe.android.R.drawable.stripe_3ds2_ic_unknown);
                binding.paymentMethodCardNumber.setText("**** " + paymentMethod.Last4Chars);
                // ExpireDate is split after its second character, so "0528" is shown as SCADENZA
                // 05/28.
                binding.paymentMethodExpireDate.setText("SCADENZA " + paymentMethod.ExpireDate.substring(0, 2) + "/" + paymentMethod.ExpireDate.substring(2));
                binding.noPaymentMethodLinearLayout.setVisibility(View.GONE);
                binding.paymentMethodLinearLayout.setVisibility(View.VISIBLE);
                binding.waitingpaymentMethodSetupLinearLayout.setVisibility(View.GONE);
                SetPaymentMethodValid(true);
            }
            // Cleared after any value, so only the very first answer can be a null that leaves the
            // icon unchanged.
            IsPaymentMethodLoadingFirstTime = false;
            // The banner depends on IsPaymentMethodValid, so it is computed again after every
            // payment method update.
            SetUserPaymentAction(PaymentViewModel.UserPaymentAction.getValue());
        });
        localbinding.paymentMethodDeleteLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (binding == null)
                    return;
                // A second tap while the confirmation row is showing does nothing.
                if (binding.paymentMethodDeleteConfirmLinearLayout.getVisibility() == View.VISIBLE)
                    return;
                binding.paymentMethodDeleteLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                handlerDeletePaymentMethod.MainLooperHandler.removeCoordinatedCallback();
                handlerDeletePaymentMethod.MainLooperHandler.initialPostDelayedCoordinated(
                        new Runnable() {
                            @Override
                            public void run() {
                                long initialHandlerId = handlerDeletePaymentMethod.MainLooperHandler.InitialParentContainerHandlerId;
                                if (binding == null)
                                    return;
                                //region "Anticipo espansione"
                                binding.contentPaymentMethod.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // The section is measured before the row is shown, and expand
                                // measures it again afterwards, so it animates from the old height
                                // to the height that includes the row. The edit link is made
                                // INVISIBLE, not GONE, so it keeps its space.
                                final int initialHeight = binding.contentPaymentMethod.getMeasuredHeight();
                                binding.paymentMethodDeleteConfirmLinearLayout.setVisibility(View.VISIBLE);
                                expand(binding.contentPaymentMethod, initialHeight);
                                //endregion
                                localbinding.paymentMethodEditLinearLayout.setVisibility(View.INVISIBLE);
                            }
                        }, handlerDeletePaymentMethod.HandlerId, 100
                );
            }
        });
        localbinding.paymentMethodDeleteConfirmNoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (binding == null)
                    return;
                CollapseDeleteConfirmationLinearLayout();
            }
        });
        //DeletePaymentMethod
        localbinding.paymentMethodDeleteConfirmYesButton.setVisibility(View.VISIBLE);
        // Deletion is requested as soon as the Yes button is tapped. The UserPaymentMethod
        // observer collapses the row and shows the add panel whenever it receives null.
        localbinding.paymentMethodDeleteConfirmYesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                paymentViewModel.StripeDelUserPaymentMethod(GetUserId());
            }
        });
    }
    /**
     * Fetches the stored method only for a user who has an id. This also runs from the
     * RegisteredUserId observer after registration.
     */
    private void SetPayControlBehaviour()
    {
        Integer finalUserId = GetUserId();
        if (finalUserId != null)
        {
            paymentViewModel.StripeGetUserPaymentMethod(finalUserId, HttpUtils.RetryCount, 0);
        }
    }
    //endregion
    //region "Comportamento check pagamento"
    private void CollapseDeleteConfirmationLinearLayout()
    {
        //region "Chiudo espansione"
        if (binding == null)
            return;
        // Acts only while the row is shown. It hides the row, measures the section without it,
        // passes that height to collapse, which ends by setting the layout height to it, and then
        // restores the delete and edit links.
        if (binding.paymentMethodDeleteConfirmLinearLayout.getVisibility() == View.VISIBLE)
        {
            binding.paymentMethodDeleteConfirmLinearLayout.setVisibility(View.GONE);
            binding.contentPaymentMethod.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int initialHeight = binding.contentPaymentMethod.getMeasuredHeight();
            collapse(binding.contentPaymentMethod, initialHeight);
            binding.paymentMethodDeleteLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            binding.paymentMethodEditLinearLayout.setVisibility(View.VISIBLE);
        }
        //endregion
    }
    /**
     * Completed shows the waiting panel and reports to the server, through
     * StripeSetUserWaitingForPaymentMethod, that the user is waiting for the method. Canceled and
     * Failed both reload the stored method, and Failed also shows the error message from the SDK.
     */
    private void onPaymentSheetResult(final PaymentSheetResult paymentSheetResult)
    {
        if (binding == null)
            return;
        if (paymentSheetResult instanceof PaymentSheetResult.Completed)
        {
            binding.noPaymentMethodLinearLayout.setVisibility(View.GONE);
            binding.paymentMethodLinearLayout.setVisibility(View.GONE);
            binding.waitingpaymentMethodSetupLinearLayout.setVisibility(View.VISIBLE);
            paymentViewModel.StripeSetUserWaitingForPaymentMethod(GetUserId(), HttpUtils.RetryCount, 0);
        }
        else if (paymentSheetResult instanceof PaymentSheetResult.Canceled)
        {
            paymentViewModel.StripeGetUserPaymentMethod(GetUserId(), HttpUtils.RetryCount, 0);
        }
        else if (paymentSheetResult instanceof PaymentSheetResult.Failed)
        {
            paymentViewModel.StripeGetUserPaymentMethod(GetUserId(), HttpUtils.RetryCount, 0);
            PaymentSheetResult.Failed failed = (PaymentSheetResult.Failed) paymentSheetResult;
            String message = failed.getError().getMessage();
            getMainActivity().ToastNotify(message);
        }
    }
    /**
     * Set only through SetPaymentMethodValid, which also updates the icon and the confirm button.
     * SetUserPaymentAction reads it too.
     */
    private boolean IsPaymentMethodValid = false;
    private void SetPaymentMethodValid(boolean valid)
    {
        if (binding == null)
            return;
        IsPaymentMethodValid = valid;
        if (valid){
            binding.paymentMethodCompletedImageView.setImageResource(R.drawable.confirm_stretched);
            binding.paymentMethodCompletedImageView.setVisibility(View.VISIBLE);
        }
        else{
            binding.paymentMethodCompletedImageView.setImageResource(R.drawable.alert);
            binding.paymentMethodCompletedImageView.setVisibility(View.VISIBLE);
        }
        SetPaymentConfirmButtonEnabledCheck();
    }
    /**
     * Registered users need valid billing data, accepted terms, accepted privacy and, outside
     * beta, a valid payment method. Users without an id need only the first three. Example: a
     * registered user outside beta who has everything but a card sees the button disabled, while
     * in beta the same user sees it enabled.
     */
    private void SetPaymentConfirmButtonEnabledCheck()
    {
        if (binding == null)
            return;
        boolean enabled = false;
        if (GetUserId() != null)
        {
            //Controllo i dati di pagamento
            enabled = IsBillingInfoDataValid;
            if (enabled)
                enabled = isTermsValid;
            if (enabled)
                enabled = isPrivacyValid;
            if (enabled && !BuildConfig.BETA_VERSION)
                enabled = IsPaymentMethodValid;
        }
        else
        {
            enabled = IsBillingInfoDataValid;
            if (enabled)
                enabled = isTermsValid;
            if (enabled)
                enabled = isPrivacyValid;
        }
        binding.paymentConfirmButton.setEnabled(enabled);
    }
    //endregion
    //region "Pulsanti indietro"
    private void SetBackControls()
    {
        // Shows the pressed state, then the posted runnable restores it and dispatches back. The
        // runnable uses localBinding, captured at setup, and does not check binding.
        if (binding == null)
            return;
        final FragmentPaymentBinding localBinding = binding;
        binding.paymentBackLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (binding == null)
                    return;
                localBinding.paymentBackLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);
                paymentBackHandler.MainLooperHandler.removeCoordinatedCallback();
                paymentBackHandler.MainLooperHandler.initialPostDelayedCoordinated(
                        new Runnable() {
                            @Override
                            public void run() {
                                long initialHandlerId = paymentBackHandler.MainLooperHandler.InitialParentContainerHandlerId;
                                localBinding.paymentBackLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
                                getMainActivity().getOnBackPressedDispatcher().onBackPressed();
                            }
                        }, paymentBackHandler.HandlerId, 100
                );
            }
        });
    }
    //endregion
    //region "Controlli cancellazione account"
    private void SetDeleteAccountControls() {
        // The button is shown only to an authorized user, although its listener is set in every
        // case. A tap opens the deactivation screen and removes this one from the back stack.
        if (binding == null) return;
        // Mostra la cancellazione account solo se l'utente è autorizzato
        final FragmentPaymentBinding localBinding = binding;
        if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized) {
            binding.paymentDeleteAccount.setVisibility(View.VISIBLE);
            binding.paymentDeleteAccountSeparatorView.setVisibility(View.VISIBLE);
        } else {
            binding.paymentDeleteAccount.setVisibility(View.GONE);
            binding.paymentDeleteAccountSeparatorView.setVisibility(View.GONE);
        }
        binding.paymentDeleteAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (binding == null)
                    return;
                localBinding.paymentDeleteAccount.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);
                handlerDeleteAccount.MainLooperHandler.removeCoordinatedCallback();
                handlerDeleteAccount.MainLooperHandler.initialPostDelayedCoordinated(
                        new Runnable() {
                            @Override
                            public void run() {
                                long initialHandlerId = handlerDeleteAccount.MainLooperHandler.InitialParentContainerHandlerId;
                                localBinding.paymentDeleteAccount.setBackgroundResource(R.drawable.cross_summary_border);
                                NavController navController =
                                        ((NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
                                NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.navigation_payment, true).build();
                                navController.navigate(R.id.navigation_deactivate, null, navOptions);
                            }
                        }, handlerDeleteAccount.HandlerId, 100
                );
            }
        });
    }
    //endregion
    //region "Comportamento in background e foreground"
    private void SetBackgroundForegroundBehaviour() {
        // Registra il LifecycleObserver
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Runs on each ON_RESUME of the view lifecycle, including the first one, and
                // ignores every other event.
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Il fragment è di nuovo in foreground
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }
    //endregion
}
