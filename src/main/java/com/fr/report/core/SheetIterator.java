/*
 * Splits one report sheet into printed pages and hands them out one at a time as ReportPage
 * objects. The constructor does all the layout work. It turns paper size, margins and resolution
 * into a printable area and finds the sheet's used rows and columns. It reads the repeated header
 * and footer rows and columns, collects forced breaks from cell attributes, and stores the page
 * boundaries plus optional restarted page numbers. The first hasNext call starts a background
 * thread that walks those boundaries in the configured page order, builds each page and appends it
 * to a shared queue. hasNext polls that queue until a page arrives or the thread marks itself
 * finished, and next removes the head of the queue.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Pages are produced lazily, so callers must call hasNext before each next: next neither starts
 * generation nor waits for it.
 */
public class SheetIterator implements Iterator {

    private Report report;       // worksheet模板

    private FT repeatrowheader;       // 重复标题行
    private FT detailrows;            // 数据行
    private FT repeatrowfooter;       // 重复结尾行
    private FT repeatcolumnheader;    // 重复标题列
    private FT detailcolumns;         // 数据列
    private FT repeatcolumnfooter;    // 重复结尾列

    private DynamicValueList columnWidthList;	// 列宽列表
    private DynamicValueList rowHeightList;		// 行高列表

    private IntList pageColumnIndexList = new IntList();	// 列出分页分割点，比如“2,4,6”表示数据按列将会分2页。区段：[2,4),[4,6)
    private IntList pageRowIndexList = new IntList();		// 行

    private int[] pageNumberArray = null;     // 重新编页码时每页的页码
    /**
     * One entry per page, in the same order as pageNumberArray; pages in one numbering group share
     * a single ObjectInteger, so each of them reads the group's last page number as its total.
     */
    private ObjectInteger[] totalPageNumberArray = null;
    private int pageCount = 0;   // 纸张页面数量

    /**
     * Created and started by the first hasNext call; stays null until then.
     */
    private Thread pageGenerateThread;
    /**
     * Queue of finished pages shared by the generator thread and the consumer; every access to it
     * synchronizes on the list itself.
     */
    private LinkedList workSheetPageLists = new LinkedList();
    /**
     * Set by the generator thread after its last page is queued; volatile so the polling loop in
     * hasNext sees the change.
     */
    private volatile boolean finish = false;

    private ReportSettings reportSettings;

    /**
     * All pagination runs here, so a sheet that cannot be split throws RuntimeException or
     * DeathCycleException from the constructor, before any page exists.
     */
    public SheetIterator(Report report) {
        this.report = report;
        this.reportSettings = this.report.getReportSettings();
        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        this.rowHeightList = ReportHelper.getRowHeightList(report);

        dealWithPageInfor();
    }

    /**
     * Known as soon as the constructor returns, before any page is generated: the number of column
     * bands times the number of row bands.
     */
    public int size() {
        return pageCount;
    }

