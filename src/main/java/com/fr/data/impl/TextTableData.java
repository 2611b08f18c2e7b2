/*
 * Reads a delimited text file, found by joining the DirectoryConnection's location with filePath,
 * and exposes each line as a row of trimmed string items. Rows are parsed lazily by initial on the
 * first getRowCount or getValueAt and then cached. getColumnCount and getColumnName call
 * loadColumnName, which reopens the file each time and rebuilds columnNameList from its first
 * non-blank line. Both paths write columnNameList, so the names seen depend on which of them ran
 * last. readXML and writeXML persist the delimiter, the two flags, the path and the connection as
 * a TextTableDataAttr element followed by a Connection element.
 */
package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class ,read data from text file, supply user define delimiter. every line in text is a row of data.
 */
public class TextTableData extends AbstractTableData implements com.fr.base.XMLable {
    
    /**
     * Must be set before any read, since loadColumnName and initial call getLocation on it without
     * a null check.
     */
    private DirectoryConnection directoryConnection;
    /**
     * Passed to Utils.splitString for both names and rows; a tab is stored in XML as TTT.
     */
    private String delimiter = null;
    /**
     * Applies only to data rows; column names always count every split item, empty or not.
     */
    private boolean isIgnoreOneMoreDelimiter = true;
    private String filePath = null;
    private List columnNameList = new ArrayList();
    private int columnCount = 0;
    /**
     * Holds one List of trimmed strings per line of the file, and rows can differ in length.
     */
    private List rowValueList = new ArrayList();
    /**
     * Set once initial finishes reading, and nothing shown resets it, so later changes to path,
     * delimiter or flags do not reread the rows.
     */
    private boolean isInitialed = false;
    /**
     * When true, the first line read is dropped from the rows and the items of the first non-blank
     * line become the column names.
     */
    private boolean needColumnName = false;
    
    public TextTableData() {
        
    }
    
    /**
     * Return directory connection
     */
    public DirectoryConnection getDirectoryConnection() {
        return directoryConnection;
    }
    
    /**
     * Set directory connection
     */
    public void setDirectoryConnection(DirectoryConnection connection) {
        this.directoryConnection = connection;
    }
    
    /**
     * Return the file path, relative to the directory of the connection.
     */
    public String getFilePath() {
        return this.filePath;
    }
    
    /**
      * Set the file path, relative to the directory of the connection.
      */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * If return false, all column's name is "#XXX", such as "#1". That is, there's no name.
     */
    public boolean needColumnName() {
        return this.needColumnName;
    }
    
