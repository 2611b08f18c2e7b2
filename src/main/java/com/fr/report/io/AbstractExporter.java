/*
 * Holds the output stream for subclasses and turns page and workbook export into the single-report
 * export each subclass implements.
 */
package com.fr.report.io;

import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * 导出器的基类: 保存输出流.
 * 导出页面的缺省做法是把页面拼回一张报表再导出; 按页输出的导出器自己覆盖它.
 */
public abstract class AbstractExporter implements Exporter {

	/**
	 * Null until it is given by the constructor or the setter.
	 */
	private OutputStream outputStream = null;

	public AbstractExporter() {
	}

	public AbstractExporter(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * 页面按顺序拼成一张报表, 再由exportReport(Report)导出.
	 */
	public void exportReport(Iterator reportPageIterator) throws Exception {
		exportReport(ReportUtils.createReportFromReportPages(reportPageIterator));
	}

	/**
	 * 工作簿就是一张报表, 按报表导出.
	 */
	public void exportWorkBook(WorkBook workBook) throws Exception {
		exportReport(workBook);
	}
}
