/*
 * Wraps the trade graph fractal up marker: a RelativeLayout root with an ImageView and a TextView.
 * It mirrors the fractal down binding with different ids and layout. inflate creates the view tree
 * and bind resolves both children in order. bind throws a NullPointerException for the first
 * missing child, so a binding exists only when both views were found.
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

public final class TradeGraphFractalUpMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fractalUp;

  @NonNull
  public final TextView tvFractalUp;

  private TradeGraphFractalUpMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fractalUp, @NonNull TextView tvFractalUp) {
    this.rootView = rootView;
    this.fractalUp = fractalUp;
    this.tvFractalUp = tvFractalUp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphFractalUpMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the caller is responsible for placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphFractalUpMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root rather than the parent, which bind
    // needs as its rootView.
    View root = inflater.inflate(R.layout.trade_graph_fractal_up_marker, parent, false);
    // With attachToParent true, the parent must be non-null because addView is called on it
    // unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphFractalUpMarkerBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    // The image is searched before the text, so when both are missing the error names fractalUp.
    missingId: {
      id = R.id.fractalUp;
      ImageView fractalUp = ViewBindings.findChildViewById(rootView, id);
      if (fractalUp == null) {
        break missingId;
      }

      id = R.id.tvFractalUp;
      TextView tvFractalUp = ViewBindings.findChildViewById(rootView, id);
      if (tvFractalUp == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout root is not a RelativeLayout.
      return new TradeGraphFractalUpMarkerBinding((RelativeLayout) rootView, fractalUp, tvFractalUp);
    }
    // getResourceName gives the missing id as a package:id/name string, joined to the fixed
    // message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
