/*
 * Draws a category chart, in which bar, line and area series can be mixed, into a plot rectangle,
 * and records hit rectangles for each drawn value. paint builds the category and value labels,
 * lays out the two axis rectangles and draws the background, grid and border, including the skewed
 * side planes when any bar series is 3D. It then works out how many pixels the positive and
 * negative value ranges take and moves the origin onto the zero baseline. paintPlot then draws the
 * bars, areas and lines through paintBar, paintArea and paintLine, after which paint draws the
 * alert band and both axes. paint writes the fields xWidth, yHeight, xOffset, yOffset and
 * hasAnyMinusValue, and the drawing helpers read them, so those helpers give correct geometry only
 * during a paint call.
 */
package com.fr.chart.plot;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartConstants;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.AreaChartStyle;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.CategoryChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.LineChartStyle;
import com.fr.chart.style.marker.Marker;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plot for category charts. Its instance fields are scratch layout state that each paint call
 * overwrites before the drawing helpers read them.
 */
public class CategoryPlot extends AbstractPlot {
	
	/**
	 * Width of the grid area left after the axis rectangles are taken out. paintBar also uses it
	 * to shrink value labels on small plots.
	 */
	private double xWidth; // 绘图面板的宽
	/**
	 * Height of the grid area, set together with xWidth in paint.
	 */
	private double yHeight; // 绘图面板的高
	/**
	 * Set in paint from the final value range: true when the range reaches below zero, false when
	 * it starts at zero or above. It is passed to the category axis so that axis can allow for the
	 * negative part.
	 */
	private boolean hasAnyMinusValue = false; // 是否有负值
	/**
	 * Offset for a 3D plot.
	 */
	private float xOffset = 0;
	/**
	 * paint always sets this to the same value as xOffset. 3D faces are shifted left by xOffset
	 * and down by yOffset.
	 */
	private float yOffset = 0;
	
	/**
	 * paint sets this to 0.6 of xOffset, and caculateSinkageList recomputes it.
	 */
	private float sinkage = 0; // 3D柱图Barshape偏移
	
	/**
	 * Pixels taken off each category's span in paint when the category axis starts from zero.
	 */
	public static final double GAP_BETWEEN_PLOTS = 1.0;
	
	/**
	 * @param descriptor 图表属性信息。
	 */
	public CategoryPlot(ChartDescriptor descriptor) {
		// Only stores the descriptor. All layout values are computed afresh in paint.
		super(descriptor);
	}
	
