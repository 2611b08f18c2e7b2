/*
 * Collapses all given rows into a single group whose value is the aggregate a DataFunction
 * computes over one column. The function is stored in an FN element as its class name only.
 */
package com.fr.report.cellElement.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SummaryGrouper extends RecordGrouper {

    private DataFunction function;

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    /**
     * Returns one Group holding the rows array passed in; with no function set, the value is
     * Integer 0.
     */
    public Group[] group(TableData tableData, int columnIndex, int[] rows, Calculator calculator) {
    	
    	Object result; 
        if (this.function == null) {
            result = new Integer(0);
        } else {
        	// Reset first so data fed in an earlier call does not carry into this result.
        	function.reset();
            for (int i = 0; i < rows.length; i++) {
            	try {
					function.addData(tableData.getValueAt(rows[i], columnIndex));
				} catch (TableDataException e) {
					// A failed read is logged and that value is skipped, but the row still stays
					// in the returned group.
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
            }
            result = function.getResult(); 
        }
        return new Group[]{new Group(result, rows)};
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getNodeName();
                if ("FN".equals(tmpName)) {
                    // The element text is handed to DataXMLUtils.readXMLDataFunction; if several
                    // FN elements appear, the last one wins.
                    setFunction(DataXMLUtils.readXMLDataFunction(BaseUtils.getElementValue(tmpElem)));
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        if (this.function != null) {
            // Only the class name is written, so any settings held inside the function instance
            // are not saved.
            writer.write("<FN><![CDATA[" + function.getClass().getName() + "]]></FN>");
        }
    }
}
