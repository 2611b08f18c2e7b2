package com.fr.report.core;

/**
 * Thrown when filling a form report fails: appending or deleting data at a cell, or submitting
 * the data.
 */
public class FormException extends Exception {

	public FormException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its trace survives.
	 */
	public FormException(String message, Throwable cause) {
		super(message, cause);
	}
}
