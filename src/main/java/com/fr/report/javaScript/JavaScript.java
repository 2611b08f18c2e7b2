package com.fr.report.javaScript;

import com.fr.base.FCloneable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * <p/>
 * Title: FineReport
 * <p/>
 */

public interface JavaScript extends Serializable, FCloneable {
    /**
     * 创建JavaScript内容.
     *
     * @param req           请求
     * @param parameterList request中参数
     * @return javascript字符串.
     */
    public String createJSContent(HttpServletRequest req, List parameterList);

    /**
     * 读取 XML.
     *
     * @param element XML 元素
     */
    public void readXML(Element element);

    /**
     * 输出 XML,以便保存.
     *
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer);
}
