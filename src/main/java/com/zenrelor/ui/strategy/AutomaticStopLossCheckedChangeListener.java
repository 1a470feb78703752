/*
 * Handles the user flipping the automatic stop-loss switch on the strategy screen. It reads the
 * fragment's binding and view model, and ignores the event when the view is gone or the stored
 * value is unknown or unchanged. Otherwise it locks the switch, asks the view model to save the
 * new setting, and writes a trace log entry carrying a small JSON payload that describes the
 * change.
 */
package com.zenrelor.ui.strategy;

import android.widget.CompoundButton;

import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.databinding.FragmentStrategyBinding;
import com.zenrelor.utils.HttpUtils;

class AutomaticStopLossCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final StrategyFragment FragmentContainer;

    AutomaticStopLossCheckedChangeListener(StrategyFragment FragmentContainer) {
        this.FragmentContainer = FragmentContainer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {

        FragmentStrategyBinding binding = FragmentContainer.binding;

        if (binding == null)
            return;

        // only react when the setting is known and actually changes
        if (!FragmentContainer.strategyViewModel.IsAutomaticStopLossEnabled.isInitialized())
            return;
        // This skips echoes: when the observer checks the switch to match the stored value, the
        // new state equals the current one, so nothing is sent back.
        if ((FragmentContainer.strategyViewModel.IsAutomaticStopLossEnabled.getValue() == enabled))
            return;

        // The switch stays locked until AutomaticStopLossObserver receives a non-null value and
        // re-enables it.
        binding.AutomaticStopLossEnabledSwitch.setEnabled(false);

        FragmentContainer.strategyViewModel.SetAutomaticStopLossEnabledSetting(enabled, HttpUtils.RetryCount, 0);

        String payload;

        try {
            // For example, enabled = true gives { "automaticStopLoss": "true" }, with the flag
            // written as a quoted string rather than a JSON boolean.
            payload = "{ \"automaticStopLoss\": \"" + (enabled ? "true" : "false") + "\" }";
        }
        catch (Exception e) {
            payload = null;
        }
        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "MODIFICA SETTINGS", payload, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
    }
}
