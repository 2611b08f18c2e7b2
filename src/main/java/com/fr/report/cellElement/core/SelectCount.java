/*
 * Holds a record-selection setting: a type code from the constants below and two optional
 * expression strings, count and serial, kept as raw text. readXML and writeXML map them to
 * attributes of one SelectCount element.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 选择的记录条数.
 */
public class SelectCount implements Serializable, Cloneable {
	// 前,后,奇数,偶数条记录,以及指定的记录.
	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	public static final int ODD = 3;
	public static final int EVEN = 4;
	public static final int SPECIFY = 5;
	
	/**
	 * TOP is the default, so writeXML omits type for it and readXML keeps it when the attribute is
	 * absent.
	 */
	private int type = TOP; 
	private String formulaCount = null;//可以为表达式
	private String serial = null;//可以为表达式
	
	/**
	 * 获取记录条数类型
	 * @return 类型
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * 设置记录条数类型
	 * @param type 类型
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * 获取公式数据
	 * @return 公式数据
	 */
	public String getFormulaCount()
	{
		return formulaCount;
	}
	
	/**
	 * 设置公式内容
	 * @param content 内容
	 */
	public void setFormulaCount(String content)
	{
		formulaCount = content;
	}
	
	/**
	 * 获取序列
	 * @return 序列
	 */
	public String getSerial()
	{
		return serial;
	}
	
	/**
	 * 设置序列
	 * @param serial 序列
	 */
	public void setSerial(String serial)
	{
		this.serial = serial;
	}
	
	/**
	 * 克隆.
	 * @return 克隆的对象
	 * @throws CloneNotSupportedException 不支持类克隆
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough, since the fields are an int and two immutable strings.
		return super.clone();
	}
	
	/**
	 * 读取XML文件
	 * @param element 元素
	 */
	public void readXML(Element element) {
		// Attributes are read from this element itself. Absent ones leave the current values, and
		// a non-numeric type throws NumberFormatException.
		String tmpVal = null;
        if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
            setType(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "count")) != null) {
        	setFormulaCount(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "serial")) != null) {
        	setSerial(tmpVal);
        }
	}

	/**
	 * 写xml文本内容
	 * @param writer xml生成器
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<SelectCount");
		if(this.type != TOP) {
			writer.print(" type=\"" + type + "\"");
		}
		if(this.formulaCount != null ) {
			// Encoded so the expression text can sit inside a quoted attribute.
			writer.print(" count=\"" + BaseXMLUtils.xmlAttrEncode(formulaCount) + "\"");
		}
		if (this.serial != null) {
			writer.print(" serial=\"" + BaseXMLUtils.xmlAttrEncode(serial) + "\"");
		}
		writer.print(" />");
	}
}
