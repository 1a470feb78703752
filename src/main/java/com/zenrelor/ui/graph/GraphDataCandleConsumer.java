/*
 * Forwards each candle it receives to GraphFragment.processGraphCandle together with a label and
 * three lists fixed at construction. This lets a fragment method with extra arguments serve as a
 * one-argument Consumer.
 */
package com.zenrelor.ui.graph;

import com.zenrelor.entities.TradeGraphCandle;

import java.util.List;
import java.util.function.Consumer;

public final class GraphDataCandleConsumer implements Consumer {
  public final GraphFragment fragment;

  public final String label;

  public final List firstList;

  public final List secondList;

  public final List thirdList;

  public GraphDataCandleConsumer(GraphFragment fragment, String label, List firstList, List secondList, List thirdList) {  
    this.fragment = fragment;
    this.label = label;
    this.firstList = firstList;
    this.secondList = secondList;
    this.thirdList = thirdList;
  }

  // Hands each candle to the fragment together with the captured label and lists
  public final void accept(Object param) {
    // The raw Consumer accepts any Object; anything other than a TradeGraphCandle fails here with
    // ClassCastException.
    fragment.processGraphCandle(label, firstList, secondList, thirdList, (TradeGraphCandle)param);
  }
}
