package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * <p/>
 * Title: 实现了圆的绘制
 * </p>
 */

public class OvalShapePainter extends AbstractShapePainter {

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状(椭圆).
     */
    public Shape getShape(double width, double height) {
        // The ellipse is inscribed in the box from the origin, so equal width and height give a
        // circle.
        return new Ellipse2D.Double(0, 0, width, height);
    }
}
