/*
 * Builds an isosceles triangle for the shared painting path in AbstractShapePainter, with its base
 * on the bottom edge and its apex at the top centre. The path is closed, so the inherited paint
 * can fill it and then draw its outline.
 */
package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * <p/>
 * Title: 该类实现了绘制等腰三角形
 * </p>
 */
public class IssoscelesTriangleShapePainter extends AbstractShapePainter {

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状(等腰三角形).
     */
    public Shape getShape(double width, double height) {
        // For width 100 and height 40, the three vertices are (0,40), (50,0) and (100,40).
        double[] xPoints = {0, width / 2, width};
        double[] yPoints = {height, 0, height};
        GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints.length);
        polygon.moveTo((float) xPoints[0], (float) yPoints[0]);
        for (int i = 1; i < xPoints.length; i++) {
            polygon.lineTo((float) xPoints[i], (float) yPoints[i]);
        }
        polygon.closePath();
        return polygon;
    }
}
