/*
 * Splits a report into a grid of printable pages and then builds those pages on a background
 * thread for a caller to pull one at a time. The constructor computes the paint area from the
 * paper settings, finds column and row boundaries from widths, heights, cell break flags and
 * repeated header and footer ranges, and stores them as IdxHeaderFooter lists. When restart flags
 * exist, it also fills per-page number arrays. The first hasNext() call starts PageGenerateThread,
 * which turns each pair of consecutive boundaries into a ReportPage and appends it to a queue that
 * is guarded by the queue's own lock. hasNext() polls that queue and the volatile finish flag, and
 * next() takes pages from its head.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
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
 * This class is used to paginate report. And all paging infomation will
 * be saved in this class for later paging using.
 */
public class PaginateReportIterator implements java.util.Iterator {
    /**
     * Source of the cells, float elements, settings and the per-column and per-row lists read by
     * getColumnOIIntList and getRowOIIntList. The generating thread also reads it to build each
     * ReportPage.
     */
    private PaginateReport showReport;
    /**
     * Per-column and per-row sizes, taken once in the constructor. They are compared against the
     * paint width and height, which are computed in the same units as the resolution scaling.
     */
    private DynamicValueList columnWidthList;
    private DynamicValueList rowHeightList;
    /**
     * Ordered page boundaries along each axis. Entry k holds the first index of page k and that
     * page's repeated header and footer indexes, and the last entry is an end marker at the column
     * or row count, so N entries describe N - 1 pages.
     */
    private List pageColumnIndexList = new ArrayList();
    private List pageRowIndexList = new ArrayList();

    /**
     * Both arrays stay null unless some cell asks for numbering to restart. They are indexed in
     * the order set by the page order setting. Entries in totalPageNumberArray that belong to one
     * numbering run share a single ObjectInteger, so each of those pages reads the run's final
     * number as its total.
     */
    private int[] pageNumberArray = null;
    private ObjectInteger[] totalPageNumberArray = null;

    // total pages
    private int pageCount = 0;

    // page generate thread
    private Thread pageGenerateThread;

    // page collection used to save generated pages
    private LinkedList workSheetPageLists = new LinkedList();

    // thread finish flag; volatile, so the page queued before it is set is seen once it is
    private volatile boolean finish = false;

    // report settins
    private ReportSettings reportSettings;

    /**
     * Constructor
     *
     * @param showReport paginate report
     */
    public PaginateReportIterator(PaginateReport showReport) {
        // All pagination happens here, in the caller's thread. Any exception from
        // dealWithPageInfor, such as an oversized repeated range or DeathCycleException, therefore
        // reaches the caller of this constructor.
        this.showReport = showReport;
        reportSettings = this.showReport.getReportSettings();
        columnWidthList = ReportHelper.getColumnWidthList(showReport);
        rowHeightList = ReportHelper.getRowHeightList(showReport);
        dealWithPageInfor();
    }

    /**
     * Returns generated page count.
     *
     * @return generated page count
     */
    public int size() {
        // Returns the page count fixed in the constructor, which is the product of the column and
        // row page counts. It is available before any page is generated.
        return pageCount;
    }

    /**
     * Paginate report.
     */
    private void dealWithPageInfor() {
        // calculate paper paint width
        PaperSize paperSize = reportSettings.getPaperSize();
        // The margins, header height and footer height are subtracted from the paper size before
        // scaling by the resolution.
        Margin margin = reportSettings.getMargin();

        // Orientation 1 makes the longer paper side the width, and orientation 0 makes the shorter
        // side the width. Any other value, or paper that already matches, keeps the sizes as
        // given.
        double paperWidth = paperSize.getWidth();
        double paperHeight = paperSize.getHeight();
        if (reportSettings.getOrientation() == 1
                && paperSize.getWidth() < paperSize.getHeight()) {
            paperWidth = Math.max(paperSize.getWidth(), paperSize.getHeight());
            paperHeight = Math.min(paperSize.getWidth(), paperSize.getHeight());
        } else if (reportSettings.getOrientation() == 0
                && paperSize.getWidth() > paperSize.getHeight()) {
            paperWidth = Math.min(paperSize.getWidth(), paperSize.getHeight());
            paperHeight = Math.max(paperSize.getWidth(), paperSize.getHeight());
        }
        // The (int) cast truncates. For example, a width of 8.5 with margins of 0.75 on each side
        // and a resolution of 96 gives (8.5 - 1.5) * 96 = 672.
        int paperPaintWidth = (int) ((paperWidth - margin.getLeft() - margin.getRight()) * reportSettings.getResolution());
        int paperPaintHeight = (int) ((paperHeight - margin.getTop() - margin.getBottom()
                - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight()) * reportSettings.getResolution());

        // calculate column and row count
        int columnCount = 0;
        int rowCount = 0;
        // Float elements can reach past the last cell, so the grid is first widened to cover the
        // last column and row each of them reaches. After that, the larger of this and the
        // report's own counts is used.
        Iterator flotIt = showReport.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            Point[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, tmpFloatElement);
            columnCount = Math.max(columnCount, endColumnRowInfo[0].x + 1);
            rowCount = Math.max(rowCount, endColumnRowInfo[0].y + 1);
        }
        columnCount = Math.max(columnCount, showReport.getColumnCount());
        rowCount = Math.max(rowCount, showReport.getRowCount());

