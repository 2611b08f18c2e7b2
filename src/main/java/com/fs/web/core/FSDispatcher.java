/*
 * Routes each request by its op parameter. The exact value fs goes to WPDealWith.dealWithWP. Ops
 * with the user, tree or embed prefix go to the login handler, WPDealWith.dealWithRequest or
 * EmbedReportletDealWith.
 */
package com.fs.web.core;

import com.fr.web.core.WebUtils;
import com.fr.web.privilege.core.LoginDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类说明：按op参数分发请求
 */

public class FSDispatcher {

    /**
     * 构造函数
     */
    private FSDispatcher() {
    }

    /**
     * 输入请求与响应的处理方法.
     * @param req
     *            请求
     * @param res
     *            响应
     */
    public static void dealWithRequest(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        // Every handler inherits this HTML content type, and an op matching no branch gets an
        // empty body.
        res.setContentType("text/html");
        String op = WebUtils.getHTTPRequestParameter(req,
            OPConstants.OP);
        // 表示流程操作.
        if ("fs".equals(op)) {
            WPDealWith.dealWithWP(req, res);
        } else if (op.startsWith(OPConstants.USER_PREFIX)) {
        	// 用户登录登出
        	LoginDealWith loginDealWith = LoginDealWith.getLoginDealWith();
            loginDealWith.dealWithLogInOut(req,res);
        }else if (op.startsWith(OPConstants.INITTREE_PREFIX)) {
            WPDealWith.dealWithRequest(req, res);
        }else if (op.startsWith(OPConstants.EMBED_PREFIX)) {
        	// This prefix check is case-sensitive, so only a lowercase fs_emb_ op reaches the
        	// handler.
        	EmbedReportletDealWith.dealWithRequest(req, res);
        }
    }

}
