/*
 * Returns the current date and time from Calendar.getInstance, not cut back to midnight; arguments
 * are ignored.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

import java.util.Calendar;

/**
 * Today function.
 */

public class TODAY extends AbstractFunction {

    public TODAY() {
        super();
    } 

    public Object run(Object[] args) {
        Calendar today = Calendar.getInstance();
        return today.getTime();
    }

}
