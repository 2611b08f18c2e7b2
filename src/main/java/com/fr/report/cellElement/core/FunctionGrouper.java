/*
 * Splits a list of data rows into groups by the value of one column, optionally replaced by a
 * custom formula evaluated per row. group pushes a SingleRowNameSpace onto the calculator and gets
 * each row's value through current_v. It then builds groups according to divideMode and removes
 * the namespace. Each Group holds a value and the row indices it covers, in input order, and
 * readXML and writeXML persist the mode, custom flag and formula.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.SingleRowNameSpace;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对数据进行分组的函数类.
 */
public class FunctionGrouper extends RecordGrouper {
	/**
	 * Grouping merges all rows with equal values, continuum merges only adjacent runs of equal
	 * values, and list keeps one group per row. group treats any mode other than these first two
	 * as list.
	 */
	public static final int GROUPING_MODE = 0;
	public static final int LIST_MODE = 1;
	public static final int CONTINUUM_MODE = 2;

	/** 默认是分组模式. */
	private int divideMode = GROUPING_MODE;
	private boolean isCustom = false;
	// 用户填写的自定义公式内容
	private String formulaContent = null;
	
	/**
	 * 判断是否是自定义
	 * @return 是自定义则返回true
	 */
	public boolean isCustom() {
		return isCustom;
	}
	
	/**
	 * 设置是否是自定义
	 * @param isCustom 是自定义则为true
	 */
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	/**
	 * 获取分组模式
	 * @return 分组模式
	 */
	public int getDivideMode() {
		return divideMode;
	}

	/**
	 * 设置分组模式
	 * @param divideMode 分组模式
	 */
	public void setDivideMode(int divideMode) {
		this.divideMode = divideMode;
		// Switching to CONTINUUM_MODE forces isCustom on, but leaving it does not clear the flag.
		if (this.divideMode == CONTINUUM_MODE) {
			// 对于连续区间模式,自定义就需要设为true
			this.isCustom = true;
		}
	}

	/**
	 * 获取公式内容
	 * @return 公式内容
	 */
	public String getFormulaContent() {
		return formulaContent;
	}

	/**
	 * 设置用户内容
	 * @param formulaContent 公式内容
	 */
	public void setFormulaContent(String formulaContent) {
		this.formulaContent = formulaContent;
	}

