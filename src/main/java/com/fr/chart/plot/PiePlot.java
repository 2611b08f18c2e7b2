/*
 * Draws a pie chart of the first data series into the given bounds, either flat or as a 3D disc,
 * and records each slice's outline points in the chart descriptor's shape map. paint moves the
 * origin of a private copy of the graphics to the center of the bounds and sizes the pie. It then
 * gives each category a wedge whose sweep is proportional to its absolute value, starting at the
 * top and running counterclockwise. startPoint holds that same center in the caller's coordinates,
 * so every point stored in the shape map is shifted back out of the translated space. paint then
 * passes the same graphics copy, the total and the wedge arc to paintValues, which places the text
 * around the pie.
 */
package com.fr.chart.plot;

import com.fr.base.Inter;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.chart.style.PieChartStyle;
import com.fr.data.ChartData;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PiePlot extends AbstractPlot {
    public PiePlot(ChartDescriptor descriptor) {
        super(descriptor);
    }

    public void paint(Graphics2D g, Rectangle2D bounds, ChartData chartData) {
        // A copy is used so the translations below do not leak into the caller's graphics; it is
        // disposed on both exit paths.
        Graphics2D g2d = (Graphics2D)g.create();

        // startPoint is used as a plain (x, y) pair. It tracks every translation applied to g2d,
        // so local shape coordinates plus startPoint give coordinates in the caller's space.
        Dimension2D startPoint = new DoubleDimension2D(bounds.getX(), bounds.getY());
        g2d.translate(bounds.getX(), bounds.getY());

        startPoint.setSize(startPoint.getWidth() + bounds.getWidth() / 2, startPoint.getHeight() + bounds.getHeight() /2);
        g2d.translate(bounds.getWidth()/2, bounds.getHeight()/2);

        PieChartStyle pieStyle = (PieChartStyle)getChartDescriptor().getChartStyle();
        double diameter = Math.min(bounds.getWidth(), bounds.getHeight()); // D

        // Reserving 40% of the side for text keeps labels placed just outside the rim inside the
        // bounds.
        if (pieStyle.isShowValues() || pieStyle.isShowPercentages() || pieStyle.isShowLabels()) {
            //we should make room to paint values
            diameter *= 0.6;
        }

        // 现在只绘出series 0.为了不出现NPE,判断下是否有数据
        if (chartData.getSeriesCount() <= 0) {
            List valueList = new ArrayList();
            ShapeKey shapeKey = new ShapeKey();
            // With no series there are no wedges, so only an empty outline of the same size is
            // drawn.
            Ellipse2D noDataElipse = new Ellipse2D.Double(-diameter / 2, -diameter / 2, diameter, diameter);
            g2d.setPaint(pieStyle.getBorderLineColor());
            GraphHelper.draw(g2d, noDataElipse);
            // This single entry starts with 1 instead of 2, followed by the outline's bottom-left
            // and top-right corners in caller coordinates.
            valueList.add(new double[]{
                          1, noDataElipse.getMinX() + startPoint.getWidth(),
                          noDataElipse.getHeight() + noDataElipse.getMinY() + startPoint.getHeight(),
                          noDataElipse.getMinX() + noDataElipse.getWidth() + startPoint.getWidth(),
                          noDataElipse.getMinY() + startPoint.getHeight()});
            String noDataString = Inter.getLocText("Utils-No_Data");
            Dimension2D textDimension = GraphHelper.stringDimension(noDataString, g2d.getFont(), 0, g2d.getFontRenderContext());
            GraphHelper.drawString(g2d, noDataString, -textDimension.getWidth() / 2, -textDimension.getHeight() / 2);
            g2d.dispose();
            // The key is left unfilled because there is no category or series label to attach.
            getChartDescriptor().setShapeMap(shapeKey, valueList);
            return;
        }
        double totalValue = 0.0; // S
        Number tmpValue = null;
        double tmpDouble = 0.0;

        // S=sum
        for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
            tmpValue = chartData.getValueAt(0, j);
            if (tmpValue == null) {
                tmpDouble = 0d;
            } else {
                // Negative values are summed by magnitude, so a value of -20 takes the same sweep
                // as 20.
                tmpDouble = Math.abs(tmpValue.doubleValue());
            }
            totalValue += tmpDouble;
        }
        // A category label sits on both sides of the pie, so twice the widest label is taken from
        // the diameter. It is first cut to four fifths until it fits; for example, with a diameter
        // of 180, a label width of 100 gives 200, which is cut to 160 and leaves a diameter of 20.
        if (pieStyle.isShowLabels()) {
            int labelSize = 0;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                labelSize = Math.max(labelSize, GraphHelper.getFontMetrics(pieStyle.getValuesFRFont())
                        .stringWidth("" + chartData.getCategoryLabel(j)));
            }
            labelSize *= 2;
            while (labelSize > diameter) {
                labelSize = (labelSize * 4) / 5;
            }
            diameter -= labelSize;
        }

        // For 3D the disc is drawn as an ellipse two thirds as tall as it is wide. For example, a
        // width of 120 gives a height of 80, and a wall depth of about 13.3 (one sixth of the
        // height).
        double xDiameter = diameter;
        double yDiameter = (xDiameter * 2) / 3;
        double arcX = -xDiameter / 2;
        double arcY = -yDiameter / 2;
        double depth = yDiameter / 6;
        // Both arcs start with zero extent; each wedge loop sets the start and extent per category
        // before filling.
        Arc2D paintArcTop = new Arc2D.Double(arcX, arcY, xDiameter, yDiameter, 0.0, 0.0, Arc2D.PIE);
        Arc2D paintArcBottom = new Arc2D.Double(arcX, arcY + depth, xDiameter, yDiameter, 0.0, 0.0, Arc2D.PIE);


        if (pieStyle.is3D()) {
            // Moving up by half the wall depth centers the top face plus wall in the bounds;
            // startPoint is shifted too, so the shape-map points stay aligned.
            startPoint.setSize(startPoint.getWidth(), startPoint.getHeight() - depth / 2);
            g2d.translate(0d, -depth / 2);
            // background
            if (pieStyle.getPlotBackground() != null) {
                pieStyle.getPlotBackground().paint(g2d, new Rectangle2D.Double(arcX, arcY, xDiameter,
                                                                               yDiameter + depth));
            }
            // border
            if (pieStyle.getPlotBorderLineStyle() != 0) {
                g2d.setPaint(pieStyle.getPlotBorderLineColor());
                GraphHelper.drawRect(g2d, arcX, arcY, xDiameter, yDiameter + depth);
            }

            // The steps below build the visible front wall. Each ellipse is joined with a
            // rectangle reaching toward the other, and intersecting the two unions gives the
            // outline of the whole disc, top face and wall together.
            Ellipse2D top = new Ellipse2D.Double(arcX, arcY, xDiameter, yDiameter);
            Ellipse2D bottom = new Ellipse2D.Double(arcX, arcY + depth, xDiameter, yDiameter);
            Rectangle2D lower = new Rectangle2D.Double(top.getX(), top.getCenterY(), xDiameter, bottom.getMaxY() - top.getCenterY());
            Rectangle2D upper = new Rectangle2D.Double(arcX, top.getY(), xDiameter, bottom.getCenterY() - top.getY());
            Area topUnion = new Area(top);
            topUnion.add(new Area(lower));
            Area bottomUnion = new Area(bottom);
            bottomUnion.add(new Area(upper));
            Area pie = new Area(topUnion);
            pie.intersect(bottomUnion);
            // Removing the top ellipse from the disc outline leaves only the curved band below the
            // top face's front half, which clips each wedge's side face.
            Area frontArea = new Area(pie);
            frontArea.subtract(new Area(top));

            // The first pass paints every bottom wedge darkened, so the top faces painted in the
            // second pass cover them.
            double startAngle = 90d;
            // Wedges start at 90 degrees, which is 12 o'clock for Arc2D, and each one begins where
            // the previous one ended.
            double extentAngle = 0d;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                tmpValue = chartData.getValueAt(0, j);
                if (tmpValue == null) {
                    tmpValue = new Double(0.0);
                }
                tmpDouble = Math.abs(tmpValue.doubleValue());

                //draw the bottom part
                startAngle += extentAngle;
                // When every value is zero or null, the total becomes 1, so every extent is zero
                // rather than NaN.
                if (totalValue == 0) {
                    totalValue = 1;   //divided by 0 is illegal
                }
                extentAngle = (tmpDouble * 360d) / totalValue;
                paintArcBottom.setAngleStart(startAngle);
                paintArcBottom.setAngleExtent(extentAngle);
                Paint fillPaint = getChartDescriptor().getChartFill(j);
                // If the fill is a Color, the bottom face is drawn darker so it reads as shadow.
                // Any other Paint leaves the previous paint on g2d.
                if (fillPaint instanceof Color) {
                    g2d.setPaint(((Color) fillPaint).darker());
                }
                GraphHelper.fill(g2d, paintArcBottom);
                if (pieStyle.isDrawBorder()) {
                    g2d.setPaint(pieStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, paintArcBottom);
                }
            }

            // The second pass repeats the same angle sequence so each top face lines up with the
            // bottom wedge from the first pass.
            startAngle = 90d;
            extentAngle = 0d;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                // Each category gets its own key and point list, stored in the shape map at the
                // end of the iteration.
                List valueList = new ArrayList();
                ShapeKey shapeKey = new ShapeKey();

                tmpValue = chartData.getValueAt(0, j);
                if (tmpValue == null) {
                    tmpValue = new Double(0.0);
                }
                // The key keeps the signed value, while the sweep uses its magnitude.
                shapeKey.setYValue(tmpValue.doubleValue());
                shapeKey.setSeries(chartData.getSeriesLabel(0));
                shapeKey.setXLabel(chartData.getCategoryLabel(j));
                shapeKey.setChartStyle(pieStyle);

                tmpDouble = Math.abs(tmpValue.doubleValue());

                //draw far part of top
                startAngle += extentAngle;
                if (totalValue == 0) {
                    totalValue = 1;   //divided by 0 is illegal
                }
                extentAngle = (tmpDouble * 360d) / totalValue;
                paintArcTop.setAngleStart(startAngle);
                paintArcTop.setAngleExtent(extentAngle);
                // These points are taken from the elliptical arc, in the same translated space as
                // the ellipses.
                double startX = paintArcTop.getStartPoint().getX();
                double startY = paintArcTop.getStartPoint().getY();
                double endX = paintArcTop.getEndPoint().getX();
                double endY = paintArcTop.getEndPoint().getY();
                // The front wall is bounded by the ellipse's left and right extremes. A wedge
                // crossing 180 degrees (9 o'clock) has its start moved to the left extreme, and
                // one crossing 360 (3 o'clock) has its end moved to the right extreme, so the side
                // quad covers the full visible wall. The -1 offsets the +1 added when the quad is
                // built.
                if (startAngle <= 180 && startAngle + extentAngle > 180) {
                    startX = arcX - 1;
                    startY = 0;
                } else if (startAngle <= 360 && startAngle + extentAngle > 360) {
                    endX = xDiameter / 2;
                    endY = 0;
                }
                // This entry is a 2, then the side quad's four corners in caller coordinates: top
                // start, bottom start, bottom end, top end.
                double tmpLocation[] = new double[9];
                tmpLocation[0] = 2d;

                GeneralPath areaPaths = new GeneralPath();
                areaPaths.moveTo((float)startX + 1, (float)startY);
                tmpLocation[1] = startX + 1d + startPoint.getWidth();
                tmpLocation[2] = startY + startPoint.getHeight();

                areaPaths.lineTo((float)startX + 1, (float)(startY + depth));
                tmpLocation[3] = startX + 1d + startPoint.getWidth();
                tmpLocation[4] = startY + depth + startPoint.getHeight();

                areaPaths.lineTo((float)endX, (float)(endY + depth));
                tmpLocation[5] = endX + startPoint.getWidth();
                tmpLocation[6] = endY + depth + startPoint.getHeight();

                areaPaths.lineTo((float)endX, (float)endY);
                tmpLocation[7] = endX + startPoint.getWidth();
                tmpLocation[8] = endY + startPoint.getHeight();

                areaPaths.lineTo((float)startX + 1, (float)startY);
                valueList.add(tmpLocation);
                // Intersecting the quad with the front wall keeps only the part of this wedge's
                // side that faces the viewer; back wedges come out empty.
                Area areaPathsArea = new Area(areaPaths);
                areaPathsArea.intersect(frontArea);

                Paint fillPaint = getChartDescriptor().getChartFill(j);
                if (fillPaint instanceof Color) {
                    g2d.setPaint(((Color) fillPaint).darker());
                }
                GraphHelper.fill(g2d, areaPathsArea);
                // The top face is drawn after the side so it covers the quad's upper edge, in the
                // undarkened fill.
                g2d.setPaint(fillPaint);
                GraphHelper.fill(g2d, paintArcTop);
                if (pieStyle.isDrawBorder()) {
                    g2d.setPaint(pieStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, paintArcTop);
                    // The start edge is drawn only for the wedge crossing 9 o'clock, whose start
                    // sits on the left silhouette. For other wedges, that edge is the previous
                    // wedge's end edge and is already drawn.
                    if (startAngle <= 180 && startAngle + extentAngle > 180) {
                        GraphHelper.drawLine(g2d, startX + 1, startY, startX + 1, startY + depth);
                    }
                    GraphHelper.drawLine(g2d, endX, endY, endX, endY + depth);
                }
                // The second entry, also starting with 2, holds the arc center, start point and
                // end point in caller coordinates. On the 3D path, each category gets two entries.
                valueList.add(new double[]{
                              2,
                              paintArcTop.getCenterX() + startPoint.getWidth(),
                              paintArcTop.getCenterY() + startPoint.getHeight(),
                              paintArcTop.getStartPoint().getX() + startPoint.getWidth(),
                              paintArcTop.getStartPoint().getY() + startPoint.getHeight(),
                              paintArcTop.getEndPoint().getX() + startPoint.getWidth(),
                              paintArcTop.getEndPoint().getY() + startPoint.getHeight()});
                getChartDescriptor().setShapeMap(shapeKey, valueList);
            }
        } else {
            // The flat pie is a true circle of the full diameter centered on the translated
            // origin.
            Arc2D paintArc = new Arc2D.Double(-diameter / 2, -diameter / 2, diameter, diameter, 0, 0.0, Arc2D.PIE);
            // background
            if (pieStyle.getPlotBackground() != null) {
                // Background and plot border cover the circle's bounding square.
                pieStyle.getPlotBackground().paint(g2d, new Rectangle2D.Double(-diameter / 2, -diameter / 2,
                                                                               diameter, diameter));
            }
            // border
            if (pieStyle.getPlotBorderLineStyle() != 0) {
                g2d.setPaint(pieStyle.getPlotBorderLineColor());
                GraphHelper.drawRect(g2d, -diameter / 2, -diameter / 2, diameter, diameter);
            }

            // parts
            double startAngle = 90d;
            double extentAngle = 0d;
            // Same angle sequence as the 3D passes. Each category gets one shape-map entry: the
            // arc center, start and end.
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                List valueList = new ArrayList();
                ShapeKey shapeKey = new ShapeKey();
                tmpValue = chartData.getValueAt(0, j);
                if (tmpValue == null) {
                    tmpValue = new Double(0.0);
                }
                shapeKey.setYValue(tmpValue.doubleValue());
                shapeKey.setSeries(chartData.getSeriesLabel(0));
                shapeKey.setXLabel(chartData.getCategoryLabel(j));
                shapeKey.setChartStyle(pieStyle);
                tmpDouble = Math.abs(tmpValue.doubleValue());
                startAngle += extentAngle;
                if (totalValue == 0) {
                    totalValue = 1;   //divided by 0 is illegal
                }
                // For example, values 30, 10 and 60 give extents of 108, 36 and 216 degrees,
                // starting at 90, 198 and 234.
                extentAngle = (tmpDouble * 360d) / totalValue;
                paintArc.setAngleStart(startAngle);
                paintArc.setAngleExtent(extentAngle);
                g2d.setPaint(getChartDescriptor().getChartFill(j));
                GraphHelper.fill(g2d, paintArc);
                if (pieStyle.isDrawBorder()) {
                    g2d.setPaint(pieStyle.getBorderLineColor());
                    GraphHelper.draw(g2d, paintArc);
                }
                valueList.add(new double[]{
                              2,
                              paintArc.getCenterX() + startPoint.getWidth(),
                              paintArc.getCenterY() + startPoint.getHeight(),
                              paintArc.getStartPoint().getX() + startPoint.getWidth(),
                              paintArc.getStartPoint().getY() + startPoint.getHeight(),
                              paintArc.getEndPoint().getX() + startPoint.getWidth(),
                              paintArc.getEndPoint().getY() + startPoint.getHeight()});
                getChartDescriptor().setShapeMap(shapeKey, valueList);
            }
        }

        // tmpValue and tmpDouble are overwritten in paintValues before use. totalValue is passed
        // after any reset to 1, and paintArcTop is reused only for its angle and end point.
        paintValues(g2d, pieStyle, chartData, tmpValue, tmpDouble, totalValue, depth, paintArcTop, diameter);

        // cleanup
        g2d.dispose();
    }

    /**
     * Draws the category label, value and percentage for each slice, using the same angle sequence
     * as the wedges, and links small slices to their text with a leader line. It expects g2d to be
     * translated to the pie center, as paint leaves it.
     */
    public void paintValues(Graphics2D g2d, PieChartStyle pieStyle, ChartData chartData, Number tmpValue, double tmpDouble, double totalValue, double depth, Arc2D paintArcTop, double diameter) {
        // paint values && percents
        if (pieStyle.isShowValues() || pieStyle.isShowPercentages() || pieStyle.isShowLabels()) {
            double startAngle = 90d;
            double extentAngle = 0d;
            // Counts small slices in a row; a slice of 10% or more resets the count to zero.
            int miniAngleCount = 0; // 统计小扇形

            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                boolean isMiniAngle = false;
                tmpValue = chartData.getValueAt(0, j);
                if (tmpValue == null) {
                    tmpValue = new Double(0.0);
                }
                tmpDouble = Math.abs(tmpValue.doubleValue());
                if (tmpDouble / totalValue < 0.1) {
                    isMiniAngle = true;
                    miniAngleCount++;
                } else {
                    miniAngleCount = 0;
                }
                startAngle += extentAngle;
                extentAngle = (tmpDouble * 360d) / totalValue;
                paintArcTop.setAngleStart(startAngle);
                // Half the extent puts the arc's end point on the rim at the slice's mid-angle,
                // which anchors the text in 3D mode.
                paintArcTop.setAngleExtent(extentAngle / 2);

                String valueString = null;
                // The text is built as "label, value(percent)". If a part is absent, the rest is
                // joined as "label, value", "label, percent", "value(percent)" or just one part;
                // for example, label A, value 30 and 25% give "A, 30(25%)".
                if (pieStyle.isShowLabels()) {
                    valueString = "" + chartData.getCategoryLabel(j);
                }
                String valueString1 = null;
                if (pieStyle.isShowValues()) {
                    if (pieStyle.getValuesFormat() != null) {
                        valueString1 = pieStyle.getValuesFormat().format(tmpValue);
                    } else {
                        valueString1 = Utils.objectToString(tmpValue);
                    }
                    if (valueString != null) {
                        valueString = valueString + ", " + valueString1;
                    } else {
                        valueString = valueString1;
                    }
                }
                // The percentage is this slice's share of the absolute total, for example 30 / 120
                // = 0.25, formatted as 25% by the default percent format.
                if (pieStyle.isShowPercentages()) {
                    String valueString2;
                    if (pieStyle.getPercentagesFormat() != null) {
                        valueString2 = pieStyle.getPercentagesFormat().format(
                            new Double(tmpDouble / totalValue));
                    } else {
                        valueString2 = NumberFormat.getPercentInstance().format(new Double(tmpDouble / totalValue));
                    }
                    if (valueString == null) {
                        valueString = valueString2;
                    } else if (valueString1 == null) {
                        valueString = valueString + ", " + valueString2;
                    } else {
                        valueString = valueString + "(" + valueString2 + ")";
                    }
                }
                // With no text selected for the slice, nothing is drawn and no leader line is
                // added.
                if (valueString != null) {
                    Dimension2D textDimension = ChartUtils.getTextDimension(valueString, pieStyle.getValuesFRFont(),
                            pieStyle.getIsVerticalText(), pieStyle.getValuesRotation(),
                            pieStyle.getValuesBorderStyle());

                    double valueX, valueY, centerValueX, centerValueY;
                    // xAngle is the slice's mid-angle in radians, used for the outward push of
                    // small slices in both modes.
                    double xAngle = (startAngle + extentAngle / 2) * Math.PI / 180.0;
                    if (pieStyle.is3D()) {
                        // In 3D the anchor is the mid-angle point on the top ellipse rim.
                        valueX = paintArcTop.getEndPoint().getX();
                        valueY = paintArcTop.getEndPoint().getY();
                        centerValueX = valueX;
                        centerValueY = valueY;

                        if (isMiniAngle) {
                            // A small slice's text is pushed outward along its mid-angle by
                            // (diameter + abc) / 4. Since abc shrinks as the run of small slices
                            // grows, consecutive small slices land at different distances. For
                            // example, with diameter 100 and width plus height of 40, the first
                            // gets 45, the second 35 and the third 25.
                            double abc = (textDimension.getWidth() + textDimension.getHeight()) * (3 - miniAngleCount);
                            valueX += (diameter + abc) * Math.cos(xAngle) / 4;
                            valueY -= (diameter + abc) * Math.sin(xAngle) / 4;
                        }

                        // The text box is placed right of the anchor on the right half and fully
                        // left of it on the left half, so it never covers the rim point.
                        if (valueX > 0) {
                            valueX += 2;
                        } else {
                            valueX -= (textDimension.getWidth() + 1);
                        }

                        // Text below the center also clears the side wall by adding the depth;
                        // screen y grows downward.
                        if (valueY > 0) {
                            valueY += (2 + depth);
                        } else {
                            valueY -= (textDimension.getHeight() + 1);
                        }
                    } else {
                        // In flat mode the anchor is computed directly on the circle of radius
                        // diameter / 2 at the mid-angle, with y negated for screen coordinates.
                        double alpha = Math.toRadians(startAngle + extentAngle / 2);
                        valueX = Math.cos(alpha) * 0.5 * diameter;
                        valueY = -Math.sin(alpha) * 0.5 * diameter;
                        centerValueX = valueX;
                        centerValueY = valueY;

                        if (isMiniAngle) {
                            double abc = (textDimension.getWidth() + textDimension.getHeight()) * (3 - miniAngleCount);
                            valueX += (diameter + abc) * Math.cos(xAngle) / 4;
                            valueY -= (diameter + abc) * Math.sin(xAngle) / 4;
                        }

                        if (valueX > 0) {
                            valueX += 2;
                        } else {
                            valueX -= (textDimension.getWidth() + 1);
                        }
                        if (valueY > 0) {
                            valueY += 2;
                        } else {
                            valueY -= (textDimension.getHeight() + 1);
                        }
                    }

                    // The box size comes from the same font, rotation, vertical-text and border
                    // settings used to measure the text, so the painted text fits the box.
                    ChartUtils.paintText(g2d, new Rectangle2D.Double(valueX, valueY, textDimension.getWidth(),
                                                                     textDimension.getHeight()), valueString,
                                         pieStyle.getValuesBackground(), pieStyle.getValuesFRFont(),
                                         pieStyle.getIsVerticalText(), pieStyle.getValuesRotation(),
                                         pieStyle.getValuesBorderStyle(), pieStyle.getValuesBorderColor());

                    // Before the leader line is drawn, the box corner is moved to the side nearest
                    // the rim point: the right edge if the box is wholly left of it, the bottom
                    // edge if wholly above.
                    if (isMiniAngle) {
                        if (valueX + textDimension.getWidth() < centerValueX) {
                            valueX += textDimension.getWidth();
                        }
                        if (valueY + textDimension.getHeight() < centerValueY) {
                            valueY += textDimension.getHeight();
                        }
                        // The line runs from the rim anchor to the nearest corner of the small
                        // slice's text box.
                        GraphHelper.drawLine(g2d, centerValueX, centerValueY, valueX, valueY);
                    }
                }
            }
        }
    }




}
