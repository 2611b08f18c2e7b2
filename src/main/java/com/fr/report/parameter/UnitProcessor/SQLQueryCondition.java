/*
 * Represents one SQL condition: an optional joining word (append), a left-hand text, an operator
 * and a right-hand value that is either a Parameter or a plain object. It round-trips through an
 * SQLQueryCondition XML element whose attributes carry append, left and op and whose child element
 * carries the right value. Its toString renders the condition as SQL text, which the query builder
 * joins into a clause.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SQLQueryCondition implements XMLable {
    private String append;
    private String left;
    private Object right;
    private String operator;

    public SQLQueryCondition() {
        // The default is an empty left side compared by equality with a parameter named by the
        // localized text for Parameter, with no joining word.
        this(null, "", "=", new Parameter(Inter.getLocText("Parameter")));
    }

    public SQLQueryCondition(String left, String operator, Object right) {
        this(null, left, operator, right);        
    }
    
    /**
     * Values are stored as given; any of them may be null here.
     */
    public SQLQueryCondition(String append, String left, String operator, Object right) {
        this.left = left;
        this.right = right;
        this.append = append;
        this.operator = operator;
    }

    public String getAppend() {
        return this.append;
    }

    public void setAppend(String append) {
        this.append = append;
    }

    public String getLeft() {
        return this.left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public Object getRight() {
        return this.right;
    }

    public void setRight(Object right) {
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void readXML(Element element) {
        String tmpVal = null;

        // Absent attributes leave current values in place, so defaults from the no-argument
        // constructor survive reading.
        if((tmpVal = BaseUtils.getAttrValue(element, "append")) != null) {
            setAppend(tmpVal);
        }

        if((tmpVal = BaseUtils.getAttrValue(element, "left")) != null) {
            setLeft(tmpVal);
        }

        if((tmpVal = BaseUtils.getAttrValue(element, "op")) != null) {
            setOperator(tmpVal);
        }

        NodeList nodeList = element.getChildNodes();
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if(node instanceof Element){
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                
                // Parameter children give a Parameter right side, Object or O children a plain
                // value; if several appear, the last one wins.
                if ("Parameter".equals(name)) {
                	setRight(ReportXMLUtils.readParameter(tmpElem));
                }else if("Object".equals(name)||"O".equals(name)){
					setRight(ReportXMLUtils.readObject(tmpElem));
				}
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.print("<SQLQueryCondition ");
        if(append != null) {
            writer.print("append=\"" + getAppend() + "\" ");
        }
        if(left != null) {
            writer.print("left=\"" + getLeft() + "\" ");
        }
        
        if(operator != null) {
            // The operator is escaped for & and < so operators such as < or <= keep the XML well
            // formed.
            writer.print("op=\"" + getOperator().replace("&", "&amp;").replace("<", "&lt;") + "\" ");
        }
        writer.println(">");
        
        Object value = getRight();
        // The writer is chosen by the value's kind, mirroring the Parameter and Object branches in
        // readXML.
        if(value instanceof Parameter) {
            ReportXMLUtils.writeParameter(writer, (Parameter) value);
        }else {
            ReportXMLUtils.writeObject(writer, value);
        }
        
        writer.println("</SQLQueryCondition>");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        
        // EXISTS and NOT EXISTS take no left operand, so only append, operator and right are
        // joined, e.g. append AND, operator EXISTS, right x gives AND EXISTS x; operator must be
        // non-null.
        if (this.operator.equals("EXISTS") || this.operator.equals("NOT EXISTS")){
            
            return ( this.append != null ? this.append + " " : "" ) + this.operator + " " + this.right;
        }else{
            
            // Otherwise, e.g. append null, left id, operator =, right 5 gives id = 5; the right
            // side prints through its own toString.
            return ( this.append != null ? this.append + " " : "" )
                        + this.left + " " + this.operator + " " + this.right;
        }
    }
}
