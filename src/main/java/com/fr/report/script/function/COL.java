package com.fr.report.script.function;

import com.fr.base.ColumnRow;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;

/**
 * Returns column index (in current task) of evaluate cell.
 * <p/>
 * 取当前单元格列号函数.
 * <p/>
 */
public class COL extends AbstractFunction {

    /**
     * Run the function. No arguments are used, the current context is used.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        ColumnRow cr = null;
        Calculator cal = getCalculator();
        if(cal != null) {
            cr = cal.getCurrentColumnRow();
        }
        // The column number is 1-based; with no calculator or no current cell the result is 0.
        return cr != null ? new Integer(cr.getColumn() + 1) : new Integer(0);
    }
}
