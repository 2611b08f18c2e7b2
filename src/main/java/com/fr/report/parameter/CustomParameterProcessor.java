/*
 * Computes chosen parameter values from the incoming call parameters. unitProcessorMap maps a
 * target parameter name to a UnitProcessor. process starts from a copy of the raw map and then
 * sets each target to the value its unit processor derives from the raw map. getParameters gathers
 * the parameters declared by the unit processors. readXML and writeXML store the map as a
 * UnitProcessorMap element, with one ParameterUnitProcessor per entry holding a UP child.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.UnitProcessor.AbstractUnitProcessor;
import com.fr.report.parameter.UnitProcessor.UnitProcessor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 模板定制参数处理类.
 */
public class CustomParameterProcessor
extends AbstractParameterProcessor
implements XMLable {
        
    /**
     * Keys are target parameter names and values are UnitProcessor objects. Entries with a null
     * value are skipped by process and by writeXML.
     */
    private Map unitProcessorMap = new HashMap();//每个对象是一个调用参数映射, key: 调用参数名, value: 处理对象      
    
	/**
	 * 接收的输入参数进行处理，再返回处理后的参数值.
	 * @param rawParameterMap 调用参数.
	 * @return 处理后得参数值.
	 */
	public Map process(Map rawParameterMap) {
        // Working on a copy leaves the caller's map unchanged.
        Map inputMap = super.process(rawParameterMap);
        
        for (Iterator iterator = unitProcessorMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry en = (Map.Entry) iterator.next();
            String targetParaName = (String)en.getKey();
            UnitProcessor unitProcessor = (UnitProcessor)unitProcessorMap.get(targetParaName);
            if (unitProcessor != null) {
                // Every unit processor reads the original raw map, not inputMap, so one derived
                // value never feeds another. For example, with raw {a=1} and targets b and c, both
                // b and c see only a.
                inputMap.put(targetParaName, unitProcessor.process(rawParameterMap));
            }
        }
        return inputMap;
	}
    
	public Map getUnitProcessorMap() {
        return unitProcessorMap;
    }

    /**
     * Stores the given map itself, so later changes to it affect processing; getUnitProcessorMap
     * likewise returns the live map.
     */
    public void setUnitProcessorMap(Map processorMap) {
        this.unitProcessorMap = processorMap;
    }
    
    /**
     * Only values that extend AbstractUnitProcessor contribute parameters. The result order
     * follows the map's iteration order.
     */
    public Parameter[] getParameters() {
    	List pList = new ArrayList();
    	
    	for (Iterator iterator = unitProcessorMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object obj = entry.getValue();
            if (obj instanceof AbstractUnitProcessor) {
            	Parameter tmpPs[] = 
            		((AbstractUnitProcessor) obj).getParameters();
            	for (int tt = 0; tt < tmpPs.length; tt++) {
            		pList.add(tmpPs[tt]);
            	}
            }
        }    	
    	
    	return (Parameter[])pList.toArray(new Parameter[pList.size()]);
    }

    public void readXML(Element element) {
    	NodeList nodeList = element.getChildNodes();
    	for (int i = 0; i < nodeList.getLength(); i++) {
    		Node node = nodeList.item(i);
    		if (node instanceof Element) {
    			Element tmpElem = (Element)node;
    			String tmpTagName = tmpElem.getTagName();
    			// Entries are added to the existing map without clearing it first, and a repeated
    			// parameter name replaces the earlier entry.
    			if (tmpTagName.equals("UnitProcessorMap")) {
    		    	NodeList subNodeList = tmpElem.getChildNodes();
    		    	for (int k = 0; k < subNodeList.getLength(); k++) {
    		    		Node subNode = subNodeList.item(k);
    		    		if (subNode instanceof Element) {
    		    			Element subElem = (Element)subNode;
    		    			String subTagName = subElem.getTagName();
    		    			if (subTagName.equals("ParameterUnitProcessor")) {
    		    				String parameter = null;
    		    				UnitProcessor processor = null;
    		    				String tmpVal;
    		        			if ((tmpVal = BaseUtils.getAttrValue(subElem, "parameter")) != null) {
    		        				parameter = tmpVal;
    		        			}
    		        			
    		        	    	NodeList childNodeList = subElem.getChildNodes();
    		        	    	for (int childIndex = 0; childIndex < childNodeList.getLength(); childIndex++) {
    		        	    		Node childNode = childNodeList.item(childIndex);
    		        	    		if (childNode instanceof Element) {
    		        	    			Element childElem = (Element)childNode;
    		        	    			String childName = childElem.getNodeName();
    		        	    			// If there are several UP children, the last one read is
    		        	    			// the one kept.
    		        	    			if ("UP".equals(childName)) {
    		        	    				processor = ReportXMLUtils.readUnitProcessor(childElem);
    		        	    			}
    		        	    		}
    		        	    	}
    		        	    	
    		        	    	// An entry with no parameter attribute is dropped. One with no UP
    		        	    	// child is stored with a null processor, which writeXML later
    		        	    	// leaves out.
    		        	    	if (parameter != null) {
    		        	    		unitProcessorMap.put(parameter, processor);
    		        	    	}
    		    			}
    		    		}
    		    	}
    			}
    		}
    	}
    }

    public void writeXML(PrintWriter writer) {
        // A null or empty map writes nothing, not even an empty UnitProcessorMap element.
        if (unitProcessorMap == null || unitProcessorMap.size() <= 0) {
        	return;
        }
        
        writer.println("<UnitProcessorMap>");
        
        for (Iterator iterator = unitProcessorMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry en = (Map.Entry) iterator.next();
            String targetParaName = (String)en.getKey();
            UnitProcessor unitProcessor = (UnitProcessor)unitProcessorMap.get(targetParaName);
            
            if (unitProcessor != null) {
                // The name is encoded for use as an attribute. The + "" turns a null key into the
                // text null.
                writer.println("<ParameterUnitProcessor parameter=\"" +
                		BaseXMLUtils.xmlAttrEncode(targetParaName + "") +
                		"\">");
            	ReportXMLUtils.writeUnitProcessor(writer, unitProcessor);
                writer.println("</ParameterUnitProcessor>");
            }
        }
        
        writer.println("</UnitProcessorMap>");
    }
}
