package com.fr.base;

import java.io.UnsupportedEncodingException;

/**
 * 各种编码: cjk 编码(URL 里在 Java 代码和页面脚本之间传递非 ASCII 文字), JavaScript 字符串,
 * URI 组件和 HTML.
 */
public class CodeUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private CodeUtils() {
	}

	/**
	 * cjk 编码: 每个非 ASCII 字符(编码大于 127)写成 "[" + 4位小写十六进制 + "]",
	 * "[" 和 "]" 本身写成 "[5b]" 和 "[5d]", 其余 ASCII 字符不变.
	 * 例如 "中a[" 给 "[4e2d]a[5b]". cjkDecode 把它还原.
	 *
	 * @param text 原文
	 * @return 编码后的文字, null 给 null
	 */
	public static String cjkEncode(String text) {
		if (text == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '[') {
				sb.append("[5b]");
			} else if (ch == ']') {
				sb.append("[5d]");
			} else if (ch > 127) {
				sb.append('[');
				sb.append(HEX_DIGITS[(ch >> 12) & 0xF]);
				sb.append(HEX_DIGITS[(ch >> 8) & 0xF]);
				sb.append(HEX_DIGITS[(ch >> 4) & 0xF]);
				sb.append(HEX_DIGITS[ch & 0xF]);
				sb.append(']');
			} else {
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	/**
	 * cjk 解码: 把 "[" + 十六进制(1到4位, 不分大小写) + "]" 还原成那个字符;
	 * 方括号里不是十六进制的文字原样保留.
	 *
	 * @param text 编码后的文字
	 * @return 原文, null 给 null
	 */
	public static String cjkDecode(String text) {
		if (text == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		int len = text.length();
		int i = 0;
		while (i < len) {
			char ch = text.charAt(i);
			if (ch == '[') {
				int end = text.indexOf(']', i + 1);
				if (end > i + 1 && end - i - 1 <= 4) {
					String hex = text.substring(i + 1, end);
					int code = parseHex(hex);
					if (code >= 0) {
						sb.append((char) code);
						i = end + 1;
						continue;
					}
				}
			}
			sb.append(ch);
			i++;
		}

		return sb.toString();
	}

	/**
	 * 十六进制文字的值, 有不是十六进制数字的字符时返回 -1.
	 */
	private static int parseHex(String hex) {
		int value = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit < 0) {
				return -1;
			}
			value = value * 16 + digit;
		}
		return value;
	}

	/**
	 * 把文字转成能放进 JavaScript 字符串(单引号或双引号)里的形式:
	 * 反斜杠, 引号, 换行等控制字符加反斜杠转义, "</" 写成 "<\/" 以免提前结束 script 标签.
	 *
	 * @param text 原文
	 * @return 转义后的文字, null 给 ""
	 */
	public static String javascriptEncode(String text) {
		if (text == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '/':
					if (i > 0 && text.charAt(i - 1) == '<') {
						sb.append("\\/");
					} else {
						sb.append(ch);
					}
					break;
				default:
					if (ch < 32 || ch == '\u2028' || ch == '\u2029') {
						sb.append("\\u");
						sb.append(HEX_DIGITS[(ch >> 12) & 0xF]);
						sb.append(HEX_DIGITS[(ch >> 8) & 0xF]);
						sb.append(HEX_DIGITS[(ch >> 4) & 0xF]);
						sb.append(HEX_DIGITS[ch & 0xF]);
					} else {
						sb.append(ch);
					}
			}
		}

		return sb.toString();
	}

	/**
	 * 与 JavaScript 的 encodeURIComponent 相同: 按 UTF-8 编码, 除了字母, 数字和 - _ . ! ~ * ' ( )
	 * 以外的字符都写成 %XX.
	 *
	 * @param text 原文
	 * @return 编码后的文字, null 给 ""
	 */
	public static String encodeURIComponent(String text) {
		if (text == null) {
			return "";
		}

		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			bytes = text.getBytes();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '!' || b == '~'
					|| b == '*' || b == '\'' || b == '(' || b == ')') {
				sb.append((char) b);
			} else {
				sb.append('%');
				sb.append(Character.toUpperCase(HEX_DIGITS[b >> 4]));
				sb.append(Character.toUpperCase(HEX_DIGITS[b & 0xF]));
			}
		}

		return sb.toString();
	}

	/**
	 * HTML 编码: &amp; &lt; &gt; &quot; &#39; 转成实体, 换行转成 &lt;br&gt;.
	 * 结果既可以作为元素内容, 也可以放进用引号括起的属性值.
	 *
	 * @param text 原文
	 * @return 编码后的文字, null 给 ""
	 */
	public static String htmlEncode(String text) {
		if (text == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				case '\r':
					// "\r\n" gives a single line break.
					if (i + 1 < len && text.charAt(i + 1) == '\n') {
						i++;
					}
					sb.append("<br>");
					break;
				case '\n':
					sb.append("<br>");
					break;
				default:
					sb.append(ch);
			}
		}

		return sb.toString();
	}
}
