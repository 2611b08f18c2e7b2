package com.fr.data.util.function;

/**
 * 行计数统计类
 *
 * CountFunction是一个行计数统计类.
 */
public class CountFunction extends AbstractDataFunction {

    private int countResult;

    /**
     * 构造一个行计数统计类
     */
    public CountFunction() {
        reset();
    }

    /**
     * 重设所有数据
     */
    public void reset() {
        this.countResult = 0;
    }

    /**
     * 接受下一行数据.
     * @param data 下一行数据
     */
    public void addData(Object data) {
        // Every call counts, including null values.
        countResult++;
    }

    /**
     * 返回计数结果.
     * @return 计数结果
     */
    public Object getResult() {
        return new Integer(countResult);
    }
}
