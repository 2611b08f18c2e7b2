/*
 * Writes report pages to an RTF document through iText's RtfWriter2. Each non-null page whose
 * report is available becomes one borderless Table, with the page size, margins, column widths and
 * font sizes scaled by 0.75. exportReport(Iterator) drives the work: createCellFromCellElement
 * turns each cell element into an RtfCell, drawing painters and uploaded images as PNG pictures
 * and showing other values as formatted text, and applyStyleToRtfCell maps background, borders and
 * alignment. Bottom and right borders are also pushed onto the neighbouring cell. Zero-width
 * columns and zero-height rows are then deleted before the table is added. The output stream is
 * closed at the end.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.UploadedImage;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 *
 * 导出RTF
 *
 */
public class WordExporter extends AbstractExporter{

	/**
	 * 构造函数
	 */
	public WordExporter () {
	}

	public WordExporter(OutputStream stream) throws IOException {
		super(stream);
	}

	/**
	 * 构造函数
	 */
	public WordExporter (File file) throws IOException {
		// The FileOutputStream is opened here, so the file is created or truncated as soon as the
		// exporter is built.
		this(new FileOutputStream(file));
	}

	public WordExporter(String filename) throws IOException {
		this(new File(filename));
	}

	/**
	 * 写报表
	 * @param report 写出的报表
	 */
	public void exportReport(Report report) throws Exception {
        // Delegates to the iterator overload, using the pages the report generates.
        exportReport(report.generateReportPageIterator());
	}

