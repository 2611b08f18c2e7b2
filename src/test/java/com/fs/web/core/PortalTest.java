/*
 * Checks the portal pages: login through op=fs, the folder tree built from face.xml, an embedded
 * reportlet's script and the toolbar of a report to fill. Setup writes privilege.xml and face.xml
 * into the copied web application before the server starts. treeView switches the shared
 * FaceManager to tree view and restores outlook view in finally, so the other test is unaffected
 * whichever runs first.
 */
package com.fs.web.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.web.ServerTestSupport;
import com.fr.web.face.FaceManager;
import com.fr.web.face.FaceNode;
import com.fr.web.face.FolderDef;
import com.fr.web.face.NodeDef;
import com.fr.web.face.ViewReportletDef;
import com.fr.web.face.WebURLDef;
import com.fr.web.face.WriteReportletDef;
import com.fr.web.privilege.FileFrag;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.impl.DefaultRole;
import com.fr.web.privilege.core.impl.DefaultUser;
import com.fr.web.schedule.ReportletInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W14 over a copy of the sample web application whose face.xml has the folder Reports with the
 * reportlet Sales (grouped.cpt), the report to fill Fill (fill.cpt, for the role writers only), the
 * URL Home and an empty folder; privileges are on and bob has the role viewers.
 */
public class PortalTest extends ServerTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		File webapp = copySampleWebApp();
		PrivilegeManager privilege = new PrivilegeManager();
		privilege.setUsePrivilege(true);
		Role role = new DefaultRole();
		role.setName("viewers");
		// viewers may see fill.cpt too, yet its node is for writers only, so the tree test shows
		// node roles filtering the tree apart from file privileges.
		role.getPrivilege().addView(new FileFrag("/grouped.cpt", false));
		role.getPrivilege().addView(new FileFrag("/fill.cpt", false));
		privilege.addRole(role);
		User bob = new DefaultUser();
		bob.setID("bob");
		bob.setName("Bob");
		bob.setPassword("pw");
		bob.addRoleName("viewers");
		privilege.addUser(bob);
		privilege.writeOutputStreamXML(new FileOutputStream(new File(webapp, "WEB-INF/resources/privilege.xml")));

		FaceManager face = new FaceManager();
		FaceNode reports = node(face.getRootFaceNode(), new FolderDef(), "Reports");
		ViewReportletDef sales = new ViewReportletDef();
		sales.addReportletInfo(reportlet("grouped.cpt"));
		node(reports, sales, "Sales");
		WriteReportletDef fill = new WriteReportletDef();
		fill.setReportletInfo(reportlet("fill.cpt"));
		fill.addRoleName("writers");
		node(reports, fill, "Fill");
		WebURLDef home = new WebURLDef("Home");
		// The portal replaces $(servletURL) with /ReportServer, as the assertions on the page and
		// tree expect.
		home.setURL("$(servletURL)?op=resource&resource=/com/fs/wp/default.html");
		node(reports, home, "Home");
		node(reports, new FolderDef(), "Empty");
		face.writeOutputStreamXML(new FileOutputStream(new File(webapp, "WEB-INF/resources/face.xml")));

		startServer(webapp);
	}

	/**
	 * Names the definition, wraps it in a new FaceNode under parent and returns that node so
	 * children can be added to it.
	 */
	private static FaceNode node(FaceNode parent, NodeDef nodeDef, String name) {
		nodeDef.setName(name);
		FaceNode node = new FaceNode();
		node.setNodeDef(nodeDef);
		parent.addChild(node);
		return node;
	}

	/**
	 * A ReportletInfo carrying only the template path.
	 */
	private static ReportletInfo reportlet(String path) {
		ReportletInfo info = new ReportletInfo();
		info.setReporletPath(path);
		return info;
	}

	@Test
	public void portalTreeAndEmbeddedReportlet() throws Exception {
		String page = get("op=fs&username=bob&password=wrong").text();
		// A wrong password leaves the page with no user, shown by the empty id and name.
		assertTrue(page, page.indexOf("FS.user(true, '', '');") >= 0);

		page = get("op=fs&username=bob&password=pw").text();
		assertTrue(page, page.indexOf("FS.user(false, 'bob', 'Bob');") >= 0);
		// "#(" would be a template placeholder left unfilled.
		assertFalse(page, page.indexOf("#(") >= 0);
		assertTrue(page.indexOf("items:[new Ext.fs.TaskPanel({id:'Reports-tp',title:'Reports',") >= 0);
		// Reports is the root's first child, hence nodeIndex=0.
		assertTrue(page.indexOf("url:'/ReportServer?op=fs_it_face&nodeIndex=0'") >= 0);
		assertTrue(page.indexOf("defaultSrc:'/ReportServer?op=resource&resource=/com/fs/wp/default.html'") >= 0);
		assertTrue(get("op=resource&resource=/com/fs/wp/default.html").text().indexOf("<h3>Welcome</h3>") >= 0);

		// the folder's tree: the empty folder and the node of another role are left out
		String tree = get("op=fs_it_face&nodeIndex=0").text();
		assertTrue(tree, tree.indexOf("text: 'Sales',iconCls: 'icon-viewreportlet',singleClickExpand: true,leaf: true,"
				+ "href: 'ReportServer?reportlet=grouped.cpt'}") >= 0);
		assertTrue(tree, tree.indexOf("href: '/ReportServer?op=resource&resource=/com/fs/wp/default.html'}") >= 0);
		assertFalse(tree, tree.indexOf("'Fill'") >= 0 || tree.indexOf("'Empty'") >= 0);

		String script = get("op=fs_emb_reportlet&taskID=Sales-cn&title=Sales&href="
				+ URLEncoder.encode("ReportServer?reportlet=grouped.cpt", "UTF-8")).text();
		assertTrue(script, script.indexOf("var url = 'ReportServer?reportlet=grouped.cpt', id = 'Sales-cn', title = 'Sales';") >= 0);
		// the toolbar of a report to fill shown in the portal
		String sessionID = get("op=getSessionID&reportlet=fill.cpt&__rtype__=write").text().trim();
		String toolbar = get("op=fs_emb_toolbar&sessionID=" + sessionID).text();
		assertTrue(toolbar, toolbar.indexOf("writeReportButton") >= 0 && toolbar.indexOf("verifyReportButton.disable();") >= 0);
		// each button the script adds is the one it made
		Matcher added = Pattern.compile("addButton\\((\\w+)\\)").matcher(toolbar);
		while (added.find()) {
			assertTrue(toolbar, toolbar.indexOf(added.group(1) + " = new Ext.Toolbar.Button(") >= 0);
		}
	}

	@Test
	public void treeView() throws Exception {
		FRContext.getFaceManager().setOutlookView(false);
		try {
			String page = get("op=fs").text();
			assertTrue(page, page.indexOf("{items:new Ext.fs.TaskPanel({id:'Management-tp',") >= 0);
			// nodeIndex=-1 asks for the whole tree from the root.
			assertTrue(page.indexOf("url:'/ReportServer?op=fs_it_all&nodeIndex=-1'})})})}") >= 0);
			String tree = get("op=fs_it_all&nodeIndex=-1").text();
			assertTrue(tree, tree.indexOf("text: 'Reports',iconCls: '',singleClickExpand: true,leaf: false,children: [{") >= 0);
			assertTrue(tree, tree.indexOf("text: 'Sales'") >= 0);
		} finally {
			FRContext.getFaceManager().setOutlookView(true);
		}
	}
}
