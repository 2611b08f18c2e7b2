/*
 * Applies a bitwise or shift operator, named by the text of the third argument, to the first two
 * arguments, and exactly three arguments are required. Two Integers give an Integer result. When a
 * Long or a Double appears, both operands are turned into longs and a Long is returned. The
 * operators are &, |, ^, <<, >>, >>> and ^~, where ^~ is the complement of XOR. Any other text, or
 * any other mix of operand types, gives ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.math.BigInteger;

public class BITOPERATION extends AbstractFunction {
	
    public Object run(Object[] args) {
        if(args.length < 3) return Primitive.ERROR_NAME;
        
        if (args.length > 3) {
        	return Primitive.ERROR_NAME;
        }
        
        Object para1 = args[0];
        Object para2 = args[1];
        Object opObj = args[2];
        
        // This branch needs both operands to be Integer and the operator to be a String. For
        // example, 6 and 3 with "^~" give ~(6^3) = ~5 = -6.
        if (para1 instanceof Integer && para2 instanceof Integer && opObj instanceof String)  {
		    int i1 = ((Integer)para1).intValue();
		    int i2 = ((Integer)para2).intValue();
		    String op = (String)opObj;
		    
		    if ("&".equals(op)) {
	    		return new Integer(i1 & i2);
	    	} else if ("|".equals(op)) {
	    		return new Integer(i1 | i2);	    		
	    	} else if ("^".equals(op)) {
	    		return new Integer(i1 ^ i2);
	    	} else if ("<<".equals(op)) {
	    		// Java keeps only the low five bits of an int shift distance, so 1 << 33 gives 2.
	    		return new Integer(i1 << i2);
	    	} else if (">>".equals(op)) {
	    		return new Integer(i1 >> i2);
	    	} else if (">>>".equals(op)) {
	    		return new Integer(i1 >>> i2);
	    	} else if ("^~".equals(op)) {
	    		return new Integer(~(i1 ^ i2));
	    	} else {
	    		return Primitive.ERROR_NAME;
	    	}
		} else if ((para1 instanceof Long) || (para2 instanceof Long && opObj instanceof String)) {
			// i and j stay 0 when the operand that is not a Long is none of Integer, Double or
			// BigInteger, and the operator then works on zeros.
			long i=0L;
			long j=0L;
			if (para1 instanceof Long && para2 instanceof Long) {
				i = ((Long)para1).longValue();
				j = ((Long)para2).longValue();
			} else if (para1 instanceof Long && !(para2 instanceof Long)) {
				if (para2 instanceof Integer) {
					i = ((Long)para1).longValue();
					j = ((Integer)para2).longValue();
				} else if (para2 instanceof Double) {
					i = ((Long)para1).longValue();
					// Converting a Double to long truncates toward zero, so 3.9 becomes 3.
					j = ((Double)para2).longValue();
				} else if (para2 instanceof BigInteger) {
					i = ((Long)para1).longValue();
					j = ((BigInteger)para2).longValue();
				}
			} else if (!(para1 instanceof Long) && para2 instanceof Long) {
				if (para1 instanceof Integer) {
					i = ((Integer)para1).longValue();
					j = ((Long)para2).longValue();
				} else if (para1 instanceof Double) {
					i = ((Double)para1).longValue();
					j = ((Long)para2).longValue();
				} else if (para1 instanceof BigInteger) {
					i = ((BigInteger)para1).longValue();
					j = ((Long)para2).longValue();
				}
			}
			
			
    	    String op = (String)opObj;
    	    if ("&".equals(op)) {
        		return new Long(i & j);
        	} else if ("|".equals(op)) {
        		return new Long(i | j);	    		
        	} else if ("^".equals(op)) {
        		return new Long(i ^ j);
        	} else if ("<<".equals(op)) {
        		// The shift distance is cast to int. Java keeps only the low six bits of a long
        		// shift distance, so 1L << 65 gives 2.
        		return new Long(i << (int)j);
        	} else if (">>>".equals(op)) {
	    		return new Long(i >>> (int)j);
        	} else if (">>".equals(op)) {
        		return new Long(i >> (int)j);
        	} else if ("^~".equals(op)) {
        		return new Long(~(i ^ j));
        	} else {
        		return Primitive.ERROR_NAME;
        	}
		} else if (para1 instanceof Double || (para2 instanceof Double && opObj instanceof String) ) {
			// The operand that is not a Double is cast to Number.
			long i = (para1 instanceof Double) ? ((Double)para1).longValue() : ((Number)para1).longValue();
			long j = (para2 instanceof Double) ? ((Double)para2).longValue() : ((Number)para2).longValue();
		    // Both Doubles are truncated before the operation, so 5.7 and 3 with "&" give 5 & 3 =
		    // 1, returned as a Long.
		    String op = (String)opObj;
		    if ("&".equals(op)) {
	    		return new Long(i & j);
	    	} else if ("|".equals(op)) {
	    		return new Long(i | j);	    		
	    	} else if ("^".equals(op)) {
	    		return new Long(i ^ j);
	    	} else if (">>>".equals(op)) {
	    		return new Long(i >>> (int)j);
	    	} else if ("<<".equals(op)) {
	    		return new Long(i << (int)j);
	    	} else if (">>".equals(op)) {
	    		return new Long(i >> (int)j);
	    	} else if ("^~".equals(op)) {
	    		return new Long(~(i ^ j));
	    	} else {
	    		return Primitive.ERROR_NAME;
	    	}
		} else {
			// Reached, for example, when para1 is an Integer and para2 is a String, or when a
			// BigInteger is paired with an Integer and there is no Long or Double.
			return Primitive.ERROR_NAME;
		}
    }
}
