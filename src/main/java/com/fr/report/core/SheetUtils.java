/*
 * Fills in default up and left parent cell references for the cells of a worksheet, and handles a
 * workbook by recursing into each of its reports. calculateDefaultParent runs three passes. A
 * row-by-row scan keeps, per column, the nearest cell above that is offered as up parent, and a
 * column-by-column scan does the same per row for left parents. A final sweep hands each resolved
 * parent to parentless cells in the row or column gap between parent and child, each time checked
 * by willLeadToDeathCircle so no cell becomes its own ancestor.
 */
package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.DSColumn;

import java.util.Iterator;

/**
 * 计算模板中格子默认父格的工具类.
 */
public class SheetUtils {

    /**
     * Only static helpers are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private SheetUtils() {

    }

    /**
     * 初始化模板中的默认父格.
     *
     * @param eto 模板
     */
    public static void calculateReportDefaultParent(Report eto) {
        // A workbook is handled by recursing into each contained report, so nested books are
        // walked down to their sheets; a report that is neither a workbook nor a worksheet is left
        // untouched.
        if (eto instanceof WorkBook) {
            int len = ((WorkBook) eto).getReportCount();
            for (int i = 0; i < len; i++) {
                calculateReportDefaultParent(((WorkBook) eto).getReport(i));
            }
        } else if (eto instanceof WorkSheet) {
            calculateDefaultParent((WorkSheet) eto);
        }
    }