	/**
	 * 根据数据分组,生成一个以分组元素为元素的集合.
	 * @param tableData
	 *            数据
	 * @param columnIndex
	 *            列下标
	 * @param rows
	 *            行下标数组
	 * @param calculator
	 *            计算器
	 * @return 组数组
	 */
	public Group[] group(TableData tableData, int columnIndex, int[] rows,
			Calculator calculator) {
		// The namespace starts at row -1; current_v moves it to each row before evaluating the
		// formula.
		SingleRowNameSpace ns = new SingleRowNameSpace(tableData, -1, null);
		calculator.pushNameSpace(ns);
		Group[] res_array = null;
		if (divideMode == GROUPING_MODE) {
			// Values are matched by equals and hashCode through the map, while v_list and
			// ilist_list keep groups in first-appearance order. Example: values A, B, A for rows
			// 4, 5, 6 give A:[4,6] then B:[5].
			Map v_i_map = new HashMap();
			List v_list = new ArrayList();
			List ilist_list = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				int rowIndex = rows[i];
				Object tv = current_v(tableData, rowIndex, columnIndex, ns,
						calculator);
				IntList ilist = (IntList) v_i_map.get(tv);
				if (ilist == null) {
					ilist = new IntList();
					ilist.add(rowIndex);
					v_list.add(tv);
					ilist_list.add(ilist);
					v_i_map.put(tv, ilist);
				} else {
					ilist.add(rowIndex);
				}
			}
			res_array = new Group[v_list.size()];
			for (int i = 0, len = v_list.size(); i < len; i++) {
				res_array[i] = new Group(v_list.get(i),
						((IntList) ilist_list.get(i)).toArray());
			}
		} else if (divideMode == CONTINUUM_MODE) {
			List g_list = new ArrayList();
			if (rows.length > 0) {
				int rowIndex = rows[0];
				Object current_tv = current_v(tableData, rowIndex, columnIndex,
						ns, calculator);
				IntList current_ilist = new IntList();
				current_ilist.add(rowIndex);
				for (int i = 1; i < rows.length; i++) {
					rowIndex = rows[i];
					Object tv = current_v(tableData, rowIndex, columnIndex, ns,
							calculator);
					// Each row is compared only with the run in progress, so equal values split by
					// another value form separate groups. Example: A, A, B, A gives A:[r0,r1],
					// B:[r2], A:[r3].
					if (ComparatorUtils.equals(current_tv, tv)) {
						current_ilist.add(rowIndex);
					} else {
						g_list.add(new Group(current_tv, current_ilist
								.toArray()));
						current_tv = tv;
						current_ilist = new IntList();
						current_ilist.add(rowIndex);
					}
				}
				g_list.add(new Group(current_tv, current_ilist.toArray()));
			}
			res_array = (Group[]) g_list.toArray(new Group[g_list.size()]);
		} else {
			List g_list = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				// One group per row, including rows whose value could not be read, which Group
				// stores as Primitive.NULL.
				g_list.add(new Group(current_v(tableData, rows[i],
						columnIndex, ns, calculator), new int[] { rows[i] }));
			}
			res_array = (Group[]) g_list.toArray(new Group[g_list.size()]);
		}
		calculator.removeNameSpace(ns);
		return res_array;
	}

	/**
	 * 计算当前的分组元素.
	 * @param tableData 数据
	 * @param rowIndex 行号
	 * @param columnIndex 列号
	 * @param ns 名字空间
	 * @param calculator 计算器
	 * @return 分组元素
	 */
	private Object current_v(TableData tableData, int rowIndex, int columnIndex,
			SingleRowNameSpace ns, Calculator calculator) {
		// 先取得原数据.
		Object tv = null;
		try {
			// A read failure is logged and the row goes on with a null value instead of stopping
			// the grouping.
			tv = tableData.getValueAt(rowIndex, columnIndex);
		} catch (TableDataException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// The formula sees the row index and raw value through the namespace, and its result
		// replaces the raw value as the group key. A custom flag without formula text keeps the
		// raw value.
		if (isCustom && formulaContent != null) {
			// 如果是自定义的,则算出公式的值.
			ns.setRowIndex(rowIndex);
			ns.setCurrentValue(tv);
			tv = ScriptUtils.executeFormula(calculator, new Formula(formulaContent));
		}
		return tv;
	}

	/**
	 * 读取XML.
	 * @param element XML元素
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpName = tmpElem.getNodeName();
				String tmpVal;
				if ("Attr".equals(tmpName)) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "divideMode")) != null) {
						// Going through setDivideMode lets a continuum mode also turn on isCustom;
						// a non-numeric value throws NumberFormatException.
						this.setDivideMode(Integer.valueOf(tmpVal).intValue());
					}
				} else if ("Custom".equals(tmpName)) {
					// 读取isCustom
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem,"isCustom")) != null) {
						this.setCustom(Boolean.valueOf(tmpVal).booleanValue());
					}	
				} else if ("FC".equals(tmpName)) { 
					this.formulaContent = BaseUtils.getElementValue(tmpElem);
				}
			}
		}
	}

	/**
	 * 写的XML.
	 * @param writer XML写入器.
	 */
	public void writeXML(PrintWriter writer) {
		// Defaults are omitted: GROUPING_MODE, a false custom flag and a null formula write
		// nothing, and readXML then keeps its initial values.
		if (divideMode != GROUPING_MODE) {
			writer.print("<Attr divideMode=\"" + divideMode + "\"" + " />");
		} 
		if (isCustom) {
			writer.print("<Custom isCustom=\"" + isCustom + "\"" + " />");
		}
		if (formulaContent != null) {
			writer.print("<FC><![CDATA[" + formulaContent + "]]></FC>");
		}
	}
}
