/*
 * Describes a cross-tab report built from three groups of wizard cells and places them on a
 * WorkBook. Column cells stack downward in one column and row cells run across the row below them.
 * Summary cells go in the column-cell column, starting on the row-cell row, and a corner cell at
 * the start position shows the joined field names. generateReport creates a WorkBook, registers
 * the inherited table data, places the cells from (0,0) and then applies the parameter-window
 * settings. readXML and writeXML extend the inherited XML with a CrossWizardRpt element that holds
 * the three groups.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.Style;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.painter.BiasTextPainter;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CrossWizardRpt extends AbstractWizardRpt {

    private List columnWizardCellList;  // Vertical List
    private List rowWizardCellList;  // Horizontal List
    private List summaryWizardCellList;  // Summary List

    public CrossWizardRpt () {
    	super();
        columnWizardCellList = new ArrayList();
        rowWizardCellList = new ArrayList();
        summaryWizardCellList = new ArrayList();
    }

    public WorkBook generateReport () {
		WorkBook workBook = new WorkBook();
		WorkSheet workSheet = new WorkSheet();
		workSheet.setAutoRecalculate(false);
		workBook.getReportSettings().setShrinkRowHeightToFitContent(true);
      	workSheet.getReportSettings().setShrinkRowHeightToFitContent(true); 

		// This value is replaced later by getParameterWindowPosition, so the stored setting is the
		// one that takes effect.
		workBook.getReportParameterAttr().setWindowPosition(1);
		workBook.addReport(workSheet);
    	// Registers each inherited table data with the workbook under the same name, in insertion
    	// order.
    	Iterator nameIterator = this.getTableDataNameIterator();
    	while (nameIterator.hasNext()) {
    		String  name =  (String)nameIterator.next();
			TableData innerTableData = getTableData(name);
			workBook.putTableData(name, innerTableData);
    	}
		this.insertIntoReport(workBook, ColumnRow.valueOf(0,0));
   		ReportParameterAttr reportParameterAttr = workBook.getReportParameterAttr();
   		if (reportParameterAttr == null) {
	    	reportParameterAttr = new ReportParameterAttr();
	    	workBook.setReportParameterAttr(reportParameterAttr);
   		}
   		reportParameterAttr.setShowWindow(isShowParameterWindow());
   		reportParameterAttr.setWindowPosition(getParameterWindowPosition());
		return workBook;
    }

    public void insertIntoReport (Report report, ColumnRow cr) {
    	// Only a WorkBook receives the cells; any other Report is left unchanged.
    	if (! (report instanceof WorkBook)) {return;}
    	WorkBook workBook = (WorkBook) report;
    	int beginColumn = cr.getColumn();
    	int beginRow = cr.getRow();
    	// Collects the names of the column cells and then the row cells, joined by "|", for the
    	// corner cell. With column names A, B and row names X, Y, the text is A|B|X|Y.
    	StringBuffer columnNames = new StringBuffer();
    	for (int i = 0; i < columnWizardCellList.size(); i++) {
			WizardCellElement wizardCellElement = (WizardCellElement)columnWizardCellList.get(i);
				if (columnNames.length() != 0) columnNames.append("|");
				columnNames.append(wizardCellElement.getColumnName());
	    	addWCelllElementCondition(workBook, wizardCellElement);
			// Column cell i goes in the column just right of the row cells, i rows down. With 3
			// row cells and cr at (0,0), the column cells land in column 3, at rows 0, 1 and so
			// on.
			CellElement tmpCellElement = wizardCellElement.toCellElement(
                rowWizardCellList.size() + beginColumn, i + beginRow, (byte)1);
	    	workBook.addCellElement(tmpCellElement);
	    	// Widths and heights only grow, so when cells share a column or row the largest
	    	// requested size wins. Column cells and summary cells share a column.
	    	int width = Math.max(workBook.getColumnWidth(tmpCellElement.getColumn()), wizardCellElement.getColumnWidth());
	    	workBook.setColumnWidth(tmpCellElement.getColumn(),width);
	    	int height = Math.max(workBook.getRowHeight(tmpCellElement.getRow()), wizardCellElement.getRowHeight());
	    	workBook.setRowHeight(tmpCellElement.getRow(),height);
    	}
    	for (int i = 0; i < rowWizardCellList.size(); i++) {
			WizardCellElement wizardCellElement = (WizardCellElement) rowWizardCellList.get(i);
				if (columnNames.length() != 0) columnNames.append("|");
				columnNames.append(wizardCellElement.getColumnName());
	    	addWCelllElementCondition(workBook, wizardCellElement);
            // Row cell i goes in column i on the row just below the column cells, and is also
            // given 1 and the summary-cell count.
            CellElement tmpCellElement = wizardCellElement.toCellElement(
                i + beginColumn, columnWizardCellList.size() + beginRow, 1,
                summaryWizardCellList.size(), (byte) 0);
	    	workBook.addCellElement(tmpCellElement);
	    	int width = Math.max(workBook.getColumnWidth(tmpCellElement.getColumn()), wizardCellElement.getColumnWidth());
	    	workBook.setColumnWidth(tmpCellElement.getColumn(),width);
	    	int height = Math.max(workBook.getRowHeight(tmpCellElement.getRow()), wizardCellElement.getRowHeight());
	    	workBook.setRowHeight(tmpCellElement.getRow(),height);
    	}
    	for (int i = 0; i < summaryWizardCellList.size(); i++) {
			WizardCellElement wizardCellElement = (WizardCellElement) summaryWizardCellList.get(i);
	    	addWCelllElementCondition(workBook, wizardCellElement);
			// With 2 column cells and 3 row cells from (0,0), summary cell i is placed at column
			// 3, row 2 + i.
			CellElement tmpCellElement = wizardCellElement.toCellElement(
                rowWizardCellList.size() + beginColumn,
                columnWizardCellList.size() + i + beginRow, (byte) 2);
	    	workBook.addCellElement(tmpCellElement);
	    	int width = Math.max(workBook.getColumnWidth(tmpCellElement.getColumn()), wizardCellElement.getColumnWidth());
	    	workBook.setColumnWidth(tmpCellElement.getColumn(),width);
	    	int height = Math.max(workBook.getRowHeight(tmpCellElement.getRow()), wizardCellElement.getRowHeight());
	    	workBook.setRowHeight(tmpCellElement.getRow(),height);
    	}
    // 添加字段带提示的表头单元格
	BiasTextPainter bias = new BiasTextPainter(columnNames.toString());
	bias.setIsBackSlash(false);
	// The corner cell sits at cr and is given the row-cell count and then the column-cell count.
	// With 3 row cells and 2 column cells it gets 3 and 2.
	CellElement tmpCellElement = new CellElement(beginColumn, beginRow,
               rowWizardCellList.size(), columnWizardCellList.size(),
                                     bias);
	workBook.addCellElement(tmpCellElement);
    // The corner cell's column and row are raised to at least 100 and 30, and never reduced.
    int width = Math.max(workBook.getColumnWidth(tmpCellElement.getColumn()), 100);
	workBook.setColumnWidth(tmpCellElement.getColumn(),width);
	int height = Math.max(workBook.getRowHeight(tmpCellElement.getRow()), 30);
	workBook.setRowHeight(tmpCellElement.getRow(), height);
        // 为表格设置边框样式
        Iterator iterator = workBook.cellIterator();
        
        // Every cell in the workbook gets a black border of width 1 on all four sides, including
        // cells that were there before this call.
        while (iterator.hasNext()) {
        	tmpCellElement = (CellElement)iterator.next();
        	if (tmpCellElement != null ) {
        		Style style = tmpCellElement.getStyle();
        		tmpCellElement.setStyle(style.deriveBorder(1 , Color.black,
        				1 , Color.black,
        				1 , Color.black,
        				1 , Color.black));
        	} 
        }
    }

    public void addColumnWizardCell (WizardCellElement ce) {
		columnWizardCellList.add(ce);
    }

    public int getColumnWizardCellCount () {
		return columnWizardCellList.size();
    }

    public WizardCellElement getColumnWizaredCell (int idx) {
		return (WizardCellElement)columnWizardCellList.get(idx);
    }

    public void clearColumnWizardCell () {
		columnWizardCellList.clear();
    }


    public void addRowWizardCell (WizardCellElement ce) {
		rowWizardCellList.add(ce);
    }

    public int getRowWizardCellCount () {
		return rowWizardCellList.size();
    }

    public WizardCellElement getRowWizaredCell (int idx) {
		return (WizardCellElement)rowWizardCellList.get(idx);
    }

    public void clearRowWizardCell () {
		rowWizardCellList.clear();
    }

    public void addSummaryWizardCell (WizardCellElement ce) {
		summaryWizardCellList.add(ce);
    }

    public int getSummaryWizardCellCount () {
		return summaryWizardCellList.size();
    }

    public WizardCellElement getSummaryWizaredCell (int idx) {
		return (WizardCellElement)summaryWizardCellList.get(idx);
    }

    public void clearSummaryWizardCell () {
		summaryWizardCellList.clear();
    }


    public void readXML(Element element){
        // The inherited table data and parameter settings are read first. The three cell lists are
        // then emptied, so the file replaces the current cells rather than adding to them.
        super.readXML(element);

        clearColumnWizardCell();
        clearRowWizardCell();
        clearSummaryWizardCell();

        Element cellsElement = element;
        // getElementsByTagName searches all descendants, so the first CrossWizardRpt found
        // anywhere below is used. Without one, cell elements are read directly from the element
        // itself.
        NodeList wrapperList = element.getElementsByTagName("CrossWizardRpt");
        if (wrapperList.getLength() > 0) {
            cellsElement = (Element) wrapperList.item(0);
        }
        NodeList nodeList = cellsElement.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if(node instanceof Element){
               Element tmpElem = (Element)node;
               String tmpName = tmpElem.getTagName();
               // Each tag goes to its own list in document order. Groups may therefore appear in
               // any order, and the order inside each group is kept. Unknown tags are ignored.
               if("RowWizardCellElement".equals(tmpName)){
	               WizardCellElement wizardCellElement = new WizardCellElement();
                   wizardCellElement.readXML(tmpElem);
                   rowWizardCellList.add(wizardCellElement);
               }
               else if("ColumnWizardCellElement".equals(tmpName)){
	               WizardCellElement wizardCellElement = new WizardCellElement();
                   wizardCellElement.readXML(tmpElem);
	               columnWizardCellList.add(wizardCellElement);
               }
               else if("SummaryWizardCellElement".equals(tmpName)){
	               WizardCellElement wizardCellElement = new WizardCellElement();
                   wizardCellElement.readXML(tmpElem);
	               summaryWizardCellList.add(wizardCellElement);
               }
            }
        }
    }

    public void writeXML(PrintWriter writer){

      // Inherited content comes first, followed by the CrossWizardRpt wrapper that readXML looks
      // for. Row cells are written before column cells and summary cells.
      super.writeXML(writer);

      writer.println("<CrossWizardRpt>");
      int len = rowWizardCellList.size();
      for (int i = 0; i < len; i++) {
          WizardCellElement ce = (WizardCellElement) rowWizardCellList.get(i);
          writer.println("<RowWizardCellElement>");
          ce.writeXML(writer);
          writer.println("</RowWizardCellElement>");
      }
      int len1 = columnWizardCellList.size();
      for (int i = 0; i < len1; i++) {
          WizardCellElement ce = (WizardCellElement) columnWizardCellList.get(i);
          writer.println("<ColumnWizardCellElement>");
          ce.writeXML(writer);
          writer.println("</ColumnWizardCellElement>");
      }
      int len2 = summaryWizardCellList.size();
      for (int i = 0; i < len2; i++) {
          WizardCellElement ce = (WizardCellElement) summaryWizardCellList.get(i);
          writer.println("<SummaryWizardCellElement>");
          ce.writeXML(writer);
          writer.println("</SummaryWizardCellElement>");
      }
      writer.println("</CrossWizardRpt>");

    }

}
