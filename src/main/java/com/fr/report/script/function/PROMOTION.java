/*
 * Computes the relative change from the first argument to the second. It divides by the first
 * argument's magnitude, so a rise counts as positive whichever sign the base has, and a zero base
 * returns the infinity sign as text.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

public class PROMOTION extends AbstractFunction {
    public PROMOTION() {
        super();
    } 
    public Object run(Object[] args) {
        if (args.length < 2)
            return Primitive.ERROR_NAME;
        // Non-number arguments stay 0, so a non-number base takes the zero branch. Example: 80
        // then 100 gives 0.25, and -50 then -25 gives -(25)/-50 = 0.5.
        double value1 = 0;
        double value2 = 0;
        Object object1 = args[0];
        Object object2 = args[1];
        if (object1 instanceof Number)
            value1 = ((Number)object1).doubleValue();
        if (object2 instanceof Number)
            value2 = ((Number)object2).doubleValue();
        //过零点处我们设为无穷大
        if(value1 > 0)
            return new Double((value2 - value1)/ value1);
        else if(value1 < 0)
            return new Double(-(value2 - value1)/ value1);
        else
            return "\u221E";
    } 

}
