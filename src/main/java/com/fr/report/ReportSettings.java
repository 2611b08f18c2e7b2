/*
 * Keeps a report's page setup: orientation, paper size, margins, resolution, page order, centring,
 * first page number, background, header and footer heights, and the row-shrink flag. writeXML
 * emits one ReportSettings element whose attributes and children mostly appear only when they
 * differ from the field defaults, and readXML applies only what it finds, so the two agree only
 * when the reading object starts from those same defaults. clone gives the copy its own paper
 * size, margin and background objects.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表页面设置类。
 */
public class ReportSettings implements Cloneable, Serializable {

	private static final long serialVersionUID = -4278509924711036935L;
	/**
	 * 0 is the default and is omitted by writeXML; other values are stored and written unchanged.
	 */
	private int        orientation                  = 0;	//纸张方向.
	private PaperSize  paperSize                    = new PaperSize();	//纸张格式.
	/**
	 * writeXML treats top and bottom of 0.27 with left and right of 0.75 as this default and
	 * leaves the Margin element out for it.
	 */
	private Margin     margin                       = new Margin(0.27D, 0.75D, 0.27D, 0.75D);	//边距.
	/**
	 * 打印分辨率.
	 * 
	 */
	private int        resolution                   = 96 ;	//打印质量. 
	/**
	 * 打印页码的顺序.
	 * 
	 */
	private int        pageOrder                    = 0;
	
	private boolean    isHorizontalCenterOnPage      = false;	//居中打印
	private boolean    isVerticalCenterOnPage       = false;	//居中打印
	/**
	 * Starts at 1; writeXML writes the attribute only for other values.
	 */
	private int        firstPageNumber              = 1;	//第一页页码

	/**
	 * A white colour background is the default; writeXML skips the Background element while the
	 * current background equals a white ColorBackground.
	 */
	private Background background                = ColorBackground.getInstance(Color.white);	//背景.

	/**
	 * Both background flags default to true, and writeXML emits them only when false, so a false
	 * flag must be written for readXML to restore it.
	 */
	private boolean    isPreviewBackground          = true;
	private boolean    isPrintBackground            = true;
	/**
	 * Header and footer heights default to 0.0 and are written only when non-zero; readXML parses
	 * them with Double.parseDouble.
	 */
	private double     headerHeight                 = 0.0;	
	private double     footerHeight                 = 0.0;	
	
	/**垂直方向上收缩以适应分页大小使得版面美观
	 * 
	 */
	private boolean shrinkRowHeightToFitContent	 = false;	
	
	/**获取打印方向
	 * 
	 */
	public int getOrientation() {
		return orientation;
	}
	/**设置纸张方向.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * 返回报表的纸张设置
	 * 
	 */
	public PaperSize getPaperSize() {
		return paperSize;
	}
	
	/**
	 * 设置报表的纸张设置
	 * 
	 */
	public void setPaperSize(PaperSize paperSize) {
		this.paperSize = paperSize;
	}
	
	/**
	 * 返回纸张边距
	 * 
	 */
	public Margin getMargin() {
		return margin;
	}
	
	public void setMargin(Margin margin) {
		this.margin = margin;
	}
	
	/**
	 * 获取打印分辨率
	 * 
	 */
	public int getResolution() {
		return resolution;
	}
	
	/**
	 * 设置打印分辨率.
	 * 
	 */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	
	/**
	 * 返回打印顺序.
	 * 
	 */
	public int getPageOrder() {
		return pageOrder;
	}
	
