/*
 * Reads a template back from a ZIP stream in the form ZipTemplateExporter writes. Only the first
 * entry is examined, and only if it is named "finereport_cpt" is its content passed to
 * IOHelper.generateReport with the parameter map. In every other case null is returned.
 * generateWorkBook casts that result to WorkBook.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip格式模板读取器
 */
public class ZipTemplateImporter extends AbstractImporter{

	/**
	 * 构造函数
	 * @throws FileNotFoundException 
	 */
	public ZipTemplateImporter (File xml) throws FileNotFoundException {
		this(new FileInputStream(xml));
	}

	public ZipTemplateImporter(InputStream inputStream) {
		super(inputStream);
	}

	public Report generateReport() throws Exception {
		// A null map means no parameter values are supplied.
		return generateReport(null);
	}


	public Report generateReport(Map parameterNameValues) throws Exception {
		ZipInputStream zisi = new ZipInputStream(getInputStream());
		// An empty archive or a differently named first entry gives null rather than an exception.
		ZipEntry ze = zisi.getNextEntry();
		if (ze != null) {
			if("finereport_cpt".equals(ze.getName())) {
				return IOHelper.generateReport(parameterNameValues, zisi);
			}
		}
		return null;
	}

	public WorkBook generateWorkBook() throws Exception {	
		// A null result passes through the cast; a report that is not a WorkBook throws
		// ClassCastException.
		return (WorkBook)generateReport();
	}

}
