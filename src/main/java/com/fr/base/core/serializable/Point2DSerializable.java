/*
 * Makes a Point2D serializable by writing a presence flag and then x and y as doubles. readObject
 * reads them back in that order into a new Point2D.Double, whatever subclass was written.
 */
package com.fr.base.core.serializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 让Point2D可以序列化: 写出x和y, 读回为Point2D.Double. null点也可以写出和读回.
 */
public class Point2DSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Point2D point2D;

    public Point2DSerializable(Point2D point2D) {
        this.point2D = point2D;
    }

    public Point2D getPoint2D() {
        return point2D;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeBoolean(point2D != null);
        if (point2D != null) {
            stream.writeDouble(point2D.getX());
            stream.writeDouble(point2D.getY());
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // The flag must be read before the coordinates; a false flag means no doubles follow and
        // the point is restored as null.
        if (stream.readBoolean()) {
            double x = stream.readDouble();
            double y = stream.readDouble();
            point2D = new Point2D.Double(x, y);
        } else {
            point2D = null;
        }
    }
}
