/*
 * Paints the horizontal header strip of a report grid, with one label per visible column,
 * highlighted selected columns and markers where printed pages break. paintComponent reads the
 * scroll offset, frozen column count, scale and selection from the enclosing ReportPane and its
 * grid. It walks the frozen columns first, then the scrolled-in columns, and asks the
 * GridCRRenderer for each label. Pixel widths are the report's column widths multiplied by the
 * pane scale. When no columns are frozen, painting also writes the scroll offset back to the grid
 * as its horizontal begin value.
 */
package com.fr.cell;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.cell.core.GridColumnMouseHandler;
import com.fr.cell.core.GridUtils;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

// 列标题
public class GridColumn extends BaseGridComponent {

    // 控制列标题高度
    private static final int ColumnHeightAjust = 4;

    /**
     * Default colours. Each setter below fires a property change under the field's name and then
     * repaints.
     */
    private Color separatorLineColor = new Color(172, 168, 153);
    private Color selectedForeground = Color.black;
    private Color selectedBackground = new Color(253, 216, 153);
    /**
     * Fill for the part of the strip covered by report columns; the rest of the strip gets the
     * component background.
     */
    private Color withoutDetailsBackground = Color.lightGray;

    /**
     * Supplies each column header's content by index. A String or Number is drawn as centred text,
     * an Image is painted, and null ends painting early.
     */
    private GridCRRenderer gridCRRender;

    /**
     * <code>GridColumn</code> 构造函数
     */
    public GridColumn() {
        // One handler serves both click events and drag events on the header.
        GridColumnMouseHandler gridColumnMouseHandler = new GridColumnMouseHandler(this);
        addMouseListener(gridColumnMouseHandler);
        addMouseMotionListener(gridColumnMouseHandler);
        this.gridCRRender = new DefaultGridColumnRenderer();
        // Together with setFocusable(false), clearing both maps leaves the header with no keyboard
        // bindings.
        this.getInputMap().clear();
        this.getActionMap().clear(); //清除其Action组件以及快捷键
        this.setFocusable(false);
        this.setOpaque(true);
    }

    // 得到渲染器
    public GridCRRenderer getGridCRRender() {
        return this.gridCRRender;
    }

    // 设置渲染器
    public void setGridCRRender(GridCRRenderer gridCRRender) {
        // Nothing is fired or repainted here, so a new renderer shows only at the next repaint.
        this.gridCRRender = gridCRRender;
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

    // 得到分割线的颜色
    public Color getSeparatorLineColor() {
        return this.separatorLineColor;
    }

    // 设置分割线的颜色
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

        // The whole strip is filled first; when a background is set, the two-part fill below
        // paints over it.
        g2d.setPaint(this.getBackground());
        GraphHelper.fill(g2d, rect2D);

        FontRenderContext fontRenderContext = g2d.getFontRenderContext();
        // Only the ascent is used; every label's baseline sits at ascent plus 3 pixels from the
        // top.
        LineMetrics fm = this.getFont().getLineMetrics("", fontRenderContext);
        float fmAscent = fm.getAscent();

        Report report = reportPane.getReport();
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);

        int horizontalValue = reportPane.getGrid().getHorizontalValue();
        int horizontalBeginValue = reportPane.getGrid().getHorizontalBeginValue();

        // With no frozen columns, the first painted column is simply the scroll offset, and the
        // grid is updated so its other parts use the same begin value.
        if (reportPane.getFrozenColumn() == 0) {
            horizontalBeginValue = horizontalValue;
            reportPane.getGrid().setHorizontalBeginValue(horizontalBeginValue);
        }

        int horizontalExtent = reportPane.getGrid().getHorizontalExtent();
        int reportLastColumn = report.getColumnCount() - 1;
        // The range runs one column past the visible extent so that a partly visible last column
        // is still painted.
        int horizontalEndValue = horizontalValue + horizontalExtent + 1;

        // 计算总列宽(包括不显示的网格)
        double verticalLineWidth = size.getWidth();

        // When the pane is not column-endless, painting stops at the report's last column.
        // verticalLineWidth then becomes the scaled width of the frozen columns plus the columns
        // from the scroll offset to the end, instead of the full strip width.
        if (!reportPane.isColumnEndless()) {

            horizontalEndValue = Math.min(horizontalEndValue,
                    reportLastColumn - reportPane.getFrozenColumn());

            verticalLineWidth = columnWidthList.getRangeValue(0, reportPane.getFrozenColumn()) *
                    reportPane.getScale() +
                    columnWidthList.getRangeValue(
                            reportPane.getFrozenColumn() + horizontalValue,
                            Math.max(0, reportLastColumn + 1)) *
                            reportPane.getScale();
        }

