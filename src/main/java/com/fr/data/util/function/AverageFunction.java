/*
 * Averages values fed one at a time, reading numbers, booleans and numeric strings as doubles.
 */
package com.fr.data.util.function;

public class AverageFunction extends AbstractDataFunction{

    private double sumResult;
    private double countResult;


    public AverageFunction(){
        reset();
    }

    /**
     * Reset data function.
     */
    public void reset(){
        sumResult = 0.0d;
        countResult = 0.0d;
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        if(data == null || data == com.fr.report.script.Primitive.NULL){
            return;
        }

        if (data instanceof Number){
            sumResult += ((Number)data).doubleValue();
        }else if (data instanceof Boolean){
            if(((Boolean)data).booleanValue()){
                sumResult += (double)1;
            }
        }else{
            try {
                double  tempDouble = Double.parseDouble(data.toString());
                sumResult += tempDouble;
            }catch (NumberFormatException exp){
                //ignore this value;
            }
        }

        // Every value that passes the null checks is counted, even false or an unparseable string
        // that adds nothing: adding 2, "x" and 4 gives 6 over 3, so 2.0.
        countResult ++;
    }

    /**
     * Return result.
     */
    public Object getResult(){
        // With no values counted, the result is 0 instead of a division by zero.
        return com.fr.report.script.core.FunctionHelper.parsePrimitiveDouble(countResult == 0 ? 0 : sumResult / countResult);
    }
}
