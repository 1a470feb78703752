/*
 * Binds each entry of a trade's action log to a row of closed_operation_log_layout for a list
 * view. getView reads the row's action type (OPEN, CHANGESL, CHANGETP, CHANGEMP, PARTIALCLOSE or
 * CLOSE), shows the matching detail section and hides the rest. Non-OPEN rows take their signal,
 * simulated/real icon and reference price from the OPEN entry with the same Ticket. That entry is
 * found by scanning the list in the ClosedOperationLogs field, which getCount and getItem also
 * read and UpdateClosedOperationLogs replaces. Times are shifted by a local/UTC offset before
 * display, and price levels are shown as distances in pips.
 */
package com.zenrelor.ui.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.R;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

public class ClosedOperationLogAdapter extends ArrayAdapter<ClosedOperationLog> {
        /**
         * Holds the list behind the count, the item lookup and the OPEN-entry search in getView.
         * It starts as the same list given to the superclass constructor.
         */
        List<ClosedOperationLog> ClosedOperationLogs;
        public ClosedOperationLogAdapter(Context context, List<ClosedOperationLog> users) {
            super(context, 0, users);
            this.ClosedOperationLogs = users;
        }

        /**
         * Count and item lookup read the ClosedOperationLogs field directly rather than going
         * through the superclass, so they follow whatever list UpdateClosedOperationLogs last set.
         */
        @Override
        public int getCount() {
            return ClosedOperationLogs.size();
        }

        @Override
        public ClosedOperationLog getItem(int pos) {
            return ClosedOperationLogs.get(pos);
        }

