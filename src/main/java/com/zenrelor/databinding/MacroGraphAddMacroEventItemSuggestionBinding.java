/*
 * Binds the macro_graph_add_macro_event_item_suggestion layout, whose root view is the only view
 * it exposes, both through getRoot and through its public field. Callers either inflate through
 * one of the two inflate methods or hand an existing view to bind, and both paths end in the
 * private constructor.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrelor.R;

public final class MacroGraphAddMacroEventItemSuggestionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView macroGraphAddMacroEventItemTextView;

    private MacroGraphAddMacroEventItemSuggestionBinding(@NonNull TextView rootView,
                                                         @NonNull TextView macroGraphAddMacroEventItemTextView) {
        this.rootView = rootView;
        this.macroGraphAddMacroEventItemTextView = macroGraphAddMacroEventItemTextView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MacroGraphAddMacroEventItemSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MacroGraphAddMacroEventItemSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater and adds the view by hand only when attachToParent is true,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.macro_graph_add_macro_event_item_suggestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MacroGraphAddMacroEventItemSuggestionBinding bind(@NonNull View rootView) {
        // Rejects null explicitly, since the @NonNull annotation alone does not stop a null
        // argument at run time.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The field and the root are one object, so changes through either reference affect the
        // same view; a root that is not a TextView throws ClassCastException here.
        TextView macroGraphAddMacroEventItemTextView = (TextView) rootView;

        return new MacroGraphAddMacroEventItemSuggestionBinding(
                (TextView) rootView, macroGraphAddMacroEventItemTextView);
    }
}
