/*
 * Holds a role in memory: its name, description, a Privilege, and a list of organization paths,
 * each path a String[] of names. clone gives the copy its own Privilege and its own list, while
 * the path arrays themselves stay shared.
 */
package com.fr.web.privilege.core;

import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.Role;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * FineServer report role. Can be changed by Developer.
 * FineServer报表角色，开发人员可进行改变。
 */
public class RoleImpl implements Role {
    private String name;
    private Privilege privilege;
    private String description;
    /**
     * Each element is a String[] path such as {"HQ","Sales"}, and getOrgNames casts it back to
     * that type.
     */
    private List organizationNamesList;
    /**
     * Protected so a subclass can mark a role as not removable. The default is true.
     */
    protected boolean removable = true;


    public RoleImpl() {
        // getPrivilege starts non-null, while name and description start as null.
        privilege = new Privilege();
        organizationNamesList = new ArrayList();
    }


    /**
     * 设置角色名称。在此就是岗位的名称
     *
     * @param name 岗位名称
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * 返回岗位名称
     *
     * @return 返回岗位名称
     */
    public String getName() {
        return name;
    }


    /**
     * 返回权力，其实就是岗位拥有的权力。
     *
     * @return 权力
     */
    public Privilege getPrivilege() {
        return privilege;
    }


    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }


    /**
     * 描述。
     *
     * @param description 岗位描述。
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * 返回描述。
     *
     * @return 返回岗位描述。
     */
    public String getDescription() {
        return description;
    }


    /**
     * 添加组织
     *
     * @param organizationNames 组织名称们
     */
    public void addOrgNames(String[] organizationNames) {
        // The array is stored as given, without copying, and duplicate paths are allowed.
        organizationNamesList.add(organizationNames);
    }


    /**
     * 获取组织路径的个数。
     *
     * @return 返回组织路径的个数。
     */
    public int getOrgNamesCount() {
        return organizationNamesList.size();
    }


    /**
     * 返回指定组织路径
     *
     * @param index 返回指定索引处的组织路径。
     * @return 组织路径。
     */
    public String[] getOrgNames(int index) {
        return (String[]) organizationNamesList.get(index);
    }


    /**
     * 清除所有组织路径。
     */
    public void clearAllOrgNames() {
        organizationNamesList.clear();
    }


    /**
     * 从element中读取Role
     *
     * @param element 返回element中的Role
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
     * The Privilege is cloned when present. The new list holds the same array objects, so editing
     * an element of a path array shows up in both roles.
     */
    public Object clone() throws CloneNotSupportedException {
        RoleImpl newRoleImpl = (RoleImpl) super.clone();

        if (getPrivilege() != null) {
            newRoleImpl.setPrivilege((Privilege) getPrivilege().clone());
        }

        List newOrgNameList = new ArrayList();
        for (int i = 0; i < organizationNamesList.size(); i++) {
            newOrgNameList.add(organizationNamesList.get(i));
        }
        newRoleImpl.organizationNamesList = newOrgNameList;

        return newRoleImpl;
    }


    /**
     * Returns null if no name was set.
     */
    public String toString() {
        return getName();
    }


    /**
     * 是否允许删除本角色
     *
     * @return true代表可以删除
     */
    public boolean removable() {
        return removable;
    }

}
