/*
 * Lets the user drag page margins and column borders in the preview, then re-runs the report with
 * the new layout. Every hit test and drag uses the first rendered page's geometry, shifted by the
 * offset that centres the paper in the pane. mousePressed stores which edge the pointer is on,
 * mouseDragged records the page-relative drag coordinate, and mouseReleased turns that coordinate
 * into a new margin or column width. It writes each new value to both the current and backup
 * reports, then re-executes the current report and reprints its pages.
 */
package com.fr.view;

import com.fr.base.BaseUtils;
import com.fr.report.Margin;
import com.fr.report.ReportPage;
import com.fr.report.core.ReportHelper;
import com.fr.view.core.InnerPreviewPane;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user drag page margins and column borders in the preview.
 */
class MarginMouseListener extends MouseInputAdapter{
    /**
     * Owner pane that supplies the inner preview, the current and backup reports and the parameter
     * map used when re-executing.
     */
    private final PreviewPane previewPane;

    MarginMouseListener(PreviewPane previewPane) {
        this.previewPane = previewPane;
    }

    /**
     * Picks the drag type once, at press time; later drag and release events act only if this was
     * not DEFAULT.
     */
    public void mousePressed(MouseEvent evt){
        previewPane.innerPreviewPane.setDragType(analyzeMouseOnPosition(evt));
    }

    public void mouseReleased(MouseEvent evt){
        int dragType = previewPane.innerPreviewPane.getDragType();
        if (dragType == InnerPreviewPane.DEFAULT) return;
        // Page sizes and offsets are read from the first rendered page only.
        ReportPage reportPage = previewPane.innerPreviewPane.getReportPages()[0];
        int reportPageWidth = reportPage.getPaperWidth();
        int reportPageHeight = reportPage.getPaperHeight();
        int marginLeft = reportPage.getMarginLeft();

        int xy = previewPane.innerPreviewPane.getDragXY();
        Margin margin = previewPane.currentReport.getReportSettings().getMargin();
        Margin backupMargin = previewPane.backupReport.getReportSettings().getMargin();
        if (dragType == InnerPreviewPane.MARGIN_TOP){
            // The drag coordinate is capped at half the page height, so the top margin cannot pass
            // the page middle.
            if (xy > reportPageHeight / 2){
                xy = reportPageHeight / 2;
            }
            // The value stored is xy / 72 * 3 / 4, floored at 0; for example xy = 96 gives 96 / 72
            // * 0.75 = 1.0.
            margin.setTop(Math.max(0, xy / 72.0 * 3.0 / 4.0));
            // The backup report is kept in step so both reports hold the same margin.
            backupMargin.setTop(margin.getTop());
        }else if (dragType == InnerPreviewPane.MARGIN_LEFT){
            if (xy > reportPageWidth / 2){
                xy = reportPageWidth / 2;
            }
            margin.setLeft(Math.max(0, xy / 72.0 * 3.0 / 4.0));
            backupMargin.setLeft(margin.getLeft());
        } else if (dragType == InnerPreviewPane.MARGIN_BOTTOM){
            // For the bottom edge, xy is measured from the top, so the margin is the page height
            // minus xy, and xy is kept at or below the middle.
            if (xy < reportPageHeight / 2){
                xy = reportPageHeight / 2;
            }
            margin.setBottom(Math.max(0, (reportPageHeight - xy) / 72.0 * 3.0 / 4.0));
            backupMargin.setBottom(margin.getBottom());
        }else if (dragType == InnerPreviewPane.MARGIN_RIGHT){
            if (xy < reportPageWidth / 2){
                xy = reportPageWidth / 2;
            }
            margin.setRight(Math.max(0, (reportPageWidth - xy) / 72.0 * 3.0 / 4.0));
            backupMargin.setRight(margin.getRight());
        }else if (dragType == InnerPreviewPane.COLUMN){
            // Column borders are running sums starting at the left margin, matching the hit test
            // in analyzeMouseOnPosition.
            int[] columnWidths = reportPage.getColumnWidthArray();
            int sumColumn = marginLeft;
            for (int i = 0; i < columnWidths.length; i++) {
                sumColumn += columnWidths[i];
                if (i == previewPane.innerPreviewPane.getColumnIndex()){
                    // If the release point is at or past the dragged border, that column grows by
                    // the difference; for example a border at 190 released at 200 widens the
                    // column by 10.
                    if (xy >= sumColumn){
                        previewPane.currentReport.setColumnWidth(i, columnWidths[i] + (xy - sumColumn));
                    } else {
                        previewPane.currentReport.setColumnWidth(i, columnWidths[i] - (sumColumn - xy));
                    }
                    previewPane.backupReport.setColumnWidth(i, previewPane.currentReport.getColumnWidth(i));
                    break;
                } else if (sumColumn > xy){
                    previewPane.currentReport.setColumnWidth(i, columnWidths[i] - (sumColumn - xy));
                    previewPane.backupReport.setColumnWidth(i, previewPane.currentReport.getColumnWidth(i));

                    for (int j = i + 1; j <= previewPane.innerPreviewPane.getColumnIndex(); j++) {
                        previewPane.currentReport.setColumnWidth(j, 0);
                        previewPane.backupReport.setColumnWidth(j, previewPane.currentReport.getColumnWidth(j));
                    }
                    break;
                }
            }

        }
        // Reset before re-rendering so further moves do not act as a continuing drag.
        previewPane.innerPreviewPane.setDragType(InnerPreviewPane.DEFAULT);
        // Cached formula results are cleared so execute recomputes them with the new layout before
        // printing.
        ReportHelper.clearFormulaResult(previewPane.currentReport);
        previewPane.print(previewPane.currentReport.execute(previewPane.parameterMap).generateReportPageIterator());
    }

