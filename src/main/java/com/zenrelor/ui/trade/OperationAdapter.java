/*
 * Binds a list of open trading positions to rows of a list view, one recycled row per position.
 * The adapter keeps its own reference to the list, and the count, item and removal methods all
 * read that reference, so swapping it with UpdateAdapter changes what is shown. For each row,
 * getView formats the numbers, colours profit and loss, and shows or hides alert, simulation and
 * price-zone icons. It also computes pip distances to take-profit and stop-loss, the time since
 * opening, and reward-to-risk figures. Finally it works out whether a scheduled macro event is
 * near and shows its countdown and up to four country flags.
 */
package com.zenrelor.ui.trade;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.Operation;
import com.zenrelor.ui.macro.MacroViewModel;
import com.zenrelor.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Every visual property set in getView is set on both branches of each condition, because a
 * recycled row still carries the colours, visibilities and images of the position it showed
 * before.
 */
public class OperationAdapter extends ArrayAdapter<Operation> {

    /**
     * The list the adapter actually reads from. getCount, getItem and remove all go through this
     * field rather than the list held by the superclass, so replacing it in UpdateAdapter is
     * enough to change the rows.
     */
    List<Operation> Operations;
    /**
     * Window in minutes for the alert icon: only alerts with ElapsedMinutes at or below this value
     * count. It stays 0 until UpdateAdapter is called, so until then only alerts with
     * ElapsedMinutes of 0 or less can light the icon.
     */
    int SelectedNotificationAlertLastMinutes;

    /**
     * Resource id 0 is passed because getView inflates its own layout and never relies on the
     * superclass view creation.
     */
    public OperationAdapter(Context context, List<Operation> operations) {
        super(context, 0, operations);
        Operations = operations;
    }

    /**
     * Clears the previously held list before switching to the new one. A caller passing that very
     * same list object would therefore see it emptied. No notifyDataSetChanged is called here, so
     * the caller must trigger the refresh after updating.
     */
    public void UpdateAdapter(int selectedNotificationAlertLastMinutes, List<Operation> operations) {
        SelectedNotificationAlertLastMinutes = selectedNotificationAlertLastMinutes;
        Operations.clear();
        Operations = operations;
    }

    @Override
    public int getCount() {return Operations.size(); }

    @Override
    public Operation getItem(int position) {
        return Operations.get(position);
    }

