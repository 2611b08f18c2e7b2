/*
 * Describes how a barcode is drawn: a symbology code from the constants 0 to 15, bar width, bar
 * height, and whether text is drawn. The no-argument constructor gives CODE39 (0), width 1, height
 * 12 and text on. readXML reads the type, width, height and draw attributes. writeXML prints a
 * BarcodeAttr element listing only the values that differ from those defaults. BarcodePresent
 * nests this element and rebuilds the object from it.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * This class is the attribute object of CellElement.
 * 
 */
public class BarcodeAttr implements XMLable {

	/** CODE39 */
	public static final int CODE39 = 0;
	/** CODE39CHECK */
	public static final int CODE39CHECK = 1;
	/** CODABAR */
	public static final int CODABAR = 2;
	/** CODE128 */
	public static final int CODE128 = 3;
	/** CODE128A */
	public static final int CODE128A = 4;
	/** CODE128B */
	public static final int CODE128B = 5;
	/** CODE128C */
	public static final int CODE128C = 6;
	/** EAN128 */
	public static final int EAN128 = 7;
	/** USPS */
	public static final int USPS = 8;
	/** SHIPMENT_ID */
	public static final int SHIPMENT_ID = 9;
	/** SSCC_18 */
	public static final int SSCC_18 = 10;
	/** SCC_14 */
	public static final int SCC_14 = 11;
	/** GTIN */
	public static final int GTIN = 12;
	/** PDF417 */
	public static final int PDF417 = 13;
	/** USD_4 */
	public static final int USD_4 = 14;
	/** NW_7 */
	public static final int NW_7 = 15;

	/**
	 * Holds one of the constants above; setType and readXML take any int without checking its
	 * range.
	 */
	private int type;
	private int barWidth;
	private int barHeight;
	private boolean drawingText;

	public BarcodeAttr() {
		this(0);
	}

	public BarcodeAttr(int barcodeType) {
		barWidth = 1;
		barHeight = 12;
		drawingText = true;
		type = barcodeType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public int getBarHeight() {
		return barHeight;
	}

	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	public boolean isDrawingText() {
		return drawingText;
	}

	public void setDrawingText(boolean drawingText) {
		this.drawingText = drawingText;
	}

	public void readXML(Element elem) {
		String tmpVal = null;
		if ((tmpVal = BaseUtils.getAttrValue(elem, "type")) != null) {
			type = Integer.parseInt(tmpVal);
		}
		if ((tmpVal = BaseUtils.getAttrValue(elem, "width")) != null) {
			barWidth = Integer.parseInt(tmpVal);
		}
		if ((tmpVal = BaseUtils.getAttrValue(elem, "height")) != null) {
			barHeight = Integer.parseInt(tmpVal);
		}
		if ((tmpVal = BaseUtils.getAttrValue(elem, "draw")) != null) {
			// Boolean.valueOf is true only for "true" ignoring case, so any other text turns text
			// drawing off.
			drawingText = Boolean.valueOf((tmpVal)).booleanValue();
		}
	}

	/**
	 * For example, new BarcodeAttr(CODE128) with height 20 prints <BarcodeAttr type="3"
	 * height="20" />. Unlike the other writers here, no line break follows the element.
	 */
	public void writeXML(PrintWriter dod) {
		dod.print("<BarcodeAttr");
		if (type != 0) {
			dod.print(" type=\"" + type + "\"");
		}
		if (barWidth != 1) {
			dod.print(" width=\"" + barWidth + "\"");
		}
		if (barHeight != 12) {
			dod.print(" height=\"" + barHeight + "\"");
		}
		if (!drawingText) {
			dod.print(" draw=\"" + drawingText + "\"");
		}
		dod.print(" />");
	}

	/**
	 * All fields are primitives, so the shallow clone is an independent copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		BarcodeAttr barcodeattr = (BarcodeAttr) super.clone();
		return barcodeattr;
	}
}
