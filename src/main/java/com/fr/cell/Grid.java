/*
 * Draws a report as a scrollable grid and turns mouse and keyboard input into selection changes,
 * cell edits, fill-handle fills and new float elements. paintComponent splits the grid into up to
 * four areas around the pane's frozen row and column. It paints each area through paintArea, which
 * draws grid lines, cell contents, borders, float elements and the selection in that order. Key
 * bindings and GridKeyHandler drive moveSelection and startEditing, while GridMouseHandler keeps a
 * drag state from press through drag to release. Editing places one editor component over the
 * cell, and CellEditorHandler writes its value back, firing data change and undo on the
 * ReportPane.
 */
package com.fr.cell;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.core.DynamicScrollBar;
import com.fr.cell.core.GUICoreUtils;
import com.fr.cell.core.GridUtils;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.GeneralCellEditor;
import com.fr.cell.event.CellEditorEvent;
import com.fr.cell.event.CellEditorListener;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.JTextComponent;

/**
 * 电子表格的网格: 画出报表的单元格、悬浮元素和选区, 处理鼠标选择、键盘移动和单元格的编辑.
 * <p>
 * Rows and columns before the pane's frozen row and column stay in place; the others scroll. The
 * scroll values (getVerticalValue, getHorizontalValue) count from the first row and column after
 * the frozen ones, and the extents are the numbers of scrolled rows and columns that fit wholly
 * in the grid.
 */
public class Grid extends BaseGridComponent {

    /**
     * Drag state of a new float element being drawn with the mouse; the other states are in
     * GridUtils.
     */
    private static final int DRAG_DRAW_FLOAT_ELEMENT = -1;

    /**
     * Half size of the square handle at the bottom-right corner of the selection.
     */
    private static final int CORNER_HANDLE_SIZE = 3;

    /**
     * Colours used by the painting code. The selection shading has alpha 40 out of 255, so cell
     * contents stay visible under it.
     */
    private static final Color GRID_BACKGROUND = Color.white;
    private static final Color GRID_LINE_COLOR = new Color(212, 208, 200);
    private static final Color SELECTED_BACKGROUND = new Color(51, 102, 204, 40);
    private static final Color SELECTED_BORDER_COLOR = new Color(30, 70, 150);

    /**
     * When false, startEditing refuses to start, the fill handle is neither painted nor hit by the
     * mouse, and setEditable ends any open edit.
     */
    private boolean editable = true;

    /**
     * Gates both frozen lines in paintComponent: the vertical one at the frozen width and the
     * horizontal one at the frozen height, each drawn in horizontalFrozenLineColor.
     */
    private boolean showHorizontalFrozenLine = true;
    private Color horizontalFrozenLineColor = Color.black;

    /**
     * First row and column painted, frozen part included. Without frozen rows (columns) it follows
     * the scroll value.
     */
    private int verticalBeginValue = 0;
    private int horizontalBeginValue = 0;

    /**
     * A float element waiting to be placed: the next mouse drag on the grid gives its position
     * and size, and it is then added to the report.
     */
    private FloatElement drawingFloatElement = null;

    // 编辑状态
    private CellEditor cellEditor = null;
    /**
     * cellEditor and editorComponent are both null when no cell is being edited, and startEditing
     * refuses to start while cellEditor is set. The editing position and spans stay set after the
     * editor is removed; editingStopped relies on this to write the value to the right cell.
     */
    private Component editorComponent = null;
    private int editingColumn = 0;
    private int editingRow = 0;
    private int editingColumnSpan = 1;
    private int editingRowSpan = 1;
    /**
     * A single listener instance is added to each editor, so removeCellEditor and removeAll can
     * detach it again by identity.
     */
    private CellEditorListener cellEditorHandler = new CellEditorHandler();

    /**
     * Kept as a field because paintComponent and paintCellSelection read its drag state to draw
     * the float outline and the dashed fill frame.
     */
    private GridMouseHandler gridMouseHandler;

    public Grid() {
        setOpaque(true);
        setFocusable(true);
        // Tab must reach the key bindings instead of moving the focus.
        setFocusTraversalKeysEnabled(false);
        // Editor components are placed by hand over the edited cell.
        setLayout(null);

        // One handler serves both listener kinds, so press, drag and release share its drag
        // fields.
        gridMouseHandler = new GridMouseHandler();
        addMouseListener(gridMouseHandler);
        addMouseMotionListener(gridMouseHandler);
        addKeyListener(new GridKeyHandler());

        initInputActionMap();
    }

    /**
     * 方向键、回车和Tab键的动作.
     */
    private void initInputActionMap() {
        // WHEN_FOCUSED bindings fire only while the grid itself owns the focus; once startEditing
        // moves the focus to an editor component, these keys go to the editor instead. Each key
        // has a plain and a Shift variant, bound to an action that is given this grid.
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        actionMap.put("left", new GridLeftAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK), "left_shift");
        actionMap.put("left_shift", new GridLeftShiftAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        actionMap.put("right", new GridRightAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK), "right_shift");
        actionMap.put("right_shift", new GridRightShiftAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
        actionMap.put("up", new GridUpAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK), "up_shift");
        actionMap.put("up_shift", new GridUpShiftAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
        actionMap.put("down", new GridDownAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK), "down_shift");
        actionMap.put("down_shift", new GridDownShiftAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        actionMap.put("enter", new GridEnterAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK), "enter_shift");
        actionMap.put("enter_shift", new GridEnterShiftAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        actionMap.put("tab", new GridTabAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "tab_shift");
        actionMap.put("tab_shift", new GridTabShiftAction(this));
    }

