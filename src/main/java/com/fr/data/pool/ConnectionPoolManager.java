/*
 * Keeps one commons-dbcp BasicDataSource per distinct driver, URL, user and password, so callers
 * asking with the same four values share a single pool. The single manager instance is created on
 * the first request, and getDataSource is synchronized so two callers cannot create two pools for
 * the same key.
 */
package com.fr.data.pool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class ConnectionPoolManager {
    
    private static ConnectionPoolManager connectionPoolManager;
    private Map m_poolTable = null;
    
    public static ConnectionPoolManager getConnectionPoolManager(){
        if (connectionPoolManager == null) {
            connectionPoolManager = new ConnectionPoolManager();
        }
        return connectionPoolManager;
    }


    private ConnectionPoolManager(){
        m_poolTable = new HashMap();
    }
    
    /**
     * 得到一个BasicDataSource
     * @param driver 驱动
     * @param url 连接
     * @param user 用户名
     * @param password 密码
     * @return 一个BasicDataSource
     */
    public synchronized DataSource getDataSource(String driver, String url, 
            String user, String password) {
        // The parts are kept apart in a list, so different values give different keys.
        Object poolKey = Arrays.asList(new Object[]{driver, url, user, password});
        // Lists from Arrays.asList compare element by element, so equal strings find the cached
        // pool, and a null part matches another null.
        DataSource dataSource = (DataSource)this.m_poolTable.get(poolKey);
        if(dataSource == null){
            // A new pool allows at most 50 open connections and keeps at most 10 idle, and a
            // borrower waits up to 10000 ms, ten seconds, for a free one.
            dataSource = (DataSource) new BasicDataSource();
            ((BasicDataSource)dataSource).setDriverClassName(driver);
            ((BasicDataSource)dataSource).setUrl(url);
            ((BasicDataSource)dataSource).setUsername(user);
            ((BasicDataSource)dataSource).setPassword(password);
            ((BasicDataSource)dataSource).setMaxActive(50);
            ((BasicDataSource)dataSource).setMaxIdle(10);
            //-1表示无限等待，单位为ms  java.util.NoSuchElementException
            ((BasicDataSource)dataSource).setMaxWait(10000L);
            this.m_poolTable.put(poolKey, dataSource);
        }
        return dataSource;
    }

}
