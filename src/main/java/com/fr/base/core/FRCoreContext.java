/*
 * Keeps runtime state in static members: a synchronized session map and a thread-to-flag map
 * shared by all threads, a per-thread stack of Calculators, and a fallback clipboard created on
 * first use. Class loading tries the context loader, then this class's own loader, then plain
 * Class.forName, so classes visible to only one of them still load. Each recordCalculator must be
 * paired with a releaseCalculator on the same thread, and currentCalculator reads the top of that
 * thread's stack. Registration bytes come from the current Env: the first .lic file under
 * resources is opened, a serialized Key is read from the classpath, and the file is decrypted with
 * AES.
 */
package com.fr.base.core;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * 核心的运行时状态: 类的加载, 服务器的会话表, 每个线程当前的Calculator, 剪贴板, 注册信息等.
 */
public class FRCoreContext {
    /**
     * 线程到Boolean的表. 正在导出SWF的线程映射到Boolean.TRUE, PaintUtils据此调整右对齐文字的位置.
     */
    public static final Map TMAP = Collections.synchronizedMap(new HashMap());

    /**
     * sessionID -> SessionIDInfor
     */
    private static final Map SESSION_ID_MAP = Collections.synchronizedMap(new HashMap());

    /**
     * 每个线程正在使用的Calculator栈, 栈顶为当前的Calculator.
     */
    private static final ThreadLocal CALCULATOR_STACK = new ThreadLocal();

    /**
     * 不能使用系统剪贴板时(如无界面的环境或受限的Applet)用的剪贴板.
     */
    private static Clipboard localClipboard = null;

    /**
     * 加密注册信息的密钥所在的资源; 没有这个资源时无法读出注册信息.
     */
    private static final String REGISTRATION_KEY_RESOURCE = "/com/fr/base/core/project/secret.key";

    /**
     * 注册文件放在Env的resources目录下, 以.lic结尾.
     */
    private static final String REGISTRATION_FOLDER = "resources";
    private static final String REGISTRATION_SUFFIX = ".lic";

    /**
     * No instances are made; every member is static.
     */
    private FRCoreContext() {
    }

    /**
     * 加载类: 先用当前线程的上下文类加载器, 再用加载本类的类加载器, 最后用Class.forName.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        // A null name fails with the same exception type as an unknown class, so callers need only
        // one catch.
        if (className == null) {
            throw new ClassNotFoundException("null");
        }
        // The name is trimmed, so names with surrounding spaces still resolve.
        className = className.trim();
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            try {
                // Passing true runs the class's static initializers, as plain Class.forName does.
                return Class.forName(className, true, contextLoader);
            } catch (ClassNotFoundException e) {
                // 再试下面的类加载器
            } catch (NoClassDefFoundError e) {
                // 再试下面的类加载器
            }
        }
        ClassLoader ownLoader = FRCoreContext.class.getClassLoader();
        // The own loader is skipped when it is the same as the context loader, because that loader
        // has already failed above.
        if (ownLoader != null && ownLoader != contextLoader) {
            try {
                return Class.forName(className, true, ownLoader);
            } catch (ClassNotFoundException e) {
                // 再试Class.forName
            } catch (NoClassDefFoundError e) {
                // 再试Class.forName
            }
        }
        // Any ClassNotFoundException from this last attempt reaches the caller.
        return Class.forName(className);
    }

    /**
     * 服务器的会话表: sessionID -> SessionIDInfor. 这个Map是同步的.
     */
    public static Map getSessionIDMap() {
        return SESSION_ID_MAP;
    }

    /**
     * 把毫米转成英寸.
     */
    public static double convertChinaMillToInch(double mm) {
        // There are 25.4 mm per inch, so for example 50.8 mm gives 2.0.
        return mm / 25.4;
    }

    /**
     * 记下当前线程正在使用的Calculator, 之后currentCalculator返回它, 直到releaseCalculator.
     * 可以嵌套: 释放后, 先前记下的Calculator又成为当前的.
     */
    public static void recordCalculator(Calculator calculator) {
        // The stack is created for each thread when that thread first records a Calculator.
        LinkedList stack = (LinkedList) CALCULATOR_STACK.get();
        if (stack == null) {
            stack = new LinkedList();
            CALCULATOR_STACK.set(stack);
        }
        // addFirst pushes the newest Calculator to index 0, where currentCalculator reads it. For
        // example, record A then B and B is current; release once and A is current again.
        stack.addFirst(calculator);
    }

