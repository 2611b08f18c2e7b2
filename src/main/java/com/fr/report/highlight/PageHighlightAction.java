/*
 * Sets page-break flags on a cell as a highlight action. The page code picks one of five
 * constants. NO_PAGE clears all four break flags, and each other code sets one flag and leaves the
 * rest as they were, so repeated actions add up. When the cell has no CellPageAttr, action creates
 * one and attaches it first. The code round-trips through the i attribute of a P element.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 分页高亮
 */
public class PageHighlightAction extends AbstractHighlightAction {

    /**
     * Codes for page; writeXML writes only the codes from 0 to 4.
     */
    public static final int NO_PAGE = 0;
    public static final int AFTER_ROW = 1;
    public static final int BEFORE_ROW = 2;
    public static final int AFTER_COL = 3;
    public static final int BEFORE_COL = 4;
    
    private int page = 0;
    
    public PageHighlightAction(){
    }
    
    public PageHighlightAction(int page){
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
    
    public void action(CellElement currentCellElement, Calculator calculator){
        super.action(currentCellElement, calculator);

        // A missing CellPageAttr is created and attached to the cell so that the flags set below
        // stay on the cell.
        CellPageAttr cellPageAttr = currentCellElement.getCellPageAttr();
        if(cellPageAttr == null){
            cellPageAttr = new CellPageAttr();
            currentCellElement.setCellPageAttr(cellPageAttr);
        }
        
        switch(page) {
        case NO_PAGE:
            cellPageAttr.setPageAfterRow(false);
            cellPageAttr.setPageBeforeRow(false);
            cellPageAttr.setPageAfterColumn(false);
            cellPageAttr.setPageBeforeColumn(false);
            break;
        // Only this flag is set and earlier flags remain; for example, AFTER_ROW followed by
        // BEFORE_COL leaves both on.
        case AFTER_ROW:
            cellPageAttr.setPageAfterRow(true);
            break;
        case BEFORE_ROW:
            cellPageAttr.setPageBeforeRow(true);
            break;
        case AFTER_COL:
            cellPageAttr.setPageAfterColumn(true);
            break;
        case BEFORE_COL:
            cellPageAttr.setPageBeforeColumn(true);
            break;
        // An unknown page code leaves the cell's flags untouched.
        default:
        }
    }

    @Override
    public void readXML(Element element) { 
        NodeList nodeList = element.getChildNodes();
        
        for(int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if("P".equals(name)){
                    String tmpVal = null;
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "i")) != null) { 
                        this.setPage(Integer.parseInt(tmpVal));
                    }
                }
            }
        }
    }
    
    @Override
    public void writeXML(PrintWriter writer) {
        // An out-of-range code writes no element, so reading the XML back leaves page at its
        // default of 0.
        if(page >= NO_PAGE && page <= BEFORE_COL){
            writer.print("<P i=\""+page+"\" />");
        }
    }
}
