/*
 * Lays out a spreadsheet pane made of six parts, each registered under a string name by
 * addLayoutComponent and held in its own field until removeLayoutComponent clears that field.
 * preferredLayoutSize adds up the preferred sizes of the headers, the centre and the scroll bars.
 * layoutContainer splits the real space: first the column header and the horizontal bar, then it
 * sets the grid's height before measuring the row header, then it places every part and refreshes
 * the scroll bar ranges. A scroll bar takes space only when it is visible and, inside a
 * ReportPane, only when the pane reports it as shown.
 */
package com.fr.cell.core;

import com.fr.cell.ReportPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * 电子表格(ReportPane)的布局: 左上角GridCorner, 上方列首GridColumn, 左边行首GridRow,
 * 中间Grid, 右边垂直滚动条VerScrollBar, 下方水平滚动条HorScrollBar.
 * Each part is added under one of those names. The headers take their preferred width and height,
 * the grid takes what is left.
 */
public class RGridLayout implements LayoutManager2 {

    private static final String GRID_CORNER = "GridCorner";
    private static final String GRID_COLUMN = "GridColumn";
    private static final String GRID_ROW = "GridRow";
    private static final String GRID = "Grid";
    private static final String VER_SCROLLBAR = "VerScrollBar";
    private static final String HOR_SCROLLBAR = "HorScrollBar";

    private Component gridCorner;
    private Component gridColumn;
    private Component gridRow;
    private Component grid;
    private Component verScrollBar;
    private Component horScrollBar;

    public RGridLayout() {
    }

    /**
     * A null constraint is passed on as a null name, which matches no part, so it ends in the
     * unknown-constraint IllegalArgumentException.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints == null || constraints instanceof String) {
            addLayoutComponent((String) constraints, comp);
        } else {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
        }
    }

    /**
     * A second component added under a name already in use replaces the first in that slot. The
     * old one stays in the container but is no longer placed.
     */
    public void addLayoutComponent(String name, Component comp) {
        synchronized (comp.getTreeLock()) {
            if (GRID_CORNER.equals(name)) {
                gridCorner = comp;
            } else if (GRID_COLUMN.equals(name)) {
                gridColumn = comp;
            } else if (GRID_ROW.equals(name)) {
                gridRow = comp;
            } else if (GRID.equals(name)) {
                grid = comp;
            } else if (VER_SCROLLBAR.equals(name)) {
                verScrollBar = comp;
            } else if (HOR_SCROLLBAR.equals(name)) {
                horScrollBar = comp;
            } else {
                throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
            }
        }
    }