        int columnCount = report.getColumnCount();
        double columnLeftWidth = 0;
        // columnLeftWidth is the unscaled width of the report columns that appear in the strip,
        // chosen by case. With nothing frozen, or fewer columns than frozen ones, it is the range
        // from the begin column to the end. If the report ends inside the scrolled-out gap, only
        // the frozen part counts. Otherwise it is the frozen part plus the range from the first
        // scrolled-in column. Example: 2 frozen, scrolled by 3, begin 0, 10 columns gives range
        // (0, 2) plus range (5, 10).
        if (columnCount > horizontalBeginValue) {

            if (reportPane.getFrozenColumn() <= 0) {
                columnLeftWidth = columnWidthList.getRangeValue(horizontalBeginValue, columnCount);
            } else if (columnCount < reportPane.getFrozenColumn()) {
                columnLeftWidth = columnWidthList.getRangeValue(horizontalBeginValue, columnCount);
            } else if (columnCount >= reportPane.getFrozenColumn() &&
                    columnCount < reportPane.getFrozenColumn() + horizontalValue) {
                columnLeftWidth = columnWidthList.getRangeValue(horizontalBeginValue, reportPane.getFrozenColumn());
            } else {
                columnLeftWidth =
                        columnWidthList.getRangeValue(horizontalBeginValue, reportPane.getFrozenColumn()) +
                                columnWidthList.getRangeValue(reportPane.getFrozenColumn() + horizontalValue, columnCount);
            }
        }

        // The width is scaled, then capped so the shaded area never extends past
        // verticalLineWidth.
        columnLeftWidth = Math.min(verticalLineWidth, columnLeftWidth * reportPane.getScale());


        if (this.getBackground() != null) {
            g2d.setPaint(withoutDetailsBackground);
            GraphHelper.fill(g2d, new Rectangle2D.Double(0, 0, columnLeftWidth, size.getHeight()));
            g2d.setPaint(this.getBackground());
            GraphHelper.fill(g2d, new Rectangle2D.Double(columnLeftWidth, 0, size.getWidth() - columnLeftWidth, size.getHeight()));
        }

        // 2.绘制频域条内格子边线
        g2d.setPaint(this.getSeparatorLineColor());
        // Left border of the strip.
        GraphHelper.drawLine(g2d, 0, 0, 0, size.getHeight());

        // tmpWidth1 is the left pixel edge of the current column, tmpIncreaseWidth its scaled
        // width and tmpWidth2 its right edge; tmpWidth2 also sets where the top border ends after
        // the loop.
        double tmpWidth1 = 0;
        double tmpWidth2 = 0;
        double tmpIncreaseWidth = 0;

        // The end is shifted by the frozen count because i runs over report column indices, not
        // scroll offsets.
        horizontalEndValue += reportPane.getFrozenColumn();

