/*
 * Keeps one shared table that maps a Java value class and a JDBC type code to the handler used to
 * bind that value; the private constructor fills it once and afterwards it is only read. Lookup
 * starts at the value's own class and climbs the superclass chain, stopping at the first class
 * whose entry holds the requested code. Handler instances are shared between many entries: one
 * string handler serves String, each number class and Boolean against the character types.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dml.BigDecimalTypeHandler;
import com.fr.data.core.db.dml.BlobTypeHandler;
import com.fr.data.core.db.dml.BooleanTypeHandler;
import com.fr.data.core.db.dml.ByteArrayTypeHandler;
import com.fr.data.core.db.dml.ByteTypeHandler;
import com.fr.data.core.db.dml.ClobTypeHandler;
import com.fr.data.core.db.dml.DBDateTypeHandler;
import com.fr.data.core.db.dml.DBTimeTypeHandler;
import com.fr.data.core.db.dml.DBTimestampTypeHandler;
import com.fr.data.core.db.dml.DateOnlyTypeHandler;
import com.fr.data.core.db.dml.DateTypeHandler;
import com.fr.data.core.db.dml.DoubleTypeHandler;
import com.fr.data.core.db.dml.FloatTypeHandler;
import com.fr.data.core.db.dml.IntegerTypeHandler;
import com.fr.data.core.db.dml.LongTypeHandler;
import com.fr.data.core.db.dml.ObjectTypeHandler;
import com.fr.data.core.db.dml.ShortTypeHandler;
import com.fr.data.core.db.dml.StringTypeHandler;
import com.fr.data.core.db.dml.TimeOnlyTypeHandler;
import com.fr.data.core.db.dml.UploadedImageTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 按 Java 值的类型和 JDBC 列类型查找 SQLTypeHandler.
 * 值的类型没有登记时, 依次查它的父类; 都没有时 getTypeHandler 返回 null,
 * 调用者改用 getUnknownTypeHandler (setObject, 由驱动转换).
 */
public class SQLTypeHandlerFactory {

	/**
	 * Created by the first call to buildSQLTypeHanderFactory and returned unchanged by every later
	 * call.
	 */
	private static SQLTypeHandlerFactory sqlTypeHandlerFactory = null;

	private static final int[] CHAR_TYPES = new int[] {
		Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR
	};
	private static final int[] CLOB_TYPES = new int[] {Types.CLOB, Types.NCLOB};
	private static final int[] BINARY_TYPES = new int[] {Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY};
	private static final int[] BOOLEAN_TYPES = new int[] {Types.BIT, Types.BOOLEAN};

	/**
	 * Class -> (Integer JDBC 类型 -> SQLTypeHandler)
	 */
	private Map typeHandlerMap = new HashMap();
	private SQLTypeHandler unknownTypeHandler = new ObjectTypeHandler();

	/**
	 * 返回共用的工厂.
	 */
	public static synchronized SQLTypeHandlerFactory buildSQLTypeHanderFactory() {
		// Synchronized, so two threads calling at once cannot both find null and each build a
		// table; the check and the assignment run under the class lock.
		if (sqlTypeHandlerFactory == null) {
			sqlTypeHandlerFactory = new SQLTypeHandlerFactory();
		}
		return sqlTypeHandlerFactory;
	}

