/*
 * Adds line, marker, 3D and start-from-zero settings to the category style and keeps them in XML
 * and in copies. writeXML appends a LineStyle element after everything the category style writes.
 * readXML walks the children of the enclosing element, reads LineStyle itself and passes each
 * other child to the category reader one at a time. By default both line and markers are shown,
 * with a marker size of 5.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类说明：线风格。
 */
public class LineChartStyle extends CategoryChartStyle {
	private boolean isShowLine = true;
	private boolean isShowMarker = true;
	private int markerSize = 5;
	private boolean startFromZero = false;
	private boolean is3D = false;
	/**
	 * LineChartStyle constructor。
	 */
	public LineChartStyle() {

	}

	/**
	 * 返回是否显示线条。
	 * @return 布尔值。
	 */
	public boolean isShowLine() {
		return isShowLine;
	}

	/**
	 * 设置是否显示线条。
	 * @param s 是否显示线条的布尔值。
	 */
	public void setShowLine(boolean s) {
		isShowLine = s;
	}

	/**
	 * 返回是否显示点。
	 * @return 布尔值。
	 */
	public boolean isShowMarker() {
		return isShowMarker;
	}

	/**
	 * 设置是否显示点。
	 * @param s 是否显示点的布尔值。
	 */
	public void setShowMarker(boolean s) {
		isShowMarker  = s;
	}

	/**
	 * 返回点的大小。
	 * @return 返回。
	 */
	public int getMarkerSize() {
		return markerSize;
	}

	/**
	 * 设置点的大小。
	 * @param i 点的大小。
	 */
	public void setMarkerSize(int i) {
		markerSize = i;
	}

	/**
	 * 是否配置从零开始显示坐标。
	 * @return 返回是。
	 */
	public boolean isStartFromZero() {
		return startFromZero;
	}

	/**
	 * 配置从零开始显示坐标。
	 * @param b 是。
	 */
	public void setStartPos(boolean b) {
		// Sets the flag that isStartFromZero returns and that is saved as the startFromZero
		// attribute.
		startFromZero = b;
	}

	public void setIs3D(boolean b ){
		is3D = b;
	}

	public boolean is3D (){
		return is3D ;
	}

    /**
     * The five line settings are copied only when the target is also a line style; other targets
     * get only the category and inherited properties.
     */
    public void copyPropertiesTo(AbstractChartStyle style){
        super.copyPropertiesTo(style);
        if(style instanceof LineChartStyle){
        	((LineChartStyle)style).setIs3D(this.is3D());
        	((LineChartStyle)style).setShowLine(this.isShowLine());
        	((LineChartStyle)style).setShowMarker(this.isShowMarker());
        	((LineChartStyle)style).setMarkerSize(this.getMarkerSize());
        	((LineChartStyle)style).setStartPos(this.isStartFromZero());
        }
        
    }

	/**
	 * Expects the parent element, not a single child. Children are handled in document order, so a
	 * repeated element overrides an earlier one.
	 */
	public void readXML(Element ele)  {
        NodeList nodeList = ele.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                    String name = node.getNodeName();
                    if (name.equals("LineStyle")){  //$NON-NLS-1$
                        String tmpVal;
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowLine")) != null) {  //$NON-NLS-1$
                            setShowLine(Boolean.valueOf(tmpVal).booleanValue());
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "is3D")) != null) {  //$NON-NLS-1$
                            setIs3D(Boolean.valueOf(tmpVal).booleanValue());
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "isShowMarker")) != null) {  //$NON-NLS-1$
                            setShowMarker(Boolean.valueOf(tmpVal).booleanValue());
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "markerSize")) != null) {  //$NON-NLS-1$
                            // A markerSize that is not a number throws NumberFormatException and
                            // stops the read partway, keeping the settings already applied.
                            setMarkerSize(Integer.parseInt(tmpVal));
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "startFromZero")) != null) {  //$NON-NLS-1$
                            setStartPos(Boolean.valueOf(tmpVal).booleanValue());
                        }
                    } else {
                        // Other names fall through to the category reader, which ignores any name
                        // it does not handle.
                        super.readXML(tmpElem);
                    }
                }
        }
	}

    /**
     * LineStyle is written last, and all five attributes are written every time, so reading it
     * back restores each line setting.
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer );
        writer.println("<LineStyle " +  //$NON-NLS-1$
                "isShowLine=\"" + isShowLine() + "\"" +  //$NON-NLS-1$//$NON-NLS-2$
                " is3D=\"" + is3D() + "\"" +  //$NON-NLS-1$//$NON-NLS-2$
                " isShowMarker=\"" + isShowMarker() + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
                " markerSize=\"" + getMarkerSize() + "\"" +  //$NON-NLS-1$//$NON-NLS-2$
                " startFromZero=\"" + isStartFromZero() + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
