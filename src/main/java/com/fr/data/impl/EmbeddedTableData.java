/*
 * Holds a whole table in memory as three parallel lists: column names, column classes, and rows,
 * where each row is a List of cell values. Column edits walk every row so that each column keeps
 * the same index in every row list. Row inserts pad short rows with per-class defaults. writeXML
 * and readXML store the table as a name list and a class-name list. They store the cells as tab-
 * and newline-separated text, encoded as a byte array. embedify copies another TableData into a
 * new instance and then releases the source, and class constants are resolved lazily into static
 * fields through loadClass.
 */
package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.ObjectXML;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Image;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TableData与Cache这个Table的实现。
 *
 */
public class EmbeddedTableData extends AbstractTableData implements XMLable {
    
    /**
     * Column names by index. Its size is the column count, and addColumn, setColumn and
     * removeColumn change columnClassList in step so both lists share indexes.
     */
    private List columnNameList = new ArrayList();
    private List columnClassList = new ArrayList();
    /**
     * Each element is a List holding one row's cells in column order. addRow pads rows to the
     * column count when they are inserted, but a row passed in longer than the columns, or one
     * built by readXML, keeps its own length.
     */
    private List rowData = new ArrayList();
    
    /**
     * 增加一列
     * @param columnName 列名
     * @param columnClass 列类型
     */
    public void addColumn(String columnName, Class columnClass) {
    	
        // Name and class are appended together so both lists give the new column the same index.
        this.columnNameList.add(columnName);
        this.columnClassList.add(columnClass);
        
        //对每行的列扩展(默认值)
        for(int rowIndex=0; rowIndex<rowData.size(); rowIndex++) {
            List rowList = (List) rowData.get(rowIndex);
            // Existing rows get the new class's default at the end, so 3 rows of 2 cells become 3
            // rows of 3 cells. Rows added later are padded by addRow instead.
            rowList.add(getDefaultValueOfClass(columnClass));
        }
    }

    /**
     * 替换一列
     * @param columnIndex 列索引
     * @param columnName 列名
     * @param columnClass 列类型
     */
    public void setColumn(int columnIndex, String columnName, Class columnClass) {
    	
    	// An out-of-range index is ignored without error, as in removeColumn, removeRow and
    	// setValueAt.
    	if (columnIndex < 0 || columnIndex >= columnNameList.size()) {
    		return;
    	}
    	
    	this.columnNameList.set(columnIndex, columnName);
        this.columnClassList.set(columnIndex, columnClass);
        
        //将每行该列的值转换为新类型
        for(int rowIndex=0; rowIndex<rowData.size(); rowIndex++) {
            List rowList = (List) rowData.get(rowIndex);
            Object obj = rowList.get(columnIndex);
            // Null cells stay null. Other cells go through getValueOfClass, so the String "2.6" in
            // a column changed to Integer becomes 3, and unparsable text becomes the class
            // default.
            if (obj != null) {
            	rowList.set(columnIndex, getValueOfClass(obj, columnClass));
            }
        }
    }
    
    /**
     * 删除一列
     * @param columnIndex 列号
     */
    public void removeColumn(int columnIndex) {
    	if (columnIndex < 0 || columnIndex >= columnNameList.size()) {
    		return;
    	}
    	// The same index is removed from the name list, the class list and every row, so the
    	// remaining cells stay aligned with their columns.
    	columnNameList.remove(columnIndex);
    	columnClassList.remove(columnIndex);
    	int rowSize = rowData.size();
    	for (int i = 0; i < rowSize; i++) {
    		List rowList = (List)rowData.get(i);
    		rowList.remove(columnIndex);
    	}    	
    }
    
    /**
     * 在最后增加一行
     * @param rowList 该行的列表
     */
    public void addRow(List rowList) {
        // Passing the current row count makes addRow(int, List) append at the end.
        addRow(getRowCount(), rowList);
    }
    
