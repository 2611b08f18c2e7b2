/*
 * Assembles a SELECT from the added tables, joins and columns plus optional where, group, having
 * and order fragments, then prepares it on a connection and binds its parameters.
 * createPreparedStatement writes the clauses in SQL order. It binds where values from index 1 and
 * the having value at the index the where binding returns, so binding follows placeholder order in
 * the text. Nested fragments render two ways: toStatementSQLString uses ? placeholders for
 * execution, and toNormalSQLString writes values inline for toString.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 生成PreparedStatement(Select)的绑定类
 */
public class ComplexSelect implements DML {

	private boolean distinct = false;
	/**
	 * tableList and joinList are parallel: the join at index i is written before table i, and the
	 * join stored with the first table is never written.
	 */
	private List tableList = new ArrayList();
	private List joinList = new ArrayList();
	private List columnList = new ArrayList();
	/**
	 * Each clause object may stay null, and that clause is then left out of the SQL.
	 */
	private ComplexWhere complexWhere;
	private Group group;
	private Having having;
	private Order order;
	
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	/**
	 * The default inner join only matters when this table is not the first one added.
	 */
	public void addTable(Table table) {
	    this.addTable(table, new Join("inner join"));
	}
	
	public void addTable(Table table, Join join){
		this.tableList.add(table);
		this.joinList.add(join);
	}
	
	public void addColumn (Column column) {
	    this.columnList.add(column);
	}
	
	public void setComplexWhere(ComplexWhere where) {
		this.complexWhere = where;
	}
	
	public void setGroup(Group group){
		this.group = group;
	}
	
	public void setHaving(Having having){
		this.having = having;
	}
	
	public void setOrder(Order order){
		this.order = order;
	}
	
	/**
	 * Returns null, preparing nothing, when the connection is null or no table was added.
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		if(conn == null)
			return null;

		int tCount = tableList.size();
		if(tCount <= 0)
			return null;

		StringBuffer selectSB = new StringBuffer("select ");
		if (distinct) {
			selectSB.append(" distinct ");
		}

		int cCount = columnList.size();
		Table table;
		Column column;
		if(cCount <= 0){					//没有语句输出项,默认为 tableName.*
			// For example, tables a and b with no columns give select a.*, b.*, and each table is
			// written by its alias when one is set.
			for (int i = 0; i < tCount; i++) {
				table = (Table) tableList.get(i);
				if(i != 0){
					selectSB.append(", ");
				}
				selectSB.append(table.toStatementSQLString()).append(".*");
			}
		} else {
			for (int i = 0; i < cCount; i++) {
				column = (Column) columnList.get(i);
				if(i != 0){
					selectSB.append(", ");
				}
				selectSB.append(column.toStatementSQLString());
				// An alias is appended after the column text as " as ALIAS".
				if (column.columnAlias != null && column.columnAlias.trim().length() > 0) {
					selectSB.append(" as ").append(SQLUtils.toSQLString(column.columnAlias, "COMMON"));
				}
			}
		}
		
		selectSB.append(" from ");
		Join join;
		// Each table comes from fromString, so an aliased table reads as name as alias. This loop
		// adds no ON text of its own.
		for (int i = 0; i < tCount; i++) {
			table = (Table) tableList.get(i);
			if(i != 0){
				join = (Join) joinList.get(i);
				selectSB.append(join.toStatementSQLString());
			}
			selectSB.append(table.fromString());
		}

		// Clauses are appended in SQL order: where, group by, having, order by. Each fragment
		// supplies its own leading keyword and spaces.
		if(complexWhere != null){
			selectSB.append(complexWhere.toStatementSQLString());
		}

		if(group != null){
		    selectSB.append(group.toStatementSQLString());
		}
		
		if(having != null){
			selectSB.append(having.toStatementSQLString());
		}

		if(order != null){
			selectSB.append(order.toStatementSQLString());
		}
		FRContext.getLogger().log(Level.INFO, selectSB.toString());
		
		PreparedStatement pstmt = conn.prepareStatement(selectSB.toString());
		
		// For example, two bound where conditions take indexes 1 and 2, and having then takes 3.
		int startColumnIndex = 1;
		if (complexWhere != null) { 
			startColumnIndex = complexWhere.applyColumnTypeValue(pstmt, startColumnIndex);
		}
		if (having != null) {
			having.applyColumnTypeValue(pstmt, startColumnIndex);
		}

		return pstmt;
	}

	/**
	 * A table name or subquery text with an optional alias; once set, the alias replaces the name
	 * wherever columns qualify themselves.
	 */
	public static class Table implements Fragment {
		private String table;
		private String tableAlias;
		
