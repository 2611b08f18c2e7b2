/*
 * Describes a hyperlink to a web address: it keeps a base URL, an optional Parameter array and a
 * flag for CJK encoding, and createURL joins them into one query string. readXML fills the URL,
 * parameters, target frame and features from child elements. writeXML writes the inherited
 * attributes first, then the URL and the parameters. clone copies each Parameter, so the copy can
 * be edited without changing the original.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 跳转到网络上的URL<br/><br/>
 */

public class WebHyperlink extends AbstractHyperlink {

    private String url = "";  // URL
    
    /**
     * Null and an empty array both mean createURL appends nothing after the URL.
     */
    private Parameter[] parameters = null;

    /**
     * When true, createURL passes each parameter name and value through CodeUtils.cjkEncode before
     * URI-encoding them.
     */
    private boolean useCJK = true;
    
    public WebHyperlink() {
    }

    /**
     * Delegates with an empty target frame.
     */
    public WebHyperlink(String url) {
        this(url, "");
    }

    public WebHyperlink(String url, String targetFrame) {
        setURL(url);
        setTargetFrame(targetFrame);
    }

    /**
     *    Hyperlink的返回URL
     *    @return String 描述Java-Script回调函数的URL
     */
    public String getURL(){
       return this.url;
    }
    /**
     *  设置Hyperlink的URL
     */
    public void setURL(String url){
        this.url = url;
    }
    
    /**
     *    得到js函数的所有参数
     *    @return 该hyperlink下的所有参数
     */
    public Parameter[] getParameters(){

        return this.parameters;
    }

    
    /**
     *    设置所有的参数
     *    @param parameters Parameters[]
     */
    public void setParameters(Parameter[] parameters){

        this.parameters = parameters;
    }
    

    /**
     * 自己创建js-url
     * @param req 请求的httpservletrequest
     * @param parameterList url中的附带参数列表
     */
    public String createURL(HttpServletRequest req, List parameterList){
        StringBuffer linkURLBuf = new StringBuffer();
        
        linkURLBuf.append(getURL());

        if(parameters != null && parameters.length > 0){
        
            // should_add_and stays true when the URL already has a query, so the first pair is
            // joined with '&'. When '?' has to be added, the first pair follows it directly. If no
            // parameter has a non-null value, the added '?' is left at the end.
            boolean should_add_and = true;
            if(linkURLBuf.indexOf("?") == -1) {
                linkURLBuf.append("?");
                should_add_and = false;
            }
            
            for( int i = 0; i < parameters.length; i++ ){
                Parameter reportletParameter = parameters[i];
                
                Object value = reportletParameter.getValue();
                // A parameter with a null value is skipped entirely and leaves should_add_and
                // unchanged.
                if(value != null) {                        
                    if (should_add_and) {
                        linkURLBuf.append("&"); 
                    }
                    linkURLBuf.append(CodeUtils.encodeURIComponent(useCJK? CodeUtils.cjkEncode(reportletParameter.getName()) : reportletParameter.getName())).append("=").
                        append(CodeUtils.encodeURIComponent(useCJK? CodeUtils.cjkEncode(reportletParameter.valueToString()) : reportletParameter.valueToString()));
                        
                    should_add_and = true;
                }
            }
        }
        
        return  linkURLBuf.toString();
    }    


    /**
     * isUseCJK()
     *
     * @return boolean
     */
    public boolean isUseCJK() {
        return useCJK;
    }

    /**
     * setUseCJK(boolean useCJK)
     * @param useCJK boolean
     */
    public void setUseCJK(boolean useCJK) {
        this.useCJK = useCJK;
    }
    
    public void readXML(Element element) {
        Element tmpElem;
        String name, tmpVal = null;
        Node node;
        NodeList nodeList = element.getChildNodes();
        // Unknown child elements are ignored. A URL, TargetFrame or Features element whose value
        // is null keeps the current setting, while a Parameters element always replaces the array.
        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            if(node instanceof Element) {
                tmpElem = (Element) node;
                name = tmpElem.getNodeName();
                if (name.equals("URL")) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null)
                        setURL(tmpVal);
                }
                else if ("Parameters".equals(name)){
                    Parameter[] newParameters = ReportXMLUtils.readParameters(tmpElem);
                    setParameters(newParameters);
                }
                else if (name.equals("TargetFrame")) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null)
                        setTargetFrame(tmpVal);
                }
                else if (name.equals("Features")) {
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null)
                        setFeatures(tmpVal);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
        // The URL goes inside CDATA, and the parameter list follows it.
        writer.println("<URL><![CDATA[" + getURL() + "]]></URL>");
        
        ReportXMLUtils.writeParameters(writer, getParameters());
    }    

    public Object clone() throws CloneNotSupportedException {
        WebHyperlink newHyperlink = (WebHyperlink)super.clone();
        Parameter[] thisParameters = this.getParameters();
        // Without this copy the clone would share the same Parameter objects; a null array simply
        // stays null through super.clone.
        if (thisParameters != null) {
            Parameter[] newParameters = new Parameter[thisParameters.length];
            for (int i = 0; i < newParameters.length; i++)
                newParameters[i] = (Parameter)thisParameters[i].clone();
            newHyperlink.setParameters(newParameters);
        }
        return newHyperlink;
    }
}
