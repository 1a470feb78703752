/*
 * Typed wrapper for the shutdown screen's FrameLayout root. There are no child views to resolve,
 * so bind only checks and casts the given view, and both inflate overloads end there.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrelor.R;

/**
 * Binding of R.layout.fragment_shutdown. The layout has no views with ids, so only the root is
 * held.
 */
public final class FragmentShutdownBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FragmentShutdownBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShutdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShutdownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached: parent only lends layout params unless attachToParent asks for
        // addView.
        View root = inflater.inflate(R.layout.fragment_shutdown, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShutdownBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check is what keeps a binding from holding a null
        // root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FragmentShutdownBinding((FrameLayout) rootView);
    }
}
