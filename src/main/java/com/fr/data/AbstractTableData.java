/*
 * Abstract TableData base that holds the parameter array and an optional Semantic, and supplies
 * defaults for column class, row checks and release. readXML fills both from Parameters and
 * Semantic child elements. writeXML writes the parameters and then a Semantic element that readXML
 * can read back. clone gives each copy its own Semantic, while the parameters array stays shared
 * between copies.
 */
package com.fr.data;

import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 所有TableData的抽象基类
 *
 */
public abstract class AbstractTableData implements TableData {
    /**
     * Set by readXML only when a Parameters element holds at least one Parameter; otherwise it
     * keeps its previous value, which may be null.
     */
    protected Parameter[] parameters;

    private Semantic semantic = null;

    public AbstractTableData() {
    }

    //默认列类型为Object
    public Class getColumnClass(int columnIndex) throws TableDataException {
        // The Object class is looked up once and cached in the static objectClass field, so every
        // column reports Object unless a subclass overrides this.
        return objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"));
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        // Valid rows run from 0 to getRowCount()-1; with 3 rows, indexes 0, 1 and 2 give true,
        // while 3 and -1 give false. Each call asks getRowCount again.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public Semantic getSemantic() {
        return semantic;
    }

    public void setSemantic(Semantic semantic) {
        this.semantic = semantic;
    }

    /**
     * Nothing to release at this level.
     */
    public void release() throws Exception {
    }

    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                // Child tags other than Parameters and Semantic are ignored.
                if ("Parameters".equals(tmpName)) {
                    List tmpParameterList = new ArrayList();
                    NodeList nodeList2 = tmpElem.getChildNodes();
                    for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                        Node node2 = nodeList2.item(i2);
                        if (node2 instanceof Element) {
                            Element tmpElem2 = (Element) node2;
                            String name2 = tmpElem2.getNodeName();
                            if ("Parameter".equals(name2)) {
								tmpParameterList.add(ReportXMLUtils.readParameter(tmpElem2));
                            }
                        }
                    }
                    // An empty Parameters element leaves the existing parameters untouched instead
                    // of setting an empty array.
                    if (tmpParameterList.size() > 0) {
                        parameters = new Parameter[tmpParameterList.size()];
                        tmpParameterList.toArray(parameters);
                    }
                } else if ("Semantic".equals(tmpName)) {
                	// A fresh Semantic replaces any earlier one, so when several Semantic elements
                	// appear the last one wins.
                	semantic = new Semantic();
                	semantic.readXML(tmpElem);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        ReportXMLUtils.writeParameters(writer, parameters);
        
        // An empty or missing Semantic writes nothing, so reading the result back leaves semantic
        // null. The wrapper tag matches the Semantic branch in readXML, and Semantic.writeXML
        // supplies the inner ColumnMap.
        if(semantic != null && semantic.size() > 0){
        	writer.println("<Semantic>"); 
        	semantic.writeXML(writer);
        	writer.println("</Semantic>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so both objects share the same parameters array;
        // only the Semantic is replaced with its own clone.
        AbstractTableData newAbstractTableData = (AbstractTableData) super.clone();
        if(this.getSemantic() != null){    	
        	newAbstractTableData.setSemantic((Semantic) this.getSemantic().clone());
        }
        return newAbstractTableData;
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Cache for loadClass("java.lang.Object"); it is filled on the first getColumnClass call and
     * shared by all instances.
     */
    static Class objectClass;
}
