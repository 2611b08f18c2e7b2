/*
 * Translates a key through a named dictionary and returns the mapped value, or the key itself when
 * nothing is mapped. The dictionary comes from the current report first, then from the FRContext
 * datasource manager, and otherwise Dictionary.EMPTY_DICT is used.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 利用数据字典MAP
 * MAP("1", "DICT_NAME")。
 * 其中第一个参数为KEY,第二个参数为字典名字。如字典名为XBDZ。
 * key 对应的 value，如果没有对应的value，就直接返回key
 */
public class MAP extends AbstractFunction {
    public MAP() {
        super();
    }

    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object key = args[0];
        Object dictName = args[1];

        // A dictionary name that is not a String gives ERROR_NAME.
        if (dictName instanceof String) {
            Dictionary dict = null;
            Report r = this.getCalculator().getCurrentReport();
            if (r != null) {
                dict = r.getDictionary((String) dictName);
            }
            if (dict == null) {
                DatasourceManager datasourceManager = FRContext.getDatasourceManager();
                dict = datasourceManager.getDictionary((String) dictName);
                if (dict == null) {
                    dict = Dictionary.EMPTY_DICT;
                }
            }

            Object object = dict.get(key);
            // A null mapping is treated as absent, so MAP("1","XBDZ") with no entry for "1"
            // returns "1".
            if (object != null) {
                return object;
            }
            return key;

        } else {
            return Primitive.ERROR_NAME;
        }
    }
}