		public Table(String table){
			this(table, null);
		}

		public Table(String table, String tableAlias){
			this.table = table;
			this.tableAlias = tableAlias;
		}

		public String toStatementSQLString() {
			if (tableAlias == null) {
				return SQLUtils.toSQLString(table, "COMMON");
			} else {
				return SQLUtils.toSQLString(tableAlias, "COMMON");
			}
		}
		
		public String toNormalSQLString() {
			return toStatementSQLString();
		}
		
		/**
		 * For example, Table("select x from y", "t") gives "(" + converted text + ") as t". The
		 * prefix test is case sensitive on the trimmed text. Without an alias the text is returned
		 * converted but not wrapped.
		 */
		public String fromString() {
			if(tableAlias != null){
				if (table.trim().startsWith("select ")) {
				    return new StringBuffer().append("(")
				    						.append(SQLUtils.toSQLString(table, "COMMON"))
				    						.append(")")
											.append(" as ")
											.append(tableAlias)
											.toString();
				}

			    return new StringBuffer().append(SQLUtils.toSQLString(table, "COMMON"))
			    						.append(" as ")
			    						.append(tableAlias)
			    						.toString();
			} else {
				return SQLUtils.toSQLString(table, "COMMON");
			}
		}
		
		public String toString() {
			return toStatementSQLString();
		}
	}

	/**
	 * Written as its table's qualifier, a dot and the converted column name, so the table must be
	 * non-null. ComplexSelect reads the alias field directly.
	 */
	public static class Column implements Fragment {
		private Table table;
		private String columnName;
		private	String columnAlias;

		public Column(ComplexSelect.Table table, String columnName){
			this(table, columnName, null);
		}
		
		public Column(ComplexSelect.Table table, String columnName, String columnAlias){
			this.table = table;
			this.columnName = columnName;
			this.columnAlias = columnAlias;
		}

		public String toStatementSQLString() {
			StringBuffer sb = new StringBuffer();
			sb.append(table.toStatementSQLString());
			sb.append(".");
			sb.append(SQLUtils.toSQLString(columnName, "COMMON"));
			// The alias is written only in the select list.
			return sb.toString();
		}
		
		public String toNormalSQLString() {
			return toStatementSQLString();
		}
		
		public String toString() {
			return toStatementSQLString();
		}
	}

	/**
	 * Where conditions kept in five parallel lists, one entry per condition: column, SQL type,
	 * compare type, value and relation to the previous condition. A value that is itself a Column
	 * compares two columns and takes no placeholder.
	 */
	public static class ComplexWhere implements Fragment {
		
		private List columnList = new ArrayList();
		private IntList columnTypeList = new IntList();
		private List columnValueList = new ArrayList();
		private IntList compareTypeList = new IntList();
		private IntList relationTypeList = new IntList();
		
		/**
		 * Defaults to Types.VARCHAR and compare type 0; the next overload adds relation 0.
		 */
		public void addColumn (Column column, Object columnValue){
			this.addColumn(column, Types.VARCHAR, 0, columnValue);
		}
		
		public void addColumn (Column column, int columnType, int compareType, Object columnValue){
			this.addColumn(column, columnType, compareType, columnValue, 0);
		}

		/**
		 * A null column is dropped before any list grows, so all five lists keep the same length.
		 * Relation 0 writes AND and any other value writes OR. The first condition's relation is
		 * never written.
		 */
		public void addColumn (Column column, int columnType, int compareType, Object columnValue, int relationType){
			if(column == null){
				return;
			}

			columnList.add(column);
			columnTypeList.add(columnType);
			compareTypeList.add(compareType);
			columnValueList.add(columnValue);
			relationTypeList.add(relationType);
		}
		
		/**
		 * With no conditions this returns an empty string, so callers can append the result
		 * without checking.
		 */
		public String toStatementSQLString() {
			int wSize = columnList.size();
			StringBuffer whereSB = new StringBuffer();
			if (wSize > 0) {
				Column column;
				Object value;
				int relationType;
				whereSB.append(" where ");
				// opString is reassigned on every pass, so each refreshOPAndValueString call
				// receives the previous condition's operator, while valueString stays ?.
				String opString = "=";
				String valueString = "?";
				 
				for (int i = 0; i < wSize; i++) {
					column = (Column) columnList.get(i);
					relationType = relationTypeList.get(i);
					if(i != 0){
						whereSB.append((relationType == 0)?" AND ":" OR ");
					}
					
					// The wildcards of a like go into the bound value, so only the operator is taken.
					opString = SQLUtils.refreshOPAndValueString(compareTypeList.get(i), opString, valueString)[0];
					
					whereSB.append(column.toStatementSQLString())
   							   .append(opString);
					
					// For example, a second condition with relation 1 and a Column value adds OR,
					// its column, its operator and the other column's text, with no placeholder.
					value = columnValueList.get(i);
					if(value instanceof Column){
						whereSB.append(((Column)value).toNormalSQLString());
					} else {
						whereSB.append(valueString);
					}
				}
			}
			return whereSB.toString();
		}
		
