/*
 * Holds a parameter by name only, resolves that name against an array of parameters, and reads and
 * writes itself as a ParameterRef XML element with a name attribute.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 参数引用
 */
public class ParameterRef implements XMLable{
	private String parameterName;

	public ParameterRef(){
	}

	public ParameterRef(String pName){
		this.parameterName = pName;
	}

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * Returns the first parameter whose name equals the stored name, or null when the array is
     * null, empty or has no match; each element and its name must be non-null.
     */
    public Parameter toParameter(Parameter[] parameters){
		if (parameters != null && parameters.length > 0){
			for (int i = 0; i < parameters.length; i ++){
				Parameter param = parameters[i];
				if (param.getName().equals(parameterName)){
					return param;
				}
			}
			
			return null;
		}
		
		return null;
	}
	
	public void readXML(Element element){
		String tmpVal = null;

		// A missing name attribute leaves the current name unchanged.
		if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null){
			setParameterName(tmpVal);
		}
	}

	public void writeXML(PrintWriter writer){
		writer.println("<ParameterRef name=\"" 
							+ BaseXMLUtils.xmlAttrEncode(this.parameterName) 
						+ "\" />");		
	}
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public String toString(){
		return parameterName;
	}
}
