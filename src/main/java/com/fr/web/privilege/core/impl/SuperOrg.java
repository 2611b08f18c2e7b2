/*
 * Preset root organization with id "0001" and name "Company" that cannot be removed.
 */
package com.fr.web.privilege.core.impl;

/**
 * 超级组织. 
 *
 */
public class SuperOrg extends DefaultOrg {
	
	public SuperOrg(){
		super();
		
		/**
		 * 设定超级组织的ID号为 0001
		 */
		setID("0001");
		
		/**
		 * 设置组织的名称
		 */
		setName("Company");
		
		setDescription("");
		
		removable = false;
	}

}