    /**
     * Matching is by identity. A component that fills no slot is ignored.
     */
    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            if (comp == gridCorner) {
                gridCorner = null;
            } else if (comp == gridColumn) {
                gridColumn = null;
            } else if (comp == gridRow) {
                gridRow = null;
            } else if (comp == grid) {
                grid = null;
            } else if (comp == verScrollBar) {
                verScrollBar = null;
            } else if (comp == horScrollBar) {
                horScrollBar = null;
            }
        }
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to clear; each size is read from the components on
     * every call.
     */
    public void invalidateLayout(Container target) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            // A missing or hidden header counts as zero, so the other parts close the gap.
            int headerWidth = preferredWidth(gridRow);
            int headerHeight = preferredHeight(gridColumn);
            int verScrollBarWidth = isVerScrollBarShown(parent) ? preferredWidth(verScrollBar) : 0;
            int horScrollBarHeight = isHorScrollBarShown(parent) ? preferredHeight(horScrollBar) : 0;

            // The grid, the column header and the horizontal bar share the width; the widest wins.
            int centerWidth = Math.max(preferredWidth(grid), preferredWidth(gridColumn));
            int centerHeight = Math.max(preferredHeight(grid), preferredHeight(gridRow));
            int width = headerWidth + centerWidth + verScrollBarWidth;
            // The horizontal bar can widen the whole layout. Example: row header 40 + centre 300 +
            // vertical bar 15 = 355, but a horizontal bar preferring 400 makes the width 400.
            width = Math.max(width, isHorScrollBarShown(parent) ? preferredWidth(horScrollBar) : 0);
            int height = headerHeight + centerHeight + horScrollBarHeight;

            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }

    /**
     * The minimum is only the insets, so the pane may shrink to nothing; layoutContainer clamps
     * every size at zero.
     */
    public Dimension minimumLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int left = insets.left;
            int top = insets.top;
            // Clamping keeps the widths from going negative when the parent is smaller than its
            // insets.
            int width = Math.max(0, parent.getWidth() - insets.left - insets.right);
            int height = Math.max(0, parent.getHeight() - insets.top - insets.bottom);

            int headerHeight = Math.min(height, preferredHeight(gridColumn));
            int verScrollBarWidth = isVerScrollBarShown(parent) ? Math.min(width, preferredWidth(verScrollBar)) : 0;
            // The bar gets only the height left under the column header. Example: height 200,
            // header 20, bar 16 gives centreHeight 164. With a height of 10, the header takes 10,
            // the bar 0 and the centre 0.
            int horScrollBarHeight = isHorScrollBarShown(parent) ? Math.min(height - headerHeight, preferredHeight(horScrollBar)) : 0;
            int centerHeight = Math.max(0, height - headerHeight - horScrollBarHeight);

            // The row header's width depends on the rows the grid shows, so the grid's height is
            // set before the row header is measured.
            if (grid != null) {
                grid.setSize(grid.getWidth(), centerHeight);
            }
            // The row header is capped at the width left beside the vertical bar. Example: width
            // 500, bar 15, row header 40 gives centreWidth 445.
            int headerWidth = Math.min(width - verScrollBarWidth, preferredWidth(gridRow));
            int centerWidth = Math.max(0, width - headerWidth - verScrollBarWidth);

            setBounds(gridCorner, left, top, headerWidth, headerHeight);
            setBounds(gridColumn, left + headerWidth, top, centerWidth, headerHeight);
            setBounds(gridRow, left, top + headerHeight, headerWidth, centerHeight);
            setBounds(grid, left + headerWidth, top + headerHeight, centerWidth, centerHeight);
            // The vertical bar stands at the right edge, starting below the column header, so the
            // corner above it stays empty.
            setBounds(verScrollBar, left + width - verScrollBarWidth, top + headerHeight, verScrollBarWidth, centerHeight);
            // The horizontal bar starts at the left edge under the row header and stops before the
            // vertical bar's column, so the bottom-right square stays empty.
            setBounds(horScrollBar, left, top + height - horScrollBarHeight, width - verScrollBarWidth, horScrollBarHeight);

            // The scroll bars' ranges follow the visible extent of the grid.
            if (parent instanceof ReportPane) {
                ReportPane reportPane = (ReportPane) parent;
                updateScrollBar(reportPane.getVerticalScrollBar());
                updateScrollBar(reportPane.getHorizontalScrollBar());
            }
        }
    }

    private boolean isVerScrollBarShown(Container parent) {
        if (verScrollBar == null || !verScrollBar.isVisible()) {
            return false;
        }
        // Outside a ReportPane, the component's own visibility decides.
        return !(parent instanceof ReportPane) || ((ReportPane) parent).isVerticalScrollBarVisible();
    }

    private boolean isHorScrollBarShown(Container parent) {
        if (horScrollBar == null || !horScrollBar.isVisible()) {
            return false;
        }
        return !(parent instanceof ReportPane) || ((ReportPane) parent).isHorizontalScrollBarVisible();
    }

    /**
     * Only a DynamicScrollBar has a range to update; other components are skipped.
     */
    private static void updateScrollBar(Component component) {
        if (component instanceof DynamicScrollBar) {
            ((DynamicScrollBar) component).updateRange();
        }
    }

    /**
     * Missing parts are skipped, and negative sizes from a cramped parent become zero.
     */
    private static void setBounds(Component component, int x, int y, int width, int height) {
        if (component != null) {
            component.setBounds(x, y, Math.max(0, width), Math.max(0, height));
        }
    }

    private static int preferredWidth(Component component) {
        if (component == null || !component.isVisible()) {
            return 0;
        }
        return component.getPreferredSize().width;
    }

    private static int preferredHeight(Component component) {
        if (component == null || !component.isVisible()) {
            return 0;
        }
        return component.getPreferredSize().height;
    }
}
