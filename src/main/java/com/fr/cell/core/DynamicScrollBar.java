package com.fr.cell.core;

import com.fr.cell.Grid;
import com.fr.cell.ReportPane;
import com.fr.report.Report;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;

/**
 * 电子表格的滚动条. 值是冻结行(列)之后第一个可见的行(列)号, 可见范围是表格能完整显示的行(列)数.
 * On an endless pane the maximum grows while scrolling, so there is always one more page to scroll
 * to; otherwise it stops at the report's last row or column.
 */
public class DynamicScrollBar extends JScrollBar {

    private ReportPane reportPane;

    public DynamicScrollBar(int orientation, ReportPane reportPane) {
        // Starts with value 0, extent 1 and range 0 to 1 until the first range update.
        super(orientation, 0, 1, 0, 1);
        this.reportPane = reportPane;
        // The block step is reset to the extent on every range update.
        setUnitIncrement(1);
        setBlockIncrement(1);

        // Every change of the position repaints the whole pane: grid and headers move together.
        addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                if (DynamicScrollBar.this.reportPane != null) {
                    DynamicScrollBar.this.reportPane.repaint();
                }
            }
        });
    }

    /**
     * The range is widened first, so a value past the current end is accepted on an endless pane.
     */
    public void setValue(int value) {
        // Negative values are raised to 0.
        updateRange(Math.max(0, value));
    }

    /**
     * 根据表格当前的可见范围和报表的行(列)数, 调整滚动条的范围.
     */
    public void updateRange() {
        updateRange(getValue());
    }

    private void updateRange(int value) {
        BoundedRangeModel model = getModel();
        // Without a pane, grid or report, the value goes straight to the model and only the
        // model's own limits apply.
        if (reportPane == null || reportPane.getGrid() == null || reportPane.getReport() == null) {
            model.setValue(value);
            return;
        }

        Grid grid = reportPane.getGrid();
        Report report = reportPane.getReport();
        boolean vertical = getOrientation() == VERTICAL;

        int extent = vertical ? grid.getVerticalExtent() : grid.getHorizontalExtent();
        int frozen = vertical ? reportPane.getFrozenRow() : reportPane.getFrozenColumn();
        // Frozen rows or columns do not scroll, so they are taken off the count, never going below
        // 0.
        int count = Math.max(0, (vertical ? report.getRowCount() : report.getColumnCount()) - frozen);
        boolean endless = vertical ? reportPane.isRowEndless() : reportPane.isColumnEndless();

        // This keeps the block step and thumb size at least 1.
        extent = Math.max(1, extent);
        int maximum;
        // Example for an endless pane with count 100, value 95 and extent 20: max(100, 115) + 20 =
        // 135.
        if (endless && model.getValueIsAdjusting()) {
            // While the thumb is dragged the range does not grow under the mouse.
            maximum = Math.max(model.getMaximum(), count + extent);
        } else if (endless) {
            // One more page beyond the farther of the report's end and the requested view.
            maximum = Math.max(count, value + extent) + extent;
        } else {
            // At least 1, so an empty report still has a valid range. With count 50 and extent 20,
            // the value is capped at 30, so the last page ends at the last row.
            maximum = Math.max(1, count);
            extent = Math.min(extent, maximum);
            value = Math.min(value, maximum - extent);
        }
        value = Math.max(0, value);

        // The model is only updated on a change; each change fires an adjustment event that
        // repaints the pane.
        if (model.getValue() != value || model.getExtent() != extent
                || model.getMinimum() != 0 || model.getMaximum() != maximum) {
            model.setRangeProperties(value, extent, 0, maximum, model.getValueIsAdjusting());
        }
        setBlockIncrement(extent);
    }
}
