/*
 * Base plot that holds one ChartDescriptor for its subclasses. The no-argument constructor
 * supplies a fresh descriptor, and the other constructor goes through setChartDescriptor, so a
 * subclass overriding that setter also sees the value passed at construction.
 */
package com.fr.chart.plot;

import com.fr.chart.ChartDescriptor;

public abstract class AbstractPlot implements Plot {
	private ChartDescriptor chartDescriptor = null;
	
	public AbstractPlot() {
		this(new ChartDescriptor());
	}
	
	/**
	 * 使用指定的ChartDescriptor实例构造.
	 * @param chartDescriptor ChartDescriptor实例.
	 */
	public AbstractPlot(ChartDescriptor chartDescriptor) {
		setChartDescriptor(chartDescriptor);
	}

	/**
	 * 得到ChartDescriptor实例.
	 * @return ChartDescriptor实例.
	 */
	public ChartDescriptor getChartDescriptor() {
		return chartDescriptor;
	}

	/**
	 * 设置ChartDescriptor实例.
	 * @param chartDescriptor ChartDescriptor实例.
	 */
	public void setChartDescriptor(ChartDescriptor chartDescriptor) {
		this.chartDescriptor = chartDescriptor;
	}
}
