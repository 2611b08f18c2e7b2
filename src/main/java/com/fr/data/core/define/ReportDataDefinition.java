/*
 * Defines chart data by report areas rather than by a table: a data range, category names, series
 * names and values as strings, plus whether series run along rows or columns. readXML and writeXML
 * persist these values as one element each. createChartData builds nothing, so any use of these
 * strings happens outside this class.
 */
package com.fr.data.core.define;

import com.fr.base.BaseUtils;
import com.fr.data.ChartData;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDataDefinition implements FilterDefinition {

	public static final String XML_TAG = "ReportDataDefinition"; 
	
	//------------------------------------------------------------ 
    // 数据按系列显示为列和行两种，默认为按行
    public static final int SERIES_IN_COLUMN = 0;
    public static final int SERIES_IN_ROW = 1;

    /**
     * Any int is accepted here and by readXML, and it is stored in XML as the plain number.
     */
    private int seriesPos = SERIES_IN_ROW;
    // 数据范围
    private String dataRangeString = null;
    // 系列名
    private String seriesNameString = null;
    // 系列值
    private String seriesValueString = null;
    // 分类名
    private String categoryNameString = null;
    // 是否基于系列值区域定义
    private boolean baseOnSeriesValueArea = true;
    
    public ReportDataDefinition() {
    	
    }

    /**
     * 构造函数
     * @param dataAreaString String
     */
    public ReportDataDefinition(String dataAreaString) {

    	this.setDataArea(dataAreaString);
    }
	
    public void setDataArea(String dataAreaString) {

    	this.dataRangeString = dataAreaString;
    }
    
    public String getDataArea() {

    	return this.dataRangeString;
    }

    public void setSeriesPos(int seriesPos) {

        this.seriesPos = seriesPos;
    }
    
    public int getSeriesPos() {

        return this.seriesPos;
    }
    
    public void setSeriesNameString(String seriesNameString) {

    	this.seriesNameString = seriesNameString;
    }
    
    public String getSeriesNameString() {

    	return this.seriesNameString;
    }
    
    public void setSeriesValueString(String seriesValueString) {

    	this.seriesValueString = seriesValueString;
    }
    
    public String getSeriesValueString() {

    	return this.seriesValueString;
    }
    
    public void setCategoryNameString(String categoryNameString) {

    	this.categoryNameString = categoryNameString;
    }
    
    public String getCategoryNameString() {

    	return this.categoryNameString;
    }
    
    public void setBaseOnSeriesValueArea(boolean baseOnSeriesValueArea) {

    	this.baseOnSeriesValueArea = baseOnSeriesValueArea;
    }
    
    /**
     * This flag is neither written nor read by the XML methods, so a definition read from XML
     * keeps whatever value it already had, true for a new object.
     */
    public boolean baseOnSeriesValueArea() {

    	return baseOnSeriesValueArea;
    }

    /**
     * FilterDefinition Create Chart Data
     * @return always null, no filter is applied
     */
    public ChartData createChartData() {

    	return null;
    }

	/**
	 * Read XML
	 * @param parentElem
	 */
	public void readXML(Element parentElem) {

        // Only elements that are present and carry the attribute change a field. Missing elements
        // leave the current values, and unknown elements are ignored.
        NodeList nodeList = parentElem.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(node instanceof Element) {
                Element tmpElem = (Element)node;

                String name = tmpElem.getNodeName();

                String tmpVal;
                if (name.equals("DataAreaDefinition")){
                	if((tmpVal = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
                		setDataArea(tmpVal);
                	}
                }

                String tmpVal1;
                // The tag name must match the spelling used by writeXML exactly, or categories are
                // not read back.
                if (name.equals("CategoryDefintion")){
                	if((tmpVal1 = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
                		setCategoryNameString(tmpVal1);
                	}	
                }
                
                if (name.equals("SeriesDefinition")){
                	String tmpVal2;
                	if((tmpVal2 = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                		setSeriesNameString(tmpVal2);
                	}
                	
                	if((tmpVal2 = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
                		setSeriesValueString(tmpVal2);
                	}
                }
                if (name.equals("SeriesPos")){
                	String tmpVal2;
                	if((tmpVal2 = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
                		// A non-numeric value makes Integer.parseInt throw NumberFormatException
                		// and stops the read.
                		setSeriesPos(Integer.parseInt(tmpVal2));
                	}
                }
                
            }
        }
	}
	/**
	 * Write XML
	 * @param writer
	 */
	public void writeXML(PrintWriter writer) {
		
		writer.println("<" + XML_TAG + ">");
		// Null or whitespace-only strings produce no element, and written values are trimmed.
		// Reading such a definition back therefore leaves that field untouched.
		if (this.getDataArea() != null && this.getDataArea().trim().length() > 0){
			writer.println("<DataAreaDefinition value=\"" + this.getDataArea().trim() + "\" />");
		}
		
		if (this.getCategoryNameString() != null && this.getCategoryNameString().trim().length() > 0){
			writer.println("<CategoryDefintion value=\"" + this.getCategoryNameString().trim() + "\" />");
		}
		// 系列名只在定义了系列值时写出
		if (this.getSeriesValueString() != null && this.getSeriesValueString().trim().length() > 0){
			writer.print("<SeriesDefinition");
			if (this.getSeriesNameString() != null && this.getSeriesNameString().trim().length() > 0){
				writer.print(" name=\"" + this.getSeriesNameString().trim() + "\"");	
			}
			writer.println(" value=\"" + this.getSeriesValueString().trim() + "\" />");
		}
		
		// The series position is always written, so reading restores it even when it is the
		// default.
		writer.println("<SeriesPos value=\"" + this.getSeriesPos() + "\" />");
		
		writer.println("</" + XML_TAG + ">");
	}

	/**
	 * Clone
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, including the data range and the flag. The
		// setter calls only assign the same values again.
		ReportDataDefinition newReportDataDefinition = (ReportDataDefinition)super.clone();
		
		newReportDataDefinition.setCategoryNameString(this.getCategoryNameString());
		newReportDataDefinition.setSeriesNameString(this.getSeriesNameString());
		newReportDataDefinition.setSeriesValueString(this.getSeriesValueString());
		newReportDataDefinition.setSeriesPos(this.getSeriesPos());
		
		return newReportDataDefinition;
	}
	
}
