/*
 * Pairs a column name with an optional DataFunction that summarises it. Two columns are equal when
 * both the name and the function match, and a clone gets its own copy of the function.
 */
package com.fr.data.core.define;

import com.fr.base.core.ComparatorUtils;
import com.fr.data.util.function.DataFunction;

import java.io.Serializable;

/**
 * 图表字段求和定义
 * 
 */
public class ChartSummaryColumn implements Cloneable, Serializable{

	private String name = null;
	private DataFunction function = null;

	public ChartSummaryColumn(String name) {
		// A null function means the column carries no summary function, and createChartData passes
		// that null through unchanged.
		this(name, null);
	}

	public ChartSummaryColumn(String name, DataFunction function) {
		this.setName(name);
		this.setFunction(function);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public DataFunction getFunction() {
		return function;
	}
	
	public void setFunction(DataFunction function) {
		this.function = function;
	}

	/**
	 * Two columns are equal when both name and function match; hashCode below is based on the name only.
	 */
	public boolean equals(Object obj) {
		
		if(!(obj instanceof ChartSummaryColumn)) {
			return false;
		}
		ChartSummaryColumn chartSummaryColumn = (ChartSummaryColumn)obj;
		return ComparatorUtils.equals(chartSummaryColumn.getName(), getName()) 
			&& ComparatorUtils.equals(chartSummaryColumn.getFunction(), getFunction()); 
	}

	public int hashCode() {
		// A null name hashes to 0. Columns equal under equals share a name, so they always share a
		// hash code.
		return getName() == null ? 0 : getName().hashCode();
	}

	/**
	 * 对象拷贝.
	 * 
	 * @exception CloneNotSupportedException 克隆不支持
	 * @return 拷贝的对象
	 */
	public Object clone() throws CloneNotSupportedException {

		// The name reference is shared because strings are immutable, while a non-null function is
		// cloned so the copy can be changed separately.
		ChartSummaryColumn newSummaryColumn = (ChartSummaryColumn)super.clone();
		if(getFunction() != null) {
			newSummaryColumn.setFunction((DataFunction)getFunction().clone());
		}
		return newSummaryColumn;
	}
}
