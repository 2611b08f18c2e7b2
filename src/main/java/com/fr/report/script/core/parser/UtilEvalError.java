package com.fr.report.script.core.parser;

/**
	A utility evaluation error, thrown when evaluating a {@link Node} fails.
*/
public class UtilEvalError extends Exception 
{ 
	/**
	 * Gives no message, and is only reachable by subclasses.
	 */
	protected UtilEvalError() { }

	public UtilEvalError(String s)
	{ 
		super(s);
	}

}
