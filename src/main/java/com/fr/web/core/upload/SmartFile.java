/*
 * Holds one uploaded file in memory as its name, content type and bytes; the constructor is
 * package-private, so instances are made only inside this package.
 */
package com.fr.web.core.upload;

/**
 * 上传的一个文件: 文件名, 内容类型和内容.
 */
public class SmartFile {

    private String fileName;
    private String contentType;
    private byte[] bytes;

    SmartFile(String fileName, String contentType, byte[] bytes) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /**
     * @return 文件名, 不带客户端的路径
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return 浏览器给出的内容类型, 没有时为 "application/octet-stream"
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @return 文件内容
     */
    public byte[] getBytes() {
        // Returns the stored array itself, not a copy.
        return bytes;
    }
}
