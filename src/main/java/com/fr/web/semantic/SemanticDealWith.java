/*
 * Manages saved wizard reports kept in the database table fr_semantic, reached through a servlet
 * request whose op parameter is lowercased and sent to one handler per action. The list page
 * creates the table on first use and renders one HTML row per stored name, with view, edit and
 * delete links. Opening an entry reads its stored type to choose the group or cross wizard page,
 * and a separate action streams the saved wizard XML back to that page. Saving turns the submitted
 * wizard XML into a report with createReport, gzips both the exported report and the raw XML, then
 * inserts or updates the row keyed by name. The database actions get their connection from
 * SemanticUtils.getDatabaseConnection.
 */
package com.fr.web.semantic;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateExporter;
import com.fr.report.semantic.CrossWizardRpt;
import com.fr.report.semantic.GroupWizardRpt;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has only static handlers and keeps no instance state, so the public constructor does nothing.
 */
public class SemanticDealWith {
    public SemanticDealWith() {
    }

    /**
     * A missing op returns with no output, and so does any op that matches no branch. Matching
     * ignores case because op is lowercased first, so "Semantic_Open" reaches semanticOpenAction.
     */
    public static void dealWithRequest(HttpServletRequest req,
                                       HttpServletResponse res)
            throws Exception {
        String op = req.getParameter("op");
        if (op == null) {
            return;
        }
        op = op.toLowerCase();
        if ("semantic".equals(op)) {
            semanticAction(req, res);
        } else if ("semantic_open".equals(op)) {
            semanticOpenAction(req, res);
        } else if ("semantic_open_xml".equals(op)) {
            semanticOpenXMLAction(req, res);
        } else if ("semantic_delete".equals(op)) {
            semanticDeleteAction(req, res);
        } else if ("semantic_group".equals(op)) {
            semanticGroupAction(req, res);
        } else if ("semantic_group_save".equals(op)) {
            semanticGroupSaveAction(req, res);
        } else if ("semantic_cross".equals(op)) {
            semanticCrossAction(req, res);
        } else if ("semantic_cross_save".equals(op)) {
            semanticCrossSaveAction(req, res);
        }
    }

