/*
 * Binds UserPayment records to payment_layout rows: a date, a status label coloured by status,
 * type, duration, license count and package lines, and a generated list of feature labels. Package
 * and feature names come from the shared FeaturesViewModel state. Every colour and generated view
 * needs a context from the owning PaymentFragment, so rows bind only while that reference is set.
 * Some feature labels are clickable; a click highlights the label and, 100 ms later on the
 * main-thread handler, passes the feature to PaymentFragment.AnticipateOrResetFeature.
 * ClearReferences cancels pending delays and drops the fragment.
 */
package com.zenrelor.ui.payment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelor.R;
import com.zenrelor.entities.Feature;
import com.zenrelor.entities.UserPayment;
import com.zenrelor.entities.UserPaymentFeature;
import com.zenrelor.ui.features.FeaturesViewModel;
import com.zenrelor.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

// Adapter class for the RecyclerView
public class UserPaymentAdapter extends RecyclerView.Adapter<UserPaymentAdapter.PaymentViewHolder> {

    /**
     * One main-looper handler shared by all rows, so cancelling its callbacks affects every row's
     * pending click.
     */
    private Handler handlerUserPaymentAdapter = new Handler(Looper.getMainLooper());
    private List<UserPayment> userPayments;
    private PaymentFragment ContainerFragment;