		/**
		 * Readable form used by toString: values appear inline, stream-typed conditions are left
		 * out, and non-Column values are cast to String.
		 */
		public String toNormalSQLString() {
			int wSize = columnList.size();
			StringBuffer whereSB = new StringBuffer();
			if (wSize > 0) {
				Column column;
				Object value;
				int columnType;
				int frColumnType;
				Column tmpColumn;
				String valueString;
				int relationType;
				whereSB.append(" where ");
				String opString = "=";
				
				// needRelation puts AND or OR only before the second and later written conditions,
				// so skipping a stream-typed first condition leaves no leading connector.
				boolean needRelation = false;
				 
				for (int i = 0; i < wSize; i++) {
					columnType = columnTypeList.get(i);
					frColumnType = DBUtils.getColumnFRType(columnType);
					if(frColumnType == DBConstants.FR_STREAM) {
						continue;
					}
					
					tmpColumn = null;
					value = columnValueList.get(i);
					
					if(value instanceof Column){
						tmpColumn = (Column)value;
						valueString = "";
					} else {
						valueString = (String) columnValueList.get(i);
					}
					column = (Column) columnList.get(i);
					
					relationType = relationTypeList.get(i);
					if(needRelation){
						whereSB.append((relationType == 0)?" AND ":" OR ");
					}
					needRelation = true;
					
					// Here both parts of the result are used, because the adjusted value itself is
					// written into the text.
					String[] opAndValue = SQLUtils.refreshOPAndValueString(compareTypeList.get(i), opString, valueString);
					opString = opAndValue[0];
					valueString = opAndValue[1];
					
					whereSB.append(column.toStatementSQLString())
   							   .append(opString);
					
					if(tmpColumn != null){
						whereSB.append(tmpColumn.toNormalSQLString());
					} else {
						// String-typed values are wrapped in double quotes; other types are
						// appended unquoted.
						if(frColumnType == DBConstants.FR_STRING) {
							whereSB.append("\"")
									   .append(valueString)
									   .append("\"");
						} else {
							whereSB.append(valueString);
						}
					}
				}
			}
			return whereSB.toString();
		}

		public String toString() {
			return toNormalSQLString();
		}
		/**
		 * 绑定相应的Column Type Value
		 * @param startColumnIndex >0 的列
		 */
		public int applyColumnTypeValue(PreparedStatement pstmt, int startColumnIndex) throws SQLException {
			// Binds one parameter per condition whose value is not a Column, from startColumnIndex;
			// with pstmt null or index below 1 nothing is bound.
			if(pstmt != null && startColumnIndex > 0){
				int wSize = columnList.size();
				int columnIndex = startColumnIndex;
				for (int i = 0; i < wSize; i++) {
					// A Column value is written inline by toStatementSQLString and has no placeholder.
					if (columnValueList.get(i) instanceof Column) {
						continue;
					}
					Object value = columnValueList.get(i);
					if (value instanceof String) {
						// A String value is bound as refreshOPAndValueString's adjusted value for
						// this compare type; other values are bound unchanged.
						value = SQLUtils.refreshOPAndValueString(compareTypeList.get(i), "=", (String) value)[1];
					}
					DBUtils.applyColumnTypeValue(pstmt, columnIndex++, columnTypeList.get(i), value);
				}
				// Returns the next free index, e.g. start 1 with 3 bound conditions gives 4.
				return columnIndex;
			}
			return startColumnIndex;
		}
	}

	/**
	 * Writes the join keyword text as given, with a space on each side; for example, new
	 * Join("left join") renders as " left join ".
	 */
	public static class Join implements Fragment {
		
		private String type = "inner join";

		public Join(String type) {
			this.type = type;
		}
		
		public String toStatementSQLString() {
			return new StringBuffer().append(" ")
	                					.append(type)
	                					.append(" ")
	                					.toString();
		}
		
		public String toNormalSQLString() {
			return toStatementSQLString();
		}
		
		public String toString() {
			return toStatementSQLString();
		}
	}

	/**
	 * Group-by columns in insertion order. Null columns are ignored, and an empty list renders as
	 * an empty string.
	 */
	public static class Group implements Fragment {
		private List columnList = new ArrayList();
		
		public void addColumn (Column column){
			if(column != null){
				columnList.add(column);
			}
		}
		
