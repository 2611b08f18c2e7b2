/*
 * Static helpers for the data layer: reading JDBC column values as report objects, encoding simple
 * values as tagged strings, building SELECT statements and resolving table data by name.
 * getResultSetObject reads a column according to its java.sql.Types code, and its charset overload
 * also re-encodes strings and replaces null with Primitive.NULL. getClonedTableData looks a name
 * up in a DatasourceManager and falls back to a "connection:table" form, which builds a new
 * DBTableData from createSelectSQL. writeDictObject and readDictObject form a pair in which a type
 * suffix after a colon lets the string turn back into the same kind of value. Two Class objects
 * are loaded lazily through classForName and cached in static fields.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.ListMap;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.db.SQLTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 *This class defines some useful functions
 */
public class DataUtils {

    /**
     * Cached on first use; the Oracle class is loaded only when calculateOracleType runs.
     */
    static Class oracleTypesClass;
    /**
     * Its Class object serves as the lock for reading CLOB and LONGVARCHAR columns; it is loaded
     * lazily.
     */
    static Class dataUtilsClass;

    private DataUtils() {
    }

    /**
     * Reads, through reflection, the int constant on oracle.jdbc.OracleTypes whose name is type in
     * upper case; if the field is missing or the lookup throws an Exception, the result is -10.
     */
    public static int calculateOracleType(String type) {
        int val = -10;
        try {
            Field f = (oracleTypesClass == null ? (oracleTypesClass = classForName("oracle.jdbc.OracleTypes"))
                    : oracleTypesClass).getDeclaredField(type.toUpperCase());
            // For a static field, getInt ignores its object argument.
            val = f.getInt((oracleTypesClass == null ? (oracleTypesClass = classForName("oracle.jdbc.OracleTypes"))
                    : oracleTypesClass));
        } catch (Exception ex) {
            return -10;
        }

        return val;
    }

    public static String getFunctionDisplayName(DataFunction function) {
        if (function == null) {
            return "";
        }
        // Takes the simple class name and drops its last eight characters, the length of
        // "Function": com.x.SumFunction gives "Sum" and then the localized text for the key
        // "DataFunction-Sum".
        String className = function.getClass().getName();
        int lastDotIndex = className.lastIndexOf(".");

        if (lastDotIndex != -1) {
            lastDotIndex++;
        } else {
            lastDotIndex = 0;
        }
        StringBuffer interString = new StringBuffer("DataFunction-");
        interString.append(className.substring(lastDotIndex, className.length() - "Function".length()));
        return Inter.getLocText(interString.toString());
    }
    
	/**
	 * 复制 Map
	 * <p>
	 * Map有多种实现, 为了调用它们的 clone 方法 请尽量避免采用Map干传的接口.<br>
	 * 2. 直接实现 Cloneable 接口的 Map , 如 HashMap, Hashtable. 都有 clone 方法， 但 Map 接口没有，故这里暂时用反射来做 
	 * @param map 
	 * @return map 的 clone 实现，最好是深度复制
	 * @throws CloneNotSupportedException
	 */
	public static Map cloneMap(Map map) throws CloneNotSupportedException {
		// Null gives null. HashMap, Hashtable and ListMap are cloned directly; any other Map is
		// cloned through reflection, and if that fails the stack trace is printed and the same
		// instance is returned instead of a copy.
		if (map == null)
			return null;

		// 1. 自带实现 Cloneable 接口的 Map
		if (map instanceof HashMap) {
			// HashMap.clone and Hashtable.clone are shallow, so keys and values are shared with
			// the original.
			return (Map) ((HashMap) map).clone();
		}
		
		if (map instanceof Hashtable) {
			return (Map) ((Hashtable) map).clone();
		}
		
		// 2. 自定义 Map
		if (map instanceof ListMap) {
			return (Map) ((ListMap) map).clone();
		}
		
		// 3. 其它 Map
		try {
			Method clipMethod = Utils.getDeclaredMethod(map.getClass(), "clone", new Class[0]);
			clipMethod.setAccessible(true);
			return (Map) clipMethod.invoke(map);

		} catch (Exception exp) {
			exp.printStackTrace();
		}
		
		return map;
	}
    
    public static String createSelectSQL(String tableName) {
        return createSelectSQL(null, tableName, null);
    }

