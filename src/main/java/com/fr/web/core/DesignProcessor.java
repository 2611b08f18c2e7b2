/*
 * Serves remote-design requests by reading op (lower-cased) and path from the request, calling one
 * method of the current Env, and writing the result back as XML, as the plain text true or false,
 * or as raw resource bytes. Operations that take a path first pass through checkPath, which sends
 * a 400 and skips the branch when the path is rejected. Request bodies are parsed with DavXMLUtils
 * or TemplateImporter before the Env call. Every XML reply goes through xmlOutputStream, which
 * sets the content type before taking the stream. Resource writes go through writeResource, which
 * also clears the matching manager in FRContext after a successful write.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.Report;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.FunctionManager;
import com.fr.util.Utils;
import com.fr.web.ConfigManager;
import com.fr.web.face.FaceManager;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.schedule.ScheduleManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计: 把服务器的 Env 提供给别处的设计器使用. 每个 design_ 请求对应 Env 的一个方法,
 * 回复用 DavXMLUtils 对应的方法写出.
 * <p>
 * 路径放在查询串的 path 参数里(listFile 相对于 WEB-INF, 模板相对于 reportlets, 资源相对于 resources);
 * 模板、资源、数据连接和数据集以 XML 放在请求体里, 请求的内容类型不能是表单(application/x-www-form-urlencoded),
 * 否则请求体会被当作表单参数读掉.
 * <ul>
 * <li>design_list_file: path → Env.listFile, 回复 DavXMLUtils.writeXMLFileNodes</li>
 * <li>design_read_template: path → Env.readTemplateReport, 回复模板XML</li>
 * <li>design_write_template: path, 请求体为模板 → Env.writeTemplateReport, 回复 true/false</li>
 * <li>design_read_resource: path → Env.readResource, 回复资源内容</li>
 * <li>design_write_resource: path, 请求体为资源XML → Env.writeResource, 回复 true/false</li>
 * <li>design_test_connection: 请求体为数据连接 → Env.testConnection, 回复 true/false</li>
 * <li>design_list_tables: 请求体为数据连接 → Env.getSQLTables, 回复 DavXMLUtils.writeXMLFileSQLTable</li>
 * <li>design_preview_tabledata: 请求体为数据集, rowCount 和其它参数为参数值 → Env.previewTableData,
 * 回复取出数据后的 DavXMLUtils.writeXMLFileTableData</li>
 * <li>design_tabledata_parameters: 请求体为数据集 → Env.getTableDataParameters, 回复 DavXMLUtils.writeXMLFileParameters</li>
 * <li>design_report_parameters: 请求体为模板 → Env.getReportParameters, 回复 DavXMLUtils.writeXMLFileParameters</li>
 * </ul>
 */
public class DesignProcessor {

    /**
     * Not instantiable; every entry point is static.
     */
    private DesignProcessor() {
    }

    /**
     * An unknown or missing op is not an HTTP error: it falls to the last branch and replies with
     * the plain text "Unresolvable Operation:" followed by the op.
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // A null op becomes "" so the equals chain needs no null checks, and lower-casing makes
        // matching case-insensitive, e.g. DESIGN_LIST_FILE matches design_list_file.
        op = (op == null) ? "" : op.toLowerCase();

        // The Env is fetched on each request, so every branch below works against whatever Env is
        // current at that moment.
        Env env = FRContext.getCurrentEnv();
        // path is read for every op, but the connection, table-data and report-parameter branches
        // ignore it.
        String path = WebUtils.getHTTPRequestParameter(req, "path");

        if ("design_list_file".equals(op)) {
            if (checkPath(path, res)) {
                FileNode[] fileNodes = env.listFile(path);
                DavXMLUtils.writeXMLFileNodes(fileNodes, xmlOutputStream(res));
            }
        } else if ("design_read_template".equals(op)) {
            if (checkPath(path, res)) {
                // Existence is checked first, so a missing template gives null and a 404 carrying
                // the path instead of a read attempt.
                Report report = env.isTemplateReportExist(path) ? env.readTemplateReport(path) : null;
                if (report == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
                    return;
                }
                // The template is exported straight into the response as XML.
                new TemplateExporter(xmlOutputStream(res)).exportReport(report);
            }
        } else if ("design_write_template".equals(op)) {
            if (checkPath(path, res)) {
                // If TemplateImporter yields no report, the && short-circuits to false and
                // writeTemplateReport is never called.
                Report report = new TemplateImporter(req.getInputStream()).generateReport();
                writeBoolean(res, report != null && env.writeTemplateReport(report, path));
            }
        } else if ("design_read_resource".equals(op)) {
            if (checkPath(path, res)) {
                // A null stream means the resource does not exist, which is answered with a 404.
                InputStream in = env.readResource(path);
                if (in == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
                    return;
                }
                OutputStream out = xmlOutputStream(res);
                // The resource bytes are copied unchanged under the text/xml content type set by
                // xmlOutputStream.
                Utils.copyBinaryTo(in, out);
                in.close();
                out.flush();
                out.close();
            }
        } else if ("design_write_resource".equals(op)) {
            if (checkPath(path, res)) {
                writeBoolean(res, writeResource(env, path, req.getInputStream()));
            }
        } else if ("design_test_connection".equals(op)) {
            // No path check here: the whole connection definition comes from the request body.
            DatabaseConnection database = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
            writeBoolean(res, env.testConnection(database));
        } else if ("design_list_tables".equals(op)) {
            DatabaseConnection database = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
            SQLTable[] sqlTables = env.getSQLTables(database);
            DavXMLUtils.writeXMLFileSQLTable(sqlTables, xmlOutputStream(res));
        } else if ("design_preview_tabledata".equals(op)) {
            previewTableData(env, req, res);
        } else if ("design_tabledata_parameters".equals(op)) {
            TableData tableData = DavXMLUtils.readXMLTableData(req.getInputStream());
            Parameter[] parameters = env.getTableDataParameters(tableData);
            DavXMLUtils.writeXMLFileParameters(parameters, xmlOutputStream(res));
        } else if ("design_report_parameters".equals(op)) {
            Report report = new TemplateImporter(req.getInputStream()).generateReport();
            Parameter[] parameters = env.getReportParameters(report);
            DavXMLUtils.writeXMLFileParameters(parameters, xmlOutputStream(res));
        } else {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.println(new StringBuffer().append("Unresolvable Operation:").append(op).toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * 数据集取出最多 rowCount 行(没有或小于0时取全部)放进内置数据集回复, 设计器就能看到数据.
     * 除 op 和 rowCount 外的请求参数都作为数据集的参数值.
     */
    private static void previewTableData(Env env, HttpServletRequest req, HttpServletResponse res) throws Exception {
        TableData tableData = DavXMLUtils.readXMLTableData(req.getInputStream());
        // Without a table definition the reply is a 400 and the Env is never called.
        if (tableData == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No TableData.");
            return;
        }

        // -1 means no row limit; rowCount " 50 " is trimmed to 50, and a non-numeric value makes
        // parseInt throw NumberFormatException out of dealWithRequest.
        int rowCount = -1;
        String rowCountText = WebUtils.getHTTPRequestParameter(req, "rowCount");
        if (rowCountText != null) {
            rowCount = Integer.parseInt(rowCountText.trim());
        }

        Map parameterMap = new HashMap();
        Enumeration parameterNames = req.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();
            // op and rowCount are skipped case-insensitively, so path and every other request
            // parameter become table-data parameters; the key is the decoded name, the value is
            // looked up under the raw name.
            if (!"op".equalsIgnoreCase(parameterName) && !"rowCount".equalsIgnoreCase(parameterName)) {
                parameterMap.put(WebUtils.decodeText(parameterName, req), WebUtils.getHTTPRequestParameter(req, parameterName));
            }
        }

