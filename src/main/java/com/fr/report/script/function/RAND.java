/*
 * Returns a pseudo-random Double from Math.random, at least 0 and below 1; arguments are ignored.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

/**
 * Rand function.
 */

public class RAND extends AbstractFunction {

    public RAND() {
        super();
    } 
    public Object run(Object[] args) {
    	return new Double(Math.random());
    } 

}
