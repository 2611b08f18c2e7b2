/*
 * Holds filter conditions, each made of a column, an SQL type, a compare code, a value and an
 * AND/OR link, and writes them as a WHERE clause in two forms. toStatementSQLString emits ?
 * placeholders, and applyColumnTypeValue binds the matching values from a given index in the same
 * order, so the two are used together. toNormalSQLString writes values inline for display and
 * leaves out conditions it will not inline. With no conditions, both forms return an empty string.
 */
package com.fr.data.core.db.dml;

import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: Where
 */
public class Where implements Fragment{
	/**
	 * Used only to quote column names; a null from the constructor is treated as "COMMON" by
	 * SQLUtils.toSQLString.
	 */
	private String dbProviderName = "COMMON";
	/**
	 * One of five parallel lists indexed by condition; addColumn appends to all of them, or to
	 * none when the name is null.
	 */
	private List columnNameList = new ArrayList();
	private IntList columnTypeList = new IntList();
	private IntList compareTypeList = new IntList();
	private List columnValueList = new ArrayList(); 
	private IntList relationTypeList = new IntList();
	
	public Where(){
		this("COMMON");
	}
	
	public Where(String dbProviderName) {
		this.dbProviderName = dbProviderName;
	}
	
	/**
	 * 缺省ColumnType: Types.VARCHAR ,缺省CompareType: EQUAL
	 * @param columnName
	 * @param columnValue
	 */
	public void addColumn(String columnName, Object columnValue) {
		this.addColumn(columnName, Types.VARCHAR, 0, columnValue, 0);
	}
	
	public void addColumn(String columnName, int columnType, int compareType, Object columnValue) {
		this.addColumn(columnName, columnType, compareType, columnValue, 0);
	}

	public void addColumn(String columnName, int columnType, int compareType, Object columnValue, int relationType) {
		if (columnName != null) {
			columnNameList.add(columnName);
			columnTypeList.add(columnType);
			compareTypeList.add(compareType);
			columnValueList.add(columnValue);
			relationTypeList.add(relationType);
		}
	}
	


	public String toStatementSQLString(){
		int wSize = columnNameList.size();
		
		StringBuffer whereSB = new StringBuffer();
		if (wSize > 0) {
			whereSB.append(" WHERE ");
			
			String opString = "=";
			String valueString = "?";
			
			for (int i=0; i<wSize; i++) {
				int relationType = relationTypeList.get(i);
				
				if (i != 0) {
					// A condition's stored link joins it to the one before, so the first
					// condition's link is ignored; 0 means AND and any other value means OR.
					whereSB.append(relationType==0 ? " AND " : " OR ");
				}
				
				// The wildcards of a like go into the bound value, so only the operator is taken.
				opString = SQLUtils.refreshOPAndValueString(compareTypeList.get(i),opString,valueString)[0];
									
				whereSB.append(SQLUtils.toSQLString((String)columnNameList.get(i),dbProviderName));
				whereSB.append(opString);
				whereSB.append(valueString);
			}
		}
		return whereSB.toString();
	}
	
	/**
	 * @param	pstmt
	 * @param	startColumnIndex 起始列
	 * @return  返回下一列
	 */
	public int applyColumnTypeValue(PreparedStatement pstmt,int startColumnIndex) throws SQLException {
		// With no statement or a start index below 1, nothing is bound and the index comes back
		// unchanged.
		if (pstmt == null || startColumnIndex <= 0) {
			return startColumnIndex;
		}

		int wSize = columnNameList.size();
		for (int i=0; i<wSize; i++) {
			Object value = columnValueList.get(i);
			// String values get their like wildcards here, to match the operator chosen in
			// toStatementSQLString, so code 8 turns "ab" into "%ab"; values of other types are
			// bound unchanged.
			if (value instanceof String) {
				value = SQLUtils.refreshOPAndValueString(compareTypeList.get(i), "=", (String) value)[1];
			}
			DBUtils.applyColumnTypeValue(pstmt, startColumnIndex+i,
					columnTypeList.get(i), value);
		}

		// Returns the next free placeholder: starting at 3 with two conditions binds 3 and 4 and
		// returns 5.
		return startColumnIndex+wSize;
	}
	
	public String toNormalSQLString(){
		int wSize = columnNameList.size();
		
		StringBuffer whereSB = new StringBuffer();
		if(wSize>0){
			whereSB.append(" WHERE "); 
			
			String opString = "=";
			
			// Records whether any condition has been written yet, so skipped conditions never
			// leave a leading AND or OR.
			boolean needRelation = false;
			int frColumnType;
			int columnType;
			int relationType;
			String valueString;
			for(int i = 0; i < wSize; i++) {
				columnType = columnTypeList.get(i);
				frColumnType = DBUtils.getColumnFRType(columnType);
				if(frColumnType == DBConstants.FR_STREAM){
					// 二进制类型不加为查询条件
					continue;
				}
				
				valueString=(String)columnValueList.get(i);
				
				if(valueString.indexOf("'") != -1 || valueString.indexOf("\"") != -1
						|| valueString.indexOf("\\") != -1){  // QUOTE
					// 值中有引号或反斜杠时，不加为查询条件
					continue;
				}
				if(frColumnType != DBConstants.FR_STRING && !isPlainLiteral(valueString)){
					// 非字符串类型的值不是单个字面量时，不加为查询条件
					continue;
				}
				relationType = relationTypeList.get(i);
				
				if(needRelation){
					/**
					 * 关系
					 */
					whereSB.append(relationType==0 ? " AND " : " OR ");  
				}
				needRelation = true;
				
				String[] opAndValue = SQLUtils.refreshOPAndValueString(compareTypeList.get(i),opString,valueString);
				opString = opAndValue[0];
				valueString = opAndValue[1];
				
				whereSB.append(SQLUtils.toSQLString((String)columnNameList.get(i),dbProviderName)); 
				whereSB.append(opString); 
				
				// String-typed values are wrapped in single quotes, as in NAME like 'ab%', while
				// other values are written bare, as in AGE>30.
				if(frColumnType == DBConstants.FR_STRING){
					whereSB.append("'"); 
					whereSB.append(valueString);
					whereSB.append("'");
				}else{
					whereSB.append(valueString);
				}
			}
		}
		
		return whereSB.toString();  
	}
	
	public String toString(){
		return toNormalSQLString();
	}

	private static boolean isPlainLiteral(String value) {
		// Accepts an optional sign followed by letters, digits, underscores or dots, so "-12.5"
		// passes but "1 OR 1" fails on its spaces.
		return value != null && value.trim().matches("[+-]?[\\w.]+");
	}
}
