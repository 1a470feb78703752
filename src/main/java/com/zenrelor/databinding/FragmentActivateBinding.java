/*
 * Turns the fragment_activate layout into a typed holder of its root FrameLayout and sixteen child
 * views. Both inflate overloads inflate the layout and then hand its root to bind, which can also
 * be called directly on an existing view tree. bind resolves the sixteen ids one by one and builds
 * the binding only after all of them are found, so every public field of a returned binding is
 * non-null. A missing view stops the work at once and surfaces as a NullPointerException that
 * carries the resource name of that id.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * A view binding for {@link androidx.fragment.app.Fragment fragments} with a
 * {@link android.view.View view} at {@code fragment_activate.xml}.
 */
public final class FragmentActivateBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as a FrameLayout.
   */
  private final FrameLayout rootView;

  public final ImageView activateActivateAccountImageView;

  public final LinearLayout activateActivateAccountLinearLayout;

  public final TextView activateActivateAccountTextView;

  public final ImageView activateDeleteAccountImageView;

  public final LinearLayout activateDeleteAccountLinearLayout;

  public final TextView activateDeleteAccountTextView;

  public final TextView activateEndOfSubscriptionPeriodTextView;

  public final ImageView activateLogoutImageView;

  public final LinearLayout activateLogoutLinearLayout;

  public final TextView activateLogoutTextView;

  public final TextView activateRecessoTextView;

  /**
   * Declared as Button, so bind accepts only a Button, or a subclass of it, under this id.
   */
  public final Button activateResendMail;

  public final TextView activateTitle;

  public final ImageView activateTutorialImageView;

  /**
   * Typed only as View, so any view class carrying this id satisfies the lookup; every other child
   * field here has a narrower type.
   */
  public final View gotoFeatureSeparatorView;

  public final Button gotoFeaturesButton;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor stores the references without checking them again.
   */
  private FragmentActivateBinding(FrameLayout rootView, ImageView activateActivateAccountImageView,
      LinearLayout activateActivateAccountLinearLayout, TextView activateActivateAccountTextView,
      ImageView activateDeleteAccountImageView,
      LinearLayout activateDeleteAccountLinearLayout, TextView activateDeleteAccountTextView,
      TextView activateEndOfSubscriptionPeriodTextView, ImageView activateLogoutImageView,
      LinearLayout activateLogoutLinearLayout, TextView activateLogoutTextView,
      TextView activateRecessoTextView, Button activateResendMail, TextView activateTitle,
      ImageView activateTutorialImageView, View gotoFeatureSeparatorView, Button gotoFeaturesButton) {
    this.rootView = rootView;
    this.activateActivateAccountImageView = activateActivateAccountImageView;
    this.activateActivateAccountLinearLayout = activateActivateAccountLinearLayout;
    this.activateActivateAccountTextView = activateActivateAccountTextView;
    this.activateDeleteAccountImageView = activateDeleteAccountImageView;
    this.activateDeleteAccountLinearLayout = activateDeleteAccountLinearLayout;
    this.activateDeleteAccountTextView = activateDeleteAccountTextView;
    this.activateEndOfSubscriptionPeriodTextView = activateEndOfSubscriptionPeriodTextView;
    this.activateLogoutImageView = activateLogoutImageView;
    this.activateLogoutLinearLayout = activateLogoutLinearLayout;
    this.activateLogoutTextView = activateLogoutTextView;
    this.activateRecessoTextView = activateRecessoTextView;
    this.activateResendMail = activateResendMail;
    this.activateTitle = activateTitle;
    this.activateTutorialImageView = activateTutorialImageView;
    this.gotoFeatureSeparatorView = gotoFeatureSeparatorView;
    this.gotoFeaturesButton = gotoFeaturesButton;
  }

  /**
   * The FrameLayout return type holds because bind casts the root to FrameLayout before
   * construction.
   */
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-supplied layout parameters and is attached
    // nowhere; the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so the parent only shapes the layout
    // parameters and attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_activate, parent, false);
    // parent must be non-null whenever attachToParent is true; the view is added before bind, so a
    // failed bind leaves it already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is overwritten before each lookup, so on a break it holds the id that was not found.
    // Example: if the first five views exist but activateDeleteAccountTextView does not, the block
    // exits with id equal to R.id.activateDeleteAccountTextView and the remaining ten lookups are
    // skipped.
    missingId: {
      id = R.id.activateActivateAccountImageView;
      // Lookups follow the same order as the field declarations, and that order decides which id
      // is reported when several views are missing at once.
      ImageView activateActivateAccountImageView = ViewBindings.findChildViewById(rootView, id);
      if (activateActivateAccountImageView == null) {
        break missingId;
      }

      id = R.id.activateActivateAccountLinearLayout;
      LinearLayout activateActivateAccountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (activateActivateAccountLinearLayout == null) {
        break missingId;
      }

      id = R.id.activateActivateAccountTextView;
      TextView activateActivateAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (activateActivateAccountTextView == null) {
        break missingId;
      }

      id = R.id.activateDeleteAccountImageView;
      ImageView activateDeleteAccountImageView = ViewBindings.findChildViewById(rootView, id);
      if (activateDeleteAccountImageView == null) {
        break missingId;
      }

      id = R.id.activateDeleteAccountLinearLayout;
      LinearLayout activateDeleteAccountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (activateDeleteAccountLinearLayout == null) {
        break missingId;
      }

      id = R.id.activateDeleteAccountTextView;
      TextView activateDeleteAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (activateDeleteAccountTextView == null) {
        break missingId;
      }

      id = R.id.activateEndOfSubscriptionPeriodTextView;
      TextView activateEndOfSubscriptionPeriodTextView = ViewBindings.findChildViewById(rootView, id);
      if (activateEndOfSubscriptionPeriodTextView == null) {
        break missingId;
      }

      id = R.id.activateLogoutImageView;
      ImageView activateLogoutImageView = ViewBindings.findChildViewById(rootView, id);
      if (activateLogoutImageView == null) {
        break missingId;
      }

      id = R.id.activateLogoutLinearLayout;
      LinearLayout activateLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (activateLogoutLinearLayout == null) {
        break missingId;
      }

      id = R.id.activateLogoutTextView;
      TextView activateLogoutTextView = ViewBindings.findChildViewById(rootView, id);
      if (activateLogoutTextView == null) {
        break missingId;
      }

      id = R.id.activateRecessoTextView;
      TextView activateRecessoTextView = ViewBindings.findChildViewById(rootView, id);
      if (activateRecessoTextView == null) {
        break missingId;
      }

      id = R.id.activateResendMail;
      // The unchecked generic result is cast to Button on assignment, so a view of another class
      // under this id throws a ClassCastException instead of taking the null branch.
      Button activateResendMail = ViewBindings.findChildViewById(rootView, id);
      if (activateResendMail == null) {
        break missingId;
      }

      id = R.id.activateTitle;
      TextView activateTitle = ViewBindings.findChildViewById(rootView, id);
      if (activateTitle == null) {
        break missingId;
      }

      id = R.id.activateTutorialImageView;
      ImageView activateTutorialImageView = ViewBindings.findChildViewById(rootView, id);
      if (activateTutorialImageView == null) {
        break missingId;
      }

      id = R.id.gotoFeatureSeparatorView;
      View gotoFeatureSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (gotoFeatureSeparatorView == null) {
        break missingId;
      }

      id = R.id.gotoFeaturesButton;
      Button gotoFeaturesButton = ViewBindings.findChildViewById(rootView, id);
      if (gotoFeaturesButton == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the root passed to bind must itself be a
      // FrameLayout, or this cast fails after every lookup has already passed.
      return new FragmentActivateBinding((FrameLayout) rootView, activateActivateAccountImageView,
          activateActivateAccountLinearLayout, activateActivateAccountTextView,
          activateDeleteAccountImageView, activateDeleteAccountLinearLayout,
          activateDeleteAccountTextView, activateEndOfSubscriptionPeriodTextView,
          activateLogoutImageView, activateLogoutLinearLayout, activateLogoutTextView,
          activateRecessoTextView, activateResendMail, activateTitle, activateTutorialImageView,
          gotoFeatureSeparatorView, gotoFeaturesButton);
    }
    // Converts the failing id into its package:type/entry resource name, so the exception message
    // names the layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
