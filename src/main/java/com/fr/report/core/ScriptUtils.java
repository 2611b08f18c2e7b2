/*
 * Rewrites cell references in formula text when rows or columns shift, and evaluates formulas
 * against a report. changePosition re-lexes the text with FRLexer, rebuilds it token by token and
 * shifts plain references through convertColumnRow. moveRow and moveColumn reuse changePosition,
 * passing -1 to leave one axis unchanged. parseCellElementList turns a reference or range into
 * cell values and evaluates formulas that have no cached result. executeCellElementFormula detects
 * self-dependency through a list of cells kept in the calculator under REC_CE_LIST. Every
 * evaluation ends in the four-argument executeFormula, which sets the calculator's current report
 * and cell before calling eval.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import antlr.Token;
import antlr.TokenStreamException;
import com.fr.report.script.core.ErrorValueException;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.FRLexer;
import com.fr.util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class ScriptUtils {
    /**
     * Attribute key in the Calculator under which executeCellElementFormula expects a LinkedList
     * of the cells currently being evaluated.
     */
    public static final Object REC_CE_LIST = new Object();

    private ScriptUtils() {
    }

    /**
     * 移动公式的行
     *
     * @param formulaContent 要被移动的公式文本
     * @param rowIndex 要被改变的起始行索引
     * @param rowChanged 移动的行数
     * @return 被移动后的公式文本
     */
    public static String moveRow(String formulaContent, int rowIndex, int rowChanged) {
        // A column index of -1 makes convertColumnRow skip columns, so only rows at or after
        // rowIndex move.
        return changePosition(formulaContent, rowIndex, rowChanged, -1, 0);
    }

    /**
     * 移动公式的列
     *
     * @param formulaContent 要被移动的公式文本
     * @param columnIndex 要被改变的起始列索引
     * @param columnChanged 移动的列数
     * @return 被移动后的公式文本
     */
    public static String moveColumn(String formulaContent, int columnIndex, int columnChanged) {
        return changePosition(formulaContent, -1, 0, columnIndex, columnChanged);
    }

    /**
     * 改变公式文本中的 行列位置
     *
     * @param formulaContent 要被移动的公式文本
     * @param rowIndex 要被改变的起始行索引
     * @param rowChanged 移动的行数
     * @param columnIndex 要被改变的起始列索引
     * @param colChanged 移动的列数
     * @return 被移动后的公式文本
     */
    public static String changePosition(String formulaContent, int rowIndex, int rowChanged, int columnIndex, int colChanged) {
        StringReader in = new StringReader(formulaContent);
        FRLexer lexer = new FRLexer(in);
        Token t;
        StringBuffer sb = new StringBuffer();
        // line and col mark where the last appended token ended, in the lexer's coordinates, so
        // the whitespace the lexer skips can be rebuilt between tokens.
        int line = 1;
        int col = 1;

        try {
            // 调用FRLexer的词法扫描遍历公式文本
            while ((t = lexer.nextToken()).getText() != null) {
                // Whitespace is not returned as tokens, so the gap before each token is refilled:
                // newlines for skipped lines, then spaces up to the token's column; tabs in the
                // source come back as spaces.
                for (int l = line; l < t.getLine(); l++) {//Specified in token getLine()
                    sb.append("\n");
                }
                line = t.getLine();
                for (int c = col; c < t.getColumn(); c++) {//Specified in token getColumn()
                    sb.append(" ");
                }
                // The next gap is measured from the end of this token: a token at column 3 with
                // text A10 sets col to 6.
                col = t.getColumn() + t.getText().length();
                String text = t.getText();
                //如果解析出来的token类型为22，且内容为C10格式
                if (t.getType() == 22 && text.matches("^[a-zA-Z]+\\d+$")) {
                    ColumnRow cr = ColumnRow.valueOf(text);
                    ColumnRow newCr = convertColumnRow(cr, rowIndex, rowChanged, columnIndex, colChanged);
                    text = newCr.toString();
                }
                sb.append(text);
            }
        } catch (TokenStreamException e) {
            // On a lexer error the formula is returned unchanged rather than cut at the failing
            // token.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return formulaContent;
        }
        return sb.toString();
    }

    private static ColumnRow convertColumnRow(ColumnRow columnRow, int rowIndex, int rowChanged, int columnIndex, int colChanged) {
        int newColumnIndex = columnRow.getColumn();
        // Each axis is skipped when its index is -1, and only positions at or after the index
        // move: with columnIndex 2 and colChanged 1, column 2 becomes 3 while column 1 stays.
        if (columnIndex != -1 && columnRow.getColumn() >= columnIndex) {
            newColumnIndex += colChanged;
        }
        int newRowIndex = columnRow.getRow();
        if (rowIndex != -1 && columnRow.getRow() >= rowIndex) {
            newRowIndex += rowChanged;
        }
        return ColumnRow.valueOf(newColumnIndex, newRowIndex);
    }

    /**
     * <pre>
     * 增加inp语法，简化 sheet cellElement 的获取。
     * 主要用于开始-结束， R8， Sheet1!A1:R5，'sheet 2'!A1:C1 等，
     *   介于A5:C*, C*:S10, B*:C* 等情况暂时无法处理。得单独写。
     *
     * </pre>
     */
    public static Object parseCellElementList(Calculator calculator, String varName) throws ErrorValueException {
        if (calculator.getCurrentReport() == null) {
            return null;
        }
        Object obj = Primitive.NULL;
        // Parts are split on ':' and each may carry a sheet prefix before '!'; all prefixes must
        // match case-insensitively or an ErrorValueException is thrown. Parts only widen a
        // bounding rectangle, so A1:C3 and C3:A1 select the same cells.
        String[] scrs = Utils.splitString(varName, ":");

        String sheetName = null;
        int columnBegin = -1;
        int columnEnd = -1;
        int rowBegin = -1;
        int rowEnd = -1;
        for (int ai = 0, alen = scrs.length; ai < alen; ai++) {
            String scr = scrs[ai];
            int sheetIndex = scr.indexOf("!");
            if (sheetIndex > -1) {
                String tSheetName = scr.substring(0, sheetIndex);
                if (sheetName == null) {
                    sheetName = tSheetName;
                }
                if (!sheetName.equalsIgnoreCase(tSheetName)) {
                    throw new ErrorValueException("sheetName not matches:" + sheetName + "<->" + tSheetName);
                }
            }
            ColumnRow cr = BaseUtils.convertCellStringToColumnRow(scr.substring(sheetIndex + 1));
            // Parts whose column or row converts to a negative value add nothing to the rectangle.
            if (cr.getColumn() > -1 && cr.getRow() > -1) {
                if (columnBegin == -1) {
                    columnBegin = cr.getColumn();
                    columnEnd = cr.getColumn();
                    rowBegin = cr.getRow();
                    rowEnd = cr.getRow();
                } else {
                    columnBegin = Math.min(columnBegin, cr.getColumn());
                    columnEnd = Math.max(columnEnd, cr.getColumn());
                    rowBegin = Math.min(rowBegin, cr.getRow());
                    rowEnd = Math.max(rowEnd, cr.getRow());
                }
            }
        }

        Report currentReport = calculator.getCurrentReport();
        WorkBook currentWB = currentReport.getWorkBook();
        if (currentReport == null) {
            throw new ErrorValueException("currentReport can not be resolved!");
        }
        if (sheetName != null) {
            //去掉两边的单引号
            if (sheetName.matches("^'.*'$")) {
                sheetName = sheetName.substring(1, sheetName.length() - 1);
            }
            // Without a workbook the sheet prefix is not resolved and the current report is read
            // instead.
            if (currentWB != null) {
                int sheetIndex = -1;
                for (int si = 0, slen = currentWB.getReportCount(); si < slen; si++) {
                    if (sheetName.equalsIgnoreCase(currentWB.getSheetName(si))) {
                        sheetIndex = si;
                        break;
                    }
                }
                if (sheetIndex == -1) {
                    throw new ErrorValueException("sheet(" + sheetName + ") not exist");
                }
                currentReport = currentWB.getReport(sheetIndex);
            }
        }
        List valueList = new ArrayList();

        for (int r = rowBegin; r <= rowEnd; r++) {
            for (int c = columnBegin; c <= columnEnd; c++) {
                CellElement cellElement = currentReport.getCellElement(c, r);
                //非容器格子的情况
                if (cellElement != null && c == cellElement.getColumn() && r == cellElement.getRow()) {
                    Object cellValue = cellElement.getValue();
                    if (cellValue instanceof Formula) {
                        Formula formula = (Formula) cellValue;
                        // A formula with no cached result is evaluated here and the result stored.
                        // executeFormula reports its own failures as Primitive.ERROR_NAME, and
                        // that value is cached too. The calculator is left pointing at this report
                        // and cell afterwards.
                        if (formula.getResult() == null) {
                            try {
                                cellValue = executeFormula(calculator, (Formula) cellValue, currentReport, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
                                formula.setResult(cellValue);
                            } catch (Exception e) {
                                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                        cellValue = formula.getResult();
                    }
                    valueList.add(cellValue);
                }
            }
        }
        // One value is returned bare, with null mapped to Primitive.NULL. Several values become an
        // FArray in row-by-row order. No values at all give Primitive.NULL.
        if (valueList.size() == 1) {
            Object value = valueList.get(0);
            if (value == null) {
                obj = Primitive.NULL;
            } else {
                obj = value;
            }
        } else if (valueList.size() > 1) {
            obj = new FArray(valueList);
        } else {
            obj = Primitive.NULL;
        }
        return obj;
    }

    public static void executeCellElementFormula(Calculator calculator, Formula formula, Report report, CellElement ce) {
        try {
            // The list acts as a stack of cells under evaluation. Finding ce already on it means a
            // formula depends on itself, for example A1 referring to B1, which refers back to A1.
            // Any throwable, the cycle error included, is rethrown as a RuntimeException naming
            // the cell and the formula content.
            LinkedList cc_ce_list = (LinkedList) calculator.getAttribute(REC_CE_LIST);
            if (cc_ce_list.contains(ce)) {
                throw new DeathCycleException("Death cycle exists when calculate : " + ce + "\n" + cc_ce_list);
            } else {
                cc_ce_list.add(ce);
                formula.setResult(executeFormula(calculator, formula, report, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                cc_ce_list.removeLast();
            }
        } catch (Throwable exp) {
            throw new RuntimeException("Error ColumnRow:" + ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "\tcontent:" + formula.getContent() + exp.getMessage(), exp);
        }
    }

    /**
     * Resolves against whatever cell and report the calculator last had set, which may be left
     * over from an earlier evaluation.
     */
    public static Object executeFormula(Calculator calculator, Formula formula) {
        return executeFormula(calculator, formula, calculator.getCurrentColumnRow());
    }

    public static Object executeFormula(Calculator calculator, Formula formula, ColumnRow cr) {
        return executeFormula(calculator, formula, calculator.getCurrentReport(), cr);
    }

    public static Object executeFormula(Calculator calculator, Formula formula, Report report, ColumnRow cr) {
        try {
            // substring(1) drops the first character of the content before evaluation. Setting the
            // report and cell first makes references resolve relative to cr, and the calculator
            // keeps these settings after returning.
            String statement = formula.getContent().substring(1);
            calculator.setCurrentReport(report);
            calculator.setCurrentColumnRow(cr);
            Object obj = calculator.eval(statement);

            // NaN and infinite doubles, and an Integer equal to Integer.MAX_VALUE, come back as
            // the string "∞". Other values pass through unchanged.
            if (!(obj instanceof Number)) {
                return obj;
            }
            if (obj instanceof Double) {
                double dou = ((Double) obj).doubleValue();
                if (!Double.isNaN(dou) && !Double.isInfinite(dou)) {
                    return obj;
                }
                return "\u221e";
            } else if (obj instanceof Integer && Integer.MAX_VALUE == ((Integer) obj).intValue()) {
                return "\u221e";
            }
            return obj;
        } catch (Throwable e) {
            // Failures do not propagate: they are printed with the cell, logged, and replaced by
            // Primitive.ERROR_NAME.
            if (cr != null) {
                System.err.println("Error ColumnRow:" + cr + "\tcontent:" + formula);
            } else {
                System.err.println("Error content:" + formula);
            }
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);

            return Primitive.ERROR_NAME;
        }
    }
}
