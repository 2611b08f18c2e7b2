/*
 * Holds the value-label and plot-area settings shared by chart styles, starting from fixed
 * defaults plus the context's default font. copyPropertiesTo pushes these settings onto another
 * style, and clone makes an independent copy of the mutable parts. readXML and writeXML carry the
 * value-label settings and the shownShallow flag through XML. writeXML emits a Values element
 * holding an optional Format, then a TextAttributes element with Border, Background and font
 * children, which is the layout readXML and readStyleValuesAttributes walk when given that
 * element.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This abstract class represent a style for chart
 */
public abstract class AbstractChartStyle implements ChartStyle{

    private boolean isShowValues = false;	//是否显示值标签

    /**
     * The default pattern has no decimal places, so a value of 3.7 is rendered as "4".
     */
    private Format valuesFormat = new DecimalFormat("0");	//取值格式

    /**
     * Null means no label background; copyPropertiesTo and clone skip it when null.
     */
    private Background valuesBackground = null;		//取值背景

    private FRFont valuesFRFont;					//文字属性

    /**
     * Stored as a plain int code, with no range check, as read from the TextAttributes attribute
     * by Integer.parseInt.
     */
    private int isVerticalText = 0;					//是否竖直显示

    private int textDirection = 0;					//文字排列方向

    private int valuesRotation = 0;					//值标签旋转角度

    private int valuesBorderStyle = 0;					//文字值边框样式
    
    /**
     * Written to XML as a signed ARGB int and read back with alpha kept.
     */
    private Color valuesBorderColor=Color.black;		//文字值边框颜色

    private Background plotBackground=ColorBackground.getInstance(new Color(171,222,239));		//图表背景

    private int plotBorderLineStyle=1;	//图表边框线形

    private Color plotBorderLineColor=new Color(82, 185, 219);		//图表边框颜色 

    private boolean shownShallow = true;	// 是否显示浅色背景
    
    /**
     * Each new style takes its label font from the context's DefaultValues, so FRContext must
     * already supply defaults when a style is built.
     */
    public AbstractChartStyle() {    	 	
    	DefaultValues dv = FRContext.getDefaultValues();
    	this.valuesFRFont = dv.getFRFont();
    }

    /**
     * 获得是否显示值标签
     * @return 是否显示值标签
     */
    public boolean isShowValues() {
        return isShowValues;
    }

    /**
     * 设置是否显示值标签
     * @param isShowValues  是否显示值标签
     */
    public void setShowValues(boolean isShowValues) {
        this.isShowValues = isShowValues;
    }

    /**
     * 获得取值格式
     * @return 取值格式
     */
    public Format getValuesFormat() {
        return valuesFormat;
    }

    /**
     * 设置取值格式
     * @param valuesFormat  取值格式
     */
    public void setValuesFormat(Format valuesFormat) {
        this.valuesFormat = valuesFormat;
    }

    /**
     * 获得取值背景
     * @return 取值背景
     */
    public Background getValuesBackground() {
        return valuesBackground;
    }

    /**
     * 设置取值背景
     * @param valuesBackground 取值背景
     */
    public void setValuesBackground(Background valuesBackground) {
        this.valuesBackground = valuesBackground;
    }

    /**
     * 获得文字属性
     * @return 字体属性
     */
    public FRFont getValuesFRFont() {
        return valuesFRFont;
    }

    /**
     * 设置文字属性
     * @param valuesFRFont 字体属性
     */
    public void setValuesFRFont(FRFont valuesFRFont) {
        this.valuesFRFont = valuesFRFont;
    }

    public void setIsVerticalText(int isVerticalText) {
        this.isVerticalText = isVerticalText;
    }

