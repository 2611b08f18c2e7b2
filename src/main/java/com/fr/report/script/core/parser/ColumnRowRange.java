/*
 * Represents either one cell reference or a rectangular range between two cell literals.
 * Evaluation hands the range object itself to the calculator to resolve. The covered cells can be
 * listed one by one. Expanded text comes from an ExTool stored as a calculator attribute, when one
 * is present.
 */
package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;

import java.util.ArrayList;
import java.util.List;

/**
 * FineReport公式的数据范围
 */
public class ColumnRowRange extends Atom {
    private ColumnRowLiteral from;
    private ColumnRowLiteral to;

    ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * 获取开始的ColumnRowLiteral
     *
     * @return 开始位置的ColumnRowLiteral
     */
    public ColumnRowLiteral getFrom() {
        return from;
    }

    /**
     * 获取结束的ColumnRowLiteral
     *
     * @return 结束位置的ColumnRowLiteral
     */
    public ColumnRowLiteral getTo() {
        return to;
    }

    /**
     * 计算网格范围的值
     *
     * @param calculator 计算器
     * @return 计算值
     * @throws UtilEvalError 计算异常
     */
    public Object eval(Calculator calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    /**
     * 公式相关的扫描范围
     *
     * @return 扫描范围
     * @see Atom#relatedColumnRowList
     */
    public List relatedColumnRowList() {

        List res_list = new ArrayList();
        // With no start literal the range covers no cells, so an empty list is returned.
        if (from == null) {
            return res_list;
        }
        ColumnRow start = from.getTargetColumnRow();
        // With no end literal the range is just the start cell.
        ColumnRow end = start;
        if (to != null) {
            end = to.getTargetColumnRow();
        }
        // Corners are normalised with min and max so that a range written backwards is still
        // listed. For example, start (3,5) and end (1,2) give columns 1 to 3 and rows 2 to 5.
        int startColumn = Math.min(start.getColumn(), end.getColumn());
        int startRow = Math.min(start.getRow(), end.getRow());
        int endColumn = Math.max(start.getColumn(), end.getColumn());
        int endRow = Math.max(start.getRow(), end.getRow());
        // Cells are added column by column, with each column's rows in order, giving
        // (endColumn-startColumn+1)*(endRow-startRow+1) entries.
        for (int ci = startColumn; ci <= endColumn; ci++) {
            for (int ri = startRow; ri <= endRow; ri++) {
                res_list.add(ColumnRow.valueOf(ci, ri));
            }
        }
        return res_list;
    }

    public String exString(Calculator calculator) {
        // If the attribute is missing or is not an ExTool, the plain text form is used.
        Object attr = calculator.getAttribute(ExTool.TAG);
        if (attr instanceof ExTool) {
            ExTool exTool = (ExTool) attr;
            return exTool.ex(this);
        }
        return toString();
    }

    public String toString() {
        // A single cell prints as just its literal, and a range prints as from:to.
        return from + ((to != null) ? ":" + to : "");
    }
}
