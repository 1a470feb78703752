/*
 * Wraps R.layout.trading_time_range_layout, whose LinearLayout root holds a Material RangeSlider,
 * text views, image views, two buttons, a divider view and nested LinearLayouts. inflate builds
 * the tree and passes its root to bind. bind resolves fourteen children by id in field order and
 * stops at the first one missing, throwing with its resource name. Otherwise it stores every
 * reference in fifteen final public fields, one of which is the root itself.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.zenrelor.R;

public final class TradingTimeRangeLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot() typed as LinearLayout. bind's cast guarantees that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDeleteTradingTimeRange;

  @NonNull
  public final Button buttonSaveTradingTimeRange;

  @NonNull
  public final ImageView decrementTimeFromImageView;

  @NonNull
  public final ImageView decrementTimeToImageView;

  @NonNull
  public final LinearLayout deleteSaveLinearLayout;

  @NonNull
  public final ImageView incrementTimeFromImageView;

  @NonNull
  public final ImageView incrementTimeToImageView;

  @NonNull
  public final TextView labelFasciaOraria;

  /**
   * Typed as plain View, so any view class under this id is accepted without a cast failure.
   */
  @NonNull
  public final View saveDeleteDivider;

  @NonNull
  public final LinearLayout tradingTimeFromLinearLayout;

  @NonNull
  public final TextView tradingTimeFromTextView;

  /**
   * Same object as rootView. bind takes it by casting the root rather than by searching.
   */
  @NonNull
  public final LinearLayout tradingTimeRangeLinearLayout;

  /**
   * A Material Components slider, found like the other children, so it must sit beneath the root.
   */
  @NonNull
  public final RangeSlider tradingTimeRangeSlider;

  @NonNull
  public final LinearLayout tradingTimeToLinearLayout;

  @NonNull
  public final TextView tradingTimeToTextView;

  /**
   * Private, so instances come only from bind after every reference has been checked non-null.
   * Several arguments share a type and are matched by position, so reordering them would swap
   * fields without any error.
   */
  private TradingTimeRangeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDeleteTradingTimeRange, @NonNull Button buttonSaveTradingTimeRange,
      @NonNull ImageView decrementTimeFromImageView, @NonNull ImageView decrementTimeToImageView,
      @NonNull LinearLayout deleteSaveLinearLayout, @NonNull ImageView incrementTimeFromImageView,
      @NonNull ImageView incrementTimeToImageView, @NonNull TextView labelFasciaOraria,
      @NonNull View saveDeleteDivider, @NonNull LinearLayout tradingTimeFromLinearLayout,
      @NonNull TextView tradingTimeFromTextView,
      @NonNull LinearLayout tradingTimeRangeLinearLayout, @NonNull RangeSlider tradingTimeRangeSlider,
      @NonNull LinearLayout tradingTimeToLinearLayout, @NonNull TextView tradingTimeToTextView) {
    this.rootView = rootView;
    this.buttonDeleteTradingTimeRange = buttonDeleteTradingTimeRange;
    this.buttonSaveTradingTimeRange = buttonSaveTradingTimeRange;
    this.decrementTimeFromImageView = decrementTimeFromImageView;
    this.decrementTimeToImageView = decrementTimeToImageView;
    this.deleteSaveLinearLayout = deleteSaveLinearLayout;
    this.incrementTimeFromImageView = incrementTimeFromImageView;
    this.incrementTimeToImageView = incrementTimeToImageView;
    this.labelFasciaOraria = labelFasciaOraria;
    this.saveDeleteDivider = saveDeleteDivider;
    this.tradingTimeFromLinearLayout = tradingTimeFromLinearLayout;
    this.tradingTimeFromTextView = tradingTimeFromTextView;
    this.tradingTimeRangeLinearLayout = tradingTimeRangeLinearLayout;
    this.tradingTimeRangeSlider = tradingTimeRangeSlider;
    this.tradingTimeToLinearLayout = tradingTimeToLinearLayout;
    this.tradingTimeToTextView = tradingTimeToTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradingTimeRangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradingTimeRangeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is forced false so the inflated root, not the parent, is returned. When
    // attachToParent is true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.trading_time_range_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradingTimeRangeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups that fail break out of this labeled block to the throw below. The last value written
    // to id tells which view was missing.
    missingId: {
      id = R.id.buttonDeleteTradingTimeRange;
      Button buttonDeleteTradingTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteTradingTimeRange == null) {
        break missingId;
      }

      id = R.id.buttonSaveTradingTimeRange;
      Button buttonSaveTradingTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveTradingTimeRange == null) {
        break missingId;
      }

      id = R.id.decrementTimeFromImageView;
      ImageView decrementTimeFromImageView = ViewBindings.findChildViewById(rootView, id);
      if (decrementTimeFromImageView == null) {
        break missingId;
      }

      id = R.id.decrementTimeToImageView;
      ImageView decrementTimeToImageView = ViewBindings.findChildViewById(rootView, id);
      if (decrementTimeToImageView == null) {
        break missingId;
      }

      id = R.id.deleteSaveLinearLayout;
      LinearLayout deleteSaveLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteSaveLinearLayout == null) {
        break missingId;
      }

      id = R.id.incrementTimeFromImageView;
      ImageView incrementTimeFromImageView = ViewBindings.findChildViewById(rootView, id);
      if (incrementTimeFromImageView == null) {
        break missingId;
      }

      id = R.id.incrementTimeToImageView;
      ImageView incrementTimeToImageView = ViewBindings.findChildViewById(rootView, id);
      if (incrementTimeToImageView == null) {
        break missingId;
      }

      id = R.id.labelFasciaOraria;
      TextView labelFasciaOraria = ViewBindings.findChildViewById(rootView, id);
      if (labelFasciaOraria == null) {
        break missingId;
      }

      id = R.id.saveDeleteDivider;
      View saveDeleteDivider = ViewBindings.findChildViewById(rootView, id);
      if (saveDeleteDivider == null) {
        break missingId;
      }

      id = R.id.tradingTimeFromLinearLayout;
      LinearLayout tradingTimeFromLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeFromLinearLayout == null) {
        break missingId;
      }

      id = R.id.tradingTimeFromTextView;
      TextView tradingTimeFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeFromTextView == null) {
        break missingId;
      }

      // This step leaves id unchanged, but no break can follow before id is reassigned. If the
      // root is not a LinearLayout, this throws ClassCastException rather than the missing-view
      // exception.
      LinearLayout tradingTimeRangeLinearLayout = (LinearLayout) rootView;

      id = R.id.tradingTimeRangeSlider;
      RangeSlider tradingTimeRangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeRangeSlider == null) {
        break missingId;
      }

      id = R.id.tradingTimeToLinearLayout;
      LinearLayout tradingTimeToLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeToLinearLayout == null) {
        break missingId;
      }

      id = R.id.tradingTimeToTextView;
      TextView tradingTimeToTextView = ViewBindings.findChildViewById(rootView, id);
      if (tradingTimeToTextView == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and tradingTimeRangeLinearLayout refer to
      // one object.
      return new TradingTimeRangeLayoutBinding((LinearLayout) rootView,
          buttonDeleteTradingTimeRange, buttonSaveTradingTimeRange, decrementTimeFromImageView,
          decrementTimeToImageView, deleteSaveLinearLayout, incrementTimeFromImageView,
          incrementTimeToImageView, labelFasciaOraria, saveDeleteDivider,
          tradingTimeFromLinearLayout, tradingTimeFromTextView, tradingTimeRangeLinearLayout,
          tradingTimeRangeSlider, tradingTimeToLinearLayout, tradingTimeToTextView);
    }
    // getResourceName gives the package:type/name form of the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