    /**
     * 增加一行
     * @param index 指定行的位置
     * @param rowList 该行的列表
     */
    public void addRow(int index, List rowList) {
        // The caller's list is padded in place and stored by reference, not copied. With columns
        // Integer and String, an input of [5] becomes the row [5, ""].
        final int columnCount = getColumnCount();
    	if(rowList.size() < columnCount){
    		for(int i=rowList.size(); i<columnCount; i++){
    			rowList.add(getDefaultValueOfClass(getColumnClass(i)));
    		}
    	}
        // Any index at or past the end appends, so an index larger than getRowCount() does not
        // throw.
        if(index >= rowData.size()) {
        	rowData.add(rowList);
        }else{
        	rowData.add(index, rowList);
        }                
    }

    /**
     * 插入一个空行
     * @param index 指定行的位置
     */
    public void addNewRow(int index) {
    	int columnCount = getColumnCount();
    	// With no columns there is nothing to fill, so no row is inserted.
    	if(columnCount <= 0){
    		return;
    	}
    	List newRowDataList = new ArrayList(columnCount);
        for(int col = 0; col <columnCount; col++) {
            newRowDataList.add(getDefaultValueOfClass(getColumnClass(col)));
        }
        // The row is already full length, so addRow's padding adds nothing here.
        addRow(index, newRowDataList);
    }

    /**
     * 删除一行
     * @param rowIndex 行号
     */
    public void removeRow(int rowIndex) {
    	if (rowIndex < 0 || rowIndex >= rowData.size()) {
    		return;
    	}
    	this.rowData.remove(rowIndex);
    }
    
    /**
     * Class objects are cached here and filled on first use by the conditional expressions in this
     * class, then compared with == against column classes. stringClass is used only by readXML as
     * its fallback type.
     */
    static Class integerClass;
    static Class doubleClass;
    static Class floatClass;
    static Class dateClass;
    static Class booleanClass;
    static Class imageClass;
    static Class stringClass;
    
