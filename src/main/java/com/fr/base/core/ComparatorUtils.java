package com.fr.base.core;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 比较两个对象: equals 判断相等, compare 排序, imageEquals 比较图片.
 *
 * 不同类型的值按以下规则比较:
 * 数字之间按数值(Integer 1 等于 Double 1.0); 数字和能解析成数字的字符串按数值;
 * 日期和能解析成日期的字符串("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")按时间;
 * 布尔值和 "true"/"false"(不分大小写)按布尔值.
 */
public class ComparatorUtils {

    /**
     * Type ranks for ordering values that cannot be converted to each other: null first, then
     * booleans, numbers, dates, strings, and everything else.
     */
    private static final int RANK_NULL = 0;
    private static final int RANK_BOOLEAN = 1;
    private static final int RANK_NUMBER = 2;
    private static final int RANK_DATE = 3;
    private static final int RANK_STRING = 4;
    private static final int RANK_OTHER = 5;

    /**
     * Patterns are tried in this order. SimpleDateFormat is not thread-safe, so convertString
     * builds a new one for each parse instead of sharing static instances.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private ComparatorUtils() {
    }

    /**
     * 判断两个对象是否相等. 两个 null 相等, 一个 null 不等; 其余按类说明里的规则, 再按 equals.
     *
     * @param obj1 对象一
     * @param obj2 对象二
     * @return 相等时返回 true
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1.equals(obj2)) {
            return true;
        }

        // Numbers of different classes compare by value, and dates of different classes (Date and
        // Timestamp) by time.
        int rank1 = rank(obj1);
        // Only numbers and dates get the by-value rule here. Two strings or two booleans that
        // failed equals stay unequal, so "a" and "A" differ.
        if (rank1 == rank(obj2) && (rank1 == RANK_NUMBER || rank1 == RANK_DATE)) {
            return compareSameKind(obj1, obj2) == 0;
        }

        // A string paired with a number, date or boolean. For example, "1.0" equals Integer 1:
        // both become BigDecimal values, and compareTo ignores scale.
        Object[] converted = convertMixed(obj1, obj2);
        if (converted != null) {
            return compareSameKind(converted[0], converted[1]) == 0;
        }

        return false;
    }

    /**
     * 比较两个对象的大小(升序). null 最小; 数字, 日期, 字符串, 布尔值各按自然顺序;
     * 能转换的混合类型按类说明里的规则; 不能转换时按类型排序: 布尔值, 数字, 日期, 字符串, 其他;
     * 其他对象同类且可比较时用 compareTo, 否则比较 toString.
     *
     * @param obj1 对象一
     * @param obj2 对象二
     * @return 负数, 0, 正数 分别表示 obj1 小于, 等于, 大于 obj2
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }

        int rank1 = rank(obj1);
        int rank2 = rank(obj2);
        // Equal ranks go straight to compareSameKind, so two strings compare as text even when
        // both look like numbers: "10" sorts before "9".
        if (rank1 == rank2) {
            return compareSameKind(obj1, obj2);
        }

        Object[] converted = convertMixed(obj1, obj2);
        if (converted != null) {
            return compareSameKind(converted[0], converted[1]);
        }

        // Fallback by rank. For example, Boolean TRUE against Integer 5 gives -1 (rank 1 < 2), and
        // a string that cannot be parsed sorts after any date.
        return rank1 < rank2 ? -1 : 1;
    }

    /**
     * 比较两张图片: 两个 null 相等; 宽, 高和每个像素都相同时相等.
     *
     * @param image1 图片一
     * @param image2 图片二
     * @return 相等时返回 true
     */
    public static boolean imageEquals(Image image1, Image image2) {
        if (image1 == image2) {
            return true;
        }
        if (image1 == null || image2 == null) {
            return false;
        }

        int[] pixels1 = grabPixels(image1);
        int[] pixels2 = grabPixels(image2);
        // An image that cannot be read never equals another image, even an identical unreadable
        // one.
        if (pixels1 == null || pixels2 == null) {
            return false;
        }
        // The first two entries are width and height, so size differences are caught too.
        return Arrays.equals(pixels1, pixels2);
    }

