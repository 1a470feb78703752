/*
 * Material bottom navigation bar whose getMaxItemCount returns 6, so menus with up to six items
 * are accepted rather than the default five.
 */
package com.zenrelor.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Route66BottomNavigationView extends BottomNavigationView
{
    public Route66BottomNavigationView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public int getMaxItemCount()
    {
        return 6;
    }
}
