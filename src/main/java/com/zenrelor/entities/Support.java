/*
 * Holds one Value; the constructor takes a primitive double, so a null Double argument throws.
 */
package com.zenrelor.entities;

public class Support {
    public Double Value = 0d;
    public Support(double value) {
        this.Value = value;
    }
}
