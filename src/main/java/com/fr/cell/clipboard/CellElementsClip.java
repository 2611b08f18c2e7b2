/*
 * Holds a copied block of cells for the clipboard. The column and row span of the copied area are
 * fixed when the clip is built. Cell elements are appended in whatever order they are added and
 * read back by index, and sortElementList can reorder them into row-first order before they are
 * read.
 */
package com.fr.cell.clipboard;

import com.fr.report.CellElement;
import com.fr.report.core.util.CellElementComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 复制到剪贴板的一块单元格. 单元格的行列号是相对于复制区域左上角的偏移.
 */
public class CellElementsClip implements Serializable {

    private int columnSpan;
    private int rowSpan;
    /**
     * Keeps insertion order until sortElementList is called. Adding only appends, so an index
     * stays valid until the next sort.
     */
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
        Collections.sort(cellElementList, CellElementComparator.getRowFirstComparator());
    }
}
