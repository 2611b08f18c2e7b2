/*
 * Subclass of JDBCDatabaseConnection whose two constructors only pass their arguments to the
 * parent.
 */
package com.fr.data.impl;

/**
 * 连接到一个JDBC数据库数据源.
 * 
 */
public class JDBCDatabase extends JDBCDatabaseConnection { 
    
    public JDBCDatabase() {
        super();
    }
    
    public JDBCDatabase(String driver, String url, String user, String password) {
        super(driver, url, user, password);
    }

}
