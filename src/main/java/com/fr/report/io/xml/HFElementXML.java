/*
 * Converts page header and footer elements to and from an HFElement XML tag whose className
 * attribute names the element's class. writeXML picks a branch by the element's type and writes
 * its font, formula, date format, CDATA text or image as child content; readXML instantiates the
 * named class from the headerfooter package and fills it from the matching child tags. The two
 * must agree on tag names: Formula with a content attribute, Format, Image, and the font tag
 * recognised by BaseXMLUtils.
 */
package com.fr.report.io.xml;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.ObjectXML;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.ParameterHFElement;
import com.fr.report.core.headerfooter.TextHFElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading/Writing page header footer element from XML.
 */
public class HFElementXML {

	/**
	 * Write header/footer element as an xml.
	 * @param out  the xml stream
	 * @param rhe  the specified header/footer element
	 */
	public static void writeXML(PrintWriter out, HFElement rhe) {
		out.println("<HFElement className=\"" + BaseCoreUtils.getClassName(rhe.getClass()) + "\">");
		//FormulaHFElement
		if(rhe instanceof FormulaHFElement) {
			FormulaHFElement fhe = (FormulaHFElement)rhe;
			if(fhe.getFRFont() != null) {
				BaseXMLUtils.writeFRFont(out, fhe.getFRFont());
			}
			if (fhe.getFormulaContent() != null) {
				out.println("<Formula content=\"" + BaseXMLUtils.xmlAttrEncode(fhe.getFormulaContent()) + "\" />");
			}
		}
		//DateHFElement
		else if(rhe instanceof DateHFElement) {
			DateHFElement dhe = (DateHFElement)rhe;
			if(dhe.getFRFont() != null) {
				BaseXMLUtils.writeFRFont(out, dhe.getFRFont());
			}
			if (dhe.getFormat() != null) {
				ReportXMLUtils.writeFormat(out, dhe.getFormat());
			}
		}
		//TextHFElement
		else if(rhe instanceof TextHFElement) {
			TextHFElement the = (TextHFElement)rhe;
			if(the.getFRFont() != null) {
				BaseXMLUtils.writeFRFont(out, the.getFRFont());
			}
			// The text is written inside CDATA without encoding, unlike the formula content, which
			// is attribute-encoded; readXML gets it back through BaseUtils.getElementValue.
			out.println("<![CDATA[" + the.getText() + "]]>");
		}
		//ImageHFElement
		else if(rhe instanceof ImageHFElement) {
			ImageHFElement ihe = (ImageHFElement)rhe;
			if (ihe.getImage() != null) {
				ObjectXML.writeImage(out, ihe.getImage());
			}
		}

		out.println("</HFElement>");
	}

	/**
	 * An element node is passed to this method to read a header/footer element with it.
	 * @param elem   the xml element node
	 * @return an report header/footer element read from the given xml node
	 */
	public static HFElement readXML(Element elem) {
        HFElement rhe = null;
		String tmpVal = null;
		// The className is resolved inside com.fr.report.core.headerfooter, so DateHFElement
		// becomes that package's class; any failure to load or instantiate it is swallowed and the
		// method returns null.
		if ((tmpVal = BaseUtils.getAttrValue(elem, "className")) != null) {
			try {
				rhe = (HFElement)FRCoreContext.classForName(
	   						"com.fr.report.core.headerfooter." + tmpVal).newInstance();
			} catch(Exception exp) {}
		}
		if(rhe == null) {
			return rhe;
		}

		//DateHFElement
		if(rhe instanceof DateHFElement) {
			DateHFElement dhe = (DateHFElement)rhe;
			NodeList childNodes = elem.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node child = childNodes.item(j);
				if (child instanceof Element) {
					Element tmpElem = (Element) child;
					String name = tmpElem.getNodeName();
					if(BaseXMLUtils.isFRFontTagName(name)) {
						dhe.setFRFont(BaseXMLUtils.readFRFont(tmpElem));
					}
					else if(name.equals("Format")) {
						dhe.setFormat(ReportXMLUtils.readFormat(tmpElem));
					}
				}
			}
		}
		//TextHFElement
		else if(rhe instanceof TextHFElement) {
			TextHFElement the = (TextHFElement)rhe;

			// The text is read before the child loop so the Parameter branch below can copy it
			// into the replacement element.
			if ((tmpVal = BaseUtils.getElementValue(elem)) != null) {
				the.setText(tmpVal);
			}

			NodeList childNodes = elem.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node child = childNodes.item(j);
				if (child instanceof Element) {
					Element tmpElem = (Element) child;
					String name = tmpElem.getNodeName();
					if(BaseXMLUtils.isFRFontTagName(name)) {
						the.setFRFont(BaseXMLUtils.readFRFont(tmpElem));
					}
					else if("Formula".equals(name)) {
						if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "content")) != null) {
							((FormulaHFElement)the).setFormulaContent(tmpVal);// 好危险.
						}
					}
					else if("Parameter".equals(name)){
						((ParameterHFElement)the).setParameter(ReportXMLUtils.readParameter(tmpElem));// 好危险.

						// A Parameter child replaces the result with a formula element that refers
						// to that parameter, keeping the text and font read so far; a parameter
						// named year gives the formula =$year.
						FormulaHFElement fhe = new FormulaHFElement("=$" +ReportXMLUtils.readParameter(tmpElem).getName());
						fhe.setText(the.getText());
						fhe.setFRFont(the.getFRFont());
						rhe = fhe;
					}
				}
			}
		}
		//ImageHFElement
		else if(rhe instanceof ImageHFElement) {
			ImageHFElement ihe = (ImageHFElement)rhe;
			NodeList childNodes = elem.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node child = childNodes.item(j);
				if (child instanceof Element) {
					Element tmpElem = (Element) child;
					String name = tmpElem.getNodeName();
					// Only an Image child is read; other children of an image element are ignored.
					if(name.equals("Image")) {
						ihe.setImage(ObjectXML.readImage(tmpElem));
					}
				}
			}
		}

		return rhe;
	}
}
