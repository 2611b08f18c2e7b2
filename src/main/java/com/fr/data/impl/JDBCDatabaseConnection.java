/*
 * Describes a JDBC data source by driver class, URL, user and password, and gets connections from
 * the shared ConnectionPoolManager, which supplies a DataSource for those four values.
 * testConnection opens and closes one connection to prove the settings work, while
 * createConnection hands an open connection to the caller. readXML and writeXML extend the
 * parent's XML with a JDBCDatabaseAttr element, and the password is written through
 * ReportXMLUtils.passwordString when encryptPassword is set. equals and toString build on the same
 * four values, with toString masking the password.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;

import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 连接到一个JDBC数据库数据源.
 * 
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection { 
    
    //驱动
    private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";//odbc桥接驱动
    //URL
    private String url = "";
    //用户名
    private String user = "";
    //密码
    private String password = ""; 
    //是否加密密码
    private boolean encryptPassword = true;     
    
    /**
     * Both constructors overwrite the field defaults for driver, URL, user and password, so this
     * form leaves all four as empty strings and only encryptPassword keeps its initial true.
     */
    public JDBCDatabaseConnection() {
        this("", "", "", "");
    }
    
    /**
     * Values are stored as given, null included; nothing is checked until a connection is
     * requested.
     */
    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        setDriver(driver);
        setURL(url);
        setUser(user);
        setPassword(password);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public boolean isEncryptPassword() {
        return encryptPassword;
    }

    public void setEncryptPassword(boolean encryptPassword) {
        this.encryptPassword = encryptPassword;
    }

	/**
	 * Gets the pooled DataSource for the current four settings, opens one connection and closes it
	 * at once; any driver, network or login failure propagates as the thrown exception.
	 */
	public void testConnection() throws Exception{		
    	ConnectionPoolManager connectionPoolManager = ConnectionPoolManager.getConnectionPoolManager();
		DataSource connectionProvider = connectionPoolManager.getDataSource(this.getDriver(), this.getURL(), this.getUser(), this.getPassword());
		java.sql.Connection connection = connectionProvider.getConnection();
		connection.close();
	}    
    
    /**
     * The returned connection is open and belongs to the caller, who must close it; the pool
     * lookup is repeated with the current settings on each call.
     */
    public java.sql.Connection createConnection() throws Exception {
    	ConnectionPoolManager connectionPoolManager = ConnectionPoolManager.getConnectionPoolManager();
		DataSource connectionProvider = connectionPoolManager.getDataSource(this.getDriver(), this.getURL(), this.getUser(), this.getPassword());
		return connectionProvider.getConnection();
    }
    
    /**
     * Requires the parent's equality, then matching URL, driver, user and password compared
     * through ComparatorUtils; encryptPassword and the charset names are not compared here.
     */
    public boolean equals(Object obj) {
        return super.equals(obj)
        	&& ((obj instanceof JDBCDatabaseConnection)
        			&& ComparatorUtils.equals(this.getURL(), ((JDBCDatabaseConnection)obj).getURL())
        			&& ComparatorUtils.equals(this.getDriver(), ((JDBCDatabaseConnection)obj).getDriver())
        			&& ComparatorUtils.equals(this.getUser(), ((JDBCDatabaseConnection)obj).getUser())
        			&& ComparatorUtils.equals(this.getPassword(), ((JDBCDatabaseConnection)obj).getPassword()) );
    }
    
    /**
     * Prints *** in place of the password.
     */
    public String toString() {
        return new StringBuffer().append("[JDBCDatabase][Driver:")
        .append(this.getDriver())
        .append("][URL:")
        .append(this.getURL())
        .append("]")
        .append("[User:")
        .append(this.getUser())
        .append("][Password:")
        .append("***]")
        .toString();
    }

    
    /**
     * Parent attributes are read first; each JDBCDatabaseAttr attribute that is present then
     * overrides its field, and absent ones leave the current value.
     */
    public void readXML(Element element) {    	
        super.readXML(element);
        //connection attr
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                if ("JDBCDatabaseAttr".equals(tmpTagName)) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "driver")) != null) {
                        this.setDriver(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "url")) != null) {
                        this.setURL(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "user")) != null) {
                        this.setUser(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "password")) != null) {
                        // The stored text passes through ReportXMLUtils.unPasswordString before it
                        // is kept.
                        this.setPassword(ReportXMLUtils.unPasswordString(tmpVal));
                    }
                    
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "encryptPassword")) != null) {
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text sets false.
                        this.setEncryptPassword(Boolean.valueOf(tmpVal));
                    }
                    // Charset names go to setters inherited from the parent; the writeXML below
                    // does not emit them.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "originalCharsetName")) != null) {
                        this.setOriginalCharsetName(tmpVal);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "newCharsetName")) != null) {
                        this.setNewCharsetName(tmpVal);
                    }
                }
            }
        }
    }
   
    
    /**
     * The parent's XML comes first, then one self-closing JDBCDatabaseAttr element with url,
     * driver, user, password and encryptPassword attributes, the first four XML-escaped.
     */
    public void writeXML(PrintWriter writer) {        
        super.writeXML(writer);
        //connection attr
        writer.print("<JDBCDatabaseAttr");
        writer.print(new StringBuffer().append(
                                    " url=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(this.getURL())).append("\"").toString());
        writer.print(new StringBuffer().append(
                                    " driver=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(this.getDriver())).append("\"").toString());        
        writer.print(new StringBuffer().append(
                                    " user=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(this.getUser())).append("\"").toString());        
        // With encryptPassword set, the password goes through ReportXMLUtils.passwordString before
        // escaping, otherwise it is written as stored; println leaves a line break inside the tag,
        // which XML reads as whitespace between attributes.
        if(this.isEncryptPassword()) {
            writer.println(new StringBuffer().append(
                                    " password=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(this.getPassword()))).append("\"").toString());        	
        } else {
            writer.println(new StringBuffer().append(
                                    " password=\"").
                                    append(BaseXMLUtils.xmlAttrEncode(this.getPassword())).append("\"").toString());        	
        }
        writer.print(new StringBuffer().append(
                                    " encryptPassword=\"").
                                    append(this.isEncryptPassword()).append("\"").toString());
        writer.println(" />");
    }

	

}
