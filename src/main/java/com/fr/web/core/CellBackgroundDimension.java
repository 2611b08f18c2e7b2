package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.Report;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 单元格的宽和高。即针对扩展单元格，取得对应宽度和高度的工具类。
 * </p>
 */
public class CellBackgroundDimension extends BackgroundDimension {

    private CellElement ce;
    private Report report;

    /**
     * 实例化对象。
     *
     * @param ce 单元格扩展
     * @param report 报表
     */
    public CellBackgroundDimension(CellElement ce, Report report) {
        this.ce = ce;
        this.report = report;
    }

    /**
     * 获取单元格的高度。
     *
     * @return 返回单元格的高度。
     */
    public int getHeight() {
        // Sums the heights of every spanned row, e.g. row 2 with span 3 adds rows 2, 3 and 4. A
        // span of 0 gives 0.
        int height = 0;
        int rowIndex = ce.getRow();
        int len = ce.getRowSpan();

        for (int i = 0; i < len; i++) {
            height += report.getRowHeight(rowIndex + i);
        }
        return height;
    }

    /**
     * 获得单元格的宽度。
     *
     * @return 返回单元格的宽度。
     */
    public int getWidth() {
        // Same summing over spanned columns, starting at the cell's own column.
        int width = 0;
        int columnIndex = ce.getColumn();
        int len = ce.getColumnSpan();
        for (int i = 0; i < len; i++) {
            width += report.getColumnWidth(columnIndex + i);
        }
        return width;
    }
}
