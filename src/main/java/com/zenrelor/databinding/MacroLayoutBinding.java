/*
 * Gives typed access to the views of the macro_layout tree, whose root is a LinearLayout. The two
 * inflate methods build that tree and hand its root to bind, and bind can also be called on a tree
 * that already exists. bind looks up 28 child views one by one in field order, casts the root
 * itself into the macroLinearLayout slot among them, and throws at the first lookup that returns
 * null. Only when every lookup has succeeded does it pass the root and all 29 views to the private
 * constructor, which stores them in final fields.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class MacroLayoutBinding implements ViewBinding {
    /**
     * Same object as macroLinearLayout; getRoot returns it typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The 29 public fields are final and set only by the constructor, which bind calls after
     * checking each looked-up view against null.
     */
    @NonNull
    public final LinearLayout macroActualValueLinearLayout;

    @NonNull
    public final TextView macroActualValueTextView;

    @NonNull
    public final ImageView macroCollapseImageView;

    @NonNull
    public final ImageView macroCountryFlagImage;

    @NonNull
    public final TextView macroDescriptionTextView;

    @NonNull
    public final LinearLayout macroDetailsLinearLayout;

    @NonNull
    public final LinearLayout macroExpandCollapseDetails;

    @NonNull
    public final ImageView macroExpandImageView;

    @NonNull
    public final LinearLayout macroForecastValueLinearLayout;

    @NonNull
    public final TextView macroForecastValueTextView;

    /**
     * Declared as plain View, so bind accepts any view class carrying this id.
     */
    @NonNull
    public final View macroImportanceLine;

    @NonNull
    public final LinearLayout macroItemLinearLayout;

    /**
     * Unlike the other public fields, this one is not looked up: bind stores the root here, so it
     * is the same object getRoot returns.
     */
    @NonNull
    public final LinearLayout macroLinearLayout;

    @NonNull
    public final TextView macroNameTextView;

    @NonNull
    public final LinearLayout macroNextMacroNewsTitle;

    @NonNull
    public final ImageView macroNotificationImageView;

    @NonNull
    public final NumberPicker macroNotificationMinutes;

    @NonNull
    public final ImageView macroOpenGraphImageView;

    @NonNull
    public final LinearLayout macroOpenGraphLinearLayout;

    @NonNull
    public final LinearLayout macroPastMacroNewsTitle;

    @NonNull
    public final LinearLayout macroPrevValueLinearLayout;

    @NonNull
    public final TextView macroPrevValueTextView;

    @NonNull
    public final TextView macroTimeTextView;

    @NonNull
    public final LinearLayout signalClosedAfterMacroLinearLayout;

    @NonNull
    public final SeekBar signalClosedAfterMacroSeekBar;

    @NonNull
    public final TextView signalClosedAfterMacroTextView;

    @NonNull
    public final LinearLayout signalClosedBeforeMacroLinearLayout;

    @NonNull
    public final SeekBar signalClosedBeforeMacroSeekBar;

    @NonNull
    public final TextView signalClosedBeforeMacroTextView;

    /**
     * Takes the root first and then the 29 views in field order. The argument order must match the
     * call at the end of bind, because many neighbouring parameters share a type, so a swap would
     * still compile but put a view in the wrong field.
     */
    private MacroLayoutBinding(@NonNull LinearLayout rootView,
                               @NonNull LinearLayout macroActualValueLinearLayout,
                               @NonNull TextView macroActualValueTextView,
                               @NonNull ImageView macroCollapseImageView,
                               @NonNull ImageView macroCountryFlagImage,
                               @NonNull TextView macroDescriptionTextView,
                               @NonNull LinearLayout macroDetailsLinearLayout,
                               @NonNull LinearLayout macroExpandCollapseDetails,
                               @NonNull ImageView macroExpandImageView,
                               @NonNull LinearLayout macroForecastValueLinearLayout,
                               @NonNull TextView macroForecastValueTextView,
                               @NonNull View macroImportanceLine,
                               @NonNull LinearLayout macroItemLinearLayout,
                               @NonNull LinearLayout macroLinearLayout,
                               @NonNull TextView macroNameTextView,
                               @NonNull LinearLayout macroNextMacroNewsTitle,
                               @NonNull ImageView macroNotificationImageView,
                               @NonNull NumberPicker macroNotificationMinutes,
                               @NonNull ImageView macroOpenGraphImageView,
                               @NonNull LinearLayout macroOpenGraphLinearLayout,
                               @NonNull LinearLayout macroPastMacroNewsTitle,
                               @NonNull LinearLayout macroPrevValueLinearLayout,
                               @NonNull TextView macroPrevValueTextView,
                               @NonNull TextView macroTimeTextView,
                               @NonNull LinearLayout signalClosedAfterMacroLinearLayout,
                               @NonNull SeekBar signalClosedAfterMacroSeekBar,
                               @NonNull TextView signalClosedAfterMacroTextView,
                               @NonNull LinearLayout signalClosedBeforeMacroLinearLayout,
                               @NonNull SeekBar signalClosedBeforeMacroSeekBar,
                               @NonNull TextView signalClosedBeforeMacroTextView) {
        // Assignments copy references only; the views stay part of the tree under rootView.
        this.rootView = rootView;
        this.macroActualValueLinearLayout = macroActualValueLinearLayout;
        this.macroActualValueTextView = macroActualValueTextView;
        this.macroCollapseImageView = macroCollapseImageView;
        this.macroCountryFlagImage = macroCountryFlagImage;
        this.macroDescriptionTextView = macroDescriptionTextView;
        this.macroDetailsLinearLayout = macroDetailsLinearLayout;
        this.macroExpandCollapseDetails = macroExpandCollapseDetails;
        this.macroExpandImageView = macroExpandImageView;
        this.macroForecastValueLinearLayout = macroForecastValueLinearLayout;
        this.macroForecastValueTextView = macroForecastValueTextView;
        this.macroImportanceLine = macroImportanceLine;
        this.macroItemLinearLayout = macroItemLinearLayout;
        this.macroLinearLayout = macroLinearLayout;
        this.macroNameTextView = macroNameTextView;
        this.macroNextMacroNewsTitle = macroNextMacroNewsTitle;
        this.macroNotificationImageView = macroNotificationImageView;
        this.macroNotificationMinutes = macroNotificationMinutes;
        this.macroOpenGraphImageView = macroOpenGraphImageView;
        this.macroOpenGraphLinearLayout = macroOpenGraphLinearLayout;
        this.macroPastMacroNewsTitle = macroPastMacroNewsTitle;
        this.macroPrevValueLinearLayout = macroPrevValueLinearLayout;
        this.macroPrevValueTextView = macroPrevValueTextView;
        this.macroTimeTextView = macroTimeTextView;
        this.signalClosedAfterMacroLinearLayout = signalClosedAfterMacroLinearLayout;
        this.signalClosedAfterMacroSeekBar = signalClosedAfterMacroSeekBar;
        this.signalClosedAfterMacroTextView = signalClosedAfterMacroTextView;
        this.signalClosedBeforeMacroLinearLayout = signalClosedBeforeMacroLinearLayout;
        this.signalClosedBeforeMacroSeekBar = signalClosedBeforeMacroSeekBar;
        this.signalClosedBeforeMacroTextView = signalClosedBeforeMacroTextView;
    }

    /**
     * Returns the LinearLayout root that bind received, the view a caller adds to or finds in a
     * hierarchy.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating without a parent; the result is attached nowhere and has no
     * parent-derived layout params.
     */
    @NonNull
    public static MacroLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MacroLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached; a non-null parent here only serves to give the
        // root matching layout params.
        View root = inflater.inflate(R.layout.macro_layout, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind may still throw after the step above has already added the root to parent.
        return bind(root);
    }

    @NonNull
    public static MacroLayoutBinding bind(@NonNull View rootView) {
        // Breaking out of the labeled block reports the id of the first missing view.
        int id;
        // If the layout lacks macroNotificationMinutes, the fifteen lookups before it and the root
        // cast all pass. id is then set to R.id.macroNotificationMinutes, its lookup returns null,
        // and the break leaves the block with that id, so none of the twelve later lookups run.
        missingId: {
            id = R.id.macroActualValueLinearLayout;
            // findChildViewById returns a generic type that is checked on assignment, so a view
            // found under this id but of a class other than LinearLayout throws ClassCastException
            // rather than reaching the null check.
            LinearLayout macroActualValueLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroActualValueLinearLayout == null) {
                break missingId;
            }

            id = R.id.macroActualValueTextView;
            TextView macroActualValueTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroActualValueTextView == null) {
                break missingId;
            }

            id = R.id.macroCollapseImageView;
            ImageView macroCollapseImageView = ViewBindings.findChildViewById(rootView, id);
            if (macroCollapseImageView == null) {
                break missingId;
            }

            id = R.id.macroCountryFlagImage;
            ImageView macroCountryFlagImage = ViewBindings.findChildViewById(rootView, id);
            if (macroCountryFlagImage == null) {
                break missingId;
            }

            id = R.id.macroDescriptionTextView;
            TextView macroDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.macroDetailsLinearLayout;
            LinearLayout macroDetailsLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroDetailsLinearLayout == null) {
                break missingId;
            }

            id = R.id.macroExpandCollapseDetails;
            LinearLayout macroExpandCollapseDetails = ViewBindings.findChildViewById(rootView, id);
            if (macroExpandCollapseDetails == null) {
                break missingId;
            }

            id = R.id.macroExpandImageView;
            ImageView macroExpandImageView = ViewBindings.findChildViewById(rootView, id);
            if (macroExpandImageView == null) {
                break missingId;
            }

            id = R.id.macroForecastValueLinearLayout;
            LinearLayout macroForecastValueLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroForecastValueLinearLayout == null) {
                break missingId;
            }

            id = R.id.macroForecastValueTextView;
            TextView macroForecastValueTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroForecastValueTextView == null) {
                break missingId;
            }

            id = R.id.macroImportanceLine;
            // Typed as View, so this lookup fails only when no view carries the id, never because
            // of the view's class.
            View macroImportanceLine = ViewBindings.findChildViewById(rootView, id);
            if (macroImportanceLine == null) {
                break missingId;
            }

            id = R.id.macroItemLinearLayout;
            LinearLayout macroItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroItemLinearLayout == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so there is no null check and id is not
            // updated. A root that is not a LinearLayout throws ClassCastException here, after
            // twelve lookups have already succeeded.
            LinearLayout macroLinearLayout = (LinearLayout) rootView;

            id = R.id.macroNameTextView;
            TextView macroNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroNameTextView == null) {
                break missingId;
            }

            id = R.id.macroNextMacroNewsTitle;
            LinearLayout macroNextMacroNewsTitle = ViewBindings.findChildViewById(rootView, id);
            if (macroNextMacroNewsTitle == null) {
                break missingId;
            }

            id = R.id.macroNotificationImageView;
            ImageView macroNotificationImageView = ViewBindings.findChildViewById(rootView, id);
            if (macroNotificationImageView == null) {
                break missingId;
            }

            id = R.id.macroNotificationMinutes;
            // NumberPicker and the two SeekBar fields are the only widgets here whose value a user
            // can change; bind only finds them and sets no value or listener.
            NumberPicker macroNotificationMinutes = ViewBindings.findChildViewById(rootView, id);
            if (macroNotificationMinutes == null) {
                break missingId;
            }

            id = R.id.macroOpenGraphImageView;
            ImageView macroOpenGraphImageView = ViewBindings.findChildViewById(rootView, id);
            if (macroOpenGraphImageView == null) {
                break missingId;
            }

            id = R.id.macroOpenGraphLinearLayout;
            LinearLayout macroOpenGraphLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroOpenGraphLinearLayout == null) {
                break missingId;
            }

            id = R.id.macroPastMacroNewsTitle;
            LinearLayout macroPastMacroNewsTitle = ViewBindings.findChildViewById(rootView, id);
            if (macroPastMacroNewsTitle == null) {
                break missingId;
            }

            id = R.id.macroPrevValueLinearLayout;
            LinearLayout macroPrevValueLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (macroPrevValueLinearLayout == null) {
                break missingId;
            }

            id = R.id.macroPrevValueTextView;
            TextView macroPrevValueTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroPrevValueTextView == null) {
                break missingId;
            }

            id = R.id.macroTimeTextView;
            TextView macroTimeTextView = ViewBindings.findChildViewById(rootView, id);
            if (macroTimeTextView == null) {
                break missingId;
            }

            // The last six lookups cover two groups of LinearLayout, SeekBar and TextView; their
            // order only decides which id is reported when more than one of them is missing.
            id = R.id.signalClosedAfterMacroLinearLayout;
            LinearLayout signalClosedAfterMacroLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedAfterMacroLinearLayout == null) {
                break missingId;
            }

            id = R.id.signalClosedAfterMacroSeekBar;
            SeekBar signalClosedAfterMacroSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedAfterMacroSeekBar == null) {
                break missingId;
            }

            id = R.id.signalClosedAfterMacroTextView;
            TextView signalClosedAfterMacroTextView = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedAfterMacroTextView == null) {
                break missingId;
            }

            id = R.id.signalClosedBeforeMacroLinearLayout;
            LinearLayout signalClosedBeforeMacroLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedBeforeMacroLinearLayout == null) {
                break missingId;
            }

            id = R.id.signalClosedBeforeMacroSeekBar;
            SeekBar signalClosedBeforeMacroSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedBeforeMacroSeekBar == null) {
                break missingId;
            }

            id = R.id.signalClosedBeforeMacroTextView;
            TextView signalClosedBeforeMacroTextView = ViewBindings.findChildViewById(rootView, id);
            if (signalClosedBeforeMacroTextView == null) {
                break missingId;
            }

            // Reached only when all 28 lookups returned views. The root is cast to LinearLayout
            // again here and is the same object already held in macroLinearLayout.
            return new MacroLayoutBinding((LinearLayout) rootView, macroActualValueLinearLayout,
                    macroActualValueTextView, macroCollapseImageView, macroCountryFlagImage,
                    macroDescriptionTextView, macroDetailsLinearLayout, macroExpandCollapseDetails,
                    macroExpandImageView, macroForecastValueLinearLayout,
                    macroForecastValueTextView, macroImportanceLine, macroItemLinearLayout,
                    macroLinearLayout, macroNameTextView, macroNextMacroNewsTitle,
                    macroNotificationImageView, macroNotificationMinutes, macroOpenGraphImageView,
                    macroOpenGraphLinearLayout, macroPastMacroNewsTitle,
                    macroPrevValueLinearLayout, macroPrevValueTextView, macroTimeTextView,
                    signalClosedAfterMacroLinearLayout, signalClosedAfterMacroSeekBar,
                    signalClosedAfterMacroTextView, signalClosedBeforeMacroLinearLayout,
                    signalClosedBeforeMacroSeekBar, signalClosedBeforeMacroTextView);
        }
        // getResourceName returns the full name, for example "com.zenrelor:id/macroTimeTextView",
        // so the message names the exact view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view never yields a partial binding; the method either returns all 29 views or
        // throws.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
