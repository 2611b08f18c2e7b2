package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represent the bar chart style.
 */
public class BarChartStyle extends CategoryChartStyle {
    private boolean isDrawBorder = true;	//是否画矩形边框

    private Color borderLineColor = Color.black;	//矩形边框颜色

    private boolean is3D = false;			//是否3D   

    private boolean isCubic3D = false;      //是不是圆柱体 也叫立体图
    
    private boolean is3DSimulation = true;	//是否是模拟3D 

    private boolean isCascade = false;  //是不是阶梯图
    
    private boolean isTransparency=false;  //3D透明效果

    /**
     * This is kept as a raw double with no range check. It is written in Double's string form, so
     * 0.6 becomes "0.6", and readXML parses it back.
     */
    private double barSpacePecent = 0.6;		//间距陪数
    
    /**
     * Like barSpacePecent, this has no range check and round-trips through its string form.
     */
    private double offSetPecent = 0.6;			//偏移陪数

    /**
     * Create a new bar chart style initially not horizontal
     */
    public BarChartStyle() {
        // This runs after the parent constructor, so a new bar style starts non-horizontal
        // whatever the parent set.
        super.setIsHorizontal(false);
    }

    /**
     * Return whether draw bar border
     * @return Draw bar border
     */
    public boolean isDrawBorder() {
        return isDrawBorder;
    }

    /**
     * Set whether draw bar border
     * @param draw
     */
    public void setDrawBorder(boolean draw) {
        isDrawBorder = draw;
    }

    /**
     * Return the bar border color
     * @return bar border color
     */
    public Color getBorderLineColor () {
        return borderLineColor;
    }

    /**
     * Set the bar border color.
     * @param borderLineColor
     */
    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    /**
     * Return is 3d bar chart
     * @return is 3d bar chart
     */
    public boolean is3D() {
        return is3D;
    }

