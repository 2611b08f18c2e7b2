package com.fr.web.core.upload;

import com.fr.base.FRContext;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 读取浏览器以 multipart/form-data 提交的文件. 请求的解析交给 commons-fileupload.
 * <p>
 * 用法: initialize, upload, 然后 getFiles.
 */
public class SmartUpload {

    private ServletContext servletContext;
    private HttpServletRequest req;
    private SmartFiles files = new SmartFiles();

    public SmartUpload() {
    }

    /**
     * 初始化.
     *
     * @param servletContext servlet上下文
     * @param req            请求
     * @param res            响应
     */
    public void initialize(ServletContext servletContext, HttpServletRequest req, HttpServletResponse res) {
        // The response is not kept.
        this.servletContext = servletContext;
        this.req = req;
    }

    /**
     * 解析请求, 取出其中的文件. 不是 multipart 请求时没有文件; 没有选文件的文件域不算.
     * 文件名按服务器编码读出, 与其它请求参数一致.
     *
     * @throws Exception 解析出错
     */
    public void upload() throws Exception {
        // Files are reset on every call, so files from an earlier upload do not carry over.
        files = new SmartFiles();
        if (req == null || !ServletFileUpload.isMultipartContent(req)) {
            return;
        }

        DiskFileItemFactory factory = new DiskFileItemFactory();
        // Large files go to the container's temporary directory when it names one.
        Object tempDir = servletContext == null ? null : servletContext.getAttribute("javax.servlet.context.tempdir");
        if (tempDir instanceof File) {
            factory.setRepository((File) tempDir);
        }
        ServletFileUpload fileUpload = new ServletFileUpload(factory);
        // File names in the part headers are decoded with the server charset.
        fileUpload.setHeaderEncoding(FRContext.getConfigManager().getServerCharset());

        List itemList = fileUpload.parseRequest(req);
        for (Iterator it = itemList.iterator(); it.hasNext();) {
            FileItem item = (FileItem) it.next();
            // Plain form fields are skipped and their values are not kept here.
            if (item.isFormField()) {
                continue;
            }
            String fileName = item.getName();
            // A file input with no file selected arrives with an empty name.
            if (fileName == null || fileName.length() == 0) {
                continue;
            }
            // Some browsers send the whole client path; only the name after the last separator is kept.
            int sepIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            if (sepIndex >= 0) {
                fileName = fileName.substring(sepIndex + 1);
            }
            String contentType = item.getContentType();
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            // get() reads the whole content into memory. delete() then removes any temporary file,
            // so delete() has to come after get().
            files.addFile(new SmartFile(fileName, contentType, item.get()));
            item.delete();
        }
    }

    /**
     * @return 上传的文件
     */
    public SmartFiles getFiles() {
        return files;
    }
}
