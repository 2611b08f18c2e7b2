/*
 * Paints one round gauge per category label, side by side in the given bounds, showing the first
 * series' value for each. paint reads the MeterChartStyle from the descriptor into a field that
 * every helper then reads, so the helpers need paint to have run first. For each gauge,
 * drawLikeJFreeChart draws the title and sizes a square dial. It then fills the face and layers
 * fixed colored bands and the style's intervals through drawArcForInterval, drawArc and fillArc,
 * followed by the ticks, the value text and the needle. valueToAngle maps data values to Java2D
 * degrees and is the shared link that keeps dial, bands, ticks and needle aligned.
 */
package com.fr.chart.plot;

import com.fr.base.FRFont;
import com.fr.base.core.util.ListMap;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.Title;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.MeterInterval;
import com.fr.data.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A plot for meter chart.
 * Can control position of every Meter Chart in the Plot.
 */
public class MeterPlot extends AbstractPlot {
	/**
	 * Style of the current paint call; it is replaced at the start of every paint and read by
	 * valueToAngle and all drawing helpers, so calling those before any paint finds this field
	 * still null.
	 */
	private MeterChartStyle meterChartStyle = null;

	/**
	 * Construct a MeterPlot
	 * @param chartDescriptor the Descriptor
	 */
	public MeterPlot(ChartDescriptor chartDescriptor) {
		super(chartDescriptor);
	}

	public void paint(Graphics2D g, Rectangle2D availableBounds, ChartData chartData) {
		// The descriptor's style must be a MeterChartStyle; any other style makes this cast throw
		// ClassCastException.
		meterChartStyle = (MeterChartStyle) getChartDescriptor().getChartStyle();

		// Drawing goes to a copy of the graphics, so the clip, transform and hints changed later
		// do not carry back to the caller's g.
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setClip(availableBounds);
		
		ListMap valueDatasetMap = new ListMap();
        // Nothing is drawn unless there is at least one category and one series.
        if (chartData.getCategoryLabelCount() <= 0) {
			return;
		}
		if (chartData.getSeriesCount() <= 0) {
			return;
		}
		if (valueDatasetMap == null) {
			valueDatasetMap = new ListMap();
		}
		// Each category label is put with the value of series 0 at that category; other series are
		// not read.
		int cCount = chartData.getCategoryLabelCount();
		for (int i = 0; i < cCount; i++) {
			String cLabel = chartData.getCategoryLabel(i).toString();
			double value = chartData.getValueAt(0, i).doubleValue();
			Number number = new Double(value);
			valueDatasetMap.put(cLabel, number);
		}
		
		/* map to rectangle2d */
		int mpCount = valueDatasetMap.size();
		List meterPlotBoundsList = new ArrayList();
		double gapValue = 10;
		
		double initX = availableBounds.getX();
		double initY = availableBounds.getY();
		double height = availableBounds.getHeight();
		double width = availableBounds.getWidth();
		
		// The width minus (mpCount + 1) gaps of 10 is shared equally: with width 530 and two
		// gauges each slot is (530 - 3 * 10) / 2 = 250 wide.
		double eachBoundWidth = (width - (mpCount + 1) * gapValue) / mpCount;
		if (eachBoundWidth <= 0) {//太小装不下了,不绘制了.
			return;
		}
		for (int i = 0; i < mpCount; i++) {
			// Slots start at initX + 10 + i * eachBoundWidth and take the full height, so in the
			// example they begin at initX + 10 and initX + 260.
			double x = initX + gapValue + i * eachBoundWidth;
			Rectangle2D eachRectangle2D = new Rectangle2D.Double(x, initY, eachBoundWidth, height);
			meterPlotBoundsList.add(eachRectangle2D);
		}
		
		// Entries are paired with slots by position, so the map's iteration order decides which
		// label lands in which slot, left to right.
		Iterator iterator = valueDatasetMap.entrySet().iterator();
		int mpIndex = 0;
		while(iterator.hasNext()) {
			Map.Entry en = (Map.Entry)iterator.next();
			String title = (String) en.getKey();
			Number number = (Number) en.getValue();
			drawLikeJFreeChart(g2d, (Rectangle2D)meterPlotBoundsList.get(mpIndex), title, number);
			mpIndex ++;
		}
	}

