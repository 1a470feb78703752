/*
 * Holds typed references to the views of the fragment_welcome layout so callers can reach them
 * without their own lookups. Callers get an instance through one of the inflate methods, which
 * inflate the layout and hand its root to bind, or they call bind directly on a view tree that
 * already exists. bind looks up nine child views by id in a fixed order and fails on the first one
 * that is absent. Only after that does it build the object through the private constructor, so
 * every public field is set once and never reassigned, and the root must be a FrameLayout because
 * bind casts it to one.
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

public final class FragmentWelcomeBinding implements ViewBinding {
    /**
     * The root of the view tree, returned by getRoot; every public field references a view found
     * below it.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field is final and assigned only from a lookup that bind has already checked
     * against null.
     */
    @NonNull
    public final ImageView featuresLogoutImageView;

    @NonNull
    public final LinearLayout featuresLogoutLinearLayout;

    @NonNull
    public final TextView featuresLogoutTextView;

    @NonNull
    public final Button gotoFeaturesButton;

    @NonNull
    public final TextView welcomMessageBottomTextView;

    @NonNull
    public final TextView welcomeMessageCentralTextView;

    @NonNull
    public final TextView welcomeMessageTextView1;

    @NonNull
    public final TextView welcomeMessageTextView2;

    @NonNull
    public final TextView welcomeUserNameTextView;

    /**
     * Stores its arguments unchecked; bind has already made sure none is null before calling it.
     */
    private FragmentWelcomeBinding(@NonNull FrameLayout rootView, @NonNull ImageView featuresLogoutImageView,
                                   @NonNull LinearLayout featuresLogoutLinearLayout,
                                   @NonNull TextView featuresLogoutTextView,
                                   @NonNull Button gotoFeaturesButton,
                                   @NonNull TextView welcomMessageBottomTextView,
                                   @NonNull TextView welcomeMessageCentralTextView,
                                   @NonNull TextView welcomeMessageTextView1,
                                   @NonNull TextView welcomeMessageTextView2,
                                   @NonNull TextView welcomeUserNameTextView) {
        this.rootView = rootView;
        this.featuresLogoutImageView = featuresLogoutImageView;
        this.featuresLogoutLinearLayout = featuresLogoutLinearLayout;
        this.featuresLogoutTextView = featuresLogoutTextView;
        this.gotoFeaturesButton = gotoFeaturesButton;
        this.welcomMessageBottomTextView = welcomMessageBottomTextView;
        this.welcomeMessageCentralTextView = welcomeMessageCentralTextView;
        this.welcomeMessageTextView1 = welcomeMessageTextView1;
        this.welcomeMessageTextView2 = welcomeMessageTextView2;
        this.welcomeUserNameTextView = welcomeUserNameTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from one and the caller must add
     * it to a hierarchy itself.
     */
    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false is always passed here and attaching is done by hand below; a non-null parent still
        // lets the inflater give the root matching layout params.
        View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
        // attachToParent true needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional addView, so when it throws, the root has already been added
        // to parent.
        return bind(root);
    }

    @NonNull
    public static FragmentWelcomeBinding bind(@NonNull View rootView) {
        // Breaking out of the labeled block reports the id of the first missing view.
        int id;
        // id always holds the id of the lookup being tried, so after a break it names the first
        // view that was not found. For example, if both welcomeMessageTextView1 and
        // welcomeUserNameTextView are absent, only welcomeMessageTextView1 is reported, since the
        // break at its check skips the rest.
        missingId: {
            id = R.id.featuresLogoutImageView;
            ImageView featuresLogoutImageView = ViewBindings.findChildViewById(rootView, id);
            if (featuresLogoutImageView == null) {
                break missingId;
            }

            id = R.id.featuresLogoutLinearLayout;
            LinearLayout featuresLogoutLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (featuresLogoutLinearLayout == null) {
                break missingId;
            }

            id = R.id.featuresLogoutTextView;
            TextView featuresLogoutTextView = ViewBindings.findChildViewById(rootView, id);
            if (featuresLogoutTextView == null) {
                break missingId;
            }

            id = R.id.gotoFeaturesButton;
            Button gotoFeaturesButton = ViewBindings.findChildViewById(rootView, id);
            if (gotoFeaturesButton == null) {
                break missingId;
            }

            id = R.id.welcomMessageBottomTextView;
            TextView welcomMessageBottomTextView = ViewBindings.findChildViewById(rootView, id);
            if (welcomMessageBottomTextView == null) {
                break missingId;
            }

            id = R.id.welcomeMessageCentralTextView;
            TextView welcomeMessageCentralTextView = ViewBindings.findChildViewById(rootView, id);
            if (welcomeMessageCentralTextView == null) {
                break missingId;
            }

            id = R.id.welcomeMessageTextView1;
            TextView welcomeMessageTextView1 = ViewBindings.findChildViewById(rootView, id);
            if (welcomeMessageTextView1 == null) {
                break missingId;
            }

            id = R.id.welcomeMessageTextView2;
            TextView welcomeMessageTextView2 = ViewBindings.findChildViewById(rootView, id);
            if (welcomeMessageTextView2 == null) {
                break missingId;
            }

            id = R.id.welcomeUserNameTextView;
            TextView welcomeUserNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (welcomeUserNameTextView == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned a view. The cast to FrameLayout comes
            // last, so a root of another type with all children present fails with
            // ClassCastException rather than the missing-view message.
            return new FragmentWelcomeBinding((FrameLayout) rootView, featuresLogoutImageView,
                    featuresLogoutLinearLayout, featuresLogoutTextView, gotoFeaturesButton,
                    welcomMessageBottomTextView, welcomeMessageCentralTextView,
                    welcomeMessageTextView1, welcomeMessageTextView2, welcomeUserNameTextView);
        }
        // getResourceName returns the full name, for example "com.zenrelor:id/gotoFeaturesButton",
        // so the message names the exact view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
