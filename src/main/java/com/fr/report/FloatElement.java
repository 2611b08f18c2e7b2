/*
 * Holds one floating element of a sheet: an anchor cell (column, row), pixel offsets from that
 * cell's left and top edges, a size, a value, a style, GUI extras and an optional hyperlink group.
 * Constructors funnel into the six-argument form, which gives each new element the next FloatN
 * name from a class-wide counter and a white background with one-pixel black borders. readXML and
 * writeXML move the location, value, style and hyperlinks to and from child XML elements.
 * readObject and writeObject carry the transient value through Java serialization, and clone
 * copies the mutable parts and gives the copy a new name.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.cellElement.Formula;
import com.fr.report.floatElement.FloatGUIAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.javaScript.NameJavaScriptGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 浮动元素。
 * 浮动元素必须绑定在单元格上<br>
 * 其位置由行号(row), 列号(column)决定.<br>
 * 浮动元素的大小由它的宽度(width), 高度(height)决定<br>
 * 浮动元素也可以设置距离单元格左边和单元网格格顶边的距离
 */
public class FloatElement implements Cloneable, Serializable {

    /**
     * 计数,用于生成浮动元素的名称
     */
    private static int index = 0;

    /**
     * 浮动元素的名称
     */
    private String name = "";

    /**
     * 行号
     */
    private int row = 0;

    /**
     * 列号
     */
    private int column = 0;

    /**
     * 距单元格左边的距离
     */
    private int leftDistance = 0;

    /**
     * 距单元格顶边的距离
     */
    private int topDistance = 0;

    /**
     * 浮动元素宽度和高度
     */
    private Dimension size = new Dimension(100, 100);

    /**
     * 浮动元素的值
     * 浮动元素的值可以是公式, 可以是一个图片对象
     */
    private transient Object value = null;

    /**
     * 浮动元素的样式
     */
    private Style style = null;

    /**
     * 浮动元素的界面附加属性
     */
    private FloatGUIAttr floatGUIAttr = new FloatGUIAttr();

    /**
     * 浮动元素的超链接组
     */
    private NameJavaScriptGroup nameHyperlinkGroup = null;

    /**
     * 浮动元素
     */
    public FloatElement() {
        // Delegates to the value constructor with an empty string as value, so the element sits at
        // column 0, row 0 with no offsets and a 100 by 100 size.
        this("");
    }

    /**
     * 浮动元素
     *
     * @param value 浮动元素的值的
     */
    public FloatElement(Object value) {
        this(0, 0, 0, 0, new Dimension(100, 100), value);
    }

    /**
     * 构造函数
     *
     * @param column 列
     * @param row    行
     * @param value  值
     */
    public FloatElement(int column, int row, Object value) {
        this(column, row, 0, 0, value);
    }

    /**
     * 构造函数
     *
     * @param column       列
     * @param row          行
     * @param leftDistance 左边距
     * @param topDistance  上边距
     * @param value        值
     */
    public FloatElement(int column, int row, int leftDistance, int topDistance, Object value) {
        this(column, row, leftDistance, topDistance, new Dimension(100, 100), value);
    }

    /**
     * 构造函数
     *
     * @param column       列
     * @param row          行
     * @param leftDistance 左边距
     * @param topDistance  上边距
     * @param size         尺寸
     * @param value        值
     */
    public FloatElement(int column, int row, int leftDistance, int topDistance, Dimension size, Object value) {
        // Takes the current counter value and then increments it, so the first element built in a
        // run is named Float0 and the next Float1; clone draws from the same counter.
        name = new StringBuffer().append("Float").append(index++).toString();
        setRow(row);
        setColumn(column);
        setLeftDistance(leftDistance);
        setTopDistance(topDistance);
        // The Dimension is stored as given, not copied, so a caller that later changes it also
        // resizes this element; getSize returns that same object.
        setSize(size);
        setValue(value);
        //默认的风格是白底黑边框
        style = Style.getInstance();
        style = style.deriveBackground(ColorBackground.getInstance(Color.WHITE));
        style = style.deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
    }

    /**
     * 返回浮动元素的名称
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 返回浮动元素的所在的行
     *
     * @return 行
     */
    public int getRow() {
        return row;
    }

    /**
     * 设置浮动元素的所在的行
     *
     * @param row 行
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 返回浮动元素的所在的列
     *
     * @return 列
     */
    public int getColumn() {
        return column;
    }

