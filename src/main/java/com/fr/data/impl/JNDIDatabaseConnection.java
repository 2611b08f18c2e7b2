/*
 * Gets JDBC connections by looking up a DataSource through JNDI under jndiName, with
 * contextHashtable as the InitialContext environment. When that environment names no initial
 * context factory, the lookup is made relative to java:comp/env. readXML and writeXML keep the
 * name and every environment entry in one JNDIDatabaseAttr element, each entry as a child element
 * named by its key.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Connection to a JNDI DatabaseConnection Source.
 * 
 */
public class JNDIDatabaseConnection extends AbstractDatabaseConnection { 
	
	//JNDI name
	private String jndiName;
    //JNDI properties
    private Hashtable contextHashtable = new Hashtable();
    
    /**
     * Returns the JNDI name
     */
    public String getJNDIName() { 
        return jndiName; 
    }
    
    /**
     * Sets the JNDI name
     */
    public void setJNDIName(String jndiName) {
    	this.jndiName = jndiName;
    }

    public Hashtable getContextHashtable() {
        return contextHashtable;
    }

    public void setContextHashtable(Hashtable contextHashtable) {
        this.contextHashtable = contextHashtable;
    }
    
	/**
	 * 测试连接.
	 */    
    public void testConnection() throws Exception {
        // Without an INITIAL_CONTEXT_FACTORY entry the name is resolved under java:comp/env, so a
        // jndiName of jdbc/ds is looked up as java:comp/env/jdbc/ds; with one, it is resolved from
        // the configured context's root.
        Context ctx = new InitialContext(this.contextHashtable);
        if(this.contextHashtable.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
            ctx = (Context) ctx.lookup("java:comp/env");
        }                    
        // The cast throws ClassCastException if the bound object is not a DataSource.
        DataSource ds = (DataSource)ctx.lookup(this.jndiName);
        // Opens and closes one connection; lookup and login failures propagate to the caller.
        java.sql.Connection cn = ds.getConnection();
        cn.close();        
    }
    
    /**
     * Same lookup as testConnection, but the open connection is returned for the caller to close.
     */
    public java.sql.Connection createConnection() throws Exception {
        Context ctx = new InitialContext(this.contextHashtable);
        if(this.contextHashtable.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
            ctx = (Context) ctx.lookup("java:comp/env");
        }
        DataSource ds = (DataSource)ctx.lookup(this.jndiName);
        return ds.getConnection();   		
    }
    
    /**
     * Only the parent's equality and the JNDI name count; the environment table is not compared.
     */
    public boolean equals(Object obj) {
        return super.equals(obj)
        	&& ((obj instanceof JNDIDatabaseConnection)
        			&& ComparatorUtils.equals(this.getJNDIName(), ((JNDIDatabaseConnection)obj).getJNDIName()));
    }
    
    public String toString() {
        return new StringBuffer().append("[JNDIName:")
        .append(this.getJNDIName())
        .append("]")
        .toString();
    }
    
    public void readXML(Element element) {
        super.readXML(element);
        //connection attr
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                if ("JNDIDatabaseAttr".equals(tmpTagName)) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "jndiName")) != null) {
                        this.setJNDIName(tmpVal);
                    }

                    // Environment entries come from the child elements of JNDIDatabaseAttr itself.
                    this.readProperties(tmpElem);
                }
            }
        }        
    }
    
    private void readProperties(Element element) {
        // Clearing first makes the XML replace the whole environment rather than merge into it; a
        // repeated tag keeps its last value, and elements whose value is null are skipped.
        contextHashtable.clear();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                String tmpVal = null;
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    contextHashtable.put(tmpTagName, tmpVal);
                }
            }
        }          
    }
    
    public void writeXML(PrintWriter writer) {        
        super.writeXML(writer);
        writer.print(new StringBuffer().append(
                                    "<JNDIDatabaseAttr jndiName=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(this.getJNDIName())).append("\">").toString());
        
        for(Enumeration keyEnum = contextHashtable.keys();keyEnum.hasMoreElements();) {
            Object nextObj = keyEnum.nextElement();
            // Keys and values are cast to String, so a non-String entry added through
            // getContextHashtable throws ClassCastException here; Hashtable enumeration order is
            // unspecified, so entry order in the output can vary.
            String nextKeyStr = BaseXMLUtils.xmlAttrEncode((String)nextObj);
            writer.println("<" + nextKeyStr + ">" + BaseXMLUtils.xmlAttrEncode((String)contextHashtable.get(nextObj)) + "</" + nextKeyStr + ">");
        }        
        writer.println("</JNDIDatabaseAttr>");    	
    }
	
	
}
