/*
 * Draws a stock chart for sub types 0 to 3: high-low-close, open-high-low-close, and the same two
 * with a volume bar series on a second value axis. paint lays out the category axis and one or two
 * value axes inside the plot bounds and puts the category band's top edge on the value-axis zero
 * line. It maps every value to a height on a shared scale and hands one category at a time to a
 * private helper that draws lines, markers, bodies and labels. Each helper returns hotspot boxes
 * built from the running offset that paint keeps in startPoint, and paint files them into the
 * descriptor's shape map. The axes are painted last, over the plot contents, and each Graphics2D
 * copy is disposed before paint returns.
 */
package com.fr.chart.plot;

import com.fr.base.background.Background;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.StockChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 股票绘制类
 */
public class StockPlot extends AbstractPlot {

    /**
     * paint later casts the descriptor's chart style to StockChartStyle, so a descriptor carrying
     * another style type fails there with a ClassCastException.
     */
    public StockPlot(ChartDescriptor chartDescriptor) {
        super(chartDescriptor);
    }

    /**
     * 画图方法
     */
    public void paint(Graphics2D g, Rectangle2D plotBounds, ChartData chartData) {
        // 利用原有的G2D创建一下新的画笔,避免后面二次使用时出现问题
        Graphics2D g2d = (Graphics2D) g.create();
        // 带上偏移量
        Dimension2D startPoint = new DoubleDimension2D(plotBounds.getX(), plotBounds.getY());
        // From here on, drawing coordinates are relative to the plot bounds' top-left corner.
        // startPoint keeps the same offset in the caller's coordinates so that hotspot boxes can
        // be reported there.
        g2d.translate(plotBounds.getX(), plotBounds.getY());
        //获取当前具体样式
        StockChartStyle stockStyle = (StockChartStyle) getChartDescriptor().getChartStyle();
        //子类型
        int subType = stockStyle.getSubType();
        //获取X/Y轴信息
        CategoryAxis xAxis = stockStyle.getXAxis();
        ValueAxis yAxis = stockStyle.getYAxis();
        // The second value axis is read for every sub type, but it is only measured, used for
        // layout and painted for sub types 2 and 3.
        ValueAxis y2Axis = stockStyle.getY2Axis();

        //这里布局重新开始
        List xAxisLabelList = new ArrayList();
        //X轴标题
        PlotUtils.refreshCategoryAxisList(xAxisLabelList, chartData, xAxis.getLabelFormat());

        //Y轴标题
        List yAxisLabelList = new ArrayList();
        List yAxisValueList = new ArrayList();
        // For sub types 0 and 1 all series share the left axis, so its ticks cover series 0 up to
        // the series count. For 2 and 3 only series 0, the volume, is counted, because the price
        // series go on the right axis. Later code treats index 0 of the value list as the axis
        // maximum and the last index as the minimum.
        PlotUtils.refreshValueAxisList(yAxisLabelList, yAxisValueList, chartData, 0, subType < 2 ? chartData.getSeriesCount() : 1, yAxis.getLabelFormat(), 0.0);

        // Both second-axis lists stay empty unless the sub type is 2 or 3.
        List y2AxisLabelList = new ArrayList();
        List y2AxisValueList = new ArrayList();

        //标题最大宽度/高度
        double xAxisHeight = xAxis.getMaxSpace(3, xAxisLabelList, true);
        double yAxisWidth = yAxis.getMaxSpace(2, yAxisLabelList, true);
        // Stays 0 without a right axis, so the right band gets no width and all of the width left
        // after the left axis goes to the plot.
        double y2AxisWidth = 0.0;
        //得到轴文字的高度,相应的 0 的位置可以上下调一调,免得挤一起
        double yLabelFontHeight = GraphHelper.getFontMetrics(yAxis.getLabelFont()).getHeight();
        // Stays 0 without a right axis, so the Math.max of the two font heights further down
        // reduces to the left axis font height.
        double y2LabelFontHeight = 0.0;

        //有连续的Y1，Y2的话
        if (subType == 2 || subType == 3) {
            // The right axis covers series 1 through the last, which are the price series in both
            // volume layouts.
            PlotUtils.refreshValueAxisList(y2AxisLabelList, y2AxisValueList, chartData, 1, chartData.getSeriesCount(), y2Axis.getLabelFormat(), 0.0);
            y2AxisWidth = y2Axis.getMaxSpace(2, y2AxisLabelList, true);
            //得到轴文字的高度,相应的 0 的位置可以上下调一调,免得挤一起
            y2LabelFontHeight = GraphHelper.getFontMetrics(y2Axis.getLabelFont()).getHeight();
        }

        // Example: a 600-wide plot with a 50-wide left axis and a 40-wide right axis leaves 510
        // for the category band and for the plot area drawn above it.
        double xAxisWidth = plotBounds.getWidth() - yAxisWidth - y2AxisWidth;//扣除左右分类后剩余的宽度
        double yAxisHeight = plotBounds.getHeight() - xAxisHeight;//同样地,有左,右分类的话,高度要扣除
        //四个区域
        Rectangle2D xAxisBounds = new Rectangle2D.Double(yAxisWidth, plotBounds.getHeight() - xAxisHeight + yLabelFontHeight / 2,
                xAxisWidth, xAxisHeight);
        // Both value-axis bands start half a label height below the top so that the topmost tick
        // label has room. The category band was pushed down by the same half height, so the bands
        // line up.
        Rectangle2D yAxisBounds = new Rectangle2D.Double(0, yLabelFontHeight / 2, yAxisWidth, yAxisHeight);
        Rectangle2D y2AxisBounds = new Rectangle2D.Double(yAxisWidth + xAxisWidth, yLabelFontHeight / 2, y2AxisWidth, yAxisHeight);

        //防挤,如果有负轴,就扣除负轴空间
        int zeroIndex = yAxisValueList.indexOf(new Double(0));
        // indexOf gives the position of the 0.0 tick counted from the top. When zero is not the
        // last tick, the axis has a negative part. When 0.0 is absent, indexOf returns -1, which
        // also enters this branch. The branch shrinks the value height and grows the category band
        // upward so that the band's top edge sits on the zero tick.
        if (zeroIndex < yAxisValueList.size() - 1) {
            //X轴高度上移一个标题高度
            double xAxisTitleHeight = xAxis.getTitleSpace(3);
            //Y轴高度扣除上移的部分 * 最大值占总百分比
            yAxisHeight = plotBounds.getHeight() - xAxisTitleHeight - Math.max(yLabelFontHeight, y2LabelFontHeight);
            // Both value-axis bands get the reduced height so that left and right ticks keep the
            // same spacing.
            yAxisBounds.setRect(yAxisBounds.getX(), yAxisBounds.getY(), yAxisBounds.getWidth(), yAxisHeight);
            y2AxisBounds.setRect(y2AxisBounds.getX(), y2AxisBounds.getY(), y2AxisBounds.getWidth(), yAxisHeight);
            // Example: ticks 20, 10, 0, -10, -20 give zeroIndex 2 and size - 1 = 4, so the band
            // takes (4 - 2) / 4, half the value height. The title space and half the larger label
            // font height are added to that. With a value height of 200, a title of 20 and fonts
            // of 12, the band is 100 + 20 + 6 = 126.
            xAxisHeight = (yAxisBounds.getHeight() * (yAxisValueList.size() - 1 - zeroIndex)) / (yAxisValueList.size() - 1) + xAxisTitleHeight + Math.max(yLabelFontHeight, y2LabelFontHeight) / 2;
            // The band is anchored to the bottom of the plot, so its top edge, used below as the
            // zero line, lies at the plot height minus the new band height.
            xAxisBounds.setRect(xAxisBounds.getX(), plotBounds.getHeight() - xAxisHeight, xAxisBounds.getWidth(), xAxisHeight);
        }

        //Plot填充区域
        Graphics2D g2dPlot = (Graphics2D) g2d.create();
        // startPoint and g2dPlot receive the same shift, so a point drawn at (x, y) on g2dPlot is
        // reported at startPoint plus (x, y). The origin is now the left end of the category
        // band's top edge, which is the zero line, and positive values get negative y.
        startPoint.setSize(startPoint.getWidth() + xAxisBounds.getX(), startPoint.getHeight() + xAxisBounds.getY());
        g2dPlot.translate(xAxisBounds.getX(), xAxisBounds.getY());

        // Height of one tick step. It is used only to place the red data error text two steps
        // above the zero line.
        double yAxisCentHeight = Math.abs(yAxisHeight / (yAxisValueList.size() - 1));//Y轴每格的高度
        //此处指的是Y轴左侧的最大最小值
        double maxValue = ((Number) yAxisValueList.get(0)).doubleValue();
        // maxValue and minValue span the whole left axis, and their absolute values together set
        // the units-to-pixels scale used for both the background and the data.
        double minValue = ((Number) yAxisValueList.get(yAxisValueList.size() - 1)).doubleValue();
        //正负轴同比缩放
        double maxPlusHeight = Math.abs(yAxisHeight * maxValue / (maxValue + Math.abs(minValue)));//正轴的高度(按同比估算)
        // Together with the line above, this gives the positive and negative parts one scale. With
        // a height of 200, a max of 20 and a min of -20, each part is 100 high. With a min of 0,
        // the positive part takes the full height and the negative part is 0.
        double maxMinusHeight = Math.abs(yAxisHeight * minValue / (maxValue + Math.abs(minValue)));//负轴的高度(按同比估算)

        //	先画背景
        if (stockStyle.getPlotBackground() != null) {
            // The background runs from the top of the positive part down to the bottom of the
            // negative part, both measured from the zero line at y = 0.
            stockStyle.getPlotBackground().paint(g2dPlot, new Rectangle2D.Double(0, -maxPlusHeight, xAxisBounds.getWidth(), maxPlusHeight + maxMinusHeight));
        }

        //绘制网格线条
        if (stockStyle.getPlotGridLineStyle() != 0) {
            g2dPlot.setPaint(stockStyle.getPlotGridLineColor());
            // Each tick gets one line at its scaled distance from zero: above the zero line for
            // non-negative ticks and below it for negative ones. It uses the same pixels per unit
            // as the background.
            for (int i = 0; i < yAxisValueList.size(); i++) {
                double tmpValue = ((Double) yAxisValueList.get(i)).doubleValue();
                if (tmpValue >= 0) {
                    // Example: tick 10 with a height of 200, a max of 20 and a min of -20 gives
                    // 200 * 10 / 40 = 50, so the line is drawn at y = -50.
                    double tmpHeight = Math.abs(yAxisHeight * tmpValue / (maxValue + Math.abs(minValue)));
                    GraphHelper.drawLine(g2dPlot, 0, -tmpHeight, xAxisBounds.getWidth(), -tmpHeight, stockStyle.getPlotGridLineStyle());
                } else {
                    double tmpHeight = Math.abs(yAxisHeight * tmpValue / (maxValue + Math.abs(minValue)));
                    GraphHelper.drawLine(g2dPlot, 0, tmpHeight, xAxisBounds.getWidth(), tmpHeight, stockStyle.getPlotGridLineStyle());
                }
            }
        }

        //Plot边框
        if (stockStyle.getPlotBorderLineStyle() != 0) {
            g2dPlot.setPaint(stockStyle.getPlotBorderLineColor());
            // The border uses the same rectangle as the background.
            GraphHelper.drawRect(g2dPlot, 0, -maxPlusHeight, xAxisBounds.getWidth(), maxPlusHeight + maxMinusHeight, stockStyle.getPlotBorderLineStyle());
        }

        //提取绘图需要用的一些值
        int rowCount = chartData.getSeriesCount();
        // The category count sets the number of slices. With no categories, none of the
        // per-category loops below runs.
        int columnCount = chartData.getCategoryLabelCount();
        // Each category gets an equal slice of the plot width. Markers and bars are centred in
        // their slice, starting half a slice from the left edge.
        double xAxisCentWidth = xAxisWidth / columnCount;//X轴每格的宽度

        /**
         * 根据子类型的不同分别画图
         */
        if (subType == 0) {//子类型1：High-Low-Close
            // High-low-close needs exactly three series, read in the order high, low, close. Any
            // other count draws the red error message instead of the chart, two tick steps above
            // the zero line with a 2-pixel margin on each side.
            if (rowCount != 3) {
                g2dPlot.setPaint(Color.red);
                GraphHelper.drawAutoWrapString(g2dPlot, getDataErrorText(subType), 2, -2 * yAxisCentHeight + 2, xAxisBounds.getWidth() - 4);
            } else {
                //三个纵轴的对应Number格式值
                double startX = xAxisCentWidth / 2;
                Number[] highLowCloseNumberArray = new Number[3];
                double[] highLowCloseValueArray = new double[3];
                // The three arrays are reused across categories instead of being rebuilt, which
                // the close line below depends on.
                double[] highLowCloseStartYArray = new double[3];

                for (int j = 0; j < columnCount; j++) {
                    List valueList = new ArrayList();
                    //用于保存点的信息
                    ShapeKey shapeKey = new ShapeKey();
                    // A new key is made for each category and labelled with its category. It is
                    // then updated in place for each series.
                    shapeKey.setXLabel(chartData.getCategoryLabel(j));
                    //保存X上一轮的坐标,提供给标志性连线
                    double lastStartX = startX;
                    // This is read before the inner loop refreshes the array, so it is the
                    // previous category's close height. For the first category it is the array's
                    // initial 0, which the j != 0 test below leaves unused.
                    double lastCloseStartY = highLowCloseStartYArray[2];

                    for (int i = 0; i < 3; i++) {
                        highLowCloseNumberArray[i] = chartData.getValueAt(i, j);
                        // Missing values are drawn and labelled as 0, which puts them on the zero
                        // line.
                        if (highLowCloseNumberArray[i] == null) {
                            highLowCloseNumberArray[i] = new Double(0);
                        }
                        highLowCloseValueArray[i] = highLowCloseNumberArray[i].doubleValue();

                        // Positive values map upward with the positive part's scale, maxPlusHeight
                        // / maxValue, and zero or negative values map downward with the negative
                        // part's scale. Example: maxPlusHeight 100, maxValue 20 and a value of 15
                        // give y = -75. When minValue is 0 there is no negative part, so
                        // non-positive values land on the zero line instead of being divided by
                        // zero.
                        if (highLowCloseValueArray[i] > 0) {
                            highLowCloseStartYArray[i] = -Math.abs(maxPlusHeight * highLowCloseValueArray[i] / maxValue);
                        } else {
                            highLowCloseStartYArray[i] = minValue == 0 ? 0 : Math.abs(maxMinusHeight * highLowCloseValueArray[i] / minValue);
                        }
                    }
                    //绘制每一组数据High和Low连线和Close的点
                    ArrayList location = paintHighLowClose(g2dPlot, stockStyle,
                            startX, highLowCloseNumberArray, highLowCloseStartYArray, startPoint);
                    //将点的信息保存进shapeMap中
                    for (int index = 0; index < location.size(); index++) {
                        // location holds three hotspots in series order (high, low, close), so
                        // each index is also its series index. The same ShapeKey instance is
                        // updated and passed on every pass.
                        shapeKey.setYValue(highLowCloseNumberArray[index].doubleValue());
                        shapeKey.setSeries(chartData.getSeriesLabel(index));
                        shapeKey.setChartStyle(stockStyle);
                        valueList.add(location.get(index));
                        // valueList is created per category, so it holds only this category's
                        // hotspots, and each call passes the list as built so far.
                        getChartDescriptor().setShapeMap(shapeKey, valueList);
                    }

                    //连接标志点
                    startX += xAxisCentWidth;
                    // After the increment, lastStartX is this category's centre and lastStartX -
                    // xAxisCentWidth is the previous one's. The close line therefore runs from the
                    // previous close to this one. The first category has no predecessor and is
                    // skipped, as is any close line whose style is 0.
                    if (j != 0 && stockStyle.getCloseLineStyle() != 0) {
                        g2dPlot.setPaint(stockStyle.getCloseLineColor());
                        GraphHelper.drawLine(g2dPlot, lastStartX - xAxisCentWidth, lastCloseStartY, lastStartX, highLowCloseStartYArray[2],
                                stockStyle.getCloseLineStyle());
                    }
                }
            }
        } else if (subType == 1) {//子类型2：Open-High-Low-Close
            // Open-high-low-close needs exactly four series in the order open, high, low, close;
            // any other count shows the error text.
            if (rowCount != 4) {
                g2dPlot.setPaint(Color.red);
                GraphHelper.drawAutoWrapString(g2dPlot, getDataErrorText(subType), 2, -2 * yAxisCentHeight + 2, xAxisBounds.getWidth() - 4);
            } else {
                //数值形式、数值格式、坐标格式四个纵轴的对应值
                double startX = xAxisCentWidth / 2;
                Number[] openHighLowCloseNumberArray = new Number[4];
                double[] openHighLowCloseValueArray = new double[4];
                double[] openHighLowCloseStartYArray = new double[4];
                for (int j = 0; j < columnCount; j++) {
                    // This holds only this category's hotspots, as in the high-low-close branch.
                    List valueList = new ArrayList();
                    //用于保存点的信息
                    ShapeKey shapeKey = new ShapeKey();
                    shapeKey.setXLabel(chartData.getCategoryLabel(j));

                    for (int i = 0; i < 4; i++) {
                        openHighLowCloseNumberArray[i] = chartData.getValueAt(i, j);
                        if (openHighLowCloseNumberArray[i] == null) {
                            openHighLowCloseNumberArray[i] = new Double(0);
                        }
                        openHighLowCloseValueArray[i] = openHighLowCloseNumberArray[i].doubleValue();

                        if (openHighLowCloseValueArray[i] > 0) {
                            openHighLowCloseStartYArray[i] = -Math.abs(maxPlusHeight * openHighLowCloseValueArray[i] / maxValue);
                        } else {
                            openHighLowCloseStartYArray[i] = minValue == 0 ? 0 : Math.abs(maxMinusHeight * openHighLowCloseValueArray[i] / minValue);
                        }
                    }

                    ArrayList location = paintOpenHighLowClose(g2dPlot, stockStyle,
                            startX, xAxisCentWidth, openHighLowCloseNumberArray, openHighLowCloseValueArray, openHighLowCloseStartYArray, startPoint);
                    // location from paintOpenHighLowClose holds the high and low hotspots, then a
                    // string naming the series at the top of the body, then the body hotspot. The
                    // string is "0" for open when open is at or above close, otherwise "3" for
                    // close. The first two entries map to series 1 and 2. The string only picks
                    // the series for the body hotspot and files nothing itself.
                    int tmpSpecial = 0;
                    for (int index = 0; index < location.size(); index++) {
                        if (index < 2) {
                            shapeKey.setYValue(openHighLowCloseNumberArray[index + 1].doubleValue());
                            shapeKey.setSeries(chartData.getSeriesLabel(index + 1));
                            shapeKey.setChartStyle(stockStyle);
                            valueList.add(location.get(index));
                            getChartDescriptor().setShapeMap(shapeKey, valueList);
                        } else if (index == 2) {
                            Object tmp = location.get(index);
                            if (tmp instanceof String && tmp.equals("0")) {
                                tmpSpecial = 0;
                            } else {
                                tmpSpecial = 3;
                            }
                        } else {
                            // The body hotspot is filed under the series chosen from the string,
                            // open or close, with that series' value.
                            shapeKey.setYValue(openHighLowCloseNumberArray[tmpSpecial].doubleValue());
                            shapeKey.setSeries(chartData.getSeriesLabel(tmpSpecial));
                            valueList.add(location.get(index));
                            getChartDescriptor().setShapeMap(shapeKey, valueList);
                            shapeKey.setChartStyle(stockStyle);
                        }
                    }
                    // Advance to the next slice centre.
                    startX += xAxisCentWidth;
                }
            }

        } else if (subType == 2 || subType == 3) {
            // Position of the zero tick on the right axis, counted from the top. As on the left, a
            // missing 0.0 gives -1 and also takes the first branch.
            int zero2Index = y2AxisValueList.indexOf(new Double(0));
            double y2ZeroHeight;
            if (zero2Index < y2AxisValueList.size() - 1) {
                // Example: right ticks 100, 50, 0, -50, -100 give zero2Index 2. With a value
                // height of 200 and a larger label font of 12, the right zero line is 200 * 2 / 4
                // + 6 = 106 below the top of the plot bounds.
                y2ZeroHeight = yAxisBounds.getHeight() * zero2Index / (y2AxisValueList.size() - 1) + Math.max(yLabelFontHeight, y2LabelFontHeight) / 2;
            } else {
                // When zero is the last right tick, the right zero line is taken to be the left
                // one, the category band's top edge.
                y2ZeroHeight = xAxisBounds.getY();
            }
            //此处指的是Y轴右侧的最大最小值
            double maxValue2 = ((Number) y2AxisValueList.get(0)).doubleValue();
            double minValue2 = ((Number) y2AxisValueList.get(y2AxisValueList.size() - 1)).doubleValue();
            //右侧正负轴同比缩放
            double maxPlusHeight2 = Math.abs(yAxisHeight * maxValue2 / (maxValue2 + Math.abs(minValue2)));//正轴的高度(按同比估算)
            // The right axis uses its own split: a max of 100 and a min of -100 on a height of 200
            // give 100 above and 100 below its zero line, whatever the left split is.
            double maxMinusHeight2 = Math.abs(yAxisHeight * minValue2 / (maxValue2 + Math.abs(minValue2)));//负轴的高度(按同比估算)

            //第三个填充区域
            Graphics2D g2dPlot2 = (Graphics2D) g2d.create();
            // g2dPlot2's origin is the right end of the plot area at the right axis's zero line,
            // and startPoint moves to match. From here on, startPoint describes g2dPlot2, not
            // g2dPlot. That is why the volume hotspot, drawn on g2dPlot, is shifted back after
            // each helper call.
            startPoint.setSize(startPoint.getWidth() + xAxisBounds.getWidth(), startPoint.getHeight() + y2ZeroHeight - xAxisBounds.getY());
            g2dPlot2.translate(xAxisBounds.getX() + xAxisBounds.getWidth(), y2ZeroHeight);

            //子类型3 Volume-High-Low-Close
            if (subType == 2) {
                // Volume-high-low-close needs exactly four series: volume, high, low, close. The
                // error text is drawn on g2dPlot, relative to the left zero line.
                if (rowCount != 4) {
                    g2dPlot.setPaint(Color.red);
                    GraphHelper.drawAutoWrapString(g2dPlot, getDataErrorText(subType), 2, -2 * yAxisCentHeight + 2, xAxisBounds.getWidth() - 4);
                } else {
                    //四个纵轴的对应Number格式值
                    double startX = xAxisCentWidth / 2;
                    // On g2dPlot2 the right end of the plot area is x = 0, so subtracting the
                    // width lines startX2 up with startX in the same category slice.
                    double startX2 = -xAxisBounds.getWidth() + xAxisCentWidth / 2;
                    Number[] volumeHighLowCloseNumberArray = new Number[4];
                    double[] volumeHighLowCloseValueArray = new double[4];
                    double[] volumeHighLowCloseStartYArray = new double[4];

                    for (int j = 0; j < columnCount; j++) {
                        List valueList = new ArrayList();
                        //用于保存点的信息
                        ShapeKey shapeKey = new ShapeKey();
                        // One key per category, updated in place for each series as in the other
                        // branches.
                        shapeKey.setXLabel(chartData.getCategoryLabel(j));

                        for (int i = 0; i < 4; i++) {
                            volumeHighLowCloseNumberArray[i] = chartData.getValueAt(i, j);
                            if (volumeHighLowCloseNumberArray[i] == null) {
                                volumeHighLowCloseNumberArray[i] = new Double(0);
                            }
                            volumeHighLowCloseValueArray[i] = volumeHighLowCloseNumberArray[i].doubleValue();
                            // Only the volume, series 0, is scaled against the left axis. Every
                            // price series is scaled against the right axis and is drawn on
                            // g2dPlot2.
                            if (i == 0) {    //最左端Y轴
                                if (volumeHighLowCloseValueArray[i] > 0) {
                                    volumeHighLowCloseStartYArray[i] = -Math.abs(maxPlusHeight * volumeHighLowCloseValueArray[i] / maxValue);
                                } else {
                                    volumeHighLowCloseStartYArray[i] = minValue == 0 ? 0 : Math.abs(maxMinusHeight * volumeHighLowCloseValueArray[i] / minValue);
                                }
                            } else {    //最右端Y轴
                                if (volumeHighLowCloseValueArray[i] > 0) {
                                    volumeHighLowCloseStartYArray[i] = -Math.abs(maxPlusHeight2 * volumeHighLowCloseValueArray[i] / maxValue2);
                                } else {
                                    volumeHighLowCloseStartYArray[i] = minValue2 == 0 ? 0 : Math.abs(maxMinusHeight2 * volumeHighLowCloseValueArray[i] / minValue2);
                                }
                            }
                        }
                        //						绘制每一组数据的成交量，High和Low连线和Close的点
                        ArrayList location = paintVolumeHighLowClose(g2dPlot, g2dPlot2, stockStyle, startX, startX2, xAxisCentWidth,
                                volumeHighLowCloseNumberArray, volumeHighLowCloseValueArray, volumeHighLowCloseStartYArray, startPoint);
                        // The helper built every hotspot from startPoint, which now points at
                        // g2dPlot2's origin. The volume bar was drawn on g2dPlot, so its hotspot
                        // is moved left by the plot width and up or down by the gap between the
                        // two zero lines, which undoes the earlier startPoint shift.
                        shiftHotspot((double[]) location.get(0), -xAxisBounds.getWidth(), xAxisBounds.getY() - y2ZeroHeight);
                        //将点的信息保存进shapeMap中
                        for (int index = 0; index < location.size(); index++) {
                            // Hotspots come back in series order (volume, high, low, close), so
                            // each index is also its series index.
                            shapeKey.setYValue(volumeHighLowCloseNumberArray[index].doubleValue());
                            shapeKey.setSeries(chartData.getSeriesLabel(index));
                            valueList.add(location.get(index));
                            getChartDescriptor().setShapeMap(shapeKey, valueList);
                            shapeKey.setChartStyle(stockStyle);
                        }

                        startX += xAxisCentWidth;
                        // startX2 moves with startX so both stay on the same category slice in
                        // their own coordinates.
                        startX2 += xAxisCentWidth;

                    }
                }
            }
            //子类型4 Volume-Open-High-Low-Close区域
            else if (subType == 3) {
                // Volume-open-high-low-close needs exactly five series: volume, open, high, low,
                // close.
                if (rowCount != 5) {
                    g2dPlot.setPaint(Color.red);
                    GraphHelper.drawAutoWrapString(g2dPlot, getDataErrorText(subType), 2, -2 * yAxisCentHeight + 2, xAxisBounds.getWidth() - 4);
                } else {
                    //五个纵轴的Number格式值、对应数值格式值、对应坐标格式值
                    double startX = xAxisCentWidth / 2;
                    double startX2 = -xAxisBounds.getWidth() + xAxisCentWidth / 2;
                    Number[] volumeHighLowCloseNumberArray = new Number[5];
                    double[] volumeHighLowCloseValueArray = new double[5];
                    double[] volumeHighLowCloseStartYArray = new double[5];

                    for (int j = 0; j < columnCount; j++) {
                        List valueList = new ArrayList();
                        //用于保存点的信息
                        ShapeKey shapeKey = new ShapeKey();
                        shapeKey.setXLabel(chartData.getCategoryLabel(j));
                        for (int i = 0; i < 5; i++) {
                            volumeHighLowCloseNumberArray[i] = chartData.getValueAt(i, j);
                            if (volumeHighLowCloseNumberArray[i] == null) {
                                volumeHighLowCloseNumberArray[i] = new Double(0);
                            }
                            volumeHighLowCloseValueArray[i] = volumeHighLowCloseNumberArray[i].doubleValue();
                            if (i == 0) {
                                if (volumeHighLowCloseValueArray[i] > 0) {
                                    volumeHighLowCloseStartYArray[i] = -Math.abs(maxPlusHeight * volumeHighLowCloseValueArray[i] / maxValue);
                                } else {
                                    volumeHighLowCloseStartYArray[i] = minValue == 0 ? 0 : Math.abs(maxMinusHeight * volumeHighLowCloseValueArray[i] / minValue);
                                }//最左端Y轴坐标
                            } else {
                                if (volumeHighLowCloseValueArray[i] > 0) {
                                    volumeHighLowCloseStartYArray[i] = -Math.abs(maxPlusHeight2 * volumeHighLowCloseValueArray[i] / maxValue2);
                                } else {
                                    volumeHighLowCloseStartYArray[i] = minValue2 == 0 ? 0 : Math.abs(maxMinusHeight2 * volumeHighLowCloseValueArray[i] / minValue2);
                                }//最右端Y轴坐标
                            }

                        }
                        ArrayList location = paintVolumeOpenHighLowClose(g2dPlot, g2dPlot2, stockStyle, startX, startX2, xAxisCentWidth,
                                volumeHighLowCloseNumberArray, volumeHighLowCloseValueArray, volumeHighLowCloseStartYArray, startPoint);
                        // The same correction as in the volume-high-low-close branch, because this
                        // helper also builds the volume hotspot from g2dPlot2's offset.
                        shiftHotspot((double[]) location.get(0), -xAxisBounds.getWidth(), xAxisBounds.getY() - y2ZeroHeight);
                        int tmpSpecial = 0;
                        //整个map中点的信息按照传入的顺序保存
                        for (int index = 0; index < location.size(); index++) {
                            // location holds the volume, high and low hotspots, then a
                            // body-direction string, then the body hotspot. The switch maps
                            // positions 0, 1 and 2 to series 0, 2 and 3. The helper adds exactly
                            // five entries, so the default branch is not reached.
                            int tmpIndex = 0;
                            switch (index) {
                                case 0:
                                    tmpIndex = 0;
                                    break;
                                case 1:
                                    tmpIndex = 2;
                                    break;
                                case 2:
                                    tmpIndex = 3;
                                    break;
                                case 3:
                                    Object tmpObject = location.get(index);
                                    // Only "1" (open at or above close) selects the open series.
                                    // The helper's other string, "2", falls through to series 4,
                                    // the close.
                                    if (tmpObject instanceof String && tmpObject.equals("1")) {
                                        tmpSpecial = 1;
                                    } else {
                                        tmpSpecial = 4;
                                    }
                                    // The string is only read to pick the body's series, so
                                    // continue skips filing it as a hotspot.
                                    continue;
                                case 4:
                                    tmpIndex = tmpSpecial;
                                    break;
                                default:
                            }
                            shapeKey.setYValue(volumeHighLowCloseNumberArray[tmpIndex].doubleValue());
                            shapeKey.setSeries(chartData.getSeriesLabel(tmpIndex));
                            valueList.add(location.get(index));
                            getChartDescriptor().setShapeMap(shapeKey, valueList);
                            shapeKey.setChartStyle(stockStyle);
                        }
                        startX += xAxisCentWidth;
                        startX2 += xAxisCentWidth;
                    }
                }
            }
            // Disposed inside this branch because it is only created here.
            g2dPlot2.dispose();
        }
        //释放资源
        g2dPlot.dispose();

        //画X轴
        xAxis.paint(g2d, xAxisBounds, 3, xAxisLabelList, false);
        //画Y轴
        yAxis.paint(g2d, yAxisBounds, 2, yAxisLabelList, true);
        //若有Y2轴
        if (subType == 2 || subType == 3) {
            // Axes are painted after the plot contents and on g2d, whose origin is the plot
            // bounds' corner, so the bands computed at the top of paint place them. The right axis
            // is painted only for the volume layouts.
            y2Axis.paint(g2d, y2AxisBounds, 4, y2AxisLabelList, true);
        }
        //释放资源
        g2d.dispose();

    }

