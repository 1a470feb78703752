// Stand-in for MPAndroidChart (not served here): written from the callers in this app, draws the data plainly.
package com.github.mikephil.charting.data;

/** A candle; its y is the middle of high and low. */
public class CandleEntry extends Entry {
    private float high;
    private float low;
    private float open;
    private float close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public CandleEntry(float x, float high, float low, float open, float close, Object data) {
        this(x, high, low, open, close);
        setData(data);
    }

    @Override
    public float getY() { return (high + low) / 2f; }

    public float getHigh() { return high; }

    public void setHigh(float high) { this.high = high; }

    public float getLow() { return low; }

    public void setLow(float low) { this.low = low; }

    public float getOpen() { return open; }

    public void setOpen(float open) { this.open = open; }

    public float getClose() { return close; }

    public void setClose(float close) { this.close = close; }
}
