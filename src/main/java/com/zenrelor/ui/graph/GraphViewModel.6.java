package com.zenrelor.ui.graph;
import com.zenrelor.entities.AutomatedSignalGeneric;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.PatternEngulfing;
import com.zenrelor.entities.PatternFractal;
import com.zenrelor.entities.PatternTestaSpalle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

// This file is an excerpt of the GraphViewModel class. It covers the part that attaches pattern
// and automated signal information to trade graph candles and starts loading the pattern history.
// Members used here but declared elsewhere in the class:
//   private Integer GetMaxEmaPeriod()
//   public boolean IsConnected(boolean forceCheck)
//   private void GetSymbolStatPatternHistory(String symbol, String positionType, String openCandleDateTimeFromString, String openCandleDateTimeToString, String timeframe, Integer retryCount, Integer errorRetryIndex)
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener
{
    /**
     * Returns a copy of TradeGraphCandlesToNotify with the patterns from the history string
     * attached as markers on the candles they refer to. Record types it does not recognise are
     * skipped.
     */
    private List<TradeGraphCandle> GetCandlesFilledWithPatternInfos(String symbolStatPatternHistoryString, String timeframe, String positionType)
    {
        // A new list holding the same candle objects, so the markers added below also land on the
        // candles in TradeGraphCandlesToNotify. Candles must be in ascending
        // StartCandleDateTimeUTC order, because "last before" and "first at or after" are taken by
        // list position.
        List<TradeGraphCandle> candles = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

        // An empty history returns the candles unchanged. A null string throws here.
        if (symbolStatPatternHistoryString.equals("") == false)
        {
            ZoneOffset zo = DateUtils.GetOffsetBetweenLocalAndUtc();

            // Records are separated by ";". String.split drops trailing empty strings, so a
            // trailing ";" adds no record.
            List<String> patternHistoryList = Arrays.stream(symbolStatPatternHistoryString.toString().split(";")).collect(Collectors.toList());
            for (String pattern : patternHistoryList)
            {
                // Within a record, field 0 after ":" is the open candle time and field 1 is a
                // comma list whose fourth entry is the pattern type. The fields from index 2
                // onward depend on that type.
                String patternType = pattern.split(":")[1].split(",")[3];
                TradeGraphCandle currentOpenCandle = null;
                if (patternType.equals("PATTERNFRACTAL"))
                {
                    // Fractal records carry the two fractal times and their open times in fields 2
                    // to 5.
                    String openFirstFractalDateTimeString = pattern.split(":")[2];
                    String openOpenFirstFractalDateTimeString = pattern.split(":")[3];
                    String openSecondFractalDateTimeString = pattern.split(":")[4];
                    String openOpenSecondFractalDateTimeString = pattern.split(":")[5];

                    Calendar cal = Calendar.getInstance();
                    // Fields are fixed-width yyyyMMddHHmm, read in the default time zone. Calendar
                    // months are zero-based, so "202403151030" gives year 2024, month index 2
                    // (March), day 15, 10:30:00.
                    cal.set(Integer.parseInt(openFirstFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openFirstFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(10, 12)), 0);
                    // Calendar.getInstance carries the current milliseconds and cal.set(y, M, d,
                    // H, m, s) leaves them alone. Without this reset the parsed time could be up
                    // to 999 ms late and miss a candle start it should equal.
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openFirstFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openOpenFirstFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openOpenFirstFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openSecondFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openSecondFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openSecondFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openOpenSecondFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openOpenSecondFractalDateTime = cal.getTime();

                    String openCandleDateTimeString = pattern.split(":")[0];

                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the open candle (last candle before the pattern time)
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    //get the first fractal candle
                    List<TradeGraphCandle> openFirstFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openFirstFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentFirstFractalBuyCandle = null;
                    if (openFirstFractalCandle.stream().count() > 0)
                    {
                        currentFirstFractalBuyCandle = openFirstFractalCandle.get(0);
                    }

                    //get the open first fractal candle
                    List<TradeGraphCandle> openOpenFirstFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openOpenFirstFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentOpenFirstFractalBuyCandle = null;
                    if (openOpenFirstFractalCandle.stream().count() > 0)
                    {
                        currentOpenFirstFractalBuyCandle = openOpenFirstFractalCandle.get(0);
                    }

                    //get the second fractal candle
                    List<TradeGraphCandle> openSecondFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openSecondFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentSecondFractalBuyCandle = null;
                    if (openSecondFractalCandle.stream().count() > 0)
                    {
                        currentSecondFractalBuyCandle = openSecondFractalCandle.get(0);
                    }

                    //get the open second fractal candle
                    List<TradeGraphCandle> openOpenSecondFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openOpenSecondFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentOpenSecondFractalBuyCandle = null;
                    if (openOpenSecondFractalCandle.stream().count() > 0)
                    {
                        currentOpenSecondFractalBuyCandle = openOpenSecondFractalCandle.get(0);
                    }

                    // Markers are added only when every point of the pattern falls within the
                    // loaded candles. Otherwise nothing is removed or added for this pattern.
                    if (currentOpenCandle != null
                            && currentFirstFractalBuyCandle != null
                            && currentOpenFirstFractalBuyCandle != null
                            && currentSecondFractalBuyCandle != null
                            && currentOpenSecondFractalBuyCandle != null)
                    {
                        // The stored display date is the open candle's UTC start shifted by zo. An
                        // offset of +02:00 adds 7200 seconds, so 10:00 becomes 12:00.
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        // currentOpenCandle is reassigned above and so cannot be captured by a
                        // lambda; this effectively final copy can.
                        TradeGraphCandle currentOpenCandleLambda = currentOpenCandle;
                        // Removes any marker this pattern left on a previous run, keyed by the
                        // open candle's UTC start, so reapplying the same history leaves one
                        // marker per pattern per candle instead of a growing list.
                        currentFirstFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenFirstFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentSecondFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenSecondFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);

                        // For BUY the fractal candle is marked Up and its open candle Down. For
                        // any other position type the directions swap.
                        currentFirstFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.FirstFractalUp : PatternFractal.CandleTypeEnum.FirstFractalDown,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenFirstFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.FirstFractalDown : PatternFractal.CandleTypeEnum.FirstFractalUp,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentSecondFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.SecondFractalUp : PatternFractal.CandleTypeEnum.SecondFractalDown,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenSecondFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.SecondFractalDown : PatternFractal.CandleTypeEnum.SecondFractalUp,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenCandle.PatternFractals.add(new PatternFractal(PatternFractal.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }

                if (patternType.equals("PATTERNTESTASPALLE"))
                {
                    // Head-and-shoulders records carry five point times in fields 2 to 6, from
                    // left shoulder to right shoulder.
                    String leftShoulderDateTimeString = pattern.split(":")[2];
                    String firstMinMaxDateTimeString = pattern.split(":")[3];
                    String headDateTimeString = pattern.split(":")[4];
                    String secondMinMaxDateTimeString = pattern.split(":")[5];
                    String rightShoulderDateTimeString = pattern.split(":")[6];

                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(leftShoulderDateTimeString.substring(0, 4)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(leftShoulderDateTimeString.substring(6, 8)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(8, 10)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date leftShoulderDateTime = cal.getTime();

                    cal.set(Integer.parseInt(firstMinMaxDateTimeString.substring(0, 4)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(firstMinMaxDateTimeString.substring(6, 8)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(8, 10)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date firstMinMaxDateTime = cal.getTime();

                    cal.set(Integer.parseInt(headDateTimeString.substring(0, 4)),
                            Integer.parseInt(headDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(headDateTimeString.substring(6, 8)),
                            Integer.parseInt(headDateTimeString.substring(8, 10)),
                            Integer.parseInt(headDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date headDateTime = cal.getTime();

                    cal.set(Integer.parseInt(secondMinMaxDateTimeString.substring(0, 4)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(secondMinMaxDateTimeString.substring(6, 8)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(8, 10)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date secondMinMaxDateTime = cal.getTime();

                    cal.set(Integer.parseInt(rightShoulderDateTimeString.substring(0, 4)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(rightShoulderDateTimeString.substring(6, 8)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(8, 10)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date rightShoulderDateTime = cal.getTime();

                    String openCandleDateTimeString = pattern.split(":")[0];

                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the pattern candle
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    //get the leftShoulder candle
                    List<TradeGraphCandle> openLeftShoulderCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(leftShoulderDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentLeftShoulderCandle = null;
                    if (openLeftShoulderCandle.stream().count() > 0)
                    {
                        currentLeftShoulderCandle = openLeftShoulderCandle.get(0);
                    }

                    //get the firstMinMax candle
                    List<TradeGraphCandle> openFirstMinMaxCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(firstMinMaxDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentFirstMinMaxCandle = null;
                    if (openFirstMinMaxCandle.stream().count() > 0)
                    {
                        currentFirstMinMaxCandle = openFirstMinMaxCandle.get(0);
                    }

                    //get the head candle
                    List<TradeGraphCandle> openHeadCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(headDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentHeadCandle = null;
                    if (openHeadCandle.stream().count() > 0)
                    {
                        currentHeadCandle = openHeadCandle.get(0);
                    }

                    //get the secondMinMax candle
                    List<TradeGraphCandle> openSecondMinMaxCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(secondMinMaxDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentSecondMinMaxCandle = null;
                    if (openSecondMinMaxCandle.stream().count() > 0)
                    {
                        currentSecondMinMaxCandle = openSecondMinMaxCandle.get(0);
                    }

                    //get the rightShoulder candle
                    List<TradeGraphCandle> openRightShoulderCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(rightShoulderDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentRightShoulderCandle = null;
                    if (openRightShoulderCandle.stream().count() > 0)
                    {
                        currentRightShoulderCandle = openRightShoulderCandle.get(0);
                    }

                    if (currentOpenCandle != null
                            && currentLeftShoulderCandle != null
                            && currentFirstMinMaxCandle != null
                            && currentHeadCandle != null
                            && currentSecondMinMaxCandle != null
                            && currentRightShoulderCandle != null)
                    {
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        TradeGraphCandle currentOpenCandleLambda = currentOpenCandle;
                        currentLeftShoulderCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentFirstMinMaxCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentHeadCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentSecondMinMaxCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentRightShoulderCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);

                        currentLeftShoulderCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SpallaSinistra,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentFirstMinMaxCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.FirstMinMax,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentHeadCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.Testa,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentSecondMinMaxCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SecondMinMax,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentRightShoulderCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SpallaDestra,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }

                if (patternType.equals("PATTERNENGULFING"))
                {
                    String openCandleDateTimeString = pattern.split(":")[0];

                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the open candle
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    if (currentOpenCandle != null)
                    {
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        // The two candles before the open candle in list order become the first
                        // and second candles of the engulfing.
                        TradeGraphCandle firstCandle = candles.get(candles.indexOf(currentOpenCandle) - 2);
                        TradeGraphCandle secondCandle = candles.get(candles.indexOf(currentOpenCandle) - 1);
                        TradeGraphCandle thirdCandle = currentOpenCandle;

                        // All three markers are keyed by the third candle's start, which is the
                        // open candle.
                        firstCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);
                        secondCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);
                        thirdCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);

                        firstCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.FirstCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        secondCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.SecondCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        thirdCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }
            }
        }
        return candles;
    }

    /**
     * Returns a copy of TradeGraphCandlesToNotify with one marker attached for each automated
     * signal in the history string.
     */
    private List<TradeGraphCandle> GetCandlesFilledWithAutomatedSignalInfos(String symbolStatPatternHistoryString)
    {
        List<TradeGraphCandle> candles = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

        if (symbolStatPatternHistoryString.equals("") == false)
        {
            ZoneOffset zo = DateUtils.GetOffsetBetweenLocalAndUtc();

            List<String> automatedSignalHistoryList = Arrays.stream(symbolStatPatternHistoryString.toString().split(";")).collect(Collectors.toList());
            for (String automatedSignal : automatedSignalHistoryList)
            {
                // Signal records are comma-separated, with the id in field 1, the type in field 2
                // and the time in field 3.
                String signalType = automatedSignal.split(",")[2];
                String automatedSignalDateTimeString = automatedSignal.split(",")[3];
                String automatedSignalId = automatedSignal.split(",")[1];

                Calendar cal = Calendar.getInstance();
                // Signal times include seconds, so 14 characters are read, yyyyMMddHHmmss, unlike
                // the 12-character pattern times.
                cal.set(Integer.parseInt(automatedSignalDateTimeString.substring(0, 4)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(4, 6)) - 1,
                        Integer.parseInt(automatedSignalDateTimeString.substring(6, 8)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(8, 10)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(10, 12)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(12, 14)));
                cal.set(Calendar.MILLISECOND, 0);
                Date automatedSignalDateTime = cal.getTime();

                //get the last candle before the signal time
                List<TradeGraphCandle> automatedSignalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(automatedSignalDateTime) < 0).collect(Collectors.toList());
                TradeGraphCandle currentAutomatedSignalCandle = null;
                if (automatedSignalCandle.stream().count() > 0)
                {
                    currentAutomatedSignalCandle = automatedSignalCandle.get((int)(automatedSignalCandle.stream().count() - 1L));
                }

                if (currentAutomatedSignalCandle != null)
                {
                    cal.setTime(currentAutomatedSignalCandle.StartCandleDateTimeUTC);
                    cal.add(Calendar.SECOND, zo.getTotalSeconds());
                    Date currentAutomatedSignalCandleDate = cal.getTime();

                    TradeGraphCandle currentAutomatedSignalCandleLambda = currentAutomatedSignalCandle;
                    // Replaces an earlier marker for the same candle, so a candle holds at most
                    // one automated signal marker per start time.
                    currentAutomatedSignalCandle.AutomatedSignals.removeIf(x -> x.AutomatedSignalDateTime.equals(currentAutomatedSignalCandleLambda.StartCandleDateTimeUTC) == true);

                    currentAutomatedSignalCandle.AutomatedSignals.add(new AutomatedSignalGeneric(AutomatedSignalGeneric.CandleTypeEnum.AutomatedSignalCandle,
                            currentAutomatedSignalCandle.StartCandleDateTimeUTC,
                            currentAutomatedSignalCandleDate,
                            signalType,
                            automatedSignalId));
                }
            }
        }

        return candles;
    }

    /**
     * Runs in two phases. While the graph's pattern history is not yet set, it requests the
     * history once. After that, each call applies operation.LastPatternMessage to the candles and
     * publishes the result.
     */
    public void SetTradeGraphCandlesToNotifyPatternInfosHistory(String currentSymbol, String positionType, String accountNumber, String brokerName, String timeframe, Operation operation)
    {
        // Nothing is done while stopped, offline or while a rates request is pending.
        if (this.IsRunning == true
                && this.IsConnected(false)
                && RatesRequestInProgress == null)
        {
            // The call is ignored unless it matches the graph currently shown in symbol, account,
            // broker and timeframe.
            if (CurrentTradeGraph == null
                    || CurrentTradeGraph.Symbol.equals(currentSymbol) == false
                    || CurrentTradeGraph.AccountNumber.equals(accountNumber) == false
                    || CurrentTradeGraph.BrokerName.equals(brokerName) == false
                    || CurrentTradeGraph.Timeframe.equals(timeframe) == false)
            {
                return;
            }

            //get the symbolstat patterninfos
            if (CurrentTradeGraph.PatternInfosHistorySet == false)
            {
                // The flag is static and shared by all instances. It is set before the request is
                // sent, so repeated calls do not send another one.
                if (PatternInfoRequestInProgress == false)
                {
                    //request history
                    PatternInfoRequestInProgress = true;

                    List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());

                    if (tradeGraphCandles.stream().count() > 0)
                    {
                        int timeframeInt = 0;
                        if (timeframe.equals("D") == false)
                        {
                            timeframeInt = Integer.parseInt(timeframe);
                        }

                        Date firstCandleStartDate = tradeGraphCandles.get(0).StartCandleDateTimeUTC;
                        Date lastCandleStartDate = tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1)).StartCandleDateTimeUTC;

                        SimpleDateFormat simpleDateFormat;
                        // This format matches the 12-character times parsed when patterns are
                        // applied; a start of 15 March 2024 09:05 gives "202403150905". The range
                        // covers the first to the last loaded candle.
                        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        String firstCandleStartDateString = simpleDateFormat.format(firstCandleStartDate);
                        String lastCandleStartDateString = simpleDateFormat.format(lastCandleStartDate);

                        GetSymbolStatPatternHistory(currentSymbol, positionType, firstCandleStartDateString, lastCandleStartDateString, timeframe, HttpUtils.RetryCount, 0);
                    }
                    else
                    {
                        // With no candles there is nothing to request. The history is marked as
                        // set and the flag cleared, so later calls go straight to applying
                        // messages.
                        CurrentTradeGraph.PatternInfosHistorySet = true;
                        PatternInfoRequestInProgress = false;
                    }
                }
            }
            else
            {
                List<TradeGraphCandle> candles = GetCandlesFilledWithPatternInfos(operation.LastPatternMessage, timeframe, positionType);

                // The field is read again here. It is volatile and may have been replaced since
                // the check at the top.
                if (CurrentTradeGraph != null)
                {
                    // Keeps all but the first GetMaxEmaPeriod() + 1 candles on the graph; with a
                    // value of 20, candles 0 to 20 are dropped and the graph starts at index 21.
                    // subList returns a view backed by candles, and the same list is then stored
                    // as TradeGraphCandlesToNotify, so both share one backing list.
                    CurrentTradeGraph.TradeGraphCandles = candles.subList(GetMaxEmaPeriod() + 1, candles.size());
                }
                this.TradeGraphCandlesToNotify = candles;
            }
        }
    }

    /**
     * Shared across all GraphViewModel instances and guards the single pending pattern history
     * request.
     */
    private static boolean PatternInfoRequestInProgress = false;
    /**
     * Any non-null value blocks pattern updates until the rates request finishes.
     */
    public static volatile RatesRequest RatesRequestInProgress = null;

    public volatile TradeGraph CurrentTradeGraph;
    /**
     * Candle list published to observers. It is replaced as a whole rather than modified in place.
     */
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<TradeGraphCandle>();
}
