/*
 * Holds the paint location shared by header and footer paintables and carries it through Java
 * serialization by hand; subclasses supply the element and the drawing. writeObject writes the
 * default fields and then one extra object, and readObject must consume them in that same order,
 * so the two methods change together.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.core.serializable.Point2DSerializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base  of he paintable of headerfooter
 * 
 */
public abstract class AbstractHFPaintable implements HFPaintable {
    /**
     * Transient because the location is stored as a Point2DSerializable wrapper by writeObject
     * instead of by default serialization.
     */
    private transient Point2D paintLocation;


    public AbstractHFPaintable() {

    }

    public AbstractHFPaintable(Point2D paintLocation) {
        setPaintLocation(paintLocation);

    }

    public Point2D getPaintLocation() {
        return this.paintLocation;

    }

    public void setPaintLocation(Point2D paintLocation) {
        this.paintLocation = paintLocation;

    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        // Reads the one extra object written after the default fields; a null entry leaves the
        // location unset (null).
        Object point2DSerializableObj = s.readObject();
        if (point2DSerializableObj != null) {
            this.paintLocation = ((Point2DSerializable) point2DSerializableObj).getPoint2D();
        }
    }

    private void writeObject(ObjectOutputStream stream) throws java.io.IOException {
        stream.defaultWriteObject();
        // Always write an entry so readObject finds one, even without a location
        if (this.paintLocation != null) {
            stream.writeObject(new Point2DSerializable(this.paintLocation));
        } else {
            stream.writeObject(null);
        }
    }

}
