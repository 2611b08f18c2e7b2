/*
 * Shows one or more report pages stacked vertically in a scrollable Swing panel. In margin-adjust
 * mode it also draws margin lines, drag handles and column-boundary ticks, measured from the first
 * page. Pages come in through print or setReportPages. print also makes the parent lay out again,
 * so that getPreferredSize takes effect; that size depends on the first page's size and the page
 * count. The values set through setDragType and setDragXY are read back by paintComponent, which
 * draws a guide line while a margin or column edge is being dragged.
 */
package com.fr.view.core;

import com.fr.base.core.GraphHelper;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Implements Scrollable so that an enclosing scroll pane scrolls a tenth of the visible area per
 * unit and a full view per block. The panel stretches to the viewport only when the viewport is
 * larger than the pages.
 */
public class InnerPreviewPane extends JPanel implements Scrollable {
    //ReportPage数组
    private ReportPage[] reportPages;
    //是否显示调整边界界面
    private boolean adjustMargin = false;
    //拖动鼠标时得到的信息类别
    private int dragType = DEFAULT;
    //拖动鼠标时得到的信息数值，鼠标x,y坐标信息。
    private int dragXY = -1;
    //当前选中的Column
    private int columnIndex = -1;

    /**
     * 构造函数
     */
    public InnerPreviewPane() {
        this.setBackground(new Color(0x80, 0x80, 0x80));
        // Being non-opaque, the pane is not background-filled by super.paintComponent, so the
        // parent shows around and between the pages.
        this.setOpaque(false);
    }

    /**
     * 得到ReportPages数组
     *
     * @return ReportPage reportPages[]
     */
    public ReportPage[] getReportPages() {
        return reportPages;
    }

    /**
     * 设置ReportPages数组
     *
     * @param reportPages ReportPage数组
     */
    public void setReportPages(ReportPage[] reportPages) {
        this.reportPages = reportPages;
    }

    /**
     * 获取当前调整模式状态
     *
     * @return boolean true  当前为调整边界模式，
     *         false 当前为普通模式
     */
    public boolean isAdjustMargin() {
        return this.adjustMargin;
    }

    /**
     * 设置当前调整模式显示
     *
     * @param ajustMargin 是否为调整边界模式
     */
    public void setAdjustMargin(boolean ajustMargin) {
        this.adjustMargin = ajustMargin;
    }

    /**
     * 获取当前拖动鼠标获取的类型信息
     *
     * @return int dragType 拖动鼠标获取的类型信息
     */
    public int getDragType() {
        return dragType;
    }

    /**
     * 设置当前拖动鼠标获取的类型信息
     *
     * @param dragType 拖动鼠标获取的类型信息
     */
    public void setDragType(int dragType) {
        this.dragType = dragType;
    }

    /**
     * 获取当前拖动鼠标获取的位置信息
     *
     * @return int dragXY 拖动鼠标获取的位置信息
     */
    public int getDragXY() {
        return dragXY;
    }

    /**
     * 设置当前拖动鼠标获取的位置信息
     *
     * @param dragXY 拖动鼠标获取的位置信息
     */
    public void setDragXY(int dragXY) {
        this.dragXY = dragXY;
    }

    /**
     * 获取当前选中的Column Index
     *
     * @return int columnIndex 选中的Column Index，如-1表示未选中
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 设置当前选中的Column Index
     *
     * @param columnIndex Column的index
     */
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * 显示单个报表页
     *
     * @param reportPage 报表页，为null时清空
     */
    public void print(ReportPage reportPage) {
        if (reportPage == null) {
            // The cast selects the array overload. Passing null clears the pages and still
            // triggers the relayout and repaint.
            print((ReportPage[]) null);
        } else {
            print(new ReportPage[]{reportPage});
        }
    }

