/*
 * Static helpers that turn names and compare codes into SQL text for the statement builders.
 * toSQLString trims, upper-cases and quotes a table or column name according to the provider-name
 * prefix. refreshOPAndValueString maps a numeric compare code to an operator and, for like codes,
 * wraps the value in wildcards.
 */
package com.fr.data.core.db.dml;

/**
 * 功能:SQLUtils
 * 
 */
public class SQLUtils {
	private SQLUtils() {

	}
	
	public static String toSQLString(String name, String dpName) {
		if (name == null) {
			return null;
		}
		// A null or blank provider name falls back to "COMMON", which matches neither prefix group
		// below and so leaves names unquoted.
		dpName=(dpName==null||dpName.trim().length()<=0)?"COMMON":dpName;
				
		// For example, " id" becomes ID wrapped in double quotes for the first prefix group, [ID]
		// for the second, and plain ID otherwise.
		name=name.toUpperCase();
        if(dpName.startsWith("ORACLE_") 
        		|| dpName.startsWith("DB2_")){
        	return new StringBuffer().append("\"").append(name.trim()).append("\"").toString(); 
        }
        if(dpName.startsWith("SQLSERVER_") 
            	|| dpName.startsWith("ACCESS_")){
        	return new StringBuffer().append("[").append(name.trim()).append("]").toString();
        }   
        return new StringBuffer().append("").append(name.trim()).append("").toString();
    }
	
	/**
	 * Returns the operator and the value text for the compare type, as {opString, valueString}.
	 */
	public static String[] refreshOPAndValueString(int compareType, String opString, String valueString) {
		// The incoming opString is always overwritten. Only codes 6 to 11 change the value: 6 and
		// 7 append %, 8 and 9 prepend it, and 10 and 11 do both. So code 10 with "ab" gives {"
		// like ", "%ab%"}, and unknown codes fall back to "=".
		switch (compareType) {
		case 0:
			opString = "=";
			break;

		case 1:
			opString = "!=";
			break;

		case 2:
			opString = ">";
			break;

		case 3:
			opString = ">=";
			break;

		case 4:
			opString = "<";
			break;

		case 5:
			opString = "<=";
			break;

		case 6:
			opString = " like ";
			valueString=new StringBuffer().append(valueString).append("%").toString();
			break;

		case 7:
			opString = " not like ";
			valueString=new StringBuffer().append(valueString).append("%").toString();
			break;
		case 8:
			opString = " like ";
			valueString=new StringBuffer().append("%").append(valueString).toString();
			break;

		case 9:
			opString = " not like ";
			valueString=new StringBuffer().append("%").append(valueString).toString();
			break;
		case 10:
			opString = " like ";
			valueString=new StringBuffer().append("%").append(valueString).append("%").toString();
			break;

		case 11:
			opString = " not like ";
			valueString=new StringBuffer().append("%").append(valueString).append("%").toString();
			break;
		default:
			opString = "=";
			break;
		}
		return new String[]{opString, valueString};
	}
}
