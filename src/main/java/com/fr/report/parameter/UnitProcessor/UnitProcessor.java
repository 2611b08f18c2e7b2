/*
 * Contract for a cloneable, serializable unit that computes one value from a parameter map.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.FCloneable;

import java.io.Serializable;
import java.util.Map;

/**
 * 单元处理接口
 */
public interface UnitProcessor extends Serializable, FCloneable{
	
	public Object process(Map paramMap);
}
