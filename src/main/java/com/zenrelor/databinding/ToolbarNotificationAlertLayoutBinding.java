/*
 * Wraps the views of the toolbar notification alert layout in one object of final fields, so
 * callers reach the root LinearLayout, an item LinearLayout and three TextViews without repeated
 * lookups. Both inflate overloads end in bind. bind checks each required child in a fixed order
 * and builds the binding only when every child is found; otherwise it throws a
 * NullPointerException naming the first missing id. An instance holds only these view references,
 * and they cannot be reassigned after construction.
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

public final class ToolbarNotificationAlertLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toolbarNotificationAlertItemLinearLayout;

  @NonNull
  public final TextView toolbarNotificationAlertLayoutDescriptionTextView;

  @NonNull
  public final TextView toolbarNotificationAlertLayoutSymbolTextView;

  @NonNull
  public final TextView toolbarNotificationAlertLayoutTimeTextView;

  /**
   * Refers to the same object as rootView, because bind casts the root to LinearLayout and passes
   * it for both parameters.
   */
  @NonNull
  public final LinearLayout toolbarNotificationAlertLinearLayout;

  private ToolbarNotificationAlertLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toolbarNotificationAlertItemLinearLayout,
      @NonNull TextView toolbarNotificationAlertLayoutDescriptionTextView,
      @NonNull TextView toolbarNotificationAlertLayoutSymbolTextView,
      @NonNull TextView toolbarNotificationAlertLayoutTimeTextView,
      @NonNull LinearLayout toolbarNotificationAlertLinearLayout) {
    this.rootView = rootView;
    this.toolbarNotificationAlertItemLinearLayout = toolbarNotificationAlertItemLinearLayout;
    this.toolbarNotificationAlertLayoutDescriptionTextView = toolbarNotificationAlertLayoutDescriptionTextView;
    this.toolbarNotificationAlertLayoutSymbolTextView = toolbarNotificationAlertLayoutSymbolTextView;
    this.toolbarNotificationAlertLayoutTimeTextView = toolbarNotificationAlertLayoutTimeTextView;
    this.toolbarNotificationAlertLinearLayout = toolbarNotificationAlertLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarNotificationAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarNotificationAlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is fixed to false here, so inflate returns the layout's own root rather than
    // the parent. A given parent still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.toolbar_notification_alert_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarNotificationAlertLayoutBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the id that was not found.
    int id;
    // The first failed lookup leaves this block at once, so later ids are never searched. For
    // example, if the description TextView is absent, id keeps its id and the symbol and time
    // views are not looked up.
    missingId: {
      id = R.id.toolbarNotificationAlertItemLinearLayout;
      LinearLayout toolbarNotificationAlertItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAlertLayoutDescriptionTextView;
      TextView toolbarNotificationAlertLayoutDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertLayoutDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAlertLayoutSymbolTextView;
      TextView toolbarNotificationAlertLayoutSymbolTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertLayoutSymbolTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAlertLayoutTimeTextView;
      TextView toolbarNotificationAlertLayoutTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertLayoutTimeTextView == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type makes this cast throw
      // ClassCastException rather than the missing-view error.
      LinearLayout toolbarNotificationAlertLinearLayout = (LinearLayout) rootView;

      return new ToolbarNotificationAlertLayoutBinding((LinearLayout) rootView,
          toolbarNotificationAlertItemLinearLayout, toolbarNotificationAlertLayoutDescriptionTextView,
          toolbarNotificationAlertLayoutSymbolTextView, toolbarNotificationAlertLayoutTimeTextView,
          toolbarNotificationAlertLinearLayout);
    }
    // getResourceName turns the int id into its package:id/name string, so the message ends with
    // something like :id/toolbarNotificationAlertLayoutTimeTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
