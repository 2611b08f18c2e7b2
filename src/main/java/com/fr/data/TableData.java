/*
 * Defines tabular data read by row and column index, with column names and classes, a row count,
 * parameters, XML read and write, release and clone. The data accessors may throw
 * TableDataException. EMPTY_TABLEDATA is an instance with no fields, no rows and no columns.
 */
package com.fr.data;

import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 所有表格数据接口
 *
 */
public interface TableData extends Cloneable, Serializable {

	public final static String XML_TAG = "TableData";

	/**
	 * 返回空的数据
	 */
	public final static TableData EMPTY_TABLEDATA = new TableData() {
		private static final long serialVersionUID = 4457423545960500801L;

		public Class getColumnClass(int columnIndex) {
			return null;
		}

		public int getColumnCount() {
			return 0;
		}

		public String getColumnName(int columnIndex) {
			return null;
		}

		// Returns a new empty array on each call, never null.
		public Parameter[] getParameters() {
			return new Parameter[0];
		}

		public int getRowCount() {
			return 0;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}

		// Always false, matching a row count of zero.
		public boolean hasRow(int rowIndex) {
			return false;
		}

		public void release() throws Exception {
		}

		public Object clone() throws CloneNotSupportedException {
			// Returns itself instead of a copy; it holds no fields, so every caller gets the same
			// instance.
			return this;
		}

		public void readXML(Element element) {
		}

		public void writeXML(PrintWriter writer) {
		}
	};

	/**
	 * 返回Column总数
	 */
	public int getColumnCount() throws TableDataException;

	/**
	 * 返回列名
	 */
	public String getColumnName(int columnIndex) throws TableDataException;

	/**
	 * 返回列类型
	 */
	public Class getColumnClass(int columnIndex) throws TableDataException;

	/**
	 * 是否存在这一行
	 */
	public boolean hasRow(int rowIndex) throws TableDataException;

	/**
	 * 返回记录条数
	 */
	public int getRowCount() throws TableDataException;

	/**
	 * 返回对应的数值
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

	/**
	 * 返回所有的参数
	 *
	 * @return 参数
	 */
	public Parameter[] getParameters();

	/**
	 * 释放
	 *
	 * @throws Exception 异常
	 */
	public void release() throws Exception;

	/**
	 * 读取xml格式的文件
	 *
	 * @param element 节点
	 */
	public void readXML(Element element);

	/**
	 * 写入文件
	 *
	 * @param writer 输出流
	 */
	public void writeXML(PrintWriter writer);

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException;
}
