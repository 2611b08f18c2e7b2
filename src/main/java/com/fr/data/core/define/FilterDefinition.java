/*
 * Contract shared by chart data definitions: XML reading and writing, equality, cloning, and
 * building the chart data.
 */
package com.fr.data.core.define;

import com.fr.data.ChartData;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 过滤器定义的接口类. <br/>
 * 
 */
public interface FilterDefinition extends Cloneable, Serializable{
	
	public void readXML(Element parentElem);
	
	public void writeXML(PrintWriter writer);
	
	public boolean equals(Object obj);

	public Object clone() throws CloneNotSupportedException;

	/**
	 * Implementers may return null: both classes in this package do in some cases.
	 */
	public ChartData createChartData();
}
