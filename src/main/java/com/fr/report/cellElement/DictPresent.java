/*
 * Shows a cell value by looking it up in a dictionary and returns the mapped display value, or the
 * value itself when there is no mapping. A named dictionary is first looked up in the calculator's
 * current report, and the stored dictionary is used when that finds nothing. The dictionary is the
 * only state saved to XML.
 */
package com.fr.report.cellElement;

import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.NameDictionary;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 字典表格式.
 */
public class DictPresent extends AbstractPresent{

    /**
     * When null, present hands every value to the superclass unchanged.
     */
    private Dictionary  dict;

    public DictPresent(){
        ;
    }
    
    public DictPresent(Dictionary dict){
        this.dict = dict;
    }

    public Dictionary getDictionary() {
        return dict;
    }

    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }

    /**
     * 根据值计算成展现值.
     */
    public Object present(Object value, Calculator calculator) {
        // A missing dictionary or a null value skips the lookup and defers to the superclass.
        if (dict == null || value == null) {
            return super.present(value, calculator);
        }

        // A formula cell is looked up by its computed result, not by its formula text.
        if (value instanceof Formula) {
            value = ((Formula)value).getResult();
        }
        Dictionary d = null;
        if (dict instanceof NameDictionary) {   //如果是NameDictionary, 则需要去当前的report中找.
            String name = ((NameDictionary)dict).getName();
            if (calculator.getCurrentReport() != null) {
                d = calculator.getCurrentReport().getDictionary(name);
            }
        }
        if (d == null) {    //找不到就采用自身的.
            d = dict;
        }
        // A key with no mapping shows the value as it is: if key 3 is absent, 3 is returned.
        Object res = d.get(value);
        return res == null ? value : res;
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
            // Only a "Dict" child is recognised here; other children are ignored.
            if ("Dict".equals(name)){
                this.dict = DataXMLUtils.readDictionary(tmpElem);
            }
        }
    }




    /**
     * Writes the <code>Object</code> to the <code>PrintWriter</code>.
     * @param   writer the writer
     */
    public void writeXML(PrintWriter writer) {
        if (this.dict != null){
            DataXMLUtils.writeDictionary(writer, this.dict);
        }
    }

}
