/*
 * A value key for one drawn chart shape, built from its x label, y value, series and chart style.
 * Two keys match when all four parts are equal. The hash code is constant, so it agrees with
 * equals whatever the field values are. Clones get their own copy of the chart style.
 */
package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.chart.style.ChartStyle;

import java.io.Serializable;

public class ShapeKey implements Serializable, Cloneable {
	// 这个类用来存储特殊情况下Shape的索引

	private Object xLabel = null;

	private double yValue = 0;

	private Object series = null;

	// chartStyle也是ShapeKey的一部分
	private ChartStyle chartStyle;

	public Object getXLabel() {
		return xLabel;
	}

	public void setXLabel(Object xLabel) {
		this.xLabel = xLabel;
	}

	public double getYValue() {
		return yValue;
	}

	public void setYValue(double yValue) {
		this.yValue = yValue;
	}

	public Object getSeries() {
		return series;
	}

	public void setSeries(Object series) {
		this.series = series;
	}

	public void setChartStyle(ChartStyle chartStyle) {
		this.chartStyle = chartStyle;
	}

	public ChartStyle getChartStyle() {
		return this.chartStyle;
	}

	/**
	 * hashCode 固定返回100
	 */
	public int hashCode() {
		// Because every key hashes the same, hash-based collections find keys by scanning with
		// equals, in linear time.
		return 100;
	}

	/**
	 * equals.
	 * 
	 * @param object
	 *            object
	 * @return 是否相等
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ShapeKey)) {
			return false;
		}
		// yValue is compared with ==, so a NaN value never matches, and 0.0 matches -0.0.
		ShapeKey newShapeKey = (ShapeKey) object;
		// The label, series and chart style are compared by value.
		return ComparatorUtils.equals(this.getXLabel(), newShapeKey.getXLabel()) && (getYValue() == newShapeKey.getYValue()) && ComparatorUtils.equals(this.getSeries(), newShapeKey.getSeries()) && ComparatorUtils.equals(this.getChartStyle(), newShapeKey.getChartStyle());
	}

	/**
	 * Clone
	 * 
	 * @return 克隆的对象
	 * @throws CloneNotSupportedException
	 *             : 不支持克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the label and series references. Only the chart style is cloned
		// separately.
		ShapeKey newShapeKey = (ShapeKey) super.clone();
		if (this.getChartStyle() != null) {
			newShapeKey.setChartStyle((ChartStyle) this.getChartStyle().clone());
		}
		return newShapeKey;
	}

	public String toString() {
		// Both series and xLabel must be non-null here, or this throws NullPointerException.
		return new StringBuffer().append(series.toString()).append(" ").append(xLabel.toString()).toString();
	}
}
