package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.style.marker.DowJonesMarker;
import com.fr.chart.style.marker.Marker;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Style of a stock chart: which stock subtype to draw, its category and two value axes, and the
 * line, marker and background settings for volume, high-low, close, up and down bars and the plot
 * grid.
 */
public class StockChartStyle extends AbstractChartStyle implements PlotableStyle {
	private int subType = 0;

	private CategoryAxis xAxis = new CategoryAxis();
	private ValueAxis yAxis = new ValueAxis();
	private ValueAxis y2Axis = new ValueAxis();

	private int volumeBarBorderLineStyle = 1;
	private Color volumeBarBorderLineColor = Color.black;
	private Background volumeBarBackground = ColorBackground.getInstance(new Color(204, 255, 255));

	private int highLowLineStyle = 1;
	private Color highLowLineColor = Color.black;

	private int closeLineStyle = 0;
	private Color closeLineColor = Color.black;
	private Marker closeMarker = new DowJonesMarker();
	private Color closeMarkerColor = Color.black;
	private int closeMarkerSize = 5;

	private int upBarBorderLineStyle = 1;
	private Color upBarBorderLineColor = Color.black;
	private Background upBarBackground = ColorBackground.getInstance(Color.white);

	private int downBarBorderLineStyle = 1;
	private Color downBarBorderLineColor = Color.black;
	private Background downBarBackground = ColorBackground.getInstance(Color.black);

	private int plotGridLineStyle = 1;
	private Color plotGridLineColor = Color.black;

	// SubType:

	/**
	 * High-low-close chart
	 */
	public static final int HIGH_LOW_CLOSE = 0;

	/**
	 * Open-high-low-close chart
	 */
	public static final int OPEN_HIGH_LOW_CLOSE = 1;

	/**
	 * for volumn-high-low-close chart
	 */
	public static final int VOLUMN_HIGH_LOW_CLOSE = 2;

	/**
	 * for volume-open-high-low-close chart
	 */
	public static final int VOLUMN_OPEN_HIGH_LOW_CLOSE = 3;

	/**
	 * Returns the type of stock chart, which could be set as follwing style: HIGH_LOW_CLOSE,OPEN_HIGH_LOW_CLOSE,
	 * VOLUMN_HIGH_LOW_CLOSE, VOLUMN_OPEN_HIGH_LOW_CLOSE.
	 * 
	 * @return The subtype
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * Sets the type of stock chart, which could be set as HIGH_LOW_CLOSE,OPEN_HIGH_LOW_CLOSE,
	 * VOLUMN_HIGH_LOW_CLOSE, VOLUMN_OPEN_HIGH_LOW_CLOSE.
	 * 
	 * @param subType
	 *            The subtype
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Returns the category axis in the chart.
	 * 
	 * @return The category axis.
	 */
	public CategoryAxis getXAxis() {
		return xAxis;
	}

	/**
	 * Sets the category axis in the chart.
	 * 
	 * @param xAxis
	 *            The category axis
	 */
	public void setXAxis(CategoryAxis xAxis) {
		this.xAxis = xAxis;
	}

	/**
	 * Returns the y axis in the chart.
	 * 
	 * @return The value axis.
	 */
	public ValueAxis getYAxis() {
		return yAxis;
	}

	/**
	 * Sets the y axis in the chart.
	 * 
	 * @param yAxis
	 *            The value axis.
	 */
	public void setYAxis(ValueAxis yAxis) {
		this.yAxis = yAxis;
	}

	/**
	 * @return the y2Axis
	 */
	public ValueAxis getY2Axis() {
		return y2Axis;
	}

	/**
	 * @param y2Axis
	 *            the y2Axis to set
	 */
	public void setY2Axis(ValueAxis y2Axis) {
		this.y2Axis = y2Axis;
	}

	/**
	 * Returns the style of VolumeBarBorderLine.
	 * 
	 * @return The style.
	 */
	public int getVolumeBarBorderLineStyle() {
		return volumeBarBorderLineStyle;
	}

	/**
	 * Sets the style of VolumeBarBorderLine.
	 * 
	 * @param volumeBarBorderLineStyle
	 *            The style.
	 */
	public void setVolumeBarBorderLineStyle(int volumeBarBorderLineStyle) {
		this.volumeBarBorderLineStyle = volumeBarBorderLineStyle;
	}

