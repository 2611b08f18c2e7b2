/*
 * Encodes text as a barcode of on/off modules, picking the encoding from the BarcodeAttr type and
 * handing the result to BarcodeImpl. getBarcodeImpl dispatches by type. Each one-dimensional type
 * turns iText bar widths into a single boolean row through toModules, and linear wraps that row
 * with a quiet zone. The UCC/EAN-128 family first builds an "(AI)data" string, adding or checking
 * a GS1 check digit where needed. PDF417 unpacks iText's packed bit grid into rows instead.
 * RuntimeExceptions raised by the iText encoders are rethrown as BarcodeException; the class keeps
 * no mutable state.
 */
package com.fr.report.core.barcode;

import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.painter.BarcodePainter;

import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodeCodabar;
import com.lowagie.text.pdf.BarcodePDF417;

/**
 * 按 BarcodeAttr 的类型把文字编成条形码.
 * 条空的图案由 iText 的条码类算出(Code 39, Codabar, Code 128, UCC/EAN-128, PDF417),
 * 这里只负责选类型、补校验位和应用标识符, 然后转成模块交给 BarcodeImpl 去画.
 */
public class BarCodeUtils {
	/** 一维码两边的空白(模块数) */
	private static final int QUIET_ZONE = 10;
	/** Code 39 与 Codabar 宽条是窄条的倍数 */
	private static final int WIDE_RATIO = 3;
	/** PDF417 的行高是模块宽的倍数 */
	private static final int PDF417_ROW_HEIGHT = 3;

	private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

	private static final char CODE128_START_A = 103;
	private static final char CODE128_START_B = 104;
	private static final char CODE128_START_C = 105;

	private BarCodeUtils() {
	}

	/**
	 * 按 Painter 的属性和文字生成条形码.
	 */
	public static BarcodeImpl getBarcodeImpl(BarcodePainter barcodePainter) throws BarcodeException {
		// Reads the attribute and text from the painter and delegates to the overload below, so
		// both entry points encode the same way.
		return getBarcodeImpl(barcodePainter.getBarcodeAttr(), barcodePainter.getText());
	}

