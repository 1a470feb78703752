/*
 * Turns the activity_main layout into one object with a typed reference to each of its required
 * views. Either inflate call builds the view tree and hands its root to bind. bind fetches every
 * view by id in a fixed sequence and passes the results, in that same order, to the private
 * constructor, which is the only place the fields are set. The layout root has to be a
 * ConstraintLayout, and it is stored twice, as the root and as container. If any required view is
 * absent, bind throws a NullPointerException naming the first missing id instead of returning a
 * partly filled object.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;
import com.zenrelor.utils.Route66BottomNavigationView;

/**
 * Instances exist only through bind, because the constructor is private and bind calls it only
 * after every lookup has succeeded. A caller holding a binding can therefore use each public field
 * without a null check. The fields are final and keep referring to the same views for as long as
 * the binding is held.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as container; kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeSearchImageView;

  @NonNull
  public final RelativeLayout connectionInProgressRelativeLayout;

  /**
   * Not found by id: bind casts the root view itself into this slot, so container and rootView are
   * the same object in every instance.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FragmentContainerView navHostFragmentActivityMain;

  /**
   * Declared with the app's own navigation view type. The layout entry with id nav_view must
   * inflate to that class, or bind fails with a ClassCastException at its lookup.
   */
  @NonNull
  public final Route66BottomNavigationView navView;

  @NonNull
  public final RelativeLayout networkLostRelativeLayout;

  @NonNull
  public final ImageView notificationAlertImageView;

  @NonNull
  public final RelativeLayout notificationAlertNumberLayout;

  @NonNull
  public final TextView notificationAlertNumberTextView;

  @NonNull
  public final ImageView notificationAutomatedSignalImageView;

  @NonNull
  public final RelativeLayout notificationAutomatedSignalNumberLayout;

  @NonNull
  public final TextView notificationAutomatedSignalNumberTextView;

  @NonNull
  public final ImageView notificationPatternImageView;

  @NonNull
  public final RelativeLayout notificationPatternNumberLayout;

  @NonNull
  public final TextView notificationPatternNumberTextView;

  /**
   * Typed as a LinearLayout rather than a ProgressBar; the ProgressBar widget is the separate
   * field route66ProgressBarComponent.
   */
  @NonNull
  public final LinearLayout route66ProgressBar;

  @NonNull
  public final ProgressBar route66ProgressBarComponent;

  @NonNull
  public final EditText searchCrossEditText;

  @NonNull
  public final ImageView searchImageView;

  @NonNull
  public final RelativeLayout searchRelativeLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ListView toolbarNotificationAlertListView;

  @NonNull
  public final TextView toolbarNotificationAlertTitleTextView;

  @NonNull
  public final ListView toolbarNotificationAutomatedSignalListView;

  @NonNull
  public final TextView toolbarNotificationAutomatedSignalTitleTextView;

  @NonNull
  public final TextView toolbarNotificationNoAlertTextView;

  @NonNull
  public final TextView toolbarNotificationNoAutomatedSignalTextView;

  @NonNull
  public final TextView toolbarNotificationNoPatternTextView;

  @NonNull
  public final LinearLayout toolbarNotificationPanel;

  @NonNull
  public final ListView toolbarNotificationPatternListView;

  @NonNull
  public final TextView toolbarNotificationPatternTitleTextView;

  /**
   * Parameter order matches both the field order and the argument order in bind, which passes
   * everything by position. Many neighbours share a type (TextView, ImageView, RelativeLayout), so
   * a slip in order would still compile and silently wire a field to the wrong view. Adding a view
   * means changing the field, this parameter list, the assignment and the call in bind together.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeSearchImageView,
      @NonNull RelativeLayout connectionInProgressRelativeLayout,
      @NonNull ConstraintLayout container, @NonNull FragmentContainerView navHostFragmentActivityMain,
      @NonNull Route66BottomNavigationView navView,
      @NonNull RelativeLayout networkLostRelativeLayout,
      @NonNull ImageView notificationAlertImageView,
      @NonNull RelativeLayout notificationAlertNumberLayout,
      @NonNull TextView notificationAlertNumberTextView,
      @NonNull ImageView notificationAutomatedSignalImageView,
      @NonNull RelativeLayout notificationAutomatedSignalNumberLayout,
      @NonNull TextView notificationAutomatedSignalNumberTextView,
      @NonNull ImageView notificationPatternImageView,
      @NonNull RelativeLayout notificationPatternNumberLayout,
      @NonNull TextView notificationPatternNumberTextView,
      @NonNull LinearLayout route66ProgressBar, @NonNull ProgressBar route66ProgressBarComponent,
      @NonNull EditText searchCrossEditText, @NonNull ImageView searchImageView,
      @NonNull RelativeLayout searchRelativeLayout, @NonNull Toolbar toolbar,
      @NonNull ListView toolbarNotificationAlertListView,
      @NonNull TextView toolbarNotificationAlertTitleTextView,
      @NonNull ListView toolbarNotificationAutomatedSignalListView,
      @NonNull TextView toolbarNotificationAutomatedSignalTitleTextView,
      @NonNull TextView toolbarNotificationNoAlertTextView,
      @NonNull TextView toolbarNotificationNoAutomatedSignalTextView,
      @NonNull TextView toolbarNotificationNoPatternTextView,
      @NonNull LinearLayout toolbarNotificationPanel,
      @NonNull ListView toolbarNotificationPatternListView,
      @NonNull TextView toolbarNotificationPatternTitleTextView) {
    this.rootView = rootView;
    this.closeSearchImageView = closeSearchImageView;
    this.connectionInProgressRelativeLayout = connectionInProgressRelativeLayout;
    this.container = container;
    this.navHostFragmentActivityMain = navHostFragmentActivityMain;
    this.navView = navView;
    this.networkLostRelativeLayout = networkLostRelativeLayout;
    this.notificationAlertImageView = notificationAlertImageView;
    this.notificationAlertNumberLayout = notificationAlertNumberLayout;
    this.notificationAlertNumberTextView = notificationAlertNumberTextView;
    this.notificationAutomatedSignalImageView = notificationAutomatedSignalImageView;
    this.notificationAutomatedSignalNumberLayout = notificationAutomatedSignalNumberLayout;
    this.notificationAutomatedSignalNumberTextView = notificationAutomatedSignalNumberTextView;
    this.notificationPatternImageView = notificationPatternImageView;
    this.notificationPatternNumberLayout = notificationPatternNumberLayout;
    this.notificationPatternNumberTextView = notificationPatternNumberTextView;
    this.route66ProgressBar = route66ProgressBar;
    this.route66ProgressBarComponent = route66ProgressBarComponent;
    this.searchCrossEditText = searchCrossEditText;
    this.searchImageView = searchImageView;
    this.searchRelativeLayout = searchRelativeLayout;
    this.toolbar = toolbar;
    this.toolbarNotificationAlertListView = toolbarNotificationAlertListView;
    this.toolbarNotificationAlertTitleTextView = toolbarNotificationAlertTitleTextView;
    this.toolbarNotificationAutomatedSignalListView = toolbarNotificationAutomatedSignalListView;
    this.toolbarNotificationAutomatedSignalTitleTextView = toolbarNotificationAutomatedSignalTitleTextView;
    this.toolbarNotificationNoAlertTextView = toolbarNotificationNoAlertTextView;
    this.toolbarNotificationNoAutomatedSignalTextView = toolbarNotificationNoAutomatedSignalTextView;
    this.toolbarNotificationNoPatternTextView = toolbarNotificationNoPatternTextView;
    this.toolbarNotificationPanel = toolbarNotificationPanel;
    this.toolbarNotificationPatternListView = toolbarNotificationPatternListView;
    this.toolbarNotificationPatternTitleTextView = toolbarNotificationPatternTitleTextView;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the layout root
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_ attributes from the XML are
   * not turned into LayoutParams. The caller attaches the returned root itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, the inflater would return parent instead of
    // the layout root, and bind needs the root ConstraintLayout. Parent is still passed so that
    // the root gets LayoutParams built for that parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws a
    // NullPointerException; with false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if bind throws for a missing view, the root stays
    // added to parent.
    return bind(root);
  }

  /**
   * Expects the root of an inflated activity_main tree. Lookups run in the order the fields are
   * declared, and the first missing id stops the sequence. A root that is not a ConstraintLayout
   * fails with a ClassCastException, but only once the first two lookups have passed.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step writes id before searching, so after any break id names exactly the view that
    // failed. Example: if the close-search image and the connection view are found but
    // nav_host_fragment_activity_main is not, the break at that check leaves id equal to
    // R.id.nav_host_fragment_activity_main, and the code after the block reports that id.
    missingId: {
      id = R.id.closeSearchImageView;
      // The result is assigned to a typed local, so a view that has this id but a different class
      // throws a ClassCastException here instead of breaking out to the missing-view message.
      ImageView closeSearchImageView = ViewBindings.findChildViewById(rootView, id);
      // A null here, like every later null check, exits the labeled block with id still holding
      // this view's id.
      if (closeSearchImageView == null) {
        break missingId;
      }

      id = R.id.connectionInProgressRelativeLayout;
      RelativeLayout connectionInProgressRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionInProgressRelativeLayout == null) {
        break missingId;
      }

      // The root itself fills container with no id lookup. This cast sits between lookups, so with
      // a wrong root type the error appears only after the first two views were found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.nav_host_fragment_activity_main;
      FragmentContainerView navHostFragmentActivityMain = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentActivityMain == null) {
        break missingId;
      }

      id = R.id.nav_view;
      Route66BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.networkLostRelativeLayout;
      RelativeLayout networkLostRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkLostRelativeLayout == null) {
        break missingId;
      }

      id = R.id.notificationAlertImageView;
      ImageView notificationAlertImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlertImageView == null) {
        break missingId;
      }

      id = R.id.notificationAlertNumberLayout;
      RelativeLayout notificationAlertNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlertNumberLayout == null) {
        break missingId;
      }

      id = R.id.notificationAlertNumberTextView;
      TextView notificationAlertNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlertNumberTextView == null) {
        break missingId;
      }

      id = R.id.notificationAutomatedSignalImageView;
      ImageView notificationAutomatedSignalImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationAutomatedSignalImageView == null) {
        break missingId;
      }

      id = R.id.notificationAutomatedSignalNumberLayout;
      RelativeLayout notificationAutomatedSignalNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationAutomatedSignalNumberLayout == null) {
        break missingId;
      }

      id = R.id.notificationAutomatedSignalNumberTextView;
      TextView notificationAutomatedSignalNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationAutomatedSignalNumberTextView == null) {
        break missingId;
      }

      id = R.id.notificationPatternImageView;
      ImageView notificationPatternImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationPatternImageView == null) {
        break missingId;
      }

      id = R.id.notificationPatternNumberLayout;
      RelativeLayout notificationPatternNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationPatternNumberLayout == null) {
        break missingId;
      }

      id = R.id.notificationPatternNumberTextView;
      TextView notificationPatternNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationPatternNumberTextView == null) {
        break missingId;
      }

      id = R.id.route66ProgressBar;
      LinearLayout route66ProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (route66ProgressBar == null) {
        break missingId;
      }

      id = R.id.route66ProgressBarComponent;
      ProgressBar route66ProgressBarComponent = ViewBindings.findChildViewById(rootView, id);
      if (route66ProgressBarComponent == null) {
        break missingId;
      }

      id = R.id.searchCrossEditText;
      EditText searchCrossEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchCrossEditText == null) {
        break missingId;
      }

      id = R.id.searchImageView;
      ImageView searchImageView = ViewBindings.findChildViewById(rootView, id);
      if (searchImageView == null) {
        break missingId;
      }

      id = R.id.searchRelativeLayout;
      RelativeLayout searchRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchRelativeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAlertListView;
      ListView toolbarNotificationAlertListView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertListView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAlertTitleTextView;
      TextView toolbarNotificationAlertTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAlertTitleTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAutomatedSignalListView;
      ListView toolbarNotificationAutomatedSignalListView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalListView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationAutomatedSignalTitleTextView;
      TextView toolbarNotificationAutomatedSignalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationAutomatedSignalTitleTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationNoAlertTextView;
      TextView toolbarNotificationNoAlertTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationNoAlertTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationNoAutomatedSignalTextView;
      TextView toolbarNotificationNoAutomatedSignalTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationNoAutomatedSignalTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationNoPatternTextView;
      TextView toolbarNotificationNoPatternTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationNoPatternTextView == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPanel;
      LinearLayout toolbarNotificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPanel == null) {
        break missingId;
      }

      id = R.id.toolbarNotificationPatternListView;
      ListView toolbarNotificationPatternListView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternListView == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means every required view was found.
      id = R.id.toolbarNotificationPatternTitleTextView;
      TextView toolbarNotificationPatternTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificationPatternTitleTextView == null) {
        break missingId;
      }

      // Every local is non-null at this point. rootView is cast again for the first argument, so
      // the root and container receive the same object.
      return new ActivityMainBinding((ConstraintLayout) rootView, closeSearchImageView,
          connectionInProgressRelativeLayout, container, navHostFragmentActivityMain, navView,
          networkLostRelativeLayout, notificationAlertImageView, notificationAlertNumberLayout,
          notificationAlertNumberTextView, notificationAutomatedSignalImageView,
          notificationAutomatedSignalNumberLayout, notificationAutomatedSignalNumberTextView,
          notificationPatternImageView, notificationPatternNumberLayout,
          notificationPatternNumberTextView, route66ProgressBar, route66ProgressBarComponent,
          searchCrossEditText, searchImageView, searchRelativeLayout, toolbar,
          toolbarNotificationAlertListView, toolbarNotificationAlertTitleTextView,
          toolbarNotificationAutomatedSignalListView, toolbarNotificationAutomatedSignalTitleTextView,
          toolbarNotificationNoAlertTextView, toolbarNotificationNoAutomatedSignalTextView,
          toolbarNotificationNoPatternTextView, toolbarNotificationPanel,
          toolbarNotificationPatternListView, toolbarNotificationPatternTitleTextView);
    }
    // Only reached through a break. getResourceName turns the numeric id into a name of the form
    // package:type/entry, so the message shows the layout id rather than a number. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception. bind never returns null, so callers either get a complete binding or
    // this error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
