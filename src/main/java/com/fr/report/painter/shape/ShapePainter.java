package com.fr.report.painter.shape;

import com.fr.base.Painter;

import java.awt.Shape;

/**
 * A painter that fills and outlines a shape fitted to the painted area.
 */
public interface ShapePainter extends Painter {

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状.
     */
    public Shape getShape(double width, double height);
}
