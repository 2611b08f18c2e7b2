/*
 * Defines a keyed lookup that can also list its entries and be read from and written to XML.
 * EMPTY_DICT is a shared instance with no entries.
 */
package com.fr.data;

import com.fr.base.XMLable;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 字典接口
 *
 */
public interface Dictionary extends XMLable {
    public final static String XML_TAG = "Dictionary";

    /**
     * get gives null for every key, entrys yields nothing, and the XML methods do nothing, so this
     * instance holds no state to save or restore.
     */
    public final static Dictionary EMPTY_DICT = new Dictionary() {
		private static final long serialVersionUID = 7548882551923111630L;

		public Iterator entrys() {
			return Collections.EMPTY_LIST.iterator();
		}

		public Object get(Object key) {
			return null;
		}

		public void readXML(Element element) {
		}

		public void writeXML(PrintWriter writer) {
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
    };

    public Object get(Object key);

    public Iterator entrys();


    /**
     * Fixed key-value pair with no setters; both parts are set once in the constructor.
     */
    public class Entry {
        private Object key;
        private Object value;

        public Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    } // Entry class end
}
