/*
 * Binds a layout whose root is itself a TextView: crossFilterSymbol and getRoot both return that
 * one view, and no child lookup takes place. inflate creates the view and then calls bind, just as
 * the other bindings do.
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

public final class CrossFilterItemLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView crossFilterSymbol;

  private CrossFilterItemLayoutBinding(@NonNull TextView rootView,
      @NonNull TextView crossFilterSymbol) {
    this.rootView = rootView;
    this.crossFilterSymbol = crossFilterSymbol;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CrossFilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrossFilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cross_filter_item_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrossFilterItemLayoutBinding bind(@NonNull View rootView) {
    // The explicit check turns a null argument into a NullPointerException with the message
    // "rootView" before the cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView crossFilterSymbol = (TextView) rootView;

    return new CrossFilterItemLayoutBinding((TextView) rootView, crossFilterSymbol);
  }
}
