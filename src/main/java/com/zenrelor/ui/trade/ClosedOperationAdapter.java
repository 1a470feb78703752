/*
 * Binds each closed trading operation to a list row and lets the user expand the row to see its
 * details and log entries. getView fills the row's text and colors, wires the expand and collapse
 * toggle, and attaches or reuses a nested log adapter, whose list it sizes to fit every entry.
 * Toggling changes the operation's DetailsVisible flag, records the group id in
 * TradeFragment.ClosedOperationDetailsOpened, and may ask the fragment to load logs. One
 * main-looper handler runs the delayed restyles and the link-border resets, keyed by the view they
 * touch. Taps on the statistics and graph links are passed on to the owning TradeFragment.
 */
package com.zenrelor.ui.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.ClosedOperation;
import com.zenrelor.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClosedOperationAdapter extends ArrayAdapter<ClosedOperation> {

    /**
     * getCount and getItem read this list, not the ArrayAdapter's own storage, so it decides what
     * the rows show.
     */
    List<ClosedOperation> ClosedOperations;

    /**
     * Stored as the row's tag. LogAdapter is only assigned when a freshly inflated row first gets
     * its nested log adapter.
     */
    private static class ClosedOperationViewHolder {
        ClosedOperationLogAdapter LogAdapter;
        public ClosedOperationViewHolder(View view) {
        }
    }

    /**
     * Posts to the main looper, so delayed restyles and border resets touch views on the UI
     * thread. Each post uses a view as its token, so removeCallbacksAndMessages with that view
     * cancels only that view's pending work.
     */
    private Handler handlerClosedOperationAdapter;
    /**
     * Holds each nested log adapter that getView creates, so ClearAdapters can empty them all at
     * once.
     */
    private List<ClosedOperationLogAdapter> ClosedOperationLogAdapters;
    /**
     * Handles log loading, statistics and graph navigation, and supplies the resources used to
     * convert dp to pixels in getView.
     */
    TradeFragment FragmentContainer;

    public ClosedOperationAdapter(Context context, List<ClosedOperation> ClosedOperations, TradeFragment frag) {
        // Resource id 0 is passed because getView inflates closed_operation_layout itself and
        // never uses ArrayAdapter's default row.
        super(context, 0, ClosedOperations);
        this.ClosedOperationLogAdapters=new ArrayList<>();
        this.handlerClosedOperationAdapter = new Handler(Looper.getMainLooper());
        this.ClosedOperations=ClosedOperations;
        FragmentContainer = frag;
    }

    /**
     * Only the reference is swapped. Rows show the new list once the list view redraws, for
     * example after notifyDataSetChanged.
     */
    public void UpdateClosedOperations(List<ClosedOperation> ClosedOperations) {
        this.ClosedOperations=ClosedOperations;
    }

    /**
     * Clears each tracked log adapter first, then empties the tracking list.
     */
    public void ClearAdapters() {
        this.ClosedOperationLogAdapters.forEach((s) -> { s.clear();});
        this.ClosedOperationLogAdapters.clear();
    }

    /**
     * Drops the fragment reference. The click handlers and getView's height calculation
     * dereference it.
     */
    public void ClearReferences() {
        FragmentContainer=null;
    }


    @Override
    public int getCount() {
        return ClosedOperations.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different operation once the list changes
        // order or size.
        return position;
    }

    @Override
    public ClosedOperation getItem(int position)  {
        return ClosedOperations.get(position);
    }

    /**
     * The listeners are replaced on every bind, so a recycled row's clicks always act on the
     * operation it currently shows. The expand strip and the main row area both run the same
     * toggle.
     */
    private void SetClosedOperationExpandCollapseBehaviour(View v, ClosedOperation ClosedOperation) {

        // Styles are applied at bind time from the operation's own flag. Otherwise a recycled view
        // would keep the previous row's expanded look. A restyle still pending for this view
        // belongs to the operation it showed before, so it is dropped.
        handlerClosedOperationAdapter.removeCallbacksAndMessages(v);
        SetDetailsVisibilityStyles(v, ClosedOperation);

        LinearLayout closedOperationExpandCollapseDetailsLinearLayout = (LinearLayout) v.findViewById(R.id.closedOperationExpandCollapseDetails);
        LinearLayout mainPositionLinearLayout = (LinearLayout) v.findViewById(R.id.closedOperationLinearLayout);

        closedOperationExpandCollapseDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandCollapseClosedOperationDetails(v, ClosedOperation);
            }
        });

        mainPositionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandCollapseClosedOperationDetails(v, ClosedOperation);
            }
        });

    }


    /**
     * Logs are only requested while the operation has none. The fragment is asked to load them by
     * GroupId, and an operation whose logs stay empty asks again on every toggle.
     */
    private void SetClosedOperationLogs(ClosedOperation ClosedOperation) {

        if (ClosedOperation.ClosedOperationLogs.stream().count() == 0) {
            FragmentContainer.SetClosedOperationLogs(ClosedOperation.GroupId);
        }

    }

    /**
     * Reads the new state from the details layout's current visibility rather than from
     * DetailsVisible, then updates the shared open set and the flag, and restyles the row at once
     * and again after a delay.
     */
    private void ExpandCollapseClosedOperationDetails(View v, ClosedOperation ClosedOperation) {

        SetClosedOperationLogs(ClosedOperation);
        LinearLayout ClosedOperationDetails = (LinearLayout) v.findViewById(R.id.closedOperationDetailsLayout);

        // Inverts the current visibility: GONE or INVISIBLE gives show = true, VISIBLE gives show
        // = false.
        boolean show = !(ClosedOperationDetails.getVisibility()==View.VISIBLE?true:false);
        // Opening adds the group id. Closing removes every entry equal to it, so duplicates left
        // in the shared collection are removed as well.
        if (show)
            TradeFragment.ClosedOperationDetailsOpened.add(ClosedOperation.GroupId);
        else
            TradeFragment.ClosedOperationDetailsOpened.removeIf(s -> s.equals(ClosedOperation.GroupId));

        // The flag is set before either restyle because SetDetailsVisibilityStyles reads only this
        // flag.
        ClosedOperation.DetailsVisible=show;

        Animation popupAnimation= AnimationUtils.loadAnimation(getContext(), show?R.anim.popup_show:R.anim.popup_hide);

        SetDetailsVisibilityStyles(v, ClosedOperation);

        // When opening, the second restyle waits 500 ms after the popup animation starts. When
        // closing, the delay is 0, so it runs on the next pass of the main looper.
        int postDelayTime= show?500:0;
        if (show) ClosedOperationDetails.startAnimation(popupAnimation);

        // The restyle is tagged with this row view, so only a restyle still pending for the same
        // view is cancelled. Link border resets are left alone.
        handlerClosedOperationAdapter.removeCallbacksAndMessages(v);
        // The row view is the token, which lets a later bind or toggle of the same view cancel
        // this restyle before it runs.
        handlerClosedOperationAdapter.postAtTime(new Runnable() {
            @Override
            public void run() {
                SetDetailsVisibilityStyles(v, ClosedOperation);
            }
        }, v, SystemClock.uptimeMillis()+postDelayTime);


    }

    /**
     * Derives every visibility and header style from DetailsVisible alone, so calling it again
     * with the same flag gives the same result.
     */
    private void SetDetailsVisibilityStyles(View v, ClosedOperation ClosedOperation) {

        LinearLayout ClosedOperationDetails = (LinearLayout) v.findViewById(R.id.closedOperationDetailsLayout);
        ImageView expand = (ImageView) v.findViewById(R.id.closedOperationExpandImageView);
        ImageView collapse = (ImageView) v.findViewById(R.id.closedOperationCollapseImageView);
        LinearLayout ClosedOperationExpandCollapseLayout = (LinearLayout) v.findViewById(R.id.closedOperationExpandCollapseDetails);

        // The details panel and the collapse icon share one visibility, and the expand icon always
        // takes the other.
        ClosedOperationDetails.setVisibility(ClosedOperation.DetailsVisible?View.VISIBLE:View.GONE);
        expand.setVisibility(ClosedOperation.DetailsVisible?View.GONE:View.VISIBLE);
        collapse.setVisibility(ClosedOperation.DetailsVisible?View.VISIBLE:View.GONE);

        TextView symbolTextView = (TextView) v.findViewById(R.id.closedSymbolTextView);
        if (ClosedOperation.DetailsVisible) {
            symbolTextView.setBackgroundResource(R.drawable.selected_border);
            // The padding is raw pixels, and the else branch resets it to 0 so a recycled
            // collapsed row does not keep the selected inset.
            symbolTextView.setPadding(10, 0, 10, 0);
            symbolTextView.setTextColor(Color.WHITE);
            ClosedOperationExpandCollapseLayout.setBackgroundResource(R.drawable.closed_operation_expand_collapse_selected_border);
        } else {
            symbolTextView.setBackground(null);
            symbolTextView.setPadding(0, 0, 0, 0);
            symbolTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
            ClosedOperationExpandCollapseLayout.setBackgroundResource(R.drawable.closed_operation_expand_collapse_border);
        }

    }



    /**
     * Inflates a row or reuses convertView, then wires expand and collapse before filling the
     * fields, and ends by binding the nested log list and setting its height.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClosedOperation ClosedOperation = getItem(position);
        ClosedOperationViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.closed_operation_layout, parent, false);
            viewHolder = new ClosedOperationViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClosedOperationViewHolder) convertView.getTag();
        }

        SetClosedOperationExpandCollapseBehaviour(convertView, ClosedOperation);

        // With the "0.00" pattern every value shows exactly two decimals, using the default
        // locale's separator: 1.5 gives "1.50" and 0.456 gives "0.46".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);

        View isPartialOperationView = convertView.findViewById(R.id.IsPartialOperationView);
        // Partial operations get a stripe in BUY color, or sell color for any other side.
        // Non-partial rows are set to transparent so a recycled row drops the old stripe.
        if (ClosedOperation.IsPartial) isPartialOperationView.setBackgroundColor(ClosedOperation.PositionType.equals("BUY")?
                        ContextCompat.getColor(getContext(),R.color.buy_color):
                        ContextCompat.getColor(getContext(),R.color.sell_color));
        else isPartialOperationView.setBackgroundColor(Color.TRANSPARENT);

        View resultOperationView = convertView.findViewById(R.id.resultOperationView);
        // A profit of exactly 0 counts as a win and gets the buy color.
        resultOperationView.setBackgroundColor(
                ClosedOperation.ProfitEur>=0?
                        ContextCompat.getColor(getContext(),R.color.buy_color):
                        ContextCompat.getColor(getContext(),R.color.sell_color));

        TextView symbolTextView = (TextView) convertView.findViewById(R.id.closedSymbolTextView);
        TextView positionTypeTextView = (TextView) convertView.findViewById(R.id.closedPositionTypeTextView);
        TextView positionCountTextView = (TextView) convertView.findViewById(R.id.closedPositionCountTextView);
        ImageView simulationOperationImageView = (ImageView) convertView.findViewById(R.id.closedOperationSimulation);
        ImageView realOperationImageView = (ImageView) convertView.findViewById(R.id.closedOperationReal);

        symbolTextView.setText(ClosedOperation.Symbol);

        // Volume is parsed from its string form and reformatted, so 0.1 shows as "BUY size 0.10".
        String volumeStr=df.format(Float.parseFloat((ClosedOperation.Volume.toString())));
        positionTypeTextView.setText(ClosedOperation.PositionType + " " + "size" + " " + volumeStr);
        positionTypeTextView.setTextColor(
                ClosedOperation.PositionType.equals("BUY")?
                        ContextCompat.getColor(getContext(),R.color.buy_color):
                        ContextCompat.getColor(getContext(),R.color.sell_color));

        Integer groupPositionCount = ClosedOperation.GroupPositionCount;
        // Only counts above 1 take the plural: 1 gives "1 POSIZIONE", 3 gives "3 POSIZIONI", and 0
        // gives "0 POSIZIONE".
        positionCountTextView.setText(groupPositionCount.toString() + (groupPositionCount>1?" POSIZIONI":" POSIZIONE"));
        simulationOperationImageView.setVisibility(ClosedOperation.IsSimulated?View.VISIBLE:View.GONE);
        realOperationImageView.setVisibility(ClosedOperation.IsSimulated?View.GONE:View.VISIBLE);

        TextView fromOperationTimeTextView = (TextView) convertView.findViewById(R.id.closedOperationFromTime);
        TextView fromOperationDateTextView = (TextView) convertView.findViewById(R.id.closedOperationFromDate);
        TextView toOperationTimeTextView = (TextView) convertView.findViewById(R.id.closedOperationToTime);
        TextView toOperationDateTextView = (TextView) convertView.findViewById(R.id.closedOperationToDate);
        TextView elapsedOperationTextView = (TextView) convertView.findViewById(R.id.closedOperationElapsed);

        // A single Calendar is reused for both timestamps. setTime resets it before each shift, so
        // the close time is not shifted twice.
        Calendar closedOperationTimeUTC = Calendar.getInstance();
        ZoneOffset offset= DateUtils.GetOffsetBetweenLocalAndUtc();
        SimpleDateFormat openDateSdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat openTimeSdf = new SimpleDateFormat("HH:mm:ss");

        closedOperationTimeUTC.setTime(ClosedOperation.OpenDateTimeUTC);
        // Adds the offset's total seconds before formatting, so an offset of +3600 turns 10:00:00
        // into 11:00:00.
        closedOperationTimeUTC.add(Calendar.SECOND,offset.getTotalSeconds());
        fromOperationTimeTextView.setText(openTimeSdf.format(closedOperationTimeUTC.getTime()));
        fromOperationDateTextView.setText(openDateSdf.format(closedOperationTimeUTC.getTime()));

        closedOperationTimeUTC.setTime(ClosedOperation.CloseDateTimeUTC);
        closedOperationTimeUTC.add(Calendar.SECOND,offset.getTotalSeconds());
        toOperationTimeTextView.setText(openTimeSdf.format(closedOperationTimeUTC.getTime()));
        toOperationDateTextView.setText(openDateSdf.format(closedOperationTimeUTC.getTime()));

        // Hours are whole hours and minutes are the remainder, both truncated. 125 minutes gives
        // "2h 5min", 120 gives "2h", and under one minute is raised to "1min". A negative span
        // gives an empty string.
        Long elapsedHours=ChronoUnit.HOURS.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.CloseDateTimeUTC.toInstant());
        Long elapsedMinutes=ChronoUnit.MINUTES.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.CloseDateTimeUTC.toInstant())%60;
        if (elapsedHours == 0 && elapsedMinutes == 0) elapsedMinutes=new Long(1);
        String elapsedTimeText="";
        if (elapsedHours>0) elapsedTimeText+=elapsedHours.toString()+"h";
        if (elapsedMinutes>0) elapsedTimeText+=(elapsedTimeText.equals("")?"":" ")+elapsedMinutes.toString()+"min";

        elapsedOperationTextView.setText(elapsedTimeText);

        TextView rrrForecastTextView = (TextView) convertView.findViewById(R.id.closedOperationRRRForecastTextView);
        TextView rrrActualTextView = (TextView) convertView.findViewById(R.id.closedOperationRRRActualTextView);

        // A missing actual ratio shows "---" in the neutral text color. A ratio of 1 or more is
        // shown in the buy color.
        if (ClosedOperation.RRRActual!=null) {
            rrrActualTextView.setText(df.format(ClosedOperation.RRRActual));
            rrrActualTextView.setTextColor(ClosedOperation.RRRActual>=1?
                    ContextCompat.getColor(getContext(),R.color.buy_color):
                    ContextCompat.getColor(getContext(),R.color.sell_color));
        } else {
            rrrActualTextView.setText("---");
            rrrActualTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        }

        // The forecast is wrapped in parentheses. When it is missing it shows "(---)" in sell
        // color, not the neutral color used for a missing actual ratio.
        if (ClosedOperation.RRRForecast!=null) {
            rrrForecastTextView.setText("("+df.format(ClosedOperation.RRRForecast)+")");
            rrrForecastTextView.setTextColor(ClosedOperation.RRRForecast>=1?
                    ContextCompat.getColor(getContext(),R.color.buy_color):
                    ContextCompat.getColor(getContext(),R.color.sell_color));
        } else {
            rrrForecastTextView.setText("(---)");
            rrrForecastTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.sell_color));
        }

        TextView closedOperationProfitEurTextView = (TextView) convertView.findViewById(R.id.closedOperationProfitEurTextView);
        TextView closedOperationProfitPipTextView = (TextView) convertView.findViewById(R.id.closedOperationProfitPipTextView);

        closedOperationProfitEurTextView.setText(df.format(ClosedOperation.ProfitEur));
        closedOperationProfitEurTextView.setTextColor(ClosedOperation.ProfitEur>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));

        closedOperationProfitPipTextView.setText(df.format(ClosedOperation.ProfitPip)+ " pip");
        // The pip text takes its color from the euro profit, not from ProfitPip, so both profit
        // fields always share one color.
        closedOperationProfitPipTextView.setTextColor(ClosedOperation.ProfitEur>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));

        TextView closedOperationMaxDDPipTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxDDPip);
        TextView closedOperationMaxDDTimePipTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxDDAfterTime);
        TextView closedOperationMaxDDEurTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxDDEur);

        closedOperationMaxDDPipTextView.setText(df.format(ClosedOperation.MaxDrawDownPip));
        closedOperationMaxDDPipTextView.setTextColor(ClosedOperation.MaxDrawDownPip>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));

        // Same hour and minute scheme as the elapsed time, measured from the open time to the
        // worst drawdown.
        Long MaxDDHours=ChronoUnit.HOURS.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.MaxDrawDownPipDateTimeUTC.toInstant());
        Long MaxDDMinutes=ChronoUnit.MINUTES.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.MaxDrawDownPipDateTimeUTC.toInstant())%60;
        if (MaxDDHours == 0 && MaxDDMinutes == 0) MaxDDMinutes=new Long(1);
        String MaxDDString="";
        if (MaxDDHours>0) MaxDDString+=MaxDDHours.toString()+"h";
        if (MaxDDMinutes>0) MaxDDString+=(MaxDDString.equals("")?"":" ")+MaxDDMinutes.toString()+"min";

        closedOperationMaxDDTimePipTextView.setText(MaxDDString);

        closedOperationMaxDDEurTextView.setText(df.format(ClosedOperation.MaxDrawDownEur));
        closedOperationMaxDDEurTextView.setTextColor(ClosedOperation.MaxDrawDownEur>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));


        TextView closedOperationMaxProfitPipTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxProfitPip);
        TextView closedOperationMaxProfitTimeAfterTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxProfitTimeAfter);
        TextView closedOperationMaxProfitEurTextView = (TextView) convertView.findViewById(R.id.closedOperationMaxProfitEur);

        closedOperationMaxProfitPipTextView.setText(df.format(ClosedOperation.MaxProfitPip));
        closedOperationMaxProfitPipTextView.setTextColor(ClosedOperation.MaxProfitPip>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));

        // Same scheme again, measured from the open time to the best profit.
        Long MaxPProfitHours=ChronoUnit.HOURS.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.MaxProfitPipDateTimeUTC.toInstant());
        Long MaxProfitMinutes=ChronoUnit.MINUTES.between(ClosedOperation.OpenDateTimeUTC.toInstant(), ClosedOperation.MaxProfitPipDateTimeUTC.toInstant())%60;
        if (MaxPProfitHours == 0 && MaxProfitMinutes == 0) MaxProfitMinutes=new Long(1);
        String MaxProfitString="";
        if (MaxPProfitHours>0) MaxProfitString+=MaxPProfitHours.toString()+"h";
        if (MaxProfitMinutes>0) MaxProfitString+=(MaxProfitString.equals("")?"":" ")+MaxProfitMinutes.toString()+"min";

        closedOperationMaxProfitTimeAfterTextView.setText(MaxProfitString);

        closedOperationMaxProfitEurTextView.setText(df.format(ClosedOperation.MaxProfitEur));
        closedOperationMaxProfitEurTextView.setTextColor(ClosedOperation.MaxProfitEur>=0?
                ContextCompat.getColor(getContext(),R.color.buy_color):
                ContextCompat.getColor(getContext(),R.color.sell_color));

        TextView closedOperationSLGapPipTextView = (TextView) convertView.findViewById(R.id.closedOperationSLPip);
        TextView closedOperationTPGapPipTextView = (TextView) convertView.findViewById(R.id.closedOperationTPPip);
        TextView closedOperationSuggestedSLTextView = (TextView) convertView.findViewById(R.id.closedOperationSuggestedSLPip);
        TextView closedOperationSuggestedTPTextView = (TextView) convertView.findViewById(R.id.closedOperationSuggestedTPPip);
        TextView closedOperationSuggestedTPMinTextView = (TextView) convertView.findViewById(R.id.closedOperationSuggestedTPMinPip);

        // Stop-loss values are negated for display, so a gap of 12.5 shows as "-12.50".
        // Take-profit values below keep their sign, and any null shows "---".
        if (ClosedOperation.MaxStopLossGapPip!=null) closedOperationSLGapPipTextView.setText(df.format(-ClosedOperation.MaxStopLossGapPip));
        else closedOperationSLGapPipTextView.setText("---");

        if (ClosedOperation.SuggestedSLPip!=null) closedOperationSuggestedSLTextView.setText(df.format(-ClosedOperation.SuggestedSLPip));
        else closedOperationSuggestedSLTextView.setText("---");

        if (ClosedOperation.MaxTakeProfitGapPip!=null) closedOperationTPGapPipTextView.setText(df.format(ClosedOperation.MaxTakeProfitGapPip));
        else closedOperationTPGapPipTextView.setText("---");

        if (ClosedOperation.SuggestedTPPip!=null) closedOperationSuggestedTPTextView.setText(df.format(ClosedOperation.SuggestedTPPip));
        else closedOperationSuggestedTPTextView.setText("---");

        if (ClosedOperation.SuggestedTPMinPip!=null) closedOperationSuggestedTPMinTextView.setText(df.format(ClosedOperation.SuggestedTPMinPip));
        else closedOperationSuggestedTPMinTextView.setText("---");

        LinearLayout closedOperationOpenStatisticsLinearLayout = (LinearLayout) convertView.findViewById(R.id.closedOperationOpenStatisticsLinearLayout);
        // Shows the touching border for 100 ms, then restores it. Since the layout is the token, a
        // second tap cancels the earlier reset, so only the last one runs.
        closedOperationOpenStatisticsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closedOperationOpenStatisticsLinearLayout.setBackgroundResource(R.drawable.closed_operation_link_border_touching);
                handlerClosedOperationAdapter.removeCallbacksAndMessages(closedOperationOpenStatisticsLinearLayout);
                handlerClosedOperationAdapter.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        closedOperationOpenStatisticsLinearLayout.setBackgroundResource(R.drawable.closed_operation_link_border);
                    }
                }, closedOperationOpenStatisticsLinearLayout, SystemClock.uptimeMillis()+100);
                // Navigation runs right after the reset is scheduled and does not wait for the
                // border to revert.
                FragmentContainer.GotoSymbolStatistics(ClosedOperation.Symbol, ClosedOperation.GroupId);
            }
        });

        LinearLayout closedOperationOpenGraphLinearLayout = (LinearLayout) convertView.findViewById(R.id.closedOperationOpenGraphLinearLayout);
        // The graph link is only shown and wired when "REPLAY" is authorized. Otherwise it is
        // INVISIBLE, so it keeps its space and the row layout stays the same.
        if (MainActivity.IsAuthorized("REPLAY")) {
            closedOperationOpenGraphLinearLayout.setVisibility(View.VISIBLE);
            closedOperationOpenGraphLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closedOperationOpenGraphLinearLayout.setBackgroundResource(R.drawable.closed_operation_link_border_touching);
                    handlerClosedOperationAdapter.removeCallbacksAndMessages(closedOperationOpenGraphLinearLayout);
                    handlerClosedOperationAdapter.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            closedOperationOpenGraphLinearLayout.setBackgroundResource(R.drawable.closed_operation_link_border);
                        }
                    }, closedOperationOpenGraphLinearLayout, SystemClock.uptimeMillis()+100);
                    // Passes the operation's open and close times so the graph covers that trade's
                    // span.
                    FragmentContainer.OpenGraphPanelForSymbol(ClosedOperation.Symbol, ClosedOperation.PositionType, null,
                            ClosedOperation.GroupId, ClosedOperation.OpenDateTimeUTC, ClosedOperation.CloseDateTimeUTC);
                }
            });
        } else closedOperationOpenGraphLinearLayout.setVisibility(View.INVISIBLE);

        LinearLayout closedOperationStatisticsLinearLayout = (LinearLayout) convertView.findViewById(R.id.closedOperationStatisticsLinearLayout);
        // Only visibility depends on "STATISTICS". INVISIBLE keeps the block's space in the row.
        if (MainActivity.IsAuthorized("STATISTICS"))
            closedOperationStatisticsLinearLayout.setVisibility(View.VISIBLE);
        else
            closedOperationStatisticsLinearLayout.setVisibility(View.INVISIBLE);

        ListView closedOperationLog = (ListView) convertView.findViewById(R.id.operationLogsList);

        // A freshly inflated row has no adapter, so one is created, tracked and attached. A
        // recycled row keeps its adapter and only gets this operation's logs swapped in.
        if (closedOperationLog.getAdapter()==null) {
            viewHolder.LogAdapter = new ClosedOperationLogAdapter(getContext(), ClosedOperation.ClosedOperationLogs);
            ClosedOperationLogAdapters.add(viewHolder.LogAdapter);
            closedOperationLog.setAdapter(viewHolder.LogAdapter);
            viewHolder.LogAdapter.notifyDataSetChanged();
        } else {
            ((ClosedOperationLogAdapter)closedOperationLog.getAdapter()).UpdateClosedOperationLogs(ClosedOperation.ClosedOperationLogs);
            ((ClosedOperationLogAdapter)closedOperationLog.getAdapter()).notifyDataSetChanged();
        }

        int rowDP =TypedValue.COMPLEX_UNIT_DIP;
        float rowHeightDP=70;
        // applyDimension scales dp by the display density, so 70 dp at density 2.0 is 140 px. The
        // cast then truncates any fraction.
        int rowHeightPX = (int) TypedValue.applyDimension(rowDP, rowHeightDP, FragmentContainer.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams closedOperationLogListLayoutParams = closedOperationLog.getLayoutParams();
        // The nested list gets an explicit height: the per-row pixels times the log count, plus 3
        // px for each of the count minus one gaps. Three logs at density 2.0 give 140*3 + 3*2 =
        // 426 px.
        closedOperationLogListLayoutParams.height = rowHeightPX*(int)ClosedOperation.ClosedOperationLogs.stream().count()
                +(3*(int)(ClosedOperation.ClosedOperationLogs.stream().count()-1));
        closedOperationLog.setLayoutParams(closedOperationLogListLayoutParams);
        // Asks for a new layout pass so the list view measures the row again with the new height.
        closedOperationLog.requestLayout();

        return convertView;

    }

}
