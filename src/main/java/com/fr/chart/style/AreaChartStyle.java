package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represent the area chart style.
 */
public class AreaChartStyle extends CategoryChartStyle{
    /**
     * This value is stored as given, since setAlpha does no range check. It is written in the
     * float's string form, such as "0.5", and parsed back with Float.parseFloat.
     */
    private float alpha = 0.5f;				//面积图透明度

    private boolean isDrawBorder = true;	//是否画面积边框

    private Color borderLineColor = Color.black; //面积边框颜色

    /**
     * Return the alpha value of area chart
     * @return alpha value
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Set the alpha value of area chart
     * @param alpha
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Return is draw border of area chart
     * @return is draw
     */
    public boolean isDrawBorder() {
        return isDrawBorder;
    }

    /**
     * Set is draw border of area chart
     * @param draw
     */
    public void setDrawBorder(boolean draw) {
        isDrawBorder = draw;
    }

    /**
     * Return border line color of area chart
     * @return the color
     */
    public Color getBorderLineColor () {
        return borderLineColor;
    }

    /**
     * Set border line color of area chart
     * @param borderLineColor
     */
    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    /**
     * 复制属性
     * @param abstractChartStyle
     */
    public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
        // Base properties are copied first. The area fields are copied only when the target is
        // itself an AreaChartStyle; any other target gets the base properties alone.
        super.copyPropertiesTo(abstractChartStyle);

        if (abstractChartStyle instanceof AreaChartStyle) {
            ((AreaChartStyle) abstractChartStyle).setAlpha(this.getAlpha());
            ((AreaChartStyle) abstractChartStyle).setBorderLineColor(this.getBorderLineColor());
            ((AreaChartStyle) abstractChartStyle).setDrawBorder(this.isDrawBorder());
        }
    }

    /**
     * Read the style of area
     * @param element
     */
    public void readXML(Element element) {
        // Only child elements are examined. An AreaStyle child is read here, and every other child
        // element is handed to the parent reader on its own.
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
            	Element tmpElem = (Element)node;
                String name = node.getNodeName();
                if (name.equals("AreaStyle")) {
                	String tmpVal;

                	// Absent attributes keep their current values, and a malformed number throws
                	// NumberFormatException.
                	if ( (tmpVal = BaseUtils.getAttrValue( tmpElem, "alpha" )) != null )
                		setAlpha( Float.parseFloat( tmpVal ) );
                	
                	if ( (tmpVal = BaseUtils.getAttrValue( tmpElem, "isDrawBorder" )) != null )
                		setDrawBorder( Boolean.valueOf( tmpVal ).booleanValue() );

                	// This is the signed ARGB int written by getRGB; the true flag keeps its
                	// alpha.
                	if ( (tmpVal = BaseUtils.getAttrValue( tmpElem, "borderLineColor" )) != null )
                		setBorderLineColor( new Color( Integer.parseInt( tmpVal ), true ) );
                }
                else	// 其余元素交给父类读取
                	super.readXML( tmpElem ); 
            }
        }
    }

    /**
     * Write the style of area
     * @param writer
     */
    public void writeXML(PrintWriter writer) {
        // Parent output comes first and AreaStyle follows it. The reader dispatches by element
        // name, so it does not rely on this order.
        super.writeXML(writer);
        // The tag is left open with print so that the color attribute or the bare close can follow
        // on the same tag.
        writer.print( "<AreaStyle alpha=\"" + this.getAlpha() + "\"" + " isDrawBorder=\"" + this.isDrawBorder() + "\"" );
        if (getBorderLineColor() != null) {
	        	writer.println( " borderLineColor=\"" + this.getBorderLineColor().getRGB() + "\" />" );
	    }
	    else {
	    	writer.println( " />" );		
	    }
    }

}
