package com.fr.data.impl;

import com.fr.base.FCloneable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 职责: 数据的所有连接类型的父类.
 *
 */
public interface Connection extends FCloneable {
    /**
     * 数据连接XML标签
     */
    String XML_TAG = "Connection";

    /**
     * 读取 XML.
     * @param element 树节点
     */
    void readXML(Element element);

    /**
     * 输出XML, 接口方法, 子类实现
     *
     * @param writer XML输出流
     */
    void writeXML(PrintWriter writer);
}
