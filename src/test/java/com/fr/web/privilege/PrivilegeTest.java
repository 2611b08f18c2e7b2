package com.fr.web.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.web.ServerTestSupport;
import com.fr.web.privilege.core.impl.DefaultOrg;
import com.fr.web.privilege.core.impl.DefaultRole;
import com.fr.web.privilege.core.impl.DefaultUser;
import com.fr.web.privilege.ldap.LDAPConfigure;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W13 over a copy of the sample web application whose privilege.xml turns privileges on: user bob
 * of the organisation Sales has the role viewers, which may see grouped.cpt and whoami.cpt (the
 * session's user and role) but not parameter.cpt; LDAP users are checked against the stand-in
 * ActiveDirectoryStandIn (stubs/), where carol is a member of the group viewers.
 */
public class PrivilegeTest extends ServerTestSupport {
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void startServer() throws Exception {
		ldap = ActiveDirectoryStandIn.start(0);

		File webapp = copySampleWebApp();
		PrivilegeManager privilege = new PrivilegeManager();
		privilege.setUsePrivilege(true);
		privilege.setUseLDAP(true);
		Org org = new DefaultOrg();
		org.setID("1");
		org.setName("Sales");
		privilege.setOrg(org);
		Role role = new DefaultRole();
		role.setName("viewers");
		role.getPrivilege().addView(new FileFrag("/grouped.cpt", false));
		role.getPrivilege().addView(new FileFrag("/whoami.cpt", false));
		role.getPrivilege().addServerDS("sales");
		privilege.addRole(role);
		User bob = new DefaultUser();
		bob.setID("bob");
		bob.setName("Bob");
		bob.setPassword("pw");
		bob.setOrgID("1");
		bob.setOrgNames(new String[]{"Sales"});
		bob.addRoleName("viewers");
		privilege.addUser(bob);
		LDAPConfigure ldapConfigure = new LDAPConfigure();
		ldapConfigure.setLdapURL("ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
		privilege.setLdapConfigure(ldapConfigure);
		privilege.writeOutputStreamXML(new FileOutputStream(new File(webapp, "WEB-INF/resources/privilege.xml")));

		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		book.addReport(sheet);
		book.getReportParameterAttr().addParameter(new Parameter("FR_USER_ID", ""));
		book.getReportParameterAttr().addParameter(new Parameter("FR_ROLE_NAME", ""));
		sheet.addCellElement(new CellElement(0, 0, new Formula("=$FR_USER_ID")));
		sheet.addCellElement(new CellElement(1, 0, new Formula("=$FR_ROLE_NAME")));
		OutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/reportlets/whoami.cpt"));
		new TemplateExporter(out).exportReport(book);
		out.close();

		startServer(webapp);
	}

	@AfterClass
	public static void stopLDAP() {
		ldap.shutDown(true);
	}

	private static boolean refused(String query) throws Exception {
		return get(query).text().indexOf("<h3>No privilege</h3>") >= 0;
	}

	/** The user and role in the session, as a report sees them once its parameters are sent. */
	private static String whoami() throws Exception {
		String sessionID = get("op=getSessionID&reportlet=whoami.cpt").text().trim();
		get("op=dialog_parameters&sessionID=" + sessionID);
		return get("op=export&format=csv&sessionID=" + sessionID).text().trim();
	}

	@Test
	public void logInSeesPermittedReportletsOnlyThenLogOut() throws Exception {
		assertTrue(refused("reportlet=grouped.cpt"));
		// a wrong password logs nobody in
		assertEquals("", get("op=fs_u_login&uid=bob&pwd=wrong").text());
		assertTrue(refused("reportlet=grouped.cpt"));

		assertEquals("{uid: 'bob',uname: 'Bob'}", get("op=fs_u_login&uid=bob&pwd=pw").text());
		assertTrue(get("reportlet=grouped.cpt").text().indexOf("FR.PagePane") >= 0);
		assertTrue(refused("reportlet=parameter.cpt"));
		assertTrue(refused("op=getSessionID&reportlet=parameter.cpt"));
		assertEquals("bob,viewers", whoami());
		// op=td: the server data sets of the user's roles, with their columns
		String td = get("op=td").text();
		assertTrue(td, td.indexOf("<span>sales</span>") >= 0 && td.indexOf("<span tdName=\"sales\">REGION</span>") >= 0);

		// fs_u_profile: the new password must be confirmed
		assertEquals("false", get("op=fs_u_profile&uid=bob&o_pwd=pw&n_pwd=pw2&c_pwd=pw3").text());
		assertEquals("true", get("op=fs_u_profile&uid=bob&o_pwd=pw&n_pwd=pw2&c_pwd=pw2").text());

		get("op=fs_u_logout");
		assertTrue(refused("reportlet=grouped.cpt"));
		assertEquals("{uid: 'bob',uname: 'Bob'}", get("op=fs_u_login&uid=bob&pwd=pw2").text());
		get("op=fs_u_logout");
	}

	@Test
	public void roleOrUserNamedInTheRequestIsNoLogIn() throws Exception {
		// only the session, set by the login, says who the visitor is
		assertTrue(refused("reportlet=grouped.cpt&FR_ROLE_NAME=viewers"));
		assertTrue(refused("reportlet=grouped.cpt&REPORTLET_ROLE=viewers"));
		assertTrue(refused("reportlet=grouped.cpt&FR_USER_ID=bob"));
	}

	@Test
	public void ldapUser() throws Exception {
		// LDAPUtils is asked when the server's own users are not used
		FRContext.getPrivilegeManager().setUsePrivilege(false);
		try {
			get("op=fs_u_login&uid=carol&pwd=wrong");
			assertEquals(",", whoami());
			get("op=fs_u_login&uid=carol&pwd=secret");
			assertEquals("carol,viewers", whoami());
			get("op=fs_u_logout");
		} finally {
			FRContext.getPrivilegeManager().setUsePrivilege(true);
		}
	}
}
