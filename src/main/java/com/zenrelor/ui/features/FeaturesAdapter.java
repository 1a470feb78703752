/*
 * Binds a list of Feature records to RecyclerView rows, showing each one's HTML description,
 * price, package icon, selection checkbox and optional tutorial icon. A selection change, made
 * through the checkbox or by tapping the description row, is written into the feature's IsChecked
 * flag and then reported to the hosting FeaturesFragment through CheckFeature. fragmentContainer
 * must therefore be assigned before users interact with rows. Tapping a tutorial icon highlights
 * it and, after 100 ms, opens the video through the fragment. ClearReferences cancels pending
 * video launches and drops the fragment link.
 */
package com.zenrelor.ui.features;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelor.BuildConfig;
import com.zenrelor.R;
import com.zenrelor.entities.Feature;

import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeatureViewHolder> {

    /**
     * The list reference is kept as given, so IsChecked changes are written into the caller's own
     * Feature objects.
     */
    private List<Feature> featureList;
    public FeaturesFragment fragmentContainer;
    /**
     * Main-thread handler used only for the delayed tutorial launch; each tutorial tap and
     * ClearReferences remove all of its pending messages.
     */
    private Handler handlerFeaturesAdapter = new Handler(Looper.getMainLooper());
    /**
     * Icon currently drawn in the selected state, shared across all rows so the next tutorial tap
     * can restore it.
     */
    private ImageView selectedTutorialImageView;

    public FeaturesAdapter(List<Feature> featuresList) {
        this.featureList = featuresList;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feature_layout, parent, false);
        return new FeatureViewHolder(itemView);
    }

    /**
     * Swaps the list reference and redraws every row, because no per-item change information is
     * available.
     */
    public void updateFeatures(List<Feature> newFeatures) {
        this.featureList = newFeatures;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        Feature feature = featureList.get(position);
        final FeatureViewHolder holderFinal = holder;

        holder.featureDescriptionTextView.setText(Html.fromHtml(feature.Description, Html.FROM_HTML_MODE_LEGACY));
        // Two decimals are always shown, e.g. 4.5 becomes "€ 4.50"; String.format uses the default
        // locale, so the separator may be a comma.
        holder.featurePriceTextView.setText("€ "+String.format("%.2f", feature.Price));
        if(BuildConfig.BETA_VERSION)
            holder.featurePriceTextView.setVisibility(View.INVISIBLE);
        // A recycled holder still carries the listener bound to its previous feature, which would
        // otherwise receive this setChecked call.
        holder.featureIsUserCheckedCheckBox.setOnCheckedChangeListener(null); // Previene gli eventi durante l'aggiornamento
        holder.featureIsUserCheckedCheckBox.setChecked(feature.IsChecked);
        holder.featureIsUserCheckedCheckBox.setEnabled(feature.CanBeSelected);

        // Each known package code picks one icon; any other code leaves the image as it was.
        if(feature.CodPackage.equals("B"))
            holder.featurePackageImageView.setImageResource(R.drawable.package_base);
        if(feature.CodPackage.equals("O"))
            holder.featurePackageImageView.setImageResource(R.drawable.package_operate);
        if(feature.CodPackage.equals("AP"))
            holder.featurePackageImageView.setImageResource(R.drawable.package_analysis_pro);
        if(feature.CodPackage.equals("S"))
            holder.featurePackageImageView.setImageResource(R.drawable.package_strategy);

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
        holder.featureTutorialLinkImageView.setVisibility(feature.TutorialLink==null || feature.TutorialLink.equals("") ? View.INVISIBLE : View.VISIBLE);

        // Attached only after the state is set, so binding itself never triggers CheckFeature; no
        // checkbox is passed because the box already shows the new value.
        holder.featureIsUserCheckedCheckBox.setOnCheckedChangeListener((checkbox, isChecked) -> {
            CheckFeature(feature, isChecked,null);
        });

        holder.featureDescriptionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the checkbox lets CheckFeature sync the box, whose listener then
                // notifies the fragment exactly once.
                if (feature.CanBeSelected)
                    CheckFeature(feature, ! feature.IsChecked, holder.featureIsUserCheckedCheckBox);
            }
        });

        holder.featureTutorialLinkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feature.TutorialLink!=null && !feature.TutorialLink.equals("")) {

                    // Restores the previously highlighted icon so only one row appears selected.
                    if (selectedTutorialImageView != null)
                        selectedTutorialImageView.setImageResource(R.drawable.youtube_link);
                    holder.featureTutorialLinkImageView.setImageResource(R.drawable.youtube_link_selected);
                    selectedTutorialImageView = holder.featureTutorialLinkImageView;
                    // Cancelling earlier launches means rapid taps open only the last tapped
                    // video.
                    handlerFeaturesAdapter.removeCallbacksAndMessages(null);
                    handlerFeaturesAdapter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.featureTutorialLinkImageView.setImageResource(R.drawable.youtube_link);
                            String videoId = feature.TutorialLink;

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                            // Targets the YouTube app first; if it is not installed, startActivity
                            // throws ActivityNotFoundException and the same URL is reopened
                            // without a package so any handler can take it.
                            intent.setPackage("com.google.android.youtube");
                            try {
                                fragmentContainer.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                                fragmentContainer.startActivity(intent2);
                            }

                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Example: a description tap on an unchecked feature calls this with true and the box;
     * IsChecked becomes true, the box differs, so setChecked(true) fires the listener, which
     * re-enters with a null box and reaches the fragment call. The early return keeps the fragment
     * from being notified twice.
     */
    private void CheckFeature(Feature feature, boolean value, CheckBox cb) {
        feature.IsChecked=value;
        if(cb!=null && cb.isChecked()!=value) {
            // The checkbox listener reports the change to the fragment.
            cb.setChecked(feature.IsChecked);
            return;
        }
        if(fragmentContainer!=null) {
            fragmentContainer.CheckFeature();
        }
    }

    /**
     * Call when the fragment goes away, so a pending runnable cannot start an activity through it
     * and the adapter stops referencing it.
     */
    public void ClearReferences() {
        handlerFeaturesAdapter.removeCallbacksAndMessages(null);
        this.fragmentContainer = null;
    }

    @Override
    public int getItemCount() {
        return featureList.size();
    }

    // Classe interna per rappresentare una riga nella RecyclerView
    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        CheckBox featureIsUserCheckedCheckBox;
        TextView featureDescriptionTextView;
        TextView featurePriceTextView;
        ImageView featurePackageImageView;
        ImageView featureTutorialLinkImageView;
        LinearLayout featureDescriptionLinearLayout;

        /**
         * Child views are looked up once per inflated row, so each bind reuses them instead of
         * searching the tree.
         */
        FeatureViewHolder(View view) {
            super(view);

            featureIsUserCheckedCheckBox = view.findViewById(R.id.featureIsUserCheckedCheckBox);
            featureDescriptionTextView = view.findViewById(R.id.featureDescriptionTextView);
            featurePriceTextView = view.findViewById(R.id.featurePriceTextView);
            featurePackageImageView = view.findViewById(R.id.featurePackageImageView);
            featureTutorialLinkImageView = view.findViewById(R.id.featureTutorialLinkImageView);
            featureDescriptionLinearLayout = view.findViewById(R.id.featureDescriptionLinearLayout);
        }
    }
}
