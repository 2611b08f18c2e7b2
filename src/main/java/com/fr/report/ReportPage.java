/*
 * Lays out one printed page of a report and either draws it or copies it into a new report. The
 * page's visible area is chosen by bands of source columns and rows. Paper size, margins and
 * header and footer heights come from the source report's settings, scaled by its resolution.
 * Header and footer choice depends on the current page number and total pages, which callers set
 * first. Drawing runs printPaint, then paintContent, then iteratePaintableRegion, which hands each
 * snippet to an OPIntersect: PaintOP paints cells and float elements, while ReportOP, used by
 * toReport, rebuilds them in a fresh WorkSheet.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Implements Printable so a page can be sent through java.awt.print, and also paints into any
 * Graphics2D for preview or PNG output.
 */
public class ReportPage implements Printable, Serializable {

    private static final long serialVersionUID = 4854581643677224811L;

    /**
     * Report that supplies cells, float elements, column widths, row heights and page settings.
     */
    private Report source_report;

    /**
     * Bands of source columns shown on this page, left to right. Each FT covers columns from from
     * (inclusive) to to (exclusive), as the loops using j < ft.to show. Nothing here requires
     * bands to be adjacent.
     */
    private FT[] column_line_array;
    /**
     * Bands of source rows shown on this page, top to bottom, in the same half-open from/to form
     * as the column bands.
     */
    private FT[] row_line_array;

    /**
     * Page number, with 1 treated as the first page. It chooses the header and footer and fills
     * $$page_number, so it must be set before painting or toReport, since it defaults to 0.
     */
    private int currentPageNumber;
    /**
     * Page count compared with currentPageNumber to detect the last page, and substituted for
     * $$totalPage_number.
     */
    private int totalPages;

    public ReportPage(Report source_report, FT[] row_line_array, FT[] column_line_array) {
        this.source_report = source_report;
        this.row_line_array = row_line_array;
        this.column_line_array = column_line_array;
    }

