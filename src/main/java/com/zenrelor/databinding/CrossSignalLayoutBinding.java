/*
 * Binds the cross-signal layout. It inflates R.layout.cross_signal_layout or takes an existing
 * view, finds six child views by id and exposes them with the root as non-null fields. inflate
 * always ends in bind, and bind is the only caller of the private constructor, so a binding exists
 * only when every lookup succeeds. Otherwise bind throws a NullPointerException naming the first
 * missing id. The root must be a LinearLayout and is returned both by getRoot and by
 * crossSignalLayout.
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

public final class CrossSignalLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the Material SwitchMaterial, so the view under this id must be that class or a
   * subclass of it.
   */
  @NonNull
  public final SwitchMaterial crossSignalEnabledSwitch;

  /**
   * The root view itself, not a child found by id. It is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout crossSignalLayout;

  @NonNull
  public final TextView crossSignalNameTextView;

  @NonNull
  public final ImageView crossSignalOnlyNotificationImageView;

  @NonNull
  public final ImageView crossSignalRealImageView;

  @NonNull
  public final ImageView crossSignalSimulationImageView;

  @NonNull
  public final LinearLayout crossSignalSimulationLinearLayout;

  @NonNull
  public final TextView crossSignalSymbolTextView;

  private CrossSignalLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial crossSignalEnabledSwitch, @NonNull LinearLayout crossSignalLayout,
      @NonNull TextView crossSignalNameTextView,
      @NonNull ImageView crossSignalOnlyNotificationImageView,
      @NonNull ImageView crossSignalRealImageView,
      @NonNull ImageView crossSignalSimulationImageView,
      @NonNull LinearLayout crossSignalSimulationLinearLayout,
      @NonNull TextView crossSignalSymbolTextView) {
    this.rootView = rootView;
    this.crossSignalEnabledSwitch = crossSignalEnabledSwitch;
    this.crossSignalLayout = crossSignalLayout;
    this.crossSignalNameTextView = crossSignalNameTextView;
    this.crossSignalOnlyNotificationImageView = crossSignalOnlyNotificationImageView;
    this.crossSignalRealImageView = crossSignalRealImageView;
    this.crossSignalSimulationImageView = crossSignalSimulationImageView;
    this.crossSignalSimulationLinearLayout = crossSignalSimulationLinearLayout;
    this.crossSignalSymbolTextView = crossSignalSymbolTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrossSignalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout parameters are not applied until a caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrossSignalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root, while parent still supplies matching
    // LayoutParams. Attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.cross_signal_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id in a fixed order and stops at the first null.
   */
  @NonNull
  public static CrossSignalLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id always holds the id of the current search, so the code after the block can report it.
      id = R.id.crossSignalEnabledSwitch;
      SwitchMaterial crossSignalEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalEnabledSwitch == null) {
        break missingId;
      }

      // The cast runs after the switch lookup. A non-LinearLayout root throws ClassCastException
      // only if the switch was found.
      LinearLayout crossSignalLayout = (LinearLayout) rootView;

      id = R.id.crossSignalNameTextView;
      TextView crossSignalNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalNameTextView == null) {
        break missingId;
      }

      id = R.id.crossSignalOnlyNotificationImageView;
      ImageView crossSignalOnlyNotificationImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalOnlyNotificationImageView == null) {
        break missingId;
      }

      id = R.id.crossSignalRealImageView;
      ImageView crossSignalRealImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalRealImageView == null) {
        break missingId;
      }

      id = R.id.crossSignalSimulationImageView;
      ImageView crossSignalSimulationImageView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalSimulationImageView == null) {
        break missingId;
      }

      id = R.id.crossSignalSimulationLinearLayout;
      LinearLayout crossSignalSimulationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalSimulationLinearLayout == null) {
        break missingId;
      }

      id = R.id.crossSignalSymbolTextView;
      TextView crossSignalSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (crossSignalSymbolTextView == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view.
      return new CrossSignalLayoutBinding((LinearLayout) rootView, crossSignalEnabledSwitch,
          crossSignalLayout, crossSignalNameTextView, crossSignalOnlyNotificationImageView,
          crossSignalRealImageView, crossSignalSimulationImageView,
          crossSignalSimulationLinearLayout, crossSignalSymbolTextView);
    }
    // For example, if crossSignalNameTextView and crossSignalSymbolTextView are both missing, the
    // name view is searched first, so its resource name is the one in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
