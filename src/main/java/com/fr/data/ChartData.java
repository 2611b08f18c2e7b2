/*
 * Read interface for chart values laid out by series index yIndex and category index xIndex, with
 * labels for categories, series and each cell.
 */
package com.fr.data;

import java.io.Serializable;

/**
 * 图表数据接口
 *
 */
public interface ChartData extends Cloneable, Serializable {
    int getCategoryLabelCount();

    int getSeriesCount();

    /**
     * 返回关于X轴的名称
     */
    Object getCategoryLabel(int xIndex);

    Object getSeriesLabel(int yIndex);

    /**
     * 返回绘制数值
     */
    Number getValueAt(int yIndex, int xIndex);

    Object getRangeLabel(int yIndex, int xIndex);

}
