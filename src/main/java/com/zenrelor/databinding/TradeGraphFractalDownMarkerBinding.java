/*
 * Wraps the trade graph fractal down marker: a RelativeLayout root holding an ImageView and a
 * TextView. Either inflate overload inflates the layout and passes its root to bind. bind looks up
 * the image first and then the text. It throws a NullPointerException naming the first child it
 * cannot find, and returns a binding only when both are present.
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

public final class TradeGraphFractalDownMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fractalDown;

  @NonNull
  public final TextView tvFractalDown;

  private TradeGraphFractalDownMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fractalDown, @NonNull TextView tvFractalDown) {
    this.rootView = rootView;
    this.fractalDown = fractalDown;
    this.tvFractalDown = tvFractalDown;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphFractalDownMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphFractalDownMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; the parent, when given, only supplies layout
    // params, and attaching happens below.
    View root = inflater.inflate(R.layout.trade_graph_fractal_down_marker, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphFractalDownMarkerBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    // If both children are missing, only fractalDown is reported, because its lookup runs first.
    missingId: {
      id = R.id.fractalDown;
      ImageView fractalDown = ViewBindings.findChildViewById(rootView, id);
      if (fractalDown == null) {
        break missingId;
      }

      id = R.id.tvFractalDown;
      TextView tvFractalDown = ViewBindings.findChildViewById(rootView, id);
      if (tvFractalDown == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RelativeLayout, after both
      // lookups have passed.
      return new TradeGraphFractalDownMarkerBinding((RelativeLayout) rootView, fractalDown,
          tvFractalDown);
    }
    // Turns the stored id into its package:id/name resource string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
