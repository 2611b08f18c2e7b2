package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 记录分组.
 */
public abstract class RecordGrouper implements XMLable {

	/**
	 * 根据数据分组,生成一个以分组元素为元素的集合.
	 * @param tableData 数据
	 * @param columnIndex 列下标
	 * @param rows 行下标数组
	 * @param calculator 计算器
	 * @return 组数组
	 */
	public Group[] group(TableData tableData, int columnIndex, int[] rows,
			Calculator calculator) {
		// The default gives no groups. Subclasses override it.
		return new Group[] {};
	}

	/**
	 * 读取XML.
	 * @param element XML元素
	 */
	public void readXML(Element element) {
	}

	/**
	 * 写XML.
	 * @param writer XML写入器
	 */
	public void writeXML(PrintWriter writer){
	}

	/**
	 * 克隆.
	 * @return 当前对象
	 * @throws CloneNotSupportedException 克隆当前对象异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy. Subclasses holding only primitives and Strings need nothing more.
		return super.clone();
	}
}