    /**
     * 显示报表页数组，并重新布局和重绘
     *
     * @param reportPages 报表页数组
     */
    public void print(ReportPage[] reportPages) {
        // The array is stored by reference, so the caller's later changes to its elements appear
        // on the next repaint.
        this.reportPages = reportPages;

        // getParent() must be non-null, so the pane has to be inside a container before print is
        // called. validate and doLayout make the parent ask again for getPreferredSize, which
        // depends on the new page count.
        getParent().validate();
        getParent().doLayout();
        // Requests a repaint within 10 milliseconds.
        repaint(10);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        ReportPage reportPage;
        if (reportPages != null && reportPages.length > 0) {
            Graphics2D g2d = (Graphics2D) g;

            Dimension size = getSize();

            reportPage = reportPages[0];
            // Centres the first page horizontally and leaves an 8 pixel gap at the top. For
            // example, a 900 wide panel and a 600 wide page start at x = 150.
            g2d.translate((size.getWidth() - reportPage.getPaperWidth()) / 2d, 8);
            for (int i = 0; i < reportPages.length; i++) {
                if (i != 0) {
                    // Translations accumulate. Each later page moves down by the first page's
                    // height plus an 8 pixel gap, and after the loop the origin sits at the last
                    // page's top-left corner.
                    g2d.translate(0, reportPage.getPaperHeight() + 8);
                }

                reportPages[i].paint(g2d);
                // Each page gets a border in the look-and-feel's dark shadow colour, drawn over
                // its content.
                g2d.setPaint(UIManager.getColor("controlDkShadow"));
                GraphHelper.drawRect(
                        g2d, 0, 0,
                        reportPages[i].getPaperWidth(),
                        reportPages[i].getPaperHeight());
            }

            // Overlay sizes come from page 0 but are drawn at the origin left by the loop, which
            // is page 0 only when exactly one page is shown.
            int reportPageWidth = reportPage.getPaperWidth();
            int reportPageHeight = reportPage.getPaperHeight();

            int marginTop = reportPage.getMarginTop();
            int marginLeft = reportPage.getMarginLeft();
            int marginBottom = reportPage.getMarginBottom();
            int marginRight = reportPage.getMarginRight();

            //如果是调整模式，则绘制边界线和拖动块
            if (isAdjustMargin()) {
                g2d.setPaint(Color.DARK_GRAY);
                GraphHelper.drawLine(g2d, 0, marginTop, reportPageWidth, marginTop, 7);
                GraphHelper.drawLine(g2d, 0, reportPageHeight - marginBottom, reportPageWidth,
                        reportPageHeight - marginBottom, 7);
                GraphHelper.drawLine(g2d, marginLeft, 0, marginLeft, reportPageHeight, 7);
                GraphHelper.drawLine(g2d, reportPageWidth - marginRight, 0, reportPageWidth - marginRight, reportPageHeight, 7);

                g2d.setPaint(Color.BLACK);
                // Handles are 8 pixels long and 1.5 * 2 + 1 = 4 pixels thick. Each starts 1.5
                // pixels before its margin line so that it straddles the line.
                double pixBoxShort = 1.5;
                double pixBoxLong = 8;

                // Each margin line gets a handle at both ends, in this order: the top line at its
                // left and right ends, the left line at top and bottom, then the bottom line, then
                // the right line.
                GraphHelper.fillRect(g2d, 0, marginTop - pixBoxShort, pixBoxLong, pixBoxShort * 2 + 1);
                GraphHelper.fillRect(g2d, reportPageWidth - pixBoxLong, marginTop - pixBoxShort, pixBoxLong, pixBoxShort * 2 + 1);

                GraphHelper.fillRect(g2d, marginLeft - pixBoxShort, 0, pixBoxShort * 2 + 1, pixBoxLong);
                GraphHelper.fillRect(g2d, marginLeft - pixBoxShort, reportPageHeight - pixBoxLong, pixBoxShort * 2 + 1, pixBoxLong);

                GraphHelper.fillRect(g2d, 0, reportPageHeight - marginBottom - pixBoxShort, pixBoxLong, pixBoxShort * 2 + 1);
                GraphHelper.fillRect(g2d, reportPageWidth - pixBoxLong, reportPageHeight - marginBottom - pixBoxShort, pixBoxLong, pixBoxShort * 2 + 1);

                GraphHelper.fillRect(g2d, reportPageWidth - marginRight - pixBoxShort, 0, pixBoxShort * 2 + 1, pixBoxLong);
                GraphHelper.fillRect(g2d, reportPageWidth - marginRight - pixBoxShort, reportPageHeight - pixBoxLong, pixBoxShort * 2 + 1, pixBoxLong);

                //计算columns
                int[] columnWidths = reportPage.getColumnWidthArray();
                int sumColumn = marginLeft;
                for (int i = 0; i < columnWidths.length; i++) {
                    sumColumn += columnWidths[i];
                    GraphHelper.fillRect(g2d, sumColumn - pixBoxShort, 0, pixBoxShort * 2 + 1, pixBoxLong);
                    GraphHelper.drawLine(g2d, sumColumn, 0, sumColumn, pixBoxLong * 3d / 2);
                }

                //状态，如果选中某个，则显示该选中的
                if (getDragType() != DEFAULT) {
                    // Any dragType other than DEFAULT draws a guide at dragXY in page coordinates.
                    // Codes not listed below draw nothing.
                    g2d.setPaint(Color.DARK_GRAY);
                    // Left, right and column drags move vertical edges, so dragXY is read as an x.
                    // Top and bottom drags move horizontal edges, so dragXY is read as a y.
                    if (dragType == MARGIN_LEFT || dragType == MARGIN_RIGHT || dragType == COLUMN) {
                        GraphHelper.drawLine(g2d, getDragXY(), 0, getDragXY(), reportPageHeight, 7);
                    } else if (dragType == MARGIN_TOP || dragType == MARGIN_BOTTOM) {
                        GraphHelper.drawLine(g2d, 0, getDragXY(), reportPageWidth, getDragXY(), 7);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        if (reportPages != null && reportPages.length > 0) {
            // The height reserves 8 pixels above each page plus 8 at the end, so two pages 1000
            // tall give (1000 + 8) * 2 + 8 = 2024. The width is page 0's width, with no side gap.
            return new Dimension(reportPages[0].getPaperWidth(), (reportPages[0].getPaperHeight() + 8) * reportPages.length + 8);
        }
        // With no pages the size is derived from the A4 paper size. The int cast binds before the
        // multiplication, so each dimension is truncated first and then multiplied by 96.
        return new Dimension((int) PaperSize.PAPERSIZE_A4.getWidth() * 96, (int) PaperSize.PAPERSIZE_A4.getHeight() * 96);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle,
     *      int, int)
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // A unit scroll is a tenth of the visible extent, rounded down by integer
                // division. For example, 600 visible pixels give 60.
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle,
     *      int, int)
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // A block scroll moves one full visible width or height.
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
     */
    public boolean getScrollableTracksViewportWidth() {
        // The pane stretches only while the viewport is wider than the preferred width, so that
        // the centring in paintComponent uses the full viewport. Otherwise the preferred size
        // holds and a horizontal scrollbar can appear.
        return getParent() instanceof JViewport &&
                ((JViewport) getParent()).getWidth() > getPreferredSize().width;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
     */
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport &&
                ((JViewport) getParent()).getHeight() > getPreferredSize().height;
    }

    //常量定义
    public static int DEFAULT = 0;
    /**
     * These dragType codes are compared with == in paintComponent. DEFAULT means no guide line is
     * drawn.
     */
    public static int MARGIN_TOP = 1;
    public static int MARGIN_LEFT = 2;
    public static int MARGIN_BOTTOM = 3;
    public static int MARGIN_RIGHT = 4;
    public static int COLUMN = 5;
}
