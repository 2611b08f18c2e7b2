package com.fr.web.privilege.ldap;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP utils class.
 */
public class LDAPUtils {

	/**
	 * No default constructor for the utils class.
	 */
	private LDAPUtils() {
	}
	
	/**
	 * new a directory context from a LDAP url, a userID and its user password.
	 * @param url LDAP url
	 * @param userID user ID.
	 * @param userPWD user password.
	 * @return directory context.
	 */
	private static DirContext getDirContext(String url, String userID, String userPWD) {
		
		// Uses JNDI's LDAP provider with simple bind; the principal and password are passed as
		// given.
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		props.put("java.naming.provider.url", url);  
		props.put("java.naming.security.authentication", "simple");  
		props.put("java.naming.security.principal", userID);  //String userID
		props.put("java.naming.security.credentials", userPWD);  //String userPW
		  
		DirContext ctx = null; 
		try {
			// Creating the context performs the bind, so a wrong password surfaces here as a
			// NamingException.
			ctx = new InitialDirContext(props);
			FRContext.getLogger().log(Level.INFO, "LDAP login successfully!");
		} catch(NamingException e) {
			// On failure the error is logged and null is returned; callers test for null instead
			// of catching.
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}  
		return ctx;
	}
	
	
	/**
	 * when using Active Directory, the userID needs to be userID@domain.
	 * Unless the LDAP URL contains '@', the domain is built from the dc
	 * components after the last '/' of the URL.
	 * @param userID the login userID.
	 * @param adURL the AD URL.
	 * @return userID@domain, or userID if adURL is null or contains '@'.
	 */
	private static String refreshPrincipalName(String userID, String adURL) {
		// A URL that already contains '@' is taken to carry the domain, so the user ID is returned
		// unchanged.
		if (adURL == null || adURL.indexOf("@") != -1) {
			return userID;
		}
		
		String dcStr = adURL.substring(adURL.lastIndexOf("/") + 1); //dcStr = dc=example,dc=com
		String[] dcs = dcStr.split(","); // --- > {dc=example,dc=com}
		StringBuffer principalSB = new StringBuffer(userID);
		int length;
		if ((length = dcs.length) > 0) {
			principalSB.append("@");
			for (int i = 0; i < length; i++) {
				if (i != 0) {
					principalSB.append(".");
				}
				principalSB.append(dcs[i].substring(3));
			}
		}
		
		return principalSB.toString();
	}
	
	/**
	 * LDAP login, which will return the user's group information(from LDAP server 
	 * and REMEDY server).
	 * @param userID the login user ID.
	 * @param userPWD the login user password.
	 * @return  the user own groups, split by ".,;", or null if none were found.
	 */
	public static String login(String userID, String userPWD) {
		if (userID == null || userPWD == null) {
			return null;
		}
		//get ldap configuration.
		LDAPConfigure ldapConfigure = FRContext.getPrivilegeManager().getLdapConfigure();
	
		// The same user@domain string is used both to bind and as the userPrincipalName searched
		// for below.
		String principal = refreshPrincipalName(userID, ldapConfigure.getLdapURL());
		DirContext ctx = getDirContext(ldapConfigure.getLdapURL(), principal, userPWD);
		StringBuffer roleSB = new StringBuffer();
		// If the bind failed, directory groups are skipped, but the database lookup below still
		// runs.
		if (ctx != null) {
			//First, get ldap role group.
		    SearchControls searchControls = new SearchControls();  
		    searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);  
		    searchControls.setReturningAttributes(new String[]{"memberOf"});  
		    String filter = "(&(objectClass=user)(userPrincipalName={0}))";

		    // An empty name searches from the context root, which is the DN given in the provider
		    // URL.
		    String baseDN = "";
		    NamingEnumeration nEnum = null;
		    try {
		    	nEnum = ctx.search(baseDN, filter, new Object[]{principal}, searchControls);
		    	// Only the first matching entry is read.
		    	if (nEnum != null && nEnum.hasMoreElements()) {
		    		SearchResult sr = (SearchResult) nEnum.nextElement();  
		    		Attributes attributes = sr.getAttributes();
		    		if (null!=attributes) { 
		    			// needS puts the ".,;" separator before every group except the first.
		    			boolean needS = false;
		    			NamingEnumeration ne = attributes.getAll();
		    			while (ne.hasMoreElements()) {  
		    				Attribute attr = (Attribute) ne.nextElement(); 
		    				if (attr.getID().equals("memberOf")) {  
		    					NamingEnumeration e = attr.getAll();
		    					while (e.hasMoreElements()) {
		    						if (needS) {
		    							roleSB.append(".,;");
		    						}
		    						//格式化出CN值。如：CN=admins,OU=myRole,DC=example,DC=com
		    						//获得： admins
		    						String[] roleStrs = ((String)e.nextElement()).split(",");
		    						String roleStr = roleStrs[0].substring(3);
		    						roleSB.append(roleStr);
		    						needS = true;
		    					}  
		    				}  
		    			}
		    			roleSB.toString(); 
		    		} else {
		    			// no attributes for the found user: give up without asking Remedy
		    			return null;
		    		}
		    	}
		    } catch(NamingException e) {
		    	FRContext.getLogger().log(Level.WARNING, e.getMessage());
		    } finally {
		    	// The context is closed whether or not the search succeeded; a failure to close is
		    	// ignored.
		    	try {
		    		ctx.close();
		    		ctx = null;
		    	} catch(NamingException e) {
		    		ctx = null;
		    	}
		    }
		}
		
		//Second, get role group with Remedy
		//Sample Remedy UserID ---> Supervisor1
		DatasourceManager datasourceManager = FRContext.getDatasourceManager();
		// The second lookup runs only when a connection with this name exists and is a
		// DatabaseConnection.
		Connection privDatasource = datasourceManager.getConnection("Remedy");
		if (privDatasource != null && privDatasource instanceof DatabaseConnection) {
			DatabaseConnection privDatabase = (DatabaseConnection)privDatasource;
			TableData dbTableData = new DBTableData(privDatabase, "select C536870919, C536870920" +
					" from T311 where C70000102='" + userID.replace("'", "''") + "'");
			int rowCount = 0;
			try {
				// A failed count is logged and treated as zero rows, so no role is added.
				rowCount = dbTableData.getRowCount();
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			System.out.println("Row Count: " + rowCount);
			if (rowCount > 0) {
				//Query Result ---> Role Name: Supervisor ID: 312
				try {
					// Only the first row is used. It is recorded as "name(id)", e.g.
					// "Supervisor(312)", and then CJK-encoded.
					Object gName = dbTableData.getValueAt(0, 0);
					Object gId = dbTableData.getValueAt(0, 1);
					System.out.println("Role Name from Remedy:    " + gName + "(" + gId + ")");
					// A separator is added only when directory groups are already in the buffer.
					if (roleSB.length() > 0) {
						roleSB.append(".,;");
					}
					roleSB.append(CodeUtils.cjkEncode(gName + "(" + gId + ")"));
				} catch (TableDataException e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
			try {
				// The table data is released even when no row was read.
				dbTableData.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If neither source gave a role, the result is null, never an empty string.
		if (roleSB.length() > 0) {
			return roleSB.toString();
		} else {
			return null;
		}
	}
}