        for (int i = 0; i <= horizontalEndValue; i++) {

            // 从可见的起始列开始
            if (i == 0) {
                // On the first pass the loop jumps to the begin column; when that is 0, nothing
                // changes.
                i = horizontalBeginValue;
            }

            // After the last frozen column, i skips the columns scrolled out of view. The frozen
            // line is drawn at the right edge of the last frozen column, because tmpWidth1 has not
            // yet been advanced. Example: with 2 frozen columns and a scroll of 3, columns 0 and 1
            // are painted, then i becomes 5.
            if (i == reportPane.getFrozenColumn() && reportPane.getFrozenColumn() > horizontalBeginValue) {
                i = horizontalValue + reportPane.getFrozenColumn();
                // 绘制冻结线
                if (reportPane.getGrid().isShowHorizontalFrozenLine()) {
                    GraphHelper.drawLine(
                            g2d,
                            tmpWidth1 + tmpIncreaseWidth,
                            0,
                            tmpWidth1 + tmpIncreaseWidth,
                            size.height);
                }
            }

            tmpWidth1 += tmpIncreaseWidth;
            tmpIncreaseWidth = columnWidthList.get(i) * reportPane.getScale();

            // A zero or negative width still gets a separator one pixel right of the left edge, so
            // such a column shows as a single line.
            if (tmpIncreaseWidth <= 0) {
                tmpWidth2 = tmpWidth1 + 1;
            } else {
                tmpWidth2 = tmpWidth1 + tmpIncreaseWidth;
            }

            // 选中标题
            boolean isSelectedBounds = false;
            final GridSelection gridSelection = reportPane.getGridSelection();
            IntList intList = GridUtils.getGridSelectionColumnIndex(gridSelection);
            int type = gridSelection.getType();
            // Only selection type 0 highlights header cells. The fill starts one pixel right of
            // the left edge and is one pixel narrower, which keeps the previous separator visible.
            if (type == 0 && intList.contain(i)) {
                g2d.setColor(this.getSelectedBackground());
                GraphHelper.fill(g2d, new Rectangle2D.Double(
                        tmpWidth1 + 1,
                        0,
                        tmpIncreaseWidth - 1,
                        size.height));

                isSelectedBounds = true;
            }

            // 2.1 绘制列分隔线
            g2d.setColor(this.getSeparatorLineColor());
            GraphHelper.drawLine(g2d, tmpWidth2, 0, tmpWidth2, size.height);

            // 3.绘制列号
            Object columnContent = this.getGridCRRender().getDisplay(i);

            // A null label ends the whole paint, so later columns, page markers and the top border
            // are not drawn.
            if (columnContent == null) {
                return;
            }

            if (columnContent instanceof String || columnContent instanceof Number) {
                String paintText = columnContent.toString();
                double stringWidth = this.getFont().getStringBounds(paintText, fontRenderContext).getWidth();

                // A label wider than its column is drawn through a copied Graphics clipped to the
                // column, so it cannot spill onto neighbours. The copy is disposed afterwards,
                // leaving g2d without that clip. Because the text is centred, an overwide label
                // loses equal parts at both ends.
                if (stringWidth > tmpIncreaseWidth) {

                    Graphics2D tmpTextG2d = (Graphics2D) g2d.create();
                    tmpTextG2d.setClip(new Rectangle2D.Double(tmpWidth1,
                            0,
                            tmpIncreaseWidth,
                            size.height));

                    // Selected columns use the selected foreground. Other columns use the
                    // component foreground, or the look-and-feel controlShadow colour when the
                    // header is disabled.
                    if (isSelectedBounds) {
                        tmpTextG2d.setPaint(this.getSelectedForeground());
                    } else {
                        if (this.isEnabled()) {
                            tmpTextG2d.setPaint(this.getForeground());
                        } else {
                            tmpTextG2d.setPaint(UIManager.getColor("controlShadow"));
                        }
                    }
                    GraphHelper.drawString(tmpTextG2d,
                            paintText,
                            tmpWidth1 + (tmpIncreaseWidth - stringWidth) / 2.0D,
                            fmAscent + 2.0F + 1.0F);

                    tmpTextG2d.dispose();
                } else {
                    if (isSelectedBounds) {
                        g2d.setPaint(this.getSelectedForeground());
                    } else {
                        if (this.isEnabled()) {
                            g2d.setPaint(this.getForeground());
                        } else {
                            g2d.setPaint(UIManager.getColor("controlShadow"));
                        }
                    }

                    GraphHelper.drawString(
                            g2d,
                            paintText,
                            tmpWidth1 + (tmpIncreaseWidth - stringWidth) / 2.0D,
                            fmAscent + 2.0F + 1.0F);
                }
            } else if (columnContent instanceof Image) {
                // The image is given the column width and the header height as its box.
                GraphHelper.paintImage(g2d,
                        (int) tmpIncreaseWidth,
                        size.height,
                        (Image) columnContent,
                        null,
                        3,
                        -1,
                        -1);
            }

            //分页符号...
            double totalWidth1 = columnWidthList.getRangeValue(0, i);
            // Page markers use unscaled widths: totalWidth1 covers the columns before i, and
            // totalWidth2 also includes column i.
            double totalWidth2 = columnWidthList.getRangeValue(0, i + 1);
            ReportSettings reportSettings = report.getReportSettings();
            PaperSize paperSize = reportSettings.getPaperSize();
            if (paperSize == null) {
                // A report without a paper size is measured as A4.
                paperSize = PaperSize.PAPERSIZE_A4;
            }

            Margin margin = reportSettings.getMargin();
            //横向位置考虑边界
            double paperSepWith = 0;
            // Printable width is the paper width minus the left and right margins, multiplied by
            // the resolution. When orientation is 1, the paper height is used instead of the
            // width.
            if (reportSettings.getOrientation() == 1) {
                paperSepWith = (paperSize.getHeight() - margin.getLeft() - margin.getRight()) * reportSettings.getResolution();
            } else {
                paperSepWith = (paperSize.getWidth() - margin.getLeft() - margin.getRight()) * reportSettings.getResolution();
            }


            // m and n are the page numbers, by integer division, on which the column starts and
            // ends.
            int m = (int) (totalWidth1 / paperSepWith);
            int n = (int) (totalWidth2 / paperSepWith);
            // 分页位置落在当前列内时,在分页处画三角标志
            if ((n - m == 1) && (n != 0)) {
                g2d.setPaint(this.getSeparatorLineColor());
                double diff = (n * paperSepWith - totalWidth1) * reportPane.getScale();
                // The marker is a triangle 8 pixels wide along the top edge, pointing down to a
                // tip 10 pixels below.
                GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);
                polygon.moveTo((float) (diff + tmpWidth1 - 4), 0);
                polygon.lineTo((float) (diff + tmpWidth1 + 4), 0);
                polygon.lineTo((float) (diff + tmpWidth1), 10);
                polygon.closePath();
                g2d.fill(polygon);
            }
        }

        // 绘制顶部边线
        g2d.setColor(this.getSeparatorLineColor());
        // The top border ends at the right edge of the last painted column.
        GraphHelper.drawLine(g2d, 0, 0, tmpWidth2, 0);
    }

    /**
     * Returns zero size when the pane hides column headers. Otherwise the height is the font line
     * height plus ColumnHeightAjust, and the width comes from the superclass.
     */
    public Dimension getPreferredSize() {
        final ReportPane reportPane = this.getReportPane();
        if (!reportPane.isColumnHeaderVisible()) {
            return new Dimension(0, 0);
        }
        return new Dimension(super.getPreferredSize().width, GraphHelper.getFontMetrics(getFont()).getHeight() + ColumnHeightAjust);
    }
}