    /**
     * Only stores the page-relative coordinate and repaints; the report is changed later, in
     * mouseReleased.
     */
    public void mouseDragged(MouseEvent evt){
        int dragType = previewPane.innerPreviewPane.getDragType();
        if (dragType == InnerPreviewPane.DEFAULT) return;
        ReportPage reportPage = previewPane.innerPreviewPane.getReportPages()[0];
        Dimension size = previewPane.innerPreviewPane.getSize();

        if (dragType == InnerPreviewPane.MARGIN_LEFT
                || dragType == InnerPreviewPane.MARGIN_RIGHT
                || dragType == InnerPreviewPane.COLUMN){
            // Removes the centring offset; for example a pane 800 wide with paper 600 wide gives
            // an offset of 100, so a mouse x of 250 becomes 150.
            previewPane.innerPreviewPane.setDragXY(evt.getX() - (int)Math.max(0, (size.getWidth() - reportPage.getPaperWidth()) / 2.0));
        } else if (dragType == InnerPreviewPane.MARGIN_TOP
                || dragType == InnerPreviewPane.MARGIN_BOTTOM){
            previewPane.innerPreviewPane.setDragXY(evt.getY() - (int)Math.max(0, (size.getHeight() - reportPage.getPaperHeight()) / 2.0));
        }
        previewPane.innerPreviewPane.repaint();
    }

    /**
     * Hovering runs the same hit test as pressing, which also updates the column index as a side
     * effect.
     */
    public void mouseMoved(MouseEvent evt){
        int mouseOnPosition = analyzeMouseOnPosition(evt);
        if (mouseOnPosition == InnerPreviewPane.MARGIN_LEFT
                || mouseOnPosition == InnerPreviewPane.MARGIN_RIGHT
                || mouseOnPosition == InnerPreviewPane.COLUMN){
            // A horizontal-move cursor with hotspot (16, 16) is built from the image each time the
            // mouse moves over a vertical edge.
            previewPane.innerPreviewPane.setCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hmove.gif"), new Point(16, 16), "her_move"));
        } else if (mouseOnPosition == InnerPreviewPane.MARGIN_TOP
                || mouseOnPosition == InnerPreviewPane.MARGIN_BOTTOM){
            previewPane.innerPreviewPane.setCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vmove.gif"), new Point(16, 16), "ver_move"));
        } else {
            previewPane.innerPreviewPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    private int analyzeMouseOnPosition(MouseEvent evt){

        // Without rendered pages nothing can be hit, so DEFAULT is returned.
        if (previewPane.innerPreviewPane.getReportPages() == null) return InnerPreviewPane.DEFAULT;
        ReportPage reportPage = previewPane.innerPreviewPane.getReportPages()[0];
        int reportPageWidth = reportPage.getPaperWidth();
        int reportPageHeight = reportPage.getPaperHeight();
        int marginTop = reportPage.getMarginTop();
        int marginLeft = reportPage.getMarginLeft();
        int marginBottom = reportPage.getMarginBottom();
        int marginRight = reportPage.getMarginRight();
        Dimension size = previewPane.innerPreviewPane.getSize();
        int evtX = evt.getX() - (int)Math.max(0, (size.getWidth() - reportPage.getPaperWidth()) / 2.0);
        int evtY = evt.getY() - (int)Math.max(0, (size.getHeight() - reportPage.getPaperHeight()) / 2.0);
        // Tolerance in pixels on each side of an edge; a 7-pixel band counts as a hit.
        int pixcelAust = 3;
        // Edges are tested in the order left, right, top, bottom, so where bands overlap the
        // earlier one wins.
        if (evtX >= marginLeft - pixcelAust && evtX <= marginLeft + pixcelAust){
            return InnerPreviewPane.MARGIN_LEFT;
        } else if (evtX >= reportPageWidth - marginRight - pixcelAust && evtX <= reportPageWidth - marginRight + pixcelAust){
            return InnerPreviewPane.MARGIN_RIGHT;
        }else if (evtY >= marginTop - pixcelAust && evtY <= marginTop + pixcelAust){
            return InnerPreviewPane.MARGIN_TOP;
        }else if (evtY >= reportPageHeight - marginBottom - pixcelAust && evtY <= reportPageHeight - marginBottom + pixcelAust){
            return InnerPreviewPane.MARGIN_BOTTOM;
        }

        // For example, with marginLeft 50 and widths 80 and 60 the borders lie at 130 and 190, so
        // evtX 188 selects column 1.
        int[] columnWidths = reportPage.getColumnWidthArray();
        int sumColumn = marginLeft;
        for (int i = 0; i < columnWidths.length; i++) {
            sumColumn += columnWidths[i];
            if (evtX >= sumColumn - pixcelAust && evtX <= sumColumn + pixcelAust){
                // Stores the index that mouseReleased later reads to know which column border was
                // dragged.
                previewPane.innerPreviewPane.setColumnIndex(i);
                return InnerPreviewPane.COLUMN;
            }
        }
        return InnerPreviewPane.DEFAULT;
    }

}
