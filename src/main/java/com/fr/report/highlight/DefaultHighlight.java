/*
 * Combines the inherited condition with an ordered list of highlight actions. action runs each
 * action in insertion order on the same cell and calculator, without checking the condition
 * itself. readXML reads the condition through the parent, then scans the same children again for
 * HighlightAction and DefaultAttr elements. writeXML writes the condition first, then one
 * HighlightAction element per action, tagged with the action's runtime class name.
 */
package com.fr.report.highlight;

import com.fr.report.CellElement;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultHighlight extends AbstractHighlight {
    /**
     * Holds HighlightAction instances in the order they were added; getHighlightAction casts each
     * entry on read.
     */
    private List highlightActionList = new ArrayList();

    public void addHighlightAction(HighlightAction action) {
        highlightActionList.add(action);
    }

    public int actionCount() {
        return highlightActionList.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return (HighlightAction)highlightActionList.get(index);
    }

    public void removeActions(){
        highlightActionList.clear();
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        int size = highlightActionList.size();
        for(int i=0; i<size; i++){
            getHighlightAction(i).action(currentCellElement,calculator);
        }
    }

    public Object clone() throws CloneNotSupportedException{
        // super.clone already clones the condition but leaves this list shared, so a new list of
        // cloned actions is built and assigned.
        DefaultHighlight newDefaultHighlight = (DefaultHighlight)super.clone();
        List actionLst = new ArrayList();
        int size = actionCount();
        for(int i=0;i<size;i++){
            actionLst.add(this.getHighlightAction(i).clone());
        }
        newDefaultHighlight.highlightActionList = actionLst;
        return newDefaultHighlight;
    }

    public void readXML(Element element){
        super.readXML(element);
        NodeList nodeList = element.getChildNodes();
        for(int i=0;i<nodeList.getLength();i++){
            Node node = nodeList.item(i);
            if( !(node instanceof Element))
                continue;
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            if("HighlightAction".equals(name)){
                HighlightAction action = ReportXMLUtils.readHighlightAction(tmpElem);
                // A null result from the reader is dropped rather than added to the list.
                if(action != null) {
                    this.addHighlightAction(action);
                }
            }
            
            if("DefaultAttr".equals(name)) {
            	// A DefaultAttr child is passed to ReportXMLUtils with this highlight as the
            	// target.
            	ReportXMLUtils.readOldDefaultHighlight(tmpElem, this);
            }
        }
    }

    public void writeXML(PrintWriter writer){
        super.writeXML(writer);

        int size = this.actionCount();
        for(int i=0;i<size;i++){
            HighlightAction action = this.getHighlightAction(i);
            // The class attribute carries the fully qualified runtime class of the action, and its
            // own XML is nested inside the element.
            writer.println("<HighlightAction class=\""+action.getClass().getName()+"\">");
            action.writeXML(writer);
            writer.println("</HighlightAction>");
        }
    }
    
}
