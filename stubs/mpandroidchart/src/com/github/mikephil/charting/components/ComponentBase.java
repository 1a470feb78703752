// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.components;

/** Axes, legend and description are not drawn by the stand-in, so switching them off changes nothing. */
public abstract class ComponentBase {
    public void setEnabled(boolean enabled) { }
}
