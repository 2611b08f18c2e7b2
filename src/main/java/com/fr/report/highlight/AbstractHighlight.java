/*
 * Holds one condition for a cell highlight and tests it against a cell. eval points the calculator
 * at the cell's column and row, then hands the cell value and the calculator to the condition.
 * action does nothing here, so subclasses supply the effects. readXML accepts two layouts: legacy
 * JoinCondition groups, which are folded into a ListCondition, and a top-level Condition element,
 * which takes precedence. writeXML passes the condition to DataXMLUtils.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AbstractHighlight implements Highlight {
    private Condition condition;

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition _condition){
        this.condition = _condition;
    }

    public boolean eval(CellElement currentCellElement, Calculator calculator) {
        // A null cell counts as a match without consulting the condition or the calculator.
        if (currentCellElement == null) {
            return true;
        }
        // The position is set first so that the condition is evaluated with this cell as the
        // calculator's current cell.
        calculator.setCurrentColumnRow(ColumnRow.valueOf(currentCellElement.getColumn(),
                currentCellElement.getRow()));
        return condition.eval(currentCellElement.getValue(), calculator);
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        // do nothing
    }

    public Object clone() throws CloneNotSupportedException{
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        // super.clone copies only the field reference, so the condition is cloned separately; a
        // null condition stays null.
        if (this.condition != null) {
            cloned.condition = (Condition) this.condition.clone();
        }
        return cloned;
    }

    public void readXML(Element element) {
    	ListCondition oldListCondition = new ListCondition();    	
    	Condition newCondition = null;
    	
        NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(! (node instanceof Element)) continue;
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            if (name.equals("JoinCondition")) {
            	// A missing join attribute leaves the join code at 0, and a non-numeric one makes
            	// parseInt throw NumberFormatException.
            	int join = 0;
            	String tmpVal;
            	if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "join")) != null){
            		join = Integer.parseInt(tmpVal);
            	}
            	
            	NodeList childNodeList = tmpElem.getChildNodes();
                for(int j = 0; j < childNodeList.getLength(); j++) {
                    Node childNode = childNodeList.item(j);
                    if(! (childNode instanceof Element)) continue;
                    Element compareElem = (Element)childNode;
                    String childName = compareElem.getNodeName();
                    // Inside a JoinCondition, both Compare and Condition children are parsed as
                    // Compare objects. Each one is added with the group's join code; for example,
                    // a group with join=1 and two Compare children adds two entries, both with
                    // join 1.
                    if ("Compare".equals(childName) || (childName.equals("Condition"))){
                    	Compare compare = new Compare(0, "");
                    	compare.readXML(compareElem);
                    	oldListCondition.addJoinCondition(join, new ObjectCondition(compare));
                    }
                }
            } else if ("Condition".equals(name)){
            	// If several top-level Condition elements appear, the last one read wins.
            	newCondition = DataXMLUtils.readXMLCondition(tmpElem);
            }
        }    
        
        // A top-level Condition replaces any legacy groups; with neither present, the condition
        // becomes an empty ListCondition rather than null.
        if (newCondition != null){
        	this.condition = newCondition;
        } else {
        	this.condition = oldListCondition;
        }
    }

    public void writeXML(PrintWriter writer) {
        DataXMLUtils.writeXMLCondition(writer, this.condition);
    }
}
