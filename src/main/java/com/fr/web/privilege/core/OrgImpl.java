package com.fr.web.privilege.core;

import com.fr.web.privilege.Org;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * FineServer organization object. Can be changed by Developer.
 * FineServer报表组织，开发人员可进行改变。
 */
public class OrgImpl implements Org {
    /**
     * Shared counter across all instances, so each new OrgImpl gets the next id as a string,
     * starting at "1".
     */
    private static int nextID = 1;
    private String id;
    private String name;
    private String description;
    private List childList;
    /**
     * Protected so subclasses can mark an organization as not removable.
     */
    protected boolean removable = true;


    public OrgImpl() {
        id = "" + nextID++;
        name = "";
        description = "";
        childList = new ArrayList();
    }


    /**
     * @param newID
     */
    public void setID(String newID) {
        this.id = newID;
    }


    /**
     * 获取组织ID
     *
     * @return 返回组织ID
     */
    public String getID() {
        return id;
    }


    /**
     * 设置组织名称。在此就是组织的名称
     *
     * @param name 组织名称
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * 返回组织名称
     *
     * @return 返回组名称
     */
    public String getName() {
        return name;
    }


    /**
     * 描述。
     *
     * @param description 机构描述。
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * 返回描述。
     *
     * @return 返回组织描述。
     */
    public String getDescription() {
        return description;
    }


    /**
     * 添加子机构
     *
     * @param org 子机构
     */
    public void addChild(Org org) {
        childList.add(org);
    }


    /**
     * 获取子机构的个数
     *
     * @return 子机构的个数
     */
    public int getChildCount() {
        return childList.size();
    }


    /**
     * 返回子机构
     *
     * @param index 返回指定索引的子机构
     * @return 子机构
     */
    public Org getChild(int index) {
        return (Org) childList.get(index);
    }


    /**
     * 清除所有子机构
     */
    public void clearChildren() {
        childList.clear();
    }


    /**
     * 从element中读取Org
     *
     * @param element 返回element中的Org
     */
    public void readXML(Element element) {

    }


    /**
     * 写入XML
     *
     * @param writer 写入XML的PrintWriter
     */
    public void writeXML(PrintWriter writer) {

    }


    /**
     * Children are cloned one by one, so the copy's tree can be changed without touching the
     * original. The id is copied as it is, because clone does not run the constructor.
     */
    public Object clone() throws CloneNotSupportedException {
        OrgImpl newOrgImpl = (OrgImpl) super.clone();
        // 每个子org的clone
        List nChildList = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            nChildList.add((Org) getChild(i).clone());
        }
        newOrgImpl.childList = nChildList;

        return newOrgImpl;
    }


    /**
     * 是否允许删除本组织
     *
     * @return true代表可以删除
     */
    public boolean removable() {
        return removable;
    }
}