	/**
	 * The iterator must yield ReportPage objects or the cast fails; null elements add no table but
	 * still get a page break if more pages follow. Both the document and the exporter's output
	 * stream are closed after one call.
	 */
	public void exportReport(Iterator reportPageIterator) throws Exception {
		Document document = new Document();
		// Binding the RTF writer to the document must happen before open(), so that everything
		// added afterwards is written as RTF to the output stream.
		RtfWriter2.getInstance(document, getOutputStream());
		document.open();

        // Every report dimension is multiplied by this before it reaches the RTF document, e.g. a
        // paper width of 800 becomes 600.
        final float ADJUST_SCALE = 0.75F;
        //输出每一页
        while(reportPageIterator.hasNext()) {
            ReportPage reportPage = (ReportPage) reportPageIterator.next();
            if(reportPage != null){
                //设定页面尺寸和边界
                float wordWidth =  reportPage.getPaperWidth() * ADJUST_SCALE;
                float wordHeight =  reportPage.getPaperHeight() * ADJUST_SCALE;
                Rectangle wordRect = new Rectangle(wordWidth , wordHeight);
                document.setPageSize(wordRect);
                document.setMargins(reportPage.getMarginLeft()* ADJUST_SCALE,
                                    reportPage.getMarginRight()* ADJUST_SCALE,
                                    reportPage.getMarginTop()* ADJUST_SCALE,
                                    reportPage.getMarginBottom()* ADJUST_SCALE);
                Report _report = reportPage.toReport();
                if(_report != null) {
                    int columns = reportPage.getColumnWidthArray().length;
                    int rows = reportPage.getRowHeightArray().length;
                    // The table grid takes its size from the page's column and row width arrays,
                    // so cell positions from the report index straight into it.
                    Table _table = new Table(columns, rows);
                    _table.setBorder(0);
                    Background bg = reportPage.getBackground();
                    Color defaultBorkderColor = Color.white;
                    // Only a solid colour background is carried over; for any other background,
                    // white is used as the colour of filler cells and their borders.
                    if(bg != null && bg instanceof ColorBackground) {
                        defaultBorkderColor = ((ColorBackground)bg).getColor();
                        _table.setBackgroundColor(defaultBorkderColor);

                    }
                    _table.setAlignment(4);
                     Style defaultStyle =  Style.DEFAULT_STYLE;
                     // Together with auto-fill, every grid slot without a real cell gets a copy of
                     // this default cell, whose borders match the background so the empty slots
                     // look borderless.
                     _table.setDefaultCell(createDefaultCell(defaultBorkderColor, defaultStyle));
                    _table.setAutoFillEmptyCells(true);
                    _table.setPadding(0);
                    _table.setSpacing(0);

                    int[] colWidArr = reportPage.getColumnWidthArray();
                    float[] colWidArr_f = new float[columns];
                    float colWid = 0.0F;
                    for(int i = 0; i < columns; i++) {
                        colWidArr_f[i] = colWidArr[i] * ADJUST_SCALE;
                        colWid += colWidArr_f[i] ;
                    }
                    float rectWidth =  document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();

                    // The width is a percentage of the printable width, e.g. scaled columns
                    // summing to 600 on a 600-wide page with margins of 50 and 50 give 600 / 500 *
                    // 100 = 120 percent.
                    _table.setWidth(colWid / rectWidth * 100);

                    // The scaled column widths act as relative weights for the columns.
                    _table.setWidths(colWidArr_f);

                    Iterator cellItr = _report.cellIterator();
                    // These lists give the summed pixel size of a span of columns or rows, which
                    // the image rendering in createCellFromCellElement needs.
                    DynamicValueList columnList = ReportHelper.getColumnWidthList(_report);
                    DynamicValueList rowList = ReportHelper.getRowHeightList(_report);
                    while(cellItr.hasNext()) {
                        CellElement ce = (CellElement)cellItr.next();
                        int row = ce.getRow(),
                            col = ce.getColumn();
                        // The result is null when the element has no value, so such positions keep
                        // the default filler cell.
                        Cell _cell = createCellFromCellElement(ce, columnList, rowList);
                        //宽或高为0的行列不加入单元格，否则导出后的Word打不开文件
                        if(_cell != null && reportPage.toReport().getColumnWidth(col) != 0 && reportPage.toReport().getRowHeight(row) != 0) {
                             // The cell is placed at its report row and column, and its row and
                             // column spans make it cover the merged area.
                             _table.addCell(_cell, row, col);
                        }
                        //读取style的边框框线，作为下边和右边的单元格框线。，因为在Rtf中，两个cell间有公用的框线，反应在UI上，就是你
                        //对第一个框线设置了样式，另一个框在显示时，并不会显示出来o.
                        Style currentStyle = ce.getStyle();
                        if(currentStyle != null) {
                            if(currentStyle.getBorderBottom() != 0 ){
                                if(row + 1 < rows){
                                    // Only a position that already holds an RtfCell is touched.
                                    // For a cell at row 2, column 3 with a bottom border, the cell
                                    // at row 3, column 3 gets a new border group built from the
                                    // default style with that border as its top.
                                    Object tObj = _table.getElement(row + 1, col);
                                    if(tObj instanceof RtfCell){
                                        RtfCell bRtfCell = (RtfCell)tObj;
                                        Style tStyle = Style.DEFAULT_STYLE;
                                        tStyle = tStyle.deriveBorderTop(currentStyle.getBorderBottom(), currentStyle.getBorderBottomColor());
                                        applyStyleToRtfCell(bRtfCell, tStyle);
                                    }
                                }
                            }
                            if(currentStyle.getBorderRight() != 0 && col + 1 < columns){
                                // Mirrors the bottom case: a cell at column 3 with a right border
                                // gives the cell at column 4 a matching left border, replacing
                                // that cell's whole border group.
                                Object tObj = _table.getElement(row, col + 1);
                                if(tObj instanceof RtfCell){
                                    RtfCell bRtfCell = (RtfCell)tObj;
                                    Style tStyle = Style.DEFAULT_STYLE;
                                    tStyle = tStyle.deriveBorderLeft(currentStyle.getBorderRight(), currentStyle.getBorderRightColor());
                                    applyStyleToRtfCell(bRtfCell, tStyle);
                                }
                            }
                        }
                    }
                    // 从后往前删除，避免删除后下标错位
                    for( int i = reportPage.toReport().getColumnCount() - 1; i >= 0; i -- ) {
                        if( reportPage.toReport().getColumnWidth(i) == 0 ) {
                            _table.deleteColumn(i);
                        }
                    }
                    for( int i = reportPage.toReport().getRowCount() - 1; i >= 0; i -- ) {
                        if( reportPage.toReport().getRowHeight(i) == 0 ) {
                            _table.deleteRow(i);
                        }
                    }

                    document.add(_table);
                }
            }
            // The page break is added only between pages, so no blank page follows the last one.
            if(reportPageIterator.hasNext()) {
                document.newPage();
            }
        }
        if(document != null) {
            document.close();
        }
        // The caller's stream is closed here as well, so the exporter cannot write again.
        getOutputStream().close();
	}

