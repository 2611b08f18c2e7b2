/*
 * Adds up values fed one at a time, reading numbers, booleans and numeric strings as doubles.
 */
package com.fr.data.util.function;

public class SumFunction extends AbstractDataFunction{

    private double sumResult;


    public SumFunction(){
        reset();
    }

    /**
     * Reset data function.
     */
    public void reset(){
        sumResult = 0.0d;
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        // Only Java null is skipped here, whereas AverageFunction also skips Primitive.NULL.
        if(data == null){
            return;
        }

        if (data instanceof Number){
            sumResult += ((Number)data).doubleValue();
        }else if (data instanceof Boolean){
            if (((Boolean)data).booleanValue()){
                sumResult += (double)1;
            }
        }else{
            // Strings that do not parse add nothing: adding 2, true, "1.5" and "x" gives 4.5.
            try {
                double  tempDouble = Double.parseDouble(data.toString());
                sumResult += tempDouble;
            }catch (NumberFormatException exp){
                //ignore this value;
            }
        }
    }

    /**
     * Return result.
     */
    public Object getResult(){
        // The sum starts at 0, so a function given no values returns 0.
        return com.fr.report.script.core.FunctionHelper.parsePrimitiveDouble(sumResult);
    }
}
