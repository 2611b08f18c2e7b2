package com.fr.cell;

/**
 * 行、列标题的渲染器, 决定每个行号或列号显示的内容.
 */
public interface GridCRRenderer {

    /**
     * 返回序号index所对应的显示内容.
     * A String or Number is drawn as text and an Image is painted; null ends the header painting.
     *
     * @param index 行或列的序号, 从0开始
     * @return 显示内容
     */
    public Object getDisplay(int index);
}