	/**
	 * Returns the color of VolumeBarBorderLine.
	 * 
	 * @return The color.
	 */
	public Color getVolumeBarBorderLineColor() {
		return volumeBarBorderLineColor;
	}

	/**
	 * Sets the color of VolumeBarBorderLine.
	 * 
	 * @param volumeBarBorderLineColor
	 *            The color.
	 */
	public void setVolumeBarBorderLineColor(Color volumeBarBorderLineColor) {
		this.volumeBarBorderLineColor = volumeBarBorderLineColor;
	}

	/**
	 * Returns the background of VolumeBar.
	 * 
	 * @return The background.
	 */
	public Background getVolumeBarBackground() {
		return volumeBarBackground;
	}

	/**
	 * Sets the background of VolumeBar.
	 * 
	 * @param volumeBarBackground
	 *            The background.
	 */
	public void setVolumeBarBackground(Background volumeBarBackground) {
		this.volumeBarBackground = volumeBarBackground;
	}

	/**
	 * Returns the line style of Heigh-Low line between.
	 * 
	 * @return The line style.
	 */
	public int getHighLowLineStyle() {
		return highLowLineStyle;
	}

	/**
	 * Sets the line style of Heigh-Low line between.
	 * 
	 * @param highLowLineStyle
	 *            The line style.
	 */
	public void setHighLowLineStyle(int highLowLineStyle) {
		this.highLowLineStyle = highLowLineStyle;
	}

	/**
	 * Returns the line color of Heigh-Low line between.
	 * 
	 * @return The line color.
	 */
	public Color getHighLowLineColor() {
		return highLowLineColor;
	}

	/**
	 * Sets the line color of Heigh-Low line between two points.
	 * 
	 * @param highLowLineColor
	 *            The line color.
	 */
	public void setHighLowLineColor(Color highLowLineColor) {
		this.highLowLineColor = highLowLineColor;
	}

	/**
	 * Returns the line style of close-open line between two points.
	 * 
	 * @return The line style.
	 */
	public int getCloseLineStyle() {
		return closeLineStyle;
	}

	/**
	 * Sets the line style of close-open line between two points.
	 * 
	 * @param closeLineStyle
	 *            The line style.
	 */
	public void setCloseLineStyle(int closeLineStyle) {
		this.closeLineStyle = closeLineStyle;
	}

	/**
	 * Returns the line color of close-open line.
	 * 
	 * @return The line color.
	 */
	public Color getCloseLineColor() {
		return closeLineColor;
	}

	/**
	 * Sets the line color of close-open line.
	 * 
	 * @param closeLineColor
	 *            The line color.
	 */
	public void setCloseLineColor(Color closeLineColor) {
		this.closeLineColor = closeLineColor;
	}

	/**
	 * Return the marker type at close point.
	 * 
	 * @return The marker type.
	 */
	public Marker getCloseMarker() {
		return closeMarker;
	}

	/**
	 * Sets the marker type at close point.
	 * 
	 * @param closeMarker
	 *            The marker type.
	 */
	public void setCloseMarker(Marker closeMarker) {
		this.closeMarker = closeMarker;
	}

	/**
	 * Returns the marker color.
	 * 
	 * @return The marker color.
	 */
	public Color getCloseMarkerColor() {
		return closeMarkerColor;
	}

	/**
	 * Sets the marker color at close point.
	 * 
	 * @param closeMarkerColor
	 *            The marker color.
	 */
	public void setCloseMarkerColor(Color closeMarkerColor) {
		this.closeMarkerColor = closeMarkerColor;
	}

	/**
	 * Returns the marker size at close point.
	 * 
	 * @return The marker size.
	 */
	public int getCloseMarkerSize() {
		return closeMarkerSize;
	}

	/**
	 * Sets the marker size at close point
	 * 
	 * @param closeMarkerSize
	 *            The marker size.
	 */
	public void setCloseMarkerSize(int closeMarkerSize) {
		this.closeMarkerSize = closeMarkerSize;
	}

	/**
	 * Returns the line style of up bar boder line.
	 * 
	 * @return The line style.
	 */
	public int getUpBarBorderLineStyle() {
		return upBarBorderLineStyle;
	}

