package com.fr.web.privilege;

import com.fr.base.XMLable;

/**
 * 每个Role作一个角色，并且包含如下信息：
 * 1. 一组组织名
 * 2. 相应组织名所对应的权力
 * 3. 一个说明信息
 * 
 */
public interface Role extends XMLable {
    
	/**
	 * 返回其Role名字
	 * @return 角色名
	 */
    public String getName();
    
    /**
     * 设置起角色名
     * @param name 名字
     */
    public void setName(String name);
    
    /**
     * 返回权限对象（包含访问控制和菜单隐藏权限等）
     * @return 权限对象
     */
    public Privilege getPrivilege();
    
    /**
     * 设置权限对象
     * @param privilege 权限对象
     */
    public void setPrivilege(Privilege privilege);
    
    /**
     * 返回关于这个角色的描述信息
     * @return 描述信息
     */
    public String getDescription();
    
    /**
     * 设置本权限的描述信息
     * @param desc 描述信息
     */
    public void setDescription(String desc);
    
    /**
     * 增加一组关于本权限所对应的组织名
     * @param orgNames 组织名
     */
    public void addOrgNames(String[] orgNames);
    
    /**
     * 取得Role对应的Org的个数
     * @return Org的个数
     */
    public int getOrgNamesCount();
    
    /**
     * @param index Org序号
     * @return 取得Role对应的其中一个Org
     */
    public String[] getOrgNames(int index);
    
    /**
     * 移除所有Org名的设置
     */
    public void clearAllOrgNames();
    
    /**
     * 是否可删除
     */
    public boolean removable();
}
