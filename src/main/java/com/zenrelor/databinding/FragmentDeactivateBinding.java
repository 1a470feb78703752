/*
 * Turns the fragment_deactivate layout into a typed holder of its root FrameLayout and eleven
 * child views. Callers use one of the inflate overloads, both of which end in bind, or call bind
 * directly on an existing view tree. bind resolves each id in the order the fields are declared
 * and constructs the binding only after all eleven are found, so no field of a returned binding is
 * null. The first missing view aborts the lookups with a NullPointerException naming that id's
 * resource.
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
 * {@link android.view.View view} at {@code fragment_deactivate.xml}.
 */
public final class FragmentDeactivateBinding implements ViewBinding {
  /**
   * Private, and returned as a FrameLayout through getRoot.
   */
  private final FrameLayout rootView;

  public final ImageView deactivateActivateAccountImageView;

  public final LinearLayout deactivateActivateAccountLinearLayout;

  public final TextView deactivateActivateAccountTextView;

  public final LinearLayout deactivateBackLinearLayout;

  /**
   * Typed as Button, so the lookup for this id succeeds only when the view found is a Button or a
   * subclass of it.
   */
  public final Button deactivateDeleteAccountButton;

  public final LinearLayout deactivateDeleteAccountLinearLayout;

  public final TextView deactivateDeleteAccountStatusTextView;

  public final ImageView deactivateLogoutImageView;

  public final LinearLayout deactivateLogoutLinearLayout;

  public final TextView deactivateLogoutTextView;

  public final TextView deactivateTermsAndConditionsTextView;

  /**
   * Only bind calls this, after a non-null check for every view, which is what keeps the public
   * final fields non-null; the constructor itself checks nothing.
   */
  private FragmentDeactivateBinding(FrameLayout rootView,
      ImageView deactivateActivateAccountImageView,
      LinearLayout deactivateActivateAccountLinearLayout,
      TextView deactivateActivateAccountTextView, LinearLayout deactivateBackLinearLayout,
      Button deactivateDeleteAccountButton, LinearLayout deactivateDeleteAccountLinearLayout,
      TextView deactivateDeleteAccountStatusTextView, ImageView deactivateLogoutImageView,
      LinearLayout deactivateLogoutLinearLayout, TextView deactivateLogoutTextView,
      TextView deactivateTermsAndConditionsTextView) {
    this.rootView = rootView;
    this.deactivateActivateAccountImageView = deactivateActivateAccountImageView;
    this.deactivateActivateAccountLinearLayout = deactivateActivateAccountLinearLayout;
    this.deactivateActivateAccountTextView = deactivateActivateAccountTextView;
    this.deactivateBackLinearLayout = deactivateBackLinearLayout;
    this.deactivateDeleteAccountButton = deactivateDeleteAccountButton;
    this.deactivateDeleteAccountLinearLayout = deactivateDeleteAccountLinearLayout;
    this.deactivateDeleteAccountStatusTextView = deactivateDeleteAccountStatusTextView;
    this.deactivateLogoutImageView = deactivateLogoutImageView;
    this.deactivateLogoutLinearLayout = deactivateLogoutLinearLayout;
    this.deactivateLogoutTextView = deactivateLogoutTextView;
    this.deactivateTermsAndConditionsTextView = deactivateTermsAndConditionsTextView;
  }

  /**
   * The narrowed FrameLayout type holds because bind casts the root to FrameLayout before creating
   * the binding.
   */
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeactivateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent-derived layout
    // parameters; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeactivateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches; the parent only informs layout
    // parameters, and attaching is done by the explicit addView step.
    View root = inflater.inflate(R.layout.fragment_deactivate, parent, false);
    // A true attachToParent needs a non-null parent because addView is called on it; attaching
    // happens before bind, so a failed bind leaves the view in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeactivateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is reassigned before each search, so a break carries the id of the view that was not
    // found. Example: if the first four views exist but deactivateDeleteAccountButton does not, id
    // ends as R.id.deactivateDeleteAccountButton and the six lookups after it never run.
    missingId: {
      id = R.id.deactivateActivateAccountImageView;
      // The generic result is cast to the declared type on assignment, so a view of the wrong
      // class under this id throws a ClassCastException rather than taking the null branch.
      ImageView deactivateActivateAccountImageView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateActivateAccountImageView == null) {
        break missingId;
      }

      id = R.id.deactivateActivateAccountLinearLayout;
      LinearLayout deactivateActivateAccountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deactivateActivateAccountLinearLayout == null) {
        break missingId;
      }

      id = R.id.deactivateActivateAccountTextView;
      TextView deactivateActivateAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateActivateAccountTextView == null) {
        break missingId;
      }

      id = R.id.deactivateBackLinearLayout;
      LinearLayout deactivateBackLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deactivateBackLinearLayout == null) {
        break missingId;
      }

      id = R.id.deactivateDeleteAccountButton;
      Button deactivateDeleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deactivateDeleteAccountButton == null) {
        break missingId;
      }

      id = R.id.deactivateDeleteAccountLinearLayout;
      LinearLayout deactivateDeleteAccountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deactivateDeleteAccountLinearLayout == null) {
        break missingId;
      }

      id = R.id.deactivateDeleteAccountStatusTextView;
      TextView deactivateDeleteAccountStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateDeleteAccountStatusTextView == null) {
        break missingId;
      }

      id = R.id.deactivateLogoutImageView;
      ImageView deactivateLogoutImageView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateLogoutImageView == null) {
        break missingId;
      }

      id = R.id.deactivateLogoutLinearLayout;
      LinearLayout deactivateLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deactivateLogoutLinearLayout == null) {
        break missingId;
      }

      id = R.id.deactivateLogoutTextView;
      TextView deactivateLogoutTextView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateLogoutTextView == null) {
        break missingId;
      }

      id = R.id.deactivateTermsAndConditionsTextView;
      TextView deactivateTermsAndConditionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateTermsAndConditionsTextView == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root given to bind must itself be a
      // FrameLayout, or this cast throws after every lookup has passed.
      return new FragmentDeactivateBinding((FrameLayout) rootView, deactivateActivateAccountImageView,
          deactivateActivateAccountLinearLayout, deactivateActivateAccountTextView,
          deactivateBackLinearLayout, deactivateDeleteAccountButton,
          deactivateDeleteAccountLinearLayout, deactivateDeleteAccountStatusTextView,
          deactivateLogoutImageView, deactivateLogoutLinearLayout, deactivateLogoutTextView,
          deactivateTermsAndConditionsTextView);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message
    // identifies the layout entry, for example deactivateDeleteAccountButton in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
