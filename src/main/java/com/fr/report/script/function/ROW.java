/*
 * Returns the row number of the cell being calculated as getRow() plus 1, so a getRow of 0 gives
 * 1. With no calculator or no current cell it returns 0, and arguments are ignored.
 */
package com.fr.report.script.function;

import com.fr.base.ColumnRow;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;

/**
 * Row function.
 */

public class ROW extends AbstractFunction {

    public ROW() {
        super();
    }
    
    public Object run(Object[] args) {
        ColumnRow cr = null;
        
        Calculator cal = getCalculator();
        if(cal != null){
            cr = cal.getCurrentColumnRow();
        }
              
        return cr != null ? new Integer(cr.getRow() + 1) : new Integer(0);
    }

}
