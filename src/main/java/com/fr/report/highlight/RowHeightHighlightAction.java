/*
 * Sets report row heights as a highlight action, giving every row the current cell spans the
 * configured height. The height is stored in the i attribute of a RowHeight element and is written
 * only when positive.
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

/**
 * 设置每一行的行高
 *
 */
public class RowHeightHighlightAction extends AbstractHighlightAction {

    /**
     * Stays 0 when built with no argument; in that case writeXML writes nothing.
     */
    private int rowHeight;

    public RowHeightHighlightAction() {

    }

    public RowHeightHighlightAction(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * 获得行高
     * @return 行高
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * 设置行高
     * @param rowHeight 设置行高
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * 设置Row Height
     * @param currentCellElement 当前单元格
     * @param calculator 环境变量
     */
    public void action(CellElement currentCellElement, Calculator calculator) {
        super.action(currentCellElement, calculator);
        
        // The height is applied through the report, so a null cell, calculator or report ends the
        // action.
        if(currentCellElement == null || calculator == null || calculator.getCurrentReport() == null){
            return;
        }
        
        Report currentReport = calculator.getCurrentReport();
        int ri = currentCellElement.getRow();
        // h is one past the last spanned row; a cell on row 4 with row span 3 sets rows 4, 5 and
        // 6.
        int h = ri + currentCellElement.getRowSpan();
        for(; ri < h; ri++) {
            currentReport.setRowHeight(ri, rowHeight);
        }
    }
    
    public void readXML(Element element) { 
        NodeList nodeList = element.getChildNodes();
        
        for(int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if("RowHeight".equals(name)){
                    String tmpVal = null;
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "i")) != null) { 
                        this.setRowHeight(Integer.parseInt(tmpVal));
                    }
                }
            }
        }
    }
    
    public void writeXML(PrintWriter writer) {
        // A zero or negative height is not written, so reading the XML back gives the default of
        // 0.
        if(rowHeight > 0) {
            writer.print("<RowHeight i=\""+rowHeight+"\" />");
        }
    }
}
