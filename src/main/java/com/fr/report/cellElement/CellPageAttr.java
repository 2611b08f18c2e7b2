/*
 * Stores six page-break options for a cell and moves them to and from a self-closing CellPageAttr
 * XML element. Five flags start false and repeat starts true, and both stream methods are keyed to
 * those defaults. The writer emits only values that differ from them, and the reader changes only
 * the fields whose attributes are present.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * <br>作用: <code>CellPageAttr</code>封装了单元格关于页的部分属性.
 * <p>简单说, 一个CellPageAttr对象记录了如下属性:
 * <li>重复
 * <li>指定是行或列之前分页, 还是之后分页
 * <li>是否重新分页
 */
public class CellPageAttr implements XMLable{

	
	// ***********************************************************************************************************
    // Field
    // ***********************************************************************************************************    

    public static CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    // ***********************************************************************************************************
    // 变量
    // **********************************************************************************************************

    private boolean pageAfterColumn;   
    /**
     * Like pageAfterColumn, false until set; a false value is never written to XML.
     */
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageBeforeRow;
    private boolean repage;
    /**
     * The only option that starts true, so in XML it appears only as repeat="false".
     */
    private boolean repeat = true;    
    
    // ***********************************************************************************************************
    // get set
    // **********************************************************************************************************

    /**
     * 返回是否列之后分页
     * @return boolean 列之后分页
     */
    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isRepage() {
        return repage;
    }

    public void setRepage(boolean repage) {
        this.repage = repage;
    }

    public boolean isRepeat(){
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    // ***********************************************************************************************************
    // Stream
    // **********************************************************************************************************

    /**
     * 读取XML文件
     * @param  element XML文件
     */
    public void readXML(Element element) {
        // Each attribute is optional and independent. A missing one leaves its field as it was
        // rather than resetting it, so reading onto an object that is not fresh can keep earlier
        // values.
        String tmpVal;

        if ((tmpVal = BaseUtils.getAttrValue(element, "pageAfterColumn")) != null) {
            // Boolean.valueOf gives true for "true" in any letter case and false for every other
            // string.
            setPageAfterColumn(Boolean.valueOf(tmpVal).booleanValue());
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "pageAfterRow")) != null) {
            setPageAfterRow(Boolean.valueOf(tmpVal).booleanValue());
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "pageBeforeColumn")) != null) {
            setPageBeforeColumn(Boolean.valueOf(tmpVal).booleanValue());
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "pageBeforeRow")) != null) {
            setPageBeforeRow(Boolean.valueOf(tmpVal).booleanValue());
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "repage")) != null) {
            setRepage(Boolean.valueOf(tmpVal).booleanValue());
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "repeat")) != null) {
            setRepeat(Boolean.valueOf(tmpVal).booleanValue());
        }
    }

    /**
     * 输出XML文件
     * @param  writer XML输出流
     */
    public void writeXML(PrintWriter writer) {
    	// Attributes are collected first so the element can be skipped entirely when nothing
    	// differs from the defaults. For example, with repage on and repeat off it writes
    	// <CellPageAttr repage="true" repeat="false" />.
    	StringBuffer sb = new StringBuffer();
        if (isPageAfterColumn()) {
            sb.append(" pageAfterColumn=\"").append(true).append("\"");
        }
        if (isPageAfterRow()) {
            sb.append(" pageAfterRow=\"").append(true).append("\"");
        }
        if (isPageBeforeColumn()) {
            sb.append(" pageBeforeColumn=\"").append(true).append("\"");
        }
        if (isPageBeforeRow()) {
            sb.append(" pageBeforeRow=\"").append(true).append("\"");
        }
        if (isRepage()) {
            sb.append(" repage=\"").append(true).append("\"");
        }
        if (!isRepeat()) {
            sb.append(" repeat=\"").append(false).append("\"");
        }
        if (sb.length() > 0) {
            // An object in the default state writes nothing. readXML then never sees the element,
            // and a fresh object keeps the same defaults.
            writer.print("<" + "CellPageAttr" + sb.toString() + " />");
        }
    }

    // ***********************************************************************************************************
    // Clone
    // **********************************************************************************************************

    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy made by Object.clone changes
        // independently of the original.
        return super.clone();
    }
}
