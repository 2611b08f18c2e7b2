package com.fr.web.core;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 给定宽和高的背景尺寸，用于报表、页面和内容区域的背景。
 * </p>
 */
public class ReportBackgroundDimension extends BackgroundDimension {

    private int width;
    private int height;

    /**
     * 实例化对象。
     *
     * @param width  宽度(像素)
     * @param height 高度(像素)
     */
    public ReportBackgroundDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
