/*
 * Holds JDBC settings and C3P0 pool options and turns them into a pooled DataSource the first time
 * a connection is asked for. createConnection triggers init, which loads the driver class,
 * collects the positive pool options into a property map and wraps an unpooled DataSource built
 * from url, user and password in a C3P0 pool kept in ds. readXML and writeXML store the settings
 * and call the superclass first, so the charset attributes travel with them. All settings must be
 * in place before the first createConnection, because the pool is built once and the setters do
 * not rebuild it.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.io.xml.ReportXMLUtils;
import com.mchange.v2.c3p0.DataSources;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 使用C3P0内存数据库连接池的相关信息.
 */
public class C3P0Database extends AbstractDatabaseConnection {

    /**
     * Both constructors assign driver, and the no-argument one passes an empty string, so this
     * initial value is always replaced.
     */
    private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
    private String url = "";
    private String user = "";
    private String password = "";
    /**
     * Controls only how writeXML stores the password; readXML always passes the stored value
     * through ReportXMLUtils.unPasswordString.
     */
    private boolean encryptPassword = true;

    /**
     * A value of zero or below means the option is not passed to C3P0, which then uses its own
     * default; maxPoolSize starts at 1, so unless it is changed it is the only option sent and
     * written.
     */
    private int minPoolSize = -1;
    private int maxPoolSize = 1;
    private int maxIdleTime = -1;
    private int maxStatements = -1;
    private int acquireIncrement = -1;
    private int initialPoolSize = -1;
    private int idleConnectionTestPeriod = -1;

    /**
     * Built by init on first use and reused by every later createConnection.
     */
    private DataSource ds;

    public C3P0Database() {
        this("", "", "", "");
    }

