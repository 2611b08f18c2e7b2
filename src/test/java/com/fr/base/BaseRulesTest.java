package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;

/**
 * The base rules that templates, formulas, URLs and pages rest on.
 */
public class BaseRulesTest {

	@Test
	public void cellNamesBothWays() {
		String[] names = {"A1", "Z9", "AA1", "AB12", "ZZ3", "AAA100"};
		int[][] crs = {{0, 0}, {25, 8}, {26, 0}, {27, 11}, {701, 2}, {702, 99}};
		for (int i = 0; i < names.length; i++) {
			ColumnRow cr = BaseUtils.convertCellStringToColumnRow(names[i]);
			assertEquals(names[i], crs[i][0], cr.getColumn());
			assertEquals(names[i], crs[i][1], cr.getRow());
			assertEquals(names[i], BaseUtils.convertColumnRowToCellString(ColumnRow.valueOf(crs[i][0], crs[i][1])));
		}
		assertEquals(ColumnRow.valueOf(27, 11), ColumnRow.valueOf(" ab12 "));
		assertEquals(ColumnRow.valueOf(27, 11).hashCode(), ColumnRow.valueOf("AB12").hashCode());
		assertEquals("", BaseUtils.convertColumnRowToCellString(null));

		// The column letters alone: 1 is A, 26 Z, 27 AA, 702 ZZ, 703 AAA.
		assertEquals("A", BaseCoreUtils.convertIntToABC(1));
		assertEquals("Z", BaseCoreUtils.convertIntToABC(26));
		assertEquals("AA", BaseCoreUtils.convertIntToABC(27));
		assertEquals("ZZ", BaseCoreUtils.convertIntToABC(702));
		assertEquals("AAA", BaseCoreUtils.convertIntToABC(703));
		assertEquals("", BaseCoreUtils.convertIntToABC(0));

		// What cannot be read is -1; a part alone (as toString writes it) reads back.
		assertEquals(ColumnRow.valueOf(-1, -1), ColumnRow.valueOf("1A"));
		assertEquals(ColumnRow.valueOf(-1, -1), ColumnRow.valueOf("A1B"));
		assertEquals(ColumnRow.valueOf(-1, -1), ColumnRow.valueOf((String) null));
		assertEquals(ColumnRow.valueOf(0, -1), ColumnRow.valueOf("A0"));
		assertEquals(ColumnRow.valueOf(-1, 4), ColumnRow.valueOf("5"));
		assertEquals("C", ColumnRow.valueOf(2, -1).toString());
		assertEquals(ColumnRow.valueOf(2, -1), ColumnRow.valueOf("C"));
	}

	@Test
	public void equalityOfMixedValues() {
		assertTrue(ComparatorUtils.equals(null, null));
		assertFalse(ComparatorUtils.equals(null, ""));
		assertFalse(ComparatorUtils.equals(new Integer(0), null));

		// Numbers of different classes by value.
		assertTrue(ComparatorUtils.equals(new Integer(1), new Double(1.0)));
		assertTrue(ComparatorUtils.equals(new Long(7), new Short((short) 7)));
		assertTrue(ComparatorUtils.equals(new BigDecimal("2.50"), new Double(2.5)));
		assertTrue(ComparatorUtils.equals(new BigInteger("12345678901234567890"), new BigDecimal("12345678901234567890.0")));
		assertTrue(ComparatorUtils.equals(new Float(1.1f), new Double(1.1)));
		assertFalse(ComparatorUtils.equals(new Integer(1), new Double(1.5)));
		assertFalse(ComparatorUtils.equals(new Long(Long.MAX_VALUE), new Long(Long.MAX_VALUE - 1)));

		// Strings that read as the other value.
		assertTrue(ComparatorUtils.equals(new Integer(3), " 3.0 "));
		assertTrue(ComparatorUtils.equals("3", new Double(3)));
		assertFalse(ComparatorUtils.equals(new Integer(3), "three"));
		assertTrue(ComparatorUtils.equals(Boolean.TRUE, "TRUE"));
		assertFalse(ComparatorUtils.equals("false", Boolean.TRUE));
		assertFalse(ComparatorUtils.equals(Boolean.TRUE, new Integer(1)));

		Date day = date(2008, 1, 2, 0, 0, 0);
		Date time = date(2008, 1, 2, 10, 30, 0);
		assertTrue(ComparatorUtils.equals(day, "2008-01-02"));
		assertTrue(ComparatorUtils.equals("2008-01-02 10:30:00", time));
		assertFalse(ComparatorUtils.equals(time, "2008-01-02"));
		assertTrue(ComparatorUtils.equals(new Timestamp(time.getTime()), time));
		assertTrue(ComparatorUtils.equals(time, new Timestamp(time.getTime())));
	}

