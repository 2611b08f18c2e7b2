package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractDict;
import com.fr.data.DatasourceManager;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a name dictionary, createDict() looks up the real dict from
 * the current report or from the DatasourceManager.
 */
public class NameDictionary extends AbstractDict {
	//数据字典名
	private String name = "";
	//transient内部变量说明，不需要存储
	private transient Dictionary _dict;
	
	public NameDictionary() {
		//do nothing.
	}
	
	/**
	 * Construct a name dictionary with the provided dictionary name.
	 * @param name Dictionary name
	 */
	public NameDictionary(String name) {
		this.name = name;
	}
	
	/**
	 * Return the dict name.
	 * @return dict name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Create the true dictionary.If current report is not null, get the dict from current report,
	 * else get dict from the dict manager.
	 * @return the named dict, or Dictionary.EMPTY_DICT if it can not be found.
	 */
	private Dictionary createDict(){
		// A dictionary of the current report takes precedence over the global one; the result is
		// cached, so later report changes are not seen.
		if(this._dict == null){
			Calculator c = FRCoreContext.currentCalculator();
			if(c != null){
				Report currentR = c.getCurrentReport();
				if(currentR != null){
					this._dict = currentR.getDictionary(this.name);
				}
			}
		}
		if(this._dict == null){
			DatasourceManager datasourceManager = FRContext.getDatasourceManager();
			
			//如果获取不到则返回空
			if((this._dict = datasourceManager.getDictionary(this.name)) == null) {
				this._dict = Dictionary.EMPTY_DICT;
			} else {
				//数据字典是可克隆的
				try {
					this._dict = (Dictionary)_dict.clone();
				} catch (CloneNotSupportedException ex) {
                    FRContext.getLogger().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
	            }			
			}
		}
		return this._dict;
	}
	
	/**
	 * Create an entry iterator for the named dict.
	 * @return An entry iterator for the named dict.
	 */
	public Iterator entrys() {
		return createDict().entrys();
	}
	
	/**
	 * Return value of the index key.
	 */
	public Object get(Object key) {
		return createDict().get(key);
	}
	
	/**
	 * Reads this object from Xml.
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);

            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                String tmpVal;

                // "MapName" is also accepted as the tag for the name, while writeXML always writes
                // "DictName".
                if ("DictName".equals(tmpTagName) || "MapName".equals(tmpTagName)) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){
                        this.name = tmpVal;
                    }
                }
            }
        }
	}

	/**
	 * Writes this object as Xml.
	 */
	public void writeXML(PrintWriter writer){
		// An empty name writes nothing, so reading it back leaves the default "".
		if(getName().length() > 0){
			writer.print("<DictName>");
            writer.print("<![CDATA[");
            writer.print(getName());
            writer.print("]]>");
            writer.println("</DictName>");
		}
	}
	
    /**
     * Indicates whether some other object is "equal to" this one, compare the name.
     * @param obj the reference object with which compare.
     * @return true if this object is the same as the obj argument;
     * false otherwise.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NameDictionary)) {
            return false;
        }

        return ComparatorUtils.equals(((NameDictionary)obj).name, name);
    }
    
   /**
    * @return Returns a string representation of this object. 
    */
    public String toString(){
    	return "NameDict[" + this.name + "]";
    }
}
