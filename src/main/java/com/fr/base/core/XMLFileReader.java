package com.fr.base.core;

import org.w3c.dom.Element;

/**
 * Reads a value from the children of a given element.
 */
public interface XMLFileReader {

    /**
     * 读文件内容
     * @param parent 父标签节点
     * @return 结果
     */
    public Object readFileContent(Element parent);
}