	@Test
	public void orderOfMixedValues() {
		assertTrue(ComparatorUtils.compare(null, new Integer(-5)) < 0);
		assertTrue(ComparatorUtils.compare("", null) > 0);
		assertEquals(0, ComparatorUtils.compare(new Integer(2), new BigDecimal("2.000")));
		assertTrue(ComparatorUtils.compare(new Integer(2), new Double(2.5)) < 0);
		assertTrue(ComparatorUtils.compare(new Double(-0.5), new Long(0)) < 0);
		assertTrue(ComparatorUtils.compare(new BigInteger("99999999999999999999"), new Long(Long.MAX_VALUE)) > 0);
		// A number against a numeric string goes by value, not by text ("10" < "9").
		assertTrue(ComparatorUtils.compare(new Integer(10), "9") > 0);
		assertTrue(ComparatorUtils.compare("9", new Integer(10)) < 0);
		assertTrue(ComparatorUtils.compare("b", "a") > 0);
		assertTrue(ComparatorUtils.compare(Boolean.FALSE, Boolean.TRUE) < 0);
		assertTrue(ComparatorUtils.compare(date(2008, 1, 2, 0, 0, 0), "2008-01-03") < 0);
		assertTrue(ComparatorUtils.compare(date(2008, 1, 2, 0, 0, 1), new Timestamp(date(2008, 1, 2, 0, 0, 0).getTime())) > 0);
		// Values that do not convert: booleans, numbers, dates, strings, in that order, both ways.
		assertTrue(ComparatorUtils.compare(new Integer(100), "abc") < 0);
		assertTrue(ComparatorUtils.compare("abc", new Integer(100)) > 0);
		assertTrue(ComparatorUtils.compare(Boolean.TRUE, new Integer(0)) < 0);
		assertTrue(ComparatorUtils.compare(new Date(), "xyz") < 0);
		assertTrue(ComparatorUtils.compare(new Integer(5), new Date(0)) < 0);
	}

	@Test
	public void encodings() {
		String text = "中文[报表]a=1&b";
		String cjk = CodeUtils.cjkEncode(text);
		assertEquals("[4e2d][6587][5b][62a5][8868][5d]a=1&b", cjk);
		assertEquals(text, CodeUtils.cjkDecode(cjk));
		assertEquals("[x]中", CodeUtils.cjkDecode("[x][4E2D]"));
		String hard = "\u00e9[5b]\ud840\udc00]";
		assertEquals(hard, CodeUtils.cjkDecode(CodeUtils.cjkEncode(hard)));
		assertNull(CodeUtils.cjkEncode(null));

		assertEquals("it\\'s \\\"a\\\\b\\\"\\n<\\/script>\\u0001", CodeUtils.javascriptEncode("it's \"a\\b\"\n</script>\u0001"));
		assertEquals("", CodeUtils.javascriptEncode(null));

		// As the browser's encodeURIComponent: UTF-8 bytes, and only A-Z a-z 0-9 - _ . ! ~ * ' ( ) stay.
		assertEquals("%E4%B8%AD%20a%2Bb%26c%3D%2F%3F%25-_.!~*'()", CodeUtils.encodeURIComponent("中 a+b&c=/?%-_.!~*'()"));

		assertEquals("&lt;a title=&quot;x&#39;y&quot;&gt;R&amp;D&lt;/a&gt;<br>2<br>3",
				CodeUtils.htmlEncode("<a title=\"x'y\">R&D</a>\r\n2\n3"));
		assertEquals("", CodeUtils.htmlEncode(null));
	}

	@Test
	public void xmlValues() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<R a=\"1\" e=\"\">"
				+ "<T>  文字 &amp; more </T><C>\n  <![CDATA[<b> x]]>\n</C><W>  \n </W><E/></R>";
		Document doc = BaseCoreUtils.parseXML(new ByteArrayInputStream(utf8(xml)));
		Element root = doc.getDocumentElement();
		assertEquals("1", BaseUtils.getAttrValue(root, "a"));
		assertEquals("", BaseUtils.getAttrValue(root, "e"));
		assertNull(BaseUtils.getAttrValue(root, "missing"));
		assertEquals("  文字 & more ", BaseUtils.getElementValue(child(root, "T")));
		assertEquals("<b> x", BaseUtils.getElementValue(child(root, "C")));
		assertNull(BaseUtils.getElementValue(child(root, "W")));
		assertNull(BaseUtils.getElementValue(child(root, "E")));
		assertNull(BaseCoreUtils.parseXML(new ByteArrayInputStream(utf8("<R><unclosed></R>"))));
	}

	@Test
	public void imagesRoundTrip() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, Color.red.getRGB());
		image.setRGB(2, 1, new Color(0, 0, 255, 128).getRGB());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BaseUtils.writeImage(image, "png", out);
		Image back = BaseUtils.readImage(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(ComparatorUtils.imageEquals(image, back));
		image.setRGB(1, 1, Color.green.getRGB());
		assertFalse(ComparatorUtils.imageEquals(image, back));

		// Opaque formats get the image drawn on white; the file path is read when no resource matches.
		File file = File.createTempFile("baserules", ".jpg");
		try {
			FileOutputStream fileOut = new FileOutputStream(file);
			BaseUtils.writeImage(image, "jpg", fileOut);
			fileOut.close();
			Image fromFile = BaseUtils.readImage(file.getPath());
			assertEquals(3, fromFile.getWidth(null));
			assertEquals(2, fromFile.getHeight(null));
		} finally {
			file.delete();
		}

		try {
			BaseUtils.readImage(new ByteArrayInputStream(utf8("not an image")));
			fail("text read as an image");
		} catch (IOException expected) {
		}
		try {
			BaseUtils.readImage("/no/such/image.png");
			fail("missing image read");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void emptyBackgroundsSerialize() throws Exception {
		// Backgrounds without a paint or image come back from Java serialization unchanged.
		Object[] backgrounds = {new GradientBackground(), new TextureBackground(), new ImageBackground()};
		for (int i = 0; i < backgrounds.length; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(backgrounds[i]);
			objectOut.close();
			Object back = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
			assertEquals(backgrounds[i], back);
		}
	}

	private static Date date(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTime();
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static Element child(Element parent, String name) {
		return (Element) parent.getElementsByTagName(name).item(0);
	}
}
