/*
 * Describes a date editing style. Its only setting is a date pattern, which defaults to
 * year-month-day and is saved as the format attribute of an Attribute element, next to the
 * superclass attributes.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 日期编辑风格.
 */
public class DateCellEditorDef extends AbstractCellEditorDef {

    /**
     * Pattern text for dates; subclasses can replace the default in their constructor.
     */
    private String formatText = "yyyy-MM-dd";

    public DateCellEditorDef() {
    }

    public String getFormatText() {
        return formatText;
    }

    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    /**
     * Reads the <code>Object</code> from the <code>NodeList</code>.
     *
     * @param element the Dom element
     */

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element tmpElem = (Element) node;
            String name = tmpElem.getNodeName();
            // An Attribute element without a format attribute leaves the current pattern
            // unchanged.
            if (name.equals("Attribute")) {
                String tmpVal = null;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "format")) != null) {
                    setFormatText(tmpVal);
                }
            } else if ("Attributes".equals(name)) {
                // The superclass is given the whole element, not just the Attributes child.
                super.readXML(element);
            }
        }
    }

    /**
     * Writes the <code>Object</code> of this part.
     *
     * @param writer the writer
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // The pattern is attribute-encoded so quote characters in it cannot break the written XML.
        writer.println(new StringBuffer().append("<Attribute format=\"").append(BaseXMLUtils.xmlAttrEncode(this.getFormatText())).append("\" />").toString());
    }
}
