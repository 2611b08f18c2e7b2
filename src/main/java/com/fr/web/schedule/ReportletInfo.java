/*
 * Describes one reportlet job: the reportlet path, an ordered Parameter list, a mail address, a
 * save path and three output-format flags, with cpt on and Excel and PDF off by default. readXML
 * and writeXML are a matching pair: writeXML emits a ReportletInfo element whose attributes use
 * the same names readXML looks for, and then writes the parameters through ReportXMLUtils. readXML
 * takes the parameters from a Parameters child element. Reading overwrites only the fields whose
 * attributes are present, so any other field keeps the value the object already held.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用于描述reportlet的信息，支持XML的存取。
 */
public class ReportletInfo implements java.io.Serializable, Cloneable {

    //细报表地址
    private String reporletPath = null;   // reportlet path
    //Parameter列表
    private List parameterList = new ArrayList();
    //邮件地址
    private String mailToAdd = null;
    //  保存路径
    private String saveAsPath = null;
    //是否转化为剖表cpt
    private boolean isConvertToCpt = true;
    //是否保存为Excel
    private boolean isConvertToExcel = false;
    //是否转化为pdf
    private boolean isConvertToPdf = false;

    /**
     * 获取reportlet地址
     *
     * @return 地址
     */
    public String getReporletPath() {
        return reporletPath;
    }

    /**
     * 设置reportlet地址
     *
     * @param reporletPath 地址
     */
    public void setReporletPath(String reporletPath) {
        this.reporletPath = reporletPath;
    }

    /**
     * 获取参数个数
     *
     * @return 个数
     */
    public int getParameterCount() {
        return parameterList.size();
    }

    /**
     * 获取参数
     *
     * @param index 索引
     * @return 参数值
     */
    public Parameter getParameter(int index) {
        // Indexes follow insertion order; an index outside 0 to count minus one throws
        // IndexOutOfBoundsException.
        return (Parameter) parameterList.get(index);
    }

    /**
     * 添加参数
     *
     * @param parameter 参数值
     */
    public void addParameter(Parameter parameter) {
        parameterList.add(parameter);
    }

    /**
     * 设置参数
     *
     * @param index     索引
     * @param parameter 参数值
     */
    public void setParameter(int index, Parameter parameter) {
        parameterList.set(index, parameter);
    }

    /**
     * 清楚所有的参数列表
     */
    public void clearParameters() {
        parameterList.clear();
    }

    /**
     * 是否转换为 Cpt
     *
     * @return 真默认
     */
    public boolean isConvertToCpt() {
        return isConvertToCpt;
    }

    /**
     * 设置是否转换为 Cpt
     *
     * @param convertToCpt 转换为Cpt
     */
    public void setConvertToCpt(boolean convertToCpt) {
        isConvertToCpt = convertToCpt;
    }

    /**
     * 是否转换为 Excel
     *
     * @return 默认为假
     */
    public boolean isConvertToExcel() {
        return isConvertToExcel;
    }

    /**
     * 设置是否转换为 Excel
     *
     * @param convertToExcel 转换为 Excel
     */
    public void setConvertToExcel(boolean convertToExcel) {
        isConvertToExcel = convertToExcel;
    }

    /**
     * 获取邮件发送地址
     *
     * @return 邮件发送地址
     */
    public String getMailToAdd() {
        return mailToAdd;
    }

    /**
     * 是否转换为pdf
     *
     * @return 默认为假
     */
    public boolean isConvertToPdf() {
        return isConvertToPdf;
    }

    /**
     * 设置是否转换为 pdf
     *
     * @param convertToPdf 转换为pdf
     */
    public void setConvertToPdf(boolean convertToPdf) {
        isConvertToPdf = convertToPdf;
    }

    /**
     * 设置邮件发送地址
     *
     * @param mailToAdd 邮件发送地址
     */
    public void setMailToAdd(String mailToAdd) {
        this.mailToAdd = mailToAdd;
    }

    /**
     * 获取保存的路径
     *
     * @return 路径
     */
    public String getSaveAsPath() {
        return saveAsPath;
    }

    /**
     * 设置保存的路径
     *
     * @param saveAsPath 路径
     */
    public void setSaveAsPath(String saveAsPath) {
        this.saveAsPath = saveAsPath;
    }

    /**
     * 读取XML
     *
     * @param element XML元素
     */
    public void readXML(Element element) {
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "reporletPath")) != null) {
            this.setReporletPath(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "isConvertToCpt")) != null) {
            // new Boolean(String) is true only for the text true in any letter case; any other
            // value that is present, such as yes or 1, sets the flag to false instead of leaving
            // the default.
            isConvertToCpt = new Boolean(tmpVal).booleanValue();
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "isConvertToExcel")) != null) {
            isConvertToExcel = new Boolean(tmpVal).booleanValue();
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "isConvertToPdf")) != null) {
            isConvertToPdf = new Boolean(tmpVal).booleanValue();
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "mailToAdd")) != null) {
            this.setMailToAdd(tmpVal);
        }
        // The save path is stored under the attribute name saveTo, not saveAsPath, which matches
        // what writeXML emits.
        if ((tmpVal = BaseUtils.getAttrValue(element, "saveTo")) != null) {
            this.setSaveAsPath(tmpVal);
        }

        // Child nodes that are not elements, such as whitespace text, are skipped, and element
        // tags other than Parameters are ignored.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getTagName();
                // Each Parameters child clears the list before adding to it, so when an element
                // has two such children only the last one's parameters remain; a null result from
                // readParameters leaves the list empty.
                if ("Parameters".equals(name)) {
                    this.clearParameters();
                    Parameter[] parameters = ReportXMLUtils.readParameters(tmpElem);
                    if (parameters != null) {
                        parameterList.addAll(Arrays.asList(parameters));
                    }
                }
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        // The booleans are concatenated as the text true or false, which readXML turns back into
        // the same values.
        writer.println("<ReportletInfo reporletPath=\"" + BaseXMLUtils.xmlAttrEncode(getReporletPath()) + "\"" +
                " isConvertToCpt=\"" + isConvertToCpt + "\"" +
                " isConvertToExcel=\"" + isConvertToExcel + "\"" +
                " isConvertToPdf=\"" + isConvertToPdf + "\"" +
                " mailToAdd=\"" + BaseXMLUtils.xmlAttrEncode(getMailToAdd()) + "\"" +
                " saveTo=\"" + BaseXMLUtils.xmlAttrEncode(getSaveAsPath()) + "\">");
        // The list is copied into an array of exact size. Entries arrive only through
        // Parameter-typed calls or from a Parameter array, so the cast holds.
        ReportXMLUtils.writeParameters(writer, (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]));
        writer.println("</ReportletInfo>");
    }
}
