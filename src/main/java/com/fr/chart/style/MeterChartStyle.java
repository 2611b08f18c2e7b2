/*
 * Holds the look of a dial (meter) chart, meaning its shape, sweep angle, value range, tick,
 * needle, label and dial colours and a list of coloured value intervals, and moves those settings
 * to another style or to and from XML. The constructor fills every setting with a default, and
 * readXML only overwrites what the XML supplies, so missing attributes keep those defaults.
 * writeXML emits the parent's XML, then a Plot element, then a MeterStyle element with interval
 * children. readXML dispatches child elements by name in document order, so it does not depend on
 * that order. Colours travel as the signed ARGB integer from Color.getRGB and are rebuilt with
 * alpha kept.
 */
package com.fr.chart.style;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MeterChartStyle extends AbstractChartStyle {
	static final Color			DEFAULT_DIAL_BACKGROUND_PAINT	= Color.GRAY;
	static final Color			DEFAULT_NEEDLE_PAINT			= Color.lightGray;
	static final FRFont			DEFAULT_VALUE_FONT				= FRFont.getInstance(new Font("SansSerif", Font.BOLD, 12));
	static final Color			DEFAULT_VALUE_PAINT				= Color.YELLOW;

	public static final int		DEFAULT_METER_ANGLE				= 270;
	public static final float	DEFAULT_BORDER_SIZE				= 1.f;
	public static final float	DEFAULT_CIRCLE_SIZE				= 10;
	public static final FRFont	DEFAULT_LABEL_FONT				= FRFont.getInstance(new Font("SansSerif", Font.BOLD, 10));

	/**
	 * Values for setDialShape; the setter and readXML accept any string, so these are the values
	 * this class itself supplies, with CIRCLE as the default.
	 */
	public static final String	CIRCLE							= "CIRCLE";
	public static final String	CHORD							= "CHORD";
	public static final String	PIE								= "PIE";

	/**
	 * Field initializers run after super() returns and before the lines below, so the assignments
	 * here replace them where both exist, for example the tick label format becomes
	 * NumberFormat.getInstance() instead of DecimalFormat("0"). The default range 0..400 with tick
	 * size 50 gives a tick every 50 units.
	 */
	public MeterChartStyle() {
		super();
		setPlotBackground(null);
		setPlotBorderLineStyle(0);

		shape = CIRCLE;
		meterAngle = DEFAULT_METER_ANGLE;
		startValue = 0;
		endValue = 400;
		tickSize = 50;
		tickColor = Color.white;
		units = Inter.getLocText("Unit");
		needleColor = Color.DARK_GRAY;
		tickLabelsVisible = true;
		tickLabelFont = DEFAULT_LABEL_FONT;
		tickLabelColor = Color.white;
		tickLabelFormat = NumberFormat.getInstance();
		setValuesFRFont(DEFAULT_VALUE_FONT);

		dialBackgroundColor = Color.gray;
		dialOutlineColor = Color.LIGHT_GRAY;

		intervals = new ArrayList<MeterInterval>();
	}

	/**
	 * Copies meter settings only when the target is also a MeterChartStyle; any other target
	 * receives just what the parent copies. The target's intervals are cleared first and then
	 * refilled with the same MeterInterval objects, so both styles share those instances
	 * afterwards.
	 */
	public void copyPropertiesTo(AbstractChartStyle abstractChartStyle) {
		super.copyPropertiesTo(abstractChartStyle);

		if (abstractChartStyle instanceof MeterChartStyle) {
			MeterChartStyle m = (MeterChartStyle) abstractChartStyle;
			m.clearAllInterval();
			for (int i = 0; i < getIntervalCount(); i++) {
				m.addInterval(getInterval(i));
			}
			m.setBackgroundColor(getBackgroundColor());
			m.setOutlineColor(getOutlineColor());

			m.setEndValue(getEndValue());
			m.setMeterAngle(getMeterAngle());
			m.setNeedleColor(getNeedleColor());
			m.setDialShape(getDialShape());
			m.setStartValue(getStartValue());
			m.setTickColor(getTickColor());
			m.setTickLabelColor(getTickLabelColor());

			m.setTickLabelsFont(getTickLabelsFont());
			m.setTickLabelsFormat(getTickLabelsFormat());

			m.setTickLabelsVisible(isTickLabelsVisible());
			m.setTickSize(getTickSize());
			m.setUnits(getUnits());

			m.setPlotBorderLineColor(getPlotBorderLineColor());
		}
	}

	/**
	 * Appends every Interval found to the current list without clearing it, so reading into a
	 * style that already has intervals keeps the old ones too. Unknown child elements are handed
	 * one at a time to the parent's readXML.
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = node.getNodeName();
				if ("MeterStyle".equals(name)) {

					String tmpVal;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, DIAL_SHAPE)) != null) {
						setDialShape(tmpVal);
					}
					// Numeric attributes are parsed directly; text that is not a number throws
					// NumberFormatException out of readXML.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, METER_ANGLE)) != null) {
						setMeterAngle(Integer.parseInt(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, START_VALUE)) != null) {
						setStartValue(Double.parseDouble(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, END_VALUE)) != null) {
						setEndValue(Double.parseDouble(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, TICK_SIZE)) != null) {
						setTickSize(Double.parseDouble(tmpVal));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, TICK_COLOR)) != null) {
						// The boolean argument keeps alpha from the stored int: the value -1
						// (0xFFFFFFFF) written for Color.white comes back as opaque white.
						setTickColor(new Color(Integer.parseInt(tmpVal), true));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, UNITS)) != null) {
						setUnits(tmpVal);
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, NEEDLE_COLOR)) != null) {
						setNeedleColor(new Color(Integer.parseInt(tmpVal), true));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, TICK_LABEL_VISIBLE)) != null) {
						// Boolean.valueOf yields true only for "true" in any letter case; any
						// other text turns tick labels off.
						setTickLabelsVisible(Boolean.valueOf(tmpVal).booleanValue());
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, TICK_LABEL_COLOR)) != null) {
						setTickLabelColor(new Color(Integer.parseInt(tmpVal), true));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, DIAL_BACKGROUND_COLOR)) != null) {
						setBackgroundColor(new Color(Integer.parseInt(tmpVal), true));
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, DIAL_OUTLINE_COLOR)) != null) {
						setOutlineColor(new Color(Integer.parseInt(tmpVal), true));
					}

					// The plot border colour can also come from the Plot element's Border;
					// writeXML puts Plot before MeterStyle, so on reading that output this
					// attribute is applied last.
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, PLOTBORDER_LINE_COLOR)) != null) {
						setPlotBorderLineColor(new Color(Integer.parseInt(tmpVal), true));
					}

					NodeList subNodeList = tmpElem.getChildNodes();
					for (int k = 0; k < subNodeList.getLength(); k++) {
						Node subNode = subNodeList.item(k);
						if (subNode instanceof Element) {
							Element subElm = (Element) subNode;
							String sumName = subNode.getNodeName();
							if ("Format".equals(sumName)) {
								setTickLabelsFormat(ReportXMLUtils.readFormat(subElm));
							} else if ("FRFont".equals(sumName)) {
								setTickLabelsFont(BaseXMLUtils.readFRFont(subElm));
							} else if ("Interval".equals(sumName)) {
								// Defaults for attributes an Interval element omits: empty label,
								// range 0..0 and outline width 5.
								String label = "", tmpValue;
								double start = 0, end = 0;
								float outlineSize = 5f;
								Color olColor = null, bgColor = null;
								if ((tmpValue = BaseUtils.getAttrValue(subElm, "label")) != null) {
									label = tmpValue;
								}
								if ((tmpValue = BaseUtils.getAttrValue(subElm, "start")) != null) {
									start = Double.parseDouble(tmpValue);
								}
								if ((tmpValue = BaseUtils.getAttrValue(subElm, "end")) != null) {
									end = Double.parseDouble(tmpValue);
								}
								if ((tmpValue = BaseUtils.getAttrValue(subElm, "outlineSize")) != null) {
									outlineSize = Float.parseFloat(tmpValue);
								}
								if ((tmpValue = BaseUtils.getAttrValue(subElm, "olcolor")) != null) {
									olColor = new Color(Integer.parseInt(tmpValue), true);
								}

								if ((tmpValue = BaseUtils.getAttrValue(subElm, "bgcolor")) != null) {
									bgColor = new Color(Integer.parseInt(tmpValue), true);
								}
								MeterInterval interval = null;
								// The background colour is only used when an outline colour is
								// also present, so an interval stored with bgcolor but no olcolor
								// is rebuilt without a background.
								if (olColor != null) {
									interval = new MeterInterval(label, start, end, olColor, outlineSize, bgColor);
								} else {
									interval = new MeterInterval(label, start, end, outlineSize);
								}
								if (interval != null) {
									addInterval(interval);
								}
							}
						}
					}
				} else if ("Plot".equals(name)) {
					readPlotableXML(tmpElem);
				} else {
					super.readXML(tmpElem);
				}
			}
		}
	}

	/**
	 * Output order is parent XML, Plot, then MeterStyle; units go through xmlAttrEncode so quotes
	 * or ampersands in them keep the attribute well formed.
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		writePlotableXML(writer);
		writer.print("<MeterStyle " + DIAL_SHAPE + "=\"" + getDialShape() + "\"" + " " + METER_ANGLE + "=\""
				+ getMeterAngle() + "\"" + " " + START_VALUE + "=\"" + getStartValue() + "\"" + " " + END_VALUE + "=\""
				+ getEndValue() + "\"" + " " + UNITS + "=\"" + BaseXMLUtils.xmlAttrEncode(getUnits()) + "\"" + " "
				+ TICK_LABEL_VISIBLE + "=\"" + isTickLabelsVisible() + "\"");
		// Tick size is written only together with a non-null tick colour; without it, reading back
		// leaves tickSize at its default of 50.
		if (getTickColor() != null) {
			writer.print(" " + TICK_SIZE + "=\"" + getTickSize() + "\"");
			writer.print(" " + TICK_COLOR + "=\"" + getTickColor().getRGB() + "\"");
		}
		if (getNeedleColor() != null) {
			writer.print(" " + NEEDLE_COLOR + "=\"" + getNeedleColor().getRGB() + "\"");
		}
		if (getTickLabelColor() != null) {
			writer.print(" " + TICK_LABEL_COLOR + "=\"" + getTickLabelColor().getRGB() + "\"");
		}

		if (getBackgroundColor() != null) {
			writer.print(" " + DIAL_BACKGROUND_COLOR + "=\"" + getBackgroundColor().getRGB() + "\"");
		}
		if (getOutlineColor() != null) {
			writer.print(" " + DIAL_OUTLINE_COLOR + "=\"" + getOutlineColor().getRGB() + "\"");
		}

		if (getPlotBorderLineColor() != null) {
			writer.print(" " + PLOTBORDER_LINE_COLOR + "=\"" + getPlotBorderLineColor().getRGB() + "\"");
		}
		
		// Attributes end here; font, format and interval children follow inside the element, and
		// the fixed element name matches the one readXML looks for.
		writer.println(" >");
		if (getTickLabelsFont() != null) {
			BaseXMLUtils.writeFRFont(writer, getTickLabelsFont());
		}
		if (getTickLabelsFormat() != null) {
			ReportXMLUtils.writeFormat(writer, getTickLabelsFormat());
		}
		int iSize = getIntervalCount();
		for (int i = 0; i < iSize; i++) {
			MeterInterval interval = getInterval(i);
			// A null entry in the list is skipped, so the count of Interval elements can be
			// smaller than getIntervalCount.
			if (interval != null) {
				writer.print("<Interval label=\""
						+ BaseXMLUtils.xmlAttrEncode(interval.getLabel()) + "\"" + " start=\""
						+ interval.getBeginValue() + "\"" + " end=\"" + interval.getEndValue()
						+ "\"" + " outlineSize=\"" + interval.getOutlineStrokeSize() + "\"");
				if (interval.getOutlineColor() != null) {
					writer.print(" olcolor=\"" + interval.getOutlineColor().getRGB() + "\"");
				}
				if (interval.getBackgroundColor() != null) {
					writer.print(" bgcolor=\"" + interval.getBackgroundColor().getRGB() + "\"");
				}
				writer.println("/>");
			}
		}
		writer.println("</MeterStyle>");
	}

	/**
	 * Reads the Plot element from writePlotableXML; only Border and Background children are used,
	 * others are ignored.
	 */
	private void readPlotableXML(Element element) {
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
				}
			}
		}
	}

	/**
	 * The border colour attribute is left out when the colour is null; the background is always
	 * handed to writeBackground, even when it is null, as it is by default.
	 */
	private void writePlotableXML(PrintWriter writer) {
		writer.println("<Plot>");
		writer.print("<Border style=\"" + getPlotBorderLineStyle() + "\"");
		if (getPlotBorderLineColor() != null) {
			writer.println(" color=\"" + getPlotBorderLineColor().getRGB() + "\" />");
		} else {
			writer.println(" />");
		}
		BaseXMLUtils.writeBackground(writer, getPlotBackground());
		writer.println("</Plot>");
	}

	public String getDialShape() {
		return shape;
	}

	public void setDialShape(String dialShape) {
		this.shape = dialShape;
	}

	public int getMeterAngle() {
		return meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public double getStartValue() {
		return startValue;
	}

	public void setStartValue(double startValue) {
		this.startValue = startValue;
	}

	public double getEndValue() {
		return endValue;
	}

	public void setEndValue(double endValue) {
		this.endValue = endValue;
	}

	public double getTickSize() {
		return tickSize;
	}

	public void setTickSize(double tickSize) {
		this.tickSize = tickSize;
	}

	public Color getTickColor() {
		return tickColor;
	}

	public void setTickColor(Color tickColor) {
		this.tickColor = tickColor;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public Color getNeedleColor() {
		return needleColor;
	}

	public void setNeedleColor(Color needleColor) {
		this.needleColor = needleColor;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public FRFont getTickLabelsFont() {
		return tickLabelFont;
	}

	public void setTickLabelsFont(FRFont tickLabelsFont) {
		tickLabelFont = tickLabelsFont;
	}

	public Color getTickLabelColor() {
		return tickLabelColor;
	}

	public void setTickLabelColor(Color tickLabelColor) {
		this.tickLabelColor = tickLabelColor;
	}

	public Format getTickLabelsFormat() {
		return tickLabelFormat;
	}

	public void setTickLabelsFormat(Format tickLabelsFormat) {
		tickLabelFormat = tickLabelsFormat;
	}

	public Color getBackgroundColor() {
		return dialBackgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.dialBackgroundColor = backgroundColor;
	}

	public Color getOutlineColor() {
		return dialOutlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.dialOutlineColor = outlineColor;
	}

	public void addInterval(MeterInterval interval) {
		intervals.add(interval);
	}

	public int getIntervalCount() {
		return intervals.size();
	}

	/**
	 * An index outside 0..count-1 returns null instead of throwing, which callers such as writeXML
	 * and copyPropertiesTo rely on when they loop up to getIntervalCount.
	 */
	public MeterInterval getInterval(int index) {
		if (index >= 0 && index < getIntervalCount()) {
			return (MeterInterval) intervals.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns quietly if the list is absent; otherwise every interval is removed, leaving the list
	 * empty.
	 */
	public void clearAllInterval() {
		if (intervals == null) {
			return;
		}
		intervals.clear();
	}

	public Color getPlotBorderLineColor() {
		return plotBorderLineColor;
	}

	public void setPlotBorderLineColor(Color plotBorderLineColor) {
		this.plotBorderLineColor = plotBorderLineColor;
	}

	/**
	 * XML attribute names shared by readXML and writeXML; renaming one changes both sides, and
	 * files written under the old name will no longer be read for that setting.
	 */
	private static final String	DIAL_SHAPE				= "dialShape";
	private static final String	METER_ANGLE				= "meterAngle";
	private static final String	START_VALUE				= "startValue";
	private static final String	END_VALUE				= "endValue";
	private static final String	UNITS					= "units";
	private static final String	TICK_LABEL_VISIBLE		= "tickLabelsVisible";
	private static final String	TICK_LABEL_COLOR		= "tickLabelColor";
	private static final String	DIAL_BACKGROUND_COLOR	= "dialBackgroundColor";
	private static final String	DIAL_OUTLINE_COLOR		= "dialOutlineColor";
	private static final String	TICK_SIZE				= "tickSize";
	private static final String	TICK_COLOR				= "tickColor";
	private static final String	NEEDLE_COLOR			= "needleColor";

	private static final String	PLOTBORDER_LINE_COLOR	= "plotBorderLineColor";

	private String				shape;
	private int					meterAngle;
	private double				startValue;
	private double				endValue;
	private double				tickSize;
	private Color				tickColor;
	private String				units;
	private Color				needleColor;
	private boolean				tickLabelsVisible		= true;
	private FRFont				tickLabelFont;
	private Color				tickLabelColor;
	private Format				tickLabelFormat			= new DecimalFormat("0");
	private Color				dialOutlineColor;
	private Color				dialBackgroundColor;
	/**
	 * Raw list of MeterInterval in insertion order, which is also the order they are written to
	 * and read back from XML.
	 */
	private List				intervals;

	/**
	 * Written both in the Plot Border element and as a MeterStyle attribute, with the same value
	 * in each.
	 */
	private Color				plotBorderLineColor		= Color.blue;
}
