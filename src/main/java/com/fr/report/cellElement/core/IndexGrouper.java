/*
 * Picks a single row by its position within the given row list and returns it as the only group,
 * holding that row's value in the chosen column.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按照流水号进行的分组.
 */
public class IndexGrouper extends RecordGrouper {
	/** 按照那个index来分组, 从0开始. */
	private int index;

	/**
	 * 获取索引.
	 * @return 索引
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * 设置索引.
	 * @param index 索引
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 根据数据分组,生成一个以分组元素为元素的集合.
	 * @param tableData 数据
	 * @param columnIndex 列下标
	 * @param rows 行数组
	 * @param calculator 计算器
	 * @return 分组数组
	 */
	public Group[] group(TableData tableData, int columnIndex, int[] rows,
			Calculator calculator) {
		Object result = null;
		int rowIndex = 0;
		// index is a position in rows, not a row number. Example: rows {5, 8, 9} with index 1 read
		// row 8 and return one group holding that value with [8]. An out-of-range index, or an
		// empty rows array, gives one group with a null value and row 0.
		if (index >= 0 && index < rows.length) {
			rowIndex = rows[index];
			try {
				result = tableData.getValueAt(rowIndex, columnIndex);
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return new Group[] { new Group(result, new int[] { rowIndex }) };
	}

	/**
	 * 读取XML.
	 * @param element 准备读取XML元素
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
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "index")) != null) {
						this.setIndex(Integer.parseInt(tmpVal));
					}
				}
			}
		}
	}

	/**
	 * 写的XML.
	 * @param writer xml写到哪里
	 */
	public void writeXML(PrintWriter writer) {
		// The index is always written, even when it is 0.
		writer.write("<Attr index=\"" + index + "\" />");
	}
}
