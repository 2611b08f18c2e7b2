/*
 * Base for statement builders, keeping the table name and provider name that subclasses pass in.
 */
package com.fr.data.core.db.dml;

public abstract class AbstractDML implements DML {
    protected String tableName;
    protected String dbProviderName = "COMMON";

    protected AbstractDML(String tableName, String dbProviderName) {
        this.tableName = tableName;
        this.dbProviderName = dbProviderName;
    }
}
