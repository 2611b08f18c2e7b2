/*
 * Gives a query piece's SQL text, either with placeholders or with literal values.
 */
package com.fr.data.core.db.dml;

public interface Fragment {
	String toStatementSQLString();
	String toNormalSQLString();
}
