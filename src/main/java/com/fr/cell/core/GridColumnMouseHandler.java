/*
 * Handles mouse input on a report grid's column header: a press near a column's right edge starts
 * a width drag, a press inside a column starts a whole-column selection, and a right press opens a
 * column popup menu. mousePressed sets the shared drag state (dragType, the two permit flags,
 * dragColumnIndex, startMultiSelectIndex), mouseDragged reads it to resize a column or stretch the
 * selection, and mouseReleased clears it, copies a dragged width onto the selected columns, fires
 * a data change and records undo. mouseMoved only swaps the cursor using the same edge test. A
 * lazily built JWindow shows a width or column-count tooltip from press until release. Each
 * handler returns at once when the header is disabled or the report is not editable.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridColumn;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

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

/**
 * Grid 列头的鼠标事件处理
 */
public class GridColumnMouseHandler extends MouseInputAdapter {

    private GridColumn gridColumn;
    /**
     * Set by mousePressed to DRAG_WIDTH or DRAG_SELECT_COLUMNS and put back to DRAG_NONE on
     * release; mouseDragged ignores every event while it is DRAG_NONE.
     */
    private int dragType = GridUtils.DRAG_NONE;
    private boolean isMulitColumnsSelectDragPermited = false; // 纵向多列选择拖动是否允许标志
    private int startMultiSelectIndex = 0; // 纵向多列选择时起始列号
    private int endMultiSelectIndex = 0; //同上, 只是针对是鼠标拖动随时改变的
    private boolean isDragPermited = false; // 拖动是否允许标志
    /**
     * Also feeds the popup column index on a right press; it is reset to 0 on release, so outside
     * a width drag it does not raise that index.
     */
    private int dragColumnIndex = 0; // 拖动时,按下鼠标所在的列号.
    /**
     * Built together with tipWindow on the first showToolTip call; until then setToolTipText2 does
     * nothing.
     */
    private JToolTip columnTip = null;
    private JWindow tipWindow = null;

    /**
     * 构造函数
     *
     * @param gridColumn 列头
     */
    public GridColumnMouseHandler(GridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    /**
     * 设置选择起始列
     *
     * @param index
     */
    public void setStartMultiSelectIndex(int index) {
        this.startMultiSelectIndex = index;
    }

    /**
     * 设置选择结束列
     *
     * @param index
     */
    public void setEndMultiSelectIndex(int index) {
        this.endMultiSelectIndex = index;
    }

    /**
     * Called when the mouse has been pressed.
     *
     * @param evt
     */
    public void mousePressed(MouseEvent evt) {
        if (!gridColumn.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridColumn.getReportPane();
        Report report = reportPane.getReport();

        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }

        // Ends any cell edit in progress before the selection or column widths are changed.
        reportPane.getGrid().stopEditing();

        int evtX = evt.getX();
        int evtY = evt.getY();
        boolean isShiftDown = evt.isShiftDown();
        boolean isControlDown = evt.isControlDown();
        boolean isRightButton = SwingUtilities.isRightMouseButton(evt);
        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);

        /**
         * 没有设置无限行无限列, 并且选择列有效
         */
        if (!reportPane.isColumnEndless()) {
            // Without endless columns, a press on the column just after the last one is still
            // accepted but anything further right is ignored; with 5 columns, lastColumn is 4,
            // column 5 passes and column 6 returns.
            int lastColumn = report.getColumnCount() - 1;
            if (selectedCellPoint.getColumn() > lastColumn + 1) {
                return;
            }
        }

        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);

        /**
         * 先判断是否是选择宽度边界
         */
        int horizontalScrollValue = reportPane.getGrid().getHorizontalValue();
        int horizontalScrollExtent = reportPane.getGrid().getHorizontalExtent();
        // The extra 1 lets the scan reach one column past the visible extent, so a partly shown
        // last column can still be hit.
        int horizontalEndValue = horizontalScrollValue + horizontalScrollExtent + 1;
        int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();

