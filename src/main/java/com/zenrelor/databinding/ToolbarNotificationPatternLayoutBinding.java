/*
 * Wraps the views of the toolbar notification pattern layout: a root LinearLayout, an item
 * LinearLayout and four TextViews for description, position type, symbol and time. Callers either
 * inflate the layout through one of the two inflate methods or pass an existing root to bind. bind
 * looks up each required child in a fixed order and builds the binding only when all four are
 * present. Otherwise it stops at the first absent child and throws a NullPointerException carrying
 * that view's resource name.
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

public final class ToolbarNotificationPatternLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toolbarNotificationPatternItemLinearLayout;

  @NonNull
  public final TextView toolbarNotificationPatternLayoutDescriptionTextView;

  @NonNull
  public final TextView toolbarNotificationPatternLayoutPositionTypeTextView;

  @NonNull
  public final TextView toolbarNotificationPatternLayoutSymbolTextView;

  @NonNull
  public final TextView toolbarNotificationPatternLayoutTimeTextView;

  /**
   * Holds the root itself, the same reference that getRoot returns.
   */
  @NonNull
  public final LinearLayout toolbarNotificationPatternLinearLayout;

  private ToolbarNotificationPatternLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toolbarNotificationPatternItemLinearLayout,
      @NonNull TextView toolbarNotificationPatternLayoutDescriptionTextView,
      @NonNull TextView toolbarNotificationPatternLayoutPositionTypeTextView,
      @NonNull TextView toolbarNotificationPatternLayoutSymbolTextView,
      @NonNull TextView toolbarNotificationPatternLayoutTimeTextView,
      @NonNull LinearLayout toolbarNotificationPatternLinearLayout) {
    this.rootView = rootView;
    this.toolbarNotificationPatternItemLinearLayout = toolbarNotificationPatternItemLinearLayout;
    this.toolbarNotificationPatternLayoutDescriptionTextView = toolbarNotificationPatternLayoutDescriptionTextView;
    this.toolbarNotificationPatternLayoutPositionTypeTextView = toolbarNotificationPatternLayoutPositionTypeTextView;
    this.toolbarNotificationPatternLayoutSymbolTextView = toolbarNotificationPatternLayoutSymbolTextView;
    this.toolbarNotificationPatternLayoutTimeTextView = toolbarNotificationPatternLayoutTimeTextView;
    this.toolbarNotificationPatternLinearLayout = toolbarNotificationPatternLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarNotificationPatternLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must add the returned root to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarNotificationPatternLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is left to the check below, so the
    // returned view is always this layout's root.
    View root = inflater.inflate(R.layout.toolbar_notification_pattern_layout, parent, false);
    // Calling with attachToParent true and a null parent throws at addView, before any binding is
    // built.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarNotificationPatternLayoutBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    // Each step first stores the id it is about to search for, so a break always leaves the id of
    // the view that was not found. For example, a missing symbol view breaks here with id set to
    // toolbarNotificationPatternLayoutSymbolTextView.
    missingId: {
      id = R.id.toolbarNotificationPatternItemLinearLayout;
      LinearLayout toolbarNotificationPatternItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPatternLayoutDescriptionTextView;
      TextView toolbarNotificationPatternLayoutDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternLayoutDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPatternLayoutPositionTypeTextView;
      TextView toolbarNotificationPatternLayoutPositionTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternLayoutPositionTypeTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPatternLayoutSymbolTextView;
      TextView toolbarNotificationPatternLayoutSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternLayoutSymbolTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPatternLayoutTimeTextView;
      TextView toolbarNotificationPatternLayoutTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternLayoutTimeTextView == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout's root is not a LinearLayout;
      // no resource name is reported in that case.
      LinearLayout toolbarNotificationPatternLinearLayout = (LinearLayout) rootView;

      // The constructor parameters are positional and four of them share the TextView type, so
      // this argument order must keep matching the parameter order.
      return new ToolbarNotificationPatternLayoutBinding((LinearLayout) rootView,
          toolbarNotificationPatternItemLinearLayout,
          toolbarNotificationPatternLayoutDescriptionTextView,
          toolbarNotificationPatternLayoutPositionTypeTextView,
          toolbarNotificationPatternLayoutSymbolTextView, toolbarNotificationPatternLayoutTimeTextView,
          toolbarNotificationPatternLinearLayout);
    }
    // getResourceName resolves the int id to a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
