/*
 * Gives typed access to the offline screen's root RelativeLayout, its button row, the close button
 * and the reason text. Both inflate overloads end in bind, which looks up each child id in a fixed
 * order and either builds the instance or throws, naming the first id it could not find.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

/**
 * Holds direct references to the views of R.layout.fragment_offline, resolved once in bind. Every
 * public field is non-null once an instance exists, because bind throws rather than building a
 * binding with a view missing.
 */
public final class FragmentOfflineBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout ButtonLayout;

    @NonNull
    public final Button CloseAppButton;

    @NonNull
    public final TextView OfflineReasonTextView;

    private FragmentOfflineBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout ButtonLayout,
                                   @NonNull Button CloseAppButton, @NonNull TextView OfflineReasonTextView) {
        this.rootView = rootView;
        this.ButtonLayout = ButtonLayout;
        this.CloseAppButton = CloseAppButton;
        this.OfflineReasonTextView = OfflineReasonTextView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from one and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOfflineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated detached, with parent supplying only layout params.
        // Attaching is done by addView below, so the same root then goes through bind either way.
        View root = inflater.inflate(R.layout.fragment_offline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOfflineBinding bind(@NonNull View rootView) {
        // Breaking out of the labeled block reports the id of the first missing view.
        int id;
        missingId: {
            // id is set before every lookup, so after a break it still holds the failing id. With
            // CloseAppButton absent, for example, the message names the resource of
            // R.id.CloseAppButton.
            id = R.id.ButtonLayout;
            LinearLayout ButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (ButtonLayout == null) {
                break missingId;
            }

            id = R.id.CloseAppButton;
            Button CloseAppButton = ViewBindings.findChildViewById(rootView, id);
            if (CloseAppButton == null) {
                break missingId;
            }

            id = R.id.OfflineReasonTextView;
            TextView OfflineReasonTextView = ViewBindings.findChildViewById(rootView, id);
            if (OfflineReasonTextView == null) {
                break missingId;
            }

            // The cast requires the layout root to be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new FragmentOfflineBinding((RelativeLayout) rootView, ButtonLayout, CloseAppButton,
                    OfflineReasonTextView);
        }
        // getResourceName turns the numeric id into its full resource name, so the exception text
        // is readable rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