    /*
     * 计算并设置模板中的格子默认父格.
     *
     * @param workSheet 模板
     */
    public static void calculateDefaultParent(WorkSheet workSheet) {
        // Indexed by column: each slot holds the cell currently offered as up parent to cells
        // lower in that column, or null when none is offered. Merged cells read and write every
        // column they span, so column plus span must stay within the sheet's column count.
        CellElement[] parents = new CellElement[workSheet.getColumnCount()];

        // Rows are walked top to bottom, so a slot holds the most recent claiming cell above the
        // one being examined.
        for (int ri = 0, count = workSheet.getRowCount(); ri < count; ri++) {
            for (Iterator cells = workSheet.getRow(ri); cells.hasNext(); ) {
                CellElement ce = (CellElement) cells.next();
                if (ce == null) {
                    continue;
                }

                CellExpandAttr attr = ce.getCellExpandAttr();
                if (attr == null) {
                    /*
                     * attr必须要有
                     * 否则左右相邻单元格的父格识别不出来
                     */
                    attr = new CellExpandAttr();
                    // Direction 2 matches neither the value 1 tested in the row scan nor 0 in the
                    // column scan, so a cell given this default attribute never claims columns or
                    // rows for later cells, yet now carries an attribute the later steps can read
                    // and write.
                    attr.setDirection((byte) 2);
                    ce.setCellExpandAttr(attr);
                }

                // The spanned columns are tried left to right and the first slot holding another
                // cell wins; for a cell at column 3 spanning 2, parents[3] is tried, then
                // parents[4], and if both are null the up parent is set to null.
                if (attr.isUpParentDefault()) {
                    CellElement parent = null;
                    int column = ce.getColumn();
                    for (int i = 0, e = ce.getColumnSpan(); i < e; i++) {
                        parent = parents[i + column];
                        if (parent != null && parent != ce) {
                            break;
                        }
                    }
                    // 没有父格时设为null
                    attr.setUpParentColumnRow(parent != null && parent != ce ? ColumnRow.valueOf(parent.getColumn(), parent.getRow()) :
                            null);
                }

                // A cell whose direction is 1 becomes the up-parent candidate for every column it
                // spans, replacing any earlier cell there.
                if (attr.getDirection() == 1) {
                    int column = ce.getColumn();
                    for (int i = 0, e = ce.getColumnSpan(); i < e; i++) {
                        parents[i + column] = ce;
                    }
                } else if (!attr.isUpParentDefault() && attr.getUpParentColumnRow() == null) {
                    // A cell that is not direction 1, does not use a default up parent and has no
                    // explicit one blocks the columns it spans, so cells below it get no default
                    // up parent from cells above it.
                    int column = ce.getColumn();
                    for (int i = 0, e = ce.getColumnSpan(); i < e; i++) {
                        parents[i + column] = null;
                    }
                }
            }
        }

        // Reused as a per-row array for left parents; this pass walks columns left to right and
        // mirrors the row scan, with direction 0 claiming rows and row spans in place of column
        // spans.
        parents = new CellElement[workSheet.getRowCount()];
        for (int ri = 0, count = workSheet.getColumnCount(); ri < count; ri++) {
            for (Iterator cells = workSheet.getColumn(ri); cells.hasNext(); ) {
                CellElement ce = (CellElement) cells.next();
                if (ce == null) {
                    continue;
                }

                CellExpandAttr attr = ce.getCellExpandAttr();
                if (attr == null) {
                    attr = new CellExpandAttr();
                    attr.setDirection((byte) 2);
                    ce.setCellExpandAttr(attr);
                }

                if (attr.isLeftParentDefault()) {
                    CellElement parent = null;
                    int row = ce.getRow();
                    for (int i = 0, e = ce.getRowSpan(); i < e; i++) {
                        parent = parents[i + row];
                        if (parent != null && parent != ce) {
                            break;
                        }
                    }
                    attr.setLeftParentColumnRow(parent != null && parent != ce ? ColumnRow.valueOf(parent.getColumn(), parent.getRow())
                            : null);
                }

                if (attr.getDirection() == 0) {
                    int row = ce.getRow();
                    for (int i = 0, e = ce.getRowSpan(); i < e; i++) {
                        parents[i + row] = ce;
                    }
                } else if (!attr.isLeftParentDefault() && attr.getLeftParentColumnRow() == null) {
                    int row = ce.getRow();
                    for (int i = 0, e = ce.getRowSpan(); i < e; i++) {
                        parents[i + row] = null;
                    }
                }
            }
        }


        /*
         * 左父格
         * 扩展单元格, 逻辑上两个CellElement叠放在一起
         * 一样的两列数据, 左父格类型的设置完全不同
         *
         * a1(C1)     b1(C2)
         * a2(=a1)    b2(C2)
         *
         * 在a1得到左父格为C1, a2的左父格应该重设为a1
         * 到b1判断为C2
         * 而到b2时, 下面已有一个C2依赖上面的C2
         * 程序走到这里时, return, 最终给b2重设为C2也是没有影响的
         */
        for (Iterator ceIt = workSheet.cellIterator(); ceIt.hasNext(); ) {
            // Third pass: each cell's resolved left and up parents are spread to cells lying
            // between the parent and this cell that still use a default parent and have none; a
            // reference to an empty position is ignored.
            CellElement ce = (CellElement) ceIt.next();
            if (ce == null) {
                continue;
            }

            CellExpandAttr attr = ce.getCellExpandAttr();
            ColumnRow lcr = attr.getLeftParentColumnRow();
            if (lcr != null) {
                CellElement lce = workSheet.getCellElement(lcr.getColumn(), lcr.getRow());
                if (lce != null) {
                    setAreaDefaultLeftParent(workSheet, lce, ce);
                }
            }

            ColumnRow ucr = attr.getUpParentColumnRow();
            if (ucr != null) {
                CellElement uce = workSheet.getCellElement(ucr.getColumn(), ucr.getRow());
                if (uce != null) {
                    setAreaDefaultUpParent(workSheet, uce, ce);
                }
            }
        }
    }

