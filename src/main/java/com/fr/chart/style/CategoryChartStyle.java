/*
 * Holds the settings for charts drawn against a category X axis and a value Y axis, and moves them
 * between objects and XML. writeXML emits the inherited output, then a Plot element, then a
 * CategoryStyle element wrapping both axes. readXML takes one such element at a time and routes it
 * by name, so a caller walks the enclosing element's children and hands each one in. clone gives
 * the copy its own axes, whereas copyPropertiesTo gives the target the same axis objects.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CategoryChartStyle extends AbstractChartStyle implements
        PlotableStyle {
	/**
	 * Element name that writeXML emits and readXML matches for the block holding the stacked,
	 * stagger and horizontal flags and both axes.
	 */
	public static final String XML_TAG = "CategoryStyle";  //$NON-NLS-1$
	/** X轴(Category) */
	private CategoryAxis xAxis = new CategoryAxis();
	/** Y轴(Value) */
	private ValueAxis yAxis = new ValueAxis();
	/** 是否堆积显示 */
	private boolean isStacked = false;
	/** 网格线类型 */
	private int plotGridLineStyle = 0;
	/** 网格线颜色 */
	private Color plotGridLineColor = new Color(82, 185, 219);
	/** X轴文字错位显示 */
	private boolean bgStagger = false;
	/** 横向显示 */
	private boolean isHorizontal = false;
	public CategoryChartStyle() {
	}

	/**
	 * X轴(Category)
	 * @return 返回X轴(Category)。
	 */
	public CategoryAxis getXAxis() {
		return xAxis;
	}

	/**
	 * X轴(Category)
	 * @param a X轴(Category)。
	 */
	public void setXAxis(CategoryAxis a) {
		this.xAxis = a;
	}

	/**
	 * Y轴(Amount)
	 * @return 返回Y轴(Amount)。
	 */
	public ValueAxis getYAxis() {
		return yAxis;
	}

	/**
	 * Y轴(Amount)
	 * @param a Y轴(Amount)。
	 */
	public void setYAxis(ValueAxis a) {
		this.yAxis = a;
	}

	/**
	 * 是否堆积显示
	 * @return 返回是否堆积显示。
	 */
	public boolean isStacked() {
		return isStacked;
	}

	/**
	 * 是否堆积显示
	 * @param s 是否堆积显示。
	 */
	public void setStacked(boolean s) {
		this.isStacked = s;
	}

	/**
	 * 返回网格线类型
	 * @return 返回网格线类型。
	 */
	public int getPlotGridLineStyle() {
		return plotGridLineStyle;
	}

	/**
	 * 设置网格线类型
	 * @param i 网格线类型Code。
	 */
	public void setPlotGridLineStyle(int i) {
		plotGridLineStyle = i;
	}

	/**
	 * 返回网格线颜色
	 * @return 返回颜色。
	 */
	public Color getPlotGridLineColor() {
		return plotGridLineColor;
	}

	/**
	 * 设置网格线颜色
	 * @param c 颜色。
	 */
	public void setPlotGridLineColor(Color c) {
		plotGridLineColor = c;
	}

	/**
	 * 设置X轴文字错位显示
	 * @param b 是否错位。
	 */
	public void setbgStagger(boolean b) {
		bgStagger = b;
	}

	/**
	 * 是否错位显示坐标文字.
	 * @return 返回是否错位显示坐标文字。
	 */
	public boolean getbgStagger() {
		return bgStagger;
	}
	
	public void setIsHorizontal(boolean b){
		isHorizontal = b;
	}
	
	public boolean isHorizontal(){
		return isHorizontal;
	}
	
 
    /**
     * Copies the category settings onto the target after the inherited ones. The target receives
     * these same axis instances, so later edits to an axis show in both styles, and a null axis
     * here leaves the target's axis as it was.
     */
    public void copyPropertiesTo(AbstractChartStyle style){
        super.copyPropertiesTo(style);
        if(style instanceof CategoryChartStyle){
        	CategoryChartStyle tmpCategoryChartStyle = (CategoryChartStyle) style;
			tmpCategoryChartStyle.setbgStagger(this.getbgStagger());
			// The horizontal flag carries over only to bar styles; other category styles keep
			// their own.
			if(style instanceof BarChartStyle){
				tmpCategoryChartStyle.setIsHorizontal(this.isHorizontal());
			}
			tmpCategoryChartStyle.setPlotGridLineColor(this.getPlotGridLineColor());
			tmpCategoryChartStyle.setPlotGridLineStyle(this.getPlotGridLineStyle());
            
            if(this.getXAxis()!=null){
            	tmpCategoryChartStyle.setXAxis(this.getXAxis());
            }
            if(this.getYAxis()!=null){
            	tmpCategoryChartStyle.setYAxis(this.getYAxis());
            }
        }        
    }

	
    /**
     * The axes in the copy are replaced with clones, so editing an axis on one style leaves the
     * other unchanged; null axes are not replaced.
     */
    public Object clone() throws CloneNotSupportedException{
        CategoryChartStyle newCategoryStyle;
        newCategoryStyle = (CategoryChartStyle)super.clone();
        //copy axis
        if(this.getXAxis()!=null){
            newCategoryStyle.setXAxis((CategoryAxis)this.getXAxis().clone());
        }
        if(this.getYAxis()!=null){
            newCategoryStyle.setYAxis((ValueAxis)this.getYAxis().clone());
        }
        return newCategoryStyle;
    }



    /**
     * Values goes to the inherited reader, Plot goes to readPlotableXML and CategoryStyle is read
     * here; any other name is ignored. An absent attribute leaves the current value unchanged.
     */
    public void readXML(Element ele)  {
        String nodeName = ele.getNodeName();

        if (nodeName.equals("Values")){  //$NON-NLS-1$
            super.readXML(ele);
        } else if (nodeName.equals("Plot")){  //$NON-NLS-1$
            readPlotableXML(ele);
        } else if(nodeName.equals(CategoryChartStyle.XML_TAG)) {
			String tmpVal;
			if ((tmpVal = BaseUtils.getAttrValue(ele, "isStacked")) != null) {  //$NON-NLS-1$
				// Boolean.valueOf gives true only for the text true in any letter case; yes or 1
				// read as false.
				setStacked(Boolean.valueOf(tmpVal).booleanValue());
			}
			if ((tmpVal = BaseUtils.getAttrValue(ele, "bgStagger")) != null) {  //$NON-NLS-1$
				setbgStagger(Boolean.valueOf(tmpVal).booleanValue());
			}
			if ((tmpVal = BaseUtils.getAttrValue(ele, "isHorizontal")) != null) {  //$NON-NLS-1$
				setIsHorizontal(Boolean.valueOf(tmpVal).booleanValue());
			}
			NodeList nodeList = ele.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					Element tmpElem = (Element) node;
					String name = tmpElem.getNodeName();
					if (name.equals("Axis")) {  //$NON-NLS-1$
						String axisClassName = null;
						// An Axis element without a class attribute is skipped instead of failing
						// the whole read.
						if ((axisClassName = BaseUtils.getAttrValue(tmpElem,
                                "class")) == null) {  //$NON-NLS-1$
							continue;
						}

						Axis axis = null;
						try {
							// Any failure to create the named class is rethrown as a
							// RuntimeException, including a ClassCastException when the class is
							// not an Axis. The class needs an accessible no-argument constructor.
							axis = ((Axis)FRCoreContext.classForName(axisClassName).newInstance());

						} catch (Exception nExp) {
                            throw new RuntimeException(nExp.getMessage(), nExp);
                        }
						if (axis != null) {
							axis.readXML(tmpElem);
                            // Matching is by exact class, so an axis of a subclass is read here
                            // but stored in neither field. Each Class object is loaded on first
                            // use and kept in the static fields at the end.
                            if (axis.getClass().equals(categoryAxisClass == null ? categoryAxisClass = loadClass("com.fr.chart.axis.CategoryAxis"):categoryAxisClass)) {
								setXAxis((CategoryAxis)axis);
							} else if (axis.getClass().equals(valueAxisClass == null ? valueAxisClass = loadClass("com.fr.chart.axis.ValueAxis"):valueAxisClass)) {
								setYAxis((ValueAxis)axis);
							}
						}
					}
				}
			}
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so readXML
     * needs no throws clause.
     */
    static Class loadClass(String s){
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Writes Plot and CategoryStyle after the inherited output, and readXML dispatches on these
     * names. A null axis is simply not written.
     */
    public void writeXML(PrintWriter writer){
        super.writeXML(writer);
        //plot setting
        writePlotableXML(writer);
        writer.println("<CategoryStyle " + //$NON-NLS-1$
                "isStacked=\"" + isStacked() + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
                " bgStagger=\"" + getbgStagger() + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
                " isHorizontal=\"" + isHorizontal() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
        //X axis
        if(getXAxis() != null){
            getXAxis().writeXML(writer);
        }
        //Y axis
        if(getYAxis() != null){
            getYAxis().writeXML(writer);
        }
        writer.println("</CategoryStyle>"); //$NON-NLS-1$
    }

    /**
     * Unknown children are ignored. A style or color that is not a number throws
     * NumberFormatException from Integer.parseInt.
     */
    public void readPlotableXML(Element ele)  {
        NodeList nodeList = ele.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("Border")) {  //$NON-NLS-1$
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) { //$NON-NLS-1$
                        setPlotBorderLineStyle(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {  //$NON-NLS-1$
                        // The color is a signed ARGB int and keeps its alpha. For example, the
                        // opaque default grid color (82, 185, 219) is 0xFF52B9DB, written as
                        // -11355685, and it reads back to the same color.
                        setPlotBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                } else if(name.equals("Background")){  //$NON-NLS-1$
                    setPlotBackground(BaseXMLUtils.readBackground(tmpElem));
                } else if (name.equals("GridLine")){  //$NON-NLS-1$
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {  //$NON-NLS-1$
                        setPlotGridLineStyle(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {  //$NON-NLS-1$
                        setPlotGridLineColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                }
            }
        }
    }

    /**
     * A null border or grid color drops the color attribute, so a later read keeps the color the
     * target already has.
     */
    public void writePlotableXML(PrintWriter writer){
        writer.println("<Plot>"); //$NON-NLS-1$
        writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");  //$NON-NLS-1$//$NON-NLS-2$
        if(getPlotBorderLineColor() != null){
            writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");  //$NON-NLS-1$//$NON-NLS-2$
        } else {
            writer.println(" />");  //$NON-NLS-1$
        }
        writer.print("<GridLine style=\"" + getPlotGridLineStyle() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if(getPlotGridLineColor() != null){        	
            writer.println(" color=\"" + getPlotGridLineColor().getRGB() + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            writer.println(" />"); //$NON-NLS-1$
        }
        BaseXMLUtils.writeBackground(writer, getPlotBackground());
        writer.println("</Plot>"); //$NON-NLS-1$
    }
    /**
     * Caches for the exact axis classes that readXML compares against, shared by all instances.
     */
    static Class categoryAxisClass = null;
    static Class valueAxisClass = null;
}
