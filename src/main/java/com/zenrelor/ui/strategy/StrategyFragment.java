/*
 * Shows the strategy settings of the selected trading account and keeps them in step with
 * StrategyViewModel. Each settings row appears only when IsAuthorized grants its feature key, is
 * filled by a LiveData observer, and is written back through a ViewModel setter when the user
 * edits it. An edit disables its control, calls the setter with RetryCount and logs a TRACE entry.
 * The observer later re-enables the control, copies the value into MainActivity's
 * UserAuthorization, and reads a per-setting SaveInProgress flag to decide on a toast. Timeframe
 * changes are also sent to a pub/sub group by main-looper handlers that retry while the app is in
 * the foreground.
 */
package com.zenrelor.ui.strategy;

import static com.zenrelor.LogStorage.GetExceptionStackTrace;
import static com.zenrelor.MainActivity.ConnectionAlive;
import static com.zenrelor.MainActivity.IsAuthorized;
import static com.zenrelor.MainActivity.Route66Notifications;
import static com.zenrelor.utils.HttpUtils.RetryCount;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentStrategyBinding;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HandlerUtils;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * The fields below are shared by the listeners, watchers, observers and runnables that
 * onCreateView creates. They hold the view binding, the ViewModel, three handler containers for
 * delayed work, flags that tell user edits from programmatic updates, and per-setting
 * SaveInProgress flags that pass state from a save click to the observer that later receives the
 * result.
 */
public class StrategyFragment extends Fragment {
    /**
     * Set to null in onDestroyView and onDestroy. Listeners and observers can still fire around
     * those points, so the callbacks that guard with binding == null return early instead of
     * touching views that no longer exist.
     */
    FragmentStrategyBinding binding;
    /**
     * Created in onCreateView only after the required-variables check passes. When that check
     * fails the method returns before this assignment, and the field stays null.
     */
    StrategyViewModel strategyViewModel;

    /**
     * Created by CreateHandlers, which also runs only after the required-variables check passes,
     * so onViewCreated and onDestroy must allow for a null manager. SetReadyToRun(true) is set
     * after the first layout pass and again on each ON_RESUME of the view lifecycle.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * Polls MainActivity until a pattern-timeframe change has finished, then hands the pub/sub
     * send over to handlerWebPubSubPattern.
     */
    private HandlerUtils.HandlerContainer handlerChangePatternTimeframeInProgress;
    /**
     * Runs the runnable that sends the TRADINGTIMEFRAME message and re-posts itself while the send
     * has not happened.
     */
    private HandlerUtils.HandlerContainer handlerWebPubSubTimeframe;
    /**
     * Runs the runnable that sends the PATTERNTIMEFRAME message. It is only started by
     * handlerChangePatternTimeframeInProgress once MainActivity reports that the change is done.
     */
    private HandlerUtils.HandlerContainer handlerWebPubSubPattern;

    /**
     * A spinner reports its selection through onItemSelected once when it is first shown. Each
     * IsFirst...Set flag swallows that single call, so the initial selection is not taken as a
     * user edit.
     */
    private boolean IsFirstSizeSettingsTypeSet = true;
    /**
     * Each TouchedByUser flag becomes true on the first touch of its spinner, and nothing in this
     * class sets it back to false. After that touch, every selection event, including those caused
     * by an observer's setSelection, reaches the value-equality check that decides whether to
     * save.
     */
    private boolean IsSizeSettingsTypeTouchedByUser = false;
    private boolean IsFirstTradingTimeframeSet = true;
    private boolean IsTradingTimeframeTouchedByUser = false;
    private boolean IsFirstPatternTimeframeSet = true;
    private boolean IsPatternTouchedByUser = false;
    /**
     * Cache for the cast host activity, filled on the first getMainActivity call that finds an
     * activity.
     */
    private MainActivity singletoMainActivity = null;
    /**
     * Accepts whole numbers from 1 to 99 for the partial-close percentage and enables its save
     * button only for those. Input "100" fails the first check, "0" fails the second, and empty
     * text takes the else branch. Each failure sets an error text on the field and disables the
     * button.
     */
    TextWatcher minProfitPartialClosePercentageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {}
        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            // Text events that arrive after the binding has been cleared are ignored.
            if (binding == null) return;

            // Checks for data validation
            boolean IsPartialClosePercentageDataValid = true;

            if (!charSequence.toString().isEmpty()) {
                // Only reached with non-empty text; the empty case is handled by the else branch
                // below.
                final int PartialClosePercentage = Integer.parseInt(charSequence.toString());

                // The two range checks are separate ifs on the same number, so for any value at
                // most one of them fires.
                if (PartialClosePercentage >= 100) {
                    binding.MinProfitPartialCloseEditText.setError("Il valore deve essere minore di 100");
                    binding.MinProfitPartialClosePercentageSaveButton.setEnabled(false);
                    IsPartialClosePercentageDataValid = false;
                }

                if (PartialClosePercentage < 1) {
                    binding.MinProfitPartialCloseEditText.setError("Il valore deve essere maggiore di zero");
                    binding.MinProfitPartialClosePercentageSaveButton.setEnabled(false);
                    IsPartialClosePercentageDataValid = false;
                }
            } else {
                binding.MinProfitPartialCloseEditText.setError("Inserire un valore compreso tra 1 e 100 escluso");
                binding.MinProfitPartialClosePercentageSaveButton.setEnabled(false);
                IsPartialClosePercentageDataValid = false;
            }

