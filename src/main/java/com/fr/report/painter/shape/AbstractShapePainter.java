package com.fr.report.painter.shape;

import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * <p/>
 * Title: 该类封装了ShapePainter的一些通用的方法,比如转化XML，读取XML等方法,一般的ShapePainter都应继承该类
 * </p>
 */
public abstract class  AbstractShapePainter implements ShapePainter {

    /**
     * 画出具体的Shape.
     *
     * @param g     画笔.
     * @param width 宽度.
     * @param height 高度.
     * @param style 背景样式.
     */
    public void paint(Graphics g, double width, double height, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // 画轮廓
        Shape shape = getShape(width - 1, height - 1);
        Background background = style.getBackground();
        // 填充形状
        if (background != null) {
            background.paint(g2d, shape);
        }
        // The outline takes the font foreground colour, and is drawn after the fill so the fill
        // never covers it.
        g2d.setPaint(style.getFRFont().getForeground());
        //再填形状的线色
        GraphHelper.draw(g2d, shape);
    }

    /**
     * 读取XML.
     *
     * @param tmpElem xml读入流.
     */
    public void readXML(Element tmpElem) {

    }

    /**
     * 写入XML.
     *
     * @param writer xml写入流.
     */
    public void writeXML(PrintWriter writer) {

    }

    /**
     * 用于克隆当前ShapePainter对象.
     *
     * @return 被克隆的对象.
     * @throws CloneNotSupportedException 不支持克隆.
     */
    public Object clone() throws CloneNotSupportedException  {
        return super.clone();
    }
}
