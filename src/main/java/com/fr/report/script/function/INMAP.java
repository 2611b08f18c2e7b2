/*
 * Checks whether a named dictionary holds an entry whose key and value both equal the first two
 * arguments. The dictionary is looked up first on the calculator's current report and then through
 * the FRContext datasource manager. If neither has it, Dictionary.EMPTY_DICT is used, so an
 * unknown name gives FALSE rather than an error.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.DatasourceManager;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Iterator;

/**
 * 判断姓名对应的性别是否是男，如果是，返回TRUE
 * INMAP("张三","男","RS_XBDZ")

 */
public class INMAP extends AbstractFunction {
    public INMAP() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }

        Object key = args[0];
        Object value = args[1];
        Object dictName = args[2];
        // A dictionary name that is not a String gives ERROR_NAME without any lookup.
        if (dictName instanceof String) {
            Dictionary dict = null;
            Report r = this.getCalculator().getCurrentReport();
            if (r != null) {
                dict = r.getDictionary((String) dictName);
            }
            // The report's own dictionary takes precedence. The global datasource manager is
            // consulted only when the report is absent or has no dictionary of that name.
            if (dict == null) {
                DatasourceManager datasourceManager = FRContext.getDatasourceManager();
                dict = datasourceManager.getDictionary((String) dictName);
                if (dict == null) {
                    dict = Dictionary.EMPTY_DICT;
                }
            }

            // The entries are scanned in order, and the first entry matching both key and value
            // under ComparatorUtils.equals returns TRUE.
            Iterator itr = dict.entrys();
            while (itr.hasNext()) {
                Dictionary.Entry entry = (Dictionary.Entry) itr.next();
                if (ComparatorUtils.equals(entry.getKey(), key)
                        && ComparatorUtils.equals(entry.getValue(), value)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;

        } else {
            return Primitive.ERROR_NAME;
        }
    }
}
