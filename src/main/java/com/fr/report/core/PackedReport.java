/*
 * Wraps another Report and forwards each method it defines straight to that report, returning its
 * result unchanged, so a subclass gets full delegation and overrides only what it needs. The
 * wrapped report is the only state, so reads and writes through the wrapper and through getPackee
 * reach the same object. Being abstract, it need not implement every Report method; PaginateReport
 * forwards the cell and float element methods itself. Cloning yields a wrapper around a clone of
 * the wrapped report.
 */
package com.fr.report.core;

import com.fr.base.XMLable;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;

import java.util.Iterator;

/**
 * 描述: Packed Report，将所有操作委托给被装载的报表。
 */
public abstract class PackedReport implements Report {
	/**
	 * Every forwarding method dereferences this, so while it is null any call other than getPackee
	 * and clone throws NullPointerException.
	 */
	protected Report packee; // 被装载者

	/**
	 * Keeps the given reference rather than a copy, so the caller and this wrapper see the same
	 * report state.
	 */
	public PackedReport(Report packee) {
		this.packee = packee;
	}

	/**
	 * Returns the live wrapped object, so changes made through it show through every getter of
	 * this wrapper.
	 */
	public Report getPackee() {
		return packee;
	}

	/**
	 * Any exception raised while the wrapped report builds its parameters passes straight to the
	 * caller.
	 */
	public Parameter[] getParameters() throws Exception {
		return packee.getParameters();
	}

	/**
	 * 清空字典集。
	 */
	public void clearAllDictionary() {
		packee.clearAllDictionary();
	}

	/**
	 * 清空全部数据集。
	 */
	public void clearAllTableData() {
		packee.clearAllTableData();
	}

	/**
	 * 返回ExportAttribute.
	 *
	 * @return ExportAttribute.
	 */
	public ReportExportAttr getReportExportAttr() {
		return packee.getReportExportAttr();
	}

	/**
	 * 根据字典名称返回字典集.
	 *
	 * @param name
	 *            字典名.
	 * @return 字典.
	 */
	public Dictionary getDictionary(String name) {
		// Lookup, storage, rename and removal of dictionaries all act on the wrapped report's
		// collection; the wrapper holds none of its own, so a dictionary put here is visible
		// through the wrapped report too.
		return packee.getDictionary(name);
	}

	/**
	 * 返回字典名迭代器。
	 *
	 * @return 字典名迭代器.
	 */
	public Iterator getDictionaryNameIterator() {
		return packee.getDictionaryNameIterator();
	}

	/**
	 * 返回相应类型页脚。
	 *
	 * @param pageType
	 *            页面类型.
	 * @return 页脚.
	 */
	public ReportHF getFooter(int pageType) {
		// Headers and footers are keyed by the page type integer and forwarded unchanged, so the
		// meaning of each type value is set by the wrapped report.
		return packee.getFooter(pageType);
	}

	/**
	 * 返回相应类型页眉。
	 *
	 * @param pageType
	 *            页面类型.
	 * @return 页眉.
	 */
	public ReportHF getHeader(int pageType) {
		return packee.getHeader(pageType);
	}

	/**
	 * 返回命名空间。
	 *
	 * @return 命名空间.
	 */
	public NameSpace getNameSpace() {
		return packee.getNameSpace();
	}

	/**
	 * 返回分页脚本
	 */
	public String getPaginateScript() {
		return packee.getPaginateScript();		
	}

	/**
	 * 返回报表界面属性。
	 *
	 * @return 界面布局属性.
	 */
	public ReportGUIAttr getReportGUIAttr() {
		return packee.getReportGUIAttr();
	}

	/**
	 * 返回报表的页面属性。
	 *
	 * @return 页面属性.
	 */
	public ReportPageAttr getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	/**
	 * 返回参数属性。
	 *
	 * @return 报表参数属性.
	 */
	public ReportParameterAttr getReportParameterAttr() {
		return packee.getReportParameterAttr();
	}

	/**
	 * 返回ReportSettings.
	 *
	 * @return ReportSetting.
	 */
	public ReportSettings getReportSettings() {
		return packee.getReportSettings();
	}

	/**
	 * 返回Web属性对象。
	 *
	 * @return ReportWebAttr.
	 */
	public ReportWebAttr getReportWebAttr() {
		return packee.getReportWebAttr();
	}

	/**
	 * 返回填报属性。
	 *
	 * @return ReportWriteAttr.
	 */
	public ReportWriteAttr getReportWriteAttr() {
		return packee.getReportWriteAttr();
	}

	/**
	 * 返回相应行高。
	 *
	 * @return 行高.
	 */
	public int getRowHeight(int row) {
		// Row and column sizes live in the wrapped report, so setRowHeight changes what
		// getRowHeight returns on either object.
		return packee.getRowHeight(row);
	}

	/**
	 * 返回相应列宽。
	 *
	 * @return 列宽.
	 */
	public int getColumnWidth(int col) {
		return packee.getColumnWidth(col);
	}

	/**
	 * 根据表名返回数据集。
	 *
	 * @return TableData.
	 */
	public TableData getTableData(String name) {
		// Like the dictionaries, data sets are stored only in the wrapped report.
		return packee.getTableData(name);
	}

	/**
	 * 返回表名迭代器。
	 *
	 * @return TableData迭代器.
	 */
	public Iterator getTableDataNameIterator() {
		return packee.getTableDataNameIterator();
	}

