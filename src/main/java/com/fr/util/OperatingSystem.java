package com.fr.util;

/**
 * 当前操作系统的判断.
 */
public class OperatingSystem {

    private OperatingSystem() {
    }

    /**
     * 是否运行在 Windows 上.
     *
     * @return os.name 以 Windows 开头时返回 true
     */
    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        // A missing os.name gives false. The match is a case-sensitive prefix.
        return osName != null && osName.startsWith("Windows");
    }
}
