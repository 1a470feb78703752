/*
 * Binds a list of trading time ranges to rows that each edit one range with a two-thumb slider,
 * four step arrows and save and delete buttons. Slider values are minutes since midnight UTC,
 * parsed from the range's HHmm UTC strings, and each user change writes the range's local and UTC
 * strings back and marks it changed. SetSliderValues renders the same slider values as local HH:mm
 * text, while SetSaveDeleteVisibility shows the save button only for changed ranges. Save and
 * delete are posted to a main-thread handler keyed by the range, and each waits in 100 ms retries
 * while the view model reports another save, undo or delete in progress.
 */
package com.zenrelor.ui.strategy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;

import com.google.android.material.slider.RangeSlider;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read from its own TradingTimeRanges field rather than the list kept by ArrayAdapter, so
 * getCount, getItem and replacement via UpdateTradingTimeRanges all go through that field.
 */
public class TradingTimeRangeAdapter extends ArrayAdapter<TradingTimeRange> {
    /**
     * Static, so one lock covers the busy check and the save or delete call across every adapter
     * instance, not just this one.
     */
    private static Object SaveSyncLock = new Object();
    /**
     * Runs posted save, delete and colour-reset work on the main thread; tokens (the range or a
     * row's text view) let earlier posts be cancelled selectively.
     */
    private Handler handlerTradingTimeRangeAdapter = new Handler(Looper.getMainLooper());
    public List<TradingTimeRange> TradingTimeRanges;
    private StrategyViewModel ViewModel;
    public String Symbol;
    private UserAuthorization Authorization;

    /**
     * The same list is handed to ArrayAdapter and stored in TradingTimeRanges, so both start out
     * pointing at one list object.
     */
    public TradingTimeRangeAdapter(Context context, List<TradingTimeRange> tradingTimeRanges, StrategyViewModel viewModel, String symbol, UserAuthorization authorization) {
        super(context, 0, tradingTimeRanges);
        TradingTimeRanges = tradingTimeRanges;
        ViewModel = viewModel;
        Symbol = symbol;
        Authorization = authorization;
    }

    /**
     * Only swaps the field read by getCount and getItem; the list held by ArrayAdapter is left as
     * it is and no redraw is requested here.
     */
    public void UpdateTradingTimeRanges(List<TradingTimeRange> tradingTimeRanges)
    {
        TradingTimeRanges = tradingTimeRanges;
    }

    @Override
    public int getCount() {
        return TradingTimeRanges.size();
    }

    @Override
    public TradingTimeRange getItem(int position) {
        return TradingTimeRanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when ranges before it are added or removed.
        return position;
    }

