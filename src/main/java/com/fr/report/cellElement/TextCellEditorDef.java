/*
 * Defines a text cell editor: it holds a regular-expression restriction, the message shown when
 * that check fails and a multi-line flag, and creates a TextCellEditor on request. paint draws a
 * preview of an empty-looking text field with a localized "Text" label through a cached
 * JTextField. readXML and writeXML store the settings as child elements after the superclass's own
 * XML; allowBlank is accepted from both "Attr" and "Attributes" elements.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.TextCellEditor;

import java.awt.Graphics;
import java.io.PrintWriter;

import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 表示文本单元格编辑器定义。
 */
public class TextCellEditorDef extends AbstractCellEditorDef {
    /**
     * Transient, so it is not serialized; paint recreates it when it is missing.
     */
    private transient JTextField textField;
    private String regex = ""; //正则表达式限制
    private String errorMessage = ""; //当正则表达式限制检查不通过时的提示信息
    private boolean multiLine = false; //字符串显示和录入时为多行还是单行

    /**
     * 创建单元格样例,
     * @return 单元格形式
     */
    public CellEditor createCellEditor() {
        return new TextCellEditor();
    }

    /**
     * 描述
     * @return 正则表达式
     */
    public String getRegex() {
        // The getters map null to "", so callers can use the value without a null check, while the
        // setters store null as given.
        return this.regex == null ? "" : this.regex;
    }

    /**
     * 设置正则表达式
     * @param regex 正则表达式
     */
    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * 错误信息
     * @return 错误信息
     */
    public String getErrorMessage() {
        return this.errorMessage == null ? "" : this.errorMessage;
    }

    /**
     * 设置错误信息
     * @param errorMessage 错误信息
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 是否为多行
     * @return 是多行返回true
     */
    public boolean isMultiLine() {
        return this.multiLine;
    }

    /**
     * 设置字符串显示和录入时为多行还是单行
     * @param multiLine 是否为多行
     */
    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    /**
     * 绘画格式
     * @param g 绘图画笔
     * @param width 宽度
     * @param height 长度
     * @param style 布局格式
     */
    public void paint(Graphics g, double width, double height, Style style) {
        // textField为transient属性，反序列化后可能为空
        if (textField == null) {
            textField = new JTextField();
        }

        // The cached field is replaced unless its class is exactly JTextField; that class is
        // looked up once and kept in jTextFieldClass.
        if (!ComparatorUtils.equals(textField.getClass(), jTextFieldClass == null
                                                          ? (jTextFieldClass = classForName("javax.swing.JTextField"))
                                                          : jTextFieldClass)) {
            textField = new JTextField();
        }

        textField.setText(Inter.getLocText("Text"));
        // The field is sized one pixel smaller and drawn at offset (1, 1); translating back
        // restores g's origin for whatever paints after it.
        textField.setSize((int) width - 1, (int) height - 1);
        g.translate(1, 1);
        textField.paint(g);
        g.translate(-1, -1);
    }

    /**
     * 从xml读取文本编辑器定义。
     */
    public void readXML(Element element) {
        String tmpVal = null;

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
           Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();

                if ("Regexp".equals(name)) {
                    // Empty or missing content is ignored, so the current regex and message are
                    // kept.
                    if (((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) &&
                            (tmpVal.length() > 0)) {
                        regex = tmpVal;
                    }
                } else if ("EMSG".equals(name)) {
                    if (((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) &&
                            (tmpVal.length() > 0)) {
                        errorMessage = tmpVal;
                    }
                } else if ("Attr".equals(name)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "allowBlank")) != null) {
                        // Any value other than "false" allows blanks, so "no" still counts as
                        // true.
                        this.setAllowBlank(!"false".equals(tmpVal));
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "multiLine")) != null) {
                        // Boolean.valueOf is true only for "true" in any letter case, and false
                        // for anything else.
                        setMultiLine(Boolean.valueOf(tmpVal).booleanValue());
                    }
                } else if ("Attributes".equals(name)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "allowBlank")) != null) {
                        this.setAllowBlank(!"false".equals(tmpVal));
                    }
                }
            }
        }
    }

    /**
     * 将文本编辑器定义写到xml。
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        // Regex and message are written inside CDATA without escaping, and are skipped when empty
        // so readXML keeps its defaults.
        if ((regex != null) && (regex.length() > 0)) {
            writer.print("<Regexp>" + "<![CDATA[" + regex + "]]>" + "</Regexp>");
        }

        if ((errorMessage != null) && (errorMessage.length() > 0)) {
            writer.print("<EMSG>" + "<![CDATA[" + errorMessage + "]]>" + "</EMSG>");
        }

        // The Attr element always carries multiLine, so readXML restores it every time.
        writer.print("<Attr multiLine=\"" + isMultiLine() + "\" />");
    }

    // 缓存的 JTextField 类对象
    static Class jTextFieldClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no catch.
     */
    static Class classForName(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
