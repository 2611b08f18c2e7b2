/*
 * Returns the number of columns in the table data named by the text of the first argument. The
 * current report's table data is tried first, then a cloned copy taken from the global datasource
 * manager. Lookup and count failures are logged as warnings.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * TableDataColumnCount.
 * <p/>
 * 取表格的列数，即字段个数.
 * <p/>
 */
public class COLCOUNT extends AbstractFunction {

    /**
     * Run the function.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 1) return Primitive.ERROR_NAME;
        // args[0] must be non-null here, because toString is called on it.
        String tableDataName = args[0].toString();

        TableData td = null;
        Calculator cal = getCalculator();
        if(cal != null && cal.getCurrentReport() != null) {
            td = cal.getCurrentReport().getTableData(tableDataName);
        }
        if(td == null) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            try {
                td = DataUtils.getClonedTableData(datasourceManager, tableDataName);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        try {
            // Table data that cannot be found, or whose column count throws, gives 0 instead of an
            // error primitive.
            return new Integer(td == null ? 0 : td.getColumnCount());
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return new Integer(0);
        }
    }

}
