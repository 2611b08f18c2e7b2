/*
 * Exposes an Excel workbook as a table through Apache POI's HSSF classes; the workbook is found by
 * joining the DirectoryConnection location with filePath. Column names come from loadColumnName,
 * which rereads the first row of the first sheet on every getColumnCount or getColumnName call. It
 * either keeps those cells as names or replaces them with #1, #2 and so on. Row data comes from
 * initial, which fills rowDataList with the rows of every sheet and drops the first row when
 * needColumnName is set. readXML and writeXML persist filePath, needColumnName and the connection.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExcelTableData extends AbstractTableData implements XMLable { 


    private DirectoryConnection directoryConnection;    
    private String filePath = null;
    /**
     * Holds HSSFCell objects padded with empty strings when names come from the file, or generated
     * String names otherwise; loadColumnName rebuilds it on each call.
     */
    private List columnNameList = new ArrayList();//列名集合
    private boolean needColumnName;//是否存在列名
    /**
     * One List per row, each holding HSSFCell objects with null where the row skips a column;
     * filled by initial.
     */
    private List rowDataList = new ArrayList();//文件数据集合
    private int columnCount = 0;//列数
    /**
     * Set by initial after a read, so later getRowCount and getValueAt calls reuse rowDataList;
     * the setters for filePath and the connection do not reset it.
     */
    private boolean isInitialed = false;//是否初始化

    public ExcelTableData() {

    }

    public DirectoryConnection getDirectoryConnection() {
        return directoryConnection;
    }

    public void setDirectoryConnection(
            DirectoryConnection directoryConnection) {
        this.directoryConnection = directoryConnection;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * 是否存在列名.
     * @return 如果存在列名,返回真;否则返回假
     */
    public boolean needColumnName(){
        return needColumnName;
    }
    
    /**
     * 设置指定数据是否存在列名.
     * @param need
     */
    public void setNeedColumnName(boolean need){
    	this.needColumnName = need;
    }

    /**
     * Names are reloaded first, so the count is the column index of the last cell in the first row
     * plus one, padded gaps included.
     */
    public int getColumnCount() throws TableDataException {
        loadColumnName();
        return columnNameList.size();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        loadColumnName();
        // Entries are HSSFCell objects or strings, so toString gives the cell's toString or a #n
        // name; an index at or past the end returns null instead of throwing.
        return columnIndex < columnNameList.size() ? columnNameList.get(columnIndex).toString() : null;
    }

    public int getRowCount() throws TableDataException {
        initial();
        return rowDataList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        initial();
        // The local list shadows the field; ArrayList.get throws IndexOutOfBoundsException for a
        // rowIndex outside 0 to getRowCount()-1, while a short row returns null for columns past
        // its last cell.
        List rowDataList = (List)(this.rowDataList.get(rowIndex));
        return columnIndex < rowDataList.size() ? rowDataList.get(columnIndex) : null;
    }

    /**装载列名*/
    private void loadColumnName(){
        // The DirectoryConnection must be set before any column or row access, since its location
        // is read here on every call.
        File fileLocation = new File(this.directoryConnection.getLocation());
        // Returning here skips the clear below, so names from an earlier call stay in place.
        if (!fileLocation.isDirectory()){//判断指定路径是否是目录
            return;
        }
        List midNameList = new ArrayList();
        // Cleared before reading so repeated calls rebuild the names instead of appending to them.
        columnNameList.clear();
        if(this.needColumnName == true){//装载列名集合
            try{
                // A missing file or unreadable workbook is only printed, which leaves the list
                // empty.
                POIFSFileSystem fileInputStream = new POIFSFileSystem(new FileInputStream(BaseCoreUtils.pathJoin(new String[]{fileLocation.getPath(), this.filePath})));
                // Same lock as ExcelExporter: no two threads initialise POI record classes at once.
                HSSFWorkbook hssfWorkbook;
                synchronized(HSSFWorkbook.class){
                    hssfWorkbook = new HSSFWorkbook(fileInputStream);
                }
                //只取索引为0的sheet
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(0);
                Iterator rit = hssfSheet.rowIterator();//hssfRow的Iterator
                HSSFRow hssfRow = null;
                if(rit.hasNext()){//存在行(作为列名存储)
                    hssfRow = (HSSFRow)(rit.next());//取得行作为列名                        
                    Iterator cit = hssfRow.cellIterator();
                    while(cit.hasNext()){//遍历每一个单元格
                        HSSFCell cell = (HSSFCell)cit.next();
                        // getCellNum is the zero-based column of the cell and the iterator skips
                        // empty columns, so padding keeps list index equal to column index: cells
                        // at columns 0 and 3 give [cell, "", "", cell].
                        while (columnNameList.size() < cell.getCellNum()) {
                            columnNameList.add("");
                        }
                        columnNameList.add(cell);
                    }
                }
            }catch(FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
        }else{//否则,按第一行的单元格数生成列名#1,#2...
            // Same read as the branch above; here the cells only count the columns, padded gaps
            // included, before generated names replace them.
            try{
                POIFSFileSystem fileInputStream = new POIFSFileSystem(new FileInputStream(BaseCoreUtils.pathJoin(new String[]{fileLocation.getPath(), this.filePath})));
                // Same lock as ExcelExporter: no two threads initialise POI record classes at once.
                HSSFWorkbook hssfWorkbook;
                synchronized(HSSFWorkbook.class){
                    hssfWorkbook = new HSSFWorkbook(fileInputStream);
                }
                //只取索引为0的sheet
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(0);
                Iterator rit = hssfSheet.rowIterator();//hssfRow的Iterator
                HSSFRow hssfRow = null;
                if(rit.hasNext()){//存在行
                    hssfRow = (HSSFRow)(rit.next());//取第一行
                    Iterator cit = hssfRow.cellIterator();
                    while(cit.hasNext()){//遍历每一个单元格
                        HSSFCell cell = (HSSFCell)cit.next();
                        while (columnNameList.size() < cell.getCellNum()) {
                            columnNameList.add("");
                        }
                        columnNameList.add(cell);
                    }
                }
            }catch(FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
            // For four entries this builds #1, #2, #3, #4; an empty first row or a failed read
            // yields no names.
            for (int i = 0; i < this.columnNameList.size(); i++){
                midNameList.add(new StringBuffer().append("#" + (i + 1)).toString());
            }
            // Reassigning replaces the list of cells with the generated one, and the next call's
            // clear then acts on this new list.
            columnNameList = midNameList;//不存在列名时,列名为#1,#2...
        }

    }

    /**初始化*/
    private void initial(){
        // Guards the one-time load; once the flag is set, rows stay as first read.
        if (isInitialed) {
            return;
        }

        File fileLocation = new File(this.directoryConnection.getLocation());
        // Returns without setting isInitialed, so a later call tries again.
        if (!fileLocation.isDirectory()){//判断指定路径是否是目录
            return;
        }

        rowDataList.clear();
        try{
            POIFSFileSystem fileInputStream = new POIFSFileSystem(new FileInputStream(BaseCoreUtils.pathJoin(new String[]{fileLocation.getPath(), this.filePath})));
            // Same lock as ExcelExporter: no two threads initialise POI record classes at once.
            HSSFWorkbook hssfWorkbook;
            synchronized(HSSFWorkbook.class){
                hssfWorkbook = new HSSFWorkbook(fileInputStream);
            }
            //依次将所有sheet添入总集合中
            int numberOfSheets = hssfWorkbook.getNumberOfSheets();//sheet数量
            // Rows of all sheets are appended in sheet order, so row indexes run across sheets:
            // with 5 rows in sheet 0 and 3 in sheet 1, the first row of sheet 1 is index 5.
            for (int sheetIdx=0;sheetIdx<numberOfSheets;sheetIdx++){
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(sheetIdx);
                //依次插入行
                Iterator rit = hssfSheet.rowIterator();//hssfRow的Iterator
                HSSFRow hssfRow = null;
                while(rit.hasNext()){//存在行
                    hssfRow = (HSSFRow)(rit.next());
                    List rowData = new ArrayList();
                    //依次插入格
                    Iterator cit = hssfRow.cellIterator();
                    while(cit.hasNext()){//遍历每一个单元格
                        HSSFCell cell = (HSSFCell)cit.next();
                        // Same column padding as for names but with null, so cells at columns 1
                        // and 2 give [null, cell, cell].
                        while (rowData.size() < cell.getCellNum()) {
                            rowData.add(null);
                        }
                        rowData.add(cell);
                    }
                    rowDataList.add(rowData);//添加行集合
                }
            }
        }catch(FileNotFoundException e){
            // A read failure is only printed; the code below still runs and marks the data loaded
            // with whatever rows were collected.
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }

        //如果文件存在列名,则移除so that数据中不包含列名!
        if (this.needColumnName && rowDataList.size() > 0){
            // Removes index 0 of the combined list, which is the first sheet's first row unless
            // that sheet has no rows; later sheets keep their first rows as data.
            rowDataList.remove(0);
        }

        isInitialed = true;

    }

    /**
    * 读取xml
    * @param element XML对象
    */
    public void readXML(Element element) {
        // Scans direct child elements: ExcelTableDataAttr supplies filePath and needColumnName,
        // and a Connection child is kept only when it decodes to a DirectoryConnection, otherwise
        // the current connection stays.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpTagName = tmpElem.getTagName();
                if ("ExcelTableDataAttr".equals(tmpTagName)) {
                    String tmpVal = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "filePath")) != null) {
                        this.filePath = tmpVal;
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "needColumnName")) != null) {
                        // Any value other than exactly "true", including "TRUE", turns the flag
                        // off; a missing attribute leaves it unchanged.
                        if (tmpVal.equals("true")) {
                            this.setNeedColumnName(true);
                        } else {
                            this.setNeedColumnName(false);
                        }
                    }
                }  else if ("Connection".equals(tmpTagName)) {
                        Connection connection = DataXMLUtils.readXMLConnection(tmpElem);
                        if (connection instanceof DirectoryConnection) {
                            directoryConnection = (DirectoryConnection)connection;
                        }
                }
            }
        }

    }

    /**
    * 写入xml
    * @param writer 输出流
    */
    public void writeXML(PrintWriter writer) {
        // Writes the attribute element first and the connection after it, the two child tags
        // readXML looks for; filePath is XML-escaped and the flag is written as true or false.
        writer.println("<ExcelTableDataAttr needColumnName=\"" + this.needColumnName() + "\" filePath=\"" +
                 BaseXMLUtils.xmlAttrEncode(this.getFilePath()) + "\" />");

        // With no connection nothing is written for it, so reading this XML back leaves
        // directoryConnection as it was.
        if (directoryConnection != null) {//如果关联数据链接存在，则输出
            DataXMLUtils.writeXMLConnection(writer, directoryConnection);
        }
    }

}
