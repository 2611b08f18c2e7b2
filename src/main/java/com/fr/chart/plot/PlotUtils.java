/*
 * Computes chart axis ticks and their pixel positions from ChartData. Category axes copy the
 * category labels, formatting them if a format is given. Value axes scan a range of series for the
 * extremes, summing stacked series per category. They then pass those bounds to
 * innerRefreshValueAxisList, or to the date builder when isNonDateType reports date data; either
 * builder fills parallel label and value lists from the top tick down, using the 1, 2 or 4 times a
 * power of ten step from getIncrement. caculateAxisPosition then turns a finished label list into
 * pixel offsets and segment widths, leaving gaps for user-set bounds.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.chart.ChartConstants;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 图表坐标轴的计算与显示处理
 * 
 */
public class PlotUtils {

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private PlotUtils() {
    }

    /**
     * Runs calculateDateList on one timestamp and prints each generated time; with the seconds
     * mode in effect this prints 10:01:00 through 10:01:59 of that day, 60 lines in all.
     */
    public static void main(String[] args) {
        String[] dateStrs = { "2008-1-2 10:01:02" };
        List axisLabelList = Arrays.asList(dateStrs);
        List dateList = new ArrayList();
        try {
            calculateDateList(axisLabelList, dateList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat certainFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < dateList.size(); i++) {
            // The cast holds because calculateDateList only ever adds GregorianCalendar objects to
            // the list.
            GregorianCalendar gc = (GregorianCalendar) dateList.get(i);
            System.out.println(certainFormat.format(gc.getTime()));
        }

    }

    ////////////////////////////////////////////////////////////////////////////
    // 这边是坐标的计算
    ////////////////////////////////////////////////////////////////////////////

    /**
     * 重置对应坐标
     * 
     * @param axisLabelList
     *            对应的坐标值
     * @param chartData
     *            对应的数据
     * @param displayAxisLabelFormat
     *            展示格式
     */
    public static void refreshCategoryAxisList(List axisLabelList,
            ChartData chartData, Format displayAxisLabelFormat) {
        // The list is cleared first so repeated refreshes replace rather than append; one entry is
        // produced per category label, in ChartData order.
        axisLabelList.clear();
        for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
            Object tmpColumnObject = chartData.getCategoryLabel(i);
            if (displayAxisLabelFormat != null) {
                try {
                    // A label the format cannot handle throws here; the exception is swallowed and
                    // the unformatted label is kept in its place.
                    tmpColumnObject = displayAxisLabelFormat
                            .format(tmpColumnObject);
                } catch (Exception exp) {
                }
            }
            axisLabelList.add(tmpColumnObject);
        }
    }

