/*
 * Converts FileNode and SQLTable arrays, a DatabaseConnection, a TableData and a Parameter array
 * to XML on a stream, and reads them back. Each public write method wraps its value in a private
 * XMLFileWriter and passes it to BaseXMLUtils.writeXMLFile. Each read method passes a private
 * XMLFileReader to BaseXMLUtils.readXMLFile and type-checks what comes back. Readers inspect only
 * the root element name, so a value round-trips only when the writer's root matches the name its
 * reader expects. Array reads fall back to an empty array, while single-object reads return null
 * on any mismatch.
 */
package com.fr.base.dav;

import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.XMLFileReader;
import com.fr.base.core.XMLFileWriter;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some XML Utils for DAV Env.
 */
public class DavXMLUtils {
    /**
     * Not instantiable; every member is static or a private helper class.
     */
    private DavXMLUtils(){
    }

    /**
     * Write FileNode Array.
     * @param fileNodes file nodes.
     * @param out output stream.
     */
    public static void writeXMLFileNodes(FileNode[] fileNodes, OutputStream out){
        BaseXMLUtils.writeXMLFile(out, new FileNodeArrayWriter(fileNodes));
    }

    /**
     * Wraps the nodes in a NODES element, the only root FileNodeArrayReader reads children from,
     * with each node's XML as a child.
     */
    private static class FileNodeArrayWriter implements XMLFileWriter{
        private FileNode[] fileNodes;

        FileNodeArrayWriter(FileNode[] fileNodes){
            this.fileNodes = fileNodes;
        }

        public void writeFileContent(PrintWriter writer) {
            writer.println("<NODES>");

            // A null array is written as an empty NODES element, which reads back as a zero-length
            // array rather than null.
            int len = (fileNodes == null) ? 0 : fileNodes.length;
            for (int i = 0; i < len; i++) {
                // FileNode.writeXML emits one self-closing Node element with isDir, envPath and,
                // when set, lock attributes, the element name the reader collects.
                fileNodes[i].writeXML(writer);
            }

            writer.println("</NODES>");
        }
    }

    /**
     * Read FileNode Array.
     * @param in input stream.
     * @return file nodes.
     * @throws java.lang.Exception  exception happened.
     */
    public static FileNode[] readXMLFileNodes(InputStream in) throws Exception {
        Object res = BaseXMLUtils.readXMLFile(in, new FileNodeArrayReader());
        // The instanceof test also covers a null result, so callers always receive an array,
        // possibly empty.
        return (res instanceof FileNode[])
                ? (FileNode[]) res
                : new FileNode[0];
    }
    /**
     * Builds FileNodes from the direct children of a NODES root; any other root gives an empty
     * array, not null.
     */
    private static class FileNodeArrayReader implements XMLFileReader{
        public Object readFileContent(Element root) {
            String nodeName = root.getNodeName();

            List nodes = new ArrayList();
            if ("NODES".equals(nodeName)) {
                NodeList nodeList = root.getChildNodes();
                for(int i = 0; i < nodeList.getLength(); i++){
                    Node node = nodeList.item(i);
                    // getChildNodes also returns text nodes, such as whitespace between elements,
                    // so non-elements are skipped before the cast.
                    if(!(node instanceof Element)) continue;
                    Element tmpElem = (Element)node;
                    String tmpNodeName = tmpElem.getNodeName();
                    // Children with other element names are ignored; only Node elements become
                    // FileNodes, kept in document order.
                    if("Node".equals(tmpNodeName)){
                        FileNode fNode = new FileNode();
                        // Attributes missing from the element leave the new node's defaults: not a
                        // directory, null path, null lock.
                        fNode.readXML(tmpElem);
                        nodes.add(fNode);
                    }
                }

            }

            return (FileNode[])nodes.toArray(new FileNode[nodes.size()]);
        }
    }

    /**
     * Write DatabaseConnection.
     * @param database database connection.
     * @param out output stream.
     */
    public static void writeXMLFileDatabaseConnection(DatabaseConnection database, OutputStream out){
        BaseXMLUtils.writeXMLFile(out, new DatabaseConnectionWriter(database));
    }
    /**
     * Adds no wrapper element; DatabaseConnectionReader accepts only a Connection root, so the
     * round trip depends on DataXMLUtils.writeXMLConnection writing that element.
     */
    private static class DatabaseConnectionWriter implements XMLFileWriter{
        private DatabaseConnection database;

        DatabaseConnectionWriter(DatabaseConnection database){
            this.database = database;
        }

        public void writeFileContent(PrintWriter writer) {
            DataXMLUtils.writeXMLConnection(writer, database);
        }
    }

    /**
     * Read DatabaseConnection.
     * @param in input stream.
     * @return DatabaseConnection.
     * @throws Exception exception happened.
     */
    public static DatabaseConnection readXMLDatabaseConnection(InputStream in)
            throws Exception
    {
        Object res = BaseXMLUtils.readXMLFile(in, new DatabaseConnectionReader());
        // Anything other than a DatabaseConnection, including null, yields null.
        return (res instanceof DatabaseConnection)
                ? (DatabaseConnection)res : null;
    }

    private static class DatabaseConnectionReader implements XMLFileReader{
        public Object readFileContent(Element root) {
            String nodeName = root.getNodeName();

            if ("Connection".equals(nodeName)) {
                Connection con = DataXMLUtils.readXMLConnection(root);
                // A Connection of another subtype is dropped, giving the same null as a wrong root
                // name.
                if(con instanceof DatabaseConnection) return con;
            }

            return null;
        }
    }