    /*
     * 设置模板级上下拉伸单元格的左(直线型)父格.
     *
     * @param report  模板
     * @param pce 父格CellElement
     * @param sce 子格CellElement
     */
    private static void setAreaDefaultLeftParent(WorkSheet report, CellElement pce, CellElement sce) {
        // Row bounds are inclusive: a parent at row 4 spanning 3 rows covers rows 4 to 6. The
        // reference passed on is the parent cell's own top-left position.
        int upRowIndex = pce.getRow();
        int bottomRowIndex = pce.getRow() + pce.getRowSpan() - 1;
        int leftColumnIndex = pce.getColumn();
        int sUpRowIndex = sce.getRow();
        int sBottomRowIndex = sce.getRow() + sce.getRowSpan() - 1;

        // Three row layouts are handled. Equal bottoms: parent rows 5 to 6 and child rows 2 to 6
        // give rows 2 to 4 the parent. Parent above: parent bottom 3 and child top 7 give rows 4
        // to 7. Child above: child bottom 1 and parent top 4 give rows 1 to 3. Any other overlap
        // changes nothing.
        if (bottomRowIndex == sBottomRowIndex) {
            /* 顶端的部分单元格的父格应被重设.
               pce-∣—————∣
               ∣       ∣
               sce-∣—————∣
            */
            if (upRowIndex <= sUpRowIndex) {
                // A parent starting at or above the child's top leaves no child rows above the
                // parent, so nothing is filled.
                return;
            }
            setDefaultLeftParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, sUpRowIndex, upRowIndex - 1);
        } else if (bottomRowIndex < sUpRowIndex ) {
            /*
            parent-∣—————∣
                   ∣       ∣
                   ∣       ∣
            son-   ∣—————∣
           */
            setDefaultLeftParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, bottomRowIndex + 1, sUpRowIndex);
        } else if (sBottomRowIndex < upRowIndex) {
            /*
                   ∣—————∣
            son    ∣       ∣
                   ∣       ∣
            parent-∣—————∣
           */
           setDefaultLeftParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, sBottomRowIndex, upRowIndex - 1);
        }

    }

    /*
     * 设置模板级上下拉伸单元格的上(直线型)父格.
     *
     * @param report  模板
     * @param pce 父格CellElement
     * @param sce 子格CellElement
     */
    private static void setAreaDefaultUpParent(WorkSheet report, CellElement pce, CellElement sce) {
        // Mirror of the left-parent case on columns with inclusive bounds; overlapping column
        // ranges with different right edges change nothing.
        int upRowIndex = pce.getRow();
        int leftColumnIndex = pce.getColumn();
        int rightColumnIndex = pce.getColumn() + pce.getColumnSpan() - 1;
        int sLeftColumnIndex = sce.getColumn();
        int sRightColumnIndex = sce.getColumn() + sce.getColumnSpan() - 1;

        if (rightColumnIndex == sRightColumnIndex) {
            /* 最前边的部分格的父格应被重设.
          pce- ∣—————∣
               ∣       ∣
          sce- ∣—————∣
          */
            if (leftColumnIndex <= sLeftColumnIndex) {
                return;
            }
            // Parent columns 4 to 5 and child columns 1 to 5 give columns 1 to 3 the parent.
            setDefaultUpParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, sLeftColumnIndex, leftColumnIndex - 1);
        } else if (rightColumnIndex < sLeftColumnIndex) {
            /*
           parent- ∣——∣ son- ∣ ∣
                   ∣  ∣ ∣   ∣
                   ∣  ∣ ∣   ∣
                   ∣——∣ ∣———∣
           */
            setDefaultUpParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, rightColumnIndex + 1, sLeftColumnIndex);
        } else if (sRightColumnIndex < leftColumnIndex) {
            /*
           son- ∣——∣ parent- ∣ ∣
                ∣  ∣  ∣   ∣
                ∣  ∣  ∣   ∣
                ∣——∣  ∣———∣
           */
            setDefaultUpParent(ColumnRow.valueOf(leftColumnIndex, upRowIndex), report, sRightColumnIndex, leftColumnIndex - 1);
        }
    }

    /*
     * 重新设置该模板张昂指定开始行号和结束行号间格子的默认父格.
     *
     * @param cr     指定CC
     * @param report 模板
     * @param up     开始行号
     * @param bottom 结束行号
     */
    private static void setDefaultLeftParent(ColumnRow cr, WorkSheet report, int up, int bottom) {
        // Every cell of the sheet is scanned and kept when its top row lies in up to bottom
        // inclusive, so a merged cell is judged only by its first row.
        for (Iterator ceIt = report.cellIterator(); ceIt.hasNext(); ) {
            CellElement tempce = (CellElement) ceIt.next();
            int rowIndex = tempce.getRow();
            if (rowIndex >= up && rowIndex <= bottom) {
                Object tempv = tempce.getValue();

                // Cells holding a data-set column value are skipped and keep whatever left parent
                // they have.
                if (tempv instanceof DSColumn ) {
                    continue;
                }

                CellExpandAttr tempcea = tempce.getCellExpandAttr();
                // Only a cell still using the default left parent and left without one by the
                // scans receives cr, and only when that cell is not already an ancestor of cr.
                if (tempcea.isLeftParentDefault() && tempcea.getLeftParentColumnRow() == null
                        && !willLeadToDeathCircle(report, cr, ColumnRow.valueOf(tempce.getColumn(), tempce.getRow()))) {
                    tempcea.setLeftParentColumnRow(cr);
                }
            }
        }
    }

    /*
     * 重新设置该模板张昂指定开始列号和结束列号间格子的默认父格.
     *
     * @param cr   指定CC
     * @param report 模板
     * @param left 开始列号
     * @param right 结束列号
     */
    private static void setDefaultUpParent(ColumnRow cr, WorkSheet report, int left, int right) {
        // Column counterpart of setDefaultLeftParent: a cell qualifies by its first column lying
        // in left to right inclusive, with the same data-set column skip and cycle check.
        for (Iterator ceIt = report.cellIterator(); ceIt.hasNext(); ) {
            CellElement tempce = (CellElement) ceIt.next();
            int columnIndex = tempce.getColumn();
            if (columnIndex >= left && columnIndex <= right) {
                Object tempv = tempce.getValue();
                if (tempv instanceof DSColumn) {
                    continue;
                }

                CellExpandAttr tempcea = tempce.getCellExpandAttr();
                if (tempcea.isUpParentDefault() && tempcea.getUpParentColumnRow() == null
                        && !willLeadToDeathCircle(report, cr, ColumnRow.valueOf(tempce.getColumn(), tempce.getRow()))) {
                    tempcea.setUpParentColumnRow(cr);
                }
            }
        }
    }

    /*
     * 判断是否会产生Death circle.
     *
     * @param  worksheet 模板
     * @param parent    父格
     * @param son    子格
     */
    private static boolean willLeadToDeathCircle(WorkSheet worksheet, ColumnRow parent, ColumnRow son) {
        // Walks up from parent through both its left and its up parent references, depth first,
        // and returns true as soon as son appears in the chain; if A's left parent is B and B's up
        // parent is son, making son a child of A is refused. The walk stops at a null reference or
        // an empty position.
        if (parent == null || son == null) {
            return false;
        }

        CellElement cellElement = worksheet.getCellElement(parent.getColumn(), parent.getRow());
        if (cellElement == null) {
            return false;
        }

        // 检查父格的父格
        if (cellElement.getCellExpandAttr() != null) {
            CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
            boolean returnVal = false;

            if (son.equals(cellExpandAttr.getLeftParentColumnRow())) {
                returnVal = true;
            } else {
                returnVal = willLeadToDeathCircle(worksheet, cellExpandAttr.getLeftParentColumnRow(), son);
            }

            if (!returnVal) {
                if (son.equals(cellExpandAttr.getUpParentColumnRow())) {
                    returnVal = true;
                } else {
                    returnVal = willLeadToDeathCircle(worksheet, cellExpandAttr.getUpParentColumnRow(), son);
                }
            }

            return returnVal;
        }

        return false;
    }

    /**
     * 获取数据区域最前边一个格子的ColumnRow.
     *
     * @param dataAreaCRs 数据区域ColumnRow二维数组
     * @return 第一个格子的ColumnRow
     */
    private static ColumnRow getFirstCRofDataArea(ColumnRow[][] dataAreaCRs) {
        // Minimum column and minimum row are taken independently, so the result need not be any
        // entry's own position: entries (3,1) and (1,4) as column,row give (1,1). Null entries are
        // skipped, and an empty or all-null array yields (0,0).
        int firstColumnIndex = Integer.MAX_VALUE;
        int firstRowIndex = Integer.MAX_VALUE;
        boolean allNull = true;
        for (int i = 0, rows = dataAreaCRs.length; i < rows; i++) {
            for (int j = 0, columns = dataAreaCRs[i].length; j < columns; j++) {
                ColumnRow tmpCR = dataAreaCRs[i][j];
                if (tmpCR != null) {
                    firstColumnIndex = Math.min(firstColumnIndex, tmpCR.getColumn());
                    firstRowIndex = Math.min(firstRowIndex, tmpCR.getRow());
                    allNull = false;
                }
            }
        }
        if (!allNull) {
            return ColumnRow.valueOf(firstColumnIndex, firstRowIndex);
        }
        return ColumnRow.valueOf(0,0);
    }


}
