/*
 * String keys that name database kinds. getDBProvider returns COMMON or one of the *_PREFIX
 * values, and versioned keys sit beside each prefix.
 */
package com.fr.data.core.db;

/**
 * 常量
 *
 */
public class SQLConstants {
	private SQLConstants(){
		
	}
	public final static String COMMON = "COMMON"; /* 通用数据库 */
	/**
	 * checkInColumn tests a provider string with startsWith against this value to choose the
	 * Oracle cursor path.
	 */
	public final static String ORACLE_PREFIX = "ORACLE_"; /* Oracle数据库 */
	public final static String ORACLE_8I = "ORACLE_8I";
	public final static String ORACLE_9I = "ORACLE_9I";
	public final static String ORACLE_10G = "ORACLE_10G";
	
	public final static String SQLSERVER_PREFIX = "SQLSERVER_"; /* SqlServer数据库 */
	public final static String SQLSERVER_2000 = "SQLSERVER_2000";
	public final static String SQLSERVER_2005 = "SQLSERVER_2005"; //sqlserver2005
	
	public final static String DB2_PREFIX = "DB2_"; 	/* DB2 数据库 */
	public final static String DB2_9 = "DB2_9";     	/* DB2 数据库 9*/
	
	public final static String MYSQL_PREFIX = "MYSQL_"; 	/* MySQL 数据库 */
	public final static String MYSQL_5 = "MYSQL_5";     	/* MySQL 数据库 5*/
	public final static String MYSQL_6 = "MYSQL_6";     	/* MySQL 数据库 6*/
	
	public final static String ACCESS_PREFIX = "ACCESS_"; 	/* Access 数据库 */
	public final static String ACCESS_2003 = "ACCESS_2003";     	/* Access 数据库 2003*/
	public final static String ACCESS_2007 = "ACCESS_2007";     	/* Access 数据库 2007*/
	
}
