/*
 * Serves a workspace portal page and the JSON for its navigation trees. dealWithWP may log the
 * user in, then renders the wp.js template into a string and embeds it in the index.html page.
 * Before wp.js is rendered, the shared template map is filled with a panel config built from the
 * face node tree, a home-tab item and the current user's details. Each tree panel carries a loader
 * URL with a nodeIndex; dealWithRequest answers it by writing that face node's subtree as a JSON
 * array. A static counter shared by every request keeps the generated node ids distinct.
 */
package com.fs.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.ProductConstants;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.face.FaceManager;
import com.fr.web.face.FaceNode;
import com.fr.web.face.FolderDef;
import com.fr.web.face.NodeDef;
import com.fr.web.face.SchedulerNodeDef;
import com.fr.web.face.ViewReportletDef;
import com.fr.web.face.WebURLDef;
import com.fr.web.face.WriteReportletDef;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.LoginDealWith;
import com.fr.web.privilege.core.PrivilegeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WPDealWith {

	private WPDealWith() {}
	
	/**
	 * Login is tried only when both username and password are present, and the page is rendered
	 * either way. The login must come before readWPScript, because refreshUserInfo reads the
	 * current user from the same request.
	 */
	public static void dealWithWP(HttpServletRequest req,
			                        HttpServletResponse res) throws Exception {
	    String username = WebUtils.getHTTPRequestParameter(req, "username");
	    String password = WebUtils.getHTTPRequestParameter(req, "password");
	    if(username != null && password != null) {
	        LoginDealWith.getLoginDealWith().login(username, password, req);
	    }
	    PrintWriter writer = WebUtils.createPrintWriter(res);
		Map map = WebUtils.createTemplateMap(req);
		map.put("charset", FRContext.getConfigManager().getServerCharset());
		// readWPScript also puts config, tabItems, needLogin, userID and userName into this map,
		// so index.html can use those keys as well as the rendered script.
		map.put("scripts", readWPScript(req, map));
		map.put("productName", ProductConstants.PRODUCT_NAME);
		ReportUtils.dealWithTemplate("/com/fs/wp/index.html", writer, map);
		writer.flush();
		writer.close();
	}
	
	/**
	 * Returns the rendered wp.js text. If rendering throws IOException, the warning is logged and
	 * whatever was written before the failure is returned, which may be empty.
	 */
	private static StringBuffer readWPScript(HttpServletRequest req, Map map) {
	    StringBuffer treeConfigSB = createConfigFromFaceAndDB(req);
	    // config must be in the map before wp.js is rendered below, because the template reads it.
	    map.put("config", treeConfigSB.toString());
	    
	    FaceManager faceManager = FRContext.getFaceManager();
        // The home tab is built only when a face manager exists and asks for a home page.
        // Otherwise tabItems is the JavaScript literal '', so the template still receives a valid
        // expression.
        if(faceManager != null && faceManager.isShowHomePage()) {
            String servletURL = WebUtils.createHttpURL(req);
            StringBuffer sBuf = new StringBuffer();
            
            sBuf.append("new Ext.ux.ManagedIframePanel({id: 'default-panel',");
            sBuf.append("title:'");
            // A configured title is JavaScript-encoded because it sits inside single quotes. When
            // no title is configured, the localized DEFAULT text is used.
            if(faceManager.getHomeTabTitle() == null) {
                sBuf.append(Inter.getLocText("DEFAULT"));
            } else {
                sBuf.append(CodeUtils.javascriptEncode(faceManager.getHomeTabTitle()));
            }
            sBuf.append("',");
            sBuf.append("closable:");
            sBuf.append(faceManager.isHomeTabClosable());
            sBuf.append(",");
            sBuf.append("autoScroll: true,");
            sBuf.append("defaultSrc:'");
            // With no configured path, the tab loads the bundled default.html through the
            // servlet's op=resource URL. A configured path is appended exactly as given.
            if(faceManager.getHomeURLPath() == null) {
                sBuf.append(servletURL).append("?op=resource&resource=/com/fs/wp/default.html");
            } else {
                sBuf.append(faceManager.getHomeURLPath());
            }
            sBuf.append("'})");
            map.put("tabItems", sBuf);
        } else {
            map.put("tabItems", "''");
        }
        
        // This must run before wp.js is rendered, because the template reads the user keys it
        // sets.
        refreshUserInfo(req, map);
        
	    StringWriter sw = new StringWriter();
	    try {
	        PrintWriter writer = new PrintWriter(sw);
	        ReportUtils.dealWithTemplate("/com/fs/wp/js/wp.js", writer, map);
	        writer.flush();
	        writer.close();
	    } catch (IOException e) {
	    	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	    }
	    
	    return sw.getBuffer();
	}
	
	/**
	 * Builds a JavaScript object literal of the form {items: ...}. The outlook view is assumed
	 * when there is no face manager, and a null root then produces the 'No Data!' placeholder. In
	 * the outlook view, items is an array of one panel per visible top-level child, laid out as an
	 * accordion. Otherwise items is a single tree that loads everything lazily.
	 */
	private static StringBuffer createConfigFromFaceAndDB(HttpServletRequest req) {
	    FaceManager faceManager = FRContext.getFaceManager();
	    boolean isOutLookView = true;
        FaceNode rootFaceNode = null;
        if(faceManager != null) {
            isOutLookView = faceManager.isOutlookView();
            rootFaceNode = faceManager.getRootFaceNode();
        }
        StringBuffer treeConfigSB = new StringBuffer("{");
        treeConfigSB.append("items:");
        
        if(isOutLookView) {
        	StringBuffer olSB = null;
            if(rootFaceNode != null && rootFaceNode.getChildCount() > 0) {
        		olSB = createOutLookJSON(req, rootFaceNode);
            }
            // olSB is null in two cases: when the root has no children, and when createOutLookJSON
            // found no child that was both accessible and shown.
            if(olSB == null) {
                treeConfigSB.append("{html: 'No Data!', border: false}");
            } else {
                treeConfigSB.append("[");
                treeConfigSB.append(olSB);
                treeConfigSB.append("]");
                treeConfigSB.append(",layout: 'accordion', layoutConfig: {animate: true}");
            }
        } else {
            treeConfigSB.append(createCommonTreeJSONFromFaceAndDB(req));
        }
        
        treeConfigSB.append("}");
        return treeConfigSB;
	}
	
	/**
	 * Builds one panel with the fixed ids Management-tp and root-atn. Its loader asks the servlet
	 * URL with op=fs_it_all and nodeIndex=-1, which createTreeChildrenByIndex treats as the whole
	 * root tree.
	 */
	private static StringBuffer createCommonTreeJSONFromFaceAndDB(HttpServletRequest req) {
        String nodeText = "root";
        String titleText = "Management";
        String servletURL = WebUtils.createHttpURL(req);
        StringBuffer treeSB = new StringBuffer("new Ext.fs.TaskPanel({");
        treeSB.append("id:'").append(titleText).append("-tp',");
        treeSB.append("title:'").append("Management").append("',");
        treeSB.append("root:new Ext.tree.AsyncTreeNode({");
        treeSB.append("id:'").append(nodeText).append("-atn',");
        treeSB.append("text:'").append(nodeText).append("',");
        treeSB.append("expanded:true,");
        treeSB.append("loader:new Ext.tree.TreeLoader({");
        treeSB.append("url:'").append(servletURL).append("?").append("op").append("=").append("fs_it_all").append("&nodeIndex=-1").append("'");
        treeSB.append("})");
        treeSB.append("})");
        treeSB.append("})");
        
        return treeSB;
    }
	
	private static StringBuffer createConfigFromFaceDef(HttpServletRequest req) {
	    FaceManager faceManager = FRContext.getFaceManager();
	    
	    if(faceManager == null || faceManager.getRootFaceNode() == null) {
	        return null;
	    }
	    
	    StringBuffer treeConfigSB = new StringBuffer("{");
	    treeConfigSB.append("items:");
	    FaceNode rootFaceNode = faceManager.getRootFaceNode();
	    int cCount = rootFaceNode.getChildCount();
	    if(cCount <= 0) {
	        treeConfigSB.append("{html: 'No data to be Shown!', border: false}");
	    } else {
	    	if(faceManager.isOutlookView()) {
	        	StringBuffer olSB = createOutLookJSON(req, rootFaceNode);
	        	if(olSB != null) {
	        	    treeConfigSB.append(olSB);
	        	    treeConfigSB.append(",layout: 'accordion', layoutConfig: {animate: true}"); 
	        	} else {
	        	    treeConfigSB.append("{html: 'No Data!', border: false}");
	        	}
	        } else {
	            treeConfigSB.append(createCommonTreeJSON(req, rootFaceNode, -1));
	        }
	    }
	    treeConfigSB.append("}");
	    return treeConfigSB;
	}
	
	/**
	 * Sets needLogin, userID and userName in one of three ways: anonymous when privileges are off,
	 * logged in when a user ID is found, and needLogin=true with empty values otherwise. It
	 * expects a non-null privilege manager.
	 */
	private static void refreshUserInfo(HttpServletRequest req, Map map) {
	    
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        if(!privilegeManager.isUsePrivilege()) {
            map.put("needLogin", "false");
            map.put("userID", "anonymous");
            map.put("userName", "anonymous");
        } else {
            String userID = PrivilegeUtils.getCurrentUserID(req);
            User user = PrivilegeUtils.getCurrentUser(req);
            if(userID != null) {
                map.put("needLogin", "false");
                // When an ID is known but no User object is found, the encoded ID is used as both
                // ID and name.
                if(user == null) {
                    map.put("userID", CodeUtils.javascriptEncode(userID));
                    map.put("userName", CodeUtils.javascriptEncode(userID));
                } else {
                    map.put("userID", CodeUtils.javascriptEncode(user.getID()));
                    map.put("userName", CodeUtils.javascriptEncode(user.getName()));
                }
                
            } else {
                map.put("needLogin", "true");
                map.put("userID", "");
                map.put("userName", "");
            }
        }
    }
	
	/**
	 * Emits one comma-separated panel for each top-level child that passes the access check and is
	 * not a hidden folder. Each panel gets i, its position among all children, so
	 * createTreeChildrenByIndex can map it back with getChild(i). For example, with children
	 * [hidden folder, B], B's panel carries nodeIndex=1. Returns null when no panel was emitted.
	 */
	private static StringBuffer createOutLookJSON(HttpServletRequest req, FaceNode rootFaceNode) {
	    StringBuffer outlookSB = new StringBuffer();
	    int cCount = rootFaceNode.getChildCount();
		boolean needComma = false;
	    for(int i = 0; i < cCount; i++) {
	        FaceNode faceNode = rootFaceNode.getChild(i);
	        if(PrivilegeUtils.hasFaceNodeAccessPrivilege(req, faceNode, true)) {
	        
	            NodeDef nodeDef = faceNode.getNodeDef();
	            if(nodeDef instanceof FolderDef && !((FolderDef)nodeDef).isShow()) {
	                continue;
	            }
	            if(needComma) {
	                outlookSB.append(",");
	        	}
	            needComma = true;
	            outlookSB.append(createCommonTreeJSON(req, faceNode, i));
	        }
	    }
	    if(!needComma) {
	        return null;
	    }
	    return outlookSB;
	}
	
	/**
	 * A nodeIndex of 0 or more adds a title. The value -1 gives an untitled root panel. Ids come
	 * from the encoded name, so two nodes with the same name produce the same panel and root ids.
	 * The loader URL carries op=fs_it_face and the index passed in.
	 */
	private static StringBuffer createCommonTreeJSON(HttpServletRequest req, FaceNode faceNode, int nodeIndex) {
	    NodeDef nodeDef = faceNode.getNodeDef();
	    String nodeText = CodeUtils.javascriptEncode(nodeDef == null ? "root" : nodeDef.getName());
	    String servletURL = WebUtils.createHttpURL(req);
        StringBuffer treeSB = new StringBuffer("new Ext.fs.TaskPanel({");
	    treeSB.append("id:'").append(nodeText).append("-tp',");
	    if(nodeIndex >= 0) {
	        treeSB.append("title:'").append(nodeText).append("',");
	    }
	    treeSB.append("root:new Ext.tree.AsyncTreeNode({");
	    treeSB.append("id:'").append(nodeText).append("-atn',");
	    treeSB.append("text:'").append(nodeText).append("',");
        treeSB.append("expanded:true,");
        treeSB.append("loader:new Ext.tree.TreeLoader({");
        treeSB.append("url:'").append(servletURL).append("?").append("op").append("=").append("fs_it_face")
              .append("&nodeIndex=").append(nodeIndex).append("'");
        treeSB.append("})");
        treeSB.append("})");
        treeSB.append("})");
        
	    return treeSB;
	}
	
	private static StringBuffer createCommonTreeJSONFromDB(HttpServletRequest req, String text, int state) {
        String nodeText = CodeUtils.javascriptEncode(text == null ? "root" : text);
        String servletURL = WebUtils.createHttpURL(req);
        StringBuffer treeSB = new StringBuffer("new Ext.fs.TaskPanel({");
        treeSB.append("id:'").append(nodeText).append("-tp',");
        if(state != -1) {
            treeSB.append("title:'").append(nodeText).append("',");
        }
        treeSB.append("root:new Ext.tree.AsyncTreeNode({");
        treeSB.append("id:'").append(nodeText).append("-atn',");
        treeSB.append("text:'").append(nodeText).append("',");
        treeSB.append("expanded:true,");
        treeSB.append("loader:new Ext.tree.TreeLoader({");
        treeSB.append("url:'").append(servletURL).append("?").append("op").append("=").append("fs_it_db")
              .append("&state=").append(state).append("'");
        treeSB.append("})");
        treeSB.append("})");
        treeSB.append("})");
        
        return treeSB;
    }
	
	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
	    req.getParameter("op");
	    createTreeChildrenByIndex(req, res);
	}
	
	/**
	 * Counter appended to every emitted child id. It is static, so it keeps growing across all
	 * requests for as long as the class is loaded, which keeps ids distinct even between nodes
	 * with the same name.
	 */
	private static int index = 0;
	/**
	 * nodeIndex must be a number, because parseInt throws on a missing or non-numeric value. The
	 * value -1 serializes the whole root. An index below the child count serializes that child's
	 * subtree, with the child's definition seeded into the ancestor list. With no face tree, or an
	 * index at or beyond the child count, no response body is written.
	 */
	private static void createTreeChildrenByIndex(HttpServletRequest req, HttpServletResponse res) throws Exception {
	    FaceManager faceManager = FRContext.getFaceManager();
	    if(faceManager == null || faceManager.getRootFaceNode() == null) {
	        return ;
	    }
	    FaceNode rootFaceNode = faceManager.getRootFaceNode();
	    String nodeIndexStr = WebUtils.getHTTPRequestParameter(req, "nodeIndex");
	    int nodeIndex = Integer.parseInt(nodeIndexStr);
	    String treeChildrenStr = null;
	    if(nodeIndex == -1) {
	        treeChildrenStr = createTreeChildrenJSON(req, rootFaceNode, new ArrayList()).toString();
	    } else {
	        if(nodeIndex < rootFaceNode.getChildCount()) {
	            List parentNodeList = new ArrayList();
	            parentNodeList.add(rootFaceNode.getChild(nodeIndex).getNodeDef());
	            treeChildrenStr = createTreeChildrenJSON(req, rootFaceNode.getChild(nodeIndex), parentNodeList).toString();
	        }
	    }
	    if(treeChildrenStr == null) {
	        return ;
	    }
	    PrintWriter writer = WebUtils.createPrintWriter(res);
	    writer.println(treeChildrenStr);
	    writer.flush();
	    writer.close();
	}
	
	/**
	 * 创建faceNode下面的树型结构子节点，包括所有的子子孙孙节点
	 */
	private static StringBuffer createTreeChildrenJSON(HttpServletRequest req, FaceNode faceNode, List parentFaceNodeList) {
	    // Recursively serializes every descendant that passes the access check into a JSON array.
	    // A folder is skipped only when it has no children at all. A folder whose children are all
	    // inaccessible is still emitted, with an empty children array. A leaf looks like {id:
	    // 'Sales3-cn',text: 'Sales',iconCls: 'icon-viewreportlet',singleClickExpand: true,leaf:
	    // true,href: '...'}.
	    StringBuffer childrenSB = new StringBuffer("[");
	    int cCount = faceNode.getChildCount();
		boolean needComma = false;
	    for(int i = 0; i < cCount; i++) {
	        FaceNode cFaceNode = faceNode.getChild(i);
	        NodeDef cNodeDef = cFaceNode.getNodeDef();
	        if(PrivilegeUtils.hasFaceNodeAccessPrivilege(req, cFaceNode, false) ) {
		        int childCount = cFaceNode.getChildCount();
		        if(cNodeDef instanceof FolderDef && childCount <= 0) {
		            continue;
		        }
		        if(needComma) {
		            childrenSB.append(",");
		        }
		        needComma = true;
		        childrenSB.append("{");
		        // The id is the name plus the counter. For example, Sales with the counter at 3
		        // gives 'Sales3-cn' and leaves the counter at 4.
		        childrenSB.append("id: '")
		        	.append(CodeUtils.javascriptEncode(cNodeDef.getName() + (index ++)))
		        	.append("-cn',");
		        childrenSB.append("text: '").append(CodeUtils.javascriptEncode(cNodeDef.getName())).append("',");
		        // Any definition type not listed here gets an empty iconCls.
		        if(cNodeDef instanceof WebURLDef) {
		            childrenSB.append("iconCls: 'icon-web',");
		        } else if(cNodeDef instanceof WriteReportletDef) {
		            childrenSB.append("iconCls: 'icon-writereportlet',");
		        } else if(cNodeDef instanceof ViewReportletDef) {
		            childrenSB.append("iconCls: 'icon-viewreportlet',");
		        } else if(cNodeDef instanceof SchedulerNodeDef) {
		            childrenSB.append("iconCls: 'icon-scheduler',");
		        } else {
		            childrenSB.append("iconCls: '',");
		        }
		        childrenSB.append("singleClickExpand: true,");
		        
		        if(cNodeDef instanceof FolderDef) {
		            childrenSB.append("leaf: false,");
		        	// The folder is pushed before recursing and popped right after. This keeps the
		        	// list holding exactly the ancestor folder definitions of the node being
		        	// serialized, with the top-level child first when seeded by
		        	// createTreeChildrenByIndex.
		        	parentFaceNodeList.add(cNodeDef);
		            childrenSB.append("children: ").append(createTreeChildrenJSON(req, cFaceNode, parentFaceNodeList));
		            parentFaceNodeList.remove(parentFaceNodeList.size() - 1);
		        } else {
		            childrenSB.append("leaf: true,");
		            // The URI from the node definition is placed between quotes as returned,
		            // without JavaScript encoding.
		            childrenSB.append("href: '").append(cNodeDef.createURI(req)).append("'");
		        }
		        
		        childrenSB.append("}");
	        }
	    }
	    childrenSB.append("]");
	    return childrenSB;
	}

	private static StringBuffer createTreeChildrenJSONFromDB(ResultSet rs, boolean isOutLookView) throws SQLException {
	    StringBuffer childrenSB = new StringBuffer("[");
	    String taskID, taskName, url;
	    int state;
	    if(isOutLookView) {
	        int i = 0;
	        while (rs.next()) {
	            taskID = rs.getString("TaskID");
	            taskName = rs.getString("TaskName");
	            url = rs.getString("URL");
	            if(i != 0) {
	                childrenSB.append(",");
	            }
	            i ++;
	            childrenSB.append("{");
	            childrenSB.append("id: '").append(taskID).append("-cn',");
	            childrenSB.append("text: '").append(taskName).append("',");
	            
	            childrenSB.append("singleClickExpand: true,");
	            childrenSB.append("leaf: true,");
	            
	            childrenSB.append("href: '").append(url).append("'");
	            
	            childrenSB.append("}");
	        }
	    } else {
	        while(rs.next()) {
	            taskID = rs.getString("TaskID");
	            url = rs.getString("URL");
	            state = rs.getInt("State");
	        }
	    }
	    childrenSB.append("]");
	    return childrenSB;
	}
}
