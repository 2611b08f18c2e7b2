package com.fr.report.script.core;

import com.fr.report.script.core.parser.UtilEvalError;

/**
 * 公式引用了不存在的东西(例如不存在的sheet)时的错误; its value in a formula is
 * Primitive.ERROR_VALUE.
 */
public class ErrorValueException extends UtilEvalError {
	/**
	 * Calculator.resolveCellElements catches this and gives ERROR_VALUE instead of failing the
	 * formula.
	 */
	public ErrorValueException(String message) {
		super(message);
	}
}
