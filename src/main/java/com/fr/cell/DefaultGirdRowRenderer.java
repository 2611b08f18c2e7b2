/*
 * Renders row headers as one-based numbers, so index 0 shows 1.
 */
package com.fr.cell;

/**
 * 缺省的行渲染
 */
public class DefaultGirdRowRenderer implements GridCRRenderer {

    public DefaultGirdRowRenderer() {
    }

    /**
     * 返回增加1后的值。
     * @return   new Integer(index + 1);
     */
    public Object getDisplay( int index) {
        return new Integer(index + 1);
    }
}
