/*
 * Wraps R.layout.trade_graph_pattern_title_marker, a RelativeLayout root with a single TextView.
 * inflate builds the tree and calls bind. bind requires the text view and throws a
 * NullPointerException naming its resource if it is absent.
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

public final class TradeGraphPatternTitleMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvPatternTitle;

  private TradeGraphPatternTitleMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvPatternTitle) {
    this.rootView = rootView;
    this.tvPatternTitle = tvPatternTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradeGraphPatternTitleMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradeGraphPatternTitleMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the parent's layout parameters are used here. The root joins the parent just when
    // attachToParent is true, and then the parent must not be null.
    View root = inflater.inflate(R.layout.trade_graph_pattern_title_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeGraphPatternTitleMarkerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tvPatternTitle;
      // The result is assigned as a TextView, so a view of another class under this id throws
      // ClassCastException instead of the missing-view exception.
      TextView tvPatternTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPatternTitle == null) {
        break missingId;
      }

      return new TradeGraphPatternTitleMarkerBinding((RelativeLayout) rootView, tvPatternTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
