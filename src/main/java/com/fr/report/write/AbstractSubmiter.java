/*
 * Gives Submiter implementations a shallow field-by-field clone through Object.clone.
 */
package com.fr.report.write;

public abstract class AbstractSubmiter implements Submiter {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