	/**
	 * 按属性生成条形码. 文字为 null 时当作空串.
	 * 
	 * @throws BarcodeException 文字不能按所选类型编码
	 */
	public static BarcodeImpl getBarcodeImpl(BarcodeAttr barcodeAttr, String text) throws BarcodeException {
		// A missing attribute is rejected before any other step, since every branch needs its
		// type, width and height.
		if (barcodeAttr == null) {
			throw new BarcodeException("No barcode attribute.");
		}
		if (text == null) {
			text = "";
		}
		int moduleWidth = barcodeAttr.getBarWidth();
		int barHeight = barcodeAttr.getBarHeight();
		// When text drawing is off, the caption is null and BarcodeImpl receives no human-readable
		// text.
		String humanText = barcodeAttr.isDrawingText() ? text : null;

		try {
			switch (barcodeAttr.getType()) {
			case BarcodeAttr.CODE39:
				return linear(code39(text, false), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODE39CHECK:
				return linear(code39(text, true), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODABAR:
			case BarcodeAttr.NW_7:
			case BarcodeAttr.USD_4:
				return linear(codabar(text), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODE128:
				// Lets iText pick the raw Code 128 codewords for the text; the false argument
				// means no UCC FNC1 prefix.
				return linear(code128Raw(Barcode128.getRawText(text, false)), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODE128A:
				return linear(code128Raw(code128SetA(text)), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODE128B:
				return linear(code128Raw(code128SetB(text)), moduleWidth, barHeight, humanText);
			case BarcodeAttr.CODE128C:
				return linear(code128Raw(code128SetC(text)), moduleWidth, barHeight, humanText);
			case BarcodeAttr.EAN128:
				// Text such as "(01)123..." is encoded by application identifier; text without a
				// leading parenthesis is treated as AI and data already joined.
				return ucc(text.startsWith("(") ? text : null, text, barcodeAttr);
			case BarcodeAttr.USPS:
				// 应用标识符 420: 收件地邮政编码
				return ucc("(420)" + digits(text), text, barcodeAttr);
			case BarcodeAttr.SHIPMENT_ID:
				// 应用标识符 402: 托运标识号, 17 位含校验位
				return ucc("(402)" + withCheckDigit(text, 17), text, barcodeAttr);
			case BarcodeAttr.SSCC_18:
				// 应用标识符 00: 系列货运包装箱代码, 18 位含校验位
				return ucc("(00)" + withCheckDigit(text, 18), text, barcodeAttr);
			case BarcodeAttr.SCC_14:
			case BarcodeAttr.GTIN:
				// 应用标识符 01: 贸易项目代码, 14 位含校验位
				return ucc("(01)" + withCheckDigit(text, 14), text, barcodeAttr);
			case BarcodeAttr.PDF417:
				return pdf417(text, moduleWidth);
			default:
				throw new BarcodeException("Unknown barcode type: " + barcodeAttr.getType());
			}
		} catch (RuntimeException exp) {
			// iText 对不能编码的内容抛 IllegalArgumentException 或 RuntimeException
			throw new BarcodeException(exp.getMessage(), exp);
		}
	}

	private static BarcodeImpl linear(boolean[] row, int moduleWidth, int barHeight, String humanText) {
		// Linear codes are a grid with one row, QUIET_ZONE (10) modules of blank on each side.
		return new BarcodeImpl(new boolean[][] {row}, moduleWidth, barHeight, QUIET_ZONE, humanText);
	}

	/**
	 * UCC/EAN-128. withAI 为 "(AI)数据..." 的形式时按应用标识符编码, 否则(EAN128 不带括号)
	 * 把文字当作已拼好的 AI 与数据, 前面加 FNC1.
	 */
	private static BarcodeImpl ucc(String withAI, String text, BarcodeAttr barcodeAttr) {
		String raw;
		String humanText;
		if (withAI != null) {
			Barcode128 barcode128 = new Barcode128();
			barcode128.setCodeType(Barcode.CODE128_UCC);
			barcode128.setCode(withAI);
			raw = Barcode128.getRawText(barcode128.getCode(), true);
			// The caption comes from the parenthesised AI form, not from the raw codeword string.
			humanText = Barcode128.getHumanReadableUCCEAN(barcode128.getCode());
		} else {
			raw = Barcode128.getRawText(text, true);
			humanText = text;
		}
		return linear(code128Raw(raw), barcodeAttr.getBarWidth(), barcodeAttr.getBarHeight(),
				barcodeAttr.isDrawingText() ? humanText : null);
	}

	/**
	 * Code 39, 可加模 43 校验字符.
	 */
	private static boolean[] code39(String text, boolean checksum) throws BarcodeException {
		// Every character is validated before the checksum loop, so indexOf in that loop never
		// returns -1.
		for (int i = 0; i < text.length(); i++) {
			if (CODE39_CHARS.indexOf(text.charAt(i)) < 0) {
				throw new BarcodeException("The character '" + text.charAt(i) + "' is illegal in code 39.");
			}
		}
		String code = text;
		if (checksum) {
			int sum = 0;
			for (int i = 0; i < text.length(); i++) {
				sum += CODE39_CHARS.indexOf(text.charAt(i));
			}
			// The check character is the sum of the character indexes mod 43. For "AB": 10 + 11 =
			// 21, and index 21 is 'L', giving "ABL".
			code = text + CODE39_CHARS.charAt(sum % 43);
		}
		// 窄/宽 (0/1) 交替的条与空, 含起止符 '*' 和字符间隔
		return narrowWide(Barcode39.getBarsCode39(code));
	}

	/**
	 * Codabar (NW-7, USD-4). 文字没有起止符 A-D 时加上 A...B.
	 */
	private static boolean[] codabar(String text) {
		String code = text.toUpperCase();
		// "1234" becomes "A1234B". "A12B" is kept as it is. A single character such as "A" is too
		// short and becomes "AAB".
		if (code.length() < 2 || "ABCD".indexOf(code.charAt(0)) < 0 || "ABCD".indexOf(code.charAt(code.length() - 1)) < 0) {
			code = "A" + code + "B";
		}
		return narrowWide(BarcodeCodabar.getBarsCodabar(code));
	}

	private static boolean[] narrowWide(byte[] bars) {
		int[] widths = new int[bars.length];
		for (int i = 0; i < bars.length; i++) {
			// Bar value 0 is narrow (1 module); any other value is wide (3 modules).
			widths[i] = bars[i] == 0 ? 1 : WIDE_RATIO;
		}
		return toModules(widths, bars.length);
	}

	/**
	 * 原始码字(起始符在前)的 Code 128 条空, iText 加上校验符和终止符.
	 */
	private static boolean[] code128Raw(String raw) {
		byte[] bars = Barcode128.getBarsCode128Raw(raw);
		int[] widths = new int[bars.length];
		int len = 0;
		// 数组末尾可能有未用的 0
		while (len < bars.length && bars[len] != 0) {
			widths[len] = bars[len];
			len++;
		}
		return toModules(widths, len);
	}

	/**
	 * 条空宽度(从条开始, 条空交替)转成模块.
	 */
	private static boolean[] toModules(int[] widths, int len) {
		int total = 0;
		for (int i = 0; i < len; i++) {
			total += widths[i];
		}
		boolean[] row = new boolean[total];
		int pos = 0;
		for (int i = 0; i < len; i++) {
			// Even indexes are bars (true) and odd indexes are spaces. For widths {2,1,1} the
			// result is true, true, false, true.
			boolean bar = i % 2 == 0;
			for (int k = 0; k < widths[i]; k++) {
				row[pos++] = bar;
			}
		}
		return row;
	}

	/**
	 * Code 128 字符集 A: 大写字母、数字、标点和控制字符(ASCII 0-95).
	 */
	private static String code128SetA(String text) throws BarcodeException {
		StringBuffer raw = new StringBuffer();
		raw.append(CODE128_START_A);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Control characters 0-31 map to codewords 64-95, and 32-95 map to 0-63. For example,
			// 'A' (65) becomes 33.
			if (c < 32) {
				raw.append((char)(c + 64));
			} else if (c <= 95) {
				raw.append((char)(c - 32));
			} else {
				throw new BarcodeException("The character '" + c + "' is illegal in code 128A.");
			}
		}
		return raw.toString();
	}

	/**
	 * Code 128 字符集 B: ASCII 32-127.
	 */
	private static String code128SetB(String text) throws BarcodeException {
		StringBuffer raw = new StringBuffer();
		raw.append(CODE128_START_B);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 32 || c > 127) {
				throw new BarcodeException("The character '" + c + "' is illegal in code 128B.");
			}
			// Set B shifts every character down by 32, so 'a' (97) becomes 65.
			raw.append((char)(c - 32));
		}
		return raw.toString();
	}

	/**
	 * Code 128 字符集 C: 偶数个数字, 每两位一个码字.
	 */
	private static String code128SetC(String text) throws BarcodeException {
		// The odd length is rejected first, because the pairing loop below reads charAt(i + 1).
		if (text.length() % 2 != 0) {
			throw new BarcodeException("Code 128C needs an even number of digits: " + text);
		}
		// Called only so that a non-digit throws; the returned string is ignored.
		digits(text);
		StringBuffer raw = new StringBuffer();
		raw.append(CODE128_START_C);
		for (int i = 0; i < text.length(); i += 2) {
			// Each digit pair becomes one codeword: "1234" gives codewords 12 and 34.
			raw.append((char)((text.charAt(i) - '0') * 10 + (text.charAt(i + 1) - '0')));
		}
		return raw.toString();
	}

	private static String digits(String text) throws BarcodeException {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				throw new BarcodeException("Only digits are allowed: " + text);
			}
		}
		return text;
	}

