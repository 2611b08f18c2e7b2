package com.fr.report;

/**
 * 报表常量。
 */

public class ReportConstants {

    /**
     * 常量
     */
    private ReportConstants() {

    }

    //纸张方向,Portrait代表纵打
    public static final int PORTRAIT = 0;
    //landscape代表横打
    public static final int LANDSCAPE = 1;

    /**
     * current
     */
    public static final int CURRENT_CELLELEMENT = 0;

    /**
     * current
     */
    public static final int CURRENT_ROW = 1;

    /**
     * current
     */
    public static final int CURRENT_COLUMN = 2;

    /**
     * 明细标记
     */
    public static final String DETAIL_TAG = "$";
    /**
     * 汇总标记
     */
    public static final String SUMMARY_TAG = "$$";
    /**
     * 总汇总标记
     */
    public static final String GRAND_SUMMARY_TAG = "$$$";

    /**
     * Current
     */
    public static final String CURRENT = "$$$";

    /**
     * Default
     */
    public static final int REPORTPAGE_DEFAULT = 0;

    /**
     * 首页
     */
    public static final int REPORTPAGE_FIRST = 1;
    /**
     * 末页
     */
    public static final int REPORTPAGE_LAST = 2;
    /**
     * 奇数页
     */
    public static final int REPORTPAGE_ODD = 3;
    /**
     * 偶数页
     */
    public static final int REPORTPAGE_EVEN = 4;

    /**
     * ENTER 后的焦点移动方向
     */
    public static final int MOVE_DIRECTION_DEFAULT = 0;
    /**
     * 向上
     */
    public static final int MOVE_DIRECTION_UP = 1;
    /**
     * 向左
     */
    public static final int MOVE_DIRECTION_LEFT = 2;
    /**
     * 向下
     */
    public static final int MOVE_DIRECTION_DOWN = 3;
    /**
     * 向右
     */
    public static final int MOVE_DIRECTION_RIGHT = 4;
}
