/*
 * Fills the square where the row and column headers meet and draws its left and top borders in the
 * colours of the neighbouring headers. Its preferred size takes the row header's width and the
 * column header's height, so the three parts line up.
 */
package com.fr.cell;

import com.fr.base.core.GraphHelper;
import com.fr.cell.core.GridCornerMouseHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// 行、列标题交汇处的角落
public class GridCorner extends BaseGridComponent {

    /**
     * <code>GridCorner</code> 构造函数
     *
     */
    public GridCorner() {
        this.setOpaque(true);
        GridCornerMouseHandler gridCornerMouseHandler = new GridCornerMouseHandler(this);
        this.addMouseListener(gridCornerMouseHandler);
        this.addMouseMotionListener(gridCornerMouseHandler);
        this.getInputMap().clear();
        this.getActionMap().clear(); //清除其Action组件以及快捷键
    }

    /**
     * 绘制控件
     *
     * @param g  绘制
     *
     */
    public void paintComponent(Graphics g) {

        Graphics2D g2d= (Graphics2D) g;
        final ReportPane reportPane = this.getReportPane();
        Dimension size = this.getSize();
        Rectangle2D rect2D =new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());

        // Falls back to the pane's background when the corner has none of its own.
        if (this.getBackground() != null) {
            g2d.setPaint(this.getBackground());
            GraphHelper.fill(g2d, rect2D);
        } else {
            g2d.setPaint(reportPane.getBackground());
            GraphHelper.fill(g2d, rect2D);
        }

        // The left edge uses the column header's separator colour and the top edge uses the row
        // header's, so each matches the line beside it.
        g2d.setColor(reportPane.getGridColumn().getSeparatorLineColor());
        GraphHelper.drawLine(g2d, 0, 0, 0, size.getHeight());

        g2d.setColor(reportPane.getGridRow().getSeparatorLineColor());
        GraphHelper.drawLine(g2d, 0, 0, size.getWidth(), 0);
    }

    /**
     * 得到组件的首选大小
     *
     * @return 返回大小
     *
     */
    public Dimension getPreferredSize() {
        final ReportPane reportPane = this.getReportPane();
        // The corner is hidden as soon as either header is hidden. Its size depends on both
        // headers' getPreferredSize results.
        if (!reportPane.isColumnHeaderVisible() || !reportPane.isRowHeaderVisible()){
            return new Dimension(0, 0);
        }
        return new Dimension(
                reportPane.getGridRow().getPreferredSize().width,
                reportPane.getGridColumn().getPreferredSize().height);
    }

    // 得到背景颜色
    public Color getBackground() {
        return super.getBackground();
    }

    // 设置背景颜色
    public void setBackground(Color background) {
        super.setBackground(background);
    }
}
