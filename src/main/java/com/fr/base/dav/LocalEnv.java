/*
 * Implements Env over a local directory. Each file operation joins its relative argument under the
 * root path: resources go under resources and templates under reportlets. Templates are read
 * through TemplateImporter and written through TemplateExporter. Database connections are tested,
 * and their tables and stored procedures are listed through JDBC metadata. Parameter lookups and
 * report execution delegate to the TableData and Report objects, and the root path is kept as a
 * DIR element by readXML and writeXML.
 */
package com.fr.base.dav;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalEnv implements Env {
	/**
	 * Root directory that every relative path is joined under; it stays null after the no-arg
	 * constructor until readXML finds a DIR element.
	 */
	private String path;

	public LocalEnv() {
	}

	public LocalEnv(String path) {
		this.path = path;
	}

	/**
	 * 返回环境路径
	 * 
	 * @return 路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 检查本地路径是否是一个名为 WEB-INF 的目录
	 * 
	 * @throws EnvException
	 *             路径不正确时抛出
	 */
	public void checkValid() throws EnvException {
		// Passes only when the path is an existing directory named exactly WEB-INF; a missing path
		// fails the first test, and a directory with any other name fails the second.
		File dir = new File(path);
		if (!dir.isDirectory()) {
			throw new EnvException(path + " is not a valid directory.");
		}

		if (!ComparatorUtils.equals(dir.getName(), "WEB-INF")) {
			throw new EnvException(Inter.getLocText("Env-Des1"));
		}
	}

	/**
	 * 读取资源
	 * 
	 * @param resourceName
	 *            资源名
	 * @return 所读出的配置
	 */
	public InputStream readResource(String resourceName) throws Exception {
		// Reads from root/resources/resourceName, the same place writeResource writes to; the
		// caller must close the returned stream.
		return new FileInputStream(BaseCoreUtils.pathJoin(new String[] { path, "resources", resourceName }));
	}

	/**
	 * 写入资源
	 * 
	 * @param mgr
	 *            要写出的 XML 文件管理器
	 * @param resourceName
	 *            资源名
	 * @return 是否成功。
	 */
	public boolean writeResource(XMLFileManager mgr, String resourceName) throws Exception {
		File file = new File(BaseCoreUtils.pathJoin(new String[] { path, "resources", resourceName }));
		Utils.mkfile(file);

		OutputStream outputStream = new FileOutputStream(file);
		mgr.writeOutputStreamXML(outputStream);
		outputStream.close();
		// Returns true whenever no exception was thrown, so failures surface only as exceptions.
		return true;
	}

	public boolean isTemplateReportExist(String reportPath) throws Exception {
		// A null report path is reported as absent rather than being joined into a path.
		if (reportPath == null) {
			return false;
		}

		return new File(BaseCoreUtils.pathJoin(new String[] { path, "reportlets", reportPath })).exists();
	}

	/**
	 * 读取模板报表
	 * 
	 * @param reportPath
	 *            模板报表路径
	 * @return 读出来的 report
	 */
	public Report readTemplateReport(String reportPath) throws Exception {
		Report report = null;
		File reportFile = new File(BaseCoreUtils.pathJoin(new String[] { path, "reportlets", reportPath }));
		// When no template file exists at root/reportlets/reportPath the result stays null, so
		// callers must check it.
		if (reportFile.exists()) {
			TemplateImporter templateImporter = new TemplateImporter(reportFile);
			report = templateImporter.generateReport();
		}
		return report;
	}

	/**
	 * 写TemplateReport文件。
	 * 
	 * @param report
	 *            模板对象
	 * @param reportPath
	 *            文件存放的路径
	 * @return 写入是否成功
	 */
	public boolean writeTemplateReport(Report report, String reportPath) throws Exception {
		File templateFile = new File(BaseCoreUtils.pathJoin(new String[] { path, "reportlets", reportPath }));
		// Only a missing file is created first; an existing template file is handed straight to
		// the exporter.
		if (!templateFile.exists()) {
			Utils.mkfile(templateFile);
		}

		new TemplateExporter(templateFile).exportReport(report);
		return true;
	}

	/**
	 * 创建文件目录
	 * 
	 * @param folderPath
	 *            文件目录
	 * @return 成功是否
	 */
	public boolean createFolder(String folderPath) {
		File file = new File(BaseCoreUtils.pathJoin(new String[] { path, folderPath }));
		// Anything already at the path, directory or file, counts as success without calling
		// mkdirs.
		if (file.exists()) {
			return true;
		}

		return Utils.mkdirs(file);
	}

	/**
	 * 创建文件
	 * 
	 * @param filePath
	 *            文件名路径
	 * @return 创建是否成功
	 */
	public boolean createFile(String filePath) throws Exception {
		File file = new File(BaseCoreUtils.pathJoin(new String[] { path, filePath }));
		// Anything already at the path counts as success, so mkfile runs only for a new path.
		if (file.exists()) {
			return true;
		}

		return Utils.mkfile(file);
	}

	/**
	 * 文件是否存在
	 * 
	 * @param filePath
	 *            文件名路径
	 * @return 文件是否存在
	 */
	public boolean fileExists(String filePath) {
		return new File(BaseCoreUtils.pathJoin(new String[] { path, filePath })).exists();
	}

	/**
	 * 创建输入流
	 * 
	 * @param filePath
	 *            输入流文件路径
	 * @return 文件的输入流
	 */
	public InputStream fileInputStream(String filePath) throws Exception {
		return new FileInputStream(BaseCoreUtils.pathJoin(new String[] { path, filePath }));
	}

	/**
	 * 按照指定路径列表指定路径指定文件 如果rootFilePath代表一个路径，则列出该路径对应的所有子节点 如果rootFilePath不是一个路径，而是一个文件，也返回一个FileNode数组
	 * 
	 * @param rootFilePath
	 *            指定路径
	 * @return 用于存放所列出的文件节点
	 */
	public FileNode[] listFile(String rootFilePath) {
		List fileNodeList = new ArrayList();
		File file = new File(BaseCoreUtils.pathJoin(new String[] { path, rootFilePath }));
		// A plain file yields a single node carrying rootFilePath itself with the directory flag
		// false.
		if (file.isFile()) {
			fileNodeList.add(new FileNode(rootFilePath, file.isDirectory()));
		} else {
			File[] files = file.listFiles();
			// listFiles returns null for a missing path or a non-directory, which gives an empty
			// result instead of an exception.
			int len = files == null ? 0 : files.length;

			for (int i = 0; i < len; i++) {
				File t_file = files[i];
				// Child paths stay relative to the root by joining rootFilePath with the child
				// name, so they can be passed back into listFile.
				fileNodeList.add(new FileNode(
						BaseCoreUtils.pathJoin(new String[] { rootFilePath, t_file.getName() }),
						t_file.isDirectory()));
			}
		}

		return (FileNode[]) fileNodeList.toArray(new FileNode[fileNodeList.size()]);
	}

	/**
	 * 测试数据库连接
	 * 
	 * @param database
	 *            测试的数据库 DatabaseConnection
	 * @return 连接是否成功
	 */
	public boolean testConnection(DatabaseConnection database) {
		// Null counts as a failed test, and any exception from testConnection is logged at SEVERE
		// and reported as false instead of being thrown.
		if (database == null) {
			return false;
		}

		try {
			database.testConnection();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			return false;
		}

		return true;
	}

	/**
	 * 得到数据库里的所有表
	 * 
	 * @param database
	 *            数据库连接
	 * @return 读出的 SQLTable
	 */
	public SQLTable[] getSQLTables(DatabaseConnection database) throws Exception {
		// A null descriptor yields an empty array, whereas a descriptor whose createConnection
		// returns null raises an exception.
		if (database == null) {
			return new SQLTable[0];
		}

		Connection connection = database.createConnection();
		if (connection == null) {
			throw new Exception("Cannot connect to database!");
		}
        
		List sqlTableList = new ArrayList();
		DatabaseMetaData databaseMetaData = connection.getMetaData();

		// 数据库中的Schema(布居).
		List schemaList = new ArrayList();

		// Schemas are listed only when the driver names a schema term; an empty or null term
		// leaves schemaList empty.
		String schemaTerm = databaseMetaData.getSchemaTerm();
		if (schemaTerm != null && schemaTerm.length() > 0) {
			ResultSet rsSchemas = databaseMetaData.getSchemas();
			while (rsSchemas.next()) {
				schemaList.add(rsSchemas.getString(1).trim());
			}
		}
		// Oracle 下使用当前用户名作为 Schema
        String neededSchema = databaseMetaData.getUserName();

        // 没有Schema的情况下
        if (schemaList.size() == 0) {
            // With no schemas the tables are read once with a null schema; this runs before the
            // provider check, so an ORACLE_ provider then adds the user-name schema's tables on
            // top.
            sqlTableList.addAll(readSQLTableList(null, connection));
        }
        String databaseProductName = DBUtils.getDBProvider(connection);
        // Providers whose name starts with ORACLE_ read only the schema equal to the connection's
        // user name; all others read each schema listed above, one call per schema.
        if (databaseProductName.startsWith("ORACLE_")) {
            sqlTableList.addAll(readSQLTableList(neededSchema, connection));
        } else {
            for (int i = 0; i < schemaList.size(); i++) {
                sqlTableList.addAll(readSQLTableList((String) schemaList.get(i), connection));
            }
        }

		// The connection is closed only after every schema has been read, since readSQLTableList
		// reuses it.
		connection.close();

		return (SQLTable[]) sqlTableList.toArray(new SQLTable[sqlTableList.size()]);
	}

	/**
	 * 读取指定Schema下的表格和存储过程
	 * 
	 * @param schema
	 *            表格的布居、纲要
	 * @param connection
	 *            数据库连接
	 * @return 读出的SQL表格
	 * @throws SQLException
	 */
	private List readSQLTableList(String schema, Connection connection) throws SQLException {
		List sqlTableList = new ArrayList();
		ResultSet result = null;

		String catalog = null;
		// The catalog is passed only when a schema is given; a null schema leaves the catalog
		// null, so the search is not narrowed by catalog.
		if (schema != null) {
			catalog = connection.getCatalog();
		}

		DatabaseMetaData databaseMetaData = connection.getMetaData();

		// 防止出现重复的Table类型, 并排除系统表.
		ResultSet rsTypes = databaseMetaData.getTableTypes();
		List tableTypeList = new ArrayList();
		// Collects distinct trimmed table types in driver order and drops SYSTEM TABLE; for
		// example TABLE, VIEW, TABLE, SYSTEM TABLE becomes TABLE, VIEW.
		while (rsTypes.next()) {
			String type = rsTypes.getString(1).trim();
			boolean added = false;
			for (int i = 0; !added && i < tableTypeList.size(); i++) {
				String tableType = (String) tableTypeList.get(i);
				added = type.equals(tableType);
			}
			if (!added && !ComparatorUtils.equals(type, "SYSTEM TABLE")) {
				tableTypeList.add(type);
			}
		}
		rsTypes.close();
		String[] tableTypeArray = new String[tableTypeList.size()];
		tableTypeList.toArray(tableTypeArray);
		try {
			result = databaseMetaData.getTables(catalog, schema == null ? null : schema.toString(), "%",
					tableTypeArray);
		} catch (SQLException exp) {
			result = databaseMetaData.getTables(catalog, schema == null ? null : schema.toString(), "%",
					tableTypeArray);
		}

		// In JDBC getTables results column 3 is TABLE_NAME and column 4 is TABLE_TYPE.
		while (result.next()) {
			String table = result.getString(3);
			String type = result.getString(4);
			sqlTableList.add(new SQLTable(schema, table, type));
		}

		result.close();
		// 处理Store Procedure
		try {

			// Procedures are read after tables, and any SQLException here is swallowed, so the
			// tables already collected are still returned.
			result = databaseMetaData.getProcedures(catalog, schema == null ? null : schema.toString(), "%");
			while (result.next()) {
				String procedureName = result.getString(3);
				// Cuts everything from the last semicolon, so PROC;1 becomes PROC; a name that
				// starts with a semicolon is kept whole because cIndex must be above 0.
				int cIndex = procedureName.lastIndexOf(";");
				if (cIndex > 0) {
					procedureName = procedureName.substring(0, cIndex);
				}
				sqlTableList.add(new SQLTable(schema, procedureName, "PROCEDURE"));
			}
			result.close();
		} catch (SQLException e) {
			// 读取存储过程出错时忽略, 不报错也不提示
		}

		return sqlTableList;
	}

	/**
	 * 获得tableData的参数
	 * 
	 * @param tableData
	 *            查询的TableData
	 * @return 查询该TableData的参数列表
	 */
	public Parameter[] getTableDataParameters(TableData tableData) {
		Parameter[] res = null;
		if (tableData != null) {
			res = tableData.getParameters();
		}

		// Returns an empty array, never null, for a null tableData or null parameters.
		return res == null ? new Parameter[0] : res;
	}

	/**
	 * 为tableData的参数设置参数值
	 * 
	 * @param tableData
	 *            指定的TableData
	 * @param parameterMap
	 *            参数列表
	 * @param rowCount
	 *            代表结果集中需要取多少记录
	 * @return 设置好参数的 TableData
	 */
	public TableData previewTableData(TableData tableData, Map parameterMap, int rowCount) {
		// Changes the parameters of the given tableData in place and returns that same object;
		// tableData must not be null. A parameter whose name is absent from the map or maps to
		// null keeps its current value.
		Parameter[] parameters = tableData.getParameters();
		for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
			Object pValue = parameterMap.get(parameters[i].getName());
			if (pValue != null) {
				parameters[i].setValue(pValue);
			}
		}
		return tableData;
	}

	/**
	 * 获得report的参数
	 * 
	 * @param report
	 *            读出来的 Report 对象
	 * @return 读出 Report 的 parameter
	 */
	public Parameter[] getReportParameters(Report report) throws Exception {
		// A null report or null parameters both give an empty array.
		if (report == null) {
			return new Parameter[0];
		}

		Parameter[] res = report.getParameters();
		return res == null ? new Parameter[0] : res;
	}

	/**
	 * 执行report
	 * 
	 * @param report
	 *            指定的 Report 对象
	 * @param parameterMap
	 *            执行 report 的参数
	 * @return 返回一个执行过的 Report 对象
	 */
	public Report executeReport(Report report, Map parameterMap) {
		// Delegates entirely to Report.execute, so report must not be null.
		return report.execute(parameterMap);
	}

	/**
	 * 读取 XML
	 * 
	 * @param element
	 *            所要读取的XML的标签
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		// If several DIR children exist the last one wins; with none, path keeps its previous
		// value.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpName = tmpElem.getTagName();
				if ("DIR".equals(tmpName)) {
					this.path = BaseUtils.getElementValue(tmpElem);
				}
			}
		}
	}

	/**
	 * 写 XML 标签
	 * 
	 * @param writer
	 *            写出流
	 */
	public void writeXML(PrintWriter writer) {
		// Wraps the path in CDATA inside DIR, the tag readXML looks for, so the path survives a
		// write and read.
		writer.print("<DIR><![CDATA[" + this.path + "]]></DIR>");
	}
}
