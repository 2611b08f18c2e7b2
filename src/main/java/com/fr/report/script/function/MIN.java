package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

/**
 * Min function: the smallest number among the arguments, arrays flattened, as MAX counts them.
 */

public class MIN extends AbstractFunction {

    public MIN() {
        super();
    }

    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        // Passing false makes MAX.extreme pick the smallest value instead of the largest, so MIN
        // and MAX count the same arguments.
        return MAX.extreme(args, false);
    }
}
