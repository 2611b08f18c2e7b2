package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.List;

/**
 * NAME(a,b,...): 函数调用.
 * 
 * The calculator finds the function for the name (Calculator.resolveMethod); a name it does not
 * know gives Primitive.ERROR_NAME without evaluating the arguments. Otherwise every argument is
 * evaluated left to right (an empty place, as in f(1,,3), is passed as null), the function is
 * given the calculator, and its result is the value of the call. Functions answer a bad argument
 * with an error value of their own, usually Primitive.ERROR_NAME; a function that fails with an
 * exception instead is a UtilEvalError.
 */
public class FunctionCall extends Atom {
	private String name;
	private ConditionalOrExpression[] arguments;

	FunctionCall(String name, ConditionalOrExpression[] arguments) {
		this.name = name;
		this.arguments = arguments;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		Function function = calculator.resolveMethod(name);
		// For an unknown name the arguments are never evaluated, so their side effects and errors
		// never happen.
		if (function == null) {
			return Primitive.ERROR_NAME;
		}
		Object[] args = new Object[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			// An empty place stays null, not Primitive.NULL, and eval is called directly rather
			// than through evalOperand.
			args[i] = arguments[i] == null ? null : arguments[i].eval(calculator);
		}
		// The calculator is set before every run, so the function sees the calculator of this
		// call.
		function.setCalculator(calculator);
		try {
			return function.run(args);
		} catch (InterpreterError e) {
			throw e;
		} catch (RuntimeException e) {
			throw evalError("Function " + name + " failed: " + e, e);
		}
	}

	public List relatedColumnRowList() {
		return relatedColumnRowList(arguments);
	}

	public String exString(Calculator calculator) {
		return name + "(" + join(arguments, ",", calculator) + ")";
	}

	public String toString() {
		return name + "(" + join(arguments, ",", null) + ")";
	}
}
