/*
 * Renders every page of a report into one raster image, pages stacked top to bottom, and writes it
 * with ImageIO in the format named by suffix. A Report is first executed with an empty parameter
 * map to get its pages; the page iterator is then drained completely, so the image size is known
 * before any drawing starts.
 */
package com.fr.report.io;

import com.fr.base.core.GraphHelper;
import com.fr.report.Report;
import com.fr.report.ReportPage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 报表对象导出成图片工具
 */
public class ImageExporter extends AbstractExporter {
	
	/**
	 * Format name handed to ImageIO.write; a null value falls back to "jpg" at write time.
	 */
	private String suffix = "jpg";	//默认为jpg文件

	/**
	 * ImageExporter
	 */
	public ImageExporter(){
		
	}
	/**
	 * ImageExporter
	 * @param imageFilePath 图片文件路径
	 * @throws java.io.IOException
	 */
	public ImageExporter(String imageFilePath) throws IOException {
		this(new File(imageFilePath));
	}
	
	/**
	 * ImageExporter
	 * @param imageFile 图片文件
	 * @throws java.io.IOException
	 */
	public ImageExporter(File imageFile) throws IOException {
		this(new FileOutputStream(imageFile));
	}
	
	/**
	 * ImageExporter
	 * @param outputStream 输出流
	 */
	public ImageExporter(OutputStream outputStream) {
		super(outputStream);
	}
	
	/**
	 * 设置文件类型
	 * @param suffix 文件类型
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	/**
	 * @return 文件类型
	 */
	public String getSuffix() {
		return this.suffix;
	}

	/**
	 * 输出到图片文件
	 * @param report 报表对象
	 * @throws Exception IO异常
	 * @see com.fr.report.Report
	 */
	public void exportReport(Report report) throws Exception {
		this.exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
	}

	
	/**
	 * 输出到图片文件
	 * @param reportPageIterator 报表页Iterator
	 * @throws Exception IO异常
	 * @see com.fr.report.ReportPage
	 */
	public void exportReport(Iterator reportPageIterator) throws Exception {
		// Width is the widest page and height the sum of all page heights, e.g. pages of 600x800
		// and 700x900 give a 700x1700 image; pages are held in a list until drawing.
		int imageWidth = 0;
		int imageHeight = 0;

		List pages = new ArrayList();
		while (reportPageIterator.hasNext()) {
			ReportPage reportPage = (ReportPage)reportPageIterator.next();
			imageWidth = Math.max(imageWidth, reportPage.getPaperWidth());
			imageHeight += reportPage.getPaperHeight();
			
			pages.add(reportPage);
		}

		BufferedImage image = GraphHelper.createBufferedImage(imageWidth, imageHeight);
		Graphics2D g = image.createGraphics();
		int currentTop = 0;

		int len = pages.size();
		for (int i = 0; i < len; i++) {
			ReportPage reportPage = (ReportPage)pages.get(i);
			// Each page is drawn with the origin shifted down by the heights of the pages before
			// it, and the shift is undone so the next offset again starts from zero.
			g.translate(0, currentTop);
			reportPage.paint(g);
			g.translate(0, -currentTop);
			currentTop += reportPage.getPaperHeight();
		}

		// The image is written to the output stream, which is left open here.
		ImageIO.write(image, suffix == null ? "jpg" : suffix, getOutputStream());
	}
	

	
}
