/*
 * Holds four tick-mark position codes, numbered 0 to 3, and one mutable static double,
 * addForDateStart.
 */
package com.fr.chart;

import java.io.Serializable;

public class ChartConstants implements Serializable {

	public static final int TICK_MARK_NONE = 0;
	public static final int TICK_MARK_INSIDE = 1;
	public static final int TICK_MARK_OUTSIDE = 2;
	public static final int TICK_MARK_CROSS = 3;
    
    public static double addForDateStart = 8640.0;

}
