package com.fr.cell.clipboard;

import com.fr.report.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 复制到剪贴板的一块单元格. 单元格的行列号是相对于复制区域左上角的偏移.
 */
public class CellElementsClip implements Serializable {

    private int columnSpan;
    private int rowSpan;
    private List cellElementList = new ArrayList();

    /**
     * @param columnSpan 复制区域的列数
     * @param rowSpan    复制区域的行数
     */
    public CellElementsClip(int columnSpan, int rowSpan) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void addCellElement(CellElement cellElement) {
        cellElementList.add(cellElement);
    }

    public int getCellElementCount() {
        return cellElementList.size();
    }

    public CellElement getCellElement(int index) {
        return (CellElement) cellElementList.get(index);
    }

    /**
     * 按行, 再按列排序, 即从左到右、从上到下的阅读顺序.
     */
    public void sortElementList() {
        Collections.sort(cellElementList, new Comparator() {
            public int compare(Object o1, Object o2) {
                CellElement c1 = (CellElement) o1;
                CellElement c2 = (CellElement) o2;
                if (c1.getRow() != c2.getRow()) {
                    return c1.getRow() < c2.getRow() ? -1 : 1;
                }
                if (c1.getColumn() != c2.getColumn()) {
                    return c1.getColumn() < c2.getColumn() ? -1 : 1;
                }
                return 0;
            }
        });
    }
}
