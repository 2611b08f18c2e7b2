/*
 * Declares the contract for turning a raw parameter map into the map that replaces it, with a
 * shared default implementation.
 */
package com.fr.report.parameter;

import com.fr.base.FCloneable;

import java.io.Serializable;
import java.util.Map;

/**
 * 参数处理接口
 */
public interface ParameterProcessor extends Serializable, FCloneable{
    
    public static final ParameterProcessor defaultInstance = new AbstractParameterProcessor(){
    };
    
    /**
	 * 处理函数
	 * @param rawParameterMap
	 * @return map 用于替换之前的parameterMap
	 */
    public Map process(Map rawParameterMap);
}
