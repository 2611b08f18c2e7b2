/*
 * Recolors the text of highlighted cells by changing only the foreground color of each cell's
 * font. It uses the same scopes as the other style actions: the current cell, its row, or its
 * column in the calculator's current report. The color is kept as a java.awt.Color and stored as
 * its packed ARGB integer in a Foreground element, next to an optional Scope element. Row and
 * column scopes change nothing when there is no current report.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ForegroundHighlightAction extends AbstractHighlightAction {
    private Color foregroundColor;

    private int scope;

    public ForegroundHighlightAction(){
        // Defaults to black text with scope 0, the single-cell case.
        this.foregroundColor = Color.black;
        this.scope = 0;
    }

    public ForegroundHighlightAction(Color color,int scope) {
        this.foregroundColor = color;
        this.scope = scope;
    }

    public Color getForegroundColor(){
        return foregroundColor;
    }
    
    public void setForegroundColor(Color f){
        foregroundColor = f;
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
	            // Without a current report, neither the row nor the current cell is recolored.
	            if(currentReport == null) {
	                return;
	            }
	            int row = currentCellElement.getRow();
	            cerow = currentReport.getRow(row);
	            while(cerow.hasNext()) {
	                modifyForeground((CellElement)cerow.next(),this.foregroundColor);
	            }
	            break;
	        case 2:
	            // The column scope also requires a report and returns untouched without one.
	            if(currentReport == null) {
	                return;
	            }
	            int col = currentCellElement.getColumn();
	            Iterator cecol = currentReport.getColumn(col);
	            while(cecol.hasNext()) {
	                modifyForeground((CellElement)cecol.next(),this.foregroundColor);
	            }
	            break;
	        default:
                modifyForeground(currentCellElement,this.foregroundColor);
                break;
	    }
	}

    private void modifyForeground(CellElement cellElement,Color foregroundColor) {
        if(cellElement == null) {
            return;
        }
        Style style = cellElement.getStyle();
        // The cell's existing font is kept and only its color is swapped through applyForeground;
        // the style is then derived with that adjusted font.
        FRFont frFont = style.getFRFont();
        frFont = frFont.applyForeground(foregroundColor);
        cellElement.setStyle(style.deriveFRFont(frFont));
    }

    public Object clone() throws CloneNotSupportedException {
        ForegroundHighlightAction action = (ForegroundHighlightAction)super.clone();
        // A new Color with the same ARGB value, alpha included, is built so that the copy holds
        // its own object; the constructor flag true keeps the alpha byte.
        action.setForegroundColor(new Color(this.getForegroundColor().getRGB(),true));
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
            String tmpVal = null, tmpScope = null;
            if("Foreground".equals(name)) {
                // The attribute is a signed decimal ARGB value parsed with alpha kept; for
                // example, opaque red is stored as -65536 (0xFFFF0000) and read back with alpha
                // 255.
                if((tmpVal = BaseUtils.getAttrValue(tmpElem,"color")) != null)
            	    this.setForegroundColor(new Color(Integer.parseInt(tmpVal),true));
            }
            if("Scope".equals(name)){
            	// A Scope without val leaves the scope unchanged.
            	if((tmpScope = BaseUtils.getAttrValue(tmpElem,"val")) != null){
                    this.setScope(Integer.parseInt(tmpScope));
            	}
            }
        }
    }

    public void writeXML(PrintWriter writer){
        // The color is skipped when it is null or is the Color.black object itself, as set by the
        // no-arg constructor. This is a reference comparison, so another Color object equal to
        // black is still written.
        if(this.foregroundColor != null && this.foregroundColor != Color.black) {
        	writer.print("<Foreground color=\"" + this.getForegroundColor().getRGB() +"\""+" />");
        }
        // Scope 0 is not written; reading then keeps the instance's current scope.
        if(this.getScope() != 0) {
        	writer.print("<Scope val=\""+this.getScope()+"\" />");
        }
    }
}