    //==========================================================================
    // 属性

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        boolean old = this.editable;
        if (!editable) {
            // The open editor is asked to stop before the flag changes. The property change event
            // then carries the old and new values.
            stopEditing();
        }
        this.editable = editable;
        firePropertyChange("editable", old, editable);
    }

    public boolean isShowHorizontalFrozenLine() {
        return showHorizontalFrozenLine;
    }

    public Color getHorizontalFrozenLineColor() {
        return horizontalFrozenLineColor;
    }

    public int getVerticalBeginValue() {
        return verticalBeginValue;
    }

    public void setVerticalBeinValue(int verticalBeginValue) {
        // The value set here lasts only while the pane has a frozen row: with frozen row 0,
        // paintComponent overwrites it with the vertical scroll value on every paint.
        this.verticalBeginValue = verticalBeginValue;
    }

    public int getHorizontalBeginValue() {
        return horizontalBeginValue;
    }

    public void setHorizontalBeginValue(int horizontalBeginValue) {
        // Like the vertical value, this is overwritten with the horizontal scroll value on every
        // paint when the pane has no frozen column.
        this.horizontalBeginValue = horizontalBeginValue;
    }

    public void setDrawingFloatElement(FloatElement drawingFloatElement) {
        // The element is only held here. The next left-button drag on an editable grid places it,
        // and until then mouseMoved shows a crosshair cursor.
        this.drawingFloatElement = drawingFloatElement;
    }

    /**
     * 垂直滚动值: 冻结行之后第一个显示的行, 从0开始计.
     */
    public int getVerticalValue() {
        ReportPane reportPane = getReportPane();
        // Without a report pane or its scroll bar nothing is scrolled, so the value is 0.
        if (reportPane == null || reportPane.getVerticalScrollBar() == null) {
            return 0;
        }
        return reportPane.getVerticalScrollBar().getValue();
    }

    /**
     * 水平滚动值: 冻结列之后第一个显示的列, 从0开始计.
     */
    public int getHorizontalValue() {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getHorizontalScrollBar() == null) {
            return 0;
        }
        return reportPane.getHorizontalScrollBar().getValue();
    }

    /**
     * 冻结行之后, 完整显示在网格中的行数.
     */
    public int getVerticalExtent() {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getReport() == null) {
            return 0;
        }
        // Worked example with rows 20 high, scale 1, grid height 100, frozen row 1 and begin value
        // 0: the frozen height is 20. Counting from row 1 plus the scroll value over the remaining
        // 80 pixels, 4 rows fit.
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(reportPane.getReport());
        int frozenRow = reportPane.getFrozenRow();
        // The frozen rows take space only while they are painted, that is, while the first painted
        // row is above the frozen row.
        double frozenHeight = frozenRow > verticalBeginValue
                ? rowHeightList.getRangeValue(verticalBeginValue, frozenRow) * reportPane.getScale() : 0;
        return countFittingItems(rowHeightList, frozenRow + getVerticalValue(),
                getHeight() - frozenHeight, reportPane.getScale());
    }

    /**
     * 冻结列之后, 完整显示在网格中的列数.
     */
    public int getHorizontalExtent() {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getReport() == null) {
            return 0;
        }
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(reportPane.getReport());
        int frozenColumn = reportPane.getFrozenColumn();
        double frozenWidth = frozenColumn > horizontalBeginValue
                ? columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn) * reportPane.getScale() : 0;
        return countFittingItems(columnWidthList, frozenColumn + getHorizontalValue(),
                getWidth() - frozenWidth, reportPane.getScale());
    }

    /**
     * How many rows (columns) from startIndex fit wholly into the given length.
     */
    private static int countFittingItems(DynamicValueList valueList, int startIndex, double length, double scale) {
        // Adds the scaled sizes from startIndex and stops at the first item that would pass
        // length. An item ending exactly on the edge counts, and a partly shown one does not.
        // Example: sizes 30 at scale 1 into 100 give sums of 30, 60, 90 and then 120, so the
        // result is 3. Zero-sized items add nothing and are counted, up to the bound.
        int count = 0;
        double sum = 0;
        // The bound guards against endless runs of hidden (zero sized) rows or columns.
        while (count < 10000) {
            sum += valueList.get(startIndex + count) * scale;
            if (sum > length) {
                break;
            }
            count++;
        }
        return count;
    }

    //==========================================================================
    // 坐标

    /**
     * Left edge of a column in grid coordinates: frozen columns are measured from the first
     * painted one, the others from the end of the frozen part and the scroll position.
     */
    private double columnToX(DynamicValueList columnWidthList, int column, ReportPane reportPane) {
        // Example with columns 50 wide, scale 1, frozen column 2, begin value 0 and horizontal
        // scroll value 3: column 1 gives 50; column 6 gives the frozen width 100 plus the width of
        // column 5, so 150.
        int frozenColumn = reportPane.getFrozenColumn();
        double scale = reportPane.getScale();
        if (column < frozenColumn) {
            return columnWidthList.getRangeValue(horizontalBeginValue, column) * scale;
        }
        double frozenWidth = frozenColumn > horizontalBeginValue
                ? columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn) * scale : 0;
        return frozenWidth + columnWidthList.getRangeValue(frozenColumn + getHorizontalValue(), column) * scale;
    }

    private double rowToY(DynamicValueList rowHeightList, int row, ReportPane reportPane) {
        // The same calculation as columnToX, for rows, using the frozen row, verticalBeginValue
        // and the vertical scroll value.
        int frozenRow = reportPane.getFrozenRow();
        double scale = reportPane.getScale();
        if (row < frozenRow) {
            return rowHeightList.getRangeValue(verticalBeginValue, row) * scale;
        }
        double frozenHeight = frozenRow > verticalBeginValue
                ? rowHeightList.getRangeValue(verticalBeginValue, frozenRow) * scale : 0;
        return frozenHeight + rowHeightList.getRangeValue(frozenRow + getVerticalValue(), row) * scale;
    }

    /**
     * 单元格区域在网格中的位置和大小.
     */
    private Rectangle2D getCellBounds(int column, int row, int columnSpan, int rowSpan) {
        // The position comes from columnToX and rowToY, so it follows scrolling and the frozen
        // parts. The size is the width and height of the spanned columns and rows times the scale.
        // The caller must have a report pane with a report.
        ReportPane reportPane = getReportPane();
        Report report = reportPane.getReport();
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
        double scale = reportPane.getScale();
        return new Rectangle2D.Double(
                columnToX(columnWidthList, column, reportPane),
                rowToY(rowHeightList, row, reportPane),
                columnWidthList.getRangeValue(column, column + columnSpan) * scale,
                rowHeightList.getRangeValue(row, row + rowSpan) * scale);
    }

    //==========================================================================
    // 绘制

    public void paintComponent(Graphics g) {
        // Painting goes on a copy of the Graphics, so paint, stroke, hint and clip changes here
        // never reach the Graphics Swing passed in; the copy is disposed in the finally block.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            Dimension size = getSize();
            // The background is filled before the report check, so a grid without a report shows a
            // blank surface.
            g2d.setPaint(GRID_BACKGROUND);
            g2d.fill(new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight()));

            ReportPane reportPane = getReportPane();
            if (reportPane == null || reportPane.getReport() == null) {
                return;
            }

            // The scroll bars follow the rows and columns the grid can show now.
            updateScrollBar(reportPane.getVerticalScrollBar());
            updateScrollBar(reportPane.getHorizontalScrollBar());

            // Without frozen columns, the first painted column is the scroll value. This makes the
            // frozen width 0 below and leaves only the scrolled areas.
            if (reportPane.getFrozenColumn() == 0) {
                horizontalBeginValue = getHorizontalValue();
            }
            if (reportPane.getFrozenRow() == 0) {
                verticalBeginValue = getVerticalValue();
            }

            Report report = reportPane.getReport();
            DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
            DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
            double scale = reportPane.getScale();
            int frozenColumn = reportPane.getFrozenColumn();
            int frozenRow = reportPane.getFrozenRow();
            double frozenWidth = frozenColumn > horizontalBeginValue
                    ? columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn) * scale : 0;
            double frozenHeight = frozenRow > verticalBeginValue
                    ? rowHeightList.getRangeValue(verticalBeginValue, frozenRow) * scale : 0;

            // Up to four areas: frozen corner, frozen rows, frozen columns and the scrolled part.
            for (int areaRow = 0; areaRow < 2; areaRow++) {
                for (int areaColumn = 0; areaColumn < 2; areaColumn++) {
                    int firstColumn, endColumn, firstRow, endRow;
                    double originX, originY, areaWidth, areaHeight;
                    // Area column 0 holds the frozen columns from horizontalBeginValue up to
                    // frozenColumn; area column 1 starts after them at the scroll value. Area rows
                    // follow the same rule, and a frozen area of zero size is skipped.
                    if (areaColumn == 0) {
                        if (frozenWidth <= 0) {
                            continue;
                        }
                        firstColumn = horizontalBeginValue;
                        endColumn = frozenColumn;
                        originX = 0;
                        // A frozen part wider than the grid is cut to the grid width. The scrolled
                        // area is then left with a width of zero or less, so it is skipped.
                        areaWidth = Math.min(frozenWidth, size.getWidth());
                    } else {
                        firstColumn = frozenColumn + getHorizontalValue();
                        originX = frozenWidth;
                        areaWidth = size.getWidth() - frozenWidth;
                        // One extra column is added so the column cut by the right edge is painted
                        // too. If 4 columns fit wholly from column 5, the area paints columns 5
                        // through 9.
                        endColumn = firstColumn + countFittingItems(columnWidthList, firstColumn, areaWidth, scale) + 1;
                        // A grid that is not endless stops at the report's column count, so no
                        // empty columns are drawn past the last one.
                        if (!reportPane.isColumnEndless()) {
                            endColumn = Math.min(endColumn, report.getColumnCount());
                        }
                    }
                    if (areaRow == 0) {
                        if (frozenHeight <= 0) {
                            continue;
                        }
                        firstRow = verticalBeginValue;
                        endRow = frozenRow;
                        originY = 0;
                        areaHeight = Math.min(frozenHeight, size.getHeight());
                    } else {
                        firstRow = frozenRow + getVerticalValue();
                        originY = frozenHeight;
                        areaHeight = size.getHeight() - frozenHeight;
                        endRow = firstRow + countFittingItems(rowHeightList, firstRow, areaHeight, scale) + 1;
                        if (!reportPane.isRowEndless()) {
                            endRow = Math.min(endRow, report.getRowCount());
                        }
                    }
                    if (areaWidth <= 0 || areaHeight <= 0) {
                        continue;
                    }

                    // Each area draws on its own clipped copy, so a cell or float element of the
                    // scrolled part cannot paint over the frozen part, and the frozen part cannot
                    // paint over the scrolled one.
                    Graphics2D areaG2d = (Graphics2D) g2d.create();
                    try {
                        areaG2d.clip(new Rectangle2D.Double(originX, originY, areaWidth, areaHeight));
                        paintArea(areaG2d, reportPane, columnWidthList, rowHeightList,
                                firstColumn, endColumn, firstRow, endRow,
                                originX, originY, areaWidth, areaHeight,
                                areaColumn == 0, areaRow == 0);
                    } finally {
                        areaG2d.dispose();
                    }
                }
            }

            // 冻结线
            if (showHorizontalFrozenLine) {
                // The lines sit on the frozen edges and are drawn after all areas, so no cell
                // covers them.
                g2d.setPaint(horizontalFrozenLineColor);
                if (frozenWidth > 0) {
                    g2d.draw(new Line2D.Double(frozenWidth, 0, frozenWidth, size.getHeight()));
                }
                if (frozenHeight > 0) {
                    g2d.draw(new Line2D.Double(0, frozenHeight, size.getWidth(), frozenHeight));
                }
            }

            // The outline of a float element being drawn is painted last, on top of the cells;
            // outside that drag it draws nothing.
            gridMouseHandler.paintDrawingFloatElement(g2d);

            // An open editor follows its cell when the grid scrolls.
            if (editorComponent != null) {
                Rectangle editorBounds = getEditorBounds();
                // Bounds are set only when they differ, so a paint leaves the editor untouched
                // when nothing has scrolled.
                if (!editorBounds.equals(editorComponent.getBounds())) {
                    editorComponent.setBounds(editorBounds);
                }
            }
        } finally {
            g2d.dispose();
        }
    }

    private static void updateScrollBar(JScrollBar scrollBar) {
        // Only a DynamicScrollBar has its range updated; other scroll bars, and null, are left
        // alone.
        if (scrollBar instanceof DynamicScrollBar) {
            ((DynamicScrollBar) scrollBar).updateRange();
        }
    }

    /**
     * Paints one area of the grid: the columns [firstColumn, endColumn) and rows
     * [firstRow, endRow), with firstColumn and firstRow at (originX, originY).
     */
    private void paintArea(Graphics2D g2d, ReportPane reportPane,
                           DynamicValueList columnWidthList, DynamicValueList rowHeightList,
                           int firstColumn, int endColumn, int firstRow, int endRow,
                           double originX, double originY, double areaWidth, double areaHeight,
                           boolean frozenColumnArea, boolean frozenRowArea) {
        Report report = reportPane.getReport();
        double scale = reportPane.getScale();
        // An empty column or row range paints nothing. This happens, for example, when a grid that
        // is not endless has fewer columns than the first scrolled one.
        if (endColumn <= firstColumn || endRow <= firstRow) {
            return;
        }
        // Grid lines stop at the end of the painted cells or of the area, whichever comes first.
        double usedWidth = Math.min(areaWidth, columnWidthList.getRangeValue(firstColumn, endColumn) * scale);
        double usedHeight = Math.min(areaHeight, rowHeightList.getRangeValue(firstRow, endRow) * scale);

        // 1. 网格线
        g2d.setPaint(GRID_LINE_COLOR);
        // Each line is drawn at the right edge of its column or the bottom edge of its row, so the
        // left and top edges of the area get no line here.
        double lineX = originX;
        for (int column = firstColumn; column < endColumn; column++) {
            lineX += columnWidthList.get(column) * scale;
            g2d.draw(new Line2D.Double(lineX, originY, lineX, originY + usedHeight));
        }
        double lineY = originY;
        for (int row = firstRow; row < endRow; row++) {
            lineY += rowHeightList.get(row) * scale;
            g2d.draw(new Line2D.Double(originX, lineY, originX + usedWidth, lineY));
        }

        // 2. 单元格: backgrounds and contents first, then all borders, so a border is never
        // covered by the next cell's background.
        List paintedCellList = new ArrayList();
        List paintedBoundsList = new ArrayList();
        Iterator cellIterator = report.intersect(firstColumn, firstRow, endColumn - firstColumn, endRow - firstRow);
        while (cellIterator.hasNext()) {
            CellElement cellElement = (CellElement) cellIterator.next();
            // Cells marked invisible in their GUI attributes are skipped unless the pane shows
            // hidden cells; a cell without GUI attributes is not skipped here.
            if (!reportPane.isShowHiddenCellElement()) {
                CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
                if (cellGUIAttr != null && !cellGUIAttr.isVisible()) {
                    continue;
                }
            }
            // Sizes are taken unscaled because PaintUtils paints the content in report units under
            // the scale set below. A cell whose spanned width or height is 0 or less is skipped.
            int unscaledWidth = columnWidthList.getRangeValue(cellElement.getColumn(),
                    cellElement.getColumn() + cellElement.getColumnSpan());
            int unscaledHeight = rowHeightList.getRangeValue(cellElement.getRow(),
                    cellElement.getRow() + cellElement.getRowSpan());
            if (unscaledWidth <= 0 || unscaledHeight <= 0) {
                continue;
            }
            double cellX = originX + columnWidthList.getRangeValue(firstColumn, cellElement.getColumn()) * scale;
            double cellY = originY + rowHeightList.getRangeValue(firstRow, cellElement.getRow()) * scale;
            Rectangle2D cellBounds = new Rectangle2D.Double(cellX, cellY, unscaledWidth * scale, unscaledHeight * scale);

            // A merged cell hides the grid lines inside it.
            if (cellElement.getColumnSpan() > 1 || cellElement.getRowSpan() > 1) {
                g2d.setPaint(GRID_BACKGROUND);
                // The fill starts one pixel in, so the merged cell keeps the grid lines on its
                // left and top edges.
                g2d.fill(new Rectangle2D.Double(cellX + 1, cellY + 1,
                        cellBounds.getWidth() - 1, cellBounds.getHeight() - 1));
            }

            Graphics2D cellG2d = (Graphics2D) g2d.create();
            try {
                // The order is translate, then clip, then scale. The clip must come before the
                // scale so it uses the scaled cell size in grid pixels, while the content is
                // painted in unscaled units.
                cellG2d.translate(cellX, cellY);
                cellG2d.clip(new Rectangle2D.Double(0, 0, cellBounds.getWidth(), cellBounds.getHeight()));
                cellG2d.scale(scale, scale);
                PaintUtils.paintGridCellContent(cellG2d, cellElement, unscaledWidth, unscaledHeight);
            } catch (Exception e) {
                // The content of a failing cell is logged and skipped. The cell still joins the
                // border pass, and the other cells still paint.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            } finally {
                cellG2d.dispose();
            }
            // Painted cells are kept with their bounds for the border pass below.
            paintedCellList.add(cellElement);
            paintedBoundsList.add(cellBounds);
        }
        for (int i = 0; i < paintedCellList.size(); i++) {
            CellElement cellElement = (CellElement) paintedCellList.get(i);
            Rectangle2D cellBounds = (Rectangle2D) paintedBoundsList.get(i);
            // Borders are drawn without a cell clip, so a border stroke on the cell's edge is not
            // cut there; only the area clip applies.
            Graphics2D borderG2d = (Graphics2D) g2d.create();
            try {
                borderG2d.translate(cellBounds.getX(), cellBounds.getY());
                borderG2d.scale(scale, scale);
                // The size is divided by scale because this Graphics is scaled, so the border gets
                // the cell's size in report units.
                PaintUtils.paintBorder(borderG2d, cellElement.getStyle(),
                        cellBounds.getWidth() / scale, cellBounds.getHeight() / scale);
            } finally {
                borderG2d.dispose();
            }
        }

        // 3. 悬浮元素: each is painted in the area that holds its anchor cell.
        GridSelection gridSelection = reportPane.getGridSelection();
        Iterator floatIterator = report.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement floatElement = (FloatElement) floatIterator.next();
            // A float element is painted only in the area that matches its anchor. With frozen
            // column 2, an element anchored in column 1 appears only in the frozen-column areas
            // and is not repeated in the scrolled ones.
            if ((floatElement.getColumn() < reportPane.getFrozenColumn()) != frozenColumnArea
                    || (floatElement.getRow() < reportPane.getFrozenRow()) != frozenRowArea) {
                continue;
            }
            Dimension floatSize = floatElement.getSize();
            if (floatSize == null) {
                continue;
            }
            // The returned offsets are taken as unscaled distances from firstColumn and firstRow;
            // they are scaled here and added to the area origin.
            double[] floatLocation = GridUtils.caculateFloatElementLocations(floatElement,
                    columnWidthList, rowHeightList, firstRow, firstColumn);
            double floatX = originX + floatLocation[0] * scale;
            double floatY = originY + floatLocation[1] * scale;
            Graphics2D floatG2d = (Graphics2D) g2d.create();
            try {
                floatG2d.translate(floatX, floatY);
                floatG2d.scale(scale, scale);
                PaintUtils.paintFloatElement(floatG2d, floatElement, floatSize.width, floatSize.height);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            } finally {
                floatG2d.dispose();
            }
            if (gridSelection.getType() == GridSelection.FLOAT && gridSelection.containFloatName(floatElement.getName())) {
                // The selection frame is drawn on the unscaled area Graphics, so its lines stay
                // one pixel wide at any scale. Handles appear only when this is the only selected
                // float element.
                paintSelectedFloatElement(g2d, floatX, floatY, floatSize.width * scale, floatSize.height * scale,
                        gridSelection.getFloatNameCount() == 1);
            }
        }

        // 4. 选区
        if (gridSelection.getType() == GridSelection.CELL) {
            // Each area paints the cell selection clipped to itself, so a selection crossing a
            // frozen edge shows in every area it reaches.
            paintCellSelection(g2d, gridSelection, columnWidthList, rowHeightList, firstColumn, firstRow, originX, originY, scale);
        }
    }

    /**
     * The selected rectangles are shaded except the edit cell; the last one gets a thick frame,
     * and a single selection gets the fill handle at its bottom-right corner.
     */
    private void paintCellSelection(Graphics2D g2d, GridSelection gridSelection,
                                    DynamicValueList columnWidthList, DynamicValueList rowHeightList,
                                    int firstColumn, int firstRow, double originX, double originY, double scale) {
        Rectangle editRectangle = gridSelection.getEditRectangle();
        Rectangle2D editBounds = toAreaBounds(editRectangle, columnWidthList, rowHeightList, firstColumn, firstRow, originX, originY, scale);

        // All rectangles are joined into one Area before the fill, so overlapping rectangles are
        // shaded once instead of darkening where the translucent colour overlaps. The edit cell is
        // then cut out and stays unshaded.
        Area selectedArea = new Area();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle cellRectangle = gridSelection.getCellRectangle(i);
            selectedArea.add(new Area(toAreaBounds(cellRectangle, columnWidthList, rowHeightList, firstColumn, firstRow, originX, originY, scale)));
        }
        selectedArea.subtract(new Area(editBounds));
        g2d.setPaint(SELECTED_BACKGROUND);
        g2d.fill(selectedArea);

        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(SELECTED_BORDER_COLOR);
        g2d.setStroke(new BasicStroke(2f));
        // Only the last rectangle gets the 2-pixel frame. With several rectangles, the edit cell
        // also gets a thin frame, so it stays visible.
        Rectangle lastRectangle = gridSelection.getLastCellRectangle();
        Rectangle2D lastBounds = toAreaBounds(lastRectangle, columnWidthList, rowHeightList, firstColumn, firstRow, originX, originY, scale);
        g2d.draw(lastBounds);
        g2d.setStroke(oldStroke);
        if (gridSelection.getCellRectangleCount() > 1) {
            g2d.draw(editBounds);
        }

        if (gridSelection.getCellRectangleCount() == 1 && isEditable()) {
            // The handle is a 6 by 6 square centred on the bottom-right corner, 3 pixels to each
            // side; the hit test in isOnSelectionCorner allows 4.
            g2d.fill(new Rectangle2D.Double(lastBounds.getMaxX() - CORNER_HANDLE_SIZE, lastBounds.getMaxY() - CORNER_HANDLE_SIZE,
                    CORNER_HANDLE_SIZE * 2, CORNER_HANDLE_SIZE * 2));
        }

        // The area a fill-handle drag is about to fill.
        Rectangle dragRectangle = gridMouseHandler.getDragCellRectangle();
        if (dragRectangle != null) {
            // The dash draws 3 pixels and leaves 3 out, and the old stroke is set back right
            // after, so later drawing is not dashed.
            g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{3f, 3f}, 0f));
            g2d.draw(toAreaBounds(dragRectangle, columnWidthList, rowHeightList, firstColumn, firstRow, originX, originY, scale));
            g2d.setStroke(oldStroke);
        }
    }

    private static Rectangle2D toAreaBounds(Rectangle cellRectangle,
                                            DynamicValueList columnWidthList, DynamicValueList rowHeightList,
                                            int firstColumn, int firstRow, double originX, double originY, double scale) {
        // Example with columns 80 wide, rows 20 high, scale 1, origin (0, 0), and first column and
        // row 0: the cell rectangle x 1, y 0, width 2, height 1 becomes 80, 0, 160, 20.
        return new Rectangle2D.Double(
                originX + columnWidthList.getRangeValue(firstColumn, cellRectangle.x) * scale,
                originY + rowHeightList.getRangeValue(firstRow, cellRectangle.y) * scale,
                columnWidthList.getRangeValue(cellRectangle.x, cellRectangle.x + cellRectangle.width) * scale,
                rowHeightList.getRangeValue(cellRectangle.y, cellRectangle.y + cellRectangle.height) * scale);
    }

    /**
     * A frame around a selected float element, with the eight resize handles when it is the only
     * one selected.
     */
    private void paintSelectedFloatElement(Graphics2D g2d, double x, double y, double width, double height, boolean withHandles) {
        g2d.setPaint(SELECTED_BORDER_COLOR);
        g2d.draw(new Rectangle2D.Double(x, y, width, height));
        if (!withHandles) {
            return;
        }
        // The eight handle centres go clockwise from the top-left: corners and edge midpoints.
        // Each handle is a 6 by 6 square, filled white and then outlined.
        double[] handleX = new double[]{x, x + width / 2, x + width, x + width, x + width, x + width / 2, x, x};
        double[] handleY = new double[]{y, y, y, y + height / 2, y + height, y + height, y + height, y + height / 2};
        for (int i = 0; i < handleX.length; i++) {
            Rectangle2D handle = new Rectangle2D.Double(handleX[i] - 3, handleY[i] - 3, 6, 6);
            g2d.setPaint(Color.white);
            g2d.fill(handle);
            g2d.setPaint(SELECTED_BORDER_COLOR);
            g2d.draw(handle);
        }
    }

    //==========================================================================
    // 编辑

    /**
     * 结束当前的编辑, 把编辑器的值写回单元格. Does nothing when no cell is being edited.
     */
    public void stopEditing() {
        // Any write and removal of the editor happen in CellEditorHandler when the editor reports
        // that editing stopped.
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }
    }

    /**
     * Starts editing the edit cell of the selection with the editor of the cell's editor
     * definition, or a general editor. With typedText the editor's text is replaced by it, as when
     * a key is typed on the grid.
     */
    private void startEditing(String typedText) {
        ReportPane reportPane = getReportPane();
        // Nothing starts without a report, on a grid that is not editable, or while an editor is
        // already open.
        if (reportPane == null || reportPane.getReport() == null || !isEditable() || cellEditor != null) {
            return;
        }
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        if (gridSelection.getType() != GridSelection.CELL) {
            return;
        }
        Rectangle editRectangle = gridSelection.getEditRectangle();
        // The element is null for an empty cell. Whether that cell may be edited is left to
        // ReportUtils.isEditableCellElement; if it may, the code below uses a general editor and a
        // 1 by 1 area.
        CellElement cellElement = report.getCellElement(editRectangle.x, editRectangle.y);
        if (!ReportUtils.isEditableCellElement(report, cellElement)) {
            return;
        }

        CellEditor editor = null;
        CellEditorDef cellEditorDef = cellElement == null ? null : cellElement.getCellEditorDef();
        // The cell's own editor definition wins; when it is missing or creates no editor, a
        // GeneralCellEditor is used.
        if (cellEditorDef != null) {
            editor = cellEditorDef.createCellEditor();
        }
        if (editor == null) {
            editor = new GeneralCellEditor();
        }

        // A merged cell is edited as a whole, from its own top-left column and row and its spans,
        // not from the edit rectangle's corner.
        if (cellElement != null) {
            editingColumn = cellElement.getColumn();
            editingRow = cellElement.getRow();
            editingColumnSpan = cellElement.getColumnSpan();
            editingRowSpan = cellElement.getRowSpan();
        } else {
            editingColumn = editRectangle.x;
            editingRow = editRectangle.y;
            editingColumnSpan = 1;
            editingRowSpan = 1;
        }
        // This runs before getEditorBounds, so the editor is sized against the pane as it stands
        // after this call.
        reportPane.ensureColumnRowVisible(editingColumn, editingRow);

        Component component = editor.getCellEditorComponent(this, cellElement);
        // Without a component, editing does not start and the editor fields stay null.
        if (component == null) {
            return;
        }
        cellEditor = editor;
        editorComponent = component;
        cellEditor.addCellEditorListener(cellEditorHandler);

        // With the null layout, the component appears only after setBounds; paintComponent
        // refreshes the same bounds as the grid scrolls.
        add(component);
        component.setBounds(getEditorBounds());
        component.validate();

        if (component instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) component;
            // Typed text replaces the whole content, as when typing over a cell. A double click,
            // with typedText null, keeps the content and puts the caret at its end.
            if (typedText != null) {
                textComponent.selectAll();
                textComponent.replaceSelection(typedText);
            } else {
                textComponent.setCaretPosition(textComponent.getDocument().getLength());
            }
        }
        // Focus moves to the editor, so the grid's WHEN_FOCUSED key bindings stop until focus
        // comes back.
        component.requestFocus();
        repaint();
    }

    /**
     * The edited cell's area inside its grid lines.
     */
    private Rectangle getEditorBounds() {
        Rectangle2D cellBounds = getCellBounds(editingColumn, editingRow, editingColumnSpan, editingRowSpan);
        // The rectangle is inset by one pixel at the left and top so the grid lines stay visible.
        // Example: cell bounds 100.4, 40, 80, 20 round to 100, 40, 80, 20 and give 101, 41, 79,
        // 19; width and height never drop below 1.
        return new Rectangle((int) Math.round(cellBounds.getX()) + 1, (int) Math.round(cellBounds.getY()) + 1,
                Math.max(1, (int) Math.round(cellBounds.getWidth()) - 1),
                Math.max(1, (int) Math.round(cellBounds.getHeight()) - 1));
    }

    /**
     * Takes the editor off the grid without writing its value.
     */
    private void removeCellEditor() {
        if (cellEditor != null) {
            // The listener is detached first, so any later event from this editor goes unhandled.
            // The editing position fields are left as they are.
            cellEditor.removeCellEditorListener(cellEditorHandler);
        }
        if (editorComponent != null) {
            super.remove(editorComponent);
        }
        cellEditor = null;
        editorComponent = null;
        repaint();
    }

    /**
     * Replacing the report drops an open editor without writing its value.
     */
    public void removeAll() {
        if (cellEditor != null) {
            // The editor is detached and forgotten before the components go. stopCellEditing is
            // not called, so nothing is written.
            cellEditor.removeCellEditorListener(cellEditorHandler);
        }
        cellEditor = null;
        editorComponent = null;
        super.removeAll();
    }

    /**
     * Writes an edited value into the report. Returns whether the report changed: an empty value
     * on an empty cell and an unchanged value change nothing.
     */
    private boolean writeCellValue(int column, int row, Object value) {
        Report report = getReportPane().getReport();
        CellElement cellElement = report.getCellElement(column, row);
        if (cellElement == null) {
            // Example: committing an empty text on an empty cell gives "" and returns false, so no
            // data change or undo record follows. A non-empty value creates the cell through
            // report.setCellValue.
            if (value == null || "".equals(value)) {
                return false;
            }
            report.setCellValue(column, row, value);
            return true;
        }
        if (ComparatorUtils.equals(cellElement.getValue(), value)) {
            return false;
        }
        cellElement.setValue(value);
        return true;
    }

    //==========================================================================
    // 键盘

    public void leftKeyPressed(boolean isShiftDown) {
        moveSelection(-1, 0, isShiftDown);
    }

    public void rightKeyPressed(boolean isShiftDown) {
        moveSelection(1, 0, isShiftDown);
    }

    public void upKeyPressed(boolean isShiftDown) {
        moveSelection(0, -1, isShiftDown);
    }

    public void downKeyPressed(boolean isShiftDown) {
        moveSelection(0, 1, isShiftDown);
    }

    /**
     * 回车: 结束编辑, 移到下一行; reverse时(Shift+回车)移到上一行.
     */
    public void enterActionMoveDirectoin(boolean reverse) {
        // Enter and Tab move without extending, whatever Shift does; Shift only reverses the
        // direction.
        moveSelection(0, reverse ? -1 : 1, false);
    }

    /**
     * Tab: 结束编辑, 移到下一列; reverse时(Shift+Tab)移到上一列.
     */
    public void tabActionMoveDirectoin(boolean reverse) {
        moveSelection(reverse ? -1 : 1, 0, false);
    }

    /**
     * Moves the edit cell by one step, past the whole of a merged cell. With extend the last
     * selected rectangle grows or shrinks on the side away from the edit cell instead.
     */
    private void moveSelection(int columnStep, int rowStep, boolean extend) {
        ReportPane reportPane = getReportPane();
        if (reportPane == null || reportPane.getReport() == null) {
            return;
        }
        // An open edit is finished on its own cell before the selection moves.
        stopEditing();

        GridSelection gridSelection = reportPane.getGridSelection();
        // With a float selection, any move, extending or not, jumps to the cell at column 0, row
        // 0.
        if (gridSelection.getType() != GridSelection.CELL) {
            selectCell(reportPane, 0, 0);
            return;
        }
        if (extend) {
            extendSelection(reportPane, gridSelection, columnStep, rowStep);
            return;
        }

        Rectangle editRectangle = gridSelection.getEditRectangle();
        int column = editRectangle.x;
        int row = editRectangle.y;
        // Steps leave the edit rectangle from its far side, which skips over a merged cell. With
        // an edit rectangle at column 2 and width 3, right goes to column 5 and left to column 1.
        // At column 0, left gives -1, which selectCell handles.
        if (columnStep > 0) {
            column = editRectangle.x + editRectangle.width;
        } else if (columnStep < 0) {
            column = editRectangle.x - 1;
        }
        if (rowStep > 0) {
            row = editRectangle.y + editRectangle.height;
        } else if (rowStep < 0) {
            row = editRectangle.y - 1;
        }
        selectCell(reportPane, column, row);
    }

    /**
     * Selects one cell (the whole of a merged cell) and scrolls it into view. Endless directions
     * stop at the first row or column; the others wrap as GridUtils.doSelectCell does.
     */
    private void selectCell(ReportPane reportPane, int column, int row) {
        if (reportPane.isColumnEndless()) {
            column = Math.max(0, column);
        }
        if (reportPane.isRowEndless()) {
            row = Math.max(0, row);
        }
        GridUtils.doSelectCell(reportPane, column, row);
        // The edit rectangle is read after doSelectCell, since that call sets it, and its top-left
        // corner is scrolled into view.
        Rectangle editRectangle = reportPane.getGridSelection().getEditRectangle();
        reportPane.ensureColumnRowVisible(editRectangle.x, editRectangle.y);
    }

    private void extendSelection(ReportPane reportPane, GridSelection gridSelection, int columnStep, int rowStep) {
        Report report = reportPane.getReport();
        Rectangle editRectangle = gridSelection.getEditRectangle();
        Rectangle cellRectangle = gridSelection.getLastCellRectangle();

        // Both rectangles are turned into inclusive edges, so a 1 by 1 rectangle at column 2 has
        // left and right both 2.
        int left = cellRectangle.x;
        int right = cellRectangle.x + cellRectangle.width - 1;
        int top = cellRectangle.y;
        int bottom = cellRectangle.y + cellRectangle.height - 1;
        int anchorLeft = editRectangle.x;
        int anchorRight = editRectangle.x + editRectangle.width - 1;
        int anchorTop = editRectangle.y;
        int anchorBottom = editRectangle.y + editRectangle.height - 1;

        // The edge that moves is the one away from the edit cell; when the selection is no wider
        // than the edit cell, the edge on the side of the move.
        int visibleColumn = anchorLeft;
        if (columnStep != 0) {
            // Trace with the edit cell and the selection both at column 2: Shift+Right moves right
            // to 3; Shift+Left then moves right back to 2; another Shift+Left finds right not past
            // the edit cell and moves left to 1. The edge opposite the edit cell always moves
            // first.
            if (left < anchorLeft || (right <= anchorRight && columnStep < 0)) {
                left += columnStep;
                visibleColumn = left;
            } else {
                right += columnStep;
                visibleColumn = right;
            }
        }
        int visibleRow = anchorTop;
        if (rowStep != 0) {
            if (top < anchorTop || (bottom <= anchorBottom && rowStep < 0)) {
                top += rowStep;
                visibleRow = top;
            } else {
                bottom += rowStep;
                visibleRow = bottom;
            }
        }

        // Clamping keeps the edit cell inside the selection and the left and top edges at 0 or
        // more. A grid that is not endless also keeps right and bottom within the report, but
        // never short of the edit cell.
        left = Math.max(0, Math.min(left, anchorLeft));
        top = Math.max(0, Math.min(top, anchorTop));
        right = Math.max(right, anchorRight);
        bottom = Math.max(bottom, anchorBottom);
        if (!reportPane.isColumnEndless()) {
            right = Math.max(anchorRight, Math.min(right, report.getColumnCount() - 1));
        }
        if (!reportPane.isRowEndless()) {
            bottom = Math.max(anchorBottom, Math.min(bottom, report.getRowCount() - 1));
        }

        // The rectangle from getLastCellRectangle is changed in place, and
        // fireGridSelectionChanged announces the change.
        cellRectangle.setBounds(left, top, right - left + 1, bottom - top + 1);
        // The moved edge, not the edit cell, is scrolled into view, clamped to 0.
        reportPane.ensureColumnRowVisible(Math.max(0, visibleColumn), Math.max(0, visibleRow));
        reportPane.fireGridSelectionChanged();
    }

    /**
     * The bounds spanning two cell rectangles, widened until no merged cell is cut by them.
     */
    private Rectangle getSelectionBounds(Report report, Rectangle anchor, int column, int row) {
        // Example: an anchor at (1, 1) of size 1 by 1 and an empty target cell (3, 4) give bounds
        // x 1, y 1, width 3, height 4. A merged cell at (3, 3) spanning 2 by 2 sticks out, so the
        // first pass grows the bounds to width 4.
        Rectangle bounds = new Rectangle(anchor);
        CellElement cellElement = report.getCellElement(column, row);
        if (cellElement != null) {
            bounds.add(new Rectangle(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumnSpan(), cellElement.getRowSpan()));
        } else {
            bounds.add(new Rectangle(column, row, 1, 1));
        }
        boolean grown = true;
        // Each pass takes in the merged cells that stick out; a few passes settle it.
        for (int pass = 0; grown && pass < 10; pass++) {
            // Growing can bring new merged cells into the bounds, so passes repeat until one adds
            // nothing, at most 10 times.
            grown = false;
            Iterator cellIterator = report.intersect(bounds.x, bounds.y, bounds.width, bounds.height);
            while (cellIterator.hasNext()) {
                CellElement element = (CellElement) cellIterator.next();
                Rectangle elementBounds = new Rectangle(element.getColumn(), element.getRow(),
                        element.getColumnSpan(), element.getRowSpan());
                if (!bounds.contains(elementBounds)) {
                    bounds.add(elementBounds);
                    grown = true;
                }
            }
        }
        return bounds;
    }

    /**
     * 在网格上输入字符时, 开始编辑当前单元格, 用输入的字符替换原来的内容.
     */
    private class GridKeyHandler extends KeyAdapter {
        public void keyTyped(KeyEvent evt) {
            char ch = evt.getKeyChar();
            // Control characters below space, DEL (127), undefined characters and any Ctrl, Alt or
            // Meta combination are left to other handlers, so shortcuts do not start an edit.
            if (ch == KeyEvent.CHAR_UNDEFINED || ch < ' ' || ch == 127
                    || evt.isControlDown() || evt.isAltDown() || evt.isMetaDown()) {
                return;
            }
            if (cellEditor != null) {
                return;
            }
            // The event is consumed only once it starts an edit, and the character becomes the
            // editor's whole text.
            evt.consume();
            startEditing(String.valueOf(ch));
        }
    }

    /**
     * 编辑器结束或取消编辑时, 写回或放弃编辑的值.
     */
    private class CellEditorHandler implements CellEditorListener {

        public void editingStopped(CellEditorEvent evt) {
            // Events from an editor other than the current one are ignored, so a late event after
            // removal changes nothing.
            if (cellEditor == null || evt.getSource() != cellEditor) {
                return;
            }
            ReportPane reportPane = getReportPane();
            // Focus is checked before the component is removed, since the component is gone
            // afterwards; focus is then handed back to the grid only if the editor had it.
            boolean hadFocus = editorComponent != null && editorComponent.isFocusOwner();
            Object value;
            try {
                value = cellEditor.getCellEditorValue();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                removeCellEditor();
                if (hadFocus) {
                    requestFocus();
                }
                return;
            }
            // The editor is removed before the write, and the write uses the saved editing
            // position, not the current selection. Data change and undo record follow only when
            // writeCellValue reports a change.
            removeCellEditor();
            if (hadFocus) {
                requestFocus();
            }
            if (reportPane != null && reportPane.getReport() != null
                    && writeCellValue(editingColumn, editingRow, value)) {
                reportPane.fireReportDataChanged();
                reportPane.undoRecord();
            }
        }

        public void editingCanceled(CellEditorEvent evt) {
            if (cellEditor == null || evt.getSource() != cellEditor) {
                return;
            }
            // Canceling removes the editor and returns focus without writing the value.
            boolean hadFocus = editorComponent != null && editorComponent.isFocusOwner();
            removeCellEditor();
            if (hadFocus) {
                requestFocus();
            }
        }
    }

    //==========================================================================
    // 鼠标

    /**
     * Press selects a cell (with Shift a range from the edit cell, with Ctrl one more cell) or a
     * float element, double click edits, dragging selects a range. Dragging the handle at the
     * selection's bottom-right corner fills the dragged cells from the selection. A float element
     * set with setDrawingFloatElement is placed by the next drag.
     */
    private class GridMouseHandler extends MouseInputAdapter {

        /**
         * Drag state set by the last press: DRAG_NONE, cell selection, fill-handle corner, or
         * drawing a float element. mouseReleased resets it before anything else.
         */
        private int dragType = GridUtils.DRAG_NONE;
        /**
         * The selection when a fill-handle drag began, and the rectangle the drag would fill now;
         * both are dropped on release.
         */
        private Rectangle oldCellRectangle = null;
        private Rectangle dragCellRectangle = null;
        /**
         * Start and end of a float element drag in grid pixels; finishDrawingFloatElement converts
         * them to report units.
         */
        private double drawStartX;
        private double drawStartY;
        private double drawEndX;
        private double drawEndY;

        Rectangle getDragCellRectangle() {
            // Outside a fill-handle drag this returns null, so paintCellSelection draws no dashed
            // frame.
            return dragType == GridUtils.Drag_CellSelection_BottomRight_Corner ? dragCellRectangle : null;
        }

        public void mousePressed(MouseEvent evt) {
            ReportPane reportPane = getReportPane();
            if (!isEnabled() || reportPane == null || reportPane.getReport() == null) {
                return;
            }
            // The grid takes focus so its key bindings work, and a press ends any open edit before
            // the selection changes.
            requestFocus();
            stopEditing();

            Report report = reportPane.getReport();
            GridSelection gridSelection = reportPane.getGridSelection();
            boolean leftButton = SwingUtilities.isLeftMouseButton(evt);
            // Drawing a float element needs both the grid and the report's GUI attributes to allow
            // editing.
            boolean reportEditable = isEditable() && report.getReportGUIAttr().isEditable();
            double evtX = evt.getX();
            double evtY = evt.getY();
            dragType = GridUtils.DRAG_NONE;

            // Drawing a new float element comes before every other press action. While one is set,
            // a left press on an editable report cannot select cells or floats.
            if (drawingFloatElement != null && leftButton && reportEditable) {
                dragType = DRAG_DRAW_FLOAT_ELEMENT;
                drawStartX = drawEndX = evtX;
                drawStartY = drawEndY = evtY;
                return;
            }

            // Hit testing works in report units, so the point is divided by scale. Element 0 of
            // the result is the float element, and element 1 is the cursor that mouseMoved shows.
            Object[] floatObjects = GridUtils.getAboveFloatElementCursor(reportPane,
                    evtX / reportPane.getScale(), evtY / reportPane.getScale());
            if (floatObjects != null && leftButton) {
                FloatElement floatElement = (FloatElement) floatObjects[0];
                // Ctrl+click adds to an existing float selection; any other click starts a new
                // one. A float element already selected is not added twice.
                if (gridSelection.getType() != GridSelection.FLOAT || !evt.isControlDown()) {
                    gridSelection.setType(GridSelection.FLOAT);
                    gridSelection.clearAllFloatName();
                }
                if (!gridSelection.containFloatName(floatElement.getName())) {
                    gridSelection.addFloatName(floatElement.getName());
                }
                reportPane.fireGridSelectionChanged();
                return;
            }

            // The fill-handle drag keeps a copy of the single selected rectangle, so later changes
            // to the selection do not move its origin.
            if (leftButton && isEditable() && isOnSelectionCorner(evtX, evtY)) {
                dragType = GridUtils.Drag_CellSelection_BottomRight_Corner;
                oldCellRectangle = new Rectangle(gridSelection.getFirstCellRectangle());
                dragCellRectangle = new Rectangle(oldCellRectangle);
                return;
            }

            ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(reportPane, evtX, evtY);
            int column = columnRow.getColumn();
            int row = columnRow.getRow();
            // A point that maps to no cell, with a negative column or row, is ignored.
            if (column < 0 || row < 0) {
                return;
            }

            if (SwingUtilities.isRightMouseButton(evt)) {
                // A right click outside the selection selects the clicked cell first.
                if (gridSelection.getType() != GridSelection.CELL || !gridSelection.containsCell(column, row)) {
                    GridUtils.doSelectCell(reportPane, column, row);
                }
                // The popup comes from the pane and may be null; it is shown one pixel off the
                // pointer.
                JPopupMenu popupMenu = reportPane.createPopupMenu(evt);
                if (popupMenu != null) {
                    GUICoreUtils.showPopupMenu(popupMenu, Grid.this, evt.getX() + 1, evt.getY() + 1);
                }
                return;
            }
            if (!leftButton) {
                return;
            }

            if (evt.isShiftDown() && gridSelection.getType() == GridSelection.CELL) {
                // Shift spans from the edit cell to the clicked cell, widened around merged cells.
                // With Ctrl as well it changes the last rectangle, otherwise the first.
                Rectangle shiftRectangle = evt.isControlDown()
                        ? gridSelection.getLastCellRectangle() : gridSelection.getFirstCellRectangle();
                shiftRectangle.setBounds(getSelectionBounds(report, gridSelection.getEditRectangle(), column, row));
                reportPane.fireGridSelectionChanged();
            } else if (evt.isControlDown() && gridSelection.getType() == GridSelection.CELL) {
                // Ctrl+click adds the clicked cell, or the whole merged cell, as a new rectangle
                // and makes it the edit cell.
                CellElement cellElement = report.getCellElement(column, row);
                Rectangle cellRectangle = cellElement == null ? new Rectangle(column, row, 1, 1)
                        : new Rectangle(cellElement.getColumn(), cellElement.getRow(),
                        cellElement.getColumnSpan(), cellElement.getRowSpan());
                gridSelection.setEditBounds(cellRectangle.x, cellRectangle.y, cellRectangle.width, cellRectangle.height);
                gridSelection.addCellRectangle(cellRectangle);
                reportPane.fireGridSelectionChanged();
            } else {
                GridUtils.doSelectCell(reportPane, column, row);
            }
            // Any left press on a cell arms a selection drag; a plain double click then cancels it
            // and starts editing.
            dragType = GridUtils.DRAG_CELLSELECTION;

            if (evt.getClickCount() >= 2 && !evt.isShiftDown() && !evt.isControlDown()) {
                dragType = GridUtils.DRAG_NONE;
                startEditing(null);
            }
        }

        public void mouseDragged(MouseEvent evt) {
            ReportPane reportPane = getReportPane();
            // Only left-button drags armed by a press are handled. After a double click or a
            // right-button press, the drag type is DRAG_NONE.
            if (!isEnabled() || reportPane == null || reportPane.getReport() == null
                    || dragType == GridUtils.DRAG_NONE || !SwingUtilities.isLeftMouseButton(evt)) {
                return;
            }
            Report report = reportPane.getReport();
            GridSelection gridSelection = reportPane.getGridSelection();

            if (dragType == DRAG_DRAW_FLOAT_ELEMENT) {
                drawEndX = evt.getX();
                drawEndY = evt.getY();
                repaint();
                return;
            }

            ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(reportPane, evt.getX(), evt.getY());
            // Dragging above or left of the cells clamps to column or row 0.
            int column = Math.max(0, columnRow.getColumn());
            int row = Math.max(0, columnRow.getRow());

            if (dragType == GridUtils.DRAG_CELLSELECTION) {
                if (gridSelection.getType() != GridSelection.CELL) {
                    return;
                }
                Rectangle selectionBounds = getSelectionBounds(report, gridSelection.getEditRectangle(), column, row);
                Rectangle lastRectangle = gridSelection.getLastCellRectangle();
                // The selection changes, scrolls and fires only when the bounds differ, not on
                // every mouse move.
                if (!lastRectangle.equals(selectionBounds)) {
                    lastRectangle.setBounds(selectionBounds);
                    reportPane.ensureColumnRowVisible(column, row);
                    reportPane.fireGridSelectionChanged();
                }
            } else if (dragType == GridUtils.Drag_CellSelection_BottomRight_Corner) {
                // The fill runs in the one direction the pointer has gone farthest past the
                // selection: down, up, right or left.
                Rectangle old = oldCellRectangle;
                // Example with the old rectangle at columns 2-3 and rows 2-3 and the pointer at
                // column 4, row 7: below 4, above -5, right 1, left -2. Below is largest, so the
                // fill covers x 2, y 2, width 2, height 6. Ties prefer below, then above, then
                // right.
                int below = row - (old.y + old.height - 1);
                int above = old.y - row;
                int rightOf = column - (old.x + old.width - 1);
                int leftOf = old.x - column;
                int most = Math.max(Math.max(below, above), Math.max(rightOf, leftOf));
                Rectangle newDragRectangle;
                // A pointer on no side past the selection gives the old rectangle, which
                // mouseReleased treats as no fill.
                if (most <= 0) {
                    newDragRectangle = new Rectangle(old);
                } else if (most == below) {
                    newDragRectangle = new Rectangle(old.x, old.y, old.width, row - old.y + 1);
                } else if (most == above) {
                    newDragRectangle = new Rectangle(old.x, row, old.width, old.y + old.height - row);
                } else if (most == rightOf) {
                    newDragRectangle = new Rectangle(old.x, old.y, column - old.x + 1, old.height);
                } else {
                    newDragRectangle = new Rectangle(column, old.y, old.x + old.width - column, old.height);
                }
                if (!newDragRectangle.equals(dragCellRectangle)) {
                    dragCellRectangle = newDragRectangle;
                    reportPane.ensureColumnRowVisible(column, row);
                    repaint();
                }
            }
        }

        public void mouseReleased(MouseEvent evt) {
            ReportPane reportPane = getReportPane();
            // The drag type is cleared first, so the state resets even when there is no report.
            int oldDragType = dragType;
            dragType = GridUtils.DRAG_NONE;
            if (reportPane == null || reportPane.getReport() == null) {
                return;
            }
            GridSelection gridSelection = reportPane.getGridSelection();

            if (oldDragType == DRAG_DRAW_FLOAT_ELEMENT) {
                finishDrawingFloatElement(reportPane);
            } else if (oldDragType == GridUtils.Drag_CellSelection_BottomRight_Corner) {
                if (dragCellRectangle != null && !dragCellRectangle.equals(oldCellRectangle)) {
                    // The edit rectangle is copied before the fill. The filled area then becomes
                    // the only selected rectangle, with that edit cell kept. Nothing happens when
                    // the drag ends where it began.
                    Rectangle editRectangle = new Rectangle(gridSelection.getEditRectangle());
                    GridUtils.intelliElementsIterating(reportPane, editRectangle, oldCellRectangle,
                            dragCellRectangle, true, true);
                    // The filled area becomes the selection, with the edit cell kept.
                    gridSelection.setType(GridSelection.CELL);
                    gridSelection.setEditBounds(editRectangle.x, editRectangle.y, editRectangle.width, editRectangle.height);
                    gridSelection.setOnlyCellBounds(dragCellRectangle.x, dragCellRectangle.y,
                            dragCellRectangle.width, dragCellRectangle.height);
                    reportPane.fireReportDataChanged();
                    reportPane.undoRecord();
                    reportPane.fireGridSelectionChanged();
                }
                dragCellRectangle = null;
                oldCellRectangle = null;
                repaint();
            } else if (oldDragType == GridUtils.DRAG_CELLSELECTION && reportPane.isFormatBrush()) {
                // In format brush mode the copied formats go onto the cells just selected.
                if (reportPane.brushFormat()) {
                    // In format brush mode, a finished cell-selection drag applies the copied
                    // formats. Data change and undo follow only when brushFormat returns true.
                    reportPane.fireReportDataChanged();
                    reportPane.undoRecord();
                }
            }
        }

        public void mouseMoved(MouseEvent evt) {
            ReportPane reportPane = getReportPane();
            // Format brush mode leaves the cursor alone. Otherwise the order is: crosshair while a
            // float element waits to be drawn, crosshair over the fill handle, the float element's
            // own cursor, then the default.
            if (!isEnabled() || reportPane == null || reportPane.getReport() == null || reportPane.isFormatBrush()) {
                return;
            }
            if (drawingFloatElement != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                return;
            }
            if (isEditable() && isOnSelectionCorner(evt.getX(), evt.getY())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                return;
            }
            Object[] floatObjects = GridUtils.getAboveFloatElementCursor(reportPane,
                    evt.getX() / reportPane.getScale(), evt.getY() / reportPane.getScale());
            if (floatObjects != null) {
                setCursor((Cursor) floatObjects[1]);
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }

        /**
         * Whether the point is on the handle at the bottom-right corner of a single selected
         * rectangle.
         */
        private boolean isOnSelectionCorner(double x, double y) {
            ReportPane reportPane = getReportPane();
            GridSelection gridSelection = reportPane.getGridSelection();
            if (gridSelection.getType() != GridSelection.CELL || gridSelection.getCellRectangleCount() != 1) {
                return false;
            }
            Rectangle cellRectangle = gridSelection.getFirstCellRectangle();
            Rectangle2D bounds = getCellBounds(cellRectangle.x, cellRectangle.y, cellRectangle.width, cellRectangle.height);
            // The hit area reaches CORNER_HANDLE_SIZE + 1, that is 4 pixels, from the corner on
            // each axis, one more than the painted handle; a pointer 5 pixels right of the corner
            // misses.
            return Math.abs(x - bounds.getMaxX()) <= CORNER_HANDLE_SIZE + 1
                    && Math.abs(y - bounds.getMaxY()) <= CORNER_HANDLE_SIZE + 1;
        }

        /**
         * The dragged rectangle gives the new float element its anchor cell, its distances from
         * that cell and its size; it is then added to the report and selected.
         */
        private void finishDrawingFloatElement(ReportPane reportPane) {
            FloatElement floatElement = drawingFloatElement;
            if (floatElement == null) {
                return;
            }
            Report report = reportPane.getReport();
            double scale = reportPane.getScale();
            double x = Math.min(drawStartX, drawEndX);
            double y = Math.min(drawStartY, drawEndY);
            // Size and distances are converted to report units. At scale 2, a drag from (100, 60)
            // to (40, 20) gives x 40, y 20, width 30 and height 20.
            int width = (int) Math.round(Math.abs(drawEndX - drawStartX) / scale);
            int height = (int) Math.round(Math.abs(drawEndY - drawStartY) / scale);
            // A drag of zero width or height, such as a plain click, adds nothing and keeps the
            // element for the next drag.
            if (width <= 0 || height <= 0) {
                repaint();
                return;
            }

            // The anchor is the cell under the top-left corner of the drag, and the distances are
            // measured from that cell's own top-left corner.
            ColumnRow columnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
            int column = Math.max(0, columnRow.getColumn());
            int row = Math.max(0, columnRow.getRow());
            Rectangle2D cellBounds = getCellBounds(column, row, 1, 1);
            floatElement.setColumn(column);
            floatElement.setRow(row);
            floatElement.setLeftDistance((int) Math.round((x - cellBounds.getX()) / scale));
            floatElement.setTopDistance((int) Math.round((y - cellBounds.getY()) / scale));
            floatElement.setSize(new Dimension(width, height));
            report.addFloatElement(floatElement);
            // Drawing mode ends once the element is added. The element then joins the float
            // selection, and data change, undo record and selection change are fired.
            drawingFloatElement = null;
            setCursor(Cursor.getDefaultCursor());

            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(GridSelection.FLOAT);
            gridSelection.addFloatName(floatElement.getName());
            reportPane.fireReportDataChanged();
            reportPane.undoRecord();
            reportPane.fireGridSelectionChanged();
        }

        /**
         * The outline of the float element being drawn.
         */
        void paintDrawingFloatElement(Graphics2D g2d) {
            // Draws only during a float element drag: a rectangle between the press point and the
            // current point in grid pixels, without antialiasing.
            if (dragType != DRAG_DRAW_FLOAT_ELEMENT) {
                return;
            }
            Shape outline = new Rectangle2D.Double(Math.min(drawStartX, drawEndX), Math.min(drawStartY, drawEndY),
                    Math.abs(drawEndX - drawStartX), Math.abs(drawEndY - drawStartY));
            g2d.setPaint(SELECTED_BORDER_COLOR);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.draw(outline);
        }
    }
}
