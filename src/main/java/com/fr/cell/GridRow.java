/*
 * Paints the vertical header strip of a report grid, with one label per visible row and
 * highlighted selected rows. paintComponent takes the scroll offset, frozen row count, scale and
 * selection from the enclosing ReportPane. It walks the frozen rows first, then the scrolled-in
 * rows, and asks the GridCRRenderer for each label. Pixel heights are the report's row heights
 * multiplied by the pane scale. When no rows are frozen, painting writes the scroll offset back to
 * the grid as its vertical begin value. The preferred width grows with the digit count of the
 * largest visible row index.
 */
package com.fr.cell;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridRowMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.Report;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

// 行标题
public class GridRow extends BaseGridComponent {

    /**
     * Default colours. Each setter fires a property change under the field's name and then
     * repaints.
     */
    private Color separatorLineColor = new Color(172, 168, 153);
    private Color selectedForeground = Color.black;
    private Color selectedBackground = new Color(253, 216, 153);

    /**
     * Fill for the part covered by report rows; below it the component background is used.
     */
    private Color withoutDetailsBackground = Color.lightGray;
    /**
     * Supplies each row label by index. A String or Number becomes centred text, an Image is
     * painted, and null ends painting.
     */
    private GridCRRenderer gridCRRender;
    private static final int RowWeightAjust = 4;

    /**
     * 构造函数
     */
    public GridRow() {
        // One handler serves both click events and drag events.
        GridRowMouseHandler gridRowMouseHandler = new GridRowMouseHandler(this);
        this.addMouseListener(gridRowMouseHandler);
        this.addMouseMotionListener(gridRowMouseHandler);
        this.gridCRRender = new DefaultGirdRowRenderer();
        this.getInputMap().clear();
        this.getActionMap().clear(); //清除其Action组件以及快捷键
        this.setFocusable(false);
        this.setOpaque(true);
    }

    // 得到背景颜色
    public Color getBackground() {
        return super.getBackground();
    }

    // 设置背景颜色
    public void setBackground(Color background) {
        super.setBackground(background);
    }

    // 得到前景颜色
    public Color getForeground() {
        return super.getForeground();
    }

