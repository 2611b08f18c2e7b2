/*
 * Holds the report server's web settings and converts them to and from XML. The settings are:
 * charset, processor and error-handler paths, session timeout and concurrency limit, web report
 * attributes, printer groups and aliases, global parameters, named styles and a flash-print flag.
 * readXML walks the children of one element and dispatches on each tag name, and it also accepts
 * the older BasicManager and SessionManager tags. writeXML emits a ReportServerParameter element
 * whose children use the tag names readXML reads. The printer group, alias and style maps are
 * rebuilt from scratch whenever their section is read.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.report.ReportWebAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigManager extends XMLFileManager {

    /**
     * Defaults to false. Neither readXML nor writeXML reads or writes it, so it lives only in this
     * instance.
     */
    private boolean useHistoryCPT = false;

    // WebContent上下文
    private String runtimeHome; //配置文件位置。

    // WebContent配置
    private String serverCharset = null; // 编码方式.

    /**
     * When this is null or empty, writeXML leaves out the processorPath attribute.
     */
    private String processorPath = null; // 处理系统操作路径
    /**
     * When this is null or whitespace-only, writeXML leaves out the errorHandlerPath attribute.
     */
    private String errorHandlerPath = null; // 异常处理路径

    /**
     * Defaults to 300000, the same value that the legacy SessionManager branch of readXML
     * substitutes for 1800 * 1000.
     */
    private long sessionTimeout = 300000L; //sesion超时界限
    /**
     * setSessionCount keeps this at zero or above.
     */
    private int sessionCount = 30; //session管理，在一定的用户数下保持session直到该session过期或者管理。

    // Report Server配置
    private ReportWebAttr reportWebAttr = new ReportWebAttr(); //用户web报表属性类

    // 打印机列表，储存格式为类型Key-String->List;
    private ListMap printerGroupListMap = new ListMap();
    // 打印机别名
    private ListMap printerAliasListMap = new ListMap();

    // Global_Paramerers-全局参数.
    private Parameter[] globeParameters = new Parameter[0];


    // 模板等
    private Map styleMap = new ListMap();

    // Flash Print property
    private boolean popupFlashPrintSetting = false;

    /**
     * 初始化
     *
     */
    public ConfigManager() {
        super();
    }


    /**
     * 得到运行时配置信息的HOME
     *
     * @return
     */
    public String getRuntimeHome() {
        // A null home falls back to Consts.getEnvHome() on every call without storing the result.
        if (runtimeHome == null) {
            return Consts.getEnvHome();
        }
        return runtimeHome;
    }

    /**
     * 设置运行时配置信息的HOME
     *
     * @param runtimeHome
     */
    public void setRuntimeHome(String runtimeHome) {
        this.runtimeHome = runtimeHome;
    }


    /**
     * 得到服务器编码方式
     *
     * @return
     */
    public String getServerCharset() {
        // The locale default is stored on first read, so it stays even if FRContext's locale
        // changes later. writeXML then saves it as an explicit setting.
        if (this.serverCharset == null) {
            this.serverCharset = getDefaultBrowserCharset();
        }
        return serverCharset;
    }

    /**
     * 设置服务器编码方式
     *
     * @param serverCharset String
     */
    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    /**
     * 获取默认服务器编码方式
     *
     * @return
     */
    private String getDefaultBrowserCharset() {
        // Locale.equals is exact, so zh_CN and zh_TW match. A locale such as ja_JP, however,
        // differs from the language-only Locale.JAPANESE and falls through to UTF-8.
        if (Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale())) {
            return "GBK";
        } else if (Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
            return "BIG5";
        } else if (Locale.JAPANESE.equals(FRContext.getLocale())) {
            return "EUC_JP";
        } else if (Locale.KOREAN.equals(FRContext.getLocale())) {
            return "EUC_KR";
        } else {
            return "UTF-8";
        }
    }

    /**
     * 得到总的处理操作信息
     *
     * @return 总的处理操作信息
     */
    public String getProcessorPath() {
        return processorPath;
    }

    /**
     * 设置总的处理操作信息
     *
     * @param p 总的处理操作信息
     */
    public void setProcessorPath(String p) {
        this.processorPath = p;
    }

    /**
     * 得到异常处理路径
     *
     * @return 异常处理路径
     */
    public String getErrorHandlerPath() {
        return this.errorHandlerPath;
    }

    /**
     * 设置异常处理路径
     *
     * @param errorHandlerPath 异常处理路径
     */
    public void setErrorHandlerPath(String errorHandlerPath) {
        this.errorHandlerPath = errorHandlerPath;
    }

    /**
     * 获取Session超时值
     *
     * @return long
     */
    public long getSessionTimeout() {
        return this.sessionTimeout;
    }

    /**
     * 设置Session超时界限
     *
     * @param st long
     */
    public void setSessionTimeout(long st) {
        this.sessionTimeout = st;
    }

    /**
     * 获取同时可以登陆的session个数的界限
     *
     * @return session个数的界限
     */
    public int getSessionCount() {
        return this.sessionCount;
    }

    /**
     * 设置session界限
     *
     * @param sc 若小于0，则当作0.
     */
    public void setSessionCount(int sc) {
        // Negative counts clamp to zero, so -5 becomes 0. The concurrency value read by readXML
        // also goes through here.
        this.sessionCount = Math.max(sc, 0);
    }

    /**
     * 获取打印时是否弹出打印机设置
     *
     * @return 是否弹出打印机设置
     */
    public boolean isPopupFlashPrintSetting() {
        return this.popupFlashPrintSetting;
    }

    /**
     * 设置打印时是否弹出打印机设置
     *
     * @param b 否弹出打印机设置
     */
    public void setPopupFlashPrintSetting(boolean b) {
        this.popupFlashPrintSetting = b;
    }

    //---------------以下为模版相关设置----------------

    /**
     * 系统模版是否为空
     *
     * @return
     */
    public boolean hasStyle() {
        return this.styleMap.isEmpty();
    }

    /**
     * 获取所有系统模版名称的迭代器
     *
     * @return
     */
    public Iterator getStyleNameIterator() {
        return this.styleMap.keySet().iterator();
    }

    /**
     * 得到系统模版
     *
     * @param name 模版名称
     * @return 系统模版
     */
    public Style getStyle(String name) {
        return (Style) styleMap.get(name);
    }

    /**
     * 向系统模版表中加入一个系统模版
     *
     * @param name 该模版的名称
     * @param sal  该模版的样式式样，为null时删除该模版
     */
    public void putStyle(String name, Style sal) {
        // A null style removes the entry instead of storing null.
        if (sal == null) {
            this.styleMap.remove(name);
            return;
        }
        this.styleMap.put(name, sal);
    }

    /**
     * 删除某一系统模版
     *
     * @param name 模版名称
     */
    public void removeStyle(String name) {
        styleMap.remove(name);
    }

    /**
     * 清空所有模版
     */
    public void clearAllStyle() {
        this.styleMap.clear();
    }


    /**
     * 从XML流中依据配置信息设置系统
     *
     * @param tag 配置信息
     */
    public void readXML(Element tag) {
        // Each known child element sets its own group of fields. Unknown elements are ignored, and
        // any setting whose element or attribute is absent keeps its current value.
        NodeList nodeList = tag.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if ("Write".equals(name)) {
                    String tmpVal;
                    // Both the Write tag and the legacy BasicManager tag can set the charset;
                    // whichever comes later in the document wins.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "serverCharacterEncoding")) != null) {
                        setServerCharset(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "processorPath")) != null) {
                        setProcessorPath(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "errorHandlerPath")) != null) {
                        setErrorHandlerPath(tmpVal);
                    }
                } else if ("SM".equals(name)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "sessionTimeout")) != null) {
                        // A non-numeric value throws NumberFormatException out of readXML, so the
                        // child elements after it are not read.
                        setSessionTimeout(Long.parseLong(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "concurrency")) != null) {
                        setSessionCount(Integer.parseInt(tmpVal));
                    }
                } else if (name.equals("PrinterAlias")) {
                    // The alias, group and style readers each clear their map before filling it,
                    // so a section replaces the earlier content rather than merging with it.
                    printerAliasReadXML(printerAliasListMap, tmpElem);
                } else if (name.equals("PrinterGroups")) {
                    printerListMapReadXML(this.printerGroupListMap, tmpElem);
                } else if ("Parameters".equals(name) || "Global_Parameters".equals(name)) {
                    // Either tag name replaces the whole global parameter array.
                    globeParameters = ReportXMLUtils.readParameters(tmpElem);
                } else if (name.equals("ReportWebAttr")) {
                    // Reads into the existing ReportWebAttr object instead of creating a new one.
                    reportWebAttr.readXML(tmpElem);
                    // 模版读取的XML格式统一是Styles/SAttr结构
                } else if (name.equals("Styles")) {
                    readStylesXML(tmpElem);
                } else if (name.equals("FlashPrint")) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "popupFlashPrintSetting")) != null) {
                        // Boolean.valueOf treats anything other than a case-insensitive "true" as
                        // false.
                        setPopupFlashPrintSetting(Boolean.valueOf(tmpVal).booleanValue());
                    }
                } else if (name.equals("BasicManager")) {
                    // 旧配置文件读取程序
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "serverCharacterEncoding")) != null) {
                        setServerCharset(tmpVal);
                    }
                } else if (name.equals("SessionManager")) {
                    // 旧配置文件读取程序
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "sessionTimeout")) != null) {
                        // The legacy value is parsed as an int and bypasses setSessionTimeout. A
                        // value of 1800 * 1000 = 1800000 is replaced by 5 * 60 * 1000 = 300000.
                        sessionTimeout = Integer.parseInt(tmpVal);
                        if (sessionTimeout == 1800 * 1000l) {
                            // 这个值不推荐，用短一点的
                            sessionTimeout = 5 * 60 * 1000l;
                        }
                    }
                }
            }
        }
    }

    // 打印机组读取：<Group key="..."><Printer>打印机名</Printer>...</Group>
    private void printerListMapReadXML(ListMap listMap, Element t1) {
        // Clearing first makes the PrinterGroups element the only source of groups.
        listMap.clear();
        NodeList childNodes1 = t1.getChildNodes();
        for (int i = 0; i < childNodes1.getLength(); i++) {
            Node item1 = childNodes1.item(i);
            if (!(item1 instanceof Element)) {
                continue;
            }

            Element t2 = (Element) item1;
            String name1 = t2.getNodeName();
            String tmpVal;
            if (name1.equals("Group")) {
                // Groups without a key attribute are skipped entirely. A keyed group with no
                // Printer children is still stored, with an empty list.
                if ((tmpVal = BaseUtils.getAttrValue(t2, "key")) != null) {
                    String key = tmpVal;
                    List printerList = new ArrayList();

                    NodeList childNodes2 = t2.getChildNodes();
                    int length2 = childNodes2.getLength();

                    for (int j = 0; j < length2; j++) {
                        Node item2 = childNodes2.item(j);
                        if (!(item2 instanceof Element)) {
                            continue;
                        }

                        Element t3 = (Element) item2;
                        String name2 = t3.getNodeName();
                        if (!name2.equals("Printer")) {
                            continue;
                        }

                        // Only Printer children that have a text value are added, in document
                        // order.
                        if ((tmpVal = BaseUtils.getElementValue(t3)) != null) {
                            printerList.add(tmpVal);
                        }

                    }
                    listMap.put(key, printerList);
                }
            }
        }
    }

    // 打印机别名读取，储存格式为Alias,OrigName
    private void printerAliasReadXML(ListMap listMap, Element t1) {
        // Aliases map an alias to the original printer name, and the map is rebuilt from nothing
        // on each read.
        listMap.clear();
        NodeList childNodes1 = t1.getChildNodes();
        for (int i = 0; i < childNodes1.getLength(); i++) {
            Node item1 = childNodes1.item(i);
            if (!(item1 instanceof Element)) {
                continue;
            }
            Element t2 = (Element) item1;
            String name1 = t2.getNodeName();
            String tmpVal;
            if (name1.equals("Printer")) {
                String alias = null;
                String printerName = null;

                if ((tmpVal = BaseUtils.getAttrValue(t2, "alias")) != null)
                    alias = tmpVal;
                if ((tmpVal = BaseUtils.getAttrValue(t2, "orgName")) != null)
                    printerName = tmpVal;
                if (alias != null && printerName != null) //若两个属性有一个为空，则不加入
                    listMap.put(alias, printerName);
            }
        }
    }

    private void readStylesXML(Element element) {
        // Emptying first drops any styles added earlier, including those added through putStyle,
        // whenever a Styles element is read.
        this.styleMap.clear();
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node tmpNode = nodeList.item(i);
            if (!(tmpNode instanceof Element))
                continue;

            Element tmpElem = (Element) tmpNode;
            String name = tmpElem.getNodeName();
            if ("SAttr".equals(name)) {
                // An SAttr without a name attribute keeps the initial tmpName and stores its
                // styles under that key.
                String tmpName = "", tmpVal;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                    tmpName = tmpVal;
                }

                NodeList nodeList2 = tmpElem.getChildNodes();

                for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                    Node tmpNode2 = nodeList2.item(i2);
                    if (!(tmpNode2 instanceof Element))
                        continue;

                    Element tmpElem2 = (Element) tmpNode2;
                    String tmpNodeName2 = tmpElem2.getNodeName();
                    if ("Style".equals(tmpNodeName2)) {
                        //tmpName代表了这个模版的名称
                        Style tmpStyle = ReportXMLUtils.readFullStyle(tmpElem2);
                        // Several Style children under one SAttr all go to the same name, so only
                        // the last one remains. A null result from readFullStyle removes the name
                        // through putStyle.
                        this.putStyle(tmpName, tmpStyle);
                    }
                }
            }
        }
    }

    /**
     * 向XML流中写入配置信息
     *
     * @param writer XML流
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<ReportServerParameter>");
        // The charset, processor path and error path are attribute-encoded, like the printer and
        // style values below.
        writer.print("<Write" + " serverCharacterEncoding=\"" + BaseXMLUtils.xmlAttrEncode(getServerCharset()) + "\"");
        // The path attributes are written only when set. The charset attribute is always written,
        // and getServerCharset may first fill it from the locale default.
        if (this.getProcessorPath() != null && this.getProcessorPath().length() > 0) {
            writer.print("" + " processorPath=\"" + BaseXMLUtils.xmlAttrEncode(getProcessorPath()) + "\"");
        }
        if (this.getErrorHandlerPath() != null && this.getErrorHandlerPath().trim().length() > 0) {
            writer.print("" + " errorHandlerPath=\"" + BaseXMLUtils.xmlAttrEncode(getErrorHandlerPath()) + "\"");
        }

        writer.println(" />");

        // Timeout and concurrency are written as plain numbers, matching the Long and Integer
        // parsing in readXML.
        writer.print("<SM" + " sessionTimeout=\"");
        writer.print(sessionTimeout);
        writer.print("\"");

        writer.print(" concurrency=\"");
        writer.print(sessionCount);
        writer.print("\"");
        writer.print(" />");

        writer.println("<ReportWebAttr>");
        // Sets the toolbar flag on the held ReportWebAttr before writing, so saving also changes
        // the live object.
        reportWebAttr.setSpecifiedToolbar(true);
        reportWebAttr.writeXML(writer);
        writer.println("</ReportWebAttr>");

        Iterator entryIt = printerGroupListMap.entrySet().iterator();
        // The PrinterGroups and PrinterAlias wrappers are written only when their maps have
        // entries. When a wrapper is absent, readXML leaves the corresponding map as it was.
        if (entryIt.hasNext()) {
            writer.println("<PrinterGroups>");
            while (entryIt.hasNext()) {
                Map.Entry en = (Map.Entry) entryIt.next();
                Object key = en.getKey();
                writer.println("<Group key=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(key)) + "\">");
                List printerList = (List) en.getValue();
                int printerListSize = printerList.size();
                for (int j = 0; j < printerListSize; j++) {
                    // Printer names are written through toString inside CDATA without attribute
                    // encoding, and readXML reads them back with BaseUtils.getElementValue.
                    writer.println("<Printer><![CDATA[" + printerList.get(j).toString() + "]]></Printer>");
                }
                writer.println("</Group>");
            }
            writer.println("</PrinterGroups>");
        }
        entryIt = printerAliasListMap.entrySet().iterator();
        if (entryIt.hasNext()) {
            writer.println("<PrinterAlias>");
            while (entryIt.hasNext()) {
                Map.Entry en = (Map.Entry) entryIt.next();
                // Keys and values are converted to strings and attribute-encoded into the alias
                // and orgName attributes that printerAliasReadXML expects.
                writer.print("<Printer alias=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(en.getKey())) + "\"");
                writer.print(" orgName=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(en.getValue())) + "\"/>");
            }
            writer.println("</PrinterAlias>");
        }

        ReportXMLUtils.writeParameters(writer, this.globeParameters);

        // 保存预定义的全局模板
        writer.println("<Styles>");
        // The Styles wrapper is written even when there are no styles, so reading it back clears
        // the style map. Names whose style is null are skipped.
        Iterator iterator = this.getStyleNameIterator();

        String name;
        Style style;
        while (iterator.hasNext()) {
            name = (String) iterator.next();
            style = this.getStyle(name);
            if (style != null) {
                writer.println("<SAttr" + " name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\">");
                ReportXMLUtils.writeStyle(writer, style);
                writer.println("</SAttr>");
            }
        }
        writer.println("</Styles>");

        // The flag is written as the text true or false, which readXML reads back through
        // Boolean.valueOf.
        writer.println("<FlashPrint popupFlashPrintSetting=\"" + this.isPopupFlashPrintSetting() + "\" />");

        writer.println("</ReportServerParameter>");
    }

    /**
     * 得到用户web报表类属性
     *
     * @return
     */
    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    /**
     * 设置web报表类属性
     *
     * @param attr web报表类属性
     */
    public void setReportWebAttr(ReportWebAttr attr) {
        // The object is replaced by reference, so later readXML calls fill the new instance.
        this.reportWebAttr = attr;
    }

    /**
     * 得到打印机组列表
     *
     * @return 打印机组列表
     */
    public ListMap getPrinterGroupListMap() {
        return printerGroupListMap;
    }

    /**
     * 设置打印机组列表
     *
     * @param lm 打印机组列表
     */
    public void setPrinterGroupListMap(ListMap lm) {
        // The map is held by reference, so the caller's changes and the clearing done by readXML
        // affect the same object.
        printerGroupListMap = lm;
    }

    /**
     * 得到打印机别名列表
     *
     * @return 打印机别名列表
     */
    public ListMap getPrinterAliasListMap() {
        return printerAliasListMap;
    }

    /**
     * 设置打印机别名列表
     *
     * @param lm 打印机别名列表
     */
    public void setPrinterAliasListMap(ListMap lm) {
        printerAliasListMap = lm;
    }

    /**
     * 得到Global_Parameter
     *
     * @return
     */
    public Parameter[] getGlobal_Parameters() {
        return this.globeParameters;
    }

    /**
     * 设置Global_Parameter.
     *
     * @param gp
     */
    public void setGlobal_Parameters(Parameter gp[]) {
        // Stored as given; writeXML passes this array straight to ReportXMLUtils.writeParameters.
        this.globeParameters = gp;
    }


    /**
     * 是否采用历史模板，默认为否
     *
     * @return
     */
    public boolean isUseHistoryCPT() {
        return useHistoryCPT;
    }

    /**
     * 设置是否采用历史模板
     *
     * @param b
     */
    public void setUseHistoryCPT(boolean b) {
        useHistoryCPT = b;
    }
}
