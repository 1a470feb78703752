// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.animation;

/** No animation in the stand-in: the phase is always 1. */
public class ChartAnimator {
    public float getPhaseY() { return 1f; }
}
