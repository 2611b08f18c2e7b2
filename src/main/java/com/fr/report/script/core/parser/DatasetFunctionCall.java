package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.List;

/**
 * ds.fn(a,b,...): 数据集函数, such as ds1.select(name) or ds1.group(region, amount > 10).
 * 
 * The node is handed to the calculator's name spaces as it is (the report engine answers
 * select, group, xselect, xgroup, colcount, colname, column and value over the named data set);
 * the arguments are not evaluated here. When no name space answers, the value is
 * Primitive.NULL.
 */
public class DatasetFunctionCall extends Atom {
	private String sourceName;
	private String fnName;
	private ConditionalOrExpression[] arguments;

	/**
	 * @param sourceName 数据集名 (before the dot)
	 * @param fnName     函数名 (after the dot)
	 * @param arguments  参数
	 */
	DatasetFunctionCall(String sourceName, String fnName, ConditionalOrExpression[] arguments) {
		this.sourceName = sourceName;
		this.fnName = fnName;
		this.arguments = arguments;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getFnName() {
		return fnName;
	}

	public ConditionalOrExpression[] getArguments() {
		return arguments;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		// The name spaces read sourceName, fnName and the unevaluated arguments from this node. A
		// null answer becomes Primitive.NULL.
		Object value = calculator.resolveVariable(this);
		return value == null ? Primitive.NULL : value;
	}

	/**
	 * The arguments are still walked for cell references, even though eval leaves their evaluation
	 * to the name spaces.
	 */
	public List relatedColumnRowList() {
		return relatedColumnRowList(arguments);
	}

	public String exString(Calculator calculator) {
		return sourceName + "." + fnName + "(" + join(arguments, ",", calculator) + ")";
	}

	public String toString() {
		return sourceName + "." + fnName + "(" + join(arguments, ",", null) + ")";
	}
}
