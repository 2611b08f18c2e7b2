/*
 * Holds one text segment for BiasLine: a start point, an end point and the horizontal width
 * BiasLine fills with text. Java serialization writes the default fields first, then each point
 * wrapped in a Point2DSerializable. readObject unwraps the points in the same start-then-end
 * order.
 */
package com.fr.report.painter;

import com.fr.base.core.serializable.Point2DSerializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class BiasLineSpan
        implements Cloneable, Serializable {
    private Point2D startPoint;
    private Point2D endPoint;
    /**
     * Only the horizontal extent counts; the points' vertical positions do not enter it.
     */
    private double lineWidth;

    /**
     * 构造
     * @param startPoint Point2D
     * @param endPoint Point2D
     */
    BiasLineSpan(Point2D startPoint, Point2D endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // The width is endX minus startX; for example, (10, 0) to (70, 5) gives 60. It is set only
        // here, so changing a point later leaves it as it was unless setLineWidth is called.
        setLineWidth(endPoint.getX() - startPoint.getX());
    }


    /**
     * 得到开始的点
     *@return 得到开始的点
     */
    public Point2D getStartPoint() {
        return startPoint;
    }

    /**
     *设置开始的点
     *@param startPoint 开始的点
     */
    public void setStartPoint(Point2D startPoint) {
        this.startPoint = startPoint;
    }


    /**
     * 得到结束的点
     *@return 得到结束的点
     */
    public Point2D getEndPoint() {
        return endPoint;
    }

    /**
     *设置结束的点
     *@param endPoint 结束的点
     */
    public void setEndPoint(Point2D endPoint) {
        this.endPoint = endPoint;
    }


    /**
     * 得到割线的宽度
     *@return 得到割线的宽度
     */
    public double getLineWidth() {
        return lineWidth;
    }

    /**
     *设置割线宽度
     *@param lineWidth 割线宽度
     */
    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }


    /**
     * readObject.
     * @param s java.io.ObjectInputStream
     * @throws java.lang.ClassNotFoundException e
     * @throws java.io.IOException e
     */
    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {
        // Reads the start point and then the end point, in the order writeObject wrote them; a
        // null object leaves that point as the default read left it.
        s.defaultReadObject();
        Object point2DSerializableObj = s.readObject();
        if (point2DSerializableObj != null) {
            startPoint = ((Point2DSerializable) point2DSerializableObj).getPoint2D();
        }
        point2DSerializableObj = s.readObject();
        if (point2DSerializableObj != null) {
            endPoint = ((Point2DSerializable) point2DSerializableObj).getPoint2D();
        }
    }

    /**
     * writeObject .
     * @param stream java.io.ObjectOutputStream
     * @throws IOException IOException
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        if (startPoint != null) {
            stream.writeObject(new Point2DSerializable(startPoint));
        }
        if (endPoint != null) {
            stream.writeObject(new Point2DSerializable(endPoint));
        }
    }

}
