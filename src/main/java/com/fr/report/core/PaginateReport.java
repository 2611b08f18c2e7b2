/*
 * Wraps a WorkSheet for page-by-page output: the cell, float element, structure and execution
 * methods forward to the sheet, while two integer lists for rows and columns are held here.
 * generateReportPageIterator walks the pages through a PaginateReportIterator built on this
 * report. The two lists are left out of Java serialization; writeXML and readXML save and restore
 * them together with the sheet's own XML, which goes inside a packee element. Cloning copies both
 * lists so the copy never shares them.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.SizeIterator;
import com.fr.base.core.list.IntList;
import com.fr.data.UpdateInsertRow;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 描述: Paginate Report, 包装一个WorkSheet并按页生成内容.
 */
public class PaginateReport extends PackedReport {
	/**
	 * Marked transient, so default Java serialization skips it; writeXML stores it as
	 * comma-separated text, readXML rebuilds it, and readXML skips the list if it is null.
	 */
	private transient IntList oiRowIntList = new IntList();
	/**
	 * Column counterpart of oiRowIntList, stored and restored the same way under OIColumnIntList.
	 */
	private transient IntList oiColumnIntList = new IntList();

	public PaginateReport() {
		this(new WorkSheet());
	}

	/**
	 * Taking only a WorkSheet is what lets toWorkSheet cast packee back to that type.
	 */
	public PaginateReport(WorkSheet packee) {
		super(packee);
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it change what writeXML saves.
	 */
	public IntList getRowOIIntList() {
		return oiRowIntList;
	}

	public IntList getColumnOIIntList() {
		return oiColumnIntList;
	}

	/**
	 * 描述: 生成报表页迭代器
	 *
	 * @return java.util.Iterator 该迭代器每个元素对应一页的内容
	 */
	public Iterator generateReportPageIterator() {
		// Builds the page iterator over this report and wraps it with the page count taken from
		// pri.size() at call time, so the total is known before the first page is read.
		PaginateReportIterator pri = new PaginateReportIterator(this);
		return new SizeIterator(pri.size(), pri);
	}

	/**
	 * 返回WorkSheet.
	 *
	 * @return Worksheet.
	 */
	public WorkSheet toWorkSheet() {
		return (WorkSheet) packee;
	}

	public void addCellElement(CellElement ce) {
		packee.addCellElement(ce);
	}

	public void addCellElement(CellElement ce, boolean override) {
		packee.addCellElement(ce, override);
	}

	public void addFloatElement(FloatElement fe) {
		packee.addFloatElement(fe);
	}

	public void bringFloatElementForward(FloatElement fe) {
		packee.bringFloatElementForward(fe);
	}

	public void bringFloatElementToFront(FloatElement fe) {
		packee.bringFloatElementToFront(fe);
	}

	public Iterator cellIterator() {
		return packee.cellIterator();
	}

	public ValueVerifier[] checkValueVerifiers() {
		return packee.checkValueVerifiers();
	}

	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow uir) {
		return packee.dealWithUpdateInsertRow(uir);
	}

	/**
	 * 执行报表。
	 *
	 * @param parameterMap
	 *            参数列表.
	 * @return 执行后的报表.
	 */
	public Report execute(Map parameterMap) {
		return packee.execute(parameterMap);
	}

	/**
	 * 执行报表。在执行填报的报表时所用。
	 *
	 * @param parameterMap
	 *            参数列表.
	 * @return 执行后的报表.
	 */
	public Report execute4Write(Map parameterMap) {
		return packee.execute4Write(parameterMap);
	}

	public Iterator floatIterator() {
		return packee.floatIterator();
	}

	public CellElement getCellElement(int column, int row) {
		return packee.getCellElement(column, row);
	}

	public Object getCellValue(int column, int row) {
		return packee.getCellValue(column, row);
	}

	public Iterator getColumn(int column) {
		return packee.getColumn(column);
	}

	public int getColumnCount() {
		return packee.getColumnCount();
	}

	public FloatElement getFloatElement(String name) {
		return packee.getFloatElement(name);
	}

	public Iterator getRow(int row) {
		return packee.getRow(row);
	}

	public int getRowCount() {
		return packee.getRowCount();
	}

	public void insertColumn(int columnIndex) {
		packee.insertColumn(columnIndex);
	}

	public void insertRow(int rowIndex) {
		packee.insertRow(rowIndex);
	}

