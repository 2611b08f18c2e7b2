/*
 * Draws a radar (spider) chart into a rectangle, with one spoke per category and one closed
 * polygon per series. The single paint method works on a translated copy of the graphics context.
 * It sizes the radius from the category label extents and builds tick points along each spoke and
 * a data point per series on each spoke. It then draws the grid rings, the series fills and
 * outlines, and the markers and values. For every data point it records a bounding box in the
 * descriptor's shape map, in the caller's coordinate space, and it finishes with the radial axis
 * labels.
 */
package com.fr.chart.plot;

import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.axis.RadarAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.RadarChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RadarPlot extends AbstractPlot{
	public RadarPlot(ChartDescriptor des) {
		super(des);
	}

	/**
	 * Later steps rely on the order of the earlier ones: axisPointList and pointList are filled in
	 * the spoke loop and read by the grid, polygon and marker loops. Each inner array is indexed
	 * first by category and then by tick or series.
	 */
	public void paint(Graphics2D g2d, Rectangle2D rect, ChartData cd) {
		// Drawing happens on a copy, so the translations, paints and composites set here are
		// discarded by dispose at the end and never reach the caller's context.
		g2d = (Graphics2D) g2d.create();		
		DoubleDimension2D ltpoint = new DoubleDimension2D(rect.getX(), rect.getY()); 
		g2d.translate(rect.getX(), rect.getY());
		// ltpoint holds the drawing origin in outer space (x plus half width, y plus two thirds of
		// the height, as translated below); it is added to local point coordinates when recording
		// shape bounds.
		ltpoint.setSize(ltpoint.getWidth() + rect.getWidth() / 2, ltpoint.getHeight() + rect.getHeight() * 2.0 / 3.0);
		g2d.translate(rect.getWidth() / 2, rect.getHeight() * 2.0 / 3.0);
	
		RadarChartStyle style = (RadarChartStyle) getChartDescriptor().getChartStyle();
		double width = 0, height = 0;
		for (int i = 0; i < cd.getCategoryLabelCount(); i++) {
			Dimension2D dim = ChartUtils.getTextDimension("" + cd.getCategoryLabel(i), style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
			width = Math.max(width, dim.getWidth());
			height = Math.max(height, dim.getHeight());
		}
		// Halving would not always fit; quartering guarantees twice the label size fits. For
		// example, a 150-wide label in a 200-wide rect gives 300 > 200, so width becomes 37.5.
		while (width * 2 > rect.getWidth())
			width /= 4;
		while (height * 2 > rect.getHeight())
			height /= 4;
		// The radius leaves one label extent on each side. For example, a 400x300 rect with 60x20
		// labels gives min(280, 260) / 2 = 130.
		double radius = Math.min(rect.getWidth() - width * 2, rect.getHeight() - height * 2) / 2;

		if (style.getPlotBackground() != null) {
			style.getPlotBackground().paint(g2d, new Rectangle2D.Double(-radius, -radius, radius * 2, radius * 2));
		}
		if (style.getPlotBorderLineStyle() != 0) {
			g2d.setPaint(style.getPlotBorderLineColor());
			GraphHelper.drawRect(g2d, -radius, -radius, radius * 2, radius * 2);
		}

		RadarAxis radarAxis = style.getRadarAxis();

		List axisLabelList = new ArrayList();
		List axisValueList = new ArrayList();
		PlotUtils.refreshValueAxisList(axisLabelList, axisValueList, cd,radarAxis.getLabelFormat(), 0);

		// The axis value list is read as descending, with the first entry the top value and the
		// last the bottom, so there are size - 1 equal tick steps.
		double max = ((Double) axisValueList.get(0)).doubleValue();
		double min = ((Double) axisValueList.get(axisValueList.size() - 1)).doubleValue();
		// scale is the value covered by one tick step and ratio is the pixel length of one step.
		// For example, values 100, 75, 50, 25, 0 give scale 25 and ratio radius / 4.
		double scale = (max - min) / (axisValueList.size() - 1);
		double ratio = radius / (axisValueList.size() - 1);
		double angle = Math.PI * 2 / cd.getCategoryLabelCount();

		List axisPointList = new ArrayList();
		List pointList = new ArrayList();
		for (int i = 0; i < cd.getCategoryLabelCount(); i++) {
			// Category 0 sits at pi/2, so its tip is (0, -radius), straight up. With four
			// categories, category 1 is at pi, giving (radius, 0), so spokes advance clockwise on
			// screen.
			double curAngle = Math.PI / 2 + angle * i;
			double x1 = -radius * Math.cos(curAngle);
			double y1 = -radius * Math.sin(curAngle);

			g2d.setPaint(radarAxis.getAxisLineColor());
			GraphHelper.drawLine(g2d, x1, y1, 0, 0);

			// There is one tick point per step, at fractions (j + 1) / n of the spoke, so the last
			// point is the spoke tip and the ring at the centre is omitted.
			Point2D[] p = new Point2D[axisValueList.size() - 1];
			for (int j = 0; j < p.length; j++){
				p[j] = new Point2D.Double(x1 * (j + 1) / p.length, y1 * (j + 1) / p.length);
			}
			axisPointList.add(p);

			Point2D[] p1 = new Point2D[cd.getSeriesCount()];
			for (int j = 0; j < cd.getSeriesCount(); j++) {
				Number v = cd.getValueAt(j, i);
				if (v == null) {
					v = new Double(0);
				}
				// Null values are plotted as zero. A value is placed at its distance above min in
				// tick steps. With the example axis, 50 lies (50 - 0) / 25 = 2 steps out, that is
				// radius / 2.
				double ratio0 = ratio * (v.doubleValue() - min) / scale;
				p1[j] = new Point2D.Double(-ratio0 * Math.cos(curAngle), -ratio0 * Math.sin(curAngle));
			}
			pointList.add(p1);

			Dimension2D dim = ChartUtils.getTextDimension("" + cd.getCategoryLabel(i), style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
			// The top label is centred over its tip and lifted by its own height plus half a line
			// of the axis label font, which keeps it clear of the axis labels drawn beside the top
			// spoke. The other labels are pushed outward on whichever side of the centre the tip
			// lies.
			if (i == 0) {
				x1 -= dim.getWidth() / 2;
				y1 -= dim.getHeight() + GraphHelper.getFontMetrics(radarAxis.getLabelFont()).getHeight() / 2;
			} else {
				if (x1 > 0) {
					x1 += 2;
				} else {
					x1 -= dim.getWidth() + 1;
				}
				if (y1 > 0) {
					y1 += 2;
				} else {
					y1 -= dim.getHeight() + 1;
				}
			}
			ChartUtils.paintText(g2d, new Rectangle2D.Double(x1,
					y1, dim.getWidth(), dim.getHeight()), "" + cd.getCategoryLabel(i), style.getValuesBackground(),
					style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle(),style.getValuesBorderColor());
		}

		// axis value or grid line.
		GeneralPath path = new GeneralPath();

		g2d.setPaint(style.getPlotGridLineColor());
		// Rings run from the outermost (m = size - 2) inward. Each path starts at the last
		// category's point, so the final lineTo to category 0 closes the polygon. The outer ring
		// is always drawn; when the grid line style is 0, the loop stops before any inner ring.
		for (int m = axisValueList.size() - 2; m >= 0; m--) {
			path.reset();
			if (axisPointList.size() > 0) {
				Point2D[] p = (Point2D[]) axisPointList.get(axisPointList.size() - 1);
				path.moveTo((float) p[m].getX(), (float) p[m].getY());
			}
			for (int i = 0; i < axisPointList.size(); i++) {
				Point2D[] p = (Point2D[]) axisPointList.get(i);
				path.lineTo((float) p[m].getX(), (float) p[m].getY());
			}
			if (m == axisValueList.size() - 2) {
				GraphHelper.draw(g2d, path);
			} else {
				if (style.getPlotGridLineStyle() == 0) {
					break;
				}
				GraphHelper.draw(g2d, path);
			}
		}

		// show Line and Fill
		for (int i = 0; i < cd.getSeriesCount(); i++) {
			path.reset();
			if (pointList.size() > 0) {
				Point2D[] p1 = (Point2D[]) pointList.get(pointList.size() - 1);
				path.moveTo((float) p1[i].getX(), (float) p1[i].getY());
			}
			for (int j = 0; j < pointList.size(); j++) {
				Point2D[] p1 = (Point2D[]) pointList.get(j);
				path.lineTo((float) p1[i].getX(), (float) p1[i].getY());
			}
			g2d.setPaint(getChartDescriptor().getChartFill(i));
			// Filling uses the style's alpha so overlapping series stay visible, and the composite
			// is reset to opaque so later outlines and markers are not blended.
			if (style.isFilled()) {
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						style.getAlpha()));
				GraphHelper.fill(g2d, path);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
			}
			if (style.isShowLine()) {
				GraphHelper.draw(g2d, path);
			}
		}
		// show marker and value.
		for (int i = 0; i < cd.getSeriesCount(); i++) {
			path.reset();
			if (pointList.size() > 0) {
				Point2D[] p1 = (Point2D[]) pointList.get(pointList.size() - 1);
				path.moveTo((float) p1[i].getX(), (float) p1[i].getY());
			}
			for (int j = 0; j < pointList.size(); j++) {
				// Each series/category pair gets its own ShapeKey and value list. The recorded box
				// adds ltpoint so it is in the caller's coordinates rather than in the translated
				// local space.
				List valueList = new ArrayList();
				// create shapeKey
				ShapeKey shapeKey = new ShapeKey();
				shapeKey.setSeries(cd.getSeriesLabel(i));
				shapeKey.setXLabel(cd.getCategoryLabel(j));
				Number yValue = cd.getValueAt(i, j);
				shapeKey.setYValue(yValue == null ? 0 : yValue.doubleValue());
				shapeKey.setChartStyle(style);

				Point2D[] p1 = (Point2D[]) pointList.get(j);
				path.lineTo((float) p1[i].getX(), (float) p1[i].getY());
		
				if (style.isShowMarker()) {
					g2d.setPaint(getChartDescriptor().getChartFill(i));
					getChartDescriptor().getLineMarker(i).paint(g2d,
					 p1[i].getX(),
                     p1[i].getY(),
					 style.getMarkerSize());

					double x1 = p1[i].getX();
					double y1 = p1[i].getY();
					double markSize = style.getMarkerSize();
					valueList.add(new double[] { 1,
							x1 - markSize + ltpoint.getWidth(),
							y1 + markSize + ltpoint.getHeight(),
							x1 + markSize + ltpoint.getWidth(),
							y1 - markSize + ltpoint.getHeight() });
				} else {
					// Without a marker, the recorded box is about one pixel around the rounded
					// point.
					valueList.add(new double[] {
							1,
							Math.round((float) p1[i].getX()) + ltpoint.getWidth(),
							Math.round((float) p1[i].getY()) + 1 + ltpoint.getHeight(),
							(float) p1[i].getX() + 1  + ltpoint.getWidth(), 
							Math.round((float) p1[i].getY()) + ltpoint.getHeight() });
				}
				
				if (style.isShowValues()) {
					Number num = cd.getValueAt(i, j);
					if (num == null) {
						num = new Double(0);
					}
					String str;
					if (style.getValuesFormat() != null) {
						str = style.getValuesFormat().format(num);
					} else {
						str = Utils.objectToString(num);
					}
					Dimension2D dim = ChartUtils.getTextDimension(str, style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle());
					// A value label sits one marker size to the right of its point and is centred
					// vertically on it.
					double x1 = p1[i].getX() + style.getMarkerSize();
					double y1 = p1[i].getY() - dim.getHeight() / 2;
					ChartUtils.paintText(g2d, new Rectangle2D.Double(x1,
							y1, dim.getWidth(), dim.getHeight()), str, style.getValuesBackground(),
							style.getValuesFRFont(), style.getIsVerticalText(), style.getValuesRotation(), style.getValuesBorderStyle(), style.getValuesBorderColor());
				}
				getChartDescriptor().setShapeMap(shapeKey, valueList);
			}

		}

		double labelWidth = radarAxis.getMaxSpace(2, axisLabelList, false);
		// The axis labels fill a strip of the measured width directly left of the upward spoke,
		// from the tip down to the centre.
		radarAxis.paint(g2d, new Rectangle2D.Double(-labelWidth, -radius, labelWidth,radius), 2, axisLabelList, true);
		
		g2d.dispose();
	}

}
