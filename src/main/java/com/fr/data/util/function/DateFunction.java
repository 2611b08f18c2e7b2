package com.fr.data.util.function;

import java.sql.Date;

public class DateFunction extends AbstractDataFunction{

    private Date result;


    public DateFunction(){
        reset();
    }

    /**
     * Reset data function.
     */
    public void reset(){
        // Before any data arrives, the result is the current time.
        result = new Date(System.currentTimeMillis());
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        // A null value keeps the previous result.
        if (data == null){
           return;
        }
        if (data instanceof Date){
            result = (Date)data;
        }else{
            try {
                // Only the first 10 characters are parsed, as yyyy-mm-dd. A shorter string
                // is treated as unparseable.
                result= Date.valueOf(data.toString().substring(0,10));
            }catch (IllegalArgumentException | StringIndexOutOfBoundsException exp){
                // If this runs, getResult then returns null.
                result = null;
            }
        }
    }

    /**
     * Return result.
     */
    public Object getResult(){
        return result == null ? null : new Long(result.getTime());
    }
}