        double tmpWidth1 = 0.0, tmpIncreaseWidth = 0.0;
        double tmpWidth2;
        // Walks the visible columns left to right, summing scaled widths into on-screen edges.
        // Frozen columns come first; when the index reaches the frozen count it jumps past the
        // scrolled-out columns. With 2 frozen columns and a scroll value of 10 the indices run 0,
        // 1, 12, 13 and so on; with none frozen it starts straight at 10.
        for (int columnIndex = horizontalBeginValue; columnIndex <= horizontalEndValue + reportPane.getFrozenColumn(); columnIndex++) {
            if (columnIndex == reportPane.getFrozenColumn()) {/*如果当前列数等于冻结列数 跳到滚动列 即正常从滚动位置开始*/
                columnIndex = reportPane.getFrozenColumn() + horizontalScrollValue;
            }
            // tmpWidth1 becomes the left edge of this column, that is, the sum of the widths
            // already walked.
            tmpWidth1 += tmpIncreaseWidth;
            tmpIncreaseWidth = columnWidthList.get(columnIndex) * reportPane.getScale();

            // A hidden column of width 0 is given a 1 pixel span so its right edge stays one pixel
            // past its left edge.
            if (tmpIncreaseWidth <= 0.0) {
                tmpWidth2 = tmpWidth1 + 1.0;
            } else {
                tmpWidth2 = tmpWidth1 + tmpIncreaseWidth;
            }

            // Edge tests run before the inside test, so a press within 2 pixels of a right edge,
            // or 2 to 5 pixels right of a hidden column's edge, resizes that column instead of
            // selecting it. The tooltip shows its width and the range value from column 0 through
            // it.
            if (isOnSeparatorLineIncludeZero(evtX, tmpWidth2, tmpIncreaseWidth)
                    || isOnNormalSeparatorLine(evtX, tmpWidth2)
            ) {
                this.dragType = GridUtils.DRAG_WIDTH;
                this.isDragPermited = true;
                this.dragColumnIndex = columnIndex;
                showToolTip(evt, createToolTipString(columnWidthList.get(dragColumnIndex),
                        columnWidthList.getRangeValue(0, dragColumnIndex + 1)));
                break;
            } else if (evtX > tmpWidth1 && evtX <= tmpWidth2) {
                this.dragType = GridUtils.DRAG_SELECT_COLUMNS;
                this.isMulitColumnsSelectDragPermited = true;
                this.startMultiSelectIndex = columnIndex;
                showToolTip(evt, createToolTipString(1));
                break;
            }
        }

