/*
 * Binds the feature layout. It inflates R.layout.feature_layout or takes an existing view, finds
 * five child views by id and exposes them with the root as non-null public fields. Both inflate
 * methods funnel into bind, and bind is the only caller of the private constructor. A binding
 * therefore never holds a null view: the first failed lookup makes bind throw a
 * NullPointerException with that id's resource name. The root must be a LinearLayout and is
 * exposed both as featureLinearLayout and through getRoot.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class FeatureLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout featureDescriptionLinearLayout;

  @NonNull
  public final TextView featureDescriptionTextView;

  /**
   * A CheckBox under this id is required. A plain TextView or another widget there would not
   * satisfy the typed lookup.
   */
  @NonNull
  public final CheckBox featureIsUserCheckedCheckBox;

  /**
   * Not searched by id: bind fills it with the root view, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout featureLinearLayout;

  @NonNull
  public final ImageView featurePackageImageView;

  @NonNull
  public final TextView featurePriceTextView;

  @NonNull
  public final ImageView featureTutorialLinkImageView;

  private FeatureLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout featureDescriptionLinearLayout,
      @NonNull TextView featureDescriptionTextView,
      @NonNull CheckBox featureIsUserCheckedCheckBox, @NonNull LinearLayout featureLinearLayout,
      @NonNull ImageView featurePackageImageView, @NonNull TextView featurePriceTextView,
      @NonNull ImageView featureTutorialLinkImageView) {
    this.rootView = rootView;
    this.featureDescriptionLinearLayout = featureDescriptionLinearLayout;
    this.featureDescriptionTextView = featureDescriptionTextView;
    this.featureIsUserCheckedCheckBox = featureIsUserCheckedCheckBox;
    this.featureLinearLayout = featureLinearLayout;
    this.featurePackageImageView = featurePackageImageView;
    this.featurePriceTextView = featurePriceTextView;
    this.featureTutorialLinkImageView = featureTutorialLinkImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the inflated root and use parent only for its LayoutParams.
    // Attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.feature_layout, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException at addView, after
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is searched below rootView in a fixed order, and the first null ends the search.
   */
  @NonNull
  public static FeatureLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.featureDescriptionLinearLayout;
      LinearLayout featureDescriptionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (featureDescriptionLinearLayout == null) {
        break missingId;
      }

      id = R.id.featureDescriptionTextView;
      TextView featureDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (featureDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.featureIsUserCheckedCheckBox;
      CheckBox featureIsUserCheckedCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (featureIsUserCheckedCheckBox == null) {
        break missingId;
      }

      // The cast comes after the CheckBox lookup. A root that is not a LinearLayout throws
      // ClassCastException only if the first three lookups succeeded.
      LinearLayout featureLinearLayout = (LinearLayout) rootView;

      id = R.id.featurePackageImageView;
      ImageView featurePackageImageView = ViewBindings.findChildViewById(rootView, id);
      if (featurePackageImageView == null) {
        break missingId;
      }

      id = R.id.featurePriceTextView;
      TextView featurePriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (featurePriceTextView == null) {
        break missingId;
      }

      id = R.id.featureTutorialLinkImageView;
      ImageView featureTutorialLinkImageView = ViewBindings.findChildViewById(rootView, id);
      if (featureTutorialLinkImageView == null) {
        break missingId;
      }

      // Only reached when all five lookups returned views.
      return new FeatureLayoutBinding((LinearLayout) rootView, featureDescriptionLinearLayout,
          featureDescriptionTextView, featureIsUserCheckedCheckBox, featureLinearLayout,
          featurePackageImageView, featurePriceTextView, featureTutorialLinkImageView);
    }
    // For example, if featurePriceTextView and featureTutorialLinkImageView are both missing, the
    // price view is searched first, so the message names its resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
