/*
 * Wraps the trade graph automated signal title marker, which has a RelativeLayout root and a
 * single title TextView. Both inflate overloads pass the inflated root to bind. bind either
 * returns the binding or throws a NullPointerException naming the missing title id.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class TradeGraphAutomatedSignalTitleMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvAutomatedSignalTitle;

  private TradeGraphAutomatedSignalTitleMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvAutomatedSignalTitle) {
    this.rootView = rootView;
    this.tvAutomatedSignalTitle = tvAutomatedSignalTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphAutomatedSignalTitleMarkerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphAutomatedSignalTitleMarkerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false, so the layout's root is returned; a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.trade_graph_automated_signal_title_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphAutomatedSignalTitleMarkerBinding bind(@NonNull View rootView) {
    // With only one required child there is no labeled block: the lookup either succeeds or throws
    // right away.
    int id = R.id.tvAutomatedSignalTitle;
    TextView tvAutomatedSignalTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvAutomatedSignalTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the layout root is not a RelativeLayout.
    return new TradeGraphAutomatedSignalTitleMarkerBinding((RelativeLayout) rootView, tvAutomatedSignalTitle);
  }
}
