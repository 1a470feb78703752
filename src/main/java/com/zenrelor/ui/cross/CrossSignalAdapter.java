/*
 * Builds one row per Signal of a cross: name, an enable switch, and a status area showing one of
 * three modes, real, simulated or only-notification, that can be tapped to change mode. User
 * changes are sent to CrossAdapter.SetEnabledSignal on the container passed in, and the row
 * disables its own switch until it is bound again. The parent flags IsParentEnabled,
 * IsParentSimulated and IsParentOnlyNotification override the signal's own. Binding a row also
 * clears the CrossViewModel's in-progress marker when it names this row's symbol, so the shared
 * view model and this adapter must agree on the symbol string.
 */
package com.zenrelor.ui.cross;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.UserAuthorization;

import java.util.List;

public class CrossSignalAdapter extends ArrayAdapter<Signal> {
    List<Signal> Signals;
    boolean CrossSimulated;
    boolean CrossEnabled;
    public String Symbol;

    UserAuthorization Authorization;
    /**
     * Shared state read and cleared at the end of getView.
     */
    CrossViewModel ContextCrossViewModel;
    /**
     * Receives every user change; this adapter never edits a Signal itself.
     */
    CrossAdapter AdapterContainer;

    public CrossSignalAdapter(Context context, String symbol, List<Signal> signals, boolean crossSimulated, boolean crossEnabled, CrossAdapter adapterContainer, CrossViewModel cvm, UserAuthorization authorization) {
        super(context, 0, signals);
        this.Symbol = symbol;
        this.Signals = signals;
        this.CrossSimulated = crossSimulated;
        this.CrossEnabled = crossEnabled;
        this.ContextCrossViewModel = cvm;
        this.AdapterContainer = adapterContainer;
        this.Authorization = authorization;
    }

    /**
     * Replaces the list and both flags without triggering a redraw.
     */
    public void UpdateSignals( List<Signal> signals, boolean crossSimulated, boolean crossEnabled){
        Signals = signals;
        CrossSimulated = crossSimulated;
        CrossEnabled = crossEnabled;
    }

    @Override
    public int getCount() {
        return Signals.size();
    }

    @Override
    public Signal getItem (int i) {
        return Signals.get(i);
    }

