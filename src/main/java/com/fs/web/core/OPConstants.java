package com.fs.web.core;

/**
 * 类说明：常量定义
 */

public class OPConstants {
    /** 操作. */
    public static final String OP = "op";

    /** 定义op的前缀. */
    public static final String FS_PREFIX = "fs_";

    /** 处理流程节点. */
    public static final String PROCESS_PREFIX = FS_PREFIX + "p_";
    /** 处理流程节点. */
    public static final String PROCESS_DATA = PROCESS_PREFIX + "data";
    /** 处理流程节点. */
    public static final String PROCESS_IMAGE = PROCESS_PREFIX + "image";
    /** 开始流程节点. */
    public static final String PROCESS_START = PROCESS_PREFIX + "start";
    /** 暂存流程. */
    public static final String PROCESS_HANG = PROCESS_PREFIX + "hang";
    /** 停止流程节点. */
    public static final String PROCESS_STOP = PROCESS_PREFIX + "stop";

    /** 用户登录登出操作. */
    public static final String USER_PREFIX = FS_PREFIX + "u_";
    /** 用户登录. */
    public static final String LOGIN = USER_PREFIX + "login";
    /** 用户登出. */
    public static final String LOGOUT = USER_PREFIX + "logout";
    /** 用户参数. */
    public static final String PROFILE = USER_PREFIX + "profile";


    /** 初始化文件和面板树. */
    public static final String INITTREE_PREFIX = FS_PREFIX + "it_";
    /** 初始化文件和面板树. */
    public static final String INITTREE_ALL = INITTREE_PREFIX + "all";
    /** 初始化面板树. */
    public static final String INITTREE_FACE = INITTREE_PREFIX + "face";
    /** 初始化文件树. */
    public static final String INITTREE_DB = INITTREE_PREFIX + "db";

    /** 节点相关操作. */
    public static final String NODE_PREFIX = FS_PREFIX + "n_";
    /** 节点完工. */
    public static final String NODE_FINISHED = NODE_PREFIX + "finished";
    
    /** 嵌入操作. */
    public static final String EMBED_PREFIX = FS_PREFIX + "emb_";
    /** 嵌入FR操作. */
    public static final String EMBED_REPORTLET = EMBED_PREFIX+ "reportlet";
    /** 嵌入FR操作. */
    public static final String EMBED_TOOLBAR = EMBED_PREFIX+ "toolbar";


    /**
     * 构造函数.
     */
    private OPConstants() {
    }

}
