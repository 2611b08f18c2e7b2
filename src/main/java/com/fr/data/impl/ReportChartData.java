/*
 * Holds chart data as a category array, a series label array and a 2D value grid whose orientation
 * seriesPos chooses, and serves labels and values by series and category index. Out-of-range
 * lookups give an empty string for labels and null or zero for values.
 */
package com.fr.data.impl;

import com.fr.data.ChartData;

public class ReportChartData implements ChartData {
    private Object[] category_array = null;
    private Object[] series_array = null;
    private Object[][] series_value_2D = null;
    private int seriesPos;
    private int seriesCount = 0;

    /**
     * 构造函数, 构建一个ReportChartData对象
     *
     * @param category_array 分类名称数组
     * @param series_array 序列名称数组
     * @param series_value_2D 序列值2D数组
     * @param seriesPos 序列位置(0标示纵向序列,1标示横向序列)
     */
    public ReportChartData(Object category_array[], Object series_array[], Object series_value_2D[][], int seriesPos) {
        this.category_array = category_array;
        this.series_array = series_array;
        this.series_value_2D = series_value_2D;
        this.seriesPos = seriesPos;
        // The series count is the larger of the label count and the grid's series dimension, so
        // series without labels and labels without values are both counted; with seriesPos 0, two
        // labels and a 3 by 4 grid give max(2, 4) = 4.
        this.seriesCount = (series_array == null ? 0 : series_array.length);

        if (seriesPos == 0) {
            if (series_value_2D != null && series_value_2D.length > 0) {
                // With series in columns only the first row's length is read, so rows of other
                // lengths do not change the count.
                seriesCount = Math.max(seriesCount, series_value_2D[0].length);
            }
        } else {
            if (series_value_2D != null) {
                seriesCount = Math.max(seriesCount, series_value_2D.length);
            }
        }
    }


    /**
     * 获取分类名称数
     *
     * @return 分类名称数
     */
    public int getCategoryLabelCount() {
        return (category_array == null ? 0 : category_array.length);
    }

    /**
     * 获取分类名称
     *
     * @param labelIndex 分类名称的索引
     * @return 分类名称
     */
    public Object getCategoryLabel(int labelIndex) {
        if (category_array != null && category_array.length > labelIndex) {
            return category_array[labelIndex];
        }
        return "";
    }

    /**
     * 获取序列数
     *
     * @return 序列数
     */
    public int getSeriesCount() {
        //可能存在序列显示，而数据不显示的情况，所以取序列数和数据项中的count
        return seriesCount;
    }

    /**
     * 获取序列名称
     *
     * @param index 序列名称器索引
     */
    public Object getSeriesLabel(int index) {
        if (series_array != null && series_array.length > index) {
            return series_array[index];
        }
        return "";
    }

    /**
     * 获取数据项的名称
     *
     * @param seriesIndex 序列索引
     * @param labelIndex 数据项索引
     * @return 数据项的名称(如果存在的话,可以返回null)
     */
    public Object getRangeLabel(int seriesIndex, int labelIndex) {
        // seriesPos 1 stores each series as a row and any other value stores series as columns, so
        // with seriesPos 0 seriesIndex 2 and labelIndex 5 read grid[5][2].
        int rowIndex = seriesPos == 1 ? seriesIndex : labelIndex;
        int columnIndex = seriesPos == 1 ? labelIndex : seriesIndex;
        if (series_value_2D == null ||
                series_value_2D.length <= rowIndex ||
                rowIndex < 0) {
            return null;
        }

        Object value_1D[] = series_value_2D[rowIndex];

        // A row shorter than the requested column gives null, the same as a missing row.
        return value_1D.length > columnIndex ? value_1D[columnIndex] : null;
    }

    /**
     * 获取数据项的值
     *
     * @param seriesIndex 序列索引
     * @param labelIndex 数据项索引
     */
    public Number getValueAt(int seriesIndex, int labelIndex) {
        Object result = this.getRangeLabel(seriesIndex, labelIndex);
        if (result != null && (result instanceof Number)) {
            return (Number) result;
        } else if (result == null) {
            // A missing cell counts as zero.
            return new Integer(0);
        } else {
            try {
                // Non-numeric cells are parsed from their text, so "3.5" gives 3.5 and "abc" falls
                // through to 0.
                return Double.valueOf(result.toString());
            } catch (NumberFormatException e) {
                return new Integer(0);
            }

        }
    }
}
