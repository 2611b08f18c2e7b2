/*
 * Builds a SELECT over one table, either with ? placeholders for a prepared statement or with
 * values written inline for display. Both forms share the column list and FROM part from
 * genTmpSelectSQLString and differ only in which text the optional Where appends.
 * createPreparedStatement then binds the Where values starting at parameter 1, because the column
 * list and table add no placeholders.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 功能: FineReport Select 的缺省实现
 */
public class Select extends AbstractDML implements Fragment{
	/**
	 * Columns to select, in order; an empty list selects every column.
	 */
	private List selectColumnNameList = new ArrayList();
	
	/**
	 * Optional filter; null means neither text form has a WHERE clause.
	 */
	private Where where;
	
	/**
	 * 构造Select
	 */
	public Select(String tableName) {
		this(tableName,"COMMON");
	}
	
	/**
	 * 构造Select
	 * @param tableName 表名
	 * @param databaseName 数据库名
	 */
	public Select(String tableName,String databaseName) {
		this(tableName,databaseName,null); 
	}
	
	/**
	 *  构造Select
	 * @param tableName 表名
	 * @param databaseName 数据库名
	 * @param where Where
	 */
	public Select(String tableName,String databaseName,Where where) {
		super(tableName,databaseName);
		setWhere(where);
	}
	
	/**
	 * 添加列
	 * @param columnName String 列名
	 */
	public void addColumnName(String columnName) {
		if (columnName != null) {
			selectColumnNameList.add(columnName);
		}
	}
	
	/**
	 * 设置Where
	 * @param where Where
	 */
	public void setWhere(Where where) {
		this.where=where;
	}
	
	
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		if (conn == null) {
			return null;
		}
		
		// Null here means the table name is blank, and that reaches the caller as a null
		// statement.
		String selectSQL=toStatementSQLString();
		if (selectSQL == null) {
			return null;
		}
		FRContext.getLogger().log(Level.INFO, selectSQL.toString());  
			
		PreparedStatement pstmt = conn.prepareStatement(selectSQL);
		if (where != null) {
			where.applyColumnTypeValue(pstmt, 1);
		}
		return pstmt;
	}
		
	public String toStatementSQLString(){
		if (tableName == null || tableName.length() <= 0) {
			return null;
		}
		
		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append(genTmpSelectSQLString());
		
		// 使用预编译的Where
		if (where != null) {
			selectSQL.append(where.toStatementSQLString());
		}
		return selectSQL.toString();
	}
	
	private String genTmpSelectSQLString(){
		// 生成select语句
		StringBuffer selectSQL = new StringBuffer("SELECT ");
		
		// With no columns, table t and the default provider, this yields SELECT * FROM T.
		if(selectColumnNameList.isEmpty()){
			selectSQL.append("*");
		}else{
			int sSize = selectColumnNameList.size();
			for (int i = 0; i < sSize; i++) {
				if (i != 0) {
					selectSQL.append(", ");
				}
				selectSQL.append(SQLUtils.toSQLString((String)selectColumnNameList.get(i),dbProviderName));
			}
		}
		
		selectSQL.append(" FROM ");
		selectSQL.append(SQLUtils.toSQLString(tableName,dbProviderName));
		return selectSQL.toString();
	}
	
	/**
	 * Same prefix as toStatementSQLString, but the Where writes its values inline and skips
	 * conditions it will not inline, so this text carries no placeholders to bind.
	 */
	public String toNormalSQLString(){
		if (tableName == null || tableName.length() <= 0) {
			return null;
		}
		
		StringBuffer selectSQL = new StringBuffer();
		selectSQL.append(genTmpSelectSQLString());
		
		if (where != null) {
			selectSQL.append(where.toNormalSQLString());
		}
		return selectSQL.toString();
	}
}
