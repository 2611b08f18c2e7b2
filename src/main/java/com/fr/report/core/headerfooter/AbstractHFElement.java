package com.fr.report.core.headerfooter;

/**
 * Base of the elements of headerfooter
 * 
 */
public abstract class AbstractHFElement implements HFElement {

    /**
     * Public to match HFElement. The copy is shallow, so its fields share their objects with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
