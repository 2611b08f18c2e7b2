/*
 * Presents three arrays as chart data: each row of the two-dimensional array is one series and
 * each column is one category, with the two label arrays naming them. getValueAt turns a cell into
 * a Number, passing numbers through and reading dates or date-like strings as epoch milliseconds,
 * while getRangeLabel returns the raw cell. The arrays are kept as passed, not copied.
 */
package com.fr.data.impl;

import com.fr.data.AbstractChartData;

import java.sql.Date;

/**
 * 这是一个DataCube类，给定一个二维Array, 一个一维SeriesName Array, 一个一维LabelName Array, 生成一个数据立方体.
 * 二维Array的Row用于区分不同Series, 而Column用于区分Category(X Distribution)
 *
 */
public class ArrayChartData extends AbstractChartData {

    private String[] seriesLabelNames;

    private String[] xLabelNames;

    private Object[][] baseArrayData;

    public ArrayChartData(String[] seriesLabelNames, String[] xLabelNames, Object[][] data) {
        this.seriesLabelNames = seriesLabelNames;
        this.xLabelNames = xLabelNames;
        this.baseArrayData = data;
    }

    //=============以下为接口函数定义=====================

    public int getXLabelCount() {
        // The X label methods are aliases that forward to the category methods.
        return getCategoryLabelCount();
    }

    public int getCategoryLabelCount() {
        return this.xLabelNames.length;
    }

    public Object getXLabel(int xLabelIndex) {
        return getCategoryLabel(xLabelIndex);
    }

    public Object getCategoryLabel(int xLabelIndex) {
        return this.xLabelNames[xLabelIndex];
    }

    public int getSeriesCount() {
        return this.seriesLabelNames.length;
    }

    public Object getSeriesLabel(int seriesIndex) {
        return this.seriesLabelNames[seriesIndex];
    }

    public Number getValueAt(int seriesIndex, int xLabelIndex) {
        // No bounds check is made, so an out-of-range series or category index throws
        // ArrayIndexOutOfBoundsException.
        Object dataBase = this.baseArrayData[seriesIndex][xLabelIndex];
        Long returnV = new Long(0);

        if (dataBase instanceof Number) {
            return (Number) dataBase;
        }

        // Date here is java.sql.Date from the import, so the value is milliseconds since the
        // epoch.
        if (dataBase instanceof java.sql.Date) {
            returnV = new Long(((java.sql.Date) dataBase).getTime());
            return returnV;
        }

        if (dataBase instanceof String) {
            Date need;

            // A string shorter than ten characters throws IndexOutOfBoundsException and non-date
            // text throws IllegalArgumentException; both are caught, so for example "abc" yields
            // null.
            try {
                // 取前10个字符按yyyy-mm-dd解析为日期
                need = Date.valueOf(dataBase.toString().substring(0, 10));
                returnV = new Long(need.getTime());
                return returnV;
            } catch (IllegalArgumentException | IndexOutOfBoundsException exp) {
                // 无法解析为日期时返回null
            }
        }

        // Reached for null cells, strings that fail to parse and any other type, such as a
        // Boolean.
        return null;
    }

    public Object getRangeLabel(int seriesIndex, int categoryIndex) {
        return this.baseArrayData[seriesIndex][categoryIndex];
    }

}
