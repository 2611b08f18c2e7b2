/*
 * Runs one free-form SQL statement against a named database connection when a form is submitted.
 * The connection name and the statement are plain fields, filled through the setters or by
 * readXML. writeXML writes them back as DBName and SQL elements only. execute needs both fields to
 * be set and otherwise does nothing.
 */
package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 直接使用数据库和SQL的方法，进行表单数据提交。
 */
public class FreeSQLSubmiter extends AbstractSubmiter {
    private String dbName;
    private String sql;

	/**
	 * 构造函数
	 */
    public FreeSQLSubmiter() {
    }

	/**
	 * 返回数据库连接
	 * @return String
	 */
    public String getDBName() {
        return dbName;
    }
	/**
	 * 设置数据库
	 * @param s String
	 */
    public void setDBName(String s) {
        dbName = s;
    }
	/**
	 * 返回SQL语句
	 * @return String
	 */
    public String getSQL() {
        return sql;
    }
	/**
	 * 设置SQL语句
	 * @param s String
	 */
    public void setSQL(String s) {
        sql = s;
    }

	/**
	 * 执行报表参数设置,包含sql语句的submiter
	 * @param sheet 表单。
	 * @param extraInfor 额外信息。
	 * @exception Exception 所有异常。
	 */
	public void execute(Report sheet, Map extraInfor) throws Exception {
		// A submitter with no connection name or no SQL is skipped silently rather than raising an
		// error.
		if ((dbName == null) || (sql == null))
			return;

		NameDatabaseConnection db = new com.fr.data.impl.NameDatabaseConnection(dbName);
		Connection con = null;
		Statement st = null;
		try {
			// A failure to open the connection is wrapped in a FormException that carries the
			// connection name and the cause's message.
			con = db.createConnection();
		} catch (Exception e) {
			if (con != null) {
				DBUtils.rollback(con);
			}
			throw new com.fr.report.core.FormException("can't connect to Database: " + dbName + "\n" + e.getMessage(), e);
		}

		try {
			st = con.createStatement();
			// The whole SQL text goes to the database as one statement. Any failure rolls back the
			// connection and is rethrown as a FormException.
			st.execute(sql);
		} catch (Exception exp) {
			if (con != null) {
				DBUtils.rollback(con);
			}
			throw new com.fr.report.core.FormException("submiter error happens.\n" + exp.getMessage(), exp);
		} finally {
			// The connection is closed whether the statement succeeded or failed.
			if (con != null) {
				DBUtils.closeConnection(con);
			}
		}
	}


	/**
	 * 从XML元素中读取数据库名和SQL语句。
	 * @param reader XML元素。
	 */
    public void readXML(Element reader) {
        NodeList children = reader.getChildNodes();
        // Child elements are read in document order, so when both DBName and Database appear, the
        // later one decides the connection name. Elements with other tags are ignored.
        for (int i = 0; i < children.getLength(); i++) {
            Node ch = children.item(i);
            if (ch instanceof Element) {
                Element tmpElem = (Element) ch;
                String tmpName = tmpElem.getTagName();
                if ("DBName".equals(tmpName)) {
                    String tmpVal;
                    // An element whose value comes back null leaves the current field unchanged.
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        setDBName(tmpVal);
                    }
                } else if ("SQL".equals(tmpName)) {
                    String tmpVal;
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        setSQL(tmpVal);
                    }
                // 兼容Database节点：从中读取数据库名
                }else if("Database".equals(tmpName)){
                	// The Database element is parsed as a full connection definition, but only its
                	// name is kept.
                	NameDatabaseConnection nameDB = (NameDatabaseConnection)DataXMLUtils.readXMLConnection(tmpElem);
                	setDBName(nameDB.getName());
                }
            }
        }
    }

	/**
	 * 将数据库名和SQL语句写入xml输出流。
	 * @param writer 报表的输出流。
	 */
	public void writeXML(PrintWriter writer) {
		// Values are wrapped in CDATA, so SQL text containing characters such as < and & needs no
		// escaping.
		writer.println("<DBName><![CDATA[" + this.getDBName() + "]]></DBName>");
		writer.println("<SQL><![CDATA[" + this.getSQL() + "]]></SQL>");
	}

}
