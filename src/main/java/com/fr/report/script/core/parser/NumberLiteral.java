/*
 * Keeps a number's source text and converts it on every eval. All-digit text becomes an Integer,
 * or a Double when it overflows int (for example, "3000000000" becomes 3.0E9). Any other text goes
 * through Double.valueOf.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

public class NumberLiteral extends Atom {
	
	private String statement;
	
	NumberLiteral(String statement){
		this.statement = statement;
	}

	@Override
	public Object eval(Calculator calculator) throws UtilEvalError{
		if(statement.matches("\\d+")) {
			try{
				Integer i = Integer.valueOf(statement);
				return i;
			}catch(NumberFormatException t){
				Double d = Double.valueOf(statement);
				return d;
			}
		} else {
			Double d = Double.valueOf(statement);
			return d;
		}
	}

	@Override
	public String toString() {
		return statement;
	}

}
