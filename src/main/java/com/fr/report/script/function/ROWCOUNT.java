/*
 * Returns the number of rows in a named table data set. The name is looked up first in the current
 * report; if it is absent there, a cloned copy is taken from the global datasource manager. A
 * failed lookup is logged and gives 0, and the table data is released in a finally block after the
 * count is read.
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
 * Rowcount function.
 */

public class ROWCOUNT extends AbstractFunction {

    public ROWCOUNT() {
        super();
    } 

    /**
     * Run the function.
     * @param args Arguments of the function.
     * @return Function result.
     */
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        // The first argument is used through toString, so a number 5 is looked up under the name
        // "5".
        String tableDataName = args[0].toString();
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
            	FRContext.getLogger().log(Level.WARNING, exp.getMessage(),  exp);
            }
		}
        try{
            // A failure to read the count raises TableDataException, which is logged and turned
            // into 0.
            return new Integer(td == null ? 0 : td.getRowCount());
        }
        catch(TableDataException exp){
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(),  exp);
            return new Integer(0);
        }
        finally{
            try{
                td.release();
            }catch (Exception e){
                 e.printStackTrace();
            }
        }
    } 
}
