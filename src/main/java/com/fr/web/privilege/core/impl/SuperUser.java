/*
 * Preset admin user holding the Administrator role in organization "0001", "Company", that cannot
 * be removed.
 */
package com.fr.web.privilege.core.impl;

/**
 * 超级使用者.
 *
 */
public class SuperUser extends DefaultUser {
	
	public SuperUser(){
		super();
		setID("admin");
		setName("admin");
		setPassword("admin");
		addRoleName("Administrator");
		
		setOrgID("0001");
		setOrgNames(new String[]{"Company"});
		removable = false;
	}
	
}
