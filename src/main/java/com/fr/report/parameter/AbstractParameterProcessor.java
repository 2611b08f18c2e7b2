/*
 * Base parameter processor whose process returns a new HashMap holding every entry of the input
 * map. Subclasses can then add or overwrite keys without changing the caller's map. The keys and
 * values themselves are the same objects, not copies.
 */
package com.fr.report.parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一个用户自定义的调用参数的处理器.
 */
public abstract class AbstractParameterProcessor implements ParameterProcessor {

	/**
	 * 将输入的调用参数转换为一个新的处理的参数，然后再输出.
	 * @param rawParameterMap 输入的调用参数.
	 * @return 经过处理后的参数.
	 */
	public Map process(Map rawParameterMap) {
    Map parMap = new HashMap();
    for (Iterator it = rawParameterMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry en = (Map.Entry) it.next();
      parMap.put(en.getKey(), en.getValue());
    }
    return parMap;
	}
	
  /**
   * 用于克隆当前对象.
   * @return 被克隆的对象.
   * @throws CloneNotSupportedException 不支持克隆.
   */
  public Object clone() throws CloneNotSupportedException {
      return super.clone();
  }
}