    /**
     * 设置浮动元素的所在的列
     *
     * @param column 列
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * 返回浮动元素的距离左边边界的像素值
     *
     * @return 像素值
     */
    public int getLeftDistance() {
        return leftDistance;
    }

    /**
     * 设置浮动元素的距离左边边界的像素值
     *
     * @param leftDistance 浮动元素的距离左边边界的像素值
     */
    public void setLeftDistance(int leftDistance) {
        this.leftDistance = leftDistance;
    }

    /**
     * 返回浮动元素的距离顶端的像素值
     *
     * @return 浮动元素的距离顶端的像素值的
     */
    public int getTopDistance() {
        return topDistance;
    }

    /**
     * 设置浮动元素的距离顶端的像素值
     *
     * @param topDistance 浮动元素的距离顶端的像素值.
     */
    public void setTopDistance(int topDistance) {
        this.topDistance = topDistance;
    }

    /**
     * 返回浮动元素的尺寸(大小)
     *
     * @return 尺寸
     */
    public Dimension getSize() {
        return size;
    }

    /**
     * 设置浮动元素的尺寸(大小)
     *
     * @param size 尺寸
     */
    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * 返回浮动元素的值
     *
     * @return 浮动元素的值
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置浮动元素的值
     *
     * @param value 浮动元素的值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 返回浮动元素的风格
     *
     * @return 浮动元素的风格
     */
    public Style getStyle() {
        if (style == null) {
            // A null style is replaced by Style.DEFAULT_STYLE on first read and kept, so callers
            // get DEFAULT_STYLE rather than null and later reads see the same value.
            style = Style.DEFAULT_STYLE;
        }
        return style;
    }

    /**
     * 设置浮动元素的风格
     *
     * @param style 浮动元素的风格
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 返回浮动元素的界面附加属性
     *
     * @return 浮动元素的界面附加属性
     */
    public FloatGUIAttr getFloatGUIAttr() {
        return floatGUIAttr;
    }

    /**
     * 设置浮动元素的界面附加属性
     *
     * @param floatGUIAttr 浮动元素的界面附加属性
     */
    public void setFloatGUIAttr(FloatGUIAttr floatGUIAttr) {
        this.floatGUIAttr = floatGUIAttr;
    }

