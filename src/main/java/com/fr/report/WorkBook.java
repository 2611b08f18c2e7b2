package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.SizeIterator;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertRow;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.NameSpace;
import com.fr.report.write.ValueVerifier;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a WorkBook. A WorkBook stores a collection of WorkSheets.
 * 
 * @see com.fr.report.WorkSheet
 * @see com.fr.report.Report
 */
public class WorkBook implements Report {
	private WorkBook workBook;
	private List sheetNameList = new ArrayList();
	private List reportList = new ArrayList();
	private XMLable xmlable = null;
	private Object temporaryObject = null;
	private int selectedIndex = 0;

	public WorkBook() {
	}

	public WorkBook getWorkBook() {
		return workBook;
	}

	public void setWorkBook(WorkBook workBook) {
		this.workBook = workBook;
	}

	public NameSpace getNameSpace() {
		return getCurrentReport().getNameSpace();
	}

	public void setNameSpace(NameSpace nameSpace) {
		getCurrentReport().setNameSpace(nameSpace);
	}

	public Iterator getTableDataNameIterator() {
		return getCurrentReport().getTableDataNameIterator();
	}

	public TableData getTableData(String name) {
		return getCurrentReport().getTableData(name);
	}

	public void putTableData(String name, TableData innerTableData) {
		getCurrentReport().putTableData(name, innerTableData);
	}

	public boolean renameTableData(String oldName, String newName) {
		return getCurrentReport().renameTableData(oldName, newName);
	}

	public void removeTableData(String name) {
		getCurrentReport().removeTableData(name);
	}
	
	public void clearAllTableData() {
		getCurrentReport().clearAllTableData();	
	}
	
    /**
     * Removes all the dictionaries defined for this report.
     *
     */ 
	public void clearAllDictionary() {
		getCurrentReport().clearAllDictionary();	
	}
	
    /**
     * Return the dictionary identified by name.
     * If there is no dictionary defined identified by specifed name,return null.
     * 
     * @param name The specified dictionary name
     * @return The identified Dictionary or null.
     */ 
	public Dictionary getDictionary(String name) {
		return getCurrentReport().getDictionary(name);
	}

    /**
     * Return A string iterator of the dictionary name defined for this report.
     * 
     * @return A string iterator of dictionary name.
     */ 
	public Iterator getDictionaryNameIterator() {
		return getCurrentReport().getDictionaryNameIterator();
	}

    /**
     * Adds the specified dictionary onto the Dictionarys collection for this report.
     * 
     * @param name The name of the specified dictionary.
     * @param dictionary The dictionary to be added.
     */ 
	public void putDictionary(String name, Dictionary dictionary) {
		getCurrentReport().putDictionary(name, dictionary);
	}

    /**
     * Removes the specific dictionary from Dictionarys collection for this report.
     * 
     * @param name The name of dictionary to be removed.
     */ 
	public void removeDictionary(String name) {
		getCurrentReport().removeDictionary(name);
	}

    /**
     * Renames the oldName dictionary as newName dictionary.
     * If the specific dictionary has existed,return false.
     * 
     * @param newName The new dictionary name
     * @param oldName The old dictionary name
     * @return If rename dictionary successly return true,else return false.
     */ 
	public boolean renameDictionary(String oldName, String newName) {
		return getCurrentReport().renameDictionary(oldName, newName);
	}

    /**
     * Adds the specified workSheet onto the workSheets collection for this 
     * workbook.
     * 
     * @param report The workSheet to be added.
     */ 
	public void addReport(Report report) {
		addReport(getNextSheetName(), report);
	}

    /**
     * Adds the specified workSheet onto the workSheets collection for this 
     * workbook.
     * 
     * @param report The workSheet to be added.
     * @param sheetName  the name of workSheet
     */ 
	public void addReport(String sheetName, Report report) {
		addReport(getReportCount(), sheetName, report);
	}

	public void addWorkSheet(WorkSheet workSheet) {
		addReport(workSheet);
	}
	
	public void addWorkSheet(String sheetName, WorkSheet workSheet) {
		addReport(sheetName, workSheet);
	}

    /**
     * Insert the specified workSheet onto the workSheets collection for this workbook.
     * 
     * @param index the location where the WorkSheet is to be inserted.
     * @param report The workSheet to be inserted.
     */ 
	public void addReport(int index, Report report) {
		addReport(index, getNextSheetName(), report);
	}

