/*
 * Builds a SQL clause fragment from an ordered list of conditions, filling each parameter
 * placeholder from the caller's map. Conditions whose parameter has no value are dropped. The
 * clause keyword, WHERE by default, goes before the first condition that remains, and that
 * condition's joining word is suppressed. getParameters lists the placeholders that process looks
 * up, and the XML form stores the conditions under an SQLConditionList element.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLQueryUnitProcessor extends AbstractUnitProcessor implements XMLable {

    public static final String SELECT = "SELECT";
    public static final String FROM = "FROM";
    public static final String WHERE = "WHERE";
    public static final String GROUP_BY = "Group BY";
    public static final String HAVING = "HAVING";
    public static final String ORDER_BY = "ORDER BY";

    public static final String AND = "AND";
    public static final String OR = "OR";

    /**
     * Keyword written once, before the first condition that remains.
     */
    private String queryType = WHERE;
    /**
     * Holds SQLQueryCondition instances in output order; process, getParameters and writeXML cast
     * each element to that type.
     */
    private List conditionList = new ArrayList();

    public SQLQueryUnitProcessor() {
    	super();
    }

    public Object process(Map parameterMap) {
        // Starts with a space so the fragment can be appended directly; if no condition remains,
        // the result is just that one space.
        String query = " ";
        boolean queryTypeAdded = false;
        
        for(int i = 0, len = conditionList.size(); i < len; i++) {
            SQLQueryCondition sqlQueryCondition = (SQLQueryCondition) conditionList.get(i);
            
            if(sqlQueryCondition.getRight() instanceof Parameter) {
                // The placeholder is resolved by parameter name in the caller's map.
                Object right = parameterMap.get(((Parameter) sqlQueryCondition.getRight()).getName());
                
                // A null or blank value removes the whole condition from the output.
                if(right == null || right.toString().trim().length() == 0) {
                    continue;
                }

                // 类型0为字符串，需要加引号；其他类型的值若不是数值也按字符串处理
                if(((Parameter) sqlQueryCondition.getRight()).getType() == 0 || !isNumericValue(right)) {
                    // Quotes are doubled inside the literal, e.g. O'Brien becomes 'O''Brien'; a
                    // numeric value of a non-zero type goes in trimmed and unquoted.
                    right = "'" + right.toString().replace("'", "''") + "'";
                } else {
                    right = right.toString().trim();
                }
                // A new condition carries the literal, so the stored one keeps its Parameter right
                // side for later calls.
                sqlQueryCondition = new SQLQueryCondition(sqlQueryCondition.getAppend(), sqlQueryCondition.getLeft(), sqlQueryCondition.getOperator(), right);
            }
            
            // With conditions [a = ?, AND b = 2] and a's value blank, a is skipped and b gets the
            // keyword with its append cleared, giving " WHERE b = 2" rather than " WHERE AND b =
            // 2".
            if(!queryTypeAdded) {
                query += queryType;
                // The copy keeps the append from being cleared on the stored condition when its
                // right side is not a parameter.
                sqlQueryCondition = new SQLQueryCondition(sqlQueryCondition.getAppend(), sqlQueryCondition.getLeft(), sqlQueryCondition.getOperator(), sqlQueryCondition.getRight());
                sqlQueryCondition.setAppend(null);
                queryTypeAdded = true;
            }
            
            query += " " + sqlQueryCondition;
        }
        
        return query;
    }


    /**
     * Anything BigDecimal parses after trimming counts as numeric, e.g. "12.5" or "-3E2"; text
     * such as "12a" does not.
     */
    private static boolean isNumericValue(Object value) {
        try {
            new java.math.BigDecimal(value.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String type) {
        this.queryType = type;
    }

    public List getConditionList() {
        return conditionList;
    }

    public void setConditionList(List conditionList) {
        // The list reference is stored as given, so later changes by the caller show here.
        this.conditionList = conditionList;
    }

    // 获取使用到的参数
    public Parameter[] getParameters() {
        // Placeholders are collected in list order, and a parameter used twice appears twice.
        List parameterList = new ArrayList();
        
        for(int i = 0, len = conditionList.size(); i < len; i++) {
            Object o = ((SQLQueryCondition) conditionList.get(i)).getRight();
            
            if(o instanceof Parameter) {
                parameterList.add(o);
            }
        }
        
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    /**
     * Conditions are appended to the existing list, so reading into a non-empty processor adds to
     * it rather than replacing it.
     */
    public void readXML(Element elem) {
        NodeList  nodeList =  elem.getChildNodes();
        
        for (int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            
            if (node instanceof Element){
                Element tmpElem  = (Element) node;
                String tmpTagName = tmpElem.getTagName();

                if (tmpTagName.equals("SQLConditionList")){
                	NodeList  nodeList2 =  tmpElem.getChildNodes();
                	
            		for (int k = 0; k < nodeList2.getLength(); k ++){
            			Node node2 = nodeList2.item(k);
            			
            			if (node2 instanceof Element){
            				Element elem2 = (Element)node2;
            				String tagName2 = elem2.getTagName();
            				
                            if (tagName2.equals("SQLQueryCondition")){
                                SQLQueryCondition condition = new SQLQueryCondition();
                                condition.readXML(elem2);
                                conditionList.add(condition);
                            }
                        }
                	}
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
    	// An empty list writes nothing, and a fresh processor reads that back as an empty list.
    	if(conditionList.size() > 0){
    		writer.println("<SQLConditionList>");
    		for(int i = 0, len = conditionList.size(); i < len; i++){
    			((SQLQueryCondition)conditionList.get(i)).writeXML(writer);
    		}
    		writer.println("</SQLConditionList>");
    	}
    }
    
}
