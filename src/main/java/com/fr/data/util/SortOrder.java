/*
 * Holds one of three sort modes, ORIGINAL, ASC or DESC, as an int, and compares equal to any other
 * SortOrder with the same int.
 */
package com.fr.data.util;

/**
 * 表排序时的排序方法
 */
public class SortOrder implements Cloneable, java.io.Serializable {

    public static final int ORIGINAL = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private int order = ORIGINAL;
    
    /**
     * Constructor
     */
    public SortOrder(int order) {
        // The value is stored as given, since setOrder makes no range check, so values outside 0
        // to 2 are kept.
        this.setOrder(order);
    }

    /**
     * 得到排序方式
     * @return 排序方式
     */
    public int getOrder() {
        return order;
    }

    /**
     * 设置排序方式
     * @param order 排序方式
     */
    public void setOrder(int order) {
        this.order = order;
    }
    
    /**
     * 判断是同一个Order
     * @param object 要判断的对象
     * @return 若相等则返回true,否则返回false
     */
    public boolean equals(Object object){
        if(!(object instanceof SortOrder)){
            return false;
        }
        SortOrder newSortOrder = (SortOrder)object;
        return newSortOrder.getOrder() == this.getOrder() ? true : false;
     }

}
