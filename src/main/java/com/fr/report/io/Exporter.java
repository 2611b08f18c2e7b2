/*
 * Contract for writing a Report, or an already paged iterator of ReportPage objects, to the
 * exporter's output stream.
 */
package com.fr.report.io;

import com.fr.report.Report;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * 可以将FineReport报表对象导出成其他格式文件。
 */

public interface Exporter {
	
	public OutputStream getOutputStream();
	public void setOutputStream(OutputStream outputStream);

	public void exportReport(Report report) throws Exception;

	public void exportReport(Iterator reportPageIterator) throws Exception;

}
