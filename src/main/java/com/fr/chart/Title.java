package com.fr.chart;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.core.BaseXMLUtils;
import com.fr.chart.core.ChartUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Title for JChart
 * @see com.fr.base.BaseUtils
 * @see com.fr.base.core.BaseXMLUtils
 * @see com.fr.base.DefaultValues
 * @see java.awt.Graphics2D
 * @see java.io.PrintWriter
 */
public class Title implements Cloneable, Serializable {

    public final static String XML_TAG = "Title";
    private Object text=null;
    private Background background=null;
    private FRFont frFont = null;
    private int isVerticalText = 0;
    private int textDirection = 0;
    private int rotation = 0;
    private int borderStyle = 0;
    private Color borderColor = Color.black;

    public Title() {
        // Starts with empty-string text, the default font, no background and border style 0.
        this("");
    }

    public Title(String text) {
        this.setText(text);
        DefaultValues defaultValues = FRContext.getDefaultValues();
        this.frFont = defaultValues.getFRFont();
    }


    /**
     * Paint the title
     *
     * @param g           Graphics
     * @param titleBounds Bounds of the title
     */
    public void paint(Graphics g, Rectangle2D titleBounds, double scale) {
        // Callers must pass a Graphics2D; any other Graphics throws ClassCastException here.
        Graphics2D g2d = (Graphics2D) g;
        ChartUtils.paintText(g2d, titleBounds, this.getText(), this.background, this.frFont, this.isVerticalText, this.rotation, this.borderStyle, this.borderColor, scale);
    }

    /**
     * Size the title would take with the current font, orientation, rotation and border style,
     * measured without drawing and with no scale applied.
     */
    public Dimension2D getTitleDimension(){
        return ChartUtils.getTextDimension(this.getText(),this.frFont, this.isVerticalText, this.rotation,this.borderStyle);
    }

    /**
     * Return the text of the title
     *
     * @return Title of chart.
     */
    public String getText() {
        // A formula shows its computed result, and before it has one, its raw content is shown
        // instead. Null text gives null.
        if(text instanceof Formula){
            Object obj=((Formula)text).getResult();
            return obj==null?((Formula)text).getContent():obj.toString();
        }
        return text==null?null:text.toString();
    }
    public Object getTextObject(){
        return text;
    }
    /**
     * Set the text of the title
     */
    public void setText(Object text) {
        this.text = text;
    }

    /**
     * Return the background
     *
     * @return Background
     */
    public Background getBackground() {
        return background;
    }

    /**
     * Set the background
     *
     * @param background Background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * FRFont
     *
     * @return FRFont
     */
    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * Set the FRFont
     *
     * @param frFont FRFont
     */
    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * Set whether the text is vertical
     * @param isVerticalText 0 means normal direction, 1 means vertical i.e readable when the head
     * is rotated clockwise 90 degrees.
     */
    public void setIsVerticalText(int isVerticalText) {
        this.isVerticalText = isVerticalText;
    }

    /**
     * Judge if the text direction is vertically
     *
     * @return 0 means normal direction, 1 means vertical i.e readable when the head
     *         is rotated clockwise 90 degrees.
     */
    public int getIsVerticalText() {
        return isVerticalText;
    }

    /**
     * Set text direction
     * @param textDirection Can be DIRECTION_HORIZONTAL, DIRECTION_VERTICAL and DIRECTION_BESIDE
     */
    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * The text direction
     * @return Can be DIRECTION_HORIZONTAL, DIRECTION_VERTICAL and DIRECTION_BESIDE
     */
    public int getTextDirection() {
        return textDirection;
    }

    /**
     * Text Rotation
     *
     * @return rotation in angle.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Text Rotation
     * @param rotation rotation in angle.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The border style of the title
     *
     * @return Border style of the title
     * @see com.fr.base.Constants
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * Set the border style
     * @see com.fr.base.Constants
     */
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    /**
     * Border color of the title
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Set the border color
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Clone
     */
    public Object clone()
        throws CloneNotSupportedException {
        // Background and font are deep-copied, but the text object, possibly a Formula, is shared
        // between the original and the clone.
        Title newTitle = (Title) super.clone();
             if (this.getBackground() != null) {
            newTitle.setBackground((Background) this.getBackground().clone());
        }
        if (this.getFRFont() != null) {
            newTitle.setFRFont((FRFont) this.getFRFont().clone());
        }
        return newTitle;
    }

