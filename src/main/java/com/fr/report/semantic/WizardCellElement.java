/*
 * Holds the settings for one wizard-built report cell (data set name, column reference, style,
 * filter condition, summary code, sort order and cell size) and turns them into a CellElement
 * whose value is a DSColumn. The toCellElement overloads all funnel into the five-argument form,
 * filling in position 0,0, a 1x1 span and direction 0 when not given. readXML and writeXML persist
 * the fields as a WCellAttr element followed by optional Style and Condition elements, and readXML
 * only overwrites fields whose attribute or child element is present. clone gives the copy its own
 * condition but shares the style object.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.AbstractDataFunction;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WizardCellElement implements Serializable, Cloneable {
    private String tableDataName;
    private String columnName;
    /**
     * Starts as Style.DEFAULT_STYLE; it must not be null when toCellElement runs, because that
     * method calls deriveTextStyle on it.
     */
    private Style style = Style.DEFAULT_STYLE;
    private Condition condition;
    /**
     * 0 means no summary: toCellElement attaches a SummaryGrouper only for a non-zero code, which
     * goes straight to AbstractDataFunction.createDataFunction.
     */
    private int summary = 0;
    /**
     * Passed unchanged to DSColumn.setOrder when the cell is built.
     */
    private int order = 1;
    /**
     * Size defaults are stored, read and written with the XML but are not used by toCellElement.
     */
    private int rowHeight = 19;
    private int columnWidth = 72;

    public WizardCellElement() {
    }
    
    public String getTableDataName() {
        return this.tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Style getStyle() {
        return this.style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRowHeight(int h){
        this.rowHeight = h;
    }

    public void setColumnWidth(int w){
        this.columnWidth = w;
    }

    public int getRowHeight(){
        return this.rowHeight;
    }

    public int getColumnWidth(){
        return this.columnWidth;
    }

    public CellElement toCellElement() {
        return toCellElement(0, 0);
    }
    public CellElement toCellElement(int column, int row) {
        return toCellElement(column, row, (byte) 0);
    }
    
    public CellElement toCellElement(int column, int row, byte direction) {
        return toCellElement(column, row, 1, 1, direction);
    }
    
    /**
     * Builds a fresh cell at the given position and span, makes it a non-extendable expanding cell
     * in the given direction, and binds it to this element's data set column, order, condition and
     * summary.
     */
    public CellElement toCellElement(int column, int row, int columnSpan, int rowSpan, byte direction) {
        CellElement tmpCellElement = new CellElement(column, row, columnSpan, rowSpan, null);

        // A new CellElement may have no expand attributes yet, so one is created and attached
        // before the direction and extendable flag are set on it.
        CellExpandAttr cellExpandAttr = tmpCellElement.getCellExpandAttr();
        if(cellExpandAttr == null)
        {
            cellExpandAttr = new CellExpandAttr();
            tmpCellElement.setCellExpandAttr(cellExpandAttr);
        }
        cellExpandAttr.setDirection(direction);
        cellExpandAttr.setExtendable((byte) 0);

        // The cell was constructed with a null value, so normally a new DSColumn is installed
        // here; the cast below reads back whichever DSColumn the cell now holds.
        Object value = tmpCellElement.getValue();
        DSColumn dsColumn = null;
        if (value != null && (value instanceof DSColumn)) {
            // continue
        } else {
            dsColumn = new DSColumn();
            tmpCellElement.setValue(dsColumn);
        }
        dsColumn = (DSColumn)tmpCellElement.getValue();

        dsColumn.setDSName(this.tableDataName);
        // columnName must be set: startsWith on null throws NullPointerException. "#3" becomes
        // serial number 3 via parseInt("3"), "#x" throws NumberFormatException, and any other text
        // such as "AMOUNT" is used as a column name.
        String columnExp = this.columnName;

        TableDataColumn tableDataColumn;
        if (columnExp.startsWith("#")) {
            int serialNumber = Integer.parseInt(columnExp.substring(1));
            tableDataColumn = TableDataColumn.createColumn(serialNumber);
        } else {
            tableDataColumn = TableDataColumn.createColumn(columnExp);
        }
        dsColumn.setColumn(tableDataColumn);
        dsColumn.setOrder(this.order);
        // Without a stored condition the DSColumn keeps whatever condition it already has.
        if(this.condition != null)
            dsColumn.setCondition(this.condition);
        if (this.summary != 0) {
            SummaryGrouper g = new SummaryGrouper();
            g.setFunction(AbstractDataFunction.createDataFunction(this.summary));
            dsColumn.setGrouper(g);
        }

        // The cell gets a style derived through deriveTextStyle(0), not the stored style object
        // itself.
        Style style = this.getStyle();
        style = style.deriveTextStyle(0);
        tmpCellElement.setStyle(style);

        return tmpCellElement;
    }


    /**
     * Looks only at direct child elements; WCellAttr supplies the scalar fields, Style and
     * Condition the objects. A missing attribute leaves the current value, a non-numeric order,
     * summary, width or height throws NumberFormatException, and a repeated tag lets the later one
     * win.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                if ("WCellAttr".equals(tmpName)) {
                    String tmpVal = null;
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "tableDataName")) != null)
                        this.setTableDataName(tmpVal);
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "columnName")) != null)
                        this.setColumnName(tmpVal);
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "order")) != null)
                        this.setOrder(Integer.parseInt(tmpVal));
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "summary")) != null)
                        this.summary = Integer.parseInt(tmpVal);

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "columnWidth"))!= null)
                        this.columnWidth = Integer.parseInt(tmpVal);
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "rowHeight")) != null)
                        this.rowHeight = Integer.parseInt(tmpVal);

                } else if ("Style".equals(tmpName)) {
                    this.setStyle(ReportXMLUtils.readFullStyle(tmpElem));
                } else if ("Condition".equals(tmpName)) {
                    this.condition = DataXMLUtils.readXMLCondition(tmpElem);
                }
            }
        }
    }
    /**
     * Always writes all six WCellAttr attributes, then Style and Condition when present, using the
     * same tag names readXML expects, so its output reads back into an equal set of fields.
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<WCellAttr tableDataName=\"" + BaseXMLUtils.xmlAttrEncode(getTableDataName()) + "\" " +
					   "columnName=\"" + BaseXMLUtils.xmlAttrEncode(getColumnName()) + "\" " +
					   "order=\"" + getOrder() + "\" " +
					   "summary=\"" + getSummary() + "\" " +
					   "columnWidth=\"" + getColumnWidth() + "\" " +
					      "rowHeight=\"" + getRowHeight() + "\"" +
					   " />");
        if (this.getStyle() != null) {
            ReportXMLUtils.writeStyle(writer, style);
        }
		if(condition != null)
		{
			DataXMLUtils.writeXMLCondition(writer, condition);
		}

    }

    /**
	 * 深度克隆这个单元格属性
	 * @return 克隆后的对象
	 * @exception CloneNotSupportedException 如果有属性不能被克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		WizardCellElement newWizardCellElement = null;

		// super.clone copies every field shallowly; the condition is then replaced by its own
		// clone so changing the copy's condition leaves this one untouched, while the style stays
		// shared.
		newWizardCellElement = (WizardCellElement)super.clone();

        if(this.condition != null){
			newWizardCellElement.setCondition((Condition)this.condition.clone());
        }

		return newWizardCellElement;
	}
	
}