    public int getIsVerticalText() {
        return this.isVerticalText;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public int getTextDirection() {
        return this.textDirection;
    }

    public int getValuesRotation() {
        return this.valuesRotation;
    }

    public void setValuesRotation(int valuesRotation) {
        this.valuesRotation = valuesRotation;
    }

    public int getValuesBorderStyle() {
        return this.valuesBorderStyle;
    }

    public void setValuesBorderStyle(int valuesBorderStyle) {
        this.valuesBorderStyle = valuesBorderStyle;
    }
    
    public Color getValuesBorderColor(){
    	return this.valuesBorderColor;
    }
    
    public void setValuesBorderColor(Color c) {
    	this.valuesBorderColor = c;
    }


    public Background getPlotBackground() {
        return this.plotBackground;
    }

    public void setPlotBackground(Background plotBackground){
        this.plotBackground = plotBackground;
    }


    public int getPlotBorderLineStyle() {
		return plotBorderLineStyle;
	}

    public void setPlotBorderLineStyle(int plotBorderLineStyle) {
		this.plotBorderLineStyle = plotBorderLineStyle;
	}

    public Color getPlotBorderLineColor() {
		return plotBorderLineColor;
	}

    public void setPlotBorderLineColor(Color plotBorderLineColor) {
		this.plotBorderLineColor = plotBorderLineColor;
	}
    
    
    
    
    /**
     * 获得是否显示浅色背景
     * @return 是否显示浅色背景
     */
    public boolean shownShallow(){
        return shownShallow;
    }

    /**
     * 设置是否显示浅色背景
     * @param shownShallow 是否显示浅色背景
     */
    public void setShownShallow(boolean shownShallow){
        this.shownShallow = shownShallow;
    }

    /**
     * 把表样的属性的值Copy给另一个表样对象 
     * @param style 表样对象
     */
    public void copyPropertiesTo(AbstractChartStyle style){
    	
    	// A null target or copying onto itself returns with nothing changed.
    	if ( style == null || style == this )
    		return;
    	
		// Format, Background and FRFont values are handed over by reference through plain setters,
		// so afterwards both styles hold the same instances.
		style.setShowValues( this.isShowValues() );
		style.setIsVerticalText( this.getIsVerticalText() );		
		style.setPlotBorderLineColor( this.getPlotBorderLineColor() );
		style.setPlotBorderLineStyle( this.getPlotBorderLineStyle() );
		style.setShownShallow( this.shownShallow() );
		style.setTextDirection( this.getTextDirection() );
		style.setValuesBorderColor( this.getValuesBorderColor() );
		style.setValuesBorderStyle( this.getValuesBorderStyle() );
		style.setValuesRotation( this.getValuesRotation() );
		
		// A null source value leaves the target's current value in place instead of clearing it.
		if ( this.getValuesFormat() != null )
    		style.setValuesFormat( this.getValuesFormat() );
    	
    	if ( this.getValuesBackground() != null ) 
    		style.setValuesBackground( this.getValuesBackground() );
    	
    	if ( this.getValuesFRFont() != null )
    		style.setValuesFRFont( this.getValuesFRFont() );
    	
    	if ( this.getPlotBackground() != null )
    		style.setPlotBackground( this.getPlotBackground() );
    	
    }
    
    /**
     * 克隆当前对象
     * @return 克隆得到的对象
     */
    public Object clone() throws CloneNotSupportedException{
    	
		//有引用对象需要Clone
    	AbstractChartStyle clonedValue = (AbstractChartStyle) super.clone();
    	
    	// super.clone gives a shallow copy, so each non-null Format, Background and FRFont is
    	// replaced by its own clone to keep later edits from reaching the original. Colors stay
    	// shared.
    	if ( this.getValuesFormat() != null )
    		clonedValue.setValuesFormat( (Format)this.getValuesFormat().clone() );
    	
    	if ( this.getValuesBackground() != null ) 
    		clonedValue.setValuesBackground( (Background)this.getValuesBackground().clone() );
    	
    	if ( this.getValuesFRFont() != null )
    		clonedValue.setValuesFRFont( (FRFont)this.getValuesFRFont().clone() );
    	
    	if ( this.getPlotBackground() != null )
    		clonedValue.setPlotBackground( (Background)this.getPlotBackground().clone() );
    		
        return clonedValue;
    	
    }

    /**
     * 获得所有的属性，由subclass重载读出自己的属性，需具体重载。
     * @param element
     */
    public void readXML(Element element) {
    	String tmpVal;

    	// A missing attribute keeps the current value. Boolean.valueOf yields true only for "true"
    	// in any letter case, so any other text reads as false.
    	if ( (tmpVal = BaseUtils.getAttrValue( element, "isShowValues" )) != null )
    		this.setShowValues( Boolean.valueOf( tmpVal ).booleanValue() );
    	
    	if ( ( tmpVal = BaseUtils.getAttrValue( element, "shownShallow" ) ) != null )
    		this.setShownShallow( Boolean.valueOf( tmpVal ).booleanValue() );
    	
    	// Only the Format and TextAttributes children are handled here, and other elements are
    	// passed over. A repeated Format child overwrites the earlier one.
    	NodeList nodeList = element.getChildNodes();
    	
    	for ( int i = 0; i < nodeList.getLength(); i++ )
    	{
    		Node node = nodeList.item( i );
    		
    		if ( node instanceof Element )
    		{ 
    			Element tmpElem = (Element)node;
    			
    			String name = tmpElem.getNodeName();
    			
    			if ( name.equals( "Format" ) )
    				this.setValuesFormat( ReportXMLUtils.readFormat( tmpElem ) );
    			else if ( name.equals( "TextAttributes" ) ) 
    				readStyleValuesAttributes( tmpElem );
    		}
    	}		
    }
    
    /**
     * Read the Style Values Attributes
     * @param element
     */
    private void readStyleValuesAttributes( Element element ) {
    	// Each attribute is optional, and a missing one keeps the current value.
    	String tmpVal;
    	
		// Integer.parseInt throws NumberFormatException on non-numeric text, which stops the read
		// with the earlier settings already applied.
		if ( (tmpVal = BaseUtils.getAttrValue( element, "isVerticalText" )) != null )
			this.setIsVerticalText( Integer.parseInt( tmpVal ) );
		
		if ( (tmpVal = BaseUtils.getAttrValue( element, "textDirection" )) != null )
			this.setTextDirection( Integer.parseInt( tmpVal ) );
		
		if ( (tmpVal = BaseUtils.getAttrValue( element, "rotation" )) != null )
			this.setValuesRotation( Integer.parseInt( tmpVal ) );
			
		NodeList nodeList = element.getChildNodes();
	    	
		for ( int i = 0; i < nodeList.getLength(); i++ )
		{
			Node node = nodeList.item( i );
			
			if ( node instanceof Element )
			{ 
				Element tmpElem = (Element)node;
				
				String name = tmpElem.getNodeName();
				
				// Border carries the label border style and color as attributes rather than as
				// child elements.
				if ( name.equals( "Border" ) ) {
					if ( (tmpVal = BaseUtils.getAttrValue( tmpElem, "style" ) ) != null )
						setValuesBorderStyle( Integer.parseInt( tmpVal ) );
					
					// The color is rebuilt with hasAlpha set, matching the getRGB value written
					// out. Opaque black is written as -16777216 (0xFF000000) and reads back with
					// alpha 255.
					if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "color" ) ) != null )
						setValuesBorderColor( new Color( Integer.parseInt( tmpVal ), true ) );	
				}
				else if ( name.equals( "Background" ) )
					setValuesBackground( BaseXMLUtils.readBackground( tmpElem ) );
				else if ( BaseXMLUtils.isFRFontTagName( name ) )
					setValuesFRFont( BaseXMLUtils.readFRFont( tmpElem ) );
			}
		}			
    }

    /**
     * 输出所有的属性设置
     * @param writer
     */
    public void writeXML(PrintWriter writer) {
    	// Boolean flags are written as "true" or "false" attributes, which readXML parses back
    	// with Boolean.valueOf.
    	writer.println( "<Values isShowValues=\"" + this.isShowValues() + "\"" + " shownShallow=\"" + shownShallow() + "\">" );
    	
        // A null format writes no Format element, so reading the output keeps whatever format the
        // reading style already has.
        if ( this.getValuesFormat() != null )
        	ReportXMLUtils.writeFormat( writer, this.getValuesFormat() );
        
        writer.println( "<TextAttributes isVerticalText=\"" + this.getIsVerticalText() + "\"" +
					    " textDirection=\"" + this.getTextDirection() + "\"" + " rotation=\"" + this.getValuesRotation() + "\">" );

        // Border is opened with print so that the optional color attribute and the closing "/>"
        // finish the same tag on one line.
        writer.print( "<Border style=\"" + this.getValuesBorderStyle() + "\"" );

        if ( this.getValuesBorderColor() != null )
    		writer.println( " color=\"" + this.getValuesBorderColor().getRGB() + "\" />" );
	    else 
	    	writer.println( " />" );
        
        
        // The background is written unconditionally, unlike the font, which is skipped when null.
        BaseXMLUtils.writeBackground( writer, this.getValuesBackground() );
        if ( this.getValuesFRFont() != null )
        	BaseXMLUtils.writeFRFont( writer, this.getValuesFRFont() );
	    
        // TextAttributes must close before Values so the nesting matches what readXML expects.
        writer.println( "</TextAttributes>" );
    	writer.println( "</Values>" );
    }
}
