/*
 * A dictionary built from two parallel arrays, where the key at an index maps to the value at the
 * same index. get scans the keys in order, and the entry iterator walks both arrays together,
 * yielding Dictionary.Entry pairs. readXML rebuilds both arrays from Dict or CustomMap child
 * elements, writeXML writes them as Dict elements, and customify copies any other Dictionary into
 * this form.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个字典类. 通过平行的keys和values数组来设置.
 */
public class CustomDictionary extends AbstractDict {

    //=============================================
    //! member variables below
    //=============================================

    private Object[] keys;
    /**
     * Kept the same length as keys; setKV, readXML and customify fill the two arrays together.
     */
    private Object[] values;

    //=============================================
    //! the constructors below
    //=============================================

    public CustomDictionary() {
        // Empty arrays rather than null, so size, get and writeXML work on a fresh dictionary.
        this.keys = new Object[0];
        this.values = new Object[0];
    }

    /**
     * 用keys和values数组来给字典赋值.
     * @param keys keys对应的字典
     * @param values values对应的字典
     */
    public CustomDictionary(Object[] keys, Object[] values) {
        this.setKV(keys, values);
    }

    public void setKV(Object[] keys, Object[] values) {
        // Bad input is ignored without error and the current arrays stay in place; for example,
        // keys of length 2 with values of length 3 change nothing.
        if (keys == null || values == null || keys.length != values.length) {
            return;
        }

        // The arrays are stored, not copied, so later changes the caller makes to them show up in
        // the dictionary.
        this.keys = keys;
        this.values = values;
    }

    public int size() {
        return this.keys.length;
    }

    public Object[] keys() {
        // Returns the internal array itself, not a copy.
        return this.keys;
    }

    public Object[] values() {
        return this.values;
    }

    public Object getKey(int index) {
        return this.keys[index];
    }

    public Object getValue(int index) {
        return this.values[index];
    }

    public Object get(Object key) {
        // Linear search: with keys [a, b, a] and values [1, 2, 3], get(a) returns 1 because the
        // first match wins; an absent key and a key mapped to null both give null.
        int len = this.size();
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(this.keys[i], key)) {
                return this.values[i];
            }
        }
        return null;
    }

    public Iterator entrys() {
        return new EntryIterator();
    }

    /**
     * Walks an index over the dictionary's arrays; calling next after hasNext has turned false
     * throws ArrayIndexOutOfBoundsException.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;

        public boolean hasNext() {
            return next < size();
        }

        public Object next() {
            Dictionary.Entry res = new Dictionary.Entry(
                    keys[next],
                    values[next]
            );
            next++;
            return res;
        }

        public void remove() {
            // EMPTY
        }
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();

                // Both tag names are accepted, and the arrays built from the last matching tag
                // replace any earlier content completely.
                if ("CustomDictAttr".equals(tmpName) || "CustomMapAttr".equals(tmpName)) {
                    List kl = new ArrayList();
                    List vl = new ArrayList();
                    Object key = null;
                    Object value = null;

                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int j = 0; j < nodeList2.getLength(); j++) {
                        Node node2 = nodeList2.item(j);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getTagName();

                            if ("Dict".equals(name2) || "CustomMap".equals(name2)) {
                                // Key and value come from attributes of the same element and are
                                // decoded by DataUtils.readDictObject, the reverse of
                                // writeDictObject used in writeXML.
                                key = DataUtils.readDictObject(tmpElem2.getAttribute("key"));
                                value = DataUtils.readDictObject(tmpElem2.getAttribute("value"));
                            }
                            // A pair is added for every child element, so the two lists always
                            // grow together and end with the same length.
                            kl.add(key);
                            vl.add(value);
                        }
                    }

                    this.keys = kl.toArray();
                    this.values = vl.toArray();
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // Always writes the CustomDictAttr and Dict names, so data read under the CustomMap names
        // is saved back under these.
        writer.println("<CustomDictAttr>");
        int len = this.size();
        for (int i = 0; i < len; i++) {
            writer.println("<Dict key=\"" + DataUtils.writeDictObject(this.keys[i]) + "\" value=\"" + DataUtils.writeDictObject(this.values[i]) + "\"/>");
        }
        writer.println("</CustomDictAttr>");
    }

    /**
     * generate String represent of the object
     */
    public String toString() {
        return "CustomDict[DictSize:" + this.size() + "]";
    }

    /**
     * 返回该对象的一个备份
     * @return clone对象
     * @throws CloneNotSupportedException CloneNotSupported exception meaning any clone attempt fails
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null dictionary yields an empty CustomDictionary; otherwise entries are copied in the
     * order the source iterator gives them, and the two lists grow together, so setKV's length
     * check passes.
     */
    public static CustomDictionary customify(Dictionary dict) {
        List keys = new ArrayList();
        List vals = new ArrayList();
        if (dict != null) {
            for (Iterator en = dict.entrys(); en.hasNext();) {
                Dictionary.Entry entry = (Dictionary.Entry) en.next();
                keys.add(entry.getKey());
                vals.add(entry.getValue());
            }
        }
        return new CustomDictionary(keys.toArray(), vals.toArray());
    }
}