	/**
	 * 少一位时按 GS1 模 10 算出校验位补上; 位数够时检查校验位.
	 * 
	 * @param length 含校验位的总位数
	 */
	private static String withCheckDigit(String text, int length) throws BarcodeException {
		digits(text);
		// One digit short: the computed check digit is appended. Exact length: the last digit is
		// verified. Any other length throws.
		if (text.length() == length - 1) {
			return text + checkDigit(text);
		}
		if (text.length() == length) {
			if (checkDigit(text.substring(0, length - 1)) != text.charAt(length - 1)) {
				throw new BarcodeException("Wrong check digit: " + text);
			}
			return text;
		}
		throw new BarcodeException("Need " + (length - 1) + " or " + length + " digits: " + text);
	}

	/**
	 * GS1 校验位: 从右往左, 权重 3, 1, 3, 1...
	 */
	private static char checkDigit(String data) {
		int sum = 0;
		// The rightmost digit gets weight 3. For "123": 3*3 + 2*1 + 1*3 = 14, so the check digit
		// is (10 - 4) % 10 = 6.
		for (int i = data.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = data.charAt(i) - '0';
			sum += (k % 2 == 0) ? d * 3 : d;
		}
		// The outer % 10 turns a sum that is a multiple of 10 into check digit 0 instead of 10.
		return (char)('0' + (10 - sum % 10) % 10);
	}

	/**
	 * PDF417 二维码, 行高为模块宽的 3 倍, 不画文字.
	 */
	private static BarcodeImpl pdf417(String text, int moduleWidth) {
		BarcodePDF417 pdf417 = new BarcodePDF417();
		pdf417.setText(text);
		pdf417.paintCode();
		byte[] bits = pdf417.getOutBits();
		int columns = pdf417.getBitColumns();
		int rows = pdf417.getCodeRows();
		// Each row is packed into whole bytes, rounded up. With 20 columns a row takes 3 bytes.
		int stride = (columns + 7) / 8;
		boolean[][] modules = new boolean[rows][columns];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Bits are most-significant first: column 9 is bit 6 of byte 1 in that row.
				modules[r][c] = ((bits[r * stride + c / 8] >> (7 - c % 8)) & 1) != 0;
			}
		}
		// Math.max keeps the row height at least 3 even when the module width is 0 or negative.
		// The quiet zone is 2 and no caption is drawn.
		return new BarcodeImpl(modules, moduleWidth, Math.max(1, moduleWidth) * PDF417_ROW_HEIGHT, 2, null);
	}
}
