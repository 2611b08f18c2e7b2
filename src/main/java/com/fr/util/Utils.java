package com.fr.util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 常用的字符串, 文件, 流和颜色的工具方法.
 */
public class Utils {

    /**
     * doubleToString 保留的有效数字位数, 足以去掉二进制浮点的尾差(8.5 * 25.4 得到 215.9).
     */
    private static final MathContext DOUBLE_CONTEXT = new MathContext(15);

    private Utils() {
    }

    /**
     * 把对象转换成字符串.
     * null 返回 "", Date 用 "yyyy-MM-dd HH:mm:ss", Double 和 Float 用 doubleToString,
     * BigDecimal 不用科学计数法, 其余用 toString.
     *
     * @param obj 对象
     * @return 字符串
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Date) {
            // A new formatter is made on every call, and it uses the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) obj);
        }
        if (obj instanceof Double) {
            return doubleToString(((Double) obj).doubleValue());
        }
        if (obj instanceof Float) {
            // Float.toString gives the shortest text of the float, so 1.1f stays 1.1 and does not
            // become 1.10000002384186.
            return doubleToString(Double.parseDouble(obj.toString()));
        }
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).toPlainString();
        }
        return obj.toString();
    }

    /**
     * 把 double 转换成字符串: 不用科学计数法, 整数不带 ".0", 去掉浮点的尾差.
     * 例如 5.0 给 "5", 215.89999999999998 给 "215.9", 1.0E-7 给 "0.0000001".
     *
     * @param d double值
     * @return 字符串
     */
    public static String doubleToString(double d) {
        // BigDecimal cannot hold NaN or infinity, so they keep Double's text, such as "NaN" or
        // "Infinity".
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        if (d == 0) {
            // Covers -0.0 as well.
            return "0";
        }
        // new BigDecimal(d) holds the exact binary value. Rounding 215.89999999999998 to 15
        // significant digits gives 215.900000000000, and stripping gives 215.9.
        BigDecimal decimal = new BigDecimal(d).round(DOUBLE_CONTEXT).stripTrailingZeros();
        // stripTrailingZeros turns 100 into 1E+2, so toPlainString is needed to get "100" back.
        return decimal.toPlainString();
    }