    /**
     * 得到一个默认值
     * @param columnClass 类型
     * @return 默认值
     */
    private Object getDefaultValueOfClass(Class columnClass) {
    	
    	// Integer gives 0, while Double and Float both give a Double 0.0. Date gives the time of
    	// the call, Boolean gives TRUE, Image gives the text "Image", and any other class,
    	// including String, gives the empty string.
    	if (columnClass == (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)) {
    		
    		return new Integer(0);
    		
    	} else if (columnClass == (doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass)
    		|| (columnClass == (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass))) {
    		
    		return new Double(0);
    		
    	} else if (columnClass == (dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
    		
    		return new Date();
    		
    	} else if (columnClass == (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)) {
    		
    		return Boolean.TRUE;
    		
    	} else if (columnClass == (imageClass == null ? imageClass = loadClass("java.awt.Image") : imageClass)) {
    		
    		return "Image";
    		
    	} else {
    		return "";
    	}
    }
    
    /**
     * 得到列的数量
     * @return 列的数量
     */
    public int getColumnCount() {
        return this.columnNameList.size();
    }

    /**
     * 得到指定列的列名
     * @param columnIndex 列的索引
     * @return 列名
     */
    public String getColumnName(int columnIndex) {
        // There is no range check here, so a bad index surfaces the list's
        // IndexOutOfBoundsException.
        return (String)this.columnNameList.get(columnIndex);
    }

    /**
     * 得到指定列的列类型
     * @param columnIndex 列的索引
     * @return 该列的类型
     */
    public Class getColumnClass(int columnIndex) {
        return (Class)this.columnClassList.get(columnIndex);
    }

    /**
     * 得到行的数量
     * @return 行的数量
     */
    public int getRowCount() {
        return this.rowData.size();
    }

    /**
     * 得到指定单元格的值
     * 列索引越界时返回null; 单元格的值为null时返回Primitive.NULL
     * @param rowIndex 行的索引
     * @param columnIndex 列的索引
     * @return 指定单元格的值
     */
    public Object getValueAt(int rowIndex,int columnIndex) {
    	
        // The row index is not checked, so a bad rowIndex throws from the list. A column index
        // past the end of a short row returns null, just like an index past the columns.
        List rowList = (List)this.rowData.get(rowIndex);

        if(columnIndex >= 0 && columnIndex < rowList.size()) {
            
        	Object obj = rowList.get(columnIndex);
        	
            if (obj == null) {
            	return Primitive.NULL;
            } else {
            	return obj;
            }
        } else {        	
            return null;
        }
    }
    
    /**
     * Converts a value by way of its toString text. A value whose class is exactly the column
     * class, not a subclass, is returned unchanged.
     */
    private Object getValueOfClass(Object obj, Class columnClass){
    	if (obj == null) {
    		return Primitive.NULL;
    	}
    	
    	if (obj.getClass() == columnClass) {
    		return obj;
    	}
    	
    	String str = obj.toString();
    	
    	try {
    		if (columnClass == (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)) {
    			// Integer text is parsed as a Float and rounded half up, so "2.5" gives 3 and
    			// "-2.5" gives -2.
    			Float v = Float.valueOf(str);
        		return new Integer(Math.round(v.floatValue()));
        		
        	} else if (columnClass == (doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass)
        		|| (columnClass == (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass))) {
        		// Float columns also receive Double values from this branch.
        		return new Double(str);
        		
        	} else if (columnClass == (dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
        		// Only a millisecond count parses, so "1000" becomes 1000 ms after the epoch. Any
        		// other text throws and yields the default, which is the current time.
        		return new Date(Long.parseLong(str));
        		
        	} else if (columnClass == (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)) {
        		// Gives true only for "true" in any letter case, otherwise false, and never
        		// throws.
        		return Boolean.valueOf(str);
        		
        	} else if (columnClass == (imageClass == null ? imageClass = loadClass("java.awt.Image") : imageClass)) {
        		return "Image";
        		
        	} else {
        		return str;
        	}
    	} catch (Exception e) {
    		// Any failed parse falls back to the default value for the target class.
    		return getDefaultValueOfClass(columnClass);
    	}    	
    }

    /**
     * 设置指定单元格的值
     * @param aValue 设置的新值
     * @param rowIndex 行的索引
     * @param columnIndex 列的索引
     */
    public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
    	// Both indexes must lie inside the table, otherwise the call does nothing.
    	if (columnIndex < 0 || columnIndex >= getColumnCount()) {
    		return;
    	} 
    	
    	if(rowIndex < 0 || rowIndex >= getRowCount()){
    		return;
    	}
        List rowList = (List)this.rowData.get(rowIndex);
        if (rowList == null) {
        	rowList = new ArrayList();
        }
        // A row shorter than columnIndex is first filled with empty strings, so setting column 3
        // on the row [a] gives [a, "", "", value].
        if(rowList.size() > columnIndex) {
            rowList.set(columnIndex, aValue);
        } else {
        	for(int i = rowList.size(); i < columnIndex; i++){
        		rowList.add(i,""); //防止异常情况下扩展出现错误
        	}
            rowList.add(columnIndex, aValue);
        }
    }
    
    /**
     * 转成String
     * @return String值
     */
    public String toString() {
        return "EmbeddedTableData[ColumnCount:"+this.getColumnCount()+",RowCount"+this.getRowCount()+"]";
    }
    
    public Object clone() throws CloneNotSupportedException {
    	
        // super.clone copies field references, so each list is replaced with a new one. Rows are
        // copied one level deep, and the cell objects themselves are shared with the original.
        EmbeddedTableData newTableData = (EmbeddedTableData)super.clone();
        
        List columnNameList = new ArrayList();
        newTableData.columnNameList = columnNameList;
        for(int i=0; i<this.columnNameList.size(); i++) {
        	columnNameList.add(this.columnNameList.get(i));
        }
        
        List columnClassList = new ArrayList();
        newTableData.columnClassList = columnClassList;
        for(int i=0; i<this.columnClassList.size(); i++) {
        	columnClassList.add(this.columnClassList.get(i));
        }
        
        List rowData = new ArrayList();
        newTableData.rowData = rowData;
        for(int i=0; i<this.rowData.size(); i++) {
        	List newInnerData = new ArrayList();
        	rowData.add(newInnerData);
            List orgInnerData = (List)this.rowData.get(i);
            // A null row in the original becomes an empty row in the clone.
            if (orgInnerData != null) {
	            for(int j=0; j<orgInnerData.size(); j++) {
	            	newInnerData.add(orgInnerData.get(j));
	            }
            }
        }

        return newTableData;
   }
    
    /**
     * 读取xml
     * @param element xml元素
     */    
    public void readXML(Element element) {    	
    	super.readXML(element);
    	// Column classes always restart empty. Column names are replaced only when a ColumnNames
    	// element with a value is present.
    	this.columnClassList = new ArrayList();
    	String rowDataString = null;		
    	
    	NodeList nodeList = element.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
        	Node node = nodeList.item(i);
        	
        	if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String tmpName = tmpElem.getTagName();
                String tmpVal;
        		
            	if ("ColumnNames".equals(tmpName)) {
            		
            		if ((tmpVal = BaseUtils.getElementValue(tmpElem))
            				 != null) {
            			
                        this.columnNameList.clear();
                		
                        // ",,.,," is the separator writeXML puts between names, so names that
                        // contain single commas survive the round trip.
                        String[] columnNameArray = Utils.splitString(tmpVal, ",,.,,");
                        for (int c = 0; c < columnNameArray.length; c++) {
                            this.columnNameList.add(columnNameArray[c]);
                        }
                    }
                	
            	} else if ("ColumnTypes".equals(tmpName)) {
            		
            		if((tmpVal = BaseUtils.getElementValue(tmpElem))
            				!= null) {
    		            String[] columnClassArray = Utils.splitString(tmpVal, ",");
    		            for (int c = 0; c < columnClassArray.length; c++) {
    		                try{
    		            	    // A class name that cannot be loaded makes that column a String
    		            	    // column.
    		            	    this.columnClassList.add(FRCoreContext.classForName(columnClassArray[c]));
    		                }catch(Exception exp){
    		                	this.columnClassList.add(stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);	
    		                }
    		            }
            		}
            		
            	} else if ("RowData".equals(tmpName)) {
            		// The bytes are turned into text with the platform default charset, the same
            		// charset writeXML uses in getBytes.
            		rowDataString = new String(ObjectXML.readByteArray(tmpElem));
            	}
            }
        }
            
