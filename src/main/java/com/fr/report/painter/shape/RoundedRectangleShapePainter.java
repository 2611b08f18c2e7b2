package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * <p/>
 * Title: 实现了圆角矩形的绘制
 * </p>
 */
public class RoundedRectangleShapePainter extends AbstractShapePainter {

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状(圆角矩形).
     */
    public Shape getShape(double width, double height) {
        // Corner arcs use 24 percent of the shorter side; for 99x39 both arc sizes are 9.36.
        double size = Math.min(width, height);
        return new RoundRectangle2D.Double(0, 0, width, height, size * 24 / 100, size * 24 / 100);
    }
}
