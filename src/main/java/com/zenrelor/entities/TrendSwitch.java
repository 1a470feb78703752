/*
 * A switch whose thumb and track come from the trend switch drawables, applied by every
 * constructor so that switches built in code and from XML look the same.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;

public class TrendSwitch extends SwitchMaterial {
    public TrendSwitch(Context context) {
        super(context);
        init();
    }

    public TrendSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrendSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Disables the Material theme tint, so the drawables below keep their own colours.
        setUseMaterialThemeColors(false);
        setThumbDrawable(getResources().getDrawable(R.drawable.trend_switch_thumb));
        setTrackDrawable(getResources().getDrawable(R.drawable.trend_switch_track));
    }
}
