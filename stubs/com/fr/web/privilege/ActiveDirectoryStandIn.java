package com.fr.web.privilege;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;

/**
 * Stand-in for an Active Directory server, which can't be had here: UnboundID's in-memory directory
 * on 127.0.0.1 with the base dc=example,dc=com. Like Active Directory it takes binds as
 * user@example.com (as LDAPUtils sends them) and its user has a userPrincipalName and memberOf:
 * carol, password secret, a member of the group viewers.
 * <pre>java -cp CLASSPATH stubs/com/fr/web/privilege/ActiveDirectoryStandIn.java [PORT]</pre>
 * (port 10389 when none is given) serves it until stopped.
 */
public class ActiveDirectoryStandIn {

	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		// With no schema, memberOf is stored as given; Active Directory instead computes it from
		// group membership.
		config.setSchema(null);
		// a bind by userPrincipalName goes to that user's entry
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.endsWith("@example.com")) {
					request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + ",dc=example,dc=com",
							bind.getPassword().getValue()));
				}
			}
		});
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: cn=carol,dc=example,dc=com", "objectClass: user", "cn: carol", "userPassword: secret",
				"userPrincipalName: carol@example.com", "memberOf: CN=viewers,OU=groups,DC=example,DC=com");
		ldap.startListening();
		return ldap;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer ldap = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
		System.out.println("LDAP stand-in at ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
	}
}
