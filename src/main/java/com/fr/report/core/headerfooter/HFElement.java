package com.fr.report.core.headerfooter;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * 页眉页脚中的一个元素(文字, 页码, 日期, 图片, 换行...).
 */
public interface HFElement extends Cloneable, Serializable {

    /**
     * 元素所占的大小, 用于页眉页脚的排版.
     */
    public Dimension2D getSize();

    /**
     * Public here so that an element can be copied through this interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