	/**
	 * Sets the line style of up bar boder line.
	 * 
	 * @param upBarBorderLineStyle
	 *            The line style.
	 */
	public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
		this.upBarBorderLineStyle = upBarBorderLineStyle;
	}

	/**
	 * Returns the line color of up bar boder line.
	 * 
	 * @return The line color.
	 */
	public Color getUpBarBorderLineColor() {
		return upBarBorderLineColor;
	}

	/**
	 * Sets the line color of up bar boder line.
	 * 
	 * @param upBarBorderLineColor
	 *            The line color.
	 */
	public void setUpBarBorderLineColor(Color upBarBorderLineColor) {
		this.upBarBorderLineColor = upBarBorderLineColor;
	}

	/**
	 * Returns the up bar background.
	 * 
	 * @return The background
	 */
	public Background getUpBarBackground() {
		return upBarBackground;
	}

	/**
	 * Sets the up bar background
	 * 
	 * @param upBarBackground
	 *            The background.
	 */
	public void setUpBarBackground(Background upBarBackground) {
		this.upBarBackground = upBarBackground;
	}

	/**
	 * Returns the down bar border line style.
	 * 
	 * @return The line style.
	 */
	public int getDownBarBorderLineStyle() {
		return downBarBorderLineStyle;
	}

	/**
	 * Sets the down bar border line style.
	 * 
	 * @param downBarBorderLineStyle
	 *            The line style
	 */
	public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
		this.downBarBorderLineStyle = downBarBorderLineStyle;
	}

	/**
	 * Returns the line color of down bar boder line.
	 * 
	 * @return The line color.
	 */
	public Color getDownBarBorderLineColor() {
		return downBarBorderLineColor;
	}

	/**
	 * Sets the line color of down bar boder line.
	 * 
	 * @param downBarBorderLineColor
	 *            The line color.
	 */
	public void setDownBarBorderLineColor(Color downBarBorderLineColor) {
		this.downBarBorderLineColor = downBarBorderLineColor;
	}

	/**
	 * Returns the down bar background.
	 * 
	 * @return The background.
	 */
	public Background getDownBarBackground() {
		return downBarBackground;
	}

	/**
	 * Sets the down bar background.
	 * 
	 * @param downBarBackground
	 *            The background.
	 */
	public void setDownBarBackground(Background downBarBackground) {
		this.downBarBackground = downBarBackground;
	}

	/**
	 * Returns the line style of grid line in plot.
	 * 
	 * @return The line style.
	 */
	public int getPlotGridLineStyle() {
		return plotGridLineStyle;
	}

	/**
	 * Sets the line style of grid line in plot.
	 * 
	 * @param plotGridLineStyle
	 *            The line style.
	 */
	public void setPlotGridLineStyle(int plotGridLineStyle) {
		this.plotGridLineStyle = plotGridLineStyle;
	}

	/**
	 * Returns the line color of grid line in plot area.
	 * 
	 * @return The line color.
	 */
	public Color getPlotGridLineColor() {
		return plotGridLineColor;
	}

	/**
	 * Sets the line color of grid line in plot area.
	 * 
	 * @param plotGridLineColor
	 *            The line color.
	 */
	public void setPlotGridLineColor(Color plotGridLineColor) {
		this.plotGridLineColor = plotGridLineColor;
	}

	/**
	 * Deep-copies the axes, backgrounds and close marker so the clone can be edited without
	 * affecting this style; Color values are immutable and are shared, and null members stay null.
	 */
	public Object clone() throws CloneNotSupportedException {
		StockChartStyle newStockStyle = (StockChartStyle) super.clone();
		if (getXAxis() != null) {
			newStockStyle.setXAxis((CategoryAxis) getXAxis().clone());
		}
		if (getYAxis() != null) {
			newStockStyle.setYAxis((ValueAxis) getYAxis().clone());
		}
		if (getY2Axis() != null) {
			newStockStyle.setY2Axis((ValueAxis) getY2Axis().clone());
		}
		if (getVolumeBarBackground() != null) {
			newStockStyle.setVolumeBarBackground((Background) getVolumeBarBackground().clone());
		}
		if (getCloseMarker() != null) {
			newStockStyle.setCloseMarker((Marker) getCloseMarker().clone());
		}
		if (getUpBarBackground() != null) {
			newStockStyle.setUpBarBackground((Background) getUpBarBackground().clone());
		}
		if (getDownBarBackground() != null) {
			newStockStyle.setDownBarBackground((Background) getDownBarBackground().clone());
		}
		return newStockStyle;
	}

	/**
	 * Copy all properties of this object to the given <code>StockChartStyle</code> object.
	 * 
	 * @param abstractChartStyle
	 *            The <code>StockChartStyle</code>
	 */
	public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
		// Unlike clone, this copies references: afterwards the target shares the same axis,
		// background and marker objects, so mutating one of them changes both styles.
		super.copyPropertiesTo(abstractChartStyle);
		if (abstractChartStyle instanceof StockChartStyle) {
			StockChartStyle s = (StockChartStyle) abstractChartStyle;
			s.setCloseLineColor(getCloseLineColor());
			s.setCloseLineStyle(getCloseLineStyle());
			s.setCloseMarker(getCloseMarker());
			s.setCloseMarkerColor(getCloseMarkerColor());
			s.setCloseMarkerSize(getCloseMarkerSize());
			s.setDownBarBackground(getDownBarBackground());
			s.setDownBarBorderLineColor(getDownBarBorderLineColor());
			s.setDownBarBorderLineStyle(getDownBarBorderLineStyle());
			s.setHighLowLineColor(getHighLowLineColor());
			s.setHighLowLineStyle(getHighLowLineStyle());
			s.setPlotGridLineColor(getPlotGridLineColor());
			s.setPlotGridLineStyle(getPlotGridLineStyle());
			s.setSubType(getSubType());
			s.setUpBarBackground(getUpBarBackground());
			s.setUpBarBorderLineColor(getUpBarBorderLineColor());
			s.setUpBarBorderLineStyle(getUpBarBorderLineStyle());
			s.setVolumeBarBackground(getVolumeBarBackground());
			s.setVolumeBarBorderLineColor(getVolumeBarBorderLineColor());
			s.setVolumeBarBorderLineStyle(getVolumeBarBorderLineStyle());
			s.setXAxis(getXAxis());
			s.setY2Axis(getY2Axis());
			s.setYAxis(getYAxis());
		}
	}

	/**
	 * Reads the layout produced by writeXML. Absent attributes leave the current values untouched,
	 * so reading into an already-configured style merges rather than resets; a non-numeric
	 * attribute makes Integer.parseInt throw NumberFormatException.
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = node.getNodeName();
				if (name.equals("Values")) {
					// Both "Values" and any unrecognized element are handed to the superclass
					// reader, so the superclass sees every child this class does not claim.
					super.readXML(tmpElem);
				} else if (name.equals("Plot")) {					
					readPlotableXML(tmpElem);
				} else if (name.equals("StockStyle")) {
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "subType")) != null) {
						setSubType(Integer.parseInt(tmpVal));
					}
					// Reset per StockStyle element, so only the first value axis inside each
					// StockStyle goes to the y axis.
					boolean isFirstY = true;//是否第一个value轴
					NodeList nodeList2 = tmpElem.getChildNodes();
					for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
						Node node2 = nodeList2.item(i2);
						if (node2 instanceof Element) {
							Element tmpElem2 = (Element) node2;
							String name2 = tmpElem2.getNodeName();
							String axisClassName;
							if (name2.equals("Axis") && (axisClassName = BaseUtils.getAttrValue(tmpElem2, "class")) != null) {
								Axis axis = null;
								try {
									// The class name comes straight from the "class" attribute and
									// is loaded through the core class loader; a missing class, a
									// class without a public no-arg constructor, or one that is
									// not an Axis aborts the whole read with a RuntimeException
									// instead of skipping the axis.
									axis = (Axis) FRCoreContext.classForName(axisClassName).newInstance();
								} catch (Exception nExp) {
									throw new RuntimeException(nExp.getMessage(), nExp);
								}
								if (axis != null) {
									axis.readXML(tmpElem2);
									// An axis that is neither a CategoryAxis nor a ValueAxis is
									// read and then dropped, leaving the current axes unchanged.
									if (axis instanceof CategoryAxis) {
										setXAxis((CategoryAxis) axis);
									} else if (axis instanceof ValueAxis) {
										// Value axes are assigned by document order: the first
										// Axis element that yields a ValueAxis becomes the y axis
										// and every later one overwrites the y2 axis, so writeXML
										// must keep emitting yAxis before y2Axis for a round trip
										// to restore them in place.
										if (isFirstY) {
											setYAxis((ValueAxis) axis);
											isFirstY = false;
										} else {
											setY2Axis((ValueAxis) axis);
										}
									}
								}
							} else if (name2.equals("Volumn")) {
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "volumeBarBorderLineStyle")) != null) {
									setVolumeBarBorderLineStyle(Integer.parseInt(tmpVal));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "volumeBarBorderLineColor")) != null) {
									// Colors are stored as the signed ARGB int from
									// Color.getRGB(), so opaque black is written as -16777216;
									// passing true keeps the alpha byte, which would otherwise be
									// forced to fully opaque.
									setVolumeBarBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
								}
								NodeList nodeList3 = tmpElem2.getChildNodes();
								for (int i3 = 0; i3 < nodeList3.getLength(); i3++) {
									Node node3 = nodeList3.item(i3);
									if (node3 instanceof Element) {
										Element tmpElem3 = (Element) node3;
										String name3 = tmpElem3.getNodeName();
										if (name3.equals("Background")) {
											setVolumeBarBackground(BaseXMLUtils.readBackground(tmpElem3));
										}
									}
								}
							} else if (name2.equals("HighLow")) {
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "highLowLineStyle")) != null) {
									setHighLowLineStyle(Integer.parseInt(tmpVal));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "highLowLineColor")) != null) {
									setHighLowLineColor(new Color(Integer.parseInt(tmpVal), true));
								}
							} else if (name2.equals("Close")) {
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "closeLineStyle")) != null) {
									setCloseLineStyle(Integer.parseInt(tmpVal));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "closeLineColor")) != null) {
									setCloseLineColor(new Color(Integer.parseInt(tmpVal), true));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "closeMarkerClass")) != null) {
									Marker marker = null;
									try {
										// Only the marker class is persisted, not its state, so a
										// marker read back is a fresh default instance of that
										// class.
										marker = (Marker) FRCoreContext.classForName(tmpVal).newInstance();
									} catch (Exception nExp) {
										throw new RuntimeException(nExp.getMessage(), nExp);
									}
									if (marker != null) {
										setCloseMarker(marker);
									}
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "closeMarkerColor")) != null) {
									setCloseMarkerColor(new Color(Integer.parseInt(tmpVal), true));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "closeMarkerSize")) != null) {
									setCloseMarkerSize(Integer.parseInt(tmpVal));
								}
							} else if (name2.equals("Up")) {
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "upBarBorderLineStyle")) != null) {
									setUpBarBorderLineStyle(Integer.parseInt(tmpVal));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "upBarBorderLineColor")) != null) {
									setUpBarBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
								}
								NodeList nodeList3 = tmpElem2.getChildNodes();
								for (int i3 = 0; i3 < nodeList3.getLength(); i3++) {
									Node node3 = nodeList3.item(i3);
									if (node3 instanceof Element) {
										Element tmpElem3 = (Element) node3;
										String name3 = tmpElem3.getNodeName();
										if (name3.equals("Background")) {
											setUpBarBackground(BaseXMLUtils.readBackground(tmpElem3));
										}
									}
								}
							} else if (name2.equals("Down")) {
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "downBarBorderLineStyle")) != null) {
									setDownBarBorderLineStyle(Integer.parseInt(tmpVal));
								}
								if ((tmpVal = BaseUtils.getAttrValue(tmpElem2, "downBarBorderLineColor")) != null) {
									setDownBarBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
								}
								NodeList nodeList3 = tmpElem2.getChildNodes();
								for (int i3 = 0; i3 < nodeList3.getLength(); i3++) {
									Node node3 = nodeList3.item(i3);
									if (node3 instanceof Element) {
										Element tmpElem3 = (Element) node3;
										String name3 = tmpElem3.getNodeName();
										if (name3.equals("Background")) {
											setDownBarBackground(BaseXMLUtils.readBackground(tmpElem3));
										}
									}
								}
							}
						}
					}
				} else {
					super.readXML(tmpElem);
				}
			}
		}
	}

	/**
	 * The element order written here is what readXML relies on: the plot block, then StockStyle
	 * with the x, y and y2 axes in that order so the two value axes are told apart by position.
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writePlotableXML(writer);
		writer.println("<StockStyle subType=\"" + getSubType() + "\">");
		if (getXAxis() != null) {
			getXAxis().writeXML(writer);
		}
		if (getYAxis() != null) {
			getYAxis().writeXML(writer);
		}
		if (getY2Axis() != null) {
			getY2Axis().writeXML(writer);
		}
		// The opening tag is left open with print so the optional color attribute can be appended
		// before the tag is closed; the same pattern is used for every element below.
		writer.print("<Volumn volumeBarBorderLineStyle=\"" + getVolumeBarBorderLineStyle() + "\"");
		if (getVolumeBarBorderLineColor() != null) {
			writer.println(" volumeBarBorderLineColor=\"" + getVolumeBarBorderLineColor().getRGB() + "\">");
		} else {
			writer.println(">");
		}
		BaseXMLUtils.writeBackground(writer, getVolumeBarBackground());
		writer.println("</Volumn>");
		writer.print("<HighLow highLowLineStyle=\"" + getHighLowLineStyle() + "\"");
		if (getHighLowLineColor() != null) {
			writer.println(" highLowLineColor=\"" + getHighLowLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		writer.print("<Close closeLineStyle=\"" + getCloseLineStyle() + "\"");
		if (getCloseLineColor() != null) {
			writer.print(" closeLineColor=\"" + getCloseLineColor().getRGB() + "\"");
		}
		// Unlike the other properties this is written without a null check, so a null close marker
		// makes writeXML throw a NullPointerException.
		writer.print(" closeMarkerClass=\"" + getCloseMarker().getClass().getName() + "\"");
		if (getCloseMarkerColor() != null) {
			writer.print(" closeMarkerColor=\"" + getCloseMarkerColor().getRGB() + "\"");
		}
		writer.println(" closeMarkerSize=\"" + getCloseMarkerSize() + "\" />");
		writer.print("<Up upBarBorderLineStyle=\"" + getUpBarBorderLineStyle() + "\"");
		if (getUpBarBorderLineColor() != null) {
			writer.println(" upBarBorderLineColor=\"" + getUpBarBorderLineColor().getRGB() + "\">");
		} else {
			writer.println(">");
        }
		BaseXMLUtils.writeBackground(writer, getUpBarBackground());
		writer.println("</Up>");
		writer.print("<Down downBarBorderLineStyle=\"" + getDownBarBorderLineStyle() + "\"");
		if (getDownBarBorderLineColor() != null) {
			writer.println(" downBarBorderLineColor=\"" + getDownBarBorderLineColor().getRGB() + "\">");
		} else {
			writer.println(">");
		}
		BaseXMLUtils.writeBackground(writer, getDownBarBackground());
		writer.println("</Down>");
		writer.println("</StockStyle>");
	}
	/**
	 * Fills the plot border, background and grid line settings from a Plot element; attributes
	 * that are absent keep their current values.
	 */
	public void readPlotableXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = tmpElem.getNodeName();
				if (name.equals("Border")) {
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
						setPlotBorderLineStyle(Integer.parseInt(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
						setPlotBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
					}
				} else if (name.equals("Background")) {					
					setPlotBackground(BaseXMLUtils.readBackground(tmpElem));				
				} else if (name.equals("GridLine")) {
					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
						setPlotGridLineStyle(Integer.parseInt(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
						setPlotGridLineColor(new Color(Integer.parseInt(tmpVal), true));
					}
				}
			}
		}
	}
	/**
	 * Writes the Plot element that readPlotableXML reads back; a null color simply omits the color
	 * attribute, which on reading leaves the existing color in place.
	 */
	public void writePlotableXML(PrintWriter writer) {
		writer.println("<Plot>");
		writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
		if (getPlotBorderLineColor() != null) {
			writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		writer.print("<GridLine style=\"" + getPlotGridLineStyle() + "\"");
		if (getPlotGridLineColor() != null) {
			writer.println(" color=\"" + getPlotGridLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}		
		BaseXMLUtils.writeBackground(writer, getPlotBackground());
		writer.println("</Plot>");
	}

}
