/*
 * Holds one parsed parameter entry as a string value plus a type code, and converts between that
 * pair, live objects and XML. parseString2ST sorts raw text by its first character or by whether
 * it parses as a cell reference, while parseObject2ST maps an existing object to a type.
 * revert2Object turns the pair back into an object, and resolve2Object evaluates it with a
 * Calculator. readXML and writeXML keep the type and value as two attributes of a single ST
 * element.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * ST表示参数解析后的实体对象。
 * 它包括value及其类型，类型共分为5种：一般数据类、单元格类、参数类、公式类和枚举/null类。
 */
public class ST implements XMLable, FCloneable {
    //xml标签
    public final static String XML_TAG = "ST";
    //一般数据类，如字符窜，数字等
    public final static byte COMMON = 0;
    //单元格
    public final static byte COLUMNROW = 1;
    //参数
    public final static byte PARAMETER = 2;
    //公式
    public final static byte FORMULA = 3;
    //枚举/布尔/null
    public final static byte PRIMITIVE = 4;

    /**
     * Can be null, as parseObject2ST(null) and parseString2ST(null) both produce an ST with a null
     * value and type COMMON.
     */
    private String value;
    /**
     * Stored as an int although the constants are bytes; setType and readXML accept any int, and a
     * code outside 0 to 4 takes the default branch in revert2Object.
     */
    private int type = COMMON;

    /**
     * 构造函数
     */
    public ST() {

    }

