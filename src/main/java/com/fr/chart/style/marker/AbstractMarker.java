package com.fr.chart.style.marker;

/**
 * Base of the markers: a marker holds no state, so a copy is a plain clone.
 */
public abstract class AbstractMarker implements Marker {

    /**
     * The shallow copy from Object.clone is enough because markers carry no fields.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
