/*
 * Binds a list of Macro entries to expandable rows. Each row shows the name, an HTML description,
 * the time, an importance colour bar and a country flag; entries of type "1" also show actual,
 * previous and forecast values. For users with the matching authorizations, getView wires two seek
 * bars and a minutes picker whose changes go to MacroViewModel, plus a link that opens a graph
 * through MacroFragment. One main-thread Handler serves every row, and each pending runnable is
 * keyed by the row view, the picker or the graph link, so each can be cancelled on its own. Before
 * each send the fragment's progress bar is shown and the controls are disabled until getView binds
 * the row again.
 */
package com.zenrelor.ui.macro;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/**
 * Rows are not selectable as list items, because isEnabled returns false; every interaction goes
 * through listeners set on child views in getView.
 */
public class MacroAdapter extends ArrayAdapter<Macro> {
    /**
     * Serves the expand/collapse restyle, the picker's delayed send and the graph link's border
     * reset. Each post uses its own token object, so removeCallbacksAndMessages with that token
     * leaves the others queued.
     */
    private Handler handlerMacroAdapter = new Handler(Looper.getMainLooper());

    /**
     * getCount and getItem read this field rather than the list handed to the superclass, so after
     * UpdateMacros they follow the new list.
     */
    List<Macro> Macros;
    MacroViewModel ViewModel;
    MacroFragment Fragment;
    UserAuthorization Authorization;
    /**
     * Compared with LocalDate.now() in getView; the next and past section titles can appear only
     * when this date is today.
     */
    LocalDate SelectedDate;

    /**
     * The list goes both to ArrayAdapter and into Macros; the authorization and selected date are
     * kept for use in every bind.
     */
    public MacroAdapter(Context context, List<Macro> macros, MacroViewModel viewModel, MacroFragment fragment, UserAuthorization authorization, LocalDate selectedDate) {
        super(context, 0, macros);
        Macros = macros;
        ViewModel = viewModel;
        Fragment = fragment;
        Authorization = authorization;
        SelectedDate = selectedDate;
    }

    /**
     * A null token drops every pending runnable of every row, so no delayed restyle, send or
     * border reset runs after this call.
     */
    public void ClearReferences(){
        handlerMacroAdapter.removeCallbacksAndMessages(null);
        Fragment = null;
    }

    /**
     * Only swaps the references; rows change once the list view calls getView again.
     */
    public void UpdateMacros(List<Macro> macros, LocalDate selectedDate) {
        Macros = macros;
        SelectedDate = selectedDate;
    }

