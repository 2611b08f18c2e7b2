/*
 * Stores per-user overrides of report settings as XML files in the "settings" folder under the env
 * home, one file per user and template. Each public method builds the same file name through
 * createSettingsFileName, so the file adjustXML writes is the one isLocaleSetting finds and
 * adjustSetting reads back. The methods synchronize on the class, so their file access never
 * interleaves within one JVM.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.report.ReportSettings;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportSettingsManager {
	private ReportSettingsManager() {
	}
	
	/**
	 * 当前用户的当前模板是否定制过
	 */
	public static synchronized boolean isLocaleSetting(String user, String relativeTemplatePath) {
		String envHome = Consts.getEnvHome();
		// The answer depends only on the file existing; its contents are not checked.
		File xmlContentFile = new File(envHome + File.separator + "settings", createSettingsFileName(user, relativeTemplatePath));
        if (xmlContentFile.exists()) {
        	return true;
        }
        return false;
	}
	
	/**
	 * 为解析用户当前环境下的模板提供一个临时的配置对象。
	 */
	public static synchronized ReportSettings adjustSetting(String user, String relativeTemplatePath) throws Exception {
		String envHome = Consts.getEnvHome();
		File xmlContentFile = new File(envHome + File.separator + "settings", createSettingsFileName(user, relativeTemplatePath));

        // Null, not an exception, means the user has no custom settings for this template.
        if (!xmlContentFile.exists()) {
        	return null;
        }
        
        // UTF-8 here matches the encoding adjustXML writes.
        Document doc = BaseCoreUtils.parseXML(new FileInputStream(xmlContentFile), "UTF8");
        if (doc == null) {
        	throw new Exception("Cannot parse template file.");
        }
        
        Element docElem = doc.getDocumentElement();
        if (docElem == null) {
            throw new Exception("Error template file.");
        }
        ReportSettings reportSettings = new ReportSettings();
        reportSettings.readXML(docElem);
        
        return reportSettings;
	}
	
	/**
	 * 各个环境下配置文件的文件名
	 */
	private static String createSettingsFileName(String user, String relativeTemplatePath) {
		// Characters that the Utils check rejects become "_", a "_" joins the user and template
		// parts, and ".xml" is appended. If '/' counts as invalid, user "ann" with template
		// "sales/q1.cpt" gives "ann_sales_q1.cpt.xml".
		StringBuffer sbuf = new StringBuffer();
		for (int i = 0; i < user.length(); i++) {
			char ch = user.charAt(i);
			if (Utils.isFileNameInvalidChar(ch)) {
				sbuf.append("_");
			} else {
				sbuf.append(ch);
			}
		}
		//到底选用哪一个字符作为"_"
		sbuf.append("_"); 
		for (int i = 0; i < relativeTemplatePath.length(); i++) {
			char ch = relativeTemplatePath.charAt(i);
			if (Utils.isFileNameInvalidChar(ch)) {
				sbuf.append("_");
			} else {
				sbuf.append(ch);
			}
		}
		sbuf.append(".xml");
		return sbuf.toString();
	}
	
	/**
	 * 调整当前用户的环境配置文件。
	 */
	public static synchronized void adjustXML(String user, String relativeTemplatePath, ReportSettings reportSettings) throws IOException {
		String envHome = Consts.getEnvHome();
		File xmlContentFile = new File(envHome + File.separator + "settings", createSettingsFileName(user, relativeTemplatePath));
        // The folder is created on the first write; the FileOutputStream below replaces any
        // earlier file for the same user and template.
        if (!xmlContentFile.getParentFile().exists()) {
        	Utils.mkdirs(xmlContentFile.getParentFile());
        }
        
		FileOutputStream outputStream = new FileOutputStream(xmlContentFile);

        PrintWriter writer;
		try {
			writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			writer = new PrintWriter(outputStream);
		}
        
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        reportSettings.writeXML(writer);

        writer.flush();
        writer.close();
        outputStream.close();
	}
}
