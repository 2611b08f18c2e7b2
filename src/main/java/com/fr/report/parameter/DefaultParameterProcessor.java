package com.fr.report.parameter;

import java.util.Map;

/**
 * 默认的作用在页面参数上的调用参数的作用.
 */
public class DefaultParameterProcessor extends  AbstractParameterProcessor {
	
	/**
	 * 将输入的调用参数转换为一个新的处理的参数，然后再输出.
	 * @param rawParameterMap 输入的调用参数.
	 * @return 经过处理后的参数.
	 */
	public Map process(Map rawParameterMap) {
		// Same as the base copy; the output map is a new map with the raw entries.
		return super.process(rawParameterMap);
	}
	
}
