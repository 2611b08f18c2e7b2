/*
 * Base for the aggregate functions, with static helpers that convert between an int code and a
 * function object. createDataFunction and createDataFunctionIndex are inverses for codes 1 to 6.
 * Equality is by concrete class, and cloning yields a reset copy.
 */
package com.fr.data.util.function;

public abstract class AbstractDataFunction implements DataFunction{

    //数据函数类型
    public static final int NULL = 0;
    public static final int SUM = 1;
    public static final int COUNT = 2;
    public static final int AVERAGE = 3;
    public static final int MAX = 4;
    public static final int MIN = 5;
    public static final int NONE = 6;

    public static DataFunction createDataFunction(int fnIndex){
        switch(fnIndex){
            case SUM:
                return new SumFunction();
            case COUNT:
                return new CountFunction();
            case AVERAGE:
                return new AverageFunction();
            case MAX:
                return new MaxFunction();
            case MIN:
                return new MinFunction();
            case NONE:
                return new NoneFunction();
            default:
                // NULL, code 0, and any unknown code give null rather than a function.
                return null;
        }


    }

    public static int createDataFunctionIndex(DataFunction fn){
        if (fn instanceof SumFunction){
            return SUM;
        }else if(fn instanceof CountFunction){
            return COUNT;
        }else if(fn instanceof AverageFunction){
            return AVERAGE;
        }else if (fn instanceof MaxFunction){
            return MAX;
        }else if (fn instanceof MinFunction){
            return MIN;
        }else if (fn instanceof NoneFunction){
            return NONE;
        }else{
            // Reached for null and for any type not listed, such as DateFunction.
            return NULL;
        }
    }


    /**
     * to override "equals".
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj){
        if (obj == null || !(obj instanceof AbstractDataFunction)){
            return false;
        }
        // Two instances are equal whenever they share a class, whatever they have accumulated, so
        // MinFunctions with different comparators are still equal.
        return (getClass()).equals(obj.getClass());
    }
    
    /**
     * 克隆
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {        
        AbstractDataFunction newAbstractFunction = null; 
        newAbstractFunction = (AbstractDataFunction) super.clone(); 
        
        // The copy keeps the same field references, but reset clears the accumulated result, so
        // the clone starts empty.
        newAbstractFunction.reset();
        return newAbstractFunction;
    }

}
