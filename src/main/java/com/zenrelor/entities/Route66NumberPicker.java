/*
 * NumberPicker subclass whose three constructors, covering creation from code and from XML with or
 * without a default style, each end by calling init(), which has no statements.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class Route66NumberPicker extends NumberPicker {
    private int TextSize = 6;
    public Route66NumberPicker(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }
    public Route66NumberPicker(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }
    public Route66NumberPicker(Context ctx) {
        super(ctx);
        init();
    }
    private void init() {
        // Facoltativo: personalizzazioni iniziali
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Sets each direct EditText child to TextSize in sp, 6 by default; nested views and other
     * child types are left unchanged.
     */
    private void ApplyTextSize(){
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
            }
        }
    }
}
