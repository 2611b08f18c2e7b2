package com.fr.base;

import com.fr.base.core.BaseCoreUtils;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLManager 在设计编辑期间, 存储的是执行期间可采用的基本信息
 */
public abstract class XMLFileManager {
	/**
	 * 最近一次读取XMLFileManager的时间
	 */
	private long lastReadTime = 0;

	/**
	 * @return 返回最近一次读取的时间
	 */
	public synchronized long getLastReadTime() {
		// Each manager keeps its own time, so reading one file does not hide a change to another.
		return lastReadTime;
	}

	/**
	 * 使用对应的XMLTags里的xml读取标签初始化XMLManager.
	 * 
	 * @param xml XML根元素.
	 */
	public abstract void readXML(Element xml);

	/**
	 * 将对应的XML信息写入输出.
	 * 
	 * @param writer 输出XML的写入器.
	 */
	public abstract void writeXML(PrintWriter writer);

	/**
	 * 读XML文件
	 * 
	 * @param xmlFile XML文件
	 * @throws Exception
	 *             出错
	 */
	public synchronized void readXMLFile(File xmlFile) throws Exception {
		// A missing file is not an error; current values stay as they are.
		if (xmlFile == null || !xmlFile.exists()) { // 如果文件不存在就读不出, 直接默认了
			return;
		}

		InputStream xmlInputStream = new FileInputStream(xmlFile);
		readInputStreamXML(xmlInputStream);
		xmlInputStream.close();
	}

	/**
	 * 读XML输入流
	 * 
	 * @param inputStream IO流
	 * @throws Exception
	 *             出错
	 */
	public synchronized void readInputStreamXML(InputStream inputStream)
			throws Exception {
		// Stamped before parsing, so the time also records reads whose document comes back null or
		// fails to parse.
		lastReadTime = System.currentTimeMillis();
		Document doc = BaseCoreUtils.parseXML(inputStream, "UTF8");
		// A null document leaves the current settings untouched.
		if (doc == null) {
			return;
		}
		readXML(doc.getDocumentElement());
	}

	/**
	 * 写XML文件
	 * 
	 * @param xmlFile XML文件
	 */
	public synchronized void writeXMLFile(File xmlFile) {
		if (xmlFile == null) {
			return;
		}

		File parentFile = xmlFile.getParentFile();
		// Parent directories are created first so the FileOutputStream can open a path in a new
		// folder.
		if (parentFile != null && !parentFile.exists()) {
			Utils.mkdirs(parentFile);
		}

		try {
			writeOutputStreamXML(new FileOutputStream(xmlFile));
		} catch (IOException ioe) {
			// Write failures are logged and printed, not thrown to the caller.
			FRContext.getLogger().log(Level.SEVERE,
					"Write XML file: " + xmlFile, ioe);
			ioe.printStackTrace();
		}
	}

	/**
	 * 写XML输出流
	 * 
	 * @param outputStream 输出流
	 */
	public synchronized void writeOutputStreamXML(OutputStream outputStream) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new OutputStreamWriter(outputStream,
					"UTF8"));
		} catch (UnsupportedEncodingException exp) {
			writer = new PrintWriter(new OutputStreamWriter(outputStream));
		}
		// The declaration goes out before writeXML so it is the first line of the output.
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		writeXML(writer);
		writer.flush();
		// Closing the writer also closes the caller's stream.
		writer.close();
	}
}
