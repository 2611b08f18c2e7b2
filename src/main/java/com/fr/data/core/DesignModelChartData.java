package com.fr.data.core;

import com.fr.data.ChartData;

/**
 * <p>
 * 在设计器中 Preview 的时候会被用到的 ChartData, 内容是写死的.
 * </p>
 */
public class DesignModelChartData implements ChartData{
	private static ChartData chartData;

	/**
	 * <p>
	 * 获取设计模型下的 ChartData (内容是写死的)
	 * </p>
	 * @return 设计模型下的 ChartData
	 */
	public static ChartData getDesignChartData(){
		// Created on first call and then reused. The object has no fields, so every instance
		// returns the same fixed data.
		if (chartData == null){
			chartData = new DesignModelChartData();
		}
		return chartData;
	}

	/**
	 * 系列的个数
	 * @return 系列的个数
	 */
	public int getSeriesCount() {		
		return 4;
	}

	/**
	 * 得到指定的系列名称
	 * @param rowIndex
	 * @return 系列的名称
	 */
	public Object getSeriesLabel(int rowIndex) {
		switch(rowIndex) {
		case 0:
			return "BC";
		case 1:
			return "CA";
		case 2:
			return "NY";
		case 3:
			return "WA";
		default:
			// Outside 0..3 the index itself becomes the label, e.g. 7 gives "7".
			return rowIndex + "";
		}
	}		

	/**
	 * 得到 Category Count
	 * @return Category Count
	 */
	public int getXLabelCount() {
		return getCategoryLabelCount();
	}

	public int getCategoryLabelCount() {
		return 3;
	}

	/**
	 * 得到指定列的 Category Label
	 * @param columnIndex  一个整数，表现TableData的一个列
	 * @return columnIndex  列的一个对象
	 */
	public Object getXLabel(int columnIndex) {
		return getCategoryLabel(columnIndex);
	}

	public Object getCategoryLabel(int columnIndex) { 
		switch(columnIndex) {
		case 0:
			return "1003";
		case 1:
			return "1004";
		case 2:
			return "1005";
		default:
			return columnIndex + "";
		}
	}

	/**
	 * 得到指定的Series和 category 对应的一个数字，在plot里Y轴的都是数值
     * @param seriesIndex  .
     * @param categoryIndex . 
     * @return 指定的配置
	 */
    public Number getValueAt(int seriesIndex, int categoryIndex) {
        // The value is 100 × (seriesIndex + 1) + 100 × categoryIndex, e.g. series 2, category 1
        // gives 400. categoryIndex is not bounded, and any series outside 0..3 gives 100.
        switch (seriesIndex) {
        case 0:
            return new Integer(100 + categoryIndex * 100);
        case 1:
            return new Integer(200 + categoryIndex * 100);
        case 2:
            return new Integer(300 + categoryIndex * 100);
        case 3:
            return new Integer(400 + categoryIndex * 100);
        default:
            return new Integer(100);
        }
	}

	public Object getRangeLabel(int seriesIndex, int categoryIndex) {
		// These are the same numbers as getValueAt, so range labels match the plotted values.
		switch (seriesIndex) {
		case 0:
			return new Integer(100 + categoryIndex*100);
		case 1:
			return new Integer(200 + categoryIndex*100);
		case 2:
			return new Integer(300 + categoryIndex*100);
		case 3:
			return new Integer(400 + categoryIndex*100);
		default:
			return new Integer(100);
		}

	}

	/**
     * 返回当前选择日期的模式, 如果是非日期模型, 则总返回 nonDate
	 */
	public String getDataType() {
		return "nonDate";
	}


}