    /**
     * 释放当前线程最近一次记下的Calculator.
     */
    public static void releaseCalculator() {
        LinkedList stack = (LinkedList) CALCULATOR_STACK.get();
        if (stack == null) {
            return;
        }
        // Releasing when nothing is recorded is ignored instead of throwing.
        if (!stack.isEmpty()) {
            stack.removeFirst();
        }
        // Once the last Calculator is released, the ThreadLocal entry is removed, so the thread no
        // longer holds an empty list; the next record creates a new one.
        if (stack.isEmpty()) {
            CALCULATOR_STACK.remove();
        }
    }

    /**
     * 当前线程正在使用的Calculator, 没有时为null.
     */
    public static Calculator currentCalculator() {
        LinkedList stack = (LinkedList) CALCULATOR_STACK.get();
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return (Calculator) stack.getFirst();
    }

    /**
     * 组件所用的剪贴板: 能用系统剪贴板时用系统剪贴板, 否则用本程序内的剪贴板.
     */
    public static Clipboard getClipboard(Component component) {
        try {
            // A null component falls back to the default toolkit.
            Toolkit toolkit = component == null ? Toolkit.getDefaultToolkit() : component.getToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            if (clipboard != null) {
                return clipboard;
            }
        } catch (SecurityException e) {
            // 没有权限访问系统剪贴板
        } catch (HeadlessException e) {
            // 没有图形环境
        }
        // Locking on the class makes every caller share one local clipboard, created once even
        // when callers race.
        synchronized (FRCoreContext.class) {
            if (localClipboard == null) {
                localClipboard = new Clipboard("local");
            }
            return localClipboard;
        }
    }

    /**
     * 数据库连接中的所有表, 由当前Env读出. 没有当前Env时为空数组.
     */
    public static SQLTable[] getDatabaseSQLTables(DatabaseConnection database) throws Exception {
        Env env = FRContext.getCurrentEnv();
        // A fresh empty array is returned rather than null, so callers can iterate without a
        // check.
        if (env == null || database == null) {
            return new SQLTable[0];
        }
        SQLTable[] tables = env.getSQLTables(database);
        // A null result from the Env is also turned into an empty array.
        return tables == null ? new SQLTable[0] : tables;
    }

    /**
     * 读出注册信息(Properties格式的字节).
     * 注册文件是当前Env的resources目录下以.lic结尾的文件, 用注册密钥解密.
     * 没有当前Env, 没有注册文件, 没有密钥或解密失败时返回null, 即未注册.
     */
    public static byte[] getBytes() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return null;
        }
        InputStream licenceIn = null;
        try {
            // With no .lic file the method returns before the key resource is ever read.
            licenceIn = openRegistrationFile(env);
            if (licenceIn == null) {
                return null;
            }
            Key key = readRegistrationKey();
            if (key == null) {
                return null;
            }
            // Cipher.getInstance with only "AES" uses the provider's default mode and padding. A
            // key of the wrong kind makes init throw, and the catch below turns that into null.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are decrypted as they are read through the CipherInputStream, and the
            // collected plain bytes are returned.
            Utils.copyBinaryTo(new CipherInputStream(licenceIn, cipher), out);
            return out.toByteArray();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        } finally {
            // The licence stream is closed whatever the outcome, and an IOException from close is
            // ignored.
            if (licenceIn != null) {
                try {
                    licenceIn.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }

    /**
     * 打开Env的resources目录下第一个以.lic结尾的文件, 没有时返回null.
     */
    private static InputStream openRegistrationFile(Env env) throws Exception {
        // A null listing is treated as having no registration file.
        FileNode[] nodes = env.listFile(REGISTRATION_FOLDER);
        if (nodes == null) {
            return null;
        }
        for (int i = 0; i < nodes.length; i++) {
            FileNode node = nodes[i];
            // Directories and nodes without a path are skipped. The suffix check ignores case, so
            // ".LIC" also matches, and the first match in listFile order wins.
            if (node != null && !node.isDirectory() && node.getEnvPath() != null
                    && node.getEnvPath().toLowerCase().endsWith(REGISTRATION_SUFFIX)) {
                return env.fileInputStream(node.getEnvPath());
            }
        }
        return null;
    }

    /**
     * 从类路径读出序列化的注册密钥, 没有时返回null.
     */
    private static Key readRegistrationKey() throws IOException, ClassNotFoundException {
        // The leading slash resolves the path from the classpath root rather than relative to this
        // package.
        InputStream keyIn = FRCoreContext.class.getResourceAsStream(REGISTRATION_KEY_RESOURCE);
        if (keyIn == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(keyIn);
        try {
            // The resource must hold a serialized object that implements Key; any other type
            // throws ClassCastException, which getBytes catches.
            return (Key) in.readObject();
        } finally {
            // Closing the ObjectInputStream also closes the resource stream under it.
            in.close();
        }
    }
}
