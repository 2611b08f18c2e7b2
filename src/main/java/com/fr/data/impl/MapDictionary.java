/*
 * Wraps a java.util.Map so it can serve as a dictionary: lookups go straight to the map, entrys
 * walks the map's entries as Dictionary.Entry objects, and the XML methods save and restore both
 * the map's concrete class and its contents. readXML rebuilds the map by instantiating the class
 * named in the class attribute. It then lets the map parse itself when it is XMLable, or else
 * fills it from Dict child elements; writeXML produces that same layout.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Map Dict means a java.util.Map dict.
 */
public class MapDictionary extends AbstractDict {	
	/**
	 * Starts as the immutable empty map; readXML always assigns a fresh map before putting
	 * entries, so reading never writes into this default.
	 */
	private Map map = Collections.EMPTY_MAP;
	
	public MapDictionary() {
		//do nothing.
	}
	
	public MapDictionary(Map map){
		this.map = map;
	}
	
	public Map getMap(){
		return this.map;
	}
	
	public void setMap(Map map){
		this.map = map;
	}
	
	public Object get(Object key){
		return this.map.get(key);
	}
	
	public Iterator entrys(){
		return new EntryIterator();
	}
	
	/**
	 * Reads a previously written object from Xml.
	 */
	public void readXML(Element element){
		NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                if ("MapDictAttr".equals(tmpName)) {
                    String cls = BaseUtils.getAttrValue(tmpElem, "class");
        			try {                 	
        				// The named class is created through its no-argument constructor; if that
        				// fails for any reason, the class and error are logged as warnings and an
        				// empty HashMap is used instead, so reading continues.
        				this.map = (Map)FRCoreContext.classForName(cls).newInstance();
        			} catch (Exception ex) {
        				FRContext.getLogger().log(java.util.logging.Level.WARNING, "class: " + cls);
        				FRContext.getLogger().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
        				this.map = new HashMap();
        			}
        			if(this.map instanceof XMLable){
        				((XMLable)this.map).readXML(tmpElem);
        			} else{
        				Object key = null;
        				Object value = null;
    	                NodeList nodeList2 = tmpElem.getChildNodes();
    	                for(int j = 0; j < nodeList2.getLength(); j++){
    	                	Node node2 = nodeList2.item(j);
    	                	if(node2 instanceof Element){
    	                		Element tmpElem2 = (Element)node2;
    	                		String name2 = tmpElem2.getTagName();
    	                		if("Dict".equals(name2)){
    		                		// Key and value strings are decoded with
    		                		// DataUtils.readDictObject, the counterpart of the
    		                		// writeDictObject calls in writeXML, so a written pair reads
    		                		// back as the same objects.
    		                		key = DataUtils.readDictObject(tmpElem2.getAttribute("key"));
    		                		value = DataUtils.readDictObject(tmpElem2.getAttribute("value"));
    	                		}
    	                		map.put(key, value);
    	                	}
    	                }	           				
        			}
                }
            }
        }
	}

	/**
	 * Writes this object as Xml.
	 */
	public void writeXML(PrintWriter writer){		
		writer.print("<MapDictAttr");
		// The concrete class name is saved so readXML can recreate the same map type through its
		// no-argument constructor.
		writer.print(" class=\"" + map.getClass().getName() + "\">");
		if(this.map instanceof XMLable){
			((XMLable)this.map).writeXML(writer);
		} else{
			Iterator entryIt = this.map.entrySet().iterator();
			while(entryIt.hasNext()){
				Map.Entry en = (Map.Entry)entryIt.next();
            	writer.println("<Dict key=\"" + DataUtils.writeDictObject(en.getKey()) + "\" value=\"" + DataUtils.writeDictObject(en.getValue()) + "\"/>");
			}
		}
		writer.println("</MapDictAttr>");
	}
	
    /**
     * Indicates whether some other object is "equal to" this one.
     * @param obj the reference object with which compare.
     * @return true if this object is the same as the obj argument;
     * false otherwise.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof MapDictionary)) {
            return false;
        }

        // Two dictionaries are equal when their wrapped maps compare equal through
        // ComparatorUtils.equals.
        return ComparatorUtils.equals(((MapDictionary)obj).map, map);
    }
    
   /**
    * @return Returns a string representation of this object. 
    */
    public String toString(){
    	return "MapDict[" + map + "]";
    }
	
	private class EntryIterator implements Iterator{
		/**
		 * The map's entry iterator is taken when this iterator is created, so a later setMap does
		 * not change what it walks.
		 */
		private Iterator entryIt = map.entrySet().iterator();

		public boolean hasNext() {
			return entryIt.hasNext();
		}

		public Object next() {
			Map.Entry en = (Map.Entry)entryIt.next();
			return new Dictionary.Entry(en.getKey(), en.getValue());
		}

		/**
		 * Removal is a no-op here; the map stays unchanged.
		 */
		public void remove() {
		}
	}
}