            // This final call overrides the setEnabled(false) calls in the branches, so the button
            // state depends only on the flag computed above.
            binding.MinProfitPartialClosePercentageSaveButton.setEnabled(IsPartialClosePercentageDataValid);
        }
        @Override
        public void afterTextChanged(final Editable s) {}
    };
    /**
     * Validates the alert persistency field in minutes with an inclusive range of 1 to 1440.
     * "1440" enables saving, while "1441", "0" and empty text each set an error and disable
     * AlertPersistencySaveButton.
     */
    TextWatcher alertPersistencyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            if (binding == null) return;

            // Checks for data validation
            boolean IsAlertPersistencyDataValid = true;

            if (!charSequence.toString().isEmpty()) {
                final int AlertPersistency = Integer.parseInt(charSequence.toString());

                // Upper bound is inclusive: only values strictly above 1440 fail here.
                if (AlertPersistency > 1440) {
                    binding.AlertPersistencyEditText.setError("Il valore deve essere minore o uguale a 1440 minuti (1 giorno)");
                    binding.AlertPersistencySaveButton.setEnabled(false);
                    IsAlertPersistencyDataValid = false;
                }

                if (AlertPersistency < 1) {
                    binding.AlertPersistencyEditText.setError("Il valore deve essere maggiore di zero");
                    binding.AlertPersistencySaveButton.setEnabled(false);
                    IsAlertPersistencyDataValid = false;
                }
            } else {
                binding.AlertPersistencyEditText.setError("Inserire un valore compreso tra 1 e 100 escluso");
                binding.AlertPersistencySaveButton.setEnabled(false);
                IsAlertPersistencyDataValid = false;
            }

            // As in the percentage watcher, the last setEnabled decides the button state.
            binding.AlertPersistencySaveButton.setEnabled(IsAlertPersistencyDataValid);
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };
    /**
     * Applies the same 1 to 1440 inclusive range and the same empty-text rule as
     * alertPersistencyTextWatcher, but to the pattern persistency field and
     * PatternPersistencySaveButton.
     */
    TextWatcher patternPersistencyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            if (binding == null) return;

            // Checks for data validation
            boolean IsPatternPersistencyDataValid = true;

            if (!charSequence.toString().isEmpty()) {
                // Parsed only when the text is non-empty; the empty case goes to the else branch.
                final int PatternPersistency = Integer.parseInt(charSequence.toString());

                if (PatternPersistency > 1440) {
                    binding.PatternPersistencyEditText.setError("Il valore deve essere minore o uguale a 1440 minuti (1 giorno)");
                    binding.PatternPersistencySaveButton.setEnabled(false);
                    IsPatternPersistencyDataValid = false;
                }

                if (PatternPersistency < 1) {
                    binding.PatternPersistencyEditText.setError("Il valore deve essere maggiore di zero");
                    binding.PatternPersistencySaveButton.setEnabled(false);
                    IsPatternPersistencyDataValid = false;
                }
            } else {
                binding.PatternPersistencyEditText.setError("Inserire un valore compreso tra 1 e 100 escluso");
                binding.PatternPersistencySaveButton.setEnabled(false);
                IsPatternPersistencyDataValid = false;
            }

            // The button is left enabled only when neither range check nor the empty check failed.
            binding.PatternPersistencySaveButton.setEnabled(IsPatternPersistencyDataValid);
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };
    /**
     * Applies the same 1 to 1440 inclusive range and empty-text rule to the signal persistency
     * field and SignalPersistencySaveButton.
     */
    TextWatcher signalPersistencyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            if (binding == null) return;

            // Checks for data validation
            boolean IsSignalPersistencyDataValid = true;

            if (!charSequence.toString().isEmpty()) {
                // Integer.parseInt reads the raw field text; empty text never reaches this call.
                final int SignalPersistency = Integer.parseInt(charSequence.toString());

                if (SignalPersistency > 1440) {
                    binding.SignalPersistencyEditText.setError("Il valore deve essere minore o uguale a 1440 minuti (1 giorno)");
                    binding.SignalPersistencySaveButton.setEnabled(false);
                    IsSignalPersistencyDataValid = false;
                }

                if (SignalPersistency < 1) {
                    binding.SignalPersistencyEditText.setError("Il valore deve essere maggiore di zero");
                    binding.SignalPersistencySaveButton.setEnabled(false);
                    IsSignalPersistencyDataValid = false;
                }
            } else {
                binding.SignalPersistencyEditText.setError("Inserire un valore compreso tra 1 e 100 escluso");
                binding.SignalPersistencySaveButton.setEnabled(false);
                IsSignalPersistencyDataValid = false;
            }

            // The final flag decides whether SignalPersistencySaveButton is enabled.
            binding.SignalPersistencySaveButton.setEnabled(IsSignalPersistencyDataValid);
        }
        @Override
        public void afterTextChanged(final Editable s) {}
    };
    /**
     * Only limits the decimals: at most two digits after the separator. Text that is not empty and
     * contains neither "." nor "," always enables the save button.
     */
    TextWatcher sizeSettingsMaxEurTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            if (binding == null) return;

            // Non-empty text starts as valid, and only a decimal part longer than two digits can
            // make it invalid afterwards. An empty field disables the button without setting an
            // error text.
            boolean IsDataValid = !charSequence.toString().isEmpty();
            if (charSequence.toString().contains(".") || charSequence.toString().contains(",")) {
                // When both "." and "," are present, "." is used as the separator. Both are
                // escaped because String.split takes a regular expression.
                final String DecimalSeparator = charSequence.toString().contains(".") ? "\\." : "\\,";
                final String[] CharSequenceSplit = charSequence.toString().split(DecimalSeparator);

                // String.split drops trailing empty strings, so "12." yields one element and
                // passes. "12.345" yields "12" and "345" and fails because the second part has
                // three characters, while "12,34" passes with "34".
                if (CharSequenceSplit.length > 1 && CharSequenceSplit[1].length() > 2) {
                    binding.SizeSettingsMaxEurEditText.setError("Inserisci solo due decimali");
                    IsDataValid = false;
                }
                else binding.SizeSettingsMaxEurEditText.setError(null);
            }

            // The error text is cleared only in the separator branch; the button state follows
            // IsDataValid alone.
            binding.SizeSettingsMaxEurSaveButton.setEnabled(IsDataValid);
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };
    /**
     * Applies the same two-decimal rule as sizeSettingsMaxEurTextWatcher to the fixed size field
     * and SizeSettingsFixedSizeSaveButton.
     */
    TextWatcher sizeSettingsFixedSizeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            if (binding == null) return;

            boolean IsDataValid = !charSequence.toString().isEmpty();
            if (charSequence.toString().contains(".") || charSequence.toString().contains(",")) {
                final String DecimalSeparator = charSequence.toString().contains(".") ? "\\." : "\\,";
                final String[] CharSequenceSplit = charSequence.toString().split(DecimalSeparator);
                // For example, "0,125" splits on "," into "0" and "125" and is rejected, while
                // "0,12" is accepted.
                if (CharSequenceSplit.length > 1 && CharSequenceSplit[1].length() > 2) {
                    binding.SizeSettingsFixedSizeEditText.setError("Inserisci solo due decimali");
                    IsDataValid = false;
                }
                else binding.SizeSettingsFixedSizeEditText.setError(null);
            }

            // Empty text leaves IsDataValid false and disables the button.
            binding.SizeSettingsFixedSizeSaveButton.setEnabled(IsDataValid);
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };
    /**
     * Each flag is set when its save starts and is read and cleared by the matching observer. This
     * way a toast or follow-up refresh comes only with a result that follows a user save, not with
     * the values of the initial load.
     */
    private boolean StatisticsStartDateSaveInProgress = false;
    private boolean MinProfitPartialClosePercentageSaveInProgress = false;
    private boolean AlertPersistencySaveInProgress = false;
    private boolean PatternPersistencySaveInProgress = false;
    private boolean SignalPersistencySaveInProgress = false;
    private boolean IsTradingEnabledSaveInProgress = false;
    private boolean PatternIsTestaSpalleEnabledSaveInProgress = false;
    private boolean PatternIsEngulfingEnabledSaveInProgress = false;
    private boolean PatternIsFractalEnabledSaveInProgress = false;
    private boolean SizeSettingsMaxEurSaveInProgress = false;
    private boolean SizeSettingsFixedSizeSaveInProgress = false;

    /**
     * Set by SetEnabledSignal and consumed by the Signals observer in SetSignalsListView. That
     * observer shows "SEGNALE " followed by IsChangingSignalBehaviourTo when both are set, and
     * then resets both fields.
     */
    private boolean IsChangingSignalBehaviour = false;
    private String IsChangingSignalBehaviourTo = null;
    /**
     * Casts getActivity() to MainActivity once and then reuses the cached reference, so the
     * fragment must be hosted by MainActivity.
     */
    private MainActivity getMainActivity() {
        // A null result from getActivity() is not kept as a cached value, so the next call tries
        // again.
        if (singletoMainActivity == null) {
            singletoMainActivity = ((MainActivity) getActivity());
        }

        return singletoMainActivity;
    }

    /**
     * Builds the view and wires every settings row. The section-title visibility checks near the
     * end read the visibility set by the authorization branches, so they must stay after those
     * branches. The spinner adapters and list views are set up last, after their listeners and
     * observers exist.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated before the required-variables check, so even the shutdown path returns a root
        // view.
        binding = FragmentStrategyBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // CHECK IF REQUIRED VARIABLE ARE OK
        if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) {
            // When the check fails, the fragment navigates to navigation_shutdown and returns
            // without creating the ViewModel, handlers or listeners. Later lifecycle methods
            // therefore guard against a null HandlerManager.
            NavHostFragment navHostFragment =
                    (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            NavController navController = navHostFragment.getNavController();
            navController.navigate(R.id.navigation_shutdown);

            return root;
        }

        // ViewModelProvider(this) scopes the ViewModel to this fragment, so its LiveData values
        // outlive a recreated view of the same fragment instance.
        strategyViewModel = new ViewModelProvider(this).get(StrategyViewModel.class);

        // Must run before SetBackgroundForegroundBehaviour and the observers, because their
        // callbacks use HandlerManager and the three containers.
        CreateHandlers();

        getMainActivity().UnregisterCallbackForBackPressed();

        // Handlers are set ready to run again on resume
        SetBackgroundForegroundBehaviour();

        // Setup event management for IsTradingEnabled switch
        binding.TradingEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                if (binding == null) return;

                // isInitialized prevents a save before the first value has loaded. The inequality
                // prevents one when the observer's setChecked fires this listener with the value
                // the ViewModel already holds. Only a real user change passes both checks.
                if (strategyViewModel.IsTradingEnabled.isInitialized()) {
                    if (strategyViewModel.IsTradingEnabled.getValue() != isChecked) {
                        // Tells the IsTradingEnabled observer to refresh the toolbar alerts and
                        // the pattern check when the saved value comes back.
                        IsTradingEnabledSaveInProgress = true;
                        // Stays disabled until the observer receives a non-null result and calls
                        // setEnabled(true).
                        binding.TradingEnabledSwitch.setEnabled(false);
                        strategyViewModel.SetTradingEnabledSetting(isChecked, RetryCount, 0);
                        String ExtraInfoJson = null;
                        try {
                            // Hand-built JSON whose value is a quoted string, for example {
                            // "tradingEnabled": "true" }. The other settings log entries use the
                            // same shape with their own key.
                            ExtraInfoJson = "{ \"tradingEnabled\": \"" + (isChecked ? "true" : "false") + "\" }";
                        } catch (Exception ex) {
                            ExtraInfoJson = null;
                        }
                        // Logged at TRACE with the title "MODIFICA SETTINGS", together with the
                        // stack and the method name of this callback.
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }
        });
        // A null value marks the setting as unavailable: the switch is hidden and the NotAvailable
        // text is shown. In both cases the whole row becomes visible.
        strategyViewModel.IsTradingEnabled.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean IsTradingEnabled) {
                if (binding == null) return;

                if (IsTradingEnabled != null) {
                    // setChecked fires the switch listener. Because the ViewModel already holds
                    // this value, the listener finds no difference and does not save again.
                    binding.TradingEnabledSwitch.setChecked(IsTradingEnabled);
                    binding.TradingEnabledSwitch.setEnabled(true);
                    binding.TradingEnabledSwitch.setVisibility(View.VISIBLE);
                    binding.TradingEnabledNotAvailable.setVisibility(View.GONE);

                    // Mirrors the value into the TradingAccount whose IsSelected is true in
                    // MainActivity's UserAuthorization. Optional.get() expects such an account to
                    // exist.
                    getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().IsTradingEnabled = IsTradingEnabled;

                    // Runs only after a user save, so the initial load leaves the toolbar alerts
                    // and the pattern check alone.
                    if (IsTradingEnabledSaveInProgress) {
                        getMainActivity().SetToolbarNotificationAlerts();
                        getMainActivity().TriggerNotificationPatternCheck();
                        IsTradingEnabledSaveInProgress = false;
                    }
                }
                else {
                    binding.TradingEnabledSwitch.setVisibility(View.GONE);
                    binding.TradingEnabledNotAvailable.setVisibility(View.VISIBLE);
                }
                // Shown for both the available and the unavailable case.
                binding.TradingEnabledSettingsLinearLayout.setVisibility(View.VISIBLE);
            }
        });

        // Setup event management for AutomaticStopLossEnabled switch
        if (IsAuthorized("TRAILING")) {
            //TODO: attivare l'opzione dell'automatising stop loss
            binding.AutomaticStopLossEnabledSettingsLinearLayout.setVisibility(View.GONE);
        }
        else binding.AutomaticStopLossEnabledSettingsLinearLayout.setVisibility(View.GONE);

        // Setup event management for AutomaticSuggestionForAutomatedSignals switch
        if (IsAuthorized("STATISTICS")) {
            // Uses the same guarded save as the trading switch, but without a SaveInProgress flag,
            // so a result only re-enables the switch and updates the account.
            binding.AutomaticSuggestionForAutomatedSignalsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    // Skips saves before the first load and ignores setChecked calls coming from
                    // the observer below.
                    if (strategyViewModel.AutomaticSuggestionForAutomatedSignals.isInitialized()) {
                        if (strategyViewModel.AutomaticSuggestionForAutomatedSignals.getValue() != isChecked) {
                            binding.AutomaticSuggestionForAutomatedSignalsSwitch.setEnabled(false);
                            strategyViewModel.SetAutomaticSuggestionForAutomatedSignalsSetting(isChecked, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"automaticSuggestionsForAutomatedSignals\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // A null value hides the switch and shows the NotAvailable text. Unlike most other
            // switch rows, the enclosing row's visibility is not set here.
            strategyViewModel.AutomaticSuggestionForAutomatedSignals.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean IsAutomaticSuggestionForAutomatedSignalsEnabled) {
                    if (binding == null) return;

                    if (IsAutomaticSuggestionForAutomatedSignalsEnabled != null) {
                        binding.AutomaticSuggestionForAutomatedSignalsSwitch.setChecked(IsAutomaticSuggestionForAutomatedSignalsEnabled);
                        binding.AutomaticSuggestionForAutomatedSignalsSwitch.setEnabled(true);
                        binding.AutomaticSuggestionForAutomatedSignalsSwitch.setVisibility(View.VISIBLE);
                        binding.AutomaticSuggestionForAutomatedSignalsNotAvailable.setVisibility(View.GONE);

                        // Stores the value on the selected TradingAccount, as the trading switch
                        // does.
                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().AutomaticSuggestionForAutomatedSignals = IsAutomaticSuggestionForAutomatedSignalsEnabled;
                    }
                    else {
                        binding.AutomaticSuggestionForAutomatedSignalsSwitch.setVisibility(View.GONE);
                        binding.AutomaticSuggestionForAutomatedSignalsNotAvailable.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else binding.AutomaticSuggestionForAutomatedSignalsLinearLayout.setVisibility(View.GONE);

        // Setup event management for AutomaticMinProfitPartialClose switch
        if (IsAuthorized("MINPROFIT")) {
            // Applies the same guarded save to the automatic partial-close switch.
            binding.AutomaticMinProfitPartialCloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    if (strategyViewModel.AutomaticMinProfitPartialClose.isInitialized()) {
                        if (strategyViewModel.AutomaticMinProfitPartialClose.getValue() != isChecked) {
                            binding.AutomaticMinProfitPartialCloseSwitch.setEnabled(false);
                            strategyViewModel.SetAutomaticMinProfitPartialCloseSetting(isChecked, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"automaticMinProfitPartialClose\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // A null value shows the NotAvailable text. The row is made visible in both cases.
            strategyViewModel.AutomaticMinProfitPartialClose.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean IsAutomaticMinProfitPartialCloseEnabled) {
                    if (binding == null) return;

                    if (IsAutomaticMinProfitPartialCloseEnabled != null) {
                        binding.AutomaticMinProfitPartialCloseSwitch.setChecked(IsAutomaticMinProfitPartialCloseEnabled);
                        binding.AutomaticMinProfitPartialCloseSwitch.setEnabled(true);
                        binding.AutomaticMinProfitPartialCloseSwitch.setVisibility(View.VISIBLE);
                        binding.AutomaticMinProfitPartialCloseNotAvailable.setVisibility(View.GONE);

                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().AutomaticMinProfitPartialClose = IsAutomaticMinProfitPartialCloseEnabled;
                    }
                    else {
                        binding.AutomaticMinProfitPartialCloseSwitch.setVisibility(View.GONE);
                        binding.AutomaticMinProfitPartialCloseNotAvailable.setVisibility(View.VISIBLE);
                    }

                    binding.AutomaticMinProfitPartialCloseLinearLayout.setVisibility(View.VISIBLE);
                }
            });
        } else binding.AutomaticMinProfitPartialCloseLinearLayout.setVisibility(View.GONE);

        // Statistics settings start date
        if (IsAuthorized("STATISTICS")) {
            // The calendar icon and the date text both open the same picker.
            binding.StatisticsTitleTextView.setVisibility(View.VISIBLE);
            binding.StatisticsStartDateCalendarImageView.setOnClickListener(null);
            binding.StatisticsStartDateCalendarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    OpenStatisticsStartDatePicked();
                }
            });
            binding.StatisticsStartDateTextView.setOnClickListener(null);
            binding.StatisticsStartDateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    OpenStatisticsStartDatePicked();
                }
            });

            // The text is refilled on every update, including the first load.
            strategyViewModel.StatisticsStartDate.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String StatisticsStartDate) {
                    if (binding == null) return;

                    // The stored value begins with yyyyMMdd. The first eight characters are
                    // rearranged into dd/MM/yyyy, which is the format
                    // OpenStatisticsStartDatePicked parses back.
                    StatisticsStartDate = StatisticsStartDate.substring(6, 8) + "/" + StatisticsStartDate.substring(4, 6) + "/" + StatisticsStartDate.substring(0, 4);
                    // Restores the normal text color that the picker changed to the disabled color
                    // while the save was pending.
                    binding.StatisticsStartDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    binding.StatisticsStartDateTextView.setText(StatisticsStartDate);
                    binding.StatisticsStartDateLinearLayout.setVisibility(View.VISIBLE);
                    // The recalculation toast follows only a date chosen in the picker, not the
                    // first load.
                    if (StatisticsStartDateSaveInProgress) {
                        Toast.makeText(getContext(), "RICALCOLO DELLE STATISTICHE IN CORSO", Toast.LENGTH_SHORT).show();
                        StatisticsStartDateSaveInProgress = false;
                    }
                }
            });
        } else {
            binding.StatisticsTitleTextView.setVisibility(View.GONE);
            binding.StatisticsStartDateLinearLayout.setVisibility(View.GONE);
        }

        // Setup event management for MinProfitPartialClosePercentage EditText
        // and SaveButton
        if (IsAuthorized("MINPROFIT")) {
            // Saves the partial-close percentage. The watcher disables this button for text
            // outside 1 to 99.
            binding.MinProfitPartialClosePercentageSaveButton.setOnClickListener(null);
            binding.MinProfitPartialClosePercentageSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getSystemService can return null, so the keyboard is hidden only when a
                    // manager was returned.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    // Set before the setter call so the observer can tell this result from other
                    // updates and pick the right toast.
                    MinProfitPartialClosePercentageSaveInProgress = true;
                    // The button is enabled by the watcher only for text that parsed as 1 to 99.
                    Integer TmpPartialClosePercentageValue = Integer.parseInt(binding.MinProfitPartialCloseEditText.getText().toString());
                    // Removes focus from the field once its value has been read.
                    binding.MinProfitPartialCloseEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.MinProfitPartialClosePercentageSaveButton.setEnabled(false);
                    // Starts the save with RetryCount. The result arrives through
                    // MinProfitPartialClosePercentage and its observer.
                    strategyViewModel.SetMinProfitPartialClosePercentageSetting(TmpPartialClosePercentageValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"minProfitPartialClosePercentage\": \"" + TmpPartialClosePercentageValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            strategyViewModel.MinProfitPartialClosePercentage.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer MinProfitPartialClosePercentage) {
                    if (binding == null) return;

                    // Runs on the first load and after each save. It shows the row and re-enables
                    // the button that the click disabled. A null value counts as a failed save
                    // only while a save is pending.
                    binding.MinProfitPartialClosePercentageLinearLayout.setVisibility(View.VISIBLE);
                    binding.MinProfitPartialClosePercentageSaveButton.setEnabled(true);
                    if (MinProfitPartialClosePercentage != null) {
                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().MinProfitPartialClosePercentage = MinProfitPartialClosePercentage;
                        // Copies the value into the selected TradingAccount before the success
                        // toast.
                        if (MinProfitPartialClosePercentageSaveInProgress) Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                    }
                    else if (MinProfitPartialClosePercentageSaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    // Cleared whatever the outcome, so a later update does not repeat the toast.
                    MinProfitPartialClosePercentageSaveInProgress = false;

                    // Rewrites the field with the ViewModel value, if there is one. This also runs
                    // the text watcher on it again.
                    if (strategyViewModel.MinProfitPartialClosePercentage.getValue() != null) binding.MinProfitPartialCloseEditText.setText(strategyViewModel.MinProfitPartialClosePercentage.getValue().toString());
                }
            });

            // Removing the watcher before adding it keeps at most one copy of it on the field,
            // even if this setup runs again on the same EditText.
            binding.MinProfitPartialCloseEditText.removeTextChangedListener(minProfitPartialClosePercentageTextWatcher);
            binding.MinProfitPartialCloseEditText.addTextChangedListener(minProfitPartialClosePercentageTextWatcher);
        } else binding.MinProfitPartialClosePercentageLinearLayout.setVisibility(View.GONE);

        // Setup event management for ALERT
        if (IsAuthorized("ALERT")) {
            // Uses the same save flow as the percentage row, with the 1 to 1440 watcher guarding
            // the button.
            binding.AlertPersistencySaveButton.setOnClickListener(null);
            binding.AlertPersistencySaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    // Read by the AlertPersistency observer to choose between the success and
                    // error toasts.
                    AlertPersistencySaveInProgress = true;
                    Integer TmpAlertPersistencyValue = Integer.parseInt(binding.AlertPersistencyEditText.getText().toString());
                    binding.AlertPersistencyEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.AlertPersistencySaveButton.setEnabled(false);
                    strategyViewModel.SetAlertPersistencySetting(TmpAlertPersistencyValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"alertPersistency\": \"" + TmpAlertPersistencyValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            // On success the value also becomes
            // UserAuthorization.SelectedNotificationAlertLastMinutes, which is set before the
            // toolbar refresh.
            strategyViewModel.AlertPersistency.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer AlertPersistency) {
                    if (binding == null) return;

                    binding.AlertPersistencyLinearLayout.setVisibility(View.VISIBLE);
                    binding.AlertPersistencySaveButton.setEnabled(true);
                    if (AlertPersistency != null) {
                        // Stored on UserAuthorization itself rather than on the selected
                        // TradingAccount.
                        getMainActivity().UserAuthorization.SelectedNotificationAlertLastMinutes = AlertPersistency;
                        if (AlertPersistencySaveInProgress) {
                            Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                            // Toolbar alerts are recomputed only after a user save, using the
                            // minutes just stored.
                            getMainActivity().SetToolbarNotificationAlerts();
                        }
                    }
                    else if (AlertPersistencySaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    AlertPersistencySaveInProgress = false;

                    // Writing the stored value back into the field re-runs
                    // alertPersistencyTextWatcher, which then sets the button state for that
                    // value.
                    if (strategyViewModel.AlertPersistency.getValue() != null) binding.AlertPersistencyEditText.setText(strategyViewModel.AlertPersistency.getValue().toString());
                }
            });

            // Remove-then-add keeps a single alertPersistencyTextWatcher on the field.
            binding.AlertPersistencyEditText.removeTextChangedListener(alertPersistencyTextWatcher);
            binding.AlertPersistencyEditText.addTextChangedListener(alertPersistencyTextWatcher);
        } else binding.AlertPersistencyLinearLayout.setVisibility(View.GONE);

        // Setup event management for PATTERN
        if (IsAuthorized("PATTERN")) {
            // Uses the same save flow for pattern persistency, guarded by
            // patternPersistencyTextWatcher.
            binding.PatternPersistencySaveButton.setOnClickListener(null);
            binding.PatternPersistencySaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    PatternPersistencySaveInProgress = true;
                    Integer TmpPatternPersistencyValue = Integer.parseInt(binding.PatternPersistencyEditText.getText().toString());
                    binding.PatternPersistencyEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.PatternPersistencySaveButton.setEnabled(false);
                    strategyViewModel.SetPatternPersistencySetting(TmpPatternPersistencyValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"patternPersistency\": \"" + TmpPatternPersistencyValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            // Unlike the alert row, the value is not copied into UserAuthorization here.
            strategyViewModel.PatternPersistency.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer PatternPersistency) {
                    if (binding == null) return;

                    binding.PatternPersistencyLinearLayout.setVisibility(View.VISIBLE);
                    binding.PatternPersistencySaveButton.setEnabled(true);
                    if (PatternPersistency != null) {
                        if (PatternPersistencySaveInProgress) {
                            Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                            // After a successful user save, MainActivity re-runs its pattern
                            // notification check.
                            getMainActivity().TriggerNotificationPatternCheck();
                        }
                    }
                    else if (PatternPersistencySaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    PatternPersistencySaveInProgress = false;

                    // Rewriting the field re-runs patternPersistencyTextWatcher on the stored
                    // value.
                    if (strategyViewModel.PatternPersistency.getValue() != null) binding.PatternPersistencyEditText.setText(strategyViewModel.PatternPersistency.getValue().toString());
                }
            });

            binding.PatternPersistencyEditText.removeTextChangedListener(patternPersistencyTextWatcher);
            binding.PatternPersistencyEditText.addTextChangedListener(patternPersistencyTextWatcher);
        } else binding.PatternPersistencyLinearLayout.setVisibility(View.GONE);

        // Setup event management for CONNECTOR
        if (IsAuthorized("CONNECTOR")) {
            // Uses the same save flow for signal persistency, guarded by
            // signalPersistencyTextWatcher.
            binding.SignalPersistencySaveButton.setOnClickListener(null);
            binding.SignalPersistencySaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    SignalPersistencySaveInProgress = true;
                    Integer TmpSignalPersistencyValue = Integer.parseInt(binding.SignalPersistencyEditText.getText().toString());
                    binding.SignalPersistencyEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.SignalPersistencySaveButton.setEnabled(false);
                    strategyViewModel.SetSignalPersistencySetting(TmpSignalPersistencyValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"signalPersistency\": \"" + TmpSignalPersistencyValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            // The button is re-enabled on every update, and the toast depends on
            // SignalPersistencySaveInProgress.
            strategyViewModel.SignalPersistency.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer SignalPersistency) {
                    if (binding == null) return;

                    binding.SignalPersistencyLinearLayout.setVisibility(View.VISIBLE);
                    binding.SignalPersistencySaveButton.setEnabled(true);
                    if (SignalPersistency != null) {
                        if (SignalPersistencySaveInProgress) {
                            Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                            // After a successful user save, the toolbar's automated-signal
                            // notifications are refreshed with RetryCount.
                            getMainActivity().SetToolbarNotificationAutomatedSignals(RetryCount, 0);
                        }
                    }
                    else if (SignalPersistencySaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    SignalPersistencySaveInProgress = false;

                    if (strategyViewModel.SignalPersistency.getValue() != null) binding.SignalPersistencyEditText.setText(strategyViewModel.SignalPersistency.getValue().toString());
                }
            });

            binding.SignalPersistencyEditText.removeTextChangedListener(signalPersistencyTextWatcher);
            binding.SignalPersistencyEditText.addTextChangedListener(signalPersistencyTextWatcher);
        } else binding.SignalPersistencyLinearLayout.setVisibility(View.GONE);

        // Setup event management for SizeSettingsMaxEur EditText and
        // SaveButton
        if (IsAuthorized("CONNECTOR")) {
            // Saves the maximum loss amount. The decimal watcher disables this button for empty
            // text or for more than two decimals.
            binding.SizeSettingsMaxEurSaveButton.setOnClickListener(null);
            binding.SizeSettingsMaxEurSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    // Read by the SizeSettingsMaxEur observer to decide which toast to show.
                    SizeSettingsMaxEurSaveInProgress = true;
                    // Double.parseDouble reads "." as the decimal point; the "," that the field
                    // accepts, and that the locale may write in it, is read as one too.
                    Double TmpSizeSettingsMaxEurValue = Double.parseDouble(binding.SizeSettingsMaxEurEditText.getText().toString().replace(",", "."));
                    binding.SizeSettingsMaxEurEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.SizeSettingsMaxEurSaveButton.setEnabled(false);
                    // For example, "12,5" becomes "12.5" and is sent as 12.5.
                    strategyViewModel.SetSizeSettingsMaxEurSetting(TmpSizeSettingsMaxEurValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"sizeSettingsMaxEur\": \"" + TmpSizeSettingsMaxEurValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            // Re-enables the button and rewrites the field on every update, whether or not a save
            // was pending.
            strategyViewModel.SizeSettingsMaxEur.observe(getViewLifecycleOwner(), new Observer<Double>() {
                @Override
                public void onChanged(@Nullable Double SizeSettingsMaxEur) {
                    if (binding == null) return;

                    binding.SizeSettingsMaxEurLinearLayout.setVisibility(View.VISIBLE);
                    binding.SizeSettingsMaxEurSaveButton.setEnabled(true);
                    if (SizeSettingsMaxEur != null) {
                        if (SizeSettingsMaxEurSaveInProgress) {
                            Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (SizeSettingsMaxEurSaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    SizeSettingsMaxEurSaveInProgress = false;

                    // "%.2f" uses the default locale, so 12.5 is written as "12.50" or "12,50".
                    // Both forms pass sizeSettingsMaxEurTextWatcher, and the save click turns a
                    // comma back into a point. Writing the text also re-runs that watcher.
                    binding.SizeSettingsMaxEurEditText.setText(String.format("%.2f", strategyViewModel.SizeSettingsMaxEur.getValue()));
                }
            });

            binding.SizeSettingsMaxEurEditText.removeTextChangedListener(sizeSettingsMaxEurTextWatcher);
            binding.SizeSettingsMaxEurEditText.addTextChangedListener(sizeSettingsMaxEurTextWatcher);
        } else binding.SizeSettingsMaxEurLinearLayout.setVisibility(View.GONE);

        // Setup event management for SizeSettingsFixedSize EditText and
        // SaveButton
        if (IsAuthorized("CONNECTOR")) {
            // Uses the same save flow as the maximum loss row, for the fixed size.
            binding.SizeSettingsFixedSizeSaveButton.setOnClickListener(null);
            binding.SizeSettingsFixedSizeSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (binding == null) return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    SizeSettingsFixedSizeSaveInProgress = true;
                    // As in the maximum loss row, a comma becomes a point before
                    // Double.parseDouble, so "0,5" is sent as 0.5.
                    Double TmpSizeSettingsFixedSizeValue = Double.parseDouble(binding.SizeSettingsFixedSizeEditText.getText().toString().replace(",", "."));
                    binding.SizeSettingsFixedSizeEditText.clearFocus();
                    // There can't be a new change because the SaveButton is
                    // enabled only on valid data
                    binding.SizeSettingsFixedSizeSaveButton.setEnabled(false);
                    strategyViewModel.SetSizeSettingsFixedSizeSetting(TmpSizeSettingsFixedSizeValue, RetryCount, 0);
                    String ExtraInfoJson = null;
                    try {
                        ExtraInfoJson = "{ \"sizeSettingsFixedSize\": \"" + TmpSizeSettingsFixedSizeValue.toString() + "\" }";
                    } catch (Exception ex) {
                        ExtraInfoJson = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson,LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            });
            // Re-enables the button and reports the save result only when
            // SizeSettingsFixedSizeSaveInProgress is set.
            strategyViewModel.SizeSettingsFixedSize.observe(getViewLifecycleOwner(), new Observer<Double>() {
                @Override
                public void onChanged(@Nullable Double SizeSettingsFixedSize) {
                    if (binding == null) return;

                    binding.SizeSettingsFixedSizeLinearLayout.setVisibility(View.VISIBLE);
                    binding.SizeSettingsFixedSizeSaveButton.setEnabled(true);
                    if (SizeSettingsFixedSize != null) {
                        if (SizeSettingsFixedSizeSaveInProgress) Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                    }
                    else if (SizeSettingsFixedSizeSaveInProgress) Toast.makeText(getContext(), "ERRORI DURANTE IL SALVATAGGIO", Toast.LENGTH_SHORT).show();
                    SizeSettingsFixedSizeSaveInProgress = false;

                    // Rewrites the field with two decimals after every update, which re-runs
                    // sizeSettingsFixedSizeTextWatcher.
                    binding.SizeSettingsFixedSizeEditText.setText(String.format("%.2f", strategyViewModel.SizeSettingsFixedSize.getValue()));
                }
            });

            binding.SizeSettingsFixedSizeEditText.removeTextChangedListener(sizeSettingsFixedSizeTextWatcher);
            binding.SizeSettingsFixedSizeEditText.addTextChangedListener(sizeSettingsFixedSizeTextWatcher);
        } else binding.SizeSettingsFixedSizeLinearLayout.setVisibility(View.GONE);

        // Setup event management for SizeSettingsType Spinner
        if (IsAuthorized("CONNECTOR")) {
            // Returning false lets the spinner still handle the touch and open. The listener only
            // records that a person has touched it.
            binding.SizeSettingsTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    IsSizeSettingsTypeTouchedByUser = true;
                    return false;
                }
            });
            // Turns a user selection into a SizeSettingsType save. Programmatic selections are
            // filtered out by the first-call flag, the touch flag and the equality check.
            binding.SizeSettingsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (binding == null) return;

                    // Swallows the selection report that comes when the spinner is first shown.
                    if (IsFirstSizeSettingsTypeSet) {
                        IsFirstSizeSettingsTypeSet = false;
                    } else {
                        if (IsSizeSettingsTypeTouchedByUser) {
                            // Get a new type for SizeSettingsType
                            String NewType = binding.SizeSettingsTypeSpinner.getSelectedItem().toString();
                            // Maps the spinner labels to the codes the ViewModel stores: "PERDITA
                            // MASSIMA" becomes "EUR" and "SIZE FISSO" becomes "SIZE". Any other
                            // label passes unchanged.
                            if (NewType.equals("PERDITA MASSIMA")) {
                                NewType = "EUR";
                            }
                            if (NewType.equals("SIZE FISSO")) {
                                NewType = "SIZE";
                            }

                            // Saving only when the code differs from the ViewModel value stops the
                            // observer's own setSelection from saving the same type again.
                            if (!NewType.equals(strategyViewModel.SizeSettingsType.getValue())) {
                                binding.SizeSettingsTypeSpinner.setEnabled(false);
                                strategyViewModel.SetSizeSettingsTypeSetting(NewType, RetryCount, 0);
                                String ExtraInfoJson = null;
                                try {
                                    ExtraInfoJson = "{ \"sizeSettingsType\": \"" + NewType + "\" }";
                                } catch (Exception ex) {
                                    ExtraInfoJson = null;
                                }
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            // Shows the stored type in the spinner and re-enables it after a save.
            strategyViewModel.SizeSettingsType.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable final String Type) {
                    if (binding == null) return;

                    SpinnerAdapter spinnerAdapter = binding.SizeSettingsTypeSpinner.getAdapter();
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAdapter;
                    // Reverse mapping: "EUR" is shown as "PERDITA MASSIMA" and "SIZE" as "SIZE
                    // FISSO".
                    String TmpType = (Type.equals("EUR")) ? "PERDITA MASSIMA" : Type;
                    TmpType = (Type.equals("SIZE")) ? "SIZE FISSO" : TmpType;
                    // getPosition finds the label by exact text, so these labels must match those
                    // in SetSizeSettingsTypeSpinner.
                    final int spinnerPosition = adapter.getPosition(TmpType);

                    binding.SizeSettingsTypeSpinner.setSelection(spinnerPosition);
                    binding.SizeSettingsTypeLinearLayout.setVisibility(View.VISIBLE);
                    // Re-enables the spinner that the save disabled; this also runs on the first
                    // load.
                    binding.SizeSettingsTypeSpinner.setEnabled(true);
                }
            });
        } else binding.SizeSettingsTypeLinearLayout.setVisibility(View.GONE);

        // Setup event management for TradingTimeframe Spinner
        binding.TradingTimeframeSpinner.setOnTouchListener(new View.OnTouchListener() {
            // Only records the touch; returning false keeps the spinner's own handling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                IsTradingTimeframeTouchedByUser = true;
                return false;
            }
        });
        // Turns a user selection into a TradingTimeframe save, using the same first-call and touch
        // flags as the size type spinner.
        binding.TradingTimeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (binding == null) return;

                // Swallows the selection report that comes when the spinner is first shown.
                if (IsFirstTradingTimeframeSet) {
                    IsFirstTradingTimeframeSet = false;
                } else {
                    if (IsTradingTimeframeTouchedByUser) {
                        // Get a new type for TradingTimeframe
                        String NewTimeframe = binding.TradingTimeframeSpinner.getSelectedItem().toString();
                        // Turns a label into a minute code: "5min" and "15min" lose "min". "1H"
                        // also starts with "1" but contains no "min", so it stays "1H" until the
                        // next check maps it to "60". "4H" becomes "240".
                        if (NewTimeframe.startsWith("1") || NewTimeframe.startsWith("5") || NewTimeframe.startsWith("15")) {
                            NewTimeframe = NewTimeframe.replace("min", "");
                        }
                        if (NewTimeframe.equals("1H")) {
                            NewTimeframe = "60";
                        }
                        if (NewTimeframe.equals("4H")) {
                            NewTimeframe = "240";
                        }

                        // Compared with the selected TradingAccount rather than the ViewModel, so
                        // reselecting the account's current timeframe, including through the
                        // observer's setSelection, does nothing.
                        if (getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().TradingTimeframe.equals(NewTimeframe)) {
                            return;
                        }

                        // The observer hides this progress bar: at once if MainActivity reports no
                        // change, otherwise once the pub/sub message has been sent.
                        getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                        binding.TradingTimeframeSpinner.setEnabled(false);
                        // Starts the save with RetryCount. The result returns through the
                        // TradingTimeframe observer.
                        strategyViewModel.SetTradingTimeframeSetting(NewTimeframe, RetryCount, 0);
                        String ExtraInfoJson = null;
                        try {
                            ExtraInfoJson = "{ \"tradingTimeframe\": \"" + NewTimeframe + "\" }";
                        } catch (Exception ex) {
                            ExtraInfoJson = null;
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Selects the stored timeframe, asks MainActivity to apply it, and sends it to the server
        // when MainActivity reports a change.
        strategyViewModel.TradingTimeframe.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable final String Type) {
                if (binding == null) return;

                SpinnerAdapter spinnerAdapter = binding.TradingTimeframeSpinner.getAdapter();
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAdapter;
                // Reverse mapping for display: "1", "5" and "15" gain "min" and "60" becomes "1H".
                // Any other code is looked up unchanged.
                String TmpType = (Type.equals("1") || Type.equals("5") || Type.equals("15")) ? Type + "min" : Type;
                TmpType = (Type.equals("60")) ? "1H" : TmpType;
                final int spinnerPosition = adapter.getPosition(TmpType);

                binding.TradingTimeframeSpinner.setSelection(spinnerPosition);
                binding.TradingTimeframeSettingsLinearLayout.setVisibility(View.VISIBLE);

                // Only a true result from ChangeTradingTimeframe leads to the TRADINGTIMEFRAME
                // message; false just hides the progress bar.
                boolean ChangedTimeframe = getMainActivity().ChangeTradingTimeframe(Type);
                binding.TradingTimeframeSpinner.setEnabled(true);

                if (ChangedTimeframe) {
                    // A one-element array lets the anonymous Runnable set the flag. It is created
                    // once per observer call and shared by every retry of that runnable.
                    final boolean[] IsExecuted = {false};

                    // Called before each new post, so the container holds only the runnable for
                    // the newest timeframe.
                    handlerWebPubSubTimeframe.MainLooperHandler.removeCoordinatedCallback();
                    handlerWebPubSubTimeframe.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            // Read on each run and passed back to postDelayedCoordinated when
                            // rescheduling.
                            final long InitialParentContainerHandlerId = handlerWebPubSubTimeframe.MainLooperHandler.InitialParentContainerHandlerId;

                            // Send message to server using the right message queue
                            // name
                            String MessageText = "TRADINGTIMEFRAME=" + Type;
                            // IsConnected(true) asks for the alive check too. When it returns
                            // false nothing is sent and IsExecuted stays false, which leads to a
                            // retry.
                            try {
                                if (IsConnected(true)) {
                                    // Build GroupName
                                    final TradingAccount tradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
                                    // The group name joins the selected account's broker name and
                                    // account number, so broker "X" and account "123" give
                                    // "TradingAccountSettings_X_123".
                                    final String GroupName = "TradingAccountSettings_" + tradingAccount.BrokerName + "_" + tradingAccount.AccountNumber;

                                    // The message text is "TRADINGTIMEFRAME=" followed by the
                                    // stored code, for example "TRADINGTIMEFRAME=15".
                                    getMainActivity().webPubSubMessageMgr.pubSubClient.sendToGroup(GroupName, MessageText);

                                    IsExecuted[0] = true;
                                    getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                String ExceptionStackTrace = GetExceptionStackTrace(Thread.currentThread(), ex);
                                String ExceptionMessage = ex.getMessage();

                                String ExtraInfoJson = null;
                                try {
                                    ExtraInfoJson = "{ \"message\": \"" + MessageText + "\" }";
                                } catch (Exception ex2) {
                                    ExtraInfoJson = null;
                                }
                                // A failed send is logged at ERROR with the message text as extra
                                // info. IsExecuted stays false, so the retry below applies.
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, ExceptionMessage, ExtraInfoJson, ExceptionStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }

                            if (!IsExecuted[0]) {
                                // Rescheduling if needed from the current
                                // foreground Running Thread
                                if (MainActivity.AppIsForegroundRunning) {
                                    // Re-posts this same runnable with delay argument 1000 while
                                    // MainActivity.AppIsForegroundRunning is true. Once the app
                                    // leaves the foreground the chain stops and the progress bar
                                    // is left as it is.
                                    handlerWebPubSubTimeframe.MainLooperHandler.postDelayedCoordinated(this, handlerWebPubSubTimeframe.HandlerId, InitialParentContainerHandlerId, 1000);
                                }
                            }
                        }
                    }, handlerWebPubSubTimeframe.HandlerId, 0);
                }
                else getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
            }
        });

        // Setup event management for PatternTimeframe Spinner
        if (IsAuthorized("PATTERN")) {
            // Records the first touch of the pattern timeframe spinner, as the trading spinner
            // does.
            binding.PatternTimeframeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    IsPatternTouchedByUser = true;
                    return false;
                }
            });
            // Mirrors the trading timeframe listener, but compares with and saves
            // PatternTimeframe.
            binding.PatternTimeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (binding == null) return;

                    if (IsFirstPatternTimeframeSet) {
                        IsFirstPatternTimeframeSet = false;
                    } else {
                        if (IsPatternTouchedByUser) {
                            // Get a new type for PatternTimeframe
                            String NewTimeframe = binding.PatternTimeframeSpinner.getSelectedItem().toString();
                            // Uses the same label-to-code conversion as the trading spinner. "D"
                            // matches none of the checks and is sent as "D".
                            if (NewTimeframe.startsWith("1") || NewTimeframe.startsWith("5") || NewTimeframe.startsWith("15")) {
                                NewTimeframe = NewTimeframe.replace("min", "");
                            }
                            if (NewTimeframe.equals("1H")) {
                                NewTimeframe = "60";
                            }
                            if (NewTimeframe.equals("4H")) {
                                NewTimeframe = "240";
                            }

                            // Compared with the selected account's PatternTimeframe, so
                            // reselecting the current value saves nothing.
                            if (getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().PatternTimeframe.equals(NewTimeframe)) {
                                return;
                            }

                            getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                            binding.PatternTimeframeSpinner.setEnabled(false);
                            strategyViewModel.SetPatternTimeframeSetting(NewTimeframe, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"patternTimeframe\": \"" + NewTimeframe + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            // Selects the stored pattern timeframe, asks MainActivity to apply it, and then polls
            // until that change ends before deciding whether to notify the server.
            strategyViewModel.PatternTimeframe.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable final String Type) {
                    // Copying the field into a final local lets the delayed runnable below
                    // re-enable the spinner through this binding, even if the field is later set
                    // to null.
                    final FragmentStrategyBinding internalBinding = binding;
                    if (internalBinding == null) return;

                    SpinnerAdapter spinnerAdapter = internalBinding.PatternTimeframeSpinner.getAdapter();
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerAdapter;
                    String TmpType = (Type.equals("1") || Type.equals("5") || Type.equals("15")) ? Type + "min" : Type;
                    TmpType = (Type.equals("60")) ? "1H" : TmpType;
                    // Pattern display also maps "240" back to "4H". "D" is looked up unchanged.
                    TmpType = (Type.equals("240")) ? "4H" : TmpType;
                    final int spinnerPosition = adapter.getPosition(TmpType);

                    internalBinding.PatternTimeframeSpinner.setSelection(spinnerPosition);
                    internalBinding.PatternTimeframeSettingsLinearLayout.setVisibility(View.VISIBLE);

                    // MainActivity performs the change and reports its progress through
                    // ChangePatternTimeframeInProgress and ChangePatternTimeframeChangedTimeframe,
                    // which the runnable below polls.
                    getMainActivity().ChangePatternTimeframe(Type);
                    final boolean[] ChangedTimeframe = {false};

                    handlerChangePatternTimeframeInProgress.MainLooperHandler.removeCoordinatedCallback();
                    // The first poll is posted with delay argument 500, and any earlier poll is
                    // cleared just before.
                    handlerChangePatternTimeframeInProgress.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                        @Override
                        public void run() {
                            final long InitialParentContainerHandlerId = handlerChangePatternTimeframeInProgress.MainLooperHandler.InitialParentContainerHandlerId;

                            // While MainActivity still reports the change as in progress, the else
                            // branch re-posts this runnable with delay argument 500. Once the
                            // change ends, the changed flag is read and reset to false, so the
                            // next change starts from false.
                            if (!getMainActivity().ChangePatternTimeframeInProgress) {
                                ChangedTimeframe[0] = getMainActivity().ChangePatternTimeframeChangedTimeframe;
                                getMainActivity().ChangePatternTimeframeChangedTimeframe = false;
                                // Re-enables the spinner whether or not the timeframe changed.
                                internalBinding.PatternTimeframeSpinner.setEnabled(true);

                                // Only a real change leads to the PATTERNTIMEFRAME message;
                                // otherwise the progress bar is hidden.
                                if (ChangedTimeframe[0]) {
                                    final boolean[] IsExecuted = {false};

                                    // As with the trading timeframe, the send retries with delay
                                    // argument 1000 while the app is in the foreground.
                                    handlerWebPubSubPattern.MainLooperHandler.removeCoordinatedCallback();
                                    handlerWebPubSubPattern.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                                        @Override
                                        public void run() {
                                            final long InitialParentContainerHandlerId = handlerWebPubSubPattern.MainLooperHandler.InitialParentContainerHandlerId;

                                            // Send message to server using the right
                                            // message queue
                                            // name
                                            String MessageText = "PATTERNTIMEFRAME=" + Type;
                                            try {
                                                // Nothing is sent without a live connection, and
                                                // IsExecuted stays false.
                                                if (IsConnected(true)) {
                                                    // Build GroupName
                                                    final TradingAccount tradingAccount = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
                                                    final String GroupName = "TradingAccountSettings_" + tradingAccount.BrokerName + "_" + tradingAccount.AccountNumber;

                                                    // Uses the same group as the trading timeframe
                                                    // message: "TradingAccountSettings_" plus broker
                                                    // name and account number.
                                                    getMainActivity().webPubSubMessageMgr.pubSubClient.sendToGroup(GroupName, MessageText);

                                                    // Stop the ProgressBar
                                                    getMainActivity().Route66ProgressBar.setVisibility(View.GONE);

                                                    IsExecuted[0] = true;
                                                }
                                            } catch (Exception ex) {
                                                String ExceptionStackTrace = GetExceptionStackTrace(Thread.currentThread(), ex);
                                                String ExceptionMessage = ex.getMessage();

                                                String ExtraInfoJson = null;
                                                try {
                                                    ExtraInfoJson = "{ \"message\": \"" + MessageText + "\" }";
                                                } catch (Exception ex2) {
                                                    ExtraInfoJson = null;
                                                }
                                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, ExceptionMessage, ExtraInfoJson, ExceptionStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                                            }

                                            // Both a failed connection check and an exception end
                                            // here with IsExecuted false.
                                            if (!IsExecuted[0]) {
                                                // Rescheduling if needed from the
                                                // current foreground Running Thread
                                                if (MainActivity.AppIsForegroundRunning) {
                                                    handlerWebPubSubPattern.MainLooperHandler.postDelayedCoordinated(this, handlerWebPubSubPattern.HandlerId, InitialParentContainerHandlerId, 1000);
                                                }
                                            }
                                        }
                                    }, handlerWebPubSubPattern.HandlerId, 0);
                                }
                                else getMainActivity().Route66ProgressBar.setVisibility(View.GONE);
                            }
                            else {
                                // Rescheduling if needed from the current
                                // foreground Running Thread
                                if (MainActivity.AppIsForegroundRunning) {
                                    // Polling continues only while the app is in the foreground.
                                    // Otherwise the spinner stays disabled until another pattern
                                    // timeframe value arrives.
                                    handlerChangePatternTimeframeInProgress.MainLooperHandler.postDelayedCoordinated(this, handlerChangePatternTimeframeInProgress.HandlerId, InitialParentContainerHandlerId, 500);
                                }
                            }
                        }
                    }, handlerChangePatternTimeframeInProgress.HandlerId, 500);
                }
            });
        } else binding.PatternTimeframeSettingsLinearLayout.setVisibility(View.GONE);

        // Setup event management for AutomaticSuggestionForManualSignals switch
        if (IsAuthorized("STATISTICS")) {
            // The manual-signals suggestion switch uses the same guarded save as the other
            // switches, without a SaveInProgress flag.
            binding.AutomaticSuggestionForManualSignalsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    if (strategyViewModel.AutomaticSuggestionForManualSignals.isInitialized()) {
                        if (strategyViewModel.AutomaticSuggestionForManualSignals.getValue() != isChecked) {
                            binding.AutomaticSuggestionForManualSignalsSwitch.setEnabled(false);
                            strategyViewModel.SetAutomaticSuggestionForManualSignalsSetting(isChecked, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"automaticSuggestionForManualSignals\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // A null value shows the NotAvailable text; otherwise the value is mirrored into the
            // selected TradingAccount.
            strategyViewModel.AutomaticSuggestionForManualSignals.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean IsAutomaticSuggestionForManualSignalsEnabled) {
                    if (binding == null) return;

                    if (IsAutomaticSuggestionForManualSignalsEnabled != null) {
                        binding.AutomaticSuggestionForManualSignalsSwitch.setChecked(IsAutomaticSuggestionForManualSignalsEnabled);
                        binding.AutomaticSuggestionForManualSignalsSwitch.setEnabled(true);
                        binding.AutomaticSuggestionForManualSignalsSwitch.setVisibility(View.VISIBLE);
                        binding.AutomaticSuggestionForManualSignalsNotAvailable.setVisibility(View.GONE);

                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().AutomaticSuggestionForManualSignals = IsAutomaticSuggestionForManualSignalsEnabled;
                    }
                    else {
                        binding.AutomaticSuggestionForManualSignalsSwitch.setVisibility(View.GONE);
                        binding.AutomaticSuggestionForManualSignalsNotAvailable.setVisibility(View.VISIBLE);
                    }

                    // The row is made visible for both outcomes.
                    binding.AutomaticSuggestionForManualSignalsLinearLayout.setVisibility(View.VISIBLE);
                }
            });
        } else binding.AutomaticSuggestionForManualSignalsLinearLayout.setVisibility(View.GONE);

        // Setup event management for PATTERN
        if (IsAuthorized("PATTERN")) {
            // Each of the three pattern switches saves through SetPatternEnabledSetting with its
            // own pattern key and Route66Notifications, and sets its own SaveInProgress flag.
            binding.PatternTestaSpalleEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    if (strategyViewModel.PatternIsTestaSpalleEnabled.isInitialized()) {
                        if (strategyViewModel.PatternIsTestaSpalleEnabled.getValue() != isChecked) {
                            PatternIsTestaSpalleEnabledSaveInProgress = true;
                            binding.PatternTestaSpalleEnabledSwitch.setEnabled(false);
                            // The key "PatternTestaSpalle" selects which pattern the ViewModel
                            // updates.
                            strategyViewModel.SetPatternEnabledSetting("PatternTestaSpalle", isChecked, Route66Notifications, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"patternTestaSpalleEnabled\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // Stores the value on the selected account before updating the switch, then refreshes
            // the pattern check after a user save.
            strategyViewModel.PatternIsTestaSpalleEnabled.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean PatternIsTestaSpalleEnabled) {
                    if (binding == null) return;

                    if (PatternIsTestaSpalleEnabled != null) {
                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().IsPatternTestaSpalleEnabled = PatternIsTestaSpalleEnabled;
                        binding.PatternTestaSpalleEnabledSwitch.setChecked(PatternIsTestaSpalleEnabled);
                        binding.PatternTestaSpalleEnabledSwitch.setEnabled(true);
                        binding.PatternTestaSpalleEnabledSwitch.setVisibility(View.VISIBLE);
                        binding.PatternTestaSpalleEnabledNotAvailable.setVisibility(View.GONE);

                        // The flag is cleared only inside this branch, so after a null result it
                        // stays set and the next non-null value triggers the pattern check.
                        if (PatternIsTestaSpalleEnabledSaveInProgress) {
                            getMainActivity().TriggerNotificationPatternCheck();
                            PatternIsTestaSpalleEnabledSaveInProgress = false;
                        }
                    }
                    else {
                        binding.PatternTestaSpalleEnabledSwitch.setVisibility(View.GONE);
                        binding.PatternTestaSpalleEnabledNotAvailable.setVisibility(View.VISIBLE);
                    }
                    binding.PatternTestaSpalleEnabledLinearLayout.setVisibility(View.VISIBLE);
                }
            });

            // Same flow as the first pattern switch, with the key "PatternEngulfing".
            binding.PatternEngulfingEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    if (strategyViewModel.PatternIsEngulfingEnabled.isInitialized()) {
                        if (strategyViewModel.PatternIsEngulfingEnabled.getValue() != isChecked) {
                            PatternIsEngulfingEnabledSaveInProgress = true;
                            binding.PatternEngulfingEnabledSwitch.setEnabled(false);
                            strategyViewModel.SetPatternEnabledSetting("PatternEngulfing", isChecked, Route66Notifications, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"patternEngulfingEnabled\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // Mirrors the value into IsPatternEngulfingEnabled of the selected account.
            strategyViewModel.PatternIsEngulfingEnabled.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean PatternIsEngulfingEnabled) {
                    if (binding == null) return;

                    if (PatternIsEngulfingEnabled != null) {
                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().IsPatternEngulfingEnabled = PatternIsEngulfingEnabled;
                        binding.PatternEngulfingEnabledSwitch.setChecked(PatternIsEngulfingEnabled);
                        binding.PatternEngulfingEnabledSwitch.setEnabled(true);
                        binding.PatternEngulfingEnabledSwitch.setVisibility(View.VISIBLE);
                        binding.PatternEngulfingEnabledNotAvailable.setVisibility(View.GONE);

                        if (PatternIsEngulfingEnabledSaveInProgress) {
                            getMainActivity().TriggerNotificationPatternCheck();
                            PatternIsEngulfingEnabledSaveInProgress = false;
                        }
                    }
                    else {
                        binding.PatternEngulfingEnabledSwitch.setVisibility(View.GONE);
                        binding.PatternEngulfingEnabledNotAvailable.setVisibility(View.VISIBLE);
                    }
                    binding.PatternEngulfingEnabledLinearLayout.setVisibility(View.VISIBLE);
                }
            });

            // Same flow as the first pattern switch, with the key "PatternFractal".
            binding.PatternFractalEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    if (binding == null) return;

                    if (strategyViewModel.PatternIsFractalEnabled.isInitialized()) {
                        if (strategyViewModel.PatternIsFractalEnabled.getValue() != isChecked) {
                            PatternIsFractalEnabledSaveInProgress = true;
                            binding.PatternFractalEnabledSwitch.setEnabled(false);
                            strategyViewModel.SetPatternEnabledSetting("PatternFractal", isChecked, Route66Notifications, RetryCount, 0);
                            String ExtraInfoJson = null;
                            try {
                                ExtraInfoJson = "{ \"patternFractalEnabled\": \"" + (isChecked ? "true" : "false") + "\" }";
                            } catch (Exception ex) {
                                ExtraInfoJson = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            });
            // Mirrors the value into IsPatternFractalEnabled of the selected account.
            strategyViewModel.PatternIsFractalEnabled.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean PatternIsFractalEnabled) {
                    if (binding == null) return;

                    if (PatternIsFractalEnabled != null) {
                        getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get().IsPatternFractalEnabled = PatternIsFractalEnabled;
                        binding.PatternFractalEnabledSwitch.setChecked(PatternIsFractalEnabled);
                        binding.PatternFractalEnabledSwitch.setEnabled(true);
                        binding.PatternFractalEnabledSwitch.setVisibility(View.VISIBLE);
                        binding.PatternFractalEnabledNotAvailable.setVisibility(View.GONE);

                        if (PatternIsFractalEnabledSaveInProgress) {
                            getMainActivity().TriggerNotificationPatternCheck();
                            PatternIsFractalEnabledSaveInProgress = false;
                        }
                    }
                    else {
                        binding.PatternFractalEnabledSwitch.setVisibility(View.GONE);
                        binding.PatternFractalEnabledNotAvailable.setVisibility(View.VISIBLE);
                    }
                    binding.PatternFractalEnabledLinearLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without PATTERN authorization, the pattern title and the three pattern rows are
            // hidden here. The pattern persistency and pattern timeframe rows were already hidden
            // by their own branches.
            binding.strategyPatternTitle.setVisibility(View.GONE);
            binding.PatternTestaSpalleEnabledLinearLayout.setVisibility(View.GONE);
            binding.PatternEngulfingEnabledLinearLayout.setVisibility(View.GONE);
            binding.PatternFractalEnabledLinearLayout.setVisibility(View.GONE);
        }

        // Control if to show Automated Signal UI components
        if (IsAuthorized("CONNECTOR")) {
            // The automated signal list follows the CONNECTOR key. SetSignals and
            // SetSignalsListView also return early without it.
            binding.strategyAutomatedSignalListTitleTextView.setVisibility(View.VISIBLE);
            binding.signalsListView.setVisibility(View.VISIBLE);
        }
        else {
            binding.strategyAutomatedSignalListTitleTextView.setVisibility(View.GONE);
            binding.signalsListView.setVisibility(View.GONE);
        }

        // Control if to show tradingTimeRanges ListView UI component
        if (IsAuthorized("TIMERANGES")) {
            // With TIMERANGES, only the list is made visible here. The enclosing section appears
            // when the TradingTimeRanges observer first fires.
            binding.tradingTimeRangesListView.setVisibility(View.VISIBLE);
        }
        else {
            // Without TIMERANGES, both the section and its list are hidden.
            binding.TradingTimeRangesLinearLayout.setVisibility(View.GONE);
            binding.tradingTimeRangesListView.setVisibility(View.GONE);
        }

        // Calculate visibility for strategy Loss and Profit title section
        // omitting the TradingEnabledLinearLayout
        if (binding.AutomaticStopLossEnabledSettingsLinearLayout.getVisibility() == View.GONE &&
                binding.AutomaticSuggestionForAutomatedSignalsLinearLayout.getVisibility() == View.GONE &&
                binding.AutomaticSuggestionForManualSignalsLinearLayout.getVisibility() == View.GONE &&
                binding.AutomaticMinProfitPartialCloseLinearLayout.getVisibility() == View.GONE &&
                binding.MinProfitPartialClosePercentageLinearLayout.getVisibility() == View.GONE) {
            // The title is hidden only when every row in this group was hidden by the branches
            // above. The TradingEnabled row is left out of this check.
            binding.LossAndProfitTitleTextView.setVisibility(View.GONE);
        }
        else binding.LossAndProfitTitleTextView.setVisibility(View.VISIBLE);

        // Calculate visibility for strategy PersistencyMinutesTitle
        if (binding.AlertPersistencyLinearLayout.getVisibility() == View.GONE &&
                binding.PatternPersistencyLinearLayout.getVisibility() == View.GONE &&
                binding.SignalPersistencyLinearLayout.getVisibility() == View.GONE) {
            // Hidden only when the alert, pattern and signal persistency rows are all hidden.
            binding.strategyPersistencyMinutesTitleTextView.setVisibility(View.GONE);
        }
        else binding.strategyPersistencyMinutesTitleTextView.setVisibility(View.VISIBLE);

        // Calculate visibility for strategy AutomatedSignalSizeSettingsTitle
        if (binding.SizeSettingsTypeLinearLayout.getVisibility() == View.GONE &&
                binding.SizeSettingsMaxEurLinearLayout.getVisibility() == View.GONE &&
                binding.SizeSettingsFixedSizeLinearLayout.getVisibility() == View.GONE) {
            // Hidden only when the size type, maximum loss and fixed size rows are all hidden.
            binding.strategyAutomatedSignalSizeSettingsTitleTextView.setVisibility(View.GONE);
        }
        else binding.strategyAutomatedSignalSizeSettingsTitleTextView.setVisibility(View.VISIBLE);

        // Show the strategy Linear Layout only when a trading account is selected
        UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
        // Settings and patterns are loaded only when an account is selected. Without one, these
        // two loads are skipped and the strategy layout is hidden.
        Optional<TradingAccount> tradingAccountOpt = getMainActivity().UserAuthorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst();
        if (tradingAccountOpt.isPresent()) {
            // Both loads pass the current UserAuthorization; SetPatterns also takes RetryCount.
            strategyViewModel.SetSettings(UserAuthorization);
            strategyViewModel.SetPatterns(UserAuthorization, RetryCount, 0);
        }

        // Visible only when a selected account was found.
        binding.strategyLinearLayout.setVisibility(!tradingAccountOpt.isPresent()  ? View.GONE : View.VISIBLE);

        // Setup add new TradingTimeRange event management
        binding.addTradingTimeRangeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Add a new TradingTimeRange to the current selectable
                // TradingTimeRanges and Display new TradingTimeRanges in
                // the ListView
                strategyViewModel.AddNewEmptyTradingTimeRange();
            }
        });

        // Setup Timeframes Spinners
        SetTimeframeSpinners();

        // Setup SizeSettingsType Spinners
        SetSizeSettingsTypeSpinner();

        // Setup Signals
        SetSignals();

        // Setup signalsListView
        SetSignalsListView();

        // Setup TradingTimeRanges
        SetTradingTimeRanges();

        // Setup TradingTimeRangesListView
        SetTradingTimeRangesListView();

        // Handlers are not marked ready yet. That happens in onViewCreated's layout listener or on
        // ON_RESUME.
        return root;
    }

    /**
     * Builds a fresh manager named after this class, together with its three named containers,
     * each time onCreateView passes the required-variables check.
     */
    private void CreateHandlers() {
        // The manager is created with false as its second argument, and SetReadyToRun(true) is
        // called on it later.
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
        handlerChangePatternTimeframeInProgress = HandlerManager.GetHandlerContainer("handlerChangePatternTimeframeInProgress");
        handlerWebPubSubTimeframe = HandlerManager.GetHandlerContainer("handlerWebPubSubTimeframe");
        handlerWebPubSubPattern = HandlerManager.GetHandlerContainer("handlerWebPubSubPattern");
    }

    /**
     * Waits for the first global layout of the new view before marking the handlers ready to run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final View RootView = view;

        // Wait until the view hierarchy is laid out before letting the
        // handlers run
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it acts only once; later layouts leave the
                // manager alone.
                RootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // HandlerManager is null when onCreateView took the shutdown path.
                if (HandlerManager != null)
                    HandlerManager.SetReadyToRun(true);
            }
        });
    }

    /**
     * Stops the handlers when the fragment itself is destroyed and drops the binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The empty catch also absorbs the NullPointerException raised when HandlerManager was
        // never created.
        try {
            // Stopping fragment timer tasks when destroying the fragment
            HandlerManager.StopHandlers();
        } catch (Exception timerException) {
        }

        // Binding is cleared here as well as in onDestroyView.
        binding = null;
    }

    /**
     * Public teardown: stops the handlers, detaches every settings observer from the view
     * lifecycle, and empties the adapters so they release their data.
     */
    public void DestroyFragment() {
        // Stopping fragment timer tasks when destroying the fragment
        try {
            HandlerManager.StopHandlers();
        } catch (Exception timerException) {
        }


        // Each removal has its own try, because getViewLifecycleOwner throws IllegalStateException
        // when the fragment has no view, and one failure must not skip the rest.
        try {
            strategyViewModel.Signals.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.TradingTimeRanges.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.IsTradingEnabled.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.IsAutomaticStopLossEnabled.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.AutomaticSuggestionForAutomatedSignals.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.AutomaticMinProfitPartialClose.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.StatisticsStartDate.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.MinProfitPartialClosePercentage.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.AlertPersistency.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.PatternPersistency.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.SignalPersistency.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.SizeSettingsMaxEur.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.SizeSettingsFixedSize.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.SizeSettingsType.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.TradingTimeframe.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.PatternTimeframe.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        try {
            strategyViewModel.AutomaticSuggestionForManualSignals.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            strategyViewModel.PatternIsTestaSpalleEnabled.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            strategyViewModel.PatternIsEngulfingEnabled.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }
        try {
            strategyViewModel.PatternIsFractalEnabled.removeObservers(getViewLifecycleOwner());
        } catch (Exception ex) {
        }

        // Adapter cleanup needs the binding, so it runs only while the view still exists.
        if (binding != null) {
            // The time ranges adapter is cleared here as an ArrayAdapter and again below as a
            // TradingTimeRangeAdapter, where ClearReferences is also called.
            ArrayAdapter<TradingTimeRange> tradingTimeRangeArrayAdapter = (ArrayAdapter<TradingTimeRange>) binding.tradingTimeRangesListView.getAdapter();

            if (tradingTimeRangeArrayAdapter != null) {
                tradingTimeRangeArrayAdapter.clear();
            }
            // Only the pattern spinner's adapter is cleared and detached here. The trading
            // timeframe spinner keeps its adapter.
            ArrayAdapter<String> timeframeArrayAdapter = (ArrayAdapter<String>) binding.PatternTimeframeSpinner.getAdapter();

            if (timeframeArrayAdapter != null) {
                timeframeArrayAdapter.clear();
            }

            binding.PatternTimeframeSpinner.setAdapter(null);

            ArrayAdapter<String> typeArrayAdapter = (ArrayAdapter<String>) binding.SizeSettingsTypeSpinner.getAdapter();

            if (typeArrayAdapter != null) {
                typeArrayAdapter.clear();
            }

            // Detaches the emptied size type adapter from its spinner.
            binding.SizeSettingsTypeSpinner.setAdapter(null);

            // On both custom adapters, ClearReferences runs before clear(), and then the list view
            // gets a null adapter.
            StrategySignalAdapter strategySignalAdapter = (StrategySignalAdapter) binding.signalsListView.getAdapter();

            if (strategySignalAdapter != null) {
                strategySignalAdapter.ClearReferences();
                strategySignalAdapter.clear();
            }
            binding.signalsListView.setAdapter(null);

            TradingTimeRangeAdapter tradingTimeRangeAdapter = (TradingTimeRangeAdapter) binding.tradingTimeRangesListView.getAdapter();

            if (tradingTimeRangeAdapter != null) {
                tradingTimeRangeAdapter.ClearReferences();
                tradingTimeRangeAdapter.clear();

                binding.tradingTimeRangesListView.setAdapter(null);
            }
        }
    }

    /**
     * True only when ConnectionAlive has been set and is true, MainActivity has a
     * webPubSubMessageMgr, and that manager's IsConnected returns true for the given flag.
     */
    public boolean IsConnected(final boolean WithAliveCheck) {
        // Short-circuit order means the manager is not called when it is null.
        return ConnectionAlive.isInitialized() && ConnectionAlive.getValue() &&  getMainActivity().webPubSubMessageMgr != null && getMainActivity().webPubSubMessageMgr.IsConnected(WithAliveCheck);
    }

    /**
     * Sets fresh adapters on both timeframe spinners; the pattern spinner also offers "4H" and
     * "D".
     */
    private void SetTimeframeSpinners() {
        if (binding == null) return;

        // Create and set a new ArrayAdapter for a new Spinner's dropdown menu
        // items
        List<String> TradingTimeframes = new ArrayList<String>();
        // These labels must match the ones the observers build from stored codes, because
        // adapter.getPosition looks them up by exact text.
        TradingTimeframes.add("1min");
        TradingTimeframes.add("5min");
        TradingTimeframes.add("15min");
        TradingTimeframes.add("1H");
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(getContext(), R.layout.timeframe_filter_item_layout, TradingTimeframes);
        binding.TradingTimeframeSpinner.setAdapter(arrayAdapter1);

        // Create and set a new ArrayAdapter for a new Spinner's dropdown menu
        // items
        List<String> PatternTimeframes = new ArrayList<String>();
        // The pattern list adds "4H" and "D" to the four trading labels.
        PatternTimeframes.add("1min");
        PatternTimeframes.add("5min");
        PatternTimeframes.add("15min");
        PatternTimeframes.add("1H");
        PatternTimeframes.add("4H");
        PatternTimeframes.add("D");
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(getContext(), R.layout.timeframe_filter_item_layout, PatternTimeframes);
        binding.PatternTimeframeSpinner.setAdapter(arrayAdapter2);
    }

    /**
     * Sets the two size type labels that the spinner listener maps to "EUR" and "SIZE" and that
     * the observer maps back.
     */
    private void SetSizeSettingsTypeSpinner() {
        if (binding == null) return;

        // Create and set a new ArrayAdapter for a new Spinner's dropdown menu
        // items
        List<String> SizeTypes = new ArrayList<String>();
        // Order of the labels decides the spinner positions that getPosition returns.
        SizeTypes.add("PERDITA MASSIMA");
        SizeTypes.add("SIZE FISSO");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.timeframe_filter_item_layout, SizeTypes);
        binding.SizeSettingsTypeSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Opens a date picker preselected on the date shown in StatisticsStartDateTextView.
     */
    private void OpenStatisticsStartDatePicked() {
        if (binding == null) return;

        // A UTC calendar, so the preselected instant falls on the same day in the picker's
        // UTC-based selection.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String ActualTmpDate = binding.StatisticsStartDateTextView.getText().toString();
        // Parses the dd/MM/yyyy text written by the observer. Characters 6 to 10 give the year, 3
        // to 5 the month minus one because Calendar months start at 0, and 0 to 2 the day, set at
        // 02:00:00 UTC.
        calendar.set(Integer.parseInt(ActualTmpDate.substring(6, 10)), Integer.parseInt(ActualTmpDate.substring(3, 5)) - 1, Integer.parseInt(ActualTmpDate.substring(0, 2)), 2, 0, 0);
        // The selection is passed as UTC milliseconds, with the picker's title and theme.
        final MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker().setTitleText("SELEZIONA IL GIORNO DI PARTENZA").setSelection(calendar.getTimeInMillis()).setTheme(R.style.Route66MaterialDatePicker).build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                if (binding == null) return;

                // Tells the StatisticsStartDate observer to show the recalculation toast when the
                // saved value comes back.
                StatisticsStartDateSaveInProgress = true;
                // The picker's selection is midnight UTC of the picked day, so it is formatted as
                // yyyyMMdd in UTC, then "000000" is appended, giving a 14-character value.
                String NewTmpDate = DateUtils.FormatDateTime(new Date(selection), "yyyyMMdd", ZoneOffset.UTC).concat("000000");
                // Starts the save with RetryCount; the observer later rewrites the text from the
                // stored value.
                strategyViewModel.SetStatisticsStartDateSetting(NewTmpDate, RetryCount, 0);
                // The text stays in the disabled color until the observer restores the normal
                // color.
                binding.StatisticsStartDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_disabled_color));
                String ExtraInfoJson = null;
                try {
                    ExtraInfoJson = "{ \"statisticStartDate\": \"" + NewTmpDate + "\" }";
                } catch (Exception ex) {
                    ExtraInfoJson = null;
                }
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        });

        // Shown through the parent fragment manager under the tag "DATE_PICKER".
        datePicker.show(getParentFragmentManager(), "DATE_PICKER");
    }

    /**
     * Disables the activity's search while this screen is the current navigation destination.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Search is closed and disabled only when the current destination of the main nav host is
        // navigation_strategy.
        if (Navigation.findNavController(getMainActivity(), R.id.nav_host_fragment_activity_main).getCurrentDestination().getId() == R.id.navigation_strategy) {
            getMainActivity().CloseSearchCrossEditText(false);
            getMainActivity().SetSearchEnabled(false);
        }
    }

    // Automated signals section START
    private void SetSignals() {
        // If the current authorization doesn't support automated signals
        // the callback shouldn't be triggered
        if (!IsAuthorized("CONNECTOR")) return;

        // Load list of signals
        UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
        // Runs only with CONNECTOR authorization and asks the ViewModel to load the signals with
        // RetryCount.
        strategyViewModel.GetSignals(UserAuthorization, RetryCount, 0);
    }
    // Automated signals section END

    // Trading time ranges section START
    private void SetTradingTimeRanges() {
        // If the current authorization doesn't support trading time ranges
        // the callback shouldn't be triggered
        if (!IsAuthorized("TIMERANGES")) return;

        // Load list of TradingTimeRanges
        UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
        // Runs only with TIMERANGES authorization and asks the ViewModel to load the ranges with
        // RetryCount.
        strategyViewModel.SetTradingTimeRanges(UserAuthorization, RetryCount, 0);
    }
    // Trading time ranges section END

    public void SetEnabledSignal(
            String Description,
            boolean IsEnabled,
            boolean IsSimulated,
            boolean OnlyNotification,
            boolean IsChangingSignalBehaviour,
            String IsChangingSignalBehaviourTo) {
        // Stored before the ViewModel call, so the Signals observer can read them when the updated
        // list arrives and show the matching toast.
        this.IsChangingSignalBehaviour = IsChangingSignalBehaviour;
        this.IsChangingSignalBehaviourTo = IsChangingSignalBehaviourTo;

        // The result arrives through strategyViewModel.Signals and its observer in
        // SetSignalsListView.
        strategyViewModel.SetEnabledSignal(Description, IsEnabled, IsSimulated, OnlyNotification, RetryCount, 0);

        String ExtraInfoJson = null;
        try {
            // Produces, for example, { "signal": "<Description>", "isEnabled": "true",
            // "isSimulated": "false", "onlyNotification": "false" }, with Description inserted
            // unchanged.
            ExtraInfoJson =
                    "{ \"signal\": \"" + Description + "\", " +
                            "\"isEnabled\": \"" + (IsEnabled ? "true" : "false") + "\", " +
                            "\"isSimulated\": \"" + (IsSimulated ? "true" : "false") + "\", " +
                            "\"onlyNotification\": \"" + (OnlyNotification ? "true" : "false") + "\" }";
        } catch (Exception ex) {
            ExtraInfoJson = null;
        }

        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", ExtraInfoJson, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
    }

    // signalsListView Functions Section START

    private void SetSignalsListView() {
        // Returns without a binding or without CONNECTOR authorization, and in those cases no
        // Signals observer is added.
        if (binding == null) return;

        // If the current authorization doesn't support automated signals
        // the UI components shouldn't be loaded
        if (!IsAuthorized("CONNECTOR")) return;

        Context FragmentContext = super.getContext();
        // Signals with IsInternal set are left out of the adapter. Signals must already hold a
        // list, because getValue() is streamed directly.
        List<Signal> SignalList = strategyViewModel.Signals.getValue().stream().filter(x -> !x.IsInternal).collect(Collectors.toList());
        UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
        // The adapter receives the ViewModel and this fragment, which it can use to call
        // SetEnabledSignal.
        final StrategySignalAdapter signalAdapter = new StrategySignalAdapter(FragmentContext, SignalList, strategyViewModel, this, UserAuthorization);
        signalAdapter.setNotifyOnChange(true);
        ListView signalsList = binding.signalsListView;

        signalsList.setAdapter(signalAdapter);

        // Each new list replaces the adapter's data, filtered the same way. Then any pending
        // signal-change toast is shown and the list height is recalculated.
        strategyViewModel.Signals.observe(getViewLifecycleOwner(), new Observer<List<Signal>>() {
            @Override
            public void onChanged(@Nullable final List<Signal> NewSignals) {
                signalAdapter.UpdateSignals(NewSignals.stream().filter(x -> !x.IsInternal).collect(Collectors.toList()));
                signalAdapter.notifyDataSetChanged();

                // The toast appears only when SetEnabledSignal was called with
                // IsChangingSignalBehaviour true and a non-null target.
                if (IsChangingSignalBehaviour) {
                    if (IsChangingSignalBehaviourTo != null) {
                        Toast.makeText(getContext(), "SEGNALE " + IsChangingSignalBehaviourTo, Toast.LENGTH_SHORT).show();
                    }
                }
                // Both fields are reset on every update, whether or not a toast was shown.
                IsChangingSignalBehaviourTo = null;
                IsChangingSignalBehaviour = false;

                // Height is 50dp per entry of NewSignals plus one divider between the list's rows.
                // At density 2.0, with 3 entries, 3 rows and a 2px divider, it is 3 × 100 + 2 × 2
                // = 304 px.
                int MaxAnnotationSize = 50;
                int SignalsElements = NewSignals.stream().collect(Collectors.toList()).size();
                int AddedPixels = SignalsElements * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MaxAnnotationSize, getResources().getDisplayMetrics());
                android.view.ViewGroup.LayoutParams layoutParams = signalsList.getLayoutParams();
                // getCount() comes from the adapter, which holds only the entries without
                // IsInternal.
                layoutParams.height = AddedPixels + (signalsList.getDividerHeight() * (signalsList.getCount() - 1));
                signalsList.setLayoutParams(layoutParams);
                signalsList.requestLayout();
            }
        });
    }
    // signalsListView Functions Section END

    // tradingTimeRangesListView Functions Section START

    private void SetTradingTimeRangesListView() {
        if (binding == null) return;

        // If the current authorization doesn't support trading time ranges
        // the UI components shouldn't be loaded
        if (!IsAuthorized("TIMERANGES")) return;

        Context FragmentContext = super.getContext();
        // Only ranges without a Symbol belong in this list. TradingTimeRanges must already hold a
        // list because getValue() is streamed directly.
        List<TradingTimeRange> TradingTimeRanges = strategyViewModel.TradingTimeRanges.getValue().stream().filter(x -> x.Symbol == null).collect(Collectors.toList());
        UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
        // The fourth argument is null here, where the signal adapter receives this fragment.
        final TradingTimeRangeAdapter tradingTimeRangeAdapter = new TradingTimeRangeAdapter(FragmentContext, TradingTimeRanges, strategyViewModel, null, UserAuthorization);
        tradingTimeRangeAdapter.setNotifyOnChange(true);
        ListView tradingTimeRangesListView = binding.tradingTimeRangesListView;
        tradingTimeRangesListView.setAdapter(tradingTimeRangeAdapter);

        // Each update builds a new adapter from the filtered ViewModel list instead of updating
        // the existing one, and then resizes the list from NewTradingTimeRanges.
        strategyViewModel.TradingTimeRanges.observe(getViewLifecycleOwner(), new Observer<List<TradingTimeRange>>() {
            @Override
            public void onChanged(@Nullable final List<TradingTimeRange> NewTradingTimeRanges) {
                if (binding == null) return;

                Context FragmentContext = getContext();
                List<TradingTimeRange> TradingTimeRanges = strategyViewModel.TradingTimeRanges.getValue().stream().filter(x -> x.Symbol == null).collect(Collectors.toList());
                UserAuthorization UserAuthorization = getMainActivity().UserAuthorization;
                TradingTimeRangeAdapter tradingTimeRangeAdapter = new TradingTimeRangeAdapter(FragmentContext, TradingTimeRanges, strategyViewModel, null, UserAuthorization);
                tradingTimeRangeAdapter.setNotifyOnChange(true);
                binding.tradingTimeRangesListView.setAdapter(tradingTimeRangeAdapter);
                tradingTimeRangeAdapter.notifyDataSetChanged();
                // The height uses NewTradingTimeRanges as received, without the Symbol filter
                // applied to the adapter.
                SetTradingTimeRangesListViewHeight(NewTradingTimeRanges);

                // After a save or delete, MainActivity's TradingAccountTimeRanges entries without
                // a Symbol are replaced by copies of the new ranges that have a
                // TradingTimeRangeId, and the pattern check re-runs. This must happen before the
                // flags below are reset.
                if (strategyViewModel.SavingInProgress || strategyViewModel.DeletingInProgress) {
                    // Reset current cache of TradingTimeRanges from
                    // NewTradingTimeRanges
                    getMainActivity().TradingAccountTimeRanges.removeIf(x -> x.Symbol == null);
                    // Ranges with a null TradingTimeRangeId are not copied into the cache.
                    NewTradingTimeRanges.stream().filter(x -> x.TradingTimeRangeId != null).forEach(x -> {
                        getMainActivity().TradingAccountTimeRanges.add(new TradingTimeRange(
                                x.TradingTimeRangeId,
                                x.TimeFrom,
                                x.TimeTo,
                                x.TimeFromUtc,
                                x.TimeToUtc,
                                null));
                    });

                    // Re-run only when the cache changed through a save or delete.
                    getMainActivity().TriggerNotificationPatternCheck();
                }

                // The section becomes visible on the first update and stays visible.
                binding.TradingTimeRangesLinearLayout.setVisibility(View.VISIBLE);

                // Each flag triggers its toast once and is then cleared. UndoInProgress is only
                // cleared, without a toast.
                if (strategyViewModel.SavingInProgress) {
                    strategyViewModel.SavingInProgress = false;
                    Toast.makeText(getContext(), "SALVATAGGIO EFFETTUATO", Toast.LENGTH_SHORT).show();
                }
                if (strategyViewModel.DeletingInProgress) {
                    strategyViewModel.DeletingInProgress = false;
                    Toast.makeText(getContext(), "ELIMINAZIONE EFFETTUATA", Toast.LENGTH_SHORT).show();
                }
                if (strategyViewModel.UndoInProgress) {
                    strategyViewModel.UndoInProgress = false;
                }
            }
        });
    }

    /**
     * Gives the time ranges list a fixed pixel height, so it shows every row inside the scrolling
     * screen.
     */
    private void SetTradingTimeRangesListViewHeight(final List<TradingTimeRange> TradingTimeRanges) {
        if (binding == null) return;

        // 147dp per range. At density 2.0, two ranges give 2 × 294 = 588 px. An empty list gets
        // WRAP_CONTENT instead of a height of 0.
        int MaxAnnotationSize = 147;
        int TradingTimeRangesElements = (int) TradingTimeRanges.stream().collect(Collectors.toList()).size();
        int AddedPixels = TradingTimeRangesElements * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MaxAnnotationSize, getContext().getResources().getDisplayMetrics());
        // New LinearLayout params replace the list's params, with the width matching the parent.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,

                // Wrap content when there is no data
                AddedPixels == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : AddedPixels);
        binding.tradingTimeRangesListView.setLayoutParams(listParams);
    }
    // tradingTimeRangesListView Functions Section END

    @Override
    public void onDestroyView() {
        // Drops the binding with the view, so callbacks that check binding stop touching views.
        super.onDestroyView();
        binding = null;
    }

    /**
     * Observes the view lifecycle. On ON_START and ON_RESUME the required-variables check runs
     * first, and on ON_RESUME the handlers are marked ready to run again.
     */
    private void SetBackgroundForegroundBehaviour() {
        // Handlers are set ready to run again on resume

        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Block restarting the previous session if the needed
                // variables are empty
                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
                    // A failed check returns before the handlers are marked ready.
                    if (!getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty()) return;
                }

                if (event == Lifecycle.Event.ON_RESUME) {
                    // Lets the handlers run again after the view returns to the foreground.
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }
}
