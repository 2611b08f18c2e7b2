/*
 * Abstract ChartData base whose only member is a no-argument constructor.
 */
package com.fr.data;

/**
 * 所有数据格式的抽象基类
 *
 */
public abstract class AbstractChartData implements ChartData {
	public AbstractChartData() {
	}
}