	/**
	 * 绘制图表
	 *
	 * @param g2d        Graph
	 * @param plotBounds Rectangle2D
	 * @param chartData  ChartData
	 */
	public void paint(Graphics2D g2d, Rectangle2D plotBounds, ChartData chartData) {
		// Works on a copy so the translations below do not leak into the caller's Graphics2D. The
		// copy is disposed at the end.
		Graphics2D g = (Graphics2D) g2d.create();
		// The descriptor's main style must be a CategoryChartStyle, or this cast throws
		// ClassCastException.
		CategoryChartStyle cChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();
		// 判断这个图表中是否有3D
		boolean isHas3D = false;
		// A series whose own style is not a CategoryChartStyle falls back to the main style. One
		// 3D bar series is enough to switch the whole plot into 3D layout.
		for (int i = 0; i < chartData.getSeriesCount(); i++) {
			ChartStyle chartStyle = this.getChartDescriptor().getChartStyle(i);
			if (!(chartStyle instanceof CategoryChartStyle)) {
				chartStyle = cChartStyle;
			}
			if (chartStyle instanceof BarChartStyle) {
				BarChartStyle barChartStyle = (BarChartStyle) chartStyle;
				if (barChartStyle.is3D()) {
					isHas3D = true;
					break;
				}
			}
		}
		// In 3D the caller's plotBounds object is changed in place, leaving room for the depth
		// planes. Example for a wide area, width 1000 and height 200: 800 < 1000, so x moves right
		// by 500 - 400 + 100 = 200, the width becomes 640 and the height 150.
		if (isHas3D) {
			double tempWidth = plotBounds.getWidth(), tempHeight = plotBounds.getHeight();
			if (tempHeight * 4 < tempWidth) {
				plotBounds.setRect(plotBounds.getX() + tempWidth / 2 - 2 * tempHeight + 0.5 * tempHeight, plotBounds.getY(), 3.2 * tempHeight, 0.75 * tempHeight);
			} else if (tempWidth * 4 < tempHeight) {
				// Tall area, for example width 100 and height 600: x moves right by 12, y moves
				// down by 300 - 200 = 100, the width becomes 80 and the height 340.
				plotBounds.setRect(plotBounds.getX() + 0.12 * tempWidth, plotBounds.getY() + tempHeight / 2 - 2 * tempWidth, 0.8 * tempWidth, 3.4 * tempWidth);
			} else {
				// Otherwise the area is inset by 12 percent on the left and keeps 85 percent of
				// its width and height.
				plotBounds.setRect(plotBounds.getX() + 0.12 * tempWidth, plotBounds.getY(), 0.85 * tempWidth, 0.85 * tempHeight);
			}
		}
		// A Dimension2D used as a point: width holds the absolute x and height the absolute y of
		// the current drawing origin. It is added to every recorded hit rectangle so those
		// rectangles are in the caller's coordinates.
		Dimension2D startPointOfPlot = new DoubleDimension2D(plotBounds.getX(), plotBounds.getY());
		g.translate(plotBounds.getX(), plotBounds.getY());
		// Holds, in order, the counts of bar, line and area series and the number of side-by-side
		// bar slots per category.
		int[] categoryStyleNumberArray = caculateStyleNumberArray(chartData);
		CategoryAxis categoryAxis = cChartStyle.getXAxis();
		ValueAxis valueAxis = cChartStyle.getYAxis();
		// caculte label list
		List categoryAxisList = new ArrayList();
		// Fills categoryAxisList with the formatted category labels. Its size sets how many
		// category slots the plot has.
		PlotUtils.refreshCategoryAxisList(categoryAxisList, chartData, categoryAxis.getLabelFormat());
		List valueAxisList = new ArrayList();
		List valueAxisValueList = new ArrayList();
		boolean customMM = false;
		double minMind = 0;
		double maxMaxd = 0;
		double increment = 0;
		// 1.初始化坐标轴
		// 提取设定的增量值
		if (valueAxis.hasCustomIncrement() && valueAxis.getIncrement() > 0) {
			increment = valueAxis.getIncrement();
		}
		// Custom bounds count only when min < max; equal or reversed bounds fall back to automatic
		// scaling. The helper fills both label lists and returns the increment it actually used.
		if (valueAxis.hasCustomMMValue() && valueAxis.getMinValue() < valueAxis.getMaxValue()) {
			// 有自定义Max,Min值
			customMM = true;
			minMind = valueAxis.getMinValue();
			maxMaxd = valueAxis.getMaxValue();
			// customMM, minMind and maxMaxd are later passed to caculateAxisPosition and merged
			// into the plotted range. When no custom bounds are set they stay 0.
			increment = PlotUtils.innerRefreshValueAxisList(valueAxisList, valueAxisValueList, valueAxis.getLabelFormat(), valueAxis.getMaxValue(), valueAxis.getMinValue(), increment, true);
		} else {
			// 自动caculate坐标轴值
			customMM = false;
			// 初始化Y轴
			increment = PlotUtils.refreshValueAxisStackList(valueAxisList, valueAxisValueList, chartData, valueAxis.getLabelFormat(), this.getChartDescriptor(), increment);
		}
		// When the chart is horizontal, xAxisLocation holds the value axis and yAxisLocation the
		// category axis, and the two are swapped at the final axis paint.
		Rectangle2D xAxisLocation;
		Rectangle2D yAxisLocation;
		double height;
		double labelFontHeight; // 纵向坐标轴标签字体的高度
		// Horizontal layout: the value-axis band runs along the top, with its height taken from
		// its labels, and the category-axis band runs down the left side below it.
		if (cChartStyle.isHorizontal()) {
			height = categoryAxis.getMaxSpace(2, categoryAxisList, true);
			double valueAxisHeight = valueAxis.getMaxSpace(1, valueAxisList, true);
			labelFontHeight = GraphHelper.getFontMetrics(categoryAxis.getLabelFont()).getHeight();
			xAxisLocation = new Rectangle2D.Double(height, 0, plotBounds.getWidth() - height, valueAxisHeight);
			yAxisLocation = new Rectangle2D.Double(0, valueAxisHeight, height, plotBounds.getHeight() - valueAxisHeight);
		} else {
			// Vertical layout: the value axis sits on the left, starting one label height down.
			// The category axis fills a strip at the bottom whose height comes from its labels.
			height = categoryAxis.getMaxSpace(3, categoryAxisList, true);
			double valueAxisWidth = valueAxis.getMaxSpace(2, valueAxisList, true);
			labelFontHeight = GraphHelper.getFontMetrics(valueAxis.getLabelFont()).getHeight();
			xAxisLocation = new Rectangle2D.Double(valueAxisWidth, plotBounds.getHeight() - height + labelFontHeight, plotBounds.getWidth() - valueAxisWidth, height);
			yAxisLocation = new Rectangle2D.Double(0, labelFontHeight, valueAxisWidth, plotBounds.getHeight() - height);
		}
		// The grid size is what remains after the axes. Example: bounds 400 by 300, value-axis
		// width 40, category strip 30 and font height 12 give xWidth 360 and yHeight 270.
		xWidth = xAxisLocation.getWidth();
		yHeight = yAxisLocation.getHeight();
		// 画Y轴坐标、网格
		//gridLineList每条Grid Line的像素值
		List valueGridLineList = new ArrayList();
		List valueWHList = new ArrayList();
		// 判断是否从0位置开始
		boolean startFromZero = startFromZero(categoryStyleNumberArray);
		float everyOfAxis = 0; // 每个坐标轴值代表的像素空间（非3D柱图OffSet）
		// 如果是横向XY坐标轴互换
		if (cChartStyle.isHorizontal()) {
			// Fills valueGridLineList with the pixel position of each value gridline and
			// valueWHList with the size of the band that starts there, measured along xWidth when
			// horizontal and along yHeight when vertical.
			PlotUtils.caculateAxisPosition(1, valueAxisValueList, valueGridLineList, valueWHList, xWidth, false, customMM, minMind, maxMaxd);
			// Pixels per category. Example: yHeight 270 with 9 labels gives 30, or 29 when
			// starting from zero. An empty label list divides by zero and gives Infinity.
			everyOfAxis = (float) (startFromZero ? yHeight / (categoryAxisList.size()) - GAP_BETWEEN_PLOTS : yHeight / (categoryAxisList.size()));
		} else {
			PlotUtils.caculateAxisPosition(2, valueAxisValueList, valueGridLineList, valueWHList, yHeight, false, customMM, minMind, maxMaxd);
			everyOfAxis = (float) (startFromZero ? xWidth / (categoryAxisList.size()) - GAP_BETWEEN_PLOTS : xWidth / (categoryAxisList.size()));
		}
		
		// The 3D depth is one twelfth of the grid width; for example xWidth 360 gives 30. Bar
		// charts scale it by their offset percentage, and other charts use two thirds of it, so 20
		// in that example.
		xOffset = yOffset = (float) xWidth / 12;
		if (cChartStyle instanceof BarChartStyle) {
			xOffset = yOffset = (float) (xOffset * ((BarChartStyle) cChartStyle).getOffSetPecent());
		} else {
			xOffset = yOffset = (float) (xOffset / 1.5);
		}
		// Tied to the depth: 0.6 of xOffset.
		sinkage = (float) (xOffset * 0.6);
		// 画背景
		Graphics2D g2 = (Graphics2D) g.create();
		// Keeps the absolute origin in step with the translation applied to g2 on the next line.
		startPointOfPlot.setSize(startPointOfPlot.getWidth() + xAxisLocation.getX(), startPointOfPlot.getHeight() + yAxisLocation.getY());
		g2.translate(xAxisLocation.getX(), yAxisLocation.getY());
		// 背景
		if (cChartStyle.getPlotBackground() != null) {
			// Staggered background: only the odd-indexed value bands are painted, so filled and
			// empty bands alternate. In 3D each painted band is continued by a skewed strip along
			// the bottom edge (horizontal) or the left edge (vertical).
			if (cChartStyle.getbgStagger()) {
				for (int i = 0; i < valueGridLineList.size(); i++) {
					if (i % 2 != 0) {
						if (cChartStyle.isHorizontal()) {
							cChartStyle.getPlotBackground().paint(g2, new Rectangle2D.Double(((Double) valueGridLineList.get(i)).doubleValue(), 0, ((Double) valueWHList.get(i)).doubleValue(), yHeight));
							if (isHas3D) {
								GeneralPath topPlane = new GeneralPath();
								topPlane.moveTo(((Double) valueGridLineList.get(i)).floatValue(), (float) yHeight);
								topPlane.lineTo(((Double) valueGridLineList.get(i)).floatValue() - xOffset, (float) (yHeight + yOffset));
								topPlane.lineTo(((Double) valueGridLineList.get(i)).floatValue() + ((Double) valueWHList.get(i)).floatValue() - xOffset, (float) (yHeight + yOffset));
								topPlane.lineTo(((Double) valueGridLineList.get(i)).floatValue() + ((Double) valueWHList.get(i)).floatValue(), (float) yHeight);
								topPlane.lineTo(((Double) valueGridLineList.get(i)).floatValue(), (float) yHeight);
								cChartStyle.getPlotBackground().paint(g2, topPlane);
							}
						} else {
							cChartStyle.getPlotBackground().paint(g2, new Rectangle2D.Double(0, ((Double) valueGridLineList.get(i)).doubleValue(), xWidth, ((Double) valueWHList.get(i)).doubleValue()));
							if (isHas3D) {
								GeneralPath leftPlane = new GeneralPath();
								leftPlane.moveTo(0, ((Double) valueGridLineList.get(i)).floatValue());
								leftPlane.lineTo(-xOffset, ((Double) valueGridLineList.get(i)).floatValue() + yOffset);
								leftPlane.lineTo(-xOffset, ((Double) valueGridLineList.get(i)).floatValue() + ((Double) valueWHList.get(i)).floatValue() + yOffset);
								leftPlane.lineTo(0, ((Double) valueGridLineList.get(i)).floatValue() + ((Double) valueWHList.get(i)).floatValue());
								leftPlane.lineTo(0, ((Double) valueGridLineList.get(i)).floatValue());
								cChartStyle.getPlotBackground().paint(g2, leftPlane);
							}
						}
					}
				}
				// With a plain colour background in 3D, the other depth plane is split into one
				// strip per category, with even strips darker, to match the stripes.
				if (cChartStyle.getPlotBackground() instanceof ColorBackground) {
					for (int i = 0; i < categoryAxisList.size(); i++) {
						if (isHas3D) {
							if (i % 2 == 0) {
								g2.setColor(((ColorBackground) cChartStyle.getPlotBackground()).getColor().darker());
							} else {
								g2.setColor(((ColorBackground) cChartStyle.getPlotBackground()).getColor());
							}
							if (cChartStyle.isHorizontal()) {
								GeneralPath leftPlane = new GeneralPath();
								leftPlane.moveTo(0, everyOfAxis * i);
								leftPlane.lineTo(-xOffset, everyOfAxis * i + yOffset);
								leftPlane.lineTo(-xOffset, everyOfAxis * (i + 1) + yOffset);
								leftPlane.lineTo(0, everyOfAxis * (i + 1));
								leftPlane.lineTo(0, everyOfAxis * i);
								GraphHelper.fill(g2, leftPlane);
							} else {
								GeneralPath topPlane = new GeneralPath();
								topPlane.moveTo(everyOfAxis * i, (float) yHeight);
								topPlane.lineTo(everyOfAxis * i - xOffset, (float) (yHeight + yOffset));
								topPlane.lineTo(everyOfAxis * (i + 1) - xOffset, (float) (yHeight + yOffset));
								topPlane.lineTo(everyOfAxis * (i + 1), (float) yHeight);
								topPlane.lineTo(everyOfAxis * i, (float) yHeight);
								GraphHelper.fill(g2, topPlane);
							}
						}
					}
				} else {
					// With a non-colour background the other depth plane is filled as a single
					// shape in the default 3D colour.
					g2.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
					if (cChartStyle.isHorizontal()) {
						GeneralPath leftPlane = new GeneralPath();
						leftPlane.moveTo(0, 0);
						leftPlane.lineTo(-xOffset, yOffset);
						leftPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
						leftPlane.lineTo(0, (float) yHeight);
						leftPlane.lineTo(0, 0);
						GraphHelper.fill(g2, leftPlane);
					} else {
						GeneralPath topPlane = new GeneralPath();
						topPlane.moveTo(0, (float) yHeight);
						topPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
						topPlane.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
						topPlane.lineTo((float) xWidth, (float) yHeight);
						topPlane.lineTo(0, (float) yHeight);
						GraphHelper.fill(g2, topPlane);
					}
				}
			} else {
				// Without stagger the whole grid is painted once. In 3D one depth plane gets the
				// background and the other gets a darker shade of it, or the default 3D colour
				// when the background is not a plain colour.
				cChartStyle.getPlotBackground().paint(g2, new Rectangle2D.Double(0, 0, xWidth, yHeight));
				if (isHas3D) {
					GeneralPath leftPlane = new GeneralPath();
					leftPlane.moveTo(0, 0);
					leftPlane.lineTo(-xOffset, yOffset);
					leftPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
					leftPlane.lineTo(0, (float) yHeight);
					leftPlane.lineTo(0, 0);
					GeneralPath topPlane = new GeneralPath();
					topPlane.moveTo(0, (float) yHeight);
					topPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
					topPlane.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
					topPlane.lineTo((float) xWidth, (float) yHeight);
					topPlane.lineTo(0, (float) yHeight);
					if (cChartStyle.isHorizontal()) {
						cChartStyle.getPlotBackground().paint(g2, topPlane);
					} else {
						cChartStyle.getPlotBackground().paint(g2, leftPlane);
					}
					if (cChartStyle.getPlotBackground() instanceof ColorBackground) {
						g2.setColor(((ColorBackground) cChartStyle.getPlotBackground()).getColor().darker());
					} else {
						g2.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
					}
					if (cChartStyle.isHorizontal()) {
						GraphHelper.fill(g2, leftPlane);
					} else {
						GraphHelper.fill(g2, topPlane);
					}
				}
			}
		} else {
			// With no background in 3D, this branch installs a default-colour background on the
			// style itself. Later paints of the same style therefore take the background branch
			// above.
			if (isHas3D) {
				GeneralPath leftPlane = new GeneralPath();
				leftPlane.moveTo(0, 0);
				leftPlane.lineTo(-xOffset, yOffset);
				leftPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
				leftPlane.lineTo(0, (float) yHeight);
				leftPlane.lineTo(0, 0);
				GeneralPath topPlane = new GeneralPath();
				topPlane.moveTo(0, (float) yHeight);
				topPlane.lineTo(-xOffset, (float) (yHeight + yOffset));
				topPlane.lineTo((float) (-xOffset + xWidth), (float) (yHeight + yOffset));
				topPlane.lineTo((float) xWidth, (float) yHeight);
				topPlane.lineTo(0, (float) yHeight);
				g2.setColor(ChartCoreConstants.CHART_DEFAUT_3D_COLOR);
				cChartStyle.setPlotBackground(ColorBackground.getInstance(ChartCoreConstants.CHART_DEFAUT_3D_COLOR));
				if (cChartStyle.isHorizontal()) {
					cChartStyle.getPlotBackground().paint(g2, topPlane);
				} else {
					cChartStyle.getPlotBackground().paint(g2, leftPlane);
				}
				if (cChartStyle.isHorizontal()) {
					GraphHelper.fill(g2, leftPlane);
				} else {
					GraphHelper.fill(g2, topPlane);
				}
			}
		}
		// 画每格内的横线或竖线
		if (cChartStyle.getPlotGridLineStyle() != 0) {
			g2.setPaint(cChartStyle.getPlotGridLineColor());
			// The last entry of valueGridLineList gets no line. In 3D each value line is continued
			// diagonally onto the depth plane.
			for (int i = 0; i < valueGridLineList.size() - 1; i++) {
				if (cChartStyle.isHorizontal()) {
					GraphHelper.drawLine(g2, ((Double) valueGridLineList.get(i)).floatValue(), 0, ((Double) valueGridLineList.get(i)).floatValue(), yHeight, cChartStyle.getPlotGridLineStyle());
					if (isHas3D) {
						if (i < valueGridLineList.size() - 1) {
							GraphHelper.drawLine(g2, ((Double) valueGridLineList.get(i)).floatValue(), yHeight, ((Double) valueGridLineList.get(i)).floatValue() - xOffset, yHeight + yOffset, cChartStyle.getPlotGridLineStyle());
						}
					}
				} else {
					GraphHelper.drawLine(g2, 0, ((Double) valueGridLineList.get(i)).floatValue(), xWidth, ((Double) valueGridLineList.get(i)).floatValue(), cChartStyle.getPlotGridLineStyle());
					if (isHas3D) {
						if (i < valueGridLineList.size() - 1) {
							GraphHelper.drawLine(g2, 0, ((Double) valueGridLineList.get(i)).floatValue(), -xOffset, ((Double) valueGridLineList.get(i)).floatValue() + yOffset, cChartStyle.getPlotGridLineStyle());
						}
					}
				}
			}
			// Starts at 1 so no separator is drawn on the grid edge; n categories get n - 1
			// separators spaced everyOfAxis apart.
			for (int i = 1; i < categoryAxisList.size(); i++) {
				if (cChartStyle.isHorizontal()) {
					GraphHelper.drawLine(g2, 0, everyOfAxis * i, xWidth, everyOfAxis * i, cChartStyle.getPlotGridLineStyle());
					if (isHas3D) {
						GraphHelper.drawLine(g2, 0, everyOfAxis * i, -xOffset, everyOfAxis * i + yOffset, cChartStyle.getPlotGridLineStyle());
					}
				} else {
					GraphHelper.drawLine(g2, everyOfAxis * i, 0, everyOfAxis * i, yHeight, cChartStyle.getPlotGridLineStyle());
					if (isHas3D) {
						GraphHelper.drawLine(g2, everyOfAxis * i, yHeight, everyOfAxis * i - xOffset, yHeight + yOffset, cChartStyle.getPlotGridLineStyle());
					}
				}
			}
		}
		// 画底座的边框
		if (cChartStyle.getPlotBorderLineStyle() != 0) {
			// The border is the grid rectangle. In 3D, three depth edges join its corners to the
			// shifted plane.
			g2.setPaint(cChartStyle.getPlotBorderLineColor());
			GraphHelper.drawRect(g2, 0, 0, xWidth, yHeight, cChartStyle.getPlotBorderLineStyle());
			if (isHas3D) {
				g2.setPaint(cChartStyle.getPlotBorderLineColor());
				GraphHelper.drawLine(g2, 0, 0, -xOffset, yOffset);
				GraphHelper.drawLine(g2, xWidth, yHeight, xWidth - xOffset, yHeight + yOffset);
				GraphHelper.drawLine(g2, 0, yHeight, -xOffset, yHeight + yOffset);
			}
		}
		// 画颜色、线
		// 计算图表的最大值/最小值
		double maxPlusHeightd = 0.0;
		double maxMinusHeightd = 0.0;
		// The value label list is read as largest first and smallest last. An empty list would
		// throw IndexOutOfBoundsException here.
		double maxValuedPlot = ((Number) valueAxisValueList.get(0)).doubleValue();
		double minValuedPlot = ((Number) valueAxisValueList.get(valueAxisValueList.size() - 1)).doubleValue();
		// Without custom bounds maxMaxd and minMind are 0, so the range always includes zero.
		// Example: auto values from 100 down to 20 give maxValued 100 and minValued 0.
		double maxValued = Math.max(maxValuedPlot, maxMaxd);
		double minValued = Math.min(minValuedPlot, minMind);
		// The value axis runs along the width when horizontal and along the height when vertical.
		double lengthBase = (cChartStyle.isHorizontal() ? xWidth : yHeight);
		// 计算有效数字
		if (maxValued > 0 && minValued < 0) {
			maxPlusHeightd = (lengthBase * maxValued) / (maxValued - minValued);
			maxMinusHeightd = lengthBase * Math.abs(minValued / (maxValued - minValued));
			
			hasAnyMinusValue = true;
		} else if (maxValued <= 0) {
			maxPlusHeightd = 0;
			maxMinusHeightd = lengthBase;
			hasAnyMinusValue = true;
		} else if (minValued >= 0) {
			// A range starting at zero or above gives the whole length to the positive side.
			maxPlusHeightd = lengthBase;
			maxMinusHeightd = 0;
			
			hasAnyMinusValue = false;
		}
		
		// The category-axis rectangle is lengthened by the negative part. In the vertical case its
		// top edge moves up by maxMinusHeightd, so the axis follows the zero baseline instead of
		// the bottom edge.
		if (hasAnyMinusValue) {
			if (cChartStyle.isHorizontal()) {
				height += maxMinusHeightd;
				yAxisLocation.setRect(yAxisLocation.getX(), yAxisLocation.getY(), height, yAxisLocation.getHeight());
			} else {
				height += maxMinusHeightd;
				xAxisLocation.setRect(xAxisLocation.getX(), plotBounds.getHeight() - height + labelFontHeight, xAxisLocation.getWidth(), height);
			}
			
		}
		
		if (isHas3D && hasAnyMinusValue) {
			
		}
		
		// Moves g2's origin onto the zero baseline: right by the negative width when horizontal,
		// down by the positive height when vertical. After this, positive vertical values are
		// drawn at negative y.
		if (cChartStyle.isHorizontal()) {
			startPointOfPlot.setSize(startPointOfPlot.getWidth() + maxMinusHeightd, startPointOfPlot.getHeight());
			g2.translate(maxMinusHeightd, 0);
		} else {
			startPointOfPlot.setSize(startPointOfPlot.getWidth(), startPointOfPlot.getHeight() + maxPlusHeightd);
			g2.translate(0, maxPlusHeightd);
		}
		
		// The last length passed is the span along the category direction: yHeight when
		// horizontal, xWidth when vertical.
		if (cChartStyle.isHorizontal()) {
			paintPlot(g2, categoryStyleNumberArray, maxValued, maxPlusHeightd, minValued, maxMinusHeightd, yHeight, isHas3D, chartData, startPointOfPlot);
		} else {
			paintPlot(g2, categoryStyleNumberArray, maxValued, maxPlusHeightd, minValued, maxMinusHeightd, xWidth, isHas3D, chartData, startPointOfPlot);
		}
		// The alert band is drawn only when its start is not above its end.
		if (valueAxis.hasAlertValue() && valueAxis.getStartAlertValue() <= valueAxis.getEndAlertValue()) {
			double startAlertValue = valueAxis.getStartAlertValue();
			double endAlertValue = valueAxis.getEndAlertValue();
			
			// Ends that fall outside the plotted range keep these defaults: start at 0
			// (horizontal) or lengthBase (vertical), end at lengthBase.
			double startAlertHeight = cChartStyle.isHorizontal() ? 0 : lengthBase;
			double endAlertHeight = lengthBase;
			double wh;
			if (startAlertValue >= minValued && startAlertValue <= maxValued) {
				// Pixel positions are first measured from the grid's left or top edge. Example,
				// vertical: length 270, range -50 to 100, start 20 gives 270*80/150 = 144 and end
				// 60 gives 72.
				startAlertHeight = lengthBase * (cChartStyle.isHorizontal() ? (startAlertValue - minValued) : (maxValued - startAlertValue)) / (maxValued - minValued);
			}
			if (endAlertValue >= minValued && endAlertValue <= maxValued) {
				endAlertHeight = lengthBase * (cChartStyle.isHorizontal() ? (endAlertValue - minValued) : (maxValued - endAlertValue)) / (maxValued - minValued);
			}
			wh = cChartStyle.isHorizontal() ? endAlertHeight - startAlertHeight : startAlertHeight - endAlertHeight;
			// Taking off the baseline shift puts the positions into the translated coordinates. In
			// the example 144 and 72 become -36 and -108, so the band covers y from -108 to -36
			// with wh = 72.
			startAlertHeight = cChartStyle.isHorizontal() ? startAlertHeight - maxMinusHeightd : startAlertHeight - maxPlusHeightd;
			endAlertHeight = cChartStyle.isHorizontal() ? endAlertHeight - maxMinusHeightd : endAlertHeight - maxPlusHeightd;
			
			// Half-transparent red. The composite is not restored because g2 is disposed right
			// after this block.
			g2.setColor(Color.red);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			// In 3D the band gets a skewed face on its far edge, and when it has width, another
			// face plus a front slab shifted by the depth offset.
			if (isHas3D) {
				GeneralPath alertTop;
				GeneralPath alertRight = new GeneralPath();
				if (cChartStyle.isHorizontal()) {
					alertRight.moveTo((float) (endAlertHeight), 0);
					alertRight.lineTo((float) (endAlertHeight - xOffset), yOffset);
					alertRight.lineTo((float) (endAlertHeight - xOffset), (float) (yHeight + yOffset));
					alertRight.lineTo((float) (endAlertHeight), (float) (yHeight));
					alertRight.lineTo((float) (endAlertHeight), 0);
					
					GraphHelper.fill(g2, alertRight);
					if (wh > 0) {
						
						alertTop = new GeneralPath();
						alertTop.moveTo((float) (startAlertHeight), 0);
						alertTop.lineTo((float) (startAlertHeight - xOffset), yOffset);
						alertTop.lineTo((float) (endAlertHeight - xOffset), yOffset);
						alertTop.lineTo((float) (endAlertHeight), 0);
						alertTop.lineTo((float) (startAlertHeight), 0);
						GraphHelper.fill(g2, alertTop);
						GraphHelper.fillRect(g2, startAlertHeight - xOffset, yOffset, wh, yHeight);
					}
				} else {
					alertTop = new GeneralPath();
					alertTop.moveTo(0, (float) (endAlertHeight));
					alertTop.lineTo(-xOffset, (float) (endAlertHeight + yOffset));
					alertTop.lineTo((float) (xWidth - xOffset), (float) (endAlertHeight + yOffset));
					alertTop.lineTo((float) (xWidth), (float) (endAlertHeight));
					alertTop.lineTo(0, (float) (endAlertHeight));
					GraphHelper.fill(g2, alertTop);
					if (wh > 0) {
						alertRight.moveTo((float) xWidth, (float) endAlertHeight);
						alertRight.lineTo((float) (xWidth - xOffset), (float) (endAlertHeight + yOffset));
						alertRight.lineTo((float) (xWidth - xOffset), (float) (startAlertHeight + yOffset));
						alertRight.lineTo((float) xWidth, (float) startAlertHeight);
						alertRight.lineTo((float) xWidth, (float) endAlertHeight);
						
						GraphHelper.fill(g2, alertRight);
						GraphHelper.fillRect(g2, -xOffset, endAlertHeight + yOffset, xWidth, wh);
					}
				}
			} else {
				// A zero-width band (start equal to end) is drawn as a single line.
				if (cChartStyle.isHorizontal()) {
					if (wh > 0) {
						GraphHelper.fillRect(g2, startAlertHeight, 0, wh, yHeight);
					} else {
						GraphHelper.drawLine(g2, startAlertHeight, 0, startAlertHeight, yHeight);
					}
				} else {
					if (wh > 0) {
						GraphHelper.fillRect(g2, 0, endAlertHeight, xWidth, wh);
					} else {
						GraphHelper.drawLine(g2, 0, startAlertHeight, xWidth, startAlertHeight);
					}
				}
			}
		}
		// g2 is finished. The axes are painted on g, whose origin is still the corner of
		// plotBounds, so they use the axis rectangles directly.
		g2.dispose();
		if (cChartStyle.isHorizontal()) {
			categoryAxis.paint(g, yAxisLocation, 2, categoryAxisList, startFromZero, isHas3D, xOffset, hasAnyMinusValue, maxMinusHeightd);
			valueAxis.paint(g, xAxisLocation, 1, valueAxisList, true, isHas3D, xOffset, false, maxMinusHeightd);
		} else {
			// In the vertical case with a zero start, the label list is reversed in place before
			// it is painted.
			if (startFromZero) {
				PlotUtils.reverseAxisLabelList(categoryAxisList);
			}
			categoryAxis.paint(g, xAxisLocation, 3, categoryAxisList, startFromZero, isHas3D, xOffset, hasAnyMinusValue, maxMinusHeightd);
			valueAxis.paint(g, yAxisLocation, 2, valueAxisList, true, isHas3D, xOffset, false, maxMinusHeightd);
		}
		g.dispose();
	}
	
