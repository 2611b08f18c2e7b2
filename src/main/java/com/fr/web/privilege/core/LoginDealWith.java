/*
 * Handles login, logout and password-change requests from the web layer and keeps the signed-in
 * user's identity in the HTTP session. dealWithLogInOut reads the "op" parameter and dispatches to
 * login, logout or modifyProfile. login checks credentials against the privilege manager's user
 * list or against LDAP and sets the FR_USER_ID, FR_USER_NAME, FR_ROLE_NAME, FR_ORG_ID and
 * FR_ORG_NAME session attributes, and logout removes all of them. One shared instance comes from
 * getLoginDealWith, and its methods are synchronized on it, so requests handled through it run one
 * at a time.
 */
package com.fr.web.privilege.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.web.core.WebUtils;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.User;
import com.fr.web.privilege.ldap.LDAPUtils;

import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginDealWith {
    /**
     * Created lazily by getLoginDealWith; because it is public and not final, other code can also
     * replace it directly.
     */
    public static LoginDealWith loginDealWith = null;


    private LoginDealWith() {

    }


    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static LoginDealWith getLoginDealWith() {
        if (loginDealWith == null) {
            loginDealWith = new LoginDealWith();
        }
        return loginDealWith;
    }


    /**
     * Any exception, for example from calling toLowerCase on a missing op, is caught and logged,
     * and nothing is written to the response. An unrecognised op does nothing.
     */
    public synchronized void dealWithLogInOut(HttpServletRequest req, HttpServletResponse res) {
        try {
            String userID = WebUtils.getHTTPRequestParameter(req, "uid");
            String userPWD = WebUtils.getHTTPRequestParameter(req, "pwd");
            String op = WebUtils.getHTTPRequestParameter(req, "op").toLowerCase();
            if ("fs_u_login".equals(op)) {
                // Clearing the session first matters: login returns early whenever
                // getCurrentUserID still reports a user, and it would then skip checking the new
                // credentials.
                logout(req);
                String userid = login(userID, userPWD, req);
                StringBuffer returnValue = new StringBuffer();
                // A null result leaves returnValue empty, so a failed login sends an empty body. A
                // success sends an object literal such as {uid: 'u1',uname: 'Ann'}, with both
                // values javascript-encoded.
                if (userid != null) {
                    User c_user = PrivilegeUtils.getCurrentUser(req);
                    if (c_user != null) {
                        returnValue.append("{").append(new StringBuffer().append("uid: '").append(CodeUtils.javascriptEncode(c_user.getID())).append("',").toString())
                                .append(new StringBuffer().append("uname: '").append(CodeUtils.javascriptEncode(c_user.getName())).append("'").toString())
                                .append("}");
                    } else {
                        // No User object could be resolved, which is the case after an LDAP login
                        // or with privilege off, so the ID is sent as the name as well.
                        returnValue.append("{").append(new StringBuffer().append("uid: '").append(CodeUtils.javascriptEncode(userid)).append("',").toString())
                                .append(new StringBuffer().append("uname: '").append(CodeUtils.javascriptEncode(userid)).append("'").toString())
                                .append("}");
                    }
                }
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(returnValue);
                writer.flush();
                writer.close();
            } else if ("fs_u_logout".equals(op)) {
                logout(req);
            } else if ("fs_u_profile".equals(op)) {
                // The client receives the text "true" or "false".
                boolean success = modifyProfile(req, res);
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(success);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            // The message mentions uid and pwd, but it logs failures from every op.
            FRContext.getLogger().log(Level.WARNING, "Can not get userID or userPWD", e);
        }
    }


    /**
     * Returns null on an empty userID or a failed match, and otherwise a non-null string. Callers
     * should treat a non-null result as success and not as an ID, because the early branch below
     * returns a name.
     */
    public synchronized String login(String userID, String userPWD, HttpServletRequest req) {
        if (userID == null || userID.length() <= 0) {
            return null;
        }
        String currentUserID = PrivilegeUtils.getCurrentUserID(req);
        if (currentUserID != null) {//当前已经有用户登录了
            User user = PrivilegeUtils.getCurrentUser(req);
            if (user != null) {
                return user.getName();
            } else {
                return currentUserID;
            }
        }
        HttpSession session = req.getSession();
        PrivilegeManager privilegeManager = FRContext.getPrivilegeManager();
        // Built-in user list: a linear scan that compares both ID and password with
        // ComparatorUtils.equals. The first matching user wins.
        if (privilegeManager.isUsePrivilege()) {
            // If privilege is on and there are no users, this block is skipped and control reaches
            // the final return.
            if (privilegeManager.getUserCount() > 0) {
                int uCount = privilegeManager.getUserCount();
                for (int i = 0; i < uCount; i++) {
                    User user = privilegeManager.getUser(i);
                    if (ComparatorUtils.equals(user.getID(), userID) && ComparatorUtils.equals(user.getPassword(), userPWD)) {
                        // The ID and role string are stored cjk-encoded, while the name and org ID
                        // are stored as they are.
                        session.setAttribute("FR_USER_ID", CodeUtils.cjkEncode(userID));
                        session.setAttribute("FR_USER_NAME", user.getName());
                        // Roles are joined with ".,;", so "admin" and "sales" become
                        // "admin.,;sales".
                        StringBuffer roleSB = new StringBuffer();
                        for (int j = 0; j < user.getRoleNameCount(); j++) {
                            if (j != 0) {
                                roleSB.append(".,;");
                            }
                            roleSB.append(user.getRoleName(j));
                        }
                        session.setAttribute("FR_ROLE_NAME", CodeUtils.cjkEncode(roleSB.toString()));
                        session.setAttribute("FR_ORG_ID", user.getOrgID());
                        String[] orgNames = user.getOrgNames();
                        if (orgNames != null && orgNames.length > 0) {
                            // Only the last name in the path is kept: {"HQ","Sales","East"} stores
                            // "East". With no org names the attribute is left unset.
                            session.setAttribute("FR_ORG_NAME", orgNames[orgNames.length - 1]);
                        }
                        return userID;
                    }
                }
                return null;
            }
        } else if (privilegeManager.isUseLDAP() && privilegeManager.getLdapConfigure() != null) {
            String role = LDAPUtils.login(userID, userPWD);
            if (role != null) {
                session.setAttribute("FR_USER_ID", CodeUtils.cjkEncode(userID));
                session.setAttribute("FR_ROLE_NAME", CodeUtils.cjkEncode(role));
                return userID;
            }
            return null;
        }
        // This is reached when neither mode applies or when the user list is empty, and nothing is
        // put into the session.
        return userID;// 都不匹配，也照样返回userID
    }


    /**
     * Removes exactly the attributes login can set. The session itself stays alive.
     */
    public synchronized void logout(HttpServletRequest req) {
        req.getSession().removeAttribute("FR_USER_ID");
        req.getSession().removeAttribute("FR_USER_NAME");
        req.getSession().removeAttribute("FR_ORG_ID");
        req.getSession().removeAttribute("FR_ORG_NAME");
        req.getSession().removeAttribute("FR_ROLE_NAME");
    }


    /**
     * Returns false for a missing uid, a missing password field, a mismatched confirmation, or
     * wrong credentials. The only change it makes is setPassword on the current User.
     */
    public synchronized boolean modifyProfile(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        String uid = WebUtils.getHTTPRequestParameter(req, "uid");
        if (uid == null)
            return false;
        String old_pwd = WebUtils.getHTTPRequestParameter(req, "o_pwd");
        String new_pwd = WebUtils.getHTTPRequestParameter(req, "n_pwd");
        String con_pwd = WebUtils.getHTTPRequestParameter(req, "c_pwd");

        // For example, n_pwd "abc" with c_pwd "abd" returns false before any user lookup.
        if (old_pwd == null || new_pwd == null || con_pwd == null ||
                !new_pwd.equals(con_pwd)) {
            return false;
        }

        //新密码与确认密码一致才继续
        User current_User = PrivilegeUtils.getCurrentUser(req);

        // uid must equal the session user's own ID, so this path changes only the signed-in user's
        // password.
        if (current_User != null && current_User.getID().equals(uid) && current_User.getPassword().equals(old_pwd)) {
            current_User.setPassword(new_pwd);
            FRContext.getLogger().log(Level.INFO, "Modify profile sucessfully!");
            return true;
        } else //用户或旧密码不匹配
        {
            return false;
        }
    }


}