	/**
	 * 往工作簿中添加报表sheet
	 * 
	 * @param index 位置
	 * @param sheetName 报表sheet的名称
	 * @param report 添加的报表sheet
	 */
	public void addReport(int index, String sheetName, Report report) {
		sheetNameList.add(index, sheetName);
		reportList.add(index, report);
		report.setWorkBook(this);
	}

	/**
	 * A null or empty stored name is shown as "Sheet" plus the zero-based index. Example: an
	 * unnamed first sheet reads as "Sheet0". The stored value stays unchanged.
	 */
	public String getSheetName(int index) {
		String sheetName = (String) sheetNameList.get(index);
		if (sheetName == null || sheetName.length() <= 0) {
			sheetName = new StringBuffer().append("Sheet").append(index).toString();
		}

		return sheetName;
	}

	public boolean setSheetName(int index, String sheetName) {
		int usedIndex = sheetNameList.indexOf(sheetName);
		if (usedIndex != -1 && usedIndex != index) {
			return false;
		}
		sheetNameList.set(index, sheetName);
		return true;
	}

	public Report getReport(int index) {
		return (Report) reportList.get(index);
	}

	/**
	 * 设置工作簿中指定位置下标的报表sheet
	 * 
	 * @param index 位置下标
	 * @param report 报表sheet
	 */
	public void setReport(int index, Report report) {
		reportList.set(index, report);
		report.setWorkBook(this);
	}

	public WorkSheet getWorkSheet(int index) {
		return (WorkSheet) getReport(index);
	}
	
	public void setWorkSheet(int index, WorkSheet workSheet) {
		setReport(index, workSheet);
	}

	public void setReport(int index, String sheetName, Report report) {
		sheetNameList.set(index, sheetName);
		reportList.set(index, report);
		report.setWorkBook(this);
	}

