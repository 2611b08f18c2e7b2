/*
 * Chart paints itself into a width-by-height area and saves and loads its parts as XML. paint
 * works in a fixed order: it outlines any PlotSegs rectangles from the descriptor, then draws the
 * background, title, legend (skipped for meter styles), plot, border and shadow strips. Each step
 * shrinks the remaining rectangle for the next. readXML replaces a component for each known child
 * element. writeXML emits them in the order background, title, legend, descriptor, Border. clone
 * deep-copies those components but shares chartData.
 */
package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.plot.Plot;
import com.fr.chart.style.MeterChartStyle;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Chart implements Painter {

    public static final String XML_TAG = "Chart";

    /**
     * Stays null until set; when null, paint stops right after outlining the PlotSegs rectangles,
     * before the background.
     */
    private ChartData chartData = null;
	private Background background = ColorBackground.getInstance(Color.white);
	private Title title = new Title();
	private Legend legend = new Legend();
	private ChartDescriptor chartDescriptor = new ChartDescriptor();
    /**
     * Zero means no border is drawn; any other value is passed to GraphHelper.draw as the line
     * style.
     */
    private int borderStyle = 0;
    /**
     * Stored in XML as its ARGB integer and read back with alpha.
     */
    private Color borderColor = Color.black;

    /**
     * 构造函数
     */
    public Chart() {
        // Delegates with null, so a chart built this way paints nothing beyond the PlotSegs
        // outlines until setChartData is called.
        this(null);
    }
    
	/**
	 * 构造函数
	 */
	public Chart(ChartData chartData) {
		setChartData(chartData);
	}

    /**
     * 获得ChartData数据源
     * @return 数据源
     */
    public ChartData getChartData() {
        return this.chartData;
    }

    /**
     * 设置ChartData的值
     * @param cd 将要设置的值
     */
    public void setChartData(ChartData cd) {
        this.chartData = cd;
    }

    /**
     * 获得背景
     * @return 背景
     */
    public Background getBackground() {
		return background;
	}
	
	/**
	 * 设置背景
	 * @param b 背景
     */
	public void setBackground(Background b) {
		this.background = b;
	}
	
	/**
	 * 返回Chart的标题
	 * @return 图表标题
     */
	public Title getTitle() {
		return title;
	}
	
	/**
	 * 设置Chart的标题
	 * @param t 图表标题
	 */
	public void setTitle(Title t) {
		this.title = t;
	}
	
	/**
	 * 返回图表的legend
	 * @return legend
     */
	public Legend getLegend() {
		return legend;
	}
	
	/**
	 * 设置Chart的Legend
	 * @param l 图表的legend
	 */
	public void setLegend(Legend l) {
		this.legend = l;
	}
	
	/**
	 * 返回Chart的描述信息
	 * @return 图表描述信息
     */
	public ChartDescriptor getChartDescriptor() {
		return chartDescriptor;
	}
	
	/**
	 * 设置Chart的描述信息
	 * @param descriptor 图表描述信息
	 */
	public void setChartDescriptor(ChartDescriptor descriptor) {
		this.chartDescriptor = descriptor;
	}

    /**
     * 返回边框样式
     *
     * @return 边框样式
     */
    public int getBorderStyle() {
        return this.borderStyle;
    }

    /**
     * 设置边框样式
     *
     * @param borderStyle 边框样式
     */
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * 返回边框颜色
     *
     * @return borderColor 边框颜色
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     * @param borderColor 边框颜色设置
     */
    public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * 主方法，描绘用户的chart
	 * @param g 画笔
	 * @param width 宽度
	 * @param height 高度
	 */
	public void paint(Graphics g, double width, double height, Style style) {
        // The cast requires a Graphics2D; any other Graphics throws ClassCastException.
        Graphics2D g2d = (Graphics2D) g;

        //画图测试
        if (getPlotSegsArea() != null) {
            // Each row is read as x, y, width, height and outlined with the current paint, before
            // the data check and before the background.
            double[][] plotSegsAreas = getPlotSegsArea();
            // One rectangle is reused for every row to avoid an allocation per segment.
            Rectangle2D certainArea = new Rectangle2D.Double(0, 0, 0, 0);
            for (int i = 0; i < plotSegsAreas.length; i++) {
                certainArea.setRect(plotSegsAreas[i][0], plotSegsAreas[i][1], plotSegsAreas[i][2], plotSegsAreas[i][3]);
                GraphHelper.draw(g, certainArea);
            }
        }


		ChartData paintChartData = getChartData();
		if (paintChartData == null) {
			return;
		}

		Rectangle2D newPaintRect = new Rectangle2D.Double(0, 0, width, height);

		Background background = getBackground();
		if (background != null) {
			background.paint(g2d, newPaintRect);
		}

        // 周边留一点空白
        newPaintRect = new Rectangle2D.Double(newPaintRect.getX() + 4,
                                              newPaintRect.getY() + 4,
                                              newPaintRect.getWidth() - 8,
                                              newPaintRect.getHeight() - 8);

		// After the 4-pixel margin, a 500 by 270 area becomes 492 by 262 starting at (4, 4).
		Title title = getTitle();
		// 图表默认大小为500*270 
		double scale = Math.min(Math.min(newPaintRect.getWidth() / 500, newPaintRect.getHeight() / 270), 1);
		if (title != null) {
			Dimension2D titleDimension = title.getTitleDimension();
			// The title is placed only when both dimensions are non-zero. Example: a 100 by 20
			// title in a 492-wide rect gets x = 196; the remaining area then starts 24 lower and
			// is 24 shorter.
			if ((titleDimension.getWidth() != 0) && (titleDimension.getHeight() != 0)) {
				Rectangle2D titleBounds = new Rectangle2D.Double(
						(newPaintRect.getWidth() - titleDimension.getWidth()) / 2, newPaintRect.getY(), 
						titleDimension.getWidth(), 
						titleDimension.getHeight());
				title.paint(g2d, titleBounds, scale);
				newPaintRect = new Rectangle2D.Double(newPaintRect.getX(),
	                    							  newPaintRect.getY() + titleDimension.getHeight() + 4,
	                    							  newPaintRect.getWidth(),
	                    							  newPaintRect.getHeight() - (titleDimension.getHeight() + 4));
			}
		}

        Legend legend = getLegend();
        //如果是仪表盘那么就不显示 legend
        if (legend != null && !(getChartDescriptor().getChartStyle() instanceof MeterChartStyle)) {
            // legendRect is the same object as newPaintRect, so setRect changes it in place.
            // Dividing by scale lets the legend lay out in unscaled units, and its returned area
            // is multiplied back. With scale 0.5, a 242 by 238 area is handed over as 484 by 476.
            Rectangle2D legendRect = newPaintRect;
            legendRect.setRect(legendRect.getX(), legendRect.getY(), legendRect.getWidth() / scale, legendRect.getHeight() / scale);
            newPaintRect = legend.paint(g2d, legendRect, paintChartData, getChartDescriptor(), scale);
            newPaintRect.setRect(newPaintRect.getX(), newPaintRect.getY(), newPaintRect.getWidth() * scale, newPaintRect.getHeight() * scale);
        }

        // chart的下面空一点
        newPaintRect.setRect(newPaintRect.getX(), newPaintRect.getY(), newPaintRect.getWidth(), newPaintRect.getHeight() / 1.1);
		getChartDescriptor().clearShapMap();
        Plot plot = getChartDescriptor().createPlot();     
		plot.paint(g2d, newPaintRect, paintChartData);
		
		int borderStyle = getBorderStyle();

		// border
		if (borderStyle != 0) {
		    // One pixel is subtracted so the right and bottom border lines fall inside the painted
		    // area.
		    Rectangle2D borderRect = new Rectangle2D.Double(0, 0, width - 1, height - 1);
		    g2d.setPaint(getBorderColor());
		    GraphHelper.draw(g2d, borderRect, borderStyle);
		}

        // getChartStyle must not be null here. The two 2-pixel strips sit just past the right and
        // bottom edges, offset 2 from the top and left.
        if (getChartDescriptor().getChartStyle().shownShallow()) {  //shallow
            g2d.setPaint(ChartCoreConstants.CHART_SHALLOW_COLOR);
            Rectangle2D rightShallowRect = new Rectangle2D.Double(width, 2, 2, height);
            GraphHelper.fill(g2d, rightShallowRect);
            Rectangle2D bottomShallowRect = new Rectangle2D.Double(2, height, width, 2);
            GraphHelper.fill(g2d, bottomShallowRect);
        }
    }
	
        
    /**
     * 读取XML文件
     * @param element xml元素
     */
    public void readXML(Element element) {
    	// Only element children are handled; unknown names are ignored, and a repeated name
    	// replaces the earlier value. Anything absent keeps its current value.
    	NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
        	Node node = nodeList.item(i);
        	if (!(node instanceof Element)) {
        		continue;
            }
            Element tmpElem = (Element) node;
            String tmpNodeName = tmpElem.getNodeName();

		    if (tmpNodeName.equals("Background")) {
		        setBackground(BaseXMLUtils.readBackground(tmpElem));
		    }
		    else if (tmpNodeName.equals("Title")) {
		    	Title title = new Title();
		    	title.readXML(tmpElem);
		    	setTitle(title);
		    }
		    else if (tmpNodeName.equals("Legend")) {
		    	Legend legend = new Legend();
		    	legend.readXML(tmpElem);
		    	setLegend(legend);
		    }
	        else if (tmpNodeName.equals("ChartDescriptor")) {
	        	ChartDescriptor chartDescriptor = new ChartDescriptor();
	        	chartDescriptor.readXML(tmpElem);
	        	setChartDescriptor(chartDescriptor);
            } else if (tmpNodeName.equals("Border")) {
                String tmpVal;
                // Both attributes are optional; a non-numeric value makes Integer.parseInt throw
                // NumberFormatException.
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
                    setBorderStyle(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
    			    // hasAlpha is true, so the integer is read as ARGB, matching the getRGB value
    			    // written by writeXML.
    			    setBorderColor(new Color(Integer.parseInt(tmpVal), true));
                }
	        }
        } // end for
    }

    /**
     * 输出XML的函数
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
    	// Null components are skipped. The Border element is always written with its style, and
    	// color is omitted when null. No enclosing Chart element is written here.
    	if (getBackground() != null) {
    		BaseXMLUtils.writeBackground(writer, getBackground());
    	}
    	if (getTitle() != null) {
    		getTitle().writeXML(writer);
    	}
    	if (getLegend() != null) {
    		getLegend().writeXML(writer);
    	}
    	if (getChartDescriptor() != null) {
    		getChartDescriptor().writeXML(writer);
    	}

        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        if (getBorderColor() != null) {
            writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }
    }

    /**
     *  clone
     *  @return clone
     */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies the fields, then each non-null component is replaced by its own clone
    	// so the copy can be edited alone. chartData and borderColor stay shared.
    	Chart newChart = (Chart)super.clone();
    	if (getBackground() != null) {
    		newChart.setBackground((Background)getBackground().clone());
    	}
    	if (getTitle() != null) {
    		newChart.setTitle((Title)getTitle().clone());
    	}
    	if (getLegend() != null) {
    		newChart.setLegend((Legend)getLegend().clone());
    	}
    	if (getChartDescriptor() != null) {
    		newChart.setChartDescriptor((ChartDescriptor)getChartDescriptor().clone());
    	}
    	return newChart;
    }

    /**
     * 获得对象地图中plotSegs地图的Area值
     * @return plotSegs container area in shap Map
     */
    public double[][] getPlotSegsArea() {
        if (chartDescriptor != null) {
            // Every list entry must be a double[], or the cast throws ClassCastException. paint
            // reads indices 0 to 3 of each row.
            List locationList = chartDescriptor.getLocationArea("PlotSegs");
            if (locationList != null && locationList.size() > 0) {
                int size = locationList.size();
                // The inner arrays allocated here are replaced by the stored arrays, so rows keep
                // whatever length was stored.
                double[][] locations = new double[size][4];
                for (int i = 0; i < size; i++) {
                    locations[i] = (double[]) locationList.get(i);
                }
                return locations;
            }
        }
        // Returns null rather than an empty array when there is no descriptor or no PlotSegs
        // entry, which paint checks for.
        return null;
    }
}
