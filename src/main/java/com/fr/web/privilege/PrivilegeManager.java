/*
 * Holds the privilege configuration: a root organization, lists of users and roles, flags for
 * privilege use, LDAP and multiple sign-in, and an LDAP configuration, and reads and writes them
 * as XML. readXML resets the org, users and roles, then rebuilds them from child elements with
 * objects made by PrivilegeFactory, while writeXML emits users, roles, the org and the LDAP
 * settings in that order. The user and role count methods put a SuperUser or SuperRole into an
 * empty list, so anything that asks for the count first sees at least one entry.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;
import com.fr.web.privilege.core.impl.SuperOrg;
import com.fr.web.privilege.core.impl.SuperRole;
import com.fr.web.privilege.core.impl.SuperUser;
import com.fr.web.privilege.ldap.LDAPConfigure;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrivilegeManager extends XMLFileManager {
    /**
     * Root of the organization tree; getOrg() fills it with a SuperOrg on demand, but
     * getOrg(String[]) reads the field directly.
     */
    private Org org;
	private List userList = new ArrayList();
	private List roleList = new ArrayList();
	/**
	 * Flags keep these defaults until a setter or readXML changes them: usePrivilege and useLDAP
	 * false, supportMultiSignIn true.
	 */
	private boolean usePrivilege = false;
	private boolean  useLDAP = false ;
	private boolean supportMultiSignIn =  true;
    private LDAPConfigure  ldapConfigure =  new LDAPConfigure();
	
	public PrivilegeManager() {
	}
	
	public void setOrg(Org rootOrg){
        this.org = rootOrg;
	}
	
	/**
	 * Lazily creates a SuperOrg, so this getter never returns null; a later setOrg replaces it.
	 */
	public Org getOrg() {
		if(org == null) {
		    org = new SuperOrg();
		}
		return org;
	}
	
	/**
	 * Starts from the field rather than getOrg(), so it returns null when no org has been set or
	 * read.
	 */
	public Org getOrg(String[] orgNames) {
	    Org parentOrg = org;
	    return populateOrgFromNames(parentOrg, orgNames, 0);
	}
	
	/**
	 * Walks down one level per name; if no child matches orgNames[idx], the current org is kept
	 * and that name is skipped. Example: names A, X, C with root to A to C and no X returns C; an
	 * empty array returns the starting org.
	 */
	private Org populateOrgFromNames(Org parentOrg, String[] orgNames, int idx) {
	    if(parentOrg == null || orgNames == null || orgNames.length <= idx) {
	        return parentOrg;
	    }
	    int childCount = parentOrg.getChildCount();
        for(int i = 0; i < childCount; i++) {
            Org tmpOrg = parentOrg.getChild(i);
            if(ComparatorUtils.equals(tmpOrg.getName(), orgNames[idx])) {
                parentOrg = tmpOrg;
                // break keeps the first child whose name matches.
                break;
            }
        }
        idx++;
        return populateOrgFromNames(parentOrg, orgNames, idx);
	}

	public boolean isSupportMultiSignIn() {
		return supportMultiSignIn;
	}

	public void setSupportMultiSignIn(boolean supportMultiSignIn) {
		this.supportMultiSignIn = supportMultiSignIn;
	}


	public void addUser(User user) {
		// Duplicates are judged by User.equals through List.contains.
		if(!userList.contains(user)) {
			userList.add(user);
		}
	}
	
	public void removeUser(User user) {
	    userList.remove(user);
	}
	
	public int getUserCount() {
		// Seeds a SuperUser into an empty list, so the count is at least one; this changes the
		// list, so even a manager whose users were cleared writes one user.
		if(userList.size() <= 0) {
			userList.add(new SuperUser());
		}
		return userList.size();
	}
	
	/**
	 * No seeding or bounds check; call getUserCount first on a list that may be empty.
	 */
	public User getUser(int index) {
		return (User) userList.get(index);
	}
	
	public String[] getAllUserIDs() {
		int uCount = getUserCount();
		String[] uns = new String[uCount];
		for(int i = 0; i < uCount; i++) {
		    uns[i] = getUser(i).getID(); 
		}
		return uns;
	}
	
	public String[] getAllRoleNames() {
		int rCount = getRoleCount();
		String[] rns = new String[rCount];
		for(int i = 0; i < rCount; i++) {
		    rns[i] = getRole(i).getName(); 
		}
		return rns;
	}
	
	public void clearUsers() {
	    userList.clear();
	}
	
	public User getUserWithID(String id) {
		int userCount = getUserCount();
		for(int i = 0; i < userCount; i++) {
			User tmpUser = getUser(i);
			if(ComparatorUtils.equals(id, tmpUser.getID()))
				return tmpUser;
		}
		return null;
	}
	
	/**
	 * A null org gives null; otherwise users are matched by org ID and the result may be an empty
	 * array.
	 */
	public User[] getUserWithOrg(Org org) {
	    if(org == null) {
	        return null;
	    }
		List uList = new ArrayList();
	    String oID = org.getID();
	    for(int i = 0; i < getUserCount(); i++) {
	        User user = getUser(i);
	        if(ComparatorUtils.equals(user.getOrgID(), oID)) {
	            uList.add(user);
	        }
	    }
		return (User[])uList.toArray(new User[uList.size()]);
	}
	
	public User[] getUserWithRole(Role role) {
	    if(role == null) {
	        return null;
	    }
		List uList = new ArrayList();
		String roleName = role.getName();
		for(int i = 0; i < getUserCount(); i++) {
	        User user = getUser(i);
	        // break stops at the first matching role name, so a user listing the role twice is
	        // added once.
	        for(int j = 0; j < user.getRoleNameCount(); j++) {
	            String tmpRoleName = user.getRoleName(j);
	            if(ComparatorUtils.equals(tmpRoleName, roleName)) {
	                uList.add(user);
	                break;
	            }
	        }
	    }
		return (User[])uList.toArray(new User[uList.size()]);
	}
	
	public void addRole(Role role){
		if(!roleList.contains(role)) {
			roleList.add(role);
		}
	}
	
	public int getRoleCount() {
	    // Same seeding as getUserCount, using a SuperRole.
	    if(roleList.size() <= 0) {
			roleList.add(new SuperRole());
		}
		return roleList.size();
	}
	
	public Role getRole(int index) {
		return (Role)roleList.get(index);
	}
	
	public void removeRole(Role selectedRole) {
	    roleList.remove(selectedRole);
	}
	
	public void clearRoles() {
		roleList.clear();
	}

	public Role getRoleWithName(String name) {
		int roleCount = getRoleCount();
		for(int i = 0; i < roleCount; i++) {
			Role tmpRole = getRole(i);
			if(ComparatorUtils.equals(name, tmpRole.getName()))
				return tmpRole;
		}
		return null;
	}
	
	public void setUsePrivilege(boolean usePrivilege) {
		this.usePrivilege = usePrivilege;
	}
	
	public boolean isUsePrivilege() {
		return usePrivilege;
	}
	
	public boolean isUseLDAP() {
		return useLDAP;
	}
	
	public void setUseLDAP(boolean useLDAP) {
		this.useLDAP = useLDAP;
	}

    public LDAPConfigure getLdapConfigure() {
        return ldapConfigure;
    }
    
    public void setLdapConfigure(LDAPConfigure ldapConfigure) {
        this.ldapConfigure = ldapConfigure;
    }
	
    public void readXML(Element element) {
        String tmpVal;
        // A missing attribute leaves the current flag; Boolean.valueOf gives true only for "true"
        // in any letter case, so any other text sets false.
        if((tmpVal = BaseUtils.getAttrValue(element, "usePrivilege")) != null) {
            setUsePrivilege(Boolean.valueOf(tmpVal).booleanValue());
        }
        if((tmpVal = BaseUtils.getAttrValue(element, "useLDAP")) != null) {
            setUseLDAP(Boolean.valueOf(tmpVal).booleanValue());
        }
		if ((tmpVal = BaseUtils.getAttrValue(element, "supportMultiSignIn")) != null) {
			setSupportMultiSignIn(Boolean.valueOf(tmpVal).booleanValue());
		}
        // org, roles and users are reset so the file replaces them; ldapConfigure is replaced only
        // when an LDAPConfig element exists, otherwise the previous one stays.
        org = null;
		clearRoles();
		clearUsers();
		NodeList nodeList = element.getChildNodes();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element tmpElem = (Element) node;
			String tagName = tmpElem.getTagName();
            if("Organization".equals(tagName)) {
                // A factory is chosen for each element through PrivilegeFactory.newInstance, so
                // the system property decides which classes are built; a later Organization
                // element replaces an earlier one.
                Org org = PrivilegeFactory.newInstance().createOrganization();
                org.readXML(tmpElem);
                setOrg(org);
            } else if ("User".equals(tagName)) {        	      
                User user = PrivilegeFactory.newInstance().createUser();
                user.readXML(tmpElem);
                addUser(user);
			} else if ("Role".equals(tagName)) {
                Role role = PrivilegeFactory.newInstance().createRole();
                role.readXML(tmpElem);
                addRole(role);
			} else if("LDAPConfig".equals(tagName)){
			    LDAPConfigure ldapConfigure = new LDAPConfigure();
			    ldapConfigure.readXML(tmpElem);
			    setLdapConfigure(ldapConfigure);
			}
		}
	}
    
	public void writeXML(PrintWriter writer) {
		// Booleans print as true or false, which readXML's Boolean.valueOf reads back.
		writer.println("<PrivilegeManager usePrivilege=\"" + isUsePrivilege() + "\"" 
		        + " useLDAP=\"" + isUseLDAP() + "\"" + " supportMultiSignIn=\"" + isSupportMultiSignIn() + "\"" + ">");
		// getUserCount, getRoleCount and getOrg fill in a SuperUser, SuperRole or SuperOrg when
		// empty, so writeXML is always called on at least one user, one role and an org.
		int userCount = getUserCount();
		if(userCount > 0) {
			for(int i = 0; i < userCount; i++) {
				User user = getUser(i);
				user.writeXML(writer);
			}
		}
		int roleCount = getRoleCount();
		if(roleCount > 0) {
			for(int i = 0; i < roleCount; i++) {
				Role role = getRole(i);
				role.writeXML(writer);
			}
		}
		if(getOrg() != null) {
		    Org org  = getOrg();
		    org.writeXML(writer);
		}
		
		if(getLdapConfigure() != null){
		    getLdapConfigure().writeXML(writer);
		}
		writer.println("</PrivilegeManager>");
	}
	
}
