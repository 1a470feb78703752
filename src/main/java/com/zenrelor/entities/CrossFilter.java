/*
 * Visibility toggle for one cross name, visible when created.
 */
package com.zenrelor.entities;

public class CrossFilter {
    public String Cross;
    public boolean IsVisible;

    public CrossFilter (String cross) {
        this.Cross = cross;
        this.IsVisible = true;
    }
}