        TableData resultTableData = env.previewTableData(tableData, parameterMap, rowCount);
        try {
            // Any negative rowCount is passed to embedify as -1, e.g. -5 becomes -1, while 0 and
            // positive counts pass through unchanged.
            EmbeddedTableData embeddedTableData = EmbeddedTableData.embedify(resultTableData, rowCount < 0 ? -1 : rowCount);
            DavXMLUtils.writeXMLFileTableData(embeddedTableData, xmlOutputStream(res));
        } finally {
            // release runs even when embedify or writing the reply throws; a null result is
            // skipped.
            if (resultTableData != null) {
                resultTableData.release();
            }
        }
    }

    /**
     * 把请求体里的资源读进这个资源的配置管理器, 再用 Env 写出; 写出后正在使用的配置管理器重新读取.
     */
    private static boolean writeResource(Env env, String resourceName, InputStream in) throws Exception {
        XMLFileManager manager;
        // Backslashes become slashes and one leading slash is dropped, so "\config.xml" and
        // "/config.xml" both match "config.xml", while "conf/config.xml" matches nothing and
        // returns false.
        String name = resourceName.replace('\\', '/');
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        // Only these six file names are accepted; each gets a fresh manager of its own type that
        // parses the request body.
        if ("config.xml".equals(name)) {
            manager = new ConfigManager();
        } else if ("datasource.xml".equals(name)) {
            manager = new DatasourceManager();
        } else if ("privilege.xml".equals(name)) {
            manager = new PrivilegeManager();
        } else if ("schedule.xml".equals(name)) {
            manager = new ScheduleManager();
        } else if ("face.xml".equals(name)) {
            manager = new FaceManager();
        } else if ("functions.xml".equals(name)) {
            manager = new FunctionManager();
        } else {
            // Unknown names are logged and answered with false without reading the body.
            FRContext.getLogger().log(Level.WARNING, "Unknown resource: " + resourceName);
            return false;
        }

        manager.readInputStreamXML(in);
        // The Env writes under the normalized name, not the raw path from the request.
        boolean written = env.writeResource(manager, name);

        // FRContext is touched only after a successful write; the final else is reached only by
        // FunctionManager, the sixth type.
        if (written) {
            if (manager instanceof ConfigManager) {
                FRContext.setConfigManager(null);
            } else if (manager instanceof DatasourceManager) {
                FRContext.setDatasourceManager(null);
            } else if (manager instanceof PrivilegeManager) {
                FRContext.setPrivilegeManager(null);
            } else if (manager instanceof ScheduleManager) {
                FRContext.setScheduleManager(null);
            } else if (manager instanceof FaceManager) {
                FRContext.setFaceManager(null);
            } else {
                FRContext.setFunctionManager(null);
            }
        }

        return written;
    }

    /**
     * 路径不能为空, 也不能用 ".." 走出 Env 的目录.
     */
    private static boolean checkPath(String path, HttpServletResponse res) throws Exception {
        // On rejection a 400 is already sent, and every caller tests the return value to skip its
        // work.
        boolean valid = ReportDispatcher.isInsideEnv(path);
        if (!valid) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid path: " + path);
        }
        return valid;
    }

    private static OutputStream xmlOutputStream(HttpServletResponse res) throws Exception {
        // The content type is set before getOutputStream so the header is in place before any
        // bytes are written.
        res.setContentType("text/xml;charset=UTF-8");
        return res.getOutputStream();
    }

    private static void writeBoolean(HttpServletResponse res, boolean value) throws Exception {
        // The reply body is the literal text "true" or "false", encoded as UTF-8.
        res.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(value);
        writer.flush();
        writer.close();
    }
}
