package com.fr.web.privilege.ldap;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Holds the LDAP URL and base DN. They are stored as the url and basedn attributes of one
 * LDAPConfig element.
 */
public class LDAPConfigure implements XMLable {
	private String ldapURL = "ldap://192.168.100.100:389/dc=corp,dc=example"; //LDAP URL
	private String baseDN = ""; //Base DN
	/**
	 * @return Returns the ldapURL.
	 */
	public String getLdapURL() {
		return ldapURL;
	}
	/**
	 * @param ldapURL The ldapURL to set.
	 */
	public void setLdapURL(String ldapURL) {
		this.ldapURL = ldapURL;
	}
	/**
	 * @return Returns the baseDN.
	 */
	public String getBaseDN() {
		return baseDN;
	}
	/**
	 * @param baseDN The baseDN to set.
	 */
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}
	
	/**
	 * fetch info from the configuration element.
	 * @param elem the configuration element.
	 */
	public void readXML(Element elem) {
		String tmpVal = null;
	    // An absent attribute keeps the current value, so an element naming only url leaves baseDN
	    // unchanged.
	    if ((tmpVal = BaseUtils.getAttrValue(elem, "url")) != null) {
	    	setLdapURL(tmpVal);
	    }
	    if ((tmpVal = BaseUtils.getAttrValue(elem, "basedn")) != null) {
	    	setBaseDN(tmpVal);
	    }
	}
	
	/**
	 * generate the configuration element.
	 * @param writer the output steam.
	 */
	public void writeXML(PrintWriter writer) {
		writer.println("<LDAPConfig url=\"" + (getLdapURL()) 
				+ "\" basedn=\"" + (getBaseDN()) + "\" />");
	}
    
	/**
     * 支持clon.
     * @return LDAPConfigure for clone
     */
	public Object clone() throws CloneNotSupportedException {
    	// Both fields are Strings, so the field-by-field copy from super.clone leaves the copy
    	// sharing nothing mutable.
    	LDAPConfigure lc = (LDAPConfigure)super.clone();
    	
    	return lc;
    }
	
}
