/*
 * Holds shared constants: three fixed date formats, a font render context with no transform,
 * anti-aliasing or fractional metrics, two mode codes, a table that pairs paper names with
 * PaperSize values, and arrays of style and alignment codes. The default image and toolkit sit in
 * nested holder classes, so each is created only when its getter is first called.
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.report.PaperSize;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.text.SimpleDateFormat;

/**
 * 记录用户设计器定义常量
 */
public class BaseCoreConstants {
    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private BaseCoreConstants() {
    }

    /**
     * 标准日期格式.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 标准日期格式, 精确到天.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 日/月/年格式的日期
     */
    public static final SimpleDateFormat en_dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * 缺省的FontRenederContext
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, false, false);


    /**
     * 设计模式.
     */
    public final static int DESIGN_MODEL = 0;


    /**
     * 打印模式.
     */
    public final static int PRINT_MODEL = 1;


    /**
     * 纸张大小对于的名字
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"A0", PaperSize.PAPERSIZE_A0},
            {"A1", PaperSize.PAPERSIZE_A1},
            {"A2", PaperSize.PAPERSIZE_A2},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"A7", PaperSize.PAPERSIZE_A7},
            {"A8", PaperSize.PAPERSIZE_A8},
            {"B0", PaperSize.PAPERSIZE_B0},
            {"B1", PaperSize.PAPERSIZE_B1},
            {"B2", PaperSize.PAPERSIZE_B2},
            {"B3", PaperSize.PAPERSIZE_B3},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5", PaperSize.PAPERSIZE_B5},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Halfletter", PaperSize.PAPERSIZE_HALFLETTER}
    };

    /**
     * Unlike the final arrays here, this array and the next are neither final nor copied, so a
     * change made through either is seen by every user. Both list 14 before 5, and the strike-line
     * list has no 6.
     */
    public static int[] UnderlineStyleArray = {
            0, 1, 2, 3, 4, 14, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };
    public static int[] StrikeLineStyleArray = {
            0, 1, 2, 3, 4, 14, 5, 7, 8, 9, 10, 11, 12, 13
    };

    /**
     * 水平对齐值
     */
    public static final int[] HorizontalAlignmentArray = {
            2, 0, 4, 6
    };

    /**
     * 垂直对齐值
     */
    public static final int[] VerticalAlignmentArray = {
            1, 0, 3
    };

    /**
     * 获取无图片的图片
     *
     * @return 默认图片
     */
    public static Image getDefaultImage() {
        // Reading the holder's field is what first loads the image; later calls return the same
        // Image object.
        return ImageHolder.IMAGE;
    }

    /**
     * 获取工具箱
     *
     * @return 工具箱
     */
    public static Toolkit getDefaultToolkit() {
        return ToolkitHolder.DEFAULT_TOOLKIT;
    }


    // 延迟加载
    private static class ImageHolder {

        /**
         * Runs once, when ImageHolder is first initialized; the image is read from this class-path
         * resource.
         */
        final static Image IMAGE = BaseUtils.readImage("/com/fr/base/images/image.png");
    }

    // 延迟加载
    private static class ToolkitHolder {

        /**
         * The JVM initializes this nested class only on first access, which happens in
         * getDefaultToolkit.
         */
        final static Toolkit DEFAULT_TOOLKIT = Toolkit.getDefaultToolkit();
    }
}