	/**
	 * 返回临时对象。
	 *
	 * @return 临时对象
	 */
	public Object getTemporaryObject() {
		// The temporary object is held by the wrapped report, not here, so it is shared with
		// anything else holding that report.
		return packee.getTemporaryObject();
	}

	/**
	 * 返回WorkBook
	 * 
	 * @return WorkBook
	 */
	public WorkBook getWorkBook() {
		return packee.getWorkBook();
	}

	/**
	 * 获取XMLable.
	 */
	public XMLable getXMLable() {
		return packee.getXMLable();
	}

	/**
	 * 判断是否实时刷新
	 */
	public boolean isAutoRecalculate() {
		return packee.isAutoRecalculate();
	}

	/**
	 * 设置ExportAttribute
	 *
	 * @param re
	 *            ReportExportAttribute
	 */
	public void setReportExportAttr(ReportExportAttr re) {
		packee.setReportExportAttr(re);
	}

	/**
	 * 根据字典名和字典放入字典.
	 *
	 * @param name
	 *            字典名.
	 * @param dict
	 *            字典
	 */
	public void putDictionary(String name, Dictionary dict) {
		packee.putDictionary(name, dict);
	}

	/**
	 * 根据表名添加数据集.
	 *
	 * @param name
	 *            表名.
	 * @param tableData
	 *            TableData.
	 */
	public void putTableData(String name, TableData tableData) {
		packee.putTableData(name, tableData);
	}

	/**
	 * 根据字典名删除字典.
	 *
	 * @param name
	 *            字典名.
	 */
	public void removeDictionary(String name) {
		packee.removeDictionary(name);
	}

	/**
	 * 根据表名删除数据集.
	 *
	 * @param name
	 *            表名.
	 */
	public void removeTableData(String name) {
		packee.removeTableData(name);
	}

	/**
	 * 重命名字典集合.
	 *
	 * @return 重命名是否成功.
	 */
	public boolean renameDictionary(String name, String newName) {
		// The boolean comes straight from the wrapped report; this class adds no check of its own
		// on either name.
		return packee.renameDictionary(name, newName);
	}

	/**
	 * 重命名表名.
	 *
	 * @return 重命名是否成功.
	 */
	public boolean renameTableData(String name, String newName) {
		return packee.renameTableData(name, newName);
	}

	/**
	 * 设置是否实时刷新
	 */
	public void setAutoRecalculate(boolean auto) {
		packee.setAutoRecalculate(auto);
	}

	/**
	 * 设置相应类型页脚.
	 */
	public void setFooter(int pageType, ReportHF footer) {
		packee.setFooter(pageType, footer);
	}

	/**
	 * 设置相应类型页眉.
	 */
	public void setHeader(int pageType, ReportHF header) {
		packee.setHeader(pageType, header);
	}

	/**
	 * 设置命名空间.
	 */
	public void setNameSpace(NameSpace namespace) {
		packee.setNameSpace(namespace);
	}

	/**
	 * 设置分页脚本.
	 * 
	 * @param paginateScript
	 *            分页脚本
	 */
	public void setPaginateScript(String paginateScript) {
		packee.setPaginateScript(paginateScript);
	}

	/**
	 * 设置报表界面属性。
	 */
	public void setReportGUIAttr(ReportGUIAttr attr) {
		packee.setReportGUIAttr(attr);
	}

	/**
	 * 设置报表页面属性。
	 */
	public void setReportPageAttr(ReportPageAttr attr) {
		packee.setReportPageAttr(attr);
	}

	/**
	 * 设置报表参数属性。
	 */
	public void setReportParameterAttr(ReportParameterAttr attr) {
		packee.setReportParameterAttr(attr);
	}

	/**
	 * 设置ReportSettings。
	 */
	public void setReportSettings(ReportSettings settings) {
		packee.setReportSettings(settings);
	}

	/**
	 * 设置Web属性对象。
	 */
	public void setReportWebAttr(ReportWebAttr attr) {
		packee.setReportWebAttr(attr);
	}

	/**
	 * 设置填报属性.
	 */
	public void setReportWriteAttr(ReportWriteAttr attr) {
		packee.setReportWriteAttr(attr);
	}

	/**
	 * 设置相应行高.
	 */
	public void setRowHeight(int rowIndex, int newHeight) {
		packee.setRowHeight(rowIndex, newHeight);
	}

	/**
	 * 设置相应列宽.
	 */
	public void setColumnWidth(int columnIndex, int newWidth) {
		packee.setColumnWidth(columnIndex, newWidth);
	}

	/**
	 * 设置临时对象.
	 */
	public void setTemporaryObject(Object obj) {
		packee.setTemporaryObject(obj);
	}

	/**
	 * 设置所在工作簿。
	 *
	 * @param workBook
	 *            所在工作簿
	 */
	public void setWorkBook(WorkBook workBook) {
		packee.setWorkBook(workBook);
	}
	
	/**
	 * 设置XMLable.
	 */
	public void setXMLable(XMLable xmlable) {
		packee.setXMLable(xmlable);
	}

	/**
	 * super.clone copies the fields, so the copy first shares packee with this object; replacing
	 * it with a clone of the wrapped report means later edits through one wrapper do not reach the
	 * other's report.
	 */
	public Object clone() throws CloneNotSupportedException {
		PackedReport newPackedReport = (PackedReport) super.clone();
		// A null packee is left null in the copy instead of being cloned.
		if (packee != null)
			newPackedReport.packee = (Report) packee.clone();
		return newPackedReport;
	}
}
