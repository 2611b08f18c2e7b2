/*
 * Applies a font to cells as a highlight effect. action picks the targets by scope: the current
 * cell, every cell the current report yields for its row, or every cell it yields for its column.
 * Each target's style is then derived with the configured font. The row and column scopes need the
 * calculator's current report and change nothing without it. The font is read and written through
 * BaseXMLUtils, and the scope through a Scope element's val attribute.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FRFontHighlightAction extends AbstractHighlightAction{

    private FRFont font;

    private int scope;

    public FRFontHighlightAction(){
        // Starts from FRFont.getInstance() with scope 0, the single-cell case.
        this.font = FRFont.getInstance();
        this.scope = 0;
    }

    public FRFontHighlightAction(FRFont font,int scope) {
        this.font = font;
        this.scope = scope;
    }

    public FRFont getFRFont() {
        return font;
    }

    public void setFRFont(FRFont _FRFont) {
        font = _FRFont;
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
                // Without a current report, a row-scoped action changes nothing, not even the
                // current cell.
                if(currentReport == null) {
                    return;
                }
                int row = currentCellElement.getRow();
                cerow = currentReport.getRow(row);
                while(cerow.hasNext()) {
                    modifyFRFont((CellElement)cerow.next(),this.font);
                }
                break;
            case 2:
                // The column scope likewise needs a report and returns without changes when there
                // is none.
                if(currentReport == null) {
                    return;
                }
                int col = currentCellElement.getColumn();
                Iterator cecol = currentReport.getColumn(col);
                while(cecol.hasNext()) {
                    modifyFRFont((CellElement)cecol.next(),this.font);
                }
                break;
            default:
                modifyFRFont(currentCellElement,this.font);
                break;
        }
    }

    private void modifyFRFont(CellElement cellElement,FRFont font) {
        if(cellElement == null){
            return;
        }
        Style style = cellElement.getStyle();
        // The whole font is replaced, including its color; ForegroundHighlightAction, by contrast,
        // changes only the color.
        cellElement.setStyle(style.deriveFRFont(font));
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
            // Any tag name that BaseXMLUtils recognizes as a font tag sets the font. Otherwise, a
            // Scope element with a val attribute sets the scope.
            if(BaseXMLUtils.isFRFontTagName(name))
                this.font = BaseXMLUtils.readFRFont(tmpElem);
            else if("Scope".equals(name)){
                if((tmpVal = BaseUtils.getAttrValue(tmpElem,"val")) != null)
                    this.setScope(Integer.parseInt(tmpVal));
            }
        }
    }

    public void writeXML(PrintWriter writer){
        // The font is skipped when it is null or is the very object that FRFont.getInstance()
        // returns at write time; any other font object is written.
        if(this.font != null && this.font != FRFont.getInstance()) {
            BaseXMLUtils.writeFRFont(writer,this.font);
        }
        // Scope 0 is not written, so reading keeps the current scope, which is 0 after the no-arg
        // constructor.
        if(this.getScope() != 0) {
            writer.print("<Scope val=\""+this.getScope()+"\" />");
        }
    }
}