	/**
	 * Draws one whole gauge inside chartArea: white background, title at the top, then a square
	 * dial below; the clip is narrowed to chartArea and put back to oldClip at the end, while
	 * antialiasing and paint changes stay on g2.
	 */
	private void drawLikeJFreeChart(Graphics2D g2, Rectangle2D chartArea, String title, Number number) {
		Shape oldClip = g2.getClip();
		g2.clip(chartArea);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(Color.white);
		g2.fill(chartArea);
		
		Rectangle2D nonTitleArea  = new Rectangle2D.Double();
        // The category label becomes the gauge title, re-created with the same font name and style
        // but size 24.
        Title subTitle = new Title(title);
		/* override */
		subTitle.setFRFont(FRFont.getInstance(subTitle.getFRFont().getName(), subTitle.getFRFont().getStyle(), 24));
        if (subTitle != null) {
            Dimension2D titleDimension = subTitle.getTitleDimension();
            // A title with zero width or height is not painted, and nonTitleArea then keeps its
            // empty default rectangle at the origin.
            if (titleDimension.getWidth() == 0 || titleDimension.getHeight() == 0) {
            } else {
                // The title is centered horizontally at the top of chartArea; the third paint
                // argument is chartArea height over title height times 0.12, e.g. 300 / 30 * 0.12
                // = 1.2, and the dial area starts 4 pixels below the title.
                Rectangle2D titleBounds = new Rectangle2D.Double(chartArea.getX() + (chartArea.getWidth() - titleDimension.getWidth()) / 2,
                		chartArea.getY(), titleDimension.getWidth(), titleDimension.getHeight());
                subTitle.paint(g2, titleBounds, (chartArea.getHeight() / titleDimension.getHeight()) * 0.12);
                nonTitleArea.setRect(chartArea.getX(), chartArea.getY() + titleDimension.getHeight() + 4,
                		chartArea.getWidth(), chartArea.getHeight() - (titleDimension.getHeight() + 4));
            }
        } 
		
		Rectangle2D area = nonTitleArea;
		// Insets the remaining area by 4 on every side.
		area.setRect(area.getX() + 4, area.getY() + 4, area.getWidth() - 8,
				area.getHeight() - 8);
		
		double gapHorizontal = 2.0;
		double gapVertical = 2.0;		
		double meterX = area.getX() + gapHorizontal / 2;
		double meterY = area.getY() + gapVertical / 2;
		double meterW = area.getWidth() - gapHorizontal;
		// For dials of 180 degrees or less that are not CIRCLE, the box is made taller by height /
		// 1.25 so the half dial can use more width; a 200 x 100 area gives meterW 198 and meterH
		// 98 + 80 = 178.
		double meterH = (area.getHeight() - gapVertical)
				+ (meterChartStyle.getMeterAngle() <= 180 
						&& !meterChartStyle.getDialShape().equals("CIRCLE")
								? area.getHeight() / 1.25 : 0.0);
		// The dial is the largest square centered in that box: in the example min is 89, so the
		// square is 178 wide with its top at area y + 1, and its lower half runs past the area
		// where the clip cuts it.
		double min = Math.min(meterW, meterH) / 2;
		meterX = (meterX + meterX + meterW) / 2 - min;
		meterY = (meterY + meterY + meterH) / 2 - min;
		meterW = 2 * min;
		meterH = 2 * min;
		
		Rectangle2D meterArea = new Rectangle2D.Double(meterX, meterY, meterW, meterH);
		// The square grown by 4 on each side, used only as the clip while the dial parts are
		// drawn.
		Rectangle2D.Double originalArea = new Rectangle2D.Double(meterArea.getX() - 4, meterArea.getY()
				- 4, meterArea.getWidth() + 8, meterArea.getHeight() + 8);
		double meterMiddleX = meterArea.getCenterX();
		double meterMiddleY = meterArea.getCenterY();
		// 画表盘
		if (number != null) {
			double dataMin = meterChartStyle.getStartValue();
            double dataMax = meterChartStyle.getEndValue();
            
            Shape savedClip = g2.getClip();
            g2.clip(originalArea);
            Composite originalComposite = g2.getComposite();
			
			Color backgroundColor = meterChartStyle.getBackgroundColor();

				// Face circle of radius 0.9 * (w / 2 + 1), the same circle drawTick later outlines
				// in gray.
				double radius1 = meterArea.getWidth() / 2.0 + 1.0;
				Arc2D.Double arc = new Arc2D.Double(meterMiddleX - 0.9 * radius1,
						meterMiddleY - 0.9 * radius1, 1.8 * radius1, 1.8 * radius1,
						0, 360, Arc2D.OPEN);
				Area a1 = new Area(arc);
                
				// When a background color is set, fillArc paints it over the full range and leaves
				// it as the current paint, so the face circle below is filled in that color;
				// otherwise the face uses whatever paint earlier steps left on g2.
				if (backgroundColor != null) {
                    fillArc(g2, meterArea , dataMin, dataMax, backgroundColor, true);
                }
                g2.fill(a1);
				// The whole range gets an outline band, then three fixed-color bands from the
				// start value to 3/8, 3/8 to 3/4 and 3/4 to all of the end value, e.g. 0-37.5,
				// 37.5-75 and 75-100 for a range of 0 to 100.
				drawArcForInterval(g2, meterArea, new MeterInterval("", dataMin, dataMax,
							meterChartStyle.getOutlineColor(), 10f, null));
				drawArcForInterval(g2, meterArea, new MeterInterval("", dataMin, 3 * dataMax / 8,
							new Color(172, 45, 44), 20f, null));
				drawArcForInterval(g2, meterArea, new MeterInterval("", 3 * dataMax / 8, 3 * dataMax / 4,
							new Color(174, 179, 57), 20f, null));
				drawArcForInterval(g2, meterArea, new MeterInterval("", 3 * dataMax / 4, dataMax,
							new Color(53, 102, 58), 20f, null));
				// The style's own intervals are drawn after the fixed bands, so they paint over
				// them, and ticks come last on top.
				int iCount = meterChartStyle.getIntervalCount();
				for (int i = 0; i < iCount; i++) {
					drawArcForInterval(g2, meterArea, meterChartStyle.getInterval(i));
				}
				drawTicks(g2, meterArea, dataMin, dataMax);
			
			Number n = number;
			if (n != null) {	
				double value = (n).doubleValue();
				// The value text does not depend on the range check below, so an out-of-range
				// value still shows as text.
				drawValueLabel(g2, meterArea, number);
				// only draw needle if the value is in valid range
                if (value >= meterChartStyle.getStartValue() 
                    && value <= meterChartStyle.getEndValue()) {
						g2.setPaint(meterChartStyle.getNeedleColor());
						g2.setStroke(new BasicStroke(2.0f));
						// Needle tip at 0.8 * (r + 15) from the center with r = w / 2 + 1, so a
						// 178-wide dial gives r 90 and a tip 84 pixels out; y is subtracted
						// because screen y grows downward while angles count counterclockwise.
						double radius = 0.8 * ((meterArea.getWidth() / 2.0 + 1.0) + 15.0);
						double valueAngle = valueToAngle(value);
							double valueP1 = meterMiddleX + (radius
                                    * Math.cos(Math.PI * (valueAngle / 180.0)));
							double valueP2 = meterMiddleY - (radius
                                    * Math.sin(Math.PI * (valueAngle / 180.0)));
							Polygon arrow = new Polygon();
                        // The needle base is a 5-pixel segment through the center, vertical when
                        // the needle points within 45 degrees of left or right and horizontal
                        // otherwise, so the triangle keeps a visible width.
                        if (((valueAngle > 135.0) && (valueAngle < 225.0)) 
                            || (valueAngle < 45.0 && valueAngle > -45.0)) {
                            double valueP3 = meterMiddleY - 2.5;
                            double valueP4 = meterMiddleY + 2.5;
                            arrow.addPoint((int) meterMiddleX, (int) valueP3);
                            arrow.addPoint((int) meterMiddleX, (int) valueP4);
                        }
                        else {
                        	arrow.addPoint((int) (meterMiddleX - 2.5), (int) meterMiddleY);
                        	arrow.addPoint((int) (meterMiddleX + 2.5), (int) meterMiddleY);
                        }
							arrow.addPoint((int) valueP1, (int) valueP2);
							// draw the shadow
							g2.translate(0, 2);
							GradientPaint shadow1 = new GradientPaint((float) meterMiddleX,
									(float) (meterMiddleY - 6.666666507720947),
									Color.gray.darker(), (float) meterMiddleX,
									(float) (meterMiddleY + 6.666666507720947),
									Color.gray);
							g2.setPaint(shadow1);
							g2.fill(arrow);
							g2.translate(0, -2);
							
							// draw the needle
							g2.setPaint(meterChartStyle.getNeedleColor());
							g2.fill(arrow);
							// draw the shadow
							Ellipse2D circle = new Ellipse2D.Double(
									meterMiddleX - 6.666666507720947,
									meterMiddleY - 6.666666507720947,
									13.333333015441895,
									13.333333015441895);
							g2.translate(0, 2);
							GradientPaint shadow = new GradientPaint((float) meterMiddleX,
									(float) (meterMiddleY - 6.666666507720947),
									Color.gray.darker(), (float) meterMiddleX,
									(float) (meterMiddleY + 6.666666507720947),
									Color.gray.darker().darker());
							g2.setPaint(shadow);
							g2.fill(circle);
							g2.translate(0, -2);
							Shape circle1 = new Ellipse2D.Double(
									meterMiddleX - 6.666666507720947,
									meterMiddleY - 6.666666507720947,
									13.333333015441895,
									13.333333015441895);
							g2.setPaint(Color.lightGray);
							g2.fill(circle1);
						
					}
			}
				// Restores the clip saved before originalArea was applied, then the composite.
				g2.setClip(savedClip);
                g2.setComposite(originalComposite);
		}
		// Restores the clip from before chartArea was applied, so the next gauge starts from the
		// clip that paint set.
		g2.setClip(oldClip);
	}
	
