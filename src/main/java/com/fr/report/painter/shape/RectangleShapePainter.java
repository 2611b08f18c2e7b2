package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * <p/>
 * Title: 实现了矩形的绘制
 * </p>
 */
public class RectangleShapePainter extends AbstractShapePainter {

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状(矩形).
     */
    public Shape getShape(double width, double height) {
        // Fills the whole area given; the base paint has already taken one unit off each size.
        return new Rectangle2D.Double(0, 0, width, height);
    }
}
