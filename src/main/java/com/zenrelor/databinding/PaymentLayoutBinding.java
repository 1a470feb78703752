/*
 * Binds the views of one payment row from R.layout.payment_layout into typed fields. inflate
 * builds the hierarchy and passes its root to bind. bind takes the root as paymentLinearLayout,
 * then finds nine descendants by id in a fixed order, and constructs the binding only when all of
 * them are present. Otherwise it throws NullPointerException naming the first missing id, so a
 * partly filled binding is never returned. The fields point at the live views, so text set through
 * them changes the displayed row.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class PaymentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root itself, not a separate child; it and rootView name one object.
   */
  @NonNull
  public final LinearLayout paymentLinearLayout;

  @NonNull
  public final LinearLayout userPaymentAddedFeaturesLinearLayout;

  @NonNull
  public final TextView userPaymentAddedFeaturesTextView;

  @NonNull
  public final TextView userPaymentDateTextView;

  @NonNull
  public final TextView userPaymentDescriptionTextView;

  @NonNull
  public final TextView userPaymentDurataTextView;

  @NonNull
  public final TextView userPaymentExpertAdvisorCountTextView;

  @NonNull
  public final TextView userPaymentPackageDescriptionTextView;

  @NonNull
  public final TextView userPaymentPriceTextView;

  @NonNull
  public final TextView userPaymentStatusTextView;

  /**
   * Private, so only bind creates instances, and only after checking each argument for null.
   */
  private PaymentLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout paymentLinearLayout,
      @NonNull LinearLayout userPaymentAddedFeaturesLinearLayout,
      @NonNull TextView userPaymentAddedFeaturesTextView,
      @NonNull TextView userPaymentDateTextView, @NonNull TextView userPaymentDescriptionTextView,
      @NonNull TextView userPaymentDurataTextView,
      @NonNull TextView userPaymentExpertAdvisorCountTextView,
      @NonNull TextView userPaymentPackageDescriptionTextView,
      @NonNull TextView userPaymentPriceTextView, @NonNull TextView userPaymentStatusTextView) {
    this.rootView = rootView;
    this.paymentLinearLayout = paymentLinearLayout;
    this.userPaymentAddedFeaturesLinearLayout = userPaymentAddedFeaturesLinearLayout;
    this.userPaymentAddedFeaturesTextView = userPaymentAddedFeaturesTextView;
    this.userPaymentDateTextView = userPaymentDateTextView;
    this.userPaymentDescriptionTextView = userPaymentDescriptionTextView;
    this.userPaymentDurataTextView = userPaymentDurataTextView;
    this.userPaymentExpertAdvisorCountTextView = userPaymentExpertAdvisorCountTextView;
    this.userPaymentPackageDescriptionTextView = userPaymentPackageDescriptionTextView;
    this.userPaymentPriceTextView = userPaymentPriceTextView;
    this.userPaymentStatusTextView = userPaymentStatusTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is not attached and the caller adds getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the row itself is returned and parent only
    // supplies layout params. If attachToParent is true while parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.payment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root cast is the first step here, so a root that is not a LinearLayout throws
      // ClassCastException before any id lookup. Every break below follows an assignment to id,
      // which Java needs because id is read after the block.
      LinearLayout paymentLinearLayout = (LinearLayout) rootView;

      id = R.id.userPaymentAddedFeaturesLinearLayout;
      // Searches the root's children and their descendants; a match of the wrong class throws
      // ClassCastException at this assignment instead of being reported missing.
      LinearLayout userPaymentAddedFeaturesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentAddedFeaturesLinearLayout == null) {
        break missingId;
      }

      id = R.id.userPaymentAddedFeaturesTextView;
      TextView userPaymentAddedFeaturesTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentAddedFeaturesTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentDateTextView;
      TextView userPaymentDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentDateTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentDescriptionTextView;
      TextView userPaymentDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentDurataTextView;
      TextView userPaymentDurataTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentDurataTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentExpertAdvisorCountTextView;
      TextView userPaymentExpertAdvisorCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentExpertAdvisorCountTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentPackageDescriptionTextView;
      TextView userPaymentPackageDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentPackageDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentPriceTextView;
      TextView userPaymentPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentPriceTextView == null) {
        break missingId;
      }

      id = R.id.userPaymentStatusTextView;
      TextView userPaymentStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPaymentStatusTextView == null) {
        break missingId;
      }

      return new PaymentLayoutBinding((LinearLayout) rootView, paymentLinearLayout,
          userPaymentAddedFeaturesLinearLayout, userPaymentAddedFeaturesTextView,
          userPaymentDateTextView, userPaymentDescriptionTextView, userPaymentDurataTextView,
          userPaymentExpertAdvisorCountTextView, userPaymentPackageDescriptionTextView,
          userPaymentPriceTextView, userPaymentStatusTextView);
    }
    // Reached only through a break. getResourceName yields the package:type/entry form; a missing
    // status view, for example, reports a name ending in id/userPaymentStatusTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
