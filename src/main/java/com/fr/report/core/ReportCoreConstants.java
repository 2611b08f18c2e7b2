/*
 * Holds shared report constants plus helpers that turn a comparison condition into readable text.
 * getAllOperators lists the operator codes 0 to 13, and getOperatorString maps each code to a
 * localized label through Inter. conditionToString joins that label with a rendering of the
 * condition's value, chosen by the value's type.
 */
package com.fr.report.core;

import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.data.core.Compare;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class ReportCoreConstants {
	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private ReportCoreConstants() {
		
	}
	
	/**
	 * The patterns fix the decimals shown: 3.14159 prints as "3.14" here, "3.1" with FLOAT_FORMAT
	 * and "3" with INTEGER_FORMAT.
	 */
	public static NumberFormat DOUBLE_FORMAT = new DecimalFormat("0.00");
	public static NumberFormat FLOAT_FORMAT = new DecimalFormat("0.0");
	public static NumberFormat INTEGER_FORMAT = new DecimalFormat("0");


    /**
     * 默认的行高
     */
    public static final int DEFAULT_ROW_HEIGHT = 19;

    /**
     * 默认的列宽
     */
    public static final int DEFAULT_COL_WIDTH = 72;

    /**
     * 默认行数
     */
    public static final int INIT_ROW_NUMBER = 50;

    /**
     * 默认列数
     */
    public static final int INIT_COLUMN_NUMBER = 20;

    /**
     * 下面是web界面的图标路径.
     */
    public static final String FirstIconPath = "/com/fr/web/images/first.png";
    public static final String PreviousIconPath = "/com/fr/web/images/previous.png";
    public static final String NextIconPath = "/com/fr/web/images/next.png";
    public static final String LastIconPath = "/com/fr/web/images/last.png";
    public static final String ReloadIconPath = "/com/fr/web/images/reload.png";
    public static final String PageSetupIconPath = "/com/fr/web/images/pageSetup.png";
    public static final String FlashPrintIconPath = "/com/fr/web/images/flashPrint.png";
    public static final String PDFPrintIconPath = "/com/fr/web/images/pdfPrint.png";
    public static final String AppletPrintIconPath = "/com/fr/web/images/appletPrint.png";
    public static final String PDFIconPath = "/com/fr/web/images/pdf.png";
    public static final String ExcelIconPath = "/com/fr/web/images/excel.png";
    public static final String ServerPrintIconPath = "/com/fr/web/images/serverPrint.png";
    public static final String ExportIconPath = "/com/fr/web/images/export.png";
    public static final String EmailIconPath = "/com/fr/web/images/email.png";
    public static final String DefaultIconPath = "/com/fr/web/images/default.png";

    /**
     * Returns a new array on each call, holding exactly the codes that getOperatorString has
     * labels for.
     */
    public static int[] getAllOperators() {
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    }
	/**
	 * Codes outside 0 to 13 yield an empty string instead of an error.
	 */
	public static String getOperatorString(int op) {
		switch (op) {
			case 0:
				return Inter.getLocText("ConditionB-equals");
			case 1:
				return Inter.getLocText("ConditionB-does_not_equal_to");
			case 2:
				return Inter.getLocText("ConditionB-is_greater_than");
			case 3:
				return Inter.getLocText("ConditionB-is_greater_than_or_equal_to");
			case 4:
				return Inter.getLocText("ConditionB-is_less_than");
			case 5:
				return Inter.getLocText("ConditionB-is_less_than_or_equal_to");
			case 6:
				return Inter.getLocText("ConditionB-begins_with");
			case 7:
				return Inter.getLocText("ConditionB-does_not_begin_with");
			case 8:
				return Inter.getLocText("ConditionB-ends_with");
			case 9:
				return Inter.getLocText("ConditionB-does_not_end_with");
			case 10:				
				return Inter.getLocText("ConditionB-contains");
			case 11:
				return Inter.getLocText("ConditionB-does_not_contain");
			case 12:
				return Inter.getLocText("ConditionB-in");
			case 13:
				return Inter.getLocText("ConditionB-does_not_in");
			default:
				return "";
				
		}
	}

	/**
	 * Returns null for a null condition. A Date is formatted with en_dateFormat after a space, a
	 * Parameter becomes $name with no space before it, Primitive.NULL becomes " null" and a Number
	 * is appended after a space. E.g. code 2 with value 5 gives the greater-than label followed by
	 * " 5".
	 */
	public static String conditionToString(Compare condition ){
		StringBuffer buf = new StringBuffer();
		if (condition == null)
			return null;			

		buf.append(getOperatorString(condition.getOp()));
		if (condition.getValue() instanceof Date) {
			buf.append(" ");
			buf.append(BaseCoreConstants.en_dateFormat.format((Date) condition.getValue()));
		} else if (condition.getValue() instanceof Parameter ) {
    		buf.append("$").append(((Parameter)condition.getValue()).getName());			    			
		} else if (condition.getValue() == Primitive.NULL) {
			buf.append(" null");
		} else if (condition.getValue() instanceof Number) {
			buf.append(" ");
			buf.append(condition.getValue());
		} else {
			// Any other value, including a plain Java null, is quoted, so a null value prints as
			// 'null'.
			buf.append(" '");
			buf.append(condition.getValue());
			buf.append("'");
		}
		
		return buf.toString();
	}
}
