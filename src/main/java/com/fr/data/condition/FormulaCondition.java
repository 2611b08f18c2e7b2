/*
 * Filters with a formula whose content, minus its first character, is evaluated by the Calculator.
 * A value passes only when the result equals Boolean.TRUE. For a single value, a
 * CurrentValueNameSpace exposing that value is pushed for the evaluation and then removed. For
 * table data, a SingleRowNameSpace for each requested row is pushed and removed in a finally
 * block, so each evaluation sees only its own row. A non-Boolean result, a null result or an
 * exception counts as not passing. The XML form stores the full formula content in a Formula
 * element.
 */
package com.fr.data.condition;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.NameSpace;
import com.fr.report.script.SingleRowNameSpace;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公式过滤条件.
 */
public class FormulaCondition extends AbstractCondition {

    private Formula formula;

    public FormulaCondition() {

    }

    public FormulaCondition(Formula formula) {
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * 条件是否满足
     *
     * @param entryValue 当前数据
     * @param calculator 计算器
     * @return 满足返回true
     */
    public boolean eval(Object entryValue, Calculator calculator) {
        CurrentValueNameSpace currentValueNameSpace = new CurrentValueNameSpace(entryValue);
        calculator.pushNameSpace(currentValueNameSpace);

        boolean returnValue = false;

        try {
            // substring(1) drops the first character, so content "=x>1" evaluates "x>1"; a null
            // formula or empty content throws here, the exception is caught, and the result stays
            // false.
            returnValue = Boolean.TRUE.equals(calculator.eval(this.getFormula().getContent().substring(1)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removal sits after the catch, so the pushed namespace is taken off even when evaluation
        // threw an Exception.
        calculator.removeNameSpace(currentValueNameSpace);

        return returnValue;

    }

    /**
     * 判断条件是否满足,返回满足条件的行数组
     *
     * @param data       表格数据
     * @param rows       行数组
     * @param calculator 计算器
     * @return 返回满足条件的行数组
     */
    public int[] evalTableData(TableData data, int[] rows, Calculator calculator) {
        IntList res = new IntList();

        if (data == null || calculator == null) {
            // Without table data or a Calculator, no rows are evaluated and an empty array is
            // returned.
            return res.toArray();
        }

        int rowCount = 0;
        try {
            // On failure rowCount stays 0, so no row passes the range check and the result is
            // empty.
            rowCount = data.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        //如果rows为空,则生成rows
        if (rows == null) {
            rows = IntList.range(rowCount);
        }

        for (int i = 0; i < rows.length; i++) {
            int rowIndex = rows[i];
            // Indices below 0 or at or beyond rowCount are skipped without evaluation.
            if (rowIndex >= 0 && rowIndex < rowCount) {
                try {
                    NameSpace ns = new SingleRowNameSpace(data, rowIndex, null);
                    calculator.pushNameSpace(ns);
                    try {
                        if (Boolean.TRUE.equals(calculator.eval(this.formula.getContent().substring(1)))) {
                            res.add(rowIndex);
                        }
                    } finally {
                        // The finally block pops this row's namespace even when eval throws, so
                        // the next row is not evaluated with a stale row on the Calculator's
                        // stack.
                        calculator.removeNameSpace(ns);
                    }
                } catch (Exception e) {
                    // An error on one row is logged and the loop goes on with the next row.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        try {
            // Release comes after every row is evaluated; failures are printed and do not change
            // the result.
            data.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res.toArray();
    }

    public String toString() {
        // Shows the evaluated text, without the first character of the content.
        return this.getFormula().getContent().substring(1);
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FormulaCondition)) {
            return false;
        }

        FormulaCondition newCondition = (FormulaCondition) obj;
        // Equality depends only on the formula, compared by ComparatorUtils.equals.
        return ComparatorUtils.equals(newCondition.getFormula(), this.getFormula());
    }

    public void readXML(Element element) {
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child instanceof Element) {
                Element tmpElem = (Element) child;
                String tmpName = tmpElem.getNodeName();
                if ("Formula".equals(tmpName)) {
                    // The element text becomes the full formula content; if several Formula
                    // elements exist, the last one wins.
                    this.formula = new Formula(BaseUtils.getElementValue(tmpElem));
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (getFormula() != null) {
            writer.println("<Formula>");
            // The full content, first character included, is written, so readXML reproduces the
            // same Formula content.
            writer.println("<![CDATA[" + getFormula().getContent() + "]]>");
            writer.println("</Formula>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaCondition newCondition = (FormulaCondition) super.clone();
        if (this.formula != null) {
            // The Formula is cloned so that editing the copy's formula leaves this condition
            // unchanged.
            newCondition.formula = (Formula) this.formula.clone();
        }
        return newCondition;
    }
}
