package com.fr.report.script.core.parser;

/**
 * 公式解释时的内部错误, 例如不认识的名称或不支持的运算. Unlike UtilEvalError it is unchecked, so
 * it passes through nodes whose eval declares nothing.
 */
public class InterpreterError extends RuntimeException {
	/**
	 * Carries only a message; no cause is kept.
	 */
	public InterpreterError(String message) {
		super(message);
	}
}
