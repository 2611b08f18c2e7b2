/*
 * Holds one validation rule for values entered in a report: a comparison expression, its severity
 * and the message to show. Setting the expression splits it into left and right sides at the first
 * comparison operator that fits. Callers store the evaluated results and the cells each side
 * refers to through setters; nothing here computes them. getSheetColumnRows merges the cells of
 * both sides, and toString formats the rule with localized labels.
 */
package com.fr.report.write;

import com.fr.base.Inter;
import com.fr.base.SheetColumnRow;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表输入值的合法性验证
 */

public class ValueVerifier implements Cloneable, Serializable {
	/**
	 * Severity codes held in type. A new verifier starts as ERROR.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;

	private String expression = "";
	private String leftExpression = null;
	private String rightExpression = null;
	private int type = ERROR;
	private String message = "";

	private Object result;
	private Object leftResult;
	private Object rightResult;
	private SheetColumnRow[] leftSheetColumnRows;
	private SheetColumnRow[] rightSheetColumnRows;

	public ValueVerifier() {
	}

	/**
	 * Goes through setExpression, so the sides are split as soon as the verifier is built.
	 */
	public ValueVerifier(String expression, String message) {
		this.setExpression(expression);
		this.setMessage(message);
	}

	public String getExpression() {
		return this.expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
		// The two-character operators are listed before '>', '<' and '=', so they are tried first.
		// The first operator that splits the expression into exactly two parts wins.
		String[] seperators = {">=", "<=", "==", ">", "<", "!=", "="};
		String[] splitS = null;
		// If no operator yields two parts, leftExpression and rightExpression keep whatever values
		// they had before, which is null on a new verifier.
		for (int i = 0; i < seperators.length; i++) {
			splitS = Utils.splitString(this.expression, seperators[i]);
			if (splitS != null && splitS.length == 2) {
				this.leftExpression = splitS[0];
				this.rightExpression = splitS[1];
				// A single '=' is rewritten as '==', so "A1=5" is stored as "A1==5" while its
				// sides stay "A1" and "5".
				if ("=".equals(seperators[i])) {
					// "="则添加一个"="
					this.expression = this.leftExpression + "==" + this.rightExpression;
				}
				break;
			}
		}
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLeftExpression() {
		return this.leftExpression;
	}

	public void setLeftExpression(String left) {
		this.leftExpression = left;
	}

	public String getRightExpression() {
		return this.rightExpression;
	}

	public void setRightExpression(String right) {
		this.rightExpression = right;
	}

	public Object getResult() {
		return this.result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getLeftResult() {
		return this.leftResult;
	}

	public void setLeftResult(Object leftResult) {
		this.leftResult = leftResult;
	}

	public Object getRightResult() {
		return this.rightResult;
	}

	public void setRightResult(Object rightResult) {
		this.rightResult = rightResult;
	}

	public SheetColumnRow[] getLeftSheetColumnRows() {
		return this.leftSheetColumnRows;
	}

	public void setLeftSheetColumnRows(SheetColumnRow[] sheetColumnRow) {
		this.leftSheetColumnRows = sheetColumnRow;
	}

	public SheetColumnRow[] getRightSheetColumnRows() {
		return this.rightSheetColumnRows;
	}

	public void setRightSheetColumnRows(SheetColumnRow[] sheetColumnRow) {
		this.rightSheetColumnRows = sheetColumnRow;
	}

	public SheetColumnRow[] getSheetColumnRows() {
		// Cells of the left side come first, then those of the right. Null arrays are skipped and
		// duplicates are kept, so with no cells on either side the result is an empty array.
		List allSCR = new ArrayList();
		SheetColumnRow[] leftSheetColumnRows = this.getLeftSheetColumnRows();
		if (leftSheetColumnRows != null && leftSheetColumnRows.length > 0) {
			for (int i = 0; i < leftSheetColumnRows.length; i++) {
				allSCR.add(leftSheetColumnRows[i]);
			}
		}
		SheetColumnRow[] rightSheetColumnRows = this.getRightSheetColumnRows();
		if (rightSheetColumnRows != null && rightSheetColumnRows.length > 0) {
			for (int i = 0; i < rightSheetColumnRows.length; i++) {
				allSCR.add(rightSheetColumnRows[i]);
			}
		}
		SheetColumnRow[] allSheetColumnRows = new SheetColumnRow[allSCR.size()];
		allSCR.toArray(allSheetColumnRows);
		return allSheetColumnRows;
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[");
		// A SUCCESS rule prints only its expression. ERROR and WARNING also print the message, and
		// any other type leaves the brackets empty, as in "[] Expression: ...".
		if (this.getType() == SUCCESS) {
			strBuf.append(Inter.getLocText("Success"));
			strBuf.append("]");
			strBuf.append(" ");
			strBuf.append(Inter.getLocText("Expression"));
			strBuf.append(": ");
			strBuf.append(this.expression);
			return strBuf.toString();
		} else if (this.getType() == ERROR) {
			strBuf.append(Inter.getLocText("Error"));
		} else if (this.getType() == WARNING) {
			strBuf.append(Inter.getLocText("Warning"));
		}
		strBuf.append("]");
		strBuf.append(" ");
		strBuf.append(Inter.getLocText("Expression"));
		strBuf.append(": ");
		strBuf.append(this.expression);
		strBuf.append("  ");
		strBuf.append(Inter.getLocText("Message"));
		strBuf.append(": ");
		strBuf.append(this.message);
		return strBuf.toString();

	}

	/**
	 * Object.clone copies fields one by one, so the clone shares the cell arrays and result
	 * objects with this verifier.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
