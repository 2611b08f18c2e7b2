package com.fr.data.impl;

/**
 * 数据库连接: 能测试连接, 能取得 java.sql.Connection, 并带有字符集转换的设置.
 * 
 * @see JDBCDatabaseConnection
 * @see JNDIDatabaseConnection
 * @see NameDatabaseConnection
 */
public interface DatabaseConnection extends Connection {

	/**
	 * @return 原始编码集
	 */
	public String getOriginalCharsetName();

	/**
	 * @param originalCharsetName 原始编码集
	 */
	public void setOriginalCharsetName(String originalCharsetName);

	/**
	 * @return 新编码集
	 */
	public String getNewCharsetName();

	/**
	 * @param newCharsetName 新编码集
	 */
	public void setNewCharsetName(String newCharsetName);

	/**
	 * 测试连接, 连不上时抛出异常.
	 */
	public void testConnection() throws Exception;

	/**
	 * 取得一个数据库连接, 调用者负责关闭.
	 */
	public java.sql.Connection createConnection() throws Exception;
}
