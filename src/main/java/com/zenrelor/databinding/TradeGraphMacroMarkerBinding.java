/*
 * Wraps the views of R.layout.trade_graph_macro_marker in a holder with final references. inflate
 * builds the tree and passes its root to bind, which checks for the one required child and then
 * builds the holder. The root RelativeLayout is exposed twice, through getRoot() and through
 * tradeGraphAlertLayout.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class TradeGraphMacroMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView. bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout tradeGraphAlertLayout;

  @NonNull
  public final LinearLayout tradeGraphMacroMarkerLinearLayout;

  private TradeGraphMacroMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout tradeGraphAlertLayout,
      @NonNull LinearLayout tradeGraphMacroMarkerLinearLayout) {
    this.rootView = rootView;
    this.tradeGraphAlertLayout = tradeGraphAlertLayout;
    this.tradeGraphMacroMarkerLinearLayout = tradeGraphMacroMarkerLinearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphMacroMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphMacroMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout parameters, but the attach flag is false, so
    // the inflated root itself comes back. A true attachToParent then needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.trade_graph_macro_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphMacroMarkerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before it searches. A break therefore leaves id naming the view
    // that was not found.
    missingId: {
      RelativeLayout tradeGraphAlertLayout = (RelativeLayout) rootView;

      id = R.id.tradeGraphMacroMarkerLinearLayout;
      LinearLayout tradeGraphMacroMarkerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradeGraphMacroMarkerLinearLayout == null) {
        break missingId;
      }

      return new TradeGraphMacroMarkerBinding((RelativeLayout) rootView, tradeGraphAlertLayout,
          tradeGraphMacroMarkerLinearLayout);
    }
    // getResourceName turns the numeric id into its package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