    /**
      * If set false, all column's name is "#XXX", such as "#1". That is, there's no name.
      */
    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName = needColumnName;
    }
    
    /**
     * 返回分隔符
     */
    public String getDelimiter() {
        return this.delimiter;
    }
    /**
     * 设置分隔符
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * If return true, when read one row, empty items between delimiters are skipped.
     * If Return false, when read one row, empty items are kept as values.
     */
    public boolean isIgnoreOneMoreDelimiter() {
        return isIgnoreOneMoreDelimiter;
    }

    /**
     * If set true, when read one row, empty items between delimiters are skipped.
     * If set false, when read one row, empty items are kept as values.
     */
    public void setIgnoreOneMoreDelimiter(boolean isIgnoreOneMoreDelimiter) {
        this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
    }

    /**
     * 返回列的个数
     */
    public int getColumnCount() {
        // The file is reread on every call, and the count is the number of split items on its
        // first non-blank line.
        this.loadColumnName();
        return this.columnNameList.size();
    }
    
    /**
     * 返回指定位置的列名
     */
    public String getColumnName(int columnIndex){
        this.loadColumnName();
        // An index past the last name gives null rather than an exception, while a negative index
        // still fails in List.get.
        return columnIndex < this.columnNameList.size() ? this.columnNameList.get(columnIndex).toString() : null;
    }
    
    /**
     * 返回数据的行数
     */
    public int getRowCount(){
        initial();
        return this.rowValueList.size();
    }

    /**
     * 返回指定位置的数据
     */
    public Object getValueAt(int rowIndex, int columnIndex){
        initial();
        // A rowIndex out of range throws from List.get, but a columnIndex past the end of a short
        // row returns null, which happens when empty items were skipped.
        List rowDataList = (List) this.rowValueList.get(rowIndex);
        return columnIndex < rowDataList.size() ? rowDataList.get(columnIndex) : null;
    }
    /**
     * 读取首行为列名
     *
     */
    private void loadColumnName() {
        // If the location is not a directory, the method returns before clearing, so previously
        // loaded names stay.
        File fLocation = new File(this.directoryConnection.getLocation());
        if(!fLocation.isDirectory()) return; 
        // Clearing first keeps repeated calls from appending the names a second time.
        columnNameList.clear();
        if(this.needColumnName) {
        
            try{
                // Column names come from the first non-blank line, split on the delimiter like the
                // data rows. Names are trimmed.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(
                        com.fr.base.core.BaseCoreUtils.pathJoin(new String[]{fLocation.getPath(), this.filePath}))));
                String lineText = null;
                while((lineText = bufferedReader.readLine()) != null) {
                    String strings[] = Utils.splitString(lineText, this.delimiter);

                    // The split above uses the untrimmed line; trimming here only decides whether
                    // the line is blank.
                    lineText = lineText.trim();
                    if(lineText != null && lineText.length() > 0) {
                        for (int i = 0; i< strings.length; i++){
                            columnNameList.add(strings[i].trim());
                        }
                        // Only the first non-blank line is used.
                        break;
                    }
                }
                bufferedReader.close();
            } catch (Exception exp) {
                    // A read failure is printed and swallowed, leaving whatever names were added
                    // before it.
                    exp.printStackTrace();
            }
       }
        else {
            // Runs the same scan as above, but only the item count of the first non-blank line is
            // used.
            try{
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(
                        com.fr.base.core.BaseCoreUtils.pathJoin(new String[]{fLocation.getPath(), this.filePath}))));
                String lineText = null;
                while((lineText = bufferedReader.readLine()) != null) {
                    List rowDataList = new ArrayList();
                    String strings[] = Utils.splitString(lineText, this.delimiter);

                    lineText = lineText.trim();
                    if(lineText != null && lineText.length() > 0) {
                        for (int i = 0; i< strings.length; i++){
                            // Generated names are one-based, so a line with three items gives #1,
                            // #2 and #3.
                            columnNameList.add(new StringBuffer().append("#").append(i+1).toString());
                        }
                        break;
                    }
                }
                bufferedReader.close();
            } catch (Exception exp) {
                    exp.printStackTrace();
            }
        }
    }
    /**
     * 读取数据文件
     *
     */
    private void initial() {
        // Rows are read once, and every later call uses the cached list.
        if(isInitialed) {
            return;
        }
        File fLocation = new File(this.directoryConnection.getLocation());
        // Returning here leaves isInitialed false, so the read is tried again on the next call.
        if(!fLocation.isDirectory()) return;
        rowValueList.clear();
        try{
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(
                    com.fr.base.core.BaseCoreUtils.pathJoin(new String[]{fLocation.getPath(), this.filePath}))));
            String lineText = null;
            while((lineText = bufferedReader.readLine()) != null) {
                List rowDataList = new ArrayList();
                String strings[] = null;

                // Unlike loadColumnName, the line is trimmed before it is split.
                lineText = lineText.trim();
                strings = com.fr.util.Utils.splitString(lineText, this.delimiter);
                
                if(isIgnoreOneMoreDelimiter()) {
                    for (int i = 0; i< strings.length; i++){
                        // The emptiness test runs before trimming, so an item made only of spaces
                        // is kept and stored as an empty string.
                        if(!strings[i].equals("")) {
                            rowDataList.add(strings[i].trim());
                        }
                    }
                }
                else {
                    for (int i = 0; i< strings.length; i++){
                        rowDataList.add(strings[i].trim());
                    }
                }
                
                // Every line becomes a row, including blank ones.
                this.rowValueList.add(rowDataList);
            }
          bufferedReader.close();
        } catch (Exception exp) {
            // On failure the rows read so far are kept and isInitialed is still set below, so the
            // file is not retried.
            exp.printStackTrace();
        }

       this.columnCount = this.columnNameList.size();
       if(!needColumnName) {
           columnNameList.clear();
           // Without header names, the list is replaced by four fixed names, #1 to #4, whatever
           // the row width; the next loadColumnName call rebuilds it from the file.
           for(int i = 0; i < 4; i++) {
               columnNameList.add(new StringBuffer().append("#").append(i+1).toString());
           }
       }
       else if(!this.rowValueList.isEmpty()) {
           // The first row read is the header, so it is removed. This is the first line of the
           // file even if it is blank. Nothing is removed when the file is empty.
           this.rowValueList.remove(0);
       }
       isInitialed = true;
    }
      
    /**
     * 从xml读取
     */
    public void readXML(Element element) {
        // Only element children are examined, and each attribute of TextTableDataAttr is optional,
        // so an absent one keeps the current value. Cached rows are not cleared.
        NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String tmpTagName = tmpElem.getTagName();
                
                if ("TextTableDataAttr".equals(tmpTagName)){

                    String tmpVal;
                    
                    //struct attrs
                    if ( (tmpVal=com.fr.base.BaseUtils.getAttrValue
                            (tmpElem,"delimiter")) != null)
                    {
                        // TTT is the form writeXML uses for a tab delimiter.
                        if(tmpVal.equals("TTT")) {
                            this.setDelimiter("\t");
                        }
                        else {
                            this.setDelimiter(tmpVal);
                        }
                    }
                    
                    if ( (tmpVal=com.fr.base.BaseUtils.getAttrValue
                        (tmpElem,"filePath")) != null)
                    {
                        this.filePath = tmpVal;
                    }
                    
                    if ( (tmpVal=com.fr.base.BaseUtils.getAttrValue
                        (tmpElem,"needColumnName")) != null)
                    {
                        // Any value other than exactly true sets the flag false; the same holds
                        // for isIgnoreOneMoreDelimiter below.
                        if(tmpVal.equals("true")) {
                            this.setNeedColumnName(true);
                        }
                        else {
                            this.setNeedColumnName(false);
                        }
                    }
                    if ( (tmpVal=com.fr.base.BaseUtils.getAttrValue
                            (tmpElem,"isIgnoreOneMoreDelimiter")) != null)
                    {
                        if(tmpVal.equals("true")) {
                            this.setIgnoreOneMoreDelimiter(true);
                        }
                        else {
                           this. setIgnoreOneMoreDelimiter(false);
                        }
                    }
                }
                // Connection
                else if ("Connection".equals(tmpTagName)){
                    Connection connection = com.fr.data.core.DataXMLUtils.readXMLConnection(tmpElem);
                    // A connection of any other kind is ignored, leaving the current one.
                    if (connection instanceof DirectoryConnection){
                        this.directoryConnection = (DirectoryConnection)connection;
                    }         
                }
            }
        }
    }
    /**
     * 写入xml
     */
    public void writeXML(PrintWriter writer) {
        // The delimiter must be set before writing, since equals is called on it.
        String xmlDelim = this.delimiter;
        if(xmlDelim.equals("\t")) {
            xmlDelim = "TTT";
        }
        // The booleans are written as true or false, which readXML reads back, and filePath goes
        // through xmlAttrEncode.
        writer.println(new StringBuffer().append("<TextTableDataAttr delimiter=\"").append(xmlDelim).append("\"").append(" needColumnName=\"").append(needColumnName()).append("\"").append(" isIgnoreOneMoreDelimiter=\"").append(isIgnoreOneMoreDelimiter()).append("\"").append(" filePath=\"").append(com.fr.base.core.BaseXMLUtils.xmlAttrEncode(getFilePath())).append("\" />").toString());
        // Without a connection no Connection element is written, and readXML then keeps whatever
        // connection the object already has.
        if(this.directoryConnection != null) {
            com.fr.data.core.DataXMLUtils.writeXMLConnection(writer, this.directoryConnection);
        }
    }
}
