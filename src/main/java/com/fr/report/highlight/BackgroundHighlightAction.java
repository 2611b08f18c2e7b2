/*
 * Paints a background onto cells as a highlight effect. action picks the targets by scope: the
 * current cell, every cell the current report yields for its row, or every cell it yields for its
 * column. Each target's style is then replaced by one derived from the configured background. The
 * row and column scopes need calculator.getCurrentReport() and change nothing without it.
 * Background and scope are read from and written to Background and Scope child elements.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundHighlightAction extends AbstractHighlightAction{
    private Background background;

    private int scope;

    /**
     * Defaults to a white color background with scope 0, the single-cell case.
     */
    public BackgroundHighlightAction(){
        this.background = ColorBackground.getInstance(Color.white);
        this.scope = 0;
    }

    public BackgroundHighlightAction(Background background,int scope) {
        this.background = background;
        this.scope = scope;
    }

    public Background getBackground(){
        return background;
    }

    public void setBackground(Background b) {
        background = b;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        super.action(currentCellElement, calculator);
        // A null cell ends the call before the calculator is consulted.
        if(currentCellElement == null) {
            return;
        }
        Report currentReport = calculator.getCurrentReport();
        Iterator cerow;
        // scope: 1 = whole row, 2 = whole column, otherwise the cell only
        switch(getScope()) {
            case 1:
                // Without a current report there is no row to walk, so nothing is restyled, not
                // even the current cell.
                if(currentReport == null) {
                    return;
                }
                int row = currentCellElement.getRow();
                // Only the elements that the report's row iterator yields are restyled; null
                // entries are passed over in modifyBackground.
                cerow = currentReport.getRow(row);
                while(cerow.hasNext()) {
                    modifyBackground((CellElement)cerow.next(),this.background);
                }
                break;
            case 2:
                if(currentReport == null) {
                    return;
                }
                int col = currentCellElement.getColumn();
                Iterator cecol = currentReport.getColumn(col);
                while(cecol.hasNext()) {
                    modifyBackground((CellElement)cecol.next(),this.background);
                }
                break;
            default:
                modifyBackground(currentCellElement,this.background);
                break;
        }
    }
    
    private void modifyBackground(CellElement cellElement,Background background) {
        // Null entries from the row or column iterators are skipped here.
        if(cellElement == null) {
            return;
        }
        Style style = cellElement.getStyle();
        // The cell receives a style derived from its current one and the action's configured
        // background.
        cellElement.setStyle(style.deriveBackground(this.background));
    }


    public Object clone() throws CloneNotSupportedException{
        BackgroundHighlightAction action = (BackgroundHighlightAction)super.clone();
        // The background is cloned so that the copy and the original do not share one object.
        action.setBackground((Background)getBackground().clone());
        return action;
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
            // A Background child replaces the background. A Scope child with a val attribute sets
            // the scope; a Scope without val leaves the scope unchanged.
            if("Background".equals(name))
                this.setBackground(BaseXMLUtils.readBackground(tmpElem));
            if("Scope".equals(name)){
                if((tmpVal = BaseUtils.getAttrValue(tmpElem,"val")) != null)
                    this.setScope(Integer.parseInt(tmpVal));
            }
        }
    }

    public void writeXML(PrintWriter writer){
        if(this.background != null) {
            BaseXMLUtils.writeBackground(writer,this.getBackground());
        }
        // Scope 0 is not written, so on reading the scope keeps its current value, which is 0 for
        // an instance built with the no-arg constructor.
        if(this.getScope() != 0) {
            writer.print("<Scope val=\""+this.getScope()+"\" />");
        }
    }

}
