/*
 * Handles a mouse press on the corner cell of the headers, and does nothing while the corner is
 * disabled. It ends any cell editing and then rewrites the pane's GridSelection: the edit bounds
 * go around the element at A1, and the cell bounds run up to the adjusted last column and row.
 * Only after that does it notify the pane and take focus.
 */
package com.fr.cell.core;

import com.fr.base.ColumnRow;
import com.fr.cell.GridCorner;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * 行列标题交汇处的鼠标事件处理: 单击选中整个报表.
 */
public class GridCornerMouseHandler extends MouseInputAdapter {

    private GridCorner gridCorner;

    public GridCornerMouseHandler(GridCorner gridCorner) {
        this.gridCorner = gridCorner;
    }

    public void mousePressed(MouseEvent evt) {
        if (!gridCorner.isEnabled()) {
            return;
        }
        ReportPane reportPane = gridCorner.getReportPane();

        // Editing ends before the selection is replaced, so no editor stays open on the old edit
        // cell.
        reportPane.getGrid().stopEditing();

        // Everything up to the report's last column and row is selected, with the edit cell at A1
        // (or the merged cell covering it).
        ColumnRow lastColumnRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane);
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);
        CellElement cellElement = reportPane.getReport().getCellElement(0, 0);
        // With no element at A1, the edit area is the single cell. Otherwise the element's own
        // position and spans are used, so a merge 2 columns wide and 3 rows high gives
        // setEditBounds(0, 0, 2, 3).
        if (cellElement == null) {
            gridSelection.setEditBounds(0, 0, 1, 1);
        } else {
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumnSpan(), cellElement.getRowSpan());
        }
        gridSelection.setOnlyCellBounds(0, 0, lastColumnRow.getColumn(), lastColumnRow.getRow());

        // Fired only after both bounds are set, so listeners see the finished selection.
        reportPane.fireGridSelectionChanged();
        reportPane.requestFocus();
    }
}
