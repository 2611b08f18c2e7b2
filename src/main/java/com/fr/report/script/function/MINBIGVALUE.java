/*
 * Finds the smallest numeric key that is not below the given value, in a dictionary from the
 * FRContext datasource manager, and returns that key's mapped value. The value and each key are
 * converted to double, and keys whose text does not parse are skipped. Exactly two arguments are
 * required, and ERROR_VALUE results when the value is not numeric, the dictionary is missing or no
 * key qualifies.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.Dictionary;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * MINBIGVALUE(value,dictName) 找到数据字典dictName中不小于value的最小键，返回其对应的值
 */
public class MINBIGVALUE extends AbstractFunction {
    public MINBIGVALUE() {
        super();
    }

    /**
     * 执行
     *
     * @param args 参数数组
     * @return 结果
     */
    public Object run(Object[] args) {
        if (args.length < 2 || args.length > 2) {
            return Primitive.ERROR_NAME;
        }
        Object key = args[0];        
        double doubleValue;
        if (key instanceof Number) {
        	doubleValue = (((Number) key).doubleValue());
        } else {
            try {
                // A value that is not a Number is parsed from its text, so "12.5" is accepted.
                Double dObj = new Double(key.toString());
                doubleValue = (dObj.doubleValue());
            } catch (NumberFormatException exp) {
                FRContext.getLogger().log(Level.WARNING, "The first parameter of maxlessvalue should be a number");
                return Primitive.ERROR_VALUE;
            }
        }
        
        String dictName = args[1].toString();
        DatasourceManager datasourceManager = FRContext.getDatasourceManager();
        // Only the datasource manager is searched here, not the current report.
        Dictionary dict = datasourceManager.getDictionary(dictName);
        if (dict == null) {
            return Primitive.ERROR_VALUE;
        }
        Iterator it = dict.entrys();
        Object targetKey = null;
        // Starting at the largest finite double lets the first qualifying key always win.
        double doubleTarget = Double.MAX_VALUE;
        while (it.hasNext()) {
            Dictionary.Entry entry = (Dictionary.Entry)it.next();
            Object obj = entry.getKey();
            double doubleValue1;
            if (obj instanceof Number) {
            	doubleValue1 = (((Number) obj).doubleValue());
            } else {
                try {
                    Double dObj = new Double(obj.toString());
                    doubleValue1 = (dObj.doubleValue());
                } catch (NumberFormatException exp) {
                    continue;
                }
            }
            // Keys 1, 5 and 10 with value 3 select 5. The <= means that among keys equal as
            // numbers, the one met last in iteration is kept.
            if (doubleValue1 >= doubleValue && doubleValue1 <= doubleTarget) {
                doubleTarget = doubleValue1;
                targetKey = obj;
            }
        }
        if (targetKey != null) {
            // The lookup uses the original key object, not its double value.
            return dict.get(targetKey);
        }
        return Primitive.ERROR_VALUE;
    }
}