    /**
     * Write TableData.
     * @param tableData table data.
     * @param out output stream.
     */
    public static void writeXMLFileTableData(TableData tableData, OutputStream out){
        BaseXMLUtils.writeXMLFile(out, new TableDataWriter(tableData));
    }
    /**
     * Keeps the TableData in a field named database and writes it through
     * DataXMLUtils.writeXMLTableData with no wrapper, so TableDataReader's check for a TableData
     * root relies on that method's output.
     */
    private static class TableDataWriter implements XMLFileWriter{
        private TableData database;

        TableDataWriter(TableData database){
            this.database = database;
        }

        public void writeFileContent(PrintWriter writer) {
            DataXMLUtils.writeXMLTableData(writer, database);        }
    }

    /**
     * Read TableData.
     * @param in input stream.
     * @return table data.
     * @throws Exception exception happened.
     */
    public static TableData readXMLTableData(InputStream in)
            throws Exception
    {
        Object res = BaseXMLUtils.readXMLFile(in, new TableDataReader());
        return (res instanceof TableData)
                ? (TableData)res : null;
    }

    private static class TableDataReader implements XMLFileReader{
        public Object readFileContent(Element root) {
            String nodeName = root.getNodeName();

            // Any other root yields null, which readXMLTableData also returns.
            if ("TableData".equals(nodeName)) {
                return DataXMLUtils.readXMLTableData(root);
            }

            return null;
        }
    }

    /**
     * Write Parameters.
     * @param parameters parameters.
     * @param out output stream.
     */
    public static void writeXMLFileParameters(Parameter[] parameters, OutputStream out){
        BaseXMLUtils.writeXMLFile(out, new ParameterArrayWriter(parameters));
    }

    /**
     * Delegates entirely to ReportXMLUtils.writeParameters; ParameterArrayReader needs the root of
     * that output to be named Parameters.
     */
    private static class ParameterArrayWriter implements XMLFileWriter{
        private Parameter[] parameters;

        ParameterArrayWriter(Parameter[] parameters){
            this.parameters = parameters;
        }

        public void writeFileContent(PrintWriter writer) {
            ReportXMLUtils.writeParameters(writer, parameters);
        }
    }

    /**
     * Read Parameters.
     * @param in input stream.
     * @return Parameters.
     * @throws Exception exception happened.
     */
    public static Parameter[] readXMLParameters(InputStream in)
            throws Exception
    {
        Object res = BaseXMLUtils.readXMLFile(in, new ParameterArrayReader());
        // Unlike the single-object reads, a failed type check gives an empty array instead of
        // null.
        return (res instanceof Parameter[])
                ? (Parameter[])res : new Parameter[0];
    }

    private static class ParameterArrayReader implements XMLFileReader{
        public Object readFileContent(Element root) {
            String nodeName = root.getNodeName();

            // A root not named Parameters yields null here, which readXMLParameters turns into an
            // empty array.
            if ("Parameters".equals(nodeName)) {
                return ReportXMLUtils.readParameters(root);
            }

            return null;
        }
    }

    /**
     * Write SQLTable Array.
     * @param sqlTables sql tables.
     * @param out output stream.
     */
    public static void writeXMLFileSQLTable(SQLTable[] sqlTables, OutputStream out){
        BaseXMLUtils.writeXMLFile(out, new SQLTableArrayWriter(sqlTables));
    }

    /**
     * Same layout as FileNodeArrayWriter: a SQLTables wrapper with one child per table, and a null
     * array written as an empty wrapper.
     */
    private static class SQLTableArrayWriter implements XMLFileWriter{
        private SQLTable[] sqlTables;

        SQLTableArrayWriter(SQLTable[] sqlTables){
            this.sqlTables = sqlTables;
        }

        public void writeFileContent(PrintWriter writer) {
            writer.println("<SQLTables>");

            int len = (sqlTables == null) ? 0 : sqlTables.length;
            for (int i = 0; i < len; i++) {
                sqlTables[i].writeXML(writer);
            }

            writer.println("</SQLTables>");
        }
    }

    /**
     * Read SQLTable Array.
     * @param in input stream.
     * @return SQLTable Array.
     * @throws Exception exception happened.
     */
    public static SQLTable[] readXMLSQLTables(InputStream in) throws Exception {
        Object res = BaseXMLUtils.readXMLFile(in, new SQLTableArrayReader());
        return (res instanceof SQLTable[])
                ? (SQLTable[]) res
                : new SQLTable[0];
    }
    /**
     * Mirrors FileNodeArrayReader: collects direct SQLTable element children of a SQLTables root,
     * skips text nodes and other names, and returns an empty array for any other root.
     */
    private static class SQLTableArrayReader implements XMLFileReader{
        public Object readFileContent(Element root) {
            String nodeName = root.getNodeName();

            List nodes = new ArrayList();
            if ("SQLTables".equals(nodeName)) {
                NodeList nodeList = root.getChildNodes();
                for(int i = 0; i < nodeList.getLength(); i++){
                    Node node = nodeList.item(i);
                    if(!(node instanceof Element)) continue;
                    Element tmpElem = (Element)node;
                    String tmpNodeName = tmpElem.getNodeName();
                    if("SQLTable".equals(tmpNodeName)){
                        SQLTable st = new SQLTable();
                        st.readXML(tmpElem);
                        nodes.add(st);
                    }
                }

            }

            // The returned array keeps the document order of the SQLTable elements.
            return (SQLTable[])nodes.toArray(new SQLTable[nodes.size()]);
        }
    }

}
