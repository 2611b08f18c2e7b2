/*
 * Keeps the literal's text with the quotes already stripped by the parser. eval passes it through
 * BaseCoreUtils.readESC each time, while toString puts double quotes back around the raw stored
 * text.
 */
package com.fr.report.script.core.parser;

import com.fr.base.core.BaseCoreUtils;
import com.fr.report.script.Calculator;

public class StringLiteral extends Atom {
	
	private String statement;
	
	StringLiteral(String statement){
		this.statement = statement;
	}

	@Override
	public Object eval(Calculator calculator) throws UtilEvalError{
		return BaseCoreUtils.readESC(this.statement);
	}

	@Override
	public String toString() {
		return new StringBuffer().append("\"").append(statement).append("\"").toString();
	}

}
