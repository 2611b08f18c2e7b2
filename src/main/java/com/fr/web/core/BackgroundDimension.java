package com.fr.web.core;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 背景所占的宽和高。生成HTML时按这个尺寸把背景画成图片。
 * </p>
 */
public abstract class BackgroundDimension {

    /**
     * 没有尺寸：宽和高都是0，这时只写出颜色背景，不画背景图片。
     */
    public static final BackgroundDimension NONE = new BackgroundDimension() {
        // Both sizes are zero. ReportBackgroundDimension(0, 0) gives equal sizes but is a
        // different instance.
        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    };

    /**
     * 获取背景的宽度。
     *
     * @return 宽度(像素)
     */
    public abstract int getWidth();

    /**
     * 获取背景的高度。
     *
     * @return 高度(像素)
     */
    public abstract int getHeight();
}
