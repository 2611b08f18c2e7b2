/*
 * Supplies a straight line across the given box and uses one boolean flag to choose which diagonal
 * it follows. The flag is saved and loaded through an Attributes element with an isPositiveArrow
 * attribute. readXML and writeXML use the same element and attribute names, so a painter that is
 * written and read back draws the same diagonal. The inherited paint passes a box one pixel
 * smaller than the cell, so the line ends just inside the edges.
 */
package com.fr.report.painter.shape;

import com.fr.base.BaseUtils;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Title: 实现了线性的绘制
 * </p>
 */
public class LineShapePainter extends AbstractShapePainter {

    /**
     * The flag defaults to false, which gives the top-left to bottom-right diagonal.
     */
    private boolean isPositiveArrow = false;

    /**
     * 获取要绘制的形状.
     *
     * @param width  宽度.
     * @param height 高度.
     * @return 要绘制的形状(直线).
     */
    public Shape getShape(double width, double height) {
        // When true, the line runs from bottom-left to top-right. For a 80 by 20 box that is
        // (0,20) to (80,0); otherwise it is (0,0) to (80,20).
        if (isPositiveArrow()) {
            return new Line2D.Double(0, height, width, 0);
        } else {
            return new Line2D.Double(0, 0, width, height);
        }
    }

    /**
     * 判断是否左下->右上绘制直线.
     *
     * @return 返回true左下->右上，否则左上->右下绘制直线.
     */
    public boolean isPositiveArrow() {
        return isPositiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.isPositiveArrow = positiveArrow;
    }

    /**
     * 读取XML.
     *
     * @param tmpElem xml读入流.
     */
    public void readXML(Element tmpElem) {
        super.readXML(tmpElem);
        NodeList nodeList = tmpElem.getChildNodes();
        // Only child elements named Attributes are looked at. If the attribute is missing, the
        // flag keeps its current value.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem2 = (Element) node;
                String tmpNodeName = tmpElem2.getNodeName();
                if (tmpNodeName.equals("Attributes")) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "isPositiveArrow")) != null) {
                        // Boolean.valueOf gives true only for the text "true", in any letter case.
                        // Any other text sets the flag to false.
                        setPositiveArrow(Boolean.valueOf(tmpVal).booleanValue());
                    }
                }
            }
        }
    }

    /**
     * 写入XML.
     *
     * @param writer xml写入流.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        writer.println("<Attributes isPositiveArrow=\"" + isPositiveArrow() + "\" />");
    }
}
