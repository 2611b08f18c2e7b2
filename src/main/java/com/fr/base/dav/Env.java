package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.data.TableData;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Provide basic access to report server.
 */
public interface Env extends Cloneable{

    /**
     * Get Path of this env.
     * @return Path.
     */
    public String getPath();

    /**
     * Judge whether the Template Report exists.
     *
     * @param fileName report name.
     * @return If report exists,return true,otherwise return false.
     * @throws java.lang.Exception if error occurs.
     */
    public boolean isTemplateReportExist(String fileName) throws Exception;

    /**
     * Read Template Report.
     * @param rpFilePath  report file path.
     * @return Template Report.
     * @throws java.lang.Exception  exception happened.
     */
    public Report readTemplateReport(String rpFilePath) throws Exception;

    /**
     * Write report template to dav server.
     * @param report report template.
     * @param fileName path.
     * @return if success return true, else return false.
     * @throws Exception  if error occurs, the exception will be thrown.
     */
    public boolean writeTemplateReport(Report report, String fileName) throws Exception;

    /**
     * read a resource from the dav server.
     * @param uri  dav server uri.
     * @return the stream for the resource.
     * @throws Exception
     */
    public InputStream readResource(String uri) throws Exception;

    /**
     * upload the resource to the dav server.
     * @param ixml  the resource manager that controls the resource.
     * @param uri   dav server uri.
     * @return if success return true, else return false.
     * @throws Exception
     */
    public boolean writeResource(XMLFileManager ixml, String uri) throws Exception;

    /**
     * Create a folder in dav server.
     * @param uri dav server uri.
     * @return if success return true, else return false.
     * @throws Exception
     */
    public boolean createFolder(String uri) throws Exception;

    /**
     * Create a file in dav server.
     * @param uri dav server uri.
     * @return if success return true, else return false.
     * @throws Exception
     */
    public boolean createFile(String uri) throws Exception;

    /**
     * Judge whether the target file exists.
     * @param uri dav server uri.
     * @return  if success return true, else return false.
     * @throws Exception
     */
    public boolean fileExists(String uri) throws Exception;

    /**
     * Get from dav server.
     * @param uri report uri.
     *
     * @return the result inputstream.
     * @throws java.lang.Exception if an exception occurs.
     */
    public InputStream fileInputStream(String uri) throws Exception;

    /**
     * List files under the folder.
     * @param uri folder's uri path.
     * @return a file array.
     * @throws Exception if an exception occurs.
     */
    public FileNode[] listFile(String uri) throws Exception;

    /**
     * Test whether the dav server connects the target database.
     * @param database  the target database.
     * @return  if success return true, else return false.
     * @throws  Exception
     */
    public boolean testConnection(DatabaseConnection database) throws Exception;

    /**
     * Get SQLTables downloaded from dav server.
     * @param database database to be downloaded.
     * @return SQLTables.
     * @throws java.lang.Exception if an exception occurs.
     */
    public SQLTable[] getSQLTables(DatabaseConnection database) throws Exception;

    /**
     * Get Parameters from dav server.
     * @param data table data.
     * @return array of Parameters.
     * @throws java.lang.Exception if an exception occurs.
     */
    public Parameter[] getTableDataParameters(TableData data) throws Exception;

    /**
     * Get result of the TableData.
     * @param data table data.
     * @param parameterMap parameter -value map which values will be set into the table data.
     * @param rowCount left rowCount if rowCount > 0
     * @return  result TableData.
     * @throws java.lang.Exception if an exception occurs
     */
    public TableData previewTableData(TableData data, Map parameterMap, int rowCount) throws Exception;

    /**
     * Get Parameters from Report.
     * @param report the report.
     * @return Parameter array.
     * @throws java.lang.Exception if an exception occurs.
     */
    public Parameter[] getReportParameters(Report report) throws Exception;

    /**
     * Read executed report from dav server.
     * @param report the report to execute.
     * @param parameterMap parameter -value map which values will be used to execute report.
     * @return  Executed report.
     * @throws java.lang.Exception if an exception occurs.
     */
    public Report executeReport(Report report, Map parameterMap) throws Exception;

    /**
     * @param xml the dom element to load from
     */
    public void readXML(Element xml);

    /**
     * @param writer the writer to write xml segment to.
     */
    public void writeXML(PrintWriter writer);
}
