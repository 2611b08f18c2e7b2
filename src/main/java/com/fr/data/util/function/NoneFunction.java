package com.fr.data.util.function;

public class NoneFunction extends AbstractDataFunction{

    private Object result;


    public NoneFunction(){
        reset();
    }

    /**
     * Reset data function.
     */
    public void reset(){
        // Before any data the result is an empty string, not null.
        result =    "";
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        // The last value added wins, even if it is null.
        result = data;
    }

    /**
     * Return result.
     */
    public Object getResult(){
        return result;
    }
}
