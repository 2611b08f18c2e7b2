package com.fr.util;

import java.io.File;

/**
 * 程序的名称, 版本和运行环境目录.
 */
public class Consts {

    /**
     * 程序名称. 系统属性 APP_NAME + "_HOME" 指向程序的安装目录.
     */
    public static final String APP_NAME = "FR";

    /**
     * 当前版本, 与模板 XML 的版本号 6.2 一致; 注册信息里记录的就是这个版本.
     */
    private static final String VERSION = "6.2";

    private Consts() {
    }

    /**
     * 运行环境目录, 放用户的配置(settings), 文档索引(document)等运行时生成的文件:
     * 用户主目录下的 "." + APP_NAME 目录.
     *
     * @return 运行环境目录的路径
     */
    public static String getEnvHome() {
        // For example, a user home of /home/a gives /home/a/.FR on Unix.
        return System.getProperty("user.home") + File.separator + "." + APP_NAME;
    }

    /**
     * 当前版本.
     *
     * @return 版本号
     */
    public static String getVersion() {
        return VERSION;
    }
}
