/*
 * Tracks the smallest value seen, using a pluggable FComparator that falls back to
 * DefaultComparator when none is given.
 */
package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.util.DefaultComparator;

/**
 * 求数据区域内的最小值
 */
public class MinFunction extends AbstractDataFunction {

    private FComparator comparator = null;
    private Object minResult = new Double(Double.MAX_VALUE);


    public MinFunction(){
    	this(null);
    }


    public MinFunction(FComparator comparator) {
    	// null时使用DefaultComparator
    	if (comparator == null) {
	        comparator = new DefaultComparator();
    	}

        setComparator(comparator);
        // reset replaces the field's initial Double.MAX_VALUE with null, so the minimum starts
        // empty.
        reset();
    }

    /**
     * 得到Comparator
     * @return the Comparator
     */
    public FComparator getComparator(){
        return this.comparator;
    }


    /**
     * 设定Comparator
     * @param comparator
     */
    public void setComparator(FComparator comparator){
        this.comparator = comparator;
    }

    /**
     * 重置最小值为null
     */
    public void reset(){
        this.minResult = null;
    }


    /**
     * Add every row data to function to calculate.
     * @param data data
     */
    public void addData(Object data){
        if(data == null || com.fr.base.core.ComparatorUtils.equals(com.fr.report.script.Primitive.NULL, data)){
            return;
        }
        // The first accepted value is taken as it is, without comparing.
        if(minResult == null){
            minResult = data;
            return;
        }

        int result = this.comparator.compare(minResult, data);
            
        // Only a strictly smaller value replaces the current one, so among equal values the
        // earliest stays: adding 5, 3 and another 3 keeps the first 3.
        if (result > 0){
            minResult = data;
        }
    }

    /**
     * 得到最小值
     */
    public Object getResult(){
        // This is null when no accepted value was added.
        return this.minResult;
    }
}
