/*
 * Holds a level Value with an Anzianita count and optional FailCount and SuccessCount counters.
 */
package com.zenrelor.entities;

public class Resistence {
    public Double Value = 0d;
    public Integer Anzianita = 0;
    public Integer FailCount;
    public Integer SuccessCount;

    /**
     * FailCount and SuccessCount stay null with this constructor.
     */
    public Resistence(Double value, Integer anzianita) {
        this.Value = value;
        this.Anzianita = anzianita;
    }

    public Resistence(Double value, Integer anzianita, Integer failCount, Integer successCount) {
        this.Value = value;
        this.Anzianita = anzianita;
        this.FailCount = failCount;
        this.SuccessCount = successCount;
    }
}