    /**
     * Width, height, then the ARGB pixels; null when the image cannot be read. PixelGrabber
     * waits for images that are still loading.
     */
    private static int[] grabPixels(Image image) {
        // Width and height of -1 grab the whole image. With forceRGB set, every pixel arrives as a
        // default ARGB int, so images with different color models still compare by colour.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                return null;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so the caller still
            // sees it.
            Thread.currentThread().interrupt();
            return null;
        }
        int width = grabber.getWidth();
        int height = grabber.getHeight();
        Object pixelObj = grabber.getPixels();
        if (!(pixelObj instanceof int[])) {
            return null;
        }
        int[] pixels = (int[]) pixelObj;
        // Example: a 2x3 image has 6 pixels, giving an 8-entry array [2, 3, p0..p5].
        int[] res = new int[pixels.length + 2];
        res[0] = width;
        res[1] = height;
        System.arraycopy(pixels, 0, res, 2, pixels.length);
        return res;
    }

    /**
     * Subclasses rank as their parent: java.sql.Timestamp ranks as a date and BigDecimal as a
     * number.
     */
    private static int rank(Object obj) {
        if (obj == null) {
            return RANK_NULL;
        }
        if (obj instanceof Boolean) {
            return RANK_BOOLEAN;
        }
        if (obj instanceof Number) {
            return RANK_NUMBER;
        }
        if (obj instanceof Date) {
            return RANK_DATE;
        }
        if (obj instanceof String) {
            return RANK_STRING;
        }
        return RANK_OTHER;
    }

    /**
     * A Number, Date or Boolean paired with a String is converted when the string parses as that
     * kind. Returns the pair of comparable values, or null when no conversion applies.
     */
    private static Object[] convertMixed(Object obj1, Object obj2) {
        // When obj2 is a String, obj1 is never converted. If both are strings, convertString finds
        // no matching kind and the result is null.
        if (obj2 instanceof String) {
            Object converted = convertString((String) obj2, obj1);
            return converted == null ? null : new Object[]{obj1, converted};
        }
        if (obj1 instanceof String) {
            Object converted = convertString((String) obj1, obj2);
            return converted == null ? null : new Object[]{converted, obj2};
        }
        return null;
    }

    /**
     * The string read as the same kind as other (Number, Date or Boolean), or null.
     */
    private static Object convertString(String text, Object other) {
        // Surrounding blanks are ignored, so " 12 " reads as 12. A blank string never converts.
        String str = text.trim();
        if (str.length() == 0) {
            return null;
        }
        if (other instanceof Number) {
            try {
                // BigDecimal accepts forms such as "1e3" and "+5", but not "0x10" or "1,000".
                return new BigDecimal(str);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (other instanceof Date) {
            for (int i = 0; i < DATE_PATTERNS.length; i++) {
                SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERNS[i]);
                // Not lenient, so "2008-02-30" is rejected instead of rolling over into March.
                format.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date date = format.parse(str, pos);
                // The whole text must match, so "2008-01-01 10:00:00" is not read as a bare date.
                if (date != null && pos.getIndex() == str.length()) {
                    return date;
                }
            }
            return null;
        }
        if (other instanceof Boolean) {
            if ("true".equalsIgnoreCase(str)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(str)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Compares two non-null values of the same rank.
     */
    private static int compareSameKind(Object obj1, Object obj2) {
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumbers((Number) obj1, (Number) obj2);
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            long time1 = ((Date) obj1).getTime();
            long time2 = ((Date) obj2).getTime();
            return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
        }
        if (obj1 instanceof Boolean && obj2 instanceof Boolean) {
            boolean b1 = ((Boolean) obj1).booleanValue();
            boolean b2 = ((Boolean) obj2).booleanValue();
            return b1 == b2 ? 0 : (b1 ? 1 : -1);
        }
        if (obj1 instanceof String && obj2 instanceof String) {
            return ((String) obj1).compareTo((String) obj2);
        }
        // isInstance needs obj2 to be obj1's class or a subclass of it, so compare(a, b) and
        // compare(b, a) can take different paths when the classes differ.
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            try {
                return ((Comparable) obj1).compareTo(obj2);
            } catch (ClassCastException e) {
                // Fall back to the text below.
            }
        }
        if (obj1.equals(obj2)) {
            return 0;
        }
        // Last resort. Two unequal objects with the same toString text return 0 here.
        return obj1.toString().compareTo(obj2.toString());
    }

    /**
     * Numbers compare by value whatever their classes. Integral types compare as long, two values
     * of the same floating class as double (NaN after every other value), and any other pair by
     * exact decimal value, where Float and Double count by their shortest text, so 1.1f equals 1.1.
     */
    private static int compareNumbers(Number n1, Number n2) {
        // Short and Byte widen to long exactly, so Integer 1 and Long 1 compare equal.
        if (isIntegral(n1) && isIntegral(n2)) {
            long l1 = n1.longValue();
            long l2 = n2.longValue();
            return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
        // toBigDecimal gives null for NaN or infinity. Such pairs skip BigDecimal and fall through
        // to the double comparison below.
        if (n1.getClass() != n2.getClass() || isBig(n1)) {
            BigDecimal b1 = toBigDecimal(n1);
            BigDecimal b2 = toBigDecimal(n2);
            if (b1 != null && b2 != null) {
                return b1.compareTo(b2);
            }
        }
        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();
        if (d1 == d2) {
            // 0.0 and -0.0 are equal here.
            return 0;
        }
        return Double.compare(d1, d2);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static boolean isBig(Number n) {
        return n instanceof BigDecimal || n instanceof BigInteger;
    }

    /**
     * Exact decimal value; null for NaN and infinities.
     */
    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (isIntegral(n)) {
            return BigDecimal.valueOf(n.longValue());
        }
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return null;
        }
        if (n instanceof Float || n instanceof Double) {
            // The shortest text keeps 0.1 as 0.1 instead of its binary expansion.
            return new BigDecimal(n.toString());
        }
        // Other Number classes, such as AtomicInteger, are compared through their exact double
        // value.
        return new BigDecimal(d);
    }
}