    /**
     * The empty paragraph carries the style's font, so filler cells take that font's size. All
     * four borders use style 1, width 1 and the background colour.
     */
    private Cell createDefaultCell(Color defaultBackGround, Style theStyle) throws Exception {
        RtfCell cell = new RtfCell(new Paragraph("", frFont2RTFFont(theStyle.getFRFont())));
        cell.setBackgroundColor(defaultBackGround);
        RtfBorderGroup borderGroup = new RtfBorderGroup();
        // for safe, set the default border same color to the back ground.
        borderGroup.addBorder(com.lowagie.text.Rectangle.TOP, 1, 1F, defaultBackGround);
        borderGroup.addBorder(com.lowagie.text.Rectangle.RIGHT, 1, 1F, defaultBackGround);
        borderGroup.addBorder(com.lowagie.text.Rectangle.BOTTOM, 1, 1F,  defaultBackGround);
        borderGroup.addBorder(com.lowagie.text.Rectangle.LEFT, 1, 1F, defaultBackGround);
        cell.setBorders(borderGroup);
        return cell;
    }

    /**
     * Returns null when the element's value is null; otherwise the cell gets the element's spans
     * and style. Painters and uploaded images are first drawn into an ARGB image the size of the
     * spanned area, with the width cut to 96.5 percent. For example, spanned columns totalling 100
     * and rows totalling 40 give a 96 by 40 image. Math.max keeps both sizes at least 1, because
     * BufferedImage rejects a zero dimension.
     */
    private Cell createCellFromCellElement (CellElement theCell, DynamicValueList columnList, DynamicValueList rowList) throws Exception{
        Style theStyle = theCell.getStyle();
        Object o = theCell.getValue();
        RtfCell cell = null;
        if(o != null) {
            if(o instanceof Painter) {
                // The range runs from the cell's first column to its first column plus the column
                // span, so merged cells are measured across their whole area.
                double cellWidth = columnList.getRangeValue(theCell.getColumn(), theCell.getColumn() + theCell.getColumnSpan());
                double cellHeight = rowList.getRangeValue(theCell.getRow(), theCell.getRow() + theCell.getRowSpan());
                cellWidth = cellWidth * 9.65 / 10.0;
                BufferedImage bufImage = new BufferedImage(Math.max(1, (int)cellWidth), Math.max(1, (int)cellHeight), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = bufImage.createGraphics();
                ((Painter)o).paint(g2d, cellWidth, cellHeight, theStyle);
                g2d.dispose();
                o = bufImage;
            } else if(o instanceof UploadedImage) {
                double cellWidth = columnList.getRangeValue(theCell.getColumn(), theCell.getColumn() + theCell.getColumnSpan());
                double cellHeight = rowList.getRangeValue(theCell.getRow(), theCell.getRow() + theCell.getRowSpan());
                cellWidth = cellWidth * 9.65 / 10.0;
                BufferedImage bufImage = new BufferedImage(Math.max(1, (int)cellWidth), Math.max(1, (int)cellHeight), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = bufImage.createGraphics();
                GraphHelper.paintImage(g2d, (int)cellWidth, (int)cellHeight, ((UploadedImage)o).getImage(), theStyle, theStyle.getImageLayout(), -1, -1);
                g2d.dispose();
                o = bufImage;
            }

            // This branch covers converted painters and uploaded images, as well as values that
            // were already an AWT Image. The picture is stored as PNG bytes and shown at 0.75 of
            // its pixel size, e.g. a 96 by 40 image is shown as 72 by 30.
            if(o instanceof Image) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                Image theImage = (Image)o;
                BaseUtils.writeImage(theImage, "png", bout);
                com.lowagie.text.Image rtfImage = com.lowagie.text.Image.getInstance(bout.toByteArray());
                float width = theImage.getWidth(null);
                float height = theImage.getHeight(null);
                rtfImage.scaleAbsolute(width * 0.75F, height * 0.75F);
                cell = new RtfCell(rtfImage);
            } else {
            	//如果字符串中有回车，则需要清除掉
            	String ps = PaintUtils.valueToText(o, theStyle.getFormat());
            	ps = ps.replaceAll("\\r", "");
                Paragraph pa = new Paragraph(ps, frFont2RTFFont(theStyle.getFRFont()));
                // Spacing before and after is halved and the leading is twice the style's line
                // spacing, e.g. a line spacing of 4 gives a leading of 8.
                pa.setSpacingBefore(theStyle.getSpacingBefore() * 0.5F );
                pa.setSpacingAfter(theStyle.getSpacingAfter() * 0.5F );
                pa.setLeading(theStyle.getLineSpacing() * 2.0F );
                cell = new RtfCell(pa);
            }
        };
        if(cell != null) {
            cell.setColspan(theCell.getColumnSpan());
            cell.setRowspan(theCell.getRowSpan());
            applyStyleToRtfCell(cell, theStyle);
        }
        return cell;
    }

    /**
     * Builds a fresh border group, so any earlier borders on the cell are replaced. A side whose
     * border is 0 gets style 1, width 0.5, in the cell's solid background colour, or in white when
     * the background is not a ColorBackground. Other sides use the mapped style and width in the
     * border's own colour. Alignment codes outside the mapped values leave the cell's alignment
     * unchanged.
     */
    private void applyStyleToRtfCell(RtfCell cell, Style theStyle){
        Background bg = theStyle.getBackground();
        Color defaultBorkderColor = Color.white;
        if(bg instanceof ColorBackground){
            cell.setBackgroundColor(((ColorBackground)bg).getColor());
            defaultBorkderColor = ((ColorBackground)bg).getColor();
        }

        RtfBorderGroup borderGroup = new RtfBorderGroup();
        //Borders top
        if(theStyle.getBorderTop() != 0 ){
            borderGroup.addBorder(com.lowagie.text.Rectangle.TOP, frBorder2RTFBorder(theStyle.getBorderTop()), frBorderWidth2RTFBorderWidth(theStyle.getBorderTop()), theStyle.getBorderTopColor());
        } else {
            // for safe, set the default border same color to the back ground.
            borderGroup.addBorder(com.lowagie.text.Rectangle.TOP, 1, 0.5F, defaultBorkderColor);
        }

        //Borders Left
        if(theStyle.getBorderLeft() != 0 ){
            borderGroup.addBorder(com.lowagie.text.Rectangle.LEFT, frBorder2RTFBorder(theStyle.getBorderLeft()), frBorderWidth2RTFBorderWidth(theStyle.getBorderLeft()), theStyle.getBorderLeftColor());
        } else {
            // for safe, set the default border same color to the back ground.
            borderGroup.addBorder(com.lowagie.text.Rectangle.LEFT, 1, 0.5F, defaultBorkderColor);
        }

        //Borders bottom
        if(theStyle.getBorderBottom() != 0 ){
            borderGroup.addBorder(com.lowagie.text.Rectangle.BOTTOM, frBorder2RTFBorder(theStyle.getBorderBottom()), frBorderWidth2RTFBorderWidth(theStyle.getBorderBottom()), theStyle.getBorderBottomColor());
        } else {
            // for safe, set the default border same color to the back ground.
            borderGroup.addBorder(com.lowagie.text.Rectangle.BOTTOM, 1, 0.5F,  defaultBorkderColor);
        }

        //Borders right
        if(theStyle.getBorderRight() != 0 ){
            borderGroup.addBorder(com.lowagie.text.Rectangle.RIGHT, frBorder2RTFBorder(theStyle.getBorderRight()), frBorderWidth2RTFBorderWidth(theStyle.getBorderRight()),  theStyle.getBorderRightColor());
        } else {
            // for safe, set the default border same color to the back ground.
            borderGroup.addBorder(com.lowagie.text.Rectangle.RIGHT, 1, 0.5F,  defaultBorkderColor);
        }


        cell.setBorders(borderGroup);
        // Horizontal codes map as 2 to left, 0 to centre and 4 to right.
        int hAlignment = theStyle.getHorizontalAlignment();
        if(hAlignment == 2){
            cell.setHorizontalAlignment(com.lowagie.text.Cell.ALIGN_LEFT);
        } else if(hAlignment == 0){
            cell.setHorizontalAlignment(com.lowagie.text.Cell.ALIGN_CENTER);
        } else if(hAlignment == 4){
            cell.setHorizontalAlignment(com.lowagie.text.Cell.ALIGN_RIGHT);
        }

        // Vertical codes map as 1 to top, 0 to middle and 3 to bottom.
        int vAligment = theStyle.getVerticalAlignment();
        if(vAligment == 1){
            cell.setVerticalAlignment(com.lowagie.text.Table.ALIGN_TOP);
        } else if(vAligment == 0){
            cell.setVerticalAlignment(com.lowagie.text.Table.ALIGN_MIDDLE);
        } else if(vAligment == 3){
            cell.setVerticalAlignment(com.lowagie.text.Table.ALIGN_BOTTOM);
        }
    }


    /**
     * Maps a report line style code to an RTF border style code. Several codes share a result: 1
     * and 5 give 1, 4 and 7 give 4, 3 and 14 give 5, 6 and 15 give 7. Any code not listed falls
     * back to 1.
     */
    private int frBorder2RTFBorder(int frBorder) {
        switch(frBorder) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
            case 14:
                return 5;
            case 4:
                return 4;
            case 5:
                return 1;
            case 6:
                return 7;
            case 7:
                return 4;
            case 9:
                return 8;
            case 11:
                return 9;
            case 15:
                return 7;
            default:
                 return 1;
        }
    }

