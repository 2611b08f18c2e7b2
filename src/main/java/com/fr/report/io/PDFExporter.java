/*
 * Writes report pages to a PDF through iText, one PDF page per report page, sized at three
 * quarters of the page's pixel size and painted through a Graphics2D from the PDF writer. Fonts
 * are resolved by one MyFontMapper shared by every PDFExporter in the JVM; prepareFontMapper
 * builds it on first use from system and Java font directories and picks a CJK default font by
 * locale. insertDirectory and setEmbeded change that shared mapper, so their effect reaches every
 * later export.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.io.pdf.MyFontMapper;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.fr.util.OperatingSystem;
import com.fr.util.Utils;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;

/**
 * 报表到pdf文件转换工具
 * 
 */
public class PDFExporter extends AbstractExporter {
	
	/**
	 * Passed to ReportPage.printPaint for every exported page.
	 */
	private boolean isPrint = false;
	
	/**
	 * 报表到pdf文件转换工具
	 */
	public PDFExporter() {
		// These constructors pass no output stream, so one has to be given through setOutputStream
		// before exporting.
		this(false);
	}
	
	/**
	 * 报表到pdf文件转换工具
	 */
	public PDFExporter(boolean isPrint) {
		this.isPrint = isPrint;
	}

	/**
	 * 报表到pdf文件转换工具
	 * @param pdfFilePath pdf文件路径
	 * @throws java.io.IOException io异常
	 */
	public PDFExporter(String pdfFilePath) throws IOException {
		this(new File(pdfFilePath));
	}

	/**
	 * 报表到pdf文件转换工具
	 * @param pdfFile 输出文件
	 * @throws java.io.IOException io异常
	 */
	public PDFExporter(File pdfFile) throws IOException {
		this(new FileOutputStream(pdfFile));
	}

	/**
	 * 报表到pdf文件转换工具
	 * @param outputStream 输出流
	 */
	public PDFExporter(OutputStream outputStream) {
		super(outputStream);
	}
	
	/**
	 * 输出到pdf
	 * @param workBook 输出WorkBook对象
	 * @throws Exception io异常
	 */
	public void exportWorkBook(WorkBook workBook) throws Exception {
		this.exportReport(workBook);
	}
	
	/**
	 * 输出到pdf 
	 * @param report 报表对象
	 * @throws Exception io异常
	 */
	public void exportReport(Report report) throws Exception {
		// Executes the report with an empty parameter map and exports the resulting pages.
		this.exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
	}

	/**
	 * 输出到pdf
	 * @param reportPageIterator 报表页面Iterator
	 * @throws Exception IO异常
	 */
	public void exportReport(Iterator reportPageIterator) throws Exception {
		Document document = null;
		PdfWriter writer = null;
		FontMapper fontMapper = prepareFontMapper();

		boolean isFirstPage = true;
		while (reportPageIterator.hasNext()) {
            ReportPage reportPage = (ReportPage)reportPageIterator.next();

			// Pixel size times 3/4 gives points, e.g. an 800 by 1000 page becomes 600 by 750.
			float reportWidth = reportPage.getPaperWidth() *3.0f/4.0f;
			float reportHeight = reportPage.getPaperHeight() *3.0f/4.0f;

			// The document and writer are made on the first page, using that page's size, and
			// opened only once.
			if (document == null) {
				document = new Document(new Rectangle(reportWidth, reportHeight));

				writer = PdfWriter.getInstance(document, getOutputStream());
				document.open();
			}

			// Later pages set their own size before newPage, so each PDF page matches its report
			// page even when sizes differ.
			if (!isFirstPage) {
				document.setPageSize(new Rectangle(reportWidth, reportHeight));
				document.newPage();
			}
			isFirstPage = false;

			// A fresh Graphics2D over the direct content covers one page and is disposed before
			// the next page starts.
			PdfContentByte cb = writer.getDirectContent();
			Graphics2D g2d = cb.createGraphics(reportWidth, reportHeight, fontMapper);

			// 像素转换为点
			g2d.scale(0.75, 0.75);

			reportPage.printPaint(g2d, this.isPrint);
			g2d.dispose();
		}

    	// 没有页面时document为null
		if(document != null){
			document.close();
		}
	}

	/**
	 * 设置字体目录
	 * @param dir 字体目录
	 */
	public void insertDirectory(String dir) {
		// Recursively registers dir and all its subdirectories in the shared mapper; a missing
		// path or a plain file is ignored.
		MyFontMapper fontMapper = prepareFontMapper();
		InsertDirectory(fontMapper, new File(dir));		
	}
	
