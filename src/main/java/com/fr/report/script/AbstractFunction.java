/*
 * Base for formula functions that holds the calculator running them; subclasses implement run over
 * the argument array.
 */
package com.fr.report.script;

/**
 * com.fr.report.script.function 下各函数的基类. 类名(大写)就是公式中的函数名.
 */
public abstract class AbstractFunction implements Function {
	/**
	 * Stays null until setCalculator is called.
	 */
	private Calculator calculator;

	public AbstractFunction() {
	}

	/**
	 * @return 当前执行该函数的计算器, 没有时为null
	 */
	public Calculator getCalculator() {
		return calculator;
	}

	public void setCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	public abstract Object run(Object[] args);
}
