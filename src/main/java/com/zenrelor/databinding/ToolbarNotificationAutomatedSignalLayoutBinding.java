/*
 * Wraps the views of the toolbar notification automated signal layout: a root LinearLayout, an
 * item LinearLayout and four TextViews for description, position type, symbol and time. Both
 * inflate overloads inflate the layout and pass its root to bind. bind resolves the four children
 * in turn and throws a NullPointerException for the first one it cannot find. The root itself is
 * exposed twice, through getRoot and through a public field. The binding keeps no state other than
 * these views.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class ToolbarNotificationAutomatedSignalLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toolbarNotificationAutomatedSignalItemLinearLayout;

  @NonNull
  public final TextView toolbarNotificationAutomatedSignalLayoutDescriptionTextView;

  @NonNull
  public final TextView toolbarNotificationAutomatedSignalLayoutPositionTypeTextView;

  @NonNull
  public final TextView toolbarNotificationAutomatedSignalLayoutSymbolTextView;

  @NonNull
  public final TextView toolbarNotificationAutomatedSignalLayoutTimeTextView;

  /**
   * Same object as rootView; bind casts the root once per use and hands it to both parameters.
   */
  @NonNull
  public final LinearLayout toolbarNotificationAutomatedSignalLinearLayout;

  private ToolbarNotificationAutomatedSignalLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toolbarNotificationAutomatedSignalItemLinearLayout,
      @NonNull TextView toolbarNotificationAutomatedSignalLayoutDescriptionTextView,
      @NonNull TextView toolbarNotificationAutomatedSignalLayoutPositionTypeTextView,
      @NonNull TextView toolbarNotificationAutomatedSignalLayoutSymbolTextView,
      @NonNull TextView toolbarNotificationAutomatedSignalLayoutTimeTextView,
      @NonNull LinearLayout toolbarNotificationAutomatedSignalLinearLayout) {
    this.rootView = rootView;
    this.toolbarNotificationAutomatedSignalItemLinearLayout = toolbarNotificationAutomatedSignalItemLinearLayout;
    this.toolbarNotificationAutomatedSignalLayoutDescriptionTextView = toolbarNotificationAutomatedSignalLayoutDescriptionTextView;
    this.toolbarNotificationAutomatedSignalLayoutPositionTypeTextView = toolbarNotificationAutomatedSignalLayoutPositionTypeTextView;
    this.toolbarNotificationAutomatedSignalLayoutSymbolTextView = toolbarNotificationAutomatedSignalLayoutSymbolTextView;
    this.toolbarNotificationAutomatedSignalLayoutTimeTextView = toolbarNotificationAutomatedSignalLayoutTimeTextView;
    this.toolbarNotificationAutomatedSignalLinearLayout = toolbarNotificationAutomatedSignalLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarNotificationAutomatedSignalLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarNotificationAutomatedSignalLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false always returns the layout's root view, never the parent, which is what
    // bind needs. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.toolbar_notification_automated_signal_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarNotificationAutomatedSignalLayoutBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    // Lookups run in field order: item layout, description, position type, symbol, time. When
    // several children are missing, only the earliest in this order is reported.
    missingId: {
      id = R.id.toolbarNotificationAutomatedSignalItemLinearLayout;
      LinearLayout toolbarNotificationAutomatedSignalItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAutomatedSignalLayoutDescriptionTextView;
      TextView toolbarNotificationAutomatedSignalLayoutDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalLayoutDescriptionTextView == null) {
        break missingId;
      }

      // The position type view is the only child this layout has beyond those of the alert layout;
      // it is checked like the others and has no default.
      id = R.id.toolbarNotificationAutomatedSignalLayoutPositionTypeTextView;
      TextView toolbarNotificationAutomatedSignalLayoutPositionTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalLayoutPositionTypeTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAutomatedSignalLayoutSymbolTextView;
      TextView toolbarNotificationAutomatedSignalLayoutSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalLayoutSymbolTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAutomatedSignalLayoutTimeTextView;
      TextView toolbarNotificationAutomatedSignalLayoutTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalLayoutTimeTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, which bypasses
      // the resource-name message below.
      LinearLayout toolbarNotificationAutomatedSignalLinearLayout = (LinearLayout) rootView;

      // The four TextViews share one type, so the constructor tells them apart only by position.
      // Swapping two of these arguments would still compile but would bind the wrong views to the
      // fields.
      return new ToolbarNotificationAutomatedSignalLayoutBinding((LinearLayout) rootView,
          toolbarNotificationAutomatedSignalItemLinearLayout,
          toolbarNotificationAutomatedSignalLayoutDescriptionTextView,
          toolbarNotificationAutomatedSignalLayoutPositionTypeTextView,
          toolbarNotificationAutomatedSignalLayoutSymbolTextView,
          toolbarNotificationAutomatedSignalLayoutTimeTextView,
          toolbarNotificationAutomatedSignalLinearLayout);
    }
    // Reached only through a break, when id holds the failed lookup's id. The exception text is
    // the fixed prefix joined to that id's package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
