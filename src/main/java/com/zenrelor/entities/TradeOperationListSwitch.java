/*
 * A switch that replaces its thumb and track with the app's own drawables, whichever constructor
 * builds it, including inflation from layout XML.
 */
package com.zenrelor.entities;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrelor.R;

public class TradeOperationListSwitch extends SwitchMaterial {
    public TradeOperationListSwitch(Context context) {
        super(context);
        init();
    }

    public TradeOperationListSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TradeOperationListSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Turning off Material theme colors clears the theme tints, so they don't recolour the
        // custom drawables set next.
        setUseMaterialThemeColors(false);
        setThumbDrawable(getResources().getDrawable(R.drawable.trade_operation_list_switch_thumb));
        setTrackDrawable(getResources().getDrawable(R.drawable.trade_operation_list_switch_track));
    }
}
