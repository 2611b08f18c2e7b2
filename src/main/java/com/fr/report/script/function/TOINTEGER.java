package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * Returns integer big numerable value.
 */
public class TOINTEGER extends AbstractFunction {

	/**
	 * Constructor.
	 */
	public TOINTEGER() {
		super();
	}

	/**
	 * Run the funtion.
	 * @param args Arguments of the function.
	 * @return Function result.
	 */
	public Object run(Object[] args) {
		if (args.length < 1) {
			return Primitive.ERROR_NAME;
		}
	
		if (args.length > 0) {				
			Object param = args[0];
			// Numbers are truncated, so 3.9 gives 3. Other values must be integer text; "3.5" or
			// null fall back to 0 after a logged warning.
			if (param instanceof Number){
				return new Integer(((Number)param).intValue());
			} else {
				try {
					return new Integer(Integer.parseInt(""+param));
				} catch(NumberFormatException nExp){
			        FRContext.getLogger().log(Level.WARNING, nExp.getMessage(),  nExp);
				}
			}		
		}
		
		return new Integer(0);				
	}

}