        /**
         * The id is simply the position, so an entry's id changes when entries before it are added
         * or removed.
         */
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Only swaps the reference read by getCount, getItem and getView. Nothing here notifies
         * attached views, and the list held by the superclass is left as it was.
         */
        public void UpdateClosedOperationLogs(List<ClosedOperationLog> closedOperationLogs) {
            this.ClosedOperationLogs = closedOperationLogs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            ClosedOperationLog ClosedOperationLog = getItem(position);
            // Check if an existing view is being reused, otherwise
            // inflate the view
            if (convertView == null) {
                // Passing false for attachToRoot lets the list attach the row itself. A non-null
                // convertView is a recycled row still showing an earlier entry, which is why every
                // section below is explicitly set to visible or gone.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.closed_operation_log_layout, parent, false);
            }
            // Lookup view for data population
              TextView tvDateTime = convertView.findViewById(R.id.operationDetailDateTime);
              TextView tvTicket = convertView.findViewById(R.id.operationDetailTicket);
              TextView tvSignal = convertView.findViewById(R.id.operationDetailSignal);
              TextView tvActionType = convertView.findViewById(R.id.operationDetailAction);
              ImageView ivSimulationReal = convertView.findViewById(R.id.operationDetailSimulationReal);
              LinearLayout llActionOpen = convertView.findViewById(R.id.operationDetailActionOpenDataLinearLayout);
              LinearLayout llActionChangeStopLoss = convertView.findViewById(R.id.operationDetailActionChangeStopLossDataLinearLayout);
              LinearLayout llActionChangeTakeProfit = convertView.findViewById(R.id.operationDetailActionChangeTakeProfitDataLinearLayout);
              LinearLayout llActionChangeMinProfit = convertView.findViewById(R.id.operationDetailActionChangeMinProfitDataLinearLayout);
              LinearLayout llActionPartialClose = convertView.findViewById(R.id.operationDetailActionPartialCloseDataLinearLayout);
              LinearLayout llActionClose = convertView.findViewById(R.id.operationDetailActionCloseDataLinearLayout);

            // Populate the data into the template view using the data object


            ZoneOffset zoneOffSet = DateUtils.GetOffsetBetweenLocalAndUtc();

            // Adds the offset's total seconds to the stored ActionTimeUTC instant before
            // formatting; for example, an offset of +01:00 adds 3600 seconds.
            Calendar lCal =  Calendar.getInstance();
            lCal.setTime(ClosedOperationLog.ActionTimeUTC);
            lCal.add(Calendar.SECOND, zoneOffSet.getTotalSeconds());

            // The pattern puts the day first and uses a 24-hour clock; a new formatter is built
            // for each row.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            tvDateTime.setText(formatter.format(lCal.getTime()));

            tvTicket.setText(ClosedOperationLog.Ticket);


            // Finds the first OPEN entry in the whole list whose Ticket matches this row, so
            // entries from other trades are skipped. Change entries later take the open price and
            // pip size from it.
            Optional<ClosedOperationLog> openOperation = ClosedOperationLogs
                    .stream().filter(cl -> cl.Ticket.equals(ClosedOperationLog.Ticket)
                            &&
                            cl.ActionType.equals("OPEN"))
                    .findFirst();
            // An OPEN row is its own source. For all rows, a null Signal is shown as MANUALE, and
            // IsSimulated chooses between the simulation and real drawables.
            if(ClosedOperationLog.ActionType.equals("OPEN")) {
                tvSignal.setText(ClosedOperationLog.Signal != null ? ClosedOperationLog.Signal : "MANUALE");
                ivSimulationReal.setImageResource(ClosedOperationLog.IsSimulated ? R.drawable.simulation : R.drawable.real);
            }
            else {
                tvSignal.setText(openOperation.get().Signal != null ? openOperation.get().Signal : "MANUALE");
                ivSimulationReal.setImageResource(openOperation.get().IsSimulated ? R.drawable.simulation : R.drawable.real);
            }
            // Each line overwrites the label only when its type matches. Because the types are
            // distinct, at most one matches, and an unrecognised type leaves the label empty.
            String actionText = ClosedOperationLog.ActionType.equals("OPEN") ? "APERTURA" : "";
            actionText = ClosedOperationLog.ActionType.equals("CHANGETP") ? "MODIFICA TAKE PROFIT" : actionText;
            actionText = ClosedOperationLog.ActionType.equals("CHANGESL") ? "MODIFICA STOP LOSS" : actionText;
            actionText = ClosedOperationLog.ActionType.equals("CHANGEMP") ? "MODIFICA MIN PROFIT" : actionText;
            actionText = ClosedOperationLog.ActionType.equals("PARTIALCLOSE") ? "CHIUSURA PARZIALE" : actionText;
            actionText = ClosedOperationLog.ActionType.equals("CLOSE") ? "CHIUSURA" : actionText;
            tvActionType.setText(actionText);
            if(ClosedOperationLog.ActionType.equals("OPEN")) {
                llActionOpen.setVisibility(View.VISIBLE);

                // These views live inside the open section, so they are looked up only when that
                // section is shown.
                TextView tvActionOpenPrice = convertView.findViewById(R.id.operationDetailActionOpenOpenPrice);
                TextView tvActionOpenVolume = convertView.findViewById(R.id.operationDetailActionOpenVolume);
                TextView tvActionOpenStopLoss = convertView.findViewById(R.id.operationDetailActionOpenStopLoss);
                TextView tvActionOpenTakeProfit = convertView.findViewById(R.id.operationDetailActionOpenTakeProfit);
                TextView tvActionOpenMinProfit = convertView.findViewById(R.id.operationDetailActionOpenMinProfit);
                // Symbols containing JPY or XAU get 2 decimals and all others get 4, spliced into
                // the format string. For example, EURUSD yields %.4f, so a price of 1.23456 is
                // rounded to four decimals.
                Integer numberDecimalPosition =
                        ClosedOperationLog.Symbol.contains("JPY") || ClosedOperationLog.Symbol.contains("XAU") ? 2 : 4;
                tvActionOpenPrice.setText("PREZZO: " + String.format("%." + numberDecimalPosition + "f",ClosedOperationLog.OpenPrice));
                tvActionOpenVolume.setText("SIZE: " + String.format("%.2f", ClosedOperationLog.OpenVolume));
                // Each level is shown as a pip distance, computed as |OpenPrice - level| /
                // OpenPipSize. For example, open 1.1000, stop 1.0950 and pip size 0.0001 give
                // 50.00 pip. A null or non-positive level hides the line instead.
                if(ClosedOperationLog.StopLoss != null && ClosedOperationLog.StopLoss > 0) {
                    tvActionOpenStopLoss.setVisibility(View.VISIBLE);
                    Double stopLossPip = Math.abs(ClosedOperationLog.OpenPrice - ClosedOperationLog.StopLoss) / ClosedOperationLog.OpenPipSize;
                    tvActionOpenStopLoss.setText("SL: " + String.format("%.2f",stopLossPip) + " pip" );
                }
                else {
                    tvActionOpenStopLoss.setVisibility(View.GONE);
                }
                if(ClosedOperationLog.TakeProfit != null && ClosedOperationLog.TakeProfit > 0) {
                    tvActionOpenTakeProfit.setVisibility(View.VISIBLE);
                    Double takeProfitPip = Math.abs(ClosedOperationLog.OpenPrice - ClosedOperationLog.TakeProfit) / ClosedOperationLog.OpenPipSize;
                    tvActionOpenTakeProfit.setText("TP: " + String.format("%.2f",takeProfitPip) + " pip" );
                }
                else {
                    tvActionOpenTakeProfit.setVisibility(View.GONE);
                }
                // Same pip distance for the minimum-profit level, labelled MP. The GONE branch
                // also clears a line left visible by a recycled row.
                if(ClosedOperationLog.TakeProfitMin != null && ClosedOperationLog.TakeProfitMin > 0) {
                    tvActionOpenMinProfit.setVisibility(View.VISIBLE);
                    Double minProfitPip = Math.abs(ClosedOperationLog.OpenPrice - ClosedOperationLog.TakeProfitMin) / ClosedOperationLog.OpenPipSize;
                    tvActionOpenMinProfit.setText("MP: " + String.format("%.2f",minProfitPip) + " pip" );
                }
                else {

                    tvActionOpenMinProfit.setVisibility(View.GONE);
                }


            }
            else {
                // Hiding each non-matching section, here and in the else branches below, keeps a
                // recycled row from showing the previous entry's details.
                llActionOpen.setVisibility(View.GONE);
            }

            if(ClosedOperationLog.ActionType.equals("CHANGESL")) {
                llActionChangeStopLoss.setVisibility(View.VISIBLE);

                TextView tvActionChangeStopLossStopLoss =
                        convertView.findViewById(R.id.operationDetailActionChangeStopLossStopLoss);
                // A stop loss of 0 means it was removed. Otherwise the distance is measured from
                // the OPEN entry's price with that entry's pip size. A distance of exactly 0 shows
                // BREAK EVEN, for example open 1.1000 with a new stop of 1.1000.
                if(ClosedOperationLog.StopLoss == 0) {

                    tvActionChangeStopLossStopLoss.setText("SL RIMOSSO");
                }
                else {
                    Double stopLossPip =
                            Math.abs(openOperation.get().OpenPrice - ClosedOperationLog.StopLoss) / openOperation.get().OpenPipSize;
                    if(stopLossPip != 0)
                        tvActionChangeStopLossStopLoss.setText("SL: " + String.format("%.2f",stopLossPip) + " pip" );
                    else
                        tvActionChangeStopLossStopLoss.setText("BREAK EVEN" );
                }
            }
            else {
                llActionChangeStopLoss.setVisibility(View.GONE);
            }
            if(ClosedOperationLog.ActionType.equals("CHANGETP")) {
                llActionChangeTakeProfit.setVisibility(View.VISIBLE);
                TextView tvActionChangeTakeProfitTakeProfit =
                        convertView.findViewById(R.id.operationDetailActionChangeTakeProfitTakeProfit);
                // Follows the same rule as the stop-loss change: 0 means removed, otherwise pips
                // from the OPEN entry's price. There is no break-even special case here.
                if(ClosedOperationLog.TakeProfit == 0) {

                    tvActionChangeTakeProfitTakeProfit.setText("TP RIMOSSO");
                }
                else {
                    Double takeProfitPip =
                            Math.abs(openOperation.get().OpenPrice - ClosedOperationLog.TakeProfit) / openOperation.get().OpenPipSize;
                    tvActionChangeTakeProfitTakeProfit.setText("TP: " + String.format("%.2f", takeProfitPip) + " pip" );
                }
            }
            else {
                llActionChangeTakeProfit.setVisibility(View.GONE);
            }
            if(ClosedOperationLog.ActionType.equals("CHANGEMP")) {
                llActionChangeMinProfit.setVisibility(View.VISIBLE);
                TextView tvActionChangeMinProfitMinProfit =
                        convertView.findViewById(R.id.operationDetailActionChangeMinProfitMinProfit);
                TextView tvActionChangeMinProfitPartialClosePercentage =
                        convertView.findViewById(R.id.operationDetailActionChangeMinProfitPartialClosurePercentage);

                // A level of 0 means the minimum-profit level was removed; otherwise it is shown
                // as pips from the OPEN entry's price.
                if(ClosedOperationLog.TakeProfitMin == 0) {

                    tvActionChangeMinProfitMinProfit.setText("MP RIMOSSO");
                }
                else {
                    Double minProfitPip =
                            Math.abs(openOperation.get().OpenPrice - ClosedOperationLog.TakeProfitMin) / openOperation.get().OpenPipSize;
                    tvActionChangeMinProfitMinProfit.setText("MP: " + String.format("%.2f", minProfitPip) + " pip" );
                }
                // The partial-close percentage appears only for a positive value, printed through
                // toString with a % suffix. A null or non-positive value hides the line, so a
                // recycled row does not keep an old percentage.
                if(ClosedOperationLog.MinProfitPartialClosePercentage != null && ClosedOperationLog.MinProfitPartialClosePercentage > 0) {
                    tvActionChangeMinProfitPartialClosePercentage.setVisibility(View.VISIBLE);
                    tvActionChangeMinProfitPartialClosePercentage.setText("CHIUSURA: " + ClosedOperationLog.MinProfitPartialClosePercentage.toString() + "%");
                }
                else {
                    tvActionChangeMinProfitPartialClosePercentage.setVisibility(View.GONE);
                }
            }
            else {
                llActionChangeMinProfit.setVisibility(View.GONE);
            }

            if(ClosedOperationLog.ActionType.equals("PARTIALCLOSE")) {
                llActionPartialClose.setVisibility(View.VISIBLE);

                TextView tvActionPartialCloseClosePrice =
                        convertView.findViewById(R.id.operationDetailActionPartialCloseClosePrice);
                TextView tvActionPartialCloseVolume =
                        convertView.findViewById(R.id.operationDetailActionPartialCloseVolume);
                TextView tvActionPartialCloseProfit =
                        convertView.findViewById(R.id.operationDetailActionPartialCloseProfit);

                // Price precision follows the same JPY/XAU rule as the open section. Volume and
                // profit always use two decimals, and profit carries a euro sign.
                Integer numberDecimalPosition =
                        ClosedOperationLog.Symbol.contains("JPY") || ClosedOperationLog.Symbol.contains("XAU") ? 2 : 4;
                tvActionPartialCloseClosePrice.setText("PREZZO: " + String.format("%." + numberDecimalPosition + "f",ClosedOperationLog.ClosePrice));

                tvActionPartialCloseVolume.setText("SIZE: " + String.format("%.2f", ClosedOperationLog.CloseVolume));
                tvActionPartialCloseProfit.setText("PROFIT: " + String.format("%.2f", ClosedOperationLog.Profit) + " €");
                // Only a strictly positive profit takes buy_color; zero and losses both take
                // sell_color.
                tvActionPartialCloseProfit.setTextColor(ContextCompat.getColor(getContext(), ClosedOperationLog.Profit > 0 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                llActionPartialClose.setVisibility(View.GONE);
            }

            if(ClosedOperationLog.ActionType.equals("CLOSE")) {
                llActionClose.setVisibility(View.VISIBLE);


                TextView tvActionCloseClosePrice =
                        convertView.findViewById(R.id.operationDetailActionCloseClosePrice);
                TextView tvActionCloseProfit =
                        convertView.findViewById(R.id.operationDetailActionCloseProfit);

                Integer numberDecimalPosition =
                        ClosedOperationLog.Symbol.contains("JPY") || ClosedOperationLog.Symbol.contains("XAU") ? 2 : 4;
                tvActionCloseClosePrice.setText("PREZZO: " + String.format("%." + numberDecimalPosition + "f",ClosedOperationLog.ClosePrice));

                tvActionCloseProfit.setText("PROFIT: " + String.format("%.2f", ClosedOperationLog.Profit) + " €");
                // Uses the same profit format and colour rule as the partial close section, but
                // this section has no volume line.
                tvActionCloseProfit.setTextColor(ContextCompat.getColor(getContext(), ClosedOperationLog.Profit > 0 ? R.color.buy_color : R.color.sell_color));
            }
            else {
                llActionClose.setVisibility(View.GONE);
            }

            return convertView;
        }

}
