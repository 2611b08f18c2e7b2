package com.fr.report.script;

/**
 * 名称空间: Calculator 依次向压入的名称空间询问变量与函数的值.
 * 
 * A name space answers null for anything it does not know, so that the calculator goes on to
 * the next one. var is what the formula names: a String for a plain name such as "$p" or a
 * column name, or the node itself for cell references (ColumnRowRange, CRAddress,
 * DatasetFunctionCall), or a ColumnRow, Parameter or other value that a condition resolves.
 */
public interface NameSpace {

	/**
	 * @param var        变量
	 * @param calculator 执行的计算器
	 * @return 变量的值, 不认识时为null
	 */
	public Object getVariable(Object var, Calculator calculator);

	/**
	 * @param var        函数名
	 * @param calculator 执行的计算器
	 * @return 函数, 不认识时为null
	 */
	public Function getMethod(Object var, Calculator calculator);
}
