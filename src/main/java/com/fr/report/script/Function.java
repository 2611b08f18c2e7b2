package com.fr.report.script;

/**
 * 公式中可调用的函数. The calculator that evaluates the call is handed in before run, so a
 * function can read the current report and cell from it.
 */
public interface Function {

	/**
	 * @param calculator 执行该函数的计算器
	 */
	public void setCalculator(Calculator calculator);

	/**
	 * @param args 已经计算好的参数; 空着的参数位置(如 f(1,,3) 的第二个)为null
	 * @return 函数值
	 */
	public Object run(Object[] args);
}
