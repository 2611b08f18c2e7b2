/*
 * Value axis that adds three optional settings to AbstractAxis, each held as a flag plus numbers:
 * a custom minimum and maximum, a custom tick increment, and an alert band between a start and an
 * end value. readXML sets each flag only when the values it reads are consistent. writeXML emits a
 * child element only when its flag is set, so a setting survives a round trip only if it passes
 * those checks.
 */
package com.fr.chart.axis;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueAxis extends AbstractAxis {

    /**
     * Set by readXML only when min < max; writeXML also requires min < max, so setting this flag
     * with an inverted range writes nothing.
     */
    private boolean customMMValue = false;
    private double minValue = 0.0;
    private double maxValue = 0.0;
    private boolean customIncrement = false;
    private double increment = 0.0;
    private boolean hasAlertValue = false;
    private double startAlertValue = 0.0;
    private double endAlertValue = 0.0;

    public ValueAxis() {
        setTickMarkType(1);
    }

    public void setHasCustomMMValue(boolean hasCustomMMValue) {
        this.customMMValue = hasCustomMMValue;
    }

    public boolean hasCustomMMValue() {
        return this.customMMValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    public void setHasCustomIncrement(boolean hasCustomIncrement) {
        this.customIncrement = hasCustomIncrement;
    }

    public boolean hasCustomIncrement() {
        return this.customIncrement;
    }

    public void setIncrement(double incr) {
        this.increment = incr;
    }

    public double getIncrement() {
        return this.increment;
    }

    public void setHasAlertValue(boolean hasAlertValue) {
        this.hasAlertValue = hasAlertValue;
    }

    public boolean hasAlertValue() {
        return this.hasAlertValue;
    }

    public void setStartAlertVlaue(double startAlertValue) {
        this.startAlertValue = startAlertValue;
    }

    public double getStartAlertValue() {
        return this.startAlertValue;
    }

    public void setEndAlertVlaue(double endAlertValue) {
        this.endAlertValue = endAlertValue;
    }

    public double getEndAlertValue() {
        return this.endAlertValue;
    }

    /**
     * Looks only at direct children and ignores unknown names; a non-numeric attribute makes
     * Double.parseDouble throw NumberFormatException before super.readXML runs.
     */
    public void readXML(Element axisEle) {
        NodeList nodeList = axisEle.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("AxisRange")) {
                    String tmpVal;
                    // A missing attribute keeps the current value; for example minValue="10"
                    // maxValue="5" stores both numbers but leaves the flag as it was.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "minValue")) != null) {
                        setMinValue(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxValue")) != null) {
                        setMaxValue(Double.parseDouble(tmpVal));
                    }
                    // Reading only turns the flag on; a flag already true stays true even if this
                    // range is inverted.
                    if (getMinValue() < getMaxValue()) {
                        setHasCustomMMValue(true);
                    }
                } else if (name.equals("AxisRangeIncr")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "value")) != null) {
                        setIncrement(Double.parseDouble(tmpVal));
                    }
                    // Only a positive step counts; value="0" or a negative value stores the number
                    // but leaves the flag unchanged.
                    if (getIncrement() > 0.0) {
                        setHasCustomIncrement(true);
                    }
                } else if (name.equals("AxisAlert")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "startValue")) != null) {
                        setStartAlertVlaue(Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "endValue")) != null) {
                        setEndAlertVlaue(Double.parseDouble(tmpVal));
                    }
                    // Uses <= so a zero-width band counts; an AxisAlert element with no attributes
                    // on a new axis gives 0.0 <= 0.0 and sets the flag.
                    if (startAlertValue <= endAlertValue) {
                        setHasAlertValue(true);
                    }
                }
            }
        }
        super.readXML(axisEle);
    }

    /**
     * Child order here doesn't matter to readXML, which matches children by name.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Axis class=\"" + this.getClass().getName() + "\"");
        super.writeXML(writer);
        if (this.hasCustomMMValue() && getMinValue() < getMaxValue()) {
            // Doubles are concatenated with Double.toString, for example 1.0E7 for ten million,
            // which Double.parseDouble reads back to the same value.
            writer.println("<AxisRange minValue=\"" + getMinValue() + "\"" + " maxValue=\"" + getMaxValue() + "\" />");
        }
        if (hasCustomIncrement() && getIncrement() > 0.0) {
            writer.println("<AxisRangeIncr value=\"" + getIncrement() + "\" />");
        }
        // Written without an order check; if start > end, readXML will not set the flag when this
        // is read back.
        if (hasAlertValue()) {
            writer.println("<AxisAlert startValue=\"" + getStartAlertValue() + "\"" + " endValue=\"" + getEndAlertValue() + "\" />");
        }
        writer.println("</Axis>");
    }
}