    /**
     * 构造函数
     */
    public ST(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * 获取值
     *
     * @return 返回值
     */
    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 获取类型
     *
     * @return 返回类型
     */
    public int getType() {
        return this.type;
    }

    /**
     * 设置类型
     *
     * @param t 类型
     */
    public void setType(int t) {
        this.type = t;
    }

    /**
     * 根据类型返回不同的值。
     *
     * @return 返回value的对应值。
     */
    public Object revert2Object() {
        Object result = null;

        switch (type) {
            case COMMON:
                result = this.value;
                break;
            case PARAMETER:
                // A PARAMETER value keeps its leading "$", as both parse methods store it, so
                // substring(1) drops it: "$year" gives a Parameter named "year".
                result = new Parameter(this.value.substring(1));
                break;
            case FORMULA:
                // Formula strips a leading "=" itself, so both the "=" form of parseObject2ST and
                // the stripped form of parseString2ST give the same formula.
                result = new Formula(this.value);
                break;
                
            case COLUMNROW:
            	// The text is parsed again with ColumnRow.valueOf, the same call parseString2ST
            	// used to decide this type.
            	result = ColumnRow.valueOf(this.value);
                break;
            case PRIMITIVE:
                // Only "NOFILTER" in any letter case maps to Primitive.NOFILTER; every other
                // value, null included, gives Primitive.NULL.
                if ("NOFILTER".equalsIgnoreCase(this.value)) {
                    result = Primitive.NOFILTER;
                } else {
                    result = Primitive.NULL;
                }
                break;
            default:
                result = this.value;
                break;
        }

        return result;
    }

    /**
     * 解析出对应的对象
     *
     * @param calculator 计算器
     * @return 它表示COMMON, 返回value值；它表示PRIMITIVE, 则调用revert2Object()返回value的对应类型的值；
     *         其它情况则通过Calculator计算。
     */
    public Object resolve2Object(Calculator calculator) {

        // COMMON and PRIMITIVE values never reach the Calculator, so they come back without
        // evaluation.
        if (this.getType() == ST.COMMON) {
            return this.getValue();
        }
        if (this.getType() == ST.PRIMITIVE) {
            return this.revert2Object();
        }
        // PARAMETER, FORMULA, COLUMNROW and unknown codes are evaluated as script text, and on
        // UtilEvalError the raw text is returned in place of a result.
        try {
            return calculator.eval(this.value);
        } catch (UtilEvalError e) {
            return this.value;
        }
    }

    /**
     * 解析
     *
     * @param tmpVal 解析值
     */
    public void readXML(Element tmpVal) {
        String tmpAttr = "";
        // A missing attribute leaves the field as it was, so an element with neither attribute
        // leaves a new ST at COMMON with a null value.
        if ((tmpAttr = BaseUtils.getAttrValue(tmpVal, "type")) != null) {
            // Integer.parseInt throws NumberFormatException if the type attribute is not a whole
            // number.
            this.setType((Integer.parseInt(tmpAttr)));
        }
        if ((tmpAttr = BaseUtils.getAttrValue(tmpVal, "value")) != null) {
            this.setValue(tmpAttr);
        }
    }

    /**
     * 写入xml
     */
    public void writeXML(PrintWriter tmpPWriter) {
        // Only the value goes through attribute encoding; the type is written as its decimal int.
        tmpPWriter.println("<" + ST.XML_TAG + " type=\"" + this.type + "\"" + " value=\"" + BaseXMLUtils.xmlAttrEncode(this.value) + "\" />");
    }

    /**
     * copy ST
     *
     * @return 返回copy值
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, and sharing the String value is enough because strings
        // are immutable.
        ST cols = (ST) super.clone();
        return cols;
    }

    /**
     * 输出字符窜
     *
     * @return 该ST对应的字符窜
     */
    public String toString() {

        return this.value == null ? "null" : this.value.toString();
    }

    /**
     * 把字符窜解析为相应的ST.
     *
     * @param value 字符窜
     * @return 返回相应的ST
     */
    public static ST parseString2ST(String value) {
        // Null, empty or whitespace-only text stays COMMON with the text kept as given, before any
        // prefix is tested.
        if (value == null || value.trim().length() <= 0) {
            return new ST(value, ST.COMMON);
        } else if (value.startsWith("=")) {
            // The "=" is removed here, so "=SUM(A1)" is stored as "SUM(A1)" with type FORMULA.
            return new ST(value.substring(1), ST.FORMULA);
        } else if (value.startsWith("$")) {
            // The "$" is kept in the stored value; revert2Object removes it when it builds the
            // Parameter.
            return new ST(value, ST.PARAMETER);
        } else {
            // The cell-reference test runs only after the "=" and "$" prefixes have been ruled
            // out.
            ColumnRow cr = ColumnRow.valueOf(value);
            // Text counts as a cell reference only when both the column and the row are 0 or above.
            // Otherwise it is COMMON.
            if (cr.getColumn() >= 0 && cr.getRow() >= 0) {
                return new ST(value, ST.COLUMNROW);
            } else {
                return new ST(value, ST.COMMON);
            }
        }
    }

    /**
     * 把Object对象解析成ST对象。
     *
     * @param obj 对象
     * @return 解析后的ST
     */
    public static ST parseObject2ST(Object obj) {
        if (obj == null) {
            return new ST(null, ST.COMMON);
        } else if (obj instanceof ST) {
            // An ST passed in is returned as the same instance, not a copy.
            return (ST) obj;
        } else if (obj instanceof Parameter) {
            // The name is prefixed with "$" so that revert2Object's substring(1) gets the same
            // name back.
            return new ST("$" + ((Parameter) obj).getName(), ST.PARAMETER);
        } else if (obj instanceof Formula) {
            return new ST(((Formula) obj).getContent(), ST.FORMULA);
        } else if (obj instanceof ColumnRow) {
            return new ST(((ColumnRow) obj).toString(), ST.COLUMNROW);
        } else if (obj instanceof Primitive) {
            // NOFILTER is stored in lower case, which the case-insensitive check in revert2Object
            // still maps back; any other Primitive is stored by its toString and reverts to
            // Primitive.NULL.
            if (obj == Primitive.NOFILTER) {
                return new ST("nofilter", ST.PRIMITIVE);
            } else {
                return new ST(((Primitive) obj).toString(), ST.PRIMITIVE);
            }
        } else {
            // Any other object becomes COMMON text, so an Integer 5 is kept as "5" and
            // resolve2Object returns that string, not the number.
            return new ST(obj.toString(), ST.COMMON);
        }
    }
}