    /**
     * Returning false for each position keeps rows from being clickable or selectable as list
     * items; editing happens only through the controls inside a row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View tradingTimeRangeLayout;

        final TradingTimeRange tradingTimeRange = getItem(position);

        // Rows are recycled, so a reused view still carries the listeners and texts of whatever
        // range it showed before; the code below resets them.
        if (convertView == null) {
            tradingTimeRangeLayout = LayoutInflater.from(getContext()).inflate(R.layout.trading_time_range_layout,parent,false);

        }
        else
        {
            tradingTimeRangeLayout = convertView;
        }
        final View rowView = tradingTimeRangeLayout;
        final TextView timeFromTextView = (TextView) tradingTimeRangeLayout.findViewById(R.id.tradingTimeFromTextView);
        final TextView timeToTextView = (TextView) tradingTimeRangeLayout.findViewById(R.id.tradingTimeToTextView);
        final RangeSlider tradingTimeRangeSlider = (RangeSlider) tradingTimeRangeLayout.findViewById(R.id.tradingTimeRangeSlider);
        ImageView incrementFromImageView = (ImageView) tradingTimeRangeLayout.findViewById(R.id.incrementTimeFromImageView);
        ImageView decrementFromImageView = (ImageView) tradingTimeRangeLayout.findViewById(R.id.decrementTimeFromImageView);
        ImageView incrementToImageView = (ImageView) tradingTimeRangeLayout.findViewById(R.id.incrementTimeToImageView);
        ImageView decrementToImageView = (ImageView) tradingTimeRangeLayout.findViewById(R.id.decrementTimeToImageView);
        TextView labelFasciaOraria = (TextView) tradingTimeRangeLayout.findViewById(R.id.labelFasciaOraria);

        tradingTimeRangeSlider.setCustomThumbDrawable(ContextCompat.getDrawable(getContext(), R.drawable.range_slider_thumb));
        labelFasciaOraria.setText("FASCIA ORARIA " + (position+1)); //+1 perché position parte da 0

        List<Float> values = new ArrayList<>();
        // TimeFromUtc is four digits HHmm: for 0930 the first two characters give 9 hours and
        // substring(2) gives 30, so the slider gets 9 * 60 + 30 = 570 minutes.
        Integer hoursFrom = Integer.parseInt(tradingTimeRange.TimeFromUtc.substring(0, 2));
        Integer minutesFrom = Integer.parseInt(tradingTimeRange.TimeFromUtc.substring(2));
        Float totalMinutesFrom = Float.valueOf(hoursFrom * 60 + minutesFrom);

        Integer hoursTo = Integer.parseInt(tradingTimeRange.TimeToUtc.substring(0, 2));
        Integer minutesTo = Integer.parseInt(tradingTimeRange.TimeToUtc.substring(2));
        Float totalMinutesTo = Float.valueOf(hoursTo * 60 + minutesTo);

        // An end time of 0000 means midnight at the end of the day, so it is placed at 1440, the
        // right end of the slider, instead of 0 where it would sit before any start time.
        if(totalMinutesTo == 0)
            totalMinutesTo = 1440f;

        values.add(totalMinutesFrom);
        values.add(totalMinutesTo);
        tradingTimeRangeSlider.setValues(values);
        // Passing false for changeColor just writes the local texts without comparing them against
        // what a recycled row showed before, so nothing turns red on bind.
        SetSliderValues(tradingTimeRangeSlider,timeFromTextView,timeToTextView,false,false);

        tradingTimeRangeSlider.setLabelBehavior(2); //Testo non mostrato nelle tooltip

        tradingTimeRangeSlider.removeCallbacks(null);
        // Listeners from the range this view showed earlier must go before new ones are added, or
        // a drag would also edit that older range.
        tradingTimeRangeSlider.clearOnChangeListeners();
        tradingTimeRangeSlider.clearOnSliderTouchListeners();
        tradingTimeRangeSlider.setEnabled(true);
        tradingTimeRangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
                // Only user drags count, so values set in code, such as during binding above,
                // don't mark the range changed.
                if(fromUser)
                {
                    // Writes the new slider minutes back into the range as local and UTC strings;
                    // the texts are then refreshed from the same slider values, turning red where
                    // they differ from what was shown.
                    SetTimeFromTimeToValues(tradingTimeRangeSlider,tradingTimeRange);
                    SetSliderValues(tradingTimeRangeSlider,timeFromTextView,timeToTextView,true,false);
                    // Must be set before SetSaveDeleteVisibility, which reads IsChanged to decide
                    // whether the save button is shown.
                    tradingTimeRange.IsChanged = true;
                    SetSaveDeleteVisibility(tradingTimeRange,rowView);
                }
            }
        });
        tradingTimeRangeSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
            }
            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                // A drag's red highlight lasts until the finger lifts; arrow clicks reset the
                // colour with a posted delay instead.
                timeFromTextView.setTextColor(Color.BLACK);
                timeToTextView.setTextColor(Color.BLACK);
            }
        });

        incrementFromImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Float> values = tradingTimeRangeSlider.getValues();
                if (values.get(0) < tradingTimeRangeSlider.getValueTo()) {
                    // The start may move up by one step only while it stays at or below the end;
                    // with a step of 15, start 600 and end 610, 615 would pass the end, so the
                    // click does nothing.
                    if(values.get(0) + tradingTimeRangeSlider.getStepSize() <= values.get(1))
                    {
                        float incrementValue = values.get(0) + tradingTimeRangeSlider.getStepSize();
                        values.set(0,incrementValue);
                        tradingTimeRangeSlider.setValues(values);
                        SetTimeFromTimeToValues(tradingTimeRangeSlider,tradingTimeRange);
                        SetSliderValues(tradingTimeRangeSlider, timeFromTextView, timeToTextView, true,true);
                        tradingTimeRange.IsChanged = true;
                        SetSaveDeleteVisibility(tradingTimeRange,rowView);
                    }
                }
            }
        });
        incrementToImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Float> values = tradingTimeRangeSlider.getValues();
                // Moving the end up only widens the range, so only the slider's upper bound is
                // checked.
                if (values.get(1) < tradingTimeRangeSlider.getValueTo()) {
                    float incrementValue = values.get(1) + tradingTimeRangeSlider.getStepSize();
                    values.set(1,incrementValue);
                    tradingTimeRangeSlider.setValues(values);
                    SetTimeFromTimeToValues(tradingTimeRangeSlider,tradingTimeRange);
                    SetSliderValues(tradingTimeRangeSlider, timeFromTextView, timeToTextView, true,true);
                    tradingTimeRange.IsChanged = true;
                    SetSaveDeleteVisibility(tradingTimeRange,rowView);
                }
            }
        });
        decrementFromImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Float> values = tradingTimeRangeSlider.getValues();
                // Moving the start down only widens the range, so only the slider's lower bound is
                // checked.
                if (values.get(0) > tradingTimeRangeSlider.getValueFrom()) {
                    float decrementValue = values.get(0) - tradingTimeRangeSlider.getStepSize();
                    values.set(0,decrementValue);
                    tradingTimeRangeSlider.setValues(values);
                    SetTimeFromTimeToValues(tradingTimeRangeSlider,tradingTimeRange);
                    SetSliderValues(tradingTimeRangeSlider, timeFromTextView, timeToTextView, true,true);
                    tradingTimeRange.IsChanged = true;
                    SetSaveDeleteVisibility(tradingTimeRange,rowView);
                }
            }
        });
        decrementToImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Float> values = tradingTimeRangeSlider.getValues();
                if (values.get(1) > tradingTimeRangeSlider.getValueFrom()) {
                    // Mirror of the start's check: the end may drop one step only if it stays at
                    // or above the start, so the two thumbs can meet but not cross.
                    if(values.get(1) - tradingTimeRangeSlider.getStepSize() >= values.get(0))
                    {
                        float decrementValue = values.get(1) - tradingTimeRangeSlider.getStepSize();
                        values.set(1,decrementValue);
                        tradingTimeRangeSlider.setValues(values);
                        SetTimeFromTimeToValues(tradingTimeRangeSlider,tradingTimeRange);
                        SetSliderValues(tradingTimeRangeSlider, timeFromTextView, timeToTextView, true,true);
                        tradingTimeRange.IsChanged = true;
                        SetSaveDeleteVisibility(tradingTimeRange,rowView);
                    }
                }
            }
        });

        // Run on every bind so a recycled row gets buttons, labels and handlers for this range
        // rather than the previous one.
        SetSaveDeleteVisibility(tradingTimeRange,rowView);
        return tradingTimeRangeLayout;
    }

    /**
     * Called on bind and after each edit; the button listeners it sets capture this range, so
     * re-running it rebinds them to the current one.
     */
    private void SetSaveDeleteVisibility(TradingTimeRange tradingTimeRange, View rowView)
    {
        LinearLayout deleteSaveLinearLayout = (LinearLayout) rowView.findViewById(R.id.deleteSaveLinearLayout);
        Button buttonSaveTradingTimeRange = (Button) rowView.findViewById(R.id.buttonSaveTradingTimeRange);
        Button buttonDeleteTradingTimeRange = (Button) rowView.findViewById(R.id.buttonDeleteTradingTimeRange);
        View divider = (View) rowView.findViewById(R.id.saveDeleteDivider);
        // A range without an id has not been stored yet, so the button reads as cancel rather than
        // delete; both labels lead to the same RemoveTradingTimeRange call.
        if(tradingTimeRange.TradingTimeRangeId == null)
            buttonDeleteTradingTimeRange.setText("ANNULLA");
        else
            buttonDeleteTradingTimeRange.setText("ELIMINA");
        deleteSaveLinearLayout.setVisibility(View.VISIBLE);

        buttonDeleteTradingTimeRange.setOnClickListener(null);
        buttonDeleteTradingTimeRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler belongs to the adapter; only this range's pending save or delete
                // is cleared.
                handlerTradingTimeRangeAdapter.removeCallbacksAndMessages(tradingTimeRange);
                // Posted with the range as token and no delay; the runnable reposts itself every
                // 100 ms while the view model is busy, and stops retrying, dropping the delete,
                // once the app is no longer in the foreground.
                HandlerCompat.postDelayed(handlerTradingTimeRangeAdapter, new Runnable() {
                    @Override
                    public void run() {
                        // The busy check and the call that starts the work are made under the
                        // shared lock, so no other holder of the lock can start work between the
                        // check and the call.
                        synchronized (SaveSyncLock) {
                            if (ViewModel.SavingInProgress || ViewModel.UndoInProgress || ViewModel.DeletingInProgress) {
                                if(MainActivity.AppIsForegroundRunning)
                                    HandlerCompat.postDelayed(handlerTradingTimeRangeAdapter, this, tradingTimeRange, 100);
                            }
                            else {
                                ViewModel.RemoveTradingTimeRange(Authorization, tradingTimeRange);
                            }
                        }
                    }
                }, tradingTimeRange, 0);
            }
        });

        // The save button and its divider appear only once the range has been edited; an unchanged
        // range offers just delete or cancel.
        if(tradingTimeRange.IsChanged) {
            buttonSaveTradingTimeRange.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            buttonSaveTradingTimeRange.setOnClickListener(null);
            buttonSaveTradingTimeRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels any save or delete still pending for this range, since both use the
                    // range as token, so only the latest click runs.
                    handlerTradingTimeRangeAdapter.removeCallbacksAndMessages(tradingTimeRange);
                    // Same wait-and-retry scheme as delete: reposts every 100 ms while any save,
                    // undo or delete is in progress, and gives up if the app leaves the
                    // foreground.
                    HandlerCompat.postDelayed(handlerTradingTimeRangeAdapter, new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SaveSyncLock) {
                                if (ViewModel.SavingInProgress || ViewModel.UndoInProgress || ViewModel.DeletingInProgress) {
                                    if(MainActivity.AppIsForegroundRunning)
                                        HandlerCompat.postDelayed(handlerTradingTimeRangeAdapter, this, tradingTimeRange, 100);
                                }
                                else {
                                    ViewModel.SaveTradingTimeRange(Authorization, tradingTimeRange, HttpUtils.RetryCount,0);
                                }
                            }
                        }
                    }, tradingTimeRange, 0);
                }
            });
        }
        else
        {
            buttonSaveTradingTimeRange.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the slider's two minute values into the range's strings: minutes become UTC hours and
     * minutes, those become local time via DateUtils, formatted as HHmm into TimeFrom and TimeTo,
     * and the UTC strings are then rebuilt from the local ones.
     */
    private void SetTimeFromTimeToValues(RangeSlider tradingTimeRangeSlider, TradingTimeRange tradingTimeRange)
    {
        //local time values from utc
        int HH_from;
        int mm_from;
        int HH_to;
        int mm_to;
        List<Float> values = tradingTimeRangeSlider.getValues();

        // Values are floats and the cast truncates, so 570 gives 570 / 60 = 9.5, hence 9 hours,
        // and 570 % 60 = 30 minutes; the end value 1440 gives 24, which is folded to 0 so the hour
        // stays in 0 to 23.
        HH_from = (int) (values.get(0) / 60);
        if(HH_from == 24)
            HH_from = 0;
        mm_from = (int) (values.get(0) % 60);
        HH_to = (int) (values.get(1) / 60);
        if(HH_to == 24)
            HH_to = 0;
        mm_to = (int) (values.get(1) % 60);

        int[] TimeFromLocalTimeVariables = DateUtils.GetLocalTimeVariablesFromUtcTimeVariables(HH_from,mm_from);
        int HH_from_local = TimeFromLocalTimeVariables[0];
        int mm_from_local = TimeFromLocalTimeVariables[1];

        int[] TimeToLocalTimeVariables = DateUtils.GetLocalTimeVariablesFromUtcTimeVariables(HH_to,mm_to);
        int HH_to_local = TimeToLocalTimeVariables[0];
        int mm_to_local = TimeToLocalTimeVariables[1];

        // %02d pads each part to two digits, so 9:05 local becomes 0905 with no separator, the
        // same shape as the UTC strings parsed in getView.
        String TimeFromText = String.format("%02d", HH_from_local) + String.format("%02d", mm_from_local);
        String TimeToText = String.format("%02d", HH_to_local) + String.format("%02d", mm_to_local);

        tradingTimeRange.TimeFrom = TimeFromText;
        tradingTimeRange.TimeTo = TimeToText;

        tradingTimeRange.TimeFromUtc = DateUtils.GetUtcTimeStringFromLocalTimeString(tradingTimeRange.TimeFrom);
        tradingTimeRange.TimeToUtc = DateUtils.GetUtcTimeStringFromLocalTimeString(tradingTimeRange.TimeTo);
    }

    /**
     * Repeats the minute-to-local conversion but only for display, writing HH:mm text and leaving
     * the range untouched; changeColor turns a text red when its new value differs from the shown
     * one, and stopColor schedules the return to black, as arrow clicks need.
     */
    private void SetSliderValues(RangeSlider tradingTimeRangeSlider, TextView timeFromTextView, TextView timeToTextView, boolean changeColor, boolean stopColor)
    {

        //local time values from utc
        int HH_from;
        int mm_from;
        int HH_to;
        int mm_to;
        List<Float> values = tradingTimeRangeSlider.getValues();

        HH_from = (int) (values.get(0) / 60);
        if(HH_from == 24)
            HH_from = 0;
        mm_from = (int) (values.get(0) % 60);
        HH_to = (int) (values.get(1) / 60);
        if(HH_to == 24)
            HH_to = 0;
        mm_to = (int) (values.get(1) % 60);

        int[] TimeFromLocalTimeVariables = DateUtils.GetLocalTimeVariablesFromUtcTimeVariables(HH_from,mm_from);
        int HH_from_local = TimeFromLocalTimeVariables[0];
        int mm_from_local = TimeFromLocalTimeVariables[1];

        int[] TimeToLocalTimeVariables = DateUtils.GetLocalTimeVariablesFromUtcTimeVariables(HH_to,mm_to);
        int HH_to_local = TimeToLocalTimeVariables[0];
        int mm_to_local = TimeToLocalTimeVariables[1];

        // Unlike the stored strings, display text has a colon, e.g. 09:30.
        String TimeFromText = String.format("%02d", HH_from_local) + ":" + String.format("%02d", mm_from_local);
        String TimeToText = String.format("%02d", HH_to_local) + ":" + String.format("%02d", mm_to_local);
        if(changeColor) {
            // The old texts must be read before setText below overwrites them, or no change would
            // ever be detected.
            String previousTimeFromText = timeFromTextView.getText().toString();
            String previousTimeToText = timeToTextView.getText().toString();
            if (!TimeFromText.equals(previousTimeFromText))
                timeFromTextView.setTextColor(Color.RED);
            if (!TimeToText.equals(previousTimeToText))
                timeToTextView.setTextColor(Color.RED);
            if(stopColor){
                // Arrow clicks have no touch-stop event, so the colour reset is posted. Only this
                // row's earlier pending colour reset is cleared.
                handlerTradingTimeRangeAdapter.removeCallbacksAndMessages(timeFromTextView);
                // Rapid clicks keep the text red: each click cancels the previous reset, so black
                // returns 200 ms after the last one.
                HandlerCompat.postDelayed(handlerTradingTimeRangeAdapter, new Runnable() {
                    @Override
                    public void run() {
                        timeFromTextView.setTextColor(Color.BLACK);
                        timeToTextView.setTextColor(Color.BLACK);
                    }
                }, timeFromTextView, 200);
            }
        }
        timeFromTextView.setText(TimeFromText);
        timeToTextView.setText(TimeToText);
    }

    public void ClearReferences()
    {

    }

}
