package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CheckBoxCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.DateTimeCellEditorDef;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Tools used for Report
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * Whether one rectangle include the other rectangle
     *
     * @param tX up rectangle x coordinate
     * @param tY up rectangle y coordinate
     * @param tW up rectangle width
     * @param tH up rectangle height
     * @param pX down rectangle X coordinate
     * @param pY down rectangle Y coordinate
     * @return true means up rectangle include down rectangle
     */
    public static boolean contains(int tX, int tY, int tW, int tH, int pX, int pY) {
        // (tW | tH) is negative exactly when either value is negative.
        if ((tW | tH) < 0) {
            return false;
        }
        if (pX < tX || pY < tY) {
            return false;
        }
        // The left and top edges are inclusive; the right and bottom edges are exclusive. With tX
        // = 0 and tW = 10, pX = 9 is inside and pX = 10 is not. An end that wrapped below its
        // start after overflow still counts as reaching past p.
        tW += tX;
        tH += tY;
        return (tW < tX || tW > pX) && (tH < tY || tH > pY);
    }

    /**
     * Whether one rectangle include the other rectangle
     *
     * @param tX   up rectangle x coordinate
     * @param tY   up rectangle y coordinate
     * @param tW   up rectangle width
     * @param tH   up rectangle height
     * @param pX   down rectangle X coordinate
     * @param pY   down rectangle Y coordinate
     * @param pW   down rectangle width
     * @param pH   down rectangle height
     * @return true则包含.
     */
    public static boolean contains(int tX, int tY, int tW, int tH, int pX, int pY, int pW, int pH) {
        if ((tW | tH | pW | pH) < 0) {
            // At least one of the dimensions is negative...
            return false;
        }
        // Note: if any dimension is zero, tests below must return false...
        if (pX < tX || pY < tY) {
            return false;
        }
        // After these additions, tW, pW, tH and pH hold right and bottom edges, not sizes.
        tW += tX;
        pW += pX;
        if (pW <= pX) {
            // p is of zero width.
            if (tW >= tX || pW > tW) {
                return false;
            }
        } else {
            // Example: t = (0, 0, 10, 10) contains p = (2, 2, 8, 8), because p's right edge 10
            // does not pass t's right edge 10.
            if (tW >= tX && pW > tW) {
                return false;
            }
        }
        tH += tY;
        pH += pY;
        if (pH <= pY) {
            if (tH >= tY || pH > tH) {
                return false;
            }
        } else {
            if (tH >= tY && pH > tH) {
                return false;
            }
        }
        return true;
    }


    /**
     * 判断两个矩形是否相交.
     *
     * @param tx t矩形的x
     * @param ty t矩形的y
     * @param tw t矩形的width
     * @param th t矩形的height
     * @param rx r矩形的x
     * @param ry r矩形的y
     * @param rw r矩形的width
     * @param rh r矩形的height
     * @return 相交 true/false
     */
    public static boolean intersects(int tx, int ty, int tw, int th, int rx, int ry, int rw, int rh) {
        // A zero or negative size never intersects. The x2 < x tests accept ends that wrapped past
        // Integer.MAX_VALUE.
        if (tw > 0 && th > 0 && rw > 0 && rh > 0) {
            int tx2 = tx + tw;
            int ty2 = ty + th;
            int rx2 = rx + rw;
            int ry2 = ry + rh;
            // The comparisons are strict, so rectangles that only touch do not intersect. For
            // example, x ranges 0..10 and 10..20 give false.
            return ((rx2 < rx || rx2 > tx) && (ry2 < ry || ry2 > ty) &&
                    (tx2 < tx || tx2 > rx) && (ty2 < ty || ty2 > ry));
        }
        return false;
    }

    /**
     * 求两个矩形相交的矩形.
     *
     * @param tx1 t矩形的x1
     * @param tx2 t矩形的x2
     * @param ty1 t矩形的y1
     * @param ty2 t矩形的y2
     * @param rx1 r矩形的x1
     * @param rx2 r矩形的x2
     * @param ry1 r矩形的y1
     * @param ry2 r矩形的y2
     * @return 相交的矩形
     */
    public static Rectangle intersection(int tx1, int tx2, int ty1, int ty2, int rx1, int rx2, int ry1, int ry2) {
        // The arguments are edge coordinates, not sizes. Example: x ranges 0..10 and 5..20 give x
        // = 5 and width 5. With no overlap the width or height comes out zero or negative.
        if (tx1 < rx1) tx1 = rx1;
        if (ty1 < ry1) ty1 = ry1;
        if (tx2 > rx2) tx2 = rx2;
        if (ty2 > ry2) ty2 = ry2;
        tx2 -= tx1;
        ty2 -= ty1;
        // tx2,ty2 will never overflow (they will never be
        // larger than the smallest of the two source w,h)
        // they might underflow, though...
        if (tx2 < Integer.MIN_VALUE) tx2 = Integer.MIN_VALUE;
        if (ty2 < Integer.MIN_VALUE) ty2 = Integer.MIN_VALUE;
        return new Rectangle(tx1, ty1, tx2, ty2);
    }

    /**
     * 横线或竖线相较于
     *
     * @param rc    rc
     * @param span  span
     * @param rc2   rc2
     * @param span2 span2
     * @return 判断两个矩形在水平/竖直方向的投影是否相交 也就是说如果两个矩形在上下/左右方向互有部分重叠或刚好相接则返回true，反之，返回false
     */
    public static boolean cellRCAcross(int rc, int span, int rc2, int span2) {
        if (span <= 0 || span2 <= 0) {
            return false;
        }
        // Each span ends on the line after its last cell, so spans that only touch still meet.
        // With rc = 2 and span = 3 the end is 5: rc2 = 5 with span2 = 1 gives true, and rc2 = 6
        // gives false.
        int tY2 = rc + span;
        int rY2 = rc2 + span2;
        int tYMin = Math.min(rc, tY2);
        int tYMax = Math.max(rc, tY2);
        int rYMin = Math.min(rc2, rY2);
        int rYMax = Math.max(rc2, rY2);

        return tYMin <= rYMax && tYMax >= rYMin;
    }

    /**
     * Whether One line Include another line
     *
     * @param tY   up line y coordinate
     * @param tH   up line height
     * @param pY   down line y coordinate
     * @param pH   down line height
     * @return true means up line include down line
     */
    public static boolean lineContains(int tY, int tH, int pY, int pH) {
        // This is the one-dimensional form of the eight-argument contains, with the same edge and
        // overflow rules. Example: tY = 0, tH = 10 contains pY = 3, pH = 7 but not pY = 3, pH = 8.
        if ((tH | pH) < 0) {
            return false;
        }
        if (pY < tY) {
            return false;
        }
        tH += tY;
        pH += pY;
        if (pH <= pY) {
            if (tH >= tY || pH > tH) {
                return false;
            }
        } else {
            if (tH >= tY && pH > tH) {
                return false;
            }
        }
        return true;
    }


    /**
     * 处理模版
     *
     * @param res    resource
     * @param writer 将从模版中读到的字符写入writer
     * @param map    模版中 #(...) 要替换的部分所映射的值
     * @throws java.io.IOException
     */
    public static void dealWithTemplate(String res, PrintWriter writer, Map map) throws IOException {
        InputStream inp = BaseUtils.readResource(res);
        if (inp == null)
            throw new IOException("Not found template: " + res);
        // The resource stream is closed here once processing returns.
        dealWithTemplate(inp, writer, map);
        inp.close();
    }


    /**
     * 处理模版
     *
     * @param input  模版流
     * @param writer 将从模版中读到的字符写入writer
     * @param map    模版中 #(...) 要替换的部分所映射的值
     * @throws java.io.IOException
     */
    public static void dealWithTemplate(InputStream input, PrintWriter writer, Map map) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        // Closing the reader also closes the given input stream.
        dealWithTemplate(reader, writer, map);
        reader.close();
    }

    private static void dealWithTemplate(BufferedReader reader, PrintWriter writer, Map map) throws IOException {
        String lineText;
        //取模板文件中的#(...)以及#(...)#(I)
        Pattern pattern = Pattern.compile("#\\([^\\)]+\\)(#\\(I\\))?");
        while ((lineText = reader.readLine()) != null) {
            Matcher matcher = pattern.matcher(lineText);
            int start = 0//起始字符索引
                    , end = 0//结束字符索引
                    ;
            while (matcher.find()) {
                start = matcher.start();
                //输出#(左边的字符串
                writer.print(lineText.substring(end, start));

                end = matcher.end();
                // Example: with the map {title -> "Sales"}, "<b>#(title)</b>" is written as
                // "<b>Sales</b>".
                String matches = lineText.substring(start, end)//#(...)串
                        , replace = null;//需要替换的字符串
                if (matches.endsWith("#(I)")) {
                    //#(I)模式，从国际化文件中取本地化字符串
                    replace = Inter.getLocText(matches.substring("#(".length(), matches.length() - ")#(I)".length()));
                } else {
                    Object o = map.get(matches.substring("#(".length(), matches.length() - ")".length()));
                    if (o != null) {
                        replace = o.toString();
                    }
                }
                // A placeholder with no map entry, or no localized text, is written out unchanged.
                if (replace != null) {
                    matches = replace;
                }
                writer.print(matches);
            }
            //输出剩下的字符
            writer.println(lineText.substring(end, lineText.length()));
        }
        writer.flush();
    }


    /**
     * 判断单元格是否可编辑：
     * 没有cellElement或其编辑状态为默认(0)时，取report的GUIAttr设置；
     * 编辑状态为2时不可编辑；其余情况可编辑。
     *
     * @return 是否可编辑
     */
    public static boolean isEditableCellElement(Report report, CellElement cellElement) {
        if (cellElement == null) {
            return report.getReportGUIAttr().isEditable();
        }
        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        // A missing GUI attribute is treated as the default one, and its editable state decides
        // the result.
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        if (cellGUIAttr.getEditableState() == 0) {
            return report.getReportGUIAttr().isEditable();
        }
        if (cellGUIAttr.getEditableState() == 2) {
            return false;
        }
        return true;
    }


    /**
     * Compatible
     */
    public static String getNewExpression(ValueVerifier valueVerifier) {
        String ex = valueVerifier.getExpression();

        if (ex.indexOf("==") == -1) {
            String[] splitS = Utils.splitString(ex, "==");
            if (splitS != null && splitS.length == 2) return splitS[0] + "==" + splitS[1];

        }

        return ex;
    }


    /**
     * 根据一组ReportPage创建一Report
     *
     * @param reportPageIterator 一组ReportPage的Iterator
     * @return 根据一组ReportPage创建的Report
     */
    public static Report createReportFromReportPages(Iterator reportPageIterator) {
        Report report = new WorkSheet();
        while (reportPageIterator.hasNext()) {
            // The offsets are read before each page is added, so every page is shifted by the
            // extent of the pages already merged.
            int lastColumn = report.getColumnCount() - 1;
            int lastRow = report.getRowCount() - 1;
            ReportPage reportPage = ((ReportPage) reportPageIterator.next());
            Report tmpReport = createReportFromReportPage(reportPage);
            Iterator ceIt = tmpReport.cellIterator();
            while (ceIt.hasNext()) {
                CellElement tmpCellElement = (CellElement) ceIt.next();
                report.addCellElement(tmpCellElement.deriveCellElement(tmpCellElement.getColumn() + lastColumn
                        , tmpCellElement.getRow() + lastRow), false);
            }
        }
        return report;
    }


    /**
     * 根据一个ReportPage创建一Report
     *
     * @param reportPage ReportPage
     * @return 根据一个ReportPage创建的Report
     */
    public static Report createReportFromReportPage(ReportPage reportPage) {
        Report report = new WorkSheet();
        // todo   各个元素要拷贝过来
        // todo   另外,需要对参数等进行拷贝.
        return report;
    }

    /**
     * cell取editor类型的本地化信息.
     *
     * @param cellEditorDef cellEditorDef
     * @return cellEditorDef的本地化信息
     */
    public static String cellEditorDefToString(CellEditorDef cellEditorDef) {
        // A null editor definition and an unknown type both report as "Text".
        if (cellEditorDef == null) {
            return Inter.getLocText("Text");
        }
        if (cellEditorDef instanceof TextCellEditorDef) {
            return Inter.getLocText("Text");
        } else if (cellEditorDef instanceof NumberCellEditorDef) {
            return Inter.getLocText("Number");
        } else if (cellEditorDef instanceof CheckBoxCellEditorDef) {
            return Inter.getLocText("Form-CheckBox");
        } else if (cellEditorDef instanceof ComboBoxCellEditorDef) {
            return Inter.getLocText("ComboBox");
        } else if (cellEditorDef instanceof DateTimeCellEditorDef) {
            return Inter.getLocText("Time");
        } else if (cellEditorDef instanceof DateCellEditorDef) {
            return Inter.getLocText("Date");
        } else if (cellEditorDef instanceof FileCellEditorDef) {
            return Inter.getLocText("File");
        } else {
            return Inter.getLocText("Text");
        }
    }


    /**
     * 使用一个 ReportPage 造一个 flash 流返回
     *
     * @param reportPage  rp
     * @param out         输出流
     * @param exportPrint 是否按打印方式绘制
     */
    public static void reportPage2Flash(ReportPage reportPage, OutputStream out, boolean exportPrint) {
        // A null page or a null stream silently produces no output. The stream is never closed
        // here.
        if (reportPage == null) {
            return;
        }
        if (out == null) {
            return;
        }
        // The current thread is flagged in TMAP only for the duration of this export.
        FRCoreContext.TMAP.put(Thread.currentThread(), Boolean.TRUE);
        int swfWidth = reportPage.getPaperWidth();
        int swfHeight = reportPage.getPaperHeight();
        SWFGraphics2D swfGraphics2D = new SWFGraphics2D(out, new Dimension(swfWidth, swfHeight));
        swfGraphics2D.startExport();
        // The whole paper is painted white first, so areas the page does not paint come out white.
        ColorBackground.getInstance(Color.white).paint(swfGraphics2D, new Rectangle2D.Double(0, 0, swfWidth, swfHeight));
        reportPage.printPaint(swfGraphics2D, exportPrint);
        swfGraphics2D.endExport();
        FRCoreContext.TMAP.remove(Thread.currentThread());
    }


}
