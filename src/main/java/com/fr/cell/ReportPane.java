/*
 * Lays out a spreadsheet editor as a Swing container: a grid, row and column headers, a corner
 * piece and two scroll bars, arranged by name through RGridLayout. It holds the report being
 * edited, the shared selection and the view settings, and it runs clipboard, format-brush,
 * merge/unmerge and clear operations directly on the report. The keyboard actions bound in
 * initInputActionMap call an editing method. Only when that method returns true do they call
 * fireReportDataChanged, which may recalculate and then notifies listeners, and after that
 * undoRecord, which stores a snapshot in the undo manager. Throughout, selection type 0 means cell
 * rectangles are selected and type 1 means floating elements are selected.
 */
package com.fr.cell;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.cell.core.DynamicScrollBar;
import com.fr.cell.core.GUIConstants;
import com.fr.cell.core.GridUtils;
import com.fr.cell.core.RGridLayout;
import com.fr.cell.event.GridSelectionChangeEvent;
import com.fr.cell.event.GridSelectionChangeListener;
import com.fr.cell.event.ReportDataChangeEvent;
import com.fr.cell.event.ReportDataChangeListener;
import com.fr.cell.undo.ReportState;
import com.fr.cell.undo.ReportStateEdit;
import com.fr.cell.undo.ReportUndoManager;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.util.Utils;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

/**
 * 作为电子表格的父组件,包含Grid
 *
 */
public class ReportPane extends JComponent {

    /**
     * Report that every editing method works on; it stays null until setReport is called, and cut,
     * copy, paste and the clear and merge methods dereference it, so a report has to be set before
     * any of them run.
     */
    private Report _curReport = null;        //当前表格
    /**
     * Selection shared by all operations: setGridSelection replaces it as a whole, while paste,
     * brushFormat, mergeCell, unMergeCell and innerClear change its rectangles, float names and
     * edit bounds in place.
     */
    private GridSelection gridSelelction = new GridSelection();
    /**
     * Codes passed to innerClear; they choose which branch of its switch runs on the collected
     * cells.
     */
    private static final int Clear_All = 0; //清除所有
    private static final int Clear_Formats = 1; //清除格式
    private static final int Clear_Contents = 2; //清除内容

    /**
     * Created on first use by getUndoManager with a limit of five edits.
     */
    private UndoManager undoMananger;

    /**
     * Snapshot taken by the last undoRecord, or set through setCurrentReportState; the next
     * undoRecord uses it as the before state of its edit, so it stays null until one of those two
     * runs.
     */
    private ReportState currentReportState;

    /**
     * 是否支持undo
     */
    private boolean supportUndo = true;

    /**
     * 是否采用增量式undo
     */
    private boolean undoCacheable = false;

    /**
     * 如果真，支持模板的默认父子格计算式。如果当前单元格没有计算式，会将计算式定位到它的左端或上端
     */
    private boolean supportDefaultParentCalculate = true;

    /**
     * Child components that initComponents creates when null, links back to this pane and adds
     * under the names that RGridLayout reads.
     */
    protected Grid grid;
    protected GridRow gridRow;
    protected GridColumn gridColumn;
    protected GridCorner gridCorner;

    /**
     * Created in initComponents as DynamicScrollBar instances; the setters below only replace
     * these fields and leave the bar already added to the layout in place.
     */
    protected JScrollBar verScrollBar;
    protected JScrollBar horScrollBar;

    /**
     * Two separate lists so that each fire method walks only the listeners of its own type.
     */
    private EventListenerList reportDataChangeListenerList = new EventListenerList();
    private EventListenerList gridSelectionChangeListenerList = new EventListenerList();

    /**
     * Event objects created the first time a listener is notified and reused for every later
     * notification; transient, so they are left out of serialization.
     */
    private transient GridSelectionChangeEvent gridSelectionChangeEvent = null;
    private transient ReportDataChangeEvent reportDataChangeEvent = null;

    /**
     * Count of leading rows and columns kept fixed on screen; ensureColumnRowVisible subtracts
     * them when it converts a row or column into a scroll-bar value.
     */
    private int frozenRow = 0; //冻住行
    private int frozenColumn = 0; //冻住列

    /**
     * Turned on through setFormatBrush; a successful brushFormat turns it off again, so the brush
     * applies once.
     */
    private boolean isFormatBrush;//是否格式刷

    /**
     * Zoom factor where 1.0 means unscaled; setScale stores it without checking its range.
     */
    private double scale = 1.0;
    private boolean columnHeaderVisible = true;
    private boolean rowHeaderVisible = true;
    private boolean verticalScrollBarVisible = true;
    private boolean horizontalScrollBarVisible = true;
    private boolean showHiddenCellElement = true;

    /**
     * When false, ensureColumnRowVisible limits the visible end to the report's row or column
     * count instead of the grid extent alone.
     */
    private boolean rowEndless = true;
    private boolean columnEndless = true;
    //==========================================================================

    Rectangle2D.Double tmpRectangle2D = new Rectangle2D.Double(0, 0, 0, 0),
            tmpRectangle2D_2 = new Rectangle2D.Double(0, 0, 0, 0),
            tmpRectangle2D_3 = new Rectangle2D.Double(0, 0, 0, 0);

