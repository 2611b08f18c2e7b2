/*
 * Applies left and right padding as a highlight action, either to the current cell alone or to
 * every cell the report returns for that cell's row or column, depending on scope. Each cell gets
 * a new style derived from its existing style by derivePadding. readXML fills the padding and
 * scope fields from Padding and Scope child elements, and writeXML writes them back. Scope is left
 * out when it is 0, so a reader falls back to the single-cell default.
 */
package com.fr.report.highlight;

import com.fr.base.BaseUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Padding高亮
 *
 */    
public class PaddingHighlightAction extends AbstractHighlightAction {

    /**
     * A no-arg instance pads by 2 on each side, and this value stays when readXML finds no left or
     * right attribute.
     */
    private byte paddingLeft = 2;
    private byte paddingRight = 2;
    /**
     * Scope 1 covers the current cell's whole row and 2 its whole column; 0 and any other value
     * touch only the current cell.
     */
    private int scope = 0;
    

    public PaddingHighlightAction(){

    }
    
    public PaddingHighlightAction(byte paddingLeft, byte paddingRight, int scope){
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.scope = scope;
    }

    /**
     * 获得左边Padding
     * @return 左边Padding
     */
    public byte getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * 设置左边Padding
     * @param paddingLeft 左边Padding
     */
    public void setPaddingLeft(byte paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * 获得右边Padding
     * @return 右边Padding
     */
    public byte getPaddingRight() {
        return paddingRight;
    }

    /**
     * 设置右边Padding
     * @param paddingRight 右边Padding
     */
    public void setPaddingRight(byte paddingRight) {
        this.paddingRight = paddingRight;
    }
    
    /**
     * 获得高亮范围
     * @return 高亮范围
     */
    public int getScope() {
        return scope;
    }

    /**
     * 设置高亮范围
     * @param scope 高亮范围
     */
    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * 当前单元格改变Padding
     * @param currentCellElement 当前的单元格
     * @param calculator 环境变量
     */
    public void action(CellElement currentCellElement, Calculator calculator) {
        super.action(currentCellElement, calculator);
        
        // A null cell ends the action after super.action has already run.
        if(currentCellElement == null){
            return;
        }
        
        // Only the row and column cases use the report, so the single-cell default proceeds even
        // when the report is null.
        Report currentReport = calculator.getCurrentReport();
        
        switch (getScope()) {
        case 1: // 整行
            if(currentReport == null){
                return;
            }
            
            int row = currentCellElement.getRow();
            // Walks the cells the report holds in the current cell's row; for example, a cell on
            // row 3 restyles every cell returned for row 3, itself included.
            Iterator cerow = currentReport.getRow(row);
            while(cerow.hasNext()){
                modifyPadding((CellElement)cerow.next(), paddingLeft, paddingRight);
            }
            break;
            
        case 2: // 整列
            if(currentReport == null){
                return;
            }
            
            int col = currentCellElement.getColumn();
            Iterator cecol = currentReport.getColumn(col);
            while(cecol.hasNext()){
                modifyPadding((CellElement)cecol.next(), paddingLeft, paddingRight);
            }           
            break;

        default:            
            modifyPadding(currentCellElement, paddingLeft, paddingRight);
            break;
        }
        
    }
    
    /**
     * Null entries from the row or column iterators are skipped.
     */
    private void modifyPadding(CellElement ce, byte paddingLeft, byte paddingRight){
        if(ce == null){
            return;
        }
        ce.setStyle(ce.getStyle().derivePadding(paddingLeft, paddingRight));
    }
    
    @Override
    public void readXML(Element element) { 
        NodeList nodeList = element.getChildNodes();
        
        for(int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if("Padding".equals(name)){
                    String tmpVal = null;
                    // Attributes are parsed as int and then narrowed to byte, so "300" is stored
                    // as 44.
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "left")) != null) { 
                        this.setPaddingLeft((byte)Integer.parseInt(tmpVal));
                    }
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "right")) != null) { 
                        this.setPaddingRight((byte)Integer.parseInt(tmpVal));
                    }
                }
                
                // Scope is checked separately from Padding, so both elements are read whatever
                // their order.
                String tmpVal = null;
                if("Scope".equals(name)){
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "val")) != null){
                        this.setScope(Integer.parseInt(tmpVal));
                    }
                }
            }
        }
    }
    
    @Override
    public void writeXML(PrintWriter writer) {
        writer.print("<Padding left=\""+paddingLeft+"\""
                + " right=\""+paddingRight+"\" />");
        // Scope 0 is the default and is not written; reading the XML back restores 0.
        if(getScope() != 0) {
            writer.print("<Scope val=\""+getScope()+"\" />");
        }
    }

}
