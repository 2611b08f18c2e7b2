/*
 * Painter that keeps an uploaded image as its raw bytes and decodes them into an Image on demand,
 * caching the result until the bytes are replaced. The constructor decodes at once, setBytes drops
 * the cache so the next getImage or paint decodes the new bytes, and an IOException while decoding
 * substitutes the default image.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;

import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
     * 专门为在服务器端存储上传的图片而定义的特殊的Painter
     */
    public class UploadedImage implements Painter {
        private byte[] bytes;
        private transient Image image;

        public UploadedImage(byte[] bytes) {
            this.bytes = bytes;
            readImage();
        }

        /**
         * 将字节转换为图片
         */
        private void readImage() {
            // The cached image is reused; only a cleared cache triggers a new decode.
            if (image != null) {
                return;
            }
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            try {
                image = BaseUtils.readImage(input);
                input.close();
            } catch (IOException ioExp) {
                image = BaseCoreConstants.getDefaultImage();
            }
        }

        /**
         * 得到字节
         */
        public byte[] getBytes() {
            return bytes;
        }

        /**
         * 设置字节
         */
        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
            this.image = null;
        }

        /**
         * 得到图片
         */
        public Image getImage() {
            this.readImage();
            return image;
        }

        /**
         * 画图片
         */
        public void paint(Graphics g, double dateW, double dateH, Style style) {
            // Width and height are truncated to whole pixels before the decoded image is drawn
            // with the style's image layout.
            GraphHelper.paintImage(g, (int) dateW, (int) dateH, this.getImage(), style,
                    style.getImageLayout(), -1, -1);
        }

        /**
         * 读取XML, 空实现.
         */
        public void readXML(Element element) {
        }

        /**
         * 写入XML, 空实现.
         */
        public void writeXML(PrintWriter writer) {
        }

        /**
         * 拷贝
         */
        public Object clone() throws CloneNotSupportedException {
            // Object.clone is shallow, so the copy shares the same byte array and cached image
            // with this one.
            return super.clone();
        }
    }
