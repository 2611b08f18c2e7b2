/*
 * Builds a link back to the same servlet that opens another reportlet, with its parameters in the
 * query string. createURL starts from the current request's scheme, host, port and URI and adds
 * the reportlet path, then the link's own parameters. When extendParameters is set, it then adds
 * the parameters the caller passes in, except for a fixed set of reserved names. writeXML and
 * readXML save and restore the frame, features, path, extend flag and parameter array, and clone
 * deep-copies that array.
 */
package com.fr.report.javaScript;

import com.fr.base.BaseUtils;
import com.fr.base.CodeUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Report Hyperlink
 *
 */
public class ReportletHyperlink extends AbstractHyperlink {
    /**
     * Path of the reportlet to open; createURL sends it as the reportlet query parameter.
     */
    private String reportPath = "";
    private Parameter[] parameters = null;
    /**
     * When true, createURL also forwards the caller's parameter arrays.
     */
    private boolean extendParameters = false;

    /**
     * 创建一个 ReportHyperlink.
     */
    public ReportletHyperlink() {

    }

    /**
     * 创建一个 ReportHyperlink.
     *
     * @param reportlet 报表路径.
     */
    public ReportletHyperlink(String reportlet) {
        this(reportlet, "");
    }

    /**
     * 用指定报表路径和窗口创建一个 ReportHyperlink.
     *
     * @param reportlet    报表路径.
     * @param targetFrame frame窗口字符串
     */
    public ReportletHyperlink(String reportlet, String targetFrame) {
        setReportletPath(reportlet);
        setTargetFrame(targetFrame);
    }

    /**
     * 返回报表路径.
     *
     * @return 报表路径.
     */
    public String getReportletPath() {
        return reportPath;
    }

    /**
     * 设置报表路径.
     *
     * @param reportPath 报表路径.
     */
    public void setReportletPath(String reportPath) {
        this.reportPath = reportPath;
    }

