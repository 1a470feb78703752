/*
 * Turns the fragment_cross layout into a typed holder of its root FrameLayout and six child views.
 * The inflate overloads inflate the layout and pass its root to bind, which looks up each child id
 * in field order. Only when every lookup succeeds is a binding built, so its fields are never
 * null; the first missing id is reported by resource name in a NullPointerException.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * A view binding for {@link androidx.fragment.app.Fragment fragments} with a
 * {@link android.view.View view} at {@code fragment_cross.xml}.
 */
public final class FragmentCrossBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final LinearLayout crossLayout;

  public final ListView crossList;

  /**
   * Field names are camel case even where the layout id uses underscores, so this field is looked
   * up under cross_macro_details_fragment_container.
   */
  public final FrameLayout crossMacroDetailsFragmentContainer;

  public final RelativeLayout crossMacroLayout;

  public final FrameLayout graphTrendFragmentContainer;

  public final RelativeLayout tradeGraphTrendLayout;

  private FragmentCrossBinding(FrameLayout rootView, LinearLayout crossLayout, ListView crossList,
      FrameLayout crossMacroDetailsFragmentContainer, RelativeLayout crossMacroLayout,
      FrameLayout graphTrendFragmentContainer, RelativeLayout tradeGraphTrendLayout) {
    this.rootView = rootView;
    this.crossLayout = crossLayout;
    this.crossList = crossList;
    this.crossMacroDetailsFragmentContainer = crossMacroDetailsFragmentContainer;
    this.crossMacroLayout = crossMacroLayout;
    this.graphTrendFragmentContainer = graphTrendFragmentContainer;
    this.tradeGraphTrendLayout = tradeGraphTrendLayout;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCrossBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCrossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false means the inflater does not attach the view; with a non-null parent it still supplies
    // layout parameters, and attaching happens only through the addView below.
    View root = inflater.inflate(R.layout.fragment_cross, parent, false);
    // attachToParent true requires a non-null parent, and the view is attached before bind, so it
    // stays attached if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCrossBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the absent view. Example: if
    // crossLayout and crossList exist but the macro details container does not, id ends as
    // R.id.cross_macro_details_fragment_container and the message reports that underscore name.
    missingId: {
      id = R.id.crossLayout;
      LinearLayout crossLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossLayout == null) {
        break missingId;
      }

      id = R.id.crossList;
      ListView crossList = ViewBindings.findChildViewById(rootView, id);
      if (crossList == null) {
        break missingId;
      }

      id = R.id.cross_macro_details_fragment_container;
      FrameLayout crossMacroDetailsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroDetailsFragmentContainer == null) {
        break missingId;
      }

      id = R.id.crossMacroLayout;
      RelativeLayout crossMacroLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossMacroLayout == null) {
        break missingId;
      }

      id = R.id.graph_trend_fragment_container;
      FrameLayout graphTrendFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphTrendFragmentContainer == null) {
        break missingId;
      }

      id = R.id.tradeGraphTrendLayout;
      RelativeLayout tradeGraphTrendLayout = ViewBindings.findChildViewById(rootView, id);
      if (tradeGraphTrendLayout == null) {
        break missingId;
      }

      // Reached only when all six views are found; the root itself must be a FrameLayout, or this
      // cast throws.
      return new FragmentCrossBinding((FrameLayout) rootView, crossLayout, crossList,
          crossMacroDetailsFragmentContainer, crossMacroLayout, graphTrendFragmentContainer,
          tradeGraphTrendLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
