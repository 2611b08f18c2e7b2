package com.fr.report.script.function;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * Convert a image path to an image object.
 *
 */
public class TOIMAGE extends AbstractFunction {
    public TOIMAGE() {
		super();
	}

	/**
	 * Run the function.
	 * @param args Arguments of the function.
	 * @return Function result.
	 */
	public Object run(Object[] args) {
		if (args.length < 1) {
			return Primitive.ERROR_NAME;
		}

        Object parameter1 = args[0];

        // Only String paths are read, after trimming. Other types and read failures both return
        // ERROR_NAME; read failures are also logged.
        if (parameter1 instanceof String) {
            try {
                return BaseUtils.readImage(((String)parameter1).trim());
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),  e);
            }
        }
        return Primitive.ERROR_NAME;

	}

}
