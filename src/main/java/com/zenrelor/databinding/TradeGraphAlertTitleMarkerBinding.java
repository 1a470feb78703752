/*
 * Wraps the views of the trade graph alert title marker: a RelativeLayout root, an ImageView and a
 * LinearLayout. inflate creates the layout and hands its root to bind. bind finds the two children
 * and throws a NullPointerException naming whichever child is missing first.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class TradeGraphAlertTitleMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tradeGraphAlertImageView;

  /**
   * Same object as rootView; bind takes it from a cast of the root, not from a lookup.
   */
  @NonNull
  public final RelativeLayout tradeGraphAlertLayout;

  @NonNull
  public final LinearLayout tradeGraphAlertLinearLayout;

  private TradeGraphAlertTitleMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tradeGraphAlertImageView, @NonNull RelativeLayout tradeGraphAlertLayout,
      @NonNull LinearLayout tradeGraphAlertLinearLayout) {
    this.rootView = rootView;
    this.tradeGraphAlertImageView = tradeGraphAlertImageView;
    this.tradeGraphAlertLayout = tradeGraphAlertLayout;
    this.tradeGraphAlertLinearLayout = tradeGraphAlertLinearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphAlertTitleMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphAlertTitleMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so the layout's root is returned; a given parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.trade_graph_alert_title_marker, parent, false);
    // A true flag needs a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphAlertTitleMarkerBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.tradeGraphAlertImageView;
      ImageView tradeGraphAlertImageView = ViewBindings.findChildViewById(rootView, id);
      if (tradeGraphAlertImageView == null) {
        break missingId;
      }

      // The root is cast between the two lookups. A root that is not a RelativeLayout passes the
      // image check and then throws ClassCastException here, before the LinearLayout is searched.
      RelativeLayout tradeGraphAlertLayout = (RelativeLayout) rootView;

      id = R.id.tradeGraphAlertLinearLayout;
      LinearLayout tradeGraphAlertLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradeGraphAlertLinearLayout == null) {
        break missingId;
      }

      return new TradeGraphAlertTitleMarkerBinding((RelativeLayout) rootView,
          tradeGraphAlertImageView, tradeGraphAlertLayout, tradeGraphAlertLinearLayout);
    }
    // The message carries the missing view's package:id/name resource string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