    public static String createSelectSQL(String schema, String tableName) {
        return createSelectSQL(schema, tableName, null);
    }

    public static String createSelectSQL(String schema, String tableName, String[] columns) {
        if (tableName == null) {
            return null;
        }


        String newTableName = tableName;
        // A null or empty schema leaves the table name bare; otherwise schema "sales" and table
        // "orders" give "sales.orders".
        if (schema != null && schema.length() != 0) {
            newTableName = new StringBuffer().append(schema).append(".").append(newTableName).toString();
        }

        Select ss = new Select(newTableName);
        // Null columns add no column names to the Select.
        int len = columns == null ? 0 : columns.length;
        for (int i = 0; i < len; i++) {
            ss.addColumnName(columns[i]);
        }

        return ss.toNormalSQLString();
    }

    /**
     * Returns the the object from the resultset at the given column index.
     *
     * @param resultSet the result set to get the object from
     * @param type      the type of object to get
     * @param index     the column index of the object
     * @return the object at the column specified by <code>index</code>
     * @throws SQLException any SQL error that occurs
     */
    public static Object getResultSetObject(ResultSet resultSet, int type, int index, String srcCharset, String distCharset) throws SQLException {
        // Re-encoding runs only when srcCharset is non-empty: the string's bytes in srcCharset are
        // decoded with distCharset, or with the platform default when distCharset is empty. An
        // unsupported charset is logged and the string is returned unconverted.
        boolean convert = srcCharset != null && srcCharset.length() > 0;
        Object returnObj = getResultSetObject(resultSet, type, index);
        if (convert && returnObj instanceof String) {
            try {
                if (distCharset != null && distCharset.length() > 0) {
                    return new String(((String) returnObj).getBytes(srcCharset), distCharset);
                } else {
                    return new String(((String) returnObj).getBytes(srcCharset));
                }
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Unlike the three-argument overload, this one never returns null.
        if(returnObj==null)
            returnObj=Primitive.NULL;
        return returnObj;
    }

    /**
     * Convert datasource info to table data.
     * 获取一个TableData.
     * @param datasourceManager DatasourceManager 数据管理结构.
     * @param dsName   String  TableData名称.
     * @return TableData.
     * @throws Exception 数据操作出现异常.
     */
    public  static TableData getClonedTableData( DatasourceManager datasourceManager, String dsName) throws Exception {
        /*
         * 需要克隆对应的dsTableData而不只是复制对象引用.
         * 因为在计算每个公式的时候可能需要动态改变参数控制的sql,所以如果不克隆,sql会相互影响.
         */
        TableData dsTableData = datasourceManager.getTableData(dsName);
        if (dsTableData != null) {
            return (TableData) dsTableData.clone();
        } else {
            String dbName = null,
                   trueDSName = null;
            int colonIndex = -1;
                       
            // The name is split at its first colon, so "sales:orders" means connection "sales" and
            // table "orders"; a name with no colon skips the fallback and reaches the exception
            // below.
            if(dsName != null)
            {
              colonIndex = dsName.indexOf(":");  
            }
            
            if (colonIndex != -1) {
                dbName = dsName.substring(0, colonIndex);
                trueDSName = dsName.substring(colonIndex + 1);
            }
            if (dbName != null && trueDSName != null) {
                Iterator nameIt = datasourceManager.getConnectionNameIterator();
                while (nameIt.hasNext()) {
                    String datasourceName = (String) nameIt.next();
                    Connection datasource = datasourceManager.getConnection(datasourceName);
                    // Only DatabaseConnection entries whose name equals the connection part are
                    // searched, and the first table whose name matches gives a new DBTableData
                    // built from createSelectSQL on that table name.
                    if (datasource instanceof DatabaseConnection) {
                        DatabaseConnection database = (DatabaseConnection) datasource;
                        if (datasourceName.equals(dbName)) {
                            SQLTable[] sqlTables = FRCoreContext.getDatabaseSQLTables(database);
                            for (int i = 0; i < sqlTables.length; i++) {
                                if (ComparatorUtils.equals(trueDSName, sqlTables[i].getName())) {
                                    return new DBTableData(database, DataUtils.createSelectSQL(sqlTables[i].getName()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when neither the manager nor the connection:table form found a match.
        if (dsTableData == null) {
            throw new Exception("No such tabledata with name \"" + dsName + "\".");
        }
        return dsTableData;
    }


    /**
     * Returns the the object from the resultset at the given column index.
     *
     * @param resultSet the result set to get the object from
     * @param type      the type of object to get
     * @param index     the column index of the object
     * @return the object at the column specified by <code>index</code>
     * @throws SQLException any SQL error that occurs
     */
    public static Object getResultSetObject(ResultSet resultSet, int type, int index) throws SQLException {
        // The integer branch maps SQL NULL to Primitive.NULL; the VARCHAR, date, CHAR and default
        // branches pass null through.
        switch (type) {
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                Object obj = resultSet.getObject(index);
                if (obj == null) {
                    return Primitive.NULL;
                }
                // Parsing through toString turns any numeric driver type into an Integer; a value
                // outside the int range throws NumberFormatException.
                return new Integer(obj.toString());
            case Types.VARCHAR:
            case Types.OTHER:
            	return resultSet.getString(index);
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                return resultSet.getTimestamp(index);
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.VARBINARY:
                // Binary columns are read as an image, and any Throwable while reading gives the
                // default image instead of an exception.
                try {
                    InputStream s = resultSet.getBinaryStream(index);
                    return BaseUtils.readImage(s);
                } catch (Throwable ioe) {
                    return BaseCoreConstants.getDefaultImage();
                }
            case Types.CLOB:
            case Types.LONGVARCHAR: {
                Reader clobReader = null;
                // Every CLOB and LONGVARCHAR read is serialized on the DataUtils Class object. If
                // getCharacterStream throws, the binary stream is decoded with the platform
                // default charset instead.
                synchronized (dataUtilsClass == null ? (dataUtilsClass = classForName("com.fr.data.core.DataUtils")) : dataUtilsClass) {
                    try {
                        clobReader = resultSet.getCharacterStream(index);
                    } catch (Throwable t) {
                        InputStream binput = resultSet.getBinaryStream(index);
                        if (binput != null) {
                            clobReader = new InputStreamReader(binput);
                        }
                    }
                    // A missing stream, or an IOException while copying, gives the empty string
                    // instead of null.
                    if (clobReader == null) {
                        return "";
                    }
                    try {
                        StringWriter stringWriter = new StringWriter();
                        Utils.copyCharTo(clobReader, stringWriter);
                        StringBuffer stringBuffer = stringWriter.getBuffer();
                        clobReader.close();
                        stringWriter.close();
                        return stringBuffer.toString();
                    } catch (IOException ioe) {
                        return "";
                    }
                }
            }
            case Types.BLOB:
                return resultSet.getBlob(index);
            case Types.CHAR:
                // Trailing characters at or below a space, such as padding blanks, are removed, so
                // "ab  " becomes "ab"; a value made only of such characters, or an empty one, is
                // returned unchanged.
                String charString = resultSet.getString(index);
                if (charString != null) {
                    int len = charString.length();
                    for (int i = len - 1; i >= 0; i--) {
                        if (charString.charAt(i) <= ' ') {
                            continue;
                        } else {
                            return charString.substring(0, i + 1);
                        }
                    }
                }
                return charString;
            // Any other type, such as BIGINT, DECIMAL or BOOLEAN, comes straight from getObject.
            default:
                Object ret = resultSet.getObject(index);
                return ret;
        }
    }

    /**
     * Encodes a value as text plus a type tag after a colon: Integer 5 gives "5:I" and Boolean
     * true gives "true:B". Strings are returned untagged, and numbers of other classes, such as
     * Short, and other objects fall back to plain toString.
     */
    public static String writeDictObject(Object obj) {

        if (obj == null) {
            return "null:null";
        } else {
            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Number) {
                if (obj instanceof Integer) {
                    return obj + ":I";
                } else if (obj instanceof Long) {
                    return obj + ":L";
                } else if (obj instanceof Float) {
                    return obj + ":F";
                } else if (obj instanceof Double) {
                    return obj + ":D";
                } else if (obj instanceof BigInteger) {
                    return obj + ":BI";
                } else if (obj instanceof BigDecimal) {
                    return obj + ":BD";
                }
            } else if (obj instanceof Boolean) {
                return obj + ":B";
            } else if (obj instanceof Date) {
                // Dates use FunctionHelper.Date_FORMAT1, which readDictObject uses to parse them
                // back.
                return FunctionHelper.Date_FORMAT1.format((Date) obj) + ":DT";
            }
        }
        return obj.toString();
    }

    /**
     * 遇到DictString为1,和String为1全都理解成String，这个方法是可以改进的
     */
    public static Object readDictObject(String dictString) {

        // Reverses writeDictObject. Only strings containing a colon are decoded, the suffix picks
        // the type, and a body that fails to parse keeps the original string: "5:I" gives Integer
        // 5, while "x:I" stays "x:I". A String written untagged that happens to read "5:I" also
        // comes back as Integer 5.
        Object res = dictString;
        if( dictString != null  && dictString.matches(".*:.*")  )
        {
            // "null:null" is the only string that decodes to null.
            if (dictString.equals("null:null")) {
                return null;
            } else {
                try {
                    if (dictString.endsWith(":I")) {
                        res = Integer.valueOf(dictString.substring(0, dictString.length() - 2));
                    } else if (dictString.endsWith(":L")) {
                        res = Long.valueOf(dictString.substring(0, dictString.length() - 2));
                    } else if (dictString.endsWith(":F")) {
                        res = Float.valueOf(dictString.substring(0, dictString.length() - 2));
                    } else if (dictString.endsWith(":D")) {
                        res = Double.valueOf(dictString.substring(0, dictString.length() - 2));
                    } else if (dictString.endsWith(":BI")) {
                        res = new BigInteger(dictString.substring(0, dictString.length() - 3));
                    } else if (dictString.endsWith(":BD")) {
                        res = new BigDecimal(dictString.substring(0, dictString.length() - 3));
                    }
                } catch (NumberFormatException e) {
                    // 数字格式解析错误时保留原字符串
                    res = dictString;
                }

                // Checked after the numeric suffixes; ":B" accepts any body, and anything other
                // than "true", in any case, gives false.
                if (dictString.endsWith(":B")) {
                    res = Boolean.valueOf(dictString.substring(0, dictString.length() - 2));
                } else if (dictString.endsWith(":DT")) {
                    try {
                        // An unparseable date body keeps the original string.
                        res = FunctionHelper.Date_FORMAT1.parse(dictString.substring(0, dictString.length() - 3));
                    } catch (ParseException e) {
                        res = dictString;
                    }
                }
            }
        }
        return res;
    }


    /**
     * y of -1 gives x + 1 as an Integer without reading data (x = 0 gives 1), and y below -1 gives
     * null; otherwise the value comes from getValueAt. A TableDataException is logged and gives
     * null.
     */
    public static Object getTableDataValue(TableData tableData, int x, int y){
        if (y < -1){
            return null;
        }

        Object res = null;
        try {
            if (y == -1) {
                res = new Integer(x + 1);
            } else {
                res = tableData.getValueAt(x, y);
            }

        } catch (TableDataException tde) {
            FRContext.getLogger().log(Level.WARNING, tde.getMessage(), tde);
            res = null;
        } finally{
            try{
                // release runs after every call, including the y == -1 case that reads nothing.
                tableData.release();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return res;
    }

    public static String getOnlyColumnName(List columnNameList, String currentColumnName) {
        // Spaces become underscores first. If that name is taken, the suffixes _2 to _1199 are
        // tried in order: "my col" with "my_col" and "my_col_2" already present gives "my_col_3".
        // If all are taken, the taken name is returned.
        currentColumnName = Utils.replaceAllString(currentColumnName," ", "_");
        if (columnNameList.contains(currentColumnName)) {
            for (int i = 2; i < 1200; i++) {
                String newColumnName = currentColumnName + "_" + i;
                if (!columnNameList.contains(newColumnName)) {
                    //在column list没有找到这一项,就使用这个新名字
                    return newColumnName;
                }
            }
        }
        return currentColumnName;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so the lazy loads
     * inside expressions need no throws clause; a catch of Exception does not catch it.
     */
    static Class classForName(String par1) {
        try {
            return Class.forName(par1);
        } catch (ClassNotFoundException t) {
            NoClassDefFoundError error = new NoClassDefFoundError(t.getMessage());
            throw error;
        }
    }

}
