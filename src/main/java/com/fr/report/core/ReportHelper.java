package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.chart.Chart;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class can be used to implements some util functionality related to report.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * Given a report and a fledElement in it, calculate the ColumnAndRow of FloatElement's right and
     * bottom
     *
     * @param report  The report where the floatElement is in.
     * @param fldElem The fledElement to be deal with
     * @return The Columnrow
     */
    public static Point[] calculateLastColumnAndRowOfFloatElement(Report report, FloatElement fldElem) {
        // Returns the column and row where the float element's right and bottom edges fall, plus
        // how far into that column and row each edge reaches. The element is anchored at (column,
        // row) and offset by the left and top distances.
        int col = fldElem.getColumn(), row = fldElem.getRow();
        int left = fldElem.getLeftDistance(), top = fldElem.getTopDistance();
        Dimension dim = fldElem.getSize();
        DynamicValueList cws = ReportHelper.getColumnWidthList(report);
        DynamicValueList rhs = ReportHelper.getRowHeightList(report);
        int c = col, r = row;
        int v=0, h=0;

        // The running total starts at minus the left offset, so it measures from the element's
        // left edge rather than from the anchor column's edge.
        for (int i = col, width = -left; ; i++) {
            width += cws.get(i);
            if (width >= dim.getWidth()) {
                c = i;
                // This is the part of the element's width that lies inside the last column. For
                // example, with left = 10, widths 72 and 72, and width 100: the totals are 62 and
                // then 134, so c = col + 1 and v = 100 - 62 = 38.
                v=dim.width- (width - cws.get(i));
                break;
            }
        }

        // The vertical pass works the same way: it starts at minus the top offset, and h is the
        // part of the height inside the last row.
        for (int i = row, height = -top; ; i++) {
            height += rhs.get(i);
            if (height >= dim.getHeight()) {
                r = i;
                h = dim.height - (height - rhs.get(i));
                break;
            }
        }

        // Index 0 holds the last (column, row). Index 1 holds the (width, height) of the element
        // inside that last column and row.
        return new Point[]{new Point(c, r), new Point(v, h)};


    }

    /**
     * convert some old path to a new reportlet path, if it's a cpt then the value is just it self, if it's a class then it's class
     * path convert to file path style plus ".class"
     *
     * @param _currentReportName cpt or classpath
     * @return file path style
     */
    public static String converNewReportletPath(String _currentReportName) {
        // Null input gives null output.
        if (_currentReportName == null) {
            return null;
        }

        String currentReportName;
        // The extension check ignores case, so ".CPT" is also treated as a template path.
        if (_currentReportName.toLowerCase().endsWith(".cpt")) {
            // Double backslashes are replaced first so that each pair becomes one "/" instead of
            // two.
            currentReportName = Utils.replaceAllString(_currentReportName, "\\\\", "/");
            currentReportName = Utils.replaceAllString(currentReportName, "\\", "/");
            // The prefix is the platform File.separator, not always "/".
            if (!currentReportName.startsWith("/"))
                currentReportName = File.separator + currentReportName;
        } else {
            // Any other value is read as a class name, for example "a.b.Rep" becomes
            // "/a/b/Rep.class" where the separator is "/".
            currentReportName = File.separator + Utils.replaceAllString(_currentReportName, ".", "/") + ".class";
        }
        return currentReportName;
    }


    /**
     * getRowHeightList
     * report rowheightlist 默认为 19。
     *
     * @param report rpt
     * @return 数据
     */
    public static DynamicValueList getRowHeightList(Report report) {
        // This returns the report's own list object, so changes to it change the report.
        if (report instanceof AbstractReport) {
            return ((AbstractReport) report).rowHeightList_DEC;
        } else if (report instanceof WorkBook) {
            // For a workbook, only the selected sheet's heights are used.
            report = ((WorkBook) report).getReport(((WorkBook) report).getSelectedIndex());
            if (report instanceof AbstractReport) {
                return ((AbstractReport) report).rowHeightList_DEC;
            }
        } else if (report instanceof PaginateReport) {
            if (((PaginateReport) report).toWorkSheet() != null) {
                return ((PaginateReport) report).toWorkSheet().rowHeightList_DEC;
            }
        }
        // If no live list is reachable, a new list is built from getRowHeight. Per this method's
        // doc, 19 is the default row height.
        int ll = report.getRowCount();
        DynamicValueList list = new DynamicValueList(19, ll);
        for (int i = 0; i < ll; i++) {
            list.set(i, report.getRowHeight(i));
        }
        return list;
    }

    /**
     * getColumnWidthList
     *
     * @param report rpt
     * @return 数据
     */
    public static DynamicValueList getColumnWidthList(Report report) {
        // This returns the report's own list object, so changes to it change the report. A
        // workbook uses its selected sheet.
        if (report instanceof AbstractReport) {
            return ((AbstractReport) report).columnWidthList_DEC;
        } else if (report instanceof WorkBook) {
            report = ((WorkBook) report).getReport(((WorkBook) report).getSelectedIndex());
            if (report instanceof AbstractReport) {
                return ((AbstractReport) report).columnWidthList_DEC;
            }
        } else if (report instanceof PaginateReport) {
            if (((PaginateReport) report).toWorkSheet() != null) {
                return ((PaginateReport) report).toWorkSheet().columnWidthList_DEC;
            }
        }
        // If no live list is reachable, a new list is built from getColumnWidth, with 72 passed as
        // the first constructor argument.
        int ll = report.getColumnCount();
        DynamicValueList list = new DynamicValueList(72,
                ll);
        for (int i = 0; i < ll; i++) {
            list.set(i, report.getColumnWidth(i));
        }
        return list;
    }

    /**
     * 将参数列表中的值赋给报表中的各个参数名.
     *
     * @param report
     * @param parameterNamesValues
     */
    public static void applyParameterNameValuesToReport(
            Report report,
            Map parameterNamesValues) {
        // A null map leaves every parameter unchanged.
        if (parameterNamesValues == null) {
            return;
        }

        try {//Mod the value to formal value
            Parameter[] parameters = report.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];

                Object returnValue = parameterNamesValues.get(
                        parameter.getName());

                // Only non-null values overwrite. Parameters missing from the map keep their
                // current value.
                if (returnValue != null) {
                    parameter.setValue(returnValue);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. Parameters set before the failure stay set.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }


    /**
     * Recalc the formulas in report.
     *
     * @param workBook           The specified workbook need to be calculate
     * @param calculateOnlyActive whether just to calculate the current active sheet
     */
    public static void recalculate(WorkBook workBook, boolean calculateOnlyActive) throws Exception {

        // One Calculator serves every sheet. It is pointed at each sheet before that sheet's
        // formulas run.
        Calculator calculator = new Calculator();
        int reportCount = workBook.getReportCount();

        for (int i = 0; i < reportCount; i++) {
            Report report = workBook.getReport(i);
            if (calculateOnlyActive && i != workBook.getSelectedIndex()) {
                continue;
            } else {
                calculator.setCurrentReport(report);

                ReportParameterAttr rpattr = report.getReportParameterAttr();
                if (rpattr != null) {
                    int len = rpattr.getParameterCount();
                    for (int j = 0; j < len; j++) {
                        // Parameters are exposed to formulas as "$" + name and are set before any
                        // cell on the sheet is evaluated.
                        calculator.set("$" + rpattr.getParameter(j).getName(),
                                rpattr.getParameter(j).getValue());
                    }
                }
                Iterator ceIt = report.cellIterator();
                while (ceIt.hasNext()) {
                    CellElement ce = (CellElement) ceIt.next();
                    Object tmpValue = ce.getValue();
                    if (tmpValue instanceof Formula) {
                        Formula formula = (Formula) tmpValue;
                        try {
                            formula.setResult(ScriptUtils.executeFormula(calculator, formula,
                                    report, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                        } catch (Throwable e) {
                            System.err.println("Error ColumnRow:" + workBook.getSheetName(i) + "!" + BaseUtils
                                    .convertColumnRowToCellString(ColumnRow.valueOf(ce.getColumn(),
                                            ce.getRow())) + "\tcontent:" + formula.getContent());
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            if (calculateOnlyActive)
                                continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * get all the charts in the report, Only sheet
     *
     * @param tempreport Single SHEET
     * @return List
     */
    public static List getAllChartsOfReportWithOutWorkBook(Report tempreport) {
        // Charts in cells are listed before floating charts. The list is empty when there are
        // none.
        List chartList = new ArrayList();
        Iterator ceIt = tempreport.cellIterator();
        while (ceIt.hasNext()) {
            CellElement ce = (CellElement) ceIt.next();
            Object tmpObject = ce.getValue();
            if (tmpObject instanceof Chart) {
                Chart chart = (Chart) tmpObject;
                chartList.add(chart);
            }
        }
        Iterator flotIt = tempreport.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement tmpFloatElement = (FloatElement) flotIt.next();
            Object tmpObject = tmpFloatElement.getValue();
            if (tmpObject instanceof Chart) {
                Chart chart = (Chart) tmpObject;
                chartList.add(chart);
            }
        }
        return chartList;

    }

    /**
     * Whether the value is null or has no value
     *
     * @param v the Object calculation
     * @return true mean no value, false means has values
     */
    public static boolean isNull(Object v) {
        // A formula counts as null when its result is null, for example before calculation or
        // after clearFormulaResult.
        return (v == null) || (v == Primitive.NULL) ||
                (v instanceof Formula && isNull(((Formula) v).getResult()));
    }


    /**
     * clear formula cell's result. use when refresh( force ) the report.
     *
     * @param rpt
     */
    public static void clearFormulaResult(Report rpt) {
        // For a workbook, the method recurses into each sheet. Otherwise it clears only this
        // report's cells.
        if (rpt instanceof WorkBook) {
            WorkBook wb = (WorkBook) rpt;
            for (int ri = 0, rlen = wb.getReportCount(); ri < rlen; ri++) {
                clearFormulaResult(wb.getReport(ri));
            }
        } else {
            Iterator ceIt = rpt.cellIterator();
            while (ceIt.hasNext()) {
                CellElement ce = (CellElement) ceIt.next();
                if (ce.getValue() instanceof Formula) {
                    ((Formula) ce.getValue()).setResult(null);
                }
            }
        }
    }
}