	/**
	 * 获取指定Report在工作簿中的位置下标
	 * 
	 * @param report 要查找的报表sheet
	 * @return 如果数组里面有,返回位置下标;没有 返回 -1
	 */
	public int indexOfReport(Report report) {
		for (int i = 0; i < reportList.size(); i++) {
			if (report == reportList.get(i)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Looks up the name with an exact, case-sensitive equals, unlike getNextSheetName. An unknown
	 * name does nothing. The removed report is unbound from this book.
	 */
	public void removeReport(String sheetName) {
		int sheetIndex = sheetNameList.indexOf(sheetName);
		if (sheetIndex != -1) {
			sheetNameList.remove(sheetIndex);
			Report removedReport = (Report) reportList.remove(sheetIndex);
			removedReport.setWorkBook(null);
		}
	}
	
	/**
	 * Unbinds every report before clearing the list, so no removed sheet still points back at this
	 * book.
	 */
	public void removeReports() {
		sheetNameList.clear();
		
		for (int i = 0; i < reportList.size(); i++) {
			Report removedReport = (Report)reportList.get(i);
			removedReport.setWorkBook(null);
		}
		
		reportList.clear();
	}

	/**
	 * 从数组中删除指定的Report
	 * 
	 * @param index 删除位置
	 */
	public void removeReport(int index) {
		Report removedReport = (Report) reportList.remove(index);
		removedReport.setWorkBook(null);
		sheetNameList.remove(index);
	}

    /**
     * Return the number of workSheets in this workbook.
     * 
     * @return the number of workSheets in this workbook.
     */ 
	public int getReportCount() {
		return reportList.size();
	}
	
	public int getWorkSheetCount() {
		return getReportCount();
	}

	/**
	 * The parameter map is not passed on. Recalculation covers the whole book, and any failure is
	 * logged as a warning instead of being thrown.
	 */
	public void recalculate(java.util.Map parameterMap) {
		try {		
			ReportHelper.recalculate(this,false);
		} catch (Throwable e) {
		    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public boolean isAutoRecalculate() {
		return getCurrentReport().isAutoRecalculate();
	}

    /**
     * Sets whether the tableses automaticlly recalculate when the parameter changed.
     * 
     * @param autoRecalculate Determines the workbook is automatically recalculated or not.
     */ 
	public void setAutoRecalculate(boolean autoRecalculate) {
		getCurrentReport().setAutoRecalculate(autoRecalculate);
	}

	public Object getTemporaryObject() {
		return temporaryObject;
	}

	/**
	 * 设置报表模板需要保存的临时包装类
	 * 
	 * @param temporaryObject 临时包装类
	 */
	public void setTemporaryObject(Object temporaryObject) {
		this.temporaryObject = temporaryObject;
	}

	/**
	 * @see com.fr.base.XMLable
	 */
	public XMLable getXMLable() {
		return xmlable;
	}

	public void setXMLable(XMLable xmlable) {
		this.xmlable = xmlable;
	}

	/**
	 * 得到所保存的当前报表模板Sheet位置下标
	 * 
	 * @return 当前报表模板Sheet位置下标
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 设置当前报表模板Sheet位置下标
	 * 
	 * @param selectedIndex 当前报表模板Sheet位置下标
	 */
	public void setSelectedIndex(int selectedIndex) {
		if ((selectedIndex >= 0) && (selectedIndex < getReportCount())) {
			this.selectedIndex = selectedIndex;
		}
	}

	public Report getSelectedReport() {
		if ((selectedIndex >= 0) && (selectedIndex < reportList.size())) {
			return (Report) reportList.get(selectedIndex);
		}
		return null;
	}

	// Falls back to a fresh WorkSheet when no sheet is selected.
	private Report getCurrentReport() {
		if ((selectedIndex >= 0) && (selectedIndex < reportList.size())) {
			return (Report) reportList.get(selectedIndex);
		} else {
			return new WorkSheet();
		}
	}

	/**
	 * Return the report settings of the current report page that has focus.
	 * @return the report settings.
	 */
	public ReportSettings getReportSettings() {
		return getCurrentReport().getReportSettings();
	}

    /**
     * Set the report settings to the current report page. 
     * If there is no current report page, the method does not change anything.
     * 
     * @param reportSettings The report settings to be set.
     */ 
	public void setReportSettings(ReportSettings reportSettings) {
		getCurrentReport().setReportSettings(reportSettings);
	}

    /**
     * Return the report page attribute of the current page has focus.
     * 
     * @return The report page attribute.
     */ 
	public ReportPageAttr getReportPageAttr() {
		return getCurrentReport().getReportPageAttr();
	}

    /**
     * Set the the report page attribute to the current report page. 
     * If there is no current report page, the method does not change anything.
     * 
     * @param attribute The report page attribute to be set.
     */ 
	public void setReportPageAttr(ReportPageAttr attribute) {
		getCurrentReport().setReportPageAttr(attribute);
	}

    /**
     * Return the report gui attribute of the current report page that has focus.
     * 
     * @return The report gui attribute.
     */ 
	public ReportGUIAttr getReportGUIAttr() {
		return getCurrentReport().getReportGUIAttr();
	}

    /**
     * Set the report gui attribute to the current report page. 
     * If there is no current report page, the method does not change anything.
     * 
     * @param reportGUIAttr The report gui attribute to be set.
     */ 
	public void setReportGUIAttr(ReportGUIAttr reportGUIAttr) {
		getCurrentReport().setReportGUIAttr(reportGUIAttr);
	}

    /**
     * Return the report web attribute of the current report page that has focus.
     * 
     * @return The report web attribute.
     */ 
	public ReportWebAttr getReportWebAttr() {
		return getCurrentReport().getReportWebAttr();
	}

    /**
     * Set the report web attribute to the current report page. 
     * If there is no current report page, the method does not change anything.
     * 
     * @param reportWebAttr The report web attribute to be set.
     */ 
	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		getCurrentReport().setReportWebAttr(reportWebAttr);
	}
	
	/**
     * Return the report write attribute of the current report page that has focus.
     * 
     * @return The report write attribute.
     */
	public ReportWriteAttr getReportWriteAttr() {
		return getCurrentReport().getReportWriteAttr();
	}

    /**
     * Set the report write attribute to the current report page. 
     * If there is no current report page, the method does not change anything.
     * 
     * @param reportWriteAttr The report write attribute.
     */ 
	public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
		getCurrentReport().setReportWriteAttr(reportWriteAttr);
	}
	
	public ReportParameterAttr getReportParameterAttr() {
		return getCurrentReport().getReportParameterAttr();
	}
	
	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		getCurrentReport().setReportParameterAttr(reportParameterAttr);
	}

    /**
     * Return the report header at the position reportPageType in page.
     * 
     * @param reportPageType ReportPageHeader | ReportPageFooter
     * @return the report page header or footer.
     */ 
	public ReportHF getHeader(int reportPageType) {
		return getCurrentReport().getHeader(reportPageType);
	}
	
    /**
     * Return the report footer at the position reportPageType in page.
     * 
     * @param reportPageType ReportPageHeader | ReportPageFooter
     * @return the report page header or footer.
     */ 
	public ReportHF getFooter(int reportPageType) {
		return getCurrentReport().getFooter(reportPageType);
	}

    /**
     * Set the header into the position of reportPageType in page.
     * 
     * @param reportPageType ReportPageHeader | ReportPageFooter
     * @param reportHF The header to be set
     */ 
	public void setHeader(int reportPageType, ReportHF reportHF) {
		getCurrentReport().setHeader(reportPageType,reportHF);
	}

    /**
     * Set the footer into the position of reportPageType in page.
     * 
     * @param reportPageType ReportPageHeader | ReportPageFooter
     * @param reportHF The footer to be set
     */ 
	public void setFooter(int reportPageType, ReportHF reportHF) {
		getCurrentReport().setFooter(reportPageType,reportHF);
	}

    /**
     * Retrieves the CellElement stored at a given location column and row.
     *  
     * @param column the column of the cell element to retrieve.
     * @param row the row of the cell element to retrieve.
     * @return CellElement stored with key{column, row}, 
     * or null if there is no such data.
     */ 
	public CellElement getCellElement(int column, int row) {
		return getCurrentReport().getCellElement(column, row);
	}

    /**
     * Add the specified CellElement into the report body.
     * 
     * @param cellElement The CellElement to be added into the report folder.
     */ 
	public void addCellElement(CellElement cellElement) {
		getCurrentReport().addCellElement(cellElement);
	}
	
	public void addCellElement(CellElement cellElement, boolean isOveride) {
		getCurrentReport().addCellElement(cellElement, isOveride);	
	}

    /**
     * Return the value of the cell.
     * If there is the value,return the value object;
     * If there is no value or the value is null, return null.	
     * 
     * @param column The column which value is got.
     * @param row The row which value is got.
     * @return The value of specified cell.
     */ 
	public Object getCellValue(int column, int row) {
		return getCurrentReport().getCellValue(column, row);
	}

    /**
     * Modifies the value of the cell which is at the position (row, column) in the report body.
     * 
     * @param column The column of the modifying value's position.
     * @param row The row of the modifying value's position.
     * @param newValue The modifying value.
     */  
	public void setCellValue(int column, int row, Object newValue) {
		getCurrentReport().setCellValue(column, row, newValue);
	}

	/**
	 * Remove the specified cellElement from the report body.
	 * 
	 * @param cellElement the cell element to be removed.
	 * @return true if the cell element was removed, otherwise false.
	 */
	public boolean removeCellElement(CellElement cellElement) {
		return getCurrentReport().removeCellElement(cellElement);
	}
	
    /**
     * Retrieves the CellElement stored at a given location column and row after removing it.
     *  
     * @param column the column of the cell element to retrieve.
     * @param row the row of the cell element to retrieve.
     * @return removed CellElement stored with key{column, row} from the report body, 
     * or null if there is no such data.
     */ 
	public CellElement removeCellElement(int column, int row) {
		return getCurrentReport().removeCellElement(column, row);
	}

	public void removeAllCellElements() {
		getCurrentReport().removeAllCellElements();
	}

	/**
	 * 在报表中的第columnIndex列插入一个空列
	 * 
	 * @param columnIndex 列号，第一列为0
	 */
	public void insertColumn(int columnIndex) {
		getCurrentReport().insertColumn(columnIndex);
	}

	/**
	 * 在报表中的第rowIndex行插入一个空行
	 * 
	 * @param rowIndex 行号，第一行为0
	 */
	public void insertRow(int rowIndex) {
		getCurrentReport().insertRow(rowIndex);
	}
	
	/**
	 * 删除指定列，这列的内容也被删除
	 * 
	 * @param columnIndex 要删除的列位置下标
	 */
	public void removeColumn(int columnIndex) {
		getCurrentReport().removeColumn(columnIndex);
	}

	/**
	 * 删除指定行，这行的内容也被删除
	 * 
	 * @param rowIndex 要删除的行位置下标
	 */
	public void removeRow(int rowIndex) {
		getCurrentReport().removeRow(rowIndex);
	}

	public void shrinkToFitRowHeight() {
		getCurrentReport().shrinkToFitRowHeight();
	}

	/**
	 * 检计所有单元素中的数据合法
	 * 
	 * @return 返回所有不合法的的数据（包装到ValueVerifier对象中）
	 */
	public ValueVerifier[] checkValueVerifiers() {
		List list = new ArrayList();
		int len = getReportCount();
		for (int i = 0; i < len; i++) {
			list.addAll(Arrays.asList(getReport(i).checkValueVerifiers()));
		}
		return (ValueVerifier[]) list.toArray(new ValueVerifier[list.size()]);
	}

	/**
	 * 处理报表模板需要保存的更新的记录行
	 * 
	 * @param row 记录的更新记录
	 * @return 更新记录
	 */	
	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
		return getCurrentReport().dealWithUpdateInsertRow(row);
	}
	
	public Iterator floatIterator() {
		return getCurrentReport().floatIterator();
	}
	
	public FloatElement getFloatElement(String name) {
		return getCurrentReport().getFloatElement(name);
	}

	/**
	 * 删除名称为name的自由体控件,并返回删除的控件
	 * 
	 * @param name 自由体浮动控件名称
	 * @return 返回删除的自由体浮动控件
	 */
	public FloatElement removeFloatElement(String name) {
		return getCurrentReport().removeFloatElement(name);
	}
	
	public boolean removeFloatElement(FloatElement floatElement) {
		return getCurrentReport().removeFloatElement(floatElement);
	}

	public void removeAllFloatElements() {
		getCurrentReport().removeAllFloatElements();
	}

	public void addFloatElement(FloatElement floatElement) {
		getCurrentReport().addFloatElement(floatElement);
	}

	/**
	 * Merges the parameters of all sheets through ParameterHelper, in sheet order. An exception
	 * from any sheet stops the merge and is passed on.
	 */
	public Parameter[] getParameters() throws Exception {
		List allParameterList = new ArrayList();
		int workSheetCount = getReportCount();

		for (int i = 0; i < workSheetCount; i++) {
			Report report = getReport(i);
			ParameterHelper.addParametersToParameterList(allParameterList, report.getParameters());
		}

		return (Parameter[]) allParameterList.toArray(new Parameter[allParameterList.size()]);
	}

	public String getPaginateScript() {
		return getCurrentReport().getPaginateScript();
	}

    /**
     * Sets the customize paginate script for this report.
     * 
     * @param paginateScript Sets the customize paginate script for this report.
     */ 
	public void setPaginateScript(String paginateScript) {
		getCurrentReport().setPaginateScript(paginateScript);
	}

    /**
     * Get the specific row's height.
     * 
     * @param row The specific row.
     * @return The specific row's height
     */  
	public int getRowHeight(int row) {
		return getCurrentReport().getRowHeight(row);
	}

    /**
     * Sets the specific row's height by newValue.
     * 
     * @param row The specific row.
     * @param newValue The new height of the specific row
     */  
	public void setRowHeight(int row, int newValue) {
		getCurrentReport().setRowHeight(row, newValue);
	}
	
    /**
     * Get the specific column's width.
     * 
     * @param column The specific column.
     * @return The specific colunm's width
     */  
	public int getColumnWidth(int column) {
		return getCurrentReport().getColumnWidth(column);
	}

    /**
     * Sets the specific column's width by newValue.
     * 
     * @param column the specific column.
     * @param newValue the new width of the specific column.
     */   
	public void setColumnWidth(int column, int newValue) {
		getCurrentReport().setColumnWidth(column, newValue);
	}

    /**
     * Set the specific floatElement to the front place.
     * 
     * @param floatElement The specific floatElement
     */   
	public void bringFloatElementToFront(FloatElement floatElement) {
		getCurrentReport().bringFloatElementToFront(floatElement);
	}

    /**
     * Set the specific floatElement to the back place.
     * 
     * @param floatElement The specific floatElement
     */ 
	public void sendFloatElementToBack(FloatElement floatElement) {
		getCurrentReport().sendFloatElementToBack(floatElement);
	}
	
    /**
     * Move the floatElement one step to the front.
     * 
     * @param floatElement The pointed field
     */ 
	public void bringFloatElementForward(FloatElement floatElement) {
		getCurrentReport().bringFloatElementForward(floatElement);
	}

    /**
     * Move the floatElement one step to the back.
     * 
     * @param floatElement The pointed field
     */ 
	public void sendFloatElementBackward(FloatElement floatElement) {
		getCurrentReport().sendFloatElementBackward(floatElement);
	}

	/**
	 * Return the count of the report's row
	 * 
	 * @return the count of the report's row
	 */
	public int getRowCount() {
		return getCurrentReport().getRowCount();
	}

	/**
	 * Return the count of the report's column
	 * 
	 * @return the count of the report's column
	 */
	public int getColumnCount() {
		return getCurrentReport().getColumnCount();
	}

	/**
	 * Runs each sheet on a clone and swaps the result into the clone, so this book is left
	 * unchanged. setReport rebinds each result sheet to the clone.
	 */
	public Report execute(java.util.Map parameterMap) {
		WorkBook workBook = null;

		try {
			workBook = (WorkBook) clone();
		} catch (CloneNotSupportedException e1) {
			throw new RuntimeException(e1);
		}

		for (int i = 0; i < workBook.getReportCount(); i++) {
			workBook.setReport(i, workBook.getReport(i).execute(parameterMap));
		}

		return workBook;
	}
	
	/**
	 * 复制工作簿，并以填报方式执行其中的每个报表sheet
	 * 
	 * @return 报表
	 */
	public Report execute4Write(java.util.Map parameterMap) {
		WorkBook workBook = null;

		try {
			workBook = (WorkBook) clone();
		} catch (CloneNotSupportedException e1) {
			throw new RuntimeException(e1);
		}

		for (int i = 0; i < workBook.getReportCount(); i++) {
			workBook.setReport(i, workBook.getReport(i).execute4Write(parameterMap));
		}

		return workBook;		
	}

	/**
	 * 生成报表的分页对象.
	 */
	public Iterator generateReportPageIterator() {
		WorkBook workbook = this;
		int size = workbook.getReportCount();
		List reportPageIteratorList = new ArrayList();
		for (int i = 0; i < size; i++) {
			Report report = workbook.getReport(i);
			if (report != null) {
				reportPageIteratorList.add(report.generateReportPageIterator());
			}
		}
		return new MultiIterator(reportPageIteratorList, getReportSettings().getFirstPageNumber());
	}

	/**
	 * Unlike generateReportPageIterator, this neither skips null sheets nor renumbers the pages.
	 * Each page keeps the numbering from its own sheet.
	 */
	public Iterator generateReportPageIterator_2() {
		List itList = new ArrayList();
		int len = getReportCount();
		for (int i = 0; i < len; i++) {
			itList.add(getReport(i).generateReportPageIterator());
		}
		return new IteratorChain((Iterator[]) itList.toArray(new Iterator[itList.size()]));
	}

	// A Iterator wrapper that wrap several iterators to one. For example,set
	// totalPage and currentPageNumber of the Report Page object in the
	// iterator.
	private static class MultiIterator implements Iterator {
		private int totalPage = 0;
		private int currentIndex = -1;
		private List iteratorList = null;
		private int currentPageNumber = 0;
		
		public MultiIterator(List iteratorList, int startPageNumber) {
			this.iteratorList = iteratorList;
			currentPageNumber = startPageNumber;
			for (int i = 0; i < iteratorList.size(); i++) {
				Iterator iterator = (Iterator) iteratorList.get(i);
				if (iterator instanceof SizeIterator) {
					totalPage += ((SizeIterator)iterator).getSize();
				}
			}
			// An empty list leaves currentIndex at -1, so hasNext() is false and next() returns
			// null.
			if (this.iteratorList.size() > 0) {
				currentIndex = 0;
			}
		}

		/**
		 * Moves currentIndex past any exhausted iterator before answering. next() reads from
		 * whatever iterator this call settled on, so callers should call hasNext() before each
		 * next().
		 */
		public boolean hasNext() {
			while (currentIndex >= 0 && currentIndex < iteratorList.size()) {
				Iterator iterator = (Iterator) iteratorList.get(currentIndex);
				if (iterator.hasNext()) {
					return true;
				} else {
					currentIndex++;
				}
			}
			return false;
		}

		public Object next() {
			if (currentIndex >= 0 && currentIndex < iteratorList.size()) {
				Iterator iterator = (Iterator) iteratorList.get(currentIndex);
				ReportPage reportPage = (ReportPage) iterator.next();

				// Every page returned gets the book-wide total and a running number. Each page's
				// own per-sheet numbering is overwritten here.
				reportPage.setTotalPages(totalPage);
				reportPage.setCurrentPageNumber(currentPageNumber);
				currentPageNumber++;
				return reportPage;
			} else {
				return null;
			}
		}

		/**
		 * Removal is ignored. Calling it changes nothing.
		 */
		public void remove() {
		}
	}

	/**
	 * 读取报表的XML文件的数据
	 * 
	 * @param element 要读取的XML元素
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = tmpElem.getTagName();
				// A Report element must carry a "class" attribute. Without one, report stays null
				// and the next line fails.
				if ("Report".equals(name)) {					
					Report report = null;
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
						report = ReportXMLUtils.readReportFromClassName(tmpVal);
					}
					report.readXML(tmpElem);					
					String	sheetName = "";
					// When both attributes exist, "name" wins over "title". When neither exists,
					// the name is "", which getSheetName shows as "Sheet" plus the index.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "title")) != null) {
		            	sheetName = tmpVal; 
					}
		            if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
		            	sheetName = tmpVal;
		            }
					addReport(sheetName, report);
					report.setWorkBook(this);
				} else if (name.equals("WorkBookAttributes")) {
					String tmpVal ;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "autoRecalculate")) != null) {
						setAutoRecalculate(Boolean.valueOf(tmpVal).booleanValue());
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "autoRecalcaculate")) != null) {
						setAutoRecalculate(Boolean.valueOf(tmpVal).booleanValue());
					}
				} else if ("XMLable".equals(name)) {
					XMLable xmlable = null;
					String tmpVal ;
					// A class that cannot be loaded or read is logged, not thrown. The attribute
					// is then still set, to null, or to a partly read object when readXML was what
					// failed.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
						try {
							Class reportClass = FRCoreContext.classForName(tmpVal);
							xmlable = (XMLable) reportClass.newInstance();
							xmlable.readXML(tmpElem);
						} catch (Exception e) {
						    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						}
					}
					setXMLable(xmlable);
				} else if ("TemporaryObject".equals(name)) {
					// Read the same way as XMLable, except the result is stored as the temporary
					// object.
					XMLable xmlable = null;
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
						try {
							Class reportClass = FRCoreContext.classForName(tmpVal);
							xmlable = (XMLable) reportClass.newInstance();
							xmlable.readXML(tmpElem);

						} catch (Exception e) {
						    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
						}
					}
					setTemporaryObject(xmlable);
				}
			}
		}
	}

	/**
	 * 保存模板数据到指定的流
	 * 
	 * @param writer 保存模板数据到指定的流
	 */
	public void writeXML (PrintWriter writer) {
		String tmpName;
		int reportCount = getReportCount();
		for (int i = 0; i < reportCount; i++) {
			Report report = getReport(i);
			if (report != null) {
				tmpName = report.getClass().getName();
				// Names go through getSheetName, so empty names are saved as "Sheet" plus the
				// index, and the encoding keeps quotes and markup valid in the attribute.
				writer.println("<Report class=\"" + tmpName + "\"" + " name=\""
						+ BaseXMLUtils.xmlAttrEncode(getSheetName(i)) +  "\"" + ">");
				report.writeXML(writer);
				writer.println("</Report>");
			}
		}
		if (getXMLable() != null) {
			writer.println("<XMLable class=\"" + getXMLable().getClass().getName() + "\">");
			getXMLable().writeXML(writer);
			writer.println("</XMLable>");
		}
		// A temporary object that is not an XMLable is not saved.
		if (temporaryObject != null && temporaryObject instanceof XMLable) {
			writer.println("<TemporaryObject class=\"" + temporaryObject.getClass().getName() + "\">");
			((XMLable) temporaryObject).writeXML(writer);
			writer.println("</TemporaryObject>");
		}
	}

	/**
	 * Builds new name and report lists so the clone shares no list with this book. Each cloned
	 * sheet is bound to the clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone is also shallow for the workBook field and selectedIndex, which are copied as
		// they are.
		WorkBook workBookClone = (WorkBook) super.clone();

		List newNameList = new java.util.ArrayList();
		List newReportList = new java.util.ArrayList();

		for (int i = 0; i < getReportCount(); i++) {
			// Names are copied through getSheetName, so empty names become "Sheet" plus the index
			// in the clone.
			newNameList.add(this.getSheetName(i));

			Report newReport = (Report) getReport(i).clone();
			newReportList.add(newReport);
			newReport.setWorkBook(workBookClone);
		}

		workBookClone.sheetNameList = newNameList;
		workBookClone.reportList = newReportList;
		// The temporary object is not cloned, so both books share the same reference.
		if (getXMLable() != null) {
			workBookClone.setXMLable((XMLable) getXMLable().clone());
		}

		return workBookClone;
	}
	
	/**
	 * 遍历所有的CellElement
	 */
	public Iterator cellIterator() {
		return getCurrentReport().cellIterator();
	}
	
	/**
	 * 得到第columnIndex列的所有CellElement的遍历器
	 * Return the column number 'column' of the Iterator 
	 * 
	 * @param columnIndex 列号，第一列为0，不能为负数。
	 * @return 得到第columnIndex列的所有CellElement的遍历器
	 * 
	 */
	public Iterator getColumn(int columnIndex) {
		return getCurrentReport().getColumn(columnIndex);
	}
	
	/**
	 * 得到第rowIndex行的所有CellElement的遍历器
	 * Return 'row' of the Iterator
	 * 
	 * @param rowIndex 行号，第一行为0，不能为负数。
	 * @return 得到第rowIndex行的所有CellElement的遍历器
	 * 
	 */
	public Iterator getRow(int rowIndex) {
		return getCurrentReport().getRow(rowIndex);
	}
	
    /**
     * Merges the specified cells together to one cell. 
     * 
     * @param rowFrom The start row.
     * @param rowTo The end row.
     * @param colFrom The start column.
     * @param colTo The end column.
     */
	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
		getCurrentReport().merge(rowFrom, rowTo, colFrom, colTo);
	}
	