    /**
     * 按秒生成坐标值范围内的日期列表
     * 
     * @param axisValueList
     *            坐标值
     * @param dateList
     *            生成的日期列表
     * @throws Exception
     */
    private static void calculateDateList(List axisValueList, List dateList)
            throws Exception {
        // Null or empty input returns at once and leaves dateList untouched.
        if (axisValueList == null || axisValueList.size() <= 0)
            return;
        GregorianCalendar gregorianCalendar = null;
        GregorianCalendar tmpCalendar = null;
        int stepType = Calendar.YEAR;

        SimpleDateFormat certainFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        List allAxisDateList = new ArrayList();
        int aCount = axisValueList.size();
        for (int i = 0; i < aCount; i++) {
            // Every entry must be a String in yyyy-MM-dd HH:mm:ss form; a parse failure propagates
            // as ParseException and a non-String fails the cast.
            Date date = certainFormat.parse((String) axisValueList.get(i));
            allAxisDateList.add(date);
        }

        // Sorting ascending by epoch milliseconds makes the first and last entries the earliest
        // and latest dates, which bound the generated range.
        Collections.sort(allAxisDateList, new Comparator() {
            public int compare(Object o1, Object o2) {
                Date date1 = (Date) o1;
                Date date2 = (Date) o2;
                if (date1.getTime() < date2.getTime()) {
                    return -1;
                } else if (date1.getTime() > date2.getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        Date startDate = (Date) allAxisDateList.get(0);
        GregorianCalendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(startDate);

        Date endDate = (Date) allAxisDateList.get(allAxisDateList.size() - 1);
        GregorianCalendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);

        int s_year = startCalendar.get(Calendar.YEAR);
        int s_month = startCalendar.get(Calendar.MONTH);
        int s_day = startCalendar.get(Calendar.DATE);
        int s_hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int s_minute = startCalendar.get(Calendar.MINUTE);
        int s_second = startCalendar.get(Calendar.SECOND);

        int e_year = endCalendar.get(Calendar.YEAR);
        int e_month = endCalendar.get(Calendar.MONTH);
        int e_day = endCalendar.get(Calendar.DATE);
        int e_hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int e_minute = endCalendar.get(Calendar.MINUTE);
        int e_second = endCalendar.get(Calendar.SECOND);

        // Only justSecond is set, and the if-chain below takes the first true flag, so the seconds
        // branch runs and stepType becomes SECOND.
        boolean justYear = false;
        boolean justMonth = false;
        boolean justDay = false;
        boolean justHour = false;
        boolean justMinute = false;
        boolean justSecond = true;

        // When true, the range is widened to whole units of the next coarser field, so in seconds
        // mode the start drops to second 0 of its minute and the end rises to second 59 of its
        // minute.
        boolean autoComplete = true;

        if (justYear) {
            gregorianCalendar = new GregorianCalendar(s_year, 0, 1);
            tmpCalendar = new GregorianCalendar(e_year, 0, 1);
            stepType = Calendar.YEAR;
        } else if (justMonth) {
            // In month mode autoComplete spans whole years, from January of the start year to
            // December of the end year.
            if (autoComplete) {
                gregorianCalendar = new GregorianCalendar(s_year, 0, 1);
                tmpCalendar = new GregorianCalendar(e_year, 11, 1);
            } else {
                gregorianCalendar = new GregorianCalendar(s_year, s_month, 1);
                tmpCalendar = new GregorianCalendar(e_year, e_month, 1);
            }
            stepType = Calendar.MONTH;

        } else if (justDay) {
            if (autoComplete) {
                gregorianCalendar = new GregorianCalendar(s_year, s_month, 1);
                int lastDay = endCalendar
                        .getMaximum(GregorianCalendar.DAY_OF_MONTH);
                tmpCalendar = new GregorianCalendar(e_year, e_month, lastDay);
            } else {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day);
            }
            stepType = Calendar.DATE;
        } else if (justHour) {
            // In hour mode autoComplete spans whole days, from hour 0 of the start date to hour 23
            // of the end date.
            if (autoComplete) {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, 0, 0, 0);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day, 23,
                        0, 0);
            } else {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, s_hour, 0, 0);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day,
                        e_hour, 0, 0);
            }
            stepType = Calendar.HOUR_OF_DAY;
        } else if (justMinute) {
            if (autoComplete) {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, s_hour, 0, 0);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day,
                        e_hour, 59, 0);
            } else {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, s_hour, s_minute, 0);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day,
                        e_hour, e_minute, 0);
            }
            stepType = Calendar.MINUTE;
        } else if (justSecond) {
            if (autoComplete) {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, s_hour, s_minute, 0);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day,
                        e_hour, e_minute, 59);
            } else {
                gregorianCalendar = new GregorianCalendar(s_year, s_month,
                        s_day, s_hour, s_minute, s_second);
                tmpCalendar = new GregorianCalendar(e_year, e_month, e_day,
                        e_hour, e_minute, e_second);
            }
            stepType = Calendar.SECOND;
        }

        // The loop appends the current calendar and only then steps a clone, so each list entry is
        // a separate object; stepping one shared instance would leave every entry at the final
        // time. Being a do-while, it always emits the start even if it lies after the end.
        if (gregorianCalendar != null && tmpCalendar != null) {
            do {
                dateList.add(gregorianCalendar);
                gregorianCalendar = (GregorianCalendar) gregorianCalendar
                        .clone();

                gregorianCalendar.add(stepType, 1);

            } while (gregorianCalendar.getTimeInMillis() <= tmpCalendar
                    .getTimeInMillis());
        }

    }

    /**
     * 刷新x,y散点坐标
     * 
     * @param axisLabelList
     *            x,y坐标对应的label
     * @param axisValueList
     *            x,y坐标对应着的value
     * @param chartData
     *            对应的数据值
     * @param displayAxisValueFormat
     *            显示格式
     * @return 总是返回true
     */
    public static boolean refreshXYScatterAxisList(List axisLabelList,
            List axisValueList, ChartData chartData,
            Format displayAxisValueFormat, double autoValue) {

        // Builds integer ticks from 0 to categoryCount+1 whatever the data values are, so three
        // categories yield labels "0" to "4" and Integer values 0 to 4. Neither list is cleared
        // beforehand, so entries are appended, and the result is always true.
        int count = chartData.getCategoryLabelCount() + 2;

        for (int i = 0; i < count; i++) {
            axisLabelList.add(new StringBuffer().append("").append(i)
                    .toString());
            axisValueList.add(new Integer(i));
        }

        return true;
    }

    /**
     * 重置有效值坐标轴
     * 
     * @param axisLabelList
     *            数据轴坐标对应的label
     * @param axisValueList
     *            数据轴坐标对应的值
     * @param chartData
     *            对应的数据
     * @param displayAxisValueFormat
     *            展示格式
     * @param autoValue
     *            刻度增量,不大于0时自动计算
     */
    public static void refreshValueAxisList(List axisLabelList,
            List axisValueList, ChartData chartData,
            Format displayAxisValueFormat, double autoValue) {
        // Covers every series, rows 0 up to seriesCount exclusive.
        refreshValueAxisList(axisLabelList, axisValueList, chartData, 0,
                chartData.getSeriesCount(), displayAxisValueFormat, autoValue);
    }

    /**
     * 重置有效值坐标轴
     * 
     * @param axisLabelList
     *            数据轴坐标对应的label
     * @param axisValueList
     *            数据轴坐标对应的值
     * @param chartData
     *            对应的数据
     * @param startRowIndex
     * @param endRowIndex
     * @param displayAxisValueFormat
     *            展示格式
     * @param autoValue
     *            刻度增量,不大于0时自动计算
     */
    public static void refreshValueAxisList(List axisLabelList,
            List axisValueList, ChartData chartData, int startRowIndex,
            int endRowIndex, Format displayAxisValueFormat, double autoValue) {
        // isNonDateType decides both the starting bounds and which axis builder finishes the job.
        boolean dataType = isNonDateType(chartData);
        double maxValue; // 最大值
        double minValue; // 最小值

        if (dataType) {
            // Numeric bounds start at 0, so the axis always spans zero: all-positive data keeps
            // min 0 and all-negative data keeps max 0.
            maxValue = 0;
            minValue = 0;
        } else {
            // Date bounds start inverted so the first value sets both; Double.MIN_VALUE is the
            // smallest positive double, which any positive epoch time exceeds.
            minValue = Double.MAX_VALUE;
            maxValue = Double.MIN_VALUE;
        }

        Number tmpValue = null;
        double tmpDouble = 0.0;
        // Index i is a series and j a category; series run from startRowIndex inclusive to
        // endRowIndex exclusive.
        for (int i = startRowIndex; i < endRowIndex; i++) {
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                tmpValue = chartData.getValueAt(i, j);
                // On a numeric axis a null cell counts as 0, which only confirms the zero already
                // in the range. On a date axis a null cell is skipped.
                if (tmpValue == null && !dataType)
                    continue;
                if (tmpValue == null)
                    tmpDouble = 0.0;
                else
                    tmpDouble = tmpValue.doubleValue();
                if (dataType) {
                    // A positive value can only raise the max and a zero or negative one can only
                    // lower the min, which is enough because both bounds already include 0.
                    if (tmpDouble > 0) {
                        maxValue = Math.max(maxValue, tmpDouble);
                    } else {
                        minValue = Math.min(minValue, tmpDouble);
                    }
                } else {
                    maxValue = Math.max(maxValue, tmpDouble);
                    minValue = Math.min(minValue, tmpDouble);

                }
            }
        }

        // Both builders are given these bounds as data-derived, so the numeric one may place its
        // outer ticks beyond the data to cover it.
        if (dataType)
            innerRefreshValueAxisList(axisLabelList, axisValueList,
                    displayAxisValueFormat, maxValue, minValue, autoValue,
                    false);
        else
            innerRefreshValueAxisListDate(axisLabelList, axisValueList,
                    displayAxisValueFormat, maxValue, minValue);
    }

    /**
     * 累积柱形 折线 区域图的坐标
     * 
     * @param axisLabelList
     *            重置的数据轴坐标
     * @param axisValueList
     *            坐标对应的值
     * @param chartData
     *            数据
     * @param displayAxisValueFormat
     *            格式化
     * @param myDefaultChartDescriptor
     *            图表描述,提供默认及各系列的样式
     * @param autoValue
     *            刻度增量,不大于0时自动计算
     * @return 增长幅度
     */
    public static double refreshValueAxisStackList(List axisLabelList,
            List axisValueList, ChartData chartData,
            Format displayAxisValueFormat,
            ChartDescriptor myDefaultChartDescriptor, double autoValue) {
        // Delegates over all series, rows 0 up to seriesCount exclusive.
        return refreshValueAxisStackList(axisLabelList, axisValueList,
                chartData, 0, chartData.getSeriesCount(),
                displayAxisValueFormat, myDefaultChartDescriptor, autoValue);
    }

    /**
     * 累积柱形 折线 区域图的坐标
     * 
     * @param axisLabelList
     *            重置的数据轴坐标
     * @param axisValueList
     *            坐标对应的值
     * @param chartData
     *            数据
     * @param startRowIndex
     *            开始的行
     * @param endRowIndex
     *            结束的行
     * @param displayAxisValueFormat
     *            格式化
     * @param myDefaultChartDescriptor
     *            图表描述,提供默认及各系列的样式
     * @param autoValue
     *            刻度增量,不大于0时自动计算
     * @return 增长幅度
     */
    public static double refreshValueAxisStackList(List axisLabelList,
            List axisValueList, ChartData chartData, int startRowIndex,
            int endRowIndex, Format displayAxisValueFormat,
            ChartDescriptor myDefaultChartDescriptor, double autoValue) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Both bounds
        // therefore start just above zero; on a date axis the min waits for the first value.
        double maxValue = Double.MIN_VALUE;
        double minValue = isNonDateType(chartData) ? Double.MIN_VALUE : Double.MAX_VALUE;
        Number tmpValue = null;
        double tmpDouble = 0.0;
        // The descriptor's default style stands in for any series whose own style is missing or is
        // not a category style.
        ChartStyle defaultChartStyle = myDefaultChartDescriptor.getChartStyle();
        boolean isNondateType = isNonDateType(chartData);
        int columnCount = chartData.getCategoryLabelCount();

        // 柱形图/折线/区域的联合图：折线/区域可显示为普通或堆积形式,
        // 参与组合的图都需要分别确定是否为堆积形式
        double tmpBarMax = 0.0;
        double tmpBarMin = 0.0;
        double tmpLineMax = 0.0;
        double tmpLineMin = 0.0;
        double tmpAreaMax = 0.0;
        double tmpAreaMin = 0.0;
        ChartStyle tmpChartStyle = null;

        // The outer loop runs per category column. Stacked series are summed within one column,
        // positives and negatives apart, and each column's sums are compared with the running
        // bounds only after the inner loop.
        for (int j = 0; j < columnCount; j++) {
            // The six partial sums restart at zero for each column so that one column's stack does
            // not carry into the next.
            tmpBarMax = 0.0;
            tmpBarMin = 0.0;
            tmpLineMax = 0.0;
            tmpLineMin = 0.0;
            tmpAreaMax = 0.0;
            tmpAreaMin = 0.0;
            for (int i = startRowIndex; i < endRowIndex; i++) {
                tmpChartStyle = myDefaultChartDescriptor.getChartStyle(i);
                if (tmpChartStyle == null) {
                    tmpChartStyle = defaultChartStyle;
                }
                // A series whose style, after this fallback, is neither a bar, line nor area style
                // matches no branch below and affects only the date min seeding.
                if (!(tmpChartStyle instanceof CategoryChartStyle))
                    tmpChartStyle = defaultChartStyle;

                tmpValue = chartData.getValueAt(i, j);
                // Null cells are skipped on a date axis but count as 0 on a numeric one.
                if (tmpValue == null && !isNondateType)
                    continue;
                if (tmpValue == null)
                    tmpDouble = 0.0;
                else
                    tmpDouble = tmpValue.doubleValue();

                // On date axes the min is seeded from the first value, or from the first
                // non-zero value while min is still 0. This keeps the positive epoch values from
                // being compared against a zero seed.
                if (!isNondateType
                        && ((tmpDouble != 0 && minValue == 0) || minValue == Double.MAX_VALUE)) {
                    minValue = tmpDouble;
                } // 把日期第一个的值赋给minValue
                // Example for one column with stacked bars 3, 4 and -2 plus an unstacked line of
                // 5: tmpBarMax becomes 7, tmpBarMin -2, and the 5 goes straight into the running
                // max and min. After the column, max is at least 7 and, on a numeric axis, min is
                // at most -2.
                if (tmpChartStyle instanceof BarChartStyle) {
                    if (((BarChartStyle) tmpChartStyle).isStacked()) {
                        if (tmpDouble > 0) {
                            tmpBarMax += tmpDouble;
                        } else {
                            tmpBarMin += tmpDouble;
                        }
                    } else {
                        maxValue = Math.max(maxValue, tmpDouble);
                        minValue = Math.min(minValue, tmpDouble);
                    }
                } else if (tmpChartStyle instanceof LineChartStyle) {
                    if (((LineChartStyle) tmpChartStyle).isStacked()) {
                        if (tmpDouble > 0) {
                            tmpLineMax += tmpDouble;
                        } else {
                            tmpLineMin += tmpDouble;
                        }
                    } else {
                        maxValue = Math.max(maxValue, tmpDouble);
                        minValue = Math.min(minValue, tmpDouble);
                    }
                } else if (tmpChartStyle instanceof AreaChartStyle) {
                    if (((AreaChartStyle) tmpChartStyle).isStacked()) {
                        if (tmpDouble > 0) {
                            tmpAreaMax += tmpDouble;
                        } else {
                            tmpAreaMin += tmpDouble;
                        }
                    } else {
                        maxValue = Math.max(maxValue, tmpDouble);
                        minValue = Math.min(minValue, tmpDouble);
                    }
                }
            }
            // Stack totals are merged only once the column is complete, because only the full sum
            // is the height of the stack.
            maxValue = Math.max(maxValue, tmpBarMax);
            maxValue = Math.max(maxValue, tmpLineMax);
            maxValue = Math.max(maxValue, tmpAreaMax);
            // Negative stack totals move the min only on a numeric axis, and a zero total is
            // skipped so that it cannot pull the min down to 0.
            if (isNondateType) {
                if (tmpBarMin != 0) {
                    minValue = Math.min(minValue, tmpBarMin);
                }
                if (tmpLineMin != 0) {
                    minValue = Math.min(minValue, tmpLineMin);
                }
                if (tmpAreaMin != 0) {
                    minValue = Math.min(minValue, tmpAreaMin);
                }
            }

        }

        // Returns the tick step chosen by whichever builder runs.
        if (isNondateType) {
            return innerRefreshValueAxisList(axisLabelList, axisValueList,
                    displayAxisValueFormat, maxValue, minValue, autoValue,
                    false);
        } else {
            return innerRefreshValueAxisListDate(axisLabelList, axisValueList,
                    displayAxisValueFormat, maxValue, minValue);
        }

    }

    /**
     * 重置整个坐标轴
     * 
     * @param axisLabelList
     *            坐标值对应的label
     * @param axisValueList
     *            坐标值对应的值
     * @param displayAxisValueFormat
     *            坐标值显示对应的格式
     * @param maxValue
     *            最大的坐标值
     * @param minValue
     *            最小的坐标值
     * @param autoValue
     *            刻度增量,不大于0或不小于最大最小值之差时自动计算
     * @param hasCustomMMValue
     *            是否用户自己设定了坐标最大最小值
     * @return 返回增长幅度.
     */
    public static double innerRefreshValueAxisList(List axisLabelList,
            List axisValueList, Format displayAxisValueFormat, double maxValue,
            double minValue, double autoValue, boolean hasCustomMMValue) {

        // Both lists are rebuilt from scratch; on return they are parallel and ordered from the
        // top tick down, with labels as strings and values as Doubles.
        axisLabelList.clear();
        axisValueList.clear();
        maxValue = ChartUtils.fixDoubleValue(maxValue);
        // A zero max becomes 1, so an all-negative range still has a positive top.
        maxValue = maxValue == 0 ? 1 : maxValue;
        minValue = ChartUtils.fixDoubleValue(minValue);

        // Degenerate ranges are widened: a max below min becomes min+1, equal positive bounds drop
        // min to 0 (5 and 5 give 0 to 5), and equal non-positive bounds raise max to 1.
        if (maxValue < minValue) {
            maxValue = minValue + 1;
        } else if (maxValue == minValue) {
            if (maxValue > 0) {
                minValue = 0;
            } else {
                maxValue = 1;
            }
        }

        // A caller's step is kept only when it is positive and smaller than the span; otherwise
        // getIncrement picks one.
        if (autoValue <= 0 || ((maxValue - minValue) <= autoValue)) {
            autoValue = getIncrement(minValue, maxValue);
        }

        Double zeroDouble = new Double(0);
        // 正负都有的情况下0点是刻度
        if (minValue <= 0) {
            // Zero goes in first; positive ticks are then inserted before it and negative ones
            // appended after it, which yields top-to-bottom order.
            axisLabelList.add(zeroDouble);
            axisValueList.add(zeroDouble);
        }

        double tmpDoubleValue = 0;
        Double tmpDoubleObj = null;
        // Example with min 0, max 95 and an automatic step of 20: zero is listed, then 20, 40, 60,
        // 80 and 100 are each inserted at the front. The walk stops at 100, the first tick at or
        // above 95, giving [100, 80, 60, 40, 20, 0].
        if (maxValue > 0) {
            while (true) {
                tmpDoubleValue += autoValue;

                // 注意如果不是自己设定的坐标最大值,则刻度不能排除正负都有的情况比最小值还小.
                if (tmpDoubleValue < minValue) {
                    // Ticks below a positive min are skipped; min 50 with a step of 20 skips 20
                    // and 40 and starts at 60.
                    continue;
                }
                // With user-set bounds the walk stops before passing max; without them it adds the
                // first tick at or past max and then stops, so the axis covers the data.
                if (tmpDoubleValue > maxValue && hasCustomMMValue) {
                    break;
                }
                tmpDoubleObj = new Double(tmpDoubleValue);
                axisLabelList.add(0, tmpDoubleObj);
                axisValueList.add(0, tmpDoubleObj);
                // 注意如果不是自己设定的坐标最大值,则刻度不能排除正负都有的情况比最大值还大.
                if (tmpDoubleValue >= maxValue && !hasCustomMMValue) {
                    break;
                }
            }
        }
        // The negative side mirrors the positive one, walking down from 0 and appending. The
        // bottom tick is the first at or below min unless the bounds are user-set.
        if (minValue < 0) {
            tmpDoubleValue = 0;
            while (true) {
                tmpDoubleValue -= autoValue;
                // 注意如果不是自己设定的坐标最大值,则刻度不能排除正负都有的情况比最大值还大.
                if (tmpDoubleValue > maxValue) {
                    // Ticks above a negative max are skipped, in the same way as ticks below a
                    // positive min on the upward walk.
                    continue;
                }
                if (tmpDoubleValue < minValue && hasCustomMMValue) {
                    break;
                }
                tmpDoubleObj = new Double(tmpDoubleValue);
                axisLabelList.add(tmpDoubleObj);
                axisValueList.add(tmpDoubleObj);
                // 注意如果不是自己设定的坐标最小值,则刻度不能排除正负都有的情况比最小值还小.
                if (tmpDoubleValue <= minValue && !hasCustomMMValue) {
                    break;
                }
            }
        }

        // Only the labels are turned into strings; axisValueList keeps the numeric Doubles for
        // positioning.
        for (int i = 0; i < axisLabelList.size(); i++) {
            if (displayAxisValueFormat != null) {
                axisLabelList.set(
                        i,
                        new StringBuffer().append("")
                                .append(
                                        displayAxisValueFormat.format(axisLabelList
                                                .get(i))).toString());
            } else {
                // --- 通常情况下时间会被另考虑 ---
                axisLabelList.set(i,
                        Utils.objectToString(axisLabelList.get(i)));
            }
        }

        // The step actually used is returned so callers know the tick spacing.
        return autoValue;
    }

    /**
     * 重置整个日期坐标轴
     * 
     * @param axisLabelList
     *            坐标值对应的label
     * @param axisValueList
     *            坐标值对应的值
     * @param displayAxisValueFormat
     *            坐标值显示对应的格式
     * @param maxValue
     *            最大的坐标值
     * @param minValue
     *            最小的坐标值
     * @return 返回增长幅度.
     */
    private static double innerRefreshValueAxisListDate(List axisLabelList,
            List axisValueList, Format displayAxisValueFormat, double maxValue,
            double minValue) {
        axisLabelList.clear();
        axisValueList.clear();
        // Values here are epoch milliseconds; max gets the same normalisation as in the numeric
        // builder, but equal bounds are not widened.
        maxValue = ChartUtils.fixDoubleValue(maxValue);
        maxValue = maxValue == 0 ? 1 : maxValue;
        minValue = ChartUtils.fixDoubleValue(minValue);
        if (maxValue < minValue) {
            maxValue = minValue + 1;
        }
        // The step is written to the static ChartConstants.addForDateStart, and min is moved one
        // step earlier so that the bottom date tick sits one step before the earliest value.
        double increValue = getIncrement(minValue, maxValue);
        ChartConstants.addForDateStart = increValue;
        minValue -= ChartConstants.addForDateStart;

        // The bottom tick is labelled with the shifted min as a Date and given the value 0; every
        // later value is an offset in milliseconds from that shifted min.
        Double zeroDouble = new Double(minValue);
        axisLabelList.add(new Date(zeroDouble.longValue()));
        axisValueList.add(new Double(0));

        double tmpDoubleValue = 0;
        Double tmpDoubleObj = null;
        // Example with min 1000 and max 10000: getIncrement gives 2000 and min becomes -1000.
        // Offsets 2000 to 12000 are then inserted at the front until one reaches the span of
        // 11000, each labelled with the Date at min plus offset.
        if (maxValue - minValue > 0) {
            do {
                tmpDoubleValue += increValue;
                tmpDoubleObj = new Double(tmpDoubleValue);
                axisLabelList.add(0, new Date((tmpDoubleObj.longValue()
                        + (long) minValue)));
                axisValueList.add(0, tmpDoubleObj);
            } while (!(tmpDoubleValue >= maxValue - minValue));
        }
        // A downward mirror of the loop above, appending negative offsets until one reaches max
        // minus min.
        if (maxValue - minValue < 0) {
            tmpDoubleValue = 0;
            do {
                tmpDoubleValue -= increValue;
                tmpDoubleObj = new Double(tmpDoubleValue);
                axisLabelList.add(new Date((tmpDoubleObj.longValue()
                        + (long) minValue)));
                axisValueList.add(tmpDoubleObj);
            } while (!(tmpDoubleValue <= maxValue - minValue));
        }

        // Without a format, each label keeps only the first ten characters of its string form.
        for (int i = 0; i < axisLabelList.size(); i++) {
            if (displayAxisValueFormat != null)
                axisLabelList.set(
                        i,
                        new StringBuffer().append("")
                                .append(
                                        displayAxisValueFormat.format(axisLabelList
                                                .get(i))).toString());
            else
                axisLabelList.set(i, Utils.objectToString(axisLabelList.get(i))
                        .substring(0, 10));
        }

        // Returns the step in milliseconds, the same value stored in
        // ChartConstants.addForDateStart.
        return increValue;
    }

    /**
     * 刻度计算
     * 
     * @param minValue
     *            最小值
     * @param maxValue
     *            最大值
     * @return 返回增长幅度.
     */
    private static double getIncrement(double minValue, double maxValue) {
        double increValue = 1.0;
        double tmpValue = 0.0;
        double mult = 1.0;
        // The span is first divided into about three intervals.
        increValue = (maxValue - minValue) / 3.0;
        // Quotients of at most 1 are scaled up by a power of ten to lie between 1 and 10, and mult
        // records the inverse factor; a span of 0.9 gives 0.3, which is scaled by 10 to 3 with
        // mult 0.1.
        if (increValue <= 1) {
            tmpValue = Math.pow(10, Math.ceil(Math.log(1 / increValue)
                    / Math.log(10)));
            mult = 1 / tmpValue;
            increValue = increValue * tmpValue;
        }
        // Larger quotients are scaled down in the same way, so a span of 95 gives 31.67, which is
        // divided by 10 to 3.167 with mult 10.
        if (increValue > 10) {
            tmpValue = Math.pow(10,
                    Math.ceil(Math.log(increValue) / Math.log(10)) - 1);
            mult = tmpValue;
            increValue = increValue / tmpValue;
        }
        // The scaled quotient snaps to 1, 2 or 4: values up to 2 give 1, up to 4 give 2, and above
        // 4 up to 10 give 4.
        if (increValue <= 2) {
            increValue = 1;
        } else if (increValue <= 4) {
            increValue = 2;
        } else if (increValue <= 5) {
            increValue = 4;
        } else if (increValue <= 10) {
            increValue = 4;
        }
        // Scaling back gives the step, so 0.3 ends as 0.2 and 31.67 as 20.
        increValue = increValue * mult;
        return increValue;
    }

    /**
     * 判断数据是否为非日期型或时间类型
     * 
     * @param chartData
     *            待判断的数据
     * @return 返回是否为非日期类型.
     */
    public static boolean isNonDateType(ChartData chartData) {
        int seriesCount = chartData.getSeriesCount();
        int XlabelCount = chartData.getCategoryLabelCount();
        // Data with no series or no categories counts as numeric.
        if (seriesCount == 0 || XlabelCount == 0) {
            return true;
        } else {
            // Only the first range label is inspected, and it decides the type for the whole
            // chart.
            Object yLabel = chartData.getRangeLabel(0, 0);
            if (yLabel instanceof java.lang.Number) {
                // 数字;
                return true;
            } else if (yLabel instanceof java.lang.String) {
                // 判断对应的字符串是否为正式的日期
                try {
                    // java.sql.Date.valueOf accepts yyyy-[m]m-[d]d, so a label such as "2008-01-02
                    // 10:00" counts as a date. A string shorter than ten characters throws from
                    // substring and, like a failed parse, is caught and treated as non-date.
                    java.sql.Date.valueOf(yLabel.toString().substring(0, 10));
                    // 日期
                    return false;
                } catch (Exception exp) {
                    // 非日期
                    return true;
                }
            } else if (yLabel instanceof Date) {
                // 日期
                return false;
            } else {
                // 其他
                return true;
            }
        }
    }

    /**
     * 日期对应的数字
     * 
     * @param data
     *            日期的数据
     * @return 返回日期对应的数字.
     */
    public static Number dateToNumber(Object data) {
        // Returns epoch milliseconds: a Date is converted directly and anything else through its
        // string form, parsed with the default date format from FRContext. Null input and
        // unparseable text both yield null.
        if (data == null) {
            return null;
        } else if (data instanceof java.util.Date) {
            return new Long(((java.util.Date) data).getTime());
        } else {
            try {
                return new Long(FRContext.getDefaultValues().getDateFormat()
                        .parse("" + data).getTime());
            } catch (ParseException exp) {
                return null;
            }
        }
    }

    /**
     * 获取日期最小值
     * 
     * @param chartData
     *            数据
     * @return 范围内的最小时间
     */
    public static long getMindate(ChartData chartData) {
        // Returns 0 for non-date data, and also when every cell is null.
        long minv = 0;
        boolean theFirst = true;
        if (isNonDateType(chartData)) {
            minv = 0;
        } else {
            for (int xSeries = 0; xSeries < chartData.getSeriesCount(); xSeries++) {
                for (int xlabel = 0; xlabel < chartData
                        .getCategoryLabelCount(); xlabel++) {
                    // Null cells are ignored. The first non-null cell in series-then-category
                    // order seeds minv, after which theFirst is false and later cells can only
                    // lower it; longValue drops any fraction.
                    if (chartData.getValueAt(xSeries, xlabel) != null) {
                        if (((xSeries == 0) && (xlabel == 0))
                                || ((minv == 0) && (theFirst))) {
                            minv = chartData.getValueAt(xSeries, xlabel)
                                    .longValue();
                        } else {
                            minv = Math.min(
                                    chartData.getValueAt(xSeries, xlabel)
                                            .longValue(), minv);
                        }
                        theFirst = false;
                    }
                }
            }
        }
        return minv;

    }

    /**
     * 获取日期最大值
     * 
     * @param chartData
     *            数据
     * @return 范围内的最大时间
     */
    public static long getMaxdate(ChartData chartData) {
        // Mirrors getMindate, keeping the largest value instead, with the same seeding from the
        // first non-null cell.
        long max = 0;
        boolean theFirst = true;
        if (isNonDateType(chartData)) {
            max = 0;
        } else {
            for (int xSeries = 0; xSeries < chartData.getSeriesCount(); xSeries++) {
                for (int xlabel = 0; xlabel < chartData
                        .getCategoryLabelCount(); xlabel++) {
                    if (chartData.getValueAt(xSeries, xlabel) != null) {
                        if (((xSeries == 0) && (xlabel == 0))
                                || ((max == 0) && (theFirst))) {
                            max = chartData.getValueAt(xSeries, xlabel)
                                    .longValue();
                        } else {
                            max = Math.max(
                                    chartData.getValueAt(xSeries, xlabel)
                                            .longValue(), max);
                        }
                        theFirst = false;
                    }
                }
            }
        }
        return max;
    }

    ////////////////////////////////////////////////////////////////////////////
    // 关于显示的一些处理
    ////////////////////////////////////////////////////////////////////////////

    /**
     * 让坐标轴的label反向
     * 
     * @param axisLabelList
     *            坐标轴
     */
    public static void reverseAxisLabelList(List axisLabelList) {
        // Reverses the caller's list in place.
        Collections.reverse(axisLabelList);
    }

    /**
     * 坐标轴的位置获取，主要是两端有空留出
     * 
     * @param position
     *            位置
     * @param axisLabelList
     *            坐标值对应的label
     * @param axisPosList
     *            坐标值对应着的位置
     * @param axisLength
     *            坐标的长度
     * @param needToAddCustomMMValue
     *            是否需要加入自定义的最大/小值。
     * @param hasCustomMMValue
     *            是否用户自己设定了坐标最大最小值
     * @param customMinValue
     *            用户自定义的坐标轴最小值
     * @param customMaxValue
     *            用户自定义的坐标轴最大值
     * @return 相邻刻度之间的距离.
     */
    public static float caculateAxisPosition(int position, List axisLabelList,
            List axisPosList, double axisLength,
            boolean needToAddCustomMMValue, boolean hasCustomMMValue,
            double customMinValue, double customMaxValue) {
        // Passes null for axisWHList, so the segment widths go into a list the caller never sees.
        return PlotUtils.caculateAxisPosition(position, axisLabelList,
                axisPosList, null, axisLength, needToAddCustomMMValue,
                hasCustomMMValue, customMinValue, customMaxValue);
    }

    /**
     * 坐标轴的位置获取，主要是两端有空留出
     * 
     * @param position
     *            位置
     * @param axisLabelList
     *            坐标值对应的label
     * @param axisPosList
     *            坐标值对应着的位置
     * @param axisLength
     *            坐标的长度
     * @param needToAddCustomMMValue
     *            是否需要加入自定义的最大/小值。
     * @param hasCustomMMValue
     *            是否用户自己设定了坐标最大最小值
     * @param axisWHList
     *            坐标轴数值段的大小
     * @param customMinValue
     *            用户自定义的坐标轴最小值
     * @param customMaxValue
     *            用户自定义的坐标轴最大值
     * @return 相邻刻度之间的距离.
     */
    public static float caculateAxisPosition(int position, List axisLabelList,
            List axisPosList, List axisWHList, double axisLength,
            boolean needToAddCustomMMValue, boolean hasCustomMMValue,
            double customMinValue, double customMaxValue) {
        // plusValue is the pixel distance between adjacent ticks; headValue and tailValue are
        // extra gaps at the two ends for user-set bounds that lie beyond the outer ticks.
        float plusValue, headValue = 0, tailValue = 0;
        if (hasCustomMMValue) {
            // The outer labels must parse as numbers, so this path expects unformatted numeric
            // strings; their difference divided by the gap count gives the tick increment.
            double tmpFValue = Double.parseDouble(axisLabelList.get(0)
                    .toString());
            double tmpLValue = Double.parseDouble(axisLabelList.get(
                    axisLabelList.size() - 1).toString());
            double minValue = Math.min(tmpFValue, tmpLValue);
            double maxValue = Math.max(tmpFValue, tmpLValue);
            double increment = Math.abs(maxValue - minValue)
                    / (axisLabelList.size() - 1);
            // The axis length is shared among the label gaps plus the extra span counted in
            // increments. Example: six labels from 100 down to 0, custom bounds -10 and 110,
            // length 300: increment 20, extra (10+10)/20 = 1, plusValue 300/6 = 50, head and tail
            // each 50*10/20 = 25.
            plusValue = (float) Math
                    .abs(axisLength
                            / ((Math.abs(minValue - customMinValue) + Math
                                    .abs(customMaxValue - maxValue))
                                    / increment + axisLabelList.size() - 1));

            headValue = (float) Math.abs(plusValue
                    * (minValue - customMinValue) / increment);
            tailValue = (float) Math.abs(plusValue
                    * (customMaxValue - maxValue) / increment);
        } else {
            // Without user bounds the ticks fill the length evenly, so six labels over 300 pixels
            // sit 60 apart, from 0 to 300.
            plusValue = (float) axisLength / ((float) (axisLabelList.size() - 1));
        }
        // A throwaway list lets the loops below add widths without null checks.
        if (axisWHList == null) {
            axisWHList = new ArrayList();
        }

        // Positions 1 and 3 put the head gap at offset 0. With the numbers above they add
        // positions 0, 25, 75 to 275, then 300, and widths 25, 50 five times, 25 and 0. Each width
        // is the distance to the next entry, and the last tick takes the tail gap; axisPosList is
        // appended to, not cleared.
        if (position == 3 || position == 1) {
            if (headValue > 0) {
                axisPosList.add(new Double(0));
                axisWHList.add(new Double(headValue));
            }
            for (int tH = 0; tH < axisLabelList.size(); tH++) {
                axisPosList.add(new Double(plusValue * tH + headValue));
                if (tH == axisLabelList.size() - 1) {
                    axisWHList.add(new Double(tailValue));
                } else {
                    axisWHList.add(new Double(plusValue));
                }
            }
            if (tailValue > 0) {
                axisPosList.add(new Double(axisLength));
                axisWHList.add(new Double(0));
            }
        }

        // Positions 2 and 4 lay out the same way with head and tail swapped, so the tail gap comes
        // first; any other position adds no positions or widths.
        if (position == 2 || position == 4) {
            if (tailValue > 0) {
                axisPosList.add(new Double(0));
                axisWHList.add(new Double(tailValue));
            }
            for (int tV = 0; tV < axisLabelList.size(); tV++) {
                axisPosList.add(new Double(plusValue * tV + tailValue));
                if (tV == axisLabelList.size() - 1) {
                    axisWHList.add(new Double(headValue));
                } else {
                    axisWHList.add(new Double(plusValue));
                }
            }
            if (headValue > 0) {
                axisPosList.add(new Double(axisLength));
                axisWHList.add(new Double(0));
            }
        }

        // 自定义最大/小值与正常的刻度值的比较，如果大于0就留空显示
        if (needToAddCustomMMValue) {
            // The custom min is appended after the last label and the custom max is inserted
            // before the first. For positions 1 to 4 this keeps the label count equal to the
            // number of positions added above.
            if (headValue > 0) {
                axisLabelList.add(new StringBuffer().append("").append(
                        customMinValue).toString());
            }
            if (tailValue > 0) {
                axisLabelList.add(0, new StringBuffer().append("").append(
                        customMaxValue).toString());
            }
        }

        // Returns the spacing between adjacent regular ticks.
        return plusValue;
    }
}
