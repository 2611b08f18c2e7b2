/*
 * Presents a cell value as a barcode. present turns the value, or a Formula's result, into a
 * BarcodePainter that uses the held BarcodeAttr and the value's toString text. It falls back to
 * AbstractPresent when there is no attribute or no value. The attribute is stored as a nested
 * BarcodeAttr element.
 */
package com.fr.report.cellElement;

import com.fr.report.painter.BarcodePainter;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 将一个String转换成为一个条形码
 * 
 */
public class BarcodePresent extends AbstractPresent {

	/**
	 * 条形码属性
	 */
	private BarcodeAttr barcode;

	public BarcodePresent() {
	}

	public BarcodePresent(BarcodeAttr barcode) {
		this.barcode = barcode;
	}

	public BarcodeAttr getBarcode() {
		return barcode;
	}

	public void setBarcode(BarcodeAttr barcode) {
		this.barcode = barcode;
	}

	public Object present(Object value, Calculator ca) {
		Object obj = null;
		// Without a BarcodeAttr the base method still unwraps a Formula, so the raw result comes
		// back instead of a painter.
		if (barcode == null || value == null)
			obj = super.present(value, ca);
		else {
			if (value instanceof Formula)
				value = ((Formula) value).getResult();
			// If a Formula's result is null, this falls back to the plain null value.
			obj = value == null ? super.present(value, ca) : new BarcodePainter(barcode, value.toString());
		}
		return obj;
	}

	public void readXML(Element elem) {
		String tmpTag = null;
		NodeList list = elem.getChildNodes();
		// Each BarcodeAttr child builds a new attribute, so the last one wins; with none, the
		// current barcode is kept.
		for (int i = 0; i < list.getLength(); i++) {
			Node nd = list.item(i);
			if (nd instanceof Element) {
				Element tmpElem = (Element) nd;
				if ("BarcodeAttr".equals((tmpTag = tmpElem.getNodeName()))) {
					barcode = new BarcodeAttr();
					barcode.readXML(tmpElem);
				}
			}
		}
	}

	public void writeXML(PrintWriter dod) {

		if (barcode != null) {
			barcode.writeXML(dod);
		}
	}

}
