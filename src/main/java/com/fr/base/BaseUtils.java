package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 基础工具: 读 XML 元素的属性和文字, 读写图片, 读类路径里的资源, 单元格名和 ColumnRow 的转换.
 */
public class BaseUtils {

	private static final Logger LOGGER = Logger.getLogger(BaseUtils.class.getName());

	private BaseUtils() {
	}

	/**
	 * 元素的属性值.
	 *
	 * @param element  XML元素
	 * @param attrName 属性名
	 * @return 属性值; 没有这个属性时返回 null(有属性但值为空时返回 "")
	 */
	public static String getAttrValue(Element element, String attrName) {
		if (element == null || attrName == null) {
			return null;
		}
		Attr attr = element.getAttributeNode(attrName);
		if (attr == null) {
			return null;
		}
		return attr.getValue();
	}

	/**
	 * 元素的文字内容. 有 CDATA 段时取所有 CDATA 段的内容(CDATA 外面的换行和缩进不算),
	 * 否则取所有文字子节点连起来的内容.
	 *
	 * @param element XML元素
	 * @return 文字内容; 没有文字, 或者文字全是空白(且不在 CDATA 里)时返回 null
	 */
	public static String getElementValue(Element element) {
		if (element == null) {
			return null;
		}

		StringBuffer cdataBuf = null;
		StringBuffer textBuf = null;
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof CDATASection) {
				if (cdataBuf == null) {
					cdataBuf = new StringBuffer();
				}
				cdataBuf.append(((CDATASection) node).getData());
			} else if (node instanceof Text) {
				if (textBuf == null) {
					textBuf = new StringBuffer();
				}
				textBuf.append(((Text) node).getData());
			}
		}

		if (cdataBuf != null) {
			return cdataBuf.toString();
		}
		if (textBuf != null && textBuf.toString().trim().length() > 0) {
			return textBuf.toString();
		}
		return null;
	}

	/**
	 * 读类路径里的资源. 名字可以带或不带开头的 "/", 分隔符 "\" 当作 "/".
	 * 只读类路径, 不读文件系统.
	 *
	 * @param resource 资源名, 例如 "/com/fr/web/core/page.html"
	 * @return 输入流, 找不到时返回 null
	 */
	public static InputStream readResource(String resource) {
		String name = normalizeResourceName(resource);
		if (name == null) {
			return null;
		}

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = null;
		if (loader != null) {
			in = loader.getResourceAsStream(name);
		}
		if (in == null) {
			in = BaseUtils.class.getClassLoader() == null ? ClassLoader.getSystemResourceAsStream(name)
					: BaseUtils.class.getClassLoader().getResourceAsStream(name);
		}
		return in;
	}

	/**
	 * 去掉开头的 "/", 把 "\" 换成 "/"; 空名字时返回 null.
	 */
	private static String normalizeResourceName(String resource) {
		if (resource == null) {
			return null;
		}
		String name = resource.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	/**
	 * 读图片: 先在类路径里找(名字可以带或不带开头的 "/"), 找不到再当作文件路径.
	 *
	 * @param resource 资源名或文件路径
	 * @return 图片
	 * @throws IllegalArgumentException 找不到或者不是能读的图片
	 */
	public static Image readImage(String resource) {
		InputStream in = readResource(resource);
		try {
			if (in == null && resource != null) {
				File file = new File(resource);
				if (file.isFile()) {
					in = new FileInputStream(file);
				}
			}
			if (in == null) {
				throw new IllegalArgumentException("Cannot find image: " + resource);
			}
			return readImage(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read image: " + resource + " (" + e.getMessage() + ")");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Closing after a complete read; nothing left to do.
				}
			}
		}
	}

	/**
	 * 从输入流读图片(ImageIO 能读的格式: PNG, GIF, JPEG, BMP), 不关闭输入流.
	 *
	 * @param in 输入流
	 * @return 图片
	 * @throws IOException 读出错, 或者内容不是能读的图片
	 */
	public static Image readImage(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("No image input.");
		}
		BufferedImage image = ImageIO.read(in);
		if (image == null) {
			throw new IOException("Unsupported image format.");
		}
		return image;
	}

	/**
	 * 读图标, 规则同 readImage(String).
	 *
	 * @param resource 资源名或文件路径
	 * @return 图标, 读不到时返回 null(并记录日志)
	 */
	public static Icon readIcon(String resource) {
		try {
			return new ImageIcon(readImage(resource));
		} catch (IllegalArgumentException e) {
			LOGGER.log(Level.WARNING, e.getMessage());
			return null;
		}
	}

	/**
	 * 用 ImageIO 按格式(如 "png", "gif", "jpg")把图片写到输出流, 不关闭输出流.
	 * 出错时记录日志.
	 *
	 * @param image  图片
	 * @param format 格式名
	 * @param out    输出流
	 */
	public static void writeImage(Image image, String format, OutputStream out) {
		if (image == null || out == null) {
			return;
		}
		BufferedImage bufferedImage = toBufferedImage(image, format);
		// A format may have several writers, met in no fixed order (freehep's GIF writer refuses
		// small images): each one in turn writes into a buffer until one succeeds.
		for (Iterator writers = ImageIO.getImageWritersByFormatName(format); writers.hasNext();) {
			ImageWriter writer = (ImageWriter) writers.next();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageOutputStream imageOut = ImageIO.createImageOutputStream(bytes);
				writer.setOutput(imageOut);
				writer.write(bufferedImage);
				imageOut.close();
				bytes.writeTo(out);
				return;
			} catch (Exception e) {
				LOGGER.log(Level.FINE, e.getMessage(), e);
			} finally {
				writer.dispose();
			}
		}
		LOGGER.log(Level.WARNING, "No image writer for format: " + format);
	}

	/**
	 * ImageIO 只写 RenderedImage. 不透明格式(jpg, bmp)没有 alpha 通道, 要画到 RGB 图上.
	 */
	private static BufferedImage toBufferedImage(Image image, String format) {
		boolean opaqueFormat = format != null
				&& (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("bmp"));
		if (image instanceof BufferedImage) {
			BufferedImage bufferedImage = (BufferedImage) image;
			if (!opaqueFormat || !bufferedImage.getColorModel().hasAlpha()) {
				return bufferedImage;
			}
		}

		// Toolkit images may still be loading; ImageIcon waits until they are complete.
		ImageIcon imageIcon = new ImageIcon(image);
		int width = Math.max(1, imageIcon.getIconWidth());
		int height = Math.max(1, imageIcon.getIconHeight());
		BufferedImage bufferedImage = new BufferedImage(width, height,
				opaqueFormat ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		if (opaqueFormat) {
			g2d.setColor(java.awt.Color.white);
			g2d.fillRect(0, 0, width, height);
		}
		g2d.drawImage(imageIcon.getImage(), 0, 0, null);
		g2d.dispose();
		return bufferedImage;
	}

	/**
	 * 单元格名转换成 ColumnRow, 例如 "A1" 给列0行0. 不能解析的部分为 -1.
	 *
	 * @param cellString 单元格名
	 * @return ColumnRow, 不会是 null
	 */
	public static ColumnRow convertCellStringToColumnRow(String cellString) {
		return ColumnRow.valueOf(cellString);
	}

	/**
	 * ColumnRow 转换成单元格名, 例如列0行0给 "A1".
	 *
	 * @param columnRow 列和行
	 * @return 单元格名, null 给 ""
	 */
	public static String convertColumnRowToCellString(ColumnRow columnRow) {
		if (columnRow == null) {
			return "";
		}
		return columnRow.toString();
	}
}
