package com.fr.web.face;

import com.fr.base.Nameable;
import com.fr.base.XMLable;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * @ClassName NodeDef
 * @Description 需要读的xml里面的节点信息,接口
 **/
public interface NodeDef extends Nameable, XMLable, Serializable {

    /**
     * 角色数目.
     *
     * @return int
     */
    public int getRoleNameCount();

    /**
     * 角色名称.
     *
     * @param index the role-name-index
     */
    public String getRoleName(int index);

    /**
     * 添加角色
     *
     * @param roleName role-name
     */
    public void addRoleName(String roleName);

    /**
     * 移除所有角色
     */
    public void clearAllRoleNames();

    /**
     * 构建URI，生成超链地址.
     *
     * @param req HTTP请求
     * @return URI
     */
    public String createURI(HttpServletRequest req);

}
