/*
 * Answers two lookup requests selected by the op parameter: the names of server table data and the
 * column names of one named table data, each written as a JSON array of objects with identical
 * text and value fields. When the privilege manager is in use, both lists are limited to the
 * server data sources granted to the role whose name is stored in the session attribute
 * FR_ROLE_NAME.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.data.TableData;
import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.Role;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 该类根据op参数将请求分发到不同的处理方法
 *
 */
public class UtilsDealWith {

	/**
	 * 获取具体的控制器,根据op参数
	 * 
	 * @param req  HttpServletRequest请求
	 * @param res HttpServletResponse响应
	 * @throws Exception 异常
	 */
	public static void dealWithOperation(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		if (op == null) {
			return;
		}
		// Lowercasing makes the op match case-insensitive; any other op value returns without
		// writing a response.
		op = op.toLowerCase();
		if ("utils_servertabledataname".equals(op)) {
			dealWithServerTableDataName(req, res);
		} else if ("utils_servertabledatacolumn".equals(op)) {
			dealWithServerTableDataColumn(req, res);
		}
	}
	/**
	 * 通过op=utils_servertabledataname, 返回服务器上所有tabledata的名字
	 * 使用示例:${factory}?op=utils_servertabledataname
	 * 
	 * @param req
	 *            HttpServletRequest请求
	 * @param res
	 *            HttpServletResponse响应
	 * @throws Exception
	 *             异常
	 */
	private static void dealWithServerTableDataName(HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONArray array=new JSONArray();
		PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
		if (privilegeManager.isUsePrivilege()) {
			HttpSession session = req.getSession();
			// The role name is only used when the attribute is non-null, so the string "null" that
			// concatenation would give for a missing attribute is never looked up.
			String roleName = "" + session.getAttribute("FR_ROLE_NAME");
			Role role = session.getAttribute("FR_ROLE_NAME") == null ? null : privilegeManager.getRoleWithName(roleName);
			Privilege privilege = role == null ? null : role.getPrivilege();
			// No role attribute, unknown role or missing privilege all give a count of 0 and
			// therefore an empty array "[]".
			int serverDSCount = privilege == null ? 0 : privilege.getServerDSCount();
			for (int i = 0; i < serverDSCount; i++) {
				String name = privilege.getServerDS(i);
				JSONObject object=new JSONObject();
				object.put("text", name);
				object.put("value", name);
				array.put(object);
			}
		} else {
			// Without privileges every table data name known to the datasource manager is listed.
			Iterator tableDataNameIterator = FRContext.getDatasourceManager().getTableDataNameIterator();
			while (tableDataNameIterator.hasNext()) {
				String name = (String) tableDataNameIterator.next();
				JSONObject object=new JSONObject();
				object.put("text", name);
				object.put("value", name);
				array.put(object);
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		array.write(writer);
		writer.flush();
		writer.close();
	}
	
	/**
	 * 通过 op=utils_servertabledatacolumn&name=${tableDataName}返回当前设定的tableDataName的所有字段列表 
	 * 使用示例:${factory}?op=utils_servertabledatacolumn&name=${tableDataName}
	 * 
	 * @param req
	 *            HttpServletRequest请求
	 * @param res
	 *            HttpServletResponse响应
	 * @throws Exception
	 *             异常
	 */
	private static void dealWithServerTableDataColumn(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String tableDataName = WebUtils.getHTTPRequestParameter(req, "name");
		TableData td = FRContext.getDatasourceManager().getTableData(tableDataName);
		PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
		// A table data the role is not granted is treated as not found, so the caller gets "[]"
		// rather than an error.
		if (privilegeManager.isUsePrivilege() && !isAllowedServerDS(req, privilegeManager, tableDataName)) {
			td = null;
		}
		JSONArray jSONArray = new JSONArray();
		// A null table data, whether missing or denied, yields zero columns and an empty array.
		int len = td == null ? 0 :td.getColumnCount();
		for (int i =0; i< len; i++) {
			String name = td.getColumnName(i);
			JSONObject object=new JSONObject();
			object.put("text", name);
			object.put("value", name);
			jSONArray.put(object);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jSONArray.write(writer);
		writer.flush();
		writer.close();
	}

	/**
	 * Grants access only on an exact, case-sensitive match between tableDataName and one of the
	 * role's server data source names.
	 */
	private static boolean isAllowedServerDS(HttpServletRequest req, PrivilegeManager privilegeManager, String tableDataName) {
		Object roleName = req.getSession().getAttribute("FR_ROLE_NAME");
		Role role = roleName == null ? null : privilegeManager.getRoleWithName("" + roleName);
		Privilege privilege = role == null ? null : role.getPrivilege();
		// A missing role attribute, unknown role, role without privilege or null name is denied.
		if (privilege == null || tableDataName == null) {
			return false;
		}
		for (int i = 0; i < privilege.getServerDSCount(); i++) {
			if (tableDataName.equals(privilege.getServerDS(i))) {
				return true;
			}
		}
		return false;
	}
}
