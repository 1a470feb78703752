/*
 * Gives typed access to the splash screen's root RelativeLayout, its loading and version texts and
 * its logo image. Both inflate overloads end in bind, which resolves the three children in a fixed
 * order and throws, naming the first absent id, rather than return a partial binding.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * Holds direct references to the views of R.layout.fragment_splash, resolved once in bind. Every
 * public field is non-null once an instance exists, because bind throws rather than building a
 * binding with a view missing.
 */
public final class FragmentSplashBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView splashLoadingTextView;

    @NonNull
    public final ImageView splashLogo;

    @NonNull
    public final TextView splashVersionTextView;

    private FragmentSplashBinding(@NonNull RelativeLayout rootView, @NonNull TextView splashLoadingTextView,
                                  @NonNull ImageView splashLogo, @NonNull TextView splashVersionTextView) {
        this.rootView = rootView;
        this.splashLoadingTextView = splashLoadingTextView;
        this.splashLogo = splashLogo;
        this.splashVersionTextView = splashVersionTextView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated detached and takes only layout params from parent; it is
        // attached through addView when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSplashBinding bind(@NonNull View rootView) {
        // Breaking out of the labeled block reports the id of the first missing view.
        int id;
        missingId: {
            // id tracks the lookup in progress, so after a break the error names exactly the view
            // not found, for example R.id.splashVersionTextView when only the last lookup fails.
            id = R.id.splashLoadingTextView;
            TextView splashLoadingTextView = ViewBindings.findChildViewById(rootView, id);
            if (splashLoadingTextView == null) {
                break missingId;
            }

            // The layout id is splash_logo while the field is splashLogo, so renaming the id in
            // the layout means changing this line, not the field.
            id = R.id.splash_logo;
            ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
            if (splashLogo == null) {
                break missingId;
            }

            id = R.id.splashVersionTextView;
            TextView splashVersionTextView = ViewBindings.findChildViewById(rootView, id);
            if (splashVersionTextView == null) {
                break missingId;
            }

            // Reached only when all three lookups succeeded; the cast needs the layout root to be
            // a RelativeLayout.
            return new FragmentSplashBinding((RelativeLayout) rootView, splashLoadingTextView, splashLogo,
                    splashVersionTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