    @Override
    public int getCount() {
        return Macros.size();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Macro getItem(int position) {
        return Macros.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it is not tied to a particular Macro across list updates.
        return position;
    }

    /**
     * Reads only macro.DetailsVisible, so calling it twice with the same flag gives the same
     * result; ExpandCollapseMacroDetails relies on this to restyle once at once and again after
     * its delay. Expanded shows the details and collapse icon, with the name on the selected
     * border, white text and 10 px side padding. Collapsed shows the expand icon, with the theme
     * text colour and no padding.
     */
    private void SetMacroDetailsVisibilityStyles(View convertView, Macro macro){
        LinearLayout macroDetailsLinearLayout = convertView.findViewById(R.id.macroDetailsLinearLayout);
        ImageView expandImageView = convertView.findViewById(R.id.macroExpandImageView);
        ImageView collapseImageView = convertView.findViewById(R.id.macroCollapseImageView);
        LinearLayout macroExpandCollapseDetails = convertView.findViewById(R.id.macroExpandCollapseDetails);
        macroDetailsLinearLayout.setVisibility(macro.DetailsVisible ? View.VISIBLE : View.GONE);
        expandImageView.setVisibility(macro.DetailsVisible ? View.GONE : View.VISIBLE);
        collapseImageView.setVisibility(macro.DetailsVisible ? View.VISIBLE : View.GONE);
        TextView macroNameTextView = convertView.findViewById(R.id.macroNameTextView);
        if(macro.DetailsVisible) {
            macroNameTextView.setBackgroundResource(R.drawable.selected_border);
            macroNameTextView.setTextColor(Color.WHITE);
            macroNameTextView.setPadding(10, 0, 10, 0);
            int resourceId = R.drawable.macro_expand_collapse_selected_border;
            macroExpandCollapseDetails.setBackgroundResource(resourceId);
        }
        else{
            macroNameTextView.setBackground(null);
            macroNameTextView.setPadding(0,0,0,0);
            macroNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            int resourceId = R.drawable.macro_expand_collapse_border;
            macroExpandCollapseDetails.setBackgroundResource(resourceId);
        }
    }

    /**
     * Toggles from the layout's current visibility rather than from the flag, then stores the
     * result in macro.DetailsVisible so later binds of the same entry keep the state. Example:
     * details GONE, so visible becomes true, the styles switch at once, the show animation starts
     * and a second restyle is scheduled 500 ms later; collapsing uses a delay of 0.
     */
    private void ExpandCollapseMacroDetails(View convertView, Macro macro){
        LinearLayout macroDetailsLinearLayout = convertView.findViewById(R.id.macroDetailsLinearLayout);
        boolean visible = macroDetailsLinearLayout.getVisibility() == View.VISIBLE ? false : true;
        macro.DetailsVisible = visible;
        // Carica l'animazione
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                macro.DetailsVisible ? R.anim.popup_show : R.anim.popup_hide);
        // Imposta la visibilità corretta delle sezioni
        SetMacroDetailsVisibilityStyles(convertView, macro);
        // Imposta il ritardo e l'animazione corretti per il contenuto
        int delay = macro.DetailsVisible ? 500 : 0;
        // Only the show animation is started; on collapse the styles call above has already hidden
        // the layout.
        if (macro.DetailsVisible) {
            macroDetailsLinearLayout.startAnimation(animation);
        }
        // Rimuovi i callback esistenti per evitare sovrapposizioni
        handlerMacroAdapter.removeCallbacksAndMessages(convertView);
        // Uses the row view as token, pairing with the removeCallbacksAndMessages just above, so
        // quick repeated taps leave at most one pending restyle per row view.
        handlerMacroAdapter.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Imposta la visibilità corretta dopo l'animazione
                SetMacroDetailsVisibilityStyles(convertView, macro);
            }
        }, convertView, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Called on every bind, so a recycled row view gets listeners bound to the Macro it now shows
     * rather than the one it showed before.
     */
    private void SetMacroExpandCollapseBehaviour(View convertView, Macro macro){
        // Imposta la visibilità corretta del contenuto
        SetMacroDetailsVisibilityStyles(convertView, macro);
        // Gestione del click per aprire la sezione e impostare l'animazione appropriata
        LinearLayout macroExpandCollapseDetails = convertView.findViewById(R.id.macroExpandCollapseDetails);
        LinearLayout macroItemLinearLayout = convertView.findViewById(R.id.macroItemLinearLayout);
        // The header strip and the whole item layout toggle the same way, so a tap on either
        // expands or collapses the details.
        macroExpandCollapseDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandCollapseMacroDetails(convertView, macro);
            }
        });
        macroItemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandCollapseMacroDetails(convertView, macro);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view recycling: an existing row view is reused and its fields are set again
        // below, so each branch has to reset what another entry may have left on it.
        Macro macro = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.macro_layout, parent, false);
        }

        // Applies the stored DetailsVisible state first, so a reused view does not keep the
        // previous entry's expanded look.
        SetMacroExpandCollapseBehaviour(convertView, macro);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.macroNameTextView);
        nameTextView.setText(macro.Name);

        TextView macroDescriptionTextView = (TextView) convertView.findViewById(R.id.macroDescriptionTextView);
        // A null description clears whatever text the recycled view last showed.
        if(macro.Description != null)
            macroDescriptionTextView.setText(Html.fromHtml(macro.Description, Html.FROM_HTML_MODE_LEGACY));
        else
            macroDescriptionTextView.setText("");

        TextView timeLocalTextView = (TextView) convertView.findViewById(R.id.macroTimeTextView);
        timeLocalTextView.setText(macro.TimeLocal);

        LinearLayout macroActualValueLinearLayout = (LinearLayout) convertView.findViewById(R.id.macroActualValueLinearLayout);
        LinearLayout macroPrevValueLinearLayout = (LinearLayout) convertView.findViewById(R.id.macroPrevValueLinearLayout);
        LinearLayout macroForecastValueLinearLayout = (LinearLayout) convertView.findViewById(R.id.macroForecastValueLinearLayout);
        // Only type "1" entries show numeric values; for other types the three value rows are
        // hidden and their text is left untouched.
        int visibility = macro.Type.equals("1") ? View.VISIBLE : View.GONE;
        macroActualValueLinearLayout.setVisibility(visibility);
        macroPrevValueLinearLayout.setVisibility(visibility);
        macroForecastValueLinearLayout.setVisibility(visibility);

        if(macro.Type.equals("1")){
            // Each value shows "-" when null; the unit follows after a space only when the value
            // exists and the unit is not empty. Example: ActualValue 2.5 with unit "%" gives "2.5
            // %", while a null PrevValue gives "-" with no unit.
            String actualValue = macro.ActualValue == null ? "-" : macro.ActualValue.toString();
            String unitOfMeasure = (macro.ActualValue == null || macro.UnitOfMeasure.equals("")) ? "" : " " + macro.UnitOfMeasure;
            actualValue += unitOfMeasure;
            TextView macroActualValueTextView = (TextView) convertView.findViewById(R.id.macroActualValueTextView);
            macroActualValueTextView.setText(actualValue);

            String prevValue = macro.PrevValue == null ? "-" : macro.PrevValue.toString();
            unitOfMeasure = (macro.PrevValue == null || macro.UnitOfMeasure.equals("")) ? "" : " " + macro.UnitOfMeasure;
            prevValue += unitOfMeasure;
            TextView macroPrevValueTextView = (TextView) convertView.findViewById(R.id.macroPrevValueTextView);
            macroPrevValueTextView.setText(prevValue);

            String forecastValue = macro.ForecastValue == null ? "-" : macro.ForecastValue.toString();
            unitOfMeasure = (macro.ForecastValue == null || macro.UnitOfMeasure.equals("")) ? "" : " " + macro.UnitOfMeasure;
            forecastValue += unitOfMeasure;
            TextView macroForecastValueTextView = (TextView) convertView.findViewById(R.id.macroForecastValueTextView);
            macroForecastValueTextView.setText(forecastValue);
        }

        View importanceLine = convertView.findViewById(R.id.macroImportanceLine);
        // Imposta il colore in base al livello di importanza
        int resourceId = (macro.Importance == 2) ?
                Color.rgb(255, 165, 0) : // Arancione (scuro)
                Color.RED;
        // Importance 2 gives orange and 3 gives red; any other value also ends up red, since
        // resourceId is red for every value except 2. Example: Importance 1 yields RED.
        int color = (macro.Importance == 3) ? Color.RED : resourceId; // Rosso o Arancione (scuro)
        importanceLine.setBackgroundColor(color);

        // Mostra o nasconde le sezioni dei vincoli prima e dopo la macro in base alla macro e alle autorizzazioni
        LinearLayout signalClosedBeforeMacroLinearLayout = (LinearLayout) convertView.findViewById(R.id.signalClosedBeforeMacroLinearLayout);
        LinearLayout signalClosedAfterMacroLinearLayout = (LinearLayout) convertView.findViewById(R.id.signalClosedAfterMacroLinearLayout);
        ImageView macroNotificationImageView = (ImageView) convertView.findViewById(R.id.macroNotificationImageView);
        NumberPicker notificationMinutesNumberPicker = (NumberPicker) convertView.findViewById(R.id.macroNotificationMinutes);
        SeekBar signalClosedBeforeMacroSeekBar = (SeekBar) convertView.findViewById(R.id.signalClosedBeforeMacroSeekBar);
        // Clears listeners that a previous bind left on the picker and the bell icon, so a
        // recycled view cannot send a change for another entry when the branches below set no new
        // ones.
        notificationMinutesNumberPicker.setOnValueChangedListener(null);
        macroNotificationImageView.setOnClickListener(null);
        // The before section needs both the entry flag and the MACROCONSTRAINTS authorization.
        // Progress is loaded from BeforeMacroClosureType, and the bar is enabled here again,
        // undoing the disable applied when a previous change was sent.
        if (macro.ShowBeforeConstraint && MainActivity.IsAuthorized("MACROCONSTRAINTS")){
            signalClosedBeforeMacroLinearLayout.setVisibility(View.VISIBLE);
            signalClosedBeforeMacroSeekBar.setProgress(macro.BeforeMacroClosureType);
            signalClosedBeforeMacroSeekBar.setEnabled(true);
            // Ottieni la descrizione per il valore iniziale del SeekBar
            String description = GetBeforeMacroLabel(macro.BeforeMacroClosureType);
            TextView signalClosedBeforeMacroTextView = (TextView) convertView.findViewById(R.id.signalClosedBeforeMacroTextView);
            signalClosedBeforeMacroTextView.setText(description);
            // Green for 0 and red for any other closure type, the same rule the listener applies
            // while dragging.
            signalClosedBeforeMacroTextView.setTextColor(macro.BeforeMacroClosureType.equals(0) ? Color.rgb(3, 165, 79) : Color.RED);
            // Imposta il comportamento del SeekBar
            signalClosedBeforeMacroSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ottieni la descrizione per il nuovo valore
                    String description = GetBeforeMacroLabel(progress);
                    // Runs on every progress change, so label and colour follow the bar while
                    // dragging; nothing is sent until the touch ends.
                    signalClosedBeforeMacroTextView.setText(description);
                    signalClosedBeforeMacroTextView.setTextColor(progress == 0 ? Color.rgb(3, 165, 79) : Color.RED);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Minutes are sent only for a positive closure type, and at 0 the request
                    // carries null. The bar and picker then stay disabled until getView binds the
                    // row again.
                    Integer notificationMinutes = seekBar.getProgress() > 0 ? GetBeforeMacroNotificationMinutes(notificationMinutesNumberPicker) : null;
                    // Mostra l'Indeterminate ProgressBar
                    Fragment.SetProgressBar();
                    // Invia la modifica al ViewModel
                    ViewModel.SetBeforeMacroClosureType(Authorization, macro.CalendarCountryEventValueId, seekBar.getProgress(), notificationMinutes, false, HttpUtils.RetryCount, 0);
                    // Disabilita il SeekBar temporaneamente
                    seekBar.setEnabled(false);
                    // Disabilita il Number Picker temporaneamente
                    notificationMinutesNumberPicker.setEnabled(false);
                }
            });
            // Configura il NumberPicker
            if(signalClosedBeforeMacroSeekBar.getProgress() > 0){
                // The picker is configured only when the bar just loaded from the entry is above
                // 0. Indexes 0 to 7 match these labels, and GetBeforeMacroNotificationMinutes
                // turns index 7, the "---" entry, into null.
                String[] values = new String[]{ "ORARIO", "5 MIN", "10 MIN", "15 MIN", "30 MIN", "45 MIN", "60 MIN", "---" };
                notificationMinutesNumberPicker.setMinValue(0);
                notificationMinutesNumberPicker.setMaxValue(7);
                notificationMinutesNumberPicker.setDisplayedValues(values);
                // Converti 12dp in pixel
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // NumberPicker.setTextSize exists only from API 29 and takes pixels, so 12 dp
                    // is converted with the fragment's display metrics; older versions skip the
                    // call.
                    int valueInPixels = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12,
                            Fragment.getResources().getDisplayMetrics()
                    );
                    notificationMinutesNumberPicker.setTextSize(valueInPixels);
                }
                // Converts the stored minutes into a picker index; for example, 30 minutes gives
                // index 4, and null or an unlisted value gives 7.
                Integer notificationMinutes = GetBeforeMacroNotificationMinutesSelectedValue(macro);
                notificationMinutesNumberPicker.setValue(notificationMinutes);
                // Imposta un OnScrollListener per rilevare quando lo scorrimento si ferma
                notificationMinutesNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
                    @Override
                    public void onScrollStateChange(NumberPicker view, int scrollState) {
                        // The send waits until scrolling stops, then 500 ms more. Each new idle
                        // state cancels this picker's previous pending send. Only this path passes
                        // true as the fifth argument.
                        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The runnable reads the bar and picker when it runs, so the values
                            // sent are those 500 ms after scrolling stopped, not those at posting
                            // time.
                            handlerMacroAdapter.removeCallbacksAndMessages(notificationMinutesNumberPicker);
                            handlerMacroAdapter.postAtTime(() -> {
                                Integer notificationMinutes = signalClosedBeforeMacroSeekBar.getProgress() > 0 ? GetBeforeMacroNotificationMinutes(notificationMinutesNumberPicker) : null;
                                // Mostra l'Indeterminate ProgressBar
                                Fragment.SetProgressBar();
                                // Invia la modifica al ViewModel
                                ViewModel.SetBeforeMacroClosureType(Authorization, macro.CalendarCountryEventValueId, signalClosedBeforeMacroSeekBar.getProgress(), notificationMinutes, true, HttpUtils.RetryCount, 0);
                                // Disabilita il SeekBar temporaneamente
                                signalClosedBeforeMacroSeekBar.setEnabled(false);
                                // Disabilita il Number Picker temporaneamente
                                notificationMinutesNumberPicker.setEnabled(false);
                            }, notificationMinutesNumberPicker, SystemClock.uptimeMillis() + 500);
                        }
                    }
                });
                // Re-enabled on each bind because a previous send left it disabled.
                notificationMinutesNumberPicker.setEnabled(true);
                notificationMinutesNumberPicker.setVisibility(View.VISIBLE);
                // The bell shows the disabled icon when the picker sits on index 7 and the red
                // icon otherwise.
                macroNotificationImageView.setImageResource(notificationMinutesNumberPicker.getValue() == 7 ? R.drawable.toolbarnotification_disabled : R.drawable.toolbarnotification_red);
                macroNotificationImageView.setVisibility(View.VISIBLE);
                // Toggles based on the index captured at bind time: an index below 7 sends null
                // minutes, and index 7 sends Authorization.BeforeMacroNotificationMinutes.
                // Example: an entry bound at index 4 (30 min) sends null when clicked, and one
                // bound at index 7 sends the Authorization value.
                macroNotificationImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mostra l'Indeterminate ProgressBar
                        Fragment.SetProgressBar();
                        // Invia la modifica al ViewModel
                        ViewModel.SetBeforeMacroClosureType(Authorization, macro.CalendarCountryEventValueId, signalClosedBeforeMacroSeekBar.getProgress(), notificationMinutes < 7 ? null : Authorization.BeforeMacroNotificationMinutes, false, HttpUtils.RetryCount, 0);
                        // Disabilita il SeekBar temporaneamente
                        signalClosedBeforeMacroSeekBar.setEnabled(false);
                        // Disabilita il Number Picker temporaneamente
                        notificationMinutesNumberPicker.setEnabled(false);
                    }
                });
            }
            else {
                // With closure type 0 the picker is hidden and disabled. If the user then drags
                // the bar above 0, onStopTrackingTouch finds the picker hidden and sends
                // Authorization.BeforeMacroNotificationMinutes.
                macroNotificationImageView.setVisibility(View.GONE);
                notificationMinutesNumberPicker.setEnabled(false);
                notificationMinutesNumberPicker.setVisibility(View.GONE);
            }
        }
        else {
            macroNotificationImageView.setVisibility(View.GONE);
            notificationMinutesNumberPicker.setVisibility(View.GONE);
            signalClosedBeforeMacroLinearLayout.setVisibility(View.GONE);
        }

        // The after section follows the same pattern without a picker: same authorization,
        // progress from AfterMacroClosureType, green for 0 and red otherwise.
        if (macro.ShowAfterConstraint && MainActivity.IsAuthorized("MACROCONSTRAINTS")){
            signalClosedAfterMacroLinearLayout.setVisibility(View.VISIBLE);
            SeekBar signalClosedAfterMacroSeekBar = (SeekBar) convertView.findViewById(R.id.signalClosedAfterMacroSeekBar);
            signalClosedAfterMacroSeekBar.setProgress(macro.AfterMacroClosureType);
            signalClosedAfterMacroSeekBar.setEnabled(true);
            // Ottieni la descrizione per il valore iniziale del SeekBar
            String description = GetAfterMacroLabel(macro.AfterMacroClosureType);
            TextView signalClosedAfterMacroTextView = (TextView) convertView.findViewById(R.id.signalClosedAfterMacroTextView);
            signalClosedAfterMacroTextView.setText(description);
            signalClosedAfterMacroTextView.setTextColor(macro.AfterMacroClosureType.equals(0) ? Color.rgb(3, 165, 79) : Color.RED);
            // Imposta il comportamento del SeekBar
            signalClosedAfterMacroSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ottieni la descrizione per il nuovo valore
                    String description = GetAfterMacroLabel(progress);
                    signalClosedAfterMacroTextView.setText(description);
                    signalClosedAfterMacroTextView.setTextColor(progress == 0 ? Color.rgb(3, 165, 79) : Color.RED);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Mostra l'Indeterminate ProgressBar
                    Fragment.SetProgressBar();
                    // Invia la modifica al ViewModel
                    ViewModel.SetAfterMacroClosureType(Authorization, macro.CalendarCountryEventValueId, seekBar.getProgress(), HttpUtils.RetryCount, 0);
                    // Disabilita il SeekBar temporaneamente
                    seekBar.setEnabled(false);
                }
            });
        }
        else
            signalClosedAfterMacroLinearLayout.setVisibility(View.GONE);

        LinearLayout macroNextMacroNewsTitle = (LinearLayout) convertView.findViewById(R.id.macroNextMacroNewsTitle);
        // Both titles need the selected date to be today; the IsFirstOf flags pick which entry
        // carries each title.
        macroNextMacroNewsTitle.setVisibility(macro.IsFirstOfNextMacros && SelectedDate.equals(LocalDate.now()) ? View.VISIBLE : View.GONE);
        LinearLayout macroPastMacroNewsTitle = (LinearLayout) convertView.findViewById(R.id.macroPastMacroNewsTitle);
        macroPastMacroNewsTitle.setVisibility(macro.IsFirstOfPastMacros && SelectedDate.equals(LocalDate.now()) ? View.VISIBLE : View.GONE);

        ImageView macroCountryFlagImage = (ImageView) convertView.findViewById(R.id.macroCountryFlagImage);
        // Twelve country codes map to a flag; any other code hides the image, so a recycled view
        // does not keep an earlier flag.
        switch (macro.CalendarCountryCode){
            case "US":
                macroCountryFlagImage.setImageResource(R.drawable.flag_us);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "GB":
                macroCountryFlagImage.setImageResource(R.drawable.flag_gb);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "EU":
                macroCountryFlagImage.setImageResource(R.drawable.flag_eu);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "DE":
                macroCountryFlagImage.setImageResource(R.drawable.flag_de);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "JP":
                macroCountryFlagImage.setImageResource(R.drawable.flag_jp);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "FR":
                macroCountryFlagImage.setImageResource(R.drawable.flag_fr);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "IT":
                macroCountryFlagImage.setImageResource(R.drawable.flag_it);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "CH":
                macroCountryFlagImage.setImageResource(R.drawable.flag_ch);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "AU":
                macroCountryFlagImage.setImageResource(R.drawable.flag_au);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "NZ":
                macroCountryFlagImage.setImageResource(R.drawable.flag_nz);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "CA":
                macroCountryFlagImage.setImageResource(R.drawable.flag_ca);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            case "ES":
                macroCountryFlagImage.setImageResource(R.drawable.flag_es);
                macroCountryFlagImage.setVisibility(View.VISIBLE);
                break;
            default:
                macroCountryFlagImage.setVisibility(View.GONE);
                break;
        }

        LinearLayout macroOpenGraph = (LinearLayout) convertView.findViewById(R.id.macroOpenGraphLinearLayout);
        // Visible only for type "1" entries with MACROGRAPH authorization; the listener below is
        // set or cleared only while that authorization holds.
        macroOpenGraph.setVisibility(macro.Type.equals("1") && MainActivity.IsAuthorized("MACROGRAPH") ? View.VISIBLE : View.GONE);
        if(MainActivity.IsAuthorized("MACROGRAPH")) {
            if (macro.Type.equals("1")) {
                macroOpenGraph.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pressed border is reset after 100 ms through the shared handler.
                        // Clearing it first cancels only this link's pending reset.
                        macroOpenGraph.setBackgroundResource(R.drawable.macro_summary_link_border_touching);
                        handlerMacroAdapter.removeCallbacksAndMessages(macroOpenGraph);
                        handlerMacroAdapter.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                macroOpenGraph.setBackgroundResource(R.drawable.macro_summary_link_border);
                            }
                        }, macroOpenGraph, SystemClock.uptimeMillis() + 100);
                        // FullTimeUtc is read as fixed-width digits yyyyMMddHHmmss: characters 0-4
                        // are the year, 4-6 the month, 6-8 the day, 8-10 the hour, 10-12 the
                        // minute and 12 to the end the seconds. The month has 1 subtracted because
                        // Calendar months start at 0, so "03" becomes index 2.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(
                                Integer.parseInt(macro.FullTimeUtc.substring(0, 4)),
                                Integer.parseInt(macro.FullTimeUtc.substring(4, 6)) - 1,
                                Integer.parseInt(macro.FullTimeUtc.substring(6, 8)),
                                Integer.parseInt(macro.FullTimeUtc.substring(8, 10)),
                                Integer.parseInt(macro.FullTimeUtc.substring(10, 12)),
                                Integer.parseInt(macro.FullTimeUtc.substring(12)));
                        Fragment.OpenMacroGraph(macro.CalendarCountryEventId, macro.CalendarCountryEventValueId, macro.UnitOfMeasure, macro.CalendarCountryCode, macro.Name, calendar.getTime());
                    }
                });
            } else
                macroOpenGraph.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Inverse of GetBeforeMacroNotificationMinutes: stored minutes 0, 5, 10, 15, 30, 45 and 60
     * become picker indexes 0 to 6. Null or any other value keeps the default 7, the "---" entry.
     */
    private Integer GetBeforeMacroNotificationMinutesSelectedValue(Macro macro){
        Integer notificationMinutes = 7;
        if(macro.NotificationMinutes != null){
            switch (macro.NotificationMinutes){
                case 0:
                    notificationMinutes = 0;
                    break;
                case 5:
                    notificationMinutes = 1;
                    break;
                case 10:
                    notificationMinutes = 2;
                    break;
                case 15:
                    notificationMinutes = 3;
                    break;
                case 30:
                    notificationMinutes = 4;
                    break;
                case 45:
                    notificationMinutes = 5;
                    break;
                case 60:
                    notificationMinutes = 6;
                    break;
            }
        }
        return notificationMinutes;
    }

    /**
     * When the picker is visible, index 0 to 6 becomes 0, 5, 10, 15, 30, 45 or 60 minutes, and
     * index 7 yields null. When the picker is hidden, the Authorization value is returned instead.
     * Example: index 2 gives 10.
     */
    private Integer GetBeforeMacroNotificationMinutes(NumberPicker numberPicker){
        Integer notificationMinutes = null;
        if(numberPicker.getVisibility() == View.VISIBLE){
            switch (numberPicker.getValue()){
                case 0:
                    notificationMinutes = 0;
                    break;
                case 1:
                    notificationMinutes = 5;
                    break;
                case 2:
                    notificationMinutes = 10;
                    break;
                case 3:
                    notificationMinutes = 15;
                    break;
                case 4:
                    notificationMinutes = 30;
                    break;
                case 5:
                    notificationMinutes = 45;
                    break;
                case 6:
                    notificationMinutes = 60;
                    break;
            }
        }
        else
            notificationMinutes = Authorization.BeforeMacroNotificationMinutes;
        return notificationMinutes;
    }

    /**
     * Receives both the entry's stored type and the bar's live progress; types 0 to 5 have labels,
     * and any other value gives an empty string.
     */
    private String GetBeforeMacroLabel(Integer beforeMacroClosureType){
        switch (beforeMacroClosureType){
            case 0: return "NESSUNA NOTIFICA PRIMA DELLA MACRO";
            case 1: return "MACRO IN EVIDENZA";
            case 2: return "SEGNALI CHIUSI 1 ORA PRIMA DELLA MACRO";
            case 3: return "SEGNALI CHIUSI 2 ORE PRIMA DELLA MACRO";
            case 4: return "SEGNALI CHIUSI 3 ORE PRIMA DELLA MACRO";
            case 5: return "SEGNALI CHIUSI 4 ORE PRIMA DELLA MACRO";
        }
        return "";
    }

    /**
     * After-closure types 0 to 4 have labels; any other value gives an empty string.
     */
    private String GetAfterMacroLabel(Integer afterMacroClosureType){
        switch (afterMacroClosureType){
            case 0: return "SEGNALI APERTI DOPO DELLA MACRO";
            case 1: return "SEGNALI CHIUSI PER 1 ORA DOPO LA MACRO";
            case 2: return "SEGNALI CHIUSI PER 2 ORE DOPO LA MACRO";
            case 3: return "SEGNALI CHIUSI PER 3 ORE DOPO LA MACRO";
            case 4: return "SEGNALI CHIUSI PER 4 ORE DOPO LA MACRO";
        }
        return "";
    }

}
