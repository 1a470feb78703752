/*
 * Wraps R.layout.undo_popup, a LinearLayout root holding a TextView and a Button. inflate builds
 * the tree and passes it to bind. bind looks up text and then undo, and throws a
 * NullPointerException naming whichever is absent first.
 */
package com.zenrelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrelor.R;

public final class UndoPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  @NonNull
  public final Button undo;

  private UndoPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView text,
      @NonNull Button undo) {
    this.rootView = rootView;
    this.text = text;
    this.undo = undo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UndoPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UndoPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the popup's own root comes back. A true attachToParent then
    // calls addView on the parent, which must not be null.
    View root = inflater.inflate(R.layout.undo_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UndoPopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // If text was found but undo is missing, id is left as R.id.undo, so the exception names
      // undo.
      id = R.id.undo;
      Button undo = ViewBindings.findChildViewById(rootView, id);
      if (undo == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root of another class throws ClassCastException
      // here.
      return new UndoPopupBinding((LinearLayout) rootView, text, undo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
