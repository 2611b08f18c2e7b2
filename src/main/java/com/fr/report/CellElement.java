/*
 * Holds one report cell: its grid position and span, a value, a Style, a set of typed optional
 * attributes kept in an EM map under CellElementAttribute keys, and a free-form attribute map. The
 * typed setters share one pattern: the shared EM.EMPTY_ATTR instance stays in place until
 * something is stored, and comes back once the last entry is removed. readXML fills the cell from
 * a DOM element, accepting several legacy tag names. After reading it turns image painters into
 * plain images and lends a present's dictionary to a combo-box editor. writeXML emits the child
 * content in a fixed order, and cloning, deriving at a new position and Java serialization round
 * out the cell's life cycle, with serialization handling the transient value by hand.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.EM;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.painter.ImagePainter;
import com.fr.report.write.Note;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表的单元格对象
 */
public class CellElement implements Cloneable, Serializable {
    /**
     * 单元格样式
     */
    protected Style style = Style.DEFAULT_STYLE;
    /**
     * 可选属性
     *
     * @see com.fr.report.cellElement.core.CellElementAttribute
     */
    protected EM optionalAttributes = EM.EMPTY_ATTR;
    /**
     * Attributes map
     */
    protected Map attributes = null;

    //单元格的值, 序列化时单独处理, Image会被包装为ImageSerializable
    protected transient Object value = null;
    /**
     * Top-left grid position of the cell; readXML clamps the c and r attributes to at least 0, but
     * the legacy Location branch does not.
     */
    protected int column = 0;
    protected int row = 0;
    /**
     * Number of columns and rows the cell covers, 1 meaning a single cell; readXML clamps cs and
     * rs to at least 1, so cs="0" yields a one-column span.
     */
    protected int columnSpan = 1;
    protected int rowSpan = 1;

    /**
     * 无参构造函数
     */
    public CellElement() {
        // Every shorter constructor ends in the five-argument one, with defaults of column 0, row
        // 0, a 1 by 1 span and a null value.
        this(0, 0);
    }

    /**
     * CellElement构造函数
     *
     * @param column 所在列
     * @param row    所在行
     */
    public CellElement(int column, int row) {
        this(column, row, null);
    }

