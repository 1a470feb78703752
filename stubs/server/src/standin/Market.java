// Stand-in for the app's backend (a server that commands trading terminals; it is not rebuilt here).
// Market data of the stand-in: a deterministic walk of each symbol from its start price in data.json;
// candles, ticks and the figures derived from candles (supports, resistances, POC, alerts, patterns).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Market {
    static class Sym {
        String symbol, brokerSymbol; double start, pipSize, pipValue; int digits; long seed;
    }
    static class Candle {
        long t; double o, h, l, c; Candle(long t) { this.t = t; }
    }

    final long offsetSec;
    Market(long offsetSec) { this.offsetSec = offsetSec; }

    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L; z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL; return z ^ (z >>> 31);
    }
    static double hash(long seed, long i) { return (mix(seed * 0x9E3779B97F4A7C15L + i) >>> 11) / (double) (1L << 53) * 2 - 1; }
    static double noise(long seed, double x) {
        long i = (long) Math.floor(x); double f = x - i; f = f * f * (3 - 2 * f);
        return hash(seed, i) * (1 - f) + hash(seed, i + 1) * f;
    }
    static final long[] SCALES = {604800, 86400, 14400, 3600, 900, 300, 60, 10};
    static final double[] AMPS = {0.02, 0.006, 0.0025, 0.0012, 0.0005, 0.00025, 0.0001, 0.00003};

    /** Price (bid) of the symbol at epoch second t. */
    double price(Sym s, long t) {
        double v = 0;
        for (int k = 0; k < SCALES.length; k++) v += AMPS[k] * noise(s.seed + k, (double) t / SCALES[k]);
        return round(s, s.start * (1 + v));
    }
    static double round(Sym s, double p) { double m = Math.pow(10, s.digits); return Math.round(p * m) / m; }
    double spreadPips(Sym s, long t) { return Math.round((1.0 + 0.3 * (hash(s.seed + 99, t / 60) + 1)) * 10) / 10.0; }
    double ask(Sym s, long t) { return round(s, price(s, t) + spreadPips(s, t) * s.pipSize); }

    static long tfSeconds(String tf) {
        switch (tf) { case "1": return 60; case "5": return 300; case "15": return 900; case "60": return 3600; case "240": return 14400; case "D": return 86400; }
        return -1;
    }
    /** Start (epoch s, UTC) of the candle holding t; daily candles start at broker midnight. */
    long candleStart(long t, long tfs) { return Math.floorDiv(t + offsetSec, tfs) * tfs - offsetSec; }

    final java.util.Map<String, Candle> closed = new java.util.concurrent.ConcurrentHashMap<>();
    Candle candle(Sym s, long start, long tfs, long now) {
        String key = s.symbol + "|" + tfs + "|" + start;
        Candle k = closed.get(key);
        if (k != null) return k;
        Candle c = new Candle(start);
        long end = Math.min(start + tfs, now + 1), step = Math.max(60, tfs / 240);
        c.o = price(s, start); c.h = c.o; c.l = c.o;
        for (long t = start; t < end; t += step) { double p = price(s, t); c.h = Math.max(c.h, p); c.l = Math.min(c.l, p); c.c = p; }
        c.c = end > now ? price(s, now) : price(s, end - 1);
        c.h = Math.max(c.h, c.c); c.l = Math.min(c.l, c.c);
        if (start + tfs <= now && closed.size() < 500000) closed.put(key, c);
        return c;
    }
    /** count candles, newest first, skipping the startIndex newest (index 0 = the current one). */
    List<Candle> candlesBack(Sym s, long tfs, int startIndex, int count, long now) {
        List<Candle> r = new ArrayList<>();
        long cur = candleStart(now, tfs);
        for (int i = startIndex; i < startIndex + count; i++) r.add(candle(s, cur - i * tfs, tfs, now));
        return r;
    }
    /** Candles starting in [from, to], newest first. */
    List<Candle> candlesRange(Sym s, long tfs, long from, long to, long now, int max) {
        List<Candle> r = new ArrayList<>();
        long last = candleStart(Math.min(to, now), tfs);
        for (long t = last; t >= candleStart(from, tfs) && r.size() < max; t -= tfs) r.add(candle(s, t, tfs, now));
        return r;
    }

    // ---- derived figures -------------------------------------------------------------------------
    List<Candle> recent(Sym s, long tfs, long now, int n) { return candlesBack(s, tfs, 1, n, now); }

    double[] valueArea(Sym s, long tfs, long at) {  // VAL, POC, VAH of the 20 closes before 'at'
        double[] c = recent(s, tfs, at, 20).stream().mapToDouble(x -> x.c).sorted().toArray();
        return new double[]{c[4], round(s, (c[9] + c[10]) / 2), c[15]};
    }
    List<double[]> resistances(Sym s, long tfs, long now, boolean supports) {  // {level, age in candles}
        List<Candle> cs = recent(s, tfs, now, 60);
        List<double[]> r = new ArrayList<>();
        for (int i = 2; i < cs.size() - 2; i++) {
            Candle c = cs.get(i); boolean ok = true;
            for (int j = i - 2; j <= i + 2; j++) if (j != i && (supports ? cs.get(j).l < c.l : cs.get(j).h > c.h)) ok = false;
            if (ok) r.add(new double[]{supports ? c.l : c.h, i});
            if (r.size() == 4) break;
        }
        return r;
    }
    /** Alert names of the candle starting at t (R-ALERT), "" when none. */
    String alerts(Sym s, long tfs, long t, String positionType, long now) {
        List<Candle> prev = recent(s, tfs, t, 20);
        Candle c = candle(s, t, tfs, now);
        double mean = prev.stream().mapToDouble(x -> x.c).average().orElse(c.c);
        double sd = Math.sqrt(prev.stream().mapToDouble(x -> (x.c - mean) * (x.c - mean)).average().orElse(0));
        double hi = prev.stream().mapToDouble(x -> x.h).max().orElse(c.h), lo = prev.stream().mapToDouble(x -> x.l).min().orElse(c.l);
        List<String> a = new ArrayList<>();
        if (c.c > mean + 2 * sd || c.c < mean - 2 * sd) a.add("BOLLINGER");
        if ("SELL".equals(positionType) ? c.c < lo : c.c > hi) a.add("SUPERAMENTOLIMITE");
        double[] va = valueArea(s, tfs, t);
        if (c.l <= va[1] && c.h >= va[1]) a.add("TOCCATOPOC");
        return String.join("_", a);
    }
    boolean engulfing(Sym s, long tfs, long t, String positionType, long now) {
        Candle c = candle(s, t, tfs, now), p = candle(s, t - tfs, tfs, now);
        boolean up = c.c > c.o && p.c < p.o && c.c >= p.o && c.o <= p.c, down = c.c < c.o && p.c > p.o && c.c <= p.o && c.o >= p.c;
        return "SELL".equals(positionType) ? down : up;
    }
    /** Average candle range in pips over the last 14 candles of tf 60. */
    double atrPips(Sym s, long now) { return Math.round(recent(s, 3600, now, 14).stream().mapToDouble(x -> x.h - x.l).average().orElse(0) / s.pipSize * 10) / 10.0; }
    String suggestedTrend(Sym s, long now) { return price(s, now) >= price(s, now - 86400) ? "BUY" : "SELL"; }
    /** {max favourable pips, max adverse pips} of a position between two times. */
    double[] excursion(Sym s, String type, double open, long from, long to) {
        double best = 0, worst = 0; long step = Math.max(60, (to - from) / 500);
        for (long t = from; t <= to; t += step) {
            double d = ("SELL".equals(type) ? open - price(s, t) : price(s, t) - open) / s.pipSize;
            best = Math.max(best, d); worst = Math.min(worst, d);
        }
        return new double[]{best, -worst};
    }
    static String fmt(double d) { return java.math.BigDecimal.valueOf(Math.round(d * 100000) / 100000.0).stripTrailingZeros().toPlainString(); }
    static List<String> list(String... a) { return new ArrayList<>(Arrays.asList(a)); }
}