        // establish break column and row index list
        IntList breakColumnIndexList = new IntList();
        // A break index i means that column or row i starts a new page. The repage lists hold the
        // subset of those indexes at which page numbering restarts.
        IntList breakRowIndexList = new IntList();
        IntList repageRowIndexList = new IntList();
        IntList repageColumnIndexList = new IntList();
        // Cells without a CellPageAttr add no breaks. A cell can add up to four indexes, and
        // duplicates across cells are kept, which is harmless because the lists are only queried
        // with contain and indexOf.
        Iterator ceIt = showReport.cellIterator();

        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if (cellPageAttr == null) {
                continue;
            }
            int idx;
            // A break after the cell falls on the first column past its span. For example, a cell
            // at column 3 spanning 2 columns puts a break at 5.
            if (cellPageAttr.isPageAfterColumn()
                    && (idx = ce.getColumn() + ce.getColumnSpan()) > 0) {
                breakColumnIndexList.add(idx);
                if (cellPageAttr.isRepage()) {
                    repageColumnIndexList.add(idx);
                }
            }
            int idx1;
            // Only indexes above 0 are kept on every axis and side, because a break before the
            // first column or row would produce an empty first page.
            if (cellPageAttr.isPageBeforeColumn()
                    && (idx1 = ce.getColumn()) > 0) {
                breakColumnIndexList.add(idx1);
                if (cellPageAttr.isRepage()) {
                    repageColumnIndexList.add(idx1);
                }
            }
            int idx2;
            if (cellPageAttr.isPageAfterRow()
                    && (idx2 = ce.getRow() + ce.getRowSpan()) > 0) {
                breakRowIndexList.add(idx2);
                if (cellPageAttr.isRepage()) {
                    repageRowIndexList.add(idx2);
                }
            }
            int idx3;
            if (cellPageAttr.isPageBeforeRow()
                    && (idx3 = ce.getRow()) > 0) {
                breakRowIndexList.add(idx3);
                if (cellPageAttr.isRepage()) {
                    repageRowIndexList.add(idx3);
                }
            }
        }

        // get paging header and footer attributes
        ReportPageAttr attribute = showReport.getReportPageAttr();
        // With repeat attributes present, each page may carry extra header and footer columns or
        // rows that are counted against the paint area. Without them, the simpler greedy split
        // below is used.
        if (attribute != null) {
            // split pages horizontal-wise
            IntList columnHeaderIndexList = new IntList();
            IntList columnFooterIndexList = new IntList();

            // Running width of the page being filled. For the first page, it starts with the
            // widths of the repeated footer columns.
            int wpp = 0;
            IntList zeroFooterList = null;
            // For each footer value f, the first column whose getColumnOIIntList entry equals f is
            // chosen. Its width and index go to the first page, and f is recorded so that columns
            // carrying footer values are skipped in the main loop.
            for (int f = attribute.getRepeatFooterColumnFrom();
                 f <= attribute.getRepeatFooterColumnTo();
                 f++) {
                for (int c = 0; c < columnCount; c++) {
                    if (showReport.getColumnOIIntList().get(c) == f) {
                        wpp += columnWidthList.get(c);
                        if (zeroFooterList == null)
                            zeroFooterList = new IntList();
                        zeroFooterList.add(c);
                        columnFooterIndexList.add(f);
                        break;
                    }
                }
            }
            // The first page starts at column 0 and has no repeated header columns, only the
            // footer columns found above.
            pageColumnIndexList.add(new IdxHeaderFooter(0, null, zeroFooterList));
            if (wpp > paperPaintWidth) {
                throw new RuntimeException("repeated column width is larger than paper width.");
            }

            // Greedy pass. Widths accumulate until adding column i overflows the paint width or
            // column i is an explicit break, and then a new page starts at i.
            for (int i = 0; i < columnCount; i++) {
                // columns in footers are unpaginatable unless necessary
                if (columnFooterIndexList.contain(showReport.getColumnOIIntList().get(i))
                        && !breakColumnIndexList.contain(i)) {
                    // A column that is repeated as a footer is not laid out in the flow. If it is
                    // the current page's own footer copy, it is dropped from that page's footer
                    // list so that it is not placed twice. Its width, already counted, is left in
                    // wpp.
                    IntList footerList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
                    if (footerList != null) {
                        int reIndex = footerList.indexOf(i);
                        if (reIndex != -1) {
                            footerList.remove(reIndex);
                        }
                    }
                    continue; // columns in footers are unpaginatable
                }
                // Columns that carry a footer value are laid out here only when an explicit break
                // falls on them.
                wpp += columnWidthList.get(i);
                if (wpp > paperPaintWidth || breakColumnIndexList.contain(i)) {
                    // cancel the add method if death cycle happens
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        // The new page would start where the current page starts, so the current
                        // page would hold no columns. For the first page, this happens when column
                        // 0 plus the footer widths already exceed the paint width.
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                    }

                    // The footer values are cleared so that the skip test above, for the rest of
                    // this page, only matches footers that the new page repeats.
                    columnHeaderIndexList.clear();
                    columnFooterIndexList.clear();
                    wpp = 0;
                    // The new page starts at the original i, even if the loop below moves i past
                    // header columns that lie in the flow.
                    int column = i;
                    IntList afterHeaderList = null;
                    IntList afterFooterList = null;
                    // add all column headers
                    while (i < columnCount && attribute.getRepeatHeaderColumnFrom() <= showReport.getColumnOIIntList().get(i)
                            && showReport.getColumnOIIntList().get(i) <= attribute.getRepeatHeaderColumnTo()) {
                        // Header columns that begin the new page are already in the flow. They are
                        // counted once here and recorded by value, so they are not repeated again
                        // below.
                        wpp += columnWidthList.get(i);
                        columnHeaderIndexList.add(showReport.getColumnOIIntList().get(i));
                        i++;
                    }
                    // dealing with header columns
                    if (i >= columnCount) {
                        // The header run reached the last column, so the closing page is recorded
                        // and the loop ends. The end marker is still appended after the loop.
                        if (wpp > paperPaintWidth) {
                            throw new RuntimeException("repeated column width is larger than paper width.");
                        }
                        pageColumnIndexList.add(new IdxHeaderFooter(column, afterHeaderList, afterFooterList));
                        break;
                    }
                    // For each header value h, the nearest earlier column carrying h is repeated
                    // at the top of the new page, unless the flow already begins with that value.
                    // For example, with header values 0 to 1 on columns 0 and 1, a page starting
                    // at column 7 repeats columns 0 and 1.
                    for (int h = attribute.getRepeatHeaderColumnFrom();
                         h <= attribute.getRepeatHeaderColumnTo();
                         h++) {
                        for (int c = column - 1; c >= 0; c--) {
                            if (showReport.getColumnOIIntList().get(c) == h) {
                                if (!columnHeaderIndexList.contain(h)) {
                                    wpp += columnWidthList.get(c);
                                    if (afterHeaderList == null)
                                        afterHeaderList = new IntList();
                                    afterHeaderList.add(c);
                                }
                                break;
                            }
                        }
                    }
                    for (int f = attribute.getRepeatFooterColumnFrom();
                         f <= attribute.getRepeatFooterColumnTo();
                         f++) {
                        // For each footer value f, the first column after i carrying f is repeated
                        // at the end of the new page, and f is recorded so the main loop skips
                        // that column when it reaches it.
                        for (int c = i + 1; c < columnCount; c++) {
                            if (showReport.getColumnOIIntList().get(c) == f) {
                                wpp += columnWidthList.get(c);
                                if (afterFooterList == null)
                                    afterFooterList = new IntList();
                                afterFooterList.add(c);
                                columnFooterIndexList.add(f);
                                break;
                            }
                        }
                    }
                    pageColumnIndexList.add(new IdxHeaderFooter(column, afterHeaderList, afterFooterList));
                    // Column i, which triggered the break or ended the header run, becomes the
                    // first counted column of the new page. The repeated parts plus this column
                    // must fit, otherwise pagination fails.
                    wpp += columnWidthList.get(i);
                    if (wpp > paperPaintWidth) {
                        throw new RuntimeException("repeated column width is larger than paper width.");
                    }
                }
            }
            // End marker, so the last page runs up to columnCount.
            pageColumnIndexList.add(new IdxHeaderFooter(columnCount));

            // split pages vertial-wise
            IntList rowHeaderIndexList = new IntList();
            // The rows are split by the same steps as the columns, using the row repeat ranges,
            // row heights and paper paint height.
            IntList rowFooterIndexList = new IntList();

            // Running height of the page being filled, starting with the heights of the footer
            // rows repeated on the first page.
            int hpp = 0;
            IntList zeroFooterList1 = null;
            for (int f = attribute.getRepeatFooterRowFrom();
                 f <= attribute.getRepeatFooterRowTo();
                 f++) {
                for (int r = 0; r < rowCount; r++) {
                    if (showReport.getRowOIIntList().get(r) == f) {
                        hpp += rowHeightList.get(r);
                        if (zeroFooterList1 == null)
                            zeroFooterList1 = new IntList();
                        zeroFooterList1.add(r);
                        rowFooterIndexList.add(f);
                        break;
                    }
                }
            }
            // Unlike the column pass, the size check for the first page's footers comes before its
            // entry is added. Either way the exception leaves the constructor before any page
            // exists.
            if (hpp > paperPaintHeight) {
                throw new RuntimeException("repeated row height is larger than paper height.");
            }
            pageRowIndexList.add(new IdxHeaderFooter(0, null, zeroFooterList1));

            // Greedy pass over the rows. Rows that carry footer values are skipped unless they are
            // breaks, and heights accumulate until they overflow or meet a break.
            for (int i = 0; i < rowCount; i++) {
                if (rowFooterIndexList.contain(showReport.getRowOIIntList().get(i))
                        && !breakRowIndexList.contain(i)) {
                    IntList footerList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                    if (footerList != null) {
                        int reIndex = footerList.indexOf(i);
                        if (reIndex != -1) {
                            footerList.remove(reIndex);
                        }
                    }
                    continue; // rows in footers are unpaginatable
                }
                hpp += rowHeightList.get(i);
                if (hpp > paperPaintHeight || breakRowIndexList.contain(i)) {
                    // cancel the add method if death cycle happens
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                        // The new page would begin at the current page's start row and be empty,
                        // so pagination stops here instead of looping.
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                    }

                    // Footer values are reset so that only the footers repeated by the page that
                    // starts now affect the skip test.
                    rowHeaderIndexList.clear();
                    rowFooterIndexList.clear();
                    hpp = 0;
                    int row = i;
                    IntList afterHeaderList = null;
                    IntList afterFooterList = null;
                    // add all row headers
                    while (i < rowCount && attribute.getRepeatHeaderRowFrom() <= showReport.getRowOIIntList().get(i)
                            && showReport.getRowOIIntList().get(i) <= attribute.getRepeatHeaderRowTo()) {
                        hpp += rowHeightList.get(i);
                        rowHeaderIndexList.add(showReport.getRowOIIntList().get(i));
                        i++;
                    }
                    // dealing with header rows
                    if (i >= rowCount) {
                        if (hpp > paperPaintHeight) {
                            throw new RuntimeException("repeated row height is larger than paper height.");
                        }
                        // The header run ran to the last row, so the closing page is recorded with
                        // no repeated rows, and the loop ends.
                        pageRowIndexList.add(new IdxHeaderFooter(row, afterHeaderList, afterFooterList));
                        break;
                    }
                    for (int h = attribute.getRepeatHeaderRowFrom();
                         h <= attribute.getRepeatHeaderRowTo();
                         h++) {
                        // Each header value repeats the nearest row before the new page start that
                        // carries it, unless that value already opens the page in the flow.
                        for (int r = row - 1; r >= 0; r--) {
                            if (showReport.getRowOIIntList().get(r) == h) {
                                if (!rowHeaderIndexList.contain(h)) {
                                    hpp += rowHeightList.get(r);
                                    if (afterHeaderList == null)
                                        afterHeaderList = new IntList();
                                    afterHeaderList.add(r);
                                }
                                break;
                            }
                        }
                    }
                    for (int f = attribute.getRepeatFooterRowFrom();
                         f <= attribute.getRepeatFooterRowTo();
                         f++) {
                        // Each footer value repeats the first row after i that carries it, and the
                        // value is recorded so the flow skips that row later.
                        for (int r = i + 1; r < rowCount; r++) {
                            if (showReport.getRowOIIntList().get(r) == f) {
                                hpp += rowHeightList.get(r);
                                if (afterFooterList == null)
                                    afterFooterList = new IntList();
                                afterFooterList.add(r);
                                rowFooterIndexList.add(f);
                                break;
                            }
                        }
                    }
                    pageRowIndexList.add(new IdxHeaderFooter(row, afterHeaderList, afterFooterList));
                    // Row i opens the new page's height count. The repeated rows plus this row
                    // must fit within the paint height.
                    hpp += rowHeightList.get(i);
                    if (hpp > paperPaintHeight) {
                        throw new RuntimeException("repeated row height is larger than paper height.");
                    }
                }
            }

            // End marker closing the last row page at rowCount.
            pageRowIndexList.add(new IdxHeaderFooter(rowCount));

        } else {
            // split pages horizontal-wise
            pageColumnIndexList.add(new IdxHeaderFooter(0));
            // The greedy split without repeat attributes. For example, widths 100, 100 and 100
            // with a paint width of 250 overflow at column 2, which gives boundaries [0, 2, 3] and
            // two column pages.
            int wpp = 0;
            int cWidth = 0;
            for (int i = 0; i < columnCount; i++) {
                // cWidth keeps column i's width so that, after a break, the new page's running
                // width starts with that column already counted.
                wpp += cWidth = columnWidthList.get(i);
                if (wpp > paperPaintWidth || breakColumnIndexList.contain(i)) {
                    // cancel the add method if death cycle happens
                    if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        // This can only match the start at 0, when column 0 alone is wider than
                        // the paint area, because break indexes are all above 0 and later starts
                        // are never revisited.
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                    }
                    pageColumnIndexList.add(new IdxHeaderFooter(i));
                    // wpp restarts at the breaking column's own width, not at 0, because that
                    // column now belongs to the new page.
                    wpp = cWidth;
                }
            }
            pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
            // split pages vertical-wise
            pageRowIndexList.add(new IdxHeaderFooter(0));
            // Rows are split the same way, with the same empty-page guard and the same restart at
            // the breaking row's height.
            int hpp = 0;
            int rHeight = 0;
            for (int i = 0; i < rowCount; i++) {
                hpp += rHeight = rowHeightList.get(i);
                if (hpp > paperPaintHeight || breakRowIndexList.contain(i)) {
                    // cancel the add method if death cycle happens
                    if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i) {
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                    }
                    pageRowIndexList.add(new IdxHeaderFooter(i));
                    hpp = rHeight;
                }
            }

            // End marker for the last row page.
            pageRowIndexList.add(new IdxHeaderFooter(rowCount));
        }

        // Custom numbering is only built when restarts exist. Otherwise dealWithReportPage numbers
        // the pages consecutively from the first page number, using the total page count computed
        // just below.
        if (repageRowIndexList.size() > 0
                || repageColumnIndexList.size() > 0) {
            // One slot per page, in the order the pages are generated: rows outer for page order 1
            // and columns outer otherwise.
            pageNumberArray = new int[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];
            totalPageNumberArray = new ObjectInteger[(pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1)];

            // The number starts one below the first page number because each ordinary page
            // increments it before storing it.
            int pageNumber = reportSettings.getFirstPageNumber() - 1;
            // Every ordinary page in a run updates this shared holder, so all of them end up
            // reporting the run's last number as their total. For example, with first page number
            // 1, row starts [0, 10, 20, 30] and a restart at 20, the pages get 1, 2, 1, 2 and each
            // total reads 2.
            ObjectInteger oi = new ObjectInteger(1);
            int arrayidx = 0;
            // Page order 1 numbers pages row by row. Any other value numbers them column by
            // column, and both cases apply the same restart rules.
            switch (reportSettings.getPageOrder()) {
                case 1:
                    for (int r = 1; r < pageRowIndexList.size(); r++) {
                        for (int c = 1; c < pageColumnIndexList.size(); c++) {
                            // A page restarts numbering when its start row or start column is a
                            // repage index.
                            if (!repageRowIndexList.contain(((IdxHeaderFooter) pageRowIndexList.get(r - 1)).getIndex())
                                    && !repageColumnIndexList.contain(((IdxHeaderFooter) pageColumnIndexList.get(c - 1)).getIndex())) {
                                pageNumber++;
                                pageNumberArray[arrayidx] = pageNumber;
                                oi.setIntValue(pageNumber);
                                totalPageNumberArray[arrayidx] = oi;
                            } else {
                                // The matched repage index is removed so that only the first page
                                // starting there restarts. For example, with several column pages
                                // sharing a restarting row, only the first of them resets.
                                int rowIndex = repageRowIndexList.indexOf(((IdxHeaderFooter) pageRowIndexList.get(r - 1)).getIndex());
                                if (rowIndex > -1) {
                                    repageRowIndexList.remove(rowIndex);
                                }
                                int columnIndex = repageColumnIndexList.indexOf(((IdxHeaderFooter) pageColumnIndexList.get(c - 1)).getIndex());
                                if (columnIndex > -1) {
                                    repageColumnIndexList.remove(columnIndex);
                                }
                                // The restarting page takes the first page number, and a new
                                // holder begins a new run whose total is updated by the following
                                // ordinary pages.
                                pageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[arrayidx] = pageNumber;
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[arrayidx] = oi;
                            }
                            arrayidx++;
                        }
                    }
                    break;

                default:
                    // Default order. The columns are the outer loop, with the same numbering and
                    // restart logic as above.
                    for (int c = 1; c < pageColumnIndexList.size(); c++) {
                        for (int r = 1; r < pageRowIndexList.size(); r++) {
                            if (!repageRowIndexList.contain(((IdxHeaderFooter) pageRowIndexList.get(r - 1)).getIndex())
                                    && !repageColumnIndexList.contain(((IdxHeaderFooter) pageColumnIndexList.get(c - 1)).getIndex())) {
                                pageNumber++;
                                pageNumberArray[arrayidx] = pageNumber;
                                oi.setIntValue(pageNumber);
                                totalPageNumberArray[arrayidx] = oi;
                            } else {
                                int rowIndex = repageRowIndexList.indexOf(((IdxHeaderFooter) pageRowIndexList.get(r - 1)).getIndex());
                                if (rowIndex > -1) {
                                    repageRowIndexList.remove(rowIndex);
                                }
                                int columnIndex = repageColumnIndexList.indexOf(((IdxHeaderFooter) pageColumnIndexList.get(c - 1)).getIndex());
                                if (columnIndex > -1) {
                                    repageColumnIndexList.remove(columnIndex);
                                }
                                pageNumber = reportSettings.getFirstPageNumber();
                                pageNumberArray[arrayidx] = pageNumber;
                                oi = new ObjectInteger(1);
                                totalPageNumberArray[arrayidx] = oi;
                            }
                            arrayidx++;
                        }
                    }
                    break;

            }
        }

        // calculate page count
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * Determines if the report has more pages.
     * This is done by checking thread status.
     * If some pages have been generated, return true.
     *
     * @return true if the report has more pages.
     */
    public boolean hasNext() {
        // lazy generate and paint worksheet page.
        if (pageGenerateThread == null) {
            // The thread is started only on the first hasNext(). next() never starts it, so
            // calling next() first finds an empty queue and throws.
            pageGenerateThread = new PageGenerateThread(this);
            // Priority 3 is below Thread.NORM_PRIORITY, so page building yields to threads running
            // at normal priority.
            pageGenerateThread.setPriority(3);
            pageGenerateThread.start();
        }

        // Polls every 500 ms. It returns false only when the generating thread has set finish and
        // the queue is still empty after finish was read. While pages are still coming it keeps
        // waiting. The queue is read and changed under its own lock by both threads.
        while (true) {
            // finish is read before the queue is checked. A page queued just before finish was set
            // is therefore always seen on this pass.
            boolean ended = finish;
            synchronized (workSheetPageLists) {
                if (workSheetPageLists.size() > 0) {
                    return true;
                }
            }
            // The end is reported only when finish was already set before the queue was found
            // empty.
            if (ended) {
                return false;
            }
            // After an interrupt, the wait is logged and polling continues. hasNext() does not
            // return early.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the next pages in the iteration.
     * This is done by retrieving one page from the page collection.
     *
     * @return the next page in the iteration
     */
    public Object next() {
        // next() does not wait for pages. If the generator has not yet queued one, it throws even
        // when more pages will come, so callers must use hasNext() first.
        synchronized (workSheetPageLists) {
            if (workSheetPageLists.size() == 0) {
                throw new NoSuchElementException("At last element");
            }
            return workSheetPageLists.removeFirst();
        }
    }

    /**
     * Unsupport operation.
     */
    public void remove() {
        // Pages can only be taken from the queue with next(), not removed through the iterator.
        throw new UnsupportedOperationException("not removable!");
    }

    /**
     * One page boundary along an axis. It holds the first column or row index of a page, plus the
     * indexes of columns or rows repeated before it and after it. Either list is null when the
     * page has nothing to repeat.
     */
    private static class IdxHeaderFooter {
        /**
         * The end-marker entries use the column count or row count here, and are never read for
         * header or footer lists.
         */
        private int idx;
        private IntList headerRepeatList;
        private IntList footerRepeatList;

        /**
         * Used for pages with no repeated parts, which covers the greedy split and the end
         * markers.
         */
        public IdxHeaderFooter(int index) {
            this(index, null, null);
        }

        public IdxHeaderFooter(int index, IntList header, IntList footer) {
            idx = index;
            headerRepeatList = header;
            footerRepeatList = footer;
        }

        public int getIndex() {
            return idx;
        }

        public IntList getHeadRepeatList() {
            return headerRepeatList;
        }

        public IntList getFooterRepeatList() {
            return footerRepeatList;
        }

    }

    /**
     * Builds every page in the order set by the page order setting and hands each one to
     * dealWithReportPage. It reads the boundary lists and arrays, which are complete once the
     * constructor returns.
     */
    private static class PageGenerateThread extends Thread {
        private final PaginateReportIterator paginateIterator;

        private PageGenerateThread(PaginateReportIterator paginateIterator) {
            this.paginateIterator = paginateIterator;
        }

        /**
         * idx counts pages in generation order. It must match the order used for the numbering
         * arrays, which follow the same rows-outer or columns-outer choice.
         */
        public void run() {
            try {
            int idx = 0;
            // Any page order other than 0 builds pages rows outer, and page order 0 builds them
            // columns outer.
            switch (paginateIterator.reportSettings.getPageOrder()) {
                default:
                    int rlen = paginateIterator.pageRowIndexList.size();
                    for (int ri = 1; ri < rlen; ri++) {
                        // A page covers the indexes from its boundary entry up to the next entry,
                        // and the repeated lists come from the starting entry.
                        int startRow = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getIndex();
                        int endRow = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri)).getIndex();

                        // The row parts are assembled in order: runs of repeated header rows, then
                        // the page's own rows, then runs of repeated footer rows.
                        List row_line_list = new ArrayList();
                        if (((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getHeadRepeatList() != null) {
                            IntList rowList = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getHeadRepeatList();
                            int count = 0;
                            int row = -1;
                            // Consecutive indexes are merged into runs. For example, the header
                            // rows [2, 3, 5] give FT(2, 4) and FT(5, 6): 3 extends the run at 2,
                            // and 5 breaks it, so a new run starts.
                            for (int i = 0; i < rowList.size(); i++) {
                                if (i == 0) {
                                    row = rowList.get(i);
                                    count++;
                                } else {
                                    if (rowList.get(i) == row + count) {
                                        count++;
                                    } else {
                                        row_line_list.add(new FT(row, row + count));
                                        row = rowList.get(i);
                                        count = 1; // 重新开始
                                    }
                                }
                            }
                            // Adds the last open run. row stays -1 only when the list is empty.
                            if (row != -1 && count > 0) {
                                row_line_list.add(new FT(row, row + count));
                            }
                        }
                        // The page's own rows are added only when there are some, so a page made
                        // of repeated parts alone gets no FT for its own rows.
                        if (endRow > startRow) {
                            row_line_list.add(new FT(startRow, endRow));
                        }
                        // Footer rows are merged into runs the same way and placed after the
                        // page's own rows.
                        if (((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getFooterRepeatList() != null) {
                            IntList rowList = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getFooterRepeatList();
                            int count = 0;
                            int row = -1;
                            for (int i = 0; i < rowList.size(); i++) {
                                if (i == 0) {
                                    row = rowList.get(i);
                                    count++;
                                } else {
                                    if (rowList.get(i) == row + count) {
                                        count++;
                                    } else {
                                        row_line_list.add(new FT(row, row + count));
                                        row = rowList.get(i);
                                        count = 1; // 重新开始
                                    }
                                }
                            }
                            if (row != -1 && count > 0) {
                                row_line_list.add(new FT(row, row + count));
                            }
                        }

                        // For each row page, every column page is built. The column parts follow
                        // the same order of header runs, own columns and footer runs.
                        int clen = paginateIterator.pageColumnIndexList.size();
                        for (int ci = 1; ci < clen; ci++) {
                            int startColumn = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getIndex();
                            int endColumn = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci)).getIndex();

                            List column_line_list = new ArrayList();
                            // Runs of repeated header columns come before the page's own columns,
                            // with consecutive indexes merged into one FT.
                            if (((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getHeadRepeatList() != null) {
                                IntList columnList = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getHeadRepeatList();
                                int count = 0;
                                int column = -1;
                                for (int i = 0; i < columnList.size(); i++) {
                                    if (i == 0) {
                                        column = columnList.get(i);
                                        count++;
                                    } else {
                                        if (columnList.get(i) == column + count) {
                                            count++;
                                        } else {
                                            column_line_list.add(new FT(column, column + count));
                                            column = columnList.get(i);
                                            count = 1; // 重新开始
                                        }
                                    }
                                }
                                if (column != -1 && count > 0) {
                                    column_line_list.add(new FT(column, column + count));
                                }
                            }
                            if (endColumn > startColumn) {
                                column_line_list.add(new FT(startColumn, endColumn));
                            }
                            if (((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getFooterRepeatList() != null) {
                                IntList columnList = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getFooterRepeatList();
                                int count = 0;
                                int column = -1;
                                for (int i = 0; i < columnList.size(); i++) {
                                    if (i == 0) {
                                        column = columnList.get(i);
                                        count++;
                                    } else {
                                        if (columnList.get(i) == column + count) {
                                            count++;
                                        } else {
                                            column_line_list.add(new FT(column, column + count));
                                            column = columnList.get(i);
                                            count = 1; // 重新开始
                                        }
                                    }
                                }
                                if (column != -1 && count > 0) {
                                    column_line_list.add(new FT(column, column + count));
                                }
                            }

                            // idx here counts row by row, which matches the numbering arrays for
                            // page order 1.
                            dealWithReportPage(row_line_list, column_line_list, idx);
                            idx++;
                        }
                    }
                    break;
                // Page order 0 builds the column parts once per column page and pairs them with
                // every row page.
                case 0:
                    int clen = paginateIterator.pageColumnIndexList.size();
                    for (int ci = 1; ci < clen; ci++) {
                        int startColumn = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getIndex();
                        int endColumn = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci)).getIndex();

                        List column_line_list = new ArrayList();
                        if (((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getHeadRepeatList() != null) {
                            IntList columnList = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getHeadRepeatList();
                            int count = 0;
                            int column = -1;
                            for (int i = 0; i < columnList.size(); i++) {
                                if (i == 0) {
                                    column = columnList.get(i);
                                    count++;
                                } else {
                                    if (columnList.get(i) == column + count) {
                                        count++;
                                    } else {
                                        column_line_list.add(new FT(column, column + count));
                                        column = columnList.get(i);
                                        count = 1; // 重新开始
                                    }
                                }
                            }
                            if (column != -1 && count > 0) {
                                column_line_list.add(new FT(column, column + count));
                            }
                        }
                        if (endColumn > startColumn) {
                            column_line_list.add(new FT(startColumn, endColumn));
                        }
                        if (((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getFooterRepeatList() != null) {
                            IntList columnList = ((IdxHeaderFooter) paginateIterator.pageColumnIndexList.get(ci - 1)).getFooterRepeatList();
                            int count = 0;
                            int column = -1;
                            for (int i = 0; i < columnList.size(); i++) {
                                if (i == 0) {
                                    column = columnList.get(i);
                                    count++;
                                } else {
                                    if (columnList.get(i) == column + count) {
                                        count++;
                                    } else {
                                        column_line_list.add(new FT(column, column + count));
                                        column = columnList.get(i);
                                        count = 1; // 重新开始
                                    }
                                }
                            }
                            if (column != -1 && count > 0) {
                                column_line_list.add(new FT(column, column + count));
                            }
                        }

                        // For each column page, every row page is built with the same header,
                        // own-rows and footer assembly as above.
                        int rowsLength = paginateIterator.pageRowIndexList.size();
                        for (int ri = 1; ri < rowsLength; ri++) {
                            int startRow = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getIndex();
                            int endRow = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri)).getIndex();

                            List row_line_list = new ArrayList();
                            if (((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getHeadRepeatList() != null) {
                                IntList rowList = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getHeadRepeatList();
                                int count = 0;
                                int row = -1;
                                for (int i = 0; i < rowList.size(); i++) {
                                    if (i == 0) {
                                        row = rowList.get(i);
                                        count++;
                                    } else {
                                        if (rowList.get(i) == row + count) {
                                            count++;
                                        } else {
                                            row_line_list.add(new FT(row, row + count));
                                            row = rowList.get(i);
                                            count = 1; // 重新开始
                                        }
                                    }
                                }
                                if (row != -1 && count > 0) {
                                    row_line_list.add(new FT(row, row + count));
                                }
                            }
                            if (endRow > startRow) {
                                row_line_list.add(new FT(startRow, endRow));
                            }
                            if (((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getFooterRepeatList() != null) {
                                IntList rowList = ((IdxHeaderFooter) paginateIterator.pageRowIndexList.get(ri - 1)).getFooterRepeatList();
                                int count = 0;
                                int row = -1;
                                for (int i = 0; i < rowList.size(); i++) {
                                    if (i == 0) {
                                        row = rowList.get(i);
                                        count++;
                                    } else {
                                        if (rowList.get(i) == row + count) {
                                            count++;
                                        } else {
                                            row_line_list.add(new FT(row, row + count));
                                            row = rowList.get(i);
                                            count = 1; // 重新开始
                                        }
                                    }
                                }
                                if (row != -1 && count > 0) {
                                    row_line_list.add(new FT(row, row + count));
                                }
                            }

                            // idx here counts column by column, which matches the default case of
                            // the numbering arrays.
                            dealWithReportPage(row_line_list, column_line_list, idx);
                            idx++;
                        }
                    }
                    break;
            }

            } finally {
                // Set after the last page is queued, or when building a page fails. hasNext() reads
                // finish before the queue, so it reports the end only when the queue is still empty
                // after finish was seen set.
                paginateIterator.finish = true;
            }
            // This is logged only when all pages were built. If building a page throws, finish is
            // still set and the exception ends the thread before this line.
            FRContext.getLogger().log(Level.INFO, "finish generating pages");
        }

        /**
         * Add page to the pageCollection.
         *
         * @param row_fl_list    row ranges of the page
         * @param column_fl_list column ranges of the page
         * @param idx            index of the page
         */
        private void dealWithReportPage(List row_fl_list, List column_fl_list, int idx) {
            // The FT lists become arrays in the order they were assembled, so repeated headers
            // come first and repeated footers last.
            ReportPage page = new ReportPage(paginateIterator.showReport,
                    (FT[]) row_fl_list.toArray(new FT[row_fl_list.size()]),
                    (FT[]) column_fl_list.toArray(new FT[column_fl_list.size()]));
            int firstPageNumber = paginateIterator.showReport.getReportSettings().getFirstPageNumber();
            // Without custom numbering, the numbers are consecutive. For example, with first page
            // number 1, page idx 4 is numbered 5.
            int pageNumber = idx + firstPageNumber;
            if (paginateIterator.pageNumberArray != null
                    && paginateIterator.pageNumberArray.length > idx) {
                pageNumber = paginateIterator.pageNumberArray[idx];
            }
            // The default total is the full page count. With restarts, the total is the current
            // value of the page's shared holder, which holds its run's last number.
            int totalPageNumber = paginateIterator.pageCount;
            if (paginateIterator.totalPageNumberArray != null
                    && paginateIterator.totalPageNumberArray.length > idx) {
                totalPageNumber = paginateIterator.totalPageNumberArray[idx].getIntValue();
            }
            page.setCurrentPageNumber(pageNumber);
            page.setTotalPages(totalPageNumber);
            // add to page cache
            synchronized (paginateIterator.workSheetPageLists) {
                // Appended under the queue's lock, which hasNext() and next() also take, so the
                // consumer never sees the list mid-change.
                paginateIterator.workSheetPageLists.add(page);
            }
        }
    }
}