	/**
	 * 设置字体是否嵌入
	 */
	public void setEmbeded(boolean embedded) {
		// Sets the embedded flag on the font parameters of every alias known to the shared mapper;
		// null names and aliases without parameters are skipped.
		MyFontMapper fontMapper = prepareFontMapper();
		
		HashMap aliasesMap = fontMapper.getAliases();
		Iterator aliasesIterator = aliasesMap.keySet().iterator();
		while (aliasesIterator.hasNext()) {
			String name = (String)aliasesIterator.next();
			if (name == null) {
				continue;
			}
			
			MyFontMapper.BaseFontParameters baseFontParameters = fontMapper.getBaseFontParameters(name);
			if (baseFontParameters != null) {
				baseFontParameters.embedded = embedded; 
			}
		}
	}

	//根据运行环境搞定字体对应问题
	private static synchronized MyFontMapper prepareFontMapper() {
		// Built once and cached in the static field under the class lock; every later call returns
		// the same instance, however the first build went.
		if (fontMapper != null) {
			return fontMapper;
		}

		fontMapper = new MyFontMapper();
		try {
			// On Windows each entry of java.library.path, split on ";", contributes its "Fonts"
			// subdirectory.
			if (OperatingSystem.isWindows()) {
				String libraryPath = System.getProperty("java.library.path");
				String[] libraryPathArray = Utils.splitString(libraryPath, ";");
				for (int i = 0; i < libraryPathArray.length; i++) {
					File libraryFile = new File(libraryPathArray[i]);
					InsertDirectory(fontMapper, new File(libraryFile, "Fonts"));
				}
				
				//找到的字体过少时使用Windows默认字体目录
				if (fontMapper.getMapper().isEmpty() || (fontMapper.getMapper().size() <= 8)) {
					InsertDirectory(fontMapper, new File("C:\\WINNT\\Fonts"));
					InsertDirectory(fontMapper, new File("C:\\WINDOWS\\Fonts"));
				}

				// The JRE's lib/fonts folder under java.home is added when it exists.
				String javaHomeProp = System.getProperty("java.home");
				if(javaHomeProp != null) {
					File javaFontFile = 
						new File(
							new StringBuffer()
							.append(javaHomeProp)
							.append(File.separator)
							.append("lib")
							.append(File.separator)
							.append("fonts")
							.toString());
							
					if(javaFontFile.exists() && javaFontFile.isDirectory()){
						InsertDirectory(fontMapper, javaFontFile);
                    }
				}
			} else {
				//Unix系统的常见字体目录
				InsertDirectory(fontMapper, new File("/usr/X11R6/lib/X11/fonts"));
				InsertDirectory(fontMapper, new File("/usr/share/fonts"));
				
				InsertDirectory(fontMapper, new File("/usr/X/lib/X11/fonts/TrueType"));
				InsertDirectory(fontMapper, new File("/usr/openwin/lib/X11/fonts/TrueType"));
			}
	
			// Simplified Chinese, Traditional Chinese, Japanese and Korean locales each get a
			// built-in iText CJK font as default; other locales leave defaultFont as it is.
			if ((FRContext.getLocale() == Locale.CHINA) || (FRContext.getLocale() == Locale.CHINESE)) {
				MyFontMapper.defaultFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.EMBEDDED);
			} else if ((FRContext.getLocale() == Locale.TAIWAN) || (FRContext.getLocale() == Locale.TRADITIONAL_CHINESE)) {
				MyFontMapper.defaultFont = BaseFont.createFont("MSung-Light", "UniCNS-UCS2-H", BaseFont.EMBEDDED);
			} else if ((FRContext.getLocale() == Locale.JAPAN) || (FRContext.getLocale() == Locale.JAPANESE)) {
				MyFontMapper.defaultFont = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", BaseFont.EMBEDDED);
			} else if ((FRContext.getLocale() == Locale.KOREA) || (FRContext.getLocale() == Locale.KOREAN)) {
				MyFontMapper.defaultFont = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", BaseFont.EMBEDDED);
			}
		} catch(Exception e) {
			// A failure is only logged; the mapper built so far stays cached and is returned.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		return fontMapper;
	}

	/**
	 * Shared by all exporter instances; only prepareFontMapper assigns it.
	 */
	private static MyFontMapper fontMapper = null;

	/**
	 * Adds dir to the mapper, then recurses into each entry; files and missing paths return at the
	 * first check, and a null listing, as File.listFiles gives on an I/O error, ends the recursion
	 * there.
	 */
	private static void InsertDirectory(MyFontMapper fontMapper, File dir) {
		if ((dir == null) || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		fontMapper.insertDirectory(dir.getAbsolutePath());
		
		File[] listFiles = dir.listFiles();
		if (listFiles == null) {
			return;
		}
		for (int i = 0; i < listFiles.length; i++) {
			InsertDirectory(fontMapper, listFiles[i]);
		}		
	}
}
