/*
 * Describes a numeric editing style: maximum integer and decimal digit counts, whether decimals
 * and negatives are allowed, and a minimum and maximum value. createCellEditor folds the two flags
 * into the limits it passes to a number field. paint draws a text field with a localized label as
 * a preview. All six settings are read and written through one Attribute element next to the
 * superclass attributes.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.core.JNumberField;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.NumberCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 数字编辑风格.
 */
public class NumberCellEditorDef extends AbstractCellEditorDef {
    /**
     * Defaults allow 32 integer digits and 16 decimal digits, with decimals and negatives both
     * allowed.
     */
    private int maxIntegerLength = 32;
    private int maxDecimalLength = 16;
    private boolean allowDecimals = true;
    private boolean allowNegative = true;
    /**
     * -Double.MAX_VALUE is the most negative finite double, so by default there is no practical
     * lower bound; Double.MIN_VALUE would be the smallest positive double instead.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;
    /**
     * Transient so serialization skips it; paint creates it on first use and reuses it.
     */
    private transient JTextField textField;

    /**
     * @return Returns the maxIntegerLength.
     */
    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    /**
     * @param maxIntegerLength The maxIntegerLength to set.
     */
    public void setMaxIntegerLength(int maxIntegerLength) {
        this.maxIntegerLength = maxIntegerLength;
    }

    /**
     * @return Returns the maxDecimalLength.
     */
    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    /**
     * @param maxDecimalLength The maxDecimalLength to set.
     */
    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
    }

    /**
     * @return Returns the allowDecimals.
     */
    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    /**
     * @param allowDecimals The allowDecimals to set.
     */
    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    /**
     * @return Returns the allowNegative.
     */
    public boolean isAllowNegative() {
        return allowNegative;
    }

    /**
     * @param allowNegative The allowNegative to set.
     */
    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    /**
     * @return Returns the minValue.
     */
    public double getMinValue() {
        return minValue;
    }

    /**
     * @param minValue The minValue to set.
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /**
     * @return Returns the maxValue.
     */
    public double getMaxValue() {
        return maxValue;
    }

    /**
     * @param maxValue The maxValue to set.
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }


    /**
     * 创建一个CellEditor
     * @return CellEditor
     */
    public CellEditor createCellEditor() {
        // The flags are applied here, not in the setters, so the stored limits survive toggling.
        // With decimals off, 0 decimal digits are passed. With negatives off, the minimum is
        // raised to at least 0: -50 becomes 0, while 10 stays 10.
        JNumberField numberField = new JNumberField(this.getMaxIntegerLength(),
                this.isAllowDecimals() ? this.getMaxDecimalLength() : 0,
                this.isAllowNegative() ? this.getMinValue() : Math.max(0, this.getMinValue()),
                this.getMaxValue());
        return new NumberCellEditor(numberField);
    }


    /**
     * 画出编辑器的样子
     * @param g Graphics
     * @param width 宽度
     * @param height 高度
     * @param style Style
     */
    public void paint(Graphics g, double width, double height, Style style){
        if (textField == null){
            textField = new JTextField();
        }
        // When the field's runtime class is not exactly JTextField, a new JTextField replaces it;
        // the Class object is looked up once and cached in textFieldClass.
        if (!ComparatorUtils.equals(textField.getClass(),
                textFieldClass == null ? (textFieldClass = classForName("javax.swing.JTextField")) : textFieldClass)){
            textField = new JTextField();
        }
        // The preview shows the localized text for the "Number" key, not a real value.
        textField.setText(Inter.getLocText("Number"));
        // Same one-pixel inset as the other previews: a 100 x 20 cell draws a 99 x 19 field at
        // (1,1), and the origin is restored afterwards.
        textField.setSize((int)width-1, (int)height-1);
        g.translate(1, 1);
        textField.paint(g);
        g.translate(-1, -1);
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
            // Each attribute is optional; a missing one keeps the current value.
            if (name.equals("Attribute")) {
                String tmpVal = null;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxIntegerLength")) != null) {
                    // parseInt and parseDouble throw NumberFormatException on malformed text; that
                    // ends the read with the earlier attributes already applied.
                    this.setMaxIntegerLength(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxDecimalLength")) != null) {
                    this.setMaxDecimalLength(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "allowDecimals")) != null) {
                    // true only for "true", ignoring case; any other text gives false.
                    this.setAllowDecimals((new Boolean(tmpVal)).booleanValue());
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "allowNegative")) != null) {
                    this.setAllowNegative((new Boolean(tmpVal)).booleanValue());
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "minValue")) != null) {
                    this.setMinValue(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxValue")) != null) {
                    this.setMaxValue(Double.parseDouble(tmpVal));
                }

            } else if ("Attributes".equals(name)) {
                // The superclass is given the whole element, not the Attributes child.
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
        // All six settings are always written, defaults included. Doubles go through their string
        // form, so the default maximum is written as 1.7976931348623157E308, which parseDouble
        // reads back exactly.
        writer.println(new StringBuffer()
                .append("<Attribute maxIntegerLength=\"").append(this.getMaxIntegerLength()).append("\"")
                .append(" maxDecimalLength=\"").append(this.getMaxDecimalLength()).append("\"")
                .append(" allowDecimals=\"").append(this.isAllowDecimals()).append("\"")
                .append(" allowNegative=\"").append(this.isAllowNegative()).append("\"")
                .append(" minValue=\"").append(this.getMinValue()).append("\"")
                .append(" maxValue=\"").append(this.getMaxValue()).append("\"")
                .append(" />").toString());
    }


    /**
     * Static so one class lookup serves every instance; paint fills it on first use.
     */
    static Class textFieldClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an unchecked Error, so paint needs no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