    /**
     * 返回浮动跳转编辑组
     *
     * @return 浮动跳转编辑组
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    /**
     * 设置用于跳转编辑组
     *
     * @param nameHyperlinkGroup 浮动跳转编辑组
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    /**
     * 读取xml
     *
     * @param e XML的节点元素
     */
    public void readXML(Element e) {
        // Walks the direct children in document order and dispatches on each element name; text
        // and other non-element nodes are skipped, and if a name appears twice the later element
        // wins because each branch just calls a setter.
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getNodeName();
                if ("Location".equals(tmpName)) {
                    String tmpVal = null;
                    // An absent attribute leaves the current value in place; column and row must
                    // be whole numbers for Integer.parseInt, so a value such as "3.0" throws
                    // NumberFormatException.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "column")) != null) {
                        setColumn(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "row")) != null) {
                        setRow(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "leftDistance")) != null) {
                        // Distances are parsed as double and truncated, so both "5" and "5.0" read
                        // as 5 and "12.7" reads as 12.
                        setLeftDistance((int)Double.parseDouble(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "topDistance")) != null) {
                        setTopDistance((int)Double.parseDouble(tmpVal));
                    }
                    // Width and height start at 0, so a Location missing either attribute gives a
                    // zero extent on that side instead of keeping the old size; writeXML emits
                    // them as doubles such as width="100.0" height="100.0", which read back as
                    // Dimension(100, 100).
                    int width = 0;
                    int height = 0;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "width")) != null) {
                        width = (int)Double.parseDouble(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "height")) != null) {
                        height = (int)Double.parseDouble(tmpVal);
                    }
                    setSize(new Dimension(width, height));
                } else if (tmpName.equals("Style")) {
                    Style style = ReportXMLUtils.readStyle(tmpElem);
                    if (style != null) {
                        try {
                            // A clone of the parsed style is stored; if cloning fails the warning
                            // is logged and the element keeps its previous style.
                            setStyle((Style)style.clone());
                        } catch (CloneNotSupportedException ex) {
                            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                        }
                    }
                } else if ("NameJavaScriptGroup".equals(tmpName) ||
                        "NameHyperlinks".equals(tmpName) ||
                        "HyperlinkMap".equals(tmpName)) {
                    // Three element names are read the same way into a fresh group that replaces
                    // any group already set.
                    NameJavaScriptGroup g = new NameJavaScriptGroup();
                    g.readXML(tmpElem);
                    setNameHyperlinkGroup(g);
                } else if ("O".equals(tmpName) ||
                        "Object".equals(tmpName)) {
                    // Both "O" and "Object" set the value through ReportXMLUtils.readObject, the
                    // counterpart of the writeObject call in writeXML.
                    setValue(ReportXMLUtils.readObject(tmpElem, true, null));
                } else if ("Hyperlink".equals(tmpName)) {
                    setNameHyperlinkGroup(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(tmpElem)));
                }
            }
        }
    }

    /**
     * 写xml
     *
     * @param writer XML的写入流
     */
    public void writeXML(PrintWriter writer) {
        // Writes child elements only, with no enclosing tag, so the caller must open and close the
        // element around them; the name and floatGUIAttr are not written, so after a round trip
        // they are whatever the reading element already had.
        writer.println("<Location column=\"" + getColumn() + "\"" +
                " row=\"" + getRow() + "\"" +
                " leftDistance=\"" + getLeftDistance() + "\"" +
                " topDistance=\"" + getTopDistance() + "\"" +
                " width=\"" + getSize().getWidth() + "\"" +
                " height=\"" + getSize().getHeight() + "\" />");
        ReportXMLUtils.writeObject(writer, getValue());
        // Reads the field directly instead of getStyle so a null style is not replaced; a style
        // equal to DEFAULT_STYLE is omitted.
        if ((style != null) && (!ComparatorUtils.equals(style, Style.DEFAULT_STYLE))) {
            ReportXMLUtils.writeIndexStyle(writer, style);
        }
        if (getNameHyperlinkGroup() != null) {
            getNameHyperlinkGroup().writeXML(writer);
        }
    }

    /**
     * 读取Object
     *
     * @param s 对象流
     * @throws ClassNotFoundException 类不存在
     * @throws IOException            抛出异常
     */
    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {
        // Fields are read in the order writeObject wrote them: default fields first, then the
        // value object.
        s.defaultReadObject();

        Object obj = s.readObject();
        // A null value leaves value at null, the default a transient field gets on
        // deserialization; an ImageSerializable wrapper is unwrapped back into its Image.
        if (obj != null) {
            if (obj instanceof ImageSerializable) {
                value = ((ImageSerializable) obj).getImage();
            } else {
                value = obj;
            }
        }
    }

    /**
     * 写入Object
     *
     * @param stream 对象流
     * @throws IOException 抛出异常
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();

        // java.awt.Image is not Serializable, so images go through an ImageSerializable wrapper;
        // any other value, including null, is written directly and must itself be serializable or
        // the write throws.
        if (value != null && value instanceof Image) {
            ImageSerializable wrapper = new ImageSerializable((Image) value);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(value);
        }
    }

    /**
     * 克隆
     *
     * @return clone的对象
     * @throws CloneNotSupportedException Clone异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so the steps below give Formula and Painter
        // values, the size, the hyperlink group and the style their own copies, while other values
        // and floatGUIAttr stay shared with the original.
        FloatElement newFloatElement = (FloatElement)super.clone();
        // The copy takes the next counter value, so cloning Float3 while the counter stands at 7
        // yields Float7.
        newFloatElement.name = new StringBuffer().append("Float").append(index++).toString();
        if (getValue() != null) {
            if (getValue() instanceof Formula) {
                newFloatElement.setValue(((Formula)getValue()).clone());
            } else if (getValue() instanceof Painter) {
                newFloatElement.setValue(((Painter)getValue()).clone());
            }
        }
        if (getSize() != null) {
            Dimension thisSize = getSize();
            newFloatElement.setSize((Dimension)thisSize.clone());
        }
        if (getNameHyperlinkGroup() != null) {
            newFloatElement.setNameHyperlinkGroup((NameJavaScriptGroup)getNameHyperlinkGroup().clone());
        }
        if (style != null) {
            newFloatElement.setStyle((Style)style.clone());
        }
        return newFloatElement;
    }

}