    /**
     * Eight preallocated rectangles, each starting with x at GridUtils.InValidDouble and with zero
     * y, width and height.
     */
    Rectangle2D.Double tmpRectangle2Ds[] = new Rectangle2D.Double[]{
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),

    };

    /**
     * A second set of eight rectangles, initialised the same way as the array above.
     */
    Rectangle2D.Double tmpRectangle2D2s[] = new Rectangle2D.Double[]{
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
            new Rectangle2D.Double(GridUtils.InValidDouble, 0, 0, 0),
    };

    Line2D tmpLine2D = new Line2D.Double(0, 0, 0, 0);


    /**
     * 构造一电子表格
     */
    public ReportPane() {
        // Passes null, so initComponents creates a default Grid.
        this(null);
    }

    /**
     * 构造网格组件
     *
     * @param grid 网格组件
     */
    public ReportPane(Grid grid) {
        // The grid must be stored before initComponents runs, because initComponents creates a new
        // Grid only when this field is null.
        this.grid = grid;
        // Enabling the wheel mask delivers wheel events to processMouseWheelEvent even when no
        // wheel listener is registered.
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        initComponents();
        setFocusTraversalKeysEnabled(false); //We don't want to change focus on tab key
    }

    protected void initComponents() {
        // RGridLayout places each child by the string name it is added with below, so those names
        // have to match what the layout expects.
        setLayout(new RGridLayout());
        // Each null check keeps a component that was supplied beforehand, either the grid passed
        // to the constructor or headers set by a subclass.
        if (grid == null) {
            grid = new Grid();
        }
        if (gridColumn == null) {
            gridColumn = new GridColumn();
        }
        if (gridRow == null) {
            gridRow = new GridRow();
        }
        if (gridCorner == null) {
            gridCorner = new GridCorner();
        }
        // Every child receives a back reference to this pane before it is added.
        grid.setReportPane(this);
        gridColumn.setReportPane(this);
        gridRow.setReportPane(this);
        gridCorner.setReportPane(this);

        // The scroll bars are created anew every time this method runs, and both receive this
        // pane.
        verScrollBar = new DynamicScrollBar(JScrollBar.VERTICAL, this);
        horScrollBar = new DynamicScrollBar(JScrollBar.HORIZONTAL, this);

        add("GridCorner", gridCorner);
        add("GridColumn", gridColumn);
        add("GridRow", gridRow);
        add("Grid", grid);
        add("VerScrollBar", verScrollBar);
        add("HorScrollBar", horScrollBar);
        // The key bindings are installed after the children exist; they live in the
        // ancestor-of-focused-component map, so they fire while the grid holds focus.
        initInputActionMap();
        // A zero minimum size lets an enclosing layout shrink the pane as far as it needs.
        setMinimumSize(new Dimension(0, 0));
    }

    public Report getReport() {
        return _curReport;
    }

    /**
     * Replaces the report and resets what depends on it: grid children and the float element being
     * drawn are cleared, the selection moves to the cell at column 0, row 0, a "report" property
     * change is fired, and focus goes to the grid; the undo history and currentReportState are
     * left as they are.
     */
    public void setReport(Report report) {
        Report oldReport = _curReport;
        _curReport = report;

        if (grid != null) {
            grid.removeAll();
        }
        getGrid().setDrawingFloatElement(null);

        // Moves the selection to the top-left cell so it does not point outside the new report.
        GridUtils.doSelectCell(this, 0, 0);
        // Standard Swing property-change rules apply, so no event is sent when the old and new
        // reports are the same non-null object.
        firePropertyChange("report", oldReport, _curReport);
        validate();
        // Calls the override below, so focus lands on the grid rather than on this container.
        requestFocus();
    }

    public Grid getGrid() {
        return grid;
    }

    /**
     * 获取列首组件
     *
     * @return 列首组件
     */
    public GridColumn getGridColumn() {
        return gridColumn;
    }

    public GridRow getGridRow() {
        return gridRow;
    }

    public GridCorner getGridCorner() {
        return gridCorner;
    }

    public boolean getSupportUndo() {
        return supportUndo;
    }

    public JScrollBar getVerticalScrollBar() {
        return verScrollBar;
    }

    /**
     * Stores the given bar in this field only; the component added to the layout in initComponents
     * is not swapped.
     */
    public void setVerticalScrollBar(JScrollBar verScrollBar) {
        this.verScrollBar = verScrollBar;
    }

    public JScrollBar getHorizontalScrollBar() {
        return horScrollBar;
    }

    public void setHorizontalScrollBar(JScrollBar horScrollBar) {
        this.horScrollBar = horScrollBar;
    }

    /**
     * 获取格子选择
     */
    public GridSelection getGridSelection() {
        return gridSelelction;
    }

    /**
     * 设置格子选择
     *
     * @param gridSelection 格子选择
     */
    public void setGridSelection(GridSelection gridSelection) {
        if (gridSelection == null) {
            return;
        }
        if (!ComparatorUtils.equals(gridSelelction, gridSelection)) {
            GridSelection old = gridSelelction;
            gridSelelction = gridSelection;
        }

        gridSelelction = gridSelection;
    }

    /**
     * 是否支持Undo
     */
    public boolean isSupportUndo() {
        return supportUndo;
    }

    public void setSupportUndo(boolean supportUndo) {
        this.supportUndo = supportUndo;
    }

    /**
     * 如果当前单元格没有设置计算式，是否自动计算式定位到它的左端或上端
     */
    public boolean isSupportDefaultParentCalculate() {
        return supportDefaultParentCalculate;
    }

    /**
     * 如果当前单元格没有设置计算式，是否自动计算式定位到它的左端或上端
     *
     * @param supportDefaultCalculate 是否支持默认父格计算
     */
    public void setSupportDefaultParentCalculate(boolean supportDefaultCalculate) {
        supportDefaultParentCalculate = supportDefaultCalculate;
    }

    /**
     * 是否undo采取增量式
     */
    public boolean isUndoCacheable() {
        return undoCacheable;
    }

    /**
     * undo采取增量式
     */
    public void setUndoCacheable(boolean b) {
        undoCacheable = b;
    }

    /**
     * 设置undo当前状态
     *
     * @param s 表格状态
     */
    public void setCurrentReportState(ReportState s) {
        // undoRecord pairs this state with the next snapshot, so setting it to a snapshot of a
        // freshly loaded report makes the first undo return to that report.
        currentReportState = s;
    }

    /**
     * Gated on the report's GUI attribute rather than on isEditable. The clipboard is filled
     * before clearing, and the return value is innerClear's, so cut returns false when the
     * selection held no clearable cells, even though the copy has already happened.
     */
    public boolean cut() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        copy();
        return innerClear(Clear_All);
    }

    /**
     * Builds a transferable from the current selection with GridUtils and, when it holds cells,
     * also adds a text form with tabs between cells and newlines between rows, then puts it on the
     * grid's clipboard.
     */
    public void copy() {
        GridSelection gridSelection = getGridSelection();
        // 0: 单元格选择
        if (gridSelection.getType() == 0 && gridSelection.getCellRectangleCount() > 1) {
            JOptionPane.showMessageDialog(this, Inter.getLocText(""));
            return;
        }

        ElementsTransferable elementsTransferable = GridUtils.caculateElementsTransferable(this);
        //string数据
        Object firstObject = elementsTransferable.getFirstObject();
        // Only cell clips get a text form; a float clip goes to the clipboard without one.
        if (firstObject != null && (firstObject instanceof CellElementsClip)) {
            CellElementsClip cellElementsClip = (CellElementsClip) firstObject;
            // Sorting is needed because the loop below only ever moves forward in rows; unsorted
            // rows would drop newlines or put them in the wrong place.
            cellElementsClip.sortElementList();
            StringBuffer sbuf = new StringBuffer();
            int currentRow = -1;
            boolean lineStart = true;
            for (int i = 0, cellElementCount = cellElementsClip.getCellElementCount(); i < cellElementCount; i++) {
                CellElement cellElement = cellElementsClip.getCellElement(i);
                // The first cell sets the starting row, so the text never begins with a newline.
                if (currentRow == -1) {
                    currentRow = cellElement.getRow();
                }
                // Adds one newline for each row step, so empty rows are kept: cells on rows 2 and
                // 5 give three newlines between them (r runs 2, 3 and 4). Missing columns get no
                // extra tabs, so cells in columns 0 and 3 of one row come out as "a\tb".
                if (currentRow < cellElement.getRow()) {
                    for (int r = currentRow; r < cellElement.getRow(); r++) {
                        sbuf.append('\n');
                    }
                    currentRow = cellElement.getRow();
                    lineStart = true;
                }
                // A tab is added only between cells on the same line, never at the start of the
                // text or just after a newline; an empty cell still counts as a cell.
                if (!lineStart) {
                    sbuf.append('\t');
                }
                lineStart = false;
                // A null value is written as an empty field; any other value is appended through
                // its string form.
                sbuf.append(cellElement.getValue() == null ? "" : cellElement.getValue());
            }
            // The transferable now carries the tab/newline text next to the element clip, and
            // paste falls back to that text form when element data cannot be read.
            elementsTransferable.addObject(sbuf.toString());
        }
        // The transferable is also passed as clipboard owner.
        Clipboard clipboard = FRCoreContext.getClipboard(getGrid());
        clipboard.setContents(elementsTransferable, elementsTransferable);
    }

    /**
     * 格式刷,不需要paste,直接复制
     */
    public void formatBrush() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return;
        }
        copy();
    }

    /**
     * Pastes the clipboard into the selection, after checking editability through the grid. Floats
     * go to the edit cell, cell clips and text are anchored at the top-left of each selected
     * rectangle, and other objects become a single cell value. The selection is then rebuilt
     * around what was pasted.
     */
    public boolean paste() {
        if (!isEditable()) {
            return false;
        }
        Report report = getReport();

        Clipboard clipboard = FRCoreContext.getClipboard(getGrid());
        Transferable clipData = clipboard.getContents(this);
        if (clipData == null) {
            return false;
        }
        GridSelection gridSelection = getGridSelection();

        try {
            Object clipObject = null;

            // Element data is tried first; on any exception the plain-text flavor is read instead.
            // If that also throws, the outer catch logs the problem and paste returns false.
            try {
                clipObject = ElementsTransferable.getElementNotStringTransderData(clipData);
            } catch (Exception exp) {
                clipObject = clipData.getTransferData(DataFlavor.stringFlavor);
            }

            // Floats are pasted only while cells are selected; any other combination goes to the
            // branches below.
            if ((clipObject instanceof FloatElementsClip) && gridSelection.getType() == 0) {
                FloatElementsClip floatElementClip =
                        (FloatElementsClip) ((FloatElementsClip) clipObject).clone();
                Rectangle editRectangle = gridSelection.getEditRectangle();
                for (int ii = 0; ii < floatElementClip.getFloatElementCount(); ii++) {
                    FloatElement floatElement = floatElementClip.getFloatElement(ii);
                    if (editRectangle != null) {
                        //修改FloatElement的位置为鼠标点击处
                        floatElement.setColumn(editRectangle.x + floatElement.getColumn());
                        floatElement.setRow(editRectangle.y + floatElement.getRow());
                    }

                    /* 如果已经存在同样位置的悬浮元素，则向右向下位移5，直到没有重叠为止 */
                    while (isContainSameBoundFloatElement(getReport(), floatElement)) {
                        floatElement.setTopDistance(floatElement.getTopDistance() + 5);
                        floatElement.setLeftDistance(floatElement.getLeftDistance() + 5);
                    }
                    // Names are added to the current selection, so floats that were already
                    // selected stay selected, and switching to type 1 makes the pasted floats part
                    // of the selection.
                    gridSelection.addFloatName(floatElement.getName());
                    report.addFloatElement(floatElement);
                }
                // 1: 悬浮元素选择
                gridSelection.setType(1);
                return true;
            } else {
                // The edit rectangle is read before the selection is rebuilt; its corner decides
                // the final edit bounds below.
                Rectangle editRectangle = gridSelection.getEditRectangle();
                List newSelectionRectangleList = new ArrayList();
                if ((clipObject instanceof CellElementsClip) && gridSelection.getType() == 0) {
                    CellElementsClip elementsCopy = (CellElementsClip) clipObject;
                    // The clip is pasted once for each selected rectangle, anchored at the
                    // rectangle's top-left corner; the rectangle's own size is ignored.
                    for (int ii = 0, rectangleCount = gridSelection.getCellRectangleCount(); ii < rectangleCount; ii++) {
                        Rectangle rectangle = gridSelection.getCellRectangle(ii);
                        int column = rectangle.x;
                        int row = rectangle.y;

                        int copyColumnSpan = elementsCopy.getColumnSpan(); //当前被copy的CellElement中Span的最大列数
                        int copyRowSpan = elementsCopy.getRowSpan(); //当前被copy的CellElement中Span的最大行数

                        // The whole target block is checked before anything in this rectangle
                        // changes, so a refusal leaves this block untouched; blocks already pasted
                        // for earlier rectangles stay.
                        for (int c = column; c < column + copyColumnSpan; c++) {
                            for (int r = row; r < row + copyRowSpan; r++) {
                                CellElement cellElement = report.getCellElement(c, r);
                                if (!ReportUtils.isEditableCellElement(report, cellElement)) {
                                    JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".", Inter.getLocText("Error"), JOptionPane.ERROR_MESSAGE);
                                    return false;
                                }
                            }
                        }

                        // Cells overlapping the target block are removed first, so positions the
                        // clip leaves empty become empty in the report.
                        Iterator cells = report.intersect(column, row, copyColumnSpan, copyRowSpan);
                        while (cells.hasNext()) {
                            CellElement cellElement = (CellElement) cells.next();
                            report.removeCellElement(cellElement);
                        }

                        for (int i = 0, copyCellElementCount = elementsCopy.getCellElementCount(); i < copyCellElementCount; i++) {
                            // Each copied cell is cloned and placed at the anchor plus its offset:
                            // anchor (2, 3) and offset (1, 1) put it at column 3, row 4.
                            CellElement cellElement = (CellElement) elementsCopy.getCellElement(i).clone();
                            report.addCellElement(cellElement.deriveCellElement(column + cellElement.getColumn(), row + cellElement.getRow()), false);
                        }
                        Rectangle newRectangle = new Rectangle(column, row, copyColumnSpan, copyRowSpan);
                        newSelectionRectangleList.add(newRectangle);
                    }
                } else if (clipObject instanceof String) {
                    for (int ii = 0, rectangleCount = gridSelection.getCellRectangleCount(); ii < rectangleCount; ii++) {
                        Rectangle rectangle = gridSelection.getCellRectangle(ii);
                        int column = rectangle.x;
                        int row = rectangle.y;

                        // columnSpan starts at Integer.MIN_VALUE so that Math.max picks the widest
                        // line, and rowSpan is the line count; "1\t2\n3" gives rowSpan 2 and
                        // columnSpan 2.
                        int columnSpan = Integer.MIN_VALUE;
                        int rowSpan = 0;

                        // This first pass only checks that every target cell is editable, so
                        // nothing is written when any cell is refused.
                        String allTextArray[] = Utils.splitString((String) clipObject, '\n');
                        rowSpan = allTextArray.length;
                        for (int r = 0; r < allTextArray.length; r++) {
                            String lineTextArray[] = Utils.splitString(allTextArray[r], '\t');
                            columnSpan = Math.max(columnSpan, lineTextArray.length);
                            for (int c = 0; c < lineTextArray.length; c++) {
                                CellElement cellElement = report.getCellElement(column + c, row + r);
                                if (!ReportUtils.isEditableCellElement(report, cellElement)) {
                                    JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".", Inter.getLocText("Error"), JOptionPane.ERROR_MESSAGE);
                                    return false;
                                }

                            }
                        }

                        // Second pass writes values: text starting with "=" becomes a Formula,
                        // otherwise a Double is tried, then a Double with commas removed, then the
                        // raw text. "1,234" fails the first parse and becomes 1234.0, while "abc"
                        // stays a string.
                        allTextArray = Utils.splitString((String) clipObject, '\n');
                        for (int r = 0; r < allTextArray.length; r++) {
                            String lineTextArray[] = Utils.splitString(allTextArray[r], '\t');
                            for (int c = 0; c < lineTextArray.length; c++) {
                                String textValue = lineTextArray[c];
                                if (textValue.startsWith("=")) {
                                    report.setCellValue(column + c, row + r, new Formula(textValue));
                                } else {
                                    try {
                                        report.setCellValue(column + c, row + r, Double.valueOf(lineTextArray[c]));
                                    } catch (NumberFormatException numberFormatException) {
                                        String newStr = Utils.replaceAllString(lineTextArray[c], ",", "");
                                        try {
                                            report.setCellValue(column + c, row + r, Double.valueOf(newStr));
                                        } catch (NumberFormatException numberFormatException2) {
                                            report.setCellValue(column + c, row + r, lineTextArray[c]);
                                        }
                                    }
                                }
                            }
                        }
                        Rectangle newRectangle = new Rectangle(column, row, columnSpan, rowSpan);
                        newSelectionRectangleList.add(newRectangle);
                    }

                } else {
                    // Any other clip object, including a float clip while floats are selected,
                    // becomes the value of each rectangle's top-left cell, and a cell is created
                    // there if none exists.
                    for (int ii = 0, rectangleCount = gridSelection.getCellRectangleCount(); ii < rectangleCount; ii++) {
                        Rectangle rectangle = gridSelection.getCellRectangle(ii);
                        int column = rectangle.x;
                        int row = rectangle.y;

                        CellElement cellElement = report.getCellElement(column, row);
                        if (!ReportUtils.isEditableCellElement(report, cellElement)) {
                            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), Inter.getLocText("Utils-Can't_paste_to_uneditable_area") + ".", Inter.getLocText("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        if (cellElement == null) {
                            cellElement = new CellElement(column, row, clipObject);
                            report.addCellElement(cellElement, false);
                        } else {
                            cellElement.setValue(clipObject);
                        }

                        Rectangle newRectangle = new Rectangle(column, row, 1, 1);
                        gridSelection.addCellRectangle(newRectangle);
                    }
                }
                // The selection rectangles are rebuilt. clearCellRectangles always runs,
                // clearAllCellRectangles runs only when a block or text paste collected new
                // rectangles, and each collected rectangle is then added as a selected rectangle.
                gridSelection.clearCellRectangles(); //remove all Rectangle
                if (newSelectionRectangleList.size() > 0)
                    gridSelection.clearAllCellRectangles();
                for (int t = 0; t < newSelectionRectangleList.size(); t++) {
                    gridSelection.addCellRectangle((Rectangle) newSelectionRectangleList.get(t));
                }
                // The edit bounds move to the cell at the old edit corner and take its column and
                // row spans, so a merged cell there is covered whole; with no cell there the
                // bounds become 1 by 1.
                CellElement editCellElement = report.getCellElement(editRectangle.x, editRectangle.y);
                if (editCellElement != null) {
                    gridSelection.setEditBounds(editCellElement.getColumn(), editCellElement.getRow(), editCellElement.getColumnSpan(), editCellElement.getRowSpan());
                } else {
                    gridSelection.setEditBounds(editRectangle.x, editRectangle.y, 1, 1);
                }
                return true;
            }
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
        return false;
    }

    /**
     * Applies the styles and merges of a clipboard cell clip to the current cell selection without
     * copying values. Afterward the brush flag is cleared, the grid cursor is reset and the pane
     * repaints. Every other clip kind leaves the cells unchanged.
     */
    public boolean brushFormat() {
        if (!isEditable()) {
            return false;
        }
        Report report = getReport();

        Clipboard clipboard = FRCoreContext.getClipboard(getGrid());
        Transferable clipData = clipboard.getContents(this);
        if (clipData == null) {
            return false;
        }
        GridSelection gridSelection = getGridSelection();

        try {
            Object clipObject = null;

            try {
                clipObject = ElementsTransferable.getElementNotStringTransderData(clipData);
            } catch (Exception exp) {
                clipObject = clipData.getTransferData(DataFlavor.stringFlavor);
            }

            // A float clip during a cell selection skips all styling and also skips the
            // edit-bounds reset, going straight to clearing the brush.
            if ((clipObject instanceof FloatElementsClip) && gridSelection.getType() == 0) {

            } else {
                Rectangle editRectangle = gridSelection.getEditRectangle();
                List newSelectionRectangleList = new ArrayList();
                if ((clipObject instanceof CellElementsClip) && gridSelection.getType() == 0) {
                    CellElementsClip elementsCopy = (CellElementsClip) clipObject;//copy的结果
                    for (int ii = 0, rectangleCount = gridSelection.getCellRectangleCount(); ii < rectangleCount; ii++) {

                        Rectangle rectangle = gridSelection.getCellRectangle(ii);
                        int column = rectangle.x;
                        int row = rectangle.y;
                        int columnIndex = 0, rowIndex = 0;
                        // A single selected cell is treated as an anchor: the selection grows to
                        // the clip's size, and unMergeCell then splits merged cells in that area,
                        // with its return value ignored.
                        if ((int) rectangle.getWidth() == 1 && (int) rectangle.getHeight() == 1) {//只有一个格子
                            //先让格子选中范围扩大
                            getGridSelection().clearAllCellRectangles();
                            getGridSelection().addCellRectangle(new Rectangle(column, row, elementsCopy.getColumnSpan(), elementsCopy.getRowSpan()));
                            unMergeCell();
                            //先去掉格式
                            for (int i = 0; i < elementsCopy.getColumnSpan(); i++) {
                                for (int j = 0; j < elementsCopy.getRowSpan(); j++) {
                                    if (report.getCellElement(column + i, row + j) == null) {
                                        report.addCellElement(new CellElement(column + i, row + j), false);
                                    }
                                    report.getCellElement(column + i, row + j).setStyle(Style.DEFAULT_STYLE);
                                }
                            }
                            //设置格式
                            for (int i = 0; i < elementsCopy.getCellElementCount(); i++) {
                                columnIndex = column + elementsCopy.getCellElement(i).getColumn();
                                rowIndex = row + elementsCopy.getCellElement(i).getRow();
                                report.getCellElement(columnIndex, rowIndex).setStyle(elementsCopy.getCellElement(i).getStyle());
                                if (elementsCopy.getCellElement(i).getColumnSpan() > 1 || elementsCopy.getCellElement(i).getRowSpan() > 1) {
                                    report.merge(rowIndex, rowIndex + elementsCopy.getCellElement(i).getRowSpan() - 1, columnIndex, columnIndex + elementsCopy.getCellElement(i).getColumnSpan() - 1);
                                }
                            }

                        } else {//选择了矩阵型
                            //先去掉格式~!
                            unMergeCell();
                            for (int i = 0; i < (int) rectangle.getWidth(); i++) {
                                for (int j = 0; j < (int) rectangle.getHeight(); j++) {
                                    if (report.getCellElement(column + i, row + j) == null) {
                                        report.setCellValue(column + i, row + j, "");
                                    }
                                    report.getCellElement(column + i, row + j).setStyle(Style.DEFAULT_STYLE);
                                }
                            }

                            //重复设置格式
                            int m = 0, n = 0;
                            for (m = 0; (m + 1) * elementsCopy.getColumnSpan() <= (int) rectangle.getWidth(); m++) {
                                for (n = 0; (n + 1) * elementsCopy.getRowSpan() <= (int) rectangle.getHeight(); n++) {
                                    for (int i = 0; i < elementsCopy.getCellElementCount(); i++) {
                                        columnIndex = column + m * elementsCopy.getColumnSpan() + elementsCopy.getCellElement(i).getColumn();
                                        rowIndex = row + n * elementsCopy.getRowSpan() + elementsCopy.getCellElement(i).getRow();
                                        report.getCellElement(columnIndex, rowIndex).setStyle(elementsCopy.getCellElement(i).getStyle());
                                        if (elementsCopy.getCellElement(i).getColumnSpan() > 1 || elementsCopy.getCellElement(i).getRowSpan() > 1) {
                                            report.merge(rowIndex, rowIndex + elementsCopy.getCellElement(i).getRowSpan() - 1, columnIndex, columnIndex + elementsCopy.getCellElement(i).getColumnSpan() - 1);
                                        }
                                    }
                                }
                                // After the full tiles of column tile m, n equals the number of
                                // full tile rows, so this pass styles the cut-off tile row below
                                // them and skips any offset that falls outside the rectangle.
                                for (int i = 0; i < elementsCopy.getCellElementCount(); i++) {
                                    columnIndex = column + m * elementsCopy.getColumnSpan() + elementsCopy.getCellElement(i).getColumn();
                                    rowIndex = row + n * elementsCopy.getRowSpan() + elementsCopy.getCellElement(i).getRow();
                                    if (columnIndex >= column + (int) rectangle.getWidth() || rowIndex >= row + (int) rectangle.getHeight()) {
                                        continue;
                                    } else {
                                        report.getCellElement(columnIndex, rowIndex).setStyle(elementsCopy.getCellElement(i).getStyle());
                                        // Merges are cut to the space left in the rectangle. A
                                        // clip cell spanning 2 columns placed at column + 4 in a
                                        // rectangle 5 wide gets min(2, 1) = 1 and is not merged.
                                        if (Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) > 1 || Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) > 1) {
                                            report.merge(rowIndex, rowIndex + Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) - 1,
                                                    columnIndex, columnIndex + Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) - 1);
                                        }
                                    }
                                }
                            }//end for m
                            //换行的时候
                            for (n = 0; (n + 1) * elementsCopy.getRowSpan() <= (int) rectangle.getHeight(); n++) {
                                for (int i = 0; i < elementsCopy.getCellElementCount(); i++) {
                                    columnIndex = column + m * elementsCopy.getColumnSpan() + elementsCopy.getCellElement(i).getColumn();
                                    rowIndex = row + n * elementsCopy.getRowSpan() + elementsCopy.getCellElement(i).getRow();
                                    if (columnIndex >= column + (int) rectangle.getWidth() || rowIndex >= row + (int) rectangle.getHeight()) {
                                        continue;
                                    } else {
                                        report.getCellElement(columnIndex, rowIndex).setStyle(elementsCopy.getCellElement(i).getStyle());
                                        if (Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) > 1 || Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) > 1) {
                                            report.merge(rowIndex, rowIndex + Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) - 1,
                                                    columnIndex, columnIndex + Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) - 1);
                                        }
                                    }
                                }
                            }//end for n
                            //复制剩余的格式
                            for (int i = 0; i < elementsCopy.getCellElementCount(); i++) {
                                columnIndex = column + m * elementsCopy.getColumnSpan() + elementsCopy.getCellElement(i).getColumn();
                                rowIndex = row + n * elementsCopy.getRowSpan() + elementsCopy.getCellElement(i).getRow();
                                if (columnIndex >= column + (int) rectangle.getWidth() || rowIndex >= row + (int) rectangle.getHeight()) {
                                    continue;
                                } else {
                                    report.getCellElement(columnIndex, rowIndex).setStyle(elementsCopy.getCellElement(i).getStyle());
                                    if (Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) > 1 || Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) > 1) {
                                        report.merge(rowIndex, rowIndex + Math.min(elementsCopy.getCellElement(i).getRowSpan(), row + (int) rectangle.getHeight() - rowIndex) - 1,
                                                columnIndex, columnIndex + Math.min(elementsCopy.getCellElement(i).getColumnSpan(), column + (int) rectangle.getWidth() - columnIndex) - 1);
                                    }
                                }
                            }
                        }
                    }
                } else if (clipObject instanceof String) {


                } else {


                }
                // Edit bounds are reset from the cell at the old edit corner, taking its spans
                // when it exists.
                CellElement editCellElement = report.getCellElement(editRectangle.x, editRectangle.y);
                if (editCellElement != null) {
                    gridSelection.setEditBounds(editCellElement.getColumn(), editCellElement.getRow(), editCellElement.getColumnSpan(), editCellElement.getRowSpan());
                } else {
                    gridSelection.setEditBounds(editRectangle.x, editRectangle.y, 1, 1);
                }
            }
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            return false;
        }
        // The brush is used once: a successful apply turns it off.
        if (isFormatBrush()) {
            setFormatBrush(false);         //格式刷用过一次后就去掉
        }
        getGrid().setCursor(GUIConstants.CellDefaultCursor);

        repaint();
        return true;
    }

    //---------------------------------------------------------------------------

    /**
     * 将当前处于选择范围内的column或row移动到可见区域
     */
    public void ensureColumnRowVisible(int column, int row) {
        Grid grid = getGrid();
        // End values sit one past the last visible row or column, based on the grid's current
        // value and extent.
        int verticalEndValue = grid.getVerticalValue() + grid.getVerticalExtent() + 1;
        int horizontalEndValue = grid.getHorizontalValue() + grid.getHorizontalExtent() + 1;

        // 如果不是无限行或无限列，可见范围不超过报表的最后行、列
        if (!isRowEndless()) {
            int reportLastRow = getReport().getRowCount();
            verticalEndValue = Math.min(verticalEndValue, reportLastRow);
        }
        if (!isColumnEndless()) {
            int reportLastColumn = getReport().getColumnCount();
            horizontalEndValue = Math.min(horizontalEndValue, reportLastColumn);
        }

        // Columns left of the view scroll to the left edge; columns at or past the end scroll so
        // they become the last visible one. With frozen 0, value 0 and extent 10 the end is 11,
        // and column 12 sets the bar to 12 - 0 - 10 + 1 = 3.
        if (grid.getHorizontalValue() + frozenColumn > column && column >= frozenColumn) {
            getHorizontalScrollBar().setValue(column - frozenColumn);
        } else if (horizontalEndValue + frozenColumn <= column + 1) {
            getHorizontalScrollBar().setValue(column - frozenColumn - grid.getHorizontalExtent() + 1);
        }

        // The same rule applied to rows, using frozenRow and the vertical bar.
        if (grid.getVerticalValue() + frozenRow > row && row >= frozenRow) {
            getVerticalScrollBar().setValue(row - frozenRow);
        } else if (verticalEndValue <= row + 1) {
            getVerticalScrollBar().setValue(row - frozenRow - grid.getVerticalExtent() + 1);
        }
    }

    /**
     * 判断report中是否有与oFloatElement位置和大小相同的悬浮元素
     */
    private boolean isContainSameBoundFloatElement(Report report, FloatElement oFloatElement) {
        if (oFloatElement == null) {
            return false;
        }
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            if (tmpFloatElement.getColumn() == oFloatElement.getColumn() &&
                    tmpFloatElement.getRow() == oFloatElement.getRow() &&
                    tmpFloatElement.getTopDistance() == oFloatElement.getTopDistance() &&
                    tmpFloatElement.getLeftDistance() == oFloatElement.getLeftDistance() &&
                    ComparatorUtils.equals(tmpFloatElement.getSize(), oFloatElement.getSize())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除所有内容和样式
     */
    public boolean clearAll() {
        // The clear methods check the report's GUI attribute for editability and then pass their
        // code to innerClear, whose result they return.
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        return innerClear(Clear_All);
    }

    /**
     * 清除样式
     */
    public boolean clearFormats() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        return innerClear(Clear_Formats);
    }

    /**
     * 清除格子内容
     */
    public boolean clearContents() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        return innerClear(Clear_Contents);
    }


    /**
     * 是否可以合并
     */
    public boolean canMergeCell() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        GridSelection gridSelection = getGridSelection();
        int type = gridSelection.getType();
        if (type == 1) {
            return false;
        }

        Rectangle cellRectangle = gridSelelction.getFirstCellRectangle();
        if (cellRectangle.width > 1 || cellRectangle.height > 1) {
            return true;
        }
        return false;
    }

    /**
     * 合并格子
     * */
    public boolean mergeCell() {
        // Merges each selected rectangle in turn. A 1 by 1 rectangle, or a cancelled confirmation,
        // returns false at that point, and rectangles already merged before it stay merged.
        if (!canMergeCell()) {
            return false;
        }
        GridSelection gridSelection = getGridSelection();
        int selectionType = gridSelection.getType();
        if (selectionType == 1) {
            return false;
        }
        Rectangle editRectangle = gridSelection.getEditRectangle();
        for (int i = 0, cellRectangleCount = gridSelection.getCellRectangleCount(); i < cellRectangleCount; i++) {
            Rectangle cellRectangle = gridSelection.getCellRectangle(i);
            if (cellRectangle.width == 1 && cellRectangle.height == 1) {
                return false;
            }
            Report report = getReport();

            // The confirmation appears whenever at least one cell exists in the area; the repeated
            // hasNext test gives the same answer as the outer one.
            Iterator cells = report.intersect(cellRectangle.x, cellRectangle.y, cellRectangle.width, cellRectangle.height);
            if(cells.hasNext()) {
                if(cells.hasNext()) {
                    int returnValue = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this),
                            Inter.getLocText("Des-Merger_Cell"),
                            Inter.getLocText("Utils-Merge_Cell"),
                            JOptionPane.OK_CANCEL_OPTION);
                    if (returnValue != JOptionPane.OK_OPTION) {
                        return false;
                    }
                }
            }

            // Merge bounds are inclusive: a rectangle at x 1, y 2, width 3, height 2 merges rows 2
            // to 3 and columns 1 to 3.
            report.merge(cellRectangle.y, cellRectangle.y + cellRectangle.height - 1, cellRectangle.x, cellRectangle.x + cellRectangle.width - 1);

            //如果合并时编辑单元格在选择范围之内，编辑单元格应该变成当前合并后的单元格
            if(cellRectangle.contains(editRectangle)){
                editRectangle.setBounds(cellRectangle);
            }
        }
        return true;
    }

    /**
     * Replaces a list of cells with one cell covering their bounding box. The kept cell is the
     * first one, replaced by any cell that is above and left of it, on its row and further left,
     * or in its column and higher. Cells at (1, 1) span 1 by 1 and (2, 2) span 2 by 1 give
     * maxColumn 4 and maxRow 3, so (1, 1) becomes 3 by 2. An empty list changes nothing.
     */
    protected void mergeCellElementList(Report report, List cellElementList) {
        if (cellElementList.size() <= 0) {
            return;
        }
        int size = cellElementList.size();
        int maxColumn = 0, maxRow = 0;
        CellElement resultElement = (CellElement) cellElementList.get(0);

        for (int i = 0; i < size; i++) {
            CellElement cellElement = (CellElement) cellElementList.get(i);

            if (cellElement.getRow() + cellElement.getRowSpan() > maxRow) {
                maxRow = cellElement.getRow() + cellElement.getRowSpan();
            }

            if (cellElement.getColumn() + cellElement.getColumnSpan() > maxColumn) {
                maxColumn = cellElement.getColumn() + cellElement.getColumnSpan();
            }

            if ((cellElement.getRow() < resultElement.getRow() && cellElement.getColumn() < resultElement.getColumn()) ||
                    (cellElement.getRow() == resultElement.getRow() && cellElement.getColumn() < resultElement.getColumn()) ||
                    (cellElement.getRow() < resultElement.getRow() && cellElement.getColumn() == resultElement.getColumn())
                    ) {
                resultElement = cellElement;
            }
        }

        for (int i = 0; i < size; i++) {
            CellElement cellElement = (CellElement) cellElementList.get(i);
            // All listed cells are removed before the combined cell is added, so the kept cell's
            // value and style survive only through deriveCellElement.
            report.removeCellElement(cellElement);
        }
        report.addCellElement(resultElement.deriveCellElement(resultElement.getColumn(), resultElement.getRow(), maxColumn - resultElement.getColumn(), maxRow - resultElement.getRow()));
    }

    /**
     * 是否可以分开单元格
     */
    public boolean canUnMergeCell() {
        Report report = getReport();
        if (!report.getReportGUIAttr().isEditable()) {
            return false;
        }
        GridSelection gridSelection = getGridSelection();
        if (gridSelection.getType() == 1) {
            return false;
        }
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle tempRectangle = gridSelection.getCellRectangle(i);

            Iterator containedCellElementIterator = report.intersect(tempRectangle.x, tempRectangle.y, tempRectangle.width, tempRectangle.height);
            while (containedCellElementIterator.hasNext()) {
                CellElement cellElement = (CellElement) containedCellElementIterator.next();
                if ((cellElement.getColumnSpan() > 1) || (cellElement.getRowSpan() > 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拆分格子
     */
    public boolean unMergeCell() {
        if (!canUnMergeCell()) {
            return false;
        }
        Report report = getReport();
        GridSelection gridSelection = getGridSelection();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle tempRectangle = gridSelection.getCellRectangle(i);
            Iterator containedCellElementIterator = report.intersect(tempRectangle.x, tempRectangle.y, tempRectangle.width, tempRectangle.height);
            while (containedCellElementIterator.hasNext()) {
                CellElement cellElement = (CellElement) containedCellElementIterator.next();
                // The spans are read before the cell is replaced, because the loops below need the
                // area it used to cover.
                int columnSpan = cellElement.getColumnSpan();
                int rowSpan = cellElement.getRowSpan();

                getReport().removeCellElement(cellElement);
                getReport().addCellElement(cellElement.deriveCellElement(cellElement.getColumn(), cellElement.getRow(), 1, 1));

                for (int kc = cellElement.getColumn(); kc < cellElement.getColumn() + columnSpan; kc++) {
                    for (int kr = cellElement.getRow(); kr < cellElement.getRow() + rowSpan; kr++) {
                        if (kc == cellElement.getColumn() && kr == cellElement.getRow()) {
                            continue;
                        }
                        getReport().addCellElement(new CellElement(kc, kr), false);
                    }
                }
            }
        }

        // The edit rectangle shrinks to the single cell at its corner, matching the split cells.
        Rectangle editRectangle = gridSelection.getEditRectangle();
        editRectangle.setBounds(editRectangle.x, editRectangle.y, 1, 1);

        return true;
    }

    /**
     * 格子选择改变
     */
    public void fireGridSelectionChanged() {
        fireGridSelectionChangeListener();
        repaint(15L);
    }

    public void addGridSelectionChangeListener(GridSelectionChangeListener gridSelectionChangeListener) {
        gridSelectionChangeListenerList.add(GridSelectionChangeListener.class, gridSelectionChangeListener);
    }

    public void removeGridSelectionChangeListener(GridSelectionChangeListener gridSelectionChangeListener) {
        gridSelectionChangeListenerList.remove(GridSelectionChangeListener.class, gridSelectionChangeListener);
    }

    public void fireGridSelectionChangeListener() {
        Object[] listeners = gridSelectionChangeListenerList.getListenerList();
        // EventListenerList keeps class and listener in pairs, so the walk steps by two from the
        // last pair to the first; one lazily created event is shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GridSelectionChangeListener.class) {
                if (gridSelectionChangeEvent == null) {
                    gridSelectionChangeEvent = new GridSelectionChangeEvent(this);
                }
                ((GridSelectionChangeListener) listeners[i + 1]).gridSelectionChanged(gridSelectionChangeEvent);
            }
        }
    }

    /**
     * 报表数据改变
     */
    public void fireReportDataChanged() {
        Report report = getReport();
        if (report != null) {
            boolean needCalculate = false;
            //判断是否需要重算
            if (report instanceof WorkBook) {
                WorkBook workBook = (WorkBook) report;
                for (int i = 0; i < workBook.getReportCount(); i++) {
                    if (workBook.getReport(i).isAutoRecalculate()) {
                        needCalculate = true;
                        break;
                    }
                }
            } else {
                needCalculate = report.isAutoRecalculate();
            }
            //重算
            try {
                if (needCalculate) {
                    report.recalculate(Collections.EMPTY_MAP);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        if (isSupportDefaultParentCalculate()) {
            SheetUtils.calculateReportDefaultParent(report);
        }

        fireReportDataChangeListener();
        repaint(10L); //修改公式后需要刷新下...
    }

    public void addReportDataChangeListener(ReportDataChangeListener reportContentChangeListener) {
        reportDataChangeListenerList.add(ReportDataChangeListener.class, reportContentChangeListener);

    }

    public void removeReportDataChangeListener(ReportDataChangeListener reportContentChangeListener) {
        reportDataChangeListenerList.remove(ReportDataChangeListener.class, reportContentChangeListener);
    }

    /**
     * Walks the listener pairs from last to first, the same way as the selection notifier, sharing
     * one lazily created event.
     */
    public void fireReportDataChangeListener() {
        Object[] listeners = reportDataChangeListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ReportDataChangeListener.class) {
                if (reportDataChangeEvent == null) {
                    reportDataChangeEvent = new ReportDataChangeEvent(this);
                }
                ((ReportDataChangeListener) listeners[i + 1]).reportDataChanged(reportDataChangeEvent);
            }
        }
    }

    /**
     * Both maps are cleared first, so calling this again replaces the bindings instead of adding
     * to them. Each editing action fires a data change and records undo only when its method
     * returns true; copy does neither because it leaves the report unchanged.
     */
    protected void initInputActionMap() {
        InputMap inputMapAncestor = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();
        inputMapAncestor.clear();
        actionMap.clear();

        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut");
        actionMap.put("cut", new AbstractAction("Action.cut") {
            public void actionPerformed(ActionEvent evt) {
                if (cut()) { fireReportDataChanged(); undoRecord(); }
            }
        });

        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
        actionMap.put("copy", new AbstractAction("Action.copy") {
            public void actionPerformed(ActionEvent evt) {
                copy();
            }
        });

        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
        actionMap.put("paste", new AbstractAction("Action.paste") {
            public void actionPerformed(ActionEvent evt) {
                if (paste()) { fireReportDataChanged(); undoRecord(); }
            }
        });

        // Delete clears only values and keeps the cells and their styles, while Ctrl+Delete
        // removes the cells altogether.
        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_content");
        actionMap.put("delete_content", new AbstractAction("Action.delContents") {
            public void actionPerformed(ActionEvent evt) {
                if (clearContents()) { fireReportDataChanged(); undoRecord(); }
            }
        });

        inputMapAncestor.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), "delete_all");
        actionMap.put("delete_all", new AbstractAction("Action.delAll") {
            public void actionPerformed(ActionEvent evt) {
                if (clearAll()) { fireReportDataChanged(); undoRecord(); }
            }
        });
    }

    /**
     * 得到缩放比例
     * @return 缩放比例
     */
    public double getScale() {
        return this.scale;
    }

    /**
     * 设置缩放比例
     * @param scale 缩放比例
     */
    public void setScale(double scale) {
        // The values are boxed as Double for the property change, and the pane only repaints,
        // without revalidating its layout.
        double old = this.scale;
        this.scale = scale;
        this.firePropertyChange("scale", new Double(old), new Double(this.scale));
        this.repaint();
    }

    /**
     * 得到冻住列数
     * @return 冻住列数
     */
    public int getFrozenColumn() {
        return frozenColumn;
    }

    /**
     * 设置冻住的列，列0-n列冻住
     * @param frozenColumn 冻住的列
     */
    public void setFrozenColumn(int frozenColumn) {
        // Fires "frozenColumn" and repaints; the scroll position is not changed, so
        // ensureColumnRowVisible uses the new count on its next call.
        int old = this.frozenColumn;
        this.frozenColumn = frozenColumn;
        this.firePropertyChange("frozenColumn", old, this.frozenColumn);
        this.repaint();
    }

    /**
     * 得到冻住行数
     * @return 冻住行数
     */
    public int getFrozenRow() {
    	return frozenRow;
    }

    /**
     * 设置冻住的行
     * @param frozenRow 冻住的行
     */
    public void setFrozenRow(int frozenRow) {
        int old = this.frozenRow;
        this.frozenRow = frozenRow;
        this.firePropertyChange("frozenRow", old, this.frozenRow);
        this.repaint();
    }

    /**
     * 是否列首可见
     * @return 可见返回true，否则返回false
     */
    public boolean isColumnHeaderVisible() {
        return columnHeaderVisible;
    }

    /**
     * 设置列首是否可见
     * @param isColumnVisible 是否可见
     */
    public void setColumnHeaderVisible(boolean isColumnVisible) {
        // Showing or hiding a header changes the layout, so the pane revalidates as well as
        // repaints.
        boolean old = this.columnHeaderVisible;
        this.columnHeaderVisible = isColumnVisible;
        this.firePropertyChange("columnHeaderVisible", old, this.columnHeaderVisible);
        resizeAndRepaint();
    }

    /**
     * 是否行首可见
     * @return 可见返回true，否则返回false
     */
    public boolean isRowHeaderVisible() {
        return rowHeaderVisible;
    }

    /**
     * 设置行首是否可见
     * @param isRowVisible 是否可见
     */
    public void setRowHeaderVisible(boolean isRowVisible) {
        boolean old = this.rowHeaderVisible;
        this.rowHeaderVisible = isRowVisible;
        this.firePropertyChange("rowHeaderVisible", old, this.rowHeaderVisible);
        resizeAndRepaint();
    }

    /**
     * 判断当前的垂直滚动条是否可见
     * @return 是否可见
     */
    public boolean isVerticalScrollBarVisible() {
        return verticalScrollBarVisible;
    }

    /**
     * 设置当前的垂直滚动条是否可见
     * @param verticalScrollBarVisible 是否可见
     */
    public void setVerticalScrollBarVisible(boolean verticalScrollBarVisible){
        // Only stores the flag; nothing is revalidated or repainted here.
        this.verticalScrollBarVisible = verticalScrollBarVisible;
    }

    /**
     * 判断当前的水平滚动条是否可见
     * @return 是否可见
     */
    public boolean isHorizontalScrollBarVisible() {
        return horizontalScrollBarVisible;
    }

    /**
     * 设置当前的水平滚动条是否可见
     * @param isHorizontalScrollBarVisible 是否可见
     */
    public void setHorizontalScrollBarVisible(boolean isHorizontalScrollBarVisible) {
        this.horizontalScrollBarVisible = isHorizontalScrollBarVisible;
    }

    /**
     * 判断当前报表是否可编辑
     * @return 是否可编辑
     */
    public boolean isEditable() {
        // Grid editability, used by paste and brushFormat, is separate from the report's GUI
        // attribute checked by cut, the clear methods and merging.
        return grid.isEditable();
    }

    /**
     * 设置当前报表是否可编辑
     * @param isEditing 是否可编辑
     */
    public void setEditable(boolean isEditing) {
        grid.setEditable(isEditing);
    }

    /**
     * 是否无限列
     * @return 无限列返回true, 否则返回false
     */
    public boolean isColumnEndless() {
        return columnEndless;
    }

    /**
     * 设置是否无限列
     * @param isColumnEndless 是否无限列
     */
    public void setColumnEndless(boolean isColumnEndless) {
        // The endless flags affect how far ensureColumnRowVisible lets the view extend, so
        // changing one revalidates and repaints.
        boolean old = this.columnEndless;
        this.columnEndless = isColumnEndless;
        this.firePropertyChange("columnEndless", old, this.columnEndless);
        resizeAndRepaint();
    }

    /**
     * 是否无限行
     * @return 无限行返回true, 否则返回false
     */
    public boolean isRowEndless() {
        return rowEndless;
    }

    /**
     * 设置是否无限行
     * @param isRowEndless 是否无限行
     */
    public void setRowEndless(boolean isRowEndless) {
        boolean old = this.rowEndless;
        this.rowEndless = isRowEndless;
        this.firePropertyChange("rowEndless", old, this.rowEndless);
        resizeAndRepaint();
    }

    /**
     * 是否显示隐藏单元格
     * @return 显示隐藏单元格返回true, 否则返回false
     */
    public boolean isShowHiddenCellElement() {
        return showHiddenCellElement;
    }

    /**
     * 设置是否显示隐藏单元格
     * @param showHidenCellElement 显示隐藏单元格
     */
    public void setShowHiddenCellElement(boolean showHidenCellElement) {
        // Only stores the flag; no repaint follows.
        this.showHiddenCellElement = showHidenCellElement;
    }

    /**
     * 是否是格式刷
     * @return 格式刷返回true,否则返回false
     */
    public boolean isFormatBrush() {
        return isFormatBrush;
    }

    /**
     * 设置是否格式刷
     * @param isFormatBrush 设置为格式刷
     */
    public void setFormatBrush(boolean isFormatBrush) {
        this.isFormatBrush = isFormatBrush;
    }

    /**
     * 为报表预留的createPopupMenu方法
     * @param evt 鼠标事件
     * @return 弹出菜单，默认为null
     */
    public JPopupMenu createPopupMenu(MouseEvent evt) {
        return null;
    }

    /**
     * 为行预留的createRowPopupMenu方法
     * @param evt 鼠标事件
     * @param rowIndex 行号
     * @return 弹出菜单，默认为null
     */
    public JPopupMenu createRowPopupMenu(MouseEvent evt, int rowIndex) {
        return null;
    }

    /**
     * 为列预留的createColumnPopupMenu方法
     * @param evt 鼠标事件
     * @param columnIndex 列号
     * @return 弹出菜单，默认为null
     */
    public JPopupMenu createColumnPopupMenu(MouseEvent evt, int columnIndex) {
        return null;
    }

    /**
     * 清除所定样式，内容或者格子
     */
    protected boolean innerClear(int clearType) {
        GridSelection gridCellSelection = getGridSelection();

        if (gridCellSelection.getType() == 1) {
            //删除的是对象
            getReport().removeFloatElement(gridCellSelection.getLastFloatName());
            gridCellSelection.removeFloatName(gridCellSelection.getLastFloatName());
            Iterator flotIt = getReport().floatIterator();
            if (!flotIt.hasNext()) {
                //已经没有悬浮元素了，设置为单元格选择
                gridCellSelection.setType(0);
                gridCellSelection.setEditBounds(0,0, 1, 1);
                gridCellSelection.setOnlyCellBounds(0,0 , 1, 1);
            } else {
                //如果还有未删除的对象且没有选中的对象，将其第一个作为选取对象
                gridCellSelection.setType(1);
                if(gridCellSelection.getFloatNameCount() == 0){
                    gridCellSelection.addFloatName(((FloatElement) flotIt.next()).getName());
                }
            }
        } else {
            // Collects every cell overlapping any selected rectangle, skipping cells whose
            // editable state is 2; a cell without a GUI attribute is treated as having the default
            // one.
            List removeElementList = new ArrayList();
            for (int i = 0; i < gridCellSelection.getCellRectangleCount(); i++) {
                Rectangle cellRectangle = gridCellSelection.getCellRectangle(i);
                Iterator cells = getReport().intersect(cellRectangle.x, cellRectangle.y, cellRectangle.width, cellRectangle.height);
                while (cells.hasNext()) {
                    CellElement cellElement = (CellElement) cells.next();
                    CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
                    if (cellGUIAttr == null) {
                        cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                    }
                    // 2: 不可编辑
                    if (cellGUIAttr.getEditableState() == 2) {
                        continue;
                    }
                    removeElementList.add(cellElement);
                }
            }

            // When nothing can be cleared, false is returned and the report is unchanged, so
            // callers skip the data-change event and the undo record.
            if (removeElementList.size() == 0) {
                return false;
            }

            switch (clearType) {
                // Clear_All removes the cells, so value and style both go; Clear_Formats sets the
                // style to null; Clear_Contents sets the value to null and keeps the cell.
                case Clear_All: {
                    Report currentReport = getReport();
                    for (int i = 0; i < removeElementList.size(); i++) {
                        Object element = removeElementList.get(i);
                        if (element instanceof CellElement) {
                            currentReport.removeCellElement((CellElement) element);
                        }
                    }
                    break;
                }
                case Clear_Formats: {
                    for (int i = 0; i < removeElementList.size(); i++) {
                        Object element = removeElementList.get(i);
                        if (element instanceof CellElement) {
                            ((CellElement) element).setStyle(null);
                        }
                    }
                    break;
                }
                case Clear_Contents: {
                    for (int i = 0; i < removeElementList.size(); i++) {
                        Object element = removeElementList.get(i);
                        if (element instanceof CellElement) {
                            ((CellElement) element).setValue(null);
                        }
                    }
                    break;
                }

                default:
                    break;
            }//end switch
        }// end else
        return true;
    }

    /**
     * The limit of 5 means that adding a sixth edit drops the oldest one.
     */
    private UndoManager getUndoManager() {
        if (undoMananger == null) {
            undoMananger = new ReportUndoManager();
            undoMananger.setLimit(5);
        }
        return undoMananger;
    }

    public boolean canUndo() {
        return getUndoManager().canUndo();
    }

    public boolean canRedo() {
        return getUndoManager().canRedo();
    }

    public void undo() {
        getUndoManager().undo();
    }

    public void redo() {
        getUndoManager().redo();
    }

    /**
     * A report that cannot be cloned yields a null state. A selection that cannot be cloned leaves
     * the selection null after printing the trace. Both scroll positions and the incremental-undo
     * flag are stored with the copies.
     */
    public ReportState createReportState() {
        Report oldReport;
        GridSelection oldGridSelection;
        try {
            oldReport = (Report) getReport().clone();
            oldGridSelection = null;
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            return null;
        }

        try {
            oldGridSelection = (GridSelection) getGridSelection().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        int oldVerticalValue, oldHorizontalValue;
        oldVerticalValue = getGrid().getVerticalValue();
        oldHorizontalValue = getGrid().getHorizontalValue();
        return new ReportState(oldReport, oldGridSelection, oldVerticalValue, oldHorizontalValue, isUndoCacheable());
    }

    /**
     * Each edit pairs the previous snapshot with a new one, and the new one becomes the baseline,
     * so this has to run after every recorded change to keep consecutive edits linked.
     */
    public void undoRecord() {
        if (supportUndo) {

            ReportState newState = createReportState();
            getUndoManager().addEdit(new ReportStateEdit(this, currentReportState, newState));

            setCurrentReportState(newState);
        }
    }

    /**
     * 获取焦点
     */
    public void requestFocus() {
        // Focus goes to the grid, which makes the ancestor-of-focused-component key bindings on
        // this pane active.
        getGrid().requestFocus();
    }

    protected void resizeAndRepaint() {
        revalidate();
        repaint();
    }

    /**
     * 处理鼠标滚轮事件，滚动垂直滚动条
     * @param evt 鼠标滚轮事件
     */
    protected void processMouseWheelEvent(MouseWheelEvent evt) {
        // Each wheel notch moves the vertical bar by three, and negative rotation scrolls up, so a
        // rotation of -2 subtracts 6. Because super is not called, wheel listeners added to this
        // pane are not invoked from here.
        int id = evt.getID();
        switch (id) {
            case MouseWheelEvent.MOUSE_WHEEL:
                int rotations = evt.getWheelRotation();
                getVerticalScrollBar().setValue(getVerticalScrollBar().getValue() + rotations * 3);
        }
    }
}