    /**
     * Flattens the column bands into one width per shown column, in page order. Example: bands
     * [0,2) and [5,6) yield the widths of source columns 0, 1 and 5, so index 2 of the result is
     * column 5. An empty band list gives an empty array.
     */
    public int[] getColumnWidthArray() {
        IntList ilist = new IntList();
        FT ft;
        for (int i = 0; i < column_line_array.length; i++) {
            ft = column_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                ilist.add(source_report.getColumnWidth(j));
            }
        }
        return ilist.toArray();
    }

    /**
     * Same flattening for rows: one source row height per shown row, band by band, top to bottom.
     */
    public int[] getRowHeightArray() {
        IntList ilist = new IntList();
        FT ft;
        for (int i = 0; i < row_line_array.length; i++) {
            ft = row_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                ilist.add(source_report.getRowHeight(j));
            }
        }
        return ilist.toArray();
    }

    /**
     * Set by the caller before drawing; getHeader, getFooter and the placeholder replacement read
     * it at paint time.
     */
    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    /**
     * Orientation value from the settings. Only the value 1 is tested here, and it swaps which
     * paper side becomes the width.
     */
    public int getOrientation() {
        return source_report.getReportSettings().getOrientation();
    }

    /**
     * Width of the oriented paper in resolution units: with orientation 1 the longer side is
     * taken, otherwise the shorter. Example: an 8 by 10 paper at resolution 100 gives 1000 when
     * orientation is 1 and 800 otherwise. The cast truncates toward zero.
     */
    public int getPaperWidth() {
        PaperSize ps = source_report.getReportSettings().getPaperSize();
        if (getOrientation() == 1) {
            return (int) (Math.max(ps.getHeight(), ps.getWidth()) * source_report.getReportSettings().getResolution());
        } else {
            return (int) (Math.min(ps.getHeight(), ps.getWidth()) * source_report.getReportSettings().getResolution());
        }
    }

    /**
     * Counterpart of getPaperWidth: the shorter side for orientation 1 and the longer side
     * otherwise, so width and height describe the same oriented paper.
     */
    public int getPaperHeight() {
        PaperSize ps = source_report.getReportSettings().getPaperSize();
        if (getOrientation() == 1) {
            return (int) (Math.min(ps.getHeight(), ps.getWidth()) * source_report.getReportSettings().getResolution());
        } else {
            return (int) (Math.max(ps.getHeight(), ps.getWidth()) * source_report.getReportSettings().getResolution());
        }
    }

    /**
     * Each margin, and the header and footer heights below, is a settings value multiplied by the
     * resolution and truncated, on the same scale as the paper size.
     */
    public int getMarginTop() {
        return (int) (source_report.getReportSettings().getMargin().getTop() * source_report.getReportSettings().getResolution());
    }

    public int getMarginBottom() {
        return (int) (source_report.getReportSettings().getMargin().getBottom() * source_report.getReportSettings().getResolution());
    }

    public int getMarginLeft() {
        return (int) (source_report.getReportSettings().getMargin().getLeft() * source_report.getReportSettings().getResolution());
    }

    public int getMarginRight() {
        return (int) (source_report.getReportSettings().getMargin().getRight() * source_report.getReportSettings().getResolution());
    }

    public int getHeaderHeight() {
        return (int) (source_report.getReportSettings().getHeaderHeight() * source_report.getReportSettings().getResolution());
    }

    public int getFooterHeight() {
        return (int) (source_report.getReportSettings().getFooterHeight() * source_report.getReportSettings().getResolution());
    }

    public boolean isHorizontalCenterOnPage() {
        return source_report.getReportSettings().isHorizontalCenterOnPage();
    }

    public boolean isVerticalCenterOnPage() {
        return source_report.getReportSettings().isVerticalCenterOnPage();
    }

    /**
     * Preview and print background flags are read separately; paintContent picks one according to
     * its isPrint argument.
     */
    public boolean isPreviewBackground() {
        return source_report.getReportSettings().isPreviewBackground();
    }

    public boolean isPrintBackground() {
        return source_report.getReportSettings().isPrintBackground();
    }

    public Background getBackground() {
        return source_report.getReportSettings().getBackground();
    }

    /**
     * Picks the header by trying slots in a fixed priority: slot 1 on page 1, slot 2 on the last
     * page, slot 3 on odd pages, slot 4 on even pages, then slot 0 when those return null.
     * Example: page 1 of 1 tries 1, then 2, then 3, then 0, while page 4 of 7 tries only 4 and
     * then 0. It returns null if slot 0 is also empty.
     */
    public ReportHF getHeader() {
        ReportHF res = null;

        if (currentPageNumber == 1) {
            res = source_report.getHeader(1);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber == totalPages) {
            res = source_report.getHeader(2);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber % 2 != 0) {
            res = source_report.getHeader(3);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber % 2 == 0) {
            res = source_report.getHeader(4);
        }
        if (res != null) {
            return res;
        }

        return source_report.getHeader(0);
    }

    /**
     * Footer selection, using the same slot priority as getHeader but applied to the report's
     * footers.
     */
    public ReportHF getFooter() {
        ReportHF res = null;

        if (currentPageNumber == 1) {
            res = source_report.getFooter(1);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber == totalPages) {
            res = source_report.getFooter(2);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber % 2 != 0) {
            res = source_report.getFooter(3);
        }
        if (res != null) {
            return res;
        }

        if (currentPageNumber % 2 == 0) {
            res = source_report.getFooter(4);
        }
        if (res != null) {
            return res;
        }

        return source_report.getFooter(0);
    }

    /**
     * Renders the page at paper size into an image and writes it as PNG. isPrint chooses the print
     * flags rather than the preview flags for backgrounds, content and borders.
     */
    public void writePNGImage(OutputStream output, boolean isPrint) {
        BaseUtils.writeImage(this.createImage(isPrint), "png", output);
    }

    /**
     * Builds an ARGB image of exactly paper width by paper height. Nothing fills it first, so any
     * area printPaint leaves unpainted stays transparent, unlike paint, which lays down white.
     */
    private Image createImage(boolean isPrint) {
        int width = getPaperWidth();
        int height = getPaperHeight();
        BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufImage.createGraphics();

        this.printPaint(g2d, isPrint);
        return bufImage;
    }

    /**
     * Screen preview: fills the whole paper white, then draws header, footer and content with the
     * preview flags on the given graphics, without copying or rescaling it.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, getPaperWidth(), getPaperHeight()));
        this.printPaint(g2d, false);
    }

    /**
     * Draws with the print flags on a copy of the graphics scaled to three quarters, so the
     * caller's transform is untouched. The copy is disposed afterwards.
     */
    public void print(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.scale(0.75, 0.75);
        printPaint(g2d, true);
        g2d.dispose();
    }

    /**
     * Lays out three areas inside the margins: header at the top margin, footer ending at the
     * bottom margin, and content between them. Example: paper height 1000, top and bottom margins
     * 50, header 30 and footer 20 place content at y 80 with height 850. A null header or footer
     * is skipped, but its height is still reserved.
     */
    public void printPaint(Graphics2D g2d, boolean isPrint) {

        // The width minus the margins is multiplied by the resolution before the cast, and it
        // uses the paper width as rotated by the orientation.
        PaperSize hfPaperSize = source_report.getReportSettings().getPaperSize();
        double hfPaperWidth = getOrientation() == 1
                ? Math.max(hfPaperSize.getHeight(), hfPaperSize.getWidth())
                : Math.min(hfPaperSize.getHeight(), hfPaperSize.getWidth());
        int hfWidth = (int) ((hfPaperWidth
                - source_report.getReportSettings().getMargin().getLeft()
                - source_report.getReportSettings().getMargin().getRight())
                * source_report.getReportSettings().getResolution());

        // The header rectangle uses already truncated pixel values, while the separate hfWidth
        // argument comes from the unrounded computation above, so the two widths can differ
        // slightly.
        ReportHF header = getHeader();
        if (header != null) {
            header.paint(g2d, new Rectangle2D.Double(getMarginLeft(), getMarginTop(),
                    getPaperWidth() - getMarginLeft() - getMarginRight(), getHeaderHeight()), hfWidth, getHeaderHeight(), currentPageNumber, totalPages);
        }

        ReportHF footer = getFooter();
        if (footer != null) {
            footer.paint(g2d, new Rectangle2D.Double(getMarginLeft(), getPaperHeight() - getMarginBottom() - getFooterHeight(),
                    getPaperWidth() - getMarginLeft() - getMarginRight(), getFooterHeight()), hfWidth, getFooterHeight(), currentPageNumber, totalPages);
        }

        paintContent(g2d,
                new Rectangle2D.Double(getMarginLeft(),
                        getMarginTop() + getHeaderHeight(),
                        getPaperWidth() - getMarginLeft() - getMarginRight(),
                        getPaperHeight() - getMarginTop() - getMarginBottom() - getHeaderHeight() - getFooterHeight()), isPrint);

    }

    /**
     * Works on its own copy of the graphics, moved to the content origin, so translations made
     * here never reach the caller. The background covers the whole content area and is drawn only
     * if the flag matching isPrint is set.
     */
    private void paintContent(Graphics2D g2D, Rectangle2D elementBounds, boolean isPrint) {
        Graphics2D g2d = (Graphics2D) g2D.create();
        g2d.translate(elementBounds.getX(), elementBounds.getY());

        Background background = getBackground();
        if (background != null) {
            if (isPrint) {
                if (isPrintBackground()) {
                    background.paint(g2d, new Rectangle2D.Double(0, 0, elementBounds.getWidth(), elementBounds.getHeight()));
                }
            } else {
                if (isPreviewBackground()) {
                    background.paint(g2d, new Rectangle2D.Double(0, 0, elementBounds.getWidth(), elementBounds.getHeight()));
                }
            }
        }

        // The total shown width and height decide centering. An empty page is clamped to 1 so the
        // sums stay positive.
        int[] columnWidthArray = getColumnWidthArray();
        int[] rowHeightArray = getRowHeightArray();
        int contentWidth = 0;
        int contentHeight = 0;
        int i;
        for (i = 0; i < columnWidthArray.length; i++) {
            contentWidth += columnWidthArray[i];
        }
        for (i = 0; i < rowHeightArray.length; i++) {
            contentHeight += rowHeightArray[i];
        }

        if (contentWidth <= 0) {
            contentWidth = 1;
        }

        if (contentHeight <= 0) {
            contentHeight = 1;
        }

        int placeX = 0;
        int placeY = 0;

        // The centering offset is half the free space and becomes negative when content is larger
        // than the area. Example: an area 700 wide with content 500 gives placeX 100, while
        // content 800 gives -50.
        if (isHorizontalCenterOnPage()) {
            placeX = ((int) (elementBounds.getWidth() - contentWidth)) / 2;
        }

        if (isVerticalCenterOnPage()) {
            placeY = ((int) (elementBounds.getHeight() - contentHeight)) / 2;
        }

        g2d.translate(placeX, placeY);

        // The full-report size lists are used rather than the per-page arrays, because snippets
        // are addressed in source column and row numbers.
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(source_report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(source_report);

        // A fresh Calculator is registered with FRCoreContext while cells are presented and
        // released afterwards. PaintOP gets its own graphics copy, already shifted by the
        // centering offset.
        Calculator c = new Calculator();
        FRCoreContext.recordCalculator(c);
        OPIntersect paintOP = new PaintOP(source_report, (Graphics2D) g2d.create(),
                isPrint, columnWidthList, rowHeightList, currentPageNumber, totalPages, c);
        iteratePaintableRegion(paintOP, columnWidthList, rowHeightList);
        FRCoreContext.releaseCalculator();
        g2d.dispose();
    }

    /**
     * Visits every column band against every row band, with column bands as the outer loop. Each
     * pair becomes a snippet in source column and row numbers. Two running offsets record where it
     * lands: offsetPX in page pixels and offsetColumnRow in page column and row numbers. Example:
     * column bands [0,3) and [10,12) with one row band [0,5) give snippets (0,0,3,5) at column
     * offset 0 and (10,0,2,5) at column offset 3.
     */
    private void iteratePaintableRegion(OPIntersect op, DynamicValueList columnWidthList, DynamicValueList rowHeightList) {
        Point offsetPX = new Point(0, 0);
        Point offsetColumnRow = new Point(0, 0);

        // Merged-cell tracking lasts for one traversal. The list is cleared before, so a reused op
        // starts empty, and after, so it holds nothing once done.
        op.mergedCellList.clear();

        FT column_ft, row_ft;

        for (int ci = 0; ci < column_line_array.length; ci++) {
            column_ft = column_line_array[ci];

            for (int ri = 0; ri < row_line_array.length; ri++) {
                row_ft = row_line_array[ri];

                Rectangle snippet = new Rectangle(column_ft.from, row_ft.from, column_ft.to - column_ft.from, row_ft.to - row_ft.from);

                // Within each snippet, cells are handled before float elements, so floats are
                // drawn over that snippet's cells.
                op.intersectCell(snippet, offsetPX, offsetColumnRow);
                op.intersectFloat(snippet, offsetPX, offsetColumnRow);

                // Moves down by the band's height in pixels and in rows. After the row loop, both
                // y offsets return to 0 and x moves right by the column band.
                offsetPX.y += rowHeightList.getRangeValue(row_ft.from, row_ft.to);
                offsetColumnRow.y += row_ft.to - row_ft.from;
            }

            offsetPX.y = 0;
            offsetPX.x += columnWidthList.getRangeValue(column_ft.from, column_ft.to);
            offsetColumnRow.y = 0;
            offsetColumnRow.x += column_ft.to - column_ft.from;
        }

        op.mergedCellList.clear();
    }

    /**
     * Fits the page into the printer's imageable area. The paper size is first reduced to three
     * quarters with integer arithmetic, matching the 0.75 scale in print(Graphics). The smaller of
     * the two ratios is applied only when it is below 1, so pages shrink to fit but are never
     * enlarged. Example: imageable width 450 with paper width 800 gives 450 / 600 = 0.75.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        double scaleX = pf.getImageableWidth() / (getPaperWidth() * 3 / 4);
        double scaleY = pf.getImageableHeight() / (getPaperHeight() * 3 / 4);

        Graphics2D g2d = (Graphics2D) g.create();
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        double scale = Math.min(scaleX, scaleY);
        if (scale < 1) {
            g2d.scale(scale, scale);
        }

        // print(Graphics) applies its 0.75 scale on top of any fit scale. PAGE_EXISTS is returned
        // for every pageIndex.
        this.print(g2d);
        return PAGE_EXISTS;
    }

    /**
     * Copies this page into a new WorkSheet. Page column i and page row i receive the flattened
     * widths and heights. ReportOP then walks the same snippets as painting and adds derived cells
     * and float elements at page-relative positions. A Calculator is registered for the walk, as
     * in paintContent.
     */
    public Report toReport() {
        //为了新生成的report对象的列宽不变,行高不变。
        Report dest_report = new WorkSheet();
        int[] widthes = getColumnWidthArray();
        int[] heights = getRowHeightArray();
        for (int i = 0; i < widthes.length; i++) {
            dest_report.setColumnWidth(i, widthes[i]);
        }
        for (int i = 0; i < heights.length; i++) {
            dest_report.setRowHeight(i, heights[i]);
        }

        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(source_report);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(source_report);
        Calculator c = new Calculator();
        FRCoreContext.recordCalculator(c);
        OPIntersect op = new ReportOP(source_report, dest_report, columnWidthList, rowHeightList, currentPageNumber, totalPages, c);
        iteratePaintableRegion(op, columnWidthList, rowHeightList);
        FRCoreContext.releaseCalculator();

        return dest_report;
    }

    /**
     * Callback for iteratePaintableRegion, called once per snippet for cells and then for float
     * elements. mergedCellList holds cells that cross band boundaries and have already been
     * emitted, so a cell spread over several snippets is handled once.
     */
    private abstract static class OPIntersect {
        protected Report src_report;
        protected int cur_PageNumber;
        protected int total_PageNumber;

        protected List mergedCellList = new ArrayList();

        public abstract void intersectCell(Rectangle snippet, Point offsetPX, Point offsetColumnRow);

        public abstract void intersectFloat(Rectangle snippet, Point offsetPX, Point offsetColumnRow);
    }

    /**
     * Paints snippets into one graphics context. As an inner class it reads the page's band arrays
     * when sizing cells split across bands.
     */
    private class PaintOP extends OPIntersect {
        private Graphics2D g2d;
        private boolean isPrint;

        private Calculator calculator;
        private DynamicValueList columnWidthList;
        private DynamicValueList rowHeightList;

        public PaintOP(Report src_report, Graphics2D g2d, boolean isPrint,
                       DynamicValueList columnWidthList, DynamicValueList rowHeightList, int curPageNumber, int totalPageNumber, Calculator calculator) {
            super();
            this.src_report = src_report;

            this.cur_PageNumber = curPageNumber;
            this.total_PageNumber = totalPageNumber;

            this.g2d = g2d;
            this.isPrint = isPrint;
            this.columnWidthList = columnWidthList;
            this.rowHeightList = rowHeightList;
            this.calculator = calculator;
            // Binds the calculator to the source report, so presents evaluated during painting see
            // that report.
            this.calculator.setCurrentReport(src_report);
        }

        /**
         * Paints each cell intersecting the snippet in two passes. Backgrounds and content go
         * first, and borders follow after all cells, so a later cell's background cannot cover an
         * earlier cell's border. The rectangles are kept in parallel lists with matching indexes
         * for the second pass.
         */
        public void intersectCell(Rectangle snippet, Point offsetPX, Point offsetColumnRow) {
            CellElement ce;
            List ceList = new ArrayList();
            List guiList = new ArrayList();
            List paintRectList = new ArrayList();
            List clipRectList = new ArrayList();

            Iterator ceIt = this.src_report.intersect(snippet.x, snippet.y, snippet.width, snippet.height);
            while (ceIt.hasNext()) {
                ce = (CellElement) ceIt.next();

                // Missing GUI and page attributes fall back to shared defaults, so the flag checks
                // below never see null.
                CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
                if (cellGUIAttr == null) {
                    cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                }

                Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                Rectangle intersectRect = cellRect.intersection(snippet);

                Rectangle paintRectangle;
                Rectangle clipRectangle;

                CellPageAttr cellPageAttr = ce.getCellPageAttr();
                if (cellPageAttr == null) {
                    cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
                }

                // Cell only partly inside the snippet and not repeating: it is drawn at full size,
                // positioned from the snippet start, with a clip that shows only the part inside
                // this snippet. Example: a cell over columns 2 to 6 and a snippet starting at
                // column 4 give clipX equal to the width of columns 2 to 4, and clipWidth equal to
                // the width of columns 4 to 6.
                if (!intersectRect.equals(cellRect) && !cellPageAttr.isRepeat()) {
                    paintRectangle = new Rectangle(offsetPX.x + columnWidthList.getRangeValue(snippet.x, cellRect.x),
                            offsetPX.y + rowHeightList.getRangeValue(snippet.y, cellRect.y),
                            columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width),
                            rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height));

                    int clipX = 0;
                    if (snippet.x > cellRect.x) {
                        clipX = columnWidthList.getRangeValue(cellRect.x, snippet.x);
                    }
                    int clipWidth = columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width);

                    int clipY = 0;
                    if (snippet.y > cellRect.y) {
                        clipY = rowHeightList.getRangeValue(cellRect.y, snippet.y);
                    }
                    int clipHeight = rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height);
                    clipRectangle = new Rectangle(clipX, clipY, clipWidth, clipHeight);

                } else if (!intersectRect.equals(cellRect) && cellPageAttr.isRepeat()) {

                    // Repeating cell cut by the snippet: it is skipped if already emitted on this
                    // page, and otherwise sized from every band on the page that it overlaps.
                    if (mergedCellList.contains(ce)) {
                        //已经处理过了
                        continue;
                    }

                    //没有被列和行完全的包围-> 得到列宽和行高
                    FT column_ft, row_ft;
                    // count tallies overlapping column bands plus overlapping row bands. tmpWidth
                    // and tmpHeight sum only the overlapping parts, so columns and rows hidden
                    // between bands are dropped. Example: a cell over columns 2 to 8 with page
                    // bands [0,4) and [6,10) adds the widths of columns 2 to 4 and 6 to 8.
                    int count = 0;
                    int tmpWidth = 0;
                    int tmpHeight = 0;

                    for (int ci = 0; ci < column_line_array.length; ci++) {
                        column_ft = column_line_array[ci];
                        if ((cellRect.x < column_ft.to) && (cellRect.x + cellRect.width > column_ft.from)) {
                            count++;
                            tmpWidth += columnWidthList.getRangeValue(Math.max(cellRect.x, column_ft.from), Math.min(column_ft.to, cellRect.x + cellRect.width));
                        }
                    }

                    for (int ri = 0; ri < row_line_array.length; ri++) {
                        row_ft = row_line_array[ri];
                        if ((cellRect.y < row_ft.to) && (cellRect.y + cellRect.height > row_ft.from)) {
                            count++;
                            tmpHeight += rowHeightList.getRangeValue(Math.max(cellRect.y, row_ft.from), Math.min(row_ft.to, cellRect.y + cellRect.height));
                        }
                    }

                    // With more than one overlapping band, the cell is recorded and drawn once,
                    // starting at its intersection in the first snippet that reaches it, at the
                    // combined size. A zero sum falls back to this snippet's part. Otherwise only
                    // the intersecting part is drawn.
                    if (count > 1) {
                        mergedCellList.add(ce);

                        if (tmpWidth == 0) {
                            tmpWidth = columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width);
                        }

                        if (tmpHeight == 0) {
                            tmpHeight = rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height);
                        }

                        paintRectangle = new Rectangle(offsetPX.x + columnWidthList.getRangeValue(snippet.x, intersectRect.x),
                                offsetPX.y + rowHeightList.getRangeValue(snippet.y, intersectRect.y),
                                tmpWidth,
                                tmpHeight);
                        clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
                    } else {
                        paintRectangle = new Rectangle(offsetPX.x + columnWidthList.getRangeValue(snippet.x, intersectRect.x),
                                offsetPX.y + rowHeightList.getRangeValue(snippet.y, intersectRect.y),
                                columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width),
                                rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height));
                        clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
                    }
                } else {
                    // Cell wholly inside the snippet: drawn at its own offset within the snippet,
                    // unclipped.
                    paintRectangle = new Rectangle(offsetPX.x + columnWidthList.getRangeValue(snippet.x, intersectRect.x),
                            offsetPX.y + rowHeightList.getRangeValue(snippet.y, intersectRect.y),
                            columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width),
                            rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height));
                    clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
                }

                ceList.add(ce);
                guiList.add(cellGUIAttr);
                paintRectList.add(paintRectangle);
                clipRectList.add(clipRectangle);

                // Each part is gated by the flag pair matching isPrint. Content also needs the
                // cell to be visible, while background and border do not.
                if ((isPrint && cellGUIAttr.isPrintBackground()) || (!isPrint && cellGUIAttr.isPreviewBackground())) {
                    PaintUtils.paintBackground(g2d, ce.getStyle(), paintRectangle, clipRectangle);
                }

                if ((isPrint && cellGUIAttr.isPrintContent() && cellGUIAttr.isVisible()) || (!isPrint && cellGUIAttr.isPreviewContent() && cellGUIAttr.isVisible())) {
                    Object cellElementValue = ce.getValue();
                    Present present = ce.getPresent();
                    // Presentation runs with the calculator pointed at the cell's source column
                    // and row.
                    if (present != null) {
                        calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                        cellElementValue = present.present(cellElementValue, calculator);
                    }

                    // Nested formulas are unwrapped until a non-formula result remains.
                    while (cellElementValue instanceof Formula) {
                        cellElementValue = ((Formula) cellElementValue).getResult();
                    }

                    // Blob values become an image or a string, depending on the show-as-image
                    // flag. If reading fails, the warning is logged and the Blob itself is passed
                    // to painting.
                    if (cellElementValue instanceof Blob) {
                        Blob blob = (Blob) cellElementValue;
                        if (cellGUIAttr.isShowAsImage()) {
                            try {
                                cellElementValue = BaseUtils.readImage(blob.getBinaryStream());
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        } else {
                            try {
                                cellElementValue = Utils.inputStreamToString(blob.getBinaryStream());
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }

                    // Page tokens in text are replaced with numbers. Example: "Page $$page_number
                    // of $$totalPage_number" on page 2 of 5 paints as "Page 2 of 5".
                    if (cellElementValue instanceof String) {
                        String content = (String) cellElementValue;
                        if (content.indexOf("$$totalPage_number") > -1) {
                            content = Utils.replaceAllString(content, "$$totalPage_number", "" + this.total_PageNumber);
                        }
                        if (content.indexOf("$$page_number") > -1) {
                            content = Utils.replaceAllString(content, "$$page_number", "" + this.cur_PageNumber);
                        }
                        cellElementValue = content;
                    }

                    PaintUtils.paintContent(g2d, cellElementValue, ce.getStyle(), paintRectangle, clipRectangle);
                }
            }

            int len = ceList.size();
            for (int i = 0; i < len; i++) {
                ce = (CellElement) ceList.get(i);
                CellGUIAttr cellGUIAttr = (CellGUIAttr) guiList.get(i);
                Rectangle paintRectangle = (Rectangle) paintRectList.get(i);
                Rectangle clipRectangle = (Rectangle) clipRectList.get(i);

                if ((isPrint && cellGUIAttr.isPrintBorder()) || (!isPrint && cellGUIAttr.isPreviewBorder())) {
                    PaintUtils.paintBorder(g2d, ce.getStyle(), paintRectangle, clipRectangle);
                }
            }

        }

        /**
         * Positions float elements in absolute source pixels. snippetPX starts at the summed size
         * of all columns and rows before the snippet. Each float starts at its anchor cell's
         * offset plus its left and top distances.
         */
        public void intersectFloat(Rectangle snippet, Point offsetPX, Point offsetColumnRow) {
            Rectangle snippetPX = new Rectangle(columnWidthList.getRangeValueFromZero(snippet.x),
                    rowHeightList.getRangeValueFromZero(snippet.y),
                    columnWidthList.getRangeValue(snippet.x, snippet.x + snippet.width),
                    rowHeightList.getRangeValue(snippet.y, snippet.y + snippet.height));

            Iterator flotIt = this.src_report.floatIterator();
            while (flotIt.hasNext()) {
                FloatElement flotEl = (FloatElement) flotIt.next();

                int column = flotEl.getColumn();
                int row = flotEl.getRow();

                Rectangle flotRectPX = new Rectangle(columnWidthList.getRangeValueFromZero(column) + flotEl.getLeftDistance(),
                        rowHeightList.getRangeValueFromZero(row) + flotEl.getTopDistance(),
                        flotEl.getSize().width, flotEl.getSize().height);
                Rectangle paintRectangle = null;
                Rectangle clipRectangle = null;

                // A float wholly inside is drawn at full size, one partly inside is drawn into
                // just the overlapping rectangle, and one with no overlap is skipped. Example:
                // snippetPX (0,0,500,400) and a float at (450,100) sized 100 by 50 overlap in
                // (450,100,50,50), which is painted 50 by 50 at offsetPX plus (450,100).
                Rectangle intersectRectPX = snippetPX.intersection(flotRectPX);
                if (intersectRectPX.equals(flotRectPX)) {
                    paintRectangle = new Rectangle(offsetPX.x + flotRectPX.x - snippetPX.x,
                            offsetPX.y + flotRectPX.y - snippetPX.y,
                            flotRectPX.width, flotRectPX.height);
                    clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
                } else if (intersectRectPX.width > 0 && intersectRectPX.height > 0) {
                    paintRectangle = new Rectangle(offsetPX.x + intersectRectPX.x - snippetPX.x,
                            offsetPX.y + intersectRectPX.y - snippetPX.y,
                            intersectRectPX.width, intersectRectPX.height);
                    clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
                }

                if (paintRectangle != null && clipRectangle != null) {
                    PaintUtils.paintFloatElement(g2d, flotEl, paintRectangle, clipRectangle);
                }
            }
        }
    }


    /**
     * Rebuilds snippets as elements of dest_report instead of painting them. Cell sizes here are
     * in columns and rows, not pixels, while float elements still need pixel positions.
     */
    private class ReportOP extends OPIntersect {
        private Report dest_report;

        private DynamicValueList columnWidthList;
        private DynamicValueList rowHeightList;

        private Calculator calculator;

        public ReportOP(Report src_report, Report dest_report,
                        DynamicValueList columnWidthList, DynamicValueList rowHeightList, int curPageNumber, int totalPageNumber, Calculator calculator) {
            super();
            this.src_report = src_report;
            this.cur_PageNumber = curPageNumber;
            this.total_PageNumber = totalPageNumber;

            this.dest_report = dest_report;
            this.columnWidthList = columnWidthList;
            this.rowHeightList = rowHeightList;
            this.calculator = calculator;
            this.calculator.setCurrentReport(src_report);
        }

        /**
         * Unlike PaintOP, every partly covered cell goes through merged handling regardless of its
         * repeat attribute, and no cell is clipped. The derived element's span is the visible part
         * or, for a cell crossing several bands, the combined number of overlapping columns and
         * rows.
         */
        public void intersectCell(Rectangle snippet, Point offsetPX, Point offsetColumnRow) {
            CellElement ce, returnCellElement;

            Iterator ceIt = this.src_report.intersect(snippet.x, snippet.y, snippet.width, snippet.height);
            while (ceIt.hasNext()) {
                ce = (CellElement) ceIt.next();

                Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                Rectangle intersectRect = cellRect.intersection(snippet);

                if (!intersectRect.equals(cellRect)) {
                    if (mergedCellList.contains(ce)) {
                        continue;
                    }
                    //没有被列和行完全的包围-> 得到列宽和行高
                    FT column_ft, row_ft;
                    int count = 0;
                    int tmpWidth = 0;
                    int tmpHeight = 0;

                    for (int ci = 0; ci < column_line_array.length; ci++) {
                        column_ft = column_line_array[ci];
                        if ((cellRect.x < column_ft.to) && (cellRect.x + cellRect.width > column_ft.from)) {
                            count++;
                            // Counts columns, not pixels: a cell over columns 2 to 8 with bands
                            // [0,4) and [6,10) spans 2 + 2 = 4 page columns.
                            tmpWidth += Math.min(column_ft.to, cellRect.x + cellRect.width) - Math.max(cellRect.x, column_ft.from);
                        }
                    }

                    for (int ri = 0; ri < row_line_array.length; ri++) {
                        row_ft = row_line_array[ri];
                        if ((cellRect.y < row_ft.to) && (cellRect.y + cellRect.height > row_ft.from)) {
                            count++;
                            tmpHeight += Math.min(row_ft.to, cellRect.y + cellRect.height) - Math.max(cellRect.y, row_ft.from);
                        }
                    }

                    if (count > 1) {
                        mergedCellList.add(ce);

                        if (tmpWidth == 0) {
                            tmpWidth = intersectRect.width;
                        }

                        if (tmpHeight == 0) {
                            tmpHeight = intersectRect.height;
                        }

                        // The new position is the page offset plus the cell's distance from the
                        // snippet start. Example: a snippet at source column 10 with column offset
                        // 3 and a cell starting at column 11 lands at page column 4.
                        returnCellElement = ce.deriveCellElement(offsetColumnRow.x + (intersectRect.x - snippet.x),
                                offsetColumnRow.y + (intersectRect.y - snippet.y),
                                tmpWidth,
                                tmpHeight);
                    } else {
                        returnCellElement = ce.deriveCellElement(offsetColumnRow.x + (intersectRect.x - snippet.x),
                                offsetColumnRow.y + (intersectRect.y - snippet.y),
                                intersectRect.width,
                                intersectRect.height);
                    }
                } else {
                    returnCellElement = ce.deriveCellElement(offsetColumnRow.x + (intersectRect.x - snippet.x),
                            offsetColumnRow.y + (intersectRect.y - snippet.y),
                            intersectRect.width,
                            intersectRect.height);
                }

                // The value is read from the derived element, but presentation uses the source
                // cell's column and row.
                Object cellElementValue = returnCellElement.getValue();
                Present present = returnCellElement.getPresent();
                if (present != null) {
                    calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                    cellElementValue = present.present(cellElementValue, calculator);
                }

                // When a formula's result is text containing page tokens, the replaced text is set
                // as the result of a clone, not of the formula read from the element. If cloning
                // fails, the plain text is stored instead.
                if (cellElementValue instanceof Formula) {
                    if (((Formula) cellElementValue).getResult() instanceof String) {
                        String content = (String) ((Formula) cellElementValue).getResult();
                        boolean changed = false;
                        if (content.indexOf("$$totalPage_number") > -1) {
                            content = Utils.replaceAllString(content, "$$totalPage_number", "" + this.total_PageNumber);
                            changed = true;
                        }
                        if (content.indexOf("$$page_number") > -1) {
                            content = Utils.replaceAllString(content, "$$page_number", "" + this.cur_PageNumber);
                            changed = true;
                        }
                        if (changed) {
                            try {
                                Formula formula = (Formula) ((Formula) cellElementValue).clone();
                                formula.setResult(content);
                                returnCellElement.setValue(formula);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                returnCellElement.setValue(content);
                            }
                        }
                    }
                }

                // Presented text and Painter values overwrite the derived element's value, and
                // text also gets its page tokens replaced. Other types keep whatever the derived
                // element already holds.
                if (cellElementValue instanceof String) {
                    String content = (String) cellElementValue;
                    if (content.indexOf("$$totalPage_number") > -1) {
                        content = Utils.replaceAllString(content, "$$totalPage_number", "" + this.total_PageNumber);
                    }
                    if (content.indexOf("$$page_number") > -1) {
                        content = Utils.replaceAllString(content, "$$page_number", "" + this.cur_PageNumber);
                    }
                    returnCellElement.setValue(content);
                } else if (cellElementValue instanceof Painter) {
                    returnCellElement.setValue(cellElementValue);
                }

                // Elements are added in snippet order; ones from merged handling appear only at
                // their first snippet.
                dest_report.addCellElement(returnCellElement);

            }
        }

        /**
         * Pixel geometry matches PaintOP.intersectFloat. Any float overlapping the snippet is
         * cloned, cut to the overlap and re-anchored in page columns and rows.
         */
        public void intersectFloat(Rectangle snippet, Point offsetPX, Point offsetColumnRow) {
            Rectangle snippetPX = new Rectangle(columnWidthList.getRangeValueFromZero(snippet.x),
                    rowHeightList.getRangeValueFromZero(snippet.y),
                    columnWidthList.getRangeValue(snippet.x, snippet.x + snippet.width),
                    rowHeightList.getRangeValue(snippet.y, snippet.y + snippet.height));

            Iterator flotIt = this.src_report.floatIterator();
            while (flotIt.hasNext()) {
                FloatElement flotEl = (FloatElement) flotIt.next();

                int column = flotEl.getColumn();
                int row = flotEl.getRow();

                Rectangle flotRectPX = new Rectangle(columnWidthList.getRangeValueFromZero(column) + flotEl.getLeftDistance(),
                        rowHeightList.getRangeValueFromZero(row) + flotEl.getTopDistance(),
                        flotEl.getSize().width, flotEl.getSize().height);

                Rectangle intersectRectPX = snippetPX.intersection(flotRectPX);
                if (intersectRectPX.width > 0 && intersectRectPX.height > 0) {
                    try {
                        flotEl = (FloatElement) flotEl.clone();
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                    // Finds the column and row holding the overlap's top-left corner by adding
                    // sizes from zero until the next one would pass it. Example: column widths
                    // 100, 100, 100 and x 250 stop at column 2 with growing_width 200, giving a
                    // left distance of 50.
                    int next_column = 0;
                    int next_row = 0;
                    int growing_width = 0;
                    int growing_height = 0;
                    int unit_width, unit_height;
                    while (true) {
                        unit_width = columnWidthList.get(next_column);
                        if (growing_width + unit_width > intersectRectPX.x) {
                            break;
                        } else {
                            growing_width += unit_width;
                            next_column++;
                        }
                    }

                    while (true) {
                        unit_height = rowHeightList.get(next_row);
                        if (growing_height + unit_height > intersectRectPX.y) {
                            break;
                        } else {
                            growing_height += unit_height;
                            next_row++;
                        }
                    }

                    // The anchor shifts by the page offset minus the snippet start, as for cells.
                    // The remainder inside the anchor cell becomes the distances, and the size is
                    // cut to the overlap.
                    flotEl.setColumn(offsetColumnRow.x + next_column - snippet.x);
                    flotEl.setRow(offsetColumnRow.y + next_row - snippet.y);
                    flotEl.setLeftDistance(intersectRectPX.x - growing_width);
                    flotEl.setTopDistance(intersectRectPX.y - growing_height);
                    flotEl.setSize(new Dimension(intersectRectPX.width, intersectRectPX.height));

                    dest_report.addFloatElement(flotEl);
                }
            }
        }
    }
}
