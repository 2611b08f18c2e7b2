/*
 * Describes one grouping column of the group wizard. index is the position of the grouping field
 * in the wizard's field list, and the summaries list holds the summary columns shown in that
 * group's summary row. It is saved as an IndexGroupAttr element followed by one IndexSummary
 * element per summary, and clone copies the summaries as well.
 */
package com.fr.report.semantic;

import com.fr.base.BaseUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexGroup implements Serializable, Cloneable {
    //当前分组的序号
    private int index;
    // List<IndexSummary>
    private List indexSummaryList = new ArrayList();

    public IndexGroup() {
    }

    public IndexGroup(int index) {
        this.index = index;
    }

    /**
     * 返回当前分组的序号
     *
     * @return 序号
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置当前分组的序号
     *
     * @param index 序号
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /*
     * 加入汇总列
     */
    public void addIndexSummary(IndexSummary indexSummary) {
        // Summaries are laid out and written in the order they are added here.
        indexSummaryList.add(indexSummary);
    }

    /**
     * 获得汇总列总数
     *
     * @return 汇总列总数
     */
    public int getIndexSummaryCount() {
        return indexSummaryList.size();
    }

    /**
     * 获得某个指定序号的汇总列
     *
     * @return 汇总列
     */
    public IndexSummary getIndexSummary(int index) {
        return (IndexSummary) indexSummaryList.get(index);
    }

    public void clearIndexSummarys() {
        indexSummaryList.clear();
    }


    /**
     * read xml
     *
     * @param element xml
     */
    public void readXML(Element element) {
        // Summaries are cleared before reading, but index keeps its current value when the
        // attribute is absent.
        indexSummaryList.clear();
        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpName = tmpElem.getTagName();
                if ("IndexGroupAttr".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "index")) != null) {
                        // Integer.parseInt throws NumberFormatException for non-numeric text.
                        setIndex(Integer.parseInt(tmpVal));
                    }
                } else if ("IndexSummary".equals(tmpName)) {
                    IndexSummary indexSummary = new IndexSummary();
                    indexSummary.readXML(tmpElem);
                    addIndexSummary(indexSummary);
                }
            }
        }
    }

    /**
     * write xml.
     *
     * @param writer xml file
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<IndexGroupAttr index=\"" + getIndex() + "\" />");
        if (getIndexSummaryCount() > 0) {
            for (int i = 0; i < getIndexSummaryCount(); i++) {
                IndexSummary indexSummary = getIndexSummary(i);
                writer.println("<IndexSummary>");
                indexSummary.writeXML(writer);
                writer.println("</IndexSummary>");
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        IndexGroup ig = (IndexGroup) super.clone();
        // super.clone copies only the list reference, so a new list is made and each summary
        // cloned; otherwise the copy and the original would share one list.
        ig.indexSummaryList = new ArrayList();
        int len = getIndexSummaryCount();
        for (int i = 0; i < len; i++) {
            ig.indexSummaryList.add(getIndexSummary(i).clone());
        }
        return ig;
    }
}
