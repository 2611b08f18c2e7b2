package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * Max function: the largest number among the arguments, arrays flattened.
 * Text that reads as a number counts; other values are skipped. No number at all gives 0.
 */

public class MAX extends AbstractFunction {

    public MAX() {
        super();
    }

    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        return extreme(args, true);
    }

    /**
     * The largest (max true) or the smallest (max false) number among the arguments.
     */
    static Object extreme(Object[] args, boolean max) {
        // One-element arrays let collect update the running value and the found flag through its
        // recursion.
        double[] result = new double[1];
        boolean[] found = new boolean[1];
        for (int i = 0; i < args.length; i++) {
            collect(args[i], max, result, found);
        }
        // found guards the start value. Without it, MAX(-5,-2) would compare against 0 and give 0;
        // with it the result is -2. No number at all gives 0.
        return FunctionHelper.parsePrimitiveDouble(found[0] ? result[0] : 0);
    }

    private static void collect(Object obj, boolean max, double[] result, boolean[] found) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            for (int i = 0; i < array.length(); i++) {
                collect(array.elementAt(i), max, result, found);
            }
            return;
        }
        double value;
        if (obj instanceof Number) {
            value = ((Number) obj).doubleValue();
        } else if (obj != null) {
            try {
                // Double.parseDouble trims blanks and accepts forms like "1e3"; text that fails to
                // parse is skipped.
                value = Double.parseDouble(obj.toString());
            } catch (NumberFormatException exp) {
                return;
            }
        } else {
            return;
        }
        // The comparison is strict, so among equal values the first one is kept. The first number
        // found is always taken.
        if (!found[0] || (max ? value > result[0] : value < result[0])) {
            result[0] = value;
            found[0] = true;
        }
    }
}
