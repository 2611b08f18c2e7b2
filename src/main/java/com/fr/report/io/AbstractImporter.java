/*
 * Base importer keeping the source stream, given at construction and replaceable, for subclasses
 * to read.
 */
package com.fr.report.io;

import java.io.InputStream;

/**
 * 导入器的基类: 保存输入流.
 */
public abstract class AbstractImporter implements Importer {

	private InputStream inputStream = null;

	public AbstractImporter(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