    /**
     * 按分隔字符串拆分, 分隔符按原文匹配(不是正则表达式).
     * 空的片段保留, 例如 "3,,5" 给 {"3", "", "5"}, "a," 给 {"a", ""}; null 给空数组.
     *
     * @param str       要拆分的字符串
     * @param delimiter 分隔字符串
     * @return 拆分结果
     */
    public static String[] splitString(String str, String delimiter) {
        if (str == null) {
            return new String[0];
        }
        if (delimiter == null || delimiter.length() == 0) {
            // An empty delimiter always matches at start and would never advance, so it returns
            // the whole string.
            return new String[]{str};
        }

        List list = new ArrayList();
        int start = 0;
        int index;
        while ((index = str.indexOf(delimiter, start)) >= 0) {
            list.add(str.substring(start, index));
            // Skipping the whole delimiter keeps matches from overlapping. For example, "aaa"
            // split on "aa" gives {"", "a"}.
            start = index + delimiter.length();
        }
        // The tail is always added, so the result has at least one element, and "" gives {""}.
        list.add(str.substring(start));

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 按分隔字符拆分, 规则同 splitString(String, String).
     *
     * @param str       要拆分的字符串
     * @param delimiter 分隔字符
     * @return 拆分结果
     */
    public static String[] splitString(String str, char delimiter) {
        return splitString(str, String.valueOf(delimiter));
    }

    /**
     * 把 str 里所有的 oldStr 替换成 newStr, 按原文匹配(不是正则表达式).
     *
     * @param str    源字符串
     * @param oldStr 要替换的字符串
     * @param newStr 替换成的字符串
     * @return 替换后的字符串, str 为 null 时返回 null
     */
    public static String replaceAllString(String str, String oldStr, String newStr) {
        // An empty oldStr would match at every position, so the string is returned unchanged.
        if (str == null || oldStr == null || oldStr.length() == 0) {
            return str;
        }
        if (newStr == null) {
            newStr = "";
        }

        int index = str.indexOf(oldStr);
        // With no match, the same instance is returned.
        if (index < 0) {
            return str;
        }

        StringBuffer sb = new StringBuffer();
        int start = 0;
        while (index >= 0) {
            sb.append(str.substring(start, index)).append(newStr);
            // Matches do not overlap. For example, "aaa" with "aa" replaced by "b" gives "ba".
            start = index + oldStr.length();
            index = str.indexOf(oldStr, start);
        }
        sb.append(str.substring(start));

        return sb.toString();
    }

    /**
     * 一遍扫描同时替换多组字符串: 每个位置上第一个匹配的 oldStrs[i] 换成 newStrs[i],
     * 替换进来的文字不再参与替换, 例如 {"&t;","&n;"} 换成 {"\t","\n"}.
     *
     * @param str     源字符串
     * @param oldStrs 要替换的字符串
     * @param newStrs 对应的新字符串
     * @return 替换后的字符串, str 为 null 时返回 null
     */
    public static String replaceAllString(String str, String[] oldStrs, String[] newStrs) {
        if (str == null || oldStrs == null || newStrs == null) {
            return str;
        }

        // Extra entries in the longer array are ignored.
        int count = Math.min(oldStrs.length, newStrs.length);
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int len = str.length();
        while (i < len) {
            boolean replaced = false;
            // The earlier entry wins when several match at one position, so a longer pattern must
            // come before its own prefix.
            for (int k = 0; k < count; k++) {
                String oldStr = oldStrs[k];
                if (oldStr != null && oldStr.length() > 0 && str.startsWith(oldStr, i)) {
                    // A null replacement deletes the match.
                    if (newStrs[k] != null) {
                        sb.append(newStrs[k]);
                    }
                    // Skipping the match means replaced text is never scanned again.
                    i += oldStr.length();
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                sb.append(str.charAt(i));
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * 创建目录及其所有父目录.
     *
     * @param file 目录
     * @return 目录存在(原来就有或者创建成功)时返回 true
     */
    public static boolean mkdirs(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        // mkdirs returns false when the directory already exists, for example one made by someone
        // else meanwhile; isDirectory turns that case into true.
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * 创建空文件, 父目录不存在时一起创建.
     *
     * @param file 文件
     * @return 文件存在(原来就有或者创建成功)时返回 true
     */
    public static boolean mkfile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        // The absolute form gives a relative name such as "a.txt" a parent; getParentFile on it
        // directly would be null.
        File parentFile = file.getAbsoluteFile().getParentFile();
        if (parentFile != null && !mkdirs(parentFile)) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared meanwhile; exists then gives true.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除文件; 目录连同其中的所有文件和子目录一起删除.
     *
     * @param file 文件或目录
     * @return 删除成功返回 true
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error. Then the children stay and the final delete
            // fails.
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Results for children are not checked. Any that remain make the directory's
                    // own delete return false.
                    deleteFile(children[i]);
                }
            }
        }
        return file.delete();
    }

    /**
     * 把 Java 颜色转换成 CSS 颜色: null 给 "", 全透明给 "transparent", 其余给 "rgb(r,g,b)".
     *
     * @param color 颜色
     * @return CSS 颜色
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return "";
        }
        // Only alpha 0 counts; any other alpha is written as opaque rgb.
        if (color.getAlpha() == 0) {
            return "transparent";
        }
        return new StringBuffer().append("rgb(").append(color.getRed()).append(",")
                .append(color.getGreen()).append(",")
                .append(color.getBlue()).append(")").toString();
    }

    /**
     * 把输入流的全部字节写到输出流, 两个流都不关闭.
     *
     * @param in  输入流
     * @param out 输出流
     * @throws IOException 读写出错
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        // Only -1 ends the copy, so a read of 0 bytes just loops again.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * 把 Reader 的全部字符写到 Writer, 两个都不关闭.
     *
     * @param reader 输入
     * @param writer 输出
     * @throws IOException 读写出错
     */
    public static void copyCharTo(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[8192];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
    }

    /**
     * 把输入流的全部字节按 UTF-8 读成字符串, 并关闭输入流.
     *
     * @param in 输入流
     * @return 字符串, in 为 null 时返回 ""
     * @throws IOException 读出错
     */
    public static String inputStreamToString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyBinaryTo(in, out);
            // Decoding is always UTF-8, whatever the platform charset.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /**
     * 交换列表中两个位置的元素.
     *
     * @param list   列表
     * @param index1 位置一
     * @param index2 位置二
     */
    public static void swap(List list, int index1, int index2) {
        // Both gets run before the first set, so an invalid index2 throws before the list changes.
        Object tmp = list.get(index1);
        list.set(index1, list.get(index2));
        list.set(index2, tmp);
    }

    /**
     * 是否是不能用在文件名里的字符: \ / : * ? " < > | 和控制字符.
     *
     * @param ch 字符
     * @return 不能用时返回 true
     */
    public static boolean isFileNameInvalidChar(char ch) {
        // ch < 32 covers the control characters 0 to 31.
        return ch == '\\' || ch == '/' || ch == ':' || ch == '*' || ch == '?'
                || ch == '"' || ch == '<' || ch == '>' || ch == '|' || ch < 32;
    }

    /**
     * 在类及其父类中找声明的方法(包括非 public 的方法).
     *
     * @param clazz          类
     * @param name           方法名
     * @param parameterTypes 参数类型
     * @return 方法
     * @throws NoSuchMethodException 类和所有父类都没有声明这个方法
     */
    public static Method getDeclaredMethod(Class clazz, String name, Class[] parameterTypes) throws NoSuchMethodException {
        Class current = clazz;
        while (current != null) {
            try {
                // Only declared methods are searched, so the nearest class declaring the method
                // wins. Interfaces are not searched.
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        // When clazz is null, the message holds only the method name.
        throw new NoSuchMethodException(clazz == null ? name : clazz.getName() + "." + name);
    }
}
