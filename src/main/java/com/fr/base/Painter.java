package com.fr.base;

import java.awt.Graphics;

/**
 * The painter for background or foreground.
 */
public interface Painter extends XMLable {
    
    /**
     * 根据宽度高度和style的信息画图
     * @param width 背景或者前景区域的宽度
     * @param height 背景或者前景区域的高度
     * @param style Cell的style
     * @param g Graphics g 
     */
    public void paint(Graphics g, double width, double height, Style style);
}
