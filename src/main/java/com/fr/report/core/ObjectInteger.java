/*
 * Wraps an int in a mutable object usable as a key in hashed collections; hashCode is the value
 * itself and equals compares values, so changing a stored key's value stops lookups finding it.
 */
package com.fr.report.core;

import java.io.Serializable;

/**
 * Integer对象，可以作为Vector、Dictionary的Key。
 */
public class ObjectInteger implements Cloneable, Serializable{
    private int intValue;

    public ObjectInteger(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public int hashCode() {
        return intValue;
    }

    public boolean equals(Object obj) {
        return ((obj instanceof ObjectInteger) && ((ObjectInteger) obj).intValue == intValue);
    }

    public String toString() {
        return new Integer(this.intValue).toString();
    }
}
