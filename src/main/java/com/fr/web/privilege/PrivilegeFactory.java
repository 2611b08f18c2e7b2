/*
 * Picks the factory that builds Org, User and Role objects: a class named by a system property
 * when it loads, otherwise the built-in PrivilegeFactoryImpl.
 */
package com.fr.web.privilege;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.privilege.core.impl.PrivilegeFactoryImpl;

import java.util.logging.Level;

public abstract class PrivilegeFactory {
	public static PrivilegeFactory newInstance() {
		//可以通过Property参数来设定PrivilegeFactory内部引用的各类实现类，以便作到第三方扩充Privilege类
		String privilegeFactoryProp = System.getProperty("com.fr.web.privilege.PrivilegeFactory");
		if(privilegeFactoryProp != null) {
			try {
				// Any failure to load, cast or instantiate the named class is logged as a warning
				// and falls through to the default factory.
				return (PrivilegeFactory) FRCoreContext.classForName(privilegeFactoryProp).newInstance();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		return new PrivilegeFactoryImpl();
	}
	
	public abstract Org createOrganization();
	
	public abstract User createUser();
	
	public abstract Role createRole();

}
