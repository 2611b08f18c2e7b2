/*
 * Static helpers for the report grid. They convert between column and row indices and screen
 * pixels, using the report's column-width and row-height lists, the grid's scroll values and the
 * pane scale, and they also handle the split view that frozen rows and columns produce. Other
 * helpers find the float element and cursor under the mouse, map a mouse point to a cell, move the
 * single-cell selection with wraparound, build clipboard clips from the current selection and
 * paste them back, and compute forced page-break lines. The nested IntelliElements class does
 * drag-fill: it infers a direction from the old and dragged rectangles, then either pastes the
 * copied block repeatedly or sequences values cell by cell. It finishes by resetting the
 * GridSelection and firing a selection change. Most methods read the ReportPane's report, grid and
 * GridSelection as shared state, and several change the report or the selection in place.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helper methods used by the Grid.
 */
public class GridUtils {
    /**
     * The constructor is private, so the class cannot be instantiated; every member is used
     * statically.
     */
    private GridUtils() {
    }

    //value which is out of cellarea
    public static double InValidDouble = -1.0001;
    //no drag
    public static int DRAG_NONE = 0;
    /**
     * Cell-selection drag states that go with DRAG_NONE above; each value differs within this
     * group.
     */
    public static int DRAG_CELLSELECTION = 1;
    /**
     * Set when the drag starts from the bottom-right corner handle of a cell selection, rather
     * than from inside the selection.
     */
    public static int Drag_CellSelection_BottomRight_Corner = 2;
    //one item of dragtype
    public static int DRAG_WIDTH = 1;
    /**
     * This value belongs to a separate group from the DRAG_NONE constants, so the numbers overlap
     * (DRAG_WIDTH and DRAG_CELLSELECTION are both 1). Compare a drag value only against constants
     * of the same group.
     */
    public static int DRAG_SELECT_COLUMNS = 2;
    /**
     * Together with DRAG_WIDTH and DRAG_SELECT_COLUMNS, this forms one group of four distinct
     * values, 1 to 4.
     */
    public static int DRAG_HEIGHT = 3;
    /**
     * The last value of the second group; any new drag kind added here must not reuse 1 to 4.
     */
    public static int DRAG_SELECT_ROWS = 4;