    /**
     * Fills the repeat and detail index fields, the two boundary lists, the optional page number
     * arrays and pageCount, in that order, from the report settings and cell attributes.
     */
    private void dealWithPageInfor() {
        PaperSize paperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();

        /**
         * 这里简单处理方向的问题
         */
        double paperWidth = paperSize.getWidth();    // in inch
        double paperHeight = paperSize.getHeight();  // in inch
        // Orientation 1 forces the longer side to be the width and 0 forces it to be the height;
        // any other value keeps the paper as given. For an 8.5 by 11 paper with orientation 1, the
        // width becomes 11 and the height 8.5.
        if ((reportSettings.getOrientation() == 1) && paperSize.getWidth() < paperSize.getHeight()) {
            paperWidth = Math.max(paperSize.getWidth(), paperSize.getHeight());
            paperHeight = Math.min(paperSize.getWidth(), paperSize.getHeight());
        } else if ((reportSettings.getOrientation() == 0) && paperSize.getWidth() > paperSize.getHeight()) {
            paperWidth = Math.min(paperSize.getWidth(), paperSize.getHeight());
            paperHeight = Math.max(paperSize.getWidth(), paperSize.getHeight());
        }

        // Printable size is the inches left after margins (and, for the height, header and footer
        // heights) times the resolution, truncated to int. With width 11, margins of 0.75 each and
        // resolution 96: (11 - 1.5) * 96 = 912.
        int paperPaintWidth = (int) ((paperWidth - margin.getLeft() - margin.getRight()) * reportSettings.getResolution());
        int paperPaintHeight = (int) ((paperHeight - margin.getTop() - margin.getBottom() - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight()) * reportSettings.getResolution());

        int columnCount = 0;
        int rowCount = 0;
        // Float elements can reach past the last cell, so the extent used for paging is the larger
        // of the report's own counts and each float's last column and row plus one.
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            Point p[] = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, tmpFloatElement);
            columnCount = Math.max(columnCount, p[0].x + 1);
            rowCount = Math.max(rowCount, p[0].y + 1);
        }
        columnCount = Math.max(columnCount, report.getColumnCount());
        rowCount = Math.max(rowCount, report.getRowCount());

        // 行
        repeatrowheader = new FT(0, 0);
        detailrows = new FT(0, rowCount);
        repeatrowfooter = new FT(rowCount, rowCount);

        // 列
        repeatcolumnheader = new FT(0, 0);
        detailcolumns = new FT(0, columnCount);
        repeatcolumnfooter = new FT(columnCount, columnCount);

        ReportPageAttr attribute = report.getReportPageAttr();
        if (attribute != null) {
            // The configured end is inclusive, hence the + 1; a negative start or end leaves the
            // default in place, and min/max accept a reversed pair. A header set to rows 0 to 1
            // gives from 0 and to 2.
            int repeatRowHeaderFrom = attribute.getRepeatHeaderRowFrom();
            int repeatRowHeaderTo = attribute.getRepeatHeaderRowTo() + 1;
            if (repeatRowHeaderFrom >= 0 && repeatRowHeaderTo >= 0) {
                repeatrowheader.setFrom(Math.min(repeatRowHeaderFrom, repeatRowHeaderTo));
                repeatrowheader.setTo(Math.max(repeatRowHeaderFrom, repeatRowHeaderTo));
            }

            int repeatRowFooterFrom = attribute.getRepeatFooterRowFrom();
            int repeatRowFooterTo = attribute.getRepeatFooterRowTo() + 1;
            if (repeatRowFooterFrom >= 0 && repeatRowFooterTo >= 0) {
                repeatrowfooter.setFrom(Math.min(repeatRowFooterFrom, repeatRowFooterTo));
                repeatrowfooter.setTo(Math.max(repeatRowFooterFrom, repeatRowFooterTo));
            }

            // Detail rows lie between the header's to and the footer's from, so with header to 2
            // and no footer they run from 2 up to rowCount.
            detailrows.setFrom(repeatrowheader.getTo());
            detailrows.setTo(repeatrowfooter.getFrom());

            int repeatColumnHeaderFrom = attribute.getRepeatHeaderColumnFrom();
            int repeatColumnHeaderTo = attribute.getRepeatHeaderColumnTo() + 1;

            if (repeatColumnHeaderFrom >= 0 && repeatColumnHeaderTo >= 0) {
                repeatcolumnheader.setFrom(Math.min(repeatColumnHeaderFrom, repeatColumnHeaderTo));
                repeatcolumnheader.setTo(Math.max(repeatColumnHeaderFrom, repeatColumnHeaderTo));
            }

            int repeatColumnFooterFrom = attribute.getRepeatFooterColumnFrom();
            int repeatColumnFooterTo = attribute.getRepeatFooterColumnTo() + 1;
            if (repeatColumnFooterFrom >= 0 && repeatColumnFooterTo >= 0) {
                repeatcolumnfooter.setFrom(Math.min(repeatColumnFooterFrom, repeatColumnFooterTo));
                repeatcolumnfooter.setTo(Math.max(repeatColumnFooterFrom, repeatColumnFooterTo));
            }
            detailcolumns.setFrom(repeatcolumnheader.getTo());
            detailcolumns.setTo(repeatcolumnfooter.getFrom());
        }

        // The break lists feed the width and height passes below; the repage lists hold the subset
        // of breaks that also restart page numbering.
        IntList breakColumnIndexList = new IntList();
        IntList breakRowIndexList = new IntList();

        IntList repageRowIndexList = new IntList();
        IntList repageColumnIndexList = new IntList();

        // 用iterator，一次遍历完，用list，就可以得到所有的分页分割点了。不必每次遍历一次
        Iterator ceIt = report.cellIterator();
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if (cellPageAttr == null) {
                continue;
            }

            // A break after a cell falls at the first index past its span, a break before it at
            // its own index; index 0 is skipped because the first page already starts there. A
            // cell at column 3 spanning 2 with page-after-column adds 5.
            int idx;
            if (cellPageAttr.isPageAfterColumn() && (idx = ce.getColumn() + ce.getColumnSpan()) > 0) {
                breakColumnIndexList.add(idx);
                if (cellPageAttr.isRepage()) {
                    repageColumnIndexList.add(idx);
                }
            }
            if (cellPageAttr.isPageBeforeColumn() && (idx = ce.getColumn()) > 0) {
                breakColumnIndexList.add(idx);
                if (cellPageAttr.isRepage()) {
                    repageColumnIndexList.add(idx);
                }
            }
            if (cellPageAttr.isPageAfterRow() && (idx = ce.getRow() + ce.getRowSpan()) > 0) {
                breakRowIndexList.add(idx);
                if (cellPageAttr.isRepage()) {
                    repageRowIndexList.add(idx);
                }
            }
            if (cellPageAttr.isPageBeforeRow() && (idx = ce.getRow()) > 0) {
                breakRowIndexList.add(idx);
                if (cellPageAttr.isRepage()) {
                    repageRowIndexList.add(idx);
                }
            }
        }

        // 分页排列列
        int repeatcolumnheaderWidth = columnWidthList.getRangeValue(repeatcolumnheader.getFrom(), repeatcolumnheader.getTo());
        int repeatcolumnfooterWidth = columnWidthList.getRangeValue(repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo());
        if ((repeatcolumnheaderWidth + repeatcolumnfooterWidth) >= paperPaintWidth) {
            throw new RuntimeException("repeated column width is larger than paper width.");
        }

        // Boundaries start at 0 and end at columnCount, so band k covers columns from entry k-1 up
        // to, but not including, entry k, and the list holds at least two entries.
        pageColumnIndexList.add(0);
        {
            int wpp = 0;    // 当前页面已绘制宽度
            int cWidth = 0; // 当前列宽
            // Columns before the detail range are packed on their own: when the running width
            // overflows or a forced break falls on this column, a new page starts here and the
            // running width restarts from this column's width.
            for (int i = 0; i < detailcolumns.getFrom(); i++) {
                wpp += cWidth = columnWidthList.get(i);
                if (wpp > paperPaintWidth || breakColumnIndexList.contain(i)) {
                    // 死循环
                    if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with columnIndex: ").append(i).toString());
                    }
                    pageColumnIndexList.add(i);
                    wpp = cWidth;
                }
            }
            // Detail columns reserve room for the repeated footer, which is appended to detail
            // pages, and each new page starts already holding the repeated header. With printable
            // 900, header and footer of 100 each and detail columns of 200, the fourth detail
            // column gives 100 + 800 + 100 > 900, so a page starts there with running width 100 +
            // 200 = 300.
            for (int i = detailcolumns.getFrom(); i < detailcolumns.getTo(); i++) {
                wpp += cWidth = columnWidthList.get(i);
                if ((wpp + repeatcolumnfooterWidth) > paperPaintWidth || breakColumnIndexList.contain(i)) {
                    // 死循环
                    if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with columnIndex: ").append(i).toString());
                    }
                    pageColumnIndexList.add(i);
                    wpp = repeatcolumnheaderWidth + cWidth;
                }
            }
            // Columns after the detail range, the repeated footer among them, are packed like the
            // leading ones with no reserved width.
            for (int i = detailcolumns.getTo(); i < columnCount; i++) {
                wpp += cWidth = columnWidthList.get(i);
                if ((wpp) > paperPaintWidth || breakColumnIndexList.contain(i)) {
                    // 死循环
                    if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with columnIndex: ").append(i).toString());
                    }
                    pageColumnIndexList.add(i);
                    wpp = cWidth;
                }
            }
            pageColumnIndexList.add(columnCount);
        }

        // 分页排列行
        int repeatrowheaderHeight = rowHeightList.getRangeValue(repeatrowheader.getFrom(), repeatrowheader.getTo());
        int repeatrowfooterHeight = rowHeightList.getRangeValue(repeatrowfooter.getFrom(), repeatrowfooter.getTo());
        if ((repeatrowheaderHeight + repeatrowfooterHeight) >= paperPaintHeight) {
            throw new RuntimeException("repeated row height is larger than paper height.");
        }

        pageRowIndexList.add(0);
        {
            int hpp = 0;    // 当前页面已绘制高度
            int rHeight = 0;
            for (int i = 0; i < detailrows.getFrom(); i++) {
                hpp += rHeight = rowHeightList.get(i);
                if (hpp > paperPaintHeight || breakRowIndexList.contain(i)) {
                    // 死循环
                    if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with rowIndex: ").append(i).toString());
                    }
                    pageRowIndexList.add(i);
                    hpp = rHeight;
                }
            }
            for (int i = detailrows.getFrom(); i < detailrows.getTo(); i++) {
                hpp += rHeight = rowHeightList.get(i);
                if ((hpp + repeatrowfooterHeight) > paperPaintHeight || breakRowIndexList.contain(i)) {
                    // 死循环
                    if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with rowIndex: ").append(i).toString());
                    }
                    pageRowIndexList.add(i);
                    // A new detail page begins with the repeated header rows, so the running
                    // height restarts from their height plus this row.
                    hpp = repeatrowheaderHeight + rHeight;
                }
            }
            for (int i = detailrows.getTo(); i < rowCount; i++) {
                hpp += rHeight = rowHeightList.get(i);
                if ((hpp) > paperPaintHeight || breakRowIndexList.contain(i)) {
                    // 死循环
                    if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                        throw new DeathCycleException(new StringBuffer("Death cycle exist in paginating　dealing with rowIndex: ").append(i).toString());
                    }
                    pageRowIndexList.add(i);
                    hpp = rHeight;
                }
            }
            pageRowIndexList.add(rowCount);
        }
        // 页码
        if (repageRowIndexList.size() > 0 || repageColumnIndexList.size() > 0) {
            pageNumberArray = new int[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];
            totalPageNumberArray = new ObjectInteger[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];
            // Starting one below the first number makes the first page come out as the first page
            // number, since it starts at boundary 0 and no repage break is ever 0.
            int pageNumber = reportSettings.getFirstPageNumber() - 1;
            ObjectInteger oi = new ObjectInteger(1);
            int arrayidx = 0;
            // Order 1 walks row bands outer and column bands inner; any other value walks column
            // bands outer. The generator thread walks the same way for orders 0 and 1, so array
            // entries line up with its idx.
            switch (reportSettings.getPageOrder()) {
                case 1:
                    for (int r = 1; r < pageRowIndexList.size(); r++) {
                        for (int c = 1; c < pageColumnIndexList.size(); c++) {
                            // A page whose top row boundary or left column boundary is a repage
                            // break restarts at the first page number and opens a new shared
                            // total. One occurrence of each matched boundary is removed, so with
                            // row-outer order a row break restarts numbering only on the first
                            // page of its row band, not on every column page beside it.
                            if (repageRowIndexList.contain(pageRowIndexList.get(r - 1)) || repageColumnIndexList.contain(pageColumnIndexList.get(c - 1))) {
                                int rowIndex = repageRowIndexList.indexOf(pageRowIndexList.get(r - 1));
                                if (rowIndex > -1) {
                                    repageRowIndexList.remove(rowIndex);
                                }
                                int columnIndex = repageColumnIndexList.indexOf(pageColumnIndexList.get(c - 1));
                                if (columnIndex > -1) {
                                    repageColumnIndexList.remove(columnIndex);
                                }
                                pageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[arrayidx] = pageNumber;
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[arrayidx] = oi;
                            } else {
                                // Other pages continue the count and raise the shared total, so
                                // every page in the group ends up reading the group's last page
                                // number. With first page number 1 and a restart on the fourth
                                // page, pages 1 to 3 get total 3 and the next group starts again
                                // at 1.
                                pageNumber++;
                                pageNumberArray[arrayidx] = pageNumber;
                                oi.setIntValue(pageNumber);
                                totalPageNumberArray[arrayidx] = oi;
                            }
                            arrayidx++;
                        }
                    }
                    break;
                default:
                    for (int c = 1; c < pageColumnIndexList.size(); c++) {
                        for (int r = 1; r < pageRowIndexList.size(); r++) {
                            if (repageRowIndexList.contain(pageRowIndexList.get(r - 1)) || repageColumnIndexList.contain(pageColumnIndexList.get(c - 1))) {
                                int rowIndex = repageRowIndexList.indexOf(pageRowIndexList.get(r - 1));
                                if (rowIndex > -1) {
                                    repageRowIndexList.remove(rowIndex);
                                }
                                int columnIndex = repageColumnIndexList.indexOf(pageColumnIndexList.get(c - 1));
                                if (columnIndex > -1) {
                                    repageColumnIndexList.remove(columnIndex);
                                }
                                pageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[arrayidx] = pageNumber;
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[arrayidx] = oi;
                            } else {
                                pageNumber++;
                                pageNumberArray[arrayidx] = pageNumber;
                                oi.setIntValue(pageNumber);
                                totalPageNumberArray[arrayidx] = oi;
                            }
                            arrayidx++;
                        }
                    }
                    break;
            }
        }

        // Product of band counts: 3 column bands and 4 row bands make 12 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }


    /**
     * Builds every page on its own thread from the boundary and repeat fields the constructor
     * fixed before the thread started, and queues them in generation order.
     */
    private static class PageGenerateThread extends Thread {
        private final SheetIterator sheetIterator;

        private PageGenerateThread(SheetIterator sheetIterator) {
            this.sheetIterator = sheetIterator;
        }

        public void run() {
            int idx = 0;
            // Order 0 emits all row bands of one column band before moving right; any other order
            // emits all column bands of one row band before moving down. idx counts pages in that
            // order and indexes the page number arrays.
            switch (sheetIterator.reportSettings.getPageOrder()) {
                case 0:
                    for (int ci = 1, clen = sheetIterator.pageColumnIndexList.size(); ci < clen; ci++) {
                        int startColumn = sheetIterator.pageColumnIndexList.get(ci - 1);
                        int endColumn = sheetIterator.pageColumnIndexList.get(ci);

                        List column_line_list = new ArrayList();

                        // The repeated header is prepended only when the band starts inside the
                        // detail range, and the repeated footer appended only when the band ends
                        // inside it or at its end. With header column 0, detail 1 to 9, footer 9
                        // to 10 and boundaries 0, 4, 8, 10: band 0..4 gets only the footer, band
                        // 4..8 gets both, and band 8..10 gets only the header since it already
                        // holds column 9.
                        if ((startColumn >= sheetIterator.detailcolumns.getFrom()) && (startColumn < sheetIterator.detailcolumns.getTo()) && sheetIterator.repeatcolumnheader.getTo() > sheetIterator.repeatcolumnheader.getFrom()) {
                            column_line_list.add(new FT(sheetIterator.repeatcolumnheader.getFrom(), sheetIterator.repeatcolumnheader.getTo()));
                        }
                        if (endColumn > startColumn) {
                            column_line_list.add(new FT(startColumn, endColumn));
                        }
                        if ((endColumn >= sheetIterator.detailcolumns.getFrom()) && (endColumn <= sheetIterator.detailcolumns.getTo()) && sheetIterator.repeatcolumnfooter.getTo() > sheetIterator.repeatcolumnfooter.getFrom()) {
                            column_line_list.add(new FT(sheetIterator.repeatcolumnfooter.getFrom(), sheetIterator.repeatcolumnfooter.getTo()));
                        }

                        for (int ri = 1, rlen = sheetIterator.pageRowIndexList.size(); ri < rlen; ri++) {
                            int startRow = sheetIterator.pageRowIndexList.get(ri - 1);
                            int endRow = sheetIterator.pageRowIndexList.get(ri);


                            List row_line_list = new ArrayList();

                            // Rows follow the same header and footer rule as columns, once per
                            // page within the column band.
                            if ((startRow >= sheetIterator.detailrows.getFrom()) && (startRow < sheetIterator.detailrows.getTo()) && sheetIterator.repeatrowheader.getTo() > sheetIterator.repeatrowheader.getFrom()) {
                                row_line_list.add(sheetIterator.repeatrowheader);
                            }
                            if (endRow > startRow) {
                                row_line_list.add(new FT(startRow, endRow));
                            }
                            if ((endRow >= sheetIterator.detailrows.getFrom()) && (endRow <= sheetIterator.detailrows.getTo()) && sheetIterator.repeatrowfooter.getTo() > sheetIterator.repeatrowfooter.getFrom()) {
                                row_line_list.add(sheetIterator.repeatrowfooter);
                            }
                            dealWithReportPage(row_line_list, column_line_list, idx);
                            idx++;
                        }
                    }
                    break;
                default:
                    for (int ri = 1, rlen = sheetIterator.pageRowIndexList.size(); ri < rlen; ri++) {
                        int startRow = sheetIterator.pageRowIndexList.get(ri - 1);
                        int endRow = sheetIterator.pageRowIndexList.get(ri);

                        List row_line_list = new ArrayList();

                        // Same rule as the order 0 branch, with the row list built once per row
                        // band and the column list once per page.
                        if ((startRow >= sheetIterator.detailrows.getFrom()) && (startRow < sheetIterator.detailrows.getTo()) && sheetIterator.repeatrowheader.getTo() > sheetIterator.repeatrowheader.getFrom()) {
                            row_line_list.add(sheetIterator.repeatrowheader);
                        }
                        if (endRow > startRow) {
                            row_line_list.add(new FT(startRow, endRow));
                        }
                        if ((endRow >= sheetIterator.detailrows.getFrom()) && (endRow <= sheetIterator.detailrows.getTo()) && sheetIterator.repeatrowfooter.getTo() > sheetIterator.repeatrowfooter.getFrom()) {
                            row_line_list.add(sheetIterator.repeatrowfooter);
                        }

                        for (int ci = 1, clen = sheetIterator.pageColumnIndexList.size(); ci < clen; ci++) {
                            int startColumn = sheetIterator.pageColumnIndexList.get(ci - 1);
                            int endColumn = sheetIterator.pageColumnIndexList.get(ci);


                            List column_line_list = new ArrayList();

                            if ((startColumn >= sheetIterator.detailcolumns.getFrom()) && (startColumn < sheetIterator.detailcolumns.getTo()) && (sheetIterator.repeatcolumnheader.getTo() > sheetIterator.repeatcolumnheader.getFrom())) {
                                column_line_list.add(sheetIterator.repeatcolumnheader);
                            }
                            if (endColumn > startColumn) {
                                column_line_list.add(new FT(startColumn, endColumn));
                            }
                            if ((endColumn >= sheetIterator.detailcolumns.getFrom()) && (endColumn <= sheetIterator.detailcolumns.getTo()) && sheetIterator.repeatcolumnfooter.getTo() > sheetIterator.repeatcolumnfooter.getFrom()) {
                                column_line_list.add(sheetIterator.repeatcolumnfooter);
                            }
                            dealWithReportPage(row_line_list, column_line_list, idx);
                            idx++;
                        }
                    }
                    break;
            }

            // Set only after the last page is queued; hasNext depends on this to stop polling.
            sheetIterator.finish = true;
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }


        /**
         * The page number is idx plus the first page number unless the restart array has an entry
         * for idx; the total is pageCount unless an ObjectInteger gives the group's last number.
         * Those objects already hold their final values, because the constructor filled them
         * before the thread could start.
         */
        private void dealWithReportPage(List row_fl_list, List column_fl_list, int idx) {
            ReportPage page = new ReportPage(sheetIterator.report, (FT[]) row_fl_list.toArray(new FT[row_fl_list.size()]), (FT[]) column_fl_list.toArray(new FT[column_fl_list.size()]));
            int firstPageNumber = sheetIterator.report.getReportSettings().getFirstPageNumber();
            int pageNumber = idx + firstPageNumber;
            if (sheetIterator.pageNumberArray != null && sheetIterator.pageNumberArray.length > idx) {
                pageNumber = sheetIterator.pageNumberArray[idx];
            }
            int totalPageNumber = sheetIterator.pageCount;
            if (sheetIterator.totalPageNumberArray != null && sheetIterator.totalPageNumberArray.length > idx) {
                totalPageNumber = sheetIterator.totalPageNumberArray[idx].getIntValue();
            }
            page.setCurrentPageNumber(pageNumber);
            page.setTotalPages(totalPageNumber);
            // Locked so hasNext and next never see the queue mid-change.
            synchronized (sheetIterator.workSheetPageLists) {
                sheetIterator.workSheetPageLists.add(page);
            }
        }
    }

    /**
     * Starts the generator on the first call, at priority 3, then blocks until a page is queued or
     * generation has finished.
     */
    public boolean hasNext() {
        if (pageGenerateThread == null) {
            pageGenerateThread = new PageGenerateThread(this);
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }
        // finish is read before the queue, so a page queued just before finish was set is seen.
        while (true) {
            boolean ended = finish;
            synchronized (workSheetPageLists) {
                if (workSheetPageLists.size() > 0) {
                    return true;
                }
            }
            if (ended) {
                return false;
            }
            try {
                // Waits half a second between checks; an interrupt is logged and the waiting
                // continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Takes the oldest queued page without waiting; with an empty queue it throws, which is why
     * hasNext must come first.
     */
    public Object next() {
        synchronized (workSheetPageLists) {
            if (workSheetPageLists.size() == 0) {
                throw new NoSuchElementException("At last element");
            }
            return workSheetPageLists.removeFirst();
        }
    }

    /**
     * Pages are consumed by next itself, so removing through the iterator is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException("not removable!");
    }
}
