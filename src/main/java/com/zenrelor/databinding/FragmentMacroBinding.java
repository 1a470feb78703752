/*
 * Holds typed references to the views of the fragment_macro layout, so callers reach them as
 * fields instead of looking each one up by id. Both inflate overloads build the tree from
 * R.layout.fragment_macro and hand its root to bind. bind finds each required child by id in a
 * fixed order and stops at the first one that is absent. It then either returns a binding wrapped
 * around the RelativeLayout root or throws, naming the missing id. Every field is final and set
 * once in the private constructor, so a binding refers to the same view objects for its whole
 * life.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Instances come only from bind, since the constructor is private; getRoot hands back the very
 * view that bind received.
 */
public final class FragmentMacroBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, not as a public field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout closeMacroLinearLayout;

  @NonNull
  public final ImageView gotoNextDayImageView;

  @NonNull
  public final LinearLayout gotoNextDayLinearLayout;

  @NonNull
  public final ImageView gotoPreviousDayImageView;

  @NonNull
  public final LinearLayout gotoPreviousDayLinearLayout;

  /**
   * Held as a plain View, so bind only checks that some view carries this id, and callers must
   * cast it to use subclass methods.
   */
  @NonNull
  public final View leftCellMacroTitleView;

  @NonNull
  public final TextView macroDayTextView;

  @NonNull
  public final LinearLayout macroFragmentContainerLinearLayout;

  /**
   * Looked up by the id macro_graph_fragment_container; the field name is that id written in camel
   * case.
   */
  @NonNull
  public final FrameLayout macroGraphFragmentContainer;

  @NonNull
  public final RelativeLayout macroGraphLayout;

  @NonNull
  public final ListView macroList;

  @NonNull
  public final LinearLayout macroTitleLinearLayout;

  private FragmentMacroBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout closeMacroLinearLayout, @NonNull ImageView gotoNextDayImageView,
      @NonNull LinearLayout gotoNextDayLinearLayout, @NonNull ImageView gotoPreviousDayImageView,
      @NonNull LinearLayout gotoPreviousDayLinearLayout, @NonNull View leftCellMacroTitleView,
      @NonNull TextView macroDayTextView, @NonNull LinearLayout macroFragmentContainerLinearLayout,
      @NonNull FrameLayout macroGraphFragmentContainer, @NonNull RelativeLayout macroGraphLayout,
      @NonNull ListView macroList, @NonNull LinearLayout macroTitleLinearLayout) {
    // Plain assignments with no checks, because bind has already made sure every argument is
    // non-null.
    this.rootView = rootView;
    this.closeMacroLinearLayout = closeMacroLinearLayout;
    this.gotoNextDayImageView = gotoNextDayImageView;
    this.gotoNextDayLinearLayout = gotoNextDayLinearLayout;
    this.gotoPreviousDayImageView = gotoPreviousDayImageView;
    this.gotoPreviousDayLinearLayout = gotoPreviousDayLinearLayout;
    this.leftCellMacroTitleView = leftCellMacroTitleView;
    this.macroDayTextView = macroDayTextView;
    this.macroFragmentContainerLinearLayout = macroFragmentContainerLinearLayout;
    this.macroGraphFragmentContainer = macroGraphFragmentContainer;
    this.macroGraphLayout = macroGraphLayout;
    this.macroList = macroList;
    this.macroTitleLinearLayout = macroTitleLinearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMacroBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the returned root gets no parent layout
    // params and the caller must add it to the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMacroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand afterwards, while parent is still
    // given so the root gets layout params built for it; when attachToParent is true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_macro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing the exception comes with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMacroBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is assigned before each lookup and left unchanged by break, so when several views are
    // absent only the earliest one in this order is reported.
    missingId: {
      id = R.id.closeMacroLinearLayout;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // its generic result is cast to LinearLayout on assignment, so a view of another class under
      // this id throws ClassCastException instead of breaking out.
      LinearLayout closeMacroLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeMacroLinearLayout == null) {
        break missingId;
      }

      id = R.id.gotoNextDayImageView;
      ImageView gotoNextDayImageView = ViewBindings.findChildViewById(rootView, id);
      if (gotoNextDayImageView == null) {
        break missingId;
      }

      id = R.id.gotoNextDayLinearLayout;
      LinearLayout gotoNextDayLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (gotoNextDayLinearLayout == null) {
        break missingId;
      }

      id = R.id.gotoPreviousDayImageView;
      ImageView gotoPreviousDayImageView = ViewBindings.findChildViewById(rootView, id);
      if (gotoPreviousDayImageView == null) {
        break missingId;
      }

      id = R.id.gotoPreviousDayLinearLayout;
      LinearLayout gotoPreviousDayLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (gotoPreviousDayLinearLayout == null) {
        break missingId;
      }

      id = R.id.leftCellMacroTitleView;
      View leftCellMacroTitleView = ViewBindings.findChildViewById(rootView, id);
      if (leftCellMacroTitleView == null) {
        break missingId;
      }

      id = R.id.macroDayTextView;
      TextView macroDayTextView = ViewBindings.findChildViewById(rootView, id);
      if (macroDayTextView == null) {
        break missingId;
      }

      id = R.id.macroFragmentContainerLinearLayout;
      LinearLayout macroFragmentContainerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroFragmentContainerLinearLayout == null) {
        break missingId;
      }

      id = R.id.macro_graph_fragment_container;
      FrameLayout macroGraphFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphFragmentContainer == null) {
        break missingId;
      }

      id = R.id.macroGraphLayout;
      RelativeLayout macroGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroGraphLayout == null) {
        break missingId;
      }

      id = R.id.macroList;
      ListView macroList = ViewBindings.findChildViewById(rootView, id);
      if (macroList == null) {
        break missingId;
      }

      id = R.id.macroTitleLinearLayout;
      LinearLayout macroTitleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (macroTitleLinearLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast of rootView comes last, so a root
      // that is not a RelativeLayout fails with ClassCastException only after every child was
      // found.
      return new FragmentMacroBinding((RelativeLayout) rootView, closeMacroLinearLayout,
          gotoNextDayImageView, gotoNextDayLinearLayout, gotoPreviousDayImageView,
          gotoPreviousDayLinearLayout, leftCellMacroTitleView, macroDayTextView,
          macroFragmentContainerLinearLayout, macroGraphFragmentContainer, macroGraphLayout,
          macroList, macroTitleLinearLayout);
    }
    // Turns the numeric id into its full resource name for the message; e.g. if macroDayTextView
    // is absent but the six views checked before it exist, id still holds R.id.macroDayTextView
    // and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
