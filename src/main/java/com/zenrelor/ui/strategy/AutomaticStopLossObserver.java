/*
 * Mirrors the stored automatic stop-loss setting onto the strategy screen. A known value checks or
 * unchecks the switch and unlocks it, while null hides the switch and shows a not-available label
 * instead. The settings row is made visible in both cases, and updates are dropped while the
 * fragment has no view binding.
 */
package com.zenrelor.ui.strategy;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.zenrelor.databinding.FragmentStrategyBinding;

class AutomaticStopLossObserver implements Observer<Boolean> {
    final StrategyFragment FragmentContainer;

    AutomaticStopLossObserver(StrategyFragment FragmentContainer) {
        this.FragmentContainer = FragmentContainer;
    }

    @Override
    public void onChanged(@Nullable Boolean IsEnabled) {

        FragmentStrategyBinding binding = FragmentContainer.binding;

        if (binding == null)
            return;

        if (IsEnabled != null) {
            // If the change listener is attached, this call fires it, and its equality check
            // against the view model value keeps the setting from being sent again.
            binding.AutomaticStopLossEnabledSwitch.setChecked(IsEnabled);
            // This undoes the lock set by the change listener while a save is pending.
            binding.AutomaticStopLossEnabledSwitch.setEnabled(true);
            binding.AutomaticStopLossEnabledSwitch.setVisibility(View.VISIBLE);
            binding.AutomaticStopLossEnabledNotAvailable.setVisibility(View.GONE);
        } else {
            binding.AutomaticStopLossEnabledSwitch.setVisibility(View.GONE);
            binding.AutomaticStopLossEnabledNotAvailable.setVisibility(View.VISIBLE);
        }
        binding.AutomaticStopLossEnabledSettingsLinearLayout.setVisibility(View.VISIBLE);
    }
}