	/**
	 * 设置打印顺序
	 * 
	 */
	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}
	
	/**
	 * 返回参数shrinkRowHeightToFitContent
	 * 
	 */
	public boolean isShrinkRowHeightToFitContent() {
		return shrinkRowHeightToFitContent;
	}
	
	/**
	 * 设置参数shrinkRowHeightToFitContent
	 * 
	 */
	public void setShrinkRowHeightToFitContent(boolean shrinkRowHeightToFitContent) {
		this.shrinkRowHeightToFitContent = shrinkRowHeightToFitContent;
	}
	
	/**
	 * 返回打印时是否左右居中
	 * 
	 */
	public boolean isHorizontalCenterOnPage() {
		return isHorizontalCenterOnPage;
	}
	
	/**
	 * 设置打印时左右居中
	 * 
	 */
	public void setHorizontalCenterOnPage(boolean isPlaceHorizontalCenterOnPage) {
		this.isHorizontalCenterOnPage = isPlaceHorizontalCenterOnPage;
	}
	
	public boolean isVerticalCenterOnPage() {
		return isVerticalCenterOnPage;
	}
	
	public void setVerticalCenterOnPage(boolean isVerticalCenterOnPage) {
		this.isVerticalCenterOnPage = isVerticalCenterOnPage;
	}
	
	/**
	 * 返回报表的起始页号
	 * 
	 */
	public int getFirstPageNumber() {
		return firstPageNumber;
	}
	
	/**
	 * 设置报表的起始页号
	 * 
	 */
	public void setFirstPageNumber(int firstPageNumber) {
		this.firstPageNumber = firstPageNumber;
	}
	
	/**
	 * 返回报表背景
	 * 
	 */
	public Background getBackground() {
		return background;
	}
	
	/**
	 * 设置报表背景
	 * 
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	public boolean isPreviewBackground() {
		return isPreviewBackground;
	}
	
	public void setPreviewBackground(boolean previewBackground) {
		isPreviewBackground = previewBackground;
	}
	
	public boolean isPrintBackground() {
		return isPrintBackground;
	}
	
	public void setPrintBackground(boolean printBackground) {
		isPrintBackground = printBackground;
	}
	
	public double getHeaderHeight() {
		return headerHeight;
	}
	
	public void setHeaderHeight(double headerHeight) {
		this.headerHeight = headerHeight;
	}

    public double getFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(double footerHeight) {
		this.footerHeight = footerHeight;
	}

	/**
	 * Reads page attributes from the element itself, then the PaperSize, Margin and Background
	 * children. Only attributes present are applied, so an object already holding non-default
	 * values keeps them where the XML omits them. Numeric attributes go through Integer.parseInt
	 * or Double.parseDouble and throw NumberFormatException on malformed text, leaving the
	 * settings read before it already applied; booleans are true only for the text true, ignoring
	 * case.
	 */
	public void readXML(Element element) {
        String tmpVal = null;

        if ((tmpVal = BaseUtils.getAttrValue(element, "firstPageNumber")) != null) {
            setFirstPageNumber(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "orientation")) != null) {
            setOrientation(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "resolution")) != null) {
            setResolution(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "pageOrder")) != null) {
            setPageOrder(Integer.parseInt(tmpVal));
        }
        // The XML name shrinkToFit maps to shrinkRowHeightToFitContent, matching what writeXML
        // emits.
        if ((tmpVal = BaseUtils.getAttrValue(element, "shrinkToFit")) != null) {
            setShrinkRowHeightToFitContent(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "isHorizontalCenterOnPage")) != null) {
            setHorizontalCenterOnPage(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "isVerticalCenterOnPage")) != null) {
            setVerticalCenterOnPage(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "firstPageNumber")) != null) {
            setFirstPageNumber(Integer.parseInt(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "headerHeight")) != null) {
            setHeaderHeight(Double.parseDouble(tmpVal));
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "footerHeight")) != null) {
            setFooterHeight(Double.parseDouble(tmpVal));
        }
		if ((tmpVal = BaseUtils.getAttrValue(element, "previewBackground")) != null) {
			setPreviewBackground(Boolean.valueOf(tmpVal).booleanValue());
		}
		if ((tmpVal = BaseUtils.getAttrValue(element, "printBackground")) != null) {
			setPrintBackground(Boolean.valueOf(tmpVal).booleanValue());
		}

		NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node      node     = nodeList.item(i);
            if (!(node instanceof Element)) {
            	continue;
            }
            Element   tmpElem  = (Element)node;
            String    name = tmpElem.getTagName();

            // The existing PaperSize is changed in place rather than replaced, so an instance
            // passed to setPaperSize and shared elsewhere also sees the new width and height; a
            // null paper size is first replaced by a new one.
            if (name.equals("PaperSize")) {
            	PaperSize paperSize = getPaperSize();
            	if (paperSize == null) {
            		paperSize = new PaperSize();
                	setPaperSize(paperSize);
            	}
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "width")) != null) {
                	paperSize.setWidth(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                	paperSize.setHeight(Double.parseDouble(tmpVal));
                }
            }
            else if (name.equals("Margin")) {
            	// Same in-place update as PaperSize: absent sides keep their current values, and a
            	// null margin is replaced by new Margin() before the sides are set.
            	Margin margin = getMargin();
                if (margin == null) {
            		margin = new Margin();
            		setMargin(margin);
            	}
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "top")) != null) {
                	margin.setTop(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "left")) != null) {
                	margin.setLeft(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "bottom")) != null) {
                	margin.setBottom(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "right")) != null) {
                	margin.setRight(Double.parseDouble(tmpVal));
                }
            } else if (name.equals("Background")) {
            	// Unlike paper size and margin, the background is replaced with whatever
            	// BaseXMLUtils.readBackground builds from the element.
            	setBackground(BaseXMLUtils.readBackground(tmpElem));
            }
        }
	}

	/**
	 * Writes each attribute only when it differs from its field default, except shrinkToFit, which
	 * is always written. Example: orientation 1, first page 3, A4 paper and everything else at
	 * default gives an otherwise empty ReportSettings element carrying only firstPageNumber="3",
	 * orientation="1" and shrinkToFit="false".
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<ReportSettings");
		
		if (getFirstPageNumber() != 1) {
        	writer.print(" firstPageNumber=\"" + getFirstPageNumber() + "\"");
        }
        if (getOrientation() != 0) {
        	writer.print(" orientation=\"" + getOrientation() + "\"");
        }
        if (getResolution() != 96) {
        	writer.print(" resolution=\"" + getResolution() + "\"");
        }
        if (getPageOrder() != 0) {
        	writer.print(" pageOrder=\"" + getPageOrder() + "\"");
        }
        writer.print(" shrinkToFit=\"" + isShrinkRowHeightToFitContent() + "\"");
        if (isHorizontalCenterOnPage() != false) {
        	writer.print(" isHorizontalCenterOnPage=\"" + isHorizontalCenterOnPage() + "\"");
        }
        if (isVerticalCenterOnPage() != false) {
        	writer.print(" isVerticalCenterOnPage=\"" + isVerticalCenterOnPage() + "\"");
        }
        
        if(getHeaderHeight() != 0.0D) {
        	writer.print(" headerHeight=\"" + getHeaderHeight() + "\"");
        }
        if(getFooterHeight() != 0.0D) {
        	writer.print(" footerHeight=\"" + getFooterHeight() + "\"");
        }
        if(!isPreviewBackground()) {
        	writer.print(" previewBackground=\"" + isPreviewBackground() + "\"");
        }
        if(!isPrintBackground()) {
        	writer.print(" printBackground=\"" + isPrintBackground() + "\"");
        }
        writer.println(">");

        PaperSize paperSize = getPaperSize();
        // A4 paper is left out entirely, so a reader sees no PaperSize element and keeps whatever
        // paper size it already holds.
        if (paperSize != null && !paperSize.equals(PaperSize.PAPERSIZE_A4)) {
	        writer.println("<PaperSize width=\"" + paperSize.getWidth() + "\"" +
		        	               " height=\"" + paperSize.getHeight() + "\" />");
        }
        Margin margin = getMargin();
		// The exact double comparisons are correct only for values stored unchanged. A margin of
		// 0.27 that has passed through arithmetic may compare unequal and be written anyway, which
		// is harmless.
		if (margin != null && (margin.getTop() != 0.27D || margin.getLeft() != 0.75D || margin.getBottom() != 0.27D || margin.getRight() != 0.75D)) {
			writer.println("<Margin top=\"" + margin.getTop() + "\"" +
			               " left=\"" + margin.getLeft() + "\"" +
                    	   " bottom=\"" + margin.getBottom() + "\"" +
                    	   " right=\"" + margin.getRight() + "\" />");
		}

        Background background = getBackground();
        // equals is called on the white instance, so any background not equal to it, including
        // other colours and other background kinds, is written.
        if (!ColorBackground.getInstance(Color.white).equals(background)) {
            BaseXMLUtils.writeBackground(writer, background);
        }

        writer.println("</ReportSettings>");
	}

	/**
	 * 返回对指定的深克隆对象.
	 *
	 * @return 该对象的一个克隆.
	 * @throws CloneNotSupportedException 克隆不支持的异常.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the primitives and shares the paper size, margin and background; each
		// is then replaced by its clone so the copy holds its own objects. paperSize and margin
		// must be non-null here, or clone throws NullPointerException, while a null background
		// stays null.
		ReportSettings newReportSettings = (ReportSettings) super.clone();
		newReportSettings.setPaperSize((PaperSize) getPaperSize().clone());
		newReportSettings.setMargin((Margin) getMargin().clone());
		if(getBackground() != null) {
			newReportSettings.setBackground((Background) getBackground().clone());
		} else {
			newReportSettings.setBackground(null);
		}
		
		return newReportSettings;
	}
}
