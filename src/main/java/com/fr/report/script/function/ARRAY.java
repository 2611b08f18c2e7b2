package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;

/**
 * A function for make array.
 * <p/>
 * <p/>
 * ARRAY函数，根据参数创建一个数组.
 * <p/>
 */
public class ARRAY extends AbstractFunction {

    /**
     * Run the function. All arguments become the elements of the array.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        // The argument list is passed as-is, so element order follows argument order.
        return new FArray(args);
    }
}
