/*
 * Keeps the pairs of parameter maps and template file names produced by scheduled report runs, and
 * finds which saved template matches a request's parameter values. Two lists hold the pairs by
 * index: entry i of mapList belongs to entry i of templateFileNameList. Lookup takes the parameter
 * names from the first map and returns the template of the first map whose values all equal the
 * request's. writeXML and readXML store the state as XML, and writeFileContent/readFileContent
 * wrap it in a ViewScheduleSavedInfo root element.
 */
package com.fr.web.schedule.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.XMLFileReader;
import com.fr.base.core.XMLFileWriter;
import com.fr.base.core.util.ListMap;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.ReportletRequest;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  定时计划所保存的信息。
 */
public class ViewScheduleSavedInfo implements Serializable, Cloneable, XMLable, XMLFileWriter, XMLFileReader {

    /**
     * Parallel to templateFileNameList: the same index in both lists forms one saved pair.
     */
    private List mapList = new ArrayList();
    private List templateFileNameList = new ArrayList();
    
    /**
     * 添加一个map和一个模板文件名至该类中。这两个信息是1对1对应的。
     * @param map 一组参数。
     * @param templateFileName 模板名字。
     */
    public void addMapTemplateFileName(Map map, String templateFileName) {
        // Rejecting a pair when either part is null keeps the two lists the same length.
        if((map == null) || (templateFileName == null)) {
            return;
        }
        mapList.add(map);
        templateFileNameList.add(templateFileName);
    }
    
    /**
     * 是否包含了该模板。
     * @param templateFileName 模板名字。
     * @return 是则返回真。
     */
    public boolean containTemplateFileName(String templateFileName) {
        return templateFileNameList.contains(templateFileName);
    }
    
    /**
     * 获取与传入的一组参数的值相同的Map对应的TemplateFileName。
     * @param req 报表请求。
     * @return 模板文件名，没有匹配时返回空字符串。
     */
    public String getTemplateFileName(ReportletRequest req) {
        // Names come from the first map only, so keys present only in later maps are never
        // compared.
        String[] parameterNames = getParameterNames();
        int mapCount = mapList.size();
        for(int i = 0; i < mapCount; i++) {
            Map tmpMap = (Map) mapList.get(i);
            req.getParameter("dates");
            boolean isEqual = true;
            // A map matches when every name's stored value equals the request parameter, compared
            // with ComparatorUtils.equals.
            for(int j = 0; j < parameterNames.length; j++) {
                if(! ComparatorUtils.equals(tmpMap.get(parameterNames[j]), req.getParameter(parameterNames[j]))) {
                	isEqual = false;
                	break;
                }
            }
            // The first matching map wins, and its index picks the template name from the parallel
            // list.
            if(isEqual) {
                return (String) templateFileNameList.get(i);
            }
        }
        // Also reached when no maps are stored; if the first map has no keys, the name list is
        // empty and the first map matches any request.
        return "";
    }
    
    /**
     * 得到Map里参数的名字。
     * @return 参数的名字数组。
     */
    public String[] getParameterNames() {
        List nameList = new ArrayList();
        int mapCount = mapList.size();
        // 只取第一个Map的参数名
        for(int i = 0; i < mapCount && i < 1; i++) {
            Map tmpMap = (Map) mapList.get(i);
            Iterator keyIterator = tmpMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                nameList.add(keyIterator.next() + "");
            }
        }
        String[] nObjects = new String[nameList.size()];
        nameList.toArray(nObjects);
        return nObjects;
    }

    /**
     * 得到某参数名的下的值。
     * @param parameterName 参数名。
     * @return 参数名下的值。
     */
    public Object[] getParameterValues(String parameterName) {
        List vList = new ArrayList();
        int mapCount = mapList.size();
        // Gives one entry per map in list order, holding whatever that map's get returns for maps
        // without the name.
        for(int i = 0; i < mapCount; i++) {
            Map tmpMap = (Map) mapList.get(i);
            vList.add(tmpMap.get(parameterName));
            
        }
        Object[] vObjects = new Object[vList.size()];
        vList.toArray(vObjects);
        return vObjects;
    }
    
    /**
     * Reads state information for this object from the specified XML element.
     *
     * @param element The XML element from which this object should read its state information.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String name    = tmpElem.getNodeName();
                // Map and TemplateFileName elements are appended to their lists in document order,
                // so pairing depends on writeXML having written maps and names in matching order.
                if("Map".equals(name)) {
                    Map map = new ListMap();
                    mapList.add(map);
                    readMapXML(tmpElem, map);
                } else if("TemplateFileName".equals(name)) {
                    String tmpVal;
                    // Only template names whose element value is non-null are added.
                    if((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        templateFileNameList.add(tmpVal);
                    }
                }
            }
        }//读时并沒有区别何读取的是哪个Map。
    }

    public void readMapXML(Element element, Map map) {
        NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                
                String name    = tmpElem.getNodeName();
                if("MapKV".equals(name)) {
                    String keyObj = null;
                    String tmpVal;
                    // Only MapKV elements with a key attribute contribute; values under a missing
                    // key are read and dropped.
                    if((tmpVal = BaseUtils.getAttrValue(tmpElem, "key")) != null) {
                        keyObj = tmpVal;
                    }
                    NodeList kvNodeList = tmpElem.getChildNodes();
                    for(int j = 0; j < kvNodeList.getLength(); j++) {
                        Node kvNode = kvNodeList.item(j);
                        if(kvNode instanceof Element) {
                            Element kvElem = (Element) kvNode;
                            String kvName   = kvElem.getNodeName();
                            // Each O child is read with ReportXMLUtils.readObject; if several
                            // appear under one key, the last one put stays.
                            if("O".equals(kvName)) {
                                Object value = ReportXMLUtils.readObject(kvElem);
                                if(keyObj != null) {
                                    map.put(keyObj, value);
                                }
                            }
                        }
                    }
                }
            }
        }//读时并沒有区别何读取哪个对象。
    }

    public void writeXML(PrintWriter writer) {
        // All Map elements are written first, then all TemplateFileName elements, so readXML
        // rebuilds both lists in the same index order.
        for(int i = 0; i < mapList.size(); i++) {
            Map map = (Map) mapList.get(i);
            writer.println("<Map>");
            Iterator keyIterator = map.keySet().iterator();
            while(keyIterator.hasNext()) {
                Object keyObj = keyIterator.next();
                Object value = map.get(keyObj);
                // The key is written through string concatenation into the attribute, so it is
                // read back as a String.
                writer.println("<MapKV key=\"" +keyObj + "\">");
                ReportXMLUtils.writeObject(writer, value);
                writer.println("</MapKV>");
            }
            writer.println("</Map>");
        }

        for(int i = 0; i < templateFileNameList.size(); i++) {
            String templateFileName = (String) templateFileNameList.get(i);
            writer.println("<TemplateFileName>");
            // CDATA keeps the file name as text without escaping XML characters.
            writer.println("<![CDATA[" + templateFileName + "]]>");
            writer.println("</TemplateFileName>");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone shares both lists with this object.
        return super.clone();
    }

    public Object readFileContent(Element root) {
        // Builds a fresh instance from root's children and leaves this object unchanged.
        ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
        viewScheduleSavedInfo.readXML(root);
        return viewScheduleSavedInfo;
    }

    public void writeFileContent(PrintWriter writer) {
        // The root element written here is the one whose children readFileContent reads.
        writer.println("<ViewScheduleSavedInfo>");
        writeXML(writer);
        writer.println("</ViewScheduleSavedInfo>");
    }
    
}
