/*
 * Preset Administrator role in the "Company" organization group, not removable, ending with an
 * empty anonymous Privilege subclass as its privilege.
 */
package com.fr.web.privilege.core.impl;

import com.fr.web.privilege.Privilege;

/**
 * 超级角色.
 *
 */
public class SuperRole extends DefaultRole {
	
	public SuperRole(){
		super();
		/**
		 * 设置超级角色名为 Administrator
		 */
		setName("Administrator");
		setPrivilege(null);
		addOrgNames(new String[]{"Company"});
		setDescription("Administrator");
		removable = false;
		
		setPrivilege(new Privilege(){});
	}	
}
