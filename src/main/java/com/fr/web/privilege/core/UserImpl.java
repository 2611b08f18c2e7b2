/*
 * Holds one user's account data: id, name, password, contact details, organization id and names,
 * an ordered list of role names, and the user's superior (a type code, a superior user id, a role
 * name and that role's organizations). Subclasses such as DefaultUser read and write these fields
 * as XML. clone gives the copy a role-name list of its own. The removable flag is protected so
 * subclasses can set it from XML or in their constructors.
 */
package com.fr.web.privilege.core;

import com.fr.web.privilege.User;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class UserImpl implements User {
	private String id;
	private String name;
	private String password;
	/**
	 * Raw list holding role names as Strings in insertion order; duplicates and nulls are kept as
	 * given, and getRoleName casts each entry back to String.
	 */
	private List roleNameList = new ArrayList();
	
	private String orgID;
	private String[] organizationNames;
	
	private String phone;
	private String email;
	private String description;
	
	// superior type 0: 无上级
	private int superiorType = 0;
	
	/**
	 * Null means no superior user is set; DefaultUser writes a UserID element only when this is
	 * non-null.
	 */
	private String superiorUserID = null;
	
	private String superiorRoleName = null;
	// 上级角色所在的组织（可能是多个）
	private String[] organizationNamesOfSuperiorRole = null;
	
	/**
	 * Defaults to true; DefaultUser writes the r attribute only when it is false, so an absent
	 * attribute reads back as true.
	 */
	protected boolean removable = true;

	
	/**
	 * getID
	 * @return String
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * setID
	 * @param id
	 */
	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * getName
	 * @return String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * setName
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * getPassword
	 * @return String
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * setPassword
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 获取电话
	 * @return
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * 存放电话
	 * @param phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 获取电子邮件
	 * @return
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 存放电子邮件
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 获取描述
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 存放描述
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 组织编号
	 */
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	/**
	 * 组织编号
	 */
	public String getOrgID() {
		return orgID;
	}

	/**
	 * 获取所在的组织
	 */
	public String[] getOrgNames() {
		return organizationNames;
	}

	/**
	 * 所在的组织
	 */
	public void setOrgNames(String[] organizationNames) {
		this.organizationNames = organizationNames;		
	}
	
	/**
	 * 增加角色名
	 */
	public void addRoleName(String roleName) {
		// Appends without checking, so adding the same name twice makes getRoleNameCount count it
		// twice.
		roleNameList.add(roleName);	
	}
	
	/**
	 * 获取角色名个数
	 */
	public int getRoleNameCount() {
		return roleNameList.size();
	}
	
	/**
	 * 获取角色名
	 */
	public String getRoleName(int index) {
		// index must be between 0 and getRoleNameCount() - 1, otherwise List.get throws
		// IndexOutOfBoundsException.
		return (String)roleNameList.get(index);
	}

	/**
	 * 清空所有的角色名
	 */
	public void clearAllRoleNames() {
		roleNameList.clear();
	}

	
	public int getSuperiorType() {
		return superiorType;
	}

	public void setSuperiorType(int superiorType) {
		this.superiorType = superiorType;
	}

	public String getSuperiorRoleName() {
		return superiorRoleName;
	}

	public void setSuperiorRoleName(String superiorRoleName) {
		this.superiorRoleName = superiorRoleName;
	}

	public String[] getSuperiorOrgNames() {
		return organizationNamesOfSuperiorRole;
	}

	public void setSuperiorOrgNames(String[] organizationNamesOfSuperiorRole) {
		this.organizationNamesOfSuperiorRole = organizationNamesOfSuperiorRole;
	}

	public String getSuperiorUserID() {
		return superiorUserID;
	}

	public void setSuperiorUserID(String superiorUserID) {
		this.superiorUserID = superiorUserID;
	}

	/**
	 * 读使用者的配置信息.
	 * @param element 元素
	 */
	public void readXML(Element element){
		
	}
	
	/**
	 * 写使用者的配置信息
	 */
	public void writeXML(PrintWriter writer) {
		
	}
	
	/**
	 * 复制一份User
	 * @return 复制的user
	 */
	public Object clone() throws CloneNotSupportedException {
		
		// Object.clone copies every field value, so without the next steps the copy would share
		// roleNameList with this user.
		UserImpl newUserImpl = (UserImpl) super.clone();
		
		/**
		 * 需要处理角色名称
		 */
		List nRoleNamesList = new ArrayList();
		// Rebuild the list entry by entry so that adding or clearing roles on the copy leaves this
		// user's roles unchanged.
		for(int i = 0;i < getRoleNameCount();i++){
			nRoleNamesList.add(getRoleName(i));
		}

		newUserImpl.roleNameList = nRoleNamesList;

		return newUserImpl;
	}
	
	/**
	 * toString
	 * @return String
	 */
	public String toString() {
		// Returns null when no name has been set.
		return getName();
	}
	
	/**
	 * 判断当前用户是否可以删除
	 * @return 是否可以删除,true可以删除,false不可以删除
	 */
	public boolean removable(){
		return removable;
	}
	
}
