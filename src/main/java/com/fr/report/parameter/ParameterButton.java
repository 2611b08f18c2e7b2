/*
 * A parameter-panel button with a name and an integer type, either QUERY_BUTTON (0) or
 * RESET_BUTTON (1), defaulting to a query button. Both fields are saved as attributes of one
 * ParameterButton element. paint draws the caption from toString: the localized Form-Button text,
 * a dash and the name.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 参数面板按钮，可以是查询按钮或重置按钮.
 */
public class ParameterButton implements XMLable, Serializable, Cloneable, Painter {
    public final static int QUERY_BUTTON = 0;
    public final static int RESET_BUTTON = 1;
    private String name;
    private int type = QUERY_BUTTON;

    public ParameterButton() {
        this("");
    }

    public ParameterButton(String name) {
        this(name, QUERY_BUTTON);
    }

    public ParameterButton(String name, int type) {
        this.name = name;
        this.type = type;
    }


    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void readXML(Element element) {
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
            this.setName(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
            // The type is parsed with Integer.parseInt, and non-numeric text throws. Integers
            // other than 0 and 1 are stored unchanged.
            this.setType(Integer.parseInt(tmpVal));
        }

    }

    public void writeXML(PrintWriter writer) {
        // A null or blank name is replaced on this object itself with the localized Query text.
        // Writing therefore also changes the button, and the saved file always holds a name.
        if (getName() == null || getName().trim().length()<=0) {
            //没有填初始化一个名字
            setName(Inter.getLocText("Query"));
        }
        writer.println("<ParameterButton name=\""+BaseXMLUtils.xmlAttrEncode(getName())+"\" type=\""+getType()+"\" />");
    }

    public Object clone() throws CloneNotSupportedException {
        // The fields are a String and an int, so the shallow copy from super.clone shares no
        // changeable state.
        return super.clone();
    }

    public void paint(Graphics g, double width, double height, Style style) {
        // Draws on a copy of the graphics, with the baseline 3 pixels below the vertical middle,
        // the same placement that Parameter.paint uses.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.translate(0, height / 2 + 3);
        g2d.setColor(Color.BLACK);
        GraphHelper.drawString(g2d, toString(), 0, 0);
    }

    public String toString() {
        return Inter.getLocText("Form-Button") +"-"+getName();
    }
}