    @Override
    public long getItemId(int i){
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list view does not treat rows as clickable items;
        // interaction happens only through the switch and the status area.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Signal signal = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cross_signal_layout, parent, false);
        }
        else {
            TextView identifier = convertView.findViewById(R.id.crossSignalSymbolTextView);
            // A recycled row is kept only if its symbol text equals this signal's symbol;
            // otherwise a new row is inflated instead of reusing it.
            if (!identifier.getText().equals(signal.Symbol))
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cross_signal_layout, parent, false);
        }

        TextView symbolTextView = convertView.findViewById(R.id.crossSignalSymbolTextView);
        symbolTextView.setText(signal.Symbol);
        TextView name = convertView.findViewById(R.id.crossSignalNameTextView);
        SwitchMaterial enabled = convertView.findViewById(R.id.crossSignalEnabledSwitch);
        ImageView simulation =convertView.findViewById(R.id.crossSignalSimulationImageView);
        ImageView real =convertView.findViewById(R.id.crossSignalRealImageView);
        ImageView onlyNotification = convertView.findViewById(R.id.crossSignalOnlyNotificationImageView);
        LinearLayout simulationLinearLayout = convertView.findViewById(R.id.crossSignalSimulationLinearLayout);

        name.setText(signal.Signal);

        //Signal enabled
        enabled.setOnCheckedChangeListener(null);
        if (signal.IsParentEnabled){
            // The checked-change listener was removed just above, so this programmatic setChecked
            // cannot fire a listener left on a recycled row by another signal.
            enabled.setChecked(signal.IsEnabled);
            enabled.setEnabled(true);

            // A one-element array is used because the anonymous listeners below need an
            // effectively final variable whose contents they can still change.
            final boolean[] userTouchedChange = {false};

            enabled.setOnTouchListener(null);
            enabled.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userTouchedChange[0] = true;
                    // Returning false lets the switch still handle the touch and toggle; the touch
                    // only marks the next change as user-made.
                    return false;
                }
            });

            enabled.setOnCheckedChangeListener(null);
            enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes made by code, such as setChecked during binding, leave the flag
                    // false and are ignored; only a touched change is sent on.
                    if (userTouchedChange[0]) {
                        enabled.setEnabled(false); // block user

                        // Sends the new checked state while keeping the current IsSimulated and
                        // OnlyNotification values, with false and null as the last two arguments,
                        // unlike the status-area tap, which passes true and a state string.
                        AdapterContainer.SetEnabledSignal(signal.Symbol, signal.Signal, isChecked, signal.IsSimulated, signal.OnlyNotification, false, null);

                        // Reset so that a later programmatic change is not taken for a user
                        // change.
                        userTouchedChange[0] = false;
                    }
                }
            });
            enabled.setEnabled(true);
        }
        else {
            // With the parent disabled the switch shows off and cannot be used, whatever IsEnabled
            // holds.
            enabled.setChecked(false);
            enabled.setEnabled(false);
        }

        // Read after the switch is set, so the name colour follows the displayed state, including
        // the forced off state when the parent is disabled.
        if (enabled.isChecked())
            name.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        else
            name.setTextColor(ContextCompat.getColor(getContext(),R.color.text_disabled_color));


        //Clear status imageviews
        simulation.setVisibility(View.GONE);
        // All three icons are hidden first because a recycled row may show any of them; the
        // branches below make one visible.
        real.setVisibility(View.GONE);
        onlyNotification.setVisibility(View.GONE);

        //Activation toggle
        if (signal.IsParentSimulated){
            // When the parent is simulated the area is shown with a plain border and its click
            // listener removed, so the mode follows the parent and cannot be changed here.
            simulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);
            simulationLinearLayout.setOnClickListener(null);
            if (signal.IsParentOnlyNotification){
                onlyNotification.setVisibility(View.VISIBLE);
            }
            else
                simulation.setVisibility(View.VISIBLE);
        }
        else {
            //Original simulation status of cross signal
            if (signal.IsSimulated && signal.OnlyNotification) {
                // The three conditions cover all cases without overlap, so exactly one icon ends
                // up visible, matching the table in the click handler.
                onlyNotification.setVisibility(View.VISIBLE);
            }
            if (signal.IsSimulated && !signal.OnlyNotification) {
                simulation.setVisibility(View.VISIBLE);
            }
            if (!signal.IsSimulated) {
                real.setVisibility(View.VISIBLE);
            }
            simulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border);
            simulationLinearLayout.setOnClickListener(null); //clear
            // Each tap moves one step: SOLO NOTIFICA goes to REALE, SIMULATO goes to SOLO
            // NOTIFICA, and REALE goes to SIMULATO if "SIMULA" is authorized, otherwise to SOLO
            // NOTIFICA. For example, IsSimulated true and OnlyNotification false give sim true,
            // onlyNotif true and fromState "SOLO NOTIFICATO".
            simulationLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                /*
                REALE                  : simulated = false ; only notification = false
                SIMULATO               : simulated = true  ; only notification = false
                SOLO NOTIFICA (reale)  : simulated = true  ; only notification = true
                */
                    simulationLinearLayout.setBackgroundResource(R.drawable.cross_summary_link_border_touching);
                    // The touching background and the disabled switch remain until the row is
                    // bound again, since binding resets both.
                    enabled.setEnabled(false); //block user

                    // These defaults are the REALE target used by the SOLO NOTIFICA branch, which
                    // sets only fromState.
                    boolean sim = false, onlyNotif = false;
                    String fromState = null;
                    if (signal.IsSimulated) {
                        if (signal.OnlyNotification) {
                            // SOLO NOTIFICA --> REALE
                            // SOLO NOTIFICA sim=true : onlyNotif=true --> REALE sim=false : onlyNotif=false
                            fromState = "ESEGUITO";
                        }
                        else {
                            // SIMULATO --> SOLO NOTIFICA
                            // SIMULATO sim=true : onlyNotif=false --> SOLO NOTIFICA sim=true : onlyNotif=true
                            fromState = "SOLO NOTIFICATO";
                            sim = true;
                            onlyNotif = true;
                        }
                    }
                    else {
                        // REALE --> SIMULATO
                        if (MainActivity.IsAuthorized("SIMULA")) {
                            // REALE sim=false : onlyNotif=false --> SIMULATO sim=true : onlyNotif=false
                            fromState = "SIMULATO";
                            sim = true;
                            onlyNotif = false;
                        } else {
                            // REALE --> SOLO NOTIFICA
                            // REALE sim=false : onlyNotif=false --> SOLO NOTIFICA sim=true : onlyNotif=true
                            fromState = "SOLO NOTIFICATO";
                            sim = true;
                            onlyNotif = true;
                        }
                    }

                    // IsEnabled is passed unchanged, so a mode change never switches the signal on
                    // or off.
                    AdapterContainer.SetEnabledSignal(signal.Symbol, signal.Signal, signal.IsEnabled, sim, onlyNotif, true, fromState );
                }
            });
        }

        //Visibility
        if (enabled.isChecked())
            simulationLinearLayout.setVisibility(View.VISIBLE);
        else
            simulationLinearLayout.setVisibility(View.GONE);

        //Reload set if last change is this cross
        if (this.ContextCrossViewModel.CurrentChangeInProgress != null &&
                this.ContextCrossViewModel.CurrentChangeInProgress.Type == CrossViewModel.ChangeInProgressType.Signal &&
                this.ContextCrossViewModel.CurrentChangeInProgress.Cross.equals(signal.Symbol)){
            // Binding any row of the matching symbol clears the marker and SwitchInProgress, so
            // the first such row drawn after the change ends the in-progress state; Cross must be
            // non-null for this check.
            this.ContextCrossViewModel.CurrentChangeInProgress = null;
            this.ContextCrossViewModel.SwitchInProgress = false;
        }
        return convertView;
    }
}
