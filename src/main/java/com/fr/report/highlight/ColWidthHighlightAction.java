/*
 * Sets the width of every column covered by the highlighted cell in the current report, and stores
 * that width as the i attribute of a ColumnWidth element. action does nothing unless the cell, the
 * calculator and the current report are all present.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColWidthHighlightAction extends AbstractHighlightAction{
    private int columnWidth;

    public ColWidthHighlightAction(){

    }

    public ColWidthHighlightAction(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        super.action(currentCellElement, calculator);
        if(currentCellElement == null || calculator == null || calculator.getCurrentReport() == null) {
            return;
        }
        Report currentReport = calculator.getCurrentReport();
        int ci = currentCellElement.getColumn();
        // The loop runs from the cell's column through the last column it spans; for example, a
        // cell in column 3 with a column span of 2 sets columns 3 and 4. A span of 0 or less sets
        // no column.
        int w = ci + currentCellElement.getColumnSpan();
        for(; ci < w; ci++){
        	currentReport.setColumnWidth(ci, columnWidth);
        }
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
            if("ColumnWidth".equals(name)){
                if((tmpVal = BaseUtils.getAttrValue(tmpElem,"i")) != null)
                    this.setColumnWidth(Integer.parseInt(tmpVal));
            }
        }
    }

    public void writeXML(PrintWriter writer){
        // Widths of 0 or less are not written; reading then keeps the instance's existing value.
        if(this.columnWidth > 0){
        	writer.print("<ColumnWidth i=\""+this.columnWidth+"\" />");
        }
    }

}
