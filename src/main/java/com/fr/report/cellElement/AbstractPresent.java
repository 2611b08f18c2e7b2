/*
 * Base value presenter: present unwraps a Formula to its computed result, returns any other value
 * unchanged and ignores the Calculator. BarcodePresent calls it as its fallback.
 */
package com.fr.report.cellElement;

import com.fr.report.script.Calculator;

/**
 * This class defines data to text conversion.
 * 
 */
public abstract class AbstractPresent implements Present {

	public AbstractPresent() {
	}

	public Object present(Object value, Calculator calculator) {
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}

		return value;
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractPresent abstractpresent = (AbstractPresent) super.clone();
		return abstractpresent;
	}
}
