/*
 * Describes a drop-down cell editing style. It holds a dictionary of key/value entries and an
 * optional filter string, and turns the dictionary into a combo box editor on request. paint draws
 * an empty combo box as a preview. Both settings are read from and written to XML next to the
 * attributes handled by the superclass.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.KeyValuePair;
import com.fr.base.Style;
import com.fr.cell.editor.CellEditor;
import com.fr.cell.editor.ComboBoxCellEditor;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;

import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 下拉框编辑风格
 */

public class ComboBoxCellEditorDef extends AbstractCellEditorDef {

    /**
     * Source of the drop-down choices; when null, createCellEditor builds an editor with an empty
     * choice array.
     */
    private Dictionary dict = null;

    /**
     * Free filter text that is kept and saved; writeXML writes it only when it is non-empty.
     */
    private String filter = null;

    /**
     * Transient so serialization skips it; paint creates it on first use and reuses it on later
     * paints.
     */
    private transient JComboBox jComboBox;


    public ComboBoxCellEditorDef (){
    }

    public Dictionary getDictionary() {
        return dict;
    }

    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }


    /**
     * 创建一个CellEditor
     * @return CellEditor
     */
    public CellEditor createCellEditor() {
        // Each dictionary entry becomes a KeyValuePair, in the dictionary's iteration order, and
        // the list is handed to the editor as an array.
        List keyValuePairList = new ArrayList();
        if (dict != null){
            Iterator it = dict.entrys();
            while (it.hasNext()){
                Dictionary.Entry entry = (Dictionary.Entry)it.next();
                keyValuePairList.add(new KeyValuePair(entry.getKey(),entry.getValue()));
            }
        }
        return new ComboBoxCellEditor(keyValuePairList.toArray());
    }


    /**
     * 画出编辑器的样子
     * @param g Graphics
     * @param width 宽度
     * @param height 高度
     * @param style Style
     */
    public void paint(Graphics g, double width, double height, Style style){
        // Created lazily because paint can be called many times for the same definition.
        if (jComboBox == null){
            jComboBox =  new JComboBox();
        }

        // One pixel is taken off the size and the origin is moved by one pixel so the box sits
        // inside the cell border: a 100 x 20 cell draws a 99 x 19 box at (1,1). Translating back
        // afterwards keeps later drawing on the same Graphics from being offset.
        jComboBox.setSize((int)width-1, (int)height-1);
        g.translate(1, 1);
        jComboBox.paint(g);
        g.translate(-1, -1);
    }

    /**
     * Reads the <code>Object</code> from the   <code>NodeList</code>.
     * @param   element the Dom element
     */

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i< nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if (!(node instanceof Element)){
                continue;
            }
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            // A "Dict" child and a "Map" child both load the dictionary; if both are present, the
            // one that comes later wins.
            if ("Dict".equals(name) || "Map".equals(name)){
                this.dict = DataXMLUtils.readDictionary(tmpElem);
            } else if ("Filter".equals(name)){
                String tmpVal = null;
                // A Filter element without a value keeps the filter that was already set.
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){
                    this.filter = tmpVal;
                }
            } else if ("Attributes".equals(name)){
                // The superclass is given the whole element, not the Attributes child.
                super.readXML(element);
            }
        }
    }


    /**
     * Writes the <code>Object</code> of the specified tree.
     * @param   writer the writer
     */
    public void writeXML(PrintWriter writer) {
        // Superclass attributes come first, then the dictionary, then the filter; readXML matches
        // children by name, so this order is not needed when reading.
        super.writeXML(writer);
        if (this.dict != null){
            DataXMLUtils.writeDictionary(writer, this.dict);
        }
        // The filter is wrapped in CDATA so markup characters in it are kept as text.
        if (this.filter != null && this.filter.length() > 0){
            writer.print(new StringBuffer().append("<Filter><![CDATA[").append(this.filter).append("]]></Filter>").toString());
        }
    }
}
