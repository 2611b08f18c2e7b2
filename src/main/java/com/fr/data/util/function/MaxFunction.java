package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.util.DefaultComparator;

public class MaxFunction extends AbstractDataFunction {

    private FComparator comparator = null;
    /**
     * reset() in the constructor replaces this starting value with null.
     */
    private Object maxResult = new Double(Double.MIN_VALUE);


    public MaxFunction(){
    	this(null);
    }


    public MaxFunction(FComparator comparator) {
    	// null时使用DefaultComparator
    	if (comparator == null) {
	        // The comparator is chosen before reset(), so addData always has a comparator to use.
	        comparator = new DefaultComparator();
    	}

        setComparator(comparator);
        reset();
    }

    /**
     * 获得比较器
     * @return Comparator
     */
    public FComparator getComparator(){
        return this.comparator;
    }


    /**
     * 设置比较器类(排序时使用)
     * @param comparator 比较器类
     */
    public void setComparator(FComparator comparator){
        this.comparator = comparator;
    }

    /**
     * Reset data function.
     */
    public void reset(){
        maxResult = null;
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        // Both null and Primitive.NULL are skipped, as in MinFunction.
        if(data == null || com.fr.base.core.ComparatorUtils.equals(com.fr.report.script.Primitive.NULL, data)){
            return;
        }
        if(maxResult == null){
            maxResult = data;
            return;
        }

        // If values tie, the first one stays. getResult is null when no data has been added.
        int result = comparator.compare(maxResult, data);
            
        if (result < 0){
        	maxResult = data;
        }
    }

    /**
     * Return result.
     */
    public Object getResult(){
        return maxResult;
    }
}
