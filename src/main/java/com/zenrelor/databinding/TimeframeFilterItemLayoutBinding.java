/*
 * Wraps a layout whose root is a single TextView, exposing that one view both through getRoot()
 * and as timeframe. There are no child lookups, so bind cannot fail on a missing id.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrelor.R;

public final class TimeframeFilterItemLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView timeframe;

  private TimeframeFilterItemLayoutBinding(@NonNull TextView rootView,
      @NonNull TextView timeframe) {
    this.rootView = rootView;
    this.timeframe = timeframe;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeframeFilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeframeFilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.timeframe_filter_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeframeFilterItemLayoutBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java, and without this check the binding would hold
    // null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView; timeframe and rootView end up as
    // the same object.
    TextView timeframe = (TextView) rootView;

    return new TimeframeFilterItemLayoutBinding((TextView) rootView, timeframe);
  }
}
