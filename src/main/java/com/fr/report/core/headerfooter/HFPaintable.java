/*
 * Pairs a header/footer element with the point where it is painted, so layout sets the location
 * and painting reads it.
 */
package com.fr.report.core.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * 页眉页脚元素排版后的可绘制对象: 元素和它的绘制位置.
 */
public interface HFPaintable extends Serializable {

    public HFElement getHFElement();

    public Point2D getPaintLocation();

    public void setPaintLocation(Point2D paintLocation);

    /**
     * 在绘制位置画出元素.
     */
    public void paint(Graphics2D g2d);
}