    /**
     * Set if is 3d bar chart
     * @param is3D
     */
    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }
    
    /**
     * 设置是否是3D圆柱图
     * @param isCubic3D
     */
    public void setIsCubic3D(boolean isCubic3D){
    	this.isCubic3D = isCubic3D;
    }
    
    /**
     * 是否是3D圆柱图
     * @return true is Cubic3D
     */
    public boolean isCubic3D(){
    	return isCubic3D;
    }

    /**
     * Set if show 3d simulation
     * @param b
     */
    public void setIs3DSimulation(boolean b){
    	this.is3DSimulation = b;
    }

    /**
     * Return is 3d simulation of bar chart
     * @return is 3d simulation
     */
    public boolean is3DSimulation() {
    	return this.is3DSimulation;
    }
    //设置是否绘制3D的透明效果
    public void setTransparency(boolean b){
    	this.isTransparency = b;
    }
    public boolean isTransparency(){
    	return this.isTransparency;
    }
    /**
     *  Set bar space to category space
     * @param barSpace
     */
    public void setBarSpacePecent(double barSpace){
    	this.barSpacePecent = barSpace;
    }

    /**
     *  Return bar space to category space
     * @return bar space
     */
    public double getBarSpacePecent() {
    	return barSpacePecent;
    }
    
    /**
     * Set offSetPecent 
     * @param p
     */
    public void setOffSetPecent(double p) {
    	offSetPecent = p;
    }
    
    /**
     * Return offSetPesent setting
     * @return
     */
    public double getOffSetPecent() {
    	return offSetPecent;
    }
    
    
    public void setIsCascade(boolean isCascade){
    	this.isCascade = isCascade;
    }
    
    public boolean isCascade(){
    	return isCascade;
    }

    /**
     * Read the style of bar chart
     * @param element
     */
    public void readXML(Element element) {
        // This follows the same scheme as the area style. The BarStyle child is read here, and
        // each other child element goes to the parent reader separately.
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
            	Element tmpElem = (Element)node;
                String name = node.getNodeName();
                if (name.equals("BarStyle")) {
                	String tmpVal;
                	// Every attribute is optional, and a missing one keeps the current value.
                	// Boolean.valueOf reads any text other than "true" (in any letter case) as
                	// false.
                	if ( (tmpVal = BaseUtils.getAttrValue( tmpElem , "isDrawBorder" )) != null )
                		setDrawBorder( Boolean.valueOf( tmpVal ).booleanValue() );
                	
                	// This is the signed ARGB int from getRGB; the true flag restores its alpha.
                	if ((tmpVal = BaseUtils.getAttrValue( tmpElem, "borderLineColor" )) != null)
                		setBorderLineColor( new Color( Integer.parseInt( tmpVal ), true ) );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "is3D" ) ) != null )
                		set3D( Boolean.valueOf( tmpVal ).booleanValue() );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "isCubic3D" ) ) != null )
                		setIsCubic3D( Boolean.valueOf( tmpVal ).booleanValue() );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "is3DSimulation" ) ) != null )
                		setIs3DSimulation( Boolean.valueOf( tmpVal ).booleanValue() );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "isTransparency" ) ) != null )
                		setTransparency( Boolean.valueOf( tmpVal ).booleanValue() );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "isCascade" ) ) != null )
                		setIsCascade( Boolean.valueOf( tmpVal ).booleanValue() );

                	// Double.valueOf throws NumberFormatException on malformed text, and settings
                	// read before it stay applied.
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "barSpacePecent" ) ) != null )
                		setBarSpacePecent( Double.valueOf( tmpVal ).doubleValue() );
                	
                	if ( ( tmpVal = BaseUtils.getAttrValue( tmpElem, "offSetPecent" ) ) != null )
                		setOffSetPecent( Double.valueOf( tmpVal ).doubleValue() );
                	
                }
                else
                	super.readXML( tmpElem ); 
            }
        }
    }
    
    
    /**
     * 复制属性
     * @param abstractChartStyle
     */
    public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
    	// Base properties are copied first. The bar fields are copied only when the target is a
    	// BarChartStyle.
    	super.copyPropertiesTo( abstractChartStyle );
    	
    	if ( abstractChartStyle instanceof BarChartStyle ) {
    		
    		BarChartStyle tmpBarChartStyle = (BarChartStyle)abstractChartStyle;
    		
    		// All nine bar fields are copied here. A new field must also be added here, in readXML
    		// and in writeXML.
    		tmpBarChartStyle.setBarSpacePecent( this.getBarSpacePecent() );
    		tmpBarChartStyle.setBorderLineColor( this.getBorderLineColor() );
    		tmpBarChartStyle.set3D( this.is3D() );
    		tmpBarChartStyle.setIs3DSimulation( this.is3DSimulation() );
    		tmpBarChartStyle.setIsCascade( this.isCascade() );
    		tmpBarChartStyle.setIsCubic3D( this.isCubic3D() );
    		tmpBarChartStyle.setDrawBorder( this.isDrawBorder() );
    		tmpBarChartStyle.setTransparency( this.isTransparency() );
    		tmpBarChartStyle.setOffSetPecent( this.getOffSetPecent() );
    	}
    }
    /**
     * Write the style of bar chart
     * @param writer
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        // Attribute names, including the "Pecent" spelling, must stay identical to those readXML
        // looks for.
        writer.print( "<BarStyle isDrawBorder=\"" + this.isDrawBorder() + "\""
        		 + " is3D=\"" + this.is3D() + "\"" + " isCubic3D=\"" + this.isCubic3D() + "\"" + " is3DSimulation=\"" + this.is3DSimulation() + "\""
        		 + " isTransparency=\"" + this.isTransparency() + "\"" + " isCascade=\"" + this.isCascade() + "\"" + " barSpacePecent=\"" + this.getBarSpacePecent() + "\"" 
        		 + " offSetPecent=\"" + this.getOffSetPecent() + "\"" );
        
        if (getBorderLineColor() != null) {
        	// The tag ends without a line break, so whatever is written next starts on this same
        	// line.
        	writer.print( " borderLineColor=\"" + this.getBorderLineColor().getRGB() + "\" />" );
        	}
			else {
				writer.print( " />" );		
        }
    }
}
