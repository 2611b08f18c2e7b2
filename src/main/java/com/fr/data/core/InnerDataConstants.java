/*
 * Holds constants shared by the data package: five column icons read from classpath image paths
 * when the class is initialized, and string tags such as the "[?" and "?]" pair used around report
 * SQL parameters.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;

import javax.swing.Icon;

/**
 * data包里面用的一些常量参数。
 */
public class InnerDataConstants {

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder of static fields.
     */
    private InnerDataConstants() {
    }

    /**
     * Each icon is read through BaseUtils.readIcon during static initialization, so all five
     * lookups happen together when the class is first initialized.
     */
    public static final Icon NORMAL_COLUMN_ICON = BaseUtils.readIcon("com/fr/design/data/images/bind/normalColumn.png");
    public static final Icon SORT_COLUMN_ICON = BaseUtils.readIcon("com/fr/design/data/images/bind/sortColumn.png");
    public static final Icon SORT_ASC_COLUMN_ICON = BaseUtils.readIcon("com/fr/design/data/images/bind/sortAscColumn.png");
    public static final Icon SORT_DESC_COLUMN_ICON = BaseUtils.readIcon("com/fr/design/data/images/bind/sortDescColumn.png");
    public static final Icon SELECT_COLUMN_ICON = BaseUtils.readIcon("com/fr/design/data/images/bind/selectColumn.png");
    //报表SQL参数标记1
    public static final String SQL_PARAM_TAG_1 = "[?";
    //报表SQL参数标记2
    public static final String SQL_PARAM_TAG_2 = "?]";
    public static final String ORACLE_PRO_TAG_1 = "$[";
    public static final String ORACLE_PRO_TAG_2 = "]$";
    public static final String ORACLE_PRO_TAG_3 = "@$[";
    //报表SQL总和标记1
    public static final String CROSS_TOTAL_S = "_..T_";
}