    // 设置前景颜色
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
    }


    // 获取分割线颜色
    public Color getSeparatorLineColor() {
        return this.separatorLineColor;
    }


    // 设置分割线颜色
    public void setSeparatorLineColor(Color separatorLineColor) {
        Color old = this.separatorLineColor;
        this.separatorLineColor = separatorLineColor;
        // 通知属性变化并重绘组件
        firePropertyChange("separatorLineColor", old, this.separatorLineColor);
        repaint();
    }

    // 获取标题选中前景颜色
    public Color getSelectedForeground() {
        return this.selectedForeground;
    }

    // 设置标题选中前景颜色
    public void setSelectedForeground(Color selectedForeground) {
        Color old = this.selectedForeground;
        this.selectedForeground = selectedForeground;
        firePropertyChange("selectedForeground", old, this.selectedForeground);
        repaint();
    }

    // 获取标题选中背景颜色
    public Color getSelectedBackground() {
        return this.selectedBackground;
    }

    // 设置标题选中背景颜色
    public void setSelectedBackground(Color selectedBackground) {
        Color old = this.selectedBackground;
        this.selectedBackground = selectedBackground;
        // 通知属性变化并重绘组件
        firePropertyChange("selectedBackground", old, this.selectedBackground);
        repaint();
    }

    // 绘制控件
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        final ReportPane reportPane = this.getReportPane();
        Dimension size = this.getSize();
        Rectangle2D rect2D = new Rectangle2D.Double(0, 0, size.getWidth(),
                size.getHeight());

        // The whole strip is filled first, then painted over by the two-part fill when a
        // background is set.
        g2d.setPaint(this.getBackground());
        GraphHelper.fill(g2d, rect2D);

        FontRenderContext fontRenderContext = g2d.getFontRenderContext();
        FontMetrics fm = GraphHelper.getFontMetrics(this.getFont());

        Report report = reportPane.getReport();
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);

        int verticalValue = reportPane.getGrid().getVerticalValue();
        int verticalBeginValue = reportPane.getGrid().getVerticalBeginValue();

        // With no frozen rows, the first painted row is the scroll offset, and the grid is updated
        // so its other parts agree.
        if (reportPane.getFrozenRow() == 0) {
            verticalBeginValue = verticalValue;
            reportPane.getGrid().setVerticalBeinValue(verticalBeginValue);
        }

        int verticalExtent = reportPane.getGrid().getVerticalExtent();

        int reportLastRow = report.getRowCount() - 1;
        // The range runs one row past the extent so that a partly visible bottom row is still
        // painted.
        int verticalEndValue = verticalValue + verticalExtent + 1;

        // 计算总行高(包括不显示的网格)
        double horizontalLineHeight = size.getHeight();

        // When the pane is not row-endless, painting stops at the last report row.
        // horizontalLineHeight then becomes the scaled height of the frozen rows plus the rows
        // from the scroll offset to the end.
        if (!reportPane.isRowEndless()) {

            verticalEndValue = Math.min(verticalEndValue,
                    reportLastRow - reportPane.getFrozenRow());

            horizontalLineHeight = rowHeightList.getRangeValue(0, reportPane.getFrozenRow()) *
                    reportPane.getScale() +
                    rowHeightList.getRangeValue(
                            reportPane.getFrozenRow() + verticalValue,
                            Math.max(0, reportLastRow + 1)) *
                            reportPane.getScale();
        }

        int rowCount = report.getRowCount();
        double rowTopHeight = 0;
        rowHeightList.getRangeValue(verticalBeginValue, rowCount);

        // rowTopHeight is the unscaled height of the report rows shown in the strip, chosen by
        // case. It is either the frozen rows plus the rows from the first scrolled-in one, or only
        // the frozen part if the report ends in the scrolled-out gap. Example: 1 frozen row,
        // scrolled by 4, begin 0, 20 rows gives range (0, 1) plus range (5, 20).
        if (rowCount > verticalBeginValue) {

            if (reportPane.getFrozenRow() <= 0) {
                rowTopHeight = rowHeightList.getRangeValue(verticalBeginValue, rowCount);
            } else if (rowCount < reportPane.getFrozenRow()) {
                rowTopHeight = rowHeightList.getRangeValue(verticalBeginValue, rowCount);
            } else if (rowCount >= reportPane.getFrozenRow() &&
                    rowCount < reportPane.getFrozenRow() + verticalValue) {
                rowTopHeight = rowHeightList.getRangeValue(verticalBeginValue, reportPane.getFrozenRow());
            } else {
                rowTopHeight =
                        rowHeightList.getRangeValue(verticalBeginValue, reportPane.getFrozenRow()) +
                                rowHeightList.getRangeValue(reportPane.getFrozenRow() + verticalValue, rowCount);
            }
        }

        // The height is scaled, then capped at horizontalLineHeight.
        rowTopHeight = Math.min(horizontalLineHeight, rowTopHeight * reportPane.getScale());

        if (this.getBackground() != null) {
            g2d.setPaint(withoutDetailsBackground);
            GraphHelper.fill(g2d, new Rectangle2D.Double(0, 0, size.getWidth(), rowTopHeight));
            g2d.setPaint(this.getBackground());
            GraphHelper.fill(g2d, new Rectangle2D.Double(0, rowTopHeight, size.getWidth(), size.getHeight() - rowTopHeight));
        }

        //2.绘制频域条内格子边线
        g2d.setPaint(this.getSeparatorLineColor());
        GraphHelper.drawLine(g2d, 0, 0, size.getWidth(), 0);

        // tmpHeight1 is the top edge of the current row, tmpIncreaseHeight its scaled height and
        // tmpHeight2 its bottom edge; tmpHeight2 also sets where the left border ends.
        double tmpHeight1 = 0;
        double tmpHeight2 = 0;
        double tmpIncreaseHeight = 0;

        // The end is shifted by the frozen count because i runs over report row indices.
        verticalEndValue += reportPane.getFrozenRow();

        for (int i = 0; i <= verticalEndValue; i++) {

            // 从可见的起始行开始
            if (i == 0) {
                i = verticalBeginValue;
            }

            // After the last frozen row, i skips the scrolled-out rows. A line in the grid's
            // frozen line colour is drawn at the bottom of the last frozen row. Example: with 1
            // frozen row and a scroll of 4, row 0 is painted, then i becomes 5.
            if (i == reportPane.getFrozenRow() && reportPane.getFrozenRow() > verticalBeginValue) {
                i = verticalValue + reportPane.getFrozenRow();

                if (reportPane.getGrid().isShowHorizontalFrozenLine()) {
                    g2d.setColor(reportPane.getGrid().getHorizontalFrozenLineColor());
                    // 绘制冻结线
                    GraphHelper.drawLine(
                            g2d,
                            0,
                            tmpHeight1 + tmpIncreaseHeight,
                            size.getWidth(),
                            tmpHeight1 + tmpIncreaseHeight
                    );
                }
            }

            tmpHeight1 += tmpIncreaseHeight;
            tmpIncreaseHeight = rowHeightList.get(i) * reportPane.getScale();

            // A zero-height row still gets a separator one pixel below its top; only exactly zero
            // is tested for.
            if (tmpIncreaseHeight == 0) {
                tmpHeight2 = tmpHeight1 + 1;
            } else {
                tmpHeight2 = tmpHeight1 + tmpIncreaseHeight;
            }

            // 选中标题区
            boolean isSelectedBounds = false;
            final GridSelection gridSelection = reportPane.getGridSelection();
            IntList intList = GridUtils.getGridSelectionRowIndex(gridSelection);
            int type = gridSelection.getType();
            // Only selection type 0 highlights rows. The fill starts one pixel below the top so
            // the separator above stays visible.
            if (type == 0 && intList.contain(i)) {
                g2d.setPaint(this.getSelectedBackground());
                GraphHelper.fill(g2d, new Rectangle2D.Double(
                        0,
                        tmpHeight1 + 1,
                        size.width,
                        tmpIncreaseHeight - 1));

                isSelectedBounds = true;
            }

            // 2.1 绘制行分隔线
            g2d.setColor(this.getSeparatorLineColor());
            GraphHelper.drawLine(g2d, 0, tmpHeight2, size.getWidth(), tmpHeight2);

            // 3.绘制行号
            Object rowContent = this.getGridCRRender().getDisplay(i);

            // A null label ends the paint, leaving later rows and the left border undrawn.
            if (rowContent == null) {
                return;
            }

            // Text is centred across the full strip width, with its baseline 2 pixels plus ascent
            // below the row top. It is not clipped to the row.
            if (rowContent instanceof String || rowContent instanceof Number) {
                String paintText = rowContent.toString();
                float fmAscent = fm.getAscent();

                double stringWidth = this.getFont().getStringBounds(paintText, fontRenderContext).getWidth();
                // 3.1 字体颜色
                if (isSelectedBounds) {
                    // Selected rows use the selected foreground. Other rows use the foreground
                    // when enabled, or the look-and-feel controlShadow colour when disabled.
                    g2d.setColor(this.getSelectedForeground());
                } else {
                    if (this.isEnabled()) {
                        g2d.setColor(this.getForeground());
                    } else {
                        g2d.setPaint(UIManager.getColor("controlShadow"));
                    }
                }

                GraphHelper.drawString(g2d, paintText, (size.width - stringWidth) / 2.0D, tmpHeight1 + 2.0D + fmAscent);
            } else if (rowContent instanceof Image) {
                // The image is given the strip width and the row height as its box.
                GraphHelper.paintImage(g2d,
                        size.width,
                        (int) tmpIncreaseHeight,
                        (Image) rowContent,
                        null,
                        3,
                        -1,
                        -1);
            }
        }

        // 绘制左边边线
        g2d.setColor(this.getSeparatorLineColor());
        // The left border runs down to the bottom edge of the last painted row.
        GraphHelper.drawLine(g2d, 0, 0, 0, tmpHeight2);
    }

    // 得到组件的首选大小
    public Dimension getPreferredSize() {
        final ReportPane reportPane = this.getReportPane();
        // Returns zero size when row headers are hidden; otherwise the height comes from the
        // superclass.
        if (!reportPane.isRowHeaderVisible()) {
            return new Dimension(0, 0);
        }

        int maxCharNumber = caculateMaxCharNumber(reportPane);
        return new Dimension(
                maxCharNumber * GraphHelper.getFontMetrics(this.getFont()).charWidth('M'),
                super.getPreferredSize().height);
    }

    // 计算行标题应显示的字符数
    private int caculateMaxCharNumber(ReportPane reportPane) {
        // Returns at least 5, or one more than the digit count of verticalValue plus
        // verticalExtent if that is larger. Example: 9990 + 40 = 10030 has five digits, giving 6
        // characters, which getPreferredSize multiplies by the width of 'M'.
        int maxCharNumber = 5;
        maxCharNumber = Math.max(maxCharNumber,
                "".concat(String.valueOf((reportPane.getGrid().getVerticalValue()
                        + reportPane.getGrid().getVerticalExtent()))).length() + 1);
        return maxCharNumber;
    }

    // 得到行渲染器
    public GridCRRenderer getGridCRRender() {
        return gridCRRender;
    }

    // 设置行渲染器
    public void setGridCRRender(GridCRRenderer gridCRRender) {
        // Nothing is fired or repainted here, so a new renderer shows only at the next repaint.
        this.gridCRRender = gridCRRender;
    }
}
