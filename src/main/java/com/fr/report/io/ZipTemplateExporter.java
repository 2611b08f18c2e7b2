/*
 * Writes a report template into a ZIP stream as a single entry named "finereport_cpt", serialised
 * through IOHelper.exportReport. ZipTemplateImporter reads the template back only when this entry
 * comes first. exportWorkBook passes the workbook down the same path.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * 导出zip格式的模板
 *
 */
public class ZipTemplateExporter extends AbstractExporter{

	/**
	 * 构造函数
	 * @throws FileNotFoundException 
	 */
	public ZipTemplateExporter (File file) throws FileNotFoundException {
		this(new FileOutputStream(file));
	}

	public ZipTemplateExporter(OutputStream outputStream) {
		super(outputStream);
	}

	/**
	 * 写报表
	 * @param report 写出的报表
	 */
	public void exportReport(Report report) throws Exception {
		ZipOutputStream out = new ZipOutputStream(this.getOutputStream());
        // This name must match the one ZipTemplateImporter checks, or the importer returns null.
        ZipEntry ze = new ZipEntry("finereport_cpt");
        out.putNextEntry(ze);
		IOHelper.exportReport(report, out);

	}

	public void exportWorkBook(WorkBook workbook) throws Exception {
		exportReport(workbook);
	}

}
