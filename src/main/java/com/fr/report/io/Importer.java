/*
 * Contract for reading the stream set through setInputStream into a Report with generateReport.
 */
package com.fr.report.io;

import com.fr.report.Report;

import java.io.InputStream;

/**
 * 可以将其他格式的文档导入成FineReport报表对象。
 */

public interface Importer {
	
	public InputStream getInputStream();
	public void setInputStream(InputStream inputStream);

	public Report generateReport() throws Exception;

}