	private SQLTypeHandlerFactory() {
		SQLTypeHandler stringHandler = new StringTypeHandler();
		SQLTypeHandler clobHandler = new ClobTypeHandler();
		SQLTypeHandler blobHandler = new BlobTypeHandler();
		SQLTypeHandler byteArrayHandler = new ByteArrayTypeHandler();
		SQLTypeHandler booleanHandler = new BooleanTypeHandler();
		SQLTypeHandler dateOnlyHandler = new DateOnlyTypeHandler();
		SQLTypeHandler timeOnlyHandler = new TimeOnlyTypeHandler();
		SQLTypeHandler dateHandler = new DateTypeHandler();

		// String
		register(String.class, CHAR_TYPES, stringHandler);
		register(String.class, CLOB_TYPES, clobHandler);
		register(String.class, BOOLEAN_TYPES, booleanHandler);
		register(String.class, BINARY_TYPES, byteArrayHandler);
		register(String.class, Types.BLOB, blobHandler);

		// 数值
		Class[] numberClasses = new Class[] {
			Integer.class, Long.class, Short.class, Byte.class, Double.class, Float.class, BigDecimal.class
		};
		for (int i = 0; i < numberClasses.length; i++) {
			register(numberClasses[i], CHAR_TYPES, stringHandler);
		}
		// Each number class also gets its own handler for the column types that fit it; Integer
		// against BIGINT, for instance, has no entry here or on any superclass, so getTypeHandler
		// returns null for it.
		register(Integer.class, Types.INTEGER, new IntegerTypeHandler());
		register(Long.class, Types.BIGINT, new LongTypeHandler());
		register(Short.class, Types.SMALLINT, new ShortTypeHandler());
		register(Byte.class, Types.TINYINT, new ByteTypeHandler());
		SQLTypeHandler doubleHandler = new DoubleTypeHandler();
		register(Double.class, Types.DOUBLE, doubleHandler);
		// FLOAT is registered for both Double and Float, each with its own handler, so the value's
		// class decides which one binds it.
		register(Double.class, Types.FLOAT, doubleHandler);
		SQLTypeHandler floatHandler = new FloatTypeHandler();
		register(Float.class, Types.REAL, floatHandler);
		register(Float.class, Types.FLOAT, floatHandler);
		SQLTypeHandler bigDecimalHandler = new BigDecimalTypeHandler();
		register(BigDecimal.class, Types.NUMERIC, bigDecimalHandler);
		register(BigDecimal.class, Types.DECIMAL, bigDecimalHandler);

		// Boolean
		register(Boolean.class, BOOLEAN_TYPES, booleanHandler);
		register(Boolean.class, CHAR_TYPES, stringHandler);

		// 日期: java.util.Date 与 java.sql 的三个子类
		register(java.util.Date.class, Types.DATE, dateOnlyHandler);
		// Every date class is registered for DATE, TIME and TIMESTAMP; each java.sql class has a
		// dedicated handler only for its matching column type and shares the generic date-only,
		// time-only and date handlers for the other two.
		register(java.util.Date.class, Types.TIME, timeOnlyHandler);
		register(java.util.Date.class, Types.TIMESTAMP, dateHandler);
		register(java.sql.Date.class, Types.DATE, new DBDateTypeHandler());
		register(java.sql.Date.class, Types.TIME, timeOnlyHandler);
		register(java.sql.Date.class, Types.TIMESTAMP, dateHandler);
		register(java.sql.Time.class, Types.DATE, dateOnlyHandler);
		register(java.sql.Time.class, Types.TIME, new DBTimeTypeHandler());
		register(java.sql.Time.class, Types.TIMESTAMP, dateHandler);
		register(java.sql.Timestamp.class, Types.DATE, dateOnlyHandler);
		register(java.sql.Timestamp.class, Types.TIME, timeOnlyHandler);
		register(java.sql.Timestamp.class, Types.TIMESTAMP, new DBTimestampTypeHandler());

		// 二进制
		register(byte[].class, BINARY_TYPES, byteArrayHandler);
		// byte arrays and BufferedImage share the generic byte-array and blob handlers;
		// UploadedImage has its own handler for the binary types but uses the shared blob handler
		// for BLOB.
		register(byte[].class, Types.BLOB, blobHandler);
		register(UploadedImage.class, BINARY_TYPES, new UploadedImageTypeHandler());
		register(UploadedImage.class, Types.BLOB, blobHandler);
		register(BufferedImage.class, BINARY_TYPES, byteArrayHandler);
		register(BufferedImage.class, Types.BLOB, blobHandler);
	}

	private void register(Class valueClass, int[] sqlTypes, SQLTypeHandler handler) {
		for (int i = 0; i < sqlTypes.length; i++) {
			register(valueClass, sqlTypes[i], handler);
		}
	}

	/**
	 * Creates the inner map the first time a class is registered; registering the same class and
	 * code again replaces the earlier handler.
	 */
	private void register(Class valueClass, int sqlType, SQLTypeHandler handler) {
		Map sqlTypeMap = (Map)typeHandlerMap.get(valueClass);
		if (sqlTypeMap == null) {
			sqlTypeMap = new HashMap();
			typeHandlerMap.put(valueClass, sqlTypeMap);
		}
		sqlTypeMap.put(new Integer(sqlType), handler);
	}

	/**
	 * 查找值类型与 JDBC 类型对应的 TypeHandler.
	 * 
	 * @param valueClass 值的类型
	 * @param sqlType JDBC 类型(java.sql.Types)
	 * @return TypeHandler, 没有时返回 null
	 */
	public SQLTypeHandler getTypeHandler(Class valueClass, Integer sqlType) {
		// A null code finds nothing; a null valueClass also returns null, because the loop never
		// runs.
		if (sqlType == null) {
			return null;
		}
		// Only superclasses are walked, not interfaces, and Object has no entry: a Timestamp asked
		// for TIMESTAMP stops at its own entry, while an unregistered subclass of java.util.Date
		// asked for DATE misses on its own class and is served by the java.util.Date entry.
		for (Class clazz = valueClass; clazz != null; clazz = clazz.getSuperclass()) {
			Map sqlTypeMap = (Map)typeHandlerMap.get(clazz);
			if (sqlTypeMap != null) {
				SQLTypeHandler handler = (SQLTypeHandler)sqlTypeMap.get(sqlType);
				if (handler != null) {
					return handler;
				}
			}
		}
		return null;
	}

	/**
	 * 没有对应 TypeHandler 时使用的 TypeHandler: 原样 setObject.
	 */
	public SQLTypeHandler getUnknownTypeHandler() {
		return unknownTypeHandler;
	}
}