    /**
     * 画一组高开低收图
     */
    private ArrayList paintHighLowClose(Graphics2D g2d, StockChartStyle stockStyle,
                                        double startX, Number[] highLowCloseNumberArray, double[] highLowCloseStartYArray, Dimension2D startPoint) {
        // Collects hotspots in a fixed order: high point, low point, close marker. Each is stored
        // as {1, left, bottom, right, top} in startPoint-based coordinates, and paint relies on
        // this order to match each entry to its series.
        ArrayList location = new ArrayList();

        //画High-Low线条
        if (stockStyle.getHighLowLineStyle() != 0) {
            // A style of 0 skips the line, but the two end-point hotspots below are still
            // recorded.
            g2d.setPaint(stockStyle.getHighLowLineColor());
            GraphHelper.drawLine(g2d, startX, highLowCloseStartYArray[0], startX, highLowCloseStartYArray[1],
                    stockStyle.getHighLowLineStyle());
        }
        // End-point hotspots are 1-pixel boxes at the rounded point, with the larger y stored
        // second as the bottom.
        location.add(new double[]{1, Math.round((float) startX) + startPoint.getWidth(), Math.round((float) highLowCloseStartYArray[0]) + 1 + startPoint.getHeight(), Math.round((float) startX) + 1 + startPoint.getWidth(), Math.round((float) highLowCloseStartYArray[0]) + startPoint.getHeight()});
        location.add(new double[]{1, Math.round((float) startX) + startPoint.getWidth(), Math.round((float) highLowCloseStartYArray[1]) + 1 + startPoint.getHeight(), Math.round((float) startX) + 1 + startPoint.getWidth(), Math.round((float) highLowCloseStartYArray[1]) + startPoint.getHeight()});

        //设置下marker的颜色
        g2d.setPaint(stockStyle.getCloseMarkerColor());
        //画Close标志
        stockStyle.getCloseMarker().paint(g2d, startX, highLowCloseStartYArray[2], stockStyle.getCloseMarkerSize());
        // The close hotspot spans the marker size to the right of and below the close point.
        location.add(new double[]{1, startX + startPoint.getWidth(), highLowCloseStartYArray[2] + stockStyle.getCloseMarkerSize() + startPoint.getHeight(), (startX + stockStyle.getCloseMarkerSize()) + startPoint.getWidth(), highLowCloseStartYArray[2] + startPoint.getHeight()});
        //画数据标签
        if (stockStyle.isShowValues()) {
            // Every value gets a label, including nulls replaced by 0. Each label sits to the
            // right of the marker-size offset and is vertically centred on its own value's y.
            for (int i = 0; i < highLowCloseNumberArray.length; i++) {
                String valueString;
                //若自定义了格式,按自定义的格式描绘;若无,按常规方式
                if (stockStyle.getValuesFormat() != null) {
                    valueString = stockStyle.getValuesFormat().format(highLowCloseNumberArray[i]);
                } else {
                    valueString = Utils.objectToString(highLowCloseNumberArray[i]);
                }
                Dimension2D titleDimension = ChartUtils.getTextDimension(valueString, stockStyle.getValuesFRFont(),
                        stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle());
                double stringX = startX + stockStyle.getCloseMarkerSize();
                double stringY = highLowCloseStartYArray[i] - titleDimension.getHeight() / 2;
                ChartUtils.paintText(g2d, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(),
                        titleDimension.getHeight()), valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(),
                        stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(),
                        stockStyle.getValuesBorderColor());
            }
        }
        return location;
    }

    /**
     * Draws one category of the open-high-low-close layout and returns its hotspots in the order
     * high, low, body-direction string, body. paint reads the string to file the body under the
     * open or the close series.
     */
    private ArrayList paintOpenHighLowClose(Graphics2D g2d, StockChartStyle stockStyle,
                                            double startX, double xAxisCentWidth, Number[] openHighLowCloseNumberArray, double[] openHighLowCloseValueArray,
                                            double[] openHighLowCloseStartYArray, Dimension2D startPoint) {
        ArrayList location = new ArrayList();
        //画High－Low连线
        if (stockStyle.getHighLowLineStyle() != 0) {
            // High and low are series 1 and 2 here, because series 0 is the open.
            g2d.setPaint(stockStyle.getHighLowLineColor());
            GraphHelper.drawLine(g2d, startX, openHighLowCloseStartYArray[1], startX, openHighLowCloseStartYArray[2],
                    stockStyle.getHighLowLineStyle());
        }
        location.add(new double[]{1, Math.round((float) startX) + startPoint.getWidth(), Math.round((float) openHighLowCloseStartYArray[1]) + 1 + startPoint.getHeight(), Math.round((float) startX) + 1 + startPoint.getWidth(), Math.round((float) openHighLowCloseStartYArray[1]) + startPoint.getHeight()});
        location.add(new double[]{1, Math.round((float) startX) + startPoint.getWidth(), Math.round((float) openHighLowCloseStartYArray[2]) + 1 + startPoint.getHeight(), Math.round((float) startX) + 1 + startPoint.getWidth(), Math.round((float) openHighLowCloseStartYArray[2]) + startPoint.getHeight()});

        //渲染open-close容器及位置的初始坐标,默认为下跌,也可视正逆方向而定
        double startY, level;
        Background backgroundPaint;
        int borderLineStyle;
        Color borderLineColor;
        // Screen y grows downward, so when open is at or above close, the open's y is the top and
        // the close's y minus it is a non-negative height; for a rise the two swap. Example: open
        // 15 at y -75 and close 10 at y -50 give startY -75 and level 25. Equal values count as a
        // fall and give a zero-height body.
        if (openHighLowCloseValueArray[0] >= openHighLowCloseValueArray[3]) {
            startY = openHighLowCloseStartYArray[0];
            level = openHighLowCloseStartYArray[3] - openHighLowCloseStartYArray[0];
            // Down and up bodies take their fill and border from separate style settings.
            backgroundPaint = stockStyle.getDownBarBackground();
            borderLineStyle = stockStyle.getDownBarBorderLineStyle();
            borderLineColor = stockStyle.getDownBarBorderLineColor();
            // "0" is the open's series index, the value at the top of a falling body.
            location.add("0");
        } else {
            startY = openHighLowCloseStartYArray[3];
            level = openHighLowCloseStartYArray[0] - openHighLowCloseStartYArray[3];
            backgroundPaint = stockStyle.getUpBarBackground();
            borderLineStyle = stockStyle.getUpBarBorderLineStyle();
            borderLineColor = stockStyle.getUpBarBorderLineColor();
            // "3" is the close's series index, the value at the top of a rising body.
            location.add("3");
        }
        //创建矩形
        Rectangle2D openCloseRect = new Rectangle2D.Double(startX - xAxisCentWidth / 3, startY, xAxisCentWidth * 2 / 3, level);
        // The body is two thirds of a slice wide and centred on the high-low line.
        backgroundPaint.paint(g2d, openCloseRect);
        // The second and fourth values are the body's bottom (startY + level) and top (startY).
        location.add(new double[]{1, startX - xAxisCentWidth / 3 + startPoint.getWidth(), startY + level + startPoint.getHeight(), startX - xAxisCentWidth + startPoint.getWidth(), startY + startPoint.getHeight()});
        //画边框
        if (borderLineStyle != 0) {
            // A border style of 0 leaves the body without an outline.
            g2d.setPaint(borderLineColor);
            GraphHelper.draw(g2d, openCloseRect, borderLineStyle);
        }
        //画数据标签
        if (stockStyle.isShowValues()) {
            for (int i = 0; i < openHighLowCloseNumberArray.length; i++) {
                String valueString;
                //若自定义了格式,按自定义的格式描绘;若无,按常规方式
                if (stockStyle.getValuesFormat() != null) {
                    valueString = stockStyle.getValuesFormat().format(openHighLowCloseNumberArray[i]);
                } else {
                    valueString = Utils.objectToString(openHighLowCloseNumberArray[i]);
                }
                Dimension2D titleDimension = ChartUtils.getTextDimension(valueString, stockStyle.getValuesFRFont(),
                        stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle());
                // Labels start at the line itself, not offset by a marker size as in the
                // high-low-close layout.
                double stringX = startX;
                double stringY = openHighLowCloseStartYArray[i] - titleDimension.getHeight() / 2;
                ChartUtils.paintText(g2d, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(), titleDimension.getHeight()),
                        valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(), stockStyle.getIsVerticalText(),
                        stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(), stockStyle.getValuesBorderColor());
            }
        }
        return location;
    }

    /**
     * Draws one category of the volume-high-low-close layout across two coordinate systems. The
     * volume bar goes on g2d, against the left axis; the high-low line, close marker and price
     * labels go on g2d2, against the right axis. It returns hotspots for volume, high, low and
     * close in that order, all built from startPoint, which matches g2d2, so paint shifts the
     * volume entry afterwards.
     */
    private ArrayList paintVolumeHighLowClose(Graphics2D g2d, Graphics2D g2d2, StockChartStyle stockStyle, double startX, double startX2, double xAxisCentWidth,
                                              Number[] volumeHighLowCloseNumberArray, double[] volumeHighLowCloseValueArray, double[] volumeHighLowCloseStartYArray, Dimension2D startPoint) {
        ArrayList location = new ArrayList();
        //画出交易量的矩形
        Rectangle2D volumeRect = new Rectangle2D.Double(startX - xAxisCentWidth / 4, Math.min(0, volumeHighLowCloseStartYArray[0]), xAxisCentWidth * 1 / 2, Math.abs(volumeHighLowCloseStartYArray[0]));
        // The bar is half a slice wide around startX and spans from the zero line to the volume's
        // y. For a positive volume y0 is negative, so the bar runs from y0 down to 0; for a
        // negative volume it runs from 0 down to y0. A null bar background skips the fill.
        if (stockStyle.getVolumeBarBackground() != null) {
            stockStyle.getVolumeBarBackground().paint(g2d, volumeRect);
        }
        // Built from the bar's bounds as {1, left, bottom, right, top}.
        location.add(new double[]{1, volumeRect.getMinX() + startPoint.getWidth(), volumeRect.getMaxY() + startPoint.getHeight(), volumeRect.getMaxX() + startPoint.getWidth(), volumeRect.getMinY() + startPoint.getHeight()});

        //画边框
        if (stockStyle.getVolumeBarBorderLineStyle() != 0) {
            g2d.setPaint(stockStyle.getVolumeBarBorderLineColor());
            GraphHelper.draw(g2d, volumeRect, stockStyle.getVolumeBarBorderLineStyle());
        }

        //画High－Low连线
        if (stockStyle.getHighLowLineStyle() != 0) {
            // Drawn on g2d2 at startX2, so the line follows the right axis's zero line and scale.
            g2d2.setPaint(stockStyle.getHighLowLineColor());
            GraphHelper.drawLine(g2d2, startX2, volumeHighLowCloseStartYArray[1], startX2, volumeHighLowCloseStartYArray[2],
                    stockStyle.getHighLowLineStyle());
        }

        //画出高开低收图
        Point one = new Point(Math.round((float) startX2), Math.round((float) volumeHighLowCloseStartYArray[1]));
        Point two = new Point(Math.round((float) startX2), Math.round((float) volumeHighLowCloseStartYArray[2]));
        // High and low end points are rounded to whole pixels through Point and reported as
        // 1-pixel boxes.
        location.add(new double[]{1, one.getX() + startPoint.getWidth(), one.getY() + 1 + startPoint.getHeight(), one.getX() + 1 + startPoint.getWidth(), one.getY() + startPoint.getHeight()});
        location.add(new double[]{1, two.getX() + startPoint.getWidth(), two.getY() + 1 + startPoint.getHeight(), two.getX() + 1 + startPoint.getWidth(), two.getY() + startPoint.getHeight()});

        //设置下marker的颜色
        g2d2.setPaint(stockStyle.getCloseMarkerColor());
        //画Close标志
        stockStyle.getCloseMarker().paint(g2d2, startX2, volumeHighLowCloseStartYArray[3], stockStyle.getCloseMarkerSize());
        // The close is series 3 here, and its hotspot spans the marker size to the right of and
        // below the close point.
        location.add(new double[]{1, startX2 + startPoint.getWidth(), volumeHighLowCloseStartYArray[3] + stockStyle.getCloseMarkerSize() + startPoint.getHeight(),
                (startX2 + stockStyle.getCloseMarkerSize()) + startPoint.getWidth(), volumeHighLowCloseStartYArray[3] + startPoint.getHeight()});

        if (stockStyle.isShowValues()) {
            for (int i = 0; i < volumeHighLowCloseNumberArray.length; i++) {
                String valueString;
                //若自定义了格式,按自定义的格式描绘;若无,按常规方式
                if (stockStyle.getValuesFormat() != null) {
                    valueString = stockStyle.getValuesFormat().format(volumeHighLowCloseNumberArray[i]);
                } else {
                    valueString = Utils.objectToString(volumeHighLowCloseNumberArray[i]);
                }
                Dimension2D titleDimension = ChartUtils.getTextDimension(valueString, stockStyle.getValuesFRFont(),
                        stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle());
                //画数据标签
                if (i == 0) {                                                //（1）交易量的数值画在交易量矩形处
                    // The volume label is centred on the bar. For a positive volume it sits above
                    // the bar's top; otherwise its top edge is at the volume's y, which puts it
                    // under a negative bar or on the zero line.
                    double stringX = startX - titleDimension.getWidth() / 2;
                    double stringY = volumeHighLowCloseStartYArray[i];
                    if (volumeHighLowCloseValueArray[0] > 0) {
                        stringY = volumeHighLowCloseStartYArray[i] - titleDimension.getHeight();
                    }
                    ChartUtils.paintText(g2d, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(),
                            titleDimension.getHeight()), valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(),
                            stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(),
                            stockStyle.getValuesBorderColor());
                } else {                                                                                        //（2）其他数值正常显示
                    // Price labels go to the right of the marker-size offset on the right-axis
                    // graphics, vertically centred on each value.
                    double stringX = startX2 + stockStyle.getCloseMarkerSize();
                    double stringY = volumeHighLowCloseStartYArray[i] - titleDimension.getHeight() / 2;
                    ChartUtils.paintText(g2d2, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(),
                            titleDimension.getHeight()), valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(),
                            stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(),
                            stockStyle.getValuesBorderColor());
                }
            }
        }
        return location;
    }

    /**
     * Draws one category of the volume-open-high-low-close layout. The volume bar goes on g2d
     * against the left axis; the high-low line and the open-close body go on g2d2 against the
     * right axis. It returns five entries: volume, high, low, a string ("1" when open is at or
     * above close, else "2") and the body hotspot.
     */
    private ArrayList paintVolumeOpenHighLowClose(Graphics2D g2d, Graphics2D g2d2, StockChartStyle stockStyle, double startX, double startX2,
                                                  double xAxisCentWidth, Number[] volumeOpenHighLowCloseNumberArray, double[] volumeOpenHighLowCloseValueArray, double[] volumeOpenHighLowCloseStartYArray, Dimension2D startPoint) {
        ArrayList location = new ArrayList();
        //画出交易量的矩形
        Rectangle2D volumeRect = new Rectangle2D.Double(startX - xAxisCentWidth / 4, Math.min(0, volumeOpenHighLowCloseStartYArray[0]), xAxisCentWidth * 1 / 2, Math.abs(volumeOpenHighLowCloseStartYArray[0]));
        if (stockStyle.getVolumeBarBackground() != null) {
            stockStyle.getVolumeBarBackground().paint(g2d, volumeRect);
        }
        // These are the same bounds as the bar, written out from the raw y. |y0| + min(0, y0) is 0
        // for a positive volume (y0 negative) and y0 for a negative one, which is the bar's bottom
        // edge.
        location.add(new double[]{1, startX - xAxisCentWidth / 4 + startPoint.getWidth(), Math.abs(volumeOpenHighLowCloseStartYArray[0]) + Math.min(0, volumeOpenHighLowCloseStartYArray[0]) + startPoint.getHeight(), startX + xAxisCentWidth / 4 + startPoint.getWidth(), Math.min(0, volumeOpenHighLowCloseStartYArray[0]) + startPoint.getHeight()});

        //画边框
        if (stockStyle.getVolumeBarBorderLineStyle() != 0) {
            g2d.setPaint(stockStyle.getVolumeBarBorderLineColor());
            GraphHelper.draw(g2d, volumeRect, stockStyle.getVolumeBarBorderLineStyle());
        }
        //画High－Low连线
        if (stockStyle.getHighLowLineStyle() != 0) {
            g2d2.setPaint(stockStyle.getHighLowLineColor());
            GraphHelper.drawLine(g2d2, startX2, volumeOpenHighLowCloseStartYArray[2], startX2, volumeOpenHighLowCloseStartYArray[3],
                    stockStyle.getHighLowLineStyle());
        }
        // High and low are series 2 and 3 here, one past their place in the plain
        // open-high-low-close layout, because series 0 is the volume.
        location.add(new double[]{1, Math.round((float) startX2) + startPoint.getWidth(), Math.round((float) volumeOpenHighLowCloseStartYArray[2]) + 1 + startPoint.getHeight(), Math.round((float) startX2) + 1 + startPoint.getWidth(), Math.round((float) volumeOpenHighLowCloseStartYArray[2]) + startPoint.getHeight()});
        location.add(new double[]{1, Math.round((float) startX2) + startPoint.getWidth(), Math.round((float) volumeOpenHighLowCloseStartYArray[3]) + 1 + startPoint.getHeight(), Math.round((float) startX2) + 1 + startPoint.getWidth(), Math.round((float) volumeOpenHighLowCloseStartYArray[3]) + startPoint.getHeight()});

        //渲染open-close容器及位置的初始坐标,默认为下跌,也可视正逆方向而定
        double startY, level;
        Background backgroundPaint;
        int borderLineStyle;
        Color borderLineColor;
        // Open is series 1 and close is series 4 in this layout. As in the plain layout, equal
        // values count as a fall and give a zero-height body.
        if (volumeOpenHighLowCloseValueArray[1] >= volumeOpenHighLowCloseValueArray[4]) {
            startY = volumeOpenHighLowCloseStartYArray[1];
            level = volumeOpenHighLowCloseStartYArray[4] - volumeOpenHighLowCloseStartYArray[1];
            backgroundPaint = stockStyle.getDownBarBackground();
            borderLineStyle = stockStyle.getDownBarBorderLineStyle();
            borderLineColor = stockStyle.getDownBarBorderLineColor();
            // "1" is the open's series index, and paint files the body under it.
            location.add("1");
        } else {
            startY = volumeOpenHighLowCloseStartYArray[4];
            level = volumeOpenHighLowCloseStartYArray[1] - volumeOpenHighLowCloseStartYArray[4];
            backgroundPaint = stockStyle.getUpBarBackground();
            borderLineStyle = stockStyle.getUpBarBorderLineStyle();
            borderLineColor = stockStyle.getUpBarBorderLineColor();
            // paint treats any string other than "1" as the close, series 4.
            location.add("2");
        }

        // The body is two thirds of a slice wide and centred on startX2, in right-axis
        // coordinates.
        Rectangle2D openCloseRect = new Rectangle2D.Double(startX2 - xAxisCentWidth / 3, startY, xAxisCentWidth * 2 / 3, level);
        //画矩形
        backgroundPaint.paint(g2d2, openCloseRect);
        // The second and fourth values are the body's bottom (startY + level) and top (startY).
        location.add(new double[]{1, startX2 - xAxisCentWidth / 3 + startPoint.getWidth(), startY + level + startPoint.getHeight(), startX2 + xAxisCentWidth + startPoint.getWidth(), startY + startPoint.getHeight()});

        //画边框
        if (borderLineStyle != 0) {
            g2d2.setPaint(borderLineColor);
            GraphHelper.draw(g2d2, openCloseRect, borderLineStyle);
        }
        if (stockStyle.isShowValues()) {
            for (int i = 0; i < volumeOpenHighLowCloseNumberArray.length; i++) {
                String valueString;
                //若自定义了格式,按自定义的格式描绘;若无,按常规方式
                if (stockStyle.getValuesFormat() != null) {
                    valueString = stockStyle.getValuesFormat().format(volumeOpenHighLowCloseNumberArray[i]);
                } else {
                    valueString = Utils.objectToString(volumeOpenHighLowCloseNumberArray[i]);
                }
                Dimension2D titleDimension = ChartUtils.getTextDimension(valueString, stockStyle.getValuesFRFont(),
                        stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle());
                //画数据标签
                if (i == 0) {                        //（1）交易量的数值画在交易量矩形处
                    double stringX = startX - titleDimension.getWidth() / 2;
                    double stringY = volumeOpenHighLowCloseStartYArray[i];
                    if (volumeOpenHighLowCloseValueArray[0] > 0) {
                        stringY = volumeOpenHighLowCloseStartYArray[i] - titleDimension.getHeight();
                    }
                    ChartUtils.paintText(g2d, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(),
                            titleDimension.getHeight()), valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(),
                            stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(),
                            stockStyle.getValuesBorderColor());
                } else {                                                        //（2）其他数值正常显示
                    // Price labels start on the high-low line, without a marker offset, and are
                    // vertically centred on each value.
                    double stringX = startX2;
                    double stringY = volumeOpenHighLowCloseStartYArray[i] - titleDimension.getHeight() / 2;
                    ChartUtils.paintText(g2d2, new Rectangle2D.Double(stringX, stringY, titleDimension.getWidth(),
                            titleDimension.getHeight()), valueString, stockStyle.getValuesBackground(), stockStyle.getValuesFRFont(),
                            stockStyle.getIsVerticalText(), stockStyle.getValuesRotation(), stockStyle.getValuesBorderStyle(),
                            stockStyle.getValuesBorderColor());
                }
            }
        }
        return location;
    }

    // Moves a hotspot entry {1, x1, y1, x2, y2} by the given offsets.
    private void shiftHotspot(double[] hotspot, double dx, double dy) {
        // Index 0 is left unchanged. Both x values get dx and both y values get dy, so the box
        // keeps its size.
        hotspot[1] += dx;
        hotspot[2] += dy;
        hotspot[3] += dx;
        hotspot[4] += dy;
    }

    /**
     * Builds the red message shown when the series count does not fit the sub type, listing the
     * series order that layout reads. Sub type 0 lists only high, low and close; 1 adds the
     * opening price in front, 2 the volume, and 3 both. A sub type outside 0 to 3 adds nothing,
     * like 0.
     */
    private String getDataErrorText(int subType) {
        StringBuffer errorTextBuf = new StringBuffer("Error! To create this stock chart, arrange your chart data in this order: ");
        switch (subType) {
            case 0:
                break;
            case 1:
                errorTextBuf.append(" opening price,");
                break;
            case 2:
                errorTextBuf.append(" volume traded,");
                break;
            case 3:
                errorTextBuf.append(" volume traded, opening price,");
                break;
        }
        // Every layout ends with the same three price series, so this suffix is shared.
        errorTextBuf.append(" high price, low price, closing price.");
        return errorTextBuf.toString();
    }
}
