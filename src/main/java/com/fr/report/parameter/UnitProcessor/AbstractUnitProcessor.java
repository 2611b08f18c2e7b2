/*
 * Base for unit processors that leaves evaluation and parameter listing to subclasses and passes
 * clone on to Object.clone.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.report.parameter.Parameter;

import java.util.Map;

/**
 * 单元处理抽象类
 */
public abstract class AbstractUnitProcessor implements UnitProcessor{

	public AbstractUnitProcessor(){
	}

	public abstract Object process(Map paramMap);
	
	public abstract Parameter[] getParameters();

	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
