/*
 * Holds graph series in a MacroSeries list that starts empty and is filled by callers.
 */
package com.zenrelor.entities;

import java.util.ArrayList;
import java.util.List;

public class MacroGraph {
    public List<MacroGraphSeries> MacroSeries;

    public MacroGraph() {
        this.MacroSeries = new ArrayList<>();
    }

}