    /**
     * Builds the management page from every row of fr_semantic and writes it through the
     * manage.html template.
     */
    private static void semanticAction(HttpServletRequest req,
                                       HttpServletResponse res)
            throws Exception {
        DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
        Connection connection = null;
        try {
            connection = databaseConnection.createConnection();
            // The table is created on the first visit so that the select below also works on a
            // fresh database. wzdfile holds the gzipped wizard XML and xmlfile holds the gzipped
            // exported template, both written by saveSemanticRpt.
            if (!DBUtils.isExsitedTable(databaseConnection, "fr_semantic")) {
                Statement statement = connection.createStatement();
                statement.execute("create table fr_semantic" +
                        "(name varchar(100) not null,role varchar(100),type integer,wzdfile BLOB,xmlfile BLOB)");
                statement.close();
            }
            StringBuffer sBuf = new StringBuffer();
            String servletUrl = WebUtils.createHttpURL(req);

            DBTableData dbTableData = new DBTableData(databaseConnection,
                    "select name, role, wzdfile, xmlfile from fr_semantic");
            int rowCount = dbTableData.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                // Concatenating with "" turns a null name cell into the text "null" instead of
                // throwing.
                String name = "" + dbTableData.getValueAt(i, 0);
                // The encoded name is used both as the visible cell text and inside the href
                // attributes of the view and edit links.
                String htmlName = CodeUtils.htmlEncode(name);
                sBuf.append("<tr>");
                sBuf.append("<td>");
                sBuf.append(htmlName);
                sBuf.append("</td>");

                sBuf.append("<td width=\"80\">");
                sBuf.append("<a href=\"" + servletUrl +
                        "?reportlet=com.fr.web.semantic.ViewSemanticDSReportlet&name=" +
                        htmlName + "\">查看</a>");
                sBuf.append("</td>");

                sBuf.append("<td width=\"80\">");
                sBuf.append(
                        "<a href=\"" + servletUrl + "?op=semantic_open&name=" +
                                htmlName + "\">修改</a>");
                sBuf.append("</td>");

                sBuf.append("<td width=\"80\">");
                // The delete link passes the raw name through escapeJs, so quotes and other
                // symbols in it cannot end the JavaScript string literal handed to the page's
                // deleteReport function.
                sBuf.append("<a href=\"javascript:deleteReport('" + escapeJs(name) +
                        "');\">删除</a>");
                sBuf.append("</td>");
                sBuf.append("</tr>");
            }

            // The rows built above are handed to the template under the key tableList.
            Map map = WebUtils.createTemplateMap(req);
            map.put("tableList", sBuf);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ReportUtils.dealWithTemplate("/com/fr/web/semantic/manage.html",
                    writer, map);
            writer.flush();
            writer.close();
        } catch (Exception exp) {
            // Errors are only printed, and the connection is still closed in the finally block.
            exp.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Opens an existing entry for editing and sets populate to true for the template. Type 1
     * renders group.html and type 2 renders cross.html, matching the codes saveSemanticRpt stores.
     * If no row matches, or the type has any other value, nothing is written.
     */
    private static void semanticOpenAction(HttpServletRequest req,
                                           HttpServletResponse res)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map map = WebUtils.createTemplateMap(req);
        map.put("name", name);
        map.put("populate", "true");
        DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
        DBTableData dbTableData = null;
        try {
            dbTableData = new DBTableData(databaseConnection,
                    "select type from fr_semantic where name = '" + SemanticUtils.quoteSqlValue(name) + "'");
            int rowCount = dbTableData.getRowCount();
            if (rowCount > 0) {
                Object obj = dbTableData.getValueAt(0, 0);
                // A null type cell becomes the text "null", so parseInt throws
                // NumberFormatException, which the catch below prints.
                if (Integer.parseInt("" + obj) == 1) {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate(
                            "/com/fr/web/semantic/group.html", writer, map);
                    writer.flush();
                    writer.close();
                } else if (Integer.parseInt("" + obj) == 2) {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate(
                            "/com/fr/web/semantic/cross.html", writer, map);
                    writer.flush();
                    writer.close();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // The table data is released in finally, and errors from release are printed here so
            // they do not replace an earlier failure.
            if (dbTableData != null) {
                try {
                    dbTableData.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends back the stored wizard XML uncompressed. It reads the wzdfile blob and undoes the gzip
     * applied in saveSemanticRpt. Bytes are turned into characters with the platform default
     * charset, the same charset getBytes() uses when the XML is saved. If the value is not a Blob,
     * nothing is written.
     */
    private static void semanticOpenXMLAction(HttpServletRequest req,
                                              HttpServletResponse res)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
        DBTableData dbTableData = null;
        try {
            dbTableData = new DBTableData(databaseConnection,
                    "select wzdfile from fr_semantic where name = '" + SemanticUtils.quoteSqlValue(name) + "'");
            int rowCount = dbTableData.getRowCount();
            if (rowCount > 0) {
                Object obj = dbTableData.getValueAt(0, 0);
                if (obj instanceof Blob) {
                    InputStream inputS = ((Blob) obj).getBinaryStream();
                    GZIPInputStream gzipInputS = new GZIPInputStream(inputS);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gzipInputS));
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    Utils.copyCharTo(reader, writer);
                    writer.flush();
                    writer.close();
                    reader.close();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (dbTableData != null) {
                try {
                    dbTableData.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the selects elsewhere, which build SQL by concatenating text, the delete binds the
     * name through a Where and a prepared statement. No response body is written.
     */
    private static void semanticDeleteAction(HttpServletRequest req,
                                             HttpServletResponse res)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Where where = new Where();
        where.addColumn("name", name);
        Delete delete = new Delete("fr_semantic");
        delete.setWhere(where);

        DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
        Connection connection = databaseConnection.createConnection();
        try {
            PreparedStatement pstmt = delete.createPreparedStatement(connection);
            try {
                // The statement is closed in its own finally before the connection is closed in
                // the outer one.
                pstmt.executeUpdate();
            } finally {
                DBUtils.closeStatement(pstmt);
            }
        } finally {
            connection.close();
        }
    }

    private static String escapeJs(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                buf.append(c);
            } else {
                String hex = Integer.toHexString(c);
                buf.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return buf.toString();
    }

    private static void semanticGroupSaveAction(HttpServletRequest req,
                                                HttpServletResponse res)
            throws Exception {
        // Type 1 marks the row as a group report.
        saveSemanticRpt(req, res, 1);
    }

    /**
     * Shows the group wizard for a new entry. No populate flag is set, unlike semanticOpenAction.
     */
    private static void semanticGroupAction(HttpServletRequest req,
                                            HttpServletResponse res)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map map = WebUtils.createTemplateMap(req);
        map.put("name", name);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/group.html", writer,
                map);
        writer.flush();
        writer.close();
    }

    /**
     * Cross-table version of semanticGroupAction.
     */
    private static void semanticCrossAction(HttpServletRequest req,
                                            HttpServletResponse res)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map map = WebUtils.createTemplateMap(req);
        map.put("name", name);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/cross.html", writer,
                map);
        writer.flush();
        writer.close();
    }

    private static void semanticCrossSaveAction(HttpServletRequest req,
                                                HttpServletResponse res)
            throws Exception {
        // Type 2 marks the row as a cross report.
        saveSemanticRpt(req, res, 2);
    }

    /**
     * 模板的保存 type：1表示分组表的保存，2表示交叉表的保存
     */
    private static void saveSemanticRpt(HttpServletRequest req,
                                        HttpServletResponse res, int type)
            throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        String semanticRpt = WebUtils.getHTTPRequestParameter(req,
                "semanticRpt");
        // createReport returns an empty WorkSheet when the XML cannot be used, so the save still
        // goes ahead and stores a blank report.
        Report report = createReport(semanticRpt);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        GZIPOutputStream gzipout = new GZIPOutputStream(bout);
        new TemplateExporter(gzipout).exportReport(report);
        gzipout.flush();
        // close() writes the gzip trailer, so it has to run before toByteArray is read; otherwise
        // the stored stream would be cut short.
        gzipout.close();

        ByteArrayOutputStream boutwzd = new ByteArrayOutputStream();
        GZIPOutputStream gzipoutwzd = new GZIPOutputStream(boutwzd);
        // getBytes() uses the platform default charset, and semanticOpenXMLAction decodes with the
        // same default.
        Utils.copyBinaryTo(new ByteArrayInputStream(semanticRpt.getBytes()),
                gzipoutwzd);
        gzipoutwzd.flush();
        gzipoutwzd.close();

        DML dml = null;
        DatabaseConnection databaseConnection = SemanticUtils.getDatabaseConnection();
        // getSession() creates a session if none exists. The role stays the empty string when
        // FR_ROLE_NAME is not set.
        HttpSession session = req.getSession();
        String role = "";
        if (session.getAttribute("FR_ROLE_NAME") != null) {
            role = "" + session.getAttribute("FR_ROLE_NAME");
        }

        DBTableData dbTableData = new DBTableData(databaseConnection,
                "select wzdfile from fr_semantic where name = '" + SemanticUtils.quoteSqlValue(name) + "'");
        int rowCount = dbTableData.getRowCount();
        // No matching row means the name is new, so all five columns are inserted. Otherwise the
        // row keyed by name gets its other four columns replaced, and its name is left as it is.
        if (rowCount <= 0) {
            Insert insert = new Insert("fr_semantic");
            insert.addColumn("name", Types.VARCHAR, name);
            insert.addColumn("role", Types.VARCHAR, role);
            insert.addColumn("type", Types.INTEGER, new Integer(type));
            insert.addColumn("wzdfile", Types.BLOB,
                    boutwzd.toByteArray());
            insert.addColumn("xmlfile", Types.BLOB, bout.toByteArray());
            dml = insert;
        } else {
            Update update = new Update("fr_semantic");
            update.addColumn("role", Types.VARCHAR, role);
            update.addColumn("type", Types.INTEGER, new Integer(type));
            update.addColumn("wzdfile", Types.BLOB,
                    boutwzd.toByteArray());
            update.addColumn("xmlfile", Types.BLOB, bout.toByteArray());

            Where where = new Where();
            where.addColumn("name", name);
            update.setWhere(where);
            dml = update;
        }

        // The connection is opened only after the DML is built, and it is closed after its
        // statement.
        Connection connection = databaseConnection.createConnection();
        try {
            PreparedStatement pstmt = dml.createPreparedStatement(connection);
            try {
                pstmt.executeUpdate();
            } finally {
                DBUtils.closeStatement(pstmt);
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Prepends an XML declaration that names UTF-8 and encodes the text as UTF-8, so the
     * declaration matches the bytes. The root element name chooses the wizard class that reads the
     * XML and builds the report. A root named GroupWizardRpt gives a group report, a root named
     * CrossWizardRpt gives a cross report, and any other root returns an empty WorkSheet without
     * logging anything.
     */
    public static Report createReport(String semanticXml) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sBuf.append(semanticXml);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(sBuf.
                toString().getBytes(Charset.forName("UTF-8")));
        try {
            Document doc = BaseCoreUtils.parseXML(inputStream);
            if (doc == null) {
                throw new Exception("Cannot parse template file.");
            }

            Element docElem = doc.getDocumentElement();
            if (docElem == null) {
                throw new Exception("Error template file.");
            }

            String nodeName = docElem.getNodeName();
            if (nodeName == null) {
                throw new Exception("Error template file.");
            }

            if (nodeName.equals("GroupWizardRpt")) {
                GroupWizardRpt groupWizardRpt = new GroupWizardRpt();
                groupWizardRpt.readXML(docElem);
                return groupWizardRpt.generateReport();
            } else if (nodeName.equals("CrossWizardRpt")) {
                CrossWizardRpt rpt = new CrossWizardRpt();
                rpt.readXML(docElem);
                return rpt.generateReport();
            }
        } catch (Exception exp) {
            // A parse failure, a missing document or root, or an error while reading the wizard is
            // logged as a warning and not passed on to the caller.
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
        // This is reached after a caught error or an unknown root name, so callers always get a
        // non-null Report.
        return new WorkSheet();
    }
}