    /**
     * 报表参数
     *
     * @return 参数.
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * 报表参数
     *
     * @param parameters 参数.
     */
    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
    }

    /**
     * 是否也接受浏览器已传的参数
     *
     * @return 是否接受.
     */
    public boolean isExtendParameters() {
        return extendParameters;
    }

    /**
     * 设置是否也接受浏览器已传的参数
     *
     * @param extendParameters 是否接受.
     */
    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    /**
     * 创建URL地址
     *
     * @param req  请求
     * @param parameterList 参数
     * @return 地址
     */
    public String createURL(HttpServletRequest req, List parameterList) {
        StringBuffer linkURLBuf = new StringBuffer();
        linkURLBuf.append(req.getScheme());
        linkURLBuf.append("://");
        linkURLBuf.append(req.getServerName());
        linkURLBuf.append(":");
        linkURLBuf.append(req.getServerPort());
        linkURLBuf.append(req.getRequestURI());

        // Every name and value added to the query here and below goes first through cjkEncode and
        // then through encodeURIComponent.
        linkURLBuf.append("?reportlet=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(getReportletPath())));

        if (this.parameters != null) {
            for (int i = 0; i < this.parameters.length; i++) {
                Parameter reportletParameter = this.parameters[i];
                Object value = reportletParameter.getValue();
                String valueString = "";
                // A null value still adds name= with an empty value, whereas a Formula whose
                // result is null is left out entirely by the continue.
                if (value != null) {
                    if (value instanceof Formula) {
                        value = ((Formula) value).getResult();
                    }
                    if (value == null) {
                        continue;
                    }

                    // Dates use the default date-time format from FRContext, Doubles go through
                    // Utils.doubleToString, and any other value uses toString.
                    if (value instanceof Date) {
                        DefaultValues defaultValues = FRContext.getDefaultValues();
                        valueString = defaultValues.getDateTimeFormat().format(value);
                    } else if (value instanceof Double) {
                        valueString = Utils.doubleToString(
                                ((Double) value).doubleValue());
                    } else {
                        valueString = value.toString();
                    }
                }

                linkURLBuf.append("&").
                        append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(reportletParameter.getName()))).
                        append("=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(valueString)));
            }
        }

        // The names reportlet, format, sessionID, fr_embedded and op are never forwarded from the
        // caller's list, whatever their case, so they appear only through the path or the link's
        // own parameters. Any other name found in both lists appears twice in the query.
        if (isExtendParameters() && parameterList != null) {
            for (int i = 0; i < parameterList.size(); i++) {
                // Each element of parameterList is a Parameter array; null arrays and null names
                // are skipped. This local variable shadows the field, so the link's own parameters
                // are not touched here.
                Parameter[] parameters = (Parameter[]) parameterList.get(i);
                if (parameters == null) continue;
                for (int j = 0; j < parameters.length; j++) {
                    Parameter parameter = parameters[j];
                    String parameterName = parameter.getName();
                    if (parameterName != null
                            && !"reportlet".equalsIgnoreCase(parameterName)
                            && !"format".equalsIgnoreCase(parameterName)
                            && !"sessionID".equalsIgnoreCase(parameterName)
                            && !"fr_embedded".equalsIgnoreCase(parameterName)
                            && !"op".equalsIgnoreCase(parameterName)) {
                        // The value is joined to an empty string, so a null value is sent as the
                        // text null, unlike the empty value used for the link's own parameters.
                        linkURLBuf.append("&").
                                append(CodeUtils.encodeURIComponent(
                                        CodeUtils.cjkEncode(parameterName))).
                                append("=").
                                append(CodeUtils.encodeURIComponent(
                                        CodeUtils.cjkEncode("" + parameter.getValue())));
                    }
                }
            }
        }

        return linkURLBuf.toString();
    }

    /**
     * 输出XML
     *
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        // Written after the superclass's TargetFrame and Features. The extend flag is an attribute
        // of ReportletName and the path is its CDATA text.
        writer.println("<ReportletName extendParameters=\"" + isExtendParameters() + "\">" +
                "<![CDATA[" + getReportletPath() + "]]></ReportletName>");
        ReportXMLUtils.writeParameters(writer, getParameters());
    }

    /**
     * 读取XML
     *
     * @param element XML XML标签
     */
    public void readXML(Element element) {
        String tmpVal = null;

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }

            Element tmpElem = (Element) node;
            String name = tmpElem.getNodeName();
            if (name.equals("ReportletName")) {  //得到名字
                tmpVal = BaseUtils.getAttrValue(tmpElem, "extendParameters");
                if (tmpVal != null) {
                    // Boolean.valueOf reads any text other than true (in any case) as false.
                    setExtendParameters(Boolean.valueOf(tmpVal).booleanValue());
                }

                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null) {
                    setReportletPath(tmpVal);
                }
            } else if ("Parameters".equals(name)) {
                // A Parameters element replaces the whole array; without one, the current array is
                // kept.
                Parameter[] newParameters = ReportXMLUtils.readParameters(tmpElem);
                setParameters(newParameters);
            } else if (name.equals("TargetFrame")) {
                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null) {
                    setTargetFrame(tmpVal);
                }
            } else if (name.equals("Features")) {
                tmpVal = BaseUtils.getElementValue(tmpElem);
                if (tmpVal != null) {
                    setFeatures(tmpVal);
                }
            }
        }  // end for
    }

    /**
     * 克隆 ReportletHyperlink.
     *
     * @return Object 拷贝的内容.
     * @exception CloneNotSupportedException 不支持可拷贝性.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the parameter array, so a new array is built in which each non-null
        // parameter is cloned and null slots stay null. A link without parameters keeps null.
        ReportletHyperlink newHyperlink = (ReportletHyperlink) super.clone();
        Parameter[] thisParameters = this.getParameters();
        if (thisParameters != null) {
            Parameter[] newParameters = new Parameter[thisParameters.length];
            for (int i = 0; i < newParameters.length; i++) {
                if (thisParameters[i] != null) {
                    newParameters[i] = (Parameter) thisParameters[i].clone();
                }
            }
            newHyperlink.setParameters(newParameters);
        }

        return newHyperlink;
    }
}
