/*
 * Converts images and byte arrays to hexadecimal text for XML and back. Bytes are compressed with
 * Deflater, and each byte becomes two lowercase hex digits; reading skips whitespace, reverses the
 * hex and inflates. Images become their ARGB pixels at four bytes each, while width and height
 * travel as attributes, so decodeImage needs them from the caller. Unreadable compressed data
 * gives null for images and an empty array for byte arrays instead of an exception.
 */
package com.fr.base.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 在XML中读写图片和字节数组.
 * 字节数组先用Deflater压缩, 再写成十六进制文本, 所以文本中没有制表符和换行符.
 * 图片按宽、高和压缩后的ARGB像素写出: &lt;Image width="w" height="h"&gt;十六进制&lt;/Image&gt;.
 */
public class ObjectXML {
    /**
     * Indexed by a 4-bit value, so a nibble of 0xa maps to 'a'.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ObjectXML() {
    }

    /**
     * 写出Image元素. null图片什么也不写.
     */
    public static void writeImage(PrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        BufferedImage bufferedImage = GraphHelper.createBufferedImageFromImage(image);
        if (bufferedImage == null) {
            return;
        }
        // The dimensions go in attributes because the hex content holds only pixels.
        writer.print("<Image width=\"" + bufferedImage.getWidth() + "\" height=\"" + bufferedImage.getHeight() + "\">");
        writer.print(new String(encodeImage(bufferedImage)));
        writer.println("</Image>");
    }

    /**
     * 读writeImage写出的Image元素; 没有宽高或内容时返回null.
     */
    public static Image readImage(Element imageElement) {
        if (imageElement == null) {
            return null;
        }
        String widthText = imageElement.getAttribute("width");
        String heightText = imageElement.getAttribute("height");
        if (widthText == null || widthText.length() == 0 || heightText == null || heightText.length() == 0) {
            return null;
        }
        int width;
        int height;
        try {
            // Parsing as double and then truncating accepts values like "12.0" or "12.7", which
            // both give 12.
            width = (int) Double.parseDouble(widthText);
            height = (int) Double.parseDouble(heightText);
        } catch (NumberFormatException e) {
            return null;
        }
        return decodeImage(width, height, getText(imageElement).getBytes());
    }

    /**
     * 把图片的ARGB像素压缩后编码成十六进制字节(ASCII). 宽高不写在里面, 解码时由调用者给出.
     */
    public static byte[] encodeImage(Image image) {
        BufferedImage bufferedImage = GraphHelper.createBufferedImageFromImage(image);
        if (bufferedImage == null) {
            return new byte[0];
        }
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        // getRGB returns one ARGB int per pixel in row order; a scansize equal to width packs the
        // rows without gaps.
        int[] pixels = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
        byte[] raw = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each pixel is split high byte first, e.g. 0xFF102030 becomes FF, 10, 20, 30;
            // decodeImage reassembles the bytes in the same order.
            raw[i * 4] = (byte) (p >>> 24);
            raw[i * 4 + 1] = (byte) (p >>> 16);
            raw[i * 4 + 2] = (byte) (p >>> 8);
            raw[i * 4 + 3] = (byte) p;
        }
        return toHex(deflate(raw));
    }

    /**
     * encodeImage的逆过程: 由宽、高和十六进制字节还原出图片. 数据不对时返回null.
     */
    public static Image decodeImage(int width, int height, byte[] bytes) {
        if (width <= 0 || height <= 0 || bytes == null) {
            return null;
        }
        byte[] raw;
        try {
            raw = inflate(fromHex(bytes));
        } catch (DataFormatException e) {
            return null;
        }
        // Short data is rejected because the loop below reads four bytes per pixel, e.g. a 2x3
        // image needs 24 bytes; extra bytes beyond that are ignored.
        if (raw.length < width * height * 4) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff removes sign extension, so byte 0xFF adds 255 rather than -1
            // before shifting.
            pixels[i] = ((raw[i * 4] & 0xff) << 24) | ((raw[i * 4 + 1] & 0xff) << 16)
                    | ((raw[i * 4 + 2] & 0xff) << 8) | (raw[i * 4 + 3] & 0xff);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    /**
     * 把字节数组压缩后以十六进制文本写出, 作为当前元素的内容.
     */
    public static void writeByteArray(PrintWriter writer, byte[] bytes) {
        // null is compressed as empty input, which still produces non-empty hex; the line break
        // from println is skipped by fromHex when reading.
        writer.println(new String(toHex(deflate(bytes == null ? new byte[0] : bytes))));
    }

    /**
     * 读writeByteArray写出的元素内容; 内容不对时返回空数组.
     */
    public static byte[] readByteArray(Element element) {
        try {
            // Truncated compressed data gives whatever part inflate produced; only a
            // DataFormatException yields an empty array.
            return inflate(fromHex(getText(element).getBytes()));
        } catch (DataFormatException e) {
            return new byte[0];
        }
    }

    /**
     * 元素下所有文本(含CDATA)连起来, 没有时为"".
     */
    public static String getText(Element element) {
        StringBuffer sb = new StringBuffer();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only direct text and CDATA children are joined; text inside nested elements is not
            // included.
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(node.getNodeValue());
            }
        }
        return sb.toString();
    }

    private static byte[] deflate(byte[] bytes) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(bytes);
        // finish must come before the loop; otherwise finished() never becomes true and the loop
        // would not end.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(bytes.length / 2, 64));
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // end frees the Deflater's native memory now rather than leaving it until garbage
        // collection.
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] bytes) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(bytes.length * 2, 64));
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Without this check, truncated input would leave inflate returning 0 forever,
                // since finished() never turns true.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    // 数据不完整
                    break;
                }
                out.write(buf, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] toHex(byte[] bytes) {
        byte[] res = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends, so the mask keeps only the nibble: byte 0xF3
            // gives 15 and 3, written as "f3".
            res[i * 2] = (byte) HEX[(bytes[i] >> 4) & 0xf];
            res[i * 2 + 1] = (byte) HEX[bytes[i] & 0xf];
        }
        return res;
    }

    /**
     * 十六进制字节转回原字节, 空白等非十六进制字符被跳过.
     */
    private static byte[] fromHex(byte[] hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length / 2);
        int high = -1;
        for (int i = 0; i < hex.length; i++) {
            // Character.digit returns -1 for characters such as newlines, which are then skipped;
            // it also accepts uppercase A-F.
            int v = Character.digit((char) hex[i], 16);
            if (v < 0) {
                continue;
            }
            // high holds a pending first nibble; a lone trailing digit without its partner is
            // dropped.
            if (high < 0) {
                high = v;
            } else {
                out.write((high << 4) | v);
                high = -1;
            }
        }
        return out.toByteArray();
    }
}
