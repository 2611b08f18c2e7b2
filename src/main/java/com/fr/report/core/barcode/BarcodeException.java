/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.fr.report.core.barcode;

/**
 * 条形码的内容不能按所选的类型编码时抛出.
 */
public class BarcodeException extends Exception {

	public BarcodeException(String message) {
		super(message);
	}

	public BarcodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
