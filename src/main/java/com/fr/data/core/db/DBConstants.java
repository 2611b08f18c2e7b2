/*
 * Defines the five FR column type codes, 0 to 4, and the java.sql.Types codes grouped under each;
 * no code appears in two of the arrays, so any JDBC code matches at most one group.
 */
package com.fr.data.core.db;

import java.sql.Types;

/**
 * JDBC 类型与 FR 类型的对应.
 * DBUtils.getColumnFRType 依次查找 STRING_ARRAY, NUMBER_ARRAY, NULL_ARRAY, STREAM_ARRAY, BOOLEAN_ARRAY.
 */
public class DBConstants {
	/**
	 * FR 类型
	 */
	public static final int FR_NULL = 0;
	public static final int FR_STRING = 1;
	public static final int FR_NUMBER = 2;
	public static final int FR_BOOLEAN = 3;
	public static final int FR_STREAM = 4;

	/**
	 * 字符串类型
	 */
	public static final int[] STRING_ARRAY = new int[] {
		Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.CLOB,
		Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.NCLOB
	};

	/**
	 * 数值类型
	 */
	public static final int[] NUMBER_ARRAY = new int[] {
		Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
		Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL
	};

	/**
	 * 没有对应FR类型的类型
	 */
	public static final int[] NULL_ARRAY = new int[] {
		Types.NULL, Types.OTHER
	};

	/**
	 * 二进制类型
	 */
	public static final int[] STREAM_ARRAY = new int[] {
		Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB
	};

	/**
	 * 布尔类型
	 */
	public static final int[] BOOLEAN_ARRAY = new int[] {
		Types.BIT, Types.BOOLEAN
	};

	/**
	 * The class only holds constants, and the private constructor keeps it from being
	 * instantiated.
	 */
	private DBConstants() {
	}
}
