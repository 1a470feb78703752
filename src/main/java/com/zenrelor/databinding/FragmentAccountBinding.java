/*
 * Turns the fragment_account layout into a typed holder of its root RelativeLayout and thirteen
 * child views. Callers either inflate the layout through one of the two inflate overloads, which
 * both end in bind, or call bind on a view tree they already hold. bind looks each child up by id
 * in a fixed order and builds the holder only when every lookup succeeds, so a returned binding
 * never has a null field. The first absent id ends the lookups and is reported by resource name in
 * a NullPointerException.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * A view binding for {@link androidx.fragment.app.Fragment fragments} with a
 * {@link android.view.View view} at {@code fragment_account.xml}.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it with its concrete RelativeLayout
   * type.
   */
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and set once by the private constructor; only bind calls that
   * constructor, and only after a non-null check for each view, so none of these fields is ever
   * null.
   */
  public final TextView MessagesCountTextView;

  public final ImageView MessagesImageView;

  public final ListView MessagesListView;

  public final RelativeLayout MessagesRelativeLayout;

  public final LinearLayout UserInfoLayout;

  public final LinearLayout accountFeatures;

  public final ImageView accountFeaturesImageView;

  public final TextView accountFeaturesTextView;

  public final ListView accountList;

  public final ImageView accountLogoutImageView;

  public final LinearLayout accountLogoutLinearLayout;

  public final TextView accountLogoutTextView;

  public final LinearLayout accountMessagesLinearLayout;

  private FragmentAccountBinding(RelativeLayout rootView, TextView MessagesCountTextView,
      ImageView MessagesImageView, ListView MessagesListView,
      RelativeLayout MessagesRelativeLayout, LinearLayout UserInfoLayout,
      LinearLayout accountFeatures, ImageView accountFeaturesImageView,
      TextView accountFeaturesTextView, ListView accountList, ImageView accountLogoutImageView,
      LinearLayout accountLogoutLinearLayout, TextView accountLogoutTextView,
      LinearLayout accountMessagesLinearLayout) {
    this.rootView = rootView;
    this.MessagesCountTextView = MessagesCountTextView;
    this.MessagesImageView = MessagesImageView;
    this.MessagesListView = MessagesListView;
    this.MessagesRelativeLayout = MessagesRelativeLayout;
    this.UserInfoLayout = UserInfoLayout;
    this.accountFeatures = accountFeatures;
    this.accountFeaturesImageView = accountFeaturesImageView;
    this.accountFeaturesTextView = accountFeaturesTextView;
    this.accountList = accountList;
    this.accountLogoutImageView = accountLogoutImageView;
    this.accountLogoutLinearLayout = accountLogoutLinearLayout;
    this.accountLogoutTextView = accountLogoutTextView;
    this.accountMessagesLinearLayout = accountMessagesLinearLayout;
  }

  /**
   * Narrows the ViewBinding root type to RelativeLayout; this holds because bind casts the root to
   * that type before constructing the binding.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested, so the parent only supplies layout parameters
    // here; any attaching happens by hand in the next step.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly; the
    // view is added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming exactly the view
    // that was not found. Example: if MessagesCountTextView is found but MessagesImageView is not,
    // the block exits with id equal to R.id.MessagesImageView and no later ids are tried.
    missingId: {
      id = R.id.MessagesCountTextView;
      // The generic result is assigned to the declared view type, so a view that has the right id
      // but a different class fails with a ClassCastException here rather than yielding null.
      TextView MessagesCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (MessagesCountTextView == null) {
        break missingId;
      }

      id = R.id.MessagesImageView;
      ImageView MessagesImageView = ViewBindings.findChildViewById(rootView, id);
      if (MessagesImageView == null) {
        break missingId;
      }

      id = R.id.MessagesListView;
      ListView MessagesListView = ViewBindings.findChildViewById(rootView, id);
      if (MessagesListView == null) {
        break missingId;
      }

      id = R.id.MessagesRelativeLayout;
      RelativeLayout MessagesRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (MessagesRelativeLayout == null) {
        break missingId;
      }

      id = R.id.UserInfoLayout;
      LinearLayout UserInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (UserInfoLayout == null) {
        break missingId;
      }

      id = R.id.accountFeatures;
      LinearLayout accountFeatures = ViewBindings.findChildViewById(rootView, id);
      if (accountFeatures == null) {
        break missingId;
      }

      id = R.id.accountFeaturesImageView;
      ImageView accountFeaturesImageView = ViewBindings.findChildViewById(rootView, id);
      if (accountFeaturesImageView == null) {
        break missingId;
      }

      id = R.id.accountFeaturesTextView;
      TextView accountFeaturesTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountFeaturesTextView == null) {
        break missingId;
      }

      id = R.id.accountList;
      ListView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.accountLogoutImageView;
      ImageView accountLogoutImageView = ViewBindings.findChildViewById(rootView, id);
      if (accountLogoutImageView == null) {
        break missingId;
      }

      id = R.id.accountLogoutLinearLayout;
      LinearLayout accountLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLogoutLinearLayout == null) {
        break missingId;
      }

      id = R.id.accountLogoutTextView;
      TextView accountLogoutTextView = ViewBindings.findChildViewById(rootView, id);
      if (accountLogoutTextView == null) {
        break missingId;
      }

      id = R.id.accountMessagesLinearLayout;
      LinearLayout accountMessagesLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountMessagesLinearLayout == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the passed root itself must be a
      // RelativeLayout, or this cast throws after every lookup has already passed.
      return new FragmentAccountBinding((RelativeLayout) rootView, MessagesCountTextView,
          MessagesImageView, MessagesListView, MessagesRelativeLayout, UserInfoLayout,
          accountFeatures, accountFeaturesImageView, accountFeaturesTextView, accountList,
          accountLogoutImageView, accountLogoutLinearLayout, accountLogoutTextView,
          accountMessagesLinearLayout);
    }
    // getResourceName turns the failing integer into its full package:type/entry name, so the
    // message names the layout id, such as MessagesImageView in the example above, rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
