/*
 * Hands parameter processing to another ParameterProcessor, chosen by class name. The name comes
 * from a constructor, from the setter or from a ClassPPAttr element. The instance is created on
 * the first process call and kept for later calls. If the class cannot be loaded or instantiated,
 * both the class name and the exception are logged, and ParameterProcessor.defaultInstance is kept
 * in its place.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按类名加载ParameterProcessor实现类的处理器.
 */
public class ClassParameterProcessor extends AbstractParameterProcessor implements XMLable{
	
    private String className; //参数实现的类名称
    
    /**
     * Cached delegate, null until the first process call. setClassName does not reset it, so
     * changing the name after that call has no effect on processing.
     */
    private ParameterProcessor _pp = null;
    
    public ClassParameterProcessor() {
    }
    
    public ClassParameterProcessor(String className) {
    	setClassName(className);
    }

	/**
	 * 返回类名.
	 * @return 类名.
	 */
    public String getClassName() {
        return className;
    }

    /**
     * 类名.
     * @param className 类名.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    
    private ParameterProcessor createParameterProcessor() {
    	// Creation is tried only once. Later calls return the cached object, and after a failure
    	// that is the default instance.
    	if (_pp == null) {
	        try {
	        	_pp = (ParameterProcessor) 
	        		FRCoreContext.classForName(getClassName()).newInstance();
	        } catch (Exception e) {
	        	FRContext.getLogger().log(Level.WARNING, "ClassName: " + getClassName());
	            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	            // The fallback ensures process still has a processor to call when the named class
	            // is unusable.
	            _pp = ParameterProcessor.defaultInstance;
	        }
    	}
    	return _pp;
    }
	
	/**
	 * 将输入的调用参数转换为一个新的处理的参数，然后再输出.
	 * @param rawParameterMap 输入的调用参数.
	 * @return 经过处理后的参数.
	 */
	public Map process(Map rawParameterMap) {
        return createParameterProcessor().process(rawParameterMap);
    }

    public void readXML(Element element) {
    	NodeList nodeList = element.getChildNodes();
    	for (int i = 0; i < nodeList.getLength(); i++) {
    		Node node = nodeList.item(i);
    		if (node instanceof Element) {
    			Element tmpElem = (Element)node;
    			String tmpTagName = tmpElem.getTagName();
    			String tmpVal;
    			if (tmpTagName.equals("ClassPPAttr")) {
        			if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "className")) != null) {
        				setClassName(tmpVal);
        			}
    			}
    		}
    	}
    }

    public void writeXML(PrintWriter writer) {
        // Writes the same ClassPPAttr element that readXML looks for.
        writer.println("<ClassPPAttr className=\"" + getClassName() + "\" />");
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy carries only the class name, so it loads its own delegate on its first process
        // call.
        return new ClassParameterProcessor(className);
    }

}