	/**
	 * 返回所有与矩形<br>
	 * column, row, width, height<br>
	 * 相交的CellElement
	 * 
	 * @param column 左上角列位置
	 * @param row 左上角行位置
	 * @param width 匹配范围列数量
	 * @param height 匹配范围行数量
	 * @return 与矩形<br>
	 * column, row, width, height<br>
	 * 相交的CellElement
	 */
	public Iterator intersect(int column, int row, int width, int height) {
		return getCurrentReport().intersect(column,row,width,height);
	}
	
	/**
	 * 得到下一个sheet名字
	 * @return 下一个sheet名字
	 */
	private String getNextSheetName() {
		// Picks a default name of the form "sheetN". It walks the names in order. For each name
		// that matches "sheet" plus a positive number with no leading zero (case ignored), it
		// tries that number plus one. It takes that candidate if the name is unused or if this is
		// the last name in the list. Example: for ["sheet1", "sheet2"], index 0 gives "sheet2",
		// which is taken, and index 1 gives "sheet3", so "sheet3" is the result. An empty list, or
		// one with no name in that form, gives "sheet1".
		String result = "sheet1";
		for (int i = 0; i < sheetNameList.size(); i++) {
			String previous = (String)sheetNameList.get(i);
			if (previous.toLowerCase().matches("^sheet[1-9]\\d*$")) {
				String tempSheetNumber = "sheet" + (Integer.parseInt(previous.toLowerCase().substring(5)) + 1);
				// On the last entry the candidate is accepted without checking whether it is
				// unused.
				if (i == sheetNameList.size() - 1 || containsIgnoreCase(sheetNameList, tempSheetNumber) != true) {
					result = tempSheetNumber;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only String elements are compared, and other elements are skipped. The comparison uses
	 * equalsIgnoreCase, so "Sheet2" counts as a match for "sheet2".
	 */
	private boolean containsIgnoreCase(List list, String string) {
		for (int i = 0; i < list.size(); i++) {
			Object object = list.get(i);
			if (object instanceof String) {
				if (((String)object).equalsIgnoreCase(string)) {
					return true;
				}
			}
		}
		return false;
	}

	public ReportExportAttr getReportExportAttr() {
		return getCurrentReport().getReportExportAttr();
	}
	
	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		getCurrentReport().setReportExportAttr(reportExportAttr);
	}

}
