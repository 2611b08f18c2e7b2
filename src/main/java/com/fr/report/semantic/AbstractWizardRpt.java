/*
 * Holds the named table data and parameter-window settings for wizard report definitions, and
 * leaves report generation and cell placement to subclasses. Names and data live in two parallel
 * lists that every mutator updates together, so a name's index also locates its data. readXML and
 * writeXML carry this state as a TableDataMap element and a ParameterAttributes element. clone
 * gives the copy its own lists.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractWizardRpt implements WizardRpt {

    /**
     * Kept parallel to tableDataList, so entry i of each list belongs together. Insertion order is
     * the order that getTableDataNameIterator and writeXML follow.
     */
    private List tableDataNameList = new ArrayList();
    private List tableDataList = new ArrayList();
	
    private boolean showParameterWindow = true;
    private int parameterWindowPosition = 1;

    public AbstractWizardRpt() {
    }
    
    public void setShowParameterWindow(boolean isShow) {
    	showParameterWindow = isShow;
    }
    
    public boolean isShowParameterWindow() {
    	return showParameterWindow;
    }
    
    public int getParameterWindowPosition() {
    	return parameterWindowPosition;
    }
    
    public void setParameterWindowPosition(int parameterWindowPosition) {
    	this.parameterWindowPosition = parameterWindowPosition;
    }

    public abstract WorkBook generateReport();

    public abstract void insertIntoReport(Report report, ColumnRow cr);

    public Iterator getTableDataNameIterator () {
	    return tableDataNameList.iterator();
    }

    public TableData getTableData (String name) {
		// An unknown name gives null rather than an exception. This includes null, which no
		// mutator ever stores.
		int nameIdx = tableDataNameList.indexOf(name);
		if (nameIdx == (-1)) return null;
		return (TableData)tableDataList.get(nameIdx);
    }

    /**
     * Null data removes the entry. Data for an existing name replaces it in place, keeping its
     * position, and a new name is appended to both lists. A null name is ignored.
     */
    public void putTableData (String name, TableData innerTableData) {
		if (name == null) return;
    	int nameIdx = tableDataNameList.indexOf(name);
		if (innerTableData == null) {
			if (nameIdx != (-1)) {
				tableDataNameList.remove(nameIdx);
				tableDataList.remove(nameIdx);
			}
		}
		else {
			if (nameIdx != (-1)) {
				tableDataList.set(nameIdx,innerTableData);
			}
			else {
				tableDataNameList.add(name);
				tableDataList.add(innerTableData);
			}
		}
    }

    /**
     * Only the name list changes, so the data stays at the same index. If newName is already
     * present, both entries carry it and index lookups reach only the earlier one.
     */
    public boolean renameTableData (String oldName, String newName) {
		if (newName == null || oldName == null) return false;
		if (ComparatorUtils.equals(oldName, newName)) return false;
		int nameIdx = tableDataNameList.indexOf(oldName);
		if (nameIdx != (-1)) {
			tableDataNameList.set(nameIdx, newName);
			return true;
		}
		return false;
    }

    public void removeTableData (String name) {
		if (name == null) return;
    	int nameIdx = tableDataNameList.indexOf(name);
		if (nameIdx != (-1)) {
			tableDataNameList.remove(nameIdx);
			tableDataList.remove(nameIdx);
		}
    }

    public void clearAllTableData () {
		tableDataNameList.clear();
		tableDataList.clear();
    }

    /**
     * Unrecognised child elements are skipped, and settings missing from the XML keep their
     * current values. A non-numeric parameterWindowPosition makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    public void readXML(Element element){

        NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if(node instanceof Element){
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getTagName();
                if("TableDataMap".equals(tmpName)){
                    readInnerTableDataMap(tmpElem);
                }
                else if("ParameterAttributes".equals(tmpName)){
                    String tmpVal = null;
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "showParameterWindow")) != null){
                			setShowParameterWindow(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "parameterWindowPosition")) != null){
            				setParameterWindowPosition(Integer.parseInt(tmpVal));
                    }
                }
            }
        }

    }

    private void readInnerTableDataMap (Element element) {
		// Existing entries are dropped first, so the map that is read replaces the current one
		// rather than merging with it.
		clearAllTableData();
		NodeList nodeList = element.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
	    	Node node = nodeList.item(i);
	    	if (node instanceof Element) {
	    		Element tmpElem = (Element)node;
	    		String tmpTagName = tmpElem.getTagName();
	    		if (tmpTagName.equals("NameTableData")) {
		    		String name = null;
		    		TableData tableData = null;
		    		String tmpVal = null;
		    		if ( (tmpVal=BaseUtils.getAttrValue(tmpElem, "name"))!=null ) {
		    			name = tmpVal;
		    		}
		    		NodeList nodeList2 = tmpElem.getChildNodes();
		    		for (int j=0; j<nodeList2.getLength(); j++) {
		    			Node node2 = nodeList2.item(j);
		    			if (node2 instanceof Element) {
		    				Element tmpElem2 = (Element)node2;
		    				String name2 = tmpElem2.getNodeName();
		    				if ("TableData".equals(name2)) {
		    					tableData = DataXMLUtils.readXMLTableData(tmpElem2);
		    				}
		    			}
		    		}
		    		// An entry with no name attribute or no TableData child is not stored, because
		    		// putTableData ignores null names and treats null data as a removal. When
		    		// several TableData children appear, the last one is kept.
		    		putTableData(name,tableData);
	    		}
	    	}
		}

    }

    /**
     * Parameters found in the cell's condition are added to the report's parameter attributes one
     * by one. A null cell, or a cell without a condition, adds nothing.
     */
    protected void addWCelllElementCondition (Report report, WizardCellElement wizardCellElement) {
    	if (wizardCellElement == null) return;
    	Condition condition = wizardCellElement.getCondition();
    	if (condition != null) {
	    	List pList = new ArrayList();
	    	LiteConditionUtils.getAllParameters(condition, pList);
	    	for (int j=0; j<pList.size(); j++){
	    		Parameter param = (Parameter)pList.get(j);
	    		report.getReportParameterAttr().addParameter(param);
	    	}
    	}
    }

    public void writeXML (PrintWriter writer) {
		// TableDataMap is written only when at least one entry exists. ParameterAttributes is
		// always written, so readXML finds the window settings even when there is no table data.
		if (tableDataNameList != null && tableDataNameList.size() > 0) {
    		writer.println("<TableDataMap>");

    		for (int i=0; i<tableDataNameList.size(); i++) {
    			String  innerTableDataName = (String)tableDataNameList.get(i);
    			TableData innerTableData = (TableData)tableDataList.get(i);
				writer.println("<NameTableData"+" "+
				"name"+"=\""+BaseXMLUtils.xmlAttrEncode(""+innerTableDataName)+"\">");
				if (innerTableData != null) {
		    		DataXMLUtils.writeXMLTableData(writer,innerTableData);
				}
				writer.println("</NameTableData>");
    		}
    		writer.println("</TableDataMap>");
		}
        writer.print("<" + "ParameterAttributes");
    	writer.print(" " + "showParameterWindow" + "=\""+ showParameterWindow+"\"");
    	writer.print(" " + "parameterWindowPosition" + "=\""+ parameterWindowPosition+"\"");
    	writer.print(" />");
    }

    /**
     * Object.clone copies field references, so the clone is given its own copies of both table
     * data lists.
     */
    public Object clone () throws CloneNotSupportedException {
		// The TableData objects themselves are shared between the original and the clone; only the
		// list containers are new.
		AbstractWizardRpt cloned = (AbstractWizardRpt)super.clone();
		cloned.tableDataNameList = new ArrayList(tableDataNameList);
		cloned.tableDataList = new ArrayList(tableDataList);
		return cloned;
    }

}
