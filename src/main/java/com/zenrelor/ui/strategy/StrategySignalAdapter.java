/*
 * Supplies a list view with one row per signal, showing its name, an enabled switch and one icon
 * for its mode: simulated, real, or notification only. Rows cannot be selected themselves; only
 * their controls respond. Flipping a switch, or tapping the mode area, locks the switch and
 * forwards the request to the owning StrategyFragment through SetEnabledSignal. A switch flip
 * sends the new enabled flag, and a tap sends the next mode in a fixed cycle. Rows are read from
 * the Signals field, and UpdateSignals only swaps that reference.
 */
package com.zenrelor.ui.strategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.UserAuthorization;

import java.util.List;

public class StrategySignalAdapter extends ArrayAdapter<Signal> {
    /**
     * getCount and getItem read this list rather than the one given to the ArrayAdapter base, so
     * after UpdateSignals the two lists can differ.
     */
    List<Signal> Signals;
    StrategyFragment FragmentContainer;
    StrategyViewModel ViewModel;
    UserAuthorization Authorization;

    public StrategySignalAdapter(@NonNull Context context,
                                 @NonNull List<Signal> objects,
                                 StrategyViewModel ViewModel, StrategyFragment FragmentContainer, UserAuthorization Authorization) {
        super(context, 0, objects);
        this.Signals = objects;
        this.FragmentContainer = FragmentContainer;
        this.ViewModel = ViewModel;
        this.Authorization = Authorization;
    }
    /**
     * This releases the fragment reference used by the row handlers, which call into
     * FragmentContainer whenever they fire.
     */
    public void ClearReferences() {
        this.FragmentContainer = null;
    }
    public void UpdateSignals(List<Signal> Signals) {
        this.Signals = Signals;
    }

    @Override
    public boolean isEnabled(int position) {
        // disabilitare la selezione della riga ma non del controllo dentro la riga
        return false;
    }

    @Override
    public int getCount() {
        return Signals.size();
    }

    @Override
    public Signal getItem(int position) {
        return Signals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // signal itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Signal signal = getItem(position);
        // A recycled row is reused when one is given; every control below is reset on each bind so
        // nothing carries over from the previous signal.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.strategy_signal_layout, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.strategySignalNameTextView);
        final SwitchMaterial switchMaterial = convertView.findViewById(R.id.strategySignalEnabledSwitch);
        ImageView simulationImageView = convertView.findViewById(R.id.strategySignalSimulationImageView);
        ImageView realImageView = convertView.findViewById(R.id.strategySignalRealImageView);
        ImageView onlyNotificationImageView = convertView.findViewById(R.id.strategySignalOnlyNotificationImageView);

        textView.setText(signal.Signal);
        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not fire the previous signal's handler and send a spurious request.
        switchMaterial.setOnCheckedChangeListener(null);
        switchMaterial.setChecked(signal.IsEnabled);
        // Handlers lock the switch while a request is pending, so each bind unlocks it again.
        switchMaterial.setEnabled(true);
        // Exactly one icon shows, and OnlyNotification takes precedence: IsSimulated true with
        // OnlyNotification true shows only the notification icon, and both false shows only the
        // real icon.
        simulationImageView.setVisibility(signal.IsSimulated == true && signal.OnlyNotification == false ? View.VISIBLE : View.GONE);
        realImageView.setVisibility(signal.IsSimulated == false && signal.OnlyNotification == false ? View.VISIBLE : View.GONE);
        onlyNotificationImageView.setVisibility(signal.OnlyNotification == true ? View.VISIBLE : View.GONE);

        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                      @Override
                                                      public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
                                                          switchMaterial.setEnabled(false);
                                                          // This sends only a new enabled flag and keeps the
                                                          // signal's current mode; the mode handler below
                                                          // passes true and a status label instead.
                                                          FragmentContainer.SetEnabledSignal(signal.Signal, enabled, signal.IsSimulated, signal.OnlyNotification, false, null);
                                                      }
                                                  }
        );
        LinearLayout simulationLayout = convertView.findViewById(R.id.strategySignalSimulationLinearLayout);

        simulationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed border stays until the row is bound again, when the normal border is
                // restored.
                simulationLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                switchMaterial.setEnabled(false);
                boolean IsSimulated, OnlyNotification;
                String newStatus;

                // The mode cycle works like this: simulated with notification only goes to
                // executed, with both flags false. Simulated alone goes to notification only, with
                // both flags true. Executed goes to simulated when the user holds SIMULA
                // authorization, and otherwise goes straight to notification only.
                if (signal.IsSimulated == true) {
                    // status attuale SIMULATO
                    if (signal.OnlyNotification == true) {
                        // nuovo status ESEGUITO
                        newStatus = "ESEGUITO";
                        IsSimulated = false;
                        OnlyNotification = false;
                    }
                    else {
                        // nuovo status SOLO NOTIFICATO
                        newStatus = "SOLO NOTIFICATO";
                        IsSimulated = true;
                        OnlyNotification = true;
                    }
                }
                else {
                    // status attuale ESEGUITO
                    // nuovo status SIMULATO o SOLO NOTIFICATO
                    if (MainActivity.IsAuthorized("SIMULA") == true) {
                        newStatus = "SIMULATO";
                        IsSimulated = true;
                        OnlyNotification = false;
                    }
                    else {
                        // nuovo status SOLO NOTIFICATO
                        newStatus = "SOLO NOTIFICATO";
                        IsSimulated = true;
                        OnlyNotification = true;
                    }

                }
                // The enabled flag is passed unchanged; only the mode flags and the status label
                // differ from the current signal.
                FragmentContainer.SetEnabledSignal(signal.Signal, signal.IsEnabled, IsSimulated, OnlyNotification, true, newStatus);
            }
        });
        // The border is reset on every bind, so a row left in the pressed style after a tap
        // returns to normal when it is redrawn.
        simulationLayout.setBackgroundResource(R.drawable.cross_summary_link_border);

        return convertView;
    }
}