		public String toStatementSQLString() {
			StringBuffer groupSB = new StringBuffer();
			Column column;
			int cSize = columnList.size();
			if (cSize > 0) {
			    groupSB.append(" group by ");
			    for (int i = 0; i < cSize; i++) {
			        column = (Column) columnList.get(i);
					if(i != 0){
						groupSB.append(", ");
					}
			        groupSB.append(column.toStatementSQLString());
			    }
			}
			return groupSB.toString();
		}
		
		public String toNormalSQLString() {
			return toStatementSQLString();
		}
		
		public String toString() {
			return toStatementSQLString();
		}
	}

	/**
	 * A single having condition with one placeholder. With a null column both renderings are empty
	 * and nothing is bound.
	 */
	public static class Having implements Fragment {
		private Column column;
		private int columnType;
		private Object value;
		private int compareType;

		public Having(Column column, int columnType, Object value, int compareType){
		    this.column = column;
		    this.columnType = columnType;
		    this.value = value;
		    this.compareType = compareType;
		}
		
		public String toStatementSQLString() {
			if(column == null){
				return "";
			}
			
			String opString = "=";
			String valueString = "?";
			// Only the operator is taken from the result; the value part is always the ?
			// placeholder.
			opString = SQLUtils.refreshOPAndValueString(compareType, opString, valueString)[0];

			StringBuffer havingSB = new StringBuffer();
		    havingSB.append(" having ");
    	    havingSB.append(column.toStatementSQLString());
    	   	havingSB.append(opString);
    	   	havingSB.append(valueString);
		    return havingSB.toString();
		}
		
		public String toNormalSQLString() {
			if(column == null){
				return "";
			}
			
			String opString = "=";
			int frColumnType = DBUtils.getColumnFRType(columnType);
			// A stream-typed value drops the whole having clause from the readable form.
			if(frColumnType == DBConstants.FR_STREAM) {
				return "";
			}
			// String.valueOf renders a null value as the text null.
			String valueString = String.valueOf(this.value);
			String[] opAndValue = SQLUtils.refreshOPAndValueString(compareType, opString, valueString);
			opString = opAndValue[0];
			valueString = opAndValue[1];

			StringBuffer havingSB = new StringBuffer();
		    havingSB.append(" having ");
    	    havingSB.append(this.column.toStatementSQLString());
    	   	havingSB.append(opString);
    	   	if(frColumnType == DBConstants.FR_STRING) {
				havingSB.append("\"")
						   .append(valueString)
						   .append("\"");
			} else {
				havingSB.append(valueString);
			}
    	   	
		    return havingSB.toString();
		}
		
		/**
		 * 绑定相应的Column Type Value
		 * @param startColumnIndex >0 的列
		 */
		public int applyColumnTypeValue(PreparedStatement pstmt, int startColumnIndex) throws SQLException {
			// Binds only when a column is set, matching toStatementSQLString, which writes no
			// placeholder without one.
			if(pstmt != null && startColumnIndex > 0 && column != null){
				Object bindValue = this.value;
				if (bindValue instanceof String) {
					bindValue = SQLUtils.refreshOPAndValueString(compareType, "=", (String) bindValue)[1];
				}
				DBUtils.applyColumnTypeValue(pstmt, startColumnIndex, this.columnType, bindValue);
				// Consumes exactly one placeholder when a column is set.
				return startColumnIndex + 1;
			}
			return startColumnIndex;
		}
		
		public String toString() {
			return toNormalSQLString();
		}
	}

	/**
	 * Order-by entries in two parallel lists; a pair is stored only when both the column and the
	 * direction text are non-null.
	 */
	public static class Order implements Fragment {
		private List columnList = new ArrayList();
		private List typeList = new ArrayList();

		public void addColumn (Column column, String type){
			if(column != null && type != null){
				columnList.add(column);
				typeList.add(type);
			}
		}
		
		public String toStatementSQLString() {
			StringBuffer orderSB = new StringBuffer();
    	    int oSize = columnList.size();
    	    if (oSize > 0) {
    	        orderSB.append(" order by ");
    	        Column column;
    	        for (int i = 0; i < oSize; i++) {
					column = (Column) columnList.get(i);
					if(i != 0){
						orderSB.append(", ");
					}
					// The direction text is written as given after a space; for example, desc
					// gives the column text followed by desc.
					orderSB.append(column.toStatementSQLString())
								.append(" ")
								.append(typeList.get(i));
				}
    	    }
    	    return orderSB.toString();
		}
		
		public String toNormalSQLString() {
			return toStatementSQLString();
		}
		
		public String toString() {
			return toStatementSQLString();
		}
	}


}
