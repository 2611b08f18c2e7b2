/*
 * A PrivilegeFactory whose three create methods each return a new DefaultOrg, DefaultUser or
 * DefaultRole, the classes that read and write privilege data as XML.
 */
package com.fr.web.privilege.core.impl;

import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;

/**
 * PrivilegeFactory的实现. 
 *
 */

public class PrivilegeFactoryImpl extends PrivilegeFactory{
	public PrivilegeFactoryImpl() {
		super();
	}
	
	/**
	 * createOrganization
	 * @return Org
	 */
	public Org createOrganization() {
		return new DefaultOrg();
	}
	
	/**
	 * createUser
	 * @return User
	 */
	public User createUser() {
		return new DefaultUser();
	}
	
	/**
	 * createRole
	 * @return Role
	 */
	public Role createRole() {
		return new DefaultRole();
	}
	
}
