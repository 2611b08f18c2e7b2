/*
 * Static helpers for report I/O: writing cell values as CSV text, building CSS font and border
 * strings, mapping border styles to pixel widths, and reading and writing report templates as XML.
 * The XML pair shares a per-thread SynchronizedStyleList. exportReport writes the report body and
 * then the thread's style list. generateReport fills that list from StyleList elements before the
 * report reads its own XML. Both remove the thread's list when they finish.
 */
package com.fr.report.io.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>IOHelper</code> helps I/O works.
 */
public class IOHelper {

    /**
     * 建立一个新的 <code>IOHelper</code> 辅助I/O操作.
     *
     */
    private IOHelper() {
    }

    /**
     * 导出csv格式文件.
     *
     * @param report 报表
     * @param output 结果输出流
     * @param separateChar 分隔符
     * @param charset 字符集编码
     */
    public static void innerExportReport(Report report, OutputStream output, char separateChar, String charset) {
        // If the charset name is not supported, the stack trace is printed and the writer falls
        // back to the platform default encoding.
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(output, charset));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
            writer = new PrintWriter(output);
        }
        // Holds the line being built for currentBufRow. currentBufCol is the column of the last
        // cell appended to it, and each gap to the next cell becomes that many separators.
        StringBuffer csvRowBuf = null;
        int currentBufRow = 0;
        int currentBufCol = 0;
        Iterator ceIt = report.cellIterator();
        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement)ceIt.next();
            Object value = cellElement.getValue();
            if (value == null) {
                value = "";
            }
            Style style = cellElement.getStyle();
            Format format = style.getFormat();
            String text = quoteCSVText(PaintUtils.valueToText(value, format), separateChar);
            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            // Example with a comma separator: "a" at (0,0), then "b" at (0,2), then "c" at (2,1).
            // The first two cells build "a,,b". Then "c" flushes that line, prints two line breaks
            // so that row 1 becomes an empty line, and starts a new buffer holding ",c".
            if (row > currentBufRow) {
                if (csvRowBuf != null) {
                    writer.print(csvRowBuf.toString());
                }
                // 每跨过一行输出一个换行
                for (int r = currentBufRow; r < row; r++) {
                    writer.println();
                }
                csvRowBuf = new StringBuffer();
                currentBufRow = row;
                currentBufCol = 0;
                // currentBufCol was just reset to 0, so this writes one separator for each leading
                // empty column.
                for (int c = currentBufCol; c < column; c++) {
                    csvRowBuf.append(separateChar);
                }
                csvRowBuf.append(text);
                currentBufCol = column;
            }else{
                // Reached for cells on row 0, before any buffer exists, and for any cell whose row
                // is not greater than the buffered row. Such a cell is appended to the current
                // line, so rows come out in the order the iterator yields them.
                if (csvRowBuf == null) {
                    csvRowBuf = new StringBuffer();
                }
                for (int c = currentBufCol; c < column; c++) {
                    csvRowBuf.append(separateChar);
                }
                csvRowBuf.append(text);
                currentBufCol = column;
            }
        }
        // The last row is never flushed inside the loop, so it is written here, with no trailing
        // line break.
        if (csvRowBuf != null) {
            writer.print(csvRowBuf.toString());
        }
        writer.flush();
        // Closing the PrintWriter also closes the caller's output stream.
        writer.close();
    }

    /**
     * Null text, or text with no separator, quote, CR or LF, is returned unchanged. Otherwise the
     * whole text is wrapped in quotes and each inner quote is doubled, so He said "hi" becomes "He
     * said ""hi""".
     */
    public static String quoteCSVText(String text, char separateChar) {
        if (text == null || (text.indexOf(separateChar) < 0 && text.indexOf('"') < 0
                && text.indexOf('\n') < 0 && text.indexOf('\r') < 0)) {
            return text;
        }
        StringBuffer quoted = new StringBuffer("\"");
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                quoted.append('"');
            }
            quoted.append(ch);
        }
        return quoted.append('"').toString();
    }

    /**
     * 创建css格式的Font.
     *
     * @param font 字体属性
     *
     * @return 	css格式字体字符串
     */
    public static String createCSSFont(Font font) {
        // A null font yields an empty string, so callers can concatenate the result without a
        // check.
        if (font == null) {
            return "";
        }
        StringBuffer fontBuf = new StringBuffer();
        fontBuf.append("font-family:").append(font.getName()).append(";"); //冒号后面不需要空格这样节省空间.
        // The size is written without a unit. For example, a bold Arial font of size 12 gives
        // font-family:Arial;font-size:12;font-weight:bold;
        fontBuf.append("font-size:").append(font.getSize()).append(";");
        if (font.isBold()) {
            fontBuf.append("font-weight:bold;");
        }
        if (font.isItalic()) {
            fontBuf.append("font-style:italic;");
        }
        // Only FRFont adds color and text-decoration, and text-decoration is always written for
        // it. A font that is both struck through and underlined gives "text-decoration:
        // line-through  underline;", while a font with neither gives "text-decoration: none;".
        if (font instanceof FRFont) {
            FRFont frFont = (FRFont)font;
            fontBuf.append("color:").append(Utils.javaColorToCSSColor(frFont.getForeground())).append(";");
            fontBuf.append("text-decoration:");
            if (frFont.isStrikethrough() || frFont.getUnderline() != 0) {
                if (frFont.isStrikethrough()) {
                    fontBuf.append(" line-through ");
                }
                if (frFont.getUnderline() != 0) {
                    fontBuf.append(" underline");
                }
            }else{
                fontBuf.append(" none");
            }
            fontBuf.append(";");
            // Both subscript and superscript map to small-caps.
            if (frFont.isSubscript() || frFont.isSuperscript()) {
                fontBuf.append("font-variant:small-caps;");
            }
        }
        return fontBuf.toString();
    }

    /**
     * 创建css格式的Border
     *
     * @param borderType 边框类型
     * @param borderStyle 边框样式
     * @param color 边框颜色
     *
     * @return css格式边框字符串
     */
    public static String createCSSBorder(int borderType, int borderStyle, Color color) {
        // Converts the AWT color to a CSS color string and delegates to the string overload.
        return createCSSBorder(borderType, borderStyle, Utils.javaColorToCSSColor(color));
    }

    public static String createCSSBorder(int borderType, int borderStyle, String color) {
        StringBuffer borderBuf = new StringBuffer();
        String borderStartStr = "border";
        // Border type 1 is top, 2 is left, 3 is bottom and 4 is right. Any other value keeps the
        // plain "border" prefix, which covers all four sides.
        if (borderType == 1) {
            borderStartStr = borderStartStr + "-top";
        } else if (borderType == 4) {
            borderStartStr = borderStartStr + "-right";
        } else if (borderType == 3) {
            borderStartStr = borderStartStr + "-bottom";
        } else if (borderType == 2) {
            borderStartStr = borderStartStr + "-left";
        }
        borderBuf.append(borderStartStr).append("-color:").append(color).append(";");
        // Each known style code becomes a CSS style plus a width. For example, type 3, style 6 and
        // color red give
        // border-bottom-color:red;border-bottom-style:double;border-bottom-width:2px;. An unknown
        // style code emits only the color declaration.
        if (borderStyle == 0) {
            borderBuf.append(borderStartStr).append("-style:solid;");
            borderBuf.append(borderStartStr).append("-width:0px;");
        } else if (borderStyle == 1) {
            borderBuf.append(borderStartStr).append("-style:solid;");
            borderBuf.append(borderStartStr).append("-width:1px;");
        } else if (borderStyle == 2) {
            borderBuf.append(borderStartStr).append("-style:solid;");
            borderBuf.append(borderStartStr).append("-width:2px;");
        } else if (borderStyle == 6) {
            borderBuf.append(borderStartStr).append("-style:double;");
            borderBuf.append(borderStartStr).append("-width:2px;");
        } else if (borderStyle == 7) {
            borderBuf.append(borderStartStr).append("-style:dotted;");
            borderBuf.append(borderStartStr).append("-width:1px;");
        } else if (borderStyle == 3 || borderStyle == 4 || borderStyle == 14) {
            borderBuf.append(borderStartStr).append("-style:dashed;");
            borderBuf.append(borderStartStr).append("-width:1px;");
        } else if (borderStyle == 5) {
            borderBuf.append(borderStartStr).append("-style:solid;");
            borderBuf.append(borderStartStr).append("-width:3px;");
        } else if (borderStyle == 8 || borderStyle == 10
                || borderStyle == 12 || borderStyle == 13) {
            borderBuf.append(borderStartStr).append("-style:dashed;");
            borderBuf.append(borderStartStr).append("-width:2px;");
        } else if (borderStyle == 9 || borderStyle == 11) {
            borderBuf.append(borderStartStr).append("-style:dotted;");
            borderBuf.append(borderStartStr).append("-width:2px;");
        }
        return borderBuf.toString();
    }

    /**
     * 根据边框线获取边框的宽度.
     *
     * @param borderStyle 边框类型
     *
     * @return 边框宽度
     */
    public static int getBorderWidth(int borderStyle) {
        // Matches the widths that createCSSBorder writes. Codes 0, 1, 3, 4, 5, 7 and 14 are
        // listed, and all others, including 2, 6, 8 to 13 and unknown codes, fall to the default
        // of 2.
        switch (borderStyle) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 1;
            case 4:
                return 1;
            case 5:
                return 3;
            case 7:
                return 1;
            case 14:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * 输出报表。
     * @param report 报表
     * @param outputStream 输出流
     *
     * @exception 	Exception
     */
    public static void exportReport(Report report, OutputStream outputStream) throws Exception{
        if (report == null) {
            throw new Exception("Report cannot be null.");
        }
        PrintWriter writer = null;
        try {
            // Encodes as UTF-8 to match the declaration written below. The fallback to the
            // platform default encoding is only logged.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
            writer = new PrintWriter(outputStream);
        }
        // The thread's style list is fetched before writeXML, and its count is read only after
        // writeXML, so styles added to it during the body write are included in StyleList.
        SynchronizedStyleList synchronizedStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        if (report instanceof WorkBook) {
            writer.println("<WorkBook>"); //$NON-NLS-1$
        } else {
            // Records the concrete report class so that generateReport can instantiate the same
            // class from the class attribute.
            writer.println("<Report class=\"" + report.getClass().getName() + "\">"); //$NON-NLS-1$
        }

        // The version is a fixed literal that generateReport reads back into the thread's
        // SynchronizedVersion.
        writer.println("<Version>6.2</Version>");
        report.writeXML(writer);

        writer.println("<StyleList>");
        int cellStyleCount = synchronizedStyleList.getStyleCount();

        for (int i = 0; i < cellStyleCount; i++) {
            Style tmpStyle = synchronizedStyleList.getStyle(i);
            // Null slots in the list are skipped rather than written as empty styles.
            if (tmpStyle != null) {
                ReportXMLUtils.writeStyle(writer, tmpStyle);
            }
        }
        writer.println("</StyleList>");
        if (report instanceof WorkBook) {
            writer.println("</WorkBook>"); //$NON-NLS-1$
        } else {
            writer.println("</Report>"); //$NON-NLS-1$
        }

        writer.flush();
        writer.close();
        // Runs after the writer is closed and clears this thread's style list so that it is not
        // reused by the next export.
        SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
    }

    /**
     * 根据参数集与模板生成报表.报表参数解析好之后直接就可以生成报表了
     *
     * @param parameterNameValues 报表参数集
     * @param inputStream 输入流
     *
     * @return 报表
     *
     * @exception 	Exception Exception
     */
    public static Report generateReport(Map parameterNameValues, InputStream inputStream) throws Exception {
        // Uses UTF8 parsing, matching the encoding that exportReport writes.
        return generateReport(parameterNameValues, inputStream, "UTF8");
    }

    /**
     * 根据参数集与模板生成报表.报表参数解析好之后直接就可以生成报表了
     *
     * @param parameterNameValues 报表参数集
     * @param inputStream 输入流
     * @param xmlEncode 输入流解析的编码
     *
     * @return 报表
     *
     * @exception 	Exception Exception
     */
    public static Report generateReport(Map parameterNameValues, InputStream inputStream, String xmlEncode) throws Exception {
        // Each failed check throws a localized message: a null stream, an unparsable document, or
        // a missing root element or root node name.
        if (inputStream == null) {
            throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
        }
        Document doc = BaseCoreUtils.parseXML(inputStream, xmlEncode);
        if (doc == null) {
            throw new Exception(Inter.getLocText("Cannot_Parse_Template_File") + ".");
        }
        Element docElem = doc.getDocumentElement();
        if (docElem == null) {
            throw new Exception(Inter.getLocText("Error_Template_File") + "."); //$NON-NLS-1$
        }
        String nodeName = docElem.getNodeName();
        if (nodeName == null) {
            throw new Exception(Inter.getLocText("Error_Template_File") + "."); //$NON-NLS-1$
        }
        // 先确定报表类型
        Report report = null;
        // Reused as scratch storage for the class attribute and later for the Version text.
        String tmpVal;
        // top是report的情况:自己创建对应的报表类
        if (nodeName.equals("Report")) {
            //得到类名
            if ((tmpVal = BaseUtils.getAttrValue(docElem, "class")) != null) {
                // A Report root element is instantiated from its class attribute.
                report = ReportXMLUtils.readReportFromClassName(tmpVal);
            }
        // top是workbook的情况
        } else if (nodeName.equals("WorkBook")) {
            // top是workbook创建workbook
            report = new WorkBook();
        // top不是报表的情况:按节点名加载报表类
        } else {
            try {
                // Any other root element name is treated as a class name. If loading or
                // instantiating that class fails, the error is logged and a WorkSheet is used
                // instead.
                Class reportClass = FRCoreContext.classForName(nodeName);
                report = (Report)reportClass.newInstance();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                report = new WorkSheet();
            }
        }
        // 读风格列表
        SynchronizedStyleList synchronizedStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
        // 拼凑报表类
        NodeList nodeList = docElem.getChildNodes();
        // This first pass runs before report.readXML, so the version and the style list are
        // already set on this thread when the report reads its content, even though exportReport
        // writes StyleList after the report body.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getNodeName();
                if (tmpName.equals("Version")) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        SynchronizedVersion synchronizedVersion = SynchronizedVersion.getSynchronizedVersion(Thread.currentThread());
                        // A Version value that is not numeric makes parseDouble throw a
                        // NumberFormatException, which ends generation.
                        synchronizedVersion.setVersion(Double.parseDouble(tmpVal));
                    }
                } else if ("StyleList".equals(tmpName)||"CellStyleList".equals(tmpName)) {
                    // 得到其中所有子Style
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    // Both the StyleList and CellStyleList element names, and both Style and
                    // CellStyle child names, are accepted. Styles are appended in document order,
                    // so their position in the list follows the file.
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element)node2;
                            String tmpNodeName2 = tmpElem2.getNodeName();
                            if ("Style".equals(tmpNodeName2)||"CellStyle".equals(tmpNodeName2)) {
                                synchronizedStyleList.addStyle(ReportXMLUtils.readFullStyle(tmpElem2));
                            }
                        }
                    }
                }

            }
        }

        // Reads the whole root element, including the Version and StyleList children already
        // handled above.
        report.readXML(docElem);

        // The thread's style list is dropped right after reading, before the parameters are
        // applied.
        SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
        // Parameters are applied to the fully read report, which is the object that is returned.
        ReportHelper.applyParameterNameValuesToReport(report, parameterNameValues);
        return report;
    }

}
