package com.fr.cell;

import com.fr.base.core.BaseCoreUtils;

/**
 * 缺省的列渲染
 */
public class DefaultGridColumnRenderer implements GridCRRenderer {

    public DefaultGridColumnRenderer() {
    }

    /**
     * 返回序列值所对应的字母值，A...Z AA, ..AZ ...
     * @return    返回序列值所对应的字母值，A...Z AA, ..AZ ...
     */
    public Object getDisplay( int index) {
        // The index is zero-based, so index 0 shows A, index 25 shows Z, and index 26 shows AA.
        return BaseCoreUtils.convertIntToABC(index + 1);
    }
}