    public UserPaymentAdapter(List<UserPayment> userPayments, PaymentFragment containerFragment) {
        this.userPayments=userPayments;
        ContainerFragment = containerFragment;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_layout, parent, false);
        return new PaymentViewHolder(view);
    }

    /**
     * Swaps the list reference and redraws every row without computing a diff.
     */
    public void updatePayments(List<UserPayment> newPayments) {
        userPayments = newPayments;
        notifyDataSetChanged();
    }

    /**
     * After this call, binding a row fails, because it reads ContainerFragment. Pending click
     * actions are cancelled.
     */
    public void ClearReferences(){
        handlerUserPaymentAdapter.removeCallbacksAndMessages(null);
        ContainerFragment = null;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, @SuppressLint("RecyclerView") int position) {

        UserPayment userPayment = userPayments.get(position);

        //Shift the payment date by the offset between local time and UTC
        int secondsOffset = DateUtils.GetOffsetBetweenLocalAndUtc().getTotalSeconds();

        // Moves the instant back by the offset from DateUtils before formatting; an offset of 3600
        // seconds turns 10:00 into 09:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(userPayment.PaymentDateUtc);
        cal.add(Calendar.SECOND, -secondsOffset);
        Date modifiedPaymentUtcDate = cal.getTime();

        // Formats in the default time zone and locale as day/month/year, so only the calendar date
        // is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateTimeString = sdf.format(modifiedPaymentUtcDate);
        holder.userPaymentDateTextView.setText(dateTimeString);

        //Get the color code for the payment status type
        int defaultColor = ContextCompat.getColor(ContainerFragment.getContext(), R.color.selected_color);
        // Each colour starts from the previous one and is replaced only when its status matches.
        // The last variable therefore holds the colour for the payment's status, or selected_color
        // for any status not listed. For example, Failed sets sell_color, which passes unchanged
        // through the two later steps.
        int immediateColor = defaultColor;
        if(userPayment.PaymentStatus == UserPayment.PaymentStatusType.Immediate) immediateColor = ContextCompat.getColor(ContainerFragment.getContext(), R.color.buy_color);
        int failedColor = immediateColor;
        if(userPayment.PaymentStatus == UserPayment.PaymentStatusType.Failed) failedColor = ContextCompat.getColor(ContainerFragment.getContext(), R.color.sell_color);
        int processingColor = failedColor;
        if(userPayment.PaymentStatus == UserPayment.PaymentStatusType.InProgress ||
                userPayment.PaymentStatus == UserPayment.PaymentStatusType.Today ||
            userPayment.PaymentStatus == UserPayment.PaymentStatusType.Delay) processingColor = ContextCompat.getColor(ContainerFragment.getContext(), R.color.payment_in_progress_color);
        int scheduledColor = processingColor;
        if(userPayment.PaymentStatus == UserPayment.PaymentStatusType.Scheduled) scheduledColor = ContextCompat.getColor(ContainerFragment.getContext(), R.color.payment_scheduled_color);

        //Set the status label setting the text and the background according to the payment status
        holder.userPaymentStatusTextView.setText(userPayment.PaymentStatusDescription);
        holder.userPaymentStatusTextView.setBackgroundColor(scheduledColor);

        //Set the type of the payment
        String paymentType = "";
        // PaymentType must be non-null. A delta payment with at least one feature reads "DELTA
        // FEATURES", otherwise "DELTA NUMERO CONTI". Types other than delta and scheduled leave
        // the description empty.
        if(userPayment.PaymentType.equals("delta")){
            if(userPayment.Features.stream().count()>0)paymentType = "DELTA FEATURES";
            else paymentType = "DELTA NUMERO CONTI";
        }
        if(userPayment.PaymentType.equals("scheduled")) paymentType = "ABBONAMENTO PERIODICO";

        //Set the period of time for the subscription:
        String paymentPeriod = "";
        // Period codes M, S and A map to 1 month, 6 months and 1 year. Any other non-null code
        // leaves only the "- DURATA: " prefix, and a null period leaves the string empty, which
        // hides its view below.
        if (userPayment.PaymentPeriod != null) {
            paymentPeriod+="- DURATA: ";
            if(userPayment.PaymentPeriod.equals("M")) paymentPeriod+="1 MESE";
            if(userPayment.PaymentPeriod.equals("S")) paymentPeriod+="6 MESI";
            if(userPayment.PaymentPeriod.equals("A")) paymentPeriod+="1 ANNO";
        }

        //Set the Expert advisor count information:
        String expertAdvisorCount = "- NUMERO DI CONTI: "+userPayment.ExpertAdvisorLicenseCount.toString();
        // When the payment has no features and its license count exceeds the current plan's, the
        // current count is appended. For example, a payment of 5 against a plan of 2 shows "-
        // NUMERO DI CONTI: 5 (2)".
        if(FeaturesViewModel.CurrentUserPlan.ExpertAdvisorLicenseCount<userPayment.ExpertAdvisorLicenseCount &&
                userPayment.Features.stream().count()==0
        ){
            expertAdvisorCount += " ("+FeaturesViewModel.CurrentUserPlan.ExpertAdvisorLicenseCount.toString()+")";
        }

        //Set the Package information:
        String packageDescription = "";
        if (userPayment.CodPackage != null && !userPayment.CodPackage.equals("")) {
            // Requires the Packages LiveData to hold a package with this code; otherwise get()
            // throws NoSuchElementException.
            com.zenrelor.entities.Package userPaymentPackage = FeaturesViewModel.Packages.getValue().stream().filter(p->p.CodPackage.equals(userPayment.CodPackage)).findFirst().get();
            String packageName = userPaymentPackage.Name;
            packageDescription +="- PACCHETTO "+packageName;
        }

        //Set each element with its text if it is not empty
        holder.userPaymentDescriptionTextView.setText(paymentType);

        if(!paymentPeriod.equals("")){
            holder.userPaymentDurataTextView.setText(paymentPeriod);
            holder.userPaymentDurataTextView.setVisibility(View.VISIBLE);
        }else{
            holder.userPaymentDurataTextView.setVisibility(View.GONE);
        }

        // The string always starts with its label, so this branch always shows the view.
        if(!expertAdvisorCount.equals("")){
            holder.userPaymentExpertAdvisorCountTextView.setText(expertAdvisorCount);
            holder.userPaymentExpertAdvisorCountTextView.setVisibility(View.VISIBLE);
        }else{
            holder.userPaymentExpertAdvisorCountTextView.setVisibility(View.GONE);
        }

        if(!packageDescription.equals("")){
            holder.userPaymentPackageDescriptionTextView.setText(packageDescription);
            holder.userPaymentPackageDescriptionTextView.setVisibility(View.VISIBLE);
        }else{
            holder.userPaymentPackageDescriptionTextView.setVisibility(View.GONE);
        }

        //Define a list of textviews to use as features
        List<TextView> textViewFeatures = new ArrayList<TextView>();

        //Copy the features and sort them by their order index
        List<UserPaymentFeature> sortedFeatureList = userPayment.Features
                .stream()
                .collect(Collectors.toList());
        // Sorts a copy in ascending ItemOrderIndex, leaving the payment's own feature list in its
        // original order.
        Collections.sort(sortedFeatureList, new Comparator<UserPaymentFeature>() {
            @Override
            public int compare(UserPaymentFeature obj1, UserPaymentFeature obj2) {
                // Use Integer.compare to compare ItemOrderIndex values
                return Integer.compare(obj1.ItemOrderIndex, obj2.ItemOrderIndex);
            }
        });

        sortedFeatureList.forEach((UserPaymentFeature feature) -> {

            // Requires the Features LiveData to contain the referenced feature id; get() throws
            // when it is absent.
            Feature featureEntity = FeaturesViewModel.Features.getValue().stream().filter(f->f.Id == feature.FeatureId).findFirst().get();

            //Get the package code of the feature
            String featurePackage = featureEntity.CodPackage;
            boolean enabled = false;
            // Only features that can be selected may be enabled. For a scheduled payment with a
            // package, features in that package and in the packages checked alongside it are
            // disabled. For example, package "O" disables "B" and "O" features but enables an "AP"
            // one, and "S" disables all. A package code not listed leaves enabled false. Features
            // of any other payment are enabled.
            if(featureEntity.CanBeSelected){
                //For a scheduled payment with a package check the package of the feature
                if( userPayment.PaymentType.equals("scheduled") &&
                    userPayment.CodPackage !=null &&
                    !userPayment.CodPackage.equals("")){

                    //Only the features outside the package of the payment are enabled:
                    if(userPayment.CodPackage.equals("B")) enabled = !featurePackage.equals("B");
                    if(userPayment.CodPackage.equals("O")) enabled = !featurePackage.equals("B") && !featurePackage.equals("O");
                    if(userPayment.CodPackage.equals("AP")) enabled = !featurePackage.equals("B") && !featurePackage.equals("O") && !featurePackage.equals("AP");
                    if(userPayment.CodPackage.equals("S")) enabled = false;
                }else{
                    enabled = true;
                }
            }

            // Enabled features are shown as "+ Name"; a feature that is not enabled but has
            // IsDeltaAfterScheduled set is shown as "( Name)". All other features get no label.
            if(enabled || feature.IsDeltaAfterScheduled) {

                //Get the name of the feature and set it
                String featureName = FeaturesViewModel.Features.getValue().stream().filter(f -> f.Id == feature.FeatureId).findFirst().get().Name;

                //Set the name with the + sign or within parentheses
                String sign = enabled ? "+" : "(";
                String featureLabel = sign + " " + featureName + (enabled?"":")");

                //Create a new TextView programmatically
                TextView textViewFeature = new TextView(ContainerFragment.getContext());

                // Set the content and other attributes of the TextView
                textViewFeature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                // Each label row is 20dp tall with a 5dp left margin, converted to pixels for the
                // current display.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ContainerFragment.getContext().getResources().getDisplayMetrics())
                );
                params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, ContainerFragment.getContext().getResources().getDisplayMetrics()), 0, 0, 0);
                textViewFeature.setLayoutParams(params);
                textViewFeature.setText(featureLabel);

                //Set the color of the text according to the payment status
                boolean orange = feature.IsDeltaAfterScheduled ;
                // A label turns orange only if its feature is a delta-after-scheduled item and
                // this payment's status is Scheduled.
                if(orange) orange = userPayment.PaymentStatus == UserPayment.PaymentStatusType.Scheduled;
                if(orange && userPayment.PaymentType.equals("delta")){
                    // For delta payments the label also needs the list to hold a scheduled-type
                    // payment with Scheduled status; only whether such a payment exists matters,
                    // not which one.
                    UserPayment userPaymentGreen = userPayments.stream().filter(p->p.PaymentType.equals("scheduled") && p.PaymentStatus == UserPayment.PaymentStatusType.Scheduled).count()>0 ? userPayments.stream().filter(p->p.PaymentType.equals("scheduled") && p.PaymentStatus == UserPayment.PaymentStatusType.Scheduled).findFirst().get() : null;
                    if(userPaymentGreen!=null) orange = true;
                    else orange = false;
                }

                // Orange labels use sell_color; all others use the normal text colour.
                if(orange == true)
                    textViewFeature.setTextColor(ContextCompat.getColor(ContainerFragment.getContext(), R.color.sell_color));
                else
                    textViewFeature.setTextColor(ContextCompat.getColor(ContainerFragment.getContext(), R.color.text_color));

                textViewFeature.setGravity(Gravity.CENTER_VERTICAL);

                // Only orange labels respond to clicks; others keep no listener.
                if(orange == true) {
                    //Set an onclick listener to the TextView
                    textViewFeature.setOnClickListener(null);
                    textViewFeature.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Handle the onClick event here
                            textViewFeature.setBackgroundResource(R.drawable.selected_border);
                            // Cancels any delayed action still pending from an earlier click on
                            // any row, so a quick second click replaces the first.
                            handlerUserPaymentAdapter.removeCallbacksAndMessages(null);
                            // The 100 ms delay lets the highlight border show before the border is
                            // removed and the fragment is called.
                            handlerUserPaymentAdapter.postDelayed(new Runnable() {
                                public void run() {
                                    textViewFeature.setBackground(null);
                                    try {
                                        // A ParseException is rethrown unchecked on the main
                                        // thread, which ends the app unless caught elsewhere.
                                        ContainerFragment.AnticipateOrResetFeature(feature);
                                    } catch (ParseException e) {
                                        throw new RuntimeException(e);
                                    }
                                    // Removes the listener after it has run, so each label acts
                                    // once until the row is bound again.
                                    textViewFeature.setOnClickListener(null);
                                }
                            }, 100);
                        }
                    });
                }
                textViewFeatures.add(textViewFeature);
            }
        });

        // Recycled holders still carry labels from their previous payment, so those are removed
        // before the new ones are added.
        holder.userPaymentAddedFeaturesLinearLayout.removeAllViews();
        textViewFeatures.forEach((TextView textFeature) -> {
            holder.userPaymentAddedFeaturesLinearLayout.addView(textFeature);
        });

        //Set visibility for the added features label and the linear Layout
        holder.userPaymentAddedFeaturesLinearLayout.setVisibility(textViewFeatures.stream().count()>0?View.VISIBLE:View.GONE);
        // The header reads "AGGIUNTE" for delta payments and "AGGIUNTIVE" for scheduled ones, and
        // is hidden when no label was generated.
        if(textViewFeatures.stream().count()>0) {
            //Set the text of the added features label according to the type of the payment
            if(userPayment.PaymentType.equals("delta")) holder.userPaymentAddedFeaturesTextView.setText("- FEATURES AGGIUNTE:");
            if(userPayment.PaymentType.equals("scheduled")) holder.userPaymentAddedFeaturesTextView.setText("- FEATURES AGGIUNTIVE:");
            holder.userPaymentAddedFeaturesTextView.setVisibility(View.VISIBLE);
        }else{
            holder.userPaymentAddedFeaturesTextView.setVisibility(View.GONE);
        }

        // The price is formatted with two decimals in the default locale, so 12.5 may read "€
        // 12.50" or "€ 12,50".
        holder.userPaymentPriceTextView.setText("\u20ac "+String.format("%.2f", userPayment.Price));

    }

    @Override
    public int getItemCount() {
        return userPayments.size();
    }

    /**
     * Looks up the row's views once when it is inflated, so later binds reuse the stored
     * references.
     */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView userPaymentStatusTextView;
        TextView userPaymentDateTextView;
        TextView userPaymentDescriptionTextView;
        TextView userPaymentPriceTextView;

        TextView userPaymentDurataTextView;
        TextView userPaymentExpertAdvisorCountTextView;
        TextView userPaymentPackageDescriptionTextView;

        LinearLayout userPaymentAddedFeaturesLinearLayout;
        TextView userPaymentAddedFeaturesTextView;

        PaymentViewHolder(View itemView) {
            super(itemView);
            userPaymentStatusTextView = itemView.findViewById(R.id.userPaymentStatusTextView);
            userPaymentDateTextView = itemView.findViewById(R.id.userPaymentDateTextView);
            userPaymentDescriptionTextView = itemView.findViewById(R.id.userPaymentDescriptionTextView);
            userPaymentPriceTextView = itemView.findViewById(R.id.userPaymentPriceTextView);
            userPaymentDurataTextView = itemView.findViewById(R.id.userPaymentDurataTextView);
            userPaymentExpertAdvisorCountTextView = itemView.findViewById(R.id.userPaymentExpertAdvisorCountTextView);
            userPaymentPackageDescriptionTextView = itemView.findViewById(R.id.userPaymentPackageDescriptionTextView);

            userPaymentAddedFeaturesLinearLayout = itemView.findViewById(R.id.userPaymentAddedFeaturesLinearLayout);
            userPaymentAddedFeaturesTextView = itemView.findViewById(R.id.userPaymentAddedFeaturesTextView);
        }
    }
}