    public C3P0Database(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws SQLException {
        // The pooled DataSource is built on the first call and kept, so later requests share it.
        if (ds == null) {
            this.init();
        }
        java.sql.Connection c = ds.getConnection();
        return c;
    }

    public void testConnection() throws SQLException {
        // Opens a real pooled connection, building the pool if needed, and closes it at once,
        // which returns it to the pool; any SQLException from either step reaches the caller.
        java.sql.Connection c = createConnection();
        c.close();
    }

    private void init() {
        // A null driver only logs a warning, and pool creation still goes ahead.
        if (driver == null) {
            FRContext.getLogger().warning("No JDBC Driver class was specified by property driver_class");
        } else {
            try {
                // Class.forName is tried first and FRCoreContext.classForName is the fallback;
                // only when both fail is the error logged and rethrown as an unchecked
                // RuntimeException out of createConnection.
                Class.forName(driver);
            } catch (ClassNotFoundException cnfe) {
                try {
                    FRCoreContext.classForName(driver);
                } catch (ClassNotFoundException e) {
                    String msg = new StringBuffer().append("JDBC Driver class not found: ").append(driver).toString();
                    FRContext.getLogger().log(Level.SEVERE, msg, e);
                    throw new RuntimeException(msg, e);
                }
            }
        }

        try {
            Properties c3props = new Properties();

            // Each option is put only when positive; with the field defaults the map ends up
            // holding just maxPoolSize=1.
            if (minPoolSize > 0) {
                c3props.put("minPoolSize", new Integer(minPoolSize));
            }
            if (maxPoolSize > 0) {
                c3props.put("maxPoolSize", new Integer(maxPoolSize));
            }
            if (maxIdleTime > 0) {
                c3props.put("maxIdleTime", new Integer(maxIdleTime));
            }
            if (maxStatements > 0) {
                c3props.put("maxStatements", new Integer(maxStatements));
            }
            if (acquireIncrement > 0) {
                c3props.put("acquireIncrement", new Integer(acquireIncrement));
            }
            if (initialPoolSize > 0) {
                c3props.put("initialPoolSize", new Integer(initialPoolSize));
            }
            if (idleConnectionTestPeriod > 0) {
                c3props.put("idleConnectionTestPeriod", new Integer(idleConnectionTestPeriod));
            }

            // The unpooled source carries the credentials and the pooled one wraps it with the
            // collected options; Properties is a Hashtable, so the cast to Map holds.
            DataSource unpooled = DataSources.unpooledDataSource(url, user, password);

            ds = DataSources.pooledDataSource(unpooled, (java.util.Map) c3props);
        } catch (Exception e) {
            // Any failure while building the pool is logged here rather than thrown to the caller.
            FRContext.getLogger().log(Level.SEVERE, "could not instantiate C3P0 connection pool", e);
        }
    }

    /**
     * 读取 XML.
     *
     * @param element 树节点
     */
    public void readXML(Element element) {
        // The superclass reads the DatabaseAttr child; this loop then reads the connection
        // settings from other children of the same element.
        super.readXML(element);

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();

                // Both tag names are accepted, so settings saved under the JDBC tag load here too,
                // while writeXML always writes the C3P0 tag.
                if ("JDBCDatabaseAttr".equals(tmpTagName) || "C3P0DatabaseAttr".equals(tmpTagName)) {
                    String tmpVal;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "driver")) != null) {
                        this.setDriver(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "url")) != null) {
                        this.setUrl(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "user")) != null) {
                        this.setUser(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "password")) != null) {
                        // The stored password is always decoded with unPasswordString, whatever
                        // encryptPassword says.
                        this.setPassword(ReportXMLUtils.unPasswordString(tmpVal));
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "encryptPassword")) != null) {
                        this.setEncryptPassword(Boolean.valueOf(tmpVal).booleanValue());
                    }

                    // 连接池的设置
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "minPoolSize")) != null) {
                        // A non-numeric pool attribute makes Integer.parseInt throw
                        // NumberFormatException out of readXML.
                        this.setMinPoolSize(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxPoolSize")) != null) {
                        this.setMaxPoolSize(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxIdleTime")) != null) {
                        this.setMaxIdleTime(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "maxStatements")) != null) {
                        this.setMaxStatements(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "acquireIncrement")) != null) {
                        this.setAcquireIncrement(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "initialPoolSize")) != null) {
                        this.setInitialPoolSize(Integer.parseInt(tmpVal));
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "idleConnectionTestPeriod")) != null) {
                        this.setIdleConnectionTestPeriod(Integer.parseInt(tmpVal));
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The DatabaseAttr tag is printed first and this tag second, matching the two siblings
        // readXML expects.
        super.writeXML(writer);

        writer.print("<C3P0DatabaseAttr");

        // url, driver and user are always written and XML-escaped, even when empty, as they are
        // after the no-argument constructor.
        writer.print(" url=\"" + BaseXMLUtils.xmlAttrEncode(this.getUrl()) + "\"");

        writer.print(" driver=\"" + BaseXMLUtils.xmlAttrEncode(this.getDriver()) + "\"");

        writer.print(" user=\"" + BaseXMLUtils.xmlAttrEncode(this.getUser()) + "\"");

        // With encryptPassword true the password is encoded with passwordString before escaping,
        // giving the form readXML decodes with unPasswordString.
        if (isEncryptPassword()) {
            writer.println(" password=\"" + BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(this.getPassword())) + "\"");
        } else {
            writer.println(" password=\"" + BaseXMLUtils.xmlAttrEncode(this.getPassword()) + "\"");
        }

        writer.print(" encryptPassword=\"" + this.isEncryptPassword() + "\"");

        // 连接池的设置
        {
            // Pool options follow the same rule as init: only positive values are written, so an
            // omitted attribute reads back as the fresh default, -1, or 1 for maxPoolSize.
            if (this.getMinPoolSize() > 0) {
                writer.print(" minPoolSize=\"" + this.getMinPoolSize() + "\"");
            }

            if (this.getMaxPoolSize() > 0) {
                writer.print(" maxPoolSize=\"" + this.getMaxPoolSize() + "\"");
            }

            if (this.getMaxIdleTime() > 0) {
                writer.print(" maxIdleTime=\"" + this.getMaxIdleTime() + "\"");
            }

            if (this.getMaxStatements() > 0) {
                writer.print(" maxStatements=\"" + this.getMaxStatements() + "\"");
            }

            if (this.getAcquireIncrement() > 0) {
                writer.print(" acquireIncrement=\"" + this.getAcquireIncrement() + "\"");
            }

            if (this.getInitialPoolSize() > 0) {
                writer.print(" initialPoolSize=\"" + this.getInitialPoolSize() + "\"");
            }

            if (this.getIdleConnectionTestPeriod() > 0) {
                writer.print(" idleConnectionTestPeriod=\"" + this.getIdleConnectionTestPeriod() + "\"");
            }
        }

        writer.println(" />");
    }

    // Getters and Setters
    private String getDriver() {
        // The getters are private, so callers can set the settings but only see them again through
        // writeXML.
        return this.driver;
    }

    private String getUrl() {
        return this.url;
    }

    private String getUser() {
        return this.user;
    }

    private boolean isEncryptPassword() {
        return encryptPassword;
    }

    private int getMinPoolSize() {
        return minPoolSize;
    }

    private int getMaxPoolSize() {
        return maxPoolSize;
    }

    private int getMaxIdleTime() {
        return maxIdleTime;
    }

    private int getMaxStatements() {
        return maxStatements;
    }

    private int getAcquireIncrement() {
        return acquireIncrement;
    }

    private int getInitialPoolSize() {
        return initialPoolSize;
    }

    private int getIdleConnectionTestPeriod() {
        return idleConnectionTestPeriod;
    }

    public void setDriver(String driver) {
        // The setters only store values; once ds exists they do not change the pool already built.
        this.driver = driver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEncryptPassword(boolean encryptPassword) {
        this.encryptPassword = encryptPassword;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public void setMaxStatements(int maxStatements) {
        this.maxStatements = maxStatements;
    }

    public void setAcquireIncrement(int acquireIncrement) {
        this.acquireIncrement = acquireIncrement;
    }

    public void setInitialPoolSize(int initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
        this.idleConnectionTestPeriod = idleConnectionTestPeriod;
    }

    private String getPassword() {
        return password;
    }
}