    /**
     * The id is just the position, so ids shift when a row is removed and are not stable across
     * data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by index from the adapter's own list and refreshes at once. Position must be within
     * 0..getCount()-1, or the list throws.
     */
    public void remove(int position) {
        Operations.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Fills one row from the operation at this position, reusing convertView when the list view
     * offers one and inflating operation_layout otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Operation operation = getItem(position);

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.operation_layout, parent, false);
        }

        // Calculate a symbol, the position type and the position signal.
        TextView symbolTextView = rowView.findViewById(R.id.symbolTextView);
        TextView positionTypeTextView = rowView.findViewById(R.id.positionTypeTextView);
        TextView positionSignalTextView = rowView.findViewById(R.id.positionSignalTextView);
        TextView profitEurTextView = rowView.findViewById(R.id.profitEurTextView);
        TextView profitPipTextView = rowView.findViewById(R.id.profitPipTextView);
        // The "0.00" pattern always prints two decimals, for example 1.5 becomes "1.50" and -0.126
        // becomes "-0.13". The same formatter is reused for volume, profits, pips and
        // reward-to-risk ratios below.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setMaximumFractionDigits(2);
        String symbol = operation.Symbol;
        // Each numeric field is converted through its string form into a Float before formatting.
        // Values with more significant digits than a float holds are shown rounded.
        Float volume = Float.parseFloat(operation.PositionVolume.toString());
        String positionVolume = decimalFormat.format(volume);
        String positionType = operation.PositionType + " size " + positionVolume;
        String positionSignal = operation.Signal;
        Float profitEur = Float.parseFloat(operation.ProfitEur.toString());
        String profitEurVal = decimalFormat.format(profitEur);
        Float profitPip = Float.parseFloat(operation.ProfitPip.toString());
        String profitPipVal = decimalFormat.format(profitPip) + " pip";

        symbolTextView.setText(symbol);
        positionTypeTextView.setText(positionType);

        // Only the exact string "BUY" gets the buy colour; any other position type, including
        // "SELL", gets the sell colour.
        if(operation.PositionType.equals("BUY"))
            positionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.buy_color));
        else
            positionTypeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.sell_color));


        // An empty signal hides the view entirely instead of showing a blank line. Signal must be
        // non-null here, since equals is called on it.
        if(positionSignal.equals(""))
            positionSignalTextView.setVisibility(View.GONE);
        else
        {
            positionSignalTextView.setVisibility(View.VISIBLE);
            positionSignalTextView.setText(positionSignal);
        }

        profitEurTextView.setText(profitEurVal);

        // The sign of the EUR profit decides the colour, with zero counting as profit.
        if(profitEur < 0)
            profitEurTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.loss_color));
        else
            profitEurTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.profit_color));

        profitPipTextView.setText(profitPipVal);

        // The pip text is coloured by the sign of profitEur, not of profitPip, so both profit
        // views always share one colour.
        if(profitEur < 0)
            profitPipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.loss_color));
        else
            profitPipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.profit_color));

        LinearLayout operationLinearLayout = rowView.findViewById(R.id.operationLinearLayout);

        // The row gets a faint green tint (alpha 30 of 255) once the market has reached
        // MinProfitPrice. BUY positions test the bid price and SELL positions test the ask price.
        // For example, a BUY with minimum 1.1000 and bid 1.1005 is tinted. A null or non-positive
        // minimum, or any other position type, leaves the background transparent.
        if(operation.MinProfitPrice != null) {
            if(operation.MinProfitPrice > 0) {
                boolean priceProfitReached = false;

                if (operation.PositionType.equals("BUY") && operation.PriceBID >= operation.MinProfitPrice) priceProfitReached = true;
                if (operation.PositionType.equals("SELL") && operation.PriceASK <= operation.MinProfitPrice) priceProfitReached = true;

                operationLinearLayout.setBackgroundColor((priceProfitReached) ? Color.argb(30, 0, 255, 0) : Color.TRANSPARENT);
            } else {
                operationLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            operationLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Alert flag
        ImageView openOperationAlertImageView = rowView.findViewById(R.id.openOperationAlertImageView);
        if(MainActivity.IsAuthorized("ALERT")) {
            // Counts alerts raised after the position opened and no older than the selected
            // window. The icon shows when that count is at least one. Alerts must be non-null, and
            // each alert's AlertDateTimeUTC is compared with OpenPositionDateUTC.
            long alertCount = operation.Alerts.stream().filter(alert -> alert.AlertDateTimeUTC.compareTo(operation.OpenPositionDateUTC) > 0 && alert.ElapsedMinutes <= SelectedNotificationAlertLastMinutes).count();
            openOperationAlertImageView.setVisibility((alertCount > 0) ? View.VISIBLE : View.GONE);
        } else {
            openOperationAlertImageView.setVisibility(View.GONE);
        }

        // Simulation flag
        ImageView simulationImageView = rowView.findViewById(R.id.positionSimulationImageView);
        ImageView realImageView = rowView.findViewById(R.id.positionRealImageView);
        // Exactly one of the two icons is visible, chosen by IsSimulated.
        simulationImageView.setVisibility((operation.IsSimulated) ? View.VISIBLE : View.GONE);
        realImageView.setVisibility((operation.IsSimulated) ? View.GONE : View.VISIBLE);

        // POC flags
        ImageView alertStatusPocUp = rowView.findViewById(R.id.alertStatusPOCUp);
        ImageView alertStatusPocNormal = rowView.findViewById(R.id.alertStatusPOCNormal);
        ImageView alertStatusPocDown = rowView.findViewById(R.id.alertStatusPOCDown);

        // The price-zone icons need all three levels (POC, VAH, VAL) to be positive, plus the
        // "POC" authorization. Otherwise all three icons are hidden.
        if(operation.POC > 0 && operation.VAH > 0 && operation.VAL > 0 && MainActivity.IsAuthorized("POC")) {
            // For a BUY the three icons split the price range at VAH and POC, so exactly one
            // shows. For example, with POC 1.10, VAH 1.12 and current price 1.11, only the normal
            // icon is visible.
            if (operation.PositionType.equals("BUY")) { // Buy
                alertStatusPocUp.setVisibility((operation.PriceCurrent > operation.VAH) ? View.VISIBLE : View.GONE);
                alertStatusPocNormal.setVisibility((operation.PriceCurrent <= operation.VAH && operation.PriceCurrent > operation.POC) ? View.VISIBLE : View.GONE);
                alertStatusPocDown.setVisibility((operation.PriceCurrent <= operation.POC) ? View.VISIBLE : View.GONE);
            }

            // For a SELL the split points are POC and VAL, with the bounds placed so that exactly
            // one icon shows. A price equal to POC counts as up, and a price equal to VAL counts
            // as normal.
            if (operation.PositionType.equals("SELL")) { // sell
                alertStatusPocUp.setVisibility((operation.PriceCurrent >= operation.POC) ? View.VISIBLE : View.GONE);
                alertStatusPocNormal.setVisibility((operation.PriceCurrent < operation.POC && operation.PriceCurrent >= operation.VAL) ? View.VISIBLE : View.GONE);
                alertStatusPocDown.setVisibility((operation.PriceCurrent < operation.VAL) ? View.VISIBLE : View.GONE);
            }

        }
        else {
            alertStatusPocUp.setVisibility(View.GONE);
            alertStatusPocNormal.setVisibility(View.GONE);
            alertStatusPocDown.setVisibility(View.GONE);
        }

        // TakeProfit and stop loss
        TextView pipToTakeProfit = rowView.findViewById(R.id.openOperationPipToTakeProfit);
        TextView pipToStopLoss = rowView.findViewById(R.id.openOperationPipToStopLoss);

        // Pip distances show "---" when the level is null or not positive. Otherwise the price gap
        // is divided by PipSize. The gap is measured from the bid for BUY and from the ask for any
        // other type, and it is positive while the level has not been reached.
        String tpPipsText = "---";
        if(operation.TakeProfit != null && operation.TakeProfit > 0) {
            // Example for take-profit on a BUY: take-profit 1.1050, bid 1.1000 and PipSize 0.0001
            // give (1.1050 - 1.1000) / 0.0001 = "50.00 pip".
            double tpDiff = (operation.PositionType.equals("BUY")) ? (operation.TakeProfit - operation.PriceBID) : (operation.PriceASK - operation.TakeProfit);
            Double tpPip = tpDiff /operation.PipSize;
            tpPipsText = decimalFormat.format(tpPip) + " pip";
        }
        pipToTakeProfit.setText(tpPipsText);

        String slPipsText = "---";
        if(operation.StopLoss != null && operation.StopLoss > 0) {
            // Example for stop-loss on a BUY: bid 1.1000, stop-loss 1.0980 and PipSize 0.0001 give
            // "20.00 pip". For other types the gap is StopLoss - PriceASK.
            double slDiff = (operation.PositionType.equals("BUY")) ? (operation.PriceBID - operation.StopLoss) : (operation.StopLoss - operation.PriceASK);
            Double slPip = slDiff / operation.PipSize;
            slPipsText = decimalFormat.format(slPip) + " pip";
        }
        pipToStopLoss.setText(slPipsText);

        // Elapsed since the position is opened
        TextView elapsedTextView = rowView.findViewById(R.id.openOperationElapsed);

        // The open time is moved by the local offset through a Calendar, then compared with the
        // current Instant to get whole hours and minutes.
        Instant nowDt = Instant.now();
        ZoneOffset currentOffset = DateUtils.GetOffsetBetweenLocalAndUtc();
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(operation.OpenPositionDateUTC);
        calendarNow.add(Calendar.SECOND, currentOffset.getTotalSeconds()); // shift the UTC time to local time
        Instant inputInstant = calendarNow.getTime().toInstant();

        // Both units are truncated counts over the same interval. Minutes are reduced modulo 60
        // below so they read as the remainder after the hours.
        Long hToShow = ChronoUnit.HOURS.between(inputInstant, nowDt);
        Long mToShow = ChronoUnit.MINUTES.between(inputInstant, nowDt);
        // For example, 125 elapsed minutes give hours 2 and minutes 5, shown as "2h 5min". Exactly
        // 60 minutes gives "1h" with no minute part.
        mToShow = mToShow % 60;

        // A position opened less than a minute ago would otherwise render an empty string, so it
        // is shown as "1min".
        if(hToShow == 0 && mToShow == 0) mToShow = new Long(1);

        String hText = "";
        if(hToShow > 0) hText = hToShow.toString() + "h";

        String mText = hText;
        // A space separates the parts only when an hour part exists. A zero-minute remainder
        // leaves just the hour text.
        if(mToShow > 0) mText = hText + ((!hText.equals("")) ? " " : "") + mToShow.toString() + "min";
        elapsedTextView.setText(mText);


        //Average RRR
        TextView currentRRRTextView = rowView.findViewById(R.id.openOperationCurrentRRR);
        TextView averageRRRTextView = rowView.findViewById(R.id.openOperationAverageRRR);
        // Both reward-to-risk views appear only when AverageRRRDataSet is true. Within that, a
        // null AverageRRR shows "(---)" in the normal text colour. Otherwise the ratio is shown in
        // brackets, in the buy colour at 1 or above and the sell colour below.
        if(operation.AverageRRRDataSet) {
            String averageRrrHtml = "(---)";
            if(operation.AverageRRR != null) {
                averageRrrHtml = "(" + decimalFormat.format(operation.AverageRRR) + ")";
                averageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), (operation.AverageRRR >= 1) ? R.color.buy_color: R.color.sell_color));
            } else {
                averageRRRTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
            averageRRRTextView.setText(averageRrrHtml);
            averageRRRTextView.setVisibility(View.VISIBLE);
        } else {
            averageRRRTextView.setVisibility(View.GONE);
        }

        String currentRRRHtml = "---";
        if(operation.AverageRRRDataSet) {
            // The current ratio is computed only for a non-negative profit with a known
            // AverageLoss. For example, profit 30 and average loss -20 give |30 / -20| = "1.50",
            // coloured with buy_color since it is at least 1.
            if (operation.AverageLoss != null && operation.ProfitEur >= 0) {
                Double rrr = Math.abs(operation.ProfitEur / operation.AverageLoss);
                currentRRRHtml = decimalFormat.format(rrr);
                currentRRRTextView.setTextColor(ContextCompat.getColor(getContext(),  (rrr.doubleValue() >= 1) ? R.color.buy_color: R.color.sell_color));
            } else {
                currentRRRTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
            currentRRRTextView.setText(currentRRRHtml);
            currentRRRTextView.setVisibility(View.VISIBLE);
        } else {
            currentRRRTextView.setVisibility(View.GONE);
        }

        // Macro time and macro country code
        TextView operationMacroTimeTextView = rowView.findViewById(R.id.operationMacroTimeTextView);
        ImageView operationMacroCountryImageView1 = rowView.findViewById(R.id.operationMacroFlag1ImageView);
        ImageView operationMacroCountryImageView2 = rowView.findViewById(R.id.operationMacroFlag2ImageView);
        ImageView operationMacroCountryImageView3 = rowView.findViewById(R.id.operationMacroFlag3ImageView);
        ImageView operationMacroCountryImageView4 = rowView.findViewById(R.id.operationMacroFlag4ImageView);
        // All macro views and flags are hidden, and ShownMacroMissingTime and LockedByMacro are
        // reset, before any macro is examined. A recycled row, or an operation with no upcoming
        // macro, therefore shows nothing and reports no lock.
        operationMacroTimeTextView.setVisibility(View.GONE);
        operationMacroCountryImageView1.setVisibility(View.GONE);
        operationMacroCountryImageView2.setVisibility(View.GONE);
        operationMacroCountryImageView3.setVisibility(View.GONE);
        operationMacroCountryImageView4.setVisibility(View.GONE);
        operation.ShownMacroMissingTime = null;

        boolean macroLocked = false;
        operation.LockedByMacro = macroLocked;
        // The count is greater than zero exactly when the Macros list is non-empty.
        if(operation.Macros.stream().count() > 0) {

            String currentHHMM = String.format("%02d", LocalDateTime.now().getHour()) + String.format("%02d", LocalDateTime.now().getMinute());
            Integer macroLockedIdx = 0;

            List<String> shownCountryCodes = new ArrayList<>();

            // Find the first macro whose closure time is still in the future
            while (macroLockedIdx < operation.Macros.stream().count() && !macroLocked) {
                // Scans Macros in list order and stops at the first one whose effective time,
                // after any after-closure hours, is still later than now. macroLockedIdx then
                // points at it. If none qualifies, the loop ends with macroLocked false and no
                // macro text or flags are shown.
                Macro m = operation.Macros.get(macroLockedIdx);

                // Calculate the macro time
                if(m.AfterMacroClosureType == 0) { // No closure after the macro
                    // Generate LocalDateTime for the macro
                    Calendar cal = Calendar.getInstance();
                    // FullTimeUtc is read as fixed-width digits: four for the year, then two each
                    // for month, day, hour and minute, with the remainder as seconds. The month is
                    // reduced by one because Calendar months start at 0. Seconds are dropped when
                    // the LocalDateTime is built.
                    cal.set(Integer.parseInt(m.FullTimeUtc.substring(0,4)),  // year
                            Integer.parseInt(m.FullTimeUtc.substring(4,6)) - 1,   // month
                            Integer.parseInt(m.FullTimeUtc.substring(6,8)),   // day of the month
                            Integer.parseInt(m.FullTimeUtc.substring(8,10)),  // hour of the day
                            Integer.parseInt(m.FullTimeUtc.substring(10,12)), // minute of the hour
                            Integer.parseInt(m.FullTimeUtc.substring(12)));   // second of the minute

                    // Add seconds in order to translate the UTC time to our current timezone
                    cal.add(Calendar.SECOND,  DateUtils.GetTotalSecondsBetweenLocalAndUtc());

                    LocalDateTime macroDateTime = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                            cal.get(Calendar.MONTH) + 1,   // month
                            cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                            cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                            cal.get(Calendar.MINUTE),       // minute of the hour
                            0
                    );

                    // With no after-closure the cutoff is the macro time itself, so a macro at
                    // 14:30 local stops qualifying from 14:30 on.
                    macroLocked = (LocalDateTime.now().isBefore(macroDateTime));
                }
                else {  // Macro to be closed in HOURS hour(s) after
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(m.FullTimeUtc.substring(0,4)),  // year
                            Integer.parseInt(m.FullTimeUtc.substring(4,6)) - 1,   // month
                            Integer.parseInt(m.FullTimeUtc.substring(6,8)),   // day of the month
                            Integer.parseInt(m.FullTimeUtc.substring(8,10)),  // hour of the day
                            Integer.parseInt(m.FullTimeUtc.substring(10,12)), // minute of the hour
                            Integer.parseInt(m.FullTimeUtc.substring(12)));   // second of the minute

                    // Add seconds in order to translate the UTC time to our current timezone
                    cal.add(Calendar.SECOND, DateUtils.GetTotalSecondsBetweenLocalAndUtc());

                    Date macroBeginDateTime = cal.getTime();

                    // Types 1 to 4 push the cutoff 1 to 4 hours later: 3600 * 1000 ms is one hour,
                    // 3600 * 2000 ms is two, and so on. Any other value leaves the macro time
                    // unchanged.
                    switch(m.AfterMacroClosureType) {
                        case 1:
                            macroBeginDateTime.setTime(macroBeginDateTime.getTime() + (3600 * 1000)); // break for one hour after the macro (milliseconds calculated)
                            break;
                        case 2:
                            macroBeginDateTime.setTime(macroBeginDateTime.getTime() + (3600 * 2000)); // break for two hours after the macro (milliseconds calculated)
                            break;
                        case 3:
                            macroBeginDateTime.setTime(macroBeginDateTime.getTime() + (3600 * 3000)); // break for three hours after the macro (milliseconds calculated)
                            break;
                        case 4:
                            macroBeginDateTime.setTime(macroBeginDateTime.getTime() + (3600 * 4000)); // break for four hours after the macro (milliseconds calculated)
                            break;
                    }
                    cal.setTime(macroBeginDateTime);

                    LocalDateTime macroDateTime = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                            cal.get(Calendar.MONTH) + 1,   // month
                            cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                            cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                            cal.get(Calendar.MINUTE),       // minute of the hour
                            0
                    );

                    macroLocked = (LocalDateTime.now().isBefore(macroDateTime));
                }


                // The index only advances when this macro is already past, so after the loop it
                // still points at the qualifying macro.
                if(!macroLocked) macroLockedIdx = macroLockedIdx + 1;
            }

            // The countdown text comes from MacroViewModel for the chosen macro and is also stored
            // on the operation. A ParseException is rethrown unchecked, so a malformed macro time
            // fails the whole getView call.
            if(macroLocked) {
                String correctFullTime = operation.Macros.get(macroLockedIdx).FullTimeUtc;
                String shownMacroTime = null;

                try {
                    shownMacroTime = MacroViewModel.GetMissingTimeToShow(operation.Macros.get(macroLockedIdx));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                operation.ShownMacroMissingTime = shownMacroTime;

                operationMacroTimeTextView.setText(shownMacroTime);
                operationMacroTimeTextView.setVisibility(View.VISIBLE);

                // These bounds end up as the latest break end (minDateTime) and the earliest break
                // start (maxDateTime) among macros whose break contains now. The operation counts
                // as locked when now lies strictly between them. Example: a macro at 14:00 with
                // Before type 3 and After type 1 has a break from 12:00 to 15:00. At 13:00
                // minDateTime moves from 14:00 to 15:00 and maxDateTime from 14:00 to 12:00, so
                // the operation is locked.
                LocalDateTime minDateTime = null;
                LocalDateTime maxDateTime = null;

                // For each macro, the begin value is its local time plus any after-closure hours,
                // and the end value is its local time minus any before-closure hours. The pair
                // therefore spans the break around that macro.
                for (Macro m: operation.Macros) {

                    LocalDateTime macroDateTimeBegin = null;
                    LocalDateTime macroDateTimeEnd = null;

                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(m.FullTimeUtc.substring(0,4)),  // year
                            Integer.parseInt(m.FullTimeUtc.substring(4,6)) - 1,   // month
                            Integer.parseInt(m.FullTimeUtc.substring(6,8)),   // day of the month
                            Integer.parseInt(m.FullTimeUtc.substring(8,10)),  // hour of the day
                            Integer.parseInt(m.FullTimeUtc.substring(10,12)), // minute of the hour
                            Integer.parseInt(m.FullTimeUtc.substring(12)));   // second of the minute


                    // Add seconds in order to translate the UTC time to our current timezone
                    int seconds =  DateUtils.GetTotalSecondsBetweenLocalAndUtc();
                    cal.add(Calendar.SECOND, seconds);

                    Date macroDateBegin = cal.getTime();

                    macroDateTimeBegin = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                            cal.get(Calendar.MONTH) + 1,   // month
                            cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                            cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                            cal.get(Calendar.MINUTE),       // minute of the hour
                            0
                    );

                    // Both bounds start from the first macro's unshifted local time. If no macro's
                    // break contains now, they stay equal and the lock test, which needs now
                    // strictly after one and before the other, is false.
                    if(minDateTime == null) minDateTime = macroDateTimeBegin;

                    // If there is a macro to be closed x hours after, calculate the macro+1 to be used as macro begin
                    if(m.AfterMacroClosureType > 0) {

                        // The same 1 to 4 hour mapping as in the search loop, applied to the Date
                        // taken before the shift. Values above 4 keep the plain macro time as
                        // begin.
                        switch(m.AfterMacroClosureType) {
                            case 1:
                                macroDateBegin.setTime(macroDateBegin.getTime() + (3600 * 1000)); // break for one hour after the macro (milliseconds calculated)
                                break;
                            case 2:
                                macroDateBegin.setTime(macroDateBegin.getTime() + (3600 * 2000)); // break for two hours after the macro (milliseconds calculated)
                                break;
                            case 3:
                                macroDateBegin.setTime(macroDateBegin.getTime() + (3600 * 3000)); // break for three hours after the macro (milliseconds calculated)
                                break;
                            case 4:
                                macroDateBegin.setTime(macroDateBegin.getTime() + (3600 * 4000)); // break for four hours after the macro (milliseconds calculated)
                                break;
                        }

                        cal.setTime(macroDateBegin);

                        macroDateTimeBegin = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                                cal.get(Calendar.MONTH) + 1,   // month
                                cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                                cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                                cal.get(Calendar.MINUTE),       // minute of the hour
                                0
                        );
                    }

                    // Now generate the macro end time
                    cal.set(Integer.parseInt(m.FullTimeUtc.substring(0,4)),  // year
                            Integer.parseInt(m.FullTimeUtc.substring(4,6)) - 1,   // month
                            Integer.parseInt(m.FullTimeUtc.substring(6,8)),   // day of the month
                            Integer.parseInt(m.FullTimeUtc.substring(8,10)),  // hour of the day
                            Integer.parseInt(m.FullTimeUtc.substring(10,12)), // minute of the hour
                            Integer.parseInt(m.FullTimeUtc.substring(12)));   // second of the minute

                    // The Calendar is set again from FullTimeUtc because it was moved by the
                    // after-closure shift. The same local offset is reused so begin and end share
                    // one conversion.
                    cal.add(Calendar.SECOND, seconds);

                    Date macroDateEnd = cal.getTime();

                    macroDateTimeEnd = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                            cal.get(Calendar.MONTH) + 1,   // month
                            cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                            cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                            cal.get(Calendar.MINUTE),       // minute of the hour
                            0
                    );

                    // The bound is seeded before the before-closure shift, with the same unshifted
                    // value used for minDateTime.
                    if(maxDateTime == null) maxDateTime = macroDateTimeEnd;

                    // If the macro is to be closed x hours before, move the end time back accordingly
                    if(m.BeforeMacroClosureType > 1) {

                        // Types 2 to 5 pull the end back by 1 to 4 hours, offset by one from the
                        // after-closure mapping. Types 0 and 1 leave the end at the macro time.
                        switch(m.BeforeMacroClosureType) {
                            case 2:
                                macroDateEnd.setTime(macroDateEnd.getTime() - (3600 * 1000)); // break for 1 hour before the macro (milliseconds calculated)
                                break;
                            case 3:
                                macroDateEnd.setTime(macroDateEnd.getTime() - (3600 * 2000)); // break for 2 hours before the macro (milliseconds calculated)
                                break;
                            case 4:
                                macroDateEnd.setTime(macroDateEnd.getTime() - (3600 * 3000)); // break for 3 hours before the macro (milliseconds calculated)
                                break;
                            case 5:
                                macroDateEnd.setTime(macroDateEnd.getTime() - (3600 * 4000)); // break for 4 hours before the macro (milliseconds calculated)
                                break;
                        }

                        cal.setTime(macroDateEnd);

                        macroDateTimeEnd = LocalDateTime.of(cal.get(Calendar.YEAR),     // year
                                cal.get(Calendar.MONTH) + 1,   // month
                                cal.get(Calendar.DAY_OF_MONTH),   // day of the month
                                cal.get(Calendar.HOUR_OF_DAY),  // hour of the day
                                cal.get(Calendar.MINUTE),       // minute of the hour
                                0
                        );
                    }

                    // Check that now falls between the macro's closure bounds
                    boolean validMacroTime = macroDateTimeBegin.isAfter(LocalDateTime.now()) && macroDateTimeEnd.isBefore(LocalDateTime.now());

                    // Update min/max value in order to verify if we are out of a potential break time
                    if(validMacroTime) {
                        // A qualifying break can only widen the locked interval: begin replaces
                        // minDateTime when later, and end replaces maxDateTime when earlier.
                        if(macroDateTimeBegin.isAfter(minDateTime)) minDateTime = macroDateTimeBegin;
                        if(macroDateTimeEnd.isBefore(maxDateTime)) maxDateTime = macroDateTimeEnd;
                    }
                }

                // Locked when now falls inside the macro break time
                operation.LockedByMacro = LocalDateTime.now().isAfter(maxDateTime) && LocalDateTime.now().isBefore(minDateTime);

                // The slot counter is an AtomicInteger because the forEach lambda below must
                // change it, and a plain local int could not be reassigned there.
                AtomicInteger iterator = new AtomicInteger(1);
                // Flags are drawn only for macros whose FullTimeUtc string equals that of the
                // chosen macro, so events at the same moment share the countdown.
                List<Macro> macroToLoop = operation.Macros.stream().filter(m -> m.FullTimeUtc.equals(correctFullTime)).collect(Collectors.toList());

                macroToLoop.forEach((Macro m) -> {
                    // Avoiding to show flags to show the same macros countries if missing time is similar.
                    if (shownCountryCodes.stream().filter(d -> d.equals(m.CalendarCountryCode)).count() == 0 && shownCountryCodes.stream().count() <= 4 && iterator.get() <= 4) {
                        // Pick the flag slot matching the current iterator position
                        ImageView opMacroCountryImageView1 = (iterator.get() == 1) ? operationMacroCountryImageView1 : null;
                        // The chain resolves opMacroCountryImageView4 to the slot matching the
                        // counter: 1 gives flag view 1, 2 gives view 2, 3 gives view 3 and 4 gives
                        // view 4. Every assignment below therefore writes the current slot.
                        ImageView opMacroCountryImageView2 = (iterator.get() == 2) ? operationMacroCountryImageView2 : opMacroCountryImageView1;
                        ImageView opMacroCountryImageView3 = (iterator.get() == 3) ? operationMacroCountryImageView3 : opMacroCountryImageView2;
                        ImageView opMacroCountryImageView4 = (iterator.get() == 4) ? operationMacroCountryImageView4 : opMacroCountryImageView3;

                        // Each listed country code sets its flag image, shows the slot and records
                        // the code, so later macros from that country are skipped. A code not
                        // listed here leaves the slot hidden and unrecorded.
                        switch (m.CalendarCountryCode) {
                            case "CH":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_ch);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "US":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_us);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "GB":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_gb);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "EU":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_eu);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "DE":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_de);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "AU":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_au);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "NZ":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_nz);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "ES":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_es);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "FR":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_fr);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "IT":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_it);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "CA":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_ca);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                            case "JP":
                                opMacroCountryImageView4.setImageResource(R.drawable.flag_jp);
                                opMacroCountryImageView4.setVisibility(View.VISIBLE);
                                shownCountryCodes.add(m.CalendarCountryCode);
                                break;
                        }

                        // The counter advances for every macro that passed the check, even when
                        // its code had no flag. Once it passes 4, no further flags are drawn.
                        iterator.set(iterator.get() + 1);
                    }
                });
            }
        }

        // The same view instance is returned whether it was recycled or freshly inflated.
        return rowView;
    }
}
