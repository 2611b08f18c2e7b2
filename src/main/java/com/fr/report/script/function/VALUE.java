/*
 * Reads one cell from a named table data set by 1-based row and column. The table is found in the
 * current report first and is otherwise cloned from the global datasource manager, with a failed
 * lookup logged. It is released in a finally block, and release failures are logged. A missing
 * table, out-of-range indexes and TableDataException all give Primitive.NULL.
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
 * Value function.
 */

public class VALUE extends AbstractFunction {

    public VALUE() {
        super();
    }
    
    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }

        String tableDataName = args[0].toString();
        // Both indexes go through toString and Integer.parseInt, so they must print as plain
        // integers such as 3; the text "3.0" does not parse.
        int rowindex = Integer.parseInt(args[1].toString());
        int colindex = Integer.parseInt(args[2].toString());
        TableData td = null;        
        Calculator cal = getCalculator();
        if(cal != null && cal.getCurrentReport() != null)
            td = cal.getCurrentReport().getTableData(tableDataName);    
		if (td == null) {
            DatasourceManager datasourceManager = FRContext.getDatasourceManager();
            try {
                td = DataUtils.getClonedTableData(datasourceManager, tableDataName);                           
            }
            catch(Exception exp){
            	FRContext.getLogger().log(Level.WARNING,  exp.getMessage(), exp);
            }
        }
        try{
            // A row equal to getRowCount is the last row and is accepted. Column 0 returns the row
            // number itself, and row 2, column 3 reads getValueAt(1, 2).
            if (td == null || rowindex > td.getRowCount() || rowindex < 1 || colindex > td.getColumnCount() || colindex < 0) {
                return Primitive.NULL;
            } else {
            	if(colindex == 0) {
                    return new Integer(rowindex);                		
            	} else
            		return td.getValueAt(rowindex - 1, colindex - 1);
            }
        }
        catch(TableDataException exp){
        	return Primitive.NULL;
        }
        finally{
            try{
                td.release();
            }
            catch (Exception exp){
                FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            }
        }

    }
}
