/*
 * Sets an editable state on the highlighted cell's GUI attributes, creating those attributes when
 * the cell has none. It acts only when the cell, the calculator and the calculator's current
 * report are all present. The state is stored in the i attribute of an EditState element.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CellEditableHighlightAction extends AbstractHighlightAction{

	private int editableState;

    public CellEditableHighlightAction(){

    }

    public CellEditableHighlightAction(int columnWidth) {
        this.editableState = columnWidth;
    }

    public int getEditableState() {
        return editableState;
    }

    public void setEditableState(int editableState) {
        this.editableState = editableState;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        super.action(currentCellElement, calculator);
        if(currentCellElement == null || calculator == null || calculator.getCurrentReport() == null) {
            return;
        }
        CellGUIAttr cellGUIAttr = currentCellElement.getCellGUIAttr();
        // A cell without GUI attributes gets a clone of DEFAULT_CELLGUIATTR, so the shared default
        // is never modified; if cloning fails, a new CellGUIAttr is used instead. The new object
        // is attached to the cell before the state is set.
        if(cellGUIAttr == null){
            try{
                cellGUIAttr = (CellGUIAttr)CellGUIAttr.DEFAULT_CELLGUIATTR.clone();
            }catch(CloneNotSupportedException e) {
            	cellGUIAttr = new CellGUIAttr();
            }
            currentCellElement.setCellGUIAttr(cellGUIAttr);
        }
        cellGUIAttr.setEditableState(editableState);
    }

    public void readXML(Element element){
        NodeList nodeList = element.getChildNodes();
        for(int i=0;i<nodeList.getLength();i++){
            Node node = nodeList.item(i);
            if( !(node instanceof Element))
                continue;
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            String tmpVal = null;
            if("EditState".equals(name)){
                // A missing i attribute leaves the state unchanged; a non-numeric one throws from
                // parseInt.
                if((tmpVal = BaseUtils.getAttrValue(tmpElem,"i")) != null)
                    this.setEditableState(Integer.parseInt(tmpVal));
            }
        }
    }

    public void writeXML(PrintWriter writer){
        // Only positive states are written. For 0 or below no element is emitted, and readXML then
        // leaves the state at whatever value the instance already holds.
        if(this.editableState > 0) {
            writer.print("<EditState i=\""+this.editableState+"\" />");
        }
    }
}
