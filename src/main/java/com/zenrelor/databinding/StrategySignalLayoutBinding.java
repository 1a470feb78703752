/*
 * Binds one strategy-signal row from R.layout.strategy_signal_layout, exposing its root as
 * strategySignalLayout. The other fields are a switch, a name text, three images and a nested
 * linear layout. inflate creates the views and passes the root to bind, which checks each child in
 * a fixed order. A binding is built only when all six are found; the first absent one is reported
 * by resource name in a NullPointerException. The fields reference the live views, so state read
 * from or written to the switch reflects what the row shows.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;

public final class StrategySignalLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout must declare this id on a SwitchMaterial or a subclass; any other class makes the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SwitchMaterial strategySignalEnabledSwitch;

  /**
   * This is the root itself rather than a child, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout strategySignalLayout;

  @NonNull
  public final TextView strategySignalNameTextView;

  @NonNull
  public final ImageView strategySignalOnlyNotificationImageView;

  @NonNull
  public final ImageView strategySignalRealImageView;

  @NonNull
  public final ImageView strategySignalSimulationImageView;

  @NonNull
  public final LinearLayout strategySignalSimulationLinearLayout;

  /**
   * Private, so bind is the only path to an instance, and bind has already rejected null children.
   */
  private StrategySignalLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial strategySignalEnabledSwitch,
      @NonNull LinearLayout strategySignalLayout, @NonNull TextView strategySignalNameTextView,
      @NonNull ImageView strategySignalOnlyNotificationImageView,
      @NonNull ImageView strategySignalRealImageView,
      @NonNull ImageView strategySignalSimulationImageView,
      @NonNull LinearLayout strategySignalSimulationLinearLayout) {
    this.rootView = rootView;
    this.strategySignalEnabledSwitch = strategySignalEnabledSwitch;
    this.strategySignalLayout = strategySignalLayout;
    this.strategySignalNameTextView = strategySignalNameTextView;
    this.strategySignalOnlyNotificationImageView = strategySignalOnlyNotificationImageView;
    this.strategySignalRealImageView = strategySignalRealImageView;
    this.strategySignalSimulationImageView = strategySignalSimulationImageView;
    this.strategySignalSimulationLinearLayout = strategySignalSimulationLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StrategySignalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StrategySignalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the row itself is returned. addView performs the attach, and it
    // throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.strategy_signal_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StrategySignalLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The switch is checked before the root cast. If the root is not a ViewGroup,
      // findChildViewById returns null, so the switch id is reported missing instead of a cast
      // failing.
      id = R.id.strategySignalEnabledSwitch;
      SwitchMaterial strategySignalEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalEnabledSwitch == null) {
        break missingId;
      }

      // A ViewGroup root that is not a LinearLayout throws ClassCastException here, after the
      // switch lookup has already succeeded.
      LinearLayout strategySignalLayout = (LinearLayout) rootView;

      id = R.id.strategySignalNameTextView;
      TextView strategySignalNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalNameTextView == null) {
        break missingId;
      }

      id = R.id.strategySignalOnlyNotificationImageView;
      ImageView strategySignalOnlyNotificationImageView = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalOnlyNotificationImageView == null) {
        break missingId;
      }

      id = R.id.strategySignalRealImageView;
      ImageView strategySignalRealImageView = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalRealImageView == null) {
        break missingId;
      }

      id = R.id.strategySignalSimulationImageView;
      ImageView strategySignalSimulationImageView = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalSimulationImageView == null) {
        break missingId;
      }

      id = R.id.strategySignalSimulationLinearLayout;
      LinearLayout strategySignalSimulationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (strategySignalSimulationLinearLayout == null) {
        break missingId;
      }

      return new StrategySignalLayoutBinding((LinearLayout) rootView, strategySignalEnabledSwitch,
          strategySignalLayout, strategySignalNameTextView, strategySignalOnlyNotificationImageView,
          strategySignalRealImageView, strategySignalSimulationImageView,
          strategySignalSimulationLinearLayout);
    }
    // Reached only through a break; the message gives the package:type/entry name of the first id
    // whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
