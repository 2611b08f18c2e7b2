package com.fr.web.privilege;

import com.fr.base.XMLable;

/**
 * FineServer report user. Can be changed by Developer.
 * FineServer报表用户，开发人员可进行改变。
 */
public interface User extends XMLable {

    /**
     * The superior role none
     * 直属上级为无
     */
    public static final int SUPERIOR_NONE = 0;


    /**
     * The superior role is one kind role
     * 直属上级为某一种角色
     */
    public static final int SUPERIOR_ROLE = 1;


    /**
     * The superior user is a certain user
     * 直属上级为某个用户
     */
    public static final int SUPERIOR_USER = 2;


    /**
     * return the ID
     *
     * @return the ID
     */
    public String getID();


    /**
     * Sets to new ID
     *
     * @param newID The new ID
     */
    public void setID(String newID);


    /**
     * return user's name.
     * 返回用户名称。
     *
     * @return user's name
     */
    public String getName();


    /**
     * Sets user's name.
     * 设置用户名称。
     *
     * @param name 用户名称
     */
    public void setName(String name);


    /**
     * Return password.
     * 返回密码。
     *
     * @return password
     */
    public String getPassword();


    /**
     * Sets new password.
     * 设置新的密码。
     *
     * @param newPassword 新密码。
     */
    public void setPassword(String newPassword);


    /**
     * Return phone.
     * 返回电话。
     *
     * @return phone
     */
    public String getPhone();


    /**
     * Sets new phone.
     * 设置新的电话。
     *
     * @param newPhone 新电话。
     */
    public void setPhone(String newPhone);


    /**
     * Return user's email.
     * 返回用户的电子邮件。
     *
     * @return user's email
     */
    public String getEmail();


    /**
     * Sets new email.
     * 设置新的电子邮件。
     *
     * @param newEmail 新邮件。
     */
    public void setEmail(String newEmail);


    /**
     * Return user's description.
     * 返回用户的描述。
     *
     * @return user's description
     */
    public String getDescription();


    /**
     * Sets new description.
     * 设置新的描述。
     *
     * @param description 新描述。
     */
    public void setDescription(String description);


    /**
     * Sets new organization ID which the user belongs to.
     * 设置用户所属的组织ID。
     *
     * @param ID 新组织的ID
     */
    public void setOrgID(String ID);


    /**
     * Return user's organization id
     * 返回用户所属的组织ID。
     *
     * @return organization id
     */
    public String getOrgID();


    /**
     * return user's organization names
     * 返回用户所属组的名字。
     *
     * @return names in the array
     */
    public String[] getOrgNames();


    /**
     * Sets new organization names which the user belongs to
     * 设置用户所属组的名字
     *
     * @param newNameArray
     */
    public void setOrgNames(String[] newNameArray);


    /**
     * Adds role name
     * 添加角色名字
     *
     * @param rolename 角色名称
     */
    public void addRoleName(String rolename);


    /**
     * Return role count
     * 返回角色的个数
     *
     * @return roles' count
     */
    public int getRoleNameCount();


    /**
     * Returns the role name at "index".
     * 返回指定索引处的角色。
     *
     * @param index 索引
     * @return role name
     */
    public String getRoleName(int index);


    /**
     * Clears all the role names
     * 清空所有角色
     */
    public void clearAllRoleNames();

    /**
     * get superior type
     *
     * @return type
     */
    public int getSuperiorType();


    /**
     * set superior type
     *
     * @param superiorType superior type
     */
    public void setSuperiorType(int superiorType);


    /**
     * get superior roleName
     *
     * @return role name
     */
    public String getSuperiorRoleName();


    /**
     * set superior role name
     *
     * @param roleName superior roleName
     */
    public void setSuperiorRoleName(String roleName);


    /**
     * return user's organization's names
     * 返回用户所属组includeSub及以下的所有名字。
     *
     * @return names in the array
     */
    public String[] getSuperiorOrgNames();


    /**
     * Sets new organization names which the user belongs to
     * 设置用户所属组includeSub及以下的所有名字
     *
     * @param newNameArray
     */
    public void setSuperiorOrgNames(String[] newNameArray);


    /**
     * get superior user id
     *
     * @return id
     */
    public String getSuperiorUserID();


    /**
     * set superior user id
     *
     * @param id superior user id
     */
    public void setSuperiorUserID(String id);


    /**
     * Whether the user is removable
     * 这个用户是否能够移除，如果不能移除，返回false
     *
     * @return return true if the user is removable.
     */
    public boolean removable();


}