	/**
	 * Draws the ticks around the dial.
	 *
	 * @param g2  the graphics device.
	 * @param meterArea  the meter area.
	 * @param minValue  the minimum data value.
	 * @param maxValue  the maximum data value.
	 */
	protected void drawTicks(Graphics2D g2, Rectangle2D meterArea, double minValue,
            double maxValue) {
        // Ticks fall on minValue, minValue + tickSize and so on while not above maxValue, so 0 to
        // 100 with step 10 gives 11 ticks; the tick size must be positive for the loop to end.
        double v = minValue;
        while (v <= maxValue) {
            drawTick(g2, meterArea, v);
            v = v + meterChartStyle.getTickSize();
        }
	}
	
	/**
	 * Draws a tick.
	 *
	 * @param g2  the graphics device.
	 * @param meterArea  the meter area.
	 * @param value  the tick value.
	 */
	protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value) {
        drawTick(g2, meterArea, value, true);
	}
	
	/**
     * Draws a tick.
     *
     * @param g2  the graphics device.
     * @param meterArea  the meter area.
     * @param value  the tick value.
     * @param label  draw the label?
     */
	protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value, boolean label) {
        // Each tick lies on the ray at valueToAngle(value), with r = w / 2 + 1 as the outer
        // radius.
        double valueAngle = valueToAngle(value);
        double meterMiddleX = meterArea.getCenterX();
        double meterMiddleY = meterArea.getCenterY();

        g2.setPaint(meterChartStyle.getTickColor());
        g2.setStroke(new BasicStroke(2.0f));
        double valueP2X = 0.0;
        double valueP2Y = 0.0;
        double valueP3X = 0.0;
        double valueP3Y = 0.0;
        double valueP4X = 0.0;
        double valueP4Y = 0.0;
        double valueP5X = 0.0;
        double valueP5Y = 0.0;

		// The major tick runs from 0.8r to r, 0.7r is the label anchor, and 0.86r to 0.9r is the
		// span of the minor ticks.
		double radius = meterArea.getWidth() / 2.0 + 1.0;
		
		double radius1 = radius * 0.70;
		double radius2 = radius * 0.80;
		double radius3 = radius * 0.86;
		double valueP1X = meterMiddleX
				+ (radius * Math.cos(Math.PI * (valueAngle / 180.0)));
		double valueP1Y = meterMiddleY
				- (radius * Math.sin(Math.PI * (valueAngle / 180.0)));
		valueP2X = meterMiddleX + (radius1 * Math.cos(Math.PI * (valueAngle / 180.0)));
		valueP2Y = meterMiddleY - (radius1 * Math.sin(Math.PI * (valueAngle / 180.0)));
		valueP3X = meterMiddleX + (radius2 * Math.cos(Math.PI * (valueAngle / 180.0)));
		valueP3Y = meterMiddleY - (radius2 * Math.sin(Math.PI * (valueAngle / 180.0)));
		Line2D.Double line = new Line2D.Double(valueP3X, valueP3Y, valueP1X,
                valueP1Y);
		g2.draw(line);
		
		// There are five minor ticks per tick step over the whole range, counted from the start
		// value and drawn from 0.86r to 0.9r. Example: 0 to 100 with a step of 10 gives 50. They do not depend on value, so each call
		// paints the same set.
		for (int i = 1; i <= (5 * (meterChartStyle.getEndValue()
                - meterChartStyle.getStartValue()) / meterChartStyle.getTickSize()); i++) {
			valueP5X = meterMiddleX + (0.9 * radius
									* Math.cos(Math.PI
									* (valueToAngle(meterChartStyle.getStartValue() + i * (meterChartStyle.getTickSize() / 5.0)) / 180.0)));
			valueP5Y = meterMiddleY - (0.9 * radius
									* Math.sin(Math.PI
									* (valueToAngle(meterChartStyle.getStartValue() + i * (meterChartStyle.getTickSize() / 5.0)) / 180.0)));
			valueP4X = meterMiddleX + (radius3
									* Math.cos(Math.PI
									* (valueToAngle(meterChartStyle.getStartValue() + i * (meterChartStyle.getTickSize() / 5.0)) / 180.0)));
			valueP4Y = meterMiddleY - (radius3
									* Math.sin(Math.PI
									* (valueToAngle(meterChartStyle.getStartValue() + i * (meterChartStyle.getTickSize() / 5.0)) / 180.0)));
			Line2D.Double smallline = new Line2D.Double(valueP4X, valueP4Y, valueP5X, valueP5Y);
			BasicStroke stroke = new BasicStroke(1.0f);
			g2.setStroke(stroke);
			g2.draw(smallline);
		}
		
		// Outlines circles at 1.03r and 0.9r, then fills the ring between them, which covers the
		// tick lines beyond 0.9r.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Arc2D.Double arcd = new Arc2D.Double(meterMiddleX - 1.03 * radius, meterMiddleY - 1.03 * radius
					, 2.06 * radius, 2.06 * radius, 0, 360, Arc2D.OPEN);
        
			g2.setColor(Color.white.darker());
			g2.setStroke(new BasicStroke(0.001f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			g2.draw(arcd);
			Arc2D.Double arc = new Arc2D.Double(meterMiddleX - 0.9 * radius, meterMiddleY - 0.9 * radius
					, 1.8 * radius, 1.8 * radius, 0, 360, Arc2D.OPEN);
			g2.setColor(Color.gray);
			g2.setStroke(new BasicStroke(2.0f));
			g2.draw(arc);
			
			Area a1 = new Area(arcd);
			Area a2 = new Area(arc);
			a1.subtract(a2);
			
            //画刻度线阴影
			GradientPaint graytowhite = new GradientPaint(
				(float) (meterMiddleX
						+ 1.0 * radius * Math.sin(Math.PI * (valueAngle / 180.0))),
						(float) (meterMiddleY
								+ 1.0 * radius * Math.sin(Math.PI * (valueAngle / 180.0))),
				Color.white.brighter().brighter(),
				(float) (meterMiddleX + 1.1 * radius * Math.sin(Math.PI * (valueAngle / 180.0))),
						(float) (meterMiddleY - 1.1 * radius * Math.sin(Math.PI
								* (valueAngle / 180.0))),
				Color.white.darker(), true);
			g2.setPaint(graytowhite);
			g2.fill(a1);

		if (meterChartStyle.isTickLabelsVisible() && label) {
            // Labels use the style's tick label format, which must be a NumberFormat, and a font
            // size of 0.1r.
            String tickLabel = ((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(value, 
                    new StringBuffer(), new FieldPosition(0)).toString();
            g2.setFont(meterChartStyle.getTickLabelsFont().deriveFont((float) (radius * 0.1)));
            g2.setPaint(meterChartStyle.getTickLabelColor());
            FontMetrics fm = g2.getFontMetrics();
            Rectangle2D tickLabelBounds = getTextBounds(tickLabel, g2, fm);
			// Labels anchor at the 0.7r point and are centered on it horizontally; at exactly 90
			// or 270 degrees the baseline drops by a quarter of the text height, below 90 or above
			// 270 it sits on the point, and otherwise it drops by half the height.
			double x = valueP2X;
			double y = valueP2Y;
			if ((valueAngle == 90.0) || (valueAngle == 270.0)) {
				x = x - tickLabelBounds.getWidth() / 2.0;
				y = y + tickLabelBounds.getHeight() / 4.0;
                g2.drawString(tickLabel, (float) x, (float) y);
            }
            else if (valueAngle < 90.0 || valueAngle > 270.0) {
				x = x - tickLabelBounds.getWidth() / 2.0;
                g2.drawString(tickLabel, (float) x, (float) y);
            }
            else if (valueAngle > 90.0 || valueAngle < 270.0) {
				y = y + tickLabelBounds.getHeight() / 2.0;
				x = x - tickLabelBounds.getWidth() / 2.0;
                g2.drawString(tickLabel, (float) x, (float) y);
            }
        }
	}
    
    /**
     * Converts a data value to a Java2D angle.
     *
     * @param value  the value.
     *
     * @return The angle.
     */
	public double valueToAngle(double value) {
		// Java2D angles are degrees counterclockwise from 3 o'clock; the sweep starts at 180 +
		// (meterAngle - 180) / 2 and decreases as value grows. With start 0, end 100 and
		// meterAngle 270, 0 maps to 225, 50 to 90 and 100 to -45; with 180 the range runs from 180
		// on the left to 0 on the right.
		value = value - meterChartStyle.getStartValue();
		double baseAngle = 180 + ((meterChartStyle.getMeterAngle() - 180) / 2);
		return baseAngle - (value / (meterChartStyle.getEndValue()
                - meterChartStyle.getStartValue())) * meterChartStyle.getMeterAngle();
	}
	
	/**
	 * Draws the value label.
	 * 
	 * @param g2 the graphics device.
	 * @param area the available area.
	 * @param number the value to display NULL permitted.
	 */
	protected void drawValueLabel(Graphics2D g2, Rectangle2D area, Number number) {

		// The text size is a tenth of the area width and its color comes from the values font's
		// foreground.
		g2.setFont(meterChartStyle.getValuesFRFont()
				.deriveFont((float) (area.getWidth() * 0.1)));
		g2.setPaint(meterChartStyle.getValuesFRFont().getForeground());
		String valueStr = "No value";
		// A null number shows No value; otherwise the number in the tick label format, a space and
		// the units.
		if (number != null) {
			Number n	= (Number) number;
			if (n != null) {
				valueStr = new StringBuffer().append(
					((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(
							n.doubleValue())).append(" ")
						.append(meterChartStyle.getUnits()).toString();
			}
		}
		// The text is centered on a point 0.75r below the dial center, r = w / 2 + 1, in the lower
		// part of the face.
		double radius = area.getWidth() / 2.0 + 1.0;
		float x = (float) area.getCenterX();
		float y = (float) (area.getCenterY() + (radius * 0.75));
		
		drawAlignedString(valueStr, g2, x, y);
	}
	
	/**
	 * Draws text centered horizontally on x with its baseline at y and returns its box; text 60
	 * wide with ascent 12 at (100, 200) is drawn from x 70 and the box has its top-left at (70,
	 * 188).
	 */
	public Rectangle2D drawAlignedString(	String text, Graphics2D g2, float x, float y) {
        Rectangle2D textBounds = new Rectangle2D.Double();
        float[] adjust = deriveTextBoundsAnchorOffsets(g2, text, textBounds);
        textBounds.setRect(x + adjust[0], y + adjust[1] + adjust[2],
                           textBounds.getWidth(),
                           textBounds.getHeight());
        g2.drawString(text, x + adjust[0], y + adjust[1]);
        return textBounds;
    }

	/**
	 * Returns {x shift, y shift, top offset}: x is minus half the measured width, y is 0 so the
	 * anchor stays on the baseline, and the third is minus the ascent, turning a baseline y into
	 * the top of the box; textBounds, when given, receives the measured size.
	 */
	private static float[] deriveTextBoundsAnchorOffsets(	Graphics2D g2, String text,
			            				Rectangle2D textBounds) {
        
        float[] result = new float[3];
       
        // get the Font, its render context and metrics...
    	
        FontRenderContext frc = g2.getFontRenderContext();
        Font f = g2.getFont();
        FontMetrics fm = g2.getFontMetrics(f);
        Rectangle2D bounds = getTextBounds(text, g2, fm);
        LineMetrics metrics = f.getLineMetrics(text, frc);
        float ascent = metrics.getAscent();

        result[2] = -ascent;
        float halfAscent = ascent / 2.0f;
        float descent = metrics.getDescent();
        float leading = metrics.getLeading();
        float xAdj = 0.0f;
        float yAdj = 0.0f;
        xAdj = (float) -bounds.getWidth() / 2.0f;
        if (textBounds != null) {
            textBounds.setRect(bounds);
        }
        result[0] = xAdj;
        result[1] = yAdj;
        return result;

    }
    
    /**
     * Get text bounds.
     *
     * @param text text to measure.
     * @param g2 The Graphics2D to draw to.
     * @param fm the font metrics used for measuring.
     *
     * @return <code>Rectangle2D</code> containing bounds
     */
    public static Rectangle2D getTextBounds(String text, Graphics2D g2, FontMetrics fm) {
        // Takes the string's bounds but swaps in the LineMetrics height, so the box height covers
        // the font's ascent, descent and leading.
        Rectangle2D bounds = fm.getStringBounds(text, g2);
        LineMetrics lm = fm.getFont().getLineMetrics(text, g2.getFontRenderContext());
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), lm.getHeight());
        return bounds;
    }
	
	/**
	 * Draws an interval to the specified graphics device.
	 * 
	 * @param g2 the graphics device.
	 * @param meterArea the area in which the meter should be drawn.
	 * @param interval the interval.
	 */
	protected void drawArcForInterval(	Graphics2D g2, Rectangle2D meterArea
			, MeterInterval interval) {
    	
        // The background is filled with dial false, which makes fillArc use a pie wedge for every
        // dial shape it recognises; the outline is stroked on the box inset by 10 pixels, so the
        // band sits inside the rim.
        double minValue = interval.getBeginValue();
        double maxValue = interval.getEndValue();
        
        Paint outlinePaint = interval.getOutlineColor();
        Stroke outlineStroke = new BasicStroke(interval.getOutlineStrokeSize());
        Paint backgroundPaint = interval.getBackgroundColor();
        if (backgroundPaint != null) {
            fillArc(g2, meterArea , minValue, maxValue, backgroundPaint, false);
        }
        if (outlinePaint != null && outlineStroke != null) {
            Rectangle2D.Double meArea = new Rectangle2D.Double(meterArea.getX()+10, meterArea.getY()
					+ 10, meterArea.getWidth() - 20, meterArea.getHeight() - 20);	
            drawArc(g2, meArea , minValue, maxValue, outlinePaint, outlineStroke);
        }
		
	}

	
	/**
     * Draws an arc on the chart.
     *
     * @param g2  the 2D graphics device.
     * @param area  the area in which the plot should be drawn.
     * @param minValue  the minimum value.
     * @param maxValue  the maximum value.
     * @param paint  the paint for the arc.
     * @param stroke  the stroke used for the arc.
     */
	protected void drawArc(Graphics2D g2, Rectangle2D area, double minValue,
                           double maxValue, Paint paint, Stroke stroke) 
    {

        // Angles fall as values rise, so extent is negative and the arc sweeps clockwise from
        // minValue; 0 to 37.5 on a 0-100, 270-degree dial starts at 225 with extent -101.25.
        double startAngle = valueToAngle(minValue);
        double endAngle = valueToAngle(maxValue);
        double extent = endAngle - startAngle;
        double x = area.getX();
        double y = area.getY();
        double w = area.getWidth();
        double h = area.getHeight();		
        
        g2.setPaint(paint);     
        g2.setStroke(stroke);
        if (paint != null && stroke != null) {
            Arc2D.Double arc = new Arc2D.Double(x, y, w, h, startAngle, 
                                                extent, Arc2D.OPEN);
            g2.setPaint(paint);
            g2.setStroke(stroke);
            g2.draw(arc);
        }
		
    }
	
	/**
     * Fills an arc on the chart.
     *
     * @param g2  the 2D graphics device.
     * @param area  the area in which the plot should be drawn.
     * @param minValue  the minimum value.
     * @param maxValue  the maximum value.
     * @param paint  the paint for the arc.
	 * @param dial  whether the arc is the dial background.
     */
	protected void fillArc(Graphics2D g2, Rectangle2D area, double minValue,
                           double maxValue, Paint paint, boolean dial) 
    {	
        if (paint == null) {
            throw new IllegalArgumentException("Null 'paint' argument");
        }
        
        double startAngle = valueToAngle(minValue);
        double endAngle = valueToAngle(maxValue);
        double extent = endAngle - startAngle;
        double x = area.getX();
        double y = area.getY();
        double w = area.getWidth();
        double h = area.getHeight();

        // Dial shape picks the closure: PIE gives a wedge to the center; CHORD closes with a
        // straight chord only for a dial background over 180 degrees, else a wedge; CIRCLE uses a
        // wedge but makes a dial background a full 360-degree disc; any other shape throws
        // IllegalStateException.
        int joinType = Arc2D.OPEN;
        if (meterChartStyle.getDialShape().equals("PIE")) {
            joinType = Arc2D.PIE;
        }
        else if (meterChartStyle.getDialShape().equals("CHORD")) {
            if (dial && meterChartStyle.getMeterAngle() > 180) {
                joinType = Arc2D.CHORD;
            }
            else {
                joinType = Arc2D.PIE;
            }
        }
        else if (meterChartStyle.getDialShape().equals("CIRCLE")) {
            joinType = Arc2D.PIE;
            if (dial) {
                extent = 360.0;
            }
        }
        else {
            throw new IllegalStateException("DialShape not recognised.");
        }
        
        // The paint stays set on g2 after the fill, which is what colors the face circle in
        // drawLikeJFreeChart.
        g2.setPaint(paint);        
        Arc2D.Double arc = new Arc2D.Double(x, y, w, h, startAngle, 
                                            extent, joinType);
        g2.fill(arc);
        
    }
	

}
