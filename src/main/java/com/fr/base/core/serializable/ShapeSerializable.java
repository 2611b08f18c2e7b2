/*
 * Makes any java.awt.Shape serializable by writing an int type tag and then the data that tag
 * needs: four doubles for a Rectangle2D, the object itself for a Shape that is already
 * Serializable, or the path segments otherwise. readObject reads the tag back and rebuilds a
 * Rectangle2D.Double, the deserialized object, or a GeneralPath. Any other tag, TYPE_NULL
 * included, gives null. pointCount is shared by both directions, so writer and reader agree on how
 * many doubles each segment carries.
 */
package com.fr.base.core.serializable;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 让Shape可以序列化.
 * Rectangle2D读回为Rectangle2D.Double; 本身可序列化的Shape原样写出;
 * 其它Shape按路径写出, 读回为GeneralPath.
 */
public class ShapeSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Tags written as the first int after the default fields; writer and reader must use the same
     * values, since the reader picks its branch from them.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_RECTANGLE = 1;
    private static final int TYPE_OBJECT = 2;
    private static final int TYPE_PATH = 3;

    private transient Shape shape;

    public ShapeSerializable(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        if (shape == null) {
            stream.writeInt(TYPE_NULL);
        } else if (shape instanceof Rectangle2D) {
            Rectangle2D rect = (Rectangle2D) shape;
            stream.writeInt(TYPE_RECTANGLE);
            stream.writeDouble(rect.getX());
            stream.writeDouble(rect.getY());
            stream.writeDouble(rect.getWidth());
            stream.writeDouble(rect.getHeight());
        } else if (shape instanceof Serializable) {
            stream.writeInt(TYPE_OBJECT);
            stream.writeObject(shape);
        } else {
            stream.writeInt(TYPE_PATH);
            // A null transform gives the path in the shape's own coordinates. The winding rule
            // goes first so the reader can pass it to the GeneralPath constructor.
            PathIterator it = shape.getPathIterator(null);
            stream.writeInt(it.getWindingRule());
            double[] coords = new double[6];
            while (!it.isDone()) {
                int segType = it.currentSegment(coords);
                stream.writeInt(segType);
                // Only the used coordinates go out: a SEG_QUADTO carries 2 points, so 4 doubles,
                // and a SEG_CLOSE carries none.
                int count = pointCount(segType);
                for (int i = 0; i < count * 2; i++) {
                    stream.writeDouble(coords[i]);
                }
                it.next();
            }
            // 路径结束的标记
            stream.writeInt(-1);
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        int type = stream.readInt();
        if (type == TYPE_RECTANGLE) {
            double x = stream.readDouble();
            double y = stream.readDouble();
            double w = stream.readDouble();
            double h = stream.readDouble();
            shape = new Rectangle2D.Double(x, y, w, h);
        } else if (type == TYPE_OBJECT) {
            shape = (Shape) stream.readObject();
        } else if (type == TYPE_PATH) {
            GeneralPath path = new GeneralPath(stream.readInt());
            double[] c = new double[6];
            int segType;
            // Segment types are non-negative, so the -1 written after the last segment ends the
            // loop.
            while ((segType = stream.readInt()) >= 0) {
                int count = pointCount(segType);
                for (int i = 0; i < count * 2; i++) {
                    c[i] = stream.readDouble();
                }
                // Coordinates reach GeneralPath as floats. Any type other than the four drawing
                // types, SEG_CLOSE included, closes the subpath.
                switch (segType) {
                    case PathIterator.SEG_MOVETO:
                        path.moveTo((float) c[0], (float) c[1]);
                        break;
                    case PathIterator.SEG_LINETO:
                        path.lineTo((float) c[0], (float) c[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        path.quadTo((float) c[0], (float) c[1], (float) c[2], (float) c[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        path.curveTo((float) c[0], (float) c[1], (float) c[2], (float) c[3], (float) c[4], (float) c[5]);
                        break;
                    default:
                        path.closePath();
                        break;
                }
            }
            shape = path;
        } else {
            shape = null;
        }
    }

    /**
     * 路径片段所带的点数.
     */
    private static int pointCount(int segType) {
        switch (segType) {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                return 1;
            case PathIterator.SEG_QUADTO:
                return 2;
            case PathIterator.SEG_CUBICTO:
                return 3;
            default:
                return 0;
        }
    }
}