    private float frBorderWidth2RTFBorderWidth(int frBorder) {
        // The border width comes from the same line style code through GraphHelper.
        return (float)GraphHelper.getLineStyleSize(frBorder);
    }

    /**
     * The iText style flags are distinct bits, so adding them combines them, e.g. bold with
     * strikethrough gives BOLD + STRIKETHRU. A font style code not listed falls to NORMAL. Any
     * non-zero underline type gives a single underline, and the size is scaled by 0.75, so size 12
     * becomes 9.
     */
    private com.lowagie.text.Font frFont2RTFFont ( FRFont frfont) {
        int style = 0;
        switch(frfont.getStyle()) {
            case 1:
                style = com.lowagie.text.Font.BOLD;
                break;
            case 2:
                style = com.lowagie.text.Font.ITALIC;
                 break;
            case 3:
                style = com.lowagie.text.Font.BOLDITALIC;
                break;
            default:
            case 0:
                style = com.lowagie.text.Font.NORMAL;
                break;
        }

        // 阴影
        if(frfont.isShadow()) {
            style += 32;
        }
        if(frfont.isStrikethrough()) {
            style += com.lowagie.text.Font.STRIKETHRU;
        }
        if(frfont.getUnderline() != 0) {
            style += com.lowagie.text.Font.UNDERLINE;
        }

        com.lowagie.text.Font rtfont = new RtfFont( frfont.getFamily(), frfont.getSize() * 0.75F, style, frfont.getForeground());
        return rtfont;
    }



}
