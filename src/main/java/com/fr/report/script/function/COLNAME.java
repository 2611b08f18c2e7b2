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
 * TableDataColumnName.
 * <p/>
 * 取指定表格的指定列字段名称.
 * <p/>
 */
public class COLNAME extends AbstractFunction {

    /**
     * Run the function.
     *
     * @param args Arguments
     * @return Result
     */
    public Object run(Object[] args) {
        if(args.length < 2) return Primitive.ERROR_NAME;
        // A numeric second argument gives the index directly; otherwise it is parsed from the text,
        // so non-integer text throws NumberFormatException.
        String tableDataName = args[0].toString();
        //column index is start from '1'.
        int colindex = (args[1] instanceof Number) ? ((Number) args[1]).intValue()
                : Integer.parseInt(args[1].toString());
        TableData td = null;
        Calculator cal = getCalculator();
        // Table data defined in the current report takes priority; the data source manager is the
        // fallback.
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
            // An index outside 1..column count, or an unresolved table, gives NULL; index 1 reads
            // column 0.
            return ((td == null) || (colindex < 1) || (colindex > td.getColumnCount()))
                    ? Primitive.NULL
                    : td.getColumnName(colindex - 1);
        } catch (TableDataException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return Primitive.NULL;
        }
    }
}