	// 统计柱图、线图、面积图系列的个数，以及柱图并排占用的个数
	
	private int[] caculateStyleNumberArray(ChartData chartData) {
		int barStyleNumber = 0;
		int lineStyleNumber = 0;
		int areaStyleNumber = 0;
		int otherStyleNumber = 0;
		int barStackedStyleNumber = 0;
		boolean hasBarStacked = false;
		
		CategoryChartStyle cChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();
		int rowCount = chartData.getSeriesCount();
		for (int i = 0; i < rowCount; i++) {
			ChartStyle tmpChartStyle = this.getChartDescriptor().getChartStyle(i);
			if (tmpChartStyle == null) {
				tmpChartStyle = cChartStyle;
			}
			if (tmpChartStyle instanceof BarChartStyle) {
				if (((BarChartStyle) tmpChartStyle).isStacked()) {
					hasBarStacked = true;
				} else {
					barStackedStyleNumber++;
				}
				barStyleNumber++;
			} else if (tmpChartStyle instanceof LineChartStyle) {
				lineStyleNumber++;
			} else if (tmpChartStyle instanceof AreaChartStyle) {
				areaStyleNumber++;
			} else {
				otherStyleNumber++;
			}
		}
		
		// 没有个别样式，caculte默认样式
		if (otherStyleNumber != 0) {
			if (cChartStyle instanceof BarChartStyle) {
				if (cChartStyle.isStacked()) {
					hasBarStacked = true;
				} else {
					// The "other" series add only one bar slot between them, however many there
					// are.
					barStackedStyleNumber++;
				}
				barStyleNumber += otherStyleNumber;
			} else if (cChartStyle instanceof LineChartStyle) {
				lineStyleNumber += otherStyleNumber;
			} else if (cChartStyle instanceof AreaChartStyle) {
				areaStyleNumber += otherStyleNumber;
			}
		}
		if (hasBarStacked) {
			barStackedStyleNumber += 1;
		}
		// Order matters: paintPlot and startFromZero read the entries by index.
		return new int[]{barStyleNumber, lineStyleNumber, areaStyleNumber, barStackedStyleNumber};
	}
	
	
	// 判断坐标轴的起点是不是从0开始
	