	public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
		return packee.intersect(column, row, columnSpan, rowSpan);
	}

	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
		packee.merge(rowFrom, rowTo, colFrom, colTo);
	}

	public void recalculate(Map parameterMap) {
		packee.recalculate(parameterMap);
	}

	public void removeAllCellElements() {
		packee.removeAllCellElements();
	}

	public void removeAllFloatElements() {
		packee.removeAllFloatElements();
	}

	public boolean removeCellElement(CellElement cellElement) {
		return packee.removeCellElement(cellElement);
	}

	public CellElement removeCellElement(int column, int row) {
		return packee.removeCellElement(column, row);
	}

	public void removeColumn(int columnIndex) {
		packee.removeColumn(columnIndex);
	}

	public FloatElement removeFloatElement(String name) {
		return packee.removeFloatElement(name);
	}

	public boolean removeFloatElement(FloatElement fe) {
		return packee.removeFloatElement(fe);
	}

	public void removeRow(int rowIndex) {
		packee.removeRow(rowIndex);
	}

	public void sendFloatElementBackward(FloatElement fe) {
		packee.sendFloatElementBackward(fe);
	}

	public void sendFloatElementToBack(FloatElement fe) {
		packee.sendFloatElementToBack(fe);
	}

	public void setCellValue(int column, int row, Object value) {
		packee.setCellValue(column, row, value);
	}

	public void shrinkToFitRowHeight() {
		packee.shrinkToFitRowHeight();
	}

	/**
	 * Only child elements count; text and other nodes between them are ignored, and tags other
	 * than the three handled ones are skipped silently.
	 */
	public void readXML(Element element) {
		Element tmpElem;
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				tmpElem = (Element) node;
				String tmpName = tmpElem.getTagName();
				if (tmpName.equals("OIRowIntList")) {
					String tmpVal;
					// Existing entries are not cleared first, and when getElementValue returns
					// null the list is left as it was.
					if (oiRowIntList != null && (tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						String valueStringArray[] = Utils.splitString(tmpVal, ',');
						for (int k = 0; k < valueStringArray.length; k++) {
							if (valueStringArray[k] != null && valueStringArray[k].length() > 0) {
								// Each value is inserted at k, its position in the split text, so
								// "4,7" puts 4 at index 0 and 7 at index 1; a non-numeric entry
								// makes Integer.parseInt throw NumberFormatException out of
								// readXML.
								oiRowIntList.add(k, Integer.parseInt(valueStringArray[k]));
							}
						}
					}
				} else if (tmpName.equals("OIColumnIntList")) {
					String tmpVal;
					if (oiColumnIntList != null && (tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
						String valueStringArray[] = Utils.splitString(tmpVal, ',');
						for (int k = 0; k < valueStringArray.length; k++) {
							if (valueStringArray[k] != null && valueStringArray[k].length() > 0) {
								oiColumnIntList.add(k, Integer.parseInt(valueStringArray[k]));
							}
						}
					}
				} else if (tmpName.equals("packee")) {
					// The whole packee element is passed to the sheet, which reads its own content
					// inside it, matching the wrapping that writeXML uses.
					packee.readXML(tmpElem);
				}
			}
		}
	}

	/**
	 * Writes the row list, then the column list, then the sheet inside a packee element; a row
	 * list of 2, 5, 9 becomes <OIRowIntList><![CDATA[2,5,9]]> with the closing tag on the next
	 * line, and an empty list gives empty CDATA.
	 */
	public void writeXML(PrintWriter writer) {
		int rowLen;

		writer.print("<OIRowIntList>");
		StringBuffer rowBuf = new StringBuffer();
		rowLen = oiRowIntList.size();
		for (int i = 0; i < rowLen; i++) {
			if (i != 0) {
				rowBuf.append(",");
			}
			rowBuf.append(oiRowIntList.get(i));
		}
		writer.print("<![CDATA[");
		writer.print(rowBuf.toString());
		writer.println("]]>");
		writer.println("</OIRowIntList>");

		writer.print("<OIColumnIntList>");
		StringBuffer columnBuf = new StringBuffer();
		// rowLen is reused here to hold the column list's size.
		rowLen = oiColumnIntList.size();
		for (int i = 0; i < rowLen; i++) {
			if (i != 0) {
				columnBuf.append(",");
			}
			columnBuf.append(oiColumnIntList.get(i));
		}
		writer.print("<![CDATA[");
		writer.print(columnBuf.toString());
		writer.println("]]>");
		writer.println("</OIColumnIntList>");

		writer.print("<packee>");
		packee.writeXML(writer);
		writer.print("</packee>");
	}

	public Object clone() throws CloneNotSupportedException {
		// When packee is set, super.clone already gives the copy its own clone of the wrapped
		// sheet, but it leaves both IntList objects shared with this report.
		PaginateReport newObj = (PaginateReport) super.clone();
		IntList newOIColumnIntList = new IntList();
		for (int i = 0; i < oiColumnIntList.size(); i++) {
			newOIColumnIntList.add(oiColumnIntList.get(i));
		}
		IntList newRowIntList = new IntList();
		for (int i = 0; i < oiRowIntList.size(); i++) {
			newRowIntList.add(oiRowIntList.get(i));
		}
		// Assigning the fresh lists means adding to either report's lists afterwards does not
		// change the other's.
		newObj.oiColumnIntList = newOIColumnIntList;
		newObj.oiRowIntList = newRowIntList;
		return newObj;
	}
}
