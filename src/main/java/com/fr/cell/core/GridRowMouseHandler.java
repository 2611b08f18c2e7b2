/*
 * Handles mouse input on the row header of a report grid, where pressing near a row's bottom edge
 * starts a height drag and pressing inside a row starts a whole-row selection. mousePressed
 * classifies the press and stores dragType, dragRowIndex and startMultiSelectIndex, which
 * mouseDragged then reads to resize rows or extend the selection. mouseReleased clears that state,
 * copies a dragged height onto the other selected rows, and calls undoRecord. mouseMoved only
 * swaps cursors, and a reusable floating tooltip window shows the height or the selected row count
 * while the button is held. Each handler returns at once when the header is disabled or the report
 * is not editable.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridRow;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/*
 * Handler for display the height of one row when you resize it
 */
public class GridRowMouseHandler extends MouseInputAdapter {
    private GridRow gridRow;
    /**
     * Set by mousePressed and read by mouseDragged and mouseReleased; mouseReleased puts it back
     * to DRAG_NONE, so a drag with no classified press does nothing.
     */
    private int dragType = GridUtils.DRAG_NONE;

    /**
     * True only between a press inside a row body and the next release; mouseDragged ignores
     * selection drags while it is false.
     */
    private boolean isMultiRowsSelectDragPermited = false;
    /**
     * Anchor row of a header selection; the edit cell stays on this row while mouseDragged moves
     * endMultiSelectIndex.
     */
    private int startMultiSelectIndex = 0;
    /**
     * Row under the pointer during a selection drag; together with the anchor it gives the row
     * passed to the right-click popup menu.
     */
    private int endMultiSelectIndex = 0;

    /**
     * Set when the press lands on a row separator and cleared on release; mouseDragged returns
     * early from the height branch while it is false.
     */
    private boolean isDragPermited = false; //该值为true,如果为个在某次拖动之后鼠标不在拖动状态，那么后面的拖动将不起效
    /**
     * Row whose bottom edge is being dragged; reset to 0 on release, which is why the popup row
     * below takes the larger of this and the selection's lower bound.
     */
    private int dragRowIndex = 0;

    private JToolTip rowTip = null;
    /**
     * Created on the first showToolTip call and then only hidden and shown again, so rowTip and
     * tipWindow are either both null or both set.
     */
    private JWindow tipWindow = null;

    public GridRowMouseHandler(GridRow gridRow) {
        this.gridRow = gridRow;
    }

    public void setStartMultiSelectIndex(int index) {
        this.startMultiSelectIndex = index;
    }

    public void setEndMultiSelectIndex(int index) {
        this.endMultiSelectIndex = index;
    }

    public void mousePressed(MouseEvent evt) {
        //表格按钮释放或者正在滚动
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        //不能编辑
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }

        reportPane.getGrid().stopEditing();

        int evtX = evt.getX();
        int evtY = evt.getY();
        boolean isShiftDown = evt.isShiftDown();
        boolean isControlDown = evt.isControlDown();

        boolean isRightButton = SwingUtilities.isRightMouseButton(evt);

        //表头选择的时候可以选到表格模型最后一行之后的一行
        int lastRow = report.getRowCount() - 1;