    /**
     * Read the title from the XML element passed in.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("Text")) {
                    NodeList subNodeList = tmpElem.getChildNodes();
                    for (int k = 0; k < subNodeList.getLength(); k++) {
                        Node subNode = subNodeList.item(k);
                        if (subNode instanceof Element) {
                            Element subElem = (Element) subNode;
                            String subName = subElem.getNodeName();
                            // If Text holds several Formula or Object children, the last one read
                            // wins. A missing Text element keeps the current text.
                            if (subName.equals("Formula")) {
                                com.fr.report.cellElement.Formula formula = new com.fr.report.cellElement.Formula();
                                formula.readXML(subElem);
                                this.setText(formula);
                            } else if ("Object".equals(subName) || "O".equals(subName)) {
                                this.setText(ReportXMLUtils.readObject(subElem));
                            }
                        }
                    }
                }
                // Orientation, rotation, border, background and font are read only from
                // TextAttributes; a missing element leaves them unchanged.
                if (name.equals("TextAttributes")) {
                    this.readTitleAttributes(tmpElem);
                }
            }
        }
    }


    /*
     * Read the attributes of the title.
     */
    private void readTitleAttributes(Element element) {
        String tmpVal;
        //read the isVerticalText
        if ((tmpVal = BaseUtils.getAttrValue(element, "isVerticalText")) != null) {
            setIsVerticalText(Integer.parseInt(tmpVal));
        }


        //read the textDirection
        if ((tmpVal = BaseUtils.getAttrValue(element, "textDirection")) != null) {
            setTextDirection(Integer.parseInt(tmpVal));
        }

        //read the rotation
        if ((tmpVal = BaseUtils.getAttrValue(element, "rotation")) != null) {
            setRotation(Integer.parseInt(tmpVal));
        }

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if (name.equals("Border")) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "style")) != null) {
                        setBorderStyle(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "color")) != null) {
                        // Read as ARGB with alpha, matching the signed getRGB() value that
                        // writeXML writes.
                        setBorderColor(new Color(Integer.parseInt(tmpVal), true));
                    }
                } else if (name.equals("Background")) {
                    setBackground(BaseXMLUtils.readBackground(tmpElem));
                } else if (BaseXMLUtils.isFRFontTagName(name)) {
                    setFRFont(BaseXMLUtils.readFRFont(tmpElem));
                }
            }
        }
    }

    /**
     * Write the title to the given PrintWriter
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<"+XML_TAG+">");
        writer.println("<Text>");
        Object tmpObj = text;
        // Formulas are wrapped in a Formula tag so that readXML rebuilds them as Formula rather
        // than as plain objects.
        if (tmpObj instanceof Formula) {
            writer.print("<Formula>");
            ((Formula) tmpObj).writeXML(writer);
            writer.print("</Formula>");
        } else {
            ReportXMLUtils.writeObject(writer,tmpObj);
        }
        writer.println("</Text>");

        writer.println("<TextAttributes isVerticalText=\"" + getIsVerticalText() + "\"" + " textDirection=\""+getTextDirection()+"\"" + " rotation=\"" + getRotation() + "\">");
        writer.print("<Border style=\"" + getBorderStyle() + "\"");
        // A null border color omits the attribute, so reading it back keeps the reading Title's
        // existing color, black by default.
        if (getBorderColor() != null) {
            writer.println(" color=\"" + getBorderColor().getRGB() + "\" />");
        } else {
            writer.println(" />");
        }
        BaseXMLUtils.writeBackground(writer, getBackground());
        if (getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, getFRFont());
        }
        writer.println("</TextAttributes>");
        writer.println("</"+XML_TAG+">");
    }

}
