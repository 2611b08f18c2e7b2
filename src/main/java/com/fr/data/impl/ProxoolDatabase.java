/*
 * Obtains JDBC connections from a Proxool pool that is named by a location string and set up
 * according to one of three types: a pool already in memory, an XML configuration file, or a
 * properties file. Each createConnection call first runs init, which checks the location,
 * registers the pool from the file when that location is not yet among the registered aliases, and
 * stores the JDBC URL formed by the proxool prefix and the location. The connection is then taken
 * from DriverManager with that URL. Type and location are persisted as attributes of a
 * ProxoolDatabaseAttr element, written after the fields the parent class writes.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.logging.Level;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProxoolDatabase extends AbstractDatabaseConnection {
    /**
     * Prefix of every Proxool JDBC URL; the location is appended to it, so location pool1 gives
     * proxool.pool1.
     */
    private static final String PROXOOL_JDBC_STEM = "proxool."; // 代理
    /**
     * The three type values init tells apart; each is compared with equals, so the type must be
     * one of these exact strings.
     */
    public static final String PROXOOL_XML = "fr.proxool.xml";
    public static final String PROXOOL_PROPERTIES = "fr.proxool.properties";
    public static final String PROXOOL_EXISTING_POOL = "fr.proxool.existing_pool";

    /**
     * Defaults to an existing in-memory pool, which needs nothing but the pool alias in
     * proxoolLocation.
     */
    private String proxoolType = PROXOOL_EXISTING_POOL;
    private String proxoolLocation;
    /**
     * Set only by init and read by createConnection; holds the last URL built.
     */
    private String proxoolAlias;

    /**
     * ProxoolDatabase 构造方法
     */
    public ProxoolDatabase() {
    }

    /**
     * 构建
     *
     * @param type          类型
     * @param proxoolLocation 代理位置
     */
    public ProxoolDatabase(String type, String proxoolLocation) {
        this.proxoolLocation = proxoolLocation;
        this.proxoolType = type;
    }

    /**
     * 设置代理的相关信息
     *
     * @param type            类型
     * @param proxoolLocation 代理位置
     */
    public void setProxoolInfo(String type, String proxoolLocation) {
        // Both values are stored as given, with no check; they are validated only when init runs.
        this.proxoolLocation = proxoolLocation;
        this.proxoolType = type;
    }

    //创建连接
    public java.sql.Connection createConnection() throws Exception {
        // init runs on every call, so a changed type or location takes effect on the next
        // connection.
        init();
        java.sql.Connection c = DriverManager.getConnection(proxoolAlias);
        return c;
    }

    public void testConnection() throws Exception {
        // Succeeds only if a pool connection can be opened; the connection is closed straight
        // away.
        java.sql.Connection conn = createConnection();
        conn.close();
    }

    /**
     * init
     */
    private void init() throws Exception {
        // If the type matches none of the three constants, no branch runs and proxoolAlias keeps
        // whatever value it held before.
        if (getProxoolType().equals(PROXOOL_EXISTING_POOL)) {
            // If the type is existing in memory pool, only the pool alias is needed
            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String msg = "Cannot configure Proxool Provider to use an existing in memory pool without the proxool.pool_alias  property set.";
                FRContext.getLogger().log(Level.SEVERE, msg);
                throw new Exception(msg);
            }
            // For location pool1 the URL becomes proxool.pool1, naming a pool already registered
            // with Proxool.
            proxoolAlias = PROXOOL_JDBC_STEM + proxoolLocation;
            FRContext.getLogger().log(Level.INFO, "Configuring Proxool Provider using existing pool in memory: " + proxoolLocation);
        } else if (getProxoolType().equals(PROXOOL_XML)) {
            // If the type is XML, then configure using JAXPConfigurator with the file specified in proxoolLocation
            FRContext.getLogger().log(Level.INFO, "Configuring Proxool Provider using JAXPConfigurator: " + proxoolLocation);
            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String msg = "Cannot configure Proxool Provider to use JAXP without the proxool.pool_alias  property set.";
                FRContext.getLogger().log(Level.SEVERE, msg);
                throw new Exception(msg);
            }
            try {
                // The false argument turns off XML validation of the configuration file.
                // A pool this file registered before is reused; registering it again would fail.
                if (!Arrays.asList(ProxoolFacade.getAliases()).contains(proxoolLocation)) {
                    JAXPConfigurator.configure(proxoolLocation, false);
                }
            } catch (ProxoolException e) {
                String msg = "Proxool Provider unable to load JAXP configurator file: " + proxoolLocation;
                FRContext.getLogger().log(Level.SEVERE, msg, e);
                throw new Exception(msg, e);
            }
            // The same location string that was checked against the registered aliases becomes the
            // pool name in the URL.
            proxoolAlias = PROXOOL_JDBC_STEM + proxoolLocation;
            FRContext.getLogger().log(Level.INFO, "Configuring Proxool Provider to use pool alias: " + proxoolLocation);
        } else if (getProxoolType().equals(PROXOOL_PROPERTIES)) {
            FRContext.getLogger().log(Level.INFO, "Configuring Proxool Provider using Properties File: " + proxoolLocation);
            if (proxoolLocation == null || proxoolLocation.length() == 0) {
                String msg = "Cannot configure Proxool Provider to use Properties File without the proxool.pool_alias property set.";
                FRContext.getLogger().log(Level.SEVERE, msg);
                throw new Exception(msg);
            }

            // Configure the Property Configurator
            try {
                // As in the XML branch, an alias already registered skips configuration, so
                // repeated init calls do not load the file twice.
                if (!Arrays.asList(ProxoolFacade.getAliases()).contains(proxoolLocation)) {
                    PropertyConfigurator.configure(proxoolLocation);
                }
            } catch (ProxoolException e) {
                String msg = "Proxool Provider unable to load load Property configurator file: " + proxoolLocation;
                FRContext.getLogger().log(Level.SEVERE, msg, e);
                // The Proxool failure is logged and wrapped, keeping it as the cause.
                throw new Exception(msg, e);
            }
            proxoolAlias = PROXOOL_JDBC_STEM + proxoolLocation;
            FRContext.getLogger().log(Level.INFO, "Configuring Proxool Provider to use pool alias: " + proxoolLocation);
        }
    }

    /***
     * 获取代理类型
     * 返回字符串
     */
    private String getProxoolType() {
        return proxoolType;
    }

    public void readXML(Element element) {
        super.readXML(element);

        NodeList nodeList = element.getChildNodes();
        String tmpTagName;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element) node;
                tmpTagName = tmpElem.getTagName();
                String tmpVal = null;
                // super.readXML has already read the parent's fields from the same element; only
                // ProxoolDatabaseAttr is handled here.
                if ("ProxoolDatabaseAttr".equals(tmpTagName)) {
                    String tempType = null, tempProxoolLocation = null;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
                        tempType = tmpVal;
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "proxoolLocation")) != null) {
                        tempProxoolLocation = tmpVal;
                    }

                    // Both fields are replaced together, each with null when its attribute is
                    // absent.
                    this.setProxoolInfo(tempType, tempProxoolLocation);
                }
            }
        }
    }

    /**
     * 输出
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);

        writer.print("<ProxoolDatabaseAttr");
        // Values are XML-encoded so readXML can read them back through getAttrValue.
        writer.print(" type=\"" + BaseXMLUtils.xmlAttrEncode(this.getProxoolType()) + "\"");
        writer.print(" proxoolLocation=\"" + BaseXMLUtils.xmlAttrEncode(this.proxoolLocation) + "\"");
        writer.println(" />");
    }
}