    /**
     * CellElement构造函数
     *
     * @param column 所在列
     * @param row    所在行
     * @param value  cell的值
     */
    public CellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    /**
     * CellElement构造函数
     *
     * @param column     所在列
     * @param row        所在行
     * @param columnSpan cell所占列数
     * @param rowSpan    cell所占行数
     * @param value      cell的值
     */
    public CellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        // The value goes through setValue rather than the field, so a subclass overriding setValue
        // also sees it, even before the subclass's own field initialisers have run.
        setValue(value);
    }

    /**
     * 获取Cell所在列索引
     *
     * @return 列索引
     */
    public int getColumn() {
        return column;
    }

    /**
     * 获取一个Cell所占列数
     *
     * @return 所占列数
     */
    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * 获取Cell所在行索引
     *
     * @return 行索引
     */
    public int getRow() {
        return row;
    }

    /**
     * 获取一个Cell所占行数
     *
     * @return 所占行数
     */
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * 获取Cell值
     *
     * @return Cell值对象
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置Cell值
     *
     * @param value Cell值
     */
    public void setValue(Object value) {
        // Plain assignment with no copy or conversion; the ImagePainter unwrapping happens only at
        // the end of readXML.
        this.value = value;
    }

    /**
     * 获得可选属性的键值迭代器
     *
     * @return 可选属性的键值迭代器
     */
    public Iterator attributeKeyIterator() {
        // The map is created lazily and set back to null when emptied, so null just means no
        // attributes and callers get an empty iterator instead of a null check.
        if (attributes == null) return Collections.EMPTY_LIST.iterator();
        return attributes.keySet().iterator();
    }

    /**
     * 设置可选属性
     *
     * @param key       可名属性的键值
     * @param attribute 可名属性的内容
     */
    public void setAttribute(Object key, Object attribute) {
        // A null key is ignored, which matches removeAttribute, which also never acts on a null
        // key.
        if (key == null) {
            return;
        }
        // Passing null is treated as removal, so this method never stores a null value and
        // getAttribute returning null means the key is absent.
        if (attribute == null) {
            removeAttribute(key);
            return;
        }
        if (attributes == null) {
            attributes = new HashMap();
        }
        attributes.put(key, attribute);
    }

    /**
     * 根据键获得可选属性
     *
     * @param key 可选属性的键
     * @return 可选属性
     */
    public Object getAttribute(Object key) {
        return attributes == null ? null : attributes.get(key);
    }

    /**
     * 根据键删除可选属性
     *
     * @param key 可选属性的键
     * @return 可选属性
     */
    public Object removeAttribute(Object key) {
        Object res = null;
        if (attributes != null && key != null) {
            res = attributes.remove(key);
            // Going back to null when the last entry is removed keeps the rule that
            // attributeKeyIterator and clone rely on: a non-null map has entries.
            if (attributes.size() == 0) {
                attributes = null;
            }
        }
        return res;
    }

    /**
     * 获取cell的style
     *
     * @return cell的style
     */
    public Style getStyle() {
        // setStyle accepts null, so the default style is restored here on demand; getStyle
        // therefore never returns null.
        if (style == null) style = Style.DEFAULT_STYLE;
        return style;
    }

    /**
     * 设置cell的style
     *
     * @param style cell的style
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 获取Cell的超链组
     *
     * @return 超链组
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        // optionalAttributes is never set to null by these setters: it is either the shared
        // EM.EMPTY_ATTR or a private EM.
        return (NameJavaScriptGroup) optionalAttributes.get(CellElementAttribute.NAMEHYPERLINKGROUP);
    }

    /**
     * 设置Cell的超链组
     *
     * @param nameHyperlinkGroup cell的超链组
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        // Null clears the entry, and once the EM is empty the field points back at the shared
        // EM.EMPTY_ATTR instance.
        if (nameHyperlinkGroup == null) {
            optionalAttributes.remove(CellElementAttribute.NAMEHYPERLINKGROUP);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            // The shared empty instance must not receive entries, so a private EM replaces it
            // before the first put; every typed setter below repeats this pattern with its own
            // key.
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.NAMEHYPERLINKGROUP, nameHyperlinkGroup);
        }
    }

    /**
     * 获取Cell高亮组
     *
     * @return Cell高亮组
     */
    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) optionalAttributes.get(CellElementAttribute.HIGHLIGHTGROUP);
    }

    /**
     * 设置Cell高亮组
     *
     * @param highlightGroup Cell高亮组
     */
    public void setHighlightGroup(HighlightGroup highlightGroup) {
        // Even an empty group is stored here, but writeXML skips a group of size 0, so it does not
        // survive an XML round trip.
        if (highlightGroup == null) {
            optionalAttributes.remove(CellElementAttribute.HIGHLIGHTGROUP);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.HIGHLIGHTGROUP, highlightGroup);
        }
    }

    /**
     * 获得Cell的显示属性<br>设定值的替换等，即下拉字典
     *
     * @return Cell的显示属性
     */
    public Present getPresent() {
        return (Present) optionalAttributes.get(CellElementAttribute.PRESENT);
    }

    /**
     * 设置Cell的显示方式
     *
     * @param present cell的显示方式
     */
    public void setPresent(Present present) {
        // Three readXML branches land here: Present, BarcodeAttr wrapped in BarcodePresent, and
        // Dict/Map/MapFactory wrapped in DictPresent; whichever of these comes last in the element
        // wins.
        if (present == null) {
            optionalAttributes.remove(CellElementAttribute.PRESENT);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.PRESENT, present);
        }
    }

    /**
     * 获得Cell属性GUI实现
     *
     * @return cell属性GUI
     */
    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(CellElementAttribute.CELLGUIATTR);
    }

    /**
     * 设置Cell属性的GUI显示
     *
     * @param cellGUIAttr 属性的GUI显示
     */
    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        // readXML sets this from a CellGUIAttr child and also hands the same child and this cell
        // to ReportXMLUtils, so one element can affect more than this attribute.
        if (cellGUIAttr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLGUIATTR);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.CELLGUIATTR, cellGUIAttr);
        }
    }

    /**
     * 获取Cell动态数据集的扩展属性
     *
     * @return cell的动态数据集扩展属性
     */
    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) optionalAttributes.get(CellElementAttribute.CELLEXPANDATTR);
    }

    /**
     * 设置Cell动态数据集的扩展属性
     *
     * @param cellExpandAttr cell的动态数据集的扩展属性
     */
    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        // readXML fills this from either an Expand child or an older CellExpandAttr child, and the
        // later one replaces the earlier.
        if (cellExpandAttr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLEXPANDATTR);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.CELLEXPANDATTR, cellExpandAttr);
        }
    }

    /**
     * 获取Cell写回扩展属性
     *
     * @return cell写回扩展属性
     */
    public CellWriteAttr getCellWriteAttr() {
        return (CellWriteAttr) optionalAttributes.get(CellElementAttribute.CELLWRITEATTR);
    }

    /**
     * 设置Cell写回扩展属性
     *
     * @param cellWriteAttr cell写回扩展属性
     */
    public void setCellWriteAttr(CellWriteAttr cellWriteAttr) {
        if (cellWriteAttr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLWRITEATTR);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.CELLWRITEATTR, cellWriteAttr);
        }
    }

    /**
     * 获取Cell编辑器定义
     *
     * @return cell 编辑器定义
     */
    public CellEditorDef getCellEditorDef() {
        return (CellEditorDef) optionalAttributes.get(CellElementAttribute.CELLEDITORDEF);
    }

    /**
     * 设置cell的编辑器定义
     *
     * @param cellEditorDef cell的编辑器定义
     */
    public void setCellEditorDef(CellEditorDef cellEditorDef) {
        // After readXML finishes, a ComboBoxCellEditorDef stored here that has no dictionary may
        // borrow one from a DictPresent on the same cell.
        if (cellEditorDef == null) {
            optionalAttributes.remove(CellElementAttribute.CELLEDITORDEF);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.CELLEDITORDEF, cellEditorDef);
        }
    }

    /**
     * 获取Cell的分页属性
     *
     * @return cell的分页属性
     */
    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) optionalAttributes.get(CellElementAttribute.PAGE);
    }

    /**
     * 设置Cell的分页属性
     *
     * @param cellPageAttr cell的分页属性
     */
    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        // readXML accepts both CellPageAttr and CellAttr tags for this attribute.
        if (cellPageAttr == null) {
            optionalAttributes.remove(CellElementAttribute.PAGE);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.PAGE, cellPageAttr);
        }
    }

    /**
     * 获取cell的脚本
     *
     * @return 脚本字符串
     */
    public String getScript() {
        return (String) optionalAttributes.get(CellElementAttribute.SCRIPT);
    }

    /**
     * 设置cell的脚本
     *
     * @param script 脚本字符串
     */
    public void setScript(String script) {
        // An empty string is stored as given, but writeXML skips scripts of length 0, so it is
        // lost when written to XML.
        if (script == null) {
            optionalAttributes.remove(CellElementAttribute.SCRIPT);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.SCRIPT, script);
        }
    }

    /**
     * 获取cell的注释
     *
     * @return cell的注释
     */
    public Note getNote() {
        return (Note) optionalAttributes.get(CellElementAttribute.NOTE);
    }

    /**
     * 设置Cell的注释
     *
     * @param note cell的注释
     */
    public void setNote(Note note) {
        // writeXML records the concrete class of the note in a class attribute so readXML can
        // recreate it reflectively.
        if (note == null) {
            optionalAttributes.remove(CellElementAttribute.NOTE);
            if (optionalAttributes.size() == 0) optionalAttributes = EM.EMPTY_ATTR;
            return;
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }
            optionalAttributes.put(CellElementAttribute.NOTE, note);
        }
    }

    /**
     * 读取xml
     *
     * @param element xml元素
     */
    public void readXML(Element element) {
        // tmpVal is reused for every attribute probe below, including those on child elements.
        String tmpVal = null;
        if ((tmpVal = BaseUtils.getAttrValue(element, "c")) != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which aborts
            // the rest of readXML; negative positions are raised to 0.
            column = Math.max(Integer.parseInt(tmpVal), 0);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "r")) != null) {
            row = Math.max(Integer.parseInt(tmpVal), 0);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "cs")) != null) {
            columnSpan = Math.max(Integer.parseInt(tmpVal), 1);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "rs")) != null) {
            rowSpan = Math.max(Integer.parseInt(tmpVal), 1);
        }
        // The index is looked up in the style list held for the current thread, so the list must
        // have been filled on the same thread that reads the cells.
        if ((tmpVal = BaseUtils.getAttrValue(element, "s")) != null) {
            SynchronizedStyleList synchronizedStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
            setStyle(synchronizedStyleList.getStyle(Integer.parseInt(tmpVal)));
        }
        // Children are handled in document order and each branch overwrites its target, so when
        // two tags feed the same attribute the later one wins; a Style child, for example,
        // replaces the style picked by the s attribute.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getNodeName();
                // ReportXMLUtils.readObject also receives this cell, and the result replaces any
                // value set earlier, including one read from a previous O child.
                if ("Object".equals(tmpName) || tmpName.equals("O")) {
                    Object value = ReportXMLUtils.readObject(tmpElem, true, this);
                    setValue(value);
                } else if ("Style".equals(tmpName) || tmpName.equals("CellStyle")) {
                    setStyle(ReportXMLUtils.readStyle(tmpElem));
                } else if ("Present".equals(tmpName)) {
                    setPresent(ReportXMLUtils.readPresent(tmpElem));
                } else if ("NameJavaScriptGroup".equals(tmpName) ||
                        "NameHyperlinkGroup".equals(tmpName) ||
                        "NameHyperlinks".equals(tmpName) ||
                        "HyperlinkMap".equals(tmpName)) {
                    NameJavaScriptGroup g = new NameJavaScriptGroup();
                    g.readXML(tmpElem);
                    setNameHyperlinkGroup(g);
                } else if ("HighlightList".equals(tmpName)) {
                    HighlightGroup g = new HighlightGroup();
                    g.readXML(tmpElem);
                    setHighlightGroup(g);
                } else if ("Expand".equals(tmpName)) { //动态数据集属性
                    CellExpandAttr cellExpandAttr = new CellExpandAttr();
                    cellExpandAttr.readXML(tmpElem);
                    setCellExpandAttr(cellExpandAttr);
                    // The check uses the value read so far, so it only sees a DSColumn if the O or
                    // Object child comes before Expand in the element.
                    if (!(getValue() instanceof DSColumn)) {
                        SynchronizedVersion synchronizedVersion = SynchronizedVersion.getSynchronizedVersion(Thread.currentThread());
                        if (synchronizedVersion.getVersion() == 6.1) {
                            //6.1版本的模板, 非数据列单元格的扩展方向设为2
                            cellExpandAttr.setDirection((byte) 2);
                        }
                    }
                } else if ("CellGUIAttr".equals(tmpName)) {//属性的界面显示
                    CellGUIAttr cellGUIAttr = new CellGUIAttr();
                    cellGUIAttr.readXML(tmpElem);
                    this.setCellGUIAttr(cellGUIAttr);
                    // The same element is passed with this cell to ReportXMLUtils, so this branch
                    // can update more than the GUI attribute.
                    ReportXMLUtils.readCellEditorDef2CellElement(tmpElem, this);
                } else if ("CellWriteAttr".equals(tmpName)) {//写回
                    CellWriteAttr cellWriteAttr = new CellWriteAttr();
                    cellWriteAttr.readXML(tmpElem);
                    setCellWriteAttr(cellWriteAttr);
                } else if ("CellEditorDef".equals(tmpName)) {
                    setCellEditorDef(ReportXMLUtils.readCellEditorDef(tmpElem));
                } else if ("CellPageAttr".equals(tmpName) || "CellAttr".equals(tmpName)) {
                    CellPageAttr cellPageAttr = new CellPageAttr();
                    cellPageAttr.readXML(tmpElem);
                    setCellPageAttr(cellPageAttr);
                } else if ("Note".equals(tmpName)) {
                    Note note = null;
                    // Without a class attribute, note stays null and setNote then clears any Note
                    // read earlier; if readXML throws after instantiation, the partly read
                    // instance is still stored.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                        try {
                            Class reportClass = FRCoreContext.classForName(tmpVal);
                            // newInstance needs an accessible no-argument constructor on the named
                            // class; any failure is logged as a warning and the remaining children
                            // are still read.
                            note = (Note) reportClass.newInstance();
                            note.readXML(tmpElem);
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    setNote(note);
                } else if ("Script".equals(tmpName)) {
                    // An element with no value leaves an earlier script untouched, unlike the Note
                    // branch, which clears.
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        setScript(tmpVal);
                    }
                } else if ("CellExpandAttr".equals(tmpName)) {
                    CellExpandAttr cellExpandAttr = new CellExpandAttr();
                    // The older layout is parsed by a helper into a fresh attribute, which
                    // replaces any one set from an Expand child.
                    ReportXMLUtils.readOldCellExpandAttr(tmpElem, cellExpandAttr);
                    setCellExpandAttr(cellExpandAttr);
                } else if ("BarcodeAttr".equals(tmpName)) {
                    BarcodeAttr barcodeAttr = new BarcodeAttr();
                    barcodeAttr.readXML(tmpElem);
                    this.setPresent(new BarcodePresent(barcodeAttr));
                } else if ("Dict".equals(tmpName) || "Map".equals(tmpName) || "MapFactory".equals(tmpName)) {
                    // Dict, Map and MapFactory all become a DictPresent, which the combo-box step
                    // after the loop can take its dictionary from.
                    setPresent(new DictPresent(DataXMLUtils.readDictionary(tmpElem)));
                } else if ("Hyperlink".equals(tmpName)) {
                    // A single legacy Hyperlink is wrapped in a new NameJavaScriptGroup, replacing
                    // any group read earlier.
                    setNameHyperlinkGroup(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(tmpElem)));
                } else {
                    //老模块Location标签的属性是"column", "row", "columnSpan", "rowSpan"...
                    if ("Location".equals(tmpName)) {
                        // Long attribute names take priority over the short ones, and these values
                        // are not clamped, so a Location with columnSpan="0" leaves a span of 0
                        // and overrides the top-level cs.
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "column")) != null) {
                            column = Integer.parseInt(tmpVal);
                        } else if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "c")) != null) {
                            column = Integer.parseInt(tmpVal);
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "row")) != null) {
                            row = Integer.parseInt(tmpVal);
                        } else if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "r")) != null) {
                            row = Integer.parseInt(tmpVal);
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "columnSpan")) != null) {
                            columnSpan = Integer.parseInt(tmpVal);
                        } else if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "columnCount")) != null) {
                            columnSpan = Integer.parseInt(tmpVal);
                        }
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "rowSpan")) != null) {
                            rowSpan = Integer.parseInt(tmpVal);
                        } else if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "rowCount")) != null) {
                            rowSpan = Integer.parseInt(tmpVal);
                        }
                    }
                }
            }
        }

        //ImagePainter值转为图片, 其布局并入单元格样式
        if (this.value != null && this.value instanceof ImagePainter) {
            // The painter's layout is folded into a derived style before the value is swapped for
            // the bare Image, so readXML never leaves an ImagePainter as the value.
            ImagePainter imagePainter = (ImagePainter) this.value;
            setStyle(getStyle().deriveImageLayout(imagePainter.getLayout()));
            this.value = imagePainter.getImage();
        }

        //comboBox的字典可能定义在Present中
        CellEditorDef cellEditorDef = getCellEditorDef();
        // This only fills a missing dictionary: a combo box that has its own keeps it, and a null
        // dictionary in the present is not copied.
        if (cellEditorDef != null && cellEditorDef instanceof ComboBoxCellEditorDef) {
            ComboBoxCellEditorDef comboBoxCellEditorDef = (ComboBoxCellEditorDef) cellEditorDef;
            if (comboBoxCellEditorDef.getDictionary() == null) {
                Present present = getPresent();
                if (present != null && present instanceof DictPresent) {
                    Dictionary pDictionary = ((DictPresent) present).getDictionary();
                    if (pDictionary != null) {
                        comboBoxCellEditorDef.setDictionary(pDictionary);
                    }
                }
            }
        }
    }

    /**
     * 报表信息转化成xml文件
     *
     * @param writer 转化出的xml文件流
     */
    public void writeXML(PrintWriter writer) {
        // Only child content is written; the c, r, cs, rs and s attributes that readXML takes from
        // the element itself are not produced here. The order is: value, hyperlinks, highlights,
        // present, GUI, expand, write, editor, page, note, script.
        Object obj;
        if ((obj = getValue()) != null) {
            ReportXMLUtils.writeObject(writer, obj);
        }
        if ((obj = getNameHyperlinkGroup()) != null) {
            ((NameJavaScriptGroup) obj).writeXML(writer);
        }
        // An empty HighlightGroup is omitted, so reading the output back leaves no highlight group
        // at all.
        if ((obj = getHighlightGroup()) != null && ((HighlightGroup) obj).size() > 0) {
            ((HighlightGroup) obj).writeXML(writer);
        }
        if ((obj = getPresent()) != null) {
            ReportXMLUtils.writePresent(writer, (Present) obj);
        }
        if ((obj = getCellGUIAttr()) != null) {
            ((CellGUIAttr) obj).writeXML(writer);
        }
        if ((obj = getCellExpandAttr()) != null) {
            ((CellExpandAttr) obj).writeXML(writer);
        }
        if ((obj = getCellWriteAttr()) != null) {
            ((CellWriteAttr) obj).writeXML(writer);
        }
        if ((obj = getCellEditorDef()) != null) {
            CellEditorDef cellEditorDef = (CellEditorDef) obj;
            ReportXMLUtils.writeCellEditorDef(writer, cellEditorDef);
        }
        if ((obj = getCellPageAttr()) != null) {
            ((CellPageAttr) obj).writeXML(writer);
        }
        if ((obj = getNote()) != null) {
            // The class attribute names the concrete Note type, which the Note branch of readXML
            // loads and instantiates.
            writer.println("<Note class=\"" + obj.getClass().getName() + "\">");
            ((Note) obj).writeXML(writer);
            writer.println("</Note>");
        }
        String script = getScript();
        // Null and empty scripts are both skipped; the script text goes into the CDATA section
        // unchanged.
        if (script != null && script.length() > 0) {
            writer.print("<Script><![CDATA[" + script + "]]></Script>");
        }
    }

    /**
     * 根据row 和 col，生成一个新的CellElement
     *
     * @param column 所在列
     * @param row    所在行
     * @return 新的CellElement对象
     */
    public CellElement deriveCellElement(int column, int row) {
        try {
            // A shallow copy through Object.clone: value, style, optionalAttributes and the
            // attribute map are the same objects as in this cell, so putting into a private EM on
            // the copy also changes this cell; clone(int, int, int, int) replaces those containers
            // instead.
            CellElement ce = (CellElement) super.clone();
            ce.row = row;
            ce.column = column;
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据row col 以及占据的colSpan 和 rowSpan
     * 生成一个新的CellElement
     *
     * @param column     所在列
     * @param row        所在行
     * @param columnSpan cell所占列数
     * @param rowSpan    cell所占行数
     * @return 新的CellElement对象
     */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        try {
            // The same shallow copy as the two-argument form, with the spans replaced as well as
            // the position.
            CellElement ce = (CellElement) super.clone();
            ce.row = row;
            ce.column = column;
            ce.rowSpan = rowSpan;
            ce.columnSpan = columnSpan;
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 对象复制
     *
     * @param column     所在列
     * @param row        所在行
     * @param columnSpan cell所占列数
     * @param rowSpan    cell所占行数
     * @return 复制这个对象
     * @throws CloneNotSupportedException 复制异常
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // Goes through clone(), so value, EM and attribute map are handled as clone() does, before
        // the position and span are overwritten.
        CellElement n_ce = (CellElement) this.clone();
        n_ce.column = column;
        n_ce.row = row;
        n_ce.columnSpan = columnSpan;
        n_ce.rowSpan = rowSpan;
        return n_ce;
    }

    /**
     * 返回cell所在单元格
     *
     * @return 所在单元格
     */
    public String toString() {
        // Only the top-left position is shown; the spans are ignored.
        return ColumnRow.valueOf(column, row).toString();
    }

    /**
     * 对象复制
     *
     * @return 复制cell对象
     * @throws CloneNotSupportedException 复制异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Starts from a field-by-field copy, then replaces the references that should not stay
        // shared.
        CellElement new_cell = (CellElement) super.clone();

        // Only FCloneable values are cloned; any other value, an Image included, stays shared with
        // this cell.
        if (this.getValue() != null && this.getValue() instanceof FCloneable) {
            new_cell.setValue(((FCloneable) this.getValue()).clone());
        }
        // The EM is replaced through its own clone method instead of staying shared as super.clone
        // left it.
        new_cell.optionalAttributes = (EM) this.optionalAttributes.clone();
        // getStyle never returns null, so this always runs; the Style object itself is shared, not
        // copied.
        if (this.getStyle() != null) {
            new_cell.setStyle(this.getStyle());
        }
        if (this.attributes != null) {
            // Copied through DataUtils.cloneMap; an absent map stays null in the copy, keeping the
            // null-means-empty rule.
            new_cell.attributes = DataUtils.cloneMap(attributes);
        }
        return new_cell;
    }

    /**
     * Reads in the order writeObject wrote: the default fields first, then the value object. An
     * ImageSerializable is unwrapped back to its Image, and a null value leaves the transient
     * field null.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {

        s.defaultReadObject();

        Object obj = s.readObject();
        if (obj != null) {
            if (obj instanceof ImageSerializable) {
                this.value = ((ImageSerializable) obj).getImage();
            } else {
                this.value = obj;
            }
        }
    }

    /**
     * 序列化单元格, Image值包装为ImageSerializable写出
     *
     * @param stream 对象输出流
     * @throws IOException 流存在异常
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();

        // java.awt.Image is not Serializable, so image values are wrapped; any other non-null
        // value must itself be serializable or the stream throws NotSerializableException.
        if (value != null && value instanceof Image) {
            ImageSerializable wrapper = new ImageSerializable((Image) value);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(value);
        }
    }
}