        // Without column types or a RowData element, the rows already held are kept as they are.
        if (this.columnClassList.size() <= 0 || rowDataString == null) {
            return;
        }

        this.rowData.clear();

        // Rows are split on newlines and cells on tabs. Tabs and newlines inside text were written
        // as "&t;" and "&n;" and are restored at the next step.
        String[] allTextArray = Utils.splitString(rowDataString, '\n');
        for (int r = 0; r < allTextArray.length; r++) {
            String[] lineTextArray = Utils.splitString(allTextArray[r], '\t');
            List rowDataList = new ArrayList();
            this.rowData.add(rowDataList);
            for (int c = 0; c < lineTextArray.length; c++) {
                String lineText = Utils.replaceAllString(lineTextArray[c], new String[]{"&t;","&n;"}, new String[]{"\t","\n"});
                
                // A cell's class is chosen by its position in the line.
                Class cls = (Class)this.columnClassList.get(c);
                                
                // Unlike setColumn, unparsable numeric text becomes zero of the exact column
                // class, and Float columns get Float values here.
                if(ComparatorUtils.equals(doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass, cls)) {
                	
                	try {
	                    rowDataList.add(Double.valueOf(lineText));
	                } catch(NumberFormatException numberFormatException) {
	                    rowDataList.add(new Double(0));
	                }
                	
                } else if(ComparatorUtils.equals(integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass, cls)) {
                	
                	try {
	                    rowDataList.add(Integer.valueOf(lineText));
	                } catch(NumberFormatException numberFormatException) {
	                    rowDataList.add(new Integer(0));
	                }
                	
                } else if(ComparatorUtils.equals(booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass, cls)) {
                	
                	rowDataList.add(Boolean.valueOf(lineText));
                	
                } else if(ComparatorUtils.equals(floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass, cls)) {
                	
                	try {
	                    rowDataList.add(Float.valueOf(lineText));
	                } catch(NumberFormatException numberFormatException) {
	                    rowDataList.add(new Float(0));
	                }
                	
                } else if(ComparatorUtils.equals(dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass, cls)) {
                	
                	// Read back with the date-time format that writeXML uses; empty text is a null cell.
                	try {
	                    rowDataList.add(FRContext.getDefaultValues().getDateTimeFormat().parse(lineText));
	                } catch(ParseException parseException) {
	                    rowDataList.add(null);
	                }
                	
                } else if(ComparatorUtils.equals(imageClass == null ? imageClass = loadClass("java.awt.Image") : imageClass, cls)) {
                	
                	//从字符串解码成Image
                	String imageAllStr[] = Utils.splitString(lineText, ",;,");
                	// Expects "width,;,height,;,data" as written by writeXML. Anything else is
                	// logged and a null value is added for that cell.
                	if (imageAllStr != null && imageAllStr.length == 3) {
                		// The first two parts give width and height and the third holds the
                		// encoded bytes. A non-numeric width or height throws
                		// NumberFormatException, which this method does not catch.
                		Image image = ObjectXML.decodeImage(Integer.parseInt(imageAllStr[0]), Integer.parseInt(imageAllStr[1]), imageAllStr[2].getBytes());	               
                		rowDataList.add(image);	               		
                	} else {
                		FRContext.getLogger().log(Level.WARNING, "Error to load embbed image object");
                		rowDataList.add(null);
                	}                
                	
                } else {
                	
                    // Cells of any other class keep the unescaped text as a String.
                    rowDataList.add(lineText);
                }
            }
        }
    }

    /**
     * 写xml
     * @param writer xml写对象
     */
    public void writeXML(PrintWriter writer) {
        super.writeXML(writer);
    	
        writer.print("<ColumnNames><![CDATA[");
        StringBuffer columnNameBuf = new StringBuffer();
        for(int i=0; i<this.columnNameList.size(); i++) {
	        if (i != 0) {
                // Same separator that readXML splits on.
                columnNameBuf.append(",,.,,");
	        }
	        columnNameBuf.append(this.columnNameList.get(i));
	    }
	    writer.print(columnNameBuf);
        writer.println("]]></ColumnNames>");
        
        
        writer.print("<ColumnTypes><![CDATA[");
        StringBuffer columnTypeBuf = new StringBuffer();
        for(int i=0; i<this.columnClassList.size(); i++) {
	        if (i != 0) {
	            columnTypeBuf.append(",");
	        }
	        // Fully qualified names let readXML reload each class through
	        // FRCoreContext.classForName.
	        columnTypeBuf.append(((Class)this.columnClassList.get(i)).getName());
	    }
        writer.print(columnTypeBuf);
	    writer.println("]]></ColumnTypes>");
        
        // An empty table writes no RowData element, so a later readXML keeps whatever rows the
        // reader already held.
        if(this.rowData.size() <= 0) {
            return;
        }

        StringBuffer rowDataBuf = new StringBuffer();
        for(int i=0; i<this.rowData.size(); i++) {
            // Rows are joined with newlines and cells with tabs, with no trailing separator. A
            // null cell is written as an empty field so later cells keep their positions.
            if (i != 0) {
                rowDataBuf.append('\n');
            }
            List rowDataList = (List)this.rowData.get(i);
            for(int j=0; j<rowDataList.size(); j++) {
                if (j != 0) {
                    rowDataBuf.append('\t');
                }
                Object object = rowDataList.get(j);
                if(object == null) {
                    rowDataBuf.append("");
                } else {
	                // The format follows the column's declared class, not the cell object's own
	                // class.
	                Class columnClass = (Class)this.columnClassList.get(j);
	                
	                if (columnClass == (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)
	                    || columnClass == (doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass)
	                    || columnClass == (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass)
	                    || columnClass == (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)) {
	                	
	                	rowDataBuf.append(Utils.objectToString(object));
	                	
	                } else if(columnClass == (dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
	                	
	                	DefaultValues defaultValues = FRContext.getDefaultValues();
	                	// Dates use the context's date-time format, which readXML uses again to
	                	// parse them back.
	                	rowDataBuf.append(defaultValues.getDateTimeFormat().format(object));
	                	
	                } else if (columnClass == (imageClass == null ? imageClass = loadClass("java.awt.Image") : imageClass)) {
	                	
	                	//写出图片的宽、高和编码后的内容
	                	Image image = (Image)object;
	                	// Waits for the image to load before its width and height are read and
	                	// written.
	                	GraphHelper.waitForImage(image);
	                	int width = image.getWidth(null);
	                	int height = image.getHeight(null);
	                	rowDataBuf.append(width);
	                	rowDataBuf.append(",;,");
	                	rowDataBuf.append(height);
	                	rowDataBuf.append(",;,");
	                	byte buf1[] = ObjectXML.encodeImage(image);	                	
	                	rowDataBuf.append(new String(buf1));
	                	
	                } else {
	                	
	                	String objectText = Utils.objectToString(object);
	                	
	                    
	                	// Tabs and newlines are escaped so they cannot split cells or rows when
	                	// read back.
	                	objectText = BaseCoreUtils.encodeString(objectText, new String[][]{{"&t;","&n;"},{"\t","\n"}});
	                    
	                    rowDataBuf.append(objectText);
	                }
                }
            }
        }
        writer.println("<RowData>");
        // The whole text is written as one byte array in the platform default charset.
        ObjectXML.writeByteArray(writer, rowDataBuf.toString().getBytes());
        writer.println("</RowData>");
    }

    /**
     * 将TableData转成EmbeddedTableData
     * @param tableData tabledata
     * @return 转化后的EmbeddedTableData
     * @throws TableDataException 构建时异常
     */
    public static EmbeddedTableData embedify(TableData tableData) throws TableDataException {
    	
    	// -1 asks for all rows of the source.
    	return embedify(tableData, -1);
    }

    /**
     * 将TableData转成EmbeddedTableData
     * @param tableData tabledata
     * @param rowCount 获取数据的行数, -1表示全部
     * @return 转化后的EmbeddedTableData
     * @throws TableDataException 构建时异常
     */
    public static EmbeddedTableData embedify(TableData tableData, int rowCount) throws TableDataException {
    	
        EmbeddedTableData res = new EmbeddedTableData();

        // A null source gives an empty table with no columns.
        if (tableData != null) {
            //1.copy column
            int columnCount = tableData.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                res.addColumn(tableData.getColumnName(i), tableData.getColumnClass(i));
            }
            
            // Any other value is capped at the source's row count, so 10 from a 100-row source
            // copies 10 rows. 0 or any other negative value copies columns only.
            if (rowCount == -1) {
            	rowCount = tableData.getRowCount();
            } else {
            	rowCount = Math.min(tableData.getRowCount(), rowCount);
            }
            
            //2.copy row
            for (int i = 0; i < rowCount; i++) {
                List rowDataList = new ArrayList();
                for (int j = 0; j < columnCount; j++) {
                    // Each value is stored exactly as the source's getValueAt returns it, and the
                    // row is padded by addRow only if it is short.
                    rowDataList.add(tableData.getValueAt(i, j));
                }
                res.addRow(rowDataList);
            }
            try {
            	// The source is released only after all copying is done, and any failure is
            	// rethrown as TableDataException.
            	tableData.release();
			} catch (Exception e) {
				throw new TableDataException(e.getMessage(), e);
			}

        }
        return res;
    }
    
    /**
     * 按类名加载类
     * @param name class name
     * @return class
     */
    static Class loadClass(String name) {    	    	
    	try {
			// A missing class is turned into an Error, so the lazy lookups above need no
			// checked-exception handling.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
    
}
