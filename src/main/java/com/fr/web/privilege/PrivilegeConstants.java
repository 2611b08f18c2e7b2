/*
 * Constants for session attribute names holding login data, a role-name separator, and two
 * check-type codes.
 */
package com.fr.web.privilege;

public class PrivilegeConstants {
	/**
	 * 在session中，按照如下的索引名称，保存用户登录后访问权限相关的数据：
	 * 用户ID、用户名字、组织ID、组织名、用户的Role名
	 */	

    public static final String USER_ID = "FR_USER_ID";
	public static final String USER_NAME = "FR_USER_NAME";
	public static final String ORG_ID = "FR_ORG_ID";
	public static final String ORG_NAME = "FR_ORG_NAME";
	public static final String ROLE_NAME = "FR_ROLE_NAME";


	public static final String OLD_ROLE_NAME = "REPORTLET_ROLE";
	/**
	 * Same three-character text as Privilege's private SEPARATER_STRING.
	 */
	public static final String ROLE_NAME_SEPARTOR = ".,;";
	
	public static final int VIEW_CHECK = 0;
	public static final int FORM_CHECK = 1;
	
	public PrivilegeConstants() {
	}
}