	private boolean startFromZero(int[] styleArray) {
		if (styleArray[0] > 0) {
			return false;
		}
		if (styleArray[2] > 0 && styleArray[1] == 0) {
			return true;
		}
		if (styleArray[1] > 0) { //是否有折线图
			// 此处是线样式的图。caculte第一列线样式的值，该值确定在返回值
			int count = this.getChartDescriptor().getChartStyleCount();
			if (styleArray[1] > 0) { // 是否有折线图
				for (int i = 0; i < count; i++) {
					if (this.getChartDescriptor().getChartStyle(i) instanceof LineChartStyle) {
						LineChartStyle lineChartStyle = (LineChartStyle) this.getChartDescriptor().getChartStyle(i);
						return lineChartStyle.isStartFromZero();
					}
				}
				if (this.getChartDescriptor().getChartStyle() instanceof LineChartStyle) {
					return ((LineChartStyle) this.getChartDescriptor().getChartStyle()).isStartFromZero();
				}
			}
		}
		return false;
	}
	
	// 每系列进行主题ChartStyle对象的取得和判断
	
	private void paintPlot(Graphics2D g2d, int[] chartStyle, double maxPlusValued, double maxPlusHeightd, double maxMinusValued, double maxMinusHeightd, double realHeight, boolean isHas3D, ChartData chartData, Dimension2D startPointOfPlot) {
		int barNumber = chartStyle[0];
		int lineNumber = chartStyle[1];
		int areaNumber = chartStyle[2];
		int barStackedStyle = chartStyle[3];
		double addForDate = 0;
		boolean isNoDate = PlotUtils.isNonDateType(chartData);
		if (!isNoDate) {
			// For date data every value is shifted by minus the earliest date plus a constant
			// start, so dates are plotted as offsets. The range limits passed in are compared
			// against these shifted values.
			addForDate = -1L * (PlotUtils.getMindate(chartData)) + ChartConstants.addForDateStart;
		}
		CategoryChartStyle cChartStyle = (CategoryChartStyle) this.getChartDescriptor().getChartStyle();
		int rowNumber = chartData.getSeriesCount();
		int columNumber = chartData.getCategoryLabelCount();
		double everyOfAxis = 0; // 每个坐标轴值代表的像素空间（非3D柱图OffSet）
		// With a zero start, n categories span n - 1 intervals so the first and last points sit on
		// the edges. Example: width 360 and 10 categories give 40 instead of 36. A single category
		// then divides by zero.
		everyOfAxis = startFromZero(chartStyle) ? realHeight / (columNumber - 1) : realHeight / columNumber;
		List location = new ArrayList();
		if (barNumber > 0) {
			
			// 保存每个正方向的偏移距离
			double[] rowHeight = new double[chartData.getCategoryLabelCount()];
			
			// 保存每个负方向的偏移距离
			
			double[] everyRowHeightMinus = new double[chartData.getCategoryLabelCount()];
			
			// Categories form the outer loop and series the inner one, so each column is stacked
			// in series order.
			for (int j = 0; j < columNumber; j++) {
				// Position among the bar series only, which picks the side-by-side slot.
				int realRow = -1;
				for (int i = 0; i < rowNumber; i++) {
					ChartStyle tmpChartStyle = this.getChartDescriptor().getChartStyle(i);
					if (!(tmpChartStyle instanceof CategoryChartStyle)) {
						tmpChartStyle = cChartStyle;
					}
					if (tmpChartStyle instanceof BarChartStyle) {
						BarChartStyle hStyle = (BarChartStyle) tmpChartStyle;
						realRow++;
						
						double everyBarSpace = 0; // 每个柱子的宽度/高度
						double barSpacePecent = hStyle.getBarSpacePecent();
						// Bar thickness is the category span times the bar-space percentage,
						// shared among the slots. Example: span 36, percentage 0.8 and 3 slots
						// give 9.6, leaving (36 - 28.8) / 2 = 3.6 of margin on each side.
						everyBarSpace = (everyOfAxis * barSpacePecent) / barStackedStyle;
						int templateRow = i;
						// Unstacked horizontal bars read series in reverse order, so the data,
						// fill and key all come from row rowNumber - 1 - i.
						if (hStyle.isHorizontal()) {
							if (!hStyle.isStacked()) {
								templateRow = rowNumber - 1 - i;
							}
						}
						Paint paint = this.getChartDescriptor().getChartFill(templateRow);
						
						// With one series, each category gets its own fill instead of one colour
						// for the series.
						if (rowNumber == 1) {
							paint = this.getChartDescriptor().getChartFill(j);
						}
						ShapeKey key = new ShapeKey();
						double getValue;
						Number number = chartData.getValueAt(templateRow, j);
						if (number != null) {
							// 注意！这里就是加addForDate的地方，对于日期取得的值统一加addForDate
							getValue = number.doubleValue() + addForDate;
							key.setYValue(getValue);
							key.setSeries(chartData.getSeriesLabel(templateRow));
							key.setXLabel(chartData.getCategoryLabel(j));
							key.setChartStyle(hStyle);
							
							// The value is clamped into the plotted range. After that the range
							// check below rejects only NaN values.
							getValue = (getValue < maxMinusValued ? maxMinusValued : getValue);
							getValue = (getValue > maxPlusValued ? maxPlusValued : getValue);
							
							if (!(getValue >= maxMinusValued && getValue <= maxPlusValued)) {
								continue;
							}
							
							List segment;
							
							if (getValue >= 0) {
								// The positive length is measured from the larger of the minimum
								// and zero. Example: 180 pixels, range -50 to 100, value 40 give
								// 180 * 40 / 100 = 72.
								double templateHeight = maxPlusHeightd * ((getValue - (maxMinusValued > 0 ? maxMinusValued : 0)) / ((maxPlusValued - (maxMinusValued > 0 ? maxMinusValued : 0))));
								templateHeight = (Double.isNaN(templateHeight) ? 0 : templateHeight);
								//此处不会有templateHeight值为Infinite的情况，因为前面已经限定了Value一定是在自定义 的取值范围之内
								//否则，会出现maxPlusValued-(maxMinusValued>0?maxMinusValued:0)为零的情况
								if (hStyle.isHorizontal()) {
									// Horizontal stacked: each bar starts at the running total for
									// its category and grows right (arrow 4), and the total then
									// grows by its length.
									if (hStyle.isStacked()) {
										if (templateRow == 0) {
											segment = paintBar(g2d, hStyle, number, paint, 0, everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2), templateHeight, everyBarSpace, 4, 0, isNoDate, startPointOfPlot);
											rowHeight[j] += templateHeight;
										} else {
											segment = paintBar(g2d, hStyle, number, paint, rowHeight[j], everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2), templateHeight, everyBarSpace, 4, 0, isNoDate, startPointOfPlot);
											rowHeight[j] += templateHeight;
										}
									} else {
										
										// Unstacked horizontal slots are placed upward from the
										// bottom of the group. Example: j = 0, span 36, margin
										// 3.6, thickness 9.6 and realRow 0 give y = 36 - 3.6 - 9.6
										// = 22.8.
										segment = paintBar(g2d, hStyle, number, paint, 0, everyOfAxis * j + (everyOfAxis - ((everyOfAxis - everyBarSpace * barStackedStyle) / 2)) - everyBarSpace * (realRow + 1), templateHeight, everyBarSpace, 4, 0, isNoDate, startPointOfPlot);
									}
								} else {
									// Vertical stacked: the total grows first, so the bar's top
									// sits at -total and it reaches down by its own height to the
									// previous total.
									if (hStyle.isStacked()) {
										rowHeight[j] += templateHeight;
										segment = paintBar(g2d, hStyle, number, paint, everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2), -rowHeight[j], everyBarSpace, templateHeight, 1, 0, isNoDate, startPointOfPlot);
									} else {
										// Unstacked vertical bars fill the slots left to right by
										// realRow and reach from -height down to the baseline.
										segment = paintBar(g2d, hStyle, number, paint, everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2) + everyBarSpace * realRow, -templateHeight, everyBarSpace, templateHeight, 1, 0, isNoDate, startPointOfPlot);
									}
								}
							} else {
								// The negative length is measured below the smaller of the maximum
								// and zero. Example: 90 pixels, range -50 to 100, value -20 give
								// 90 * 20 / 50 = 36.
								double templateHeight = maxMinusHeightd * (((maxPlusValued > 0 ? 0 : maxPlusValued) - getValue) / ((maxPlusValued > 0 ? 0 : maxPlusValued) - maxMinusValued));
								templateHeight = (Double.isNaN(templateHeight) ? 0 : templateHeight);
								//此处不会有templateHeight值为Infinite的情况，因为前面已经限定了Value一定是在自定义 的取值范围之内
								//否则，会出现maxPlusValued>0?0maxPlusValued:为零的情况
								
								double barStartX;
								double barStartY;
								if (hStyle.isHorizontal()) {
									if (hStyle.isStacked()) {
										everyRowHeightMinus[j] += templateHeight;
										barStartX = -everyRowHeightMinus[j];
										barStartY = everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2);
									} else {
										barStartX = -templateHeight;
										barStartY = everyOfAxis * j + (everyOfAxis - ((everyOfAxis - everyBarSpace * barStackedStyle) / 2)) - everyBarSpace * (realRow + 1);
									}
									// The first series uses the overload that flags it as first,
									// so its 3D faces are drawn even when stacked.
									if (templateRow == 0) {
										segment = paintBar(g2d, hStyle, number, paint, barStartX, barStartY, templateHeight, everyBarSpace, 2, true, 0, isNoDate, startPointOfPlot, true);
									} else {
										segment = paintBar(g2d, hStyle, number, paint, barStartX, barStartY, templateHeight, everyBarSpace, 2, 0, isNoDate, startPointOfPlot);
									}
								} else {
									if (hStyle.isStacked()) {
										barStartX = everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2);
										// Vertical stacked negatives start at the depth already
										// used below zero (y grows downward), and the first series
										// starts at the baseline.
										barStartY = templateRow == 0 ? 0 : everyRowHeightMinus[j];
										everyRowHeightMinus[j] += templateHeight;
									} else {
										barStartX = everyOfAxis * j + ((everyOfAxis - everyBarSpace * barStackedStyle) / 2) + everyBarSpace * realRow;
										barStartY = 0;
									}
									
									if (templateRow == 0) {
										segment = paintBar(g2d, hStyle, number, paint, barStartX, barStartY, everyBarSpace, templateHeight, 3, true, 0, isNoDate, startPointOfPlot, true);
									} else {
										segment = paintBar(g2d, hStyle, number, paint, barStartX, barStartY, everyBarSpace, templateHeight, 3, 0, isNoDate, startPointOfPlot);
									}
								}
							}
							// segment is null for cylinder bars, and null is then what gets stored
							// for this key.
							this.getChartDescriptor().setShapeMap(key, segment);
							if (segment != null && segment.size() > 0) {
								// Converts [type, minX, maxY, maxX, minY] into [x, y, width,
								// height]. Example: [1, 10, 80, 20, 50] gives [10, 50, 10, 30].
								double[] segmentArray = (double[]) segment.get(0);
								double[] changedSegment = new double[4];
								if (segmentArray != null && segmentArray.length == 5) {
									changedSegment[0] = segmentArray[1];
									changedSegment[1] = segmentArray[4];
									changedSegment[2] = segmentArray[3] - segmentArray[1];
									changedSegment[3] = segmentArray[2] - segmentArray[4];
									location.add(changedSegment);
								}
							}
						}
						
					}
				}
			}
		}
		if (areaNumber != 0) {
			// 正方向
			double[] everyRowHeight = new double[chartData.getCategoryLabelCount()];
			double[] everyRowHeightMinus = new double[chartData.getCategoryLabelCount()];
			// lastYArray is the outline of the previous area series (all zeros at first). Each
			// area is filled between its own points and that outline, and pointArray collects the
			// new outline.
			float[] lastYArray = new float[chartData.getCategoryLabelCount()];
			float[] pointArray = new float[chartData.getCategoryLabelCount()];
			float[] xArray = new float[chartData.getCategoryLabelCount()];
			boolean isOnlyLineArea;
			// A zero start puts points on the category edges; otherwise each point is centred half
			// a span in.
			isOnlyLineArea = startFromZero(chartStyle);
			for (int i = 0; i < rowNumber; i++) {
				Paint tmpRowPaint = this.getChartDescriptor().getChartFill(i);
				// 没有areaStyle，caculte默认值
				ChartStyle tmpChartStyle = this.getChartDescriptor().getChartStyle(i);
				if (!(tmpChartStyle instanceof CategoryChartStyle)) {
					tmpChartStyle = cChartStyle;
				}
				double lastPointX;
				if (isOnlyLineArea) {
					lastPointX = 0;
				} else {
					// 因为三维区域图在用了边框之后，图形会偏移，所以画面积的时候将面积坐标的开始位置左移1/2的每类坐标间距位置
					lastPointX = everyOfAxis / 2;
				}
				// With no categories the series is skipped, since lastYArray[0] is read right
				// away.
				if (tmpChartStyle instanceof AreaChartStyle && lastYArray.length > 0) {
					GeneralPath generalPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					// 保存区域每个点的 路径信息
					GeneralPath everyPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					// generalPath is the filled outline. everyPath traces the per-point quads that
					// are also recorded as hit regions.
					everyPath.moveTo(lastPointX, lastYArray[0]);
					generalPath.moveTo(lastPointX, lastYArray[0]);
					// 保存每个区域试图区域的信息（CSV文件内容)
					List segment;
					for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
						segment = new ArrayList();
						ShapeKey key = new ShapeKey();
						// 把分组区域的图形信息回传的时候保存类型的标识为3.
						double[] tmplocation = new double[9];
						tmplocation[0] = 3;
						
						int templateRow = i;
						double areaNumValue; // 每条线上的值
						double areaHeight; // 每条线上值的高度
						Number number = chartData.getValueAt(templateRow, j);
						if (number != null) {
							// 注意！这里就是加addForDate的地方，对于日期取得的值统一加addForDate
							areaNumValue = number.doubleValue() + addForDate;
							key.setYValue(areaNumValue);
							key.setSeries(chartData.getSeriesLabel(templateRow));
							key.setXLabel(chartData.getCategoryLabel(j));
							key.setChartStyle(tmpChartStyle);
							if (areaNumValue >= 0) {
								// Scaled against the range top only. Example: 180 pixels, max 100
								// and value 40 give 72, drawn at y = -72.
								areaHeight = Math.abs(maxPlusHeightd * (areaNumValue) / maxPlusValued);
								
								if (((AreaChartStyle) tmpChartStyle).isStacked()) {
									// Stacked areas add onto the running total, and only stacked
									// points update xArray and pointArray for the next series.
									everyRowHeight[j] = everyRowHeight[j] + areaHeight;
									
									paintArea(g2d, (AreaChartStyle) tmpChartStyle, number, lastPointX, -everyRowHeight[j], isNoDate);
									generalPath.lineTo(lastPointX, -everyRowHeight[j]);
									xArray[j] = (float) lastPointX;
									pointArray[j] = (float) (-everyRowHeight[j]);
									
									everyPath.lineTo(lastPointX, -everyRowHeight[j]);
									tmplocation[1] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[2] = -everyRowHeight[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, -everyRowHeight[j]);
									tmplocation[3] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[4] = -everyRowHeight[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, lastYArray[j]);
									tmplocation[5] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[6] = lastYArray[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX, lastYArray[j]);
									tmplocation[7] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[8] = lastYArray[j] + startPointOfPlot.getHeight();
									segment.add(tmplocation);
								} else {
									paintArea(g2d, (AreaChartStyle) tmpChartStyle, number, lastPointX, -areaHeight, isNoDate);
									generalPath.lineTo(lastPointX, -areaHeight);
									
									// 保存当前图形区
									everyPath.lineTo(lastPointX, -areaHeight);
									tmplocation[1] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[2] = -areaHeight + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, -areaHeight);
									tmplocation[3] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[4] = -areaHeight + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, lastYArray[j]);
									tmplocation[5] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[6] = lastYArray[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX, lastYArray[j]);
									tmplocation[7] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[8] = lastYArray[j] + startPointOfPlot.getHeight();
									segment.add(tmplocation);
								}
							} else {
								// Negative values are scaled against the range bottom. A 0/0 ratio
								// gives NaN, which is turned into 0.
								areaHeight = Math.abs(maxMinusHeightd * (areaNumValue) / maxMinusValued);
								areaHeight = (Double.isNaN(areaHeight) ? 0 : areaHeight);
								if (((AreaChartStyle) tmpChartStyle).isStacked()) {
									everyRowHeightMinus[j] = everyRowHeightMinus[j] + areaHeight;
									
									paintArea(g2d, (AreaChartStyle) tmpChartStyle, number, lastPointX, everyRowHeightMinus[j], isNoDate);
									generalPath.lineTo(lastPointX, everyRowHeightMinus[j]);
									
									xArray[j] = (float) lastPointX;
									// For negative stacked areas, the saved outline and everyPath
									// use the negative stack (everyRowHeightMinus).
									pointArray[j] = (float) (everyRowHeightMinus[j]);
									// 保存当前图形区
									everyPath.lineTo(lastPointX, everyRowHeightMinus[j]);
									tmplocation[1] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[2] = everyRowHeightMinus[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, everyRowHeightMinus[j]);
									tmplocation[3] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[4] = everyRowHeightMinus[j] + startPointOfPlot.getHeight();
									
									everyPath.lineTo(lastPointX + everyOfAxis, lastYArray[j]);
									tmplocation[5] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[6] = lastYArray[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX, lastYArray[j]);
									tmplocation[7] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[8] = lastYArray[j] + startPointOfPlot.getHeight();
									
									segment.add(tmplocation);
								} else {
									paintArea(g2d, (AreaChartStyle) tmpChartStyle, number, lastPointX, areaHeight, isNoDate);
									generalPath.lineTo(lastPointX, areaHeight);
									// 保存当前图形区
									everyPath.lineTo(lastPointX, areaHeight);
									tmplocation[1] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[2] = areaHeight + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX + everyOfAxis, areaHeight);
									tmplocation[3] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[4] = areaHeight + startPointOfPlot.getHeight();
									
									everyPath.lineTo(lastPointX + everyOfAxis, -lastYArray[j]);
									tmplocation[5] = lastPointX + everyOfAxis + startPointOfPlot.getWidth();
									tmplocation[6] = -lastYArray[j] + startPointOfPlot.getHeight();
									everyPath.lineTo(lastPointX, -lastYArray[j]);
									tmplocation[7] = lastPointX + startPointOfPlot.getWidth();
									tmplocation[8] = -lastYArray[j] + startPointOfPlot.getHeight();
									
									segment.add(tmplocation);
								}
							}
							// A null value still moves x on by one span, so later points keep
							// their category positions while the outline joins straight across the
							// gap.
							lastPointX += everyOfAxis;
							this.getChartDescriptor().setShapeMap(key, segment);
							if (segment != null && segment.size() > 0) {
								//简单处理 直接取第一个值
								double[] segmentArray = (double[]) segment.get(0);
								double[] changedSegment = new double[4];
								if (segmentArray != null && segmentArray.length == 5) {
									System.arraycopy(segmentArray, 1, changedSegment, 0, 2);
									changedSegment[2] = segmentArray[3] - segmentArray[1];
									changedSegment[3] = segmentArray[4] - segmentArray[2];
									location.add(changedSegment);
								}
							}
						} else {
							lastPointX += everyOfAxis;
						}
					}
					// Steps back to the last point's x and drops to the previous outline's last
					// value to begin closing the shape.
					lastPointX = lastPointX - everyOfAxis;
					generalPath.lineTo(lastPointX, lastYArray[lastYArray.length - 1]);
					
					// Stacked areas close back along the previous outline's points. Unstacked
					// outlines end after the drop to its last value.
					if (((AreaChartStyle) tmpChartStyle).isStacked()) {
						for (int k = lastYArray.length - 2; k >= 0; k--) {
							generalPath.lineTo(xArray[k], lastYArray[k]);
						}
					}
					
					// Fills with the style's alpha, then goes back to opaque for the border and
					// the later series.
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((AreaChartStyle) tmpChartStyle).getAlpha()));
					g2d.setPaint(tmpRowPaint);
					GraphHelper.fill(g2d, generalPath);
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
					if (((AreaChartStyle) tmpChartStyle).isDrawBorder()) {
						g2d.setPaint(((AreaChartStyle) tmpChartStyle).getBorderLineColor());
						GraphHelper.draw(g2d, generalPath);
					}
					// 记录.
					System.arraycopy(pointArray, 0, lastYArray, 0, pointArray.length);
				}
			}
		}
		if (lineNumber != 0) {
			// Line stacks keep their own totals, separate from the area totals.
			double[] everyRowHeight = new double[chartData.getCategoryLabelCount()];
			double[] everyRowHeightMinus = new double[chartData.getCategoryLabelCount()];
			boolean isOnlyLineArea;
			isOnlyLineArea = startFromZero(chartStyle);
			for (int i = 0; i < rowNumber; i++) {
				Paint tmpRowPaint = this.getChartDescriptor().getChartFill(i);
				ChartStyle tmpChartStyle = this.getChartDescriptor().getChartStyle(i);
				if (!(tmpChartStyle instanceof CategoryChartStyle)) {
					tmpChartStyle = cChartStyle;
				}
				// 从0开始画line，每一根都从中间开始画
				double lastPointX;
				if (isOnlyLineArea) {
					lastPointX = 0;
				} else {
					lastPointX = everyOfAxis / 2;
				}
				if (tmpChartStyle instanceof LineChartStyle) {
					//LineChartStyle线系列样式 Style
					Marker tmpMarker = this.getChartDescriptor().getLineMarker(i);
					
					GeneralPath generalPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					// The first non-null point starts the path with moveTo. Later points use
					// lineTo, so null values are bridged by a straight segment.
					boolean theFirstPoint = true;
					//每条线
					for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
						ShapeKey key = new ShapeKey();
						List segment;
						//每条线上的每个点
						int templateRow = i;
						double areaNumValue; // 每条线上的值
						double areaHeight; // 每条线上值的高度
						Number number = chartData.getValueAt(templateRow, j);
						if (number != null) {
							// 注意！这里就是加addForDate的地方，对于日期取得的值统一加addForDate
							areaNumValue = number.doubleValue() + addForDate;
							key.setYValue(areaNumValue);
							key.setSeries(chartData.getSeriesLabel(templateRow));
							key.setXLabel(chartData.getCategoryLabel(j));
							key.setChartStyle(tmpChartStyle);
							
							if (areaNumValue >= 0) {
								// Same scaling as areas: value over range top times the positive
								// length, drawn upward as negative y.
								areaHeight = Math.abs(maxPlusHeightd * (areaNumValue) / maxPlusValued);
								if (((LineChartStyle) tmpChartStyle).isStacked()) {
									everyRowHeight[j] = everyRowHeight[j] + areaHeight;
									segment = paintLine(g2d, (LineChartStyle) tmpChartStyle, number, tmpRowPaint, tmpMarker, lastPointX, -everyRowHeight[j], isNoDate, startPointOfPlot);
									if (j != 0 && !theFirstPoint) {
										generalPath.lineTo(lastPointX, -everyRowHeight[j]);
									} else {
										generalPath.moveTo(lastPointX, -everyRowHeight[j]);
									}
								} else {
									segment = paintLine(g2d, (LineChartStyle) tmpChartStyle, number, tmpRowPaint, tmpMarker, lastPointX, -areaHeight, isNoDate, startPointOfPlot);
									if (j != 0 && !theFirstPoint) {
										generalPath.lineTo(lastPointX, -areaHeight);
									} else {
										generalPath.moveTo(lastPointX, -areaHeight);
									}
								}
							} else {
								// Negatives are scaled by the range bottom and drawn downward. A
								// 0/0 ratio gives NaN, which becomes 0.
								areaHeight = Math.abs(maxMinusHeightd * (areaNumValue) / maxMinusValued);
								areaHeight = (Double.isNaN(areaHeight) ? 0 : areaHeight);
								if (((LineChartStyle) tmpChartStyle).isStacked()) {
									everyRowHeightMinus[j] = everyRowHeightMinus[j] + areaHeight;
									segment = paintLine(g2d, (LineChartStyle) tmpChartStyle, number, tmpRowPaint, tmpMarker, lastPointX, everyRowHeightMinus[j], isNoDate, startPointOfPlot);
									if (j != 0 && !theFirstPoint) {
										generalPath.lineTo(lastPointX, everyRowHeightMinus[j]);
									} else {
										generalPath.moveTo(lastPointX, everyRowHeightMinus[j]);
									}
								} else {
									segment = paintLine(g2d, (LineChartStyle) tmpChartStyle, number, tmpRowPaint, tmpMarker, lastPointX, areaHeight, isNoDate, startPointOfPlot);
									if (j != 0 && !theFirstPoint) {
										generalPath.lineTo(lastPointX, areaHeight);
									} else {
										generalPath.moveTo(lastPointX, areaHeight);
									}
								}
							}
							this.getChartDescriptor().setShapeMap(key, segment);
							if (segment != null && segment.size() > 0) {
								//简单处理 直接取第一个值
								double[] segmentArray = (double[]) segment.get(0);
								double[] changedSegment = new double[4];
								if (segmentArray != null && segmentArray.length == 5) {
									// As for bars, ends up as [minX, minY, width, height] from
									// paintLine's [type, minX, maxY, maxX, minY].
									System.arraycopy(segmentArray, 1, changedSegment, 0, 2);
									changedSegment[1] = segmentArray[4];
									changedSegment[2] = segmentArray[3] - segmentArray[1];
									changedSegment[3] = segmentArray[2] - segmentArray[4];
									location.add(changedSegment);
								}
							}
							lastPointX += everyOfAxis;
							if (theFirstPoint) {
								theFirstPoint = false;
							}
						} else {
							lastPointX += everyOfAxis;
						}
					}
					// The path is stroked with whatever paint g2d has now, which is the series
					// fill that paintLine set for its last point.
					if (((LineChartStyle) tmpChartStyle).isShowLine()) {
						g2d.draw(generalPath);
					}
				}
			}
		}
		// Publishes every bar and line rectangle collected in this pass under one key.
		this.getChartDescriptor().addLocationArea("PlotSegs", location);
	}
	
	/**
	 * 画柱
	 */
	private ArrayList paintBar(Graphics2D g2d, BarChartStyle hStyle, Number number, Paint paint, double x, double y, double width, double height, int arrow, double sy, boolean isNoDate, Dimension2D startPointOfPlot) {
		// Convenience overload that does not mark the bar as the first stacked one.
		return paintBar(g2d, hStyle, number, paint, x, y, width, height, arrow, true, sy, isNoDate, startPointOfPlot, false);
	}
	
	/**
	 * Draws one bar at (x, y) with the given size in baseline-translated coordinates. It returns a
	 * list with one [1, minX, maxY, maxX, minY] entry in absolute coordinates, or null for
	 * cylinder bars. arrow gives the direction: 1 up, 3 down, 4 right, 2 left. Antialiasing stays
	 * switched on for g2d afterwards.
	 */
	private ArrayList paintBar(Graphics2D g2d, BarChartStyle hStyle, Number number, Paint paint, double x, double y, double width, double height, int arrow, boolean isStacked3D, double sy, boolean isNoDate, Dimension2D startPointOfPlot, boolean isFirst_false_Stacked) {
		ArrayList location = new ArrayList();
		Composite oldComposite = g2d.getComposite();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (hStyle.is3D()) {
			if (hStyle.isCubic3D()) {
				// Cylinder bars hand off to ChartUtils and return at once, so they record no hit
				// area and draw no value label.
				ChartUtils.draw3DCylinder(g2d, x, y, width, height, (Color) paint, hStyle.isTransparency(), hStyle.isHorizontal());
				return null;
			}
			GeneralPath generalPath = new GeneralPath();
			GeneralPath generalPathRight = new GeneralPath();
			
			if (hStyle.isTransparency()) {
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
			}
			g2d.setPaint(paint);
			Rectangle2D outerRect;
			//默认左偏移
			outerRect = new Rectangle2D.Double(x - xOffset, y + yOffset, width, height);
			GraphHelper.fill(g2d, outerRect);
			//保存图形信息
			double getOne[] = new double[5];
			// 插入类型
			getOne[0] = 1;
			getOne[1] = outerRect.getMinX() + startPointOfPlot.getWidth();
			getOne[2] = outerRect.getMaxY() + startPointOfPlot.getHeight();
			getOne[3] = outerRect.getMaxX() + startPointOfPlot.getWidth();
			getOne[4] = outerRect.getMinY() + startPointOfPlot.getHeight();
			location.add(getOne);
			// 3D的全透明色，如果有堆积，并且方向向上的话，在数据值为负值的时候，显示有点问题，
			// 主要是因为从0点开始填充的时候，全透明色的以上部分会出现数据系列中的第一个值
			if (!hStyle.isStacked()
					|| hStyle.isTransparency()
					|| arrow != 3 || isFirst_false_Stacked) {
				
				// Stacked opaque bars going down (arrow 3) skip this top face unless they are the
				// first series.
				g2d.setPaint(((Color) paint).brighter());
				generalPath.moveTo((float) x, (float) y);
				generalPath.lineTo((float) (x - xOffset), (float) (y + yOffset));
				generalPath.lineTo((float) (x + width - xOffset), (float) (y + yOffset));
				generalPath.lineTo((float) (x + width), (float) y);
				generalPath.lineTo((float) (x), (float) y);
				GraphHelper.fill(g2d, generalPath);
			}
			
			if (!hStyle.isStacked()
					|| hStyle.isTransparency()
					|| arrow != 2 || isFirst_false_Stacked) {
				
				// Stacked opaque bars going left (arrow 2) likewise skip this side face unless
				// they are the first series.
				g2d.setPaint(((Color) paint).darker());
				generalPathRight = new GeneralPath();
				generalPathRight.moveTo((float) (x + width), (float) y);
				generalPathRight.lineTo((float) (x + width - xOffset), (float) (y + yOffset));
				generalPathRight.lineTo((float) (x + width - xOffset), (float) (y + height + yOffset));
				generalPathRight.lineTo((float) (x + width), (float) (y + height));
				generalPathRight.lineTo((float) (x + width), (float) y);
				GraphHelper.fill(g2d, generalPathRight);
			}
			if (hStyle.isDrawBorder()) {
				g2d.setPaint(hStyle.getBorderLineColor());
				GraphHelper.draw(g2d, outerRect);
				
				if (!hStyle.isStacked()
						|| hStyle.isTransparency()
						|| arrow != 3 || isFirst_false_Stacked) {
					
					GraphHelper.draw(g2d, generalPath);
				}
				
				if (!hStyle.isStacked()
						|| hStyle.isTransparency()
						|| arrow != 2 || isFirst_false_Stacked) {
					
					GraphHelper.draw(g2d, generalPathRight);
				}
				// 画透明色之间的边界线
				if (hStyle.isTransparency()) {
					// For transparent bars, the three edges that would otherwise be hidden behind
					// the front face are drawn in a lighter border colour.
					g2d.setPaint(hStyle.getBorderLineColor().brighter());
					
					GraphHelper.drawLine(g2d, x, y, x, y + height);
					GraphHelper.drawLine(g2d, x, y + height, x - xOffset, y + height + yOffset);
					GraphHelper.drawLine(g2d, x, y + height, x + width, y + height);
				}
			}
			// Puts back the composite that was changed for transparency.
			g2d.setComposite(oldComposite);
		} else {
			if (hStyle.is3DSimulation()) {
				// The simulated 3D look is drawn by ChartUtils, but the hit rectangle below is
				// still recorded from the plain bounds.
				ChartUtils.draw3DRectangle(g2d, x, y, width, height, (Color) paint, hStyle.isTransparency(), hStyle.isHorizontal());
			} else {
				if (hStyle.isTransparency()) {
					
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
					
				}
				
				g2d.setPaint(paint);
				GraphHelper.fillRect(g2d, x, y, width, height);
				g2d.setComposite(oldComposite);
			}
			
			// 为了更好的取得极值
			Rectangle2D outerRect;
			outerRect = new Rectangle2D.Double(x, y, width, height);
			
			//保存图形信息
			double getOne[] = new double[5];
			getOne[0] = 1;
			getOne[1] = outerRect.getMinX() + startPointOfPlot.getWidth();
			getOne[2] = outerRect.getMaxY() + startPointOfPlot.getHeight();
			getOne[3] = outerRect.getMaxX() + startPointOfPlot.getWidth();
			getOne[4] = outerRect.getMinY() + startPointOfPlot.getHeight();
			
			location.add(getOne);
			if (hStyle.isDrawBorder()) {
				g2d.setPaint(hStyle.getBorderLineColor());
				GraphHelper.drawRect(g2d, x, y, width, height);
			}
		}
		
		// Zero values get no label.
		if (hStyle.isShowValues() && number.doubleValue() != 0.0) {
			String string = valueString(hStyle, isNoDate, number);
			double ratio = 1; // 纵向比例
			int translate = 120;
			// 小化图标
			ratio = Math.min(ratio, xWidth / translate);
			ratio = Math.min(ratio, yHeight / translate / 0.5);
			// 文本的位置
			Dimension2D dim = ChartUtils.getTextDimension(string, hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle());
			double textUp = 0;
			double textLeft = 0;
			// Stacked labels are centred on the bar (on its shifted front face in 3D). Unstacked
			// labels sit past the bar's far end in the direction set by arrow.
			if (hStyle.is3D()) {
				if (hStyle.isStacked()) {
					textLeft = x - xOffset + (width - dim.getWidth()) / 2;
					textUp = y + yOffset + (height - dim.getHeight()) / 2;
				} else {
					if (arrow == 1) {
						textLeft = x - xOffset / 2 + (width - dim.getWidth()) / 2;
						textUp = y + (yOffset - dim.getHeight()) / 2;
					} else if (arrow == 3) {
						textLeft = x - xOffset + (width - dim.getWidth()) / 2;
						// For arrow 3 the label's y comes from the bar height alone, plus the
						// depth offset.
						textUp = height + yOffset;
					} else if (arrow == 2) {
						textLeft = x - xOffset - dim.getWidth();
						textUp = y + yOffset + (height - dim.getHeight()) / 2;
					} else if (arrow == 4) {
						// For arrow 4, x comes from the bar length alone, since those bars start
						// at 0.
						textLeft = width - xOffset / 2;
						textUp = y + yOffset + (height - dim.getHeight()) / 2;
					}
				}
			} else {
				if (hStyle.isStacked()) {
					textLeft = x + (width - dim.getWidth()) / 2;
					textUp = y + (height - dim.getHeight()) / 2;
				} else {
					if (arrow == 1) {
						textLeft = x + (width - dim.getWidth()) / 2;
						textUp = y - dim.getHeight();
					} else if (arrow == 3) {
						textLeft = x + (width - dim.getWidth()) / 2;
						textUp = height;
					} else if (arrow == 2) {
						textLeft = x - dim.getWidth();
						textUp = y + (height - dim.getHeight()) / 2;
					} else if (arrow == 4) {
						textLeft = width;
						textUp = y + (height - dim.getHeight()) / 2;
					}
				}
			}
			
			ChartUtils.paintText(g2d, new Rectangle2D.Double(textLeft,
					textUp, dim.getWidth(), dim.getHeight()), string,
					hStyle.getValuesBackground(), hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle(), hStyle.getValuesBorderColor(), ratio);
			
		}
		return location;
	}
	
	/**
	 * 画线
	 */
	private ArrayList paintLine(Graphics2D g2d, LineChartStyle hStyle, Number number, Paint paint, Marker marker, double lastPointX, double lastPointY, boolean isNoDate, Dimension2D startPointOfPlot) {
		ArrayList location = new ArrayList();
		g2d.setPaint(paint);
		if (hStyle.isShowMarker()) {
			marker.paint(g2d, lastPointX, lastPointY, hStyle.getMarkerSize());
			location.add(new double[]{1, lastPointX - hStyle.getMarkerSize() + startPointOfPlot.getWidth(), lastPointY + hStyle.getMarkerSize() + startPointOfPlot.getHeight(), lastPointX + hStyle.getMarkerSize() + startPointOfPlot.getWidth(), lastPointY - hStyle.getMarkerSize() + startPointOfPlot.getHeight()});
		} else {
			//不过短的线，在热点处理的时候，Rectangle2D不支持，若小于0.5,说明太小，取整后会变为0
			location.add(new double[]{1, Math.round((float) lastPointX) + startPointOfPlot.getWidth(), Math.round((float) lastPointY) + 1 + startPointOfPlot.getHeight(), Math.round((float) lastPointX) + 1 + startPointOfPlot.getWidth(), Math.round((float) lastPointY) + startPointOfPlot.getHeight()});
		}
		if (hStyle.isShowValues()) {
			String string = valueString(hStyle, isNoDate, number);
			// 文本的位置
			Dimension2D dim = ChartUtils.getTextDimension(string, hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle());
			// The label's left edge is one marker size to the right of the point, and the label is
			// centred on it vertically. The first rectangle argument is the x coordinate.
			double textUp = lastPointX + hStyle.getMarkerSize();
			double textLeft = lastPointY - dim.getHeight() / 2;
			ChartUtils.paintText(g2d, new Rectangle2D.Double(textUp,
					textLeft, dim.getWidth(), dim.getHeight()), string,
					hStyle.getValuesBackground(), hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle(), hStyle.getValuesBorderColor());
		}
		return location;
	}
	
	
	/**
	 * 画面积图
	 */
	private void paintArea(Graphics2D g2d, AreaChartStyle hStyle, Number number, double lastPointX, double lastPointY, boolean isNoDate) {
		if (hStyle.isShowValues()) {
			String string = valueString(hStyle, isNoDate, number);
			// 文本的位置
			Dimension2D dim = ChartUtils.getTextDimension(string, hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle());
			// The label is centred horizontally on the point. By default its top is a third of its
			// height below the point.
			double textUp = lastPointX - dim.getWidth() / 2;
			// 原来是把值的标志放在点的上方，应该在上方或下方有一个合理的位置
			double textLeft = lastPointY + dim.getHeight() / 3;
			
			// 当柱子值为正值的时候，标签为下坐标轴的上方，当柱子值为负值的时候，在下坐标轴的下方，当柱子就是在坐标轴上的时候，标签在直接在坐标轴的上方
			if (lastPointY > 0) {
				textLeft = lastPointY - dim.getHeight() - dim.getHeight() / 3;
			} else if (number.doubleValue() == 0) {
				textLeft = lastPointY - dim.getHeight();
			}
			ChartUtils.paintText(g2d, new Rectangle2D.Double(textUp,
					textLeft, dim.getWidth(), dim.getHeight()), string,
					hStyle.getValuesBackground(), hStyle.getValuesFRFont(), hStyle.getIsVerticalText(), hStyle.getValuesRotation(), hStyle.getValuesBorderStyle(), hStyle.getValuesBorderColor());
		}
	}
	
	// 数据点上显示的值的文本
	
	private String valueString(CategoryChartStyle hStyle, boolean isNoDate, Number number) {
		String string;
		// 用格式的显示数据
		if (hStyle.getValuesFormat() != null) {
			if (isNoDate) {
				string = hStyle.getValuesFormat().format(number);
			} else {
				// With a format set, dates keep only the first 10 characters of their string form.
				// A shorter string would throw StringIndexOutOfBoundsException.
				string = Utils.objectToString(new Date(number.longValue())).substring(0, 10);
			}
		} else if (isNoDate) {
			string = Utils.objectToString(number);
		} else {
			string = Utils.objectToString(new Date(number.longValue()));
		}
		return string;
	}
	
	/**
	 * 均匀化Offset列值
	 *
	 * @param sinkageList    Offset值
	 * @param offSetListType
	 */
	private void caculateSinkageList(List sinkageList, List offSetListType, int totalSpace, boolean isHorizontal) {
		if (totalSpace <= 1) {
			sinkage = 0f;
			sinkageList.add(new Float(0));
		} else {
			if (isHorizontal) {
				sinkage = (float) ((xOffset - (totalSpace + 1) * 1.0) / (totalSpace));
				for (int i = 0; i < totalSpace; i++) {
					sinkageList.add(new Float(1.0 + i * (1.0 + sinkage)));
				}
			} else {
				sinkage = (float) ((yOffset - (totalSpace + 1) * 1.0) / (totalSpace));
			}
		}
	}
}