        if (isRightButton) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);

            //在现有选择上右击,只有整列的选择区域都选择上才出右击菜单
            boolean multi = true;
            // The popup keeps the current selection only if every selection rectangle reaches
            // lastRow in height, that is, all are whole columns; an empty selection also counts.
            // Otherwise the pressed column alone is selected first.
            int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
            for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                int tmp = gridSelection.getCellRectangle(i).height;
                if (tmp < lastRow) {
                    multi = false;
                    break;
                }
            }
            if (multi) {
                // The menu gets max(dragColumnIndex, min(start, end)); with dragColumnIndex 0,
                // start 3 and end 5 that is column 3.
                JPopupMenu popupMenu = reportPane.createColumnPopupMenu(
                        evt, Math.max(dragColumnIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridColumn, evtX + 1, evtY + 1);
                }
            } else {
                // 不是多列选择的时候, 弹出菜单之前先设置成只选择当前点的列
                doSelectColumn(selectedCellPoint.getColumn());

                JPopupMenu popupMenu = reportPane.createColumnPopupMenu(
                        evt, Math.max(dragColumnIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, gridColumn, evtX + 1, evtY + 1);
                }
            }
        } else if (dragType == GridUtils.DRAG_SELECT_COLUMNS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            // With Ctrl as well the last selection rectangle is stretched, otherwise the first
            // one; doShiftSelectColumn changes that rectangle object directly.
            if (isShiftDown) {
                //支持shift键区域选择
                Rectangle shiftRectangle = null;
                if (isControlDown) {
                    shiftRectangle = gridSelection.getLastCellRectangle();
                } else {
                    shiftRectangle = gridSelection.getFirstCellRectangle();
                }

                doShiftSelectColumn(reportPane, evtX, evtY, shiftRectangle);
            } else if (isControlDown) {
                doControlSelectColumn(reportPane, evtX, evtY);
            } else {
                // A plain click takes the column from getEventColumnRow, not from the adjusted
                // lookup used above.
                selectedCellPoint = GridUtils.getEventColumnRow(reportPane, evtX, evtY);
                doSelectColumn(selectedCellPoint.getColumn());
            }
        }

        this.gridColumn.getReportPane().repaint();
    }

    /*
     * 支持shift键区域选择
     * */
    private void doShiftSelectColumn(ReportPane reportPane, double evtX, double evtY, Rectangle shiftRectangle) {
        //选中的格子的point
        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);
        // The edit cell's column is the anchor, and one side is made exclusive by adding 1. Anchor
        // 2, click 5: the click becomes 6, x is 2 and width max(1, 4) = 4, covering columns 2 to
        // 5. Anchor 2, click 0: the anchor becomes 3, x is 0 and width 3, covering 0 to 2.
        int selectedCellPointX = selectedCellPoint.getColumn();
        int selectedCellPointY = selectedCellPoint.getRow();

        GridSelection gridSelection = reportPane.getGridSelection();
        Rectangle editRectangle = gridSelection.getEditRectangle();

        // 之前的编辑单元格
        int tempOldSelectedCellX = editRectangle.x;

        if (selectedCellPoint.getColumn() >= editRectangle.x) {
            selectedCellPoint = ColumnRow.valueOf(selectedCellPoint.getColumn() + 1, selectedCellPoint.getRow());
        } else {
            tempOldSelectedCellX++;
        }

        //现在是列选择, 行直接设为最大.
        int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
        Rectangle selectedBounds = new Rectangle(Math.min(tempOldSelectedCellX, selectedCellPoint.getColumn()), 0,
                Math.max(editRectangle.width, Math.abs(tempOldSelectedCellX - selectedCellPoint.getColumn())),
                lastRow
        );

        // No setter on the selection follows, so the new range takes effect only through this
        // rectangle object.
        shiftRectangle.setBounds(selectedBounds.x, selectedBounds.y, selectedBounds.width, selectedBounds.height);

        // Scrolls to the clicked cell as read before the +1 change above.
        reportPane.ensureColumnRowVisible(selectedCellPointX, selectedCellPointY);
    }

    /**
     * Ctrl-click adds a whole-column rectangle for the clicked column to the existing rectangles
     * and moves the edit cell into that column.
     */
    private void doControlSelectColumn(ReportPane reportPane, double evtX, double evtY) {
        Report report = reportPane.getReport();

        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);

        //现在是列选择, 行直接设为最大
        int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();

        ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);

        // When a cell exists in row 0 of that column, the edit bounds take its column, row and row
        // span; otherwise they are a single cell at row 0.
        CellElement cellElement = report.getCellElement(selectedCellPoint.getColumn(), 0);

        if (cellElement == null) {
            gridSelection.setEditBounds(selectedCellPoint.getColumn(), 0, 1, 1);
            gridSelection.addCellRectangle(new Rectangle(selectedCellPoint.getColumn(), 0, 1, lastRow));

        } else {
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow(), 1, cellElement.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(cellElement.getColumn(), 0, 1, lastRow));
        }
        reportPane.setGridSelection(gridSelection);

        // Moves the new edit cell down past any merged cells.
        dealCellSelection(reportPane);

        reportPane.ensureColumnRowVisible(selectedCellPoint.getColumn(), selectedCellPoint.getRow());
    }

    /**
     * Called when the mouse button has been released.
     *
     * @param evt
     */
    public void mouseReleased(MouseEvent evt) {

        if (!gridColumn.isEnabled()) {
            return;
        }

        ReportPane reportPane = gridColumn.getReportPane();

        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }

        reportPane.getGrid().stopEditing();

        // Drag flags are cleared and the tooltip hidden before any width work, so later drag
        // events do nothing until the next press.
        isMulitColumnsSelectDragPermited = false;
        isDragPermited = false;
        hideToolTip();

        if (dragType == GridUtils.DRAG_WIDTH) {

            GridSelection gridSelection = reportPane.getGridSelection();
            int selectionType = gridSelection.getType();
            //列选择的时候, 如果拖动的那一列在选择区域内部, 就把拖动的宽度应用到选择区域的所有列上去
            //如果该列不在选择区域内, 就仅改变该列宽度
            if (selectionType == 0) {

                //在现有选择上拖动列宽,只有整列的选择区域都选择上才行
                boolean multi = true;
                int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    int tmp = gridSelection.getCellRectangle(i).height;
                    if (tmp < lastRow) {
                        multi = false;
                        break;
                    }
                }
                // When the dragged column is among the selected columns, each of them gets its new
                // width. Selected 2, 3 and 4 with column 3 dragged to 80 all become 80; dragging
                // column 6 leaves only column 6 changed, as set while dragging.
                if (multi) {
                    IntList columnIndexList = GridUtils.getGridSelectionColumnIndex(gridSelection);
                    DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(reportPane.getReport());
                    int changedColumnWidth = columnWidthList.get(dragColumnIndex);
                    for (int i = 0; i < columnIndexList.size(); i++) {
                        if (columnIndexList.get(i) == dragColumnIndex) {
                            for (int j = 0; j < columnIndexList.size(); j++) {
                                columnWidthList.set(columnIndexList.get(j), changedColumnWidth);
                            }
                        }
                    }
                }
            }
            //列宽改动后, 重新设置滚动条的值
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }

        // Resetting here makes the next press start with no drag type; the data-change event and
        // undo record run on every release, plain selection clicks included.
        dragType = GridUtils.DRAG_NONE;
        this.dragColumnIndex = 0;
        reportPane.fireReportDataChanged();

        reportPane.undoRecord();
    }

    /**
     * 鼠标拖动
     *
     * @param evt
     */
    public void mouseDragged(MouseEvent evt) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }

        ReportPane reportPane = this.gridColumn.getReportPane();
        Report report = reportPane.getReport();

        // A drag with no recognised press before it does nothing.
        if (!reportPane.getReport().getReportGUIAttr().isEditable() || dragType == GridUtils.DRAG_NONE) {
            return;
        }

        // Right-button drags are ignored, so a popup press cannot resize or select.
        if (SwingUtilities.isRightMouseButton(evt)) {
            return;
        }

        GridSelection gridSelection = reportPane.getGridSelection();
        reportPane.getGrid().stopEditing();
        int evtX = evt.getX();
        int evtY = evt.getY();

        // Clamps negative x to 0 so dragging left of the header uses its left edge.
        if (evtX < 0) {
            evtX = 0;
        }

        if (dragType == GridUtils.DRAG_SELECT_COLUMNS) {

            if (!this.isMulitColumnsSelectDragPermited) {
                return;
            }

            int lastColumn = report.getColumnCount() - 1;

            ColumnRow selectedCellPoint = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);

            if (!reportPane.isColumnEndless() && selectedCellPoint.getColumn() > lastColumn + 1) {
                return;
            }

            endMultiSelectIndex = selectedCellPoint.getColumn();

            //现在只考虑列选择
            Rectangle editRectangle = null, cellRectangle = null;

            int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();

            // The selected block runs from the lower to the higher of start and end, both
            // included, while the edit cell stays on the start column's row 0; start 3 and end 1
            // give x 1 and width 3.
            if (endMultiSelectIndex > startMultiSelectIndex) {
                //改变编辑单元的值
                int columnSpan = endMultiSelectIndex - startMultiSelectIndex + 1;
                editRectangle = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                //要画的区域
                cellRectangle = new Rectangle(startMultiSelectIndex, 0, columnSpan, lastRow);

            } else if (endMultiSelectIndex < startMultiSelectIndex) {
                //改变编辑单元的值
                int columnSpan = startMultiSelectIndex - endMultiSelectIndex + 1;
                editRectangle = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                //要画的区域
                cellRectangle = new Rectangle(endMultiSelectIndex, 0, columnSpan, lastRow);
            } else {
                //改变编辑单元的值
                editRectangle = new Rectangle(startMultiSelectIndex, 0, 1, 1);
                //要画的区域
                cellRectangle = new Rectangle(startMultiSelectIndex, 0, 1, lastRow);
            }

            gridSelection.setType(0);
            gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
            gridSelection.setOnlyCellBounds(cellRectangle.x, cellRectangle.y, cellRectangle.width, cellRectangle.height);

            dealCellSelection(reportPane);

            reportPane.fireGridSelectionChanged();
            // Shows the selected column count, for example "3C" for columns 1 to 3.
            setToolTipText2(createToolTipString(Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1));

        } else if (dragType == GridUtils.DRAG_WIDTH) {

            if (!this.isDragPermited) {
                return;
            }

            DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
            int horizontalScrollValue = reportPane.getGrid().getHorizontalValue();
            int horizontalScrollExtent = reportPane.getGrid().getHorizontalExtent();
            int horizontalEndValue = horizontalScrollValue + horizontalScrollExtent + 1;
            int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();

            // Repeats the press-time scan with whole-pixel widths; oldEndValueWidth records the
            // dragged column's left edge once the scan passes it.
            int oldEndValueWidth = 0, tmpWidth1 = 0, tmpIncreaseWidth = 0;
            int tmpWidth2;
            for (int columnIndex = horizontalBeginValue; columnIndex <= horizontalEndValue + reportPane.getFrozenColumn(); columnIndex++) {
                if (columnIndex == reportPane.getFrozenColumn()) {/*如果当前列数等于冻结列数 跳到滚动列 即正常从滚动位置开始*/
                    columnIndex = reportPane.getFrozenColumn() + horizontalScrollValue;
                }
                tmpWidth1 += tmpIncreaseWidth;
                tmpIncreaseWidth = (int) (columnWidthList.get(columnIndex) * reportPane.getScale());

                if (tmpIncreaseWidth <= 0) {
                    tmpWidth2 = tmpWidth1 + 1;
                } else {
                    tmpWidth2 = tmpWidth1 + tmpIncreaseWidth;
                }

                if (columnIndex == this.dragColumnIndex) {
                    oldEndValueWidth = tmpWidth1;
                }

                // Only the column under the pointer is handled, then the scan stops.
                if (evtX >= tmpWidth1 && evtX < tmpWidth2) {
                    // At or right of the dragged column, the new width is the pointer offset from
                    // the dragged column's left edge, divided by the scale. For example, left edge
                    // 100 and pointer 130 at scale 1 give 30.
                    if (columnIndex >= dragColumnIndex) {
                        columnWidthList.set(dragColumnIndex, (int) ((evtX - oldEndValueWidth) / reportPane.getScale()));
                    } else {
                        columnWidthList.set(columnIndex, (int) ((evtX - tmpWidth1) / reportPane.getScale()));
                        for (int h = dragColumnIndex - 1; h > columnIndex; h--) {
                            columnWidthList.set(h, 0);
                        }
                    }
                    break;
                }
            }

            // Updates the tooltip text without moving the window.
            setToolTipText2(createToolTipString(columnWidthList.get(dragColumnIndex),
                    columnWidthList.getRangeValue(0, dragColumnIndex + 1)));
        }

        this.gridColumn.getReportPane().repaint();

    }

    /**
     * Called when the mouse has been moved over the column header.
     *
     * @param evt
     */
    public void mouseMoved(MouseEvent evt) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }

        ReportPane reportPane = this.gridColumn.getReportPane();
        Report report = reportPane.getReport();

        if (!reportPane.getReport().getReportGUIAttr().isEditable()) {
            return;
        }

        // The selection cursor is set first on every move and is replaced only when the pointer is
        // on a column edge.
        this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hselect.gif"),
                new Point(16, 16), "hor_select"));
        int evtX = evt.getX();

        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
        int horizontalValue = reportPane.getGrid().getHorizontalValue();
        int horizontalExtent = reportPane.getGrid().getHorizontalExtent();
        // Frozen count and 1 are added here because this loop's bound is exclusive.
        int horizontalEndValue = horizontalValue + horizontalExtent + reportPane.getFrozenColumn() + 1;
        int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();

        double tmpWidth1 = 0.0, tmpIncreaseWidth = 0.0;
        double tmpWidth2;
        for (int i = horizontalBeginValue; i < horizontalEndValue; i++) {
            if (i == reportPane.getFrozenColumn()) {/*如果当前列数等于冻结列数 跳到滚动列 即正常从滚动位置开始*/
                i = horizontalValue + reportPane.getFrozenColumn();
            }
            tmpWidth1 += tmpIncreaseWidth;
            // The widths here are read as stored in the list.
            tmpIncreaseWidth = columnWidthList.get(i);

            if (tmpIncreaseWidth <= 0.0) {
                tmpWidth2 = tmpWidth1 + 1.0;
            } else {
                tmpWidth2 = tmpWidth1 + tmpIncreaseWidth;
            }

            // The hidden-column zone is tested first, so where it overlaps a normal edge the split
            // cursor wins.
            if (isOnSeparatorLineIncludeZero(evtX, tmpWidth2, tmpIncreaseWidth)) {
                this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                        BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hsplit.gif"),
                        new Point(16, 16), "ver_split"));
                break;
            } else if (isOnNormalSeparatorLine(evtX, tmpWidth2)) {
                this.gridColumn.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
                        BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hmove.gif"),
                        new Point(16, 16), "ver_move"));
                break;
            }
        }
    }

    /**
     * 是否非正常的分隔线
     *
     * @param evtX
     * @param tmpWidth2
     * @param tmpIncreaseWidth
     * @return 非正常的分隔线
     */
    private boolean isOnSeparatorLineIncludeZero(double evtX, double tmpWidth2, double tmpIncreaseWidth) {
        // True only for a zero-width column with x 2 to 5 pixels right of its 1 pixel edge; with
        // the edge at 100, x from 102 to 105 matches.
        return tmpIncreaseWidth == 0.0 && evtX >= tmpWidth2 + 2.0 && evtX <= tmpWidth2 + 5.0;
    }

    /**
     * 是否是正常的分隔线
     *
     * @param evtX
     * @param tmpWidth2
     * @return 是正常的分隔线则返回真
     */
    private boolean isOnNormalSeparatorLine(double evtX, double tmpWidth2) {
        // Matches within 2 pixels either side of the right edge; with the edge at 100, x from 98
        // to 102.
        return evtX >= tmpWidth2 - 2.0 && evtX <= tmpWidth2 + 2.0;
    }

    /**
     * 显示某个字符串的Tooltips
     *
     * @param evt
     * @param text
     */
    private void showToolTip(MouseEvent evt, String text) {
        // The window and tip are built once and reused for all later tooltips.
        if (tipWindow == null) {
            tipWindow = new JWindow();
            columnTip = gridColumn.createToolTip();
            tipWindow.getContentPane().add(columnTip, "Center");
        }
        columnTip.setTipText(text);

        Point convertPoint = new Point(evt.getX(), 0);
        SwingUtilities.convertPointToScreen(convertPoint, gridColumn);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = columnTip.getPreferredSize();
        // Centers the tip on the pointer's screen x and keeps it on screen horizontally; pointer
        // 50 and tip width 120 give 50 - 60 = -10, clamped to 0.
        int locationX = Math.max(0, Math.min(convertPoint.x - size.width / 2, screenSize.width - size.width));
        // Places the tip 2 pixels above the header's top edge.
        int locationY = convertPoint.y - size.height - 2;

        tipWindow.setLocation(locationX, locationY);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * 隐藏Tooltip
     *
     */
    private void hideToolTip() {
        if (tipWindow != null) {
            // Only hides the window, which is kept for the next press.
            tipWindow.setVisible(false);
        }
    }

    /**
     * 设置显示Tooltip的文本内容
     *
     * @param text
     */
    private void setToolTipText2(String text) {
        if (columnTip == null) {
            return;
        }

        // The tip is resized and the window packed so the window fits the new text.
        columnTip.setTipText(text);
        columnTip.setSize(columnTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }

    /**
     * 创建Tooltips字符串
     *
     * @param doubleValue
     * @param totalDoubleValue
     * @return double拼合成字符串
     */
    private String createToolTipString(double doubleValue, double totalDoubleValue) {
        // Builds text like "Width: 80/240px" using the localized labels for "Width" and "px".
        return new StringBuffer().
                append(Inter.getLocText("Width")).
                append(": ").
                append(Utils.doubleToString(doubleValue)).
                append("/").
                append(Utils.doubleToString(totalDoubleValue)).
                append(Inter.getLocText("px")).
                toString();
    }

    private String createToolTipString(int selectedColumnCount) {
        // The count followed by "C", such as "2C" for two columns.
        return new StringBuffer().append(selectedColumnCount).append("C").toString();
    }

    /**
     * 选择列
     *
     * @param column
     */
    private void doSelectColumn(int column) {
        // Sets start and end to the column so later drags and Shift-clicks start from here, makes
        // the selection one full-height column with the edit cell at row 0, then adjusts the edit
        // cell.
        ReportPane reportPane = gridColumn.getReportPane();

        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);

        //如果不是多列选择的话, 就把起始编辑单元格设置成一样的，以后的多列选择基于此

        endMultiSelectIndex = column;
        startMultiSelectIndex = column;

        //现在是列选择, 行直接设为最大.
        int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();

        gridSelection.setEditBounds(column, 0, 1, 1);
        gridSelection.setOnlyCellBounds(column, 0, 1, lastRow);

        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();
    }

    /**
     * Selection type 1 is left as is; otherwise the edit cell is moved down its column past merged
     * cells.
     */
    private void dealCellSelection(ReportPane reportPane) {
        GridSelection gridSelection = reportPane.getGridSelection();
        int selectionType = gridSelection.getType();

        if (selectionType == 1) {
            return;
        }

        Report report = reportPane.getReport();
        Rectangle editRectangle = gridSelection.getEditRectangle();

        //adjust editCellElement.

        int minEditColumn = editRectangle.x;
        int minEditRow = editRectangle.y;
        int minEditColumnSpan = editRectangle.width, minEditRowSpan = editRectangle.height;
        //得到编辑cellelement, 跳过合并单元格向下查找
        CellElement tmpCellElement = report.getCellElement(minEditColumn, minEditRow);
        // Steps down by each merged cell's row span until a 1 by 1 cell or an empty spot is found;
        // a merged cell at row 0 spanning 3 rows moves the edit row to 3.
        while (tmpCellElement != null) {
            if (tmpCellElement.getRowSpan() == 1 && tmpCellElement.getColumnSpan() == 1) {
                break;
            } else {
                minEditRow += tmpCellElement.getRowSpan();
                tmpCellElement = report.getCellElement(minEditColumn, minEditRow);

            }
        }
        // Only the row changes; the column and spans stay, and the rectangle from getEditRectangle
        // is changed directly.
        editRectangle.setBounds(minEditColumn, minEditRow, minEditColumnSpan, minEditRowSpan);
    }
}