    /**
     * caculate cell elements rectangles in screen according to the scale and the screen location.
     * With frozen rows or columns several rectangles are filled; unused ones keep x == InValidDouble.
     *
     * @param tmpRectangle2Ds          {Rectangle2D.Double[]}rectangles to fill
     * @param columnWidthList          {DynamicValueList}width list for colum
     * @param rowHeightList            {DynamicValueList}height list for row
     * @param gridWidth                {double}grid width
     * @param gridHeight               {double}grid height
     * @param horizentalScrollValue    {int}horizonal value for scroll bar,begin from the value
     * @param verticalScrollValue      {int}vertical value for scroll bar,begin from the value
     * @param horizentalEndScrollValue {int}horizonal end value for scroll bar,end from the value
     * @param verticalEndScrollValue   {int}vertical end  value for scroll bar,end from the value
     * @param horizontalBeginValue     {int}horizontal the beginning of cell, include frozen part
     * @param verticalBeginValue       {int}vertical the beginning of cell, include frozen part
     * @param column                   {int}column which cell elements locate
     * @param row                      {int}row which cell elements locate
     * @param columnSpan               {int}column span distance
     * @param rowSpan                  {int}row span distance
     * @param frozenColumn             {int}frozen column size
     * @param frozenRow                {int}frozen row size
     * @param scale                    {double} scale
     */
    public static void caculateElementBounds5(Rectangle2D.Double[] tmpRectangle2Ds, DynamicValueList columnWidthList, DynamicValueList rowHeightList, double gridWidth,
                                              double gridHeight,
                                              int horizentalScrollValue, int verticalScrollValue,
                                              int horizentalEndScrollValue, int verticalEndScrollValue, int horizontalBeginValue, int verticalBeginValue,
                                              int column, int row, int columnSpan, int rowSpan, int frozenColumn, int frozenRow, double scale) {

        //no frozen row or column
        if (frozenRow <= 0 && frozenColumn <= 0) {
            // The array is reused from call to call, so every slot is first marked invalid; slots
            // not written by the visibility branch below keep x == InValidDouble, and callers can
            // skip them.
            for (int i = 0; i < tmpRectangle2Ds.length; i++) {
                tmpRectangle2Ds[i].x = InValidDouble;
            }
            // Visible when the cell starts at or before the last visible column and row and its
            // exclusive end passes the first visible one. With a horizontal scroll of 5 and an end
            // of 12, a cell at column 7 is visible, but a cell at column 3 with span 2 is not,
            // because 3 + 2 = 5 is not greater than 5.
            if ((column <= horizentalEndScrollValue)
                    && (row <= verticalEndScrollValue)
                    && (column + columnSpan > horizentalScrollValue)
                    && (row + rowSpan > verticalScrollValue)) {
                // x is the width of the columns from the first visible column up to the cell. For
                // the column-7 cell above, with 60-pixel columns, that is columns 5 and 6, so x =
                // 120. All values stay unscaled until the scale step at the end.
                tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizentalScrollValue,
                        column);
                // y is measured from the first visible row in the same way, so a cell in the first
                // visible row gets y = 0.
                tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalScrollValue, row);
                // The width is the sum over the spanned columns, so a merged cell three columns
                // wide gets the total of those three widths.
                tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                        column + columnSpan);
                // The height is likewise summed over rowSpan rows, starting at the cell's own row.
                tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row,
                        row + rowSpan);
            }
        }
        //if exists frozen column
        else if (frozenRow <= 0 && frozenColumn > 0) {
            // The frozen-column case resets all slots too, because a spanning cell fills up to
            // four slots and a plain one fills only one or two.
            for (int i = 0; i < tmpRectangle2Ds.length; i++) {
                tmpRectangle2Ds[i].x = InValidDouble;
            }
            // Frozen columns never scroll, so cells that start inside them are measured from
            // horizontalBeginValue with no scroll offset subtracted.
            if (column < frozenColumn) {
                //compute rectangle and fix the size
                if ((row <= frozenRow + verticalEndScrollValue)
                        && (row + rowSpan > frozenRow + verticalScrollValue)
                        && ((column + columnSpan >= horizontalBeginValue))) {
                    // The cell lies wholly within the frozen columns, so one rectangle is enough.
                    // Its x counts only frozen column widths before it.
                    if (column + columnSpan <= frozenColumn) {
                        // Because columns left of horizontalBeginValue are not shown, x is the
                        // width between the first shown column and the cell.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);
                    } else {

                        // The cell starts frozen but reaches past the frozen edge. It is laid out
                        // twice: slot 0 with slot 1 as the frozen-strip area, and slot 2 shifted
                        // by the scrolled width with slot 3 as the scrolling area. A painter can
                        // then draw each copy inside its own area.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        // Slot 1 is the whole frozen strip, from the left edge of the grid to the
                        // frozen width, over the full grid height.
                        tmpRectangle2Ds[1].x = 0;
                        // This is the pixel width of the frozen columns that are shown. It is also
                        // where the scrolling area begins (slot 3's x).
                        tmpRectangle2Ds[1].width = columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        tmpRectangle2Ds[1].y = 0;
                        tmpRectangle2Ds[1].height = gridHeight;

                        // The scrolled copy subtracts the width of the columns that have scrolled
                        // out of view past the frozen ones. Example: two frozen columns of 50, a
                        // cell at column 1 spanning 3, a scroll of 1, and column 2 at 40 wide give
                        // x = 50 - 40 = 10 and a width of 130.
                        tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                        tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                        tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                        // Slot 3 starts at the frozen edge (100 in the example) and runs to the
                        // grid's right end, so only the part of the scrolled copy right of the
                        // frozen strip falls inside it.
                        tmpRectangle2Ds[3].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        // The width is whatever grid width remains after the frozen strip; it is
                        // computed from slot 3's own x, set on the line before.
                        tmpRectangle2Ds[3].width = gridWidth - tmpRectangle2Ds[3].x;
                        tmpRectangle2Ds[3].y = 0;
                        tmpRectangle2Ds[3].height = gridHeight;

                    }
                }
            }
            //cells right of the frozen columns
            else {
                //compute rectangle and fix the size
                if ((column <= frozenColumn + horizentalEndScrollValue)
                        && (row <= frozenRow + verticalEndScrollValue)
                        && (column + columnSpan > frozenColumn + horizentalScrollValue)
                        && (row + rowSpan > frozenRow + verticalScrollValue)) {
                    // For a cell right of the frozen columns, x is its offset from the first shown
                    // column, less the scrolled-out width. With frozen columns 0 and 1 at 50 each,
                    // a scroll of 3, columns 2 to 5 at 40, and the cell at column 6: 260 - 120 =
                    // 140, which is 40 past the frozen edge.
                    tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                            column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                    // Scrolling changes only the position, not the width, so the width is just the
                    // sum of the spanned columns.
                    tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                    tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                    tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                    //scrollable column area bounds
                    tmpRectangle2Ds[1].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                    // Slot 1 is the scrolling area right of the frozen columns. A painter should
                    // clip slot 0 to it so the cell never covers the frozen strip.
                    tmpRectangle2Ds[1].width = gridWidth - tmpRectangle2Ds[1].x;
                    tmpRectangle2Ds[1].y = 0;
                    tmpRectangle2Ds[1].height = gridHeight;
                }
            }
        }

        //if exists frozen row
        else if (frozenRow > 0 && frozenColumn <= 0) {
            // This is the mirror case for frozen rows only. Every slot is invalid again before
            // this branch decides which ones to fill.
            for (int i = 0; i < tmpRectangle2Ds.length; i++) {
                tmpRectangle2Ds[i].x = InValidDouble;
            }
            // A cell that starts in the frozen rows is placed without any vertical scroll offset,
            // because those rows never scroll.
            if (row < frozenRow) {
                //compute rectangle and fix the size
                if ((column <= frozenColumn + horizentalEndScrollValue)
                        && (column + columnSpan > frozenColumn + horizentalScrollValue)
                        && ((row + rowSpan >= verticalBeginValue))) {
                    // The cell ends within the frozen rows, so one rectangle is enough, just as in
                    // the column case.
                    if (row + rowSpan <= frozenRow) {
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);
                    } else {
                        // A cell that crosses the frozen-row edge gets two copies: slot 0
                        // unshifted with the frozen band in slot 1, and slot 2 shifted up by the
                        // scrolled height with the lower band in slot 3.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                        // Slot 1 is the frozen band at the top, the full grid width across, as
                        // tall as the frozen rows that are shown.
                        tmpRectangle2Ds[1].x = 0;
                        tmpRectangle2Ds[1].width = gridWidth;
                        tmpRectangle2Ds[1].y = 0;
                        // This is the pixel height of the frozen rows from verticalBeginValue; the
                        // lower scrolling band starts at this y.
                        tmpRectangle2Ds[1].height = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);

                        // With no frozen columns, x needs no horizontal scroll correction in this
                        // branch, so the unshifted column offset is used.
                        tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                column);
                        tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column,
                                column + columnSpan);
                        // y subtracts the height of the rows scrolled out below the frozen ones.
                        // Example: frozen rows of 20 and 20, a cell at row 1, a vertical scroll of
                        // 2, and scrolled rows of 25 give y = 20 - 50 = -30.
                        tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                        tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        // Slot 3 is the band below the frozen rows, over the full grid width; the
                        // shifted copy in slot 2 is seen only where it falls inside it.
                        tmpRectangle2Ds[3].x = 0;
                        tmpRectangle2Ds[3].width = gridWidth;
                        // The band starts at the frozen height, so anything the shifted copy
                        // places above this y lies outside the band.
                        tmpRectangle2Ds[3].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        tmpRectangle2Ds[3].height = gridHeight - tmpRectangle2Ds[3].y;

                    }
                }
            } else {
                //compute rectangle and fix the size
                if ((column <= frozenColumn + horizentalEndScrollValue)
                        && (row <= frozenRow + verticalEndScrollValue)
                        && (column + columnSpan > frozenColumn + horizentalScrollValue)
                        && (row + rowSpan > frozenRow + verticalScrollValue)) {
                    // A cell below the frozen rows is shifted only vertically. The left-edge
                    // offset is measured from horizontalBeginValue with no scroll subtraction.
                    tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                            column);
                    tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                            column + columnSpan);
                    // The row offset less the scrolled-out height. With frozen rows 0 and 1 at 20
                    // each, a scroll of 2, rows 2 to 4 at 25, and the cell at row 5: 115 - 50 =
                    // 65, which is 25 below the frozen band.
                    tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row) - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                    tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                    //scrollable rows area
                    tmpRectangle2Ds[1].x = 0;
                    tmpRectangle2Ds[1].width = gridWidth;
                    // Slot 1 starts at the bottom of the frozen rows; its height on the next line
                    // is what remains of the grid.
                    tmpRectangle2Ds[1].y = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                    tmpRectangle2Ds[1].height = gridHeight - tmpRectangle2Ds[1].y;
                }
            }
        }
        //if exists both frozen column and row
        else {
            //reset all rectangles to invalid
            for (int i = 0; i < tmpRectangle2Ds.length; i++) {
                // With both frozen rows and columns the grid has four areas. A cell may need up to
                // eight slots (four pairs of cell and area), and any left unset stay marked
                // invalid.
                tmpRectangle2Ds[i].x = InValidDouble;
            }
            //column<frozenColumn
            if (column < frozenColumn) {
                //cell inside the frozen columns
                if (column + columnSpan <= frozenColumn) {
                    //compute rectangle and fix the size
                    if (row < frozenRow) {
                        // This cell lies wholly in the frozen corner, so one unshifted rectangle
                        // is enough.
                        if (row + rowSpan <= frozenRow) {
                            // Both offsets are measured from the begin values, without any scroll
                            // subtraction, because neither frozen rows nor frozen columns scroll.
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column);
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);
                        } else {
                            //part one
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column);
                            // The cell is in the frozen columns but crosses the frozen-row edge,
                            // so it is laid out as two pairs stacked vertically: top-left and
                            // bottom-left.
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //part two
                            tmpRectangle2Ds[1].x = 0;
                            // Slot 1 is the frozen corner: as wide as the frozen columns and as
                            // tall as the frozen rows.
                            tmpRectangle2Ds[1].width = columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[1].y = 0;
                            // This is the pixel height of the shown frozen rows. Slot 3 below
                            // starts at this y.
                            tmpRectangle2Ds[1].height = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);

                            //part three
                            tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column);
                            // Slot 2 keeps the unshifted x, because the cell is still within the
                            // frozen columns; only its y is shifted by the vertical scroll.
                            tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            // The vertical shift subtracts the rows scrolled out past the frozen
                            // ones, the same formula as in the frozen-row-only branch.
                            tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                    - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                            tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //part four
                            tmpRectangle2Ds[3].x = 0;
                            // Slot 3 is the frozen-column strip below the corner, running down to
                            // the bottom of the grid.
                            tmpRectangle2Ds[3].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            // The strip starts at the frozen-row height, and its height is the
                            // rest of gridHeight.
                            tmpRectangle2Ds[3].y = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                            tmpRectangle2Ds[3].height = gridHeight - tmpRectangle2Ds[3].y;
                        }
                    }
                    //cell below the frozen rows
                    else if (row < frozenRow + verticalEndScrollValue && row + rowSpan > frozenRow + verticalScrollValue) {
                        // The cell lies below the frozen rows but inside the frozen columns, so
                        // only a vertical scroll shift applies.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                        // The subtracted height is the scrolled-out rows. It is the same quantity
                        // as elsewhere in this method, with the operands written in the other
                        // order.
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                - (double) rowHeightList.getRangeValue(frozenRow, verticalScrollValue + frozenRow);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        //scrollable row area
                        tmpRectangle2Ds[1].x = 0;
                        // Slot 1 is the frozen-column strip under the corner, the only area where
                        // this cell can appear.
                        tmpRectangle2Ds[1].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        // The strip begins at the frozen-row height and takes the rest of
                        // gridHeight on the following line.
                        tmpRectangle2Ds[1].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        tmpRectangle2Ds[1].height = gridHeight - tmpRectangle2Ds[1].y;
                    }
                }
                //cell reaching past the frozen columns
                else {
                    //compute rectangle and fix the size
                    if (row < frozenRow) {
                        // The cell starts in the frozen corner, crosses the frozen-column edge,
                        // and stays within the frozen rows, giving two pairs side by side across
                        // the top band.
                        if (row + rowSpan <= frozenRow) {
                            // The unshifted copy is measured from both begin values, like a cell
                            // wholly in the corner.
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column);
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //part two
                            tmpRectangle2Ds[1].x = 0;
                            // Slot 1 is the frozen corner, where the unshifted copy is drawn.
                            tmpRectangle2Ds[1].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[1].y = 0;
                            tmpRectangle2Ds[1].height = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);


                            //part three
                            tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                            // Slot 2 is shifted left by the scrolled-out column width but not
                            // vertically, because the cell stays within the frozen rows.
                            tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                            //part four
                            tmpRectangle2Ds[3].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            // Slot 3 is the top band right of the frozen columns; its height on
                            // the lines below is the frozen-row height.
                            tmpRectangle2Ds[3].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[3].y = 0;
                            tmpRectangle2Ds[3].height = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        } else {
                            //part one
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column);
                            // The cell crosses both frozen edges, so it is laid out four times,
                            // once for each area: corner, left strip, top band and scrolling area.
                            // These fill slots 0 to 7 in pairs.
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //part two
                            tmpRectangle2Ds[1].x = 0;
                            // The first pair is the unshifted cell in slot 0 and the frozen corner
                            // in slot 1.
                            tmpRectangle2Ds[1].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[1].y = 0;
                            tmpRectangle2Ds[1].height = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);


                            //part three
                            tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column);
                            // The second pair is shifted only vertically (slot 2), seen through
                            // the frozen-column strip below the corner (slot 3).
                            tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                    - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                            tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                            //part four
                            tmpRectangle2Ds[3].x = 0;
                            // Slot 3, the left strip, spans from the frozen-row height down to the
                            // bottom of the grid.
                            tmpRectangle2Ds[3].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[3].y = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                            tmpRectangle2Ds[3].height = gridHeight - tmpRectangle2Ds[3].y;

                            //part five
                            tmpRectangle2Ds[4].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                            // The third pair is shifted only horizontally (slot 4), seen through
                            // the top band right of the frozen columns (slot 5).
                            tmpRectangle2Ds[4].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[4].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[4].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                            //part six
                            tmpRectangle2Ds[5].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[5].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[5].y = 0;
                            tmpRectangle2Ds[5].height = rowHeightList.getRangeValue(verticalBeginValue, frozenRow);


                            //part 7
                            tmpRectangle2Ds[6].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                            // The fourth pair is shifted both ways (slot 6), seen through the
                            // scrolling area in the bottom right (slot 7).
                            tmpRectangle2Ds[6].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            // The vertical shift is the same scrolled-out height used for slot 2,
                            // so slots 2 and 6 share y and differ only in x.
                            tmpRectangle2Ds[6].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                    - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                            tmpRectangle2Ds[6].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);


                            //part eight
                            tmpRectangle2Ds[7].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[7].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[7].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                            tmpRectangle2Ds[7].height = gridHeight - tmpRectangle2Ds[3].y;
                        }
                    }
                    //cell below the frozen rows
                    else if (row < frozenRow + verticalEndScrollValue && row + rowSpan > frozenRow + verticalScrollValue) {
                        // The cell sits in and past the frozen columns but below the frozen rows,
                        // so only the two lower areas apply: the left strip and the scrolling
                        // area.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                        // Every copy in this case is shifted up by the scrolled-out rows, since
                        // the cell lies below the frozen band.
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        //scrollable row area
                        tmpRectangle2Ds[1].x = 0;
                        // Slot 1 is the frozen-column strip below the corner, paired with the copy
                        // in slot 0 that has no horizontal shift.
                        tmpRectangle2Ds[1].width = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        tmpRectangle2Ds[1].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        tmpRectangle2Ds[1].height = gridHeight - tmpRectangle2Ds[3].y;


                        //float
                        tmpRectangle2Ds[2].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column)
                                - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                        // Slot 2 is shifted both ways and is paired with slot 3, the scrolling
                        // area.
                        tmpRectangle2Ds[2].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                        tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                        tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        //scrollable row and column area
                        tmpRectangle2Ds[3].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        // Slot 3 starts at the frozen width and the frozen height and covers the
                        // rest of the grid.
                        tmpRectangle2Ds[3].width = gridWidth - tmpRectangle2Ds[3].x;
                        tmpRectangle2Ds[3].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        tmpRectangle2Ds[3].height = gridHeight - tmpRectangle2Ds[3].y;
                    }
                }
            }
            //column>=frozenColumn
            else {
                //compute rectangle and fix the size
                if ((column <= frozenColumn + horizentalEndScrollValue)
                        && (column + columnSpan > frozenColumn + horizentalScrollValue)) {
                    //compute rectangle and fix the size
                    if (row < frozenRow) {
                        if (row + rowSpan <= frozenRow) {
                            // The cell is right of the frozen columns and within the frozen rows,
                            // so only a horizontal scroll shift applies.
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //scrollable column area bounds
                            tmpRectangle2Ds[1].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                            tmpRectangle2Ds[1].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[1].y = 0;
                            tmpRectangle2Ds[1].height = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        } else {
                            // The cell is right of the frozen columns and crosses the frozen-row
                            // edge, giving a copy in the top band and one in the scrolling area.
                            tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                            tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column,
                                    column + columnSpan);
                            tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row);
                            tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //scrollable column area bounds
                            tmpRectangle2Ds[1].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    frozenColumn);
                            // Slot 1 is the top band right of the frozen columns, with the
                            // frozen-row height as its height.
                            tmpRectangle2Ds[1].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[1].y = 0;
                            tmpRectangle2Ds[1].height = (double) rowHeightList.getRangeValue(verticalBeginValue,
                                    frozenRow);

                            //part below the frozen rows
                            tmpRectangle2Ds[2].x = tmpRectangle2Ds[0].x;
                            // The lower copy keeps slot 0's x and width, because both copies share
                            // the same horizontal shift; only y differs.
                            tmpRectangle2Ds[2].width = tmpRectangle2Ds[0].width;
                            tmpRectangle2Ds[2].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                    - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                            tmpRectangle2Ds[2].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                            //scrollable row and column area
                            tmpRectangle2Ds[3].x = (double) columnWidthList.getRangeValue(horizontalBeginValue,
                                    frozenColumn);
                            tmpRectangle2Ds[3].width = gridWidth - tmpRectangle2Ds[3].x;
                            tmpRectangle2Ds[3].y = (double) rowHeightList.getRangeValue(verticalBeginValue,
                                    frozenRow);
                            tmpRectangle2Ds[3].height = gridHeight - tmpRectangle2Ds[3].y;
                        }
                    }
                    //cell below the frozen rows
                    else if (row < frozenRow + verticalEndScrollValue && row + rowSpan > frozenRow + verticalScrollValue) {
                        // A cell entirely in the scrolling area is shifted on both axes by the
                        // widths and heights that have scrolled out.
                        tmpRectangle2Ds[0].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, column) - (double) columnWidthList.getRangeValue(frozenColumn, frozenColumn + horizentalScrollValue);
                        tmpRectangle2Ds[0].width = (double) columnWidthList.getRangeValue(column, column + columnSpan);
                        tmpRectangle2Ds[0].y = (double) rowHeightList.getRangeValue(verticalBeginValue, row)
                                - (double) rowHeightList.getRangeValue(frozenRow, frozenRow + verticalScrollValue);
                        tmpRectangle2Ds[0].height = (double) rowHeightList.getRangeValue(row, row + rowSpan);

                        //scrollable row and column area
                        tmpRectangle2Ds[1].x = (double) columnWidthList.getRangeValue(horizontalBeginValue, frozenColumn);
                        // Slot 1 is the scrolling area in the bottom right, past both the frozen
                        // width and the frozen height.
                        tmpRectangle2Ds[1].width = gridWidth - tmpRectangle2Ds[1].x;
                        tmpRectangle2Ds[1].y = (double) rowHeightList.getRangeValue(verticalBeginValue, frozenRow);
                        tmpRectangle2Ds[1].height = gridHeight - tmpRectangle2Ds[1].y;
                    }
                }
            }
        }
        //if need to scale
        if (scale != 1.0d) {
            // Scaling is done once, after all the layout work, so that every branch above can work
            // in unscaled report units.
            for (int i = 0; i < tmpRectangle2Ds.length; i++) {
                // Invalid slots are skipped so their x stays exactly InValidDouble. Callers
                // compare against that value, and a scaled marker would no longer match.
                if (tmpRectangle2Ds[i].x != InValidDouble) {
                    // Position and size are scaled alike. With a scale of 1.5, a slot at x = 140
                    // with width 40 becomes x = 210 with width 60.
                    tmpRectangle2Ds[i].x *= scale;
                    tmpRectangle2Ds[i].y *= scale;
                    tmpRectangle2Ds[i].width *= scale;
                    tmpRectangle2Ds[i].height *= scale;
                }
            }
        }
    }

    /**
     * Calculates the scaled screen rectangle of a cell area without frozen parts.
     * When isSupportNull is set and the area lies past the visible end,
     * the rectangle gets an invalid size.
     */
    public static void caculateElementBounds2(Rectangle2D rectangle,
                                              DynamicValueList rowHeightList, DynamicValueList columnWidthList,
                                              int verticalScrollValue, int horizentalScrollValue,
                                              int verticalEndScrollValue, int horizentalEndScrollValue,
                                              int row, int column, int rowSpan, int columnSpan,
                                              boolean isSupportNull, double scale) {
        //set rect to null
        if ((column > horizentalEndScrollValue) && (isSupportNull)) {
            // With isSupportNull, a cell right of the last visible column gets x and y of -1 and a
            // width and height of InValidDouble, so callers can tell from the size that there is
            // nothing to draw. Without the flag, off-screen cells still get real bounds.
            rectangle.setRect(-1, -1, InValidDouble, InValidDouble);
            return;
        }

        // The column offset is computed before the row check, but it is used only if that check
        // also passes.
        double locX = (double) columnWidthList.getRangeValue(horizentalScrollValue,
                column);
        // The width covers the merged span; for columnSpan 1 it is just the cell's own column
        // width.
        double locWidth = (double) columnWidthList.getRangeValue(column, column + columnSpan);

        //set rect to null
        if ((row > verticalEndScrollValue) && (isSupportNull)) {
            // The same invalid marker is used when the row lies below the last visible row.
            rectangle.setRect(-1, -1, InValidDouble, InValidDouble);
            return;
        }
        // y is the height of the rows between the vertical scroll value and the cell's row,
        // unscaled until the final setRect.
        double locY = (double) rowHeightList.getRangeValue(verticalScrollValue, row);
        double locHeight = (double) rowHeightList.getRangeValue(row, row + rowSpan);

        //set rect value according scale
        rectangle.setRect(locX * scale, locY * scale, locWidth * scale, locHeight * scale);

    }

    //adjust the paint for cell elements
    public static void adjustFrozenCellElementPaint(Rectangle2D rectangle,
                                                    DynamicValueList rowHeightList, DynamicValueList columnWidthList,
                                                    int verticalEndScrollValue, int horizentalEndScrollValue,
                                                    int frozenRow, int frozenColumn,
                                                    CellElement tmpCellElement, Rectangle2D tmpCellElemntBounds) {
        //resize for frozen columns
        if (frozenColumn > 0) {
            // This is the total unscaled width of the frozen columns from column 0. Frozen areas
            // always begin at the grid's left edge.
            double newWidth = (double) columnWidthList.getRangeValue(0, frozenColumn);
            // A cell inside the frozen columns is cut off at the frozen edge. With a frozen width
            // of 100 and bounds at x = 70, width 60, the width becomes min(60, 30) = 30.
            if (tmpCellElement.getColumn() < frozenColumn) {
                // The width is limited to what remains between the cell's left bounds and the
                // frozen edge; x, y and height are kept.
                rectangle.setRect(rectangle.getX(), rectangle.getY(), Math.min(tmpCellElemntBounds.getWidth(),
                        newWidth - tmpCellElemntBounds.getX()), rectangle.getHeight());
            } else {
                // A cell in the scrolling columns has its paint x pushed to at least the frozen
                // edge relative to its bounds. Bounds at x = 80 with a frozen width of 100 give x
                // = 20, so nothing is painted over the frozen strip.
                rectangle.setRect(Math.max(newWidth - tmpCellElemntBounds.getX(), rectangle.getX()), rectangle.getY(),
                        rectangle.getWidth(), rectangle.getHeight());
            }
        }
        //resize for frozen rows
        if (frozenRow > 0) {
            // This is the vertical counterpart: the total unscaled height of the frozen rows from
            // row 0.
            double newHeight = (double) rowHeightList.getRangeValue(0, frozenRow);
            // A cell in the frozen rows has its height capped at the frozen-row edge, in the same
            // way as the column case.
            if (tmpCellElement.getRow() < frozenRow) {
                rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
                        Math.min(rectangle.getHeight(), newHeight - tmpCellElemntBounds.getY()));
            } else {
                // A cell below the frozen rows starts at least at the frozen edge, measured
                // relative to its bounds' y.
                rectangle.setRect(rectangle.getX(), Math.max(newHeight - tmpCellElemntBounds.getY(), rectangle.getY())
                        , rectangle.getWidth(), rectangle.getHeight());
            }
        }
    }

    /**
     * Returns a pair of the float element under the point and the cursor to show, or null when no
     * element is hit. A resize handle on the only selected element wins at once; otherwise the
     * last element whose body contains the point gives a move cursor.
     */
    public static Object[] getAboveFloatElementCursor(ReportPane reportPane,
                                                      double evtX, double evtY) {
        // This stays null unless some element's body contains the point, so null tells callers to
        // use the cell cursor.
        Object[] returnObject = null;
        // The report, the grid and the selection are read fresh on each call, so the result
        // follows the current scroll and selection.
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        //first to find float elements
        Iterator flotIt = report.floatIterator();
        // The elements are checked in floatIterator order. For body hits a later element replaces
        // an earlier one, so the last hit in that order is returned.
        while (flotIt.hasNext()) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            // The element's corners are recomputed from the current scroll values on every pass;
            // see caculateFloatElementLocations for how the offsets are summed.
            double[] floatArray = caculateFloatElementLocations(tmpFloatElement, ReportHelper.getColumnWidthList(report),
                    ReportHelper.getRowHeightList(report), reportPane.getGrid().getVerticalValue(), reportPane.getGrid().getHorizontalValue());
            //get float areas
            double floatX1 = floatArray[0];
            double floatY1 = floatArray[1];
            double floatX2 = floatArray[2];
            double floatY2 = floatArray[3];
            // The hit area uses the element's own size from its top-left corner, so it covers the
            // same region as floatX1..floatX2 and floatY1..floatY2.
            Rectangle2D floatElementRect = new Rectangle2D.Double(floatArray[0], floatArray[1],
                    tmpFloatElement.getSize().getWidth(), tmpFloatElement.getSize().getHeight());
            //not selected: only the move cursor inside the element
            if (!gridSelection.containFloatName(tmpFloatElement.getName())) {
                // An element that is not selected can only give a move cursor, and only when the
                // point is inside its body.
                if (floatElementRect.contains(evtX, evtY)) {
                    returnObject = new Object[]{tmpFloatElement, new Cursor(Cursor.MOVE_CURSOR)};
                }
                // Handles are skipped for elements that are not selected.
                continue;
            }
            Cursor cursor = null;
            // Resize handles exist only when exactly one float element is selected; with several
            // selected, each of them reacts only to body hits.
            if (gridSelection.getFloatNameCount() == 1) {
                //calculate selected drag rect
                Rectangle2D[] cornerRect = new Rectangle2D[]{
                        new Rectangle2D.Double(floatX1 - 3, floatY1 - 3, 6, 6),
                        new Rectangle2D.Double((floatX1 + floatX2) / 2 - 3, floatY1 - 3, 6, 6),
                        new Rectangle2D.Double(floatX2 - 3, floatY1 - 3, 6, 6),
                        new Rectangle2D.Double(floatX2 - 3, (floatY1 + floatY2) / 2 - 3, 6, 6),
                        new Rectangle2D.Double(floatX2 - 3, floatY2 - 3, 6, 6),
                        new Rectangle2D.Double((floatX1 + floatX2) / 2 - 3, floatY2 - 3, 6, 6),
                        new Rectangle2D.Double(floatX1 - 3, floatY2 - 3, 6, 6),
                        new Rectangle2D.Double(floatX1 - 3, (floatY1 + floatY2) / 2 - 3, 6, 6)
                };
                // This array runs parallel to cornerRect: clockwise from the top-left, each handle
                // is a 6 by 6 square centred on a corner or edge midpoint. For an element from
                // (100,50) to (200,90), the N handle covers x 147..153 and y 47..53.
                int[] cursorType = new int[]{Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR,
                        Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR};

                // The first handle containing the point wins. Handles overlap only when the
                // element is smaller than about 6 pixels on a side.
                for (int c = 0; c < cornerRect.length; c++) {
                    if (cornerRect[c].contains(evtX, evtY)) {
                        cursor = new Cursor(cursorType[c]);
                        break;
                    }
                }
            }
            // A body hit records a move cursor but does not return, so a later element's resize
            // handle can still take precedence.
            if (floatElementRect.contains(evtX, evtY) && cursor == null) {
                returnObject = new Object[]{tmpFloatElement, new Cursor(Cursor.MOVE_CURSOR)};
            }
            // A resize handle returns at once, before later elements are examined.
            if (cursor != null) {
                return new Object[]{tmpFloatElement, cursor};
            }
        }
        // Returns the last body hit, or null.
        return returnObject;
    }

    // calculate floatElements locations
    public static double[] caculateFloatElementLocations(FloatElement floatElement,
                                                         DynamicValueList columnWidthList, DynamicValueList rowHeightList,
                                                         int verticalValue, int horizentalValue) {
        // x is the width of the columns from the horizontal scroll value up to the anchor column,
        // plus the element's left offset in that cell. With a scroll of 2, an anchor at column 4,
        // columns 2 and 3 at 60 and 70, and a left distance of 10, x = 140.
        double floatX = (double) columnWidthList.getRangeValue(horizentalValue, floatElement.getColumn())
                + (double) floatElement.getLeftDistance();
        double floatY = (double) rowHeightList.getRangeValue(verticalValue, floatElement.getRow())
                + (double) floatElement.getTopDistance();
        // The right and bottom edges add the element's size, so the array is {x1, y1, x2, y2} in
        // unscaled pixels.
        double floatX2 = floatX + floatElement.getSize().getWidth();
        double floatY2 = floatY + floatElement.getSize().getHeight();
        return new double[]{floatX, floatY, floatX2, floatY2};
    }

    /**
     * Turns a pane point into the column and row under it by adding up scaled widths and heights.
     * The result may be negative or past the report's end; getAdjustEventColumnRow clamps it.
     */
    public static ColumnRow getEventColumnRow(ReportPane reportPane, double evtX, double evtY) {
        Report report = reportPane.getReport();
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
        int verticalValue = reportPane.getGrid().getVerticalValue();
        int horizentalValue = reportPane.getGrid().getHorizontalValue();
        int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();
        int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();

        // This running total holds the scaled pixel edge reached so far. It starts at 0, the left
        // edge of the grid.
        double tmpIntCol = 0.0d;
        int selectedCellColumn = 0;
        //take it as the normal operation when evtX is smaller than 0 and no exist frozen column
        if (evtX < 0 && reportPane.getFrozenColumn() <= 0) {
            //found the first right column
            selectedCellColumn = horizentalValue;
            // For a point left of the grid with no frozen columns, the loop walks left,
            // subtracting scaled widths from the scroll column. With evtX = -30, a scroll of 5 and
            // 20-pixel columns: the total is -20 after column 5, then -40 after column 4, which
            // passes -30, so the result is 4.
            while (true) {
                tmpIntCol -= ((double) columnWidthList.get(selectedCellColumn)) * reportPane.getScale();
                if (tmpIntCol < evtX) {
                    break;
                }
                selectedCellColumn--;
            }
        } else {
            //first look inside the frozen columns
            boolean isInnerFrozen = false;
            // The frozen columns are tried first, from horizontalBeginValue. The first column
            // whose right edge passes evtX is chosen. At scale 2 with two frozen columns of 30,
            // evtX = 70 gives totals of 60 and then 120, so the result is column 1.
            for (int i = horizontalBeginValue; i < reportPane.getFrozenColumn(); i++) {
                tmpIntCol += ((double) columnWidthList.get(i)) * reportPane.getScale();
                if (tmpIntCol > evtX) {
                    selectedCellColumn = i;
                    isInnerFrozen = true;
                    break;
                }
            }
            //not innerFrozen
            if (!isInnerFrozen) {
                //found the first right column
                selectedCellColumn = horizentalValue + reportPane.getFrozenColumn();
                // Otherwise the walk continues from the first scrolled column, horizentalValue +
                // frozenColumn. The running total already holds the full frozen width, so the
                // scrolling columns are measured from the frozen edge.
                while (true) {
                    tmpIntCol += ((double) columnWidthList.get(selectedCellColumn)) * reportPane.getScale();
                    if (tmpIntCol > evtX) {
                        break;
                    }
                    selectedCellColumn++;
                }
            }
        }

        // The row search repeats the column logic with heights, frozen rows and the vertical
        // scroll values.
        double tmpIntRow = 0.0d;
        int selectedCellRow = 0;
        // A point above the grid with no frozen rows walks upward from the vertical scroll row,
        // subtracting scaled heights until the total passes evtY.
        if (evtY < 0 && reportPane.getFrozenRow() <= 0) {
            //found the first right row
            selectedCellRow = verticalValue;
            // Each step subtracts one row height before testing, so the first row checked is the
            // scroll row itself.
            while (true) {
                tmpIntRow -= ((double) rowHeightList.get(selectedCellRow)) * reportPane.getScale();
                if (tmpIntRow < evtY) {
                    break;
                }
                selectedCellRow--;
            }
        } else {
            //first look inside the frozen rows
            boolean isInnerFrozen = false;
            // The frozen rows are checked first; the first row whose bottom edge passes evtY is
            // chosen.
            for (int i = verticalBeginValue; i < reportPane.getFrozenRow(); i++) {
                tmpIntRow += ((double) rowHeightList.get(i)) * reportPane.getScale();
                if (tmpIntRow > evtY) {
                    selectedCellRow = i;
                    isInnerFrozen = true;
                    break;
                }
            }
            //not innerFrozen
            if (!isInnerFrozen) {
                //found the first right row
                selectedCellRow = verticalValue + reportPane.getFrozenRow();
                // Past the frozen rows, the walk starts at verticalValue + frozenRow and goes on
                // adding scaled heights to the frozen total.
                while (true) {
                    tmpIntRow += ((double) rowHeightList.get(selectedCellRow)) * reportPane.getScale();
                    if (tmpIntRow > evtY) {
                        break;
                    }
                    selectedCellRow++;
                }
            }
        }
        // The column and row found by the two searches are combined; neither has been clamped.
        return ColumnRow.valueOf(selectedCellColumn, selectedCellRow);
    }

    /**
     * Returns the event column and row, not below 0 and, unless the pane is endless,
     * not past the last row and column of the report.
     */
    public static ColumnRow getAdjustEventColumnRow(ReportPane reportPane, double evtX, double evtY) {
        // Takes the unclamped cell and clamps it to the report. Negative indices become 0 first.
        ColumnRow selectedCellPoint = getEventColumnRow(reportPane, evtX, evtY);
        // Clamps negative values to 0. A click left of a non-frozen grid selects column 0, not a
        // negative column.
        int col = Math.max(selectedCellPoint.getColumn(), 0);
        int row = Math.max(selectedCellPoint.getRow(), 0);

        Report report = reportPane.getReport();
        // An endless pane allows rows past the report's end, so the upper clamp is applied only
        // when the rows are bounded.
        if (!reportPane.isRowEndless()) {
            // The clamp compares the raw row, not the one already raised to 0. With a report of 0
            // rows, a row past the end becomes -1, which overrides the earlier Math.max.
            if (selectedCellPoint.getRow() > report.getRowCount() - 1) {
                row = report.getRowCount() - 1;
            }
        }
        // Columns are handled the same way: an endless pane leaves the column unclamped at the
        // top.
        if (!reportPane.isColumnEndless()) {
            if (selectedCellPoint.getColumn() > report.getColumnCount() - 1) {
                col = report.getColumnCount() - 1;
            }
        }
        return ColumnRow.valueOf(col, row);
    }

    /**
     * Moves the single-cell selection to the given cell, wrapping at report edges like a text
     * cursor. Moving past the last column goes to column 0 of the next row, and the row can wrap
     * too. With 5 columns and 3 rows, (5,2) becomes (0,3) and then (0,0).
     */
    public static void doSelectCell(ReportPane reportPane, int cellColumn, int cellRow) {
        Report report = reportPane.getReport();
        //when column didn't has end values
        if (!reportPane.isColumnEndless() && cellColumn > report.getColumnCount() - 1) {
            // Wrapping right moves to the start of the next row; the row check just below wraps
            // that row back to 0 if it passes the end.
            cellColumn = 0;
            cellRow++;
            //when row didn't has end values
            if (!reportPane.isRowEndless() && cellRow > report.getRowCount() - 1) {
                cellRow = 0;
            }
        }
        //when column didn't has end values
        if (!reportPane.isColumnEndless() && cellColumn < 0) {
            // Wrapping left moves to the last column of the previous row. With bounded rows, row
            // -1 becomes the last row.
            cellColumn = report.getColumnCount() - 1;
            cellRow--;
            //when row didn't has end values
            if (!reportPane.isRowEndless() && cellRow < 0) {
                cellRow = report.getRowCount() - 1;
            }
        }
        //when row didn't has end values
        if (!reportPane.isRowEndless() && cellRow > report.getRowCount() - 1) {
            // Wrapping down moves to the next column, going to column 0 after the last one. These
            // checks run after the column checks, so a diagonal move is settled column first.
            cellRow = 0;
            cellColumn++;
            //when column didn't has end values
            if (!reportPane.isColumnEndless() && cellColumn > report.getColumnCount() - 1) {
                cellColumn = 0;
            }
        }
        //when row didn't has end values
        if (!reportPane.isRowEndless() && cellRow < 0) {
            // Wrapping up goes to the last row of the previous column, and column -1 becomes the
            // last column.
            cellRow = report.getRowCount() - 1;
            cellColumn--;
            //when column didn't has end values
            if (!reportPane.isColumnEndless() && cellColumn < 0) {
                cellColumn = report.getColumnCount() - 1;
            }
        }

        // The selection is reset even when nothing wrapped, so earlier multi-area or float
        // selections are dropped.
        GridSelection gridSelection = reportPane.getGridSelection();
        // Type 0 marks a cell selection; caculateElementsTransferable and dealCellSelection treat
        // type 1 as a float-element selection.
        gridSelection.setType(0);
        // An element found at this position supplies its own origin and spans, so a merged cell is
        // selected as a whole.
        CellElement cellElement = report.getCellElement(cellColumn, cellRow);
        if (cellElement == null) {
            //when it not exist
            gridSelection.setEditBounds(cellColumn, cellRow, 1, 1);
            gridSelection.setOnlyCellBounds(cellColumn, cellRow, 1, 1);
        } else {
            // Both bounds use the element's origin rather than the requested coordinates, so the
            // selection snaps to the merged cell's top-left.
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow()
                    , cellElement.getColumnSpan(), cellElement.getRowSpan());
            gridSelection.setOnlyCellBounds(cellElement.getColumn(), cellElement.getRow()
                    , cellElement.getColumnSpan(), cellElement.getRowSpan());
        }

        // Listeners are notified only after both bounds have been set, so they never see a
        // half-updated selection.
        reportPane.fireGridSelectionChanged();
    }

    /**
     * Construct elements transferable.
     */
    public static ElementsTransferable caculateElementsTransferable(ReportPane reportPane) {
        // Builds clipboard content from the current selection: a FloatElementsClip for a float
        // selection, otherwise a CellElementsClip. Positions are stored relative to the copied
        // area's top-left.
        ElementsTransferable elementsTransferable = new ElementsTransferable();
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        // Type 1 is handled as a float-element selection; any other type copies cells.
        int type = gridSelection.getType();
        //float element
        if (type == 1) {
            // Float elements are collected into a single clip, whatever their count.
            FloatElementsClip floatElementsClip = new FloatElementsClip();
            //need also get the left top point at first
            int floatNameCount = gridSelection.getFloatNameCount();
            // The first pass finds the smallest anchor column and row among the named elements. If
            // no name resolves, both stay at Integer.MAX_VALUE and the clip stays empty.
            int minColumn = Integer.MAX_VALUE;
            int minRow = Integer.MAX_VALUE;
            for (int i = 0; i < floatNameCount; i++) {
                String floatName = gridSelection.getFloatName(i);
                FloatElement tmpFloatElement = report.getFloatElement(floatName);
                if (tmpFloatElement != null) {
                    minColumn = Math.min(minColumn, tmpFloatElement.getColumn());
                    minRow = Math.min(tmpFloatElement.getRow(), minRow);
                }
            }
            // The second pass copies each element with its anchor made relative to that minimum.
            // Elements at (3,5) and (6,4) have the minimum (3,4), so they become (0,1) and (3,0).
            for (int i = 0; i < floatNameCount; i++) {
                String floatName = gridSelection.getFloatName(i);
                FloatElement tmpFloatElement = report.getFloatElement(floatName);
                if (tmpFloatElement != null) {
                    try {
                        // The element is cloned so the report's own element keeps its position;
                        // only the copy is re-anchored.
                        FloatElement newFloatElement = (FloatElement) tmpFloatElement.clone();
                        //set its column and row to the relative position
                        newFloatElement.setColumn(tmpFloatElement.getColumn() - minColumn);
                        newFloatElement.setRow(tmpFloatElement.getRow() - minRow);
                        floatElementsClip.addFloatElement(newFloatElement);
                    } catch (CloneNotSupportedException ce) {
                        // A clone failure is logged and that element is left out; the rest of the
                        // selection is still copied.
                        FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
                    } catch (Exception e) {
                    	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            // The float clip is the transferable's only object in this branch.
            elementsTransferable.addObject(floatElementsClip);
        }
        //cell or parameters
        else {
            // Only the first cell rectangle is copied. Other areas of a multi-area selection are
            // ignored.
            Rectangle cellRectangle = gridSelection.getFirstCellRectangle();
            // The clip takes the selection's column and row count, so pasting can rebuild a block
            // of the same size.
            CellElementsClip cellElementsClip = new CellElementsClip(cellRectangle.width,
                    cellRectangle.height);
            Rectangle selectionBounds = new Rectangle(cellRectangle.x, cellRectangle.y,
                    cellRectangle.width, cellRectangle.height);
            // The report yields the elements that intersect the selection; the checks below keep
            // only those wholly inside it.
            Iterator cells = report.intersect(cellRectangle.x, cellRectangle.y,
                    cellRectangle.width, cellRectangle.height);
            while (cells.hasNext()) {
                CellElement cellElement = (CellElement) cells.next();
                Rectangle tmpCellBound = new Rectangle(cellElement.getColumn(), cellElement.getRow(),
                        cellElement.getColumnSpan(), cellElement.getRowSpan());
                // A merged cell must lie fully inside the selection to be copied. Cells that only
                // cross its border are left out, as the empty branch below records.
                if (selectionBounds.equals(tmpCellBound)
                        || selectionBounds.contains(tmpCellBound)) {
                    // Each copied element is re-based relative to the selection. With the
                    // selection at (2,3), a cell at (4,5) is stored at (2,2).
                    cellElementsClip.addCellElement(cellElement.deriveCellElement(
                            cellElement.getColumn() - cellRectangle.x, cellElement.getRow() - cellRectangle.y));
                } else if (selectionBounds.intersects(tmpCellBound)) {
                    //cells only partly inside the selection are not copied
                }
            }
            // The cell clip is the transferable's only object; replication reads it back with
            // getFirstObject.
            elementsTransferable.addObject(cellElementsClip);
        }
        return elementsTransferable;
    }

    /**
     * Pastes a cell clip with its top-left at (startColumn, startRow), keeping only the cells that
     * fall within the target area given by column, row and the two spans. Replication uses this to
     * cut off a partial last block.
     */
    public static void pasteElementsCopyToReport(CellElementsClip elementsCopy, Report report,
                                                 int startColumn, int startRow, int column, int row, int columnSpan, int rowSpan) {
        //only add the cells that fall inside the target bounds
        int cellElementCount = elementsCopy.getCellElementCount();
        // Elements are derived one by one, in clip order.
        for (int i = 0; i < cellElementCount; i++) {
            CellElement cellElement = elementsCopy.getCellElement(i);
            // deriveCellElement places a copy at the shifted position. The clip's stored element
            // is not moved, so the same clip can be pasted many times.
            cellElement = cellElement.deriveCellElement(startColumn + cellElement.getColumn(),
                    startRow + cellElement.getRow());
            // The target area is half-open. With a start of (2,10) and a 3 by 2 target at (2,10),
            // a clip cell at (1,2) lands at (3,12); since 12 is not less than 12, it is skipped.
            if ((cellElement.getColumn() < column + columnSpan)
                    && (cellElement.getRow() < row + rowSpan)
                    && (cellElement.getColumn() >= column)
                    && (cellElement.getRow() >= row)) {
                // Only cells inside the area reach the report.
                report.addCellElement(cellElement);
            }
        }
    }

    /**
     * Fills the dragged area from the original selection by sequencing its elements.
     */
    public static void intelliElementsIterating(ReportPane reportPane, Rectangle editRectangle,
                                                Rectangle oldCellRectangle, Rectangle dragCellRectangle, boolean isNeedRepaint, boolean isDataChanged) {
        // editRectangle is passed in the constructor's oldEditRectangle position; both names refer
        // to the selection before the drag.
        IntelliElements intelliElements = new IntelliElements(reportPane, editRectangle, oldCellRectangle, dragCellRectangle, isNeedRepaint, isDataChanged);
        // This entry point always sequences. Replication runs only when ACTION_REPLICATION is set
        // on an IntelliElements.
        intelliElements.setAction(IntelliElements.ACTION_SEQUENCING);
        // With style support on, each generated cell takes the source cell's style through
        // applyStyle.
        intelliElements.setStyleSupported(true);
        // The direction is worked out inside doIntelliAction, so the caller passes only
        // rectangles.
        intelliElements.doIntelliAction();
    }

    /**
     * @return the model coordinate of last row, last column respectively
     */
    public static ColumnRow getLastColumnRowOfReportPane(ReportPane reportPane) {
        //last col
        int horizontalValue = reportPane.getGrid().getHorizontalValue();
        // The extent is how many columns the viewport shows; adding it to the scroll value gives
        // the last visible scrolled column.
        int horizontalExtent = reportPane.getGrid().getHorizontalExtent();
        int reportLastColumn = reportPane.getReport().getColumnCount() - 1;
        // The +1 takes in the column partly shown at the right edge.
        int horizontalEndValue = horizontalValue + horizontalExtent + 1;
        //clamp to the report when the viewport is not endless
        if (!reportPane.isColumnEndless()) {
            // A bounded report caps the end at its last column, less the frozen count, because the
            // frozen columns are added back below. With a scroll of 3, an extent of 10, 2 frozen
            // columns and 8 report columns: min(14, 5) = 5, then 7 after adding the frozen
            // columns, then 8.
            horizontalEndValue = Math.min(horizontalEndValue, reportLastColumn - reportPane.getFrozenColumn());
        }
        // The frozen columns are added back, so the value counts from column 0 of the report
        // rather than from the scroll position.
        horizontalEndValue += reportPane.getFrozenColumn();
        //scopebar starts from 0
        horizontalEndValue++;

        //last row.
        int verticalValue = reportPane.getGrid().getVerticalValue();
        int verticalExtent = reportPane.getGrid().getVerticalExtent();
        int reportLastRow = reportPane.getReport().getRowCount() - 1;
        // The row end is worked out in the same way from the vertical scroll value and extent.
        int verticalEndValue = verticalValue + verticalExtent + 1;
        //clamp to the report when the viewport is not endless
        if (!reportPane.isRowEndless()) {
            // For bounded rows the end is capped at the last report row, less the frozen rows that
            // are added back next.
            verticalEndValue = Math.min(verticalEndValue, reportLastRow - reportPane.getFrozenRow());
        }
        verticalEndValue += reportPane.getFrozenRow();
        //scopebar starts from 0.
        verticalEndValue++;

        // Both values are one past the last index, so they work as exclusive ends or counts.
        return ColumnRow.valueOf(horizontalEndValue, verticalEndValue);
    }


    /**
     * @return the column and row count of the report, at least 1 each
     */
    public static ColumnRow getAdjustLastColumnRowOfReportPane(ReportPane reportPane) {
        // Unlike getLastColumnRowOfReportPane, this ignores the viewport and returns the report's
        // full size.
        Report report = reportPane.getReport();
        // The size is raised to at least 1, so an empty report still reports a 1 by 1 area.
        return ColumnRow.valueOf(Math.max(1, report.getColumnCount()), Math.max(1, report.getRowCount()));
    }

    /**
     * calculate the forced paging lines for cellelement
     */
    public static void calculateForcedPagingOfCellElement(List paperMarginLineList, ReportPane reportPane, CellElement tmpCellElement,
                                                          double hideWidth, double hideHeight, double frozenWidth, double frozenHeight) {
        // A null cell adds no lines and leaves the list unchanged.
        if (tmpCellElement == null) {
            return;
        }

        Report report = reportPane.getReport();
        // Widths and heights are summed from column 0 and row 0, unscaled, so the lines use report
        // coordinates shifted by the hidden amounts.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

        // Vertical lines run the pane's full height and horizontal lines its full width.
        int width = reportPane.getSize().width;
        int height = reportPane.getSize().height;

        // Each of the four page flags adds at most one line. A missing CellPageAttr adds none.
        CellPageAttr cellPageAttr = tmpCellElement.getCellPageAttr();
        if ((cellPageAttr != null) && (cellPageAttr.isPageAfterColumn())) {
            // A page break after the cell falls on its right edge: the width of the columns from 0
            // to column + columnSpan.
            double sumWidth = (double) columnWidthList.getRangeValueFromZero(tmpCellElement.getColumn()
                    + tmpCellElement.getColumnSpan());
            // A position in the scrolling area is shifted left by the hidden width. If it then
            // falls inside the frozen area, it becomes -1 so the line lies off-screen. With a
            // frozen width of 100 and a hidden width of 300, 350 becomes -1 and 500 becomes 200.
            if (sumWidth >= frozenWidth) {
                // Positions left of the frozen edge are frozen and are not shifted by scrolling.
                sumWidth -= hideWidth;
                if (sumWidth < frozenWidth) {
                    // Off-screen lines are kept at -1 rather than dropped, so later duplicate
                    // removal still compares them.
                    sumWidth = -1.0d;
                }
            }
            // The line spans the whole pane height at the break's x.
            Line2D tmpLine2D = new Line2D.Double(sumWidth, 0, sumWidth, height);
            // Line2D.Double does not override equals, so this check matches only the same object;
            // lines with equal coordinates are removed by the loop at the end.
            if (!paperMarginLineList.contains(tmpLine2D)) {
                paperMarginLineList.add(tmpLine2D);
            }
        }

        if ((cellPageAttr != null) && (cellPageAttr.isPageBeforeColumn())) {
            // A break before the cell falls on its left edge, the sum of the widths up to the
            // cell's column.
            double sumWidth = (double) (columnWidthList.getRangeValueFromZero(tmpCellElement.getColumn()));
            if (sumWidth >= frozenWidth) {
                sumWidth -= hideWidth;
                if (sumWidth < frozenWidth) {
                    sumWidth = -1.0d;
                }
            }
            Line2D tmpLine2D = new Line2D.Double(sumWidth, 0, sumWidth, height);
            if (!paperMarginLineList.contains(tmpLine2D)) {
                paperMarginLineList.add(tmpLine2D);
            }
        }

        if ((cellPageAttr != null) && (cellPageAttr.isPageAfterRow())) {
            // A break after a row falls at the bottom of the cell's row span, with the same frozen
            // and hidden adjustment as for columns.
            double sumHeight = (double) rowHeightList.getRangeValueFromZero(tmpCellElement.getRow()
                    + tmpCellElement.getRowSpan());
            if (sumHeight >= frozenHeight) {
                sumHeight -= hideHeight;
                if (sumHeight < frozenHeight) {
                    sumHeight = -1.0d;
                }
            }
            // Horizontal break lines run the full pane width at the computed y.
            Line2D tmpLine2D = new Line2D.Double(0, sumHeight, width, sumHeight);
            if (!paperMarginLineList.contains(tmpLine2D)) {
                paperMarginLineList.add(tmpLine2D);
            }
        }

        if ((cellPageAttr != null) && (cellPageAttr.isPageBeforeRow())) {
            // A break before a row falls at the top of the cell's row.
            double sumHeight = (double) rowHeightList.getRangeValueFromZero(tmpCellElement.getRow());
            if (sumHeight >= frozenHeight) {
                sumHeight -= hideHeight;
                if (sumHeight < frozenHeight) {
                    sumHeight = -1.0d;
                }
            }
            Line2D tmpLine2D = new Line2D.Double(0, sumHeight, width, sumHeight);
            if (!paperMarginLineList.contains(tmpLine2D)) {
                paperMarginLineList.add(tmpLine2D);
            }
        }

        //remove duplicate lines
        for (int j = 0; j < paperMarginLineList.size(); j++) {
            // The whole shared list is scanned, so duplicates that came from earlier calls for
            // other cells are also removed.
            Line2D tmpLine2D = (Line2D) paperMarginLineList.get(j);
            for (int k = j + 1; k < paperMarginLineList.size(); k++) {
                Line2D tmpLine2D2 = (Line2D) paperMarginLineList.get(k);
                // Lines count as equal only when all four endpoint coordinates match exactly.
                if ((tmpLine2D2.getX1() == tmpLine2D.getX1())
                        && (tmpLine2D2.getX2() == tmpLine2D.getX2())
                        && (tmpLine2D2.getY1() == tmpLine2D.getY1())
                        && (tmpLine2D2.getY2() == tmpLine2D.getY2())) {
                    // Removing shifts the later entries down one place, and k then moves on.
                    paperMarginLineList.remove(k);
                }
            }
        }
    }

    /**
     * Sets the edit rectangle size to the span of the cell element at its origin.
     */
    public static void dealCellSelection(ReportPane reportPane) {
        // Fits the edit rectangle to the element at its origin, so a merged cell's full span is
        // used.
        Report report = reportPane.getReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        int selectionType = gridSelection.getType();
        // Float-element selections are left as they are.
        if (selectionType == 1) {
            return;
        }
        // The fields are written on the Rectangle returned by getEditRectangle, and no setter is
        // called afterwards.
        Rectangle editRectangle = gridSelection.getEditRectangle();
        //temp variable
        int minEditColumn = editRectangle.x;
        int minEditRow = editRectangle.y;
        int minEditColumnSpan = editRectangle.width;
        int minEditRowSpan = editRectangle.height;
        // Only the element at the top-left corner counts; other cells in the rectangle do not
        // change the result.
        CellElement tmpCellElement = report.getCellElement(minEditColumn, minEditRow);
        if (tmpCellElement != null) {
            // An element replaces the spans with its own, which may make a larger selection
            // smaller. With no element there, the rectangle keeps its size.
            minEditColumnSpan = tmpCellElement.getColumnSpan();
            minEditRowSpan = tmpCellElement.getRowSpan();
        }
        // x and y are never changed, only width and height.
        editRectangle.width = minEditColumnSpan;
        editRectangle.height = minEditRowSpan;
    }

    /**
     * Intelli elements to replicate or sequence.
     */
    private static class IntelliElements {

        /**
         * UNDEF means analyzeDirection found neither a purely vertical nor a purely horizontal
         * drag, so neither doIntelliAction nor doReplication fills any cells.
         */
        public static final int DIRECTION_UNDEF = -1;
        public static final int DIRECTION_UP_TO_DOWN = 0;
        public static final int DIRECTION_DOWN_TO_UP = 1;
        public static final int DIRECTION_LEFT_TO_RIGHT = 2;
        public static final int DIRECTION_RIGHT_TO_LEFT = 3;

        /**
         * Sequencing steps values or formula references from cell to cell; replication pastes the
         * copied block over the dragged area.
         */
        public static final int ACTION_SEQUENCING = 0;
        public static final int ACTION_REPLICATION = 1;

        /**
         * Formula parameter modes: none kept, kept across the row, kept down the column.
         */
        public static final int FORMULA_NONE_PARA_SAME = -1;
        public static final int FORMULA_HOR_PARA_SAME = 0;
        public static final int FORMULA_VER_PARA_SAME = 1;

        /**
         * This is set by analyzeDirection at the start of doIntelliAction; it starts as UNDEF.
         */
        private int direction = DIRECTION_UNDEF;
        /**
         * Sequencing is the default; setAction must be called before doIntelliAction for
         * replication to run.
         */
        private int action = ACTION_SEQUENCING;
        /**
         * When true, applyStyle copies the source cell's style onto each new cell.
         */
        private boolean isStyleSupported = true;
        /**
         * The pane supplies the selection, the repaint and the events; report is cached from it in
         * the constructor.
         */
        private ReportPane reportPane;
        private Report report;
        /**
         * The block selected before the drag. It is the source of the values and the origin of the
         * fill.
         */
        private Rectangle oldCellRectangle;
        /**
         * The edit bounds to restore; they are applied to the selection before the dragged bounds.
         */
        private Rectangle editRectangle;
        /**
         * The whole area after the drag, including the original block; the fill covers the part
         * outside the block.
         */
        private Rectangle dragCellRectangle;
        /**
         * Flags that decide whether the pane is repainted at the end of the action.
         */
        private boolean isNeedRepaint;
        private boolean isDataChanged;

        /**
         * create an IntelliElements.
         */
        public IntelliElements(ReportPane reportPane, Rectangle oldEditRectangle,
                               Rectangle oldCellRectangle, Rectangle dragCellRectangle,
                               boolean isNeedRepaint, boolean isDataChanged) {
            // Only references are stored; the rectangles are read during the action, not copied.
            this.reportPane = reportPane;
            this.report = reportPane.getReport();
            this.oldCellRectangle = oldCellRectangle;
            // The edit rectangle is kept so the selection can be rebuilt after the fill.
            this.editRectangle = oldEditRectangle;
            this.dragCellRectangle = dragCellRectangle;
            this.isNeedRepaint = isNeedRepaint;
            this.isDataChanged = isDataChanged;
        }

        /**
         * Takes ACTION_SEQUENCING or ACTION_REPLICATION; any other value sequences, because only
         * replication is tested for.
         */
        public void setAction(int action) {
            this.action = action;
        }

        /**
         * Turning this off makes generated cells keep their default style.
         */
        public void setStyleSupported(boolean isStyleSupported) {
            this.isStyleSupported = isStyleSupported;
        }

        /**
         * The core method of the IntelliElements.
         */
        public void doIntelliAction() {
            // The direction has to be known before either path runs, because both branch on it.
            analyzeDirection();
            // The rule hook runs before any cells are written.
            defineRules();
            // Replication is handled separately and returns; it fires its own events and repaint.
            if (action == ACTION_REPLICATION) {
                doReplication();
                return;
            }
            //Sequencing.
            if (direction == DIRECTION_UP_TO_DOWN) {
                // Sequencing downward handles one source column at a time, filling every new row
                // below the block.
                for (int colIndex = oldCellRectangle.x; colIndex < oldCellRectangle.x + oldCellRectangle.width;
                     colIndex++) {
                    // The selection is read on each pass. The loop leaves selectionRowCount
                    // holding the last rectangle's height.
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.getCellRectangle(0);
                    int selectionRowCount = 0;
                    // The number of areas in the selection decides the early exit below.
                    int selectionCount = gridSelection.getCellRectangleCount();
                    for (int i = 0; i < selectionCount; i++) {
                        selectionRowCount = gridSelection.getCellRectangle(i).height;
                    }
                    //if Selection more than one area
                    if (selectionCount > 1) {
                        // A multi-area selection stops the whole action before any cell is
                        // written. No selection change is fired.
                        return;
                    }
                    //cellElement to be sequenced.
                    int startRow = oldCellRectangle.y + selectionRowCount;
                    // The fill runs from just below the selected rows to the bottom of the dragged
                    // area, which is exclusive.
                    int endRow = dragCellRectangle.y + dragCellRectangle.height;
                    // Each new row takes its source from one block height above. If block rows 2
                    // and 3 hold 1 and 5, rows 4 and 5 receive 2 and 6.
                    for (int rowIndex = startRow; rowIndex < endRow; rowIndex++) {
                        //compute the position of the cellElement that will be copied.
                        CellElement oldCellElement = report.getCellElement(colIndex, rowIndex - oldCellRectangle.height);
                        // A missing source becomes an empty CellElement, so the type tests below
                        // fall through to the clone branch.
                        if (oldCellElement == null) {
                            oldCellElement = new CellElement();
                        }
                        //composite type
                        if (oldCellElement.getValue() instanceof DSColumn) {
                            //has expand attributes.
                            DSColumn dsColumn = (DSColumn) oldCellElement.getValue();
                            // The new cell is created at the target position; the source cell is
                            // not changed.
                            CellElement newCellElement = new CellElement(colIndex, rowIndex);
                            // The same DSColumn object is set on the new cell; downward fill does
                            // not step to another column of the data set.
                            newCellElement.setValue(dsColumn);
                            applyStyle(newCellElement, oldCellElement);
                            // The expand attribute is carried over so the new cell expands like
                            // its source.
                            newCellElement.setCellExpandAttr(oldCellElement.getCellExpandAttr());
                            report.addCellElement(newCellElement);
                        }
                        //simple type
                        else if (oldCellElement.getValue() instanceof Integer) {
                            // Integers count up by 1 from their source cell.
                            Integer integer = (Integer) oldCellElement.getValue();
                            // The increment is always 1, whatever the gap between the source
                            // values.
                            int changeNumber = integer.intValue() + 1;
                            integer = new Integer(changeNumber);
                            CellElement newCellElement = new CellElement(colIndex, rowIndex);
                            newCellElement.setValue(integer);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Double) {
                            // Doubles also count up by exactly 1.0, from the cell one block above.
                            Double number = (Double) oldCellElement.getValue();
                            double changeNumber = number.doubleValue() + 1;
                            number = new Double(changeNumber);
                            CellElement newCellElement = new CellElement(colIndex, rowIndex);
                            newCellElement.setValue(number);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Formula) {
                            // Formula references move down one row for each step.
                            Formula formula = (Formula) oldCellElement.getValue();
                            // Each step applies a difference of 1 to the source formula, which
                            // itself may already be shifted, so references keep moving down row by
                            // row.
                            formula = generateSimpleFormula(formula, 1, DIRECTION_UP_TO_DOWN);
                            CellElement newCellElement = new CellElement(colIndex, rowIndex);
                            newCellElement.setValue(formula);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else {
                            //clone
                            try {
                                // Other values are cloned; only the value goes to the new element,
                                // so style and other attributes are not copied in this branch.
                                CellElement newCellElement = (CellElement) oldCellElement.clone();
                                CellElement dCellElement = new CellElement(colIndex, rowIndex);
                                // The new element takes its position from the constructor and its
                                // value from the clone.
                                dCellElement.setValue(newCellElement.getValue());
                                report.addCellElement(dCellElement);
                            } catch (CloneNotSupportedException e) {
                                // A clone failure is logged at INFO level and skips just this
                                // cell.
                                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                for (int colIndex = oldCellRectangle.x;
                     colIndex < oldCellRectangle.x + oldCellRectangle.width; colIndex++) {
                }
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // Sequencing to the right handles one source row at a time, filling every new
                // column right of the block.
                for (int rowIndex = oldCellRectangle.y; rowIndex < oldCellRectangle.y + oldCellRectangle.height;
                     rowIndex++) {
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.getCellRectangle(0);
                    int selectionColumnCount = 0;
                    int selectionCount = gridSelection.getCellRectangleCount();
                    for (int i = 0; i < selectionCount; i++) {
                        selectionColumnCount = gridSelection.getCellRectangle(i).width;
                    }
                    //if Selection more than one area
                    if (selectionCount > 1) {
                        return;
                    }
                    // Filling starts after the last rectangle's width, measured from the block's
                    // left edge.
                    int startColumn = oldCellRectangle.x + selectionColumnCount;
                    // The end is the right edge of the dragged area, exclusive.
                    int endColumn = dragCellRectangle.x + dragCellRectangle.width;
                    // Each new column takes its source from one block width to the left.
                    for (int columnIndex = startColumn; columnIndex < endColumn; columnIndex++) {
                        //compute the position of the cellElement that will be copied.
                        CellElement oldCellElement = report.getCellElement(columnIndex - oldCellRectangle.width,
                                rowIndex);
                        // Empty sources become blank elements, which fall through to the clone
                        // branch.
                        if (oldCellElement == null) {
                            oldCellElement = new CellElement();
                        }
                        if (oldCellElement.getValue() instanceof DSColumn) {
                            //has expand attributes.
                            DSColumn dsColumn = (DSColumn) oldCellElement.getValue();
                            // Data-set columns are carried over together with their expand
                            // attribute, just as in the downward fill.
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(dsColumn);
                            applyStyle(newCellElement, oldCellElement);
                            newCellElement.setCellExpandAttr(oldCellElement.getCellExpandAttr());
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Integer) {
                            // Moving right, numbers are copied unchanged; only formulas are
                            // stepped, by one column.
                            Integer integer = (Integer) oldCellElement.getValue();
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            // The Integer object is set as it is; the next branch does the same
                            // for Doubles.
                            newCellElement.setValue(integer);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Double) {
                            Double number = (Double) oldCellElement.getValue();
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(number);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Formula) {
                            // Formula references move one column to the right for each step.
                            Formula formula = (Formula) oldCellElement.getValue();
                            // The source may already be a shifted copy, so references keep moving
                            // one column per step.
                            formula = generateSimpleFormula(formula, 1, DIRECTION_LEFT_TO_RIGHT);
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(formula);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else {
                            //clone
                            try {
                                // As in the downward fill, the clone supplies only the value to
                                // the new element.
                                CellElement newCellElement = (CellElement) oldCellElement.clone();
                                CellElement dCellElement = new CellElement(columnIndex, rowIndex);
                                dCellElement.setValue(newCellElement.getValue());
                                report.addCellElement(dCellElement);
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    }
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                // Filling to the left writes every column from the dragged area's left edge up to
                // the block.
                for (int rowIndex = oldCellRectangle.y;
                     rowIndex < oldCellRectangle.y + oldCellRectangle.height; rowIndex++) {
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.getCellRectangle(0);
                    // The early exit only checks the number of areas; this direction needs no
                    // selection width.
                    int selectionCount = gridSelection.getCellRectangleCount();
                    //if Selection more than one area
                    if (selectionCount > 1) {
                        return;
                    }
                    // Filling starts at the left edge of the dragged area.
                    int startColumn = dragCellRectangle.x;
                    // The block's left edge is the exclusive end and also the base for the source
                    // lookup.
                    int endColumn = oldCellRectangle.x;
                    for (int columnIndex = startColumn; columnIndex < endColumn; columnIndex++) {
                        // The distance from the start of the fill, used to cycle through the
                        // block's columns.
                        int di = columnIndex - startColumn;
                        //compute the position of the cellElement that will be copied.
                        CellElement oldCellElement = report.getCellElement(endColumn + di % oldCellRectangle.width,
                                rowIndex);
                        // Missing sources become blank elements, as in the other directions.
                        if (oldCellElement == null) {
                            oldCellElement = new CellElement();
                        }
                        if (oldCellElement.getValue() instanceof DSColumn) {
                            //has expand attributes.
                            DSColumn dsColumn = (DSColumn) oldCellElement.getValue();
                            // Data-set columns and their expand attribute repeat unchanged.
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(dsColumn);
                            applyStyle(newCellElement, oldCellElement);
                            newCellElement.setCellExpandAttr(oldCellElement.getCellExpandAttr());
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Integer) {
                            // Numbers repeat unchanged when filling left.
                            Integer integer = (Integer) oldCellElement.getValue();
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(integer);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Double) {
                            Double number = (Double) oldCellElement.getValue();
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            newCellElement.setValue(number);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else if (oldCellElement.getValue() instanceof Formula) {
                            // Formulas also repeat unchanged when filling left;
                            // generateSimpleFormula is not called here.
                            Formula formula = (Formula) oldCellElement.getValue();
                            CellElement newCellElement = new CellElement(columnIndex, rowIndex);
                            // The formula object of the source is shared with the new cell rather
                            // than cloned.
                            newCellElement.setValue(formula);
                            applyStyle(newCellElement, oldCellElement);
                            report.addCellElement(newCellElement);
                        } else {
                            //clone
                            try {
                                // Here the whole clone is re-placed with deriveCellElement, so the
                                // other attributes travel with the value.
                                CellElement newCellElement = (CellElement) oldCellElement.clone();
                                // The derived element is placed at the target column in the
                                // current row.
                                newCellElement = newCellElement.deriveCellElement(columnIndex, rowIndex);
                                report.addCellElement(newCellElement);
                            } catch (CloneNotSupportedException e) {
                                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    }
                }
            }

            //This sentence will change the number of the selection area
            GridSelection gridSelection = reportPane.getGridSelection();
            // A cell selection replaces whatever was selected before the drag.
            gridSelection.setType(0);
            //include initiative selected elements and the elements which is dragged.
            gridSelection.setEditBounds(editRectangle.x,
                    editRectangle.y,
                    editRectangle.width,
                    editRectangle.height);
            //use the elements which is dragged to recompute selection
            gridSelection.setEditBounds(dragCellRectangle.x,
                    dragCellRectangle.y,
                    dragCellRectangle.width,
                    dragCellRectangle.height);
            isNeedRepaint = true;
            isDataChanged = true;
            // Listeners are told of the new selection before the repaint.
            reportPane.fireGridSelectionChanged();
            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * Pastes the block copied from the current selection repeatedly over the dragged area,
         * cutting off the last block at the edge of that area, then rebuilds the selection.
         */
        private void doReplication() {
            if (direction == DIRECTION_UP_TO_DOWN) {
                // A drag to the same height adds nothing; only the repaint flag is set.
                if (dragCellRectangle.height == oldCellRectangle.height) {
                    // This path leaves isDataChanged as it was, so whether it repaints depends on
                    // the value given to the constructor.
                    isNeedRepaint = true;
                } else if (dragCellRectangle.height > oldCellRectangle.height) {
                    //copy the selection repeatedly into the dragged area
                    ElementsTransferable elementsTransferable = GridUtils.caculateElementsTransferable(reportPane);
                    // The clip comes from the current GridSelection, which is taken to still cover
                    // the old block.
                    CellElementsClip cellElementsClip = null;
                    // Only the first object matters; a float selection yields a FloatElementsClip
                    // and nothing is pasted.
                    Object firstObject = elementsTransferable.getFirstObject();
                    // The instanceof test alone would exclude null; the explicit check is kept for
                    // clarity.
                    if (firstObject != null && firstObject instanceof CellElementsClip) {
                        cellElementsClip = (CellElementsClip) firstObject;
                    }
                    // With no cell clip, only the selection is reset.
                    if (cellElementsClip != null) {
                        // A block is pasted every block height below the original. With a block at
                        // row 2 of height 3 and a drag from row 2 of height 8, blocks go at rows 5
                        // and 8, the second cut to min(3, 10 - 8) = 2 rows.
                        for (int i = oldCellRectangle.y + oldCellRectangle.height;
                             i < dragCellRectangle.y + dragCellRectangle.height;
                             i += oldCellRectangle.height) {
                            // The start and the target share the same origin, so the final span
                            // argument is what cuts off the last partial block.
                            GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                    reportPane.getReport(),
                                    oldCellRectangle.x,
                                    i,
                                    oldCellRectangle.x,
                                    i,
                                    oldCellRectangle.width,
                                    Math.min(oldCellRectangle.height,
                                            (dragCellRectangle.y + dragCellRectangle.height) - i));
                        }
                    }
                    //Duplicate the initial selection range
                    GridSelection gridSelection = reportPane.getGridSelection();
                    // The selection is rebuilt only when cells were pasted; the equal-height case
                    // leaves it as it was.
                    gridSelection.setType(0);
                    //include initiative selected elements and the elements which is dragged.
                    gridSelection.setEditBounds(editRectangle.x,
                            editRectangle.y,
                            editRectangle.width,
                            editRectangle.height);
                    //use the elements which is dragged to recompute selection
                    gridSelection.setEditBounds(dragCellRectangle.x,
                            dragCellRectangle.y,
                            dragCellRectangle.width,
                            dragCellRectangle.height);
                    // Pasting changed the report, so the repaint at the end runs.
                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_DOWN_TO_UP) {
                // Upward replication has no equal-size shortcut; it always copies and resets the
                // selection.
                ElementsTransferable elementsTransferable = GridUtils.caculateElementsTransferable(reportPane);
                CellElementsClip cellElementsClip = null;
                Object firstObject = elementsTransferable.getFirstObject();
                if (firstObject != null && firstObject instanceof CellElementsClip) {
                    cellElementsClip = (CellElementsClip) firstObject;
                }
                if (cellElementsClip != null) {
                    // Blocks are stacked upward from one block height above the original while a
                    // block still reaches below the drag's top. With a block at row 10 of height 3
                    // and a drag top of 5, i is 7 and then 4.
                    for (int i = oldCellRectangle.y - oldCellRectangle.height;
                         i + oldCellRectangle.height > dragCellRectangle.y;
                         i -= oldCellRectangle.height) {
                        // The paste start stays at i, but the target is clipped to the drag top.
                        // For i = 4, the target is row 5 with height min(3, 3 - 1) = 2, so the
                        // clip row placed at row 4 is dropped.
                        GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                reportPane.getReport(),
                                oldCellRectangle.x,
                                i,
                                oldCellRectangle.x,
                                Math.max(i, dragCellRectangle.y),
                                oldCellRectangle.width,
                                Math.min(oldCellRectangle.height,
                                        oldCellRectangle.height - (dragCellRectangle.y - i)));
                    }
                }
                //Duplicate the initial selection range
                GridSelection gridSelection = reportPane.getGridSelection();
                // The selection is rebuilt after the upward paste, the same way as after the
                // downward one.
                gridSelection.setType(0);
                //include initiative selected elements and the elements which is dragged.
                gridSelection.setEditBounds(editRectangle.x,
                        editRectangle.y,
                        editRectangle.width,
                        editRectangle.height);
                //use the elements which is dragged to recompute selection
                gridSelection.setEditBounds(dragCellRectangle.x,
                        dragCellRectangle.y,
                        dragCellRectangle.width,
                        dragCellRectangle.height);
                // Data is marked changed even when the clip was empty, so a repaint follows.
                isDataChanged = true;
            } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                // A drag to the same width adds no columns; only the repaint flag is set.
                if (dragCellRectangle.width == oldCellRectangle.width) {
                    isNeedRepaint = true;
                } else if (dragCellRectangle.width > oldCellRectangle.width) {
                    // Rightward replication copies the current selection and pastes it block by
                    // block to the right.
                    ElementsTransferable elementsTransferable = GridUtils.caculateElementsTransferable(reportPane);
                    CellElementsClip cellElementsClip = null;
                    Object firstObject = elementsTransferable.getFirstObject();
                    if (firstObject != null && firstObject instanceof CellElementsClip) {
                        cellElementsClip = (CellElementsClip) firstObject;
                    }
                    if (cellElementsClip != null) {
                        // Blocks are pasted every block width to the right of the original; the
                        // last one is cut to min(width, right edge - i) columns.
                        for (int i = oldCellRectangle.x + oldCellRectangle.width;
                             i < dragCellRectangle.x + dragCellRectangle.width;
                             i += oldCellRectangle.width) {
                            // The clip's row origin stays at the block's top; only the column
                            // origin moves.
                            GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                    reportPane.getReport(),
                                    i,
                                    oldCellRectangle.y,
                                    i,
                                    oldCellRectangle.y,
                                    Math.min(oldCellRectangle.width,
                                            (dragCellRectangle.x + dragCellRectangle.width) - i),
                                    oldCellRectangle.height);
                        }
                    }
                    //Duplicate the initial selection range
                    GridSelection gridSelection = reportPane.getGridSelection();
                    gridSelection.setType(0);
                    //include initiative selected elements and the elements which is dragged.
                    gridSelection.setEditBounds(editRectangle.x,
                            editRectangle.y,
                            editRectangle.width,
                            editRectangle.height);
                    //use the elements which is dragged to recompute selection
                    gridSelection.setEditBounds(dragCellRectangle.x,
                            dragCellRectangle.y,
                            dragCellRectangle.width,
                            dragCellRectangle.height);
                    isDataChanged = true;
                }
            } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                // Leftward replication, like the upward case, always pastes and then resets the
                // selection.
                ElementsTransferable elementsTransferable = GridUtils.caculateElementsTransferable(reportPane);
                CellElementsClip cellElementsClip = null;
                Object firstObject = elementsTransferable.getFirstObject();
                if (firstObject != null && firstObject instanceof CellElementsClip) {
                    cellElementsClip = (CellElementsClip) firstObject;
                }
                if (cellElementsClip != null) {
                    // Blocks step left one block width at a time while a block still reaches right
                    // of the drag's left edge.
                    for (int i = oldCellRectangle.x - oldCellRectangle.width;
                         i + oldCellRectangle.width > dragCellRectangle.x;
                         i -= oldCellRectangle.width) {
                        // The target's left edge is clipped to the drag's x, and its width shrinks
                        // by the overhang, so columns left of the drag are filtered out.
                        GridUtils.pasteElementsCopyToReport(cellElementsClip,
                                reportPane.getReport(),
                                i,
                                oldCellRectangle.y,
                                Math.max(i, dragCellRectangle.x),
                                oldCellRectangle.y,
                                Math.min(oldCellRectangle.width,
                                        oldCellRectangle.width - (dragCellRectangle.x - i)),
                                oldCellRectangle.height);
                    }
                }
                //Duplicate the initial selection range
                GridSelection gridSelection = reportPane.getGridSelection();
                gridSelection.setType(0);
                //include initiative selected elements and the elements which is dragged.
                gridSelection.setEditBounds(editRectangle.x,
                        editRectangle.y,
                        editRectangle.width,
                        editRectangle.height);
                //use the elements which is dragged to recompute selection
                gridSelection.setEditBounds(dragCellRectangle.x,
                        dragCellRectangle.y,
                        dragCellRectangle.width,
                        dragCellRectangle.height);
                isDataChanged = true;
            }
            // The event fires for every direction, including UNDEF, where nothing was changed.
            reportPane.fireGridSelectionChanged();
            // The repaint depends on the data flag set by the branches above or passed to the
            // constructor.
            if (isDataChanged) {
                reportPane.repaint();
            }
        }

        /**
         * This function analyze where elements should be sequenced according to
         * the old cell selection and drag cell selection and set the
         * direction attribute of the intelli to  that position.
         */
        private void analyzeDirection() {
            // Same x and width means the drag only changed rows. If the dragged rectangle shares
            // the block's top, it grew downward; if it starts higher, it grew upward.
            if ((dragCellRectangle.x == oldCellRectangle.x)
                    && (dragCellRectangle.width == oldCellRectangle.width)) {
                // An unchanged top means the fill runs downward from the block.
                if (dragCellRectangle.y == oldCellRectangle.y) {
                    // A drag that shares the block's top and bottom also lands here, and later
                    // code then treats it as an equal-height replication.
                    direction = DIRECTION_UP_TO_DOWN;
                } else if (dragCellRectangle.y < oldCellRectangle.y) {
                    // A higher top means the dragged area extends above the block.
                    direction = DIRECTION_DOWN_TO_UP;
                }
            } else if ((dragCellRectangle.y == oldCellRectangle.y)
                    && (dragCellRectangle.height == oldCellRectangle.height)) {
                // In the horizontal case the columns changed, so a shared x means the drag grew to
                // the right.
                if (dragCellRectangle.x == oldCellRectangle.x) {
                    // The rectangle kept its left edge and changed width, so new columns lie right
                    // of the block.
                    direction = DIRECTION_LEFT_TO_RIGHT;
                } else if (dragCellRectangle.x < oldCellRectangle.x) {
                    // A smaller x means the dragged area extends left of the block.
                    direction = DIRECTION_RIGHT_TO_LEFT;
                }
            }
        }

        /**
         * Hook for extra rules on the old selected cell elements; none are defined.
         */
        private void defineRules() {
        }

        /**
         * return true if every element in the row which has the given index is same.
         */
        private boolean isRowElementsTypeSame(int rowIndex) {
            // The first cell of the row in the old block sets the reference class; an empty or
            // null first cell makes the result false.
            CellElement firstElement = report.getCellElement(oldCellRectangle.x, rowIndex);
            if (firstElement == null || firstElement.getValue() == null) {
                return false;
            }
            // Value classes are compared exactly; a subclass counts as different.
            Class firstElementClass = firstElement.getValue().getClass();
            // Every column of the old block is checked, the first one included.
            for (int colIndex = oldCellRectangle.x; colIndex < oldCellRectangle.x + oldCellRectangle.width;
                 colIndex++) {
                CellElement tmpCellElement = report.getCellElement(colIndex, rowIndex);
                if (tmpCellElement != null) {
                    // Empty positions are skipped and do not break sameness.
                    if (firstElementClass != tmpCellElement.getValue().getClass()) {
                        return false;
                    }
                }
            }
            // Reached only when every non-empty cell has the first cell's value class.
            return true;
        }

        /**
         * return true if every element in the column which has the given index is same.
         */
        private boolean isColumnElementsTypeSame(int colIndex) {
            // This is the column version: the top cell of the old block sets the reference class.
            CellElement firstElement = report.getCellElement(colIndex, oldCellRectangle.y);
            if (firstElement == null || firstElement.getValue() == null) {
                return false;
            }
            // Each row of the column is compared against this exact class.
            Class firstElementClass = firstElement.getValue().getClass();
            for (int rowIndex = oldCellRectangle.y; rowIndex < oldCellRectangle.y + oldCellRectangle.height;
                 rowIndex++) {
                CellElement tmpCellElement = report.getCellElement(colIndex, rowIndex);
                if (tmpCellElement != null) {
                    if (firstElementClass != tmpCellElement.getValue().getClass()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Return the next DSColumn of the given dsColumn.
         */
        private DSColumn getNextDSColumn(DSColumn dsColumn) {
            // A null DSColumn yields null without looking up any table data.
            if (dsColumn == null) {
                return null;
            }
            DSColumn newDSColumn = null;
            try {
                // A clone is changed so the caller's DSColumn keeps its column.
                newDSColumn = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            TableData tableData = null;
            // The table data is looked up by the DSColumn's data-set name in the report; an
            // unknown name gives null below.
            tableData = report.getTableData(dsColumn.getDSName());
            // Without table data there is no column order to step through, so null is returned.
            if (tableData == null) {
                return null;
            }
            try {
                // Columns are matched by name in table order; a read failure is logged and gives
                // null.
                int columnNum = tableData.getColumnCount();
                for (int colIndex = 0; colIndex < columnNum; colIndex++) {
                    String tmpColumnName = tableData.getColumnName(colIndex);
                    //the last one does not have the extend elements
                    if (tmpColumnName.equals(dsColumn.getColumnName()) && colIndex != columnNum - 1) {
                        // The clone points to the column right after the matching one.
                        newDSColumn.setColumn(TableDataColumn.createColumn(tableData.getColumnName(colIndex + 1)));
                        return newDSColumn;
                    }
                }
                // Reached when the name is not found or the match is the last column; both give
                // null.
                return null;
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }
        }

        /**
         * return the previous dscolumn of the given dscolumn.
         */
        private DSColumn getPreviousDSColumn(DSColumn dsColumn) {
            // This mirrors getNextDSColumn but steps to the column before.
            if (dsColumn == null) {
                return null;
            }
            DSColumn newDSColumn = null;
            try {
                // Only the clone is changed; the argument keeps its column.
                newDSColumn = (DSColumn) dsColumn.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            TableData tableData = null;
            // The same data-set lookup by name, with the same null result when nothing is found.
            tableData = report.getTableData(dsColumn.getDSName());
            if (tableData == null) {
                return null;
            }
            try {
                int columnNum = tableData.getColumnCount();
                for (int colIndex = 0; colIndex < columnNum; colIndex++) {
                    String tmpColumnName = tableData.getColumnName(colIndex);
                    // The first column has nothing before it, so a match at index 0 falls through
                    // to null.
                    if (tmpColumnName.equals(dsColumn.getColumnName()) && colIndex != 0) {
                        // The clone takes the name of the column before the match.
                        newDSColumn.setColumn(TableDataColumn.createColumn(tableData.getColumnName(colIndex - 1)));
                        return newDSColumn;
                    }
                }
                return null;
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }
        }

        /**
         * @return true if dscolumn is last one of tabledata, false otherwise.
         */
        private boolean whetherIsLastOne(DSColumn dsColumn) {
            // A missing DSColumn or data-set name counts as not last.
            if (dsColumn == null || dsColumn.getDSName() == null) {
                return false;
            }
            TableData tableData = null;
            // The table data may be null here; the check is left to TableDataColumn.isLastColumn.
            tableData = report.getTableData(dsColumn.getDSName());
            // Whether this is the last column is decided by TableDataColumn, given the column and
            // the table data.
            return TableDataColumn.isLastColumn(dsColumn.getColumn(), tableData);
        }

        /**
         * @return true if dscolumn is first one of tabledata, false otherwise.
         */
        private boolean whetherIsFirstOne(DSColumn dsColumn) {
            // A missing DSColumn or data-set name counts as not first.
            if (dsColumn == null || dsColumn.getDSName() == null) {
                return false;
            }
            TableData tableData = null;
            tableData = report.getTableData(dsColumn.getDSName());
            // TableDataColumn decides whether this is the first column from the column and the
            // table data.
            return TableDataColumn.isFirstColumn(dsColumn.getColumn(), tableData);
        }

        /**
         * From the current formula, generate a sequencing formula.
         * diff is the increment or decrement applied to each cell reference.
         */
        private Formula generateSimpleFormula(Formula formula, int diff, int direction) {
            // Builds a copy of the formula with every cell reference moved by diff in the given
            // direction. "=A1+B2" with UP_TO_DOWN and diff 1 becomes "=A2+B3".
            Formula newFormula;
            try {
                // The clone keeps the formula's other settings; only its content is replaced at
                // the end.
                newFormula = (Formula) formula.clone();
            } catch (CloneNotSupportedException e) {
                // If cloning fails, a new empty Formula is used, so only the rebuilt content
                // carries over.
                newFormula = new Formula();
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // The content is read from the original, not the clone; both hold the same text at
            // this point.
            String formulaContent = formula.getContent();
            StringBuffer newFormulaContent = new StringBuffer();
            // Tokens are letters followed by digits, the shape of a column-and-row reference such
            // as B12.
            String colRowRegex = "[a-z|A-Z]+[0-9]+";
            Pattern pattern = Pattern.compile(colRowRegex);
            Matcher matcher = pattern.matcher(formulaContent);
            // start marks the end of the text already copied into the new content.
            int start = 0;
            // find() walks the tokens from left to right; the text between them is copied
            // unchanged.
            while (matcher.find()) {
                int tokenStart = matcher.start();
                int tokenEnd = matcher.end();
                // The character before the token is checked for a '$' marker.
                char isParam = formulaContent.charAt(tokenStart - 1);
                //Exclude cells as parameters.
                if (isParam == '$') {
                    // A skipped token is not copied here. start stays where it was, so the token
                    // comes through unchanged with the next gap.
                    continue;
                }
                String colRow = formulaContent.substring(tokenStart, tokenEnd);
                // The token is turned into column and row indices, shifted, and turned back into
                // cell text.
                ColumnRow cr = BaseUtils.convertCellStringToColumnRow(colRow);
                int col = cr.getColumn();
                int row = cr.getRow();
                int newCol = col;
                int newRow = row;
                // Downward moves the row by +diff and rightward moves the column by +diff; there
                // is no upper limit.
                if (direction == DIRECTION_UP_TO_DOWN) {
                    newRow = newRow + diff;
                } else if (direction == DIRECTION_LEFT_TO_RIGHT) {
                    newCol = newCol + diff;
                } else if (direction == DIRECTION_DOWN_TO_UP) {
                    // Upward shifts stop at row 0, so a reference in the top row stays there.
                    newRow = newRow - diff;
                    if (newRow < 0) {
                        newRow = 0;
                    }
                } else if (direction == DIRECTION_RIGHT_TO_LEFT) {
                    // Leftward shifts stop at column 0.
                    newCol = newCol - diff;
                    if (newCol < 0) {
                        newCol = 0;
                    }
                }
                // For an unknown direction, the reference is rebuilt with no change.
                ColumnRow newCR = ColumnRow.valueOf(newCol, newRow);
                String newColRow = BaseUtils.convertColumnRowToCellString(newCR);
                // The text between the previous token and this one is copied first, then the
                // rewritten reference.
                newFormulaContent.append(formulaContent.substring(start, tokenStart));
                newFormulaContent.append(newColRow);
                // The next gap begins right after this token.
                start = tokenEnd;
            }
            // Everything after the last rewritten token is copied unchanged.
            newFormulaContent.append(formulaContent.substring(start, formulaContent.length()));
            // The rebuilt text replaces the content of the copy.
            newFormula.setContent(newFormulaContent.toString());
            return newFormula;
        }

        /**
         * The style object is set directly on the new cell, not copied.
         */
        private void applyStyle(CellElement newCellElement, CellElement oldCellElement) {
            if (isStyleSupported) {
                newCellElement.setStyle(oldCellElement.getStyle());
            }
        }

        /**
         * Copies only the expand direction, and only when both cells hold a DSColumn; other values
         * leave the new cell as it is.
         */
        private void applyExpandAttr(CellElement newCellElement,
                                     CellElement refCellElement, boolean isMostUpOrLeft) {
            Object tmpObjNew = newCellElement.getValue();
            Object tmpObjRef = refCellElement.getValue();
            // Both values must be DSColumns; otherwise nothing is copied.
            if ((tmpObjNew instanceof DSColumn) && (tmpObjRef instanceof DSColumn)) {
                DSColumn newLinearDSColumn = (DSColumn) tmpObjNew;
                DSColumn refLinearDSColumn = (DSColumn) tmpObjRef;
                CellExpandAttr newCellExpandAttr = newCellElement.getCellExpandAttr();
                CellExpandAttr refCellExpandAttr = refCellElement.getCellExpandAttr();
                // The new cell's expand attribute takes the reference cell's direction; its other
                // settings are kept.
                newCellExpandAttr.setDirection(refCellExpandAttr.getDirection());
            }
        }
    }

    /**
     * Collects the distinct row indices covered by all selection rectangles, sorted ascending.
     * Rectangles covering rows 2 to 4 and 3 to 6 give 2, 3, 4, 5, 6.
     */
    public static IntList getGridSelectionRowIndex(GridSelection gridSelection) {
        // A new list is built on each call, so the caller may change it freely.
        IntList rowIndexList = new IntList();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rectangle = gridSelection.getCellRectangle(i);
            for (int j = 0; j < rectangle.height; j++) {
                int temp = rectangle.y + j;
                // Rows shared by overlapping rectangles are added only once.
                if (!rowIndexList.contain(temp)) {
                    rowIndexList.add(temp);
                }
            }
        }
        // Sorting makes the result ascending, whatever the order of the rectangles.
        rowIndexList.sort();
        return rowIndexList;
    }


    /**
     * The column counterpart: distinct column indices across all rectangles, sorted ascending.
     */
    public static IntList getGridSelectionColumnIndex(GridSelection gridSelection) {
        IntList columnIndexList = new IntList();
        for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
            Rectangle rectangle = gridSelection.getCellRectangle(i);
            for (int j = 0; j < rectangle.width; j++) {
                int temp = rectangle.x + j;
                // Duplicate columns from overlapping areas are skipped.
                if (!columnIndexList.contain(temp)) {
                    columnIndexList.add(temp);
                }
            }
        }
        // The list is sorted ascending before it is returned.
        columnIndexList.sort();
        return columnIndexList;
    }
}
