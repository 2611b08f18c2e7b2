/*
 * Answers access questions for the current web request by reading the logged-in user ID and role
 * names from the HTTP session and resolving them through the privilege manager obtained from
 * FRContext. getCurrentUserID feeds getCurrentUser, and both feed getCurrentUserRoles, which the
 * reportlet, face-node and cell checks call to learn what the caller may do. accessReportlet
 * normalises the path and reads the request op before handing off to hasLegalAccess. When the
 * privilege manager reports privileges off, the reportlet, face-node and cell checks grant access.
 * Results are booleans or arrays, except the table-data lookup, which fills two caller-supplied
 * ListSets.
 */
package com.fr.web.privilege.core;

import com.fr.base.FRContext;
import com.fr.base.core.util.ListSet;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.web.core.WebUtils;
import com.fr.web.face.FaceNode;
import com.fr.web.face.NodeDef;
import com.fr.web.privilege.FileFrag;
import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and no fields; every call reads its state from the request session and
 * FRContext.
 */
public class PrivilegeUtils {

    /**
     * Returns the decoded session user ID, or null when the session holds none or reading or
     * decoding throws; the exception is logged as a warning and not propagated. The no-argument
     * getSession creates a session if the request has none.
     */
    public static String getCurrentUserID(HttpServletRequest req) {
        String userID = null;
        try {
            // Only the login puts the user in the session; a request parameter is not trusted.
            Object sessionUserID = req.getSession().getAttribute("FR_USER_ID");
            // Concatenating with an empty string turns any attribute object into its String form
            // before decoding.
            userID = sessionUserID == null ? null : WebUtils.decodeText("" + sessionUserID, req);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "No legal FineServer User has logged in!");
        }
        return userID;
    }


    /**
     * 返回当前用户
     *
     * @param req
     * @return 当前用户，没有则返回null
     */
    public static User getCurrentUser(HttpServletRequest req) {
        String userID = getCurrentUserID(req);
        if (userID == null) {
            return null;
        }
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        // The ID is passed as is; whatever getUserWithID returns for an unknown ID goes straight
        // back to the caller.
        return privilegeManager.getUserWithID(userID);
    }


    /**
     * Builds the role list from one of two sources: a role string in the session, or, when the
     * session has none, the role names stored on the logged-in user. Returns null rather than an
     * empty array when nothing matches, so callers must test for null as well as length.
     */
    public static Role[] getCurrentUserRoles(HttpServletRequest req) {
        String roleStr = null;
        try {
            // Roles come from the session that the login or the host set up, not from the request.
            Object sessionRole = req.getSession().getAttribute("FR_ROLE_NAME");
            if (sessionRole == null) {
                // REPORTLET_ROLE is read only when FR_ROLE_NAME is absent.
                sessionRole = req.getSession().getAttribute("REPORTLET_ROLE");
            }
            roleStr = sessionRole == null ? null : WebUtils.decodeText("" + sessionRole, req);
        } catch (Exception e) {
            // ignore
        }
        List tmpRoleList = new ArrayList();
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        if (roleStr != null) {//角色名以.,;分隔
            String[] roleStrs = roleStr.split(".,;");
            int rCount = privilegeManager.getRoleCount();
            // Roles are scanned in the manager's order with session names inner, so the result
            // follows the manager's order, and a name repeated in the session string adds its role
            // once per repeat.
            for (int i = 0; i < rCount; i++) {
                Role role = privilegeManager.getRole(i);
                int rnCount = roleStrs.length;
                for (int j = 0; j < rnCount; j++) {
                    if (role.getName().equals(roleStrs[j])) {
                        tmpRoleList.add(role);
                    }
                }
            }
        } else {//从权限系统获取用户可用的权限
            User user = getCurrentUser(req);
            // A user with no role names yields null here, before any lookup.
            if (user == null || user.getRoleNameCount() <= 0) {
                return null;
            }
            for (int i = 0; i < user.getRoleNameCount(); i++) {
                String roleName = user.getRoleName(i);
                Role role = privilegeManager.getRoleWithName(roleName);
                // Role names the manager cannot resolve are skipped without notice.
                if (role != null) {
                    tmpRoleList.add(role);
                }
            }
        }
        Role[] roles = null;
        if (tmpRoleList.size() > 0) {
            roles = new Role[tmpRoleList.size()];
            tmpRoleList.toArray(roles);
        }
        return roles;
    }


    /**
     * view：查看权限//可能是cpt，可能是form
     * form：写权限//可能是cpt，可能是form
     */
    public static boolean accessReportlet(HttpServletRequest req, String reportlet, boolean isDir) {
        if (reportlet == null) {
            return true;
        }
        if (reportlet.indexOf(".") != -1 && !reportlet.endsWith(".cpt")) {
            return true;
        }

        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        if (!privilegeManager.isUsePrivilege()) {
            return true;//集成和necore模式不控制访问
        }
        if (isDir) {
            return true;
        }
        if (!reportlet.startsWith("/")) {//使相对路径与绝对路径写法一致
            reportlet = new StringBuffer().append("/").append(reportlet).toString();//相对路径一律在前面加/
        }
        // The op parameter decides which privilege list of each role is consulted.
        int checkType = createCheckType(req);
        return hasLegalAccess(req, reportlet, checkType);
    }


    /**
     * 根据Request中的参数来判断接下来所要作的工作。
     *
     * @param req
     * @return 0为查看权限，1为填报权限
     */
    private static int createCheckType(HttpServletRequest req) {
        String op = null;
        try {
            op = WebUtils.getHTTPRequestParameter(req, "op");
        } catch (Exception e) {
            // ignore
        }
        if (op == null) {
            //没有op，则默认为查看权限
            return 0;

        }
        if ("write".equals(op)) {
            return 1;
        }
        return 0;
    }


    /**
     * 判断该用户是否有权限访问该报表：这里已经处理了相对路径和绝对路径对照，是正确的。
     *
     * @param req        the request
     * @param reportlet  the report url
     * @param privileges the reportlet privilege type, 0 for view and 1 for write.
     * @return if has access, return true.
     */
    private static boolean hasLegalAccess(HttpServletRequest req, String reportlet, int privileges) {
        Role[] roles = getCurrentUserRoles(req);
        if (roles == null || roles.length <= 0) {
            // With no resolved roles the answer is false, although privileges are on and the path
            // passed every earlier exit.
            return false;
        }
        for (int i = 0; i < roles.length; i++) {
            Role role = roles[i];
            if (!role.removable()) {
                return true;// 不可移除的角色拥有全部权限
            }
            Privilege privilege = role.getPrivilege();
            if (privilege != null) {
                // A privileges value other than 0 or 1 matches nothing and falls through to false.
                if (privileges == 0) {
                    for (int j = 0; j < privilege.getViewCount(); j++) {
                        FileFrag fileFrag = privilege.getView(j);
                        if (reportlet.startsWith(fileFrag.getPath())) {
                            return true;
                        }
                    }
                } else if (privileges == 1) {
                    for (int j = 0; j < privilege.getFormCount(); j++) {
                        FileFrag fileFrag = privilege.getForm(j);
                        if (fileFrag.getPath().equals(reportlet)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 判断该用户对表单是否有访问权限
     *
     * @param req        the request
     * @param faceNode   the facenode
     * @param firstLayer whether the node is in the first layer
     * @return if has access return true
     */
    public static boolean hasFaceNodeAccessPrivilege(HttpServletRequest req, FaceNode faceNode, boolean firstLayer) {
        NodeDef nodeDef = faceNode.getNodeDef();
        if (nodeDef == null || firstLayer) {
            return true;
        } else {
            PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
            if (!privilegeManager.isUsePrivilege()) {
                return true;
            }
            int needRoleCount = nodeDef.getRoleNameCount();
            if (needRoleCount <= 0) {
                return true;
            } else {
                Role[] roles = getCurrentUserRoles(req);
                if (roles != null && roles.length > 0) {
                    int rCount = roles.length;
                    for (int i = 0; i < rCount; i++) {
                        Role role = roles[i];
                        for (int j = 0; j < needRoleCount; j++) {
                            if (nodeDef.getRoleName(j).equals(role.getName())) {
                                return true;
                            }
                        }
                    }
                    // Reaching here means none of the user's roles matched any role the node
                    // requires.
                    return false;
                } else {
                    return false;
                }
            }
        }
    }


    /**
     * 返回当前用户对单元格的填报权限
     *
     * @param req
     * @param cellElement
     * @return {可写, 可追加, 可删除}
     */
    public static boolean[] formCellPrivileges(HttpServletRequest req, CellElement cellElement) {
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        if (!privilegeManager.isUsePrivilege()) {
            return new boolean[]{true, true, true};
        }
        CellWriteAttr cwa = cellElement.getCellWriteAttr();
        if (cwa == null) {
            return new boolean[]{true, true, true};
        }
        Role[] currentRoles = getCurrentUserRoles(req);
        if (currentRoles != null && currentRoles.length > 0) {
            boolean writable = true;
            boolean appendable = true;
            boolean deletable = true;
            int rnCount = cwa.getWritableRoleNameCount();
            if (rnCount > 0) {
                writable = false;
                for (int i = 0; i < rnCount; i++) {
                    String roleName = cwa.getWritableRoleName(i);
                    for (int j = 0; j < currentRoles.length; j++) {
                        Role role = currentRoles[j];
                        if (role.getName().equals(roleName)) {
                            writable = true;
                            // The break leaves only the inner loop; later outer passes cannot set
                            // the flag back to false.
                            break;
                        }
                    }
                }
            }
            int anCount = cwa.getAppendableRoleNameCount();
            if (anCount > 0) {
                appendable = false;
                for (int i = 0; i < anCount; i++) {
                    String roleName = cwa.getAppendableRoleName(i);
                    for (int j = 0; j < currentRoles.length; j++) {
                        Role role = currentRoles[j];
                        if (role.getName().equals(roleName)) {
                            appendable = true;
                            break;
                        }
                    }
                }
            }
            int dnCount = cwa.getDeletableRoleNameCount();
            if (dnCount > 0) {
                deletable = false;
                for (int i = 0; i < dnCount; i++) {
                    String roleName = cwa.getDeletableRoleName(i);
                    for (int j = 0; j < currentRoles.length; j++) {
                        Role role = currentRoles[j];
                        if (role.getName().equals(roleName)) {
                            deletable = true;
                            break;
                        }
                    }
                }
            }
            return new boolean[]{writable, appendable, deletable};
        }
        // Without any resolved role every flag is false, even for actions the cell does not
        // restrict.
        return new boolean[]{false, false, false};
    }


    /**
     * 获得当前用户能操作的GlobalTableData
     *
     * @param req
     * @param gTableDataNameListSet
     * @param gTableDataListSet
     */
    public static void getCurrentUserGlobalTableDataList(HttpServletRequest req, ListSet gTableDataNameListSet, ListSet gTableDataListSet) {
        if (gTableDataNameListSet == null || gTableDataListSet == null) {
            return;
        }
        User user = getCurrentUser(req);
        if (user == null) {
            return;
        }
        DatasourceManager datasourceManager = FRContext.getDatasourceManager();
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        int rCount = user.getRoleNameCount();
        for (int i = 0; i < rCount; i++) {
            Role role = privilegeManager.getRoleWithName(user.getRoleName(i));
            if (role == null) {
                continue;
            }
            Privilege privilege = role.getPrivilege();
            if (privilege != null) {
                int dCount = privilege.getServerDSCount();
                for (int j = 0; j < dCount; j++) {
                    String name = privilege.getServerDS(j);
                    TableData tableData = datasourceManager.getTableData(name);
                    // Names the datasource manager cannot resolve are skipped, so neither set
                    // receives them.
                    if (tableData != null) {
                        gTableDataNameListSet.add(name);
                        gTableDataListSet.add(tableData);
                    }
                }
            }
        }
    }
}
