/*
 * Adds JDBC connection properties to DBTableData by forwarding each driver, URL, user and password
 * getter and setter to the database held by the parent, seen here as a JDBCDatabaseConnection.
 */
package com.fr.data.impl;

/**
 * 从jdbc得到的TableData
 * 
 */
public class JDBCTableData extends DBTableData{
	
	/** JDBC数据库驱动 */
	public String getDriver() {
		return this.getJDBCDatabase().getDriver();
	}
	
	/** JDBC数据库驱动 */
	public void setDriver(String driver) {
		this.getJDBCDatabase().setDriver(driver);
	}
	
	/** URL */
	public String getURL() {
		return this.getJDBCDatabase().getURL();
	}
	
	/** URL */
	public void setURL(String url) {
		this.getJDBCDatabase().setURL(url);
	}
	
	/** 用户 */
	public String getUser() {
		return this.getJDBCDatabase().getUser();
	}
	
	/** 用户 */
	public void setUser(String user) {
		this.getJDBCDatabase().setUser(user);
	}
    
    /** 用户密码 */
	public String getPassword() {
		return this.getJDBCDatabase().getPassword();
	}
	
	/** 用户密码 */
	public void setPassword(String password) {
		this.getJDBCDatabase().setPassword(password);
	}
    
    public JDBCDatabaseConnection getJDBCDatabase() {
        // The cast throws ClassCastException if the parent holds a database of another type, and
        // every accessor above goes through it.
        return (JDBCDatabaseConnection)super.getDatabase();
    }
    
    public void setJDBCDatabase(JDBCDatabaseConnection jdbcDatabase) {
        super.setDatabase(jdbcDatabase);    
    }
    
}
