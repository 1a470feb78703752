/*
 * Wraps the views of R.layout.trade_graph_open_marker, which are two ImageViews and a TextView
 * under a RelativeLayout root. inflate creates the tree and hands its root to bind. bind looks up
 * each child by id and either returns a holder of final references or throws a
 * NullPointerException naming the first absent view.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class TradeGraphOpenMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buy;

  @NonNull
  public final ImageView sell;

  @NonNull
  public final TextView tvContent;

  private TradeGraphOpenMarkerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView buy,
      @NonNull ImageView sell, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.buy = buy;
    this.sell = sell;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphOpenMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphOpenMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, not the parent. Attaching happens
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.trade_graph_open_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphOpenMarkerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order buy, sell, tvContent. For example, if buy is found but sell is not,
    // id still holds R.id.sell at the break, so the message names sell and tvContent is never
    // searched.
    missingId: {
      id = R.id.buy;
      ImageView buy = ViewBindings.findChildViewById(rootView, id);
      if (buy == null) {
        break missingId;
      }

      id = R.id.sell;
      ImageView sell = ViewBindings.findChildViewById(rootView, id);
      if (sell == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new TradeGraphOpenMarkerBinding((RelativeLayout) rootView, buy, sell, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
