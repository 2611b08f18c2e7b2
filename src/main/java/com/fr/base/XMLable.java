package com.fr.base;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 该接口用于xml的读取写入
 */
public interface XMLable extends Serializable, FCloneable {
	/**
	 * 使用xml元素初始化对象.
	 * 
	 * @param rootXml XML根元素
	 */
	public abstract void readXML(Element rootXml);

	/**
	 * 将对应的XML信息写入输出.
	 * 
	 * @param writer 输出XML的写入器
	 */
	public abstract void writeXML(PrintWriter writer);

}
