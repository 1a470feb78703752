/*
 * Binds the message_layout view tree, whose root is a RelativeLayout, to typed fields for two
 * child TextViews and for the root itself. Callers use inflate to build the tree, or bind to wrap
 * one that already exists. bind looks up the two children by id, stops at the first one not found,
 * and only then casts the root and calls the private constructor.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class MessageLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView MessageStartDateTextView;

    @NonNull
    public final TextView MessageTextTextView;

    /**
     * Not a child view: bind assigns the root here, so this field and getRoot() return the same
     * RelativeLayout.
     */
    @NonNull
    public final RelativeLayout accountLinearLayout;

    private MessageLayoutBinding(@NonNull RelativeLayout rootView,
                                 @NonNull TextView MessageStartDateTextView,
                                 @NonNull TextView MessageTextTextView,
                                 @NonNull RelativeLayout accountLinearLayout) {
        this.rootView = rootView;
        this.MessageStartDateTextView = MessageStartDateTextView;
        this.MessageTextTextView = MessageTextTextView;
        this.accountLinearLayout = accountLinearLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.message_layout, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageLayoutBinding bind(@NonNull View rootView) {
        // Breaking out of the labeled block reports the id of the first missing view.
        int id;
        // With only two lookups, the reported id is MessageStartDateTextView's when both are
        // missing, because its check runs first.
        missingId: {
            id = R.id.MessageStartDateTextView;
            TextView MessageStartDateTextView = ViewBindings.findChildViewById(rootView, id);
            if (MessageStartDateTextView == null) {
                break missingId;
            }

            id = R.id.MessageTextTextView;
            TextView MessageTextTextView = ViewBindings.findChildViewById(rootView, id);
            if (MessageTextTextView == null) {
                break missingId;
            }

            // The root is cast without a null check or id update; a root that is not a
            // RelativeLayout throws ClassCastException here, after both lookups succeeded.
            RelativeLayout accountLinearLayout = (RelativeLayout) rootView;

            return new MessageLayoutBinding((RelativeLayout) rootView, MessageStartDateTextView,
                    MessageTextTextView, accountLinearLayout);
        }
        // getResourceName returns the full name, for example "com.zenrelor:id/MessageTextTextView".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
