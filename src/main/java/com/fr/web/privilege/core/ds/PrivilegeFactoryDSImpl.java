/*
 * A PrivilegeFactory whose three create methods each return a new DefaultOrg, DefaultUser or
 * DefaultRole, the same types PrivilegeFactoryImpl creates; nothing is cached, so every call gives
 * a separate object.
 */
package com.fr.web.privilege.core.ds;

import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.impl.DefaultOrg;
import com.fr.web.privilege.core.impl.DefaultRole;
import com.fr.web.privilege.core.impl.DefaultUser;

/**
 * 通过 数据源方式 存储数据的实现类.
 *
 */
public class PrivilegeFactoryDSImpl extends PrivilegeFactory{
	
	public PrivilegeFactoryDSImpl(){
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