        //转换鼠标的坐标为返回当前view中的某一点
        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);
        // The row just after the last model row can still be picked from the header; anything
        // further down is ignored unless rows are endless.
        if (!reportPane.isRowEndless() && selectedCellPoint.getRow() > lastRow + 1) {
            return;
        }
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

        int verticalScrollValue = reportPane.getGrid().getVerticalValue();
        int verticalScrollExtent = reportPane.getGrid().getVerticalExtent();
        // Counts scroll value plus extent plus frozen rows plus one, so a partly visible bottom
        // row is still hit-tested.
        int verticalEndValue = verticalScrollValue + verticalScrollExtent + reportPane.getFrozenRow() + 1;
        int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();

        double tmpHeight1 = 0;
        double tmpHeight2 = 0;
        double tmpIncreaseHeight = 0;

        // Walks rows in painted order: frozen rows first, then on reaching the frozen count it
        // jumps to the first scrolled row. tmpHeight1 is the row's top in header pixels and
        // tmpHeight2 its bottom. Example at scale 1 with heights 20 and 30, no frozen rows and
        // scroll 0: row 0 spans 0–20 and row 1 spans 20–50.
        for (int i = verticalBeginValue; i < verticalEndValue; i++) {
            if (i == reportPane.getFrozenRow()) {
                i = verticalScrollValue + reportPane.getFrozenRow();
            }
            tmpHeight1 = tmpHeight1 + tmpIncreaseHeight;
            tmpIncreaseHeight = rowHeightList.get(i) * reportPane.getScale();
            // A row of zero or negative scaled height is given a 1-pixel placeholder so it still
            // has a bottom edge to test.
            if(tmpIncreaseHeight <= 0){
                tmpHeight2 = tmpHeight1 + 1;
            }else{
                tmpHeight2 = tmpHeight1 + tmpIncreaseHeight;
            }

            // Separator tests run before the body test, so a press within 2 pixels of a bottom
            // edge resizes that row instead of selecting it. In the example above, y=21 falls in
            // 18–22 of row 0's edge, so row 0 is dragged.
            if (isOnZeroSeparatorLine(evtY, tmpHeight2, tmpIncreaseHeight) || isOnNormalSeparatorLine(evtY, tmpHeight2)) {
                dragType = GridUtils.DRAG_HEIGHT;
                isDragPermited = true;
                // The tooltip shows this row's height and the getRangeValue result for rows 0
                // through dragRowIndex inclusive.
                dragRowIndex = i;

                //弹出高度提示窗口
                showToolTip(evt, createToolTipString(rowHeightList.get(dragRowIndex), rowHeightList.getRangeValue(0, dragRowIndex + 1)));
                break;
            } else if (evtY > tmpHeight1 && evtY <= tmpHeight2) {
                dragType = GridUtils.DRAG_SELECT_ROWS;
                isMultiRowsSelectDragPermited = true;
                startMultiSelectIndex = i;
                showToolTip(evt, createToolTipString(1));
                break;
            }
        }
        // Only when every selected rectangle is at least lastColumn wide, meaning all of them are
        // whole rows, does the existing selection stay for the popup menu. Otherwise the clicked
        // row is selected first.
        if (isRightButton) {//单击右键后不可以多选列
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);

            //选中的单元格该列的
            boolean multi = true;       //是否是复合的,如果复合, 才显示多个表头
            int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
            for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                int tmp = gridSelection.getCellRectangle(i).width;
                if (tmp < lastColumn) {
                    multi = false;
                    break;
                }
            }
            // The menu row is max(dragRowIndex, min(start, end)), which is the top of the current
            // header selection unless the press hit a separator further down.
            if (multi) {//复合显示列多选
                //产生行的菜单显示RowPopupMenu
                JPopupMenu popupMenu = reportPane.createRowPopupMenu(evt, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridRow, evtX + 1, evtY + 1);
                }
            } else {
                // doSelectRow sets both selection indexes to this row, so the popup row below
                // becomes this row unless dragRowIndex is larger.
                doSelectRow(selectedCellPoint.getRow());
                //产生行的菜单
                JPopupMenu popupMenu = reportPane.createRowPopupMenu(evt, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridRow, evtX + 1, evtY + 1);
                }
            }
        } else if (dragType == GridUtils.DRAG_SELECT_ROWS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            // With Shift held, a rectangle is stretched from the edit cell's row to the clicked
            // row. Adding Control reshapes the last rectangle instead of the first, which keeps
            // the earlier Control-added rectangles.
            if (isShiftDown) {
                Rectangle shiftRectangle = null;
                if (isControlDown) {
                    shiftRectangle = gridSelection.getLastCellRectangle();
                } else {
                    shiftRectangle = gridSelection.getFirstCellRectangle();
                }

                doShiftSelectRow(reportPane, evtX, evtY, shiftRectangle);
            } else if (isControlDown) {
                doControlSelectRow(reportPane, evtX, evtY);
            } else {
                // A plain click uses getEventColumnRow here, not the adjusted lookup used by the
                // Shift and Control paths.
                selectedCellPoint = GridUtils.getEventColumnRow(reportPane, evtX, evtY);
                doSelectRow(selectedCellPoint.getRow());
            }
        }
        gridRow.getReportPane().repaint();
    }

    /**
     * Builds a full-width band from the edit rectangle's row to the clicked row, both ends
     * included, and writes it into shiftRectangle in place, so the selection's own rectangle
     * changes without a setGridSelection call.
     */
    private void doShiftSelectRow(ReportPane reportPane, double evtX, double evtY, Rectangle shiftRectangle) {
        //定义一些变量
        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);
        int selectedCellPointX = selectedCellPoint.getColumn();
        int selectedCellPointY = selectedCellPoint.getRow();

        GridSelection gridSelection = reportPane.getGridSelection();
        Rectangle editRectangle = gridSelection.getEditRectangle();
        int tempOldSelectedCellY = editRectangle.y;
        // One end is bumped by 1 so the height counts both rows. With the anchor at 3 and a click
        // on row 6, the band is rows 3–6 (height 4). A click on row 1 treats the anchor as 4,
        // giving rows 1–3. The height never drops below the edit rectangle's height.
        if (selectedCellPoint.getRow() >= editRectangle.y) {
            selectedCellPoint = ColumnRow.valueOf(selectedCellPoint.getColumn(), selectedCellPoint.getRow() + 1);
        } else {
            tempOldSelectedCellY = tempOldSelectedCellY + 1;
        }
        int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        Rectangle selectedBounds = new Rectangle(0,
                Math.min(tempOldSelectedCellY, selectedCellPoint.getRow()),
                lastColumn,
                Math.max(editRectangle.height,
                        Math.abs(tempOldSelectedCellY - selectedCellPoint.getRow())));
        shiftRectangle.setBounds(selectedBounds.x, selectedBounds.y, selectedBounds.width, selectedBounds.height);
        // Scrolls to the cell actually clicked, which was saved before the row was bumped.
        reportPane.ensureColumnRowVisible(selectedCellPointX, selectedCellPointY);
    }


    /**
     * Adds one more full-width row rectangle to the existing selection without clearing it; the
     * edit cell moves to column 0 of that row.
     */
    private void doControlSelectRow(ReportPane reportPane, double evtX, double evtY) {
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);

        int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);

        // When column 0 holds a cell, the edit bounds take that cell's column, row and row span;
        // otherwise a 1x1 edit cell sits at column 0 of the clicked row.
        CellElement cellElement = report.getCellElement(0, selectedCellPoint.getRow());
        if (cellElement == null) {
            gridSelection.setEditBounds(0, selectedCellPoint.getRow(), 1, 1);
            gridSelection.addCellRectangle(new Rectangle(0, selectedCellPoint.getRow(), lastColumn, 1));
        } else {
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow(), 1, cellElement.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(0, cellElement.getRow(), lastColumn, 1));
        }

        // The selection is stored back before dealCellSelection moves the edit cell off any merged
        // cell.
        reportPane.setGridSelection(gridSelection);
        dealCellSelection(reportPane);
        reportPane.ensureColumnRowVisible(selectedCellPoint.getColumn(), selectedCellPoint.getRow());
    }

    public void mouseReleased(MouseEvent evt) {
        //表格按钮释放或者正在滚动
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();
        //不能编辑
        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }

        reportPane.getGrid().stopEditing();

        // Clearing both flags here means drag events after this release are ignored until a new
        // press classifies them.
        isMultiRowsSelectDragPermited = false;
        isDragPermited = false;
        hideToolTip();

        // Applies a finished height drag to the whole selection when every rectangle is a full row
        // and the dragged row is among the selected rows. Example: with rows 2, 3 and 4 selected
        // and row 3 dragged to 40, all three rows become 40.
        if (dragType == GridUtils.DRAG_HEIGHT) {
            GridSelection gridSelection = reportPane.getGridSelection();
            int type = gridSelection.getType();
            if (type == 0) {
                boolean multi = true;       //是否是复合的,如果复合, 才显示多个表头
                int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    int tmp = gridSelection.getCellRectangle(i).width;
                    if (tmp < lastColumn) {
                        multi = false;
                        break;
                    }
                }
                if (multi) {
                    IntList rowIndexList = GridUtils.getGridSelectionRowIndex(gridSelection);
                    DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportPane.getReport());
                    int changedRowHeight = rowHeightList.get(dragRowIndex);
                    for (int i = 0; i < rowIndexList.size(); i++) {
                        if (rowIndexList.get(i) == dragRowIndex) {
                            for (int j = 0; j < rowIndexList.size(); j++) {
                                rowHeightList.set(rowIndexList.get(j), changedRowHeight);
                            }
                        }
                    }
                }
            }
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }
        // Resetting here makes the next mouseDragged a no-op until mousePressed sets a type again.
        dragType = GridUtils.DRAG_NONE;
        dragRowIndex = 0;

        //刷新表格,并且让刷新Repaint
        reportPane.fireReportDataChanged();
        // Reached on every release that passes the guards, whatever dragType was, so plain
        // selections also trigger a data-change event and an undoRecord call.
        reportPane.undoRecord();
    }

    //鼠标左键拖动改变高度后多行选择
    public void mouseDragged(MouseEvent evt) {
        //表格按钮释放或者正在滚动
        if (!gridRow.isEnabled()) {
            return;
        }
        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        //不能编辑
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }

        // Right-button drags and drags with no classified press are ignored.
        if (dragType != GridUtils.DRAG_NONE && !SwingUtilities.isRightMouseButton(evt)) {
            reportPane.getGrid().stopEditing();
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            int evtX = evt.getX();
            int evtY = evt.getY();

            // Clamping to 0 maps a drag above the header onto the top edge.
            if (evtY < 0) {
                evtY = 0;
            }
            // Height-drag branch; the other branch extends a row selection.
            if (dragType != GridUtils.DRAG_SELECT_ROWS) {
                if (!isDragPermited) {
                    return;
                }
                DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

                int verticalScrollValue = reportPane.getGrid().getVerticalValue();
                int verticalScrollExtent = reportPane.getGrid().getVerticalExtent();
                int verticalEndValue = verticalScrollValue + verticalScrollExtent + reportPane.getFrozenRow() + 1;
                int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();

                // Unlike mousePressed, this walk uses ints, so each scaled row height is truncated
                // before the edges are summed.
                int tmpHeight1 = 0;
                int tmpHeight2 = 0;
                int oldEndValueHeight = 0;
                int tmpIncreaseHeight = 0;

                // The same visible-row walk as in mousePressed. oldEndValueHeight records the top
                // of the dragged row once the walk reaches it, and the walk stops at the row
                // holding the pointer. If no visible row holds it, no height changes.
                for (int i = verticalBeginValue; i < verticalEndValue; i++) {
                    if (i == reportPane.getFrozenRow()) {
                        i = verticalScrollValue + reportPane.getFrozenRow();
                    }
                    tmpHeight1 = tmpHeight1 + tmpIncreaseHeight;
                    tmpIncreaseHeight = (int) (rowHeightList.get(i) * reportPane.getScale());
                    if(tmpIncreaseHeight <= 0){
                        tmpHeight2 = tmpHeight1 + 1;
                    }else{
                        tmpHeight2 = tmpHeight1 + tmpIncreaseHeight;
                    }

                    if (i == dragRowIndex) {
                        oldEndValueHeight = tmpHeight1;
                    }
                    if (evtY < tmpHeight1 || evtY >= tmpHeight2){
                        continue;
                    }
                    // When the pointer is at or below the dragged row, that row's height becomes
                    // (pointer − its top) / scale. Example: scale 1.5, top 60 and pointer 120 give
                    // 40. When the pointer is above it, in row i, row i ends at the pointer and
                    // every row strictly between i and the dragged row is set to 0.
                    if (i >= dragRowIndex) {
                        rowHeightList.set(dragRowIndex, (int) ((evtY - oldEndValueHeight) / reportPane.getScale()));
                    } else {
                        rowHeightList.set(i, (int) ((evtY - tmpHeight1) / reportPane.getScale()));
                        for(int h = dragRowIndex -1;h>i;h--){
                            rowHeightList.set(h, 0);
                        }
                    }

                    break;
                }

                // Updates the open tooltip in place with the new height and the getRangeValue
                // result.
                setToolTipText2(createToolTipString(rowHeightList.get(dragRowIndex), rowHeightList.getRangeValue(0, dragRowIndex + 1)));

            } else {
                if (!isMultiRowsSelectDragPermited) {
                    return;
                }
                //选择行时，选中整行的单元格
                int lastRow = report.getRowCount() - 1;
                ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(gridRow.getReportPane(), evtX, evtY);
                // Same bound as mousePressed: rows beyond the row after the last are not
                // selectable unless rows are endless.
                if (!reportPane.isRowEndless() && selectedCellPoint.getRow() > lastRow + 1) {
                    return;
                }
                // The band covers start through end inclusive in either direction, and the edit
                // cell stays on the anchor row. Example: start 5 and end 2 select rows 2–5, a row
                // span of 4.
                endMultiSelectIndex = selectedCellPoint.getRow();
                int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
                if (endMultiSelectIndex > startMultiSelectIndex) {
                    int rowSpan = endMultiSelectIndex - startMultiSelectIndex + 1;
                    gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                    //范围除去合并单元格
                    gridSelection.setOnlyCellBounds(0, startMultiSelectIndex, lastColumn, rowSpan);
                } else if (endMultiSelectIndex < startMultiSelectIndex) {
                    int rowSpan = startMultiSelectIndex - endMultiSelectIndex + 1;
                    gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                    //范围除去合并单元格
                    gridSelection.setOnlyCellBounds(0, endMultiSelectIndex, lastColumn, rowSpan);
                } else {
                    gridSelection.setEditBounds(0, startMultiSelectIndex, 1, 1);
                    //范围除去合并单元格
                    gridSelection.setOnlyCellBounds(0, startMultiSelectIndex, lastColumn, 1);
                }
                dealCellSelection(reportPane);
                // Shows the inclusive row count, for example 4R for rows 2–5.
                setToolTipText2(createToolTipString(Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1));
                reportPane.fireGridSelectionChanged();
            }
            gridRow.getReportPane().repaint();
        }
    }

    //改变鼠标的状态，判断鼠标是否为可移动
    public void mouseMoved(MouseEvent evt) {
        //表格按钮释放或者正在滚动
        if (!gridRow.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getReport();
        //不能编辑
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }

        // The row-select cursor is the default, replaced below by the split cursor in a
        // zero-height row's band or by the move cursor near a normal row edge.
        gridRow.setCursor(
                Toolkit.getDefaultToolkit().createCustomCursor(
                        BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vselect.gif"),
                        new Point(16, 16),
                        "ver_select"));

        double evtY = evt.getY();

        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

        int verticalScrollValue = reportPane.getGrid().getVerticalValue();
        int verticalScrollExtent = reportPane.getGrid().getVerticalExtent();
        int verticalEndValue = verticalScrollValue + verticalScrollExtent + reportPane.getFrozenRow() + 1;
        int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();

        double tmpHeight1 = 0;
        double tmpHeight2 = 0;
        double tmpIncreaseHeight = 0;

        for (int i = verticalBeginValue; i < verticalEndValue; i++) {
            if (i == reportPane.getFrozenRow()) {
                i = verticalScrollValue + reportPane.getFrozenRow();
            }
            tmpHeight1 = tmpHeight1 + tmpIncreaseHeight;
            tmpIncreaseHeight = rowHeightList.get(i) * reportPane.getScale();
            if(tmpIncreaseHeight <= 0){
                tmpHeight2 = tmpHeight1 + 1;
            }else{
                tmpHeight2 = tmpHeight1 + tmpIncreaseHeight;
            }
            // Tested in the same order as mousePressed, so a zero-height band wins over a
            // neighbouring edge.
            if (isOnZeroSeparatorLine(evtY, tmpHeight2, tmpIncreaseHeight)) {
                gridRow.setCursor(
                        Toolkit.getDefaultToolkit().createCustomCursor(
                                BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vsplit.gif"),
                                new Point(16, 16),
                                "ver_split"));
                break;
            } else if (isOnNormalSeparatorLine(evtY, tmpHeight2)) {
                gridRow.setCursor(
                        Toolkit.getDefaultToolkit().createCustomCursor(
                                BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vmove.gif"),
                                new Point(16, 16),
                                "ver_move"));
                break;
            }

        }
    }

    /**
     * Selects one full row with its edit cell at column 0, and collapses both selection indexes to
     * that row so later popups and drags anchor there.
     */
    private void doSelectRow(int row) {
        ReportPane reportPane = gridRow.getReportPane();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);
        endMultiSelectIndex = row;
        startMultiSelectIndex = row;

        int lastColumn = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        gridSelection.setEditBounds(0, row, 1, 1);
        //范围除去合并单元格
        gridSelection.setOnlyCellBounds(0, row, lastColumn, 1);
        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();
    }

    /**
     * Matches only rows whose scaled height is exactly 0, in the band 2 to 5 pixels below the
     * 1-pixel placeholder bottom. Example: a top of 100 gives a bottom of 101 and a band of
     * 103–106.
     */
    private boolean isOnZeroSeparatorLine(double evtY, double tmpHeight2, double tmpIncreaseHeight) {
        return tmpIncreaseHeight == 0 && evtY >= tmpHeight2 + 2 && evtY <= tmpHeight2 + 5;
    }

    /**
     * A 5-pixel band centred on the bottom edge, inclusive: a bottom of 20 accepts 18–22.
     */
    private boolean isOnNormalSeparatorLine(double evtY, double tmpHeight2) {
        return evtY >= tmpHeight2 - 2 && evtY <= tmpHeight2 + 2;
    }

    /**
     * Places the window 2 pixels to the right of the header, centred vertically on the pointer, in
     * screen coordinates.
     */
    private void showToolTip(MouseEvent evt, String text) {
        if (tipWindow == null) {
            tipWindow = new JWindow();
            rowTip = gridRow.createToolTip();
            tipWindow.getContentPane().add(rowTip, BorderLayout.CENTER);
        }
        rowTip.setTipText(text);
        Point convertPoint = new Point(0, evt.getY());
        SwingUtilities.convertPointToScreen(convertPoint, gridRow);
        Dimension size = rowTip.getPreferredSize();
        int locationX = convertPoint.x + gridRow.getSize().width + 2;
        int locationY = convertPoint.y - size.height / 2;

        tipWindow.setLocation(locationX, locationY);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * Only hides the window, so showToolTip reuses it.
     */
    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    /**
     * Does nothing before the first showToolTip. Repacking lets the window fit the new text while
     * keeping its position.
     */
    private void setToolTipText2(String text) {
        if (rowTip == null) {
            return;
        }
        rowTip.setTipText(text);
        rowTip.setSize(rowTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * Produces the localized "Height" label, the row value, a slash, the range value, then the
     * localized "px" label.
     */
    private String createToolTipString(double doubleValue, double doubleValue2) {
        return new StringBuffer().append(Inter.getLocText("Height")).append(": ").append(Utils.doubleToString(doubleValue)).append("/").append(Utils.doubleToString(doubleValue2)).append(Inter.getLocText("px")).toString();
    }

    /**
     * Produces the count followed by R, as in 3R.
     */
    private String createToolTipString(int rowSelectedCount) {
        return new StringBuffer().append(rowSelectedCount).append("R").toString();
    }

    //编辑单元格落在合并单元格上时, 向右移到非合并的单元格
    private void dealCellSelection(ReportPane reportPane) {
        GridSelection gridSelection = reportPane.getGridSelection();

        // Selection type 1 is left alone. Otherwise the edit cell's column steps right by each
        // merged cell's column span until it reaches an empty cell or a 1x1 cell. Example: a cell
        // at column 0 spanning 3 columns sends the check to column 3.
        int selectionType = gridSelection.getType();

        if (selectionType == 1) {
            return;
        }
        Report report = reportPane.getReport();

        Rectangle editRectangle = gridSelection.getEditRectangle();

        int minEditColumn = editRectangle.x;
        int minEditRow = editRectangle.y;
        int minEditColumnSpan = editRectangle.width;
        int minEditRowSpan = editRectangle.height;

        //改变编辑区域的起始列

        CellElement tmpCellElement = report.getCellElement(minEditColumn, minEditRow);
        while (tmpCellElement != null && (tmpCellElement.getRowSpan() != 1 || tmpCellElement.getColumnSpan() != 1)) {
            minEditColumn = minEditColumn + tmpCellElement.getColumnSpan();
            tmpCellElement = report.getCellElement(minEditColumn, minEditRow);

        }

        // Only the column changes; the edit row and both spans are kept.
        editRectangle.setBounds(minEditColumn, minEditRow, minEditColumnSpan, minEditRowSpan);
    }
}
